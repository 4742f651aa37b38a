/*
 * Provides the editor window for the plot's labels, built around the label manager held by the
 * plot's display logic. A toolbar loads, saves or restores a label configuration. Any new manager
 * is pushed into the display logic and the contents are rebuilt by init around it. Below the
 * toolbar, a layout panel edits label rectangles and a function panel edits what labels show.
 * showDialog records a cancel point on the manager; OK commits the edits with finalizeChanges and
 * Cancel rolls back to that point, and both then dispose the window.
 */
package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.filedialog.SettingsLoadDialog;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveDialog;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

/**
 * Configuration dialog for labels, allows loading and saving of label configurations as well.
 */
public class LabelConfigurationDialog extends PositionMemoryDialog
{
    /** Serialization Version UID */
    private static final long serialVersionUID = -7200405000384047450L;
    /**
     * Message definitions shared by the load and save dialogs below, both typed on LabelManager
     * with no extra context (Void).
     */
    private static final SettingsSaveLoadMessageDefinitions<LabelManager, Void> EXPORT_MESSAGES = new LabelManagerSaveLoadMessageSettings();

    private static final int DEFAULT_WIDTH = 450;
    private static final int DEFAULT_HEIGHT = 600;

    private LabelManager _manager;
    private LabelFunctionPanel _functionPanel;
    private LabelLayoutPanel _layoutPanel;
    private JLabel _fileNameLabel;
    private final SchedulingPlotDisplayLogic _displayLogic;
    private final SchedulingGuiDataModel _dataModel;
    private final SchedulingPlotPanel _plotPanel;

    /**
     * Creates a new label configuration dialog.
     *
     * @param owner parent
     * @param plotPanel plot panel
     * @param dataModel dataModel
     */
    public LabelConfigurationDialog(Window owner, SchedulingPlotPanel plotPanel, SchedulingGuiDataModel dataModel)
    {
        // _savedBounds is a static field declared at the end of the class; static initialisation
        // runs before any constructor, so it is already a Rectangle here, and being static it is
        // one object shared by every instance of this dialog.
        super(owner, "Label Configuration", false, DEFAULT_WIDTH, DEFAULT_HEIGHT, _savedBounds);
        _plotPanel = plotPanel;
        // The manager edited here is the one the plot's display logic holds, so edits act on what
        // the plot shows.
        _displayLogic = _plotPanel.getLogic().getDisplayLogic();
        _manager = _displayLogic.getLabelManager();
        _dataModel = dataModel;
        // init builds its panels from _manager, _plotPanel and _dataModel, so it must run after
        // all three are assigned.
        init();
    }

    public void showDialog()
    {
        // Recording a cancel point before showing lets CancelAction roll back to the state at the
        // moment the dialog opened.
        _manager.setCancelPoint();
        setVisible(true);
    }

    /**
     * Builds the dialog contents for the current label manager.
     */
    public void init()
    {
        // Clearing the content pane lets replaceLabelManager run init again without stacking a
        // second set of panels over the old ones.
        getContentPane().removeAll();
        JPanel p = new JPanel(new BorderLayout(10, 10));

        JToolBar toolbar = new JToolBar();
        toolbar.setRollover(true);
        toolbar.setFloatable(false);

        addToolBarButtons(toolbar);

        JPanel upperPanel = new JPanel(new BorderLayout());

        // The layout panel edits label rectangles, and its own toolbar sits directly beneath it in
        // the upper area.
        _layoutPanel = new LabelLayoutPanel(_manager, _plotPanel);
        _layoutPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        upperPanel.add(_layoutPanel, BorderLayout.CENTER);
        upperPanel.add(_layoutPanel.getToolBar(), BorderLayout.PAGE_END);
        upperPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        p.add(upperPanel, BorderLayout.CENTER);

        Box lowerPanel = Box.createVerticalBox();
        // The function panel and the OK/Cancel row stack vertically in the south area; the button
        // row is nested in a further default FlowLayout panel.
        _functionPanel = new LabelFunctionPanel(_manager, _dataModel);
        lowerPanel.add(_functionPanel);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(new JButton(new OkAction()));
        buttonPanel.add(new JButton(new CancelAction()));

        JPanel husk = new JPanel();
        husk.add(buttonPanel);

        lowerPanel.add(husk);

        p.add(lowerPanel, BorderLayout.SOUTH);

        getContentPane().add(toolbar, BorderLayout.NORTH);
        getContentPane().add(p, BorderLayout.CENTER);

        // Only a close request from the window frame fires windowClosing; the dispose calls in OK
        // and Cancel do not pass through this listener.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                closing();
            }
        });
    }

    private void addToolBarButtons(JToolBar toolbar)
    {
        JButton load = new JButton(GuiUtil.OPEN_ICON);
        load.setToolTipText("Load label configuration");
        load.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // A null result from getLoadedObject means nothing was loaded, and the current
                // manager stays in place.
                SettingsLoadDialog<LabelManager, Void> loadDialog = new SettingsLoadDialog<>(LabelConfigurationDialog.this, "Load Label Configuration", EXPORT_MESSAGES, null);
                loadDialog.showDialog();
                LabelManager loadedObject = loadDialog.getLoadedObject();
                if (loadedObject != null)
                {
                    replaceLabelManager(loadedObject);
                }
            }
        });
        JButton save = new JButton(GuiUtil.SAVE_ICON);
        save.setToolTipText("Save Label Configuration");
        save.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The save dialog writes the current manager; the name label is refreshed
                // afterwards so it shows whatever name the manager reports once saving is done.
                SettingsSaveDialog<LabelManager, Void> saveDialog = new SettingsSaveDialog<>(LabelConfigurationDialog.this, "Save Label Configuration", _manager, EXPORT_MESSAGES);
                saveDialog.showDialog();
                refreshNameLabel();
            }
        });
        JButton restore = new JButton(GuiUtil.RESTORE_DEFAULTS_ICON);
        restore.setToolTipText("Restore default label configuration");
        restore.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Restore takes a default manager from the plot panel and swaps it in through the
                // same path as a loaded file.
                replaceLabelManager(_plotPanel.reloadDefaultLabels());
            }
        });
        _fileNameLabel = new JLabel();
        // Must follow the assignment above, because refreshNameLabel writes into _fileNameLabel.
        refreshNameLabel();

        toolbar.add(load);
        toolbar.add(save);
        toolbar.add(restore);
        toolbar.addSeparator();
        toolbar.add(_fileNameLabel);
    }

    private void replaceLabelManager(LabelManager newManager)
    {
        // Order matters: the display logic gets the new manager first and the field follows. The
        // new cancel point makes Cancel revert to the loaded or restored configuration, not the
        // replaced one. init rebuilds both panels around the new manager, and invalidate/validate
        // redo the layout.
        _displayLogic.setLabelManager(newManager);
        _manager = newManager;
        _manager.setCancelPoint();
        init();
        invalidate();
        validate();
    }

    private void refreshNameLabel()
    {
        // A null name is shown as "default", giving "Configuration: default".
        String name = _manager.getName() == null ? "default" : _manager.getName();
        _fileNameLabel.setText(String.format("Configuration: %s", name));
    }

    private void closing()
    {
        _layoutPanel.closing();
        _functionPanel.closing();
    }

    /**
     * Commits the updated label configuration for display.
     */
    class OkAction extends AbstractAction
    {
        /** Serialization Version UID */
        private static final long serialVersionUID = 1L;

        public OkAction()
        {
            super("OK");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Commits the edits to the manager before the window is disposed.
            _manager.finalizeChanges();
            dispose();
        }
    }

    /**
     * Discards the label configuration changes.
     */
    class CancelAction extends AbstractAction
    {
        /** Serialization Version UID */
        private static final long serialVersionUID = 1L;

        public CancelAction()
        {
            super("Cancel");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Rolls back to the last cancel point, set when the dialog was shown or when a manager
            // was loaded or restored.
            _manager.gotoCancelPoint();
            dispose();
        }
    }

    private static final Rectangle _savedBounds = new Rectangle();
}
