/*
 * Lets the user pick which cluster layer the PERT plot shows as outer and which as inner, through
 * a modal dialog opened by this action. actionPerformed copies the plot's current pair into
 * _outerLayer and _innerLayer, and the dialog edits only those working fields. The layer list is
 * built from the "cluster layers" global plus a trailing "jobs" entry with a null index.
 * Link-style buttons change the fields, keep the inner layer below the outer one, then retag every
 * label and repack the dialog. OK writes the pair back to the plot only when it changed, while
 * Cancel closes the dialog without writing.
 */
package com.drarator.aurora.ui.plugins.pert.config;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.view.trees.FlexHierEditUi;
import com.drarator.aurora.util.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.font.TextAttribute;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog to alter PERT plot's multi-cluster two-layer view.
 */
public class MultiClusterTwoLayerViewSetter extends AbstractAction {
  private static final long serialVersionUID = 1L;

  /**
   * Text colour for the buttons that makeButtonLookLikeHyperlink styles as links.
   */
  private static final Color HYPERLINK_COLOR = new Color(85, 142, 213);

  private PertPlotLogic _pertPlotLogic;

  // Temporary state while the dialog is displayed.
  private Integer _outerLayer;
  /**
   * Holds a position in the layer list. A null value matches the jobs entry, because that entry's
   * LayerInfo index is also null.
   */
  private Integer _innerLayer;

  /**
   * Holds one entry per LayerInfo, in the same order as the layer list, so the last entry is jobs.
   * The outer-layer action uses its size to find the last definition index.
   */
  private List<ExistingLayerDisplay> _existingLayerDisplays;

  public MultiClusterTwoLayerViewSetter(PertPlotLogic pertPlotLogic) {
    super("Update two-layer view");

    _pertPlotLogic = pertPlotLogic;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // first is the outer layer and second is the inner layer. The original pair also goes to
    // OkAction, which compares it against the edited fields.
    Pair<Integer, Integer> visibleLayers = _pertPlotLogic.getVisibleLayers();
    _outerLayer = visibleLayers.first;
    _innerLayer = visibleLayers.second;

    // The event source is cast to Component so that its window can parent the dialog.
    Window parent = SwingUtilities.getWindowAncestor((Component) e.getSource());
    // APPLICATION_MODAL makes setVisible block until OK or Cancel disposes the dialog.
    JDialog dialog = new JDialog(parent, Dialog.ModalityType.APPLICATION_MODAL);
    dialog.getContentPane().add(buildPanel(visibleLayers));
    dialog.setResizable(false);
    dialog.pack();
    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);
  }

  /**
   * The layer displays must exist before buildExistingLayersDisplay runs, because that method
   * reads _existingLayerDisplays.
   */
  private JPanel buildPanel(Pair<Integer, Integer> visibleLayers) {
    List<LayerInfo> layerInfoList = getLayerInfoList();
    initExistingLayerDisplays(layerInfoList);

    JPanel existingLayersDisplay = buildExistingLayersDisplay();
    JPanel visibleLayersUpdaterPanel = buildVisibleLayersUpdaterPanel(layerInfoList);

    // With "nogrid" the components flow in one row, and "wrap" after the updater panel pushes OK
    // and Cancel onto a new row.
    JPanel panel = new JPanel(new MigLayout("nogrid", "[center]"));
    panel.add(existingLayersDisplay);
    panel.add(visibleLayersUpdaterPanel, "wrap");
    panel.add(new JButton(new OkAction(visibleLayers)));
    panel.add(new JButton(new CancelAction()));

    return panel;
  }

  /**
   * Each definition gets its list position as its index, and jobs is appended last with null. For
   * example, two definitions give [def0 (0), def1 (1), jobs (null)].
   */
  private List<LayerInfo> getLayerInfoList() {
    @SuppressWarnings("unchecked")
    List<IntermediateActivityLayerManager.LayerDefinition> existingLayers =
        (List<IntermediateActivityLayerManager.LayerDefinition>) _pertPlotLogic.getGuiDataModel()
            .getGlobal("cluster layers");
    List<LayerInfo> layerInfoList = Lists.newArrayList();
    for (int i = 0; i < existingLayers.size(); ++i) {
      String layerDisplayText = FlexHierEditUi.getDisplayText(existingLayers.get(i));
      layerInfoList.add(new LayerInfo(layerDisplayText, i));
    }
    layerInfoList.add(new LayerInfo("jobs", null));

    return layerInfoList;
  }

  private void initExistingLayerDisplays(List<LayerInfo> layerInfoList) {
    _existingLayerDisplays = Lists.newArrayList();

    for (LayerInfo layerInfo : layerInfoList) {
      _existingLayerDisplays.add(new ExistingLayerDisplay(layerInfo));
    }
  }

  private JPanel buildExistingLayersDisplay() {
    JPanel existingLayersDisplay = new JPanel(new MigLayout("wrap 1"));
    existingLayersDisplay.setBorder(BorderFactory.createTitledBorder("Visible Layers"));

    for (int i = 0; i < _existingLayerDisplays.size(); ++i) {
      JLabel layerLabel = _existingLayerDisplays.get(i).getLabel();
      // Each label is indented 20 pixels deeper than the one above it, so the third label gets
      // gapleft 40.
      int gapLeft = i * 20;
      existingLayersDisplay.add(layerLabel, String.format("gapleft %s", gapLeft));
    }

    return existingLayersDisplay;
  }

  /**
   * Outer buttons skip the last entry (jobs), and inner buttons skip the first entry. With [A, B,
   * jobs], the outer choices are A and B and the inner choices are B and jobs.
   */
  private JPanel buildVisibleLayersUpdaterPanel(List<LayerInfo> layerInfoList) {
    JPanel updateOuterLayerPanel = new JPanel(new MigLayout("insets 0"));
    for (int i = 0; i < layerInfoList.size() - 1; ++i) {
      JButton button = new JButton(new UpdateOuterLayerAction(layerInfoList.get(i)));
      makeButtonLookLikeHyperlink(button);
      updateOuterLayerPanel.add(button);
    }

    JPanel updateInnerLayerPanel = new JPanel(new MigLayout("insets 0"));
    for (int i = 1; i < layerInfoList.size(); ++i) {
      JButton button = new JButton(new UpdateInnerLayerAction(layerInfoList.get(i)));
      makeButtonLookLikeHyperlink(button);
      updateInnerLayerPanel.add(button);
    }

    JPanel updaterPanel = new JPanel(new MigLayout("wrap 1"));
    updaterPanel.add(new JLabel("Set outer layer:"));
    updaterPanel.add(updateOuterLayerPanel);
    updaterPanel.add(new JLabel("Set inner layer:"));
    updaterPanel.add(updateInnerLayerPanel);

    return updaterPanel;
  }

  private void refreshExistingLayerDisplays() {
    for (ExistingLayerDisplay existingLayerDisplay : _existingLayerDisplays) {
      existingLayerDisplay.refreshLabel();
    }

    // The dialog is packed again so it fits labels that grew with a tag or bold text. The first
    // label is used only to find the window.
    if (!_existingLayerDisplays.isEmpty()) {
      Window window = SwingUtilities.getWindowAncestor(_existingLayerDisplays.get(0).getLabel());
      window.pack();
    }
  }

  private class LayerInfo {
    private final String _displayText;

    /** A value of {@code null} indicates the jobs layer. */
    private final Integer _index;

    private LayerInfo(String displayText, Integer index) {
      _displayText = displayText;
      _index = index;
    }
  }

  private class ExistingLayerDisplay {
    private LayerInfo _layerInfo;

    private JLabel _label;

    private ExistingLayerDisplay(LayerInfo layerInfo) {
      _layerInfo = layerInfo;
      _label = new JLabel();
      refreshLabel();
    }

    JLabel getLabel() {
      return _label;
    }

    void refreshLabel() {
      String labelText = _layerInfo._displayText;

      // Objects.equals lets a null field match the null index of the jobs entry.
      boolean isOuterLayer = Objects.equals(_outerLayer, _layerInfo._index);
      if (isOuterLayer) {
        labelText += " [outer]";
      }

      // The outer check runs first, so a label never shows both tags.
      boolean isInnerLayer = !isOuterLayer && Objects.equals(_innerLayer, _layerInfo._index);
      if (isInnerLayer) {
        labelText += " [inner]";
      }

      _label.setText(labelText);

      // Tagged layers are shown in bold and untagged layers in plain text.
      _label.setFont(_label.getFont().deriveFont((isOuterLayer || isInnerLayer) ? Font.BOLD : Font.PLAIN));
    }
  }

  private static void makeButtonLookLikeHyperlink(JButton button) {
    button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    button.setContentAreaFilled(false);
    button.setForeground(HYPERLINK_COLOR);
    button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    // Builds an underlined copy of the default label font from its attribute map.
    Font labelFont = UIManager.getFont("Label.font");
    @SuppressWarnings("unchecked")
    Map<TextAttribute, Integer> attributes = (Map<TextAttribute, Integer>) labelFont.getAttributes();
    attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    Font underlineFont = new Font(attributes);
    button.setFont(underlineFont);
  }

  private class UpdateOuterLayerAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private LayerInfo _layerInfo;

    private UpdateOuterLayerAction(LayerInfo layerInfo) {
      super(layerInfo._displayText);
      _layerInfo = layerInfo;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The outer buttons exclude jobs, so _outerLayer is non-null here. A null _innerLayer
      // already means the bottom layer and is left as it is.
      _outerLayer = _layerInfo._index;

      // If inner layer is at or above outer layer, move it one below.
      // If outer layer is at the bottom, hide the inner layer.
      if (_innerLayer != null && _innerLayer <= _outerLayer) {
        // Take A, B, C and jobs: size 4, lastLayerIndex 3, last outer 2. If C becomes outer while
        // inner is 1, inner becomes null (jobs). If B becomes outer while inner is 1, inner
        // becomes 2.
        int lastLayerIndex = _existingLayerDisplays.size() - 1;
        int lastPossibleOuterLayerIndex = lastLayerIndex - 1;
        if (_outerLayer == lastPossibleOuterLayerIndex) {
          _innerLayer = null;
        } else {
          _innerLayer = _outerLayer + 1;
        }
      }

      refreshExistingLayerDisplays();
    }
  }

  private class UpdateInnerLayerAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private LayerInfo _layerInfo;

    private UpdateInnerLayerAction(LayerInfo layerInfo) {
      super(layerInfo._displayText);
      _layerInfo = layerInfo;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      _innerLayer = _layerInfo._index;

      // If inner layer is at or above outer layer, move outer layer one above. The case
      // where _innerLayer is null can't happen, because null is always the bottom index.
      if (_innerLayer != null && _innerLayer <= _outerLayer) {
        // Inner buttons start at position 1, so this is at least 0. For example, with outer 2,
        // picking B (1) moves the outer layer to 0.
        _outerLayer = _innerLayer - 1;
      }

      refreshExistingLayerDisplays();
    }
  }

  private class OkAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private Pair<Integer, Integer> _visibleLayers;

    private OkAction(Pair<Integer, Integer> visibleLayers) {
      super("OK");
      _visibleLayers = visibleLayers;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The plot is updated only when either value differs from the pair read when the dialog
      // opened. The inner layer is passed as both the second and the third argument.
      if (!Objects.equals(_visibleLayers.first, _outerLayer) ||
         !Objects.equals(_visibleLayers.second, _innerLayer)) {
        _pertPlotLogic.setVisibleLayers(_outerLayer, _innerLayer, _innerLayer);
      }

      SwingUtilities.getWindowAncestor((Component) e.getSource()).dispose();
    }
  }

  private class CancelAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private CancelAction() {
      super("Cancel");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Only disposes the dialog. The edited fields are reloaded from the plot the next time the
      // action runs, so discarded edits never reach the plot.
      SwingUtilities.getWindowAncestor((Component) e.getSource()).dispose();
    }
  }
}
