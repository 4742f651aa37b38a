package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.Pair;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Standard parser for Pair objects. Pair constraint (provided in the string used to set
 * the TypeMultiplicity) of the form [atom1]--name1 , [atom2]--name2 can be used to designate
 * the parsers to be used for atom1,atom2.
 */
public class PairParser<T, R> extends StringParser<Pair<T, R>> {

    /**
     * Both child parsers stay null until setType runs, so format, parse and the batch and warning
     * methods need setType to have been called first.
     */
    StringParser<T> _firstParser = null;
    StringParser<R> _secondParser = null;

    public PairParser() {
        super();
    }

    /**
     * Passes indicated type to created first-child and second-child parsers
     */
    @Override
    public void setType(TypeMultiplicity type) {
        super.setType(type);
        _firstParser = createFirstParser();
        _secondParser = createSecondParser();
    }

    /**
     * Creates the parser for the first value from the constraint's first type,
     * falling back to an ObjectParser
     */
    protected StringParser<T> createFirstParser() {
        // The constraint must match the whole regex; otherwise this falls back to an ObjectParser.
        // For example "Resource--name , Integer" gives "Resource" as the first type.
        if (_constraint != null) {
            final Pattern constraintPattern =
                    Pattern.compile("([\\w\\s]+)(?:--([\\w\\s]+))?\\s*,\\s*([\\w\\s]+)(?:--([\\w\\s]+))?");
            Matcher matcher = constraintPattern.matcher(_constraint);
            if (matcher.matches()) {
                ParserFactory parserFactory = ParserFactory.getInstance();
                String type1 = matcher.group(1);
                // Only the type name in group 1 is used; the optional "--name" part in group 2 is
                // matched but not read.
                return parserFactory.getParser(new TypeMultiplicity(type1, false));
            }
        }
        return (StringParser<T>) new ObjectParser();
    }

    /**
     * Creates the parser for the second value from the constraint's second type,
     * falling back to an ObjectParser
     */
    protected StringParser<R> createSecondParser() {
        if (_constraint != null) {
            final Pattern constraintPattern =
                    Pattern.compile("([\\w\\s]+)(?:--([\\w\\s]+))?\\s*,\\s*([\\w\\s]+)(?:--([\\w\\s]+))?");
            Matcher matcher = constraintPattern.matcher(_constraint);
            if (matcher.matches()) {
                ParserFactory parserFactory = ParserFactory.getInstance();
                // Group 3 is the type after the comma, so "A--x , B" gives "B" for the second
                // parser.
                String type2 = matcher.group(3);
                return parserFactory.getParser(new TypeMultiplicity(type2, false));
            }
        }
        return (StringParser<R>) new ObjectParser();
    }

    @Override
    public void clearPendingWarnings() {
        super.clearPendingWarnings();
        _firstParser.clearPendingWarnings();
        _secondParser.clearPendingWarnings();
    }

    @Override
    public String format(Pair<T, R> pair, StringParserContext context) {
        if (pair == null) {
            return "";
        }
        // A null pair formats as an empty string, and parse turns a blank string back into null,
        // so the two round-trip.
        return new StringBuilder()
                .append(_firstParser.format(pair.getFirst(), context))
                .append(getPairSplitter())
                .append(_secondParser.format(pair.getSecond(), context)).toString();
    }

    protected String getPairSplitter() {
        return ".";
    }

    @Override
    public String getExpectation(StringParserContext context) {
        return "values in the form FIRST.SECOND";
    }

    /**
     * Three parts are read as a first value containing one '.' followed by the second value
     */
    @Override
    public Pair<T, R> parse(String str, StringParserContext context) throws ParseException {
        if (str == null || "".equals(str.trim())) {
            return null;
        }
        String splitter = getPairSplitter();
        // String.split takes a regex, so a plain "." would match every character and must be
        // escaped.
        if (".".equals(splitter)) { // must escape for regex
            splitter = "\\.";
        }
        String[] strs = str.split(splitter);
        // With exactly three pieces, the first two are rejoined, so "1.5.2" reads as first "1.5"
        // and second "2". Two dots in the second value, or three or more dots in total, are
        // rejected.
        if (strs != null && strs.length == 3) {
            strs = new String[]{strs[0] + "." + strs[1], strs[2]};
        }
        if (strs == null || strs.length != 2) {
            throw new ParseException("Unparseable Pair: " + str, 0);
        }

        // Both children parse before any warnings are copied, so warnings from the first value are
        // kept even when the second also warns. If either throws, neither set of warnings is
        // copied.
        T parsedFirst = _firstParser.parse(strs[0], context);
        R parsedSecond = _secondParser.parse(strs[1], context);
        Pair<T, R> pair = Pair.of(parsedFirst, parsedSecond);

        // child parsers store their own warnings; transfer to "ours"
        addPendingWarnings(_firstParser.getPendingWarnings());
        addPendingWarnings(_secondParser.getPendingWarnings());

        return pair;
    }

    @Override
    public void beginBatchElementChange(StringParserContext context) {
        _firstParser.beginBatchElementChange(context);
        _secondParser.beginBatchElementChange(context);
    }

    @Override
    public void completeBatchElementChange() {
        _firstParser.completeBatchElementChange();
        _secondParser.completeBatchElementChange();
    }

}
