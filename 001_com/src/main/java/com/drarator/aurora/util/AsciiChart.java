/*
 * Named int constants for the ASCII codes of common punctuation characters; as interface fields
 * they are implicitly public, static and final.
 */
package com.drarator.aurora.util;

public interface AsciiChart {
    int EXCLAMATION = 33;
    int DOUBLE_QUOTE = 34;
    int POUND_SIGN = 35;
    int DOLLAR_SIGN = 36;
    int PERCENT_SIGN = 37;
    int AMPERSAND = 38;
    int SINGLE_QUOTE = 39;
    int LEFT_PAREN = 40;
    int RIGHT_PAREN = 41;
    int ASTERISK = 42;
    int PLUS = 43;
    int COMMA = 44;
    int HYPHEN = 45;
    int FORWARD_SLASH = 47;
    int COLON = 58;
    int AT_SIGN = 64;
    int LEFT_BRACKET = 91;
    int RIGHT_BRACKET = 93;
    int BACK_QUOTE = 96;
}
