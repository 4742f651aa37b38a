package jpdf.ability;

import javax.swing.JTextArea;

/**
 * A text area that can create a copy of its view to be printed.
 */
public interface CloneableViewTextArea {

    /**
     * Creates a copy of this text area's view.
     * @return the copy.
     */
    public JTextArea cloneView();
}
