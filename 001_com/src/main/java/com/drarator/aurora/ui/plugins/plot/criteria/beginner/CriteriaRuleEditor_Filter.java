/*
 * Edits whether a rule includes or excludes elements, using a pair of radio buttons. The initial
 * choice comes from the rule's filtration type, checked against the inclusion types declared by
 * the filter sub view. Choosing the other button calls toggleTransform. That method strips every
 * transform of the opposite kind and sets a single value-less inclusion or exclusion transform.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaView;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class CriteriaRuleEditor_Filter extends A_CriteriaRuleEditor
{

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = -581297909461541043L;

	////////////////////////////////////////////////////////////////////////////
	// Constructors & initializers
	////////////////////////////////////////////////////////////////////////////

	public CriteriaRuleEditor_Filter(CriteriaView mainView)
	{
		super(mainView);
	}

	////////////////////////////////////////////////////////////////////////////
	// Structure - overriding abstract methods
	////////////////////////////////////////////////////////////////////////////

	@Override
	protected JComponent buildCriteriaTransformEditPanel(CriteriaRule rule)
	{
		// Any inclusion type, strong inclusion among them, starts the panel on Include; any other
		// type starts it on Exclude.
		boolean include = CriteriaSubView_Filter.INCLUSION_TYPES.contains(rule.getFiltrationType());
		
		JPanel panel = new JPanel(new MigLayout("align center"));
		JRadioButton includeButton = new JRadioButton("Include");
		JRadioButton excludeButton = new JRadioButton("Exclude");
		ButtonGroup bg = new ButtonGroup();
		bg.add(includeButton);
		bg.add(excludeButton);
		panel.add(includeButton);
		panel.add(excludeButton);
		
		// The initial state is set before the listener is attached, so it does not write to the
		// rule.
		includeButton.setSelected(include);
		excludeButton.setSelected(!include);

		ItemListener l = new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					// Switching buttons in the group fires DESELECTED on one button and SELECTED
					// on the other. Acting only on SELECTED toggles the rule once per switch.
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						// Flip the rule
						toggleTransform(
								rule,
								includeButton.isSelected());
					}
				}
			};
		includeButton.addItemListener(l);
		excludeButton.addItemListener(l);

		return panel;
	}

	private void toggleTransform(CriteriaRule rule, boolean include)
	{
		// Example: switching to Include removes every exclusion transform and sets inclusion.
		// Switching to Exclude removes both inclusion and strong inclusion, so a strong inclusion
		// comes back as plain inclusion after a round trip.
		String targetType = include ? "inclusion" : "exclusion";
		List<String> otherTypes = include ? CriteriaSubView_Filter.EXCLUSION_TYPES : CriteriaSubView_Filter.INCLUSION_TYPES;
		
		// Remove other transforms(s)
		for (String otherType : otherTypes)
			removeAllTransformsOfType(rule, otherType);
		// Set transform
		setOrCreateTransform(rule, targetType, null);
	}

}
