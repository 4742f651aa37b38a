package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRuleTransformsEditor;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaView;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * An editor panel for all transforms of a rule, shown in a split-pane above the criteria area editor.
 */
public class CriteriaRuleEditor_Combined extends A_CriteriaRuleEditor {
	/**
	 * @param mainView the main-view this class is part of
	 */
	public CriteriaRuleEditor_Combined(CriteriaView mainView) {
		super(mainView);
	}
	
	@Override
	public void setRule(CriteriaRule rule) {
		// remember the split-pane's divider location
		int splitPaneDividerLocation = -1;
		if (_splitPane != null) {
			splitPaneDividerLocation = _splitPane.getDividerLocation();
		}
		
		// let the super implementation do its thing
		super.setRule(rule);
		
		// the editing panel has been reset altogether, including the split-pane above; restore its previous size
		if (_splitPane != null && splitPaneDividerLocation != -1) {
			_splitPane.setDividerLocation(splitPaneDividerLocation);
		}
	}	

	@Override
	protected JComponent buildCriteriaTransformEditPanel(CriteriaRule rule) {
		// create an editor for the rule's transforms
		CriteriaRuleTransformsEditor editor = new CriteriaRuleTransformsEditor(getMainView().getComponentFactory());
		editor.setRule(rule);
		return editor;
	}
	
	@Override
	protected void addComponents(JComponent transformPanel, JComponent queryPanel) {
		// make a split-pane containing the two sub-panels, with the transform sub-panel on top
		JScrollPane transformScroll = new JScrollPane(transformPanel);
		transformScroll.getVerticalScrollBar().setUnitIncrement(10);
		transformScroll.getVerticalScrollBar().setBlockIncrement(50);
		_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, transformScroll, queryPanel);
		// This starting location is used only on the first build; later rebuilds restore the
		// divider from setRule.
		_splitPane.setDividerLocation(75);
		// When the panel is resized, the transform area gets 20 percent of the extra space and the
		// criteria editor gets 80 percent.
		_splitPane.setResizeWeight(0.2);
		
		// add the split-pane to this panel
		setLayout(new BorderLayout());
		add(_splitPane, BorderLayout.CENTER);
		setBackground(null); // clear this panel's own background color
		HighlightedDialog.makeChildrenMatch(this);
	}
	
	/** The split-pane containing the transforms editor on top and the criteria area editor below */
	private JSplitPane _splitPane;
	
	/**
	 * For serialization.
	 */
	private static final long serialVersionUID = 5939134529329076449L;
}
