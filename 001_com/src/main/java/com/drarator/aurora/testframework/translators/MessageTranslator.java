/*
 * Turns a message command into an element that carries the message name as an attribute and one
 * field child per message field. Each field value is translated through DomTranslator. Reading
 * creates an AuroraMessage, sets its type from the name and copies every field child back by its
 * name attribute.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.testframework.commands.MessageCommand;

import java.text.ParseException;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Translate from a DOM element to a Message command and vice-versa.
 */
class MessageTranslator implements DomTypeTranslator<MessageCommand> {
	
	public MessageCommand convertElement(Element element) throws ParseException {
		AuroraMessage message = new AuroraMessage();
		String name = element.getAttribute("name");
		message.setMessageType(new AuroraMessageType(name));
		for (Element field : XmlUtility.getChildrenNamed(element, "field")) {
			String fieldName = field.getAttribute("name");
			// The field element itself is handed to the dispatcher, so the type tag that
			// translateObject wrote on that same element decides the value's type. The name
			// attribute sits beside it without interfering.
			Object value = DomTranslator.translateElement(field);
			message.setField(fieldName, value);
		}
		return new MessageCommand(message);
	}
	
	public void buildElementFromObject(MessageCommand command, Element msgElement, Document document) {
		AuroraMessage message = command.getMessage();
		msgElement.setAttribute("type", "message");
		// The name written here is what convertElement passes to the AuroraMessageType constructor
		// when the file is read back.
		msgElement.setAttribute("name", message.getMsgName());
		for (Iterator<String> keys = message.getKeys(); keys.hasNext();) {
			String key = keys.next();
			Object value = message.getField(key);
			
			Element fieldElement = document.createElement("field");
			msgElement.appendChild(fieldElement);
			fieldElement.setAttribute("name", key);
			// The field element is appended and named before its value is translated into it.
			DomTranslator.translateObject(value, fieldElement, document);
		}
	}
	
}
