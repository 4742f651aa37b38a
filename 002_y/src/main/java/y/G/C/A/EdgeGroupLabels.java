/*
 * Groups edges that leave the same source node under the same label owner key, and shares labels
 * within each group while edges are routed. On init it builds the groups and wraps each grouped
 * edge's item in a GroupedItem, so all edges of a group report one width. ą then sets that width
 * to the group's widest item and gathers candidate labels. For each edge, Ć picks the current
 * group and clears the copy caches when the group changes, and ā(KA) creates interval-adjusted
 * label copies. ć then swaps copies into owners, syncs intervals back to the originals, and lays
 * out labels shared by several edges; every step is skipped unless the state flag read at init is
 * set.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Places labels shared by groups of edges that have the same source node
 * and the same label owner key.
 */
class EdgeGroupLabels extends r {
    //maps label copy to original label
    private final HashMap originalLabels = new HashMap();
    //maps owner to list of label copies
    private final HashMap labelsByOwner = new HashMap();
    
    /**
     * Group of the edge being routed, set in Ć; null when that edge is ungrouped, which turns off
     * copy creation and the extra cost in Ă(a).
     */
    private EdgeGroup currentGroup;
    /**
     * Group of the previous edge; comparing it with currentGroup decides whether the copy caches
     * survive to the next edge.
     */
    private EdgeGroup previousGroup;
    /**
     * Read once at init; each hook returns early while it is false, and edgeGroups is then never
     * built.
     */
    private boolean enabled;
    /**
     * Edge to EdgeGroup map filled by buildGroups; edges with no label owner, or with a checked
     * one, have no entry.
     */
    private y.A.M edgeGroups;
    
    /**
     * The other hooks rely on enabled and, when it is set, on the edgeGroups map built here.
     */
    protected void ā( L adapterContext) {
        super.ā(adapterContext);
        enabled = adapterContext.getState().Ć();
        if (enabled) {
            edgeGroups = y.E.g.Ă();
            buildGroups();
        }
    }
    

    /**
     * Drops the per-run state before the superclass cleanup; when disabled nothing was built, so
     * only the superclass part runs.
     */
    protected void ă() {
        if (enabled) {
            clearCaches();
            edgeGroups = null;
            previousGroup = currentGroup = null;
        }
        super.ă();
    }

    private void buildGroups() {
        y.G.mA graph = ā().getGraph();
        // Keeps one instance per source/key pair: a fresh EdgeGroup serves only as a probe, and if
        // an equal one is stored, that one is used, so edges A→B and A→C with the same owner key
        // land in one group.
        HashMap groups = new HashMap();
        h edgeLabeling = ā().getState();
        for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
            y.A.J e = it.ċ();
            qA owner = edgeLabeling.ĉ(e);
            // Edges without an owner, or whose owner is checked, stay ungrouped.
            if (owner != null && !owner.isChecked()) {
                EdgeGroup g = new EdgeGroup(e.source(), owner.getOwner(), false);
                if (groups.containsKey(g)) {
                    g = (EdgeGroup)groups.get(g);
                } else {
                    groups.put(g, g);
                }
                g.edges.add(e);
                edgeGroups.ā(e,g);
            }
        }
        
        // Runs after all edges are grouped; GroupedItem reads the edge's group from edgeGroups in
        // its constructor, so the edge must be mapped before it is wrapped, and only grouped edges
        // get the wrapper.
        for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
            y.A.J e = it.ċ();
            BA wrapped = ā().getRouter().ħ(e);
            if (edgeGroups.Ą(e) != null) {
                edgeLabeling.Ă(e, new GroupedItem(wrapped, e));
            }
        }
    }
    

    /**
     * Once per graph context, measures each group touched by the context's edges and gathers the
     * labels the group can share.
     */
    protected void ą( KA graphContext) {
        
        super.ą(graphContext);
        if (!enabled) {
            return;
        }
        
        L adapterContext = ā();
        y.G.mA graph = adapterContext.getGraph();
        if (edgeGroups != null) {
            // The HashSet drops repeated groups while the list keeps the order of first
            // appearance, e.g. edges e1, e2, e3 in groups G, H, G give [G, H].
            HashSet collectedGroups = new HashSet();
            ArrayList groupsToProcess = new ArrayList(2);
            for (y.A.X it = graphContext.ĉ(); it.ă(); it.Ă()) {
                y.A.J e = it.ċ();
                EdgeGroup g = (EdgeGroup)edgeGroups.Ą(e);
                if (g != null) {
                    if (collectedGroups.add(g)) {
                        groupsToProcess.add(g);
                    }
                }
            }
            
            for (Iterator groups = groupsToProcess.iterator(); groups.hasNext();) {
                EdgeGroup group = (EdgeGroup)groups.next();
                // processed makes this run once per group across contexts, so later contexts
                // neither re-measure the group nor add its labels again.
                if (!group.processed) {
                    // Width is the largest inner width, starting at 0: inner widths 3 and 5 give
                    // 5, which GroupedItem.Ċ then returns for every edge of the group; the cast
                    // expects the router to hand back the wrapper set in buildGroups.
                    double maxWd = 0;
                    for (int i = 0; i < group.edges.size(); i++) {
                        y.A.J e = (y.A.J)group.edges.get(i);
                        GroupedItem gi = (GroupedItem)adapterContext.getRouter().ħ(e);
                        maxWd = Math.max(maxWd,gi.inner.Ċ());
                    }
                    group.width = maxWd;
                    
                    for (int i = 0; i < group.edges.size(); i++) {
                        y.A.J e = (y.A.J)group.edges.get(i);
                        
                        // Only edges for which this router check is false contribute labels.
                        boolean couldHaveBeenLabeling = adapterContext.getRouter().Ą(e,graph);                        
                        if (!couldHaveBeenLabeling) {
                            WA info = graphContext.Ē().Ă(e);
                            // Each label in the edge's info is added unless its cell already lists
                            // the edge target; addLabel also ignores duplicates and labels with no
                            // enter interval.
                            if (info != null && info.đ != null) {
                                y.E.M copies = info.đ.ă();
                                for (int j = 0; j < copies.ă(); j++) {
                                    a label = (a)copies.Ă(j);
                                    boolean labelExists = hasLabelFor(label.getCell(),e.target());
                                    if (!labelExists) {
                                        group.addLabel(label);
                                    }
                                }
                            }
                        }
                    }
                    group.processed = true;
                }
            }
        }
    }

    /**
     * True when target appears in either of the two lists obtained for the cell; a null list
     * counts as no match.
     */
    private boolean hasLabelFor(e ld, y.A.V target) {
        List o = e.ā(ld);
        if (o != null && o.contains(target)) {
            return true;
        }
        o = e.Ă(ld);
        if (o != null && o.contains(target)) {
            return true;
        }
        return false;
    }
    

    /**
     * Runs for each edge: copies made for one group are kept only while consecutive edges belong
     * to that same group, and any change, including to or from an ungrouped edge, clears them.
     */
    protected void Ć( KA graphContext) {
        super.Ć(graphContext);
        if (!enabled) {
            return;
        }
        currentGroup = (EdgeGroup)edgeGroups.Ą(graphContext.getCurrentEdge());
        if (previousGroup == null || !previousGroup.equals(currentGroup)) {
            clearCaches();
        }
        previousGroup = currentGroup;
    }

    private void clearCaches() {
        originalLabels.clear();
        labelsByOwner.clear();
    }

    
    /**
     * Label copies are only made for grouped edges.
     */
    protected void ā( KA gc) {
        if (!enabled) {
            return;
        }

        if (currentGroup != null) {
            createLabelCopies(gc);
        }
    }

    
    /**
     * Order matters: copies are first swapped into each owner, then their intervals are written
     * back to the labels they map to, and only then are shared labels laid out.
     */
    protected void ć( KA gc) {
        if (!enabled) {
            return;
        }
        List groupsForEdges = collectGroups(gc);
        assignLabels(groupsForEdges);
        copyLabelValues(groupsForEdges);
        layoutLabels(gc, groupsForEdges);
    }

    
    /**
     * Uses the same first-appearance order as in ą, and returns an empty list when edgeGroups is
     * null.
     */
    private List collectGroups(KA gc) {
        Set collectedGroups = new HashSet();
        List groupsToProcess = new ArrayList(2);
        for (y.A.X it = gc.ĉ(); it.ă(); it.Ă()) {
            y.A.J e = it.ċ();
            if (edgeGroups != null) {
                if (edgeGroups.Ą(e) != null) {
                    if (collectedGroups.add(
                            edgeGroups.Ą(e))) {
                        groupsToProcess.add(
                                edgeGroups.Ą(e));
                    }
                }
            }
        }
        return groupsToProcess;
    }

    /**
     * For each edge of the groups, every label listed for its owner in labelsByOwner is looked up
     * in originalLabels. The mapped label takes that label's index in the owner. Owners with no
     * list are left as they are.
     */
    private void assignLabels(List groupsForEdges) {
        
        for (Iterator groups = groupsForEdges.iterator(); groups.hasNext();) {
            EdgeGroup group = (EdgeGroup)groups.next();
            int i = 0;
            while (i < group.edges.size()) {
                y.A.J e = (y.A.J)group.edges.get(i);
                
                QA owner = Ă().getPathSearch().ā(e);
                if (owner != null) {
                    if (labelsByOwner.containsKey(owner)) {
                        
                        for (Iterator it = ((List)labelsByOwner.get(
                                owner)).iterator(); it.hasNext();) {
                            a origLabel = (a)it.next();
                            a labelCopy = (a)originalLabels.get(
                                    origLabel);
                            int idx = owner.ā(origLabel);
                            owner.ā(idx,labelCopy);
                            
                            // The entry after idx, if the owner has one, gets the mapped label as
                            // its previous label so the chain stays linked; the last entry has no
                            // follower to relink.
                            if (owner.Ă() > idx + 1) {
                                
                                owner.ā(idx + 1).setPrevious(labelCopy);
                            }
                        }
                    }
                }
                
                i++;
            }
        }
    }

    
    /**
     * Only group labels that are keys of originalLabels, which are the copies, pass their enter
     * interval to the label they map to; all other labels are skipped.
     */
    private void copyLabelValues(List groupsForEdges) {
        for (Iterator iteratorOverGroups = groupsForEdges.iterator(); iteratorOverGroups.hasNext();) {
            EdgeGroup group = (EdgeGroup)iteratorOverGroups.next();
            List groupLabels = group.labels;
            if (!groupLabels.isEmpty()) {
                for (Iterator iterator = groupLabels.iterator(); iterator.hasNext();) {
                    a groupLabel = (a)iterator.next();
                    if (originalLabels.containsKey(groupLabel)) {
                        a origLabel = (a)originalLabels.get(groupLabel);
                        origLabel.setEnterInterval(groupLabel.getEnterInterval());
                    }
                }
            }            
        }
    }

    /**
     * For each group, splits the edges' owners into sections whose first labels agree, and runs
     * the area layout over each section that holds two or more edges.
     */
    private void layoutLabels(KA gc, List groupsForEdges) {
        
        TA factory = ā().getRouter().getGrid();
        
        for (Iterator groups = groupsForEdges.iterator(); groups.hasNext();) {
            EdgeGroup group = (EdgeGroup)groups.next();
            ArrayList groupForEdges = new ArrayList(group.edges.size());
            for (int i = 0; i < group.edges.size(); i++) {
                y.A.J e = (y.A.J)group.edges.get(i);
                QA ownersLabel = gc.getPathSearch().ā(e);
                
                // Falls back to the owner from gc.Ē() when path search has none; edges with
                // neither are left out.
                if (ownersLabel == null) {
                    ownersLabel = gc.Ē().ā(e);
                }
                if (ownersLabel != null) {
                    groupForEdges.add(new LabelEntry(e,ownersLabel));
                }
            }
            
            
            // Each pass takes the first remaining entry's first label as the sample, so that entry
            // always joins the section and at least one entry leaves the list, which ends the
            // loop. E.g. with entries A, B, C where only B matches A, the first pass handles {A,
            // B} and the second {C} alone.
            while (!groupForEdges.isEmpty()) {
                a sample = null;
                ArrayList groupForDp = new ArrayList(groupForEdges.size());
                ArrayList section = new ArrayList(groupForEdges.size());
                // An entry matches when its first label equals the sample, or when it shares the
                // sample's cell and enter direction and, if that direction is non-null, has an
                // interval that ą accepts against the sample's.
                for (int i = 0; i < groupForEdges.size(); i++) {
                    LabelEntry entry = (LabelEntry)groupForEdges.get(i);
                    a label = entry.label.ā(0);
                    if (sample == null) {
                        sample = label;
                        section.add(entry);
                        groupForDp.add(gc.Ē().Ă(entry.edge));
                    } else if (sample.equals(label) || (
                                    sample.getCell().equals(
                                        label.getCell()) && 
                                    sample.getEnterDirection() == label.getEnterDirection() && 
                                    (sample.getEnterDirection() == null || 
                                     sample.getEnterInterval().ą(
                                         label.getEnterInterval()))))
                    {
                        groupForDp.add(gc.Ē().Ă(entry.edge));
                        section.add(entry);
                    }
                }

                // A single edge has nothing to share, so the area work runs only for two or more.
                if (groupForDp.size() > 1) {
                    
                    y.A.b stack = new y.A.b();
                    stack.add(new tA(groupForDp, 0, factory));
                    // Work list: each area is taken from the front and may split into new areas,
                    // which are added back until none remain.
                    while (!stack.isEmpty()) {
                        tA area = (tA)stack.remove(0);
                        y.A.b newAreas = area.ā();
                        int currLength = newAreas.size();
                        if (currLength > 0) {
                            
                            stack.ā(newAreas);
                        }
                    }
                }
                
                // removeAll compares by identity here, since LabelEntry keeps Object equality.
                if (groupForEdges.size() == section.size()) {
                    groupForEdges.clear();
                } else {
                    groupForEdges.removeAll(section);
                }

            }
        }
    }

    /**
     * Extra cost, read from the heuristic context, for a label outside the current group's labels
     * when the current part's source matches. It is 0 when there is no group, when the group has
     * no labels, or when the label already belongs to it.
     */
    protected double Ă( a label) {
        if (currentGroup != null && Ă().getCurrentPart().sourceMatches() && 
                !currentGroup.labels.isEmpty() && !currentGroup.labelSet.contains(label))
        {
            return Ă().ď().ą().đ();
        }
        return 0;
    }
    
    /**
     * Offers the group's labels as candidates only while the current part starts at the current
     * edge's source node; each added label has its visited flag reset.
     */
    protected void ā( List result) {
        if (enabled && currentGroup != null) {
            if (Ă().getCurrentPart().getSourceNode().getData() == 
                        Ă().getCurrentEdge().source())
            {
                for (Iterator iterator = currentGroup.labels.iterator(); iterator.hasNext();) {
                    a la = (a)iterator.next();
                    // Labels whose cell fails the first check, or passes the second, are added.
                    if (!Ă().Ă(la.getCell())
                            || Ă().Ą(la.getCell()))
                    {
                        la.setVisited(false);
                        result.add(la);
                    }
                }
            }
        }
    }
    
    /**
     * For each original label of the current edge's owner, keeps the owner's label in the group
     * when the edge's recorded position has no interval or agrees with it. Otherwise a copy of the
     * original, carrying the recorded interval, replaces that label in the group and is remembered
     * in originalLabels.
     */
    private void createLabelCopies( KA gc) {
        QA ownersOfGroupLabels = gc.getPathSearch().ā(
                gc.getCurrentEdge());
        if (ownersOfGroupLabels == null) {
            return;
        }
        

        ArrayList labels = new ArrayList(ownersOfGroupLabels.Ă());
        HashMap labelsToMap = new HashMap();
        collectLabels(gc, labels, labelsToMap);
        
        for (int i = 0; i < labels.size(); i++) {
            a origLabel = (a)labels.get(i);
            a nodeLabel = (a)labelsToMap.get(
                    origLabel);
            
            pA position = findLabelPosition(
                        gc.getCurrentEdge(), ownersOfGroupLabels, nodeLabel);
            i labelModel = position == null ? null : position.getEnterInterval();
            if (labelModel == null ||
                    labelModel.ą(
                            nodeLabel.getEnterInterval()))
            {
                currentGroup.addLabel(nodeLabel);
            } else {
                // The copy maps back to its original; assignLabels and copyLabelValues use that
                // link later in ć.
                a labelCopy = new a(origLabel);
                labelCopy.setEnterInterval(labelModel);
                originalLabels.put(labelCopy,origLabel);
                currentGroup.removeLabel(nodeLabel);
                currentGroup.addLabel(labelCopy);
            }
        }
    }

    

    /**
     * Looks up the position of nodeLabel in the edge's info. Failing that, it searches the owner's
     * copies for one whose original equals nodeLabel and returns that copy's position. Returns
     * null when neither is found or the owner has no copies.
     */
    private pA findLabelPosition(y.A.J e, QA owner, a nodeLabel) {
        
        WA eli = Ă().Ē().Ă(e);
        pA model = eli.ā(nodeLabel);
        if (model != null) {
            return model;
        }
        
        List copies = (List)labelsByOwner.get(owner);
        if (copies == null) {
            return null;
        }
        for (Iterator it = copies.iterator();
                 it.hasNext();) {
            a origLabel = (a)it.next();
            if (originalLabels.get(origLabel).equals(nodeLabel)) {
                return eli.ā(origLabel);
            }
        }

        return null;
    }

    /**
     * Fills labels with originals, and labelsToMap with each original mapped to the label the
     * owner holds, which is the original itself or a copy. Labels whose cell passes either gc
     * check are skipped. Copies found are appended to labelsByOwner under this owner, creating its
     * list on first use.
     */
    private void collectLabels(
           KA gc, 
           List labels,
           HashMap labelsToMap)
    {
        QA ownersOfGroupLabels = gc.getPathSearch().ā(
                gc.getCurrentEdge());
        if (ownersOfGroupLabels == null) {
            return;
        }
        
        
        for (int i = 0, sz = ownersOfGroupLabels.Ă(); i < sz; i++) {
            a gl = ownersOfGroupLabels.ā(i);
            
            //reset node label offsets
            gl.setCosts(0);
            
            e labelDp = gl.getCell();
            if (!gc.Ą(labelDp)
                                && !gc.Ă(labelDp))
            {
                a origLabel = null;
                if (originalLabels.containsKey(gl)) {
                    origLabel = (a)originalLabels.get(gl);
                } else {
                    //it is an original label
                    origLabel = gl;
                }
                // A label that is not a key of originalLabels is its own original, so only copies
                // reach labelsByOwner.
                if (gl != origLabel) {
                    //remember the copy for its owner
                    List mapList = (List)labelsByOwner.get(ownersOfGroupLabels);
                    if (mapList == null) {
                        mapList = new ArrayList(3);
                        labelsByOwner.put(ownersOfGroupLabels,mapList);
                    }
                    mapList.add(gl);
                }
                labelsToMap.put(origLabel,gl);
                labels.add(origLabel);
            }
        }
    }

    
    /**
     * Edges with the same source node and the same label owner key, whose
     * labels are handled together.
     */
    static final class EdgeGroup {
        /**
         * Source node shared by all edges of the group.
         */
        private final y.A.V owner;
        /**
         * Owner key from the edge labeling; null is allowed and equals only another null.
         */
        private final Object key;
        /**
         * Part of equality; buildGroups always passes false.
         */
        private final boolean directed;
        /**
         * Edges in insertion order; not part of equals or hashCode, so a group can grow while it
         * is a HashMap key.
         */
        private final ArrayList edges;
        /**
         * Membership index for labels; addLabel and removeLabel keep it in step with the labels
         * list.
         */
        private final HashSet labelSet;
        private final List labels;
        
        //state
        private boolean processed;
        /**
         * Shared width reported by every GroupedItem of this group; set to the widest inner item
         * in ą, or through GroupedItem.ā(double).
         */
        private double width;

        EdgeGroup(
                y.A.V owner, 
                Object key, 
                boolean directed)
        {
            this.owner = owner;
            this.key = key;
            this.directed = directed;
            this.edges = new ArrayList(5);
            this.labelSet = new HashSet();
            labels = new y.A.b();
        }

        /**
         * Returns false for a label with no enter interval or one already present; labels keep the
         * order of first addition.
         */
        public boolean addLabel(a gl) {
            if (gl.getEnterInterval() == null) {
                return false;
            }
            
            boolean added = labelSet.add(gl);
            if (added) {
                labels.add(gl);
            }
            
            return added;
        }

        public boolean removeLabel(
                a gl)
        {
            boolean removed = labelSet.remove(gl);
            if (removed) {
                labels.remove(gl);
            }
            return removed;
        }

        public ArrayList edges() {
            return edges;
        }

        /**
         * A group's identity is its source node, key and directed flag only.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EdgeGroup that = (EdgeGroup)o;

            if (directed != that.directed) return false;
            if (key != null ? !key.equals(that.key) : that.key != null) return false;
            if (owner != null ? !owner.equals(that.owner) : that.owner != null)
                return false;

            return true;
        }

        /**
         * Combines the same three fields as equals, so equal groups hash alike.
         */
        public int hashCode() {
            int result = owner != null ? owner.hashCode() : 0;
            result = 31 * result + (key != null ? key.hashCode() : 0);
            result = 31 * result + (directed ? 1 : 0);
            return result;
        }
    }

    /**
     * Pairs an edge with its owner for one pass of layoutLabels; uses Object equality.
     */
    private class LabelEntry {
        y.A.J edge;
        QA label;
        
        public LabelEntry(y.A.J e, QA l) {
            edge = e;
            label = l;
        }
    }
    

    /**
     * Passes every call to the wrapped item except width: reading returns, and writing sets, the
     * group's shared width, so a change made through one edge is seen by all edges of the group.
     */
    private class GroupedItem extends BA {
        private final BA inner;
        private final EdgeGroup group;
        GroupedItem (BA inner, y.A.J e) {
            this.inner = inner;
            // Reads the edge's group at construction, so the edge must already be in edgeGroups.
            this.group = (EdgeGroup)edgeGroups.Ą(e);
        }
        
        public double Ċ() {
            return group.width;
        }

        public double ă() {
            return inner.ă();
        }

        public void ā(double uniformWidth) {
            group.width = uniformWidth;
        }

        public void ć(double height) {
            inner.ć(height);
        }

        public double Ă() {
            return inner.Ă();
        }

        public double ā() {
            return inner.ā();
        }
        
        public byte Ē() {
            return inner.Ē();
        }

        public byte Ď() {
            return inner.Ď();
        }

        public void ă(byte constraint) {
            inner.ă(constraint);
        }

        public boolean đ() {
            return inner.đ();
        }

        public void ā(boolean movable) {
            inner.ā(movable);
        }

        public boolean Ć() {
            return inner.Ć();
        }

        public void ă(boolean layoutConstraint) {
            inner.ă(layoutConstraint);
        }

        public double ď() {
            return inner.ď();
        }

        public void Ą(double offsetX) {
            inner.Ą(offsetX);
        }

        public byte ċ() {
            return inner.ċ();
        }

        public void ā(byte defaultLayoutStyle) {
            inner.ā(defaultLayoutStyle);
        }

        public byte Ą() {
            return inner.Ą();
        }

        public void ą(byte relLayoutStyle) {
            inner.ą(relLayoutStyle);
        }

        public byte ĉ() {
            return inner.ĉ();
        }

        public void Ą(byte layoutSense) {
            inner.Ą(layoutSense);
        }

        public double Ĉ() {
            return inner.Ĉ();
        }

        public void Ć(double relHeight) {
            inner.Ć(relHeight);
        }

        public double č() {
            return inner.č();
        }

        public void ą(double boundHeight) {
            inner.ą(boundHeight);
        }

        public S ą() {
            return inner.ą();
        }

        public void ă(double minSiblingDistance) {
            inner.ă(minSiblingDistance);
        }

        public void Ă(double relOffY) {
            inner.Ă(relOffY);
        }

        public void Ă(byte defaultOrientation) {
            inner.Ă(defaultOrientation);
        }

        public void ā(S index) {
            inner.ā(index);
        }

        public boolean ć() {
            return inner.ć();
        }

        public void Ă(boolean leaf) {
            inner.Ă(leaf);
        }

        public List Č() {
            return inner.Č();
        }

        public void ā(List codFamily) {
            inner.ā(codFamily);
        }
    }
}
