/*
 * Reads a tab-separated help file, found through the import helper, and turns each row into an
 * HTML snippet keyed by the row's first column. It then sends the whole map, with the target from
 * setTarget, to the front end in one SetUiComponentHelp message. If the file is missing or reading
 * it fails, no message is sent. Cells that start with URL: or HELP: become links, and all other
 * cells are appended as plain text.
 */
package com.drarator.aurora.filing.fileimport.config;

import au.com.bytecode.opencsv.CSVReader;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class UiComponentHelpImporter {
	public static final String SET_UI_HELP_MSG = "SetUiComponentHelp";
	private static final String CSV_FILE = "UI_Component_Help.txt";
	private String _target;
	private ConfigImportHelpers _importHelper = new ConfigImportHelpers();

	public void setTarget(String target) {
		this._target = target;
	}

	/**
	 * Call setTarget before this; otherwise the message carries a null "target".
	 */
	public void readPropertyConfigurations(ConfigObject config, ConfigImportMessagingHelper messenger) {
		String fullPath = _importHelper.getFullImportFile(CSV_FILE, config);
		Optional<List<String[]>> optionalCsvRows = getCsvRows(fullPath);
		if(!optionalCsvRows.isPresent()) {
			return;
		}
		Map<String, String> helpHtmlMap = new HashMap<String, String>();
		// Rows are applied in file order, so a later row with the same key replaces an earlier one
		// in the map.
		optionalCsvRows.get().forEach(csvRow -> addHelpMapping(helpHtmlMap, csvRow));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("helpHtmlMap", helpHtmlMap);
		params.put("target", this._target);
		messenger.sendMessageToFrontEnd(new AuroraMessage(SET_UI_HELP_MSG, params));
	}

	private Optional<List<String[]>> getCsvRows(String fullPath) {
		List<String[]> csvRows = null;

		// A missing file, or an IOException while reading, leaves csvRows null. The empty Optional
		// then makes readPropertyConfigurations return without sending anything.
		if (FileManager.generalizedResourceExists(fullPath)) {
			try (Reader reader = new FileReader(fullPath); CSVReader csvReader = new CSVReader(reader, '\t');) {
				csvRows = csvReader.readAll();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return Optional.ofNullable(csvRows);
	}

	private void addHelpMapping(Map<String, String> helpHtmlMap, String[] csvRow) {
		// A row with only a key and no help text is reported and skipped, so it adds no map entry.
		if (csvRow.length < 2) {
			System.err.println("Invalid CSV row - must have at least two columns: " + Arrays.asList(csvRow));
			return;
		}
		String helpAccessKey = csvRow[0];
		StringBuilder sb = new StringBuilder();
		// Cells are joined with no separator between them. For example, ["btnSave", "Saves the
		// file.", "HELP:Intro|intro"] becomes "<html>Saves the file.<br><a
		// href="HELP:intro">Intro</a></html>".
		for (int i = 1; i < csvRow.length; i++) {
			String cellStr = csvRow[i];
			boolean isExternalUrl = cellStr.startsWith("URL:");
			boolean isAuroraHelp = cellStr.startsWith("HELP:");
			if (isExternalUrl || isAuroraHelp) {
				// Prefix is included
				Pair<String, String> anchorTextAndHref = getAnchorTextAndHref(cellStr, isExternalUrl);
				String href = anchorTextAndHref.second;
				String text = anchorTextAndHref.first;
				sb.append(String.format("<br><a href=\"%s\">%s</a>", href, text));
			} else {
				sb.append(cellStr);
			}
		}
		String html = String.format("<html>%s</html>", sb.toString());
		helpHtmlMap.put(helpAccessKey, html);
	}

	private Pair<String, String> getAnchorTextAndHref(String cellStr, boolean isExternalUrl) {
		// href is used as both the text and the URL if only one is provided
		String prefix = isExternalUrl ? "URL:" : "HELP:";
		// The body after the prefix is trimmed and split on "|". The first part is the text and
		// the second is the href, and any further parts are ignored. With no "|", the whole body
		// serves as both. The prefix is then put back on the href, so "URL:a|b" yields text "a"
		// and href "URL:b".
		String linkBody = cellStr.substring(prefix.length()).trim();
		String[] split = linkBody.split("\\|");
		String href;
		String text;
		if (split.length > 1) {
			text = split[0].trim();
			href = split[1].trim();
		} else {
			href = linkBody;
			text = linkBody;
		}
		href = prefix + href;
		return new Pair<String, String>(text, href);
	}
}
