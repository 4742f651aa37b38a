/*
 * Wraps JFileChooser for open and save dialogs over file types K, and keeps in directories the
 * last directory used under each caller's key. Both public methods build a chooser through
 * createChooser and show it over the active window. On approval they call finish, which records
 * the directory and works out the chosen type. The save variant then appends the type's first
 * extension when the name lacks one. Each dialog gets new TypeFilter instances, and the chosen
 * filter is mapped back to its K through the filter's type field.
 */
package com.syvoto.A.K;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user choose files to open or a file to save to. The directory last used is remembered
 * per key, so that for example the main files and the images are looked for in their own places.
 */
public class C_2 {
  /**
   * An absent key gives null, which JFileChooser takes as its default directory.
   */
  private final Map<String, File> directories = new HashMap<String, File>();

  /**
   * Lets the user choose files to open.
   *
   * @param types      the file types offered; the first is preselected
   * @param multiple   whether more than one file may be chosen
   * @param key        the key under which the directory is remembered
   * @param actionName the text of the approve button, or <code>null</code> for the default
   * @return the choice, or <code>null</code> if the user cancelled
   */
  @Nullable
  public A_2 ā(@NotNull List<K> types, boolean multiple, @NonNls @NotNull String key,
               @Nullable String actionName) {
    final JFileChooser chooser = createChooser(types, key, null);
    chooser.setMultiSelectionEnabled(multiple);
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    if (chooser.showDialog(parent(), actionName) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    // In single mode only getSelectedFile is read, wrapped in a one-element array so that finish
    // handles both modes alike.
    final File[] files = multiple ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
    return finish(chooser, types, key, files);
  }

  /**
   * Lets the user choose a file to save to. A name without an extension of the chosen type gets
   * the first extension of the type.
   *
   * @param types      the file types offered
   * @param key        the key under which the directory is remembered
   * @param actionName the text of the approve button, or <code>null</code> for the default
   * @param fileName   the suggested file name, or <code>null</code>
   * @param fileType   the preselected file type, or <code>null</code> for the first one
   * @return the choice, or <code>null</code> if the user cancelled
   */
  @Nullable
  public A_2 ā(@NotNull List<K> types, @NonNls @NotNull String key, @Nullable String actionName,
               @Nullable String fileName, @Nullable K fileType) {
    final JFileChooser chooser = createChooser(types, key, fileType);
    chooser.setDialogType(JFileChooser.SAVE_DIALOG);
    if (fileName != null) {
      // The suggested name is placed in the directory the chooser starts in, which is the one
      // remembered for the key if there is one.
      chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName));
    }
    if (chooser.showDialog(parent(), actionName) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File file = chooser.getSelectedFile();
    final A_2 choice = finish(chooser, types, key, new File[]{file});
    // finish always returns a type, so choice is non-null here; the extensions of that type decide
    // the suffix.
    final List<String> extensions = choice.getType().getValues();
    if (!extensions.isEmpty() && !hasExtension(file, extensions)) {
      // Example: with the extensions [graphml, xml] and the name "net", the result is
      // "net.graphml"; "net.XML" is kept because the match ignores case.
      file = new File(file.getParentFile(), file.getName() + '.' + extensions.get(0));
    }
    // A new A_2 is built because the file may have been renamed; finish has already remembered the
    // directory.
    return new A_2(new File[]{file}, choice.getType());
  }

  @NotNull
  private JFileChooser createChooser(@NotNull List<K> types, @NotNull String key, @Nullable K selected) {
    final JFileChooser chooser = new JFileChooser(directories.get(key));
    // The accept-all filter is offered only when no types are given, so with types the user must
    // pick one of them.
    chooser.setAcceptAllFileFilterUsed(types.isEmpty());
    for (K type : types) {
      final TypeFilter filter = new TypeFilter(type);
      chooser.addChoosableFileFilter(filter);
      if (type.equals(selected)) {
        chooser.setFileFilter(filter);
      }
    }
    if (selected == null && !types.isEmpty()) {
      // With the accept-all filter switched off, the first choosable filter is the filter of the
      // first type.
      chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
    }
    return chooser;
  }

  @NotNull
  private A_2 finish(@NotNull JFileChooser chooser, @NotNull List<K> types, @NotNull String key,
                     @NotNull File[] files) {
    // The directory is stored on every approved choice, before the type is worked out.
    directories.put(key, chooser.getCurrentDirectory());
    final FileFilter filter = chooser.getFileFilter();
    // A filter that is not a TypeFilter, such as the accept-all one, yields no type here.
    K type = filter instanceof TypeFilter ? ((TypeFilter) filter).type : null;
    if (type == null) {
      // Without a chosen type the type is taken from the extension of the first file.
      for (K candidate : types) {
        if (files.length > 0 && hasExtension(files[0], candidate.getValues())) {
          type = candidate;
          break;
        }
      }
    }
    if (type == null) {
      // The type is taken from the first of these that exists: the type of the selected filter,
      // the first type matching the first file's extension, the first type in the list, and
      // finally an empty K with no extensions.
      type = types.isEmpty() ? new K("") : types.get(0);
    }
    return new A_2(files, type);
  }

  private static boolean hasExtension(@NotNull File file, @NotNull List<String> extensions) {
    final String name = file.getName().toLowerCase(Locale.ENGLISH);
    for (String extension : extensions) {
      if (name.endsWith('.' + extension.toLowerCase(Locale.ENGLISH))) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  private static Component parent() {
    // When no window is active this is null, and the dialog is then shown without a parent.
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }

  private static final class TypeFilter extends FileFilter {
    final K type;

    TypeFilter(@NotNull K type) {
      this.type = type;
    }

    @Override
    public boolean accept(File f) {
      // A type with no extensions accepts every file.
      return f.isDirectory() || type.getValues().isEmpty() || hasExtension(f, type.getValues());
    }

    @Override
    public String getDescription() {
      return type.toString();
    }
  }

  /**
   * The files the user chose, with the file type.
   */
  public static final class A_2 {
    private final File[] files;
    private final K type;

    A_2(@NotNull File[] files, @NotNull K type) {
      this.files = files;
      this.type = type;
    }

    /**
     * Returns the files chosen.
     */
    @NotNull
    public File[] Ă() {
      return files.clone();
    }

    /**
     * Returns the first file chosen.
     */
    @NotNull
    public File ă() {
      return files[0];
    }

    /**
     * Returns the file type chosen.
     */
    @NotNull
    public K getType() {
      return type;
    }
  }
}
