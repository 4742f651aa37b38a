package com.drarator.boeing.api.ext;

import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.api.BoeingAuroraApi;

/**
 * Interface for API extensions.  Currently, the extension must implement the function
 * for each object.
 *
 */
public interface ApiExtension {
	
	/**
	 * Function that is called to perform some action on the API.
	 * @param api
	 * @param obj
	 * @return
	 */
	public Object performFunction(BoeingAuroraApi api, Object obj);
	
	/**
	 * Function that is called to get some configurations for the ApiExtension
	 * @default does nothing, but can be overriden
	 * @param config
	 */
	public default void initConfigurations(ConfigObject config) {}

}
