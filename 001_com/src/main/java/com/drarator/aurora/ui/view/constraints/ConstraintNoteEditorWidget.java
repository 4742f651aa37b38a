package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.ui.view.dynamicslots.TallTextFieldWidget;

public class ConstraintNoteEditorWidget extends
      TallTextFieldWidget
{

   private static final long serialVersionUID = 1L;

   /**
    * This is the full note value, including internal note and the
    * internal component identifier.
    */
   private String _internalNote;

   
   public ConstraintNoteEditorWidget()
   {
      _textField.setRows(4);
   }
   
   @Override
   public void setValue(Object note)
   {
      // Keeps the full value so that getValue can put back the internal parts that the text field
      // does not carry.
      _internalNote = (String)note;
      _textField.setText(getPublicNote());
   }

   @Override
   public Object getValue() throws Exception
   {
      // The text field holds the display form. It is converted back to the full stored note before
      // it is returned.
      return getInternalNoteValue((String)super.getValue());
   }

   
   /**
    * @return The external (user-facing) note and the internal component
    * note, if any.
    */
   private String getPublicNote()
   {
      String userNote = Constraint.getPublicNoteText(_internalNote);
      if (userNote == null)
         userNote = "";
      
      String systemNote = Constraint.getInternalComponentNote(_internalNote);
      if (systemNote == null)
         systemNote = "";
      
      // The newline is added only when both parts are non-empty, so a note with just one part
      // shows no blank line. For example, "check" and "sys" display as "check\nsys".
      if (!"".equals(userNote) && !"".equals(systemNote))
         userNote = userNote + "\n";

      return userNote + systemNote;
   }

   /**
    * Strips the internal note from the externally-modified note
    * and returns it.
    */
   private String getInternalNoteValue(String userEnteredNote)
   {
      // With no stored note there is nothing internal to strip or keep, so the entered text is
      // returned unchanged.
      if (_internalNote == null)
         return userEnteredNote;

      String systemNote = Constraint.getInternalComponentNote(_internalNote);
      // Removes the displayed internal component note so that only the text the user typed
      // remains. Every occurrence is removed, including any the user typed themselves.
      String userNote = systemNote == null ? userEnteredNote :
         userEnteredNote.replace(systemNote, "");
      
      // A newline might be left behind.  If so, take that off, since the
      // displayed systemNote might have started with it.
      if (userNote.endsWith("\n"))
         userNote = userNote.substring(0, userNote.length() - 1);
      
      // The stored internal component is appended again, so edits in the text field never change
      // it.
      String internals = Constraint.getInternalComponent(_internalNote);
      internals = Constraint.addInternalComponent(internals);
      
      if (internals != null)
         return userNote + internals;
      
      return userNote;
   }
   

}
