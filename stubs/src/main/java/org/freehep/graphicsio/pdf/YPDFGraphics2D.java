/*
 * Stands for org.freehep.graphicsio.pdf.YPDFGraphics2D, the graph library maker's own addition to
 * FreeHEP's PDF graphics (not on Maven Central). This replacement adds to FreeHEP's
 * PDFGraphics2D what the project's PDF export uses: a preferred page size, which is used as it is
 * (already turned for the orientation), and a switch for opening the document with its page
 * outline (bookmarks) shown. FreeHEP always writes the outline and asks viewers to show it; with
 * the outline disabled, the page mode in the written catalog is changed to show no panel.
 */
package org.freehep.graphicsio.pdf;

import java.awt.Dimension;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * PDF graphics with a preferred page size and a switch for the page outline.
 */
public class YPDFGraphics2D extends PDFGraphics2D {

    /**
     * The property holding the preferred page size, a Dimension in points already turned for the
     * orientation. If it is set, it is the page size; otherwise the page size comes from
     * {@link #PAGE_SIZE} and {@link #ORIENTATION}.
     */
    public static final String PREFERRED_PAGE_SIZE = YPDFGraphics2D.class.getName() + ".PreferredPageSize";

    private final PageModeFilter pageModeFilter;

    /**
     * Creates PDF graphics writing to the stream.
     *
     * @param out the stream the PDF is written to
     * @param size the size of the drawing
     */
    public YPDFGraphics2D(OutputStream out, Dimension size) {
        this(new PageModeFilter(out), size);
    }

    private YPDFGraphics2D(PageModeFilter out, Dimension size) {
        super(out, size);
        pageModeFilter = out;
    }

    /**
     * Sets whether viewers open the document with its page outline shown; the default is true.
     * It must be set before the export starts.
     *
     * @param outlinesEnabled whether the page outline is shown
     */
    public void setOutlinesEnabled(boolean outlinesEnabled) {
        pageModeFilter.outlinesEnabled = outlinesEnabled;
    }

    /**
     * The preferred page size if it is set, otherwise the page size of the superclass.
     */
    @Override
    protected Dimension getPageSize() {
        Dimension preferredSize = getPropertyDimension(PREFERRED_PAGE_SIZE);
        if (preferredSize != null && preferredSize.width > 0 && preferredSize.height > 0) {
            return preferredSize;
        }
        return super.getPageSize();
    }

    /**
     * Replaces the page mode that shows the outline by one that shows no panel, padded to the
     * same length, so that the object offsets of the file stay right. Only the first occurrence
     * is replaced: the catalog is written before any page content.
     */
    private static final class PageModeFilter extends FilterOutputStream {
        private static final byte[] PATTERN = "/UseOutlines".getBytes(StandardCharsets.ISO_8859_1);
        private static final byte[] REPLACEMENT = "/UseNone    ".getBytes(StandardCharsets.ISO_8859_1);

        private boolean outlinesEnabled = true;

        /** The number of bytes of the pattern matched and held back so far. */
        private int matched = 0;

        /** Whether the page mode has been passed already. */
        private boolean done = false;

        PageModeFilter(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int b) throws IOException {
            if ((outlinesEnabled || done) && matched == 0) {
                out.write(b);
                return;
            }
            if ((byte) b == PATTERN[matched]) {
                matched++;
                if (matched == PATTERN.length) {
                    out.write(REPLACEMENT);
                    matched = 0;
                    done = true;
                }
                return;
            }
            // A broken match: the held back bytes are written as they were, and the byte may
            // start a new match.
            out.write(PATTERN, 0, matched);
            matched = 0;
            if ((byte) b == PATTERN[0]) {
                matched = 1;
            } else {
                out.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            for (int i = off; i < off + len; i++) {
                write(b[i]);
            }
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void close() throws IOException {
            out.write(PATTERN, 0, matched);
            matched = 0;
            super.close();
        }
    }
}
