/*
 * Lets the user change, per element type, the display names of user-editable properties, then
 * pushes the result into the terminology manager and out as a global value. At build time one
 * table is made for each type in TYPES_TO_CONFIGURE, each backed by pairs of a property name and
 * its current display name. Only the table for the type picked in the combo box sits in the scroll
 * pane. Edits to the second column are validated before they reach the pairs, and nothing is
 * applied until OK, which writes the pairs of every table, not just the visible one. Cancel only
 * hides the modal dialog and leaves the pairs as edited.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.propmg.flagset.TerminologyMappingInitializer;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.terminology.ConfigurableTermMapping;
import com.drarator.aurora.util.terminology.ConfigurationPair;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class TerminologyConfigurationGui extends HighlightedDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Column headers; their order matches the column indexes used by the table model, where 0
     * shows the default name and 1 the editable active name.
     */
    public static final String DEFAULT_NAME = "default name";
    public static final String ACTIVE_NAME = "active name";

    public static final String[] COLUMN_NAMES = {DEFAULT_NAME, ACTIVE_NAME};
    /**
     * Each entry keys a table in _tableMap and, with " instance" appended, names the property set
     * requested in getInfoForType.
     */
    public static final String[] TYPES_TO_CONFIGURE = {"activity", "flow", "constraint","resource"};

    /**
     * Set in initTypeOptionPanel and read by initTablePanel to pick the first table shown, so the
     * type panel must be built first.
     */
    protected String _activeType;

    /**
     * Filled once in initTables with one table per configurable type; _activeTable holds one of
     * these values.
     */
    protected Map<String,JTable> _tableMap;
    protected JTable             _activeTable;


    public TerminologyConfigurationGui(Frame owner) {
        super(owner, "Change Terminology Mappings", true);
        initGraphics();
    }

    protected void initGraphics() {

        JPanel primaryPanel = new JPanel(new BorderLayout());

        // Built before the table panel because it sets _activeType, which initTablePanel uses.
        JPanel typeChoicePanel = initTypeOptionPanel();
        primaryPanel.add(typeChoicePanel, BorderLayout.NORTH);

        JPanel tablePanel = initTablePanel();
        primaryPanel.add(tablePanel, BorderLayout.CENTER);

        JPanel buttonPanel = initButtonPanel();
        primaryPanel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(primaryPanel);
    }

    protected JPanel initTypeOptionPanel() {

        JPanel optionPanel = new JPanel();
        optionPanel.add(new JLabel("type:"));

        // The items are the TYPES_TO_CONFIGURE strings, which lets the listener cast the selected
        // item back to String.
        JComboBox typeSelector = new JComboBox(TYPES_TO_CONFIGURE);
        typeSelector.addItemListener(new TypeItemListener());
        _activeType = "activity";
        typeSelector.setSelectedItem( _activeType );
        optionPanel.add(typeSelector);

        return optionPanel;
    }

    protected JPanel initTablePanel() {
        initTables();

        JPanel tablePanel = new JPanel( new BorderLayout());
        // Starts on the activity table; later switches swap tables inside this scroll pane's
        // viewport.
        _activeTable = _tableMap.get( _activeType );
        tablePanel.add( new JScrollPane(_activeTable), BorderLayout.CENTER );
        return tablePanel;

    }

    protected void initTables() {

        _tableMap = new HashMap<String,JTable>();

        for ( String type : TYPES_TO_CONFIGURE ) {
            // This can return an empty list when the property manager has no names for a type; the
            // table is then shown with no rows.
            List<ConfigurationPair> configurations = getInfoForType(type);
            TerminologyTableModel tableModel = new TerminologyTableModel(configurations);
            JTable table = new JTable( tableModel );
            _tableMap.put(type,table);
        }
    }


    protected List<ConfigurationPair> getInfoForType(String type) {

        // For example, type "flow" asks for the user-editable property names of "flow instance".
        String[] properties = GuiModelElementWrapper._propMgr.getUserEditablePropNames(type + " instance");

        // Returns an empty list when no property names exist for the type.
        if ( properties == null ) return new ArrayList<ConfigurationPair>();

        List<ConfigurationPair> configurations = new ArrayList<ConfigurationPair>(properties.length);
        TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();

        for ( String prop : properties ) {
            // Each pair starts as the property name plus its current display text from the
            // translator; the second value is the one the table lets the user edit.
            configurations.add( new ConfigurationPair(prop,translator.getDisplay(prop)));
        }

        return configurations;
    }


    protected void setActiveType( String type ) {

        // The parent is the scroll pane's viewport the table was placed in at build time, so the
        // new table takes the old one's place.
        Container parent =  _activeTable.getParent();
        parent.remove( _activeTable );

        _activeTable = _tableMap.get( type );
        parent.add( _activeTable);
    }


    protected JPanel initButtonPanel() {

        JButton okButton = new JButton(new AbstractAction("OK") {
            public void actionPerformed(ActionEvent arg0) {
                // Commits an edit still open in a cell, so that value passes through setValueAt
                // and its checks before the pairs are read.
                if ( _activeTable.isEditing() ) {
                    _activeTable.getCellEditor().stopCellEditing();
                }
                updateTerminologyToReflectChanges();
                TerminologyConfigurationGui.this.setVisible(false);
            }
        });

        JButton cancelButton = new JButton(new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent arg0) {
                TerminologyConfigurationGui.this.setVisible(false);
            }
        });

        this.getRootPane().setDefaultButton( okButton );

        JPanel buttonPanel = new JPanel();
        buttonPanel.add( okButton );
        buttonPanel.add( cancelButton );
        return buttonPanel;

    }


    /**
     * First copies the pairs of all four tables into the configurable mappings, then sends the
     * whole mapping as one SetGlobalValue message under the keys "prop" and "value".
     */
    protected void updateTerminologyToReflectChanges() {
        for ( String type : TYPES_TO_CONFIGURE ) {
            JTable table = _tableMap.get(type);
            TerminologyTableModel model = (TerminologyTableModel) table.getModel();
            updateTerminologyToReflectChanges( model._configuration );
        }

        ConfigurableTermMapping mappings = GuiFacade.getTerminologyManager().getConfigurableMappings();
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("prop", "configurable terminology mappings");
        params.put("value", mappings.getTerminologyMappings());
        AuroraMessage msg = new AuroraMessage( "SetGlobalValue", params );

        GuiFacade.getDispatcher().sendMessage(msg);
    }



    protected boolean isAcceptablePropertyName( String prospectiveName ) {

        boolean acceptable = true;
        String warning = "";

        // Null or empty text is rejected first; otherwise uniqueness is checked across all tables,
        // not only the visible type. For example, retyping a row's own current text is rejected,
        // because that row's pair already holds the value.
        if ( prospectiveName == null || "".equals(prospectiveName)) {
            acceptable = false;
            warning = "Please enter a property name. \n\tAn empty value is not an acceptable mapping.";
        }
        else {
            if ( !isUniquePropertyName( prospectiveName)) {
                acceptable = false;
                warning = "You have already used property name \"" + prospectiveName + "\". \n\tPlease enter a unique property name.";
            }
        }

        if ( !acceptable ) {
            // The warning appears over the main window; the caller only receives the boolean.
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
                    warning,
                    "Invalid Property Name",
                    JOptionPane.WARNING_MESSAGE);
        }

        return acceptable;
    }



    protected boolean isUniquePropertyName( String prospectiveName ) {

        for ( String type : TYPES_TO_CONFIGURE ) {
            JTable table = _tableMap.get(type);
            TerminologyTableModel model = (TerminologyTableModel) table.getModel();
            for ( ConfigurationPair pair : model._configuration ) {
                // Null second values are skipped, so rows without a display name never block a
                // name.
                if ( pair.getSecond() != null && pair.getSecond().equals(prospectiveName) ) {
                    return false;
                }
            }
        }
        return true;
    }


    protected void updateTerminologyToReflectChanges( List<ConfigurationPair> configuration ) {

        ConfigurableTermMapping mappings = GuiFacade.getTerminologyManager().getConfigurableMappings();

        for ( ConfigurationPair config : configuration ) {
            // trySetMapping receives each row's property name and edited display name, in table
            // order.
            mappings.trySetMapping( config.getFirst(), config.getSecond() );
        }
    }



    /**
     * our type choice listener
     */
    protected class TypeItemListener implements ItemListener {
        public void itemStateChanged( ItemEvent event ) {
            // JComboBox fires one event for the deselected item and one for the newly selected
            // item, so setActiveType runs twice; the selection event comes last, leaving the new
            // type's table shown.
            System.out.println( "Set type to " + event.getItem() );
            setActiveType( (String) event.getItem() );
        }
    }


    protected class TerminologyTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        /**
         * Holds the list built in initTables; edits change these pair objects in place, and both
         * the OK path and the uniqueness check read them.
         */
        List<ConfigurationPair> _configuration;

        public TerminologyTableModel( List<ConfigurationPair> initConfig ) {
            _configuration = initConfig;
        }


        /**
         * Returns a count of the columns in the table.
         */
        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }


        /**
         * Returns the name of the column for the given column position.
         *
         * @param columnIndex The columns position, starting at 0.
         * @return The column name or null if the column index was invalid.
         */
        @Override
        public String getColumnName( int columnIndex ) {
            // Out-of-range indexes return null instead of throwing.
            if (columnIndex < 0 || columnIndex >= getColumnCount()) return null;
            return COLUMN_NAMES[ columnIndex ];
        }


        /**
         * Returns a count of the rows in the table.
         */
        public int getRowCount() {
            return _configuration.size();
        }


        /**
         * Returns the value from the table for the given row and column.
         *
         * @param rowIndex The rows position, starting at 0.
         * @param columnIndex The columns position, starting at 0.
         */
        public Object getValueAt( int rowIndex, int columnIndex ) {

            if (columnIndex < 0 || columnIndex >= getColumnCount()) return null;
            if (rowIndex < 0 || rowIndex >= getRowCount()) return null;

            ConfigurationPair settings = _configuration.get( rowIndex );

            if ( columnIndex == 0 ) {
                // Column 0 shows the property name passed through
                // TerminologyMappingInitializer.getMapping rather than the raw name, and it is
                // never editable.
                return TerminologyMappingInitializer.getMapping( settings.getFirst() );
            }
            else {
                return settings.getSecond();
            }
        }

        /**
         * Updates an entry in the table.
         *
         * @param aValue Entry value.
         * @param rowIndex The rows position, starting at 0.
         * @param columnIndex The columns position, starting at 0.
         */
        public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {

            if (columnIndex < 0 || columnIndex >= getColumnCount()) return;
            if (rowIndex < 0 || rowIndex >= getRowCount()) return;
            // Writes to column 0 are ignored, so only the active name can change.
            if ( columnIndex == 0 ) return;

            // A rejected value leaves the pair unchanged, so the cell shows its old text again.
            if ( isAcceptablePropertyName( (String) aValue ) ) {
                ConfigurationPair settings = _configuration.get( rowIndex );
                settings.setSecond( (String) aValue );
            }
        }

        /**
         * Indicates whether the given table cell can be edited.
         *
         * @param rowIndex     Row position of cell to edit.
         * @param columnIndex  Tables column position of cell to edit.
         */
        public boolean isCellEditable( int rowIndex, int columnIndex ) {
            if (columnIndex < 0 || columnIndex >= getColumnCount()) return false;
            if (rowIndex < 0 || rowIndex >= getRowCount()) return false;
            // Matches setValueAt: only column 1 of existing rows is editable.
            if ( columnIndex == 0 ) return false;
            return true;
        }

    }
}
