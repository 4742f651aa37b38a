/*
 * Prepares per-node descriptors (G objects) for a layout step run by the base class g, then undoes
 * that setup. ā(graph, core, selection) reads descriptors from BA.Ấ into the shared descriptors
 * field and returns false unless a selected node has kind 1. Otherwise it saves the providers
 * under O_2.ㄐ and O_2.ㄓ and installs ones that answer with a node's source group id.
 * adjustDescriptors and ă put replacement descriptors into the shared newDescriptors map. ā(graph)
 * calls super, puts the two saved providers back and releases that map. Ă(source, target) compares
 * bus ids and ā(dp, v) builds the Settings cost table.
 */
package y.G.C;

import java.util.HashSet;
import java.util.Iterator;

import y.G.O_2;
import y.G.mA;

class DescriptorLayouter extends g {
    private final BA configuration;
    /**
     * Read later by the installed providers, by ă and by Ă(source, target); Ă returns false while
     * it is null.
     */
    private y.A.L descriptors;
    /**
     * Providers found under O_2.ㄐ and O_2.ㄓ before they were replaced; ā(graph) reinstates them,
     * or removes the keys when these are null.
     */
    private y.A.L savedDpA;
    private y.A.L savedDpB;

    /**
     * Replacement descriptors, created lazily by adjustDescriptors or ă and released in ā(graph);
     * stays null when no node needs one.
     */
    private y.A.M newDescriptors;

    DescriptorLayouter(BA configuration) {
        this.configuration = configuration;
    }

    protected boolean ā(mA graph, y.G.y_2 partitionCore, y.A.L selectedNodes) {
        boolean guard = Z.ჳ;

        ę = true;
        đ = true;
        Ă = false;
        ċ = false;
        Ĉ = true;

        if (configuration.isGridEnabled()) {
            ė = configuration.ي();
            ě = configuration.getGrid().getOrigin();
            if (guard) {
                ė = 0.0d;
            }
        } else {
            ė = 0.0d;
        }

        // Set as soon as one selected node has a descriptor of kind 1, and the scan stops at that
        // node.
        boolean linearPartitionCellsOnly = false;
        descriptors = graph.Ă(BA.Ấ);
        y.A.X nodes = graph.ą();
        do {
            if (!nodes.ă()) {
                break;
            }
            y.A.J node = nodes.ċ();
            if (selectedNodes.Ă(node)) {
                G nodeInfo = (G) descriptors.Ą(node);
                if (nodeInfo != null && nodeInfo.getKind() == 1) {
                    linearPartitionCellsOnly = true;
                    if (!guard) {
                        break;
                    }
                }
            }
            nodes.Ă();
            if (guard) {
                break;
            }
        } while (!guard);
        // With no such node the method reports false and installs no provider.
        if (!linearPartitionCellsOnly) {
            return false;
        }

        // The current provider is kept so ā(graph) can restore it; the replacement reads the
        // descriptors field on every call and answers null for nodes without a descriptor.
        savedDpA = graph.Ă(O_2.ㄐ);
        graph.ā(O_2.ㄐ, new y.E.D_2() {
            public Object Ą(Object nodeObj) {
                G descriptor = (G) descriptors.Ą(nodeObj);
                if (descriptor != null) {
                    return descriptor.getSourceGroupId();
                } else {
                    return null;
                }
            }
        });

        // Saved and replaced the same way; this provider also answers with the source group id.
        savedDpB = graph.Ă(O_2.ㄓ);
        graph.ā(O_2.ㄓ, new y.E.D_2() {
            public Object Ą(Object nodeObj) {
                G descriptor = (G) descriptors.Ą(nodeObj);
                if (descriptor != null) {
                    return descriptor.getSourceGroupId();
                } else {
                    return null;
                }
            }
        });

        return true;
    }

    void adjustDescriptors(mA graph, final y.A.L descriptorDp) {
        boolean guard = Z.ჳ;
        // Reset so the overlay below is installed only when this call adds an entry.
        newDescriptors = null;

        final y.A.L originalSelectionDp = graph.Ă(configuration.getSelectionKey());
        // A node counts only when the configuration accepts it against the original selection
        // provider and it has no descriptor or an unfixed one, so fixed nodes never get a copy.
        final y.A.L selectedNodes = new y.E.D_2() {
            public boolean Ă(Object nodeObj) {
                y.A.J node = (y.A.J) nodeObj;
                return configuration.Ċ(node, originalSelectionDp)
                    &&
                    (
                        descriptorDp.Ą(node) == null
                        || !((G) descriptorDp.Ą(node)).isFixed()
                    );
            }
        };

        // The provider returned by Ă decides which selected nodes keep their descriptor; when it
        // is null no copies are made and BA.Ấ is left as it is.
        y.A.L tmp = Ă(graph, configuration, selectedNodes);
        final y.A.L partitionCellNodes = tmp;

        if (partitionCellNodes != null) {
            y.A.X nodes = graph.ą();
            do {
                if (!nodes.ă()) {
                    break;
                }
                y.A.J node = nodes.ċ();
                if (guard) {
                    return;
                }
                if (selectedNodes.Ă(node)) {
                    // A missing descriptor is replaced by one built from a fresh Object, whose ids
                    // then feed the copy below.
                    G descriptor = descriptorDp.Ą(node) == null ?
                        new G(new Object()) : (G) descriptorDp.Ą(node);
                    // Only nodes this provider rejects get a copy, which keeps bus, source and
                    // target group ids and passes true as the flag argument.
                    if (!partitionCellNodes.Ă(node)) {
                        if (newDescriptors == null) {
                            newDescriptors = graph.ġ();
                        }
                        G copy = new G(descriptor.getBusId(), true, descriptor.getSourceGroupId(), descriptor.getTargetGroupId());
                        newDescriptors.ā(node, copy);
                    }
                }
                nodes.Ă();
            } while (!guard);
        }

        if (newDescriptors != null) {
            // Entries in newDescriptors win and every other node falls back to descriptorDp. The
            // map is read through the field on each call, so entries ă adds later also show
            // through.
            graph.ā(BA.Ấ, new y.E.D_2() {
                public Object Ą(Object nodeObj) {
                    if (newDescriptors.Ą(nodeObj) != null) {
                        return newDescriptors.Ą(nodeObj);
                    } else {
                        return descriptorDp.Ą(nodeObj);
                    }
                }
            });
        }
    }

    public void ā(mA graph) {
        boolean guard = Z.ჳ;
        super.ā(graph);

        if (savedDpA != null) {
            graph.ā(O_2.ㄐ, savedDpA);
            if (guard) {
                graph.ą(O_2.ㄐ);
            }
        } else {
            graph.ą(O_2.ㄐ);
        }
        savedDpA = null;

        if (savedDpB != null) {
            graph.ā(O_2.ㄓ, savedDpB);
            if (guard) {
                graph.ą(O_2.ㄓ);
            }
        } else {
            graph.ą(O_2.ㄓ);
        }
        savedDpB = null;

        // The map is handed to graph.ā and dropped, so the next run starts without it.
        if (newDescriptors != null) {
            graph.ā(newDescriptors);
            newDescriptors = null;
        }
    }

    protected double Ă() {
        return configuration.getMinimumNodeDistance();
    }

    protected void ă(mA graph) {
        boolean guard = Z.ჳ;
        // y_2.ā splits all nodes into groups using the stored descriptors, and each group is
        // processed on its own.
        y_2.H[] groups = y_2.ā(graph, graph.ą(), descriptors);
        int cc = 0;

        do {
            if (cc >= groups.length) {
                break;
            }
            y_2.H g = groups[cc];
            y.A.A_2 nodes = new y.A.A_2();
            y.A.A_2 savedNodes = new y.A.A_2();
            y.A.X nc = g.ă();
            do {
                if (!nc.ă()) {
                    break;
                }
                y.A.J node = nc.ċ();
                b nodeSettings = ą(node);
                // Marked nodes are skipped. Movable ones go to savedNodes and the rest to nodes,
                // the two lists that ā(graph, nodes, savedNodes) works from.
                if (!nodeSettings.isMarked()) {
                    if (nodeSettings.isMovable()) {
                        savedNodes.add(node);
                        if (guard) {
                            nodes.add(node);
                        }
                    } else {
                        nodes.add(node);
                    }
                }
                nc.Ă();
                if (guard) {
                    break;
                }
            } while (!guard);

            // nodes that may be moved are given a fresh descriptor
            HashSet optimizationMoveableNodes = ā(graph, nodes, savedNodes);
            if (optimizationMoveableNodes != null && !optimizationMoveableNodes.isEmpty()) {
                if (newDescriptors == null) {
                    newDescriptors = graph.ġ();
                }
                for (Iterator it = optimizationMoveableNodes.iterator(); it.hasNext(); ) {
                    y.A.J node = (y.A.J) it.next();
                    // The fresh descriptor uses a new Object and the true flag. When the node had
                    // a descriptor, it also keeps that descriptor's source group, target group and
                    // kind.
                    G nodeInfo = descriptors.Ą(node) == null ?
                        new G(new Object(), true) :
                        new G(new Object(), true, ((G) descriptors.Ą(node)).getSourceGroupId(), ((G) descriptors.Ą(node)).getTargetGroupId(), ((G) descriptors.Ą(node)).getKind());
                    newDescriptors.ā(node, nodeInfo);
                    if (guard) {
                        break;
                    }
                }
            }

            cc++;
            if (guard) {
                break;
            }
        } while (!guard);
    }

    protected boolean Ă(y.A.J source, y.A.J target) {
        // Matches only when both nodes have descriptors with equal bus ids, two null bus ids
        // counting as equal.
        if (descriptors != null) {
            G srcDescriptor = (G) descriptors.Ą(source);
            G tgtDescriptor = (G) descriptors.Ą(target);

            if (srcDescriptor != null && tgtDescriptor != null) {
                return (srcDescriptor.getBusId() == null ? tgtDescriptor.getBusId() == null : srcDescriptor.getBusId().equals(tgtDescriptor.getBusId()));
            }
        }
        return false;
    }

    protected b ā(y.A.L dp, y.A.J v) {
        // Only value7 (crossing cost) and value3 (minimum edge distance) come from the
        // configuration; every other value keeps its default.
        Settings settings = new Settings(dp.Ă(v));
        settings.value7 = configuration.getCrossingCost();
        settings.value3 = configuration.getMinimumEdgeDistance();

        return settings;
    }

    private static class Settings extends b {
        /**
         * Each getter returns one of these fields, č repeats Ą's crossing cost, and ċ and Č answer
         * false.
         */
        private double value1 = 10.0;
        
        private double value2 = 10.0;
        
        private double value3 = 3.0;
        
        private double value4 = 5.0;
        
        private double value5 = 10.0;
        
        private double value6 = 10.0;
        
        private double value7 = 1.0;
        
        private double value8 = 13.0;
        
        private double value9 = 3000.0;
        
        private double value10 = 13.0;
        
        private double value11 = 20.0;
        
        private double value12 = 3.0;
        
        private double value13 = 4.5;
        
        private double value14 = 10000.0;

        public Settings(boolean useSimulatedAnnealing) {
            super(useSimulatedAnnealing);
        }

        public boolean ċ() {
            return false;
        }

        protected double Ĉ() {
            return value1;
        }

        protected double ĕ() {
            return value2;
        }

        protected double Ĕ() {
            return value3;
        }

        protected double đ() {
            return value4;
        }

        protected double Ċ() {
            return value5;
        }

        protected double ā() {
            return value6;
        }

        protected double Ą() {
            return value7;
        }

        protected double č() {
            return Ą();
        }

        protected double ē() {
            return value8;
        }

        protected double Ć() {
            return value9;
        }

        protected double ć() {
            return value10;
        }

        protected double ď() {
            return value11;
        }

        protected double Ď() {
            return value12;
        }

        protected double ą() {
            return value13;
        }

        protected double Ă() {
            return value14;
        }

        protected boolean Č() {
            return false;
        }
    }

}
