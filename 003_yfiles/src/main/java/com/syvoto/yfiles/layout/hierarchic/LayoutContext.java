package com.syvoto.yfiles.layout.hierarchic;

/**
 * The context of a run of the hierarchic layout that its helpers, for example the handler of the
 * self-loops, take along to the objects they create for the nodes.
 */
interface LayoutContext {
}
