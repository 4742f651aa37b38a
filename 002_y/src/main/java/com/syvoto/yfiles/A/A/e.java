package com.syvoto.yfiles.A.A;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of a class, looked up in the resource bundle named after the class. A key the bundle
 * does not know, or every key when there is no such bundle, stands for itself.
 */
final class e {

  private final ResourceBundle bundle;

  private e(final ResourceBundle bundle) {
    this.bundle = bundle;
  }

  /**
   * Returns the texts of the given class.
   */
  static e ā(final Class type) {
    ResourceBundle bundle;
    try {
      // The base name is the fully qualified class name, so the properties file has to sit in this
      // class's package under the class's simple name.
      bundle = ResourceBundle.getBundle(type.getName());
    } catch (MissingResourceException noBundle) {
      bundle = null;
    }
    return new e(bundle);
  }

  /**
   * Returns the text for the key.
   */
  String ā(final String key) {
    // Checking containsKey first avoids the MissingResourceException that getString throws for an
    // unknown key.
    return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : key;
  }
}
