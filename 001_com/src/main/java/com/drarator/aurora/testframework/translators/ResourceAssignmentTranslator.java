/*
 * Converts a resource assignment to an element with six named children: resource, requirement and
 * schedulable identifiers, quantity, and start and end dates, each translated through
 * DomTranslator. Only these six values are stored. Reading fills the constructor's remaining two
 * arguments with 0.0 and false, so any other state of the assignment does not survive a round
 * trip.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Translate between a DOM element and a resource assignment object.
 *
 */
class ResourceAssignmentTranslator implements DomTypeTranslator<ResourceAssignment> {

	public ResourceAssignment convertElement(Element element) throws ParseException {
		Element resourceIdElement = XmlUtility.getFirstChildNamed(element, "resource_id");
		// The requirement_id child holds the value written from getResourceOptionElementId.
		Element roeIdElement = XmlUtility.getFirstChildNamed(element, "requirement_id");
		Element schedIdElement = XmlUtility.getFirstChildNamed(element, "schedulable_id");
		Element quantityElement = XmlUtility.getFirstChildNamed(element, "quantity");
		Element startDateElement = XmlUtility.getFirstChildNamed(element, "start_date");
		Element endDateElement = XmlUtility.getFirstChildNamed(element, "end_date");
		
		Identifier resourceId = (Identifier) DomTranslator.translateElement(resourceIdElement);
		Identifier roeId = (Identifier) DomTranslator.translateElement(roeIdElement);
		Identifier schedId = (Identifier) DomTranslator.translateElement(schedIdElement);
		// The quantity child must carry a type tag that translates to Double, or this cast throws
		// ClassCastException. The same holds for the Identifier and ShaiCalendar casts around it.
		Double quantity = (Double) DomTranslator.translateElement(quantityElement);
		ShaiCalendar startDate = (ShaiCalendar) DomTranslator.translateElement(startDateElement);
		ShaiCalendar endDate = (ShaiCalendar) DomTranslator.translateElement(endDateElement);
		
		// Argument order differs from the child order: both dates come before quantity, then 0.0
		// and false, and the schedulable id comes last.
		return new ResourceAssignment(resourceId, roeId, startDate, 
				endDate, quantity, 0.0, false, schedId);
	}

	public void buildElementFromObject(ResourceAssignment assignment, Element element, Document document) {
		element.setAttribute("type", "assignment");
		
		Element resourceIdElement = document.createElement("resource_id");
		Element roeIdElement = document.createElement("requirement_id");
		Element schedIdElement = document.createElement("schedulable_id");
		Element quantityElement = document.createElement("quantity");
		Element startDateElement = document.createElement("start_date");
		Element endDateElement = document.createElement("end_date");
		
		// All six children are attached before any is filled, so each one is already in the tree
		// when translateObject writes its type and content into it.
		element.appendChild(resourceIdElement);
		element.appendChild(roeIdElement);
		element.appendChild(schedIdElement);
		element.appendChild(quantityElement);
		element.appendChild(startDateElement);
		element.appendChild(endDateElement);

		DomTranslator.translateObject(assignment.getResourceId(), resourceIdElement, document);
		DomTranslator.translateObject(assignment.getResourceOptionElementId(), roeIdElement, document);
		DomTranslator.translateObject(assignment.getSchedId(), schedIdElement, document);
		DomTranslator.translateObject(assignment.getQuantity(), quantityElement, document);
		DomTranslator.translateObject(assignment.getStartDate(), startDateElement, document);
		DomTranslator.translateObject(assignment.getEndDate(), endDateElement, document);
	}

}
