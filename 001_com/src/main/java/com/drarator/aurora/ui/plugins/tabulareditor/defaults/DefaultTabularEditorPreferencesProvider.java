/*
 * Lets the UI defaults machinery save and restore the tabular editor's preferences. It names a
 * relative settings file and a fallback file under the runtime configuration directory. Both write
 * and read go through the shared SettingsExportFileHandler: write saves the context's current
 * preferences, and read returns a new object without applying it.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.defaults;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorContext;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences;
import com.drarator.aurora.util.ConfigObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultTabularEditorPreferencesProvider implements
		UIDefaultsProvider<TabularEditorPreferences> {

	private final TabularEditorContext _context;

	private final AuroraTab _tab;

	private final ConfigObject _config;

	public DefaultTabularEditorPreferencesProvider(
			final TabularEditorContext editor, final ConfigObject config,
			final AuroraTab tab) {
		_context = editor;
		_config = config;
		_tab = tab;
	}

	@Override
	public String getTabTitle() {
		return _tab.getTabTitle();
	}

	@Override
	public String getRelativeFileName() {
		return "table/configuration";
	}

	@Override
	public String getFallbackFileName() {
		// The fallback is the full path of the "RuntimeConfigDir" setting followed by
		// "/table/default.table".
		final String runtimeDir = _config
				.getFullPath("RuntimeConfigDir");
		return new StringBuilder().append(runtimeDir)
				.append("/table/default.table").toString();
	}

	@Override
	public void write(final OutputStream out) throws IOException {
		SettingsExportFileHandler.getInstance().writeSettingsObject(
				_context.getPreferences(), out);
	}

	@Override
	public TabularEditorPreferences read(final String fileDescription,
			final InputStream ins) throws IOException,
			FileConversionException, ClassNotFoundException {
		// The input is buffered before reading; the cast throws ClassCastException if the stream
		// holds another settings type.
		return (TabularEditorPreferences) SettingsExportFileHandler
				.getInstance().readSettingsObject(fileDescription,
						new BufferedInputStream(ins));
	}

}
