/*
 * Identifies an activity by its IP Number plus a line number. Equality requires the parent match
 * to hold and the line numbers to agree. Against another abstract identifier, the line number is
 * read from that identifier directly. Against a real element, it is read from the "line number"
 * property of the element's flow, which is looked up in the static GUI data model.
 */
package com.drarator.boeing.analysis.comparison.detailed.identifiers;

import com.drarator.aurora.SchedulingLoaderUI;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

public class IpIdentifier extends AbstractIdentifier {
	private static final long serialVersionUID = -2982778969344402991L;

	/**
	 * May be null. lineNumbersEqual treats two nulls as equal and exactly one null as unequal.
	 */
	protected Integer _lineNumber;
	
	public IpIdentifier() {
		super();
	}
	
	public IpIdentifier(String ipNumber, Integer lineNumber) {
		super("IP Number", ipNumber, "activity");
		_lineNumber = lineNumber;
	}
	
	@Override
	protected IpIdentifier create() {
		return new IpIdentifier();
	}
	
	@Override
	protected void copyInto(Identifier copy) {
		super.copyInto(copy);
		((IpIdentifier) copy)._lineNumber = _lineNumber;
	}
	
	@Override
	protected boolean abstractIdentifiersEqual(AbstractIdentifier otherId, boolean checkValuesEqual) {
		boolean equal = super.abstractIdentifiersEqual(otherId, checkValuesEqual);
		if (!equal) {
			return false;
		}
		// An abstract identifier that is not an IpIdentifier carries no line number, so it is
		// never equal to this one, even when the IP Number matches.
		if (otherId instanceof IpIdentifier) {
			Integer otherLineNumber = ((IpIdentifier) otherId)._lineNumber;
			return lineNumbersEqual(otherLineNumber);
		}
		return false;
	}
	
	@Override
	protected boolean abstractIdentifierMatchesRealEl(GuiModelElementWrapper otherElemWrapper, boolean checkValuesEqual) {
		boolean equal = super.abstractIdentifierMatchesRealEl(otherElemWrapper, checkValuesEqual);
		if (!equal) {
			return false;
		}
		
		SchedulingGuiDataModel model = SchedulingLoaderUI.getStaticDataModel();
		if (model != null) {
			// An activity with no flow, or whose flow is not in the GUI model, cannot supply a
			// line number and so does not match.
			Identifier flow = (Identifier) otherElemWrapper.getPropertyValue("flow");
			if (flow == null) {
				return false;
			}
			GuiModelElementWrapper flowEl = model.getElement(flow);
			if (flowEl == null) {
				return false;
			} else {
				Integer lineNumber = (Integer) flowEl.getPropertyValue("line number");
				return lineNumbersEqual(lineNumber);
			}
		} else {
			return equal;
		}
	}
	
	protected boolean lineNumbersEqual(Integer otherLineNumber) {
		if (_lineNumber == null && otherLineNumber == null) {
			return true;
		} else if (_lineNumber != null && otherLineNumber != null) {
			return _lineNumber.equals(otherLineNumber);
		}
		return false;
	}
}
