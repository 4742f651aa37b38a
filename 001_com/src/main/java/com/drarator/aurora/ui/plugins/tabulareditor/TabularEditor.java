/*
 * Implements a spreadsheet-like editor tab that shows the model elements of one chosen type as
 * rows, with configurable property columns, and writes edits back through TabularEditorModel. Data
 * goes from the scheduling data model into TabularEditorModel, then through a filterer and a
 * sorter. It is then split between a frozen left table and a free right table, and an optional
 * lower split pair shares their models. A unified wrapper presents both halves as one table to the
 * selection, clipboard and auto-sizing code. Switching the element type or the instance box
 * reloads the model and swaps the saved auto-filter and sort state for each type/instance pair,
 * while column moves, resizes, freezes and inserts write back into the per-type column definition
 * lists. Saved state captures preferences, filters, sorts, the split view, user column widths,
 * highlights and hierarchy layers, and restoreState replays them in a fixed order.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.model.propmg.flagset.TerminologyMappingInitializer;
import com.drarator.aurora.ui.logic.GlobalSelectionModel;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsParent;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferencesPanel;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.menu.PluginMenuOrdering;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.ImageExportUtil;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.config.TabularEditorSettings;
import com.drarator.aurora.ui.plugins.tabulareditor.control.CreateButtonControl;
import com.drarator.aurora.ui.plugins.tabulareditor.control.I_ElementCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.ReferencedClipboardAdapter;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.ui.plugins.tabulareditor.find.TabularFindReplaceDialog;
import com.drarator.aurora.ui.plugins.tabulareditor.find.TabularFindReplaceStrategy;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.UserAttributePropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.LayerDefinitionRowManipulationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.RowManipulationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.view.SummaryRowConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.view.TabularSortViewer;
import com.drarator.aurora.ui.printing.PrinterSettings;
import com.drarator.aurora.ui.propertymgmt.PropertyConfigurationPacket;
import com.drarator.aurora.ui.propertymgmt.TypeBasedPropertyConfigurationPacket;
import com.drarator.aurora.ui.util.Buttons;
import com.drarator.aurora.ui.view.DialogBuilder;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.actions.ContextSensitiveHelpLauncher;
import com.drarator.aurora.ui.view.defaults.StandardConfigurationHelper;
import com.drarator.aurora.ui.view.find.FindReplaceProvider;
import com.drarator.aurora.ui.view.helpers.ParseProblemLabelBuilder;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;
import com.drarator.aurora.ui.view.helpers.ScrollingToolBarPanel;
import com.drarator.aurora.ui.view.helpers.UnknownIdProblemLabel;
import com.drarator.aurora.ui.view.hierarchy.HierarchyHelper;
import com.drarator.aurora.ui.view.history.HistoryItem;
import com.drarator.aurora.ui.view.history.HistoryItemProvider;
import com.drarator.aurora.ui.view.history.HistoryNavigationManager;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.ContextMenuFactory;
import com.drarator.aurora.ui.view.menu.DefaultContextMenuBuilder;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.integrated.FilterDefinitionDialog;
import com.drarator.aurora.ui.view.reports.actions.CreationCapableImportAction;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;
import com.drarator.aurora.ui.view.reports.actions.ExportTableAction;
import com.drarator.aurora.ui.view.reports.actions.PrintAction;
import com.drarator.aurora.ui.view.reports.actions.PrintPreviewAction;
import com.drarator.aurora.ui.view.table.CellSelectionEvent;
import com.drarator.aurora.ui.view.table.CellSelectionListener;
import com.drarator.aurora.ui.view.table.CellSelectionTable;
import com.drarator.aurora.ui.view.table.LaborSplitTableExporter;
import com.drarator.aurora.ui.view.table.RowHeaderEnhancer;
import com.drarator.aurora.ui.view.table.RowHeaderResizeListener;
import com.drarator.aurora.ui.view.table.RowTranslatingTableModel;
import com.drarator.aurora.ui.view.table.TableColumnFitter;
import com.dordelio.swingutils.table.TableColumnModelAdapter;
import com.drarator.aurora.ui.view.table.TableExporter;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterFeature;
import com.drarator.aurora.ui.view.table.autofilter.MultiValueAutoFilterPanel;
import com.drarator.aurora.ui.view.table.values.ColumnValuesAccumulator;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.datachange.CompoundEditListener;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TranslationMap;
import com.drarator.boeing.ui.plugins.contextpert.component.ContextPertPlotPlugin;
import com.drarator.boeing.ui.plugins.starfish.component.StarfishPlotPlugin;
import com.drarator.boeing.ui.view.BoeingGuiUtil;
import com.dordelio.utils.TextUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultCaret;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TabularEditor extends PrintableAuroraTab
implements TabularEditorContext, ConfigurableColumnTabularEditor, UIDefaultsParent, FindReplaceProvider, HistoryItemProvider
{
    /**
     * Adapts the primary table model for ColumnValuesAccumulator by supplying row ids, raw cell
     * values and formatted values, so the accumulator can build the per-column value lists that
     * auto-filters and auto-complete use.
     */
    private static class MyAccumulationHelper 
            implements ColumnValuesAccumulator.AccumulationHelper<Identifier>
    {
        private final TabularEditorModel _tableModel;

        /**
         * Captures the model once at construction, so the editor's model must already exist;
         * createTablePanel builds it before creating this helper.
         */
        public MyAccumulationHelper(TabularEditor tabularEditor) {
            _tableModel = tabularEditor.getPrimaryTableModel();
        }

        @Override
        public List<Identifier> getAllRowIdentifiers() {
            return _tableModel.getBaseIdList();
        }

        @Override
        public Object getRawValue(Identifier id, int column) {
            // Looks the element up by id and returns its unparsed value, so the accumulator works
            // from the value before display formatting and formats it separately through
            // getFormattedValue.
            GuiModelElementWrapper el = _tableModel.getElementById(id);
            return _tableModel.getUnparsedValue(el, column);
        }

        @Override
        public Object getFormattedValue(Object rawValue, Identifier id, 
                int column) {
            return _tableModel.formatValue(rawValue, column, id);
        }
    }

    private static final long serialVersionUID = 3004592453854599768L;

    private static final Logger LOGGER = LoggerFactory.getLogger(TabularEditor.class);

    public static final PluginMetadata METADATA = PluginMetadata.create("title",
            "Tabular Editor", "defaults subfolder", "table");

    /**
     * One shared default instance; its two fields are final, so every editor that keeps the
     * default sees the same show-everything settings.
     */
    private static final ToolBarSettings DEFAULT_TOOL_BAR_SETTINGS =
        new ToolBarSettings();
    /**
     * Static, so every editor instance shares these bounds and the filter dialog reopens where it
     * was last placed in any tab. An all-zero rectangle marks that the dialog has never been
     * shown.
     */
    private static final Rectangle FILTER_DIALOG_SAVED_BOUNDS =
        new Rectangle();
    /**
     * Static bounds for the sort dialog, shared across editors; the summary row dialog is given
     * the same rectangle.
     */
    private static final Rectangle SORT_DIALOG_SAVED_BOUNDS =
        new Rectangle();
    protected SchedulingGuiDataModel _dataModel;
    
    // This class handles all the updating of model data.
    protected TabularEditorModel _tableModel;
    
    /**
     * Holds the column definitions and the parsing and formatting settings. setConfiguration
     * replaces it as a whole and moves _prefsListener from the old object to the new one.
     */
    private TabularEditorPreferences _preferences = new TabularEditorPreferences();
    private TabularEditorSettings _settings = new TabularEditorSettings();

    private transient StringParserPreferencesListener _prefsListener;
    private transient Subscriber _schedulingSubscriber;

    private TabularClipboardAdapter _clipboardAdapter;

    private ReferencedClipboardAdapter _referencedClipboardAdapter;

    private final boolean _modalContext = false;

    private TabularLinkedSelectionModel _linkedSelectionModel; 

    protected DefaultTabularEditorFilterer _filterer;

    /**
     * Context for query-style filters; the filter definition dialog uses it, and restoreState
     * re-attaches restored criteria coordinators to it.
     */
    private FiltrationContext _queryFiltrationContext;

    /**
     * A separate context for tabular column filters, kept apart from the query context above.
     */
    private FiltrationContext _tabularColumnFiltrationContext;

    /**
     * Static, so the configuration dialog's last bounds persist across all editors.
     */
    private static final Rectangle _savedConfigBounds =
        new Rectangle();

    /**
     * Read by addToolbarControls during init and later by the configuration dialog, so a change
     * must be set before init to affect which toolbar controls get listeners.
     */
    protected ToolBarSettings _toolBarSettings = DEFAULT_TOOL_BAR_SETTINGS;
    /**
     * The free, horizontally scrolling table. When no column is frozen it shows every column.
     */
    protected BridgingCellSelectionTable _table;
    /**
     * The left table, shown as the scroll pane's row header. It holds the leading frozen columns
     * and shares the free table's row selection model.
     */
    private BridgingCellSelectionTable _frozenColumnsTable;
    private JComboBox _typeCombo;
    private JCheckBox _instanceBox;
    private JButton _manualEditButton;
    private JToggleButton _splitButton;
    private JToggleButton _freezeButton;
    /**
     * Kept so that setFreezeButtonSelectedQuietly can silence it while code changes the button
     * state.
     */
    private FreezeButtonListener _freezeButtonListener;

    private JTextField _editField;

    protected TabularCellRenderer _cellRenderer;

    private TabularCellEditor _cellEditor;

    private JToolBar _toolbar;
    private JMenu _menu;
    private JLabel _statusLabel;

    private EditFieldListener _editFieldListener;

    /**
     * Describes the properties of the current element type and is used to look up help topics. It
     * is rebuilt on every type change.
     */
    transient PropertyConfigurationPacket _propertyInfo;
    protected ColumnValuesAccumulator<Identifier> _columnValuesAccumulator;

    protected AutoFilterFeature<Identifier> _autoFilterFeature;
    private StarfishPlotPlugin _starfishPlotPlugin;

    protected DefaultTabularEditorPreferencesProvider _defaultPrefsProvider;

    private MyCompoundEditListener _compoundEditListener;

    private final AutoFilterHelper _autoFilterHelper = new AutoFilterHelper();

    /**
     * Saves and restores auto-filters and sort directives for each type/instance pair.
     */
    private FilterSortStateManager _filterSortStateManager;

    private ConfigObject _config;

    private PrinterSettings _printerSettings;

    private JComponent _summaryToolbarComponent;

    /**
     * One find/replace dialog per configuration name; later requests reuse and refresh the
     * existing dialog.
     */
    private final Map<String, TabularFindReplaceDialog> _findDialogs =
        Maps.newHashMap();

    private TabularEditorSorter _tableSorter;

    private JScrollPane _scrollPane;

    private JPanel _tablePanel;

    /**
     * Lower half of the split view; null whenever the view is not split.
     */
    private BridgingCellSelectionTable _lowerSplitFreeTable;

    private BridgingCellSelectionTable _lowerSplitFrozenTable;

    /**
     * Listener on the frozen table that keeps the lower row header as wide as the upper one. It is
     * removed and replaced on every split view rebuild.
     */
    private ComponentAdapter _syncRowHeaderWidthListener;

    /**
     * Presents the frozen and free tables as one table with combined column indices. Most
     * selection-based logic reads through it.
     */
    private JTableIndirect _unifiedTable;

    private JSplitPane _splitPane;

    private HistoryItemProviderDelegate _historyItemProviderDelegate =
        new HistoryItemProviderDelegate(this);
    
    /**
     * Maps configuration name to column identifier to the width the user dragged. It is persisted
     * in state, and TabularEditorColumnFitter prefers these widths over computed ones.
     */
    private Map<String, Map<String, Integer>> _columnsResizedByUser =
        Maps.<String, Map<String, Integer>>newHashMap();
    
    /**
     * Ids of the elements the user toggled for highlighting. Rendering reads the set through
     * getHighlightedElements, and it is saved in state.
     */
    private Set<Identifier> _highlightedElements = Sets.newHashSet();

    private EditFieldNewlineHelper _editFieldNewlineHelper =
        new EditFieldNewlineHelper();

    private UserAttributeColumnRemover _userAttributeColumnRemover =
        new UserAttributeColumnRemover(this);

    /**
     * Factory hook for subclasses. init calls it before createTablePanel because createModel hands
     * the provider to the model.
     */
    protected DefaultTabularEditorPreferencesProvider createDefaultTabularEditorPreferencesProvider(ConfigObject config)
    {
        return new DefaultTabularEditorPreferencesProvider(this, config, this);
    }

    /**
     * Builds the whole tab and registers it with the global selection model, the message
     * dispatcher and the compound edit hub; closing undoes each of these registrations.
     */
    @Override
    public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
        super.init(dataModel, config);
        _config = config;
        // Created first, so their getters already return them while the panel and menus below are
        // built.
        _tabularColumnFiltrationContext =
            FiltrationContextFactory.create("TabularFilter");
        _queryFiltrationContext =
            FiltrationContextFactory.create("QueryFilter");
        _defaultPrefsProvider =
            createDefaultTabularEditorPreferencesProvider(config);
        _dataModel = dataModel;
        setLayout(new BorderLayout());
        // The table panel must exist before the menus: addToolbarControls builds its export and
        // print actions on _table, and updateTableModel below needs the combo and instance box
        // that addToolbarControls creates.
        JComponent tablePanel = createTablePanel();
        PluginMenuBuilder menuBuilder = createMenuBuilder();
        _toolbar = createToolBar(menuBuilder);
        _menu = createMenu(menuBuilder);
        add(tablePanel, BorderLayout.CENTER);
        add(new ScrollingToolBarPanel(_toolbar), BorderLayout.NORTH);
        // Needs both tables, which createTablePanel has just built.
        initPopupMenu();
        // Loads the first type. This needs the type combo and instance box from the menu builder
        // and the filter/sort state manager from createTablePanel, so it comes after both.
        updateTableModel();
        _schedulingSubscriber = new SchedulingSubscriber();
        _linkedSelectionModel = new TabularLinkedSelectionModel(this);
        GlobalSelectionModel.getInstance().registerSelectionModel(
                _linkedSelectionModel );
        GuiFacade.getDispatcher().subscribeToMessage(
                "DoneSendingScheduleInfo", _schedulingSubscriber);
        GuiFacade.getDispatcher().subscribeToMessage(FileManager.COMPLETE_LOAD,
                _schedulingSubscriber);
        _compoundEditListener = new MyCompoundEditListener();
        GuiFacade.getCompoundEditMessagingHub().addListener(
                _compoundEditListener);
    }

    /**
     * Adds the configuration to the settings only. Unlike setSettings it does not add an item to
     * an already built type combo, so it appears in the combo only if called before init.
     */
    public void addConfiguration(ElementTypeConfiguration configuration)
    {
        _settings.addElTypeConfig(configuration);
    }

    @Override
    public PrinterSettings getPrinterSettings() {
        return _printerSettings;
    }

    @Override
    public void setPrinterSettings(PrinterSettings settings) {
        _printerSettings = settings;
    }

    public FiltrationContext getTabularColumnFiltrationContext() {
        return _tabularColumnFiltrationContext;
    }

    public FiltrationContext getQueryFiltrationContext() {
        return _queryFiltrationContext;
    }

    /**
     * Replaces the settings and appends to the type combo only the configurations that were not in
     * the previous settings. Configurations dropped from the new settings stay in the combo. The
     * old set is a HashSet, so ElementTypeConfiguration equality decides what counts as new.
     */
    public void setSettings(TabularEditorSettings settings)
    {
        Set<ElementTypeConfiguration> oldConfigs = _settings == null
                ? new HashSet<>()
                : new HashSet<>(_settings.getElTypeConfigs());
        _settings = settings;
        if (_typeCombo != null)
        {
            for (ElementTypeConfiguration config :
                _settings.getElTypeConfigs())
            {
                if (!oldConfigs.contains(config))
                    _typeCombo.addItem(config);
            }
        }
    }

    public void setToolBarSettings(ToolBarSettings settings)
    {
        _toolBarSettings = settings;
    }

    @Override
    public JToolBar getToolBar() {
        return _toolbar;
    }

    @Override
    public JMenu getMenu() {
        return _menu;
    }

    protected JPanel getTablePanel()
    {
        return _tablePanel;
    }

    /**
     * Builds the controls once, and the same builder then feeds both createToolBar and createMenu.
     * Editing support is on and print support is off.
     */
    protected PluginMenuBuilder createMenuBuilder()
    {
        PluginMenuBuilder builder = new PluginMenuBuilder();
        addToolbarControls(builder, true, false);
        return builder;
    }

    /**
     * The menu and toolbar read the same ordering file through the config, so their items appear
     * in the same order.
     */
    protected JMenu createMenu(PluginMenuBuilder menuBuilder)
    {
        PluginMenuOrdering ordering =
            new PluginMenuOrdering(_config, "tabular_menu_order.txt");
        return menuBuilder.buildMenu(ordering);
    }

    protected JToolBar createToolBar(PluginMenuBuilder menuBuilder)
    {
        PluginMenuOrdering ordering =
            new PluginMenuOrdering(_config, "tabular_menu_order.txt");
        return menuBuilder.buildToolBar(ordering);
    }

    /**
     * Creates the type combo and instance box and registers every command on the builder. It may
     * run only once per editor, which the assert checks, and only after createTablePanel, because
     * the export, split-export and print actions are built on _table. supportEditing adds create,
     * copy and paste; supportPrint adds print actions only when the GUI has printing enabled.
     */
    protected void addToolbarControls(
        PluginMenuBuilder builder, boolean supportEditing,
        boolean supportPrint)
    {
        assert _typeCombo == null && _instanceBox == null :
            "addToolbarControls must only be called once";
        // The initial selection comes from the settings. The selected configuration must not be
        // null, because its internal type is read right away to build _propertyInfo.
        _typeCombo = new JComboBox(_settings.getElTypeConfigs().toArray());
        _typeCombo.setSelectedItem(
                _settings.getElTypeConfig(_settings.getInitialElTypeSelection()));
        ElementTypeConfiguration selType =
            (ElementTypeConfiguration) _typeCombo.getSelectedItem();
        _propertyInfo =
            new TypeBasedPropertyConfigurationPacket(
                    selType.getInternalElementType() + " instance");
        // Caps the combo at its minimum size so the toolbar layout does not stretch it.
        _typeCombo.setMaximumSize(_typeCombo.getMinimumSize());
        _instanceBox = new JCheckBox("instance");
        _instanceBox.setSelected(true);
        
        // Listeners are attached only when the control is shown. A hidden combo or box keeps its
        // initial value, so user changes never come through it.
        if (_toolBarSettings._showTypeCombo)
        {
            _typeCombo.addItemListener(new TypeListener());
            builder.add(
                    PluginMenuComponent.createToolbarOnlyComponent("type", _typeCombo));
        }
        if (_toolBarSettings._showInstanceBox)
        {
            _instanceBox.addItemListener(new InstanceListener());
            builder.add(
                    PluginMenuComponent.createToolbarOnlyComponent("instance", _instanceBox));
        }

        builder.add(
            PluginMenuComponent.create(
                "formatprefs",
                PlotGuiUtil.EDIT_ICON, "Formatting Preferences",
                "Formatting preferences",
                new ShowConfigListener(
                    StringParserPreferencesPanel.class)));

        // Kept in a variable because the column preferences command also gets a popup of standard
        // configurations.
        PluginMenuComponent columnPrefsCommand =
            PluginMenuComponent.create(
                "columnprefs", PlotGuiUtil.COLUMN_PREFERENCES,
                "Column Preferences", "Select which properties to display",
                new ShowConfigListener(TabularColumnsPanel.class));
        builder.add(columnPrefsCommand);
        initStandardConfigurationPopupMenuManager(columnPrefsCommand);

        builder.add(
            PluginMenuComponent.create(
                "filters", BoeingGuiUtil.FILTER_ICON, "Define Filters",
                "Define filters", new DefineFiltersListener()));
        
        builder.add(
            PluginMenuComponent.create(
                "sort", BoeingGuiUtil.SORT_ICON, "Define Sort",
                "Select which columns to sort and how",
                new DefineSortListener()));
        // The first toolbar component of this command is kept so that
        // finalizeCurrentTypeConfiguration can enable it only for the activity type.
        PluginMenuComponent summaryRowComponent = 
                PluginMenuComponent.create(
                        "configure_summary_rows", BoeingGuiUtil.CONFIGURE_SUMMARY_BARS_ICON,
                        "Configure Summary Rows",
                        "Configure whether to show summary rows and for what (jobs only)",
                        new DefineSummaryRowsListener());
        builder.add(summaryRowComponent);
        builder.setMenuEnabledException("configure_summary_rows");
        _summaryToolbarComponent = (JComponent)summaryRowComponent.getToolBarComponents().iterator().next();

        // Starfish button
        builder.add(
            PluginMenuComponent.create(
                "starfish", PlotGuiUtil.STAR_ICON, "Single Element Display",
                "Single Element Display", new StarfishListener()));

        // ContextPERT button
        builder.add(
            PluginMenuComponent.create(
                "contextpert", PlotGuiUtil.BLUE_STAR_ICON,
                "Context PERT Chart", "Context PERT Chart",
                new ContextPertListener()));
        
        builder.add(
                PluginMenuComponent.create(
                        "pert", PlotGuiUtil.ARRANGE_ICON,
                        "PERT Chart", "Create a PERT chart for the displayed activities",
                        new LaunchPertForDisplayedActivities()));
        
        builder.add(
                PluginMenuComponent.create(
                    "highlight", PlotGuiUtil.HIGHLIGHT_ICON,
                    "Highlight Selected Elements",
                    "Highlight the selected elements",
                    new ToggleHighlightForSelectedElements()));
        
        builder.add(
            PluginMenuComponent.create(
                "refresh", GuiUtil.REFRESH_ICON,
                "Refresh Column Widths", "Refresh Column Widths",
                new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        refreshColumnWidths();
                    }
                }));
        
        // The assignments inside the builder chain store both the button and its listener in
        // fields, which setFreezeButtonSelectedQuietly needs later.
        builder.add(
            PluginMenuComponent.createToolbarOnlyComponent(
                "freeze",
                _freezeButton = Buttons
                    .toggleButtonBuilder()
                    .setIcon(GuiUtil.WINDOW_SPLIT_HORIZONTAL_ICON)
                    .setToolTipText(
                        "Freeze the selected column and any unfrozen columns to its left")
                    .addItemListener(_freezeButtonListener = 
                            new FreezeButtonListener()).build()));
        
        builder.add(
            PluginMenuComponent.createToolbarOnlyComponent(
                "split",
                _splitButton = Buttons
                .toggleButtonBuilder()
                .setIcon(GuiUtil.WINDOW_SPLIT_VERTICAL_ICON)
                .setToolTipText("Split view vertically")
                .addItemListener(new ItemListener()
                {
                    @Override
                    public void itemStateChanged(ItemEvent e)
                    {
                        updateSplitView();
                    }
                }).build()));

        // Wraps the standard export so that a warning follows whenever exported cell values
        // contained newlines, which the export has replaced by spaces.
        ExportAction exportAction =
            new ExportAction(_table.getModel())
            {
                private static final long serialVersionUID = 1L;

                @Override
                protected void doExport(
                        String filename, char delimiter,
                        boolean appendToFile) throws IOException
                {
                    super.doExport(filename, delimiter, appendToFile);
                    if (foundNewlinesDuringExport())
                    {
                        showFoundNewlinesDuringExportWarning();
                    }
                }
            };
        builder.add(
            PluginMenuComponent.create(
                "export", (Icon) exportAction.getValue
                    (Action.SMALL_ICON), "Export to Text File",
                "Export data to an Excel file or character-delimited text file",
                exportAction));
        
        CreationCapableImportAction importAction =
                new CreationCapableImportAction(this);
        builder.add(
                PluginMenuComponent.create(
                    "import", GuiUtil.DOCUMENT_IN_ICON, 
                    "Import from File",
                    "Import data from an Excel file or character-delimited " +
                    "text file based on a match column",
                    importAction));
        
        // The split-by-labor export is offered only when the configured domain equals this one
        // value.
        if(ConfigObject.DOMAIN.equals("Lear"))
        {
	        ExportTableAction splitExportAction =
	            new ExportTableAction(_table, GuiUtil.DOCUMENT_OUT_ICON2)
	        {
	        	private static final long serialVersionUID = 1L;
	
	            @Override
	            protected TableExporter createTableExporter()
	            {
	                return new LaborSplitTableExporter(TabularEditor.this);
	            }
	        };
	        builder.add(
	            PluginMenuComponent.create(
	                "splitexport", (Icon)
	                splitExportAction.getValue(Action.SMALL_ICON),
	                "Split-Export to CSV",
	                "Export table, split out by labor, to a " + 
	                "character-delimited file", splitExportAction));
        }
	    // Print and print preview exist only if the caller asks for printing and the GUI has
	    // printing turned on.
	    if (supportPrint && GuiFacade.getGui().isPrintingEnabled())
	    {
	        PrintAction printAction = new PrintAction(getTabTitle(), _table);
	        builder.add(
	            PluginMenuComponent.create(
	                "print", (Icon)printAction.getValue(Action.SMALL_ICON),
	                "Print Table", "Print table", printAction));

	        PrintPreviewAction previewAction =
	            new PrintPreviewAction(getTabTitle(), _table);
	        builder.add(
	            PluginMenuComponent.create(
	                "printpreview", (Icon)previewAction.getValue
	                (Action.SMALL_ICON),
	                "Print Preview", "Print preview for table", previewAction));
	    }

	    if (supportEditing)
	    {
	        builder.add(
	            PluginMenuComponent.create(
	                "create", SchedulingGuiUtil.ADD_ICON, "Create New Rows",
	                "Create new rows", initCreateButtonControl(), true));

	        builder.add(
	            PluginMenuComponent.create(
	                "copy", GuiUtil.COPY_ICON, "Copy", "Copy to clipboard",
	                new CopyListener(false)));

	        builder.add(
	            PluginMenuComponent.create(
	                "paste", GuiUtil.PASTE_ICON, "Paste", "Paste from clipboard",
	                new PasteListener(false), true));
	    }
    }

    /**
     * Attaches a popup of saved standard table configurations to each toolbar component of the
     * column preferences command. The supplier reads _defaultPrefsProvider when the popup opens,
     * not now. Choosing an entry applies it through setConfiguration with quiet false, so the
     * table reloads.
     */
    private void initStandardConfigurationPopupMenuManager(
        PluginMenuComponent columnPrefsCommand)
    {
        Supplier<DefaultTabularEditorPreferencesProvider> providerSupplier =
            new Supplier<DefaultTabularEditorPreferencesProvider>()
            {
                @Override
                public DefaultTabularEditorPreferencesProvider get()
                {
                    return _defaultPrefsProvider;
                }
            };
        Callback<TabularEditorPreferences> callback =
            new Callback<TabularEditorPreferences>()
            {
                @Override
                public void callback(TabularEditorPreferences tePrefs)
                {
                    setConfiguration(tePrefs, false);
                }
            };
        com.drarator.aurora.ui.view.menu.PopupMenuManager.Helper pmmHelper =
            new StandardConfigurationHelper<>(
                providerSupplier, "table", callback);
        com.drarator.aurora.ui.view.menu.PopupMenuManager pmManager =
            new com.drarator.aurora.ui.view.menu.PopupMenuManager(pmmHelper);
        for (JComponent toolbarComponent :
            columnPrefsCommand.getToolBarComponents())
        {
            toolbarComponent.addMouseListener(pmManager);
        }
    }

    /**
     * The parent is the window that holds the type combo. The HTML table wraps the long text at
     * 425 pixels.
     */
    private void showFoundNewlinesDuringExportWarning()
    {
        Component parent = SwingUtilities.getWindowAncestor(_typeCombo);
        String html =
            "Note that one or more of the exported cell values " + 
            "contain a carriage return. The carriage return(s) have " +
            "been replaced by spaces, to prevent data transfer problems " +
            "with Excel and other programs. If the carriage returns are " +
            "critical, you can extract the data, including the carriage " + 
            "return, by performing a Referenced Copy instead of an export.";
        String message =
            new StringBuilder("<html><table width=425><tr><td>")
                .append(html).append("</td></tr></table></html>").toString();
        String title = "Newlines found";
        JOptionPane.showMessageDialog(
                parent, message, title, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Registers one creation helper per element type configuration, keyed by configuration name.
     * Types whose configuration returns no helper are skipped, so the create control has nothing
     * registered for them.
     */
    private CreateButtonControl initCreateButtonControl()
    {
        // Configure elements creation helpers
        
        CreateButtonControl control = new CreateButtonControl(this);
        for (ElementTypeConfiguration elTypeConfig :
            _settings.getElTypeConfigs())
        {
            I_ElementCreationHelper ech =
                elTypeConfig.getElementCreationHelper(this);
            if (ech != null)
            {
                String elType = elTypeConfig.getConfigurationName();
                control.registerElementCreationHelper(elType, ech);
            }
        }
        return control;
    }

    /**
     * Each manager registers itself on its table and that table's header in its constructor, so
     * the instances need not be kept.
     */
    private void initPopupMenu()
    {
        new PopupMenuManager(_table);
        new PopupMenuManager(_frozenColumnsTable);
    }

    /**
     * setPermissions returns whether the current role may use the item. Enablement below is
     * changed only for permitted items, so items disabled by permission stay disabled.
     */
    protected void addPopupMenuItems(JPopupMenu popupMenu)
    {
        RoleManager roleManager = RoleManager.getInstance();

        JMenuItem copyItem = new JMenuItem("Copy");
        copyItem.addActionListener(new CopyListener(false));
        DefaultContextMenuBuilder.setPermissions(roleManager, copyItem, false);

        JMenuItem pasteItem = new JMenuItem("Paste");
        pasteItem.addActionListener(new PasteListener(false));
        boolean canPaste =
            DefaultContextMenuBuilder.setPermissions(roleManager, pasteItem, true);

        JMenuItem refCopyItem = new JMenuItem("Referenced Copy");
        refCopyItem.addActionListener(new CopyListener(true));
        DefaultContextMenuBuilder.setPermissions(roleManager, refCopyItem, false);

        JMenuItem refPasteItem = new JMenuItem("Referenced Paste");
        refPasteItem.addActionListener(new PasteListener(true));
        boolean canRefPaste =
            DefaultContextMenuBuilder.setPermissions(roleManager, refPasteItem, true);

        JMenuItem clearItem = new JMenuItem("Clear Selected Cells");
        clearItem.addActionListener(new ClearSelectedCellsAction());
        boolean canClear =
            DefaultContextMenuBuilder.setPermissions(roleManager, clearItem, true);

        JMenuItem deleteRowItem = new JMenuItem("Delete Rows");
        deleteRowItem.addActionListener(new DeleteRowsListener());
        boolean canDelete =
            DefaultContextMenuBuilder.setPermissions(roleManager, deleteRowItem, true);

        // Paste needs an editable cell in the selection, regular data on the clipboard and no
        // referenced data. Referenced paste needs only referenced data on the clipboard.
        boolean editable = areAnySelectedCellsEditable();
        boolean regularData = _clipboardAdapter.isValidDataOnClipboard();
        boolean referencedData =
            _referencedClipboardAdapter.isReferencedDataOnClipboard();
        boolean clearable = areAnySelectedCellsClearable();

        // Only adjust enablement of items the user has permission for
        if (canPaste)
            pasteItem.setEnabled(editable && regularData && !referencedData);
        if (canRefPaste)
            refPasteItem.setEnabled(referencedData);
        if (canClear)
            clearItem.setEnabled(clearable);
        if (canDelete)
            deleteRowItem.setEnabled(isDeleteRowsEnabled());

        popupMenu.add(copyItem);
        popupMenu.add(pasteItem);
        popupMenu.add(refCopyItem);
        popupMenu.add(refPasteItem);
        popupMenu.add(clearItem);
        popupMenu.add(new JSeparator());
        popupMenu.add(deleteRowItem);
    }

    /**
     * Walks the cross product of selected rows and columns in the unified table and stops at the
     * first editable cell. An empty selection gives false.
     */
    private boolean areAnySelectedCellsEditable()
    {
        int[] selectedRows = _unifiedTable.getSelectedRows();
        int[] selectedCols = _unifiedTable.getSelectedColumns();
        for (int row : selectedRows)
        {
            for (int col : selectedCols)
            {
                if (_unifiedTable.isCellEditable(row, col))
                    return true;
            }
        }
        return false;
    }

    /**
     * Like areAnySelectedCellsEditable, but asks the model, so each view row is first mapped to
     * its model row; the column index is passed unchanged.
     */
    private boolean areAnySelectedCellsClearable()
    {
        int[] selectedRows = _unifiedTable.getSelectedRows();
        int[] selectedCols = _unifiedTable.getSelectedColumns();
        for (int row : selectedRows)
        {
            for (int col : selectedCols)
            {
                int modelRow = getModelIndex(row);
                if (_tableModel.isCellClearable(modelRow, col))
                    return true;
            }
        }
        return false;
    }

    /**
     * Rows that map outside the model give null from getElementAt and are left out, so the list
     * can be shorter than the selection.
     */
    private List<GuiModelElementWrapper> getElementsForSelectedRows()
    {
        List<GuiModelElementWrapper> elements =
            new ArrayList<GuiModelElementWrapper>();
        int[] selRows = _unifiedTable.getSelectedRows();
        for (int row : selRows)
        {
            GuiModelElementWrapper element = getElementAt(row);
            if (element != null)
                elements.add(element);
        }
        return elements;
    }

    /**
     * Subclasses can narrow this; by default any selected row enables deletion.
     */
    protected boolean isDeleteRowsEnabled()
    {
        return _unifiedTable.getSelectedRows().length > 0;
    }

    /**
     * Swing can call updateUI from the base constructor before the tables exist, which is why the
     * row-height helper skips null tables.
     */
    @Override
    public void updateUI()
    {
        super.updateUI();
        maybeUpdateDefaultRowHeightForTables(
            _table, _frozenColumnsTable,
            _lowerSplitFreeTable, _lowerSplitFrozenTable);
    }

    Set<Identifier> getHighlightedElements()
    {
        return _highlightedElements;
    }

    // Scales the row height with the look and feel's table font size
    private void maybeUpdateDefaultRowHeightForTables(JTable... tables)
    {
        // Heights are left alone when the look and feel gives no table font. The ratio is 16 to
        // 11: size 11 gives 16 pixels, size 12 gives round(17.45) = 17, and size 14 gives
        // round(20.36) = 20.
        Object fontObj = UIManager.get("Table.font");
        if (!(fontObj instanceof Font))
            return;
        float fontSize = ((Font)fontObj).getSize2D();
        int newRowHeight = Math.round(fontSize * 16.0F / 11.0F);
        for (JTable table : tables)
        {
            if (table != null)
                table.setRowHeight(newRowHeight);
        }
    }

    /**
     * Shows context menus for one table: a cell menu when the table itself is right-clicked and a
     * column menu when its header is. Both press and release are checked because platforms differ
     * in which of the two is the popup trigger.
     */
    private class PopupMenuManager extends MouseAdapter
    {
        private final JTable _targetTable;

        private PopupMenuManager(JTable targetTable)
        {
            _targetTable = targetTable;
            _targetTable.addMouseListener(this);
            _targetTable.getTableHeader().addMouseListener(this);
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent evt)
        {
            if (evt.isPopupTrigger())
            {
                boolean tableIsSource = evt.getSource() == _targetTable;
                if (tableIsSource)
                {
                    maybeUpdateTableSelection(evt);
                }
                JPopupMenu popupMenu = tableIsSource
                    ? getPopupMenuForTable()
                    : getPopupMenuForTableHeader(evt);
                if (popupMenu != null)
                    popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
            }
        }

        /**
         * Right-clicking outside the current selection selects just that cell. Right-clicking
         * inside it keeps a multi-cell selection, so the menu actions apply to all of it.
         */
        private void maybeUpdateTableSelection(MouseEvent e)
        {
            int column = _targetTable.columnAtPoint(e.getPoint());
            int row = _targetTable.rowAtPoint(e.getPoint());
            if (!_targetTable.isCellSelected(row, column))
            {
                _targetTable.setRowSelectionInterval(row, row);
                _targetTable.setColumnSelectionInterval(column, column);
            }
        }

        /**
         * Starts with the editing items, then appends the items that the default and domain
         * context menu builders produce for the selected elements, after a double separator.
         * Adding a component to another container removes it from its old parent, so taking index
         * 0 each time empties pm.
         */
        private JPopupMenu getPopupMenuForTable()
        {
            JPopupMenu popupMenu = new JPopupMenu();
            addPopupMenuItems(popupMenu);
                    
            ContextMenuBuilder defaultBuilder = getContextMenuBuilder();
            ContextMenuBuilder domainBuilder =
                GuiFacade.getGui().getDomainContextMenuBuilder();
            ContextMenuFactory factory =
                new ContextMenuFactory(defaultBuilder, domainBuilder);
            JPopupMenu pm = factory.createPopupMenu(
                getElementsForSelectedRows(), null);

            if (pm != null && pm.getComponentCount() > 0)
            {
                popupMenu.add(new JSeparator());
                popupMenu.add(new JSeparator());
                while (pm.getComponentCount() > 0)
                {
                    popupMenu.add(pm.getComponent(0));
                }
            }

            return popupMenu;
        }

        /**
         * Returns null when the click maps to no column definition, so no menu appears. Every item
         * built here acts on the column definition captured at this point.
         */
        private JPopupMenu getPopupMenuForTableHeader(MouseEvent e)
        {
            // Add items specific to the column that was clicked
            
            ColumnDefinition columnDef = getRightClickedColumn(e);
            if (columnDef == null) return null;

            JPopupMenu popupMenu = new JPopupMenu();
            
            ContextSensitiveHelpLauncher helpLauncher =
                getContextSensitiveHelpLauncher(e);
            if (helpLauncher != null)
            {
                JMenuItem helpItem = new JMenuItem("Help");
                helpItem.addActionListener(helpLauncher);
                popupMenu.add(helpItem);
            }
            JMenu autoFilterMenu = new JMenu("Auto-Filter");
            _autoFilterFeature.addMenuItems(autoFilterMenu, e);
            popupMenu.add(autoFilterMenu);

            // Option to set up to multiple auto-filters
            
            JMenuItem multiValueAutoFilterMenuItem =
                new JMenuItem("Multi-Value Auto-Filter");
            multiValueAutoFilterMenuItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    showMultiValueAutoFilterDialog(e);
                }
            });
            popupMenu.add(multiValueAutoFilterMenuItem);
            
            JMenuItem setMaxLinesItem = new JMenuItem("Set Number of Lines");
            setMaxLinesItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    // Cancelling the input gives null and changes nothing. The wait cursor stays
                    // up while the table structure is rebuilt for the new line count.
                    int initialNumber = columnDef.getMaxNumberOfLines();
                    Component parentComponent = TabularEditor.this;
                    Integer newNumber =
                        TabularEditor.getMaximumLinesForColumnInput(
                            initialNumber, parentComponent);
                    if (newNumber != null)
                    {
                        Cursor oldCursor = _targetTable.getCursor();
                        _targetTable.setCursor(Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));
                        columnDef.setMaxNumberOfLines(newNumber);
                        _tableModel.updateTableStructureSimple();
                        _targetTable.setCursor(oldCursor);
                    }
                }
            });
            popupMenu.add(setMaxLinesItem);
            
            popupMenu.addSeparator();
            
            JMenuItem insertColumnItem =
                new JMenuItem(new InsertColumnAction(columnDef));
            popupMenu.add(insertColumnItem);
            
            JMenuItem removeColumnItem =
                new JMenuItem("Remove Column");
            removeColumnItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    // The definition is only disabled, not removed, so it stays in the column list
                    // and can be enabled again from the column preferences.
                    columnDef.setEnabled(false);
                    _tableModel.updateTableStructure();
                }
            });
            popupMenu.add(removeColumnItem);

            return popupMenu;
        }
        
        /**
         * Null, not an empty list, is passed to the filter when nothing is checked.
         */
        private void showMultiValueAutoFilterDialog(MouseEvent e)
        {
            int column = _unifiedTable.columnAtPoint(e);
            String columnName = _unifiedTable.getColumnName(column);
            MultiValueAutoFilterPanel panel = new MultiValueAutoFilterPanel(
                    columnName, _autoFilterFeature);
            new DialogBuilder(panel)
                    .setTitle("Multi-Value Auto-Filter")
                    .setIncludeCancelButton(true)
                    .setOkFunction(() -> {
                        List<Object> selected = panel.getSelectedFilters();
                        if (selected.isEmpty())
                        {
                            selected = null;
                        }
                        _autoFilterFeature.invokeFilter(columnName, selected);
                    }).build()
                    .setVisible(true);
        }

        /**
         * Maps the clicked view column to the table's model index and, for a split table, through
         * PartialTableModel to the full model index. The result picks the column definition.
         */
        private ColumnDefinition getRightClickedColumn(MouseEvent e)
        {
            int column = _targetTable.columnAtPoint(e.getPoint());
            column = _targetTable.convertColumnIndexToModel(column);
            if (_targetTable.getModel() instanceof PartialTableModel)
            {
                PartialTableModel partialModel =
                    (PartialTableModel)_targetTable.getModel();
                column = partialModel.columnModelIndex(column);
            }
            return _tableModel.getColumnDefinition(column);
        }

        /**
         * Translates the column's display property name to the real name, looks up its help topic
         * and appends the .htm suffix. A missing or empty topic gives null, so no Help item is
         * shown.
         */
        private ContextSensitiveHelpLauncher getContextSensitiveHelpLauncher(
            MouseEvent e)
        {
            ColumnDefinition columnDef = getRightClickedColumn(e);
            String propName = columnDef.getPropertyName();
            String realPropName =
                _tableModel.getTranslator().getReal(propName);
            String helpTopic = _propertyInfo.getHelpTopic(realPropName);
            if (helpTopic == null || helpTopic.equals(""))
                return null;

            helpTopic += ".htm";
            return
                ContextSensitiveHelpLauncher.createContextSensitiveHelpLauncher(helpTopic);
        }
    }

    /**
     * Keeps the column definition list in step when the user drags a header. Event indices are
     * local to each table, so free-table indices are shifted by the frozen column count. They also
     * count only enabled columns, so the move is resolved against the visible definitions and then
     * applied to the full list. Example: list [A, B disabled, C, D] has visible [A, C, D];
     * dragging from 0 to 2 removes A, giving [B, C, D], finds D at 2, and a rightward move inserts
     * after it, giving [B, C, D, A].
     */
    private class ColumnMapSyncher extends TableColumnModelAdapter
    {
        @Override
        public void columnMoved(TableColumnModelEvent e)
        {
            int fromIndex = e.getFromIndex();
            int toIndex = e.getToIndex();
            // Drag updates with equal indices change nothing.
            if (fromIndex == toIndex) return;

            boolean isFreeTable =
                e.getSource() == _table.getColumnModel();

            // if source was the free area, need to adjust indices
            // to account for the frozen columns

            if (isFreeTable)
            {
                int numFrozenColumns = _frozenColumnsTable.getColumnCount();
                fromIndex += numFrozenColumns;
                toIndex += numFrozenColumns;
            }

            // Need to reorder the underlying column map

            String lookupType = getCurrConfigurationName();
            List<ColumnDefinition> columns = getColumnMap().get(lookupType);
            List<ColumnDefinition> visible = getVisibleColumns(columns);
            ColumnDefinition movedCol = visible.get(fromIndex);
            ColumnDefinition refCol = visible.get(toIndex);
                // ref column for the insertion

            columns.remove(movedCol);
            int refIndex = columns.indexOf(refCol);
            int insertIndex =
                fromIndex < toIndex ? refIndex + 1 : refIndex;
            columns.add(insertIndex, movedCol);
        }
        
        private List<ColumnDefinition> getVisibleColumns(
            List<ColumnDefinition> columns)
        {
            List<ColumnDefinition> visible =
                new ArrayList<ColumnDefinition>(columns);
            ListIterator<ColumnDefinition> li = visible.listIterator();
            while (li.hasNext())
            {
                if (!li.next().isEnabled()) li.remove();
            }

            return visible;
        }
    }

    /**
     * Row heights depend on column width only for multiline columns, so a width change re-runs row
     * sizing only when the column being resized allows more than one line.
     */
    private class AutoSizesRowsOnColumnWidthChanges extends TableColumnModelAdapter
    {
        @Override
        public void columnMarginChanged(ChangeEvent e)
        {
            ColumnDefinition columnDefinition = getColumnDefinition();
            if (columnDefinition != null
                    && columnDefinition.getMaxNumberOfLines() > 1)
            {
                autoSizeRows();
            }
        }

        /**
         * The header reports the column being dragged. The frozen table is checked first, and a
         * free-table index is shifted by the frozen column count to reach the full model index.
         */
        private ColumnDefinition getColumnDefinition()
        {
            TableColumn column =
                _frozenColumnsTable.getTableHeader().getResizingColumn();
            if (column != null)
            {
                int col = _frozenColumnsTable.getColumnModel().getColumnIndex(
                        column.getIdentifier());
                return _tableModel.getColumnDefinition(col);
            }
            
            column = _table.getTableHeader().getResizingColumn();
            if (column != null)
            {
                int col = _table.getColumnModel().getColumnIndex(
                        column.getIdentifier());
                col += _frozenColumnsTable.getColumnCount();
                    // account for frozen columns
                return _tableModel.getColumnDefinition(col);
            }
            
            return null;
        }
    }

    /**
     * Records each width the user drags, per configuration name and column identifier; the last
     * width seen during a drag wins. TabularEditorColumnFitter then keeps these widths on later
     * refits.
     */
    private class ColumnsResizedByUserTracker extends TableColumnModelAdapter
    {
        @Override
        public void columnMarginChanged(ChangeEvent e)
        {
            TableColumn column =
                _table.getTableHeader().getResizingColumn();
            if (column == null)
            {
                column =
                    _frozenColumnsTable.getTableHeader().getResizingColumn();
            }
            if (column != null)
            {
                String lookupType = getCurrConfigurationName();
                if (!_columnsResizedByUser.containsKey(lookupType))
                {
                    Map<String, Integer> sizeMap = Maps.newHashMap();
                    _columnsResizedByUser.put(lookupType, sizeMap);
                }
                _columnsResizedByUser.get(lookupType).
                    put(
                        (String)column.getIdentifier(), column.getPreferredWidth());
            }
        }
    }

    /**
     * Opens a modal panel to choose a column and puts its definition just before the right-clicked
     * column. The definition is enabled and copies that column's frozen flag, so it lands in the
     * same half of the table.
     */
    private class InsertColumnAction extends AbstractAction
    {
        private static final long serialVersionUID = 6539287977755036247L;

        private final ColumnDefinition _rightClicked;

        private InsertColumnAction(ColumnDefinition rightClicked)
        {
            super("Insert Column");
            _rightClicked = rightClicked;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            Window window =
                    SwingUtilities.getWindowAncestor(_table);
            JDialog dialog = new JDialog(window, "Insert Column");
            dialog.setModal(true);
            InsertColumnPanel insertColumnPanel =
                    new InsertColumnPanel(TabularEditor.this);
            dialog.setContentPane(insertColumnPanel);
            dialog.setSize(450, 450);
            dialog.setLocationRelativeTo(window);
            dialog.setVisible(true);
            // The dialog is modal, so execution resumes here only after it closes; a null
            // definition means nothing was chosen. Removing the definition first keeps it from
            // appearing twice when it was already in the list, for example disabled.
            ColumnDefinition columnDefinition =
                    insertColumnPanel.getColumnDefinition();
            if (columnDefinition != null)
            {
                List<ColumnDefinition> columnDefs = getColumnMap()
                        .get(getCurrConfigurationName());
                columnDefs.remove(columnDefinition);
                int index = columnDefs.indexOf(_rightClicked);
                columnDefs.add(index, columnDefinition);
                columnDefinition.setEnabled(true);
                columnDefinition.setFrozen(_rightClicked.isFrozen());
                _tableModel.updateTableStructure();
            }
        }
    }

    /**
     * Defers row auto-sizing while a compound edit is running. Changed view rows are collected and
     * sized when the edit completes; if any change covered all rows, the whole table is sized once
     * instead.
     */
    private class MyCompoundEditListener implements CompoundEditListener
    {
        private boolean _compoundEditInProgress = false;
        private boolean _autoSizeAll;
        private final Set<Integer> _rowSet = new HashSet<Integer>();

        @Override
        public void compoundEditStarting()
        {
            _compoundEditInProgress = true;
            _autoSizeAll = false;
            _rowSet.clear();
        }
        @Override
        public void compoundEditCompleted(AuroraMessage editCompleteMsg,
                boolean forceAbsoluteCompletion)
        {
            _compoundEditInProgress = false;
            if (!_autoSizeAll)
            {
                for (Integer row : _rowSet)
                {
                    autoSizeRow(row);
                }
                return;
            }
            autoSizeRows();
        }
    }

    /**
     * Passes column definition changes on to the auto-filter feature unless updateTableModel has
     * set _ignore. A type switch therefore does not disturb the filters that
     * FilterSortStateManager restores afterwards.
     */
    private class AutoFilterHelper implements TabularEditorModelListener
    {
        private boolean _ignore = false;

        @Override
        public void columnDefinitionsChanged() {
            if (_ignore) return;
            _autoFilterFeature.notifyColumnsChanged();
        }

        @Override
        public void columnDataChanged(int row)
        {
        }
    }

	/**
	 * Builds the model, filterer, sorter, both tables and the unified view, and wires every
	 * listener that keeps them consistent. The sorter wraps the model and feeds the free table;
	 * the frozen table gets its real model later, in updateFrozenColumns. It also creates the edit
	 * field, the status bar and the scroll pane with the frozen table as its row header.
	 */
	protected JComponent createTablePanel()
	{
		_prefsListener = new PrefsListener();
		_preferences.addParserPreferencesListener(_prefsListener);
		_tableModel = createModel();
		_filterer = new DefaultTabularEditorFilterer(_tableModel);
		_tableModel.setFilterer(_filterer);
		_tableSorter = new TabularEditorSorter(_tableModel);
		_table = new SmartTable(_tableSorter, BridgingCellSelectionTable.Side.RIGHT);
		SmartTableHeader tableHeader =
		    (SmartTableHeader)_table.getTableHeader();
		
		// One renderer generator serves both headers, so the frozen and free headers look alike.
		SmartTableHeader.HeaderCellRendererGenerator headerCellRendererGenerator =
	            new SmartTableHeader.HeaderCellRendererGenerator()
		    {
		        @Override
		        public TableCellRenderer createHeaderRenderer(
		            TableCellRenderer toWrap)
		        {
		            return new TabularHeaderCellRenderer(TabularEditor.this, toWrap);
		        }
		    };
		    
		tableHeader.addHeaderCellRendererGenerator(
		    headerCellRendererGenerator);
	
		_frozenColumnsTable = new SmartTable(BridgingCellSelectionTable.Side.LEFT);
		SmartTableHeader frozenHeader =
		    (SmartTableHeader)_frozenColumnsTable.getTableHeader();
		frozenHeader.addHeaderCellRendererGenerator(
		    headerCellRendererGenerator);
		// The sorter is attached to both headers, so clicking a header in either half sorts.
		_tableSorter.setTableHeader(frozenHeader);
		
		maybeUpdateDefaultRowHeightForTables(_table, _frozenColumnsTable);
		_clipboardAdapter = new TabularClipboardAdapter(this);
		_referencedClipboardAdapter = new ReferencedClipboardAdapter(this);
		_tableSorter.setTableHeader(tableHeader);
		// Sorting reorders rows while heights stay with view rows, so rows are re-sized after
		// every sort.
		_tableSorter.addSortListener(
		    new TabularEditorSorter.I_SortListener()
		    {
		        @Override
		        public void columnSorted() {
		            autoSizeRows();
		        }
		    });
		_cellRenderer = createCellRenderer();
		_cellEditor = createCellEditor();
		_table.setDefaultRenderer(Object.class, _cellRenderer);
		_table.setDefaultEditor(Object.class, _cellEditor);
		_table.setCellSelectionEnabled(true);
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		_frozenColumnsTable.setDefaultRenderer(Object.class, _cellRenderer);
		_frozenColumnsTable.setDefaultEditor(Object.class, _cellEditor);
		_frozenColumnsTable.setCellSelectionEnabled(true);
		_frozenColumnsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// A single flag shared by both tables, used by their selection bridging so neither table
		// keeps re-syncing the other.
		AtomicBoolean selectionSyncingMutex = new AtomicBoolean(false);
		_table.setBridgingOtherTable(_frozenColumnsTable, selectionSyncingMutex);
		_frozenColumnsTable.setBridgingOtherTable(_table, selectionSyncingMutex);
		// Sharing the row selection model means a row selected in one half is selected in the
		// other.
		_frozenColumnsTable.setSelectionModel(_table.getSelectionModel());
		MouseAdapter mouseAdapter = new MouseAdapter()
		{
	        @Override
	        public void mousePressed(MouseEvent e)
	        {
	            // Stop any cell editing when a header is clicked
	            if (_table.isEditing())
	                _table.getCellEditor().stopCellEditing();
	            else if (_frozenColumnsTable.isEditing())
	                _frozenColumnsTable.getCellEditor().stopCellEditing();
	        }
		};
		tableHeader.addMouseListener(mouseAdapter);
		frozenHeader.addMouseListener(mouseAdapter);
		_unifiedTable =
		    new JTableUnified(_frozenColumnsTable, _table, _tableModel);
		_columnValuesAccumulator =
		    new ColumnValuesAccumulator<Identifier>(
		        _unifiedTable, _tableModel, new MyAccumulationHelper(this));
		_autoFilterFeature = new TabularEditorAutoFilterFeature(
		        this, _unifiedTable, _tableModel, _columnValuesAccumulator);
		_filterSortStateManager =
		    new FilterSortStateManager(_autoFilterFeature, _tableSorter);
		
		// Standard JTable client property: editing ends when focus leaves the table.
		_table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		_frozenColumnsTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		_table.getSelectionModel().addListSelectionListener(
		    new ListSelectionListener()
		    {
		        @Override
		        public void valueChanged(ListSelectionEvent e)
		        {
		            updateStatusLabelText();
		        }
		    });
		// Any model change refreshes the edit field and the status text, since the selected cell's
		// value or the row count may have changed.
		_tableModel.addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				updateEditFieldText();
				updateStatusLabelText();
			}
		});
		// On a structure change the frozen split is redone first, because assigning renderers
		// looks columns up in whichever half holds them. Sizing and the split view rebuild follow.
		_tableModel.addTabularEditorModelListener(new TabularEditorModelListener()
		{
			@Override
			public void columnDefinitionsChanged()
			{
			    updateFrozenColumns();
			    updateColumnRenderersAndEditors();
			    autoSizeCells();
				updateSplitView();
			}
			@Override
			public void columnDataChanged(int row)
			{
				// -2 signals that all rows changed
				boolean autoSizeAll = row == -2;
				if (autoSizeAll)
				{
					if (_compoundEditListener != null &&
							_compoundEditListener._compoundEditInProgress)
					{
						_compoundEditListener._autoSizeAll = true;
					}
					else
					{
						autoSizeRows();
					}
				}
				else
				{
	                // Heights are set on view rows, so the model row is converted through the
	                // sorter first.
	                int viewRow = _tableSorter.viewIndex(row);
	                if (_compoundEditListener != null
	                        && _compoundEditListener._compoundEditInProgress)
	                {
	                    if (!_compoundEditListener._autoSizeAll)
	                    {
	                        _compoundEditListener._rowSet.add(viewRow);
	                    }
	                }
	                else
	                    autoSizeRow(viewRow);
				}
			}
	    });
		_tableModel.addTabularEditorModelListener(_autoFilterHelper);

        // The Delete key clears the selected cells while focus is anywhere inside the free table.
        Action deleteAction = new ClearSelectedCellsAction();
        InputMap im = _table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        _table.getActionMap().put("delete", deleteAction);
        
        // The same listener instances serve both column models; each works out for itself which
        // table the event concerns.
        TableColumnModelListener[] listeners =
        {
           new ColumnMapSyncher(),
           new AutoSizesRowsOnColumnWidthChanges(),
           new ColumnsResizedByUserTracker()
        };
        
        for (JTable table : Lists.newArrayList(_table, _frozenColumnsTable))
        {
            TableColumnModel tcModel = table.getColumnModel();
            for (TableColumnModelListener listener : listeners)
            {
                tcModel.addColumnModelListener(listener);
            }
        }

        _tablePanel = new JPanel(new BorderLayout());
        _scrollPane = new JScrollPane(_table);
        // The frozen table becomes the scroll pane's row header, so it stays put during horizontal
        // scrolling. Its header takes the upper-left corner.
        RowHeaderEnhancer.enhanceTable(_frozenColumnsTable, _scrollPane);
        _scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, frozenHeader);
        // Keeps the row header viewport width in line with the frozen table's size.
        _frozenColumnsTable.addComponentListener(
            new RowHeaderResizeListener(
                _scrollPane, _scrollPane.getRowHeader(), _frozenColumnsTable, _table));
        _tablePanel.add(getEditPanel(), BorderLayout.NORTH);
        _tablePanel.add(_scrollPane, BorderLayout.CENTER);
        _statusLabel = new JLabel();
        _statusLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        _statusLabel.setPreferredSize(new Dimension(100, 18));
        _tablePanel.add(_statusLabel, BorderLayout.SOUTH);
        return _tablePanel;
	}

    /**
     * Counts leading frozen definitions and stops at the first unfrozen one, so only a left-hand
     * run of columns is frozen; flags [frozen, frozen, free, frozen] give 2. With none, the sorter
     * feeds the free table directly and the row header collapses. Otherwise the sorter is split at
     * that count between two partial models. The freeze button is then synced without firing its
     * listener.
     */
    private void updateFrozenColumns() {
        int frozenCols = 0;
        for (int columnIndex = 0; columnIndex < _tableModel.getColumnCount();
            columnIndex++)
        {
            ColumnDefinition columnDef =
                _tableModel.getColumnDefinition(columnIndex);
            if (!columnDef.isFrozen()) break;
            frozenCols++;
        }

        if (frozenCols == 0)
        {
            _table.setModel(_tableSorter);
            _frozenColumnsTable.setModel(new DefaultTableModel());
            _scrollPane.getRowHeader().setPreferredSize(new Dimension(0, 0));
            _frozenColumnsTable.setBorder(null);
            setFreezeButtonSelectedQuietly(false);
        }
        else
        {
            PartialTableModel frozenModel =
                new PartialTableModel(
                    _tableSorter, Optional.<Integer>absent(),
                    Optional.of(frozenCols));
            PartialTableModel freeModel =
                new PartialTableModel(
                    _tableSorter, Optional.of(frozenCols),
                    Optional.<Integer>absent());
            _table.setModel(freeModel);
            _frozenColumnsTable.setModel(frozenModel);
            _frozenColumnsTable.setBorder(
                    BorderFactory.createMatteBorder(0, 0, 0, 2, Color.black));
            setFreezeButtonSelectedQuietly(true);
        }
    }
    
    /**
     * Sets the toggle while its listener ignores events, so changes made by code do not freeze or
     * unfreeze columns.
     */
    private void setFreezeButtonSelectedQuietly(boolean selected)
    {
        _freezeButtonListener._ignoreChanges = true;
        _freezeButton.setSelected(selected);
        _freezeButtonListener._ignoreChanges = false;
    }
	
	/**
	 * Tears down the current view and rebuilds it from the split button's state. The lower tables
	 * share the upper tables' models, selection models and column models, so selection, column
	 * order and widths match in both halves. The divider location is carried across rebuilds.
	 */
	protected void updateSplitView()
	{
	    int dividerLocation = _splitPane != null
	        ? _splitPane.getDividerLocation() : -1;

		if (_splitPane != null)
			_tablePanel.remove(_splitPane);
		if (_scrollPane != null)
			_tablePanel.remove(_scrollPane);
		
		// Lower tables are registered as listeners on the shared models; removing them stops
		// discarded tables from receiving events.
		if (_lowerSplitFrozenTable != null)
		{
			_lowerSplitFrozenTable.getModel().removeTableModelListener(_lowerSplitFrozenTable);
			_lowerSplitFrozenTable = null;
		}
		if (_lowerSplitFreeTable != null)
		{
			_lowerSplitFreeTable.getModel().removeTableModelListener(_lowerSplitFreeTable);
			_lowerSplitFreeTable = null;
		}
		
		// Drops the previous row header sync listener; a new one is added only when the view is
		// split.
		_frozenColumnsTable.removeComponentListener(_syncRowHeaderWidthListener);
		
		_splitPane = null;
		
		if (!_splitButton.isSelected())
		{
	        _scrollPane.setHorizontalScrollBarPolicy(
	            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			_tablePanel.add(_scrollPane, BorderLayout.CENTER);
            revalidate();
		}
		else
		{
			_lowerSplitFreeTable = new BridgingCellSelectionTable(
                _table.getModel(), BridgingCellSelectionTable.Side.RIGHT);
			_lowerSplitFreeTable.setSelectionModel(_table.getSelectionModel());
			_lowerSplitFreeTable.setColumnModel(_table.getColumnModel());
			_lowerSplitFreeTable.setDefaultRenderer(Object.class, _cellRenderer);
			_lowerSplitFreeTable.setDefaultEditor(Object.class, _cellEditor);
			_lowerSplitFreeTable.setCellSelectionEnabled(true);
			_lowerSplitFreeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            _lowerSplitFrozenTable =
                new BridgingCellSelectionTable(_frozenColumnsTable.getModel(),
                    BridgingCellSelectionTable.Side.LEFT);
            _lowerSplitFrozenTable.setSelectionModel(_frozenColumnsTable.getSelectionModel());
            _lowerSplitFrozenTable.setColumnModel(_frozenColumnsTable.getColumnModel());
            _lowerSplitFrozenTable.setBorder(_frozenColumnsTable.getColumnCount() > 0
                ? BorderFactory.createMatteBorder(0, 0, 0, 2, Color.black) : null);
            _lowerSplitFrozenTable.setDefaultRenderer(Object.class, _cellRenderer);
            _lowerSplitFrozenTable.setDefaultEditor(Object.class, _cellEditor);
            _lowerSplitFrozenTable.setCellSelectionEnabled(true);
            _lowerSplitFrozenTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            maybeUpdateDefaultRowHeightForTables(_lowerSplitFreeTable, _lowerSplitFrozenTable);

            AtomicBoolean sharedSyncingMutex = new AtomicBoolean(false);
            _lowerSplitFreeTable.setBridgingOtherTable(_lowerSplitFrozenTable, sharedSyncingMutex);
            _lowerSplitFrozenTable.setBridgingOtherTable(_lowerSplitFreeTable, sharedSyncingMutex);
            JScrollPane bottomScrollPane = new JScrollPane(_lowerSplitFreeTable);
            // Sharing the scroll bar model makes both halves scroll sideways together.
            bottomScrollPane.getHorizontalScrollBar().setModel(
                _scrollPane.getHorizontalScrollBar().getModel());

            RowHeaderEnhancer.enhanceTable(_lowerSplitFrozenTable, bottomScrollPane);

		    // The lower row header follows the upper one whenever the frozen table is resized, for
		    // example after more columns are frozen.
		    _frozenColumnsTable.addComponentListener(
		        _syncRowHeaderWidthListener = new ComponentAdapter()
                {
                    @Override
                    public void componentResized(ComponentEvent e)
                    {
                        JViewport header = bottomScrollPane.getRowHeader();
                        header.setPreferredSize(
                            _scrollPane.getRowHeader().getPreferredSize());
                    }
		    });
		    bottomScrollPane.getRowHeader().setPreferredSize(
		        _scrollPane.getRowHeader().getPreferredSize());
            _scrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _scrollPane, bottomScrollPane);
			_tablePanel.add(_splitPane, BorderLayout.CENTER);
            revalidate();
            // Runs after layout. It drops the lower column header, so headers appear only at the
            // top, and restores the divider, to the middle on the first split.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    bottomScrollPane.setColumnHeaderView(null);
                    if (_splitPane != null) // May have toggled again
                    {
                        if (dividerLocation == -1)
                            _splitPane.setDividerLocation(0.5);
                        else
                            _splitPane.setDividerLocation(dividerLocation);
                    }
                }
            });
		}
	}

    protected int getUnifiedTableColumnCount()
    {
        return _unifiedTable.getColumnCount();
    }
    
    /**
     * Maps a full model column index to the TableColumn in whichever half holds it. Without frozen
     * columns the index is used on the free table directly.
     */
    protected TableColumn getUnifiedTableColumn(int modelIndex)
    {
        if (_table.getModel() instanceof PartialTableModel)
        {
            PartialTableModel freeModel =
                (PartialTableModel)_table.getModel();
            PartialTableModel frozenModel =
                (PartialTableModel)_frozenColumnsTable.getModel();
            if (freeModel.includeColumnModelIndex(modelIndex))
            {
                return _table.getColumnModel().
                    getColumn(freeModel.columnViewIndex(modelIndex));
            }
            if (frozenModel.includeColumnModelIndex(modelIndex))
            {
                return _frozenColumnsTable.getColumnModel().
                    getColumn(frozenModel.columnViewIndex(modelIndex));
            }
        }
        return _table.getColumnModel().getColumn(modelIndex);
    }

    public JTableIndirect getUnifiedTable()
    {
        return _unifiedTable;
    }

    /**
     * Free-table indices are offset by the frozen column count; with 3 frozen columns, free column
     * 0 is model column 3.
     */
    protected ColumnDefinition getColumnDefinition(JTable table, int viewIndex)
    {
        int convIndex = table.convertColumnIndexToModel(viewIndex);
        if (table == _table) // convert free table index into model index
        {
            convIndex += _frozenColumnsTable.getColumnCount();
        }
        return _tableModel.getColumnDefinition(convIndex);
    }

	/**
	 * Assigns an editor and renderer to every unified column. Columns allowing several lines, or
	 * of long string type, get the multiline pair; other columns that support auto-complete get
	 * that editor; the rest get nulls so the table defaults apply. Each column gets its own
	 * content helper because the helper stores a restriction flag for its column.
	 */
	protected void updateColumnRenderersAndEditors()
	{
        for (int columnIndex = 0; columnIndex < getUnifiedTableColumnCount();
        columnIndex++)
        {
	        ColumnDefinition columnDefinition =
	            _tableModel.getColumnDefinition(columnIndex);
            TableColumn tableColumn = getUnifiedTableColumn(columnIndex);
	        if (shouldUseMultilineRendererAndEditor(columnDefinition))
	        {
	            tableColumn.setCellEditor(new TabularCellEditor_Multiline());
	            int numberOfLines = columnDefinition.getMaxNumberOfLines();
	            tableColumn.setCellRenderer(
	                new TabularCellRenderer_Multiline(
	                    _cellRenderer, numberOfLines));
	        }
	        else if (supportsAutoComplete(columnDefinition))
	        {
    		    AutoCompleteContentHelper contentHelper = new AutoCompleteContentHelper();
                tableColumn.setCellEditor(
                    new TabularCellEditor_AutoComplete(
                        this, columnDefinition, contentHelper));
                tableColumn.setCellRenderer(null);
	        }
	        else
	        {
                tableColumn.setCellEditor(null);
                tableColumn.setCellRenderer(null);
	        }
        }
	}

    protected boolean shouldUseMultilineRendererAndEditor(
        ColumnDefinition columnDefinition)
    {
        if (columnDefinition.getMaxNumberOfLines() > 1 ||
            isLongStringColumn(columnDefinition)) return true;
        return false;
    }

    /**
     * Checks the property type on a representative element of the selected type. No representative
     * element, or no such property, gives false.
     */
    protected boolean isLongStringColumn(ColumnDefinition columnDefinition)
    {
        ElementTypeConfiguration selType =
            (ElementTypeConfiguration) _typeCombo.getSelectedItem();
        GuiModelElementWrapper repElement =
            _dataModel.getRepresentativeElement(
                selType.getInternalElementType());
        if (repElement != null)
        {
            ElementProperty elProp =
                repElement.getProperty(columnDefinition.getPropertyName());
            if (elProp != null)
                return "LongString".equals(elProp.getType());
        }
        return false;
    }
	
	/**
	 * Every column supports auto-complete except the one named "IP Number".
	 */
	protected boolean supportsAutoComplete(ColumnDefinition columnDefinition)
	{
	    if ("IP Number".equals(columnDefinition.getColumnName())) return false;
	    return true;
	}

	/**
	 * Builds the status text from the free table's rows; the leading space pads the text inside
	 * the bevel border. Example: 10 rows with rows 0, 1, 2 and 5 selected gives " 4 of 10 rows
	 * selected (1-3, 6)", and no selection gives " 10 rows in table".
	 */
	private String getInfoText()
	{
		int[] selRows = _table.getSelectedRows();
		int rowCount = _table.getRowCount();
		String rowForm = rowCount == 1 ? "row" : "rows";
		String rowCountDesc = String.format("%s %s in table", rowCount, rowForm);
		String infoText;
		
		if (selRows.length > 0)
		{
			String fourthWord = rowCount > 1 ? "rows" : "row";
			String selRowsDesc = getSelectedRowsDescription(selRows);
			infoText = String.format("%s of %s %s selected (%s)",
				selRows.length, rowCount, fourthWord, selRowsDesc);
		}
		else
			infoText = rowCountDesc;

		return new StringBuilder(" ").append(infoText).toString();
	}
	
	/**
	 * Merges runs of indices into ranges; a run continues only while each index is one more than
	 * the previous one. Example: [0, 1, 2, 5, 7, 8] gives "1-3, 6, 8-9".
	 */
	private String getSelectedRowsDescription(int[] selRows)
	{
		StringBuilder sb = new StringBuilder();
		int currRangeStart = selRows[0];
		int currRangeEnd = currRangeStart;
		for (int i = 1; i < selRows.length; i++)
		{
			int selRow = selRows[i];
			if (selRow == currRangeEnd + 1)
			{
				currRangeEnd = selRow;
			}
			else
			{
				appendToSelectedRowsDescription(sb, currRangeStart, currRangeEnd);
				currRangeStart = selRow;
				currRangeEnd = selRow;
			}
		
		}
		appendToSelectedRowsDescription(sb, currRangeStart, currRangeEnd);
		
		return sb.toString();
	}

	/**
	 * Converts zero-based indices to the one-based row numbers shown to the user.
	 */
	private void appendToSelectedRowsDescription(StringBuilder sb,
													int currRangeStart, int currRangeEnd)
	{
		if (sb.length() > 0)
			sb.append(", ");
		if (currRangeStart != currRangeEnd)
			sb.append(String.format("%s-%s", currRangeStart + 1, currRangeEnd + 1));
		else
			sb.append(currRangeStart + 1);
	}
   
    protected TabularEditorModel createModel()
	{
		return new TabularEditorModel(_dataModel, this, _defaultPrefsProvider);
	}

	protected TabularCellRenderer createCellRenderer()
	{
		return new TabularCellRenderer(this);
	}
	
	public TabularCellRenderer getCellRenderer()
	{
		return _cellRenderer;
	}
	
	protected TabularCellEditor createCellEditor()
	{
		return new TabularCellEditor() ;
	}

	/**
	 * If the single element display's window has been hidden, the window is disposed and the
	 * reference dropped, so callers get null once the display has been closed.
	 */
	public StarfishPlotPlugin getStarfishPlotPlugin()
	{
	    if (_starfishPlotPlugin != null)
	    {
	        Window w = SwingUtilities.getWindowAncestor(_starfishPlotPlugin);
	        if (w != null && !w.isVisible())
	        {
	            w.dispose();
	            _starfishPlotPlugin = null;
	        }
	    }
	    
		return _starfishPlotPlugin;
	}
	
	public CellSelectionTable getTable()
	{
		return _table;
	}
	
	public CellSelectionTable getFrozenColumnsTable()
    {
        return _frozenColumnsTable;
    }

    /**
     * With sorted true it returns the sorter, which has view row order; otherwise it returns the
     * underlying model in its own order.
     */
    public ParsingTableModel getTableModel(boolean sorted)
	{
		if (sorted)
			return _tableSorter;
		else
			return _tableModel;
	}
	
    @Override
    public TabularEditorModel getPrimaryTableModel()
    {
        return (TabularEditorModel) getTableModel(false);
    }

	@Override
	public SimpleTreeData getRelevantTreeData(boolean instance)
	{
		return _filterer.getRelevantTreeData(instance);
	}

	public DefaultTabularEditorFilterer getFilterer()
	{
		return _filterer;
	}
	
	SimpleTreeData getRelevantTreeData()
	{
		return getRelevantTreeData(_instanceBox.isSelected());
	}

	protected JComponent getEditPanel()
	{
		return getEditPanel(true);
	}

	/**
	 * Builds the edit field above the table. The field mirrors the selected cell and commits on
	 * Enter or focus loss. The listener that commits for the previously selected cell is added to
	 * both tables, and the optional manual edit button opens the element's form editor.
	 */
	protected JComponent getEditPanel(boolean supportManualEdit)
	{
		_editField = new JTextField();
		_editField.setEnabled(false);
		// Makes the caret visible whenever the field gains focus.
		_editField.setCaret(new DefaultCaret()
		{
			private static final long serialVersionUID = 1L;
			
			@Override
			public void focusGained(FocusEvent e)
			{
				super.focusGained(e);
				setVisible(true);
			}
		});
		_editFieldListener = new EditFieldListener();
		_editField.addActionListener(_editFieldListener);
		_editField.addFocusListener(_editFieldListener);
		EditCellSelectionListener editCellSelectionListener = 
		    createEditCellSelectionListener();
        _table.addCellSelectionListener(editCellSelectionListener);
        _frozenColumnsTable.addCellSelectionListener(editCellSelectionListener);
		_cellEditor.addCellEditorListener(new EditCellEditorListener());
		if (supportManualEdit)
		{
			_manualEditButton = new JButton(PlotGuiUtil.FORM_ICON);
			_manualEditButton.setToolTipText("Open editor");
			_manualEditButton.addActionListener(new ManualEditListener());
		}
		JPanel editHusk = new JPanel(new BorderLayout());
		editHusk.add(_editField);
		editHusk.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		JPanel editPanel = new JPanel(new BorderLayout());
		if (supportManualEdit)
			editPanel.add(_manualEditButton, BorderLayout.WEST);
		editPanel.add(editHusk, BorderLayout.CENTER);
		return editPanel;
	}

	/**
	 * Disables and empties the field when nothing is selected, or when the selection lies beyond
	 * the current rows or columns, which can happen right after the model shrinks. Otherwise the
	 * field shows the cell value through the newline helper and is read-only for cells that can't
	 * be edited.
	 */
	private void updateEditFieldText()
	{
		int selectedRow = _unifiedTable.getSelectedRow();
		int selectedColumn = _unifiedTable.getSelectedColumn();
        if ((selectedRow == -1) || (selectedColumn == -1)
            || (selectedRow >= _unifiedTable.getRowCount())
            || (selectedColumn >= _unifiedTable.getColumnCount()))
		{
			_editField.setEnabled(false);
			_editField.setText("");
		}
		else
		{
			_editField.setEnabled(true);
			_editField.setEditable(
				_unifiedTable.isCellEditable(selectedRow, selectedColumn));
			Object cellValue = _unifiedTable.getValueAt(selectedRow, selectedColumn);
			_editField.setText(
			    _editFieldNewlineHelper.getTextToDisplay(cellValue));
		}
	}
	
	private void updateStatusLabelText()
	{
		_statusLabel.setText(getInfoText());
	}

    protected EditCellSelectionListener createEditCellSelectionListener()
    {
        return new EditCellSelectionListener();
    }
    
    @Override
    public TabularFindReplaceStrategy createFindStrategy()
    {
        return createFindReplaceStrategy();
    }
    
    @Override
    public TabularFindReplaceStrategy createFindReplaceStrategy()
    {
        return new TabularFindReplaceStrategy(this);
    }

    @Override
    public String getFindProviderName()
    {
        return getTabTitle();
    }
    
    /**
     * One dialog is kept per configuration name. An existing dialog is refreshed because the
     * columns may have changed since it was made.
     */
    private TabularFindReplaceDialog getOrCreateFindReplaceDialog(
        Window parent)
    {
        String lookupType = getCurrConfigurationName();
        TabularFindReplaceDialog dialog = _findDialogs.get(lookupType);
        if (dialog == null)
        {
            dialog = new TabularFindReplaceDialog(parent, createFindReplaceStrategy());
            _findDialogs.put(lookupType, dialog);
        }
        else // Update for changes in column list, etc.
        {
            dialog.refreshConfigurations();
        }
        return dialog;
    }

	@Override
	public JDialog createFindDialog(Window parent)
	{
		TabularFindReplaceDialog dialog = getOrCreateFindReplaceDialog(parent);
		dialog.hideWhenTabDeselected(this);
		dialog.configureFindMode();
        return dialog;
	}

	@Override
	public JDialog createFindReplaceDialog(Window parent)
	{
		TabularFindReplaceDialog dialog = getOrCreateFindReplaceDialog(parent);
		dialog.hideWhenTabDeselected(this);
		dialog.configureFindReplaceMode();
        return dialog;
	}

    @Override
    public List<LinkableSelectionModel> getLinkedSelectionModels() {
        return Arrays.asList( (LinkableSelectionModel)_linkedSelectionModel );
    }

    /**
     * Order matters here. Auto-filter column notifications are suppressed, and the old pair's
     * filters and sort are stored, before the model reloads. The overload then restores the new
     * pair's state and lifts the suppression.
     */
    private void updateTableModel()
    {
        _autoFilterHelper._ignore = true;
        _filterSortStateManager.storeState();
        ElementTypeConfiguration selConfiguration =
            (ElementTypeConfiguration) _typeCombo.getSelectedItem();
        boolean instance = _instanceBox.isSelected();
        updateTableModel(selConfiguration, instance);
    }
	
	/**
	 * Types without an instance distinction pass null in place of the instance flag.
	 */
	private void updateTableModel(
		ElementTypeConfiguration selConfiguration, boolean instance)
	{
		_filterer.updateFilterInfo(selConfiguration, instance);
		_tableModel.update(
		    selConfiguration,
			selConfiguration.supportsInstanceTypeDistinction()
				? Boolean.valueOf(instance) : null);
		_filterSortStateManager.restoreState(
		    new Pair<String, Boolean>(selConfiguration.getConfigurationName(instance), instance));
		_autoFilterHelper._ignore = false;
	}
	
	public ElementTypeConfiguration getCurrConfiguration()
	{
		return _tableModel.getCurrentTypeConfiguration();
	}
	
	public String getCurrConfigurationName()
	{
		return _tableModel.getCurrConfigurationName();
	}

	@Override
	public ElementTypeConfiguration getTypeConfiguration(String elType)
	{
		return getSettings().getElTypeConfig(elType);
	}
	
	/**
	 * Undoes the registrations made in init and by the model, then lets the base class close.
	 */
	@Override
	public void closing()
	{
		_tableModel.unregisterListeners();
		GlobalSelectionModel.getInstance().deregisterSelectionModel(_linkedSelectionModel);
		GuiFacade.getDispatcher().unsubscribeToMessage(_schedulingSubscriber,
		        "DoneSendingScheduleInfo");
		GuiFacade.getDispatcher().unsubscribeToMessage(_schedulingSubscriber,
	            FileManager.COMPLETE_LOAD);
		GuiFacade.getCompoundEditMessagingHub().
		    removeListener(_compoundEditListener);
		_userAttributeColumnRemover.end();
		super.closing();
	}

	public int getSelectedRow()
	{
		return _unifiedTable.getSelectedRow();
	}
	
	public int getSelectedColumn()
	{
		return _unifiedTable.getSelectedColumn();
	}

	public JComboBox getTypeCombo() {
		return _typeCombo;
	}

	public String getSelectedType()
	{
		ElementTypeConfiguration selType =
			(ElementTypeConfiguration) _typeCombo.getSelectedItem();
		if (selType == null) return null;
		return selType.getConfigurationName();
	}

	public JCheckBox getInstanceBox()
	{
		return _instanceBox;
	}

	public SchedulingGuiDataModel getDataModel() {
		return _dataModel;
	}
	
	/**
	 * Takes a unified column index and picks the half that holds it; with 2 frozen columns, column
	 * 3 becomes free-table column 1. The cell is then scrolled into view.
	 */
	public void setSelected(int row, int col)
	{
		int frozenColumns = _frozenColumnsTable.getColumnCount();
	    JTable targetTable;
	    if (col < frozenColumns)
	    {
	        targetTable = _frozenColumnsTable;
	    }
	    else
	    {
            targetTable = _table;
            col -= frozenColumns;
	    }
		targetTable.setColumnSelectionInterval(col, col);
		targetTable.setRowSelectionInterval(row, row);
		targetTable.scrollRectToVisible(targetTable.getCellRect(row, col, true));
	}

	/**
	 * Reconciles column names with the current terminology, then moves the parser preferences
	 * listener from the old preferences to the new ones. With quiet set the table is not reloaded;
	 * restoreState uses this because it changes the type afterwards.
	 */
	public void setConfiguration(
        TabularEditorPreferences newConfiguration, boolean quiet)
	{
	    tryRefreshPropertyConfigurations(newConfiguration);
		_preferences.removeParserPreferencesListener(_prefsListener);
		_preferences = newConfiguration;
		_preferences.addParserPreferencesListener(_prefsListener);
		getPrimaryTableModel().rectifySelectedColumnMap();
		if (!quiet)
			updateTableModel();
	}
	
	/**
	 * Reconciles the column definitions of the given preferences with the
	 * current terminology, and warns the user about any changed columns.
	 */
	protected void tryRefreshPropertyConfigurations(
        TabularEditorPreferences newConfiguration)
	{
	    TranslationMap translations =
	        GuiFacade.getTerminologyManager().getTranslator();
	    
	    // Upper-cased display names map to their real spelling, so column names can be matched
	    // regardless of case.
	    Map<String, String> displayInsensitiveToDisplay =
	        new HashMap<String, String>();
	    
	    for (String displayName : translations.getDisplayProperties())
	    {
            displayInsensitiveToDisplay.put(displayName.toUpperCase(), displayName);
	    }
	    
		Set<Pair<String, String>> unknownProps = new HashSet<Pair<String, String>>();
		Set<Pair<String, String>> transformedProps = new HashSet<Pair<String, String>>();
		Map<String, String> remappingSummary = new HashMap<String, String>();
		
		// Each key of the column map is an element type, and its column definitions are checked
		// against the properties that type has.
		for (String key : newConfiguration.getColumnMap().keySet())
		{
			HibernateListWrapper<ColumnDefinition> columnDefs =
			    newConfiguration.getColumnMap().get(key);
			if (columnDefs == null) continue;
			
            Collection<Pair<String, String>> allVisiblePropsForType =
                PropertyMgr.getPropertyMgr().
                    getCategorizedPropertyNames(key);
            
            Set<String> allPropsForType = new HashSet<String>();
            for (Pair<String, String> catPropPair : allVisiblePropsForType)
            {
                allPropsForType.add(catPropPair.getSecond());
            }
            
            // For user-editable properties, the internal name maps to its default display name.
            // The set of defaults identifies column names that are still the preset ones.
            String[] userEditablePropsInternal =
            GuiModelElementWrapper._propMgr.getUserEditablePropNames(key);
            Map<String, String> userEditablePropNames =
                new HashMap<String, String>();
            Set<String> userEditableDefault =
                new HashSet<String>();
            if (userEditablePropsInternal != null)
            {
                for (String userEditable : userEditablePropsInternal)
                {
                    String defaultName =
                        TerminologyMappingInitializer.getMapping(userEditable);
                    userEditablePropNames.put(userEditable, defaultName);
                    userEditableDefault.add(defaultName);
                }
            }
            Map<String, ColumnDefinition> columnsByName =
                new HashMap<String, ColumnDefinition>();
            Map<String, ColumnDefinition> columnsByProp =
                new HashMap<String, ColumnDefinition>();
            // Keyed by identity: remapping changes a definition's property name, and with it its hash.
            Map<ColumnDefinition, String> remapSet =
                new IdentityHashMap<ColumnDefinition, String>();
            for (ColumnDefinition definition : columnDefs)
            {
				if (definition == null || definition.getPropertyName() == null)
					continue;

                columnsByName.put(definition.getColumnName(), definition);
                columnsByProp.put(definition.getPropertyName(), definition);

                // Columns whose property is not user-editable only get their visible name
                // refreshed from the current terminology.
                if (!userEditablePropNames.containsKey(definition.getPropertyName()))
                {
                    definition.setVisiblePropertyName(
                        translations.getDisplay(definition.getPropertyName()));
                    continue;
                }
                String columnName = definition.getColumnName();
                String propName = definition.getPropertyName();
                // A column named exactly like its property needs no change.
                if (columnName.equals(propName)) continue;

		        if ("new add".equals(columnName))
		        {
                    System.out.println("?");
		        }

		        
                String lookupName =
                    displayInsensitiveToDisplay.get(columnName.toUpperCase());

                // The column name matches a known display name, and either it is not a property of
                // this type or it is a preset user-editable name, so it may now refer to a
                // different property.
                if (lookupName != null
                    && (!allPropsForType.contains(columnName)
                        || userEditableDefault.contains(columnName)))
                {
                    // A preset name that is no longer the display name of the column's own
                    // property only gets its visible name updated, without a remap.
                    if (userEditableDefault.contains(lookupName) &&
                        !lookupName.equals(
                            translations.getDisplay(propName)))
                    {
                        definition.setVisiblePropertyName(
                            translations.getDisplay(propName));
                        continue;
                    }
                    // Otherwise the column should point to the real property behind its name. A
                    // remap is queued unless it already points there.
                    String realPropName = translations.getReal(lookupName);
                    if (realPropName.equals(definition.getPropertyName()))
                        continue;
                    System.out.println("WARNING: need to swap " + lookupName);
                    remapSet.put(definition, realPropName);
                }
                else if (userEditableDefault.contains(columnName))
                {
                    // Don't mess with preset column names
                    continue;
                }
                else
                {
                    // This property is definitely unknown
                    String newDisplayName =
                        translations.getDisplay(definition.getPropertyName());
                    
                    // A name that is itself a property of this type is reported as transformed,
                    // and any other name as unknown. In both cases the custom name is dropped and
                    // the default display name is shown.
                    if (allPropsForType.contains(columnName))
                        transformedProps.add(
                            new Pair<String, String>(columnName, newDisplayName));
                    else
                        unknownProps.add(
                            new Pair<String, String>(columnName, newDisplayName));

                    definition.setCustomColumnName(null);
                    definition.setVisiblePropertyName(newDisplayName);
                }
            }
            
            // Applies the queued remaps by swapping property names: the column that held the
            // target property takes over the remapped column's old one. Example: column X on
            // property p is remapped to q, which column Y held, so Y becomes p and X becomes q.
            for (Map.Entry<ColumnDefinition, String> remapping : remapSet.entrySet())
            {
                ColumnDefinition columnToReprop = remapping.getKey();
                String newRealProp = remapping.getValue();
                
                ColumnDefinition oldColumnForRealProp =
                    columnsByProp.get(newRealProp);
                if (oldColumnForRealProp != null)
                {
                    oldColumnForRealProp.
                        setPropertyName(
                            columnToReprop.getPropertyName());
                    columnsByProp.put(
                        oldColumnForRealProp.getPropertyName(),
                        oldColumnForRealProp);
                }
                
                columnToReprop.setPropertyName(newRealProp);
                columnsByProp.put(
                    columnToReprop.getPropertyName(), columnToReprop);
                
                // "?" appears in the summary when no other column held the target property.
                String oldColumnPropName = "?";
                if (oldColumnForRealProp != null)
                {
                    oldColumnPropName =
                        oldColumnForRealProp.getPropertyName();
                    if (userEditablePropNames.
                            containsKey(oldColumnPropName))
                    {
                        oldColumnPropName =
                            userEditablePropNames.get(oldColumnPropName);
                    }
                }
                String remapName = columnToReprop.getPropertyName();
                if (userEditablePropNames.containsKey(remapName))
                    remapName = userEditablePropNames.get(remapName);
                remappingSummary.put(
                    columnToReprop.getColumnName(),
                    new StringBuilder().append("'")
                    .append(columnToReprop.getColumnName())
                    .append("' was remapped from '")
                    .append(oldColumnPropName).append("' to '")
                    .append(remapName).append("'").toString());
                // The displaced column gets its visible name refreshed, unless it is itself queued
                // for a remap, in which case its own entry handles it.
                if (oldColumnForRealProp != null &&
                    !remapSet.containsKey(oldColumnForRealProp))
                {
                    oldColumnForRealProp.setVisiblePropertyName(
                        translations.getDisplay(
                            oldColumnForRealProp.getPropertyName()));
                }
            }
		}
		
		// Nothing was changed, so no warning is shown.
		if (remappingSummary.size() == 0 && unknownProps.size() == 0 &&
            transformedProps.size() == 0) return;
		
		StringBuilder warningText = new StringBuilder();
		warningText.append(
				"Some of the columns were changed to match this model's context.\n");
		
		if (remappingSummary.size() > 0)
		{
			warningText.append(
					"The following columns were remapped, because the " +
					"user-specified names applied to different properties " +
					"in this file:\n");
		}
		List<String> sortedRemappingSummary =
			new ArrayList<String>(remappingSummary.values());
		Collections.sort(sortedRemappingSummary);
		for (String remap : sortedRemappingSummary)
			warningText.append("    ").append(remap).append("\n");

		if (unknownProps.size() > 0)
		{
			warningText.append(
					"The following columns reverted to their default names, " +
					"because they do not have mappings " +
					"in this file:\n");
		}
		List<Pair<String, String>> sortedUnknown =
			new ArrayList<Pair<String, String>>(unknownProps);
		Collections.sort(sortedUnknown);
		for (Pair<String, String> unknown : sortedUnknown)
			warningText.append("    '").append(unknown.getFirst()).
            append("' reverted to '").
            append(unknown.getSecond()).
            append("'\n");
		
        if (transformedProps.size() > 0)
        {
            warningText.append(
                "The following columns were handled with temporary flags, " +
                "but now have official properties:\n");
        }
        List<Pair<String, String>> sortedtransformedProps =
            new ArrayList<Pair<String, String>>(transformedProps);
        Collections.sort(sortedtransformedProps);
        for (Pair<String, String> unknown : sortedtransformedProps)
            warningText.append("    '").append(unknown.getFirst()).
            append("' reverted to '").
            append(unknown.getSecond()).
            append("'\n");

        if (transformedProps.size() > 0)
        {
            warningText.append(
                "The flags have been reverted to their default names to " +
                "minimize confusion and permit reuse.\n");
        }

		String warning = warningText.toString();

		// Identical warning text is shown only once while the static set holds it, which avoids
		// repeated dialogs when the same preferences are applied again.
		if (_reportedColumnIssues.contains(warning))
		    return;
		
		_reportedColumnIssues.add(warning);
		JOptionPane.showMessageDialog(
		    this, warning, "Column Mapping Warning",
            JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Static, so all editors share it.
	 */
	static Set<String> _reportedColumnIssues = new HashSet<String>();

    /**
     * Returns true only if the suppress box was offered and ticked. Choosing Open Editor, option
     * index 1, opens the element's editor on the property that failed to parse; closing the dialog
     * gives -1 and does nothing more.
     */
    @Override
    public boolean showParseErrorDialog(TabularParseException exc,
        boolean allowUserToSuppressRemainingErrorDialogs)
    {
        String[] options = { "OK", "Open Editor" };
        ParseProblemLabelBuilder builder =
            new ParseProblemLabelBuilder(
                exc.getAttemptedValue(), exc.getExpectation())
                    .setTargetElement(exc.getId())
                    .setPropName(exc.getDisplayPropertyName())
                    .setParseException(exc);
        JLabel parseProblemLabel = builder.build();
        Object message;
        JCheckBox checkBox = null;
        if (allowUserToSuppressRemainingErrorDialogs)
        {
            JPanel panel = new JPanel(new MigLayout("wrap 1, insets 0"));
            panel.add(parseProblemLabel);
            checkBox = new JCheckBox("Suppress remaining error dialogs");
            panel.add(checkBox);
            message = panel;
        }
        else
        {
            message = parseProblemLabel;
        }
        int choice = JOptionPane.showOptionDialog(this, message, "Parse Error",
                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                null, options, options[0]);
        if (choice == 1)
        {
            showEditPopup(_dataModel.getElement(exc.getId()),
                exc.getRealPropertyName());
        }
        if (checkBox != null)
            return checkBox.isSelected();
        return false;
    }

    /**
     * Splits the warnings by kind. Unknown id warnings get their own dialog and the rest get a
     * plain list; each dialog is modeless and appears only if its list is not empty.
     */
    @Override
    public void showParseWarningDialog(List<TabularParseWarning> warnings)
    {
        List<TabularUnknownIdWarning> unkIdWarnings = Lists.newArrayList();
        List<TabularParseWarning> simpleWarnings = Lists.newArrayList();
        for (TabularParseWarning warning : warnings)
        {
            if (warning instanceof TabularUnknownIdWarning)
            {
                unkIdWarnings.add((TabularUnknownIdWarning)warning);
                continue;
            }
            
            simpleWarnings.add(warning);
        }
        
        if (!unkIdWarnings.isEmpty())
        {
            showUnknownIdParseWarning0(unkIdWarnings);
        }
        
        if (!simpleWarnings.isEmpty())
        {
            showParseWarning0(simpleWarnings);
        }
    }

    private void showParseWarning0(List<TabularParseWarning> warnings)
    {
        ScrollablePanel scrollable =
            new ScrollablePanel(null, true, false);
        scrollable.setLayout(new BoxLayout(scrollable, BoxLayout.Y_AXIS));
        for (TabularParseWarning warning : warnings)
        {
            ParseProblemLabelBuilder builder =
                new ParseProblemLabelBuilder(
                    warning.getAttemptedValue(), warning.getExpectation())
                        .setTargetElement(warning.getId())
                        .setPropName(warning.getDisplayPropertyName())
                        .setWarningDescription(warning.getProblemDescription());
            JLabel parseProblemLabel = builder.build();
            scrollable.add(parseProblemLabel);
            scrollable.add(Box.createVerticalStrut(5));
        }
        
        String title = "Parse Warning";
        GuiUtil.showDialog(
                title, new JScrollPane(scrollable), false,
                Dialog.ModalityType.MODELESS);
    }
    
    private void showUnknownIdParseWarning0(
        List<TabularUnknownIdWarning> warnings)
    {
        ScrollablePanel scrollable =
            new ScrollablePanel(null, true, false);
        scrollable.setLayout(new BoxLayout(scrollable, BoxLayout.Y_AXIS));
        
        Set<String> idProps = Sets.newHashSet();
        
        for (TabularUnknownIdWarning warning : warnings)
        {
            UnknownIdProblemLabel label = new UnknownIdProblemLabel(warning, this);
            scrollable.add(label);
            idProps.add(warning.getIdPropertyName());
        }
        
        // The title joins the distinct id property names with "/"; two names a and b give "Unknown
        // a/b".
        String title =
            String.format("Unknown %s", Joiner.on("/").join(idProps));
        GuiUtil.showDialog(
                title, new JScrollPane(scrollable), false,
                Dialog.ModalityType.MODELESS);
    }

    @Override
    public Component getParentComponentForDialogs()
    {
        return this;
    }

    /**
     * Maps the view row to a model row and checks its range, so -1 or a stale row gives null
     * instead of an exception.
     */
    public GuiModelElementWrapper getElementAt(int rowIndex)
    {
        int modelIndex = getModelIndex(rowIndex);
        if (modelIndex >= 0 &&
            modelIndex < getPrimaryTableModel().getRowCount())
        {
            return getPrimaryTableModel().getElementAt(modelIndex);
        }
        return null;
    }

    public Object getValueAt(int rowIndex, int colIndex)
    {
        int modelIndex = getModelIndex(rowIndex);
        if (modelIndex >= 0 &&
            modelIndex < getPrimaryTableModel().getRowCount())
        {
            return getPrimaryTableModel().getValueAt(modelIndex, colIndex);
        }
        return null;
    }
    
    /**
     * Keeps asking until a positive integer is entered, or returns null if the user cancels. Input
     * such as 0, -3 or "abc" leaves newNumber at -1, so the loop repeats.
     */
    public static Integer getMaximumLinesForColumnInput(
        int initialNumber, Component parentComponent)
    {
        int newNumber = -1;
        do
        {
            String returnValue = (String)JOptionPane.showInputDialog(
                parentComponent,
                "<html>Maximum number of lines of text to display for" +
                "<br>values in this column (1 or more)</html>",
                "Configure Multiline Column", JOptionPane.QUESTION_MESSAGE,
                null, null, Integer.toString(initialNumber));
            if (returnValue == null) return null;
            
            try
            {
                int parsed = Integer.parseInt(returnValue);
                if (parsed > 0) newNumber = parsed;
            }
            catch (NumberFormatException exc) {
                 // Leave newNumber unchanged, so we will loop again
            }
        }
        while (newNumber == -1);
        return Integer.valueOf(newNumber);
    }

    /**
     * For an activity row it returns that activity. For a constraint row the selected column picks
     * the end: a column handling "second" gives the second element's activity, and any other
     * column gives the first.
     */
    private ActivityWrapper getSelectedActivity()
    {
        GuiModelElementWrapper element = 
            getElementAt(getSelectedRow());
        if (element instanceof ActivityWrapper)
        {
            return (ActivityWrapper)element;
        }
        else if (element instanceof ConstraintWrapper)
        {
            ConstraintWrapper constraint =
                (ConstraintWrapper)element;
            
            int col = getSelectedColumn();
            col = _unifiedTable.convertColumnIndexToModel(col);
            ColumnDefinition columnDefinition =
                _tableModel.getColumnDefinition(col);
            
            String property =
                columnDefinition.getPropertyHandler().getHandledProperty();
            if ("second".equals(property))
            {
                return
                    _dataModel.getActivity(constraint.getSecondElement());
            }
            else
            {
                return
                    _dataModel.getActivity(constraint.getFirstElement());    
            }
        }
        return null;
    }
    
    /**
     * -1 passes through unchanged. Otherwise, if the free table's model translates rows, the view
     * row is mapped to its model row.
     */
    private int getModelIndex(int tableIndex)
    {
        if (tableIndex != -1 &&
                _table.getModel() instanceof RowTranslatingTableModel)
        {
             RowTranslatingTableModel translatingMdl =
                 (RowTranslatingTableModel)_table.getModel();
             tableIndex = translatingMdl.modelIndex(tableIndex);
        }
            
        return tableIndex;
    }
    
    @Override
    public JComponent getPrintableComponent()
    {
        return _table;
    }
    
    @Override
    public JComponent getPrintableColumnHeader()
    {
        return null;
    }

    public ReferencedClipboardAdapter getReferencedClipboardAdapter()
    {
        return _referencedClipboardAdapter;
    }

    @Override
    public BufferedImage getExportableImage(
        int startProgress, int endProgress, boolean sendProgress)
    {
        return ImageExportUtil.generateImage(
            _table, startProgress, endProgress);
    }

    /**
     * Grows rows first, then fits column widths in both halves, then shrinks rows, because fitting
     * can widen columns so that multiline cells need fewer lines.
     */
    public void autoSizeCells()
	{
		autoSizeRows_Max();
		TableColumnFitter tcFitter1 = new TabularEditorColumnFitter(_table);
		tcFitter1.fitColumns();
		if (_frozenColumnsTable != null)
		{
		    TableColumnFitter tcFitter2 =
		        new TabularEditorColumnFitter(_frozenColumnsTable);
	        tcFitter2.fitColumns();
		}
		autoSizeRows_Shrink();
	}

    public void autoSizeRows()
    {
        autoSizeRows_Max();
        autoSizeRows_Shrink();
    }
    
    public void autoSizeRow(int row)
    {
        autoSizeRow_Max(row);
        autoSizeRow_Shrink(row);
    }
	
    /**
     * When no columns were resized by hand for this configuration, the columns are simply refit.
     * Otherwise Yes forgets the user widths before refitting, No refits while keeping them, and
     * Cancel or closing the dialog does nothing.
     */
    private void refreshColumnWidths()
    {
        String lookupType = getCurrConfigurationName();
        Map<String, Integer> columnSizeMap =
            _columnsResizedByUser.get(lookupType);
        if (columnSizeMap != null)
        {
            Window parent = SwingUtilities.getWindowAncestor(this);
            String format = "You have manually resized %s. Do you want to reset %s?";
            int numColumnsResized = columnSizeMap.size();
            String itOrThem = numColumnsResized > 1 ? "them" : "it";
            String message = String.format(format,
                TextUtils.getNounWithCount(
                    "column", numColumnsResized), itOrThem);
            int answer =
                JOptionPane.showConfirmDialog(parent, message,
                    "Resize Column Widths", JOptionPane.YES_NO_CANCEL_OPTION);
            boolean isYes = answer == JOptionPane.YES_OPTION;
            boolean isNo = !isYes && answer == JOptionPane.NO_OPTION;
            if (!isYes && !isNo)
                return;
            if (isYes)
            {
                _columnsResizedByUser.remove(lookupType);
            }
        }
        autoSizeCells();
    }
    
    private void autoSizeRows_Max()
	{
		for (int row = 0; row < _unifiedTable.getRowCount(); row++)
		{
			autoSizeRow_Max(row);
		}
	}
	
	/**
	 * Only ever raises the row. For each multiline column the renderer is laid out at the column's
	 * preferred width, where the 100 pixel height is just a starting size, and its preferred
	 * height is read; the row grows to the tallest. Nothing happens while the model and view
	 * column counts differ, as during a structure change.
	 */
	private void autoSizeRow_Max(int row)
	{
		if (_tableModel.getColumnCount() != getUnifiedTableColumnCount())
		{
			LOGGER.debug("Trying to autosize row, but ColumnModel and TabularEditorModel are out of sync");
			return;
		}
		int rowHeight = _unifiedTable.getRowHeight();
		for (int column = 0; column < _tableModel.getColumnCount(); column++)
		{
			ColumnDefinition columnDefinition = _tableModel.getColumnDefinition(column);
			TableColumn tableColumn = getUnifiedTableColumn(column);
			int lineCount = columnDefinition.getMaxNumberOfLines();
		    if (lineCount > 1) 
			{
		         TableCellRenderer cellRenderer =
     	              _unifiedTable.getCellRenderer(row, column);
		         Component component =
     	              _unifiedTable.prepareRenderer(cellRenderer, row, column);
				component.setSize(tableColumn.getPreferredWidth(), 100);
				rowHeight = Math.max(rowHeight, component.getPreferredSize().height);
			}
		}

		if (rowHeight > _unifiedTable.getRowHeight(row))
		{
			_unifiedTable.setRowHeight(row, rowHeight);
		}
	}
	
	private void autoSizeRows_Shrink()
	{
		for (int row = 0; row < _unifiedTable.getRowCount(); row++)
		{
			autoSizeRow_Shrink(row);
		}
	}
	
	/**
	 * Only ever lowers the row. It estimates each multiline cell's line count at the column width,
	 * caps it at the column's maximum, and sizes the row to the tallest result. Example: line
	 * height 15, 3 estimated lines capped at 2, insets 1 and 1 give 32, plus one slack pixel gives
	 * 33. A 50 pixel row drops to 33, but the row never goes below the table's default height.
	 */
	private void autoSizeRow_Shrink(int row)
	{
		if (_tableModel.getColumnCount() != getUnifiedTableColumnCount())
		{
			LOGGER.debug("Trying to autosize row, but ColumnModel and TabularEditorModel are out of sync");
			return;
		}
		int maxHeightOfAllMultilineColumns = 0;
		for (int column = 0; column < _tableModel.getColumnCount(); column++)
		{
			ColumnDefinition columnDefinition = _tableModel.getColumnDefinition(column);
            TableColumn tableColumn = getUnifiedTableColumn(column);
			if (columnDefinition.getMaxNumberOfLines() > 1) 
			{
                TableCellRenderer cellRenderer =
                    _unifiedTable.getCellRenderer(row, column);
                Component component =
                    _unifiedTable.prepareRenderer(cellRenderer, row, column);
				if (component instanceof JTextArea) 
				{
					JTextArea textArea = (JTextArea) component;
                    int columnWidth = tableColumn.getPreferredWidth();
					Insets insets = textArea.getInsets();
					FontMetrics fontMetrics = textArea.getFontMetrics(textArea.getFont());
					int lineCount = estimateLineCount(textArea.getText(), columnWidth - insets.left - insets.right, fontMetrics);
					lineCount = Math.min(lineCount, columnDefinition.getMaxNumberOfLines());
					int height = fontMetrics.getHeight() * lineCount + insets.top + insets.bottom;
					maxHeightOfAllMultilineColumns = Math.max(maxHeightOfAllMultilineColumns, height);
				} 
			}
		}
		// One pixel of slack, since the line count is only an estimate
		maxHeightOfAllMultilineColumns++;
		
		if (maxHeightOfAllMultilineColumns >= _unifiedTable.getRowHeight() &&
			maxHeightOfAllMultilineColumns < _unifiedTable.getRowHeight(row))
		{
			_unifiedTable.setRowHeight(row, maxHeightOfAllMultilineColumns);
		}
	}

	/**
	 * Counts newline-separated lines and adds one more each time the next word would pass the
	 * width; empty or blank text counts as one line. Example: width 100, space 5 and three
	 * 40-pixel words: the width runs to 45, then 90, then 90 + 40 passes 100, so a second line
	 * starts and the result is 2.
	 */
	private int estimateLineCount(String text, int columnWidth, FontMetrics fontMetrics)
	{
		if (text == null || text.trim().isEmpty())
			return 1;
		int lineCount = 0;
		int spaceWidth = fontMetrics.stringWidth(" ");
		for (String line : text.split("\n"))
		{
			lineCount++;
			String[] words = line.split(" ");
			int lineWidth = 0;
			for (String word : words)
			{
				int wordWidth = fontMetrics.stringWidth(word);
				if (lineWidth + wordWidth > columnWidth)
				{
					lineCount++;
					lineWidth = wordWidth;
				}
				else
				{
					lineWidth += wordWidth;
				}
				lineWidth += spaceWidth;
			}
		}
		return lineCount;
	}

	@Override
	protected UIPluginState createState()
	{
		return new TabularEditorState();
	}

	/**
	 * Captures what restoreState replays. Filter and sort state is stored first so the current
	 * pair's filters are included, and the divider location is -1 when the view is not split.
	 */
	@Override
	protected void buildState(final UIPluginState state)
	{
		super.buildState(state);
		TabularEditorState tstate = (TabularEditorState) state;
		tstate._preferences = _preferences;
		ElementTypeConfiguration selType =
			(ElementTypeConfiguration) _typeCombo.getSelectedItem();
		_filterSortStateManager.storeState();
		tstate._filterSortState =
		    _filterSortStateManager.getPersistentFilterSortState();
		tstate._elType = selType.getConfigurationName();
		tstate._instance = _instanceBox.isSelected();
		tstate._coordinatorMap = _filterer.getCoordinatorMap();
		tstate._printerSettings = getPrinterSettings();
		tstate._split = _splitButton.isSelected();
		tstate._splitLocation = _splitPane != null ? _splitPane.getDividerLocation() : -1;
		tstate._columnsResizedByUser = _columnsResizedByUser;
		tstate._highlightedElements = _highlightedElements;

		// Save hierarchy, if present
		
		TabularEditorModel teModel = getPrimaryTableModel();
		// The hierarchy is saved only when the row manipulator is layer-based; otherwise _hierDef
		// stays null.
		RowInterpretationHelper rowInterpreter =
			teModel == null ? null : teModel.getRowInterpreter();
		RowManipulationHelper rowManipulator = rowInterpreter == null
			? null : rowInterpreter.getRowInterpreter();
		tstate._hierDef = null;
		if (rowManipulator instanceof LayerDefinitionRowManipulationHelper)
		{
			HierarchyHelper hierHelper =
		    	((LayerDefinitionRowManipulationHelper)
		    		rowManipulator).getHierarchyHelper();
		    tstate._hierDef = hierHelper.getLayerDefinitions();
		}
	}
	
	/**
	 * Returns null and changes nothing for an unknown type. With a combo, the selection change
	 * drives the reload through TypeListener. Without one, the property info is set and the model
	 * is loaded directly with instance true.
	 */
	public ElementTypeConfiguration setSelectedType(String type)
	{
		ElementTypeConfiguration currConfiguration =
			_settings.findConfiguration(type);
		if (currConfiguration != null)
		{
			if (_typeCombo != null)
			{
				_typeCombo.setSelectedItem(currConfiguration);
			}
			else
			{
				_propertyInfo =
					new TypeBasedPropertyConfigurationPacket(
							currConfiguration.getInternalElementType() + " instance");
				updateTableModel(currConfiguration, true);
			}
		}
		return currConfiguration;
	}
	
	/**
	 * Replays state in this order: preferences quietly, column re-linking, type and instance (each
	 * may reload the table through its listener), filter and sort state, query filters, user
	 * widths and highlights, sizing, split view, printer settings and finally the hierarchy.
	 */
	@Override
	public void restoreState(final UIPluginState state)
	{
		super.restoreState(state);
		if (state instanceof TabularEditorState)
		{
			TabularEditorState tstate = (TabularEditorState) state;
			setConfiguration(tstate._preferences, true);
			
            // Link the restored column definitions back to this editor
            for (ColumnDefinition column : 
                Iterables.concat(tstate._preferences.getColumnMap().values()))
            {
                column.finalizeLoad(this);
            }
            
			ElementTypeConfiguration currConfiguration = 
				setSelectedType(tstate._elType);
			_instanceBox.setSelected(tstate._instance);
			// The saved per-pair maps replace the current ones before the restore, so the restored
			// pair's filters and sorts come from the saved state.
			_filterSortStateManager.setPersistentFilterSortState(
			    ((TabularEditorState)state)._filterSortState);
			_filterSortStateManager.restoreState(
			    new Pair<String, Boolean>(
			        currConfiguration.getConfigurationName(
			                tstate._instance), tstate._instance));
			if (tstate._coordinatorMap != null)
			{
				for (CriteriaCoordinator coord :
					tstate._coordinatorMap.values())
				{
					// Restored coordinators are tied to this editor's query filtration context
					// before the filterer takes them over.
					coord.finalizeLoad(_queryFiltrationContext);
				}	
			}
			_filterer.setCoordinatorMap(tstate._coordinatorMap);

			if (tstate._columnsResizedByUser != null)
			{
				_columnsResizedByUser = tstate._columnsResizedByUser;
			}
			
			if (tstate._highlightedElements != null)
			{
				_highlightedElements = tstate._highlightedElements;
			}
	
			autoSizeCells();
			
			// Restore prior split view, if there was one

			if (tstate._split)
			{
				// The button change may already rebuild the split view once. The placeholder pane
				// carrying the saved divider location makes the next rebuild reuse that location.
				_splitButton.setSelected(true);
				_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _scrollPane, null);
				_splitPane.setDividerLocation(tstate._splitLocation);
				updateSplitView();
			}
			
			setPrinterSettings(tstate._printerSettings);

			// Restore hierarchy, if present, and reapply it.

			if (tstate._hierDef != null && tstate._hierDef.size() > 0)
			{
				TabularEditorModel teModel = getPrimaryTableModel();
				RowInterpretationHelper rowInterpreter =
					teModel == null ? null : teModel.getRowInterpreter();
				if (rowInterpreter != null)
				{
					rowInterpreter.applySummaryConfiguration(
						this, tstate._hierDef, true);
				}
			}
		}
	}

	@Override
	public TabularEditorSettings getSettings()
	{
		return _settings;
	}

	@Override
	public TabularEditorPreferences getPreferences()
	{
		return _preferences;
	}

	@Override
	public ElementTypeConfiguration getCurrentTypeConfiguration()
	{
		return _tableModel.getCurrentTypeConfiguration();
	}

	@Override
	public ElementTypeConfiguration[] getSupportedElementTypes()
	{
		List<ElementTypeConfiguration> configs = _settings.getElTypeConfigs();
		return configs.toArray(new ElementTypeConfiguration[configs.size()]);
	}

	/**
	 * A null flag means the type makes no instance distinction, and that case counts as instance.
	 */
	@Override
	public boolean getElementIsInstance()
	{
		Boolean isInstance = _tableModel.getElementIsInstance();
		if (isInstance == null) isInstance = true;
		return isInstance;
	}
	
	/**
	 * Sets the current column configuration for the tabular editor. Preserves
	 * sorting columns by column name and direction, if there are columns in
	 * the sort which are currently in use.
	 */
	@Override
	public void setColumnMap(
        Map<String, ? extends List<ColumnDefinition>> selectedColumnMap)
   {
       // Tracking sort columns currently in use
       
       Map<String, TableSorter.Directive> sortMap = Maps.newLinkedHashMap();
       for (TableSorter.Directive dir : _tableSorter.getSortingColumns())
           sortMap.put(_tableSorter.getColumnName(dir.getColumn()), dir);

       // Change column configuration

       _tableModel.setColumnMap(selectedColumnMap);
       
       // Reapplying sorting columns, where applicable
       
       for (String columnName : sortMap.keySet())
       {
           // findColumn gives -1 for a column that is gone, so its sort is dropped. For example,
           // "Name" sorted descending at index 4 is sorted descending again at its new index 1.
           int col = _tableSorter.findColumn(columnName);
           if (col != -1)
           {
               _tableSorter.setSortingStatus(
                   col, sortMap.get(columnName).getDirection());
           }
       }
	}

	@Override
	public Map<String, HibernateListWrapper<ColumnDefinition>> getColumnMap()
	{
		return _tableModel.getColumnMap();
	}

	@Override
	public Iterable<UIDefaultsProvider<?>> getDefaultsProviders()
	{
		return ImmutableList.<UIDefaultsProvider<?>> of(_defaultPrefsProvider);
	}

    public Map<String, List<Object>> getAutoFilters()
    {
        return _autoFilterFeature.getCurrentFilters();
    }
    
    /**
     * Reads the basic filter from the criteria coordinator of the current filter info.
     */
    public BasicFilter getBasicFilter()
    {
        return _filterer.getFilterInfo().getCriteriaCoordinator().getFilter();
    }
    
    public TabularParserContext getParserContext()
    {
        return getPrimaryTableModel().getParserContext(null);
    }
    
    protected TabularColumnsPanel createTabularColumnsPanel(
        boolean showTypeCombo, boolean showInstanceBox)
    {
        return new TabularColumnsPanel(this, showTypeCombo, showInstanceBox);
    }
    
    /**
     * Detail rows are unwrapped to their real element before the type's editor opens. Without a
     * current type configuration the user is told that no editor exists.
     */
    protected void showEditPopup(
        GuiModelElementWrapper selectedElement, String property)
    {
        ElementTypeConfiguration elTypeConfig = getCurrConfiguration();
        if (elTypeConfig != null)
        {
            if (selectedElement instanceof RowInterpretationHelper.DetailRowElement)
            {
                selectedElement =
                    ((RowInterpretationHelper.DetailRowElement)selectedElement).getRealEl();
            }
            elTypeConfig.showEditPopup(
                selectedElement, property, _dataModel, this);
        }
        else
        {
            JOptionPane.showMessageDialog(this, "No graphical editor defined for this type");
        }
    }

	/**
	 * Opens the editor for the selected row's element, focused on the property the selected column
	 * handles, or on no property when no column is selected.
	 */
	private class ManualEditListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			GuiModelElementWrapper selectedElement =
				getElementAt(getSelectedRow());
			if (selectedElement != null)
			{
				String property = null;
				int col = getSelectedColumn();
				if (col != -1)
				{
					col = _unifiedTable.convertColumnIndexToModel(col);
					ColumnDefinition columnDefinition =
						_tableModel.getColumnDefinition(col);
					property = columnDefinition.getPropertyHandler().getHandledProperty();
				}
				showEditPopup(selectedElement, property);
			}
			else
			{
				JOptionPane.showMessageDialog(TabularEditor.this,
					"Please select an element to edit");
			}
		}
	
	}

    public void updateDisplayConfigurations()
    {
        updateTableModel();
    }

	/**
	 * When the new type distinguishes instances the instance box is enabled and ticked; otherwise
	 * it is disabled and unticked. This happens only when the enabled state has to change, so the
	 * user's choice survives a switch between two types that both distinguish instances. Summary
	 * row configuration is offered only for the activity type, and the table reloads last.
	 */
	protected void finalizeCurrentTypeConfiguration(
        ElementTypeConfiguration newType)
    {
		boolean disableInstance = !newType.supportsInstanceTypeDistinction();
		if (_instanceBox.isEnabled() && disableInstance)
		{
			_instanceBox.setEnabled(false);
			_instanceBox.setSelected(false);
		}
		else if (!_instanceBox.isEnabled() && !disableInstance) 
		{
			_instanceBox.setEnabled(true);
			_instanceBox.setSelected(true);
		}
		String newTypeInternal = newType.getInternalElementType();
		_propertyInfo =
		    new TypeBasedPropertyConfigurationPacket(
		        newTypeInternal + " instance");
		if ("activity".equals(newTypeInternal))
		{
		    _summaryToolbarComponent.setEnabled(true);
		}
		else
		{
            _summaryToolbarComponent.setEnabled(false);
		}
		updateTableModel();
	}
	
	/**
	 * A combo change fires DESELECTED for the old item and SELECTED for the new one; acting only
	 * on SELECTED reloads once.
	 */
	private class TypeListener implements ItemListener
	{
		@Override
        public void itemStateChanged(ItemEvent e)
        {
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				ElementTypeConfiguration selItem = 
					(ElementTypeConfiguration) _typeCombo.getSelectedItem();
				finalizeCurrentTypeConfiguration(selItem);
			}
        }
	}

	/**
	 * Both ticking and unticking the box reload the table.
	 */
	private class InstanceListener implements ItemListener
	{
        @Override
        public void itemStateChanged(ItemEvent e)
        {
        	updateTableModel();
        }
	}

	private class SchedulingSubscriber implements Subscriber
	{
        @Override
        public boolean receiveMsg(AuroraMessage msg)
        {
			return true;
        }
	}

	/**
	 * Formatting changes alter the cell text, so cells are re-sized and repainted.
	 */
	private class PrefsListener implements StringParserPreferencesListener
    {
        @Override
        public void preferenceChanged(List<AttributeValue> attributes)
        {
            autoSizeCells();
            _table.repaint();
        }
    }

    /**
     * Commits a pending edit-field change to the previously selected cell when the selection
     * moves. The previous row, column and element are stored because the table selection has
     * already changed when this fires. The commit is skipped if the field lacks focus or the
     * element has left the data model.
     */
    public class EditCellSelectionListener implements CellSelectionListener
	{
        protected EditCellSelectionListener() {}
        
		private int _selRow = -1;
		private int _selColumn = -1;
		private GuiModelElementWrapper _selElement;

        @Override
        public void valueChanged(CellSelectionEvent event)
		{

			if (_selRow != -1 && _selColumn != -1
					&& _editField.hasFocus() &&
					_dataModel.hasElement(_selElement.getUniqueName()))
			{
				_editFieldListener.finalizeEdit(_selElement, _selRow, _selColumn);
			}

			updateEditFieldText();
			_selRow = _unifiedTable.getSelectedRow();
			_selColumn = _unifiedTable.getSelectedColumn();
			_selElement = getElementAt(_selRow);
		}
	}

	/**
	 * Commits the edit field's text on Enter, which also returns focus to the table, and again on
	 * focus loss.
	 */
	private class EditFieldListener implements ActionListener, FocusListener
	{
		@Override
        public void actionPerformed(ActionEvent e)
		{
			finalizeEdit();
			_table.grabFocus();
		}

		private void finalizeEdit()
		{
			int row = _unifiedTable.getSelectedRow();
			int column = _unifiedTable.getSelectedColumn();

			finalizeEdit(getElementAt(row), row, column);
		}

		/**
		 * Writes only to editable cells and only when the text differs from the formatted current
		 * value. The field is then refilled with the value as the model now formats it, so the
		 * user sees the stored form.
		 */
		private void finalizeEdit(GuiModelElementWrapper selElement, int row, int column)
		{
			if ((row != -1) && (column != -1) && _unifiedTable.isCellEditable(row, column))
			{
				Object currVal = getCurrValStr(selElement, column);
				String newVal =
				    _editFieldNewlineHelper.getTextToUpdateModel(
				        _editField.getText());

                if (!newVal.equals(currVal))
				{
					setCurrVal(selElement, row, column, newVal);
					currVal = getCurrValStr(selElement, column);
                    _editField.setText(
                        _editFieldNewlineHelper.getTextToDisplay(currVal));

				}
			}
		}

		/**
		 * Reads the raw value and formats it as the table shows it, so the comparison is made
		 * against the displayed text.
		 */
		private Object getCurrValStr(GuiModelElementWrapper selElement, int column)
		{
		    Object rawVal =
		        _tableModel.getUnparsedValue(
		            selElement, _unifiedTable.convertColumnIndexToModel(column));
		    Object parsedVal =
		        _tableModel.formatValue(
		            rawVal, _unifiedTable.convertColumnIndexToModel(column),
		            selElement.getUniqueName());
			return parsedVal;
		}

		private void setCurrVal(GuiModelElementWrapper selElement, int row, int column, String val)
		{
			column = _unifiedTable.convertColumnIndexToModel(column);
			ColumnDefinition definition = _tableModel.getColumnDefinition(column);
		    _tableModel.setValueForEl(selElement, val, definition, row, column);
		}

		@Override
		public void focusGained(FocusEvent e)
		{

		}

		@Override
		public void focusLost(FocusEvent e)
		{
			finalizeEdit();
		}
	}

	private class EditCellEditorListener implements CellEditorListener
	{
		@Override
		public void editingCanceled(ChangeEvent e)
		{

		}

		@Override
		public void editingStopped(ChangeEvent e)
		{
			updateEditFieldText();
		}
	}

	/**
	 * Opens the configuration dialog with the format and column panels, starting at the given
	 * panel type; its bounds are kept in the shared static rectangle.
	 */
	private class ShowConfigListener implements ActionListener
	{
		private final Class<? extends PluginConfigurationPanel> firstPanelType;
		
		public ShowConfigListener(
            Class<? extends PluginConfigurationPanel> firstPanel)
        {
			firstPanelType = firstPanel;
        }

		@Override
        public void actionPerformed(ActionEvent e)
        {
            Window root = SwingUtilities.getWindowAncestor(TabularEditor.this);
            StringParserPreferencesPanel formatPanel =
                new StringParserPreferencesPanel(_preferences);
            TabularColumnsPanel columnsPanel =
                createTabularColumnsPanel(
                    _toolBarSettings._showTypeCombo,
                    _toolBarSettings._showInstanceBox);
            List<PluginConfigurationPanel> panels =
                new ArrayList<PluginConfigurationPanel>();
            panels.add(formatPanel);
            panels.add(columnsPanel);

            TabularConfigurationView configView =
                new TabularConfigurationView(
                    TabularEditor.this, panels, firstPanelType);
            configView.showDialog(
                root, "Tabular Editor Configuration", _savedConfigBounds);
        }
	}

	/**
	 * Does nothing without a selected row and column. A referenced copy goes through the
	 * referenced clipboard adapter.
	 */
	private class CopyListener implements ActionListener
	{
        private final boolean _referenced;
        
		public CopyListener(boolean referenced)
        {
		    _referenced = referenced;
        }

        @Override
		public void actionPerformed(ActionEvent e)
		{
            if (_unifiedTable.getSelectedRowCount() > 0 &&
                _unifiedTable.getSelectedColumnCount() > 0)
            {
                if (_referenced)
                    _referencedClipboardAdapter.copy();
                else
                    _clipboardAdapter.copy();
            }
		}
	}

	private class PasteListener implements ActionListener
	{
        private final boolean _referenced;
        
		public PasteListener(boolean referenced)
        {
		    _referenced = referenced;
        }

        @Override
		public void actionPerformed(ActionEvent e)
		{
            if (_unifiedTable.getSelectedRowCount() > 0 &&
                _unifiedTable.getSelectedColumnCount() > 0)
            {
                if (_referenced)
                    _referencedClipboardAdapter.paste();
                else
                    _clipboardAdapter.paste();
            }
		}
	}

	/**
	 * On the first showing the dialog is placed just below the toolbar component named "filters";
	 * later showings use the saved bounds.
	 */
	private class DefineFiltersListener implements ActionListener
	{
	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
	        boolean firstShowing =
	                FILTER_DIALOG_SAVED_BOUNDS.equals(new Rectangle());
	        FilterDefinitionDialog filterDefDialog =
	                createFilterDefinitionDialog();
	        
	        if (firstShowing)
	        {
	            Component source = null;
	            for (Component c : GuiUtil.subcomponents(_toolbar))
	            {
	                if ("filters".equals(c.getName()))
	                {
	                    source = c;
	                    break;
	                }
	            }
	            if (source != null)
	            {
	                Point pt = source.getLocationOnScreen();
	                filterDefDialog.setLocation(
	                        new Point(pt.x, pt.y + source.getHeight()));
	            }
	        }
			filterDefDialog.setVisible(true);
	    }
	}
	
	private class DefineSortListener implements ActionListener
	{
        @Override
		public void actionPerformed(ActionEvent e)
		{
			Window root = SwingUtilities.getWindowAncestor(TabularEditor.this);

            TabularSortViewer sortViewer =
                new TabularSortViewer(
                    TabularEditor.this, _tableSorter, root, 800, 600, SORT_DIALOG_SAVED_BOUNDS);
            sortViewer.setVisible(true);
		}
	}

	private class DefineSummaryRowsListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Window root = SwingUtilities.getWindowAncestor(TabularEditor.this);

            SummaryRowConfiguration sortViewer =
                new SummaryRowConfiguration(
                    TabularEditor.this, root, 800, 600, SORT_DIALOG_SAVED_BOUNDS);
            sortViewer.setVisible(true);
        }
    }
	
    /**
     * Filter dialog whose content gains a summary of the current auto-filters above the query
     * filter panel.
     */
    private class AutoFiltersAndQueryFiltersDialog extends FilterDefinitionDialog
    {
        private static final long serialVersionUID = -8020522871849145277L;

        public AutoFiltersAndQueryFiltersDialog(Window owner, String title, FilterInfo filterInfo,
                FiltrationContext context, boolean modal, int defaultWidth, int defaultHeight,
                Rectangle savedBounds) throws HeadlessException
        {
            super(owner, title, filterInfo, context, modal, defaultWidth, defaultHeight, savedBounds);
        }
        
        @Override
        protected JComponent layoutComponents()
        {
            return new AutoFiltersAndQueryFiltersPanel(super.layoutComponents());
        }
    }
    
    /**
     * Lists each auto-filtered column with the display texts of its values joined by commas, plus
     * a Clear button. The summary is left out when no auto-filters are set.
     */
    private class AutoFiltersAndQueryFiltersPanel extends JPanel
    {
        private static final long serialVersionUID = 3680925992472370301L;
        
        private JPanel autoFilterPanel;

        public AutoFiltersAndQueryFiltersPanel(JComponent wrapped)
        {
            super(new BorderLayout(0,10));
            add(wrapped, BorderLayout.CENTER);
            
            Map<String, List<Object>> autoFilters = _autoFilterFeature.getCurrentFilters();
            if (!autoFilters.isEmpty())
            {
                autoFilterPanel = new JPanel(new MigLayout("wrap 1"));
                autoFilterPanel.setBorder(
                        BorderFactory.createLineBorder(Color.lightGray, 1));
                autoFilterPanel.add(new JLabel("<html><b>Auto-filters:</b></html>"));
                autoFilters.forEach((filterKey, filterValues) -> {
                    List<String> filterValuesDisplay =
                            filterValues.stream()
                                .map(fv -> TabularEditor.this._autoFilterFeature.getDisplayTextForValue(fv))
                                .collect(Collectors.toList());
                    String filterValuesStr = String.join(", ", filterValuesDisplay);
                    autoFilterPanel.add(new JLabel(String.format("%s = %s", filterKey, filterValuesStr)));
                });
                
                autoFilterPanel.add(new JButton(new ClearAutoFiltersAction()));
                
                add(autoFilterPanel, BorderLayout.NORTH);
            }
        }

        private class ClearAutoFiltersAction extends AbstractAction
        {
            private static final long serialVersionUID = 1L;

            private ClearAutoFiltersAction()
            {
                super("Clear");
            }

            /**
             * Clears the filters and reapplies them so the table shows all rows again, then
             * removes the summary from the open dialog.
             */
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _autoFilterFeature.clearCurrentFilters();
                _autoFilterFeature.reapplyFilters();
                AutoFiltersAndQueryFiltersPanel.this.remove(autoFilterPanel);
                AutoFiltersAndQueryFiltersPanel.this.revalidate();
                AutoFiltersAndQueryFiltersPanel.this.repaint();
            }
        }
    }
	
	protected FilterDefinitionDialog createFilterDefinitionDialog()
	{
        Window root = SwingUtilities.getWindowAncestor(this);
        return new AutoFiltersAndQueryFiltersDialog(root,
                "Define Filters", _filterer.getFilterInfo(),
                _queryFiltrationContext, false, 800, 600, FILTER_DIALOG_SAVED_BOUNDS);
	}
	
	/**
	 * Clears every clearable selected cell inside one compound edit and one batch change, so row
	 * sizing and model updates happen once at the end. After completion, if the selection was
	 * lost, the old rows and columns are reselected as start/end intervals.
	 */
	private class ClearSelectedCellsAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

        @Override
		public void actionPerformed(ActionEvent e)
		{
			int[] rows = _unifiedTable.getSelectedRows();
			int[] columns = _unifiedTable.getSelectedColumns();
            int totalCells = rows.length * columns.length;
	        CompoundEditMessagingHub compoundEditHub =
	                GuiFacade.getCompoundEditMessagingHub();
	        compoundEditHub.sendStartCompoundEditMessage(
	                "Clearing cells", totalCells <= 10);
            _tableModel.beginBatchElementChange();

            for (int row : rows)
			{
                for (int column : columns)
                {
                    int modelRow = getModelIndex(row);
                    if (_tableModel.isCellClearable(modelRow, column))
                    {
                        _unifiedTable.setValueAt("", row, column);
                    }
                }
			}
            _tableModel.completeBatchElementChange();
            compoundEditHub.sendCompleteCompoundEditMessage(
                    new Callback<AuroraMessage>()
                    {
                        @Override
                        public void callback(AuroraMessage response)
                        {
                            if (_unifiedTable.getSelectedRowCount() == 0)
                            {
                                int[][] rowIntervals =
                                    GuiUtil.convertIndicesToIntervals(rows);
                                int[][] colIntervals =
                                    GuiUtil.convertIndicesToIntervals(columns);
                                for (int[] rowInterval : rowIntervals)
                                {
                                    _unifiedTable.addRowSelectionInterval(
                                            rowInterval[0], rowInterval[1]);
                                }
                                for (int[] colInterval : colIntervals)
                                {
                                    _unifiedTable.addColumnSelectionInterval(
                                            colInterval[0], colInterval[1]);
                                }
                            }
                        }
                    });
		}
	}

	/**
	 * Asks for confirmation only when more than one row is selected. Each element supplies the
	 * deletion message sent through the dispatcher. The first element without one stops the loop
	 * with a notice, but the batch and the compound edit are closed either way. Progress is
	 * reported every 10 deletions, for example at 10 and 20 when 25 rows are deleted.
	 */
	private class DeleteRowsListener implements ActionListener
	{
		@Override
        public void actionPerformed(ActionEvent e)
        {
			int[] rows = _unifiedTable.getSelectedRows();
			if (rows.length > 1)
			{
				int i = JOptionPane.showConfirmDialog(
				    GuiFacade.getMainWindow(),
					"Delete the " +
					rows.length + " selected items?",
					"Delete Items",
					JOptionPane.YES_NO_OPTION);
				if (i != JOptionPane.YES_OPTION)
				{
					return;
				}
			}
			startDelete(); 
			int count = 0;
			for (int row : rows)
			{
				GuiModelElementWrapper element = getElementAt(row);
				if (element != null)
				{
					String delMsg = element.getDeleteMessage();
					if (delMsg == null)
					{
					    JOptionPane.showMessageDialog(
					        DialogManager.getInstance().requestDialogParent(),
							"Deletion has not been implemented for " +
                            element.getElementType());
						break;
					}
					AuroraMessage message = new AuroraMessage(delMsg);
					message.setField("name", element.getUniqueName());
					message.setField("direct deletion", Boolean.TRUE);
					GuiFacade.getDispatcher().sendMessage(message);
					count++;
					if ((count % 10) == 0)
						updateDeleteProgress(count, rows.length);
				}
			}
			completeDelete();
		}
		
        private void startDelete()
		{
	        _tableModel.beginBatchElementChange();
	        CompoundEditMessagingHub compoundEditHub =
	                GuiFacade.getCompoundEditMessagingHub();
	        compoundEditHub.sendStartCompoundEditMessage(
	            "Deleting multiple rows", false);
        }

		
		private void updateDeleteProgress(int n, int total)
		{
	        CompoundEditMessagingHub compoundEditHub =
                    GuiFacade.getCompoundEditMessagingHub();
            compoundEditHub.sendUpdateCompoundEditMessage(
                n, total, "Deleting multiple rows", false);
		}
		
		private void completeDelete()
		{
            _tableModel.completeBatchElementChange();
            CompoundEditMessagingHub compoundEditHub =
                    GuiFacade.getCompoundEditMessagingHub();
            compoundEditHub.sendCompleteCompoundEditMessage();
		}
		
	}

	/**
	 * Opens the single element display for the selected activity and adds each of the plugin's
	 * selection models as a link of this editor's linked selection model.
	 */
	private class StarfishListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
		    ActivityWrapper activity = getSelectedActivity();
			Identifier id =
			    activity != null ? activity.getUniqueName() : null;
			Window window = SwingUtilities.getWindowAncestor(TabularEditor.this);
			if (id == null)
			{
				JOptionPane.showMessageDialog(window,
				    "Please select an activity for the Single Element Display",
					null, JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				_starfishPlotPlugin = new StarfishPlotPlugin(TabularEditor.this, id);
				_starfishPlotPlugin.init(_dataModel, _config);
				List<LinkableSelectionModel> selectionModels =
					_starfishPlotPlugin.getLinkedSelectionModels();
				if( selectionModels != null && selectionModels.size() > 0 )
				{
					for( LinkableSelectionModel selModel1 :
						TabularEditor.this.getLinkedSelectionModels() )
					{
						for( LinkableSelectionModel selModel2 : selectionModels )
						{
							selModel1.addLinkedSelectionModel(selModel2);
						}
					}
				}
				_starfishPlotPlugin.showDialog(window);
			}
		}
	}
	
	private class ContextPertListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            ActivityWrapper activity = getSelectedActivity();
            Identifier id =
                activity != null ? activity.getUniqueName() : null;
            Window window = SwingUtilities.getWindowAncestor(
                TabularEditor.this);
            if (id == null)
            {
                JOptionPane.showMessageDialog(window,
                    "Please select an activity for the Context PERT Chart",
                    null, JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                ContextPertPlotPlugin contextPertPlotPlugin =
                    new ContextPertPlotPlugin(id);
                contextPertPlotPlugin.init(_dataModel, _config);
                contextPertPlotPlugin.showDialog(window);
            }
        }
    }
	
	/**
	 * Collects the ids of the activity rows now shown and opens a PERT chart for them; if none are
	 * shown, an error is displayed instead.
	 */
	private class LaunchPertForDisplayedActivities implements ActionListener
	{
        @Override
		public void actionPerformed(ActionEvent e)
		{
		    Set<Identifier> displayedActivities = getDisplayedActivities();
		    if (displayedActivities.isEmpty())
		    {
    			Window window = SwingUtilities.getWindowAncestor(TabularEditor.this);
                JOptionPane.showMessageDialog(
                    window,
                    "There are currently no activities in the Tabular Editor",
                    null, JOptionPane.ERROR_MESSAGE);
    			return;
		    }
		    String activitySetDescription =
                getTabTitle() + " activities";
			GuiUtil.launchPertForActivities(
				displayedActivities, activitySetDescription);
		}

		private Set<Identifier> getDisplayedActivities()
		{
	        Set<Identifier> activities = Sets.newHashSet();
    		for (int row = 0;  row < _unifiedTable.getRowCount(); row++)
    		{
    			GuiModelElementWrapper element = getElementAt(row);
    			if (element instanceof ActivityWrapper)
    				activities.add(element.getId());
    		}
            return activities;
		}
	}
	
	/**
	 * Toggles each selected element in the highlight set, then repaints every table present so the
	 * cells re-render with the new set.
	 */
	private class ToggleHighlightForSelectedElements implements ActionListener
	{
        @Override
        public void actionPerformed(ActionEvent e)
        {
            List<GuiModelElementWrapper> selectedElements = getElementsForSelectedRows();
            if (selectedElements.isEmpty())
            {
                Window window = SwingUtilities.getWindowAncestor(TabularEditor.this);
                JOptionPane.showMessageDialog(window,
                    "Please select one or more elements to highlight",
                    null, JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                for (GuiModelElementWrapper el : selectedElements)
                {
                    Identifier elID = el.getId();
                    if (_highlightedElements.contains(elID))
                    {
                        _highlightedElements.remove(elID);
                    }
                    else
                    {
                        _highlightedElements.add(elID);
                    }
                }
                _table.repaint();
                _frozenColumnsTable.repaint();
                if (_lowerSplitFreeTable != null)
                    _lowerSplitFreeTable.repaint();
                if (_lowerSplitFrozenTable != null)
                    _lowerSplitFrozenTable.repaint();
            }
        }
	}
	
	/**
	 * Reacts to user toggles of the freeze button. It starts out ignoring changes until the first
	 * quiet update clears the flag.
	 */
	private final class FreezeButtonListener implements ItemListener
    {
        private boolean _ignoreChanges = true;

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            if (_ignoreChanges)
                return;
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                freezeSelectedColumn();
            }
            else if (e.getStateChange() == ItemEvent.DESELECTED)
            {
                unfreezeAllColumns();
            }
        }

        /**
         * Freezes every column up to the rightmost selected one. The button is reset quietly and a
         * warning is queued with invokeLater when nothing is selected, or when the frozen columns
         * would be wider than the window minus 75 pixels. Example: widths 100, 150 and 200 up to
         * column 2 sum to 450, while a 500 pixel window allows 425, so the freeze is refused.
         */
        private void freezeSelectedColumn()
        {
            int[] selectedColumns =
                _table.getSelectedColumns();
            if (selectedColumns.length == 0)
            {
                setFreezeButtonSelectedQuietly(false);
                SwingUtilities.invokeLater(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            JOptionPane.showMessageDialog(
                                TabularEditor.this,
                                "Select one or more columns to freeze.",
                                "No Column Selected",
                                JOptionPane.WARNING_MESSAGE);
                        }
                    });
                return;
            }

            int rightmostColumn = Ints.max(selectedColumns);

            int estFrozenCellsWidth = 0;
            for (int ii = 0; ii <= rightmostColumn; ii++)
            {
                estFrozenCellsWidth +=
                _unifiedTable.getColumn(ii).getWidth();
            }
            
            int windowWidth = SwingUtilities.getWindowAncestor(
                TabularEditor.this).getWidth();
            if (estFrozenCellsWidth > windowWidth - 75)
            {
                setFreezeButtonSelectedQuietly(false);
                SwingUtilities.invokeLater(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            JOptionPane.showMessageDialog(
                                TabularEditor.this,
                                "<html>Too many columns selected to freeze. "
                                + "Total frozen column<br>width must be less "
                                + "than the window width.</html>",
                                "Too Many Columns Selected",
                                JOptionPane.WARNING_MESSAGE);
                        }
                    });
                return;
            }

            // The column list is refreshed before the flags are set, and the structure is rebuilt
            // only if a flag actually changed.
            _tableModel.updateColumnList();
            // Set frozen values only if necessary
            boolean changed = false;
            for (int ii = 0; ii < _tableModel.getColumnCount(); ii++)
            {
                ColumnDefinition def = _tableModel.getColumnDefinition(ii);
                boolean freeze = ii <= rightmostColumn;
                if (freeze != def.isFrozen())
                {
                    def.setFrozen(freeze);
                    changed = true;
                }
            }
            if (changed) _tableModel.updateTableStructureSimple();
        }

        private void unfreezeAllColumns() {
            _tableModel.updateColumnList();
            boolean changed = false;
            for (int ii = 0; ii < _tableModel.getColumnCount(); ii++)
            {
                ColumnDefinition def =
	                _tableModel.getColumnDefinition(ii);
                if (def.isFrozen())
                {
                    def.setFrozen(false);
                    changed = true;
                }
            }
            if (changed) _tableModel.updateTableStructureSimple();
        }
    }

	/**
	 * Controls whether the type combo and the instance box get listeners and join the toolbar;
	 * both default to shown.
	 */
	public static class ToolBarSettings
	{
		private final boolean _showTypeCombo;
		private final boolean _showInstanceBox;
	
		public ToolBarSettings()
		{
			this(true, true);
		}
		
		public ToolBarSettings(boolean showTypeCombo, boolean showInstanceBox)
		{
			_showTypeCombo = showTypeCombo;
			_showInstanceBox = showInstanceBox;
		}
	}
	
	protected ContextMenuBuilder getContextMenuBuilder()
    {
        return new DefaultContextMenuBuilder(getDataModel());
    }

    /**
     * Feeds the history navigation manager. When the first manager is set, it registers a
     * selection listener that records each non-empty selection as a history item, and navigating
     * to an item restores that selection.
     */
    private static class HistoryItemProviderDelegate implements
            HistoryItemProvider
    {
        private TabularEditor _tabularEditor;
        private boolean _initialized = false;
        private HistoryNavigationManager _historyNavigationManager;
        private MyHistoryItemCreator _historyItemCreator;

        private HistoryItemProviderDelegate(TabularEditor tabularEditor)
        {
            _tabularEditor = tabularEditor;
        }

        @Override
        public void setHistoryNavigationManager(
            HistoryNavigationManager historyNavigationManager)
        {
            if (!_initialized)
            {
                _historyItemCreator = new MyHistoryItemCreator();
                _tabularEditor._linkedSelectionModel
                    .addSelectionListener(_historyItemCreator);
                _initialized = true;
            }
            _historyNavigationManager = historyNavigationManager;
        }

        @Override
        public void navigate(HistoryItem hItem)
        {
            _tabularEditor._linkedSelectionModel
                .setSelection(((MyHistoryItem) hItem)._selectedElements);
        }

        private class MyHistoryItemCreator implements ElementSelectionListener
        {
            @Override
            public void selectionUpdated(ElementSelectionEvent event)
            {
                addHistoryItem();
            }

            private void addHistoryItem()
            {
                List<Identifier> selection =
                    Lists.newArrayList(
                        _tabularEditor._linkedSelectionModel
                            .getSelectedIds());
                if (selection.isEmpty()) return;
                MyHistoryItem hItem = new MyHistoryItem();
                hItem._selectedElements = selection;
                if (_historyNavigationManager != null)
                    _historyNavigationManager.addHistoryItem(hItem);
            }
        }

        private class MyHistoryItem implements HistoryItem
        {
            private List<Identifier> _selectedElements;

            @Override
            public AuroraTab getTab()
            {
                return _tabularEditor;
            }

            @Override
            public boolean equals(Object obj)
            {
                if (!(obj instanceof MyHistoryItem)) return false;
                MyHistoryItem hItem = (MyHistoryItem) obj;
                return Objects.equals(hItem._selectedElements,
                    _selectedElements);
            }

            @Override
            public String toString()
            {
                return new StringBuilder("TabularEditor: ")
                    .append(_selectedElements).toString();
            }
        }
    }

    /**
     * Keeps auto-filters and sort directives for each (configuration name, instance) pair.
     * storeState saves under the pair last restored and does nothing before the first
     * restoreState; restoreState loads the new pair's state or clears both.
     */
    private static class FilterSortStateManager
    {
        private final AutoFilterFeature<Identifier> _autoFilterFeature;

        private final TabularEditorSorter _sorter;
        private Pair<String, Boolean> _currentTypeInstanceSelection = null;
        private PersistentFilterSortState _persistentState;

        private FilterSortStateManager(
            AutoFilterFeature<Identifier> autoFilterFeature, TabularEditorSorter sorter)
        {
            _autoFilterFeature = autoFilterFeature;
            _sorter = sorter;
            _persistentState = new PersistentFilterSortState();
        }

        private void storeState()
        {
            if (_currentTypeInstanceSelection != null)
            {
                _persistentState._autoFilterMap.put(
                    _currentTypeInstanceSelection,
                    _autoFilterFeature.getCurrentFilters());
                _persistentState._sortMap.put(
                    _currentTypeInstanceSelection,
                    _sorter.getSortingColumns());
            }
        }

        private void restoreState(Pair<String, Boolean> typeInstanceSelection)
        {
            if (_persistentState._autoFilterMap.containsKey(typeInstanceSelection))
            {
                _autoFilterFeature.setCurrentFilters(_persistentState._autoFilterMap.get(typeInstanceSelection));
                _sorter.setSortingColumns(_persistentState._sortMap.get(typeInstanceSelection));
            }
            else
            {
                _autoFilterFeature.clearCurrentFilters();
                _sorter.clearSortingColumns();
            }
            _currentTypeInstanceSelection = typeInstanceSelection;
        }

        protected PersistentFilterSortState getPersistentFilterSortState() {
            return _persistentState;
        }

        protected void setPersistentFilterSortState(
            PersistentFilterSortState persistentState) {
            _persistentState = persistentState;
        }
    }

    /**
     * Serialized form of the per-pair maps. Auto-filters are written before sorts and read back in
     * the same order.
     */
    public static class PersistentFilterSortState implements Externalizable
    {
        private static final long serialVersionUID = 4127373378368570975L;
        
        private Map<Pair<String, Boolean>, List<TableSorter.Directive>>
            _sortMap = Maps.newHashMap();
        private Map<Pair<String, Boolean>, Map<String, List<Object>>>
            _autoFilterMap = Maps.newHashMap();

        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
            out.writeObject(_autoFilterMap);
            out.writeObject(_sortMap);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void readExternal(ObjectInput in)
                throws IOException, ClassNotFoundException
        {
            _autoFilterMap =
                    (Map<Pair<String, Boolean>, Map<String, List<Object>>>)in.readObject();
            _sortMap =
                (Map<Pair<String, Boolean>, List<TableSorter.Directive>>)in.readObject();
        }
        
        /**
         * Copies only the map level; the lists and filter maps inside are shared with the source.
         */
        void copyFrom(PersistentFilterSortState pfsState)
        {
            _sortMap = Maps.newHashMap(pfsState._sortMap);
            _autoFilterMap = Maps.newHashMap(pfsState._autoFilterMap);
        }
    }

    @Override
    public void setHistoryNavigationManager(
        HistoryNavigationManager historyNavigationManager)
    {
        _historyItemProviderDelegate.
            setHistoryNavigationManager(historyNavigationManager);
    }

    @Override
    public void navigate(HistoryItem item)
    {
        _historyItemProviderDelegate.navigate(item);
    }

    /**
     * Column fitter that uses the width the user dragged, when one is recorded for the current
     * configuration. The width map is read once, when the fitter is created.
     */
    private class TabularEditorColumnFitter extends TableColumnFitter
    {
        private Map<String, Integer> _columnSizeMap;

        private TabularEditorColumnFitter(JTable table)
        {
            super(table);
            String lookupType = getCurrConfigurationName();
            _columnSizeMap = _columnsResizedByUser.get(lookupType);
        }

        @Override
        protected int getPreferredWidth(int col)
        {
            if (_columnSizeMap != null)
            {
                TableColumn column =
                    _table.getColumnModel().getColumn(col);
                Integer preferredWidth =
                    _columnSizeMap.get(column.getIdentifier());
                if (preferredWidth != null)
                    return preferredWidth.intValue();
            }
            return super.getPreferredWidth(col);
        }
    }
    
    /**
     * Supplies values used for auto-completion when editing column values.
     * Will use default options if present (takes priority).
     * Gathers values from cells, for columns that support it.
     * User Attribute columns in particular may have their values restricted.
     */
    private class AutoCompleteContentHelper implements TabularCellEditor_AutoComplete.ContentHelper
    {
        protected transient boolean _isRestricted = false;
        
        /**
         * The restriction flag is read only after getSortedColumnValues has run, which Java's
         * left-to-right evaluation of these two statements ensures.
         */
        @Override
        public void setValueOptions(TabularCellEditor_AutoComplete client)
        {
            client._editorComponent.setContent(
                getSortedColumnValues(client._columnDefinition), false);
            client._editorComponent.setEditable(!_isRestricted);
        }
        
        @Override
        public List<Object> getSortedColumnValues(
            ColumnDefinition columnDefinition)
        {
            // Reset first, because the flag describes only the list built last.
            _isRestricted = false;
            
            List<String> valueList =
                columnDefinition.getParser().getDefaultOptions();
            // Default options take priority, and the restriction flag stays false.
            if (valueList != null) return new ArrayList<Object>(valueList);
            
            List<Object> columnValues =
                _columnValuesAccumulator.getSortedColumnValues(
                    columnDefinition.getColumnName());
            
            // The accumulator's blank marker is shown as an empty string at the top of the list.
            if (columnValues.remove("%%BLANK_VALUE%%"))
            {
                columnValues.add(0, "");
            }
            
            TabularPropertyHandler<?> propertyHandler =
                columnDefinition.getPropertyHandler();
            // User attribute columns merge in their supported values, drop duplicates through the
            // set and sort the result; the handler decides whether only supported values may be
            // entered.
            if (propertyHandler instanceof UserAttributePropertyHandler)
            {
                ElementTypeConfiguration selType = getCurrentTypeConfiguration();
                String elementType = selType.getInternalElementType();
                UserAttributePropertyHandler userAttributeHandler =
                        (UserAttributePropertyHandler)propertyHandler;
                Set<Object> columnValueSet = new HashSet<>(columnValues);
                columnValueSet.addAll(
                        userAttributeHandler.getUserAttributeSupportedValues(elementType));
                columnValues =
                        columnValueSet.stream().sorted().collect(Collectors.toList());
                boolean isRestricted =
                        userAttributeHandler.isRestrictToSupported(elementType);
                _isRestricted = isRestricted;
            }
            
            return columnValues;
        }
    }
}
