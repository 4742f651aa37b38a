/*
 * Extends the shared scheduling plot panel with freely placed elements, a constraint layer at
 * LINK_LAYER and a cluster layer just beneath it. The constructor builds both layers, hands the
 * constraint logic to the plot logic and hooks up mouse, key and tooltip handling. Elements
 * without a position are placed below the rest, or inside their parent cluster; the cluster then
 * grows and pushes newly overlapped clusters down. Rebuild, rescale and recreation hooks reset or
 * pack the axis ranges before or after the superclass step. When zoom is on and not one, the
 * layered pane is wrapped in a JXLayer, and sizes are multiplied by the zoom.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.pert.actions.DeleteElementAction;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterComponent;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterLayer;
import com.drarator.aurora.ui.plugins.pert.clusters.ClusterLogic;
import com.drarator.aurora.ui.plugins.pert.constraints.ConstraintControlPoint;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintLayer;
import com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintLayerControl;
import com.drarator.aurora.ui.plugins.pert.control.PertDragSelectionControl;
import com.drarator.aurora.ui.plugins.pert.control.PertPlotElementDragControl;
import com.drarator.aurora.ui.plugins.pert.control.PertZoomControl;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertSelectionModel;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertXExtentsCalculator;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLocation;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.control.DragSelectionControl;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControl;
import com.drarator.aurora.ui.plugins.plot.control.ZoomControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigurationFilterChanged;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.markup.OverflowMarkupManager;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.printing.BlankPageCheck;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.Rational;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.jdesktop.jxlayer.JXLayer;
import org.pbjar.jxlayer.plaf.ext.transform.DefaultTransformModel;

/**
 * The BlankPageCheck contract is met by isRegionBlank, which tests both plot elements and
 * constraint curves.
 */
public class PertPlotPanel extends SchedulingPlotPanel implements BlankPageCheck
{
    private static final long serialVersionUID = 1L;

    /**
     * Layer index five above TOP_LAYER in the layered pane.
     */
    public final static Integer ZOOM_CONTEXT_LAYER = TOP_LAYER + 5;

    /**
     * Shared by both branches of getMaxY: the scan stores the lowest bottom edge here, and each
     * call in add-series mode moves it further down without scanning.
     */
    private double _cachedMaxY;

    /**
     * Keyed by the unique name of each element's GUI model element, so a second element with the
     * same name replaces the first entry.
     */
    protected final Map<Identifier, PertPlotElement> _elementMap = new HashMap<Identifier, PertPlotElement>();

    private ConstraintLayer _constraintLayer;
    private JXLayer<JComponent> _jxlayer;
    private ClusterLayer _clusterLayer;
    /**
     * Built during field initialisation with this panel passed in, before the constructor body
     * runs.
     */
    private final PertXExtentsCalculator _xExtentsCalc = new PertXExtentsCalculator(this);
    /**
     * Set from outside to ask for an arrange on the next recreation; it stays set until an arrange
     * succeeds.
     */
    private boolean _arrangeAfterRebuild = false;

    public PertPlotPanel(final PertPlotLogic logic, PlotEventHandler eventHandler)
    {
        super(logic, eventHandler);

        setBackground(Color.white);
        // getConstraintLayer creates the layer lazily on this first call. It sits at LINK_LAYER,
        // and the cluster layer goes one index below it.
        addToLayeredPane(getConstraintLayer(), LINK_LAYER); // not top layer

        // The logic receives the constraint logic before the control is built, because the control
        // is given the same logic.
        getLogic().setConstraintLogic(getConstraintLayer().getConstraintLogic());
        // add the mouse listener for the constraint layer
        final PertConstraintLayerControl constraintControl = new PertConstraintLayerControl(
            getLogic(), getConstraintLayer(), getSelectionModel());
        // One control object serves as both the mouse listener and the mouse-motion listener, so
        // press, drag and release are seen by the same instance.
        getConstraintLayer().addMouseListener(constraintControl);
        getConstraintLayer().addMouseMotionListener(constraintControl);

        _clusterLayer = new ClusterLayer();
        // One layer index below the constraint layer, so links are drawn over clusters.
        addToLayeredPane(_clusterLayer, LINK_LAYER - 1);

        setFocusable(true); // so we can track key strokes
        // This key listener only gets events while the panel has focus, which is why
        // setFocusable(true) has to come first.
        addKeyListener(new DeleteElementAction(getSelectionModel()));
        // Registering with the shared ToolTipManager lets the constraint layer show the tooltips
        // it supplies.
        ToolTipManager.sharedInstance().registerComponent(getConstraintLayer());
    }

    @Override
    protected String getNameOfDefaultLabelsFolder()
    {
        // Folder name handed to the superclass for looking up default labels.
        return "pert";
    }

    public PertXExtentsCalculator getXExtentsCalculator()
    {
        return _xExtentsCalc;
    }

    @Override
    public PertPlotLogic getLogic()
    {
        // The constructor only accepts a PertPlotLogic, so this cast holds for the logic it was
        // given.
        return (PertPlotLogic) _logic;
    }

    @Override
    @PlotEventMethod(PlotConfigurationFilterChanged.class)
    public void handleConfigurationFilterChanged(PlotConfigurationFilterChanged ev)
    {
        // The override adds nothing except the super call and the PlotEventMethod annotation on
        // this class's method.
        super.handleConfigurationFilterChanged(ev);
    }

    @Override
    public PertPlotDisplay getPlotDisplay()
    {
        return (PertPlotDisplay) super.getPlotDisplay();
    }

    protected ConstraintLayer createConstraintLayer()
    {
        // Factory used by getConstraintLayer on first access; a subclass can return a different
        // layer here.
        return new PertConstraintLayer(this, getLogic(), getEventHandler());
    }

    public PertConstraintLayer getConstraintLayer()
    {
        // Lazy creation. customizeConstraintLayer runs only once, right after the layer is
        // created.
        if (_constraintLayer == null)
        {
            _constraintLayer = createConstraintLayer();
            customizeConstraintLayer(_constraintLayer);
        }
        // The cast requires createConstraintLayer to return a PertConstraintLayer.
        return (PertConstraintLayer) _constraintLayer;
    }

    @Override
    public void closing()
    {
        super.closing();

        // The constraint layer is closed after the superclass has finished closing.
        getConstraintLayer().closing();
    }

    protected void customizeConstraintLayer(ConstraintLayer constraintLayer)
    {
        constraintLayer.getDisplayConfiguration().addChangeListener(
            new ConstraintDisplayConfiguration.ConstraintDisplayConfigurationListener()
            {
                @Override
                public void constraintDisplayConfigurationChanged()
                {
                    // When the constraint display configuration changes, a positive minimum
                    // context depth is passed back through its setter, so the setter's work runs
                    // again for the new configuration. A depth of zero or less is left alone.
                    int contextDepth = getLogic().getMinContextDepth();
                    if (contextDepth > 0)
                    {
                        getLogic().setMinContextDepth(contextDepth);
                    }

                }
            });
    }

    @Override
    protected PlotElementControl createElementControl()
    {
        // Keeps the superclass element control and only replaces its drag behaviour.
        return super.createElementControl().setDragBehavior(new PertPlotElementDragControl(this));
    }

    @Override
    protected ZoomControl createZoomControl()
    {
        return new PertZoomControl(this);
    }

    @Override
    protected DragSelectionControl createDragSelectionControl()
    {
        return new PertDragSelectionControl(this);
    }

    @Override
    protected PlotSelectionModel createSelectionModel()
    {
        // Wraps the constraint layer's selection model. Calling this also triggers creation of the
        // constraint layer if it does not exist yet.
        return new PertSelectionModel(getConstraintLayer().getSelectionModel(), getLogic());
    }

    @Override
    public PertSelectionModel getSelectionModel()
    {
        return (PertSelectionModel) super.getSelectionModel();
    }

    /**
     * This will return the maxY value over all existing plot elements.
     *
     * @return the maxY value as described above or 0 if there are no elements
     */
    private double getMaxY()
    {

        // In add-series mode each call moves the cached value down by 15 plus the default element
        // height and returns it, so consecutive new elements stack without scanning. In this mode
        // the result is not 0 even when there are no elements.
        if (_seriesOfAdds)
        {
            _cachedMaxY += 15 + DefaultDefinitions.getInstance().getDefaultPertPlotElementSize().height;
            return _cachedMaxY;
        }
        else
        {
            final Collection<PlotElement> elements = getPlotElements();
            if (!elements.isEmpty())
            {
                // The scan starts at Integer.MIN_VALUE so that elements placed at negative Y still
                // win the comparison.
                _cachedMaxY = Integer.MIN_VALUE;
                for (PlotElement pel : elements)
                {
                    final PertPlotElement ppel = (PertPlotElement) pel;
                    // Relative Y is the element's centre, so the bottom edge is centre plus half
                    // the height. For example, y 100 with height 40 gives 120.
                    double elEnd = ppel.getRelativeY() + ppel.getElementHeight() / 2.0;
                    if (elEnd > _cachedMaxY)
                    {
                        _cachedMaxY = elEnd;
                    }
                }
            }
            else
            {
                _cachedMaxY = 0;
            }
        }
        return _cachedMaxY;
    }

    @Override
    public OverflowMarkupManager.OverflowMarkupHelper getOverflowMarkupHelper()
    {
        return new OverflowMarkupManager.OverflowMarkupHelper()
        {

            @Override
            public MarkupPositionsPreference getMarkupPositionsPreference()
            {
                // Overflow markup may be placed both above and below the content.
                return MarkupPositionsPreference.ABOVE_AND_BELOW;
            }

            @Override
            public OverflowMarkupManager.EmptySpaceAugmenter getEmptySpaceAugmenter()
            {
                // A new augmenter is created on each call, so each one takes its own snapshot of
                // the current Y positions.
                return new MyEmptySpaceAugmenter();
            }
        };
    }

    /**
     * Strategy for handling empty space on pert plot
     *
     */
    private class MyEmptySpaceAugmenter implements OverflowMarkupManager.EmptySpaceAugmenter
    {
        /**
         * Y positions captured when the augmenter is built; revert restores exactly these values.
         */
        private Map<PertPlotElement, Double> _originalYValues = new HashMap<PertPlotElement, Double>();

        private MyEmptySpaceAugmenter()
        {
            for (PlotElement plotEl : getPlotElements())
            {
                PertPlotElement pertEl = (PertPlotElement) plotEl;
                _originalYValues.put(pertEl, pertEl.getRelativeY());
            }
        }

        @Override
        public boolean canAddSpace()
        {
            // Always reports true, so the overflow manager may keep asking for more space.
            return true;
        }

        @Override
        public void addSpace()
        {
            for (PlotElement plotEl : getPlotElements())
            {
                PertPlotElement pertEl = (PertPlotElement) plotEl;
                // Scales each Y away from zero, which stretches the gaps between elements.
                // Repeated calls compound: 100 becomes 150, then 225.
                double newY = pertEl.getRelativeY() * 1.5;
                // The position is written through the entity for the element's own section, and X
                // is left unchanged.
                pertEl.getEntity().setPosition(pertEl.getSection(), pertEl.getRelativeX(),
                    newY);
            }

            // The rescale event lets the axes pick up the stretched extents.
            getLogic().postEvent(new PlotNeedsRescaleEvent());
        }

        @Override
        public void revert()
        {
            for (PlotElement plotEl : getPlotElements())
            {
                PertPlotElement pertEl = (PertPlotElement) plotEl;
                // Restores the snapshot value, however many times addSpace has run in between.
                double yOriginal = _originalYValues.get(pertEl);
                pertEl.getEntity().setPosition(pertEl.getSection(), pertEl.getRelativeX(),
                    yOriginal);
            }

            getLogic().postEvent(new PlotNeedsRescaleEvent());
        }
    }

    @Override
    protected void reinitDisplay()
    {
        super.reinitDisplay();

        // Sections are assigned to entities only after the superclass has reinitialised the
        // display.
        getLogic().assignSectionsToEntities();
    }

    @Override
    protected void rebuildDisplay()
    {
        // Axis ranges are reset and the Y axis auto-sized before the superclass rebuild, so the
        // rebuild works from fresh extents rather than stale ones.
        getLogic().getXAxisLogic().resetMinMax();
        getLogic().getYAxisLogic().reinit();

        if (getPlotDisplay() != null)
        {
            getPlotDisplay().autoSizeYAxis();
        }

        super.rebuildDisplay();
    }

    @Override
    protected void completeRebuild(final RebuildInfo rebuildInfo)
    {
        // redispatch previous linked selection event in the Swing thread (needs to happen when all control
        // has been returned to the controller, so must be in next iteration of the event queue)
        // see redispatchPreviousLinkedSelectionEvent
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                getSelectionModel().redispatchPreviousLinkedSelectionEvent();
            }
        });

        // The superclass step runs between the two deferred tasks; both deferred tasks execute
        // after this method has returned.
        super.completeRebuild(rebuildInfo);

        // Constraint elements are repositioned on a later turn of the event queue, once the
        // rebuilt elements have their final positions.
        SwingUtilities.invokeLater(() -> {
            if (_constraintLayer != null)
            {
                _constraintLayer.repositionConstraintElements();
                _constraintLayer.repaint();
            }
        });
    }

    @Override
    protected void rescaleDisplay()
    {
        if (shouldPackOnRescale())
        {
            // Packing first fits the axis ranges to the current element positions before the
            // superclass rescales the display.
            pack();
        }

        super.rescaleDisplay();
    }

    protected boolean shouldPackOnRescale()
    {
        // Hook that lets a subclass skip the pack before a rescale.
        return true;
    }

    @Override
    protected void completeRecreation()
    {
        super.completeRecreation();

        if (_arrangeAfterRebuild)
        {
            ArrangerConstraintCriteria constraintLayer = getConstraintLayer();
            // Arranging runs after the superclass recreation, so it works on the recreated
            // elements and the constraint layer's criteria.
            getLogic().arrange(constraintLayer, true);
            if (getLogic().getLastArrangeSuccessful())
            {
                // The flag is cleared only on success, so a failed arrange is tried again on the
                // next recreation.
                _arrangeAfterRebuild = false;
            }
        }

    }

    public void setArrangeAfterRebuild(boolean arrangeAfterRebuild)
    {
        _arrangeAfterRebuild = arrangeAfterRebuild;
    }

    @Override
    protected void initPlotElement(PlotElement pel)
    {
        super.initPlotElement(pel);
        if (pel instanceof PertPlotElement)
        {
            PertPlotElement ppel = (PertPlotElement) pel;
            // An infinite X or Y means the element has no position yet; elements that already have
            // one are left alone.
            if (Double.isInfinite(ppel.getRelativeX()) || Double.isInfinite(ppel.getRelativeY()))
            {
                final PertPlotLogic pertLogic = getLogic();
                final ClusterLogic clusterLogic = pertLogic.getClusterLogic();
                // A position is only computed inside a cluster when the view is not rebuilding,
                // the cluster logic is active and the two-layer view is on. Otherwise the primed
                // location or the stacking rule below is used.
                if (getLogic().isRebuilding() || !clusterLogic.isActive() || !pertLogic.isTwoLayerView())
                {
                    // use the primed location if there is one, else place the element below the others
                    Point2D primedLocation = getLogic().getPrimedLocation(((PertPlotElement) pel).getUniqueName());
                    if (primedLocation != null)
                    {
                        ppel.setRelativePosition(primedLocation.getX(), primedLocation.getY());
                    }
                    else
                    {
                        setInitialRelativePosition(ppel);
                    }
                }
                else if (ppel instanceof ClusterComponent)
                {
                    // A cluster component given no position gets a fixed 150 by 60 size and is
                    // stacked below the other elements like any new element.
                    ppel.getEntity().setAbsoluteWidth(150);
                    ppel.getEntity().setAbsoluteHeight(60);
                    setInitialRelativePosition(ppel);
                }
                else
                {
                    // The remaining case is an ordinary activity inside an active cluster view,
                    // which is placed among its cluster siblings.
                    initActivityPositionInCluster(clusterLogic, ppel);
                }
            }
        }
    }

    /**
     * Initializes position within a ClusterComponent, and potentially resizes the ClusterComponent parent to
     * accommodate the new position
     */
    public void initActivityPositionInCluster(final ClusterLogic clusterLogic, PertPlotElement ppel)
    {
        // The cast requires the entity's GUI model element to be an ActivityWrapper.
        ActivityWrapper activity = ((ActivityWrapper) ppel.getEntity().getGuiModelElement());
        setInitialRelativePosition(ppel, clusterLogic.getDummyActivityOfParent(activity),
            clusterLogic.getClusterSiblings(activity));

        // Runs after the element has been positioned, so the resize check sees its new bounds.
        new ClusterComponentResizer().run(ppel);
    }

    /**
     * Resizes a ClusterComponent (and shifts over those beneath it as necessary) when a PertPlotElement child is added to
     * the cluster and no longer "fits" in the existing bounds.
     */
    private class ClusterComponentResizer
    {
        void run(PertPlotElement ppel)
        {
            final ClusterComponent clusterComponent = getLogic().getClusterComponentOfParent(ppel);
            // An element whose parent has no cluster component needs no resizing.
            if (clusterComponent == null)
            {
                return;
            }

            Rectangle clusterBounds = clusterComponent.getBounds();
            Rectangle newBoundsPlusBuffer = getNewBoundsPlusBuffer(ppel);
            // The 10 pixel buffer below the element counts too, so an element flush with the
            // cluster's bottom still makes the cluster grow.
            if (clusterBounds.contains(newBoundsPlusBuffer))
            {
                return;
            }

            // Cluster component needs to be resized per new position
            List<ClusterComponent> overlappingBefore = getOverlappingClusterComponents(clusterComponent);
            Rectangle newClusterBounds = clusterBounds.union(newBoundsPlusBuffer);
            clusterComponent.setBounds(newClusterBounds);
            // Both the Swing bounds and the cluster's own size in the logic are updated to the
            // union rectangle.
            clusterComponent.resize(getLogic(), (int) newClusterBounds.getWidth(),
                (int) newClusterBounds.getHeight(), true);

            // Compare overlapping state to above-- if there are any overlaps now that didn't exist before,
            // resolve those overlaps
            List<ClusterComponent> overlappingAfter = getOverlappingClusterComponents(clusterComponent);
            overlappingAfter.removeAll(overlappingBefore);
            if (!overlappingAfter.isEmpty())
            {
                // Overlapped clusters are pushed down by how much taller the cluster became. For
                // example, growing from 100 to 160 high moves each one down 60.
                int heightDelta = newClusterBounds.height - clusterBounds.height;
                resolveOverlaps(overlappingAfter, heightDelta);
            }
        }

        /**
         * Slightly increases the height of the current bounds to give it some space beneath it.
         */
        private Rectangle getNewBoundsPlusBuffer(PertPlotElement ppel)
        {
            Rectangle newBounds = getLogic().getBounds(ppel);
            // Fixed 10 pixel margin added below the element only; the width is unchanged.
            int buffer = 10;
            int height = newBounds.height + buffer;
            return new Rectangle(newBounds.getLocation(), new Dimension(newBounds.width, height));
        }

        private List<ClusterComponent> getOverlappingClusterComponents(ClusterComponent clusterComponent)
        {
            List<ClusterComponent> overlapping = Lists.newArrayList();
            Rectangle clusterBounds = clusterComponent.getBounds();
            for (Component c : _clusterLayer.getComponents())
            {
                if (c == clusterComponent)
                {
                    continue;
                }
                // The cast requires every child of the cluster layer to be a ClusterComponent.
                ClusterComponent aClusterComponent = (ClusterComponent) c;
                if (clusterBounds.intersects(aClusterComponent.getBounds()))
                {
                    overlapping.add(aClusterComponent);
                }
            }
            return overlapping;
        }

        private void resolveOverlaps(List<ClusterComponent> toShiftDown, int heightDelta)
        {
            for (ClusterComponent clusterComponent : toShiftDown)
            {
                // Each shifted cluster may run into others. Only overlaps that appear because of
                // this shift are passed to the recursive call, which uses the same delta.
                List<ClusterComponent> overlappingBefore = getOverlappingClusterComponents(clusterComponent);
                shiftDown(clusterComponent, heightDelta);
                List<ClusterComponent> overlappingAfter = getOverlappingClusterComponents(clusterComponent);
                overlappingAfter.removeAll(overlappingBefore);
                if (!overlappingAfter.isEmpty())
                {
                    resolveOverlaps(overlappingAfter, heightDelta);
                }
            }
        }

        private void shiftDown(ClusterComponent clusterComponent, int heightDelta)
        {
            final PertPlotLogic pertLogic = getLogic();
            PertPlotElementDragControl.ElementMovementHelper emh =
                new PertPlotElementDragControl.ElementMovementHelper(pertLogic);
            // The cluster and all of its children are moved together, so the children keep their
            // positions relative to the cluster.
            List<PlotElement> elements = Lists.newArrayList();
            elements.add(clusterComponent);
            elements.addAll(pertLogic.getClusterChildren(clusterComponent.getEntity()));
            emh.startDragging(elements);

            // No control points
            Collection<ConstraintControlPoint> controlPoints = Collections.emptyList();
            // Moves by zero horizontally and by the height delta vertically, using the same helper
            // a drag would use.
            emh.moveElements(clusterComponent, elements, controlPoints, 0, heightDelta);
        }
    }

    /**
     * This sets the relative position of the plot element assuming that the entity and section are new and
     * unknown.
     *
     * @param ppel the plot element whose relative position is not initialized
     */
    private void setInitialRelativePosition(PertPlotElement ppel)
    {
        // The new element is stacked below the lowest existing bottom edge, always at X 15.
        double maxY = getMaxY();
        if (AuroraUtil.equals(maxY, 0))
        {
            // if the max y is close to 0 it indicates an empty plot (or elements on y axis)
            maxY += 30 + ppel.getElementHeight() / 2.0;
        }
        else
        {
            maxY += 15 + ppel.getElementHeight() / 2.0;
        }
        ppel.setRelativePosition(15, maxY);

    }

    private void setInitialRelativePosition(PertPlotElement ppel, ActivityWrapper clusterDummy,
        List<ActivityWrapper> clusterSiblings)
    {
        final PertPlotLogic pertLogic = getLogic();
        final List<? extends PlotSectionDescriptor> sections = pertLogic.getConfiguration().getSections();
        // The first configured section is used as the key section, or null when there are no
        // sections.
        PlotSectionDescriptor keySection = sections.size() > 0 ? sections.get(0) : null;
        PertPlotElement aPpel =
            clusterDummy == null || pertLogic.lookupEntity(clusterDummy.getUniqueName()) == null
                ? null
                : pertLogic
                    .lookupEntity(clusterDummy.getUniqueName()).getPlotElement(
                        keySection);
        // Starts from the cluster's dummy element, 20 pixels right of its X and 20 pixels below
        // its top edge (centre minus half height), when that element exists.
        Double minX = aPpel == null ? null : aPpel.getRelativeX() + 20;
        Double maxY =
            aPpel == null ? null : aPpel.getRelativeY() - aPpel.getElementHeight() / 2.0 + 20;
        for (ActivityWrapper clusterSibling : clusterSiblings)
        {
            PertPlotEntity plotEntity = pertLogic.lookupEntity(clusterSibling.getUniqueName());
            if (plotEntity == null)
            {
                continue;
            }
            // Siblings pull X to the leftmost sibling and Y to the largest relative Y plus the
            // full element height.
            aPpel = plotEntity.getPlotElement(keySection);
            double x = aPpel.getRelativeX();
            if (minX == null || x < minX)
            {
                minX = x;
            }
            double y = aPpel.getRelativeY() + aPpel.getElementHeight();
            if (maxY == null || y > maxY)
            {
                maxY = y;
            }
        }
        // With neither a dummy element nor any known sibling there is no reference point, and the
        // position is left as it was.
        if (minX == null || maxY == null)
        {
            return;
        }
        double relX = minX;
        // Worked example: a dummy at x 100, y 200, height 60 gives minX 120 and maxY 190. A
        // sibling at x 110, y 250, height 40 gives 110 and 290, so the element goes to (110, 305).
        double relY = maxY + 15;
        ppel.setRelativePosition(relX, relY);
    }

    @Override
    protected void addPlotElement(PlotElement el)
    {
        super.addPlotElement(el);

        if (el instanceof PertPlotElement)
        {
            // Only PertPlotElements are mapped, keyed by the same unique name that
            // removePlotElement uses to remove them.
            _elementMap.put(el.getEntity().getGuiModelElement().getUniqueName(), (PertPlotElement) el);
        }

    }

    @Override
    protected JComponent getTargetLayer(final PlotElement element)
    {
        // Elements that the logic treats as clusters go into the cluster layer, under the
        // constraint layer; all others go into the superclass's layer.
        if (element != null && getLogic().treatAsCluster(element.getEntity()))
        {
            return _clusterLayer;
        }

        return super.getTargetLayer(element);
    }

    @Override
    protected void removePlotElement(PlotElement el)
    {
        super.removePlotElement(el);

        // Removes by unique name without checking the element type, mirroring the key used in
        // addPlotElement.
        _elementMap.remove(el.getEntity().getGuiModelElement().getUniqueName());
    }

    @Override
    protected void removePlotElementsInternal()
    {
        super.removePlotElementsInternal();

        _elementMap.clear();

        // just in case
        _clusterLayer.removeAll();
    }

    /**
     * Resets the min and max for the bounds of all axes considering the relative positions of the dialogs
     */
    public void pack()
    {
        // Y is reinitialised before X is packed, which is the same order rebuildDisplay uses.
        getLogic().getYAxisLogic().reinit();
        getLogic().getXAxisLogic().pack();
    }

    /**
     * <p>
     * Zooms and achieves a view that shows the entire plot without scrolling.
     *
     */
    public void zoomFull()
    {
        // The rescale event is posted before the new scales are computed from the axis ranges.
        _logic.postEvent(new PlotNeedsRescaleEvent(true));
        final PertXAxisLogic xlogic = (PertXAxisLogic) _logic.getXAxisLogic();
        final PertYAxisLogic ylogic = (PertYAxisLogic) _logic.getYAxisLogic();
        double zoom = getLogic().getZoom().doubleValue();
        if (_logic.getAspectRatioLocked())
        {
            // With the aspect ratio locked, the limiting dimension sets its own scale and the
            // other one follows by the current ratio; for example a 800 by 400 viewport with plot ratio
            // 1 gives 2 > 1, so the height decides.
            final double xlogicWidth = xlogic.getMax() - xlogic.getMin();
            final double ylogicHeight = ylogic.getMax() - ylogic.getMin();
            // 20 pixels of each viewport are kept as margin.
            final int viewportWidth = xlogic.getViewportSize() - 20;
            final int viewportHeight = ylogic.getViewportSize() - 20;
            double viewportRatio = viewportWidth / (double) viewportHeight;
            double aspectRatio = xlogic.getScale() / ylogic.getScale();
            double newVerticalScale;
            double newHorizontalScale;
            if (viewportRatio > aspectRatio * xlogicWidth / ylogicHeight)
            {
                // Continuing the example: a usable height of 400 over a Y range of 200 gives
                // vertical scale 2, and with aspect ratio 1 the horizontal scale is 2 as well.
                newVerticalScale = viewportHeight / ylogicHeight;
                newHorizontalScale = aspectRatio * newVerticalScale;
            }
            else
            {
                newHorizontalScale = viewportWidth / xlogicWidth;
                newVerticalScale = 1 / aspectRatio * newHorizontalScale;
            }
            // Scales are divided by the zoom so that the zoomed on-screen size still fits; at zoom
            // 2 a fitted scale of 2 is stored as 1.
            xlogic.setScale(newHorizontalScale / zoom);
            ylogic.setScale(newVerticalScale / zoom);
        }
        else
        {
            // Unlocked, each axis fits on its own. For example, an 820 pixel viewport over an X
            // range of 0 to 400 gives (820 - 20) / 400 = 2.
            double xScale = (xlogic.getViewportSize() - 20)
                / (xlogic.getMax() - xlogic.getMin());
            xlogic.setScale(xScale / zoom);
            double yScale = (ylogic.getViewportSize() - 20)
                / (ylogic.getMax() - ylogic.getMin());
            ylogic.setScale(yScale / zoom);
        }
        // Both scroll bars are reset to 0 on a later turn of the event queue, after the new scales
        // have taken effect.
        SwingUtilities.invokeLater(new PlotPanel.ScrollRunnable(
            getScrollPane().getHorizontalScrollBar(), 0));
        SwingUtilities.invokeLater(new PlotPanel.ScrollRunnable(
            getScrollPane().getVerticalScrollBar(), 0));
    }

    /**
     * Provides a zoom view centered around the selected elements and the associated zoom level.
     *
     */
    public void zoomOriginal()
    {
        final PertXAxisLogic xLogic = getLogic().getXAxisLogic();
        final PertYAxisLogic yLogic = getLogic().getYAxisLogic();

        double axisX;
        PertYAxisLocation axisY;
        // With nothing selected, the centre is the axis location at the middle of the currently
        // visible area (scroll value plus half the pane size).
        if (getSelectionModel().getSelectedElements().isEmpty())
        {
            final JScrollBar hScroll = getScrollPane().getHorizontalScrollBar();
            final JScrollBar vScroll = getScrollPane().getVerticalScrollBar();
            axisX = xLogic.getAxisLocation(hScroll.getValue() + getScrollPane().getWidth() / 2);
            axisY = yLogic.getAxisLocation(vScroll.getValue() + getScrollPane().getHeight() / 2);
        }
        else
        {
            final PertPlotElement el =
                (PertPlotElement) Iterables.getFirst(getSelectionModel().getSelectedElements(), null);
            final PlotSectionDescriptor section = el.getSection();
            axisX = el.getRelativeX();
            axisY = new PertYAxisLocation(section, el.getRelativeY());
        }
        double newHorizontalScale = 1;
        double newVerticalScale;
        if (_logic.getAspectRatioLocked())
        {
            final double currHorizontalScale = getLogic().getXAxisLogic().getScale();
            final double currVerticalScale = getLogic().getYAxisLogic().getScale();
            // With the ratio locked, the vertical scale keeps the current proportion. Current
            // scales 2 and 3 give 1 / 2 * 3 = 1.5.
            newVerticalScale = newHorizontalScale / currHorizontalScale * currVerticalScale;
        }
        else
        {
            newVerticalScale = 1;
        }
        double zoom = getLogic().getZoom().doubleValue();
        // Unzoomed scale is 1 on each axis, divided by the zoom as in zoomFull.
        getLogic().getYAxisLogic().setScale(newVerticalScale / zoom); // rescales now
        getLogic().getXAxisLogic().setScale(newHorizontalScale / zoom); // rescales now

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Deferred so that the screen coordinates are computed after the rescale the
                // setScale calls start.
                centerOnPoint(axisX, axisY); // requires rescale first
            }
        });
    }

    public void centerOnPoint(double axisX, PertYAxisLocation axisY)
    {
        final PertXAxisLogic xLogic = getLogic().getXAxisLogic();
        final PertYAxisLogic yLogic = getLogic().getYAxisLogic();

        // X is converted without the resize option, and Y through its section-aware location.
        int screenX = xLogic.getScreenLocationWithResizeOption(axisX, false);
        int screenY = yLogic.getScreenLocation(axisY);
        final JScrollBar hScroll = getScrollPane().getHorizontalScrollBar();
        final JScrollBar vScroll = getScrollPane().getVerticalScrollBar();

        // Scrolls so the point sits half a scroll bar length from the start. JScrollBar clamps
        // values that fall outside its range.
        hScroll.setValue(screenX - hScroll.getWidth() / 2);
        vScroll.setValue(screenY - vScroll.getHeight() / 2);
    }

    @Override
    public JLabel getStatusLabel()
    {
        // This panel provides no status label.
        return null;
    }

    @Override
    public boolean isRegionBlank(Rectangle region)
    {
        // A region is blank only if it overlaps neither a plot element nor any constraint curve.
        if (!super.spaceOverlapsAnyPlotElement(region) && !spaceOverlapsAnyConstraintCurve(region))
        {
            return true;
        }
        return false;
    }

    private boolean spaceOverlapsAnyConstraintCurve(Rectangle region)
    {
        for (ConstraintElement link : _constraintLayer.getConstraintElements())
        {
            // Any link with a curve found in the region makes the region non-blank.
            if (link.findCurveInRegion(region) != null)
            {
                return true;
            }
        }
        return false;
    }

    public void maybeToggleJxLayer()
    {
        // Nothing changes while zoom is off, even if a JXLayer is currently installed.
        if (getLogic().zoomIsOn())
        {
            final Rational zoom = getLogic().getZoom();
            // Rational.ONE means no zoom, so the wrapper is only needed for any other factor.
            boolean enable = !zoom.equals(Rational.ONE);
            // toggle if there is a change
            if (enable && _jxlayer == null)
            {
                // The layered pane is taken off the panel before the JXLayer wraps it, so the
                // JXLayer becomes its only parent.
                remove(_layeredPane);
                _jxlayer = createJxLayer();
                add(_jxlayer);
            }
            else if (!enable && _jxlayer != null)
            {
                remove(_jxlayer);
                _jxlayer = null;
                // Dropping the wrapper puts the plain layered pane back as the panel's child.
                addLayeredPane();
            }
            // no need to relayout if no toggle required
        }
    }

    private JXLayer<JComponent> createJxLayer()
    {
        // add transform model
        DefaultTransformModel model = new DefaultTransformModel();
        // The transform model starts at scale 1.0; the zoomed size is set through the bounds
        // maintained below.
        model.setScale(1.0);

        // custom transform UI for the plot
        PertPlotTransformUI transformUI = new PertPlotTransformUI(model, this);

        Map<RenderingHints.Key, Object> hints = null;
        transformUI.setRenderingHints(hints);
        // The layered pane becomes the view of the new JXLayer.
        final JXLayer<JComponent> jxLayer = new JXLayer<JComponent>(_layeredPane, transformUI);
        // JXLayer is final, so instead of overriding setBounds a listener puts the layer back
        // whenever it is moved or resized: it always sits at the origin with the zoomed plot size.
        jxLayer.addComponentListener(new java.awt.event.ComponentAdapter()
        {
            @Override
            public void componentResized(java.awt.event.ComponentEvent e)
            {
                keepScaledBounds(jxLayer);
            }

            @Override
            public void componentMoved(java.awt.event.ComponentEvent e)
            {
                keepScaledBounds(jxLayer);
            }
        });
        return jxLayer;

    }

    private void keepScaledBounds(JComponent layer)
    {
        Dimension d = getScaledPlotSize();
        // Bounds are only set when they differ, so a resize event caused by this setBounds finds
        // nothing to change and the listener does not keep calling it.
        if (layer.getX() != 0 || layer.getY() != 0 || layer.getWidth() != d.width || layer.getHeight() != d.height)
        {
            layer.setBounds(0, 0, d.width, d.height);
        }
    }

    @Override
    protected Dimension getScaledPlotSize()
    {
        if (getLogic().zoomIsOn() && _jxlayer != null)
        {
            final Dimension d = _logic.getPlotSize();
            final Rational zoom = getLogic().getZoom();
            // The plot size is multiplied by the Rational zoom and truncated to int. For example,
            // 1000 by 600 at zoom 3/2 becomes 1500 by 900.
            int width = zoom.multiply(d.width).intValue();
            int height = zoom.multiply(d.height).intValue();
            return new Dimension(width, height);
        }
        else
        {
            return super.getScaledPlotSize();
        }
    }

    @Override
    protected void resizeLayeredPane()
    {
        // While the JXLayer is the panel's child, it is sized to the zoomed plot size instead of
        // the layered pane.
        if (getLogic().zoomIsOn() && _jxlayer != null)
        {
            Dimension d = getScaledPlotSize();
            _jxlayer.setBounds(0, 0, d.width, d.height);
        }
        else
        {
            super.resizeLayeredPane();
        }
    }

    @Override
    public PlotElement lookupElementOrNearestMatch(final Object elementKey)
    {
        PlotElement result = super.lookupElementOrNearestMatch(elementKey);
        // The fallback only applies when the exact lookup failed and the key is a Pair of an
        // object and a section.
        if (result == null && elementKey instanceof Pair)
        {
            // no exact match: if the key's section is not shown, look for an element whose key has the same
            // first part
            final Pair<Object, PlotSectionDescriptor> key = (Pair<Object, PlotSectionDescriptor>) elementKey;
            final PlotSectionConfiguration sectionConfig = getLogic().getConfiguration();
            // A key whose section is shown, or a plot with no configuration, gets no substitute
            // and returns null.
            if (sectionConfig == null || sectionConfig.getSections().contains(key.second))
            {
                return result;
            }

            for (PlotElement element : getPlotElements())
            {
                // Every element key is cast to a Pair here, so all element keys are expected to be
                // Pairs.
                final Pair<Object, PlotSectionDescriptor> candidateKey =
                    (Pair<Object, PlotSectionDescriptor>) element.getElementKey();
                if (!Objects.equal(key.first, candidateKey.first))
                {
                    continue;
                }
                else
                {
                    // Which element wins depends on the iteration order of getPlotElements.
                    result = element; // first matching element is used
                    break;
                }
            }
        }

        return result;
    }

    @Override
    protected void addPlotElements(List<PlotElement> queuedEls)
    {
        super.addPlotElements(queuedEls);
        if (getLogic().getClusterLogic().isActive())
        {
            // Invalidating marks the cluster layer for a new layout after a batch of elements has
            // been added.
            _clusterLayer.invalidate();
        }
    }

    public ClusterLayer getClusterLayer()
    {
        return _clusterLayer;
    }

}
