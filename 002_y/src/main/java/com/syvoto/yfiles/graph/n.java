package com.syvoto.yfiles.graph;

/**
 * Gives the memento support that records the state of an item, as the obfuscated code refers to
 * it; every such provider is an {@link IMementoSupportProvider}.
 */
@FunctionalInterface
public interface n<T> extends IMementoSupportProvider<T> {
}
