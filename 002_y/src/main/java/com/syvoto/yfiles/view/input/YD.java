package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.INode;

/**
 * The obfuscated form of {@link INodeGridConstraintProvider}: the grid constraints for nodes, as
 * found in the lookup of an input mode context.
 */
public interface YD extends PA<INode> {
}
