package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;
import com.syvoto.yfiles.graph.styles.Q;
import com.syvoto.yfiles.graph.styles.n;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.GraphSupport;
import com.syvoto.yfiles.utils.Sequences;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.__;
import com.syvoto.yfiles.view.input.ZA;
import com.syvoto.yfiles.view.input.ZC;
import com.syvoto.yfiles.view.input.l;
import com.syvoto.yfiles.view.input.vC;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides static helper methods for tables.
 */
@com.syvoto.yfiles.utils.Internal
@Deprecated
public final class TableHelper {

  private TableHelper() {
  }

  /**
   * Returns the label style.
   * @param table The ITable instance.
   * @param item The {@link com.syvoto.yfiles.graph.IRow} or {@link com.syvoto.yfiles.graph.IColumn} whose label
   * style will be returned.
   * @see #getLabelModel(com.syvoto.yfiles.graph.ITable,com.syvoto.yfiles.graph.TableItem)
   */
  @Nonnull
  public static n getLabelStyle(@Nonnull ITable table, @Nonnull TableItem item)
  {
    // Rows and columns read from their own style defaults; any other item gets a new default label
    // style.
    if (item instanceof IRow) {
      return table.getRowStyles().getLabels().getStyle(item);
    } else if (item instanceof IColumn) {
      return table.getColumnStyles().getLabels().getStyle(item);
    }
    // Any other item gets a new default label style.
    return new DefaultLabelStyle();
  }

  /**
   * Returns the label model parameters.
   * @param table The ITable instance.
   * @param item The {@link com.syvoto.yfiles.graph.IRow} or {@link com.syvoto.yfiles.graph.IColumn} whose label
   * model will be returned.
   * @see #getLabelStyle(com.syvoto.yfiles.graph.ITable,com.syvoto.yfiles.graph.TableItem)
   */
  @Nonnull
  public static ILabelModelParameter getLabelModel(@Nonnull ITable table, @Nonnull TableItem item)
  {
    if (item instanceof IRow) {
      return table.getRowStyles().getLabels().getModel(item);
    } else if (item instanceof IColumn) {
      return table.getColumnStyles().getLabels().getModel(item);
    }
    // Any other item gets an interior label model parameter.
    return new InteriorLabelModel().createDefaultParameter();
  }

  /**
   * Returns the size of the given label text, measured for the given style, model parameter and tag.
   */
  @Nonnull
  public static SizeD measureLabel(@Nonnull ITable table, @Nonnull TableItem item, @Nonnull n style, @Nonnull ILabelModelParameter labelModelParameter, @Nonnull String labelText, @Nullable Object tag)
  {
    TableLabel label = new TableLabel(item, labelText, labelModelParameter);
    label.setTag(tag);
    label.setStyle(style);
    // The starting layout size is only a placeholder; the renderer's measure result is what is
    // returned.
    label.setLayoutSize(new SizeD(10, 10));

    return style.getRenderer().measure(label, style);
  }

  /**
   * Adds a new row with the given properties as a root row to the given table.
   * @return the new row.
   */
  @Nonnull
  public static IRow addRow(@Nonnull ITable table, double height, double maxHeight, @Nullable InsetsD padding, @Nullable Q style, @Nullable Object tag) {
    return addRow(table, height, maxHeight, padding, style, tag, -1);
  }

  /**
   * Adds a new row with the given properties as a root row to the given table.
   */
  @Nonnull
  public static IRow addRow(@Nonnull ITable table, double height, double maxHeight, @Nullable InsetsD padding, @Nullable Q style) {
    return addRow(table, height, maxHeight, padding, style, null, -1);
  }

  /**
   * Adds a new row with the given properties as a root row to the given table.
   */
  @Nonnull
  public static IRow addRow(@Nonnull ITable table, double height, double maxHeight, @Nullable InsetsD padding) {
    return addRow(table, height, maxHeight, padding, null, null, -1);
  }

  /**
   * Adds a new row with the given properties as a root row to the given table.
   */
  @Nonnull
  public static IRow addRow(@Nonnull ITable table, double height, double maxHeight) {
    return addRow(table, height, maxHeight, null, null, null, -1);
  }

  /**
   * Adds a new row with the given properties as a root row to the given table.
   */
  @Nonnull
  public static IRow addRow(@Nonnull ITable table, double height) {
    return addRow(table, height, -1, null, null, null, -1);
  }

  /**
   * Adds a new row with the given properties as a root row to the given table.
   */
  @Nonnull
  public static IRow addRow(@Nonnull ITable table) {
    return addRow(table, -1, -1, null, null, null, -1);
  }

  /**
   * Adds a new row with the given properties at the position given by atIndex as a child of the table's root row.
   */
  @Nonnull
  public static IRow addRow(@Nonnull ITable table, double height, double maxHeight, @Nullable InsetsD padding, @Nullable Q style, @Nullable Object tag, int atIndex) {
    IRow parent = table.getRootRow();
    return table.addRow(parent, height, maxHeight, padding, style, tag, atIndex);
  }

  /**
   * Adds a new column with the given properties as a root column to the given table.
   */
  @Nonnull
  public static IColumn addColumn(@Nonnull ITable table, double width, double maxWidth, @Nullable InsetsD padding, @Nullable Q style, @Nullable Object tag) {
    return addColumn(table, width, maxWidth, padding, style, tag, -1);
  }

  /**
   * Adds a new column with the given properties as a root column to the given table.
   */
  @Nonnull
  public static IColumn addColumn(@Nonnull ITable table, double width, double maxWidth, @Nullable InsetsD padding, @Nullable Q style) {
    return addColumn(table, width, maxWidth, padding, style, null, -1);
  }

  /**
   * Adds a new column with the given properties as a root column to the given table.
   */
  @Nonnull
  public static IColumn addColumn(@Nonnull ITable table, double width, double maxWidth, @Nullable InsetsD padding) {
    return addColumn(table, width, maxWidth, padding, null, null, -1);
  }

  /**
   * Adds a new column with the given properties as a root column to the given table.
   */
  @Nonnull
  public static IColumn addColumn(@Nonnull ITable table, double width, double maxWidth) {
    return addColumn(table, width, maxWidth, null, null, null, -1);
  }

  /**
   * Adds a new column with the given properties as a root column to the given table.
   */
  @Nonnull
  public static IColumn addColumn(@Nonnull ITable table, double width) {
    return addColumn(table, width, -1, null, null, null, -1);
  }

  /**
   * Adds a new column with the given properties as a root column to the given table.
   */
  @Nonnull
  public static IColumn addColumn(@Nonnull ITable table) {
    return addColumn(table, -1, -1, null, null, null, -1);
  }

  /**
   * Adds a new column with the given properties at the position given by atIndex as a child of the table's root column.
   */
  @Nonnull
  public static IColumn addColumn(@Nonnull ITable table, double width, double maxWidth, @Nullable InsetsD padding, @Nullable Q style, @Nullable Object tag, int atIndex) {
    IColumn parent = table.getRootColumn();
    return table.addColumn(parent, width, maxWidth, padding, style, tag, atIndex);
  }

  /**
   * Removes the given item and hands its space over to the neighboring items, or to its parent or children,
   * then compensates for changed insets of the table.
   */
  public static void removeAndResize(@Nonnull ITable table, @Nonnull final TableItem item) {
    final TableItem parent = TableItemHelper.getParent(item);
    // The insets must be read before the removal, because the compensation at the end compares
    // them with the insets after it.
    InsetsD originalInsets = getTableInsets(table);

    // An item without a parent is not removed and nothing changes.
    if (parent != null) {
      // Index and position are read before removeItem, while the item is still attached to its
      // parent.
      int index = TableItemHelper.getIndex(item);
      double distance = TableItemHelper.getPosition(item);
      // The children are copied into a list before the item is removed, so the later checks still
      // see which children the item had.
      ArrayList<TableItem> children = GraphSupport.toList(TableItemHelper.getChildren(item));

      table.removeItem(item);

      if (!Sequences.of(children).any()) {
        // a leaf was removed: hand its size to the parent or to a neighboring leaf
        GA siblings = TableItemHelper.getChildren(parent);
        // The parent has no children left, so it becomes a leaf itself and takes the removed size
        // plus its own start and end insets; an edge parent (for example the root) is not resized.
        if (!Sequences.of(siblings).any()) {
          if (!TableItemHelper.isEdge(parent)) {
            table.setPosition(parent, distance + TableItemHelper.getStartInset(parent) + TableItemHelper.getEndInset(parent));
          }
        } else {
          // The first child was removed, so the space goes to the new first sibling, descending
          // through first children down to a leaf, because only leaves carry an own size.
          if (index == 0) {
            TableItem targetItem = (TableItem) GraphSupport.first(siblings);
            GA targetChildren = TableItemHelper.getChildren(targetItem);
            while (Sequences.of(targetChildren).any()) {
              targetItem = (TableItem) GraphSupport.first(targetChildren);
              targetChildren = TableItemHelper.getChildren(targetItem);
            }
            table.setPosition(targetItem, TableItemHelper.getPosition(targetItem) + distance);
          } else {
            // Any other child was removed, so the space goes to the preceding sibling, descending
            // through last children down to the leaf next to the gap.
            TableItem targetItem = (TableItem) GraphSupport.get(siblings, index - 1);
            GA targetChildren = TableItemHelper.getChildren(targetItem);
            while (Sequences.of(targetChildren).any()) {
              targetItem = (TableItem) GraphSupport.last(targetChildren);
              targetChildren = TableItemHelper.getChildren(targetItem);
            }
            table.setPosition(targetItem, TableItemHelper.getPosition(targetItem) + distance);
          }
        }
      } else if (!TableItemHelper.isEdge(parent)) {
        TableItem targetItem = parent;
        if (item instanceof IColumn) {
          // For a column the insets lie along x, so they go into the left and right slots of the
          // padding.
          table.setPadding(targetItem, targetItem.getPadding().add(
              InsetsD.create(TableItemHelper.getStartInset(item), 0, TableItemHelper.getEndInset(item), 0)));
        } else if (item instanceof IRow) {
          // For a row the insets lie along y, so they go into the top and bottom slots of the
          // padding.
          table.setPadding(targetItem, targetItem.getPadding().add(
              InsetsD.create(0, TableItemHelper.getStartInset(item), 0, TableItemHelper.getEndInset(item))));
        }
      } else {
        // Edge parent: the removed item's start inset goes to its first child, as padding if that
        // child has children, or else as extra size.
        TableItem targetItem = GraphSupport.first(children);
        if (Sequences.of(TableItemHelper.getChildren(targetItem)).any()) {
          if (item instanceof IColumn) {
            table.setPadding(targetItem, targetItem.getPadding().add(InsetsD.create(TableItemHelper.getStartInset(item), 0, 0, 0)));
          } else if (item instanceof IRow) {
            table.setPadding(targetItem, targetItem.getPadding().add(InsetsD.create(0, TableItemHelper.getStartInset(item), 0, 0)));
          }
        } else {
          table.setPosition(targetItem, TableItemHelper.getPosition(targetItem) + TableItemHelper.getStartInset(item));
        }

        // Likewise the end inset goes to the last child; if there is only one child, it gets both
        // insets.
        targetItem = GraphSupport.last(children);
        if (Sequences.of(TableItemHelper.getChildren(targetItem)).any()) {
          if (item instanceof IColumn) {
            table.setPadding(targetItem, targetItem.getPadding().add(InsetsD.create(0, 0, TableItemHelper.getEndInset(item), 0)));
          } else if (item instanceof IRow) {
            table.setPadding(targetItem, targetItem.getPadding().add(InsetsD.create(0, 0, 0, TableItemHelper.getEndInset(item))));
          }
        } else {
          table.setPosition(targetItem, TableItemHelper.getPosition(targetItem) + TableItemHelper.getEndInset(item));
        }
      }

      //compensate for changed insets of the table
      InsetsD newInsets = getTableInsets(table);
      GA topLevelRows = TableItemHelper.getTopLevelRows(table.getRootRow());
      if (Sequences.of(topLevelRows).any()) {
        IRow firstRow = (IRow) GraphSupport.first(topLevelRows);
        // Positive when the table's top inset shrank, so the first top-level row grows by exactly
        // that amount and the table's outer size is kept; e.g. top inset 20 before, 15 after,
        // gives a difference of 5.
        double difference = originalInsets.top - newInsets.top;
        if (difference != 0) {
          table.setPosition(firstRow, TableItemHelper.getPosition(firstRow) + difference);
        }
        IRow lastRow = (IRow) GraphSupport.last(topLevelRows);
        // The last top-level row absorbs any change of the bottom inset, in the same way as the
        // first row absorbs the top inset.
        difference = originalInsets.bottom - newInsets.bottom;
        if (difference != 0) {
          table.setPosition(lastRow, TableItemHelper.getPosition(lastRow) + difference);
        }
      }

      GA topLevelColumns = TableItemHelper.getTopLevelColumns(table.getRootColumn());
      if (Sequences.of(topLevelColumns).any()) {
        IColumn firstColumn = (IColumn) GraphSupport.first(topLevelColumns);
        // Columns are compensated like rows but along x: the first top-level column takes the
        // change of the left inset.
        double difference = originalInsets.left - newInsets.left;
        if (difference != 0) {
          table.setPosition(firstColumn, TableItemHelper.getPosition(firstColumn) + difference);
        }
        IColumn lastColumn = (IColumn) GraphSupport.last(topLevelColumns);
        // The last top-level column takes the change of the right inset.
        difference = originalInsets.right - newInsets.right;
        if (difference != 0) {
          table.setPosition(lastColumn, TableItemHelper.getPosition(lastColumn) + difference);
        }
      }
    }
  }

  /**
   * Removes the given item together with all its descendants.
   * @param table The table.
   * @param item An item. All its descendants will be removed together with this item.
   */
  public static void removeTree(@Nonnull ITable table, @Nonnull TableItem item) {
    // The descendants are copied into a list first, because removing items while iterating the
    // live descendant view would change it during the loop.
    for (Object descendant : GraphSupport.toList(GraphSupport.asIterable(TableItemHelper.getDescendants(item)))) {
      table.removeItem((TableItem) descendant);
    }
    // The item itself is removed last, after all its descendants.
    table.removeItem(item);
  }

  /**
   * Removes and resizes all descendants of the given item, then removes and resizes the item.
   * @param table The table.
   * @param item An item. All its descendants will be removed together with this item.
   */
  public static void removeAndResizeTree(@Nonnull ITable table, @Nonnull TableItem item) {
    // Descendants are removed one by one with resizing, so each removal hands its space on before
    // the next; the list is copied first for the same reason as in removeTree.
    for (Object descendant : GraphSupport.toList(GraphSupport.asIterable(TableItemHelper.getDescendants(item)))) {
      removeAndResize(table, (TableItem) descendant);
    }
    // After all descendants are gone the item is a leaf, so its own removal takes the leaf path of
    // removeAndResize.
    removeAndResize(table, item);
  }

  @Nullable
  static vC pickStripeInput(@Nonnull PointD location, @Nonnull StripeTypes stripeTypes, @Nonnull ZA sourceContext, @Nonnull com.syvoto.yfiles.view.CanvasComponent canvasComponent) {
    return pickStripeInput(location, stripeTypes, sourceContext, canvasComponent, null);
  }

  @Nullable
  static vC pickStripeInput(@Nonnull PointD location, @Nonnull StripeTypes stripeTypes, @Nonnull ZA sourceContext, @Nonnull com.syvoto.yfiles.view.CanvasComponent canvasComponent, @Nullable Predicate<vC> filter) {
    // pick the table visual, if any
    for (__ hit : canvasComponent.Ĝ(location)) {
      Object hitItem = hit.З();
      INode tableNode = hitItem instanceof INode
              ? (INode) hitItem :
              null;
      if (tableNode != null && tableNode.lookup(ITable.class) != null) {
        l captureContext = canvasComponent.getInputModeContext();

        // return the stripe hit
        ZC capabilities = tableNode.lookup(ZC.class);
        if (capabilities != null) {
          // Only the first stripe input on the first hit table node with these capabilities is
          // returned; later hits are not examined.
          return GraphSupport.findFirst(capabilities.ā(captureContext, location, tableNode), new Function<vC, Boolean>() {
            @Override
            public Boolean apply(vC input) {
              ZA targetContext = input.Ă();
              // A stripe input counts only if it has a wanted stripe type, its context combined
              // with the source context is its own context, and it passes the optional filter.
              return hasStripe(input.ă(), stripeTypes) && targetContext.Ą(sourceContext).equals(targetContext) && (filter == null || filter.test(input));
            }
          });
        }
      }
    }
    return null;
  }

  @Nonnull
  public static GA<TableItem> findStripes(@Nonnull ITable table, @Nonnull final INode tableNode, @Nonnull final PointD location, @Nonnull StripeTypes stripeTypes) {
    return findStripes(table, tableNode, location, stripeTypes, null);
  }

  @Nonnull
  public static GA<TableItem> findStripes(@Nonnull ITable table, @Nonnull final INode tableNode, @Nonnull final PointD location, @Nonnull StripeTypes stripeTypes, @Nullable final Predicate<TableItem> filter) {
    // Rows come before columns in the result; each part is empty unless its stripe type is
    // included in stripeTypes.
    return GraphSupport.concat(
            StripeTypes.ROW.equals(stripeTypes.Ą(StripeTypes.ROW))
                    ? GraphSupport.filter(
                                GraphSupport.asIterable(TableItemHelper.getDescendants(table.getRootRow())),
                                new Function<TableItem, Boolean>() {
                                  @Override
                                  public Boolean apply(TableItem input) {
                                    return matchesCell(tableNode, location, filter, input);
                                  }
                                })
                    : GA.EMPTY,
            StripeTypes.COLUMN.equals(stripeTypes.Ą(StripeTypes.COLUMN))
                    ? GraphSupport.filter(
                                GraphSupport.asIterable(TableItemHelper.getDescendants(table.getRootColumn())),
                                new Function<TableItem, Boolean>() {
                                  @Override
                                  public Boolean apply(TableItem input) {
                                    return matchesCell(tableNode, location, filter, input);
                                  }
                                })
                    : GA.EMPTY);
  }

  /**
   * Returns the first row under the given location.
   * @param table       The instance of table.
   * @param tableNode   The instance of the INode that the table is bound to.
   * @param location    Location
   * @return The row under the given location or <code>null</code> if no row was hit.
   */
  @Nullable
  public static IRow findRow(@Nonnull ITable table, @Nonnull final INode tableNode, @Nonnull final PointD location) {
    return findRow(table, tableNode, location, null);
  }

  /**
   * Returns the first row under the given location.
   * @param table     The instance of table.
   * @param tableNode The instance of the INode that the table is bound to.
   * @param filter    An optional predicate that gets a TableItem argument.
   * @param location  Location
   * @return The row under the given location or <code>null</code> if no row was hit.
   */
  @Nullable
  public static IRow findRow(@Nonnull ITable table, @Nonnull final INode tableNode, @Nonnull final PointD location, @Nullable final Predicate<TableItem> filter) {
    // Only leaf rows are searched, so a nested row hit is returned rather than one of its
    // ancestors.
    return GraphSupport.findFirst(
                        GraphSupport.asIterable(TableItemHelper.getLeafRows(table.getRootRow())),
                        new Function<IRow, Boolean>() {
                          @Override
                          public Boolean apply(IRow input) {
                            return matchesCell(tableNode, location, filter, input);
                          }
                        });
  }

  /**
   * Returns the first column under the given location.
   * @param table       The instance of table.
   * @param tableNode   The instance of the INode that the table is bound to.
   * @param location    Location
   * @return The columns under the given location or <code>null</code> if no column was hit.
   */
  @Nullable
  public static IColumn findColumn(@Nonnull ITable table, @Nonnull final INode tableNode, @Nonnull final PointD location) {
    return findColumn(table, tableNode, location, null);
  }

  /**
   * Returns the first column under the given location.
   * @param table     The instance of table.
   * @param tableNode The instance of the INode that the table is bound to.
   * @param location  Location
   * @param filter    An optional predicate that gets a TableItem argument.
   * @return The columns under the given location or <code>null</code> if no column was hit.
   */
  @Nullable
  public static IColumn findColumn(@Nonnull ITable table, @Nonnull final INode tableNode, @Nonnull final PointD location, @Nullable final Predicate<TableItem> filter) {
    // Only leaf columns are searched, for the same reason as in findRow.
    return GraphSupport.findFirst(
                          GraphSupport.asIterable(TableItemHelper.getLeafColumns(table.getRootColumn())),
                          new Function<IColumn, Boolean>() {
                            @Override
                            public Boolean apply(IColumn input) {
                              return matchesCell(tableNode, location, filter, input);
                            }
                          });
  }

  private static boolean matchesCell(INode tableNode, @Nonnull PointD location, Predicate<TableItem> filter, TableItem input) {
    // The filter runs before the bounds test, so the test is skipped for rejected items; contains
    // with tolerance 0 accepts only points inside the bounds.
    return (filter == null || filter.test(input)) && TableItemHelper.getBounds(input, tableNode).contains(location, 0);
  }

  /**
   * Picks all table stripe inputs.
   * @param location the location
   * @param stripeTypes the stripe types
   * @param sourceContext the source context for which to find the stripe inputs
   * @param canvas the canvas
   * @return a GA of found stripe inputs that have an associated table
   */
  @Nonnull
  static GA<vC> findStripeInputs(@Nonnull PointD location, @Nonnull StripeTypes stripeTypes, @Nonnull ZA sourceContext, @Nonnull com.syvoto.yfiles.view.CanvasComponent canvas) {
    return findStripeInputs(location, stripeTypes, sourceContext, canvas, null);
  }

  /**
   * Picks all table stripe inputs.
   * @param location the location
   * @param stripeTypes the stripe types
   * @param sourceContext the source context for which to find the stripe inputs
   * @param canvas the canvas
   * @param filter an optional predicate that is used to filter the stripe inputs
   * @return a GA of found stripe inputs that have an associated table
   */
  @Nonnull
  static GA<vC> findStripeInputs(@Nonnull PointD location, @Nonnull StripeTypes stripeTypes, @Nonnull ZA sourceContext, @Nonnull com.syvoto.yfiles.view.CanvasComponent canvas, @Nullable Predicate<vC> filter) {
    // pick the table visual, if any
    for (__ hit : canvas.Ĝ(location)) {
      Object hitItem = hit.З();
      INode tableNode = hitItem instanceof INode
              ? (INode) hitItem :
              null;
      if (tableNode != null && tableNode.lookup(ITable.class) != null) {
        l captureContext = canvas.getInputModeContext();

        // return the stripes hit
        ZC capabilities = tableNode.lookup(ZC.class);
        if (capabilities != null) {
          // Unlike pickStripeInput, this collects every matching stripe input of the first table
          // node that has the capabilities.
          return GA.ā(
                  GraphSupport.filter(
                                capabilities.ā(captureContext, location, tableNode),
                                new Function<vC, Boolean>() {
                                  @Override
                                  public Boolean apply(vC input) {
                                    ZA targetContext = input.Ă();
                                    return hasStripe(input.ă(), stripeTypes) && targetContext.Ą(sourceContext).equals(targetContext) && (filter == null || filter.test(input));
                                  }
                                }));
        }
      }
    }
    // Nothing was hit, or no hit node holds a table with stripe capabilities.
    return GA.EMPTY;
  }

  private static boolean hasStripe(TC input, @Nonnull StripeTypes type) {
    // The same test for a stripe as the obfuscated table code refers to it: H is its column, wB its
    // row.
    StripeTypes kind = input instanceof H ? StripeTypes.COLUMN : input instanceof wB ? StripeTypes.ROW : StripeTypes.NONE;
    return StripeTypes.NONE.equals(kind) ? StripeTypes.NONE.equals(type) : !StripeTypes.NONE.equals(type.Ą(kind));
  }

  private static boolean hasStripe(TableItem input, @Nonnull StripeTypes type) {
    if (input instanceof IColumn) {
      // A column counts when the column part of the requested types is not NONE.
      return !StripeTypes.NONE.equals(type.Ą(StripeTypes.COLUMN));
    } else if (input instanceof IRow) {
      return !StripeTypes.NONE.equals(type.Ą(StripeTypes.ROW));
    } else {
      // An item that is neither row nor column counts only when no stripe type is requested at
      // all.
      return StripeTypes.NONE.equals(type);
    }
  }

  /**
   * Creates a grid of the given number of columns x rows.
   * @param table The instance of table.
   * @param columns Number of columns.
   * @param rows Number of rows.
   */
  public static void createGrid(@Nonnull ITable table, int columns, int rows) {
    // Clearing and rebuilding are grouped into one undo unit when an undo manager is present, so a
    // single undo restores the previous table.
    UndoEngine undoManager = table.lookup(UndoEngine.class);
    ICompoundEdit unit = null;
    if (undoManager != null) {
      unit = undoManager.begin("Create Grid", "Create Grid");
    }
    // Any old rows and columns are removed first, so the grid has exactly the requested counts.
    clearTable(table);
    // -1 for size and max size and null for padding, style and tag leave the table's defaults in
    // place; -1 as index appends.
    for (int i = 0; i < columns; ++i) {
      TableHelper.addColumn(table, -1, -1, null, null, null, -1);
    }
    for (int i = 0; i < rows; ++i) {
      TableHelper.addRow(table, -1, -1, null, null, null, -1);
    }
    if (unit != null) {
      unit.close();
    }
  }

  /**
   * Removes all rows and all columns of a table.
   * @param table The relevant table instance.
   */
  public static void clearTable(@Nonnull ITable table) {
    UndoEngine undoManager = table.lookup(UndoEngine.class);
    ICompoundEdit unit = null;
    if (undoManager != null) {
      unit = undoManager.begin("Clearing Table", "Clearing Table");
    }
    // The children are copied before removal, so the loops do not walk a collection they change.
    ArrayList<IRow> rowsToDelete = com.syvoto.yfiles.utils.E.ā(table.getRootRow().getChildren());
    ArrayList<IColumn> columnsToDelete = com.syvoto.yfiles.utils.E.ā(table.getRootColumn().getChildren());

    for (IRow item : rowsToDelete) {
      removeTree(table, item);
    }
    for (IColumn item : columnsToDelete) {
      removeTree(table, item);
    }
    if (unit != null) {
      unit.close();
    }
  }

  /**
   * Resizes a label to its preferred size as measured by the renderer of its style.
   * @param table The relevant table instance.
   * @param label The label to resize.
   */
  public static void resizeLabel(@Nonnull ITable table, @Nonnull ILabel label)
  {
    n style = label.getStyle();
    SizeD preferredSize = style.getRenderer().measure(label, style);
    SizeD layoutSizeTarget = label.getPreferredSize();
    // The label size is only set when the measured size differs, which avoids needless change
    // events and undo entries.
    if (preferredSize.width != layoutSizeTarget.width || preferredSize.height != layoutSizeTarget.height) {
      table.setLabelSize(label, preferredSize);
    }
  }

  @Nonnull
  static RectD getCellBounds(@Nonnull INode tableNode, @Nonnull IColumn column, @Nonnull IRow row) {
    ITable nodeTable = tableNode.lookup(ITable.class);
    ITable columnTable = column.getTable();
    ITable rowTable = row.getTable();

    if (nodeTable == null) {
      throw ExceptionHelper.createIllegalArgumentException("No ITable instance bound to the node", "tableNode");
    }

    if (columnTable == null) {
      throw ExceptionHelper.createIllegalArgumentException("No ITable instance bound to the column", "column");
    }

    if (rowTable == null) {
      throw ExceptionHelper.createIllegalArgumentException("No ITable instance bound to the row", "row");
    }

    // All three must be the same table instance; reference equality is intended here.
    if (columnTable != nodeTable || rowTable != nodeTable) {
      throw ExceptionHelper.createIllegalArgumentException("Node, row and column are bound to different table instances", "tableNode");
    }

    RectD columnBounds = TableItemHelper.getBounds(column, tableNode);
    RectD rowBounds = TableItemHelper.getBounds(row, tableNode);

    // The cell is the intersection of the column and row bounds: the larger of the two minima and
    // the smaller of the two maxima on each axis.
    double minX = Math.max(columnBounds.x, rowBounds.x);
    double minY = Math.max(columnBounds.y, rowBounds.y);
    double maxX = Math.min(columnBounds.ڵ(), rowBounds.ڵ());
    double maxY = Math.min(columnBounds.ڲ(), rowBounds.ڲ());

    // Width and height come out negative if the bounds do not overlap; no clamping is done.
    return new RectD(minX, minY, maxX - minX, maxY - minY);
  }

  static void updateCellBinding(@Nonnull IGraph graph, @Nonnull INode node, @Nonnull INode tableNode, @Nonnull IColumn column, @Nonnull IRow row, final boolean bind, boolean updateSize) {
    RectD bounds = getCellBounds(tableNode, column, row);

    N layout = node.getLayout();
    // The node layout is rewritten when updateSize is set or when it does not already match the
    // cell bounds.
    if (updateSize || !bounds.ď(b.ć(layout), 0)) {
      GraphExtensions.setNodeLayout(graph, node, b.ć(bounds));
    }
    // The node is only bound when binding is asked for and it is not already bound, so a node is
    // never bound twice.
    if (bind && !GraphQueries.of(graph).isBound(node, tableNode)) {
      graph.bind(node, tableNode);
    }
  }

  /**
   * Returns the cell bounds spanned by the given row and given column.
   * This method will get the layout bounds of the given column and the given row and return their intersection as the
   * cell bounds.
   * @param table the table
   * @param column the column specifying one dimension of the cell bounds.
   * @param row the row specifying the other dimension of the cell bounds.
   * @return the cell bounds spanned by the given row and given column.
   */
  @Nonnull
  public static RectD getCellBounds(@Nonnull ITable table, @Nonnull IColumn column, @Nonnull IRow row) {
    ITable columnTable = column.getTable();
    ITable rowTable = row.getTable();

    if (columnTable == null) {
      throw ExceptionHelper.createIllegalArgumentException("No ITable instance bound to the column", "column");
    }

    if (rowTable == null) {
      throw ExceptionHelper.createIllegalArgumentException("No ITable instance bound to the row", "row");
    }

    if (columnTable != table || rowTable != table) {
      throw ExceptionHelper.createIllegalArgumentException("Row and column are bound to a different table instance", "table");
    }

    RectD columnBounds = b.Ć(column.getLayout());
    RectD rowBounds = b.Ć(row.getLayout());

    double minX = Math.max(columnBounds.x, rowBounds.x);
    double minY = Math.max(columnBounds.y, rowBounds.y);
    double maxX = Math.min(columnBounds.ڵ(), rowBounds.ڵ());
    double maxY = Math.min(columnBounds.ڲ(), rowBounds.ڲ());

    return new RectD(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Returns the insets of the table.
   * <p>
   * For {@link com.syvoto.yfiles.graph.Table} instances their own insets are returned. In other cases the insets
   * are computed from the largest accumulated paddings of all rows and columns plus the border insets of the table.
   * </p>
   * @param table The table instance.
   * @return The insets.
   */
  @Nonnull
  public static InsetsD getTableInsets(@Nonnull ITable table) {
    // A TableImpl reports its own insets; any other table is measured from the paddings of its
    // rows and columns.
    if (table instanceof Table) {
      return ((Table) table).getInsetsOverride();

    } else {
      double top = 0;
      double bottom = 0;
      double left = 0;
      double right = 0;
      // Rows add their left and right padding and columns their top and bottom padding; on each
      // side the largest nested sum wins, and then the border insets are added.
      for (IRow row : table.getRootRow().getChildren()) {
        double[] rowMeasure = measureRow(row);
        left = Math.max(left, rowMeasure[0]);
        right = Math.max(right, rowMeasure[1]);
      }
      for (IColumn column : table.getRootColumn().getChildren()) {
        double[] columnMeasure = measureColumn(column);
        top = Math.max(top, columnMeasure[0]);
        bottom = Math.max(bottom, columnMeasure[1]);
      }
      return InsetsD.create(left + table.getBorderInsets().left, top + table.getBorderInsets().top,
          right + table.getBorderInsets().right, bottom + table.getBorderInsets().bottom);
    }
  }

  /**
   * Returns {top, bottom}: the deepest accumulated padding along this column's subtree, plus this
   * column's own padding; e.g. child top 5 under parent top 3 gives 8.
   */
  static double[] measureColumn(IColumn column) {
    double edgeWidth = 0;
    double inset = 0;
    for (IColumn child : column.getChildren()) {
      double[] edgeMeasure = measureColumn(child);
      edgeWidth = Math.max(edgeWidth, edgeMeasure[0]);
      inset = Math.max(inset, edgeMeasure[1]);
    }
    return new double[] {edgeWidth + column.getPadding().top, inset + column.getPadding().bottom};
  }

  /**
   * Returns {left, right}, built like measureColumn but from row padding.
   */
  static double[] measureRow(IRow row) {
    double edgeWidth = 0;
    double inset = 0;
    for (IRow child : row.getChildren()) {
      double[] edgeMeasure = measureRow(child);
      edgeWidth = Math.max(edgeWidth, edgeMeasure[0]);
      inset = Math.max(inset, edgeMeasure[1]);
    }
    return new double[] {edgeWidth + row.getPadding().left, inset + row.getPadding().right};
  }

  /**
   * Wrap the table in a {@link com.syvoto.yfiles.graph.TableWrapper} instance.
   */
  @Nonnull
  public static TableWrapper wrap(@Nonnull ITable table) {
    // Explicit null check despite @Nonnull, which the annotation does not enforce at runtime.
    if (table == null) {
      throw ExceptionHelper.createArgumentNullException("table");
    }
    return new TableWrapper(table);
  }

}
