/*
 * A GraphML key writer that works in two phases. During the key declaration it supplies attributes
 * and, if defaultExists, a default element; for each item it decides whether to skip and otherwise
 * writes the value. Both phases go through the two abstract methods, one fetching an item's value
 * and one writing a value, so the default and the per-item data are encoded the same way. A
 * missing value and a value equal to the default are both skipped.
 */
package y.H.B.A;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Writes one kind of GraphML data: it declares a key (its name, the kind of element it is for and
 * the type of its values, and optionally a default value) and writes the value of each item.
 * Subclasses tell how the value of an item is found and how it is written.
 */
public abstract class L implements f {
  private static final String GRAPHML_NS = "http://graphml.graphdrawing.org/xmlns";

  private String name;
  private y.H.B.D_2 scope;
  private y.H.B.B_2 type;
  private boolean defaultExists;
  private Object defaultValue;

  /** Creates a handler for a key without name, scope and type yet. */
  protected L() {
  }

  /** Creates a handler for the key with the given name, scope and value type. */
  protected L(String name, y.H.B.D_2 scope, y.H.B.B_2 type) {
    this.name = name;
    this.scope = scope;
    this.type = type;
  }

  /** Sets the kind of element the key is declared for. */
  public void setScope(y.H.B.D_2 scope) {
    this.scope = scope;
  }

  /** Sets whether the key declares a default value. */
  public void setDefaultExists(boolean defaultExists) {
    this.defaultExists = defaultExists;
  }

  /** Returns whether the key declares a default value. */
  public boolean isDefaultExists() {
    return defaultExists;
  }

  /** Sets the default value of the key. */
  public void setDefaultValue(Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  /** Returns the default value of the key. */
  public Object getDefaultValue() {
    return defaultValue;
  }

  /**
   * Returns the attributes of the key declaration ({@link J}s); subclasses add their own to the
   * returned collection, which can be changed.
   */
  public Collection Ă() {
    // A new list is built on each call, in the order for, attr.name, attr.type, and missing parts
    // are left out. Writing.write skips the for entry and writes the scope it recorded instead.
    Collection attributes = new ArrayList();
    if (scope != null) {
      attributes.add(new J("for", null, scope.toString()));
    }
    if (name != null) {
      attributes.add(new J("attr.name", null, name));
    }
    if (type != null) {
      attributes.add(new J("attr.type", null, type.toString()));
    }
    return attributes;
  }

  /** Returns the precedence of this handler: the normal order. */
  public F ă() {
    return F.Ć;
  }

  /** Returns the attributes of each data element: none besides the key; subclasses may add some. */
  public Collection ā() {
    return new ArrayList();
  }

  /**
   * Returns whether the current item of the context has a value for this key: items without one
   * get no data element.
   */
  protected boolean Ą(E context) throws B_2 {
    // A null value for the current item counts as no value.
    return Ă(context, context.Ĉ()) != null;
  }

  /** Returns whether the key declares a default value that is not null. */
  protected boolean Ć() {
    return defaultExists && defaultValue != null;
  }

  /**
   * Returns whether the value of the current item is the key's default (or the item has no value),
   * so that no data element is written for it.
   */
  public boolean ā(E context) throws B_2 {
    if (!Ą(context)) {
      return true;
    }
    // Fetches the value again after Ą has fetched it. With no default, or a null one, every
    // non-null value is written. Example: with a default of Integer 0, a value of Integer 0 is
    // skipped, but Long 0 is written, because equals also compares types.
    return defaultExists && defaultValue != null && defaultValue.equals(Ă(context, context.Ĉ()));
  }

  /** Writes the value of the current item of the context. */
  public void ă(E context) throws B_2 {
    ā(context, Ă(context, context.Ĉ()));
  }

  /** Writes the content of the key declaration: the default value, if the key has one. */
  public void Ă(E context) throws B_2 {
    // Only defaultExists decides this: a default element is opened even when defaultValue is null,
    // and what goes into it is left to the value writer, which in S writes nothing.
    if (defaultExists) {
      K writer = context.ć();
      // The open and close calls must stay paired; the value writer in between writes into the
      // open default element.
      writer.ă("default", GRAPHML_NS);
      ā(context, defaultValue);
      writer.ă();
    }
  }

  /** Returns the value of the given item (node, edge or graph) that is written. */
  protected abstract Object Ă(E context, Object item) throws B_2;

  /** Writes the given value. */
  protected abstract void ā(E context, Object value) throws B_2;
}
