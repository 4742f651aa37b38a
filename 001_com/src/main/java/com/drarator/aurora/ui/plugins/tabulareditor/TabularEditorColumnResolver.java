/*
 * Brings a saved per-element-type column map up to date with the columns currently possible,
 * editing the saved map in place. rectifySelectedColumnMap runs three passes in order. First,
 * columns the saved map lacks are added, enabled only for element types it had never seen, and
 * summary columns no longer offered are dropped. Next, each saved column is reconstituted against
 * the current definitions and invalid ones are removed. Finally, category and visible name are
 * refreshed from the current definitions; maps are keyed by element type and columns are matched
 * by column identifier.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.base.Objects;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.SummaryColumnDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Resolves differences between a set of columns selected by the user from an older edit, and the set
 * of all possible columns from the current edit.
 */
public class TabularEditorColumnResolver
{
    /**
     * @param loadedColumnMap The column map loaded from a saved configuration file.
     * @param newColumnMap The column map representing all currently relevant columns and column properties.
     */
    public void rectifySelectedColumnMap( Map<String, HibernateListWrapper<ColumnDefinition>> loadedColumnMap,
                                          Map<String, List<ColumnDefinition>> newColumnMap                               )
    {
        // Must run first: it creates a list for every element type in newColumnMap, and
        // updateStaleAttributesForColumnDefinitions reads columnMap.get(type) for each of those
        // types without a null check.
        addMissingPossibleColumns(loadedColumnMap, newColumnMap);
        // Runs before attributes are refreshed, so columns found invalid are already gone and get
        // no updates.
        fillInMissingPropertyHandlers( loadedColumnMap, newColumnMap );
        updateStaleAttributesForColumnDefinitions( loadedColumnMap, newColumnMap );
    }


    /*
     * Add all currently existing columns to columnMap.
     */
    protected void addMissingPossibleColumns( Map<String, HibernateListWrapper<ColumnDefinition>> columnMap,
                                              Map<String, List<ColumnDefinition>> possibleMap                  )
    {
        for (Map.Entry<String, List<ColumnDefinition>> possibleEntry : possibleMap.entrySet() )
        {
            String elementType = possibleEntry.getKey();
            List<ColumnDefinition> possibleList = possibleEntry.getValue();
            // Current summary columns for this type. A saved summary column survives only if it is
            // equal to one of these, so the test depends on ColumnDefinition's equals and
            // hashCode.
            Set<ColumnDefinition> activeSummaryColumns = possibleList.stream().filter(col -> col instanceof SummaryColumnDefinition).collect( Collectors.toSet());
            boolean newType = false;
            // A type absent from the saved map gets an empty list, and all its possible columns
            // are then added enabled. For a known type, newly appearing columns are added
            // disabled, so the user's saved selection is not widened.
            if (!columnMap.containsKey(elementType))
            {
                // new type in model
                newType = true;
                columnMap.put(elementType, new HibernateListWrapper<ColumnDefinition>());
            }
            List<ColumnDefinition> columnList = columnMap.get(elementType);

            List<ColumnDefinition> toRemove = new ArrayList<>();

            // Identifiers of the saved columns that are kept; a possible column whose identifier
            // is already here is not added again, which prevents duplicates.
            Set<String> existingColumns = new HashSet<String>();
            for( ColumnDefinition column : columnList)
            {
                // Remove summary columns that are no longer supported
                if (column instanceof SummaryColumnDefinition && !activeSummaryColumns.contains( column ))
                {
                    toRemove.add( column );
                }
                else
                {
                    existingColumns.add(column.getColumnIdentifier());
                }
            }
            // Removal happens after the loop to avoid modifying columnList while iterating over
            // it.
            columnList.removeAll( toRemove );

            for (ColumnDefinition possible : possibleList)
            {
                if (!existingColumns.contains(possible.getColumnIdentifier()))
                {
                    // setEnabled below is applied to this clone, not to the entry held in
                    // possibleList.
                    ColumnDefinition possibleCopy = possible.clone();
                    // Computed against the list as it stands, which already includes clones added
                    // earlier in this loop.
                    int index = TabularEditorModel.findInsertionPoint( possible, columnList );
                    if (!newType)
                    {
                        possibleCopy.setEnabled( false );
                    }
                    columnList.add( index, possibleCopy );
                }
            }
        }
    }

    @Deprecated
    protected void addSpecialReconstitutedColumns( Map<String, HibernateListWrapper<ColumnDefinition>> columnMap,
                                                   Map<String, List<ColumnDefinition>> possibleMap,
                                                   TabularEditorModel model                                         )
    {
        // Explicitly handle user attribute columns.
        String propName = "user attributes";
        String propNamePrefix = propName + ".";

        columnMap.forEach(
                (key, list) -> list.forEach(
                        colDef -> {
                            List<ColumnDefinition> possibleMapForType = possibleMap.get(key);
                            List<String> idList = possibleMapForType.stream().map(ColumnDefinition::getColumnIdentifier).collect(
                                    Collectors.toList() );
                            String columnId = colDef.getColumnIdentifier();
                            if( columnId.startsWith(propNamePrefix) && !idList.contains(columnId))
                            {
                                // Example: a saved identifier "user attributes.color" yields the
                                // attribute "color". The built definition is added to possibleMap
                                // for that type, not to columnMap.
                                String attribute = columnId.substring(propNamePrefix.length());
                                possibleMapForType.add(model.getUserAttributesColumnDefinitionBuilder(propName).buildColumnDefinition(attribute));
                                idList.add(columnId);
                            }
                        }
                )
        );
    }


    protected void fillInMissingPropertyHandlers( Map<String, HibernateListWrapper<ColumnDefinition>> columnMap,
                                                  Map<String, List<ColumnDefinition>> possibleMap               )
    {
        // Two lookups are built from the possible columns: one per element type, and one merged
        // across all types. In the merged map, an identifier repeated across types keeps whichever
        // definition was put last.
        Map<String, Map<String, ColumnDefinition>> allIdentifierToColumnMaps = new HashMap<>();
        Map<String, ColumnDefinition> metaIdentifierToColumnMap = new HashMap<>();
        for (Map.Entry<String, List<ColumnDefinition>> possibleColumnEntry : possibleMap.entrySet())
        {
            Map<String, ColumnDefinition> identifierToColumnMap = new HashMap<String, ColumnDefinition>();
            for (ColumnDefinition possible : possibleColumnEntry.getValue())
            {
                identifierToColumnMap.put(possible.getColumnIdentifier(), possible);
                metaIdentifierToColumnMap.put(possible.getColumnIdentifier(), possible);
            }
            allIdentifierToColumnMaps.put(possibleColumnEntry.getKey(), identifierToColumnMap);
        }

        for (Map.Entry<String, List<ColumnDefinition>> possibleColumnEntry : possibleMap.entrySet())
        {
            Map<String, ColumnDefinition> identifierToColumnMap = allIdentifierToColumnMaps.get(possibleColumnEntry.getKey());
            List<ColumnDefinition> selectedColumns = columnMap.get(possibleColumnEntry.getKey());
            if (selectedColumns != null)
            {
                Iterator<ColumnDefinition> iterator = selectedColumns.iterator();
                while( iterator.hasNext() )
                {
                    ColumnDefinition selected = iterator.next();
                    Map<String, ColumnDefinition> reconstitutionMap = identifierToColumnMap;
                    // Chaining custom columns are reconstituted against the merged map, so they
                    // can resolve identifiers from any element type; all other columns see only
                    // their own type's columns.
                    if (selected instanceof ChainingCustomColumnDefinition)
                    {
                        reconstitutionMap = metaIdentifierToColumnMap;
                    }
                    selected.reconstitute(reconstitutionMap);
                    // Validity is checked only after reconstitution, and a column reported invalid
                    // is removed through the iterator, which permits removal during the loop.
                    if (!selected.isValid())
                    {
                        // do not include invalid columns
                        iterator.remove();
                    }
                }
            }
            HibernateListWrapper<ColumnDefinition> currEntries = columnMap.get(possibleColumnEntry.getKey());
            if (currEntries != null) {
                for (ColumnDefinition currColumn: currEntries)
                {
                    if (currColumn instanceof ChainingCustomColumnDefinition) {
                    }
                }

            }
        }
    }

    protected void updateStaleAttributesForColumnDefinitions( Map<String, HibernateListWrapper<ColumnDefinition>> columnMap,
                                                      Map<String, List<ColumnDefinition>> possibleMap       )
    {
        // Only types present in possibleMap are visited, so saved types that are no longer
        // possible are left as they are.
        for (Map.Entry<String, List<ColumnDefinition>> possibleEntry : possibleMap.entrySet() )
        {
            String elementType = possibleEntry.getKey();
            List<ColumnDefinition> possibleList = possibleEntry.getValue();
            // Non-null because addMissingPossibleColumns created a list for every type in
            // possibleMap.
            List<ColumnDefinition> columnList = columnMap.get(elementType);

            Map<String, ColumnDefinition> existingColumns = new HashMap<>();
            for( ColumnDefinition column : columnList)
            {
                existingColumns.put( column.getColumnIdentifier(), column );
            }

            Map<String, ColumnDefinition> newColumns = new HashMap<>();
            for (ColumnDefinition possible : possibleList) {
                newColumns.put( possible.getColumnIdentifier(), possible );
                // A saved column takes the current category and visible name, while its other
                // settings stay as saved; for example, a saved category "old" against a current
                // category "new" ends as "new".
                ColumnDefinition existingColumn = existingColumns.get( possible.getColumnIdentifier() );
                if (existingColumn != null) {

                    String oldCat = existingColumn.getPropertyCategory();
                    String newCat = possible.getPropertyCategory();
                    if (!Objects.equal( oldCat, newCat )) {
                        existingColumn.setPropertyCategory(newCat);
                    }

                    String oldVisiblePropName = existingColumn.getVisiblePropertyName();
                    String newVisiblePropName = possible.getVisiblePropertyName();

                    if (!Objects.equal( oldVisiblePropName, newVisiblePropName )) {
                        existingColumn.setVisiblePropertyName(newVisiblePropName);
                    }
                }

            }

            // Each saved column passes through getFinalColumnDefinition together with its current
            // counterpart, which is null when no current column shares its identifier. The list is
            // rebuilt so that an override of that hook can substitute a different object.
            List<ColumnDefinition> updatedList = new ArrayList<>();
            for( ColumnDefinition column : columnList)
            {
                ColumnDefinition newColumn = newColumns.get( column.getColumnIdentifier() );
                updatedList.add(getFinalColumnDefinition( column, newColumn ));
            }

            // Cleared and refilled rather than replaced, so the HibernateListWrapper instance
            // stored in columnMap stays the same object.
            columnList.clear();
            columnList.addAll( updatedList );
        }
    }

    /**
     * The default keeps the saved column and ignores newColumn.
     */
    protected ColumnDefinition getFinalColumnDefinition( ColumnDefinition currColumn, ColumnDefinition newColumn )
    {
        return currColumn;
    }
}
