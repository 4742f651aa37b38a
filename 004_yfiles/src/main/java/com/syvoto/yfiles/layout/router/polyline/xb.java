package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that lets the grouped edges of a node share
 * their first segment, see {@link wb}.
 */
class xb extends wb {
}
