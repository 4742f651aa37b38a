/*
 * Lets the user edit a map property in a modal dialog that opens from an "Edit Items" button.
 * setConstraint splits a "domain->range" constraint into a key type and a value type. When the
 * dialog opens, the ComplexObjectContext supplies the possible keys, which fill a combo box, and
 * each key that already has a value becomes an EditorPanel row named by the key's toString. Adding
 * and removing go through the context, whose finishCreate and finishDelete callbacks update _map
 * and _mappedItems together. The nested Test class is a minimal context with three string keys
 * that the static test method pairs with a widget shown in a frame.
 */
package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.view.dynamicslots.EditorPanel;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.AuroraUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class EmbeddedMapEditorWidget extends ComplexObjectEditorWidget 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys are domain values; rows and selections find their entry by comparing key.toString()
	 * with a row name.
	 */
	protected Map<Object, Object> _map;
	protected JComboBox _addItemCombo;
	protected JDialog _mappingDialog;	
	protected Object _context;
	protected String _domainString;
	protected String _rangeString;
	protected ElementProperty _editedProperty;
	protected EditorPanel _editorPanel;
	/**
	 * Rows shown in the panel, one per mapped key, named by key.toString() and typed with
	 * _rangeString.
	 */
	protected List<ElementProperty> _mappedItems;
	protected boolean _bUpdate;
			
	protected JButton _button = new JButton("Edit Items");
		
	/**
	 * Minimal context that calls back synchronously. It creates every value as an empty string,
	 * deletes by passing the request straight on, and always offers "one", "two" and "three" as
	 * keys.
	 */
	public static class Test implements ComplexObjectContext
	{
		public boolean test(InputStream is, PrintStream os)
		{
		    JFrame f = new JFrame();
		    Map<Object, Object> map = new HashMap<Object, Object>();
		    EmbeddedMapEditorWidget widget = new EmbeddedMapEditorWidget();
		    widget.setConstraint("String->String");
		    widget.setValue(map);
		    widget.setEditedProperty(new ElementProperty("map", "Map[String->String]", false, map));
		    
		    f.getContentPane().add(widget);
			f.setSize(400, 400);
			f.setVisible(true);	   
		    return true;
		}

		public void createNewObject(ElementProperty containerObject, String type, Object key, ComplexObjectEditorWidget requestor) 
		{
			// The empty string is non-null, so finishCreate accepts it, and it runs before
			// createNewObject returns.
			requestor.finishCreate(containerObject, key, "");
		}

		public void createCopyObject(ElementProperty containerObject, Object source, Object key, ComplexObjectEditorWidget requestor) 
		{
		}

		public void deleteObject(ElementProperty containerObject, Object deleteObject, Object key, ComplexObjectEditorWidget requestor) 
		{
			// The parameter order differs between the two methods: deleteObject receives the value
			// before the key, and finishDelete takes the key before the value.
			requestor.finishDelete(containerObject, key, deleteObject);
		}

		public void notifyEdit(ElementProperty embeddedObject, int status) 
		{			
		}
		
		public Collection<Object> getDomainValues(ElementProperty map, String type)
		{
			List<Object> domainValues = new ArrayList<Object>();
			domainValues.add("one");
			domainValues.add("two");
			domainValues.add("three");
			return domainValues;
		}

		public Object getContextForProperty(ElementProperty element) 
		{
			return this;
		}		
	}
	
	public EmbeddedMapEditorWidget() 
	{
		super();
		_mappedItems = new ArrayList<ElementProperty>();
		
		_button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				showMappingDialog();				
			}
		});
		
		add(_button);	
	}
	
	public static boolean test(InputStream is, PrintStream os)
	{
		Test testClass = new Test();
		return testClass.test(is, os);
	}
	
	/**
	 * Unlike the list widget, a null value is not replaced. With a null map, opening the dialog
	 * shows no rows and addComboItem does nothing.
	 */
	public void setValue(Object value)
	{
		_map = AuroraUtil.cast(value);
		_bUpdate = true;
	}
	
	public Object getValue() throws Exception 
	{
		return _map;
	}	
	
	/**
	 * Searches from the end and removes only the first row whose name equals key.toString(), then
	 * removes the key from the map. For example, an Integer key 2 matches the row named "2".
	 */
	public void finishDelete(ElementProperty containerObject, Object key, Object deleteObject)
	{
		String name = key.toString();
		for(int ii = _mappedItems.size()-1; ii >= 0; ii--)
		{
			ElementProperty prop = _mappedItems.get(ii);
			if(prop.getName().equals(name))
			{
				_mappedItems.remove(ii);
				break;
			}
		}	
		_map.remove(key);
		_editorPanel.initialize(_mappedItems, new ArrayList(), null, _context, false);
	}
	
	/**
	 * The key is the domain item chosen in the combo box, and a null newObject leaves everything
	 * unchanged. Rows added here lack the flags 1 and 3 that initializeComboAndList sets.
	 */
	public void finishCreate(ElementProperty containerObject, Object key, Object newObject)
	{
		if(newObject != null)
		{
			_map.put(key, newObject);
			_mappedItems.add(new ElementProperty(key.toString(), _rangeString, false, newObject));
			_editorPanel.initialize(_mappedItems, new ArrayList(), null, _context, false);
		}
	}	
		
	public void setEditedProperty(ElementProperty ep)
	{
		_editedProperty = ep;
	}
	
	public void setContext(Object context)
	{
		super.setContext(context);
		_context = context;
	}
	
	/**
	 * Splits at the first "->". "String->String" gives domain "String" and range "String". A
	 * constraint with no arrow becomes the whole domain and leaves the range null, and a null
	 * constraint leaves both null.
	 */
	public void setConstraint(String constraint)
	{
		super.setConstraint(constraint);
		_domainString = null;
		_rangeString = null;
		
		if(constraint != null)
		{
			int index = constraint.indexOf("->");
			if(index == -1)
				_domainString = constraint;
			else
			{
				_domainString = constraint.substring(0, index);
				_rangeString = constraint.substring(index + "->".length());
			}
		}
	}
	
	/**
	 * Built once by showMappingDialog and reused; it is owned by the nearest enclosing Dialog, if
	 * any. Placement comes from EmbeddedEditorComponentListener with argument 2.
	 */
	private JDialog createMappingDialog()
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				hideMappingDialog();				
			}
		});
		mainPanel.add(okButton, BorderLayout.SOUTH);
		mainPanel.add(createMappingPanel(), BorderLayout.CENTER);
		HighlightedDialog dialog = null;
		Dialog parent = getDialog();
		if(parent == null)
			dialog = new HighlightedDialog();
		else
			dialog = new HighlightedDialog(parent);
		
		dialog.setTitle(_editedProperty == null ? "Unknown" : _editedProperty.getName());
		dialog.setModal(true);
		dialog.getContentPane().add(mainPanel);
		dialog.highlightContents();
		dialog.setLocation(EmbeddedEditorComponentListener.getEmbeddedComponentLocation(dialog, 2));
		dialog.setSize(EmbeddedEditorComponentListener.getEmbeddedComponentSize(dialog, 2));
		return dialog;
	}
	
	private Dialog getDialog()
	{
		Component parent = this.getParent();
		while(parent != null)
		{
			if(parent instanceof Dialog)
				return (Dialog)parent;
			parent = parent.getParent();
		}
		return null;
	}	
	
	/**
	 * The EditorPanel gets null where the list editor passes itself. Add sits beside the combo box
	 * at the top, and Remove sits under the rows.
	 */
	private JPanel createMappingPanel()
	{
		_editorPanel = new EditorPanel(null, UserAuthority.UserLevel.READ_ONLY);
		_addItemCombo = new JComboBox();
		JButton addButton = new JButton("Add");
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				addComboItem();				
			}
		});
		JButton removeButton = new JButton("Remove");
		removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				removeSelectedItem();				
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(removeButton);
		
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(buttonPanel, BorderLayout.SOUTH);
		listPanel.add(_editorPanel, BorderLayout.CENTER);
		
		JPanel comboPanel = new JPanel();
		comboPanel.add(_addItemCombo);
		comboPanel.add(addButton);
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(listPanel, BorderLayout.CENTER);
		mainPanel.add(comboPanel, BorderLayout.NORTH);		
		
		return mainPanel;
	}
	
	/**
	 * Every domain value from the context goes into the combo box, including ones already mapped.
	 * Only keys with a non-null value in _map become rows, so map keys outside the domain values
	 * get no row. Without a map or a context, the combo box and the panel are both left empty.
	 */
	private void initializeComboAndList()
	{
		_mappedItems.clear();
		_addItemCombo.removeAllItems();
		ComplexObjectContext context = getComplexObjectContext();		
		if(_map != null && context != null)
		{
			Collection<?> values = context.getDomainValues(_editedProperty, _domainString);
			for(Object domainValue : values)
			{
				_addItemCombo.addItem(domainValue);
				Object rangeValue = _map.get(domainValue);
				if(rangeValue != null)
				{
					ElementProperty prop = new ElementProperty(domainValue.toString(), _rangeString, false, rangeValue);
					prop.setFlag(1, true);
					prop.setFlag(3, true);
					_mappedItems.add(prop);
				}
			}
		}
		_editorPanel.initialize(_mappedItems, new ArrayList(), null, _context, false);
	}
	
	private ComplexObjectContext getComplexObjectContext()
	{
		return(_context instanceof ComplexObjectContext) ? (ComplexObjectContext)_context : null;
	}
	
	/**
	 * The dialog, and with it _addItemCombo and _editorPanel, must exist before
	 * initializeComboAndList uses them. The modal setVisible(true) blocks until OK is pressed.
	 */
	private void showMappingDialog()
	{
		if(_mappingDialog == null)
		{
			_mappingDialog = createMappingDialog();
		}
		_bUpdate = false;
		initializeComboAndList();
		EmbeddedEditorComponentListener.registerEditorComponent(_mappingDialog);
		_mappingDialog.setVisible(true);
	}
	
	/**
	 * The change is reported only after the dialog is hidden and unregistered.
	 */
	private void hideMappingDialog()
	{
		_mappingDialog.setVisible(false);
		EmbeddedEditorComponentListener.unregisterEditorComponent(_mappingDialog);
		tryValueChanged();
	}
	
	/**
	 * Only a key without a current value is passed on. If "one" already maps to a value, choosing
	 * it again does nothing, so a key never gets a second row.
	 */
	private void addComboItem()
	{
		Object domainItem = _addItemCombo.getSelectedItem();
		ComplexObjectContext context = getComplexObjectContext();		
		if(_map != null && domainItem != null && _map.get(domainItem) == null && context != null)
		{
			context.createNewObject(_editedProperty, _rangeString, domainItem, this);
		}
	}
	
	/**
	 * Matches by toString in the map's iteration order, so keys such as 1 and "1" would both match
	 * the name "1" and the first one met is returned.
	 */
	private Map.Entry<Object, Object> findNamedItem(String name)
	{
		if(name != null)
		{
			Set<Map.Entry<Object, Object>> entries = _map.entrySet();
			for(Map.Entry<Object, Object> entry : entries)
			{
				if(name.equals(entry.getKey().toString()))
				{
					return entry;
				}
			}
			return null;
		}
		else
			return null;
	}
	
	/**
	 * Passes the entry's real key object, so finishDelete removes the original key from the map
	 * rather than its string name.
	 */
	private void removeSelectedItem()
	{
		ComplexObjectContext context = getComplexObjectContext();
		if(context != null)
		{
			Slot slot = _editorPanel.getSelectedSlot();
			Map.Entry<Object, Object> entry = findNamedItem((slot != null) ? slot.getDescription() : null);
			if(entry != null)
			{
				context.deleteObject(_editedProperty, entry.getValue(), entry.getKey(), this);
			}
		}
	}
	
	public boolean shouldShow()
	{
		return true;
	}

	@Override
	public void setEditable(boolean arg0) 
	{
	}
	public JComponent getFirstComponentToFocus() 
	{
		return _button;
	}	
}
