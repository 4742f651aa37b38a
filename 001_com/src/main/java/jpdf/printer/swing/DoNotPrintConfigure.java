package jpdf.printer.swing;

/**
 * A component that implements this interface is left as it is when a container is configured for
 * printing.
 *
 * @see PrintSwingUtility#configureForPrinting(java.awt.Container, java.awt.Graphics2D)
 */
public interface DoNotPrintConfigure {
}
