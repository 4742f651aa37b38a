/*
 * Shows a modeless dialog in which the user ticks UI-defaults providers in a checkbox tree and
 * saves the ticked ones as user defaults. The tree comes from UIDefaultsManager.buildTreeNodes and
 * stays fully expanded. A listener unticks other providers with the same relative file name
 * whenever one is ticked. On OK, the ticked provider nodes are gathered and the entries already
 * stored on the MetaServer are listed. The user must confirm the resulting erasures and overwrites
 * before UIDefaultsManager.saveAll runs, while Cancel and Escape simply dispose the dialog.
 */
package com.drarator.aurora.ui.view.defaults;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.actions.KeepWaitingMessageTimeoutIntervention;
import com.drarator.aurora.ui.view.helpers.CheckBoxTreeEnhancer;
import com.drarator.aurora.ui.view.helpers.CheckBoxTreeSimpleEvent;
import com.drarator.aurora.ui.view.helpers.CheckBoxTreeSimpleListener;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

@Deprecated
public class SaveUIDefaultsDialog extends JDialog {
	private static final long serialVersionUID = -1805857932275618932L;
	/**
	 * Created in init; the listener reads its model root to find nodes that share a file name.
	 */
	private JTree _tree;
	private CheckBoxTreeEnhancer _checkBoxEnhancer;
	/**
	 * Kept so the listener can untick paths directly through the enhancer's selection model.
	 */
	private CheckBoxTreeEnhancer.CheckTreeSelectionModel _checkBoxSelectionModel;
	
	/**
	 * Tree whose nodes can be expanded but never collapsed, so every checkbox stays visible after
	 * the expandAll in init.
	 */
	private static class UIDefaultsTree extends JTree {
		private static final long serialVersionUID = 1L;
		public UIDefaultsTree(TreeNode root) {
			super(root);
		}
		
		@Override
		protected void setExpandedState(TreePath path, boolean state) {
			// Collapse requests (state false) are dropped silently.
			if (state)
				super.setExpandedState(path, state);
		}
		
		/**
		 * Group nodes hold a plain String and show it unchanged. Every other node is cast to a
		 * provider and shown as "descriptive (file)". For example, a provider with relative file
		 * name F and descriptive name D shows as "D (F)".
		 */
		@Override
		public String convertValueToText(
				Object value, boolean selected, boolean expanded, 
				boolean leaf, int row, boolean hasFocus) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			if (node.getUserObject() instanceof String)
				return (String)node.getUserObject();
			
			UIDefaultsProvider<?> prov = (UIDefaultsProvider<?>)node.getUserObject();
			String descriptiveName = UIDefaultsDescriptiveNames.getDescriptiveName(prov.getRelativeFileName());
			return String.format("%s (%s)", descriptiveName, prov.getRelativeFileName());
		}
	}
	
	/**
	 * init must run before sizing and showing because it builds the content. The dialog is
	 * modeless, so setVisible returns at once.
	 */
	public static void showDialog(Window parent, SchedulingGui gui) {
		SaveUIDefaultsDialog dialog = new SaveUIDefaultsDialog(parent);
		dialog.init(gui);
		dialog.setSize(300, 500);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
	
	SaveUIDefaultsDialog(Window parent) {
		super(parent);
		setTitle("Save User Interface Defaults");
		setModalityType(ModalityType.MODELESS);
	}

	//////////////////////////////////////////////////////////////////////
	// Initialization
	//////////////////////////////////////////////////////////////////////

	private void init(SchedulingGui gui) {
		DefaultMutableTreeNode root = UIDefaultsManager.buildTreeNodes(gui);
		_tree = new UIDefaultsTree(root);
		// Expansion happens before the checkbox enhancer is attached, and the tree then refuses to
		// collapse.
		GuiUtil.expandAll(_tree);
		_checkBoxEnhancer = new CheckBoxTreeEnhancer(_tree);
		_checkBoxSelectionModel = _checkBoxEnhancer.getSelectionModel();
		// Registered once per dialog; it depends on _tree and _checkBoxSelectionModel, which are
		// set just above.
		_checkBoxEnhancer.addSimpleEventListener(new ReconcilingSelectionListener());
		
		JScrollPane scroll = new JScrollPane(_tree);
		scroll.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 0, 5),
				scroll.getBorder())
		);
		
		JPanel ccontent = new JPanel(new BorderLayout());
		ccontent.add(scroll);
		
		JPanel buttons = new JPanel();
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		// Gives OK the Cancel button's preferred size so the two buttons match.
		okButton.setPreferredSize(cancelButton.getPreferredSize());
		buttons.add(okButton);
		buttons.add(cancelButton);
		ccontent.add(buttons, BorderLayout.SOUTH);
		add(ccontent);

		okButton.addActionListener(okAction());
		cancelButton.addActionListener(cancelAction());

		// Enter fires OK. Escape is bound through the root pane's input and action maps to a
		// separate cancel action instance.
		getRootPane().setDefaultButton(okButton);
		getRootPane().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", cancelAction());
	}

	//////////////////////////////////////////////////////////////////////
	// Actions
	//////////////////////////////////////////////////////////////////////
	
	private Action okAction() {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { ok(); }
		};
	}
	
	private Action cancelAction() {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { cancel(); }
		};
	}

	/**
	 * Group (String) nodes among the ticked nodes are skipped, so only providers are saved. The
	 * dialog closes only after a confirmed save. If an IOException occurs, it goes to the client
	 * exception handler and the dialog stays open.
	 */
	private void ok() {
		try {
			List<UIDefaultsProvider<?>> selectedProviders = Lists.newArrayList();
			Iterable<Object> allSelectedNodes = _checkBoxEnhancer.getAllSelected();
			for (Object genericNode : allSelectedNodes) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)genericNode;
				if (node.getUserObject() instanceof UIDefaultsProvider<?>)
					selectedProviders.add((UIDefaultsProvider<?>)node.getUserObject());
			}
			if (checkOkToOverwrite(UIDefaultsManager.getUserDefaultsFile(), selectedProviders)) {
				// The second argument passed to saveAll is always an empty list here.
				UIDefaultsManager.saveAll(selectedProviders, Collections.<String>emptyList());
				dispose();
			}
		}
		catch (IOException e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
		}
	}
	
	/**
	 * Returns false after showing an error if the stored entries cannot be listed, and true if
	 * nothing is stored yet. Otherwise each stored entry goes to overwrite if a selected provider
	 * has the same file name, or to erase if not. For example, stored {a, b} with selected {b, c}
	 * gives "erase user defaults: a and overwrite: b". Only YES returns true; No, Cancel or
	 * closing the prompt return false.
	 */
	private boolean checkOkToOverwrite(File targetFile, List<UIDefaultsProvider<?>> selectedProviders) {
		List<String> newEntries = Lists.newArrayList();
		for (UIDefaultsProvider<?> provider : selectedProviders) {
			newEntries.add(provider.getRelativeFileName());
		}
		List<String> currentEntries = Lists.newArrayList();
		// Fills currentEntries in place; the boolean result reports only whether the MetaServer
		// answered.
		boolean success = UIDefaultsManager.listEntriesInUserFileOnMetaServer(new KeepWaitingMessageTimeoutIntervention(this), currentEntries);
		if (!success) {
			JOptionPane.showMessageDialog(
					this, 
					"Failed to contact MetaServer. Saving UI Defaults is not possible at this time.",
					"MetaServer Connection",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!currentEntries.isEmpty()) {
			List<String> overwriteList = Lists.newArrayList();
			List<String> eraseList = Lists.newArrayList();
			for (String currentEntry : currentEntries) {
				if (newEntries.contains(currentEntry))
					overwriteList.add(currentEntry);
				else
					eraseList.add(currentEntry);
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("<html>Saving will ");
			if (!eraseList.isEmpty()) {
				sb.append("erase user defaults:");
				for (String toErase : eraseList) {
					sb.append("<br>&nbsp;&nbsp;&nbsp;");
					sb.append(toErase);
				}
				sb.append("<br>");
			}
			if (!overwriteList.isEmpty()) {
				// The wording changes so that a message with both parts reads as one sentence.
				if (!eraseList.isEmpty())
					sb.append("and overwrite:");
				else
					sb.append("overwrite user defaults:");
				for (String toOverwrite : overwriteList) {
					sb.append("<br>&nbsp;&nbsp;&nbsp;");
					sb.append(toOverwrite);
				}
				sb.append("<br>");
			}
			sb.append("Continue?");
			int result = JOptionPane.showConfirmDialog(this, sb.toString(), "Overwrite Defaults", JOptionPane.YES_NO_CANCEL_OPTION);
			if (result == JOptionPane.YES_OPTION)
				return true;
			else
				return false;
		}
		return true;
	}
	
	private void cancel() {
		dispose();
	}
	
	//////////////////////////////////////////////////////////////////////
	// Other classes
	//////////////////////////////////////////////////////////////////////
	
	private class ReconcilingSelectionListener implements CheckBoxTreeSimpleListener {
		
		@Override
		public void selectionChanged(CheckBoxTreeSimpleEvent ev) {
			// Only ticking is reconciled; unticking leaves other nodes alone. The deselected set
			// is shared across all targets of one event. If two targets share a file name, the
			// first one processed stays ticked and the second, already unticked, is skipped.
			if (ev.selected) {
				Set<Object> deselected = Sets.newHashSet();
				for (Object node : ev.targets) {
					DefaultMutableTreeNode mnode = (DefaultMutableTreeNode)node;
					if (mnode.getUserObject() instanceof UIDefaultsProvider<?>) {
						if (!deselected.contains(mnode))
							reconcileSelected(mnode, deselected);
					}
				}
			}
		}

		/**
		 * Walks the whole tree depth-first and unticks every other provider node whose relative
		 * file name equals the selected one. Objects.equal treats two null names as equal.
		 */
		private void reconcileSelected(DefaultMutableTreeNode selected, Set<Object> deselected) {
			UIDefaultsProvider<?> selectedProv = (UIDefaultsProvider<?>)selected.getUserObject();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)_tree.getModel().getRoot();
			for (Enumeration<?> enumeration = root.depthFirstEnumeration(); enumeration.hasMoreElements(); ) {
				DefaultMutableTreeNode other = (DefaultMutableTreeNode)enumeration.nextElement();
				if (other.getUserObject() instanceof UIDefaultsProvider<?>) {
					if (other != selected) {
						UIDefaultsProvider<?> otherProv = (UIDefaultsProvider<?>)other.getUserObject();
						if (Objects.equal(selectedProv.getRelativeFileName(), otherProv.getRelativeFileName()))
							deselect(other, deselected);
					}
				}
			}
		}

		/**
		 * The node is recorded as deselected even when it was not ticked. The path is removed and
		 * the tree repainted only when the node is currently ticked.
		 */
		private void deselect(DefaultMutableTreeNode other, Set<Object> deselected) {
			deselected.add(other);
			TreePath selectionPath = new TreePath(other.getPath());
			if (_checkBoxSelectionModel.isPathSelected(selectionPath)) {
				_checkBoxSelectionModel.removeSelectionPath(selectionPath);
				_tree.repaint();
			}
		}
	}
}
