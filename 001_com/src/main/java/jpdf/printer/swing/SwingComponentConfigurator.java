package jpdf.printer.swing;

import java.awt.Component;
import java.awt.Container;

/**
 * Configures the components of a print clone for printing, before or instead of the built-in
 * configuration.
 *
 * @see PrintSwingUtility#setConfigurator(SwingComponentConfigurator)
 */
public interface SwingComponentConfigurator {

    /**
     * Configures a component for printing.
     * @param theContainer the container holding the component.
     * @param theComponent the component to configure.
     * @param theIndex the index of the component in the container.
     * @return <code>true</code> if the component is configured completely, so that the built-in
     *         configuration is skipped for it; <code>false</code> to apply the built-in
     *         configuration too.
     */
    public boolean configureForPrinting(Container theContainer, Component theComponent, int theIndex);
}
