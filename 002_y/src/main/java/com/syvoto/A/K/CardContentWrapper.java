/*
 * Wraps another O so that ā(RootPaneContainer) first moves the container's existing content pane
 * into a CardLayout panel as card "VISIBLE", beside a "HIDDEN" card, and only then hands the
 * container to the delegate. ā() passes straight through to the delegate.
 */
package com.syvoto.A.K;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

class CardContentWrapper implements com.syvoto.A.Q.O {
  private final com.syvoto.A.Q.O delegate;

  CardContentWrapper(final com.syvoto.A.Q.O delegate) {
    this.delegate = delegate;
  }

  public void ā(final RootPaneContainer rpc) {
    final Container oldContent = rpc.getContentPane();
    final JPanel p = new JPanel(new CardLayout());
    rpc.setContentPane(p);
    p.add(oldContent, "VISIBLE");
    p.add(createHiddenComponent(), "HIDDEN");
    delegate.ā(rpc);

    I.Ĉ();
  }

  public JFrame ā() {
    return delegate.ā();
  }

  /**
   * Any Throwable from E.Ă() yields an empty panel, so the "HIDDEN" card is always added.
   */
  private static Component createHiddenComponent() {
    try {
      return E.Ă();
    } catch (final Throwable ex) {
      // fall back to an empty panel if the component cannot be created
      return new JPanel();
    }
  }
}
