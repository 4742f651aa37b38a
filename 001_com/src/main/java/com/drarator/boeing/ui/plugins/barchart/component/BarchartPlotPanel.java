/*
 * A barchart plot panel that adjusts the default labels, adds a label for filler entities, and
 * keeps the body at least as tall as the row header. Element control is wrapped so that filler
 * elements ignore the mouse. The filler label reads its text from the plot definition's
 * "unallocated time filler text" property.
 */
package com.drarator.boeing.ui.plugins.barchart.component;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControl;
import com.drarator.aurora.ui.plugins.plot.control.SelectedSuppressionPlotElementControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.function.DefaultPlotLabelFunctionModel;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunctionModel;
import com.drarator.aurora.ui.plugins.plot.function.PropertyFn;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.boeing.ui.plugins.barchart.logic.BarchartFillerEntity;
import com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotDisplayLogic;
import com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotLogic;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class BarchartPlotPanel extends SpatialPlotPanel {
	private static final long serialVersionUID = 6469046501046042243L;

	public BarchartPlotPanel(BarchartPlotLogic plotLogic,
			PlotEventHandler eventHandler) {
		super(plotLogic, eventHandler);
	}

	@Override
	public BarchartPlotDisplay getPlotDisplay() {
		return ((BarchartPlotDisplay) super.getPlotDisplay());
	}

	@Override
	public void createDefaultLabels(LabelManager labelMan) {
		// The superclass labels must exist first, because the first label in the list is then
		// given the "Barchart Label" function and the default font.
		super.createDefaultLabels(labelMan);

		// set the default function and font for the first label in the list
		DefaultPlotLabelFunctionModel model = (DefaultPlotLabelFunctionModel) PlotLabelFunctionModel
				.getModel();

		if (model != null) {
			try {
				PlotLabelFunction fn = model.lookupFunction("Barchart Label");
				// This assumes the label manager holds at least one label.
				LabelConfiguration label = labelMan
						.getLabels().get(0);

				List<PlotLabelFunction> fnHusk = new ArrayList<PlotLabelFunction>();
				fnHusk.add(fn);

				List<LabelConfiguration.FontItem> fontItemHusk = new ArrayList<LabelConfiguration.FontItem>();
				fontItemHusk.add(getDefaultFontItem());
				label.updateEntries(fnHusk, fontItemHusk);
			} catch (FunctionException fe) {
				// If the lookup fails, the error is printed and the first label keeps its
				// superclass configuration.
				fe.printStackTrace();
			}
		}
	}

	@Override
	public void completeDefaultLabelConfiguration() {
		LabelManager fillerElementLabelManager = ((BarchartPlotDisplayLogic) _logic
				.getDisplayLogic()).getFillerElementLabelManager();

		// A unit rectangle at the origin is used as the bounds of the filler label.
		Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, 1, 1);
		LabelConfiguration.FontItem defaultFontInfo = getDefaultFontItem();

		// Set the FillerLabel font 2 points smaller than element labels.
		defaultFontInfo = new LabelConfiguration.FontItem(defaultFontInfo.getFont(),
				(defaultFontInfo.getFont().getSize() - 2));

		LabelConfiguration label = new LabelConfiguration(
				fillerElementLabelManager, rect, new FillerLabelFunction(),
				defaultFontInfo);
		fillerElementLabelManager.addLabel(label);
	}

	@Override
	protected String getNameOfDefaultLabelsFolder() {
		return ("barchart");
	}

	/**
	 * Bump up the preferred height of the barchart display if the depth needed
	 * to show the rows exceeds the size of the row header. This is intended to
	 * keep the header and body of the barchart as aligned as possible
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();

		Dimension headerSize = getPlotDisplay()
				.getScrollPane().getRowHeader().getViewSize();
		// The taller of the body and the row header view wins; for example, a body of 400 and a
		// header of 520 give 520.
		d.height = Math.max(d.height, headerSize.height);

		return (d);
	}

	@Override
	protected PlotElementControl createElementControl() {
		PlotElementControl baseControl = super.createElementControl();

		// filler elements never react to the mouse
		SelectedSuppressionPlotElementControl.SuppressionCondition suppressionCondition = new SelectedSuppressionPlotElementControl.SuppressionCondition() {
			@Override
			public boolean shouldSuppressMousing(PlotElement element) {
				// Only elements whose entity is a BarchartFillerEntity are suppressed; a null
				// element or any other entity still gets mouse handling.
				if ((element != null)
						&& (element.getEntity() instanceof BarchartFillerEntity)) {
					return true;
				} else {
					return false;
				}
			}
		};

		// The base control is kept and wrapped, so other elements behave as before.
		return (new SelectedSuppressionPlotElementControl(
				suppressionCondition, baseControl));
	}

	/**
	 * The label function that returns the configured text for the unallocated
	 * time filler elements of the barchart plot display.
	 */
	protected class FillerLabelFunction extends PropertyFn {

		@Override
		public Object applyFunction(PlotElement plotElement)
				throws FunctionException {
			// The same configured text is returned for every filler element, whatever element is
			// passed in.
			return _logic.getDisplayLogic().getPlotDefinition().getProperty(
					"unallocated time filler text");
		}

		@Override
		public Object applyFunction(CoreElement coreElement)
				throws FunctionException {
			// Filler labels work only on plot elements; a call for a core element throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public String getFunctionName() {
			return (null);
		}

		@Override
		public String getPropName() {
			return (null);
		}

		@Override
		public void initializeParameters(List<AttributeValue> parameters)
				throws FunctionException {
			// nothing to do here
		}

	}
}
