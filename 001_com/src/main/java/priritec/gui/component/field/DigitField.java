package priritec.gui.component.field;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import priritec.gui.manage.BasicUserNotificationManager;
import priritec.system.manage.BasicResourceManager;

/**
 * This JavaBean component is a text field that only allows digits (0 -- 9) to
 * be entered. By default, the length of the field does not limited, unless it
 * is explictly set on construction or via a method call.
 * <p>
 * This Bean is used in a similar manner to a regular JTextField. The getText()
 * method returns text data entered in the field as a String.
 * </p>
 * <p>
 * By default, if the user tries to enter data that is not a digit or tries to
 * enter too many characters, a dialog box with the appropriate warning text
 * pops up. If the field is set not to display error messages, a beep is
 * sounded instead to notify the user of the invalid values.
 * </p>
 *
 */
public class DigitField extends TextEntryField {
   /**
    * A document that restricts the contents to the digits zero (0) to nine (9)
    * and allows a limit to be placed on the number of characters entered.
    */
   private static class DigitDocument extends PlainDocument {
      /** Stores the allowed number of columns (characters) in the field. */
      private int colLimit = 0;

      /**
       * Initializes the document to contain only digits 0 to 9 and a
       * designated number of characters.
       *
       * @param theColLimit
       *           the allowed length of the field (a value of 0 or less
       *           indicates that the length is not limited)
       */
      protected DigitDocument(int theColLimit) {
         setColLimit(theColLimit);
         return;
      }

      /* getColLimit method */
      /**
       * Is used to return the allowed length (the maximum number of
       * characters) of the document.
       *
       * @return the number characters (columns) allowed in the document.
       */
      protected int getColLimit() {
         return colLimit;
      }

      /* setColLimit method */
      /**
       * Is used to set the allowed size (length) of the document. The value is
       * in terms of the number of characters (columns) allowed in the document.
       * Note that calling this method does not alter the contents of the
       * document in any manner that causes a method (for example, insertString)
       * to be called.
       *
       * @param theColLimit
       *           the allowed length of the document in terms of the maximum
       *           number of characters allowed
       */
      protected void setColLimit(int theColLimit) {
         // Stored as given, with no check. Negative values act like zero, and text already in the
         // document is left as it is.
         colLimit = theColLimit;
         return;
      }
   }

   /**
    * A document that restricts the contents of the field to the digits zero (0)
    * to nine (9) and allows a limit to be placed on the number of characters
    * entered. If the user attempts to enter invalid data or too many
    * characters, an error beep is sounded.
    */
   private static class BeepDigitDocument extends DigitDocument {
      /**
       * Initializes the document to contain only digits 0 to 9 and a
       * designated number of characters.
       *
       * @param theColLimit
       *           the allowed length of the field (a value of 0 or less
       *           indicates that the length is not limited)
       */
      private BeepDigitDocument(int theColLimit) {
         super(theColLimit);
         return;
      }

      /* insertString method */
      /**
       * Overridden to ensure that characters in the given string are all digits
       * (0 to 9). If they are not, an error beep is sounded and the method
       * terminated immediately. Also takes into account any limit placed on the
       * number of characters that can be in the document.
       *
       * @param theOffset
       *           the starting offset for the insertion
       * @param theString
       *           the string to insert into the document
       * @param theAttributes
       *           the attributes for the inserted string
       * @throws BadLocationException
       *            the given insert position is not a valid position within the
       *            document
       */
      public void insertString(int theOffset, String theString,
            AttributeSet theAttributes) throws BadLocationException
      {
         // The whole string is accepted or rejected as one unit. A pasted "12a" inserts nothing,
         // not "12".
         char[] theStringArray = null;
         int theColLimit = getColLimit();

         // A null string is ignored with no beep. An empty string passes both checks and is handed
         // to the superclass.
         if (theString == null) {
            return;
         }

         /* Make sure the characters are all valid. */
         theStringArray = theString.toCharArray();
         for (int ii = 0; ii < theStringArray.length; ii++) {
            if ((theStringArray[ii] < '0') || (theStringArray[ii] > '9')) {
               /* If any problems, sound the system beep and simply return. */
               BasicResourceManager.beep();
               return;
            }
         }

         /* See if number of resulting characters exceeds limit. */
         if ((theColLimit > 0) &&
             (getEndPosition().getOffset() + theStringArray.length - 1)
                > theColLimit)
         {
            /* If exceeded, sound the system beep and simply return. */
            BasicResourceManager.beep();
            return;
         }

         // Only reached when every character is a digit and the limit, if any, still holds.
         super.insertString(theOffset, theString, theAttributes);
         return;
      }
   }

   /**
    * A document that restricts the contents of the field to the digits zero (0)
    * to nine (9) and allows a limit to be placed on the number of characters
    * entered. If the user attempts to enter invalid data or too many
    * characters, errors dialog box appear.
    */
   private static class ErrorDigitDocument extends DigitDocument {
      /**
       * Initializes the document to contain only digits 0 to 9 and a
       * designated number of characters.
       *
       * @param theColLimit
       *           the allowed length of the field (a value of 0 or less
       *           indicates that the length is not limited)
       */
      private ErrorDigitDocument(int theColLimit) {
         super(theColLimit);
         return;
      }

      /* insertString method */
      /**
       * Overridden to ensure that characters in the given string are all digits
       * (0 to 9). If they are not, a dialog box appears and the method
       * terminates immediately. Also takes into account any limit placed on the
       * number of characters that can be in the document.
       *
       * @param theOffset
       *           the starting offset for the insertion
       * @param theString
       *           the string to insert into the document
       * @param theAttributes
       *           the attributes for the inserted string
       * @throws BadLocationException
       *            the given insert position is not a valid position within the
       *            document
       */
      public void insertString(int theOffset, String theString,
            AttributeSet theAttributes) throws BadLocationException
      {
         // Same rules as BeepDigitDocument; only the notification differs, a dialog instead of a
         // beep.
         String theMsg = null;
         char[] theStringArray = null;
         int theColLimit = getColLimit();

         if (theString == null) {
            return;
         }

         /* Make sure the characters are all valid. */
         theStringArray = theString.toCharArray();
         for (int ii = 0; ii < theStringArray.length; ii++) {
            if ((theStringArray[ii] < '0') || (theStringArray[ii] > '9')) {
               /* If any problems, display dialog. */
               theMsg = "You can only enter digits (0 - 9) into this field.";
               BasicUserNotificationManager.displayError_InvalidData(theMsg);
               return;
            }
         }

         /* See if number of resulting characters exceeds limit. */
         if ((theColLimit > 0) &&
             (getEndPosition().getOffset() + theStringArray.length - 1)
                > theColLimit)
         {
            /* If exceeded, display dialog. */
            theMsg = new StringBuilder("You can enter at most ").
               append(theColLimit).append(" digits into this field.").
               toString();
            BasicUserNotificationManager.displayError_InvalidData(theMsg);
            return;
         }

         super.insertString(theOffset, theString, theAttributes);
         return;
      }
   }

   /**
    * Creates a <code>DigitField</code> object with the specified number of
    * columns and an unlimited length (in terms of the number of digits allowed
    * by the field). If the user attempts to enter invalid data, an error
    * message will be displayed.
    * <p>
    * Note that the field length (number of characters or column size) should be
    * set large enough to allow for any spinner arrows and such displayed on the
    * field.
    * </p>
    *
    * @param theCols
    *           the number of columns (size of the field) set visually for the
    *           field
    * @see TextEntryField
    */
   public DigitField(int theCols) {
      // Not length limited, so typing is only restricted to digits; a bad entry shows the error
      // dialog.
      this(theCols, false, true);
      return;
   }

   /**
    * Creates a <code>DigitField</code> object with the specified number of
    * columns and the option to set a limit on the number of digits that are
    * allowed to be entered into the field. If the user attempts to enter
    * invalid data or too many characters, an error message will be displayed.
    * <p>
    * Note that the field length (number of characters or column size) should be
    * set large enough to allow for any spinner arrows and such displayed on the
    * field.
    * </p>
    *
    * @param theCols
    *           the number of columns (size of the field) set visually for the
    *           field
    * @param isLengthLimited
    *           <code>true</code> indicates the length of the field should be
    *           explicitly set on construction, <code>false</code> indicates
    *           that there is no explicit limit on the number of digits entered
    *           into the field
    * @see TextEntryField
    */
   public DigitField(int theCols, boolean isLengthLimited) {
      this(theCols, isLengthLimited, true);
      return;
   }

   /**
    * Creates a <code>DigitField</code> object with the specified number of
    * columns and the option to set a limit on the number of digits that are
    * allowed to be entered into the field. If the user attempts to enter
    * invalid data or too many characters, the action taken is dependent on
    * whether the field has been set to display an error message in such
    * situations.
    * <p>
    * Note that the field length (number of characters or column size) should be
    * set large enough to allow for any spinner arrows and such displayed on the
    * field.
    * </p>
    *
    * @param theCols
    *           the number of columns (size of the field) set visually for the
    *           field
    * @param isLengthLimited
    *           <code>true</code> indicates the length of the field should be
    *           explicitly set on construction, <code>false</code> indicates
    *           that there is no explicit limit on the number of digits entered
    *           into the field or that the limit will be set at a later time
    * @param isToDisplayErrorMessages
    *           <code>true</code> indicates that an error message should be
    *           displayed when the user attempts to enter invalid data or too
    *           many characters, <code>false</code> indicates that a system beep
    *           is sounded
    * @see TextEntryField
    */
   public DigitField(int theCols, boolean isLengthLimited,
         boolean isToDisplayErrorMessages)
   {
      // At least two columns are shown. The length limit, though, is the raw theCols, so
      // DigitField(1, true) shows two columns but accepts one digit.
      super((theCols < 2) ? 2 : theCols,
            createDocument(theCols, isLengthLimited, isToDisplayErrorMessages));
      return;
   }

   /* setLengthLimit method */
   /**
    * Sets the maximum number of digits the user can enter into the field. If
    * the length of this field is currently greater than the new maximum, then
    * the field is cleared. Note that the number of columns (size of the field)
    * is set to the new limit. If the new limit is zero (0) then the field
    * length is not limited.
    *
    * @param theLimit
    *           the maximum number of digits the user can enter into the field
    */
   public void setLengthLimit(int theLimit) {
      // The cast requires the field to still use the DigitDocument made at construction; replacing
      // the document with another type makes this throw ClassCastException.
      DigitDocument theDigitDocument = (DigitDocument)getDocument();
      String theFieldText = getText();

      // The new limit only governs later inserts; it does not trim existing text by itself.
      theDigitDocument.setColLimit(theLimit);
      // Over-long text is cleared entirely, not truncated. With limit 3, "12345" becomes empty,
      // not "123". A limit of zero or less never clears.
      if ((theLimit > 0) && (theFieldText.length() > theLimit)) {
         setText("");
      }

      // Visible width follows the limit but never drops below two columns. A limit of 0 therefore
      // gives two columns and unlimited length.
      setColumns((theLimit < 2) ? 2 : theLimit);
      return;
   }

   /**
    * Creates the <code>DigitDocument</code> object to be associated with the
    * field. Determines whether an explicit length limit should be set or not.
    * Also decides whether error messages should be displayed or not.
    *
    * @param theCols
    *           the number of columns (size of the field) set visually for the
    *           field
    * @param isLengthLimited
    *           <code>true</code> indicates the length of the field should be
    *           explicitly set on construction, <code>false</code> indicates
    *           that there is no explicit limit on the number of digits entered
    *           into the field
    * @param isToDisplayErrorMessages
    *           <code>true</code> indicates that an error message should be
    *           displayed when the user attempts to enter invalid data or too
    *           many characters, <code>false</code> indicates that a system beep
    *           is sounded
    * @return the <code>DigitDocument</code> object created for the field
    */
   private static Document createDocument(int theCols, boolean isLengthLimited,
         boolean isToDisplayErrorMessages)
   {
      Document theDocument = null;

      // -1 marks the document as unlimited, so theCols then sets only the visible width.
      if (!isLengthLimited) {
         theCols = -1;
      }

      // The document type fixes the notification style for the life of the field; no method here
      // switches it later.
      if (isToDisplayErrorMessages) {
         theDocument = new ErrorDigitDocument(theCols);
      }
      else {
         theDocument = new BeepDigitDocument(theCols);
      }

      return theDocument;
   }
}
