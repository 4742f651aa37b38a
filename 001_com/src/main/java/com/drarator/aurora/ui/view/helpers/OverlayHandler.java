/*
 * Keeps an ordered list of overlays bound to one component, paints them in insertion order, and
 * removes them by name, by instance, or by temporary/permanent mode. Adding an overlay hands it
 * the handler's component before it joins the list. Every removal clears the overlay and repaints
 * the component. getOverlays always returns a fresh list, so removeOverlays can walk its selection
 * while removeOverlay changes the underlying list.
 */
package com.drarator.aurora.ui.view.helpers;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class can paint overlays on its {@link Component} by using the {@link #paint(Graphics)}
 * method. Overlays are given the handler's component when added.
 * <p>
 * This is not thread safe!
 * 
 */
public class OverlayHandler
{
  protected List<Overlay> _overlays;
  protected Component _component;
  protected String _imageName;

  /**
   * Mode values for getOverlays and removeOverlays; ALL_OVERLAYS is checked first, and any value
   * other than these three matches no overlay, so the result is empty.
   */
  public static final int TEMPORARY_OVERLAYS = 0;
  public static final int PERMANENT_OVERLAYS = 1;
  public static final int ALL_OVERLAYS = 2;

  public OverlayHandler(String imageName, Component component)
  {
    _imageName = imageName;
    _component = component;
    _overlays = new ArrayList<Overlay>();
  }

  public String getImageName()
  {
    return _imageName;
  }

  public void addOverlay(Overlay overlay)
  {
    overlay.setComponent(_component);
    _overlays.add(overlay);
  }

  public void paint(Graphics g)
  {
    paint(g, 1);
  }

  /**
   * sliceNum is passed unchanged to every overlay; the one-argument form uses 1.
   */
  public void paint(Graphics g, int sliceNum)
  {
    // Work on copy to prevent concurrent modification exceptions
    List<Overlay> copy = new ArrayList<Overlay>(_overlays);
    for (Overlay overlay : copy)
    {
      overlay.paint(g, sliceNum);
    }
  }

  public void removeOverlays(int overlayMode)
  {
    if (_overlays.size() > 0)
    {
      List<Overlay> overlaysToRemove = getOverlays(overlayMode);
      for (Overlay overlay : overlaysToRemove)
      {
        removeOverlay(overlay);
      }
      if (overlaysToRemove.size() > 0)
      {
        _component.repaint();
      }
    }
  }

  /**
   * Only the first overlay whose name equals the argument is removed, and the method returns at
   * once, so the iterator is never advanced after the list has changed. Overlays with a null name
   * never match; a null argument throws NullPointerException as soon as the list is non-empty.
   */
  public void removeOverlay(String name)
  {
    Iterator<Overlay> iterator = _overlays.iterator();
    while (iterator.hasNext())
    {
      Overlay overlay = iterator.next();
      if (name.equals(overlay.getName()))
      {
        removeOverlay(overlay);
        return;
      }
    }
  }

  public void removeOverlay(Overlay overlay)
  {
    // Removal uses equals; if the overlay is not in the list, the list stays the same, but clear
    // and repaint still run.
    _overlays.remove(overlay);
    overlay.clear();
    _component.repaint();
  }

  public int getOverlayCount()
  {
    return _overlays.size();
  }

  /**
   * Example: with temporary A, permanent B and temporary C, TEMPORARY_OVERLAYS returns [A, C] and
   * PERMANENT_OVERLAYS returns [B], both in insertion order.
   */
  public List<Overlay> getOverlays(int overlayMode)
  {
    if (overlayMode == ALL_OVERLAYS)
    {
      return new ArrayList<Overlay>(_overlays);
    }
    List<Overlay> result = new ArrayList<Overlay>();
    for (Overlay overlay : _overlays)
    {
      if ((overlayMode == PERMANENT_OVERLAYS && !overlay.isTemporary())
          || (overlayMode == TEMPORARY_OVERLAYS && overlay.isTemporary()))
      {
        result.add(overlay);
      }
    }
    return result;
  }

}
