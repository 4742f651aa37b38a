/*
 * Edits a rule's fill as either a fill color or a fill pattern. The outer editor only supplies the
 * panel; the inner panel pairs a combo box with a card layout that holds one editor widget per
 * choice, each seeded from the rule's first matching transform. When either widget reports a new
 * value, the combo's current choice decides which transform type is written, and the other type is
 * stripped from the rule. Switching the combo alone only changes the visible card and leaves the
 * rule untouched until a value is edited.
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

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CriteriaRuleEditor_Fill extends A_CriteriaRuleEditor
{

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 804159125985943392L;

	/**
	 * These labels serve as both combo items and card names in the card layout. itemStateChanged
	 * depends on the two matching, because it passes the selected item straight to
	 * CardLayout.show.
	 */
	private static final String FILL_COLOR_LABEL = "Fill Color";
	private static final String FILL_PATTERN_LABEL = "Fill Pattern";

	////////////////////////////////////////////////////////////////////////////
	// Constructors & initializers
	////////////////////////////////////////////////////////////////////////////

	public CriteriaRuleEditor_Fill(CriteriaView mainView)
	{
		super(mainView);
	}

	////////////////////////////////////////////////////////////////////////////
	// Structure - overriding abstract methods
	////////////////////////////////////////////////////////////////////////////

	@Override
	protected JComponent buildCriteriaTransformEditPanel(CriteriaRule rule)
	{
		// Each call builds a new panel bound to the given rule.
		return new TransformEditPanel(getMainView().getCriteriaModel(), rule);
	}

	////////////////////////////////////////////////////////////////////////////
	// Inner classes
	////////////////////////////////////////////////////////////////////////////

	private class TransformEditPanel extends JPanel implements ItemListener, ValueChangeListener
	{
		private static final long serialVersionUID = -4238976066529340167L;
		
		/**
		 * Every edit made in this panel is written to this rule.
		 */
		private final CriteriaRule _rule;
		
		private final JComboBox _typeCombo;
		private final JPanel _widgetPanel;
		private final EditorWidget _colorWidget;
		private final EditorWidget _patternWidget;
		private final CardLayout _widgetCardLayout;
		
		public TransformEditPanel(CriteriaModel model, CriteriaRule rule)
		{
			_rule = rule;
			
			_typeCombo = new JComboBox(new String[] {FILL_COLOR_LABEL, FILL_PATTERN_LABEL});
			_widgetCardLayout = new CardLayout();
			_widgetPanel = new JPanel(_widgetCardLayout);
			
			// Create widgets
			CriteriaTransform colorTransform = _rule.getFirstApplicableTransform("fill color");
			CriteriaTransform patternTransform = _rule.getFirstApplicableTransform("fill pattern");
			// Each widget's kind comes from the type registered for its transform name in the
			// model's shared map.
			TypeMultiplicity colorType = CriteriaModel.TRANSFORM_TYPE_MAP.get("fill color");
			TypeMultiplicity patternType = CriteriaModel.TRANSFORM_TYPE_MAP.get("fill pattern");
			_colorWidget = Slot.getEditorWidgetFactory().createEditorWidget(colorType);
			_patternWidget = Slot.getEditorWidgetFactory().createEditorWidget(patternType);
			
			// Populate
			if (colorTransform != null)
				_colorWidget.setValue(colorTransform.getValue());
			// A missing transform leaves that widget as the factory made it; only existing values
			// are loaded.
			if (patternTransform != null)
				_patternWidget.setValue(patternTransform.getValue());
			// Card names match the combo labels. The first card added, color, is the one
			// CardLayout shows until it is told otherwise.
			_widgetPanel.add(_colorWidget, FILL_COLOR_LABEL);
			_widgetPanel.add(_patternWidget, FILL_PATTERN_LABEL);			
			
			setLayout(new MigLayout("", "[][grow,fill]"));
			add(_typeCombo);
			add(_widgetPanel);
			
			// Register listeners
			_colorWidget.setValueChangeListener(this);
			// Both widget listeners are attached only after the widgets are populated, so loading
			// existing values does not pass through valueChanged and rewrite the rule.
			_patternWidget.setValueChangeListener(this);
			// This listener is registered before the selection below. Choosing the pattern label
			// therefore fires itemStateChanged and flips the card. Choosing color fires nothing,
			// because the combo already starts on its first item and the color card is already
			// showing.
			_typeCombo.addItemListener(this);

			// Show the right widget
			_typeCombo.setSelectedItem((colorTransform != null) ? FILL_COLOR_LABEL : FILL_PATTERN_LABEL);
		}

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			// The combo also fires a DESELECTED event for the old item; only the newly selected
			// item switches the card.
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				// Show the correct widget
				_widgetCardLayout.show(_widgetPanel, (String) e.getItem());
			}
		}

		@Override
		public void valueChanged(Object newValue)
		{
			// Both widgets share this callback, so the target type is read from the combo rather
			// than from which widget fired. Example: with Fill Pattern selected, a new pattern
			// value removes every fill color transform and sets or creates the fill pattern
			// transform.
			String targetType;
			String otherType;
			if (FILL_COLOR_LABEL.equals(_typeCombo.getSelectedItem()))
			{
				targetType = "fill color";
				otherType = "fill pattern"; 
			}
			else
			{
				targetType = "fill pattern";
				otherType = "fill color"; 
			}

			// Remove other transform
			removeAllTransformsOfType(_rule, otherType);
			// Set transform
			setOrCreateTransform(_rule, targetType, newValue);
			
		}
		
	}

}
