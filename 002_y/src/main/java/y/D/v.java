package y.D;

/**
 * Something that offers a fixed list of choices, such as an enumeration item ({@link aA}) or an
 * editor of one.
 */
interface v {
  /** Returns a copy of the choices. */
  Object[] Ğ();
}
