/*
 * Defines a buffer element as an activity that carries extra named properties for buffer sizing
 * and incursion tracking. addProperties registers the parent's entries first and then twelve
 * buffer entries, and createPropertyMap and isCorrectType tie the element to its own property-map
 * class. Every accessor is a typed view over the shared property store: it reads with
 * getPropertyValue and a cast, and writes with setProperty under a fixed string key.
 */
package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingBufferPropertyMap;

import java.util.List;

public class BoeingBuffer extends BoeingActivity {
	
	private static final long serialVersionUID = 7325814738021989092L;

	public BoeingBuffer()
	{
		super();
	}
	
	public BoeingBuffer(boolean createProperties)
	{
		super(createProperties);
	}
	
	@Override
	protected PropertyMap createPropertyMap() {
		return new BoeingBufferPropertyMap();
	}
	
	@Override
	protected boolean isCorrectType(PropertyMap properties)
	{
		return properties instanceof BoeingBufferPropertyMap;
	}
	
	@Override
	protected void addProperties()
	{
		// The parent's properties are registered before the local ones, so the buffer keeps every
		// activity property and adds its own after them.
		super.addProperties();
		
		// local properties
		this.addProperty("is project buffer", "Boolean", false, 10);
		this.addProperty("sizing chain length", "Double", false, 10);
		this.addProperty("incursion", "Double", false, 10);
		this.addProperty("critical chain element fed", "Activity", false, 10);

		// The true third argument appears only on the three entries whose getters cast to List:
		// original chain, penetrating chain and contributors.
		this.addProperty("original chain", "Activity", true, 10);
		this.addProperty("penetrating chain", "Activity", true, 10);
		this.addProperty("buffer incursion driver", "Activity", false, 10);
		// getMaxDirectIncursion reads this key and casts the stored value to Double, even though
		// the entry is registered with the type MinuteDuration.
		this.addProperty("max single incursion", "MinuteDuration", false, 10);
		
		// These last four entries pass 8 as the fourth argument, where the entries above pass 10.
		this.addProperty("original full chain length", "HourDuration", false, 8);
		this.addProperty("original safe chain length", "HourDuration", false, 8);
		this.addProperty("contributors", "Activity", true, 8);
		this.addProperty("max pred incursion", "Double", false, 8);
	}
	
	public BoeingBuffer(Identifier id) 
	{
		super(id);
	}

	public BoeingBuffer(Identifier id, ObjectModel om) 
	{
		super(id, om);
	}
	
	/**
	 * Passes a prepared property map unchanged to the parent constructor.
	 */
	public BoeingBuffer(Identifier id, PropertyMap propMap) {
		super(id, propMap);
	}
	
	/**
	 * Every getter here casts the stored value. A null comes back as null, while a value of
	 * another class stored under the key throws ClassCastException.
	 */
	public Boolean getIsProjectBuffer()
	{
		return (Boolean) this.getPropertyValue("is project buffer");
	}
	public void setIsProjectBuffer(Boolean isProjectBuffer)
	{
		this.setProperty("is project buffer", isProjectBuffer);
	}

	public Double getSizingChainLength()
	{
		return (Double) this.getPropertyValue("sizing chain length");
	}
	public void setSizingChainLength(Double length)
	{
		this.setProperty("sizing chain length", length);
	}
	
	/**
	 * Backed by the key "incursion"; the accessor name and the key differ.
	 */
	public Double getBufferIncursion()
	{
		return (Double) this.getPropertyValue("incursion");
	}
	public void setBufferIncursion(Double incursion)
	{
		this.setProperty("incursion", incursion);
	}
	
	public Double getMaxPredictedIncursion()
	{
		return (Double) this.getPropertyValue("max pred incursion");
	}
	public void setMaxPredictedIncursion(Double incursion)
	{
		this.setProperty("max pred incursion", incursion);
	}
	
	public Identifier getCriticalChainElementFed()
	{
		return (Identifier) this.getPropertyValue("critical chain element fed");
	}
	@SuppressWarnings("unchecked")
	public void setCriticalChainElementFed(Identifier elem)
	{
		this.setProperty("critical chain element fed", elem);
	}
	/**
	 * The cast to List<Identifier> does not check the element types, so a wrongly typed element
	 * fails only when it is used.
	 */
	public List<Identifier> getOriginalChain()
	{
		return (List<Identifier>) this.getPropertyValue("original chain");
	}
	@SuppressWarnings("unchecked")
	public void setOriginalChain(List<Identifier> chain)
	{
		this.setProperty("original chain", chain);
	}	
	public List<Identifier> getPenetratingChain()
	{
		return (List<Identifier>) this.getPropertyValue("penetrating chain");
	}
	@SuppressWarnings("unchecked")
	public void setPenetratingChain(List<Identifier> chain)
	{
		this.setProperty("penetrating chain", chain);
	}
	/**
	 * Backed by the key "buffer incursion driver"; the culprit wording appears only in the
	 * accessor names.
	 */
	public Identifier getMaxIncursionCulprit()
	{
		return (Identifier) this.getPropertyValue("buffer incursion driver");
	}
	@SuppressWarnings("unchecked")
	public void setMaxIncursionCulprit(Identifier elem)
	{
		this.setProperty("buffer incursion driver", elem);
	}
	/**
	 * Backed by the key "max single incursion"; the direct wording appears only in the accessor
	 * names.
	 */
	public Double getMaxDirectIncursion() 
	{
		return (Double) this.getPropertyValue("max single incursion");
	}
	public void setMaxDirectIncursion(Double length) 
	{
		this.setProperty("max single incursion", length);
	}
	
	public Double getOriginalFullChainLength() 
	{
		return (Double) this.getPropertyValue("original full chain length");
	}
	public void setOriginalFullChainLength(Double length) 
	{
		this.setProperty("original full chain length", length);
	}
		
	public Double getOriginalSafeChainLength() 
	{
		return (Double) this.getPropertyValue("original safe chain length");
	}
	public void setOriginalSafeChainLength(Double length) 
	{
		this.setProperty("original safe chain length", length);
	}
	
	public List<Identifier> getContributors()
	{
		return (List<Identifier>) this.getPropertyValue("contributors");
	}
	@SuppressWarnings("unchecked")
	public void setContributors(List<Identifier> contributors)
	{
		this.setProperty("contributors", contributors);
	}
}
