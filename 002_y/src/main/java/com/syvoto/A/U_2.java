/*
 * Option editor factory that builds a whole handler's editor as a two-column form. Each item gets
 * a label column and an editor column. Items are processed in the handler's order. Each item's
 * editor is made by an overridable method that also sees the editors already made, and each editor
 * gets the factory's autoCommit flag. If the factory has no texts of its own, it borrows the
 * handler's texts just for the build.
 */
package com.syvoto.A;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.D.AA;
import y.D.AbstractComposite;
import y.D.K;
import y.D._A;
import y.D.p;
import y.D.sA;

/**
 * The factory of the editors of option items that also builds the editor of a whole option
 * handler: a form with one row per item, its name and its editor. Subclasses choose other editors
 * for some items by overriding {@link #ā(AA, Map)}.
 */
public class U_2 extends y.D.PA {
  /**
   * Passed unchanged to every item editor that ā(sA) creates.
   */
  private final boolean autoCommit;
  @Nullable
  private _A texts;

  /**
   * Creates a factory whose editors write their values to the items only when told to.
   */
  public U_2() {
    this(false);
  }

  /**
   * Creates a factory whose editors write each change to their items at once, if
   * <code>autoCommit</code> is set.
   */
  public U_2(boolean autoCommit) {
    this.autoCommit = autoCommit;
  }

  @Override
  public void ā(@Nullable _A texts) {
    // The texts are kept here as well as in the base class, so that labels and getTexts can read
    // them.
    super.ā(texts);
    this.texts = texts;
  }

  /**
   * Returns the texts of the editors of this factory, or <code>null</code>.
   */
  @Nullable
  public _A getTexts() {
    return texts;
  }

  /**
   * Returns a new editor for the item.
   *
   * @param editors the editors made so far for the other items of the same handler, by item
   */
  @NotNull
  public K ā(@NotNull AA item, @NotNull Map editors) {
    // The base factory ignores the editors map; it is there for subclasses that need to look at
    // earlier items' editors.
    return super.ā(item, texts);
  }

  /**
   * Builds the editor of all items of the handler and registers it with the handler. Without texts
   * of its own the factory uses the texts of the handler.
   */
  @NotNull
  public p ā(@NotNull sA handler) {
    // Texts are borrowed only when the factory has none and the handler has some. They are dropped
    // again after the build, so a later handler is not labelled with this handler's texts.
    final boolean borrowed = texts == null && handler.getResources() != null;
    if (borrowed) {
      ā(handler.getResources());
    }
    final Form form = new Form();
    final Map editors = new HashMap();
    for (Object o : handler.getItems()) {
      final AA item = (AA) o;
      // The current item is not in the map yet, so its own editor creation sees only the items
      // before it.
      final K editor = ā(item, editors);
      editor.ā(autoCommit);
      editors.put(item, editor);
      form.add(text(item.getName()), editor);
    }
    // The form is registered before any borrowed texts are dropped, while labels already hold
    // their looked-up text.
    handler.addEditor(form);
    if (borrowed) {
      ā((_A) null);
    }
    return form;
  }

  private String text(String key) {
    // With no texts, or a null key, the key itself is the label.
    return texts != null && key != null ? texts.ă(key) : key;
  }

  /**
   * The editor of a handler: the editors of its items below each other, each after its name.
   */
  private static final class Form extends AbstractComposite {
    private final JPanel panel = new JPanel(new GridBagLayout());
    /**
     * Counts rows added so far, giving each item its own grid row.
     */
    private int rows;

    void add(String name, K editor) {
      // The item editor becomes a child of the composite before its component is laid out.
      addChild(editor);
      final GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridy = rows++;
      gbc.insets = new Insets(2, 4, 2, 4);
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.gridx = 0;
      panel.add(new JLabel(name), gbc);
      gbc.gridx = 1;
      // Only the editor column has weight, so any extra width goes to the editors and the labels
      // keep their size.
      gbc.weightx = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      panel.add(editor.ă(), gbc);
    }

    public JComponent ă() {
      return panel;
    }
  }
}
