/*
 * Matches key definitions tagged yfiles.type=edgegraphics. For matching data it returns what the
 * read context makes of the first element child when asked for class y.G.T. That is the class
 * AbstractEdgeSerializer's reader accepts.
 */
package y.H.B.C;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import y.H.B.B.L;
import y.H.B.B.Y;
import y.H.B.B.b;

public class EdgeGraphicsReader extends Y {
    static Class tClass;

    public EdgeGraphicsReader() {
        super(L.ā);
        this.setApplyingNull(false);
    }

    public boolean Ą(Element graphics) {
        NamedNodeMap attrs = graphics.getAttributes();
        String ts = null;

        // The attribute name is lowercased before comparison and the first match wins, but the
        // value must be exact: YFILES.TYPE=edgegraphics is accepted, yfiles.type=EdgeGraphics is
        // not.
        for (int i = 0; i < attrs.getLength(); ++i) {
            Node attr = attrs.item(i);
            if ("yfiles.type".equals(attr.getNodeName().toLowerCase())) {
                ts = attr.getNodeValue();
                break;
            }
        }

        if (ts != null && "edgegraphics".equals(ts)) {
            return true;
        } else {
            return false;
        }
    }

    protected Object Ă(y.H.B.B.C_2 context, Node graphicsNode) throws b {
        boolean singlePass = DefaultSerializers.singlePass;
        Node child = graphicsNode.getFirstChild();

        while (true) {
            if (child != null) {
                try {
                    // Type 1 is the DOM ELEMENT_NODE; text and comment children are skipped. With
                    // singlePass set, a non-element first child ends the scan and null is
                    // returned.
                    if (child.getNodeType() != 1) {
                        child = child.getNextSibling();

                        if (!singlePass) {
                            continue;
                        }
                        break;
                    }

                    return context.ā(context, child, tClass != null ? tClass : (tClass = classForName("y.G.T")));
                } catch (b ex) {
                    throw ex;
                }
            }

            // Reached when there are no children at all, or only non-element ones, giving null.
            return null;
        }

        return null;
    }

    /**
     * Left empty: nothing further is done with the parsed result or the context.
     */
    protected void ā(y.H.B.B.C_2 context, Object dataHolder, Object styleData) {
    }

    public void ā(y.H.B.B.C_2 context) {
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
