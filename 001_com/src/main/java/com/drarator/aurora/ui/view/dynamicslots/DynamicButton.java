/*
 * A button that holds a slot editor and a change listener, both null until the init methods set
 * them.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import javax.swing.JButton;

public class DynamicButton extends JButton {
	private static final long serialVersionUID = 1L;
	protected DynamicSlotEditor _editor = null;
	protected SlotChangeListener _listener = null;
	
	protected void initListener(SlotChangeListener listener) {
		_listener = listener;
	}
	
	protected void initSlotsEditor(DynamicSlotEditor editor) {
		_editor = editor;
	}


}
