package jpdf.ability;

import javax.swing.JTable;

/**
 * A table that can create a copy of its view to be printed.
 */
public interface CloneableViewTable {

    /**
     * Creates a copy of this table's view.
     * @return the copy.
     */
    public JTable cloneView();
}
