/*
 * Shows a modal dialog for tuning resource quantities, built around one ResourceOptimizer that
 * also feeds the parameter and resource panels. The dialog registers an inner listener with the
 * optimizer and turns its callbacks into control changes. A start callback locks inputs and blocks
 * closing, a message callback updates the iteration bar, and a completion callback unlocks
 * everything. Start copies the panel parameters into the optimizer before running it. Stop only
 * posts a message, and Revert asks the optimizer to restore the quantities it recorded at
 * construction.
 */
package com.drarator.aurora.ui.view.optimization;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.actions.ScheduleAction;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Controls are created in initGraphics, so every listener callback that touches them relies on the
 * constructor having run that first.
 */
public class OptimizationView extends HighlightedDialog {
  private JButton _revertButton;

  private static final long serialVersionUID = 3617859655414527540L;

  protected OptimizationParameterPanel _parameterPanel;

  protected OptimizationResourcePanel _resourcePanel;

  protected Container _messagePanel;

  protected JLabel _stepSearchText;

  protected JLabel _optimalText;

  protected JProgressBar _progressBar;

  protected JButton _startButton;

  protected JButton _stopButton;

  protected JButton _closeButton;

  protected ResourceOptimizer _optimizer;

  /**
   * Order matters: the optimizer must exist before initGraphics, because both panels are built
   * from it.
   */
  public OptimizationView(SchedulingGuiDataModel dataModel, ScheduleAction scheduleAction) {
    super(GuiFacade.getMainWindow());

    _optimizer = new ResourceOptimizer(dataModel);
    _optimizer.addOptimizationListener(new OptimizationUpdateListener());
    _optimizer.addOptimizationListener(new OptimizationControlComm(_optimizer, scheduleAction));
    initGraphics();
    
    // Runs after initGraphics because it notifies listeners at once, and the update listener then
    // writes to the label and progress bar, which would still be null before the graphics are
    // built.
    _optimizer.initTargetResources();
  }

  protected void initGraphics() {
    setTitle("Resource Optimization");
    // Modal, so the main window stays blocked while the dialog is open.
    setModal(true);
    setResizable(true);

    JPanel contentPane = new JPanel(new BorderLayout(5, 5));

    setUpOptAlgParamPanel();
    contentPane.add(_parameterPanel, BorderLayout.NORTH);

    setUpResourcePanel();
    contentPane.add(_resourcePanel, BorderLayout.CENTER);

    setUpMessagePanel();
    contentPane.add(_messagePanel, BorderLayout.SOUTH);

    contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    this.setContentPane(contentPane);
  }

  protected void setUpMessagePanel() {
    _messagePanel = Box.createVerticalBox();

    JPanel row2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
    _stepSearchText = new JLabel("Step Search is not performed.");
    _stepSearchText.setVisible(false);
    row2.add(_stepSearchText);
    _messagePanel.add(row2);

    JPanel row3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
    _optimalText =
        new JLabel("Quite optimized, this algorithm is unlikely to improve the allocation any more.");
    // Made visible or hidden by each optimization message according to its isOptimized flag.
    _optimalText.setVisible(false);
    row3.add(_optimalText);
    _messagePanel.add(row3);

    JPanel row4 = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
    // Horizontal bar from 0 to 100: its value is a percentage of the maximum iteration count, and
    // its text shows the raw count.
    _progressBar = new JProgressBar(0, 0, 100);
    _progressBar.setStringPainted(true);
    _progressBar.setString("Number of iterations: 0");
    _progressBar.setPreferredSize(new Dimension(250, _progressBar.getPreferredSize().height));
    row4.add(_progressBar);
    _messagePanel.add(row4);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
    _startButton = new JButton(new InitOptimizationAction("Start"));
    _startButton.setToolTipText("Start optimization of the currently selected resources");
    _stopButton = new JButton(new StopOptimizationAction("Stop"));
    _stopButton.setToolTipText("Stop after the current optimization cycle");
    // Enabled only between the start and completion callbacks.
    _stopButton.setEnabled(false);

    _closeButton = new JButton(new AbstractAction("Close") {
      public void actionPerformed(ActionEvent e) {
        OptimizationView.this.dispose();
      }
    });
    _closeButton.setToolTipText("Close this dialog");

    _revertButton = new JButton(new AbstractAction("Revert") {
      public void actionPerformed(ActionEvent e)
      {
        // Passes false, so each restore message goes straight through the GUI dispatcher rather
        // than through a change helper.
        _optimizer.revertQuantities(false);
      }
    });
    _revertButton.setToolTipText("Revert resources to pre-optimization quantities");

    buttonPanel.add(_startButton);
    buttonPanel.add(_stopButton);
    buttonPanel.add(_revertButton);
    buttonPanel.add(_closeButton);

    _messagePanel.add(buttonPanel);
  }

  protected void setUpOptAlgParamPanel() {
    _parameterPanel = new OptimizationParameterPanel(_optimizer);
  }

  protected void setUpResourcePanel() {
    _resourcePanel = new OptimizationResourcePanel(_optimizer);
  }

  /**
   * Recenters and resizes on every call, including calls that hide the dialog.
   */
  public void setVisible(boolean isVisible) {
    setLocation();
    super.setVisible(isVisible);
  }

  /**
   * Fixed 500x350 size centered on the main window: with the main window at (0,0) and 1000x800, x
   * = 500 - 250 = 250 and y = 400 - 175 = 225.
   */
  protected void setLocation() {
    // Get size and position of the main window
    Rectangle mainBounds = GuiFacade.getMainWindow().getBounds();
    int width = 500, height = 350; // default dialog size

    // Center the dialog over the main window
    int x = (int) Math.round(mainBounds.getX() + (mainBounds.getWidth() / 2 - width / 2.0));
    int y = (int) Math.round(mainBounds.getY() + (mainBounds.getHeight() / 2 - height / 2.0));

    setBounds(x, y, width, height);
  }

  protected class InitOptimizationAction extends AbstractAction {
    public InitOptimizationAction(String text) {
      super(text);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent event) {
      System.out.println("Initializing Optimization");
      // Copies the panel values into the optimizer first, so the run uses what is on screen rather
      // than the defaults.
      _parameterPanel.setOptimizationParameters(_optimizer);
      _optimizer.runOptimization();
    }
  }

  protected class StopOptimizationAction extends AbstractAction {
    public StopOptimizationAction(String text) {
      super(text);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      // Does not touch the optimizer; the stop request goes out as a "GuiStopOptimizing" message
      // on the UI dispatcher.
      MessagingFacade.uiDispatcher().acceptMsg(new AuroraMessage("GuiStopOptimizing"));
    }

  }// End of inner class StopOptimizationAction

  /**
   * Registered first, so it is notified before the control listener for each event.
   */
  protected class OptimizationUpdateListener extends ResourceOptimizer.OptimizationListener {
    @Override
    protected void startOptimization() {
      super.startOptimization();
      // Disables all four buttons, then re-enables only Stop, and blocks the window close box
      // until completion restores DISPOSE_ON_CLOSE.
      setAllComponentsEnabled(false);
      _stopButton.setEnabled(true);
      OptimizationView.this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      _progressBar.setValue(0);
    }

    @Override
    protected void setOptimizationComplete() {
      super.setOptimizationComplete();
      setAllComponentsEnabled(true);
      _stopButton.setEnabled(false);
      OptimizationView.this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      _progressBar.setValue(100);
    }
    
    private void setAllComponentsEnabled(boolean enabled) {
      
      setAllComponentsEnabled(getContentPane(), enabled);
    }
    
    /**
     * Walks the component tree depth first, toggling only text fields, check boxes, tables and
     * buttons, so labels and the progress bar keep their state. Scroll bars are not descended
     * into.
     */
    private void setAllComponentsEnabled(Component c, boolean enabled) {
      if (    c instanceof JTextField      || c instanceof JCheckBox ||
          c instanceof JTable           || c instanceof JButton
          )
      {
        c.setEnabled(enabled);
      }
      if (c instanceof Container && !(c instanceof JScrollBar)) {
        for (Component subC : ((Container)c).getComponents()){
          setAllComponentsEnabled(subC, enabled);
        }
      }
    }

    @Override
    protected void setOptimizationMessage(int iterUsed, boolean isOptimized) {
      super.setOptimizationMessage(iterUsed, isOptimized);
      _optimalText.setVisible(isOptimized);
      // Scales iterations to a percentage of the current maximum, for example 5 of 25 gives 20.
      _progressBar.setValue((int) (((double) iterUsed) / ((double) _optimizer.getMaxIteration()) * 100));
      _progressBar.setString("Number of iterations: " + iterUsed);
    }

  }// End of inner class OptimizationUpdateListener

}
