/*
 * Turns pasted cell values into lookup keys that find referenced elements by their reference
 * columns, with nested context types that record where the values came from. getMatchKeys walks
 * the reference column names in order, skips hidden ones, and emits one ReferencedColumnKey for
 * each growing prefix of columns. For constraints it waits until two columns are collected and may
 * add a key with the values swapped, as decided by isInvertedMatchAcceptible through the GUI data
 * model. setHiddenColumns must be called before getMatchKeys, because the hidden set is read on
 * every step.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.copypaste;

import com.google.common.base.Joiner;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ReferencedColumnHelper implements Serializable
{

private static final long serialVersionUID = 1155812019730790207L;

/**
 * Element type string; only "constraint" changes how values are matched.
 */
String _elementType;
boolean _canCreateNewIfMissing = false;
List<String> _referenceColumnNames;
/**
 * Column names that getMatchKeys skips; set through setHiddenColumns.
 */
Set<String> _hiddenColumns;

public ReferencedColumnHelper(String elementType, List<String> referenceColumnNames)
{
	super();
	_elementType = elementType;
	_referenceColumnNames = referenceColumnNames;
}

public void setHiddenColumns(Set<String> hiddenColumns)
{
	_hiddenColumns = hiddenColumns;
}

public List<String> getReferenceColumnNames()
{
	return _referenceColumnNames;
}

/**
 * Keys are cumulative: with columns ["a","b"] and values [1,2] the result is (["a"],[1]) then
 * (["a","b"],[1,2]), and a hidden "h" between them would simply be skipped. If hidden names use up
 * the column list, the keys built so far are returned.
 */
public List<ReferencedColumnKey> getMatchKeys(List<Object> values, MatchContext matchContext)
{
	List<ReferencedColumnKey> keys = new ArrayList<ReferencedColumnKey>(values.size());

	int refColumnIndex = 0;
	// Number of collected columns needed before a key is emitted: 1 normally, 2 for constraints
	// whose "first" and "second" columns are both visible.
	int andOnFirstNColumns = 1;
	
	if ("constraint".equals(_elementType))
	{
		if (_referenceColumnNames.size() >= 2 && !_hiddenColumns.contains("first") && !_hiddenColumns.contains("second"))
		{
			boolean firstInFirstTwo = "first".equals(_referenceColumnNames.get(0)) || "first".equals(_referenceColumnNames.get(1));
			boolean secondInFirstTwo = "second".equals(_referenceColumnNames.get(0)) || "second".equals(_referenceColumnNames.get(1));
			
			// constraints are only matched on both the "first" and "second" columns together
			andOnFirstNColumns = 2;
		}

	}

	
	List<String> propNames = new ArrayList<String>(values.size());
	List<Object> matchValues = new ArrayList<Object>(values.size());
	for (int ii=0; ii<values.size(); ii++)
	{
		// refColumnIndex advances separately from ii because a hidden column uses up a name
		// without using up a value.
		String refColumnName = _referenceColumnNames.get(refColumnIndex++);
		while(_hiddenColumns.contains(refColumnName))
		{
			if (_referenceColumnNames.size() <= refColumnIndex)
			{
				return keys;
			} else
			{
				refColumnName = _referenceColumnNames.get(refColumnIndex++);
			}
		}
		propNames.add(refColumnName);
		matchValues.add(values.get(ii));

		boolean hasEnoughProps = propNames.size() >= andOnFirstNColumns;
		
		if (hasEnoughProps)
		{
			// Copies are taken because propNames and matchValues keep growing, and the key stores
			// the lists it is given.
			keys.add(new ReferencedColumnKey(new ArrayList<String>(propNames), new ArrayList<Object>(matchValues)));
			
			// Only the two-column key can be swapped; for example, values ["x","y"] also yield a
			// key with ["y","x"] under the same property names. The check uses the first two
			// configured names, not the collected ones.
			if (propNames.size() == 2 && isInvertedMatchAcceptible(_referenceColumnNames.get(0), _referenceColumnNames.get(1), propNames, matchValues, matchContext))
			{
				List<Object> invertedMatchValues = Arrays.asList(new Object[]{matchValues.get(1), matchValues.get(0)});

				keys.add(new ReferencedColumnKey(new ArrayList<String>(propNames), new ArrayList<Object>(invertedMatchValues)));	
			}
			
		}
		
	}


	return keys;
}

/**
 * True only for a constraint matched against existing data, whose first two reference columns are
 * "first" and "second" in either order, and whose element, looked up by the context id, has a
 * "relation" property equal to "CC".
 */
protected boolean isInvertedMatchAcceptible(String col1, String col2, List<String> propNames, List<Object> matchValues, MatchContext matchContext)
{
	if ("constraint".equals(_elementType) && matchContext instanceof ExistingDataMatchContext &&
			(("first".equals(col1) && "second".equals(col2)) || ("first".equals(col2) && "second".equals(col1))  ))
	{
		ExistingDataMatchContext existingDataContext = (ExistingDataMatchContext) matchContext;
		GuiModelElementWrapper constraintEl = GuiFacade.getGuiDataModel().getElement(existingDataContext._id);
		if (constraintEl != null)
		{
			if (constraintEl.hasProperty("relation"))
			{
				String relation = (String) constraintEl.getPropertyValue("relation");
				if ("CC".equals(relation))
				{
					return true;
				}
			}
		}

	}
	return false;
}

public static class MatchContext
{

	public MatchContext()
	{
		super();
	}
	
}

public static class LookupMatchContext extends MatchContext
{

	ReferencedData _referenceData;
	int _currRow;

	public LookupMatchContext(ReferencedData referenceData, int currRow)
	{
		super();

		_referenceData = referenceData;
		_currRow = currRow;
		
	}
	
}

public static class ExistingDataMatchContext extends MatchContext
{
	/**
	 * Id of the existing element; isInvertedMatchAcceptible reads it to fetch that element from
	 * the data model.
	 */
	Identifier _id;
	int _row;

	public ExistingDataMatchContext(Identifier id, int row)
	{
		super();
		_id = id;
		_row = row;
	}


}

/**
 * Hash key built from property names and values. Two keys are equal only when both lists are equal
 * element by element in order, and hashCode sums the two list hashes, so equal keys hash alike.
 */
public static class ReferencedColumnKey
implements Serializable
{

	final List<String> _properties;
	final List<Object> _valuesToMatch;

	public ReferencedColumnKey(String property, Object value)
	{
		super();
		_properties = new ArrayList<String>(1);
		_properties.add(property);
		_valuesToMatch = new ArrayList<Object>(1);
		_valuesToMatch.add(value);
	}
	
	public ReferencedColumnKey(List<String> properties, List<Object> values)
	{
		super();
		_properties = properties;
		_valuesToMatch = values;
	}

	@Override
	public int hashCode()
	{
		return _properties.hashCode() + _valuesToMatch.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ReferencedColumnKey))
		{
			return false;
		}

		ReferencedColumnKey otherKey = (ReferencedColumnKey) obj;

		if (!_properties.equals(otherKey._properties))
		{
			return false;
		}
		

		
		if (!_valuesToMatch.equals(otherKey._valuesToMatch))
		{
			return false;
		}

		return true;
	}

	/**
	 * Joins only the values, with commas, for example "x,y"; Guava's Joiner throws on a null
	 * value.
	 */
	public String toString()
	{
		return Joiner.on(",").join(_valuesToMatch);
	}
}

}
