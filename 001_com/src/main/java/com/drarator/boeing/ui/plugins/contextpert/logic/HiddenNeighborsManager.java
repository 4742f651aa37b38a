/*
 * Records, per activity, how many predecessors or successors the cutoff hid, and turns those
 * records into markup text boxes anchored to the activity's plot element. Counts arrive through
 * update while neighbors are collected. addMarkupTextBoxes needs the plot elements to exist,
 * because it looks them up through _plotElementFn. repositionMarkupTextBoxes reads the maps that
 * addMarkupTextBoxes creates, and clear removes their boxes from the markup layer.
 */
package com.drarator.boeing.ui.plugins.contextpert.logic;

import com.google.common.collect.Maps;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLogic;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.query.ConstrainedRelation;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Map;
import java.util.function.Function;

public class HiddenNeighborsManager {
  /**
   * The wording used for a box built from a predecessor count.
   */
  private static final String FORMAT =
      "This plot element has %s predecessors. Because that count exceeds the cutoff (%s), the predecessors are not shown.";
  private static final String SUCCESSOR_FORMAT =
      "This plot element has %s successors. Because that count exceeds the cutoff (%s), the successors are not shown.";
  private static final int TEXT_BOX_WIDTH = 220;
  private static final int TEXT_BOX_HEIGHT = 50;
  private static final int BUFFER_BETWEEN_PLOT_ELEMENT_AND_TEXT_BOX = 20;

  private MarkupLogic _markupLogic;
  private int _neighborCountCutoff;
  private Function<Identifier, PlotElement> _plotElementFn;

  /**
   * Keyed by activity id. A later update for the same id and direction replaces the earlier count.
   */
  private Map<Identifier, Integer> _predecessorCounts;
  private Map<Identifier, Integer> _successorCounts;
  private Map<Identifier, MarkupTextBox> _markupTextBoxes;
  /**
   * Holds a box only when an id has both a predecessor and a successor box. The successor box goes
   * here and is drawn offset.
   */
  private Map<Identifier, MarkupTextBox> _secondaryMarkupTextBoxes;

  public HiddenNeighborsManager(
      MarkupLogic markupLogic, int neighborCountCutoff,
      Function<Identifier, PlotElement> plotElementFn) {
    _markupLogic = markupLogic;
    _neighborCountCutoff = neighborCountCutoff;
    _plotElementFn = plotElementFn;
    _predecessorCounts = Maps.newHashMap();
    _successorCounts = Maps.newHashMap();
  }

  public void update(Identifier id, ConstrainedRelation.SetOfInterest setOfInterest, int count) {
    Map<Identifier, Integer> neighborCounts =
        (setOfInterest == ConstrainedRelation.SetOfInterest.PREDECESSORS ? _predecessorCounts : _successorCounts);
    neighborCounts.put(id, count);
  }

  public void addMarkupTextBoxes() {
    // Fresh maps on each call, so only boxes created by this call are later moved or cleared.
    _markupTextBoxes = Maps.newHashMap();
    _secondaryMarkupTextBoxes = Maps.newHashMap();

    // Predecessors go first, so an id with both kinds gets its predecessor box as the primary one.
    _predecessorCounts.forEach((id, count) -> {
      MarkupTextBox mTextBox = createMarkupTextBox(id, count);
      _markupTextBoxes.put(id, mTextBox);
    });

    _successorCounts.forEach((id, count) -> {
      MarkupTextBox mTextBox = createMarkupTextBox(id, count);
      // createMarkupTextBox writes the predecessor wording, which is replaced here.
      mTextBox.setText(String.format(SUCCESSOR_FORMAT, count, _neighborCountCutoff));
      if (_markupTextBoxes.containsKey(id)) {
        _secondaryMarkupTextBoxes.put(id, mTextBox);
      } else {
        _markupTextBoxes.put(id, mTextBox);
      }
    });
  }

  public void repositionMarkupTextBoxes() {
    _markupTextBoxes.forEach((id, mTextBox) -> repositionMarkupTextBox(id, mTextBox, false));
    _secondaryMarkupTextBoxes.forEach((id, mTextBox) -> repositionMarkupTextBox(id, mTextBox, true));
  }

  public void clear() {
    if (_markupTextBoxes != null) {
      _markupTextBoxes.values().forEach(_markupLogic::removeMarkupShape);
    }
    if (_secondaryMarkupTextBoxes != null) {
      _secondaryMarkupTextBoxes.values().forEach(_markupLogic::removeMarkupShape);
    }
  }

  private MarkupTextBox createMarkupTextBox(Identifier id, Integer count) {
    MarkupTextBox mTextBox = new MarkupTextBox();
    mTextBox.setText(String.format(FORMAT, count, _neighborCountCutoff));
    mTextBox.setFont(GuiUtil.DEFAULT_FONT);

    // Starts with empty bounds; repositionMarkupTextBox sets the real bounds once the element is
    // laid out.
    _markupLogic.setScreenBounds(mTextBox, new Rectangle());

    PlotElement plotElement = _plotElementFn.apply(id);
    _markupLogic.connectAnchor(mTextBox, plotElement);
    _markupLogic.addMarkupShape(mTextBox);
    return mTextBox;
  }

  private void repositionMarkupTextBox(Identifier id, MarkupTextBox mTextBox, boolean isSecondary) {
    PlotElement plotElement = _plotElementFn.apply(id);

    Rectangle plotElBounds = plotElement.getBounds();
    Dimension textBoxSize = new Dimension(TEXT_BOX_WIDTH, TEXT_BOX_HEIGHT);
    // The box is centered horizontally under the element. For example, an element at x=100 that is
    // 120 wide gives 100 + (120 - 220) / 2 = 50. The y value is the element's bottom edge plus 20.
    int textBoxX = plotElBounds.x + (plotElBounds.width - textBoxSize.width) / 2;
    int textBoxY = plotElBounds.y + plotElBounds.height + BUFFER_BETWEEN_PLOT_ELEMENT_AND_TEXT_BOX;
    if (isSecondary) {
      // The secondary box is shifted a further 20 right and down so it does not exactly cover the
      // primary box.
      textBoxX += BUFFER_BETWEEN_PLOT_ELEMENT_AND_TEXT_BOX;
      textBoxY += BUFFER_BETWEEN_PLOT_ELEMENT_AND_TEXT_BOX;
    }
    Point textBoxLoc = new Point(textBoxX, textBoxY);
    _markupLogic.setScreenBounds(mTextBox, new Rectangle(textBoxLoc, textBoxSize));
  }
}
