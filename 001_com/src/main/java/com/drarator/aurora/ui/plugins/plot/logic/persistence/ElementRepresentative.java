package com.drarator.aurora.ui.plugins.plot.logic.persistence;

import com.google.common.base.Function;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
 * Saved reference to a model element: its identifier plus its name and element type, so the
 * element can still be found by name when the identifiers changed (another model, a reload).
 */
public class ElementRepresentative implements Externalizable {
	private static final long serialVersionUID = -23890839083903L;

	/**
	 * Elements by type and descriptive name, built on demand from the current data model and
	 * cleared with resetElementCache.
	 */
	private static final Map<String, Map<String, GuiModelElementWrapper>> ELEMENT_CACHE =
		new HashMap<String, Map<String, GuiModelElementWrapper>>();

	private Identifier _id;
	private String _name;
	private String _type;

	/** Required by Externalizable. */
	public ElementRepresentative() {
	}

	public ElementRepresentative(Identifier id, String name, String type) {
		_id = id;
		_name = name;
		_type = type;
	}

	/**
	 * A representative known only by name and type; it is resolved by name.
	 */
	public ElementRepresentative(String name, String type) {
		this(null, name, type);
	}

	public ElementRepresentative(GuiModelElementWrapper element) {
		// The element's unique name serves as the identifier and its descriptive name as the name.
		this(element.getUniqueName(), element.getDescriptiveName(), element.getElementType());
	}

	public Identifier getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public String getType() {
		return _type;
	}

	/**
	 * Clears the name lookup cache; called before restoring saved references against a changed
	 * data model.
	 */
	public static synchronized void resetElementCache() {
		ELEMENT_CACHE.clear();
	}

	/**
	 * Finds the element in the current data model: by identifier when that element still has the
	 * saved type and name, otherwise by type and name. Returns null if there is none.
	 */
	public GuiModelElementWrapper findElement() {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		if (dataModel == null) {
			return null;
		}
		// An element found by identifier must still have the saved type and name; a null type or
		// name does not restrict the match. This way an identifier now held by a different element
		// falls through to the lookup by name.
		if (_id != null && dataModel.hasElement(_id)) {
			GuiModelElementWrapper element = dataModel.getElement(_id);
			if (element != null && (_type == null || _type.equals(element.getElementType()))
				&& (_name == null || _name.equals(element.getDescriptiveName()))) {
				return element;
			}
		}
		// Without both a name and a type there is no lookup by name. A representative made from an
		// unknown identifier at DeriveRepresentative resolves only by identifier.
		if (_name == null || _type == null) {
			return null;
		}
		return lookupByName(dataModel, _type, _name);
	}

	/**
	 * Static and synchronized, so it shares one lock with resetElementCache on the shared cache.
	 */
	private static synchronized GuiModelElementWrapper lookupByName(SchedulingGuiDataModel dataModel, String type,
		String name) {
		// Each type is filled once and reused until resetElementCache. Elements added later, or a
		// different data model, are not seen before a reset.
		Map<String, GuiModelElementWrapper> byName = ELEMENT_CACHE.get(type);
		if (byName == null) {
			byName = new HashMap<String, GuiModelElementWrapper>();
			for (Object obj : dataModel.getElementsOfType(type)) {
				GuiModelElementWrapper element = (GuiModelElementWrapper)obj;
				// When several elements share a descriptive name, the first one returned by
				// getElementsOfType wins.
				if (!byName.containsKey(element.getDescriptiveName())) {
					byName.put(element.getDescriptiveName(), element);
				}
			}
			ELEMENT_CACHE.put(type, byName);
		}
		return byName.get(name);
	}

	/**
	 * Turns an identifier of the current data model into a representative.
	 */
	public static Function<Identifier, ElementRepresentative> DeriveRepresentative() {
		return new Function<Identifier, ElementRepresentative>() {
			@Override
			public ElementRepresentative apply(Identifier id) {
				GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(id);
				// An identifier without an element keeps only the identifier, with no name and no
				// type.
				return element == null ? new ElementRepresentative(id, null, null) : new ElementRepresentative(element);
			}
		};
	}

	/**
	 * Turns a representative back into the identifier of the matching element, or its saved
	 * identifier when no element matches.
	 */
	public static Function<ElementRepresentative, Identifier> DeriveId() {
		return new Function<ElementRepresentative, Identifier>() {
			@Override
			public Identifier apply(ElementRepresentative rep) {
				GuiModelElementWrapper element = rep.findElement();
				// Falls back to the saved identifier, which is null for a representative known
				// only by name and type.
				return element == null ? rep._id : element.getUniqueName();
			}
		};
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Read in the order writeExternal writes: identifier, name, type.
		_id = (Identifier)in.readObject();
		_name = (String)in.readObject();
		_type = (String)in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_id);
		out.writeObject(_name);
		out.writeObject(_type);
	}

	@Override
	public String toString() {
		return "ElementRepresentative[" + _type + " " + _name + " (" + _id + ")]";
	}
}
