package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.view.CanvasComponent;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An input mode that edits a text in place: a text area is shown on the canvas at a location in world
 * coordinates. Enter ends the edit and Escape cancels it; Shift+Enter starts a new line.
 */
public class TextEditorInputMode implements IInputMode {
  private final JTextArea textArea = new JTextArea();
  private IInputModeContext inputModeContext;
  private ConcurrencyController controller;
  private boolean editing;
  private PointD location = PointD.ORIGIN;
  /**
   * Stored for the edit; placeTextArea does not read it.
   */
  private PointD upVector = new PointD(0, -1);
  /**
   * Fractions of the editor's size: (0, 0) puts its top left corner at the location.
   */
  private PointD anchor = new PointD(0.5, 0.5);
  private int priority;
  private IEventListener.Delegate<TextEventArgs> textEditedDelegate;
  private IEventListener.Delegate<TextEventArgs> editingCanceledDelegate;
  private IEventListener.Delegate<TextEventArgs> editingStartedDelegate;

  /**
   * Creates the mode.
   */
  public TextEditorInputMode() {
    // While editing, the text area grows and shrinks with the text typed.
    textArea.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        // Inserts and removals both go through changedUpdate, so every text change re-places the
        // editor.
        changedUpdate(e);
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        // Text set while not editing, or after uninstall cleared the context, does not place the
        // area.
        if (editing && inputModeContext != null && inputModeContext.getCanvasComponent() != null) {
          placeTextArea(inputModeContext.getCanvasComponent());
        }
      }
    });
    textArea.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // Plain Enter is checked before Shift+Enter. Each key is consumed so the text area does
        // not also handle it.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isShiftDown()) {
          e.consume();
          stop();
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          e.consume();
          cancel();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          e.consume();
          // The newline is inserted at the caret because the key event was consumed.
          textArea.insert("\n", textArea.getCaretPosition());
        }
      }
    });
  }

  /**
   * Gets the text area that holds the edited text.
   */
  @Nonnull
  public final JTextArea getTextArea() {
    return textArea;
  }

  /**
   * Sets the location of the editor, in world coordinates.
   */
  public final void setLocation(@Nonnull IPoint value) {
    location = PointExtensions.toPointD(value);
  }

  /**
   * Sets the up direction of the edited text. The editor itself is always shown upright.
   */
  public final void setUpVector(@Nonnull IPoint value) {
    upVector = PointExtensions.toPointD(value);
  }

  /**
   * Sets which point of the editor lies at the location, as fractions of its width and height:
   * (0.5, 0.5) centers it.
   */
  public final void setAnchor(@Nonnull IPoint value) {
    anchor = PointExtensions.toPointD(value);
  }

  /**
   * Whether a text is being edited.
   */
  public final boolean isEditing() {
    return editing;
  }

  /**
   * Starts editing (shows the editor) or cancels the current edit.
   */
  public final void setEditing(boolean value) {
    // Setting the current state again does nothing, so setEditing(false) while not editing fires
    // no cancel event.
    if (value == editing) {
      return;
    }
    if (value) {
      startEditing();
    } else {
      // Turning editing off cancels; it never reports the text as edited.
      cancel();
    }
  }

  public final void addTextEditedListener(@Nonnull IEventListener<TextEventArgs> listener) {
    // The delegate stays null until the first listener is added, which is why the events test for
    // null.
    textEditedDelegate = AbstractDelegate.combine(textEditedDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeTextEditedListener(@Nonnull IEventListener<TextEventArgs> listener) {
    textEditedDelegate = AbstractDelegate.remove(textEditedDelegate, IEventListener.Delegate.create(listener));
  }

  public final void addEditingCanceledListener(@Nonnull IEventListener<TextEventArgs> listener) {
    editingCanceledDelegate = AbstractDelegate.combine(editingCanceledDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeEditingCanceledListener(@Nonnull IEventListener<TextEventArgs> listener) {
    editingCanceledDelegate = AbstractDelegate.remove(editingCanceledDelegate, IEventListener.Delegate.create(listener));
  }

  public final void addEditingStartedListener(@Nonnull IEventListener<TextEventArgs> listener) {
    editingStartedDelegate = AbstractDelegate.combine(editingStartedDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeEditingStartedListener(@Nonnull IEventListener<TextEventArgs> listener) {
    editingStartedDelegate = AbstractDelegate.remove(editingStartedDelegate, IEventListener.Delegate.create(listener));
  }

  @Override
  public void install(@Nonnull IInputModeContext context, @Nonnull ConcurrencyController controller) {
    this.inputModeContext = context;
    this.controller = controller;
  }

  @Override
  public void uninstall(@Nonnull IInputModeContext context) {
    // Cancelled while the context and controller are still set, so the area leaves the canvas and
    // the mutex is released before the references are dropped.
    cancel();
    this.inputModeContext = null;
    this.controller = null;
  }

  /**
   * Ends the current edit and reports the text as edited.
   */
  @Override
  public boolean stop() {
    // Returns true even when nothing was being edited.
    if (editing) {
      // The edit ends before the event, so listeners see editing as false; the text is still read
      // from the text area.
      endEditing();
      if (textEditedDelegate != null) {
        textEditedDelegate.onEvent(this, new TextEventArgs(textArea.getText()));
      }
    }
    return true;
  }

  /**
   * Ends the current edit and reports it as cancelled.
   */
  @Override
  public void cancel() {
    if (editing) {
      endEditing();
      if (editingCanceledDelegate != null) {
        editingCanceledDelegate.onEvent(this, new TextEventArgs(textArea.getText()));
      }
    }
  }

  @Override
  public int getPriority() {
    return priority;
  }

  /**
   * Sets the priority of the mode.
   */
  public final void setPriority(int value) {
    priority = value;
  }

  @Nullable
  @Override
  public IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  private void startEditing() {
    // Without a canvas, or when the mutex cannot be had, nothing happens: editing stays false and
    // no started event is fired.
    CanvasComponent canvas = inputModeContext != null ? inputModeContext.getCanvasComponent() : null;
    if (canvas == null) {
      return;
    }
    // Without a controller the edit runs without holding the mutex.
    if (controller != null) {
      if (!controller.canRequestMutex()) {
        return;
      }
      controller.requestMutex();
    }
    // Set before placing so every document change from now on re-places the area.
    editing = true;
    placeTextArea(canvas);
    // Swing paints the first child last, so the editor is put first to stay over the drawing area.
    canvas.add(textArea, 0);
    canvas.revalidate();
    canvas.repaint();
    // The whole text is selected, so typing replaces it.
    textArea.selectAll();
    textArea.requestFocusInWindow();
    if (editingStartedDelegate != null) {
      editingStartedDelegate.onEvent(this, new TextEventArgs(textArea.getText()));
    }
  }

  // Sizes the text area to its text and puts its anchor point at the location.
  private void placeTextArea(CanvasComponent canvas) {
    Dimension size = textArea.getPreferredSize();
    // With anchor (0.5, 0.5), a preferred size of 100 by 20 and a view location of (200, 50), the
    // bounds start at (150, 40).
    PointD viewLocation = canvas.toViewCoordinates(location);
    textArea.setBounds((int) Math.round(viewLocation.x - anchor.x * size.width),
        (int) Math.round(viewLocation.y - anchor.y * size.height), size.width, size.height);
  }

  private void endEditing() {
    // Cleared first, so the document listener no longer places the area once it is removed.
    editing = false;
    CanvasComponent canvas = inputModeContext != null ? inputModeContext.getCanvasComponent() : null;
    if (canvas != null) {
      canvas.remove(textArea);
      canvas.repaint();
      // Focus goes back to the canvas so keys reach it again.
      canvas.requestFocusInWindow();
    }
    // The mutex is released only if held; without a controller there is none to release.
    if (controller != null && controller.hasMutex()) {
      controller.releaseMutex();
    }
  }
}
