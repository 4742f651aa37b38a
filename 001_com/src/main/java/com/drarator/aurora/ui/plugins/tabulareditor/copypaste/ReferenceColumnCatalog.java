/*
 * Indexes table rows by keys built from their reference-column values, so pasted values can be
 * matched back to existing rows. buildCatalog must run first. It records each visible column's
 * model index by name and marks reference columns with no visible column as hidden on the shared
 * helper. It then stores every row index under each key the helper builds from that row's visible
 * reference values. Filtered elements get the same treatment by identifier, built lazily on the
 * first isHiddenRow call. Lookups turn pasted values into keys through the same helper and return
 * the narrowest candidate set.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.copypaste;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.JTableIndirect;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.ReferencedColumnHelper.ExistingDataMatchContext;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.ReferencedColumnHelper.LookupMatchContext;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.ReferencedColumnHelper.ReferencedColumnKey;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ReferenceColumnCatalog
{
    private final ReferencedClipboardAdapter _client;

    private final ReferencedColumnHelper _referenceMatchHelper;

    /**
     * Filled by buildCatalog, so until then lookupColumnIndex returns -1 for every name; if two
     * view columns share a name, the later one wins.
     */
    private final Map<String, Integer> _tableColumnNameToIndexMap = Maps.newHashMap();

    private final ReferencedMap _refColumnNameToValueMap = new ReferencedMap();

    /**
     * Stays null until the first isHiddenRow call, so the filtered set is scanned only if that
     * check is ever asked for.
     */
    private ReferencedIdMap _hiddenIdMap = null; // create lazily

    public ReferenceColumnCatalog(ReferencedClipboardAdapter client, ReferencedData referenceData)
    {
        _client = client;
        _referenceMatchHelper = referenceData.getReferenceMatchHelper();
    }

    public void buildCatalog(JTableIndirect table)
    {
        for (int columnIndex = 0; columnIndex < table.getColumnCount(); columnIndex++)
        {
            String columnName = table.getColumnName(columnIndex);
            // The name maps to the model index rather than the view position, so the stored index
            // does not depend on how columns are ordered on screen.
            int colIndex = table.convertColumnIndexToModel(columnIndex);
            _tableColumnNameToIndexMap.put(columnName, colIndex);
        }

        List<String> referenceColumnNames = _referenceMatchHelper.getReferenceColumnNames();

        // pre-cache list of reference column indices
        List<Integer> columns = new ArrayList<Integer>(referenceColumnNames.size());
        Set<String> hidden = new HashSet<String>();
        for (String columnName : referenceColumnNames)
        {
            // Relies on the name map filled just above; a reference column with no visible column
            // counts as hidden.
            int columnIndex = lookupColumnIndex(columnName);
            if (columnIndex == -1)
            { // column is hidden
                hidden.add(columnName);
                continue;
            }
            columns.add(columnIndex);
        }

        // The hidden set is stored on the shared helper before any getMatchKeys call below, so key
        // building for these rows sees it.
        _referenceMatchHelper.setHiddenColumns(hidden);

        for (int rowIndex = 0; rowIndex < table.getRowCount(); rowIndex++)
        {
            GuiModelElementWrapper element = table.getModelElementToCheck(rowIndex);
            // Rows without a model element are still indexed, with a null identifier in the
            // context.
            Identifier id = (element == null) ? null : element.getId();

            // Values are collected only for visible reference columns, in the helper's column
            // order; with reference columns A, B, C and B hidden, each row yields two values.
            List<Object> referenceValues = new ArrayList<Object>(referenceColumnNames.size());
            for (Integer refColumn : columns)
            {
                Object cellValue = table.getValueAt(rowIndex, refColumn);
                referenceValues.add(cellValue);
            }

            ExistingDataMatchContext context = new ExistingDataMatchContext(id, rowIndex);

            // get all possible match keys and register the row under each of them
            List<ReferencedColumnKey> matchKeys = _referenceMatchHelper.getMatchKeys(referenceValues, context);
            // A row is stored under every key so a later lookup by any one key finds it; the same
            // row under the same key is kept once.
            _refColumnNameToValueMap.registerColumns(matchKeys, rowIndex);
        }
    }

    public void buildCatalogForHidden(TabularEditor tabularEditor)
    {
        // Replaces any earlier hidden map, so each call rebuilds from the current filtered set.
        _hiddenIdMap = new ReferencedIdMap();

        List<String> referenceColumnNames = _referenceMatchHelper.getReferenceColumnNames();
        final TabularEditorModel editorModel = tabularEditor.getPrimaryTableModel();

        for (Identifier hidden : editorModel.getFilteredSet())
        {
            List<Object> referenceValues = new ArrayList<Object>(referenceColumnNames.size());

            // read values from model
            for (String columnName : referenceColumnNames)
            {
                // Unlike buildCatalog, every reference column name is read here, including names
                // that lookupColumnIndex maps to -1.
                int columnIndex = lookupColumnIndex(columnName);
                Object cellValue = editorModel.getValue(hidden, columnIndex);
                referenceValues.add(cellValue);
            }

            // A filtered element has no table row, so -1 is passed as the row.
            ExistingDataMatchContext context = new ExistingDataMatchContext(hidden, -1);

            // get all possible match keys and register the element under each of them
            List<ReferencedColumnKey> matchKeys = _referenceMatchHelper.getMatchKeys(referenceValues, context);
            _hiddenIdMap.registerColumns(matchKeys, hidden);
        }
    }

    public boolean isHiddenRow(List<String> referenceValues, ReferencedData referenceData, int currRow)
    {
        if (_hiddenIdMap == null)
        {
            // The lazy build uses the editor reached through the clipboard adapter given to the
            // constructor.
            buildCatalogForHidden(_client.getClient());
        }

        Set<Identifier> possibleMatches = lookupPossibleIndices(_hiddenIdMap, referenceValues, referenceData, currRow);
        if (possibleMatches == null || possibleMatches.isEmpty())
        {
            return false;
        }

        // Any candidate counts, unique or not, so true means the values match at least one
        // filtered element, not exactly one.
        return true; // possibly
    }

    /**
     * Returns a model index, or -1 for unknown names or before buildCatalog has run.
     */
    public int lookupColumnIndex(String columnName)
    {
        Integer columnIndex = _tableColumnNameToIndexMap.get(columnName);
        return (columnIndex == null) ? -1 : columnIndex;
    }

    public Set<Integer> lookupPossibleIndices(List<String> refColumnValues, ReferencedData referenceData, int currRow)
    {
        return lookupPossibleIndices(_refColumnNameToValueMap, refColumnValues, referenceData, currRow);
    }

    /**
     * Tries keys in the helper's order. The first key with exactly one candidate wins at once;
     * otherwise the smallest non-empty set is kept, the earliest one on ties. Example: key sizes
     * 3, 0, 2 return the two-element set, and sizes 3, 1 return the one-element set from the
     * second key. Returns null when there are no keys or none has candidates, which callers must
     * handle.
     */
    public <T> Set<T> lookupPossibleIndices(AbstractReferencedMap<T> lookupMap, List<String> refColumnValues, ReferencedData referenceData, int currRow)
    {
        // The unchecked cast lets pasted strings go through the same getMatchKeys used for table
        // cell values.
        List<ReferencedColumnKey> matchKeys =
            _referenceMatchHelper.getMatchKeys((List<Object>) (List<?>) refColumnValues, new LookupMatchContext(referenceData, currRow));

        // run one by one until a unique entry is found (or until all keys are exhausted)
        Set<T> minSet = null;
        for (ReferencedColumnKey matchKey : matchKeys)
        {
            Set<T> result = lookupMap.getPossibleIndices(matchKey);
            // Guava's multimap get yields an empty set, never null, for an unknown key, hence the
            // isEmpty test rather than a null check.
            if (result.isEmpty())
            {
                continue; // no results for given key, test the next one if given
            }

            if (result.size() == 1)
            {
                return result; // found a unique entry
            }

            if (minSet == null || result.size() < minSet.size())
            {
                minSet = result;
            }
        }

        // no unique entry was found, return a set with minimal size (number of candidates)
        return minSet;
    }

    /**
     * Maps each match key to its candidates; as a HashMultimap it holds each key/value pair once,
     * so registering the same pair twice is harmless.
     */
    protected static abstract class AbstractReferencedMap<T>
    {
        private final HashMultimap<ReferencedColumnKey, T> _data = HashMultimap.create();

        protected void registerColumns(List<ReferencedColumnKey> keys, T rowIndex)
        {
            for (ReferencedColumnKey key : keys)
            {
                registerColumn(key, rowIndex);
            }
        }

        private void registerColumn(ReferencedColumnKey key, T rowIndex)
        {
            _data.put(key, rowIndex);
        }

        /**
         * The set returned is Guava's live view of the entries for this key, not a copy.
         */
        public Set<T> getPossibleIndices(ReferencedColumnKey key)
        {
            return _data.get(key);
        }
    }

    /**
     * Candidates are the row indices registered by buildCatalog.
     */
    protected static class ReferencedMap extends AbstractReferencedMap<Integer>
    {

    }

    /**
     * Candidates are identifiers of filtered elements registered by buildCatalogForHidden.
     */
    protected static class ReferencedIdMap extends AbstractReferencedMap<Identifier>
    {

    }
}
