package jpdf.printer.text.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;

import jpdf.printer.text.PrintEditorKit;
import jpdf.printer.text.PrintGlyphForceShapesPainter;
import jpdf.printer.text.PrintGlyphPainter;

import priritec.system.constant.SystemConstant;

/**
 * Extended version of <code>javax.swing.text.html.HTMLEditorKit</code>
 * as source for supplied <code>PrintViewFactory</code> which
 * creates views limited to the available page width.
 *
 * interfaced: <code>PrintEditorKit</code>
 * implemented: <code>createDefaultDocument()</code> - marks HTMLDocument
 *              for synchronous loading.
 *              <code>getAvailablePageWidth()</code> - returns page width.
 *              <code>getViewFactory()</code> - returns supplied
 *              <code>PrintViewFactory</code>
 *              <code>setAvailablePageWidth()</code> - sets page with.
 */
public class PrintHtmlEditorKit extends HTMLEditorKit
    implements PrintEditorKit {


    /** Possible Glyph Painter for Fonts to work with. */
    private final PrintGlyphPainter PRINT_GLYPH_PAINTER;

    /** Supplied ViewFactory. */
    private final PrintViewFactory VIEW_FACTORY;

    /**
     * Marks the factory to use <code>PrintHtmlHtmlBlockView</code>
     * for the HTML element, which avoids unneeded relayouts.
     */
    private final boolean OPTIMIZE_SIZING;

    /** Width of page for calculating views, cursor navigation... */
    private int availablePageWidth = Integer.MAX_VALUE;


    /**
     * Creates a new PrintHtmlEditorKit instance.
     *
     * @param isToUseGlyphDrawing Draws Glyphs instead of strings
     * @param isToForceGlyphShapes Use and force glyph path representation
     */
    public PrintHtmlEditorKit(
            final boolean isToUseGlyphDrawing,
            final boolean isToForceGlyphShapes) {

        // Defaults to the optimized sizing of the HTML element.
        this(isToUseGlyphDrawing, isToForceGlyphShapes, true);
    }

    /**
     * Special Constructor
     *
     * @param isToUseGlyphDrawing  Draws Glyphs instead of strings
     * @param isToForceGlyphShapes  Use and force glyph path representation
     * @param isLowMemory If sizing of the HTML element is to be optimized
     */
    public PrintHtmlEditorKit(
            final boolean isToUseGlyphDrawing,
            final boolean isToForceGlyphShapes,
            final boolean isLowMemory
    ) {

        this(
            isToUseGlyphDrawing,
            isToForceGlyphShapes,
            isLowMemory,
            new PrintViewFactory()
        );
    }

    /**
     * Constructor
     *
     * @param theViewFactory ViewFactory to build implementation
     *        of HTMLFactory interface.
     * @param isToUseGlyphDrawing Draws Glyphs instead of strings
     * @param isToForceGlyphShapes Use and force glyph path representation
     *        strictly.
     * @param isLowMemory If sizing of the HTML element is to be optimized
     */
    protected PrintHtmlEditorKit(
                final boolean isToUseGlyphDrawing,
                final boolean isToForceGlyphShapes,
                final boolean isLowMemory,
                final PrintViewFactory theViewFactory
    ) {
        super();

        VIEW_FACTORY = theViewFactory;
        // The factory needs the kit to read the page width and glyph painter while creating views,
        // so it must be linked before any view is created.
        VIEW_FACTORY.setEditorKit(this); // allow local access

        // The forced shape painter is used only when the running VM is not flagged as 1.4;
        // otherwise it falls back to the plain glyph painter, and isToUseGlyphDrawing is ignored
        // in the forced case.
        if (isToForceGlyphShapes && !SystemConstant.RUNNING_VM_1_4) {
            PRINT_GLYPH_PAINTER = new PrintGlyphForceShapesPainter();
        } else {
            PRINT_GLYPH_PAINTER = new PrintGlyphPainter(isToUseGlyphDrawing);
        }

        OPTIMIZE_SIZING = isLowMemory;

    } // Constructor


    /**
     * Gets the document instance to associate with views produced by this
     * factory. Its content is forced to be loaded synchronously.
     *
     * @return the document
     *
     * @see javax.swing.text.html.HTMLEditorKit#createDefaultDocument()
     */
    public Document createDefaultDocument() {
        HTMLDocument theDoc = (HTMLDocument) super.createDefaultDocument();

        // A negative priority makes HTMLDocument load its content synchronously, so the whole
        // document is present before pages are laid out.
        theDoc.setAsynchronousLoadPriority(-1); // load synchronously

        return theDoc;
    }


    /**
     * Gets the available width of used page format for
     * calculating line wrapping and row/cell refitting.
     */
    public int getAvailablePageWidth() {
        // Integer.MAX_VALUE until set, which leaves view widths unclamped.
        return availablePageWidth;
    }


    /**
     * Gets optimized set ViewFactory for PDF Printing
     *
     * @see javax.swing.text.html.HTMLEditorKit#getViewFactory()
     *
     * @return the view factory
     */
    public ViewFactory getViewFactory() {
        return VIEW_FACTORY;
    }


    /**
     * Stores available width of page.
     *
     * @param theWidth New Width of page.
     */
    public void setAvailablePageWidth(final int theWidth) {
        // Views read this value on every span query, so changing it only takes effect after their
        // layout is recalculated.
        availablePageWidth = theWidth;
    }


    /**
     * Customized ViewFactory creating views that respect the
     * available page width.
     *
     * implemented: <code>create()</code>
     */
    protected static class PrintViewFactory
        extends HTMLEditorKit.HTMLFactory {

        // needed for local access
        private PrintHtmlEditorKit editorKit = null;

        /**
         * Creates Optimized View attached to element
         * specification. If there isn't an appropriate
         * widget, the super implementation is called as rescue.
         *
         * @see javax.swing.text.html.HTMLEditorKit.HTMLFactory#
         *      create(javax.swing.text.Element)
         *
         * @param theElement Element to build View for
         *
         * @return the view
         */
        public View create(final Element theElement) {

            // Null if setEditorKit was never called; the branches below that use the kit would
            // then fail with a NullPointerException.
            PrintHtmlEditorKit theEditorKit = getEditorKit();

            AttributeSet theAttributeSet = theElement.getAttributes();

            Object theNameAttribute
                = theAttributeSet.getAttribute(StyleConstants.NameAttribute);

            Object theWhiteSpaceAttribute = null;

            // Tags are compared by identity, as HTML.Tag instances are shared constants.
            if (theNameAttribute == HTML.Tag.CONTENT) {

                return new PrintHtmlInlineView(
                        theElement,
                        theEditorKit.PRINT_GLYPH_PAINTER
                );
            } else if (theNameAttribute == HTML.Tag.IMPLIED) {
                // some pre tags are imlied tags -> reformat them for easy use
                theWhiteSpaceAttribute
                    = theAttributeSet.getAttribute(CSS.Attribute.WHITE_SPACE);

                // An implied paragraph whose white-space attribute reads like the PRE tag keeps
                // its line breaks and is not wrapped.
                if (theWhiteSpaceAttribute != null && theWhiteSpaceAttribute
                            .toString().equals(HTML.Tag.PRE.toString())
                ) {

                    return new PrintHtmlPreLineView(theElement);
                }

                // if not PRE then use available paragraph wrap
                return new PrintHtmlParagraphView(theElement, theEditorKit);
            } else if (theNameAttribute == HTML.Tag.P
                        || theNameAttribute == HTML.Tag.H1
                        || theNameAttribute == HTML.Tag.H2
                        || theNameAttribute == HTML.Tag.H3
                        || theNameAttribute == HTML.Tag.H4
                        || theNameAttribute == HTML.Tag.H5
                        || theNameAttribute == HTML.Tag.H6
                        || theNameAttribute == HTML.Tag.DT) {

                return new PrintHtmlParagraphView(theElement, theEditorKit);
            } // if theNameAttribute is tag for PrintParagraphView
            else if (theNameAttribute == HTML.Tag.LI
                        || theNameAttribute == HTML.Tag.CENTER
                        || theNameAttribute == HTML.Tag.DL
                        || theNameAttribute == HTML.Tag.DD
                        || theNameAttribute == HTML.Tag.DIV
                        || theNameAttribute == HTML.Tag.BLOCKQUOTE
                        || theNameAttribute == HTML.Tag.PRE
                        || theNameAttribute == HTML.Tag.FORM) {

                return new PrintHtmlBlockView(theElement, View.Y_AXIS,
                            theEditorKit);
            } // if theNameAttribute is support tag for PrintBlockView
             else if (theNameAttribute == HTML.Tag.HTML) {
                 // The optimized view skips relayout when its size is set again to the same
                 // values.
                 if (theEditorKit.OPTIMIZE_SIZING) {

                    return new PrintHtmlHtmlBlockView(theElement, View.Y_AXIS,
                        theEditorKit);
                } else {
                    return new PrintHtmlBlockView(theElement, View.Y_AXIS,
                        theEditorKit);
                }
            }  // if theNameAttribute is HTML
            else if (theNameAttribute == HTML.Tag.IMG) {
                return new PrintHtmlImageView(theElement, theEditorKit);
            } // if theNameAttribute is Image

            // other elements get handled by default implementation
            return super.create(theElement);
        } // create(theElement)


        /**
         * EditorKit belonging to this View Factory
         *
         * @return the editor kit
         */
        protected PrintHtmlEditorKit getEditorKit() {
            return editorKit;
        }


        /**
         * Stores the EditorKit reference for local access.
         *
         * @param value The EditorKit using these ViewFactory
         */
        private void setEditorKit(final PrintHtmlEditorKit value) {
            // Private so that only the enclosing kit can bind the factory to itself.
            editorKit = value;
        }
    } // inner class PrintViewFactory


    /**
     * Customized View to handle single HTML Tags that use inline glyph
     * painting.
     */
    private static class PrintHtmlInlineView
        extends InlineView {

        /**
         * Constructor
         *
         * @param theElement The element to display as view
         * @param theGlyphPainter glyph painter
         *        to use for paint a string.
         */
        public PrintHtmlInlineView(final Element theElement,
                final PrintGlyphPainter theGlyphPainter) {
            super(theElement);

            // set painter for usage
            setGlyphPainter(theGlyphPainter);
        } // Constructor
    } // inner class PrintHtmlInlineView
}  // class PrintHtmlEditorKit
