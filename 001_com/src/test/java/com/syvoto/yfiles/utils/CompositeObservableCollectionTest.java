package com.syvoto.yfiles.utils;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class CompositeObservableCollectionTest {
  /**
   * copyTo writes the items of the first collection and then those of the second.
   */
  @Test
  public void copyToCopiesEveryItem() {
    IObservableCollection<Object> both = IObservableCollection.concat(String.class, Integer.class,
        new ObservableCollection<String>(Arrays.asList("a", "b")), new ObservableCollection<Integer>(Arrays.asList(1)));
    Object[] array = new Object[4];
    both.copyTo(array, 1);
    assertArrayEquals(new Object[] {null, "a", "b", 1}, array);
  }
}
