package jpdf.printer;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JTree;

/**
 * The default {@code Printer} builder class for
 * {@code JComponent} objects.
 * <P>
 * Tables, trees and text components get a specialized
 * {@code Printer} object;
 * for everything else, a {@code CloneableGenericComponentPrinter}
 * will be used.</p>
 * <P>
 * The components are not cloned, so they must not be part of
 * the visible GUI.</p>
 */
public class DefaultComponentPrinterBuilder
    implements ComponentPrinterBuilder
{
    /**
     * Default Constructor.</p>
     */
    public DefaultComponentPrinterBuilder()
    {
    }



    /**
     * Creates the {@code AbstractComponentPrinter} object for
     * the given {@code JComponent}.
     *
     * @param theComponent  The {@code JComponent} being used
     *        for a {@code Printer} object.
     * @param theTitle   The title for this page(s) of printing.
     * @return A new {@code AbstractComponentPrinter} object.
     */
    @Override
    public AbstractComponentPrinter buildComponentPrinter(JComponent theComponent,
                                                          String theTitle)
    {
        // Print mode 1 is used by the default Builder.
        return buildNoCloneComponentPrinter(
            theComponent, theTitle, 1);
    }



    /**
     * Creates a {@code Printer} object for the given
     * {@code JComponent}, checking that
     * the {@code JComponent} is not showing on screen.
     * <P>
     * This method does <B>not</B> clone the given
     * {@code JComponent} object.  The implied behavior of
     * this is that the given {@code JComponent} is unique
     * and only used for its returned {@code Printer} object.</p>
     *
     * @param theComponent  The {@code JComponent} being used
     *        for a {@code Printer} object.
     * @param theTitle   The title for this page(s) of printing.
     * @param thePrintMode   The print mode passed to the
     *        {@code CloneableGenericComponentPrinter} used for
     *        components without a specialized {@code Printer}.
     * @return A new {@code AbstractComponentPrinter} object.
     * @throws IllegalStateException  Thrown if the component is showing
     *         on the screen.
     */
    public static AbstractComponentPrinter buildNoCloneComponentPrinter(
        JComponent theComponent, String theTitle, int thePrintMode)
    {
        // The returned Printer.
        AbstractComponentPrinter thePrinter = null;

        // A disparity has been detected and a message attached.
        String theMsg = null;

        // Check if component is being displayed on the screen.
        if (theComponent.isShowing())
        {
            // The Component is printed in place rather than cloned, so changing it for print would
            // disturb a visible GUI.
            theMsg = "This method can only be used to create a Printer for a "
                     + "component created solely for printing purposes.  The "
                     + "component to be printed cannot be displayed on the "
                     + "screen.  This component is showing on the screen: "
                     + theComponent.getClass().getName();
            // This check runs before any Printer is built; a null Component fails with a
            // NullPointerException before reaching it.
            throw new IllegalStateException(theMsg);
        }

        // Tables are special.
        if (theComponent instanceof JTable)
        {
            // Create a TableComponentPrinter object for this JTable
            // without cloning it.
            thePrinter = new TableComponentPrinter(
                (JTable) theComponent, theTitle, false, true);
        }

        // Trees are special.
        else if (theComponent instanceof JTree)
        {
            // Create a TreeComponentPrinter object for this JTree.
            thePrinter = new TreeComponentPrinter(
                (JTree) theComponent, theTitle);
        }

        // TextAreas are special.
        else if (theComponent instanceof JTextArea)
        {
            // Create a TextAreaPrinter object for this JTextArea
            // without cloning it.
            thePrinter = new TextAreaPrinter(
                (JTextArea) theComponent, theTitle, false, true);
        }

        // JTextPane objects get their own Printer, configured for printing.
        else if (theComponent instanceof JTextPane)
        {
            // Create a TextPanePrinter object for this JTextPane
            // without cloning it.
            thePrinter = new TextPanePrinter(
                (JTextPane) theComponent, theTitle, false, true);
        }

        // Other JEditorPane objects get their own Printer, configured for printing.
        else if (theComponent instanceof JEditorPane)
        {
            // Create an EditorPanePrinter object for this JEditorPane
            // without cloning it.
            thePrinter = new EditorPanePrinter(
                (JEditorPane) theComponent, theTitle, false, true);
        }

        // For any JComponent, we use a Printer object for "generic" JComponents.
        else
        {
            // Create a CloneableGenericComponentPrinter object using the given
            // component, without cloning it.
            thePrinter = new CloneableGenericComponentPrinter(
                theComponent, theTitle, thePrintMode, false, true);
        }

        // Return the new Printer object.
        return thePrinter;
    }
}
