package com.drarator.aurora.ui.logic.trees;

import com.drarator.aurora.ui.view.trees.AuroraDragHandler;
import com.drarator.aurora.ui.view.trees.AuroraDropHandler;
import com.drarator.aurora.ui.view.trees.TreePanel;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Interface for data stored by a {@link TreePanel}.
 */
public interface TreePanelData extends SimpleTreeData {

    /** Creates a new instance of this tree panel data. */
    @Override
    public TreePanelData createNewInstance();

    /***********************************************************************
     * API Methods
     **********************************************************************/

    /** Returns data as a TreeModel, ready to grow into a JTree. */
    public DefaultTreeModel getTreeModel();

    /** Whether this data should be displayed in a tab. */
    public boolean getShouldDisplayInTab();

    /** Display the title in, say, a JLabel. */
    public String getTitle();

    /**
     * Icon for the panel or its tab.
     */
    public Icon getIcon();

    /**
     * What to do when a tree path is clicked.
     */
    public boolean editData(TreePath path, MouseEvent mEvent);

    /** Display additional components whenever data is selected. */
    public void dataSelected(TreePath[] selectedPaths, MouseEvent mEvent);

    /** Gives a buildable context menu representing this panel's data. */
    public JPopupMenu getPopupMenu(TreePath[] selPaths);

    /** Get the secondary component panel, or null if not applicable. */
    public JComponent getSecondaryPanel();

    /** Get the top component panel, or null if none. */
    public JComponent getTopPanel();

    /******************************************************************************
     * Change Handling
     *****************************************************************************/

    /**
     * Get the drag handler, or null if no dragging.
     */
    public AuroraDragHandler getDragHandler();

    /**
     * Get the drop handler, or null if no dropping.
     */
    public AuroraDropHandler getDropHandler();

    /**
     * Upon drag-and-drop, callback for receiving the data.
     * @param newChild - object that was dropped
     * @param oldChild - object that was dragged over
     */
    public void receiveDroppedObject(Object newChild, Object oldChild);

    /******************************************************************************
     * Button Panel components
     *****************************************************************************/

    /**
     * Builds button panel.
     * @param treePanel parent tree panel to be passed on to buttons
     * @return A JComponent (can be checked for null and ignored)
     */
    public JComponent getButtonPanel(TreePanel treePanel);

    /** Get tree cell renderer, null if using default. */
    public TreeCellRenderer getTreeCellRenderer();

    /*******************************************************************
     * Display Flags
     ***************************************************************** */

    /** Should display the root node? */
    public boolean getShowRoot();

    /** Set whether to show the root or not */
    public void setShowRoot(boolean showRoot);

    /*******************************************************************
     * Misc
     ***************************************************************** */

    /** Handle a key press on a panel's tree. */
    public void handleKeyPress(KeyEvent keyEvent);

    /**
     * True if the given node may be selected, false if it should be ignored.
     */
    public boolean isAllowedSelection(Object selectedNode);

    /*******************************************************************
     * UI/Data Filtering Methods
     ***************************************************************** */

    /** The data can be displayed in one of three ways: */
    public static enum TypeInstanceFilter {

        /*******************************************************************
         * Enum values
         ***************************************************************** */

        TYPES("Types"),
        /**
         * The display text is what toString returns, so combo boxes show it directly.
         */
        INSTANCES("Instances"),
        ALL("Types + Instances");

        /*******************************************************************
         * Members
         ***************************************************************** */

        /** Text shown for this filter. */
        private final String _displayText;

        /*******************************************************************
         * Constructors
         ***************************************************************** */

        private TypeInstanceFilter(String displayText) {
            _displayText = displayText;
        }

        /*******************************************************************
         * Display Text
         ***************************************************************** */

        @Override
        public String toString() {
            return _displayText;
        }
    }

    /**
     * Filter applied when the panel is first shown.
     */
    public TypeInstanceFilter getDefaultTypeInstanceFilter();

}
