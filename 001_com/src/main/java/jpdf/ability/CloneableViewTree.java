package jpdf.ability;

import javax.swing.JTree;

/**
 * A tree that can create a copy of its view to be printed.
 */
public interface CloneableViewTree {

    /**
     * Creates a copy of this tree's view.
     * @return the copy.
     */
    public JTree cloneView();
}
