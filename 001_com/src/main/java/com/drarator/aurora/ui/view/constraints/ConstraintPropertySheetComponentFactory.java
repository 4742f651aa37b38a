/*
 * Customizes the generic property sheet for constraints: the "note" and "importance" properties
 * get dedicated editor widgets, the latter bounded by the user level given at construction, while
 * every other property uses the superclass editor and a word-capitalized label.
 */
package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.embedded.PropertySheetComponentFactory;

public class ConstraintPropertySheetComponentFactory extends PropertySheetComponentFactory
{

   /**
    * Handed unchanged to each importance editor created here.
    */
   private UserAuthority.UserLevel _minUserLevel;

   public ConstraintPropertySheetComponentFactory(UserAuthority.UserLevel minUserLevel)
   {
      super();
      _minUserLevel = minUserLevel;
   }

   @Override
   protected String getLabelText(ElementProperty elProp)
   {
      if ("importance".equals(elProp.getName()))
         return "Importance (0-1)";
      // The importance label is fixed text, so it skips this capitalization.
      return GuiUtil.capitalizeFirstOfEachWord(super.getLabelText(elProp));
   }

   @Override
   protected EditorWidget doCreateEditorWidget(ElementProperty elProp)
   {
      if ("note".equals(elProp.getName()))
         return new ConstraintNoteEditorWidget();
      if ("importance".equals(elProp.getName()))
         return new ConstraintImportanceEditorWidget(_minUserLevel);
      return super.doCreateEditorWidget(elProp);
   }

   @Override
   protected boolean shouldIncludeCheckBoxTextForBooleanWidgets()
   {
      return false;
   }

   
   
}
