/*
 * Renders a rank paired with a resource identifier as read-only "rank=resource" text. The resource
 * part is formatted by the Resource parser obtained from ParserFactory at construction. canParse
 * reports false and parse throws UnsupportedOperationException, so the class only serves display.
 */
package com.drarator.boeing.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;

public class IdOrderParser extends StringParser<Pair<Integer, Identifier>> {
    
    /**
     * Fetched once per instance in the constructor and reused on every format call.
     */
    private final StringParser<Object> resourceParser;
    
    public IdOrderParser() {
        // Get a parser for a Resource
        TypeMultiplicity resourceType = new TypeMultiplicity("Resource", false);
        this.resourceParser = ParserFactory.getInstance().getParser(resourceType);
    }
    
    @Override
    public boolean canParse(StringParserContext context) {
        // editing is not supported
        return false;
    }
    
    @Override
    public Pair<Integer, Identifier> parse(String value,  StringParserContext context) throws ParseException {
        throw new UnsupportedOperationException("Parse is not yet implemented for IdOrderParser");
    }

    @Override
    public String format(Pair<Integer, Identifier> pair, StringParserContext context) {
        if (pair == null) {
            // A null pair formats as the text "null", not as an empty string.
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        // Missing parts get placeholders, e.g. (null, null) gives "no-rank=missing", while (1, id)
        // gives "1=" followed by the resource parser's text for id.
        sb.append(pair.getFirst() == null ? "no-rank" : pair.getFirst());
        sb.append("=");
        if (pair.getSecond() == null) {
            sb.append("missing");
        } else {
            sb.append(this.resourceParser.format(pair.getSecond(), context));
        }
        return sb.toString();
    }

    @Override
    public String getExpectation(StringParserContext context) {
        return "rank=resource_name, e.g., 1=PLANE";
    }
}
