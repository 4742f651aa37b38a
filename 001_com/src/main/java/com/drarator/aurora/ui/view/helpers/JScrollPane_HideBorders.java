/*
 * Scroll pane that reports no border while neither scroll bar is visible, and the normal border
 * otherwise; the constructors only forward to JScrollPane.
 */
package com.drarator.aurora.ui.view.helpers;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * A JScrollPane that by default only displays borders if scroll bars are visible.
 */
public class JScrollPane_HideBorders extends JScrollPane {

	private static final long serialVersionUID = 1079912054775856964L;

	public JScrollPane_HideBorders() {
        super();
    }

    public JScrollPane_HideBorders(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }

    public JScrollPane_HideBorders(Component view) {
        super(view);
    }

    public JScrollPane_HideBorders(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
    }
    
    /**
     * Evaluated on every call, so the border follows scroll bar visibility as it changes; the
     * stored border itself is never cleared.
     */
    @Override
    public Border getBorder() {
		if (!getVerticalScrollBar().isVisible() && !getHorizontalScrollBar().isVisible()) {
	    	return null;
		}
		
		return super.getBorder();
    }
}
