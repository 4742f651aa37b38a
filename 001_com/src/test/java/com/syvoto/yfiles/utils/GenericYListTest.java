/*
 * Checks that add at an index equal to the size of a one-element list appends the element instead
 * of throwing.
 */
package com.syvoto.yfiles.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GenericYListTest {
  /**
   * Inserting at index size() of a non-empty list appends the element.
   */
  @Test
  public void addAtSizeAppends() {
    GenericYList<String> list = new GenericYList<>();
    list.add("a");
    list.add(1, "b");
    assertEquals(2, list.size());
    assertEquals("b", list.get(1));
  }
}
