package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.testframework.FileUtil;
import com.drarator.aurora.testframework.TestDefinition;
import com.drarator.aurora.testframework.commands.TestFrameworkCommand;

import java.text.ParseException;

import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * Listens for XML elements while streaming through the document and translates commands, adding them in to a test definition
 */
public class TestBuildingDomListener implements DomListener {
	
	/**
	 * Each command element is translated and added to the test, in document order.
	 */
	private final TestDefinition _test;

	/**
	 * Create a new listener that adds to the given test
	 * @param test the test to add results to
	 */
	public TestBuildingDomListener(TestDefinition test) {
		_test = test;
	}
	
	/**
	 * Returns "command"
	 * @see com.drarator.aurora.testframework.translators.DomListener#getLocalName()
	 */
	public String getLocalName() {
		return "command";
	}
	

	public void processTree(Element commandTree) throws SAXException {
		try {
			// Throws ClassCastException if the element does not translate to a command.
			TestFrameworkCommand<?> command = (TestFrameworkCommand<?>) DomTranslator.translateElement(commandTree);
			_test.addCommand(command);
		} catch (ParseException e) {
			// processTree can only throw SAXException, so a ParseException is wrapped in an
			// unchecked exception.
			throw new RuntimeException(e);
		}
	}
	
	
	public void processOtherTag(String local, Attributes atts) {
		if ("test".equals(local)) {
			String versionString = atts.getValue("file_version");
			// Files without "file_version" count as version 1. A non-numeric value throws
			// NumberFormatException.
			int version = (versionString == null) ? 1 : Integer.valueOf(versionString);
			_test.setFileVersion(version);

			String description = atts.getValue("description");
			// A missing description becomes empty before it is unsanitized.
			if (description == null) {
				description = "";
			}
			description = FileUtil.unsanitizeDescription(description);
			_test.setDescription(description);
		}
	}

}
