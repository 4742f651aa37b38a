package jpdf.gui.component;

/**
 * An input component that takes over its input when it loses the focus. It is told so when the
 * focus leaves it without a focus event, for example when another tab is selected.
 */
public interface FocusLossUpdatable {

    /**
     * Takes over the input as if the focus had been lost.
     */
    public void lostFocus();
}
