/*
 * Matches key definitions tagged yfiles.type=nodegraphics. For matching data it returns what the
 * read context makes of the first element child when asked for class y.G.GA. That is the class
 * AbstractNodeSerializer's reader accepts, so nested geometry goes through that serializer's path.
 */
package y.H.B.C;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import y.H.B.B.L;
import y.H.B.B.Y;
import y.H.B.B.b;

public class NodeGraphicsReader extends Y {
    static Class geometryClass;

    public NodeGraphicsReader() {
        super(L.ā);
        this.setApplyingNull(false);
    }

    public boolean ă(Element graphics) {
        NamedNodeMap attrs = graphics.getAttributes();
        String ts = null;

        for (int i = 0; i < attrs.getLength(); ++i) {
            Node attr = attrs.item(i);
            // Only the attribute name is lowercased, so YFILES.TYPE=nodegraphics passes while
            // yfiles.type=NodeGraphics fails; the first matching attribute decides.
            if ("yfiles.type".equals(attr.getNodeName().toLowerCase())) {
                ts = attr.getNodeValue();
                break;
            }
        }

        if (ts != null && "nodegraphics".equals(ts)) {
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
                    // Type 1 is ELEMENT_NODE. If singlePass is true and the first child is text,
                    // the loop breaks and the method returns null without looking at later
                    // elements.
                    if (child.getNodeType() != 1) {
                        child = child.getNextSibling();

                        if (!singlePass) {
                            continue;
                        }
                        break;
                    }

                    return context.ā(context, child, geometryClass != null ? geometryClass : (geometryClass = classForName("y.G.GA")));
                } catch (b ex) {
                    throw ex;
                }
            }

            // No element child found, so there is nothing to read and null results.
            return null;
        }

        return null;
    }

    /**
     * Intentionally empty hooks; the value is not applied or finished here.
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
