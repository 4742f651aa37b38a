package y.D;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Base of the editors that show their value as text in a field next to a browse button, which
 * lets the user pick the value some other way ({@link #Ť()}). Text typed into the field is taken
 * when the user confirms it or leaves the field. The given properties become attributes of the
 * editor.
 */
abstract class JA extends PA.Base {
  /** The field that shows the value. */
  final JTextField Ǿ;
  /** The browse button. */
  final BrowseButton Ȃ = new BrowseButton();
  /**
   * A gap of 2 pixels between the field and the button.
   */
  private final JPanel panel = new JPanel(new BorderLayout(2, 0));

  JA(final AA item, final Map properties, final JTextField field) {
    super(item);
    this.Ǿ = field;
    // Null properties add no attributes; keys are stored by their String.valueOf text.
    if (properties != null) {
      for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
        final Map.Entry entry = (Map.Entry) it.next();
        ė.ā(String.valueOf(entry.getKey()), entry.getValue());
      }
    }
    panel.add(field, BorderLayout.CENTER);
    panel.add(Ȃ, BorderLayout.EAST);
    // Both Enter and focus loss call take(), so the text is taken however the user leaves. Enter
    // followed by leaving the field calls it twice.
    field.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        take();
      }
    });
    field.addFocusListener(new FocusAdapter() {
      public void focusLost(final FocusEvent e) {
        take();
      }
    });
    // Called from the constructor, so any subclass method it reaches sees the subclass fields not
    // yet assigned.
    init();
  }

  /** Returns the action of the browse button. */
  protected abstract ActionListener Ť();

  Object read() {
    return Ǿ.getText();
  }

  void show(final Object value) {
    // Null shows an empty field, and read() then returns "" rather than null.
    Ǿ.setText(value == null ? "" : String.valueOf(value));
  }

  public void ă(final boolean enabled) {
    Ǿ.setEnabled(enabled);
    Ȃ.setEnabled(enabled);
    super.ă(enabled);
  }

  public JComponent ă() {
    return panel;
  }

  /** The browse button of the editor. */
  static final class BrowseButton extends JButton {
    BrowseButton() {
      super("...");
      // Small side margins keep the "..." button narrow beside the field.
      setMargin(new java.awt.Insets(0, 4, 0, 4));
    }

    /** Lets the button run the action. */
    void ā(final ActionListener action) {
      addActionListener(action);
    }
  }
}
