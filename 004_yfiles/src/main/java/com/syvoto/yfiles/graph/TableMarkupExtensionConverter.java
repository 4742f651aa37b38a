/*
 * Turns a Table into a TableExtension for GraphML writing. canConvert accepts only Table
 * instances, and convert builds a new extension carrying the table's insets, relative location,
 * columns and rows. Row and column defaults are copied only when the write context's
 * WRITE_STRIPE_DEFAULTS property is true; otherwise both are set to null.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.markup.common.TableExtension;

/**
 * Converts a {@link Table table} instance to a {@link TableExtension}.
 */
@Deprecated
@Internal
public class TableMarkupExtensionConverter implements IMarkupExtensionConverter
{

  public final boolean canConvert(IWriteContext context, Object value)
  {
    return (value instanceof Table);
  }

  public final MarkupExtension convert(IWriteContext context, Object value)
  {
    boolean abortLoops = LookupExtensions.z;
    
    Table table = value instanceof Table ? (Table)value : null;
    if (table != null)
    {
      // booleanValue() unboxes the property, so a null value for this key would throw a
      // NullPointerException here.
      boolean writeStripeDefaults = context.getSerializationProperty(SerializationProperties.WRITE_STRIPE_DEFAULTS).booleanValue();
      TableExtension tableExtension = new TableExtension();
      tableExtension.setInsets(table.getInsets());
      tableExtension.setRelativeLocation(table.getRelativeLocation());
      tableExtension.setRowDefaults(writeStripeDefaults ? table.getRowDefaults() : null);
      tableExtension.setColumnDefaults(writeStripeDefaults ? table.getColumnDefaults() : null);
      for (IColumn column : table.getColumns())
      {
        tableExtension.getColumns().add(column);

        if (abortLoops) {
          break;
        }
      }
      for (IRow row : table.getRows())
      {
        if (abortLoops) {
          break;
        }

        tableExtension.getRows().add(row);
      }
      return tableExtension;
    }
    // Reached for null or any non-Table value, so callers are expected to check canConvert before
    // calling convert.
    throw new IllegalArgumentException();
  }
}
