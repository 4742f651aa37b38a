/*
 * Single shared registry, created on the first getInstance call through the holder class, that
 * picks parents for new dialogs and keeps lists of dialogs and frames to block; every method locks
 * on the instance.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Utility for controlling how the application's dialogs are created
 */
public class DialogManager {
	
	private final Stack<JDialog> _modalDialogs;
	private final List<JDialog> _dialogsToBlock;
	private final List<JFrame> _framesToBlock;
	
	private DialogManager() {
		_modalDialogs = new Stack<>();
		_dialogsToBlock = new ArrayList<>();
		_framesToBlock = new ArrayList<>();
	}
	
	private static class SingletonHolder {
		static DialogManager _instance = new DialogManager();
	}
	
	public static DialogManager getInstance() {
		return SingletonHolder._instance;
	}
	
	/**
	 * The most recently registered modal dialog that is still registered becomes the parent, so
	 * nested dialogs stack on one another; with none registered, the main window is used.
	 */
	public synchronized Window requestDialogParent() {
		if (_modalDialogs.size() > 0) {
			return _modalDialogs.peek();
		}
		return GuiFacade.getMainWindow();
	}
	
	public synchronized void registerModalDialog(JDialog dialog) {
		_modalDialogs.push(dialog);
	}
	
	public synchronized void unregisterModalDialog(JDialog dialog) {
		// Removes the dialog wherever it sits in the stack, not only from the top.
		_modalDialogs.remove(dialog);
	}
	
	public synchronized void addDialogToBlock(JDialog dialog) {
		_dialogsToBlock.add(dialog);
	}
	
	public synchronized void removeDialogToBlock(JDialog dialog) {
		_dialogsToBlock.remove(dialog);
	}
	
	public synchronized List<JDialog> getDialogsToBlock() {
		// Read-only view of the live list, so later additions and removals show through it.
		return Collections.unmodifiableList(_dialogsToBlock);
	}
	
	public synchronized void addFrameToBlock(JFrame frame) {
		_framesToBlock.add(frame);
	}
	
	public synchronized void removeFrameToBlock(JFrame frame) {
		_framesToBlock.remove(frame);
	}

	public synchronized List<JFrame> getFramesToBlock() {
		return Collections.unmodifiableList(_framesToBlock);
	}

}
