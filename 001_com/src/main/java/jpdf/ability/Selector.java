package jpdf.ability;

/**
 * Selects objects, for example the printers of a list to which an operation applies.
 */
public interface Selector {

    /**
     * Tells whether the object is selected.
     * @param theObject the object to test.
     * @return <code>true</code> if the object is selected.
     */
    public boolean isSelected(Object theObject);
}
