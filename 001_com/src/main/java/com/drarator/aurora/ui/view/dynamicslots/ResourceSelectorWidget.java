/*
 * Offers a resource selector that, unless in single selection mode, shows the chosen resources as
 * a list the user can reorder by drag and drop. The list view mirrors the widget's element list,
 * and a renderer turns each identifier into the element's name. A transfer handler moves an entry
 * within the element list, rebuilds the view and reports the change through tryValueChanged.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;

/**
 * Shows the selected resources and allows selection of a resource in isolation.
 */
public class ResourceSelectorWidget extends ElementSelectorWidget {
	private static final long serialVersionUID = 5022297365719843786L;

	public ResourceSelectorWidget(){
		// Defaults to showing a clear button and allowing more than one resource.
		this(true, false);
	}

	public ResourceSelectorWidget(boolean showClearButton, boolean isSingleSelection){
		super(GuiFacade.getGuiDataModel().getResourceTreeData(), GuiFacade.getGuiDataModel(), showClearButton, isSingleSelection);
	}
	

	@Override
	protected ResourcesView initResourcesView() {
		// Single selection keeps the inherited view; multiple selection uses the reorderable list
		// below.
		if( _isSingleSelection )
			return super.initResourcesView();
		else
			return new ResourcesListView();
	}
	
	private class ResourcesListView implements ResourcesView{
		private DefaultListModel listModel;
		private JList resourcesList;
		private Color editableColor;

		public JComponent buildView() {
			listModel = new DefaultListModel();
	        resourcesList = new JList(listModel);
	        resourcesList.setDropMode(DropMode.INSERT);
	        resourcesList.setTransferHandler(new ResourceTransferHandler());
	        
	        // The list's normal background is saved when the view is built, so setEditable must
	        // not be called before buildView.
	        editableColor = resourcesList.getBackground();
	        resourcesList.setCellRenderer(new ResourcesListCellRenderer());
	        return new JScrollPane(resourcesList);
		}
		public void setEditable(boolean editable) {
			resourcesList.setBackground(editable ? editableColor: GuiUtil.COLOR_DISABLED);
			// Turning drag off is what stops reordering while the widget is not editable.
			resourcesList.setDragEnabled(editable);
		}
		public void informElementListChanged() {
			// Rebuilt from scratch on every change; null and unknown identifiers are skipped and
			// not shown.
			listModel.clear();
	    	for (int i=0; i<_elementList.size(); i++){
	    		Identifier id = _elementList.get(i);
	    		if (id==null || id.equals(Identifier.UNKNOWN_ID)) continue;
				listModel.addElement(id);
	    	}
		}
	}
	
	/** Renders a list of identifiers, translating them into their corresponding names */
	private class ResourcesListCellRenderer extends DefaultListCellRenderer{
		private static final long serialVersionUID = 1L;
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			Identifier id = (Identifier) value;
			// Identifiers with no element in the data model are shown as "unknown".
			if (!_dataModel.hasElement(id))
				setText("unknown");
			else{
				GuiModelElementWrapper element = _dataModel.getElement(id);;
				setText(element.toString());
			}
			return this;
		}
	}
	
	/**
	 * Reorders the list entries by drag and drop.
	 */
	private class ResourceTransferHandler extends TransferHandler{
		private static final long serialVersionUID = 1L;
		
        /**
         * A JVM-local flavor carrying an Integer row index, so only drags within this application
         * can match.
         */
        private final DataFlavor _localObjectFlavor = new ActivationDataFlavor(Integer.class, "application/x-java-jvm-local-objectref", "Integer Row Index");
        private JList _list;

        @Override
		public int getSourceActions(JComponent c) {
			// Only moving is offered, never copying.
			return MOVE;
		}
		@Override
		protected Transferable createTransferable(JComponent c) {
			// Remembers the source list so canImport can accept drops only onto the list the drag
			// started from.
			_list = (JList) c;
            // The payload is the selected row index, or -1 when no row is selected, which
            // importData ignores.
            return new DataHandler(new Integer(_list.getSelectedIndex()), _localObjectFlavor.getMimeType());
		}
		@Override
		protected void exportDone(JComponent c, Transferable t, int act) {
            if ((act == MOVE) || (act == NONE)) {
                c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
		}
		@Override
		public boolean canImport(TransferSupport info) {
            boolean b = info.getComponent()==_list && info.isDrop() && info.isDataFlavorSupported(_localObjectFlavor);
            // Shows the move cursor where a drop is allowed and the no-drop cursor elsewhere.
            info.getComponent().setCursor(b?DragSource.DefaultMoveDrop:DragSource.DefaultMoveNoDrop);
            return b;
		}
		@Override
		public boolean importData(TransferSupport info) {
	        JList.DropLocation dl = (JList.DropLocation) info.getDropLocation();
	        int index = dl.getIndex();
	        int max = _list.getModel().getSize();
	        // An insert position outside 0 to size is treated as the end of the list.
	        if (index < 0 || index > max) {
	            index = max;
	        }
	        _list.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	        try {
	            Integer rowFrom = (Integer) info.getTransferable().getTransferData(_localObjectFlavor);
	            // Dropping a row at its own index does nothing and reports no import.
	            if (rowFrom != -1 && rowFrom != index) {
	                reorder(rowFrom, index);
	                return true;
	            }
	        } catch (Exception e) {
	        	// Any failure reading the transfer is printed and the drop is rejected.
	        	e.printStackTrace();
	        }
			return false;
		}

		private void reorder(int fromIndex, int toIndex) {
			final Identifier id = _elementList.remove(fromIndex);
			// Removing the row first shifts later rows up by one, so a later target moves back
			// one. With A, B, C, D, dragging A to insert position 3 (before D) removes A, inserts
			// it at 2 and gives B, C, A, D.
			if (toIndex > fromIndex) 
				toIndex--;
			_elementList.add(toIndex, id);
			// The view is rebuilt before tryValueChanged runs, so it already matches the reordered
			// list.
			_resourcesView.informElementListChanged();
			
			tryValueChanged();
		}
	}
}
