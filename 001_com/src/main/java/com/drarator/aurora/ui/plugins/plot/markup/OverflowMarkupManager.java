package com.drarator.aurora.ui.plugins.plot.markup;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class OverflowMarkupManager {

   private static final int MAX_ATTEMPTS_FOR_NO_OVERLAP = 5;

   private MarkupLogic                              _markupLogic;
   private OverflowMarkupHelper                     _omHelper;

   // As we're building the markup, keep track of the filled space in the plot:
   private FilledSpaceTracker                       _filledSpaceTracker;

   private boolean                                  _avoidOverlap;


   // Constructor and package private methods:
   //
   public OverflowMarkupManager(MarkupLogic markupLogic) {
      _markupLogic = markupLogic;
   }

   void addMarkup(PlotPanel plotPanel, Graphics g) {
      EmptySpaceAugmenter esAugmenter = null;
      _omHelper = plotPanel.getOverflowMarkupHelper();
      if (_omHelper != null)
         esAugmenter = _omHelper.getEmptySpaceAugmenter();
      int numAttempts = 0;
      List<PlotElementMarkupData> markupData;
      do {
         // Overlap is avoided only while attempts remain (at most 5) and the augmenter can still
         // add space. Once that fails, getMarkupData never returns null, so the loop ends.
         _avoidOverlap = numAttempts++ < MAX_ATTEMPTS_FOR_NO_OVERLAP && esAugmenter != null && esAugmenter.canAddSpace();
         // The filled space is rebuilt on every attempt, because markup bounds added by a failed
         // attempt and space added by the augmenter would otherwise leave the tracker stale.
         _filledSpaceTracker = new FilledSpaceTracker(plotPanel);

         markupData = getAllMarkupData(plotPanel, g);
         // A null result is only possible while _avoidOverlap is true, and that needs a non-null
         // esAugmenter, so addSpace is never called on null.
         if (markupData == null)
            esAugmenter.addSpace();
      } while (markupData == null);

      // Now create the markups and add to the diagram:
      MarkupLayer markupLayer = plotPanel.getMarkupLayer();
      // Each shape's bounds are set before it is added. The rectangle is then anchored to its plot
      // element and grouped with its text boxes, so they are treated as one unit.
      for (PlotElementMarkupData data : markupData) {
         for (MarkupShape mShape : data._markupShapes) {
            _markupLogic.setScreenBounds(mShape, data._boundsMap.get(mShape));
            mShape.setAutoCreatedForLabelOverflow(true);
            _markupLogic.addMarkupShape(mShape);
         }
         _markupLogic.connectAnchor(data._mRectangle, data._plotElement);
         _markupLogic.addShapeGroup(data._markupShapes);

         markupLayer.notifyOverflowMarkupAdded(data._markupShapes);
      }

      // We may have to inform the user that the overflow markup boxes overlapped
      // instead of a valid placement being found for each markup box:
      if (overlapExists(markupData))
         showOverlapExistsMessage(plotPanel, esAugmenter);
   }

   private boolean overlapExists(List<PlotElementMarkupData> markupData) {
      for (PlotElementMarkupData data : markupData) {
         if (!data._validPlacementFound)
            return true;
      }
      return false;
   }

   private void showOverlapExistsMessage(PlotPanel plotPanel, EmptySpaceAugmenter esAugmenter) {
      Window parent = SwingUtilities.getWindowAncestor(plotPanel);
      StringBuilder sb = new StringBuilder();
      sb.append("<html>Overlap between the overflow markup and other plot elements could not be avoided.");
      sb.append("<br>The current markup positions represent the best option for each plot element.");
      boolean canRevertSpacing = (esAugmenter != null);
      if (canRevertSpacing) {
         sb.append("<br><br>The plot\'s empty space was augmented to try to avoid overlap.");
         sb.append("<br>Would you like to restore the plot\'s previous spacing?");
      }
      sb.append("</html>");
      String message = sb.toString();
      String title = "Overlap Exists";
      if (canRevertSpacing) {
         int result = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
         if (result == JOptionPane.YES_OPTION)
            esAugmenter.revert();
      }
      else {
         JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
      }
   }

   /**
    * Returns null as soon as any element has no overlap-free placement while overlap is being
    * avoided. The caller then adds space and starts again from the first element.
    */
   private List<PlotElementMarkupData> getAllMarkupData(PlotPanel plotPanel, Graphics g) {
      List<PlotElementMarkupData> markupData = Lists.newArrayList();
      for (PlotElementItem plotElementItem : getPlotElementItems(plotPanel)) {
         PlotElementMarkupData data = getMarkupData(plotElementItem, g);
         if (data == null)
            return null;
         markupData.add(data);

         // The chosen rectangle is recorded as filled, so later elements avoid it. This makes
         // placement order-dependent: earlier elements get first choice.
         _filledSpaceTracker.addFilledSpace(data._boundsMap.get(data._mRectangle));
      }
      return markupData;
   }

   /**
    * Only elements that have a GUI model element and at least one label item get markup. A null or
    * empty label list is skipped, which is why LabelItemsProvider can assume a non-empty list.
    */
   private List<PlotElementItem> getPlotElementItems(PlotPanel plotPanel) {
      List<PlotElementItem> plotElementItems = Lists.newArrayList();
      for (PlotElement plotElement : plotPanel.getPlotElements()) {
         if (plotElement.getEntity().getGuiModelElement() == null)
            continue;                        // skip elements without a GUI model element
         List<Pair<String, Font>> labelItems = plotElement.getLabelItems();
         if (labelItems == null || labelItems.isEmpty())
            continue;
         plotElementItems.add(new PlotElementItem(plotElement, labelItems));
      }
      return plotElementItems;
   }

   /**
    * Distances 20, 40, ... 260 are tried, 13 in all. At each distance the original lines are tried
    * first, then the split lines. The first overlap-free placement found ends both loops.
    */
   private PlotElementMarkupData getMarkupData(PlotElementItem plotElementItem, Graphics g) {
      MarkupPlacementTracker mpTracker;
      MarkupPlacement markupPlacement;
      boolean validPlacementFound = false;
      mpTracker = new MarkupPlacementTracker();
      mpTracker._plotElement = plotElementItem._plotElement;

      // Try increasing distances from the plot element until a valid placement
      // is found, first with the original label lines, then with the widest
      // line split.
      for (int i = 20; i <= 260 && !validPlacementFound; i += 20) {
         mpTracker._distanceFromPlotElement = i;
         // A fresh provider is created per distance, so the split alternative is offered again at
         // every distance.
         LabelItemsProvider liProvider = new LabelItemsProvider(plotElementItem._labelItems, g);
         while (liProvider.hasNext() && !validPlacementFound) {
            mpTracker._labelItems = liProvider.getNext();

            MarkupBoundsCalculator mbCalculator = new MarkupBoundsCalculator();
            mbCalculator.search(mpTracker, g);
            validPlacementFound = (mpTracker._validPlacement != null);
         }
      }

      // Returning null here makes the caller add space and retry instead of accepting an
      // overlapping placement.
      if (!validPlacementFound && _avoidOverlap)
         return null;

      markupPlacement = getBestPlacement(plotElementItem, mpTracker, validPlacementFound, g);
      return new PlotElementMarkupData(plotElementItem, markupPlacement, validPlacementFound);
   }

   /**
    * Preference order is: an overlap-free placement, then the fully visible placement with the
    * smallest overlap, then a fail-safe placement at the element's location.
    */
   private MarkupPlacement getBestPlacement(PlotElementItem plotElementItem, MarkupPlacementTracker mpTracker, boolean validPlacementFound, Graphics g) {
      if (validPlacementFound)
         return mpTracker._validPlacement;

      if (!mpTracker._fullyVisible.isEmpty())
         return getPlacementWithSmallestOverlap(mpTracker._fullyVisible);

      // A valid placement was not found and no options were found that fully fit on the screen.
      MarkupBoundsCalculator mbCalculator = new MarkupBoundsCalculator();
      return mbCalculator.createFailSafe(plotElementItem, g);
   }

   /**
    * Overlap is ranked by the area of the overlap's bounding box rather than its exact area. For
    * example, an L-shaped overlap within a 10x10 box counts as 100. Ties keep insertion order,
    * because Collections.sort is stable.
    */
   private MarkupPlacement getPlacementWithSmallestOverlap(List<MarkupPlacement> fullyVisible) {
      for (MarkupPlacement markupPlacement : fullyVisible)
         markupPlacement.initOverlapArea();
      Collections.sort(fullyVisible, new Comparator<MarkupPlacement>() {
         @Override
         public int compare(MarkupPlacement mp1, MarkupPlacement mp2) {
            return mp1._overlapArea.compareTo(mp2._overlapArea);
         }
      });
      return fullyVisible.get(0);
   }


   /**
    * Remove the automatically created markup shapes from the markup layer.
    */
   void clearMarkup() {
      // Iterates over a copy because shapes are removed from the underlying collection during the
      // loop.
      for (MarkupShape markupShape : Lists.newArrayList(_markupLogic.getMarkupShapes())) {
         if (markupShape.isAutoCreatedForLabelOverflow())
            _markupLogic.removeMarkupShape(markupShape);
      }
   }

   boolean overflowMarkupExists() {
      for (MarkupShape markupShape : _markupLogic.getMarkupShapes()) {
         if (markupShape.isAutoCreatedForLabelOverflow())
            return true;
      }
      return false;
   }


   // Utility method:
   //
   private Dimension getTextSize(Graphics g, Font font, String text) {
      Graphics2D g2 = (Graphics2D)g;
      FontRenderContext frc = g2.getFontMetrics(font).getFontRenderContext();
      GlyphVector gv = font.createGlyphVector(frc, text);
      return gv.getPixelBounds(null, 0, 0).getSize();
   }


   // Object model:
   //
   //   This class represents a plot element item that has a label that
   // overflows the plot diagram's plotting area, whether left, right, above
   // or below.  The labelItems list contains the text and font for each
   // line (or substring) to be drawn.
   //
   private class PlotElementItem {
      private PlotElement                            _plotElement;
      private List<Pair<String, Font>>               _labelItems;

      private PlotElementItem(PlotElement plotElement, List<Pair</*label:*/String, /*font:*/ Font>> labelItems) {
         _plotElement = plotElement;
         _labelItems = labelItems;
      }
   }

   // This class tracks all the markup that needs to be added for a
   // PlotElement's 2D label, plus additional data needed to add the markup to
   // the diagram.
   private class PlotElementMarkupData {
      private PlotElement                         _plotElement;
      private MarkupRectangle                     _mRectangle;
      private List<MarkupShape>                   _markupShapes;
      private Map<MarkupShape, Rectangle>         _boundsMap;
      private boolean                             _validPlacementFound;

      private PlotElementMarkupData(PlotElementItem plotElementItem, MarkupPlacement markupPlacement, boolean validPlacementFound) {
         _plotElement = plotElementItem._plotElement;
         _mRectangle = markupPlacement._mRectangle;
         _markupShapes = markupPlacement.getAllMarkupShapes();
         _boundsMap = markupPlacement.getBoundsMap();
         _validPlacementFound = validPlacementFound;
      }
   }

   // For a PlotElement's 2D label, this class tracks a rectangle containing
   // text boxes for each label line (or substring), and the calculated bounds
   // for each of the markup shapes used in the rectangle.
   private class MarkupPlacement {
      private List<MarkupTextBox>                 _textBoxes;
      private MarkupRectangle                     _mRectangle;
      private Map<MarkupTextBox, Dimension>       _textBoxSizes;
      private Rectangle                           _mRectangleBounds;
      private Area                                _overlap;
      private Integer                             _overlapArea;

      private MarkupPlacement(MarkupPlacementTracker mpTracker) {
         _textBoxes = mpTracker._textBoxes;
         _mRectangle = mpTracker._mRectangle;
         _textBoxSizes = mpTracker._textBoxSizes;
      }

      /**
       * Only placements that were checked against filled space have _overlap set. It is non-null
       * just for entries in _fullyVisible, which are the only ones this is called on.
       */
      void initOverlapArea() {
         Rectangle overlapBounds = _overlap.getBounds();
         _overlapArea = overlapBounds.width * overlapBounds.height;
      }

      /**
       * Return all the text box and rectangle markup shapes in one collection.
       */
      List<MarkupShape> getAllMarkupShapes() {
         List<MarkupShape> markupShapes = new ArrayList<MarkupShape>();
         markupShapes.addAll(_textBoxes);
         markupShapes.add(_mRectangle);

         return markupShapes;
      }

      /**
       * Calculate the bounds of each markup shape (based on the markup
       * rectangle bounds, its inset, and the text box sizes), and
       * return a map with all markup shapes and their bounds.
       */
      Map<MarkupShape, Rectangle> getBoundsMap() {
         Map<MarkupShape, Rectangle> boundsMap = new HashMap<MarkupShape, Rectangle>();

         boundsMap.put(_mRectangle, _mRectangleBounds);
         Point markupLocation = _mRectangleBounds.getLocation();
         markupLocation.x += 2;
         markupLocation.y += 2;
         for (MarkupTextBox mTextBox : _textBoxes) {
            Dimension size = _textBoxSizes.get(mTextBox);
            boundsMap.put(mTextBox, new Rectangle(markupLocation, size));
            markupLocation.y += size.height;
         }

         return boundsMap;
      }
   }

   // This class tracks:
   // 1) the PlotElement being marked up
   // 2) the distance to place the rectangle from the PlotElement
   // 3) the valid placement, if found, and the placements that fit fully in
   //    the plot but overlap filled space
   // 4) the label lines currently being tried (the original ones, or with the
   //    widest line split)
   // 5) the text boxes and the rectangle markup containing all the text
   // 6) the calculated sizes of the text boxes and the rectangle
   private class MarkupPlacementTracker {
      private PlotElement                         _plotElement;
      private int                                 _distanceFromPlotElement;
      private List<Pair<String, Font>>            _labelItems;
      private List<MarkupTextBox>                 _textBoxes;
      private MarkupRectangle                     _mRectangle;
      private Map<MarkupTextBox, Dimension>       _textBoxSizes;
      private Dimension                           _mRectangleSize;
      private MarkupPlacement                     _validPlacement;                // markup placement that does not overlap any filled space
      private List<MarkupPlacement>               _fullyVisible = Lists.newArrayList();

      /**
       * Create a map of text box sizes.
       */
      void initTextBoxSizeMap(Graphics g) {
         _textBoxSizes = new HashMap<MarkupTextBox, Dimension>();
         for (MarkupTextBox mTextBox : _textBoxes)
            _textBoxSizes.put(mTextBox, getTextBoxSize(g, mTextBox));
      }

      private Dimension getTextBoxSize(Graphics g, MarkupTextBox mTextBox) {
         Dimension d = getTextSize(g, mTextBox.getFont(), mTextBox.getText());

         // Add space for the text box's inset (which is +2 pixels around all 4 sides by default):
         if (d.width > 0 && d.height > 0) {
            d.width += 4;
            d.height += 4;
         }
         return d;
      }
   }

   // This class provides alternative sets of label lines to try when the
   // current label lines do not fit.  It initially provides all the PlotElement's
   // label lines, then it provides the label lines with the widest label line
   // split into two.
   private class LabelItemsProvider {
      private List<Pair<String, Font>>            _originalList;
      private Graphics                            _graphics;
      private int                                 _counter = 0;
      private Pair<String, Font>                  _widest;
      private List<String>                        _split;

      private LabelItemsProvider(List<Pair<String, Font>> originalList, Graphics g) {
         _originalList = originalList;
         _graphics = g;
      }

      /**
       * The original label lines are always available.  The alternative, with
       * the widest label line split into two, is only available if that line
       * can actually be split.
       */
      boolean hasNext() {
         if (_counter == 0)
            return true;
         if (_counter == 1) {
            _widest = findWidestLabel();
            String widestText = _widest.getFirst();
            // The split target is half the length rounded. For example, 11 characters gives 6.
            int halfLength = Math.round((float)widestText.length() / 2);

            // Wrap long words only when the text has no space to split at:
            boolean wrapLongWords = !widestText.contains(" ");

            _split = GuiUtil.split(widestText, halfLength, null, wrapLongWords);
            if (_split.size() > 1)
               return true;
            return false;
         }
         return false;
      }

      /**
       * hasNext must be called before the second getNext, because that call relies on _widest and
       * _split being set there.
       */
      List<Pair<String, Font>> getNext() {
         if (_counter++ == 0)
            return _originalList;

         // indexOf finds the first equal pair, so if lines repeat, the first copy is replaced. The
         // split lines are inserted in place of the widest line, keeping the line order.
         int widestIndex = _originalList.indexOf(_widest);
         List<Pair<String, Font>> labelItems = Lists.newArrayList(_originalList);
         labelItems.remove(widestIndex);
         int index = widestIndex;
         for (String line : _split) {
            labelItems.add(index++, new Pair<String, Font>(line, _widest.getSecond()));
         }
         return labelItems;
      }

      /**
       * Assumes a non-empty list, since it calls next() before checking hasNext(). On equal widths
       * the first line wins.
       */
      private Pair<String, Font> findWidestLabel() {
         Iterator<Pair<String, Font>> it = _originalList.iterator();
         int maxWidth = -1;
         Pair<String, Font> widest = null;
         while (true) {
            Pair<String, Font> labelItem = it.next();
            int width = getTextSize(_graphics, labelItem.getSecond(), labelItem.getFirst()).width;
            if (width > maxWidth) {
               widest = labelItem;
               maxWidth = width;
            }
            if (!it.hasNext())
               break;
         }
         return widest;
      }
   }

   // This class creates the markup shapes for the current label lines and
   // searches for bounds of the markup rectangle around the plot element.
   private class MarkupBoundsCalculator {

      void search(MarkupPlacementTracker mpTracker, Graphics g) {
         prep(mpTracker, g);
         findValidBoundsForMarkupRectangle(mpTracker);
      }

      /**
       * Create a placement at the plot element's location, used when no
       * option fits fully within the plot.
       */
      MarkupPlacement createFailSafe(PlotElementItem plotElementItem, Graphics g) {
         MarkupPlacementTracker mpTracker = new MarkupPlacementTracker();
         LabelItemsProvider liProvider = new LabelItemsProvider(plotElementItem._labelItems, g);
         mpTracker._labelItems = liProvider.getNext();
         prep(mpTracker, g);
         Rectangle failSafeBounds = new Rectangle(plotElementItem._plotElement.getLocation(), mpTracker._mRectangleSize);
         return createMarkupPlacement(mpTracker, failSafeBounds);
      }

      /**
       * The order matters: the sizes need the text boxes, and the rectangle size needs the sizes.
       */
      private void prep(MarkupPlacementTracker mpTracker, Graphics g) {
         mpTracker._textBoxes = generateTextBoxes(mpTracker._labelItems);
         mpTracker._mRectangle = generateRectangle();
         mpTracker.initTextBoxSizeMap(g);
         mpTracker._mRectangleSize = getRectangleSize(mpTracker._textBoxSizes.values());
      }

      /**
       * Stop at the first option that fits within the plot and doesn't overlap
       * filled space; remember the options that fit but overlap.
       */
      private void findValidBoundsForMarkupRectangle(MarkupPlacementTracker mpTracker) {
         // Options are tried in preference order, so the first overlap-free option that fits wins.
         // Options that extend outside the plot are never kept, not even as fallbacks.
         List<Rectangle> boundsOptions = new BoundsOptionsProvider().getBoundsOptions(mpTracker);
         PlotPanel plotPanel = mpTracker._plotElement.getPlotPanel();
         Rectangle plotBounds = new Rectangle(plotPanel.getLogic().getPlotSize());
         for (Rectangle bounds : boundsOptions) {
            if (!plotBounds.contains(bounds))
               continue;
            MarkupPlacement markupPlacement = createMarkupPlacement(mpTracker, bounds);
            markupPlacement._overlap = _filledSpaceTracker.getOverlapWithFilledSpace(bounds);
            if (markupPlacement._overlap == null) {
               mpTracker._validPlacement = markupPlacement;
               return;
            }
            mpTracker._fullyVisible.add(markupPlacement);
         }
      }

      private MarkupPlacement createMarkupPlacement(MarkupPlacementTracker mpTracker, Rectangle bounds) {
         MarkupPlacement markupPlacement = new MarkupPlacement(mpTracker);
         markupPlacement._mRectangleBounds = bounds;
         return markupPlacement;
      }

      private List<MarkupTextBox> generateTextBoxes(List<Pair<String, Font>> labelItems) {
         List<MarkupTextBox> textBoxes = new ArrayList<MarkupTextBox>();
         for (Pair<String, Font> labelItem : labelItems) {
            MarkupTextBox mTextBox = new MarkupTextBox();
            mTextBox.setText(labelItem.getFirst());
            mTextBox.setFont(labelItem.getSecond());
            textBoxes.add(mTextBox);
         }
         return textBoxes;
      }

      private MarkupRectangle generateRectangle() {
         MarkupRectangle mRectangle = new MarkupRectangle();
         mRectangle.setLineWeight(1.0f);
         mRectangle.setForegroundColor(Color.black);
         return mRectangle;
      }

      /**
       * The rectangle is as wide as the widest text box and as tall as all
       * text boxes stacked, plus a 2 pixel inset on each side.
       */
      private Dimension getRectangleSize(Collection<Dimension> textBoxSizeList) {
         int maxWidth = 0;
         int totalHeight = 0;
         for (Dimension size : textBoxSizeList) {
            if (size.width > maxWidth)
               maxWidth = size.width;
            totalHeight += size.height;
         }
         // For example, boxes 80x20 and 60x16 give a rectangle of 84x40.
         maxWidth += 4;
         totalHeight += 4;
         return new Dimension(maxWidth, totalHeight);
      }
   }

   // This class provides the candidate bounds for the markup rectangle, in
   // order of preference: the cardinal directions, the corners, then the
   // positions aligned with the plot element's edges and center.
   private class BoundsOptionsProvider {
      private MarkupPlacementCalculator _mpCalculator;

      private List<Rectangle> getBoundsOptions(MarkupPlacementTracker mpTracker) {
         _mpCalculator = new MarkupPlacementCalculator(mpTracker);
         List<Rectangle> options = new ArrayList<Rectangle>();
         for (Point loc : getLocationOptions(mpTracker))
            options.add(new Rectangle(loc, mpTracker._mRectangleSize));
         return options;
      }

      /**
       * The cardinal and corner options come first. Then come the side-aligned options: right,
       * below, above, left.
       */
      private List<Point> getLocationOptions(MarkupPlacementTracker mpTracker) {
         List<Point> options = new ArrayList<Point>();
         Rectangle plotElBounds = mpTracker._plotElement.getBounds();
         addCardinalDirectionOptions(options, plotElBounds, mpTracker._mRectangleSize);
         addCornerOptions(options);

         int rightX = _mpCalculator.getXToRightOfPlotElement();
         List<Integer> leftRightYValues = getLeftRightYValues(plotElBounds, mpTracker._mRectangleSize);
         for (Integer y : leftRightYValues)
            options.add(new Point(rightX, y));

         int belowY = _mpCalculator.getYBelowPlotElement();
         List<Integer> aboveBelowXValues = getAboveBelowXValues(plotElBounds, mpTracker._mRectangleSize);
         for (Integer x : aboveBelowXValues)
            options.add(new Point(x, belowY));

         int aboveY = _mpCalculator.getYAbovePlotElement();
         for (Integer x : aboveBelowXValues)
            options.add(new Point(x, aboveY));

         int leftX = _mpCalculator.getXToLeftOfPlotElement();
         for (Integer y : leftRightYValues)
            options.add(new Point(leftX, y));

         return options;
      }

      private void addCardinalDirectionOptions(List<Point> options, Rectangle plotElBounds, Dimension mRectangleSize) {
         // With no helper, or with the ON_THE_SIDES preference, east/west is tried before
         // south/north.
         if (_omHelper != null
               && _omHelper.getMarkupPositionsPreference() != OverflowMarkupHelper.MarkupPositionsPreference.ON_THE_SIDES) {
            addSouthNorthOptions(options, plotElBounds, mRectangleSize);
            addEastWestOptions(options, plotElBounds, mRectangleSize);
         }
         else {
            addEastWestOptions(options, plotElBounds, mRectangleSize);
            addSouthNorthOptions(options, plotElBounds, mRectangleSize);
         }
      }

      private void addEastWestOptions(List<Point> options, Rectangle plotElBounds, Dimension mRectangleSize) {
         // Vertically centered on the plot element:
         int rightLeftY = plotElBounds.y + (plotElBounds.height - mRectangleSize.height) / 2;
         options.add(new Point(_mpCalculator.getXToRightOfPlotElement(), rightLeftY));
         options.add(new Point(_mpCalculator.getXToLeftOfPlotElement(), rightLeftY));
      }

      private void addSouthNorthOptions(List<Point> options, Rectangle plotElBounds, Dimension mRectangleSize) {
         // Horizontally centered on the plot element:
         int belowAboveX = plotElBounds.x + (plotElBounds.width - mRectangleSize.width) / 2;
         options.add(new Point(belowAboveX, _mpCalculator.getYBelowPlotElement()));
         options.add(new Point(belowAboveX, _mpCalculator.getYAbovePlotElement()));
      }

      private void addCornerOptions(List<Point> options) {
         int rightX = _mpCalculator.getXToRightOfPlotElement();
         int belowY = _mpCalculator.getYBelowPlotElement();
         options.add(new Point(rightX, belowY));
         int aboveY = _mpCalculator.getYAbovePlotElement();
         options.add(new Point(rightX, aboveY));
         int leftX = _mpCalculator.getXToLeftOfPlotElement();
         options.add(new Point(leftX, belowY));
         options.add(new Point(leftX, aboveY));
      }

      /**
       * Top aligned, bottom aligned, just above, and just below the plot element.
       */
      private List<Integer> getLeftRightYValues(Rectangle plotElBounds, Dimension mRectangleSize) {
         int y2 = plotElBounds.y;
         // y3 aligns the bottom edges, y4 sits just above the element, and y5 sits just below it.
         int y3 = plotElBounds.y + plotElBounds.height - mRectangleSize.height;
         int y4 = plotElBounds.y - mRectangleSize.height;
         int y5 = plotElBounds.y + plotElBounds.height;
         return Lists.newArrayList(y2, y3, y4, y5);
      }

      /**
       * Starting at, and ending at, the plot element's horizontal center.
       */
      private List<Integer> getAboveBelowXValues(Rectangle plotElBounds, Dimension mRectangleSize) {
         int x2 = plotElBounds.x + plotElBounds.width / 2;
         // x2 starts the rectangle at the element's center, and x3 ends it there.
         int x3 = x2 - mRectangleSize.width;
         return Lists.newArrayList(x2, x3);
      }
   }

   // This class calculates the coordinates of the markup rectangle's edges
   // at the tracker's distance from the plot element.
   private static class MarkupPlacementCalculator {
      private MarkupPlacementTracker _mpTracker;

      private MarkupPlacementCalculator(MarkupPlacementTracker mpTracker) {
         _mpTracker = mpTracker;
      }

      int getPlotElementRightEdgeX() {
         Rectangle plotElBounds = _mpTracker._plotElement.getBounds();
         return plotElBounds.x + plotElBounds.width;
      }

      int getPlotElementBottomEdgeY() {
         Rectangle plotElBounds = _mpTracker._plotElement.getBounds();
         return plotElBounds.y + plotElBounds.height;
      }

      int getXToRightOfPlotElement() {
         return getPlotElementRightEdgeX() + _mpTracker._distanceFromPlotElement;
      }

      int getXToLeftOfPlotElement() {
         Rectangle plotElBounds = _mpTracker._plotElement.getBounds();
         Dimension mRectangleSize = _mpTracker._mRectangleSize;
         // The left and above positions subtract the rectangle size as well, so the gap between
         // the rectangle's near edge and the element equals the distance.
         return plotElBounds.x - _mpTracker._distanceFromPlotElement - mRectangleSize.width;
      }

      int getYBelowPlotElement() {
         return getPlotElementBottomEdgeY() + _mpTracker._distanceFromPlotElement;
      }

      int getYAbovePlotElement() {
         Rectangle plotElBounds = _mpTracker._plotElement.getBounds();
         Dimension mRectangleSize = _mpTracker._mRectangleSize;
         return plotElBounds.y - _mpTracker._distanceFromPlotElement - mRectangleSize.height;
      }
   }


   // Inner classes:
   //
   private class FilledSpaceTracker {
      private Area _filledSpace;

      private FilledSpaceTracker(PlotPanel plotPanel) {
         // Starts from the panel's own filled space, which may be null. In that case the first
         // markup rectangle added becomes the whole filled area.
         _filledSpace = plotPanel.getFilledSpace();
      }

      void addFilledSpace(Rectangle r) {
         Area area = new Area(r);
         if (_filledSpace == null)
            _filledSpace = area;
         else
            _filledSpace.add(area);
      }

      Area getOverlapWithFilledSpace(Rectangle r) {
         if (_filledSpace == null)
            return null;
         // Intersects a copy so that the tracked filled space is not changed. Returns null both
         // when nothing is filled and when there is no overlap.
         Area intersection = new Area(_filledSpace);
         intersection.intersect(new Area(r));
         if (intersection.isEmpty())
            return null;
         return intersection;
      }
   }

   /**
    * This interface adds empty space to the plot so that overflow markup can
    * be placed without overlap, and can revert the added space.
    */
   public interface EmptySpaceAugmenter {
      public boolean canAddSpace();
      public void addSpace();
      public void revert();
   }

   public interface OverflowMarkupHelper {

      /**
       * Return the augmenter used to add empty space to the plot when
       * overlap can't otherwise be avoided, or null if there is none.
       */
      public EmptySpaceAugmenter getEmptySpaceAugmenter();

      public MarkupPositionsPreference getMarkupPositionsPreference();

      public static enum MarkupPositionsPreference {
         ON_THE_SIDES,
         ABOVE_AND_BELOW;
      };
   }
}
