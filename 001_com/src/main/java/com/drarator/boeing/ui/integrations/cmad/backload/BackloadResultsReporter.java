/*
 * Shows backload results in a dialog as a tree when a "ReportCmadBackloadResultsMsg" arrives on
 * the GUI dispatcher, and reopens the last results on "ReviewLastCmadBackloadResultsMsg".
 * TreeModelBuilder turns the sorted results into phase nodes, result nodes, attribute nodes and
 * detail description nodes, pruning them by the toolbar's job filter and the configured detail
 * filter. Each call to showReport overwrites the shared component fields, so ToolBarControl and
 * the key actions capture their own dialog's tree and buttons when they are created. Toolbar
 * buttons rebuild, expand or collapse the tree; Ctrl+C copies a node's text and Ctrl+F opens a
 * find dialog over the same rendered text.
 */
package com.drarator.boeing.ui.integrations.cmad.backload;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.view.find.FindDialog;
import com.drarator.aurora.ui.view.find.FindParameters;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.find.TreeFindStrategy;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResult;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class BackloadResultsReporter implements Subscriber {
	private static final String FRAME_TITLE = "Backload Results";
	private static final String DETAIL_DESCRIPTION_FORMAT = "%s: %s";
	/**
	 * Supplies the prefix of a detail description's rendered text, for example ERROR with text "x"
	 * renders as "Error: x" through DETAIL_DESCRIPTION_FORMAT.
	 */
	private static final Map<BackloadResultDetail.DetailType,String> DETAIL_TYPE_TRANSLATIONS;
	static {
		DETAIL_TYPE_TRANSLATIONS = new HashMap<BackloadResultDetail.DetailType,String>();
		DETAIL_TYPE_TRANSLATIONS.put(BackloadResultDetail.DetailType.ERROR, "Error");
		DETAIL_TYPE_TRANSLATIONS.put(BackloadResultDetail.DetailType.WARNING, "Warning");
		DETAIL_TYPE_TRANSLATIONS.put(BackloadResultDetail.DetailType.INFO, "Info");
	}
	
	/**
	 * A null job filter stands for the "All" radio button; see initActiveFilter.
	 */
	private static enum JobFilter {ERRORS, PROBLEMS}
	private static final Color ORANGE = new Color(246, 123, 0);
	private static final Color GREEN = new Color(0, 170, 0);
	
	private JToolBar _toolBar;
	private JRadioButton _allRadioBtn;
	private JRadioButton _problemsRadioBtn;
	private JRadioButton _errorsRadioBtn;
	private JButton _configDetailsBtn;
	private JButton _expandAllBtn;
	private JButton _collapseAllBtn;
	
	private JTree _tree;
	private final TreeModelBuilder _tmb = new TreeModelBuilder();
	
	/**
	 * Stays null until a report message carries a non-null list; a report with a null list resets
	 * it, after which review requests show nothing.
	 */
	private List<BackloadResult> _results = null;
	
	private DetailsConfigurationPanel _detailsConfigPanel;
	private FindDialog _findDialog;
	private JTree _findDialogTree;
	
	/**
	 * Register for message notifications
	 */ 
	public BackloadResultsReporter() {
		GuiMessageHandler gmh = GuiFacade.getDispatcher();
		gmh.subscribeToMessage("ReportCmadBackloadResultsMsg", this);
		gmh.subscribeToMessage("ReviewLastCmadBackloadResultsMsg", this);		
	}
	
	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		if ("ReportCmadBackloadResultsMsg".equals(msg.getMsgName())) {
			@SuppressWarnings("unchecked")
			List<BackloadResult> results = (List<BackloadResult>)msg.getField("BackloadResults");
			if(results != null) {
				// Copies the list so that sorting does not reorder the list held by the message;
				// the sort order is kept within each phase node of the tree.
				_results = new ArrayList<BackloadResult>(results);
				Collections.sort(_results, new BackloadResultSorter());				
				showReport();
			} else {
				_results = null;
			}			
		} else { // Message is a request to review the last results
			if(_results != null) {
				showReport();
			}
		}
		return true; // Consider all messages handled.
	}
	
	/**
	 * Builds a fresh, non-modal dialog on every call, so several report dialogs can be open at
	 * once while sharing this object's fields.
	 */
	private void showReport() {
		HighlightedDialog frame = new HighlightedDialog(GuiFacade.getMainWindow(), FRAME_TITLE, false);
		frame.setSize(800, 600);
		
		JPanel panel = new JPanel(new BorderLayout());
		
		// The toolbar must exist before buildTree, because building the model reads the radio
		// buttons to pick the job filter.
		buildToolBar();
		panel.add(_toolBar, BorderLayout.NORTH);		

		buildTree();
		// Created only after the toolbar and tree, since its fields snapshot the components that
		// were just assigned; it needs no reference because it registers itself as listener.
		new ToolBarControl();
		panel.add(new JScrollPane(_tree));
		
		prepareFindDialogSupport(panel);
		
		frame.setContentPane(panel);
		frame.setLocationRelativeTo(GuiFacade.getMainWindow());
		// Showing the dialog is deferred to the event thread after the current work has finished.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				frame.setVisible(true);
			}
			
		});
			
	}	
	
	private void buildToolBar() {
		_toolBar = new JToolBar();
		_toolBar.setFloatable(false);
		_toolBar.add(new JLabel("Show jobs:"));
		
		_allRadioBtn = new JRadioButton("All");
		_problemsRadioBtn = new JRadioButton("Problems");
		_errorsRadioBtn = new JRadioButton("Errors");
		JRadioButton[] radioButtons = new JRadioButton[] {_allRadioBtn, _problemsRadioBtn, _errorsRadioBtn};
		ButtonGroup bg = new ButtonGroup();
		for(JRadioButton radioBtn : radioButtons) {
			_toolBar.add(radioBtn);
			bg.add(radioBtn);
		}
		// Problems is the initial choice, so a new dialog lists only jobs with errors or warnings.
		_problemsRadioBtn.setSelected(true);		
		
		_configDetailsBtn = new JButton("Configure details");
		_toolBar.add(_configDetailsBtn);
		
		_toolBar.addSeparator();
		_expandAllBtn = new JButton("Expand all");
		_collapseAllBtn = new JButton("Collapse all");
		_toolBar.add(_expandAllBtn);
		_toolBar.add(_collapseAllBtn);		
	}	
	
	/**
	 * The copy action is created after _tree is assigned, so it captures this new tree rather than
	 * an earlier dialog's.
	 */
	private synchronized void buildTree() {
		_tree = new JTree(_tmb.buildTreeModel());
		_tree.setRootVisible(false);
		_tree.setShowsRootHandles(true);
		_tree.setCellRenderer(new MyTreeCellRenderer());
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		// Bound in the tree's default input map, so Ctrl+C copies only while the tree has focus.
		_tree.getInputMap().put(ks, "copyText");
		_tree.getActionMap().put("copyText", new CopyTextOfSelectedNodeToClipboardAction());		
	}	
	
	private void prepareFindDialogSupport(JPanel panel) {
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
		ShowFindDialogAction action = new ShowFindDialogAction();
		// Bound on the ancestor panel so Ctrl+F works whichever component inside the dialog has
		// focus.
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, "showFindDialog");
		panel.getActionMap().put("showFindDialog", action);
	}
	
	/**
	 * Shared by the renderer, the copy action, the find strategy and the duplicate-text check in
	 * buildSubtreeForRoot, so what is shown, copied and searched is the same string; phase and
	 * root nodes fall through to their user object.
	 */
	private String getTextToRenderForNode(DefaultMutableTreeNode node) {
		if(node instanceof ResultNode) {
			ResultNode resultNode = (ResultNode)node;
			return resultNode._result.getIpNumber();
		} else if(node instanceof DetailAttributeNode) {
			DetailAttributeNode detailAttrNode = (DetailAttributeNode)node;
			return detailAttrNode._attribute;
		} else if(node instanceof DetailDescriptionNode) {
			DetailDescriptionNode detailDescNode = (DetailDescriptionNode)node;
			String descStart = DETAIL_TYPE_TRANSLATIONS.get(detailDescNode._detailType);
			return String.format(DETAIL_DESCRIPTION_FORMAT, descStart, detailDescNode._text);
		} else {
			return node.getUserObject().toString();
		}	
	}
	
	/**
	 * Expanding a row adds its children below it and raises getRowCount, so the forward loop also
	 * reaches the new rows and ends with every node expanded.
	 */
	private synchronized void doExpandTree() {
		ProgressBarKeeper keeper = ProgressBarKeeper.barKeeper();
		String title = "Expanding the tree...";
		Map<Integer,Integer> modules = new HashMap<Integer,Integer>();
		int moduleId = 0;
		modules.put(moduleId, 100);
		keeper.createProgressBar(title, modules);
		
		int nodeCount = getNodeCount();
		for(int i = 0; i < _tree.getRowCount(); ++i) {
			_tree.expandRow(i);
			// The root is hidden, so rows never exceed the number of nodes below the root; with 50
			// such nodes, row 25 reports 50 percent.
			double pctDone = (double)i / nodeCount * 100;
			keeper.updateProgressBar(moduleId, (int)pctDone, false);
		}
		
		keeper.destroyProgressBar(title);
	}
	
	private synchronized void doCollapseTree() {
		// Works from the last row upwards so that collapsing a row only removes rows below it,
		// which were already handled, and the indices still to visit stay valid.
		for(int i = _tree.getRowCount() - 1; i >= 0; --i) {
			_tree.collapseRow(i);
		}
	}
	
	private synchronized int getNodeCount() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)_tree.getModel().getRoot();
		return getNodeCount(root);
	}
	
	/**
	 * Counts every descendant but not the node itself; a root with 2 phases holding 3 results each
	 * gives 2 + 6 = 8.
	 */
	private synchronized int getNodeCount(DefaultMutableTreeNode node) {
		int count = 0;
		count += node.getChildCount();
		Enumeration<?> e = node.children();
		while(e.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
			count += getNodeCount(child);
		}		
		return count;
	}
	
	private synchronized void repopulateTree() {
		// Rebuild an entirely new model and set it on the tree.
		_tree.setModel(_tmb.buildTreeModel());
	}	
	
	private static class ResultNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 3998213143785014772L;
		
		private final BackloadResult _result;		
		private final boolean _hasErrors;
		private final boolean _hasWarnings;
		
		/**
		 * A single status sets at most one of the two flags; any other status leaves both false
		 * and renders green.
		 */
		private ResultNode(BackloadResult result) {
			super();
			_result = result;
			_hasErrors = result.getBackloadStatus() == BackloadResult.BackloadStatus.COMPLETED_WITH_ERRORS;
			_hasWarnings = result.getBackloadStatus() == BackloadResult.BackloadStatus.COMPLETED_WITH_WARNINGS;
		}
	}
	
	private static class DetailAttributeNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = -3251893500789665533L;
		
		private final String _attribute;
		private final boolean _hasErrors;
		private final boolean _hasWarnings;
		
		/**
		 * The map must hold lists under ERROR and WARNING, which buildDetailsByAttrMap always
		 * seeds.
		 */
		private DetailAttributeNode(final String attribute, final Map<BackloadResultDetail.DetailType,List<String>> detailsMap) {
			super();
			_attribute = attribute;
			_hasErrors = detailsMap.get(BackloadResultDetail.DetailType.ERROR).size() > 0;
			_hasWarnings = detailsMap.get(BackloadResultDetail.DetailType.WARNING).size() > 0;
		}
	}
	
	private static class DetailDescriptionNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 4354086134130268926L;
		
		private final BackloadResultDetail.DetailType _detailType;
		private final String _text;
		
		private DetailDescriptionNode(final BackloadResultDetail.DetailType detailType, final String text) {
			super();
			_detailType = detailType;
			_text = text;
		}
	}		
	
	private class MyTreeCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = -8210060101667572511L;
		
		/**
		 * Replaces the default label with the shared node text and removes the folder and leaf
		 * icons.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focused) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focused);
			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			setText(getTextToRenderForNode(node));
			setIcon(null);
			
			// Selected rows keep the default selection foreground so the highlighted text stays
			// readable.
			if(!sel) {
				Color fgColor = getForegroundColorForNode(node);
				if(fgColor != null) {
					setForeground(fgColor);
				}				
			}
			
			return this;			
		}		
		
		/**
		 * Red takes priority over orange, then green; INFO descriptions render green, and nodes of
		 * other kinds (phases) return null so the default color stays.
		 */
		private Color getForegroundColorForNode(DefaultMutableTreeNode node) {
			if(node instanceof ResultNode) {
				ResultNode resultNode = (ResultNode)node;
				return resultNode._hasErrors ? Color.RED : resultNode._hasWarnings ? ORANGE : GREEN;
			} else if(node instanceof DetailAttributeNode) {
				DetailAttributeNode detailAttrNode = (DetailAttributeNode)node;
				return detailAttrNode._hasErrors ? Color.RED : detailAttrNode._hasWarnings ? ORANGE : GREEN;
			} else if(node instanceof DetailDescriptionNode) {
				DetailDescriptionNode detailDescNode = (DetailDescriptionNode)node;
				boolean isError = detailDescNode._detailType == BackloadResultDetail.DetailType.ERROR;
				boolean isWarning = !isError && detailDescNode._detailType == BackloadResultDetail.DetailType.WARNING;
				return isError ? Color.RED : isWarning ? ORANGE : GREEN;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Instances are compared with equals in showDetailsConfigPanel to decide whether the tree
	 * needs rebuilding.
	 */
	private interface I_DetailFilter {
		public boolean includeDetail(BackloadResultDetail.DetailType detailType);
	}	
	
	/**
	 * Several report dialogs may be open, and each showReport overwrites the outer fields that
	 * repopulateTree, initActiveFilter and the expand and collapse code read; restoring them on
	 * each event makes a click in an older dialog act on that dialog's own tree and buttons.
	 */
	private class ToolBarControl implements ActionListener {
		// The components of the dialog this control belongs to.
		private final JRadioButton _ownAllRadioBtn = _allRadioBtn;
		private final JRadioButton _ownProblemsRadioBtn = _problemsRadioBtn;
		private final JRadioButton _ownErrorsRadioBtn = _errorsRadioBtn;
		private final JButton _ownConfigDetailsBtn = _configDetailsBtn;
		private final JButton _ownExpandAllBtn = _expandAllBtn;
		private final JButton _ownCollapseAllBtn = _collapseAllBtn;
		private final JTree _ownTree = _tree;
		
		private ToolBarControl() {
			_allRadioBtn.addActionListener(this);
			_problemsRadioBtn.addActionListener(this);
			_errorsRadioBtn.addActionListener(this);
			_configDetailsBtn.addActionListener(this);
			_expandAllBtn.addActionListener(this);
			_collapseAllBtn.addActionListener(this);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Point the fields back at this dialog's components before acting.
			_allRadioBtn = _ownAllRadioBtn;
			_problemsRadioBtn = _ownProblemsRadioBtn;
			_errorsRadioBtn = _ownErrorsRadioBtn;
			_configDetailsBtn = _ownConfigDetailsBtn;
			_expandAllBtn = _ownExpandAllBtn;
			_collapseAllBtn = _ownCollapseAllBtn;
			_tree = _ownTree;
			// Any radio button rebuilds the tree; the final branch covers the only remaining
			// source, the collapse button.
			Object button = e.getSource();
			if(button instanceof JRadioButton) {
				repopulateTree();
			} else if(button == _configDetailsBtn) {
				showDetailsConfigPanel();
			} else if(button == _expandAllBtn) {
				fullyExpandTree();
			} else {
				fullyCollapseTree();
			}			
		}
		
		/**
		 * One configuration panel and its control are created on first use and shared by every
		 * dialog, so it shows the last confirmed settings.
		 */
		private void showDetailsConfigPanel() {
			Component frame = SwingUtilities.getWindowAncestor(_configDetailsBtn);
			if(_detailsConfigPanel == null) {
				_detailsConfigPanel = new DetailsConfigurationPanel();
				new DetailsConfigurationPanelControl();
			}
			int result = JOptionPane.showConfirmDialog(frame, _detailsConfigPanel, "Show Details Configuration", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if(result == JOptionPane.OK_OPTION) {
				I_DetailFilter filter = _detailsConfigPanel.buildDetailFilter();
				// The rebuild is skipped when the chosen filter equals the active one; the filter
				// is stored in the shared builder, so later rebuilds in any dialog use it, but
				// only this dialog's tree is rebuilt now.
				if(!_tmb._activeDetailFilter.equals(filter)) {
					_tmb._activeDetailFilter = filter;
					repopulateTree();					
				}
			}
		}
		
		/**
		 * Deferred to the event thread so the expansion starts after the button's event has been
		 * handled.
		 */
		private void fullyExpandTree() {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					doExpandTree();						
				}
				
			});			
		}
		
		private void fullyCollapseTree() {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					doCollapseTree();						
				}
				
			});			
		}

	}
	
	/**
	 * A single builder serves every dialog; each build replaces _root and re-reads the job filter,
	 * while the detail filter persists between builds.
	 */
	private class TreeModelBuilder {
		private DefaultMutableTreeNode _root;
		private JobFilter _activeJobFilter;
		private I_DetailFilter _activeDetailFilter;
		
		private TreeModelBuilder() {
			_activeDetailFilter = new MatchJobsFilter();
		}
		
		/**
		 * Reads the radio buttons through the outer fields, so they must point at the requesting
		 * dialog's buttons before this runs.
		 */
		private TreeModel buildTreeModel() {
			_root = new DefaultMutableTreeNode("ROOT");
			initActiveFilter();
			
			buildSubtreeForRoot();
			
			return new DefaultTreeModel(_root);
		}
		
		private void initActiveFilter() {
			if(_problemsRadioBtn.isSelected()) {
				_activeJobFilter = JobFilter.PROBLEMS;
			} else if(_errorsRadioBtn.isSelected()) {
				_activeJobFilter = JobFilter.ERRORS;
			} else {
				_activeJobFilter = null;
			}
		}
		
		/**
		 * A phase node is created for every phase in the results, even when the job filter
		 * excludes all its jobs, so empty phase nodes can appear.
		 */
		private void buildSubtreeForRoot() {
			Map<String,DefaultMutableTreeNode> rootMap = new HashMap<String,DefaultMutableTreeNode>();
			List<String> phases = getPhases();
			for(String phase : phases) {
				DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(phase);
				_root.add(rootNode);
				rootMap.put(phase, rootNode);
			}			
			
			// Results were sorted by IP number in receiveMsg, so result nodes appear in that order
			// under each phase.
			for(BackloadResult result : _results) {				
				if(matchesFilter(result)) {
					ResultNode resultNode = new ResultNode(result);
					DefaultMutableTreeNode parent = rootMap.get(result.getPhase());
					if (parent != null) {
						
						parent.add(resultNode);
						
						if (result.getDetailedResults() != null) {
							buildSubtreeForResultNode(resultNode);
						}
						
						// if the result renders to the same text as its phase node, move its children up to the phase node
						boolean noNewInfo = getTextToRenderForNode(resultNode).equals(getTextToRenderForNode(parent));
						
						// For example a result whose IP number equals its phase name is dropped,
						// and its attribute nodes become direct children of the phase node.
						if (noNewInfo) {
							parent.remove(resultNode);
							// adding a child to the phase node removes it from the result node
							while (resultNode.getChildCount() > 0) {
								// Always takes index 0 because the add detaches the child from the
								// result node, shrinking its child count and keeping the original
								// order.
								parent.add((MutableTreeNode) resultNode.getChildAt(0));
							}
						}
						
						
					} else {
						System.out.println("WARNING: Could not report result " + result + "; unknown phase " + result.getPhase());
					}
				}
			}
		}
		
		/**
		 * Removes duplicates, sorts alphabetically and then moves "General" to the front; {"Load",
		 * "General", "Check"} becomes General, Check, Load.
		 */
		private List<String> getPhases() {
			Set<String> phases = new HashSet<String>();
			for(BackloadResult result : _results) {
				phases.add(result.getPhase());
			}
			List<String> phaseList = new ArrayList<String>(phases.size());
			phaseList.addAll(phases);
			Collections.sort(phaseList);
			if(phaseList.contains("General")) {
				phaseList.remove("General");
				phaseList.add(0, "General");
			}
			return phaseList;
		}		
		
		/**
		 * Attribute order follows HashMap iteration, while within an attribute the detail types
		 * come out as errors, warnings, info because of the seeded LinkedHashMap.
		 */
		private void buildSubtreeForResultNode(ResultNode resultNode) {
			Map<String,Map<BackloadResultDetail.DetailType,List<String>>> detailsByAttr = buildDetailsByAttrMap(resultNode._result);
			for(Map.Entry<String,Map<BackloadResultDetail.DetailType,List<String>>> entry1 : detailsByAttr.entrySet()) {
				Map<BackloadResultDetail.DetailType,List<String>> detailsMap = entry1.getValue();
				// An attribute that passes the job filter is added even if the detail filter
				// excludes all its details, leaving it as a leaf.
				if(matchesFilter(detailsMap)) {
					String attr = entry1.getKey();
					DetailAttributeNode detailAttrNode = new DetailAttributeNode(attr, detailsMap);
					resultNode.add(detailAttrNode);
					for(Map.Entry<BackloadResultDetail.DetailType,List<String>> entry2 : detailsMap.entrySet()) {
						BackloadResultDetail.DetailType detailType = entry2.getKey();
						if(_activeDetailFilter.includeDetail(detailType)) {
							for(String text : entry2.getValue()) {
								detailAttrNode.add(new DetailDescriptionNode(detailType, text));
							}							
						}
					}
				}
			}			
		}
		
		/**
		 * PROBLEMS keeps jobs completed with errors or with warnings; ERRORS keeps only jobs
		 * completed with errors.
		 */
		private boolean matchesFilter(BackloadResult result) {
			if(_activeJobFilter == null) {
				return true;
			} else {
				BackloadResult.BackloadStatus status = result.getBackloadStatus();
				if(_activeJobFilter == JobFilter.PROBLEMS) {
					if(status == BackloadResult.BackloadStatus.COMPLETED_WITH_ERRORS || status == BackloadResult.BackloadStatus.COMPLETED_WITH_WARNINGS) {
						return true;
					} else {
						return false;
					}
				} else {
					if(status == BackloadResult.BackloadStatus.COMPLETED_WITH_ERRORS) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		
		private Map<String,Map<BackloadResultDetail.DetailType,List<String>>> buildDetailsByAttrMap(BackloadResult result) {
			Map<String,Map<BackloadResultDetail.DetailType,List<String>>> detailsByAttr = new HashMap<String,Map<BackloadResultDetail.DetailType,List<String>>>();
			for(BackloadResultDetail detail : result.getDetailedResults()) {
				String attr = detail.getAttribute();
				if(!detailsByAttr.containsKey(attr)) {
					// All three lists are seeded so that later lookups by type in matchesFilter
					// and DetailAttributeNode find a list even when an attribute has no details of
					// that type.
					Map<BackloadResultDetail.DetailType,List<String>> detailsMap = new LinkedHashMap<BackloadResultDetail.DetailType,List<String>>();
					detailsMap.put(BackloadResultDetail.DetailType.ERROR, new ArrayList<String>());
					detailsMap.put(BackloadResultDetail.DetailType.WARNING, new ArrayList<String>());
					detailsMap.put(BackloadResultDetail.DetailType.INFO, new ArrayList<String>());
					detailsByAttr.put(attr, detailsMap);
				}
				Map<BackloadResultDetail.DetailType,List<String>> detailsMap = detailsByAttr.get(attr);
				BackloadResultDetail.DetailType detailType = detail.getType();
				detailsMap.get(detailType).add(detail.getRichText());
			}
			return detailsByAttr;
		}
		
		/**
		 * Applies the job filter to one attribute by its detail counts, the same way the other
		 * overload applies it to a job's status.
		 */
		private boolean matchesFilter(Map<BackloadResultDetail.DetailType,List<String>> detailsMap) {
			if(_activeJobFilter == null) {
				return true;
			} else {
				if(_activeJobFilter == JobFilter.PROBLEMS) {
					if(detailsMap.get(BackloadResultDetail.DetailType.ERROR).size() > 0 || detailsMap.get(BackloadResultDetail.DetailType.WARNING).size() > 0) {
						return true;
					} else {
						return false;
					}					
				} else {
					if(detailsMap.get(BackloadResultDetail.DetailType.ERROR).size() > 0) {
						return true;
					} else {
						return false;
					}
				}
			}			
		}
	}
	
	private class DetailsConfigurationPanel extends JPanel {
		private static final long serialVersionUID = -658685690903397171L;
		
		private final JRadioButton _matchRadioBtn;
		private final JRadioButton _customRadioBtn;
		private final JCheckBox _errorsCheckBox;
		private final JCheckBox _warningsCheckBox;
		private final JCheckBox _infoCheckBox;
		
		private DetailsConfigurationPanel() {
			// Three rows: the match option, the custom option, then the indented check boxes.
			super(new GridLayout(3,1));
			
			_matchRadioBtn = new JRadioButton("Match jobs filter");
			_customRadioBtn = new JRadioButton("Use custom filter");
			ButtonGroup bg = new ButtonGroup();
			bg.add(_matchRadioBtn);
			bg.add(_customRadioBtn);
			_matchRadioBtn.setSelected(true);
			
			_errorsCheckBox = new JCheckBox("Errors");
			_warningsCheckBox = new JCheckBox("Warnings");
			_infoCheckBox = new JCheckBox("Info");
			// The check boxes start disabled because "Match jobs filter" is the initial choice;
			// DetailsConfigurationPanelControl enables them.
			_errorsCheckBox.setEnabled(false);
			_warningsCheckBox.setEnabled(false);
			_infoCheckBox.setEnabled(false);
			
			add(buildPanel1());
			add(buildPanel2());
			add(buildPanel3());				
		}
		
		private JPanel buildPanel1() {
			JPanel panel1 = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
			panel1.add(_matchRadioBtn, gbc);
			return panel1;
		}
		
		private JPanel buildPanel2() {
			JPanel panel2 = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
			panel2.add(_customRadioBtn, gbc);
			return panel2;
		}
		
		private JPanel buildPanel3() {
			JPanel panel3 = new JPanel(new GridBagLayout());
			// The 20-pixel left inset indents the check boxes under the custom option.
			panel3.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
			GridBagConstraints gbc = new GridBagConstraints();
			panel3.add(_errorsCheckBox, gbc);
			panel3.add(_warningsCheckBox, gbc);
			panel3.add(_infoCheckBox, gbc);
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// The empty label takes all the extra width, keeping the check boxes packed to the
			// left.
			panel3.add(new JLabel(), gbc);
			return panel3;
		}
		
		/**
		 * Returns a new filter on each call; the custom filter copies the check box states at that
		 * moment.
		 */
		private I_DetailFilter buildDetailFilter() {
			if(_matchRadioBtn.isSelected()) {
				return new MatchJobsFilter();
			} else {
				CustomDetailFilter filter = new CustomDetailFilter();
				filter._includeErrors = _errorsCheckBox.isSelected();
				filter._includeWarnings = _warningsCheckBox.isSelected();
				filter._includeInfo = _infoCheckBox.isSelected();
				return filter;
			}
		}
	}
	
	private class DetailsConfigurationPanelControl implements ActionListener {
		private DetailsConfigurationPanelControl() {
			_detailsConfigPanel._matchRadioBtn.addActionListener(this);
			_detailsConfigPanel._customRadioBtn.addActionListener(this);
		}
		
		/**
		 * The check boxes are enabled only while "Use custom filter" is selected.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			boolean enable = _detailsConfigPanel._customRadioBtn.isSelected();
			_detailsConfigPanel._errorsCheckBox.setEnabled(enable);
			_detailsConfigPanel._warningsCheckBox.setEnabled(enable);
			_detailsConfigPanel._infoCheckBox.setEnabled(enable);
		}
	}
		
	/**
	 * Follows the toolbar choice at the moment of each call: All includes every type, Problems
	 * includes errors and warnings, Errors includes only errors.
	 */
	private class MatchJobsFilter implements I_DetailFilter {
		@Override
		public boolean includeDetail(BackloadResultDetail.DetailType detailType) {
			boolean includeErrors = true;
			boolean includeWarnings = _tmb._activeJobFilter != JobFilter.ERRORS;
			boolean includeInfo = _tmb._activeJobFilter == null;
			if(	(includeErrors && detailType == BackloadResultDetail.DetailType.ERROR) ||
				(includeWarnings && detailType == BackloadResultDetail.DetailType.WARNING) ||
				(includeInfo && detailType == BackloadResultDetail.DetailType.INFO)) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public boolean equals(Object obj) {
			return obj instanceof MatchJobsFilter;
		}
	}
	
	private class CustomDetailFilter implements I_DetailFilter {
		private boolean _includeErrors;
		private boolean _includeWarnings;
		private boolean _includeInfo;
		
		@Override
		public boolean includeDetail(BackloadResultDetail.DetailType detailType) {
			if(	(_includeErrors && detailType == BackloadResultDetail.DetailType.ERROR) ||
				(_includeWarnings && detailType == BackloadResultDetail.DetailType.WARNING) ||
				(_includeInfo && detailType == BackloadResultDetail.DetailType.INFO)) {
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof CustomDetailFilter)) {
				return false;
			} else {
				CustomDetailFilter otherFilter = (CustomDetailFilter)obj;
				if(_includeErrors == otherFilter._includeErrors && 
					_includeWarnings == otherFilter._includeWarnings &&
					_includeInfo == otherFilter._includeInfo) {
					return true;
				} else {
					return false;
				}				
			}
		}		
	}
	
	private class CopyTextOfSelectedNodeToClipboardAction extends AbstractAction {
		private static final long serialVersionUID = 8132505054303024894L;
		/**
		 * Captured when buildTree creates the action, so Ctrl+C reads the selection of its own
		 * dialog's tree.
		 */
		private final JTree _actionTree = _tree;

		@Override
		public void actionPerformed(ActionEvent e) {
			DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)_actionTree.getLastSelectedPathComponent();
			// With nothing selected the clipboard is left unchanged.
			if(selNode != null) {
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				String nodeText = getTextToRenderForNode(selNode);
				StringSelection string = new StringSelection(nodeText);
				clipboard.setContents(string, string);
			}
			
		}		
	}
	
	private class ShowFindDialogAction extends AbstractAction {
		private static final long serialVersionUID = -8832041439716613200L;
		private final JTree _actionTree = _tree;

		@Override
		public void actionPerformed(ActionEvent e) {
			// The find dialog is created lazily and bound to the tree of the dialog that asked for
			// it. It is created again when another dialog's tree asks for it.
			if(_findDialog == null || _findDialogTree != _actionTree) {
				initFindDialog();
			}
			_findDialog.setVisible(true);			
		}
		
		/**
		 * Records which tree the find dialog searches, and places the dialog over that tree's
		 * window.
		 */
		private void initFindDialog() {
			_findDialogTree = _actionTree;
			FindStrategy findStrategy = new MyTreeFindStrategy(_actionTree);
			Window w = SwingUtilities.getWindowAncestor(_actionTree);
			_findDialog = new FindDialog(w, findStrategy, FRAME_TITLE);
			_findDialog.setLocationRelativeTo(w);			
		}		
	}
	
	private class MyTreeFindStrategy extends TreeFindStrategy {
		private MyTreeFindStrategy(JTree tree) {
			super(tree);
		}
		
		@Override
		protected List<String> getNodeText(TreeNode node, FindParameters.CaseHandling caseHandling) {
	        if (node == null) {
	            return Collections.emptyList();
	        }
	        
	        String text = getTextToRenderForNode((DefaultMutableTreeNode)node);
	        if(caseHandling == FindParameters.CaseHandling.IGNORE_CASE) {
	        	text = text.toLowerCase();
	        }
	        return Arrays.asList(text);
		}
	}
	
	private class BackloadResultSorter implements Comparator<BackloadResult> {

		@Override
		public int compare(BackloadResult o1, BackloadResult o2) {
			// Orders results by IP number without regard to case, which sets the order of result
			// nodes under each phase.
			return o1.getIpNumber().compareToIgnoreCase(o2.getIpNumber());
		}
		
	}
}
