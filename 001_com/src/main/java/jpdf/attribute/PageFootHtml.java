package jpdf.attribute;

import javax.print.attribute.Attribute;

/**
 * Class {@link PageFootHtml} provides the programming interface to set
 * an HTML text at the bottom of each output page.
 * <p>
 */
public class PageFootHtml extends PageHtmlSyntax implements PageFooterAttribute {

    /**
     * 
     */
    private static final long serialVersionUID = 120L;
    
    /*
     * Constructors
     */
    
    /**
     * Creates this PageFootHtml with the specified HTML string.
     * <p>
     * @param theHtmlString The specified HTML string.
     */
    public PageFootHtml(String theHtmlString) {
    	super(theHtmlString);
    }

    /**
     * Creates this PageFootHtml with the specified HTML string and scale factor.
     * <p>
     * @param theHtmlString The specified HTML string.
     * @param theScaleFactor The scale factor for the displayed document.
     */
    public PageFootHtml(String theHtmlString, float theScaleFactor) {
    	super(theHtmlString, theScaleFactor);
    }

    /*
     * Public methods
     */
    /*
     * (non-Javadoc)
     * @see jpdf.attribute.CloneableValueAttribute#cloneAttribute()
     */
    public Attribute cloneAttribute() {
    	// The copy keeps the HTML string and the scale factor.
    	return new PageFootHtml(HTML_STRING, SCALE_FACTOR);
    }
    
    /*
     * (non-Javadoc)
     * @see javax.print.attribute.Attribute#getCategory()
     */
    public final Class getCategory() {
        return PageFooterAttribute.class;
    }

    /*
     * (non-Javadoc)
     * @see javax.print.attribute.Attribute#getName()
     */    
    public final String getName() {
        return "@page-foot-html";
    }

    /*
     * (non-Javadoc)
     * @see jpdf.attribute.PageHtmlSyntax#toString()
     */
    public String toString() {
    	return "[HTML Page Footer]"; 
    }
    
    /*
     * Non public methods
     */
    /**
     * Returns a new PageFootHtml initialized with the 
     * deserialized serializable fields. 
     * <p> 
     * @return Deserialized member usable in the current JVM.
     */
    private Object readResolve() {
		// A scale factor of 0 means none was set, so the single-argument constructor supplies its
		// own default.
		if (SCALE_FACTOR == 0f) {
			// readResolve goes through a constructor so state not serialized is rebuilt for this
			// JVM.
			return new PageFootHtml(HTML_STRING);
		} else {
			return new PageFootHtml(HTML_STRING, SCALE_FACTOR);
		}
    }

}
