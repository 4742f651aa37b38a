/*
 * Keeps the items twice: in section order, for display and listing, and in a name map that holds
 * the first item for each name, for lookup. Ē is the single entry point for new items. It creates
 * a default section when none is current, attaches the listeners recorded by Ą(String, listener)
 * and fills the name map. Getters by name throw IllegalArgumentException for unknown names, and
 * getters by section and name also reach items that the map shadows. ā(Frame) builds a table
 * editor; on OK it writes the editor back and, when a store writer is set, stores all values.
 */
package y.D;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListCellRenderer;

/**
 * A named collection of option items ({@link AA}), arranged in sections ({@link GA}). Items are
 * added to the current section, which {@link #Ė(String)} selects. Values are read and written by
 * item name, or by section name and item name where the same item name occurs in several
 * sections.
 */
public class sA {
  /** Attribute key of the lower bound of a number item. */
  public static final String MIN_VALUE_KEY = "OptionHandler.minValue";
  /** Attribute key of the upper bound of a number item. */
  public static final String MAX_VALUE_KEY = "OptionHandler.maxValue";
  /** Attribute key of the number of fraction digits shown for a double item. */
  public static final String PRECISION_KEY = "OptionHandler.precision";
  /** Attribute key telling whether a color item accepts null (no color). */
  public static final String NULL_ALLOWED_KEY = "OptionHandler.nullAllowed";

  /**
   * A single instance shared by all handlers and returned by Ɔ().
   */
  private static final _A DEFAULT_RESOURCES = new YA();
  /** The writer that stores the values of a handler whose dialog was closed with OK, or null. */
  private static bA storeWriter;

  private final String name;
  private final List sections = new ArrayList();
  /**
   * Holds the first item for each name; later items with the same name are reachable only through
   * their section.
   */
  private final Map itemsByName = new HashMap();
  private final Map attributes = new HashMap();
  /**
   * The section that Ē adds to. It is null until Ė is called, either directly or by Ē.
   */
  private GA current;
  /**
   * There is no fallback to Ɔ(): while this is null, getResources returns null and the table
   * editor shows names unchanged.
   */
  private _A resources;
  /** The factory of the editors of the items of this handler, created on first use. */
  private PA editorFactory;
  /** The editors made for this handler. */
  private final List editors = new ArrayList();
  /** Pairs of property name and listener that every item of this handler gets. */
  private final List itemListeners = new ArrayList();

  /** Creates an empty handler with the given name. */
  public sA(final String name) {
    this.name = name;
  }

  /** Returns the name of this handler. */
  public String getName() {
    return name;
  }

  /** Stores an attribute of this handler; a null value removes it. */
  public void ā(final String key, final Object value) {
    // Storing null removes the key, so ā(key) returns null both for a key that was cleared and for
    // one never set.
    if (value == null) {
      attributes.remove(key);
    } else {
      attributes.put(key, value);
    }
  }

  /** Returns the attribute stored under the given key, or null. */
  public Object ā(final String key) {
    return attributes.get(key);
  }

  /**
   * Returns the supplier of texts and actions used where no other is given; it has no bundles, so
   * every key stands for itself.
   */
  public static _A Ɔ() {
    return DEFAULT_RESOURCES;
  }

  /** Sets the supplier of the texts and actions the dialogs of this handler show, or null. */
  public void setResources(final _A resources) {
    this.resources = resources;
  }

  /** Returns the supplier of the texts and actions the dialogs of this handler show, or null. */
  public _A getResources() {
    return resources;
  }

  /** Sets the factory of the editors of the items of this handler. */
  public void setEditorFactory(final PA editorFactory) {
    this.editorFactory = editorFactory;
  }

  /** Returns the factory of the editors of the items of this handler (a default one if none was set). */
  public PA Ɓ() {
    if (editorFactory == null) {
      // Created on first use and kept, so later calls return the same factory unless
      // setEditorFactory replaces it.
      editorFactory = new PA();
    }
    return editorFactory;
  }

  /** Registers an editor made for this handler (see {@link #ƈ()}). */
  public void addEditor(final p editor) {
    // Duplicates are found by equals, so adding an editor again keeps its first position.
    if (!editors.contains(editor)) {
      editors.add(editor);
    }
  }

  /** Returns the editors made for this handler, in the order they were made. */
  public java.util.Collection ƈ() {
    // Returns a copy, so callers may change the list without affecting the handler.
    return new ArrayList(editors);
  }

  /**
   * Shows the items of this handler in a table editor in a modal dialog over the given frame (or
   * centered on the screen for null); OK writes the values of the editor to the items.
   *
   * @return whether the dialog was closed with OK
   */
  public boolean ā(final java.awt.Frame owner) {
    // Each call makes a fresh builder and editor, and builder.ā registers that editor with the
    // handler, so the editor list grows by one for every dialog shown.
    final w builder = new w();
    builder.setTexts(getResources());
    final p editor = builder.ā(this);
    final int answer = javax.swing.JOptionPane.showConfirmDialog(owner, editor.ă(),
        w.text(getResources(), getName()), javax.swing.JOptionPane.OK_CANCEL_OPTION,
        javax.swing.JOptionPane.PLAIN_MESSAGE);
    // Cancel, closing the window or any other answer leaves the items unchanged.
    if (answer != javax.swing.JOptionPane.OK_OPTION) {
      return false;
    }
    // OK writes only this dialog's editor, not all editors of the handler as Ɣ does.
    editor.Ă();
    // The shared writer is read at the moment of OK, so setting it to null between dialogs stops
    // storing for every handler.
    if (storeWriter != null) {
      ā(storeWriter);
    }
    return true;
  }

  /**
   * Sets the writer with which every handler stores its values once its dialog was closed with
   * OK, for example into the shared store of option values; null stores nothing.
   */
  public static void setStoreWriter(final bA writer) {
    storeWriter = writer;
  }

  /** Writes the values of all editors made for this handler to the items. */
  public void Ɣ() {
    for (int i = 0; i < editors.size(); i++) {
      ((p) editors.get(i)).Ă();
    }
  }

  /** Writes the values of the items of this handler with the given writer. */
  public void ā(final bA writer) {
    writer.ā(this);
  }

  /**
   * Adds a listener for the named property of every item of this handler: of the items it holds
   * and of those added later.
   */
  public void Ą(final String property, final PropertyChangeListener listener) {
    // The pair is stored as two consecutive entries, the property name at an even index and the
    // listener after it. Ē reads them back in steps of two, so both entries must always be added
    // together.
    itemListeners.add(property);
    itemListeners.add(listener);
    for (int i = 0; i < sections.size(); i++) {
      final GA section = (GA) sections.get(i);
      for (int j = 0; j < section.Ų(); j++) {
        section.ą(j).addPropertyChangeListener(property, listener);
      }
    }
  }

  // sections

  /** Makes the section with the given name current, creating it at the end if it is new. */
  public GA Ė(final String sectionName) {
    // Selecting an existing section only makes it current again, so items added afterwards join it
    // even if other sections were opened in between.
    final GA section = section(sectionName);
    if (section != null) {
      current = section;
    } else {
      current = new GA(sectionName);
      sections.add(current);
    }
    return current;
  }

  /** Returns the number of sections. */
  public int ƕ() {
    return sections.size();
  }

  /** Returns the section at the given position. */
  public GA Ĉ(final int index) {
    return (GA) sections.get(index);
  }

  private GA section(final String sectionName) {
    for (int i = 0; i < sections.size(); i++) {
      final GA section = (GA) sections.get(i);
      if (section.getName().equals(sectionName)) {
        return section;
      }
    }
    return null;
  }

  // adding items

  /**
   * Adds an item to the current section (a section named like this handler is created when there
   * is none yet) and returns it.
   */
  public AA Ē(final AA item) {
    if (current == null) {
      // The default section is named after the handler: handler "Layout" gets a section "Layout".
      Ė(name);
    }
    // The handler-wide listeners are attached after the item is in its section, in the order they
    // were registered.
    current.add(item);
    for (int i = 0; i < itemListeners.size(); i += 2) {
      item.addPropertyChangeListener((String) itemListeners.get(i),
          (PropertyChangeListener) itemListeners.get(i + 1));
    }
    // The first item with a name wins the map; a later item with the same name, even in another
    // section, is reachable only by section and name.
    if (!itemsByName.containsKey(item.getName())) {
      itemsByName.put(item.getName(), item);
    }
    return item;
  }

  /** Adds an item holding the given value; its value type is the class of the value. */
  public AA Ă(final String itemName, final Object value) {
    return Ē(new yA(itemName, value));
  }

  /** Adds a boolean item. */
  public AA ă(final String itemName, final boolean value) {
    final yA item = new yA(itemName, Boolean.valueOf(value));
    item.Ă(Boolean.class);
    return Ē(item);
  }

  /** Adds an int item. */
  public AA ā(final String itemName, final int value) {
    return Ē(new IntOptionItem(itemName, value));
  }

  /** Adds an int item restricted to the range min..max. */
  public AA ā(final String itemName, final int value, final int min, final int max) {
    return Ē(new IntOptionItem(itemName, value, min, max));
  }

  /** Adds a double item. */
  public AA ā(final String itemName, final double value) {
    final yA item = new yA(itemName, Double.valueOf(value));
    item.Ă(Double.class);
    return Ē(item);
  }

  /** Adds a double item restricted to the range min..max. */
  public AA ā(final String itemName, final double value, final double min, final double max) {
    // Built on the unbounded double item, with the bounds then stored as Double attributes; the
    // value itself is not checked against them here.
    final AA item = ā(itemName, value);
    item.ā(MIN_VALUE_KEY, Double.valueOf(min));
    item.ā(MAX_VALUE_KEY, Double.valueOf(max));
    return item;
  }

  /** Adds a double item restricted to min..max and shown with the given number of fraction digits. */
  public AA ā(final String itemName, final double value, final double min, final double max,
      final int precision) {
    final AA item = ā(itemName, value, min, max);
    // The precision is stored as an Integer attribute on top of the bounds.
    item.ā(PRECISION_KEY, Integer.valueOf(precision));
    return item;
  }

  /** Adds a color item; nullAllowed tells whether "no color" may be chosen. */
  public AA ā(final String itemName, final Color value, final boolean nullAllowed) {
    // The value may be null; NULL_ALLOWED_KEY is stored as a Boolean either way.
    final yA item = new yA(itemName, value);
    item.Ă(Color.class);
    item.ā(NULL_ALLOWED_KEY, Boolean.valueOf(nullAllowed));
    return Ē(item);
  }

  /**
   * Adds a color item ({@link g}) whose editor offers "no color", the predefined colors, the
   * recently used colors and the RGB entry as the flags tell; the value must be a color or null.
   */
  public AA ā(final String itemName, final Object value, final boolean showNoColor,
      final boolean showPredefined, final boolean showRecent, final boolean showRgb) {
    // The value is cast to Color, so any other type throws ClassCastException; null passes the
    // cast.
    final g item = new g(itemName, (Color) value);
    item.ā(g.ATTRIBUTE_SHOW_NO_COLOR, Boolean.valueOf(showNoColor));
    item.ā(g.ATTRIBUTE_SHOW_PREDEFINED_COLORS, Boolean.valueOf(showPredefined));
    item.ā(g.ATTRIBUTE_SHOW_RECENT_COLORS, Boolean.valueOf(showRecent));
    item.ā(g.ATTRIBUTE_SHOW_RGB, Boolean.valueOf(showRgb));
    return Ē(item);
  }

  /** Adds an item holding the path of a file or directory. */
  public __ ĉ(final String itemName, final String path) {
    // The cast cannot fail, because Ē returns the same item it is given.
    return (__) Ē(new __(itemName, path));
  }

  /** Adds an item choosing among the given values, with the value at the given index selected. */
  public aA ā(final String itemName, final Object[] values, final int index) {
    return (aA) Ē(new aA(itemName, values, index));
  }

  /**
   * Adds an item choosing among the given values, with the given value selected; the renderer,
   * if not null, shows the choices.
   */
  public aA ā(final String itemName, final Object[] values, final Object value,
      final ListCellRenderer renderer) {
    // The renderer is stored under aA.Ʀ only; USE_RENDERER_KEY is left unset, so that flag has to
    // be set separately with ċ.
    final aA item = new aA(itemName, values, value);
    if (renderer != null) {
      item.ā(aA.Ʀ, renderer);
    }
    return (aA) Ē(item);
  }

  // looking up items

  /** Returns the first item added with the given name, or null. */
  public AA ĝ(final String itemName) {
    // Looks only in the name map, so it returns the first item added under that name, whatever its
    // section.
    return (AA) itemsByName.get(itemName);
  }

  /** Returns the item with the given name in the named section, or null. */
  public AA Ċ(final String sectionName, final String itemName) {
    final GA section = section(sectionName);
    // Returns null for an unknown section and for an item the section does not hold.
    return section == null ? null : section.getItem(itemName);
  }

  /** Returns all items in section order. */
  public List getItems() {
    final List result = new ArrayList();
    for (int i = 0; i < sections.size(); i++) {
      // Each section is added as a collection of its items, in the order they were added.
      result.addAll((GA) sections.get(i));
    }
    return result;
  }

  /**
   * Turns a missing name into an IllegalArgumentException naming the handler, instead of a null
   * that would fail later.
   */
  private AA item(final String itemName) {
    final AA item = ĝ(itemName);
    if (item == null) {
      throw new IllegalArgumentException("no option item " + itemName + " in " + name);
    }
    return item;
  }

  private AA item(final String sectionName, final String itemName) {
    final AA item = Ċ(sectionName, itemName);
    if (item == null) {
      throw new IllegalArgumentException("no option item " + sectionName + "." + itemName + " in " + name);
    }
    return item;
  }

  // values by item name

  /** Sets the value of the named item. */
  public void ă(final String itemName, final Object value) {
    item(itemName).ć(value);
  }

  /** Returns the value of the named item. */
  public Object đ(final String itemName) {
    return item(itemName).Ĥ();
  }

  /** Returns the value of the named item as text. */
  public String ē(final String itemName) {
    return item(itemName).ğ();
  }

  /** Returns the value of the named number item as int. */
  public int Ĕ(final String itemName) {
    // The value must be a Number, converted by intValue: a Double 2.7 gives 2. A null value throws
    // NullPointerException, and any other type ClassCastException.
    return ((Number) đ(itemName)).intValue();
  }

  /** Returns the value of the named number item as double. */
  public double ě(final String itemName) {
    return ((Number) đ(itemName)).doubleValue();
  }

  /** Returns the value of the named boolean item. */
  public boolean Ę(final String itemName) {
    // A null value throws NullPointerException, and a value that is not a Boolean throws
    // ClassCastException.
    return ((Boolean) đ(itemName)).booleanValue();
  }

  /** Returns the index of the selected choice of the named choice item. */
  public int Ē(final String itemName) {
    // Throws ClassCastException when the named item is not a choice item, and returns -1 when its
    // value is not among its choices.
    return ((aA) item(itemName)).getIndex();
  }

  // values by section and item name

  /** Returns the value of the item in the named section. */
  public Object Ć(final String sectionName, final String itemName) {
    return item(sectionName, itemName).Ĥ();
  }

  /** Returns the value of the item in the named section as text. */
  public String Ĉ(final String sectionName, final String itemName) {
    return item(sectionName, itemName).ğ();
  }

  /** Returns the value of the number item in the named section as int. */
  public int ă(final String sectionName, final String itemName) {
    // Same conversion and failures as Ĕ, but the item is looked up in the given section.
    return ((Number) Ć(sectionName, itemName)).intValue();
  }

  /** Returns the value of the number item in the named section as double. */
  public double ċ(final String sectionName, final String itemName) {
    return ((Number) Ć(sectionName, itemName)).doubleValue();
  }

  /** Returns the value of the boolean item in the named section. */
  public boolean Ą(final String sectionName, final String itemName) {
    return ((Boolean) Ć(sectionName, itemName)).booleanValue();
  }

  /** Returns the index of the selected choice of the choice item in the named section. */
  public int ą(final String sectionName, final String itemName) {
    return ((aA) item(sectionName, itemName)).getIndex();
  }
}
