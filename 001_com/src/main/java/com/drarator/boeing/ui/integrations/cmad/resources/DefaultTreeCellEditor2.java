/*
 * Tree cell editor whose editing container draws two icons side by side and places the editing
 * component after an offset. The container reads editingIcon, editingComponent and offset from the
 * DefaultTreeCellEditor superclass, and the ResourceTreeCellRenderer held here. It uses them to
 * paint, lay out and report its preferred size.
 */
package com.drarator.boeing.ui.integrations.cmad.resources;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;

public class DefaultTreeCellEditor2 extends DefaultTreeCellEditor {

	protected ResourceTreeCellRenderer renderer;
	protected Icon classIcon;

	public DefaultTreeCellEditor2(JTree tree, ResourceTreeCellRenderer renderer, TreeCellEditor editor) {
		// The superclass gets no renderer. This class's own renderer field shadows the inherited
		// one and is what the container consults for height.
		super(tree, null, editor);
		this.renderer = renderer;
	}
	
	/**
	 * Supplies the container the superclass uses to hold the editing component.
	 */
	protected Container createContainer() {
	    return new WidgetEditorContainer();
	}
	
	public class WidgetEditorContainer extends Container {
		private static final long serialVersionUID = 3320613635210742172L;

		public WidgetEditorContainer() {
			// There is no layout manager, so doLayout alone positions the editing component.
			setLayout(null);
		}
		
		public void paint(Graphics g) {
            Dimension             size = getPreferredSize();
            // Then the icon.
            if(editingIcon != null) {
                // When an editing icon exists, both icons are drawn 4 pixels from the left, the
                // class icon first and the editing icon directly after it.
                classIcon.paintIcon(this, g, 4, 0);
                editingIcon.paintIcon(this, g, 4 + classIcon.getIconWidth(), 0);
            }
            // Border selection color
            Color background = getBorderSelectionColor();
            if (background != null) {
                g.setColor(background);
                // The border is traced around the preferred size, not the actual size.
                g.drawRect(0, 0, size.width - 1, size.height - 1);
            }
            // Children, including the editing component, are painted last, over the icons and the
            // border.
            super.paint(g);
        }

        public void doLayout() {
            if(editingComponent != null) {
                Dimension     cSize = getSize();
                editingComponent.getPreferredSize();
                
                editingComponent.setLocation(offset, 0);
                // The component starts at offset and fills the rest of the width. With width 200
                // and offset 20, its bounds are x 20, y 0, width 180 and the full height.
                editingComponent.setBounds(offset, 0, cSize.width - offset,
                                           cSize.height);
            }
        }
        public Dimension getPreferredSize() {
            if(editingComponent != null) {
                Dimension      pSize = editingComponent.getPreferredSize();
                
                // For example, a 60-pixel-wide editor with offset 20 gives 85, which is later
                // raised to the 100 minimum.
                pSize.width += offset + 5;
                
                Dimension      rSize = (renderer != null) ?
                    renderer.getPreferredSize() : null;
                
                // Height becomes the largest of the editor, renderer and editing icon heights.
                if(rSize != null)
                    pSize.height = Math.max(pSize.height, rSize.height);
                if(editingIcon != null)
                    pSize.height = Math.max(pSize.height, editingIcon.
                                            getIconHeight());
                // Make sure width is at least 100.
                pSize.width = Math.max(pSize.width, 100);
                return pSize;
            }
            // Reports zero size while nothing is being edited.
            return new Dimension(0, 0);
        }
	}
}
