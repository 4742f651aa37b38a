package com.drarator.aurora.ui.view;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TabPane;

import java.util.List;

/**
 * Builds the extra tabs (constraints, requirements, capacity ...) that an element editor shows
 * for the given element.
 */
public interface EditorTabFactory
{
	/**
	 * Returns the tabs for the element, or null when there is no element.
	 */
	List<TabPane> buildTabPanes(GuiModelElementWrapper guiWrapper, UserAuthority.UserLevel minUserLevel);
}
