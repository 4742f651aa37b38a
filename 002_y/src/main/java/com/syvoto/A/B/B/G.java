/*
 * Localizes an option handler's own label, the labels of its sections, and the labels and tooltips
 * of their items from resource bundles. The two wrapper overloads only build the pair array for
 * the core method. That method loads one bundle per class name and keeps bundle and prefix in two
 * parallel lists. It then walks the sections and their items and asks lookup for each text in pair
 * order. An element whose text no bundle has is left unchanged.
 */
package com.syvoto.A.B.B;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

import y.D.AA;
import y.D.GA;
import y.D.sA;

/**
 * Localizes the texts of option handlers from the resource bundles of the classes that build them.
 * The handler is described by pairs of a class name and a configuration name: the bundle of the
 * class holds the texts under keys that start with the configuration name. Earlier pairs take
 * precedence, so a subclass can override the texts of its superclass.
 */
public final class G {
  /**
   * Attribute key of the localized label of a handler, section or item.
   */
  private static final String LABEL_KEY = "OptionHandler.label";

  /**
   * Implemented by classes whose option handlers can be localized for a given locale.
   */
  public interface A_2 {
    /**
     * Localizes the texts of the given handler for the given locale.
     */
    void ā(@NotNull sA settings, @NotNull Locale locale);
  }

  private G() {
  }

  /**
   * Localizes the options of the module for the default locale from the bundle of the module's
   * class, with the module's name as configuration name.
   */
  public static void ā(@NotNull sA settings, @NotNull y.B.A.M module) {
    ā(settings, new String[]{module.getClass().getName(), module.ċ()}, Locale.getDefault());
  }

  /**
   * Localizes the handler from a class with its configuration name and a base class with its
   * configuration name.
   */
  public static void ā(@NotNull sA settings, @NotNull String className, @NotNull String name,
                       @NotNull String baseClassName, @NotNull String baseName, @NotNull Locale locale) {
    ā(settings, new String[]{className, name, baseClassName, baseName}, locale);
  }

  /**
   * Localizes the handler. classesAndNames holds pairs of a class name and the configuration name
   * used as key prefix in the resource bundle of that class, the most specific pair first.
   * Classes without a bundle are skipped.
   */
  public static void ā(@NotNull sA settings, @NotNull String[] classesAndNames, @NotNull Locale locale) {
    final List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();
    final List<String> prefixes = new ArrayList<String>();
    // Steps by pairs, and the test i + 1 < length drops a trailing class name that has no
    // configuration name, so an array of length 5 reads two pairs.
    for (int i = 0; i + 1 < classesAndNames.length; i += 2) {
      final ResourceBundle bundle = loadBundle(classesAndNames[i], locale);
      // Bundle and prefix are added together so that index i of both lists belongs to the same
      // pair; a class without a bundle drops its prefix as well.
      if (bundle != null) {
        bundles.add(bundle);
        prefixes.add(classesAndNames[i + 1]);
      }
    }
    // Without any bundle no key can be found, so the handler is not touched.
    if (bundles.isEmpty()) {
      return;
    }

    // A null key asks for the bare prefix, so the handler's own label sits under the configuration
    // name itself.
    final String title = lookup(bundles, prefixes, null);
    if (title != null) {
      settings.ā(LABEL_KEY, title);
    }
    for (int i = 0, n = settings.ƕ(); i < n; i++) {
      final GA section = settings.Ĉ(i);
      final String sectionLabel = lookup(bundles, prefixes, section.getName());
      if (sectionLabel != null) {
        section.ā(LABEL_KEY, sectionLabel);
      }
      for (int j = 0, m = section.Ų(); j < m; j++) {
        final AA item = section.ą(j);
        final String itemLabel = lookup(bundles, prefixes, item.getName());
        if (itemLabel != null) {
          item.ā(LABEL_KEY, itemLabel);
        }
        // The item name with .TOOLTIP appended is the tooltip key; with prefix Sub and item size
        // the first key tried is Sub.size.TOOLTIP.
        final String toolTip = lookup(bundles, prefixes, item.getName() + ".TOOLTIP");
        if (toolTip != null) {
          item.setToolTipText(toolTip);
        }
      }
    }
  }

  /**
   * ResourceBundle.getBundle throws MissingResourceException when no bundle of that base name
   * exists for the locale or its fallbacks; null then makes the caller skip the class.
   */
  private static ResourceBundle loadBundle(@NotNull String className, @NotNull Locale locale) {
    try {
      return ResourceBundle.getBundle(className, locale);
    } catch (MissingResourceException e) {
      return null;
    }
  }

  /**
   * Returns the text of the first bundle that has the key "prefix.key" (or "prefix" for a null
   * key), or null.
   */
  private static String lookup(@NotNull List<ResourceBundle> bundles, @NotNull List<String> prefixes,
                               String key) {
    // Bundles are tried in pair order, so with prefixes Sub and Base and key size, Sub.size in the
    // first bundle wins over Base.size in the second.
    for (int i = 0; i < bundles.size(); i++) {
      final String fullKey = key == null ? prefixes.get(i) : prefixes.get(i) + '.' + key;
      final ResourceBundle bundle = bundles.get(i);
      if (bundle.containsKey(fullKey)) {
        return bundle.getString(fullKey);
      }
    }
    return null;
  }
}
