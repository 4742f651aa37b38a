/*
 * Stands for DockableFrame of the commercial JIDE docking framework (not on Maven Central; see
 * shared/deps.md, item 11): a frame with a key that a docking manager can show, hide and float.
 * Only the members that this project's code uses.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

public class DockableFrame extends JPanel {
  private final String key;
  private boolean hidden;
  private final boolean hidable = true;
  private Action closeAction = new AbstractAction("close") {
    public void actionPerformed(ActionEvent e) {
      setHidden(true);
    }
  };

  public DockableFrame(String key) {
    super(new BorderLayout());
    this.key = key;
  }

  /** Returns the key under which the docking manager knows the frame. */
  public String getKey() {
    return key;
  }

  /** Returns whether the frame is hidden. */
  public boolean isHidden() {
    return hidden;
  }

  /** Hides or shows the frame. */
  public void setHidden(boolean hidden) {
    this.hidden = hidden;
    setVisible(!hidden);
  }

  /** Returns whether the frame may be hidden. */
  public boolean isHidable() {
    return hidable;
  }

  /**
   * Returns whether hiding the frame is refused; a frame that may be hidden does not refuse.
   */
  public boolean shouldVetoHiding() {
    return !hidable;
  }

  /** Returns the action that hides the frame, or null. */
  public Action getCloseAction() {
    return closeAction;
  }

}
