/*
 * Exports graph elements into SVG groups by wrapping the inherited painting of D_2: each node or
 * edge gets its own "g" element with an id, and the byte mode decides how label output is split
 * into further groups. paintGraphInternal brackets a whole-graph paint, creating a
 * ConfigurationState in mode 4 and releasing it afterwards, while paintNodeRealizer and
 * paintEdgeRealizer pick a label strategy per element. Modes 3 and 4 swap in proxy labels or
 * wrapper configurations that open a group per label, paint the original label and pass that group
 * to writeNodeLabel or writeEdgeLabel. The write*, prepare and id methods are empty or simple
 * hooks for subclasses.
 */
package B.A.D;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import y.A.J;
import y.A.V;
import y.G.d;
import y.G.k;
import y.I.N;
import y.I.O;
import y.J.LA;
import y.J.SA;
import y.J.Y;
import y.J.aB;
import y.J.gA;
import y.J.oA;
import y.J.y_2;

public class SvgDomEnhancer
extends B.A.D.D_2 {
    /**
     * Mode values read through getMode: 1 regroups text elements after painting, 2 paints labels
     * one by one, 3 swaps in proxy labels and 4 swaps in wrapper configurations. 0 and any other
     * byte take the default branch, which paints with no extra label groups.
     */
    public static final byte MODE_0 = 0;
    public static final byte MODE_1 = 1;
    public static final byte MODE_2 = 2;
    public static final byte MODE_3 = 3;
    public static final byte MODE_4 = 4;
    /**
     * Starts at 3; setMode does no range check.
     */
    private byte mode = 3;
    /**
     * Non-null only while paintGraphInternal runs with mode 4 read at its start.
     * paintNodeWithConfigs and paintEdgeWithConfigs require it to be set, so they depend on being
     * reached from inside such a graph paint.
     */
    private ConfigurationState state;
    /**
     * Lazily filled caches for the five nested Y classes that createConfiguration looks up by
     * name, each resolved once through class$.
     */
    static Class yEClass;
    static Class yGClass;
    static Class yIClass;
    static Class yDClass;
    static Class yFClass;

    /**
     * Graph paint without the alt flag; Ă below is the same call with alt set.
     */
    public void ā(Graphics2D g, y.J.gA graph) {
        this.paintGraphInternal(g, graph, false);
    }

    public void Ă(Graphics2D g, y.J.gA graph) {
        this.paintGraphInternal(g, graph, true);
    }

    /**
     * Runs inside the try of paintGraphInternal, after the mode-4 state exists, so the state is
     * still released if prepare or an override of this method throws.
     */
    protected void beforePaintGraph(Graphics2D g, y.J.gA graph, boolean alt) {
        this.prepare();
    }

    /**
     * Reached only when the inherited paint returns normally; an exception skips it but not the
     * release of the state.
     */
    protected void afterPaintGraph(Graphics2D g, y.J.gA graph, boolean alt) {
    }

    private void paintGraphInternal(Graphics2D g, y.J.gA graph, boolean alt) {
        // The mode is read once so the finally block releases the state exactly when it was
        // created, even if setMode is called while painting.
        byte currentMode = this.getMode();
        // label configurations are only wrapped for the duration of one paint
        if (currentMode == 4) {
            this.state = new ConfigurationState(this);
        }
        try {
            this.beforePaintGraph(g, graph, alt);
            // With alt set the inherited Ă paints the graph, and the inherited ā follows it only
            // when the shared D_2.ĉ flag is set.
            if (alt) {
                super.Ă(g, graph);
                if (B.A.D.D_2.ĉ) {
                    super.ā(g, graph);
                }
            } else {
                super.ā(g, graph);
            }
            this.afterPaintGraph(g, graph, alt);
        } finally {
            // release runs before state is cleared, so every wrapper name registered during this
            // paint is passed to its factory.
            if (currentMode == 4) {
                this.state.release();
                this.state = null;
            }
        }
    }

    /**
     * ă and Ą are overloaded on the realizer type: for nodes Ą is the alt variant, for edges ă is,
     * and paintEdgeRealizer keeps that pairing when it calls super.
     */
    public void ă(Graphics2D g, y.J.LA realizer) {
        this.paintNodeRealizer(g, realizer, false);
    }

    public void Ą(Graphics2D g, y.J.LA realizer) {
        this.paintNodeRealizer(g, realizer, true);
    }

    public void Ą(Graphics2D g, y_2 realizer) {
        this.paintEdgeRealizer(g, realizer, false);
    }

    public void ă(Graphics2D g, y_2 realizer) {
        this.paintEdgeRealizer(g, realizer, true);
    }

    /**
     * The node group gets its id from nodeId and is appended to the Element returned by Đ(). Ă
     * receives the group before any painting and the outer element after it, the same bracket each
     * label strategy uses around its own groups. There is no try/finally, so an exception while
     * painting skips both the second Ă call and writeNode.
     */
    protected void paintNodeRealizer(Graphics2D g, y.J.LA realizer, boolean alt) {
        boolean bl = B.A.D.D_2.ĉ;
        Element shapeNode = this.Đ();
        Element group = this.ā("g");
        group.setAttribute("id", this.nodeId(realizer.getNode()));
        shapeNode.appendChild(group);
        this.Ă(group);
        switch (this.getMode()) {
            case 1: {
                this.groupNodeTextElements(g, realizer, alt, group);
                if (!bl) break;
            }
            case 2: {
                this.paintNodeLabelsIndividually(g, realizer, alt, group);
                if (!bl) break;
            }
            case 3: {
                this.paintNodeWithWrappedLabels(g, realizer, alt, group);
                if (!bl) break;
            }
            case 4: {
                this.paintNodeWithConfigs(g, realizer, alt, group);
                if (!bl) break;
            }
            // Mode 0 or any unknown value: inherited painting only, with no per-label groups.
            default: {
                if (alt) {
                    super.Ą(g, realizer);
                    if (!bl) break;
                }
                super.ă(g, realizer);
            }
        }
        this.Ă(shapeNode);
        this.writeNode(realizer.getNode(), group);
    }

    /**
     * Each label's configuration name is replaced by the wrapper name from nodeConfiguration, the
     * node is painted, and the names are restored in finally so labels keep their own
     * configurations even if painting fails. Two labels with configuration "A" share one wrapper,
     * built on the first request during this graph paint.
     */
    private void paintNodeWithConfigs(Graphics2D g, y.J.LA realizer, boolean alt, Element group) {
        boolean bl = B.A.D.D_2.ĉ;
        // Saved before any change; a null entry stays null and later maps to the default wrapper.
        String[] configurations = new String[realizer.labelCount()];
        for (int i = 0, l = realizer.labelCount(); i < l; ++i) {
            configurations[i] = realizer.getLabel(i).getConfiguration();
            if (bl) break;
        }
        try {
            for (int i = 0, lc = realizer.labelCount(); i < lc; ++i) {
                realizer.getLabel(i).setConfiguration(this.state.nodeConfiguration(configurations[i]));
                if (bl) break;
            }
            // The wrappers read this group as the parent for the per-label groups they open during
            // the super paint.
            this.state.setCurrentGroup(group);
            if (alt) {
                super.Ą(g, realizer);
                if (!bl) return;
            }
            super.ă(g, realizer);
        } finally {
            for (int i = 0, lc = realizer.labelCount(); i < lc; ++i) {
                realizer.getLabel(i).setConfiguration(configurations[i]);
                if (bl) break;
            }
        }
    }

    /**
     * Every label is replaced by a NodeLabelCopy for the paint, and the originals are put back in
     * finally. Removal runs from the last index down so getLabel(i0) still names the intended
     * label after each removal, and re-adding runs upward so order is kept. For labels [a,b,c],
     * removal goes c,b,a, and the copies come back as a',b',c'.
     */
    private void paintNodeWithWrappedLabels(Graphics2D g, y.J.LA realizer, boolean alt, Element group) {
        boolean bl = B.A.D.D_2.ĉ;
        int l = realizer.labelCount();
        NodeLabelProxy[] labels = new NodeLabelProxy[l];
        for (int i0 = l - 1; i0 > -1; --i0) {
            aB label = realizer.getLabel(i0);
            // The proxy remembers the node group, so each copy opens its label group under it when
            // painted.
            labels[i0] = new NodeLabelProxy(group, label);
            realizer.removeLabel(label);
            if (bl) break;
        }
        for (int i0 = 0; i0 < l; ++i0) {
            realizer.addLabel(labels[i0].copy);
            if (bl) break;
        }
        try {
            if (alt) {
                super.Ą(g, realizer);
                if (!bl) return;
            }
            super.ă(g, realizer);
        } finally {
            // The copies are removed in the same way, from the end, before the originals return in
            // their first order.
            for (int i0 = l - 1; i0 > -1; --i0) {
                realizer.removeLabel(realizer.getLabel(i0));
                if (bl) break;
            }
            for (int i0 = 0; i0 < l; ++i0) {
                realizer.addLabel(labels[i0].original);
                if (bl) break;
            }
        }
    }

    /**
     * With alt set only the inherited Ą runs and no label gets its own group. Visibility is saved
     * per index so labels hidden beforehand stay hidden after the restore, and the restore sits in
     * finally so a failed paint does not leave every label invisible.
     */
    private void paintNodeLabelsIndividually(Graphics2D g, y.J.LA realizer, boolean alt, Element group) {
        boolean bl = B.A.D.D_2.ĉ;
        if (alt) {
            super.Ą(g, realizer);
            if (!bl) return;
        }
        int labelCount = realizer.labelCount();
        boolean[] wasVisible = new boolean[labelCount];
        for (int i = 0; i < labelCount; ++i) {
            aB label = realizer.getLabel(i);
            wasVisible[i] = label.isVisible();
            label.setVisible(false);
            if (bl) break;
        }
        // paint the node without its labels, then each label into its own group
        try {
            super.ă(g, realizer);
        } finally {
            for (int i = 0; i < labelCount; ++i) {
                realizer.getLabel(i).setVisible(wasVisible[i]);
                if (bl) break;
            }
        }
        // Each label group is appended to the node group and passed to Ă before label.paint. The
        // finally gives Ă the node group again and calls writeNodeLabel even when painting throws,
        // after which the exception propagates.
        for (int i = 0; i < labelCount; ++i) {
            aB label = realizer.getLabel(i);
            Element labelGroup = this.ā("g");
            group.appendChild(labelGroup);
            this.Ă(labelGroup);
            try {
                label.paint(g);
            }
            finally {
                this.Ă(group);
                this.writeNodeLabel(label, labelGroup);
            }
            if (bl) break;
        }
    }

    /**
     * Paints normally, then regroups the text elements found under the node group. It relies on
     * those elements appearing in label order, one per line of each visible label with non-empty
     * text; if the counts do not match, the index k runs past the array and an
     * ArrayIndexOutOfBoundsException follows.
     */
    private void groupNodeTextElements(Graphics2D g, y.J.LA realizer, boolean alt, Element group) {
        boolean bl = B.A.D.D_2.ĉ;
        if (alt) {
            super.Ą(g, realizer);
            if (bl) {
                super.ă(g, realizer);
            }
        } else {
            super.ă(g, realizer);
        }
        NodeList textNodes = group.getElementsByTagName("text");
        // getElementsByTagName returns a live list, so it is copied into an array to keep the
        // indices fixed while elements are moved.
        Node[] textElements = new Node[textNodes.getLength()];
        for (int i = 0; i < textElements.length; ++i) {
            textElements[i] = textNodes.item(i);
            if (bl) break;
        }
        // k walks the text elements while j walks the labels; invisible labels and labels with
        // empty text are skipped without using up an element.
        int labelCount = realizer.labelCount();
        int k = 0;
        for (int j = 0; j < labelCount; ++j) {
            aB label = realizer.getLabel(j);
            if (label.isVisible() && !"".equals(label.getText())) {
                // a multi-line label produces one text element per line
                int mc = new StringTokenizer(label.getText(), "\n\r").countTokens();
                // StringTokenizer skips empty tokens, so "a\r\nb" and "a\n\nb" both count 2. With
                // labels "x" and "p\nq", the first label takes element 0 and the second takes
                // elements 1 and 2 inside a new group.
                if (mc > 1) {
                    // The new group is inserted before the label's first text element, keeping its
                    // place in document order, and that label's elements are then moved into it
                    // one by one.
                    Element labelGroup = this.ā("g");
                    Node parent = textElements[k].getParentNode();
                    parent.insertBefore(labelGroup, textElements[k]);
                    for (int m = 0; m < mc; ++m) {
                        Element current = (Element)textElements[k];
                        parent.removeChild(current);
                        labelGroup.appendChild(current);
                        ++k;
                        if (bl) break;
                    }
                    this.writeNodeLabel(label, labelGroup);
                } else {
                    // A single-line label gets its text element itself, not a group, as the hook
                    // argument.
                    this.writeNodeLabel(label, (Element)textElements[k]);
                    ++k;
                }
            }
            if (bl) break;
        }
    }

    /**
     * Same group bracketing as paintNodeRealizer, using edgeId and writeEdge; for edges the alt
     * paint is super.ă and the plain one super.Ą.
     */
    protected void paintEdgeRealizer(Graphics2D g, y_2 realizer, boolean alt) {
        boolean bl = B.A.D.D_2.ĉ;
        Element shapeNode = this.Đ();
        Element group = this.ā("g");
        group.setAttribute("id", this.edgeId(realizer.getEdge()));
        shapeNode.appendChild(group);
        this.Ă(group);
        switch (this.getMode()) {
            case 1: {
                this.groupEdgeTextElements(g, realizer, alt, group);
                if (!bl) break;
            }
            case 2: {
                this.paintEdgeLabelsIndividually(g, realizer, alt, group);
                if (!bl) break;
            }
            case 3: {
                this.paintEdgeWithWrappedLabels(g, realizer, alt, group);
                if (!bl) break;
            }
            case 4: {
                this.paintEdgeWithConfigs(g, realizer, alt, group);
                if (!bl) break;
            }
            default: {
                if (alt) {
                    super.ă(g, realizer);
                    if (!bl) break;
                }
                super.Ą(g, realizer);
            }
        }
        this.Ă(shapeNode);
        this.writeEdge(realizer.getEdge(), group);
    }

    /**
     * Edge form of paintNodeWithConfigs. It goes through edgeConfiguration, so edge wrappers are
     * cached apart from node wrappers even when the configuration names are equal.
     */
    private void paintEdgeWithConfigs(Graphics2D g, y_2 realizer, boolean alt, Element group) {
        boolean bl = B.A.D.D_2.ĉ;
        String[] configurations = new String[realizer.labelCount()];
        for (int i = 0, l = realizer.labelCount(); i < l; ++i) {
            configurations[i] = realizer.getLabel(i).getConfiguration();
            if (bl) break;
        }
        try {
            for (int i = 0, lc = realizer.labelCount(); i < lc; ++i) {
                realizer.getLabel(i).setConfiguration(this.state.edgeConfiguration(configurations[i]));
                if (bl) break;
            }
            this.state.setCurrentGroup(group);
            if (alt) {
                super.ă(g, realizer);
                if (!bl) return;
            }
            super.Ą(g, realizer);
        } finally {
            for (int i = 0, lc = realizer.labelCount(); i < lc; ++i) {
                realizer.getLabel(i).setConfiguration(configurations[i]);
                if (bl) break;
            }
        }
    }

    /**
     * Edge form of paintNodeWithWrappedLabels, using EdgeLabelProxy; the same reverse removal and
     * forward re-adding keeps the label order.
     */
    private void paintEdgeWithWrappedLabels(Graphics2D g, y_2 realizer, boolean alt, Element group) {
        boolean bl = B.A.D.D_2.ĉ;
        int l = realizer.labelCount();
        EdgeLabelProxy[] labels = new EdgeLabelProxy[l];
        for (int i0 = l - 1; i0 > -1; --i0) {
            SA label = realizer.getLabel(i0);
            labels[i0] = new EdgeLabelProxy(group, label);
            realizer.removeLabel(label);
            if (bl) break;
        }
        for (int i0 = 0; i0 < l; ++i0) {
            realizer.addLabel(labels[i0].copy);
            if (bl) break;
        }
        try {
            if (alt) {
                super.ă(g, realizer);
                if (!bl) return;
            }
            super.Ą(g, realizer);
        } finally {
            for (int i0 = l - 1; i0 > -1; --i0) {
                realizer.removeLabel(realizer.getLabel(i0));
                if (bl) break;
            }
            for (int i0 = 0; i0 < l; ++i0) {
                realizer.addLabel(labels[i0].original);
                if (bl) break;
            }
        }
    }

    /**
     * Edge form of paintNodeLabelsIndividually; with alt set only super.ă runs.
     */
    private void paintEdgeLabelsIndividually(Graphics2D g, y_2 realizer, boolean alt, Element group) {
        boolean bl = B.A.D.D_2.ĉ;
        if (alt) {
            super.ă(g, realizer);
            if (!bl) return;
        }
        int labelCount = realizer.labelCount();
        boolean[] wasVisible = new boolean[labelCount];
        for (int i = 0; i < labelCount; ++i) {
            SA label = realizer.getLabel(i);
            wasVisible[i] = label.isVisible();
            label.setVisible(false);
            if (bl) break;
        }
        // paint the edge without its labels, then each label into its own group
        try {
            super.Ą(g, realizer);
        } finally {
            for (int i = 0; i < labelCount; ++i) {
                realizer.getLabel(i).setVisible(wasVisible[i]);
                if (bl) break;
            }
        }
        for (int i = 0; i < labelCount; ++i) {
            SA label = realizer.getLabel(i);
            Element labelGroup = this.ā("g");
            group.appendChild(labelGroup);
            this.Ă(labelGroup);
            try {
                label.paint(g);
            }
            finally {
                this.Ă(group);
                this.writeEdgeLabel(label, labelGroup);
            }
            if (bl) break;
        }
    }

    /**
     * Edge form of groupNodeTextElements, with the same need for one text element per label line,
     * in label order.
     */
    private void groupEdgeTextElements(Graphics2D g, y_2 realizer, boolean alt, Element group) {
        boolean bl = B.A.D.D_2.ĉ;
        if (alt) {
            super.ă(g, realizer);
            if (bl) {
                super.Ą(g, realizer);
            }
        } else {
            super.Ą(g, realizer);
        }
        int labelCount = realizer.labelCount();
        NodeList textNodes = group.getElementsByTagName("text");
        Node[] textElements = new Node[textNodes.getLength()];
        for (int i = 0; i < textElements.length; ++i) {
            textElements[i] = textNodes.item(i);
            if (bl) break;
        }
        int k = 0;
        for (int i = 0; i < labelCount; ++i) {
            SA label = realizer.getLabel(i);
            if (label.isVisible() && !"".equals(label.getText())) {
                // a multi-line label produces one text element per line
                int mc = new StringTokenizer(label.getText(), "\n\r").countTokens();
                // Text "p\nq" gives mc 2, so elements k and k+1 go into one new group, which is
                // passed to writeEdgeLabel.
                if (mc > 1) {
                    Element labelGroup = this.ā("g");
                    Node parent = textElements[k].getParentNode();
                    parent.insertBefore(labelGroup, textElements[k]);
                    for (int m = 0; m < mc; ++m) {
                        Element current = (Element)textElements[k];
                        parent.removeChild(current);
                        labelGroup.appendChild(current);
                        ++k;
                        if (bl) break;
                    }
                    this.writeEdgeLabel(label, labelGroup);
                } else {
                    this.writeEdgeLabel(label, (Element)textElements[k]);
                    ++k;
                }
            }
            if (bl) break;
        }
    }

    // Hooks for subclasses, called with the SVG group created for each graph element.
    protected void writeNode(V node, Element group) {
    }

    /**
     * Receives either a group holding the label's painted output or, in mode 1, a single text
     * element.
     */
    protected void writeNodeLabel(aB label, Element group) {
    }

    protected void writeEdge(J edge, Element group) {
    }

    protected void writeEdgeLabel(SA label, Element group) {
    }

    /**
     * Called once per graph paint, from beforePaintGraph.
     */
    protected void prepare() {
    }

    /**
     * Ids follow the element index: node index 5 gives "y.node.5".
     */
    protected String nodeId(V node) {
        return "y.node." + node.index();
    }

    /**
     * Edge index 12 gives "y.edge.12"; the prefix keeps node and edge ids apart even when their
     * indices are equal.
     */
    protected String edgeId(J edge) {
        return "y.edge." + edge.index();
    }

    public byte getMode() {
        return this.mode;
    }

    /**
     * A graph paint already running keeps the mode it read for creating and releasing state, but
     * per-element painting calls getMode each time, so a change takes effect there at once.
     */
    public void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, with the
     * original exception as its cause.
     */
    static Class class$(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    /**
     * Y.E used in mode 4: every method forwards to delegate except the two-argument ā, which
     * paints the label inside a new group under the context's current group.
     */
    private static final class ConfigurationWrapper
    implements Y.E {
        private final Y.E delegate;
        private final ElementContext context;

        ConfigurationWrapper(Y.E delegate, ElementContext context) {
            this.delegate = delegate;
            this.context = context;
        }

        public N ā(Y label) {
            return this.delegate.ā(label);
        }

        public N Ă(Y label) {
            return this.delegate.Ă(label);
        }

        public void ā(Y label, Graphics2D graphics) {
            // The current group is read from ConfigurationState, which paintNodeWithConfigs or
            // paintEdgeWithConfigs set to the element's group.
            Element labelGroup = this.context.createGroup();
            Element parentGroup = this.context.currentGroup();
            parentGroup.appendChild(labelGroup);
            this.context.setCurrentGroup(labelGroup);
            this.delegate.ā(label, graphics);
            // There is no try/finally here, so if the delegate throws, the parent is not passed
            // back to setCurrentGroup and writeLabel is skipped.
            this.context.setCurrentGroup(parentGroup);
            this.context.writeLabel(label, labelGroup);
        }

        /**
         * Bounded paint calls pass straight through without a group of their own.
         */
        public void ā(Y label, Graphics2D graphics, double x, double y, double width, double height) {
            this.delegate.ā(label, graphics, x, y, width, height);
        }

        public void Ă(Y label, Graphics2D graphics, double x, double y, double width, double height) {
            this.delegate.Ă(label, graphics, x, y, width, height);
        }
    }

    /**
     * Lives for one mode-4 graph paint. It maps each original configuration name, null included,
     * to a wrapper name registered with the label factory, with separate maps for nodes and edges.
     * It also holds the element group that the wrappers nest into.
     */
    private static final class ConfigurationState {
        private final Map edgeConfigs = new HashMap();
        private final Map nodeConfigs = new HashMap();
        private final ElementContext edgeContext;
        private final ElementContext nodeContext;
        private Element currentGroup;

        /**
         * Both contexts use the enhancer's ā("g") and Ă and read currentGroup from this state.
         * They differ only in which write hook receives the label, so an edge context casts to SA
         * and a node context to aB.
         */
        ConfigurationState(final SvgDomEnhancer enhancer) {
            this.edgeContext = new ElementContext(){

                public Element createGroup() {
                    return enhancer.ā("g");
                }

                public Element currentGroup() {
                    return ConfigurationState.this.getCurrentGroup();
                }

                // This leaves the state's currentGroup field unchanged; only the enhancer's Ă
                // receives the new group.
                public void setCurrentGroup(Element group) {
                    enhancer.Ă(group);
                }

                public void writeLabel(Y label, Element group) {
                    enhancer.writeEdgeLabel((SA)label, group);
                }
            };
            this.nodeContext = new ElementContext(){

                public Element createGroup() {
                    return enhancer.ā("g");
                }

                public Element currentGroup() {
                    return ConfigurationState.this.getCurrentGroup();
                }

                public void setCurrentGroup(Element group) {
                    enhancer.Ă(group);
                }

                public void writeLabel(Y label, Element group) {
                    enhancer.writeNodeLabel((aB)label, group);
                }
            };
        }

        /**
         * Passes every generated wrapper name to the one-argument ā of the matching factory: edge
         * names to SA's factory and node names to aB's. Empty maps skip the factory lookup.
         */
        void release() {
            boolean bl = B.A.D.D_2.ĉ;
            if (!this.edgeConfigs.isEmpty()) {
                Y.A_2 factory = SA.getFactory();
                Iterator it = this.edgeConfigs.values().iterator();
                while (it.hasNext()) {
                    factory.ā((String)it.next());
                    if (bl) return;
                }
            }
            if (!this.nodeConfigs.isEmpty()) {
                Y.A_2 factory = aB.getFactory();
                Iterator it = this.nodeConfigs.values().iterator();
                while (it.hasNext()) {
                    factory.ā((String)it.next());
                    if (bl) break;
                }
            }
        }

        Element getCurrentGroup() {
            return this.currentGroup;
        }

        void setCurrentGroup(Element currentGroup) {
            this.currentGroup = currentGroup;
        }

        /**
         * Returns the cached wrapper name or creates one. Because HashMap accepts a null key, a
         * null configuration is cached like any other and maps to the default wrapper name.
         */
        String nodeConfiguration(String config) {
            String configName = (String)this.nodeConfigs.get(config);
            if (configName == null) {
                configName = ConfigurationState.createConfiguration(config, aB.getFactory(), this.nodeContext);
                this.nodeConfigs.put(config, configName);
            }
            return configName;
        }

        String edgeConfiguration(String config) {
            String configName = (String)this.edgeConfigs.get(config);
            if (configName == null) {
                configName = ConfigurationState.createConfiguration(config, SA.getFactory(), this.edgeContext);
                this.edgeConfigs.put(config, configName);
            }
            return configName;
        }

        /**
         * Registers a configuration whose Y.E entry is a ConfigurationWrapper and returns its
         * name. For null, only the Y.E entry is registered, wrapping a new oA under one fixed
         * name. Otherwise config "X" yields "yext.svg.io.SVGDOMEnhancer.CONFIGURATON_WRAPPER:X":
         * the factory's Y.E for "X" is wrapped, and the other four Y entries are stored as the
         * factory returns them.
         */
        private static String createConfiguration(String config, Y.A_2 factory, ElementContext context) {
            boolean bl = B.A.D.D_2.ĉ;
            HashMap wrp = new HashMap();
            if (config == null) {
                String cfgName = "yext.svg.io.SVGDOMEnhancer.DEFAULT_CONFIGURATON_WRAPPER";
                wrp.put(SvgDomEnhancer.yEClass != null ? SvgDomEnhancer.yEClass : (SvgDomEnhancer.yEClass = SvgDomEnhancer.class$("y.J.Y$E")), new ConfigurationWrapper(new oA(), context));
                if (!bl) {
                    factory.ā(cfgName, wrp);
                    return cfgName;
                }
            }
            String cfgName = "yext.svg.io.SVGDOMEnhancer.CONFIGURATON_WRAPPER:" + config;
            // Index 0 must stay Y$E: only that entry is wrapped, and the loop below copies entries
            // from index 1 on.
            Class[] clazzes = new Class[]{SvgDomEnhancer.yEClass != null ? SvgDomEnhancer.yEClass : (SvgDomEnhancer.yEClass = SvgDomEnhancer.class$("y.J.Y$E")), SvgDomEnhancer.yGClass != null ? SvgDomEnhancer.yGClass : (SvgDomEnhancer.yGClass = SvgDomEnhancer.class$("y.J.Y$G")), SvgDomEnhancer.yIClass != null ? SvgDomEnhancer.yIClass : (SvgDomEnhancer.yIClass = SvgDomEnhancer.class$("y.J.Y$I")), SvgDomEnhancer.yDClass != null ? SvgDomEnhancer.yDClass : (SvgDomEnhancer.yDClass = SvgDomEnhancer.class$("y.J.Y$D")), SvgDomEnhancer.yFClass != null ? SvgDomEnhancer.yFClass : (SvgDomEnhancer.yFClass = SvgDomEnhancer.class$("y.J.Y$F"))};
            Object obj = factory.ā(config, clazzes[0]);
            // A lookup that yields null or an object that is not a Y.E falls back to a new oA.
            Y.E delegate = obj instanceof Y.E ? (Y.E)obj : new oA();
            wrp.put(clazzes[0], new ConfigurationWrapper(delegate, context));
            for (int i = 1; i < clazzes.length; ++i) {
                wrp.put(clazzes[i], factory.ā(config, clazzes[i]));
                if (bl) return cfgName;
            }
            factory.ā(cfgName, wrp);
            return cfgName;
        }
    }

    /**
     * Gives ConfigurationWrapper, a static class, access to the enhancer's group calls and the
     * right write hook without an outer reference.
     */
    private static interface ElementContext {
        public Element createGroup();

        public Element currentGroup();

        public void setCurrentGroup(Element group);

        public void writeLabel(Y label, Element group);
    }

    /**
     * Pairs an edge label with a copy that sits in the realizer during mode 3. The copy forwards
     * almost every call to the original, so queries and changes reach the original's values.
     */
    private class EdgeLabelProxy {
        private final Element parent;
        private final SA original;
        private final SA copy;

        EdgeLabelProxy(Element parent, SA label) {
            this.parent = parent;
            this.original = label;
            // The copy is built only from text and model; every other property is read through the
            // forwarding overrides below.
            this.copy = new EdgeLabelCopy(label.getText(), label.getModel());
        }

        private final class EdgeLabelCopy
        extends SA {
            private EdgeLabelCopy(String text, byte model) {
                super(text, model);
            }

            /**
             * Opens a group under the edge group, passes it to Ă, paints the original, passes the
             * edge group back to Ă, then calls writeEdgeLabel with the original, so the hook never
             * sees the copy.
             */
            public void paint(Graphics2D gfx) {
                Element labelGroup = SvgDomEnhancer.this.ā("g");
                EdgeLabelProxy.this.parent.appendChild(labelGroup);
                SvgDomEnhancer.this.Ă(labelGroup);
                EdgeLabelProxy.this.original.paint(gfx);
                SvgDomEnhancer.this.Ă(EdgeLabelProxy.this.parent);
                SvgDomEnhancer.this.writeEdgeLabel(EdgeLabelProxy.this.original, labelGroup);
            }

            /**
             * clone goes to the superclass, not to the original.
             */
            public Object clone() {
                return super.clone();
            }

            public void adoptValues(Y l) {
                EdgeLabelProxy.this.original.adoptValues(l);
            }

            public void calculateOffset() {
                EdgeLabelProxy.this.original.calculateOffset();
            }

            public void setText(String text) {
                EdgeLabelProxy.this.original.setText(text);
            }

            public void setDistance(double distance) {
                EdgeLabelProxy.this.original.setDistance(distance);
            }

            public void setOffset(double x, double y) {
                EdgeLabelProxy.this.original.setOffset(x, y);
            }

            public double getDistance() {
                return EdgeLabelProxy.this.original.getDistance();
            }

            public void setPreferredPlacement(byte preferredPlacement) {
                EdgeLabelProxy.this.original.setPreferredPlacement(preferredPlacement);
            }

            public byte getPreferredPlacement() {
                return EdgeLabelProxy.this.original.getPreferredPlacement();
            }

            public y.G.A_2 getPreferredPlacementDescriptor() {
                return EdgeLabelProxy.this.original.getPreferredPlacementDescriptor();
            }

            public void setPreferredPlacementDescriptor(y.G.A_2 placementDescriptor) {
                EdgeLabelProxy.this.original.setPreferredPlacementDescriptor(placementDescriptor);
            }

            public void setRatio(double ratio) {
                EdgeLabelProxy.this.original.setRatio(ratio);
            }

            public Object getBestModelParameterForOffset(double offsetX, double offsetY) {
                return EdgeLabelProxy.this.original.getBestModelParameterForOffset(offsetX, offsetY);
            }

            public Object getBestModelParameterForLocation(double x, double y) {
                return EdgeLabelProxy.this.original.getBestModelParameterForLocation(x, y);
            }

            public double getRatio() {
                return EdgeLabelProxy.this.original.getRatio();
            }

            public boolean hasFreePositioning() {
                return EdgeLabelProxy.this.original.hasFreePositioning();
            }

            public boolean hasSliderPositioning() {
                return EdgeLabelProxy.this.original.hasSliderPositioning();
            }

            public void setModel(byte model) {
                EdgeLabelProxy.this.original.setModel(model);
            }

            public byte getPosition() {
                return EdgeLabelProxy.this.original.getPosition();
            }

            public void setPosition(byte position) {
                EdgeLabelProxy.this.original.setPosition(position);
            }

            public byte[] getModelPositions() {
                return EdgeLabelProxy.this.original.getModelPositions();
            }

            public J getEdge() {
                return EdgeLabelProxy.this.original.getEdge();
            }

            public y_2 getOwner() {
                return EdgeLabelProxy.this.original.getOwner();
            }

            public void bindRealizer(y_2 er) {
                EdgeLabelProxy.this.original.bindRealizer(er);
            }

            public d getLabelModel() {
                return EdgeLabelProxy.this.original.getLabelModel();
            }

            public void setLabelModel(d labelModel) {
                EdgeLabelProxy.this.original.setLabelModel(labelModel);
            }

            public void setLabelModel(d labelModel, Object modelParameter) {
                EdgeLabelProxy.this.original.setLabelModel(labelModel, modelParameter);
            }

            public Object getBestModelParameterForBounds(N bounds) {
                return EdgeLabelProxy.this.original.getBestModelParameterForBounds(bounds);
            }

            public Object getModelParameter() {
                return EdgeLabelProxy.this.original.getModelParameter();
            }

            public void setModelParameter(Object modelParameter) {
                EdgeLabelProxy.this.original.setModelParameter(modelParameter);
            }

            public void setOffsetDirty() {
                EdgeLabelProxy.this.original.setOffsetDirty();
            }

            public void setSizeDirty() {
                EdgeLabelProxy.this.original.setSizeDirty();
            }

            public N getOrientedBox() {
                return EdgeLabelProxy.this.original.getOrientedBox();
            }

            public N getContentBox() {
                return EdgeLabelProxy.this.original.getContentBox();
            }

            public N getIconBox() {
                return EdgeLabelProxy.this.original.getIconBox();
            }

            public N getTextBox() {
                return EdgeLabelProxy.this.original.getTextBox();
            }

            public N getOffset() {
                return EdgeLabelProxy.this.original.getOffset();
            }

            public void setOffset(N offset) {
                EdgeLabelProxy.this.original.setOffset(offset);
            }

            public double getOffsetX() {
                return EdgeLabelProxy.this.original.getOffsetX();
            }

            public void setOffsetX(double offsetX) {
                EdgeLabelProxy.this.original.setOffsetX(offsetX);
            }

            public double getOffsetY() {
                return EdgeLabelProxy.this.original.getOffsetY();
            }

            public void setOffsetY(double offsetY) {
                EdgeLabelProxy.this.original.setOffsetY(offsetY);
            }

            public N transformCTW(N pHit) {
                return EdgeLabelProxy.this.original.transformCTW(pHit);
            }

            public void repaint() {
                EdgeLabelProxy.this.original.repaint();
            }

            public O getLocation() {
                return EdgeLabelProxy.this.original.getLocation();
            }

            /**
             * Unlike NodeLabelCopy, stream writing and reading are forwarded to the original.
             */
            public void write(ObjectOutputStream out) throws IOException {
                EdgeLabelProxy.this.original.write(out);
            }

            public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
                EdgeLabelProxy.this.original.read(in);
            }

            public void setConfiguration(String conf) {
                EdgeLabelProxy.this.original.setConfiguration(conf);
            }

            public Object getUserData() {
                return EdgeLabelProxy.this.original.getUserData();
            }

            public void setUserData(Object userData) {
                EdgeLabelProxy.this.original.setUserData(userData);
            }

            public double getContentWidth() {
                return EdgeLabelProxy.this.original.getContentWidth();
            }

            public void setContentWidth(double contentWidth) {
                EdgeLabelProxy.this.original.setContentWidth(contentWidth);
            }

            public double getContentHeight() {
                return EdgeLabelProxy.this.original.getContentHeight();
            }

            public void setContentHeight(double contentHeight) {
                EdgeLabelProxy.this.original.setContentHeight(contentHeight);
            }

            public void setContentSize(double width, double height) {
                EdgeLabelProxy.this.original.setContentSize(width, height);
            }

            /**
             * The three bounded paint methods throw UnsupportedOperationException, so
             * paint(Graphics2D) is the only paint path that works on a copy.
             */
            public void Ă(Graphics2D graphics, double x, double y, double width, double height) {
                throw new UnsupportedOperationException();
            }

            public boolean contains(double x, double y) {
                return EdgeLabelProxy.this.original.contains(x, y);
            }

            public void ā(Graphics2D graphics, double x, double y, double width, double height) {
                throw new UnsupportedOperationException();
            }

            public void ă(Graphics2D graphics, double x, double y, double width, double height) {
                throw new UnsupportedOperationException();
            }

            public boolean isSizeDirty() {
                return EdgeLabelProxy.this.original.isSizeDirty();
            }

            public boolean isOffsetDirty() {
                return EdgeLabelProxy.this.original.isOffsetDirty();
            }

            public void calculateSize() {
                EdgeLabelProxy.this.original.calculateSize();
            }

            public void calculateSize(FontRenderContext context) {
                EdgeLabelProxy.this.original.calculateSize(context);
            }

            public void setVerticalTextPosition(byte verticalTextPosition) {
                EdgeLabelProxy.this.original.setVerticalTextPosition(verticalTextPosition);
            }

            public byte getVerticalTextPosition() {
                return EdgeLabelProxy.this.original.getVerticalTextPosition();
            }

            public void setHorizontalTextPosition(byte horizontalTextPosition) {
                EdgeLabelProxy.this.original.setHorizontalTextPosition(horizontalTextPosition);
            }

            public byte getHorizontalTextPosition() {
                return EdgeLabelProxy.this.original.getHorizontalTextPosition();
            }

            public void setIconTextGap(byte iconTextGap) {
                EdgeLabelProxy.this.original.setIconTextGap(iconTextGap);
            }

            public byte getIconTextGap() {
                return EdgeLabelProxy.this.original.getIconTextGap();
            }

            public void setUnderlinedTextEnabled(boolean underlinedTextEnabled) {
                EdgeLabelProxy.this.original.setUnderlinedTextEnabled(underlinedTextEnabled);
            }

            public boolean isUnderlinedTextEnabled() {
                return EdgeLabelProxy.this.original.isUnderlinedTextEnabled();
            }

            public void setRotationAngle(double angle) {
                EdgeLabelProxy.this.original.setRotationAngle(angle);
            }

            public double getRotationAngle() {
                return EdgeLabelProxy.this.original.getRotationAngle();
            }

            public void setInsets(Insets insets) {
                EdgeLabelProxy.this.original.setInsets(insets);
            }

            public Insets getInsets() {
                return EdgeLabelProxy.this.original.getInsets();
            }

            public void setIcon(Icon icon) {
                EdgeLabelProxy.this.original.setIcon(icon);
            }

            public Icon getIcon() {
                return EdgeLabelProxy.this.original.getIcon();
            }

            public void setTextColor(Color textColor) {
                EdgeLabelProxy.this.original.setTextColor(textColor);
            }

            public Color getTextColor() {
                return EdgeLabelProxy.this.original.getTextColor();
            }

            public boolean isVisible() {
                return EdgeLabelProxy.this.original.isVisible();
            }

            public void setVisible(boolean visible) {
                EdgeLabelProxy.this.original.setVisible(visible);
            }

            public byte getModel() {
                return EdgeLabelProxy.this.original.getModel();
            }

            public void setBackgroundColor(Color backgroundColor) {
                EdgeLabelProxy.this.original.setBackgroundColor(backgroundColor);
            }

            public Color getBackgroundColor() {
                return EdgeLabelProxy.this.original.getBackgroundColor();
            }

            public void setLineColor(Color labelLineColor) {
                EdgeLabelProxy.this.original.setLineColor(labelLineColor);
            }

            public Color getLineColor() {
                return EdgeLabelProxy.this.original.getLineColor();
            }

            public String getText() {
                return EdgeLabelProxy.this.original.getText();
            }

            public void setAlignment(byte alignment) {
                EdgeLabelProxy.this.original.setAlignment(alignment);
            }

            public byte getAlignment() {
                return EdgeLabelProxy.this.original.getAlignment();
            }

            public O getTextLocation() {
                return EdgeLabelProxy.this.original.getTextLocation();
            }

            public O getIconLocation() {
                return EdgeLabelProxy.this.original.getIconLocation();
            }

            public boolean intersects(double x, double y, double w, double h) {
                return EdgeLabelProxy.this.original.intersects(x, y, w, h);
            }

            public void calcUnionRect(Rectangle2D r) {
                EdgeLabelProxy.this.original.calcUnionRect(r);
            }

            public double getWidth() {
                return EdgeLabelProxy.this.original.getWidth();
            }

            public double getHeight() {
                return EdgeLabelProxy.this.original.getHeight();
            }

            public String toString() {
                return EdgeLabelProxy.this.original.toString();
            }

            public Font getFont() {
                return EdgeLabelProxy.this.original.getFont();
            }

            public void setFont(Font font) {
                EdgeLabelProxy.this.original.setFont(font);
            }

            public void setFontName(String s) {
                EdgeLabelProxy.this.original.setFontName(s);
            }

            public String getFontName() {
                return EdgeLabelProxy.this.original.getFontName();
            }

            public int getFontSize() {
                return EdgeLabelProxy.this.original.getFontSize();
            }

            public void setFontSize(int i) {
                EdgeLabelProxy.this.original.setFontSize(i);
            }

            public int getFontStyle() {
                return EdgeLabelProxy.this.original.getFontStyle();
            }

            public void setFontStyle(int i) {
                EdgeLabelProxy.this.original.setFontStyle(i);
            }

            public String getConfiguration() {
                return EdgeLabelProxy.this.original.getConfiguration();
            }

            public void setAutoSizePolicy(byte policy) {
                EdgeLabelProxy.this.original.setAutoSizePolicy(policy);
            }

            public byte getAutoSizePolicy() {
                return EdgeLabelProxy.this.original.getAutoSizePolicy();
            }

            /**
             * Selection stays on the copy through super, unlike the other properties here and
             * unlike NodeLabelCopy, which forwards it.
             */
            public boolean isSelected() {
                return super.isSelected();
            }

            public void setSelected(boolean selected) {
                super.setSelected(selected);
            }

            public y_2 getRealizer() {
                return EdgeLabelProxy.this.original.getRealizer();
            }

            /**
             * Returns null when the original has no edge, otherwise the edge's graph cast to gA.
             */
            protected gA ĭ() {
                J edge = EdgeLabelProxy.this.original.getEdge();
                try {
                    return edge == null ? null : (gA)edge.getGraph();
                }
                catch (UnsupportedOperationException uoe) {
                    throw uoe;
                }
            }
        }

    }

    /**
     * Node counterpart of EdgeLabelProxy; copy is not final because the constructor assigns it in
     * one of two branches.
     */
    private class NodeLabelProxy {
        private final Element parent;
        private final aB original;
        private aB copy;

        NodeLabelProxy(Element parent, aB label) {
            this.parent = parent;
            this.original = label;
            // For model value 127, the original's label model and parameter are read before the
            // copy is built and set back on the original right after.
            if (127 == label.getModel()) {
                k labelModel = label.getLabelModel();
                Object modelParam = label.getModelParameter();
                this.copy = new NodeLabelCopy(label.getText(), label.getModel());
                label.setLabelModel(labelModel, modelParam);
                if (!B.A.D.D_2.ĉ) return;
            }
            this.copy = new NodeLabelCopy(label.getText(), label.getModel());
        }

        private final class NodeLabelCopy
        extends aB {
            private NodeLabelCopy(String text, byte model) {
                super(text, model);
            }

            /**
             * Same bracket as EdgeLabelCopy.paint under the node group, ending in writeNodeLabel
             * with the original label.
             */
            public void paint(Graphics2D gfx) {
                Element labelGroup = SvgDomEnhancer.this.ā("g");
                NodeLabelProxy.this.parent.appendChild(labelGroup);
                SvgDomEnhancer.this.Ă(labelGroup);
                NodeLabelProxy.this.original.paint(gfx);
                SvgDomEnhancer.this.Ă(NodeLabelProxy.this.parent);
                SvgDomEnhancer.this.writeNodeLabel(NodeLabelProxy.this.original, labelGroup);
            }

            public Object clone() {
                return super.clone();
            }

            public void setAutoSizePolicy(byte policy) {
                NodeLabelProxy.this.original.setAutoSizePolicy(policy);
            }

            public void setConfiguration(String conf) {
                NodeLabelProxy.this.original.setConfiguration(conf);
            }

            public void adoptValues(Y l) {
                NodeLabelProxy.this.original.adoptValues(l);
            }

            public void setOffset(double offsetX, double offsetY) {
                NodeLabelProxy.this.original.setOffset(offsetX, offsetY);
            }

            public void setOffsetDirty() {
                NodeLabelProxy.this.original.setOffsetDirty();
            }

            public void setText(String text) {
                NodeLabelProxy.this.original.setText(text);
            }

            public void setDistance(double d) {
                NodeLabelProxy.this.original.setDistance(d);
            }

            public double getDistance() {
                return NodeLabelProxy.this.original.getDistance();
            }

            public k getLabelModel() {
                return NodeLabelProxy.this.original.getLabelModel();
            }

            public void setLabelModel(k model) {
                NodeLabelProxy.this.original.setLabelModel(model);
            }

            public void setLabelModel(k model, Object modelParam) {
                NodeLabelProxy.this.original.setLabelModel(model, modelParam);
            }

            public Object getBestModelParameterForBounds(N bounds) {
                return NodeLabelProxy.this.original.getBestModelParameterForBounds(bounds);
            }

            public Object getModelParameter() {
                return NodeLabelProxy.this.original.getModelParameter();
            }

            public void setModelParameter(Object param) {
                NodeLabelProxy.this.original.setModelParameter(param);
            }

            public void setModel(byte model) {
                NodeLabelProxy.this.original.setModel(model);
            }

            public boolean hasFreePositioning() {
                return NodeLabelProxy.this.original.hasFreePositioning();
            }

            public void setPosition(byte position) {
                NodeLabelProxy.this.original.setPosition(position);
            }

            public byte getPosition() {
                return NodeLabelProxy.this.original.getPosition();
            }

            public O getLocation() {
                return NodeLabelProxy.this.original.getLocation();
            }

            public boolean isOffsetDirty() {
                return NodeLabelProxy.this.original.isOffsetDirty();
            }

            public void calculateOffset() {
                NodeLabelProxy.this.original.calculateOffset();
            }

            public N getOrientedBox() {
                return NodeLabelProxy.this.original.getOrientedBox();
            }

            public N getContentBox() {
                return NodeLabelProxy.this.original.getContentBox();
            }

            public N getIconBox() {
                return NodeLabelProxy.this.original.getIconBox();
            }

            public N getTextBox() {
                return NodeLabelProxy.this.original.getTextBox();
            }

            public N getOffset() {
                return NodeLabelProxy.this.original.getOffset();
            }

            public void setOffset(N offset) {
                NodeLabelProxy.this.original.setOffset(offset);
            }

            public double getOffsetX() {
                return NodeLabelProxy.this.original.getOffsetX();
            }

            public void setOffsetX(double offsetX) {
                NodeLabelProxy.this.original.setOffsetX(offsetX);
            }

            public double getOffsetY() {
                return NodeLabelProxy.this.original.getOffsetY();
            }

            public void setOffsetY(double offsetY) {
                NodeLabelProxy.this.original.setOffsetY(offsetY);
            }

            public N transformCTW(N pHit) {
                return NodeLabelProxy.this.original.transformCTW(pHit);
            }

            public void repaint() {
                NodeLabelProxy.this.original.repaint();
            }

            public boolean intersects(double x, double y, double w, double h) {
                return NodeLabelProxy.this.original.intersects(x, y, w, h);
            }

            public void calcUnionRect(Rectangle2D r) {
                NodeLabelProxy.this.original.calcUnionRect(r);
            }

            /**
             * Stream writing and reading throw UnsupportedOperationException here, unlike the edge
             * copy.
             */
            public void write(ObjectOutputStream out) {
                throw new UnsupportedOperationException();
            }

            public void read(ObjectInputStream in) {
                throw new UnsupportedOperationException();
            }

            public Object getUserData() {
                return NodeLabelProxy.this.original.getUserData();
            }

            public void setUserData(Object userData) {
                NodeLabelProxy.this.original.setUserData(userData);
            }

            public double getContentWidth() {
                return NodeLabelProxy.this.original.getContentWidth();
            }

            public void setContentWidth(double contentWidth) {
                NodeLabelProxy.this.original.setContentWidth(contentWidth);
            }

            public double getContentHeight() {
                return NodeLabelProxy.this.original.getContentHeight();
            }

            public void setContentHeight(double contentHeight) {
                NodeLabelProxy.this.original.setContentHeight(contentHeight);
            }

            public void setContentSize(double width, double height) {
                NodeLabelProxy.this.original.setContentSize(width, height);
            }

            /**
             * The bounded paint methods are protected here and all throw, as in the edge copy.
             */
            protected void Ă(Graphics2D graphics, double x, double y, double width, double height) {
                throw new UnsupportedOperationException();
            }

            public boolean contains(double x, double y) {
                return NodeLabelProxy.this.original.contains(x, y);
            }

            protected void ā(Graphics2D graphics, double x, double y, double width, double height) {
                throw new UnsupportedOperationException();
            }

            protected void ă(Graphics2D graphics, double x, double y, double width, double height) {
                throw new UnsupportedOperationException();
            }

            public boolean isSizeDirty() {
                return NodeLabelProxy.this.original.isSizeDirty();
            }

            public void setSizeDirty() {
                NodeLabelProxy.this.original.setSizeDirty();
            }

            public void calculateSize() {
                NodeLabelProxy.this.original.calculateSize();
            }

            public void calculateSize(FontRenderContext ctx) {
                NodeLabelProxy.this.original.calculateSize(ctx);
            }

            public void setVerticalTextPosition(byte verticalTextPosition) {
                NodeLabelProxy.this.original.setVerticalTextPosition(verticalTextPosition);
            }

            public byte getVerticalTextPosition() {
                return NodeLabelProxy.this.original.getVerticalTextPosition();
            }

            public void setHorizontalTextPosition(byte horizontalTextPosition) {
                NodeLabelProxy.this.original.setHorizontalTextPosition(horizontalTextPosition);
            }

            public byte getHorizontalTextPosition() {
                return NodeLabelProxy.this.original.getHorizontalTextPosition();
            }

            public void setIconTextGap(byte iconTextGap) {
                NodeLabelProxy.this.original.setIconTextGap(iconTextGap);
            }

            public byte getIconTextGap() {
                return NodeLabelProxy.this.original.getIconTextGap();
            }

            public void setUnderlinedTextEnabled(boolean underlinedTextEnabled) {
                NodeLabelProxy.this.original.setUnderlinedTextEnabled(underlinedTextEnabled);
            }

            public boolean isUnderlinedTextEnabled() {
                return NodeLabelProxy.this.original.isUnderlinedTextEnabled();
            }

            public void setRotationAngle(double rotationAngle) {
                NodeLabelProxy.this.original.setRotationAngle(rotationAngle);
            }

            public double getRotationAngle() {
                return NodeLabelProxy.this.original.getRotationAngle();
            }

            public void setInsets(Insets insets) {
                NodeLabelProxy.this.original.setInsets(insets);
            }

            public Insets getInsets() {
                return NodeLabelProxy.this.original.getInsets();
            }

            public void setIcon(Icon icon) {
                NodeLabelProxy.this.original.setIcon(icon);
            }

            public Icon getIcon() {
                return NodeLabelProxy.this.original.getIcon();
            }

            public void setTextColor(Color textColor) {
                NodeLabelProxy.this.original.setTextColor(textColor);
            }

            public Color getTextColor() {
                return NodeLabelProxy.this.original.getTextColor();
            }

            public boolean isVisible() {
                return NodeLabelProxy.this.original.isVisible();
            }

            public void setVisible(boolean visible) {
                NodeLabelProxy.this.original.setVisible(visible);
            }

            public byte getModel() {
                return NodeLabelProxy.this.original.getModel();
            }

            public void setBackgroundColor(Color backgroundColor) {
                NodeLabelProxy.this.original.setBackgroundColor(backgroundColor);
            }

            public Color getBackgroundColor() {
                return NodeLabelProxy.this.original.getBackgroundColor();
            }

            public void setLineColor(Color labelLineColor) {
                NodeLabelProxy.this.original.setLineColor(labelLineColor);
            }

            public Color getLineColor() {
                return NodeLabelProxy.this.original.getLineColor();
            }

            public String getText() {
                return NodeLabelProxy.this.original.getText();
            }

            public void setAlignment(byte alignment) {
                NodeLabelProxy.this.original.setAlignment(alignment);
            }

            public byte getAlignment() {
                return NodeLabelProxy.this.original.getAlignment();
            }

            public O getTextLocation() {
                return NodeLabelProxy.this.original.getTextLocation();
            }

            public O getIconLocation() {
                return NodeLabelProxy.this.original.getIconLocation();
            }

            public double getWidth() {
                return NodeLabelProxy.this.original.getWidth();
            }

            public double getHeight() {
                return NodeLabelProxy.this.original.getHeight();
            }

            public String toString() {
                return NodeLabelProxy.this.original.toString();
            }

            public Font getFont() {
                return NodeLabelProxy.this.original.getFont();
            }

            public void setFont(Font font) {
                NodeLabelProxy.this.original.setFont(font);
            }

            public void setFontName(String fontName) {
                NodeLabelProxy.this.original.setFontName(fontName);
            }

            public String getFontName() {
                return NodeLabelProxy.this.original.getFontName();
            }

            public int getFontSize() {
                return NodeLabelProxy.this.original.getFontSize();
            }

            public void setFontSize(int i) {
                NodeLabelProxy.this.original.setFontSize(i);
            }

            public int getFontStyle() {
                return NodeLabelProxy.this.original.getFontStyle();
            }

            public void setFontStyle(int aFontStyle) {
                NodeLabelProxy.this.original.setFontStyle(aFontStyle);
            }

            public String getConfiguration() {
                return NodeLabelProxy.this.original.getConfiguration();
            }

            public byte getAutoSizePolicy() {
                return NodeLabelProxy.this.original.getAutoSizePolicy();
            }

            /**
             * Selection is forwarded, so selecting the copy selects the original label.
             */
            public boolean isSelected() {
                return NodeLabelProxy.this.original.isSelected();
            }

            public void setSelected(boolean selected) {
                NodeLabelProxy.this.original.setSelected(selected);
            }

            /**
             * Binding is forwarded to the original, and getNode, getRealizer and getGraph2D below
             * also read the original's values.
             */
            public void bindRealizer(LA r) {
                NodeLabelProxy.this.original.bindRealizer(r);
            }

            public V getNode() {
                return NodeLabelProxy.this.original.getNode();
            }

            public LA getRealizer() {
                return NodeLabelProxy.this.original.getRealizer();
            }

            public gA getGraph2D() {
                return NodeLabelProxy.this.original.getGraph2D();
            }
        }

    }

}
