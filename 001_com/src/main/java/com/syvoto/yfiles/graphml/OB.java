package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;

import org.w3c.dom.Node;

/**
 * Event data for an XML node that is about to be read: listeners may inspect and change the node,
 * e.g. to migrate markup of older versions, before it is parsed.
 */
public final class OB implements IEventArgs
{
  private final Node xmlNode;

  /**
   * Creates the event data for the given node.
   */
  public OB(@Nonnull Node xmlNode)
  {
    this.xmlNode = xmlNode;
  }

  /**
   * Gets the XML node that is about to be read.
   */
  @Nonnull
  public Node ƕ()
  {
    // Returns the node that was passed in, not a copy, so a listener's changes are made to that
    // node itself.
    return xmlNode;
  }
}
