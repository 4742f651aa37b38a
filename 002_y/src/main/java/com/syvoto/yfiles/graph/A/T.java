package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.builder.IdProvider;

/**
 * Gives the id (key) of a data item, as the obfuscated builder code refers to it; every such
 * provider is an {@link IdProvider}.
 */
@FunctionalInterface
public interface T<TDataItem> extends IdProvider<TDataItem> {
}
