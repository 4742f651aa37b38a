package jpdf.attribute;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import jpdf.manage.PrintManager;
import jpdf.manage.PrintParameterHolder;
import jpdf.printer.AbstractTextComponentPrinter;
import jpdf.printer.text.PrintStyledTextEditorKit;

/**
 * Base class for syntaxes of document-based header and footer attributes.
 * <p>
 * 
 */
public abstract class PageDocumentSyntax extends TextDocumentSyntax implements
        PageHeaderFooterAttribute {

    /**
     * 
     */
    private static final long serialVersionUID = 120L;

    /**
     * Background color of the positioned document.
     */
    private final Color BACKGROUND_COLOR;
    
    /**
     * JTextPane used to render documents.
     */
    private transient JTextPane scratchTextPane = null;

    /*
     * Constructor
     */
    /**
     * Creates this PageDocumentSyntax with the specified document.
     * <p>
     * @param theDocument The specified document.
     */
    public PageDocumentSyntax(AbstractDocument theDocument) {
        // A null background color makes the scratch pane transparent.
        this(theDocument, null);
    }

    /**
     * Creates this PageDocumentSyntax with the specified document.
     * <p>
     * @param theDocument
     *            Value for this DocumentSyntax.
     * @param theBackgroundColor
     *            Background color for this PageDocumentSyntax.
     */
    public PageDocumentSyntax(AbstractDocument theDocument,
            Color theBackgroundColor) {
        super(theDocument);

        // The color is stored as a serialized field because the scratch pane is transient and must
        // be rebuilt from it.
        BACKGROUND_COLOR = theBackgroundColor;
        // Every instance gets its own pane, which is reused by each layout and paint call.
        initializeScratchTextPane(theBackgroundColor);
    }

    /*
     * (non-Javadoc)
     * @see jpdf.attribute.PageHeaderFooterAttribute#getRequiredHeight(int,
     * jpdf.manage.PrintParameterHolder)
     */
    public int getRequiredHeight(int theAvailableWidth,
            PrintParameterHolder thePrintParamHolder) {
        // Lay out the formatted document in the scratch pane
    	JTextPane theScratchPane = getScratchTextPane();
        // The formatted document replaces the pane's document on every call, so heights reflect
        // the current marker values.
        theScratchPane.setDocument(getFormattedDocument(thePrintParamHolder));

        // The pane is left sized to the measured height, so a print that follows it starts from
        // that size.
        return sizeTextComponentToAvailableWidth(theScratchPane, theAvailableWidth);
    }

    /*
     * Non public methods
     */
    /**
     * Paints the content of this attribute into the specified Graphics2D
     * context and returns the space required to print it.
     * <p>
     * @param the2DGraphics
     *            Rendering graphics context.
     * @param theAvailableWidth
     *            Width available for printing.
     * @param theXShift
     *            X-shift of printable area.
     * @param theYShift
     *            Y-shift of printable area.
     * @param thePrintParamHolder
     *            Holder of the print parameters.
     * @param isYShiftToBottom
     *            To print the component from the bottom.
     * @return The space required to print this attribute.
     */
    protected int print(Graphics2D the2DGraphics, int theAvailableWidth,
            int theXShift, int theYShift,
            PrintParameterHolder thePrintParamHolder, boolean isYShiftToBottom) {
    	JTextPane theScratchPane = getScratchTextPane();
        int theRequiredHeight = 0;

        // The document is installed before sizing, since the measurement reads the pane's current
        // document.
        theScratchPane.setDocument(getFormattedDocument(thePrintParamHolder));

        // Compute the space required for printing the document
        theRequiredHeight = sizeTextComponentToAvailableWidth(theScratchPane, theAvailableWidth);
        
        // Footers pass the y of their bottom edge; e.g. a y of 700 and a height of 40 paint from
        // 660.
        if (isYShiftToBottom) {
            theYShift -= theRequiredHeight;
        }
        
        the2DGraphics.translate(theXShift, theYShift);

        theScratchPane.paint(the2DGraphics);

        // Restore the drawing-coordinates system
        the2DGraphics.translate(-theXShift, -theYShift);

        return theRequiredHeight;
    }

    /**
     * Initialize the JTextPane for the specified attribute value. 
     * <p>
     * @param theBackgroundColor
     *            The background color for the document.
     */
	private void initializeScratchTextPane(Color theBackgroundColor) {
		// Glyph settings are read when the pane is built, so later changes reach this attribute
		// only through a new pane, as in deserialization.
		boolean isToForceShapes = AbstractTextComponentPrinter.isToForceShapesForGlyphPrinting();
		boolean isToUseGlyphDrawing = AbstractTextComponentPrinter.isToUseGlyphDrawing();

		scratchTextPane = new JTextPane();

        if (theBackgroundColor != null) {
        	// An opaque pane fills its background; a transparent one lets what is below the header
        	// or footer show through.
        	scratchTextPane.setOpaque(true);
        	scratchTextPane.setBackground(theBackgroundColor);
        } else {
        	scratchTextPane.setOpaque(false);
        }

        // Set the margin for the text
        scratchTextPane.setMargin(new Insets(2, 2, 2, 2));

        // Use the print editor kit with the current glyph drawing settings
        scratchTextPane.setEditorKit(new PrintStyledTextEditorKit(
                isToUseGlyphDrawing, isToForceShapes));

	}

	/**
     * Returns the JTextPane used during rendering.
     * <p>
     * @return The JTextPane used during rendering.
     */
    private JTextPane getScratchTextPane() {
		return scratchTextPane;
	}

	/**
     * Reads the serializable fields and recreates the transient JTextPane.
     * <p>
     * @param theObjectStream
     *            The stream to read this PageDocumentSyntax from.
     * @throws IOException
     *             if IOError during deserialization
     * @throws ClassNotFoundException
     *             if custom class not found during deserialization
     */
    private void readObject(ObjectInputStream theObjectStream)
            throws IOException, ClassNotFoundException {

        // Default reading restores BACKGROUND_COLOR, which must happen before the transient pane
        // is rebuilt from it.
        theObjectStream.defaultReadObject();

        initializeScratchTextPane(BACKGROUND_COLOR);
    }

    /**
     * Size the specified JTextComponent for the specified width.
     * 
     * @param theTextComponent The specified JTextComponent to size. 
     * @param theAvailableWidth The width for the specified JTextComponent.
     * @return The height required for the specified width.
     */
    private int sizeTextComponentToAvailableWidth(JTextComponent theTextComponent, int theAvailableWidth) {
        Document theDoc = theTextComponent.getDocument();
        Rectangle theEndPositionRectangle = null;
        String theMsg = null;
        int theDocLength = theDoc.getLength();
        int theRectangleBottom = 0;
   
        // Widths below 5 pixels are rejected with an IllegalArgumentException before any layout.
        if (theAvailableWidth < 5) {
            theMsg = new StringBuilder(
                            "The Available Width must be at least 5 pixels.\n      Invalid value: ")
                    .append(theAvailableWidth)
                    .toString();
            throw new IllegalArgumentException(theMsg);
        }

        // Set an initial size for the width before computing view positions
        theTextComponent.setSize(theAvailableWidth, 111); 

        // An empty document skips measuring and gives a height of 1.
        if (theDocLength > 0) {
            try {
                // The bottom of the rectangle containing the last character
                // of the document is the height required to show the whole
                // document for the specified width.
                theEndPositionRectangle = theTextComponent.modelToView(theDocLength - 1);
                // E.g. a last character at y 48 with height 16 gives a bottom of 64.
                theRectangleBottom = theEndPositionRectangle.y + theEndPositionRectangle.height;

                theTextComponent.setSize(theAvailableWidth, theRectangleBottom);
            } catch (Exception theEx) {
                // After a layout failure the component's current height is used instead of the
                // measured one.
                PrintManager.handleException(theEx);
                // Leave the JTextPane to its size
                theRectangleBottom = theTextComponent.getHeight();
            }
        }
        // One pixel is added to the bottom, so 64 is returned as 65.
        return 1 + theRectangleBottom;
    }

}
