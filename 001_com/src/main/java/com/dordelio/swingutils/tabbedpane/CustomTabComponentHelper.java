package com.dordelio.swingutils.tabbedpane;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

/**
 * Help manage the rendering of a custom component on a tab of a tabbed pane.
 * <p>
 * The purpose of this class is to add functionality to a JTabbedPane component
 * which handles custom rendering of its tabs.  Namely, if a custom renderer
 * component is applied to a tab using {@link JTabbedPane#setTabComponentAt(int, Component) setTabComponentAt},
 * then the tab will not be selected when you click the custom rendering.
 * The 'trick' to getting it to work is to listen for mouse events on the custom tab rendering
 * component, and then call {@link javax.swing.SingleSelectionModel#setSelectedIndex(int) setSelectedIndex}
 * on the JTabbedPane's model, {@link JTabbedPane#getModel() getModel}.
 * </p>
 */
public class CustomTabComponentHelper {
	
	/**
	 * Add a tab to the given {@link JTabbedPane} with a custom tab component.
	 * The tab is created with an empty title, and the custom component renders it.
	 */
	public static void addTab( JTabbedPane tabbedPane, Component component, Component tabComponent ) {
		// First we create the tab, with no rendering component.
		tabbedPane.addTab( "", component );
		// addTab appends, so the new tab is always the last index.
		int tabIndex = tabbedPane.getTabCount() - 1;
		// Routed through setTabComponent so the new tab also gets the mouse listener that selects
		// it.
		setTabComponent( tabbedPane, tabIndex, tabComponent );
	}
	
	/**
	 * Set the renderer component for a specific tab of the given {@link JTabbedPane}.
	 * This encapsulates all the necessary logic for handling mouse selection of the renderer.
	 */
	public static void setTabComponent( JTabbedPane tabbedPane, int tabIndex, Component tabComponent ) {
		tabbedPane.setTabComponentAt( tabIndex, tabComponent );
		// Without this listener, clicks land on the custom component and the tab is never
		// selected; each call adds another listener.
		tabComponent.addMouseListener( new TabSelector( tabbedPane ) );
	}
	
	/**
	 * Implements {@link java.awt.event.MouseListener} for selection of tabs from mouse clicks.
	 */
	private static class TabSelector extends MouseAdapter {
		
		private JTabbedPane tabbedPane;
		
		private TabSelector( JTabbedPane tabbedPane ) {
			this.tabbedPane = tabbedPane;
		}
		
		/**
		 * When I press the mouse button, I set the selection model's selected index
		 * to the tab that I clicked on.
		 */
		@Override
		public void mousePressed( MouseEvent evt ) {
			// The index is looked up on every press rather than stored, so it stays right after
			// tabs are inserted, removed or moved.
			int tabIndex = getIndexOfClickedTab( evt );
			// If the component is no longer a tab component this passes -1, which the default
			// selection model takes as clearing the selection.
			tabbedPane.getModel().setSelectedIndex( tabIndex );
		}
		
		/**
		 * @return The index of the tab associated with the component that generated the given
		 * {@link MouseEvent}.  If the event was not fired from any of the rendering components
		 * associated with the tabbed pane, returns -1.
		 */
		private int getIndexOfClickedTab( MouseEvent evt ) {
			Component clickedComponent = evt.getComponent();
			// Compared by identity, so the first tab holding this exact component instance wins.
			for ( int tabIndex = 0; tabIndex < tabbedPane.getTabCount(); tabIndex++ ) {
				if ( tabbedPane.getTabComponentAt( tabIndex ) == clickedComponent ) {
					return tabIndex;
				}
			}
			return -1;
		}
		
	}
	
}
