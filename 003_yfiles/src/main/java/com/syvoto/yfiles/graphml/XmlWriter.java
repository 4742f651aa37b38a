/*
 * Serializes XML to a byte stream or a character writer by passing each call to a RawXmlWriter,
 * while a namespace manager, built on first use, tracks which prefixes are in scope. Each element
 * start pushes a namespace scope and each element end pops it. A prefix that is not yet in scope
 * for its namespace is declared by writing an xmlns attribute onto the element just opened, so the
 * declaration follows the tag or attribute that needs it. Writing an element before
 * writeStartDocument starts the document automatically, and writeEndDocument closes the raw
 * writer. The static writeNode walks a DOM tree recursively and replays it through any IXmlWriter,
 * registering the tree's own namespace declarations before it writes the other attributes and the
 * children.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.BooleanReference;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.StringExtensions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/** 
 Implements an XML writer that contains methods to generate
 well-formed XML with or without namespaces. Binds to a stream or writer.
 Indentation and encoding are configured through an
 {@link XmlWriterSettings} object that is set up by the constructors.
*/
public class XmlWriter implements IXmlWriter {
  
  /**
   * Built on first use by getNamespaceManager, so code in this class reads it through that getter
   * rather than this field.
   */
  private IXmlNamespaceManager namespaceManager;
  
  /**
   * Target of every write; only the public constructors assign it.
   */
  private RawXmlWriter rawWriter;
  
  /**
   * True between starting and ending the document; writeElementStart checks it so the document
   * start is written once, before the first element.
   */
  private boolean documentStarted;
  
  /**
   * Attributes in this namespace are namespace declarations and are registered as mappings rather
   * than written as ordinary attributes.
   */
  static final String XMLNS_NAMESPACE_URI = "http://www.w3.org/2000/xmlns/";
  
  /**
   * writeAttribute does not register mappings for this prefix, which keeps the declarations that
   * registerLocalMapping writes from calling registerLocalMapping again.
   */
  static final String XMLNS_PREFIX = "xmlns";
  
  /**
   * writeStartElement and writeAttribute skip this reserved prefix when they decide whether a
   * mapping must be declared.
   */
  static final String XML_PREFIX = "xml";
  
  /** 
   Initializes a new instance of the 
   {@link XmlWriter} on the specified stream
   <b>stream</b>.
   @param stream The stream to which you want to write.
   @param charset The encoding to use.
  */
  public XmlWriter(@Nonnull final OutputStream stream, @Nonnull final Charset charset) {
    // Indenting is on by default.
    this(stream, charset, true);
  }
  
  /** 
   Initializes a new instance of the 
   {@link XmlWriter} on the specified stream
   <b>stream</b>.
   @param stream The stream to which you want to write.
   @param charset The encoding to use.
   @param indenting Whether the output is indented.
  */
  public XmlWriter(@Nonnull final OutputStream stream, @Nonnull final Charset charset, final boolean indenting) {
    // The settings belong to this instance, and the charset given here replaces the UTF-8 default
    // of XmlWriterSettings.
    XmlWriterSettings settings = new XmlWriterSettings();
    settings.setIndentingEnabled(indenting);
    settings.setEncoding(charset);
    this.rawWriter = RawXmlWriter.create(stream, settings);
  }
  
  /** 
   Initializes a new instance of the 
   {@link XmlWriter} on the specified writer
   <b>writer</b>.
   @param writer The object to write to.
  */
  public XmlWriter(@Nonnull final Writer writer) {
    // Indenting is on by default.
    this(writer, true);
  }
  
  /** 
   Initializes a new instance of the 
   {@link XmlWriter} on the specified writer
   <b>writer</b>.
   @param writer The object to write to.
   @param indenting Whether the output is indented.
  */
  public XmlWriter(@Nonnull final Writer writer, final boolean indenting) {
    // No encoding is set here, so the settings keep their UTF-8 default.
    XmlWriterSettings settings = new XmlWriterSettings();
    settings.setIndentingEnabled(indenting);
    this.rawWriter = XmlWriter.createRawWriter(writer, settings);
  }
  
  /** 
   Initializes a new instance of the subclass without initializing the raw writer.
  */
  XmlWriter() {
  }
  
  @Nonnull
  protected IXmlNamespaceManager createNamespaceManager() {
    // The wrapper holds this writer so that registering a mapping can write its xmlns attribute
    // onto the element that is currently open.
    return new XmlWriter.NamespaceManagerWrapper(this);
  }
  
  @Override
  public IXmlWriter writeStartDocument() {
    this.rawWriter.startDocument();
    this.documentStarted = true;
    return this;
  }
  
  @Override
  public void flushDocument() {
    try {
      // The IOException is wrapped in a RuntimeException because this method declares no checked
      // exceptions.
      this.rawWriter.flush();
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  /** 
   Gets the namespace manager for this 
   {@link IXmlWriter}, creating it on first access.
  */
  @Override
  public final IXmlNamespaceManager getNamespaceManager() {
    if (this.namespaceManager == null) {
      this.namespaceManager = this.createNamespaceManager();
    }
    return this.namespaceManager;
  }
  
  @Override
  public IXmlWriter writeString(final String str) {
    this.rawWriter.writeText(str);
    return this;
  }
  
  /** 
   Writes out a comment containing the text comment.
   @param comment The text to place inside the comment.
  */
  @Override
  public IXmlWriter writeComment(final String comment) {
    this.rawWriter.writeComment(comment);
    return this;
  }
  
  @Override
  public void writeEndDocument() {
    // Clearing the flag means a later element start calls writeStartDocument again.
    this.rawWriter.close();
    this.documentStarted = false;
  }
  
  @Override
  public IXmlWriter writeStartElement(final String prefix, final String localName, final String namespaceUri) {
    IXmlNamespaceManager nsManager = this.getNamespaceManager();
    try {
      // The scope is pushed before the start tag, so any mapping registered below belongs to this
      // element and is dropped by the pop in the matching writeEndElement.
      nsManager.pushScope();
      // The tag must already be open, because registerLocalMapping writes the xmlns declaration as
      // an attribute of the current element.
      this.writeElementStart(prefix, localName, namespaceUri);
      if (namespaceUri == null) {
        return this;
      }
      final boolean ignoredPrefix = (StringExtensions.equals(prefix, XML_PREFIX) || prefix == null);
      if (ignoredPrefix) {
        return this;
      }
      // Example: if namespace N already has prefix y in scope, nothing is declared; if N has no
      // prefix or a different one, registerLocalMapping declares xmlns:y on this element.
      boolean namespacePrefixMapped = StringExtensions.equals(nsManager.getPrefixOfNamespace(namespaceUri), prefix);
      if (namespacePrefixMapped) {
        return this;
      }
      nsManager.registerLocalMapping(namespaceUri, prefix);
      return this;
    } catch (RuntimeException _e) {
      // passThrough returns its argument unchanged, so the original RuntimeException is rethrown.
      throw XmlWriter.passThrough(_e);
    }
  }
  
  /**
   * Shared start-tag step for the prefixed writeStartElement; it starts the document at the first
   * element, so callers may skip writeStartDocument.
   */
  void writeElementStart(final String prefix, final String localName, final String namespaceUri) {
    try {
      boolean _not = (!this.documentStarted);
      if (_not) {
        this.writeStartDocument();
        this.documentStarted = true;
      }
    } catch (RuntimeException _e) {
      throw XmlWriter.passThrough(_e);
    }
    this.rawWriter.writeStartElement(prefix, localName, namespaceUri);
  }
  
  /**
   * Same as the prefixed variant, but no prefix is handed to the raw writer.
   */
  void writeElementStart(final String localName, final String namespaceUri) {
    try {
      boolean _not = (!this.documentStarted);
      if (_not) {
        this.writeStartDocument();
        this.documentStarted = true;
      }
    } catch (RuntimeException _e) {
      throw XmlWriter.passThrough(_e);
    }
    this.rawWriter.writeStartElement(localName, namespaceUri);
  }
  
  @Override
  public IXmlWriter writeStartElement(final String localName, final String namespaceUri) {
    IXmlNamespaceManager _namespaceManager = this.getNamespaceManager();
    // Pushes a scope like the prefixed overload so that the pop in writeEndElement stays balanced,
    // but it registers no mapping itself.
    _namespaceManager.pushScope();
    this.writeElementStart(localName, namespaceUri);
    return this;
  }
  
  /**
   * Writes the attribute with no namespace bookkeeping.
   */
  void writeAttributeRaw(final String prefix, final String localName, final String namespaceUri, final String value) {
    this.rawWriter.writeQualifiedAttribute(prefix, localName, namespaceUri, value);
  }
  
  @Override
  public IXmlWriter writeAttribute(final String prefix, final String localName, final String namespaceUri, final String value) {
    try {
      // The attribute is written first, so a declaration for its prefix, written by
      // registerLocalMapping, follows it on the same element.
      this.writeAttributeRaw(prefix, localName, namespaceUri, value);
      boolean _or = (prefix == null || namespaceUri == null);
      if (_or) {
        return this;
      }
      boolean ignore_ns = StringExtensions.equals(prefix, XML_PREFIX);
      if (ignore_ns) {
        return this;
      }
      // Without this check, the xmlns:p declarations that registerLocalMapping writes would be
      // registered as mappings themselves.
      boolean _equals = StringExtensions.equals(prefix, XMLNS_PREFIX);
      if (_equals) {
        return this;
      }
      IXmlNamespaceManager nsmgr = this.getNamespaceManager();
      // Example: writing y:a in namespace N adds nothing when N already has prefix y; otherwise y
      // is mapped to N and xmlns:y is declared on the current element.
      String existingPrefix = nsmgr.getPrefixOfNamespace(namespaceUri);
      boolean _equals_1 = StringExtensions.equals(existingPrefix, prefix);
      boolean _not = (!_equals_1);
      if (_not) {
        nsmgr.registerLocalMapping(namespaceUri, prefix);
      }
    } catch (RuntimeException _e) {
      throw XmlWriter.passThrough(_e);
    }
    return this;
  }
  
  @Override
  public IXmlWriter writeDocumentFragment(final Document node) {
    return XmlWriter.writeNodes(node, this);
  }
  
  final static IXmlWriter writeNodes(final Document document, final IXmlWriter writer) {
    // Only the document's root-level children are written, each through writeNode.
    Iterable<Node> _asIterable = XmlExtensions.getRootChildNodes(document);
    for (final Node n : _asIterable) {
      
      XmlWriter.writeNode(writer, n);
    }
    return writer;
  }
  
  /** 
   Writes out a processing instruction.
   @param name The name of the processing instruction.
   @param text The text to include in the processing instruction.
  */
  @Override
  public IXmlWriter writeProcessingInstruction(final String name, final String text) {
    this.rawWriter.writeProcessingInstruction(name, text);
    return this;
  }
  
  @Override
  public IXmlWriter writeCData(final String text) {
    this.rawWriter.writeCData(text);
    return this;
  }
  
  /**
   * Closes the raw element without touching the namespace scopes.
   */
  void endElementRaw() {
    this.rawWriter.writeEndElement();
  }
  
  /** 
   Closes one element and pops the corresponding namespace scope.
  */
  @Override
  public IXmlWriter writeEndElement() {
    this.endElementRaw();
    IXmlNamespaceManager _namespaceManager = this.getNamespaceManager();
    // This pop matches the push in writeStartElement, so every start and end must be paired for
    // the scopes to stay aligned.
    _namespaceManager.popScope();
    return this;
  }
  
  final static void writeNode(final IXmlWriter writer, final Node node) {
    XmlNodeType _nodeType = XmlExtensions.getXmlNodeType(node);
    // Every node except an attribute gets its own scope, so an attribute's mappings stay with its
    // element; for an element this adds one more level on top of the one that writeStartElement
    // pushes, and both are popped again.
    if (_nodeType != XmlNodeType.ATTRIBUTE) {
      writer.getNamespaceManager().pushScope();
    }
    switch (_nodeType) {
      case ATTRIBUTE:
        {
          Attr attr = ((Attr) node);
          String _namespaceUri = XmlExtensions.getNamespaceUri(attr);
          String _prefix = XmlExtensions.getPrefix(attr);
          String _localName = XmlExtensions.getLocalName(attr);
          String _value = attr.getValue();
          // namespace declarations are written when the mappings are registered
          boolean _isDefaultDeclaration = (StringExtensions.equals(_localName, XmlWriter.XMLNS_PREFIX) && "".equals(_prefix));
          // An attribute named xmlns with an empty prefix, or any attribute in the xmlns
          // namespace, is a declaration that the ELEMENT case has already registered, so it is not
          // written again here.
          if (_isDefaultDeclaration) {
            break;
          }
          if (StringExtensions.equals(_namespaceUri, XmlWriter.XMLNS_NAMESPACE_URI)) {
            break;
          }
          // An attribute with no namespace is written by its local name only and registers no
          // mapping.
          if (StringExtensions.isNullOrEmpty(_namespaceUri)) {
            XmlAttributeWriter.writeAttribute(writer, _localName, _value);
          } else {
            writer.writeAttribute(_prefix, _localName, _namespaceUri, _value);
          }
          break;
        }
      case ELEMENT:
        {
          Element eAsElement = null;
          if ((node instanceof org.w3c.dom.Element)) {
            eAsElement = (org.w3c.dom.Element)node;
          }
          String _namespaceUri = XmlExtensions.getNamespaceUri(eAsElement);
          Element thisAsElement = null;
          if ((node instanceof org.w3c.dom.Element)) {
            thisAsElement = (org.w3c.dom.Element)node;
          }
          String _prefix = XmlExtensions.getPrefix(thisAsElement);
          Element thisAsElement_1 = null;
          if ((node instanceof org.w3c.dom.Element)) {
            thisAsElement_1 = (org.w3c.dom.Element)node;
          }
          String _localName = XmlExtensions.getLocalName(thisAsElement_1);
          // A null prefix takes the overload that registers nothing; any other prefix, even an
          // empty one, takes the overload that may declare it.
          if (_prefix==null) {
            writer.writeStartElement(_localName, _namespaceUri);
          } else {
            writer.writeStartElement(_prefix, _localName, _namespaceUri);
          }
          Element thisAsElement_2 = null;
          if ((node instanceof org.w3c.dom.Element)) {
            thisAsElement_2 = (org.w3c.dom.Element)node;
          }
          Iterable<Attr> _attributes = XmlExtensions.getAttributes(thisAsElement_2);
          // First pass: only namespace declarations are handled, and they are registered before
          // any other attribute is written, so prefixed attributes find their mapping in scope
          // instead of declaring it a second time.
          for (final Attr attr : _attributes) {
            {
              boolean _equals = "xmlns".equals(XmlExtensions.getLocalName(attr));
              boolean _and = false;
              if (!_equals) {
                _and = false;
              } else {
                String _attrPrefix = XmlExtensions.getPrefix(attr);
                boolean _equals_1 = "".equals(_attrPrefix);
                _and = _equals_1;
              }
              boolean _or = false;
              if (_and) {
                _or = true;
              } else {
                String _attrNamespaceUri = XmlExtensions.getNamespaceUri(attr);
                boolean _equals_2 = StringExtensions.equals(_attrNamespaceUri, XmlWriter.XMLNS_NAMESPACE_URI);
                _or = _equals_2;
              }
              // Example: xmlns="N" has an empty prefix, so N is registered with that empty prefix
              // and a default declaration is written; xmlns:y="N" registers N with its local name
              // y and writes xmlns:y.
              if (_or) {
                String _value = attr.getValue();
                String _attrPrefix_1 = XmlExtensions.getPrefix(attr);
                boolean _equals_3 = "".equals(_attrPrefix_1);
                if (_equals_3) {
                  String _attrPrefix_2 = XmlExtensions.getPrefix(attr);
                  writer.getNamespaceManager().registerLocalMapping(_value, _attrPrefix_2);
                } else {
                  String _attrLocalName = XmlExtensions.getLocalName(attr);
                  writer.getNamespaceManager().registerLocalMapping(_value, _attrLocalName);
                }
              }
            }
          }
          Element thisAsElement_3 = null;
          if ((node instanceof org.w3c.dom.Element)) {
            thisAsElement_3 = (org.w3c.dom.Element)node;
          }
          Iterable<Attr> _attributes_1 = XmlExtensions.getAttributes(thisAsElement_3);
          // Second pass: every attribute goes through writeNode, where the declarations are
          // skipped, so each declaration is written only once.
          for (final Attr attr_1 : _attributes_1) {
            {
              XmlWriter.writeNode(writer, attr_1);
            }
          }
          Element thisAsElement_4 = null;
          if ((node instanceof org.w3c.dom.Element)) {
            thisAsElement_4 = (org.w3c.dom.Element)node;
          }
          // Children are written recursively after all the attributes, because attributes must
          // come before any content of the start tag.
          Iterable<Node> _children = XmlExtensions.iterateChildNodes(thisAsElement_4);
          for (final Node n : _children) {
            XmlWriter.writeNode(writer, n);
          }
          // Closes the element and pops the scope pushed by writeStartElement; the extra scope
          // pushed at the top of writeNode is popped at the end.
          writer.writeEndElement();
          break;
        }
      case TEXT:
        Text textNode = ((Text) node);
        String _nodeValue = textNode.getNodeValue();
        writer.writeString(_nodeValue);
        break;
      case CDATA:
        CDATASection cdataNode = ((CDATASection) node);
        String _nodeValue_1 = cdataNode.getNodeValue();
        writer.writeCData(_nodeValue_1);
        break;
      case COMMENT:
        Comment actual = ((Comment) node);
        String _nodeValue_2 = actual.getNodeValue();
        writer.writeComment(_nodeValue_2);
        break;
      case DOCUMENT_FRAGMENT:
        // The node is cast to Document, and its root-level children are written through
        // writeDocumentFragment.
        writer.writeDocumentFragment(((Document) node));
        break;
      case PROCESSING_INSTRUCTION:
        ProcessingInstruction node_ = ((ProcessingInstruction) node);
        String _target = node_.getTarget();
        String _data = node_.getData();
        writer.writeProcessingInstruction(_target, _data);
        break;
      // Other node types write nothing, but their scope is still pushed and popped.
      default:
        break;
    }
    if (_nodeType != XmlNodeType.ATTRIBUTE) {
      writer.getNamespaceManager().popScope();
    }
  }

  private static RawXmlWriter createRawWriter(Writer writer, XmlWriterSettings settings) {
    return RawXmlWriter.create(writer, settings);
  }

  private static RuntimeException passThrough(RuntimeException exception) { return exception; }
  
  /**
   * Keeps the in-scope prefixes in a NamespaceManager and writes xmlns declarations through the
   * owning writer when a mapping is registered; it also records prefixes that are registered more
   * than once as global namespaces.
   */
  private final static class NamespaceManagerWrapper implements IXmlNamespaceManager {
    private final NamespaceManager namespaceManager;
    
    private final IXmlWriter writer;
    
    /**
     * Maps a namespace URI to a prefix; an entry is added when a prefix is registered a second
     * time, and getGlobalNamespaces hands out this map itself.
     */
    private final Map<String, String> globalNamespaces = new HashMap<String, String>();
    
    /**
     * Maps a prefix to a flag: false after the first registration of that prefix, and true once it
     * has been promoted into globalNamespaces.
     */
    private final Map<String, Boolean> localPrefixFlags = new HashMap<String, Boolean>();
    
    public NamespaceManagerWrapper(final IXmlWriter writer) {
      NamespaceManager _namespaceManager = new NamespaceManager();
      this.namespaceManager = _namespaceManager;
      this.writer = writer;
    }
    
    @Override
    public final String getPrefixOfNamespace(final String ns) {
      return this.namespaceManager.lookupPrefix(ns);
    }
    
    @Override
    public final String getNamespaceOfPrefix(final String prefix) {
      return this.namespaceManager.lookupNamespace(prefix);
    }
    
    @Override
    public final String getOrCreateUniqueMapping(final String ns) {
      final String createdPrefix = this.getPrefixOfNamespace(ns);
      boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(createdPrefix);
      boolean _not = (!_isNullOrEmpty);
      if (_not) {
        return createdPrefix;
      }
      // Example: when N has no prefix, x0 is bound and x1 is not, x1 is returned. The prefix is
      // only returned, not registered, so the caller must map it. Tries run from x0 to x32766
      // before the exception is thrown.
      int uid = 0;
      do {
        {
          final String nsPrefix = ("x" + Integer.valueOf(uid));
          String existingNs = this.getNamespaceOfPrefix(nsPrefix);
          boolean _isNullOrEmpty_1 = StringExtensions.isNullOrEmpty(existingNs);
          if (_isNullOrEmpty_1) {
            return nsPrefix;
          }
          uid++;
        }
      } while((uid < Short.MAX_VALUE));
      String _plus = ("Unable to create unique mapping for namespace " + ns);
      throw new IllegalStateException(_plus);
    }
    
    @Override
    public final void registerLocalMapping(final String namespace, final String prefix) {
      boolean _or = false;
      boolean _equals = StringExtensions.equals(prefix, XmlWriter.XMLNS_PREFIX);
      if (_equals) {
        _or = true;
      } else {
        boolean _equals_1 = StringExtensions.equals(prefix, XmlWriter.XML_PREFIX);
        _or = _equals_1;
      }
      // The xmlns and xml prefixes skip this bookkeeping but still go on to the declaration step
      // below.
      if (!_or) {
        boolean _containsKey = this.localPrefixFlags.containsKey(prefix);
        boolean _not = (!_containsKey);
        // Example: on the first registerLocalMapping(N, "y"), y is absent and N is not global, so
        // y is flagged false; on a second call, the flag is false and N is still not global, so N
        // maps to y in globalNamespaces and y is flagged true; later calls change nothing.
        if (_not) {
          boolean _isNullOrEmpty = StringExtensions.isNullOrEmpty(namespace);
          if (!_isNullOrEmpty && !this.globalNamespaces.containsKey(namespace)) {
            this.localPrefixFlags.put(prefix, Boolean.valueOf(false));
          }
        } else {
          BooleanReference isLocalFlag = new BooleanReference();
          MapExtensions.tryGetValue(this.localPrefixFlags, prefix, isLocalFlag);
          boolean _value = isLocalFlag.value;
          if (!_value && !StringExtensions.isNullOrEmpty(namespace) && !this.globalNamespaces.containsKey(namespace)) {
            this.globalNamespaces.put(namespace, prefix);
            this.localPrefixFlags.put(prefix, Boolean.valueOf(true));
          }
        }
      }
      // declare the mapping on the current element unless it is already in scope
      String existingPrefix = this.getPrefixOfNamespace(namespace);
      if (StringExtensions.equals(existingPrefix, prefix)) {
        return;
      }
      // An empty or null prefix declares the default namespace.
      if (StringExtensions.isNullOrEmpty(prefix)) {
        XmlAttributeWriter.writeAttribute(this.writer, XmlWriter.XMLNS_PREFIX, namespace);
      } else {
        // writeAttribute returns early for the xmlns prefix, so this write does not call back into
        // registerLocalMapping.
        this.writer.writeAttribute(XmlWriter.XMLNS_PREFIX, prefix, XmlWriter.XMLNS_NAMESPACE_URI, namespace);
      }
      // A null namespace adds no scope entry.
      if (namespace == null) {
        return;
      }
      // A null prefix is stored as "", so the default mapping always sits under one key.
      String _scopePrefix = StringExtensions.isNullOrEmpty(prefix) ? "" : prefix;
      this.namespaceManager.addNamespace(_scopePrefix, namespace);
    }
    
    @Override
    public final void addTemporaryMapping(final String namespace, final String prefix) {
      // Adds the mapping to the current scope without writing a declaration; it disappears when
      // that scope is popped.
      this.namespaceManager.addNamespace(prefix, namespace);
    }
    
    @Override
    public final void pushScope() {
      this.namespaceManager.pushScope();
    }
    
    @Override
    public final void popScope() {
      this.namespaceManager.popScope();
    }
    
    @Override
    public final Map<String, String> getGlobalNamespaces() {
      // Returns the map itself, so callers see the promotions made later.
      return this.globalNamespaces;
    }
  }
}
