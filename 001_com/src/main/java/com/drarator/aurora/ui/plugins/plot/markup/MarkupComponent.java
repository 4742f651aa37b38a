package com.drarator.aurora.ui.plugins.plot.markup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Swing view of one MarkupShape on the MarkupLayer. The layer gives it the shape's screen bounds,
 * whose width or height may be negative when the second point lies left of or above the first;
 * these "real" bounds are kept, the component itself takes the normalized rectangle and draws the
 * shape flipped accordingly. Lines get a margin around them so their stroke and an axis-parallel
 * line (zero width or height) can still be painted and hit.
 */
public class MarkupComponent extends JComponent {
   private static final long serialVersionUID = -1474870913287009640L;

   private final MarkupShape _shape;
   /** Margin around the shape's area; only lines have one. */
   private final int _margin;
   private Rectangle _realBounds;
   private boolean _flipX;
   private boolean _flipY;
   private boolean _selected;

   private final List<MarkupHandle> _handles = new ArrayList<MarkupHandle>();
   private JComponent _editor;
   private AnchorHandle _anchorHandle;
   private AnchorLine _anchorLine;

   public MarkupComponent(MarkupShape shape) {
      _shape = shape;
      // Only lines get a margin; other shapes fill their component exactly.
      _margin = (shape instanceof MarkupLine) ? MarkupShape.CLICK_BUFFER : 0;
      setOpaque(false);
   }

   public MarkupShape getShape() {
      return _shape;
   }

   /**
    * Returns the screen bounds last given through {@link #setBounds(Rectangle)}, unnormalized
    * (width/height may be negative), or null if none were given yet.
    */
   public Rectangle getRealBounds() {
      // Returns a copy so callers can change it without moving the component.
      return (_realBounds == null) ? null : new Rectangle(_realBounds);
   }

   /**
    * Takes the shape's screen bounds: they are stored as the real bounds, and the component gets
    * the normalized rectangle (plus margin); handles, editor, anchor handle and anchor line follow.
    */
   @Override
   public void setBounds(Rectangle r) {
      // Stored as a copy, so later changes to the caller's rectangle have no effect.
      _realBounds = new Rectangle(r);
      _flipX = r.width < 0;
      _flipY = r.height < 0;
      // A negative extent is folded back, e.g. (100,50,-30,20) gives x=70, width=30 and _flipX;
      // with margin m the bounds become (70-m, 50-m, 30+2m, 20+2m).
      int x = _flipX ? r.x + r.width : r.x;
      int y = _flipY ? r.y + r.height : r.y;
      int w = Math.abs(r.width);
      int h = Math.abs(r.height);
      super.setBounds(x - _margin, y - _margin, w + 2 * _margin, h + 2 * _margin);
      // Attached components are updated only after super.setBounds, since they read the new
      // getBounds().
      updateAttachedComponents();
   }

   /** Size of the shape's own area, i.e. the component size without margin. */
   private Dimension getShapeSize() {
      // Clamped at zero so the shape never gets a negative size, e.g. when bounds come in through
      // another setBounds overload.
      return new Dimension(Math.max(0, getWidth() - 2 * _margin), Math.max(0, getHeight() - 2 * _margin));
   }

   @Override
   protected void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g.create();
      try {
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         // Shifts into the shape's own area; contains() subtracts the same margin so hits match
         // the drawing.
         g2.translate(_margin, _margin);
         _shape.draw(g2, getShapeSize(), _flipX, _flipY, _selected);
      } finally {
         g2.dispose();
      }
   }

   /** Hits are decided by the shape, so clicks beside a line or inside a hollow rectangle pass. */
   @Override
   public boolean contains(int x, int y) {
      return _shape.contains(x - _margin, y - _margin, getShapeSize(), _flipX, _flipY, _selected);
   }

   public boolean isSelected() {
      return _selected;
   }

   /**
    * Selecting creates the shape's in-place editor (if it has one). Deselecting keeps it, since
    * the layer removes it afterwards through {@link #getEditor()} and {@link #disposeEditor()}.
    */
   public void setSelected(boolean selected) {
      // The editor is created only when changing from unselected to selected, so selecting again
      // does not replace it.
      if (selected && !_selected) {
         _editor = _shape.createEditor();
      }
      _selected = selected;
      repaint();
   }

   /** The in-place editor while one exists, otherwise null. */
   public JComponent getEditor() {
      return _editor;
   }

   public void disposeEditor() {
      _shape.disposeEditor();
      _editor = null;
   }

   public List<MarkupHandle> getHandles() {
      // Returns a copy; changes to it do not affect the handles kept here.
      return new ArrayList<MarkupHandle>(_handles);
   }

   public void addHandle(MarkupHandle handle) {
      _handles.add(handle);
      // A new handle is placed right away instead of waiting for the next setBounds.
      handle.updateLocation();
   }

   public void clearHandles() {
      _handles.clear();
   }

   public AnchorHandle getAnchorHandle() {
      return _anchorHandle;
   }

   public void setAnchorHandle(AnchorHandle anchorHandle) {
      _anchorHandle = anchorHandle;
   }

   public AnchorLine getAnchorLine() {
      return _anchorLine;
   }

   public void setAnchorLine(AnchorLine anchorLine) {
      _anchorLine = anchorLine;
   }

   private void updateAttachedComponents() {
      for (MarkupHandle handle : _handles) {
         handle.updateLocation();
      }
      // The editor follows the bounds only while it is in a container.
      if (_editor != null && _editor.getParent() != null) {
         _editor.setBounds(getBounds());
      }
      if (_anchorHandle != null) {
         _anchorHandle.updateLocation();
      }
      if (_anchorLine != null) {
         _anchorLine.updateBounds();
      }
   }
}
