package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.ILookup;

import javax.annotation.Nonnull;

/**
 * The base of markup extensions: objects that stand for a value in GraphML markup and create the
 * value when the markup is read.
 */
public abstract class MarkupExtension
{
  /**
   * Creates the value this extension stands for.
   * @param serviceProvider Gives access to the services of the reading process.
   */
  public abstract Object provideValue(@Nonnull ILookup serviceProvider);
}
