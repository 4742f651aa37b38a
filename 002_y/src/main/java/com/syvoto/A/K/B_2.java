/*
 * Acts both as the filter a JFileChooser applies and as the owner of that dialog: Ă and ă each
 * open a fresh chooser through createChooser, which installs this object as its filter. After an
 * approved choice the file is stored in the field file. The next createChooser then starts in that
 * file's directory with the file preselected, so choices carry over. Matching lowercases names and
 * extensions with the English locale and checks for a suffix that begins with a dot.
 */
package com.syvoto.A.K;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file filter of files with given extensions, which also lets the user choose such a file: the
 * chosen file and its directory are kept for the next choice.
 */
public class B_2 extends FileFilter {
  private final List<String> extensions;
  private String description;
  @Nullable
  private File file;

  /**
   * Creates a filter of files with one of the given extensions (compared ignoring case); with no
   * extensions every file is accepted.
   */
  public B_2(@NonNls @NotNull String... extensions) {
    this.extensions = new ArrayList<String>(Arrays.asList(extensions));
    this.description = "";
  }

  /**
   * Sets the description that the file chooser shows for this filter.
   */
  public void ā(@NotNull String description) {
    this.description = description;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public boolean accept(File f) {
    // Directories always pass so that the user can navigate through them in the chooser.
    if (f.isDirectory() || extensions.isEmpty()) {
      return true;
    }
    final String name = f.getName().toLowerCase(Locale.ENGLISH);
    for (String extension : extensions) {
      // Example: with the extension "XML", a file "Graph.xml" becomes "graph.xml" and ends with
      // ".xml", so it is accepted; a file named just "xml" is not.
      if (name.endsWith('.' + extension.toLowerCase(Locale.ENGLISH))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Lets the user choose a file to open.
   *
   * @return whether a file was chosen; it is then returned by {@link #getFile()}
   */
  public boolean Ă(@Nullable Component parent) {
    return choose(parent, false);
  }

  /**
   * Lets the user choose a file to save to.
   *
   * @return whether a file was chosen; it is then returned by {@link #getFile()}
   */
  public boolean ă(@Nullable Component parent) {
    return choose(parent, true);
  }

  private boolean choose(@Nullable Component parent, boolean save) {
    final JFileChooser chooser = createChooser();
    final int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
    // A cancelled or closed dialog, or an approval with no selection, leaves the file chosen
    // earlier unchanged.
    if (answer != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
      return false;
    }
    file = chooser.getSelectedFile();
    return true;
  }

  /**
   * Returns the file chosen last, or <code>null</code> if none was chosen yet.
   */
  @Nullable
  public File getFile() {
    return file;
  }

  private JFileChooser createChooser() {
    // With no earlier choice the directory argument is null, and JFileChooser then starts in its
    // default directory.
    final JFileChooser chooser = new JFileChooser(file != null ? file.getParentFile() : null);
    chooser.setFileFilter(this);
    if (file != null) {
      chooser.setSelectedFile(file);
    }
    return chooser;
  }
}
