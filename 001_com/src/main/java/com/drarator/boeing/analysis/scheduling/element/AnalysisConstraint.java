/*
 * Wraps a model constraint that links two activities stored as "first" and "second" identifier
 * properties, resolved through the data model. It turns the string "relation" and "qualifier"
 * properties into enums and reads "offset" as a double. Activities call
 * getConstrainedElement(activity) to step to the other end, and isFirstElement to work out
 * direction. isSaturated checks whether the ends' current dates meet the constraint exactly.
 */
package com.drarator.boeing.analysis.scheduling.element;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.AbstractAnalysisDataModel;

public class AnalysisConstraint<ACTIVITY_TYPE extends AnalysisActivity<ACTIVITY_TYPE>>
		extends AnalysisElement {

	/**
	 * Resolves the "first" and "second" identifiers into analysis activities.
	 */
	protected AbstractAnalysisDataModel<ACTIVITY_TYPE> _dataModel;

	public static enum DirectionT {
		ALL, FORWARDS, BACKWARDS
	}

	/**
	 * Built from the stored strings "LEQ", "GEQ" and "EQ"; any other value, or none at all, maps
	 * to none.
	 */
	public static enum QualifierT {
		LTE, GTE, EQ, none
	}

	public static enum RelationT {
		FS, SF, FF, SS, CC, none
	}

	public AnalysisConstraint(ModelElement el, Dispatcher dispatcher,
			AbstractAnalysisDataModel<ACTIVITY_TYPE> dataModel) {
		super(el, dispatcher);
		_dataModel = dataModel;
	}

	@Override
	protected String getGuiEditMessageType() {
		return ("GuiEditConstraint");
	}

	@Override
	protected String getGuiRemovePropertyMessageType() {
		// A null type makes removeProperty throw UnsupportedOperationException for constraints.
		return null;
	}

	/**
	 * EQ counts as saturated without reading any dates. Otherwise the relation picks which dates
	 * to compare, and SS, CC and none all use the two start dates. Example: for FS with offset
	 * 2.0, the result is true only when first's end date, getDayDifference against second's start
	 * date, gives exactly 2.0; this is an exact double comparison.
	 */
	public boolean isSaturated() {
		RelationT rel = getRelation();
		QualifierT qual = getQualifier();
		boolean result = false;
		if (qual.equals(QualifierT.EQ)) {
			result = true;
		} else {
			ShaiCalendar end1;
			ShaiCalendar end2;
			AnalysisActivity<ACTIVITY_TYPE> act1 = getConstrainedElement("first");
			AnalysisActivity<ACTIVITY_TYPE> act2 = getConstrainedElement("second");
			if (rel.equals(RelationT.FF)) {
				end1 = act1.getEndDate();
				end2 = act2.getEndDate();
			} else if (rel.equals(RelationT.FS)) {
				end1 = act1.getEndDate();
				end2 = act2.getStartDate();
			} else if (rel.equals(RelationT.SF)) {
				end1 = act1.getStartDate();
				end2 = act2.getEndDate();
			} else {
				end1 = act1.getStartDate();
				end2 = act2.getStartDate();
			}
			double offset = getOffset();
			result = end1.getDayDifference(end2) == offset;
		}
		return result;
	}

	/**
	 * 
	 * @param currAct
	 * @return the element on the opposite from currAct
	 */
	public ACTIVITY_TYPE getConstrainedElement(ACTIVITY_TYPE currAct) {
		// If currAct's ID is not the first end's ID, first is returned; an activity that is on
		// neither end therefore also gets first.
		ACTIVITY_TYPE first = getConstrainedElement("first");
		if (!currAct.getID().equals(first.getID()))
			return first;
		return getConstrainedElement("second");
	}

	public boolean isFirstElement(AnalysisActivity<ACTIVITY_TYPE> currAct) {
		AnalysisActivity<ACTIVITY_TYPE> first = getConstrainedElement("first");
		return currAct.getID().equals(first.getID());
	}

	protected ACTIVITY_TYPE getConstrainedElement(String cProp) {
		Identifier id = (Identifier) getPropertyValue(cProp);
		return _dataModel.getAnalysisActivity(id);
	}

	/**
	 * A missing or unrecognised relation string maps to none.
	 */
	public RelationT getRelation() {
		String relation = (String) getPropertyValue("relation");
		if ("FS".equals(relation))
			return RelationT.FS;
		if ("FF".equals(relation))
			return RelationT.FF;
		if ("SS".equals(relation))
			return RelationT.SS;
		if ("SF".equals(relation))
			return RelationT.SF;
		if ("CC".equals(relation))
			return RelationT.CC;
		return RelationT.none;
	}

	public QualifierT getQualifier() {
		String relation = (String) getPropertyValue("qualifier");
		if ("LEQ".equals(relation))
			return QualifierT.LTE;
		if ("GEQ".equals(relation))
			return QualifierT.GTE;
		if ("EQ".equals(relation))
			return QualifierT.EQ;
		return QualifierT.none;
	}

	/**
	 * A missing offset counts as 0.0 days.
	 */
	public double getOffset() {
		Double offset = (Double) getPropertyValue("offset");
		if (offset == null) {
			return 0.0;
		}
		return offset;
	}

	/**
	 * Depends only on the wrapped model element being a TemporalConstraint.
	 */
	public boolean isTemporal() {
		return _element instanceof TemporalConstraint;
	}

	/**
	 * Prints a debug dump to standard output: each end's first-or-not check, its opposite end,
	 * then relation, qualifier and offset.
	 */
	protected void print() {
		AnalysisActivity<ACTIVITY_TYPE> first = getConstrainedElement("first");
		AnalysisActivity<ACTIVITY_TYPE> second = getConstrainedElement("second");
		System.out.println(first + (isFirstElement(first) ? " is" : " is not")
				+ " first");
		System.out.println(second + (isFirstElement(second) ? " is" : " is not")
				+ " first");

		System.out.println("next for " + first + " is "
				+ getConstrainedElement(first.self()));
		System.out.println("next for " + second + " is "
				+ getConstrainedElement(second.self()));
		System.out.println(getRelation());
		System.out.println(getQualifier());
		System.out.println(getOffset());

		System.out.println("         ----------------       ");
	}
}
