package jpdf.ability;

import javax.swing.JComponent;

/**
 * A component that can create a copy of its view to be printed.
 */
public interface CloneableViewComponent {

    /**
     * Creates a copy of this component's view.
     * @return the copy.
     */
    public JComponent cloneView();
}
