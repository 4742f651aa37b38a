/*
 * Keeps a transparent Swing layer in step with the markup shapes held by MarkupLogic, with one
 * MarkupComponent child for each shape, stored in a shape-to-component map. The logic pushes
 * changes in through listener callbacks for loading, adding, removing, anchored-element changes,
 * bounds changes and appearance changes. The layer places each component at the screen bounds the
 * logic computes for its shape. An inner selection listener moves the handles, editor and anchor
 * handle from the old selected component to the new one. Z order, visibility and group offsets are
 * written into the shapes before state is captured, and are reapplied on rebuild or restore.
 */
package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.logic.MarkupState;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarkupLayer extends JComponent implements MarkupListener, MarkupShapeListener {
   private static final long serialVersionUID = 852663971813572700L;

   private static final Logger LOGGER = LoggerFactory.getLogger(MarkupLayer.class);

   private final MarkupLogic _logic;
   /**
    * Each shape passed through initComponentForShape gets one component here. The shown, hidden
    * and deleted callbacks use the looked-up component without a null check, so they expect the
    * shape to be mapped already.
    */
   private final Map<MarkupShape, MarkupComponent> _componentMap = new HashMap<MarkupShape, MarkupComponent>();
   private final MarkupControl _control;
   private final MarkupSelectionModel _selectionModel;
   private final PlotPanel _plotPanel;

   private final ZOrderManager _zOrderManager;

   /**
    * Also handed to the logic in the constructor, so the logic and this layer share the same
    * manager.
    */
   private ShapeGroupsManager _shapeGroupsManager;

   public MarkupLayer(MarkupLogic logic, PlotPanel plotPanel) {
      // With a null layout, children are placed only by explicit setBounds calls such as
      // rescaleComponent and addEditor. Being non-opaque lets the plot underneath show through.
      setLayout(null);
      setOpaque(false);
      _plotPanel = plotPanel;
      _logic = logic;
      logic.setPlotPanel(plotPanel);
      logic.addMarkupListener(this);
      _control = new MarkupControl();
      _selectionModel = new MarkupSelectionModel(plotPanel.getSelectionModel());
      // Every later selection change goes through this listener, which removes the controls of the
      // previous component and adds them to the new one.
      _selectionModel.addMarkupSelectionListener(new MarkupHandleCreator());
      _zOrderManager = new ZOrderManager(this);
      _shapeGroupsManager = new ShapeGroupsManager(this);
      _logic.setShapeGroupsManager(_shapeGroupsManager);
   }

   public MarkupLogic getLogic() {
      return _logic;
   }

   public MarkupControl getControl() {
      return _control;
   }

   public MarkupSelectionModel getSelectionModel() {
      return _selectionModel;
   }

   public PlotPanel getPlotPanel() {
      return _plotPanel;
   }

   @Override
   public void markupAdded(MarkupShape shape) {
      // Bounds are set before the add and the repaint, so the repainted region covers the new
      // component. Index 0 makes it the topmost child in Swing's painting order.
      MarkupComponent muComp = initComponentForShape(shape);
      rescaleComponent(muComp);
      add(muComp, 0);
      repaint(muComp.getBounds());
      if (_logic.getAnchorLinesAlwaysOn()) {
         maybeAddAnchorLine(muComp);
      }
   }

   @Override
   public void anchoredPlotElementShown(MarkupShape shape) {
      MarkupComponent muComp = _componentMap.get(shape);
      // The component is rescaled before it is shown again, because rescaleAll skips hidden
      // components and its bounds may be out of date.
      rescaleComponent(muComp);
      muComp.setVisible(true);
      if (_logic.getAnchorLinesAlwaysOn()) {
         maybeAddAnchorLine(muComp);
      }
   }

   @Override
   public void anchoredPlotElementHidden(MarkupShape shape) {
      MarkupComponent muComp = _componentMap.get(shape);
      muComp.setVisible(false);
      if (_logic.getAnchorLinesAlwaysOn()) {
         maybeRemoveAnchorLine(muComp);
      }
   }

   /**
    * A shape, or its first anchored companion, is visible only when its anchor element exists and
    * is visible. A shape with no anchored member is visible only when validateBounds accepts all
    * four coordinates, and that check may rewrite them.
    */
   private boolean componentShouldBeVisibleAfterRebuild(MarkupComponent muComp) {
      // check "neighborhood anchored" status **only** for visibility checks and nothing else!
      MarkupShape muShape = getShapeToUseForVisibilityCheck(muComp.getShape());
      boolean result;
      if (muShape.isAnchored()) {
         PlotElement anchoredElement = _logic.getAnchoredPlotElement(muShape, true);
         // the anchored plot element may be missing
         result = (anchoredElement != null) && anchoredElement.isVisible();
      } else {
         result = validateBounds(muShape);
      }
      return result;
   }

   /**
    * An unanchored shape is checked through its first anchored companion, so a group follows its
    * anchored member. If there is no such companion, or the shape is itself anchored, the shape is
    * returned.
    */
   private MarkupShape getShapeToUseForVisibilityCheck(MarkupShape shape) {
      if (!shape.isAnchored()) {
         for (MarkupShape aShape : _logic.getCompanionShapes(shape)) {
            if (aShape.isAnchored()) {
               return aShape;
            }
         }
         return shape;
      }
      return shape;
   }

   /**
    * Registers this layer as the shape's listener, wires mouse control and a popup menu generator,
    * and records the component in the map. The caller still has to set its bounds and add it to
    * the layer.
    */
   private MarkupComponent initComponentForShape(MarkupShape shape) {
      shape.addMarkupShapeListener(this);
      MarkupComponent markupComponent = new MarkupComponent(shape);
      MarkupComponentControl componentControl = new MarkupComponentControl(this, markupComponent);
      PopupMenuGenerator popupMenuGenerator = new PopupMenuGenerator(this, markupComponent, _zOrderManager);
      componentControl.setPopupMenuGenerator(popupMenuGenerator);
      markupComponent.addMouseListener(componentControl);
      markupComponent.addMouseMotionListener(componentControl);

      // text boxes also get the popup menu generator
      if (shape instanceof MarkupTextBox) {
         MarkupTextBox markupTextBox = (MarkupTextBox) shape;
         markupTextBox.setPopupMenuGenerator(popupMenuGenerator);
      }

      _componentMap.put(shape, markupComponent);
      return markupComponent;
   }

   @Override
   public void loadMarkupShapes(List<MarkupShape> markupShapes) {
      removeAll();
      _componentMap.clear();

      for (MarkupShape muShape : markupShapes) {
         MarkupComponent muComp = initComponentForShape(muShape);
         // Visibility is taken from the value stored in the shape, which prepareToPersistShapes
         // writes. rebuild instead recomputes visibility from the current anchor and axis state.
         boolean visible = muShape.isVisible();
         if (visible) {
            rescaleComponent(muComp);
         }
         muComp.setVisible(visible);
         add(muComp, 0);
      }

      // establish z order (after it was established from the shapes we added)
      for (MarkupComponent muComp : _componentMap.values()) {
         if (muComp.isVisible()) {
            setComponentZOrder(muComp, muComp.getShape().getZ());
         }
      }
   }

   @Override
   public void markupRemoved(MarkupShape shape) {
      // The listener is removed first, so this layer gets no further callbacks for a shape it is
      // discarding.
      shape.removeMarkupShapeListener(this);
      MarkupComponent component = _componentMap.remove(shape);
      if (component != null) {
         // The selection is cleared before removal, so it never refers to a component that has
         // left the layer.
         if (component.isSelected()) {
            _selectionModel.setSelected(null);
         }
         remove(component);
         // The old bounds are repainted so that the area the component covered is cleared.
         repaint(component.getBounds());
         if (_logic.getAnchorLinesAlwaysOn()) {
            maybeRemoveAnchorLine(component);
         }
      }
   }

   @Override
   public void anchoredPlotElementDeleted(MarkupShape shape) {
      MarkupComponent muComp = _componentMap.get(shape);
      if (_logic.getAnchorLinesAlwaysOn()) {
         maybeRemoveAnchorLine(muComp);
      }
      // The component's current real bounds are written back into the logic, so the shape stays
      // where it is on screen once its anchor element is gone.
      _logic.setScreenBounds(shape, muComp.getRealBounds());
   }

   @Override
   public void shapeDndStarted(MarkupShape muShape) {
      // -- temporarily remove the anchor (and its line) while dragging
      removeAnchor(_componentMap.get(muShape));
   }

   @Override
   public void shapeDndCompleted(MarkupShape muShape) {
      // -- the anchor (and its line) exist again after the drag
      addAnchor(_componentMap.get(muShape));
   }

   // -- public API

   public void prepareToPersistShapes() {
      // Every visible component gets its position from the freshly reset z order manager. Hidden
      // ones get z -1, which loadMarkupShapes skips when it restores the order.
      _zOrderManager.reset();

      for (MarkupComponent muComp : _componentMap.values()) {
         MarkupShape shape = muComp.getShape();
         boolean visible = muComp.isVisible();
         int z = visible ? _zOrderManager.getPosition(muComp) : -1;
         shape.setZ(z);
         shape.setVisible(visible);
      }
   }

   @Override
   public void boundsChanged(MarkupShape shape) {
      MarkupComponent component = _componentMap.get(shape);

      if (component != null) {
         Rectangle oldBounds = component.getBounds();
         rescaleComponent(component);

         Rectangle newBounds = component.getBounds();

         // The deltas are how far the shape moved on screen. For example, moving from x 100, y 40
         // to x 130, y 35 gives deltas 30 and -5, and every companion in the group is shifted by
         // the same amount.
         int xDelta = newBounds.x - oldBounds.x;
         int yDelta = newBounds.y - oldBounds.y;

         _shapeGroupsManager.moveCompanionShapes(shape, xDelta, yDelta);
      }
   }

   @Override
   public void appearanceChanged(MarkupShape shape) {
      MarkupComponent component = _componentMap.get(shape);
      if (component != null) {
         // Only the paint changes here, so no rescale is needed.
         component.repaint();
      }
   }

   public void rebuild() {
      // remove all shape listeners
      for (MarkupShape muShape : _componentMap.keySet()) {
         muShape.removeMarkupShapeListener(this);
      }

      _selectionModel.setSelected(null);
      // Z positions are recorded while the old children still exist, and reassignZPositions
      // applies them to the new components further down.
      _zOrderManager.trackZPositions();

      _componentMap.clear();
      removeAll();

      // Every shape from the logic gets a fresh component. Visibility is recomputed, and only
      // visible components are rescaled and given anchor lines.
      for (MarkupShape muShape : _logic.getMarkupShapes()) {
         MarkupComponent muComp = initComponentForShape(muShape);
         boolean visible = componentShouldBeVisibleAfterRebuild(muComp);
         if (visible) {
            rescaleComponent(muComp);
            if (_logic.getAnchorLinesAlwaysOn()) {
               maybeAddAnchorLine(muComp);
            }
         }
         muComp.setVisible(visible);
         add(muComp, 0);
      }

      // -- restore relative offsets between shapes (which belong to the same group)
      _shapeGroupsManager.restoreCompanionOffsets();

      // -- restore z order upon rebuild
      _zOrderManager.reassignZPositions();

      repaint();
   }

   /**
    * Each listed shape must already be in the map, because maybeAddAnchorLine uses the component
    * without a null check.
    */
   public void notifyOverflowMarkupAdded(List<MarkupShape> markupShapes) {
      if (_logic.getAnchorLinesAlwaysOn()) {
         for (MarkupShape mShape : markupShapes) {
            maybeAddAnchorLine(_componentMap.get(mShape));
         }
      }
   }

   /**
    * @param muShape
    * @return true if all the bounds are valid
    */
   private boolean validateBounds(MarkupShape muShape) {
      // Each coordinate is checked against its axis logic. An invalid coordinate is replaced in
      // the shape by its translated location when the translation is non-null. All four
      // coordinates are processed even after one of them fails. The method returns true only if
      // all four end up valid.
      boolean x1LocValid = _logic.getXLogic().isValidLocation(muShape.getX1());
      if (!x1LocValid) {
         Object transXLoc = _logic.getXLogic().translateLocation(muShape.getX1());
         if (transXLoc != null) {
            muShape.setX1(transXLoc);
            x1LocValid = true;
         }
      }

      boolean y1LocValid = _logic.getYLogic().isValidLocation(muShape.getY1());
      if (!y1LocValid) {
         Object transYLoc = _logic.getYLogic().translateLocation(muShape.getY1());
         if (transYLoc != null) {
            muShape.setY1(transYLoc);
            y1LocValid = true;
         }
      }

      // ---

      boolean x2LocValid = _logic.getXLogic().isValidLocation(muShape.getX2());
      if (!x2LocValid) {
         Object transXLoc = _logic.getXLogic().translateLocation(muShape.getX2());
         if (transXLoc != null) {
            muShape.setX2(transXLoc);
            x2LocValid = true;
         }
      }

      boolean y2LocValid = _logic.getYLogic().isValidLocation(muShape.getY2());
      if (!y2LocValid) {
         Object transYLoc = _logic.getYLogic().translateLocation(muShape.getY2());
         if (transYLoc != null) {
            muShape.setY2(transYLoc);
            y2LocValid = true;
         }
      }

      if (x1LocValid && y1LocValid && x2LocValid && y2LocValid) {
         // two points make up the bounds, so all must be okay to continue
         return true;
      } else {
         return false;
      }
   }

   /**
    * @see #rescaleComponent(MarkupComponent)
    */
   public void rescaleAll() {
      // A new maintainer is created on each call, so its lists start empty. Hidden components are
      // neither rescaled nor recorded.
      AutoCreatedShapesSizeMaintainer acssMaintainer = new AutoCreatedShapesSizeMaintainer();

      for (MarkupComponent muComp : _componentMap.values()) {
         if (muComp.isVisible()) {
            // for shapes that are auto created for showing label overflows, we must later restore
            // their original sizes (even if they were adjusted upon getting visible!)
            acssMaintainer.processMarkupComponent(muComp);
            rescaleComponent(muComp);
         }
      }

      acssMaintainer.restoreOriginalSizes();
   }

   /**
    * Sets a component's bounds to the screen bounds of its shape.
    * 
    * @see #rescaleAll()
    */
   private void rescaleComponent(MarkupComponent component) {
      // The logic turns the shape's location into screen pixels, and those pixels become the
      // component's bounds.
      Rectangle r = _logic.getScreenBounds(component.getShape());
      component.setBounds(r);
      component.repaint();
   }

   void selectComponentForShape(MarkupShape shape) {
      MarkupComponent component = _componentMap.get(shape);
      // An unknown shape leaves the selection unchanged.
      if (component != null) {
         _selectionModel.setSelected(component);
      }
   }

   /**
    * Each control is inserted at index 0, so the handles end up above the editor, which is above
    * the anchor handle. removeControls undoes these steps in the reverse order.
    */
   void addControls(MarkupComponent selected) {
      addAnchor(selected);
      addEditor(selected);
      addHandles(selected);
   }

   void removeControls(MarkupComponent previous) {
      removeHandles(previous);
      removeEditor(previous);
      removeAnchor(previous);
   }

   MarkupComponent getMarkupComponent(MarkupShape shape) {
      return _componentMap.get(shape);
   }

   public Collection<MarkupComponent> getMarkupComponents() {
      // Returns the map's live values view, so later additions and removals show through to the
      // caller.
      return _componentMap.values();
   }

   // --- internals

   private void removeHandles(MarkupComponent component) {
      if (component != null) {
         for (MarkupHandle handle : component.getHandles()) {
            remove(handle);
         }

         // The handles are cleared after they leave the layer, so the component keeps no
         // references to detached handles.
         component.clearHandles();
      }
   }

   /**
    * Lines get only the top-left and bottom-right handles. Every other shape gets handles on all
    * four corners.
    */
   private void addHandles(MarkupComponent component) {
      if (component != null) {

         // Top Left
         addHandle(component,
               new MarkupHandle(this, component, MarkupHandle.HorizontalPosition.LEFT,
                     MarkupHandle.VerticalPosition.TOP));

         // Bottom Right
         addHandle(component,
               new MarkupHandle(this, component, MarkupHandle.HorizontalPosition.RIGHT,
                     MarkupHandle.VerticalPosition.BOTTOM));

         // lines do not need the second 'pair'.
         if (!(component.getShape() instanceof MarkupLine)) {
            // Bottom Left
            addHandle(component,
                  new MarkupHandle(this, component, MarkupHandle.HorizontalPosition.LEFT,
                        MarkupHandle.VerticalPosition.BOTTOM));

            // Top Right
            addHandle(component,
                  new MarkupHandle(this, component, MarkupHandle.HorizontalPosition.RIGHT,
                        MarkupHandle.VerticalPosition.TOP));
         }

      }
   }

   private void addHandle(MarkupComponent component, MarkupHandle handle) {
      component.addHandle(handle);
      add(handle, 0);

      // Each handle gets its own control, which listens to both mouse clicks and mouse motion.
      MarkupHandleControl handleControl = new MarkupHandleControl(this, handle);
      handle.addMouseListener(handleControl);
      handle.addMouseMotionListener(handleControl);
   }

   private void removeEditor(MarkupComponent component) {
      if ((component != null) && (component.getEditor() != null)) {
         // The editor is taken out of the layer before the component disposes of it.
         remove(component.getEditor());
         component.disposeEditor();
      }
   }

   private void addEditor(MarkupComponent component) {
      if ((component != null) && (component.getEditor() != null)) {
         JComponent editor = component.getEditor();
         // The editor is laid exactly over the component and placed on top. Focus is requested so
         // that keyboard input goes to the editor.
         editor.setBounds(component.getBounds());
         add(editor, 0);
         editor.requestFocus();
      }
   }

   private void removeAnchor(MarkupComponent component) {
      if (component != null) {
         // If the shape is anchored and anchor lines are always on, the anchor line stays.
         if (!component.getShape().isAnchored() || !_logic.getAnchorLinesAlwaysOn()) {
            maybeRemoveAnchorLine(component);
         }
         if (component.getAnchorHandle() != null) {
            AnchorHandle handle = component.getAnchorHandle();
            remove(handle);
            repaint(handle.getBounds());
            component.setAnchorHandle(null);
         }
      }
   }

   private void addAnchor(MarkupComponent component) {
      if (component != null) {
         // An anchor handle is created for every non-null component, anchored or not.
         // maybeAddAnchorLine adds a line only for anchored shapes.
         AnchorHandle handle = new AnchorHandle(this, component);
         add(handle, 0);
         repaint(handle.getBounds());
         component.setAnchorHandle(handle);

         maybeAddAnchorLine(component);
      }
   }

   private void maybeRemoveAnchorLine(MarkupComponent component) {
      // The component must be non-null, because it is used without a check.
      if (component.getAnchorLine() != null) {
         AnchorLine line = component.getAnchorLine();
         remove(line);
         repaint(line.getBounds());
         component.setAnchorLine(null);
      }
   }

   private void maybeAddAnchorLine(MarkupComponent component) {
      // The null check keeps each component to at most one anchor line.
      if (component.getShape().isAnchored() && (component.getAnchorLine() == null)) {
         AnchorLine line = new AnchorLine(_logic, component);
         component.setAnchorLine(line);
         add(line, 0);
         repaint(line.getBounds());
      }
   }

   // --- RECORDING CORE

   /**
    * Restores the state of the Markup elements from a copy of the given state.
    * 
    * @param state Must not be null
    */
   public void restoreState(MarkupState state) {
      state = new MarkupState(state);
      // Parts of the state that are null are skipped, so the logic keeps its current value for
      // those parts. Shapes are set first, then anchors, groups and offsets.
      if (state._markupShapes != null) {
         getLogic().setMarkupShapes(state._markupShapes);
      }

      if (state._anchors != null) {
         getLogic().setAnchorsMap(state._anchors);
      }

      if (state._shapeGroups != null) {
         getLogic().setShapeGroups(state._shapeGroups);
      }

      if (state._offsets != null) {
         _shapeGroupsManager.setOffsets(state._offsets);
      }
   }

   public MarkupState buildState() {
      MarkupState state = new MarkupState();
      // Each shape's z order and visibility are brought up to date from the screen before the
      // shapes are captured.
      prepareToPersistShapes();

      state._markupShapes = getLogic().getMarkupShapes();
      state._anchors = getLogic().getAnchorsMap();
      state._shapeGroups = getLogic().getShapeGroups();
      state._offsets = _shapeGroupsManager.getOffsets();
      return state;
   }

   // ----

   private class MarkupHandleCreator implements MarkupSelectionListener {

      @Override
      public void selectionUpdated(MarkupComponent previous, MarkupComponent selected) {
         // Either argument may be null, for example when nothing was selected before. Every helper
         // called here checks for null.
         removeControls(previous);
         addControls(selected);

         repaint();
         revalidate();
      }

   }

   /**
    * Remembers the sizes of shapes auto created for label overflow and restores them after
    * rescaling, keeping their relative locations to companion shapes via {@link ShapeGroupsManager}.
    */
   private class AutoCreatedShapesSizeMaintainer {
      /**
       * Holds the pre-rescale size of each overflow-created component whose real bounds were
       * known.
       */
      private Map<MarkupComponent, Dimension> _oldSizeMap = new HashMap<MarkupComponent, Dimension>();
      private List<MarkupComponent> _unanchored = new ArrayList<MarkupComponent>();
      private List<MarkupComponent> _anchored = new ArrayList<MarkupComponent>();

      void processMarkupComponent(MarkupComponent muComp) {
         if (muComp.getShape().isAutoCreatedForLabelOverflow()) {
            Rectangle realBounds = muComp.getRealBounds();
            if (realBounds != null) {
               _oldSizeMap.put(muComp, realBounds.getSize());
            }
         }
      }

      void restoreOriginalSizes() {
         // Move calls are ignored while sizes are reset and switched back on at the end. Anchored
         // shapes restore their group offsets explicitly instead.
         _shapeGroupsManager.setIgnoreMoveCalls(true);

         partitionMarkupComponents();

         // Unanchored overflow shapes keep the top-left corner produced by rescaling and get back
         // their old size.
         for (MarkupComponent muComp : _unanchored) {
            Dimension oldSize = _oldSizeMap.get(muComp);
            Rectangle newBounds = muComp.getRealBounds();
            _logic.setScreenBounds(muComp.getShape(), new Rectangle(newBounds.getLocation(), oldSize));
         }

         // resize anchored elements last, and restore companion offsets right after each one
         for (MarkupComponent muComp : _anchored) {
            Dimension oldSize = _oldSizeMap.get(muComp);
            Rectangle newBounds = muComp.getRealBounds();
            // Anchored overflow shapes keep their centre. For example, after a rescale to 120x40
            // at (200,100) with an old size of 100x30, the half deltas are 10 and 5, giving 100x30
            // at (210,105). Integer division drops half a pixel when the difference is odd.
            int halfWidthDelta = (newBounds.width - oldSize.width) / 2;
            int halfHeightDelta = (newBounds.height - oldSize.height) / 2;
            Point p = new Point(newBounds.x + halfWidthDelta, newBounds.y + halfHeightDelta);
            _logic.setScreenBounds(muComp.getShape(), new Rectangle(p, oldSize));
            _shapeGroupsManager.restoreCompanionOffsets();
         }

         _shapeGroupsManager.setIgnoreMoveCalls(false);
      }

      private void partitionMarkupComponents() {
         // Only recorded components are sorted into the two lists, so components without an old
         // size never reach the restore loops.
         for (MarkupComponent muComp : _oldSizeMap.keySet()) {
            if (muComp.getShape().isAnchored()) {
               _anchored.add(muComp);
            } else {
               _unanchored.add(muComp);
            }
         }
      }
   }
}
