package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.view.GraphComponent;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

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
    mode.addTextEditedListener((source, args) -> graph.setLabelText(label, args.getText()));
    mode.setLocation(new PointD(30, 15));

    mode.getTextArea().setText(label.getText());
    mode.setEditing(true);
    mode.getTextArea().setText("new");
    press(mode.getTextArea(), KeyEvent.VK_ENTER);
    assertFalse(mode.isEditing());
    assertEquals("new", label.getText());

    mode.setEditing(true);
    mode.getTextArea().setText("discarded");
    press(mode.getTextArea(), KeyEvent.VK_ESCAPE);
    assertFalse(mode.isEditing());
    assertEquals("new", label.getText());
  }

  // The key is handed to the editor's key listeners, as the focused text area would get it.
  private static void press(JTextArea area, int keyCode) {
    KeyEvent event = new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode,
        KeyEvent.CHAR_UNDEFINED);
    for (KeyListener listener : area.getKeyListeners()) {
      listener.keyPressed(event);
    }
  }
}
