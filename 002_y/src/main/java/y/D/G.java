package y.D;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Editor for file paths that offers a file chooser.
 */
class G extends JA {
    /**
     * Read when the browse action runs, not when it is created, so assigning it after Ť() in the
     * constructor is enough.
     */
    final FileChooserSettings settings;

    G(AA item, Map properties) {
        super(item, properties, new JTextField(5));
        Ȃ.ā(Ť());
        settings = new FileChooserSettings();
    }

    protected ActionListener Ť() {
        return new BrowseAction();
    }

    private static final class FileChooserSettings implements r.D_2 {
        public String Ă() {
            return "FileOptionItem.fileChoose";
        }

        public String ā() {
            return "FileOptionItem.fileChooserMethod";
        }

        /**
         * Supplies no filter for any item.
         */
        public FileFilter ā(AA property) {
            return null;
        }
    }

    /**
     * Opens a {@link r.A_2} and writes the chosen path into the editor.
     */
    class BrowseAction implements ActionListener {
        public void actionPerformed(final ActionEvent e) {
            final r.A_2 fileChooser = r.ā(ě, settings);
            setInitialDirectory(fileChooser);

            // A null result means nothing was chosen, and the editor is left unchanged.
            final File file = fileChooser.ā(ă());

            if (file != null) {
                try {
                    final File file2;

                    if(file.exists()) {
                        file2 = file;
                    }
                    else {
                        file2 = file.getParentFile();
                    }
                    // The Object cast selects the value setter; afterwards the changed flag is
                    // cleared and focus returns to the text field.
                    ā((Object)addFileProtocol(file2.getCanonicalPath()));
                    Ă(false);
                    Ǿ.requestFocus();
                } catch (IOException ex) {
                    // A path that cannot be made canonical is only logged, and the value stays as
                    // it was.
                    y.E.R.ā((Object) ("file problem: " + ex));
                }
            }
        }

        String addFileProtocol(final String value) {
            if (Boolean.TRUE.equals(
                Č().ā("FileOptionItem.prefixFileProtocol"))) {
                final String protocol = "file://";
                if (!value.startsWith(protocol) && value.trim().length()>0) {
                    return protocol + value;
                } else {
                    return value;
                }
            } else {
              return value;
            }
        }
        String stripFileProtocol(final String value) {
            if (Boolean.TRUE.equals(
                Č().ā("FileOptionItem.prefixFileProtocol"))) {
                final String protocol = "file://";
                if (value.startsWith(protocol)) {
                    return value.substring(protocol.length());
                } else {
                    return value;
                }
            } else {
                return value;
            }
        }

        /**
         * An empty field leaves the chooser's directory unset here; a path that is not a
         * directory, including one that does not exist, is replaced by its parent.
         */
        private void setInitialDirectory(r.A_2 fileChooser) {
            final String sPath = stripFileProtocol(Ǿ.getText());
            if(sPath.length() > 0) {
                File dir = new File(sPath);
                if(!dir.isDirectory()) {
                    dir = dir.getParentFile();
                }
                r.ā(fileChooser, dir);
            }
        }
    }
}
