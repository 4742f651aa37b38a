package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import y.J.PB;
import y.J.RB;

/**
 * Edge style that inserts bridges into the edge path before delegating the drawing.
 */
public class BridgeAwareEdgeStyle implements y.J.$A.K, y.J.$A.H {
		private final y.J.$A.H delegate;

		/**
		 * Create a <code>BridgeAwareEdgeStyle</code> instance with a default delegate style.
		 * 
		 * @see y.J.RB
		 */
		public BridgeAwareEdgeStyle() {
			this(new RB());
		}
		
		/**
		 * Create a <code>BridgeAwareEdgeStyle</code> instance with a delegate style.
		 * 
		 * @param delegate the style that is delegated to do the drawing
		 */
		public BridgeAwareEdgeStyle(final y.J.$A.H delegate) {
			this.delegate= delegate;
		}
		
		/**
		 * Returns the delegate style.
		 * @return the delegate style
		 */
		public y.J.$A.H getDelegate() {
			return this.delegate;
		}

    public void Ă(final y.J.y_2 edge, final y.J.W type, GeneralPath path, Graphics2D gfx, final boolean selected) {
      // Without a manager, the original path is drawn unchanged.
      final PB mgr= bridgeManager(edge, gfx);
      if(mgr != null) {
        final GeneralPath p= new GeneralPath();
        // The path is flattened with flatness 1.0 before the bridges are inserted. The result goes
        // into a new path, so the caller's path is not modified.
        p.append(mgr.insertBridges(path.getPathIterator(null, 1.0d)), true);
        delegate.Ă(edge, type, p, gfx, selected);
        return;
      }
      
      delegate.Ă(edge, type, path, gfx, selected);
    }

		/**
		 * This drawing step passes straight to the delegate without inserting bridges.
		 */
		public void ā(y.J.y_2 edge, final y.J.W lineType, final GeneralPath path, final Graphics2D gfx, final boolean selected) {
			delegate.ā(edge, lineType, path, gfx, selected);
		}

		public void ā(final y.J.y_2 edge, final y.J.W lineType, final GeneralPath path, final PB mgr) {
    	// Registers the unflattened path with the manager as obstacles.
    	mgr.registerObstacles(path.getPathIterator(null));
		}

		/**
		 * Returns the edge segment registry to manage edge bridging.
		 * @param edge the edge whose drawing is currently being kicked off
		 * @param gfx the graphics context
		 */
		protected PB bridgeManager(y.J.y_2 edge, Graphics2D gfx) {
			return y.J.ItemPainter.activeBuffer(edge, gfx);
		}
	}
