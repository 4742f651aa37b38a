package com.drarator.aurora.database.hibernate;

import com.drarator.aurora.CoreFacade;

import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;

/**
 * Builds the Hibernate configuration the application's database access runs on. The session
 * factory settings and the core mapping files come from the Hibernate configuration resource;
 * the connection URL, user and password come from the CoreFacade, where the application stores
 * them after reading its config or stored connection settings. Applications subclass this to
 * add their own mapping files in {@link #initMappings(Configuration)}.
 */
public class HibernateConfigFactory {

	/** Classpath resource holding the session factory settings and the core mappings. */
	public static final String CONFIG_RESOURCE = "/hibernate.cfg.xml";

	/**
	 * @return a new configuration with mappings and connection settings, ready to build a session
	 * factory from.
	 */
	public Configuration createConfiguration() {
		Configuration config = new Configuration();
		// Mappings come first because configure() loads the resource, whose connection values the
		// CoreFacade values must then override.
		initMappings(config);
		initConnection(config);
		return config;
	}

	/**
	 * Reads the configuration resource, which lists the core mapping files. Subclasses call this
	 * first and then add their own mapping files.
	 */
	protected void initMappings(Configuration config) {
		config.configure(CONFIG_RESOURCE);
	}

	/**
	 * Sets the connection values stored in the CoreFacade; a value that is not set there leaves
	 * the one from the configuration resource. Sessions are bound to the current thread unless
	 * the resource says otherwise.
	 */
	protected void initConnection(Configuration config) {
		// Only null means not set. An empty string would still override the resource.
		if (CoreFacade.getDatabaseUrl() != null) {
			config.setProperty(Environment.URL, CoreFacade.getDatabaseUrl());
		}
		if (CoreFacade.getDatabaseUsername() != null) {
			config.setProperty(Environment.USER, CoreFacade.getDatabaseUsername());
		}
		if (CoreFacade.getDatabasePassword() != null) {
			config.setProperty(Environment.PASS, CoreFacade.getDatabasePassword());
		}
		// Checked after the resource is loaded, so a context class named there is kept.
		if (config.getProperty(Environment.CURRENT_SESSION_CONTEXT_CLASS) == null) {
			config.setProperty(Environment.CURRENT_SESSION_CONTEXT_CLASS, "thread");
		}
	}
}
