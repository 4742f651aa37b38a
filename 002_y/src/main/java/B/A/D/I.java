/*
 * Writes a model into an SVGModel element and reads it back. A model with a URL becomes one SVGURL
 * child, any other model with text becomes one SVGContent child, and a model with neither writes
 * nothing. Reading takes the first of these children in its namespace and gives the result to the
 * owner through A_2, either as a URL or as a newly built model.
 */
package B.A.D;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes and reads the model of an SVG image ({@link B.A.B.F}) inside an <code>SVGModel</code>
 * element: a model read from a URL is written as that URL, any other as the text of its document.
 */
final class I {
  private static final String NS = "http://www.syvoto.com/xml/graphml";

  private I() {
  }

  /** Gives the reader access to the owner of a model: the model it has, and its replacement. */
  interface A_2 {
    /** Returns the model of the owner, or null. */
    B.A.B.F ā();

    /** Replaces the model of the owner. */
    void ā(B.A.B.F model);

    /** Gives the owner the image at the URL. */
    void ā(URL url);
  }

  /** Writes the model into the open <code>SVGModel</code> element. */
  static void ā(final B.A.B.F model, final y.H.B.A.K writer, final y.H.B.A.E context) throws y.H.B.A.B_2 {
    // The URL takes precedence over text, so a model read from a URL is stored by reference even
    // though it also holds its text.
    if (model.getUrl() != null) {
      writer.ă("SVGURL", NS).ā(model.getUrl().toString()).ă();
    } else if (model.getContent() != null) {
      writer.ă("SVGContent", NS).ă(model.getContent()).ă();
    }
  }

  /** Reads the <code>SVGModel</code> element and hands the model to the owner. */
  static void ā(final A_2 owner, final Node node, final y.H.B.B.C_2 context) throws y.H.B.B.b {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Text, comments and elements of other namespaces are skipped.
      if (child.getNodeType() != Node.ELEMENT_NODE || !NS.equals(child.getNamespaceURI())) {
        continue;
      }
      final String text = ((Element) child).getTextContent();
      if ("SVGURL".equals(child.getLocalName())) {
        try {
          // The text is trimmed, because whitespace around the element content would make the URL
          // malformed.
          owner.ā(new URL(text.trim()));
        } catch (MalformedURLException e) {
          throw new y.H.B.B.b("Invalid SVG URL: " + text, e);
        }
        // Only the first matching child counts; any later ones are ignored.
        return;
      }
      if ("SVGContent".equals(child.getLocalName())) {
        final B.A.B.F model = new B.A.B.F();
        try {
          // The content is passed on untrimmed; a model that fails to parse is never given to the
          // owner.
          model.Ă(text);
        } catch (IOException e) {
          throw new y.H.B.B.b(e.getMessage(), e);
        }
        owner.ā(model);
        return;
      }
    }
  }
}
