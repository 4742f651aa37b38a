/*
 * Converts a load command to and from a DOM element tagged type "load", whose "file" attribute
 * carries the command's file identifier.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.testframework.commands.LoadFileCommand;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class LoadFileTranslator implements DomTypeTranslator<LoadFileCommand> {
	
	public LoadFileTranslator() {}

	/**
	 * If the element has no "file" attribute, DOM getAttribute returns an empty string, so the
	 * command gets an empty identifier rather than null.
	 */
	public LoadFileCommand convertElement(Element element) throws ParseException {
		String fileId = element.getAttribute("file");
		return new LoadFileCommand(fileId);
	}
	
	public void buildElementFromObject(LoadFileCommand object, Element element, Document document) {
		element.setAttribute("type", "load");
		element.setAttribute("file", object.getFileId());
	}

}
