/*
 * Lets the user pick a folder in a Swing dialog, reads each file in it whose name starts with "MS
 * started", and prints the distinct client log-in entries found in them, sorted by name. main gets
 * the files from getMsLogs and passes them to alphabetizedProcessLogs, which calls processLogs,
 * which runs processLine on every line. Duplicates are dropped because UserLogIn equality and
 * hashing cover all four captured fields.
 */
package com.drarator.aurora.networking.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;

public class GetLoggedInUsers
{
	/**
	 * Groups 1 and 2 are the tokens on either side of a slash, 3 is the quoted text, 4 is the
	 * bracketed text, and 5 is the shortest text before "to Server". For Adding Client u1/42 "A B"
	 * (x) via y to Server, group 5 is "via y " with its trailing space.
	 */
	public static final String PATTERN_TEMPLATE = "Adding Client (\\S+)/(\\S+) \"([^\"]+)\" \\(([^\\)]+)\\) (.+?(?=to Server))";
	
	
	
	
	
	public static List<File> getMsLogs()
	{
		// get the starting file
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog(null);
		
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			File selDir = chooser.getSelectedFile();

			// If the chooser returns a file rather than a folder, its parent folder is scanned
			// instead.
			if(!selDir.isDirectory())
				selDir = selDir.getParentFile();
			
			List<File> msLogs = new ArrayList<File>();
			
			// Only direct children are checked; subfolders are not searched.
			for (File child : selDir.listFiles()) {
				
				if(child.getName().startsWith("MS started"))
					msLogs.add(child);
			}
			
			return msLogs;
		}
		
		// Reached when the dialog is cancelled or fails, so main prints nothing.
		return Collections.emptyList();
		
	}
	
	
	
	
	public static class UserLogIn
	{
		private String _username;
		private String _bemsId;
		private String _name;
		private String _additionalInfo;
		
		public UserLogIn(String username, String bemsId, String name, String additionalInfo)
		{
			_username = username;
			_bemsId = bemsId;
			_name = name;
			_additionalInfo = additionalInfo;
		}



		public String get_username() {
			return _username;
		}



		public String get_bemsId() {
			return _bemsId;
		}



		public String get_name() {
			return _name;
		}



		public String get_additionalInfo() {
			return _additionalInfo;
		}
		
		@Override
		public String toString() {
			return String.format("Username: %s\tBemsId: %s\tName: %s\tAdditional Info: %s",_username,_bemsId,_name, _additionalInfo);
		}
		
		@Override
		public int hashCode() {

			return _username.hashCode() + 3*_bemsId.hashCode() + 5*_name.hashCode() + 7*_additionalInfo.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			
			
			if(obj instanceof UserLogIn)
			{
				UserLogIn otherUser = (UserLogIn) obj;
	
				if( otherUser._username.equals(_username) && 
					otherUser._bemsId.equals(_bemsId) &&
					otherUser._name.equals(_name) &&
					otherUser._additionalInfo.equals(_additionalInfo))
					return true;
				else
					return false;
			}
			else
				return super.equals(obj);
		}
	}
	
	
	
	public static Set<UserLogIn> processLogs(List<File> msLogs)
	{
		// The set merges identical entries, whether they repeat within one file or across several
		// files.
		Set<UserLogIn> users = new HashSet<UserLogIn>();
		
		
		for(File msLog : msLogs)
		{
		
			// If a file can't be read, its stack trace is printed and the loop moves on to the
			// next file.
			try (BufferedReader br = new BufferedReader(new FileReader(msLog))) 
			{
				String line;
				while ((line = br.readLine()) != null) 
				{
				   processLine(line).ifPresent( i -> users.add(i));
				}
			} catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return users;
	}
	
	
	private static Optional<UserLogIn> processLine(String line)
	{
		Pattern pattern = Pattern.compile(PATTERN_TEMPLATE);
		Matcher matcher = pattern.matcher(line);
		
		// find matches anywhere in the line, and only the first match on each line is used; group
		// 4 is captured but not stored.
		if( matcher.find() && matcher.groupCount() >= 5)
		{
			String username = matcher.group(1);
			String bemsId = matcher.group(2);
			String name = matcher.group(3);
			String additionalInfo = matcher.group(5);
			
			return Optional.of( new UserLogIn(username, bemsId, name, additionalInfo));
		}
		else
			return Optional.empty();
	}
	
	
	
	public static List<UserLogIn> alphabetizedProcessLogs(List<File> msLogs)
	{
		List<UserLogIn> userList = new ArrayList<UserLogIn>(processLogs(msLogs));
		
		Collections.sort(userList, new Comparator<UserLogIn>() 
		{
			public int compare(UserLogIn o1, UserLogIn o2) 
			{
				// String.compareTo is case-sensitive, so uppercase names sort before lowercase
				// ones; equal names keep the set's arbitrary iteration order.
				return o1._name.compareTo(o2._name);
			}
		});
		
		return userList;
	}
	
	
	
	
	public static void main(String[] args)
	{
		List<File> files = getMsLogs();
		List<UserLogIn> users = alphabetizedProcessLogs(files);
		users.forEach(System.out::println);
	}
}
