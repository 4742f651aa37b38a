package com.syvoto.A.B.L;

import com.syvoto.A.X.U;
import com.syvoto.A.X.X;
import com.syvoto.A.X.s;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.JB;
import y.J.hB;

/**
 * Utility class for editor view mode handling.
 */
public class ViewModeManager {

  /**
   * Returns the shared instance of this type.
   * @return the instance of this type.
   */
  @NotNull
  public static ViewModeManager getInstance() {
    return com.syvoto.A.a.M.ĩ().ā(ViewModeManager.class);
  }
  
  /**
   * Initializes the given editor with the first applicable {@link L}.
   *
   * @param editor The editor whose view mode to set up.
   * @throws IllegalStateException If no view mode group is found for the editor.
   */
  public void Ă(@NotNull final com.syvoto.A.B.J.GraphViewBase<?> editor) {
    // Only the first group found is applied. When the editor type has no registered groups, this
    // fails.
    final List<L> groups = findGroups(((com.syvoto.A.B.J.G)editor.Ĵ()).ŀ());
    if (groups.isEmpty()) throw new IllegalStateException("No view mode group found for " + editor);
    applyGroup(editor, groups.get(0));
  }

  /**
   * Retrieves the view mode groups applicable for the editor with the given type.
   * @param t The editor type in question.
   * @return  The view mode groups applicable for the editor with the given type.
   */
  @NotNull
  private List<L> findGroups(@NotNull final com.syvoto.A.T.C_2 t) {
    final X groupEntry = getGroupEntryFor(t);
    final List<L> result = new ArrayList<L>();
    for (final X gs : groupEntry.Ē()) {final X entry = gs;
      result.add(new L(t, entry.getName()));
    }
    return result;
  }

  /**
   * Retrieves the registration XML configuration node for the specified view mode group.
   * @param g The specified view mode group.
   * @return the registration XML configuration node for the specified view mode group.
   */
  protected X getGroupEntry(@NotNull final L g) {
    return getGroupsRoot().Ą(g.getType().getName()).ā(g.getName());
  }

  /**
   * Configures the given editor with the specified view mode group unless it already uses it, that is it removes
   * all previous view modes and registers the view modes of the child nodes of the specified group.
   *
   * @param editor The editor to configure.
   * @param g      The view mode group.
   */
  public void setViewMode(@NotNull final com.syvoto.A.B.J.GraphViewBase<?> editor, @NotNull final L g) {
    // Re-applying the group that is already active is skipped, because applying disposes and
    // rebuilds every view mode.
    if (!g.equals(editor.Ů())) {
      applyGroup(editor, g);
    }
  }

  private void applyGroup(@NotNull final com.syvoto.A.B.J.GraphViewBase<?> editor, @NotNull final L g) {
    final X groupEntry = getGroupEntry(g);
    // Old view modes are removed before the new group's modes are created, so the two sets never
    // coexist.
    clearViewModes(editor);
    for (final X entry : groupEntry.Ē()) {
      final com.syvoto.A.b.T cookie = entry.ā(com.syvoto.A.b.T.class);
      // Every child of the group entry needs an instantiation cookie; a missing one aborts the
      // apply after the old modes were already cleared.
      if (cookie == null) throw new IllegalStateException("No instantiation cookie found for " + entry);
      createViewMode(editor, entry.getName(), cookie);
    }
    editor.setViewModeGroup(g);
    // When the editor goes away, its entry under "instances" is cleared as well.
    editor.ā(new com.syvoto.A.T.B.A_2() {
      @Override
      public void ā(@NotNull final com.syvoto.A.T.B.B_2<?> e) {
        getInstanceEntry(e).ď();
      }
    });
  }

  /**
   * Instantiates the specified view mode  and adds the result to the view mode manager.
   *
   * @param editor The editor associated with the view mode.
   * @param name The name of the view mode.
   * @param cookie The instantiation method
   */
  protected void createViewMode(@NotNull final com.syvoto.A.B.J.GraphViewBase<?> editor, @NotNull final String name, @NotNull final com.syvoto.A.b.T<?> cookie) {
    try {
      final hB viewMode = hB.class.cast(cookie.ā());
      if (viewMode instanceof com.syvoto.A.B.J.I) {
        ((com.syvoto.A.B.J.I) viewMode).ā(editor);
      } else {
        com.syvoto.A.I.A_2.ā().ā("ATTENTION: Non-EditorAwareViewMode instantiated " + viewMode + '.');
      }
      editor.getView().Ą(viewMode);
      getInstanceEntry(editor).Ă(new U(name, hB.class, viewMode));
    } catch (com.syvoto.A.b.O e) {
      com.syvoto.A.a.M.ĩ().ā(com.syvoto.A.t.class).ā(e);
    }
  }

  /**
   * Destroys all active view modes and removes them from the associated view mode manager.
   * @param editor The editor in question.
   */
  protected void clearViewModes(@NotNull final com.syvoto.A.B.J.GraphViewBase<?> editor) {
    final y.J.U manager = editor.getView();
    // The modes are first copied into a list, because removing them while iterating over the
    // manager would change the collection being iterated.
    manager.ď(true);
    final List<hB> toDispose = new ArrayList<hB>();
    for (final Iterator iterator = manager.š(); iterator.hasNext();) {
      toDispose.add((hB)iterator.next());
    }
    for (final hB viewMode : toDispose) {
      disposeViewMode(viewMode.getChild());
      manager.ă(viewMode);
    }
    getInstanceEntry(editor).Č();
  }

  private void disposeViewMode(final hB viewMode) {
    if (viewMode == null) return;
    // The chain returned by Ē() is disposed depth-first, so the innermost mode is released before
    // its parent.
    if (viewMode.getChild() != null) disposeViewMode(viewMode.getChild());
    viewMode.ā();
    viewMode.ċ();
  }

  /**
   * Returns the configuration XML node for the specified editor type.
   * @param type The editor type in question.
   * @return the configuration XML node for the specified editor type.
   */
  @NotNull
  public X getGroupEntryFor(@NotNull final com.syvoto.A.T.C_2 type) {
    return getGroupsRoot().ā(type.getName());
  }

  /**
   * Returns the <code>"viewModes"</code> root node.
   * @return the <code>"viewModes"</code> root node.
   */
  @NotNull
  protected X getRoot() {
    return s.Ă().ą("yFiles", "viewModes");
  }

  /**
   * Returns the <code>"groups"</code> node.
   * @return the <code>"groups"</code> node.
   */
  @NotNull
  protected X getGroupsRoot() {
    return getRoot().Ą("groups");
  }

  /**
   * Returns the <code>"instances"</code> node.
   * @return the <code>"instances"</code> node.
   */
  @NotNull
  protected X getInstancesRoot() {
    return getRoot().Ą("instances");
  }

  /**
   * Returns the node that keeps track of all view modes that are associated with the specified editor.
   * @param editor The editor in question.
   * @return the node of the editor below the <code>"instances"</code> node.
   */
  @NotNull
  protected X getInstanceEntry(@NotNull final com.syvoto.A.T.B.B_2<?> editor) {
    // Entries are keyed by the editor's Ķ() value converted to a string.
    return getInstancesRoot().Ą(String.valueOf(editor.Ķ()));
  }

  /**
   * Returns the node that holds the view mode group entries of the currently active editor.
   * @return the <code>"currentEditor"</code> node.
   */
  @NotNull
  protected X getCurrentEditorEntry() {
    return getRoot().ā("currentEditor");
  }

  /**
   * Adds a child mode to a view mode & editor combination.
   * @param editor The editor in question.
   * @param child The child mode.
   * @throws IllegalStateException If no appropriate parent mode could be found.
   */
  public void addChildMode(@NotNull final com.syvoto.A.B.J.GraphViewBase<com.syvoto.A.B.J.G> editor, @NotNull final hB child) {
    final y.J.U manager = editor.getView();
    for (final Iterator iterator = manager.š(); iterator.hasNext();) {
      final hB viewMode = (hB)iterator.next();
      // Only the first JB or H mode is used. Its current chain is disposed before the child is
      // set.
      if (viewMode instanceof JB || viewMode instanceof H) {
        disposeViewMode(viewMode.getChild());
        viewMode.ā(child, null, null);
        return;
      }
    }
    throw new IllegalStateException("No view mode found where the child mode could be added");
  }

  /**
   * Removes all view modes that are either of the class <code>modeClass</code> or
   * are assignment-compatible with <code>modeClass</code> (e.g. when <code>modeClass</code>
   * represents an interface) from the view mode manager.
   * @param editor The editor in question.
   * @param modeClass The erasure of view mode type in question.
   */
  public void removeViewModes(@NotNull final com.syvoto.A.B.J.GraphViewBase<com.syvoto.A.B.J.G> editor, @NotNull final Class<? extends hB> modeClass) {
    // The modes are copied first so the manager can be changed safely while removing them.
    final List<hB> toRemove = new ArrayList<hB>();
    for (final Iterator iterator = editor.getView().š(); iterator.hasNext();) {
      toRemove.add((hB) iterator.next());
    }
    for (final hB toRemove1 : toRemove) {
      if (modeClass.isAssignableFrom(toRemove1.getClass())) {
        editor.getView().ă(toRemove1);
      }
    }
  }

  /**
   * Registers a listener for the active editor. Whenever the active editor changes, the
   * <code>"currentEditor"</code> node is cleared and, if the new editor is a graph editor,
   * filled with the view mode group entries registered for its type.
   */
  public void registerListener() {
    com.syvoto.A.T.J.Ą().Ă("activeEditor", new PropertyChangeListener() {
      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
        final X currentEditorEntry = getCurrentEditorEntry();
        // The entry is cleared on every change of the active editor, so it is left empty when no
        // graph editor is active.
        currentEditorEntry.Č();
        final com.syvoto.A.T.B.B_2 editor = (com.syvoto.A.T.B.B_2) evt.getNewValue();
        if (!(editor instanceof com.syvoto.A.B.J.GraphViewBase)) return;
        final com.syvoto.A.T.C_2 type = editor.Ĵ().ŀ();
        final X groupEntry = getInstance().getGroupEntryFor(type);
        for (final X entry : groupEntry.Ē()) {
          currentEditorEntry.Ă(new com.syvoto.A.X.A.B_2(entry));
        }
      }
    });
  }

  /**
   * Retrieves the view mode of the specified type from the view mode manager.
   * @param modeClass The erasure of the view mode type to return.
   * @param manager The view mode manager.
   * @return The view mode of the specified type from the view mode manager.
   */
  @Nullable
  public <T extends hB> T findViewMode(@NotNull final Class<T> modeClass, @NotNull final y.J.U manager) {
    for (final Iterator iterator = manager.š(); iterator.hasNext();) {
      final hB viewMode = (hB) iterator.next();
      if (modeClass.isAssignableFrom(viewMode.getClass())) return modeClass.cast(viewMode);
    }
    return null;
  }
}
