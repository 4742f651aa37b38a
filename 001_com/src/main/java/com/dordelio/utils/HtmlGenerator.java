/*
 * Builds an HTML string by appending fragments to one buffer through chained calls, each returning
 * the same generator. The two flags take effect only in generate, so setter order does not matter.
 */
package com.dordelio.utils;

import java.util.List;

/**
 * Utility class for generating HTML. By default the generated string is
 * wrapped with <code>html</code> and <code>/html</code> tags.
 *
 */
public class HtmlGenerator
{

    private boolean wrapWithHtmlTags = true;

    private boolean centered = false;

    private StringBuilder sb;

    public HtmlGenerator()
    {
        sb = new StringBuilder();
    }

    public HtmlGenerator setWrapWithHtmlTags(boolean wrapWithHtmlTags)
    {
        this.wrapWithHtmlTags = wrapWithHtmlTags;
        return this;
    }

    public HtmlGenerator setCentered(boolean centered)
    {
        this.centered = centered;
        return this;
    }

    public HtmlGenerator addText(String text)
    {
        sb.append(text);
        return this;
    }

    public HtmlGenerator addLineBreak()
    {
        sb.append("<br>");
        return this;
    }

    /**
     * A zero or negative count appends nothing.
     */
    public HtmlGenerator addLineBreaks(int numBreaks)
    {
        for (int i = 0; i < numBreaks; i++)
        {
            sb.append("<br>");
        }
        return this;
    }

    public HtmlGenerator addUnorderedList(List<String> listItems)
    {
        sb.append("<ul>");
        // Each item goes into the template through %s as it stands, so "a" becomes "<li>a</li>".
        listItems.forEach(x -> sb.append(String.format("<li>%s</li>", x)));
        sb.append("</ul>");
        return this;
    }

    /**
     * The buffer is not cleared, so later calls return earlier content plus anything added since.
     */
    public String generate()
    {
        String html = sb.toString();

        if (centered)
        {
            html = String.format("<center>%s</center>", html);
        }

        if (wrapWithHtmlTags)
        {
            // Wrapping happens after centering, so with both flags the body "x" becomes
            // "<html><center>x</center></html>".
            html = String.format("<html>%s</html>", html);
        }

        return html;
    }

}
