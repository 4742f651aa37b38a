package com.drarator.boeing.model.elements.properties;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * One step of a firing order: a line number and the model built on that line. The model is a
 * name that multi-line analysis later maps to a model file. Steps sort by line number; equality
 * is identity, so two rows of the same line and model stay distinct (e.g. in a selection).
 */
public class FiringOrderStep implements Serializable, Cloneable, Comparable<FiringOrderStep>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Name of the property change fired by setModel.
	 */
	public static final String MODEL_PROPERTY = "MODEL";

	/**
	 * -1 marks an unset line number.
	 */
	protected int _lineNumber = -1;
	/**
	 * This may be null; toString then prints an empty model.
	 */
	protected String _model;

	/**
	 * Listeners are not persisted with the step; the support is created on first use.
	 */
	private transient PropertyChangeSupport _propertyChangeSupport;

	public FiringOrderStep() {}

	public FiringOrderStep(int lineNumber, String model)
	{
		_lineNumber = lineNumber;
		_model = model;
	}

	public int getLineNumber()
	{
		return _lineNumber;
	}

	public void setLineNumber(int lineNumber)
	{
		_lineNumber = lineNumber;
	}

	public String getModel()
	{
		return _model;
	}

	/**
	 * Fires MODEL_PROPERTY with the old and new model name.
	 */
	public void setModel(String model)
	{
		String oldModel = _model;
		_model = model;
		// Until a listener is added there is no support object, so nothing fires.
		if (_propertyChangeSupport != null)
		{
			_propertyChangeSupport.firePropertyChange(MODEL_PROPERTY, oldModel, model);
		}
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		if (_propertyChangeSupport == null)
		{
			// The support is created on the first listener; clone and deserialization leave it
			// null.
			_propertyChangeSupport = new PropertyChangeSupport(this);
		}
		_propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		if (_propertyChangeSupport != null)
		{
			_propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
		}
	}

	/**
	 * Orders by line number only, so sorting keeps steps of the same line in their given order.
	 */
	@Override
	public int compareTo(FiringOrderStep other)
	{
		// Integer.compare avoids the overflow that subtracting could cause with extreme line
		// numbers. A null other throws.
		return Integer.compare(_lineNumber, other._lineNumber);
	}

	/**
	 * A copy without the listeners of this step.
	 */
	@Override
	public FiringOrderStep clone()
	{
		try
		{
			FiringOrderStep copy = (FiringOrderStep) super.clone();
			// super.clone copies the reference, so without this the copy would notify the
			// original's listeners.
			copy._propertyChangeSupport = null;
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString()
	{
		return _lineNumber + ": " + (_model == null ? "" : _model);
	}
}
