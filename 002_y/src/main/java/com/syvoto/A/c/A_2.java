package com.syvoto.A.c;

/**
 * A module that another module depends on: its name, and the version and implementation version
 * it is needed in (either may be null).
 */
public class A_2 {
  private final String name;
  private final String version;
  private final String implementationVersion;

  public A_2(final String name, final String version, final String implementationVersion) {
    this.name = name;
    this.version = version;
    this.implementationVersion = implementationVersion;
  }

  public String toString() {
    // Missing parts print as "null", for example "core 1.2 (null)".
    return name + " " + version + " (" + implementationVersion + ")";
  }
}
