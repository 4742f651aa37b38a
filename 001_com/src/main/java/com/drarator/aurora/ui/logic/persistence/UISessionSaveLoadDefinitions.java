/*
 * Binds UISessionState to the generic settings save/load dialog. It supplies the message names,
 * field name, file extension, subdirectory, class type and database lock key, and forwards naming,
 * copying and the prepare and complete hooks to the session object.
 */
package com.drarator.aurora.ui.logic.persistence;

import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;

public class UISessionSaveLoadDefinitions implements SettingsSaveLoadMessageDefinitions<UISessionState, Void>
{
	static final String DB_LOCK_KEY = "Session";
	public static final String SESSION_SUBDIRECTORY = "sessions";
	public static final String SESSION_EXTENSION = "session";
	
   @Override
   public String getSaveMessage()
   {
      return "SaveUISession";
   }      

   @Override
   public String getFieldForMessage()
   {
      return "session";
   }

   @Override
   public String getLoadMessage()
   {
      return "LoadUISession";
   }      

   @Override
   public String getListMessage()
   {
      return "UISessionList";
   }

   @Override
   public String getRemoveMessage()
   {
      return "DeleteUISession";
   }

   @Override
   public String getExtension()
   {
      return SESSION_EXTENSION;
   }

   @Override
   public void setObjectName(String name, UISessionState objToSave)
   {
      objToSave.setName(name);
   }

   @Override
   public String getObjectName(UISessionState objToSave)
   {
      // An unnamed session is reported as "default", while the object's own name stays null.
      return objToSave.getName() == null ? "default" : objToSave.getName();
   }

   @Override
   public String getSubDirectory()
   {
      return SESSION_SUBDIRECTORY;
   }

   @Override
   public UISessionState copy(UISessionState objToSave)
   {
      // Relies on the copy constructor, which rebuilds each packet through createInstance and
      // copyInto.
      return new UISessionState(objToSave);
   }

   @Override
   public String getUserName(UISessionState objToSave)
   {
      return objToSave.getUserName();
   }

   @Override
   public void setUserName(String userName, UISessionState objToSave)
   {
      objToSave.setUserName(userName);
   }

   @Override
   public String getClassType()
   {
      // This is the simple class name only, so the string follows any rename of the class.
      return UISessionState.class.getSimpleName();
   }

   @Override
   public String getDBLockKey()
   {
      return DB_LOCK_KEY;
   }

   @Override
   public void prepareSave(UISessionState obj)
   {
      obj.prepareSave();
   }

   @Override
   public void completeLoad(UISessionState obj, Void notUsed)
   {
      obj.completeLoad();
   }
   
}
