/*
 * Appends one line to a StyledDocument, replacing each <idN> tag with that element's formatted
 * name. Text between tags uses the default style, and each parsed id gets its own style named
 * "link:N", derived from the hyperlink style and carrying the Identifier that IdMousingListener
 * reads back on hover and click.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.ui.logic.ExplanationFormatter;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

/**
 * Helper class used to populate a JTextPane with strings that might contain element ids to populate as hyperlinks.
 */
public class IdMousingRenderer
{
    public void addLine(StyledDocument document, Style defaultStyle, Style hyperlinkStyle, String line) throws BadLocationException
    {
        // The reluctant group makes two tags on one line match separately; the group is everything
        // between "<id" and ">".
        Pattern pattern = Pattern.compile("<id(.*?)>");

        int position = 0;
        Matcher matcher = pattern.matcher(line);
        // For "see <id42> now": prefix is "see ", the group is "42", position moves past the tag,
        // and the tail " now" is appended after the loop.
        while(matcher.find())
        {
            String prefix = line.substring(position, matcher.start());
            String match = matcher.group(1);

            int id;
            try
            {
                id = Integer.parseInt(match);
            }
            catch(NumberFormatException nfe)
            {
                // A tag whose body is not an integer, such as "<idx>", is still replaced by
                // formatElement's text for -1 but is drawn in the default style with no link.
                id = -1;
            }

            String elementName = ExplanationFormatter.formatElement(GuiFacade.getGuiDataModel(), id);
            position = matcher.end();

            document.insertString(document.getLength(), prefix, defaultStyle);
            Style thisHyperlinkStyle;
            if(id != -1)
            {
                // A style per id is needed because the attribute value differs for each id; the
                // parent supplies the link's look.
                thisHyperlinkStyle = document.addStyle("link:" + id, hyperlinkStyle);
                thisHyperlinkStyle.addAttribute(IdMousingListener.LINKED_ID_ATTRIBUTE, new Identifier(id));
            }
            else
            {
                thisHyperlinkStyle = defaultStyle;
            }

            document.insertString(document.getLength(), elementName, thisHyperlinkStyle);
        }

        document.insertString(document.getLength(), line.substring(position), defaultStyle);
    }
}
