package y.H.A;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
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
    // A new factory and reader are made on each call, so no two parses share a reader. The
    // factory's default settings apply.
    final SAXParserFactory factory = SAXParserFactory.newInstance();
    final XMLReader reader = factory.newSAXParser().getXMLReader();
    // The handler must be set before parse, or no events reach it.
    reader.setContentHandler(handler);
    reader.parse(input);
  }
}
