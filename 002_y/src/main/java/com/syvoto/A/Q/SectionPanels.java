/*
 * Builds the Swing panels used by the section and palette actions: a manager panel showing two
 * lists side by side, dialog bodies for creating and renaming a section, a document filter that
 * rewrites characters in typed names, and list renderers. SectionPanels holds the two list models
 * taken from HA.ą() and one shared listener on them, and routes every model change to the current
 * PalettePanel so that its action enablement follows the data. update() has to run before
 * getComponent() shows real data, because a newly built PalettePanel has no models until
 * setModels() binds the outer fields. Actions go through register() and labels go through
 * localize(), which both resolve the same palette() resource bundle.
 */
package com.syvoto.A.Q;

import com.jidesoft.swing.TitledSeparator;
import com.syvoto.A.I_2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Holds UI components used by the {Section}/ {Palette} actions.
 */
public class SectionPanels {

  /**
   * Replaced on every update(); the listener and getComponent() always read this field, so they
   * only ever reach the newest panel.
   */
  private PalettePanel palettePanel = new PalettePanel();
  /**
   * Model whose entries fill the left list; it is also read directly by the inner PalettePanel and
   * SelectedPaletteRenderer.
   */
  private HA.B_2 allModel;
  /**
   * Model whose entries fill the right list; show, hide and move actions change it, and it is what
   * marks entries as already chosen.
   */
  private HA.B_2 selectedModel;
  /**
   * One listener instance is attached to both models, so update() can detach it by identity when a
   * model is swapped.
   */
  private final ListDataListener modelListener = new ListDataListener() {
    @Override
    public void intervalAdded(ListDataEvent e) {
      refresh();
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
      refresh();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
      refresh();
    }

    // Any add, remove or change in either model can change which entry is selected and what it
    // allows, so all three events recompute action enablement.
    private void refresh() {
      SectionPanels.this.palettePanel.updateEnabled();
    }
  };

  /**
   * Re-reads both models from HA.ą() and moves the listener only when a model instance changed, so
   * a model that stays the same never gets the listener attached twice.
   */
  public void update() {
    final HA manager = HA.ą();

    final HA.B_2 allModel = this.allModel;
    final HA.B_2 newAllModel = manager.Ć();
    if (allModel != newAllModel) {
      if (allModel != null) {
        allModel.removeListDataListener(this.modelListener);
      }
      this.allModel = newAllModel;
      if (this.allModel != null) {
        this.allModel.addListDataListener(this.modelListener);
      }
    }

    // Same swap for the right-hand model, done separately because either model can change without
    // the other.
    final HA.B_2 selectedModel = this.selectedModel;
    final HA.B_2 newSelectedModel = manager.Ą();
    if (selectedModel != newSelectedModel) {
      if (selectedModel != null) {
        selectedModel.removeListDataListener(this.modelListener);
      }
      this.selectedModel = newSelectedModel;
      if (this.selectedModel != null) {
        this.selectedModel.addListDataListener(this.modelListener);
      }
    }

    // force palette panel recreation
    this.palettePanel.clearModels();
    // The old panel's lists were reset to empty models just above, so they let go of the shared
    // models; the new panel is built against the models current at this moment.
    this.palettePanel = new PalettePanel();
    this.palettePanel.setModels();
  }

  /**
   * Returns whichever panel the last update() built, so callers must fetch it again after each
   * update().
   */
  public JComponent getComponent() {
    return palettePanel;
  }

  /**
   * Looks up the palette resource bundle under a fixed key; localize(), register() and the lock
   * icon all go through this lookup.
   */
  public static I_2 palette() {
    return com.syvoto.A.M.D_2.ā().Ă("com.syvoto.yfx.Palette");
  }

  /**
   * Registers the action with the palette bundle and gives back the same instance, so it can be
   * wrapped inline, as in new JRadioButton(register(...)).
   */
  public static <T extends Action> T register(final T action) {
    final com.syvoto.A.L.P provider = com.syvoto.A.L.P.ā();
    provider.ā(action, com.syvoto.A.a.C_2.ā(), palette());
    return action;
  }

  /**
   * Resolves a text key through the palette bundle; the keys used in this file are all literals.
   */
  public static String localize(final String key) {
    final I_2 b = palette();
    return b.ā(key);
  }

  /**
   * Works only on an editable combo whose editor component is a text component; in every other
   * case the combo is left as it is.
   */
  static void installFilter(final JComboBox combo) {
    final ComboBoxEditor editor = combo.getEditor();
    if (editor != null) {
      final Component component = editor.getEditorComponent();
      if (component instanceof JTextComponent) {
        installFilter((JTextComponent) component);
      }
    }
  }

  /**
   * Filters can only be set on an AbstractDocument, so any other document type accepts names
   * without filtering.
   */
  static void installFilter(final JTextComponent component) {
    final Document document = component.getDocument();
    if (document instanceof AbstractDocument) {
      ((AbstractDocument) document).setDocumentFilter(new NameSanitizingFilter());
    }
  }

  /**
   * Rewrites both typed and pasted text, because insertString and replace are the two ways text
   * enters the document.
   */
  private final static class NameSanitizingFilter extends DocumentFilter {
    @Override
    public void insertString(final DocumentFilter.FilterBypass source, final int offset, final String string,
                             final AttributeSet attr) throws BadLocationException {
      super.insertString(source, offset, sanitize(string), attr);
    }

    @Override
    public void replace(final DocumentFilter.FilterBypass source, final int offset, final int length, final String text,
                        final AttributeSet attrs) throws BadLocationException {
      super.replace(source, offset, length, sanitize(text), attrs);
    }

    /**
     * Replaces each of * ? / " ! with an underscore, so "a/b?" becomes "a_b_". Null comes back as
     * null, since replace() can pass null text for a plain deletion. The input instance is
     * returned when nothing changed.
     */
    private static String sanitize(final String string) {
      if (string == null) {
        return null;
      }
      final int length = string.length();
      final char[] copy = new char[length];
      boolean changed = false;
      for (int i = 0; i < length; ++i) {
        final char c = string.charAt(i);
        switch (c) {
          case '*':
          case '?':
          case '/':
          case '"':
          case '!':
            copy[i] = '_';
            changed = true;
            break;
          default:
            copy[i] = c;
        }
      }
      return changed ? new String(copy) : string;
    }
  }

  /**
   * Shared base for the dialog bodies: a GridBagLayout panel with a 12-pixel empty border and one
   * filtered name field that the subclasses place in their own grids.
   */
  private abstract static class SectionPanelBase extends JPanel {
    /**
     * Left inset for labels in the first column.
     */
    static final int LABEL_INSET = 1;
    /**
     * Left inset that separates a field from its label; also used as the top gap above the options
     * group.
     */
    static final int FIELD_INSET = 11;

    final JTextField nameField;

    SectionPanelBase() {
      this.setLayout(new GridBagLayout());
      this.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
      nameField = createNameField();
      // The filter is installed here, so every subclass name field rejects the same characters.
      installFilter(nameField);
    }

    /**
     * Listeners are added to the document, so they also see edits made by the filter and text set
     * by code.
     */
    void addChangeListener(final DocumentListener listener) {
      nameField.getDocument().addDocumentListener(listener);
    }

    void removeChangeListener(final DocumentListener listener) {
      nameField.getDocument().removeDocumentListener(listener);
    }

    /**
     * The action runs when Enter is pressed in the name field.
     */
    void addEnterAction(final Action action) {
      nameField.addActionListener(action);
    }

    void removeEnterAction(final Action action) {
      nameField.removeActionListener(action);
    }

    void focusName() {
      nameField.requestFocusInWindow();
    }

    /**
     * Also used for the read-only old-name field, so both fields share the same size rules.
     */
    static JTextField createNameField() {
      final JTextField nameField = new JTextField();
      final int height = nameField.getPreferredSize().height;
      // Fixes the width at 250 preferred and 200 minimum while keeping the height the look and
      // feel chose.
      nameField.setPreferredSize(new Dimension(250, height));
      nameField.setMinimumSize(new Dimension(200, height));
      return nameField;
    }
  }

  /**
   * Dialog body for a new section: a name, plus a choice between starting empty, copying an
   * existing section picked in a combo, or loading from a document.
   */
  static final class NewSectionPanel extends SectionPanelBase {
    /**
     * Set only by the radio button actions; it starts at 0 to match the radio button selected in
     * the constructor.
     */
    private int mode; //0: empty; 1: clone; 2: load from document
    /**
     * Entries that can be copied, in the order the constructor adds them.
     */
    private final DefaultComboBoxModel sectionModel = new DefaultComboBoxModel();

    NewSectionPanel() {
      super();
      final HA manager = HA.ą();
      //first the selected palettes
      final Iterator it = manager.Ą().iterator();
      boolean hasItems = false;
      while (it.hasNext()) {
        final String name = (String) it.next();
        hasItems = isSelectable(name);
        if (hasItems) {
          sectionModel.addElement(name);
        }
      }
      //then the remaining palettes
      final Iterator it2 = manager.Ć().iterator();
      while (it2.hasNext()) {
        final String name = (String) it2.next();
        if (!manager.ă(name) && isSelectable(name)) {
          sectionModel.addElement(name);
        }
      }
      final JComboBox combo = new JComboBox(sectionModel);
      // Uses the same renderer as the right-hand list, so entries show the same label and lock
      // icon.
      combo.setRenderer(new PaletteRenderer());

      // Each radio action sets mode and turns the combo on or off; only the copy option (mode 1)
      // needs a source section.
      final JRadioButton createEmptySection = new JRadioButton(register(
          new AbstractAction("NewSectionAction.EmptySection") {
            @Override
            public void actionPerformed(final ActionEvent e) {
              mode = 0;
              combo.setEnabled(false);
            }
          }));

      final JRadioButton createUsingTemplate = new JRadioButton(register(
          new AbstractAction("NewSectionAction.CopySection") {
            @Override
            public void actionPerformed(final ActionEvent e) {
              mode = 1;
              combo.setEnabled(true);
            }
          }));

      final JRadioButton createFromDocument = new JRadioButton(register(
          new AbstractAction("NewSectionAction.FromDocument") {
            @Override
            public void actionPerformed(final ActionEvent e) {
              mode = 2;
              combo.setEnabled(false);
            }
          }));

      final ButtonGroup group = new ButtonGroup();
      group.add(createEmptySection);
      group.add(createUsingTemplate);
      group.add(createFromDocument);
      layoutFields(createEmptySection, createUsingTemplate, createFromDocument, combo);

      // setSelected below does not fire the radio action, so the combo state that action would set
      // is set here by hand.
      combo.setEnabled(false);
      createEmptySection.setSelected(true);
    }

    /**
     * Null is ignored so that the combo's current selection stays; a name that is not in the model
     * goes to DefaultComboBoxModel.setSelectedItem unchanged.
     */
    public void setSelectedSection(final String sectionName) {
      if (sectionName != null) {
        this.sectionModel.setSelectedItem(sectionName);
      }
    }

    /**
     * Returns the combo selection whatever the mode, so callers should check getMode() first.
     */
    public String getSelectedSection() {
      return (String) sectionModel.getSelectedItem();
    }

    public String getSectionName() {
      return nameField.getText();
    }

    /**
     * Lays out a titled group with three radio rows: empty on row 0, copy with the combo beside it
     * on row 1, and from-document on row 2. Rows 0 and 2 span both columns. Above the group sits
     * the name label and field.
     */
    private void layoutFields(final JRadioButton createEmptySection, final JRadioButton createUsingTemplate,
                              final JRadioButton createFromDocument, final JComboBox combo) {
      final JPanel subPanel = new JPanel();
      subPanel.setLayout(new GridBagLayout());
      subPanel.setBorder(BorderFactory.createTitledBorder(localize("NewSectionAction.SymbolsGroup.title")));
      final GridBagConstraints subConstraints = new GridBagConstraints();
      subConstraints.gridy = 0;
      subConstraints.gridx = 0;
      subConstraints.weightx = 0;
      subConstraints.gridwidth = 2;
      subConstraints.fill = GridBagConstraints.HORIZONTAL;
      subConstraints.insets = new Insets(0, 5, 0, 5);
      subPanel.add(createEmptySection, subConstraints);
      // Row 2 is added before row 1 while gridwidth is still 2; it gets the extra 5-pixel bottom
      // inset that closes the group.
      subConstraints.gridy = 2;
      subConstraints.insets = new Insets(0, 5, 5, 5);
      subPanel.add(createFromDocument, subConstraints);
      subConstraints.gridy = 1;
      subConstraints.gridx = 0;
      // Row 1 splits into two cells so the combo can sit to the right of the copy radio.
      subConstraints.gridwidth = 1;
      subConstraints.insets = new Insets(0, 5, 0, 0);
      subPanel.add(createUsingTemplate, subConstraints);
      subConstraints.gridx = 1;
      // Only the combo column takes extra width, so it stretches and the radio keeps its natural
      // size.
      subConstraints.weightx = 1;
      subConstraints.insets = new Insets(0, FIELD_INSET, 0, 5);
      subPanel.add(combo, subConstraints);

      final GridBagConstraints constraints = new GridBagConstraints();
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridy = 0;
      constraints.gridx = 0;
      constraints.insets = new Insets(0, LABEL_INSET, 0, 0);
      add(new JLabel(localize("NewSectionAction.NameLabel.name")), constraints);
      constraints.gridx = 1;
      constraints.insets = new Insets(0, FIELD_INSET, 0, 0);
      constraints.weightx = 1;
      add(nameField, constraints);
      // The group fills row 1 across both columns, and weighty 1 gives it any extra height so the
      // name row stays at the top.
      constraints.gridy = 1;
      constraints.gridx = 0;
      constraints.anchor = GridBagConstraints.FIRST_LINE_START;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(FIELD_INSET, 0, 0, 0);
      constraints.gridwidth = 2;
      constraints.weighty = 1;
      add(subPanel, constraints);
    }

    public int getMode() {
      return this.mode;
    }

    /**
     * A name passes only when HA.Ĉ(name) is not null and HA.ą returns true for that result.
     */
    private static boolean isSelectable(String name) {
      final com.syvoto.A.X.X section = HA.Ĉ(name);
      return section != null && HA.ą(section);
    }
  }

  /**
   * Dialog body for a rename: a read-only field showing the current name above the inherited
   * editable field for the new name.
   */
  static final class RenameSectionPanel extends SectionPanelBase {
    /**
     * Top gap between the old-name row and the new-name row.
     */
    private final static int ROW_GAP = 8;

    private final JTextField oldNameField = createNameField();

    RenameSectionPanel() {
      super();
      // Non-editable, so getOldName() always returns the text last given to setOldName().
      oldNameField.setEditable(false);

      final GridBagConstraints constraints = new GridBagConstraints();
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.insets = new Insets(0, SectionPanelBase.LABEL_INSET, 0, 0);
      add(new JLabel(localize("RenameSectionAction.OldNameLabel.name")), constraints);

      constraints.gridx = 1;
      constraints.insets = new Insets(0, SectionPanelBase.FIELD_INSET, 0, 0);
      constraints.weightx = 1;
      add(oldNameField, constraints);

      constraints.gridx = 0;
      // Moves down to the new-name row while keeping the same constraints object.
      ++constraints.gridy;

      constraints.insets = new Insets(ROW_GAP, SectionPanelBase.LABEL_INSET, 0, 0);
      constraints.weightx = 0;
      add(new JLabel(localize("RenameSectionAction.NewNameLabel.name")), constraints);

      constraints.gridx = 1;
      constraints.insets = new Insets(ROW_GAP, SectionPanelBase.FIELD_INSET, 0, 0);
      constraints.weightx = 1;
      add(nameField, constraints);
    }

    String getNewName() {
      return nameField.getText();
    }

    String getOldName() {
      return oldNameField.getText();
    }

    void setOldName(final String name) {
      oldNameField.setText(name);
      // Puts the caret at the start so a name longer than the field shows from its beginning.
      oldNameField.setCaretPosition(0);
    }
  }

  /**
   * Manager panel with the left list of all entries, the right list of selected entries, and
   * button columns for section actions, show/hide and reordering. Selection in the two lists is
   * mutually exclusive. Actions that change a model save both selected indexes first and then
   * restore them shifted by a delta, so the highlight lands on a sensible neighbour.
   */
  class PalettePanel extends JPanel {
    /**
     * Selected indexes captured by saveSelection() before a model change; -1 means that list had
     * no selection and will not be reselected.
     */
    private int savedAllIndex;
    private int savedSelIndex;

    private JList allList;
    private JList selectedList;

    private final Action adoptAction;
    private final Action deleteAction;
    private final Action editAction;
    private final Action exportAction;
    private final Action importSymbolsAction;

    private final Action showAction;
    private final Action hideAction;

    private final Action moveUpAction;
    private final Action moveDownAction;

    private final Action renameAction;

    PalettePanel() {
      // Adds the selected entry to the right-hand model, then repaints the left list because
      // SelectedPaletteRenderer greys the entries already chosen. A delta of 1 moves the saved
      // selection down one row.
      showAction = new javax.swing.AbstractAction("MakeSectionVisible") {
        @Override
        public void actionPerformed(final ActionEvent e) {
          saveSelection();
          selectedModel.ă(selectedName());
          allList.repaint();
          moveSelection(1);
        }
      };
      // Removes the entry from the right-hand model. Delta 0 keeps the same row, clamped to the
      // new size: index 4 in five entries becomes index 3 once four remain. Visibility is then
      // recomputed for whatever is selected now.
      hideAction = new javax.swing.AbstractAction("MakeSectionInvisible") {
        @Override
        public void actionPerformed(final ActionEvent e) {
          saveSelection();
          selectedModel.Ą(selectedName());
          allList.repaint();
          moveSelection(0);
          updateVisibility(selectedName());
        }
      };
      // Acts only when an entry below the top is selected. It calls ā(index - 1, index) and moves
      // the selection up by one to follow the entry, for example from index 3 to index 2.
      moveUpAction = new javax.swing.AbstractAction("MoveSectionUp") {
        @Override
        public void actionPerformed(final ActionEvent e) {
          final int index = selectedList.getSelectedIndex();
          if (index > 0 && index < selectedModel.getSize()) {
            saveSelection();
            selectedModel.ā(index - 1, index);
            moveSelection(-1);
          }
        }
      };
      // Acts only when the selection is above the last row; the index > -1 check also rules out an
      // empty selection.
      moveDownAction = new javax.swing.AbstractAction("MoveSectionDown") {
        @Override
        public void actionPerformed(final ActionEvent e) {
          final int index = selectedList.getSelectedIndex();
          if (index > -1 && index < (selectedModel.getSize() - 1)) {
            saveSelection();
            selectedModel.ā(index, index + 1);
            moveSelection(1);
          }
        }
      };
      // One context object is shared by all delegated actions; it carries an m implementation
      // whose ā() reports this panel's current selectedName().
      final com.syvoto.A.a.O context = createContext();
      adoptAction = createAction("AdoptSectionAction", context);
      // Wraps the delegated delete so that, after the model shrinks, the same row position is
      // selected again instead of nothing.
      deleteAction = new AbstractAction("DeleteSectionAction") {
        final Action delegate = createAction("DeleteSectionAction", context);

        @Override
        public void actionPerformed(final ActionEvent e) {
          saveSelection();
          delegate.actionPerformed(e);
          moveSelection(0);
        }
      };
      editAction = createAction("EditSectionAction", context);
      exportAction = createAction("ExportSectionAction", context);
      importSymbolsAction = createAction("ImportSymbolsAction", context);
      // Wraps the delegated rename so the selection follows the renamed entry to its new position
      // in the left list.
      renameAction = new AbstractAction("RenameSectionAction") {
        final Action delegate = createAction("RenameSectionAction", context);

        @Override
        public void actionPerformed(final ActionEvent e) {
          saveSelection();
          final Map<String, Integer> oldNames = new HashMap<>();
          // The snapshot of old names and their indexes is taken only when the left list had a
          // selection, because only then is a shift worked out.
          if (savedAllIndex > -1) {
            for (int i = 0, s = allModel.getSize(); i < s; i++) {
              oldNames.put((String) allModel.getElementAt(i), i);
            }
          }
          delegate.actionPerformed(e);

          if (savedAllIndex > -1) {
            // The renamed entry is taken to be the first name missing from the snapshot. For
            // example, saved index 2 and new name at index 5 give a delta of 3. If no new name is
            // found, -1 yields a negative delta and the selection clamps to index 0.
            final int index = firstNewIndex(oldNames);
            moveSelection(index - savedAllIndex);
          } else {
            moveSelection(0);
          }
        }

        // Linear scan of the current left model; returns -1 when every name was already present
        // before the rename.
        private int firstNewIndex(Map<String, Integer> oldNames) {
          for (int i = 0, s = allModel.getSize(); i < s; i++) {
            if (!oldNames.containsKey((String) allModel.getElementAt(i))) {
              return i;
            }
          }
          return -1;
        }
      };
      createLists();
      layoutComponents();
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      updateEnabled();
    }

    private com.syvoto.A.a.O createContext() {
      return com.syvoto.A.a.C_2.ā(m.class, new m() {
        @Override
        public String ā() {
          return selectedName();
        }
      });
    }

    /**
     * Every key here is resolved through s.ā with the shared context, so all delegated actions see
     * the same selection.
     */
    private Action createAction(final String key, final com.syvoto.A.a.O context) {
      return s.ā(key, context);
    }

    /**
     * Recomputes enablement from the current selection. Delete, adopt, import-symbols and rename
     * follow HA.Ą(section); edit and export follow HA.ą(section). All of them are off when nothing
     * is selected or HA.Ĉ returns null for the name.
     */
    private void updateEnabled() {
      final String name = selectedName();
      final com.syvoto.A.X.X section = name == null ? null : HA.Ĉ(name);
      final boolean enabled = section != null;
      final boolean enableDeletion = enabled && HA.Ą(section);
      final boolean enableEdit = enabled && HA.ą(section);
      this.deleteAction.setEnabled(enableDeletion);
      this.editAction.setEnabled(enableEdit);
      this.adoptAction.setEnabled(enableDeletion);
      this.exportAction.setEnabled(enableEdit);
      this.importSymbolsAction.setEnabled(enableDeletion);
      this.renameAction.setEnabled(enableDeletion);
      updateVisibility(name);
      // Move buttons only need some selection in the right list; whether the entry can actually
      // move is checked when the move actions run.
      this.moveUpAction.setEnabled(!this.selectedList.getSelectionModel().isSelectionEmpty());
      this.moveDownAction.setEnabled(!this.selectedList.getSelectionModel().isSelectionEmpty());
    }

    /**
     * Show is enabled only when the selection is in the left list and selectedModel.ą(name)
     * returns -1; hide is enabled whenever that call returns anything else, whichever list holds
     * the selection.
     */
    private void updateVisibility(final String name) {
      this.showAction.setEnabled(name != null && selectedModel.ą(name) == -1
                                 && !allList.getSelectionModel().isSelectionEmpty());
      this.hideAction.setEnabled(name != null && selectedModel.ą(name) != -1);
    }

    /**
     * Binds the lists to the outer fields as they are now, so update() must have assigned them
     * first.
     */
    void setModels() {
      this.allList.setModel(allModel);
      this.selectedList.setModel(selectedModel);
    }

    /**
     * Empty placeholder models make the lists stop referring to the shared models before this
     * panel is thrown away.
     */
    void clearModels() {
      this.allList.setModel(new DefaultListModel());
      this.selectedList.setModel(new DefaultListModel());
    }

    private void saveSelection() {
      savedAllIndex = allList.getSelectedIndex();
      savedSelIndex = selectedList.getSelectedIndex();
    }

    /**
     * Reselects each list that had a selection at saved index plus the delta, clamped to 0 through
     * size - 1; the same delta is applied to both lists.
     */
    private void moveSelection(int i) {
      if (savedAllIndex != -1) {
        final int allIndex = Math.max(0, Math.min(savedAllIndex + i, allModel.getSize() - 1));
        allList.setSelectedIndex(allIndex);
      }
      if (savedSelIndex != -1) {
        final int selIndex = Math.max(0, Math.min(savedSelIndex + i, selectedModel.getSize() - 1));
        selectedList.setSelectedIndex(selIndex);
      }
    }

    /**
     * Prefers the left list; the right list is asked only when the left one has no selection.
     */
    private String selectedName() {
      if (!allList.getSelectionModel().isSelectionEmpty()) {
        return (String) allModel.getElementAt(allList.getSelectedIndex());
      }
      if (!selectedList.getSelectionModel().isSelectionEmpty()) {
        return (String) selectedModel.getElementAt(selectedList.getSelectedIndex());
      }
      return null;
    }

    /**
     * Each list clears the other's selection when it gains one, so at most one list holds a
     * selection after a non-adjusting event. The cleared list's listener then fires too and calls
     * updateEnabled again.
     */
    private void createLists() {
      allList = new JList();
      // The left list greys entries that are already in the right-hand model; the right list uses
      // the plain renderer.
      allList.setCellRenderer(new SelectedPaletteRenderer());
      allList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      allList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        @Override
        public void valueChanged(final ListSelectionEvent e) {
          // Events fired while a mouse drag is still in progress are skipped, so enablement is
          // recomputed once per final selection.
          if (allList.getSelectionModel().getValueIsAdjusting() == false) handleSelection();
        }

        private void handleSelection() {
          //mutually exclusive selection
          if (!selectedList.getSelectionModel().isSelectionEmpty()) {
            if (!allList.getSelectionModel().isSelectionEmpty()) {
              selectedList.getSelectionModel().clearSelection();
            }
          }
          updateEnabled();
        }
      });

      selectedList = new JList();
      selectedList.setCellRenderer(new PaletteRenderer());
      selectedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      selectedList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        @Override
        public void valueChanged(final ListSelectionEvent e) {
          if (selectedList.getSelectionModel().getValueIsAdjusting() == false) handleSelection();
        }

        private void handleSelection() {
          //mutually exclusive selection
          if (!selectedList.getSelectionModel().isSelectionEmpty()) {
            if (!allList.getSelectionModel().isSelectionEmpty()) {
              allList.getSelectionModel().clearSelection();
            }
          }
          updateEnabled();
        }
      });
    }

    /**
     * With removeText the buttons keep only their icon, because the show/hide column is narrow.
     */
    private JButton[] createVisibilityButtons(final boolean removeText) {
      final JButton[] buttons;
      buttons = new JButton[]{
          createButton(showAction),
          createButton(hideAction)
      };
      if (removeText) {
        for (final JButton button : buttons) {
          button.setText(null);
        }
      }
      return buttons;
    }

    private JButton[] createMoveButtons(final boolean removeText) {
      final JButton[] buttons;
      buttons = new JButton[]{
          createButton(moveUpAction),
          createButton(moveDownAction)
      };
      if (removeText) {
        for (final JButton button : buttons) {
          button.setText(null);
        }
      }
      return buttons;
    }

    /**
     * Eight fixed slots in toolbar order. The New and Import Section actions are made here and not
     * kept in fields, so updateEnabled never turns them off.
     */
    private JButton[] createToolbarButtons() {
      int idx = -1;
      final com.syvoto.A.a.O context = createContext();
      final JButton[] buttons = new JButton[8];
      buttons[++idx] = createButton(createAction("NewSectionAction", context));
      buttons[++idx] = createButton(deleteAction);
      buttons[++idx] = createButton(renameAction);
      buttons[++idx] = createButton(editAction);
      buttons[++idx] = createButton(adoptAction);
      buttons[++idx] = createButton(createAction("ImportSectionAction", context));
      buttons[++idx] = createButton(exportAction);
      buttons[++idx] = createButton(importSymbolsAction);
      return buttons;
    }

    /**
     * Registers every button action with the palette bundle. An action that carries a "buttonIcon"
     * value gets an icon-only button; any other action keeps its text label.
     */
    private JButton createButton(Action action) {
      final JButton button = new JButton(register(action));
      final Icon icon = (Icon) action.getValue("buttonIcon");
      if (icon != null) {
        button.setIcon(icon);
        button.setText("");
      }
      return button;
    }

    /**
     * Five columns: toolbar buttons, left list, show/hide buttons, right list, move buttons. Row 0
     * holds the titles above the two lists.
     */
    private void layoutComponents() {
      this.setLayout(new GridBagLayout());

      final GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridy = 0;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.anchor = GridBagConstraints.FIRST_LINE_START;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(0, 1, 5, 0);

      constraints.gridx = 1;
      this.add(new TitledSeparator(new JLabel(localize("TitleAllPalettes")), 0, 10), constraints);
      constraints.gridx = 3;
      this.add(new TitledSeparator(new JLabel(localize("TitleSelectedPalettes")), 0, 10), constraints);

      final GridBagConstraints constraints2 = new GridBagConstraints();
      constraints2.gridy = 1;
      constraints2.gridx = 1;
      // Both list columns have weight 0.5, so they share extra width equally while the button
      // columns keep their natural width.
      constraints2.weightx = .5;
      constraints2.weighty = 1;
      constraints2.fill = GridBagConstraints.BOTH;
      this.add(new JScrollPane(allList), constraints2);
      constraints2.gridx = 3;
      this.add(new JScrollPane(selectedList), constraints2);
      constraints2.gridx = 0;
      constraints2.weightx = 0;
      constraints2.fill = GridBagConstraints.VERTICAL;
      constraints2.anchor = GridBagConstraints.FIRST_LINE_START;
      constraints2.insets = new Insets(0, 0, 0, 12);
      // The gap before button i is gaps[i - 1]. The 11-pixel gaps group the toolbar into
      // New/Delete/Rename, Edit/Adopt, Import/Export and Import Symbols; the last gap value is
      // never read.
      this.add(createButtonPanel(createToolbarButtons(), new int[]{5, 5, 11, 5, 11, 5, 11, 5}), constraints2);
      constraints2.gridx = 2;
      constraints2.anchor = GridBagConstraints.CENTER;
      constraints2.fill = GridBagConstraints.NONE;
      constraints2.insets = new Insets(0, 2, 0, 2);
      this.add(createButtonPanel(createVisibilityButtons(true), null), constraints2);
      constraints2.gridx = 4;
      this.add(createButtonPanel(createMoveButtons(true), null), constraints2);
    }

    /**
     * Stacks the buttons in one column at equal width. The first button has no top gap. Each later
     * button gets the matching gaps entry, or 5 when gaps is null or too short. An empty array
     * gives an empty panel.
     */
    protected JPanel createButtonPanel(final JButton[] buttons, final int[] gaps) {
      final JPanel subPanel = new JPanel(new GridBagLayout());

      final GridBagConstraints subConstraints = new GridBagConstraints();
      subConstraints.fill = GridBagConstraints.HORIZONTAL;
      subConstraints.weightx = 1;
      subConstraints.gridx = 0;
      subConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
      if (buttons.length == 0) {
        return subPanel;
      }
      subConstraints.gridy = 0;
      subPanel.add(buttons[0], subConstraints);
      for (int i = 1; i < buttons.length; i++) {
        final int gap = gaps != null && gaps.length >= i ? gaps[i - 1] : 5;
        subConstraints.insets = new Insets(gap, 0, 0, 0);
        subConstraints.gridy = i;
        // The last row takes all extra height, and with the top anchor this keeps the stack pinned
        // to the top of its cell.
        if (i == (buttons.length - 1)) {
          subConstraints.weighty = 1;
        }
        subPanel.add(buttons[i], subConstraints);
      }
      return subPanel;
    }
  }

  /**
   * Shows each entry as the label from T.ā for the result of HA.Ĉ(name), with the lock icon when
   * HA.ā returns true for that result and a blank icon otherwise.
   */
  static class PaletteRenderer extends DefaultListCellRenderer {
    private final Icon emptyIcon;
    private Icon lockIcon;

    PaletteRenderer() {
      setOpaque(true);
      try {
        // The icon is looked up through the palette bundle key; a RuntimeException during the
        // lookup falls back to an instance of I.
        this.lockIcon = com.syvoto.A.W.A_2.ā().ā(Icon.class, palette().ā("LockIcon.icon"));
      } catch (final RuntimeException e) { //fallback to default icon
        this.lockIcon = new I();
      }
      // Paints nothing but has the lock icon's size, so labels line up whether or not a row shows
      // the lock.
      emptyIcon = new Icon() {
        public void paintIcon(final Component component, final Graphics g, final int x, final int y) {
          //nothing
        }

        public int getIconWidth() {
          return lockIcon.getIconWidth();
        }

        public int getIconHeight() {
          return lockIcon.getIconHeight();
        }
      };
    }

    public Component getListCellRendererComponent(final JList list, final Object o, final int i, final boolean isSelected, final boolean isFocused) {
      // A null value, as in a combo with no selection, renders as a blank cell with no icon
      // change.
      if (o == null) {
        super.getListCellRendererComponent(list, null, i, isSelected, isFocused);
        return this;
      }
      final String name = (String) o;
      final com.syvoto.A.X.X section = HA.Ĉ(name);
      final String label = T.ā(section);
      super.getListCellRendererComponent(list, label, i, isSelected, isFocused);
      final Icon icon = HA.ā(section) ? lockIcon : emptyIcon;
      setIcon(icon);
      return this;
    }
  }

  /**
   * Sets a fixed grey foreground for rows for which selectedModel.ā(name) returns true, with a
   * lighter shade on selected rows so the text stays readable on the selection background.
   */
  class SelectedPaletteRenderer extends PaletteRenderer {
    public Component getListCellRendererComponent(final JList list, final Object o, final int i, final boolean isSelected, final boolean isFocused) {
      final Component c = super.getListCellRendererComponent(list, o, i, isSelected, isFocused);
      final String name = (String) o;
      if (selectedModel.ā(name)) {
        c.setForeground(isSelected ? Color.decode("#D9D9D9") : Color.decode("#444444"));
      }
      return c;
    }
  }
}
