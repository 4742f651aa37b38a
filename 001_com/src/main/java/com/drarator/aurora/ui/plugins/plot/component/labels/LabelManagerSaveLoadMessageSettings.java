/*
 * Supplies the save and load dialog with what it needs to store a LabelManager: the message names,
 * file extension, subdirectory, lock key and field name. The name and user name are read and
 * written straight on the manager. The load and save hooks do nothing, so a copy is the only
 * preparation before saving.
 */
package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;

public class LabelManagerSaveLoadMessageSettings implements SettingsSaveLoadMessageDefinitions<LabelManager, Void>{
  static final String DB_LOCK_KEY = "LabelManager";
  public static final String EXTENSION = "labels";
  public static final String FIELD = "config";
  
  @Override
  public LabelManager copy(LabelManager objToSave) {
    // The copy constructor copies the name, the user name, the tooltip function and each label,
    // pointing every copy at the new manager; listeners and the selection are not carried over.
    return new LabelManager(objToSave);
  }

  @Override
  public void completeLoad(LabelManager objToLoad, Void completionObj) {
  }

  @Override
  public void prepareSave(LabelManager objToSave) {
  }

  @Override
  public String getClassType() {
    return LabelManager.class.getSimpleName();
  }

  @Override
  public String getDBLockKey() {
    return DB_LOCK_KEY;
  }

  @Override
  public String getExtension() {
    return EXTENSION;
  }

  @Override
  public String getFieldForMessage() {
    return FIELD;
  }

  @Override
  public String getListMessage() {
    return "LabelConfigurationList";
  }

  @Override
  public String getLoadMessage() {
    return "LoadLabelConfiguration";
  }

  @Override
  public String getRemoveMessage() {
    return "DeleteLabelConfiguration";
  }

  @Override
  public String getSaveMessage() {
    return "SaveLabelConfiguration";
  }

  @Override
  public String getObjectName(LabelManager objToSave) {
    return objToSave.getName();
  }

  @Override
  public String getSubDirectory() {
    return "labels";
  }

  @Override
  public String getUserName(LabelManager objToSave) {
    return objToSave.getUserName();
  }

  @Override
  public void setObjectName(String name, LabelManager objToSave) {
    objToSave.setName(name);
  }

  @Override
  public void setUserName(String userName, LabelManager objToSave) {
    objToSave.setUserName(userName);
  }

}
