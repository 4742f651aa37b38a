/*
 * Builds an ordered list of plugin menu categories, each a name and the item names in display
 * order. The config constructor reads a properties file from the runtime config directory. Each
 * key becomes a category, and its value is split on commas into that category's ordering. If the
 * file is missing or cannot be read, the constructor logs the problem and the list stays empty.
 * Categories can also be appended in code with addCategory.
 */
package com.drarator.aurora.ui.plugins.menu;

import com.google.common.collect.Lists;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.OrderedProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to describe the ordering of custom menu items in the view
 */
public class PluginMenuOrdering {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(PluginMenuOrdering.class);
	
	public static class Category {
		public String name;
		public String[] ordering;
		public Category(String name, String... ordering) {
			this.name = name;
			this.ordering = ordering;
		}
	}
	
	private final List<Category> categories = Lists.newArrayList();
	
	public PluginMenuOrdering() {
		
	}
	
	public PluginMenuOrdering(ConfigObject config, String configFileName) {
		try {
			final String runtimeDir = config.getFullPath("RuntimeConfigDir");
			final String target = runtimeDir + File.separator + configFileName;
			// A missing file is not an error: the constructor returns early and no categories are
			// added.
			if (!FileManager.generalizedResourceExists(target)) {
				LOGGER.warn("Could not load plugin menu ordering configuration: {}. All plugin menu items will be uncategorized", configFileName);
				return;
			}
			final InputStream in = FileManager.generalizedGetStream(target);
			final Properties props = new OrderedProperties();
			props.load(in);
			
			for(final Enumeration<?> propertyNames = props.propertyNames(); propertyNames.hasMoreElements();) {
				String propertyName = (String) propertyNames.nextElement();
				final String orderedString = props.getProperty(propertyName);
				// Whitespace around each comma is dropped, so a value of "a , b,c" gives the
				// ordering ["a", "b", "c"].
				final String[] orderedList = orderedString.split("\\s*,\\s*");
				
				this.categories.add(new PluginMenuOrdering.Category(propertyName, orderedList));
			}
			
		} catch (IOException e) {
			LOGGER.error(String.format("Could not load plugin menu ordering configuration: %s. All plugin menu items will be uncategorized", configFileName), e);
			LOGGER.warn("");
		}
	}
	
	/**
	 * Returns this so calls can be chained; the same category may be added more than once.
	 */
	public PluginMenuOrdering addCategory(Category category) {
		this.categories.add(category);
		return this;
	}
	
	public Iterable<Category> getCategories() {
		return this.categories;
	}
}
