package jpdf.ability;

import javax.swing.JEditorPane;

/**
 * An editor pane that can create a copy of its view to be printed.
 */
public interface CloneableViewEditorPane {

    /**
     * Creates a copy of this editor pane's view.
     * @return the copy.
     */
    public JEditorPane cloneView();
}
