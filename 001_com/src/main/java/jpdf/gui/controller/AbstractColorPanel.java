/*
 * Shared base for color option panels: it supplies a seven-color default foreground palette with a
 * default index, and keeps the PrintInfoHolder that subclasses read through getPrintInfoHolder.
 * The holder field starts null and changes only through setPrintInfoHolder.
 */
package jpdf.gui.controller;

import java.awt.Color;

import jpdf.gui.PrintInfoHolder;

/**
 * Abstract root class for those view panels controlling color
 * options.
 */
public abstract class AbstractColorPanel
	extends AbstractPrintOptionsControllerPanel
{
	/** The default foreground color palette list. */
	public static final Color[] DEFAULT_FOREGROUND_COLOR_LIST = new Color[] {
	                                                                         		  Color.BLACK,
	                                                                         		  Color.DARK_GRAY,
	                                                                         		  Color.GRAY,
	                                                                         		  Color.BLUE,
	                                                                         		  Color.RED,
	                                                                         		  Color.MAGENTA,
	                                                                         		  new Color(0x008000)
	                                                                         };
	/**
	 * Index 0 picks the first palette entry, Color.BLACK, as the initial foreground; it must stay
	 * below the palette length of 7.
	 */
	protected static final int DEFAULT_FOREGROUND_COLOR_INDEX = 0;

	
	// Print Info Holder
	private PrintInfoHolder printInfoHolder = null;

	
	public AbstractColorPanel(String theName) {
		super(theName);
	}
	
	/* Overrides method of AbstractPrintOptionsControllerPanel */
	protected PrintInfoHolder getPrintInfoHolder() {
		// Returns null until setPrintInfoHolder has been called.
		return this.printInfoHolder;
	}

	
	protected void setPrintInfoHolder(PrintInfoHolder theInfoHolder) {
		this.printInfoHolder = theInfoHolder;
	}
}
