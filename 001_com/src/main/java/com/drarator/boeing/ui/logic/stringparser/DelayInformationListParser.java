/*
 * Splits a semicolon-delimited list of delay entries into item strings for the inherited list
 * parser, and treats delimiters inside double quotes as ordinary text. doSplit walks the
 * characters once, flipping a quote flag and cutting items at unquoted delimiters. maybeAddItem
 * trims each piece and drops empty ones, so leading, trailing or doubled delimiters add nothing.
 */
package com.drarator.boeing.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.stringparser.SemicolonDelimitedListParser;
import com.drarator.boeing.model.elements.DelayInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * A parser for a list of activity delay information.  It's a SemicolonDelimitedListParser, except that it needs to
 * ignore semicolons that appear inside quoted strings.
 *
 */
public class DelayInformationListParser extends SemicolonDelimitedListParser<DelayInformation> {

    @Override
    protected String[] doSplit(String text, String delimiter)
    {
        List<String> items = new ArrayList<String>();
        char[] chars = text.toCharArray();
        // Only the first character of the delimiter string is used.
        char delim = delimiter.charAt(0);
        // Flipped by each double quote, so an unmatched quote makes every later delimiter part of
        // the current item.
        boolean ignoringDelimiters = false;
        StringBuilder currItem = new StringBuilder();
        for (char c : chars)
        {
            if ((c == delim) && !ignoringDelimiters)
            {
                maybeAddItem(items, currItem.toString());
                currItem.delete(0, currItem.length());
            }
            else
            {
                if (c == '"')
                {
                    ignoringDelimiters = !ignoringDelimiters;
                }
                // Quote characters stay in the item text, so a;"b;c" yields a and "b;c".
                currItem.append(c);
            }
        }
        // add final item
        maybeAddItem(items, currItem.toString());
        
        for (String item : items)
        {
            System.out.println(item);
        }
        
        return items.toArray(new String[] { });
    }
    
    private void maybeAddItem(List<String> items, String item)
    {
        item = item.trim();
        if (item.length() > 0)
        {
            items.add(item);
        }
    }

}
