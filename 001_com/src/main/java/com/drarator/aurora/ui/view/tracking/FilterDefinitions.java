package com.drarator.aurora.ui.view.tracking;

import com.drarator.aurora.ui.view.dynamicslots.EnabledDateTimeWidget;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.tracking.filtration.AndEventFilter;
import com.drarator.aurora.ui.view.tracking.filtration.DateFilter;
import com.drarator.aurora.ui.view.tracking.filtration.EventFilter;
import com.drarator.aurora.ui.view.tracking.filtration.OrEventFilter;
import com.drarator.aurora.ui.view.tracking.filtration.StringMatchFilter;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.tracking.events.TrackableEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

@SuppressWarnings("serial")
public class FilterDefinitions extends HighlightedDialog {
    //-------------
    //
    // PUBLIC
    // 
    //-------------   
    
    protected enum ButtonClicked {
        OK, CANCEL;
    }
    
    //-------------
    //
    // PRIVATE
    // 
    //-------------
    private static final Map<StringMatchFilter.MatchBasis, String> MATCH_BASIS_MAP = new HashMap<StringMatchFilter.MatchBasis, String>();
    static {
        MATCH_BASIS_MAP.put(StringMatchFilter.MatchBasis.EQUALS, "equals");
        MATCH_BASIS_MAP.put(StringMatchFilter.MatchBasis.CONTAINS, "contains");
        MATCH_BASIS_MAP.put(StringMatchFilter.MatchBasis.STARTS_WITH, "starts with");
        MATCH_BASIS_MAP.put(StringMatchFilter.MatchBasis.ENDS_WITH, "ends with");
    }
    
    private static final String ALL_USER_NAMES_ITEM = "[all users]";

    //---------------
    // Widgets
    //---------------
    private JLabel _dateRangeLabel;
    private EnabledDateTimeWidget _startDate;
    private EnabledDateTimeWidget _endDate;

    private JLabel _elNameLabel;
    private JTextField _elNameField;
    private JComboBox _elNameMatchBasis;

    private JLabel _userNameLabel;
    private JComboBox _userNameCB;

    private JLabel _propsOfInterestLabel;
    private JCheckBox _propsOfInterestCB;
    private JList _propsOfInterestList;

    //---------------
    // Other vars
    //---------------
    private ButtonClicked _buttonClicked;
    private final EventHistoryDataSource _eventDataSource;

    //---------------
    // Protected
    //---------------
    protected JButton _okButton;
    protected JButton _cancelButton;
    
    /**
     * Constructor
     */
    public FilterDefinitions(JDialog owner, EventHistoryDataSource dataSource) {
        super(owner, true);
        this.setTitle(this.getDialogTitle());

        _eventDataSource = dataSource;

        this.initGraphics();
    }

    /**
     * @return the title of this dialog.
     */
    protected String getDialogTitle() {
        return "Filter Definitions";
    }

    /**
     * Displays the FilterDefinitions dialog. As soon as the user clicks OK or Cancel, the dialog
     * will disappear and this method will return.
     *
     * @param userInput the {@link UserInput} object containing values to use in initing the various
     *          widgets, or null if the defaults are to be used instead.
     * @return {@code ButtonClicked.OK} if the user clicked on the OK button, or
     *          {@code ButtonClicked.CANCEL} if the user clicked on the Cancel button.
     */
    public ButtonClicked showDialog(UserInput userInput) {
        // The user names and property lists are rebuilt from the data source on every show, and
        // before the saved input is applied, so a stored selection can be matched against the
        // current entries.
        this.repopulateUserNameCB();
        this.repopulatePropsOfInterestList();
        this.initValuesForWidgets(userInput);

        // Assume the user doesn't click on OK...
        _buttonClicked = ButtonClicked.CANCEL;
        // The dialog is modal (see the constructor's super call), so this call blocks until a
        // button listener hides the dialog.
        this.setVisible(true);
        return _buttonClicked;
    }

    /**
     * @return the {@link UserInput} object represented by what the user entered in the dialog.
     */
    public UserInput getUserInput() {
        UserInput userInput = new UserInput();

        // Get start date (possibly <code>null</code>)
        userInput._theStartDate = _startDate.getDate();

        // Get end date (possibly null) and extend it to the end of its minute
        ShaiCalendar endDate = _endDate.getDate();
        if (endDate != null) {
            // Only the seconds are pushed to 59; milliseconds are left as set, e.g. an end of
            // 10:42 becomes 10:42:59.
            endDate.set(Calendar.SECOND, 59);
        }
        userInput._theEndDate = endDate;

        // Get element name and comparison basis
        String elName = _elNameField.getText().trim();
        userInput._elNameComparisonStr = elName;
        // The match basis is read only when a name was typed, so an empty field leaves it null and
        // buildEventFilter adds no name filter.
        if (elName.length() > 0) {
            userInput._theElNameMatchBasis = (StringMatchFilter.MatchBasis) _elNameMatchBasis.getSelectedItem();
        }

        // Get user name
        userInput._userName = (String) _userNameCB.getSelectedItem();

        // Get props of interest
        boolean includeAllPropsOfInterest = _propsOfInterestCB.isSelected();
        userInput._includeAllPropsOfInterest = includeAllPropsOfInterest;
        if (!includeAllPropsOfInterest) {
            // Left null when "Include all" is ticked; buildEventFilter reads it only when that
            // flag is false.
            userInput._propsOfInterest = _propsOfInterestList.getSelectedValues();
        }

        return userInput;
    }

    //-------------
    //
    // PRIVATE
    // 
    //-------------
    /**
     * Inits the swing components, adds listeners to them, and adds them to the dialog.
     */
    private void initGraphics() {
        this.initComponents();
        this.addListenersToComponents();
        this.addComponents();
    }

    /**
     * Updates the user names combo box based on the user names offered by the event data source.
     */
    private void repopulateUserNameCB() {
        // Get the list of possible user names
        List<String> possibleUserNames = _eventDataSource.getPossibleUserNames();

        // Populate the combo box model
        DefaultComboBoxModel cbModel = new DefaultComboBoxModel();
        // The placeholder always sits at index 0, and buildEventFilter compares against it to skip
        // the user filter.
        cbModel.addElement(ALL_USER_NAMES_ITEM);
        for (String name : possibleUserNames) {
            cbModel.addElement(name);
        }

        // Now update the JComboBox
        _userNameCB.setModel(cbModel);
        // Falls back to all users; a saved user name set later replaces this only if it is still
        // among the items.
        _userNameCB.setSelectedIndex(0);
    }

    /**
     * Updates the Properties of Interest list based on the property names offered by the event
     * data source.
     */
    private void repopulatePropsOfInterestList() {
        // Get the list of possible property names
        List<String> possibleProps = _eventDataSource.getPossiblePropNames();

        // Populate the list model
        DefaultListModel listModel = (DefaultListModel) _propsOfInterestList.getModel();
        listModel.clear();
        for (String propName : possibleProps) {
            listModel.addElement(propName);
        }
    }

    /**
     * Initializes the components in this dialog, based on the values contained in {@code userInput}. 
     *
     * @param userInput the {@link UserInput} object containing values to use in initing the various
     *          widgets, or null if the defaults are to be used instead.
     * @see #initValuesForDateRangeWidgets(UserInput)
     */
    private void initValuesForWidgets(UserInput userInput) {
        // Initialize the Date Range widgets
        this.initValuesForDateRangeWidgets(userInput);

        // Initialize remaining widgets
        if (userInput != null) {
            // A blank saved name leaves the field and match basis at their current values.
            if (userInput._elNameComparisonStr.length() > 0) {
                _elNameField.setText(userInput._elNameComparisonStr);
                _elNameMatchBasis.setSelectedItem(userInput._theElNameMatchBasis);
            }
            _userNameCB.setSelectedItem(userInput._userName);
            if (!userInput._includeAllPropsOfInterest) {
                _propsOfInterestCB.setSelected(false);
                _propsOfInterestList.setEnabled(true);
                DefaultListModel listModel = (DefaultListModel) _propsOfInterestList.getModel();
                ListSelectionModel selModel = _propsOfInterestList.getSelectionModel();
                for (Object propName : userInput._propsOfInterest) {
                    // Saved properties no longer offered by the data source are dropped from the
                    // selection.
                    int index = listModel.indexOf(propName);
                    if (index != -1) {
                        selModel.addSelectionInterval(index, index);
                    }
                }
            } else {
                // With everything included the list is disabled, matching what the check box
                // listener does when ticked.
                _propsOfInterestCB.setSelected(true);
                _propsOfInterestList.setEnabled(false);
            }
        } else {
            _propsOfInterestCB.setSelected(true);
            _propsOfInterestList.setEnabled(false);
        }
    }

    /**
     * Initializes the different components for this class.
     */
    private void initComponents() {
        _dateRangeLabel = new JLabel("Date Range");
        Font boldFont = _dateRangeLabel.getFont().deriveFont(Font.BOLD);
        _dateRangeLabel.setFont(boldFont);
        // Both widgets start from a new calendar; initValuesForDateRangeWidgets overwrites them
        // when a date is known.
        _startDate = new EnabledDateTimeWidget(new ShaiCalendar());
        _endDate = new EnabledDateTimeWidget(new ShaiCalendar());

        _elNameLabel = new JLabel("Element Name");
        _elNameLabel.setFont(boldFont);
        _elNameField = new JTextField(25);
        // The combo holds the enum values themselves, so getUserInput can cast the selection
        // straight back to MatchBasis.
        _elNameMatchBasis = new JComboBox(StringMatchFilter.MatchBasis.values());
        _elNameMatchBasis.setRenderer(new MatchBasisCellRenderer());

        _userNameLabel = new JLabel("User Name");
        _userNameLabel.setFont(boldFont);
        _userNameCB = new JComboBox();

        _propsOfInterestLabel = new JLabel("Properties of Interest");
        _propsOfInterestLabel.setFont(boldFont);
        _propsOfInterestCB = new JCheckBox("Include all");
        _propsOfInterestList = new JList(new DefaultListModel());
        _propsOfInterestList.setVisibleRowCount(4);

        _okButton = new JButton("OK");
        _cancelButton = new JButton("Cancel");
    }

    /**
     * Adds action listeners to the various components for this class.
     */
    private void addListenersToComponents() {
        _propsOfInterestCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Any selection is cleared whenever the box is toggled, so unticking always starts
                // from an empty choice.
                _propsOfInterestList.clearSelection();
                _propsOfInterestList.setEnabled(!_propsOfInterestCB.isSelected());
            }
        });

        // One shared listener serves both buttons; it tells them apart by event source.
        ActionListener al = new ButtonActionListener();
        _okButton.addActionListener(al);
        _cancelButton.addActionListener(al);
    }

    /**
     * Adds the components to this dialog.
     */
    private void addComponents() {
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));

        JPanel userInputPanel = new JPanel();
        userInputPanel.setLayout(new BoxLayout(userInputPanel, BoxLayout.Y_AXIS));
        _dateRangeLabel.setAlignmentX(.5f);
        userInputPanel.add(_dateRangeLabel);
        JPanel subpanel = new JPanel(new FlowLayout());
        subpanel.add(_startDate);
        subpanel.setAlignmentX(.5f);
        userInputPanel.add(subpanel);
        JLabel label = new JLabel("to");
        label.setAlignmentX(.5f);
        userInputPanel.add(label);
        subpanel = new JPanel(new FlowLayout());
        subpanel.add(_endDate);
        subpanel.setAlignmentX(.5f);
        userInputPanel.add(subpanel);

        _elNameLabel.setAlignmentX(.5f);
        userInputPanel.add(_elNameLabel);
        subpanel = new JPanel(new FlowLayout());
        subpanel.add(_elNameMatchBasis);
        subpanel.add(_elNameField);
        subpanel.setAlignmentX(.5f);
        userInputPanel.add(subpanel);

        _userNameLabel.setAlignmentX(.5f);
        userInputPanel.add(_userNameLabel);
        _userNameCB.setAlignmentX(.5f);
        subpanel = new JPanel(new FlowLayout());
        subpanel.add(_userNameCB);
        subpanel.setAlignmentX(.5f);
        userInputPanel.add(subpanel);

        _propsOfInterestLabel.setAlignmentX(.5f);
        userInputPanel.add(_propsOfInterestLabel);
        subpanel = new JPanel(new BorderLayout());
        subpanel.add(_propsOfInterestCB, BorderLayout.NORTH);
        subpanel.add(new JScrollPane(_propsOfInterestList), BorderLayout.CENTER);
        subpanel.setAlignmentX(.5f);
        userInputPanel.add(subpanel);
        contentPane.add(userInputPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        this.addButtons(buttonPanel);

        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        this.setContentPane(contentPane);
    }

    /**
     * Adds buttons to the provided buttonPanel.
     */
    protected void addButtons(JPanel buttonPanel) {
        buttonPanel.add(_okButton);
        buttonPanel.add(_cancelButton);
    }

    /**
     * Initializes the Date Range components for this class.
     * 
     * @param userInput the {@link UserInput} object containing values to use in initing the various
     *          widgets. If the value for {@link UserInput#_theStartDate} is null, then the earliest
     *          start date of the event data source will be used for the 'from' field, instead.
     *          Similarly, if the value for {@link UserInput#_theEndDate} is null, then the latest
     *          end date of the event data source will be used for the 'to' field, instead.
     */
    private void initValuesForDateRangeWidgets(UserInput userInput) {
        // Fetch the default date range from the data source
        ShaiCalendar startDate = _eventDataSource.getEarliestStartDate();
        ShaiCalendar endDate = _eventDataSource.getLatestEndDate();

        // With no saved start date the earliest event date is used; when the source has no events
        // the widget keeps its initial value.
        if ((userInput == null) || (userInput._theStartDate == null)) {
            if (startDate != null) {
                _startDate.setDate(startDate);
            }
        } else {
            _startDate.setDate(userInput._theStartDate);
            // Only dates the user saved earlier switch the widget to editable.
            _startDate.setEditable(true);
        }

        if ((userInput == null) || (userInput._theEndDate == null)) {
            if (endDate != null) {
                _endDate.setDate(endDate);
            }
        } else {
            _endDate.setDate(userInput._theEndDate);
            _endDate.setEditable(true);
        }
    }

    /**
     * Renderer used to display the wording for the different {@link StringMatchFilter.MatchBasis}
     * options in {@link #_elNameMatchBasis}.
     */
    private class MatchBasisCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The renderer shows the wording from MATCH_BASIS_MAP instead of the enum constant
            // name.
            this.setText(MATCH_BASIS_MAP.get(value));
            return this;
        }
    }

    /**
     * The ActionListener for the OK and Cancel buttons for this dialog.
     */
    private class ButtonActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == _okButton) {
                _buttonClicked = ButtonClicked.OK;
            }
            FilterDefinitions.this.setVisible(false);
        }
    }// end class ButtonActionListener

    /**
     * Represents the user input from this dialog, specified via
     * {@link FilterDefinitions#getUserInput()}. In particular, contains all the data necessary to
     * create an {@link EventFilter} object for the chosen criteria.
     */
    protected class UserInput {
        private ShaiCalendar _theStartDate;
        private ShaiCalendar _theEndDate;
        private StringMatchFilter.MatchBasis _theElNameMatchBasis;
        private String _elNameComparisonStr;
        private String _userName;
        private boolean _includeAllPropsOfInterest;
        private Object[] _propsOfInterest;

        /**
         * @return an {@link EventFilter} object set up based on the data contained in this object.
         */
        protected EventFilter buildEventFilter() {
            AndEventFilter aef = new AndEventFilter();
            //---------
            // Date Range
            //---------
            //Start Date
            if (_theStartDate != null) {
                aef.addFilter(new DateFilter(_theStartDate, DateFilter.DateRel.GREATER_THAN));
            }
            //End Date
            if (_theEndDate != null) {
                // Repeats the end-of-minute extension so a UserInput built elsewhere still covers
                // its whole final minute; this changes the stored calendar itself.
                _theEndDate.set(Calendar.SECOND, 59);
                aef.addFilter(new DateFilter(_theEndDate, DateFilter.DateRel.LESS_THAN));
            }
            
            //---------
            // Element Name
            //---------
            if (_elNameComparisonStr.length() > 0) {
                aef.addFilter(new StringMatchFilter(_elNameComparisonStr,
                        StringMatchFilter.AttributeToMatch.ELEMENT_NAME, _theElNameMatchBasis));
            }

            //---------
            // User Name
            //---------
            if (!_userName.equals(ALL_USER_NAMES_ITEM)) {
                StringMatchFilter smFilter = new StringMatchFilter(_userName,
                        StringMatchFilter.AttributeToMatch.USER_NAME);
                aef.addFilter(smFilter);
            }

            //---------
            // Props of Interest
            //---------
            if (!_includeAllPropsOfInterest) {
                // Nothing selected while "Include all" is off means no event can pass, instead of
                // applying no property filter at all.
                if (_propsOfInterest.length > 0) {
                    OrEventFilter oef = new OrEventFilter();
                    for (Object propName : _propsOfInterest) {
                        oef.addFilter(new StringMatchFilter((String) propName,
                                StringMatchFilter.AttributeToMatch.PROPERTY_NAME));
                    }
                    
                    // Finalize the AndEventFilter
                    aef.addFilter(oef);
                } else {
                    aef.addFilter(new NeverMatchesEventFilter());
                }
            }

            return aef;
        }        
    }// end inner class

    /**
     * Always rejects, so an And filter holding it matches nothing.
     */
    private class NeverMatchesEventFilter extends EventFilter {
        @Override
        public boolean passesFilter(TrackableEvent event) {
            return false;
        }
    }// end inner class
}
