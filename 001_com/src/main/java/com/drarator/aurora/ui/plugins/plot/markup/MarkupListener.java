package com.drarator.aurora.ui.plugins.plot.markup;

import java.util.List;

/**
 * Listener interface for coordinating between logic and UI
 * 
 */
public interface MarkupListener {

   /**
    * Load a new set of markup shapes into the UI
    * 
    * @param markupShapes new list of markup shapes (should be non Null)
    */
   void loadMarkupShapes(List<MarkupShape> markupShapes);

   /**
    * Markup added to the model.
    * 
    * @param shape the newly added shape
    */
   void markupAdded(MarkupShape shape);

   /**
    * The markup was removed.
    * 
    * @param shape removed shape (non Null)
    */
   void markupRemoved(MarkupShape shape);

   /**
    * Markup's anchored element made visible.
    * 
    * @param shape the anchored shape (non Null)
    */
   void anchoredPlotElementShown(MarkupShape shape);

   /**
    * Markup's anchored element got hidden.
    * 
    * @param shape the anchored shape (non Null)
    */
   void anchoredPlotElementHidden(MarkupShape shape);

   /**
    * Markup's anchored element deleted.
    * 
    * @param shape the anchored shape (non Null)
    */
   void anchoredPlotElementDeleted(MarkupShape shape);

   /**
    * Sent when a drag of the shape begins; the layer takes away its anchor handle and, unless
    * always-on lines keep it, its anchor line until the drag ends.
    */
   void shapeDndStarted(MarkupShape muShape);

   /**
    * Sent when the drag ends; the anchor handle and any anchor line are added again.
    */
   void shapeDndCompleted(MarkupShape muShape);

}
