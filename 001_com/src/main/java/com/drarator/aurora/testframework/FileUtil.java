package com.drarator.aurora.testframework;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Utility for manipulating test files.
 */
public class FileUtil
{
	/**
	 * Returns true iff the file appears to be a test.
	 */
	public static boolean isTestFile(File file)
	{
		String testName = file.getName();
		// Matches any name ending in "aut", with or without a dot before it.
		return testName.toLowerCase().endsWith("aut");
	}
	
	
	/**
	 * Returns the test name held by the initialized file.
	 */
	public static String getTestName(File file)
	{
		return getTestName(file.getName());
	}
	
	
	/**
	 * Returns the test name held by the initialized URL.
	 */
	public static String getTestName(URL url)
	{
		String fileName = url.getPath();
		
		int lastSlash = fileName.lastIndexOf('/');
		
		if(lastSlash != -1)
			fileName = fileName.substring(lastSlash + 1);
		
		return getTestName(fileName);
	}
	
	
	/**
	 * Returns the test name held by the initialized file name.
	 */
	private static String getTestName(String fileName)
	{
		String testName = fileName;
		
		if (testName.toLowerCase().endsWith("aut")) {
			// Also drops the character before "aut": "login.aut" becomes "login".
			testName = testName.substring(0, testName.length() - "aut".length() - 1);
		}
		
		return testName;
	}
	
	
	
	/**
	 * Returns the description held by the initialized test file.
	 */
	public static String readDescription(File file)
	{
		// An array, so the anonymous handler can write the result out of its scope.
		final String[] resultHolder = new String[1];
		
		ZipFile zipFile = null;
		
		try
		{
			zipFile = new ZipFile(file);
			
			// Read description from the XML file
            ZipEntry zipEntry = (ZipEntry) zipFile.entries().nextElement();
            
            if (zipEntry.getName().endsWith(".xml"))
            {
            	InputStream inputStream = zipFile.getInputStream(zipEntry);
            	
            	XMLReader reader = XMLReaderFactory.createXMLReader();
            	// Never resolve external entities
            	reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            	reader.setContentHandler(new DefaultHandler() 
            	{
            		public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException 
            		{
            			if ("test".equals(local)) 
            			{
	            			String description = atts.getValue("description");
	            			
	            			if (description != null) 
	            			{
	            				description = unsanitizeDescription(description);
	            			}
	            			resultHolder[0] = description;
	            			// Stops parsing at the first test element, so large files are not read
	            			// in full.
	            			throw new DoneReadingException();
            			}
            		}
            	});
            	reader.parse(new InputSource(inputStream));
            }
		}
		catch (ZipException ex) {
			// Do nothing, ignore the file.
		}
		catch (DoneReadingException e)
		{
			// Ok
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		catch (SAXException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if (zipFile != null)
			{
				try
				{
					zipFile.close();
				} 
				catch (IOException e) 
				{
					// Ignore errors when closing
				}
			}
		}
		return resultHolder[0];
	}
	
	
	/**
	 * Returns an un-sanitized version of the initialized description.
	 */
	public static String unsanitizeDescription(String description)
	{
		// Reverses sanitizeDescription; "&amp;" is decoded before "&lt;" and "&gt;" are.
		description = description.replaceAll("\\\\n", "\n");
		description = description.replaceAll("&amp;", "&");
		description = description.replaceAll("&lt;", "<");
		description = description.replaceAll("&gt;", ">");
		return description;
	}

	
	/**
	 * Returns a sanitized version of the initialized description.
	 */
	public static String sanitizeDescription(String description)
	{
		if(description == null)
			return "";

		// "&" must be escaped before "<" and ">", otherwise their entities would be escaped twice.
		description = description.replaceAll("\n", "\\\\n");
		description = description.replaceAll("&", "&amp;");
		description = description.replaceAll("<", "&lt;");
		description = description.replaceAll(">", "&gt;");
		return description;
	}


	/**
	 * Used to close the parser once the target information has been read.
	 */
	private static class DoneReadingException extends SAXException
	{
		private static final long serialVersionUID = 218104697554970232L;

		public DoneReadingException()
		{
			super();
		}
	}
}
