/*
 * Supplies the names, file extension, storage subdirectory and object accessors that a generic
 * settings save/load mechanism uses for plot configurations held as UIPluginStateWrapper objects.
 * The constructor derives the four message names once from the extension, and the getters return
 * them unchanged afterwards. Accessors for an object's name and username pass straight through to
 * the wrapper, and copy builds a new wrapper from the given one. The load-completion and
 * save-preparation hooks do nothing, so the stored state is used exactly as read or given.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStateWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.view.query.FiltrationContext;

public class PlotConfigurationSaveLoadMessageDefinitions implements SettingsSaveLoadMessageDefinitions<UIPluginStateWrapper, FiltrationContext> {
    String _extension;
    String _plotType;
    String _saveMessage;
    String _loadMessage;
    String _listMessage;
    String _deleteMessage;
    /**
     * Marked transient, so Java serialization skips it; within this class it is only assigned,
     * through setPlugin.
     */
    protected transient AuroraTab _plugin;

    public PlotConfigurationSaveLoadMessageDefinitions(String plotType, String extension) {
        super();
        _extension = extension;
        _plotType = plotType;
        // Concatenates "Save", GuiUtil.capitalizeFirstLetter(extension) and "Configuration"; if
        // that call turns the extension into "Xyz", the result is "SaveXyzConfiguration".
        _saveMessage = new StringBuilder("Save").append(GuiUtil.capitalizeFirstLetter(extension)).append("Configuration").toString();
        _loadMessage = new StringBuilder("Load").append(GuiUtil.capitalizeFirstLetter(extension)).append("Configuration").toString();
        // Unlike the other three messages, this one has no leading verb: the same "Xyz" gives
        // "XyzConfigurationList".
        _listMessage = new StringBuilder(String.valueOf(GuiUtil.capitalizeFirstLetter(extension))).append("ConfigurationList").toString();
        // Stored as the delete message but returned by getRemoveMessage.
        _deleteMessage = new StringBuilder("Delete").append(GuiUtil.capitalizeFirstLetter(extension)).append("Configuration").toString();
    }

    public void setPlugin(AuroraTab plugin) {
        _plugin = plugin;
    }

    public String getPlotType() {
        return _plotType;
    }

    @Override
    public String getExtension() {
        return _extension;
    }

    @Override
    public String getFieldForMessage() {
        // A fixed field name that is the same for every instance, whatever the plot type or
        // extension.
        return "config";
    }

    @Override
    public String getSaveMessage() {
        return _saveMessage;
    }

    @Override
    public String getLoadMessage() {
        return _loadMessage;
    }

    @Override
    public String getListMessage() {
        return _listMessage;
    }

    @Override
    public String getRemoveMessage() {
        return _deleteMessage;
    }

    @Override
    public String getSubDirectory() {
        // Uses the raw extension rather than the capitalized form and rebuilds the string on each
        // call, so "xyz" yields "xyzSettings".
        return new StringBuilder(String.valueOf(_extension)).append("Settings").toString();
    }

    @Override
    public UIPluginStateWrapper copy(UIPluginStateWrapper objToSave) {
        // Delegates to the wrapper's copy constructor; how deep the copy goes depends on that
        // constructor.
        return new UIPluginStateWrapper(objToSave);
    }

    @Override
    public String getObjectName(UIPluginStateWrapper objToSave) {
        return objToSave.getName();
    }

    @Override
    public void setObjectName(String name, UIPluginStateWrapper objToSave) {
        objToSave.setName(name);
    }

    @Override
    public String getUserName(UIPluginStateWrapper objToSave) {
        return objToSave.getUsername();
    }

    @Override
    public void setUserName(String userName, UIPluginStateWrapper objToSave) {
        objToSave.setUsername(userName);
    }

    @Override
    public String getClassType() {
        return (UIPluginStateWrapper.class.getSimpleName());
    }

    @Override
    public String getDBLockKey() {
        // Reuses the class type, so every instance returns the same lock key,
        // "UIPluginStateWrapper", whatever its plot type or extension.
        return (getClassType());
    }

    @Override
    public void completeLoad(UIPluginStateWrapper obj, FiltrationContext context) {
        // do nothing
    }

    @Override
    public void prepareSave(UIPluginStateWrapper obj) {
        // do nothing
    }
}
