package com.drarator.aurora.ui.view.table.values;

import com.drarator.aurora.ui.plugins.tabulareditor.JTableIndirect;
import com.drarator.aurora.util.RobustLogicalStringComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.collections4.comparators.TransformingComparator;

/**
 * This class aids in obtaining a collection of values from a column in a JTableIndirect. This is
 * not a general purpose accumulator; rather, it is used in the context of generating values to be
 * used with filters for the table column header.
 **/
public class ColumnValuesAccumulator<RowIdentifier>
{
   /**
    * Marker that stands for every blank cell. Null and "" formatted values both collapse into this
    * one entry, so the filter list shows a single blank choice.
    */
   public static final String BLANK_VALUE = "%%BLANK_VALUE%%";
   /**
    * Compares by String.valueOf, so values of any type can be ordered. Null becomes "null" rather
    * than throwing.
    */
   protected static final Comparator<Object> DEFAULT_VALUE_SORTER = new TransformingComparator<Object, String>(String::valueOf, new RobustLogicalStringComparator());
   
   protected final JTableIndirect _table;
   protected final AbstractTableModel _tableModel;
   protected final AccumulationHelper<RowIdentifier> _helper;
   
   public ColumnValuesAccumulator(JTableIndirect table, AbstractTableModel tableModel, AccumulationHelper<RowIdentifier> helper)
   {
      _table = table;
      _tableModel = tableModel;
      _helper = helper;
   }
   
   /**
    * Get a set of all items in a particular column. Note that the view index of the column is not
    * necessarily the same as the model index, and the column name, assuming that it's been uniquely
    * named (recommended), can be used to determine the correct model index, so that's what we use.
    */
   public Set<Object> getColumnValues(String columnName)
   {
      return getColumnValues(columnName, null);
   }
   
   /**
    * Get a set of all items in a particular column, including the raw values (to aid with sorting).
    * Note that the view index of the column is not necessarily the same as the model index, and the
    * column name, assuming that it's been uniquely named (recommended), can be used to determine
    * the correct model index, so that's what we use.
    */
   public Set<Object> getColumnValues(String columnName, BiConsumer<Object, Object> valuesCallback)
   {
      // This is a list, not a set, so every row is passed to the callback, including repeated
      // values. Duplicates are only dropped later, in processColumnValues.
      List<Object> valueList = new ArrayList<>();
      
      // The callback gets the raw value as well as the formatted one, so callers can sort on the
      // raw data while the user sees the formatted text.
      iterateThroughRows(columnName, (rowId, rawValue, formattedValue) ->
      {
         valueList.add(formattedValue);
         if (valuesCallback != null)
            valuesCallback.accept(rawValue, formattedValue);
      });
      
      return processColumnValues(valueList);      
   }
   
   /**
    * Get a list of all items in the column in proper sorted order, accounting for numerical values
    * as well as plain text.
    */
   public List<Object> getSortedColumnValues(String columnName)
   {
      RawValueTracker rawValueTracker = new RawValueTracker();
      Set<Object> columnValues = getColumnValues(columnName, rawValueTracker::trackValues);
      
      // Need to accumulate all of the raw vs formatted values in order to set the sorter as well as
      // restoring the blank value if needed. So, if the call above to get the column values came
      // back with the BLANK_VALUE, we will have to add it back (once the sorting logic has been
      // corrected; otherwise, if raw values of numbers were in use, for example, the blank
      // value would appear at the end, but what we want is for it to appear at the beginning).
      boolean includeBlankValue = columnValues.remove(BLANK_VALUE);
      
      Stream<Object> sortedValuesStream;
      // Raw-value sorting is used only when the tracker finds at least two distinct raw values,
      // all Numbers of the same class. In every other case the formatted set is sorted as strings.
      if (rawValueTracker.shouldSortWithRawValues())
         sortedValuesStream = rawValueTracker.getSortedValuesStream();
      else
         sortedValuesStream = columnValues.stream().sorted(DEFAULT_VALUE_SORTER);
      
      List<Object> sortedColumnValues = sortedValuesStream.collect(Collectors.toList());      
      if (includeBlankValue)
         sortedColumnValues.add(0, BLANK_VALUE);

      return sortedColumnValues;
   }
   
   /**
    * Get a map of row identifier to column value, for the specified column.
    */
   public Map<RowIdentifier, Object> getColumnValueMap(String columnName)
   {
      Map<RowIdentifier, Object> valueMap = new HashMap<>();
      // If two rows share an identifier, the later row's value overwrites the earlier one.
      iterateThroughRows(columnName, (rowId, rawValue, formattedValue) -> valueMap.put(rowId, formattedValue));
      return valueMap;
   }
   
   public static boolean isBlankValue(Object val)
   {
      // Only null and the empty string count as blank. Whitespace-only text does not.
      if ((val == null) || (val.equals("")))
         return true;
      
      return false;
   }
   
   // ---------------------------------
   // PRIVATE IMPLEMENTATION
   // ---------------------------------
   protected void iterateThroughRows(String columnName, TriConsumer<RowIdentifier, Object, Object> callback)
   {
      // Converts the view index into the model index, because the helper reads by model column.
      // Columns that have been moved in the view would otherwise return another column's data.
      int column = _table.getColumnIndex(columnName);
      column = _table.convertColumnIndexToModel(column);
      
      // The helper decides which rows are visited and in what order. The row sorter and filter of
      // the table play no part here.
      for (RowIdentifier rowId : _helper.getAllRowIdentifiers())
      {
         Object rawValue = _helper.getRawValue(rowId, column);
         Object formattedValue = _helper.getFormattedValue(rawValue, rowId, column);
         
         callback.accept(rowId, rawValue, formattedValue);
      }
   }
   
   protected Set<Object> processColumnValues(List<Object> valueList)
   {
      Set<Object> valueSet = new HashSet<>();
      for (Object val : valueList)
      {
         addValuesForColumn(valueSet, val);
      }
      
      return valueSet;
   }
   
   protected void addValuesForColumn(Set<Object> valueSet, Object val)
   {
      // Note that the blank check must occur against the formatted value -- that's what's visible to
      // the users, and so that's what they would see as the blank value.
      if (isBlankValue(val))
         valueSet.add(BLANK_VALUE);      
      else
         valueSet.add(val);
   }
   
   /**
    * Maps each raw value to its formatted value, so formatted values come out in raw order. Rows
    * that share a raw value end up as one entry, with the last formatted value kept.
    */
   private class RawValueTracker
   {
      private Map<Object, Object> _valueMap = new HashMap<>();
      
      private void trackValues(Object rawValue, Object formattedValue)
      {
         // Blank formatted values are skipped, because the caller puts the blank marker back at
         // the front itself.
         if (!isBlankValue(formattedValue))
            _valueMap.put(rawValue, formattedValue);
      }
      
      private boolean shouldSortWithRawValues()
      {
         // Zero or one distinct raw value gives nothing to order numerically, so the string sort
         // is used instead.
         if (_valueMap.size() <= 1)
            return false;
         
         List<Object> rawValues = new ArrayList<>(_valueMap.keySet());
         
         Object firstRawValue = rawValues.get(0);
         if (!(firstRawValue instanceof Number))
            return false;
         
         Class<?> cls = firstRawValue.getClass();
         // Requires every key to have exactly the first key's class. For example, Integer 1 and
         // Long 2 fail this check, since natural ordering cannot compare mixed Number classes.
         for (int i = 1; i < rawValues.size(); i++)
         {
            if (rawValues.get(i).getClass() != cls)
               return false;
         }
         
         // All values are numerical and of the same class. Sort the raw values.
         return true;
      }
      
      private Stream<Object> getSortedValuesStream()
      {
         // Natural ordering is safe here only because shouldSortWithRawValues has already
         // confirmed one Comparable Number class.
         return _valueMap.keySet()
            .stream()
            .sorted()
            .map(key -> _valueMap.get(key));
      }
   }
   
   @FunctionalInterface
   private interface TriConsumer<T, U, V>
   {
      public void accept(T t, U u, V v);
   }
   
   public interface AccumulationHelper<RowIdentifier>
   {
      /**
       * Get the row identifier for every row in the table.
       */
      public List<RowIdentifier> getAllRowIdentifiers();
      
      /**
       * Get the raw value for the row and column. The TableModel column index will be used here,
       * not necessarily the column index visible to the user, since the user could have sorted the
       * display. This is generally meant to be the raw data value, before any sort of formatting
       * has been applied to it (e.g. a date time value will keep its raw date time form, rather
       * than converted to a readable string). This will be used for sorting.
       */
      public Object getRawValue(RowIdentifier rowId, int modelColumn);
      
      /**
       * Get the formatted raw value for the row and column. The TableModel column index will be used
       * here, not necessarily the column index visible to the user, since the user could have
       * sorted the display. This is generally meant to be the displayed value. For numbers, this
       * means that formatting is done but no sort of time-based conversion in done. On the other
       * hand, for dates, this will be the displayed date, rather than the raw date time value.
       */
      public default Object getFormattedValue(Object rawValue, RowIdentifier rowIdentifier, int modelColumn)
      {
         return rawValue;
      }
   }
}
