package com.drarator.boeing.model.exclusivity;

import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;

import java.io.Serializable;
import java.util.Set;

/**
 * How an activity's exclusivity picks the activities it may not run together with. Relations
 * based on a property of the activities also tell the editors which property and value type
 * the exclusivity target has.
 */
public interface ExclusivityRelation extends Serializable
{
	/**
	 * Whether the other activity falls under the owner's exclusivity with the given target.
	 */
	boolean meetsCriteria(CoreModel<?> model, ModelElement owner, ModelElement other, Object target);

	/**
	 * The name of the relation ("job type", "specified property" ...).
	 */
	String getExclusivityName();

	/**
	 * The property whose values are targets of this relation; null when there is none.
	 */
	String getPropertyName();

	/**
	 * The type of the target values (as a property type name).
	 */
	String getValueType();

	/**
	 * Whether the property holds a list of values.
	 */
	boolean getValueIsAggregate();

	/**
	 * Adds the target values the activity offers (for example its job type) to the set.
	 */
	void getValues(CoreModel<?> model, ModelElement activity, Set<Object> values);

	/**
	 * Adds target values that do not come from activities (for example configured options).
	 */
	void getOtherValues(CoreModel<?> model, Set<Object> values);
}
