/*
 * Carries one copied block of table rows: for each row, reference cells that identify an element
 * plus data cells for the other columns, held in parallel lists indexed by row.
 * getStringRepresentation renders the block as tab-separated text for pasting elsewhere, and
 * removeEmptyColumns drops data columns that hold no text.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.copypaste;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReferencedData implements Serializable
{
	private static final long serialVersionUID = -1187008767224434228L;

	private final List<String> _dataColumnNames;
	private final ReferencedColumnHelper _referenceMatchHelper;
	/**
	 * One inner list per row, aligned with _dataColumnNames. _referenceValues is read with the
	 * same row index, so it needs at least as many rows.
	 */
	private final List<List<String>> _dataValues;
	private final List<List<String>> _referenceValues;
	private final Map<String, Integer> _originalColumnIndices;

	public ReferencedData(ReferencedColumnHelper referenceMatchHelper,
			List<String> dataColumnNames, List<List<String>> referenceValues,
			List<List<String>> dataValues,
			Map<String, Integer> originalColumnIndices)
	{
		_dataColumnNames = dataColumnNames;
		_referenceMatchHelper = referenceMatchHelper;
		_dataValues = dataValues;
		_referenceValues = referenceValues;
		_originalColumnIndices = originalColumnIndices;
	}

	public ReferencedColumnHelper getReferenceMatchHelper()
	{
		return _referenceMatchHelper;
	}

	public Map<String, Integer> getOriginalColumnIndices()
	{
		return _originalColumnIndices;
	}

	public List<String> getDataColumnNames()
	{
		return _dataColumnNames;
	}

	public List<List<String>> getReferenceValues()
	{
		return _referenceValues;
	}

	public List<List<String>> getDataValues()
	{
		return _dataValues;
	}

	public int getDataColumnCount()
	{
		return _dataColumnNames.size();
	}

	public int getRowCount()
	{
		return _dataValues.size();
	}

	/**
	 * A column counts as empty when every row's cell is null or whitespace; with no rows at all,
	 * every data column is removed. _originalColumnIndices is not updated here.
	 */
	protected void removeEmptyColumns()
	{
		List<Integer> emptyColumns = new ArrayList<Integer>();
		for (int r = 0; r < getDataColumnCount(); r++)
		{
			boolean hasValues = false;
			for (List<String> row : _dataValues)
			{
				String val = row.get(r);
				if (val != null && !"".equals(val.trim()))
				{
					hasValues = true;
					break;
				}
			}
			if (!hasValues)
			{
				// completely unused column, so remove it
				emptyColumns.add(r);
			}
		}

		// Removing from the highest index down keeps the remaining recorded indices valid: with
		// empty columns 1 and 3, dropping column 1 first would shift the old column 3 to index 2.
		for (int ii = emptyColumns.size() - 1; ii >= 0; ii--)
		{
			int remIndex = emptyColumns.get(ii);
			String columnName = getDataColumnNames().get(remIndex);
			System.out.println("Removing unused column " + columnName);
			for (List<String> row : _dataValues)
			{
				// remIndex is an int, so this calls List.remove by index rather than by object.
				row.remove(remIndex);
			}
			_dataColumnNames.remove(remIndex);
		}
	}

	/**
	 * Writes a header line and then one line per row, reference columns first. For example,
	 * reference column "name", data columns "x" and "y", and a row "A","1","2" give
	 * "name\tx\ty\nA\t1\t2\n".
	 */
	public String getStringRepresentation()
	{
		StringBuilder sb = new StringBuilder();

		boolean first = true;
		for (String referenceColumn : _referenceMatchHelper
				.getReferenceColumnNames())
		{
			if (!first)
			{
				sb.append("\t");
			}
			first = false;
			sb.append(referenceColumn);
		}
		for (String column : _dataColumnNames)
		{
			if (!first)
			{
				sb.append("\t");
			}
			first = false;
			sb.append(column);
		}
		sb.append("\n");

		for (int i = 0; i < _dataValues.size(); i++)
		{
			List<String> referenceRow = _referenceValues.get(i);
			List<String> dataRow = _dataValues.get(i);

			first = true;
			for (String cell : referenceRow)
			{
				if (!first)
				{
					sb.append("\t");
				}
				first = false;
				sb.append(cell);
			}

			for (String cell : dataRow)
			{
				if (!first)
				{
					sb.append("\t");
				}
				first = false;
				sb.append(cell);
			}
			sb.append("\n");

		}

		return sb.toString();
	}

}
