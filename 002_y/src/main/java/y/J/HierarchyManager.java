package y.J;

import java.awt.geom.Rectangle2D;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import y.G.T_2;

/**
 *  A {@link y.J.tB} that maintains the geometry of a group node's edges
 * relative to its {@link y.J.A.A_2 graph hierarchy}.
 *  <p>
 * Maintaining inter-edge ports is enabled by default. See 
 * {@link #setEnabled(boolean)}.
 * </p>
 * @see #setEnabled(boolean) 
 */ 
public class HierarchyManager implements tB {
    private static final String SOURCE_PORT_KEY = "HierarchyManager.InterEdgeData.SOURCE_PORT";
    private static final String TARGET_PORT_KEY = "HierarchyManager.InterEdgeData.TARGET_PORT";
    
    private boolean enabled;
    /**
     * Entries are keyed weakly by group, so a group that is no longer referenced elsewhere drops
     * its data.
     */
    private WeakHashMap nodeData;
    
    
    /**
     * Creates a new instance of HierarchyManager
     */
    public HierarchyManager() {
        enabled = true;
        nodeData = new WeakHashMap();
    }

    /** 
     * Returns whether this instance is enabled.
     * @see #setEnabled(boolean)
     */
    public boolean isEnabled() {
        return enabled;
    }

    /** 
     * Specifies whether this instance should be enabled or not.
     * @param enabled whether inter-edge ports are recorded and restored
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onNodeAdded(y.A.V group) {
        NodeData data = createNodeData();
        // This replaces any data already recorded for the group.
        nodeData.put(group, data);
        addEdges(group);
    }
    
    public void onNodeRemoved(y.A.V group) {
        NodeData data = (NodeData)nodeData.get(group);
        if(data == null) return;
        // The recorded edges are copied into a list first because the map is cleared right after.
        // Removal must run before clear and nodeData.remove, since applyEdgeData looks the data up
        // by group.
        removeEdges(new y.A.A_2(data.edgeData.keySet().iterator()), group);
        data.edgeData.clear();
        nodeData.remove(group);
    }

    /**
     * Returns the edges whose geometry is recorded for <code>group</code>.
     */
    protected y.A.A_2 getRelevantEdges(y.A.V group) {
        y.J.A.A_2 h = y.J.A.A_2.Ą(group.getGraph());
        // This returns an empty list when there is no hierarchy or when h.Ĉ(group) holds.
        if(h != null && !h.Ĉ(group)) return h.Ę(group) ? getInterEdges(group, group.getGraph()) : getEdges(group);
        else return new y.A.A_2();
    }

    /**
     * Callback method for each relevant edge of a group when the group is added.
     * <p> The default implementation records the edge's end points relative to the group,
     * its path, and, if this instance is enabled, its inter-edge ports.
     * </p> 
     */
    protected void onEdgeAdded(y.A.J e, y.A.V group) {
        computeEdgeData(e, group);
    }

    /**
     * Callback method for each recorded edge of a group when the group is removed.
     * <p> The default implementation restores the recorded geometry and ports
     * if the edge still belongs to a graph.
     * </p> 
     */
    protected void onEdgeRemoved(y.A.J e, y.A.V group) {
        // An edge that is no longer in a graph is not touched.
        if(e.getGraph() != null) applyEdgeData(e, group);
    }

    private void addEdges(y.A.V group) {
        y.A.X ic = getRelevantEdges(group).ƕ();
        while(ic.ă()) {
            y.A.J edge = ic.ċ();
            onEdgeAdded(edge, group);
            ic.Ă();
        }
    }
    private void removeEdges(y.A.A_2 l, y.A.V group) {
        y.A.X ic = l.ƕ();
        while(ic.ă()) {
            y.A.J edge = ic.ċ();
            onEdgeRemoved(edge, group);
            ic.Ă();
        }
    }
    private void collectNodes(y.A.V node, y.J.A.A_2 gh, y.A.W l, boolean[] bs) {
        l.add(node);
        if(gh.Ę(node)) {
            for(y.A.F nc = gh.ă(node); nc.ă(); nc.Ă()) {
                y.A.V child = nc.ĉ();
                bs[child.index()] = true;
                collectNodes(child, gh, l, bs);
            }
        }
    }
    /**
     * Determines whether an <code>e</code> in the graph <code>g</code> is an interedge.
     */
    protected boolean isInterEdge(y.A.J e, gA g) {
        y.A.L f = getInterEdgeFilter(g);
        return f != null && f.Ă(e);
    }
    private y.A.A_2 getInterEdges(y.A.V group, y.A.E graph) {
        y.J.A.A_2 gh = y.J.A.A_2.Ą(graph);
        y.A.W nodes = new y.A.W();
        // The array is indexed by node index(), so it must cover every node of the graph.
        boolean[] bs = new boolean[graph.Ĝ()];
        collectNodes(group, gh, nodes, bs);
        
        y.A.A_2 result = new y.A.A_2();
        for(y.A.F nc = nodes.Ƙ(); nc.ă(); nc.Ă()) {
            y.A.V node = nc.ĉ();
            for(y.A.X ec = node.edges(); ec.ă(); ec.Ă()) {
                y.A.J edge = ec.ċ();
                // bs marks only descendants of the group. An edge whose other end is a descendant
                // is skipped unless it is visited from the group itself.
                if(node != group && bs[edge.opposite(node).index()]) continue;
                result.add(edge);
            }
        }
        return result;
    }    
    private static y.A.L getInterEdgeFilter(gA g) {
        y.A.L f = g.Ă(JB.Ŷ);
        if(f == null) {
            if(g.getModelFactory() != null && g.getModelFactory().getRoot() != g) {
                f = g.getModelFactory().getRoot().Ă(JB.Ŷ);
            }
        }
        return f;
    }
    private y.A.A_2 getEdges(y.A.V group) {
        return new y.A.A_2(group.edges());
    }
    
    private NodeData createNodeData() {
        return new NodeData();
    }
    private NodeData getNodeData(y.A.V group) {
        // Data is created on first use, so computeEdgeData also works for groups never passed to
        // onNodeAdded.
        if(nodeData.containsKey(group)) return (NodeData)nodeData.get(group);
        else {
            NodeData data = createNodeData();
            nodeData.put(group, data);
            return data;
        }
    }
    private void computeEdgeData(y.A.J e, y.A.V group) {
        NodeData gData = getNodeData(group);
        final gA g = (gA)e.getGraph();
        
        y.I.O sp = g.Ĕ(e); // absolute source point
        y.I.O tp = g.Đ(e); // absolute target point
        y.I.O gc = g.đ(group);
        double w = g.Ē(group) / 2;
        double h = g.ę(group) / 2;
        // Offsets are stored relative to gc and divided by half the group's size, so they scale if
        // the group is resized. For example, gc.x = 100 with width 40 gives w = 20, and a source x
        // of 110 is stored as 0.5. A zero width or height stores 0 instead of dividing by zero.
        y.I.O relSp = new y.I.O(w == 0 ? 0 : (sp.ā() - gc.ā()) / w, h == 0 ? 0 : (sp.Ă() - gc.Ă()) / h);
        y.I.O relTp = new y.I.O(w == 0 ? 0 : (tp.ā() - gc.ā()) / w, h == 0 ? 0 : (tp.Ă() - gc.Ă()) / h);
        
        boolean interEdge = isInterEdge(e, g);
        // Both sides stay 3 unless this is an inter-edge that touches the group at that end. They
        // are read back only for inter-edges.
        byte sSide = 3;
        byte tSide = 3;
        if(interEdge) {
            y_2 ld = g.ę(e);

            if(e.source() == group) sSide = eA.ā(null, ld, true, (byte) 0);
            if(e.target() == group) tSide = eA.ā(null, ld, false, (byte) 0);
        }
        
        EdgeData data = new EdgeData(interEdge, sSide, tSide, new y.G.MA(g.Ē(e)), e.source(), e.target());
        data.sourceOffset = relSp;
        data.targetOffset = relTp;
        
        if(isEnabled()) {
            y.J.A.A_2 gh = g.getModelFactory();
            
            if(gh != null) {
                if(gh.Ę(group)) {
                    final boolean source = gh.ā(e.source()) == group;
                    final boolean target = gh.ā(e.target()) == group;
                    // Ports are recorded only when exactly one end's parent is the group. When
                    // both or neither end has it, no port is recorded.
                    if(source ^ target) {
                        if(source) { // inter-edge source relative to group
                            final fA sp2 = fA.getSourcePort(g.ę(e)); 
                            if(sp2 != null && isPortCompatible(sp2, g.Ģ(e.source()))) data.sourcePort = sp2;
                        }
                        if(target) { // inter-edge target relative to group as above
                            final fA tp2 = fA.getTargetPort(g.ę(e));
                            if(tp2 != null && isPortCompatible(tp2, g.Ģ(e.target()))) data.targetPort = tp2;
                        }
                    }

                } else if(gh.Ă(group)) {
                    if(gh.Ć(e)) { // is inter-edge
                        if(e.source() == group) data.sourcePort = findPort(gh, e, group, true);
                        if(e.target() == group) data.targetPort = findPort(gh, e, group, false);
                    }
                }
            }
        }
        
        gData.edgeData().put(e, data);
    }
    private static boolean isPortCompatible(fA p, LA r) {
        return fA.ā(p, r);
    }
    
    private static fA findPort(y.J.A.A_2 gh, y.A.J e, y.A.V group, boolean source) {
        Map ports = (Map)getStored(gh, e, source ? SOURCE_PORT_KEY : TARGET_PORT_KEY);
        if(ports != null && !ports.isEmpty()) {
            final y.A.V end = source ? gh.Ă(e) : gh.ā(e);
            // The port is looked up under the recorded end itself, or under the node gh.Ă resolves
            // for that end and the group. This matches the keys written by storePort.
            final y.A.V nearest = end == group ? end : gh.Ă(end, gh.Ė(group));
            return (fA)ports.get(nearest);
        } else return null;
    }
    private void applyEdgeData(y.A.J e, y.A.V group) {
        NodeData gData = (NodeData)nodeData.get(group);
        EdgeData eData = (EdgeData)gData.edgeData().get(e);
        // An edge with nothing recorded for this group is left unchanged.
        if(eData == null) return;
        
        y.A.E eg = group.getGraph();
        // Geometry can only be restored in a gA. Any other graph leaves the edge as it is.
        if(!(eg instanceof gA)) return;
        gA g = (gA)eg;

        y.A.V source = e.source();
        y.A.V target = e.target();
        
        // apply coordinates
        T_2 eData_bends = eData.path;
        y.I.O sp = eData_bends.getSourcePoint();
        y.I.O tp = eData_bends.getTargetPoint();

        double offsetSX = eData.sourceOffset.ā();
        double offsetSY = eData.sourceOffset.Ă();
        double offsetTX = eData.targetOffset.ā();
        double offsetTY = eData.targetOffset.Ă();
        // This reverses the scaling from computeEdgeData using the group's current size. With
        // width 40, an offset of 0.5 becomes 10 before the group coordinate is added.
        offsetSX *= g.Ē(group) / 2;
        offsetSY *= g.ę(group) / 2;
        offsetTX *= g.Ē(group) / 2;
        offsetTY *= g.ę(group) / 2;
        
        double absSX = g.Ĕ(group) + offsetSX;
        double absSY = g.Đ(group) + offsetSY;
        double absTX = g.Ĕ(group) + offsetTX;
        double absTY = g.Đ(group) + offsetTY;
        Rectangle2D.Double rect;
        y.G.GA bounds;
        bounds = g.ć((Object) source);
        // The bounds are grown by 1 on every side so a point lying exactly on the node border
        // still counts as inside. A point outside falls back to g.đ(source).
        rect = new Rectangle2D.Double(bounds.getX() - 1, bounds.getY() - 1, bounds.getWidth() + 2, bounds.getHeight() + 2);
        sp = rect.contains(absSX, absSY) ? new y.I.O(absSX, absSY) : g.đ(source);
        bounds = g.ć((Object) target);
        rect = new Rectangle2D.Double(bounds.getX() - 1, bounds.getY() - 1, bounds.getWidth() + 2, bounds.getHeight() + 2);
        tp = rect.contains(absTX, absTY) ? new y.I.O(absTX, absTY) : g.đ(target);
        
        
        g.ā(new y.A.A_2(e).ƕ());
        y_2 ldtemp = g.ę(e);
        ldtemp.clearBends(); // very important, otherwise double bends occur
        boolean applySSP = isEndFree(e, group, true);
        boolean applySTP = isEndFree(e, group, false);
        
        // The bends are appended one by one, so the cleared path above is what keeps them from
        // adding to the old ones.
        for(int j = 0; j < eData_bends.pointCount(); j++) {
            y.I.O origin = eData_bends.getPoint(j);
            ldtemp.addPoint(origin.ā(), origin.Ă());
        }
        
        // A free end is placed relative to the group again. Otherwise the recorded end point is
        // put back as it was.
        if(applySSP) {
            g.Ă(e, sp);
        } else ldtemp.setSourcePoint(eData_bends.getSourcePoint());
        if(applySTP) {
            g.Ą(e, tp);
        } else ldtemp.setTargetPoint(eData_bends.getTargetPoint());

        if(eData.interEdge) { 
            // restore the recorded sides
            if(applySSP) eA.ā(null, ldtemp, true, eData.sourceSide);
            if(applySTP) eA.ā(null, ldtemp, false, eData.targetSide);
        }
        
        // apply ports
        if(isEnabled()) {
            y.J.A.A_2 gh = g.getModelFactory();
            if(gh != null) {
                if(gh.Ă(group)) {
                    if(gh.Ć(e)) {
                        if(applySSP) {
                            storePort(gh, e, eData, true);
                            // After the port is stored in the edge's hierarchy data, it is dropped
                            // from the record.
                            eData.sourcePort = null;
                        }
                        if(applySTP) {
                            storePort(gh, e, eData, false);
                            eData.targetPort = null;
                        }
                        // A recorded inter-edge keeps its ports in the hierarchy data, so the port
                        // binding below is skipped for it.
                        return;
                    }
                } 
                if(gh.Ę(group)) {
                    final boolean isSource = gh.ā(e.source()) == group;
                    final boolean isTarget = gh.ā(e.target()) == group;
                    if(isSource ^ isTarget) {
                        y_2 ld = g.ę(e);
                        if(isSource)  fA.bindSourcePort(eData.sourcePort, ld);
                        if(isTarget)  fA.bindTargetPort(eData.targetPort, ld);
                    }
                }
            }
        }
    }
    private static void storePort(y.J.A.A_2 gh, y.A.J e, EdgeData data, boolean source) {
        final y.A.V target = (y.A.V)(source ? data.source : data.target).get();
        final fA tp = source ? data.sourcePort : data.targetPort;
        final String key = source ? SOURCE_PORT_KEY : TARGET_PORT_KEY;
        Map ports = (Map)getStored(gh, e, key);
        if(ports == null) {
            ports = new WeakHashMap();
            putStored(gh, e, key, ports);
        }
        // Ports are keyed by the end node recorded when the group was added, not by the edge's
        // current end.
        ports.put(target, tp);
    }
    private static Object getStored(y.J.A.A_2 gh, y.A.J e, String key) {
        return gh.ą(e).Ă(key);
    }
    private static void putStored(y.J.A.A_2 gh, y.A.J e, String key, Object data) {
        gh.ą(e).ā(key, data);
    }
    /**
     * Determines whether the end of <code>e</code> recorded for <code>group</code> is to be
     * placed relative to the group again. This is the case if the recorded end node is the group
     * itself or differs from the edge's current end node.
     * @param e the edge that is queried
     * @param group the group whose recorded data is used
     * @param source <code>true</code> dictates that the source is observed, otherwise target
     * @return <code>false</code> if no data is recorded for <code>e</code> and <code>group</code>
     */
    protected boolean isEndFree(y.A.J e, y.A.V group, boolean source) {
        NodeData gData = (NodeData)nodeData.get(group);
        if(gData == null) return false;
        EdgeData eData = (EdgeData)gData.edgeData().get(e);
        if(eData == null) return false;
        // An end counts as free if it was the group itself or has changed since recording. Without
        // a record, the end is never free.
        return source ?
            eData.source.get() == group || eData.source.get() != e.source() : eData.target.get() == group || eData.target.get() != e.target();
    }
    
    /**
     * Stores the edge data recorded for a group.
     */
    private static class NodeData {
        
        private WeakHashMap edgeData; // Edge -> EdgeData
        
        NodeData() {
            edgeData = new WeakHashMap();
        }
        public Map edgeData() {
            return edgeData;
        }

    }
    /**
     * Recorded geometry and port data of an edge.
     */
    private static class EdgeData {
        boolean interEdge; 
        byte sourceSide;
        byte targetSide;
        WeakReference source, target; // y.A.V, held weakly so recorded ends do not keep groups alive
        T_2 path;
        y.I.O sourceOffset, targetOffset;
        fA sourcePort;
        fA targetPort;
        
        EdgeData(boolean interEdge, byte sourceSide, byte targetSide, T_2 path, y.A.V source, y.A.V target) {
            this.interEdge = interEdge;
            this.sourceSide = sourceSide;
            this.targetSide = targetSide;
            this.source = new WeakReference(source);
            this.target = new WeakReference(target);
            this.path = path;
        }
    }
}
