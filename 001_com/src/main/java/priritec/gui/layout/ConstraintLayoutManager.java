package priritec.gui.layout;

import java.awt.Component;
import java.awt.LayoutManager;

/**
 * Interface used to flag a layout manager as using constraints.
 *
 */
public interface ConstraintLayoutManager extends LayoutManager
{

    /**
     * Method to get the constraints for the specified component.
     *
     * @param theComponent     Component being managed by the layout.
     *
     * @return Constraints for an object managed by the layout.
     */
    public Object getConstraints(Component theComponent);

} // End ConstraintLayoutManager interface
