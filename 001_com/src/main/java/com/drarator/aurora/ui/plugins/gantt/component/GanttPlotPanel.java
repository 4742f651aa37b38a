package com.drarator.aurora.ui.plugins.gantt.component;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.plugins.gantt.constraints.GanttConstraintLayer;
import com.drarator.aurora.ui.plugins.gantt.control.GanttPlotElementDragBehavior;
import com.drarator.aurora.ui.plugins.gantt.control.GanttZoomControl;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttSelectionModel;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttSummaryEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarySelectionEvent;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.SelectionLayer;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayerControl;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControl;
import com.drarator.aurora.ui.plugins.plot.control.ZoomControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.function.DefaultPlotLabelFunctionModel;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunctionModel;
import com.drarator.aurora.ui.plugins.plot.logic.AbstractElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ToolTipManager;

/**
 * Panel for displaying plots and all their sub-components
 *
 */
public class GanttPlotPanel extends TemporalPlotPanel {
    private static final long serialVersionUID = 1L;

    private ConstraintLayer _constraintLayer;

    /*
     * This flag tracks whether the Gantt has yet performed any rebuild
     * since initial creation.  This in turn is used to decide if we need
     * to perform an initial zoom to fit the full time span when the
     * configuration is supposed to do that.
     */
    private boolean _firstRebuildHasHappened = false;
    
    /*
     * This must be set after the Gantt is created to indicate whether
     * it will run the zoom to fit when it does its first rebuild.
     */
    private boolean _zoomOutToFitFullTimeSpanAfterFirstRebuild = false;

    /**
     * Ctor
     * @param logic
     * @param eventHandler 
     */
    public GanttPlotPanel(GanttPlotLogic logic, PlotEventHandler eventHandler) {
        super(logic, eventHandler);
        // The constraint layer is built lazily by getConstraintLayer(), so this first call creates
        // and customizes it before the logic is handed its constraint logic.
        getLogic().setConstraintLogic(getConstraintLayer().getConstraintLogic());
        // The layer sits at LINK_LAYER in the layered pane, separate from the element and
        // selection layers supplied by the superclass.
        addToLayeredPane(getConstraintLayer(), LINK_LAYER);

        /*
         * Register handlers to handle mouse events on the contraint layer.
         */
        ConstraintLayerControl constraintControl = new ConstraintLayerControl(getLogic(), getConstraintLayer(), getSelectionModel());
        // Mouse events on constraint links reach the logic and the shared selection model only
        // through this listener.
        getConstraintLayer().addMouseListener(constraintControl);

        /*
         * Register the summary bar selection handler so that selected summary
         * bars are passed on to the plot logic:
         */
        getSelectionModel().addSelectionListener(new SummaryBarSelectionListener());

        // Registering with the shared ToolTipManager is what makes the layer's tooltips appear;
        // the layer has to exist first.
        ToolTipManager.sharedInstance().registerComponent(getConstraintLayer());
    }

    /**
     * Called at most once, from getConstraintLayer(); subclasses may return another layer, which
     * is then customized the same way.
     */
    protected ConstraintLayer createConstraintLayer() {
        return new GanttConstraintLayer(this, getLogic(), getEventHandler());
    }

    @Override
     protected SelectionLayer createPrimarySelectionLayer() {
         return new GanttSelectionLayer(this);
     }

    /**
     * Lazy creation lets superclass construction, which may call createSelectionModel(), reach the
     * constraint layer before this class's constructor body has run. Every caller gets the same
     * instance.
     */
    public ConstraintLayer getConstraintLayer() {
        if (_constraintLayer == null) {
            _constraintLayer = createConstraintLayer();
            // Runs only on first creation, so later changes to the display configuration, such as
            // a state restore, are not overwritten.
            customizeConstraintLayer(_constraintLayer);
        }
        return _constraintLayer;
    }

    @Override
    public void closing() {
        super.closing();
        getConstraintLayer().closing();
    }

    /**
     * Defaults for a Gantt: constraints appear only for selected elements, without extra
     * highlighting, and the "Start Driver" relation is enabled.
     */
    private void customizeConstraintLayer(ConstraintLayer layer) {
        ConstraintDisplayConfiguration displayConfig = layer.getDisplayConfiguration();
        displayConfig.setHighlightSelectedConstraints(false);
        displayConfig.setOnlyShowSelectedConstraints(true);
        displayConfig.setEnabledForRelation("Start Driver", true);
    }

    @Override
    public GanttPlotLogic getLogic() {
        // Safe only because the constructor accepts nothing but a GanttPlotLogic.
        return (GanttPlotLogic) super.getLogic();
    }

    @Override
    protected PlotElementControl createElementControl() {
        PlotElementControl baseControl = super.createElementControl();
        // Replaces the default drag handling so that dragged Gantt elements go through the Gantt
        // logic and selection model.
        baseControl.setDragBehavior(new GanttPlotElementDragBehavior(getLogic(), getSelectionModel(), getPlotDisplay()));
        return baseControl;
    }

    @Override
    protected PlotSelectionModel createSelectionModel() {
        // The Gantt selection model wraps the constraint layer's selection model, so selecting
        // elements and selecting constraints stay linked. This forces the constraint layer to be
        // created.
        return new GanttSelectionModel(getConstraintLayer().getSelectionModel(), getLogic());
    }

    @Override
    protected void reinitDisplay() {
        super.reinitDisplay();
        // Stripes are rebuilt after the base display is reinitialized, so they are based on the
        // new display state.
        getLogic().reinitStripeLogic();
    }

    @Override
    protected void completeRecreation() {
        // force StripeLogic to regenerate its TimeStripes
        getLogic().reinitStripeLogic();
        // The stripe logic must already be reset here, because the superclass recreation uses the
        // regenerated time stripes.
        super.completeRecreation();
        /*
         * Forces all constraint elements to reposition, because changes to
         * the Y axis may have caused them to move.
         */
        _constraintLayer.repositionConstraintElements();
    }

    @Override
    public ZoomControl createZoomControl() {
        return new GanttZoomControl(this);
    }

    @Override
    protected void addPlotElement(PlotElement pel, boolean batchMode) {
        // The element is added first; its buffers are only read afterwards.
        super.addPlotElement(pel, batchMode);
        /*
         * Checks for changes (i.e. expansion) of the start- and end-buffers, and
         * if so, triggers a rescale:
         */
        checkBuffers(pel);
    }

    @Override
    protected void editPlotElement(PlotElement pel, Collection<String> propertyNames, boolean rescale, boolean reconfiguring) {
        /*
         * If either start or end date property is currently being edited, then we must
         * check for a rescale due to (potentially) expanded buffers:
         */
        boolean shouldCheckBuffers = propertyNames.contains("start date") || propertyNames.contains("end date");
        // All property names are examined; as soon as one needs a buffer check, the flag stays
        // true.
        for (String propertyName : propertyNames) {
            /*
             * A property that affects the labels may also affect the buffers.
             */
            shouldCheckBuffers = shouldCheckBuffers ||
                getLogic().getDisplayLogic().getLabelManager().propertyAffectsLabels(propertyName);
        }
        if (shouldCheckBuffers) {
            checkBuffers(pel);
        }
        super.editPlotElement(pel, propertyNames, rescale, reconfiguring);
    }

    @Override
    protected void reconfigureElements() {
        /*
         * Find the maximum left and right buffers needed by all the elements and
         * update to that:
         */
        int maxLeftBuffer = 0;
        int maxRightBuffer = 0;
        for (PlotElement pel : getPlotElements()) {
            PlotElement.BufferPair buffers = pel.getBuffers();
            maxLeftBuffer = Math.max(maxLeftBuffer, buffers.getLeftBuffer());
            maxRightBuffer = Math.max(maxRightBuffer, buffers.getRightBuffer());
        }
        TemporalAxisLogic xAxisLogic = getLogic().getXAxisLogic();
        boolean aBufferChanged = false;
        // A rescale is posted only when a value actually changes, so unchanged buffers cause no
        // extra rescale.
        if (xAxisLogic.getLeftBuffer() != maxLeftBuffer) {
            xAxisLogic.setLeftBuffer(maxLeftBuffer);
            aBufferChanged = true;
        }
        if (xAxisLogic.getRightBuffer() != maxRightBuffer) {
            xAxisLogic.setRightBuffer(maxRightBuffer);
            aBufferChanged = true;
        }

        if (aBufferChanged) {
            getLogic().postEvent(new PlotNeedsRescaleEvent());
        }

        // The superclass reconfigures only after the buffers are final, and the rescale event
        // stays queued until then.
        super.reconfigureElements();
    }

    /**
     * Grow-only: raises each axis buffer to this element's buffer when it is larger, and never
     * lowers it. For example, axis left 10 and element left 25 set the axis to 25; element left 5
     * leaves 10.
     */
    private void checkBuffers(PlotElement pel) {
        TemporalAxisLogic xAxisLogic = getLogic().getXAxisLogic();
        int currentLeftBuffer = xAxisLogic.getLeftBuffer();
        int currentRightBuffer = xAxisLogic.getRightBuffer();

        PlotElement.BufferPair buffers = pel.getBuffers();
        int pelLeftBuffer = buffers.getLeftBuffer();
        int pelRightBuffer = buffers.getRightBuffer();

        boolean aBufferChanged = false;
        if (pelLeftBuffer > currentLeftBuffer) {
            xAxisLogic.setLeftBuffer(pelLeftBuffer);
            aBufferChanged = true;
        }
        if (pelRightBuffer > currentRightBuffer) {
            xAxisLogic.setRightBuffer(pelRightBuffer);
            aBufferChanged = true;
        }

        if (aBufferChanged) {
            getLogic().postEvent(new PlotNeedsRescaleEvent());
        }
    }

    /**
     * Rectangles are in units of the element's box: x 0..1 spans the bar and negative y lies above
     * it. For example, (-0.4, 0, 0.4, 1) sits just left of the bar and (1, 0, 0.4, 1) just right
     * of it.
     */
    @Override
    public void createDefaultLabels(LabelManager labelMan) {
        // The cast assumes the global model is the default implementation. A null model means no
        // default labels are added at all.
        DefaultPlotLabelFunctionModel model = (DefaultPlotLabelFunctionModel) PlotLabelFunctionModel.getModel();
        if (model != null) {
            try {
                LabelConfiguration label;
                LabelConfiguration.FontItem fontItem;
                PlotLabelFunction fn;
                Rectangle2D.Double rect;

                // primary key label in center
                rect = new Rectangle2D.Double(0, -0.6, 1, 0.6);
                fn = model.lookupFunction("Primary Key Fn");
                fontItem = getDefaultFontItem();
                label = new LabelConfiguration(labelMan, rect, fn, fontItem);
                label.setVAlign(LabelConfiguration.VAlignment.BOTTOM);
                labelMan.addLabel(label);
                // The primary key function also supplies the tooltip text.
                labelMan.setTooltipFn(fn);

                // start hour label left
                rect = new Rectangle2D.Double(-0.4, 0, 0.4, 1);
                fn = model.lookupFunction("Start Hour");
                if (fn != null) {
                    label = new LabelConfiguration(labelMan, rect, fn, fontItem);
                    label.setAlign(LabelConfiguration.Alignment.RIGHT);
                    labelMan.addLabel(label);

                    // end hour label right
                    rect = new Rectangle2D.Double(1, 0, 0.4, 1);
                }
                fn = model.lookupFunction("End Hour");
                if (fn != null) {
                    label = new LabelConfiguration(labelMan, rect, fn, fontItem);
                    label.setAlign(LabelConfiguration.Alignment.LEFT);
                    labelMan.addLabel(label);
                }
            } catch (FunctionException fe) {
                // A lookup failure is only printed; labels already added stay in place and the
                // remaining ones are skipped.
                fe.printStackTrace();
            }
        }
    }

    @Override
    protected String getNameOfDefaultLabelsFolder() {
        return "gantt";
    }
    
    /**
     * Overrides standard behavior to fall back, for three-part keys, to matching
     * on the first part of the key only.
     */
    @Override
    public PlotElement lookupElementOrNearestMatch(Object elementKey) {
        // An exact or nearest match from the superclass always wins; the first-part fallback runs
        // only when it finds nothing.
        PlotElement result = super.lookupElementOrNearestMatch(elementKey);

        if (result == null && 
            elementKey instanceof List && 
            ((List) elementKey).size() == 3) {
            
            /*
             * A plain match is not available, so we are here looking for an element
             * whose three-part key has the same first part.
             */
            List<Object> key = (List) elementKey;

            // Iteration order decides which element is returned when several keys share the same
            // first part; only the first one found is used.
            for (PlotElement element : getPlotElements()) {
                Object candidateElKey = element.getElementKey();

                if (candidateElKey instanceof List && ((List) candidateElKey).size() == 3) {
                    List<Object> candidateKey = (List) candidateElKey;
                    // Objects.equal treats two null first parts as a match.
                    if (Objects.equal(key.get(0), candidateKey.get(0))) {
                        // the activity keys match
                        result = element;
                        break;
                        
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * If this is set after the Gantt is created but before its first rebuild,
     * then the Gantt will zoom out to fit its full time span after the first rebuild,
     * otherwise this does nothing.
     * @param zoomOutToFitFullTimeSpanAfterFirstRebuild
     */
    public void setZoomOutToFitFullTimeSpanAfterFirstRebuild(boolean zoomOutToFitFullTimeSpanAfterFirstRebuild) {
        _zoomOutToFitFullTimeSpanAfterFirstRebuild = zoomOutToFitFullTimeSpanAfterFirstRebuild;
    }

    @Override
    protected void completeRebuild(RebuildInfo rebuildInfo) {
        // The zoom must follow the superclass rebuild, so that it fits the rebuilt full time span.
        super.completeRebuild(rebuildInfo);

        if (!_firstRebuildHasHappened) {
            // Set whether or not zooming is enabled, so the zoom can only ever run on the first
            // rebuild.
            _firstRebuildHasHappened = true;
            if (_zoomOutToFitFullTimeSpanAfterFirstRebuild) {
                getLogic().zoomOutToFitFullTimeSpan();
            }
        }
    }

    /**
     * Selection listener: passes the summary blocks of selected summary bars
     * on to the plot logic.
     */
    private class SummaryBarSelectionListener extends AbstractElementSelectionListener {
        /**
         * Forwards the event to the model for handling.
         * @param event 
         */
        @Override
        protected void doSelectionUpdated(ElementSelectionEvent event) {
            // Other selection events are ignored. A null summary list leaves the logic's selected
            // blocks unchanged, while an empty list clears them.
            if (event instanceof SummarySelectionEvent) {
                SummarySelectionEvent summaryEvent = (SummarySelectionEvent) event;

                if (summaryEvent.getSelectedSummaries() != null) {
                    List<GanttSummaryEntity.GanttSummaryBlock> summaryBlocks = new ArrayList<GanttSummaryEntity.GanttSummaryBlock>();
                    for (GanttSummaryElement element : summaryEvent.getSelectedSummaries()) {
                        summaryBlocks.add(element.getSummaryBlock());
                    }

                    getLogic().setSelectedSummaryBlocks(summaryBlocks);
                }
            }
        }
    }
}
