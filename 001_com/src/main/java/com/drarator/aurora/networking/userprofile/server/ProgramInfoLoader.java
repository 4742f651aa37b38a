/*
 * Reads runtimeDir/programs.txt into ProgramInfo entries grouped by category. Each program is a
 * block that starts with a start_program line and ends with an end_program line, and its
 * name=value lines set name, category and database_access. Blank lines and lines starting with %
 * are skipped. If no stream can be opened, an empty map is returned. A block that lacks any of the
 * three keys stops loading with an exception.
 */
package com.drarator.aurora.networking.userprofile.server;

import com.google.common.io.Closer;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.networking.userprofile.ProgramInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgramInfoLoader {
	private static final Logger LOGGER = LoggerFactory.getLogger(ProgramInfoLoader.class);
	
	protected String _programsFileName;
	
	
	public ProgramInfoLoader(String runtimeDir) {
		_programsFileName = runtimeDir + File.separator + "programs.txt";
	}
	
	
	public Map<String, List<ProgramInfo>> loadPrograms() throws Exception {
		Closer closer = Closer.create();
		
		// The LinkedHashMap keeps categories in the order they first appear in the file.
		Map<String, List<ProgramInfo>> catToProgramMap = new LinkedHashMap<String, List<ProgramInfo>>();
		try {
			InputStream is = FileManager.generalizedGetStream(_programsFileName);
			if (is != null) {
				BufferedReader reader = closer.register(new BufferedReader(new InputStreamReader(is)));
				ProgramInfo program;
				while ((program = parseNextProgram(reader)) != null) {
					String cat = program.getCategory();
					List<ProgramInfo> progsOfCat = catToProgramMap.get(cat);
					if (progsOfCat == null) {
						progsOfCat = new ArrayList<ProgramInfo>();
						catToProgramMap.put(cat, progsOfCat);
					}
					progsOfCat.add(program);
				}
			}
		}
		catch (IOException ioe) {
			// The IOException thrown for a badly formed block is also wrapped here, with its
			// message kept.
			throw new Exception("I/O error loading programs: " + ioe.getMessage(), ioe);
		} finally {
			try {
				// Closes the reader and the stream under it. When no stream was opened, nothing is
				// registered and nothing is closed.
				closer.close();
			} catch (IOException e) {
				LOGGER.warn("Closing stream", e);
			}
		}
		
		return catToProgramMap;
	}
	
	
	protected ProgramInfo parseNextProgram(BufferedReader reader) throws IOException {
		String nextLine = null;
		// Lines before start_program are ignored. If the input ends first, null is returned, which
		// ends the loop in loadPrograms.
		while ((nextLine = getNextLine(reader)) != null) {
			if ("start_program".equalsIgnoreCase(nextLine)) {
				break;
			}
		}
		if (nextLine != null) {
			String name = null;
			String category = null;
			Boolean databaseAccess = null;
			// If the input ends without end_program, the fields gathered so far are still checked.
			while (nextLine != null && !"end_program".equalsIgnoreCase(nextLine)) {
				// Only the first two pieces are used, so "name=a=b" gives "a". Spaces around "="
				// are kept, so the key in "name = x" does not match. "name=" gives one piece and
				// is ignored.
				String[] tokens = nextLine.split("=");
				if (tokens.length > 1) {
					String key = tokens[0];
					String val = tokens[1];
					if ("name".equalsIgnoreCase(key)) {
						name = val;
					}
					else if ("category".equalsIgnoreCase(key)) {
						category = val;
					}
					else if ("database_access".equalsIgnoreCase(key)) {
						// Boolean.valueOf gives true only for "true" in any letter case, so "yes"
						// gives false.
						databaseAccess = Boolean.valueOf(val);
					}
				}
				nextLine = getNextLine(reader);
			}
			// All three keys are required. When a key appears again, the later value wins.
			if (name != null && category != null && databaseAccess != null) {
				return new ProgramInfo(name, category, databaseAccess);
			}
			String msg = String.format("Improperly formatted program. Name = %s, category = %s, database access = %s", name, category, databaseAccess);
			throw new IOException(msg);
		}
		
		return null;
	}
	
	
	protected String getNextLine(BufferedReader reader) throws IOException {
		String nextLine = null;
		while ((nextLine = reader.readLine()) != null) {
			// Trimming happens before the comment check, so "  % note" counts as a comment.
			nextLine = nextLine.trim();
			if (nextLine.length() > 0 && (!isComment(nextLine))) {
				break;
			}
		}
		return nextLine;
	}
	
	
	protected boolean isComment(String line) {
		return line.startsWith("%");
	}
}
