package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.IStripeStyle;
import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.EmptyEnumerable;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.ICanvasObject;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.StripeHitTester;
import com.syvoto.yfiles.view.input.StripeSubregion;
import com.syvoto.yfiles.view.input.StripeSubregionTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Utility methods for the {@link ITable} interface.
 */
@Deprecated
@Internal
public final class TableExtensions {
    private TableExtensions() {
    }

    /**
     * Creates a new label and associates it to the given stripe. This method will create a label that uses the given
     * style and parameter instead of using the default style and parameter of the stripe.
     * @param stripe The stripe where the label will be set.
     * @param text The text to be shown in the label.
     * @param param The label model parameter.
     * @param style The label style.
     * @return A new label that uses the given style and parameter.
     */
    public static final ILabel addLabel(ITable table, IStripe stripe, String text, ILabelModelParameter param, ILabelStyle style) {
        // The size is measured on a detached label first because the table needs a preferred size
        // at creation time.
        SizeD size = calculateLabelPreferredSize(table, stripe, style, param, text, null);
        ILabel newLabel = table.addLabel(stripe, text, param, style, size, null);
        // update the preferred size if the renderer reports a different one for the created label
        SizeD newSize = newLabel.getStyle().getRenderer().getPreferredSize(newLabel, newLabel.getStyle());
        
        // The renderer can report a different size once the label is attached to the table, so the
        // measured size is rechecked.
        if (SizeD.notEquals(newSize, size)) {
            table.setLabelPreferredSize(newLabel, newSize);
        }
        return newLabel;
    }

    /**
     * Adds a new label to the given stripe using the given style, parameter and preferred size.
     */
    public static final ILabel addLabel(ITable table, IStripe stripe, String text, ILabelModelParameter param, ILabelStyle style, SizeD preferredSize) {
        return table.addLabel(stripe, text, param, style, preferredSize, null);
    }

    /**
     * Creates a label model parameter for a new label of the given stripe.
     * For rows and columns the parameter is taken from the row or column defaults of the table; otherwise a default
     * parameter of an {@link InteriorLabelModel} is returned.
     * @param stripe The stripe the label will belong to.
     * @return A label model parameter for a label of the given stripe.
     */
    public static final ILabelModelParameter createLabelModelParameter(ITable table, IStripe stripe) {
        if (stripe instanceof IRow) {
            return table.getRowDefaults().getLabels().getLayoutParameterInstance(stripe);
        } else if (stripe instanceof IColumn) {
            return table.getColumnDefaults().getLabels().getLayoutParameterInstance(stripe);
        }
        return new InteriorLabelModel().createDefaultParameter();
    }

    /**
     * Creates a label style for a new label of the given stripe.
     * For rows and columns the style is taken from the row or column defaults of the table; otherwise a new
     * {@link DefaultLabelStyle} is returned.
     * @param stripe The stripe the label will belong to.
     * @return A label style for a label of the given stripe.
     */
    public static final ILabelStyle createLabelStyle(ITable table, IStripe stripe) {
        if (stripe instanceof IRow) {
            return table.getRowDefaults().getLabels().getStyleInstance(stripe);
        } else if (stripe instanceof IColumn) {
            return table.getColumnDefaults().getLabels().getStyleInstance(stripe);
        }
        return new DefaultLabelStyle();
    }

    /**
     * Adds a new label to the given stripe. This method will use the given parameter and the label style that is
     * registered in the row or column defaults of the table.
     */
    public static final ILabel addLabel(ITable table, IStripe stripe, String text, ILabelModelParameter param) {
        return addLabel(table, stripe, text, param, createLabelStyle(table, stripe));
    }

    /**
     * Adds a new label to the given stripe. This method will use the label style and parameter that are registered in
     * the row or column defaults of the table.
     */
    public static final ILabel addLabel(ITable table, IStripe stripe, String text) {
        return addLabel(
                table,
                stripe,
                text,
                createLabelModelParameter(table, stripe),
                createLabelStyle(table, stripe)
        );
    }

    public static final SizeD calculateLabelPreferredSize(ITable table, IStripe stripe, ILabelStyle style, ILabelModelParameter parameter, String text, Object tag) {
        // create a label instance that is not added to the table
        SimpleLabel label = new SimpleLabel(stripe, text, parameter);
        label.setTag(tag);
        label.setStyle(style);
        // A preset preferred size ensures the detached label is fully initialised before the
        // renderer measures it; the renderer result is what is returned.
        label.setPreferredSize(new SizeD(10, 10));
        return style.getRenderer().getPreferredSize(label, style);
    }

    /**
     * Creates a new child row at the end of the specified row of this table, using the default values from the
     * row defaults of the table.
     * @param parentRow The new row will be added to this row. It can either be the root row or another row of this
     * table.
     * @return The newly created row.
     */
    public static final IRow createRow(ITable table, IRow parentRow) {
        // Using the child count as index appends the new row after all existing children of the
        // parent.
        return table.createRow(
                parentRow,
                IterableExtensions.count(parentRow.getChildRows()),
                table.getRowDefaults().getSize(),
                table.getRowDefaults().getMinimumSize(),
                table.getRowDefaults().getInsets(),
                table.getRowDefaults().getStyleInstance(),
                null
        );
    }

    /**
     * Creates a new child row at the end of the specified row of this table, using the default values from the
     * row defaults of the table.
     * @param parentRow The new row will be added to this row. It can either be the root row or another row of this
     * table.
     * @param size The size of the row.
     * @return The newly created row.
     */
    public static final IRow createRow(ITable table, IRow parentRow, double size) {
        return table.createRow(
                parentRow,
                IterableExtensions.count(parentRow.getChildRows()),
                size,
                table.getRowDefaults().getMinimumSize(),
                table.getRowDefaults().getInsets(),
                table.getRowDefaults().getStyleInstance(),
                null
        );
    }

    /**
     * Creates a new child row for the specified parent row at the specified index position, using the default values
     * from the row defaults of the table.
     * @param parentRow The new row will be added to this row. It can either be the root row or another row of this
     * table.
     * @param index The zero-based index in the parent row where the new child row shall be added.
     * @param size The size of the row.
     * @return The newly created row.
     */
    public static final IRow createRow(ITable table, IRow parentRow, int index, double size) {
        return table.createRow(
                parentRow,
                index,
                size,
                table.getRowDefaults().getMinimumSize(),
                table.getRowDefaults().getInsets(),
                table.getRowDefaults().getStyleInstance(),
                null
        );
    }

    /**
     * Creates a new child row for the specified parent row at the specified index position, using the default values
     * from the row defaults of the table.
     * @param parentRow The new row will be added to this row. It can either be the root row or another row of this
     * table.
     * @param index The zero-based index in the parent row where the new child row shall be added.
     * @param size The size of the row.
     * @param style The {@link IStripeStyle} instance that will be used to paint the row.
     * @return The newly created row.
     */
    public static final IRow createRow(ITable table, IRow parentRow, int index, double size, IStripeStyle style) {
        return table.createRow(
                parentRow,
                index,
                size,
                table.getRowDefaults().getMinimumSize(),
                table.getRowDefaults().getInsets(),
                style,
                null
        );
    }

    /**
     * Creates a new root-level row.
     * Uses the row defaults of the table for default values.
     */
    public static final IRow createRow(ITable table) {
        return createRow(table, table.getRootRow());
    }

    /**
     * Creates a new root-level row with the specified size.
     * @param height The height of the row.
     */
    public static final IRow createRow(ITable table, double height) {
        return createRow(table, table.getRootRow(), height);
    }

    /**
     * Creates and returns a new column at the end of the specified column.
     * This method uses the default size definitions, insets and style from the column defaults of the table.
     * @param parentColumn The new column will be added to this column. This can either be the root column or another
     * column of this table.
     * @return The newly created column.
     */
    public static final IColumn createColumn(ITable table, IColumn parentColumn) {
        return table.createColumn(
                parentColumn,
                IterableExtensions.count(parentColumn.getChildColumns()),
                table.getColumnDefaults().getSize(),
                table.getColumnDefaults().getMinimumSize(),
                table.getColumnDefaults().getInsets(),
                table.getColumnDefaults().getStyleInstance(),
                null
        );
    }

    /**
     * Creates and returns a new column at the end of the specified column.
     * This method uses the default minimum size, insets and style from the column defaults of the table.
     * @param parentColumn The new column will be added to this column. This can either be the root column or another
     * column of this table.
     * @param width The width of the new column.
     * @return The newly created column.
     */
    public static final IColumn createColumn(ITable table, IColumn parentColumn, double width) {
        return table.createColumn(
                parentColumn,
                IterableExtensions.count(parentColumn.getChildColumns()),
                width,
                table.getColumnDefaults().getMinimumSize(),
                table.getColumnDefaults().getInsets(),
                table.getColumnDefaults().getStyleInstance(),
                null
        );
    }

    /**
     * Creates and returns a new column.
     * This method uses the default minimum size, insets and style from the column defaults of the table.
     * @param parentColumn The new column will be added to this column. This can either be the root column or another
     * column of this table.
     * @param index The zero-based index at which position to add the new column to the parent column.
     * @param width The width of the new column.
     * @return The newly created column.
     */
    public static final IColumn createColumn(ITable table, IColumn parentColumn, int index, double width) {
        return table.createColumn(
                parentColumn,
                index,
                width,
                table.getColumnDefaults().getMinimumSize(),
                table.getColumnDefaults().getInsets(),
                table.getColumnDefaults().getStyleInstance(),
                null
        );
    }

    /**
     * Creates and returns a new column.
     * This method uses the default minimum size and insets from the column defaults of the table.
     * @param parentColumn The new column will be added to this column. This can either be the root column or another
     * column of this table.
     * @param index The zero-based index at which position to add the new column to the parent column.
     * @param width The width of the new column.
     * @param style The {@link IStripeStyle} instance that will be used to paint the column.
     * @return The newly created column.
     */
    public static final IColumn createColumn(ITable table, IColumn parentColumn, int index, double width, IStripeStyle style) {
        return table.createColumn(
                parentColumn,
                index,
                width,
                table.getColumnDefaults().getMinimumSize(),
                table.getColumnDefaults().getInsets(),
                style,
                null
        );
    }

    /**
     * Creates a root-level column.
     * Uses the column defaults of the table for default values.
     */
    public static final IColumn createColumn(ITable table) {
        return createColumn(table, table.getRootColumn());
    }

    /**
     * Creates a root-level column with the specified width.
     * Uses the column defaults of the table for the other values.
     */
    public static final IColumn createColumn(ITable table, double width) {
        return createColumn(table, table.getRootColumn(), width);
    }

    /**
     * Moves the specified row to the new parent.
     * The row is added at the end of the child rows of the new parent.
     * @param row The row that shall be moved to another position in hierarchy.
     * @param newParent The new parent row of the specified row.
     */
    public static final void setParent(ITable table, IRow row, IRow newParent) {
        // The insertion index is taken from the child count of the new parent, which appends the
        // row at the end.
        table.setParent(newParent, row, IterableExtensions.count(newParent.getChildRows()));
    }

    /**
     * Moves the specified column to the new parent.
     * The column is added at the end of the child columns of the new parent.
     * @param column The column that shall be moved to another position in hierarchy.
     * @param newParent The new parent column of the specified column.
     */
    public static final void setParent(ITable table, IColumn column, IColumn newParent) {
        table.setParent(newParent, column, IterableExtensions.count(newParent.getChildColumns()));
    }

    /**
     * Removes the specified row or column and redistributes its space to its neighbors.
     * If the stripe has no children, its size is added to the adjacent leaf of a sibling or, if there are no siblings,
     * to its parent. If the stripe has children, its insets are kept by enlarging the insets of its parent or, at root
     * level, of its first and last child.
     * Finally the outermost leaves are resized to compensate changes of the accumulated table insets.
     * Nothing happens for a stripe without parent.
     */
    public static final void removeWithResize(ITable table, IStripe stripe) {
        IStripe parent = StripeExtensions.getParentStripe(stripe);
        // Accumulated insets are captured before any change so the delta at the end can restore
        // the outer extent of the table.
        InsetsD startInsets = getAccumulatedInsets(table);
        // A stripe without parent (a root stripe) is left untouched and nothing is removed.
        if (parent != null) {
            int index = StripeExtensions.getIndex(stripe);
            double size = StripeExtensions.getActualSize(stripe);
            // The children are copied into a list before removal because the live child
            // enumeration of a removed stripe can no longer be relied on.
            List<IStripe> childStripes = IterableExtensions.toList(StripeExtensions.getChildStripes(stripe));
            table.remove(stripe);
            IStripe targetStripe;
            if (!CollectionExtensions.getEnumerator(childStripes).moveNext()) {
                IEnumerable<IStripe> siblings = StripeExtensions.getChildStripes(parent);
                // After the removal, an empty sibling enumeration means the removed stripe was the
                // only child, so there is no neighbour to receive its size.
                if (!CollectionExtensions.getEnumerator(siblings).moveNext()) {
                    // no sibling
                    if (!StripeExtensions.isRoot(parent)) {
                        // but parent, give the removed size to the parent
                        table.setSize(parent, size + StripeExtensions.getCrossStartInset(parent) + StripeExtensions.getCrossEndInset(parent));
                    }
                } else {
                    // A removed first child has no preceding sibling, so its space goes to the
                    // following sibling, which after removal is the first one.
                    if (index == 0) {
                        targetStripe = IterableExtensions.first(siblings);
                        // move to the first leaf of the first sibling
                        IEnumerable<IStripe> targetEnum = StripeExtensions.getChildStripes(targetStripe);
                        // Descending through first children ensures the size goes to a leaf; only
                        // leaves carry their own size, and enlarging an inner stripe would not
                        // reach its children.
                        while (CollectionExtensions.getEnumerator(targetEnum).moveNext()) {
                            targetStripe = IterableExtensions.first(targetEnum);
                            targetEnum = StripeExtensions.getChildStripes(targetStripe);
                        }
                        // add size to the topmost stripe
                        table.setSize(targetStripe, StripeExtensions.getActualSize(targetStripe) + size);
                    } else {
                        // Siblings are read after removal, so index - 1 is the sibling that
                        // preceded the removed stripe; its last leaf borders the freed space.
                        targetStripe = IterableExtensions.elementAt(siblings, index - 1);
                        // move to the last leaf of the preceding sibling
                        IEnumerable<IStripe> targetEnum = StripeExtensions.getChildStripes(targetStripe);
                        while (CollectionExtensions.getEnumerator(targetEnum).moveNext()) {
                            targetStripe = IterableExtensions.last(targetEnum);
                            targetEnum = StripeExtensions.getChildStripes(targetStripe);
                        }
                        // add size to the bottommost stripe
                        table.setSize(targetStripe, StripeExtensions.getActualSize(targetStripe) + size);
                    }
                }
            } else if (!StripeExtensions.isRoot(parent)) {
                // keep the insets of the removed stripe in its parent
                if (stripe instanceof IColumn) {
                    // For a column only the left and right insets are transferred; top and bottom
                    // are left unchanged because they belong to the other axis.
                    table.setStripeInsets(parent, parent.getInsets().add(InsetsD.fromLTRB(
                            StripeExtensions.getCrossStartInset(stripe), 0,
                            StripeExtensions.getCrossEndInset(stripe), 0)));
                } else if (stripe instanceof IRow) {
                    // For a row only the top and bottom insets are transferred.
                    table.setStripeInsets(parent, parent.getInsets().add(InsetsD.fromLTRB(
                            0, StripeExtensions.getCrossStartInset(stripe),
                            0, StripeExtensions.getCrossEndInset(stripe))));
                }
            } else {
                // at root level, the first and last child take over the insets of the removed stripe
                IStripe firstChild = IterableExtensions.first(childStripes);
                // A first child with its own children takes the leading inset as extra inset; a
                // leaf first child instead grows by that amount in size.
                if (CollectionExtensions.getEnumerator(StripeExtensions.getChildStripes(firstChild)).moveNext()) {
                    if (stripe instanceof IColumn) {
                        table.setStripeInsets(firstChild, firstChild.getInsets().add(InsetsD.fromLTRB(StripeExtensions.getCrossStartInset(stripe), 0, 0, 0)));
                    } else if (stripe instanceof IRow) {
                        table.setStripeInsets(firstChild, firstChild.getInsets().add(InsetsD.fromLTRB(0, StripeExtensions.getCrossStartInset(stripe), 0, 0)));
                    }
                } else {
                    table.setSize(firstChild, StripeExtensions.getActualSize(firstChild) + StripeExtensions.getCrossStartInset(stripe));
                }
                IStripe lastChild = IterableExtensions.last(childStripes);
                // The same rule applies to the last child with the trailing inset.
                if (CollectionExtensions.getEnumerator(StripeExtensions.getChildStripes(lastChild)).moveNext()) {
                    if (stripe instanceof IColumn) {
                        table.setStripeInsets(lastChild, lastChild.getInsets().add(InsetsD.fromLTRB(0, 0, StripeExtensions.getCrossEndInset(stripe), 0)));
                    } else if (stripe instanceof IRow) {
                        table.setStripeInsets(lastChild, lastChild.getInsets().add(InsetsD.fromLTRB(0, 0, 0, StripeExtensions.getCrossEndInset(stripe))));
                    }
                } else {
                    table.setSize(lastChild, StripeExtensions.getActualSize(lastChild) + StripeExtensions.getCrossEndInset(stripe));
                }
            }
            // Removing a stripe can lower the maximum accumulated insets, e.g. start top 20 and
            // end top 5 gives a delta of 15 added to the first row leaf, keeping the overall
            // height unchanged.
            InsetsD endInsets = getAccumulatedInsets(table);
            IEnumerable<IRow> leaves = StripeExtensions.getLeaves(table.getRootRow());
            // A table without row leaves has nothing to resize, so the compensation is skipped.
            if (CollectionExtensions.getEnumerator(leaves).moveNext()) {
                IRow firstLeaf = IterableExtensions.first(leaves);
                double delta = startInsets.top - endInsets.top;
                if (delta != 0) {
                    table.setSize(firstLeaf, StripeExtensions.getActualSize(firstLeaf) + delta);
                }
                IRow lastLeaf = IterableExtensions.last(leaves);
                delta = startInsets.bottom - endInsets.bottom;
                if (delta != 0) {
                    table.setSize(lastLeaf, StripeExtensions.getActualSize(lastLeaf) + delta);
                }
            }
            IEnumerable<IColumn> l = StripeExtensions.getLeaves(table.getRootColumn());
            // The same compensation for left and right insets is applied to the outermost column
            // leaves.
            if (CollectionExtensions.getEnumerator(l).moveNext()) {
                IColumn firstLeaf = IterableExtensions.first(l);
                double delta = startInsets.left - endInsets.left;
                if (delta != 0) {
                    table.setSize(firstLeaf, StripeExtensions.getActualSize(firstLeaf) + delta);
                }
                IColumn lastLeaf = IterableExtensions.last(l);
                delta = startInsets.right - endInsets.right;
                if (delta != 0) {
                    table.setSize(lastLeaf, StripeExtensions.getActualSize(lastLeaf) + delta);
                }
            }
        }
    }

    /**
     * Removes all descendants of the specified stripe (if any) and the stripe itself.
     * This operation will not resize neighboring stripes or change any insets.
     * @param stripe The stripe to remove.
     * @see #removeWithResize(ITable, IStripe)
     */
    public static final void removeRecursively(ITable table, IStripe stripe) {
        // Descendants are removed in reverse order, deepest last added first, so no stripe is
        // removed before its own children; the list copy avoids iterating a hierarchy that is
        // being changed.
        for (IStripe descendant : IterableExtensions.toList(IterableExtensions.reverse(StripeExtensions.getDescendants(stripe)))) {
            table.remove(descendant);
        }
        table.remove(stripe);
    }

    /**
     * Removes the specified row or column and all of its descendants and redistributes the space to its neighbors.
     *
     * @param stripe The stripe to remove recursively.
     * @see #removeWithResize(ITable, IStripe)
     */
    public static final void removeRecursivelyWithResize(ITable table, IStripe stripe) {
        // Reverse order resizes from the deepest stripes outward, so each removal redistributes
        // into a still existing neighbour before the parents go.
        for (IStripe child : IterableExtensions.toList(IterableExtensions.reverse(StripeExtensions.getDescendants(stripe)))) {
            removeWithResize(table, child);
        }
        // The stripe itself is removed last, after it has become a leaf.
        removeWithResize(table, stripe);
    }

    /**
     * Convenience method to find the first stripe subregion at the given location that satisfies certain filter
     * criteria.
     * The first node at the location that provides both an {@link ITable} and a {@link StripeHitTester} via look-up
     * is used to enumerate the hits.
     * @param mousePos The location where to search for the subregion.
     * @param stripeTypes Filters the returned results by stripe type.
     * @param subregionTypes Filters the returned results by subregion type.
     * @param component The canvas component that is searched.
     * @param subregionAdditionalPredicate An optional additional predicate. Only if it is satisfied the
     * subregion is used.
     * @return The first matching subregion at the specified location or <code>null</code> if none exists.
     * @see StripeHitTester#enumerateHits(IInputModeContext,PointD,INode)
     */
    static final StripeSubregion findStripeSubregionAt(
            final PointD mousePos,
            final StripeTypes stripeTypes,
            final StripeSubregionTypes subregionTypes,
            CanvasComponent component,
            final Predicate<StripeSubregion> subregionAdditionalPredicate
    ) {
        for (ICanvasObject co : component.getCanvasObjects(mousePos)) {

            Object prevUserObject;
            // Only canvas objects whose user object is a node can carry a table.
            final INode node = (prevUserObject = co.getUserObject()) instanceof INode ? (INode) prevUserObject : null;
            if (node != null && LookupExtensions.lookup(ITable.class, node) != null) {
                IInputModeContext context = component.getInputModeContext();
                final StripeHitTester stripeHitTester = LookupExtensions.lookup(StripeHitTester.class, node);
                // The first node with both an ITable and a StripeHitTester wins; later canvas
                // objects are not examined even if this node yields no matching hit.
                if (stripeHitTester != null) {
                    // we found some candidate
                    return IterableExtensions.firstOrDefault(
                            stripeHitTester.enumerateHits(
                                    context,
                                    mousePos,
                                    node
                            ),
                            new Function<StripeSubregion, Boolean>() {
                                @Override
                                public Boolean apply(StripeSubregion subregion) {
                                    final StripeSubregionTypes subregionType = subregion.getSubregionType();
                                    // A subregion type matches only if all of its flags are
                                    // contained in the requested subregion types.
                                    return (
                                            matchesStripeTypes(subregion.getStripe(), stripeTypes) &&
                                                    subregionType.and(subregionTypes).equals(subregionType)
                                    ) && (subregionAdditionalPredicate == null || subregionAdditionalPredicate.test(
                                            subregion
                                    ));
                                }
                            }
                    );
                }
            }

        }
        return null;
    }

    /**
     * Returns the bounds of the cell that is defined by the given column and row of the table of the given node.
     * The left and right boundaries are defined by the absolute bounds of <code>column</code>.
     * The top and bottom boundaries are defined by the absolute bounds of <code>row</code>.
     * @param tableNode A node that provides an {@link ITable} via look-up.
     * @param column The column of the cell.
     * @param row The row of the cell.
     * @return A new {@link RectD} instance with the dimensions of the specified cell.
     */
    public static final RectD getCellBounds(INode tableNode, IColumn column, IRow row) {
        ITable nodeTable = LookupExtensions.lookup(ITable.class, tableNode);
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

        // Row and column must belong to the same table as the node, otherwise the intersection
        // below would combine unrelated coordinates.
        if (columnTable != nodeTable || rowTable != nodeTable) {
            throw ExceptionHelper.createIllegalArgumentException("Node, row and column are bound to different table instances", "tableNode");
        }

        RectD columnBounds = StripeExtensions.getAbsoluteBounds(column, tableNode);
        RectD rowBounds = StripeExtensions.getAbsoluteBounds(row, tableNode);
        // The cell is the intersection of the column and row bounds; e.g. column x 10..60 and row
        // x 0..100 give x 10..60.
        double minX = Math.max(columnBounds.x, rowBounds.x);
        double minY = Math.max(columnBounds.y, rowBounds.y);
        double maxX = Math.min(columnBounds.getMaxX(), rowBounds.getMaxX());
        double maxY = Math.min(columnBounds.getMaxY(), rowBounds.getMaxY());
        return new RectD(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Moves the specified node to the specified cell.
     * @param graph The {@link IGraph} that contains <code>node</code>.
     * @param node The node to move to the specified cell.
     * @param tableNode A node that provides an {@link ITable} via look-up.
     * @param column The column of the cell.
     * @param row The row of the cell.
     * @param autoGroup Defines whether the node should be made a child of the table node.
     * @param alwaysCenter Defines whether the node should always be centered in the cell.
     */
    public static final void placeNodeInCell(IGraph graph, INode node, INode tableNode, IColumn column, IRow row, boolean autoGroup, boolean alwaysCenter) {
        RectD cellBounds = getCellBounds(tableNode, column, row);
        IRectangle nodeBounds = node.getLayout();
        if (alwaysCenter || !cellBounds.contains(RectangleExtensions.getCenter(nodeBounds))) {
            GraphExtensions.setNodeCenter(graph, node, RectangleExtensions.getCenter(cellBounds));
        }
        if (autoGroup && !GroupedGraphExtensions.getGroupingSupport(graph).isDescendant(
                node,
                tableNode
        )) {
            graph.setParent(node, tableNode);
        }
    }

    /**
     * Moves the specified node to the specified cell.
     * The node is centered in the given cell if the center of <code>node</code> lies outside the cell.
     * The node will be made a child of its table node, if it is not a descendant already.
     * @param graph The {@link IGraph} that contains <code>node</code>.
     * @param node The node to move to the specified cell.
     * @param tableNode A node that provides an {@link ITable} via look-up.
     * @param column The column where <code>node</code> will be placed.
     * @param row The row where <code>node</code> will be placed.
     */
    public static final void placeNodeInCell(IGraph graph, INode node, INode tableNode, IColumn column, IRow row) {
        placeNodeInCell(graph, node, tableNode, column, row, true, false);
    }

    /**
     * Returns a new {@link RectD} instance defined by the layouts of the two specified stripes.
     * The left and right boundaries are defined by the layout of <code>column</code>.
     * The top and bottom boundaries are defined by the layout of <code>row</code>.
     * @param table The table.
     * @param column The column of the cell.
     * @param row The row of the cell.
     * @return A new {@link RectD} instance with the dimensions of the specified cell.
     * @see #getCellBounds(INode, IColumn, IRow)
     */
    public static final RectD getCellBounds(ITable table, IColumn column, IRow row) {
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

        RectD columnBounds = RectangleExtensions.toRectD(column.getLayout());
        RectD rowBounds = RectangleExtensions.toRectD(row.getLayout());
        double minX = Math.max(columnBounds.x, rowBounds.x);
        double minY = Math.max(columnBounds.y, rowBounds.y);
        double maxX = Math.min(columnBounds.getMaxX(), rowBounds.getMaxX());
        double maxY = Math.min(columnBounds.getMaxY(), rowBounds.getMaxY());
        return new RectD(minX, minY, maxX - minX, maxY - minY);
    }

    public static final InsetsD getAccumulatedInsets(ITable table) {
        // The Table implementation computes the accumulated insets itself; other implementations
        // are measured by walking the hierarchy.
        Table impl = table instanceof Table ? (Table) table : null;
        if (impl != null) {
            return impl.qn();
        } else {
            double topMax = 0;
            double bottomMax = 0;
            double leftMax = 0;
            double rightMax = 0;
            for (IRow row : table.getRootRow().getChildRows()) {
                // Rows contribute left and right insets, because a nested row narrows its content
                // horizontally.
                double[] left_right = TableExtensions.measureRowInsets(row);
                leftMax = Math.max(leftMax, left_right[0]);
                rightMax = Math.max(rightMax, left_right[1]);
            }
            for (IColumn column : table.getRootColumn().getChildColumns()) {
                double[] top_bottom = TableExtensions.measureColumnInsets(column);
                topMax = Math.max(topMax, top_bottom[0]);
                bottomMax = Math.max(bottomMax, top_bottom[1]);
            }
            // Each side is the deepest nesting maximum plus the table's own inset; e.g. nested
            // left insets 5 and 3 with table left 2 give 10.
            return InsetsD.fromLTRB(
                    leftMax + table.getInsets().left,
                    topMax + table.getInsets().top,
                    rightMax + table.getInsets().right,
                    bottomMax + table.getInsets().bottom
            );
        }
    }

    /**
     * Returns a two-element array containing the top and bottom measurements for the
     * children and grandchildren and so on of the specified column.
     * Used by getAccumulatedInsets() to accumulate end-to-end table insets.
     * @param column The column.
     * @return A double[]{top, bottom} array containing the top and bottom measurements.
     * @see #getAccumulatedInsets(ITable)
     */
    static final double[] measureColumnInsets(IColumn column) {
        double maxTop = 0;
        double maxBottom = 0;
        for (IColumn child : column.getChildColumns()) {
            double[] top_bottom = TableExtensions.measureColumnInsets(child);
            maxTop = Math.max(maxTop, top_bottom[0]);
            maxBottom = Math.max(maxBottom, top_bottom[1]);
        }
        // For a column without children the result is just its own top and bottom insets.
        return new double[]{maxTop + column.getInsets().top, maxBottom + column.getInsets().bottom};
    }

    /**
     * Returns a two-element array containing the left and right measurements for the
     * children and grandchildren and so on of the specified row.
     * Used by getAccumulatedInsets() to accumulate end-to-end table insets.
     * @param row The row.
     * @return A double[]{left, right} array containing the left and right measurements.
     * @see #getAccumulatedInsets(ITable)
     */
    static final double[] measureRowInsets(IRow row) {
        double maxLeft = 0;
        double maxRight = 0;
        for (IRow child : row.getChildRows()) {
            double[] left_right = TableExtensions.measureRowInsets(child);
            maxLeft = Math.max(maxLeft, left_right[0]);
            maxRight = Math.max(maxRight, left_right[1]);
        }
        return new double[]{maxLeft + row.getInsets().left, maxRight + row.getInsets().right};
    }

    /**
     * Finds the stripes at the given location.
     * @param table The given table.
     * @param tableNode The node that represents the table. Used to calculate the stripe bounds since
     * stripes don't know the (absolute) table bounds.
     * @param location The given location.
     * @param stripes The stripe collection filter.
     * @param filter An optional predicate. If it is provided then only stripes accepted by the predicate will
     * be checked, otherwise all.
     * @return All rows and then all columns of the table that lie under the location.
     */
    public static final IEnumerable<IStripe> findStripes(
            final ITable table,
            final INode tableNode,
            final PointD location,
            final StripeTypes stripes,
            final Predicate<IStripe> filter
    ) {
        // Rows are listed before columns; each list is reversed so deeper stripes come before
        // their ancestors.
        return (StripeTypes.ROW.equals(stripes.and(StripeTypes.ROW)) ? Bridge.wrapIterable(
                IterableExtensions.where(
                        IterableExtensions.reverse(
                                StripeExtensions.getDescendants((IStripe) table.getRootRow())
                        ),
                        new Function<IStripe, Boolean>() {
                            @Override
                            public Boolean apply(IStripe stripe) {
                                return TableExtensions.isStripeAt(tableNode, location, filter, stripe);
                            }
                        }
                )
        ) : EmptyEnumerable.<IStripe>getInstance()).concat(
                StripeTypes.COLUMN.equals(stripes.and(StripeTypes.COLUMN)) ? Bridge.wrapIterable(
                        IterableExtensions.where(
                                IterableExtensions.reverse(
                                        StripeExtensions.getDescendants((IStripe) table.getRootColumn())
                                ),
                                new Function<IStripe, Boolean>() {
                                    @Override
                                    public Boolean apply(IStripe stripe) {
                                        return TableExtensions.isStripeAt(tableNode, location, filter, stripe);
                                    }
                                }
                        )
                ) : EmptyEnumerable.<IStripe>getInstance()
        );
    }

    /**
     * Finds the row that is at the given location.
     */
    public static final IRow findRow(
            final ITable table,
            final INode tableNode,
            final PointD location,
            final Predicate<IStripe> filter
    ) {
        // Reversal makes the deepest matching row the result rather than an enclosing parent row.
        return IterableExtensions.firstOrDefault(
                IterableExtensions.reverse(StripeExtensions.getDescendants(table.getRootRow())),
                new Function<IRow, Boolean>() {
                    @Override
                    public Boolean apply(IRow row) {
                        return TableExtensions.isStripeAt(tableNode, location, filter, row);
                    }
                }
        );
    }

    /**
     * Finds the column that is at the given location.
     */
    public static final IColumn findColumn(
            final ITable table,
            final INode tableNode,
            final PointD location,
            final Predicate<IStripe> filter
    ) {
        return IterableExtensions.firstOrDefault(
                IterableExtensions.reverse(StripeExtensions.getDescendants(table.getRootColumn())),
                new Function<IColumn, Boolean>() {
                    @Override
                    public Boolean apply(IColumn column) {
                        return TableExtensions.isStripeAt(tableNode, location, filter, column);
                    }
                }
        );
    }

    /**
     * Helper method for the findX methods above.
     * Tests whether the given stripe is the one at the given location.
     * @param tableNode The table node of the stripe.
     * @param location The given location.
     * @param filter A predicate that filters the stripes that are
     * taken into consideration.
     * @param stripe The stripe to check.
     * @return <code>true</code> - if the stripe matches the location and the filter, <code>false</code> otherwise.
     */
    private static boolean isStripeAt(INode tableNode, PointD location, Predicate<IStripe> filter, IStripe stripe) {
        // The filter is checked first so a rejected stripe never has its bounds computed.
        return (filter == null || filter.test(stripe)) && StripeExtensions.getAbsoluteBounds(
                stripe,
                tableNode
        ).contains(location);
    }

    /**
     * Convenience method to enumerate all stripe subregions at the given location that satisfy certain filter
     * criteria.
     * The first node at the location that provides both an {@link ITable} and a {@link StripeHitTester} via look-up
     * is used to enumerate the hits.
     * @param mousePos The location where to search for the subregions.
     * @param stripeTypes Filters the returned results by stripe type.
     * @param subregionTypes Filters the returned results by subregion type.
     * @param component The canvas component that is searched.
     * @param subregionAdditionalPredicate An optional additional predicate. Only if it is satisfied the
     * subregion is used.
     * @return An enumerable of all matching subregions at the specified location.
     * @see StripeHitTester#enumerateHits(IInputModeContext,PointD,INode)
     */
    static final IEnumerable<StripeSubregion> enumerateStripeSubregionsAt(
            final PointD mousePos,
            final StripeTypes stripeTypes,
            final StripeSubregionTypes subregionTypes,
            CanvasComponent component,
            final Predicate<StripeSubregion> subregionAdditionalPredicate
    ) {
        for (ICanvasObject co : component.getCanvasObjects(mousePos)) {

            Object prevUserObject;
            final INode node = (prevUserObject = co.getUserObject()) instanceof INode ? (INode) prevUserObject : null;
            if (node != null && LookupExtensions.lookup(ITable.class, node) != null) {
                IInputModeContext context = component.getInputModeContext();
                final StripeHitTester stripeHitTester = LookupExtensions.lookup(StripeHitTester.class, node);
                if (stripeHitTester != null) {
                    // we found some candidate
                    return IEnumerable.create(
                            IterableExtensions.where(
                                    stripeHitTester.enumerateHits(
                                            context,
                                            mousePos,
                                            node
                                    ),
                                    new Function<StripeSubregion, Boolean>() {
                                        @Override
                                        public Boolean apply(StripeSubregion subregion) {
                                            final StripeSubregionTypes subregionType = subregion.getSubregionType();
                                            return (
                                                    matchesStripeTypes(subregion.getStripe(), stripeTypes) &&
                                                            subregionType.and(subregionTypes).equals(subregionType)
                                            ) && (subregionAdditionalPredicate == null || subregionAdditionalPredicate.test(
                                                    subregion
                                            ));
                                        }
                                    }
                            )
                    );
                }
            }

        }
        return EmptyEnumerable.getInstance();
    }

    private static boolean matchesStripeTypes(IStripe stripe, StripeTypes stripeTypes) {
        if (stripe instanceof IColumn) {
            return !StripeTypes.NONE.equals(stripeTypes.and(StripeTypes.COLUMN));
        } else if (stripe instanceof IRow) {
            return !StripeTypes.NONE.equals(stripeTypes.and(StripeTypes.ROW));
        } else {
            // A stripe that is neither row nor column matches only when no stripe type is
            // requested.
            return StripeTypes.NONE.equals(stripeTypes);
        }
    }

    /**
     * Utility method to clear the table and create the given number of columns and rows.
     * @param table The table to create the grid in.
     * @param columns The number of columns to create.
     * @param rows The number of rows to create.
     */
    public static final void createGrid(ITable table, int columns, int rows) {
        IUndoSupport undoSupport = LookupExtensions.lookup(IUndoSupport.class, table);
        ICompoundEdit compoundEdit = null;
        // Without undo support the grid is built without a compound edit.
        if (undoSupport != null) {
            compoundEdit = undoSupport.beginEdit("Create Grid", "Create Grid");
        }
        // The table is cleared first, so the result contains only the new grid; clearing opens its
        // own nested edit when undo is available.
        clear(table);
        for (int i = 0; i < columns; i++) {
            TableExtensions.createColumn(table);
        }
        for (int i = 0; i < rows; i++) {
            TableExtensions.createRow(table);
        }
        if (compoundEdit != null) {
            compoundEdit.commit();
        }
    }

    /**
     * Removes all rows and columns of the table recursively.
     * @param table The table.
     */
    public static final void clear(ITable table) {
        IUndoSupport undoSupport = LookupExtensions.lookup(IUndoSupport.class, table);
        ICompoundEdit compoundEdit = null;
        if (undoSupport != null) {
            compoundEdit = undoSupport.beginEdit("Clearing Table", "Clearing Table");
        }
        // Children are copied before removal because removing stripes changes the live child
        // collections.
        ArrayList<IRow> childRows = ArrayListHelper.createArrayList(table.getRootRow().getChildRows());
        ArrayList<IColumn> childColumns = ArrayListHelper.createArrayList(table.getRootColumn().getChildColumns());
        for (IRow row : childRows) {
            removeRecursively(table, row);
        }
        for (IColumn column : childColumns) {
            removeRecursively(table, column);
        }
        if (compoundEdit != null) {
            compoundEdit.commit();
        }
    }

    /**
     * Updates the preferred size of the label if the renderer of its style reports a different one.
     * @param table The table that holds the label.
     * @param label The given label.
     */
    public static final void adjustLabelPreferredSize(ITable table, ILabel label) {
        ILabelStyle style = label.getStyle();
        SizeD preferredSize = style.getRenderer().getPreferredSize(label, style);
        SizeD currentSize = label.getPreferredSize();
        // The label is only updated when width or height actually differs, avoiding a change on an
        // equal size.
        if (preferredSize.width != currentSize.width || preferredSize.height != currentSize.height) {
            table.setLabelPreferredSize(label, preferredSize);
        }
    }
}
