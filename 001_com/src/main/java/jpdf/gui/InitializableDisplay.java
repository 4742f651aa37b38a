package jpdf.gui;

/**
 * A display that has to be initialized after its print options have been initialized.
 */
public interface InitializableDisplay {

    /**
     * Initializes the display.
     */
    public void initializeDisplay();
}
