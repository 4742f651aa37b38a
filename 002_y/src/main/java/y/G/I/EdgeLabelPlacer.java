/*
 * Makes edge lengths account for edge labels, then positions those labels on the final edges.
 * initialize saves the graph's minimum and preferred edge length providers and installs wrappers
 * that take the maximum with a per-edge label demand held in labelLengths. computeOffsets fills
 * that demand by routing label copies on a two-node scratch graph per edge, recording a
 * LabelPlacement for each label. applyPlacements or placeUnplaced then put labels on the laid-out
 * edges, and apply restores the saved providers, so calls must run in that order.
 */
package y.G.I;

import y.G.J_2;
import y.G.RA;
import y.G.T_2;
import y.G.mA;
import y.G.nA;
import y.G.tA;
import y.G.y_2;
import y.I.H;

/**
 * Helper class which computes the additional edge length needed by edge labels and
 * places the labels on the edges afterwards.
 */
class EdgeLabelPlacer {
    /**
     * Providers found before initialize replaced them; null when the graph had none, and apply
     * restores or removes accordingly.
     */
    private y.A.L minimumLengthDP;
    private y.A.L preferredLengthDP;
    /**
     * Per-edge label demand written by computeOffsets and read by the wrapper providers and
     * applyPlacements.
     */
    private y.A.M labelLengths;
    /**
     * Maps each original label to the LabelPlacement recorded for it in labelSpan.
     */
    private y.A.O placements;
    // A boolean data map, mapping edges to booleans that indicate whether an
    // edge had readjusted labels placed.
    private y.A.M placed;

    /**
     * Installs data providers that enlarge the minimum and preferred edge lengths
     * by the length demanded by the edge labels.
     */
    void initialize(final mA graph,
            final double defaultPreferredEdgeLength) {
        placements = y.E.g.ā();
        // Save the current providers before the ā calls below overwrite them, since both the
        // wrappers and apply need these references.
        preferredLengthDP = graph.Ă(E.ঋ);
        minimumLengthDP = graph.Ă(E.ۉ);
        placed = graph.ġ();
        labelLengths = graph.ġ();

        final y.E.D_2 wrappedMinimumEdgeLengthDP =
            new y.E.D_2() {
                public double ă(final Object edge) {
                    // The label demand only ever raises the length: demand 30 with original
                    // minimum 20 reports 30, while demand 10 leaves 20.
                    return Math.max(labelLengths.ă((y.A.J)edge),
                            minimumEdgeLength((y.A.J)edge));
                }
            };
        graph.ā(E.ۉ, wrappedMinimumEdgeLengthDP);
        // Preferred length is kept at least the enlarged minimum; keys that are not edges report
        // 0.
        graph.ā(E.ঋ, new y.E.D_2() {
            public double ă(final Object edge) {
                if (edge instanceof y.A.J) {
                    return Math.max(((y.A.L)wrappedMinimumEdgeLengthDP).ă((y.A.J)edge),
                            preferredEdgeLength((y.A.J)edge, defaultPreferredEdgeLength));
                } else {
                    return 0;
                }
            }
            public Object Ą(final Object dataHolder) {
                return new Double(ă(dataHolder));
            }
        });
    }

    private double minimumEdgeLength(final y.A.J edge) {
        // Without a saved provider the minimum is 0, so the label demand alone decides.
        return minimumLengthDP == null ? 0.0 : minimumLengthDP.ă(edge);
    }

    private double preferredEdgeLength(final y.A.J edge,
            final double defaultPreferredEdgeLength) {
        // Falls back to the default passed to initialize when no preferred provider was saved.
        return preferredLengthDP == null ? defaultPreferredEdgeLength : preferredLengthDP.ă(edge);
    }

    /**
     * Computes for each labeled edge the additional length its labels need beyond
     * the extent of its end nodes.
     */
    void computeOffsets(final mA graph,
            final X insets,
            final y.A.L nodeRects) {
        final y_2 router = newRouter();
        // Per node, the length the node itself already covers, subtracted from each label span
        // below.
        final y.A.K minimumNodeSize = y.E.g.ā(new double[graph.Ć()]);

        for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
            final y.A.V node = nc.ĉ();
            final y.I.K rect = nodeExtent(node, graph, nodeRects);
            minimumNodeSize.ā(node,
                    nodeMinimumLength(node, graph, rect));
        }

        for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
            final y.A.J edge = ec.ċ();
            final J_2[] labels = graph.Ĉ((Object)edge);
            if (labels != null && labels.length != 0) {
                // With no insets every labeled edge is measured; otherwise at least one end must
                // satisfy insets.Ă, the same filter placeUnplaced uses.
                if (insets == null
                        || (insets.Ă(edge.source()) || insets.Ă(edge.target()))) {
                    final double labelLength = labelSpan(graph, edge, router);
                    // Demand is span minus both end nodes' covered lengths: span 100, ends 20 and
                    // 15 give 65; a negative result loses to any non-negative original minimum in
                    // the max.
                    final double demand = labelLength - minimumNodeSize.ă(edge.source())
                        - minimumNodeSize.ă(edge.target());
                    labelLengths.ā(edge, demand);
                }
            }
        }
    }

    private static y.I.K nodeExtent(final y.A.V node, final mA graph,
            final y.A.L nodeRects) {
        y.I.K rect = nodeRects == null ? null
            : (y.I.K)nodeRects.Ą(node);
        if (rect == null) {
            rect = graph.ĕ(node);
        }
        return rect;
    }

    private double labelSpan(final mA graph, final y.A.J edge,
            y_2 router) {
        final J_2[] labels = graph.Ĉ((Object)edge);
        if (labels == null || labels.length == 0) {
            return 0;
        }
        // Scratch graph with just the edge's two ends, so routing the labels touches nothing in
        // the real graph.
        final RA layoutGraph = new RA();

        final y.A.V src = layoutGraph.ć();
        // Each scratch node is a square whose side is the length of the vector graph.Ď gives for
        // the original end node.
        final double srcHalf = vectorLength(graph.Ď(edge.source()));
        layoutGraph.ā(src, new y.I.K(srcHalf, srcHalf));

        final y.A.V tgt = layoutGraph.ć();
        final double tgtHalf = vectorLength(graph.Ď(edge.target()));
        layoutGraph.ā(tgt, new y.I.K(tgtHalf, tgtHalf));

        final y.A.J layoutGraphEdge = layoutGraph.ā(src, tgt);

        final J_2[] newLabels = new J_2[labels.length];
        for (int i = 0; i < labels.length; ++i) {
            // Route copies so the router edits them, not the original labels.
            newLabels[i] = copyLabel(labels[i]);
        }
        layoutGraph.ā(layoutGraphEdge, newLabels);

        y.F.Q.ā(graph, layoutGraph);
        // The router may change the copies' model parameters, which are copied back to the
        // originals below.
        router.Ă(layoutGraph);

        for (int i = 0; i < labels.length; ++i) {
            // Besides taking over the parameter, each label's position is recorded relative to the
            // scratch edge for applyPlacements.
            labels[i].setModelParameter(newLabels[i].getModelParameter());

            final LabelPlacement placement = new LabelPlacement();
            placement.record(newLabels[i], layoutGraphEdge, layoutGraph);
            placements.ā(labels[i], placement);
        }

        final y.I.O srcP = layoutGraph.đ(src);
        final y.I.O tgtP = layoutGraph.đ(tgt);
        // Measures between the scratch end nodes after routing, the same measure record stores as
        // edgeLength.
        return y.I.O.Ą(srcP, tgtP);
    }

    private static y_2 newRouter() {
        return new Q();
    }

    private static J_2 copyLabel(final J_2 label) {
        final tA newLabel = new tA();
        newLabel.setModel(label.getLabelModel());
        newLabel.setModelParameter(label.getModelParameter());
        newLabel.setDescriptor(label.getPreferredPlacementDescriptor());
        // The oriented box is copied too, so the copy has the original's size and orientation.
        newLabel.ă(label.getOrientedBox());
        return newLabel;
    }

    private static double vectorLength(final y.I.M m) {
        // Euclidean length of the two components; (3, 4) gives 5.
        return Math.sqrt(m.ʳ*m.ʳ + m.ʴ*m.ʴ);
    }

    private static double nodeMinimumLength(final y.A.V node,
            final mA graph, final y.I.K nodeRect) {
        final nA haloData = nA.Ă(graph, node);
        // Takes half of each box dimension plus the smaller of a pair of halo values and keeps the
        // smaller sum: halves 10 and 20 with all halo values 5 give 15.
        return Math.min(nodeRect.ʴ*.5 + Math.min(haloData.ą, haloData.Ą)
                ,
                nodeRect.ʳ*.5 + Math.min(haloData.Ć, haloData.Ă));
    }

    void applyPlacements(final mA graph,
            final y.G.I.B.e insets) {
        for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
            final y.A.J edge = ec.ċ();
            // Only edges with a nonzero demand qualify, and with insets given neither end may
            // satisfy insets.ā.
            if (labelLengths.ă(edge) != 0
                    && (insets == null
                        || (!insets.ā(edge.source()) && !insets.ā(edge.target()))))
            {
                final J_2[] labels = graph.Ĉ((Object)edge);
                for (int i = 0; i < labels.length; ++i) {
                    ((LabelPlacement)placements.Ą(labels[i])).apply
                        (labels[i], edge, graph);
                }
                // Marks the edge so placeUnplaced leaves it alone.
                placed.ā(edge, true);
            }
        }
    }

    private void placeLabels(final y.A.J orig, final mA graph,
            y_2 router) {
        final J_2[] labels = graph.Ĉ((Object)orig);
        if (labels == null || labels.length == 0) {
            return;
        }
        final RA layoutGraph = new RA();

        final y.A.V source = layoutGraph.ć();
        // Unlike labelSpan, the scratch nodes take the real node boxes.
        layoutGraph.ā(source, graph.ĕ(orig.source()));

        final y.A.V target = layoutGraph.ć();
        layoutGraph.ā(target, graph.ĕ(orig.target()));

        final y.A.J layoutGraphEdge = layoutGraph.ā(source, target);

        final J_2[] newLabels = new J_2[labels.length];
        for (int i = 0; i < labels.length; ++i) {
            newLabels[i] = copyLabel(labels[i]);
        }
        layoutGraph.ā(layoutGraphEdge, newLabels);

        y.F.Q.ā(graph, layoutGraph);

        final y.A.L originalHalo = graph.Ă(nA.ā);
        // Forwards halo data only for the two scratch nodes, mapped back to the original ends;
        // every other key gets null.
        layoutGraph.ā(nA.ā, new y.E.D_2() {
            public Object Ą(final Object dataHolder) {
                if (originalHalo == null ||
                        (dataHolder != source && dataHolder != target)) {
                    return null;
                } else {
                    final y.A.V node = (dataHolder == source) ? orig.source() : orig.target();
                    return originalHalo.Ą(node);
                }
            }
        });
        router.Ă(layoutGraph);
        // Removed right after routing so the provider does not outlive this call.
        layoutGraph.ą(nA.ā);

        for (int i = 0; i < labels.length; ++i) {
            final LabelPlacement placement = new LabelPlacement();
            placement.record(newLabels[i], layoutGraphEdge, layoutGraph);
            // Recorded on the scratch edge, then applied at once to the original edge.
            placement.apply(labels[i], orig, graph);
        }
    }

    void placeUnplaced(final mA graph, final X insets) {
        final y_2 router = newRouter();
        for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
            final y.A.J edge = ec.ċ();
            // Handles edges that applyPlacements did not mark.
            if (!placed.Ă(edge)
                    && (insets == null
                        || (insets.Ă(edge.source()) || insets.Ă(edge.target()))))
            {
                placeLabels(edge, graph, router);
            }
        }
    }

    void apply(final mA graph) {
        if (this.minimumLengthDP != null) {
            // Restores the saved provider, or removes the wrapper when nothing was saved.
            graph.ā(E.ۉ, this.minimumLengthDP);
        } else if (graph.Ă(E.ۉ) != null) {
            graph.ą(E.ۉ);
        }
        graph.ā(labelLengths);
        graph.ā(placed);
        if (this.preferredLengthDP != null) {
            graph.ā(E.ঋ, this.preferredLengthDP);
        } else if (graph.Ă(E.ঋ) != null) {
            graph.ą(E.ঋ);
        }
    }

    /**
     * Stores a label position relative to an edge so it can be moved onto an edge of another
     * position and length.
     */
    private static class LabelPlacement {
        private final static H DEFAULT_DIRECTION = new H(0,1);
        private y.I.O offset; // The labels point relative to the source node.
        private H direction; // The up direction of the label box.
        private double edgeLength;

        void record(final J_2 label, final y.A.J edge, final mA graph) {
            final y.I.O source = graph.đ(edge.source());
            final y.I.O target = graph.đ(edge.target());
            final T_2 routing = graph.Ċ(edge);
            final y.I.N labelBox = label.getLabelModel().ā(label.getOrientedBox().ǎ(),
                    routing,
                    graph.ć((Object)edge.source()),
                    graph.ć((Object)edge.target()),
                    label.getModelParameter());
            final y.I.O labelPos = labelBox.ǒ();
            // The first component is the sideways offset and the second, taken as an absolute
            // value, is used by apply as distance along the edge from the source.
            offset = new y.I.O(labelPos.ā()-source.ā(), Math.abs(labelBox.ǒ().Ă() - source.Ă()));
            edgeLength = y.I.O.Ą(source, target);
            direction = new H(labelBox.getUpX(), labelBox.getUpY());
        }

        void apply(final J_2 label, final y.A.J edge, final mA auxGraph) {
            final y.I.O source = auxGraph.đ(edge.source());
            final y.I.O target = auxGraph.đ(edge.target());
            final H edgeDir = new H(target, source);
            // Angle from the fixed (0, 1) direction to the new edge direction, used to rotate the
            // recorded up vector.
            final double rotation = H.Ą(DEFAULT_DIRECTION, edgeDir);
            final H newDirection = this.direction.Ă(rotation);

            // Ratio of new to recorded edge length: recorded 100, new 50 gives 0.5.
            final double scaleFactor = edgeDir.Ą() / edgeLength;

            // dir aliases edgeDir, so the in-place changes below also alter edgeDir; scaleFactor
            // is taken first for that reason.
            final H dir = edgeDir;
            dir.ă();
            final H offsetDirNorm = H.ă(dir);
            offsetDirNorm.ă();
            y.I.O loc;
            final y.G.A_2 pd = label.getPreferredPlacementDescriptor();
            // With along-offset 30, recorded length 100 and new length 50, the first branch places
            // at 15 from the source, the second also 15 but stretches on longer edges, and the
            // last goes 35 back from the target.
            if (pd.Ė() || pd.ē()) {
                dir.ā(offset.Ă() * Math.min(1,scaleFactor));
                loc = H.ā(source, dir);
            } else if (pd.ĝ()) {
                dir.ā(offset.Ă() * scaleFactor);
                loc = H.ā(source, dir);
            } else {
                dir.ā(-(edgeLength - offset.Ă())
                        * Math.min(1,scaleFactor));
                loc = H.ā(target, dir);
            }

            // Shifts sideways along the normalized perpendicular by the negated first offset
            // component.
            offsetDirNorm.ā(-offset.ā());
            final y.I.O finalPosition = H.ā(loc, offsetDirNorm);

            // Same size as the label's box, with the rotated up vector.
            final y.I.N newLabelBox =
                new y.I.N(0, 0, label.getOrientedBox().getWidth(),
                        label.getOrientedBox().getHeight(), newDirection.ā(), newDirection.Ă());
            newLabelBox.Ĉ(finalPosition);

            final T_2 routing = auxGraph.Ċ(edge);
            // Converts the final box into a model parameter for the edge's actual routing and end
            // nodes.
            label.setModelParameter(label.getLabelModel().ā(newLabelBox,
                        routing,
                        auxGraph.ć((Object)edge.source()),
                        auxGraph.ć((Object)edge.target())));
        }
    }
}
