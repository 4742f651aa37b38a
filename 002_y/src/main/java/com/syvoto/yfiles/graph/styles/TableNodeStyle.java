package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A node style that shows a table ({@link com.syvoto.yfiles.graph.o}) in the node: an optional
 * background, then the rows and columns in the {@link #getTableRenderingOrder() rendering order}.
 */
public class TableNodeStyle implements INodeStyle, Cloneable
{
  /**
   * May be null, both from the constructors and from the setter.
   */
  @Nullable
  private com.syvoto.yfiles.graph.o table;

  @Nonnull
  private TableRenderingOrder tableRenderingOrder = TableRenderingOrder.COLUMNS_FIRST;

  @Nullable
  private INodeStyle backgroundStyle;

  /**
   * Final; clones share this renderer.
   */
  private final TableNodeStyleRenderer renderer;

  /**
   * Creates a style for the given table, painting columns first and no background.
   */
  public TableNodeStyle( @Nullable com.syvoto.yfiles.graph.o table )
  {
    this(table, new TableNodeStyleRenderer());
  }

  /**
   * Creates a style for the given table that uses the given renderer.
   */
  public TableNodeStyle( @Nullable com.syvoto.yfiles.graph.o table, @Nonnull TableNodeStyleRenderer renderer )
  {
    // Only the renderer is checked; a null table is accepted.
    if(renderer == null)throw ExceptionHelper.createArgumentNullException("renderer");
    this.table = table;
    this.renderer = renderer;
  }

  @Override
  @Nonnull
  public TableNodeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Gets the table that is shown, or <code>null</code>.
   */
  @Nullable
  public final com.syvoto.yfiles.graph.o getTable() {
    return table;
  }

  /**
   * Sets the table that is shown.
   */
  public final void setTable(@Nullable com.syvoto.yfiles.graph.o value) {
    // Null is accepted and stored as given.
    this.table = value;
  }

  /**
   * Gets whether the rows or the columns are painted first.
   */
  @Nonnull
  public final TableRenderingOrder getTableRenderingOrder() {
    return tableRenderingOrder;
  }

  /**
   * Sets whether the rows or the columns are painted first.
   */
  public final void setTableRenderingOrder(@Nonnull TableRenderingOrder value) {
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    this.tableRenderingOrder = value;
  }

  /**
   * Gets the style that paints the background of the table, or <code>null</code> for none.
   */
  @Nullable
  public final INodeStyle getBackgroundStyle() {
    return backgroundStyle;
  }

  /**
   * Sets the style that paints the background of the table.
   */
  public final void setBackgroundStyle(@Nullable INodeStyle value) {
    // Null means no background is painted.
    this.backgroundStyle = value;
  }

  @Override
  public TableNodeStyle clone() {
    try {
      // The copy is shallow: it shows the same table object and shares the background style, so
      // changes to either affect both copies.
      return (TableNodeStyle) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
