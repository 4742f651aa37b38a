/*
 * Rewrites an SVG DOM tree so that the presentation attributes listed in Batik's
 * SVGStylingAttributes set are folded into one style attribute per element, walking the tree depth
 * first. An optional flag appends px to font-size values that have no unit.
 */
package B.A.D;

import java.util.ArrayList;

import org.apache.batik.svggen.SVGStylingAttributes;
import org.apache.batik.svggen.SVGSyntax;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class StyleInliner implements SVGSyntax {
    private static final String COLON = ":";
    private static final String SEMICOLON = ";";
    private static final String SPACE = " ";

    // Moves SVG styling attributes into a single "style" attribute, recursively for all children.
    public static void inlineStyles(Node node, boolean fixFontSizeUnits) {
        NamedNodeMap attributes = node.getAttributes();
        Node current = node;
        // Only nodes with an attribute map are treated as elements. Text and other nodes go
        // straight to the child walk.
        if (attributes != null) {
            Element element = (Element)node;
            StringBuffer style = new StringBuffer();
            int count = attributes.getLength();
            ArrayList styledNames = new ArrayList(count);
            int i = 0;

            while(i < count) {
                Attr attr = (Attr)attributes.item(i);
                String name = attr.getName();
                boolean styling = SVGStylingAttributes.set.contains(name);
                if (styling) {
                    style.append(name);
                    style.append(":");
                    String value = attr.getValue();
                    style.append(value);
                    // A font-size that ends in a digit gets px appended, so 12 becomes 12px, while
                    // 12pt or 1.5em is left as it is.
                    if (fixFontSizeUnits && "font-size".equals(name) && value.length() > 0
                            && Character.isDigit(value.charAt(value.length() - 1))) {
                        style.append("px");
                    }

                    // Each entry ends with a semicolon and a space, giving for example fill:red;
                    // stroke:blue; and the trailing space is trimmed when the attribute is set.
                    style.append(";");
                    style.append(" ");
                    // Names are collected and removed afterwards, because removing attributes
                    // while iterating the element's attribute map would shift the indices being
                    // read.
                    styledNames.add(attr.getName());
                }

                ++i;
                if (D_2.ĉ) {
                    break;
                }
            }

            if (style.length() > 0) {
                // setAttributeNS replaces any style value the element already had rather than
                // appending to it.
                element.setAttributeNS((String)null, "style", style.toString().trim());
                i = 0;

                for(count = styledNames.size(); i < count; ++i) {
                    current = element;
                    if (D_2.ĉ) {
                        break;
                    }

                    element.removeAttribute((String)styledNames.get(i));
                    if (D_2.ĉ) {
                        break;
                    }
                }
            }
        }

        NodeList children = current.getChildNodes();
        int childCount = children.getLength();

        // childCount is read once. The recursion only changes attributes, never child nodes, so
        // the list length stays valid throughout the loop.
        for(int i = 0; i < childCount; ++i) {
            inlineStyles(children.item(i), fixFontSizeUnits);
            if (D_2.ĉ) {
                break;
            }
        }

    }

    private StyleInliner() {
    }
}
