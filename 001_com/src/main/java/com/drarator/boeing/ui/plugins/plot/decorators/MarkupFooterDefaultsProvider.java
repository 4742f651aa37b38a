/*
 * Stores the markup footer's markup layer as a per-tab UI default. File names come from the tab's
 * "defaults subfolder" metadata. write serialises the layer's current MarkupState through the
 * settings export handler, and read turns such a stream back into a MarkupState.
 */
package com.drarator.boeing.ui.plugins.plot.decorators;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.ui.logic.defaults.AbstractUIDefaultsProvider;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;
import com.drarator.boeing.ui.plugins.barchart.component.MarkupOnlyPlotPanel;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class MarkupFooterDefaultsProvider extends AbstractUIDefaultsProvider<MarkupState> {
	private final SchedulingPlotPlugin _plot;
	private final MarkupOnlyPlotPanel _markupPanel;
	
	public MarkupFooterDefaultsProvider(final SchedulingPlotPlugin plot, final MarkupOnlyPlotPanel markupPanel) {
		_plot = plot;
		_markupPanel = markupPanel;
		// The metadata is looked up from the plot's tab, and both file-name methods read the
		// subfolder from it.
		_metaData = _plot == null ? null : AuroraTab.getMetadata(_plot);
	}
	
	@Override
	public String getTabTitle() {
		return _plot.getTabTitle();
	}
	
	@Override
	public String getRelativeFileName() {
		String subfolder = _metaData.getString("defaults subfolder");
		// String.valueOf turns a missing subfolder into "null"; subfolder "plots" gives
		// "plots/markup_footer".
		return new StringBuilder(String.valueOf(subfolder)).append("/markup_footer").toString();
	}
	
	@Override
	public String getFallbackFileName() {
		String subfolder = _metaData.getString("defaults subfolder");
		String runtimeDir = _plot.getConfigObject().getFullPath(KEY_FOR_UI_CONFIGURATION_PATH);
		// With runtime directory "/cfg" and subfolder "plots", this yields
		// "/cfg/plots/default.markup_footer".
		return new StringBuilder(String.valueOf(runtimeDir)).append("/").append(subfolder).append("/default.markup_footer").toString();
	}
	
	@Override
	public MarkupState read(String fileDescription, InputStream ins)
			throws IOException, FileConversionException, ClassNotFoundException {
		// The stream is buffered before parsing, and the cast requires the file to hold a
		// MarkupState.
		return (MarkupState)SettingsExportFileHandler.getInstance().readSettingsObject(fileDescription, new BufferedInputStream(ins));
	}

	@Override
	public void write(OutputStream out) throws IOException {
		MarkupState markupState = _markupPanel.getMarkupLayer().buildState();
		SettingsExportFileHandler.getInstance().writeSettingsObject(markupState, out);
	}

}
