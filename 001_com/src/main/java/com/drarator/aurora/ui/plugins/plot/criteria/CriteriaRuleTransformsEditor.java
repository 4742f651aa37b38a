/*
 * Shows one editor row for each transform of a rule, each row with a remove button, plus an Add
 * Rule Type button below the list. setRule builds the whole component. After each add or remove,
 * the rule is changed first and then all rows are rebuilt from its transform list, so the rows
 * mirror the rule and the remove buttons are re-evaluated.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A component for editing all the transforms associated
 * with a given rule.
 */
public class CriteriaRuleTransformsEditor extends JComponent {

	private static final long serialVersionUID = -6418406601484233118L;

	private JPanel _transformPane;
	
	private CriteriaRule _rule;
	
	private final CriteriaEditorComponentFactory _componentFactory;
	
	public CriteriaRuleTransformsEditor(CriteriaEditorComponentFactory componentFactory) {
		_componentFactory = componentFactory;
	}
	
	public void setRule(CriteriaRule rule) {
		// Clears any earlier rule's panel so the component can be pointed at another rule.
		removeAll();
		_rule = rule;
		
		JComponent transformPanel = createTransformPanel();		
		setLayout(new BorderLayout());
		add(transformPanel);	
		
		addTransformEditors();
		
		revalidate();
		repaint();
		
	}
	
	protected JComponent createTransformPanel() {
		_transformPane = new JPanel();
		_transformPane.setLayout(new BoxLayout(_transformPane, BoxLayout.Y_AXIS));
		
		// The add button.
		JButton addButton = new JButton("Add Rule Type", SchedulingGuiUtil.ADD_ICON);
		addButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The new transform has no type yet, so getTransform reports an empty string until
				// its editor sets one; adding it fires the rule's change event.
				_rule.addTransform(new CriteriaTransform());
				addTransformEditors();
				_transformPane.revalidate();							
			}			
		});		
		// Keeps the button's minimum width but makes it only 4 pixels taller than its icon.
		addButton.setPreferredSize(new Dimension(addButton.getMinimumSize().width,addButton.getIcon().getIconHeight() + 4));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(addButton);

		
		Box husk1 = Box.createVerticalBox();
		husk1.add(_transformPane);				
		husk1.add(buttonPanel);
		
		// Placing the box at NORTH of a BorderLayout keeps the rows at their preferred height at
		// the top instead of stretching them over the available height.
		JPanel husk2 = new JPanel(new BorderLayout());
		husk2.add(husk1, BorderLayout.NORTH);		
		return husk2;
				
	}
	
	protected void addTransformEditors() {
		_transformPane.removeAll();
		for (final CriteriaTransform transform : _rule.getTransforms()) {
			addTransformEditor(transform);
		}
		// Resize all the components to one size.
		HighlightedDialog.makeChildrenMatch(_transformPane);		
	}
	
	protected void addTransformEditor(final CriteriaTransform transform) {
		// The factory chooses the editor type, and each row's remove button captures its own
		// transform.
		CriteriaTransformEditor editor = _componentFactory.createTransformEditor(transform);
		JButton removeButton = new JButton(SchedulingGuiUtil.DELETE_ICON);

		// Rows are rebuilt after each removal, so the enabled state set below is recomputed; with
		// one transform left its button is disabled, and this panel never removes the rule's last
		// transform.
		removeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				_rule.removeTransform(transform);
				addTransformEditors();
				_transformPane.revalidate();						
				
			}
		});
		
		// Cannot remove one that is all that is left!
		removeButton.setEnabled(_rule.getTransforms().size() > 1);
		
		removeButton.setPreferredSize(new Dimension(removeButton.getIcon().getIconWidth() + 4, removeButton.getIcon().getIconHeight() + 4));
		JPanel removeHusk = new JPanel();
		removeHusk.add(removeButton);
		
		JPanel editorPanel = new JPanel(new BorderLayout());
		editorPanel.add(editor, BorderLayout.CENTER);
		editorPanel.add(removeHusk, BorderLayout.EAST);
		
		_transformPane.add(editorPanel);
	}


}
