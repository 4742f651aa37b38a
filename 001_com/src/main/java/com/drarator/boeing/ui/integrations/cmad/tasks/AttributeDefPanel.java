/*
 * Lets a user build a list of category/value attribute pairs from a supplied map of categories to
 * allowed values, one row per pair inside a scrolling vertical panel. Each row is an AttributeView
 * with a category combo box and a value combo box, and picking a category rebuilds the value box
 * from the map. Rows are added by the "Add Attribute" button or by setSpecifiedAttributes, and
 * removed through a right-click popup on the row. getSpecifiedAttributes walks the rows and
 * returns only the filled-in pairs as CmadJobAttribute objects.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks;

import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class AttributeDefPanel extends JPanel {

	protected Map<String, List<String>> _attributeDef;
	
	protected JPanel _attributePanel;
	
	/**
	 * The outer initGraphics builds no rows, so it never reads _attributeDef; rows do read it, so
	 * they can only be made after this constructor has stored the map.
	 */
	public AttributeDefPanel(Map<String, List<String>> attributeDef) {
		initGraphics();
		_attributeDef = attributeDef;
	}
	
	protected void initGraphics() {
		
		// husk uses JPanel's default FlowLayout, so the row panel keeps its preferred size inside
		// the scroll pane instead of being stretched to fill the viewport.
		JPanel husk = new JPanel();
		_attributePanel = new JPanel();
		_attributePanel.setLayout(new BoxLayout(_attributePanel, BoxLayout.Y_AXIS));
		
		// strut keeps the panel from collapsing below the necessary width
		JPanel strut = new JPanel();
		_attributePanel.add(strut);
		strut.setPreferredSize(new Dimension(250, 2));
		
		husk.add(_attributePanel);
		
		setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(husk);
		add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(new JButton(new AddAttributeAction()));
		add(buttonPanel, BorderLayout.SOUTH);
		
	}
	
	/**
	 * Returns the map's keys as a new sorted list, so the category box lists them alphabetically;
	 * keys {"zone", "area"} give ["area", "zone"].
	 */
	protected List<String> getAttributeCategories() {
		Set<String> catSet = _attributeDef.keySet();
		String[] arrayForm = new String[catSet.size()];
		catSet.toArray(arrayForm);
		Arrays.sort(arrayForm);
		
		List<String> catList = new ArrayList<String>();
		for(String cat : arrayForm) {
			catList.add(cat);
		}
		return catList;
	}

	/**
	 * Returns the map's own list, or null for a category that is not a key.
	 */
	protected List<String> getAttributeValues(String category) {
		return _attributeDef.get(category);
	}
	
	/**
	 * The strut is skipped because only AttributeView rows count, and a row counts only if both
	 * boxes hold a selection. A row with no category, or with a category but no chosen value, adds
	 * nothing. _propValBox is read at call time, so this is the box made by the latest category
	 * change.
	 */
	public List<CmadJobAttribute> getSpecifiedAttributes() {
		int numComponents = _attributePanel.getComponentCount();
		List<CmadJobAttribute> attributes = new ArrayList<CmadJobAttribute>();
		for(int ii = 0; ii < numComponents; ii++) {
			Component comp = _attributePanel.getComponent(ii);
			if(comp instanceof AttributeView) {
				AttributeView view = (AttributeView) comp;
				String cat = (String) view._propNameBox.getSelectedItem();
				String val = (String) view._propValBox.getSelectedItem();
				if(cat != null && val != null) {
					attributes.add(new CmadJobAttribute(cat, val));
				}
			}
		}
		
		return attributes;
	}

	/**
	 * Appends rows after any existing ones rather than replacing them, then invalidates and
	 * revalidates so the new rows are laid out and shown.
	 */
	public void setSpecifiedAttributes(List<CmadJobAttribute> attributes) {
		System.out.println("settings attributes to prev spec: " + attributes);
		for(CmadJobAttribute attribute : attributes) {
			AttributeView view = new AttributeView(attribute.getAttributeCategory(), attribute.getAttributeSetting());
			_attributePanel.add(view);
		}
		_attributePanel.invalidate();
		invalidate();
		validate();
		repaint();
	}
	
	
	protected class AttributeView extends JPanel {

		JComboBox _propNameBox;
		JComboBox _propValBox;
		JPanel _valHusk;
		
		public AttributeView() {
			initGraphics("supplemental attribute");
		}
		
		/**
		 * The category must be set before the value. Selecting the category fires
		 * CategorySelectionListener, which swaps in a new value box, and setValue then selects in
		 * that new box. A value not among the category's values leaves the non-editable box empty,
		 * so getSpecifiedAttributes skips the row.
		 */
		public AttributeView(String category, String value) {
			this();
			setCategory(category);
			setValue(value);
		}
		
		protected void setCategory(String category) {
			_propNameBox.setSelectedItem(category);
		}
		
		protected void setValue(String catValue) {
			_propValBox.setSelectedItem(catValue);
		}

		protected void initGraphics(String title) {
			setLayout(new BorderLayout());
			
			setBorder(BorderFactory.createTitledBorder(title));
			JPanel attDefPanel = new JPanel();
			attDefPanel.setLayout(new BoxLayout(attDefPanel, BoxLayout.X_AXIS));
			
			List<String> propNameArray = getAttributeCategories();
			_propNameBox = new JComboBox(propNameArray.toArray());
			// Starts with no category chosen; the listener is attached only afterwards, so this
			// reset triggers no rebuild.
			_propNameBox.setSelectedItem(null);
			_propNameBox.addItemListener(new CategorySelectionListener());
			attDefPanel.add(_propNameBox);
			
			_valHusk = new JPanel(new BorderLayout());
			// Until a category is picked, the value box is an empty editable box; the first
			// category change throws it away.
			_propValBox = new JComboBox();
			_propValBox.setEditable(true);
			_valHusk.add(_propValBox, BorderLayout.CENTER);
			attDefPanel.add(_valHusk);
			
			JPopupMenu menu = new JPopupMenu();
			menu.add(new AttributeRemovalListener(this));
			// The popup listener sits on the row panel itself, so a right-click must land on the
			// row's border or background; clicks taken by the combo boxes do not reach it.
			addMouseListener(new AttributeMouseListener(menu));
			
			add(attDefPanel, BorderLayout.CENTER);
			
		}
		
		protected class AttributeMouseListener extends MouseAdapter {
			
			JPopupMenu _popup;
			
			public AttributeMouseListener(JPopupMenu popup) {
				_popup = popup;
			}

			@Override
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
				tryShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				super.mouseReleased(e);
				tryShowPopup(e);
			}
			
			/**
			 * Both press and release are checked because platforms differ in which of the two
			 * events is the popup trigger.
			 */
			protected void tryShowPopup(MouseEvent e) {
				if(e.isPopupTrigger()) {
					_popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
			
		}
		
		protected class AttributeRemovalListener extends AbstractAction {
			
			AttributeView _client;
			
			public AttributeRemovalListener(AttributeView client) {
				super("Remove Attribute");
				_client = client;
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes only this row; the strut and the other rows stay, and the outer panel is
				// revalidated so the gap closes.
				_attributePanel.remove(_client);
				_attributePanel.invalidate();
				AttributeDefPanel.this.validate();
				AttributeDefPanel.this.repaint();
			}
			
		}
		
		protected class CategorySelectionListener implements ItemListener {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Rebuilds the value box instead of changing its items. The new box holds the
				// chosen category's values, is not editable, and starts with nothing selected, so
				// any earlier value is cleared whenever the category changes.
				String selCategory = (String) _propNameBox.getSelectedItem();
				_valHusk.removeAll();
				List<String> vals = getAttributeValues(selCategory);
				_propValBox = new JComboBox(vals.toArray());
				_propValBox.setSelectedItem(null);
				_valHusk.add(_propValBox);
				invalidate();
				AttributeDefPanel.this.validate();
				repaint();
			}
			
		}
		
	}
	
	protected class AddAttributeAction extends AbstractAction {
		
		public AddAttributeAction() {
			super("Add Attribute");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Each click appends one empty row below the existing ones.
			_attributePanel.add(new AttributeView());
			_attributePanel.invalidate();
			validate();
			repaint();
		}
		
	}
	
}
