package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.view.GraphComponent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.swing.JTextArea;

import org.junit.Test;

public class TextEditorInputModeTest {
  /**
   * Editing a label on the canvas: Enter ends the edit and the edited text becomes the label's
   * text; Escape cancels an edit and leaves the label as it was.
   */
  @Test
  public void enterCommitsTheEditedTextAndEscapeDiscardsIt() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(400, 300);
    IGraph graph = canvas.getGraph();
    ILabel label = graph.addLabel(graph.createNode(new RectD(0, 0, 60, 30)), "old", null, null, null, null);
    TextEditorInputMode mode = new TextEditorInputMode();
    canvas.setInputMode(mode);
    // This listener is the only thing that writes the label. Without it, Enter would end the edit
    // and still leave "old".
    mode.addTextEditedListener((source, args) -> graph.setLabelText(label, args.getText()));
    mode.setLocation(new PointD(30, 15));

    mode.getTextArea().setText(label.getText());
    mode.setEditing(true);
    // The text is set after editing starts, so this is the text Enter commits.
    mode.getTextArea().setText("new");
    press(mode.getTextArea(), KeyEvent.VK_ENTER);
    assertFalse(mode.isEditing());
    assertEquals("new", label.getText());

    mode.setEditing(true);
    mode.getTextArea().setText("discarded");
    // Escape must not reach the listener, so the label keeps "new" and not "discarded".
    press(mode.getTextArea(), KeyEvent.VK_ESCAPE);
    assertFalse(mode.isEditing());
    assertEquals("new", label.getText());
  }

  /**
   * While a label is edited, a repaint of the whole canvas shows the editor over the graph.
   */
  @Test
  public void theEditorIsPaintedOverTheCanvas() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(400, 300);
    canvas.doLayout();
    // A green background makes any editor pixel stand out from the canvas.
    canvas.setBackground(Color.GREEN);
    TextEditorInputMode mode = new TextEditorInputMode();
    canvas.setInputMode(mode);
    mode.getTextArea().setText("label");
    mode.setLocation(new PointD(100, 100));
    mode.setEditing(true);

    BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    canvas.paint(graphics);
    graphics.dispose();

    // (10,10) lies far from the editor location (100,100), so only the background shows there.
    assertEquals(Color.GREEN.getRGB(), image.getRGB(10, 10));
    assertNotEquals(Color.GREEN.getRGB(), image.getRGB(100, 100));
  }

  /**
   * The editor of an empty label grows with the text typed, centred on its location.
   */
  @Test
  public void theEditorGrowsWithTheTextTyped() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(400, 300);
    TextEditorInputMode mode = new TextEditorInputMode();
    canvas.setInputMode(mode);
    // Starting from empty text means any width measured below comes from the typed text.
    mode.getTextArea().setText("");
    mode.setLocation(new PointD(100, 100));
    mode.setEditing(true);

    mode.getTextArea().setText("a label typed into the empty editor");

    Rectangle bounds = mode.getTextArea().getBounds();
    // The width follows the preferred size of the longer text.
    assertEquals(mode.getTextArea().getPreferredSize().width, bounds.width);
    // The centre stays at x=100 within one pixel, so the editor grows to both sides.
    assertEquals(100, bounds.getCenterX(), 1);
  }

  // The key is handed to the editor's key listeners, as the focused text area would get it.
  private static void press(JTextArea area, int keyCode) {
    KeyEvent event = new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode,
        KeyEvent.CHAR_UNDEFINED);
    // Every listener gets the same event, and consumption by one of them does not stop the loop.
    for (KeyListener listener : area.getKeyListeners()) {
      listener.keyPressed(event);
    }
  }
}
