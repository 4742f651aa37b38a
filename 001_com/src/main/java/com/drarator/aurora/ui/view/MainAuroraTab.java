/*
 * Base class for main tabs. Subclasses implement reset, which receives the data model, the user
 * settings and a first-time flag. Closing can be switched on or off at runtime, and moving the tab
 * to a split display or a composite tab is always refused.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.util.ConfigObject;

public abstract class MainAuroraTab extends AuroraTab {
	private static final long serialVersionUID = -5110140219999425588L;

	public abstract void reset(SchedulingGuiDataModel dataModel, ConfigObject userProps, boolean isFirstTime);

	/**
	 * Starts as true, so the tab may close until setAllowedToClose(false) is called.
	 */
	private boolean _allowedToClose = true;

	public void setAllowedToClose(boolean allowedToClose)
	{
		_allowedToClose = allowedToClose;
	}
	@Override
	public boolean isAllowedToClose()
	{
		return _allowedToClose;
	}

	@Override
	public boolean canTransferToSplitDisplay()
	{
		return false;
	}
	@Override
	public boolean canTransferToCompositeTab()
	{
		return false;
	}
}
