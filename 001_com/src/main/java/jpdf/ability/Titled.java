package jpdf.ability;

/**
 * An object that has a title, for example a document to be printed.
 */
public interface Titled {

    /**
     * Gets the title.
     * @return the title.
     */
    public String getTitle();
}
