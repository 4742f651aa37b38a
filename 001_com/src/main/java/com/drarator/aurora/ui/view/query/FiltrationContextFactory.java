/*
 * Picks the factory that builds FiltrationContexts through one static instance, which install
 * replaces and create fills lazily with DefaultFiltrationContextFactory.
 */
package com.drarator.aurora.ui.view.query;

public abstract class FiltrationContextFactory {
	public static final String QUERYING = "QueryFilter"; 
	public static final String TABULAR = "TabularFilter"; 
	
	private static FiltrationContextFactory _instance = null; 
	
	public static void install(FiltrationContextFactory factory) {
		_instance = factory; 
	}
	
	public static FiltrationContext create(String type) {
		// A factory installed before the first create is kept; otherwise the default is installed
		// here and reused afterwards.
		if (_instance == null)
			_instance = new DefaultFiltrationContextFactory(); 

		return _instance.createImpl(type);
		
	}

	public abstract FiltrationContext createImpl(String type); 
	
	
	
}
