/*
 * Reads values out of DOM trees, builds XML text, and converts between raw strings and escaped
 * XML, all through one shared instance. Every lookup of a child by tag name uses the same
 * fallback: the exact name first, then its lower-case form, then a form where the first letter and
 * each letter after an underscore keep their case and all others are lower-cased. Typed getters
 * wrap the string getters and turn parse failures into null; the boolean attribute getter is the
 * exception. Documents come in from files, strings or readers and go back out as text through a
 * JAXP transformer.
 */
package com.drarator.aurora.model.rules.export;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtils {
	
	/**
	 * Each character here lines up by index with its entity in XML_GOOD. stringConvertFromXML maps
	 * XML_GOOD[i] back to XML_BAD.charAt(i), so both must keep the same order and length.
	 */
	static final String XML_BAD = "&'\"<>";
	static final String[] XML_GOOD = { "&amp;", "&apos;", "&quot;", "&lt;", "&gt;" };
	/**
	 * Created lazily on the first getInstance call and then returned to every later caller; the
	 * class holds no other state.
	 */
	private static XMLUtils _instance = null;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private XMLUtils() { }
	
	public static XMLUtils getInstance() {
		if (_instance==null)
			_instance = new XMLUtils();
		return _instance;
	}
	
	/**
	 * Only direct children are visited, and text, comment and other non-element nodes are dropped.
	 * The result may be empty but is never null.
	 */
	public List<Element> getChildren(Element e) {
		final NodeList nodeList = e.getChildNodes();
		List<Element> result = new ArrayList<Element>();
		for (int i=0;i<nodeList.getLength();i++) {
			final Node n = nodeList.item(i);
			if (n.getNodeType()==Node.ELEMENT_NODE)
				result.add((Element)n);
		}
		return result;
	}
	
	/**
	 * Unlike getChildren, this collects matching elements at every depth below e, in document
	 * order.
	 */
	public List<Element> getElementsByTagName(Element e,String tagName) {
		final NodeList nodeList = e.getElementsByTagName(tagName);
		List<Element> result = new ArrayList<Element>();
		for (int i=0;i<nodeList.getLength();i++) {
			final Node n = nodeList.item(i);
			if (n.getNodeType()==Node.ELEMENT_NODE)
				result.add((Element)n);
		}
		return result;
	}
	
	public Map<String,String> getAttributes(Element e) {
		// Keyed by the attribute's node name, so a prefixed attribute appears as "prefix:name".
		// The HashMap keeps no document order.
		Map<String,String> result = new HashMap<String,String>();
		NamedNodeMap m = e.getAttributes();
		for (int i=0;i<m.getLength();i++) {
			Node n = m.item(i);
			result.put(n.getNodeName(), n.getNodeValue());
		}
		return result;
	}
	
	/**
	 * When e carries idRefAttrib, the whole document is searched from its root element for an
	 * element with e's tag name whose idAttrib equals that value; null comes back when none
	 * matches. An element without the reference attribute is returned unchanged.
	 */
	public Element dereference(Element e,String idAttrib,String idRefAttrib) {
		if (e.hasAttribute(idRefAttrib)) {
			String id = e.getAttribute(idRefAttrib);
			return getChildTagByAttribute(e.getOwnerDocument().getDocumentElement(), e.getTagName(), idAttrib, id);
		} else
			return e;
	}
	
    public Element getChildTag(final Element element, final String childName) {
    	// Defaults to deep search, so the first matching descendant at any level is returned.
    	return getChildTag(element,childName,true);
    }

    public Element getChildTag(final Element element, final String childName, boolean deep) {
        NodeList nodeList = element.getElementsByTagName(childName);
        // Second try with the name lower-cased, e.g. "USER_ID" becomes "user_id".
        if ( nodeList == null || nodeList.getLength() == 0 )
            nodeList = element.getElementsByTagName(childName.toLowerCase());

        if ( nodeList == null || nodeList.getLength() == 0 ) {
            // Third try: the first character and every character after an underscore keep their
            // case, and the rest are lower-cased; tracing "USER_ID" gives "User_Id". The same
            // scheme is repeated in getChildTagByAttribute, getChildAttribute and getChildTags.
            StringBuffer cn = new StringBuffer();
            boolean mark = true;
            for ( int i=0; i<childName.length(); i++ ) {
                if ( childName.charAt(i)=='_' ) {
                    mark = true;
                    cn.append(childName.charAt(i));
                }
                else if ( mark ) {
                    mark = false;
                    cn.append(childName.charAt(i));
                }
                else {
                    cn.append(Character.toLowerCase(childName.charAt(i)));
                }
            }
            nodeList = element.getElementsByTagName(cn.toString());
        }

        if ( nodeList == null || nodeList.getLength() <= 0 )
            return null;
        // In deep mode the first match in document order wins, even when it is nested several
        // levels down.
        if ( deep )
        	return (Element)nodeList.item(0);
        else {
        	// Shallow mode still searches all descendants but accepts only an element whose parent
        	// is the given element. It returns null when every match is nested deeper.
        	for ( int i=0;i<nodeList.getLength();i++) {
        		Element child = (Element)nodeList.item(i);
        		if ( child.getParentNode().equals(element))
        			return child;
        	}
        	return null;
        }
    }
    
    public Element getChildTagByAttribute(final Element element, final String childName, final String attributeName, final String attributeValue) {

        // Any descendant with a matching name qualifies, not only direct children.
        NodeList nodeList = element.getElementsByTagName(childName);
        if ( nodeList == null || nodeList.getLength() == 0 )
            nodeList = element.getElementsByTagName(childName.toLowerCase());

        if ( nodeList == null || nodeList.getLength() == 0 ) {
            StringBuffer cn = new StringBuffer();
            boolean mark = true;
            for ( int i=0; i<childName.length(); i++ ) {
                if ( childName.charAt(i)=='_' ) {
                    mark = true;
                    cn.append(childName.charAt(i));
                }
                else if ( mark ) {
                    mark = false;
                    cn.append(childName.charAt(i));
                }
                else {
                    cn.append(Character.toLowerCase(childName.charAt(i)));
                }
            }
            nodeList = element.getElementsByTagName(cn.toString());
        }

        if ( nodeList == null || nodeList.getLength() <= 0 )
            return null;

        for ( int i=0; i<nodeList.getLength(); i++ ) {
            Element e = (Element)nodeList.item(i);
            String attrib = e.getAttribute(attributeName);
            // DOM getAttribute gives an empty string for an absent attribute, so an element
            // lacking the attribute matches when attributeValue is "".
            if ( attrib != null && attrib.equals(attributeValue) )
                return e;
        }
        return null;
    }


    /**
     * Extract an Integer value from an attribute
     *
     * @param element   element to process
     * @param attributeName  name of attribute value.
     * @return Integer equivalent of the attribute value
     */
    public Integer getIntAttribute(final Element element, final String attributeName) {
        // The value is trimmed first. An absent attribute yields "", and a non-numeric text such
        // as "12a" fails to parse; both return null rather than throwing.
        Integer retval;
        try {
            retval = new Integer(element.getAttribute(attributeName).trim());
        }
        catch (Exception e) {
            retval = null;
        }
        return retval;
    }

    public Double getDoubleAttribute(final Element element, final String attributeName) {
        Double retval;
        try {
            // Same handling as getIntAttribute: the text is trimmed, and an absent or unparsable
            // value gives null.
            retval = new Double(element.getAttribute(attributeName).trim()); 
        }
        catch (Exception e) {
            retval = null;
        }
        return retval;
    }

    public Boolean getBooleanAttribute(final Element element, final String attributeName) throws IllegalArgumentException {
        Boolean retval;
        try {
            // Boolean(String) does not reject input: only "true" in any letter case gives TRUE,
            // and an absent attribute or any other text, such as "yes", gives FALSE. The catch is
            // reached only when the lookup itself fails, e.g. on a null element.
            retval = new Boolean(element.getAttribute(attributeName).trim());
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Attribute " + attributeName + " is not a boolean attribute", e);
        }
        return retval;
    }
    
    /**
     *  Return the tag as specified by element and childName and return its attribute specified by attributeName as a String
     */
    public String getChildAttribute(final Element element, final String childName, final String attributeName) {
        // Searches descendants at any depth, using the same three-name fallback as getChildTag.
        NodeList nodeList = element.getElementsByTagName(childName);
        if ( nodeList == null || nodeList.getLength() == 0 )
            nodeList = element.getElementsByTagName(childName.toLowerCase());

        if ( nodeList == null || nodeList.getLength() == 0 ) {
            StringBuffer cn = new StringBuffer();
            boolean mark = true;
            for ( int i=0; i<childName.length(); i++ ) {
                if ( childName.charAt(i)=='_' ) {
                    mark = true;
                    cn.append(childName.charAt(i));
                }
                else if ( mark ) {
                    mark = false;
                    cn.append(childName.charAt(i));
                }
                else {
                    cn.append(Character.toLowerCase(childName.charAt(i)));
                }
            }
            nodeList = element.getElementsByTagName(cn.toString());
        }

        if ( nodeList == null || nodeList.getLength() <= 0 )
            return null;

        for ( int i=0; i<nodeList.getLength(); i++ ) {
        	
            Element e = (Element)nodeList.item(i);
            String attrib = e.getAttribute(attributeName);
            // getAttribute returns "" rather than null for a missing attribute, so the first
            // matching tag decides the result. That result is empty when the tag lacks the
            // attribute.
            if (attrib!=null)
            	return attrib;
        }
        return null;
    }


    /**
     * Retrieve the XML Elements by performing a lookup of the tagName
     *
     * @param element
     * @param childName
     * @return IterableNodeList array of XML Elements belonging to tagname.
     */
    public IterableNodeList getChildTags(final Element element, final String childName) {
    	// Defaults to shallow, so only direct children of element are collected.
    	return getChildTags(element,childName,true);
    }
    
    public IterableNodeList getChildTags(final Element element, final String childName, boolean shallow) {
        NodeList nodeList = element.getElementsByTagName(childName);
        if ( nodeList == null || nodeList.getLength() == 0 )
            nodeList = element.getElementsByTagName(childName.toLowerCase());

        if ( nodeList == null || nodeList.getLength() == 0 ) {
            StringBuffer cn = new StringBuffer();
            boolean mark = true;
            for ( int i=0; i<childName.length(); i++ ) {
                if ( childName.charAt(i)=='_' ) {
                    mark = true;
                    cn.append(childName.charAt(i));
                }
                else if ( mark ) {
                    mark = false;
                    cn.append(childName.charAt(i));
                }
                else {
                    cn.append(Character.toLowerCase(childName.charAt(i)));
                }
            }
            nodeList = element.getElementsByTagName(cn.toString());
        }

        if ( nodeList != null && nodeList.getLength() > 0 ) {
        	
        	// The caller always gets a list, never null; it is empty when nothing matches under
        	// any of the three name forms.
        	IterableNodeList retlist = null;
        	
        	if (shallow) {
	        	IterableNodeList myNodeList = new IterableNodeList();
	        	for (int i=0;i<nodeList.getLength();i++) {
	        		Element e = (Element)nodeList.item(i);
	        		// Keeps only matches whose parent is element itself; grandchildren with the
	        		// same name are skipped.
	        		if (e.getParentNode()!=null) {
	        			if (e.getParentNode().equals(element)) {
	        				myNodeList.add(e);
	        			}
	        		}
	        	}
	        	retlist = myNodeList;
        	} else {
        		// Non-shallow mode wraps the NodeList from getElementsByTagName, which includes
        		// matches at every depth.
        		retlist = new IterableNodeList(nodeList);
        	}
        	
            return retlist;
        }
        return new IterableNodeList();
    }

    public String[] getChildTagValues(final Element element,final String childName) {
    	// Uses the shallow lookup, so only direct children are read. Each entry is the child's
    	// first text node, trimmed, or "" when it has none.
    	IterableNodeList nl = getChildTags(element,childName);
    	String[] rval = new String[nl.getLength()];
    	
    	for (int i=0;i<nl.getLength();i++) {
    		Element el = (Element)nl.get(i);    		
    		rval[i] = getTagValue(el);
    	}
    	return rval;
    }

    /**
     * Extract the Text content from a child element.
     * Eg. Retrieving a value from an XML Element declared as <code>&lt;elementName&gt;myValue&lt;/elementName&gt;</code>
     *
     * @param element      XML Element to parse.
     * @param childName    Name of child element to parse.
     * @return String containing text value between the child element start and end tags.
     */
    public String getChildTagValue(final Element element, final String childName) {
    	// Defaults to deep false, so only a direct child counts; getChildTag(element, childName)
    	// by contrast defaults to deep search.
    	return getChildTagValue(element,childName,false);
    }

    public Integer getChildTagIntValue(final Element element, final String childName) {
        Integer retval;
        try {
            // A missing child yields null, which the Integer constructor rejects. A missing child
            // and a non-numeric or empty value therefore both end as null.
            String v = getChildTagValue(element, childName);
            retval = new Integer(v);
        } catch ( Throwable e ) {
            retval = null;
        }
        return retval;
    }

    public Long getChildTagLongValue(final Element element, final String childName) {
        Long retval;
        String v = "";
        try {
            v = getChildTagValue(element, childName);
            retval = new Long(v);
        } catch ( Throwable e ) {
            // The failing text is printed before returning null. v prints as "null" when the child
            // is missing, and stays "" when the lookup itself threw.
            System.err.println("Bad long value: "+v);
            retval = null;
        }
        return retval;
    }


    public BigInteger getChildTagBigIntValue(final Element element, final String childName) {
        BigInteger retval;
        try {
            String v = getChildTagValue(element, childName);
            // BigInteger has no size limit, so values too large for Long parse here. A missing or
            // non-numeric child still gives null.
            retval = new BigInteger(v);
        } catch ( Throwable e ) {
            retval = null;
        }
        return retval;
    }

    public Float getChildTagFloatValue(final Element element, final String childName) {
        Float retval;
        try {
            String v = getChildTagValue(element, childName);
            retval = new Float(v);
        } catch ( Throwable e ) {
            retval = null;
        }
        return retval;
    }

    public Double getChildTagDoubleValue(final Element element, final String childName) {
        Double retval;
        try {
            String v = getChildTagValue(element, childName);
            retval = new Double(v);
        } catch ( Throwable e ) {
            retval = null;
        }
        return retval;
    }

    public Date getChildTagDateValue(final Element element, final String childName, SimpleDateFormat sdf) {
        Date retval = null;
        try {
            // A missing child returns null at once without printing. A present value that sdf
            // cannot parse is printed to standard error and also gives null.
            String dstr = getChildTagValue(element, childName);
            if (dstr==null)
                return null;
            retval = sdf.parse(dstr);
        } catch ( Throwable e ) {
            System.err.println("Invalid XML date: "+e);
        }
        return retval;
    }

    /**
     * Extract the Text content from a child element.
     * Eg. Retrieving a value from an XML Element declared as <code>&lt;elementName&gt;myValue&lt;/elementName&gt;</code>
     *
     * @param element      XML Element to parse.
     * @param childName    Name of child element to parse.
     * @return String containing text value between the child element start and end tags.
     */
    public String getChildTagValue(final Element element, final String childName, boolean deep) {
        String retval = null;
        // The child lookup uses the name fallback from getChildTag, and getTagValue then reads
        // only the first text node.
        final Element child = getChildTag(element, childName, deep);
        if ( child != null )
            retval = getTagValue(child);
        return retval;
    }

    public String getChildTagAndValue(final Element element,final String childName) {
    	return getChildTagAndValue(element,childName,false);
    }
    
    public String getChildTagAndValue(final Element element,final String childName,boolean deep) {
        String retval = null;
        final Element child = getChildTag(element, childName, deep);
        if ( child != null )
            retval = getTagAndValue(child);
        return retval;
    }

    public String getTagAndValue(final Element element) {
        // The text is inserted as read, without re-escaping; for <a x="1"> 5 </a> this returns
        // "<a>5</a>".
        return "<"+element.getTagName()+">"+
            getTagValue(element) + "</"+element.getTagName()+">";
    }

    public String getTagValue(final Element element) {
        // Only the first direct text child is returned, trimmed; for mixed content "a<b/>c" the
        // result is "a". CDATA sections have their own node type and are not read here. With no
        // text child the result is "".
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if ( child.getNodeType() == Node.TEXT_NODE )
                return child.getNodeValue().trim();
        }
        return "";
    }

    public Integer getTagIntValue(final Element element) {
        Integer retval;
        try {
            String v = getTagValue(element);
            // Any trimmed text that Integer rejects gives null, including the empty string from an
            // element without text.
            retval = new Integer(v);
        } catch (Throwable e) {
            retval = null;
        }
        return retval;
    }

    public Float getTagFloatValue(final Element element) {
        Float retval;
        try {
            String v = getTagValue(element);
            retval = new Float(v);
        } catch (Throwable e) {
            retval = null;
        }
        return retval;
    }

    public Double getTagDoubleValue(final Element element) {
        Double retval;
        try {
            String v = getTagValue(element);
            retval = new Double(v);
        } catch (Throwable e) {
            retval = null;
        }
        return retval;
    }



    public boolean hasTagValue(final Element e) {
        // True only when the first text child has something left after trimming; whitespace-only
        // text counts as empty.
        return !getTagValue(e).equals("");
    }


    public IterableNodeList sortNodeListByAttribute(final NodeList oldList,final String attName) throws Exception {
        // Lists of zero or one node need no sorting and are only wrapped.
        if ( oldList == null || oldList.getLength() < 2 )
            return new IterableNodeList(oldList);
        // The TreeMap orders elements by the integer value of attName, ascending; order values 3,
        // 1, 2 come out as 1, 2, 3. When two elements share a value, only the later one is kept,
        // because the second put replaces the first.
        final TreeMap<Integer,Element> map = new TreeMap<Integer,Element>();
        for ( int i=0; i<oldList.getLength(); i++ ) {
            Node n = oldList.item(i);
            // Non-element nodes, such as whitespace text, are left out of the sorted result.
            if ( n instanceof Element ) {
                Element e = (Element)n;
                String order = e.getAttribute(attName);
                Integer index = null;
                try {
                    index = new Integer(order);
                } catch ( Throwable t ) {
                    // With assertions enabled, a bad or missing order value raises an
                    // AssertionError; otherwise the input is returned unsorted.
                    assert false : "sortNodeListByAttribute: Invalid order attribute";
                    return new IterableNodeList(oldList);
                }
                map.put(index,e);
            }
        }

        IterableNodeList newNodeList = new IterableNodeList();
        for (Element element : map.values()) {
            newNodeList.add(element);
        }
        return newNodeList;
    }


    public String stringConvertToXML(String nonXML) {
        if (nonXML==null)
            return null;
        StringBuffer xmlString = new StringBuffer();
        for (int i=0;i<nonXML.length(); i++) {
            // Each character is looked up in XML_BAD, and a hit is replaced by its entity, so
            // "a<b" becomes "a&lt;b". An ampersand is always escaped, so an already escaped "&lt;"
            // becomes "&amp;lt;".
            int which = XML_BAD.indexOf(nonXML.charAt(i));
            if (which >= 0) {
                String next = null;
                switch (XML_BAD.charAt(which)) {
                    case '&':
                        next = "&amp;";
                        break;
                    case '\'':
                        next = "&apos;";
                        break;
                    case '"':
                        next = "&quot;";
                        break;
                    case '<':
                        next = "&lt;";
                        break;
                    case '>':
                        next = "&gt;";
                        break; 
                }
                xmlString.append(next);
            } else
                xmlString.append(nonXML.charAt(i));
        }

        return xmlString.toString();
    }

    /**
     * Convenience method for converting an escaped XML string
     *
     */
    public String stringConvertFromXML(String xml) {
        if (xml == null)
            return null;

        StringBuffer cleanString = new StringBuffer();
        String match;
        int scount = 0;
        int x;
        int goodCount = 0;
        // Runs one full pass per entity, in XML_GOOD order. Each pass replaces every occurrence of
        // the current entity with its character, and the rebuilt string becomes the input for the
        // next entity. Because "&amp;" comes first, "&amp;lt;" turns into "&lt;" on the first pass
        // and into "<" on a later one.
        while (goodCount < XML_GOOD.length) {
             match = XML_GOOD[goodCount];
             x = xml.indexOf(match, scount);
             if (x==-1) {
                //  loop until all escaped chars are converted.
                //  inefficient but does the job
                goodCount++;
                // With no more matches, the tail from scount is kept and scount restarts at 0. The
                // next entity is then searched in the already rewritten text.
                cleanString.append(xml.substring(scount));
                scount = 0;
                xml = cleanString.toString();
                cleanString.setLength(0);
             } else {
                  cleanString.append(xml.substring(scount,x));
                  // goodCount indexes both arrays, so XML_GOOD[i] turns back into
                  // XML_BAD.charAt(i).
                  cleanString.append(XML_BAD.charAt(goodCount));
                  scount = x + match.length();
             }
        }
        // Unlike stringConvertToXML, the result is trimmed, so leading and trailing whitespace of
        // the input is lost.
        return xml.trim();
    }

    /**
     * Reads the contents of the XML file with the given filename.
     * 
     * @param filename - the XML filename of the document you want to read
     * @return the file contents, or an empty string if the file cannot be read
     */
    public String readXMLFromFile(String filename) {
    	// Stays "" when the file does not exist. The FileReader below then fails, and the method
    	// returns an empty string.
    	String pathToXMLFile = "";
    	try { 
    		File xmlFile = new File(filename);
    		if (xmlFile.exists()) {
    			pathToXMLFile = xmlFile.getAbsolutePath();
    		}
    	} catch(Exception e) {
    		// Reached only when building the File itself throws, for instance on a null filename;
    		// that case returns null instead of "".
    		return null;
    	}
    	BufferedReader reader = null;
		StringBuffer xmlDoc = new StringBuffer();
		String line = null;
	try {
		reader = new BufferedReader(new FileReader(pathToXMLFile));
		while ( (line=reader.readLine()) != null ) {
			// Lines are re-joined with "\n" whatever the file's own line endings were, and the
			// last line also gets one.
			xmlDoc.append(line);
			xmlDoc.append("\n");
		}
		reader.close();
		} catch (IOException e) { }
		return xmlDoc.toString();
    }

    	public Document parseXMLFile(String file)  throws FileNotFoundException,ParserConfigurationException,SAXException,IOException {

    		InputStream is = new BufferedInputStream( new FileInputStream( file ) );
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

    		// Namespace awareness is enabled here, while both createDocument methods keep the
    		// factory default.
    		dbf.setNamespaceAware(true);
    		// do not resolve external entities
    		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		// External general and parameter entities are switched off, and entity references are
    		// not expanded. These settings go on the factory, so they must come before
    		// newDocumentBuilder.
    		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		dbf.setExpandEntityReferences(false);
    		DocumentBuilder db = null;
    		db = dbf.newDocumentBuilder();

    		return (db.parse(is));
    	} 


    	public Document createDocument(String xml)  throws ParserConfigurationException,SAXException,IOException {

    		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder builder = dbFactory.newDocumentBuilder();
    		StringReader stream = new StringReader(xml);
    		InputSource source = new InputSource(stream);

    		// relative references are resolved against the data directory
    		source.setSystemId(new File(System.getProperty("user.dir") + "/data").toURI().toURL().toString());
    		Document xmlDoc = builder.parse(source);
    		return xmlDoc;
    	}
    	public Document createDocument(Reader xmlStream)  throws ParserConfigurationException,SAXException,IOException {

    		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    		// do not resolve external entities
    		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		dbFactory.setExpandEntityReferences(false);
    		DocumentBuilder builder = dbFactory.newDocumentBuilder();

    		// Parsed with the same external-entity settings as parseXMLFile, but without namespace
    		// awareness.
    		Document xmlDoc = builder.parse(new InputSource(xmlStream));
    		return xmlDoc;
    	}

    	public String createTag(String tag, String value) {
    		// Null and empty values both give a self-closing tag; createTag("name", "") returns
    		// "<name/>\n". Values are inserted without escaping, so text that may hold markup
    		// characters needs stringConvertToXML first.
    		if (value == null || value.equals(""))
    			return "<" + tag + "/>\n";
    		else
    			return "<" + tag + ">" + value + "</" + tag + ">\n";
    	}

    	public String createAttr(String tag, String value) {
    		// A null value drops the attribute entirely, while "" still produces name="". The
    		// value is not escaped and no leading space is added.
    		if (value == null)
    			return "";
    		return tag + "=\"" + value + "\"";
    	}


    	public String indent(int indent) {
    		String ret = "";
    		// One tab per level; zero or a negative count gives "".
    		for (int i = 0; i < indent; i++)
    			ret += "\t";

    		return ret;
    	}
    	
    	private String nodeToXMLString(Node inputNode) throws IOException, XMLException {
    		try {
	    		// A transformer with no stylesheet copies the node as it is. Its default output
	    		// includes an XML declaration, which nodeToXMLStringNoVersion strips.
	    		Transformer newTrans = TransformerFactory.newInstance().newTransformer();
	    		
	    		DOMSource source = new DOMSource(inputNode);
	    		
	    		ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
				StreamResult output = new StreamResult(outputBytes);
				
				newTrans.transform(source, output);
				
				// The bytes are decoded with the platform default charset.
				return outputBytes.toString();
    		} catch(TransformerException e) {
    			// Transformation errors reach the caller wrapped in XMLException.
    			throw new XMLException(e);
    		}
    	}

    	public String nodeToXMLStringNoVersion(Node inputNode) throws XMLException, IOException {
    		String withVersion = nodeToXMLString(inputNode);
    		// Matches the first "<?...?>" whose body has no newline or angle bracket; in
    		// transformer output that is the leading XML declaration. Only that first match is
    		// removed.
    		String versionRegex = "<\\?[^\n<>]*\\?>";
    		return withVersion.replaceFirst(versionRegex, "");
    	}
}
