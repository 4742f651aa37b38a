package jpdf.attribute;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JComponent;

import jpdf.manage.PrintParameterHolder;

import priritec.system.constant.SystemConstant;

/**
 * Base class for the syntax of a PrintRequestAttribute with a JComponent value.
 * <p>
 * It is used as base for syntaxes of header and footer attributes.
 * 
 */
public abstract class PageComponentSyntax implements Serializable, CloneableValueAttribute,
		PageHeaderFooterAttribute {
    /**
     * 
     */
    private static final long serialVersionUID = 120L;
    
    /**
     * The JComponent used as target. 
     */
    final transient JComponent TARGET_COMPONENT;

    /*
     * Constructor
     */
    //-------------------
    
    /**
     * Creates a PageComponentSyntax for the specified JComponent.
     * 
     * @param theComponent
     *            The specified JCompnent.
     */
    public PageComponentSyntax(JComponent theComponent) {
        // The component is held by reference, not copied, so later changes to it show up in every
        // print and in equals and hashCode.
        TARGET_COMPONENT = theComponent;
    }

    /*
     * Public methods
     */
    //----------

    /**
     * Determines whether theObject is equal to this attribute. This indicates
     * whether the specified attribute and this attribute have the same values.
     * Returns the true boolean value if and only if theObject is a
     * PageComponentSyntax having the same value as this attribute.
     * <p>
     * @param theObject
     *            Object to compare to.
     * @return True if theObject is the same as this.
     */
    public boolean equals(Object theObject) {
        // Any PageComponentSyntax subclass can match here, so a header and a footer wrapping the
        // same component compare equal.
        if (!(theObject instanceof PageComponentSyntax)) {
            return false;
        }
        
        // Equality is identity of the wrapped component, which keeps it consistent with hashCode
        // below.
        if (TARGET_COMPONENT == ((PageComponentSyntax) theObject).TARGET_COMPONENT) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see jpdf.attribute.PageHeaderFooterAttribute#getRequiredHeight(int,
     * jpdf.manage.PrintParameterHolder)
     */
    public int getRequiredHeight(int theAvailableWidth,
            PrintParameterHolder thePrintParamHolder) {
        // The preferred size is read before validate and resizing, so the height returned is the
        // one the component reported on entry.
        Dimension thePreferredSize = TARGET_COMPONENT.getPreferredSize();

        // The component is resized to the available width and its
        // preferred height, and the preferred height is returned.
        TARGET_COMPONENT.validate();

        // Visibility is toggled off and on around setSize, and the component is left visible
        // afterwards.
        TARGET_COMPONENT.setVisible(false);

        // Only the width follows the page; the height stays the preferred one, e.g. a width of 500
        // and a preferred height of 30 give a 500 by 30 component.
        TARGET_COMPONENT.setSize(theAvailableWidth, thePreferredSize.height);

        TARGET_COMPONENT.setVisible(true);

        return thePreferredSize.height;
    }

    /**
     * Returns a hash code value for this attribute.
     * <p>
     * @return Hash code vaule for this attribute.
     */
    public int hashCode() {
        // Throws NullPointerException if the component was null, as getRequiredHeight and print
        // also would.
        return TARGET_COMPONENT.hashCode();
    }

    /*
     * (non-Javadoc)
     * @see jpdf.attribute.PageHeaderFooterAttribute#print(java.awt.Graphics2D,
     * int, int, int, jpdf.manage.PrintParameterHolder)
     */
    public int print(Graphics2D the2DGraphics, int theAvailableWidth,
            int theXShift, int theYShift, PrintParameterHolder thePrintParamHolder) {
        // Stays null unless the clip is saved below, and is only restored under the same
        // condition.
        Rectangle theOriginalClip = null;
        boolean isToReplaceMarkers = (thePrintParamHolder != null);
        int theHeight = 0;
        
        if (isToReplaceMarkers) {
            // This compares references, not contents, so only the very same string instance turns
            // marker replacement off.
            isToReplaceMarkers = (thePrintParamHolder.title != "[[No Replace]]");
        }

        if (isToReplaceMarkers) {
            // Replace possible markers in the JComponent
            replaceMarkers(thePrintParamHolder);
        }
        
        // Validate the component before painting it
        TARGET_COMPONENT.validate();

        // A component never laid out has height 0 and is sized through getRequiredHeight instead.
        theHeight = TARGET_COMPONENT.getHeight();

        if (theHeight == 0) {
            // If the height is not available, compute it
            theHeight = getRequiredHeight(theAvailableWidth, thePrintParamHolder);
        }

        // Footers receive the y of their bottom edge; e.g. a y-shift of 700 and a height of 30
        // paint from 670.
        if (this instanceof PageFooterAttribute) {
            // The y-shift of a footer is given for its bottom,
            // hence move it up by the drawn height.
            theYShift -= theHeight;
        }

        // The clip is saved before translate, so it is in the caller's coordinates when restored.
        if (SystemConstant.RUNNING_VM_1_4) {
            // Save the current clip, to restore it after painting
            theOriginalClip = the2DGraphics.getClipBounds();
        }

        // Shift the component slightly to the right
        theXShift += 2;

        // The shifted x of 2 is also the one undone below, so the translation fully reverses.
        the2DGraphics.translate(theXShift, theYShift);

        if (SystemConstant.RUNNING_VM_1_4) {
            // Clipping happens after translate, so the height is measured from the component's own
            // top.
            clipToHeight(the2DGraphics, theHeight);
        }

        TARGET_COMPONENT.paint(the2DGraphics);

        // Restore the drawing-coordinates system
        the2DGraphics.translate(-theXShift, -theYShift);

        if (SystemConstant.RUNNING_VM_1_4) {
            // Restore the original clip
            the2DGraphics.setClip(theOriginalClip);
        }

        // Markers are restored only when they were replaced, so each replaceMarkers call has
        // exactly one matching restoreMarkers.
        if (isToReplaceMarkers) {
            // Restore the replaced markers
            restoreMarkers();
        }

        return theHeight;
    }

    /**
     * Returns a String representation of this attribute.
     * If the JComponent has a name defined, that is returned enclosed in '[' ']';
     * otherwise, the class name of the JComponent is returned enclosed in '[' ']'.
     * <p>
     * @return A String representation of this attribute.
     */
    public String toString() {
        // A null name falls back to the class name; an empty name is kept and gives "[]".
        String theComponentString = TARGET_COMPONENT.getName();

        if (theComponentString == null) {
            theComponentString = TARGET_COMPONENT.getClass().getName();
        }

        return new StringBuilder("[").append(theComponentString).append("]").toString();
        
    }

    /*
     * Non public methods
     */
    //------------------

    /**
     * Replaces possible markers in the JComponent.
     * The elements into the JComponent must be substituted, if they are text elements,
     * and saved for the restore.
     * <p>
     * @param thePrintParamHolder
     *              The PrintParameterHolder containing the values for markers.
     */
	protected abstract void replaceMarkers(PrintParameterHolder thePrintParamHolder);

	/**
	 * Restores the possible marker substitutions in the JComponent.
	 */
	protected abstract void restoreMarkers();

    /**
     * Restricts a Graphics2D to a maximum Y-height.
     * The default implementation does nothing.
     * <p>
     * @param theGraphics2D The Graphics2D to restrict.
     * @param theHeight The Y-height to restrict to.
     */
    void clipToHeight(Graphics2D theGraphics2D, int theHeight) {
    	// Only called when running on a Java 1.4 or later VM
    }
}
