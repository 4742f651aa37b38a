package com.syvoto.yfiles.algorithms;

/**
 * A graph-like structure that provides data for its elements by key.
 */
public interface IGraphInterface {
  /**
   * Returns the data provider registered under the key, or <code>null</code>.
   */
  IDataProvider getDataProvider(Object providerKey);
}
