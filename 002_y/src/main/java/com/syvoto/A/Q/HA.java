/*
 * Lazily loads two lists of section names: all, from the children of palette/sections, and shown,
 * from the setting shownSections, a comma-joined list. Every public accessor of the lists goes
 * through load, which runs once. After that, each change to shown made through B_2 writes the
 * whole list back to the settings through store. Names in the setting that are absent from the
 * tree are dropped while loading. Whether a section is locked depends only on whether it carries a
 * File.
 */
package com.syvoto.A.Q;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sections of the palette. Each section is a node below <code>/palette/sections</code> in the
 * configuration tree whose children are the entries of the section. Sections that hold their file
 * ({@link File}) were made by the user and may be deleted and renamed; the others come with the
 * application and are locked. The user chooses which sections are shown and in which order; that
 * choice is kept in the settings.
 */
public class HA {
  @NonNls
  private static final String SHOWN = "shownSections";

  /**
   * Both lists are inner B_2 instances; changed() compares itself with shown to decide whether to
   * store.
   */
  private final B_2 all = new B_2();
  private final B_2 shown = new B_2();
  private boolean loaded;

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static HA ą() {
    return com.syvoto.A.a.M.ĩ().ā(HA.class);
  }

  /**
   * Returns the folder that holds the sections.
   */
  @NotNull
  private static com.syvoto.A.X.X root() {
    return com.syvoto.A.X.s.Ă().ą("palette", "sections");
  }

  /**
   * Returns the section of the given name, or <code>null</code> if there is none.
   */
  @Nullable
  public static com.syvoto.A.X.X Ĉ(@NotNull String name) {
    final com.syvoto.A.X.X root = root();
    // ă is checked before calling ā, so an absent name yields null.
    return root.ă(name) ? root.ā(name) : null;
  }

  /**
   * Returns whether the section can be used: it holds entries.
   */
  public static boolean ą(@NotNull com.syvoto.A.X.X section) {
    // Because ă returns the section itself, this is the ē() of the section.
    return ă(section).ē();
  }

  /**
   * Returns whether the section was made by the user, so that it may be deleted or renamed.
   */
  public static boolean Ą(@NotNull com.syvoto.A.X.X section) {
    return section.ā(File.class) != null;
  }

  /**
   * Returns whether the section came with the application and cannot be changed.
   */
  public static boolean ā(@NotNull com.syvoto.A.X.X section) {
    return !Ą(section);
  }

  /**
   * Returns the node whose children are the entries of the section.
   */
  @NotNull
  public static com.syvoto.A.X.X ă(@NotNull com.syvoto.A.X.X section) {
    return section;
  }

  /**
   * Returns the names of all sections, in the order of the configuration tree.
   */
  @NotNull
  public synchronized B_2 Ć() {
    load();
    return all;
  }

  /**
   * Returns the names of the sections shown, in the order they are shown.
   */
  @NotNull
  public synchronized B_2 Ą() {
    load();
    return shown;
  }

  /**
   * Returns whether the section of the given name is shown.
   */
  public boolean ă(@NotNull String name) {
    // Goes through Ą(), so the first use triggers loading.
    return Ą().ā(name);
  }

  private void load() {
    if (loaded) {
      return;
    }
    for (com.syvoto.A.X.X section : root().Ē()) {
      all.ă(section.getName());
    }
    // The empty default stands for no stored choice.
    final String stored = settings().ă(SHOWN, "");
    if (stored.length() == 0) {
      // Without a stored choice every section is shown.
      for (String name : all) {
        shown.ă(name);
      }
    } else {
      // Example: the stored text "Basic,Mine,Gone" with the sections Basic and Mine gives shown
      // [Basic, Mine]; Gone is dropped, and the cleaned list is written only at the next change.
      for (String name : stored.split(",")) {
        if (all.ā(name)) {
          shown.ă(name);
        }
      }
    }
    // Set last, so that filling the lists does not store the choice again.
    loaded = true;
  }

  private void store() {
    final StringBuilder text = new StringBuilder();
    // Names are joined with commas, the separator that load splits on, and iterated over a
    // snapshot of the list.
    for (String name : shown) {
      if (text.length() > 0) {
        text.append(',');
      }
      text.append(name);
    }
    settings().ā(SHOWN, text.toString());
  }

  @NotNull
  private static com.syvoto.A.Y.E settings() {
    return com.syvoto.A.Y.F.Ă().ā(HA.class);
  }

  /**
   * A list of section names that tells its listeners about each change. Changes of the list of the
   * sections shown are kept in the settings.
   */
  public final class B_2 extends AbstractListModel implements Iterable<String> {
    private final List<String> names = new ArrayList<String>();

    public int getSize() {
      return names.size();
    }

    public Object getElementAt(final int index) {
      return names.get(index);
    }

    @NotNull
    public Iterator<String> iterator() {
      // Iterates over a snapshot, so the list may change while a caller iterates, and remove
      // through the iterator is refused.
      return Collections.unmodifiableList(new ArrayList<String>(names)).iterator();
    }

    /**
     * Returns whether the list holds the given name.
     */
    public boolean ā(@Nullable String name) {
      return names.contains(name);
    }

    /**
     * Returns the index of the given name, or -1 if the list does not hold it.
     */
    public int ą(@Nullable String name) {
      return names.indexOf(name);
    }

    /**
     * Appends the given name unless the list holds it already.
     */
    public void ă(@Nullable String name) {
      // Null and duplicate names are ignored and fire no event.
      if (name != null && !names.contains(name)) {
        names.add(name);
        // The event covers only the new last index.
        fireIntervalAdded(this, names.size() - 1, names.size() - 1);
        changed();
      }
    }

    /**
     * Removes the given name.
     */
    public void Ą(@Nullable String name) {
      final int index = names.indexOf(name);
      if (index >= 0) {
        names.remove(index);
        fireIntervalRemoved(this, index, index);
        changed();
      }
    }

    /**
     * Swaps the names at the given indexes.
     */
    public void ā(final int first, final int second) {
      // Both indexes must lie within the list, or Collections.swap throws
      // IndexOutOfBoundsException; one event then covers the range between them.
      Collections.swap(names, first, second);
      fireContentsChanged(this, Math.min(first, second), Math.max(first, second));
      changed();
    }

    private void changed() {
      // Changes to all are never stored, and neither are changes to shown made before loading
      // finishes.
      if (this == shown && loaded) {
        store();
      }
    }
  }
}
