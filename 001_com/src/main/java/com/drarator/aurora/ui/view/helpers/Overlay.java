package com.drarator.aurora.ui.view.helpers;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Represents a layer that can paint over a {@link Component}.
 */
public abstract class Overlay
{
  protected String _name;
  protected boolean _isTemporary;
  protected Component _component;

  /**
   * @param isTemporary true if this instance will be destroyable on "clean temporary overlays"
   *        call
   */
  public Overlay(boolean isTemporary)
  {
    _isTemporary = isTemporary;
  }

  /**
   * @param isTemporary true if this instance will be destroyable on "clean temporary overlays"
   *        call
   */
  public Overlay(String name, boolean isTemporary)
  {
    _name = name;
    _isTemporary = isTemporary;
  }

  @Override
  public String toString()
  {
    return getName();
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String description)
  {
    _name = description;
  }

  public void paint(Graphics g)
  {
    paint(g, 1);
  }

  /**
   * sliceNum starts at 1, which is what the single-argument paint passes.
   */
  public abstract void paint(Graphics g, int sliceNum);

  /**
   * Called by the handler after removal; empty by default.
   */
  public void clear()
  {

  }

  public boolean isTemporary()
  {
    return _isTemporary;
  }

  public void setComponent(Component component)
  {
    _component = component;
  }

  /**
   * Subclasses that paint in several slices override this; the default is one.
   */
  public int getNumSlices()
  {
    return 1;
  }

}
