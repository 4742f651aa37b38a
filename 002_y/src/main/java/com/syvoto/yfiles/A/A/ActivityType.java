package com.syvoto.yfiles.A.A;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity type of a BPMN activity.
 * <p>
 * An activity type is registered with the {@link y.H.E graphml reader and
 * writer} automatically.
 * </p>
 */
public class ActivityType
{
  /**
   * Task activity type.
   */
  public static final ActivityType ą;
  
  /**
   * Transaction activity type.
   */
  public static final ActivityType Ą;
  
  /**
   * Event sub-process activity type.
   */
  public static final ActivityType ā;
  
  /**
   * Call activity type.
   */
  public static final ActivityType ă;
  
  
  /**
   * A simple map that maps type names to instances.
   */
  private static final Map TYPES = new HashMap();
  static {
    // TYPES must be declared above this block, because the constructors below put into it and
    // would meet null otherwise.
    y.E.l.Ă().ā(ActivityType.class, new ActivityTypeHandler());
    
    StringBuffer bpmnPackageName = new StringBuffer();
    bpmnPackageName.append("com.syvoto.yfiles.bpmn.view");
    bpmnPackageName.append('.');
    // Registers the name "com.syvoto.yfiles.bpmn.view.ActivityTypeEnum" for this class with y.H.E.
    y.H.E.Ă(bpmnPackageName.toString() + "ActivityTypeEnum", ActivityType.class.getName());
    
    ą = create("ACTIVITY_TYPE_TASK");
    Ą = create("ACTIVITY_TYPE_TRANSACTION");
    ā = create("ACTIVITY_TYPE_EVENT_SUB_PROCESS");
    ă = create("ACTIVITY_TYPE_CALL_ACTIVITY");
  }
  
  private final String name;
  
  
  private ActivityType(final String name)
  {
    this.name = name;
    // Every instance registers itself under its name, which forName relies on.
    TYPES.put(name, this);
  }
  

  /**
   * @see Object#toString()
   */
  public String toString()
  {
    return name;
  }
  
  static ActivityType create(final String typeName)
  {
    try{
      // A duplicate name throws, so each name maps to exactly one instance and instances can be
      // compared by identity.
      if (TYPES.containsKey(typeName))
        throw new IllegalArgumentException("A activity type with name '" + typeName + "' already exists.");
    } catch (IllegalArgumentException cause) {
      throw cause;
    } 
    return new ActivityType(typeName);
  }
  
  /**
   * Retrieves the {@link ActivityType} instance for the given name.
   */
  public static ActivityType forName(final String name){
    // Returns null for an unknown name or for null.
    return (ActivityType) TYPES.get(name);
  }
  
  /**
   * The type handler for this enum type.
   */
  static class ActivityTypeHandler extends y.E.Q
  {
    protected ActivityTypeHandler()
    {
      super(ActivityType.class);
    }

    protected Object ą(final String attrValue) throws IllegalArgumentException
    {
      return ActivityType.forName(attrValue);
    }

    protected String ā(final Object value) throws IllegalArgumentException
    {
      // Writes the name, so reading it back through forName yields the same instance.
      return value.toString();
    }
  }

}
