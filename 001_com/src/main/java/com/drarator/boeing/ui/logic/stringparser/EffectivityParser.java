/*
 * Converts effectivity text into a Pair of a start integer and an optional end integer, and back
 * again. parse accepts one digit run, or two joined by a hyphen, rejects descending ranges, and
 * stores a null end for a single number. format writes one number when only one side is set or
 * both are equal, a hyphenated range otherwise, and an empty string when both are null.
 */
package com.drarator.boeing.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.util.Pair;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parser for the "effectivity" field. This field is a collection of integers and/or integer ranges. The integers in a
 * range must have either an ascending or equal relationship; that is, the first number should be less than or equal to
 * the second.
 */
public class EffectivityParser extends StringParser<Pair> {

    /**
     * Group 1 is the start and group 3 the end, while group 2 only wraps the optional "-end" part.
     * With matches(), signs, spaces or several entries in one string are rejected.
     */
    private static final Pattern PATTERN = Pattern.compile( "(\\d+)(-(\\d+))?" );

    @Override
    public Pair parse( String value, StringParserContext context ) throws ParseException {
        Matcher matcher = PATTERN.matcher( value );

        if( matcher.matches() ) {
            String effectivityStartString = matcher.group( 1 );
            String effectivityEndString = matcher.group( 3 );
            Integer effectivityStart = Integer.valueOf( effectivityStartString );
            Integer effectivityEnd = ( effectivityEndString != null ) ? Integer.valueOf( effectivityEndString ) : null;

            // reject ranges whose start is bigger than their end
            if( effectivityEnd != null ) {
                // Equal ends are allowed, so "7-7" parses to (7, 7).
                if( effectivityStart > effectivityEnd ) {
                    String msg = "The first integer in a range must be less than or equal to the second integer; " +
                                 "that is not true for " +
                                 value;
                    throw new ParseException(msg, 0);
                }
            }

            return new Pair<Integer, Integer>( effectivityStart, effectivityEnd );
        }
        else {
            throw new ParseException( value + " is not an integer or an integer range", 0 );
        }
    }

    @Override
    public String format( Pair value, StringParserContext context ) {
        Integer effectivityStart = (Integer) value.getFirst();
        Integer effectivityEnd = (Integer) value.getSecond();
        // Each flag is true when that side is null; a stored 0 still counts as present.
        boolean startIsZero = effectivityStart == null;
        boolean endIsZero = effectivityEnd == null;

        if( !startIsZero && !endIsZero ) {
            // (25, 50) gives "25-50", while (7, 7) collapses to "7", the same text a single 7
            // formats to.
            return ( effectivityStart.equals( effectivityEnd ) ) ? effectivityStart + "" : effectivityStart + "-" +
                                                                                           effectivityEnd;
        }
        else if( !startIsZero ) {
            return effectivityStart + "";
        }
        else if( !endIsZero ) {
            // Reached only for a null start with a non-null end, which parse never produces.
            return effectivityEnd + "";
        }
        else {
            return "";
        }
    }

    @Override public String getExpectation( StringParserContext context ) {
        return "integers and/or integer ranges (e.g. 25-50)";
    }
}
