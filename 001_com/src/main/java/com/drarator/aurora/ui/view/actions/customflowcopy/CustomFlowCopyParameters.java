/*
 * Holds the user's custom flow copy settings: the copy count, the ID mode, and each mode's
 * delimiter, number to add or suffix. The defaults are one copy, numeric mode, ".", 1000 and a
 * null suffix. The input forms in this package write the protected fields directly, and
 * getActCopyManipulator turns them into the manipulator for the copied activities' "IP Number"
 * property.
 */
package com.drarator.aurora.ui.view.actions.customflowcopy;

import com.drarator.aurora.model.rules.CopyActivity;
import com.drarator.aurora.util.AuroraUtil;

public class CustomFlowCopyParameters
{
   public static enum AutoGenerateID
   {
      AUTO_UPDATE_NUMERIC_COMPONENT,
      AUTO_APPEND_SUFFIX
   }

   protected int _numCopies = 1;

   protected AutoGenerateID _autoGenerateID = AutoGenerateID.AUTO_UPDATE_NUMERIC_COMPONENT;
   protected String _autoUpdateNumericComponentDelimiter = ".";
   protected int _autoUpdateNumericComponentNumberToAdd = 1000;
   protected String _autoAppendSuffix;

   /**
    * Picks a suffix or numeric-update manipulator for the current mode and wraps it to act on "IP
    * Number". It returns null only when no mode is set.
    */
   public CopyActivity.ActCopyManipulator getActCopyManipulator()
   {
      CopyActivity.StringManipulator idManipulator = null;

      if(AutoGenerateID.AUTO_APPEND_SUFFIX.equals(_autoGenerateID))
      {
         idManipulator = new CopyActivity.SuffixStringManipulator(_autoAppendSuffix);
      }
      else if(AutoGenerateID.AUTO_UPDATE_NUMERIC_COMPONENT.equals(_autoGenerateID))
      {
         idManipulator = new UpdateNumericComponentStringManipulator(_autoUpdateNumericComponentDelimiter, _autoUpdateNumericComponentNumberToAdd);
      }

      if(idManipulator != null)
      {
         return new CopyActivity.StringPropertyManipulator("IP Number", idManipulator);
      }
      else
      {
         return null;
      }
   }

   /**
    * Rewrites the integer after the last delimiter, adding _numberToAdd times (copy index + 1).
    * prepForCopyIteration must set the index before each copy; it starts at 0.
    */
   public static class UpdateNumericComponentStringManipulator extends CopyActivity.StringManipulator
   {
      protected String _delimiter;
      protected int _numberToAdd;
      protected int _copyNumber;

      public UpdateNumericComponentStringManipulator(String delimiter, int numberToAdd)
      {
         _delimiter = delimiter;
         _numberToAdd = numberToAdd;
      }

      @Override
      public String manipulateString(String inString)
      {
         if(inString == null) return null;

         int lastIndex = inString.lastIndexOf(_delimiter);
         // Strings without the delimiter, and ones whose tail is not an integer, come back
         // unchanged; null stays null.
         if(lastIndex == -1) return inString; //leave it as is - no delimiter found

         String base = inString.substring(0, lastIndex);
         String numStr = inString.substring(lastIndex + 1);
         if(AuroraUtil.isInteger(numStr))
         {
            Integer oldNumber = Integer.parseInt(numStr);
            // With delimiter ".", a number to add of 1000 and "act.7", copy 0 adds 1000 to give
            // "act.1007", and copy 1 adds 2000 to give "act.2007".
            int numToAdd =  _numberToAdd * (_copyNumber + 1);
            Integer newNumber = oldNumber + numToAdd;
            return base + _delimiter + newNumber;
         }
         else
         {
            return inString;
         }
      }

      @Override
      public void prepForCopyIteration(int copy)
      {
         _copyNumber = copy;
      }
   }

}
