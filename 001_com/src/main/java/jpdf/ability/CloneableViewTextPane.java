package jpdf.ability;

import javax.swing.JTextPane;

/**
 * A text pane that can create a copy of its view to be printed.
 */
public interface CloneableViewTextPane {

    /**
     * Creates a copy of this text pane's view.
     * @return the copy.
     */
    public JTextPane cloneView();
}
