/*
 * Builds the "Criteria Information" legend section from a CriteriaModel: a "Jobs Included" group
 * with one key per enabled filtration rule, then an "Appearances" group with a default-appearance
 * key followed by one key per enabled appearance rule. Both groups and all their keys are built
 * once in the constructor, so the section shows the model as it stood at that moment. Each rule
 * key gets an identifier made from its rule type, transform string and coordinator name, and a
 * display text taken from the rule name or coordinator. The inner classes share the outer plot
 * background color and the _zoomManager, which supplies scaled fonts and is handed every label
 * through its track calls.
 */
package com.drarator.aurora.ui.plugins.plot.legend;

import com.drarator.aurora.ui.plugins.plot.component.FillPattern;
import com.drarator.aurora.ui.plugins.plot.component.ShapeEnum;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class CriteriaRulesLegendSection extends A_LegendSection {
	
	/**
	 * Background color of the plot; the text labels are given it, and it is passed to every
	 * appearance key.
	 */
	private final Color _plotBgColor;
	/**
	 * Holds the filtration group first and the appearance group second; getKeyGroups returns this
	 * same list, not a copy.
	 */
	private final List<A_KeyGroup>  _keyGroups;
	
	
	/**
	 * 
	 * @param zoomManager
	 * @param plotBgColor
	 * @param plotDef a PlotDefinition, to retrieve the default appearance
	 * @param cModel a CriteriaModel, to retrieve CriteriaRules
	 */
	public CriteriaRulesLegendSection(PlotLegendZoomManager zoomManager, Color plotBgColor, PlotDefinition plotDef, CriteriaModel cModel) {
		super("Criteria Information", zoomManager);
		
		_plotBgColor = plotBgColor;
		// The groups are added in display order, and both constructors read cModel right away.
		_keyGroups = new ArrayList<A_KeyGroup>();
		_keyGroups.add(new JobsIncludedKeyGroup(cModel));
		_keyGroups.add(new AppearancesKeyGroup(plotDef, cModel));
	}
	

	@Override
	public List<A_KeyGroup> getKeyGroups() {return _keyGroups;}
	

	/** Builds unique string identifier for a CriteriaRule */
	private String buildUniqueIdentifierForCriteriaRule(CriteriaRule criteriaRule, boolean forFiltrationRuleKey) {
		// Example: a filtration rule with transform string "T" and coordinator name "C" gives
		// "Key_FiltrationRule_T [C]". The same rule as an appearance rule gives
		// "Key_AppearanceRule_T [C]", so the two keys never share an identifier.
		String format = "Key_%s_%s [%s]";
		String ruleType = forFiltrationRuleKey ? "FiltrationRule" : "AppearanceRule";
		String transformsStr = criteriaRule.getTransformString();
		String conditionsStr = criteriaRule.getCriteriaCoordinator().getUniqueName();

		return String.format(format, ruleType, transformsStr, conditionsStr);
	}
	

	/** Static method to build string description for the rule. Has logic to create reasonable rule
	 * descriptions for rules that don't get names.
	 * @param cRule the rule to describe
	 * @return rule display name */
	private static String getRuleDescription(CriteriaRule cRule) {
		// Order of choice: the rule's own name, then the coordinator's text when the transform
		// string is not empty, else "new rule". The transform string is dereferenced, so it must
		// not be null when the name is null.
		String ruleName = cRule.getName();
		if (ruleName != null) {
			return ruleName;
		} else if (!cRule.getTransformString().equals("")) {
			return cRule.getCriteriaCoordinator().toString();
		}
		return "new rule";
	}
	
	
	/** Represents group of criteria rules applied to entire plot to determine which jobs are included
	 * based on listed filtration rules. */
	private class JobsIncludedKeyGroup extends A_KeyGroup {
		/**
		 * Keys follow the order of the model's filtration rules.
		 */
		private final List<A_Key> _keys;
		
		/** If exist filtration rules, show list of the enabled rules used to include jobs.
		 * If no filtration rules, state "all jobs included."
		 * @param cModel get filtration rules from here
		 */
		private JobsIncludedKeyGroup(CriteriaModel cModel) {
			super("Jobs Included");
			_keys = new ArrayList<A_Key>();
			
			List<CriteriaRule> filtrationRules = cModel.getFiltrationRules();
			// The statement key appears only when the model has no filtration rules at all. If
			// rules exist but every one is disabled, this group ends up with no keys.
			if (!filtrationRules.isEmpty()) {
				for (CriteriaRule cRule : filtrationRules) {
					if (cRule.isEnabled()) {
						_keys.add(new FiltrationRuleKey(cRule));
					}
				}
			} else {
				_keys.add(new NoFiltrationRulesStatementKey());
			}
		}
		
		
		@Override
		public void addHeader(JPanel sectionPanel, GridBagConstraints gbc) {
			JLabel subheader = new JLabel(getDisplayText());
			subheader.setFont(_zoomManager.getScaledSubheaderFont());
			_zoomManager.trackSubheaderComponent(subheader);
			
			// This changes the shared constraints object, so the top inset of 5 carries over to
			// later components added with the same gbc unless the caller resets it.
			gbc.insets.top = 5;
			sectionPanel.add(subheader, gbc);
		}

		@Override
		public List<A_Key> getKeys() {return _keys;}
	}
	
	
	/** Represents the appearance rules for the plot */
	private class AppearancesKeyGroup extends A_KeyGroup {
		private final List<A_Key>       _keys;

		private AppearancesKeyGroup(PlotDefinition plotDef, CriteriaModel cModel) {
			super("Appearances");
			_keys = new ArrayList<A_Key>();
			
			// A single default appearance is shared by the "no criteria" key and every rule key
			// below.
			PlotElementAppearance defaultAppearance = SchedulingPlotLegend.createDefaultAppearance(plotDef);
			
			// Always the first key in the group, whatever rules exist.
			_keys.add(new StandardPlotElementAppearanceKey("Key_matches no criteria", defaultAppearance, _plotBgColor, _zoomManager, "matches no criteria"));
			
			for (CriteriaRule cRule : cModel.getAppearanceRules()) {
				if (cRule.isEnabled()) {
					_keys.add(new AppearanceRuleKey(defaultAppearance, cRule, _plotBgColor, _zoomManager));
				}
			}
		}
		
		@Override
		public void addHeader(JPanel sectionPanel, GridBagConstraints gbc) {
			JLabel subheader = new JLabel(getDisplayText());
			subheader.setFont(_zoomManager.getScaledSubheaderFont());
			_zoomManager.trackSubheaderComponent(subheader);
			
			// As with the top inset in the other group, this bottom inset of 2 stays on the shared
			// gbc after the header is added.
			gbc.insets.bottom = 2;
			sectionPanel.add(subheader, gbc);
		}

		@Override
		public List<A_Key> getKeys() {return _keys;}
	}
	
	
	private class NoFiltrationRulesStatementKey extends A_Key {
		
		private final String _displayText;
		
		NoFiltrationRulesStatementKey() {
			// A fixed identifier. It cannot clash with rule keys, because those all begin with
			// "Key_FiltrationRule" or "Key_AppearanceRule".
			super("Key_No filtration rules defined (all jobs included)");
			// HTML markup makes the JLabel break the text onto two lines.
			_displayText = "<html>No filtration rules defined<br>(all jobs included)</html>";
		}


		@Override
		public String getDisplayText() {return _displayText;}


		@Override
		public void addDisplayComponentToLegend(JPanel sectionPanel, GridBagConstraints gbc) {
			JLabel label = new JLabel(getDisplayText());
			label.setFont(_zoomManager.getScaledDescriptionFont());
			label.setBackground(_plotBgColor);
			_zoomManager.trackDescriptionComponent(label);
			
            sectionPanel.add(label, gbc);
		}

	}
	
	
	private class FiltrationRuleKey extends A_Key {
		
		private final String _displayText;
		
		private FiltrationRuleKey(CriteriaRule filtrationRule) {
			super(buildUniqueIdentifierForCriteriaRule(filtrationRule, true));
			
			String format = "%s:  %s";
			// Example: a rule named "late jobs" that has an "exclusion" transform displays as
			// "exclude:  late jobs".
			String firstWord = isExclusionRule(filtrationRule) ? "exclude" : "include";
			
			_displayText = String.format(format, firstWord, getRuleDescription(filtrationRule));
		}

		@Override
		public String getDisplayText() {return _displayText;}

		@Override
		public void addDisplayComponentToLegend(JPanel sectionPanel, GridBagConstraints gbc) {
			// The " - " prefix is added only to the legend label, not to getDisplayText, so the
			// configuration dialog shows the text without it.
			String labelText = new StringBuilder(" - ").append(_displayText).toString();
			JTextComponent label = GuiUtil.getPackableMultilineLabelComponent(labelText, 205);
			label.setFont(_zoomManager.getScaledDescriptionFont());
			label.setBackground(_plotBgColor);
			
			_zoomManager.trackDescriptionComponent(label);
            sectionPanel.add(label, gbc);
		}
		
		/**
		 * Returns true at the first transform whose type string is "exclusion", and false for a
		 * rule with no transforms.
		 */
		private boolean isExclusionRule(CriteriaRule cRule) {
			for (CriteriaTransform cTransform : cRule.getTransforms()) {
				if (cTransform.getTransform().equals("exclusion")) {
					return true;
				}
			}
			return false;
		}
	}
	
	
	private class AppearanceRuleKey extends A_PlotElementAppearanceKey {
		
		private final CriteriaRule _appearanceRule;
		private final String       _displayText;
		
		/** Represents one AppearanceRule - used to build description of plot line items for this rule.
		 * 
		 * @param defaultAppearance use to build visualization for basically the plotted line items
		 * @param appearanceRule
		 * @param plotBgColor
		 * @param zoomManager
		 */
		private AppearanceRuleKey(PlotElementAppearance defaultAppearance, CriteriaRule appearanceRule, Color plotBgColor,
				PlotLegendZoomManager zoomManager) {
			
			// Identifiers use the appearance form, so they differ from any filtration key for the
			// same rule.
			super(buildUniqueIdentifierForCriteriaRule(appearanceRule, false), defaultAppearance, plotBgColor, zoomManager);			
			_appearanceRule = appearanceRule;
			
			_displayText = getRuleDescription(_appearanceRule);
		}


		@Override
		public String getDisplayText() {return _displayText;}

		
		/** Build visualization component by pulling out the colors and shape used in each transform of the appearance rule */
		@Override
		public void addDisplayComponentToLegend(JPanel sectionPanel, GridBagConstraints gbc) {
			
			// pull out the base settings from the rule - if the rule doesn't apply an appearance property,
			// use the default for that property
			CriteriaTransform bgTransform = _appearanceRule.getFirstApplicableTransform("fill color");
			// When the rule sets no fill color, white is used, not the color held in the default
			// appearance.
			Color bgColor = bgTransform != null ? (Color) bgTransform.getValue() : Color.white;
			
			CriteriaTransform fillTransform = _appearanceRule.getFirstApplicableTransform("fill pattern");
			FillPattern fillPattern = fillTransform != null ? (FillPattern) fillTransform.getValue() : null;		
			
			CriteriaTransform borderTransform = _appearanceRule.getFirstApplicableTransform("border color");
			Color borderColor = borderTransform != null ? (Color) borderTransform.getValue() : _defaultBorderColor;
			
			CriteriaTransform borderWidthTransform = _appearanceRule.getFirstApplicableTransform("border width");
			// A present transform with a null value would leave borderWidth null, and the next
			// line falls back to the default width. Example: no transform gives
			// Integer.valueOf(_defaultBorderWidth).
			Integer borderWidth = borderWidthTransform != null ? (Integer) borderWidthTransform.getValue() : Integer.valueOf(_defaultBorderWidth);
			if (borderWidth == null) {borderWidth = _defaultBorderWidth;}
			
			CriteriaTransform roundedTransform = _appearanceRule.getFirstApplicableTransform("rounded box");
			// The mere presence of a "rounded box" transform turns rounded corners on; its value
			// is never read.
			boolean roundedCorners = roundedTransform != null ? true : _defaultRoundedCorners;
			
			CriteriaTransform shapeTransform = _appearanceRule.getFirstApplicableTransform("shape");
			// Shape, font, text color, tag, center line and completed-x are passed as null when
			// the rule does not set them.
			ShapeEnum shape = shapeTransform != null ? (ShapeEnum) shapeTransform.getValue() : null;
			
			CriteriaTransform fontTransform = _appearanceRule.getFirstApplicableTransform("font");
			Font textFont = fontTransform != null ? (Font) fontTransform.getValue() : null;
			
			CriteriaTransform fgTransform = _appearanceRule.getFirstApplicableTransform("text color");
			Color textColor = fgTransform != null ? (Color) fgTransform.getValue() : null;
			
			CriteriaTransform tagTransform = _appearanceRule.getFirstApplicableTransform("tag");
			Color tagColor = tagTransform != null ? (Color) tagTransform.getValue() : null;
			
			CriteriaTransform centerLineTransform = _appearanceRule.getFirstApplicableTransform("centered vertical line");
			Color centerLineColor = centerLineTransform != null ? (Color) centerLineTransform.getValue() : null;
			
			CriteriaTransform semicircleTransform = _appearanceRule.getFirstApplicableTransform("semicircle sides");
			// Like rounded corners, semicircle sides depend only on whether the transform exists.
			boolean semicircleSides = semicircleTransform != null ? true : _defaultSemicircleSides;
			
			CriteriaTransform completedXTransform = _appearanceRule.getFirstApplicableTransform("completed x");
			Color completedXColor = completedXTransform != null ? (Color) completedXTransform.getValue() : null;
			
			// add visualization and description
			addVisualizationLabel(bgColor, fillPattern, borderColor, borderWidth, 
					roundedCorners, shape, textFont, textColor, tagColor, 
					centerLineColor, _grayscaleMode, semicircleSides, completedXColor, 
					gbc, sectionPanel);
			// The description label is added after the visualization, using the rule description
			// set in the constructor.
			addDescriptionLabel(getDisplayText(), gbc, sectionPanel);
		}
	}
}
