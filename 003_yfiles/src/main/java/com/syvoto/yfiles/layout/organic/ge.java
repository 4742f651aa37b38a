package com.syvoto.yfiles.layout.organic;

/**
 * The force a rule computes for a node, under the short name of the obfuscated rules; every
 * {@link ForceResult} is one.
 */
interface ge {
}
