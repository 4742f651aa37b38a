/*
 * Wraps another creation handler and, after the wrapped handler makes a node, stores grouping data
 * when creation properties exist. Keys are remembered per node in objectsByNode, so a child
 * created later can store its parent's key. Edge creation and ā(context, node) pass straight
 * through. Each graph write happens only when the graph's lookup yields a y.A.H.
 */
package y.H.B.C;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.A.L;
import y.A.V;
import y.H.B.B.O;
import y.H.B.B.c;

/**
 * Decorator that sets the node key, the group flag and the parent
 * of each created node in the grouping data of the graph.
 */
public class GroupNodeDecorator implements c {
    private final c wrapped;
    /**
     * Node-to-key map; entries are only added, one for each node created while creation properties
     * were present.
     */
    private final Map objectsByNode;
    static Class classO;

    public GroupNodeDecorator(c wrapped) {
        this.wrapped = wrapped;
        this.objectsByNode = new HashMap();
    }

    public c getWrapped() {
        return this.wrapped;
    }

    public V ā(y.H.B.B.C_2 context) {
        V node = this.getWrapped().ā(context);
        O co = (O)context.ā(classO != null ? classO : (classO = classForName("y.H.B.B.O")));
        // Without creation properties the node comes back with no grouping data set.
        if (co != null) {
            y.A.E g = context.ă();
            setNodeValue(g, node, this.mapNode(node));
            if (co.ā("y.io.graphml.input.CreationPropertyKeys.IS_GROUP_NODE")) {
                setGroupFlag(g, node, true);
            }

            V parent = this.getParentNode(context);
            if (parent != null) {
                this.setGroupParent(g, node, parent);
            }
        }

        return node;
    }

    public y.A.J ā(y.H.B.B.C_2 context, V parentNode, y.H.B.I parentInstructions, V childNode, y.H.B.I childInstructions) {
        return this.getWrapped().ā(context, parentNode, parentInstructions, childNode, childInstructions);
    }

    public y.H.B.I ā(y.H.B.B.C_2 context, V node) {
        return this.getWrapped().ā(context, node);
    }

    protected V getParentNode(y.H.B.B.C_2 context) {
        Collection path = context.Ą();
        // Takes the second entry of the path. With three entries [a, b, c] the parent is b; with
        // two or fewer there is no parent.
        if (path.size() > 2) {
            Iterator iter = path.iterator();
            iter.next();
            return (V)iter.next();
        } else {
            return null;
        }
    }

    /**
     * Overriding changes keys consistently, because mapNode stores the same key used for a node's
     * value and for its children's parent value.
     */
    protected Object nodeKey(V node) {
        return node;
    }

    private Object mapNode(V node) {
        Object key = this.nodeKey(node);
        this.objectsByNode.put(node, key);
        return key;
    }

    private Object getMappedValue(V node) {
        return this.objectsByNode.get(node);
    }

    private void setGroupParent(y.A.E g, V node, V parentNode) {
        L parent = g.Ă(y.G.S.D_2.Ă);
        // If the parent was not created through this decorator, getMappedValue returns null and
        // that null is stored as the parent.
        if (parent instanceof y.A.H) {
            ((y.A.H)parent).ā(node, this.getMappedValue(parentNode));
        }

    }

    private static void setGroupFlag(y.A.E g, V node, boolean flag) {
        L group = g.Ă(y.G.S.D_2.ā);
        if (group instanceof y.A.H) {
            ((y.A.H)group).ā(node, flag);
        }

    }

    private static void setNodeValue(y.A.E g, V node, Object value) {
        L nodeValue = g.Ă(y.G.S.D_2.ą);
        if (nodeValue instanceof y.A.H) {
            ((y.A.H)nodeValue).ā(node, value);
        }

    }

    /**
     * All three lookups must be non-null; DefaultSerializers wraps its handler in this decorator
     * only when this holds.
     */
    static boolean hasGroupKeys(y.A.E g) {
        return g.Ă(y.G.S.D_2.ą) != null && g.Ă(y.G.S.D_2.Ă) != null && g.Ă(y.G.S.D_2.ā) != null;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
