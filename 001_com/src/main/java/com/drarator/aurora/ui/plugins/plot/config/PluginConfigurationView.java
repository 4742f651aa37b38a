/*
 * Shows a non-modal dialog that wraps one or more configuration panels for a plugin and lets the
 * user apply, revert or cancel their edits. Either show method builds the content pane and then
 * calls finishShowDialog. OK and Apply run acceptChanges and then postAcceptChanges on every
 * panel. Revert and Cancel run cancelChanges and then postCancelChanges. When _supportSaveLoad is
 * true, a toolbar adds load, save and make-default actions, which all depend on
 * getMessageDefinitions returning a non-null object.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import com.drarator.aurora.ui.logic.defaults.SessionUIDefaultsManager;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStateWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.filedialog.SettingsLoadDialog;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveDialog;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.util.RunnableAction;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;

/**
 * Holds the plugin configuration panels in a dialog for the user to modify and then accept or reject the changes.  Supports
 * multiple plugin configuration panels - some plugins may need only one, others may need several.
 *
 */
public class PluginConfigurationView {

  /**
   * The list of panels to present in the dialog.
   */
  protected List<PluginConfigurationPanel> _configPanels;

  /**
   * The plugin that this dialog is for.
   */
  protected final AuroraTab _plugin;

  /**
   * The dialog to hold the panels.
   */
  protected JDialog _dialog;

  /**
   * When non-null, any panel whose class is this class or a subclass gets its tab selected. If
   * several panels match, the last one added stays selected.
   */
  private final Class<? extends PluginConfigurationPanel> _classOfPanelToSelect;
  /**
   * Only created when there is more than one panel; applyAllChanges reads it only in that case,
   * because its size check short-circuits first.
   */
  private JTabbedPane _tabbedPane;
  /**
   * These buttons are recreated on every createContentPane call, so they always refer to the
   * current content pane.
   */
  private JButton _okButton;

  private JButton _applyButton;

  private JButton _revertButton;

  private JButton _cancelButton;
  /**
   * Read only inside createToolBar, so a change has no effect until the content pane is built
   * again.
   */
  protected boolean _supportSaveLoad = false; // True will add support for saving and loading config files
  /**
   * A single label shared across content pane rebuilds; refreshNameLabel keeps its text in step
   * with the plugin's loaded state.
   */
  private final JLabel _nameLabel = new JLabel("Configuration: default");

  /**
   * The filtration context the user is currently applying.  Passed on when loading a configuration.
   */
  private FiltrationContext _filtrationContext;

  public PluginConfigurationView(AuroraTab plugin, List<PluginConfigurationPanel> configPanels, FiltrationContext filtrationContext) {
    // With no panel class given, a tabbed pane keeps its first added tab selected.
    this(plugin, configPanels, null, filtrationContext);
  }

  public PluginConfigurationView(AuroraTab plugin, List<PluginConfigurationPanel> configPanels,
                                 Class<? extends PluginConfigurationPanel> classOfPanelToSelect, FiltrationContext filtrationContext) {
    _plugin = plugin;
    _configPanels = configPanels;
    _classOfPanelToSelect = classOfPanelToSelect;
    _filtrationContext = filtrationContext;
  }

  /**
   * createToolBar, LoadAction, SaveAction and makeCurrentConfigTheDefault all dereference this
   * result, so enabling save/load requires overriding this method.
   */
  public PlotConfigurationSaveLoadMessageDefinitions getMessageDefinitions() {
    return null;
  }

  public void showPackedDialog(Window parentWindow, String title, Rectangle savedBounds) {
    // The content pane is built first so that _okButton exists before it is made the dialog's
    // default button.
    JComponent contentPane = createContentPane();
    _dialog = new PositionMemoryDialog(parentWindow, title, false, contentPane, savedBounds);
    GuiUtil.limitWindowSize(_dialog);
    _dialog.getRootPane().setDefaultButton(_okButton);
    GuiUtil.limitWindowSize(_dialog);

    finishShowDialog();
  }

  /**
   * SchedulingPlotPlugin gets fresh panels from its plot display and a new content pane. Other
   * plugins keep the same panel objects and run the cancel path on them.
   */
  public void resetContentPane() {
    // Rebuild the configuration panels and the content pane so they reflect the loaded state.
    if (_plugin instanceof SchedulingPlotPlugin) {
      SchedulingPlotPlugin plugin = (SchedulingPlotPlugin) _plugin;
      _configPanels = plugin.getPlotDisplay().getConfigurationPanelsExt();
      JComponent contentPane = createContentPane();
      _dialog.setContentPane(contentPane);
    } else {
      revertAllChanges(); // Otherwise restore the panels from the plugin's current state.
    }
  }

  /**
   * Uses getInitialWidth and getInitialHeight, 640 by 480 unless a subclass overrides them.
   */
  public void showDialog(Window parentWindow, String title, Rectangle savedBounds) {
    showDialog(parentWindow, title, getInitialWidth(), getInitialHeight(), savedBounds);
  }

  public void showDialog(Window parentWindow, String title, int initialWidth, int initialHeight, Rectangle savedBounds) {
    _dialog = new PositionMemoryDialog(parentWindow, title, false, initialWidth, initialHeight, savedBounds);
    _dialog.setContentPane(createContentPane());
    _dialog.getRootPane().setDefaultButton(_okButton);

    finishShowDialog();
  }

  protected void finishShowDialog() {
    // The listener is registered before setVisible so that the first windowOpened event reaches
    // every panel.
    _dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent e) {
        for (PluginConfigurationPanel panel : _configPanels)
          panel.handleWindowOpened();
      }
    });

    _dialog.setVisible(true);
  }

  protected int getInitialWidth() {
    return 640;
  }

  protected int getInitialHeight() {
    return 480;
  }

  protected JComponent createContentPane() {
    // We may or may not need a tabbed pane.  Let a generic variable point at the one we'll use.
    JComponent centerComp;
    // An empty panel list falls to the else branch, where get(0) throws IndexOutOfBoundsException.
    if (_configPanels.size() > 1) { // Use a tabbed pane
      _tabbedPane = new JTabbedPane();
      for (PluginConfigurationPanel panel : _configPanels) {
        _tabbedPane.add(panel.getConfigurationPanelName(), panel);

        // Select the requested panel (if specified).
        if (_classOfPanelToSelect != null && _classOfPanelToSelect.isAssignableFrom(panel.getClass())) {
          _tabbedPane.setSelectedComponent(panel);
        }
      }
      centerComp = _tabbedPane;
    } else { // Use the first panel as the content panel
      centerComp = _configPanels.get(0);
    }

    // OK button
    _okButton = new JButton("OK");
    _okButton.addActionListener(new OkAction());

    // Apply button
    _applyButton = new JButton("Apply");
    _applyButton.addActionListener(new ApplyAction());

    // Revert button
    _revertButton = new JButton("Revert");
    _revertButton.addActionListener(new RevertAction());

    // Cancel
    _cancelButton = new JButton("Cancel");
    _cancelButton.addActionListener(new CancelAction());

    // Add the buttons
    JPanel buttonPanel = new JPanel(new MigLayout("center"));
    // The "sg" size group gives all four buttons the same size.
    buttonPanel.add(_okButton, "sg");
    buttonPanel.add(_applyButton, "sg");
    buttonPanel.add(_revertButton, "sg");
    buttonPanel.add(_cancelButton, "sg");

    JToolBar toolbar = createToolBar();

    // Create the content pane
    JPanel contentPane = new JPanel(new BorderLayout());
    // The toolbar is null unless save/load support is on.
    if (toolbar != null)
      contentPane.add(toolbar, BorderLayout.NORTH);
    contentPane.add(centerComp, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.SOUTH);

    return contentPane;
  }

  /**
   * Shows a wait cursor while all panels accept their changes. For an AbstractPlotPlugin, plot
   * events are batched between startBatchingAll and stopBatchingAll. Acceptance runs in two
   * passes, so each panel's post step runs only after every panel has accepted. An OK click also
   * disposes the dialog.
   */
  protected void applyAllChanges(boolean isOkClick) {
    Cursor oldCursor = _dialog.getCursor();
    _dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    PlotLogic logic = null;
    if (_plugin instanceof AbstractPlotPlugin) {
      logic = ((AbstractPlotPlugin) _plugin).getPlotLogic();
      logic.getEventHandler().startBatchingAll();
    }

    // Accept the individual panel's changes
    for (PluginConfigurationPanel panel : _configPanels) {
      // A single panel always counts as selected. With three tabs and the second one showing, only
      // the second panel receives true.
      boolean tabIsSelected = _configPanels.size() == 1 || _tabbedPane.getSelectedComponent() == panel;
      panel.acceptChanges(_plugin, isOkClick, tabIsSelected);
    }

    // Allow post-accepting changes if any.  The panels have already been accepted at this point.
    for (PluginConfigurationPanel panel : _configPanels) {
      boolean tabIsSelected = _configPanels.size() == 1 || _tabbedPane.getSelectedComponent() == panel;
      panel.postAcceptChanges(_plugin, isOkClick, tabIsSelected);
    }

    if (logic != null) {
      logic.getEventHandler().stopBatchingAll();
    }

    _dialog.setCursor(oldCursor);

    if (isOkClick)
      _dialog.dispose();
  }

  /**
   * Runs two passes, like applyAllChanges, so every panel's cancelChanges finishes before any
   * postCancelChanges runs.
   */
  protected void revertAllChanges() {
    // Cancel the individual panel's changes
    for (PluginConfigurationPanel panel : _configPanels) {
      panel.cancelChanges(_plugin);
    }

    // Allow post-cancelling changes if any.  The panels have already been cancelled at this point.
    for (PluginConfigurationPanel panel : _configPanels) {
      panel.postCancelChanges(_plugin);
    }
  }



  /**
   * Hands the plugin to the message definitions before opening the load dialog. Only a non-null
   * loaded object changes the plugin state, refreshes the label and rebuilds the dialog's
   * contents.
   */
  protected class LoadAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      PlotConfigurationSaveLoadMessageDefinitions loadDefs = getMessageDefinitions();
      loadDefs.setPlugin(_plugin);
      SettingsLoadDialog<UIPluginStateWrapper, FiltrationContext> dialog = new SettingsLoadDialog<UIPluginStateWrapper, FiltrationContext>(_dialog, "Load " + loadDefs.getPlotType() + " Configuration", loadDefs, _filtrationContext);
      dialog.showDialog();

      UIPluginStateWrapper loadedObject = dialog.getLoadedObject();
      if (loadedObject != null) {
        _plugin.setLoadedState(loadedObject);
        refreshNameLabel();

        resetContentPane(); // Refresh this dialog
      }
    }
  }

  protected class SaveAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Applies the dialog's current edits without closing it, so buildState captures what the
      // user sees.
      applyAllChanges(false);

      UIPluginState pluginState = _plugin.buildState();
      UIPluginStateWrapper wrapper = new UIPluginStateWrapper(pluginState);

      PlotConfigurationSaveLoadMessageDefinitions saveDefs = getMessageDefinitions();
      SettingsSaveDialog<UIPluginStateWrapper, FiltrationContext> dialog = new SettingsSaveDialog<UIPluginStateWrapper, FiltrationContext>(_dialog, "Save " + saveDefs.getPlotType() + " Configuration", wrapper, saveDefs);
      dialog.showDialog();

      // The label is re-read from the plugin's loaded state after the save dialog returns.
      refreshNameLabel();
    }
  }

  /**
   * Inherits the revert behaviour and then also closes the dialog.
   */
  private class CancelAction extends RevertAction {
    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      // Close the dialog
      _dialog.dispose();
    }
  }

  private class RevertAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      revertAllChanges();
    }
  }

  private class ApplyAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      applyAllChanges(false);
    }
  }

  /**
   * Overrides without calling super, so the changes are applied once with isOkClick true, which
   * also disposes the dialog.
   */
  private class OkAction extends ApplyAction {
    public void actionPerformed(ActionEvent e) {
      applyAllChanges(true);
    }
  }

  /**
   * Returns null when save/load is off, and createContentPane then omits the north area.
   */
  protected JToolBar createToolBar() {
    JToolBar toolbar = null;

    if (_supportSaveLoad) {
      toolbar = new JToolBar();

      toolbar.setRollover(true);
      toolbar.setFloatable(false);

      String plotType = getMessageDefinitions().getPlotType();

      JButton loadButton = new JButton(GuiUtil.OPEN_ICON);
      loadButton.setToolTipText("Load another " + plotType + " configuration");
      loadButton.addActionListener(new LoadAction());

      JButton saveButton = new JButton(GuiUtil.SAVE_ICON);
      saveButton.setToolTipText("Save this " + plotType + " configuration");
      saveButton.addActionListener(new SaveAction());

      // RunnableAction wraps a method reference, so clicking the button calls
      // makeCurrentConfigTheDefault on this view.
      JButton makeDefaultButton = new JButton(new RunnableAction(PlotGuiUtil.PALETTE_PREFERENCES_ICON, this::makeCurrentConfigTheDefault));
      // Both %s slots take plotType. For a plot type of "timeline" the tooltip reads "New
      // timelines will use this configuration...".
      String format = "<html>Make this the default %s configuration.<br><br>New %ss will use this configuration for the settings, coloration, and labels.</html>";
      makeDefaultButton.setToolTipText(String.format(format, plotType, plotType));

      toolbar.add(loadButton);
      toolbar.add(saveButton);
      toolbar.add(makeDefaultButton);
      toolbar.addSeparator();
      toolbar.add(_nameLabel);

      refreshNameLabel();
    }
    return toolbar;
  }

  protected void refreshNameLabel() {
    UIPluginStateWrapper config = _plugin.getLoadedState();
    String configName = config == null ? null : config.getName();
    // For example, a loaded state named "Weekly" shows "Configuration: Weekly", while no loaded
    // state or a null name shows "Configuration: default".
    String nameToUse = configName != null ? configName : "default"; // Show a generic name ("default") when no named configuration is loaded.
    _nameLabel.setText("Configuration: " + nameToUse);
  }

  // Save the currently displayed config as the default.
  protected void makeCurrentConfigTheDefault() {
    // Applies first so that the stored defaults reflect the dialog's current values rather than
    // the earlier plugin state.
    applyAllChanges(false);
    // The defaults come from the plugin itself, after apply has pushed the panel values into it.
    SessionUIDefaultsManager.INSTANCE.setUIDefaults(_plugin);
    String plotType = getMessageDefinitions().getPlotType();
    JOptionPane.showMessageDialog(_dialog, "<html>Default configuration updated for " + plotType + "." + "<br>" +
        "It will be applied to any new " + plotType + "s." + "</html>", "Defaults Updated", JOptionPane.INFORMATION_MESSAGE);
  }

}
