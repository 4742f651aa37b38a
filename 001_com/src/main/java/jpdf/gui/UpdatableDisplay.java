package jpdf.gui;

/**
 * A display that can be brought up to date with the current print options.
 */
public interface UpdatableDisplay {

    /**
     * Updates the display.
     */
    public void updateDisplay();
}
