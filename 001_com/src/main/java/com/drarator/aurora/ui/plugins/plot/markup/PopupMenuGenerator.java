/*
 * Builds the right-click menu for one markup component: four z-order items tied to the shared
 * ZOrderManager, a copy item, and a remove item that asks the layer's logic to drop the
 * component's shape. The z-order items are enabled from a snapshot that the manager takes when the
 * menu is created, and their listeners later act on that same snapshot.
 */
package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.ui.plugins.plot.markup.actions.CopyMarkupToClipboardAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class PopupMenuGenerator {
	private final MarkupLayer _layer;
	private final MarkupComponent _component;
	private final ZOrderManager _zom;

	public PopupMenuGenerator(MarkupLayer layer, MarkupComponent component,
			ZOrderManager zom) {
		_layer = layer;
		_component = component;
		_zom = zom;
	}

	public JPopupMenu createPopupMenu() {
		// Create actions for z-order manipulation
		JMenuItem bringToFront = new JMenuItem("Bring to Front");
		bringToFront.addActionListener(new ChangeOrderingListener(true, true));
		JMenuItem bringForward = new JMenuItem("Bring Forward");
		bringForward
				.addActionListener(new ChangeOrderingListener(true, false));
		JMenuItem sendBackward = new JMenuItem("Send Backward");
		sendBackward
				.addActionListener(new ChangeOrderingListener(false, false));
		JMenuItem sendToBack = new JMenuItem("Send to Back");
		sendToBack.addActionListener(new ChangeOrderingListener(false, true));

		// Enable actions based on existing ordering
		_zom.reset();
		bringToFront.setEnabled(_zom.canBringToFront(_component));
		bringForward.setEnabled(_zom.canBringForward(_component));
		sendToBack.setEnabled(_zom.canSendToBack(_component));
		sendBackward.setEnabled(_zom.canSendBackward(_component));

		JMenuItem copy = new JMenuItem(new CopyMarkupToClipboardAction(
				_component.getShape(), _layer.getLogic()));

		// Create an action for deleting markup
		JMenuItem delete = new JMenuItem("Remove");
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_layer.getLogic().removeMarkupShape(_component.getShape());
			}
		});

		// Create the popup
		JPopupMenu menu = new JPopupMenu();
		menu.add(bringToFront);
		menu.add(bringForward);
		menu.add(sendBackward);
		menu.add(sendToBack);
		menu.add(new JPopupMenu.Separator());
		menu.add(copy);
		menu.add(delete);
		return menu;
	}

	/**
	 * Maps its two flags to the four z-order moves. The forward flag picks a move toward the
	 * front, and the full flag picks going all the way rather than one overlapping step, so (true,
	 * false) calls bringForward.
	 */
	private class ChangeOrderingListener implements ActionListener {
		private final boolean _forward;
		private final boolean _full;

		public ChangeOrderingListener(boolean forward, boolean full) {
			_forward = forward;
			_full = full;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (_forward) {
				if (_full) {
					_zom.bringToFront(_component);
				} else {
					_zom.bringForward(_component);
				}
			} else {
				if (_full) {
					_zom.sendToBack(_component);
				} else {
					_zom.sendBackward(_component);
				}
			}
			// Repaint so the new stacking shows at once.
			_component.repaint();
		}
	}
}
