/*
 * Replaces the CSS parser that the XML resource descriptor hands out, once registerParser has run,
 * with one whose every scanner is an EndAwareScanner. Each string parse entry point and
 * createScanner route through newScanner, so hexcolor can always cast the scanner and shorten its
 * end. Eight-character hex color tokens then parse as their first six characters. createScanner
 * prefers a character stream, then a byte stream with its encoding, then opening the URI as
 * text/css.
 */
package com.syvoto.A.B;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.batik.css.parser.ParseException;
import org.apache.batik.css.parser.Parser;
import org.apache.batik.css.parser.Scanner;
import org.apache.batik.util.ParsedURL;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.SelectorList;

public class W extends Parser {
    
    static void registerParser() {
        // Registers the class by name, so later parser instances are created from the name rather
        // than from an existing object.
        XMLResourceDescriptor.setCSSParserClassName(W.class.getName());
    }

    protected Scanner createScanner(InputSource source) {
        // A missing URI is stored as an empty string, so documentURI is never null after this
        // call.
        documentURI = source.getURI();
        if (documentURI == null) {
            documentURI = "";
        }

        Reader r = source.getCharacterStream();
        if (r != null) {
            return newScanner(r);
        }

        InputStream is = source.getByteStream();
        if (is != null) {
            return newScanner(is, source.getEncoding());
        }

        // Reached only when the source has neither a character nor a byte stream; a null URI then
        // throws with the "empty.source" message.
        String u = source.getURI();
        if (u == null) {
            throw new CSSException(formatMessage("empty.source", null));
        }

        try {
            ParsedURL purl = new ParsedURL(u);
            is = purl.openStreamRaw("text/css");
            return newScanner(is, source.getEncoding());
        } catch (IOException e) {
            // Opening failures are wrapped in CSSException, the exception type the scanner setup
            // throws in the other failure case.
            throw new CSSException(e);
        }
    }

    public void parseStyleDeclaration(String source) throws CSSException, IOException {
        // Each string entry point builds its scanner here instead of in the parent class, so the
        // cast in setScannerEnd holds.
        scanner = newScanner(source);
        parseStyleDeclarationInternal();
    }

    public void parseRule(String source) throws CSSException, IOException {
        scanner = newScanner(source);
        parseRuleInternal();
    }

    public SelectorList parseSelectors(String source) throws CSSException, IOException {
        scanner = newScanner(source);
        return parseSelectorsInternal();
    }

    public LexicalUnit parsePropertyValue(String source) throws CSSException, IOException {
        scanner = newScanner(source);
        return parsePropertyValueInternal();
    }

    public boolean parsePriority(String source) throws CSSException, IOException {
        scanner = newScanner(source);
        return parsePriorityInternal();
    }

    private Scanner newScanner(Reader r) {
        return new EndAwareScanner(r);
    }

    private Scanner newScanner(InputStream is, String enc) {
        return new EndAwareScanner(is, enc);
    }

    private Scanner newScanner(String source) {
        return new EndAwareScanner(source);
    }

    /**
     * Leaves the last two digits of eight digit hex colors out of the parsed value.
     */
    protected LexicalUnit hexcolor(LexicalUnit previous) {
        String img = scanner.getStringValue();
        // Example: an eight-character token has its end moved back by two, so the parent sees six
        // digits; tokens of other lengths reach the parent unchanged.
        if (img.length() == 8) {
            setScannerEnd(scanner, scanner.getEnd() - 2);
        }
        return super.hexcolor(previous);
    }

    /**
     * The cast holds only for scanners made by newScanner; any other scanner throws
     * ClassCastException.
     */
    private static void setScannerEnd(Scanner scanner, int end) {
        ((EndAwareScanner) scanner).setEnd(end);
    }

    private static final class EndAwareScanner extends Scanner {

        EndAwareScanner(final Reader r) throws ParseException {
            super(r);
        }

        EndAwareScanner(final InputStream is, final String enc) throws ParseException {
            super(is, enc);
        }

        EndAwareScanner(final String source) throws ParseException {
            super(source);
        }

        void setEnd(final int end) {
            // Writes the parent's protected end field directly.
            super.end = end;
        }
    }

}
