/*
 * Implements every INodeMap accessor as a no-op: setters store nothing, and getters return null,
 * false, 0.0 or 0 whatever was set, so a subclass keeps these defaults for any accessor it leaves
 * alone.
 */
package com.syvoto.yfiles.algorithms;

abstract class AbstractNodeMap implements INodeMap
{
  @Override
  public void set(Object node, Object value)
  {
  }

  @Override
  public Object get(Object node)
  {
    return null;
  }

  @Override
  public void setBool(Object node, boolean value)
  {
  }

  @Override
  public boolean getBool(Object node)
  {
    return false;
  }

  @Override
  public void setDouble(Object node, double value)
  {
  }

  @Override
  public double getDouble(Object node)
  {
    return 0.0;
  }

  @Override
  public void setInt(Object node, int value)
  {
  }

  @Override
  public int getInt(Object node)
  {
    return 0;
  }
}
