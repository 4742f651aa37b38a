package jpdf.attribute;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.print.attribute.AttributeSet;

import jpdf.manage.PrintParameterHolder;

/**
 * Class {@link PageFootNotes} provides the programming interface to set
 * notes at bottom of each output page.
 * <p>
 *
 */
public class PageFootNotes extends PageNotesSyntax implements PageFooterAttribute {

    
    /**
     * 
     */
    private static final long serialVersionUID = 120L;

    /*
     * Constructors
     */
    
    /**
     * Creates this PageFootNotes for the specified notes.
     * <p>
     * @param theLeftNote
     *            The specified left-positioned note.
     * @param theCenterNote
     *            The specified center-positioned note.
     * @param theRightNote
     *            The specified right-positioned note.
     */
    public PageFootNotes(String theLeftNote, String theCenterNote,
            String theRightNote) {

        super(theLeftNote, theCenterNote, theRightNote);
    }

    /**
     * Creates this PageFootNotes for the specified notes and color.
     * <p>
     * @param theLeftNote
     *            The specified left-positioned note.
     * @param theCenterNote
     *            The specified center-positioned note.
     * @param theRightNote
     *            The specified right-positioned note.
     * @param theNotesColor
     *            The specified color for all footer notes.
     */
    public PageFootNotes(String theLeftNote, String theCenterNote,
            String theRightNote, Color theNotesColor) {

        super(theLeftNote, theCenterNote, theRightNote, theNotesColor);
    }

    /**
     * Creates this PageFootNotes for the specified notes and font size.
     * <p>
     * @param theLeftNote
     *            The specified left-positioned note.
     * @param theCenterNote
     *            The specified center-positioned note.
     * @param theRightNote
     *            The specified right-positioned note.
     * @param theFontSize
     *            The specified font size for all footer notes.
     */
    public PageFootNotes(String theLeftNote, String theCenterNote,
            String theRightNote, float theFontSize) {
        
        // A size-only footer is drawn in black with the default note font at that size.
        super(theLeftNote, theCenterNote, theRightNote, Color.BLACK,
                getDefaultNoteFont().deriveFont(theFontSize));
    }

    /**
     * Creates this PageFootNotes for the specified notes, color and font size.
     * <p>
     * @param theLeftNote
     *            The specified left-positioned note.
     * @param theCenterNote
     *            The specified center-positioned note.
     * @param theRightNote
     *            The specified right-positioned note.
     * @param theNotesColor
     *            The specified color for all footer notes.
     * @param theFontSize
     *            The specified font size for all footer notes.
     */
    public PageFootNotes(String theLeftNote, String theCenterNote,
            String theRightNote, Color theNotesColor, float theFontSize) {
        
        // deriveFont with a float changes only the size of the default note font, keeping its
        // family and style.
        super(theLeftNote, theCenterNote, theRightNote, theNotesColor,
                getDefaultNoteFont().deriveFont(theFontSize));
    }

    /**
     * Creates this PageFootNotes with the specified notes, note color and note
     * font.
     * <p>
     * @param theLeftNote
     *            The specified left-positioned note.
     * @param theCenterNote
     *            The specified center-positioned note.
     * @param theRightNote
     *            The specified right-positioned note.
     * @param theNotesColor
     *            The color for the specified notes.
     * @param theNotesFont
     *            The font for the specified notes.
     */
    public PageFootNotes(String theLeftNote, String theCenterNote,
            String theRightNote, Color theNotesColor, Font theNotesFont) {
        
        super(theLeftNote, theCenterNote, theRightNote, theNotesColor,
                theNotesFont);
    }

    
    /*
     * Public methods
     */

    
    /**
     * Determines whether theObject is equal to this attribute. This indicates
     * whether the specified attribute and this attribute have the same values.
     * Returns the true boolean value if and only if theObject is a
     * PageFootNotes having the same values as this attribute.
     * <p>
     * @param theObject
     *            The attribute to compare to.
     * @return True if theObject is the same as this.
     */
    public boolean equals(Object theObject) {
        // Restricts equality to footer notes, so header notes with the same text do not match.
        if (!(theObject instanceof PageFootNotes)) {
            return false;
        }
        
        return super.equals(theObject);
    }

    /*
     * (non-Javadoc)
     * @see javax.print.attribute.Attribute#getCategory()
     */
    public final Class getCategory() {
        // Shares the footer category, so these notes replace any other footer in a set.
        return PageFooterAttribute.class;
    }

    /**
     * Returns the notes array for the resolution of markers value of the
     * PageFootNotes attribute category contained in the specified attribute
     * set, or returns null if the specified attribute set does not contain a
     * PageFootNotes attribute.
     * <p>
     * @param theAttributeSet
     *            The specified attribute set.
     * @param theParamHolder
     *            The holder of the parameters that could replace markers into
     *            the notes.
     * @return The array of the specified notes.
     */
    public static String[] getFormattedNotes(AttributeSet theAttributeSet,
            PrintParameterHolder theParamHolder) {
        
        // Unlike PageFootDocument, a null attribute set is not checked here and fails with a
        // NullPointerException.
        Object theFooterAttribute = theAttributeSet.get(PageFooterAttribute.class);
        PageFootNotes theNotesAttribute = theFooterAttribute instanceof PageFootNotes
                ? (PageFootNotes) theFooterAttribute : null;
        String[] theFormattedNotes = null;
        
        // A set without footer notes yields null rather than an empty array.
        if (theNotesAttribute != null) {
            theFormattedNotes = theNotesAttribute.getFormattedNotes(theParamHolder);
        }
        
        return theFormattedNotes;
    }

    /*
     * (non-Javadoc)
     * @see javax.print.attribute.Attribute#getName()
     */    
    public final String getName() {
        return "@page-foot-notes";
    }

    /**
     * Return the required height to print this PageFootNotes.
     * It adds 1 to the height required by the super-class.
     * <p>
     * @param theAvailableWidth The maximum width available for printing.
     * @param thePrintParamHolder The holder of the print parameters to replace.
     * @return The space required to print the footer.
     */
    public int getRequiredHeight(int theAvailableWidth,
            PrintParameterHolder thePrintParamHolder) {
        // The extra pixel added here is not in the height returned by print.
        return super.getRequiredHeight(theAvailableWidth, thePrintParamHolder) + 1;
    }

    /**
     * Prints this PageFootNotes.
     * <p>
     * @param the2DGraphics
     *            {@link Graphics2D} context for rendering.
     * @param theAvailableWidth
     *            The maximum width available for printing.
     * @param theXShift
     *            The X-position shift into the graphics. 
     * @param theYShift
     *            The Y-position shift into the graphics. 
     * @param thePrintParamHolder
     *            The holder of the print parameters.
     * @return The space required to print the footer.
     */
    public int print(Graphics2D the2DGraphics, int theAvailableWidth,
            int theXShift, int theYShift, PrintParameterHolder thePrintParamHolder) {
        // True anchors the notes by their bottom edge at the given y.
        return print(the2DGraphics, theAvailableWidth, theXShift, theYShift, thePrintParamHolder, true);
    }

}
