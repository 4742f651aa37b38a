/*
 * Builds Swing editors for option items, choosing the kind from the item's editor type attribute,
 * then its class, then its value type. Most editors derive from Base, which keeps the value and
 * the undefined flag apart from the item and keeps them in step with one component through two
 * hooks: show writes a value into the component, and read turns the component's content back into
 * a value. User input reaches ā through take, which checks for a real change, asks vetoable
 * listeners and reports the change. init must run once after construction to show the item's
 * starting state.
 */
package y.D;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyVetoException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The default factory of the editors of option items. It picks the editor by the kind of item:
 * a text area for a text item of several lines ({@link dA}), a combo box for an enumeration item ({@link aA}), a text field with a file chooser for a file
 * item ({@link __}), the color editor for a color item ({@link g}),
 * a check box for a boolean value, a slider for a number item that names slider labels ({@link #ı},
 * {@link #Ĳ}), a label for an item whose editor type ({@link #Ĥ}) is the message type ({@link #į}),
 * and a text field for everything else.
 */
public class PA {
  /** Attribute key of an item: the kind of editor it wants; {@link #į} is the only kind so far. */
  public static final String Ĥ = "DefaultEditorFactory.editorType";
  /** Editor kind ({@link #Ĥ}): the value is shown as a message that cannot be edited. */
  public static final String į = "DefaultEditorFactory.editorType.message";
  /** Attribute key of a number item: the text at the minimum end of its slider. */
  public static final String ı = "DefaultEditorFactory.sliderMinimumLabel";
  /** Attribute key of a number item: the text at the maximum end of its slider. */
  public static final String Ĳ = "DefaultEditorFactory.sliderMaximumLabel";
  /**
   * Attribute key shared by an enumeration item and the groups it switches between: groups and
   * item carrying the same object belong together, and only the group whose {@link #ĳ} value is
   * the chosen value of the item is shown.
   */
  public static final String Ī = "DefaultEditorFactory.choiceKey";
  /** Attribute key of a group: the value of the choice item ({@link #Ī}) the group stands for. */
  public static final String ĳ = "DefaultEditorFactory.choiceValue";
  /** Attribute key of an item (Boolean): whether a text editor lets the text be changed. */
  public static final String STRING_EDITABLE = "DefaultEditorFactory.stringEditable";

  /** Number of steps of a slider editor. */
  private static final int SLIDER_STEPS = 100;

  /** The texts of the editors made by {@link #ă(Object)}, or null. */
  private _A texts;

  /** Creates the factory. */
  public PA() {
  }

  /** Sets the texts of the editors this factory makes (null for none). */
  public void ā(final _A texts) {
    this.texts = texts;
  }

  /**
   * Returns a new editor for the option item, with the texts of this factory.
   * @throws IllegalArgumentException if the element is no option item ({@link AA})
   */
  public K ă(final Object item) {
    if (item instanceof AA) {
      return ā((AA) item, texts);
    }
    throw new IllegalArgumentException("No editor for " + item);
  }

  /** Returns a new editor for the item; texts are taken from the factory (null for none). */
  public K ā(final AA item, final _A texts) {
    final Base editor;
    // The editor type is checked first, so an item asking for the message editor gets a label
    // whatever its class or value type; a boolean item with slider labels still gets a check box,
    // because the boolean test comes before the number test.
    if (į.equals(item.ā(Ĥ))) {
      editor = new MessageEditor(item);
    } else if (item instanceof dA) {
      editor = new TextAreaEditor(item);
    } else if (item instanceof aA) {
      editor = new ComboEditor((aA) item);
    } else if (item instanceof __) {
      // These two editors are returned as they are built, without the init() call made below for
      // the other kinds.
      return new G(item, null);
    } else if (item instanceof g) {
      return new ColorEditor((g) item, texts);
    } else if (isBoolean(item.getType())) {
      editor = new CheckBoxEditor(item);
    } else if (isNumber(item.getType()) && (item.ā(ı) != null || item.ā(Ĳ) != null)) {
      editor = new SliderEditor(item, texts);
    } else {
      editor = new TextEditor(item);
    }
    editor.init();
    return editor;
  }

  private static boolean isBoolean(final Class type) {
    // A null type is neither boolean nor number, so an item without a value type ends up with a
    // text editor.
    return type == Boolean.class || type == Boolean.TYPE;
  }

  private static boolean isNumber(final Class type) {
    return type != null && (Number.class.isAssignableFrom(type)
        || type == Integer.TYPE || type == Double.TYPE || type == Float.TYPE
        || type == Long.TYPE || type == Short.TYPE || type == Byte.TYPE);
  }

  /** Returns the number stored under the key, or the default. */
  private static double number(final AA item, final String key, final double defaultValue) {
    final Object value = item.ā(key);
    // Any Number is accepted, so an Integer minimum of 5 reads as 5.0; a missing value or one that
    // is not a number gives the default.
    return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
  }

  /**
   * Base of the editors of this factory: it keeps the value and the undefined state; the
   * component shows the value and reports the input of the user.
   */
  abstract static class Base extends U {
    private Object value;
    private boolean undefined;
    /** Set while the input of the user is taken, so the component is not set again. */
    private boolean taking;

    Base(final AA item) {
      super(item);
      // The starting value and undefined flag are copied from the item here; the component is not
      // touched until init(), because the component fields of a subclass are assigned only after
      // this constructor returns.
      value = item.Ĥ();
      undefined = item.isValueUndefined();
    }

    /** Shows the initial state of the item; called once the component exists. */
    void init() {
      show(value);
      ă(ě.isEnabled());
    }

    public Object Ď() {
      return value;
    }

    /**
     * Takes the value: vetoable listeners are asked first, then the component shows it and the
     * change is reported. Any accepted value makes the editor defined again.
     */
    public void ā(final Object newValue) {
      // Only a real change, as DA.ā decides it, is offered to listeners; an equal value skips
      // straight to clearing the undefined flag.
      if (DA.ā(value, newValue)) {
        try {
          ā(Ę, value, newValue);
        } catch (PropertyVetoException e) {
          // After a veto the component is reset to the kept value, so the rejected input
          // disappears and no change is reported.
          show(value);
          return;
        }
        final Object old = value;
        value = newValue;
        // When the value came from the component itself, showing it again is skipped, so the
        // component is not rewritten with the input it just reported.
        if (!taking) {
          show(newValue);
        }
        ā(old, newValue);
      }
      // This runs on every call, changed or not, so taking even the same value makes an undefined
      // editor defined.
      Ă(false);
    }

    public boolean ĉ() {
      return undefined;
    }

    public void Ă(final boolean undefined) {
      final boolean old = this.undefined;
      if (old != undefined) {
        this.undefined = undefined;
        Ă(old, undefined);
      }
    }

    public boolean Ċ() {
      return ă().isEnabled();
    }

    public void ă(final boolean enabled) {
      final boolean old = Ċ();
      if (old != enabled) {
        ă().setEnabled(enabled);
        ā(old, enabled);
      }
    }

    /** Takes the value the user put into the component. */
    void take() {
      // The flag is reset in finally, so an exception from read, such as a failed conversion, does
      // not leave later ā calls without show.
      taking = true;
      try {
        ā(read());
      } finally {
        taking = false;
      }
    }

    /** Returns the value the component shows. */
    abstract Object read();

    /** Shows the value in the component. */
    abstract void show(Object value);
  }

  /** A check box for a boolean value. */
  static final class CheckBoxEditor extends Base {
    private final JCheckBox box = new JCheckBox();

    CheckBoxEditor(final AA item) {
      super(item);
      box.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          take();
        }
      });
    }

    Object read() {
      return Boolean.valueOf(box.isSelected());
    }

    void show(final Object value) {
      // Only Boolean.TRUE checks the box; null and any other value leave it unchecked.
      box.setSelected(Boolean.TRUE.equals(value));
    }

    public JComponent ă() {
      return box;
    }
  }

  /**
   * A combo box with the choices of an enumeration item; it uses the item's renderer if the item
   * asks for it. It follows changes of the choices.
   */
  static final class ComboEditor extends Base {
    private final JComboBox box;
    /** Set while the component is set from the value, so no input is taken. */
    private boolean showing;

    ComboEditor(final aA item) {
      super(item);
      // The choices are read once here, and Ą rebuilds them later from the item.
      box = new JComboBox(item.Ğ());
      // The renderer is used only when USE_RENDERER_KEY is Boolean.TRUE and the Ʀ attribute really
      // is a ListCellRenderer.
      if (Boolean.TRUE.equals(item.ā(aA.USE_RENDERER_KEY))
          && item.ā(aA.Ʀ) instanceof ListCellRenderer) {
        box.setRenderer((ListCellRenderer) item.ā(aA.Ʀ));
      }
      box.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (!showing) {
            take();
          }
        }
      });
    }

    /** Takes the choices of the item again before its value. */
    public void Ą() {
      final Object[] items = ((aA) ě).Ğ();
      // Removing and adding entries changes the selection and fires action events; the showing
      // flag keeps those passing selections from being taken as input.
      showing = true;
      try {
        box.removeAllItems();
        for (int i = 0; i < items.length; i++) {
          box.addItem(items[i]);
        }
      } finally {
        showing = false;
      }
      // Selects the kept value among the new choices, under the same guard, so the rebuild does
      // not change the editor's value.
      show(Ď());
      super.Ą();
    }

    Object read() {
      return box.getSelectedItem();
    }

    void show(final Object value) {
      showing = true;
      try {
        box.setSelectedItem(value);
      } finally {
        showing = false;
      }
    }

    public JComponent ă() {
      return box;
    }
  }

  /**
   * A text field; the text is converted to the value type of the item when the user confirms it
   * or leaves the field. Text that cannot be converted is replaced by the current value.
   */
  static final class TextEditor extends Base {
    private final JTextField field = new JTextField(12);
    private final y.E.n converter = y.E.l.Ă();

    TextEditor(final AA item) {
      super(item);
      // The field stays editable unless STRING_EDITABLE is Boolean.FALSE, so a missing attribute
      // means editable.
      field.setEditable(!Boolean.FALSE.equals(item.ā(STRING_EDITABLE)));
      field.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          takeText();
        }
      });
      // Leaving the field also takes the text, so input is kept even when the user moves on
      // without pressing Enter.
      field.addFocusListener(new FocusAdapter() {
        public void focusLost(final FocusEvent e) {
          takeText();
        }
      });
    }

    private void takeText() {
      try {
        take();
      } catch (IllegalArgumentException e) {
        show(Ď());
      }
    }

    Object read() {
      final Class type = ě.getType();
      // An item typed as String or Object, or without a type, keeps the raw text; other types go
      // through the converter.
      if (type == null || type == String.class || type == Object.class) {
        return field.getText();
      }
      return converter.ā(field.getText(), type);
    }

    void show(final Object value) {
      final Class type = ě.getType();
      if (value == null) {
        // A null value shows as empty text, and reading that field later gives "" for a string
        // item, not null.
        field.setText("");
      } else if (type == null || type == String.class || type == Object.class) {
        field.setText(String.valueOf(value));
      } else {
        field.setText(converter.ā(value, type));
      }
    }

    public JComponent ă() {
      return field;
    }
  }

  /**
   * A slider between the smallest and the largest value of a number item (attributes
   * {@link sA#MIN_VALUE_KEY} and {@link sA#MAX_VALUE_KEY}, 0 and 1 if missing), with the slider
   * labels of the item at its ends.
   */
  static final class SliderEditor extends Base {
    private final JPanel panel = new JPanel(new BorderLayout(4, 0));
    private final JSlider slider = new JSlider(0, SLIDER_STEPS);
    /** Set while the component is set from the value, so no input is taken. */
    private boolean showing;
    private final double min;
    private final double max;

    SliderEditor(final AA item, final _A texts) {
      super(item);
      // Missing bounds default to 0 and 1, so an item with neither gets a slider from 0.0 to 1.0
      // in steps of 0.01.
      min = number(item, sA.MIN_VALUE_KEY, 0);
      max = number(item, sA.MAX_VALUE_KEY, 1);
      panel.add(slider, BorderLayout.CENTER);
      if (item.ā(ı) != null) {
        panel.add(new JLabel(text(texts, item.ā(ı))), BorderLayout.WEST);
      }
      if (item.ā(Ĳ) != null) {
        panel.add(new JLabel(text(texts, item.ā(Ĳ))), BorderLayout.EAST);
      }
      slider.addChangeListener(new ChangeListener() {
        public void stateChanged(final ChangeEvent e) {
          // Input is taken only once dragging ends, and never while show is moving the knob.
          if (!showing && !slider.getValueIsAdjusting()) {
            take();
          }
        }
      });
    }

    private static String text(final _A texts, final Object key) {
      // Label attributes are looked up as text keys when a text source is set; otherwise their
      // string form is shown.
      return texts != null ? texts.ă(String.valueOf(key)) : String.valueOf(key);
    }

    Object read() {
      // Maps the position 0..100 linearly onto min..max: with min 0, max 10 and the knob at 37 the
      // value is 3.7, returned as 4 for an Integer item or 3.7 for a Double; when max is not above
      // min, min is returned.
      final double value = max <= min ? min : min + (max - min) * slider.getValue() / SLIDER_STEPS;
      final Class type = ě.getType();
      if (type == Integer.class || type == Integer.TYPE) {
        return Integer.valueOf((int) Math.round(value));
      }
      if (type == Float.class || type == Float.TYPE) {
        return Float.valueOf((float) value);
      }
      if (type == Long.class || type == Long.TYPE) {
        return Long.valueOf(Math.round(value));
      }
      return Double.valueOf(value);
    }

    void show(final Object value) {
      // Values that are not numbers, or an empty range, leave the knob where it is; otherwise 3.7
      // in 0..10 goes to round(37.0) = 37, and values outside the range land past 0 or 100, where
      // the slider's model clamps them.
      if (value instanceof Number && max > min) {
        final double v = ((Number) value).doubleValue();
        showing = true;
        try {
          slider.setValue((int) Math.round((v - min) / (max - min) * SLIDER_STEPS));
        } finally {
          showing = false;
        }
      }
    }

    public void ă(final boolean enabled) {
      // The slider is set directly because the component is the panel; super then changes the
      // panel and reports the panel's old state.
      slider.setEnabled(enabled);
      super.ă(enabled);
    }

    public JComponent ă() {
      return panel;
    }
  }

  /** A text area for a text of several lines; the text is taken when the area loses the focus. */
  static final class TextAreaEditor extends Base {
    private final JTextArea area = new JTextArea();
    private final JScrollPane pane = new JScrollPane(area);

    TextAreaEditor(final AA item) {
      super(item);
      final Object rows = item.ā(dA.ROWS_KEY);
      // Rows come from ROWS_KEY only when it is an Integer; otherwise the area is three rows high.
      area.setRows(rows instanceof Integer ? ((Integer) rows).intValue() : 3);
      area.setLineWrap(true);
      area.setWrapStyleWord(true);
      area.setEditable(!Boolean.FALSE.equals(item.ā(STRING_EDITABLE)));
      area.addFocusListener(new FocusAdapter() {
        public void focusLost(final FocusEvent e) {
          take();
        }
      });
    }

    Object read() {
      return area.getText();
    }

    void show(final Object value) {
      area.setText(value == null ? "" : String.valueOf(value));
    }

    public void ă(final boolean enabled) {
      // As with the slider, the inner area is set too, since ă() returns the scroll pane.
      area.setEnabled(enabled);
      super.ă(enabled);
    }

    public JComponent ă() {
      return pane;
    }
  }

  /** A label that shows the value as text; it cannot be edited. */
  static final class MessageEditor extends Base {
    private final JLabel label = new JLabel();

    MessageEditor(final AA item) {
      super(item);
    }

    Object read() {
      // Returns the kept value, so a take would change nothing, and the label has no listener that
      // calls take.
      return Ď();
    }

    void show(final Object value) {
      label.setText(value == null ? "" : String.valueOf(value));
    }

    public JComponent ă() {
      return label;
    }
  }
}
