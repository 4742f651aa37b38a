package jpdf.ability;

import javax.print.attribute.AttributeSet;

/**
 * An object that is to be informed when an attribute set has been updated, for example by a print
 * dialog.
 */
public interface AttributeSetUpdateObserver {

    /**
     * Called after the attribute set has been updated.
     * @param theUpdatedAttributeSet the updated attribute set.
     * @param theUpdater the object that updated the attribute set.
     */
    public void updatedAttributeSet(AttributeSet theUpdatedAttributeSet, Object theUpdater);
}
