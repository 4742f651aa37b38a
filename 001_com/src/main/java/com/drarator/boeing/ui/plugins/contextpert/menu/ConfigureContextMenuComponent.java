/*
 * Toolbar widgets for editing a ContextPertPlotLogic's settings: three toggle buttons, each paired
 * with an input. Two combo boxes set the depths and a spinner sets the cutoff. The widgets start
 * from the current settings. Any click, selection or spinner change copies every widget value back
 * into the same settings object through applyUserUpdates and then refreshes the plot. Each toggle
 * also enables or disables its paired input. The component supplies no menu items, only toolbar
 * components.
 */
package com.drarator.boeing.ui.plugins.contextpert.menu;

import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.boeing.ui.plugins.contextpert.logic.ContextPertPlotLogic;
import com.drarator.boeing.ui.plugins.contextpert.logic.ContextPertSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

public class ConfigureContextMenuComponent extends PluginMenuComponent {
  /**
   * Width in pixels shared by both combo boxes and the spinner.
   */
  private static final int FIXED_WIDTH_FOR_INPUT_WIDGETS = 50;

  private ContextPertPlotLogic _plotLogic;

  private JToggleButton _includePredecessorsButton;
  private JComboBox<Integer> _predecessorsDepthSelector;
  private JToggleButton _includeSuccessorsButton;
  private JComboBox<Integer> _successorsDepthSelector;
  private JToggleButton _useNeighborCountCutoffButton;
  private JSpinner _neighborCountCutoffSpinner;

  public ConfigureContextMenuComponent(String key, ContextPertPlotLogic plotLogic) {
    super(key);
    _plotLogic = plotLogic;

    setMenuItems(Collections.emptyList());
    setToolBarComponents(createToolBarComponents());
  }

  private List<JComponent> createToolBarComponents() {
    ContextPertSettings contextPertSettings = _plotLogic.getContextPertSettings();

    String predExplanation = "<html>Number of layers of predecessors to include, based on graph analysis of the precedence network.<br>" +
        "Click on the label to toggle on/off. If off, no predecessors are included.</html>";
    _includePredecessorsButton = createToggleButton("Predecessor Layers", contextPertSettings._includePredecessors);
    _includePredecessorsButton.setToolTipText(predExplanation);
    // Each input is built with its value set before its listener is attached, because
    // applyUserUpdates reads every widget field and later fields are still null at this point.
    _predecessorsDepthSelector = createComboBox(contextPertSettings._predecessorDepth);
    _predecessorsDepthSelector.setToolTipText(predExplanation);

    String succExplanation = "<html>Number of layers of successors to include, based on graph analysis of the precedence network.<br>" +
        "Click on the label to toggle on/off. If off, no successors are included.</html>";
    _includeSuccessorsButton = createToggleButton("Successor Layers", contextPertSettings._includeSuccessors);
    _includeSuccessorsButton.setToolTipText(succExplanation);
    _successorsDepthSelector = createComboBox(contextPertSettings._successorDepth);
    _successorsDepthSelector.setToolTipText(succExplanation);

    String neighborCuttofExplanation =
        "<html>Number of neighbors above which the neighbors should be removed from the display, to prevent milestones from pulling large numbers of preds/succ in.<br>" +
            "Note that this does not impact direct neighbors of the basis job (the assumption is that all direct neighbors should be included).<br>" +
            "Click on the label to toggle on/off. If off, no cutoff is used.</html>";
    _useNeighborCountCutoffButton = createToggleButton(
        "Neighbor Cutoff", contextPertSettings._useNeighborCountCutoff);
    _useNeighborCountCutoffButton.setToolTipText(neighborCuttofExplanation);
    _neighborCountCutoffSpinner = createSpinner(contextPertSettings._neighborCountCutoff);
    _neighborCountCutoffSpinner.setToolTipText(neighborCuttofExplanation);

    // Sets each input's enabled state from its toggle's starting selection and keeps it in step on
    // every click.
    enableComponentWhenToggleButtonSelected(_includePredecessorsButton, _predecessorsDepthSelector);
    enableComponentWhenToggleButtonSelected(_includeSuccessorsButton, _successorsDepthSelector);
    enableComponentWhenToggleButtonSelected(_useNeighborCountCutoffButton, _neighborCountCutoffSpinner);

    // Each toggle is followed by a spacer, then its input, and a spacer separates each pair from
    // the next.
    return Arrays.asList(
        _includePredecessorsButton, createSpacer(), _predecessorsDepthSelector, createSpacer(),
        _includeSuccessorsButton, createSpacer(), _successorsDepthSelector, createSpacer(),
        _useNeighborCountCutoffButton, createSpacer(), _neighborCountCutoffSpinner);
  }

  /**
   * Copies every widget into the settings on any change. A combo box entry that is not a number
   * keeps the previous depth; the spinner cast assumes an Integer value.
   */
  private void applyUserUpdates() {
    ContextPertSettings contextPertSettings = _plotLogic.getContextPertSettings();
    contextPertSettings._includePredecessors = _includePredecessorsButton.isSelected();
    contextPertSettings._predecessorDepth = selectedDepth(_predecessorsDepthSelector, contextPertSettings._predecessorDepth);
    contextPertSettings._includeSuccessors = _includeSuccessorsButton.isSelected();
    contextPertSettings._successorDepth = selectedDepth(_successorsDepthSelector, contextPertSettings._successorDepth);
    contextPertSettings._useNeighborCountCutoff = _useNeighborCountCutoffButton.isSelected();
    contextPertSettings._neighborCountCutoff = (Integer) _neighborCountCutoffSpinner.getValue();
    // Rebuilds the plot entities with the values just written.
    _plotLogic.update();
  }

  /**
   * The combo box is editable, so the selected item may be typed text. For example, typed "7"
   * gives 7, while "abc", " 7" or no selection (which becomes "null") throws and keeps
   * currentDepth.
   */
  private static int selectedDepth(JComboBox<Integer> comboBox, int currentDepth) {
    try {
      return Integer.parseInt(String.valueOf(comboBox.getSelectedItem()));
    } catch (NumberFormatException e) {
      return currentDepth;
    }
  }

  private JToggleButton createToggleButton(String text, boolean selected) {
    JToggleButton toggleButton = new JToggleButton(text, selected);
    // Fires on every click, so toggling off applies at once.
    toggleButton.addActionListener(evt -> applyUserUpdates() );
    return toggleButton;
  }

  private JComboBox<Integer> createComboBox(int valueFromSettings) {
    // Offers depths 0 to 20 inclusive, though other values can be typed. The plot logic treats a
    // depth of 0 as excluded.
    Integer[] items = IntStream.rangeClosed(0, 20).boxed().toArray(Integer[]::new);
    JComboBox<Integer> comboBox = new JComboBox<>(new DefaultComboBoxModel<>(items));
    setFixedWidth(comboBox);
    comboBox.setEditable(true);
    // Selected before the listener is added, so setting the initial value does not call
    // applyUserUpdates.
    comboBox.setSelectedItem(valueFromSettings);
    comboBox.addItemListener(evt -> {
      // A selection change sends both a DESELECTED and a SELECTED event. The filter keeps one
      // change from being applied twice.
      if (evt.getStateChange() == ItemEvent.SELECTED) {
        applyUserUpdates();
      }
    });
    return comboBox;
  }

  private JSpinner createSpinner(int valueFromSettings) {
    // Minimum 1 with step 1, so the spinner cannot produce a cutoff of 0. The value is set in the
    // constructor, before the listener exists.
    JSpinner spinner = new JSpinner(new SpinnerNumberModel(valueFromSettings, 1, Integer.MAX_VALUE, 1));
    setFixedWidth(spinner);
    spinner.addChangeListener((ChangeEvent evt) -> applyUserUpdates());
    return spinner;
  }

  private static void enableComponentWhenToggleButtonSelected(JToggleButton toggleButton, Component component) {
    Runnable setEnabledFn = () -> component.setEnabled(toggleButton.isSelected());
    // Runs once now for the initial state, then again on each click.
    setEnabledFn.run();
    toggleButton.addActionListener(evt -> setEnabledFn.run());
  }

  private static JLabel createSpacer() {
    return new JLabel(" ");
  }

  private static void setFixedWidth(Component component) {
    // Keeps the preferred height but pins the width in minimum, maximum and preferred sizes, so
    // the layout neither stretches nor shrinks the widget.
    Dimension fixedSize = new Dimension(FIXED_WIDTH_FOR_INPUT_WIDGETS, component.getPreferredSize().height);
    component.setMinimumSize(fixedSize);
    component.setMaximumSize(fixedSize);
    component.setPreferredSize(fixedSize);
  }

}
