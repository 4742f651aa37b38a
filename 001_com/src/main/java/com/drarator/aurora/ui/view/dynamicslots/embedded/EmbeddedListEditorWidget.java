/*
 * Lets the user edit a list property in a modal dialog that opens from an "Edit Items" button.
 * setValue copies the incoming list into _list. Each time showListDialog runs, it drops
 * identifiers that the scheduling data model no longer holds and builds one named ElementProperty
 * row per remaining item in _createdItems, which an EditorPanel then shows. Add and Remove go
 * through a ComplexObjectContext, which calls back finishCreate or finishDelete; these update
 * _list, _createdItems and the name generator together. _list and _createdItems are paired by
 * index, and closing the dialog reports the list through tryValueChanged.
 */
package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.AbstractEditorPanel;
import com.drarator.aurora.ui.view.dynamicslots.EditorPanel;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.SlotChangeListener;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class EmbeddedListEditorWidget extends ComplexObjectEditorWidget implements SlotChangeListener
{	
	private static final long serialVersionUID = -8605918330841324510L;
	protected ValueChangeListener _valueChangeListener;
	/**
	 * Working copy of the edited list; the entry at index ii here is the value of the row at index
	 * ii in _createdItems.
	 */
	protected List<Object> _list;
	protected JDialog _listDialog;
	protected Object _context;
	protected String _typeString;
	protected ElementProperty _editedProperty;
	protected EditorPanel _editorPanel;
	/**
	 * One editor row per list entry. Slot edits and selections find their entry by the row's name,
	 * which comes from _nameGenerator.
	 */
	protected List<ElementProperty> _createdItems;
	protected boolean _bUpdate;
	protected ListNameGenerator _nameGenerator;
	private final ElementProperty _tempProperty = new ElementProperty("tempProp", "none", false, null); // reused when asking the name generator for names
		
	protected JButton _button = new JButton("Edit Items");
	
	/**
	 * Selects the naming scheme used in every callback. When true, names are asked for with an
	 * ElementProperty (via _tempProperty or the row itself). When false, they are asked for with
	 * the raw value.
	 */
	private static boolean NAME_METHOD_ONE = true;
	
	public EmbeddedListEditorWidget() 
	{
		super();
		_nameGenerator = new ListNameGenerator();
		_createdItems = new ArrayList<ElementProperty>();
		
		_button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				showListDialog();				
			}
		});
		
		add(_button);	
	}
	
	public void setEditable(boolean b)
	{
		;	
	}
	
	public static boolean test(InputStream is, PrintStream os)
	{
		return false;
	}
	
	public void setValueChangeListener(ValueChangeListener listener)
	{
		_valueChangeListener = listener;
	}
	
	/**
	 * Finds the row whose name equals the changed slot's attribute and writes the new value into
	 * both that row and _list at the same index. In the default scheme the generator is then asked
	 * for a name for the updated row. Only when that name differs is the row replaced by a renamed
	 * copy with the same flags, the generator's record moved from the old row to the new one, and
	 * the panel reloaded.
	 */
	public void slotValueChanged(AttributeValue slot, Object context)
	{
		for(int ii = 0; ii < _createdItems.size(); ii++)
		{
			ElementProperty ep = _createdItems.get(ii);
			if(ep.getName().equals(slot.getAttribute()))
			{	
				if(!NAME_METHOD_ONE)
				{
					String name = _nameGenerator.updateName(ep.getValue());
					ElementProperty copy = new ElementProperty(name, ep.getType(), ep.isAggregate(), slot.getValue());
					copy.setFlags(ep.getFlags());
					_createdItems.set(ii, copy);
					_list.set(ii, slot.getValue());
					_nameGenerator.rememberName(copy.getValue(), _nameGenerator.forgetName(ep.getValue()));
					_editorPanel.initialize(_createdItems, new ArrayList(), null, _context, false);
					return;
				}
				else
				{
					ep.setValue(slot.getValue());
					_list.set(ii, slot.getValue());
					String name = _nameGenerator.updateName(ep);
					// The row is replaced rather than edited in place, and the panel is rebuilt
					// from _createdItems so it shows the new name.
					if(!name.equals(ep.getName()))
					{
						ElementProperty newEp = new ElementProperty(name, ep.getType(), ep.isAggregate(), ep.getValue());
						newEp.setFlags(ep.getFlags());
						_createdItems.set(ii, newEp);
						_nameGenerator.rememberName(newEp, _nameGenerator.forgetName(ep));
						_editorPanel.initialize(_createdItems, new ArrayList(), null, _context, false);
						return;
					}
				}
			}
		}		
	}
	
	public void slotAdded(String description, TypeMultiplicity type, Object context)
	{
		;
	}
	
	public void slotRemoved(String description, Object context)
	{
		;	
	}
	
	/**
	 * A null value becomes an empty list, so later appends in finishCreate still work. Any other
	 * value is copied, and a value that is not a List fails the cast with ClassCastException.
	 */
	public void setValue(Object value)
	{
		if(value == null)
			value = new ArrayList<Object>();
		_list = new ArrayList<Object>((List)value);
		_oldValue = _list;
		_bUpdate = true;
	}
	
	/**
	 * Returns the working list itself, including every add, delete and value edit made in the
	 * dialog.
	 */
	public Object getValue() throws Exception 
	{
		return _list;
	}
	
	public JComponent getEditor()
	{
		return this;
	}
	
	/**
	 * Callback from ComplexObjectContext.deleteObject, where key is the row that
	 * removeSelectedItem passed. In the default scheme the row is found with equals, and the same
	 * index is removed from _list and _createdItems so the pairing holds. The other scheme removes
	 * deleteObject by value, and only reports and reloads if the row was found.
	 */
	public void finishDelete(ElementProperty containerObject, Object key, Object deleteObject)
	{
		if(NAME_METHOD_ONE)
		{
			for(int ii = 0; ii < _createdItems.size(); ii++)
			{
				ElementProperty prop = _createdItems.get(ii);
				if(prop.equals(key))
				{
					_nameGenerator.forgetName(prop);
					_list.remove(ii);
					_createdItems.remove(ii);
					_editorPanel.initialize(_createdItems, new ArrayList(), null, _context, false);
				}
			}	
		}
		else
		{
			if(deleteObject != null)
			{
				_list.remove(deleteObject);
				_nameGenerator.forgetName(deleteObject);
				if(_createdItems.remove(key))
				{
					tryValueChanged();
					_editorPanel.initialize(_createdItems, new ArrayList(), null, _context, false);
				}
			}
		}
	}
	
	/**
	 * Callback from createNewObject; a null newObject changes nothing. The new row gets type
	 * _typeString and flags 3 and 1, whereas rows built by initializeList get only flag 1.
	 * Appending to both lists keeps their indexes paired.
	 */
	public void finishCreate(ElementProperty containerObject, Object key, Object newObject)
	{
		if(NAME_METHOD_ONE)
		{
			if(newObject != null)
			{
				_tempProperty.setValue(newObject);
				String itemName = _nameGenerator.createName(_tempProperty);
				ElementProperty prop = new ElementProperty(itemName, _typeString, false, newObject);
				prop.setFlag(3, true);
				prop.setFlag(1, true);
				_createdItems.add(prop);
				_list.add(newObject);
				// The name is recorded against the new row rather than _tempProperty, which the
				// next naming call overwrites.
				_nameGenerator.rememberName(prop, itemName);
				_editorPanel.initialize(_createdItems, new ArrayList(), null, _context, false);				
			}
		}
		else
		{
			if(newObject != null)
			{
				_list.add(newObject);
				String itemName = _nameGenerator.createAndRememberName(newObject);
				_createdItems.add(new ElementProperty(itemName, _typeString, false, newObject));
				tryValueChanged();
				_editorPanel.initialize(_createdItems, new ArrayList(), null, _context, false);
			}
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
	 * The constraint string also serves as the type of every row and the type requested from the
	 * context when adding.
	 */
	public void setConstraint(String constraint)
	{
		super.setConstraint(constraint);
		_typeString = constraint;
	}
	
	/**
	 * Built once by showListDialog and reused after that. The dialog is owned by the nearest
	 * enclosing Dialog, if any, so it stays above it. Its title is the edited property's name, or
	 * "Unknown" when none is set. Placement comes from EmbeddedEditorComponentListener with
	 * argument 1; the map editor passes 2.
	 */
	private JDialog createListDialog()
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				hideListDialog();				
			}
		});
		mainPanel.add(okButton, BorderLayout.SOUTH);
		mainPanel.add(createListPanel(), BorderLayout.CENTER);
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
		dialog.setLocation(EmbeddedEditorComponentListener.getEmbeddedComponentLocation(dialog, 1));
		dialog.setSize(EmbeddedEditorComponentListener.getEmbeddedComponentSize(dialog, 1));
		return dialog;
	}
	
	/**
	 * Walks up the component tree and returns the first Dialog ancestor, or null when the widget
	 * sits in a frame or has no parent.
	 */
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
	 * This widget is handed to the EditorPanel, matching its SlotChangeListener role; that is how
	 * row edits reach slotValueChanged.
	 */
	private JPanel createListPanel()
	{
		_editorPanel = new EditorPanel(this, UserAuthority.UserLevel.READ_ONLY);
		JButton addButton = new JButton("Add");
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				addItem();				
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
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(buttonPanel, BorderLayout.SOUTH);
		listPanel.add(_editorPanel, BorderLayout.CENTER);
		return listPanel;		
	}
	
	/**
	 * Rebuilds all rows from _list, with the generator first re-initialized from _context. The
	 * first pass steps ii back after each removal so the shifted element is also checked: with [a,
	 * gone, b], removing index 1 moves b to index 1, and ii-- makes the loop test it next. With a
	 * null _list the panel is loaded with no rows.
	 */
	private void initializeList()
	{
		_createdItems.clear();
		_nameGenerator.initialize(_context);
		if(_list != null)			
		{
			for(int ii = 0; ii < _list.size(); ii++)
			{
				if(!doesItemExist(_list.get(ii)))
				{
					_list.remove(ii);
					ii--;
				}
			}
			for(int ii = 0; ii < _list.size(); ii++)
			{
				if(NAME_METHOD_ONE)
				{
					_tempProperty.setValue(_list.get(ii));
					String itemName = _nameGenerator.createName(_tempProperty);	
					ElementProperty ep = new ElementProperty(itemName, _typeString, false, _tempProperty.getValue());
					ep.setFlag(1, true);
					_createdItems.add(ep);
					_nameGenerator.rememberName(ep, itemName);
				}
				else
				{
					Object value = _list.get(ii);
					String itemName = _nameGenerator.createAndRememberName(value);	
					ElementProperty ep = new ElementProperty(itemName, _typeString, false, value);
					ep.setFlag(1, true);
					_createdItems.add(ep);
				}
			}
		}
		_editorPanel.initialize(_createdItems, new ArrayList(), null, _context, false);
	}
	
	private ComplexObjectContext getComplexObjectContext()
	{
		return(_context instanceof ComplexObjectContext) ? (ComplexObjectContext)_context : null;
	}
	
	/**
	 * Order matters: the dialog, and with it _editorPanel, must exist before initializeList uses
	 * the panel. Because the dialog is modal, setVisible(true) blocks until OK calls
	 * hideListDialog.
	 */
	private void showListDialog()
	{
		if(_listDialog == null)
		{
			_listDialog = createListDialog();
		}
		_bUpdate = false;
		initializeList();
		EmbeddedEditorComponentListener.registerEditorComponent(_listDialog);
		_listDialog.setVisible(true);
	}
	
	/**
	 * The change is reported only after the dialog is hidden and unregistered.
	 */
	private void hideListDialog()
	{
		_listDialog.setVisible(false);
		EmbeddedEditorComponentListener.unregisterEditorComponent(_listDialog);
		tryValueChanged();
	}
	
	/**
	 * Does nothing without a list or a ComplexObjectContext. Otherwise it asks the context for a
	 * new _typeString object with a null key; the result comes back through finishCreate.
	 */
	private void addItem()
	{
		ComplexObjectContext context = getComplexObjectContext();
		if(_list != null && context != null)
		{
			context.createNewObject(_editedProperty, _typeString, null, this);
		}
	}
	
	/**
	 * Linear search that returns the first row with that name, or null for a null name or no
	 * match.
	 */
	private ElementProperty findNamedItem(String name)
	{
		if(name != null)
		{
			for(int ii = 0; ii < _createdItems.size(); ii++)
			{
				ElementProperty prop = _createdItems.get(ii);
				if(prop.getName().equals(name))
					return prop;
			}
			return null;
		}
		else
			return null;
	}
	
	/**
	 * The selected slot's description is taken as a row name. The context receives the row's value
	 * as the object to delete and the row itself as the key, which finishDelete's default branch
	 * matches with equals.
	 */
	private void removeSelectedItem()
	{
		Slot slot = _editorPanel.getSelectedSlot();
		ElementProperty selection = findNamedItem((slot != null) ? slot.getDescription() : null);
		ComplexObjectContext context = getComplexObjectContext();
		if(selection != null && context != null)
		{
			context.deleteObject(_editedProperty, selection.getValue(), selection, this);
		}
	}
	
	public boolean shouldShow()
	{
		return true;
	}
	
	/**
	 * Only identifiers are ever checked. An item, or the value inside an ElementProperty item,
	 * counts as missing only when it is an Identifier, the context is an ElementAndDataModel, and
	 * that context's SchedulingGuiDataModel lacks it. Every other case returns true, so plain
	 * values are never pruned.
	 */
	public boolean doesItemExist(Object item)
	{
		Object value = item instanceof ElementProperty ? ((ElementProperty)item).getValue() : item;
		if(value instanceof Identifier && _context instanceof AbstractEditorPanel.ElementAndDataModel && ((AbstractEditorPanel.ElementAndDataModel)_context)._dataModel instanceof SchedulingGuiDataModel)
		{
			SchedulingGuiDataModel dataModel = ((AbstractEditorPanel.ElementAndDataModel)_context)._dataModel;
			return dataModel.hasElement((Identifier)value);
		}
		else
			return true;
	}
	
	public JComponent getFirstComponentToFocus() 
	{
		return _button;
	}
}
