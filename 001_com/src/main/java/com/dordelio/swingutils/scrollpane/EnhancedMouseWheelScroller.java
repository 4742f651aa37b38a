package com.dordelio.swingutils.scrollpane;

import com.dordelio.swingutils.container.DescendantComponentsRetriever;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * <p>When scrolling a nested scrollpane using the mouse wheel directly on the inner scrollpane,
 * the scroll event is always caught by the inner scrollpane even if the inner scrollpane has
 * no scrollbars and there are movable scrollbars in the outer scrollpane.
 * 
 * <p>This helper forwards the mouse wheel event to the enclosing scrollpane once the inner
 * scrollpane's vertical scrollbar has reached its top or bottom. It records the scrollbar value
 * after each mouse wheel event, and only propagates the event to the enclosing scrollpane if
 * both the previous and the current value are at the limit in the scroll direction.
 */
public final class EnhancedMouseWheelScroller implements MouseWheelListener {

	private final JScrollPane scrollPane;
	// Scrollbar value recorded after the last mouse wheel event.
	private int previousValue;
	
	private EnhancedMouseWheelScroller(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
		previousValue = scrollPane.getVerticalScrollBar().getValue();
	}
	
	public static void install(JScrollPane scrollPane) {
		scrollPane.addMouseWheelListener(new EnhancedMouseWheelScroller(scrollPane));
	}
	
	public static void installForAllDescendants(Container container) {
		// Installs a separate listener on every nested scrollpane found.
		List<JScrollPane> descendantScrollPanes = new DescendantComponentsRetriever(container).getAllOfType(JScrollPane.class);
		descendantScrollPanes.forEach(EnhancedMouseWheelScroller::install);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent evt) {
		// Find the parent scrollpane (if one exists).
		Component parent = scrollPane.getParent();
		// Walks all ancestors, not just the direct parent, since viewports and panels sit between
		// nested scrollpanes.
		while (!(parent instanceof JScrollPane)) {
			if (parent == null) {
				// No enclosing scrollpane.
				return;
			}
			
			parent = parent.getParent();
		}
		
		JScrollBar bar = scrollPane.getVerticalScrollBar();
		// Scrollbar value at the top or bottom, depending on the scroll direction.
		int limit = evt.getWheelRotation() < 0 ? 0 : bar.getMaximum() - bar.getVisibleAmount();
		// Only allow the event to propagate to the parent if the scrollbar has been scrolled
		// to the limit.
		if (previousValue == limit && bar.getValue() == limit) {
			// Coordinates are converted because the event is re-dispatched to a different
			// component.
			parent.dispatchEvent(SwingUtilities.convertMouseEvent(scrollPane, evt, parent));
		}
		// Set the previous value.
		previousValue = bar.getValue();
	}
}
