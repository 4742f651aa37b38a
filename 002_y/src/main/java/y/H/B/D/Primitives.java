/*
 * Serializes single strings, booleans and numbers as XML elements in one fixed namespace, and
 * reads them back from DOM nodes. Each property writes an element named for its type, such as
 * "Int32" or "Boolean", with the text from toText as its only content. Reading starts in the event
 * handler, which checks the element's local name and namespace, then readValue collects the single
 * text child and hands it to the subclass's parse. Each numeric subclass supplies only its value
 * class and a parser, while NumberProperty handles null, zero text and error messages. The wrapper
 * Class objects are loaded by name on first use and cached in static fields.
 */
package y.H.B.D;

import org.w3c.dom.Node;

class Primitives {
   static Class classBoolean;
   static Class classByte;
   static Class classShort;
   static Class classInteger;
   static Class classLong;
   static Class classFloat;
   static Class classDouble;
   static Class classString;

   private Primitives() {
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
    * caching can be written as a single expression inside constructor calls.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static final class StringProperty extends PrimitiveProperty {
      StringProperty() {
         super("String");
      }

      /**
       * A null value is written as an empty string; a non-String value fails the cast with
       * ClassCastException.
       */
      String toText(Object value) {
         return value == null ? "" : (String)value;
      }

      protected Class ā(y.H.B.A.E context) {
         return classString != null ? classString : (classString = loadClass("java.lang.String"));
      }

      /**
       * Returns the text unchanged; readValue only calls this with the value of a single text
       * node.
       */
      Object parse(String elementName, String text) throws y.H.B.B.b {
         return text;
      }
   }

   static final class DoubleProperty extends NumberProperty {
      DoubleProperty() {
         super(classDouble != null ? classDouble : (classDouble = loadClass("java.lang.Double")), "Double", false);
      }

      /**
       * The Double and Float constructors ignore leading and trailing whitespace, while the
       * integer constructors reject it, so " 1.5" parses here but " 15" fails for Int32.
       */
      Number parseNumber(String text) throws NumberFormatException {
         return new Double(text);
      }
   }

   static final class FloatProperty extends NumberProperty {
      FloatProperty() {
         super(classFloat != null ? classFloat : (classFloat = loadClass("java.lang.Float")), "Single", false);
      }

      Number parseNumber(String text) throws NumberFormatException {
         return new Float(text);
      }
   }

   static final class LongProperty extends NumberProperty {
      LongProperty() {
         // The element names "Int64", "Int32", "Int16" and "SByte" are paired with integral =
         // true, so a null value is written as "0" rather than "0.0".
         super(classLong != null ? classLong : (classLong = loadClass("java.lang.Long")), "Int64", true);
      }

      Number parseNumber(String text) throws NumberFormatException {
         return new Long(text);
      }
   }

   static final class IntegerProperty extends NumberProperty {
      IntegerProperty() {
         super(classInteger != null ? classInteger : (classInteger = loadClass("java.lang.Integer")), "Int32", true);
      }

      Number parseNumber(String text) throws NumberFormatException {
         return new Integer(text);
      }
   }

   static final class ShortProperty extends NumberProperty {
      ShortProperty() {
         super(classShort != null ? classShort : (classShort = loadClass("java.lang.Short")), "Int16", true);
      }

      Number parseNumber(String text) throws NumberFormatException {
         return new Short(text);
      }
   }

   static final class ByteProperty extends NumberProperty {
      ByteProperty() {
         super(classByte != null ? classByte : (classByte = loadClass("java.lang.Byte")), "SByte", true);
      }

      /**
       * Out-of-range text such as "200" throws NumberFormatException here, which parse turns into
       * "Invalid content for SByte: 200".
       */
      Number parseNumber(String text) throws NumberFormatException {
         return new Byte(text);
      }
   }

   static final class BooleanProperty extends PrimitiveProperty {
      BooleanProperty() {
         super("Boolean");
      }

      protected Class ā(y.H.B.A.E context) {
         return classBoolean != null ? classBoolean : (classBoolean = loadClass("java.lang.Boolean"));
      }

      /**
       * Anything other than Boolean.TRUE, including null, is written as "false".
       */
      String toText(Object value) {
         return Boolean.TRUE.equals(value) ? "true" : "false";
      }

      /**
       * Only the exact text "true" gives TRUE; "TRUE", " true" or any other text quietly reads as
       * FALSE, with no error.
       */
      Object parse(String elementName, String text) throws y.H.B.B.b {
         return "true".equals(text) ? Boolean.TRUE : Boolean.FALSE;
      }
   }

   private abstract static class NumberProperty extends PrimitiveProperty {
      private final Class valueClass;
      /**
       * Text written for a null value, so a null Double comes back as 0.0 after reading, not as
       * null.
       */
      private final String zeroText;

      NumberProperty(Class valueClass, String elementName, boolean integral) {
         super(elementName);
         this.valueClass = valueClass;
         this.zeroText = integral ? "0" : "0.0";
      }

      protected Class ā(y.H.B.A.E context) {
         return this.valueClass;
      }

      String toText(Object value) {
         try {
            return value == null ? this.zeroText : value.toString();
         } catch (NumberFormatException e) {
            throw e;
         }
      }

      /**
       * elementName is the DOM node name, so the message names the element as it appears in the
       * document, prefix included.
       */
      Object parse(String elementName, String text) throws y.H.B.B.b {
         try {
            return this.parseNumber(text);
         } catch (NumberFormatException e) {
            throw new y.H.B.B.b(new StringBuffer().append("Invalid content for ").append(elementName).append(": ").append(text).toString());
         }
      }

      abstract Number parseNumber(String text) throws NumberFormatException;
   }

   private abstract static class PrimitiveProperty extends y.H.B.A.Y implements y.H.B.B.P {
      private static final String NAMESPACE = "http://www.syvoto.com/xml/yfiles-common/markup/primitives/2.0";
      private final String elementName;

      PrimitiveProperty(String elementName) {
         this.elementName = elementName;
      }

      /**
       * Opens the element in the primitives namespace, writes the converted text as its content,
       * then closes it with the no-argument ă().
       */
      public void Ă(Object value, y.H.B.A.K writer, y.H.B.A.E context) throws y.H.B.A.B_2 {
         writer.ă(this.elementName, "http://www.syvoto.com/xml/yfiles-common/markup/primitives/2.0");
         writer.ā(this.toText(value));
         writer.ă();
      }

      abstract String toText(Object value);

      /**
       * Events for other elements are ignored, so several property types can handle the same
       * stream and each picks only its own element.
       */
      public void ā(y.H.B.B.H event) throws y.H.B.B.b {
         if (this.matches(event)) {
            event.ā(this.readValue(event.ā(), event.ą()));
         }

      }

      /**
       * Accepts text nodes (type 3), of which there may be at most one, and skips comments (type
       * 8); any other child, such as a nested element or a CDATA section, is rejected. For example
       * "<Int32>1<!--c-->2</Int32>" has two text nodes and fails, and an element with no text
       * child fails after the loop.
       */
      Object readValue(Node element, y.H.B.B.C_2 context) throws y.H.B.B.b {
         boolean flag = w.Ą;
         Node textNode = null;

         // exactly one text node is expected; comments are skipped
         for(Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            short nodeType = child.getNodeType();
            if (flag) {
               return this.parse(element.getNodeName(), textNode.getNodeValue());
            }

            switch(nodeType) {
            case 3:
               if (textNode != null) {
                  throw new y.H.B.B.b(new StringBuffer().append("Invalid content for ").append(element.getNodeName()).append(".").toString());
               }

               textNode = child;
               if (!flag) {
                  break;
               }
            case 8:
               break;
            default:
               throw new y.H.B.B.b(new StringBuffer().append("Invalid content for ").append(element.getNodeName()).append(".").toString());
            }
         }

         if (textNode == null) {
            throw new y.H.B.B.b(new StringBuffer().append("Invalid content for ").append(element.getNodeName()).append(".").toString());
         } else {
            return this.parse(element.getNodeName(), textNode.getNodeValue());
         }
      }

      abstract Object parse(String elementName, String text) throws y.H.B.B.b;

      /**
       * Element nodes only (type 1). getLocalName is null for nodes built without namespace
       * support, so such nodes never match.
       */
      boolean matches(y.H.B.B.H event) {
         Node node = event.ā();
         return node != null && node.getNodeType() == 1 && this.elementName.equals(node.getLocalName()) && "http://www.syvoto.com/xml/yfiles-common/markup/primitives/2.0".equals(node.getNamespaceURI());
      }
   }
}
