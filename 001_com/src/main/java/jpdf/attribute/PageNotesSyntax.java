package jpdf.attribute;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.print.PrinterGraphics;

import jpdf.manage.PrintParameterHolder;

import priritec.gui.plaf.PlafPainter;
import priritec.system.constant.SystemConstant;

/**
Root for all attributes supporting three page notes: left, center, and right.
<P>
The .equals() method returns true for any PageNotesSyntax object with the
same notes, color, and font.
**/

public abstract class PageNotesSyntax
    extends StringArraySyntax implements PageHeaderFooterAttribute
{
 /*
 ** Public Constants.
 */
    public static final int  LEFT   = 0;
    public static final int  CENTER = 1;
    public static final int  RIGHT  = 2;

 /*
 ** Private Static Constants.
 */
    private static final AffineTransform  IDENTITY_TRANSFORM =
        (SystemConstant.RUNNING_VM_1_6 ? new AffineTransform() : null);

    private static final long  serialVersionUID = 120L;

 /*
 ** Private Static Variables.
 */
    private static Font  defaultNoteFont = null;
    /**
     * These offsets are static and shared by every note attribute; changing them moves the notes
     * in all later prints.
     */
    private static int   noteXOffsetLeft = 6;
    private static int   noteXOffsetRight = -2;

    /**
     * The default note font is the Look and Feel label font forced to plain, so notes are never
     * bold or italic by default even if the Look and Feel label font is.
     */
    static
    {
        defaultNoteFont = PlafPainter.getPlafPainter().getDefaultLabelFont();
        if (!defaultNoteFont.isPlain())
        {
            defaultNoteFont = defaultNoteFont.deriveFont(Font.PLAIN);
        }
    }

 /*
 ** Private Instance Variables.
 */
    private Color  notesColor = null;
    private Font   notesFont = null;


/**
Creates a new PageNotesSyntax with the specified notes.
<P>
Will set the Notes Color to BLACK and the Notes Font to the default.
***/
    public PageNotesSyntax(String theLeftNote, String theCenterNote,
                           String theRightNote)
    {
        this(theLeftNote, theCenterNote, theRightNote, Color.BLACK,
             getDefaultNoteFont());
    }

/**
Creates a new PageNotesSyntax with the specified notes and color.
<P>
Will set the Notes Font to the default.
***/
    public PageNotesSyntax(
        String theLeftNote, String theCenterNote, String theRightNote,
        Color theNotesColor)
    {
        this(theLeftNote, theCenterNote, theRightNote, theNotesColor,
             getDefaultNoteFont());
    }

/**
Creates a new PageNotesSyntax with the specified notes, color, and font.
***/
    public PageNotesSyntax(
        String theLeftNote, String theCenterNote, String theRightNote,
        Color theNotesColor, Font theNotesFont)
    {
        // Null notes are stored as "", so the array always holds three non-null strings indexed by
        // LEFT, CENTER and RIGHT.
        super(new String[]{
            (theLeftNote == null ? "" : theLeftNote),
            (theCenterNote == null ? "" : theCenterNote),
            (theRightNote == null ? "" : theRightNote)
        });
        // The color and font are stored without a null check, but equals, hashCode and print
        // dereference them, so callers must pass non-null values.
        notesColor = theNotesColor;
        notesFont = theNotesFont;
    }

/**
Returns whether or not the specified object is equal to the current
object.
<p>
The equals method will only return true if the specified object
:is a PageNotesSyntax<br>
:has the same notes color<br>
:has the same notes font<br>
:is equal according to the superclass<br>
***/
    public boolean equals(Object theObject)
    {
        boolean  theResult = false;

        // Color and font are compared before the superclass check, so the notes text only decides
        // the result when color and font already match.
        theResult = (theObject instanceof PageNotesSyntax);

        if (theResult)
        {
            theResult = notesColor.equals(((PageNotesSyntax)theObject)
                                              .getNotesColor());
        }

        if (theResult)
        {
            theResult = notesFont.equals(((PageNotesSyntax)theObject)
                                             .getNotesFont());
        }

        if (theResult)
        {
            theResult = super.equals(theObject);
        }

        return theResult;
    }

/**
Returns the value of the specified note index with its markers replaced.
**/
    public String formatValue(int theNoteIndex, PrintParameterHolder theParamHolder)
    {
        return theParamHolder.replaceMarkers(getArrayElementValue(theNoteIndex));
    }

/**
Returns the default font for page notes.
***/
    public static Font getDefaultNoteFont()
    {
        return defaultNoteFont;
    }

/**
Returns the color of the page notes.
***/
    public Color getNotesColor()
    {
        return notesColor;
    }

/**
Returns the font used for page notes.
***/
    public Font getNotesFont()
    {
        return notesFont;
    }

/**
Returns the X Offset of the left note.
***/
    public static int getNoteXOffsetLeft()
    {
        return noteXOffsetLeft;
    }

/**
Returns the X Offset of the right note.
***/
    public static int getNoteXOffsetRight()
    {
        return noteXOffsetRight;
    }

/**
Computes and returns the height required to draw page notes for this
PrintAttribute based on the width specified.
***/
    public int getRequiredHeight(
        int theAvailableWidth, PrintParameterHolder thePrintParamHolder)
    {
        Window      theActiveWindow = null;
        Font        theNotesFont = getNotesFont();
        int         theNoteHeight = 0;
        int         theRequiredHeight = 0;

        theActiveWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                              .getActiveWindow();

        // With no active window there are no screen font metrics, so the height is estimated as
        // the point size plus 40 percent, truncated. A 10 point font gives 10 + 4 = 14.
        if (theActiveWindow != null)
        {
            theRequiredHeight = theActiveWindow.getFontMetrics(theNotesFont)
                                    .getHeight();
        }
        else
        {
            theNoteHeight = theNotesFont.getSize();
            theRequiredHeight = theNoteHeight + (int)(theNoteHeight * 0.4f);
        }

        return theRequiredHeight;
    }

/**
Returns the hashcode for this object.
***/
    public int hashCode()
    {
        // Combines the same three parts that equals compares, so equal objects produce equal hash
        // codes.
        return (super.hashCode() | notesColor.hashCode() | notesFont.hashCode());
    }

/**
Returns a String representation of the value of this attribute.
***/
    public String toString()
    {
        StringBuilder  theBuffer = null;

        theBuffer = new StringBuilder();

        theBuffer.append('[');
        theBuffer.append(getArrayElementValue(LEFT));
        theBuffer.append(" | ");
        theBuffer.append(getArrayElementValue(CENTER));
        theBuffer.append(" | ");
        theBuffer.append(getArrayElementValue(RIGHT));
        theBuffer.append(']');

        return theBuffer.toString();
    }

/**
Sets the default page notes' Font to the specified values.
***/
    public static void setDefaultNoteFont(Font theFont)
    {
        // Only affects objects built afterward, because constructors copy the default font at
        // construction time.
        defaultNoteFont = theFont;
    }

/**
Sets the X offset to the left note.
***/
    public static void setNoteXOffsetLeft(int theOffset)
    {
        noteXOffsetLeft = theOffset;
    }

/**
Sets the X offset to the right note.
***/
    public static void setNoteXOffsetRight(int theOffset)
    {
        noteXOffsetRight = theOffset;
    }

/**
Computes and returns the X position (relative) of the center note.
***/
    protected static int computeCenterNoteXPos(
        String       theNoteString,
        int          theAvailableWidth,
        FontMetrics  theFontMetrics)
    {
        // Centers the note in the band. For a width of 500 and a note 100 pixels wide, x = 200. A
        // note wider than the band gives a negative x.
        return ((theAvailableWidth - theFontMetrics.stringWidth(theNoteString))
                / 2);
    }

/**
Computes and returns the X position (relative) of the left note.
***/
    protected static int computeLeftNoteXPos(
        String       theNoteString,
        int          theAvailableWidth,
        FontMetrics  theFontMetrics)
    {
        // The left note ignores its text and width and always starts at the shared left offset,
        // which defaults to 6.
        return getNoteXOffsetLeft();
    }

/**
Computes and returns the X position (relative) of the right note.
***/
    protected static int computeRightNoteXPos(
        String       theNoteString,
        int          theAvailableWidth,
        FontMetrics  theFontMetrics)
    {
        // The right note ends at the available width minus the right offset. With the default
        // offset of -2, a 100 pixel wide note in a 500 pixel band starts at x = 500 - (100 - 2) =
        // 402.
        return (theAvailableWidth -
                (theFontMetrics.stringWidth(theNoteString) +
                 getNoteXOffsetRight()));
    }

/**
Returns the formatted notes for this page.
<P>
This consists of replacing all known markers in the three notes.
**/
    protected String[] getFormattedNotes(PrintParameterHolder theParamHolder)
    {
        String[]  theNotes = new String[3];
        // Without a holder the notes are returned as stored, with markers left unreplaced.
        boolean   isToReplaceMarkers = (theParamHolder != null);

        if (isToReplaceMarkers)
        {
            // A holder whose title is the "[[No Replace]]" marker also leaves the markers in the
            // notes.
            isToReplaceMarkers = (theParamHolder.title != "[[No Replace]]");
        }

        if (isToReplaceMarkers)
        {
            theNotes[LEFT] = theParamHolder
                                 .replaceMarkers(getArrayElementValue(LEFT));
            theNotes[CENTER] = theParamHolder
                                   .replaceMarkers(getArrayElementValue(CENTER));
            theNotes[RIGHT] = theParamHolder
                                  .replaceMarkers(getArrayElementValue(RIGHT));
        }
        else  // no holder, or [[No Replace]] encountered
        {
            theNotes[LEFT] = getArrayElementValue(LEFT);
            theNotes[CENTER] = getArrayElementValue(CENTER);
            theNotes[RIGHT] = getArrayElementValue(RIGHT);
        }

        return theNotes;
    }

/**
Prints the page notes and returns the height used.
***/
    protected int print(
        Graphics2D          the2DGraphics,
        int                 theAvailableWidth,
        int                 theXShift,
        int                 theYShift,
        PrintParameterHolder thePrintParamHolder,
        boolean             isYShiftToBottom)
    {
        AffineTransform  theOriginalTransform = null;
        FontMetrics      theFontMetrics = null;
        String[]         theNoteString = getFormattedNotes(thePrintParamHolder);
        Font             theFont = getNotesFont();
        boolean          isFixNeeded = false;
        int              theRequiredHeight = 0;
        int              theXPos = 0;
        int              theYPos = 0;

        the2DGraphics.setFont(theFont);
        the2DGraphics.setColor(getNotesColor());

        // On a 1.6 VM, printer graphics get their font metrics measured
        // under an identity transform.
        isFixNeeded = (SystemConstant.RUNNING_VM_1_6) &&
                      (the2DGraphics instanceof PrinterGraphics);

        if (isFixNeeded)
        {
            theOriginalTransform = the2DGraphics.getTransform();
            the2DGraphics.setTransform(IDENTITY_TRANSFORM);
        }

        theFontMetrics = the2DGraphics.getFontMetrics();
        theRequiredHeight = theFontMetrics.getHeight();
        theYPos = theFontMetrics.getMaxAscent();

        // Fonts larger than 10 points are raised one pixel. For example, a max ascent of 12 at
        // size 11 gives a baseline at 11, and at size 10 it stays at 12.
        if (theFont.getSize() > 10)
        {
            theYPos -= 1;
        }

        if (isFixNeeded)
        {
            the2DGraphics.setTransform(theOriginalTransform);
        }

        // When shifting to the bottom, the Y shift marks the bottom edge, so the note band starts
        // one line height above it.
        if (isYShiftToBottom)
        {
            theYShift -= theRequiredHeight;
        }

        // Drawing happens in coordinates relative to the note band. The matching translate at 418
        // must stay paired with this one, or the caller's graphics keep the offset.
        the2DGraphics.translate(theXShift, theYShift);

        // Empty notes are skipped. The constructor turned null notes into "", so length() is never
        // called on null.
        if (theNoteString[LEFT].length() > 0)
        {
            theXPos = computeLeftNoteXPos(
                          theNoteString[LEFT], theAvailableWidth, theFontMetrics);
            the2DGraphics.drawString(theNoteString[LEFT], theXPos, theYPos);
        }

        if (theNoteString[CENTER].length() > 0)
        {
            theXPos = computeCenterNoteXPos(
                          theNoteString[CENTER], theAvailableWidth, theFontMetrics);
            the2DGraphics.drawString(theNoteString[CENTER], theXPos, theYPos);
        }

        if (theNoteString[RIGHT].length() > 0)
        {
            theXPos = computeRightNoteXPos(
                          theNoteString[RIGHT], theAvailableWidth, theFontMetrics);
            the2DGraphics.drawString(theNoteString[RIGHT], theXPos, theYPos);
        }

        the2DGraphics.translate(-theXShift, -theYShift);

        return theRequiredHeight;
    }
}
