package com.drarator.boeing.model.elements.properties;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * FabricationInfo holds fabrication buffer information: a recipe and a size.
 */
public class FabricationInfo implements Externalizable
{
	/**
	 * Externalizable needs a public no-argument constructor, and the implicit default constructor
	 * serves that role.
	 */
	private static final long serialVersionUID = -7706831681738458206L;

	protected String _recipe;
	protected Double _size;

	public String getRecipe() {
		return _recipe;
	}

	public void setRecipe(String recipe) {
		_recipe = recipe;
	}

	public Double getSize() {
		return _size;
	}

	public void setSize(Double size) {
		_size = size;
	}

	/**
	 * Writes this object to the given stream.
	 * This is required for custom serialization.
	 *
	 * @param	out			the output stream to which this object will be saved
	 */
	@Override
	public void writeExternal(ObjectOutput out)
	throws IOException
	{
		// Recipe is written before size, and readExternal reads them in the same order. Null
		// fields are written and read back as null.
		out.writeObject(_recipe);
		out.writeObject(_size);
	}

	/**
	 * Read this object from the given stream.
	 * This is required for custom serialization.
	 *
	 * @param   in               the input stream
	 */
	@Override
	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException
	{
		_recipe = (String)in.readObject();
		_size = (Double)in.readObject();
	}


}
