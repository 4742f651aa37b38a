package jpdf.report;

import java.util.ArrayList;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

/**
 * A report section made of a single content component, optionally
 * preceded by a section header and followed by a section footer.
 * Before being added, the content component is assigned the name
 * determined by {@link #computeContentComponentName(JComponent)}.
 *
 */

public class ComponentSectionOptions extends AbstractSectionOptions {
// Instance Variables:
    public final JComponent SECTION_COMPONENT;
        // this section's content component (required)

// Constructors:
    /**
     * @param theAttributeSet   the print request attributes used to print
     *      the given component.
     * @param sectionComponent  the content component
     *      to be printed in this section
     */
    public ComponentSectionOptions(
            PrintRequestAttributeSet theAttributeSet,
            JComponent sectionComponent) {
        // Only the single-argument constructor is exposed here, so header and footer must be set
        // afterwards through the setters.
        super(theAttributeSet);
        SECTION_COMPONENT = sectionComponent;
    }

// Helper Methods:
    /**
        This method builds the section that is a single component with
        a section header if the header builder is set and a section
        footer if the footer builder is set.
     */
    @Override
    public int addSectionComponents(ArrayList theComponentList) {
        // assign a name to the content component if it does not have a name
        SECTION_COMPONENT.setName(computeContentComponentName(
            SECTION_COMPONENT));
        // The name is set on the component itself every time this runs, and a null result clears
        // it; a name set earlier is kept because computeContentComponentName checks getName first.
        return addSectionComponents(theComponentList, SECTION_COMPONENT);
    }
}
