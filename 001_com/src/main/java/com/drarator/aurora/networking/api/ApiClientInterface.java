/*
 * Declares a client contract in which callers name each scheduling element (resource, resource
 * set, project, task, constraint, resource requirement) by their own key of type T and get an
 * Aurora Identifier back from each create call. Elements are then edited and deleted by those
 * keys. getExtId turns an Identifier back into a key. Property reads go through either a key or an
 * Identifier. Change polling is keyed by a String suffix, with separate methods for new elements,
 * deleted elements and acknowledging a list of keys.
 */
package com.drarator.aurora.networking.api;

import com.drarator.aurora.networking.api.exceptions.CreationException;
import com.drarator.aurora.networking.api.exceptions.EditException;
import com.drarator.aurora.networking.api.exceptions.UnknownIdException;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Set;

/**
 * T is the caller's key type; ApiTest binds it to String, so keys such as "Task-1" and
 * "Resource-1" are passed through as plain strings.
 */
public interface ApiClientInterface<T>
{
	public boolean isElementKnown( T extId );

	public Set<T> getKnownElements();

	public List<Identifier> getElementsOfType( String suffix, boolean includeDeleted );

	public T getExtId( Identifier auroraId );

	public Identifier createResource( T extId, List<PropValPair> properties ) throws CreationException;

	public Identifier createResourceSet( T extId, List<T> members ) throws CreationException;

	public Identifier createProject( T extId, List<PropValPair> properties ) throws CreationException;

	/**
	 * Both the new task's key and its project's key are of type T, which is why UnknownIdException
	 * is declared here alongside CreationException.
	 */
	public Identifier createTaskInProject( T extId, T projectIdInt, List<PropValPair> properties )
			throws CreationException, UnknownIdException;

	/**
	 * Constraints have two create overloads, with and without a project key; ApiTest uses the
	 * three-argument form and passes null for the property list.
	 */
	public Identifier createConstraint( T predExtIdInt, T succIdExtInt, List<PropValPair> properties )
			throws CreationException, UnknownIdException;

	public Identifier createConstraint( T predExtIdInt, T succIdExtInt, T projectIdInt, List<PropValPair> properties )
			throws CreationException, UnknownIdException;

	/**
	 * A requirement links a task key to a resource key with a Double amount; the four-argument
	 * overload also takes a key for the requirement itself, matching the single-key delete
	 * overload below.
	 */
	public Identifier createResourceRequirement( T taskIdExt, T rsrcIdExt, Double amount )
			throws CreationException, UnknownIdException;

	public Identifier createResourceRequirement( T taskIdExt, T rsrcIdExt, T rsrcRequirementExt, Double amount )
			throws CreationException, UnknownIdException;

	public void deleteResource( T extId ) throws UnknownIdException;

	public void deleteResourceSet( T extId ) throws UnknownIdException;

	public void deleteProject( T extId ) throws UnknownIdException;

	public void deleteTask( T extId ) throws UnknownIdException;

	/**
	 * A constraint can be deleted either by its predecessor and successor keys or by its own key,
	 * and a requirement likewise by task and resource keys or by its own key.
	 */
	public void deleteConstraint( T predExtIdInt, T succIdExtInt ) throws UnknownIdException;

	public void deleteConstraint( T constraintExtIdInt ) throws UnknownIdException;

	public void deleteResourceRequirement( T taskIdExtInt, T rsrcIdExtInt ) throws UnknownIdException;

	public void deleteResourceRequirement( T rsrcRequirementIdExtInt ) throws UnknownIdException;

	/**
	 * Every editable kind offers a single-pair overload and a list overload; constraints and
	 * requirements also accept a pair of keys.
	 */
	public void editResource( T extId, PropValPair propValPair ) throws EditException, UnknownIdException;

	public void editResource( T extId, List<PropValPair> properties ) throws EditException, UnknownIdException;

	public void editResourceSet( T extId, PropValPair propValPair ) throws EditException, UnknownIdException;

	public void editResourceSet( T extId, List<PropValPair> properties ) throws EditException, UnknownIdException;

	public void editProject( T extId, PropValPair propValPair ) throws EditException, UnknownIdException;

	public void editProject( T extId, List<PropValPair> properties ) throws EditException, UnknownIdException;

	public void editTask( T extId, PropValPair propValPair ) throws EditException, UnknownIdException;

	public void editTask( T extId, List<PropValPair> properties ) throws EditException, UnknownIdException;

	public void editConstraint( T constraintExtIdInt, PropValPair propValPair ) throws EditException, UnknownIdException;

	public void editConstraint( T constraintExtIdInt, List<PropValPair> properties ) throws EditException, UnknownIdException;

	public void editConstraint( T predExtIdInt, T succIdExtInt, List<PropValPair> properties ) throws EditException, UnknownIdException;

	public void editResourceRequirement( T taskIdExt, PropValPair propValPair ) throws EditException, UnknownIdException;

	public void editResourceRequirement( T taskIdExt, List<PropValPair> properties ) throws EditException, UnknownIdException;

	public void editResourceRequirement( T taskIdExt, T rsrcIdExt, List<PropValPair> properties ) throws EditException, UnknownIdException;

	public void clearResourceRequirements( T taskIdExt ) throws EditException, UnknownIdException;

	/**
	 * S is inferred at the call site, so the caller picks the result type (ApiTest assigns "start
	 * date" to a Date); a stored value of another type fails with ClassCastException at that
	 * assignment.
	 */
	public <S> S getPropertyValue( T extId, String propName ) throws UnknownIdException;

	public <S> S getPropertyValueFromAuroraId( Identifier auroraId, String propName ) throws UnknownIdException;

	/**
	 * New elements come back as Identifiers, while deleted ones come back as caller keys of type
	 * T, the same type acknowledgeDeletions takes.
	 */
	public List<Identifier> getNewElements( String suffix );

	public List<T> getDeletedElements( String suffix );

	public void acknowledgeDeletions( String suffix, List<T> extIds );

	public <S> void setScheduleSetting( String settingName, S settingValue );
}
