package jpdf.ability;

/**
 * A printable whose content can be aligned on the page.
 */
public interface ContentAlignable {

    /**
     * Tells whether the content can be aligned horizontally.
     * @return <code>true</code> if the content can be aligned horizontally.
     */
    public boolean isHorizontallyAlignable();

    /**
     * Tells whether the content can be aligned vertically.
     * @return <code>true</code> if the content can be aligned vertically.
     */
    public boolean isVerticallyAlignable();
}
