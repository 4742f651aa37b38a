package y.D;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File choosers for the editors of file items. An item may bring its own chooser (a JFileChooser
 * stored under the settings' chooser key) and say how it is shown (the value "save" under the
 * settings' method key shows a save dialog; anything else an open dialog).
 */
final class r {
  private r() {
  }

  /** Tells where an item keeps its chooser settings. */
  interface D_2 {
    /** Returns the attribute key of the chooser the item brings, if any. */
    String Ă();

    /** Returns the attribute key of the way the chooser is shown. */
    String ā();

    /** Returns the filter of the files offered for the item, or null for all files. */
    FileFilter ā(AA item);
  }

  /** A file chooser that is ready to be shown. */
  static final class A_2 {
    private final JFileChooser chooser;
    private final boolean save;

    A_2(final JFileChooser chooser, final boolean save) {
      this.chooser = chooser;
      this.save = save;
    }

    /** Shows the chooser over the component; returns the chosen file, or null if cancelled. */
    File ā(final Component parent) {
      final int result = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
      return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
  }

  /** Returns the chooser for the item with the given settings. */
  static A_2 ā(final AA item, final D_2 settings) {
    final Object own = item.ā(settings.Ă());
    final JFileChooser chooser = own instanceof JFileChooser ? (JFileChooser) own : new JFileChooser();
    final FileFilter filter = settings.ā(item);
    if (filter != null) {
      chooser.setFileFilter(filter);
    }
    final Object method = item.ā(settings.ā());
    return new A_2(chooser, "save".equals(method));
  }

  /** Lets the chooser start in the given directory. */
  static void ā(final A_2 fileChooser, final File directory) {
    if (directory != null) {
      fileChooser.chooser.setCurrentDirectory(directory);
    }
  }
}
