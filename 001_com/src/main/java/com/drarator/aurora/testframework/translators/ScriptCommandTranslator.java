/*
 * Stores a script command's text as the element's text content, tagged type "script", and wraps
 * that text back into a ScriptCommand when reading.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.testframework.commands.ScriptCommand;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Translate between a DOM element and a Script command object.
 */
class ScriptCommandTranslator implements DomTypeTranslator<ScriptCommand> {

	public void buildElementFromObject(ScriptCommand command, Element element, Document document) {
		element.setAttribute("type", "script");
		// DOM setTextContent replaces any existing children of the element with a single text node
		// holding the script.
		element.setTextContent(command.getScript());
	}

	public ScriptCommand convertElement(Element element) throws ParseException {
		return new ScriptCommand(element.getTextContent());
	}

}
