package com.dordelio.utils;

/**
 * Unicode characters for displaying symbols in the GUI.
 */
public interface UnicodeCharacters
{
    /**
     * The em dash and bullet code points, as char constants for use in labels.
     */
    public static final char EM_DASH = 0x2014;
    public static final char BULLET1 = 0x2022;
    
}
