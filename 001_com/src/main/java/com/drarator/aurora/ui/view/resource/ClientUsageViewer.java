package com.drarator.aurora.ui.view.resource;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.view.CustomEditor;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows all uses of a specific resource.<br>
 * This shows all requirement declarations using this resource either
 * directly or through the resource sets it is a member of.<br>
 * For a schedulable that is already scheduled, the assigned quantity is shown.<br>
 * Otherwise, for a requirement on a resource set, the required amount is shown if it is
 * less than the maximum quantity allowed.  Otherwise the maximum
 * is shown.  This indicates that the schedulable will block out the
 * available instances of this resource.  If the resource set happens to
 * be a set of a single instance, the required quantity will be shown
 * as this indicates the need to get this specific instance.<br>
 * <br>
 * Shows both direct usages, or usages through resource sets that the
 * resource takes part in.
 */
public class ClientUsageViewer extends JPanel implements CustomEditor
{
	private static final Logger LOGGER =
		LoggerFactory.getLogger(ClientUsageViewer.class);

	private static final long serialVersionUID = -8480615679373629586L;
	/**
	 * Table which shows the consumers and quantities of this resource
	 */
	private JTable _table;

	/**
	 * The currently shown object of this element
	 */
	private ResourceWrapper _currentResource;
	
	/**
	 * The data model containing the up-to-date versions of actual resources&resource set model
	 */
	private final SchedulingGuiDataModel _dataModel;

	// column headers of the consumer table
	private static final Object[] COLUMN_NAMES = {
		"Consumer", "Quantity"
};
	
	private final ConsumerComparator _cc = new ConsumerComparator();
	private final QuantityComparator _qc = new QuantityComparator();

	public ClientUsageViewer(GuiModelElementWrapper element, SchedulingGuiDataModel dataModel)
	{
		super(new BorderLayout());
		_dataModel = dataModel;
		addToolBar();
		addTable();
		// The toolbar and table must exist before this call, because setElement refreshes the
		// table straight away.
		setElement(element);
	}
	
	@Override
	public void cleanupElementReferences() {
		// After this, refreshing or setting a requirement-based quantity would fail until
		// setElement is called again.
		_currentResource = null;
	}
	
	@Override
	public void cleanupAllOtherReferences() {
		// nothing to do here
	}
	
	@Override
	public String getPropertyName() {
		return "required_by";
	}
	
	@Override
	public void setElement(GuiModelElementWrapper element) {
		// Anything other than a resource is ignored, and the table goes on showing the previous
		// resource.
		if (!(element instanceof ResourceWrapper)) {
			String message = "Attempting to set the element of the ConsumerDataViewer to something other than a resource";
			LOGGER.warn(message);
			return;
		}
		_currentResource = (ResourceWrapper)element;
		refreshView();
	}
	
	private void addToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);

		JButton refreshBtn = new JButton(SchedulingGuiUtil.REFRESH_ICON);
		refreshBtn.setToolTipText("Refresh table");
		refreshBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				refreshView();
			}
		});
		toolBar.add(refreshBtn);
		
		add(toolBar, BorderLayout.NORTH);
	}
	
	private void addTable() {
		_table = new JTable() {
			private static final long serialVersionUID = 1L;

			/**
			 * Override to prevent editing cell itself.
			 */
			@Override
			public boolean isCellEditable(int row, int column) {
				// The table is read-only, so a double click reaches the mouse listener and does
				// not start a cell edit.
				return false;
			}
		};
		_table.addMouseListener(new MyMouseListener());
		add(new JScrollPane(_table), BorderLayout.CENTER);
	}
	
	private void refreshView() {
		Map<SchedulableWrapper, Double> quantityMap = new HashMap<SchedulableWrapper, Double>();
		
		// first, check us directly
		countDirectReferences(_currentResource, quantityMap);
		
		// check resource sets that we're member of
		countReferencesThroughSets(quantityMap, _currentResource);
		
		// The parent lookup may give null when the parent id is unknown to the data model, and
		// this check skips it.
		Identifier parentId = _currentResource.getParent();
		GuiModelElementWrapper parent = parentId == null ? null : _dataModel.getElement(parentId);
		// The parent is counted as well only when it is an instance, so its direct requirements
		// and its set requirements show up in this table too.
		if (parent != null && ((ResourceWrapper)parent).isInstance()) {
			// check our parent directly if it is an instance
			countDirectReferences(parent, quantityMap);
			
			// or through resource sets
			countReferencesThroughSets(quantityMap, parent);
		}
		
		rebuildTable(quantityMap);
	}
	
	/**
	 * For this resource or resource set, checks its direct required
	 * schedulables and accumulates the quantities to the the given schedulables->quantities map.
	 * @param resourceOrSetToCheck
	 *            the resource or set the resource_option may be referring to
	 * @param quantityMap
	 *            map of schedulables to quantites which will be accumulated
	 *            into
	 */private void countDirectReferences(GuiModelElementWrapper resourceOrSetToCheck, Map<SchedulableWrapper, Double> quantityMap) {
		// A null resource or set contributes nothing.
		if (resourceOrSetToCheck == null)
			return;
		
		@SuppressWarnings("unchecked")
		List<Identifier> resourceOptionIdList = (List<Identifier>)resourceOrSetToCheck.getPropertyValue("required_by");
		for (Identifier resourceOptionId: resourceOptionIdList) {
			// Requirement and schedulable ids missing from the data model are skipped, so a stale
			// reference lowers the totals but does not stop the refresh.
			if (!_dataModel.hasElement(resourceOptionId)) {
				System.out.println("WARNING: could not find ROE " + resourceOptionId);
				continue;
			}
			
			ResourceOptionElementWrapper resourceOption = (ResourceOptionElementWrapper)_dataModel
					.getElement(resourceOptionId);
			Identifier schedulableId = (Identifier)resourceOption.getPropertyValue("element");
			if (!_dataModel.hasElement(schedulableId)) {
				System.out.println("WARNING: could not find schedulable " + schedulableId);
				continue;
			}

			SchedulableWrapper schedulable = (SchedulableWrapper)_dataModel.getElement(schedulableId);
			Boolean isInstance = (Boolean)schedulable.getPropertyValue("isInstance");
			// Only schedulables whose isInstance property is true are counted, and this unboxing
			// fails if the property is null.
			if (!isInstance)
				continue;
			
			double quantityToAdd;
			if (schedulable.isScheduled()) {
				quantityToAdd = getQuantityToAddByAssignments(resourceOption, schedulable.getResourceAssignments());
			} else {
				quantityToAdd = getQuantityToAddByRequirements(resourceOption, resourceOrSetToCheck);
			}
			
			// Quantities are summed per schedulable across the direct, resource-set and parent
			// passes, so a consumer reached by several paths shows the total of all of them.
			if (quantityMap.containsKey(schedulable)) {
				quantityMap.put(schedulable, quantityMap.get(schedulable) + quantityToAdd);
			} else {
				// A first contribution of zero adds no row, but once a row exists later zero
				// contributions are still summed into it, so a row may show zero only if the first
				// contribution was nonzero.
				if (quantityToAdd != 0)
					quantityMap.put(schedulable, quantityToAdd);
			}
		}
	}
	
	private void countReferencesThroughSets(Map<SchedulableWrapper, Double> quantityMap, GuiModelElementWrapper resourceOrSetToCheck) {
		// find all resource sets our search target is part of
		@SuppressWarnings("unchecked")
		List<Identifier> memberOfIds = (List<Identifier>) resourceOrSetToCheck.getPropertyValue("member_of");
		
		// make unique ..
		Set<Identifier> uniqueMemberOfIds = new LinkedHashSet<Identifier>(memberOfIds);

		for (Identifier id: uniqueMemberOfIds) {
			// Sets that are no longer in the data model are skipped without a warning.
			if (!_dataModel.hasElement(id))
				continue;
			
			ResourceSetWrapper resourceSet = _dataModel.getResourceSet(id);
			countDirectReferences(resourceSet, quantityMap);
		}
	}


	/**
	 * For the given resource option (which points to either a resource type or a resource set),
	 * determines the quantity of this resource it demands.
	 * @param resourceOption
	 * @param resourceOrSetToCheck
	 * @return the quantity demanded from this resource
	 */
	private double getQuantityToAddByRequirements(ResourceOptionElementWrapper resourceOption, GuiModelElementWrapper resourceOrSetToCheck) {
		double quantityToAdd;
		
		double resourceOptionQuantity = resourceOption.getQuantity();
		// The maximum always comes from the shown resource, even when the pass is checking its
		// parent or one of its sets.
		double currentResourceMaxQuantity = _currentResource.getMaxQuantity();
		
		// A requirement quantity of -1 asks for the maximum, so the whole capacity of the shown
		// resource is counted.
		if (resourceOptionQuantity == -1) {
			quantityToAdd = currentResourceMaxQuantity;
		} else {
			// The quantity is counted in full when the requirement names a resource directly or a
			// set of exactly one resource, because that requirement can only be met by that
			// resource.
			if (resourceOrSetToCheck instanceof ResourceWrapper ||
				((ResourceSetWrapper)resourceOrSetToCheck).getResources().length == 1) {
				// this is a resource type or a resource set containing a single instance, so the reference is for
				// this very quantity
				quantityToAdd = resourceOptionQuantity;
			} else {
				// quantity <= maxQuantity of resource itself
				// we can only allocate maxQuantity of resource itself
				// therefore we can only find maxQuantity of ourselves demanded if
				// quantity <= maxQuantity, otherwise we find (and show) maxQuantity
				boolean isWithinMax = (resourceOptionQuantity <= currentResourceMaxQuantity);
				// Only up to the shown resource's maximum can be taken from it by a set
				// requirement. For example, with a requirement of 5 and a maximum of 3, 3 is
				// counted, and with a requirement of 2, 2 is counted.
				if (isWithinMax) {
					quantityToAdd = resourceOptionQuantity;
				} else {
					quantityToAdd = currentResourceMaxQuantity;
				}
			}
		}
		
		return quantityToAdd;
	}
	
	/**
	 * Method operates as the method above, with the exception that it uses scheduling assignments that
	 * the consumer already has instead of its requirements.  This is used for schedulables that are
	 * already scheduled.
	 * @param resourceOption
	 * @param assignments
	 * @return the assigned quantity of this resource, or 0 if there is none
	 */
	private double getQuantityToAddByAssignments(ResourceOptionElementWrapper resourceOption, List<ResourceAssignment> assignments) {
		// Stays 0 when there are no assignments or none match, and the caller then adds no new row
		// for this schedulable.
		double quantityToAdd = 0;
		
		// check if we are in the assignments list
		if (assignments != null) {
			for (ResourceAssignment assignment: assignments) {
				Identifier roeTarget = assignment.getResourceOptionElementId();
				if (roeTarget != null && roeTarget.equals(resourceOption.getUniqueName())) {
					// our resource option matches the resource option in the assignments
					
					// also verify that the assignment is either directly to us or to one of our children;
					// otherwise we shouldn't add what it shows
					boolean isMatch = false;
					// An assignment counts only when it goes to the shown resource or one of its
					// children, so assignments to other members of the same set are left out.
					if (assignment.getResourceId().equals(_currentResource.getUniqueName())) {
						isMatch = true;
					} else {
						List<Identifier> children = _currentResource.getChildren();
						if (children != null && children.contains(assignment.getResourceId())) {
							isMatch = true;
						}	
					}
					
					if (isMatch) {
						quantityToAdd = assignment.getQuantity();
						
						// Only the first matching assignment is used; any further assignments for
						// the same requirement and resource are not added.
						break;					
					}
				}
			}
		}
		
		return quantityToAdd;
	}
	
	/**
	 * Given the quantities accumulated over the schedulable checking, builds the table model based
	 * on that and rebuilds the table to refresh the contents
	 * @param quantityMap
	 */
	private void rebuildTable(Map<SchedulableWrapper, Double> quantityMap) {
		Iterator<Map.Entry<SchedulableWrapper, Double>> entries = quantityMap.entrySet().iterator();
		
		// Create table model
		Object[][] data = new Object[quantityMap.size()][2];
		int count = 0;
		while (entries.hasNext()) {
			Map.Entry<SchedulableWrapper, Double> entry = entries.next();
			data[count][0] = entry.getKey();
			data[count++][1] = entry.getValue();
		}
		// The model is rebuilt from scratch on each refresh, so rows follow the current data model
		// with no leftover rows.
		TableModel model = new DefaultTableModel(data, COLUMN_NAMES);

		// Sorting table
		TableSorter sorter = new MyTableSorter(model);
		sorter.setTableHeader(_table.getTableHeader());
		_table.setModel(sorter);
	}

	/**
	 * Header click sorter.
	 */
	private class MyTableSorter extends TableSorter {
		private static final long serialVersionUID = 5335438906712227492L;

		private MyTableSorter(TableModel tableModel) {
			super(tableModel);
		}

		@Override
		public Comparator<?> getComparator(int col) {
			// Column 0 holds schedulables and is sorted by name ignoring case, and column 1 holds
			// the Double quantities and is sorted numerically.
			return col == 0 ? ClientUsageViewer.this._cc : _qc;
		}
	}

	/**
	 * Simple mouse listener to provide the behavior of showing the element on double-clicking a consumer in the
	 * table.
	 */
	private class MyMouseListener extends MouseAdapter {
		private final NavigableElementHelper _clnm = new NavigableElementHelper();
		
		@Override
		public void mouseClicked(MouseEvent me) {
			// only react to a double LEFT click; ignore other clicks
			if (SwingUtilities.isLeftMouseButton(me) && me.getClickCount() == 2) {
				// get location of mouse click event
				Point loc = me.getPoint();
				int row = _table.rowAtPoint(loc);
				// Clicks outside any row or column return -1 and are ignored.
				if (row != -1) {
					int col = _table.columnAtPoint(loc);
					if (col != -1) {
						Object clickedObj = _table.getValueAt(row, col);
						// Only consumer cells open the popup; a double click on a quantity cell
						// does nothing.
						if (clickedObj instanceof SchedulableWrapper) {
							_clnm.setElement((SchedulableWrapper)clickedObj);
							_clnm.showElementInPopupDialog(_table);
						}
					}
				}
			}
		}
	}
	
	private class ConsumerComparator implements Comparator<SchedulableWrapper> {
		@Override
		public int compare(SchedulableWrapper o1, SchedulableWrapper o2) {
			return o1.toString().compareToIgnoreCase(o2.toString());
		}
	}

	private class QuantityComparator implements Comparator<Double> {
		@Override
		public int compare(Double o1, Double o2) {
			return o1.compareTo(o2);
		}
	}
}
