package jpdf.ability;

/**
 * A component that tells the gap to leave below it when it is printed in a list of components.
 */
public interface PrintGapGettable {

    /**
     * Gets the gap below this component.
     * @return the gap, in points.
     */
    public int getPrintGapBelow();
}
