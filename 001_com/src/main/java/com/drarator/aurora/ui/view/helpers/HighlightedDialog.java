/*
 * Dialog that, when the global PERFORM_HIGHLIGHTS switch is on, scales the background colour of
 * its content pane and every nested container by a fixed factor, darkening by default. Setting the
 * content pane starts the pass, and makeChildrenMatch lets any component inside re-run it after
 * children are added. Each container is adjusted at most once, tracked in _highlighted, so a
 * repeated pass only touches newly added containers. Text components and white backgrounds keep
 * their colour, and the pass does not descend into a ColorChooserWidget.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.ui.view.dynamicslots.ColorChooserWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class HighlightedDialog extends JDialog {

  protected static final String DARKEN = "darken";
  protected static final String BRIGHTEN = "lighten";

  protected static final double DARKER_ADJUSTMENT = 0.95;
  protected static final double BRIGHTER_ADJUSTMENT = 1.03;

  /**
   * Static, so one switch covers every HighlightedDialog; it is only read when highlightContents
   * runs, so changing it neither undoes nor repeats earlier adjustments.
   */
  protected static boolean PERFORM_HIGHLIGHTS = false;

  protected String _highlightKey;

  private static final long serialVersionUID = 1L;

  /**
   * Containers already adjusted; without this list a second pass would darken them again and
   * compound the factor.
   */
  private List<Container> _highlighted;

  public HighlightedDialog() {
    super();
    _highlighted = new ArrayList<Container>();
    initHighlightedDialog();
  }

  public HighlightedDialog(Window owner) {
    super(owner);
    _highlighted = new ArrayList<Container>();
    initHighlightedDialog();
  }

  public HighlightedDialog(Window owner, String title, boolean modal) {
    super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    _highlighted = new ArrayList<Container>();
    initHighlightedDialog();
  }

  public HighlightedDialog(Window owner, String title, Dialog.ModalityType modal) {
    super(owner, title, modal);
    _highlighted = new ArrayList<Container>();
    initHighlightedDialog();
  }

  public HighlightedDialog(Window owner, boolean modal) {
    super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    _highlighted = new ArrayList<Container>();
    initHighlightedDialog();
  }

  public HighlightedDialog(Window owner, Dialog.ModalityType modal) {
    super(owner, modal);
    _highlighted = new ArrayList<Container>();
    initHighlightedDialog();
  }

  public HighlightedDialog(Window owner, String title) {
    super(owner, title);
    _highlighted = new ArrayList<Container>();
    initHighlightedDialog();
  }

  @Override
  public void setContentPane(Container contentPane) {
    super.setContentPane(contentPane);
    // Replacing the content pane re-runs the pass so the new pane and its children get adjusted.
    highlightContents();
  }

  public static void setPerformHighlights(boolean performHighlights) {
    PERFORM_HIGHLIGHTS = performHighlights;
  }

  public void highlightContents() {
    if (PERFORM_HIGHLIGHTS) {
      setContainerBackgroundRecursive(getContentPane(), _highlightKey);
    }
  }

  /**
   * Finds the nearest HighlightedDialog enclosing the container and re-runs its pass; does nothing
   * when the container is not inside one.
   */
  public static void makeChildrenMatch(Container container) {
    HighlightedDialog highlightedDialog = (HighlightedDialog) SwingUtilities
            .getAncestorOfClass(HighlightedDialog.class, container);

    if (highlightedDialog != null) {
      highlightedDialog.highlightContents();
    }
  }

  /**
   * Sets the default key to darken; every constructor calls this protected method, so a subclass
   * overriding it can choose another key.
   */
  protected void initHighlightedDialog() {
    _highlightKey = DARKEN;
  }

  private void setContainerBackgroundRecursive(Container container, String key) {

    // Change Background color if applicable..
    if (!_highlighted.contains(container) && shouldModifyColor(container)) {
      adjustColor(container, key);
      _highlighted.add(container);
    }

    // Children are walked even when the container itself was skipped, so a white panel can still
    // hold adjusted children.
    if (shouldModifyChildren(container)) {
      for (Component component : container.getComponents()) {
        if (component instanceof Container) {
          setContainerBackgroundRecursive((Container) component, key);
        }
      }
    }
  }

  private static boolean shouldModifyColor(Container container) {
    if ((container instanceof JTextComponent)
        || Color.white.equals(container.getBackground())) {
      return false;
    }
    return true;
  }

  private static boolean shouldModifyChildren(Container container) {
    if (container instanceof ColorChooserWidget) {
      return false;
    }
    return true;
  }

  protected void adjustColor(Container container, String key) {

    Color baseColor = container.getBackground();

    Color adjustedColor = baseColor;
    if (BRIGHTEN.equals(key)) {
      adjustedColor = brightenColor(baseColor);
    } else if (DARKEN.equals(key)) {
      adjustedColor = darkenColor(baseColor);
    }

    container.setBackground(adjustedColor);
  }

  protected static Color darkenColor(Color baseColor) {
    return changeColor(baseColor, DARKER_ADJUSTMENT);
  }

  protected static Color brightenColor(Color baseColor) {
    return changeColor(baseColor, BRIGHTER_ADJUSTMENT);
  }

  /**
   * Scales each RGB channel, truncating toward zero and clamping to 0..255: darkening (200, 100,
   * 50) by 0.95 gives (190, 95, 47), and brightening a 250 channel by 1.03 gives 257, clamped to
   * 255. The alpha channel is not carried over, so the result is opaque.
   */
  protected static Color changeColor(Color baseColor, double adjustment) {

    baseColor =
        new Color(boundColorComponent((int) (baseColor.getRed() * adjustment)), boundColorComponent((int) (baseColor.getGreen() * adjustment)),
            boundColorComponent((int) (baseColor.getBlue() * adjustment)));
    return baseColor;
  }

  protected static int boundColorComponent(int val) {
    val = Math.max(val, 0);
    val = Math.min(val, 255);
    return val;
  }

  /**
   * Action that hides the enclosing dialog without disposing it, so the dialog can be shown again.
   */
  public class SetInvisibleAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public SetInvisibleAction(String text) {
      super(text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      setVisible(false);
    }

  }
}
