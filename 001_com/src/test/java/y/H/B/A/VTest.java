/*
 * Writes a parsed element through V, nested in a data element in the GraphML namespace, then
 * parses the written text again and checks what the element became. The element starts in no
 * namespace while the element around it has one. The test shows that the written form neither
 * moves the element into the GraphML namespace nor loses its xml:lang attribute.
 */
package y.H.B.A;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class VTest {
  /**
   * An XML value written inside GraphML data, with no namespace of its own and an xml:lang
   * attribute, is read back in no namespace and with its language.
   */
  @Test
  public void fragmentKeepsItsNamespaces() throws Exception {
    Document value = parse("<note xml:lang=\"en\">text</note>");
    StringWriter out = new StringWriter();
    V writer = new V(out);
    writer.ā();
    writer.Ć("", "http://graphml.graphdrawing.org/xmlns");
    writer.ă("data", "http://graphml.graphdrawing.org/xmlns");
    writer.ā(value.getDocumentElement());
    writer.Ą();

    // getFirstChild of the root is the written element only while nothing, not even whitespace, is
    // written between the data start tag and it.
    Element note = (Element) parse(out.toString()).getDocumentElement().getFirstChild();
    assertEquals("note", note.getLocalName());
    // A namespace-aware parser reports null for an element in no namespace.
    assertNull(note.getNamespaceURI());
    assertEquals("en", note.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));
  }

  private static Document parse(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Without namespace awareness getLocalName returns null and getAttributeNS finds nothing, so
    // all three checks depend on this setting.
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }
}
