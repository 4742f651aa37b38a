package com.syvoto.yfiles.graph;

/**
 * The obfuscated form of {@link IContextLookupChainLink}: one link of a lookup chain, as the
 * obfuscated code refers to it. Every {@link IContextLookupChainLink} is one.
 */
public interface mA {
}
