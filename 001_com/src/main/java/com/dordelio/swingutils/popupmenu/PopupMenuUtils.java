package com.dordelio.swingutils.popupmenu;

import javax.swing.JPopupMenu;

public class PopupMenuUtils {

	/**
	 * Returns true if the last menu item is a separator.
	 */
	public static boolean lastMenuItemIsSeparator(JPopupMenu popupMenu) {
		// Returns false if the menu is empty, because there is no last item.
		return popupMenu.getComponentCount() > 0
				&& popupMenu.getComponent(popupMenu.getComponentCount() - 1) instanceof JPopupMenu.Separator;
	}

}
