package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A list of bends that can be filled item by item, for edges that belong to no graph.
 */
public class b implements IListEnumerable<IBend> {
  private final List<IBend> bends = new ArrayList<IBend>();
  private final IListEnumerable<IBend> view = IListEnumerable.create(bends);

  /**
   * Inserts the given bend at the given index.
   */
  public final void ā(int index, @Nonnull IBend bend) {
    // List.add accepts 0 through size(); an index equal to size() appends, and anything outside
    // that range throws IndexOutOfBoundsException.
    bends.add(index, bend);
  }

  @Override
  public int size() {
    return view.size();
  }

  @Override
  public IBend getItem(int i) {
    return view.getItem(i);
  }

  @Override
  public IEnumerator<IBend> enumerator() {
    return view.enumerator();
  }
}
