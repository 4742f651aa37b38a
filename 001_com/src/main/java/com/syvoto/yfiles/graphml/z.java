package com.syvoto.yfiles.graphml;

/**
 * The obfuscated form of the {@link GraphMLIOHandler}. The markup registries look up the packages
 * they register through the class loader of this class, i.e. where the GraphML classes live.
 */
public class z extends GraphMLIOHandler
{
}
