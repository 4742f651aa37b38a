/*
 * Label that acts as a hyperlink to a wrapped model element. Hovering shows a hand cursor and
 * underlines the text, a left click asks a NavigableElementHelper to select the element, and the
 * platform popup trigger shows that helper's popup menu. Each label gets one NavigationListener,
 * which builds and keeps the helper for its element. When the label is not itself showing, the
 * parent container given at construction takes the cursor change and serves as popup invoker.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ElementHyperlinkLabel extends JLabel {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Unformatted text, kept so setUnderlined can wrap it in HTML and later restore it.
   */
  protected String _baseText;
  protected boolean _underlined;
  
  private final Container _parent;


  public ElementHyperlinkLabel(String text, GuiModelElementWrapper element, Container parent) {
    super(text);
    _baseText = text;
    _underlined = false;
    // Null when the label is built through the two-argument constructor.
    _parent = parent;
    addMouseListener(new NavigationListener(element));
  }

  public ElementHyperlinkLabel(String text, GuiModelElementWrapper element) {
    this(text, element, null);
  }

  public void setUnderlined(boolean underlined) {
    _underlined = underlined;
    if (_underlined) {
      // Swing renders label text that starts with <HTML> as HTML, so the U tag draws the
      // underline.
      setText("<HTML><U>" + _baseText + "</U></HTML>");
    } else {
      setText(_baseText);
    }
  }

  private class NavigationListener extends MouseAdapter {
    private final GuiModelElementWrapper _client;
    private final NavigableElementHelper _navHelper;

    public NavigationListener(GuiModelElementWrapper client) {
      super();
      _client = client;
      _navHelper = new NavigableElementHelper(_client);
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
      super.mouseClicked(e);
      if (SwingUtilities.isLeftMouseButton(e)) {
        _navHelper.selectElementBestAvailable((Component) e.getSource());
      } else if (SwingUtilities.isRightMouseButton(e)) {
        maybeShowPopup(e);
      }
    }

    @Override
    public void mousePressed(MouseEvent e) {
      maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        Component invoker = (Component) e.getSource();
        if (invoker.isShowing()) {
          _navHelper.getPopupMenu().show(invoker, e.getX(), e.getY());
        } else {
          // The invoker is not on screen, so its own x and y are added to the event point to place
          // the menu at that spot within _parent.
          _navHelper.getPopupMenu().show(_parent, invoker.getX()+e.getX(), invoker.getY()+e.getY());
        }
      }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      Component visibleComponent = (Component) e.getSource();
      // A source that is not showing cannot display a cursor, so the parent gets it instead.
      if (!visibleComponent.isShowing()) {
        visibleComponent = _parent;
      }
      visibleComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      if (e.getSource() instanceof ElementHyperlinkLabel) {
        ElementHyperlinkLabel label = (ElementHyperlinkLabel) e.getSource();
        label.setUnderlined(true);
      }
    }

    @Override
    public void mouseExited(MouseEvent e) {
      Component visibleComponent = (Component) e.getSource();
      if (!visibleComponent.isShowing()) {
        visibleComponent = _parent;
      }
      visibleComponent.setCursor(Cursor.getDefaultCursor());
      if (e.getSource() instanceof ElementHyperlinkLabel) {
        ElementHyperlinkLabel label = (ElementHyperlinkLabel) e.getSource();
        label.setUnderlined(false);
      }
    }
  }

}
