package y.G.K;

/**
 * The kind of a node for the layout, given by the node kind data provider
 * ({@link LayoutOptions#NODE_KIND_DPKEY}) or the default kind of the layout options. A node
 * of a plain kind is laid out compactly; see {@link ChainKind} for the nodes of a chain.
 */
interface NodeKind {
}
