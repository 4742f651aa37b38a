package com.drarator.aurora.ui.plugins.plot.criteria;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.awt.datatransfer.DataFlavor;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * <p>A CriteriaRule describes a set of filters and a set of transforms.
 * In other words, the rule consists of a CriteriaCoordinator and a
 * list of CriteriaTransforms.</p>
 *
 * @see CriteriaTransform
 */
public class CriteriaRule extends HibernateRoot implements ModelAgnosticSettings, Externalizable, Cloneable {

	private static final long serialVersionUID = 9153332787857825987L;
	public static final DataFlavor DATA_FLAVOR = new DataFlavor(CriteriaRule.class, "CriteriaRule");
	private static final String DEFAULT_CREATOR = "system";
   private static final String DEFAULT_GROUP = "default";
	
	public static CriteriaRuleBuilder builder(CriteriaModel model) {
		return new CriteriaRuleBuilder(model);
	}
	
	// The criteria model holding this rule. 
	private CriteriaModel _model;
	
	/**
	 * The group of filters applied. Only elements which match these
	 * filters will have the criteria applied. A best-practice would be to store only 
	 * one condition inside this CriteriaCoordinator, but this is not enforced 
	 * by the CriteriaRule class itself.
	 */
	private CriteriaCoordinator _criteria;

	/**
    * The list of criteria transforms associated with this rule. 
    */
	private List<CriteriaTransform> _transforms;
	
	/**
	 * Marks a priority change made in the rule editor. This flag is not
	 * written by writeExternal.
	 */
	private boolean _prioChanged;
	
	private String _name;
	
	// the "group" that this rule is a part of.
	private String _group;

	private String _creator;

   private long _creationDate;

	private boolean _enabled;
	
	public CriteriaRule() {
		_enabled = true;
	}

	public CriteriaRule(CriteriaModel model) {
		this(null, model);
	}

	/**
	 * Construct a rule with no transform associated with it. 
	 */
	public CriteriaRule(String name, CriteriaModel model) {
		_name = name;
		_model = model;
		_criteria = new CriteriaCoordinator();
		_prioChanged = false;
		_group = DEFAULT_GROUP;		
      _creator = DEFAULT_CREATOR;
      _creationDate = System.currentTimeMillis();
      _enabled = true;
	}
	
	/**
	 * Deep copy.
	 */
	public CriteriaRule(CriteriaModel model, CriteriaRule rule) {
		_model = model;
		_criteria = new CriteriaCoordinator(rule._criteria);
		_prioChanged = rule._prioChanged;
		_name = rule._name;
		_group = rule._group;
		_creator = rule._creator;
		_creationDate = rule._creationDate;
		_enabled = rule._enabled;
		if (rule._transforms != null) {
			for (CriteriaTransform transform : rule._transforms) 
				addTransform(transform.clone(), false);
		}
	}

	/**
	 * Get the rule's group name.
	 */
	public String getGroup() {
		return _group;
	}

	/**
	 * Set the rule's group name.
	 */
	public void setGroup(String group) {
		_group = group;
	}

	/**
	 * Get the user who created the rule.
	 */
	public String getCreator() {
		return _creator;
	}

	public void setCreator() {
	   _creator = GuiFacade.getUserId();
	   if (_creator == null) {
	      _creator = GuiFacade.getUsername();
	   }
	   // A null user id falls back to the user name; the "sampleuser" account is recorded as no
	   // creator at all.
	   if ((_creator == null) || "sampleuser".equals(_creator))  {
	      _creator = null;
	   }
	}
	   
	/**
	 * Get the time stamp for when the rule was created.
	 * Value is milliseconds since January 1, 1970, 00:00:00 UTC.
	 */
	public long getCreationDate() {
		return _creationDate;
	}

	public void setCreationDate(long creationDate) {
		_creationDate = creationDate;
	}

	public void setCriteriaCoordinator(CriteriaCoordinator criteria) {
		_criteria = criteria;
	}

	/**
    * Return the list of transforms.
    */
	@Nonnull public List<CriteriaTransform> getTransforms() {
		if (_transforms == null) {
			return Collections.emptyList();
		} else {
			return Collections.unmodifiableList(_transforms);
		}		
	}
	
	public FiltrationContext getContext() {
		return _model.getContext();
	}

	private void setTransforms(List<CriteriaTransform> transforms) {
		_transforms = transforms;
		if (_transforms != null) { // Strip any null transforms
			// Copies into a fresh list, so the caller's list is never modified or held, and nulls
			// can't reach loops that call getTransform.
			_transforms = Lists.newArrayList(Iterables.filter(_transforms, Predicates.notNull()));
		}
	}
	/**
	 * Adds a new criteria transform into the rule. The transform
	 * should not be already inside a rule.
	 */
	public void addTransform(CriteriaTransform transform) {
		addTransform(transform, true);		
	}

	/**
	 * The copy constructor passes false because the copy may not be registered with its model yet,
	 * and cloning should not look like an edit.
	 */
	private void addTransform(CriteriaTransform transform, boolean sendChangeEvent) {
		if (_transforms == null) {
			_transforms = new ArrayList<>();
		}
		_transforms.add(transform);
		// Claims the transform for this rule; a transform added to two rules ends up pointing only
		// at the last one.
		transform.setRule(this);
      if (sendChangeEvent) sendChangeEvent();

	}
	
	public void removeTransform(CriteriaTransform transform) {
		if (_transforms != null) {
			_transforms.remove(transform);
			
			// Set _transforms to null if there are no more CriteriaTransforms.
			if (_transforms.isEmpty()) _transforms = null;
			sendChangeEvent();		
		}
	}	
	
	/**
	 * Returns the filtration type, if this is a filtration rule. Otherwise,
	 * null is returned. 
	 */
	public String getFiltrationType() {
		return getFiltrationType(getTransforms());
	}
	
   /**
    * Returns the filtration type (if any transform in this list
    * is a filtration transform - null otherwise).
    */
	public static String getFiltrationType(List<CriteriaTransform> transforms) {
		if (transforms != null) {
			for (CriteriaTransform transform : transforms) {
				if (isFiltrationTransform(transform.getTransform())) {
					return transform.getTransform();
				}
			}
		}
		return null;
	}
	
   /**
    * Returns all applicable transforms for the indicated transform
    * String. If none are able to be returned, an empty list
    * will be returned.
    */
   public List<CriteriaTransform> getAllApplicableTransforms(String target) {
      List<CriteriaTransform> applicable = new ArrayList<>();
      for (CriteriaTransform transform : getTransforms()) {
         if (target.equals(transform.getTransform())) {
            applicable.add(transform);
         }
      }
      return applicable;
   }
   
	/**
	 * Returns the first CriteriaTransform associated with this rule
	 * that contains a match with the given name.  Otherwise, null 
	 * is returned.
	 */
	public CriteriaTransform getFirstApplicableTransform(String target) {
		for (CriteriaTransform transform : getTransforms()) {
			if (target.equals(transform.getTransform())) {
				return transform;
			}
		}
		return null;
	}
	
	/**
	 * Return a deep copy of this object.
	 */
	@Override
	public CriteriaRule clone() {
		return new CriteriaRule(_model, this);
	}
	
	/**
	 * Return the inner CriteriaCoordinator for this CriteriaRule.
	 */
	public CriteriaCoordinator getCriteriaCoordinator() {
		return _criteria;
	}
	
	public boolean isPrioChanged() {
		return _prioChanged;
	}
	
	public void setPrioChanged(boolean b) {
		_prioChanged = b;
	}
	
	public void sendChangeEvent() {
		_model.sendRuleChange(this);
	}
	
	/**
	 * Returns a single string containing all the transform names in this rule.
	 */
	public String getTransformString() {
		List<CriteriaTransform> transforms = getTransforms();
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		for (CriteriaTransform transform : transforms) {
			if (!first) sb.append(", ");
			first = false;
			sb.append(transform.getTransform());						
		}
		return sb.toString();
	}
	
	/**
	 * Return a string describing this criteria (its criteria coordinator & transforms).
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getTransformString());
		sb.append(": ");
		sb.append(getCriteriaCoordinator().toString());		
		return sb.toString();
	}
	
	/**
	 * Two criteria rules are equal if they have an equal set 
	 * of filters, an equal set of transforms and the same enabled state.
	 * They may have a different name and still be considered "equal",
	 * so this method is not meant for general use.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof CriteriaRule) {
			CriteriaRule c = (CriteriaRule) o;
			if ((!getCriteriaCoordinator().equals(c.getCriteriaCoordinator())) ||
					!(_transforms == c._transforms || _transforms != null && _transforms.equals(c._transforms)) ||
					_enabled != c._enabled)  {				
				return false;
			}
			return true;
			
		} else {
			return false;
		}
		
	}

	public void setCriteriaModel(CriteriaModel model) {
		_model = model;		
	}

	private CriteriaModel getCriteriaModel() {
		return _model;
	}
	
	/**
	 * Returns true if this rule is a filtration criteria.
	 */
	public boolean isFiltrationCriteria() {
		if (_transforms != null) {
			for (CriteriaTransform transform : _transforms) {
				if (transform != null && isFiltrationTransform(transform.getTransform())) {
					return true;
				}
			}
			return false;
		}
		
		return false;
	}


   public static boolean isFiltrationTransform(String transform) {
      return "inclusion".equals(transform) || "exclusion".equals(transform)|| "strong inclusion".equals(transform);
   }
	   
	/**
	 * Returns true if this rule has any transform other than inclusion or exclusion.
	 */
	public boolean isAppearanceCriteria() {
		if (_transforms != null) {
			for (CriteriaTransform transform : _transforms) {
				// "strong inclusion" is not excluded here, so a rule holding only that transform
				// counts as both filtration and appearance criteria.
				if (!("inclusion".equals(transform.getTransform())) && !("exclusion".equals(transform.getTransform()))) {
					return true;
				}
			}
			return false;
		}		
		return false;
	}

	public void setName(String name) {
		_name = name;
	}
	
	public String getName() {
		return _name;
	}
	
	public boolean isEnabled() {
		return _enabled;
	}
	
	public void setEnabled(boolean enabled) {
		// XOR is true only when the value differs, so setting the same state twice fires no event.
		boolean changed = enabled ^ _enabled;
		_enabled = enabled;
		if (changed) sendChangeEvent();
	}

   @Override
   public void makeReferencesAbstract() {
      _criteria.makeReferencesAbstract();      
   }

   @Override
   public void makeReferencesConcrete() {
      _criteria.makeReferencesConcrete();
   }
	
   @Override
	public void writeExternal(ObjectOutput out) throws IOException {
      // The field order below must match readExternal exactly; adding a field means appending it
      // on both sides.
      super.writeExternal(out);
		out.writeObject(_group);
		out.writeObject(_creator);
		out.writeLong(_creationDate);
		out.writeBoolean(_enabled);
		// The transform list is written as is, so an empty-but-null list reads back as null, and
		// _prioChanged is not carried over.
		out.writeObject(_transforms);
		out.writeObject(_criteria);
		out.writeObject(_model);
		out.writeObject(_name);
	}
	
   @Override
	public void readExternal(ObjectInput in) throws IOException,
	ClassNotFoundException {
      super.readExternal(in);
		_group = (String)in.readObject();
      _creator = (String)in.readObject();
      // Applies the same "sampleuser" rule as setCreator to data loaded from a stream.
      if ((_creator != null) && (_creator.equals("sampleuser")))  {
         _creator = null;
      }
		_creationDate = in.readLong();
		_enabled = in.readBoolean();
		_transforms = (List<CriteriaTransform>)in.readObject();
		_criteria = (CriteriaCoordinator)in.readObject();
		_model = (CriteriaModel)in.readObject();
		_name = (String)in.readObject();
	}

	/**
	 * Must run after readExternal so the coordinator's filters can bind to a live context.
	 */
	public void finalizeLoad(FiltrationContext context) {
		_criteria.finalizeLoad(context);
	}

}
