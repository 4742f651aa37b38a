package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;

/**
 * A {@link TextFieldWidget} whose text is the formatted form of a typed value: the parser for the
 * widget's type formats the value shown and parses the typed text back into a value.
 */
public class ParsedFieldWidget extends TextFieldWidget {

    private static final long serialVersionUID = 1L;

    protected StringParser<Object> _parser;

    /**
     * Each widget gets its own preferences until {@link #setParserContext} gives it another context.
     */
    protected StringParserContext _parserContext = new StringParserContext() {
        private final StringParserPreferences _spp = new StringParserPreferences();

        @Override
        public StringParserPreferences getPreferences() {
            return _spp;
        }
    };

    public ParsedFieldWidget() {
        super();
    }

    /**
     * Sets the context used to parse and format; the shown value is reformatted in it.
     */
    public void setParserContext(StringParserContext context) {
        // Read before the context changes, so the last value set is formatted anew in the new
        // context instead of reparsing text formatted in the old one.
        Object value = _oldValue;
        _parserContext = context;
        setValue(value);
    }

    public StringParserContext getParserContext() {
        return _parserContext;
    }

    public StringParser<Object> getParser() {
        return _parser;
    }

    /**
     * Takes the parser of the given type from the {@link ParserFactory} before the type's constraint
     * is applied.
     */
    @Override
    public void setType(TypeMultiplicity type) {
        // The parser is assigned before super.setType, so a setConstraint call reached from there
        // goes to the new parser; a null type leaves no parser.
        _parser = (type == null) ? null : ParserFactory.getInstance().<Object>getParser(type);
        super.setType(type);
    }

    @Override
    protected void setConstraint(String constraint) {
        // Without a parser the constraint is dropped.
        if (_parser != null) {
            _parser.setConstraint(constraint);
        }
    }

    @Override
    public void setValue(Object o) {
        // The value is kept as given, so setParserContext can format it again later.
        _oldValue = o;
        if (o == null) {
            _textField.setText("");
        } else if (_parser == null) {
            _textField.setText(o.toString());
        } else {
            _textField.setText(_parser.format(o, _parserContext));
        }
    }

    /**
     * Parses the text of the field; without a parser the text itself is the value.
     *
     * @throws Exception (a ParseException) if the text cannot be parsed
     */
    @Override
    public Object getValue() throws Exception {
        String text = _textField.getText();
        if (_parser == null) {
            return text;
        }
        return _parser.parse(text, _parserContext);
    }

    @Override
    public String getDisplayString() {
        // The raw text, not parsed, so this never throws, even for text getValue rejects.
        return _textField.getText();
    }
}
