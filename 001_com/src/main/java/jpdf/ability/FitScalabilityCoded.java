package jpdf.ability;

/**
 * An object supporting the FIT scaling property can implements this interface. 
 * And also, this interface defines the constant for the FIT scaling setting.
 */
public interface FitScalabilityCoded {
    
    /** Code definition of FIT scalability setting: none (no fitting) */
    public static final int FIT_SCALING_NONE = 0;
    
    /** Code definition of FIT scalability setting: fitting image to page size. */
    public static final int FIT_SCALING_FULL = 1;

    /** Code definition of FIT scalability setting: fit to one page wide. */
    public static final int FIT_SCALING_ONE_PAGE_WIDE = 2;

    /** Code definition of FIT scalability setting: horizontal fitting. */
    public static final int FIT_SCALING_HORIZONTAL = 3;

    /** Code definition of FIT scalability setting: vertical fitting. */
    public static final int FIT_SCALING_VERTICAL = 4;

    /**
     * Gets the code for the FIT scalability setting.
     * @return one of: {@link #FIT_SCALING_NONE}, {@link #FIT_SCALING_FULL}, {@link #FIT_SCALING_ONE_PAGE_WIDE}, {@link #FIT_SCALING_HORIZONTAL}, or {@link #FIT_SCALING_VERTICAL}.
     */
    public int getFitScalingSupportCode();
}
