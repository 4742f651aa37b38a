/*
 * Wraps one of two criteria editors, a flat list editor or a logic-tree editor, beneath a toolbar
 * that shows the editable criteria name and a drop-down menu. The constructor reads the editor
 * type from user preferences, falling back to SIMPLE. reinitEditor then swaps in the matching
 * concrete editor, and forces the tree editor when the filter is too deep for the flat one. Load,
 * clear and editor-switch actions replace state in the shared FilterInfo and then call
 * reinitEditor, while the abstract editor callbacks are forwarded to whichever editor is current.
 * Saving can optionally push the saved filter to other registered coordinators that share its
 * name.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaCoordinatorLoadDialog;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaCoordinatorSaveDialog;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.EditableLabel;
import com.drarator.aurora.ui.view.helpers.EditableLabelEvent;
import com.drarator.aurora.ui.view.helpers.EditableLabelListener;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.PopupMenuButton;
import com.drarator.aurora.util.RunnableAction;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class CriteriaCoordinatorEditor_Multiplex extends CriteriaCoordinatorEditor {
	private static final long serialVersionUID = 1L;
	/**
	 * Text shown when the coordinator has no name; typing this same text back into the label is
	 * treated as clearing the name.
	 */
	private static final String UNNAMED_CRITERIA_NAME = "unnamed";
	
	private final FiltrationContext _context;
	private CriteriaCoordinatorEditor _currentEditor;
	private CriteriaCoordinatorEditorType _currentEditorType;
	private CriteriaEditorComponentFactory _componentFactory;
	private EditableLabel _filterNameLabel;
	
	public CriteriaCoordinatorEditor_Multiplex(FilterInfo filterInfo, FiltrationContext context, CriteriaEditorComponentFactory componentFactory) {
		super(filterInfo);
		_context = context;
		_componentFactory = componentFactory;
		
		// The button gets a function that builds the menu, so the menu reflects the editor type
		// and criteria complexity at the moment it is built.
		PopupMenuButton button = new PopupMenuButton(GuiUtil.ARROW_DOWN_MENU, new Function<Object, JPopupMenu>() {
		    @Override
		    public JPopupMenu apply(Object obj) {
		        return CriteriaCoordinatorEditor_Multiplex.this.initDropDownSaveMenu();
		    }
		});

		JLabel filterLabel = new JLabel("Criteria: ");
		filterLabel.setFont(filterLabel.getFont().deriveFont(Font.BOLD));
		
		_filterNameLabel = new EditableLabel();
		_filterNameLabel.addEditableLabelListener(new CriteriaNameEditListener());
		
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.add(filterLabel);
		toolbar.add(_filterNameLabel);
		toolbar.add(button);
		
		// The stored preference may be null, in which case SIMPLE is used; the type must be set
		// before reinitEditor runs below.
		_currentEditorType = MoreObjects.firstNonNull(GuiFacade.getUserPreferences().getSelectedPreferences().getDefaultCriteriaEditorType(), CriteriaCoordinatorEditorType.SIMPLE);
		
		setLayout(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		// Runs last because it updates _filterNameLabel and adds the editor next to the toolbar,
		// both of which must already exist.
		reinitEditor();
	}
	
	@Override
	public void closing() {
	    super.closing();
	}
	
	/**
	 * The simplified filter counts as simple only when its depth is at most 2 and its root is not
	 * a NotFilter, so a depth-2 AND of leaves fits, while depth 3 or a negated root does not.
	 */
	private boolean isComplexCriteria() {
	    BasicFilter simplified = CompoundFilter.simplify(_filterInfo.getCriteriaCoordinator().getFilter());
	    int depth = CompoundFilter.calculateDepth(simplified);
	    if (depth <= 2 && !(simplified instanceof NotFilter)) {
	        return false;
	    } else {
	        return true;
	    }
	}
	
	private void reinitEditor() {
	    // Drops the previous editor so that only one component occupies the CENTER slot.
	    if (_currentEditor != null) {
	        remove(_currentEditor);
	    }
	    
        // Only the field changes here, not the stored preference, and the field stays COMPLEX on
        // later calls until the user picks Simple View again.
        if (_currentEditorType == CriteriaCoordinatorEditorType.SIMPLE && isComplexCriteria()) {
            _currentEditorType = CriteriaCoordinatorEditorType.COMPLEX; // temporarily shift to a complex editor if it no longer fits in the simple editor
        }
        
        // Only the simple editor receives clearCriteria, which it runs when its last remaining row
        // is removed.
        _currentEditor = (_currentEditorType == CriteriaCoordinatorEditorType.SIMPLE) ? 
                new CriteriaCoordinatorEditor_Simple(_filterInfo, _context, _componentFactory, this::clearCriteria) : 
                new CriteriaCoordinatorEditor_LogicTree(_filterInfo, _context, _componentFactory);
                
        add(_currentEditor, BorderLayout.CENTER);
        // While the panel is not yet inside a container, getParent is null and this matching step
        // is skipped.
        if (getParent() != null) {
            HighlightedDialog.makeChildrenMatch(getParent());
        }
        updateCriteriaNameLabel();
        revalidate();
        repaint();
	}
	
	private void updateCriteriaNameLabel() {
	    // A null coordinator name is displayed as "unnamed".
	    String filterName = MoreObjects.firstNonNull(_filterInfo.getCriteriaCoordinator().getName(), UNNAMED_CRITERIA_NAME);
	    _filterNameLabel.setText(filterName);
	}
	
    protected JPopupMenu initDropDownSaveMenu() {
        JMenuItem changeEditor;
        if (_currentEditorType == CriteriaCoordinatorEditorType.SIMPLE) {
            changeEditor = new JMenuItem(new RunnableAction("Tree View", this::setDefaultCriteriaEditorTypeToComplex));
        } else {
            changeEditor = new JMenuItem(new RunnableAction("Simple View", this::setDefaultCriteriaEditorTypeToSimple));
            // Simple View is disabled for complex criteria, because reinitEditor would immediately
            // promote the type back to COMPLEX.
            if (isComplexCriteria()) {
                changeEditor.setEnabled(false);
            }
        }
        
		JMenuItem loadItem = new JMenuItem("Load Criteria", GuiUtil.OPEN_ICON);
		JMenuItem saveItem = new JMenuItem("Save Criteria", GuiUtil.SAVE_ICON);
		loadItem.addActionListener(new LoadListener());
		saveItem.addActionListener(new SaveListener());
		
		JPopupMenu menu = new JPopupMenu();
		menu.add(changeEditor);
		menu.addSeparator();
		menu.add(loadItem);
		menu.add(saveItem);
		// Uses the same reset path that the simple editor triggers when its last row is removed.
		menu.add(new RunnableAction("Clear Criteria", GuiUtil.GARBAGE_ICON, this::clearCriteria));
        return menu;
    }
    
    private void setDefaultCriteriaEditorTypeToSimple() {
        setDefaultCriteriaEditorType(CriteriaCoordinatorEditorType.SIMPLE);
    }
    
    private void setDefaultCriteriaEditorTypeToComplex() {
        setDefaultCriteriaEditorType(CriteriaCoordinatorEditorType.COMPLEX);
    }
    
    /**
     * The choice is stored as the user default and takes effect at once by rebuilding the editor.
     */
    private void setDefaultCriteriaEditorType(CriteriaCoordinatorEditorType editorType) {
        _currentEditorType = editorType;
        GuiFacade.getUserPreferences().getSelectedPreferences().setDefaultCriteriaEditorType(_currentEditorType);
        reinitEditor();
    }
	
	private class LoadListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
		    Window window = (Window)SwingUtilities.getAncestorOfClass(Window.class, CriteriaCoordinatorEditor_Multiplex.this);
			CriteriaCoordinatorLoadDialog dia = new CriteriaCoordinatorLoadDialog(window, "Load Criteria", _context);
			boolean success = dia.showDialog();
			if (success) {
				CriteriaCoordinator cc = dia.getLoadedObject();
				if (cc != null) {
					// Incompatible criteria only produce a warning and leave the current filter in
					// place; a null load result does nothing.
					if (!_filterInfo.getCriteriaCoordinator().isCompatible(cc)) {
					    JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(CriteriaCoordinatorEditor_Multiplex.this), 
					            String.format("Criteria \"%s\" is not compatible with this filter and will not be loaded", cc.getName()), 
					            "Incompatible Criteria", JOptionPane.WARNING_MESSAGE);
					} else {
						_filterInfo.setCriteriaCoordinator(cc);
						reinitEditor();
					}
				}
			}
		}
	}
	
	private class SaveListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			CriteriaCoordinator criteria = _filterInfo.getCriteriaCoordinator();
			Window parentWindow = SwingUtilities.getWindowAncestor(CriteriaCoordinatorEditor_Multiplex.this);
			CriteriaCoordinatorSaveDialog dia = new CriteriaCoordinatorSaveDialog(parentWindow, "Save Criteria", criteria);
			boolean success = dia.showDialog();
			// Runs whether or not the dialog reported success.
			_filterInfo.filterSetNameChanged();
			
			if (success) {
			    maybeSynchronize(criteria);
			}
		}
		
		private void maybeSynchronize(CriteriaCoordinator coord) {
		    // Without a name there is nothing to match other coordinators against, so no prompt is
		    // shown.
		    if (coord.getName() == null) {
		        return;
		    }
		    
		    String sync = "Sync";
		    String doNotSync = "Do Not Sync";
		    Object selection = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(CriteriaCoordinatorEditor_Multiplex.this), 
		            "Sync edits to all criteria with the same name?", 
		            "Sync Named Criteria", 
		            JOptionPane.YES_NO_OPTION, 
		            JOptionPane.QUESTION_MESSAGE, 
		            null, 
		            new Object[] { sync, doNotSync }, 
		            sync);
		    // With an options array, showOptionDialog returns the chosen index, so "Sync" at index
		    // 0 equals YES_OPTION (0), while closing the dialog returns CLOSED_OPTION (-1) and
		    // nothing is synced.
		    if (Objects.equal(selection, JOptionPane.YES_OPTION)) {
		        for (CriteriaCoordinator other : CriteriaCoordinatorRegistry.query(coord.getName())) {
		            // The identity check skips the coordinator just saved, and incompatible
		            // coordinators keep their own filters.
		            if (other != coord && coord.isCompatible(other)) {
		                other.setFilter(coord.getFilter().copy());
		            }
		        }
		    }
		}
	}
	
	/**
	 * Replaces the coordinator outright with a new one, rather than emptying the existing one, and
	 * rebuilds the editor around it.
	 */
	private void clearCriteria() {
	    CriteriaCoordinator newCoord = new CriteriaCoordinator();
	    _filterInfo.setCriteriaCoordinator(newCoord);
	    reinitEditor();
	}
	
	/**
	 * These overrides delegate to _currentEditor, which the constructor always sets through
	 * reinitEditor.
	 */
	@Override
	protected void addQueryFilter(BasicFilter newFilter, UserAction pasteFilter, BasicFilterView targetView) {
		_currentEditor.addQueryFilter(newFilter, pasteFilter, targetView);
	}
	
	@Override
	protected void notifyStructuralChange(CompoundFilter parent) {
		_currentEditor.notifyStructuralChange(parent);
	}
	
	@Override
	protected void reinit(boolean simplify) {
	    _currentEditor.reinit(simplify);
	}
	
	@Override
	protected FiltrationContext getContext() {
	    return _context;
	}
	
	private class CriteriaNameEditListener implements EditableLabelListener {
	    @Override
	    public void editCanceled(EditableLabelEvent e) {
	        updateCriteriaNameLabel();
	    }
	    
	    @Override
	    public void editAccepted(EditableLabelEvent e) {
	        String newValue = e.getNewValue();
	        newValue = newValue.trim();
	        // For example, "  unnamed " trims to "unnamed" and becomes null, just as an empty
	        // field does.
	        if (newValue.length() == 0 || UNNAMED_CRITERIA_NAME.equals(newValue)) {
	            newValue = null; // allow the name to be reset by clearing the field
	        }
	        _filterInfo.getCriteriaCoordinator().setName(newValue);
	        updateCriteriaNameLabel();
	    }
	}
}
