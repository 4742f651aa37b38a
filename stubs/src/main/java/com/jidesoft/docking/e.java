/*
 * Stands for the resource class of the commercial JIDE docking framework (not on Maven Central;
 * see shared/deps.md, item 11): the texts of the docking framework. Only the members and texts
 * that this project's code uses.
 */
package com.jidesoft.docking;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

final class e {
  private e() {
  }

  /** Returns the texts of the docking framework; this stand-in has one text for every locale. */
  static ResourceBundle getResourceBundle(Locale locale) {
    return new Texts();
  }

  private static final class Texts extends ListResourceBundle {
    protected Object[][] getContents() {
      return new Object[][] {
          {"DockableFrameTitlePane.closeText", "Close"},
      };
    }
  }
}
