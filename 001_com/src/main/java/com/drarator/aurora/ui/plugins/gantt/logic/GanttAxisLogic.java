/*
 * Maps the Gantt plot's vertical axis between pixels and locations relative to stripes.
 * setRootStripe supplies a tree of Stripe objects, and init walks it to give each stripe position
 * a PixelAllocation (top offset and height) built from the scale model's scaled spacing and
 * height. Pixel lookups and screen ranges then read that map. A location pairs a StripePosition
 * with a fractional offset inside the stripe, and an offset between two locations is an int array
 * of the form [0, section index, path in section...] plus a difference of fractional offsets.
 * Scale changes arrive through verticalScaleChanged, which posts a rescale event only when the
 * scaled values differ from the cached ones.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.events.AxisReinitEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ScalingYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GanttAxisLogic extends ScalingYAxisLogic<GanttAxisLocation> implements GanttVerticalScaleListener {
   
   /**
    * Search modes for postOrderDFS: AFTER skips the start stripe and its subtree, BEFORE searches
    * the start's subtree including the start, and AT tests only the start itself before moving on.
    */
   public static final int START_AFTER_NODE = 0;
   public static final int START_BEFORE_NODE = 1;
   public static final int START_AT_NODE = 2;
   
   /**
    * Sentinel that postOrderDFS returns when the start is null or no stripe matches; callers tell
    * it apart from real stripes by identity, not by null.
    */
   protected static final Stripe END_STRIPE = new Stripe();
   
   /**
    * Pixel span of one stripe, with the offset measured from the top of the axis; for leaf stripes
    * the offset already includes the leading spacing.
    */
   public static class PixelAllocation {
      public int _offsetPixels;
      public int _heightPixels;
   }
   
   /**
    * Keyed by StripePosition rather than by the Stripe object, so every lookup depends on a
    * stripe's position matching the key that createPixelAllocMap stored.
    */
   protected Map<StripePosition, PixelAllocation> _pixelAllocationMap;
   
   private final GanttVerticalScaleModel _scaleModel;
   
   private Stripe _rootStripe;
   private final GanttPlotPlugin _ganttPlugin;
   
   // cached scale attributes
   private int _scaledStripeSpacing;
   /**
    * These hold the last scaled spacing and height seen, so that verticalScaleChanged posts
    * nothing when a notification leaves both unchanged.
    */
   private int _scaledStripeHeight;
   
   public interface Filter {
      public boolean filter(Object ob);
   }
   
   /**
    * Matches a stripe whose parent has a separator, as long as the stripe is not that parent's
    * first child.
    */
   protected static Filter PRED_DIVISION = new Filter() {
      
      @Override
      public boolean filter(Object ob) {
         if (!(ob instanceof Stripe)) {
            return false;
         }
         final Stripe stripe = (Stripe) ob;
         Stripe parent = stripe.getParent();
         if (parent == null) {
            return false;
         }
         if (parent.getSeparator() != null &&
             parent.getChild(0) != stripe) {
            return true;
         }
         
         return false;
      }
   };
   
   /**
    * Matches stripes with at least one header; a null header list counts as none.
    */
   protected static final Filter PRED_LABEL = new Filter() {
      @Override
      public boolean filter(Object ob) {
         if (!(ob instanceof Stripe)) {
            return false;
         }
         final Stripe stripe = (Stripe) ob;
         if (stripe.getHeaders() != null &&
             stripe.getHeaders().size() > 0) {
            return true;
         }
         else {
            return false;
         }
      }
   };
   
   
   /**
    * The scaled values are cached before the listener is registered, so the first
    * verticalScaleChanged compares against the model's initial state.
    */
   public GanttAxisLogic(GanttPlotPlugin ganttPlugin, PlotEventHandler eventHandler) {
      super(eventHandler);
      _ganttPlugin = ganttPlugin;
      
      _pixelAllocationMap = new HashMap<StripePosition, PixelAllocation>();
      _scaleModel = new GanttVerticalScaleModel();
      
      _scaledStripeSpacing = _scaleModel.getScaledSpacing();
      _scaledStripeHeight = _scaleModel.getScaledHeight();
      _scaleModel.addScaleListener(this);
   }
   
   /**
    * The map is cleared first so that positions from an earlier tree don't linger. Entries are
    * created before offsets are filled in, because initializePixelHeightAndOffset looks each entry
    * up. The Y-axis reinit event is posted even when there is no root.
    */
   public void init() {
      _pixelAllocationMap.clear();
      if (_rootStripe != null) {
         createPixelAllocMap(_rootStripe);
         initializePixelHeightsAndOffsets(_rootStripe);
      }
      postEvent(new AxisReinitEvent(PlotConfigEvent.WhichAxis.Y));
   }
   
   /**
    * Creates one empty allocation per stripe in the subtree, depth first; a stripe whose position
    * equals an earlier one's replaces that entry.
    */
   private PixelAllocation createPixelAllocMap(Stripe stripe) {
      if (stripe == null) {
         return null;
      }
      final PixelAllocation alloc = new PixelAllocation();
      _pixelAllocationMap.put(stripe.getPosition(), alloc);
      
      int childCount = stripe.getChildCount();
      for (int ii = 0; ii < childCount; ii++) {
         Stripe child = stripe.getChild(ii);
         PixelAllocation childAlloc = createPixelAllocMap(child);
         if (childAlloc != null) {
            _pixelAllocationMap.put(child.getPosition(), childAlloc);
         }
      }
      return alloc;
   }
   
   /**
    * Replaces the tree and at once recomputes all allocations through init.
    */
   public void setRootStripe(final Stripe rootStripe) {
      _rootStripe = rootStripe;
      init();
   }
   
   public Stripe getRootStripe() {
      return _rootStripe;
   }
   
   private void initializePixelHeightsAndOffsets(final Stripe stripe) {
      initializePixelHeightAndOffset(stripe, 0, true, 0);
   }
   
   /**
    * Stores the stripe's offset and height and returns the vertical space it takes, spacing
    * included. A leaf, or a stripe whose children have no height, gets spacing, then the scaled
    * height, then trailing spacing if it is the last sibling. With spacing 2 and height 10, a leaf
    * at offset 0 is stored at 2 with height 10 and returns 12, or 14 if it is last.
    */
   private int initializePixelHeightAndOffset(final Stripe stripe, 
         final int currentOffset, boolean last, int depth) {
      final PixelAllocation allocation = getPixelAllocation(stripe);
      
      allocation._offsetPixels = currentOffset;
      int height = 0;
      int sectionMaxY = 0;
      if (stripe.getChildCount() <= 0 || 
          !stripe.getChildrenHaveHeight()) {
         allocation._offsetPixels += _scaleModel.getScaledSpacing();
         allocation._heightPixels =  _scaleModel.getScaledHeight();
         int offset = _scaleModel.getScaledSpacing() + _scaleModel.getScaledHeight();
         if (last) {
            offset += _scaleModel.getScaledSpacing();
         }
         height =  offset;
      }
      else {
         // Children are stacked only when maxChildPosition is above 0; otherwise each child starts
         // at the parent's offset and the children overlap. The parent's height runs to the lowest
         // child bottom: two stacked leaves return 12 and 14, the second starts at 12, so the
         // parent is 26 high.
         int allocatedHeight = 0;
         final int maxChildPosition = stripe.getMaxChildPosition();
         for (int i = 0; i < stripe.getChildCount(); i++) {
            Stripe child = stripe.getChild(i);
            int currChildOffset = currentOffset + allocatedHeight;
            int currHeight = initializePixelHeightAndOffset(
                  child, currChildOffset, i == stripe.getChildCount() -1, depth + 1);
            if (maxChildPosition > 0) {
               allocatedHeight += currHeight;
            }
            if (currChildOffset + currHeight > sectionMaxY) {
               sectionMaxY = currChildOffset + currHeight;
            }
         }
         allocation._heightPixels = sectionMaxY - currentOffset;
         height =  allocation._heightPixels;
      }
      return height;
   }
   
   /**
    * Returns null when there is no tree; otherwise the leaf whose span contains the pixel or lies
    * just before it.
    */
   private Stripe findLeafStripeFromPosition(final int offsetPixels) {
      if (_rootStripe == null) {
         return null;
      }
      return findLeafStripeFromPosition(offsetPixels, _rootStripe);
   }
   
   /**
    * Children are in top-to-bottom order, so the search descends into the last child whose offset
    * is not greater than the pixel, or into the first child when the pixel lies before every
    * child. With child offsets 2 and 14, pixels 1 and 13 go to the first child and pixel 30 to the
    * second.
    */
   private Stripe findLeafStripeFromPosition(final int offsetPixels, final Stripe ancestor) {
      final int childCount = ancestor.getChildCount();
      if (childCount == 0 || !ancestor.getChildrenHaveHeight()) {
         return ancestor;
      }
      Stripe child = null;
      Stripe lastChild = null;
      for (int ii = 0; ii < childCount; ii++) {
         child = ancestor.getChild(ii);
         final PixelAllocation childAlloc = getPixelAllocation(child);
         if (childAlloc._offsetPixels > offsetPixels) {
            return findLeafStripeFromPosition(offsetPixels, 
                  lastChild != null ? lastChild : child);
         }
         lastChild = child;
      }
      return findLeafStripeFromPosition(offsetPixels, lastChild);
   }

   /**
    * Finds the next stripe, in post-order (children before their parent), that satisfies the
    * filter. It checks the start according to searchType, then climbs through the ancestors.
    */
   protected Stripe postOrderDFS(
         Stripe startStripe, int searchType, Filter pred) {
      if (startStripe == null) {
         return END_STRIPE;
      }
      
      // AT tests only the start, because its descendants already come before it in post-order.
      if (searchType == START_AT_NODE) {
         if (pred.filter(startStripe)) {
            return startStripe;
         }
      }
      else if (searchType == START_BEFORE_NODE) {
         Stripe result = poDFS(startStripe, pred);
         if (result != null) {
            return result;
         }
      }
      
      Stripe currentStripe = startStripe;
      Stripe parent = currentStripe.getParent();
      while (parent != null) {
         int childCount = parent.getChildCount();
         // indexOf matches by equals, and the + 1 starts the scan at the sibling after the current
         // stripe.
         final int startIndex = parent.getChildren().indexOf(currentStripe) + 1;
         for (int ii = startIndex; ii < childCount; ii++) {
            Stripe sibling = parent.getChild(ii);
            Stripe result = poDFS(sibling, pred);
            if (result != null) {
               return result;
            }
         }
         
         // An ancestor is tested only after all of its later children's subtrees, because in
         // post-order a parent follows its whole subtree.
         if (pred.filter(parent)) {
            return parent;
         }

         currentStripe = parent;
         parent = currentStripe.getParent();
      }
      
      return END_STRIPE;
   }
   
   /**
    * Returns the first match in the subtree in post-order, or null; the start must not be null.
    */
   private static Stripe poDFS(Stripe startStripe, Filter pred) {
      int childCount = startStripe.getChildCount();
      for (int ii = 0; ii < childCount; ii++) {
         final Stripe result = poDFS(startStripe.getChild(ii), pred);
         if (result != null) {
            return result;
         }
      }
      if (pred.filter(startStripe)) {
         return startStripe;
      }
      else {
         return null;
      }
   }
   
   protected PixelAllocation getPixelAllocation(final Stripe stripe) {
      return getPixelAllocation(stripe.getPosition());
   }
   
   /**
    * Returns null for a position that has no entry in the map.
    */
   protected PixelAllocation getPixelAllocation(final StripePosition location) {
      return _pixelAllocationMap.get(location);
   }

   /**
    * Only posts a Y rescale event; the pixel allocations keep their old values until init runs
    * again.
    */
   public void verticalScaleChanged() {
      if (_scaledStripeHeight != _scaleModel.getScaledHeight() ||
          _scaledStripeSpacing != _scaleModel.getScaledSpacing()) {
         _scaledStripeSpacing = _scaleModel.getScaledSpacing();
         _scaledStripeHeight = _scaleModel.getScaledHeight();
         postEvent(new PlotNeedsRescaleEvent(PlotConfigEvent.WhichAxis.Y, true));
      }
   }

   public double getScale() {
      return _scaleModel.getScale();
   }

   public void setScale(final double scale) {
      _scaleModel.setScale(scale);
   }
   
   public GanttVerticalScaleModel getVerticalScaleModel() { 
      return _scaleModel;
   }
   
   /**
    * Pre-order index, with the root at 0 and each stripe counted as it is entered. A root with
    * children A (with child A1) and B gives A 1, A1 2 and B 3. Stripes are matched by identity,
    * and the result is -1 when there is no tree or the stripe is not in it.
    */
   public int getIndexForStripe(final Stripe stripe) {
      if (_rootStripe == null) {
         return -1;
      }
      else if (stripe == _rootStripe) {
         return 0;
      }
      
      final Counter counter = new Counter();
      return getIndexForStripe(stripe, _rootStripe, counter);
   }
   
   /**
    * A mutable count shared across the recursion, so each sibling goes on numbering where the
    * previous subtree stopped.
    */
   private static class Counter {
      
      private int _theCount;
      
      private Counter() {
         _theCount = 0;
      }
      
      private void increment() {
         ++_theCount;
      }
   }
   
   private int getIndexForStripe(final Stripe stripe, 
                                 final Stripe stripeToCheck,
                                 final Counter counter) {
      if (stripe == stripeToCheck) {
         return counter._theCount;
      }
      for (int i = 0; i < stripeToCheck.getChildCount(); i++) {
         final Stripe childStripe = stripeToCheck.getChild(i);
         counter.increment();
         final int result = getIndexForStripe(stripe, childStripe, counter);
         if (result != -1) {
            return result;
         }
      }
      return -1;
   }
   
   /**
    * Inverse of getIndexForStripe with the same pre-order counting; an index past the last stripe,
    * or below 0, gives null.
    */
   public Stripe getStripeForIndex(final int index) {
      if (_rootStripe == null ||
          index == -1) {
         return null;
      }
      
      final Counter counter = new Counter();
      return getStripeForIndex(_rootStripe, index, counter);
   }
   
   private Stripe getStripeForIndex(final Stripe stripe,
                                    final int index, 
                                    final Counter counter) {
      if (index == counter._theCount) {
         return stripe;
      }
      for (int i = 0; i < stripe.getChildCount(); i++) {
         final Stripe childStripe = stripe.getChild(i);
         counter.increment();
         final Stripe result = getStripeForIndex(childStripe, index, counter);
         if (result != null) {
            return result;
         }
      }
      return null;
   }

   /**
    * Total axis height in pixels, which is the root's allocated height, or 0 when there is no
    * tree.
    */
   public int getSize() {
      if (_rootStripe == null) {
         return 0;
      }
      return getPixelAllocation(_rootStripe)._heightPixels;
   }

   /**
    * Start plus a fraction of the height, truncated by the int cast: start 14, height 10 and
    * offset 0.5 give 19.
    */
   public int getScreenLocation(final GanttAxisLocation location, final boolean isStart) {
      final ScreenRange range = getScreenRange(location);
      return (int) (range.getStart() + range.getSize()*location.getOffset());
   }
   
   /**
    * A position with no entry yields an empty range at 0 instead of null.
    */
   public ScreenRange getScreenRange(final GanttAxisLocation location) {
      final PixelAllocation alloc = getPixelAllocation(location.getPosition());
      if (alloc == null) {
         return new ScreenRange(0, 0);
      }
      final int start = alloc._offsetPixels;
      final int height = alloc._heightPixels;
      return new ScreenRange(start, height);
   }

   public GanttAxisLocation getAxisLocation(final int px) {
      final Stripe stripe = findLeafStripeFromPosition(px);
      final PixelAllocation allocation = getPixelAllocation(stripe);
      
      // The fraction can fall outside 0 to 1: for a leaf at offset 2 with height 10, pixel 13 (in
      // the spacing after it) gives 1.1 and pixel 1 gives -0.1.
      final double offset = ((double)(px - allocation._offsetPixels))/allocation._heightPixels;
      
      return new GanttAxisLocation(stripe.getPosition(), offset);
   }

   public void changeScale(double percent) {
   }

   /**
    * Adds the stored stripe offset to the location's position array. A result of length 1 means
    * the root; element 0 is otherwise ignored. For a location in section 1 with path [3], the
    * offset [0,1,-1] gives [0,2,2], which is section 2 with path [2].
    */
   public GanttAxisLocation getAxisLocationFromOffset(final GanttAxisLocation location, final Object offset) {
      final GanttAxisOffset gaOffset = (GanttAxisOffset)offset;
      final int[] targetPosition = calculateStripePosition(location.getPosition(), gaOffset);
      
      StripePosition targetStripePos;
      if (targetPosition.length == 1) {
         targetStripePos = new StripePosition();
      }
      else {
         final GanttPlotLogic plotLogic = _ganttPlugin.getPlotLogic();
         final List<? extends PlotSectionDescriptor> sections = plotLogic.getSectionDescriptors();
         // The clamp keeps the section index inside the list whenever the list has at least one
         // section.
         int whichSection = Math.min(targetPosition[1], sections.size() - 1);
         whichSection = Math.max(0, whichSection);
         final PlotSectionDescriptor sectionDesc = sections.get(whichSection);
         int[] positionInSection = null;
         if (targetPosition.length > 2) {
            final int length = targetPosition.length - 2;
            positionInSection = new int[length];
            System.arraycopy(targetPosition, 2, positionInSection, 0, length);
         }
         targetStripePos = new StripePosition(sectionDesc, positionInSection);
      }
      
      // The location's offset and the stored difference are both fractions of a stripe's height,
      // and they are added without rescaling to the target stripe.
      double pixelOffset = location.getOffset() + gaOffset._pixelOffset;
      return new GanttAxisLocation(targetStripePos, pixelOffset);
   }

   /**
    * Describes location2 relative to location1: the position arrays are subtracted element by
    * element and so are the fractional offsets. getAxisLocationFromOffset applies the result.
    */
   public Object getAxisOffset(final GanttAxisLocation location1, final GanttAxisLocation location2) {
      final int[] stripeOffset = calculateStripeOffset(location1.getPosition(), location2.getPosition());
      final double pixelOffset = location2.getOffset() - location1.getOffset();
      return new GanttAxisOffset(stripeOffset, pixelOffset);
   }
   
   /**
    * Checks, by equals, that the location's section is still in the plot's current section list.
    */
   public boolean isValidLocation(final GanttAxisLocation location) {
      return _ganttPlugin.getPlotLogic().getSectionDescriptors().contains(
            location.getPosition().getSectionDescriptor());
   }

   /**
    * Rebuilds the location with the equal descriptor instance from the current section list,
    * keeping its path and offset; returns null when no section is equal.
    */
   public GanttAxisLocation translateLocation(final GanttAxisLocation location) {
      GanttAxisLocation transLoc = null;
      final StripePosition theStripePos = location.getPosition();
      final PlotSectionDescriptor theSectionDesc = theStripePos.getSectionDescriptor();
      final GanttPlotLogic plotLogic = _ganttPlugin.getPlotLogic();
      
      for (Iterator<? extends PlotSectionDescriptor> i = plotLogic.getSectionDescriptors().iterator();
       i.hasNext() && transLoc == null; ) {
         final PlotSectionDescriptor sectionDesc = i.next();
         if (sectionDesc.equals(theSectionDesc)) {
            final int[] positionInSection = theStripePos.getPositionInSection();
            final StripePosition stripePos = new StripePosition(sectionDesc, positionInSection); 
            final double offset = location.getOffset();
            transLoc = new GanttAxisLocation(stripePos, offset);
         }
      }
      
      return transLoc;
   }
   
   /**
    * stripePos2 will be calculated as an offset from stripePos1
    * 
    * @param stripePos1
    * @param stripePos2
    */
   private int[] calculateStripeOffset(final StripePosition stripePos1, final StripePosition stripePos2) {
      
      final int[] position2 = calculateStripePosition(stripePos2);
      final int[] position1 = calculateStripePosition(stripePos1);
      
      // The shorter array is padded with zeros: [0,2] minus [0,1,3] gives [0,1,-3].
      final int[] offset = new int[Math.max(position2.length, position1.length)];
      for (int i = 0; i < offset.length; i++) {
         final int myPosition = i < position2.length ? position2[i] : 0;
         final int otherPosition = i < position1.length ? position1[i] : 0;
         offset[i] = (myPosition - otherPosition); 
      }
      
      return offset;
   }
   
   /**
    * calculates a stripe position as an offset from the root stripe
    * 
    * @param stripePos
    */
   private int[] calculateStripePosition(final StripePosition stripePos) {
      
      final PlotSectionDescriptor sectionDesc = stripePos.getSectionDescriptor();
      final int[] positionInSection = stripePos.getPositionInSection();
      // When both are null the position is the root, returned as [0].
      if (sectionDesc == null && positionInSection == null) {
         return new int[1];
      }
      
      int length = positionInSection == null ? 2 : 2 + positionInSection.length;
      int[] position = new int[length];
      position[0] = 0;
      
      final GanttPlotLogic plotLogic = _ganttPlugin.getPlotLogic();
      // indexOf gives -1 when the descriptor is not in the current list.
      position[1] = plotLogic.getSectionDescriptors().indexOf(sectionDesc);
      
      if (positionInSection != null) {
         System.arraycopy(positionInSection, 0, position, 2, positionInSection.length);
      }
      
      return position;
   }
   
   /**
    * adds a stripe offset the stripe position
    * 
    * @param stripePos
    * @param gaOffset
    */
   private int[] calculateStripePosition(final StripePosition stripePos, 
                                          final GanttAxisOffset gaOffset) {
      
      final int[] position = calculateStripePosition(stripePos);
      final int[] stripeOffset = gaOffset._stripeOffset;
      // Element-wise sum with zero padding: [0,1,3] plus [0,1] gives [0,2,3].
      int[] newPosition = new int[Math.max(position.length, stripeOffset.length)];
      for (int i = 0; i < newPosition.length; i++) {
         final int myPosition = i < position.length ? position[i] : 0;
         final int offsetPosition = i < stripeOffset.length ? stripeOffset[i] : 0;
         newPosition[i] = (myPosition + offsetPosition); 
      }
      
      return newPosition;
   }
   
   public PlotConfigEvent.WhichAxis getWhichAxis() {
      return PlotConfigEvent.WhichAxis.Y;
   }

   /**
    * An offset between two axis locations, in the form getAxisOffset produces and
    * getAxisLocationFromOffset applies.
    */
   private static class GanttAxisOffset implements Externalizable {

      private static final long serialVersionUID = 1L;

      private int[] _stripeOffset;
      private double _pixelOffset;
      
      /**
       * Externalizable needs a public no-argument constructor to create the instance before
       * readExternal fills it.
       */
      public GanttAxisOffset() {
         // nill for externalizable
      }
      
      private GanttAxisOffset(final int[] stripeOffset, final double pixelOffset) {
         _stripeOffset = stripeOffset;
         _pixelOffset = pixelOffset;
      }

      /**
       * Reads in the order writeExternal writes; the double was written boxed as a Double.
       */
      public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
         _stripeOffset = (int[])in.readObject();
         _pixelOffset = (Double)in.readObject();
      }

      public void writeExternal(final ObjectOutput out) throws IOException {
         out.writeObject(_stripeOffset);
         out.writeObject(_pixelOffset);
      }
   }
}
