package com.syvoto.B.B;

/**
 * A sheet: the sections and style ids of a shape, page or style.
 */
public interface J extends S {
  /** Returns the style element the given accessor reads for this sheet. */
  S Ă(Z master);

  /** Returns the accessor for the listed entry with the given id. */
  Z ā(String masterTypeName, String id);

  /** Returns the accessor of the named child. */
  Z ā(String masterTypeName, int index);

  /** Returns the style sheet parent, or null. */
  I ħ();

  /** Returns this sheet. */
  J Ă();

  /** Returns the style id used for the given style type. */
  Integer ć(int masterType);

  /** Returns the fill style id. */
  Integer ģ();

  /** Returns the line style id. */
  Integer Ė();

  /** Returns the text style id. */
  Integer Ĝ();

  /** Returns the indexed entry. */
  D_2 Ă(int index);

  /** Returns the number of entries read by Ă(int). */
  int ĕ();

  /** Returns the indexed entry. */
  X ă(int index);

  /** Returns the number of entries read by ă(int). */
  int Ĥ();

  /** Returns the indexed entry. */
  d Ą(int index);

  /** Returns the number of entries read by Ą(int). */
  int ĥ();

  /** Returns the section. */
  e ĝ();

  /** Returns the shadow fill section. */
  c ğ();

  /** Returns the foreign data section. */
  W Ě();

  /** Returns the indexed geometry row. */
  G Ć(int index);

  /** Returns the number of geometry rows. */
  int ę();

  /** Returns the section. */
  P Ğ();

  /** Returns the misc section. */
  N Ę();

  /** Returns the section. */
  L ė();

  /** Returns the protection section. */
  Q Ģ();

  /** Returns the indexed scratch section. */
  E ą(int index);

  /** Returns the number of scratch sections. */
  int ě();

  /** Returns the section. */
  a Ġ();

  /** Returns the indexed entry. */
  F ā(int index);

  /** Returns the number of entries read by ā(int). */
  int Ħ();

  /** Returns the XForm section. */
  O Ĕ();

  /** Returns the section. */
  R ġ();
}
