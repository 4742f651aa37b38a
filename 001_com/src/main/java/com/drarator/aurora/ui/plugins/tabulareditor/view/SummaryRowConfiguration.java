/*
 * A modal dialog that lets the user turn summary rows on or off and edit the layer hierarchy that
 * groups them, then pushes the result to the tabular editor's row interpreter. The constructor
 * reads the current row manipulator to seed the checkbox flags and the local layer list, and only
 * then builds the widgets from that state. The hierarchy editor is a subclass whose update hook
 * writes edited layers back into this dialog's _localHierarchy, and the OK action calls
 * applySummaryConfiguration, which has that editor apply before it chooses global or local layers.
 * Colors picked from the layer list's right-click menu go straight to the tabular editor's cell
 * renderer.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.view;

import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.tabulareditor.RowInterpretationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularCellRenderer;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.LayerDefinitionRowManipulationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.RowManipulationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.SummaryRowManipulationHelper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.GuiUtil.CancelAction;
import com.drarator.aurora.ui.view.GuiUtil.OkAction;
import com.drarator.aurora.ui.view.LayerDefinitionEditUi.LayersListCellRenderer;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.hierarchy.HierarchyDefinitionEditUi;
import com.drarator.aurora.ui.view.hierarchy.HierarchyHelper;
import com.drarator.aurora.ui.view.hierarchy.SetVisualHierarchyAction;
import com.drarator.boeing.ui.view.multirun.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class SummaryRowConfiguration extends PositionMemoryDialog {
    protected boolean _showSummaryRows = false;
    protected boolean _showFlowRows = false;
    /**
     * Three states: null when no global layer definitions exist, which also leaves the global
     * checkbox uncreated; otherwise whether the global hierarchy was in use when the dialog
     * opened.
     */
    protected Boolean _useGlobalHierarchy = null;
    /**
     * Starts as the layers of the hierarchy already in use, or null; the hierarchy editor replaces
     * it with the edited layers when it applies.
     */
    protected List<LayerDefinition> _localHierarchy;
    protected JCheckBox _showSummaryCheckbx, _showFlowsCheckbx, _useGlobalsCheckbx;

    /**
     * Assigned when the hierarchy action builds its editor during initGraphics;
     * applySummaryConfiguration calls apply on it.
     */
    protected transient LocalizedHierarchyDefinitionEditUi _hierDef;
    TabularEditor _tabEditor;
    RowInterpretationHelper _rowInterpreter;

    public SummaryRowConfiguration(TabularEditor tabEditor, Window owner, int defaultWidth, int defaultHeight, Rectangle savedBounds) throws HeadlessException {
	super(owner, "Define Summary Rows", true, defaultWidth, defaultHeight, savedBounds);
	_tabEditor = tabEditor;
	TabularEditorModel teModel = tabEditor.getPrimaryTableModel();
	_rowInterpreter = teModel.getRowInterpreter();
	RowManipulationHelper rowManipulator = _rowInterpreter.getRowInterpreter();
	// State must be set before initGraphics, which reads these flags and _localHierarchy to set up
	// the checkboxes and the editor.
	initState(rowManipulator);
	initGraphics();
    }

    protected void initState(RowManipulationHelper rowInterpreter) {

	// Summary rows count as shown only when the current manipulator is the summary kind.
	if (rowInterpreter instanceof SummaryRowManipulationHelper) _showSummaryRows = true;

	List<LayerDefinition> globalHier = GuiFacade.getGuiDataModel().getLayerDefinitions();
	if (globalHier != null && globalHier.size() > 0) // Global Hier available.
	    {
	    if (rowInterpreter instanceof LayerDefinitionRowManipulationHelper) // Some hierarchy in use.
		{
		HierarchyHelper hierHelper = ((LayerDefinitionRowManipulationHelper) rowInterpreter).getHierarchyHelper();
		_useGlobalHierarchy = hierHelper.isGlobalHier();
		}
	    else _useGlobalHierarchy = true; // Global hierarchies available; no local in use, so default to global.
	    }

	// This is independent of the global check above: any layer-definition manipulator seeds
	// _localHierarchy from its helper, and any other leaves it null so the editor is built from
	// the data model alone.
	_localHierarchy = null;
	if (rowInterpreter instanceof LayerDefinitionRowManipulationHelper)// Some hierarchy in use.
	    {
	    HierarchyHelper hierHelper = ((LayerDefinitionRowManipulationHelper) rowInterpreter).getHierarchyHelper();
	    _localHierarchy = hierHelper.getLayerDefinitions();
	    }
    }

    protected void initGraphics() {
	JPanel innerPanel = new JPanel(new MigLayout());

	String shortCommentary = "Summary bars provide an additional organizational and analytic element to the Tabular Editor.<br>" + "They are not editable.<br>"
		+ "Use the check box to toggle them on or off.<br>" + "Use the hierarchy configuration to determine how the summaries are determined.<br>"
		+ "Change the default summary row coloration by right-clicking on hierarchy layers in the hierarchy configuration.";

	String longCommentary = "Summary bars provide an additional organizational and analytic element to the Tabular Editor.<br>"
		+ "Summary rows are not editable.<br>"
		+ "Each hierarchy row will result in one or more summary rows in the Tabular Editor, depending on the range of values.<br>" + "<br>" + "Logic:<br>"
		+ "The summary rows are hierarchical in nature. There will be one row for each hierarchical combination of values.<br>"
		+ "Once the summary rows have been added, any sorting will first sort within the summary category, and then across summary rows<br>"
		+ "(so the summary rows will be in an order appropriate to the values of their child jobs, and the child jobs will be in standard sort order).<br>"
		+ "<br>" + "Control:<br>" + "Use the check box to toggle summary rows on or off.<br>"
		+ "If they are toggled off, the hierarchy will not save with the model.<br>"

		+ "<br>" + "Configuration:<br>" + "Use the hierarchy configuration to determine how the summaries are determined.<br>"
		+ "You can load an existing hierarchy configuration, or define a new one.<br>" + "Any job text property or user attribute may be used to determine the hierarchy.<br>"
		+ "Hierarchy configurations may be saved for later use.<br>" + "<br>" + "Appearance:<br>"
		+ "Change the default summary row coloration by right-clicking on hierarchy layers in the hierarchy configuration.";

	JPanel hintPanel = DialogUtils.initHintPanel(shortCommentary, longCommentary, null);
	hintPanel.setBorder(GuiUtil.createEmptyBorder(5));
	innerPanel.add(hintPanel, "wrap");

	_showSummaryCheckbx = new JCheckBox("Show Summary Rows");
	_showSummaryCheckbx.setSelected(_showSummaryRows);
	innerPanel.add(_showSummaryCheckbx, "wrap");

	// The global checkbox exists only when global layers exist, which is why
	// applySummaryConfiguration tests it for null.
	if (_useGlobalHierarchy != null) {
	    _useGlobalsCheckbx = new JCheckBox("Use Global Hierarchy");
	    _useGlobalsCheckbx.setSelected(_useGlobalHierarchy);
	    innerPanel.add(_useGlobalsCheckbx, "wrap");
	}

	SetVisualHierarchyAction layerUiHelper = new SetVisualHierarchyAction() {
	    @Override
	    protected HierarchyDefinitionEditUi createFlexHierUi() {
		// Cleared first so a rebuilt editor never leaves an old reference behind; the editor
		// starts from the local layers when there are any.
		_hierDef = null;
		if (_localHierarchy != null) {
		    _hierDef = new LocalizedHierarchyDefinitionEditUi(GuiFacade.getGuiDataModel(), _localHierarchy);
		}
		else {
		    _hierDef = new LocalizedHierarchyDefinitionEditUi(GuiFacade.getGuiDataModel());
		}
		return _hierDef;
	    }
	};
	HierarchyDefinitionEditUi layerUi = layerUiHelper.getConfiguredFlexHier();
	layerUi.setBorder(BorderFactory.createTitledBorder("Hierarchy Configuration"));
	innerPanel.add(layerUi, "wrap");

	JPanel buttonPanel = new JPanel();
	OkAction okAction = new OkAction(this) {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		// The inherited OK handling runs before the configuration is applied; Cancel has no such
		// override, so only OK reaches applySummaryConfiguration.
		super.actionPerformed(e);
		applySummaryConfiguration();
	    }

	};
	CancelAction cancel = new CancelAction(this);
	JButton okButton = new JButton(okAction);
	JButton cancelButton = new JButton(cancel);
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(innerPanel, BorderLayout.CENTER);
	getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    }

    public void applySummaryConfiguration() {
	// The checkboxes are read before apply; apply then replaces the local hierarchy through the
	// override below, so the call after it sees the edited layers unless the global one is newly
	// chosen; left on as it started, the edited layers still apply.
	boolean willUseSummary = _showSummaryCheckbx.isSelected();
	// Order matters: _useGlobalHierarchy is unboxed only after the checkbox is known to exist, and
	// it is non-null whenever the checkbox is. Opened with a local hierarchy (false) and the box
	// now ticked gives true, so global layers are used; opened with global (true) gives false
	// whatever the box says.
	boolean willUseGlobal = _useGlobalsCheckbx != null && _useGlobalsCheckbx.isSelected() && !_useGlobalHierarchy;

	// Must run before _localHierarchy is read below, since applying is what stores the edited
	// layers into it.
	_hierDef.apply();

	List<LayerDefinition> hierarchy = willUseGlobal ? GuiFacade.getGuiDataModel().getLayerDefinitions() : _localHierarchy;
	// Hands over the editor itself, the chosen layers and whether summary rows stay on.
	_rowInterpreter.applySummaryConfiguration(_tabEditor, hierarchy, willUseSummary);
    }

    protected class LocalizedHierarchyDefinitionEditUi extends HierarchyDefinitionEditUi {
	public LocalizedHierarchyDefinitionEditUi(SchedulingGuiDataModel dataModel) {
	    super(dataModel);
	}

	public LocalizedHierarchyDefinitionEditUi(SchedulingGuiDataModel dataModel, List<LayerDefinition> layerDefinitions) {
	    super(dataModel, layerDefinitions);
	}

	protected void apply() {
	    // Triggers the inherited no-argument update; the edited layers arrive through the
	    // one-argument override below.
	    sendFlexHierUpdate();
	}

	@Override
	protected void sendFlexHierUpdate(List<LayerDefinition> layerDefinitions) {
	    // Only records the layers in the enclosing dialog; nothing reaches the tabular editor
	    // until applySummaryConfiguration passes them on.
	    SummaryRowConfiguration.this._localHierarchy = layerDefinitions;
	}

	@Override
	protected ListCellRenderer createListRenderer(JList<LayerDefinition> list) {
	    // The renderer wraps the tabular editor's own cell renderer, so list rows preview the
	    // actual summary colors and edits change them in place.
	    SummaryRowColorPreviewCellRenderer renderer = new SummaryRowColorPreviewCellRenderer(_tabEditor.getCellRenderer());
	    addRightClickActions(list, renderer);
	    return renderer;
	}

	protected void addRightClickActions(JList<LayerDefinition> list, SummaryRowColorPreviewCellRenderer renderer) {
	    list.addMouseListener(new MouseAdapter() {
		public void mousePressed(final MouseEvent e) {
		    System.out.println(e);
		    if (SwingUtilities.isRightMouseButton(e)) {
			System.out.println("Row: " + getRow(e.getPoint()));
			// locationToIndex gives the cell closest to the click; making it the selection first
			// means the index captured below is that row.
			list.setSelectedIndex(getRow(e.getPoint()));
			JPopupMenu menu = new JPopupMenu();
			final int selectedIndex = list.getSelectedIndex();
			ActionListener listener = (actionListener) -> {

			    Color currColor = renderer.getColorForIndex(selectedIndex);
			    Color newColor = JColorChooser.showDialog(list, "Select Color", currColor);
			    // A null result means the chooser was cancelled, so the color is kept; a chosen
			    // color is written to the tabular editor's renderer at once, not on OK.
			    if (newColor != null) renderer.setColorForIndex(selectedIndex, newColor);
			};
			JMenuItem item = GuiUtil.createMenuItem("Select Color", listener);
			menu.add(item);
			// The menu opens at the top of the next row, just below the clicked one; for the last
			// row getCellBounds returns null and the click's y is used instead.
			Rectangle rect = list.getCellBounds(selectedIndex + 1, selectedIndex + 1);
			menu.show(list, 5, (rect == null ? e.getY() : rect.y));

		    }
		}

		private int getRow(Point point) {
		    return list.locationToIndex(point);
		}
	    });
	}

    }

    protected class SummaryRowColorPreviewCellRenderer extends LayersListCellRenderer {

	TabularCellRenderer _teRenderer;

	public SummaryRowColorPreviewCellRenderer(TabularCellRenderer teRenderer) {
	    super();
	    _teRenderer = teRenderer;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	    Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	    // Set after the superclass styling, so the per-index summary color also replaces any
	    // selection background.
	    Color background = getColorForIndex(index);
	    c.setBackground(background);
	    return c;
	}

	protected Color getColorForIndex(final int index) {
	    // Keyed by the row's position in the layer list, so the first layer uses summary
	    // background 0, the second 1, and so on.
	    Color color = _teRenderer.getSummaryBackground(index);
	    return color;
	}

	protected void setColorForIndex(final int index, Color color) {

	    _teRenderer.setSummaryBackground(index, color);
	}
    }

}
