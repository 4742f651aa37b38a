package com.syvoto.yfiles.view;

/**
 * The obfuscated form of {@link IHighlightIndicatorInstaller}: it installs the visual that shows an
 * item as highlighted. Items offer it in their lookup.
 */
public interface rA extends e {
}
