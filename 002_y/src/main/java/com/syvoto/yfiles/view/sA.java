package com.syvoto.yfiles.view;

/**
 * The obfuscated form of {@link DefaultSelectionModel}: the default selection model, which keeps the
 * selected items in the order in which they were selected.
 * @param <T> The type of the items.
 */
public class sA<T> extends DefaultSelectionModel<T> implements kA<T> {
}
