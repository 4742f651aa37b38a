/*
 * Shows a set of text options as FormLabels, one per string in array order, each carrying an icon,
 * inside a panel whose layout the constructors pick: a single column, a row with a horizontal gap,
 * a grid, or a supplied LayoutManager. Every constructor ends in the one taking a LayoutManager,
 * which builds the labels once. The three setters later walk the children and change only those
 * that are FormLabels. The static default icon-text gap is read only while labels are built, so
 * changing it affects panels created afterwards, not existing ones.
 */
package jpdf.report.form;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.Icon;

import jpdf.report.form.label.FormLabel;

import priritec.gui.layout.ColLayout;
import priritec.gui.layout.RowLayout;

public class SelectionIconPanel extends FormPanel {
	/**
	 * Shared by every panel; only initializeContents reads it.
	 */
	private static int defaultIconTextGap = 2;
	
	public SelectionIconPanel(String theIconText, Icon theSelectionIcon, Font theFont) {
		// A single option is laid out as a row with horizontal gap 0.
		this(new String[] {theIconText}, theSelectionIcon, theFont, 0);
	}
	
	public SelectionIconPanel(String[] theIconText, Icon theSelectionIcon, Font theFont) {
		// Without selection flags every label gets theSelectionIcon, and the unselected icon
		// passed on is null and never used.
		this(theIconText, null, theSelectionIcon, null, theFont, new ColLayout(1));
	}
	
	public SelectionIconPanel(String[] theIconText, boolean[] isSelected, Icon theSelectedIcon,
		Icon theUnselectedIcon, Font theFont) {
		this(theIconText, isSelected, theSelectedIcon, theUnselectedIcon, theFont, new ColLayout(1));
	}
	
	public SelectionIconPanel(String[] theIconText, Icon theSelectionIcon, Font theFont, int theHorizontalGap) {
		this(theIconText, null, theSelectionIcon, null, theFont, new RowLayout(2,
			1,theHorizontalGap));
	}
	
	public SelectionIconPanel(String[] theIconText, boolean[] isSelected, Icon theSelectedIcon,
		Icon theUnselectedIcon, Font theFont, int theHorizontalGap) {
		this(theIconText, isSelected, theSelectedIcon, theUnselectedIcon, theFont, new RowLayout(2,
			1,theHorizontalGap));
	}
	
	public SelectionIconPanel(String[] theIconText, Icon theSelectionIcon, Font theFont, int theNoRows, int theNoCols) {
		// GridLayout is built with zero gaps, and it throws IllegalArgumentException if theNoRows
		// and theNoCols are both 0.
		this(theIconText, null, theSelectionIcon, null, theFont, new GridLayout(theNoRows, theNoCols));
	}
	
	public SelectionIconPanel(String[] theIconText, boolean[] isSelected, Icon theSelectedIcon,
		Icon theUnselectedIcon, Font theFont, int theNoRows, int theNoCols) {
			this(theIconText, isSelected, theSelectedIcon, theUnselectedIcon, theFont, new GridLayout(theNoRows,
				theNoCols));
	}
	
	public SelectionIconPanel(String[] theIconText, boolean[] isSelected, Icon theSelectedIcon,
		Icon theUnselectedIcon, Font theFont, LayoutManager theLayoutManager) {
		super(theLayoutManager);
		
		initializeContents(theIconText, isSelected, theSelectedIcon, theUnselectedIcon,	theFont);
	}

	public static int getDefaultIconTextGap() {
		return defaultIconTextGap;
	}

	public static void setDefaultIconTextGap(int theDefaultGap) {
		SelectionIconPanel.defaultIconTextGap = theDefaultGap;
	}
	
	/**
	 * Only FormLabel children change; any other component in the panel is skipped.
	 */
	public void setHorizontalTextPosition(int thePosition) {
		Component[] theComponentList = getComponents();
		for (int ii=0; ii<theComponentList.length; ii++) {
			if (theComponentList[ii] instanceof FormLabel) {
				((FormLabel)theComponentList[ii]).setHorizontalTextPosition(thePosition);
			}
		}
	}
	
	public void setIconTextGap(int theGap) {
		// Change the gap between text and icon in each Label.
		Component[] theComponentList = getComponents();
		for (int ii=0; ii<theComponentList.length; ii++) {
			if (theComponentList[ii] instanceof FormLabel) {
				((FormLabel)theComponentList[ii]).setIconTextGap(theGap);
			}
		}
	}

	public void setVerticalTextPosition(int thePosition) {
		Component[] theComponentList = getComponents();
		for (int ii=0; ii<theComponentList.length; ii++) {
			if (theComponentList[ii] instanceof FormLabel) {
				((FormLabel)theComponentList[ii]).setVerticalTextPosition(thePosition);
			}
		}
	}

	private void initializeContents(String[] theIconText, boolean[] isSelected, Icon theSelectedIcon,
		Icon theUnselectedIcon, Font theFont) {
		FormLabel theFormLabel = null;
		Icon theIcon = null;
		int theIconTextGap = getDefaultIconTextGap();
		
		// With flags, isSelected needs at least as many entries as theIconText or the loop throws
		// ArrayIndexOutOfBoundsException, and extra flags are ignored; texts {"Yes","No"} with
		// flags {true,false} give Yes with the selected icon and No with the unselected one.
		if (isSelected != null) {
			// Use these Icons as selection icons for each text option.
			for (int ii=0; ii<theIconText.length; ii++) {
				theIcon = isSelected[ii] ? theSelectedIcon : theUnselectedIcon;
				theFormLabel = new FormLabel(theIconText[ii], theFont, theIcon);
				theFormLabel.setIconTextGap(theIconTextGap);
				add(theFormLabel);
			}
			// Returning here keeps the loop below from adding a second set of labels.
			return;
		}
		
		// Without flags every label shows theSelectedIcon and theUnselectedIcon is ignored; an
		// empty text array leaves the panel empty.
		for (int ii=0; ii<theIconText.length; ii++) {
			theFormLabel = new FormLabel(theIconText[ii], theFont, theSelectedIcon);
			theFormLabel.setIconTextGap(theIconTextGap);
			add(theFormLabel);
		}
	}
}
