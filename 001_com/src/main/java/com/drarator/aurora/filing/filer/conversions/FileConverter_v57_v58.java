package com.drarator.aurora.filing.filer.conversions;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.GenericProperty;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileConverter_v57_v58 extends FileConverter
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(FileConverter_v57_v58.class);
	@Override
	protected void cleanup()
	{
		super.cleanup();
		_elementMap             = new HashMap<>();
	}
	static Map<Identifier,ModelElement>	_elementMap             = new HashMap<>();
	
	public static long convertBooleans(Class<?> clazz,long booleans,PersistentBooleanPropConverter prevBooleanState,PersistentBooleanPropConverter newBooleanState)
	{
		long oldBooleans = booleans;
		long newBooleans = 0;
		Set<String> knownProps = prevBooleanState.getKnownProperties(clazz);
		for (String prop:knownProps)
		{
			boolean oldVal = prevBooleanState.getProperty(clazz, oldBooleans, prop);
			newBooleans = newBooleanState.setProperty(clazz, newBooleans, prop, oldVal);
		}
		return newBooleans;
	}
	
	
	@ConvertedClass("com.drarator.aurora.model.DomainModel")
	public static class DomainModel implements Convertible,Externalizable
	{
		public final void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			try
			{
				_idDispenser = (IdDispenser)(stream.readObject());
				_domainModel = (ObjectModel)(stream.readObject());
			}
			catch (ClassNotFoundException cnfe)	{LOGGER.error("Could not find class", cnfe);}
			addConvertible(this);
		}	
		
		public final void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_idDispenser);
			stream.writeObject(_domainModel);
		}

		public void manipulateSavedInfo()	{}
		protected ObjectModel				_domainModel;
		private static IdDispenser			_idDispenser = null;
		public static final long			serialVersionUID = -8201870041890986598L;
	}
	
	@ConvertedClass("com.drarator.aurora.model.SchedulingDomainModel")
	public static class SchedulingDomainModel extends DomainModel
	{
		static final long serialVersionUID = 8429320947620106259L;
		public void manipulateSavedInfo()
		{
		}
	}

	@ConvertedClass("com.drarator.aurora.model.ObjectModel")
	public static class ObjectModel implements Convertible,Externalizable
	{
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			try 
			{
			_elements               = (ElementMap)stream.readObject();
			}
			catch (Exception e)
			{
				CentralExceptionHandler.forServer().handleException(e);
			}
			addConvertible(this);
		}	
		
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_elements);
		}

		public void manipulateSavedInfo()	{}
		
		protected ElementMap		_elements;
		public static final long	serialVersionUID = -1801205629;
	}
	
	@ConvertedClass("com.drarator.aurora.model.SchedulingObjectModel")
	public static class SchedulingObjectModel extends ObjectModel
	{
		public SchedulingObjectModel()	{}

		public SchedulingObjectModel(ElementMap em)
		{
			_elements = new ElementMap();
			for (Object obj: em._elements.entrySet())
			{
				@SuppressWarnings("unchecked")
				Map.Entry<Identifier,ModelElement> entry = (Map.Entry<Identifier,ModelElement>)obj;
				_elements._elements.put(entry.getKey(), entry.getValue());
			}
		}
		
		public static final long	serialVersionUID = -8215121180399707916L;
		
	}

	@ConvertedClass("com.drarator.aurora.model.ElementMap")
	public static class ElementMap implements Convertible,Externalizable
	{
		
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			try 
			{
			_elements               = (HashMap<Identifier,ModelElement>)stream.readObject();
			}
			catch (Exception e)
			{
				CentralExceptionHandler.forServer().handleException(e);
			}
			addConvertible(this);
		}	
		
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_elements);
		}

		public void manipulateSavedInfo()	{}

		public void putElement(Identifier id,ModelElement el)	{_elements.put(id, el);}
		public HashMap<Identifier,ModelElement> getElements()	{return _elements;}
		protected HashMap<Identifier,ModelElement>	_elements;
		public static final long	serialVersionUID = -1955921335;
	}
	
	@ConvertedClass("com.drarator.aurora.util.AttributeValue")
	public static class AttributeValue implements Externalizable
	{
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_attribute = (String)in.readObject();
			_flags     = in.readInt();
			_value     = in.readObject();
		}	
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_attribute);
			out.writeInt(_flags);
			out.writeObject(_value);
		}
		private String	_attribute;
		private Object	_value;
		private int	_flags;
		public static final long	serialVersionUID = 6692784165880437985L;
	}
	
	@ConvertedClass("com.drarator.aurora.model.GenericPropertyMap")
	public static class GenericPropertyMap implements Externalizable
	{
		static final long serialVersionUID = 3119748718876238848L;
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_propertyMap = (HashMap<String, GenericProperty>)in.readObject();
			_origin      = (com.drarator.aurora.model.GenericPropertyMap.DATA_ORIGIN)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_propertyMap);
			out.writeObject(_origin);
		}
		
		private HashMap<String, GenericProperty>	_propertyMap;
		private com.drarator.aurora.model.GenericPropertyMap.DATA_ORIGIN	_origin;
	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.properties.GlobalInfoElementPropertyMap")
	public static class GlobalInfoElementPropertyMap extends ModelElementPropertyMap
	{
		private static final long serialVersionUID = -7621315096771244680L;

		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);
		}	
		
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}
		
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	}
	
	@ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
	public static class ShaiCalendar extends GregorianCalendar implements Convertible,Externalizable
	{
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeLong(_time);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			_time = in.readLong();
			addConvertible(this);
		}

		public void manipulateSavedInfo()	{}

		private long	_time;
		public static final long serialVersionUID = 1898868295422674008L;
	}
	
	@ConvertedClass("com.drarator.boeing.model.elements.ExtendedActivityHistoryData")
	public static class ExtendedActivityHistoryData extends ActivityHistoryData
	{
		static final long serialVersionUID = -3878860551354006646L;
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_currentData   = (GenericPropertyMap)in.readObject();
			_potentialData = (GenericPropertyMap)in.readObject();
		}	
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_currentData);
			out.writeObject(_potentialData);
		}
		private GenericPropertyMap _currentData;
		private GenericPropertyMap _potentialData;
	}
	
	@ConvertedClass("com.drarator.aurora.model.ElementProperty")
	public static class ElementProperty implements Convertible,Externalizable
	{
		public ElementProperty()															{}
		public ElementProperty(String name,String type,boolean isAggregate)
		{
			_name        = name;
			_type        = type;
			_isAggregate = isAggregate;
			_flags       = 0;
		}
		public ElementProperty(String name,String type,boolean isAggregate,Object propValue)
		{
			_name        = name;
			_type        = type;
			_isAggregate = isAggregate;
			_value       = propValue;
			_flags       = 0;
		}
		public ElementProperty(String name,String type,boolean isAggregate,Object propValue,int flags)
		{
			this(name,type,isAggregate,propValue);
			_flags = flags;
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			try 
			{
			_name        = (String)stream.readObject();
			if (_name    != null) _name  = _name.intern();
			_type        = (String)stream.readObject();
			if (_type    != null) _type  = _type.intern();
			_isAggregate = stream.readBoolean();
			_value       = stream.readObject();
			if ((_type != null) && _type.equals("String") && _value != null && !_isAggregate)
				_value =  ((String)_value).intern(); 

			_flags       = 0;
			BitSet bitSet = (BitSet)stream.readObject();
			for (int i = 0;i < NUM_FLAGS;i++)	if (bitSet.get(i)) setFlag(i,true);	
			}
			catch (Exception cnfe)	{LOGGER.error("Could not find class", cnfe);}
			addConvertible(this);
		}
		
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_name);
			stream.writeObject(_type);
			stream.writeBoolean(_isAggregate);
			stream.writeObject(_value);
			
			BitSet bitSet = new BitSet(NUM_FLAGS);
			for (int i = 0;i < NUM_FLAGS;i++)	if (getFlag(i)) bitSet.set(i);
			stream.writeObject(bitSet);
		}
		
		public boolean getFlag(int whichBit)				   {return FlagHelpers.getFlag(_flags, whichBit);}
		public void manipulateSavedInfo()	{}
		public String getType()							   {return _type;}
		public void setType(String type)				   {_type = type;}
		public void setFlag(int whichBit,boolean newValue) {_flags = FlagHelpers.setFlag(_flags,whichBit,newValue);}
		public Object getValue()						   {return _value;}
		public void setValue(Object value)				   {_value = (Object)value;}
		protected int	_flags;
		protected boolean 	_isAggregate;
		protected String 	_name;
		protected String 	_type;
		protected Object	_value;
		static final int 	NUM_FLAGS = 8;
		public static final long serialVersionUID = 440734921;	
	}
	
	@ConvertedClass("com.drarator.aurora.model.propmg.IngrainedElementProperty")
	public static class IngrainedElementProperty extends ElementProperty
	{
		private static final long serialVersionUID = -6049150881572790340L;
		
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			super.readExternal(stream);
		}
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);
		}
	}

	@ConvertedClass("com.drarator.boeing.model.exclusivity.ExclusivityRelationType")
	enum ExclusivityRelationType
	{
		UNIVERSAL,USER_ATTRIBUTES,RESOURCE_TYPE,RESOURCE_NAME,JOB_TYPE,ACTIVITY
	}

	@ConvertedClass("com.drarator.boeing.model.elements.BoeingGlobalInfoElement")
	public static class BoeingGlobalInfoElement extends SchedulingGlobalInfoElement
	{
		static final long serialVersionUID = -3779296101238703985L;
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	}
		
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResGlobalInfoProperties$SchedulingMode")
	public enum SchedulingMode
	{
		BLOCK("Block"),
		CLINIC("Clinic"),
		CALL("Call");
		private SchedulingMode(String string)	{_string = string;}
		private final String _string;
	}
	

	@ConvertedClass("com.drarator.aurora.model.ElementType")
	public static class ElementType implements Convertible,Externalizable
	{
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			try 
			{
			_name  = (String)stream.readObject();
			}
			catch (ClassNotFoundException cnfe)	{LOGGER.error("Could not find class", cnfe);}
			addConvertible(this);
		}	
		
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_name);
		}

		public void manipulateSavedInfo()	{}
		
		private String _name;
		public static final long serialVersionUID = 1196764105;	
	}
	
	@ConvertedClass("com.drarator.aurora.util.function.FunctionReference")
	public static class FunctionReference implements Convertible,Externalizable
	{
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			_name    = (String)in.readObject();
			_context = in.readObject();
			addConvertible(this);
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_name);
			out.writeObject(_context);
		}

		public void manipulateSavedInfo()	{}

		protected Object	_context;
		protected String	_name;
		public static final long serialVersionUID = 7738888236326503659L;
	}
	
	@ConvertedClass("com.drarator.aurora.util.identifiers.IdDispenser")
	public static class IdDispenser implements Convertible,Externalizable
	{
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			_idCounter = stream.readInt();
			addConvertible(this);
		}

		public void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeInt(_idCounter);
		}

		public void manipulateSavedInfo()	{}

		private int	_idCounter = 0;
		public static final long serialVersionUID = -416987559;
	}
	
	@ConvertedClass("com.drarator.aurora.model.ModelElement")
	public static class ModelElement implements Convertible,Externalizable
	{
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			try
			{
			_properties = (PropertyMap)stream.readObject();
			_id         = (Identifier)stream.readObject();
			}
			catch (Exception cnfe)	{LOGGER.error("Could not find class", cnfe);}
			addConvertible(this);
			_elementMap.put(_id, this);
		}

		public void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_properties);
			stream.writeObject(_id);
		}

		// Tells whether the stored value of the property fits the given internal type name
		protected boolean checkValType(ElementProperty prop,String targetTypeInternal)
		{
			if (prop._value == null) return true;
			if (prop._isAggregate) return prop._value instanceof List;
			if (targetTypeInternal.startsWith("SHAICalendar")) return prop._value instanceof ShaiCalendar;
			if (targetTypeInternal.equals("Double") || targetTypeInternal.equals("Duration") || targetTypeInternal.equals("FlowTime"))
				return prop._value instanceof Double;
			if (targetTypeInternal.equals("String") || targetTypeInternal.startsWith("Enumeration"))
				return prop._value instanceof String;
			if (targetTypeInternal.equals("Boolean")) return prop._value instanceof Boolean;
			if (targetTypeInternal.equals("Activity") || targetTypeInternal.equals("Flow") || targetTypeInternal.equals("Resource"))
				return prop._value instanceof Identifier;
			return true;
		}

		// Puts the default property in place, keeping the saved value when its type still fits
		protected void tryAddProperty(ElementProperty defaultProp)
		{
			if (_properties._properties.get(defaultProp._name) != null)
			{
				ElementProperty currProp = _properties._properties.get(defaultProp._name);
				if (checkValType(currProp, defaultProp._type)) defaultProp._value = currProp._value;
			}
			_properties._properties.put(defaultProp._name, defaultProp);
		}

		public void manipulateSavedInfo()	{}

		protected void replacePropertyMapWithSpecificType()
		{
			PropertyMap newMap = createSpecificPropertyMap();
			transferProperties(newMap);
			for (String key:_properties._properties.keySet())
				newMap._properties.put(key, _properties._properties.get(key));
			_properties = newMap;
		}

		protected PropertyMap createSpecificPropertyMap()
		{return new ModelElementPropertyMap();}

		protected void transferProperties(PropertyMap newMap)	{}

		protected ElementProperty getAndRemoveProp(String propName)
		{
			ElementProperty prop = _properties._properties.get(propName);
			_properties._properties.remove(propName);
			return prop;
		}

		protected Object getPropValue(ElementProperty prop)	{return prop != null ? prop._value : null;}

		protected boolean getBoolValue(ElementProperty prop)
		{
			Boolean val = (Boolean)getPropValue(prop);
			if (val == null) return false;
			return val;
		}

		protected int getIntValue(ElementProperty prop)
		{
			Integer val = (Integer)getPropValue(prop);
			if (val == null) return 0;
			return val;
		}

		protected double getDoubleValue(ElementProperty prop)
		{
			Double val = (Double)getPropValue(prop);
			if (val == null) return 0.0;
			return val;
		}

		protected int getFlagValue(ElementProperty prop)	{return prop != null ? prop._flags : 0;}

		public ElementProperty getProperty(String name)		{return _properties._properties.get(name);}
		public void setProperty(String name,Object val)		{getProperty(name)._value = val;}
		public Identifier getId()							{return _id;}

		protected Identifier	_id;
		protected PropertyMap	_properties = new PropertyMap();
		public static final long serialVersionUID = 1138648219;
	}
	
	@ConvertedClass("com.drarator.aurora.model.elements.SchedulingGlobalInfoElement")
	public static class SchedulingGlobalInfoElement extends GlobalInfoElement
	{
		static final long serialVersionUID = -3549265087690694170L;
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.GlobalInfoElement")
	public static class GlobalInfoElement extends ModelElement
	{
		static final long serialVersionUID = -8169080811095538115L;
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
		
		protected PropertyMap createSpecificPropertyMap()
		{return new GlobalInfoElementPropertyMap();}

		protected void transferProperties(PropertyMap newMap)
		{super.transferProperties(newMap);}
	}
	
	@ConvertedClass("com.drarator.boeing.analysis.busplan.DailyBusinessPlanData")
	public static class DailyBusinessPlanData implements Convertible,Externalizable
	{

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			try 
			{
			_resource       = (Identifier)in.readObject();
			_workPackageId  = (String)       in.readObject();
			_day            = (ShaiCalendar) in.readObject();
			_shiftNumber    = (Integer)in.readObject();
			_shiftQuant     = (Double) in.readObject();
			_shiftMaxQuant  = (Double) in.readObject();
			}
			catch (ClassNotFoundException cnfe)	{LOGGER.error("Could not find class", cnfe);}
			addConvertible(this);
		}
		
		@Override
		public void manipulateSavedInfo()	{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_resource);
			out.writeObject(_workPackageId);
			out.writeObject(_day);
			out.writeObject(_shiftNumber);
			out.writeObject(_shiftQuant);
			out.writeObject(_shiftMaxQuant);
		}
		
		protected Identifier 		_resource;
		protected String 			_workPackageId;
		protected ShaiCalendar  	_day;
		protected Integer			_shiftNumber;
		protected Double			_shiftQuant;
		protected Double			_shiftMaxQuant;

		private static final long serialVersionUID = -5098109362722937458L;
	}
	
	
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoUpdateTracker")
	public static class TenacoUpdateTracker implements Externalizable,Convertible
	{
		public static enum UpdateType    	{CREATION,EDIT} 
		
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(new ArrayList<>(0));
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			in.readObject();
		}

		public void manipulateSavedInfo() 		{}
		
		List<TenacoUpdate> _updates = new LinkedList<TenacoUpdate>();

		private static final long serialVersionUID = -6509149548371998018L;

	}
	

	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoUpdate")
	public static class TenacoUpdate
	{}
	
		

}
