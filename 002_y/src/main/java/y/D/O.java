package y.D;

/**
 * An element of an option structure: an option item, a section of items, or an editor row that
 * shows an item. It marks the types whose instances an option structure may hold.
 */
interface O {
}
