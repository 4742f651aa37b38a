/*
 * Gives a panel without a layout manager one label with explicit bounds and runs the print
 * configuration with a graphics context from a small image. It then checks that the panel's first
 * child sits at the label's old location and shows the same text.
 */
package jpdf.printer.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class PrintSwingUtilityTest {
  /**
   * A panel without a layout manager is configured for printing: its label is replaced by the
   * print label, which keeps the label's place.
   */
  @Test
  public void aLabelOfAPanelWithoutLayoutIsReplacedInPlace() {
    // With a null layout the hand-set bounds are the only placement, so the replacement has to
    // take them over to pass.
    JPanel panel = new JPanel(null);
    JLabel label = new JLabel("Station");
    label.setBounds(40, 30, 80, 20);
    panel.add(label);
    panel.setSize(200, 100);
    Graphics2D graphics = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();

    PrintSwingUtility.configureForPrinting(panel, graphics);

    Component replacement = panel.getComponent(0);
    assertEquals(new Point(40, 30), replacement.getLocation());
    assertEquals("Station", ((JLabel) replacement).getText());
  }
}
