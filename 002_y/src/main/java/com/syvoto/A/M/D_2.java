/*
 * A singleton that caches one I_2 per bundle base name; each bundle is loaded once through
 * ResourceBundle, and the entry is kept even when the bundle is missing. ā(X) walks from a node up
 * through getParent and returns the first I_2 found with ā(I_2.class). If none is found, it
 * returns a BundleResources without a bundle, which returns every key unchanged.
 */
package com.syvoto.A.M;

import com.syvoto.A.I_2;
import com.syvoto.A.X.X;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the resources of the application by bundle name. A key that a bundle lacks, or any key
 * of a bundle that cannot be found, resolves to the key itself.
 */
public class D_2 {
  private static final D_2 INSTANCE = new D_2();

  private final Map<String, I_2> bundles = new HashMap<>();

  @NotNull
  public static D_2 ā() {
    return INSTANCE;
  }

  /**
   * Returns the resources of the bundle with the given base name.
   */
  @NotNull
  public synchronized I_2 Ă(@NotNull String baseName) {
    I_2 resources = bundles.get(baseName);
    if (resources == null) {
      // A missing bundle is cached too, as a wrapper over null, so the lookup is not repeated.
      resources = new BundleResources(load(baseName));
      bundles.put(baseName, resources);
    }
    return resources;
  }

  /**
   * Returns the resources of the given configuration node: those registered on the node or, if
   * it has none, on the nearest ancestor that has some. Without any, keys resolve to themselves.
   */
  @NotNull
  public I_2 ā(@NotNull X node) {
    // The walk ends when getParent returns null.
    for (X n = node; n != null; n = n.getParent()) {
      final I_2 resources = n.ā(I_2.class);
      if (resources != null) {
        return resources;
      }
    }
    return new BundleResources(null);
  }

  private static ResourceBundle load(String baseName) {
    try {
      return ResourceBundle.getBundle(baseName);
    } catch (MissingResourceException e) {
      return null;
    }
  }

  private static final class BundleResources implements I_2 {
    private final ResourceBundle bundle;

    BundleResources(ResourceBundle bundle) {
      this.bundle = bundle;
    }

    @NotNull
    public String ā(@NotNull String key) {
      // containsKey is checked first, so a missing key yields the key itself instead of a
      // MissingResourceException.
      if (bundle != null && bundle.containsKey(key)) {
        return bundle.getString(key);
      }
      return key;
    }
  }
}
