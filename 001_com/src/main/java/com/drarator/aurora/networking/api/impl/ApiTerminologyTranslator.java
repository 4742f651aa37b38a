/*
 * Translates property names between API and Aurora terms through a TranslationMap that stores
 * Aurora names as the real side and API names as the display side. Subclasses fill it by
 * overriding initMappings, which the constructor calls after the map exists; an override runs
 * before the subclass's own field initializers.
 */
package com.drarator.aurora.networking.api.impl;

import com.drarator.aurora.util.terminology.TranslationMap;

public class ApiTerminologyTranslator
{
	protected TranslationMap _translationMap;

	public ApiTerminologyTranslator()
	{
		_translationMap = new TranslationMap();

		initMappings();
	}

	protected void initMappings()
	{
	}
	
	public void mapApiPropToAuroraProp( String apiProp, String auroraProp )
	{
		_translationMap.addEntry( auroraProp, apiProp );
	}

	public String getAuroraPropertyName( String apiPropName )
	{
		return _translationMap.getReal( apiPropName );
	}

	public String getApiPropertyName( String auroraPropName )
	{
		return _translationMap.getDisplay( auroraPropName );
	}
}
