/*
 * Finds byte-identical copies among the user settings files under usersettings_store and, once the
 * user confirms, moves them to usersettings_store_duplicates. processDir walks the tree. Within
 * each directory it marks a file as a duplicate when its name is a sibling's name plus a "-number"
 * suffix with the same extension and the bytes match. main prints the sorted list and moves the
 * files only on a yes, keeping each file's path relative to the store root.
 */
package com.drarator.boeing.database.util;

import com.drarator.aurora.AuroraEntry;
import com.drarator.aurora.util.ConfigObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UISettingsStoreDeleteDuplicates {

	public static void main(String[] args) throws FileNotFoundException, IOException {
		ConfigObject config = AuroraEntry.parseCommandLine(args);
		String runtimeDir = config.getFullPath("RuntimeConfigDir");
		File root = new File(runtimeDir, "usersettings_store");
		File backup = new File(runtimeDir, "usersettings_store_duplicates");
		Set<File> duplicates = new HashSet<File>();
		processDir(root, duplicates);
		List<File> sorted = new ArrayList<>(duplicates);
		Collections.sort(sorted);
		// Nothing is asked when no duplicates were found.
		if (!sorted.isEmpty()) {
			System.out.println("Found duplicates:");
			for (File file : sorted) {
				System.out.println(file);
			}
			System.out.print("Ok to move duplicates to usersettings_store_duplicates? Answer yes to continue: ");
			try (Scanner inScanner = new Scanner(System.in)) {
				String input = inScanner.nextLine();
				// Any answer other than yes, in any letter case, leaves every file in place.
				if (input.equalsIgnoreCase("yes")) {
					for (File file : sorted) {
						if (file.getPath().startsWith(root.getPath())) {
							// The relative path is kept, so <root>/x/bob/a-002.xml moves to
							// <backup>/x/bob/a-002.xml.
							File dest = new File(backup, file.getPath().substring(root.getPath().length()));
							dest.getParentFile().mkdirs();
							file.renameTo(dest);
							System.out.println("Moved "+file+"\nto: "+dest);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Subdirectories are handled first, and then files are compared only with files in the same
	 * directory. A file already marked as a duplicate is not used as an original, but it can still
	 * be checked as a candidate.
	 */
	private static void processDir(File dir, Set<File> duplicates) throws IOException {
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				processDir(file, duplicates);
			}
		}
		for (File file : files) {
			if (file.isFile() && !duplicates.contains(file)) {
				for (File possibleDupe : files) {
					if (file==possibleDupe)
						continue;
					if (possibleDupe.isFile() && isDuplicate(file, possibleDupe)) {
						duplicates.add(possibleDupe);
					}
				}
			}
		}
	}

	private static boolean isDuplicate(File file1, File file2) throws IOException {
		String[] split1 = splitNameAndExt(file1);
		String[] split2 = splitNameAndExt(file2);
		if (namesMatch(split1, split2) && contentsMatch(file1, file2))
			return true;
		return false;
	}

	// True when the second name is the first one with a numeric "-N" suffix and the same extension
	private static boolean namesMatch(String[] name1, String[] name2) {
		String simple1 = name1[0];
		String ext1 = name1[1];
		String simple2 = name2[0];
		String ext2 = name2[1];
		// The greedy first group takes everything before the last "-digits", so "a-002-003" is
		// compared against "a-002".
		Pattern pattern = Pattern.compile("(.+)(-\\d+)");
		Matcher matcher = pattern.matcher(simple2);
		if (matcher.matches()
				&& simple1.equals(matcher.group(1))
				&& ext1.equals(ext2))
			return true;
		return false;
	}

	/**
	 * Compares the files byte by byte and stops at the first difference. Files of different length
	 * differ once one returns -1 before the other, so a match needs both to reach the end
	 * together.
	 */
	private static boolean contentsMatch(File file1, File file2) throws IOException {
		FileInputStream inputStreamA = new FileInputStream(file1);
		FileInputStream inputStreamB = new FileInputStream(file2);
		try {
			boolean match = true;
			while (true) {
				int readA = inputStreamA.read();
				int readB = inputStreamB.read();
				if (readA!=readB) {
					match = false;
				}
				if (!match)
					break;
				if (readA==-1)
					break;
			}
			return match;
		}
		finally {
			inputStreamA.close();
			inputStreamB.close();
		}
	}

	/**
	 * Splits at the last period, so "a.b.xml" gives "a.b" and "xml"; a name with no period gets an
	 * empty extension.
	 */
	private static String[] splitNameAndExt(File file) {
		String filename = file.getName();
		String simplename = filename;
		String extension = "";
		int indexOfPeriod = filename.lastIndexOf('.');
		if (indexOfPeriod!=-1) {
			simplename = filename.substring(0, indexOfPeriod);
			extension = filename.substring(indexOfPeriod+1);
		}
		return new String[] {simplename, extension};
	}

}
