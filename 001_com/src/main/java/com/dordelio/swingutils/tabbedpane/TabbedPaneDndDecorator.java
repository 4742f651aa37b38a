package com.dordelio.swingutils.tabbedpane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.plaf.TabbedPaneUI;

/**
 * Adds drag-to-reorder of tabs to a JTabbedPane; drag state lives in startIndex and currentIndex,
 * shared by every pane decorated by one instance.
 */
public class TabbedPaneDndDecorator {
	
	public enum DragType {
		/** While dragging, indicate the drop target with a white rectangle, and move the tab to the target when mouse is released. */
		MOVE_TAB_WHEN_MOUSE_RELEASED,
		/** Move tab to the target during dragging. */
		MOVE_TAB_DURING_DRAG
	}
	
	/** Determines target tab, and tells the decorator what to do (inserting component, etc.). */
	private interface CustomDragInteractions {
		void dragExitedTab( JTabbedPane tabbedPane );
		void dragEnteredTab( JTabbedPane tabbedPane );
		void dragEnded( MouseEvent evt );
	}

	public interface TabMovedCallback {
		/** Called after a tab is moved from indexBefore to indexAfter. */
		void tabMoved(int indexBefore, int indexAfter);
	}

	// Non-final fields.
	
	private DragType dragType;
	/**
	 * Tested with a tab index; null means every tab may move.
	 */
	private Predicate<Integer> canMoveTabPredicate;
	private TabMovedCallback tabMovedCallback;
	
	// Non-final fields which persist drag information.
	
	private int startIndex = -1;
	/**
	 * Tab index under the mouse during a drag, -1 when over no tab or not yet known.
	 */
	private int currentIndex = -1;
	
	public TabbedPaneDndDecorator(DragType dragType) {
		this.dragType = dragType;
	}
	
	public void setCanMoveTabPredicate( Predicate<Integer> canMoveTabPredicate ) {
		this.canMoveTabPredicate = canMoveTabPredicate;
	}

	public void setTabMovedCallback( TabMovedCallback tabMovedCallback ) {
		this.tabMovedCallback = tabMovedCallback;
	}

	public void decorate( JTabbedPane tabbedPane ) {
		// Each decorate call builds its own listener, so decorating one pane twice reacts to each
		// event twice.
		CustomDragInteractions customDragInteractions = 
				( dragType == DragType.MOVE_TAB_WHEN_MOUSE_RELEASED 
					? new MoveTabWhenMouseReleased() 
					: new MoveTabDuringDrag() );
		DragInteractionListener dragInteractionListener = new DragInteractionListener( customDragInteractions );
		tabbedPane.addMouseListener( dragInteractionListener );
		tabbedPane.addMouseMotionListener( dragInteractionListener );
	}
	
	private boolean tabCanMove( int index ) {
		// If there is no predicate, then everything can move.
		if ( canMoveTabPredicate != null && ! canMoveTabPredicate.test( index ) )
			return false;
		return true;
	}
	
	private void moveTab(JTabbedPane pane, int src, int dst) {
		// Every tab property is read before removal, since remove(src) discards them along with
		// the tab.
		Component comp = pane.getComponentAt(src);
		String label = pane.getTitleAt(src);
		Icon icon = pane.getIconAt(src);
		Icon disabled = pane.getDisabledIconAt(src);
		String tooltip = pane.getToolTipTextAt(src);
		boolean enabled = pane.isEnabledAt(src);
		int keycode = pane.getMnemonicAt(src);
		int mnemonicLoc = pane.getDisplayedMnemonicIndexAt(src);
		Color fg = pane.getForegroundAt(src);
		Color bg = pane.getBackgroundAt(src);
		// After removal, indexes above src shift down by one; dst is used as given, so dragging
		// tab 1 onto tab 3 places it at index 3 of the shortened list.
		pane.remove(src);
		// Tab component set with setTabComponentAt is not copied, so a custom tab renderer is lost
		// by the move.
		pane.insertTab(label, icon, comp, tooltip, dst);
		pane.setDisabledIconAt(dst, disabled);
		pane.setEnabledAt(dst, enabled);
		pane.setMnemonicAt(dst, keycode);
		pane.setDisplayedMnemonicIndexAt(dst, mnemonicLoc);
		pane.setForegroundAt(dst, fg);
		pane.setBackgroundAt(dst, bg);
		if (tabMovedCallback != null) {
			tabMovedCallback.tabMoved(src, dst);
		}
	}

	/** Interprets mouse events on the tabbed pane, and relegates the action to {@link DragInteractionListener#customDragInteractions}. */
	private class DragInteractionListener extends MouseAdapter {
		
		private CustomDragInteractions customDragInteractions;
		private Cursor previousCursor;
		
		private DragInteractionListener( CustomDragInteractions customDragInteractions ) {
			this.customDragInteractions = customDragInteractions;
		}
		
		@Override
		public void mousePressed( MouseEvent e ) {
            if( ! e.isPopupTrigger() ) {
                JTabbedPane tabbedPane = (JTabbedPane)e.getSource();
                // A press outside any tab or on a tab the predicate forbids leaves startIndex at
                // -1, which makes mouseDragged ignore the drag.
                startIndex = tabbedPane.indexAtLocation( e.getX(), e.getY() );
                if ( startIndex != -1 && !tabCanMove( startIndex )) {
                	startIndex = -1;
                }
            }
            // Reset on every press so the first drag event always counts as entering a tab.
            currentIndex = -1;
		}
		
		@Override
		public void mouseReleased( MouseEvent e ) {
			JTabbedPane tabbedPane = (JTabbedPane)e.getSource();
			// Runs before the indexes are cleared because the drag strategy reads startIndex and
			// currentIndex.
			customDragInteractions.dragEnded( e );
			startIndex = -1;
			currentIndex = -1;
			// previousCursor is null if no drag happened, which sets the cursor back to the
			// inherited default.
			tabbedPane.setCursor( previousCursor );
			previousCursor = null;
		}
		
		@Override
		public void mouseDragged( MouseEvent e ) {
			if ( startIndex == -1 ) return;
			JTabbedPane tabbedPane = (JTabbedPane)e.getSource();
			
			// The original cursor is saved only on the first drag event, so later events don't
			// overwrite it with the move cursor.
			if ( previousCursor == null ) {
				previousCursor = tabbedPane.getCursor();
				tabbedPane.setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
			}
			
			int index = tabbedPane.indexAtLocation( e.getX(), e.getY() );
			if ( index != currentIndex ) {
				// Fires on every change of tab, including into or out of -1, so the old highlight
				// is cleared before the next one.
				customDragInteractions.dragExitedTab( tabbedPane );
				currentIndex = index;
			}
			
			// Don't allow dragging to enter the start tab, as the start tab doesn't move.
			if ( currentIndex != -1 && currentIndex != startIndex && tabCanMove( currentIndex )) {
				customDragInteractions.dragEnteredTab( tabbedPane );
			}
		}
		
	}

	/** Implements {@link CustomDragInteractions} using rectangle drawing and moving on mouse release. */
	private class MoveTabWhenMouseReleased implements CustomDragInteractions {
		
		@Override
		public void dragExitedTab( JTabbedPane tabbedPane ) {
			// Repaints the old tab area to wipe the rectangle drawn straight onto the pane's
			// graphics.
			clearRectangle( tabbedPane );
		}
		
		@Override
		public void dragEnteredTab( JTabbedPane tabbedPane ) {
			drawRectangle( tabbedPane );
		}
	
		@Override
		public void dragEnded( MouseEvent evt ) {
			JTabbedPane tabbedPane = (JTabbedPane)evt.getSource();
			if( ! evt.isPopupTrigger() ) {
				// The target is taken from the release point, not from currentIndex, so a release
				// off the tabs moves nothing.
				int endIndex = tabbedPane.indexAtLocation( evt.getX(), evt.getY() );
				if ( startIndex != -1 && endIndex != -1
						&& startIndex != endIndex) {

					// Don't drag to/from tabs that we explicitly disallow moving.
					if (tabCanMove(startIndex) && tabCanMove(endIndex)) {
						moveTab(tabbedPane, startIndex, endIndex);
						// Selects the moved tab at its new position.
						tabbedPane.setSelectedIndex(endIndex);
					}
				}
			}
			clearRectangle(tabbedPane);
		}
	
		private void clearRectangle( JTabbedPane tabbedPane ) {
			// Nothing drawn when no tab was entered.
			if ( currentIndex == -1 ) return;
			TabbedPaneUI ui = tabbedPane.getUI();
			Rectangle rect = ui.getTabBounds( tabbedPane, currentIndex );
			tabbedPane.repaint( rect );
		}
		
		private void drawRectangle( JTabbedPane tabbedPane ) {
			TabbedPaneUI ui = tabbedPane.getUI();
			Rectangle rect = ui.getTabBounds( tabbedPane, currentIndex );
			// Drawn outside paint, so any repaint of the pane erases it; width and height minus 1
			// keep the outline inside the tab bounds.
			Graphics graphics = tabbedPane.getGraphics();
			graphics.setColor( Color.white );
			graphics.drawRect( rect.x, rect.y, rect.width - 1, rect.height - 1 );
		}
		
	}

	/** Implements {@link CustomDragInteractions} using tab movement during drag. */
	private class MoveTabDuringDrag implements CustomDragInteractions {
		
		@Override
		public void dragExitedTab( JTabbedPane tabbedPane ) {}
		
		@Override
		public void dragEnteredTab( JTabbedPane tabbedPane ) {
			// Swaps step by step: each tab entered gets the dragged tab, so dragging from 0 to 2
			// passes through 1 first.
			moveTab( tabbedPane, startIndex, currentIndex );
			tabbedPane.setSelectedIndex( currentIndex );
			
			// Update start index to reflect the new location of the start tab.
			startIndex = currentIndex;
			// Clear the current index, since while the mouse may still be over the same index,
			// we assume that the user will have to move the mouse in order to re-trigger entering
			// the tab again.  This prevents very quick back-and-forth tab swapping.
			currentIndex = -1;
		}
	
		@Override
		public void dragEnded( MouseEvent evt ) {}
	
	}
	
}
