/*
 * Shows an editor widget for each property of an EmbeddedObject and holds the user's changes until
 * applyEdits or clearEdits is called. setEmbeddedObject turns the object's properties into slots
 * and takes the first slot whose widget edits an embedded object out of the rows. That object goes
 * to a nested sheet, shown as a second titled column. A change made in this sheet is queued as an
 * EditInfo. A change reported by the nested sheet is passed straight up as the nested slot's
 * attribute and current value. applyEdits and clearEdits act on this sheet first and then on the
 * nested sheet.
 */
package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.CheckBoxWidget;
import com.drarator.aurora.ui.view.dynamicslots.EditorPanel;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.FixedSizeListEditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.SlotChangeListener;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.ui.view.dynamicslots.BoeingDatePanelWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

@Deprecated
public class DynamicPropertySheet extends JPanel implements SlotChangeListener, Scrollable {
	private static final long serialVersionUID = 3812050590327476441L;

	/**
	 * Gets the change passed up from a nested sheet, and one notification for each edit that
	 * applyEdits writes to the object.
	 */
	private final SlotChangeListener _scListener;
	
	/** 
	 * The slot corresponding to the currently embedded object, if it has a nested 
	 * object that requires editing.
	 */
	private Slot _slotForNestedPropSheet;

	/**
	 * Built only when setEmbeddedObject finds an embedded-object slot, otherwise null; applyEdits
	 * and clearEdits check for null before calling into it.
	 */
	private DynamicPropertySheet _nestedPropSheet;
	
	/**
	 * The embedded object edited by the property sheet. The sheet may contain a nested
	 * DynamicPropertySheet that edits a nested subobject of it.
	 */
	private EmbeddedObject _embeddedObject;
	
	/** The set of EditInfo objects that records changes to the current EmbeddedObject. */ 
	private final List<EditInfo> _pendingEdits;
	
	/** 
	 * The EditorWidgets displayed by the property sheet.
	 */
	private final List<EditorWidget> _editorWidgets;

	/** 
	 * The widgets are keys in this map, and their values are a snapshot of their
	 * values that are used to set the widgets back to their base values if the pendingEdits
	 * are cancelled.
	 */
	private final Map<EditorWidget, Object> _baseValuesForWidgets;

	
	public DynamicPropertySheet(SlotChangeListener scListener) {
		// GridBagLayout is only the starting layout; setEmbeddedObject replaces it with a
		// GridLayout or a BorderLayout, depending on whether a nested sheet exists.
		super(new GridBagLayout());
		
		_scListener = scListener;
		_pendingEdits = new ArrayList<EditInfo>();
		_editorWidgets = new ArrayList<EditorWidget>();
		_baseValuesForWidgets = new HashMap<EditorWidget, Object>();
	}
	
	public void slotValueChanged(AttributeValue attrVal, Object context) {
		// Any context other than this sheet counts as coming from the nested sheet, because the
		// nested sheet's applyEdits reports each edit with itself as the context.
		boolean msgIsFromNestedPropSheet = (context != this);
		
		// if msg came from my nested property sheet, dispatch to my SlotChangeListener
		if (msgIsFromNestedPropSheet) {
			String attribute = _slotForNestedPropSheet.getPropName();
			Object value = _slotForNestedPropSheet.getValue();
			// The attribute sent upward is the nested slot's property name, not the inner
			// attribute that changed, so listeners above see the whole nested object as the
			// changed value.
			_scListener.slotValueChanged(new AttributeValue(attribute, value), context);
		
		// otherwise this is an edit to this object: add it to my pending edits list
		} else {
			// The edit keeps the object that is current now, so an edit queued before a later
			// setEmbeddedObject call is still applied to the earlier object.
			_pendingEdits.add(new EditInfo(_embeddedObject, attrVal));
		}
	}

	public void slotAdded(String description, TypeMultiplicity type, Object context) {
		// do nothing
	}

	public void slotRemoved(String description, Object context) {
		// do nothing
	}
	
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// A vertical unit scroll moves 25 pixels; a horizontal one moves an eighth of the visible
		// width, e.g. 800 px wide gives 100.
		if (orientation == SwingConstants.VERTICAL) return 25;
		else return (int)(visibleRect.width / 8.0);
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// A block scroll moves two thirds of the visible extent, e.g. a 600 px tall view gives
		// (int)(600 / 1.5) = 400.
		if (orientation == SwingConstants.VERTICAL) return (int)(visibleRect.height / 1.5);
		else return (int)(visibleRect.width / 1.5);
	}

	public boolean getScrollableTracksViewportWidth() {
		// Returning true makes the panel's width follow the viewport, so there is never a
		// horizontal scroll bar.
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		// Returning false keeps the panel's own preferred height, so a vertical scroll bar appears
		// when there are many rows.
		return false;
	}
	
	public void setEmbeddedObject(EmbeddedObject embeddedObject) {
		_embeddedObject = embeddedObject;
		
		List<Slot> slots = getSlotsForEmbeddedObject();
		// Both are reset first so that a nested sheet from the previous object does not survive
		// when the new object has no embedded-object slot.
		_slotForNestedPropSheet = null;
		_nestedPropSheet = null;
		
		// This also takes the nested slot out of the list, so it gets no row in the main column.
		extractSlotForNestedPropertySheet(slots);		
		if (_slotForNestedPropSheet != null) {
			// The nested sheet is built and filled before this sheet builds its own widgets.
			initNestedPropertySheet();
		}
		
		List<Object[]> labelWidgetPairs = getLabelWidgetPairs(slots);

		// Old rows are removed before the new ones are added; validate and repaint below are then
		// needed for Swing to lay out and redraw the new children.
		removeAll();
		
		if (_nestedPropSheet != null) {
			// One row with two columns and a 10 px gap: this sheet's rows on the left and the
			// nested sheet on the right.
			setLayout(new GridLayout(1, 2, 10, 0));
			
			JPanel ewColumn = buildEditorWidgetColumn(labelWidgetPairs);
			add(buildColumnWrapper("Plot Settings", ewColumn));
			add(buildColumnWrapper("Activity Settings", _nestedPropSheet));

		} else {
			setLayout(new BorderLayout());
			add(buildEditorWidgetColumn(labelWidgetPairs));
		}

		validate();
		repaint();
		
		// The snapshot is taken only after the widgets exist, so clearEdits restores the values
		// shown right after loading.
		refreshBaseValuesForWidgetsMap();
	}
	
	public void applyEdits() {
		for (EditInfo editInfo : _pendingEdits) {
			// Edits run in the order they were queued, so if one attribute was edited twice, the
			// later value wins.
			editInfo._eObj.updateProperty(editInfo._attrVal);
			_scListener.slotValueChanged(editInfo._attrVal, this);
		}
		
		// The queue is cleared and the snapshot retaken, so a later clearEdits goes back to the
		// applied values, not the original ones.
		_pendingEdits.clear();
		refreshBaseValuesForWidgetsMap();
		
		if (_nestedPropSheet != null) {
			// The nested sheet applies its edits last, and each one comes back through
			// slotValueChanged to be passed to this sheet's listener.
			_nestedPropSheet.applyEdits();
		}
	}
	
	public void clearEdits() {
		_pendingEdits.clear();
		
		// Every widget goes back to its snapshot value; a widget whose value could not be read is
		// set to null.
		for (EditorWidget editorWidget : _baseValuesForWidgets.keySet()) {
			editorWidget.setValue(_baseValuesForWidgets.get(editorWidget));
		}
		
		if (_nestedPropSheet != null) {
			_nestedPropSheet.clearEdits();
		}
	}
	
	// gets all the element properties from the current embedded object and converts
	// them to slots
	private List<Slot> getSlotsForEmbeddedObject() {
		List<ElementProperty> elProps = new ArrayList<ElementProperty>(_embeddedObject.getProperties());
		Slot[] slotArray = EditorPanel.convertElementPropertiesToSlots(elProps, this, this);		
		// The array is copied into an ArrayList because Arrays.asList gives a fixed-size list, and
		// extractSlotForNestedPropertySheet removes from this list through its iterator.
		return new ArrayList<Slot>(Arrays.asList(slotArray));
	}
	
	private void extractSlotForNestedPropertySheet(List<Slot> slots) {
		// identify the nested property sheet 
		ListIterator<Slot> li = slots.listIterator();
		while (li.hasNext()) {
			Slot slot = li.next();
			if (slot.getEditorWidget() instanceof EmbeddedObjectEditorWidget) {
				_slotForNestedPropSheet = slot;
				li.remove();
				// Only the first matching slot gets a nested sheet; any later embedded-object
				// slots stay in the list and get ordinary rows.
				break;
			}
		}		
	}
	
	private void initNestedPropertySheet() {
		// The nested sheet reports to this sheet, which makes slotValueChanged treat its changes
		// as nested; the nested sheet can nest again in the same way.
		_nestedPropSheet = new DynamicPropertySheet(this);
		_nestedPropSheet.setEmbeddedObject((EmbeddedObject)_slotForNestedPropSheet.getValue());
	}

	// obtain [label, widget] pairs from the slots
	private List<Object[]> getLabelWidgetPairs(List<Slot> slots) {
		List<Object[]> labelWidgetPairs = new ArrayList<Object[]>();
				
		for (Slot slot : slots) {
			// Labels are right-aligned and end with a space, which keeps a small gap before the
			// widget column.
			JLabel descLabel = new JLabel(slot.getDescription() + " ", SwingConstants.RIGHT);
			
			EditorWidget editorWidget = getEditorWidget(slot);
			// Every widget is also remembered so that refreshBaseValuesForWidgetsMap can take its
			// snapshot.
			_editorWidgets.add(editorWidget);
			
			labelWidgetPairs.add(new Object[] { descLabel, editorWidget });
		}
		
		return labelWidgetPairs;
	}
	
	private JPanel buildEditorWidgetColumn(List<Object[]> labelWidgetPairs) {
		JPanel ewColumn = new JPanel(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		// Each pair takes one grid row, with the label in column 0 and its widget in column 1,
		// both stretched horizontally.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		for (int i=0; i < labelWidgetPairs.size(); i++) {
			Object[] labelWidgetPair = labelWidgetPairs.get(i);
			
			JLabel descLabel = (JLabel)labelWidgetPair[0];
			
			gbc.gridx = 0;
			gbc.weightx = 0;
			// The top inset is set when the second row starts and stays set for every later row,
			// since gbc is reused; the first row gets 0 and every other row gets 3 px.
			// GridBagLayout copies the constraints on add, so changing them later does not move
			// rows already added.
			if (i==1) {
				gbc.insets.top = 3;
			}
			
			ewColumn.add(descLabel, gbc);
			
			EditorWidget editorWidget = (EditorWidget)labelWidgetPair[1];
			JPanel editorPanel = buildEditorPanel(editorWidget);
			
			gbc.gridx = 1;
			// Only the widget column has horizontal weight, so it takes all extra width while
			// labels keep their preferred width.
			gbc.weightx = 1;
			ewColumn.add(editorPanel, gbc);
			
			gbc.gridy++;
		}
		
		return ewColumn;
	}
	
	private JPanel buildColumnWrapper(String titleText, JPanel editorWidgetColumn) {
		JPanel columnWrapper = new JPanel(new BorderLayout());
		
		JPanel centerPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		// weighty 1 with anchor NORTH puts the column at the top of the titled area, with spare
		// height below it instead of around it.
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTH;
		
		Border outsideBorder = BorderFactory.createTitledBorder(titleText);
		Border insideBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		// A titled border with 5 px of padding inside it.
		centerPanel.setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));

		centerPanel.add(editorWidgetColumn, gbc);
		
		columnWrapper.add(centerPanel);
		
		return columnWrapper;
	}

	private void refreshBaseValuesForWidgetsMap() {
		// Cleared first so that only the widgets in _editorWidgets have snapshot entries.
		_baseValuesForWidgets.clear();
		
		for (EditorWidget editorWidget : _editorWidgets) {
			Object val = null;
			try {
				val = editorWidget.getValue();
			} 
			// a widget whose value cannot be read keeps a null base value
			catch (Exception e) {
                e.printStackTrace();
            }
			_baseValuesForWidgets.put(editorWidget, val);
		}
	}
	
	private EditorWidget getEditorWidget(Slot slot) {
		EditorWidget editorWidget = slot.getEditorWidget();
		
		// if this is an EmbeddedListEditorWidget, replace it with a FixedSizeListEditorWidget
		if (editorWidget instanceof EmbeddedListEditorWidget ) {
			// The replacement takes the slot's element type, reports changes to the slot, and
			// starts with the slot's current value.
			FixedSizeListEditorWidget fleWidget = new FixedSizeListEditorWidget(slot.getType().getType()); 
			fleWidget.setValueChangeListener(slot);
			fleWidget.setValue(slot.getValue());

			return fleWidget;
		
		} else if (editorWidget instanceof BoeingDatePanelWidget) {
			BoeingDatePanelWidget dateWidget = (BoeingDatePanelWidget) editorWidget;
			// The current date is read before the widget is reconfigured and rebuilt, and set
			// again afterwards, so the displayed value is kept through the rebuild.
			ShaiCalendar date = (ShaiCalendar) extractValue(editorWidget);
			dateWidget.setShowShift(false);
			dateWidget.setShowInfinity(false);
			dateWidget.rebuild();
			dateWidget.setValue(date);
			
			return dateWidget;
		}
		
		return editorWidget;
	}

	private JPanel buildEditorPanel(EditorWidget editorWidget) {
		JPanel editorPanel = new JPanel(new BorderLayout());
		editorPanel.add(editorWidget);
		
		Border outsideBorder = BorderFactory.createLineBorder(Color.lightGray, 1);
		// A 1 px light gray line with 2 px side padding; checkbox and date widgets get no top or
		// bottom padding, and every other widget gets 2 px.
		boolean includeTopBottomBuffer = !(editorWidget instanceof CheckBoxWidget 
				|| editorWidget instanceof BoeingDatePanelWidget);
		int topBottomBuffer = (includeTopBottomBuffer) ? 2 : 0;
		Border insideBorder = BorderFactory.createEmptyBorder(topBottomBuffer, 2, topBottomBuffer, 2);
		
		editorPanel.setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));
		return editorPanel;		
	}
	
	private Object extractValue(EditorWidget editorWidget) {
        try {
            return editorWidget.getValue();
        } catch (Exception e) {
            // A failed read is returned as null.
            return null;
        }
	}

	/**
	 * Records an attribute-value edit made on an embedded object: "eObj" is the object
	 * that was edited and "attrVal" holds the attribute and its new value.
	 */ 	
	private class EditInfo {
		private final EmbeddedObject _eObj;
		private final AttributeValue _attrVal;
		
		private EditInfo(EmbeddedObject eObj, AttributeValue attrVal) {
			_eObj = eObj; 
			_attrVal = attrVal;
		}
	}
	
} // end of DynamicPropertySheet class
