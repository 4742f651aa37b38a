/*
 * Carries one imported resource definition: its name and unique identifier, parent name and
 * resolved parent packet, type and four optional flags, usage statistics, calendar, capacity plan
 * and the identifier assigned once it exists. The model links packets by setting the parent
 * packet. Recording a user marks the packet and each ancestor for creation, and shouldCreate turns
 * false once an identifier is set. getAttributeDefs turns the fields into name/value attributes,
 * omitting unset ones, and the static getResourceType maps type names and older aliases to a
 * canonical type, 'Other' or null.
 */
package com.drarator.boeing.filing.fileimport.objextraction;

import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadRoutineDayInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceDefinitionPacket implements Serializable{
  public static final boolean DEBUG_RSRC_INFO = false;
  
  private static final long serialVersionUID = 658770425248576378L;
  protected String _rsrcName;
  /**
   * Defaults to the resource name; getUniqueIdentifier falls back to _rsrcName when this is null,
   * and the model lists children by this value.
   */
  protected String _uniqueRsrcName; //may be different than _rsrcName!
  protected String _parentRsrcName;
  protected ResourceDefinitionPacket _parent;
  protected String _resourceType;
  /**
   * Counts addUser calls; _maxSingleUse keeps the largest single request and _quantity mirrors it.
   */
  protected int _numUsers;
  protected double _maxSingleUse;
  protected double _quantity;
  protected boolean _isInstance;
  protected boolean _create;    //do we need to create (or update) this rsrc?
  protected String _description; //long description (often same as resource name)
  /**
   * Boxed so that null means unset: getAttributeDefs omits null flags, while autoSetBoolsByType
   * sets all four.
   */
  protected Boolean _isTracking;
  protected Boolean _isConsumable;
  protected Boolean _isOptimizable;
  protected Boolean _isPlaneSpecific;
  protected boolean _isRsrcSet = false; //should the attributes of this Resource be set?

  protected Identifier _calendar;
  
  protected boolean _hasCapacityPlan = false;
  protected List<CmadRoutineDayInfo> _routineInfo;
  
  protected Identifier _id; //might be null, and definitely is for new resources
  protected boolean _isSkillCodeRsrc = false;
  /**
   * Set by the model on placeholders created for unknown parents; a later real definition with the
   * same name may replace such a packet.
   */
  protected boolean _isAutoAdded = false;
  protected Identifier _substituteId;
  

  
  /**
   * Leaves every field at its default, so unlike the other constructor the packet is not an
   * instance and the flags are null.
   */
  public ResourceDefinitionPacket(){
    
  }
  
  public ResourceDefinitionPacket(String rsrcName, String parentRsrcName, boolean autoDeriveBools){
    _rsrcName = rsrcName;
    _uniqueRsrcName = rsrcName;
    _parentRsrcName = parentRsrcName;
    _numUsers = 0;
    _maxSingleUse = 0;
    _isInstance = true;
    _create = false;
    // Here _resourceType is still null, so the type is derived from the name: a packet named
    // 'labor' becomes type Labor and optimizable.
    if(autoDeriveBools){
      autoSetBoolsByType();
    }
  }


  public String getUniqueIdentifier(){
    if(_uniqueRsrcName == null){
      return _rsrcName;
    }
    return _uniqueRsrcName;
  }
  
  public void setUniqueIdentifier(String uniqueRsrcName){
    _uniqueRsrcName = uniqueRsrcName;
  }
  
  /**
   * Resets the four flags, then sets one by type: Labor is optimizable, Zone is plane specific,
   * and Certification and Ergonomic are tracking; Equipment, Other and unknown types leave all
   * four false. The stored type is normalized, or taken from the name when the stored type is not
   * recognized, and may end up null. For example, type 'space zone' becomes Zone with plane
   * specific set.
   */
  protected void autoSetBoolsByType(){
    _isTracking = false;
    _isConsumable = false;
    _isPlaneSpecific = false;
    _isOptimizable = false;
    
    String type = getResourceType(_resourceType);
    if(type == null){
      type = getResourceType(_rsrcName);
    }
    
    if("Labor".equals(type)){
      _isOptimizable = true;
    }
    else if("Zone".equals(type)){
      _isPlaneSpecific = true;
    }
    else if("Certification".equals(type)){
      _isTracking = true;
    }
    else if("Ergonomic".equals(type)){
      _isTracking = true;
    }
    //TODO other settings?
    _resourceType = type;
  }
  
  
  /**
   * Quantity is the largest single request, not a sum: users asking for 2, 5 and 3 give three
   * users and quantity 5.
   */
  public void addUser(double userReqQuant){
    _numUsers++;
    _maxSingleUse = Math.max(_maxSingleUse, userReqQuant);
    _quantity = _maxSingleUse;
    // Marks every ancestor for creation as well, through the parent links.
    setShouldCreateRecursive();
  }
  
  public int getNumUsers(){
    return _numUsers;
  }

  public void setNumUsers(int numUsers){
    _numUsers = numUsers;
    // A zero or negative count leaves the create flag as it was.
    if(numUsers > 0){
      setShouldCreateRecursive();
    }
  }
  
  public String getResourceName(){
    return _rsrcName;
  }
  
  public void setResourceName(String rsrcName){
    _rsrcName = rsrcName;
  }
  
  /**
   * Without setBoolsByType the type is stored as given, not normalized, and the flags are
   * untouched.
   */
  public void setResourceType(String rsrcType, boolean setBoolsByType){
    _resourceType = rsrcType;
    if(setBoolsByType){
      autoSetBoolsByType();
    }
  }
  
  public String getResourceType(){
    return _resourceType;
  }
  
  public void setParentName(String parentName){
    _parentRsrcName = parentName;
  }
  
  public String getParentName(){
    return _parentRsrcName;
  }
  
  public double getQuantity(){
    return _quantity;
  }
  
  public void setQuantity(double quantity){
    _quantity = quantity;
  }
  
  public void setResourceDescription(String description){
    _description = description;
  }
  
  public void setBooleanProperties(boolean isConsumable, boolean isOptimizable, boolean isPlaneSpecific,
      boolean isTracking){
    _isConsumable = isConsumable;
    _isOptimizable = isOptimizable;
    _isPlaneSpecific = isPlaneSpecific;
    _isTracking = isTracking;
  }
  
  /**
   * An assigned identifier takes precedence over the create flag.
   */
  public boolean shouldCreate(){
    if(getId() != null){//already created!
      return false;
    }
    return _create;
  }
  
  public void setShouldCreateRecursive(){
    _create = true;
    // The self check stops a packet that is its own parent from recursing forever; otherwise the
    // walk ends at a packet with no parent.
    if((_parent != null) && (_parent != this)){
      _parent.setShouldCreateRecursive();
    }
  }
  
  public void setShouldCreate(boolean create){
    _create = create;
  }
  
  public boolean isInstance(){
    return _isInstance;
  }
  
  public void setIsInstance(boolean instance){
    _isInstance = instance;
  }
  
  public boolean isRsrcSet(){
    return _isRsrcSet;
  }
  
  public void setCalendar(Identifier calId){
    _calendar = calId;
  }
  
  public Identifier getCalendar(){
    return _calendar;
  }
  
  public void setCapacityPlan(List<CmadRoutineDayInfo> routineInfo){
    // Null or empty plans are ignored, keeping any earlier plan and flag; a non-empty list is kept
    // by reference.
    if((routineInfo == null) || (routineInfo.size() == 0)){
      return;
    }
    _hasCapacityPlan = true;
    _routineInfo = routineInfo;
  }
  
  public List<CmadRoutineDayInfo> getCapacityPlan(){
    return _routineInfo;
  }
  
  
  public boolean isSkillCodeRsrc(){
    return _isSkillCodeRsrc;
  }
  
  public void setSkillCodeRsrc(boolean isSkillCodeRsrc){
    _isSkillCodeRsrc = isSkillCodeRsrc;
  }

  public ResourceDefinitionPacket getParent(){
    return _parent;
  }
  
  
  /**
   * Name, description and quantity are always added, description even when it is null. The type is
   * left out when it is 'Other' or null, unset flags and calendar are left out, and skill-code
   * resources repeat their name as the skill code attribute.
   */
  protected List<AttributeValue> getAttributeDefs(){
    List<AttributeValue> attributes = new ArrayList<AttributeValue>();
    attributes.add(new AttributeValue("name", _rsrcName));
    attributes.add(new AttributeValue("description", _description));
    attributes.add(new AttributeValue("quantity", new Double(_quantity)));
    
    if(!"Other".equals(_resourceType)){
      addIfNotNull(attributes, "resource type", _resourceType);
    }
    addIfNotNull(attributes, "tracking resource", _isTracking);
    addIfNotNull(attributes, "consumable", _isConsumable);
    addIfNotNull(attributes, "optimizable", _isOptimizable);
    addIfNotNull(attributes, "plane specific", _isPlaneSpecific);
    addIfNotNull(attributes, "calendar", _calendar);
    if(_isSkillCodeRsrc){
      attributes.add(new AttributeValue("skill code", _rsrcName));
    }
    return attributes;
  }
  
  protected void addIfNotNull(List<AttributeValue> attributes, String propName, Object val){
    if(val != null){
      attributes.add(new AttributeValue(propName, val));
    }
  }

  /**
   * Matches the five canonical names first, ignoring case, then older aliases; unknown names give
   * null. For example, 'Capacity Resources' gives Labor and 'Hazmat' gives Other.
   */
  public static String getResourceType(String name){
    if(name == null){
      return null;
    }
    
    if("Zone".equalsIgnoreCase(name)){
      return "Zone";
    }
    else if("Labor".equalsIgnoreCase(name)){
      return "Labor";
    }
    else if("Equipment".equalsIgnoreCase(name)){
      return "Equipment";
    }
    else if("Ergonomic".equalsIgnoreCase(name)){
      return "Ergonomic";
    }
    else if("Certification".equalsIgnoreCase(name)){
      return "Certification";
    }
    
    //start backup checks for older resource types
    name = name.toLowerCase();
    if("labor".equals(name)){
      return "Labor";
    }
    if("capacity resources".equals(name)){
      return "Labor";
    }
    if("certifications".equalsIgnoreCase(name)){
      return "Certification";
    }
    if("space zone".equals(name)){
      return "Zone";
    }
    if("space".equalsIgnoreCase(name)){
      return "Zone";
    }
    if("ergonomics".equals(name)){
      return "Ergonomic";
    }
    if("facilities equipment".equals(name)){
      return "Equipment";
    }
    if("certification verification equipment".equals(name)){
      return "Equipment";
    }
    if("design tool".equals(name)){
      return "Equipment";
    }
    if("hand tool".equals(name)){
      return "Equipment";
    }
    if("portable".equals(name)){
      return "Equipment";
    }
    if("portable equipment".equals(name)){
      return "Equipment";
    }
    if("power feed".equals(name)){
      return "Equipment";
    }
    if("power equipment".equals(name)){
      return "Equipment";
    }
    if("safety equipment".equals(name)){
      return "Equipment";
    }
    if("tools and equipment".equals(name)){
      return "Equipment";
    }
    if("equipment".equals(name)){
      return "Equipment";
    }
    if("consumable".equals(name)){
      return "Other";
    }
    if("hazmat".equals(name)){
      return "Other";
    }
    return null;
  }
  
  /**
   * Non-instances omit the usage part: a leaf prints like 'Drill (Equipment) usr=2; minQ=5.0;
   * create', and a container prints like 'Equipment (Root Resource) ; create'.
   */
  @Override
  public String toString(){
    return _rsrcName + " (" + _parentRsrcName + ") " +
    (_isInstance ? "usr=" + _numUsers + "; minQ=" + _maxSingleUse : "") +
    "; " + (_create ? "create" : "skip");
  }

  /** *
   * 
   * @return the identifier for this object, or null if it has not yet been created in CMAD
   */
  public Identifier getId(){
    return _id;
  }
  
  
  /**
   * True only after a non-empty plan was set; nothing here clears it.
   */
  public boolean hasCapacityPlan(){
    return _hasCapacityPlan; 
  }
  
  /** *
   * Indicates that this ResourceDefinition already exists in CMAD.  Note that this information will usually appear
   * in the packet BEFORE the packet is actually flushed - so this value not being set does NOT guarantee that a
   * CMAD object does not already exist with this definition.
   * 
   * @param id
   */
  public void setId(Identifier id){
    _id = id;
  }
  
}
