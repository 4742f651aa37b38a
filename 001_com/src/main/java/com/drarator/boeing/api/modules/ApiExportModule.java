/*
 * Exports elements of one type to a file through a tabular editor export built from the given
 * definitions, template and target sheet. It runs the export and returns null on every path.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.ui.plugins.tabulareditor.importexport.DynamicTabularEditorExport;
import com.drarator.aurora.ui.plugins.tabulareditor.importexport.TabularEditorSupplier;

import java.io.File;

public class ApiExportModule extends AbstractApiModule
{

	public ApiExportModule(AuroraInterfaceImpl client)
	{
		super(client);
	}

	public CommResult exportToFileViaTabularEditor(String elementType, String defsName, String templateFile, String outfile, int targetSheet, String targetSheetName)
	{
		// An anonymous subclass that overrides nothing, so the export gets the supplier's
		// inherited behavior.
		final TabularEditorSupplier teSupplier = new TabularEditorSupplier(){};

		DynamicTabularEditorExport exportItem = new DynamicTabularEditorExport("API TE export via: " + defsName, elementType,
																			   templateFile, targetSheet, targetSheetName,
																			   defsName, teSupplier);

		// Setting the output file in advance means doAction writes to outfile.
		exportItem.setPresetFile(new File(outfile));

		exportItem.doAction();

		// The export's outcome is not reported through the return value.
		return null;
	}
}
