package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Helper class that processes label placements for nodes to place them at node borders.
 */
class BorderLabelPlacer {
    /**
     * This is the default for minSpacing, the least distance kept between a placed label and the
     * node's border lines.
     */
    private static final double DEFAULT_MARGIN = 1.0d;

    private final u layoutContext;
    private double minSpacing = DEFAULT_MARGIN;

    public BorderLabelPlacer(final u layoutContext) {
        this.layoutContext = layoutContext;
    }

    /**
     * Gets the minimal distance between labels and the border lines of a node.
     * @return double value.
     */

    public double getMinSpacing() {
        return minSpacing;
    }

    /**
     * Sets the minimal distance between labels and the border lines of a node.
     * @param value Additional distance between labels and the border lines of the same node.
     */

    public void setMinSpacing(double value) {
        minSpacing = value;
    }

    /**
     * Places the labels of all nodes that have port groups or match the given label placement mode.
     * @param lg LayoutGraph instance.
     * @param data Data provider.
     * @param targetPlacement Target node label placement mode.
     * @param inverse Whether nodes without a layout descriptor are processed as well.
     */

    public void placeAllNodeLabels(
            final LayoutGraph lg,
            final ILayoutDataProvider data,
            final byte targetPlacement,
            final boolean inverse) {
        final INodeCursor nodes = lg.getNodeCursor();
        while (nodes.ok()) {
            final Node node = nodes.node();
            final NodeLayoutDescriptor nodeDescriptor = data.getNodeData(node).getNodeLayoutDescriptor();

            boolean hasPortGroups = false;
            ArrayList portGroups = layoutContext.c(node);
            if (portGroups != null && !portGroups.isEmpty()) {
                hasPortGroups = true;
            }

            // Nodes with port groups are always processed. Other nodes are processed only if their
            // descriptor's label mode equals targetPlacement, or, when they have no descriptor,
            // only if inverse is set.
            if (hasPortGroups ||
                    (((nodeDescriptor != null) && (((byte) nodeDescriptor.getNodeLabelMode().value()) == targetPlacement)) ||
                            ((nodeDescriptor == null) && inverse))) {
                placeNodeLabels(lg, node, data);
            }
            nodes.next();
        }
    }

    /**
     * Places all labels on all borders of the node.
     * @param lg Layout graph.
     * @param node Target node.
     * @param data Input data provider.
     */
    public void placeNodeLabels(final LayoutGraph lg, final Node node, final ILayoutDataProvider data) {
        final INodeData dp = data.getNodeData(node);

        // Only nodes of type NORMAL get labels placed; all other types are left untouched.
        if (dp.getType().value() != (NodeDataType.NORMAL.value())) {
            return;
        }

        final INodeLayout layout = lg.getNodeLayout(node);

        final double saveX = layout.getX();
        final double saveY = layout.getY();
        final double h2 = layout.getHeight() * 0.5d;
        final double w2 = layout.getWidth() * 0.5d;
        // The node is moved to the origin so that border lines are built in node-relative
        // coordinates. Label offsets are relative to the node center, which is why w2 and h2 are
        // added to them. The saved location must be restored at the end, so no return may be added
        // after this point.
        layout.setLocation(0, 0);

        // Register node labels
        final LabelLayoutData[] nodeLabels = getNodeLabelData(lg, node);
        if (nodeLabels != null && nodeLabels.length > 0) {
            for (int i = 0; i < nodeLabels.length; i++) {
                final LabelLayoutData nodeLabel = nodeLabels[i];
                applyLabelBorders(dp, layout,
                        w2 + nodeLabel.getX(),
                        h2 + nodeLabel.getY(),
                        nodeLabel.getWidth(), nodeLabel.getHeight(), true);
            }
        }

        final ArrayList portGroups = layoutContext.c(node);
        if (portGroups != null) {
            placePortLabels(dp, layout, portGroups, data);
        }

        final ArrayList nodeLabelPlacements = u.b(node, lg);
        if (nodeLabelPlacements != null && !nodeLabelPlacements.isEmpty()) {
            // Sorting by coordinate makes placements with equal coordinates adjacent, which the
            // change check inside the loop depends on.
            Comparators.sort(nodeLabelPlacements, new BorderOrderComparator());
            ab pred = null;

            final fc splineEdgeLookup = layoutContext.c();

            for (final Iterator iterator = nodeLabelPlacements.iterator(); iterator.hasNext();) {
                final ab labelPlacement = (ab) iterator.next();

                final ab._b position = labelPlacement.j();

                // A border restriction is registered only when the coordinate changes. Placements
                // sharing a coordinate therefore yield one restriction, taken from the last one
                // placed at that coordinate.
                if (pred != null && pred.j().b() != position.b()) {
                    BorderLine line;

                    // When c() is true the label sits above the node and restricts the top line
                    // (index 0); otherwise it restricts the bottom line (index 2).
                    if (pred.j().c()) {
                        line = dp.createBorderLine(0, layout);
                    } else {
                        line = dp.createBorderLine(2, layout);
                    }

                    final double left = w2 + pred.j().b();
                    final double top = h2 + pred.d();

                    final boolean labelGoesToSpline = splineEdgeLookup.hasSplineEdges() &&
                            splineEdgeLookup.isSplineEdge(HierarchicLayout.getOriginalEdge(pred.e(), data));
                    // Labels of spline edges keep an extra clearance of 15 plus half the label
                    // height. For example, a label 10 high gives ddy = 20.
                    final double ddy = labelGoesToSpline ? 15.0 + pred.f() * 0.5 : 0.0;

                    if (pred.j().c()) {
                        // This restricts only a 2-unit-wide interval centered on the placement's
                        // coordinate.
                        line.setMinValue(left - 1, left + 1, top - ddy);
                    } else {
                        line.setMaxValue(left - 1, left + 1, top + ddy);
                    }
                }
                final double w = labelPlacement.k().getWidth();

                double bwLeft;

                // When g() is positive, the label's left edge lies g() before the position.
                // Otherwise its right edge lies h() after it. For example, with w2 = 20, b() = 5
                // and g() = 3, bwLeft = 22. With g() = 0, h() = 4 and w = 10, bwLeft = 20 + 5 + 4
                // - 10 = 19.
                if (labelPlacement.g() > 0) {
                    bwLeft = w2 + position.b() - labelPlacement.g();
                } else {
                    bwLeft = w2 + position.b() + labelPlacement.h() - w;
                }

                double bwRight = bwLeft + w;

                // Zero, negative or NaN widths are skipped. Such placements never become pred, so
                // they register no restriction.
                if (bwLeft < bwRight) {
                    YOrientedRectangle box = labelPlacement.k().getBounds();
                    box.setCenter(bwLeft + w / 2.0f, 0.0f);
                    double bwY;
                    final boolean down = position.c();

                    // compute y
                    final NodeHalo halo = ((k) dp).b();
                    final double bwHeight2 = labelPlacement.f() * 0.5f;
                    // The starting y lies just outside the halo: above the node for top placements
                    // and below it otherwise, with the center offset by half the label height.
                    bwY = down ? -halo.top - bwHeight2 : halo.bottom + layout.getHeight() + bwHeight2;
                    final BorderLine top = dp.createBorderLine(0, layout);
                    final BorderLine bottom = dp.createBorderLine(2, layout);
                    final double distance = computeBorderPosition(
                            box,
                            (down ? top : bottom),
                            Math.max(minSpacing, labelPlacement.i()),
                            bwY, down);

                    box.setCenter(bwLeft + w / 2.0f, distance);
                    // The stored value is relative to the node center, matching the node-relative
                    // coordinates used above.
                    labelPlacement.b(distance - h2);

                    // The placed box is merged into all four border lines so that later labels
                    // keep their distance from it.
                    top.mergeWithMin(bc.e(box));
                    bottom.mergeWithMax(bc.g(box));
                    dp.createBorderLine(3, layout).mergeWithMin(bc.d(box));
                    dp.createBorderLine(1, layout).mergeWithMax(bc.c(box));

                    pred = labelPlacement;
                }
            }

            // The last coordinate group is never followed by a change, so its restriction is
            // registered after the loop.
            if (pred != null) {
                final ab._b position = pred.j();

                // register last interval
                BorderLine line;

                final double left = w2 + position.b();
                final double top = h2 + pred.d();

                if (position.c()) {
                    line = dp.createBorderLine(0, layout);
                } else {
                    line = dp.createBorderLine(2, layout);
                }

                final boolean labelGoesToSpline = splineEdgeLookup.hasSplineEdges()
                        && splineEdgeLookup.isSplineEdge(HierarchicLayout.getOriginalEdge(pred.e(), data));
                final double ddy = labelGoesToSpline ? 15.0 + pred.f() * 0.5 : 0.0;

                if (position.c()) {
                    line.setMinValue(left - 1, left + 1, top - ddy);
                } else {
                    line.setMaxValue(left - 1, left + 1, top + ddy);
                }
            }
        }
        // Restore original data
        layout.setLocation(saveX, saveY);
    }

    /**
     * Places all port labels placed at node border.
     * @param dp      Node data.
     * @param layout  Node layout.
     * @param portGroups     Port groups list.
     * @param data    Input data provider.
     */
    private void placePortLabels(
            final INodeData dp,
            final INodeLayout layout,
            final ArrayList portGroups,
            final ILayoutDataProvider data) {
        final double h2 = layout.getHeight() * 0.5f;
        final double w2 = layout.getWidth() * 0.5f;
        double maxY, minY, maxX, minX;

        final fc splineEdgeLookup = layoutContext.c();

        for (final Iterator iterator = portGroups.iterator(); iterator.hasNext();) {
            final b portGroup = (b) iterator.next();

            minY = Double.MAX_VALUE;
            maxY = Double.MIN_VALUE;
            minX = Double.MAX_VALUE;
            maxX = Double.MIN_VALUE;

            // register all labels in this group and compute their extent
            for (Iterator it = portGroup.c(); it.hasNext();) {
                LabelLayoutData labelLayout = (LabelLayoutData) it.next();
                applyLabelBorders(dp, layout,
                        w2 + labelLayout.getX(), h2 + labelLayout.getY(),
                        labelLayout.getWidth(), labelLayout.getHeight(), true);

                minY = Math.min(minY, labelLayout.getY());
                maxY = Math.max(maxY, labelLayout.getY() + labelLayout.getHeight());
                minX = Math.min(minX, labelLayout.getX());
                maxX = Math.max(maxX, labelLayout.getX() + labelLayout.getWidth());
            }

            minY += h2;
            maxY += h2;
            minX += w2;
            maxX += w2;

            // register the restricted area for this group
            final YPoint center = portGroup.t();
            final double cx = center.getX() + w2;
            final double cy = center.getY() + h2;

            final boolean labelGoesToSpline = splineEdgeLookup.hasSplineEdges()
                    && splineEdgeLookup.isSplineEdge(HierarchicLayout.getOriginalEdge(portGroup.l(), data));
            // Port groups use a flat clearance of 15 for spline edges, independent of label
            // height, and apply it on all four sides of the group's extent.
            final double ddy = labelGoesToSpline ? 15.0f : 0f;

            final double top = minY - ddy, bottom = maxY + ddy;
            final double left = minX - ddy, right = maxX + ddy;

            // Side indices follow applyLabelBorders: 0 top, 1 right, 2 bottom, 3 left. Any other
            // value is rejected.
            switch (portGroup.p()) {
                case 0:
                    // Only a 2-unit-wide interval around the group center is restricted, at the
                    // group's outer label extent.
                    dp.createBorderLine(0, layout).setMinValue(cx - 1, cx + 1, top);
                    break;
                case 1:
                    dp.createBorderLine(1, layout).setMaxValue(cy - 1, cy + 1, right);
                    break;
                case 2:
                    dp.createBorderLine(2, layout).setMaxValue(cx - 1, cx + 1, bottom);
                    break;
                case 3:
                    dp.createBorderLine(3, layout).setMinValue(cy - 1, cy + 1, left);
                    break;
                default:
                    throw new IllegalStateException("Port label at unknown side!");
            }
        }
    }

    /**
     * Comparator which sorts label placements by the coordinate of their position.
     */

    private static class BorderOrderComparator implements Comparator<Object> {
        @Override
        public int compare(Object object, Object object1) {
            final ab lp1 = (ab) object;
            final ab lp2 = (ab) object1;

            // Sort them by coordinate.
            return Comparators.compare(lp1.j().b(), lp2.j().b());
        }
    }

    /**
     * Returns the position where the rectangle can be safely placed at or from the given
     * border under given settings. position bounds the result.
     * @param   box the label box
     * @param   border the border line to keep distance from
     * @param   distanceMin minimum distance between label and border
     * @param   position upper bound of the result if up is set, lower bound otherwise
     * @param   up flag for alignment 'up' or 'down'
     * @return  the computed y coordinate of the box center.
     */
    private static double computeBorderPosition(
            final YOrientedRectangle box,
            final BorderLine border,
            final double distanceMin,
            final double position, final boolean up) {
        final YPoint c = box.getCenter();
        if (up) {
            // The box is lifted by its distance to the border minus distanceMin. The result is
            // capped at position, so the label never ends up below it. For example, a center at
            // -10 with distance 8 and distanceMin 1 gives -3, and min(-15, -3) = -15.
            final double dy = bc.g(box).getDistanceTo(border) - distanceMin;
            return Math.min(position, c.y + dy);
        } else {
            // This mirrors the upward case: the result is never above position.
            final double dy = border.getDistanceTo(bc.e(box)) - distanceMin;
            return Math.max(position, c.y - dy);
        }
    }


    /**
     * Gets all node labels using constant 'LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY' from IDataProvider.
     * @param lg Layout graph instance.
     * @param node Node whose label data is returned.
     * @return Array of LabelLayoutData structures.
     */
    protected LabelLayoutData[] getNodeLabelData(final LayoutGraph lg, final Node node) {
        final IDataProvider dpLabels = lg.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
        // This returns null when the graph has no label provider, and callers check for that.
        return dpLabels != null ? (LabelLayoutData[]) dpLabels.get(node) : null;
    }

    /**
     * Updates borders of node regarding to given label metrics.
     * @param dp Node data.
     * @param layout Node layout.
     * @param ll x coordinate of the label's upper left corner.
     * @param bb y coordinate of the label's upper left corner.
     * @param dw Label width.
     * @param dh Label height.
     * @param pc Use 'true' to create the border lines if needed, 'false' to only update existing normalized border lines.
     */
    public void applyLabelBorders(
            final INodeData dp,
            final INodeLayout layout,
            final double ll,
            final double bb,
            final double dw,
            final double dh,
            final boolean pc) {
        BorderLine line;

        // Index 0 is the top line, constrained over the label's x-range at its top y.
        line = pc ? dp.createBorderLine(0, layout) : dp.getNormalizedBorderLine(0);
        // When pc is false, only existing normalized lines are updated; missing lines are skipped.
        if (line != null) {
            line.setMinValue(ll, ll + dw, bb);
        }

        // Index 1 is the right line, constrained over the y-range at the label's right x.
        line = pc ? dp.createBorderLine(1, layout) : dp.getNormalizedBorderLine(1);
        if (line != null) {
            line.setMaxValue(bb, bb + dh, ll + dw);
        }

        line = pc ? dp.createBorderLine(2, layout) : dp.getNormalizedBorderLine(2);
        if (line != null) {
            line.setMaxValue(ll, ll + dw, bb + dh);
        }

        line = pc ? dp.createBorderLine(3, layout) : dp.getNormalizedBorderLine(3);
        if (line != null) {
            line.setMinValue(bb, bb + dh, ll);
        }
    }
}
