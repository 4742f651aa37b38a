package com.syvoto.yfiles.algorithms;

/**
 * A map that gives read and write access to data associated with objects.
 */
public interface IDataMap extends IDataProvider, IDataAcceptor {
}
