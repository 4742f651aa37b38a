/*
 * A Swing panel that shows editors for the selected model element and sends user edits out as
 * dispatcher messages. changeElement commits any pending widget edit, moves the change listener
 * from the old element to the new one, and calls initializeEditor. That call reuses or builds an
 * EditorPanel cached per element lookup type and swaps it into the center of the layout. Slot
 * callbacks from the editor become edit, slot-added and slot-removed messages, while changedState
 * pushes outside changes of the current element back into matching widgets. A force-reload message
 * re-runs changeElement on the current element, and a reset message empties the cache so that
 * panels are rebuilt.
 */
package com.drarator.aurora.ui.view;

import com.google.common.base.MoreObjects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.view.constraints.ConstraintTreeViewer;
import com.drarator.aurora.ui.view.dynamicslots.EditorPanel;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidgetFactory;
import com.drarator.aurora.ui.view.dynamicslots.ElContextEditorPanel;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.SlotChangeListener;
import com.drarator.aurora.ui.view.dynamicslots.TabPane;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.resource.ClientUsageViewer;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AbstractEditorPanel extends JPanel implements SlotChangeListener,DataChangeListener, Subscriber{
	private static final long serialVersionUID = -7212134375008253868L;
	
	/**
	 * Each panel subscribed to this message rebuilds or resets its editor for its current element
	 * when it arrives (see receiveMsg).
	 */
	public static final String FORCE_RELOAD_MSG = "GuiForceReloadEditorPanels";
	
	/**
	 * Each panel whose EditorResetSubscriber exists empties its panel cache when this message
	 * arrives.
	 */
	public static final String RESET_EDITOR_PANELS_MSG = "GuiResetEditorPanels";
	
	public static final String RESOURCE_REQUIREMENTS_TAB = "Requirements";
	public static final String CONSTRAINTS_TAB = "Constraints";
	public static final String RESOURCE_CAPACITY_TAB = "Capacity";
	public static final String CLIENT_USAGE_TAB = "Client Usage";


	// ///
	// Fields
	// ///
	protected GuiModelElementWrapper _currentElement;
	/**
	 * The last non-null element that was shown, kept so that edits arriving after the selection is
	 * cleared still have a target.
	 */
	protected GuiModelElementWrapper _prevElement;
	protected SchedulingGuiDataModel _dataModel;
	protected EditorPanel _editorPanel; // base editor panel
	/**
	 * Editor panels keyed by element lookup type, with the key "null" used when there is no
	 * element.
	 */
	protected Map<String, EditorPanel> _editorMap = new HashMap<>();
	protected EditorTabFactory _editorTabFactory;
	/**
	 * When true, detach and cleanup also make the editor panel release its element references.
	 */
	protected boolean _isTransient = false;
	protected ContextGenerator _contextGenerator;
	protected UserAuthority.UserLevel _minUserLevel;
	private EditorResetSubscriber _resetSubscriber;

	public AbstractEditorPanel(SchedulingGuiDataModel dataModel,UserAuthority.UserLevel minUserLevel, boolean isTransient)
	{this(dataModel,(String)null,minUserLevel,isTransient);}

	/**
	 * Uses the data model's default context generator.
	 */
	public AbstractEditorPanel(SchedulingGuiDataModel dataModel,String uniqueName, UserAuthority.UserLevel minUserLevel, boolean isTransient) {
		this(dataModel, dataModel.getDefaultContextGenerator(), uniqueName, minUserLevel, isTransient);
	}

	public AbstractEditorPanel(SchedulingGuiDataModel dataModel,ContextGenerator generator, UserAuthority.UserLevel minUserLevel, boolean isTransient)
	{this(dataModel,generator,null,minUserLevel,isTransient);}

	/**
	 * The first _editorPanel is a plain EditorPanel that is never put in _editorMap, so the first
	 * initializeEditor always replaces it. The force-reload subscription is made here and the
	 * reset subscription inside EditorResetSubscriber; cleanupAllReferences removes both.
	 */
	public AbstractEditorPanel(SchedulingGuiDataModel dataModel,ContextGenerator generator,String uniqueName,UserAuthority.UserLevel minUserLevel,boolean isTransient) {
		_dataModel= dataModel;
		_minUserLevel = minUserLevel;
		_editorPanel = new EditorPanel(this, _minUserLevel);
		_editorTabFactory = GuiFacade.getGui().getEditorTabFactory();
		_isTransient = isTransient;
		setLayout(new BorderLayout());
		add(_editorPanel, BorderLayout.CENTER);
		this.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				AbstractEditorPanel.this.repaint();
			}
		});
		GuiFacade.getDispatcher().subscribeToMessage(FORCE_RELOAD_MSG, this);
		// Creating the subscriber is enough, because its constructor registers it with the
		// dispatcher.
		_resetSubscriber = new EditorResetSubscriber();
		_contextGenerator = generator;
	}

	/**
	 * The map is replaced, not cleared. The panel on screen stays until the next initializeEditor
	 * finds no cached entry and builds a fresh one.
	 */
	protected void resetEditors() {
		_editorMap = new java.util.HashMap<String,EditorPanel>();
	}

	/**
	 * Commits a value typed into the selected slot's widget that has not been applied yet.
	 */
	public void cleanupOutstandingEdits() {
		if(_editorPanel != null) {
			Slot selSlot = _editorPanel.getSelectedSlot();
			if(selSlot != null)
				selSlot.getEditorWidget().tryValueChanged();
		}
	}
	
	/**
	 * Stops listening to the current element; transient panels also make the editor drop its
	 * element references.
	 */
	public void cleanupElementReferences() {
		if (_currentElement != null) {
			_currentElement.getChangeHandler().removeDataChangeListener(this);
		}
		if (_editorPanel != null && _isTransient) {
			_editorPanel.cleanupElementReferences();
		}
	}

	public void cleanupAllReferences() {
		if (_editorPanel != null) {
			_editorPanel.cleanupElementReferences();
			if (_isTransient) {
				_editorPanel.cleanupAllOtherReferences();
			}
		}
		GuiFacade.getDispatcher().unsubscribeToMessage(this, FORCE_RELOAD_MSG);
		GuiFacade.getDispatcher().unsubscribeToMessage(_resetSubscriber, RESET_EDITOR_PANELS_MSG);
	}

	/**
	 * The old panel is detached only when a different panel replaces it; a reused cached panel was
	 * already reset in place by initEditorPanel. checkValues is true only when the previous
	 * element still exists in the GUI data model and is not the root "activity" element.
	 */
	protected void initializeEditor() {
		EditorPanel oldPanel = _editorPanel;
		_editorPanel = initEditorPanel(_currentElement);
		if (_editorPanel != oldPanel) {
			if (oldPanel != null) {
				boolean checkValues = (_prevElement != null)
						&& GuiFacade.getGuiDataModel().hasElement(
								_prevElement.getId())
						&& !_prevElement.equals(GuiFacade.getGuiDataModel()
								.getRootElement("activity"));
				oldPanel.detach(checkValues, _isTransient);
				this.remove(oldPanel);
			}
			this.add(_editorPanel, BorderLayout.CENTER);
			this.revalidate();
			this.repaint();
		}
	}

	/**
	 * A cache miss creates an ElContextEditorPanel, fills it and caches it under the element's
	 * lookup type. A hit is pointed at el through resetPanel. For a null element the cached "null"
	 * panel is returned untouched.
	 */
	protected EditorPanel initEditorPanel(GuiModelElementWrapper el) {
		EditorPanel panel = getEditorPanel(getElKey(el));
		if (panel == null) {
			panel = new ElContextEditorPanel(this, _minUserLevel,el == null?"null":getElKey(el));
			initPanel(panel, el);
			setEditorPanel(getElKey(el), panel);
		} else {
			if (el == null) {
				return panel;
			}
			resetPanel(panel, el);
		}
		return panel;
	}

	/**
	 * Tabs follow the element's category order. addNeglected then puts a "Properties" tab first
	 * unless a category already has that name.
	 */
	protected void initPanel(EditorPanel panel, GuiModelElementWrapper el) {
		if (el == null) {
			return;
		}
		PropertyMap map = el.getProperties();
		List<String> propTabOrder = new ArrayList<String>();
		HashMap<String, List<ElementProperty>> properties = new HashMap<String, List<ElementProperty>>();
		String[] propCats = el.getPropertyCategories();
		List<ElementProperty> allProps = new ArrayList<ElementProperty>();
		for (String category : propCats) {
			List<ElementProperty> addedProps = addProperties(map, propTabOrder,
					properties, category);
			allProps.addAll(addedProps);
		}
		addNeglected(map, propTabOrder, properties, allProps);
		panel.initialize(propTabOrder, properties, el.getButtons(),
				getTabPanes(),_contextGenerator.newContext(el,_dataModel));
	}
	
	/**
	 * The context is built from _currentElement rather than el; the two are the same when this is
	 * reached from initializeEditor.
	 */
	protected void resetPanel(EditorPanel panel,GuiModelElementWrapper el) {
		panel.setElement(el, _contextGenerator.newContext(_currentElement, _dataModel));
	}

	protected String getElKey(GuiModelElementWrapper el) {
		if (el == null)
			return "null";
		return el.getLookupType();
	}

	protected EditorPanel getEditorPanel(String elemType) {
		if (elemType == null)
			elemType = "null";
		EditorPanel panel = _editorMap.get(elemType);
		return panel;
	}

	protected void setEditorPanel(String elemType, EditorPanel panel) {
		if (elemType == null)
			elemType = "null";
		_editorMap.put(elemType, panel);
	}

	/**
	 * A category name repeated in the input appears twice in the tab order, but the map keeps only
	 * its last list.
	 */
	protected List<ElementProperty> addProperties(PropertyMap map,
			List<String> propNames,
			HashMap<String, List<ElementProperty>> properties, String setName) {
		List<ElementProperty> propertySet = getPropertySet(map, setName);

		propNames.add(setName);
		properties.put(setName, propertySet);
		return propertySet;
	}

	/**
	 * Slot names come from _currentElement, so map is expected to belong to the current element.
	 * "%SPACER%" becomes a spacer entry and names missing from the map are skipped; names {"a",
	 * "%SPACER%", "b"} with only "a" present give [a, SPACER].
	 */
	protected List<ElementProperty> getPropertySet(PropertyMap map,
			String setName) {
		ArrayList<ElementProperty> properties = new ArrayList<ElementProperty>();
		String[] defaultSlotNames = _currentElement
				.getDefaultSlotNames(setName);
		if (defaultSlotNames == null)
			return properties;
		for (int i = 0; i < defaultSlotNames.length; ++i) {
			if ("%SPACER%".equals(defaultSlotNames[i])) {
				properties.add(ElementProperty.SPACER);
			} else {
				ElementProperty prop = map.get(defaultSlotNames[i]);
				if (prop != null) {
					properties.add(prop);
				}
			}
		}
		return properties;
	}

	/**
	 * Puts every property not already placed in a category tab into the "Properties" list,
	 * extending that list in place if the category exists. "constraints", "resource requirement"
	 * and ignored names are skipped, and only properties whose flag 0 is set are added.
	 */
	protected void addNeglected(PropertyMap map, List<String> setNames,
			HashMap<String, List<ElementProperty>> propSets,
			List<ElementProperty> allProps) {
		List<ElementProperty> properties = propSets.get("Properties");
		if (properties == null) {
			properties = new ArrayList<ElementProperty>();
			setNames.add(0, "Properties");
			propSets.put("Properties", properties);
		}
		List<String> ignoreList = getIgnoreList();
		for (Object obj : map.getPropertySet()) {
			String epName = (String)obj;
			if("constraints".equals(epName) || "resource requirement".equals(epName))
				continue;
			if (ignoreList.contains(epName))
				continue;
			ElementProperty ep = map.get(epName);
			boolean userVisible = ep.getFlag(0);
			if (!allProps.contains(ep) && userVisible)
				properties.add(ep);
		}
	}

	/**
	 * A null ignore array from the element becomes an empty list.
	 */
	protected List<String> getIgnoreList() {
		String[] ignoreSlots = _currentElement.getIgnoreSlotNames();
		if (ignoreSlots == null)
			ignoreSlots = new String[0];
		List<String> ignoreList = new ArrayList<String>(Arrays
				.asList(ignoreSlots));
		return ignoreList;
	}

	// ///
	// Editor Panel Methods
	// ///

	public void slotValueChanged(AttributeValue slot, Object context) {
		// A widget whose context is an ElContext names the element to edit; otherwise
		// sendEditMessage falls back to the current or previous element.
		GuiModelElementWrapper specifiedElement = null;
		if(context instanceof ElContext)
			specifiedElement = ((ElContext)context).getElement();
		AttributeValue[] values = {slot};
		sendEditMessage(specifiedElement,values);
	}

	/**
	 * Only the target name follows the context; the message name still comes from _currentElement.
	 */
	public void slotAdded(String description, TypeMultiplicity type, Object context) {
		Identifier name = _currentElement.getUniqueName();
		if(context instanceof ElContext) {
			name = ((ElContext)context).getElement().getUniqueName();
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("name", name);
		data.put("propertyName", description);
		data.put("type", type.getType());
		data.put("isMultiple", type.isMultiple());
		AuroraMessage addPropertyMessage = new AuroraMessage(_currentElement.getSlotAddedMessage(), data);
		GuiFacade.getDispatcher().sendMessage(addPropertyMessage);
	}

	public void slotRemoved(String description, Object context) {
		Identifier name = _currentElement.getUniqueName();
		if(context instanceof ElContext) {
			name = ((ElContext)context).getElement().getUniqueName();
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("name", name);
		data.put("propertyName", description);
		AuroraMessage destroyPropertyMessage = new AuroraMessage(_currentElement.getSlotRemovedMessage(), data);
		GuiFacade.getDispatcher().sendMessage(destroyPropertyMessage);
	}
	
	/**
	 * Elements that are null or no longer in the data model are invalid targets.
	 */
	protected boolean invalidEditTarget(GuiModelElementWrapper targetEl) {
		if(targetEl == null)
			return true;
		return !_dataModel.hasElement(targetEl.getUniqueName());
	}

	/**
	 * The target is the specified element, else the current element, else the previous one; after
	 * the selection is cleared, an edit made on A still goes to A. For activities the message also
	 * carries the values held before the edit, read from the element at send time in the same
	 * order as the changed slots.
	 */
	protected void sendEditMessage(GuiModelElementWrapper specifiedElement,AttributeValue[] slots) {
		if(specifiedElement == null && _currentElement == null && _prevElement == null)
			return;
		// firstNonNull needs one non-null argument, which the guard above guarantees.
		GuiModelElementWrapper targetEl = MoreObjects.firstNonNull((specifiedElement != null ? specifiedElement : _currentElement),_prevElement);
		AuroraMessage editMessage = new AuroraMessage(targetEl.getEditMessage());
		List<AttributeValue> slotsChangedArray = new ArrayList<>(Arrays.asList(slots));
		// Edits for an element removed from the data model are dropped without sending.
		if(invalidEditTarget(targetEl))
			return; //silently ignore edits for elements no longer in the data model
		editMessage.setField(EditRule.ID_PROP, targetEl.getUniqueName());
		editMessage.setField(EditRule.EDIT_CONTEXT_PROP, "user edit");
		editMessage.setField(EditRule.SLOTS_CHANGED_PROP, slotsChangedArray);
		editMessage.setField("widget based", true);
		if (targetEl instanceof ActivityWrapper) {
			// record the element's current values of the changed slots
			List<AttributeValue> oldSlotValues = new ArrayList<>(slotsChangedArray.size());
			for (int i = 0; i < slotsChangedArray.size(); ++i) {
				String attribute = slotsChangedArray.get(i).getAttribute();
				Object value = targetEl.getPropertyValue(attribute);
				oldSlotValues.add(i, new AttributeValue(attribute, value));
			}
			editMessage.setField("originalSlotValuesArray", oldSlotValues);
		}
		GuiFacade.getDispatcher().sendMessage(editMessage);
	}

	/**
	 * Returns null when the factory builds no list; otherwise copies the list into an array.
	 */
	protected TabPane[] getTabPanes() {
		List<TabPane> tabPanes = _editorTabFactory.buildTabPanes(_currentElement, _minUserLevel);
		if(tabPanes == null) {
			return null;
		} else {
			return tabPanes.toArray(new TabPane[tabPanes.size()]);
		}	
	}

	// ///
	// Interaction Methods
	// ///

	public static final String DEFAULT_TAB = "Properties";

	/**
	 * The pending widget edit is committed before the element is swapped, so it goes to the
	 * element that was being edited. _prevElement advances only when there was a current element,
	 * so clearing the selection twice keeps the last real element.
	 */
	public void changeElement(GuiModelElementWrapper element) {
		Slot selSlot = _editorPanel.getSelectedSlot();
		if(selSlot != null)
			selSlot.getEditorWidget().tryValueChanged();
		cleanupElementReferences();
		_prevElement = _currentElement != null?_currentElement:_prevElement;
		_currentElement = element;
		if (_currentElement != null) {
			_currentElement.getChangeHandler().addDataChangeListener(this);
		}
		initializeEditor();
	}

	public GuiModelElementWrapper getCurrentElement() {
		return _currentElement;
	}

	public void selectPropertyByName(String property) {
		_editorPanel.selectSlotByName(property);
	}

	/**
	 * Called when a property of the current element changes
	 */
	public void changedState(DataChangeEvent dce) {
		// ignore changes to elements other than the current one
		if(((ModelElementChangeHandler)dce.getSource()).getClient() != _currentElement)
			return;
		// Adding or removing a property changes the slot layout, so the editor is rebuilt through
		// changeElement instead of being updated in place.
		if ("add property".equals(dce.getPropertyName()) || "remove property".equals(dce.getPropertyName())) {
			changeElement(_currentElement);
		} else {
			// Every slot that shows the changed property receives the new value, and the widget
			// and panel are revalidated and repainted for each.
			List<Slot> editedSlots = _editorPanel.getSlot(dce.getPropertyName());
			for(Slot editedSlot : editedSlots) {
				EditorWidget editorWidget = editedSlot.getEditorWidget();
				editorWidget.setValue(dce.getNewValue());
				// refresh the widget and this panel
				editorWidget.invalidate();
				editorWidget.validate();
				editorWidget.repaint();
				this.invalidate();
				this.validate();
				this.repaint();
			}
		}
	}

	// ///
	// Dialog Implementations
	// ///

	protected JComponent createResourcePanel() {
		TypeMultiplicity type = new TypeMultiplicity(
				"ResourceRequirements", false);
		// The factory receives a type name plus parallel arrays of constructor parameter types and
		// arguments, which must match in length and order.
		Class<?>[] parameterTypes= { SchedulableWrapper.class, SchedulingGuiDataModel.class,UserAuthority.UserLevel.class };
		Object[] initArgs = { _currentElement, _dataModel, _minUserLevel };
		EditorWidgetFactory widgetFactory = Slot.getEditorWidgetFactory();
		return widgetFactory.createOtherWidget(type, parameterTypes, initArgs);
	}

	protected JComponent createConstraintPanel() {
		return new ConstraintTreeViewer(_currentElement, _dataModel, _minUserLevel);
	}

	protected JComponent createCapacityPanel() {
		TypeMultiplicity type = new TypeMultiplicity(
				"CapacityRoutine", false);
		Class<?>[] parameterTypes= { ResourceWrapper.class,SchedulingGuiDataModel.class };
		Object[] initArgs = { _currentElement, _dataModel};
		EditorWidgetFactory widgetFactory = Slot.getEditorWidgetFactory();
		return widgetFactory.createOtherWidget(type, parameterTypes, initArgs);
	}

	protected JPanel createClientUsageViewer() {
		return new ClientUsageViewer(_currentElement, _dataModel);
	}
	
	/**
	 * Pairs an element with the data model as an ElContext and adds no behavior of its own.
	 */
	public static class ElementAndDataModel extends ElContext {

		public ElementAndDataModel(GuiModelElementWrapper e,
				SchedulingGuiDataModel d) {
			super(e, d);
		}

	}
	
	/**
	 * Supplies the context object that editor panels are initialized or reset with.
	 */
	public interface ContextGenerator {
		public ElContext newContext(GuiModelElementWrapper elementWrapper,SchedulingGuiDataModel dataModel);
	}

	/**
	 * Handles FORCE_RELOAD_MSG; nothing happens when no element is shown, and the message is
	 * always reported as handled.
	 */
	public boolean receiveMsg(AuroraMessage msg) {
		if (_currentElement != null) {
			changeElement(_currentElement);
		}
		return true;
	}
	
	

	/**
	 * JPanel's constructor calls updateUI before this class's field initializers run, so
	 * _editorMap can still be null here. Cached panels that are not on screen also get the
	 * look-and-feel update.
	 */
	public void updateUI() {
		super.updateUI();
		if(_editorMap != null) {
			for(EditorPanel panel : _editorMap.values()) {
				SwingUtilities.updateComponentTreeUI(panel);
			}
		}
	}

	public class EditorResetSubscriber implements Subscriber {
		public EditorResetSubscriber() {
			GuiFacade.getDispatcher().subscribeToMessage(RESET_EDITOR_PANELS_MSG, this);
		}
		public boolean receiveMsg(AuroraMessage msg) {
			resetEditors();
			return true;
		}
	}

}
