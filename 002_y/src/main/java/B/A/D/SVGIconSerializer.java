/*
 * Reads and writes SvgIcon values as an SVGIcon element that holds an SVGModel element, both in
 * the same graphml namespace. On reading, ā(H) filters for that element, readIcon builds the icon,
 * and the model content is delegated to I.ā through an IconModelAccessor that can get or replace
 * the icon's model. On writing, ā(A_2) acts only on SvgIcon values and marks them handled, so any
 * other value is left for other handlers.
 */
package B.A.D;

import java.net.URL;

import org.w3c.dom.Node;

import y.H.B.A.K;
import y.H.B.A.T;
import y.H.B.B.P;
import y.H.B.B.b;

public class SVGIconSerializer implements T, P  {
    private static final String MODEL_ELEMENT = "SVGModel";
    private static final String ICON_ELEMENT = "SVGIcon";

    public void ā(y.H.B.B.H nodeDataContext) throws b {
        Node domElement = nodeDataContext.ā();
        // Node type 1 is the DOM element type. Text, comments and elements from other namespaces
        // leave the context untouched.
        if (domElement.getNodeType() != 1 || !"http://www.syvoto.com/xml/graphml".equals(domElement.getNamespaceURI())) {
            return;
        }

        String localName = domElement.getLocalName();
        if (ICON_ELEMENT.equals(localName)) {
            B.A.B.SvgIcon icon = this.readIcon(domElement, nodeDataContext.ą());
            nodeDataContext.ā(icon);
        }
    }

    protected B.A.B.SvgIcon readIcon(Node node, y.H.B.B.C_2 context) throws b {
        B.A.B.SvgIcon icon = new B.A.B.SvgIcon();
        Node child = node.getFirstChild();

        // Only the first SVGModel child is used, and later ones are ignored. If there is none, the
        // returned icon keeps whatever model its constructor gave it.
        while(child != null) {
            if (child.getNodeType() == 1) {
                String localName = child.getLocalName();
                if (MODEL_ELEMENT.equals(localName) && "http://www.syvoto.com/xml/graphml".equals(child.getNamespaceURI())) {
                    I.ā(new SVGIconSerializer.IconModelAccessor(icon), child, context);
                    break;
                }
            }

            child = child.getNextSibling();
            if (D_2.ĉ) {
                break;
            }
        }

        return icon;
    }

    public void ā(y.H.B.A.A_2 writeContext) throws y.H.B.A.B_2 {
        Object item = writeContext.getValue();
        if (item instanceof B.A.B.SvgIcon) {
            K writer = writeContext.Ă();
            this.writeIcon((B.A.B.SvgIcon)item, writer, writeContext.getContext());
            writeContext.setHandled(true);
        }

    }

    protected void writeIcon(B.A.B.SvgIcon icon, K writer, y.H.B.A.E context) throws y.H.B.A.B_2 {
        writer.ă("SVGIcon", "http://www.syvoto.com/xml/graphml");
        writer.ă("SVGModel", "http://www.syvoto.com/xml/graphml");
        B.A.B.F model = icon.getModel();
        // A null model still produces the paired SVGIcon and SVGModel calls, just with nothing
        // between them. Keep the two no-argument ă calls matched to the two named ones.
        if (model != null) {
            I.ā(model, writer, context);
        }

        writer.ă();
        writer.ă();
    }

    private static final class IconModelAccessor implements I.A_2 {
        private final B.A.B.SvgIcon icon;

        IconModelAccessor(B.A.B.SvgIcon icon) {
            this.icon = icon;
        }

        public B.A.B.F ā() {
            return this.icon.getModel();
        }

        public void ā(B.A.B.F model) {
            this.icon.setModel(model);
        }

        /**
         * The URL is wrapped in a new model instead of being stored on the icon directly.
         */
        public void ā(URL url) {
            this.icon.setModel(new B.A.B.F(url));
        }
    }
}
