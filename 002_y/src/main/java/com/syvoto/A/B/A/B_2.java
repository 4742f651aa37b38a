/*
 * Holds a style as an item type and a name fixed at construction, a changeable flag, and a growing
 * list of row data U. Rows are kept in the order they are added, and iteration returns them in
 * that order, which the XML writer follows.
 */
package com.syvoto.A.B.A;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Stored form of a style: item type, name, flag and the data of its complete rows.
 */
public class B_2 implements Iterable<U> {
  private final Class<?> type;
  private final String id;
  /**
   * Rows can only be added through ā; the iterator is the list's own, so its remove changes the
   * stored rows.
   */
  private final List<U> data;
  private boolean flag;

  public B_2(@NotNull Class<?> type, @NotNull String id) {
    this.type = type;
    this.id = id;
    this.data = new ArrayList<U>();
  }

  /**
   * Returns the type of the items.
   */
  @NotNull
  public Class<?> getType() {
    return type;
  }

  /**
   * Returns the name.
   */
  @NotNull
  public String Ą() {
    return id;
  }

  /**
   * Returns the flag.
   */
  public boolean isFlag() {
    return flag;
  }

  /**
   * Sets the flag.
   */
  public void setFlag(boolean flag) {
    this.flag = flag;
  }

  /**
   * Appends the data of one row.
   */
  public void ā(@NotNull U row) {
    data.add(row);
  }

  @Override
  public Iterator<U> iterator() {
    return data.iterator();
  }
}
