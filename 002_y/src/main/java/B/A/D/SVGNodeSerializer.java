/*
 * Serializes SvgNode instances as SVGNode elements in the graphml namespace. It adds an
 * SVGNodeProperties element carrying the usingVisualBounds flag and an SVGModel element after what
 * the superclass w writes and reads. Model content is delegated to I.ā, which reaches the node
 * through GraphModelAccessor.
 */
package B.A.D;

import java.net.URL;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import y.H.B.A.K;
import y.H.B.B.b;
import y.H.B.D.w;
import y.J.LA;

public class SVGNodeSerializer extends w {
    private static final String MODEL_ELEMENT = "SVGModel";
    private static final String PROPERTIES_ELEMENT = "SVGNodeProperties";
    private static final String VISUAL_BOUNDS_ATTRIBUTE = "usingVisualBounds";

    public String ā() {
        return "SVGNode";
    }

    public String Ą() {
        return "http://www.syvoto.com/xml/graphml";
    }

    public Class Ă() {
        return B.A.B.SvgNode.class;
    }

    public void Ă(LA instance, K writer, y.H.B.A.E context) throws y.H.B.A.B_2 {
        // The superclass part comes first, so the two extra elements follow it in the output.
        // Reading likewise lets the superclass process the node before the children are scanned.
        super.Ă(instance, writer, context);
        B.A.B.SvgNode node = (B.A.B.SvgNode) instance;
        writer.ă(PROPERTIES_ELEMENT, "http://www.syvoto.com/xml/graphml");
        writer.ā(VISUAL_BOUNDS_ATTRIBUTE, node.isUsingVisualBounds());
        writer.ă();
        writer.ă(MODEL_ELEMENT, "http://www.syvoto.com/xml/graphml");
        B.A.B.F model = node.getModel();
        if (model != null) {
            I.ā(model, writer, context);
        }

        writer.ă();
    }

    public void ā(LA instance, Node node, y.H.B.B.C_2 context) throws b {
        B.A.B.SvgNode graph = (B.A.B.SvgNode) instance;
        super.ā(graph, node, context);
        NodeList children = node.getChildNodes();
        if (children != null) {
            int i = 0;

            // Every child is checked, so if SVGModel or SVGNodeProperties appears more than once,
            // each occurrence is applied in document order and the last one wins.
            while (i < children.getLength()) {
                Node child = children.item(i);
                if (child.getNodeType() == 1) {
                    String localName = child.getLocalName();
                    String namespaceURI = child.getNamespaceURI();
                    if ("SVGNodeProperties".equals(localName) && "http://www.syvoto.com/xml/graphml".equals(namespaceURI)) {
                        Node attribute = child.getAttributes().getNamedItem("usingVisualBounds");
                        if (attribute != null) {
                            // Any value other than a case-insensitive true, such as yes or 1, sets
                            // the flag to false. A missing attribute leaves the node's current
                            // setting unchanged.
                            graph.setUsingVisualBounds("true".equalsIgnoreCase(attribute.getNodeValue()));
                        }
                    }

                    if ("SVGModel".equals(localName) && "http://www.syvoto.com/xml/graphml".equals(namespaceURI)) {
                        I.ā(new GraphModelAccessor(graph), child, context);
                    }
                }

                ++i;
                if (D_2.ĉ) {
                    break;
                }
            }
        }

    }

    private static final class GraphModelAccessor implements I.A_2 {
        private final B.A.B.SvgNode graph;

        GraphModelAccessor(B.A.B.SvgNode graph) {
            this.graph = graph;
        }

        public B.A.B.F ā() {
            return this.graph.getModel();
        }

        public void ā(B.A.B.F model) {
            this.graph.setModel(model);
        }

        public void ā(URL url) {
            // Unlike the icon accessor, a URL goes to setSVGURL on the node rather than being
            // wrapped into a new model.
            this.graph.setSVGURL(url);
        }
    }
}
