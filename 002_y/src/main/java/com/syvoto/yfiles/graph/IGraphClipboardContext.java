package com.syvoto.yfiles.graph;

/**
 * The context of a clipboard operation on a graph that is handed to the {@link IClipboardHelper} and
 * {@link IClipboardIdProvider} of the items that are copied, cut or pasted.
 */
public interface IGraphClipboardContext {
}
