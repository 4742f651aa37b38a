package com.syvoto.yfiles.A.A;

import java.util.HashMap;
import java.util.Map;

import y.E.Q;
import y.E.l;
import y.H.E;

public class TaskType {

  /**
   * Declared before the static block so the constructors can register in it; placed after it, the
   * map would still be null.
   */
  private final static Map BY_NAME = new HashMap();

  public final static TaskType ABSTRACT;
  public final static TaskType SEND;
  public final static TaskType RECEIVE;
  public final static TaskType USER;
  public final static TaskType MANUAL;
  public final static TaskType BUSINESS_RULE;
  public final static TaskType SERVICE;
  public final static TaskType SCRIPT;

  static {
    l.Ă().ā(TaskType.class, new Serializer());
    StringBuffer buf = new StringBuffer();
    buf.append("com.syvoto.yfiles.bpmn.view.");
    E.Ă(buf.toString() + "TaskTypeEnum", TaskType.class.getName());

    ABSTRACT = create("TASK_TYPE_ABSTRACT");
    SEND = create("TASK_TYPE_SEND");
    RECEIVE = create("TASK_TYPE_RECEIVE");
    USER = create("TASK_TYPE_USER");
    MANUAL = create("TASK_TYPE_MANUAL");
    BUSINESS_RULE = create("TASK_TYPE_BUSINESS_RULE");
    SERVICE = create("TASK_TYPE_SERVICE");
    SCRIPT = create("TASK_TYPE_SCRIPT");
  }

  private final String name;

  /**
   * Registration in the constructor makes every instance reachable through forName.
   */
  private TaskType(final String name) {
    super();
    this.name = name;
    BY_NAME.put(name, this);
  }


  public String toString() {
    return name;
  }


//========================================================
//========================================================
//
// Implementation
//
//========================================================
//========================================================

  static TaskType create(final String name) {
    // Names must be unique; a duplicate throws before any instance is created.
    try {
      if (BY_NAME.containsKey(name))
        throw new IllegalArgumentException("A task type with name '" + name + "' already exists.");
    } catch (IllegalArgumentException e) {
      throw e;
    }
    return new TaskType(name);
  }

  public static TaskType forName(final String name) {
    // Yields null for unknown names.
    return (TaskType) BY_NAME.get(name);
  }

  static class Serializer extends Q {

    protected Serializer() {
      super(TaskType.class);
    }

    protected Object ą(final String value) throws IllegalArgumentException {
      // Unknown strings deserialize to null.
      return forName(value);
    }

    protected String ā(final Object object) throws IllegalArgumentException {
      // Writes the name that forName reads back.
      return object.toString();
    }
  }
}
