package jpdf.attribute;

import java.awt.Graphics2D;
import java.util.Locale;

import javax.print.attribute.Attribute;

import jpdf.manage.PrintParameterHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * Class {@link PageFootFirst2Last} is a PrintRequestAttribute to set
 * a different footer for first-page and 2-to-last-page.
 * <p>
 *
 */
public class PageFootFirst2Last implements PageFooterAttribute, CloneableValueAttribute,
		IndexedPageHeaderFooterAttribute {
    /**
	 * 
	 */
	private static final long serialVersionUID = 120L;
	
	/**
	 * The list of the two different footers, the first for the first page and the second for
	 * second-to-last-page.
	 */
	final PageFooterAttribute[] FOOTER_ATTRIBUTE;

    /*
     * Constructor
     */
    //-------------------
	
	/**
	 * Creates this PageFootFirst2Last for the specified first and 
	 * second-to-last-page footers.
	 * 
	 * @param theFirstPageFooter The footer for the first page.
	 * @param the2LastPageFooter The footer for second-to-last pages.
	 */
	public PageFootFirst2Last(PageFooterAttribute theFirstPageFooter, 
							  PageFooterAttribute the2LastPageFooter) {
		
		// Both footers are required, so print and getRequiredHeight can index either one without a
		// null check.
		if (theFirstPageFooter == null || the2LastPageFooter == null) {
			String theMsg = "Both the First-Page and Second-to-Last-Page footers must be specified.";
			throw new IllegalArgumentException(theMsg);
		}

		// Index 0 is the first-page footer and index 1 serves all later rows.
		FOOTER_ATTRIBUTE = new PageFooterAttribute[] {theFirstPageFooter, the2LastPageFooter};
	}

    /*
     * Public methods
     */
	//-------------------
	
	/*
	 * (non-Javadoc)
	 * @see jpdf.attribute.CloneableValueAttribute#cloneAttribute()
	 */
	public Attribute cloneAttribute() {
		PageFooterAttribute[] theFooterAttribute = new PageFooterAttribute[2];
		boolean isToClone = false;

		for (int ii = 0; ii < 2; ii++) {
			// Footers that cannot be cloned are shared between the original and the copy.
			if (FOOTER_ATTRIBUTE[ii] instanceof CloneableValueAttribute) {
				theFooterAttribute[ii] = 
					(PageFooterAttribute) ((CloneableValueAttribute) FOOTER_ATTRIBUTE[ii]).cloneAttribute();
				
				isToClone = true;
			} else {
				theFooterAttribute[ii] = FOOTER_ATTRIBUTE[ii];
			}
		}

		// When neither footer cloned, this instance itself is returned.
		return (isToClone) ?
				new PageFootFirst2Last(theFooterAttribute[0], theFooterAttribute[1]) :
				this;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object theObject) {
		if (!(theObject instanceof PageFootFirst2Last)) {
			return false;
		}

		// Footers are compared by position, so swapping first and later footers gives a different
		// attribute.
		if (!FOOTER_ATTRIBUTE[0].equals(((PageFootFirst2Last) theObject).FOOTER_ATTRIBUTE[0])) {
			return false;
		}

		if (!FOOTER_ATTRIBUTE[1].equals(((PageFootFirst2Last) theObject).FOOTER_ATTRIBUTE[1])) {
			return false;
		} 

		return true;
		
	}

	/**
     * Gets the category for this attribute.
     * <p> 
     * @return PageFooterAttribute.class
     */
    public final Class getCategory() {
        return PageFooterAttribute.class;
    }

	/*
	 * (non-Javadoc)
	 * @see jpdf.attribute.IndexedPageHeaderFooterAttribute#getFirstPageNoForCategory(int)
	 */
	public int getFirstPageNoForCategory(int theCategoryIndex) {
		// Category 0 begins at page 1; every other index begins at page 2.
		return (theCategoryIndex == 0) ? 1 : 2;
	}

	/*
     * (non-Javadoc)
     * @see javax.print.attribute.Attribute#getName()
     */
	public final String getName() {
        return "@page-foot-first-2last";
    }

	/*
	 * (non-Javadoc)
	 * @see jpdf.attribute.IndexedPageHeaderFooterAttribute#getPageCategoryTitles(java.util.Locale)
	 */
	public String[] getPageCategoryTitles(Locale theLocale) {
		String[] theTitles = new String[2];
		
		// Without a locale fixed English titles are used; with one, the locale itself is not
		// passed to the lookup.
		if (theLocale == null) {
			theTitles[0] = "First";
			theTitles[1] = "2 to Last";			
		} else {
			theTitles[0] = ResourceAdministrator.getLocalizedString("page.first");
			theTitles[1] = ResourceAdministrator.getLocalizedString("page.2ToLast");
		}

		return theTitles;
	}

	/*
	 * (non-Javadoc)
	 * @see jpdf.attribute.PageHeaderFooterAttribute#getRequiredHeight(int, jpdf.manage.PrintParameterHolder)
	 */
	public int getRequiredHeight(int theAvailableWidth,	PrintParameterHolder thePrintParamHolder) {
		int theIndex = 0;
		
		// With no parameter holder the first-page footer is used.
		if (thePrintParamHolder != null) {
			// Rows after the first use the second footer, e.g. row 1 uses index 0 and row 3 uses
			// index 1.
			if (thePrintParamHolder.getPageRowNo() > 1) {
				theIndex = 1;
			}
		}

		return FOOTER_ATTRIBUTE[theIndex].getRequiredHeight(theAvailableWidth, thePrintParamHolder);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Equal attributes have equal footer hashes, so the OR keeps hashCode consistent with
		// equals.
		return FOOTER_ATTRIBUTE[0].hashCode() | FOOTER_ATTRIBUTE[1].hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see jpdf.attribute.PageHeaderFooterAttribute#print(java.awt.Graphics2D, int, int, int, jpdf.manage.PrintParameterHolder)
	 */
	public int print(Graphics2D the2DGraphics, int theAvailableWidth,
			int theXShift, int theYShift,
			PrintParameterHolder thePrintParamHolder) {
		
		int theIndex = 0;
		
		if (thePrintParamHolder != null) {
			// Same selection as getRequiredHeight, so the measured and printed footer always
			// match.
			if (thePrintParamHolder.getPageRowNo() > 1) {
				theIndex = 1;
			}
		}

		return FOOTER_ATTRIBUTE[theIndex].print(
				the2DGraphics, theAvailableWidth, theXShift, theYShift, thePrintParamHolder);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuilder("[")
			.append(FOOTER_ATTRIBUTE[0].getClass().getName()).append(", ")
			.append(FOOTER_ATTRIBUTE[1].getClass().getName()).append("]")
			.toString();
	}
		
}
