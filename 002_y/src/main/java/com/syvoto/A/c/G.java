/*
 * Collects a module's description through setters while its module file is read: a name, a version
 * that is filled in place, attributes in insertion order, and a list of dependencies. Nothing is
 * checked, and toString joins all the parts for display.
 */
package com.syvoto.A.c;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The description of a module as read from its module file: its name, its version, its attributes
 * and the modules it depends on.
 */
public class G {
  private String name;
  /**
   * The version object is created once and returned by getVersion, so callers fill it in place
   * rather than replace it.
   */
  private final Version version = new Version();
  /**
   * Attributes keep the order in which they were first set; a name set again keeps its first
   * position and takes the new value.
   */
  private final Map attributes = new LinkedHashMap();
  /**
   * Dependencies keep the order in which they were added, and duplicates are not filtered.
   */
  private final List dependencies = new ArrayList();

  /** Sets the name of the module. */
  public void setName(final String name) {
    this.name = name;
  }

  /** Returns the version of the module, which can be set. */
  public Version getVersion() {
    return version;
  }

  /** Sets the attribute of the given name; an attribute set again is replaced. */
  public void ā(final String name, final Object value) {
    attributes.put(name, value);
  }

  /** Adds a module this module depends on. */
  public void ā(final A_2 dependency) {
    dependencies.add(dependency);
  }

  public String toString() {
    return name + " " + version + " " + attributes + " depends on " + dependencies;
  }

  /**
   * The version of a module: its specification version and its implementation version.
   */
  public static final class Version {
    private String specification;
    private String implementation;

    /** Sets the specification version. */
    public void setSpecification(final String specification) {
      this.specification = specification;
    }

    /** Sets the implementation version. */
    public void setImplementation(final String implementation) {
      this.implementation = implementation;
    }

    public String toString() {
      // A part that was never set prints as "null"; a specification "1.2" without an
      // implementation prints "1.2 (null)".
      return specification + " (" + implementation + ")";
    }
  }
}
