/*
 * Reads and writes the barchart's markup state as a defaults file. The constructor takes the tab
 * metadata from the plugin, and both file-name methods build their paths from its "defaults
 * subfolder" value. Reading deserializes a settings object and casts it to MarkupState. Writing
 * captures the live markup layer's state and serializes it with the same file handler.
 */
package com.drarator.boeing.ui.plugins.barchart.defaults;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.ui.logic.defaults.AbstractUIDefaultsProvider;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.plugins.barchart.component.BarchartPlotPlugin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultBarchartMarkupProvider  extends AbstractUIDefaultsProvider<MarkupState>{
	
	private final BarchartPlotPlugin _plugin;
	private final ConfigObject _config;
	
	public DefaultBarchartMarkupProvider(BarchartPlotPlugin plugin, ConfigObject config) {
		_plugin = plugin;
		_config = config;
		// Metadata stays null when no plugin is given, and both file-name methods dereference it,
		// so those calls need a non-null plugin.
		_metaData = (_plugin == null) ? null : AuroraTab.getMetadata(_plugin);
	}
	
	@Override public String getTabTitle() {   return _plugin.getTabTitle();  }
	@Override public String getRelativeFileName() {   
		String defaultsSubfolder = _metaData.getString("defaults subfolder");
		// With a subfolder value of "S", the relative name is "S/markup".
		return defaultsSubfolder + "/markup";  
	}
	@Override public String getFallbackFileName() {   
		String defaultsSubfolder = _metaData.getString("defaults subfolder");
		String runtimeDir = _config.getFullPath(KEY_FOR_UI_CONFIGURATION_PATH);
		// With runtime directory "R" and subfolder "S", the fallback is "R/S/default.markup".
		return runtimeDir + "/" + defaultsSubfolder + "/default.markup";
	}    

	@Override
	public MarkupState read(String filename, InputStream ins) throws IOException, FileConversionException, ClassNotFoundException {
		// The stream is wrapped in a buffer before reading. A file holding some other settings
		// type fails the cast with ClassCastException.
		return (MarkupState) SettingsExportFileHandler.getInstance().readSettingsObject(filename, new BufferedInputStream(ins));
	}

	@Override
	public void write(OutputStream out) throws IOException {
		// The state is built at call time from the current markup components, so the output
		// reflects what is on screen now.
		MarkupState depMarkupState = _plugin.getPlotDisplay().getMarkupHeader().getMarkupLayer().buildState();
		SettingsExportFileHandler.getInstance().writeSettingsObject(depMarkupState, out);
	}
}
