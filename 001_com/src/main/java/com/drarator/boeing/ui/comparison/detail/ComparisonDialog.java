/*
 * Modal dialog over the main window that shows a comparison editor in a "Tabular Comparison" tab
 * with OK and Cancel buttons, plus a "Tree Comparison" tab built from the same editor. The editor
 * is put into cache mode when the dialog is constructed. OK calls closing() on the editor and
 * hides the dialog without asking. Cancel and the window's close button share one action: if a
 * caching editor has changes, it asks for confirmation, and on yes it calls cancelComparison
 * before hiding. Closing only hides the dialog; it is not disposed here.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.boeing.ui.comparison.drilldown.ComparisonNode;
import com.drarator.boeing.ui.comparison.drilldown.ComparisonTree;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

public class ComparisonDialog extends HighlightedDialog {
	ComparisonTableEditor _comparisonTable;
	
	public ComparisonDialog(ComparisonTableEditor comparisonTable) {
		super(GuiFacade.getMainWindow(), comparisonTable.getTabTitle(), true);
		_comparisonTable = comparisonTable;
		// Set before initGui, which builds the tree view from this editor.
		_comparisonTable.setInCacheMode(true);
		initGui();
	}
	
	protected void initGui() {
		JTabbedPane panes = new JTabbedPane();
		JPanel contentHusk = new JPanel(new BorderLayout());
		contentHusk.add(_comparisonTable, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout());
		
		JButton okButton = new JButton(new ExecuteChangesAction(this, "OK"));
		buttonPanel.add(okButton);
		CloseWindowAction cancelAction = new CancelChangesAction(this, "Cancel");
		JButton cancelButton = new JButton(cancelAction);
		buttonPanel.add(cancelButton);
		
		// The window is not hidden directly. Instead, the listener routes a close through the
		// cancel action, so the discard prompt can keep the dialog open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		ComparisonWindowListener windowListener = new ComparisonWindowListener(cancelAction);
		addWindowListener(windowListener); 
		
		contentHusk.add(buttonPanel, BorderLayout.SOUTH);
		// The tabbed pane becomes the content pane, and contentHusk, holding the editor above the
		// buttons, becomes its first tab.
		setContentPane(panes);
		
		panes.addTab("Tabular Comparison", contentHusk);
		panes.addTab("Tree Comparison", createTreeComparison(panes));
		pack();
	}
	
	protected JComponent createTreeComparison(JTabbedPane panes) {
		ComparisonTreeBuilder treeBuilder = new ComparisonTreeBuilder();
		List<ComparisonNode> comparison = treeBuilder.buildComparisonTree(_comparisonTable);
		ComparisonTree tree = new ComparisonTree(panes);
		return tree.createTreePanel(comparison);
	}
	
	protected class ComparisonWindowListener extends WindowAdapter { 
		CloseWindowAction _action;
		
		public ComparisonWindowListener(CloseWindowAction action) {
			_action = action;
		}
		
		public void windowClosing(WindowEvent e) 
		{ 
			super.windowClosing(e);
			// A null event is passed because none of the close actions read it.
			_action.actionPerformed(null);
		} 
	} 
	
	protected class CloseWindowAction extends AbstractAction {
		ComparisonDialog _client;
		/**
		 * True for Cancel and the window close, false for OK, which never prompts.
		 */
		boolean _checkForEdits;
		
		public CloseWindowAction(ComparisonDialog client, String text, boolean checkForEdits) {
			super(text);
			_checkForEdits = checkForEdits;
			_client = client;
		}
		
		/**
		 * Only YES in the confirm dialog goes on to close and discard; any other answer keeps the
		 * dialog open.
		 */
		public void actionPerformed(ActionEvent e) {
			if (_checkForEdits && _comparisonTable instanceof CachingComparisonTableEditor) {
				if (((CachingComparisonTableEditor) _comparisonTable).hasChanges()) {
					int result = JOptionPane.showConfirmDialog(ComparisonDialog.this, "You have made changes; are you sure that you want to discard them?");
					if (result != JOptionPane.YES_OPTION)
						return;
				}
			}
			
			completeClose();
		}
		
		protected void completeClose() {
			_client.setVisible(false);
		}
	}
	
	protected class CancelChangesAction extends CloseWindowAction {
		public CancelChangesAction(ComparisonDialog client, String text) {
			super(client, text, true);
		}
		
		/**
		 * Reached only after the confirmation, if any, was answered yes, so the comparison is
		 * cancelled just before the dialog hides.
		 */
		protected void completeClose() {
			_comparisonTable.cancelComparison();
			super.completeClose();
		}
	}
	
	protected class ExecuteChangesAction extends CloseWindowAction {
		public ExecuteChangesAction(ComparisonDialog client, String text) {
			super(client, text, false);
		}
		
		public void actionPerformed(ActionEvent e) {
			// closing() runs first; with _checkForEdits false, the base action then goes straight
			// to hiding the dialog.
			_comparisonTable.closing();
			super.actionPerformed(e);
		}
	}
}
