package y.H;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import y.J.gA;

/**
 * Reads and writes graphs with realizers as GraphML, with the handlers of its setup
 * ({@link #ŉ()}): the setup made by {@link #Ŋ()}, which subclasses may replace or extend.
 */
public class Q extends G {
  private y.H.B.D.l setup;

  public String ā() {
    return "GraphML Format";
  }

  public String ă() {
    return "graphml";
  }

  public boolean Ă() {
    return true;
  }

  public boolean ą() {
    return true;
  }

  /** Returns the setup of reads and writes, creating it through {@link #Ŋ()} on first use. */
  public y.H.B.D.l ŉ() {
    if (setup == null) {
      setup = Ŋ();
    }
    return setup;
  }

  /** Creates the setup of reads and writes. */
  protected y.H.B.D.l Ŋ() {
    return new y.H.B.D.l();
  }

  public void ā(final gA graph, final InputStream stream) throws IOException {
    final Document document;
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      document = factory.newDocumentBuilder().parse(stream);
    } catch (ParserConfigurationException e) {
      throw new IOException("Cannot create the XML parser: " + e.getMessage(), e);
    } catch (SAXException e) {
      throw new IOException("Invalid GraphML: " + e.getMessage(), e);
    }
    ā(graph, document);
  }

  /** Reads the graph held by the GraphML document into the given graph. */
  public void ā(final gA graph, final Document document) throws IOException {
    try {
      ŉ().ā(graph, document);
    } catch (y.H.B.B.b e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public void ā(final gA graph, final OutputStream stream) throws IOException {
    try {
      ŉ().ā(graph, stream);
    } catch (y.H.B.A.B_2 e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
