/*
 * Shows a new popup menu on a component whenever a mouse press or release is the platform's popup
 * trigger. attach registers a manager as the component's mouse listener and gives tables a default
 * interceptor. The interceptor can veto a trigger before the callback fills the menu. Both press
 * and release are checked because platforms differ in which one reports the trigger.
 */
package com.dordelio.swingutils.popupmenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class PopupMenuManager extends MouseAdapter {
	
	private final ICallback _callback;
	private PopupTriggerInterceptor popupTriggerInterceptor;
	
	private PopupMenuManager(ICallback callback) {
		_callback = callback;
	}
	
	public static PopupMenuManager attach(JComponent component, ICallback callback) {
		PopupMenuManager manager = new PopupMenuManager(callback);
		if (component instanceof JTable) {
			manager.setPopupTriggerInterceptor(new DefaultTablePopupTriggerInterceptor());
		}
		component.addMouseListener(manager);
		return manager;
	}

	public void setPopupTriggerInterceptor(PopupTriggerInterceptor popupTriggerInterceptor) {
		this.popupTriggerInterceptor = popupTriggerInterceptor;
	}

	@Override
    public void mousePressed(MouseEvent e) {
        maybeShowPopupMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    	maybeShowPopupMenu(e);
    }

    private void maybeShowPopupMenu(MouseEvent e) {
        // A null interceptor accepts every trigger. A set interceptor runs only after
        // isPopupTrigger is true, so side effects such as changing the table selection happen only
        // for real triggers.
        if (e.isPopupTrigger() && (popupTriggerInterceptor == null || popupTriggerInterceptor.isValidPopupTrigger(e))) {
    		showPopupMenu(e);
        }
    }
    
    private void showPopupMenu(MouseEvent e) {
		JPopupMenu popupMenu = new JPopupMenu();
		_callback.populatePopupMenu(popupMenu, e);
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
	
    
    
	public interface ICallback {
		/**
		 * Called by the PopupMenuManager to populate the popup menu for the MouseEvent.
		 * @param evt The MouseEvent that triggered the display of the popup menu.
		 */
		public void populatePopupMenu(JPopupMenu popup, MouseEvent evt);
	}
	
	
	
	public interface PopupTriggerInterceptor {
		public boolean isValidPopupTrigger(MouseEvent evt);
	}
	
}
