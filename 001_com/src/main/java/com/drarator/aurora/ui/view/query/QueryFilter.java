/*
 * Tests one property of a GUI model element against a target value through a relation descriptor,
 * for example a property name, a relation and a value. passesFilter gets the element's value from
 * the extractor that the context's property coordinator holds for the property name, then asks the
 * relation whether it holds. The filter is externalized as property name, target property,
 * relation internal name and active flag. After readExternal, finalizeLoad must be called with a
 * context to rebuild the relation and the target husk from the temporary fields.
 * makeReferencesAbstract and makeReferencesConcrete swap an identifier-valued target for the
 * matching element's aux descriptor and back, by searching the GUI data model.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.base.Objects;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.awt.datatransfer.DataFlavor;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryFilter extends HibernateRoot implements ModelAgnosticSettings,
    Externalizable, PersistentBasicFilter
{
  private static final long serialVersionUID = 3575893259242154089L;
  
  /**
   * Lets QueryFilterTransferable carry a filter through AWT data transfer under this flavor.
   */
  public static final DataFlavor DATA_FLAVOR =
      new DataFlavor(QueryFilter.class, "QueryFilter");
  
  private static final Logger LOGGER =
      LoggerFactory.getLogger(QueryFilter.class);
  
  protected String _propName;
  
  protected PropertyHusk _targetVal;
  
  protected QueryRelationDescriptor _relationType;

  /**
   * Filters start active. The flag takes part in equals and the unique name, but not in hashCode
   * or passesFilter.
   */
  protected boolean _active = true;

  /**
   * Supplies relation lookup and the property coordinator. It stays null after deserialization
   * until finalizeLoad sets it.
   */
  private FiltrationContext _context;

  /**
   * Holds the target property read from the stream until finalizeLoad turns it into a husk.
   * writeExternal writes it back while no husk exists yet.
   */
  private transient ElementProperty _tempTargetProp;

  /**
   * Holds the relation's internal name read from the stream until finalizeLoad resolves it to a
   * descriptor.
   */
  private transient String _tempRelationIdentifier;
  
  /** for deserialization */
  @Deprecated
  public QueryFilter()
  {
  }
  
  public QueryFilter(FiltrationContext context)
  {
    // Builds a filter with no property name or relation, so isUninitialized stays true until both
    // are set.
    this((String) null, (PropertyHusk) null, (QueryRelationDescriptor) null, context);
  }
  
  /**
   * Creates a filter using a target property value.
   * 
   * @param propertyName the name of the property being checked upon
   * @param targetProp the property value being checked for
   * @param relationType the relation to compare when filtering
   * @param context the filtration context
   */
  public QueryFilter(String propertyName, ElementProperty targetProp, String relationType, 
      FiltrationContext context)
  {
    // The context wraps the property in a husk, and the next constructor looks up the descriptor
    // by the relation's name.
    this(propertyName, context.getValueHusk(targetProp), relationType, context);
  }
  
  public QueryFilter(String propertyName, PropertyHusk targetVal, String relationType,
      FiltrationContext context)
  {
    this(propertyName, targetVal, context.lookupRelation(relationType), context);
  }

  public QueryFilter(String propertyName, PropertyHusk targetVal,
      QueryRelationDescriptor relationType, FiltrationContext context)
  {
    _context = context;
    
    //Without a terminology manager or translator the property name is used as is
    if (GuiFacade.getTerminologyManager() == null || GuiFacade.getTerminologyManager().getTranslator() == null)
    {
      _propName = propertyName;
    }
    else
    {
      // Stores the translator's real form of the name; toString maps it back with getDisplay.
      _propName = GuiFacade.getTerminologyManager().getTranslator().getReal(propertyName);
    }
    _relationType = relationType;
    _targetVal = targetVal;
  }

  public QueryFilter(QueryFilter filter)
  {
    _propName = filter._propName;
    _active = filter._active;
    // The husk is duplicated through its copy method, while the relation descriptor, context and
    // temporary fields are shared by reference.
    _targetVal = filter._targetVal == null ? null : filter._targetVal.copy();
    _relationType = filter._relationType;
    _context = filter._context;
    _tempRelationIdentifier = filter._tempRelationIdentifier;
    _tempTargetProp = filter._tempTargetProp;
  }
  
  @Override
  public BasicFilter copy()
  {
    return new QueryFilter(this);
  }
  
  @Override
  public BasicFilter newInstance()
  {
    // Returns a blank, uninitialized filter that shares only this filter's context.
    return new QueryFilter(_context);
  }

  protected static ElementProperty getElementProperty(String propName, String type,
      Object targetVal)
  {
    return new ElementProperty(propName, type, false, targetVal);
  }

  @Override
  public String getPropName()
  {
    return _propName;
  }
  
  public void setPropName(String propName)
  {
    _propName = propName;
  }
  
  public void setTargetVal(PropertyHusk targetVal)
  {
    _targetVal = targetVal;
  }
  
  public PropertyHusk getTargetVal()
  {
    return _targetVal;
  }

  public void setRelationType(QueryRelationDescriptor relationType)
  {
    _relationType = relationType;
  }
  
  public QueryRelationDescriptor getRelationType()
  {
    return _relationType;
  }

  private String getRelationIdentifier()
  {
    // Before finalizeLoad there is no descriptor, so the raw name read from the stream is returned
    // instead.
    if (_relationType == null)
    {
      return _tempRelationIdentifier;
    }
    
    return _relationType.getInternalName();
  }

  private void setRelationIdentifier(String relationIdentifier)
  {
    _tempRelationIdentifier = relationIdentifier;
  }

  @Override
  public void setActive(boolean active)
  {
    _active = active;
  }
  
  @Override
  public boolean isActive()
  {
    return _active;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof QueryFilter))
    {
      return false;
    }
    QueryFilter q = (QueryFilter) o;
    // Two filters that differ only in _active are unequal but hash the same, which the equals and
    // hashCode contract allows.
    if (Objects.equal(_propName, q._propName)
        && Objects.equal(_relationType, q._relationType)
        && Objects.equal(_targetVal, q._targetVal)
        && _active == q._active)
    {
      return true;
    }
    return false;
  }
  
  @Override
  public String getUniqueName()
  {
    // This check also guards against dereferencing a null _relationType below.
    if (isUninitialized())
    {
      return "uninitialized";
    }
    String format = "%s %s %s (%s)";
    String relationStr = _relationType.getDisplayString();
    String targetValStr = _targetVal == null ? "not set" : _targetVal.toString();
    String activeStr = (_active ? "active" : "not active");
    // For example, property "priority", relation display "equals" and a target showing "5" give
    // "priority equals 5 (active)".
    return String.format(format, _propName, relationStr, targetValStr, activeStr);
  }

  @Override
  public int hashCode()
  {
    if (isUninitialized())
    {
      // All uninitialized filters hash to 0. Otherwise the result is the sum of the name and
      // relation hashes, with a null target adding 0.
      return 0;
    }
    return _propName.hashCode() + _relationType.hashCode()
        + (_targetVal == null ? 0 : _targetVal.hashCode());
  }

  @Override
  public boolean passesFilter(GuiModelElementWrapper element)
  {
    // A null element, or a filter missing its name or relation, rejects everything. isActive is
    // not consulted here.
    if (element == null || isUninitialized())
    {
      return false;
    }
    PropertyExtractor extractor =
        _context.getPropertyCoordinator().getPropertyExtractor(_propName);
    Object val = extractor.getCandidateValue(element, _propName);
    // The relation receives the element's unique name, the property name, the target's raw value
    // (null when unset) and the element's extracted value.
    boolean ret =
        _relationType.getRelation().meetsRelation(element.getUniqueName(),
            _propName, (_targetVal == null ? null : _targetVal.getValue()), val);
    return ret;

  }

  @Override
  public String toString()
  {
    if (isUninitialized())
    {
      return "[uninitialized]";
    }
    
    // Like the constructor, this uses the real name when the terminology manager or translator
    // is missing.
    TranslationMap translator = GuiFacade.getTerminologyManager() == null ? null
        : GuiFacade.getTerminologyManager().getTranslator();
    String propDispName = translator == null ? _propName : translator.getDisplay(_propName);
    return String.format("%s %s %s", propDispName,
        _relationType.getDisplayString(),
        _targetVal == null ? "null" :_targetVal.toString());
  }

  /**
   * Scans every identifier in the GUI data model and returns the first whose element's aux
   * descriptor equals desc. The cost grows with the model size, and a miss is logged and yields
   * null.
   */
  public static Identifier findIdMatching(GuiModelElementWrapper.AuxDescriptor desc)
  {
    SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
    for (Identifier id : dataModel.getIdentifiers())
    {
      GuiModelElementWrapper element = dataModel.getElement(id);
      if (desc.equals(element.getAuxDescriptor()))
      {
        return id;
      }
    }
    LOGGER.warn("Could not find "+ desc.getType()+" named "+desc.getName()+" while loading filter");
    return null;
  }

  public static GuiModelElementWrapper.AuxDescriptor getAuxDescriptorForId(Identifier id)
  {
    // Identifiers absent from the current data model give null, so makeReferencesAbstract then
    // stores a null value.
    if (!GuiFacade.getGuiDataModel().hasElement(id))
    {
      return null;
    }
    GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(id);
    return el.getAuxDescriptor();
  }

  @Override
  public boolean isUninitialized()
  {
    if (_propName == null || _relationType == null)
    {
      return true;
    }
    return false;
  }

  @Override
  public void makeReferencesAbstract()
  {
    if (_targetVal == null)
    {
      return;
    }
    
    ElementProperty prop = _targetVal.getProperty();
    // Only identifier values are replaced, by a new property that keeps name, type, aggregate flag
    // and flags. Other values are rewrapped unchanged in a fresh husk.
    if (prop.getValue() instanceof Identifier)
    {
      prop =
          new ElementProperty(prop.getName(), prop.getType(),
              prop.isAggregate(), getAuxDescriptorForId((Identifier) prop.getValue()),
              prop.getFlags());
    }
    // There is no null check on _context here, unlike makeReferencesConcrete.
    _targetVal = _context.getPropertyCoordinator().getValueHusk(prop);
  }

  @Override
  public void makeReferencesConcrete()
  {
    // True before finalizeLoad, when the target exists only as _tempTargetProp or no context is
    // set yet.
    boolean hasNotBeenFinalized = (_targetVal == null || _context == null);
    ElementProperty prop =
        _targetVal == null ? _tempTargetProp : _targetVal.getProperty();
    if (prop != null && prop.getValue() instanceof GuiModelElementWrapper.AuxDescriptor)
    {
      GuiModelElementWrapper.AuxDescriptor desc = (GuiModelElementWrapper.AuxDescriptor) prop.getValue();
      Identifier id = findIdMatching(desc);
      // Mutates the property in place. When no element matches, its value becomes null.
      prop.setValue(id);
      if (hasNotBeenFinalized)
      {
        // Keeps the resolved identifier in the temporary property so finalizeLoad builds the husk
        // from it.
        _tempTargetProp = prop;
      }
      else
      {
        // If the context has no property coordinator, the target becomes null.
        _targetVal = _context != null && _context.getPropertyCoordinator() != null
            ? _context.getPropertyCoordinator().getValueHusk(prop) : null;
      }
    }
    
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    // The write order (superclass state, name, target property, relation name, active flag) must
    // match readExternal exactly.
    out.writeObject(_propName);
    if (_targetVal == null && _tempTargetProp != null)
    {
      // An unfinalized filter writes back the property it was read with, so a load and save
      // without finalizeLoad keeps its target.
      out.writeObject(_tempTargetProp);
    }
    else if (_targetVal == null)
    {
      // The warning is suppressed during mass file conversion.
      if (!FileConverter.MASS_CONVERSION)
      {
        LOGGER.warn("Writing a QueryFilter whose _targetVal is null. This is an error case");
      }
      out.writeObject(null);
    }
    else
    {
      // Only the husk's property is written; finalizeLoad rebuilds the husk from it.
      out.writeObject(_targetVal.getProperty());
    }
    //we either write out the finalized relation descriptor's internal name
    //or we write the temp store version of it
    if (_relationType == null && _tempRelationIdentifier != null)
    {
      out.writeObject(_tempRelationIdentifier);
    }
    else
    {
      // A null relation is written as null, so after reading, the filter stays uninitialized.
      out.writeObject(_relationType == null ? null : _relationType.getInternalName());
    }
    out.writeBoolean(_active);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException
  {
    super.readExternal(in);
    _propName = (String) in.readObject();
    try
    {
      // A failed read is printed and leaves _tempTargetProp unchanged (null on a freshly
      // constructed filter).
      _tempTargetProp = (ElementProperty) in.readObject();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    // The relation name is kept in a temporary field; _relationType and _targetVal stay null until
    // finalizeLoad.
    _tempRelationIdentifier = (String) in.readObject();
    _active = in.readBoolean();
  }

  @Override
  public void finalizeLoad(FiltrationContext context)
  {
    _context = context;
    if (_relationType == null && _tempRelationIdentifier != null)
    {
      // Resolves the relation only when none is already set, so a descriptor assigned before
      // loading is kept.
      _relationType = context.lookupRelation(_tempRelationIdentifier);
    }
    if (_targetVal == null && _tempTargetProp != null)
    {
      if (_tempTargetProp == null)
      {
        LOGGER.warn("Reading a QueryFilter with null for its _targetVal. This is an error case");
        _tempTargetProp = new ElementProperty(_propName, "String", false);
      }
      // Builds the husk from the stored property through the new context's coordinator.
      _targetVal = _context.getPropertyCoordinator().getValueHusk(_tempTargetProp);
    }
    if (_targetVal != null)
    {
      // The husk then finalizes against the context, including husks that were set before loading.
      _targetVal.finalizeLoad(context);
    }
  }
}
