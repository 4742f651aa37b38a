package y.D;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class PropertyTreeTest {
  /** A name that holds a value and deeper names below it yields the map of the deeper names. */
  @Test
  public void aNameWithAValueAndDeeperNamesGivesTheMapOfTheDeeperNames() {
    Properties properties = new Properties();
    properties.setProperty("log.level", "INFO");
    properties.setProperty("log.level.file", "DEBUG");

    Map subtree = new PropertyTree(properties).getSubtree("log");

    assertEquals(Collections.singletonMap("level", Collections.singletonMap("file", "DEBUG")), subtree);
  }
}
