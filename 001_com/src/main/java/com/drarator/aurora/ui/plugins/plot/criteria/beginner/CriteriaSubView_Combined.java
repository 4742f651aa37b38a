/*
 * Provides the Combined tab, which accepts every rule and every transform, so rules of all kinds
 * appear together, and new rules start with one no-argument transform. Its list renderer draws
 * each rule as three lines: the name, a transform summary, and how many activity elements pass the
 * rule's criteria. When the renderer is enabled, it pushes the rule's enabled flag onto every
 * component it returns. It also prepends the rule's icon whenever buildIcon returns one.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.trees.SimpleElementCollection;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.view.helpers.MultilineListCellRenderer;
import com.drarator.aurora.ui.view.query.FilterLogicHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class CriteriaSubView_Combined extends A_CriteriaSubView_Plot
{

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 3155818612166278486L;

	////////////////////////////////////////////////////////////////////////////
	// Constructors & initializers
	////////////////////////////////////////////////////////////////////////////

	public CriteriaSubView_Combined(TabbedCriteriaView mainView, CriteriaModel criteriaModel, Color defaultBgColor)
	{
		super(mainView, criteriaModel, defaultBgColor);
	}

	@Override
	public String getViewName()
	{
		return "Combined";
	}

	@Override
	public Icon getViewIcon()
	{
		return null;
	}

	@Override
	protected A_CriteriaRuleEditor createCriteriaRuleEditor()
	{
		return new CriteriaRuleEditor_Combined(getMainView());
	}

	@Override
	protected boolean isCriteriaRuleRelevant(CriteriaRule rule)
	{
		// Both relevance checks accept everything, and this is what lets the tab show rules and
		// transforms of every type.
		return true;
	}

	@Override
	protected boolean isCriteriaTransformRelevant(CriteriaTransform transform)
	{
		return true;
	}

	@Override
	protected CriteriaRule createCriteriaRule(CriteriaModel criteriaModel)
	{
		CriteriaRule rule = new CriteriaRule(criteriaModel);
		// New rules start with a no-argument transform rather than a named type.
		rule.addTransform(new CriteriaTransform());
		return rule;
	}

	@Override
	protected ListCellRenderer createRuleListRenderer()
	{
		return new DetailedRuleListRenderer();
	}

	private class DetailedRuleListRenderer extends MultilineListCellRenderer
	{

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// The flag is read before delegating, so it can be pushed onto every component the
			// base renderer returns.
			boolean enabled = ((CriteriaRule) value).isEnabled();

			Component textComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// This block runs only when the renderer component itself is enabled. It walks the
			// returned component tree breadth first, so the nested parts of a multiline cell also
			// receive the rule's enabled state.
			if (isEnabled())
			{
				// Set the disabled color
				Queue<Component> queue = Lists.newLinkedList();
				queue.add(textComponent);

				while (queue.isEmpty() == false)
				{
					Component component = queue.poll();
					component.setEnabled(enabled);

					// Add children
					if (component instanceof Container)
						queue.addAll(Arrays.asList(((Container) component).getComponents()));
				}
			}

			// With an icon, the text is wrapped in a transparent panel, with the icon on the left
			// and the text in the centre. Without an icon, the base component is returned
			// unchanged.
			Icon icon = buildIcon((CriteriaRule) value);

			if (icon != null)
			{
				JPanel panel = new JPanel(new BorderLayout());
				panel.setOpaque(false);
				panel.setBackground(null);
				panel.add(new JLabel(icon), BorderLayout.WEST);
				panel.add(textComponent);
				return panel;
			}
			else
				return textComponent;
		}

		@Override
		protected List<MultilineListCellRenderer.LineData> getLineDataList(Object value)
		{
			List<MultilineListCellRenderer.LineData> lineDataList = new ArrayList<>();

			CriteriaRule rule = (CriteriaRule) value;
			// The flag passed to LineData is true for the first line only.
			lineDataList.add(new MultilineListCellRenderer.LineData(getFirstLineText(rule), true));
			lineDataList.add(new MultilineListCellRenderer.LineData(getSecondLineText(rule), false));
			lineDataList.add(new MultilineListCellRenderer.LineData(getThirdLineText(rule), false));

			return lineDataList;
		}

		/**
		 * Prefers the rule's name. An unnamed rule with an empty transform string shows new rule;
		 * otherwise the line shows its criteria coordinator's text.
		 */
		private String getFirstLineText(CriteriaRule rule)
		{
			String ruleName = rule.getName();
			if (ruleName != null)
				return ruleName;
			else
				return (rule.getTransformString().equals("")) ? ("new rule") : (rule.getCriteriaCoordinator().toString());
		}

		private String getSecondLineText(CriteriaRule rule)
		{
			String transformStr = rule.getTransformString();
			// The three-space prefix indents the second and third lines under the first. An empty
			// transform string becomes no type set.
			return (transformStr.equals("")) ? "   no type set" : ("   " + transformStr);
		}

		private String getThirdLineText(CriteriaRule rule)
		{
			// The count is recomputed on every render by running the rule's criteria over every
			// activity element in the data model, so painting cost grows with the number of
			// activities. Example: if 40 of 120 activities pass, the line reads matches=40.
			int count = FilterLogicHelper.countElementsThatPassFilters(
					new SimpleElementCollection("activity",
							getMainView().getDataModel().getElementsOfType("activity")),
							rule.getCriteriaCoordinator());
			return String.format("   matches=%d", count);
		}

	}
}
