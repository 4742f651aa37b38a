package com.syvoto.A.B.A;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.LA;

/**
 * Criteria for template values and the editors of the values of mapping rows.
 */
public class N {
  /**
   * Accepts every template value.
   */
  public static final y.E.G ā = new y.E.G() {
    // Any non-null value passes. Null is rejected.
    public boolean ā(Object value) {
      return value != null;
    }
  };

  /**
   * Accepts node templates.
   */
  public static final y.E.G Ă = new y.E.G() {
    public boolean ā(Object value) {
      // False for null, since instanceof is false for null.
      return value instanceof LA;
    }
  };

  /**
   * Accepts edge templates.
   */
  public static final y.E.G ă = new y.E.G() {
    public boolean ā(Object value) {
      return value instanceof y.J.y_2;
    }
  };

  /**
   * Returns a combo box of the {@link PropertyHandlers.F text modes} of label texts, each shown by its text
   * looked up in the given resources.
   */
  @NotNull
  public static JComboBox ā(@NotNull final com.syvoto.A.I_2 resources) {
    // One entry per constant of PropertyHandlers.F, in declaration order. The model holds the
    // constants themselves; only the displayed text is looked up.
    final JComboBox box = new JComboBox(PropertyHandlers.F.values());
    box.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        // The constant's toString is used as the resource key. A null value, as for an empty
        // selection, renders with null text.
        final Object text = value == null ? null : resources.ā(value.toString());
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
      }
    });
    return box;
  }

  /**
   * Told about each value chosen in an editor.
   */
  public interface H {
    void ā(Object value);
  }

  /**
   * Editor of a constant template: a button opening the popup of the templates for the item type.
   */
  public static class I extends JPanel {
    private final Class<?> templateType;
    private final H listener;
    private final JButton button;
    private Object value;

    public I(@NotNull Class<?> itemType, @NotNull H listener) {
      super(new GridLayout(1, 1));
      // Item type y.A.J selects y.J.y_2 templates and any other item type selects LA. These are
      // the same classes that ă and Ă accept.
      this.templateType = y.A.J.class.equals(itemType) ? y.J.y_2.class : LA.class;
      this.listener = listener;
      this.button = new JButton("...");
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          showPopup();
        }
      });
      add(button);
    }

    /**
     * Shows the given value without notifying the listener.
     */
    public void ā(@Nullable Object value) {
      // Changes only the stored value and the tooltip, which shows the value's simple class name.
      // The button text is set only by a choice in the popup.
      this.value = value;
      button.setToolTipText(value == null ? null : value.getClass().getSimpleName());
    }

    private void showPopup() {
      final JPopupMenu menu = com.syvoto.A.B.A.E.createPopupMenu(templateType, new com.syvoto.A.Q.h() {
        public void ā(com.syvoto.A.X.X entry, boolean menuItem) {
          // A null result leaves the button, the value and the listener untouched.
          final Object template = entry.ā(templateType);
          if (template != null) {
            // The listener is told last, so it sees the button text and tooltip already updated.
            button.setText(entry.getName());
            I.this.ā(template);
            listener.ā(template);
          }
        }

        public void ā() {
        }
      });
      // Opens just below the button, at its left edge.
      menu.show(button, 0, button.getHeight());
    }
  }

  /**
   * Editor of a regular expression rewrite: fields for pattern and replacement.
   */
  public static class B_2 extends JPanel {
    public B_2(@NotNull final W.O model) {
      super(new GridLayout(2, 2, 5, 5));
      // A null pattern or replacement shows as an empty field. The listeners are added after the
      // fields are filled, so filling them does not write back. After that, every edit stores the
      // whole text, and a cleared pattern field stores the empty string, which W.O.Ć counts as
      // incomplete.
      final JTextField pattern = new JTextField(model.getPattern() == null ? "" : model.getPattern());
      final JTextField replacement = new JTextField(model.getReplacement() == null ? "" : model.getReplacement());
      pattern.getDocument().addDocumentListener(new TextListener() {
        void changed() {
          model.ā(pattern.getText());
        }
      });
      replacement.getDocument().addDocumentListener(new TextListener() {
        void changed() {
          model.Ă(replacement.getText());
        }
      });
      add(new JLabel(com.syvoto.A.B.A.E.translate("RegexpPatternItem")));
      add(pattern);
      add(new JLabel(com.syvoto.A.B.A.E.translate("RegexpReplacementItem")));
      add(replacement);
    }
  }

  /**
   * Editor of a linear ratio: the source interval and the target values of its ends. Subclasses
   * tell how target values are edited.
   */
  abstract static class LinearEditor extends JPanel {
    final W.K model;

    LinearEditor(@NotNull final W.K model, final boolean convertibleToBoolean,
        @NotNull final L conversion, @NotNull final ElementStyle target) {
      // Two rows of four cells: the source end, its field, the target label and the target editor.
      // The first row is the lower end and the second row is the upper end.
      super(new GridLayout(2, 4, 5, 5));
      this.model = model;
      // A source that converts to boolean maps false and true, i.e. 0 and 1.
      if (convertibleToBoolean && model.getSourceLower() == null && model.getSourceUpper() == null) {
        // Applied only when both ends are unset, so an interval already entered is kept. The
        // defaults are written into the model, not only shown.
        model.setSourceLower(Double.valueOf(0));
        model.setSourceUpper(Double.valueOf(1));
      }
      final JTextField lower = new JTextField(model.getSourceLower() == null ? "" : String.valueOf(model.getSourceLower()));
      final JTextField upper = new JTextField(model.getSourceUpper() == null ? "" : String.valueOf(model.getSourceUpper()));
      lower.getDocument().addDocumentListener(new TextListener() {
        void changed() {
          // Blank or unparsable text stores null rather than keeping the last good number, so
          // W.K.ă reports the ratio incomplete until the text parses.
          model.setSourceLower(parseDouble(lower.getText()));
        }
      });
      upper.getDocument().addDocumentListener(new TextListener() {
        void changed() {
          model.setSourceUpper(parseDouble(upper.getText()));
        }
      });
      add(new JLabel(conversion.Ă()));
      add(lower);
      add(new JLabel(com.syvoto.A.B.A.E.translateName("Target." + target.getName())));
      // targetEditor is called while this constructor is still running, before any subclass field
      // initializers have run. Implementations may therefore use only model and inherited members.
      add(targetEditor(true));
      add(new JLabel(conversion.Ă()));
      add(upper);
      add(new JLabel(com.syvoto.A.B.A.E.translateName("Target." + target.getName())));
      add(targetEditor(false));
    }

    /**
     * Returns the editor of the target value of the lower or upper end.
     */
    abstract JComponent targetEditor(boolean lowerEnd);

    void setTarget(boolean lowerEnd, @Nullable Object value) {
      if (lowerEnd) {
        model.setTargetLower(value);
      } else {
        model.setTargetUpper(value);
      }
    }

    @Nullable
    Object getTarget(boolean lowerEnd) {
      return lowerEnd ? model.getTargetLower() : model.getTargetUpper();
    }

    @Nullable
    static Double parseDouble(String text) {
      try {
        // The text is trimmed first, so " 2.5 " gives 2.5 and whitespace alone gives null.
        // Double.valueOf also accepts forms such as 1e3 or NaN.
        return text.trim().length() == 0 ? null : Double.valueOf(text.trim());
      } catch (NumberFormatException e) {
        return null;
      }
    }

    /**
     * Text field editing a number target value with the given parser.
     */
    JComponent numberEditor(final boolean lowerEnd, final boolean integer) {
      final Object current = getTarget(lowerEnd);
      // The current value is shown via String.valueOf, so an Integer 7 appears as 7 and a Double
      // 7.0 as 7.0.
      final JTextField field = new JTextField(current == null ? "" : String.valueOf(current));
      field.getDocument().addDocumentListener(new TextListener() {
        void changed() {
          final Double number = parseDouble(field.getText());
          if (number == null) {
            setTarget(lowerEnd, null);
          } else {
            // Integer mode parses as Double and truncates toward zero. For example, 2.9 stores
            // Integer 2 and -2.9 stores -2, so decimals typed in an integer field give no error.
            setTarget(lowerEnd, integer ? (Object) Integer.valueOf(number.intValue()) : number);
          }
        }
      });
      return field;
    }
  }

  /**
   * Linear editor for Double targets.
   */
  public static class C_2 extends LinearEditor {
    public C_2(@NotNull W.K model, boolean convertibleToBoolean, @NotNull L conversion, @NotNull ElementStyle target) {
      super(model, convertibleToBoolean, conversion, target);
    }

    JComponent targetEditor(boolean lowerEnd) {
      return numberEditor(lowerEnd, false);
    }
  }

  /**
   * Linear editor for Integer targets.
   */
  public static class A_2 extends LinearEditor {
    public A_2(@NotNull W.K model, boolean convertibleToBoolean, @NotNull L conversion, @NotNull ElementStyle target) {
      super(model, convertibleToBoolean, conversion, target);
    }

    JComponent targetEditor(boolean lowerEnd) {
      return numberEditor(lowerEnd, true);
    }
  }

  /**
   * Linear editor for Color targets: the colors of the ends are chosen in a color dialog.
   */
  public static class E extends LinearEditor {
    public E(@NotNull W.K model, boolean convertibleToBoolean, @NotNull L conversion, @NotNull ElementStyle target) {
      super(model, convertibleToBoolean, conversion, target);
    }

    JComponent targetEditor(final boolean lowerEnd) {
      final JButton button = new JButton(" ");
      final Object current = getTarget(lowerEnd);
      // A target that is unset or not a Color leaves the button's default background.
      if (current instanceof Color) {
        button.setBackground((Color) current);
      }
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          final Object old = getTarget(lowerEnd);
          // The dialog starts from the current color, or white when none is set. Cancelling
          // returns null and changes neither the button nor the model.
          final Color color = JColorChooser.showDialog(button, null, old instanceof Color ? (Color) old : Color.WHITE);
          if (color != null) {
            button.setBackground(color);
            setTarget(lowerEnd, color);
          }
        }
      });
      return button;
    }
  }

  /**
   * All three document notifications become one changed call, so each edit causes a full re-read
   * of the field text.
   */
  private abstract static class TextListener implements DocumentListener {
    abstract void changed();

    public void insertUpdate(DocumentEvent e) {
      changed();
    }

    public void removeUpdate(DocumentEvent e) {
      changed();
    }

    public void changedUpdate(DocumentEvent e) {
      changed();
    }
  }
}
