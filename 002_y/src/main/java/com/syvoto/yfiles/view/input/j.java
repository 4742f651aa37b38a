package com.syvoto.yfiles.view.input;

/**
 * Which clicks a {@link ClickInputMode} reports when the user clicks twice in quick succession.
 */
public enum j {
  /** Only the double click is reported; a single click is reported once no second click came. */
  DOUBLE_CLICK_ONLY,
  /** Both single clicks and then the double click are reported. */
  BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK,
  /** The first single click and then the double click are reported, but not the second click. */
  INITIAL_SINGLE_AND_DOUBLE_CLICK
}
