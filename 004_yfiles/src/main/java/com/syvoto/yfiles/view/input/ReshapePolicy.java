package com.syvoto.yfiles.view.input;

/**
 * How a reshape keeps the aspect ratio of the item it resizes.
 */
public enum ReshapePolicy {
  /** The aspect ratio is not kept. */
  NONE,
  /** The width decides; the height follows it. */
  HORIZONTAL,
  /** The height decides; the width follows it. */
  VERTICAL,
  /** The smaller of the two scale factors decides. */
  MINIMUM,
  /** The greater of the two scale factors decides. */
  MAXIMUM,
  /** The mouse location is projected onto the diagonal of the item. */
  PROJECTION
}
