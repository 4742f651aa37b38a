/*
 * Draws each row of a resource-definition JTree as one horizontal panel that holds a checkbox and
 * a label, and reuses that same panel for every row. For each row, getTreeCellRendererComponent
 * treats the value as a ResourceDefNode. It then fills in the checkbox state and icon, the label
 * text and icon, and the colours from the other methods here. Those methods read the node's
 * ResourceDefinitionPacket to tell an instance from a resource set from a plain resource.
 */
package com.drarator.boeing.ui.integrations.cmad.resources;

import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionModel;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class ResourceTreeCellRenderer extends JPanel implements TreeCellRenderer
{
    @SuppressWarnings("unused")
	private static final long serialVersionUID = -5562235326922733579L;
	private JCheckBox _checkBox;
    private JLabel _label;

    /**
     * Selection colours are read once, at construction, from a throwaway DefaultTreeCellRenderer,
     * so highlighted rows match the look-and-feel's normal tree highlight.
     */
    private final Color _selectedBgColor;
    private final Color _unselectedBgColor;

    protected final Color _selectedFgColor;
    protected final Color _unselectedFgColor;
    public ResourceTreeCellRenderer()
        {
        super();

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        // get the selection and background colors of the tree, and store these for later use
        DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
        _selectedBgColor = defaultRenderer.getBackgroundSelectionColor();
        _unselectedBgColor = defaultRenderer.getBackgroundNonSelectionColor();
        _selectedFgColor = Color.white;
        _unselectedFgColor = Color.black;
        
        add(_checkBox = new JCheckBox());
        // Empty border only: it adds a little padding around the checkbox, more on the right so
        // the label does not touch it.
        _checkBox.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 3));
    
        add(_label = new JLabel());
        }
    
    @Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus
                )
        {
        // Every node in the tree must be a ResourceDefNode; any other value fails this cast with a
        // ClassCastException.
        ResourceDefNode node = (ResourceDefNode) value;
        _checkBox.setSelected(node.isSelectedDirectly());
        _checkBox.setIcon(getCheckIcon(node));
        _label.setText(getDisplayName(node));
        
        _label.setIcon(getNodeIcon(node));
        _label.setForeground(sel?_selectedFgColor:_unselectedFgColor);

        Color bg = sel?_selectedBgColor:_unselectedBgColor;
        // The checkbox paints its own background, so it gets the same colour as the panel to make
        // the whole row look highlighted as one block.
        _checkBox.setBackground(bg);
        setBackground(bg);
        // The unselected border is an empty 1-pixel border, the same thickness as the selected
        // line border, so rows keep the same size when selection changes.
        setBorder(sel?BorderFactory.createLineBorder(Color.black, 1):BorderFactory.createEmptyBorder(1, 1, 1, 1));
        return this;
        }
    
    protected String getDisplayName(ResourceDefNode node)
        {
        String name = node.getName();
        
        // The root row is renamed by swapping "Root" for "Missing" and adding "s"; for example, a
        // root name of "Root Resource" would display as "Missing Resources".
        if (ResourceDefinitionModel.ROOT_RESOURCE_NAME.equals(name))
            name = ResourceDefinitionModel.ROOT_RESOURCE_NAME.replace("Root", "Missing")+"s";

        ResourceDefinitionPacket rsrcInfo = node.getUserObject();
        // Instances get a suffix: "(unused)" when the packet reports zero users, otherwise the
        // packet's quantity in parentheses.
        if (node.getUserObject().isInstance())
            name += " ("+ (rsrcInfo.getNumUsers() == 0 ? "unused" : rsrcInfo.getQuantity()) +")";
        
        return name;
        }
    
    protected Icon getNodeIcon(ResourceDefNode node)
        { 
        // Instance is tested first, so a packet that reported both instance and set would get the
        // instance icon.
        if (node.getUserObject().isInstance())
            return BoeingGuiUtil.SMALL_RSRC_INST_ICON;
        else if (node.getUserObject().isRsrcSet())
            return SchedulingGuiUtil.RESOURCE_SET_ICON;
        return SchedulingGuiUtil.RESOURCE_ICON; 
        }
    
    protected Icon getCheckIcon(ResourceDefNode node)
        {
        // The inner if/else-if/else chain is complete, so the outer else pairs with the
        // direct-selection test. Gray is returned both for a directly selected non-instance whose
        // children don't follow its setting and for any unselected node whose children don't
        // follow.
        if (node.isSelectedDirectly())
            if (node.getUserObject().isInstance())
                return BoeingGuiUtil.SEL_CHECK_ICON_GRN;
            else if (node.childrenFollowSelectionSetting())
                return BoeingGuiUtil.SEL_CHECK_ICON_BLCK;
            else
                return BoeingGuiUtil.SEL_CHECK_ICON_GRAY;
        else if (node.childrenFollowSelectionSetting())
            return BoeingGuiUtil.UNSEL_CHECK_ICON;
        else
            return BoeingGuiUtil.SEL_CHECK_ICON_GRAY;
        }
}
