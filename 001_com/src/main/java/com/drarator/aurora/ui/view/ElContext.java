package com.drarator.aurora.ui.view;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

/**
 * The context handed to editor widgets: the element being edited and the data model it belongs
 * to. Either may be null.
 */
public class ElContext {

	/**
	 * Public and final: the fields and the getters always give the same values.
	 */
	public final GuiModelElementWrapper _element;
	public final SchedulingGuiDataModel _dataModel;

	public ElContext(GuiModelElementWrapper element, SchedulingGuiDataModel dataModel) {
		_element = element;
		_dataModel = dataModel;
	}

	public GuiModelElementWrapper getElement() {
		return _element;
	}

	public SchedulingGuiDataModel getDataModel() {
		return _dataModel;
	}

	@Override
	public String toString() {
		// Shows only the element; the data model is left out.
		return "ElContext[" + _element + "]";
	}
}
