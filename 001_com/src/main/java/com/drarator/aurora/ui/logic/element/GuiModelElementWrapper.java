package com.drarator.aurora.ui.logic.element;

import com.google.common.base.Function;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ElementProperties;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.ui.view.dynamicslots.DynamicButton;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.datachange.DataChangeHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.MouseEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a wrapper around a Core model element used by the gui
 * which provides for extra functionality (buttons, change notification
 * and transient properties)
 *
 * @TODO refactor the attribute mgr methods to use more standard OO conventions
 */
@SuppressWarnings("serial")
public class GuiModelElementWrapper extends CoreElement implements ElementProperties {

	/**
	 * Shared by every wrapper; holds all state of this wrapper except what lives in the wrapped
	 * model element.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(GuiModelElementWrapper.class);

    protected ModelElement _modelElement;

	protected DisplayedButtonManager _buttonMgr;
	protected DataChangeHandler _changeHandler;

	/**
	 * Stays null until the first transient property is set, so wrappers that never use them carry
	 * no map.
	 */
	protected Map<String, Object> _transientProperties = null;

	public static PropertyMgr _propMgr = PropertyMgr.getPropertyMgr();

	public GuiModelElementWrapper(Identifier uniqueName, DisplayedButtonManager buttonMgr) {
		this(uniqueName, null, buttonMgr);
	}

	public GuiModelElementWrapper(Identifier uniqueName, PropertyMap properties, DisplayedButtonManager buttonMgr) {
		this(new ModelElement(uniqueName,properties),buttonMgr);
	}

	public GuiModelElementWrapper(ModelElement me, DisplayedButtonManager buttonMgr) {
		_modelElement = me;
		_buttonMgr = buttonMgr;

		// Called from the constructor, so a subclass override runs before the subclass's own
		// fields are initialised.
		_changeHandler = createChangeHandler();
	}

	protected DataChangeHandler createChangeHandler() {
		return new ModelElementChangeHandler(this);
	}

	public DataChangeHandler getChangeHandler() {
		return _changeHandler;
	}

	public ModelElement getModelElement() {
		return _modelElement;
	}

	/**
	 * Points are identifiable by name, and this is it
	 */
	public Identifier getUniqueName() {
	   return getId();
	}

	/**
	 * sometimes getId(), but sometimes getUniqueName()
	 */
	public Identifier getId() {
		// Identity lives only in the wrapped model element, so equals and hashCode change whenever
		// setUniqueName renames it.
		return getModelElement().getId();
	}

	public static Function<? super GuiModelElementWrapper,Identifier> GetUniqueName() {
		return new Function<GuiModelElementWrapper,Identifier>() {
			@Override
			public Identifier apply(GuiModelElementWrapper input) {
				return input.getUniqueName();
			}
		};
	}

	public static <R> Function<? super GuiModelElementWrapper,R> GetPropertyValue(final String propertyName) {
		return new Function<GuiModelElementWrapper, R>() {
			@Override
			public R apply(GuiModelElementWrapper input) {
				return input.getPropertyValue(propertyName);
			}
		};
	}

    /**
     * Point names can be changed if not subsequently referenced
     */
    public void setUniqueName (Identifier n)
    {
        Identifier oldName = getUniqueName();
        // Throws if the current id is null; renaming to the same id sends no notification.
        if (!(oldName.equals(n)))
        {
            getModelElement().setId(n);
            //notify the subscribers to whom it has now changed
            getChangeHandler().dataChanged(null,oldName,n,null);
        }
    }

    /**
     * Descriptive name - but should not be relied upon,
     * and should rarely be set (use getDisplayName() instead)
     */
    public void setName(String name) {
        getModelElement().setName(name);
    }

    public boolean isVisible() {
        // Anything other than Boolean.TRUE, including a missing property or null, counts as not
        // visible.
        return Boolean.TRUE.equals(getPropertyValue("isVisible"));
    }

    /**
     * Note access as read only Map
     **/

    public PropertyMap getProperties() {
        return getModelElement().getProperties();
    }

	/**
	 * See if this Schedulable has any dynamic buttons associated with it.
	 * @return the buttons from the button manager, or an empty list if there is none
	 */
	public List<DynamicButton> getButtons() {
		// Wrappers built without a button manager get a fresh empty list, never null.
		if (_buttonMgr==null)
			return new ArrayList();
		else
			return _buttonMgr.getButtons(this);
	}

	/**
	 * Allows for setting of arbitrary transient (not persisted) properties,
	 * under their own space of names and map.
	 * Currently a neat mechanism for using the ElementProperty Display Mgt.
	 * @param propName
	 */
	public void setTransientProperty(String propName,Object value) {
		// Transient values are never persisted and shadow model properties of the same name in
		// getPropertyValue.
		if (_transientProperties == null)
			_transientProperties = new HashMap<String,Object>();
		_transientProperties.put(propName,value);
	}

    /**
     * @param ep
     */
	public void addProperty(ElementProperty ep) {
        getProperties().put(ep);
		// Listeners are told the old value was null even when put replaced an existing property of
		// that name.
		getChangeHandler().dataChanged(ep.getName(),null, ep.getValue(),ep.getFlags());
    }

    /**
     * @param epName
     */
	public void removeProperty(String epName) {
        getProperties().remove(epName);
        getChangeHandler().dataChanged(epName,null, null, null);
    }

	public ElementProperty getProperty(String name) {
		return getModelElement().getProperty(name);
	}

    /**
     * get the actual value
     */
	public <T> T getPropertyValue(String name) {
		// transient ones override those stored in the model element
		if (_transientProperties != null && _transientProperties.containsKey(name)) {
			return (T) _transientProperties.get(name);
		} else {
            return (T)getModelElement().getPropertyValue(name);
        }

	}

    /**
     * tell whether the given flag is set for this property
     */
    public boolean getPropertyFlag(String name, int whichFlag) {
        // Flags are a bit set read through FlagHelpers; whichFlag selects one bit.
        int flags = getModelElement().getPropertyFlags(name);
        return FlagHelpers.getFlag(flags,whichFlag);
    }

	public boolean hasProperty(String name) {
		return getModelElement().hasProperty(name);
	}


	public String getDescriptiveName() {
		return getModelElement().getName();
	}

	public String getElementType() {
		return getModelElement().getElementType();
	}

	public String toString() {
		String name = GuiFacade.getTerminologyManager().getDisplayName(this);
		// Falls back to the unique name when the terminology manager gives null or an empty
		// string.
		if (name!=null && !"".equals(name))
			return name;
		else
			return getUniqueName().toString();
	}

	public void setPropertyValues(List<AttributeValue> values) {
		for (AttributeValue dcf: values)
			setPropertyValue(dcf);
	}

	public void setPropertyValue(AttributeValue av) {
		int flags = av.getFlags();
		// Flags of zero mean keep the property's current flags rather than clear them.
		if (flags==0)
			setPropertyValue(av.getAttribute(),av.getValue());
		else
			setPropertyValue(av.getAttribute(),av.getValue(),flags);
	}

    public void setPropertyValue(String propName, Object newValue) {
        int flags = getProperties().getPropertyFlags(propName);
        setPropertyValue(propName, newValue, flags);
    }

    /**
     * Names already warned about, so each missing property is logged once per process however
     * often it is set.
     */
    protected static Set<String> WARNED_SET = new HashSet<String>();

	public void setPropertyValue(String propName, Object newValue, int newFlags) {
        setPropertyValue(propName,newValue,newFlags,false);
    }

    public void setPropertyValue(String propName, Object newValue, boolean forceEdit) {
        int flags = getProperties().getPropertyFlags(propName);
        setPropertyValue(propName, newValue, flags,forceEdit);
    }

		public void setPropertyValue(String propName, Object newValue, int newFlags,boolean forceEdit) {
            ElementProperty ep = getProperties().get(propName);
            // Setting a property that does not exist is ignored after the warning; properties must
            // be added first with addProperty.
            if (ep==null) {
                if (!WARNED_SET.contains(propName)) {
                    LOGGER.warn("Attempting to set value for non-existent property "+propName);
                    WARNED_SET.add(propName);
                }
                return;
            }

            //check to see if anything has really changed
            try {
                if (!forceEdit) {
                    // The early return needs both values non-null; a null old or new value always
                    // counts as a change and notifies.
                    if ((ep.getValue()!=null && newValue!=null) && ep.getValue().equals(newValue) && ep.getFlags()==newFlags)
                        return;
                }

                //store old value and reset to new
                Object oldValue = ep.getValue();
                ep.setValue(newValue);
                // flag 3 is the visibility flag
                boolean oldVisible = ep.getFlag(3);
                ep.setFlags(newFlags);
                boolean newVisible = ep.getFlag(3);

                // Flags are passed only when visibility flipped, so listeners see a non-null flags
                // argument only for show/hide changes.
                if (oldVisible!=newVisible) {
                    //notify it of a change, but using the more specific message
                    getChangeHandler().dataChanged(propName,oldValue, ep.getValue(),ep.getFlags());
                } else {
                    getChangeHandler().dataChanged(propName,oldValue, ep.getValue(),null);
                }
            } catch (Exception e) {
                LOGGER.error("Unexpected exception",e);
                LOGGER.error("SetValue problem",new RuntimeException("SetValue crashed "+propName+" - "+(newValue==null?"NULL":newValue.toString())+" - "+newFlags));
            }


        }

	public boolean doubleClick(SchedulingGuiDataModel dataModel, MouseEvent me) {
		return false;
	}

	public boolean rightClick(SchedulingGuiDataModel dataModel) {
		return false;
	}

	public boolean rightClick(SchedulingGuiDataModel dataModel, MouseEvent me) {
		return false;
	}

	 /* deep match, not necessarily identity.  */

	public boolean equals(Object obj) {
		if (obj instanceof GuiModelElementWrapper) {
			GuiModelElementWrapper em = (GuiModelElementWrapper)obj;


			Identifier thisName = getUniqueName();
			Identifier thatName = em.getUniqueName();

			//are they both null -  if so, ask if this is obj
			if (thisName == null && thatName == null) {
				// Two wrappers without ids are equal only when they are the same object.
				if (this==obj) return true;
				else return false;
			
			//one is null, other isn't - not equal
			} else if (thisName == null || thatName == null) {
				return false;

			//none is null - check to see if equal
			} else {
				return thisName.equals(thatName);
			}
		} else {
			return false;
		}
	}

	/**
	 * messages referring specifically to this modelelement in a non-specific manner
	 * that can be used in undo/redo logs
	 * if null, report will not be made
	 */
	public String getSlotAddedMessage() {
		return null;
	}

	public String getSlotRemovedMessage() {
		return null;
	}
	
	public String getEditMessage() {
		return null;
	}

	public String getDeleteMessage() {
		return null;
	}
	
	public String[] getDefaultSlotNames(String modifier) {
		String lookupType = getLookupType();
		return _propMgr.getPropertyList(lookupType,modifier);
	}

	public String getLookupType() {
		return getElementType();
	}

	public String[] getPropertyCategories() {
		String[] propCats = _propMgr.getPropertyCategories(getLookupType());
		if (propCats==null) {
			// Elements whose type has no configured categories all show under a single
			// "Properties" category.
			String[] defaultCats = {"Properties"};
			return defaultCats;
		} else {
			return propCats;
		}
	}

	public String[] getIgnoreSlotNames() {
		return null;
	}

	public Icon getIcon() {
		return null;
	}

	public CoreModel getModel() {
		return _modelElement.getModel();
	}

	public void setModel(CoreModel model) {
		_modelElement.setModel(model);
	}

	public static List<Identifier> getIdsFromElements(List<GuiModelElementWrapper> elements) {
			List<Identifier> result = new java.util.ArrayList<Identifier>();
			for (GuiModelElementWrapper element: elements)
				result.add(element.getUniqueName());
			return result;
	}

	/**
	 * Make one to keep track of the type and name for those situations where we aren't
	 * holding the reference directly for some reason or other
	 */
	public AuxDescriptor getAuxDescriptor() {
		return new AuxDescriptor(getElementType(),getDescriptiveName());
	}

	public int hashCode() {
		Identifier uniqueName = getUniqueName();
		// Matches equals: wrappers without an id all share -1 and are then told apart by identity.
		if (uniqueName==null) return -1;
		else return uniqueName.hashCode();
	}

	public boolean isDummy() {
		return false;
	}

	/**
	 * Keeps only type and descriptive name, so it outlives the element and survives
	 * externalisation without the model.
	 */
	public static class AuxDescriptor implements Externalizable {
		private static final long serialVersionUID = -7041563929850474694L;

		protected String type;
		protected String name;

		/**
		 * blank constructor required for externalization
		 */
		public AuxDescriptor() {
		}

		public AuxDescriptor(String type,String name) {
			this.type=type;
			this.name=name;
		}

		public String getName() {
			return name;
		}
		public String getType() {
			return type;
		}

		public boolean equalsOrBothNull(Object o1, Object o2) {
			if (o1==o2 || (o1!=null && o1.equals(o2))) return true;
			else return false;
		}

		public boolean equals(Object o) {
			if (o==null || !(o instanceof AuxDescriptor))
				return false;
			else {
				AuxDescriptor a = (AuxDescriptor)o;
				if (equalsOrBothNull(type,a.type) && equalsOrBothNull(name,a.name))
						return true;
			}
			return false;
		}

		public int hashCode() {
			// Two null fields hash as the string "null|null", consistent with equalsOrBothNull
			// treating them as equal.
			return (type+'|'+name).hashCode();
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			// readExternal must read the fields back in this same order: type, then name.
			out.writeObject(type);
			out.writeObject(name);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			type = (String)in.readObject();
			name = (String)in.readObject();
		}
	}

	@Override
	public String getName() {
		// Returns an empty string instead of failing when there is no wrapped model element.
		if (getModelElement() != null) {
			return getModelElement().getName();
		}else {
			return "";
		}
			
	}



}
