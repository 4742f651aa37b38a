/*
 * Does the platform SAX setup in one static call: it makes a fresh factory and reader for each
 * parse, installs the handler and parses the input. Every external entity or DTD reference
 * resolves to empty content, so the parse never opens another resource that the document names.
 */
package y.H.A;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Runs the XML parser of the platform over an input.
 */
final class N {
  private N() {
  }

  /** Parses the input and reports its content to the given handler. */
  static void ā(final InputSource input, final ContentHandler handler)
      throws IOException, ParserConfigurationException, SAXException {
    final SAXParserFactory factory = SAXParserFactory.newInstance();
    final XMLReader reader = factory.newSAXParser().getXMLReader();
    reader.setEntityResolver(new EntityResolver() {
      @Override
      public InputSource resolveEntity(final String publicId, final String systemId) {
        // An empty InputSource is returned rather than null, because null would make the parser
        // fetch the systemId itself.
        return new InputSource(new StringReader(""));
      }
    });
    reader.setContentHandler(handler);
    reader.parse(input);
  }
}
