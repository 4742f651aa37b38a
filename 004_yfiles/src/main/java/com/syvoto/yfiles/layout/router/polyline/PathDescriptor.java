package com.syvoto.yfiles.layout.router.polyline;

/**
 * The layout settings used for one path request of an edge: a copy of the settings of the edge,
 * so that a request can change them without affecting the edge or its other requests.
 */
public class PathDescriptor extends EdgeLayoutDescriptor {
  /**
   * Creates a descriptor with the settings of the given one.
   */
  public PathDescriptor(EdgeLayoutDescriptor settings) {
    // Takes over the settings from the given descriptor into this one, once, at creation.
    copySettings(settings, this);
  }
}
