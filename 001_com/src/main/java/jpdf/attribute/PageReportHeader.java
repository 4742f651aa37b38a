package jpdf.attribute;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.print.attribute.Attribute;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

import jpdf.manage.PrintParameterHolder;
import jpdf.printer.swing.NoClipPrintLabel;

import priritec.gui.plaf.PlafPainter;

/**
The page report header attribute allows print requestors to specify a
report-title-style header for a page.
<P>
Name: @report-header
<BR>Syntax: PageReportHeader</BR>
<P>
This attribute consists of two sets of label/value pairs of which the
right and left pairs are printed on the right and left sides of the
header, respectively.<BR>
Additionally, a <I>title</I> is displayed centered in the header.  The
fonts and colors are specified when the PageReportHeader object is created.
<P>
Default fonts and colors for PageReportHeader objects can be set using
the static setDefault methods.<BR>
If no default fonts are set, the plain label font of the Look and
Feel will be used.
**/

public class PageReportHeader extends PageComponentSyntax
                              implements PageHeaderAttribute
{
 /*
 ** Private Static Constants.
 */
    private static final long  serialVersionUID = 120L;

 /*
 ** Private Static Variables.
 */
    private static transient Color  defaultTextColor = Color.BLACK;
    /**
     * A null default background means headers are transparent unless a background color is given.
     */
    private static transient Color  defaultBackgroundColor = null;
    private static transient Font   defaultTitleFont = null;
    private static transient Font   defaultLabelFont = null;

    static
    {
        defaultLabelFont = PlafPainter.getPlafPainter()
                               .getDefaultLabelFont();

        // Like the page notes font, the default label font is forced to plain; the title font is
        // the same font made bold and 2 points larger.
        if (!defaultLabelFont.isPlain())
        {
            defaultLabelFont = defaultLabelFont.deriveFont(Font.PLAIN);
        }

        defaultTitleFont = defaultLabelFont.deriveFont(
                               Font.BOLD, (defaultLabelFont.getSize() + 2));
    }

 /*
 ** Private Constants.
 */
    private final String[]  LEFT_LABEL_ARRAY;
    private final String[]  RIGHT_LABEL_ARRAY;
    private final String[]  LEFT_VALUE_ARRAY;
    private final String[]  RIGHT_VALUE_ARRAY;

    private final String  TITLE_STRING;
    private final Font    TITLE_FONT;
    private final Font    LABEL_FONT;
    private final Color   TEXT_COLOR;
    private final Color   BACKGROUND_COLOR;


/**
Creates a new PageReportHeader object with the specified title, labels,
and values.
<P>
The fonts, text color, and background color will be set to the defaults.
<P>
The title and label arrays must not be null.
**/
    public PageReportHeader(
        String    theTitle,
        String[]  theLeftLabels,
        String[]  theLeftValues,
        String[]  theRightLabels,
        String[]  theRightValues)
    {
        this (theTitle, theLeftLabels, theLeftValues, theRightLabels,
              theRightValues, getDefaultTitleFont(), getDefaultLabelFont(),
              getDefaultTextColor(), getDefaultBackgroundColor());
    }

/**
Creates a new PageReportHeader object with the specified title, labels,
values, and background color.
<P>
The fonts and text color will be set to the defaults.
<P>
The title and label arrays must not be null.
**/
    public PageReportHeader(
        String    theTitle,
        String[]  theLeftLabels,
        String[]  theLeftValues,
        String[]  theRightLabels,
        String[]  theRightValues,
        Color     theBackgroundColor)
    {
        this (theTitle, theLeftLabels, theLeftValues, theRightLabels,
              theRightValues, getDefaultTitleFont(), getDefaultLabelFont(),
              getDefaultTextColor(), theBackgroundColor);
    }

/**
Creates a new PageReportHeader object with the specified title, labels,
values, fonts, and text color.
<P>
The background color will be set to the default.
<P>
The title and label arrays must not be null.
**/
    public PageReportHeader(
        String    theTitle,
        String[]  theLeftLabels,
        String[]  theLeftValues,
        String[]  theRightLabels,
        String[]  theRightValues,
        Font      theTitleFont,
        Font      theLabelFont,
        Color     theTextColor)
    {
        this (theTitle, theLeftLabels, theLeftValues, theRightLabels,
              theRightValues, theTitleFont, theLabelFont, theTextColor,
              getDefaultBackgroundColor());
    }

/**
Creates a new PageReportHeader object with the specified title, labels,
values, fonts, text color, and background color.
<P>
The title and label arrays must not be null.
**/
    public PageReportHeader(
        String    theTitle,
        String[]  theLeftLabels,
        String[]  theLeftValues,
        String[]  theRightLabels,
        String[]  theRightValues,
        Font      theTitleFont,
        Font      theLabelFont,
        Color     theTextColor,
        Color     theBackgroundColor)
    {
        super(buildHeaderComponent(theTitle, theTitleFont, theTextColor,
                                   theLeftLabels, theLeftValues,
                                   theRightLabels, theRightValues,
                                   theLabelFont, theBackgroundColor));

        TITLE_STRING = theTitle;
        TITLE_FONT = theTitleFont;
        TEXT_COLOR = theTextColor;

        LEFT_LABEL_ARRAY = theLeftLabels;
        LEFT_VALUE_ARRAY = theLeftValues;

        RIGHT_LABEL_ARRAY = theRightLabels;
        RIGHT_VALUE_ARRAY = theRightValues;

        LABEL_FONT = theLabelFont;
        BACKGROUND_COLOR = theBackgroundColor;
    }

/**
Returns a clone of this PageReportHeader.
**/
    public Attribute cloneAttribute()
    {
        // The clone shares the same label and value arrays, which already hold the space-padded
        // labels.
        return new PageReportHeader(
                       TITLE_STRING, LEFT_LABEL_ARRAY, LEFT_VALUE_ARRAY,
                       RIGHT_LABEL_ARRAY, RIGHT_VALUE_ARRAY, TITLE_FONT,
                       LABEL_FONT, TEXT_COLOR, BACKGROUND_COLOR);
    }

/**
Returns the default background color for all PageReportHeader objects.
**/
    public static Color getDefaultBackgroundColor()
    {
        return defaultBackgroundColor;
    }

/**
Returns the default label font for all PageReportHeader objects.
**/
    public static Font getDefaultLabelFont()
    {
        return defaultLabelFont;
    }

/**
Returns the default text color for all PageReportHeader objects.
**/
    public static Color getDefaultTextColor()
    {
        return defaultTextColor;
    }

/**
Returns the default title font for all PageReportHeader objects.
**/
    public static Font getDefaultTitleFont()
    {
        return defaultTitleFont;
    }

/**
Get the printing attribute class which is to be used as the "category"
for this printing attribute value.
<P>
The category is PageHeaderAttribute.
**/
    public final Class getCategory()
    {
        return PageHeaderAttribute.class;
    }

/**
Get the name of the category of which this attribute value is an
instance.
**/
    public final String getName()
    {
        return "@report-header";
    }

/**
Sets the default background color for all PageReportHeader objects.
<P>
A <I>null</I> color leaves the header background transparent.
<P>
<SPAN CLASS=applyto>Applied to: all new PageReportHeader objects.</SPAN>
**/
    public static void setDefaultBackgroundColor(Color theColor)
    {
        // Accepts null, unlike the font and text color setters, because null means a transparent
        // background.
        defaultBackgroundColor = theColor;
    }

/**
Sets the default label font for all PageReportHeader objects.
<P>
If the font is <I>null</I>, an IllegalArgumentException will be thrown.
<P>
<SPAN CLASS=applyto>Applied to: all new PageReportHeader objects.</SPAN>
**/
    public static void setDefaultLabelFont(Font theFont)
        throws IllegalArgumentException
    {
        if (theFont == null)
        {
            throw new IllegalArgumentException(
                          "The Label Font cannot be NULL.");
        }

        defaultLabelFont = theFont;
    }

/**
Sets the default text color for all PageReportHeader objects.
<P>
If the color is <I>null</I>, an IllegalArgumentException will be thrown.
<P>
<SPAN CLASS=applyto>Applied to: all new PageReportHeader objects.</SPAN>
**/
    public static void setDefaultTextColor(Color theColor)
        throws IllegalArgumentException
    {
        if (theColor == null)
        {
            throw new IllegalArgumentException(
                          "The Text Color cannot be NULL.");
        }

        defaultTextColor = theColor;
    }

/**
Sets the default title font for all PageReportHeader objects.
<P>
If the font is <I>null</I>, an IllegalArgumentException will be thrown.
<P>
<SPAN CLASS=applyto>Applied to: all new PageReportHeader objects.</SPAN>
**/
    public static void setDefaultTitleFont(Font theFont)
        throws IllegalArgumentException
    {
        if (theFont == null)
        {
            throw new IllegalArgumentException(
                          "The Title Font cannot be NULL.");
        }

        defaultTitleFont = theFont;
    }

/**
Returns a String representation of the value of this attribute.
***/
    public String toString()
    {
        StringBuilder  theBuffer = null;

        theBuffer = new StringBuilder();

        theBuffer.append('[');
        theBuffer.append(TITLE_STRING);
        theBuffer.append(']');

        return theBuffer.toString();
    }

/**
Replaces any markers that occur within this attribute.
***/
    protected void replaceMarkers(PrintParameterHolder thePrintParamHolder)
    {
        // TARGET_COMPONENT is always the HeaderPanel that buildHeaderComponent created, so this
        // cast holds for every instance of this class.
        HeaderPanel  theHeaderPanel = (HeaderPanel)TARGET_COMPONENT;
        JLabel[]     theValueLabels = null;
        JLabel       theTitleLabel = theHeaderPanel.getTitleLabel();
        // Markers are replaced starting from the stored display strings and values, never from the
        // label's current text. That is why restoreMarkers has nothing to undo and each call
        // starts fresh.
        String       theTitleString = theHeaderPanel.getTitleDisplayString();

        theTitleLabel.setText(thePrintParamHolder.replaceMarkers(theTitleString));

        theValueLabels = theHeaderPanel.getLeftValueLabels();
        // The value label arrays were built from the same value arrays, so the indexes line up one
        // to one with LEFT_VALUE_ARRAY and RIGHT_VALUE_ARRAY.
        for (int ii = 0 ; ii < theValueLabels.length ; ii++)
        {
            theValueLabels[ii].setText(
                thePrintParamHolder.replaceMarkers(LEFT_VALUE_ARRAY[ii]));
        }

        theValueLabels = theHeaderPanel.getRightValueLabels();
        for (int ii = 0 ; ii < theValueLabels.length ; ii++)
        {
            theValueLabels[ii].setText(
                thePrintParamHolder.replaceMarkers(RIGHT_VALUE_ARRAY[ii]));
        }
    }

/**
Restores the page report header back so that any markers are back to
their original syntax.
<p>
In this implementation, this method does nothing; the next call to
"replaceMarkers()" starts again from the original values.
**/
    protected void restoreMarkers()
    {
        return;
    }

/**
Creates the header component.
**/
    private static JComponent buildHeaderComponent(
        String    theTitle,
        Font      theTitleFont,
        Color     theTextColor,
        String[]  theLeftLabels,
        String[]  theLeftValues,
        String[]  theRightLabels,
        String[]  theRightValues,
        Font      theLabelFont,
        Color     theBackgroundColor)
    {
        HeaderPanel  theHeaderPanel = null;

        // All of these checks run before super(), so an invalid argument fails before any Swing
        // component is built.
        if (theTitle == null)
        {
            throw new IllegalArgumentException("The Title must be specified.");
        }

        if (theTitleFont == null)
        {
            throw new IllegalArgumentException(
                          "The Title Font must be specified.");
        }

        if (theTextColor == null)
        {
            throw new IllegalArgumentException(
                          "The Text Color must be specified.");
        }

        if (theLeftLabels == null)
        {
            throw new IllegalArgumentException(
                          "The Left Labels must be specified.");
        }

        if (theLeftValues == null)
        {
            throw new IllegalArgumentException(
                          "The Left Values must be specified.");
        }

        if (theRightLabels == null)
        {
            throw new IllegalArgumentException(
                          "The Right Labels must be specified.");
        }

        if (theRightValues == null)
        {
            throw new IllegalArgumentException(
                          "The Right Values must be specified.");
        }

        if (theLabelFont == null)
        {
            throw new IllegalArgumentException(
                          "The Label Font must be specified.");
        }

        // Each label needs a matching value, because the grid panels pair label ii with value ii.
        if (theLeftLabels.length != theLeftValues.length)
        {
            throw new IllegalArgumentException(
                          "The Left Labels and Values must be equal.");
        }

        if (theRightLabels.length != theRightValues.length)
        {
            throw new IllegalArgumentException(
                          "The Left Labels and Values must be equal.");
        }

        theHeaderPanel = new HeaderPanel(
                            theTitle, theTitleFont, theTextColor,
                            theLeftLabels, theLeftValues,
                            theRightLabels, theRightValues,
                            theLabelFont, theBackgroundColor);
        // Double buffering is turned off so painting goes straight to the supplied Graphics.
        theHeaderPanel.setDoubleBuffered(false);

        // Makes the panel displayable without adding it to a window.
        theHeaderPanel.addNotify();

        return theHeaderPanel;
    }

/**
Returns a PageReportHeader object that is "equivalent" to this object.
<P>
Called by the serialization mechanism to replace the deserialized object
with a newly built instance.
**/
    private Object readResolve()
    {
        return new PageReportHeader(
                       TITLE_STRING, LEFT_LABEL_ARRAY, LEFT_VALUE_ARRAY,
                       RIGHT_LABEL_ARRAY, RIGHT_VALUE_ARRAY, TITLE_FONT,
                       LABEL_FONT, TEXT_COLOR, BACKGROUND_COLOR);
    }

/**
Provides a "No Clip" version of JLabel whose preferred width is widened
by 5 pixels.
**/
    private static class DisplayLabel
        extends NoClipPrintLabel
    {
        private DisplayLabel(String theText)
        {
            super(theText);
        }

        /**
         * The preferred width is widened by 5 pixels, so a value made longer by replaceMarkers
         * after layout has some room before it meets the edge.
         */
        public Dimension getPreferredSize()
        {
            Dimension  theSize = super.getPreferredSize();

            theSize.width += 5;

            return theSize;
        }
    }

/**
The header panel is used to display a header using javax.swing
components painted to a Graphics context.
**/
    private static class HeaderPanel
        extends JPanel
    {
        private JLabel[]  leftValueLabels = null;
        private JLabel[]  rightValueLabels = null;
        private JLabel    titleLabel = null;
        private String    titleDisplayString = null;

        private HeaderPanel(
            String    theTitle,
            Font      theTitleFont,
            Color     theTextColor,
            String[]  theLeftLabels,
            String[]  theLeftValues,
            String[]  theRightLabels,
            String[]  theRightValues,
            Font      theLabelFont,
            Color     theBackgroundColor)
        {
            super();
            initializeContents(
                theTitle, theTitleFont, theTextColor, theLeftLabels,
                theLeftValues, theRightLabels, theRightValues, theLabelFont,
                theBackgroundColor);
        }

        private String buildTitleDisplayString(String theTitleString)
        {
            String  thePrefix = null;
            String  theTrimmedTitle = null;

            // The display string is kept in the field so replaceMarkers can reapply markers to the
            // HTML form, not to the raw title.
            titleDisplayString = theTitleString;

            // Adjust for "\n"
            if (theTitleString.indexOf('\n') >= 0)
            {
                theTrimmedTitle = theTitleString.trim();
                // At most six characters are taken, so a title shorter than six characters does
                // not throw here.
                thePrefix = theTrimmedTitle
                                .substring(0, Math.min(6, theTrimmedTitle.length()))
                                .toUpperCase();

                if (!thePrefix.startsWith("<HTML"))
                {
                    titleDisplayString = new StringBuilder()
                                             .append("<HTML><CENTER>")
                                             .append(titleDisplayString
                                                         .replaceAll(
                                                              "\\n", "<BR>"))
                                             .append("</CENTER></HTML>")
                                             .toString();
                }
            }

            return titleDisplayString;
        }

        private JPanel createLabelValueGridPanel(
            Color       theTextColor,
            Font        theLabelFont,
            String[]    theLabels,
            JLabel[]    theValueLabels,
            GridLayout  theLabelLayout)
        {
            JPanel  theLabelValuePanel = new JPanel(new BorderLayout(0, 0));
            JPanel  theLabelPanel = new JPanel(theLabelLayout);
            JPanel  theValuePanel = new JPanel(theLabelLayout);
            JLabel  theLabel = null;

            // Two pixels of empty space on each side keep the text off the header edges.
            theLabelValuePanel.setBorder(BorderFactory.createEmptyBorder(
                                             0, 2, 0, 2));
            theLabelValuePanel.setOpaque(false);
            theLabelPanel.setOpaque(false);
            theValuePanel.setOpaque(false);

            for (int ii = 0 ; ii < theLabels.length ; ii++)
            {
                theLabel = new DisplayLabel(theLabels[ii]);
                // Labels are right aligned so they sit against their values in the next column.
                theLabel.setHorizontalAlignment(JLabel.RIGHT);
                theLabel.setFont(theLabelFont);
                theLabel.setForeground(theTextColor);

                theLabelPanel.add(theLabel);
                theValuePanel.add(theValueLabels[ii]);
            }

            theLabelValuePanel.add(theLabelPanel, BorderLayout.WEST);
            theLabelValuePanel.add(theValuePanel, BorderLayout.CENTER);

            return theLabelValuePanel;
        }

        private JPanel createLabelValuePanel(
            Color     theTextColor,
            Font      theLabelFont,
            String[]  theLeftLabels,
            String[]  theLeftValues,
            String[]  theRightLabels,
            String[]  theRightValues)
        {
            GridLayout  theLabelValueLayout = null;
            JLabel[]    theValueLabels = null;
            JPanel      theLabelValuePanel = new JPanel(new BorderLayout());
            JPanel      theInnerPanel = null;
            int         theLabelRowCount = 0;

            // Be sure the labels end with a space so that they are separated
            // from the values with a small amount of space
            for (int ii = 0 ; ii < theLeftLabels.length ; ii++)
            {
                if (!theLeftLabels[ii].endsWith(" "))
                {
                    theLeftLabels[ii] = new StringBuilder()
                                            .append(theLeftLabels[ii])
                                            .append(' ').toString();
                }
            }

            for (int ii = 0 ; ii < theRightLabels.length ; ii++)
            {
                if (!theRightLabels[ii].endsWith(" "))
                {
                    theRightLabels[ii] = new StringBuilder()
                                             .append(theRightLabels[ii])
                                             .append(' ').toString();
                }
            }

            theLabelValuePanel.setOpaque(false);

            // Both sides share one GridLayout sized to the longer side, so matching rows line up
            // across the header. A side with fewer pairs leaves empty rows at the bottom.
            theLabelRowCount = Math.max(theLeftLabels.length,
                                        theRightLabels.length);
            // A single column with no gaps. The label panel and the value panel use the same
            // layout instance, so their rows stay the same height.
            theLabelValueLayout = new GridLayout(theLabelRowCount, 1, 0, 0);

            theValueLabels = createLeftValueLabels(theLeftValues, theTextColor,
                                                   theLabelFont);
            theInnerPanel = createLabelValueGridPanel(
                                theTextColor, theLabelFont, theLeftLabels,
                                theValueLabels, theLabelValueLayout);
            theLabelValuePanel.add(theInnerPanel, BorderLayout.WEST);

            theValueLabels = createRightValueLabels(theRightValues, theTextColor,
                                                    theLabelFont);
            theInnerPanel = createLabelValueGridPanel(
                                theTextColor, theLabelFont, theRightLabels,
                                theValueLabels, theLabelValueLayout);
            theLabelValuePanel.add(theInnerPanel, BorderLayout.EAST);

            return theLabelValuePanel;
        }

        private JLabel[] createLeftValueLabels(
            String[]  theValues, Color theTextColor, Font theLabelFont)
        {
            leftValueLabels = createValueLabels(theValues, theTextColor,
                                                theLabelFont);

            return leftValueLabels;
        }

        private JLabel[] createRightValueLabels(
            String[]  theValues, Color theTextColor, Font theLabelFont)
        {
            rightValueLabels = createValueLabels(theValues, theTextColor,
                                                 theLabelFont);

            return rightValueLabels;
        }

        private JLabel createTitleLabel(
            Color theTextColor, Font theTitleFont, String theTitleText)
        {
            titleLabel = new DisplayLabel(buildTitleDisplayString(theTitleText));
            titleLabel.setHorizontalAlignment(JLabel.CENTER);
            titleLabel.setFont(theTitleFont);
            titleLabel.setForeground(theTextColor);

            return titleLabel;
        }

        private JPanel createTitlePanel(
            Color   theTextColor, Font theTitleFont, String theTitleText)
        {
            JPanel  theTitlePanel = new JPanel(new BorderLayout());
            JLabel  theTitleLabel = null;

            theTitleLabel = createTitleLabel(
                                theTextColor, theTitleFont, theTitleText);

            theTitlePanel.setOpaque(false);
            theTitlePanel.add(theTitleLabel, BorderLayout.CENTER);

            return theTitlePanel;
        }

        private JLabel[] createValueLabels(
            String[] theValues, Color theTextColor, Font theLabelFont)
        {
            // The array is built as DisplayLabel so every value label uses the widened no-clip
            // label.
            JLabel[]  theLabels = new DisplayLabel[theValues.length];

            for (int ii = 0 ; ii < theValues.length ; ii++)
            {
                theLabels[ii] = new DisplayLabel(theValues[ii]);
                theLabels[ii].setFont(theLabelFont);
                theLabels[ii].setForeground(theTextColor);
            }

            return theLabels;
        }

        private JLabel[] getLeftValueLabels()
        {
            return leftValueLabels;
        }

        private JLabel[] getRightValueLabels()
        {
            return rightValueLabels;
        }

        private String getTitleDisplayString()
        {
            return titleDisplayString;
        }

        private JLabel getTitleLabel()
        {
            return titleLabel;
        }

        private void initializeContents(
            String    theTitleText,
            Font      theTitleFont,
            Color     theTextColor,
            String[]  theLeftLabels,
            String[]  theLeftValues,
            String[]  theRightLabels,
            String[]  theRightValues,
            Font      theLabelFont,
            Color     theBackgroundColor)
        {
            JPanel  theOverlayPanel = new JPanel(new BorderLayout());
            JPanel  theLabelValuePanel = null;

            // The title and the label/value pairs are drawn over each other.
            setLayout(new OverlayLayout(this));

            // Transparent unless a background color is given.
            if (theBackgroundColor == null)
            {
                setOpaque(false);
            }
            else
            {
                setBackground(theBackgroundColor);
            }

            add(createTitlePanel(theTextColor, theTitleFont, theTitleText));

            theOverlayPanel.setOpaque(false);

            theLabelValuePanel = createLabelValuePanel(
                                         theTextColor, theLabelFont,
                                         theLeftLabels, theLeftValues,
                                         theRightLabels, theRightValues);
            // NORTH keeps the label/value rows at the top of the overlay, whatever height the
            // title takes.
            theOverlayPanel.add(theLabelValuePanel, BorderLayout.NORTH);
            add(theOverlayPanel);
        }
    }
}
