/*
 * Writes a set of style-property entries as a "StyleProperties" element with one "Property" child
 * per entry, and reads such an element back into a name-to-value map. A value whose class has a
 * string converter goes into "class" and "value" attributes. Any other value is written and read
 * as nested content through the context. Class names on both paths go through an optional name
 * mapper looked up in the context. On reading, any failure is thrown unless the context's ignore
 * option is on, in which case it is logged and the property is dropped or left null.
 */
package y.H.B.D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class StyleProperties {
   /**
    * Context option key; when x.ā reports it set, read failures are logged with ", ignoring
    * property" instead of thrown.
    */
   public static final String IGNORE_STYLE_PROPERTY_ERRORS = "y.io.graphml.graph2d.StylePropertiesSupport.IGNORE_STYLE_PROPERTY_ERRORS";
   /**
    * Class object used as the lookup key for the optional class-name mapper in the context, loaded
    * on first use by either direction.
    */
   static Class cachedClassF;

   private StyleProperties() {
   }

   static void writeStyleProperties(Set entries, y.H.B.A.K writer, y.H.B.A.E context) throws y.H.B.A.B_2 {
      boolean flag = w.Ą;
      // Kept entries are gathered first so the outer element is written only when at least one
      // remains.
      ArrayList properties = new ArrayList();
      Iterator entryIterator = entries.iterator();

      boolean result;
      while(true) {
         if (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();

            result = "y.view.hierarchy.GroupNodePainter.GROUP_STATE_STYLE".equals(entry.getKey());
            if (flag) {
               break;
            }

            // the group state style is not written as a style property
            boolean isGroupState = result;
            if (!isGroupState) {
               properties.add(entry);
            }

            if (!flag) {
               continue;
            }
         }

         result = properties.size() > 0;
         break;
      }

      boolean hasProperties = result;
      // An empty set, or one holding only the group state entry, writes nothing at all, not even
      // an empty "StyleProperties" element.
      if (hasProperties) {
         writer.ă("StyleProperties", "http://www.syvoto.com/xml/graphml");
         Iterator propertyIterator = properties.iterator();

         while(propertyIterator.hasNext()) {
            writer.ă("Property", "http://www.syvoto.com/xml/graphml");
            Map.Entry property = (Map.Entry)propertyIterator.next();
            // Keys are cast to String, so a non-String key fails here with ClassCastException.
            writer.Ă("name", (String)property.getKey());
            if (flag) {
               return;
            }

            // A null value writes a Property carrying only the name attribute.
            if (property.getValue() != null) {
               Class valueClass = property.getValue().getClass();
               y.E.n converter = findConverter(valueClass);
               if (converter == null) {
                  // no string converter: the value is serialized as element content
                  context.Ą(property.getValue());
               } else {
                  Class mapperClass;
                  if (cachedClassF == null) {
                     mapperClass = cachedClassF = loadClass("y.H.B.F");
                  } else {
                     mapperClass = cachedClassF;
                  }

                  // Without a mapper the raw class name is written, e.g. "java.lang.Integer"; with
                  // one, the mapped name is written and reading maps it back the same way.
                  y.H.B.F classNameMapper = (y.H.B.F)context.ā(mapperClass);
                  String mappedName;
                  if (classNameMapper != null) {
                     mappedName = classNameMapper.ā(valueClass.getName(), context);
                  } else {
                     mappedName = valueClass.getName();
                  }

                  String className = mappedName;
                  writer.Ă("class", className);
                  // The converter gets the runtime class of the value, and its text goes into the
                  // "value" attribute.
                  writer.Ă("value", converter.ā(property.getValue(), valueClass));
                  if (flag) {
                     context.Ą(property.getValue());
                  }
               }
            }

            writer.ă();
            if (flag) {
               break;
            }
         }

         // Closes "StyleProperties"; the ă() inside the loop closes each "Property".
         writer.ă();
      }

   }

   /**
    * Looks the class up in the shared registry returned by y.E.l.Ă(); both callers treat null as
    * "no string form for this class".
    */
   static y.E.n findConverter(Class valueClass) {
      return y.E.l.Ă().ā(valueClass);
   }

   /**
    * Later Property elements with the same name overwrite earlier ones in the returned HashMap.
    */
   static Map readStyleProperties(Node parent, y.H.B.B.C_2 context) throws y.H.B.B.b {
      boolean flag = w.Ą;
      HashMap result = new HashMap();
      NodeList children = parent.getChildNodes();
      if (children != null) {
         for(int index = 0; index < children.getLength(); ++index) {
            Node child = children.item(index);
            // Matched by local name only; the namespace is not checked, and other children such as
            // text or comments are skipped.
            if (child.getNodeType() == 1 && "Property".equals(child.getLocalName())) {
               NamedNodeMap attributes = child.getAttributes();
               Node classNode = attributes.getNamedItem("class");
               String className = null;
               if (classNode != null) {
                  Class mapperClass;
                  if (cachedClassF == null) {
                     mapperClass = cachedClassF = loadClass("y.H.B.F");
                  } else {
                     mapperClass = cachedClassF;
                  }

                  y.H.B.F classNameMapper = (y.H.B.F)context.ā(mapperClass);
                  String mappedName;
                  if (classNameMapper != null) {
                     mappedName = classNameMapper.ā(classNode.getNodeValue(), context);
                  } else {
                     mappedName = classNode.getNodeValue();
                  }

                  className = mappedName;
               }

               Node nameNode = attributes.getNamedItem("name");
               // A Property element without a "name" attribute is skipped without any error.
               if (nameNode != null) {
                  String name = nameNode.getNodeValue();
                  Node valueNode = attributes.getNamedItem("value");
                  String valueText = valueNode != null ? valueNode.getNodeValue() : null;
                  Object value = null;
                  // Only when both "class" and "value" are present is the string converter used;
                  // if either is missing, the element's content is deserialized instead.
                  if (className != null && valueText != null) {
                     Class valueClass;

                     try {
                        // initialize = false loads the class without running its static
                        // initializers; the lookup goes through this class's own class loader.
                        valueClass = Class.forName(className, false, StyleProperties.class.getClassLoader());
                     } catch (ClassNotFoundException e) {
                        String message = "Unable to create instance of class " + className + " for style property " + name;
                        if (!x.ā(context, "y.io.graphml.graph2d.StylePropertiesSupport.IGNORE_STYLE_PROPERTY_ERRORS")) {
                           throw new y.H.B.B.b(message, e);
                        }

                        y.E.R.ā((Object)(message + ", ignoring property"));
                        if (flag) {
                           throw new y.H.B.B.b(message, e);
                        }
                        // With the ignore option on, the property is left out of the result
                        // entirely.
                        continue;
                     }

                     y.E.n converter = findConverter(valueClass);
                     if (converter == null) {
                        String message = "No converter for string value of style property" + name;
                        if (!x.ā(context, "y.io.graphml.graph2d.StylePropertiesSupport.IGNORE_STYLE_PROPERTY_ERRORS")) {
                           throw new y.H.B.B.b(message);
                        }

                        // the property is kept with a null value
                        y.E.R.ā((Object)(message + ", ignoring property"));
                        if (flag) {
                           throw new y.H.B.B.b(message);
                        }
                     } else {
                        value = converter.ā(valueText, valueClass);
                     }
                  } else {
                     try {
                        // Deserializes the Property element's own content through the context,
                        // which is the counterpart of context.Ą on the writing side.
                        value = context.ā(context, y.H.B.B.I.ā(child), null);
                     } catch (y.H.B.B.b e) {
                        String message = "Unable to deserialize " + name;
                        if (!x.ā(context, "y.io.graphml.graph2d.StylePropertiesSupport.IGNORE_STYLE_PROPERTY_ERRORS")) {
                           throw new y.H.B.B.b(message, e);
                        }

                        y.E.R.ā((Object)(message + ", ignoring property"));
                        if (flag) {
                           throw new y.H.B.B.b(message, e);
                        }
                        continue;
                     }
                  }

                  result.put(name, value);
               }
            }

            if (flag) {
               break;
            }
         }
      }

      return result;
   }

   /**
    * Same conversion as Primitives.loadClass: a missing class becomes an unchecked
    * NoClassDefFoundError.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
