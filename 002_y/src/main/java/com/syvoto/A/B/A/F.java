/*
 * Converts style configurations between XML files and the configuration tree X. Reading parses the
 * whole file, rebuilds every configuration with its rows, and only then adds each one as a new
 * child of the node under a random UUID, so an error leaves the tree unchanged. Writing visits the
 * node's direct children, skips those that hold no B_2, and builds one DOM that is written
 * indented in UTF-8. Each row stores its item type, the source conversion L, the target property
 * name and the value mapping W. Mapping values go through writeValue and readValue, which keep
 * each value's class so it is read back as the same type.
 */
package com.syvoto.A.B.A;

import com.syvoto.A.X.X;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads and writes style configurations ({@link B_2}) as XML files. A file holds one
 * <code>configuration</code> element per style with its item type, name and flag, and one
 * <code>row</code> element per mapping row: the source conversion ({@link L}), the name of the
 * target property ({@link ElementStyle}) and the value mapping ({@link W}) with its settings. Values are
 * stored with their class; strings, booleans, numbers and colors can be stored.
 */
final class F {
  /**
   * Reader and writer share these tag names, so renaming one makes existing files unreadable.
   */
  private static final String ROOT = "styles";
  private static final String CONFIGURATION = "configuration";
  private static final String ROW = "row";
  private static final String SOURCE = "source";
  private static final String TARGET = "target";
  private static final String MAPPING = "mapping";
  private static final String VALUE = "value";
  private static final String ENTRY = "entry";
  private static final String INTERVAL = "interval";
  private static final String NULL = "null";

  /**
   * Reads the configurations of the stream and adds each to the given node, as a child that holds
   * the configuration.
   *
   * @throws IOException if the stream cannot be read, is no configuration file, or names an item
   *                     type, class or target property that is not known
   */
  void ā(@NotNull X node, @NotNull InputStream in) throws IOException {
    final Document document;
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // External entities, external DTD loading and XInclude are turned off, so parsing reads
      // nothing but the stream.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setXIncludeAware(false);
      document = factory.newDocumentBuilder().parse(in);
    } catch (ParserConfigurationException e) {
      throw new IOException(e.getMessage(), e);
    } catch (SAXException e) {
      throw new IOException(e.getMessage(), e);
    }
    final Element root = document.getDocumentElement();
    // A root element with another name is rejected before any configuration is read.
    if (!ROOT.equals(root.getTagName())) {
      throw new IOException("No style configurations: " + root.getTagName());
    }
    // everything is read before anything is added, so a broken file adds nothing
    final List<B_2> configurations = new ArrayList<B_2>();
    for (Element element : children(root, CONFIGURATION)) {
      configurations.add(readConfiguration(element));
    }
    for (B_2 configuration : configurations) {
      // Each configuration gets a new random UUID as its key, so importing the same file twice
      // adds duplicates instead of replacing them.
      node.Ă(new com.syvoto.A.X.U(UUID.randomUUID().toString(), new com.syvoto.A.a.P(configuration)));
    }
  }

  /**
   * Writes the configurations held by the children of the given node to the stream.
   *
   * @throws IOException if the stream cannot be written or a mapping holds a value of a class
   *                     that cannot be stored
   */
  void Ă(@NotNull X node, @NotNull OutputStream out) throws IOException {
    final Document document;
    try {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IOException(e.getMessage(), e);
    }
    final Element root = document.createElement(ROOT);
    document.appendChild(root);
    for (X child : node.Ē()) {
      // Children without a B_2 are skipped silently, and deeper descendants are never visited.
      final B_2 configuration = child.ā(B_2.class);
      if (configuration != null) {
        root.appendChild(writeConfiguration(document, configuration));
      }
    }
    try {
      final Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      // The stream is left open for the caller.
      transformer.transform(new DOMSource(document), new StreamResult(out));
    } catch (TransformerException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  private static B_2 readConfiguration(final Element element) throws IOException {
    final B_2 configuration = new B_2(type(element.getAttribute("type")), element.getAttribute("id"));
    // A missing flag, or any text other than true in any case, reads as false.
    configuration.setFlag(Boolean.parseBoolean(element.getAttribute("flag")));
    for (Element row : children(element, ROW)) {
      // Each row carries its own item type, read independently of the configuration's type.
      final Class<?> itemType = type(row.getAttribute("type"));
      final L conversion = readSource(child(row, SOURCE));
      // The target is looked up among the properties offered for the row's item type, and reading
      // fails if it is not there.
      final ElementStyle target = readTarget(itemType, child(row, TARGET).getAttribute("name"));
      configuration.ā(new U(itemType, conversion, target, readMapping(child(row, MAPPING))));
    }
    return configuration;
  }

  private static Element writeConfiguration(final Document document, final B_2 configuration)
      throws IOException {
    final Element element = document.createElement(CONFIGURATION);
    element.setAttribute("type", configuration.getType().getName());
    element.setAttribute("id", configuration.Ą());
    element.setAttribute("flag", String.valueOf(configuration.isFlag()));
    for (U data : configuration) {
      final Element row = document.createElement(ROW);
      row.setAttribute("type", data.getType().getName());
      final L conversion = data.getConversion();
      final Element source = document.createElement(SOURCE);
      // The kind is stored by its enum constant name, which readSource turns back into the
      // constant with valueOf.
      source.setAttribute("kind", conversion.ā().name());
      source.setAttribute("itemType", conversion.ă().getName());
      source.setAttribute("name", conversion.Ă());
      source.setAttribute("valueType", conversion.Ą().getName());
      row.appendChild(source);
      final Element target = document.createElement(TARGET);
      // Only the target's name is stored; reading looks the property up again by item type.
      target.setAttribute("name", data.getTarget().getName());
      row.appendChild(target);
      row.appendChild(writeMapping(document, data.getData()));
      element.appendChild(row);
    }
    return element;
  }

  /**
   * Returns the conversion of the element: a data property conversion by item type, name and
   * value type, or one of the two built-in conversions of the item type.
   */
  private static L readSource(final Element element) throws IOException {
    final Class<?> itemType = type(element.getAttribute("itemType"));
    final L.A_2 kind;
    try {
      // valueOf throws IllegalArgumentException for an unknown name, which becomes an IOException
      // naming the kind.
      kind = L.A_2.valueOf(element.getAttribute("kind"));
    } catch (IllegalArgumentException e) {
      throw new IOException("Unknown source kind: " + element.getAttribute("kind"), e);
    }
    switch (kind) {
      case DATA_PROPERTY:
        return M.ā(itemType, element.getAttribute("name"), type(element.getAttribute("valueType")));
      case ITEM:
        return M.ă(itemType);
      // Any kind other than DATA_PROPERTY and ITEM becomes M.Ă of the item type.
      default:
        return M.Ă(itemType);
    }
  }

  /**
   * Returns the target property of the given name that is offered for items of the given type.
   */
  private static ElementStyle readTarget(final Class<?> itemType, final String name) throws IOException {
    final X group = TargetMappings.targetGroup(itemType);
    // ă checks that the name exists before ā fetches it; a child that holds no ElementStyle also
    // counts as unknown.
    final ElementStyle target = group.ă(name) ? group.ā(name).ā(ElementStyle.class) : null;
    if (target == null) {
      throw new IOException("Unknown target property '" + name + "' of " + itemType.getName());
    }
    return target;
  }

  private static W readMapping(final Element element) throws IOException {
    final W.F type;
    try {
      type = W.F.valueOf(element.getAttribute("type"));
    } catch (IllegalArgumentException e) {
      throw new IOException("Unknown mapping type: " + element.getAttribute("type"), e);
    }
    final W mapping = W.ā(type, type(element.getAttribute("source")), type(element.getAttribute("target")));
    // These are the values directly under the mapping element; entries and intervals read their
    // values from their own children.
    final List<Element> values = children(element, VALUE);
    switch (type) {
      case LINEAR:
        final W.K ratio = W.Ă(mapping).getRatio();
        // Source bounds must be numbers: any Number is widened to Double (an Integer 5 becomes
        // 5.0), null stays null, and target bounds are taken as stored.
        ratio.setSourceLower((Double) number(readValue(values, 0), Double.class));
        ratio.setSourceUpper((Double) number(readValue(values, 1), Double.class));
        ratio.setTargetLower(readValue(values, 2));
        ratio.setTargetUpper(readValue(values, 3));
        break;
      case DISCRETE:
        for (Element entry : children(element, ENTRY)) {
          // Each entry holds its key first and its value second; entries are passed to ā in file
          // order.
          final List<Element> pair = children(entry, VALUE);
          ((W.M) mapping.getModel()).ā(readValue(pair, 0), readValue(pair, 1));
        }
        break;
      case RANGE:
        for (Element interval : children(element, INTERVAL)) {
          final List<Element> bounds = children(interval, VALUE);
          ((W.H) mapping.getModel()).ā((Number) number(readValue(bounds, 0), Number.class),
              (Number) number(readValue(bounds, 1), Number.class), readValue(bounds, 2));
        }
        break;
      case REGEXP:
        final W.O regexp = W.ā(mapping).getRegexp();
        regexp.ā((String) readValue(values, 0));
        regexp.Ă((String) readValue(values, 1));
        break;
      case CONSTANT:
        ((W.E) mapping.getModel()).setValue(readValue(values, 0));
        break;
      // Any other type keeps the mapping as W.ā created it, without settings.
      default:
        break;
    }
    return mapping;
  }

  private static Element writeMapping(final Document document, final W mapping) throws IOException {
    final Element element = document.createElement(MAPPING);
    // The order of values written for each type must match the indices readMapping reads them
    // from.
    element.setAttribute("type", mapping.getType().name());
    element.setAttribute("source", mapping.getSource().getName());
    element.setAttribute("target", mapping.getTarget().getName());
    switch (mapping.getType()) {
      case LINEAR:
        final W.K ratio = W.Ă(mapping).getRatio();
        // Written as source lower, source upper, target lower, target upper, which readMapping
        // reads back as indices 0 to 3.
        element.appendChild(writeValue(document, ratio.getSourceLower()));
        element.appendChild(writeValue(document, ratio.getSourceUpper()));
        element.appendChild(writeValue(document, ratio.getTargetLower()));
        element.appendChild(writeValue(document, ratio.getTargetUpper()));
        break;
      case DISCRETE:
        // Entries are written in the order the model returns them.
        for (Map.Entry<Object, Object> entry : ((W.M) mapping.getModel()).ć()) {
          final Element pair = document.createElement(ENTRY);
          pair.appendChild(writeValue(document, entry.getKey()));
          pair.appendChild(writeValue(document, entry.getValue()));
          element.appendChild(pair);
        }
        break;
      case RANGE:
        for (W.N range : ((W.H) mapping.getModel()).ă()) {
          final Element interval = document.createElement(INTERVAL);
          interval.appendChild(writeValue(document, range.getLower()));
          interval.appendChild(writeValue(document, range.getUpper()));
          interval.appendChild(writeValue(document, range.getValue()));
          element.appendChild(interval);
        }
        break;
      case REGEXP:
        final W.O regexp = W.ā(mapping).getRegexp();
        element.appendChild(writeValue(document, regexp.getPattern()));
        element.appendChild(writeValue(document, regexp.getReplacement()));
        break;
      case CONSTANT:
        element.appendChild(writeValue(document, ((W.E) mapping.getModel()).getValue()));
        break;
      default:
        break;
    }
    return element;
  }

  /**
   * Returns a value element: the class of the value as attribute and its text, a color as
   * <code>#RRGGBBAA</code>; a missing value has the class <code>null</code>.
   */
  private static Element writeValue(final Document document, @Nullable final Object value) throws IOException {
    final Element element = document.createElement(VALUE);
    if (value == null) {
      element.setAttribute("class", NULL);
    } else if (value instanceof Color) {
      final Color color = (Color) value;
      element.setAttribute("class", Color.class.getName());
      // Two hex digits per channel in red, green, blue, alpha order; opaque red gives #ff0000ff.
      element.setTextContent(String.format("#%02x%02x%02x%02x", color.getRed(), color.getGreen(),
          color.getBlue(), color.getAlpha()));
    } else if (value instanceof String || value instanceof Boolean || value instanceof Integer
        || value instanceof Long || value instanceof Double || value instanceof Float) {
      element.setAttribute("class", value.getClass().getName());
      element.setTextContent(value.toString());
    } else {
      throw new IOException("Values of class " + value.getClass().getName() + " cannot be stored");
    }
    return element;
  }

  @Nullable
  private static Object readValue(final List<Element> values, final int index) throws IOException {
    // Too few value elements, such as a LINEAR mapping with only three, is an error rather than
    // null.
    if (index >= values.size()) {
      throw new IOException("Missing value");
    }
    final Element element = values.get(index);
    final String type = element.getAttribute("class");
    final String text = element.getTextContent();
    try {
      // The class null gives null, whatever the text.
      if (NULL.equals(type)) {
        return null;
      } else if (Color.class.getName().equals(type)) {
        // Skips the leading character and parses the rest as hex in a long, because values with
        // red above 7f do not fit an int; the shifts take red from the top byte down to alpha in
        // the lowest. For example, ff0000ff gives 255, 0, 0, 255.
        final long rgba = Long.parseLong(text.substring(1), 16);
        return new Color((int) (rgba >> 24) & 0xff, (int) (rgba >> 16) & 0xff, (int) (rgba >> 8) & 0xff,
            (int) rgba & 0xff);
      } else if (String.class.getName().equals(type)) {
        return text;
      } else if (Boolean.class.getName().equals(type)) {
        // Boolean.valueOf never throws: anything but true, ignoring case, gives false.
        return Boolean.valueOf(text);
      } else if (Integer.class.getName().equals(type)) {
        return Integer.valueOf(text);
      } else if (Long.class.getName().equals(type)) {
        return Long.valueOf(text);
      } else if (Double.class.getName().equals(type)) {
        return Double.valueOf(text);
      } else if (Float.class.getName().equals(type)) {
        return Float.valueOf(text);
      }
    } catch (RuntimeException e) {
      // Number format errors, an empty colour text and other runtime failures become an
      // IOException naming the text and the class.
      throw new IOException("Invalid value '" + text + "' of class " + type, e);
    }
    // Reached only when the class name is none of those handled above.
    throw new IOException("Values of class " + type + " cannot be read");
  }

  /** Returns the value as the given number class (Double or any Number); null stays null. */
  @Nullable
  private static Object number(@Nullable final Object value, final Class<?> type) throws IOException {
    // Null, and any value already of the wanted class, passes unchanged; with Number as the class,
    // every number passes.
    if (value == null || type.isInstance(value)) {
      return value;
    }
    // Double is the only conversion offered; a Long 7 asked for as Double gives 7.0, while a
    // String fails.
    if (value instanceof Number && Double.class.equals(type)) {
      return Double.valueOf(((Number) value).doubleValue());
    }
    throw new IOException("No number: " + value);
  }

  private static Class<?> type(final String name) throws IOException {
    try {
      // Every class name in a file is resolved with Class.forName, so it must be reachable from
      // this class's loader.
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new IOException("Unknown class: " + name, e);
    }
  }

  private static Element child(final Element parent, final String name) throws IOException {
    final List<Element> found = children(parent, name);
    // A missing child is an error; when there are several, the first one is used.
    if (found.isEmpty()) {
      throw new IOException("Missing element " + name + " in " + parent.getTagName());
    }
    return found.get(0);
  }

  private static List<Element> children(final Element parent, final String name) {
    final List<Element> result = new ArrayList<Element>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      // Only direct children with exactly this tag name count, without namespace checks, in
      // document order.
      if (node instanceof Element && name.equals(((Element) node).getTagName())) {
        result.add((Element) node);
      }
    }
    return result;
  }
}
