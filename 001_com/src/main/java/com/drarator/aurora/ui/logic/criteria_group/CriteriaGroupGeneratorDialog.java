/*
 * Modal dialog that turns the property values of a CriteriaGroupGenerator into groups the caller
 * can use. The user picks a property, then either one group per distinct value or a bucketed split
 * into N groups, and a list shows a preview of the result. Every property, radio, divisions or
 * user attribute change runs buildValueList, which refills the shared _groups list that backs the
 * preview model. On OK, transferSelectedGroups copies the chosen rows (or all rows if none are
 * chosen) into _selectedGroups, and the optional validator must accept them. Callers read
 * isAccepted and then getSelectedGroups after the dialog closes.
 */
package com.drarator.aurora.ui.logic.criteria_group;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.util.terminology.TranslationMap;
import com.dordelio.swingutils.HintPanelBuilder;
import com.dordelio.swingutils.event.EventListenerUtils;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractListModel;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * @param <T> A type that extends {@link CriteriaGroup}.
 */
public class CriteriaGroupGeneratorDialog<T extends CriteriaGroup> extends PositionMemoryDialog {
    private static final long serialVersionUID = -6206923354519274262L;

    /**
     * This list model just prints out the headers set in the group so that the
     * user knows what criteria will be applied if that group is selected
     */
    private class ValueListModel extends AbstractListModel<String> {
        private static final long serialVersionUID = 8735733967016156134L;

        @Override
        public String getElementAt(int index) {
            // Each row is the group's headers joined by single spaces, so headers ["a", "b"] show
            // as "a b"; the model reads _groups live and keeps no copy.
            T group = _groups.get(index);
            return Joiner.on(' ').join(group.getHeaders());
        }

        @Override
        public int getSize() {
            return _groups.size();
        }

        public void publishUpdate() {
            // One event covers the whole range so the JList re-reads every row after
            // buildValueList has replaced the contents of _groups.
            fireContentsChanged(_listModel, 0, getSize() - 1);
        }
    }

    /*
     * Helpers
     */
    private final CriteriaGroupGenerator<T> _groupGenerator;

    /*
     * UI elements
     */
    private JComboBox<String> _propertyBox;
    private JList<String> _valueList;
    private ValueListModel _listModel;
    private JRadioButton _noBucketRadio;
    private JRadioButton _bucketRadio;
    private NumberField _divisionsField;

    private JPanel _userAttributeNameSelectionPanel;
    private JComboBox<String> _userAttributeNameComboBox;
    private DefaultComboBoxModel<String> _userAttributeNameComboBoxModel;
    private UserAttributeNameSelectionListener _userAttributeNameSelectionListener;
    /**
     * Rebuilds the preview when a user attribute is picked; _ignoreSelections stops rebuilds while
     * selectedPropertyChanged refills the combo model.
     */
    private class UserAttributeNameSelectionListener implements ItemListener {
        private boolean _ignoreSelections = false;

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Deselect events are dropped, so moving from one attribute to another gives one
            // rebuild rather than two.
            if (_ignoreSelections || e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            buildValueList();
        }
    }

    /*
     * Data lists
     */
    private final List<T> _groups = Lists.newArrayList();
    /**
     * Filled only when OK is pressed, and read through getSelectedGroups.
     */
    private final List<T> _selectedGroups = Lists.newArrayList();

    /**
     * Becomes true only when OK passes the validator; Cancel leaves it false.
     */
    private boolean _accepted;

    /**
     * Static, so one Rectangle is shared by every instance of this dialog and handed to the
     * superclass constructor.
     */
    private static final Rectangle _savedBounds = new Rectangle();
    /**
     * Null means OK accepts any selection.
     */
    private Predicate<List<T>> _selectionValidator;

    public CriteriaGroupGeneratorDialog(Window owner, CriteriaGroupGenerator<T> groupGenerator) {
        super(owner, "Automatically Generate Groups", true,
                350, 400, _savedBounds);
        // Must be assigned before createMainPanel runs, because building the panel asks the
        // generator for its property names.
        _groupGenerator = groupGenerator;

        _accepted = false;

        add(createMainPanel());
    }

    /**
     * Sets a check that the selected groups must pass before the dialog is
     * accepted on OK.
     */
    public void setSelectionValidator(Predicate<List<T>> selectionValidator) {
        // The predicate receives the live _selectedGroups list at OK time; returning false keeps
        // the dialog open.
        _selectionValidator = selectionValidator;
    }

    /**
     * You should check this flag before retrieving the groups.
     *
     * @return true if the user accepted the dialog
     */
    public boolean isAccepted() {
        return _accepted;
    }

    /**
     * @return a list of group objects built from the selected values. This
     *         should be called after the dialog has closed. You should also
     *         check {@link #isAccepted()} and leave early if the dialog was
     *         canceled.
     */
    public ImmutableList<T> getSelectedGroups() {
        // The copy is taken so that later changes to _selectedGroups do not show up in the list
        // already returned.
        return ImmutableList.copyOf(_selectedGroups);
    }

    protected JComponent createMainPanel() {
        String shortHint = "Select a property then choose how to generate the rules";
        String longHint = "If you choose 'One Group Per Value', Aurora will generate one rule for each distinct property value.<br>"
                + "<br>"
                + "If you choose 'Create Groups:', you must enter a whole number greater than or equal to two in the adjacent text "
                + "field. Aurora will evenly divide the distinct property values into that number of groups.<br>"
                + "<br>"
                + "In both cases, the list at the bottom previews the rules that Aurora will generate. "
                + "Note that if the property is not set for any element, this list will include a rule, listed as '&lt;None&gt;', "
                + "for those elements.";
        longHint = GuiUtil.getPackableMultilineText(longHint, 400);
        JPanel hintPanel = new HintPanelBuilder()
                .setShortHint(shortHint)
                .setLongHint(longHint)
                .setLongHintButtonIcon(GuiUtil.HELP_ICON)
                .setLongHintDialogTitle(getTitle())
                .build();

        // These are the display names; getRealPropertyName maps the selected one back before it is
        // passed to the generator.
        Collection<String> propertyNames = _groupGenerator.getPropertyNames();
        _propertyBox = new JComboBox<>(propertyNames.toArray(new String[0]));
        // With no initial selection nothing is built until the user's first pick fires a SELECTED
        // event.
        _propertyBox.setSelectedItem(null);
        _propertyBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED is handled, so one change of property causes one rebuild.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    selectedPropertyChanged();
                }
            }
        });

        _listModel = new ValueListModel();
        _valueList = new JList<>(_listModel);

        _noBucketRadio = new JRadioButton("One Group Per Value");
        _bucketRadio = new JRadioButton("Create Groups:");
        ButtonGroup bucketGroup = new ButtonGroup();
        bucketGroup.add(_noBucketRadio);
        bucketGroup.add(_bucketRadio);

        // The default is set before the radio listener is attached, so it does not trigger a
        // rebuild while no property is chosen.
        _noBucketRadio.setSelected(true);
        ItemListener radioListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Both radios share this listener; a switch fires SELECTED on one and
                    // DESELECTED on the other, so bucketingChanged runs once.
                    bucketingChanged();
                }
            }
        };
        _bucketRadio.addItemListener(radioListener);
        _noBucketRadio.addItemListener(radioListener);

        _divisionsField = new NumberField(5, false, true);
        _divisionsField.setToolTipText("Enter a whole number greater than or equal to two");
        // The field stays disabled until the bucket radio is selected; bucketingChanged toggles
        // it.
        _divisionsField.setEnabled(false);

        // Every edit rebuilds the preview, and an empty value or a number under two leaves the
        // preview empty.
        EventListenerUtils.addTextChangedListener(_divisionsField, this::bucketingChanged);

        JButton okButton = new JButton("OK");
        // Pressing Enter acts as OK.
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The transfer must come before the validator, because the validator reads
                // _selectedGroups.
                transferSelectedGroups();
                // On rejection the dialog stays open with _accepted false, and _selectedGroups
                // keeps the rejected transfer until the next OK.
                if (_selectionValidator == null || _selectionValidator.test(_selectedGroups)) {
                    _accepted = true;
                    dispose();
                }
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Closing here leaves _accepted false, so callers must ignore getSelectedGroups.
                dispose();
            }
        });

        _userAttributeNameComboBoxModel = new DefaultComboBoxModel<>();
        _userAttributeNameComboBox = new JComboBox<>(_userAttributeNameComboBoxModel);
        _userAttributeNameSelectionListener = new UserAttributeNameSelectionListener();
        _userAttributeNameComboBox.addItemListener(_userAttributeNameSelectionListener);
        _userAttributeNameSelectionPanel = new JPanel(new MigLayout("insets 0"));
        _userAttributeNameSelectionPanel.add(new JLabel("Select the user attribute:"));
        _userAttributeNameSelectionPanel.add(_userAttributeNameComboBox);
        // Shown only for the "user attributes" property; with hidemode 3 the hidden panel takes no
        // space in the layout.
        _userAttributeNameSelectionPanel.setVisible(false);

        JPanel panel = new JPanel(new MigLayout("fill, nogrid, hidemode 3"));
        panel.add(hintPanel, "wrap, gapbottom 10");
        panel.add(new JLabel("Property:"));
        panel.add(_propertyBox, "growx, wrap");

        panel.add(_userAttributeNameSelectionPanel, "wrap");

        panel.add(_noBucketRadio, "wrap");
        panel.add(_bucketRadio);
        panel.add(_divisionsField, "grow, wrap");
        panel.add(new JScrollPane(_valueList), "push, grow, wrap");
        // span and split put OK and Cancel together on one centred final row.
        panel.add(okButton, "span, split, center, gaptop 10");
        panel.add(cancelButton);

        return panel;
    }

    private String getRealPropertyName() {
        TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
        // Turns the displayed term back into the internal name that the generator and the "user
        // attributes" checks expect.
        String realPropertyName = translator.getReal((String) _propertyBox.getSelectedItem());
        return realPropertyName;
    }

    private void selectedPropertyChanged() {
        String realPropertyName = getRealPropertyName();

        // The check uses the real name, so it does not depend on the terminology shown to the
        // user.
        boolean isUserAttributes = "user attributes".equals(realPropertyName);
        _userAttributeNameSelectionPanel.setVisible(isUserAttributes);
        if (isUserAttributes) {
            // Refilling the model can change the combo selection and fire events, so rebuilds are
            // suppressed until the list is complete.
            _userAttributeNameSelectionListener._ignoreSelections = true;
            _userAttributeNameComboBoxModel.removeAllElements();
            // The placeholder sits at index 0; buildValueList treats index 0 as no attribute
            // chosen.
            _userAttributeNameComboBoxModel.addElement("<none>");
            _groupGenerator.getUserAttributeNames().forEach(_userAttributeNameComboBoxModel::addElement);
            _userAttributeNameSelectionListener._ignoreSelections = false;
        }

        boolean canBucket = _groupGenerator.canBucketProperty(realPropertyName);
        _bucketRadio.setEnabled(canBucket);
        // If bucket mode was selected, this switch fires the radio listener and rebuilds once, and
        // the call below rebuilds again.
        if (!canBucket) {
            _noBucketRadio.setSelected(true);
        }
        buildValueList();
    }

    private void bucketingChanged() {
        // The divisions count can be edited only in bucket mode.
        _divisionsField.setEnabled(_bucketRadio.isSelected());
        buildValueList();
    }

    private void buildValueList() {
        // A wait cursor over the dialog shows that the generator is working while the list is
        // rebuilt.
        getGlassPane().setVisible(true);
        getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        String propertyName = getRealPropertyName();

        // Clearing first means any path that adds nothing, such as a missing or too-small division
        // count, leaves the preview empty.
        _groups.clear();

        if (_noBucketRadio.isSelected()) {
            // non-bucketed value list
            boolean isUserAttributes = "user attributes".equals(propertyName);
            if (isUserAttributes && _userAttributeNameComboBox.getSelectedIndex() > 0) {
                String userAttrName = (String) _userAttributeNameComboBox.getSelectedItem();
                _groups.addAll(_groupGenerator.buildUserAttributeValueList(userAttrName));
            } else {
                List<T> valueList = _groupGenerator.buildValueList(propertyName, null);
                _groups.addAll(valueList);
            }
        } else {
            // bucketed value list. check number in divisions field first.
            Number number = _divisionsField.getNumber();
            if (number != null) {
                int numGroups = number.intValue();
                // Below two nothing is built; for example, 1 leaves the list empty and 3 asks for
                // three buckets.
                if (numGroups >= 2) {
                    List<T> groups = _groupGenerator.buildBucketedValueList(propertyName, numGroups);
                    _groups.addAll(groups);
                }
            }
        }

        // The old selection is cleared because its indices pointed into the replaced group list.
        _listModel.publishUpdate();
        _valueList.clearSelection();

        getGlassPane().setCursor(Cursor.getDefaultCursor());
        getGlassPane().setVisible(false);
    }

    private void transferSelectedGroups() {
        _selectedGroups.clear();
        int[] selectedIdxs = _valueList.getSelectedIndices();
        // With no rows selected every previewed group is taken; with rows 1 and 3 selected of
        // five, only those two are taken, in index order.
        if (selectedIdxs.length == 0) {
            _selectedGroups.addAll(_groups);
        } else {
            for (int idx : selectedIdxs) {
                _selectedGroups.add(_groups.get(idx));
            }
        }
    }

}
