/*
 * Holds a SchedulingGui helper that drives display work. initGui must be called before createPlot,
 * which otherwise throws, and isInitialized reports whether a helper has been set.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.ConfigObject;

public class ApiDisplayModule extends AbstractApiModule
{
	/*******************************************************
	 *		DATA
	 */
	protected SchedulingGui _helper;

	/*******************************************************
	 *		C'tors
	 */

	public ApiDisplayModule(AuroraInterfaceImpl client)
	{
		super(client);
	}

	/*******************************************************
	 *		Helper Accessors
	 */

	public boolean isInitialized()
	{
		if(_helper != null) return true;
		return false;
	}

	public void initGui(SchedulingGui helper)
	{
		// The helper is stored before create runs, so isInitialized returns true even if create or
		// initializePrinting later throws.
		_helper = helper;

		// do heavyweight setup
		ConfigObject config = GuiFacade.getGuiDataModel().getConfigObject();
		// Setup uses the shared GUI data model's config, and printing is initialized only after
		// create.
		_helper.create(config);

		_helper.initializePrinting();
	}

	/*****************************************************************
	 *************************************************************
	 * DATA METHODS; ACCESS THE DATA, OR IS RELATED SERVICES
	 */
	public AuroraTab createPlot(String plotType) throws Exception
	{
		// Fails immediately if initGui has not been called.
		if(_helper == null) throw new Exception("Display helper has not been initialized; call initGui with the desired type of helper before trying to use it");

		// The new plot is added to the shared GUI data model, and the tab that the helper returns
		// is handed back.
		AuroraTab newPlot = _helper.addNewPlot(plotType, GuiFacade.getGuiDataModel());

		return newPlot;
	}
}
