package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.o;
import com.syvoto.yfiles.graph.styles.TableNodeStyle;
import com.syvoto.yfiles.graphml.XamlHelper;

import javax.annotation.Nullable;

/**
 * The table node style as older documents name it: a {@link TableNodeStyle} whose table, background
 * style and rendering order are read from the markup.
 */
@XamlHelper
public class DynamicTableNodeStyle extends TableNodeStyle {
  @XamlHelper
  public DynamicTableNodeStyle() {
    // Starts without a table. The markup sets the table and the other properties afterwards.
    this(null);
  }

  public DynamicTableNodeStyle(@Nullable o table) {
    super(table);
  }

  @Override
  public DynamicTableNodeStyle clone() {
    // Overridden only to narrow the return type, so callers get this class without a cast.
    return (DynamicTableNodeStyle) super.clone();
  }
}
