/*
 * Represents one PERT entity as a plot element tied to one plot section. Its position is stored on
 * the entity per section and read or written through that section. Its size is either a stored
 * relative size, scaled by the entity's factors on each read, or the entity's absolute size when
 * the entity asks for it. The section is also part of the element key and of the arrangeable
 * adapter. Style criteria are chosen in order: halo elements first, then a section-specific model,
 * then the superclass.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.google.common.base.Function;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ArrangeableProvider;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.PertArrangeableAdapter;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class PertPlotElement extends LinkedPlotElement implements ArrangeableProvider {

	private static final long serialVersionUID = 1L;

	public static final int INITIAL_SPACING = 15;
	public static final int INITIAL_X_OFFSET = INITIAL_SPACING;
	/**
	 * Twice the spacing, so 30 while the spacing is 15.
	 */
	public static final int INITIAL_Y_OFFSET = (INITIAL_SPACING*2);

	private int _relativeWidth;
	private int _relativeHeight;
	private PlotSectionDescriptor _section;

	/**
	 * Guava function that maps an element to its current section, for use where collections of
	 * elements are transformed or grouped by section.
	 */
	public static class GetSection implements Function<PertPlotElement, PlotSectionDescriptor> {

		@Override
		public PlotSectionDescriptor apply(PertPlotElement arg0) {
			return arg0.getSection();
		}

	}

	public PertPlotElement(PertPlotEntity entity, PlotSectionDescriptor section) {
		super(entity, false);
		// Both stored dimensions start as the unscaled default PERT element size; the scale
		// factors are applied only when the size is read.
		Dimension defaultSize = DefaultDefinitions.getInstance().getDefaultPertPlotElementSize();
		_relativeWidth = defaultSize.width;
		_relativeHeight = defaultSize.height;
		_section = section;
	}


	@Override
	public void paintComponent(Graphics g) {
		// Only during printing, logs the element id, clip and transform to standard output before
		// painting as usual.
		if (GuiUtil.isPrintOperationInProgress()) {
			Graphics2D graphics = (Graphics2D) g;
			System.out.println("Drawing" + getEntity().getGuiModelElement().getId() + " to " + g.getClipBounds() + "; " + graphics.getTransform());
		}

		super.paintComponent(g);
	}

	@Override
	public PertPlotEntity getEntity() {
		return (PertPlotEntity) super.getEntity();
	}

	public Point2D getRelativeLocation() {
		return new Point2D.Double(getRelativeX(), getRelativeY());
	}

	public int getRelativeHeight() {
		// The stored height is unscaled; the factor is applied on every read and the cast
		// truncates, e.g. 40 * 1.33 = 53.2 gives 53, so a value passed to setRelativeHeight reads
		// back unchanged only when the factor is 1.
		double scaleFactor = ((PertPlotEntity) _entity).getHeightScaleFactor();
		return (int) (_relativeHeight * scaleFactor);
	}

	public void setRelativeHeight(int height) {
		_relativeHeight = height;
	}

	public double getElementHeight() {
		// The entity's absolute height wins when its flag is set; otherwise the scaled relative
		// height is used.
		double baseHeight = getEntity().isUseAbsoluteHeight() ? getEntity().getAbsoluteHeight() : getRelativeHeight();
		return baseHeight;
	}

	public int getRelativeWidth() {
		double scaleFactor = ((PertPlotEntity) _entity).getWidthScaleFactor();
		return (int) (_relativeWidth * scaleFactor);
	}

	public void setRelativeWidth(int width) {
		_relativeWidth = width;
	}

	public double getElementWidth() {
		double baseWidth = getEntity().isUseAbsoluteWidth() ? getEntity().getAbsoluteWidth() : getRelativeWidth();
		return baseWidth;
	}

	public double getRelativeX() {
		// Coordinates live on the entity per section, so after setSection the element reads and
		// writes the position for the new section.
		return getEntity().getX(getSection());
	}

	public double getRelativeY() {
		return getEntity().getY(getSection());
	}

	public void setRelativePosition(double x, double y) {
		getEntity().setPosition(getSection(), x, y);
	}

	public GuiModelElementWrapper getGuiModelElement() {
		return _entity.getGuiModelElement();
	}


	@Override
	protected CriteriaModel getCriteriaModelForUpdateStyle() {
		PertPlotLogic logic = (PertPlotLogic) _entity.getPlotLogic();

		// Elements with a context depth above zero always get the halo criteria model, even if
		// their section has a custom model.
		if (getEntity().getContextDepth() > 0) {
			return logic.getCriteriaModelForHaloElements();
		}

		PlotSectionConfiguration sectionConfig = logic.getConfiguration();

		if (sectionConfig.hasCustomCriteriaModel(getSection())) {
			return sectionConfig.getCustomCriteriaModel(getSection());
		}

		return super.getCriteriaModelForUpdateStyle();
	}

	public void setSection(PlotSectionDescriptor section) {
		_section = section;
	}

	public PlotSectionDescriptor getSection() {
		return _section;
	}

	@Override
	public Object getElementKey() {
		// Combines the superclass key with the section, so the same entity can be keyed once per
		// section in which it is shown.
		return new Pair<>(super.getElementKey(), _section);
	}

	@Override
	public Arrangeable getArrangeable() {
		// A new adapter is built on each call and bound to the section current at that moment.
		return new PertArrangeableAdapter(getEntity(), _section);
	}

	/**
	 * For each label drawn outside the element, takes how far its screen bounds reach above the
	 * top (negative y) and below the bottom (past getHeight()), and returns the largest top
	 * overhang plus the largest bottom overhang. Example with height 40: a label at y=-12 and
	 * height 10 gives top 12; one at y=35 and height 15 gives bottom 10; the result is 22. Both
	 * maxima start at 0, so labels fully inside add nothing, and null calculations are skipped.
	 */
	public int getYSpacingForLabels() {
		PlotDisplayLogic logic = _entity.getPlotLogic().getDisplayLogic();

		int maxTopSpacing = 0;
		int maxBottomSpacing = 0;

		for (LabelConfiguration labelConfig : logic.getLabelManager().getLabels()) {
			if (labelConfig.isOutsideElement()) {
				PlotElement.LabelCalcs labelCalcs = getLabelCalcsListOuter(null, labelConfig, false);
				if (labelCalcs != null) {
					int topSpacing = -labelCalcs._screenBounds.y;
					if (topSpacing > maxTopSpacing) {
						maxTopSpacing = topSpacing;
					}

					int bottomSpacing = labelCalcs._screenBounds.y + labelCalcs._screenBounds.height - getHeight();
					if (bottomSpacing > maxBottomSpacing) {
						maxBottomSpacing = bottomSpacing;
					}
				}
			}
		}

		return maxTopSpacing + maxBottomSpacing;
	}
}
