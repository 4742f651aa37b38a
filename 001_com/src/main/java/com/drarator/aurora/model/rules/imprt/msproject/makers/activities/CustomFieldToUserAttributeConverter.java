/*
 * Adds MS Project custom field values to an activity's user attributes. getAttributes first writes
 * WBS data into the attribute map, then fetches a user attribute list from that map through
 * ProjectImportUtil. It runs each registered extractor in order and appends every non-null
 * name/value pair to that list. Extractor subclasses differ only in which numbered task field they
 * read (text, date or number) and how they render the value; a null field yields no pair.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.model.rules.imprt.msproject.WbsDataTransformer;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

public class CustomFieldToUserAttributeConverter extends
	A_AttributeGetter<Task>
{
    /**
     * Extractors applied to every task, in list order.
     */
    List<AttributeExtractor> _attributeExtractors = new ArrayList<CustomFieldToUserAttributeConverter.AttributeExtractor>();

    @Override
    public void getAttributes(ProjectFile project, Task task,
	    Map<String, Object> attributes) {
	String name = task.getName();
	if ("CRS of Top spool".equals(name)) {
	    System.out.println("Check me");
	}

	WbsDataTransformer.encodeWbsInUserAttributesOfActivity(task, attributes);
	List<Pair<String, String>> userAttributes = ProjectImportUtil
		.getUserAttributes(attributes);

	for (AttributeExtractor extractor : _attributeExtractors) {
	    Pair<String, String> attPair = extractor.getAttributePair(task);
	    if (attPair != null) {
		userAttributes.add(attPair);
	    }
	}
    }

    public static abstract class AttributeExtractor
    {
	/**
	 * Custom field number handed to the task getter, so 1 reads text field 1 in the text subclass.
	 */
	int _index;
	/**
	 * User attribute name paired with the extracted value.
	 */
	String _attributeNameInAurora;

	public AttributeExtractor(int index, String attributeNameInAurora) {
	    _index = index;
	    _attributeNameInAurora = attributeNameInAurora;
	}

	public Pair<String, String> getAttributePair(Task task) {
	    String value = getValueAsString(task);
	    if (value == null) {
		return null;
	    }
	    return new Pair<String, String>(_attributeNameInAurora, value);
	}

	/**
	 * Null fields stop here, so the two-argument getValueAsString never receives null.
	 */
	public String getValueAsString(Task task) {
	    Object value = getFieldValue(task);
	    if (value == null) {
		return null;
	    }
	    return getValueAsString(task, value);
	}

	protected abstract Object getFieldValue(Task task);

	protected String getValueAsString(Task task, Object value) {
	    return value.toString();
	}

    }

    public static class AttributeExtractor_Text extends AttributeExtractor
    {
	public AttributeExtractor_Text(int index, String attributeNameInAurora) {
	    super(index, attributeNameInAurora);
	}

	@Override
	protected Object getFieldValue(Task task) {
	    return task.getText(_index);
	}
    }

    public static class AttributeExtractor_Date extends AttributeExtractor
    {
	public AttributeExtractor_Date(int index, String attributeNameInAurora) {
	    super(index, attributeNameInAurora);
	}

	@Override
	protected Object getFieldValue(Task task) {
	    return task.getDate(_index);
	}

	@Override
	protected String getValueAsString(Task task, Object value) {
	    // Dates are written in ShaiCalendar's standard format; any other value falls back to
	    // toString.
	    if (value instanceof Date) {
		return new ShaiCalendar((Date) value).standardFormat();
	    }
	    return value.toString();
	}
    }

    public static class AttributeExtractor_Number extends AttributeExtractor
    {
	public AttributeExtractor_Number(int index, String attributeNameInAurora) {
	    super(index, attributeNameInAurora);
	}

	@Override
	protected Object getFieldValue(Task task) {
	    return task.getNumber(_index);
	}

	@Override
	protected String getValueAsString(Task task, Object value) {
	    String strVal = value.toString();
	    // Whole numbers drop a trailing ".0", so 12.0 becomes "12" while 12.5 stays "12.5".
	    if (strVal.endsWith(".0")) {
		strVal = strVal.substring(0, strVal.length() - 2);
	    }
	    return strVal;
	}
    }
}
