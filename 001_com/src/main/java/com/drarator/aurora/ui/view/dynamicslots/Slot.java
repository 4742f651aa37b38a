package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.ElContext;
import com.drarator.aurora.ui.view.dynamicslots.embedded.ComplexObjectContext;
import com.drarator.aurora.ui.view.dynamicslots.embedded.ComplexObjectEditorWidget;
import com.drarator.aurora.util.AttributeValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a slottable attribute that is displayed to the user.
 * Attributes can be of various types so a type-appropriate editor has to be
 * chosen to edit them. This editor is created and managed by this class. The
 * actual type of every slot is defined by the EditorWidgetFactory. The same
 * goes for the Model. If the model does not define the proper type for an
 * attribute then an appropriate editor cannot be found.
 */
public class Slot implements ValueChangeListener {

    /**
     * Logger for this class
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Slot.class);
    /**
     * Must be set through setEditorWidgetFactory before any Slot is constructed, or the
     * constructor fails on a null factory.
     */
    private static EditorWidgetFactory _editorWidgetFactory = null;
    private ElementProperty _ep;
    private final TypeMultiplicity _type;
    private final EditorWidget _editorWidget;
    private SlotChangeListener _listener;
    private Object _context;
    private boolean _detached;

    /**
     * Constructs a new Slot object
     * 
     * @param listener
     *            the object to be notified of changes
     * @param ep
     *            the model element to display
     * @param context
     *            the context the slot is shown in
     */
    public Slot(SlotChangeListener listener, ElementProperty ep, Object context) {
        _listener = listener;
        _ep = ep;

        // create the editor itself
        _detached = false;
        _type = new TypeMultiplicity(_ep.getType(), _ep.isAggregate());
        // Flag 1 is the same flag isUserEditable reports.
        _type.setEditable(_ep.getFlag(1));
        _editorWidget = _editorWidgetFactory.createEditorWidget(_type);
        // A missing editor is only logged; the setContext call below then fails on null.
        if (_editorWidget == null)
            LOGGER.warn("Could not find editor widget for type: " + _type);
        if (_editorWidget instanceof ComplexObjectEditorWidget)
            ((ComplexObjectEditorWidget) _editorWidget).setEditedProperty(ep);
        _context = context;

        // Complex-object contexts supply a per-property context instead of being passed through
        // directly.
        if (context instanceof ComplexObjectContext) {
            Object contextForProperty = ((ComplexObjectContext) context).getContextForProperty(ep);
            _editorWidget.setContext(contextForProperty);
        } else {
            _editorWidget.setContext(context);
        }
        // Set editor value
        Object value = _ep.getValue();
        // The initial value is set before the listener is attached, so it produces no change
        // notification.
        _editorWidget.setValue(value);
        // If there is a listener, start listening for editor
        // events

        if (listener != null)
            _editorWidget.setValueChangeListener(this);
    }

    public GuiModelElementWrapper tryGetElement() {
        if (_context instanceof ElContext)
            return ((ElContext) _context).getElement();
        return null;
    }

    public void clearListeners() {
        _listener = null;
        _editorWidget.setValueChangeListener(null);
    }

    public String getDescription() {
        return _ep.getName();
    }

    public TypeMultiplicity getType() {
        return _type;
    }

    public boolean isUserDefined() {
        return _ep.getFlag(0);
    }

    public boolean isUserEdited() {
        return _ep.getFlag(2);
    }

    public boolean isUserEditable() {
        return _ep.getFlag(1);
    }

    /**
     * Sets a new value to the slot - does not signal any listeners
     * 
     * @param v
     *            the value to set
     */
    public void setValue(Object v) {
        _editorWidget.setValue(v);
    }

    public Object getValue() {
        try {
            return _editorWidget.getValue();
        } catch (Exception ex) {
            // An editor whose content cannot be parsed reports null rather than throwing.
            return null;
        }
    }

    /**
     * Returns the editor used for the slot's value
     * 
     * @return the editor used for the slot's value
     */
    public EditorWidget getEditorWidget() {
        return _editorWidget;
    }

    /**
     * Sets the factory for creating new editor widgets
     * 
     * @param factory
     *            the factory for creating new editor widgets.
     */
    public static void setEditorWidgetFactory(EditorWidgetFactory factory) {
        _editorWidgetFactory = factory;
    }

    public static EditorWidgetFactory getEditorWidgetFactory() {
        return _editorWidgetFactory;
    }

    /**
     * Implementation of ValueChangeListener. Every value change is forwarded to
     * the SlotChangeListener
     */

    @Override
    public void valueChanged(Object newValue) {
        // Must not be called after clearListeners, because _listener is null then.
        _listener.slotValueChanged(new AttributeValue(_ep.getName(), newValue), _context);
    }

    /**
     * Notifies the widget that the current context is about to disappear. If
     * the widget is in the midst of being edited its value is thus considered
     * unstable and this trigger forces a value change assessment to be made.
     */
    protected void forceValueChangeCheck() {
        _editorWidget.tryValueChanged();
    }

    /**
     * "Detaches" the current context. This is done to prevent old
     * SlotChangeListener from continuing to listen in on new events.
     * 
     * @param checkValue
     *            whether to force a value change check first
     */
    public void detach(boolean checkValue) {
        if (checkValue)
            forceValueChangeCheck();
        _detached = true;
    }

    public void resetSlotInfo(ElementProperty prop, Object context) {

        // If the slot was not detached than force a value change check
        // now
        if (!_detached)
            forceValueChangeCheck();

        _detached = false;

        // A null property is replaced by an empty one with the same name, type and aggregate flag,
        // so the slot stays the same type.
        if (prop == null)
            prop = new ElementProperty(_ep.getName(), _ep.getType(), _ep.isAggregate());
        _ep = prop;
        _context = context;
        _editorWidget.setContext(context);
        setValue((prop == null) ? null : prop.getValue());
    }

    public String getPropName() {
        return _ep.getName();
    }

    @Override
    public String toString() {
        return new String(_ep.toString() + "," + _type.toString());
    }
}
