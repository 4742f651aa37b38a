package jpdf.ability;

import java.util.Date;

/**
 * An object that shows the time it is printed, for example in a page header.
 */
public interface PrintTimeUpdateable {

    /**
     * Sets the print time to the current time.
     */
    public void updatePrintTime();

    /**
     * Sets the print time.
     * @param thePrintTime the print time.
     */
    public void updatePrintTime(Date thePrintTime);
}
