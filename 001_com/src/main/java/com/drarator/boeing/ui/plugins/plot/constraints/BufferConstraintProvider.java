package com.drarator.boeing.ui.plugins.plot.constraints;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.DummyConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.List;

/**
 * Responsible for providing dummy constraints attached to buffer elements of critical chains.
 */
public class BufferConstraintProvider extends PlotConstraintProvider {

	/**
	 * Relation type given to every dummy constraint here; isConstraintProperty checks the display
	 * configuration against this same value.
	 */
	public static final String CCPM_CONSTRAINT_TYPE = "CCPM";
	private final SchedulingGuiDataModel _dataModel;
	private final ConstraintLayer _constraintLayer;

	/**
	 * 
	 * @param dataModel the SchedulingGuiDataModel to use for resolving the contents of
	 * property values which refer to other scheduling elements
	 * @param constraintLayer the ConstraintLayer within which we are working
	 */
	public BufferConstraintProvider(SchedulingGuiDataModel dataModel,
			ConstraintLayer constraintLayer) {
		_dataModel = dataModel;
		_constraintLayer = constraintLayer;
	}

	/**
	 * If a buffer element is passed in, will create up to two dummy constraints: one from the
	 * buffer to the chain element it feeds, and one from the last original chain element to
	 * the buffer.
	 * 
	 * If a non-buffer element is passed in, the element's successors that are buffers and its
	 * feeders are looked up, and only the constraints of those which connect to the element
	 * itself are returned.
	 */
	@Override
	public Iterable<ConstraintWrapper> getConstraints(GuiModelElementWrapper element) {
		// Buffers return their own constraints unfiltered; any other element only sees the
		// constraints that touch it.
		if (isBufferElement(element)) {
			return getBufferConstraints(element, null);
		} else {
			return getBufferNeighborsConstraints(element);
		}
	}

	/**
	 * Returns true when the given model element represents a buffer on a critical chain
	 */
	public static boolean isBufferElement(GuiModelElementWrapper el) {
		if (el == null) return false;
		// A missing property counts as not a buffer, and unboxing is done only after the null
		// check.
		Boolean isBufferElement = (Boolean) el.getPropertyValue("is buffer element");
		if (isBufferElement != null && isBufferElement) return true;
		return false;
	}

	/**
	 * For the given element (which is a non_buffer element), finds its feeders and any successors
	 * which are buffers, and collects their dummy constraints which connect to the given element.
	 */
	@SuppressWarnings("unchecked")
	private Iterable<ConstraintWrapper> getBufferNeighborsConstraints(GuiModelElementWrapper el) {
		List<ConstraintWrapper> constraints = Lists.newArrayList();
		if (el == null) return constraints;

		// See if any of the successors are buffers
		List<Identifier> successors = (List<Identifier>) el.getPropertyValue("chain successor(s)");
		if (successors != null) { 
			for (Identifier succId : successors) {
				if (_dataModel.hasElement(succId)) {
					GuiModelElementWrapper successor = _dataModel.getElement(succId);

					if (isBufferElement(successor)) {
						// Create the buffer constraints between the given element and this buffer
						Iterables.addAll(constraints, getBufferConstraints(successor, el));
					}	
				}
			}
		}

		// Add the constraints of the feeders
		List<Identifier> feeders = (List<Identifier>) el.getPropertyValue("chain feeder(s)");
		if (feeders != null) { 
			for (Identifier feederId : feeders) {
				if (_dataModel.hasElement(feederId)) {
					GuiModelElementWrapper feeder = _dataModel.getElement(feederId);

					// The feeder is not checked for being a buffer; only its constraints
					// which connect to the given element are added.
					Iterables.addAll(constraints, getBufferConstraints(feeder, el));
				}
			}
		}

		return constraints;
	}


	/**
	 * Creates dummy constraints from the last original element on the flow if there
	 * is one, and to the chain element fed by the buffer.
	 * 
	 * @param buffer must be a buffer element
	 * @param el (optional) the element on the chain, which could be feeding the buffer. Used to
	 * filter the constraints to return only those which connect to the given element.
	 * @return the dummy constraints attached to the buffer. This will return a maximum of
	 * one dummy constraint for the successor to the buffer, and one dummy constraint for the 
	 * predecessor. 
	 */
	private Iterable<ConstraintWrapper> getBufferConstraints(
			GuiModelElementWrapper buffer, GuiModelElementWrapper el) {
		// Create the dummy constraint to the chain element fed by the buffer
		ConstraintWrapper incoming = null;
		ConstraintWrapper outgoing = null;
		Identifier succId = 
			(Identifier) buffer.getPropertyValue("critical chain element fed");
		// With el given, only constraints that touch el are kept; for example a buffer feeding C,
		// with predecessor A, asked for C yields only the buffer-to-C constraint.
		if (succId != null && (el == null || succId.equals(el.getUniqueName()))) {
			outgoing = new DummyConstraintWrapper(buffer.getUniqueName(), succId, null, CCPM_CONSTRAINT_TYPE);
		}

		// Create the dummy constraint from the last original chain element (if it exists)
		Identifier predId = getLastOriginalChainElementId(buffer);
		// The incoming constraint runs from the predecessor to the buffer, the opposite direction
		// to the outgoing one.
		if (predId != null && (el == null || predId.equals(el.getUniqueName()))) {
			incoming = new DummyConstraintWrapper(predId, buffer.getUniqueName(), null, CCPM_CONSTRAINT_TYPE);
		}

		// Either constraint may be null, so at most two are returned and possibly none.
		return Iterables.filter(Arrays.asList(outgoing, incoming), Predicates.notNull());
	}

	/**
	 * @return the first chain predecessor of the given buffer, or null if there is none
	 */
	@SuppressWarnings("unchecked")
	private Identifier getLastOriginalChainElementId(GuiModelElementWrapper buffer) {
		// The chain predecessor may be stored either as a single Identifier or as a list
		Object pred = buffer.getPropertyValue("chain predecessor");
		// A single Identifier is returned directly; otherwise the value is treated as a list and
		// its first entry used, with an empty list giving null.
		if (pred == null || pred instanceof Identifier) return (Identifier) pred;

		List<Identifier> preds = (List<Identifier>) pred; 
		if (preds.size() > 0) {
			return preds.get(0);
		} else {
			return null;
		}
	}

	@Override
	public boolean isConstraintProperty(LinkedPlotEntity entity, String propertyName) {
		// Only the "critical chain element fed" property of a buffer counts, and only while CCPM
		// relations are enabled in the display.
		if (_constraintLayer.getDisplayConfiguration().isEnabledForRelation(CCPM_CONSTRAINT_TYPE) 
				&& isBufferElement(entity.getGuiModelElement())
				&& "critical chain element fed".equals(propertyName)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getProviderName() {
		return "buffer";
	}

}
