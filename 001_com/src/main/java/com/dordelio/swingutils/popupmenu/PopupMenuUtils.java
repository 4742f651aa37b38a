package com.dordelio.swingutils.popupmenu;

import javax.swing.JPopupMenu;

public class PopupMenuUtils {

	/**
	 * Returns true if the last menu item is a separator.
	 */
	public static boolean lastMenuItemIsSeparator(JPopupMenu popupMenu) {
		// Throws if the menu is empty, because the index becomes -1.
		return popupMenu.getComponent(popupMenu.getComponentCount() - 1) instanceof JPopupMenu.Separator;
	}

}
