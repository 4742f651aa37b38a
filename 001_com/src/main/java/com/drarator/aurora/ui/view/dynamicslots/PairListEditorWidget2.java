package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.stringparser.ObjectParser;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;
import com.drarator.aurora.util.Pair;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.TableColumnModel;

/**
 * Edits a list of pairs as a two-column table, one row per pair. The type constraint, of the form
 * {@code Type1--name1,Type2--name2} (names optional, as for the PairParser), gives the parser and
 * the header of each column; cells show the formatted values and typed text is parsed back.
 */
public class PairListEditorWidget2 extends AbstractTabularEditorWidget<Pair<Object, Object>> {

    private static final long serialVersionUID = 1L;

    /**
     * For example, "Integer--Count , String" gives types Integer and String with headers "Count"
     * and "String". Groups may carry spaces, hence the trims. A third part makes the constraint
     * fail to match.
     */
    private static final Pattern CONSTRAINT_PATTERN =
            Pattern.compile("([\\w\\s]+)(?:--([\\w\\s]+))?\\s*,\\s*([\\w\\s]+)(?:--([\\w\\s]+))?");

    private static final List<String> DEFAULT_COLUMN_NAMES = Arrays.asList("First", "Second");

    /** Set by setConstraint; until then the default names and parsers apply. */
    private List<String> _columnNames;
    private StringParser<Object> _firstParser;
    private StringParser<Object> _secondParser;

    /**
     * Parsing and formatting in all cells use default parser preferences.
     */
    private final StringParserContext _parserContext = new StringParserContext() {
        private final StringParserPreferences _spp = new StringParserPreferences();

        @Override
        public StringParserPreferences getPreferences() {
            return _spp;
        }
    };

    public PairListEditorWidget2() {
        super("pair");
    }

    /**
     * Takes the column types and names from the constraint; a null or non-matching constraint keeps
     * plain object values and the default column names.
     */
    @Override
    public void setConstraint(String constraint) {
        String name1 = null;
        String name2 = null;
        // Reset on every call, so a non-matching constraint falls back to plain object parsing.
        _firstParser = null;
        _secondParser = null;
        if (constraint != null) {
            Matcher matcher = CONSTRAINT_PATTERN.matcher(constraint);
            if (matcher.matches()) {
                ParserFactory parserFactory = ParserFactory.getInstance();
                String type1 = matcher.group(1).trim();
                String type2 = matcher.group(3).trim();
                _firstParser = parserFactory.getParser(new TypeMultiplicity(type1, false));
                _secondParser = parserFactory.getParser(new TypeMultiplicity(type2, false));
                name1 = (matcher.group(2) != null) ? matcher.group(2).trim() : type1;
                name2 = (matcher.group(4) != null) ? matcher.group(4).trim() : type2;
            }
        }
        // Null brings back the default column names.
        _columnNames = (name1 == null) ? null : Arrays.asList(name1, name2);

        // Only the headers are renamed: the columns (and any cell editors set on them) stay.
        List<String> names = getColumnNames();
        TableColumnModel columnModel = _table.getColumnModel();
        // Bounded by both counts, since the table and the name list may differ in length.
        for (int i = 0; i < columnModel.getColumnCount() && i < names.size(); i++) {
            columnModel.getColumn(i).setHeaderValue(names.get(i));
        }
        // The table may have no header.
        if (_table.getTableHeader() != null) {
            _table.getTableHeader().repaint();
        }
        _table.repaint();
    }

    @Override
    protected List<String> getColumnNames() {
        // Called while the superclass builds the table, before the fields are set.
        return (_columnNames == null) ? DEFAULT_COLUMN_NAMES : _columnNames;
    }

    @Override
    protected TabularWidgetTableModel createTableModel() {
        return new PairTableModel();
    }

    @Override
    protected Pair<Object, Object> createEmptyValue() {
        return new Pair<Object, Object>(null, null);
    }

    @Override
    protected Pair<Object, Object> copyValue(Pair<Object, Object> value) {
        // A new pair holding the same values; the values themselves are shared, not copied.
        return new Pair<Object, Object>(value.getFirst(), value.getSecond());
    }

    private StringParser<Object> getParser(int column) {
        StringParser<Object> parser = (column == 0) ? _firstParser : _secondParser;
        // Without a parser from the constraint, values are handled as plain objects.
        return (parser == null) ? new ObjectParser() : parser;
    }

    private class PairTableModel extends AbstractTabularWidgetTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Pair<Object, Object> pair = getValAtRow(rowIndex);
            Object value = (columnIndex == 0) ? pair.getFirst() : pair.getSecond();
            // Empty cells are shown as empty rather than formatted.
            if (value == null) {
                return null;
            }
            return getParser(columnIndex).format(value, _parserContext);
        }

        /**
         * Parses the typed text with the column's parser and stores it in the row's pair.
         */
        @Override
        protected void doSetValueAt(Object aValue, int rowIndex, int columnIndex) throws ParseException {
            Object value = null;
            if (aValue != null) {
                // A ParseException leaves the pair unchanged, since nothing has been stored yet.
                value = getParser(columnIndex).parse(aValue.toString(), _parserContext);
            }
            Pair<Object, Object> pair = getValAtRow(rowIndex);
            // Any column other than 0 is treated as the second element.
            if (columnIndex == 0) {
                pair.setFirst(value);
            } else {
                pair.setSecond(value);
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
