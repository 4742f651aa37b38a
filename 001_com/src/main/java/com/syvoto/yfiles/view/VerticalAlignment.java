package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Enumerator type describing how a line of text should align vertically within its layout box.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public enum VerticalAlignment {
  /**
   * No explicit values are given, so only the built-in ordinal identifies each constant.
   */
  CENTER,
  TOP,
  BOTTOM
}
