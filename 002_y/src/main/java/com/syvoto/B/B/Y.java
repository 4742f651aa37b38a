package com.syvoto.B.B;

/**
 * A section of a sheet that holds cells.
 */
public interface Y extends S {
  /** Returns the sheet this section belongs to. */
  J Ă();

  /** Returns the index of this section. */
  Integer Ĺ();

  /** Returns the representative cell of this section. */
  H ĸ();

  /** Returns the member of this section read by the given accessor. */
  S ă(Z master);

  /** Returns the accessor of the named member, or null. */
  Z Ă(String name, int index);
}
