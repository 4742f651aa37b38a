package y.A;

/**
 * A map that can both read and write values for keys.
 */
public interface O extends L, H {
}
