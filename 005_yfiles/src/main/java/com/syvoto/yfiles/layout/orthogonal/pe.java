package com.syvoto.yfiles.layout.orthogonal;

/**
 * A step of the coordinate pipeline ({@link rc}) that moves every slot of both axes to the
 * smallest coordinate its distances allow, so that each row and column lies as close to the
 * origin as possible.
 */
class pe implements Compactor {
  @Override
  public void compact(QuasiOrthogonalShape shape, EdgeSlotMap horizontalSlots, EdgeSlotMap verticalSlots) {
    // The axes are independent: a slot's lowest coordinate depends only on distances within its
    // own map.
    rc.lowest(horizontalSlots);
    rc.lowest(verticalSlots);
  }
}
