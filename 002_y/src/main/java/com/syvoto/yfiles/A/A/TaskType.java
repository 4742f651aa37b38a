/*
 * Fixed set of named task types, each registered by name in a static map so that forName can find
 * it. The static block passes a Serializer for this class to l.Ă().ā, which writes a type as its
 * name and reads it back through forName. It also hands a prefixed alias name and this class's
 * name to E.Ă.
 */
package com.syvoto.yfiles.A.A;

import java.util.HashMap;
import java.util.Map;

import y.E.Q;
import y.E.l;
import y.H.E;

public class TaskType {

  /**
   * Must stay above the static block: static initializers run in text order and create writes to
   * this map.
   */
  private final static Map BY_NAME = new HashMap();

  public final static TaskType Ă;
  public final static TaskType ą;
  public final static TaskType Ĉ;
  public final static TaskType Ć;
  public final static TaskType Ą;
  public final static TaskType Ċ;
  public final static TaskType ă;
  public final static TaskType ĉ;

  static {
    l.Ă().ā(TaskType.class, new Serializer());
    StringBuffer buf = new StringBuffer();
    buf.append("com.syvoto.yfiles.bpmn.view.");
    // Joins the prefix with "TaskTypeEnum" and pairs it with this class's name.
    E.Ă(buf.toString() + "TaskTypeEnum", TaskType.class.getName());

    Ă = create("TASK_TYPE_ABSTRACT");
    ą = create("TASK_TYPE_SEND");
    Ĉ = create("TASK_TYPE_RECEIVE");
    Ć = create("TASK_TYPE_USER");
    Ą = create("TASK_TYPE_MANUAL");
    Ċ = create("TASK_TYPE_BUSINESS_RULE");
    ă = create("TASK_TYPE_SERVICE");
    ĉ = create("TASK_TYPE_SCRIPT");
  }

  private final String name;

  /**
   * Private, so every instance comes from create and is registered in BY_NAME.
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
    try {
      // A second create with the same name throws IllegalArgumentException; the catch only
      // rethrows it.
      if (BY_NAME.containsKey(name))
        throw new IllegalArgumentException("A task type with name '" + name + "' already exists.");
    } catch (IllegalArgumentException e) {
      throw e;
    }
    return new TaskType(name);
  }

  public static TaskType forName(final String name) {
    // Returns null for an unknown name, so reading an unknown string yields null.
    return (TaskType) BY_NAME.get(name);
  }

  static class Serializer extends Q {

    protected Serializer() {
      super(TaskType.class);
    }

    protected Object ą(final String value) throws IllegalArgumentException {
      return forName(value);
    }

    protected String ā(final Object object) throws IllegalArgumentException {
      // A null object throws NullPointerException here.
      return object.toString();
    }
  }
}
