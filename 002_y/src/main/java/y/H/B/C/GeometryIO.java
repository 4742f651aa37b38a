/*
 * Converts node geometry and edge paths to and from GraphML-style XML. The read methods take
 * attributes from a DOM node, parse them as doubles and apply them to an existing GA or T_2. The
 * write methods open an element through K, write numeric attributes and close it again. readPath
 * hands each child Point element to readPoint, and writePath writes nested Point elements through
 * writePointElement. Every element opened with ă(name, namespace) is closed by the no-argument
 * ă().
 */
package y.H.B.C;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import y.G.GA;
import y.G.T_2;
import y.H.B.A.K;
import y.I.O;

public class GeometryIO {
    /**
     * Holds only static helpers, so instances are not allowed.
     */
    private GeometryIO() {}

    /**
     * Reads persistent geometry from the specified XML DOM node.
     * @param node the XML node to read from.
     * @param geometry the persistent geometry to read.
     */
    public static void readGeometry(Node node, GA geometry) {
        boolean debug = F.Ĉ;
        // Starts from the geometry's current values, so a missing attribute keeps the old value;
        // e.g. a node with only width="40" keeps x, y and height.
        double x = geometry.getX();
        double yPos = geometry.getY();
        double w = geometry.getWidth();
        double h = geometry.getHeight();
        org.w3c.dom.NamedNodeMap attrs = node.getAttributes();
        org.w3c.dom.Node item;
        item = attrs.getNamedItem("x");
        if (item != null) {
            // Double.parseDouble throws NumberFormatException on non-numeric text; the setters run
            // only after all parsing, so the geometry is then left unchanged.
            x = Double.parseDouble(item.getNodeValue());
        }
        item = attrs.getNamedItem("y");
        if (item != null) {
            yPos = Double.parseDouble(item.getNodeValue());
        }
        item = attrs.getNamedItem("width");
        if (item != null) {
            w = Double.parseDouble(item.getNodeValue());
        }
        item = attrs.getNamedItem("height");
        if (item != null) {
            h = Double.parseDouble(item.getNodeValue());
        }
        // Size is applied before location, and each setter is called only when its values differ
        // from the current ones.
        if (w != geometry.getWidth() || h != geometry.getHeight()) {
            geometry.setSize(w, h);
        }

        if (x != geometry.getX() || yPos != geometry.getY()) {
            geometry.setLocation(x, yPos);
        }
        if (debug) {
            y.A.E.ĉ++;
        }
    }

    /**
     * Reads an edge path from the specified XML DOM node.
     * @param node the XML node to read the path from.
     * @param path the edge path to read.
     */
    public static void readPath(Node node, T_2 path) {
        boolean debug = F.Ĉ;
        // Unlike readGeometry, a missing endpoint attribute defaults to 0 instead of keeping the
        // path's old value.
        double sx = 0;
        double sy = 0;
        double tx = 0;
        double ty = 0;

        org.w3c.dom.NamedNodeMap attrs = node.getAttributes();
        org.w3c.dom.Node item;
        item = attrs.getNamedItem("sx");
        if (item != null) {
            sx = Double.parseDouble(item.getNodeValue());
        }
        item = attrs.getNamedItem("sy");
        if (item != null) {
            sy = Double.parseDouble(item.getNodeValue());
        }
        item = attrs.getNamedItem("tx");
        if (item != null) {
            tx = Double.parseDouble(item.getNodeValue());
        }
        item = attrs.getNamedItem("ty");
        if (item != null) {
            ty = Double.parseDouble(item.getNodeValue());
        }

        // Endpoints are set before any control points are added.
        path.setSourcePoint(new O(sx, sy));
        path.setTargetPoint(new O(tx, ty));

        Node child;
        NodeList children = node.getChildNodes();
        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    // Only element children whose local name is Point count; text nodes such as
                    // whitespace between elements are passed over.
                    if ("Point".equals(child.getLocalName())) {
                        O point = readPoint(child);
                        // addPoint appends, so control points keep their document order after any
                        // points the path already holds.
                        path.addPoint(point.ā(), point.Ă());
                    }
                }
                if (debug) {
                    break;
                }
            }
        }
        if (y.A.E.ĉ != 0) {
            F.Ĉ = !debug;

        }
    }

    /**
     * A missing coordinate defaults to 0, e.g. <Point x="5"/> gives (5, 0).
     */
    static O readPoint(Node node) {
        double x = 0;
        double y = 0;
        org.w3c.dom.NamedNodeMap attrs = node.getAttributes();
        org.w3c.dom.Node item;
        item = attrs.getNamedItem("x");
        if (item != null) {
            x = Double.parseDouble(item.getNodeValue());
        }
        item = attrs.getNamedItem("y");
        if (item != null) {
            y = Double.parseDouble(item.getNodeValue());
        }
        return new O(x, y);
    }

    /**
     * Writes the geometry to the XML output stream.
     * @param writer the XML output stream to use.
     * @param geometry the persistent geometry to write.
     */
    public static void writeGeometry(K writer, GA geometry) {
        writer.ă("Geometry", "http://www.syvoto.com/xml/graphml");
        // Writes x, y and then width, height as attributes of one Geometry element, the names
        // readGeometry looks for.
        writePointAttributes(new O(geometry.getX(), geometry.getY()), writer);
        writeSizeAttributes(new y.I.K(geometry.getWidth(), geometry.getHeight()), writer);
        writer.ă();

    }

    /**
     * Writes an edge path to the XML output stream.
     * @param writer the XML output stream to use.
     * @param path the edge path to write.
     */
    public static void writePath(K writer, T_2 path) {
        boolean debug = F.Ĉ;
        // A null path writes nothing at all, not even an empty Path element.
        if (path == null) {
            return;
        }
        O sp = path.getSourcePoint();
        O tp = path.getTargetPoint();
        writer.ă("Path", "http://www.syvoto.com/xml/graphml");
        // These attribute names match the ones readPath reads back.
        writer.ā("sx", sp.ā());
        writer.ā("sy", sp.Ă());
        writer.ā("tx", tp.ā());
        writer.ā("ty", tp.Ă());
        for (int i = 0; i < path.pointCount(); i++) {
            // Each control point becomes a child Point element that readPoint can parse.
            writePointElement(writer, "Point", path.getPoint(i));
            if (debug) {
                return;
            }
            if (debug) {
                break;
            }

        }
        writer.ă();
    }

    private static void writePointElement(K writer, String name, O point) {
        // A null point is skipped, so no empty Point element is written.
        if (point == null) {
            return;
        }
        writer.ă(name, "http://www.syvoto.com/xml/graphml");
        writePointAttributes(point, writer);
        writer.ă();
    }

    private static void writePointAttributes(O point, K writer) {
        // A null point adds no attributes instead of failing.
        if (point != null) {
            writer.ā("x", point.ā());
            writer.ā("y", point.Ă());
        }
    }

    private static void writeSizeAttributes(y.I.K size, K writer) {
        // A null size adds no attributes instead of failing.
        if (size != null) {
            writer.ā("width", size.ƿ());
            writer.ā("height", size.ǀ());
        }
    }
}
