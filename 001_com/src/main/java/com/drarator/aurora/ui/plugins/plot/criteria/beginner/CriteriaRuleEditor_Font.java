/*
 * Edits a rule's text styling: a font and a text color, each held in its own transform. Both
 * widgets are built from the types registered for those transform names and are seeded from the
 * rule's first matching transforms. The two values are independent: each widget's listener sets or
 * creates only its own transform and removes nothing.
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

public class CriteriaRuleEditor_Font extends A_CriteriaRuleEditor
{

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 15325785160327968L;

	////////////////////////////////////////////////////////////////////////////
	// Constructors & initializers
	////////////////////////////////////////////////////////////////////////////

	public CriteriaRuleEditor_Font(CriteriaView mainView)
	{
		super(mainView);
	}

	////////////////////////////////////////////////////////////////////////////
	// Structure - overriding abstract methods
	////////////////////////////////////////////////////////////////////////////

	@Override
	protected JComponent buildCriteriaTransformEditPanel(CriteriaRule rule)
	{
		CriteriaTransform fontTransform = rule.getFirstApplicableTransform("font");
		CriteriaTransform colorTransform = rule.getFirstApplicableTransform("text color");
		TypeMultiplicity fontType = CriteriaModel.TRANSFORM_TYPE_MAP.get("font");
		TypeMultiplicity colorType = CriteriaModel.TRANSFORM_TYPE_MAP.get("text color");
		EditorWidget fontWidget = Slot.getEditorWidgetFactory().createEditorWidget(fontType);
		EditorWidget colorWidget = Slot.getEditorWidgetFactory().createEditorWidget(colorType);
		
		// Populate
		if (fontTransform != null)
			fontWidget.setValue(fontTransform.getValue());
		// The color widget is loaded only when its transform carries a non-null value. The font
		// widget above is loaded whenever a font transform exists, even if that transform's value
		// is null.
		if (colorTransform != null && colorTransform.getValue() != null)
			colorWidget.setValue(colorTransform.getValue());
		
		// Register listeners
		colorWidget.setValueChangeListener(new ValueChangeListener()
		{
			@Override
			public void valueChanged(Object newValue)
			{
				// Set transform
				setOrCreateTransform(rule, "text color", newValue);
			}
		});
		// Listeners are attached after populating, so loading existing values does not write back
		// to the rule.
		fontWidget.setValueChangeListener(new ValueChangeListener()
		{
			@Override
			public void valueChanged(Object newValue)
			{
				// Set transform
				setOrCreateTransform(rule, "font", newValue);
			}
		});

		// Build panel
		JPanel panel = new JPanel(new MigLayout("align center", "[][]10[][grow,fill]"));
		// The column spec places the font label and widget first, then a 10-pixel gap, then the
		// color label. The color widget comes last and grows to fill the remaining width.
		panel.add(new JLabel("Font:"), "");
		panel.add(fontWidget, "");
		panel.add(new JLabel("Color:"), "");
		panel.add(colorWidget, "");
		
		return panel;
	}

}
