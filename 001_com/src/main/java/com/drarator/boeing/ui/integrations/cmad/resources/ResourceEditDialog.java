/*
 * Dialog that shows a ResourceDefinitionModel as a tree of ResourceDefNode rows, which the user
 * can select for creation, filter, and remap to existing resources. The constructor first builds
 * the layout and registers itself in RsrcPropEditDialog._resourceCreationDialog, which nodes use
 * to request repaints. It then builds the tree, and that order is required because
 * setResourceModel places the tree in the scroll pane that initGraphics creates. The usage
 * checkbox and the name field each rebuild the tree with a single filter, so the latest action
 * replaces the other's filter. After the dialog closes, the caller invokes
 * finalizeModelSelectionSettings.
 */
package com.drarator.boeing.ui.integrations.cmad.resources;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.trees.ResourceAndSetTreeData;
import com.drarator.aurora.ui.logic.trees.ResourceSetTreeData;
import com.drarator.aurora.ui.logic.trees.ResourceTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionModel;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;
import com.drarator.boeing.ui.integrations.cmad.ImportDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ResourceEditDialog extends ImportDialog
	{
	/** Central visual components */
	protected DraggableResourceTree _tree;
	protected JScrollPane _treePane;

	
	public ResourceEditDialog(ResourceDefinitionModel model)
		{
		super(GuiFacade.getMainWindow(), "Create Missing Resources", true, CloseOption.OK, CloseOption.OK);
		// The window's close button does nothing, so the dialog is left only through its own
		// controls.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		initGraphics();
		// A static reference read by ResourceDefNode.toggleSelection. The most recently
		// constructed dialog replaces any earlier one.
		RsrcPropEditDialog._resourceCreationDialog = this;
		
		setResourceModel(model);
		}
	
	@Override
	protected void initGraphics()
		{
		super.initGraphics();
		
		JPanel primaryPanel = getCentralPanel();
		
		_treePane = new JScrollPane();
		primaryPanel.add(_treePane, BorderLayout.CENTER);
		
		// Filter checkbox
		JCheckBox checkBox = new JCheckBox("Only show required resources");
		checkBox.addActionListener(new UsageFilterToggleListener());
		// Starts unchecked, matching the unfiltered tree that setResourceModel builds.
		checkBox.setSelected(false);
		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.add(checkBox);
		primaryPanel.add(checkBoxPanel, BorderLayout.NORTH);
		
		// Text input box
		JPanel filterInputPanel = new JPanel(new BorderLayout(3, 0));
		filterInputPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
		filterInputPanel.add(new JLabel("Filter:"), BorderLayout.WEST);
		JTextField filterInputField = new JTextField();
		// FilterControl registers itself on the field's document in its constructor, so no
		// reference to it needs to be kept.
		new FilterControl(filterInputField);
		filterInputPanel.add(filterInputField);
		primaryPanel.add(filterInputPanel, BorderLayout.SOUTH);
		
		// Called last, so every panel added above already exists when it runs.
		HighlightedDialog.makeChildrenMatch(_centralPanel);
		}
	
	protected class UsageFilterToggleListener implements ActionListener
		{
		@Override
		public void actionPerformed(ActionEvent e)
			{
			// When checked, only resources with at least one user are shown. When unchecked, the
			// tree is rebuilt with no filter at all, so any text still in the filter field stops
			// applying.
			if (((JCheckBox)e.getSource()).isSelected())
				{
				ResourceModelConverter.ResourceTreeFilter filter = new ResourceModelConverter.UsageFilter();
				_tree.rebuildTree(filter);
				}
			else
				_tree.rebuildTree(null);
			}
		}
	
	/**
	 * Change the model.
	 *
	 * @param model	The new model.
	 */
	private void setResourceModel(ResourceDefinitionModel model)
		{		
		// A null filter builds the complete tree.
		ResourceModelConverter.ResourceTreeFilter filter = null;		
		_tree = new DraggableResourceTree(model, filter);
		
		
		// A row height of zero makes JTree ask the renderer for each row's height, which leaves
		// room for the extra mapping label.
		_tree.setRowHeight(0);
		_tree.setCellRenderer(new MyResourceTreeCellRenderer());
		
		// Adds a remap entry to the node popup menu for instance packets.
		_tree.getNodeSelectionListener().addCustomPopupMenuActionProvider(new MyCustomPopupMenuActionProvider());
		
		_treePane.setViewportView(_tree);
		}
	
	protected void finalizeModelSelectionSettings()
		{
		// Only nodes reachable from the current model root are finalized.
		ResourceDefNode root = (ResourceDefNode)_tree.getModel().getRoot();
		root.finalizeCreationSettingsRecursive();
		}

	
	/**
	 * Control that manages the text input box for name-based filtering.
	 */
	private class FilterControl implements DocumentListener
		{
		private final JTextField _filterInputField;
		private FilterControl(JTextField filterInputField)
				{
				_filterInputField = filterInputField;
				_filterInputField.getDocument().addDocumentListener(this);
				}
			@Override
			public void changedUpdate(DocumentEvent e){}
			@Override
			public void insertUpdate(DocumentEvent e)
				{
				handleTextChange();
				}
			@Override
			public void removeUpdate(DocumentEvent e)
				{
				handleTextChange();
				}
			private void handleTextChange()
				{
				// Every edit rebuilds the whole tree from this text alone, dropping the usage
				// filter even if the checkbox remains checked. Empty text matches every name,
				// because indexOf of an empty string is 0.
				ResourceModelConverter.ResourceTreeFilter filter = new ResourceModelConverter.NameBasedResourceTreeFilter(_filterInputField.getText());
				_tree.rebuildTree(filter);
				}
		}
	
	
	private class MyCustomPopupMenuActionProvider implements NodeSelectionListener.I_CustomPopupMenuActionProvider
		{
		@Override
		public List<AbstractAction> getActions(TreePath path)
			{
			List<AbstractAction> actions = new ArrayList<AbstractAction>();
			
			ResourceDefNode node = (ResourceDefNode)path.getLastPathComponent();
			ResourceDefinitionPacket packet = node.getUserObject();
			
			// Non-instance packets get an empty list, so no remap entry appears for them.
			if (packet.isInstance())
				actions.add(new ShowResourceSelectionDialogAction(node));
			
			return actions;
			}
		}
	
	
	private class ShowResourceSelectionDialogAction extends AbstractAction
		{
		private final ResourceDefNode _node;

		private ShowResourceSelectionDialogAction(ResourceDefNode node)
			{
			super("Remap resource");
			
			_node = node;
			}
		
		@Override
		public void actionPerformed(ActionEvent e)
			{
			TreePanelData treeData = createResourceTree();
			
			// Only the first chosen element is used when several are returned.
			List<GuiModelElementWrapper> selResources = GuiUtil.createTreeSelectionWindow("Select Resource", treeData, true);
			if (selResources != null && selResources.size() > 0)
				{
				GuiModelElementWrapper selected = selResources.get(0);
				// Resources and resource sets that are not instances are ignored without notice,
				// as are any other wrapper types.
				if (isValidSelection(selected))
					{
					ResourceDefinitionPacket packet = _node.getUserObject();
					// The packet now refers to the chosen element by its unique name. The renderer
					// shows that element's descriptive name after an arrow once the node is
					// reloaded.
					packet.setId(selected.getUniqueName());
					
					((DefaultTreeModel)_tree.getModel()).reload(_node);
					}
				}
			}
		
		private TreePanelData createResourceTree()
			{
			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
			ResourceSetTreeData resourceSetTree = dataModel.getResourceSetTreeData();
			ResourceTreeData resourceTree = dataModel.getResourceTreeData();
			
			// Merges the resource tree and the resource set tree into one picker, so either kind
			// can be chosen.
			return new ResourceAndSetTreeData(resourceTree, resourceSetTree, false);
			}
		
		private boolean isValidSelection(GuiModelElementWrapper selected)
			{
			if (selected instanceof ResourceWrapper)
				return (((ResourceWrapper) selected).isInstance());
			else if (selected instanceof ResourceSetWrapper)
				return (((ResourceSetWrapper) selected).isInstance());
			else
				return false;
			}
		}


	
	
	
	/**
	 * Renderer class for the tree used for resource selection.
	 */
	private class MyResourceTreeCellRenderer extends ResourceTreeCellRenderer
		{
		private JLabel _label2;
		
		private MyResourceTreeCellRenderer()
			{
			// One extra label is appended after the base renderer's content and reused for every
			// row.
			add(_label2 = new JLabel());
			
			_label2.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
			}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,  boolean hasFocus)
			{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			ResourceDefNode node = (ResourceDefNode)value;
			
			String mappedTo = getMappedToResource(node);
			if (mappedTo != null)
				{
				_label2.setText(mappedTo);
				_label2.setIcon(GuiUtil.RIGHT_ARROW);
				// Follows the base renderer's selected and unselected colours, so the mapping text
				// matches the row it belongs to.
				_label2.setForeground(sel ? _selectedFgColor : _unselectedFgColor);
				}
			else
				{
				// Cleared for each row without a mapping, because the single renderer component is
				// shared by all rows and would otherwise show stale text.
				_label2.setText("");
				_label2.setIcon(null);
				}
			
			return this;
			}
		
		private String getMappedToResource(ResourceDefNode node)
			{
			ResourceDefinitionPacket packet = node.getUserObject();
			if (packet.isInstance())
				{
				Identifier id = packet.getId();
				if (id != null)
					{
					SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
					return dataModel.getElement(id).getDescriptiveName();
					}
				}
			
			return null;
			}
		}
	}
