/*
 * A check-box panel that controls whether the page header is printed on the first page. The four
 * constructors all lead to the last one, which builds the box with a default state.
 * initializePrintOptions sets the box from the header-inclusion attribute for page index 0 in the
 * holder's attribute set. updatePrintOptions writes the box state back as a PageHeaderOnFirstPage
 * value.
 */
package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.PageHeaderIncludedAttribute;
import jpdf.attribute.PageHeaderOnFirstPage;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class PageHeaderOnFirstPagePanel extends
        AbstractImmediateUpdateCheckBoxPanel {

    /**
     * Uses the fixed English title and places the box in the center of the layout.
     */
    public PageHeaderOnFirstPagePanel (boolean isUpdatedImmediately) {
        this ("On First Page", isUpdatedImmediately, BorderLayout.CENTER);
    }

    public PageHeaderOnFirstPagePanel (Locale theLocale,
            boolean isUpdatedImmediately) {
        // The title is looked up by the resource key "onFirstPage".
        this(ResourceAdministrator.getLocalizedString ("onFirstPage"),
             isUpdatedImmediately, BorderLayout.CENTER);
    }

    public PageHeaderOnFirstPagePanel (String theName,
            boolean isUpdatedImmediately) {
        this (theName, isUpdatedImmediately, BorderLayout.CENTER);
    }

    public PageHeaderOnFirstPagePanel (String theName,
            boolean isUpdatedImmediately, String theBorderLayoutConstraint) {

        super (theName);
        initializeContents (theName, isUpdatedImmediately,
                theBorderLayoutConstraint);
    }

    @Override
    public void initializePrintOptions (PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet theAttributeSet = theInfoHolder
                .getAttributeSet ();
        PageHeaderIncludedAttribute theHeaderIncludedAttribute = null;

        setPrintInfoHolder (theInfoHolder);
        theHeaderIncludedAttribute = (PageHeaderIncludedAttribute) theAttributeSet
                .get (PageHeaderIncludedAttribute.class);

        // If the set holds no such attribute, the box keeps the default state it was given at
        // construction.
        if (theHeaderIncludedAttribute != null) {
            // Page index 0 is read as the first page.
            getControlCheckBox ().setSelected (
                    theHeaderIncludedAttribute.isHeaderIncludedOnPage (0));
        }

        initializeUpdatableContainer (theInfoHolder);
    }

    @Override
    public boolean updatePrintOptions (PrintInfoHolder theInfoHolder) {
        PrintRequestAttributeSet theAttributeSet = theInfoHolder
                .getAttributeSet ();

        // Adding replaces any PageHeaderOnFirstPage value already in the set, since an attribute
        // set keeps one value per category.
        theAttributeSet.add (getControlCheckBox ().isSelected () ? 
                PageHeaderOnFirstPage.TRUE : 
                PageHeaderOnFirstPage.FALSE);
        updateUpdatableContainer (theInfoHolder);

        // Always reports success, because nothing here can be rejected.
        return true;
    }

    private void initializeContents (String theTitle, boolean isUpdatedImmediately, 
            String theBorderLayoutConstraint) {

        setLayout (new BorderLayout (7, 7));
        // The box starts from PageHeaderOnFirstPage's default value.
        add (createControlCheckBox (theTitle, isUpdatedImmediately, 
                PageHeaderOnFirstPage.getDefaultValue ()), 
                theBorderLayoutConstraint);
    }

}
