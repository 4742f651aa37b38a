package com.syvoto.yfiles.graphml;

/**
 * Parsed type load spec.
 */
final class TypeLoadSpec {
  private String typeName;
  private String assemblyName;
  private ClassLoader classLoader;

  /**
   * Gets the name of the type.
   */
  String getTypeName() {
    return typeName;
  }

  /**
   * Gets the name of the assembly.
   */
  String getAssemblyName() {
    return assemblyName;
  }

  /**
   * Gets the classLoader where to load the type.
   */
  ClassLoader getClassLoader() {
    return classLoader;
  }

  TypeLoadSpec(String type, String assemblyName, ClassLoader loader) {
    this.typeName = type;
    this.assemblyName = assemblyName;
    // A null loader falls back to the system class loader, so getClassLoader never returns null.
    this.classLoader = loader == null ? ClassLoader.getSystemClassLoader() : loader;

  }
}
