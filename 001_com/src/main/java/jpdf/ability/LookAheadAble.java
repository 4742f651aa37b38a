package jpdf.ability;

/**
 * A printable that can tell whether there is more data to print after the last printed page,
 * without knowing its page count.
 */
public interface LookAheadAble {

    /**
     * Tells whether there is data left for more pages.
     * @return <code>true</code> if more data is available.
     */
    public boolean isMoreDataAvailable();
}
