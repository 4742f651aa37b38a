package jpdf.attribute;

import javax.print.attribute.PrintRequestAttribute;

/**
 * Pages wide and pages tall to fit the content onto. Whether this applies is controlled separately
 * by FitToPagesSelected.
 */
public class FitToPages
    extends SizeSyntax
    implements PrintRequestAttribute {



    private static final long serialVersionUID = 120L;



    /**
     * Create a new fit to pages attribute with the specified number of
     *  pages.
     *
     * @param thePagesWide The the number of pages to wide to fit the content
     *  on.
     * @param thePagesTall The the number of pages to tall to fit the content
     *  on.
     */
    public FitToPages (int thePagesWide, int thePagesTall) {
    	// The two counts are passed on to SizeSyntax as given; nothing here checks their range.
    	super(thePagesWide, thePagesTall);
    }



    /**
     * Returns true if this attribute is a FitToPages
     *  attribute with the same value of this attribute.
     *
     * @param theObject The attribute set to compare with.
     */
    public boolean equals(Object theObject) {
        // This keeps equality limited to FitToPages, so other SizeSyntax attributes with the same
        // size do not match.
        if (!(theObject instanceof FitToPages)) {
            return false;
        }

        return super.equals(theObject);
    }




    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return FitToPages
     */
    public final Class getCategory() {
        return FitToPages.class;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@fit-to-pages"
     */
    public final String getName() {
        return "@fit-to-pages";
    }



}
