/*
 * Edits the single tag transform of a rule with one editor widget, whose kind comes from the type
 * registered for tag. The widget is seeded from the rule's first tag transform when that transform
 * has a non-null value. Each later change sets or creates the transform.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaView;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CriteriaRuleEditor_Tag extends A_CriteriaRuleEditor
{

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 3787166094010388398L;

	////////////////////////////////////////////////////////////////////////////
	// Constructors & initializers
	////////////////////////////////////////////////////////////////////////////

	public CriteriaRuleEditor_Tag(CriteriaView mainView)
	{
		super(mainView);
	}

	////////////////////////////////////////////////////////////////////////////
	// Structure - overriding abstract methods
	////////////////////////////////////////////////////////////////////////////

	@Override
	protected JComponent buildCriteriaTransformEditPanel(CriteriaRule rule)
	{
		CriteriaTransform colorTransform = rule.getFirstApplicableTransform("tag");
		TypeMultiplicity colorType = CriteriaModel.TRANSFORM_TYPE_MAP.get("tag");
		// A missing tag transform, or one with a null value, leaves the widget as the factory made
		// it.
		EditorWidget colorWidget = Slot.getEditorWidgetFactory().createEditorWidget(colorType);
		
		// Populate
		if (colorTransform != null && colorTransform.getValue() != null)
			colorWidget.setValue(colorTransform.getValue());
		
		// Register listeners
		colorWidget.setValueChangeListener(new ValueChangeListener()
		{
			// This listener is attached after populating, so loading the current value does not
			// write back. Every later edit goes straight to the rule.
			@Override
			public void valueChanged(Object newValue)
			{
				// Set transform
				setOrCreateTransform(rule, "tag", newValue);
			}
		});

		// Build panel
		JPanel panel = new JPanel(new MigLayout("align center", "[][grow,fill]"));
		// The label sits in the fixed first column and the widget in the second column, which
		// grows to fill the width.
		panel.add(new JLabel("Color:"), "");
		panel.add(colorWidget, "");
		
		return panel;
	}

}
