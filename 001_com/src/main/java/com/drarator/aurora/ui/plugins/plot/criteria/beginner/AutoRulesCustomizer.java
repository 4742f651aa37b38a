package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.boeing.ui.view.multirun.ColorProviderFactory;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A customizer for the rules that are automatically created in the rules-based coloring mechanism.
 * Automatically created rules always contain color transforms; this class makes sure that these colors are
 * different from each other and from colors that already exist in the criteria model.
 */
public class AutoRulesCustomizer implements Consumer<List<CriteriaRule>> {
	
	/**
	 * Creates the customizer.
	 * @param criteriaModelSupplier a data model containing all the rules, hence colors that may be involved
	 * @param colorProperty the transform type that assigns colors
	 */
	public AutoRulesCustomizer(Supplier<CriteriaModel> criteriaModelSupplier, String colorProperty) {
		_criteriaModelSupplier = criteriaModelSupplier;
		_colorProperty = colorProperty;
	}
	
	@Override
	public void accept(List<CriteriaRule> rules) {
		// determine colors that are already in use
		UnusedColorFinder unusedColorFinder = new UnusedColorFinder(determineUsedColors());
		
		// find unused colors for the automatically created rules
		rules.forEach(rule -> {
			// Each call takes the next color from the provider, so the rules in one batch also get
			// different colors from each other.
			Color color = unusedColorFinder.find();
			getColorTransform(rule).setValue(color);
		});
	}
	
	/** A data model containing all the rules, hence colors that may be involved. */
	private Supplier<CriteriaModel> _criteriaModelSupplier;
	/** The transform type that assigns colors. */
	private String _colorProperty;
	
	/**
	 * Determines and returns a list of colors that are already in use in the rules.
	 */
	private List<Color> determineUsedColors() {
		List<Color> usedColors = new ArrayList<>();
		// Rules without a color transform are skipped, so they block no color.
		for (CriteriaRule rule : _criteriaModelSupplier.get().getRules()) {
			Color usedColor = determineUsedColor(rule);
			if (usedColor != null) {
				usedColors.add(usedColor);
			}
		}
		return usedColors;
	}
	
	/**
	 * Determines and returns a color that is already used by a rule.
	 * @param rule a rule
	 * @return the color assigned to the rule, or 'null' if the rule contains no colors
	 */
	private Color determineUsedColor(CriteriaRule rule) {
		CriteriaTransform colorTransform = getColorTransform(rule);
		// The cast assumes the color property's value is always a Color.
		return colorTransform == null ? null : (Color) colorTransform.getValue();
	}
	
	/**
	 * Returns the color transform of a rule.
	 */
	private CriteriaTransform getColorTransform(CriteriaRule rule) {
		return rule.getFirstApplicableTransform(_colorProperty);
	}
	
	/**
	 * Finds unused colors.
	 */
	private static class UnusedColorFinder {
		private UnusedColorFinder(List<Color> usedColors) {
			_usedColors = usedColors;
		}
		
		/**
		 * Finds and returns an unused color.
		 */
		private Color find() {
			Color color;
			do {
				// Colors found here are not added to _usedColors. The batch stays unique only
				// because the provider keeps moving forward through its colors.
				color = _colorProvider.getNextColor();
				if (color == null) {
					// Once the provider runs out, gray is returned, even if gray is already in
					// use. It may repeat for every rule that remains.
					return Color.gray;
				}
			} while (_usedColors.contains(color));
			
			return color;
		}
		/** A provider used to suggest colors for finding unused ones. */
		private ColorProviderFactory.ColorProvider _colorProvider = ColorProviderFactory.createGeneralUseProvider();
		/** Colors that are already in use. */
		private List<Color> _usedColors;
	}
}
