package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.ModelElementPropertyMap;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationView;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ConfigurableColumnTabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.InclusionCriteria;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorContext;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorFilterer;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorSorter;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularParseException;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularParseWarning;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ActivityConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.config.TabularEditorSettings;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.integrated.FilterDefinitionDialog;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.ui.view.table.TableSorterDelegate;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.ComparisonObject;
import com.drarator.boeing.analysis.comparison.detailed.DetailedComparisonResults;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.AbstractIdentifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryResourceRequirement;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public abstract class ComparisonTableEditor extends AuroraTab 
    implements ConfigurableColumnTabularEditor
{
    private static final long serialVersionUID = -2000002787841570709L;
    
    // -------------------------------------------------------
    // Constants
    // -------------------------------------------------------

    /** Metadata for this UI component */
    public static final PluginMetadata METADATA = 
        PluginMetadata.create("title", "Detailed Comparison");

    /** Used to persist preference for column selection configuration dialog */
    private static final Rectangle CONFIGURATION_SAVED_BOUNDS = new Rectangle();
    
    public static final String PREDECESSOR_COLUMN_NAME = "predecessors";
    public static final String SUCCESSOR_COLUMN_NAME = "successors";
    public static final String OTHER_NEIGHBORS_COLUMN_NAME = "other neighbors";
    public static final String CAP_CHANGE_COLUMN_NAME = "capacity change";

    public static final String REQUIREMENTS_COLUMN_NAME = "all requirements";
    
    public static final boolean ENABLE_REQUIREMENTS = false;
    
    public static final boolean ENABLE_CONSTRAINTS = false;

    /** Contains the data model reference to the loaded model element data */
    protected SchedulingGuiDataModel _dataModel;

    /** The underlying controlled table used for rendering and editing various element */
    protected JTable _table;
    
    /** The underlying controlled table used for rendering and comparing various element */
    private JTable _compTable;
    
    /** The model controlling the JTable. */
    protected TabularEditorModel _model;

    /** The model containing the comparison data for the comparison JTable. */
    protected ComparisonTableModel _compModel;

    /** Used to filter out all but the relevant elements */
    private TabularEditorFilterer _filterer;

    /** Contains information about the active filter(s) */
    private FiltrationContext _filtrationContext;

    /** Performs row-based sorting and exposes it via the model */
    private TableSorter _sorter;

    /** Delegates to the original sorter, but has a model link to the comparison one */
    private TableSorter _compSorter;

    /** Indicates if only elements that differ should be shown */
    private boolean _relevantRowsOnly;
    
    /** Indicates if only columns with differing elements should be shown */
    private boolean _relevantColsOnly;

    /** Indicates the criteria for elements to include */
    private RowInclusionCriteria _rowInclusionCriteria;

    /** Indicates the criteria for columns to include */
    private ColumnInclusionCriteria _columnInclusionCriteria;

    /** List of properties that, among included entities, have different data */
    protected HashSet<String> _differingProperties;

    /** Root of the comparison data */
    protected DetailedComparisonResults _comparisonResults;

    /** Table for resolving textual ids to objects */
    protected Map<String, Identifier> _ipToIdMap;

    /** 
     * Indicates whether or not the model data loaded from the cache (in which case certain elements
     * will be missing from the tables).
     */
    protected boolean _isInCacheMode;

    /** Handle to the toolbar being used */
    private JToolBar _toolBar;
    
    protected boolean _hasPredDifferences;
    protected boolean _hasSuccDifferences;
    protected boolean _hasOtherNeighDifferences;
    protected boolean _hasCapChangeDifferences;
    protected boolean _hasReqDifferences;

    /** Allow for holding reference to configuration object */
    protected ConfigObject _config;

    //---------------------------------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------------------------------
    
    public ComparisonTableEditor()
    {
        // The comparison results must be non-null before initTextIdToIdentifierMapping runs, so
        // this constructor fails unless that method is overridden.
        this(null);
    }
    
    public ComparisonTableEditor(DetailedComparisonResults comparisonResults)
    {
        _isInCacheMode = false;
        _hasPredDifferences = false;
        _hasSuccDifferences = false;
        _hasOtherNeighDifferences = false;
        _hasCapChangeDifferences = false;
        _hasReqDifferences = false;

        // Set up the data repository
        _comparisonResults = comparisonResults;

        // Initialize the text id to identifier table
        initTextIdToIdentifierMapping();
    }
    
    /**
     * Information regarding which columns should be included.
     */
    protected class ColumnInclusionCriteria implements InclusionCriteria<ColumnDefinition>
    {
        @Override
        public boolean include(ColumnDefinition definition)
        {
            // With the column filter off, every column passes and nothing below is evaluated.
            if(!_relevantColsOnly)
                return true;
            
            String handledProeprty = definition.getPropertyHandler().getHandledProperty();
            if("name".equals(handledProeprty) ||
               "IP Number".equals(handledProeprty)) {
                // Special columns that are always included
                return true;
            }
            
            String columnName = definition.getColumnName();
            if(PREDECESSOR_COLUMN_NAME.equals(columnName))
            {
                return _hasPredDifferences;
            }
            else if(SUCCESSOR_COLUMN_NAME.equals(columnName))
            {
                return _hasSuccDifferences;
            }
            else if(OTHER_NEIGHBORS_COLUMN_NAME.equals(columnName))
            {
                return _hasOtherNeighDifferences;
            }
            else if(CAP_CHANGE_COLUMN_NAME.equals(columnName))
            {
                return _hasCapChangeDifferences;
            }
            else if(REQUIREMENTS_COLUMN_NAME.equals(columnName))
            {
                // The requirements column is always hidden under the column filter, regardless of
                // _hasReqDifferences.
                return false;
            }
            
            // Other columns
            return getDifferingProperties().contains(handledProeprty);
        }
    }
    
    /**
     * Used when relevantRows is set to show only relevant ones.
     */
    protected class RowInclusionCriteria implements InclusionCriteria<GuiModelElementWrapper>
    {
        @Override
        public boolean include(GuiModelElementWrapper element)
        {
           // Rows are hidden only while the row filter is on, and only when the whole element
           // shows no difference; new, deleted or missing elements always stay visible.
           if(_relevantRowsOnly && (compareElements(element) == DifferenceType.NO_DIFFERENCE))
           {
                    return false;
           }
           return true;
        }
    }
  
    enum DifferenceType
    {
        NO_DIFFERENCE,
        PROPERTIES_DIFFER,
        ELEMENTS_DIFFER,
        RIGHT_ELEMENT_DOES_NOT_EXIST,
        LEFT_ELEMENT_DOES_NOT_EXIST,
        LEFT_ELEMENT_NEW,
        LEFT_ELEMENT_DELETED,
        LEFT_ELEMENT_PROPERTY_UPDATED
    }
    
    protected ColumnInclusionCriteria getColumnInclusionCriteria()
    {
        return _columnInclusionCriteria;
    }
    
    protected RowInclusionCriteria getRowInclusionCriteria()
    {
        return _rowInclusionCriteria;
    }
    
    @Override
    public SimpleTreeData getRelevantTreeData(boolean instance)
    {
        return _filterer.getRelevantTreeData(instance);
    }
    
    @Override
    public TabularEditorModel getPrimaryTableModel()
    {
        return _model;
    }
    
    /**
     * Initialize mapping relating identifier user-facing property values to 
     * the identifiers themselves.
     */
    protected void initTextIdToIdentifierMapping()
    {
        // Entries whose comparison object is null are skipped, so those identifiers cannot be
        // looked up by text.
        _ipToIdMap = new HashMap<String, Identifier>();
        
        Map<Identifier, ComparisonObject> mappedComparisons =
            _comparisonResults.getMappedComparisons();
        
        for(Identifier id : mappedComparisons.keySet())
        {
            ComparisonObject cObj = mappedComparisons.get(id);
            if (cObj == null)
                continue;
            
            String lookupId = cObj.getTextualIdentifier();
            
            // Textual identifiers should be unique; on a duplicate, the later entry replaces the
            // earlier one and only a warning is printed.
            if( _ipToIdMap.containsKey(lookupId))
            {
                System.out.println("WARNING: more than one ID " +
                    lookupId + "; should be unique to work properly");
            }
            
            _ipToIdMap.put(lookupId, id);
        }
    
    }
    
    public Identifier getTargetIdentifierForTextId(String textId)
    {
        return _ipToIdMap.get(textId);
    }

    @Override
    public void init(SchedulingGuiDataModel dataModel, ConfigObject config)
    {
        super.init(dataModel, config);

        // Store reference to data model
        _dataModel = dataModel;
        
        // Initialize booleans for managing data model
        _relevantRowsOnly = false;
        _relevantColsOnly = false;

        // Store the configuration object
        _config = config;

        // Initialize UI elements
        init();
    }

    /**
     * Sets whether or not the elements are loaded from the cache.  If they
     * are, then certain entities may not be in the tables.
     * 
     * @param inCacheMode  True if the elements are loaded from cache, false
     *        otherwise.
     */
    public void setInCacheMode(boolean inCacheMode)
    {
        _isInCacheMode = inCacheMode;
    }
    
    /**
     * Indicate whether transferring single properties is supported.
     * 
     * @return True if this is supported, false otherwise.
     */
    public boolean canTransferSingleProperties()
    {
        return true;
    }

    /**
     * Indicate whether creating new elements is supported.
     * 
     * @return True if this is supported, false otherwise.
     */
    public boolean canCreateElements()
    {
        return true;
    }

    /**
     * Indicate whether deleting elements is supported.
     * 
     * @return True if this is supported, false otherwise.
     */
    public boolean canDeleteElements()
    {
        return true;
    }

    /**
     * Indicate whether multiple selection automatic transferring is supported.
     * 
     * @return True if this is supported, false otherwise.
     */
    public boolean canAutoTransferProps()
    {
        return true;
    }

    /**
     * Indicate whether transferring properties is supported.
     * 
     * @return True if this is supported, false otherwise.
     */
    public boolean canTransferProps()
    {
        return true;
    }
    
    /**
     * Cancels a comparison.  Sub-type may decide to implement.
     */
    public void cancelComparison()
    {
    }

    /**
     * Generate the current state table.  This table will *NOT* contain 
     * comparsion information, but instead will just contain the current state
     * of the user's model.
     */
    protected TabularEditorModel createCurrentStateTableModel()
    {
        // Create a tabular editor context then create the preferences provider
        TabularEditorPreferences configuration = new TabularEditorPreferences();
        ConfigurationProvider context = new ConfigurationProvider(configuration);
        DefaultTabularEditorPreferencesProvider defaultPrefsProvider =
            new DefaultTabularEditorPreferencesProvider(context, _config, this);

        // Create the table model
        return new ExistingTableModel(_dataModel, 
                                      context, 
                                      _comparisonResults, 
                                      defaultPrefsProvider);
    
    }

    /**
     * Returns the model of the current state table.
     * 
     * @return  The model for the current table.
     */
    protected ExistingTableModel getCurrentStateTableModel()
    {
        return (ExistingTableModel) _model;
    }

    /**
     * Create the gui table model containing the comparison data.
     */
    protected ComparisonTableModel createComparisonTableModel()
    {
        // Create a tabular editor context then create the preferences provider
        TabularEditorPreferences configuration = new TabularEditorPreferences();
        ConfigurationProvider context = new ConfigurationProvider(configuration);
        DefaultTabularEditorPreferencesProvider defaultPrefsProvider =
            new DefaultTabularEditorPreferencesProvider(context, _config, this);

        // Create and return the table model
        return new ComparisonTableModel(_dataModel, 
                                        context, 
                                        _comparisonResults, 
                                        defaultPrefsProvider);
    }

    /**
     * Helper method to initialize the UI components.
     */
    private void init()
    {
        // Set the form layout
        setLayout(new BorderLayout());

        // Create the model for the table
        _model = createCurrentStateTableModel();
        _compModel = createComparisonTableModel();

        // Filter out the properties of interest.
        filterPropertiesOfInterest(_model.getColumnMap());
        filterPropertiesOfInterest(_compModel.getColumnMap());
        
        // Set criteria for filtered rows
        _rowInclusionCriteria = new RowInclusionCriteria();
        _model.setElementInclusionCriteria(_rowInclusionCriteria);
        _compModel.setElementInclusionCriteria(_rowInclusionCriteria);
        
        // Set criteria for filtered columns
        _columnInclusionCriteria = new ColumnInclusionCriteria();
        _model.setColumnInclusionCriteria(_columnInclusionCriteria);
        _compModel.setColumnInclusionCriteria(_columnInclusionCriteria);

        // Create the sorter and apply it to the modification activity model.  Then,
        // create the table to render the table to the user.
        _sorter = new TabularEditorSorter(_model);
        // The comparison sorter delegates to _sorter, so sorting either table reorders both by the
        // same row order; view rows in the two tables refer to the same element.
        _compSorter = new TableSorterDelegate(_compModel, _sorter);
        _table = new JTable(_sorter);
        _compTable = new JTable(_compSorter);
        
        // Add a mouse listener to the tables to allow for updates
        _table.addMouseListener(createCurrTableMouseListener());
        _compTable.addMouseListener(createOtherTableMouseListener());

        // Set the columns sorted by default as well as the resize mode
        _sorter.setTableHeader(_table.getTableHeader());
        _compSorter.setTableHeader(_compTable.getTableHeader());
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _compTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // Set the custom cell renderers
        _table.setDefaultRenderer(Object.class, 
                                  new ComparisonTableCellRenderer(
                                      this, 
                                      ComparisonTableCellRenderer.ComparisonSide.LEFT));
        _compTable.setDefaultRenderer(Object.class, 
                                      new ComparisonTableCellRenderer(
                                          this, 
                                          ComparisonTableCellRenderer.ComparisonSide.RIGHT));


        // Other design options
        _table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        _table.setCellSelectionEnabled(true);
        
        // Couple the selection models of the two tables
        _compTable.setSelectionModel(_table.getSelectionModel());
        
        // Share the column model between the two tables
        _compTable.setColumnModel(_table.getColumnModel());

        // Create the parent control for the two tables and manage scrolling
        JScrollPane scroll1 = new JScrollPane(_table);
        JScrollPane scroll2 = new JScrollPane(_compTable);
        syncScrollBars(scroll1.getHorizontalScrollBar(),
                       scroll2.getHorizontalScrollBar());
        
        // Couple the vertical scroll bars
        scroll2.getVerticalScrollBar().
                    setModel(scroll1.getVerticalScrollBar().getModel());

        // Place the scroll panel in the view
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroll1, scroll2);
        split.setResizeWeight(0.5);
        
        // Create the tool bar for this tab
        _toolBar = createToolBar();
        
        // Add toolbar to the UI
        add(createToolBar(), BorderLayout.NORTH);
        add(split, BorderLayout.CENTER);

        // Only the "activity" element type is configured; ConfigurationProvider builds its
        // settings from an ActivityConfiguration alone.
        updateType("activity");
        
        _filtrationContext = FiltrationContextFactory.create("QueryFilter");
        
        // Create the filterer for the model
        _filterer = new ComparisonTableFilterer(_model, _compModel);
        _model.setFilterer(_filterer);
        _compModel.setFilterer(_filterer);

        // Set default column widths
        GuiUtil.setPreferredColumnWidths(_table);
        
        // Run check for (un)known differences
        runComplexPropertyDifferenceCheck();
    }
    
    @Override
    public ElementTypeConfiguration getTypeConfiguration(String elType)
    {
        TabularEditorSettings configs = _model.getContext().getSettings();
        return configs.getElTypeConfig(elType);
    }

    /**
     * Update method to handle changes to the model and subsequent display.
     */
    protected void updateType(String type)
    {
        ElementTypeConfiguration modelConfig =
            _model.getContext().getSettings().getElTypeConfig(type);
        
        _model.update(modelConfig, true);
        
        ElementTypeConfiguration compModelConfig =
            _compModel.getContext().getSettings().getElTypeConfig(type);
        
        _compModel.update(compModelConfig, true);
    }
    
    /**
     * Checks for differences in columns that are comprised of multiple concepts
     * which may not need to be displayed.
     */
    protected void runComplexPropertyDifferenceCheck()
    {        
        ColumnDefinition predColumn = null;
        ColumnDefinition succColumn = null;
        ColumnDefinition otherNeighColumn = null;
        ColumnDefinition capChangeColumn = null;
        ColumnDefinition reqColumn = null;

        // Determine if complex properties are present for current model
        int columns = _model.getColumnCount();
        for(int column = 0; column < columns; column++)
        {
            ColumnDefinition definition = _model.getColumnDefinition(column);
            // Matching here uses the property name, while ColumnInclusionCriteria matches the same
            // constants against the column name.
            String columnName = definition.getPropertyName();
            
            if(PREDECESSOR_COLUMN_NAME.equals(columnName))
            {
                predColumn = definition;
            }
            else if(SUCCESSOR_COLUMN_NAME.equals(columnName))
            {
                succColumn = definition;
            }
            else if(OTHER_NEIGHBORS_COLUMN_NAME.equals(columnName))
            {
                otherNeighColumn = definition;
            }
            else if(REQUIREMENTS_COLUMN_NAME.equals(columnName))
            {
                reqColumn = definition;
            }
            else if(CAP_CHANGE_COLUMN_NAME.equals(columnName))
            {
                capChangeColumn = definition;
            }
        }
    
        _hasPredDifferences = false;
        _hasSuccDifferences = false;
        _hasOtherNeighDifferences = false;
        _hasCapChangeDifferences = false;

        // _hasReqDifferences is reset here but never recomputed in the loop below, so it always
        // ends false after this check.
        _hasReqDifferences = false;

        // Just check if any row has different properties for each of 
        // the target columns
        for(int row = 0; row < _model.getRowCount(); row++)
        {
            GuiModelElementWrapper element = _model.getElementAt(row);
            
            // Columns absent from the model leave their definition null, and
            // hasColumnInclusionDifference then returns false, so that flag stays false.
            _hasPredDifferences = 
                _hasPredDifferences || 
                hasColumnInclusionDifference(element, predColumn);
           
            _hasSuccDifferences = 
                _hasSuccDifferences || 
                hasColumnInclusionDifference(element, succColumn);
            
            _hasOtherNeighDifferences = 
                _hasOtherNeighDifferences || 
                hasColumnInclusionDifference(element, otherNeighColumn);
            
            _hasCapChangeDifferences = 
                    _hasCapChangeDifferences || 
                    hasColumnInclusionDifference(element, capChangeColumn);
        }
    }

    /**
     * Determines whether the given element's value in the given column differs.
     * 
     * @param element     Element to check
     * @param definition  Column to check; may be null
     * @return  True if the properties differ, false otherwise.
     */
    protected boolean hasColumnInclusionDifference(GuiModelElementWrapper element, ColumnDefinition definition)
    {
        if(definition == null)
        {
            return false;
        }
        
        DifferenceType difference = compareProperties(element, definition.getPropertyName(),
                                                      definition.getPropertyHandler());
        
        if(difference.equals(DifferenceType.PROPERTIES_DIFFER))
        {
            return true;
        }

        return false;
    }
    
    // ------------------------------------------------------
    // UI buttons
    // ------------------------------------------------------
    
    /**
     * Create the mouse listener to attach to the current table.
     */
    protected MouseListener createCurrTableMouseListener()
    {
        return new CurrModelComparisonMouseListener();
    }
    
    /**
     * Create the mouse listener to attach to the other table.
     */
    protected MouseListener createOtherTableMouseListener()
    {
        return new OtherModelComparisonMouseListener();
    }
    
    /**
     * This tab uses its own toolbar.
     */
    @Override
    public JToolBar getToolBar()
    {
        return _toolBar;
    }
    
    /**
     * Create the toolbar.
     */
    public JToolBar createToolBar()
    {
        // Create the tool bar
        JToolBar toolbar = new JToolBar();
        toolbar.setRollover(true);
        
        // Create the column filter button
        final AbstractButton cols = new JToggleButton(BoeingGuiUtil.COLUMN_DELETE_ICON);
        cols.setSelected(_relevantColsOnly);
        cols.setToolTipText("Show only columns that differ");
        cols.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setRelevantColsOnly(cols.isSelected());
            }
        });
        
        // Create the row filter button
        final AbstractButton rows = new JToggleButton(BoeingGuiUtil.ROW_DELETE_ICON);
        rows.setSelected(_relevantRowsOnly);
        rows.setToolTipText("Show only rows that differ");
        rows.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setRelevantRowsOnly(rows.isSelected());
            }
        });
        
        // Create the button for letting the user select the columns
        JButton columnsButton = new JButton(PlotGuiUtil.COLUMN_PREFERENCES);
        columnsButton.setToolTipText("Select the columns to display");
        columnsButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                showColumnSelectionDialog();
            }
        });

        // Create the alternative filter button
        final JButton filterButton =
          new JButton(BoeingGuiUtil.FILTER_ICON);
        filterButton.setToolTipText("Define Filters");
        filterButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Determine where the dialog should appear
                Point pt = filterButton.getLocationOnScreen();
                defineFilters(pt.x, pt.y + filterButton.getHeight());
            }
        });

        
        // Make button to transfer single values to the current file
        final JButton transferSingleButton =
            new JButton(BoeingGuiUtil.NAVIGATE_LEFT_ICON);
        transferSingleButton.setToolTipText("Transfer single value to current file");
        transferSingleButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Retrieve the selected cell.  If the selection is empty, then just do
                // nothing.
                int[] selectedRows = _table.getSelectedRows();
                if(selectedRows.length == 0)
                    return;
                
                // Convert the view rows to element identifiers
                ArrayList<Identifier> idList = new ArrayList<Identifier>();
                for(int row : selectedRows)
                {
                    // Selected rows are converted to identifiers before any transfer, so rows
                    // re-sorting or disappearing during the transfers do not shift later targets.
                    int modelIndex = _sorter.modelIndex(row);
                    Identifier id = _model.getIdentifierAt(modelIndex);
                    idList.add(id);
                }
                
                int[] selectedColumns = _table.getSelectedColumns();
                if(selectedColumns.length == 0)
                    return;

                // Loop over each selected row
                for(Identifier id : idList)
                {
                    // Loop over each selected column
                    for(int col : selectedColumns)
                    {
                        // Now, transfer the data
                        transferSingleProperty(id, _table.convertColumnIndexToModel(col));
                    }
                }
            }
        });
        

        // Make button to transfer entire rows to the current file
        final JButton transferAllButton =
            new JButton(BoeingGuiUtil.NAVIGATE_LEFT2_ICON);
        transferAllButton.setToolTipText("Transfer entire row to current file");
        transferAllButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int[] selRows = _table.getSelectedRows();
                transferAllPropertiesForRows(selRows);
            }
        });

        // Make button to open the options for transferring all changes
        final JButton transferAllSpecificationButton =
            new JButton(BoeingGuiUtil.NAVIGATE_LEFT3_ICON);
        transferAllSpecificationButton.setToolTipText("Open options for transferring all changes");
        transferAllSpecificationButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Display the dialog that will capture desired input
                final TransferAllSpecificationDialog dialog =
                    new TransferAllSpecificationDialog(
                        GuiFacade.getMainWindow(),
                        ComparisonTableEditor.this);
                dialog.pack();
                GuiUtil.setCenteredLocation(dialog);
                dialog.setVisible(true);
                
                System.out.println("Transfer" + 
                                   (dialog._completeTransfer ? "ring" : " canceled"));
                
                // The dialog is modal, so setVisible returns only after it closes; its fields then
                // hold the user's choice.
                if(dialog._completeTransfer) {
                    processAll(dialog._createAll,
                               dialog._deleteAll,
                               dialog._transferAllProps);
                }
            }
        });
        
        // Add the grouped buttons to the tool bar
        toolbar.add(cols);
        toolbar.add(rows);
        toolbar.add(columnsButton);
        toolbar.add(filterButton);
        toolbar.add(new JToolBar.Separator());
        toolbar.add(transferSingleButton);
        toolbar.add(transferAllButton);
        toolbar.add(transferAllSpecificationButton);
        
        return toolbar;
    }
    
    /**
     * Generates a single transfer operation when selection is being done.
     * 
     * @param id           Identifier for the entity
     * @param selectedCol  Selected column
     */
    protected void transferSingleProperty(Identifier id, int selectedCol)
    {
        // Exit if the column is not valid
        if(selectedCol == -1) {
            // A column of -1 means no column is selected.
            return;  // Nothing selected, so nothing to transfer
        }
        
        ColumnDefinition definition =
            _model.getColumnDefinition(selectedCol);
        
        // Call the typed method
        transferSingleProperty(id, definition.getPropertyHandler(),
                               definition.getPropertyHandler().getHandledProperty());
    }
    
    /**
     * Reverts a transfer operation from a single property.
     * 
     * @param id           Identifier for the entity
     * @param selectedCol  Selected column
     */
    protected void undoTransferSingleProperty(Identifier id, int selectedCol)
    {
        // Exit if the column is not valid
        if(selectedCol == -1) {
            return;  // Nothing selected, so nothing to transfer
        }
        
        ColumnDefinition definition =
            _model.getColumnDefinition(selectedCol);
        
        undoTransferSingleProperty(id, definition.getPropertyName());
    }
    
    /**
     * Transfers all properties given multiple activities.
     * 
     * @param selRows - An array of selected rows from the table
     */
    protected void transferAllPropertiesForRows(int[] selRows)
    {
        // The rows are converted to identifiers before any transfer, since creating or deleting
        // elements may change the table's row indexes before later rows are reached.
        List<Identifier> ids = new ArrayList<Identifier>();
        for(int selectedRow : selRows) {
            ids.add(_model.getIdentifierAt(_sorter.modelIndex(selectedRow)));
        }
        for(Identifier id : ids) {
            transferAllProperties(id);
        }
    }
    
    /**
     * Transfers all properties given a single activity.
     * 
     * @param row - The selected row from the table
     */
    protected void transferAllPropertiesByRow(int row)
    {
        // As there is no selection, then no transfer can occur
        if(row == -1) {
            // A row of -1 means no row is selected.
            return;
        }

        // Get the element's identifier
        int modelIndex = _sorter.modelIndex(row);
        Identifier id = _model.getIdentifierAt(modelIndex);
        
        // Transfer the data
        transferAllProperties(id);
    }
    
    /**
     * Process the displayed rows according to the settings specified.
     * 
     * @param createMissing   True if missing elements should be transferred.
     * @param deleteExcess    True if deletions should be performed.
     * @param transferProps   True if property transfer should occur.
     */
    protected void processAll(boolean createMissing, 
                               boolean deleteExcess, 
                               boolean transferProps)
    {
        // First determine the rows to process
        List<Integer> rowsToProcess = new LinkedList<Integer>();
        
        int numRows = _table.getRowCount();
        // Iterates over view rows, which are visible rows only, so rows hidden by filters are
        // never processed.
        for(int ii = 0; ii < numRows; ++ii) {
            // Now get the currently selected row
            DifferenceType type = compareCells(ii, 0);
            
            if(createMissing && DifferenceType.LEFT_ELEMENT_DOES_NOT_EXIST.equals(type)) {
               rowsToProcess.add(ii);
            } else if(deleteExcess && DifferenceType.RIGHT_ELEMENT_DOES_NOT_EXIST.equals(type)) {
                    rowsToProcess.add(ii);
            } else if(transferProps &&
                      (DifferenceType.ELEMENTS_DIFFER.equals(type) ||
                       DifferenceType.PROPERTIES_DIFFER.equals(type))) {
                    rowsToProcess.add(ii);
            }
        }

        // Now, transfer all rows
        int[] rows = new int[rowsToProcess.size()];
        int counter = 0;
        for(Integer row : rowsToProcess) {
            rows[counter++] = row;
        }
        
        transferAllPropertiesForRows(rows);
    }
    
    /**
     * Method stub to allow for a specific type of property description
     */
    protected abstract void transferSingleProperty(Identifier id,
                                                   TabularPropertyHandler<?> handler,
                                                   String colProperty);
    
    /**
     * Method stub to allow for a specific type of property description
     */
    protected abstract void undoTransferSingleProperty(Identifier id, 
                                                       String colProperty);
    
    /**
     * Creates, deletes or updates the given element so that it matches the incoming side.
     */
    protected void transferAllProperties(Identifier el)
    {
        // See if the element is missing.  Create element
        if(el.getValue() < 0) {
            createElement(el);
        } else {
            Object incomingObj = _comparisonResults.getMappedComparison(el);
            if(incomingObj == null) {  
                // Delete the element
                deleteElement(el);
                
            } else {
                // Perform the update.
                performTransferAllProperties(el);
            }
        }
    }
    
    /**
     * Constructs the appropriate event to dynamically delete an activity.
     */
    protected AuroraMessage createDeleteMessage(Identifier id)
    {
        // Substituted identifiers have no message
        if (id.getValue() < 0)
        {
           return null; 
        } 

        // Need to generate an event to remove the activity from the GuiModel
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("name", id);
        return new AuroraMessage("GuiDestroyActivity", params);
    }
    
    /**
     * Performs the common actions associated with creating an element.
     * 
     * @param id
     */
    protected void createElement(Identifier id)
    {
        // Negative identifier values encode an index into the unmapped comparisons list: -1 maps
        // to index 0, -2 to index 1, and so on.
        int index = -id.getValue() - 1;
        ComparisonObject objToCreate =
            _comparisonResults.getUnmappedComparisons().get(index);

        // Clone the object so as to avoid modifying the base reference
        objToCreate = (ComparisonObject)objToCreate.clone();
        
        ModelElementPropertyMap propertyMap = new ModelElementPropertyMap();
        objToCreate.getMismatchedProperties().copyInto(propertyMap);
        
        // Create the element using the appopriate type-specific mechanism
        createElement(id, propertyMap);

        // Substitute in the appropriate mapping
        _comparisonResults.setMappedSubstitution(id, objToCreate);
    }

    /**
     * Performs the reverse of creating an element.
     * 
     * @param id
     */
    protected void undoCreateElement(Identifier id)
    {
        undoCreateElementInternal(id);

        // Restore the given mapping
        _comparisonResults.removeMappedSubstitution(id);
    }

    /**
     * Transfers all properties of the incoming element onto the existing one.
     * 
     * @param id
     */
    protected abstract void performTransferAllProperties(Identifier id);

    /**
     * Create the specified element.  This should additionally undo 
     * creating a substitution of the new entity.
     * 
     * @param id
     * @param propertyMap
     */
    protected abstract void createElement(Identifier id, PropertyMap propertyMap);
    
    /**
     * Undo the process of creating an element.
     * 
     * @param id
     */
    protected abstract void undoCreateElementInternal(Identifier id);
    
    /**
     * Deletes the specified element.  This method should additionally validate
     * the unmapped entries and delete it from there as needed.
     * 
     * @param id
     */
    protected abstract void deleteElement(Identifier id);
    
    /**
     * Do the reverse of deleting an element.
     * 
     * @param id
     */
    protected abstract void undoDeleteElement(Identifier id);

    /**
     * Sends a series of messages to the gui event bus.
     * 
     * @param messages
     */
    protected void sendElementManipulationMessages(List<AuroraMessage> messages)
    {
        GuiMessageHandler messenger = GuiFacade.getDispatcher();

        for(AuroraMessage msg : messages) {
            messenger.sendMessage(msg);
        }
    }

    /**
     * Handle display of column(s) with differences.
     * 
     * @param relevantOnly
     */
    protected void setRelevantColsOnly(boolean relevantOnly)
    {
        this._relevantColsOnly = relevantOnly;
        if(_relevantColsOnly)
        {
            // Reload relevant column properties
            _differingProperties = null;
        }

        // Set ensures that updated criteria are considered
        updateType("activity");
        
        GuiUtil.setPreferredColumnWidths(_table);

    }

    private void setRelevantRowsOnly(boolean relevantOnly)
    {
        this._relevantRowsOnly = relevantOnly;
        
        // Set ensures that updated criteria are considered
        updateType("activity");

        // Set default column width after updating table
        GuiUtil.setPreferredColumnWidths(_table);
}

    /**
     * Shows the column selection dialog.  Keeps persistent reference to
     * dialog location/size so as to pop up consistently every time.
     */
    private void showColumnSelectionDialog()
    {
        PluginConfigurationPanel[] panels = new PluginConfigurationPanel[]{ new ComparisonTableColumnsPanel(this) };
            PluginConfigurationView view =
                new PluginConfigurationView(this, Arrays.asList(panels), null) {
                /** {@inheritDoc} */
                @Override
                    public int getInitialHeight()
                    {
                        return 580;
                    }

                /** {@inheritDoc} */
                @Override
                    public int getInitialWidth()
                    {
                        return 400;
                    }
            };
            Window window = SwingUtilities.getWindowAncestor(this);
            view.showDialog(window, "Detailed Comparison Configuration", CONFIGURATION_SAVED_BOUNDS);
    }
    
    /**
     * Presents a dialog that allows the user to define filters.
     */
    private void defineFilters(int dialogX, int dialogY)
    {
        Window window = SwingUtilities.getWindowAncestor(this);
        FilterDefinitionDialog dialog =
            new FilterDefinitionDialog(window,
                                       "Define Filters",
                                       _filterer.getFilterInfo(),
                                       _filtrationContext, 
                                       false);
        dialog.setLocation(dialogX, dialogY);
        dialog.setSize(400, 300);
        dialog.setVisible(true);
    }
    
    /**
     * Returns the list of properties that, among included elements, differ.
     * 
     * @return  The set of differing property names.
     */
    private Set<String> getDifferingProperties()
    {
        // Load the properties on a per-need basis
        if(_differingProperties == null)
        {
            calculateDifferingProperties();
        }
        
        return _differingProperties;
    }
    
    /**
     * Initializes the property set that has differences.
     */
    private void calculateDifferingProperties()
    {
        _differingProperties = new HashSet<String>();
        
        // Run through all relevant activities and track differing properties.
        for(int i = 0; i < _model.getRowCount(); i++)
        {
            GuiModelElementWrapper element = _model.getElementAt(i);
            PropertyMap propMap = _compModel.getMismatches(element);
            
            if(propMap != null)
            {
                // Look up all differing properties
                for(String property : propMap.getPropertySet())
                {
                    // Track any property that has something different.
                    _differingProperties.add(property);
                }
            }
        }
    }

    protected void filterPropertiesOfInterest(Map<String, HibernateListWrapper<ColumnDefinition>> 
        map)
    {
      // Stub for allowing sub-types to filter out properties of interest
    }

    /**
     * Listener for the scroll bars of the two tables
     */
    private class SyncScrollBarListener implements AdjustmentListener
    {
        private final JScrollBar _otherBar;
      
        public SyncScrollBarListener(JScrollBar otherBar)
        {
            super();
            _otherBar = otherBar;
        }
        
        @Override
        public void adjustmentValueChanged(AdjustmentEvent e)
        {
            // Setting the other bar fires that bar's listener, which sets this bar back to the
            // same value; the loop stops because a scroll bar fires no event when its value is
            // unchanged.
            _otherBar.setValue(e.getValue());
        }
    
    }
    
    /**
     * This method attempt to track the two tables' scroll bars
     */
    private void syncScrollBars(JScrollBar bar1,
                                JScrollBar bar2)
    {
        bar1.addAdjustmentListener(new SyncScrollBarListener(bar2));
        bar2.addAdjustmentListener(new SyncScrollBarListener(bar1));
    }
    
    /**
     * Determines if a row has differences.
     * 
     * @param  rowIndex  The view index of the row of interest.
     * @return  The kind of difference found for the row.
     */
    public DifferenceType compareRows(int rowIndex)
    {
        // Translate the row index
        rowIndex = _sorter.modelIndex(rowIndex);
        
        GuiModelElementWrapper element = _model.getElementAt(rowIndex);

        return compareElements(element);
    }    
    
    /**
     * Compares the specified element to the remote entity.
     * 
     * @param element - The model element that will be compared
     * @return - Returns the comparison result
     */
    public DifferenceType compareElements(GuiModelElementWrapper element)
    {
        // Check if this element is substituted or not
        if(_comparisonResults.getMappedSubstitution(element.getUniqueName()) != null) {
            return DifferenceType.LEFT_ELEMENT_NEW;
        }

        // Check if this element is deleted
        if(_comparisonResults.isDeleted(element.getUniqueName()))
        {
            return DifferenceType.LEFT_ELEMENT_DELETED;
        }

        // See if this is just a comparison record missing on the incoming side.
        if(_compModel.isHuskForMissing(element))
        {
            return DifferenceType.LEFT_ELEMENT_DOES_NOT_EXIST;
        }

        PropertyMap mismatches = _compModel.getMismatches(element);
        
        // Element exists in pre-existing file, but does not exist in scheduled file.
        if(mismatches == null) { 
            return DifferenceType.RIGHT_ELEMENT_DOES_NOT_EXIST;
        }
    
        // Special detection if predecessors and/or successors differ
        Set<String> propertySet = mismatches.getPropertySet();
        // Any property other than a neighbor column or the resource requirement decides the
        // result; a neighbor flag set to false, or the resource requirement, moves on to the next
        // property.
        for(String prop : propertySet)
        {
            // Neighbor properties hold a flag telling whether they differ
            if(PREDECESSOR_COLUMN_NAME.equals(prop) ||
               SUCCESSOR_COLUMN_NAME.equals(prop) ||
               OTHER_NEIGHBORS_COLUMN_NAME.equals(prop))
            {
                // Must be a boolean
                if((Boolean)mismatches.getPropertyValue(prop))
                {
                    return DifferenceType.ELEMENTS_DIFFER;
                }
            }
            else if("resource requirement".equals(prop))
            {
                continue;
            }
            else
            {
                // Not predecessors, so differences is sufficent.
                return DifferenceType.ELEMENTS_DIFFER;
            }
        }
        
        // An empty mismatch map, or one holding only false neighbor flags or the resource
        // requirement, yields NO_DIFFERENCE.
        return DifferenceType.NO_DIFFERENCE;
    }

    /**
     * Determines if a cell has differences.
     * 
     * @param  rowIndex  The row index of the cell of interest.
     * @param  colIndex  The column index of the cell of interest.
     * @return  The kind of difference found for the cell.
     */
    public DifferenceType compareCells(int rowIndex, int colIndex)
    {
        // Translate the row index
        rowIndex = _sorter.modelIndex(rowIndex);
        GuiModelElementWrapper element = _model.getElementAt(rowIndex);
        ColumnDefinition definition = _model.getColumnDefinition(colIndex);
        
        return compareProperties(element, definition.getPropertyName(), definition.getPropertyHandler());
    }
    
    /**
     * Given an element and property, determine if a difference exists between the target
     * element and the imported one.
     *
     * @param element           Current state
     * @param propertyName      Target property
     * @param propertyHandler   Used in determining decomposition of property if necessary
     * @return  The kind of difference found.
     */
    public DifferenceType compareProperties(GuiModelElementWrapper element, 
                                           String propertyName,
                                           TabularPropertyHandler<?> propertyHandler)
    {
        // See if this is a newly created activity.  In this case, just exit
        if(_comparisonResults.getMappedSubstitution(element.getUniqueName()) != null)
        {
            return DifferenceType.LEFT_ELEMENT_NEW;
        }
        
        // Check if this element is deleted
        if(_comparisonResults.isDeleted(element.getUniqueName()))
        {
            return DifferenceType.LEFT_ELEMENT_DELETED;
        }

        // See if this is just a comparison record missing on the incoming side.
        if(_compModel.isHuskForMissing(element))
        {
            return DifferenceType.LEFT_ELEMENT_DOES_NOT_EXIST;
        }

        Set<String> tempSet = _compModel.getActiveMismatches(element);
        if(tempSet == null)
        {
            // Element exists in pre-existing file, but does not exist in scheduled file.
            return DifferenceType.RIGHT_ELEMENT_DOES_NOT_EXIST;
        }
        
        // A copy is taken so that removing the evaluated property below leaves the model's active
        // mismatch set unchanged.
        Set<String> propertySet = new HashSet<String>();
        propertySet.addAll(tempSet);
        
        DifferenceType diff = DifferenceType.NO_DIFFERENCE;

        // Determine if this property is a resource requirement
        if(isResourceRequirementsProperty(propertyName))
        {
            // Call generic analysis of property set
            diff = compareResourceRequirements(propertyName, 
                                               element, 
                                               _compModel.getMismatches(element));
        }
        else if(PREDECESSOR_COLUMN_NAME.equals(propertyName) ||
                SUCCESSOR_COLUMN_NAME.equals(propertyName) ||
                OTHER_NEIGHBORS_COLUMN_NAME.equals(propertyName))
        {
            // Call generic analysis of property set
            diff = compareConstraints(propertyName, 
                                      element,
                                      _compModel.getMismatches(element), 
                                      propertyHandler);
        }
        else if(CAP_CHANGE_COLUMN_NAME.equals(propertyName)) {
            // The capacity change column never reports a cell difference, but it can still yield
            // ELEMENTS_DIFFER below when other properties are mismatched.
            diff = DifferenceType.NO_DIFFERENCE;  // Never show as differing
        }
        else if(propertySet.contains(propertyName)) { 
            diff = DifferenceType.PROPERTIES_DIFFER;
        }
        
        // Remove the property now that it has been evaluated so that it
        // is not considered during dynamic transfer.
        if(diff == DifferenceType.NO_DIFFERENCE) {
            // Removing the property checked here means an element whose only mismatch is this
            // cell's own property reports NO_DIFFERENCE instead of ELEMENTS_DIFFER.
            propertySet.remove(propertyName);
        }

        // No use checking other conditions if already know that properties differ
        if(diff == DifferenceType.PROPERTIES_DIFFER) {
            return diff;
        }
                
        List<String> transferredProps = 
            _compModel.getTransferredProps(element);
        // Transferred properties report LEFT_ELEMENT_PROPERTY_UPDATED only when the cell no longer
        // differs; this is what makes the left-side popup offer an undo.
        if( transferredProps != null && transferredProps.contains(propertyName)) {
            return DifferenceType.LEFT_ELEMENT_PROPERTY_UPDATED;
        }

        // If there are no more differences, then there are no differences in any
        // column.  This is only needed for unspecified properties as the other conditions
        // have been explicitly targeted.
        return propertySet.isEmpty() ? DifferenceType.NO_DIFFERENCE : DifferenceType.ELEMENTS_DIFFER;
    }

    /**
     * Given a property returns true if the property is associated with resource requirement(s),
     * false otherwise.  Requirement comparison is currently disabled.
     * 
     * @param propertyName  Name of property
     * @return              True if property is resource requirement-centric; false otherwise.
     */
    private static boolean isResourceRequirementsProperty(String propertyName)
    {
        return false;
    }

    /**
     *  Must perform business rule specific determination of what columns are applicable.
     * 
     * @param targetColumn  Constraint to explore for possible differences
     * @param element       Base element to compare against the incoming one
     * @param incomingProps Set of comparison metadata for the constraints.
     * @param propertyHandler Handler of the target column
     * @return  The kind of difference found.
     */
    private DifferenceType compareConstraints(String targetColumn,
                                              GuiModelElementWrapper element,
                                              PropertyMap incomingProps,
                                              TabularPropertyHandler<?> propertyHandler)
    {
        // A Boolean flag stored under the column name takes precedence; the "constraints" list is
        // consulted only when no flag is present.
        Boolean hasDifferences = (Boolean)incomingProps.getPropertyValue(targetColumn);
        if(hasDifferences != null)  {
            // Just lookup, don't need to further process constraints of interest as
            // all of these will be flag set to true.
            if(hasDifferences.booleanValue()) {
                return DifferenceType.PROPERTIES_DIFFER;
            } else {
                return DifferenceType.NO_DIFFERENCE;
            }
        }

        DifferenceType defaultDifference = DifferenceType.NO_DIFFERENCE;
        
        String baseProp = "constraints";

        List<Identifier> incomingConstraints = 
            (List<Identifier>)incomingProps.getPropertyValue(baseProp);
        
        // If there are no constraints to compare, then all existing constraints should be
        // considered implicit transfers, so no difference should be reported.
        if(incomingConstraints == null) {
            return defaultDifference;
        }
      
        // Any non-null constraints list is reported as differing, whatever its contents.
        return DifferenceType.PROPERTIES_DIFFER;
    }
    
    /**
     * Must perform business rule specific determination of what columns are applicable.
     * 
     * @param targetColumn  Constraint to explore for possible differences
     * @param element       Base element to compare against the incoming one
     * @param incomingProps Set of comparison metadata for the constraints.
     * @return  The kind of difference found.
     */
    private DifferenceType compareResourceRequirements(String targetColumn,
                                               GuiModelElementWrapper element,
                                               PropertyMap incomingProps)
    { 
        DifferenceType defaultDifference = DifferenceType.NO_DIFFERENCE;

        // Get the resource requirements from the activity.
        
        String baseProp = "resource requirement";

        List<List<Identifier>> currRequirements = 
            (List<List<Identifier>>)element.getPropertyValue(baseProp);
        
        List<List<Identifier>> incomingConstraints = 
            (List<List<Identifier>>)incomingProps.getPropertyValue(baseProp);

        // If there are no constraints to compare, then all existing requirements should be
        // considered implicit transfers, so no difference should be reported.
        if(((currRequirements == null) || (currRequirements.size() == 0)) &&
            ((incomingConstraints == null) || (incomingConstraints.size() == 0))) {
            return defaultDifference;
        }
        
        // By this point at least one side is non-empty, so a null or size mismatch means the
        // requirements differ.
        if(currRequirements == null || incomingConstraints == null ||
            currRequirements.size() != incomingConstraints.size()) {
            return DifferenceType.PROPERTIES_DIFFER; 
        }

        // Now, check each requirement set to see if it differs.  If even one differs,
        // then consider as differing entirely
        for(int ii = 0; ii < currRequirements.size(); ii++) {
            List<Identifier> currReqLayer = currRequirements.get(ii);
            List<Identifier> incomingReqLayer = incomingConstraints.get(ii);

            if(layersDiffer(currReqLayer, incomingReqLayer)) {
                return DifferenceType.PROPERTIES_DIFFER;
            }
        }
        
        return defaultDifference;
    }

    /**
     * Returns true if the specified incoming layer has a different list of options 
     * from the pre-existing layer.
     * 
     * @param existingReqs - A list of identifiers corresponding to ResourceOptionElementWrapper 
     *                       objects that reflect the pre-existing requirement(s).
     * @param newReqs - A list of identifiers corresponding to AbstractIdentifier
     *                  objects that reflect the incoming requirement(s).
     * 
     * @return - Returns true if there are differences in the two layers, false otherwise
     */
    private boolean layersDiffer(List<Identifier> existingReqs, List<Identifier> newReqs)
    {
        // First check for null or different sizes
        if(existingReqs == null || newReqs == null || existingReqs.size() != newReqs.size())
            return true;
        
        // Create the initial list of TemporaryResourceRequirement entries used for matching.
        SchedulingGuiDataModel domainModel = GuiFacade.getGuiDataModel();
        // Each existing requirement is converted to a TemporaryResourceRequirement keyed by
        // resource name, so it can be compared with equals against the incoming identifiers.
        List<Identifier> oldReqsForComparison = new ArrayList<Identifier>(existingReqs.size());
        
        // For each impacted resource, swap out for the abstract data for the list of resources.
        for(Identifier existing : existingReqs) {
            ResourceOptionElementWrapper roe = domainModel.getResourceOptionElement(existing);
            TemporaryResourceRequirement temporaryReq = null;
            
            if(roe != null) {
                ResourceRequirement requirement = roe.getModelElement();
                Identifier rsrcId = requirement.getResourceSet();

                // Get the name of the resource.
                GuiModelElementWrapper rsrcEl = domainModel.getElement(rsrcId);
                // This assumes that every resource set referenced by a requirement has an element
                // in the data model; a missing one throws a NullPointerException.
                String rsrcName = (String)rsrcEl.getPropertyValue("name");
                
                // Now, create a new abstract indentifier with the name of the resource
                AbstractIdentifier abstractRsrc = new AbstractIdentifier("name", rsrcName, null);

                // Create the temporary requirement object, which is used for matching the identifiers.
                temporaryReq = new TemporaryResourceRequirement(requirement, abstractRsrc);
                
            } else if(existing instanceof TemporaryResourceRequirement) {
                // This is a substituted resource requirement, which means it was just pulled out of 
                // the net comparison object, so this just uses it directly for comparison
                temporaryReq = (TemporaryResourceRequirement)existing;

            } // Any other identifier is not targeted for comparison.

            // Add to list if defined
            if(temporaryReq != null) {
                oldReqsForComparison.add(temporaryReq);
            }
        }
        
        // Now, ensure that for the incoming list of identifiers, each of the abstract identifiers
        // contained in them is found by lookup.
        for(Identifier incoming : newReqs) {
            boolean foundMatch = false;
            
            for(int ii = 0; ii < oldReqsForComparison.size(); ii++) {
                if(incoming.equals(oldReqsForComparison.get(ii))) {
                    // Each match is removed so that duplicates are counted: two identical incoming
                    // entries need two matching existing entries.
                    oldReqsForComparison.remove(ii);
                    foundMatch = true;
                    break;
                }
            }
            
            if(!foundMatch) {
                return true;  // The incoming entry isn't in the old list, so there are
                              // differences.
            }
        }
        
        // Sizes were equal and every incoming entry consumed one match, so any entry left over
        // means a difference.
        if(oldReqsForComparison.size() != 0) {
            return true;  // If left over entries, then there are differences.
        } else {
            return false;
        }
    }

    // Now, build the user popup to transfer data to the left side
    protected class ComparisonControlMouseListener extends MouseAdapter
    {
        /** Handle to the table that the listener will be tracking to selection for. */
        JTable _targetTable;

        /**
         * Initializes the mouse listener.
         * 
         * @param targetTable - The table that the mouse listener will be targeted to
         */
        public ComparisonControlMouseListener(JTable targetTable)
        {
            setTargetTable(targetTable);
        }

        /** {@inheritDoc} */
        @Override
        public void mouseClicked(MouseEvent me)
        {
            super.mouseClicked(me);
            if(me.isPopupTrigger())
            {
                showPopupMenu(me);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void mousePressed(MouseEvent me)
        {
            super.mousePressed(me);
            // The popup is opened on the right-button press directly rather than on
            // isPopupTrigger, which depends on the platform.
            if(me.getButton() == MouseEvent.BUTTON3)
            {
                showPopupMenu(me);
            }

        }

        /** Displays the popup menu */
        protected void showPopupMenu(MouseEvent e)
        {
            // Get the selected row/col for the popup menu.  First, convert point to row/col
            int row = _targetTable.rowAtPoint(e.getPoint());
            int col = _targetTable.columnAtPoint(e.getPoint());
            
            // Nothing to show if the click is outside of any cell
            if(row == -1 || col == -1)
              return;
            
            // Set the selection to the target point so that correct row/col highlighted
            _targetTable.setRowSelectionInterval(row, row);
            _targetTable.setColumnSelectionInterval(col, col);
            
            JPopupMenu menu =
                getPopupMenu(row, _targetTable.convertColumnIndexToModel(col));
            
            if(menu == null)
              return;
            
            menu.show(e.getComponent(), e.getX(), e.getY());
        }

        /**
         * Indicates whether the given row is among the selected rows.
         * 
         * @param row  The row to check
         * @return  True if the row is selected, false otherwise.
         */
        protected boolean isRowPreSelected(int row)
        {
            int[] rows = _targetTable.getSelectedRows();
            for(int selRow : rows) {
                if(row == selRow) {
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * Sub-types override to provide the menu content.
         * 
         * @param row  The row identifying the item within the primary/secondary table for performing
         * the action
         * @param col  The column identifying the item within the primary/secondary table for performing
         * the action
         */
        public JPopupMenu getPopupMenu(int row, int col)
        {
            return null;
        }

        /**
         * Sets the target table for tracking selection.
         * 
         * @param table - Handle to the table to track.
         */
        protected void setTargetTable(JTable table)
        {
            _targetTable = table;
        }
    }

    // Current (left side) listener implementation
    protected class CurrModelComparisonMouseListener extends ComparisonControlMouseListener
    {
        /**
         * Initializes this item.
         */
        public CurrModelComparisonMouseListener()
        {
            super(_table);
        }
        
        /** {@inheritDoc} */
        @Override
        public JPopupMenu getPopupMenu(int row, int col)
        {
            // Compare the specified element
            DifferenceType type = compareCells(row, col);
            
            // Generate the menu
            JPopupMenu menu = new JPopupMenu();
            boolean showMenu = false;
            
            if(DifferenceType.LEFT_ELEMENT_NEW.equals(type)) {
                showMenu = true;
                menu.add(new RevertCreationAction(row, col));
            }
            
            else if(DifferenceType.LEFT_ELEMENT_DELETED.equals(type)) {
                showMenu = true;
                menu.add(new RevertDeleteAction(row, col));
            }

            else if(DifferenceType.LEFT_ELEMENT_PROPERTY_UPDATED.equals(type)) {
                showMenu = true;
                menu.add(new RevertTransferAction(row, col));
            }
            
            // Returning null suppresses the popup when no action applies to the cell.
            return showMenu ? menu : null;
        }
    }

    // Comparison (right side) listener implementation
    protected class OtherModelComparisonMouseListener extends ComparisonControlMouseListener
    {
        /**
         * Initializes this item.
         */
        public OtherModelComparisonMouseListener()
        {
            super(_compTable);
        }
        
        /** {@inheritDoc} */
        @Override
        public JPopupMenu getPopupMenu(int row,
                                       int col)
        {
            // Compare the specified element
            DifferenceType type = compareCells(row, col);
            
            // Generate the menu
            JPopupMenu menu = new JPopupMenu();
            boolean showMenu = false;
            
            // Row is a view index of the comparison table and column a model index; the row
            // matches the left table because both tables share the sorter.
            if(canCreateElements() && DifferenceType.LEFT_ELEMENT_DOES_NOT_EXIST.equals(type)) {
                showMenu = true;
                menu.add(new TransferCompoundAction("Create Element", row, col));
            }
            
            if(canTransferProps() && (DifferenceType.ELEMENTS_DIFFER.equals(type) ||
                                      DifferenceType.PROPERTIES_DIFFER.equals(type))) {
                showMenu = true;
                menu.add(new TransferCompoundAction("Transfer All Properties", row, col));
            }
            
            if(canTransferProps() && DifferenceType.RIGHT_ELEMENT_DOES_NOT_EXIST.equals(type)) {
                showMenu = true;
                menu.add(new TransferCompoundAction("Delete Element", row, col));
            }
            
            if(canTransferSingleProperties() && DifferenceType.PROPERTIES_DIFFER.equals(type)) {
                showMenu = true;
                menu.add(new TransferSingleAction(row, col));
            }
            
            return showMenu ? menu : null;
        }
    }

    protected abstract class ManipulateTableAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        int _row, _col;
        
        /**
         * Initializes the selected element
         * 
         * @param row 
         * @param col 
         * @param actionName 
         */
        public ManipulateTableAction(int row, int col, String actionName)
        {
            super(actionName);
            _row = row;
            _col = col;
        }
        
        /**
         * Common method to retrieve the target element
         */
        protected Identifier getTargetEl()
        {
            // Get the element's identifier
            int modelIndex = _sorter.modelIndex(_row);
            Identifier id = _model.getIdentifierAt(modelIndex);
            
            return id;
        }
    }
    
    protected class RevertCreationAction extends ManipulateTableAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Initializes the selected element
         * 
         * @param row 
         * @param col 
         */
        public RevertCreationAction(int row, int col)
        {
            super(row, col, "Undo Element Create");
        }

        /** {@inheritDoc} */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            System.out.println("Undoing create");
            
            Identifier el = getTargetEl();
            
            if(el != null) {
                undoCreateElement(el);
            }
        }
    }
    
    protected class RevertDeleteAction extends ManipulateTableAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Initializes the selected element
         * 
         * @param row 
         * @param col 
         */
        public RevertDeleteAction(int row, int col)
        {
            super(row, col, "Undo Element Deletion");
        }

        /** {@inheritDoc} */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            System.out.println("Undoing deletion");
            
            Identifier el = getTargetEl();
            
            if(el != null) {
                undoDeleteElement(el);
            }
        }
    }

    protected class RevertTransferAction extends ManipulateTableAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Initializes the selected element
         * 
         * @param row 
         * @param col 
         */
        public RevertTransferAction(int row, int col)
        {
            super(row, col, "Undo Property Edit");
        }

        /** {@inheritDoc} */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            System.out.println("Undoing edit");
            
            Identifier el = getTargetEl();
            
            if(el != null) {
                undoTransferSingleProperty(el, _col);
            }
        }
    }

    protected class TransferCompoundAction extends ManipulateTableAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Initializes the selected element
         * 
         * @param text 
         * @param row 
         * @param col 
         */
        public TransferCompoundAction(String text, int row, int col)
        {
            super(row, col, text);
        }

        /** {@inheritDoc} */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Identifier el = getTargetEl();
            
            if(el != null) {
                transferAllProperties(el);
            }
        }
    }
    
    protected class TransferSingleAction extends ManipulateTableAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Initializes the selected element
         * 
         * @param row 
         * @param col 
         */
        public TransferSingleAction(int row, int col)
        {
            super(row, col, "Transfer Selected Property");
        }

        /** {@inheritDoc} */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Identifier el = getTargetEl();
            
            if(el != null) {
                transferSingleProperty(el, _col);
            }
        }
    }
    
    @Override
    public ElementTypeConfiguration getCurrentTypeConfiguration()
    {
        return _model.getCurrentTypeConfiguration();
    }

    @Override
    public ElementTypeConfiguration[] getSupportedElementTypes()
    {
        // Retrieve the supported configurations
        TabularEditorSettings configs = _model.getContext().getSettings();
        
        // Create an array of the configurations
        List<ElementTypeConfiguration> configList = configs.getElTypeConfigs();
        return configList.toArray(new ElementTypeConfiguration[configList.size()]);
    }

    @Override
    public boolean getElementIsInstance()
    {
        return _model.getElementIsInstance();
    }

    @Override
    public void setColumnMap(Map<String, ? extends List<ColumnDefinition>> selectedColumnMap)
    {
        // Save the state of the editable column map
        _model.setColumnMap(selectedColumnMap);

        Map<String, HibernateListWrapper<ColumnDefinition>> compColumnMap =
            _compModel.getColumnMap();
        
        // Now, update the comparison table column map on the edited column
        for(Map.Entry<String, ? extends List<ColumnDefinition>> selectedPair : 
            selectedColumnMap.entrySet()) {
            // Get the selected lookup type
            String selectedLookupType = selectedPair.getKey();
            
            // Get the list of selected definitions
            List<ColumnDefinition> selectedDefinitions = selectedPair.getValue();
            
            // The list should therefore be the same length
            List<ColumnDefinition> compDefinitions =
                compColumnMap.get(selectedLookupType);
            
            // Now, for each selected definition in the selected column list, find
            // the matching definition in the comparison list so that the states
            // may be synched together.
            for(ColumnDefinition selectedDefinition : selectedDefinitions) {
                boolean found = false;
                
                // Now, for each definition in the comparison list, see if there is
                // a matching description
                for(ColumnDefinition compDefinition : compDefinitions) {
                    // If id's are the same, the entity is targeted
                    if(selectedDefinition.getColumnIdentifier().
                       equals(compDefinition.getColumnIdentifier())) {
                        
                        // Adjust the comp state to sync with the selected
                        // state
                        compDefinition.setEnabled(selectedDefinition.isEnabled());
                        
                        found = true;
                        break;
                    }
                }
            }
        }

        _compModel.setColumnMap(compColumnMap);
        
        // Set preferred column widths
        GuiUtil.setPreferredColumnWidths(_table);

    }

    @Override
    public Map<String, HibernateListWrapper<ColumnDefinition>> getColumnMap()
    {
        return _model.getColumnMap();
    }

    /**
     * For time being, report empty table preferences.
     */
    protected class ConfigurationProvider implements TabularEditorContext
    {
        private final TabularEditorPreferences configuration;
        private final TabularEditorSettings _settings;


        public ConfigurationProvider(TabularEditorPreferences config)
        {
            configuration = config;
            // Each provider builds its own settings, so the current and comparison models never
            // share type configuration objects.
            _settings = new TabularEditorSettings(new ActivityConfiguration());
        }
        
        /** {@inheritDoc} */
        @Override
        public TabularEditorSettings getSettings()
        {
            // The settings for the table editor
            return _settings;
        }

        /** {@inheritDoc} */
        @Override
        public TabularEditorPreferences getPreferences()
        {
            return configuration;
        }

        /** {@inheritDoc} */
        @Override
        public boolean showParseErrorDialog(TabularParseException exc, boolean allowUserToSuppressRemainingErrorDialogs)
        {
            // Parse errors are not shown to the user, and false is always returned.
            return false;
        }

        /** {@inheritDoc} */
        @Override
        public void showParseWarningDialog(List<TabularParseWarning> warnings)
        {
            // Represents no implementation
        }

        /** {@inheritDoc} */
        @Override
        public Component getParentComponentForDialogs()
        {
            // Represents no implementation
            return null;
        }
    }

}
