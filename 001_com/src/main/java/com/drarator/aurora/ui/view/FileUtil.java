package com.drarator.aurora.ui.view;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks and cleans up file names typed by the user, so saved files get names every platform
 * accepts.
 */
public class FileUtil
{
	/** Characters that may not appear in a file name. */
	public static final String ILLEGAL_FILENAME_CHARACTERS = "\\ / : * ? \" < > |";

	public static final String ILLEGAL_FILENAME_ERROR_MESSAGE =
		"A file name cannot contain any of the following characters: " + ILLEGAL_FILENAME_CHARACTERS;

	/**
	 * Also matches ASCII control characters (\x00–\x1F, \x7F), which ILLEGAL_FILENAME_CHARACTERS
	 * does not list.
	 */
	private static final Pattern PROBLEM_CHARACTERS = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");

	/** Names that Windows reserves for devices, with or without an extension. */
	private static final Pattern RESERVED_NAMES = Pattern.compile("(con|prn|aux|nul|com[1-9]|lpt[1-9])(\\..*)?");

	private FileUtil()
	{
	}

	/**
	 * Replaces every character not allowed in file names by the replacement; null stays null.
	 */
	public static String replaceProblemCharacters(String name, String replacement)
	{
		if (name == null)
			return null;
		// The replacement is quoted, so "$" or "\" in it is inserted literally.
		return PROBLEM_CHARACTERS.matcher(name).replaceAll(java.util.regex.Matcher.quoteReplacement(replacement));
	}

	/**
	 * The name with problem characters replaced by underscores and surrounding blanks removed;
	 * null stays null.
	 */
	public static String getSafeFilename(String name)
	{
		// Trimmed after replacing, e.g. " a:b " becomes "a_b".
		String safeName = replaceProblemCharacters(name, "_");
		return safeName == null ? null : safeName.trim();
	}

	/**
	 * Checks a file name (without folder) the user typed. Returns a message saying why it is
	 * refused, or null if it is fine.
	 */
	public static String checkSaveFilename(String name)
	{
		if (name == null || name.trim().isEmpty())
			return "Please enter a file name.";
		if (PROBLEM_CHARACTERS.matcher(name).find())
			return ILLEGAL_FILENAME_ERROR_MESSAGE;
		// Tested on the trimmed, lowercased name, so "CON.txt" and "Lpt1" are refused while
		// "com10" is accepted. The fixed ENGLISH locale keeps the lowercasing independent of the
		// user's locale.
		if (RESERVED_NAMES.matcher(name.trim().toLowerCase(Locale.ENGLISH)).matches())
			return "\"" + name + "\" is reserved by the system and cannot be used as a file name.";
		// Tested on the untrimmed name, so "report " is refused here.
		if (name.endsWith(".") || name.endsWith(" "))
			return "A file name cannot end with a period or a space.";
		return null;
	}

	/**
	 * Checks a file chosen for saving: its name must be acceptable and it must lie directly in
	 * the expected folder (a folder typed into the name is refused). Returns a message saying why
	 * it is refused, or null if it is fine.
	 */
	public static String checkSaveFile(File file, File expectedParentFolder)
	{
		// The file must not be null.
		String nameProblem = checkSaveFilename(file.getName());
		if (nameProblem != null)
			return nameProblem;
		// Without an expected folder, only the name is checked.
		if (expectedParentFolder != null)
		{
			// Both sides are made absolute first, so a relative file is compared properly.
			// File.equals compares paths without resolving "..".
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent == null || !parent.equals(expectedParentFolder.getAbsoluteFile()))
				return "Please choose the folder in the file dialog instead of typing it into the file name.";
		}
		return null;
	}
}
