package com.drarator.boeing.model.exclusivity;

import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The predefined kinds of activity exclusivity, each with its display name and relation.
 */
public enum ExclusivityRelationType
{
	/** Exclusive with every other activity. */
	UNIVERSAL("universal", new UniversalRelation()),
	/** Exclusive with the activities that have a given user attribute. */
	USER_ATTRIBUTES("user attribute", new UserAttributeRelation()),
	/** Exclusive with the activities that require a resource of a given resource type. */
	RESOURCE_TYPE("resource type", new RequiredResourceRelation("resource type", "resource type")),
	/** Exclusive with the activities that require a given resource. */
	RESOURCE_NAME("resource name", new RequiredResourceRelation("resource name", "name")),
	/** Exclusive with the activities of a given job type. */
	JOB_TYPE("job type", new NamedPropertyRelation("job type", "job type", "Enumeration[dynamic:JobTypes]")),
	/** Exclusive with the activities not of a given job type. */
	NOT_JOB_TYPE("not job type", new InverseRelation(JOB_TYPE.getRelation())),
	/** Exclusive with one given activity. */
	ACTIVITY("activity", new ActivityExclusivityRelation());

	private final String _name;
	private final ExclusivityRelation _relation;

	/**
	 * Constants are built in declaration order, so NOT_JOB_TYPE must stay after JOB_TYPE to take
	 * its relation.
	 */
	private ExclusivityRelationType(String name, ExclusivityRelation relation)
	{
		_name = name;
		_relation = relation;
	}

	public String getName()
	{
		return _name;
	}

	public ExclusivityRelation getRelation()
	{
		return _relation;
	}

	@Override
	public String toString()
	{
		return _name;
	}

	/**
	 * The resources an activity requires (resource sets expanded to their members).
	 */
	static Set<ModelElement> getRequiredResources(CoreModel<?> model, ModelElement activity)
	{
		Set<ModelElement> resources = new HashSet<ModelElement>();
		// An activity without resource requirements gives an empty set and so matches no resource
		// relation.
		List<ResourceCombination> requirements = activity.getPropertyValue("resource requirement");
		if (requirements == null)
			return resources;
		for (ResourceCombination combination : requirements)
		{
			for (Identifier roeId : combination.getRequirements())
			{
				// Requirement ids that are not in the model are skipped. A null resource is then
				// ignored by addResources.
				ModelElement roe = model.hasElement(roeId) ? model.getCoreElement(roeId) : null;
				Identifier resourceOrSet = roe == null ? null : roe.getPropertyValue("resource");
				// A fresh visited set is used for each requirement. The result is a set, so a
				// resource reached through several requirements still appears once.
				addResources(model, resourceOrSet, resources, new HashSet<Identifier>());
			}
		}
		return resources;
	}

	private static void addResources(CoreModel<?> model, Identifier id, Set<ModelElement> resources, Set<Identifier> visited)
	{
		// The visited set stops endless recursion when resource sets contain each other, directly
		// or through other sets. Null or unknown ids are ignored.
		if (id == null || !visited.add(id) || !model.hasElement(id))
			return;
		ModelElement element = model.getCoreElement(id);
		// Only elements of type "resource_set" are expanded. A resource set whose member list is
		// null is added as if it were a resource.
		Collection<Identifier> members = "resource_set".equals(element.getElementType()) ? element.getPropertyValue("resources") : null;
		if (members == null)
		{
			resources.add(element);
			return;
		}
		for (Identifier member : members)
			addResources(model, member, resources, visited);
	}

	/**
	 * Every other activity is selected.
	 */
	private static class UniversalRelation implements ExclusivityRelation
	{
		private static final long serialVersionUID = 1L;

		@Override
		public boolean meetsCriteria(CoreModel<?> model, ModelElement owner, ModelElement other, Object target)
		{
			// Identity comparison: every activity except the owner itself is selected, and the
			// target is ignored.
			return owner != other;
		}

		@Override
		public String getExclusivityName()
		{
			return "universal";
		}

		@Override
		public String getPropertyName()
		{
			return null;
		}

		@Override
		public String getValueType()
		{
			return null;
		}

		@Override
		public boolean getValueIsAggregate()
		{
			return false;
		}

		@Override
		public void getValues(CoreModel<?> model, ModelElement activity, Set<Object> values)
		{
		}

		@Override
		public void getOtherValues(CoreModel<?> model, Set<Object> values)
		{
		}
	}

	/**
	 * A property relation with its own name.
	 */
	private static class NamedPropertyRelation extends SimplePropertyExclusivityRelation
	{
		private static final long serialVersionUID = 1L;

		private final String _name;

		NamedPropertyRelation(String name, String propertyName, String valueType)
		{
			super(propertyName, valueType);
			_name = name;
		}

		@Override
		public String getExclusivityName()
		{
			return _name;
		}
	}

	/**
	 * Selects activities that have the target (a name and value pair) among their user
	 * attributes.
	 */
	private static class UserAttributeRelation implements ExclusivityRelation
	{
		private static final long serialVersionUID = 1L;

		@Override
		public boolean meetsCriteria(CoreModel<?> model, ModelElement owner, ModelElement other, Object target)
		{
			Collection<?> attributes = other.getPropertyValue("user attributes");
			// Matching relies on the attribute's equals, so the target must be equal to one stored
			// name-and-value pair.
			return target != null && attributes != null && attributes.contains(target);
		}

		@Override
		public String getExclusivityName()
		{
			return "user attribute";
		}

		@Override
		public String getPropertyName()
		{
			return "user attributes";
		}

		@Override
		public String getValueType()
		{
			return "UserAttribute";
		}

		@Override
		public boolean getValueIsAggregate()
		{
			return false;
		}

		@Override
		public void getValues(CoreModel<?> model, ModelElement activity, Set<Object> values)
		{
			Collection<?> attributes = activity == null ? null : activity.getPropertyValue("user attributes");
			if (attributes != null)
				values.addAll(attributes);
		}

		@Override
		public void getOtherValues(CoreModel<?> model, Set<Object> values)
		{
		}
	}

	/**
	 * Selects activities that require a resource whose property (its name or its resource type)
	 * equals the target.
	 */
	private static class RequiredResourceRelation implements ExclusivityRelation
	{
		private static final long serialVersionUID = 1L;

		private final String _name;
		private final String _resourceProperty;

		RequiredResourceRelation(String name, String resourceProperty)
		{
			_name = name;
			_resourceProperty = resourceProperty;
		}

		@Override
		public boolean meetsCriteria(CoreModel<?> model, ModelElement owner, ModelElement other, Object target)
		{
			if (target == null)
				return false;
			// One matching required resource is enough. Resources reached through nested sets
			// count as well.
			for (ModelElement resource : getRequiredResources(model, other))
			{
				if (target.equals(resource.getPropertyValue(_resourceProperty)))
					return true;
			}
			return false;
		}

		@Override
		public String getExclusivityName()
		{
			return _name;
		}

		@Override
		public String getPropertyName()
		{
			return _resourceProperty;
		}

		@Override
		public String getValueType()
		{
			return "String";
		}

		@Override
		public boolean getValueIsAggregate()
		{
			return false;
		}

		@Override
		public void getValues(CoreModel<?> model, ModelElement activity, Set<Object> values)
		{
			if (activity == null)
				return;
			for (ModelElement resource : getRequiredResources(model, activity))
			{
				// Resources without a value for the property add nothing. The set drops
				// duplicates.
				Object value = resource.getPropertyValue(_resourceProperty);
				if (value != null)
					values.add(value);
			}
		}

		/**
		 * Also offers the values of resources no activity requires yet.
		 */
		@Override
		public void getOtherValues(CoreModel<?> model, Set<Object> values)
		{
			// Values of every resource in the model are offered, whether or not an activity
			// requires the resource.
			for (ModelElement resource : model.getModelElementsOfType("resource"))
			{
				Object value = resource.getPropertyValue(_resourceProperty);
				if (value != null)
					values.add(value);
			}
		}
	}
}
