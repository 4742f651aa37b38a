/*
 * Editing panel for one expression column: a criteria query editor for the expression, a true-cell
 * coloring checkbox with a color chooser, and checkboxes for hiding cell content and using an
 * abbreviated column name. It starts from an existing column definition, or from null for a new
 * column. It builds its own CriteriaCoordinator for the query editor, and applyChanges later
 * creates or updates the definition from it. getColumnDefinition returns the result afterwards. An
 * existing color model is offered for shortcut editing only when it has no rules, or one rule with
 * one fill-color transform and one simple filter; any other model disables the coloring checkbox
 * and is left unchanged. For a new column, the default color is the color in the cycle least used
 * by the other columns.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ExpressionPropertyHandler;
import com.drarator.aurora.ui.view.dynamicslots.ColorChooserWidget;
import com.drarator.aurora.ui.view.query.ActiveFilterInfo;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.CriteriaCoordinatorEditor;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.DefaultCriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.TreeFilterer;
import com.dordelio.swingutils.border.BorderUtils;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class TabularExpressionColumnPanel extends JPanel {

	private static final long serialVersionUID = -7847447623635381009L;
	// color cycle used by default for adding new column color coordinators
	private static Color[] COLOR_SEQUENCE = new Color[] { Color.red, Color.blue, Color.yellow, Color.green, Color.orange, Color.magenta,
			Color.cyan, Color.pink };
	
	// Components Start
	private CriteriaCoordinatorEditor _defPanel;
	private JCheckBox _colorOnlyCheck;
	private ColorChooserWidget _colorWidget;
	private JCheckBox _hideContentCheck;
	private JCheckBox _abbreviatedNameCheck;
	// Components End
	
	private ColumnDefinition _columnDef;
	private final CriteriaEditorComponentFactory _componentFactory;
	private final SimpleTreeData _relevantTreeData;
	/**
	 * Coordinator edited in the query panel. applyChanges creates or updates the column's handler
	 * with it.
	 */
	private CriteriaCoordinator _criteria;

	/**
	 * Two contexts: the tabular one is used for the color model and its column filter, and the
	 * query one for the expression editor panel.
	 */
	private final FiltrationContext _tabularContext;
	private final FiltrationContext _queryContext = FiltrationContextFactory.create("QueryFilter");
	
	public TabularExpressionColumnPanel(List<ColumnDefinition> columns, SimpleTreeData relevantTreeData, ColumnDefinition columnDef) {
		super(new MigLayout("wrap 1", "", "[]10[][]"));
		_tabularContext = FiltrationContextFactory.create("TabularFilter");
		_columnDef = columnDef;
		_relevantTreeData = relevantTreeData;
		_componentFactory = new DefaultCriteriaEditorComponentFactory().setShowFilterActiveCheckBox(true);
		
		initComponents(columns);
		
		// MigLayout "h :N:" sets only the preferred height, here twice the panel's own preferred
		// height. For example, a natural height of 150 gives "h :300:".
		int preferredHeightForDefPanel = _defPanel.getPreferredSize().height*2;
		add(_defPanel, String.format("h :%s:, pushx, growx",preferredHeightForDefPanel));
		add(_colorOnlyCheck, "split 2");
		add(_colorWidget);
		add(_hideContentCheck);
		add(_abbreviatedNameCheck);
	}

	public void applyChanges() {
		// The definition has to exist before the color model is built, because
		// buildSimpleColorCriteriaModel filters on _columnDef. A new column gets a new definition
		// and handler; an existing one only has its handler's coordinator replaced.
		boolean newColumn = _columnDef==null;
		if(newColumn)
			_columnDef = new ExpressionColumnDefinition(_criteria.toString(), new ExpressionPropertyHandler(_criteria), "Expressions", true);
		else {
			ExpressionPropertyHandler handler = (ExpressionPropertyHandler)_columnDef.getPropertyHandler();
			handler.setCoordinator(_criteria);
		}
		// update any expression criteria color coordinator if appropriate
		Color color = (Color)_colorWidget.getValue();
		// The color model is replaced only with the checkbox on and a color chosen, and cleared when
		// the enabled checkbox is off; a model too complex for the shortcut stays untouched.
		if (_colorOnlyCheck.isSelected() && color != null)
			_columnDef.setColorCriteriaModel(buildSimpleColorCriteriaModel(color));
		else if (_colorOnlyCheck.isEnabled() && !_colorOnlyCheck.isSelected())
			_columnDef.setColorCriteriaModel(null);
		// finally set the abbreviated name property
		boolean useAbbreviatedName = _abbreviatedNameCheck.isSelected();
		// Only an existing column using the full name has its property and visible names reset to
		// the edited criteria text.
		_columnDef.setUseAbbreviatedColumnName(useAbbreviatedName);
		if(!newColumn && !useAbbreviatedName) {
			String columnName = _criteria.toString();
			_columnDef.setPropertyName(columnName);
			_columnDef.setVisiblePropertyName(columnName);
		}
		_columnDef.setHideCellContent(_hideContentCheck.isSelected());
	}

	public ColumnDefinition getColumnDefinition() {
		return _columnDef;
	}

	private void initComponents(List<ColumnDefinition> columns) {
		// definition panel and existing expression
		_criteria = createCriteriaCoordinator();
		// Gives the query panel the tree data together with _criteria, through the filterer and
		// filter info.
		TreeFilterer treeFilterer = new TreeFilterer(_relevantTreeData).setCriteria(_criteria);
		ActiveFilterInfo filterInfo = new ActiveFilterInfo().setCurrentFilter(treeFilterer);
		_defPanel = _componentFactory.createQueryPanel(filterInfo, _queryContext);
		BorderUtils.addEmptyBorder(_defPanel, 3);
		BorderUtils.addBorder(_defPanel, BorderFactory.createLineBorder(Color.lightGray));
		
		// other components and existing color criteria
		_colorOnlyCheck = new JCheckBox("Color True Cells");
		_hideContentCheck = new JCheckBox("Hide Cell Content");
		_abbreviatedNameCheck = new JCheckBox("Abbreviated Column Name");
		_colorWidget = new ColorChooserWidget();
		// For an existing column, the color and checkbox come from parsing its color model. A
		// disabled checkbox means applyChanges neither replaces nor clears that model. A new
		// column starts with all three boxes checked and a color from generateNextColor.
		if (_columnDef != null) {
			ParseCriteriaModelResult result = parseColorCriteriaModel(_columnDef.getColorCriteriaModel());// get initial color info
			_colorWidget.setValue(result._columnColor);
			if (result._enableShortcutEditing)
				_colorOnlyCheck.setSelected(result._colorOnlySelected);
			else
				_colorOnlyCheck.setEnabled(false);
			_hideContentCheck.setSelected(_columnDef.isHideCellContent());
			_abbreviatedNameCheck.setSelected(_columnDef.isUseAbbreviatedColumnName());
		} else {
			_colorOnlyCheck.setSelected(true);
			_hideContentCheck.setSelected(true);
			_abbreviatedNameCheck.setSelected(true);
			_colorWidget.setValue(generateNextColor(columns));
		}
		// The color chooser is editable only while coloring is checked, and the listener keeps it
		// in step with the checkbox.
		_colorWidget.setEditable(_colorOnlyCheck.isSelected());
		_colorOnlyCheck.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				_colorWidget.setEditable(_colorOnlyCheck.isSelected());
			}
		});
	}
	
	/**
	 * Result of parseColorCriteriaModel: whether shortcut editing is allowed, whether the coloring
	 * box starts checked, and the color to show, which may be null.
	 */
	private static class ParseCriteriaModelResult {
		public boolean _enableShortcutEditing, _colorOnlySelected;
		public Color _columnColor;
	}
	
	/**
	 * Builds one rule that fills a cell with the given color when this column's value EQUALS
	 * Boolean TRUE. Because it reads _columnDef, it must be called after the definition exists.
	 */
	private CriteriaModel buildSimpleColorCriteriaModel(Color color) {
		// Expression == true
		ElementProperty trueProperty = new ElementProperty("expression", "Boolean", false, Boolean.TRUE);
		CriteriaCoordinator matchesTrueCriteria = new CriteriaCoordinator();
		matchesTrueCriteria.addAndFilter(new TabularColumnFilter(_columnDef, "EQUALS", trueProperty, _tabularContext));
		// create the color coordinator tying the filter to the color
		CriteriaModel colorCriteriaModel = new CriteriaModel(_tabularContext);
		CriteriaRule colorCriteriaRule = new CriteriaRule(colorCriteriaModel);
		colorCriteriaRule.setCreator();
		colorCriteriaRule.addTransform(new CriteriaTransform("fill color", color));
		colorCriteriaRule.setCriteriaCoordinator(matchesTrueCriteria);
		colorCriteriaModel.addRule(colorCriteriaRule);
		return colorCriteriaModel;
	}
	
	/**
	 * A new column starts with an empty coordinator. An existing one starts from a coordinator
	 * built from its handler's coordinator.
	 */
	private CriteriaCoordinator createCriteriaCoordinator() {
		if(_columnDef==null)
			return new CriteriaCoordinator();
		ExpressionPropertyHandler handler = (ExpressionPropertyHandler)_columnDef.getPropertyHandler();
		return new CriteriaCoordinator(handler.getCoordinator());
	}
	
	/**
	 * Three outcomes. With no model or no rules, shortcut editing is on, the box is unchecked and
	 * the color is null. With one rule holding one "fill color" transform and exactly one simple
	 * filter, shortcut editing is on, the box is checked and that color is shown. Any other model
	 * disables shortcut editing. In that case the color is still shown if a single fill-color rule
	 * was found; for example, a rule with two filters gives a disabled box that still shows its
	 * color.
	 */
	private ParseCriteriaModelResult parseColorCriteriaModel(CriteriaModel cm) {
		ParseCriteriaModelResult result = new ParseCriteriaModelResult();
		Color c = null;
		if (cm == null || cm.getRules() == null || cm.getRules().isEmpty()) {// no existing color criteria, so use shortcut
			result._enableShortcutEditing = true;
			result._colorOnlySelected = false;
			result._columnColor = c;
			return result;
		}
		if (cm.getRules() != null && cm.getRules().size() == 1) {// has a single color rule
			CriteriaRule rule = cm.getRules().get(0);
			if (rule.getTransforms().size() == 1) {
				CriteriaTransform transform = rule.getTransforms().get(0);
				if ("fill color".equals(transform.getTransform())) {// see if color used
					// matches shortcut
					c = (Color) transform.getValue();
					// ensure that criteria are simple filter
					List<BasicFilter> simpleFilters = rule.getCriteriaCoordinator().collectAllFilters(true);
					if (simpleFilters.size() == 1) {
						result._enableShortcutEditing = true;
						result._colorOnlySelected = true;
						result._columnColor = c;
						return result;
					}
				}
			}
		}
		// has some different color criteria -- wire up for use
		result._enableShortcutEditing = false;
		result._colorOnlySelected = false;
		result._columnColor = c;
		return result;
	}
	
	/**
	 * Collects every non-null fill color from all columns' rules, then walks COLOR_SEQUENCE and
	 * keeps the first color with the lowest count. The strict less-than means ties go to the
	 * earlier color. Example: red used twice, blue once and the rest unused gives yellow. With no
	 * colors at all, red is chosen.
	 */
	private Color generateNextColor(List<ColumnDefinition> columns) {
		// use the color of the existing column of color coordinators which are
		// least represented (could be none) in order of color cycle
		// get current list of fill colors set for criteria
		List<Color> currentColors = Lists.newArrayList();
		for (ColumnDefinition column : columns) {
			if (column.getColorCriteriaModel() != null && !column.getColorCriteriaModel().getRules().isEmpty()) {
				for (CriteriaRule rule : column.getColorCriteriaModel().getRules()) {
					List<CriteriaTransform> transforms = rule.getAllApplicableTransforms("fill color");
					for (CriteriaTransform transform : transforms) {
						if (transform.getValue() != null) {
							currentColors.add((Color) transform.getValue());
						}
					}
				}
			}
		}
		// pick least represented color from list
		int minCount = Integer.MAX_VALUE;
		Color best = null;
		for (Color candidate : COLOR_SEQUENCE) {
			// Counts matches with Color.equals, so any color with the same value counts, not only
			// these constant objects.
			int count = Iterables.size(Iterables.filter(currentColors,Predicates.equalTo(candidate)));
			if (count < minCount) {
				best = candidate;
				minCount = count;
			}
		}
		return best;
	}
}
