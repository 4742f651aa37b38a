/*
 * Splits a current string and a pasted string into items, merges them and joins the result, using
 * the separators chosen in its LongStringAugmentConfig. splitOldString and splitNewString each
 * return one side's items. augment() merges them, pasted first for PREPEND and current first for
 * APPEND, then joins them with the augmented separator. update() swaps the two strings but keeps
 * the same config, so existing listeners and UI stay attached.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.longstringaugment;

import com.drarator.aurora.ui.plugins.tabulareditor.longstringaugment.LongStringAugmentConfig.AugmentType;
import com.drarator.aurora.ui.plugins.tabulareditor.longstringaugment.LongStringAugmentConfig.SeparatorInput;
import com.drarator.aurora.ui.plugins.tabulareditor.longstringaugment.LongStringAugmentConfig.StringSeparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class LongStringProcessor {
	
	private String _oldString;
	private String _newString;
	private LongStringAugmentConfig _augmentConfig;
	
	public LongStringProcessor(String oldString, String newString) {
		_oldString = oldString;
		_newString = newString;
		
		_augmentConfig = new LongStringAugmentConfig();
	}

	public void update(String oldString, String newString) {
		_oldString = oldString;
		_newString = newString;
	}
	
	public LongStringAugmentConfig getAugmentConfig() {
		return _augmentConfig;
	}
	
	public List<String> splitOldString() {
		// For example, "a; b" with SEMICOLON gives ["a", "b"].
		return getStringSplitter(_augmentConfig.getOldSeparatorInput()).apply(_oldString);
	}
	
	public List<String> splitNewString() {
		return getStringSplitter(_augmentConfig.getNewSeparatorInput()).apply(_newString);
	}
	
	public String augment() {
		
		List<String> allItems = getAllItems();
		return getStringJoiner(_augmentConfig.getAugmentedSeparatorInput()).apply(allItems);
	}
	
	private Function<String, List<String>> getStringSplitter(SeparatorInput separatorInput) {
		
		StringSeparator stringSeparator = separatorInput.getStringSeparator();
		// An empty custom separator means the value is not split
		if(stringSeparator == StringSeparator.CUSTOM
				&& "".equals(getSeparator(separatorInput)))
			stringSeparator = StringSeparator.NONE;
		
		switch(stringSeparator) {
		
			// With no splitting, the whole string becomes one item, which is null when the string
			// is null; getAllItems removes such nulls.
			case NONE: return s -> Arrays.asList(s);
			
			// The separator is looked up each time the function is applied, so a later edit to the
			// custom text takes effect.
			default: return str -> split(str, getSeparator(separatorInput));
		}
	}
	
	private Function<List<String>, String> getStringJoiner(SeparatorInput separatorInput) {
		
		switch(separatorInput.getStringSeparator()) {
		
			// Only PERIOD gets sentence-style joining; for example, ["Hi", "Bye."] becomes "Hi.
			// Bye.".
			case PERIOD: return this::joinWithPeriods;
			// NONE, and CUSTOM with empty text, give "", so items are run together; NEWLINE turns
			// ["a", "b"] into "a\nb".
			default: return strItems -> String.join(getSeparator(separatorInput), strItems);
		}
	}
	
	private List<String> getAllItems() {
		
		List<String> oldItems = splitOldString();
		List<String> newItems = splitNewString();
		List<String> allItems = new ArrayList<>();
		// PREPEND places the pasted items before the current ones: current "x" and pasted "y"
		// become ["y", "x"].
		if(_augmentConfig.getAugmentType() == AugmentType.PREPEND) {
			allItems.addAll(newItems);
			allItems.addAll(oldItems);
		} else {
			allItems.addAll(oldItems);
			allItems.addAll(newItems);
		}
		
		// remove(Object) drops one null per call, so the loop runs until none are left.
		while(allItems.contains(null))
			allItems.remove(null);
		
		return allItems;
	}
	
	private String getSeparator(SeparatorInput separatorInput) {
		
		switch(separatorInput.getStringSeparator()) {
		
			case NONE: return "";
			
			case PERIOD: return ".";
			
			case NEWLINE: return "\n";
			
			case SEMICOLON: return ";";
			
			case CUSTOM: return separatorInput.getCustomSeparator();
				
			default: return null;
		}
	}
	
	// Joins items as sentences, adding a period only where an item lacks one
	private String joinWithPeriods(List<String> strItems) {
		// A period is added only between items, never after the last one; ["a", "b"] gives "a. b".
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = strItems.iterator();
		while(it.hasNext()) {
			String item = it.next();
			if(item == null) continue;
			sb.append(item);
			if(it.hasNext()) {
				if(!item.endsWith("."))
					sb.append(".");
				sb.append(" ");
			}
		}
		return sb.toString();
	}
	
	private static List<String> split(String str, String separator) {
		if(str == null)
			return new ArrayList<>();
		// Pattern.quote makes the separator literal, so "." matches only a period. String.split
		// drops trailing empty pieces, so "a;b;" gives ["a", "b"], while ";a" keeps a leading "".
		String[] splitStr = str.split(Pattern.quote(separator));
		// Each piece is trimmed, so " b" after a separator becomes "b".
		List<String> tidiedList = Arrays.stream(splitStr).map(s -> s.trim()).collect(Collectors.toList());
		return tidiedList;
	}
}
