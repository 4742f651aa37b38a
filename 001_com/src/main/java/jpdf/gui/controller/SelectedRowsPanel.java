package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.SelectedRows;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * Panel that controls the document selected rows option.
 *
 * <p>If the document has selected rows only, select this option.  Otherwise, 
 * all document rows are included in the print job.
 * 
 * @see SelectedRows
 */
public class SelectedRowsPanel extends AbstractImmediateUpdateCheckBoxPanel {

	/**
	 * Convenience constructor that instantiates an object
	 * with default components: English labeling for the outer panel, 
	 * an identically named checkbox, and a center location for the checkbox
	 * within the panel.  Optionally, the panel can be configured for 
	 * additional immediate updating behavior.
	 * 
	 * @param isUpdatedImmediately   {@code true} if this panel is 
	 *                               immediately added as an observer 
	 *                               for the printer service.  
	 *                               {@code false}, otherwise.
	 */
	public SelectedRowsPanel (boolean isUpdatedImmediately) {
		// The English title is used for both the panel and its checkbox.
		this ("Selected Rows Only", isUpdatedImmediately, BorderLayout.CENTER);
	}
	
	/**
	 * Convenience constructor that instantiates an object
	 * with a locale-based panel title and default components: 
	 * an identically named checkbox, and a center location for the checkbox
	 * within the panel.  Optionally, the panel can be configured for 
	 * additional immediate updating behavior.
	 * 
	 * @param theLocale             Locale for localized panel names.
	 * @param isUpdatedImmediately  {@code true} if this panel is 
	 *                              immediately added as an observer  
	 *                              for the printer service.  
	 *                              {@code false}, otherwise.
	 */
	public SelectedRowsPanel (Locale theLocale, boolean isUpdatedImmediately) {
		// theLocale is not passed on; the string comes from ResourceAdministrator alone.
		this (ResourceAdministrator.getLocalizedString ("selectedRows"), isUpdatedImmediately, BorderLayout.CENTER);
	}
	
	/**
	 * Convenience constructor that instantiates an object
	 * with a custom title and default components: an identically named 
	 * checkbox, and a center location for the checkbox within the panel.
	 * Optionally, the panel can be configured for 
	 * additional immediate updating behavior.
	 * 
	 * @param theName               Name of the panel and its checkbox.
	 * @param isUpdatedImmediately  {@code true} if this panel is  
	 *                              immediately added as an observer    
	 *                              for the printer service.  
	 *                              {@code false}, otherwise.
	 */
	public SelectedRowsPanel (String theName, boolean isUpdatedImmediately) {
		this (theName, isUpdatedImmediately, BorderLayout.CENTER);
	}
	
	/**
	 * Instantiates a panel that holds a checkbox.
	 *  
	 * @param theName                      Name of the panel and its checkbox.
	 * @param isUpdatedImmediately         {@code true} if this panel is  
	 *                                     immediately added as an observer    
	 *                                     for the printer service.  
	 *                                     {@code false}, otherwise.
	 * @param theBorderLayoutConstraint    BorderLayout constraint for the check box.
	 */
	public SelectedRowsPanel (String theName, boolean isUpdatedImmediately, String theBorderLayoutConstraint) {
		// The base class receives only the name, and the layout is set up afterwards in
		// initializeContents.
		super (theName);
		initializeContents (theName, isUpdatedImmediately, theBorderLayoutConstraint);
	}
	
	/**
     * Initialize this panel's contents with the values designated
     * by the printing options.
     *
     * @param theInfoHolder   Printing options container.  Cannot be null.
     */
	@Override
	public void initializePrintOptions (PrintInfoHolder theInfoHolder) {
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet ();
		SelectedRows             theSelectedRowsAttribute = null;
		
		setPrintInfoHolder (theInfoHolder);
		theSelectedRowsAttribute = (SelectedRows) thePrintRequestAttributeSet.get (SelectedRows.class);
		if (theSelectedRowsAttribute != null) {
			// When the set has no SelectedRows, the checkbox keeps the default given to
			// createControlCheckBox.
			getControlCheckBox().setSelected (theSelectedRowsAttribute.equals (SelectedRows.TRUE));
		}
		
		initializeUpdatableContainer (theInfoHolder);
	}

	/**
     * Update the designated printing options container with the current
     * panel setting.
     *
     * @param theInfoHolder   Printing options container.  Cannot be null.
     *
     * @return  {@code true} if the printing options were updated and {@code false} if they were not.
     */
	@Override
	public boolean updatePrintOptions (PrintInfoHolder theInfoHolder) {
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet ();
		
		// The attribute is always written, even when it is unchanged, so after an update the set
		// always holds an explicit SelectedRows value.
		thePrintRequestAttributeSet.add (getControlCheckBox().isSelected () ? 
				                         SelectedRows.TRUE : SelectedRows.FALSE);
		
		updateUpdatableContainer (theInfoHolder);
		return true;
	}
	
	/**
	 * Initial contents layout for this container.
	 * 
	 * @param theTitle                     Panel and check box title.
	 * @param isUpdatedImmediately         {@code true} if this panel is  
	 *                                     immediately added as an observer    
	 *                                     for the printer service.  
	 *                                     {@code false}, otherwise.
	 * @param theBorderLayoutConstraint    BorderLayout constraint for the check box.
	 */
	private void initializeContents (String theTitle, boolean isUpdatedImmediately, String theBorderLayoutConstraint) {
		setLayout (new BorderLayout (7, 7));
		// The checkbox starts from the attribute's default value until initializePrintOptions
		// loads a stored one.
		add (createControlCheckBox (theTitle, isUpdatedImmediately, SelectedRows.getDefaultValue ()), theBorderLayoutConstraint);
	}
	
	
}
