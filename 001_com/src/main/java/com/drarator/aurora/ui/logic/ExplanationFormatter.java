package com.drarator.aurora.ui.logic;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TerminologyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExplanationFormatter {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExplanationFormatter.class);

	
	public static List<String> format(CoreModel model, String[] stringArray, boolean includeHyperlinks) {
		// A null array gives an empty list; otherwise there is one result per input string, in the
		// same order.
		List<String> result = new ArrayList<String>();
		if (stringArray != null) {
			for (String s : stringArray) {
				result.add(format(model, s, includeHyperlinks));
			}
		}
		return result;
	}


	public static String format(CoreModel model, String s, boolean includeHyperlinks) {
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile("<id(.*?)>");
		Matcher matcher = pattern.matcher(s);
		while (matcher.find()) {
			String idStr = matcher.group(1);
			if (!AuroraUtil.isInteger(idStr)) {
				matcher.appendReplacement(sb, "<Unknown>");
				continue;
			}
			
			int id = Integer.parseInt(idStr);
			String name = formatElement(model, id);
			if (includeHyperlinks && name != null) {
				name = String.format("<a href=\"id://%d\">%s</a>", id, name);
			}
			
			// in case we do something like backslashes or dollar signs in it, replace it
			name = Matcher.quoteReplacement(name == null ? "<Unknown>" : name);
			
			matcher.appendReplacement(sb, name);

		}
		matcher.appendTail(sb);
		return sb.toString();

	}
	
	public static String formatElement(CoreModel model, Identifier id) {
		return formatElement(model, id == null ? -1 : id.getValue());
	}
	
	public static String formatElement(CoreModel model, int id)
	{
		// -1 stands for no identifier (a null Identifier in the overload above) and gives
		// "Unknown". A missing element, or a RuntimeException during lookup, gives "Unknown
		// (Deleted)". Otherwise the terminology manager's display name is preferred, falling back
		// to the element's name property, which may be null.
		if (id != -1) {
			try {
				CoreElement elem = model.getCoreElement(new Identifier(id));
				if (elem == null) {
					return "Unknown (Deleted)";
				}
				TerminologyManager terminologyManager = GuiFacade.getTerminologyManager(); 
				if (terminologyManager != null) {
					return terminologyManager.getDisplayName(elem);
				}
				return (String)elem.getPropertyValue("name");
			} catch (RuntimeException e) {
				LOGGER.warn(String.format("ExplanationParser could not find element for id %s. Cause: %s", id, e.toString()));
				return "Unknown (Deleted)";
			}
			
		} else {
			return "Unknown";
		}
	}

}
