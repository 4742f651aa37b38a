/*
 * Supplies, per settings type, the message names, file extension and subdirectory, plus hooks to
 * name, copy, prepare and complete models on save or load. The dialog prefixes the list and remove
 * names with Request, Accept or Refuse.
 */
package com.drarator.aurora.ui.view.filedialog;

public interface SettingsSaveLoadMessageDefinitions<TargetT, ContextT>
{
  String getListMessage();
  String getSaveMessage();
  String getLoadMessage();
  String getRemoveMessage();
  String getFieldForMessage();
  String getExtension();
  String getSubDirectory();
  void setObjectName(String baseName, TargetT object);
  String getObjectName(TargetT roadMapModel);
  String getUserName(TargetT roadMapModel);
  void setUserName(String userName, TargetT roadMapModel);
  TargetT copy(TargetT roadMapModel);
  String getClassType();
  String getDBLockKey();
  void prepareSave(TargetT model);
  void completeLoad(TargetT model, ContextT context);

  /**
   * Returns null unless an implementation overrides it.
   */
  default TargetT handleLoadOfUnexpectedType(Object deserializedObject, Object src)
  {
    return null;
  }
}
