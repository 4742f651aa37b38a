package com.syvoto.yfiles.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class xTest {
  /**
   * Each pass over the elements taken from an iterable yields the same first elements.
   */
  @Test
  public void aSecondPassOverTakenElementsYieldsThemAgain() {
    Iterable<String> taken = x.take(Arrays.asList("a", "b", "c"), 2);
    assertEquals(Arrays.asList("a", "b"), IterableExtensions.toList(taken));
    assertEquals(Arrays.asList("a", "b"), IterableExtensions.toList(taken));
  }
}
