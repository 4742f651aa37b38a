/*
 * Runs a supplied task on a SwingWorker thread while a modal dialog with an indeterminate progress
 * bar holds the event dispatch thread, then returns the task's result. The setters return this for
 * chaining and must be called before showProgressDialog, which reads them when it builds the
 * dialog. The worker's done() disposes the dialog, which ends the blocking setVisible call and
 * lets the caller collect the result.
 */
package com.dordelio.swingutils.progress;

import com.google.common.base.MoreObjects;

import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

public class ProgressDialogHelper<T> {

	private Supplier<T> _backgroundTask;
	private String _message;
	private Window _parent;
	private String _title;
	private boolean _allowUserToCloseDialog = true;
	/**
	 * When null, DefaultContentPaneBuilder lays out the dialog.
	 */
	private ContentPaneBuilder _contentPaneBuilder;
	
	public ProgressDialogHelper(Supplier<T> backgroundTask) {
		_backgroundTask = backgroundTask;
	}

	public ProgressDialogHelper<T> setMessage(String message) {
		_message = message;
		return this;
	}

	public ProgressDialogHelper<T> setParent(Window parent) {
		_parent = parent;
		return this;
	}

	public ProgressDialogHelper<T> setTitle(String title) {
		_title = title;
		return this;
	}
	
	public ProgressDialogHelper<T> preventUserFromClosingDialog() {
		_allowUserToCloseDialog = false;
		return this;
	}
	
	public ProgressDialogHelper<T> setContentPaneBuilder(ContentPaneBuilder contentPaneBuilder) {
		_contentPaneBuilder = contentPaneBuilder;
		return this;
	}
	
	/**
	 * Shows the progress dialog. This function will block until the background task is completed.
	 * It must be called from the EDT; otherwise a RuntimeException is thrown.
	 * @return The value returned by your background task, or null if it failed or was interrupted.
	 */
	public T showProgressDialog() {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException("You must run this function on the EDT");
		}

		JDialog progressDialog = buildProgressDialog();
		// The worker must be started before setVisible, because the modal setVisible call does not
		// return until done() disposes the dialog.
		MySwingWorker<T> swingWorker = new MySwingWorker<>(_backgroundTask, progressDialog);
		
		// Runs the background task on a SwingWorker thread.
		swingWorker.execute();
		// This will block until the JDialog is disposed, which is triggered
		// from MySwingWorker.done().
		progressDialog.setVisible(true);

		// Nothing cancels the worker here, so the task keeps running and its result is dropped.
		if (!swingWorker.isDone()) {
			// The user closed the dialog before the task finished.
			return null;
		}

		// get() wraps anything the task threw in ExecutionException. It is printed and null is
		// returned, the same value the caller gets for a task that returned null.
		try {
			return swingWorker.get();
		} catch (InterruptedException | ExecutionException exc) {
			exc.printStackTrace();
		}
		return null;
	}

	private JDialog buildProgressDialog() {
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);

		ContentPaneBuilder contentPaneBuilder = MoreObjects.firstNonNull(_contentPaneBuilder, 
				new DefaultContentPaneBuilder());
		
		JPanel contentPane = contentPaneBuilder.buildContentPane(progressBar, _message);
		
		// A null parent gives an ownerless dialog, and setLocationRelativeTo(null) then centres it
		// on the screen.
		JDialog progressDialog = new JDialog(_parent, _title);
		progressDialog.setContentPane(contentPane);
		// APPLICATION_MODAL blocks input to the application's other windows and makes
		// setVisible(true) wait until the dialog is hidden or disposed.
		progressDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		
		// Otherwise the JDialog default hides the dialog on close, which ends the modal wait
		// early.
		if (!_allowUserToCloseDialog) {
			progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}
		
		progressDialog.pack();
		progressDialog.setLocationRelativeTo(_parent);
		return progressDialog;
	}

	private static class MySwingWorker<T> extends SwingWorker<T, Void> {
		
		private Supplier<T> _backgroundTask;
		private JDialog _progressDialog;
		
		private MySwingWorker(Supplier<T> backgroundTask, JDialog progressDialog) {
			_backgroundTask = backgroundTask;
			_progressDialog = progressDialog;
		}
		
		@Override
		protected T doInBackground() throws Exception {
			return _backgroundTask.get();
		}
		
		/**
		 * SwingWorker calls done() on the EDT whether the task succeeded, failed or was cancelled.
		 */
		@Override
		protected void done() {
			// Close the progress dialog.
			SwingUtilities.invokeLater(_progressDialog::dispose);
		}
		
	}
	
	public static interface ContentPaneBuilder {
		public JPanel buildContentPane(JProgressBar progressBar, String message);
	}
	
	public static class DefaultContentPaneBuilder implements ContentPaneBuilder {

		@Override
		public JPanel buildContentPane(JProgressBar progressBar, String message) {
			JPanel contentPane = new JPanel(new MigLayout("wrap 1"));
			
			if (message != null) {
				contentPane.add(new JLabel(message));
			}
			// The bar fills the column width, is at least 200 wide and prefers a height of 20.
			contentPane.add(progressBar, "growx, w 200::, h :20:");
			return contentPane;
		}
		
	}
	
}
