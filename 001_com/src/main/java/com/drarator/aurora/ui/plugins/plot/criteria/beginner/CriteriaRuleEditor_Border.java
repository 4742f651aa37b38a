package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaView;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * An editor panel for a color/style for border colors, thickness, and roundness.
 */
public class CriteriaRuleEditor_Border extends A_CriteriaRuleEditor {
	/**
	 * @param mainView the main-view this class is part of
	 */
	public CriteriaRuleEditor_Border(CriteriaView mainView) {
		super(mainView);
	}

	@Override
	protected JComponent buildCriteriaTransformEditPanel(CriteriaRule rule) {
		// get the transforms from the rule
		final CriteriaTransform colorTransform = rule.getFirstApplicableTransform("border color");
		final CriteriaTransform widthTransform = rule.getFirstApplicableTransform("border width");
		final CriteriaTransform roundedTransform = rule.getFirstApplicableTransform("rounded box");
		final CriteriaTransform semicircleTransform = rule.getFirstApplicableTransform("semicircle sides");
		
		// create the widgets
		@SuppressWarnings("rawtypes")
		final TypeMultiplicity colorType = CriteriaModel.TRANSFORM_TYPE_MAP.get("border color");
		@SuppressWarnings("rawtypes")
		final TypeMultiplicity widthType = CriteriaModel.TRANSFORM_TYPE_MAP.get("border width");
		EditorWidget colorWidget = Slot.getEditorWidgetFactory().createEditorWidget(colorType);
		EditorWidget widthWidget = Slot.getEditorWidgetFactory().createEditorWidget(widthType);
		
		JCheckBox roundedCheck = new JCheckBox("Rounded");
		JCheckBox semicircleCheck = new JCheckBox("Semicircle Sides");
		
		// set the widgets' values from the transforms
		if (colorTransform != null) {
			colorWidget.setValue(colorTransform.getValue());
		}
		// A width transform whose value is null is shown as width 1, but no transform is written
		// until the user changes the widget.
		if (widthTransform != null && widthTransform.getValue() != null) {
			widthWidget.setValue(widthTransform.getValue());
		} else {
			widthWidget.setValue(1); // default for border width
		}
		roundedCheck.setSelected(roundedTransform != null);
		semicircleCheck.setSelected(semicircleTransform != null);
		
		// make sure the border color and width widgets update the rule's transforms
		colorWidget.setValueChangeListener(new ValueChangeListener() {
			public void valueChanged(Object newValue) {
				setOrCreateTransform(rule, "border color", newValue);
			}});
		widthWidget.setValueChangeListener(new ValueChangeListener() {
			public void valueChanged(Object newValue) {
				setOrCreateTransform(rule, "border width", newValue);
			}});
		
		// make sure the rounded check box changes current transforms
		roundedCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// add the 'rounded box' transform to the rule
					setOrCreateTransform(rule, "rounded box", Boolean.TRUE);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					// remove the 'rounded box' and 'semicircle sides' transform
					removeAllTransformsOfType(rule, "rounded box");
					// Removing the rounded box also removes semicircle sides, so semicircle sides
					// never stays on without a rounded box.
					removeAllTransformsOfType(rule, "semicircle sides");
					semicircleCheck.setSelected(false);
				}
			}});
		
		// make sure the semicircle check box changes current transforms
		semicircleCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// add the 'semicircle sides' transform to the rule
					setOrCreateTransform(rule, "semicircle sides", Boolean.TRUE);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					// remove the 'semicircle sides' transform
					removeAllTransformsOfType(rule, "semicircle sides");
				}
			}});
			
		// lay out the widgets
		JPanel panel = new JPanel(new MigLayout("", "[][]10[][grow,fill]10[]"));
		
		panel.add(new JLabel("Width:"), "");
		panel.add(widthWidget, "wmax 50");
		panel.add(new JLabel("Color:"), "");
		panel.add(colorWidget, "");
		
		panel.add(roundedCheck);
		panel.add(semicircleCheck);
		
		return panel;		
	}

	/**
	 * For serialization.
	 */
	private static final long serialVersionUID = -6650705721117136686L;
}
