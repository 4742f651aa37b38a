package com.drarator.aurora.ui.plugins.tabulareditor;

/**
 * Helper class which returns the 'escaped' value of whatever newlines are in
 * the string. The newlines are escaped into a well-known string.
 */
public class EditFieldNewlineHelper {
   private static final String REGEX_NEWLINE        = "\\R";
   private static final String NEWLINE_SUBSTITUTE   = "<return>";



   /**
    * Convert the value for display into the table cell's editor component.
    *
    * @return the edit field text
    */
   public String getTextToDisplay(Object cellValue) {
      if (cellValue instanceof String) {
         // \R matches any line break, including \r\n as one unit, so "a\r\nb" becomes
         // "a<return>b".
         return ((String) cellValue).replaceAll(REGEX_NEWLINE, NEWLINE_SUBSTITUTE);
      }
      // Non-strings go through String.valueOf, so null becomes "null".
      return String.valueOf(cellValue);
   }


   /**
    * Convert the editor field text into a string to return for storing in the
    * TabularEditorModel.
    *
    * @return text to store in model, where {@link #NEWLINE_SUBSTITUTE} has been
    *         replaced by a system-specific new-line character.
    */
   public String getTextToUpdateModel(String editFieldText) {
      // The substitute has no regex metacharacters, so it matches literally; a separator
      // containing $ or \ would need quoting.
      return editFieldText.replaceAll(NEWLINE_SUBSTITUTE, System.lineSeparator());
   }
}
