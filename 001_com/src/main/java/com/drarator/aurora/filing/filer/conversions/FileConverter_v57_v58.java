/*
 * Reads an older saved model file through nested classes. Each is tagged with ConvertedClass and
 * the saved class name it answers to, and its readExternal and writeExternal follow the saved
 * stream layout field for field. Most readers pass the finished object to addConvertible, and
 * every Convertible supplies a manipulateSavedInfo step for later adjustment. Element readers also
 * record themselves by Identifier in the static _elementMap, which cleanup replaces between
 * conversions. ModelElement subclasses pick a typed property map through createSpecificPropertyMap
 * and move named generic properties into its fields through transferProperties, while
 * convertBooleans carries packed boolean flags from one index table to another.
 */
package com.drarator.aurora.filing.filer.conversions;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.GenericProperty;
import com.drarator.aurora.util.TypedValue;
import com.drarator.aurora.util.machine.State;
import com.drarator.boeing.ui.integrations.cmad.tasks.ControlCodeRequest;
import java.awt.Point;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileConverter_v57_v58 extends FileConverter
{

	/**
	 * Shared by all the nested readers. Where a read catches an exception, it logs it here and
	 * carries on with the rest of the stream instead of failing the whole conversion.
	 */
	protected static final Logger LOGGER = LoggerFactory.getLogger(FileConverter_v57_v58.class);
	/**
	 * Runs the base cleanup first, then gives _elementMap a new empty map. Elements read from one
	 * file therefore cannot be found by id while the next file is converted.
	 */
	@Override
	protected void cleanup()
	{
		super.cleanup();
		// A new map is assigned instead of clearing the old one. Code still holding the old map
		// keeps its entries, and later reads go into the new map.
		_elementMap             = new HashMap<>();
	}
	/**
	 * ModelElement.readExternal fills this with each element under its Identifier. Identifier
	 * compares by its int alone, so two elements read with the same number share one key and the
	 * later read replaces the earlier one. An element whose id failed to load goes in under a null
	 * key.
	 */
	static Map<Identifier,ModelElement>	_elementMap             = new HashMap<>();
	
	/**
	 * Rebuilds a packed boolean word one property at a time. For each name that the previous
	 * converter knows for clazz, the value is read from booleans and set into a word that starts
	 * at 0, at the new converter's position for that name. For example, if both tables place
	 * spatial at 8, the value found at position 8 of the old word is set at position 8 of the new
	 * one; a name mapped to different positions moves.
	 */
	public static long convertBooleans(Class<?> clazz,long booleans,PersistentBooleanPropConverter prevBooleanState,PersistentBooleanPropConverter newBooleanState)
	{
		long oldBooleans = booleans;
		long newBooleans = 0;
		// The previous converter's names drive the loop, so its table decides which flags survive.
		// An empty name set returns 0, and a name that only the new converter's table holds is
		// never written.
		Set<String> knownProps = prevBooleanState.getKnownProperties(clazz);
		for (String prop:knownProps)
		{
			boolean oldVal = prevBooleanState.getProperty(clazz, oldBooleans, prop);
			// setProperty returns the updated word instead of changing a shared one, so the result
			// must be assigned back each time or the flags set earlier would be lost.
			newBooleans = newBooleanState.setProperty(clazz, newBooleans, prop, oldVal);
		}
		return newBooleans;
	}
	
	
	/**
	 * Reads the id dispenser and then the object model, then registers itself. A
	 * ClassNotFoundException from either read is logged and leaves the later field unset, and
	 * registration still happens. Other IOExceptions and cast failures leave the method without
	 * registering.
	 */
	@ConvertedClass("com.drarator.aurora.model.DomainModel")
	public static class DomainModel implements Convertible,Externalizable
	{
		public final void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			// This trace goes to standard output, not the logger, and only when the converter's
			// debug flag is on. The same check opens most readers below.
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			try
			{
				// The dispenser comes first in the stream and the model second. writeExternal
				// keeps that order, and swapping the two would make both casts fail.
				_idDispenser = (IdDispenser)(stream.readObject());
				_domainModel = (ObjectModel)(stream.readObject());
			}
			catch (ClassNotFoundException cnfe)	{LOGGER.error("Could not find class", cnfe);}
			// This runs after the catch, so the object is registered even when a missing class
			// left one of the two fields unset.
			addConvertible(this);
		}	
		
		public final void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_idDispenser);
			stream.writeObject(_domainModel);
		}

		/**
		 * Nothing is adjusted afterwards. writeExternal puts back the two references exactly as
		 * they were read.
		 */
		public void manipulateSavedInfo()	{}
		protected ObjectModel				_domainModel;
		private static IdDispenser			_idDispenser = null;
		/**
		 * Has to equal the value recorded for the saved class, or reading fails before
		 * readExternal is ever reached.
		 */
		public static final long			serialVersionUID = -8201870041890986598L;
	}
	
	/**
	 * Adds no stream data, so its layout is exactly DomainModel's: dispenser, then model. Its
	 * manipulateSavedInfo does nothing, like the inherited one.
	 */
	@ConvertedClass("com.drarator.aurora.model.SchedulingDomainModel")
	public static class SchedulingDomainModel extends DomainModel
	{
		static final long serialVersionUID = 8429320947620106259L;
		public void manipulateSavedInfo()
		{
		}
	}

    /**
     * Holds one saved field, the element map. The read passes every exception to the server
     * handler, so a broken map never stops the rest of the file. The write puts back whatever
     * _elements holds, including null after a failed read.
     */
    @ConvertedClass("com.drarator.aurora.model.ObjectModel")
    public static class ObjectModel implements Convertible, Externalizable
    {

        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            if(DEBUG_CONVERSION)
                System.out.println((new StringBuilder("Processing ")).append(getClass().getName()).toString());
            // If the element map cannot be read, the exception goes to the server handler instead
            // of propagating. _elements then stays null, and the model is still registered below.
            try
            {
                _elements = (ElementMap) stream.readObject();
            }
            catch(Exception e)
            {
                CentralExceptionHandler.forServer().handleException(e);
            }
            // Registration happens whether or not the read succeeded, so later conversion steps
            // also see a model whose map failed to load.
            addConvertible(this);
        }

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeObject(_elements);
        }

        public void manipulateSavedInfo()
        {
        }

        /**
         * Null until a read succeeds. The copying constructor of SchedulingObjectModel also fills
         * it.
         */
        protected ElementMap _elements;
        public static final long serialVersionUID = -1801205629L;

        /**
         * Public no-arg constructor, needed so that the stream can create the object before
         * calling readExternal.
         */
        public ObjectModel()
        {
        }
    }
   
    /**
     * Stands in for the model class saved under the name above when an older file is read.
     */
    @ConvertedClass("com.drarator.aurora.model.SchedulingObjectModel")
    public static class SchedulingObjectModel extends ObjectModel
    {
        public static final long serialVersionUID = -8215121180399707916L;
        
        /**
         * Must stay public with no arguments, because the converter creates instances generically
         * before filling them from the stream.
         */
        public SchedulingObjectModel() // this constructor required for generic creation
        {
        }
        
        /**
         * Builds a model around a fresh ElementMap that holds em's entries. em and its inner map
         * must be non-null, or the loop throws NullPointerException before _elements is filled.
         */
        public SchedulingObjectModel(ElementMap em)
        {
            _elements = new ElementMap();
            // Copies the entries one by one into a fresh ElementMap, so the model gets its own map
            // rather than sharing the one passed in; the element values themselves are still
            // shared.
            for (Object obj : em._elements.entrySet())
            {
                // Unchecked cast: the raw entry set of the source map is assumed to hold
                // Identifier keys and ModelElement values.
                Map.Entry<Identifier, ModelElement> entry = (Map.Entry<Identifier, ModelElement>)obj;
                _elements._elements.put(entry.getKey(), entry.getValue());
            }
        }
    }

	/**
	 * Wraps the id-to-element HashMap of a model. Any exception from reading it goes to the server
	 * handler and leaves _elements null, and the object is registered either way.
	 */
	@ConvertedClass("com.drarator.aurora.model.ElementMap")
	public static class ElementMap implements Convertible,Externalizable
	{
		
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			try 
			{
			// The raw read is cast to HashMap, so a saved map of another Map class throws
			// ClassCastException. The catch below absorbs that as well.
			_elements               = (HashMap<Identifier,ModelElement>)stream.readObject();
			}
			catch (Exception e)
			{
				CentralExceptionHandler.forServer().handleException(e);
			}
			// Registered even when the read failed, the same as ObjectModel.
			addConvertible(this);
		}	
		
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			// The whole HashMap is written as one object, so an element referenced from several
			// places is written once and comes back as one shared instance.
			stream.writeObject(_elements);
		}

		public void manipulateSavedInfo()	{}

		/**
		 * Throws NullPointerException when the read failed and _elements is still null. A repeated
		 * id replaces the element stored under it earlier.
		 */
		public void putElement(Identifier id,ModelElement el)	{_elements.put(id, el);}
		/**
		 * Returns the live map, not a copy. Changes made through it change this ElementMap.
		 */
		public HashMap<Identifier,ModelElement> getElements()	{return _elements;}
		protected HashMap<Identifier,ModelElement>	_elements;
		public static final long	serialVersionUID = -1955921335;
	}
	
	/**
	 * The layout is the attribute name, the flags as a raw int, then the value object. The int
	 * sits between two objects, so readExternal must read it with readInt at exactly that spot.
	 * The class does not register itself.
	 */
	@ConvertedClass("com.drarator.aurora.util.AttributeValue")
	public static class AttributeValue implements Externalizable
	{
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_attribute = (String)in.readObject();
			// A raw int between two objects. Reading it with readObject would misalign every later
			// field.
			_flags     = in.readInt();
			// The value is kept as an untyped Object, so whatever class was stored is accepted
			// without a cast.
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
	
	/**
	 * The property map comes first, then its origin enum. The origin uses the enum type of the
	 * live model class, so that class must be loadable when reading. Nothing is registered.
	 */
	@ConvertedClass("com.drarator.aurora.model.GenericPropertyMap")
	public static class GenericPropertyMap implements Externalizable
	{
		static final long serialVersionUID = 3119748718876238848L;
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			// Unchecked cast. The property types inside are only checked when a property is used.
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

	/**
	 * Adds no fields, so its layout is that of ModelElementPropertyMap. readExternal registers the
	 * object a second time, because the superclass read already passed it to addConvertible.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.GlobalInfoElementPropertyMap")
	public static class GlobalInfoElementPropertyMap extends ModelElementPropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException { 
			super.writeExternal(stream);
		}


		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		private static final long serialVersionUID = -7621315096771244680L;
	}
    
    
    /*
     * Stand-in for the saved calendar: only its stored time in milliseconds
     * is read and written.
     */
    @ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
    public static class ShaiCalendar extends GregorianCalendar implements FileConverter.Convertible,java.io.Externalizable
    {
        private long _time;
        
        public static final long serialVersionUID = 1898868295422674008L;
        
        /**
         * The GregorianCalendar no-arg constructor sets the inherited calendar state to the
         * current time in the default time zone. writeExternal saves _time, not that inherited
         * state.
         */
        public ShaiCalendar()
        {
            super();
        }
        
        /**
         * Writes back the same single long that readExternal reads, so saved files keep the
         * one-field layout.
         */
        public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException
        {
            out.writeLong(_time);
        }
        
        /**
         * Only the stored time in milliseconds is kept; the calendar's own GregorianCalendar state
         * is not restored here. The object is registered so it can be revisited after the whole
         * file is read.
         */
        public void readExternal(java.io.ObjectInput in) throws java.io.IOException,java.lang.ClassNotFoundException
        {
            if (FileConverter.DEBUG_CONVERSION)
                System.out.println("Processing "+getClass().getName());
            // A raw long, not an object, so the saved time carries no class entry and cannot come
            // back null.
            _time = in.readLong();
            FileConverter.addConvertible(this);
        }
        
        public void manipulateSavedInfo()
        {
        }
    }
	
	/**
	 * The full ActivityHistoryData layout comes first, including its skipped int, then the current
	 * and potential property maps. Registration happens inside the superclass read, before these
	 * two maps are read.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.ExtendedActivityHistoryData")
	public static class ExtendedActivityHistoryData extends ActivityHistoryData
	{
		static final long serialVersionUID = -3878860551354006646L;
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			// Read after the whole superclass block, current map first and potential map second,
			// matching writeExternal.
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
	
	/**
	 * One named, typed value of a model element, with an aggregate marker and up to eight flag
	 * bits. The stream holds the name, the type, the aggregate marker as a raw boolean, the value
	 * object, and then the flags as a BitSet object.
	 */
	@ConvertedClass("com.drarator.aurora.model.ElementProperty")
	public static class ElementProperty implements Convertible,Externalizable
	{
		/**
		 * Public no-arg constructor used when reading. Every field keeps its Java default until
		 * readExternal runs.
		 */
		public ElementProperty()															{}
		/**
		 * Leaves the value null and sets the flags to 0.
		 */
		public ElementProperty(String name,String type,boolean isAggregate)
		{
			_name        = name;
			_type        = type;
			_isAggregate = isAggregate;
			_flags       = 0;
		}
		/**
		 * The flags still start at 0 here. Only the five-argument form sets them.
		 */
		public ElementProperty(String name,String type,boolean isAggregate,Object propValue)
		{
			_name        = name;
			_type        = type;
			_isAggregate = isAggregate;
			_value       = propValue;
			_flags       = 0;
		}
		/**
		 * Delegates to the four-argument constructor and then overwrites the 0 flags it set.
		 */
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
			// Interning makes equal names share one String instance. A null name is left null.
			if (_name    != null) _name  = _name.intern();
			_type        = (String)stream.readObject();
			if (_type    != null) _type  = _type.intern();
			_isAggregate = stream.readBoolean();
			_value       = stream.readObject();
			// Only a plain String-typed value is interned. An aggregate holds a list, and the type
			// name must equal String exactly. If a non-aggregate value typed String is not a
			// String, the cast throws and the catch below logs it, leaving the flags at 0.
			if ((_type != null) && _type.equals("String") && _value != null && !_isAggregate)
				_value =  ((String)_value).intern(); 

			// Reset before the saved bits are applied, so no bits from construction mix with the
			// stored ones.
			_flags       = 0;
			BitSet bitSet = (BitSet)stream.readObject();
			// Only bits 0 to 7 are copied. For example, a saved BitSet {1, 3} calls setFlag(1,
			// true) and setFlag(3, true), and any bit at 8 or above is ignored. A null BitSet
			// throws NullPointerException, which is caught below.
			for (int i = 0;i < NUM_FLAGS;i++)	if (bitSet.get(i)) setFlag(i,true);	
			}
			catch (Exception cnfe)	{LOGGER.error("Could not find class", cnfe);}
			// Registered even after a failed read, so a partly read property is still handed on.
			addConvertible(this);
		}
		
		/**
		 * Follows readExternal: two strings, the aggregate marker as a raw boolean, the value
		 * object, then the flags packed into one BitSet object.
		 */
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_name);
			stream.writeObject(_type);
			stream.writeBoolean(_isAggregate);
			stream.writeObject(_value);
			
			// The flags go out as a BitSet object rather than an int. Only getFlag(0) to
			// getFlag(7) are consulted, so a flag above bit 7 is not saved.
			BitSet bitSet = new BitSet(NUM_FLAGS);
			for (int i = 0;i < NUM_FLAGS;i++)	if (getFlag(i)) bitSet.set(i);
			stream.writeObject(bitSet);
		}
		
		/**
		 * Bit access is delegated to FlagHelpers working on the int.
		 */
		public boolean getFlag(int whichBit)				   {return FlagHelpers.getFlag(_flags, whichBit);}
		public void manipulateSavedInfo()	{}
		public String getType()							   {return _type;}
		public void setType(String type)				   {_type = type;}
		/**
		 * Stores the int that FlagHelpers returns back into _flags. Without that assignment the
		 * change would be lost.
		 */
		public void setFlag(int whichBit,boolean newValue) {_flags = FlagHelpers.setFlag(_flags,whichBit,newValue);}
		public Object getValue()						   {return _value;}
		public void setValue(Object value)				   {_value = (Object)value;}
		protected int	_flags;
		/**
		 * Marks a value that is a List. checkValType and the interning check in readExternal both
		 * branch on it.
		 */
		protected boolean 	_isAggregate;
		protected String 	_name;
		protected String 	_type;
		protected Object	_value;
		/**
		 * Upper bound for the flag bits that are saved and restored. For example, with 8, the
		 * loops visit bits 0 through 7.
		 */
		static final int 	NUM_FLAGS = 8;
		public static final long serialVersionUID = 440734921;	
	}
	
	/**
	 * Same layout as ElementProperty. Both stream methods only defer to it, so registration
	 * happens in the superclass read.
	 */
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

    /**
     * Enum constants are read back by name, so these six names must match the saved ones. A stored
     * name that is missing here makes reading fail with an exception.
     */
    @ConvertedClass("com.drarator.boeing.model.exclusivity.ExclusivityRelationType")
    enum ExclusivityRelationType
    {
        UNIVERSAL, USER_ATTRIBUTES, RESOURCE_TYPE, RESOURCE_NAME, JOB_TYPE, ACTIVITY;
    }

	/**
	 * Adds nothing to SchedulingGlobalInfoElement. Its manipulateSavedInfo only calls up the
	 * chain, which ends in ModelElement's empty version.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingGlobalInfoElement")
	public static class BoeingGlobalInfoElement extends SchedulingGlobalInfoElement
	{
		static final long serialVersionUID = -3779296101238703985L;
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	}
	/**
	 * Enum constants are serialized by name, so BLOCK, CLINIC and CALL must keep the stored
	 * spellings. _string is not part of the stream and can change freely.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResGlobalInfoProperties$SchedulingMode")
	public enum SchedulingMode
	{
		BLOCK("Block"),
		CLINIC("Clinic"),
		CALL("Call");

		/**
		 * Display text only. Enum serialization ignores this field.
		 */
		private final String _string;

		/**
		 * Sets the display text for each constant. The stream never reads or writes that text.
		 */
		SchedulingMode(String string)
		{
			_string = string;
		}

	}
	

	/**
	 * Only the type name is saved. A missing class is logged and the object is still registered.
	 */
	@ConvertedClass("com.drarator.aurora.model.ElementType")
	public static class ElementType implements Convertible,Externalizable
	{
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			try 
			{
			// Only a missing class is caught. A non-String value throws ClassCastException out of
			// the method, before registration.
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
	
	/**
	 * The name comes first, then an untyped context object. Unlike several readers here it catches
	 * nothing, so any failure goes to the caller and the object is not registered.
	 */
	@ConvertedClass("com.drarator.aurora.util.function.FunctionReference")
	public static class FunctionReference implements Convertible,Externalizable
	{
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			_name    = (String)in.readObject();
			// The context is untyped, so its saved class passes through unchanged.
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
	
	/**
	 * The only saved state is the counter, a raw int that replaces the initial 0.
	 */
	@ConvertedClass("com.drarator.aurora.util.identifiers.IdDispenser")
	public static class IdDispenser implements Convertible,Externalizable
	{
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			// A raw int, so the counter cannot be null.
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
	
	/**
	 * Base of the saved model elements: a PropertyMap of named properties plus the element's
	 * Identifier. After reading, the element registers itself and records itself in the static
	 * _elementMap under its id. Subclasses pick a typed map through createSpecificPropertyMap and
	 * move fields into it through transferProperties.
	 */
	@ConvertedClass("com.drarator.aurora.model.ModelElement")
	public static class ModelElement implements Convertible,Externalizable
	{
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
			try
			{
			// Properties come before the id in the stream, and writeExternal keeps that order.
			_properties = (PropertyMap)stream.readObject();
			_id         = (Identifier)stream.readObject();
			}
			catch (Exception cnfe)	{LOGGER.error("Could not find class", cnfe);}
			// Registration and the map entry both come after the catch, so an element whose reads
			// failed is still registered and recorded.
			addConvertible(this);
			// A later element with an equal id replaces this one in the shared map.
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
			// The checks run in order, and the first one that applies decides. For example, a
			// value of 3.0 with target Double returns true, while the string 3 with target Double
			// returns false. A null value fits any type.
			if (prop._value == null) return true;
			// An aggregate passes whenever its value is any List. The element types are not
			// checked.
			if (prop._isAggregate) return prop._value instanceof List;
			// The prefix test matches any type name that begins with the calendar prefix, and only
			// values of the calendar class declared in this file pass.
			if (targetTypeInternal.startsWith("SHAICalendar")) return prop._value instanceof ShaiCalendar;
			// Double, Duration and FlowTime all expect a Double. An Integer such as 5 does not
			// pass for them.
			if (targetTypeInternal.equals("Double") || targetTypeInternal.equals("Duration") || targetTypeInternal.equals("FlowTime"))
				return prop._value instanceof Double;
			// Enumeration types are matched by prefix, and their values are stored as strings.
			if (targetTypeInternal.equals("String") || targetTypeInternal.startsWith("Enumeration"))
				return prop._value instanceof String;
			// Only a Boolean object passes, so the string true does not.
			if (targetTypeInternal.equals("Boolean")) return prop._value instanceof Boolean;
			// Reference types hold an Identifier, not the element itself.
			if (targetTypeInternal.equals("Activity") || targetTypeInternal.equals("Flow") || targetTypeInternal.equals("Resource"))
				return prop._value instanceof Identifier;
			// Any other type name, such as Integer, accepts every value, so a mismatch there goes
			// unnoticed.
			return true;
		}

		// Puts the default property in place, keeping the saved value when its type still fits
		protected void tryAddProperty(ElementProperty defaultProp)
		{
			// The saved value moves into defaultProp only when checkValType accepts it for
			// defaultProp's type. Otherwise defaultProp keeps its own default value. Either way
			// defaultProp replaces the saved entry, so the saved property's flags and aggregate
			// marker are dropped. For example, a saved offset holding abc against a Double default
			// keeps the default.
			if (_properties._properties.get(defaultProp._name) != null)
			{
				ElementProperty currProp = _properties._properties.get(defaultProp._name);
				if (checkValType(currProp, defaultProp._type)) defaultProp._value = currProp._value;
			}
			// put replaces a saved entry with the same name and adds the property when none
			// existed.
			_properties._properties.put(defaultProp._name, defaultProp);
		}

		/**
		 * The base version does nothing. Subclasses chain to it through super.
		 */
		public void manipulateSavedInfo()	{}

		protected void replacePropertyMapWithSpecificType()
		{
			// The typed map is created first. transferProperties then takes its typed properties
			// out of the generic map, and only what is left is copied across. For example, a
			// TemporalConstraint saved with relation, offset and name copies only name, while
			// relation and offset become typed fields.
			PropertyMap newMap = createSpecificPropertyMap();
			transferProperties(newMap);
			// Runs after transferProperties, so only the entries it left behind are copied. A name
			// already present in newMap._properties is overwritten by the copied entry.
			for (String key:_properties._properties.keySet())
				newMap._properties.put(key, _properties._properties.get(key));
			// The old map is dropped here. Only its _properties entries were carried across, so
			// any other fields it held, such as a descriptive name, are not kept.
			_properties = newMap;
		}

		/**
		 * The base choice. Each element subclass overrides it with its own typed map.
		 */
		protected PropertyMap createSpecificPropertyMap()
		{return new ModelElementPropertyMap();}

		/**
		 * Does nothing at this level. Subclasses call super first and then move their own
		 * properties.
		 */
		protected void transferProperties(PropertyMap newMap)	{}

		/**
		 * Returns null when the name is absent. Removal happens either way, so a second call for
		 * the same name returns null.
		 */
		protected ElementProperty getAndRemoveProp(String propName)
		{
			ElementProperty prop = _properties._properties.get(propName);
			// Removing an absent name has no effect, so callers need not check first.
			_properties._properties.remove(propName);
			return prop;
		}

		/**
		 * Tolerates null: a missing property yields null, not an exception.
		 */
		protected Object getPropValue(ElementProperty prop)	{return prop != null ? prop._value : null;}

		protected boolean getBoolValue(ElementProperty prop)
		{
			// A missing property or a null value gives false. A value of another type throws
			// ClassCastException.
			Boolean val = (Boolean)getPropValue(prop);
			if (val == null) return false;
			return val;
		}

		protected int getIntValue(ElementProperty prop)
		{
			// A missing property or a null value gives 0. A Double value throws ClassCastException
			// instead of being converted.
			Integer val = (Integer)getPropValue(prop);
			if (val == null) return 0;
			return val;
		}

		protected double getDoubleValue(ElementProperty prop)
		{
			// A missing property or a null value gives 0.0. An Integer value throws
			// ClassCastException instead of being widened.
			Double val = (Double)getPropValue(prop);
			if (val == null) return 0.0;
			return val;
		}

		/**
		 * A missing property reports flags 0, the same value a property saved with no flags has.
		 */
		protected int getFlagValue(ElementProperty prop)	{return prop != null ? prop._flags : 0;}

		/**
		 * Reads through to the generic map, so it finds only properties still there. After
		 * transferProperties has removed a name, this returns null.
		 */
		public ElementProperty getProperty(String name)		{return _properties._properties.get(name);}
		/**
		 * Throws NullPointerException if no property has this name. It never adds one.
		 */
		public void setProperty(String name,Object val)		{getProperty(name)._value = val;}
		/**
		 * Null when the id could not be read.
		 */
		public Identifier getId()							{return _id;}

		protected Identifier	_id;
		/**
		 * Starts as an empty generic map, so the helpers above work on a newly built element.
		 * readExternal replaces it with the saved map.
		 */
		protected PropertyMap	_properties = new PropertyMap();
		public static final long serialVersionUID = 1138648219;
	}
        
    /**
     * Adds no data and keeps GlobalInfoElementPropertyMap as its typed map. manipulateSavedInfo
     * only chains upward.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.SchedulingGlobalInfoElement")
    public static class SchedulingGlobalInfoElement extends GlobalInfoElement
    {
        static final long serialVersionUID = -3549265087690694170L;
        
        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }
    }

	/**
	 * Picks GlobalInfoElementPropertyMap as the typed map and moves no properties itself.
	 */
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

		/**
		 * Defers to ModelElement, which moves nothing. Every generic property therefore stays in
		 * the bag when the map is replaced.
		 */
		protected void transferProperties(PropertyMap newMap)
		{super.transferProperties(newMap);}
	}
	
	/**
	 * Six objects in order: resource id, work package id, day, shift number, shift quantity and
	 * maximum shift quantity. Only a missing class is caught and logged, and a wrong cast goes to
	 * the caller. The object is registered even when a read was cut short.
	 */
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
			// The day is the calendar class from this file. That class registers itself while it
			// is being read, before this object does.
			_day            = (ShaiCalendar) in.readObject();
			// These are boxed types, so each of the three numbers may come back null.
			_shiftNumber    = (Integer)in.readObject();
			_shiftQuant     = (Double) in.readObject();
			_shiftMaxQuant  = (Double) in.readObject();
			}
			catch (ClassNotFoundException cnfe)	{LOGGER.error("Could not find class", cnfe);}
			// Reached even after a logged missing class, so a half-read plan is still registered.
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
	
	
	/**
	 * The saved update list is read and thrown away, so _updates is always the empty list from the
	 * initializer after reading. writeExternal writes an empty list in that slot, so the layout
	 * stays one object. The class does not register itself.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoUpdateTracker")
	public static class TenacoUpdateTracker implements Externalizable,Convertible
	{
		/**
		 * Not read or written by this class.
		 */
		public static enum UpdateType    	{CREATION,EDIT} 
		
		public void writeExternal(ObjectOutput out) throws IOException
		{
			// An empty ArrayList fills the single list slot, so the written form still holds
			// exactly one object.
			out.writeObject(new ArrayList<>(0));
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			// The saved list is read to keep the stream aligned and then discarded. _updates keeps
			// the empty list from its initializer.
			in.readObject();
		}

		public void manipulateSavedInfo() 		{}
		
		List<TenacoUpdate> _updates = new LinkedList<TenacoUpdate>();

		private static final long serialVersionUID = -6509149548371998018L;

	}

    /**
     * No fields and no stream methods. It only gives the element type of the update list a local
     * name.
     */
    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoUpdate")
    public static class TenacoUpdate {
    }

	/**
	 * A simple pair structure.
	 *
	 * @param <T> type of first element
	 * @param <R> type of second element
	 */
	@ConvertedClass("com.drarator.aurora.util.Pair")
	public static class Pair<T, R> implements Convertible, Externalizable {
		/**
		 * Must match the stored stream identifier for the Pair class.
		 */
		private static final long serialVersionUID = -8077011947916753062L;
		/**
		 * Both elements are untyped at run time. The casts in readExternal are unchecked, so a
		 * wrong type fails only when an element is used.
		 */
		T first;
		R second;

		/**
		 * This constructor is not used by deserialization, which relies on the no-arg constructor
		 * below.
		 */
		@SuppressWarnings("unused")
		public Pair(T first, R second) {
			this.first = first;
			this.second = second;
		}

		/**
		 * Externalizable requires a public no-arg constructor. Without it, readExternal is never
		 * reached and reading a Pair throws InvalidClassException.
		 */
		@SuppressWarnings("unused")
		public Pair() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// first is written before second, and readExternal takes them in the same order.
			out.writeObject(this.first);
			out.writeObject(this.second);
		}

		@SuppressWarnings({"unchecked"})
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this.first = (T) in.readObject();
			this.second = (R) in.readObject();
			// Registration happens after both elements are read, so the pair is whole when
			// registered.
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
		}
	}

    /**
     * The layout is the global-basis flag as a raw boolean, then the map of per-element calendars
     * as one object.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.properties.FlowDateBasis")
    public static class FlowDateBasis implements Convertible, Externalizable
    {

        private static final long serialVersionUID = 8327638999114362087L;
        /**
         * A raw boolean, so it is never null. It is written before the map.
         */
        protected boolean _useGlobalBasis;
        /**
         * Per-element calendars. The constructor defaults to using the global basis with an empty
         * map, which is what a new object gets before readExternal runs.
         */
        protected Map<Identifier, ShaiCalendar> _flowBasisMap;

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeBoolean(_useGlobalBasis);
            stream.writeObject(_flowBasisMap);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            _useGlobalBasis = stream.readBoolean();
            // This overwrites the map from the constructor with the saved one. readExternal does
            // not register the object for post-read processing.
            _flowBasisMap = (Map<Identifier, ShaiCalendar>) stream.readObject();
        }

        public void manipulateSavedInfo()
        {
        }

        public FlowDateBasis()
        {
            _useGlobalBasis = true;
            _flowBasisMap = new HashMap<Identifier, ShaiCalendar>();
        }
    }

    /**
     * Inherits the Pair layout of two objects. Only the serialVersionUID differs.
     */
    @ConvertedClass("com.drarator.aurora.util.terminology.ConfigurationPair")
    public static class ConfigurationPair extends Pair<String, String>
    {

        private static final long serialVersionUID = 6205489660016580235L;

        public ConfigurationPair()
        {
        }
    }

    /**
     * Holds two lists of deletion records. In the stream each list is followed by one extra
     * object, which is why four reads and four writes handle two fields.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.CmadDeletionInfo")
    public static class CmadDeletionInfo implements Convertible, Externalizable
    {

        private static final long serialVersionUID = 8699217082133447513L;
        /**
         * Both lists are null on a fresh instance, because the no-arg constructor sets nothing.
         */
        List<CmadConstraintDeletionInfo> _constraintDeletionInfo;
        List<CmadRsrcReqDeletionInfo> _rsrcReqDeletionInfo;

        /**
         * Unchecked casts: list elements are not checked as they are read.
         */
        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            _constraintDeletionInfo = (List<CmadConstraintDeletionInfo>) stream.readObject();
            // The saved form holds an object after each list that is not kept. Each read must
            // still happen, or the next list would be read from the wrong object.
            stream.readObject();
            _rsrcReqDeletionInfo = (List<CmadRsrcReqDeletionInfo>) stream.readObject();
            stream.readObject();
        }

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeObject(_constraintDeletionInfo);
            // A null placeholder holds each slot that readExternal skips, so the written layout
            // matches the layout that is read.
            stream.writeObject(null);
            stream.writeObject(_rsrcReqDeletionInfo);
            stream.writeObject(null);
        }

        public void manipulateSavedInfo()
        {
        }

        public CmadDeletionInfo()
        {
        }
    }

    /**
     * Two id and string pairs, the first item's then the second's, in declaration order. The ids
     * are boxed Integers and may be null.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.CmadConstraintDeletionInfo")
    public static class CmadConstraintDeletionInfo implements Convertible, Externalizable
    {

        private static final long serialVersionUID = -2597638886700809007L;
        protected Integer _cmadIdFirst;
        protected String _cmadIpFirst;
        protected Integer _cmadIdSecond;
        protected String _cmadIpSecond;

        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            // The first id and its string come before the second id and its string, the same as in
            // writeExternal.
            _cmadIdFirst = (Integer) stream.readObject();
            _cmadIpFirst = (String) stream.readObject();
            _cmadIdSecond = (Integer) stream.readObject();
            _cmadIpSecond = (String) stream.readObject();
        }

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeObject(_cmadIdFirst);
            stream.writeObject(_cmadIpFirst);
            stream.writeObject(_cmadIdSecond);
            stream.writeObject(_cmadIpSecond);
        }

        public void manipulateSavedInfo()
        {
        }

        public CmadConstraintDeletionInfo()
        {
        }
    }

    /**
     * Four objects in declaration order: job number, required resource name, resource type, then
     * the boxed job id.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.CmadRsrcReqDeletionInfo")
    public static class CmadRsrcReqDeletionInfo implements Convertible, Externalizable
    {

        private static final long serialVersionUID = 5651474252245853462L;
        protected String _jobNumber;
        protected String _requiredRsrcName;
        protected String _rsrcType;
        protected Integer _jobId;

        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            // All four slots are objects, so any of them may be null. The job id is an Integer,
            // not a raw int.
            _jobNumber = (String) stream.readObject();
            _requiredRsrcName = (String) stream.readObject();
            _rsrcType = (String) stream.readObject();
            _jobId = (Integer) stream.readObject();
        }

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeObject(_jobNumber);
            stream.writeObject(_requiredRsrcName);
            stream.writeObject(_rsrcType);
            stream.writeObject(_jobId);
        }

        public void manipulateSavedInfo()
        {
        }

        public CmadRsrcReqDeletionInfo()
        {
        }
    }

    /**
     * Nine fields, all written as objects, including the end-estimate flag. The two dates use the
     * calendar class from this file. The class does not register itself.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.DelayInformation")
    public static class DelayInformation implements Convertible, Externalizable
    {

        public void manipulateSavedInfo()
        {
        }

        public DelayInformation()
        {
        }

        protected String _delayNumber;
        protected String _description;
        protected ShaiCalendar _startDate;
        protected ShaiCalendar _endDate;
        protected boolean _endIsEstimate;
        protected String _status;
        protected String _statusDescription;
        protected String _responsible;
        protected String _delayType;
        private static final long serialVersionUID = 9055717499031026641L;

        public void readExternal(ObjectInput stream)
            throws IOException, ClassNotFoundException
        {
            // The number and description come first, then both dates, then the flag, then the four
            // status strings.
            _delayNumber = (String) stream.readObject();
            _description = (String) stream.readObject();
            _startDate = (ShaiCalendar) stream.readObject();
            _endDate = (ShaiCalendar) stream.readObject();
            // The flag is read back as a boxed Boolean, to match writeObject(_endIsEstimate)
            // below. A null in that slot would throw NullPointerException on unboxing.
            _endIsEstimate = (Boolean) stream.readObject();
            _status = (String) stream.readObject();
            _statusDescription = (String) stream.readObject();
            _responsible = (String) stream.readObject();
            _delayType = (String) stream.readObject();
        }

        public void writeExternal(ObjectOutput stream)
            throws IOException
        {
            stream.writeObject(_delayNumber);
            stream.writeObject(_description);
            stream.writeObject(_startDate);
            stream.writeObject(_endDate);
            // The boolean is autoboxed and written as an object, not with writeBoolean. This keeps
            // the layout the same as the readObject cast above.
            stream.writeObject(_endIsEstimate);
            stream.writeObject(_status);
            stream.writeObject(_statusDescription);
            stream.writeObject(_responsible);
            stream.writeObject(_delayType);
        }
    }

    /**
     * Keeps history records in one inner map per origin. The whole nested map is a single stream
     * object, and the object registers itself after reading it.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.ActivityCSHistory")
    public static class ActivityCSHistory implements Convertible, Externalizable
    {


        public void manipulateSavedInfo()
        {
        }

        /**
         * Sets up an empty inner map for each of the three origins. readExternal replaces the
         * whole map with the saved one, so after a read the saved origins are what is present.
         */
        public ActivityCSHistory()
        {
            _activityDataMaps = new HashMap<com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN, Map<String, ActivityHistoryData>>();
            _activityDataMaps.put(com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN.VELOCITY, new HashMap<String, ActivityHistoryData>());
            _activityDataMaps.put(com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN.CMAD, new HashMap<String, ActivityHistoryData>());
            _activityDataMaps.put(com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN.MERGE, new HashMap<String, ActivityHistoryData>());
        }

        public void writeExternal(ObjectOutput out)
            throws IOException
        {
            // The nested map is one object, so every inner map and record is written with it, and
            // shared records stay shared.
            out.writeObject(_activityDataMaps);
        }

        public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
        {
            if(DEBUG_CONVERSION)
                System.out.println((new StringBuilder("Processing ")).append(getClass().getName()).toString());
            // Raw-typed read. The key and value types are not checked here.
            _activityDataMaps = (Map) in.readObject();
            FileConverter.addConvertible(this);
        }

        /**
         * The outer key is the origin enum of the live model package, so that enum must be
         * loadable when reading.
         */
        private Map<com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN, Map<String, ActivityHistoryData>> _activityDataMaps;
        static final long serialVersionUID = 8730393008723958832L;
    }





    /**
     * Eight fields plus one unused int: ip, the skipped int, the initial and potential strings,
     * the user-verified flag, the origin enum, the description, then the delete and revert flags.
     * The three flags are raw booleans.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.ActivityHistoryData")
    public static class ActivityHistoryData implements Convertible, Externalizable
    {


        public void manipulateSavedInfo()
        {
        }

        public void writeExternal(ObjectOutput out)
            throws IOException
        {
            out.writeObject(ip);
            // A sentinel int is written between ip and initialCS. readExternal discards it, so the
            // write side and the read side must stay in step: dropping either one shifts every
            // later field by four bytes.
            out.writeInt(ControlCodeRequest.NEW_FILE_VS_SENTINEL);
            out.writeObject(initialCS);
            out.writeObject(potentialCS);
            // A raw boolean between two objects. readExternal takes it with readBoolean at the
            // same spot.
            out.writeBoolean(userVerified);
            out.writeObject(conflictOrigin);
            out.writeObject(description);
            out.writeBoolean(toDelete);
            out.writeBoolean(revertable);
        }

        public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
        {
            if(DEBUG_CONVERSION)
                System.out.println((new StringBuilder("Processing ")).append(getClass().getName()).toString());
            ip = (String) in.readObject();
            // This skips the int that follows ip. Its value is ignored here, but it has to be
            // consumed so that initialCS is read from the correct position.
            in.readInt();
            initialCS = (String) in.readObject();
            potentialCS = (String) in.readObject();
            userVerified = in.readBoolean();
            // The origin enum comes from the live model package, so it is matched by constant name
            // against that class.
            conflictOrigin = (com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN) in.readObject();
            description = (String) in.readObject();
            toDelete = in.readBoolean();
            revertable = in.readBoolean();
            // Registration follows the last field, so the record is complete when it is
            // registered.
            FileConverter.addConvertible(this);
        }

        private String ip;
        private String initialCS;
        private String potentialCS;
        private boolean userVerified;
        private com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN conflictOrigin;
        private String description;
        private boolean toDelete;
        private boolean revertable;
        static final long serialVersionUID = 1230858309404009391L;

        /**
         * Public no-arg constructor used when reading.
         */
        public ActivityHistoryData()
        {
        }
    }

    /**
     * Adds no stream data. Only its typed map differs from Task's.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.Activity")
    public static class Activity extends Task
    {


        /**
         * Defers to Task and its superclasses for the post-read fixups.
         */
        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        /**
         * Each subclass supplies its own PropertyMap type. transferProperties then fills the map
         * that is returned here.
         */
        protected PropertyMap createSpecificPropertyMap()
        {
            return new ActivityPropertyMap();

        }

        /**
         * Moves nothing itself. Task and its superclasses decide what leaves the generic map.
         */
        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public Activity()
        {
        }

        public static final long serialVersionUID = 9210375702589917472L;
    }

    /**
     * Picks ConstraintPropertyMap. Subclasses such as TemporalConstraint move their own fields
     * after calling transferProperties here.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.Constraint")
    public static class Constraint extends Inheritable
    {


        protected PropertyMap createSpecificPropertyMap()
        {
            return new ConstraintPropertyMap();
        }

        /**
         * Moves nothing itself, and nothing between here and ModelElement moves anything, so a
         * plain constraint keeps all its properties in the bag.
         */
        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public Constraint()
        {
        }

        public static final long serialVersionUID = 226827287527830223L;
    }

    /**
     * Keeps the ConstraintPropertyMap choice. Only the saved class name differs.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.CapacityChangeConstraint")
    public static class CapacityChangeConstraint extends Constraint
    {

        private static final long serialVersionUID = 5292086779425604877L;

        public CapacityChangeConstraint()
        {
        }
    }

    /**
     * Adds nothing to Flow, so it also gets Flow's user-attribute move in manipulateSavedInfo.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.BoeingFlow")
    public static class BoeingFlow extends Flow
    {

        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        public BoeingFlow()
        {
        }

        private static final long serialVersionUID = -6355019464957282116L;

    }

    /**
     * A relation kind and an untyped target. The enum is read by constant name.
     */
    @ConvertedClass("com.drarator.boeing.model.exclusivity.Exclusivity")
    public static class Exclusivity implements Convertible, Externalizable
    {


        public void manipulateSavedInfo()
        {
        }

        public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
        {
            if(DEBUG_CONVERSION)
                System.out.println((new StringBuilder("Processing ")).append(getClass().getName()).toString());
            // relation is read first and target second. writeExternal must keep this order.
            relation = (ExclusivityRelationType) in.readObject();
            target = in.readObject();
            FileConverter.addConvertible(this);
        }

        public void writeExternal(ObjectOutput out)
            throws IOException
        {
            out.writeObject(relation);
            out.writeObject(target);
        }

       


        /**
         * id is not written or read by this class.
         */
        private Identifier id;
        /**
         * Matched by constant name when read, so the enum names must equal the saved ones.
         */
        private ExclusivityRelationType relation;
        private Object target;
        private static final long serialVersionUID = -1422539379284983366L;

        public Exclusivity()
        {
        }

        /**
         * Keeps the given target as it is. id stays null.
         */
        public Exclusivity(ExclusivityRelationType relation, Object target)
        {
            this.relation = relation;
            this.target = target;
        }
    }

    /**
     * Picks FlowPropertyMap. manipulateSavedInfo then moves the generic user-attributes property
     * into that map's typed field.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.Flow")
    public static class Flow extends Task {

        public static final long serialVersionUID = 7568139877681504458L;


        @Override
        protected PropertyMap createSpecificPropertyMap() {
            // FlowPropertyMap extends TaskPropertyMap, which extends SchedulablePropertyMap. The
            // cast in manipulateSavedInfo holds once the element's map is one of these.
            return new FlowPropertyMap();
        }

        @Override
        protected void transferProperties(PropertyMap newMap) {
            super.transferProperties(newMap);
        }

        @Override
        public void manipulateSavedInfo() {
            // The superclass step runs first so its conversions of the saved properties are done
            // before the user attributes are moved.
            super.manipulateSavedInfo();

            // Move the generic "user attributes" property into the dedicated field
            ElementProperty userAttributes = _properties.getProperty("user attributes");
            // Flows saved without this property keep the map as it is and leave _userAttributes
            // untouched.
            if (userAttributes != null) {
                // This cast assumes every Flow's property map is a SchedulablePropertyMap; any
                // other map type throws ClassCastException here.
                SchedulablePropertyMap propertyMap = (SchedulablePropertyMap) _properties;
                // The stored value is assigned as is, unchecked, as a list of string pairs; a
                // value of another type fails only when an element is later used.
                propertyMap._userAttributes = (List<Pair<String,String>>) userAttributes._value;
                // Removed only after it has been copied, so the value does not stay in both
                // places.
                _properties.removeProperty("user attributes");
            }
        }


        public Flow()
        {
        }
}

    /**
     * A direct ModelElement subclass with its own typed map and no moved properties.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.HolidaySet")
    public static class HolidaySet extends ModelElement
    {

        public HolidaySet()
        {
        }

        protected PropertyMap createSpecificPropertyMap()
        {
            return new HolidaySetPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        static final long serialVersionUID = 5864536818776280599L;
    }

    /**
     * Base for elements whose maps carry a parent, children and a child counter through
     * InheritablePropertyMap.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.Inheritable")
    public static class Inheritable extends ModelElement
    {


        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        protected PropertyMap createSpecificPropertyMap()
        {
            return new InheritablePropertyMap();

        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public Inheritable()
        {
        }

        static final long serialVersionUID = 9186944949915306497L;
    }

    /**
     * Picks ManifestPropertyMap, whose layout equals SchedulablePropertyMap's.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.Manifest")
    public static class Manifest extends Schedulable
    {


        protected PropertyMap createSpecificPropertyMap()
        {
            return new ManifestPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public Manifest()
        {
        }

        static final long serialVersionUID = 1028306624777810977L;
    }

    /**
     * Picks MilestonePropertyMap, which adds no fields to SchedulablePropertyMap.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.Milestone")
    public static class Milestone extends Schedulable
    {


        protected PropertyMap createSpecificPropertyMap()
        {
            return new MilestonePropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        static final long serialVersionUID = 2958219020973498075L;

        public Milestone()
        {
        }
    }

    /**
     * Picks CapacityRoutinePropertyMap, which adds no fields to ModelElementPropertyMap.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.CapacityRoutine")
    public static class CapacityRoutine extends ModelElement
    {



        protected PropertyMap createSpecificPropertyMap()
        {
            return new CapacityRoutinePropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        static final long serialVersionUID = 3078468729745923290L;

        public CapacityRoutine()
        {
        }
    }

    /**
     * Adds nothing to CapacityRoutine; the saved subclass name maps here.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.BoeingCapacityRoutine")
    public static class BoeingCapacityRoutine extends CapacityRoutine
    {

        private static final long serialVersionUID = 2815000316324075602L;
    }

    /**
     * Picks ResourcePropertyMap, which adds fourteen flag ints, a quantity and seven objects after
     * the schedulable layers.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.Resource")
    public static class Resource extends Schedulable
    {


        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        protected PropertyMap createSpecificPropertyMap()
        {
            return new ResourcePropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public Resource()
        {
        }

        static final long serialVersionUID = 5421312960298033018L;
    }

    /**
     * The layout is the routine list, then the scheduling calendar. The class does not register
     * itself.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.ResourceSnapshot")
    public static class ResourceSnapshot implements Externalizable
    {

        public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException
        {
            // routines is final, so it cannot be assigned here and the saved list is appended to
            // it instead. A null saved list makes addAll throw NullPointerException.
            routines.addAll((List) in.readObject());
            // The calendar is a SchedulingCalendar element, so reading it registers that element
            // and puts it in _elementMap.
            calendar = (SchedulingCalendar)in.readObject();
        }

        public void writeExternal(ObjectOutput out)
            throws IOException
        {
            // routines is written as the live list. The final field keeps the same list object for
            // the whole life of the snapshot.
            out.writeObject(routines);
            out.writeObject(calendar);
        }

        private static final long serialVersionUID = -8858048831487293102L;
        /**
         * Created when the object is constructed, so it is never null, even before readExternal
         * runs.
         */
        private final List<CapacityRoutine> routines = new ArrayList<CapacityRoutine>();
        private SchedulingCalendar calendar;

        public ResourceSnapshot()
        {
            // An explicit null, the same as the field default.
            calendar = null;
        }
    }

    /**
     * Picks ResourceRequirementPropertyMap and moves nothing itself.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.ResourceRequirement")
    public static class ResourceRequirement extends Inheritable
    {


        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        protected PropertyMap createSpecificPropertyMap()
        {
            return new ResourceRequirementPropertyMap();

        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public ResourceRequirement()
        {
        }

        public static final long serialVersionUID = 8453855556248601054L;
    }

    /**
     * Picks ResourceSetPropertyMap, which adds nothing to InheritablePropertyMap.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.ResourceSet")
    public static class ResourceSet extends Inheritable
    {


        protected PropertyMap createSpecificPropertyMap()
        {
            return new ResourceSetPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        public ResourceSet()
        {
        }

        public static final long serialVersionUID = 867979412257035427L;
    }

    /**
     * Adds nothing to Constraint; only the saved class name differs.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.SameResourceConstraint")
    public static class SameResourceConstraint extends Constraint
    {

        static final long serialVersionUID = 1951276846896262314L;

        public SameResourceConstraint()
        {
        }
    }

    /**
     * Picks SchedulablePropertyMap, the base of the task, resource, manifest and milestone maps.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.Schedulable")
    public static class Schedulable extends Inheritable
    {


        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();

        }

        protected PropertyMap createSpecificPropertyMap()
        {
            return new SchedulablePropertyMap();

        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public Schedulable()
        {
        }

        public static final long serialVersionUID = 6328469545695648542L;
    }

    /**
     * Picks SchedulingCalendarPropertyMap. When read as an element, it is also put in _elementMap.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.SchedulingCalendar")
    public static class SchedulingCalendar extends ModelElement
    {

        public SchedulingCalendar()
        {
        }

        protected PropertyMap createSpecificPropertyMap()
        {
            return new SchedulingCalendarPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        public static final long serialVersionUID = -7913386278350944240L;
    }

    /**
     * Adds nothing to Constraint; only the saved class name differs.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.SpatialConstraint")
    public static class SpatialConstraint extends Constraint
    {

        static final long serialVersionUID = 763976030010158553L;

        public SpatialConstraint()
        {
        }
    }

    /**
     * Picks TaskPropertyMap. Activity and Flow override that choice with their own maps.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.Task")
    public static class Task extends Schedulable
    {


        protected PropertyMap createSpecificPropertyMap()
        {
            return new TaskPropertyMap();
        }

        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
        }

        public void manipulateSavedInfo()
        {
            super.manipulateSavedInfo();
        }

        public Task()
        {
        }

        public static final long serialVersionUID = -7253955928106055521L;
    }

    /**
     * Picks TemporalConstraintPropertyMap and moves relation, qualifier and offset into it.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.TemporalConstraint")
    public static class TemporalConstraint extends Constraint
    {

        public static final long serialVersionUID = 3275352704600036062L;

        protected PropertyMap createSpecificPropertyMap()
        {
            return new TemporalConstraintPropertyMap();
        }

        /**
         * After the inherited properties are copied, relation, qualifier and offset are taken out
         * of the generic property bag. Each value and its flag are then stored in typed fields of
         * the new map.
         */
        protected void transferProperties(PropertyMap newMap)
        {
            super.transferProperties(newMap);
            // The cast holds because createSpecificPropertyMap in this class returns a
            // TemporalConstraintPropertyMap. A subclass that returned another map would throw
            // here.
            TemporalConstraintPropertyMap thisPM = (TemporalConstraintPropertyMap) newMap;
            // Each property is removed as it is read, so it does not also remain in the generic
            // map.
            ElementProperty relationProp = getAndRemoveProp("relation");
            ElementProperty qualifierProp = getAndRemoveProp("qualifier");
            ElementProperty offsetProp = getAndRemoveProp("offset");
            // A relation holding something other than a String throws ClassCastException here,
            // after all three properties have already been removed.
            thisPM._relation = (String) getPropValue(relationProp);
            thisPM._relationFlag = getFlagValue(relationProp);
            thisPM._qualifier = (String) getPropValue(qualifierProp);
            thisPM._qualifierFlag = getFlagValue(qualifierProp);
            // A missing offset becomes 0.0 with flag 0. For example, a saved offset of 2.5 with
            // flags 3 gives _offset 2.5 and _offsetFlag 3.
            thisPM._offset = getDoubleValue(offsetProp);
            thisPM._offsetFlag = getFlagValue(offsetProp);
        }

        public TemporalConstraint()
        {
        }
    }

    /**
     * Inherits the temporal transfer unchanged.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.ResourceMaintenanceConstraint")
    public static class ResourceMaintenanceConstraint extends TemporalConstraint
    {

        public static final long serialVersionUID = 8598656245991010003L;

        public ResourceMaintenanceConstraint()
        {
        }
    }
    /**
     * Saved layout: the requirements list, the active flag, then the duration object.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.ResourceCombination")
    public static class ResourceCombination implements Convertible, Externalizable {

        /**
         * Either the list passed in or the saved one. It may be null after reading.
         */
        protected List<Identifier> _requirements;
        /**
         * True unless the stream says otherwise; readExternal always overwrites it.
         */
        protected boolean _isActive = true;
        /**
         * Boxed, so it may be null after reading.
         */
        protected Double _duration;

        /**
         * A public no-argument constructor is required for Externalizable reading, which builds
         * the object first and then calls readExternal.
         */
        public ResourceCombination() {

        }

        /**
         * Keeps the list passed in as it is; no copy is made here.
         */
        public ResourceCombination(List<Identifier> requirements) {
            _requirements = requirements;
        }

        public void manipulateSavedInfo() {
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            _requirements = (List<Identifier>) in.readObject();
            _isActive = in.readBoolean();
            _duration = (Double) in.readObject();
            // Each converted object registers itself once its fields are filled, so the converter
            // can later visit it, for example through manipulateSavedInfo.
            FileConverter.addConvertible(this);
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_requirements);
            // A raw boolean between two objects, matched by readBoolean in readExternal.
            out.writeBoolean(_isActive);
            out.writeObject(_duration);
        }

        private static final long serialVersionUID = 6768416083374485827L;
    }
    /**
     * Base of all property maps: a name-to-property HashMap stored as one object. Subclasses
     * append their own fields after it.
     */
    @ConvertedClass("com.drarator.aurora.model.PropertyMap")
    public static class PropertyMap implements Convertible, Externalizable {

        /**
         * Starts as an empty map so that getProperty and removeProperty work on an object whose
         * saved map failed to load.
         */
        protected Map<String,ElementProperty> _properties = new HashMap<String,ElementProperty>();

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + PropertyMap.this.getClass().getName());
            }
            // A missing class in the saved map is logged rather than thrown, so _properties keeps
            // its empty initial HashMap and the rest of the object can still be read.
            try {
                _properties = (HashMap) stream.readObject();
            } catch (ClassNotFoundException cnfe) {
                LOGGER.error("Could not find class", cnfe);
            }
            // Registration happens even when the map could not be read, so the converter still
            // sees this object.
            FileConverter.addConvertible(this);
        }

        public void writeExternal(ObjectOutput stream) throws IOException {
            // The whole HashMap is written as one object, so a property shared between entries is
            // written once.
            stream.writeObject(_properties);
        }

        @Override
        public void manipulateSavedInfo() {
            // nothing retained
        }

        /**
         * Returns null for an unknown key.
         */
        public ElementProperty getProperty(String key) {
            return _properties.get(key);
        }

        /**
         * Removing an absent key has no effect.
         */
        public void removeProperty(String key) {
            _properties.remove(key);
        }

        public static final long serialVersionUID = 1972854960L;
    }
    /**
     * Adds the descriptive-name flags, the descriptive name and a raw long after the generic map.
     * _booleansHaveBeenConverted is not in the stream.
     */
    @ConvertedClass("com.drarator.aurora.model.ModelElementPropertyMap")
    public static class ModelElementPropertyMap extends PropertyMap {

        /**
         * Not part of the stream, so every instance that was read has false here.
         */
        protected boolean _booleansHaveBeenConverted = false;
        /**
         * Replaced by the saved value when read.
         */
        protected int _descriptiveNameFlags = 10;
        protected String _descriptiveName;
        /**
         * Read and written as one raw long, so it is never null.
         */
        protected long _booleans;


        /**
         * Returns null for null input; any other string is replaced by its interned copy, so equal
         * names share one instance.
         */
        static String getInternalString(String str) {
            if (str == null) {
                return str;
            } else {
                return str.intern();
            }
        }

        /**
         * The map goes first through super, then the flags int, the name object and the long.
         * readExternal follows this order.
         */
        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeInt(_descriptiveNameFlags);
            stream.writeObject(_descriptiveName);
            stream.writeLong(_booleans);
        }

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + ModelElementPropertyMap.this.getClass().getName());
            }
            // The superclass data comes first in the stream because writeExternal calls super
            // before writing its own fields; the order must be the same in both directions.
            super.readExternal(stream);
            // A raw int, then the name object, then a raw long. Any other order would misread the
            // name.
            _descriptiveNameFlags = stream.readInt();
            _descriptiveName = (String) stream.readObject();
            _booleans = stream.readLong();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }


        private static final long serialVersionUID = -4025706831639272538L;
    }
    /**
     * Adds the parent id, the child list and the child counter after the ModelElementPropertyMap
     * data.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.InheritablePropertyMap")
    public static class InheritablePropertyMap extends ModelElementPropertyMap {
        /**
         * Null for an element without a parent. After reading, it holds whatever id was stored.
         */
        protected Identifier _parent;
        /**
         * Replaced by whatever list was saved, which may be null if null was written.
         */
        protected List<Identifier> _children = new ArrayList<Identifier>();
        /**
         * Saved and restored as a plain int; a freshly built map starts it at 1.
         */
        protected int _childCounter = 1;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeObject(_parent);
            stream.writeObject(_children);
            stream.writeInt(_childCounter);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + InheritablePropertyMap.this.getClass().getName());
            }
            // The map and ModelElementPropertyMap data must be read before the parent, children
            // and counter, matching the order in writeExternal.
            super.readExternal(stream);
            _parent = (Identifier) stream.readObject();
            // The cast goes through AuroraUtil.cast before the raw List cast.
            _children = (List) AuroraUtil.cast(stream.readObject());
            // The counter is a raw int after the list, so it cannot be null.
            _childCounter = stream.readInt();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }


        private static final long serialVersionUID = -4215911787201638762L;
    }
    /**
     * Adds the importance flag, both element ids, the type string, the importance as a raw double
     * and the history, then one discarded object.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ConstraintPropertyMap")
    public static class ConstraintPropertyMap extends InheritablePropertyMap {
        /**
         * Starts at 10 like most flag fields here. Reading replaces it.
         */
        protected int _importanceFlag = 10;
        protected Identifier _firstElement;
        protected Identifier _secondElement;
        protected String _constraintType;
        /**
         * A new map starts with importance 1; reading replaces it with the saved value.
         */
        protected double _importance = 1;
        /**
         * Read as a ConstraintHistory object, which does not register itself.
         */
        protected ConstraintHistory _constraintHistory;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeInt(_importanceFlag);
            stream.writeObject(_firstElement);
            stream.writeObject(_secondElement);
            stream.writeObject(_constraintType);
            // The importance is a raw double among objects. It must be written with writeDouble
            // here to match readDouble.
            stream.writeDouble(_importance);
            stream.writeObject(_constraintHistory);
            // The trailing null keeps the written layout one object longer than the fields, so the
            // extra object that readExternal reads and discards is always present.
            stream.writeObject(null);
        }

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + ConstraintPropertyMap.this.getClass().getName());
            }
            // The inherited layers are read first, then the constraint fields, in the same order
            // writeExternal wrote them.
            super.readExternal(stream);
            _importanceFlag = stream.readInt();
            _firstElement = (Identifier) stream.readObject();
            _secondElement = (Identifier) stream.readObject();
            _constraintType = (String) stream.readObject();
            _importance = stream.readDouble();
            _constraintHistory = (ConstraintHistory) stream.readObject();
            // read and discarded
            stream.readObject();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();

        }

        private static final long serialVersionUID = -497383836415491271L;
    }
    /**
     * Two names and two calendars, then three placeholder objects. Nothing is registered.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ConstraintHistory")
    public static class ConstraintHistory implements Externalizable {
        protected String _lastUpdatedBy;
        protected String _lastReviewedBy;
        protected ShaiCalendar _lastUpdatedOn;
        protected ShaiCalendar _lastReviewedOn;

        public void writeExternal(ObjectOutput out) throws IOException {
            // Written as name, date, name, date, which is not the declaration order.
            out.writeObject(_lastUpdatedBy);
            out.writeObject(_lastUpdatedOn);
            out.writeObject(_lastReviewedBy);
            out.writeObject(_lastReviewedOn);
            // Three trailing nulls fill slots that readExternal reads and throws away; the count
            // here and the number of discarding reads must stay equal.
            out.writeObject(null);
            out.writeObject(null);
            out.writeObject(null);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            // Reads follow the write order exactly (updated-by, updated-on, reviewed-by,
            // reviewed-on), which alternates the strings and the calendars rather than grouping
            // them.
            _lastUpdatedBy = (String) in.readObject();
            _lastUpdatedOn = (ShaiCalendar) in.readObject();
            _lastReviewedBy = (String) in.readObject();
            _lastReviewedOn = (ShaiCalendar) in.readObject();
            // three values read and discarded
            in.readObject();
            in.readObject();
            in.readObject();
        }


        private static final long serialVersionUID = -1604337995244758882L;
    }
    /**
     * Adds two flag ints, the resource set id, the quantity as a raw double, the element id, the
     * constrained-by list, an option index int and the origin id.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ResourceRequirementPropertyMap")
    public static class ResourceRequirementPropertyMap extends InheritablePropertyMap {
        /**
         * Both flags start at 10 like most flag fields here, and the stream replaces them.
         */
        protected int _resourceSetFlag = 10;
        protected int _quantityFlag = 10;
        protected Identifier _resourceSet;
        protected double _quantity;
        protected Identifier _element;
        /**
         * Starts empty, but the saved value replaces it, and that value may be null.
         */
        protected List<Identifier> _constrainedBy = new ArrayList<Identifier>();
        protected int _whichOption;
        protected Identifier _origin;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeInt(_resourceSetFlag);
            stream.writeInt(_quantityFlag);
            stream.writeObject(_resourceSet);
            stream.writeDouble(_quantity);
            stream.writeObject(_element);
            stream.writeObject(_constrainedBy);
            // The option index is a raw int between two objects.
            stream.writeInt(_whichOption);
            stream.writeObject(_origin);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + ResourceRequirementPropertyMap.this.getClass().getName());
            }
            // Two flag ints come before the objects, and the double quantity sits between the
            // resource set and the element, as written by writeExternal.
            super.readExternal(stream);
            _resourceSetFlag = stream.readInt();
            _quantityFlag = stream.readInt();
            _resourceSet = (Identifier) stream.readObject();
            _quantity = stream.readDouble();
            _element = (Identifier) stream.readObject();
            _constrainedBy = (List<Identifier>) stream.readObject();
            _whichOption = stream.readInt();
            _origin = (Identifier) stream.readObject();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }


        private static final long serialVersionUID = -987824442937088233L;
    }
    /**
     * Thirteen flag ints come first, then the description, the four dates, the duration, the
     * calendar id and the lists, each as an object.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.SchedulablePropertyMap")
    public static class SchedulablePropertyMap extends InheritablePropertyMap {

        /**
         * Most flags start at 10. Reading replaces all thirteen.
         */
        protected int _descriptionFlag = 10;
        protected int _earlyStartDateFlag = 10;
        protected int _startDateFlag = 10;
        protected int _endDateFlag = 10;
        protected int _lateEndDateFlag = 10;
        protected int _durationFlag = 10;
        protected int _calendarFlag = 10;
        protected int _constraintsFlag = 10;
        protected int _resourceRequirementsFlag = 10;
        /**
         * Unlike most flags here, these start at 8 or 0 instead of 10; reading replaces all of
         * them.
         */
        protected int _explanationFlag = 8;
        protected int _resourceAssignmentsFlag = 0;
        protected int _inactiveDatesFlag = 0;
        protected int _isFrozenFlag = 0;
        protected String _description;
        protected ShaiCalendar _earlyStartDate;
        protected ShaiCalendar _startDate;
        protected ShaiCalendar _endDate;
        protected ShaiCalendar _lateEndDate;
        protected Double _duration;
        protected Identifier _calendar;
        protected List<Identifier> _constraints = new ArrayList<Identifier>();
        /**
         * Starts with room for one entry.
         */
        protected List<ResourceCombination> _resourceRequirements = new ArrayList<ResourceCombination>(1);
        protected List<String> _explanation = new ArrayList<String>();
        protected List<ResourceAssignment> _resourceAssignments = new ArrayList<ResourceAssignment>();
        /**
         * No initializer, so a new map holds null here, unlike the lists above it.
         */
        protected List<ShaiCalendar> _inactiveDates;
        /**
         * Filled by Flow.manipulateSavedInfo from the generic user-attributes property.
         */
        protected List<Pair<String, String>> _userAttributes;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeInt(_descriptionFlag);
            stream.writeInt(_earlyStartDateFlag);
            stream.writeInt(_startDateFlag);
            stream.writeInt(_endDateFlag);
            stream.writeInt(_lateEndDateFlag);
            stream.writeInt(_durationFlag);
            stream.writeInt(_calendarFlag);
            stream.writeInt(_constraintsFlag);
            stream.writeInt(_resourceRequirementsFlag);
            stream.writeInt(_explanationFlag);
            stream.writeInt(_resourceAssignmentsFlag);
            stream.writeInt(_inactiveDatesFlag);
            stream.writeInt(_isFrozenFlag);
            // The objects follow all thirteen flag ints, in the same order as the flag fields.
            stream.writeObject(_description);
            stream.writeObject(_earlyStartDate);
            stream.writeObject(_startDate);
            stream.writeObject(_endDate);
            stream.writeObject(_lateEndDate);
            stream.writeObject(_duration);
            stream.writeObject(_calendar);
            stream.writeObject(_constraints);
            stream.writeObject(_resourceRequirements);
            stream.writeObject(_explanation);
            stream.writeObject(_resourceAssignments);
            stream.writeObject(_inactiveDates);
            stream.writeObject(_userAttributes);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + SchedulablePropertyMap.this.getClass().getName());
            }
            // The thirteen flag ints are read before any of the objects because writeExternal
            // writes them in that order; reordering either side breaks every later field.
            super.readExternal(stream);
            _descriptionFlag = stream.readInt();
            _earlyStartDateFlag = stream.readInt();
            _startDateFlag = stream.readInt();
            _endDateFlag = stream.readInt();
            _lateEndDateFlag = stream.readInt();
            _durationFlag = stream.readInt();
            _calendarFlag = stream.readInt();
            _constraintsFlag = stream.readInt();
            _resourceRequirementsFlag = stream.readInt();
            _explanationFlag = stream.readInt();
            _resourceAssignmentsFlag = stream.readInt();
            _inactiveDatesFlag = stream.readInt();
            _isFrozenFlag = stream.readInt();
            _description = (String) stream.readObject();
            _earlyStartDate = (ShaiCalendar) stream.readObject();
            _startDate = (ShaiCalendar) stream.readObject();
            _endDate = (ShaiCalendar) stream.readObject();
            _lateEndDate = (ShaiCalendar) stream.readObject();
            _duration = (Double) stream.readObject();
            _calendar = (Identifier) stream.readObject();
            // Unchecked list casts. Element types are not checked here.
            _constraints = (List<Identifier>) stream.readObject();
            _resourceRequirements = (List<ResourceCombination>) stream.readObject();
            _explanation = (List<String>) stream.readObject();
            _resourceAssignments = (List<ResourceAssignment>) stream.readObject();
            _inactiveDates = (List<ShaiCalendar>) stream.readObject();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }


        private static final long serialVersionUID = 8710856966713759362L;
    }
    /**
     * Adds no fields, so its layout equals ModelElementPropertyMap's. readExternal registers the
     * object again after the superclass read.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.CapacityRoutinePropertyMap")
    public static class CapacityRoutinePropertyMap extends ModelElementPropertyMap {
        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
        }

        private static final long serialVersionUID = -2975901708162440631L;

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + CapacityRoutinePropertyMap.this.getClass().getName());
            }
            super.readExternal(stream);
            // A second registration. The superclass read already registered this object.
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

    }
    /**
     * Adds no fields to SchedulablePropertyMap. Both stream methods defer to it, and the read
     * registers again.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ManifestPropertyMap")
    public static class ManifestPropertyMap extends SchedulablePropertyMap {
        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
        }

        private static final long serialVersionUID = -1385169198852264423L;

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + ManifestPropertyMap.this.getClass().getName());
            }
            super.readExternal(stream);
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }
    }
    /**
     * Three flag ints, the relation, the qualifier and the offset as a raw double follow the
     * constraint layers. TemporalConstraint.transferProperties fills these same fields from the
     * generic properties.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.TemporalConstraintPropertyMap")
    public static class TemporalConstraintPropertyMap extends ConstraintPropertyMap {

        protected int _relationFlag = 10;
        protected int _qualifierFlag = 10;
        protected int _offsetFlag = 10;
        protected String _relation;
        protected String _qualifier;
        /**
         * Starts at 0, the same value transferProperties uses for a missing offset.
         */
        protected double _offset = 0;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeInt(_relationFlag);
            stream.writeInt(_qualifierFlag);
            stream.writeInt(_offsetFlag);
            stream.writeObject(_relation);
            stream.writeObject(_qualifier);
            stream.writeDouble(_offset);
        }

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + TemporalConstraintPropertyMap.this.getClass().getName());
            }
            // The constraint layers are consumed first, then three flag ints, two strings and a
            // double, mirroring writeExternal.
            super.readExternal(stream);
            _relationFlag = stream.readInt();
            _qualifierFlag = stream.readInt();
            _offsetFlag = stream.readInt();
            _relation = (String) stream.readObject();
            _qualifier = (String) stream.readObject();
            _offset = stream.readDouble();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();

        }

        private static final long serialVersionUID = 7309653046220060526L;
    }
    /**
     * Adds no fields to SchedulablePropertyMap. Its read only defers and registers again.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.MilestonePropertyMap")
    public static class MilestonePropertyMap extends SchedulablePropertyMap {

        private static final long serialVersionUID = -2286463540612408682L;

        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
        }

        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException
        {

            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + MilestonePropertyMap.this.getClass().getName());
            }
            super.readExternal(stream);
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();
        }

    }
    /**
     * Fourteen flag ints, the raw quantity, four id lists, two boxed numbers and the building name
     * follow the schedulable layers.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ResourcePropertyMap")
    public static class ResourcePropertyMap extends SchedulablePropertyMap {

        /**
         * Fourteen flags, each starting at 10 and replaced on read.
         */
        protected int _quantityFlag = 10;
        protected int _capacityPlanFlag = 10;
        protected int _possibleLocationsFlag = 10;
        protected int _preferredLocationFlag = 10;
        protected int _sizeFlag = 10;
        protected int _buildingFlag = 10;
        protected int _moveableFlag = 10;
        protected int _spatialFlag = 10;
        protected int _consumableFlag = 10;
        protected int _compatibleTargetFlag = 10;
        protected int _shareableFlag = 10;
        protected int _sharesSpaceFlag = 10;
        protected int _handOffAbleFlag = 10;
        protected int _trackingResourceFlag = 10;
        /**
         * A raw double, read right after the flags.
         */
        protected double _quantity;
        protected List<Identifier> _requiredBy = new ArrayList<Identifier>();
        protected List<Identifier> _memberOf = new ArrayList<Identifier>();
        protected List<Identifier> _capacityPlan = new ArrayList<Identifier>();
        protected List<Identifier> _possibleLocations = new ArrayList<Identifier>();
        /**
         * Boxed, so it may be null.
         */
        protected Double _preferredLocation;
        protected Double _size;
        protected String _building;

        public void writeExternal(ObjectOutput stream) throws IOException {

            super.writeExternal(stream);
            stream.writeInt(_quantityFlag);
            stream.writeInt(_capacityPlanFlag);
            stream.writeInt(_possibleLocationsFlag);
            stream.writeInt(_preferredLocationFlag);
            stream.writeInt(_sizeFlag);
            stream.writeInt(_buildingFlag);
            stream.writeInt(_moveableFlag);
            stream.writeInt(_spatialFlag);
            stream.writeInt(_consumableFlag);
            stream.writeInt(_compatibleTargetFlag);
            stream.writeInt(_shareableFlag);
            stream.writeInt(_sharesSpaceFlag);
            stream.writeInt(_handOffAbleFlag);
            stream.writeInt(_trackingResourceFlag);
            stream.writeDouble(_quantity);
            stream.writeObject(_requiredBy);
            stream.writeObject(_memberOf);
            stream.writeObject(_capacityPlan);
            stream.writeObject(_possibleLocations);
            stream.writeObject(_preferredLocation);
            stream.writeObject(_size);
            stream.writeObject(_building);
        }

        @SuppressWarnings("unchecked")
        public void readExternal(ObjectInput stream) throws IOException,
                ClassNotFoundException {
            if (DEBUG_CONVERSION) {
                System.out.println("Processing "
                        + ResourcePropertyMap.this.getClass().getName());
            }
            // The schedulable layers come first, then fourteen flag ints, a double and seven
            // objects, mirroring writeExternal.
            super.readExternal(stream);
            _quantityFlag = stream.readInt();
            _capacityPlanFlag = stream.readInt();
            _possibleLocationsFlag = stream.readInt();
            _preferredLocationFlag = stream.readInt();
            _sizeFlag = stream.readInt();
            _buildingFlag = stream.readInt();
            _moveableFlag = stream.readInt();
            _spatialFlag = stream.readInt();
            _consumableFlag = stream.readInt();
            _compatibleTargetFlag = stream.readInt();
            _shareableFlag = stream.readInt();
            _sharesSpaceFlag = stream.readInt();
            _handOffAbleFlag = stream.readInt();
            _trackingResourceFlag = stream.readInt();
            _quantity = stream.readDouble();
            // The lists are cast to ArrayList, so a saved list of another List type would fail
            // here with a ClassCastException.
            _requiredBy = (ArrayList<Identifier>) stream.readObject();
            _memberOf = (ArrayList<Identifier>) stream.readObject();
            _capacityPlan = (ArrayList<Identifier>) stream.readObject();
            _possibleLocations = (ArrayList<Identifier>) stream.readObject();
            // Boxed Double fields may come back null, unlike the primitive quantity.
            _preferredLocation = (Double) stream.readObject();
            _size = (Double) stream.readObject();
            _building = (String) stream.readObject();
            FileConverter.addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
            super.manipulateSavedInfo();

        }


        private static final long serialVersionUID = 1049520875498843557L;
    }

   /**
    * The whole state is the params map, written as one object. _params is neither written nor
    * read.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.Snapshot")
   public static class Snapshot implements Convertible, Externalizable
   {
      @SuppressWarnings("unused")
      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         // The whole state is a single map object. A null map is written as null and read back as
         // null.
         out.writeObject(params);

      }

      @SuppressWarnings("unchecked")
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         // The stream stores no element types, so this cast is unchecked. A value of an unexpected
         // type only fails later, when it is used.
         params = (Map<String, Object>) in.readObject();

         // Registration happens after params is assigned, for the same reason as in the other
         // readers.
         addConvertible(this);
      }

      @Override
      public void manipulateSavedInfo()
      {

      }

      @SuppressWarnings("unused")
      protected Map<String, Object> params;
      @SuppressWarnings("unused")
      public static final long      serialVersionUID = 671675738912232585L;

		
		protected Map<String,Object> _params;
}
	
	/**
	 * A resource id, then its name. Nothing is registered.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.JobSchedBasis$ResourceSelectionInfo")
	public static class ResourceSelectionInfo implements Externalizable
	{
		/**
		 * Public no-arg constructor used when reading.
		 */
		public ResourceSelectionInfo() {}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_rsrcId);
			out.writeObject(_rsrcName);
		}
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_rsrcId = (Identifier)in.readObject();
			_rsrcName = (String)in.readObject();
		}
	
		Identifier _rsrcId;
		String _rsrcName;
		private static final long serialVersionUID = -2132745909427850897L;
	}

	/**
	 * Both fences share the type parameter. The casts are unchecked, so whatever was stored is
	 * kept.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.JobSchedBasis$TimingSelectionInfo")
	public static class TimingSelectionInfo<T> implements Externalizable
	{
		public TimingSelectionInfo() {}
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_startFence);
			out.writeObject(_endFence);
		}
	
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_startFence = (T)in.readObject();
			_endFence = (T)in.readObject();
		}
	
		protected T _startFence;
		protected T _endFence;
		private static final long serialVersionUID = -5493737856334793068L;
	}

	/**
	 * The basis note, the selected resources, the timing info and the manual edits, in that order.
	 * None of these classes registers itself.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.JobSchedBasis")
	public static class JobSchedBasis implements Externalizable
	{
		public void writeExternal(ObjectOutput out) throws IOException {
			
			out.writeObject(_basisNote);

			out.writeObject(_selectedResources);

			out.writeObject(_timingInfo);
			
			out.writeObject(_manualEdits);
		}
	
		@SuppressWarnings({ "unchecked" })
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

			_basisNote = (String)in.readObject();

			_selectedResources = (List<ResourceSelectionInfo>)in.readObject();

			// A raw cast, so the fence type is not checked.
			_timingInfo = (TimingSelectionInfo)in.readObject();

			_manualEdits = (ManualSchedEdits)in.readObject();
		}
	
		protected String _basisNote;
		/**
		 * Starts empty, but it is replaced by the saved list, which may be null.
		 */
		protected List<ResourceSelectionInfo> _selectedResources = new ArrayList<ResourceSelectionInfo>();
		protected TimingSelectionInfo<?> _timingInfo;
		protected ManualSchedEdits _manualEdits;
		private static final long serialVersionUID = -5438102224870154871L;
	}

	/**
	 * Two calendars, the edit list, then the direct-edit flag as a raw boolean.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ManualSchedEdits")
	public static class ManualSchedEdits implements Externalizable
	{
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_manualStartDate);
			out.writeObject(_manualEndDate);
			out.writeObject(_assignmentEdits);
			out.writeBoolean(_directEdit);
		}
	
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Read into a local first and then cast, which gives the same result as casting
			// directly.
			Object obj = in.readObject();
			_manualStartDate = (ShaiCalendar)obj;
			_manualEndDate = (ShaiCalendar)in.readObject();
			_assignmentEdits = (List<ResourceAssignmentEdit>)in.readObject();
			// Any exception, not only the end of the data, is swallowed here. An IOException from
			// a damaged stream also leaves the flag at true.
			try {
				_directEdit = in.readBoolean();
			} catch (Exception e) {
				// Keep the default when the flag cannot be read
			}
		}
		
		protected ShaiCalendar _manualStartDate;
		protected ShaiCalendar _manualEndDate;
		
		protected List<ResourceAssignmentEdit> _assignmentEdits;
		
		/**
		 * Stays true when the flag is missing from the saved data.
		 */
		protected boolean _directEdit=true;
		private static final long serialVersionUID = -6252609979512826816L;
	}

	/**
	 * Three ids and a boxed quantity, in declaration order.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit")
	public static class ResourceAssignmentEdit implements Externalizable
	{
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_roeId);
			out.writeObject(_origAssignment);
			out.writeObject(_targetAssignment);
			out.writeObject(_quantity);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_roeId = (Identifier)in.readObject();
			_origAssignment = (Identifier)in.readObject();
			_targetAssignment = (Identifier)in.readObject();
			_quantity = (Double)in.readObject();
		}
		
		protected Identifier _roeId;
		protected Identifier _origAssignment;
		protected Identifier _targetAssignment;
		protected Double _quantity;
		private static final long serialVersionUID = 6282518878362722448L;
	}

	/**
	 * Adds the plot-name flag, the plot name and a JobSchedBasis after the schedulable layers.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.TaskPropertyMap")
	public static class TaskPropertyMap extends SchedulablePropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException 
		{
			super.writeExternal(stream);
			stream.writeInt(_plotNameFlag);
			stream.writeObject(_plotName);
			stream.writeObject(_manualSchedEdits);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			// The plot-name flag is a raw int, read right after the schedulable layers.
			_plotNameFlag = stream.readInt();
			_plotName = (String)stream.readObject();
			_manualSchedEdits = (JobSchedBasis)stream.readObject();
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		protected int _plotNameFlag = 10;
		protected String _plotName;
		
		/**
		 * Typed as a JobSchedBasis rather than a ManualSchedEdits, and read with that cast.
		 */
		public JobSchedBasis _manualSchedEdits;
		private static final long serialVersionUID = 2576677797136319029L;
	}

	/**
	 * After the task layers, readExternal takes two flag ints, the snapshots by name and the flow
	 * id, then registers.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ActivityPropertyMap")
	public static class ActivityPropertyMap extends TaskPropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException { 
			super.writeExternal(stream);
			stream.writeInt(_criticalPathElementFlag);
			stream.writeInt(_criticalChainElementFlag);	
			stream.writeObject(_snapshots);
			stream.writeObject(_flow);
			stream.writeObject(_ipNumber);
			stream.writeObject(_risk);
			stream.writeObject(_scheduleMethod);
			stream.writeInt(_schedOrder);
			stream.writeObject(_restrictingResource);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			_criticalPathElementFlag = stream.readInt();
			_criticalChainElementFlag = stream.readInt();
			// Unchecked cast. The snapshots are only checked when they are used.
			_snapshots = (Map<String,Snapshot>)stream.readObject();
			_flow = (Identifier)stream.readObject();
			// Registered again. The superclass reads already registered this object during
			// super.readExternal.
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
	    
		/**
		 * The flags start at 10, and the saved values replace them.
		 */
		protected int _criticalPathElementFlag=10;
		protected int _criticalChainElementFlag=10;
		protected Map<String,Snapshot> _snapshots;
		protected Identifier _flow;
		public String _ipNumber;
		protected Double _risk;
		protected String _scheduleMethod;
		public int _schedOrder;
		protected Identifier _restrictingResource;
		private static final long serialVersionUID = 1397329913982999657L;
	}

	@ConvertedClass("com.drarator.aurora.model.elements.properties.FlowPropertyMap")
	public static class FlowPropertyMap extends TaskPropertyMap
	{

		private static final long serialVersionUID = -801870974131812409L;

		/**
		 * Public no-arg constructor used when reading.
		 */
		public FlowPropertyMap()
		{}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);
		}

		/**
		 * Prints a trace only when DEBUG_CONVERSION is set. The superclass state is read first,
		 * and only then is the object handed to addConvertible, so subclasses that add fields
		 * register before their own fields are read.
		 */
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if (DEBUG_CONVERSION)
			{
				System.out.println("Processing " + getClass().getName());
			}

			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}

	}

	/**
	 * Adds no fields to ModelElementPropertyMap. Its read defers and registers again.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.HolidaySetPropertyMap")
	public static class HolidaySetPropertyMap extends ModelElementPropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException { 
			super.writeExternal(stream);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		private static final long serialVersionUID = 4500866833909835465L;
	}
	/**
	 * Adds no fields to InheritablePropertyMap. Its read defers and registers again.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ResourceSetPropertyMap")
	public static class ResourceSetPropertyMap extends InheritablePropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException { 
			super.writeExternal(stream);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		private static final long serialVersionUID = -6346491561074555240L;
	}


	/**
	 * Adds no fields to ModelElementPropertyMap. Its read defers and registers again.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.SchedulingCalendarPropertyMap")
	public static class SchedulingCalendarPropertyMap extends ModelElementPropertyMap
	{
		public void writeExternal(ObjectOutput stream) throws IOException { 
			super.writeExternal(stream);
		}

		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			super.readExternal(stream);
			FileConverter.addConvertible(this);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
		private static final long serialVersionUID = 1671611395440006590L;
	}
	
	/**
	 * Ten objects, stored in a different order from the declarations: resource id, option element
	 * id, start, end, quantity, offset, spatial flag, scheduling id, consumer flag and comparison
	 * id.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.ResourceAssignment")
	public static class ResourceAssignment implements Convertible, Externalizable
	{
	    /**
	     * Untyped, so any saved date class passes through.
	     */
	    Object _startDate;
	    Object _endDate;
	    Boolean _isSpatial;
	    Double _quantity;
	    Double _offset;
	    Identifier _resourceId;
	    Identifier _resourceOptionElementId;
	    Identifier _schedId;
	    Boolean _consumer;
	    Integer _comparisonId;
	    
	    public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
	    	_resourceId = (Identifier)in.readObject();
			_resourceOptionElementId = (Identifier)in.readObject();
			_startDate = in.readObject();
			_endDate = in.readObject();
			_quantity = (Double)in.readObject();
			_offset = (Double)in.readObject();
			_isSpatial = (Boolean)in.readObject();
			_schedId = (Identifier)in.readObject();
			_consumer = (Boolean)in.readObject();
			_comparisonId = (Integer)in.readObject();
			// Registered after the tenth field.
			FileConverter.addConvertible(this);
		}
	    
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_resourceId);
			out.writeObject(_resourceOptionElementId);
			out.writeObject(_startDate);
			out.writeObject(_endDate);
			out.writeObject(_quantity);
			out.writeObject(_offset);
	    	out.writeObject(_isSpatial);
	    	out.writeObject(_schedId);
	    	out.writeObject(_consumer);
			out.writeObject(_comparisonId);
		}

		public void manipulateSavedInfo() {}
		
		public static final long serialVersionUID = 1138648221;
	}

	/**
	 * The start and end as untyped objects, the period as a raw int, an array of daily routines,
	 * then the set of available routines. The object registers after all five.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.calendar.Routine")
	public static class Routine implements Convertible, Externalizable
	{
	  @SuppressWarnings("unchecked")
	  public void readExternal(ObjectInput stream) throws IOException, ClassCastException, ClassNotFoundException
	  {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
	    _start = stream.readObject();
	    _end = stream.readObject();
	    _routinePeriod = stream.readInt();
	    // The array is one object, so its length and null slots come back exactly as saved.
	    _days = (DailyRoutine[])stream.readObject();
		_availableRoutines = (Set<DailyRoutine>)stream.readObject();
	    FileConverter.addConvertible(this);
	  }
	  
	  public void writeExternal(ObjectOutput stream) throws IOException 
	  {
	    stream.writeObject(_start);
	    stream.writeObject(_end);
	    stream.writeInt(_routinePeriod);
	    stream.writeObject(_days);
		stream.writeObject(_availableRoutines);
	  }
	  
	  public void manipulateSavedInfo() {}
	  
	  protected Object _end;
	  protected Object _start;
	  protected int _routinePeriod;
	  protected DailyRoutine[] _days;
	  /**
	   * Replaced by the saved set, which may be null.
	   */
	  protected Set<DailyRoutine> _availableRoutines = new HashSet<DailyRoutine>();
	  public static final long serialVersionUID = -8094059114082103452L;
	}

	/**
	 * Stores id-to-point positions as a count followed by that many id and point pairs. The class
	 * does not register itself.
	 */
	@ConvertedClass(value = "com.drarator.aurora.ui.logic.SchedulingGuiDataModel")
	public static class SchedulingGuiDataModel  implements Convertible, Externalizable{

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			// The count is a boxed Integer object, matching the autoboxed size in writeExternal. A
			// null count throws NullPointerException.
			int size = (Integer) in.readObject();
			// For example, a count of 2 reads id, point, id, point. A repeated id keeps the last
			// point read.
			for(int i = 0; i < size; i++){
				Identifier id = (Identifier) in.readObject();
				Point p = (Point) in.readObject();
				// Goes through the same helper that outside callers use, so the map is created on
				// demand.
				addPositionToActivityReadMap(id,p);
			}
		}

		/**
		 * Creates the map when it is null, so this also works on an instance whose map was never
		 * set.
		 */
		public void addPositionToActivityReadMap(Identifier id, Point p){
			if(_activityReadMap == null){
				_activityReadMap = new HashMap<Identifier, Point>();
			}
			_activityReadMap.put(id, p);
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			// An empty map writes only the count 0.
			out.writeObject(_activityReadMap.size());
			// Each key is looked up again with get, which returns its current point.
			for(final Iterator<Identifier> keys = _activityReadMap.keySet().iterator(); keys.hasNext(); ){
				Identifier id = keys.next();
				Point pos = _activityReadMap.get(id);
				out.writeObject(id);
				out.writeObject(pos);
			}
		}

		protected Map<Identifier,Point> _activityReadMap = new HashMap<Identifier, Point>();

		public void manipulateSavedInfo() {
		}

		static final long serialVersionUID = -9076155564832284274L;
	}

	/**
	 * Checks a leading class-name string, then reads the states map, the current state, the start
	 * state and the started flag.
	 */
	@ConvertedClass(value = "com.drarator.aurora.util.machine.StateMachine")
	public static class StateMachine implements Convertible, Externalizable
	{
	  private State _currentState = null;
	  private State _startState = null;
	  private boolean _started = false;
	  /**
	   * A raw HashMap, so its keys and values are not checked.
	   */
	  private HashMap _states = new HashMap();

	  public StateMachine()
	  {
	  }
	  
	  public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
		  String className = (String)stream.readObject();
		  // Any other name throws IOException before the later fields are read, so a stream of
		  // another type is rejected early. A null name throws NullPointerException.
		  if (!className.equals("com.drarator.aurora.util.machine.StateMachine")) throw new IOException("Stream object does not match required type");
		  _states = (HashMap)stream.readObject(); 
		  _currentState = (State)stream.readObject();
		  _startState = (State)stream.readObject();
		  _started = stream.readBoolean();
		  
		  // Registered only after the guard has passed and all four fields have been read.
		  FileConverter.addConvertible(this);
	  }

	  public void writeExternal(ObjectOutput stream) throws IOException 
	  {
		  // Writes the same fixed name that readExternal checks for.
		  stream.writeObject("com.drarator.aurora.util.machine.StateMachine");
		  stream.writeObject(_states);
		  stream.writeObject(_currentState);
		  stream.writeObject(_startState);
		  stream.writeBoolean(_started);
	  }
	  
	  public void manipulateSavedInfo() {}
	  
	  public static final long serialVersionUID = -416858599;
	}

	/**
	 * The value name, then the enumeration name, both as strings.
	 */
	@ConvertedClass(value = "com.drarator.aurora.util.enumeration.StringEnumerationValue")
	public static class StringEnumerationValue implements Convertible, Externalizable
	{
	  public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	  {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
	    _valueName = (String)stream.readObject();
	    _enumerationName = (String)stream.readObject();
	    FileConverter.addConvertible(this);
	  }
	  
	  public void writeExternal(ObjectOutput stream) throws IOException 
	  {
	    stream.writeObject(_valueName);
	    stream.writeObject(_enumerationName);
	  }
	  
	  public void manipulateSavedInfo() {}
	  
	  protected String _valueName;
	  protected String _enumerationName;

	  public static final long serialVersionUID = -9122438178189959255L;
	}

	/**
	 * The name, the unique id and the date. The class does not register itself.
	 */
	@ConvertedClass(value = "com.drarator.aurora.model.elements.SnapshotName")
	public static class SnapshotName implements Convertible, Externalizable
	{
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_name);
			out.writeObject(_uniqueId);
			out.writeObject(_date);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION) System.out.println("Processing "+this.getClass().getName());
			_name = (String)in.readObject();
			_uniqueId = (String)in.readObject();
			// The id is read after the name, although it is declared first. The stream order
			// decides.
			_date = (ShaiCalendar)in.readObject();
		}
		
		public void manipulateSavedInfo() {}
		
		private String _uniqueId;
		private String _name;
		private ShaiCalendar _date;
		private static final long serialVersionUID = 6325470987435l;
	}

	/**
	 * Has no saved fields. writeExternal writes nothing, and readExternal consumes nothing and
	 * only registers the object.
	 */
	@ConvertedClass(value = "com.drarator.aurora.filing.filer.FileInfo")
	public static class FileInfo implements Convertible, Externalizable
	{
		public void writeExternal(ObjectOutput out) throws IOException {
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Reads nothing, so the next bytes belong to whatever follows. ModelInfo relies on
			// this to read its own fields right away.
			addConvertible(this);
		}

		public void manipulateSavedInfo() {}
		
		static final long serialVersionUID = 7430841734726745969L;
	}

	/**
	 * The empty FileInfo part comes first, so the four objects follow directly. The FileInfo read
	 * registers the object, and this read registers it again.
	 */
	@ConvertedClass(value = "com.drarator.aurora.database.ModelInfo")
	public static class ModelInfo extends FileInfo {
		
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);

			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
		}
		
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			
			name = (String) in.readObject();
			// Boxed types, so each may be null.
			modelId = (Long) in.readObject();
			idDispenserCounter = (Integer) in.readObject();
			currentUsers = (List<String>) in.readObject();
			
			// A second registration of the same object. The FileInfo read already registered it.
			addConvertible(this);
		}

		private String name;
		private Long modelId;
		private Integer idDispenserCounter;
		private List<String> currentUsers;
		
		private static final long serialVersionUID = -5513771332751214725L;
	}

   /**
    * The annotation string is the name of the class as it appears in older files. Changing it
    * stops this class from matching those entries.
    */
   @ConvertedClass("com.drarator.aurora.util.identifiers.Identifier")
   public static class Identifier implements Convertible, Serializable
   {
      @SuppressWarnings("unused")
      private void writeObject(ObjectOutputStream stream) throws IOException
      {
         // The int is autoboxed and written as an Integer object rather than as a raw int.
         // readObject depends on this, because it reads an object and casts it to Integer.
         stream.writeObject(_id);
      }

      @SuppressWarnings("unused")
      private void readObject(ObjectInputStream stream) throws IOException
      {
         try
         {
            // The read must take exactly what writeObject wrote: one Integer object, with no
            // defaultReadObject call before it.
            _id = (Integer) stream.readObject();
            // Registration only happens after _id has been set. The instance handed to
            // addConvertible therefore already carries its saved value.
            addConvertible(this);
         }
         catch(ClassNotFoundException cnfe)
         {
            // A missing class is logged and not rethrown. In that case _id stays 0 and this
            // instance is never passed to addConvertible.
            LOGGER.error("Could not find class", cnfe);
         }
      }

      @Override
      public void manipulateSavedInfo()
      {
      }

      @SuppressWarnings("unused")
      protected int _id;

      /**
       * This value has to match the one recorded in existing files. If it differs, reading them
       * fails with InvalidClassException.
       */
      @SuppressWarnings("unused")
      public static final long serialVersionUID = 509729589L;

      @Override
      public int hashCode()
      {
         // Equality and hashing both use _id alone. Two instances with the same number act as one
         // key in hash-based collections.
         return _id;
      }

      @Override
      public boolean equals(Object o)
      {
         // A null argument fails instanceof, so the result is false.
         if(o instanceof Identifier)
         {
            Identifier id = (Identifier) o;
            if(_id == id._id)
            {
               return true;
            }
            return false;
         }
         return false;
      }

      @Override
      public String toString()
      {
         // Prints the simple class name and the id, for example Identifier{id=7}.
         return MoreObjects.toStringHelper(getClass()).add("id",
               _id).toString();
      }
   }

   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.RecurringDate")
   public static class RecurringDate implements Convertible, Externalizable
   {
      @SuppressWarnings("unused")
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         // The field order is fixed: name, start, end, year flag, month flag. writeExternal uses
         // the same order, and reading any other order misaligns every later field.
         _name = in.readUTF();
         // Both dates are read through ShaiCalendar.readExternal. That means each one is also
         // registered with addConvertible before this object is.
         _startDate = (ShaiCalendar) in.readObject();
         _endDate = (ShaiCalendar) in.readObject();
         // Both flags are raw booleans, so they are never null.
         _recurYear = in.readBoolean();
         _recurMonth = in.readBoolean();

         // This object registers itself last, after its nested calendars have registered.
         addConvertible(this);
      }

      @SuppressWarnings("unused")
      private String       _name;
      @SuppressWarnings("unused")
      private ShaiCalendar _startDate;
      @SuppressWarnings("unused")
      private ShaiCalendar _endDate;
      @SuppressWarnings("unused")
      private boolean      _recurYear   = false;
      @SuppressWarnings("unused")
      private boolean      _recurMonth  = false;
      @SuppressWarnings("unused")
      public static final long serialVersionUID = 4708418141284455267L;

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         // writeUTF throws NullPointerException on a null name. It also throws
         // UTFDataFormatException when the encoded name exceeds 65535 bytes.
         out.writeUTF(_name);
         // Each calendar is written as an object, so a null date is allowed, unlike a null name.
         out.writeObject(_startDate);
         out.writeObject(_endDate);
         out.writeBoolean(_recurYear);
         out.writeBoolean(_recurMonth);
      }

      @Override
      public void manipulateSavedInfo()
      {

      }
   }

   /**
    * The saved form of this holiday has no fields. Reading it consumes no bytes and only registers
    * the instance.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.MemorialDay")
   public static class MemorialDay implements Convertible, Externalizable
   {
      public static final long serialVersionUID = 8809676047360040884L;

      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         // Nothing is read here, because writeExternal writes nothing. Adding a read would consume
         // bytes that belong to the next object.
         addConvertible(this);
      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {

      }

      @Override
      public void manipulateSavedInfo()
      {
      }
   }

   /**
    * This is a field-less holiday, the same as MemorialDay. The stream carries only the class
    * entry.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.ChristmasDay")
   public static class ChristmasDay implements Convertible, Externalizable
   {
      public static final long serialVersionUID = 5375149870620813546L;

      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         addConvertible(this);
      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {

      }

      @Override
      public void manipulateSavedInfo()
      {
      }
   }

   /**
    * This is a field-less holiday. readExternal only registers the instance.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.ChristmasEve")
   public static class ChristmasEve implements Convertible, Externalizable
   {
      public static final long serialVersionUID = 7509909992940047710L;

      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         addConvertible(this);
      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {

      }

      @Override
      public void manipulateSavedInfo()
      {

      }
   }

   /**
    * This is a field-less holiday. Its stream payload is empty.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.ColumbusDay")
   public static class ColumbusDay implements Convertible, Externalizable
   {
      public static final long serialVersionUID = 1651508598424203792L;

      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         addConvertible(this);
      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {

      }

      @Override
      public void manipulateSavedInfo()
      {
      }
   }

   /**
    * This is a field-less holiday. Its stream payload is empty.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.EasterSunday")
   public static class EasterSunday implements Convertible, Externalizable
   {
      public static final long serialVersionUID = 9059158937033091114L;

      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         addConvertible(this);
      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
      }

      @Override
      public void manipulateSavedInfo()
      {
      }
   }

   /**
    * This is a field-less holiday. Its stream payload is empty.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.IndependenceDay")
   public static class IndependenceDay implements Convertible, Externalizable
   {
      public static final long serialVersionUID = 7167741411256176741L;

      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {

         addConvertible(this);
      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {

      }

      @Override
      public void manipulateSavedInfo()
      {
      }
   }

   /**
    * This is a field-less holiday. Its stream payload is empty.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.LaborDay")
   public static class LaborDay implements Convertible, Externalizable
   {
      public static final long serialVersionUID = 8862550606059420465L;

      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {

         addConvertible(this);
      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {

      }

      @Override
      public void manipulateSavedInfo()
      {

      }
   }

   /**
    * This is a field-less holiday. Its stream payload is empty.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.MLKDay")
   public static class MLKDay implements Convertible, Externalizable
   {
      public static final long serialVersionUID = 1651500599425203792L;

      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         addConvertible(this);
      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
      }

      @Override
      public void manipulateSavedInfo()
      {

      }
   }

   /**
    * This is a field-less holiday. Its stream payload is empty.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.NewYearsDay")
   public static class NewYearsDay implements Convertible, Externalizable
   {
      public static final long serialVersionUID = 1651560598424203792L;

      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         addConvertible(this);
      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
      }

      @Override
      public void manipulateSavedInfo()
      {

      }
   }

   /**
    * This is a field-less holiday. Its stream payload is empty.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.PresidentsDay")
   public static class PresidentsDay implements Convertible, Externalizable
   {
      public static final long serialVersionUID = 1651504598424203792L;

      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         addConvertible(this);

      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
      }

      @Override
      public void manipulateSavedInfo()
      {
      }
   }

   /**
    * This holiday's only saved state is one boolean flag.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.ThanksgivingDay")
   public static class ThanksgivingDay implements Convertible, Externalizable
   {
      @SuppressWarnings("unused")
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         // The payload is exactly one boolean, matching writeExternal.
         _dayAfter = in.readBoolean();
         addConvertible(this);
      }

      @SuppressWarnings("unused")
      private boolean            _dayAfter        = false;
      @SuppressWarnings("unused")
      public static final long serialVersionUID = 6218484301908427129L;

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         out.writeBoolean(_dayAfter);
      }

      @Override
      public void manipulateSavedInfo()
      {
      }
   }

   /**
    * This is a field-less holiday. Its stream payload is empty.
    */
   @ConvertedClass("com.drarator.aurora.model.elements.calendar.holidays.VeteransDay")
   public static class VeteransDay implements Convertible, Externalizable
   {
      public static final long serialVersionUID = 1651502598424203792L;

      @SuppressWarnings("unused")
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         addConvertible(this);
      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
      }

      @Override
      public void manipulateSavedInfo()
      {
      }
   }

   @ConvertedClass("com.drarator.boeing.model.elements.BufferIncursionInfo")
   public static class BufferIncursionInfo implements Convertible, Externalizable
   {
      @SuppressWarnings("unused")
      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         // The order is an Identifier object followed by a long. readExternal reads them in the
         // same order.
         out.writeObject(_activityId);
         out.writeLong(_bufferIncursion);
      }

      @SuppressWarnings("unused")
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         // The identifier is read through Identifier.readObject. It is therefore registered before
         // this object is.
         _activityId = (Identifier) in.readObject();
         _bufferIncursion = in.readLong();
         addConvertible(this);
      }

      @Override
      public void manipulateSavedInfo()
      {
      }

      /**
       * params is never written or read here, so it stays null after conversion.
       */
      @SuppressWarnings("unused")
      protected Map<String, Object> params;
      @SuppressWarnings("unused")
      protected Identifier          _activityId;
      @SuppressWarnings("unused")
      protected long                _bufferIncursion;
      @SuppressWarnings("unused")
      private static final long     serialVersionUID = -3575958472394729446L;
   }

   @ConvertedClass("com.drarator.boeing.model.elements.BufferIncursionDataPoint")
   public static class BufferIncursionDataPoint implements Convertible, Externalizable
   {
      @SuppressWarnings("unused")
      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         // writeDouble unboxes these Double fields. A null value throws NullPointerException when
         // written.
         out.writeDouble(_percentCriticalChainComplete);
         out.writeDouble(_percentProjectBufferIncursion);
         out.writeObject(_timestamp);
      }

      @SuppressWarnings("unused")
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         // The read doubles are autoboxed into the Double fields, so they are never null after
         // reading.
         _percentCriticalChainComplete = in.readDouble();
         _percentProjectBufferIncursion = in.readDouble();
         // The field is declared as Calendar, but the read casts to GregorianCalendar. A saved
         // Calendar of any other kind fails here with ClassCastException.
         _timestamp = (GregorianCalendar)in.readObject();
         addConvertible(this);
      }

      @Override
      public void manipulateSavedInfo()
      {
      }

      @SuppressWarnings("unused")
      protected Double              _percentCriticalChainComplete;
      @SuppressWarnings("unused")
      protected Double              _percentProjectBufferIncursion;
      @SuppressWarnings("unused")
      protected Calendar            _timestamp;

      @SuppressWarnings("unused")
      private static final long     serialVersionUID = -6432724469583727534L;
   }

   @ConvertedClass("com.drarator.aurora.model.elements.calendar.DailyRoutine")
   public static class DailyRoutine implements Convertible, Externalizable
   {
      @SuppressWarnings({ "unchecked", "unused" })
      @Override
      public void writeExternal(ObjectOutput stream) throws IOException
      {
         // The order is name, shift starts, shift hours, shift names, break flags. Subclasses
         // write their own data after all five of these.
         stream.writeObject(_routineName);

         stream.writeObject(_shiftStart);
         stream.writeObject(_shiftHours);
         stream.writeObject(_shiftNames);

         // The break flags are written here, but _start and _end are not. Those two fields are
         // written only by WorkException.
         stream.writeObject(_isInterShiftBreak);
      }

      @SuppressWarnings({ "unchecked", "unused" })
      @Override
      public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
      {
         // Every field read here replaces the empty list set by its initializer. A null written by
         // writeExternal comes back as null, not as an empty list.
         _routineName = (String) stream.readObject();

         _shiftStart = (List<Double>) stream.readObject();
         _shiftHours = (List<Double>) stream.readObject();
         _shiftNames = (List<String>) stream.readObject();

         _isInterShiftBreak = (List<Boolean>) stream.readObject();

         // This registers the instance as a DailyRoutine. Subclass readers register the same
         // object again after reading their own fields.
         addConvertible(this);
      }

      @Override
      public void manipulateSavedInfo()
      {

      }

      /**
       * Null until read.
       */
      protected String         _routineName;

      /**
       * The three shift lists start empty, so a new routine can be filled without null checks.
       * Reading may put null back.
       */
      protected List<Double>   _shiftStart       = new ArrayList<>();
      protected List<Double>   _shiftHours       = new ArrayList<>();
      protected List<String>   _shiftNames       = new ArrayList<>();
      @SuppressWarnings("unused")
      private List<Boolean>    _isInterShiftBreak;

      /**
       * The start and end dates are declared here but carried in the stream only by WorkException.
       */
      @SuppressWarnings("unused")
      protected ShaiCalendar   _start;
      @SuppressWarnings("unused")
      protected ShaiCalendar   _end;
      @SuppressWarnings("unused")
      private static final long serialVersionUID = -4272555688022746289L;
   }

   @ConvertedClass("com.drarator.aurora.model.elements.calendar.exceptions.WorkException")
   public static class WorkException extends DailyRoutine
   {
      @SuppressWarnings("unused")
      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         // The superclass data must come first so that readExternal can hand it to DailyRoutine
         // before reading the subclass fields.
         super.writeExternal(out);
         out.writeObject(_name);
         out.writeObject(_start);
         out.writeObject(_end);
      }

      @SuppressWarnings("unused")
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         // super.readExternal consumes the five DailyRoutine fields. Only after that do the bytes
         // for _name, _start and _end follow.
         super.readExternal(in);
         _name = (String) in.readObject();
         _start = (ShaiCalendar) in.readObject();
         _end = (ShaiCalendar) in.readObject();
         // Here the object is registered a second time. super.readExternal has already passed this
         // same instance to addConvertible.
         addConvertible(this);
      }

      @Override
      public void manipulateSavedInfo()
      {
         super.manipulateSavedInfo();
      }

      @SuppressWarnings("unused")
      protected String              _name;
      @SuppressWarnings("unused")
      private static final long     serialVersionUID = -8056998345138754266L;
   }

   @ConvertedClass("com.drarator.aurora.model.elements.calendar.exceptions.CustomException")
   public static class CustomException extends WorkException
   {
      @SuppressWarnings({ "unused", "unchecked" })
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         // The reading order is all WorkException data first, then the date set, mirroring
         // writeExternal.
         super.readExternal(in);
         // A TreeSet is deserialized using the comparator it was saved with. If none was saved,
         // the set relies on the ordering of its ShaiCalendar elements.
         _dates = (TreeSet<ShaiCalendar>) in.readObject();
      }

      @SuppressWarnings("unused")
      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         super.writeExternal(out);
         out.writeObject(_dates);
      }

      @SuppressWarnings("unused")
      private TreeSet<ShaiCalendar> _dates           = new TreeSet<>();
      @SuppressWarnings("unused")
      private static final long     serialVersionUID = -9091348270748330712L;
   }

   /**
    * This supplies, for each property map class, the fixed bit position at which each boolean
    * property was stored. The names must match the saved names exactly, including spaces and case.
    */
   public static class PersistentBooleanPropConverter
           extends AbstractPersistentBooleanPropConverter
   {
      // For each property map class, maps a boolean property name to its persistent index
      @Override
      protected void initPersistentIndices(
              Map<String, Map<String, Integer>> allIndices)
      {
         // Each map class gets a fresh HashMap. allIndices keeps a reference to each one, so
         // refilling a single map would merge all the classes into one.
         Map<String, Integer> indices = new HashMap<>();
         // Within one map class, every index must be unique. For example, ResourcePropertyMap uses
         // 7 through 24, each exactly once.
         indices.put("ResourcePropertyMap internal 4", 23);
         indices.put("ResourcePropertyMap internal 5", 24);
         indices.put("spatial", 8);
         indices.put("shareable", 11);
         indices.put("moveable", 7);
         indices.put("ResourcePropertyMap user 3", 17);
         indices.put("ResourcePropertyMap user 2", 16);
         indices.put("ResourcePropertyMap user 5", 19);
         indices.put("ResourcePropertyMap user 4", 18);
         indices.put("ResourcePropertyMap internal 1", 20);
         indices.put("ResourcePropertyMap internal 2", 21);
         indices.put("ResourcePropertyMap user 1", 15);
         indices.put("ResourcePropertyMap internal 3", 22);
         indices.put("can hand off", 13);
         indices.put("consumable", 9);
         indices.put("tracking resource", 14);
         indices.put("shares space", 12);
         indices.put("compatible target", 10);
         // The outer key is the simple class name of the property map. A map class with no entry
         // here gets no boolean index conversion.
         allIndices.put("ResourcePropertyMap", indices);
         indices = new HashMap<>();
         // ConstraintPropertyMap uses positions 4 through 15. Six user slots are not shown here:
         // user 1 to 5 take 6 to 10 and internal 1 to 5 take 11 to 15.
         indices.put("ConstraintPropertyMap user 4", 9);
         indices.put("ConstraintPropertyMap internal 5", 15);
         indices.put("ConstraintPropertyMap user 3", 8);
         indices.put("bridging constraint", 4);
         indices.put("ConstraintPropertyMap user 5", 10);
         indices.put("ConstraintPropertyMap user 2", 7);
         indices.put("ConstraintPropertyMap user 1", 6);
         indices.put("active", 5);
         indices.put("ConstraintPropertyMap internal 2", 12);
         indices.put("ConstraintPropertyMap internal 1", 11);
         indices.put("ConstraintPropertyMap internal 4", 14);
         indices.put("ConstraintPropertyMap internal 3", 13);
         allIndices.put("ConstraintPropertyMap", indices);
         indices = new HashMap<>();
         // This class contributes only position 62, which comes after the job property positions
         // 44 to 61.
         indices.put("requires coordination", 62);
         allIndices.put("BombardierActivityPropertyMap", indices);
         indices = new HashMap<>();
         // FlowPropertyMap uses positions 9 through 16: user 1 to 5 take 9 to 13, and internal 1
         // to 3 take 14 to 16.
         indices.put("FlowPropertyMap internal 3", 16);
         indices.put("FlowPropertyMap internal 2", 15);
         indices.put("FlowPropertyMap internal 1", 14);
         indices.put("FlowPropertyMap user 3", 11);
         indices.put("FlowPropertyMap user 2", 10);
         indices.put("FlowPropertyMap user 5", 13);
         indices.put("FlowPropertyMap user 4", 12);
         indices.put("FlowPropertyMap user 1", 9);
         allIndices.put("FlowPropertyMap", indices);
         indices = new HashMap<>();
         // The requirement map has a single flag at position 4. The base maps use 0 and 2.
         indices.put("is pinned", 4);
         allIndices.put("ResourceRequirementPropertyMap", indices);
         indices = new HashMap<>();
         // The job map uses positions 44 through 61 with no gaps. There are 18 names for 18 slots.
         indices.put("send labor to Velocity", 59);
         indices.put("not effective", 54);
         indices.put("send constraints to Velocity", 60);
         indices.put("new add", 52);
         indices.put("lock labor assignments", 56);
         indices.put("unreleased", 55);
         indices.put("repeatable job", 48);
         indices.put("active critical chain", 44);
         indices.put("selected for backload", 49);
         indices.put("actual end set", 46);
         indices.put("send requirements to Velocity", 58);
         indices.put("send details to Velocity", 61);
         indices.put("actual start set", 45);
         indices.put("not authority unreleased", 53);
         indices.put("execution status finalized", 47);
         indices.put("work assignment", 50);
         indices.put("require consistent shift", 51);
         indices.put("job is behind", 57);
         allIndices.put("BoeingJobPropertyMap", indices);
         indices = new HashMap<>();
         // ActivityPropertyMap uses positions 9 to 12. Those come before the positions 15 to 41 of
         // the activity subclass map below.
         indices.put("active loop el", 12);
         indices.put("critical chain element", 10);
         indices.put("loop el", 11);
         indices.put("critical path element", 9);
         allIndices.put("ActivityPropertyMap", indices);
         indices = new HashMap<>();
         // The schedulable map's single flag at 4 lies above the base positions 0 and 2.
         indices.put("is frozen", 4);
         allIndices.put("SchedulablePropertyMap", indices);
         indices = new HashMap<>();
         indices.put("is primary", 13);
         indices.put("BombardierResourceRequirementPropertyMap internal 1", 14);
         indices.put("BombardierResourceRequirementPropertyMap internal 2", 15);
         allIndices.put("BombardierResourceRequirementPropertyMap", indices);
         indices = new HashMap<>();
         // Low positions belong to the base maps: 0 for ModelElementPropertyMap, 2 for
         // InheritablePropertyMap and 4 for SchedulablePropertyMap.
         indices.put("isInstance", 2);
         allIndices.put("InheritablePropertyMap", indices);
         indices = new HashMap<>();
         indices.put("isVisible", 0);
         allIndices.put("ModelElementPropertyMap", indices);
         indices = new HashMap<>();
         // This activity map uses positions 15 through 41. That is 12 named flags at 15 to 23 plus
         // user 1 to 15 at 24 to 38 and internal 1 to 3 at 39 to 41.
         indices.put("can break across shifts", 16);
         indices.put("CMAD context job", 22);
         indices.put("is buffer element", 15);
         indices.put("requires consistent labor", 23);
         indices.put("downstream job", 21);
         indices.put("is velocity authority", 18);
         indices.put("BoeingActivityPropertyMap internal 3", 41);
         indices.put("BoeingActivityPropertyMap user 15", 38);
         indices.put("BoeingActivityPropertyMap user 9", 32);
         indices.put("BoeingActivityPropertyMap user 14", 37);
         indices.put("BoeingActivityPropertyMap internal 1", 39);
         indices.put("BoeingActivityPropertyMap user 8", 31);
         indices.put("BoeingActivityPropertyMap user 13", 36);
         indices.put("BoeingActivityPropertyMap internal 2", 40);
         indices.put("BoeingActivityPropertyMap user 7", 30);
         indices.put("BoeingActivityPropertyMap user 12", 35);
         indices.put("BoeingActivityPropertyMap user 6", 29);
         indices.put("BoeingActivityPropertyMap user 11", 34);
         indices.put("complex properties changed", 19);
         indices.put("BoeingActivityPropertyMap user 5", 28);
         indices.put("BoeingActivityPropertyMap user 10", 33);
         indices.put("BoeingActivityPropertyMap user 4", 27);
         indices.put("BoeingActivityPropertyMap user 3", 26);
         indices.put("upstream job", 20);
         indices.put("BoeingActivityPropertyMap user 1", 24);
         indices.put("BoeingActivityPropertyMap user 2", 25);
         indices.put("can break across days", 17);
         allIndices.put("BoeingActivityPropertyMap", indices);
         indices = new HashMap<>();
         // "is primary" appears in two requirement maps, with different positions: 8 here and 13
         // in the other one. Indices are looked up per map class, so the two do not collide.
         indices.put("is primary", 8);
         indices.put("BoeingResourceRequirementPropertyMap internal 1", 9);
         indices.put("BoeingResourceRequirementPropertyMap internal 2", 10);
         allIndices.put("BoeingResourceRequirementPropertyMap", indices);

      }
   }


    /**
     * The priority, two calendars and the comments. The priority is kept as an untyped object, and
     * nothing is registered.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.elements.VacationRequest")
    public static class VacationRequest implements Externalizable {
        public static final long serialVersionUID = 6205036985698515531L;

        /**
         * Untyped, so any saved priority class passes through.
         */
        protected Object _priority;
        protected ShaiCalendar _vacationStart;
        protected ShaiCalendar _vacationEnd;
        protected String _comments;


        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Read order matches writeExternal: priority, start, end, comments.
            _priority = in.readObject();
            _vacationStart = (ShaiCalendar) in.readObject();
            _vacationEnd = (ShaiCalendar) in.readObject();
            _comments = (String) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_priority);
            out.writeObject(_vacationStart);
            out.writeObject(_vacationEnd);
            out.writeObject(_comments);
        }
    }

	/**
	 * No constructor is declared, so the implicit public no-arg constructor satisfies
	 * Externalizable. _priority is read as a plain Object, so any stored type is accepted.
	 */
	@SuppressWarnings("unchecked")
	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest")
	public static class GlobalHealthRequest implements Externalizable
	{

		private static final long serialVersionUID = -2547516457123413306L;
		protected Object _priority;
		protected BlockSpecification _blockSpecification;

		/**
		 * Order is _priority, then _blockSpecification. It must match writeExternal.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_priority = in.readObject();
			_blockSpecification = (BlockSpecification) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_priority);
			out.writeObject(_blockSpecification);
		}
	}

    /**
     * Supplies the persistent boolean indices used before this format version, so stored boolean
     * flags can be located by index in the older layout.
     */
    public static class PrevPersistentBooleanPropConverter extends PersistentBooleanPropConverter {
        public PrevPersistentBooleanPropConverter() {
            // Fills _propertyMap during construction, so the indices are ready before any
            // conversion uses this converter.
            initPersistentIndices(_propertyMap);
        }

        /**
         * Fills in the persistent boolean property indices, per property map class.
         */
        @Override
        protected void initPersistentIndices(Map<String, Map<String, Integer>> allIndices) {
            // A new map is created for each class before it is filled, because allIndices keeps
            // the reference; reusing one map would merge all tables into one.
            Map<String, Integer> indices = new HashMap<>();
            indices.put("ResourcePropertyMap internal 4", 23);
            indices.put("ResourcePropertyMap internal 5", 24);
            indices.put("spatial", 8);
            indices.put("shareable", 11);
            indices.put("moveable", 7);
            indices.put("ResourcePropertyMap user 3", 17);
            indices.put("ResourcePropertyMap user 2", 16);
            indices.put("ResourcePropertyMap user 5", 19);
            indices.put("ResourcePropertyMap user 4", 18);
            indices.put("ResourcePropertyMap internal 1", 20);
            indices.put("ResourcePropertyMap internal 2", 21);
            indices.put("ResourcePropertyMap user 1", 15);
            indices.put("ResourcePropertyMap internal 3", 22);
            indices.put("can hand off", 13);
            indices.put("consumable", 9);
            indices.put("tracking resource", 14);
            indices.put("shares space", 12);
            indices.put("compatible target", 10);
            allIndices.put("ResourcePropertyMap", indices);
            indices = new HashMap<>();
            indices.put("ConstraintPropertyMap user 4", 9);
            indices.put("ConstraintPropertyMap internal 5", 15);
            indices.put("ConstraintPropertyMap user 3", 8);
            indices.put("bridging constraint", 4);
            indices.put("ConstraintPropertyMap user 5", 10);
            indices.put("ConstraintPropertyMap user 2", 7);
            indices.put("ConstraintPropertyMap user 1", 6);
            indices.put("active", 5);
            indices.put("ConstraintPropertyMap internal 2", 12);
            indices.put("ConstraintPropertyMap internal 1", 11);
            indices.put("ConstraintPropertyMap internal 4", 14);
            indices.put("ConstraintPropertyMap internal 3", 13);
            allIndices.put("ConstraintPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("requires coordination", 62);
            allIndices.put("BombardierActivityPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("FlowPropertyMap internal 3", 16);
            indices.put("FlowPropertyMap internal 2", 15);
            indices.put("FlowPropertyMap internal 1", 14);
            indices.put("FlowPropertyMap user 3", 11);
            indices.put("FlowPropertyMap user 2", 10);
            indices.put("FlowPropertyMap user 5", 13);
            indices.put("FlowPropertyMap user 4", 12);
            indices.put("FlowPropertyMap user 1", 9);
            allIndices.put("FlowPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("is pinned", 4);
            allIndices.put("ResourceRequirementPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("send labor to Velocity", 59);
            indices.put("not effective", 54);
            indices.put("send constraints to Velocity", 60);
            indices.put("new add", 52);
            indices.put("lock labor assignments", 56);
            indices.put("unreleased", 55);
            indices.put("repeatable job", 48);
            indices.put("active critical chain", 44);
            indices.put("selected for backload", 49);
            indices.put("actual end set", 46);
            indices.put("send requirements to Velocity", 58);
            indices.put("send details to Velocity", 61);
            indices.put("actual start set", 45);
            indices.put("not authority unreleased", 53);
            indices.put("execution status finalized", 47);
            indices.put("work assignment", 50);
            indices.put("require consistent shift", 51);
            indices.put("job is behind", 57);
            allIndices.put("BoeingJobPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("active loop el", 12);
            indices.put("critical chain element", 10);
            indices.put("loop el", 11);
            indices.put("critical path element", 9);
            allIndices.put("ActivityPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("is frozen", 4);
            allIndices.put("SchedulablePropertyMap", indices);
            indices = new HashMap<>();
            indices.put("is primary", 13);
            indices.put("BombardierResourceRequirementPropertyMap internal 1", 14);
            indices.put("BombardierResourceRequirementPropertyMap internal 2", 15);
            allIndices.put("BombardierResourceRequirementPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("isInstance", 2);
            allIndices.put("InheritablePropertyMap", indices);
            indices = new HashMap<>();
            indices.put("isVisible", 0);
            allIndices.put("ModelElementPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("can break across shifts", 16);
            indices.put("CMAD context job", 22);
            indices.put("is buffer element", 15);
            indices.put("requires consistent labor", 23);
            indices.put("downstream job", 21);
            indices.put("is velocity authority", 18);
            indices.put("BoeingActivityPropertyMap internal 3", 41);
            indices.put("BoeingActivityPropertyMap user 15", 38);
            indices.put("BoeingActivityPropertyMap user 9", 32);
            indices.put("BoeingActivityPropertyMap user 14", 37);
            indices.put("BoeingActivityPropertyMap internal 1", 39);
            indices.put("BoeingActivityPropertyMap user 8", 31);
            indices.put("BoeingActivityPropertyMap user 13", 36);
            indices.put("BoeingActivityPropertyMap internal 2", 40);
            indices.put("BoeingActivityPropertyMap user 7", 30);
            indices.put("BoeingActivityPropertyMap user 12", 35);
            indices.put("BoeingActivityPropertyMap user 6", 29);
            indices.put("BoeingActivityPropertyMap user 11", 34);
            indices.put("complex properties changed", 19);
            indices.put("BoeingActivityPropertyMap user 5", 28);
            indices.put("BoeingActivityPropertyMap user 10", 33);
            indices.put("BoeingActivityPropertyMap user 4", 27);
            indices.put("BoeingActivityPropertyMap user 3", 26);
            indices.put("upstream job", 20);
            indices.put("BoeingActivityPropertyMap user 1", 24);
            indices.put("BoeingActivityPropertyMap user 2", 25);
            indices.put("can break across days", 17);
            allIndices.put("BoeingActivityPropertyMap", indices);
            indices = new HashMap<>();
            indices.put("is primary", 8);
            indices.put("BoeingResourceRequirementPropertyMap internal 1", 9);
            indices.put("BoeingResourceRequirementPropertyMap internal 2", 10);
            allIndices.put("BoeingResourceRequirementPropertyMap", indices);
        }
    }

    /**
     * Two name lists and a supplemental parameter map, each written as one object.
     */
    @ConvertedClass("com.drarator.aurora.ui.view.preferences.PrioritizerControlScheduleSettings")
    public static class PrioritizerControlScheduleSettings implements Externalizable, Convertible {
        static final long serialVersionUID = -8099732630036555607L;

        /**
         * Null on a fresh instance. Reading assigns whatever lists were saved.
         */
        protected List<String> _fixedOrderPriorityMethods;
        protected List<String> _flexOrderPriorityMethods;

        /**
         * Starts empty but readExternal replaces it with the stored map, which may be null.
         */
        Map<String, TypedValue.TypedMapEntry> _supplementalParameters = new HashMap<String, TypedValue.TypedMapEntry>();

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_fixedOrderPriorityMethods);
            out.writeObject(_flexOrderPriorityMethods);
            out.writeObject(_supplementalParameters);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            // Read order must match writeExternal: fixed order list, flex order list, then the
            // supplemental parameter map.
            _fixedOrderPriorityMethods = (List) in.readObject();
            _flexOrderPriorityMethods = (List) in.readObject();
            _supplementalParameters = (Map) in.readObject();
            // Registered for a later manipulateSavedInfo pass, which for this class does nothing.
            addConvertible(this);
        }

        @Override
        public void manipulateSavedInfo() {
        }
    }

    /**
     * Adds no fields. Both stream methods defer to the parent, so the layout is the parent's three
     * objects.
     */
    @ConvertedClass("com.drarator.boeing.ui.view.preferences.BoeingScheduleSettings")
    public static class BoeingScheduleSettings extends PrioritizerControlScheduleSettings {
        static final long serialVersionUID = -8295859137287091945L;

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            // No fields of its own, so the stream holds only the superclass layout.
            super.readExternal(in);
        }

        @Override
        public void manipulateSavedInfo() {
        }

        
        /**
         * Public no-arg constructor used when reading.
         */
        public BoeingScheduleSettings()
        {
            super();
        }
}

    /**
     * Adds nothing to SchedulingObjectModel; the saved class name maps here.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.MedResObjectModel")
    public static class MedResObjectModel extends SchedulingObjectModel {

        private static final long serialVersionUID = -5695250618309814529L;
    }

    /**
     * Just the source string. Subclasses append their request after it.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.elements.ValidBlockInfo$ValidBlockDataSource")
    public static class ValidBlockDataSource implements Externalizable, Cloneable {
        private static final long serialVersionUID = 1L;

        protected String _source;

        public ValidBlockDataSource() {
        }

        /**
         * Used for the default data source that ValidBlockInfo starts with.
         */
        public ValidBlockDataSource(String string) {
            _source = string;
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _source = (String) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_source);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.ui.view.actions.GlobalHealthOptionSetter$GlobalHealthDataSource")
    public static class GlobalHealthDataSource extends ValidBlockDataSource {
        protected GlobalHealthRequest _originatingRequest;

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // The _source string precedes the request in the stream, matching writeExternal.
            super.readExternal(in);
            _originatingRequest = (GlobalHealthRequest) in.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            // Same order as readExternal: the inherited source string, then the request.
            super.writeExternal(out);
            out.writeObject(_originatingRequest);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.ui.view.actions.VacationOptionSetter$VacationDataSource")
    public static class VacationDataSource extends ValidBlockDataSource {
        public static final long serialVersionUID = 965131754791284515L;

        protected VacationRequest _originatingRequest;

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // The inherited _source string comes first in the stream, then the request.
            super.readExternal(in);
            // The request is kept only when the stored object is a VacationRequest
            Object originatingRequest = in.readObject();
            if (originatingRequest instanceof VacationRequest) {
                _originatingRequest = (VacationRequest) originatingRequest;
            }
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_originatingRequest);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.ValidBlockInfo")
    public static class ValidBlockInfo implements Externalizable {
        private static final long serialVersionUID = 1L;

        /**
         * A raw list assigned through AuroraUtil.cast, so element types are not checked.
         */
        protected List<Integer> _validBlocks;
        /**
         * This default stays only until readExternal runs, which replaces it with the stored data
         * source, possibly null.
         */
        protected ValidBlockDataSource _dataSource = new ValidBlockDataSource("default");
        protected String _comment;
        /**
         * A raw boolean, last in the stream.
         */
        protected boolean _isActive;

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            // Field order here must match writeExternal exactly: list, data source, comment, then
            // a raw boolean written without object framing.
            _validBlocks = (List) AuroraUtil.cast(in.readObject());
            _dataSource = (ValidBlockDataSource) in.readObject();
            _comment = (String) AuroraUtil.cast(in.readObject());
            // Read as a primitive, not an object, because writeExternal uses writeBoolean.
            _isActive = in.readBoolean();
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_validBlocks);
            out.writeObject(_dataSource);
            out.writeObject(_comment);
            out.writeBoolean(_isActive);
        }
    }

    /**
     * Adds nothing to Resource; the saved class name maps here.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.elements.MedResResource")
    public static class MedResResource extends Resource {
        private static final long serialVersionUID = -2361243655877617613L;
    }

    /**
     * Adds nothing to Activity; the saved class name maps here.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.elements.MedResActivity")
    public static class MedResActivity extends Activity {
        private static final long serialVersionUID = 6380232723473498362L;
    }

    /**
     * Adds nothing to Flow, so it also gets Flow's user-attribute move.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.elements.MedResFlow")
    public static class MedResFlow extends Flow {
        private static final long serialVersionUID = 2184937841829045106L;
    }

    /**
     * The public fields _ipNumber and _risk hide the same-named fields of ActivityPropertyMap, so
     * the reads here fill only these copies. The class does not register again after its fields.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResActivityPropertyMap")
    public static class MedResActivityPropertyMap extends ActivityPropertyMap {
        private static final long serialVersionUID = 4715006304262150788L;

        public String _ipNumber;
        public Double _risk;
        public List<ValidBlockInfo> _validBlocks;
        public List<Integer> _activeValidBlocks;
        public String _comments;
        public String _rotationType;
        public Integer _scheduledBlock;

        @Override
        public void writeExternal(ObjectOutput stream) throws IOException {
            // Superclass fields first, then the seven fields in the same order readExternal reads
            // them.
            super.writeExternal(stream);
            stream.writeObject(_ipNumber);
            stream.writeObject(_risk);
            stream.writeObject(_validBlocks);
            stream.writeObject(_activeValidBlocks);
            stream.writeObject(_comments);
            stream.writeObject(_rotationType);
            stream.writeObject(_scheduledBlock);
        }

        @Override
        public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
            // Superclass fields are read first; the seven fields below follow in the same order
            // writeExternal writes them.
            super.readExternal(stream);
            _ipNumber = (String) AuroraUtil.cast(stream.readObject());
            _risk = (Double) AuroraUtil.cast(stream.readObject());
            _validBlocks = (List) AuroraUtil.cast(stream.readObject());
            _activeValidBlocks = (List) AuroraUtil.cast(stream.readObject());
            _comments = (String) AuroraUtil.cast(stream.readObject());
            _rotationType = (String) AuroraUtil.cast(stream.readObject());
            _scheduledBlock = (Integer) AuroraUtil.cast(stream.readObject());
        }
    }

    @ConvertedClass("com.drarator.tenaco.model.TenacoObjectModel")
    public static class TenacoObjectModel extends SchedulingObjectModel {
        /**
         * Same value as MedResObjectModel's serialVersionUID; each class is matched by its own
         * name.
         */
        public static final long serialVersionUID = -5695250618309814529L;
    }

    /**
     * Adds nothing to Activity. Its serialVersionUID equals that of another activity subclass
     * here, because each class is matched by its own name.
     */
    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoActivity")
    public static class TenacoActivity extends Activity {
        static final long serialVersionUID = 6380232723473498362L;
    }

    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoCase")
    public static class TenacoCase extends Flow {
        /**
         * Several Tenaco classes share the value -1 here; each class is still matched by its own
         * name.
         */
        private static final long serialVersionUID = -1L;
    }

    /**
     * A direct ModelElement subclass that keeps the base ModelElementPropertyMap choice.
     */
    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoClient")
    public static class TenacoClient extends ModelElement {
        private static final long serialVersionUID = 1711884754853438222L;
    }

    /**
     * Adds no fields to ModelElementPropertyMap.
     */
    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoClient$TenacoClientPropertyMap")
    public static class TenacoClientPropertyMap extends ModelElementPropertyMap {
        private static final long serialVersionUID = 7785280325822690453L;
    }

    /**
     * Adds nothing to Flow, so it also gets Flow's user-attribute move.
     */
    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoFlow")
    public static class TenacoFlow extends Flow {
        private static final long serialVersionUID = -1L;
    }

    /**
     * Adds nothing to SchedulingGlobalInfoElement.
     */
    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoGlobalInfoElement")
    public static class TenacoGlobalInfoElement extends SchedulingGlobalInfoElement {
        public static final long serialVersionUID = 5186473681209857046L;
    }

    /**
     * Adds nothing to Resource.
     */
    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoResource")
    public static class TenacoResource extends Resource {
        private static final long serialVersionUID = -1L;
    }

    @ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoActivityPropertyMap")
    public static class TenacoActivityPropertyMap extends ActivityPropertyMap {
        /**
         * Same value as MedResActivityPropertyMap's; each class is matched by its own name.
         */
        private static final long serialVersionUID = 4715006304262150788L;

        public String _ipNumber;
        public Identifier _case;
        public Identifier _workgroup;
        public String _taskType;
        public Integer _age;
        public List<String> _requiredSkills;
        public List<Pair<String, String>> _userAttributes;
        /**
         * Starts as null and is overwritten by readExternal with whatever was stored, including
         * null.
         */
        public List<Identifier> _startDrivers = null;
        public Identifier _restrictingResource;
        public Integer _schedOrder;
        public Double _scheduledDuration;
        public String _jobStatus;
        public ShaiCalendar _actualStart;
        public ShaiCalendar _actualEnd;
        public ShaiCalendar _lockedStart;
        public ShaiCalendar _lockedEnd;
        public List<ResourceAssignment> _lockedResourceAssignments;

        /**
         * Writes fields in the order readExternal reads them, after the superclass fields; _case
         * and _workgroup are declared but never written, so adding them means changing both
         * methods and the stream format together.
         */
        @Override
        public void writeExternal(ObjectOutput stream) throws IOException {
            super.writeExternal(stream);
            stream.writeObject(_ipNumber);
            stream.writeObject(_taskType);
            stream.writeObject(_age);
            stream.writeObject(_requiredSkills);
            stream.writeObject(_userAttributes);
            stream.writeObject(_startDrivers);
            stream.writeObject(_restrictingResource);
            stream.writeObject(_schedOrder);
            stream.writeObject(_scheduledDuration);
            stream.writeObject(_jobStatus);
            stream.writeObject(_actualStart);
            stream.writeObject(_actualEnd);
            stream.writeObject(_lockedStart);
            stream.writeObject(_lockedEnd);
            stream.writeObject(_lockedResourceAssignments);
        }

        @Override
        public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
            // Superclass data comes first in the stream, so it must be read before any field here;
            // reading in any other order misaligns every later object.
            super.readExternal(stream);
            _ipNumber = (String) stream.readObject();
            _taskType = (String) stream.readObject();
            _age = (Integer) stream.readObject();
            _requiredSkills = (List) stream.readObject();
            _userAttributes = (List) stream.readObject();
            _startDrivers = (List) stream.readObject();
            _restrictingResource = (Identifier) stream.readObject();
            _schedOrder = (Integer) stream.readObject();
            _scheduledDuration = (Double) stream.readObject();
            _jobStatus = (String) stream.readObject();
            _actualStart = (ShaiCalendar) stream.readObject();
            _actualEnd = (ShaiCalendar) stream.readObject();
            _lockedStart = (ShaiCalendar) stream.readObject();
            _lockedEnd = (ShaiCalendar) stream.readObject();
            _lockedResourceAssignments = (List) stream.readObject();
        }
    }

	/**
	 * serialVersionUID values in these classes must equal those of the stored classes, or reading
	 * fails before readExternal is reached.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoCasePropertyMap")
	public static class TenacoCasePropertyMap extends FlowPropertyMap
	{

		private static final long serialVersionUID = -2998013742574076546L;

		public Identifier _workGroup;

		public String _caseId;
		public String _fileId;
		public Integer _caseSequenceNumber;
		public String _majorLoanType;
		public String _auditType;
		public String _processCode;
		public String _status;

		public Date _dateReceived;

		public List<String> _requiredTraining;

		public List<Pair<String, String>> _userAttributes;

		public Identifier _client;

		public TenacoCasePropertyMap()
		{}

		@SuppressWarnings("unchecked")
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);

			stream.writeObject(_workGroup);
			stream.writeObject(_caseId);
			stream.writeObject(_fileId);
			stream.writeObject(_caseSequenceNumber);
			stream.writeObject(_majorLoanType);
			stream.writeObject(_auditType);
			stream.writeObject(_processCode);
			stream.writeObject(_status);
			stream.writeObject(_dateReceived);
			stream.writeObject(_requiredTraining);
			stream.writeObject(_userAttributes);
		}

		/**
		 * Reads the FlowPropertyMap part first, matching the super call at the start of
		 * writeExternal, then the eleven fields in write order.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			super.readExternal(stream);

			_workGroup = (Identifier) stream.readObject();
			_caseId = (String) stream.readObject();
			_fileId = (String) stream.readObject();
			_caseSequenceNumber = (Integer) stream.readObject();
			_majorLoanType = (String) stream.readObject();
			_auditType = (String) stream.readObject();
			_processCode = (String) stream.readObject();
			_status = (String) stream.readObject();
			_dateReceived = (Date) stream.readObject();
			_requiredTraining = (List<String>) stream.readObject();
			_userAttributes = (List<Pair<String, String>>) stream.readObject();
		}
	}

	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoFlowPropertyMap")
	public static class TenacoFlowPropertyMap extends FlowPropertyMap
	{

		private static final long serialVersionUID = 3125149828388737719L;

		public String _workgroupId;

		public Identifier _client;

		public Date _priorityDate;
		public int _age;
		public Date _dueDate;
		public Date _dateScheduled;
		public Date _dateReceived;
		public Date _printDate;

		public Date _preauditCompleteDate;
		public int _numCasesPreaudited;
		public Date _auditCompleteDate;
		public int _numCasesAudited;
		public int _numCasesEditReady;

		public Date _editCompleteDate;
		public int _numCasesReadyForReview;

		public Date _reviewCompleteDate;
		public int _numCasesReadyForReporting;

		public int _numCasesReadyForReturn;
		public Date _returnCompleteDate;

		public String _statGroup;

		public int _pendingCases;

		public List<String> _specialReviewConsiderations;

		public List<Pair<String, String>> _userAttributes;

		public TenacoFlowPropertyMap()
		{}

		/**
		 * Counts are written with writeInt as raw primitives, and dates with writeObject. Changing
		 * an int field to Integer, or back, changes the byte layout and breaks old files.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);

			stream.writeObject(_workgroupId);
			stream.writeObject(_client);
			stream.writeObject(_priorityDate);
			stream.writeInt(_age);
			stream.writeObject(_dueDate);
			stream.writeObject(_dateScheduled);
			stream.writeObject(_dateReceived);
			stream.writeObject(_printDate);
			stream.writeObject(_preauditCompleteDate);
			stream.writeInt(_numCasesPreaudited);
			stream.writeObject(_auditCompleteDate);
			stream.writeInt(_numCasesAudited);
			stream.writeInt(_numCasesEditReady);
			stream.writeObject(_editCompleteDate);
			stream.writeInt(_numCasesReadyForReview);
			stream.writeObject(_reviewCompleteDate);
			stream.writeInt(_numCasesReadyForReporting);
			stream.writeInt(_numCasesReadyForReturn);
			stream.writeObject(_returnCompleteDate);
			stream.writeObject(_statGroup);
			stream.writeInt(_pendingCases);
			stream.writeObject(_specialReviewConsiderations);
			stream.writeObject(_userAttributes);
		}

		/**
		 * The sequence of readInt and readObject calls must mirror writeExternal exactly. A
		 * readInt where an object was written fails or misreads everything after it.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			super.readExternal(stream);

			_workgroupId = (String) stream.readObject();
			_client = (Identifier) stream.readObject();
			_priorityDate = (Date) stream.readObject();
			_age = stream.readInt();
			_dueDate = (Date) stream.readObject();
			_dateScheduled = (Date) stream.readObject();
			_dateReceived = (Date) stream.readObject();
			_printDate = (Date) stream.readObject();
			_preauditCompleteDate = (Date) stream.readObject();
			_numCasesPreaudited = stream.readInt();
			_auditCompleteDate = (Date) stream.readObject();
			_numCasesAudited = stream.readInt();
			_numCasesEditReady = stream.readInt();
			_editCompleteDate = (Date) stream.readObject();
			_numCasesReadyForReview = stream.readInt();
			_reviewCompleteDate = (Date) stream.readObject();
			_numCasesReadyForReporting = stream.readInt();
			_numCasesReadyForReturn = stream.readInt();
			_returnCompleteDate = (Date) stream.readObject();
			_statGroup = (String) stream.readObject();
			_pendingCases = stream.readInt();
			_specialReviewConsiderations = (List<String>) stream.readObject();
			_userAttributes = (List<Pair<String, String>>) stream.readObject();
		}
	}

	/**
	 * Declares no fields or stream methods of its own. Only the class name and serialVersionUID
	 * distinguish it from ManualSchedEdits.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoManualSchedEdits")
	public static class TenacoManualSchedEdits extends ManualSchedEdits
	{
		private static final long serialVersionUID = -3663987666079107672L;

		public TenacoManualSchedEdits()
		{}
	}

	/**
	 * Base of the conflict hierarchy. Every subclass calls super first, so _ordinal and _hints
	 * always lead a conflict's stream data.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.Conflict")
	public static class Conflict implements Externalizable
	{
		private static final long serialVersionUID = -33946292565250242L;
		private Integer _ordinal;

		public List<String> _hints = Lists.newArrayList();

		public Conflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_ordinal);
			out.writeObject(_hints);
		}

		/**
		 * Replaces the initialized empty list outright. If null was stored, _hints becomes null.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_ordinal = (Integer) in.readObject();
			_hints = (List<String>) in.readObject();
		}
	}

	/**
	 * Appends three ids and four calendars after the base conflict data.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.ConstraintConflict")
	public static class ConstraintConflict extends Conflict
	{
		private static final long serialVersionUID = -3153312671698414250L;
		private Identifier _constraintId;
		private Identifier _firstId;
		private Identifier _secondId;

		private ShaiCalendar _firstStart;
		private ShaiCalendar _firstEnd;
		private ShaiCalendar _secondStart;
		private ShaiCalendar _secondEnd;

		public ConstraintConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_constraintId);
			out.writeObject(_firstId);
			out.writeObject(_secondId);

			out.writeObject(_firstStart);
			out.writeObject(_firstEnd);
			out.writeObject(_secondStart);
			out.writeObject(_secondEnd);
		}

		/**
		 * Identifiers come before calendars. Subclasses append their own fields after this block.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_constraintId = (Identifier) in.readObject();
			_firstId = (Identifier) in.readObject();
			_secondId = (Identifier) in.readObject();

			_firstStart = (ShaiCalendar) in.readObject();
			_firstEnd = (ShaiCalendar) in.readObject();
			_secondStart = (ShaiCalendar) in.readObject();
			_secondEnd = (ShaiCalendar) in.readObject();
		}
	}

	/**
	 * Adds no stream data. Its saved form is exactly a ConstraintConflict.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.CapacityChangeConflict")
	public static class CapacityChangeConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = 6081025174011033409L;

		public CapacityChangeConflict()
		{}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.SameResourceConflict")
	public static class SameResourceConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = 8272721258394535501L;

		public SameResourceConflict()
		{}
	}

	/**
	 * CONFLICT_TYPE is static, so it is not serialized. Only _relationString is appended.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.TemporalConflict")
	public static class TemporalConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = -6930061249266102251L;
		public static final String CONFLICT_TYPE = "Temporal Conflict";
		private String _relationString;

		public TemporalConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_relationString);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_relationString = (String) in.readObject();
		}
	}

	/**
	 * Appends the schedulable id after the base conflict data.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.ElementStateConflict")
	public static class ElementStateConflict extends Conflict
	{
		private static final long serialVersionUID = -7202347413031973091L;
		private Identifier _schedulableId;

		public ElementStateConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_schedulableId);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_schedulableId = (Identifier) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.DateViolationConflict")
	public static class DateViolationConflict extends ElementStateConflict
	{
		private static final long serialVersionUID = 8637589350204483721L;

		private ShaiCalendar _startDate;
		private ShaiCalendar _endDate;
		private boolean _early;

		public DateViolationConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_startDate);
			out.writeObject(_endDate);
			out.writeBoolean(_early);
		}

		/**
		 * The boolean is stored as a primitive after both calendars. It must stay last and be read
		 * with readBoolean.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_startDate = (ShaiCalendar) in.readObject();
			_endDate = (ShaiCalendar) in.readObject();
			_early = in.readBoolean();
		}
	}

	/**
	 * Adds no data, so its layout equals ElementStateConflict's.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.InvalidShiftConflict")
	public static class InvalidShiftConflict extends ElementStateConflict
	{
		private static final long serialVersionUID = 8645385357015503233L;

		public InvalidShiftConflict()
		{}
	}

	/**
	 * Appends participants and the time span after the Conflict fields. ExclusivityConflict and
	 * ResourceRequirementConflict build on this layout.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.OverlapConflict")
	public static class OverlapConflict extends Conflict
	{
		private static final long serialVersionUID = -8391251100195503564L;

		private List<Identifier> _participants;
		private ShaiCalendar _startTime;
		private ShaiCalendar _endTime;

		public OverlapConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_participants);
			out.writeObject(_startTime);
			out.writeObject(_endTime);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_participants = (List<Identifier>) in.readObject();
			_startTime = (ShaiCalendar) in.readObject();
			_endTime = (ShaiCalendar) in.readObject();
		}
	}

	/**
	 * Adds no data, so its layout equals OverlapConflict's.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.ExclusivityConflict")
	public static class ExclusivityConflict extends OverlapConflict
	{
		private static final long serialVersionUID = -7866401560768153682L;

		public ExclusivityConflict()
		{}

	}

	/**
	 * The stream holds _resourceId before _resourceName, the reverse of the declaration order.
	 * Keep the read and write sequences matched rather than aligning them with the fields.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.ResourceRequirementConflict")
	public static class ResourceRequirementConflict extends OverlapConflict
	{

		private static final long serialVersionUID = -9080030580508915028L;

		protected String _resourceName;
		protected Identifier _resourceId;
		private Double _resourceQuantity;
		private List<Double> _requiredQuants;
		private List<Double> _shiftQuantities;

		public ResourceRequirementConflict()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_resourceId);
			out.writeObject(_resourceName);
			out.writeObject(_resourceQuantity);
			out.writeObject(_requiredQuants);
			out.writeObject(_shiftQuantities);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_resourceId = (Identifier) in.readObject();
			_resourceName = (String) in.readObject();
			_resourceQuantity = (Double) in.readObject();
			_requiredQuants = (List<Double>) in.readObject();
			_shiftQuantities = (List<Double>) in.readObject();
		}
	}

	/**
	 * A single status map of untyped values.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.VersionInfo")
	public static class VersionInfo implements Externalizable, Cloneable
	{
		private static final long serialVersionUID = -7395594185135246807L;

		Map<String, Object> _status = new HashMap<String, Object>();

		public VersionInfo()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_status);
		}

		/**
		 * Replaces the initial map with the stored one, so a stored null leaves _status null.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_status = (Map<String, Object>) in.readObject();
		}
	}

	/**
	 * The map starts with capacity 5 only as a sizing hint. Reading discards it for the stored
	 * map.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType")
	public static class UserAttributesByType implements Externalizable
	{
		private static final long serialVersionUID = -7584800900531332983L;
		Map<String, UserAttributeDirectory> _attributeInfoByType = new HashMap<String, UserAttributeDirectory>(5);

		public UserAttributesByType()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_attributeInfoByType);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_attributeInfoByType = (Map<String, UserAttributeDirectory>) in.readObject();
		}
	}

	/**
	 * A single map of attribute info by name, replaced as a whole when read.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType$UserAttributeDirectory")
	public static class UserAttributeDirectory implements Externalizable
	{
		private static final long serialVersionUID = -7584800900531332984L;
		Map<String, UserAttributeInfo> _userAttributes = new HashMap<String, UserAttributeInfo>();

		public UserAttributeDirectory()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_userAttributes);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_userAttributes = (Map<String, UserAttributeInfo>) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType$UserAttributeInfo")
	public static class UserAttributeInfo implements Externalizable
	{
		private static final long serialVersionUID = -7584800900531332985L;
		protected String _attributeName;
		protected boolean _persistent;
		protected List<String> _supportedValues = new ArrayList<String>();

		public UserAttributeInfo()
		{}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_attributeName);
			out.writeBoolean(_persistent);
			out.writeObject(_supportedValues);
		}

		/**
		 * Copies the stored values into the list created by the field initializer instead of
		 * keeping the deserialized list. A stored null leaves the list empty rather than null.
		 * Each element is cast to String one by one, so a non-string element fails here with a
		 * ClassCastException.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			_attributeName = (String) in.readObject();
			_persistent = in.readBoolean();
			List<?> supportedValues = (List<String>) in.readObject();
			if (supportedValues != null)
			{
				supportedValues.forEach((sv) ->
				{
					_supportedValues.add((String) sv);
				});
			}
		}
	}

	/**
	 * No explicit constructor; the implicit public one is used when reading. The read order must
	 * match the write order below, even though readExternal is declared first.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.GuidelineConflict")
	public static class GuidelineConflict extends Conflict
	{
		private static final long serialVersionUID = 5159662941282823882L;

		private Identifier _taskId;
		private String _defaultDescription;
		private Integer _selectedBlock;
		private SchedulingMode _schedulingMode;
		private Guideline _guideline;
		private ShaiCalendar _startDate;
		private ShaiCalendar _endDate;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_taskId = (Identifier) in.readObject();
			_defaultDescription = (String) in.readObject();
			_selectedBlock = (Integer) in.readObject();
			// Resolved by enum constant name, so this depends on the names in SchedulingMode.
			_schedulingMode = (SchedulingMode) in.readObject();
			_guideline = (Guideline) in.readObject();
			_startDate = (ShaiCalendar) in.readObject();
			_endDate = (ShaiCalendar) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_taskId);
			out.writeObject(_defaultDescription);
			out.writeObject(_selectedBlock);
			out.writeObject(_schedulingMode);
			out.writeObject(_guideline);
			out.writeObject(_startDate);
			out.writeObject(_endDate);
		}
	}

	/**
	 * The stream layout here does not follow declaration order: _track is written before
	 * _birthDate, and _residentResource before the request lists. Reads and writes must keep this
	 * exact sequence, because each readObject cast trusts the position in the stream.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResFlowPropertyMap")
	public static class MedResFlowPropertyMap extends FlowPropertyMap
	{
		private static final long serialVersionUID = 465456798L;

		public String _firstName;
		public String _middleName;
		public String _lastName;
		public ShaiCalendar _birthDate;
		public String _providerNumber;
		@SuppressWarnings("unused")
		public String _track;

		public int _gradYear;
		public String _pgy;

		public String _yearDescriptor;

		public Identifier _clinic;
		public String _clinicDay;
		public Identifier _preceptor;
		public List<VacationRequest> _vacationRequests = new ArrayList<VacationRequest>();
		public List<GlobalHealthRequest> _globalHealthRequests = new ArrayList<GlobalHealthRequest>();
		public String _globalHealthLocation;
		@SuppressWarnings("unused")
		public List<Integer> _inactiveBlocks;

		public List<RotationSpecification> _rotationSpecification = new ArrayList<RotationSpecification>();

		public Identifier _residentResource;

		public MedResFlowPropertyMap()
		{}

		@Override
		@SuppressWarnings("unchecked")
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);

			stream.writeObject(_firstName);
			stream.writeObject(_middleName);
			stream.writeObject(_lastName);
			stream.writeObject(_track);
			stream.writeObject(_birthDate);
			stream.writeObject(_providerNumber);
			stream.writeInt(_gradYear);
			stream.writeObject(_pgy);
			stream.writeObject(_yearDescriptor);
			stream.writeObject(_clinic);
			stream.writeObject(_clinicDay);
			stream.writeObject(_preceptor);
			stream.writeObject(_residentResource);

			stream.writeObject(_vacationRequests);
			stream.writeObject(_globalHealthRequests);
			stream.writeObject(_globalHealthLocation);

			stream.writeObject(_inactiveBlocks);

			stream.writeObject(_rotationSpecification);

		}

		/**
		 * Mirrors writeExternal field by field after the FlowPropertyMap prefix. Moving one line
		 * shifts every later value onto the wrong field, which shows up as a ClassCastException or
		 * as silently swapped strings.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			super.readExternal(stream);
			_firstName = (String) stream.readObject();
			_middleName = (String) stream.readObject();
			_lastName = (String) stream.readObject();
			_track = (String) stream.readObject();
			_birthDate = (ShaiCalendar) stream.readObject();
			_providerNumber = (String) stream.readObject();
			_gradYear = stream.readInt();
			_pgy = (String) stream.readObject();
			_yearDescriptor = (String) stream.readObject();
			_clinic = (Identifier) stream.readObject();
			_clinicDay = (String) stream.readObject();
			_preceptor = (Identifier) stream.readObject();
			_residentResource = (Identifier) stream.readObject();

			_vacationRequests = (List<VacationRequest>) stream.readObject();
			_globalHealthRequests = (List<GlobalHealthRequest>) stream.readObject();
			_globalHealthLocation = (String) stream.readObject();

			_inactiveBlocks = (List<Integer>) stream.readObject();
			_rotationSpecification = (List<RotationSpecification>) stream.readObject();
		}
	}

	/**
	 * Adds nothing to ModelElement.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.Clinic")
	public static class Clinic extends ModelElement
	{
		private static final long serialVersionUID = 9023702482079520546L;

		public Clinic()
		{}
	}

	/**
	 * Adds no fields to ModelElementPropertyMap.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.ClinicPropertyMap")
	public static class ClinicPropertyMap extends ModelElementPropertyMap
	{
		public static final long serialVersionUID = 5249009836801603970L;
		public ClinicPropertyMap()
		{}
	}

	/**
	 * Adds nothing to ModelElement.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.Preceptor")
	public static class Preceptor extends ModelElement
	{

		private static final long serialVersionUID = 1711884754853438222L;

		public Preceptor()
		{}
	}


	/**
	 * This adds nothing to its parent. It exists so that the stored class name and
	 * serialVersionUID resolve to a local type.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.PreceptorPropertyMap")
	public static class PreceptorPropertyMap extends ModelElementPropertyMap {
		private static final long serialVersionUID = 7785280325822690452L;
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicDayRestrictionInfo")
	public static class ClinicDayRestrictionInfo<T> implements Externalizable {

		private static final long serialVersionUID = -5188045238711078362L;

		/**
		 * Holds the restriction pair for a single day. It may be null if null was written.
		 */
		Pair<T, T> _restrictionsForDay;

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// A shared Pair instance in the stream comes back as the same object, because
			// ObjectInputStream resolves back-references.
			_restrictionsForDay = (Pair<T, T>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_restrictionsForDay);

		}
	}


	/**
	 * The shared base for the day-by-day restriction lists. Subclasses must call super first in
	 * both methods so that the array precedes their own fields in the stream.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.AbstractClinicRestrictions")
	abstract static class AbstractClinicRestrictions<T> implements Externalizable {
		public static final long serialVersionUID = 6217203232223474809L;
		/**
		 * The array is serialized as a single object, so its length and null entries are preserved
		 * exactly as stored.
		 */
		protected ClinicDayRestrictionInfo<T>[] _restrictionsByDay;

		public AbstractClinicRestrictions() {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			this._restrictionsByDay = (ClinicDayRestrictionInfo<T>[]) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_restrictionsByDay);

		}
	}

	/**
	 * Uses the base layout with PreferenceRating as the type argument.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicDayOptions")
	public static class ClinicDayOptions extends AbstractClinicRestrictions<PreferenceRating> {
		private static final long serialVersionUID = 2826132272212409057L;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// This only defers to the base class. There are no extra fields, so the stream layout
			// equals the base layout.
			super.readExternal(in);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicDayOptions$PreferenceRating")
	public static class PreferenceRating implements Externalizable {
		private static final long serialVersionUID = 8723743270785393796L;
		/**
		 * The value is read as a plain Object, so any stored type is accepted without a cast.
		 */
		protected Object _preferenceLevel;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

			_preferenceLevel = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_preferenceLevel);
		}
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicRestrictions")
	public static class ClinicRestrictions extends AbstractClinicRestrictions<DetailedRestrictionInfo> {
		private static final long serialVersionUID = 8742645891088878101L;
		protected boolean _ownPreceptorRequired = false;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The array must come first and the boolean after it; swapping these two reads would
			// misalign the stream.
			super.readExternal(in);
			// Written as a primitive boolean rather than an object, so it takes no object handle
			// in the stream.
			_ownPreceptorRequired = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_ownPreceptorRequired);
		}
	}

	/**
	 * A raw int cap, followed by the list of preceptor preferences.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicRestrictions$DetailedRestrictionInfo")
	public static class DetailedRestrictionInfo implements Externalizable, Cloneable {
		private static final long serialVersionUID = 689902456449353879L;
		protected int _maxResidents = 0;
		/**
		 * This default list is replaced wholesale by whatever was stored, including null.
		 */
		protected List<PreceptorPreferenceInfo> _preceptorPreferences = new ArrayList<PreceptorPreferenceInfo>();

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The primitive int comes before the list object; the order must match writeExternal.
			_maxResidents = in.readInt();
			//noinspection unchecked
			_preceptorPreferences = (List<PreceptorPreferenceInfo>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(_maxResidents);
			out.writeObject(_preceptorPreferences);
		}

	}

	/**
	 * The preceptor id, then an untyped preference level.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicRestrictions$PreceptorPreferenceInfo")
	public static class PreceptorPreferenceInfo implements Externalizable, Cloneable {
		private static final long serialVersionUID = 3775913969057294166L;
		protected Identifier _preceptor;
		protected Object _preferenceLevel;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_preceptor = (Identifier) in.readObject();
			// The preference level is kept as an untyped Object, so its stored class passes
			// through unchanged.
			_preferenceLevel = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_preceptor);
			out.writeObject(_preferenceLevel);
		}

	}

	/**
	 * This is the abstract base for the two block-specification variants. It has no ConvertedClass
	 * annotation, and only concrete subclasses appear in a stream.
	 */
	public static abstract class BlockSpecification implements Externalizable {
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest$DateBasedBlockSpecification")
	public static class DateBasedBlockSpecification extends BlockSpecification {
		public static final long serialVersionUID = -66994515482642063L;
		protected ShaiCalendar _startDate;
		protected ShaiCalendar _endDate;

		/**
		 * This is the public no-arg constructor that Externalizable needs in order to instantiate
		 * the class.
		 */
		public DateBasedBlockSpecification() {

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_startDate = (ShaiCalendar) in.readObject();
			_endDate = (ShaiCalendar) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_startDate);
			out.writeObject(_endDate);
		}
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest$VacationBasedBlockSpecification")
	public static class VacationBasedBlockSpecification extends BlockSpecification {

		private static final long serialVersionUID = 153075578566296133L;
		/**
		 * Both values are untyped Objects, so their stored classes pass through unchanged.
		 */
		protected Object _vacationRelation;
		protected Object _targetVacation;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_vacationRelation = in.readObject();
			_targetVacation = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_vacationRelation);
			out.writeObject(_targetVacation);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationSpecification")
	public static class RotationSpecification implements Externalizable {
		public static final long serialVersionUID = -4148077620091638026L;
		protected String _rotation;
		protected String _displayName;
		protected String _rotationComment;
		protected List<Integer> _acceptableBlocks;
		/**
		 * _totalRequired starts at 1 and _created at false. Both are replaced on read.
		 */
		protected int _totalRequired = 1;
		protected boolean _created = false;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The created flag is stored first, as a boxed Boolean object rather than as a
			// primitive.
			Object prop = in.readObject();
			//noinspection ConstantConditions
			//noinspection CastToConcreteClass
			_created = (Boolean) prop;
			// The three strings follow the flag, in declaration order.
			_rotation = (String) in.readObject();
			_displayName = (String) in.readObject();
			_rotationComment = (String) in.readObject();
			//noinspection unchecked
			_acceptableBlocks = (List<Integer>) in.readObject();
			// The count is a primitive int and is read last. The default of 1 is overwritten by
			// the stored value.
			_totalRequired = in.readInt();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// Autoboxing writes a Boolean object here, which keeps the layout symmetric with the
			// read above.
			out.writeObject(_created);
			out.writeObject(_rotation);
			out.writeObject(_displayName);
			out.writeObject(_rotationComment);
			out.writeObject(_acceptableBlocks);
			out.writeInt(_totalRequired);
		}
	}

	/**
	 * The sub-specialty string, then the day-by-day options.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.AsrClinicRequirements")
	public static class AsrClinicRequirements implements Externalizable {
		private static final long serialVersionUID = 8188509725065874705L;
		protected String _subSpecialty;
		protected ClinicDayOptions _preferencesByDay;


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_subSpecialty = (String) in.readObject();

			// The stored object must be a ClinicDayOptions, or the cast throws ClassCastException.
			_preferencesByDay = (ClinicDayOptions) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_subSpecialty);

			out.writeObject(_preferencesByDay);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.Rotation")
	public static class Rotation implements Externalizable {

		private static final long serialVersionUID = -7638847981083649634L;
		protected String _rotationName;
		protected List<RotationTeam> _teams;

		protected int _continuityClinicsPerWeek;
		protected int _ambulatoryClinicsPerWeek;


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Only the name and the team list are carried. The two per-week clinic counts are not
			// part of this stream layout and keep their default of 0.
			_rotationName = (String) in.readObject();
			//noinspection unchecked
			_teams = (List<RotationTeam>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_rotationName);
			out.writeObject(_teams);
		}
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.StaffingRequirement")
	public static class StaffingRequirement implements Externalizable {

		/**
		 * This field has package-private access. Serialization reads the value either way, so it
		 * still has to match the stored identifier.
		 */
		static final long serialVersionUID = -8145966247177512319L;
		protected RotationTeam _rotation;
		protected int _minTotal;
		protected int _maxTotal;
		protected List<YearlyStaffingRequirement> _levelsByYearDesc;

		/**
		 * This list is initialised empty so that a directly constructed instance has a non-null
		 * list. readExternal replaces it with the stored value, which may be null.
		 */
		public StaffingRequirement() {
			_levelsByYearDesc = new ArrayList<YearlyStaffingRequirement>();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The team read here may be the one that is currently being read. RotationTeam
			// reassigns this link after the fact.
			_rotation = (RotationTeam) in.readObject();
			_minTotal = in.readInt();
			_maxTotal = in.readInt();
			_levelsByYearDesc = (List<YearlyStaffingRequirement>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_rotation);
			out.writeInt(_minTotal);
			out.writeInt(_maxTotal);
			out.writeObject(_levelsByYearDesc);
		}
	}

	/**
	 * One array object of per-block entries. Its length and null slots survive the round trip.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.PerBlockStaffingRequirements")
	public static class PerBlockStaffingRequirements implements Externalizable {

		private static final long serialVersionUID = 4283955128510243172L;
		protected StaffingForBlock[] _minMaxPerBlock;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_minMaxPerBlock = (StaffingForBlock[]) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_minMaxPerBlock);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.PerBlockStaffingRequirements$StaffingForBlock")
	public static class StaffingForBlock implements Externalizable {
		private static final long serialVersionUID = -3104907757649311834L;
		/**
		 * The three values are boxed Integers, read as objects, so each may be null after reading.
		 */
		Integer _min = 0;
		Integer _max = 0;
		Integer _alloc = 0;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_min = (Integer) in.readObject();
			_max = (Integer) in.readObject();
			_alloc = (Integer) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_min);
			out.writeObject(_max);
			out.writeObject(_alloc);
		}
	}

	/**
	 * A year string, two raw ints, then the per-block requirements and the work category.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.StaffingRequirement$YearlyStaffingRequirement")
	public static class YearlyStaffingRequirement implements Externalizable {

		private static final long serialVersionUID = -5820812897279336800L;
		protected String _yearDesc;
		protected int _minStaff;
		protected int _maxStaff;
		/**
		 * _totalReq is not part of the stream layout and stays null after reading.
		 */
		protected StaffingRequirement _totalReq;

		protected PerBlockStaffingRequirements _perBlockReqs;
		protected String _workCategory;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_yearDesc = (String) in.readObject();
			_minStaff = in.readInt();
			_maxStaff = in.readInt();
			_perBlockReqs = (PerBlockStaffingRequirements) in.readObject();
			_workCategory = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_yearDesc);
			out.writeInt(_minStaff);
			out.writeInt(_maxStaff);
			out.writeObject(_perBlockReqs);
			out.writeObject(_workCategory);
		}
	}


	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.StableCallInfo")
	public static class StableCallInfo implements Externalizable {

		private static final long serialVersionUID = -4331375130324211388L;
		protected CallPattern _pattern;
		/**
		 * Null means that no start index was stored.
		 */
		protected Integer _patternStartIndex = null;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_pattern = (CallPattern) in.readObject();
			_patternStartIndex = (Integer) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_pattern);
			out.writeObject(_patternStartIndex);
		}
	}


	/**
	 * The name, the summary, the day list and the boxed shift pattern. _pairedBlockPattern is not
	 * in the stream and stays false after reading.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.CallPattern")
	public static class CallPattern implements Externalizable {

		private static final long serialVersionUID = 8741233993353227836L;
		protected String _patternName;
		protected String _callSummary;
		protected List<CallDayInfo> _pattern = new ArrayList<CallDayInfo>();
		protected boolean _pairedBlockPattern;
		protected int _shiftPattern;


		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_patternName = (String) in.readObject();
			_callSummary = (String) in.readObject();
			_pattern = (List<CallDayInfo>) in.readObject();
			// The value is stored as a boxed Integer. Unboxing into the int field throws
			// NullPointerException if null was stored.
			_shiftPattern = (Integer) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_patternName);
			out.writeObject(_callSummary);
			out.writeObject(_pattern);
			// Autoboxing writes an Integer object, which matches the cast on read.
			out.writeObject(_shiftPattern);
		}

	}

	/**
	 * The call type, the acceptability, the day, the overnight flag and the description.
	 * _isOnFloor is not in the stream and stays false after reading.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.CallPattern$CallDayInfo")
	public static class CallDayInfo implements Externalizable {
		private static final long serialVersionUID = -1299767140706980897L;

		Object _callType;
		Object _acceptability;
		Integer _dayOfTheWeek = null;
		String _description;
		boolean _isOvernight = false;
		boolean _isOnFloor = false;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_callType = in.readObject();
			_acceptability = in.readObject();
			// The day is kept boxed, so null survives the round trip.
			_dayOfTheWeek = (Integer) in.readObject();
			// The flag is stored as a Boolean object ahead of the description, and unboxing a
			// stored null throws NullPointerException.
			_isOvernight = (Boolean) in.readObject();
			_description = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_callType);
			out.writeObject(_acceptability);
			out.writeObject(_dayOfTheWeek);
			out.writeObject(_isOvernight);
			out.writeObject(_description);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationTeam")
	public static class RotationTeam implements Externalizable {

		private static final long serialVersionUID = -1833988714555353643L;
		protected String _teamName;
		protected Rotation _rotation;
		protected StaffingRequirement _staffingReq;
		protected Map<String, CallPattern> _callPattern = new HashMap<String, CallPattern>();
		protected Map<String, Map<String, String>> _descriptionTranslation = new HashMap<String, Map<String, String>>();


		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_teamName = (String) in.readObject();
			// The read order is name, call patterns, translations, rotation, then staffing. This
			// differs from the field declaration order but matches writeExternal.
			_callPattern = (Map<String, CallPattern>) in.readObject();
			_descriptionTranslation = (Map<String, Map<String, String>>) in.readObject();
			// The Rotation may refer back to this team. The stream returns the same instance
			// through its back-reference handle rather than a copy.
			_rotation = (Rotation) in.readObject();
			_staffingReq = (StaffingRequirement) in.readObject();
			// After the staffing requirement is read, its team link is pointed back at this team.
			// A null requirement is skipped.
			if (_staffingReq != null) {
				_staffingReq._rotation = this;
			}
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_teamName);
			out.writeObject(_callPattern);
			out.writeObject(_descriptionTranslation);
			out.writeObject(_rotation);
			out.writeObject(_staffingReq);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationRequirement")
	public static class RotationRequirement implements Externalizable, Convertible {
		public static final long serialVersionUID = 1681522347327223725L;

		/**
		 * The set is hashed by RotationTeam identity, because RotationTeam does not override
		 * equals or hashCode.
		 */
		protected Set<RotationTeam> _reqSet;
		protected String _pgy;
		protected String _track;
		protected int _minBlocks;
		protected int _maxBlocks;

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_reqSet = (Set<RotationTeam>) in.readObject();
			_pgy = (String) in.readObject();
			_track = (String) in.readObject();
			_minBlocks = in.readInt();
			_maxBlocks = in.readInt();
			// Registered only after all five fields have been read.
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_reqSet);
			out.writeObject(_pgy);
			out.writeObject(_track);
			out.writeInt(_minBlocks);
			out.writeInt(_maxBlocks);
		}

		@Override
		public void manipulateSavedInfo() {
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.TrackSpecification")
	public static class TrackSpecification implements Externalizable {
		public static final long serialVersionUID = -7045241630205373439L;

		protected String _pgy;
		protected String _track;
		protected int _numResidents;
		protected Set<RotationRequirement> _requirements = new HashSet<RotationRequirement>();
		protected Set<Identifier> _assignedResidents = new HashSet<Identifier>();
		protected Map<Identifier, IndividualResidentTrackSpecification> _residentTrackInfo = new HashMap<Identifier, IndividualResidentTrackSpecification>();

		/**
		 * Adds the resident to the assigned set. A duplicate id is absorbed by the set.
		 */
		public void addAssignedResident(Identifier resident) {
			_assignedResidents.add(resident);
		}

		/**
		 * Any earlier entry for the same resident id in the map is replaced. The resident is then
		 * linked to this track and recorded as assigned.
		 */
		public void assignResident(IndividualResidentTrackSpecification resident) {
			_residentTrackInfo.put(resident._residentId, resident);
			resident.assignToTrack(this);
			addAssignedResident(resident._residentId);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The resident map is stored first. _assignedResidents is not part of the stream, so
			// after reading it stays an empty set.
			_residentTrackInfo = (Map<Identifier, IndividualResidentTrackSpecification>) in.readObject();
			_pgy = (String) in.readObject();
			_track = (String) in.readObject();
			_numResidents = in.readInt();
			// The stored set replaces the default and may be null.
			_requirements = (Set<RotationRequirement>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_residentTrackInfo);
			out.writeObject(_pgy);
			out.writeObject(_track);
			out.writeInt(_numResidents);
			out.writeObject(_requirements);

		}
	}

	/**
	 * Adds the instantiation list after the TrackSpecification fields.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.TrackType")
	public static class TrackType extends TrackSpecification {
		public static final long serialVersionUID = -5498511979465593684L;

		protected List<TrackInstantiation> _instantiations = new ArrayList<TrackInstantiation>();


		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The base fields must come first, and the instantiations after them.
			super.readExternal(in);
			_instantiations = (List<TrackInstantiation>) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_instantiations);
		}
	}

    @ConvertedClass("com.drarator.aurora_medres.model.elements.TrackInstantiation")
    public static class TrackInstantiation extends TrackSpecification
    {
        public static final long serialVersionUID = -1245834409924512722L;
        
        protected TrackType _parentTrack;
        protected String _name;

        /**
         * The super class's fields come first, then the parent track, then the name;
         * IndividualResidentTrackSpecification reads its own fields after these, so this order
         * fixes its layout too.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            super.readExternal(is);
            _parentTrack = (TrackType)is.readObject();
            _name = (String)is.readObject();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            super.writeExternal(os);
            os.writeObject(_parentTrack);
            os.writeObject(_name);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.IndividualResidentTrackSpecification")
    public static class IndividualResidentTrackSpecification extends TrackInstantiation
    {
        private static final long serialVersionUID = 5409448775232130687L;
        protected Identifier _residentId;
        protected TrackSpecification _currAssignment;

        public IndividualResidentTrackSpecification()
        {
        }
        
        public void assignToTrack(TrackSpecification track)
        {
            _currAssignment = track;
        }
        
        /**
         * Reads in the order: inherited track fields, resident id, current assignment.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            super.readExternal(is);
            _residentId = (Identifier)is.readObject();
            _currAssignment = (TrackSpecification)is.readObject();
            // A null current assignment is allowed and leaves the resident unassigned. Otherwise
            // the track is told about this resident while the stream is still being read, so that
            // track may not yet be fully read.
            if (_currAssignment != null)
                _currAssignment.assignResident(this);
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            super.writeExternal(os);
            os.writeObject(_residentId);
            os.writeObject(_currAssignment);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.RotationRequirementInstantiation")
    public static class RotationRequirementInstantiation extends RotationRequirement
    {
        private static final long serialVersionUID = -2026677156915512390L;

        protected RotationRequirementType _parentReq;
        protected TrackInstantiation _track;
        protected int _allocBlocks;
        
        /**
         * The allocated block count comes last and is a primitive int, so it is always present,
         * unlike the two object references before it, which may be null.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            super.readExternal(is);
            _parentReq = (RotationRequirementType)is.readObject();
            _track = (TrackInstantiation)is.readObject();
            _allocBlocks = is.readInt();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            super.writeExternal(os);
            os.writeObject(_parentReq);
            os.writeObject(_track);
            os.writeInt(_allocBlocks);
        }
    }

    @ConvertedClass("com.drarator.aurora_medres.model.elements.RotationRequirementType")
    static class RotationRequirementType extends RotationRequirement
    {
        private static final long serialVersionUID = 1127965782761499556L;
        /**
         * The instantiations reference their parent requirement type, so the type and its
         * instantiations form a cycle; Java serialization resolves it through back-references.
         */
        protected List<RotationRequirementInstantiation> _instantiations = new ArrayList<RotationRequirementInstantiation>();
        protected int _curriculumMinBlocks, _curriculumMaxBlocks;
        
        public RotationRequirementType()
        {
        }
        
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            super.readExternal(is);
            // Replaces the list created at construction with whatever was saved, which may be
            // null; the minimum and maximum curriculum block counts follow as two ints in that
            // order.
            _instantiations = (List<RotationRequirementInstantiation>)is.readObject();
            _curriculumMinBlocks = is.readInt();
            _curriculumMaxBlocks = is.readInt();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            super.writeExternal(os);
            os.writeObject(_instantiations);
            os.writeInt(_curriculumMinBlocks);
            os.writeInt(_curriculumMaxBlocks);
        }
        
        public void manipulateSavedInfo()
        {
        }
    }
    
    /**
     * The year descriptor, then the block array as one object.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.elements.SwitchDates")
    public static class SwitchDates implements java.io.Externalizable
    {
        public static final long serialVersionUID = -8369324886550283691L;
        
        protected String _yearDescriptor;
        /**
         * Starts as an empty array so that a new instance holds no blocks rather than null;
         * reading replaces it with the saved array, which may be null.
         */
        protected SwitchDatesBlock[] _blocks = new SwitchDatesBlock[0];

        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            _yearDescriptor = (String)is.readObject();
            _blocks = (SwitchDatesBlock[])is.readObject();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            os.writeObject(_yearDescriptor);
            os.writeObject(_blocks);    
        }
    }
    
    /**
     * The saved class is the nested Block class of SwitchDates, hence the dollar sign in the
     * converted name.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.elements.SwitchDates$Block")
    public static class SwitchDatesBlock implements java.io.Externalizable
    {
        private static final long serialVersionUID = -2907868374683963568L;
        protected int _blockNum;
        protected ShaiCalendar _startDate, _endDate;
        protected String _notes;

        /**
         * The block number, then the start and end calendars, then the notes; either calendar may
         * be null.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            _blockNum = is.readInt();
            _startDate = (ShaiCalendar)is.readObject();
            _endDate = (ShaiCalendar)is.readObject();
            _notes = (String)is.readObject();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            os.writeInt(_blockNum);
            os.writeObject(_startDate);
            os.writeObject(_endDate);
            os.writeObject(_notes);
        }
    }
    
    @ConvertedClass("com.drarator.aurora_medres.model.elements.BlockInfo")
    public static class BlockInfo implements java.io.Externalizable
    {
        public static final long serialVersionUID = -5309129706858710950L;
        
        protected Map<String,SwitchDates> _switchDatesByYear = new HashMap<String,SwitchDates>();

        protected ShaiCalendar _yearStart, _yearEnd;

        public BlockInfo()
        {
        }
        
        /**
         * The map of switch dates by year, then the year start and year end calendars. A saved
         * null map replaces the empty HashMap created at construction.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException 
        {
            _switchDatesByYear = (Map<String, SwitchDates>)is.readObject();
            _yearStart = (ShaiCalendar)is.readObject();
            _yearEnd = (ShaiCalendar)is.readObject();
        }

        public void writeExternal(ObjectOutput os) throws IOException 
        {
            os.writeObject(_switchDatesByYear);
            os.writeObject(_yearStart);
            os.writeObject(_yearEnd);
        }        
    }
    
    /**
     * Both stream methods defer to ModelElement's, so the layout is the property map and then the
     * id.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.elements.MedResGlobalInfoElement")
    public static class MedResGlobalInfoElement extends SchedulingGlobalInfoElement
    {
        static final long serialVersionUID = 7410101722922643152L;

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
        {
            super.readExternal(in);
        }

        public void writeExternal(ObjectOutput out) throws IOException 
        {
            super.writeExternal(out);
        }
    }
    
    /**
     * A name object followed by a raw boolean. Nothing is registered.
     */
    @ConvertedClass("com.drarator.aurora_medres.ui.logic.classification.Classification")
    public static class Classification implements java.io.Externalizable
    {
        private static final long serialVersionUID = 8140156363929656936L;
        
        private String _name;
        private boolean _matchAll;

        public void writeExternal(ObjectOutput os) throws IOException
        {
            os.writeObject(_name);
            os.writeBoolean(_matchAll);
        }
        
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
        {
            _name = (String)is.readObject();
            _matchAll = is.readBoolean();
        }
    }
    
    @ConvertedClass("com.drarator.aurora_medres.ui.logic.guidelines.Guideline")
    public static class Guideline implements java.io.Externalizable
    {
        public static final long serialVersionUID = 7606288347195057122L;
        
        private String _savedTypeName;
        private Object _strength;
        private Object _exception = null;
        private int _id = -1;
        private Object _schedulingMode;
        private Classification _classification = null;
        
        Map<String, Object> _savedParameters;
        
        /**
         * The id is a primitive int read first; the remaining values are objects and may be null.
         * The mode, strength and exception are kept as untyped Objects, so any saved class is
         * accepted for them.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
        {
            _id = is.readInt();
            _savedTypeName = (String)is.readObject();
            _schedulingMode = is.readObject();
            // Raw cast: the map's key and value types are not checked when it is read.
            _savedParameters = (Map)is.readObject();
            _classification = (Classification)is.readObject();
            _strength = is.readObject();
            _exception = is.readObject();
        }

        public void writeExternal(ObjectOutput os) throws IOException
        {
            os.writeInt(_id);           
            os.writeObject(_savedTypeName);
            os.writeObject(_schedulingMode);
            os.writeObject(_savedParameters);
            os.writeObject(_classification);
            os.writeObject(_strength);
            os.writeObject(_exception);
        }
    }
    
    /**
     * Adds nothing to SchedulingObjectModel.
     */
    @ConvertedClass("com.drarator.pfizer.model.PfizerObjectModel")
    public static class PfizerObjectModel extends SchedulingObjectModel
    {
        public static final long serialVersionUID = -5695250618309814529L;
    }

    @ConvertedClass("com.drarator.pfizer.model.PfizerScheduleSettings")
    public static class PfizerScheduleSettings extends BoeingScheduleSettings
    {
        /**
         * This uses the same serial version UID as BoeingScheduleSettings.
         */
        static final long serialVersionUID = -8295859137287091945L;
    }
    
    /**
     * An Inheritable subclass that keeps the InheritablePropertyMap choice.
     */
    @ConvertedClass("com.drarator.pfizer.model.elements.Sku")
    public static class Sku extends Inheritable
    {
        private static final long serialVersionUID = 1940803248563335334L;
    }
    
    /**
     * Adds nothing to Sku.
     */
    @ConvertedClass("com.drarator.pfizer.model.rules.imprt.ImportSku")
    public static class ImportSku extends Sku
    {
        private static final long serialVersionUID = 6032100689902059936L;
    }
    
    @ConvertedClass("com.drarator.pfizer.model.elements.properties.SkuPropertyMap")
    public static class SkuPropertyMap extends InheritablePropertyMap
    {
        public static final long serialVersionUID = 4105044689124752565L;

        /**
         * Replaced by the saved map, which need not be a TreeMap, because the raw cast accepts any
         * Map.
         */
        protected Map<String,String> _dimensionData = new TreeMap<String,String>();
       
        private String _plantCode = "";
        private String _productCode = "";
        private String _description = "";
        private String _materialType = "";
        private String _brand;
        private String _subBrand;

        private String _productVersion = "0.0.0";
        private String _recipeNumber = "";
        private String _primaryResource = "";
        
        /**
         * These defaults apply only to instances created without reading; readExternal always
         * overwrites them.
         */
        private Double _qualityTime = 1.0;
        private Double _dos = -1.0;
        private Double _nmqOffset = 7.0;
        
        private double _carryingCost;
        private String _epexAllowed = "yes";
        /**
         * The empty list is immutable, so adding to it before a read replaces it throws
         * UnsupportedOperationException.
         */
        private List<Integer> _productionInPacks = Collections.emptyList();
        private List<Integer> _forecastInPacks = Collections.emptyList();
        private int _demandForecastMix;
        private double _value;
        private int _minBatchSize;
        private int _maxBatchSize;
        private int _orderIncrement;
        private int _capsulesTabletsPerPack = 0;
        private int _minOptOrderFreq;
        private int _maxOptOrderFreq;
    
        private int _transitTimeDays;
        private int _shipmentPrepDays;
        private int _cycleTimeBuffer;
        private double _rythmTimeDemand;
        
        private double _safetyStockDemand;
        private double _safetyStockSupply;
        private double _otherCycleTimeDemand;
        private double _meanDailyDemand;
        private double _replinishmentTime;
    
        private double _sqrtReplinishmentTime;
        private double _varSupply;
        private double _stndDevDemand;
        
        private double _stndDevSales;
        private double _zValue;
        
        private double _serviceLevel;
        private double _irl;
        
        private long _eoq;
        private Map<String,Double> _throughput = new TreeMap<String,Double>();
        private Map<Identifier,Double> _throughputResources = new TreeMap<Identifier,Double>();

        private boolean _epex;
        private double _epexMonthlyAverage;
        private double _epexDeviationPercent;
        
        private boolean _previouslyEpec;
        private boolean _calculatedEpec;
        
        private int _eof = 0;
        private double _doubleEof = 0;
        private int _volumeThreshold;
        private double _volatilityThreshold;
        private boolean _useEisSafetyStock;
        private int _eisSafetyStockValue;
        private int _wilsonEof = 0;
        private long _wilsonEoq = 0;
        private int _batchEof = 0;
        private long _batchEoq = 0;
        private int _epecEof = 0;
        private long _epecEoq = 0;
        
        //batches computation
        private int _numBatches = 1;
        private int _fixedEoq = 0;
        
        private String _setupGroup = "";
        private String _setupKey = "";
        
        private ShaiCalendar _packageUntil = null;
        private ShaiCalendar _packageAfter = null;
        
        private String _mergeWith = new String("");
        private String _resourceAssignment = new String("");
        private String _precedes = new String("");
        
        public SkuPropertyMap()
        {
            super();
        }
        
        /**
         * The read order here must match writeExternal field for field: these calls carry no field
         * names, so swapping two reads of the same type silently puts values in the wrong fields,
         * and swapping different types misaligns every later read.
         */
        public void readExternal(ObjectInput is) throws IOException, ClassNotFoundException
        {
            super.readExternal(is);
            _dimensionData = (Map)is.readObject();
            _productCode = (String)is.readObject();
            _description = (String)is.readObject();
            // Brand and sub-brand use UTF strings rather than objects, so they cannot be null on
            // write; writeUTF on a null throws NullPointerException, and nothing below substitutes
            // an empty string for these two.
            _brand = is.readUTF();
            _subBrand = is.readUTF();
            _carryingCost = is.readDouble();         
            _epexAllowed = (String)is.readObject();
            _productionInPacks = (List)is.readObject();
            _forecastInPacks = (List)is.readObject();
            _demandForecastMix = is.readInt();
            _value = is.readDouble();
            _minBatchSize = is.readInt();
            _maxBatchSize = is.readInt();
            _orderIncrement = is.readInt();
            _capsulesTabletsPerPack = is.readInt();
            _minOptOrderFreq = is.readInt();
            _maxOptOrderFreq = is.readInt();
            _throughput = (Map)is.readObject();
            _throughputResources = (Map)is.readObject();
            _epex = is.readBoolean();
            _epexMonthlyAverage = is.readDouble();
            _epexDeviationPercent = is.readDouble();
            _previouslyEpec = is.readBoolean();
            _calculatedEpec = is.readBoolean();
            _eof = is.readInt();
            _doubleEof = is.readDouble();
            // The transit, prep and buffer days are read after _doubleEof and before _eoq, not in
            // declaration order.
            _transitTimeDays = is.readInt();
            _shipmentPrepDays = is.readInt();
            _cycleTimeBuffer = is.readInt();
            _eoq = is.readLong();
            _rythmTimeDemand = is.readDouble();
            _safetyStockDemand = is.readDouble();
            _safetyStockSupply = is.readDouble();
            _otherCycleTimeDemand = is.readDouble();
            _meanDailyDemand = is.readDouble();
            _replinishmentTime = is.readDouble();
            _sqrtReplinishmentTime = is.readDouble();
            _varSupply = is.readDouble();
            _stndDevDemand = is.readDouble();
            _stndDevSales = is.readDouble();
            _zValue = is.readDouble();
            _serviceLevel = is.readDouble();
            _irl = is.readDouble();
            _volumeThreshold = is.readInt();
            _volatilityThreshold = is.readDouble();
            _useEisSafetyStock = is.readBoolean();
            _eisSafetyStockValue = is.readInt();
            _wilsonEof = is.readInt();
            // The ints go Wilson, EPEC, batch, and the longs follow in the same order. This
            // differs from the declaration order, which puts batch before EPEC.
            _epecEof = is.readInt();
            _batchEof = is.readInt();
            _wilsonEoq = is.readLong();
            _epecEoq = is.readLong();
            _batchEoq = is.readLong();
            
            // The fields from here on are read as UTF strings and doubles, so a saved null never
            // reaches them; writeExternal stores an empty string in place of a null for most of
            // them.
            _materialType = is.readUTF();
            _productVersion = is.readUTF();
            _recipeNumber = is.readUTF();
            // Quality time, days of supply and the offset are boxed Doubles filled from primitive
            // reads, so they are never null after reading, even though the field defaults suggest
            // otherwise.
            _qualityTime = is.readDouble();
            _dos = is.readDouble();
            _nmqOffset = is.readDouble();
            _primaryResource = is.readUTF();
            _plantCode = is.readUTF();
            _setupGroup = is.readUTF();
            _setupKey = is.readUTF();
            // Package-after is read before package-until, which is the reverse of the order the
            // fields are declared in; writeExternal uses the same reversed order, and both must
            // keep it.
            _packageAfter = (ShaiCalendar)is.readObject();
            _packageUntil = (ShaiCalendar)is.readObject();
            
            _mergeWith = is.readUTF();
            _fixedEoq = is.readInt();
            _numBatches = is.readInt();
            _resourceAssignment = is.readUTF();
            _precedes = is.readUTF(); 
            
            // Registered after every field is read, so a later conversion pass sees a fully
            // populated map.
            FileConverter.addConvertible(this);
        }

        /**
         * Must stay the exact mirror of readExternal, including the after/until order of the two
         * calendars and the int/long order of the Wilson, EPEC and batch values.
         */
        public void writeExternal(ObjectOutput os) throws IOException
        {
            super.writeExternal(os);
            os.writeObject(_dimensionData);
            os.writeObject(_productCode);
            os.writeObject(_description);
            os.writeUTF(_brand);
            os.writeUTF(_subBrand);
            os.writeDouble(_carryingCost);
            os.writeObject(_epexAllowed);
            os.writeObject(_productionInPacks);
            os.writeObject(_forecastInPacks);
            os.writeInt(_demandForecastMix);
            os.writeDouble(_value);
            os.writeInt(_minBatchSize);
            os.writeInt(_maxBatchSize);
            os.writeInt(_orderIncrement);
            os.writeInt(_capsulesTabletsPerPack);
            os.writeInt(_minOptOrderFreq);
            os.writeInt(_maxOptOrderFreq);
            os.writeObject(_throughput);
            os.writeObject(_throughputResources);
            os.writeBoolean(_epex);
            os.writeDouble(_epexMonthlyAverage);
            os.writeDouble(_epexDeviationPercent);
            os.writeBoolean(_previouslyEpec);
            os.writeBoolean(_calculatedEpec);
            os.writeInt(_eof);
            os.writeDouble(_doubleEof);
            os.writeInt(_transitTimeDays);
            os.writeInt(_shipmentPrepDays);
            os.writeInt(_cycleTimeBuffer);
            os.writeLong(_eoq);
            os.writeDouble(_rythmTimeDemand);
            os.writeDouble(_safetyStockDemand);
            os.writeDouble(_safetyStockSupply);
            os.writeDouble(_otherCycleTimeDemand);
            os.writeDouble(_meanDailyDemand);
            os.writeDouble(_replinishmentTime);
            os.writeDouble(_sqrtReplinishmentTime);
            os.writeDouble(_varSupply);
            os.writeDouble(_stndDevDemand);
            os.writeDouble(_stndDevSales);
            os.writeDouble(_zValue);
            os.writeDouble(_serviceLevel);
            os.writeDouble(_irl);
            os.writeInt(_volumeThreshold);
            os.writeDouble(_volatilityThreshold);
            os.writeBoolean(_useEisSafetyStock);
            os.writeInt(_eisSafetyStockValue);
            os.writeInt(_wilsonEof);
            os.writeInt(_epecEof);
            os.writeInt(_batchEof);
            os.writeLong(_wilsonEoq);
            os.writeLong(_epecEoq);
            os.writeLong(_batchEoq);
            
            // missing strings are written as empty ones
            if(_materialType != null)
                os.writeUTF(_materialType);
            else
                os.writeUTF("");
            if(_productVersion != null)
                os.writeUTF(_productVersion);
            else
                os.writeUTF("");
            if(_recipeNumber != null)
                os.writeUTF(_recipeNumber);
            else
                os.writeUTF("");
            os.writeDouble(_qualityTime);
            os.writeDouble(_dos);
            os.writeDouble(_nmqOffset);
            if(_primaryResource != null) os.writeUTF(_primaryResource);
            else os.writeUTF("");
            if(_plantCode != null) os.writeUTF(_plantCode);
            else os.writeUTF("");
            if(_setupGroup != null) os.writeUTF(_setupGroup);
            else os.writeUTF("");
            if(_setupKey != null) os.writeUTF(_setupKey);
            else os.writeUTF("");
            os.writeObject(_packageAfter);
            os.writeObject(_packageUntil);
            if ( _mergeWith != null )
                os.writeUTF(_mergeWith);
            else
                os.writeUTF("");
            os.writeInt(_fixedEoq);
            os.writeInt(_numBatches);
            // Unlike the strings above, these two have no empty-string fallback, so a null
            // resource assignment or precedes value throws NullPointerException and the stream is
            // left partly written.
            os.writeUTF(_resourceAssignment);
            os.writeUTF(_precedes);

        }
    }
        
    @ConvertedClass("com.drarator.pfizer.data.SkuTask")
    public static class SkuTask implements java.io.Externalizable, FileConverter.Convertible
    {
        private static final long serialVersionUID = -4539675476103097432L;
        
        public java.util.Date _earlyStart, _lateEnd;
        public Long _orderSizePacks;
        
        /**
         * The early start, then the late end, then the order size in packs; any of the three may
         * be null. The task is registered so it can be revisited after the whole file is read.
         */
        public void readExternal( ObjectInput input ) throws java.io.IOException, ClassNotFoundException
        {
            this._earlyStart = (Date)input.readObject();
            this._lateEnd = (Date)input.readObject();
            this._orderSizePacks = (Long)input.readObject();
            FileConverter.addConvertible(this);
        }
        
        public void writeExternal( ObjectOutput output ) throws java.io.IOException
        {
            output.writeObject(_earlyStart);
            output.writeObject(_lateEnd);
            output.writeObject(_orderSizePacks);
        }    
        
        public void manipulateSavedInfo()
        {
        }
    }

	// com.drarator.pfizer.data.ZTableModel
	@ConvertedClass("com.drarator.pfizer.data.ZTableModel")
	public static class ZTableModel implements Externalizable, Convertible {
		private static final long serialVersionUID = -3734296764162203287L;
		/**
		 * _rows is never written or read. After reading it is always the empty list made here.
		 */
		List<ZTableRow> _rows = new LinkedList<ZTableRow>();
		/**
		 * Replaced by the saved list, which may be null.
		 */
		List<Double> _stepSizes = new ArrayList<Double>();
		List<ZTableEntry> _entries = new LinkedList<ZTableEntry>();
		private ZTableModelConfig config;

		public void manipulateSavedInfo() {

		}



		/**
		 * Stream order is step sizes, then entries, then config. readExternal must follow the same
		 * order.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_stepSizes);
			out.writeObject(_entries);
			out.writeObject(config);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			_stepSizes = (List<Double>) in.readObject();
			_entries = (List<ZTableEntry>) in.readObject();
			// config may come back null if a null was written. Nothing here checks it.
			config = (ZTableModelConfig) in.readObject();
			addConvertible(this);
		}





	}





	// com.drarator.pfizer.data.ZTableModelConfig
	@ConvertedClass("com.drarator.pfizer.data.ZTableModelConfig")
	public static class ZTableModelConfig implements Externalizable, Convertible {
		private static final long serialVersionUID = 1743968873136985339L;
		double min;
		double max;
		double largePrecision;
		double lowPrecision;
		public void manipulateSavedInfo() {

		}



		/**
		 * Four raw doubles in a fixed order: min, max, largePrecision, lowPrecision. There is no
		 * length or tag, so adding a field changes the layout for every reader.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(min);
			out.writeDouble(max);
			out.writeDouble(largePrecision);
			out.writeDouble(lowPrecision);
		}

		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			min = in.readDouble();
			max = in.readDouble();
			largePrecision = in.readDouble();
			lowPrecision = in.readDouble();
			addConvertible(this);
		}



	}

	// com.drarator.pfizer.data.ZTableEntry
	@ConvertedClass("com.drarator.pfizer.data.ZTableEntry")
	static class ZTableEntry implements Externalizable, Convertible {
		static final long serialVersionUID = 1169154391190661229L;
		double precisionVal;
		double value;
		int column;
		int row;


		public ZTableEntry() {

		}


		public void manipulateSavedInfo() {

		}



		/**
		 * Row is written before column, although column is declared first. The reader uses the
		 * same row-then-column order.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(precisionVal);
			out.writeDouble(value);
			out.writeInt(row);
			out.writeInt(column);
		}

		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			precisionVal = in.readDouble();
			value = in.readDouble();
			row = in.readInt();
			column = in.readInt();
			addConvertible(this);
		}


	}

	// com.drarator.pfizer.data.ZTableRow
	@SuppressWarnings("serial")
	@ConvertedClass("com.drarator.pfizer.data.ZTableRow")
	public static class ZTableRow implements Externalizable, Convertible {

		double precisionVal;
		List<ZTableEntry> _entries;
		/**
		 * _id is not part of the stream, so a read object always keeps -1.
		 */
		long _id=-1;

		public void manipulateSavedInfo() {

		}

		/**
		 * Only precisionVal and _entries are stored.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(precisionVal);
			out.writeObject(_entries);

		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			precisionVal = in.readDouble();
			_entries = (List<ZTableEntry>) in.readObject();
			addConvertible(this);
		}


	}


	/**
	 * Adds nothing to Activity.
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerActivity")
	public static class PfizerActivity extends Activity {
		private static final long serialVersionUID = 6380232723473498362L;
		
		
	}

	@ConvertedClass("com.drarator.pfizer.model.elements.properties.PfizerActivityPropertyMap")
	public static class PfizerActivityPropertyMap extends ActivityPropertyMap {
		
		public String _ipNumber;

		public List<Pair<String, String>> _userAttributes;
		public List<Identifier> _startDrivers = null;
		
		
		public Identifier _restrictingResource;
		
		public Integer _schedOrder;
		
		public Double _scheduledDuration;
		
		public String _jobStatus;
		
		public ShaiCalendar _actualStart;
		public ShaiCalendar _actualEnd;
		public ShaiCalendar _stableStartDate;
		public ShaiCalendar _stableEndDate;
		
		public ShaiCalendar _lockedStart;
		public ShaiCalendar _lockedEnd;
		
		public List<ResourceAssignment> _lockedResourceAssignments;
		
		
		public Identifier _associatedAct;
		public String _taskType;
		public String _productCode;
		public Double _value;
		public Integer _minBatchSize;
		public Integer _maxBatchSize;
		public Integer _orderIncrement;
		public Integer _capTabPerPack;
		public Boolean _epec;
		public Integer _eof;
		public Integer _orderQuantity;
		public Integer _cycleNumber;
		public String _setupType;
		public Double _dos;
		public String _setupGroup;
		public String _setupKey;
		/**
		 * _numBatches and _fixedEoq start at 1 and 0 but are always overwritten by readExternal.
		 */
		private Integer _numBatches =1;
		private Integer _fixedEoq =0;
		
		
		private static final long serialVersionUID = 4715006304262150788L;

		/**
		 * Layout: the superclass data first, then 32 objects in this exact order. Every field is
		 * written as an object, so each may be null, and boxed numbers keep their null-ness.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			stream.writeObject(_ipNumber);
			stream.writeObject(_userAttributes);
			stream.writeObject(_startDrivers);
			stream.writeObject(_restrictingResource);
			stream.writeObject(_schedOrder);
			stream.writeObject(_scheduledDuration);
			stream.writeObject(_jobStatus);
			stream.writeObject(_actualStart);
			stream.writeObject(_actualEnd);
			stream.writeObject(_stableStartDate);
			stream.writeObject(_stableEndDate);
			stream.writeObject(_lockedStart);
			stream.writeObject(_lockedEnd);
			stream.writeObject(_lockedResourceAssignments);
			stream.writeObject(_associatedAct);
			stream.writeObject(_taskType);
			stream.writeObject(_productCode);
			stream.writeObject(_value);
			stream.writeObject(_minBatchSize);
			stream.writeObject(_maxBatchSize);
			stream.writeObject(_orderIncrement);
			stream.writeObject(_capTabPerPack);
			stream.writeObject(_epec);
			stream.writeObject(_eof);
			stream.writeObject(_orderQuantity);
			stream.writeObject(_cycleNumber);
			stream.writeObject(_setupType);
			stream.writeObject(_dos);
			stream.writeObject(_setupGroup);
			stream.writeObject(_setupKey);
			// _fixedEoq comes before _numBatches in the stream, the reverse of their declaration
			// order. The reader mirrors this order.
			stream.writeObject(_fixedEoq);
			stream.writeObject(_numBatches);
		}



		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException,
		ClassNotFoundException {
			// The superclass must read its part first, because it was written first.
			super.readExternal(stream);
			_ipNumber = (String) stream.readObject();

			_userAttributes= (List<Pair<String, String>>) stream.readObject();
			
			_startDrivers = (List<Identifier>) stream.readObject();
			
			_restrictingResource = (Identifier) stream.readObject();
			
			_schedOrder = (Integer) stream.readObject();
			_scheduledDuration = (Double) stream.readObject();
			_jobStatus = (String) stream.readObject();
			
			_actualStart = (ShaiCalendar) stream.readObject();
			_actualEnd = (ShaiCalendar) stream.readObject();
			_stableStartDate = (ShaiCalendar) stream.readObject();
			_stableEndDate = (ShaiCalendar) stream.readObject();
			
			_lockedStart = (ShaiCalendar) stream.readObject();
			_lockedEnd = (ShaiCalendar) stream.readObject();
			
			_lockedResourceAssignments = (List<ResourceAssignment>) stream.readObject();
			
			_associatedAct = (Identifier) stream.readObject();
			_taskType = (String) stream.readObject();
			_productCode = (String) stream.readObject();
			
			_value = (Double) stream.readObject();
			_minBatchSize = (Integer) stream.readObject();
			_maxBatchSize = (Integer) stream.readObject();
			_orderIncrement = (Integer) stream.readObject();
			_capTabPerPack = (Integer) stream.readObject();
			_epec = (Boolean) stream.readObject();
			_eof = (Integer) stream.readObject();
			_orderQuantity = (Integer) stream.readObject();
			
			_cycleNumber = (Integer) stream.readObject();
			_setupType = (String) stream.readObject();
			_dos = (Double) stream.readObject();
			_setupGroup = (String) stream.readObject();
			_setupKey = (String) stream.readObject();

			_fixedEoq = (Integer) stream.readObject();
			// This is the last field, and the object is registered only after it.
			_numBatches = (Integer) stream.readObject();
			addConvertible(this);
		}




		

		
	}



	/**
	 * An element subclass with no fields of its own.
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.Machine")
	public static class Machine extends PfizerElement {
		private static final long serialVersionUID = 5363397089396344477L;		

	}

	@ConvertedClass("com.drarator.pfizer.model.elements.properties.MachinePropertyMap")
	public static class MachinePropertyMap extends ModelElementPropertyMap {
		private static final long serialVersionUID = -364310058534795645L;
		/**
		 * The instance initializer below sets these fields before any constructor body runs.
		 */
		protected String name;
		protected Identifier resourceId;
		protected String epex;
		protected String setupType;
		protected Double meanManHoursDownTime;
		protected Integer capacity;
		protected Double maxOpCapacity;
		protected Double capacityLimit;
		protected Map<String, Double> changeoverManhours;
		protected Map<String, Double> changeoverDowntime;
		protected Double rampUpTime;
		protected Double maintCapacity;
		protected Integer prodTimeBetweenMaint;
		protected Double forcedCleaningTime;
		private Integer _machineId;

		{
			// These defaults hold only until readExternal replaces every listed field.
			name = "Unitiliazed";
			epex = "NO";
			setupType = "";
			// meanManHoursDownTime defaults to -1.0, while the other numeric defaults are zero or
			// positive.
			meanManHoursDownTime = new Double(-1.0);
			capacity = new Integer(0);
			maxOpCapacity = new Double(0.0);
			capacityLimit = new Double(0.0);
			changeoverManhours = new HashMap<String, Double>();
			changeoverDowntime = new HashMap<String, Double>();
			rampUpTime = new Double(0.0);
			maintCapacity = new Double(0.0);
			prodTimeBetweenMaint = new Integer(0);
			// For example, forcedCleaningTime is 0.05 until it is read.
			forcedCleaningTime = new Double(0.05);
			_machineId = new Integer(0);
		}

		public MachinePropertyMap() {

		}


		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput input) throws IOException,
		ClassNotFoundException {
			super.readExternal(input);			
			name = (String) input.readObject();
			resourceId = (Identifier) input.readObject();
			epex = (String) input.readObject();
			setupType = (String) input.readObject();
			// Primitive reads autobox into the Integer and Double fields. On write, those fields
			// are unboxed, so a null in any of them throws NullPointerException.
			capacity = input.readInt();
			maxOpCapacity = input.readDouble();
			capacityLimit = input.readDouble();
			changeoverManhours = (Map<String, Double>) input.readObject();
			changeoverDowntime = (Map<String, Double>) input.readObject();
			rampUpTime = input.readDouble();
			maintCapacity = input.readDouble();
			prodTimeBetweenMaint = input.readInt();
			forcedCleaningTime = input.readDouble();
			_machineId = input.readInt();
			// meanManHoursDownTime is stored last, after _machineId, not where it is declared.
			meanManHoursDownTime = input.readDouble();
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput output) throws IOException {
			super.writeExternal(output);			
			output.writeObject(name);
			output.writeObject(resourceId);
			output.writeObject(epex);
			output.writeObject(setupType);
			// Unboxes capacity, so it must be non-null.
			output.writeInt(capacity);
			output.writeDouble(maxOpCapacity);
			output.writeDouble(capacityLimit);
			output.writeObject(changeoverManhours);
			output.writeObject(changeoverDowntime);
			output.writeDouble(rampUpTime);
			output.writeDouble(maintCapacity);
			output.writeInt(prodTimeBetweenMaint);
			output.writeDouble(forcedCleaningTime);
			output.writeInt(_machineId);
			output.writeDouble(meanManHoursDownTime);
		}



	}







	@ConvertedClass("com.drarator.pfizer.model.elements.properties.CockpitDataPropertyMap")
	public static class CockpitDataPropertyMap extends InheritablePropertyMap {

		private static final long serialVersionUID = -7516921483356033947L;
		protected String descriptiveLabel;
		protected Integer monthlyAmountThreshold;
		protected Double monthlyStdThreshold;
		protected Double costPerHour;
		protected Double defaultChangeoverValue;
		protected Double defaultDowntimeValue;
		protected boolean forceMonthlyEOF;
		protected Double changeOverReservePct;
		protected Double nonEpecCapacityLimitPct;
		protected String startingChangeoverTypeLabel;
		protected ShaiCalendar salesStartDate;
		protected ShaiCalendar forecastStartDate;
		protected String location;
		protected String subSite;
		protected String currency;
		protected List<String> brands;
		protected List<String> filters;
		protected Double defaultTargetUtilization;
		protected Double defaultMeanManHoursForChangeOver;
		protected Integer defaultShipmentPrepTime;
		protected Double defaultServiceLevel;
		protected Integer defaultCycleTime;
		protected Integer defaultMinimumOrderFrequency;
		protected Integer defaultMaximumOrderFrequency;
		protected ZTableModel _ztable;
		protected Double _carryingCost;
		/**
		 * A raw int with no initializer, so it is 0 until read.
		 */
		private int _forcedMonthlyValue;
		private Double defaultCleaningAllowance;
		private Double defaultNMQTime;
		private Double defaultQualityTime;
		private String _scheduleSettings; 
		private ShaiCalendar rhythmWheelDate;


		{
			descriptiveLabel = "";
			// For example, monthlyAmountThreshold is 75000 and defaultServiceLevel is 0.99. All of
			// these defaults are replaced on read.
			monthlyAmountThreshold = new Integer(75000);
			monthlyStdThreshold = new Double(0.35);
			costPerHour = new Double(29.13);
			defaultChangeoverValue = new Double(0.0);
			defaultDowntimeValue = new Double(0.0);
			changeOverReservePct = new Double(0.0);
			nonEpecCapacityLimitPct = new Double(0.0);
			startingChangeoverTypeLabel = "";
			salesStartDate = new ShaiCalendar();
			forecastStartDate = new ShaiCalendar();
			location = "";
			subSite = "";
			currency = "";
			brands = new ArrayList<String>();
			filters = new ArrayList<String>();
			defaultTargetUtilization = 0.00;
			defaultMeanManHoursForChangeOver = new Double(32.0);
			defaultShipmentPrepTime = new Integer(1);
			defaultServiceLevel = new Double(0.99);
			defaultCycleTime = new Integer(1);
			defaultMinimumOrderFrequency = new Integer(1);
			defaultMaximumOrderFrequency = new Integer(12);
			_ztable = null;
			_carryingCost = new Double(.05);
			defaultCleaningAllowance = new Double(0.0);
			defaultNMQTime = 7.0;
			defaultQualityTime = 1.0;
			_scheduleSettings = "default";
		}


		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput input) throws IOException,
		ClassNotFoundException {
			super.readExternal(input);			
			descriptiveLabel = (String) input.readObject();
			monthlyAmountThreshold = (Integer) input.readObject();
			monthlyStdThreshold = (Double) input.readObject();
			costPerHour = (Double) input.readObject();
			defaultChangeoverValue = (Double) input.readObject();
			defaultDowntimeValue = (Double) input.readObject();
			// forceMonthlyEOF is a primitive boolean, so it is written with writeBoolean rather
			// than as an object.
			forceMonthlyEOF = input.readBoolean();
			changeOverReservePct = (Double) input.readObject();
			nonEpecCapacityLimitPct = (Double) input.readObject();
			startingChangeoverTypeLabel = (String) input.readObject();
			salesStartDate = (ShaiCalendar) input.readObject();
			forecastStartDate = (ShaiCalendar) input.readObject();
			// rhythmWheelDate sits between forecastStartDate and location in the stream, whatever
			// its declaration position.
			rhythmWheelDate  = (ShaiCalendar) input.readObject();
			location = (String) input.readObject();
			subSite = (String) input.readObject();
			currency = (String) input.readObject();
			_carryingCost= (Double) input.readObject();
			// _forcedMonthlyValue is a primitive int and is read in the middle of the object
			// fields.
			_forcedMonthlyValue = input.readInt();
			brands = (List<String>) input.readObject();
			filters = (List<String>) input.readObject();
			// From here to defaultNMQTime the fields are primitives. Their boxed fields must be
			// non-null when written, or unboxing throws.
			defaultTargetUtilization = input.readDouble();
			defaultMeanManHoursForChangeOver = input.readDouble();
			defaultShipmentPrepTime = input.readInt();
			defaultServiceLevel = input.readDouble();
			defaultCycleTime = input.readInt();
			defaultMinimumOrderFrequency = input.readInt();
			defaultMaximumOrderFrequency= input.readInt();
			defaultCleaningAllowance = input.readDouble();
			// Quality time is read before NMQ time, the reverse of the initializer's order. Only
			// the stream order matters.
			defaultQualityTime = input.readDouble();
			defaultNMQTime = input.readDouble();
			_scheduleSettings = (String) input.readObject();
			// _ztable is read last and may be null, as its default is.
			_ztable = (ZTableModel) input.readObject();
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput output) throws IOException {
			super.writeExternal(output);			
			output.writeObject(descriptiveLabel);
			output.writeObject(monthlyAmountThreshold);
			output.writeObject(monthlyStdThreshold);
			output.writeObject(costPerHour);
			output.writeObject(defaultChangeoverValue);
			output.writeObject(defaultDowntimeValue);
			output.writeBoolean(forceMonthlyEOF);
			output.writeObject(changeOverReservePct);
			output.writeObject(nonEpecCapacityLimitPct);
			output.writeObject(startingChangeoverTypeLabel);
			output.writeObject(salesStartDate);
			output.writeObject(forecastStartDate);
			output.writeObject(rhythmWheelDate);
			output.writeObject(location);
			output.writeObject(subSite);
			output.writeObject(currency);
			output.writeObject(_carryingCost);
			output.writeInt(_forcedMonthlyValue);
			output.writeObject(brands);
			output.writeObject(filters);
			output.writeDouble(defaultTargetUtilization);
			output.writeDouble(defaultMeanManHoursForChangeOver);
			output.writeInt(defaultShipmentPrepTime);
			output.writeDouble(defaultServiceLevel);
			output.writeInt(defaultCycleTime);
			output.writeInt(defaultMinimumOrderFrequency);
			output.writeInt(defaultMaximumOrderFrequency);
			output.writeDouble(defaultCleaningAllowance);
			output.writeDouble(defaultQualityTime);
			output.writeDouble(defaultNMQTime);
			output.writeObject(_scheduleSettings);
			output.writeObject(_ztable);
		}


	}



	/**
	 * Adds nothing to Inheritable.
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.CockpitData")
	public static class CockpitData extends Inheritable {
		private static final long serialVersionUID = -6293657203326129562L;
	}




	/**
	 * Adds nothing to Inheritable; Machine builds on it.
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerElement")
	public static class PfizerElement extends Inheritable {
		private static final long serialVersionUID = -3405113733516870986L;
	}




	/**
	 * Adds nothing to Resource.
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerResource")
	public static class PfizerResource extends Resource {
		private static final long serialVersionUID = 516285624759068067L;
	}

	/**
	 * Adds nothing to SchedulingGlobalInfoElement.
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerGlobalInfoElement")
	public static class PfizerGlobalInfoElement extends SchedulingGlobalInfoElement {
		public static final long serialVersionUID = 5186473681209857046L;
	}

	/**
	 * Adds nothing to Flow, so it also gets Flow's user-attribute move.
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerFlow")
	public static class PfizerFlow extends Flow {
		private static final long serialVersionUID = 8382329704614372799L;
	}

	@ConvertedClass("com.drarator.pfizer.model.elements.ChangeOver")
	public static class ChangeOver implements Externalizable, Convertible {
		private static final long serialVersionUID = 6410593003060724641L;
		protected String name;
		protected Integer ssNum;
		protected String label;
		protected Double estPctUsed;
		protected List<String> dimensionsRequired;
		/**
		 * COMBO_ID is static and never serialized.
		 */
		protected static long COMBO_ID = 1;

		/**
		 * _id is not part of the stream and stays null after reading.
		 */
		private Long _id = null;


		{
			name = new String();
			ssNum = new Integer(-1);
			label = new String();
			estPctUsed = new Double(0.0);
			dimensionsRequired = new ArrayList<String>();
		}

		

		@Override
		public void manipulateSavedInfo() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// writeUTF throws on a null name or label, and on text whose modified UTF-8 form
			// exceeds 65535 bytes. ssNum and estPctUsed are objects and may be null.
			out.writeUTF(name);
			out.writeObject(ssNum);
			out.writeUTF(label);
			out.writeObject(estPctUsed);
			// The count comes first so the reader knows how many UTF strings follow. An empty list
			// writes only 0.
			out.writeInt(dimensionsRequired.size());
			for (String dim : dimensionsRequired) {
				out.writeUTF(dim);
			}
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			name = in.readUTF();
			ssNum = (Integer) in.readObject();
			label= in.readUTF();
			estPctUsed = (Double) in.readObject();
			// Reading appends to the list made by the initializer, so the result keeps the stream
			// order, including duplicates.
			int numDimensions = in.readInt();
			for (int i = 0; i < numDimensions; i++) {
				String dimStr = in.readUTF();
				addRequiredDimensionElement(dimStr);
			}
			addConvertible(this);
		}


		/**
		 * Appends without checking for duplicates.
		 */
		public void addRequiredDimensionElement(String el) {
			dimensionsRequired.add(el);
		}
	}

	@ConvertedClass("com.drarator.pfizer.model.elements.ChangeOverMatrix")
	public static class ChangeOverMatrix implements Externalizable, Convertible {
		private static final long serialVersionUID = 2862779685122536556L;
		/**
		 * The three lookup tables are not in the stream and stay null after reading.
		 */
		private Map<String, ChangeOver> _labelTable;
		private Map<String, ChangeOver> _nameTable;
		private Map<Integer, ChangeOver> _integerTable;
		private List<Integer> _orderList = new ArrayList<Integer>();
		private List<ChangeOver> _changeOverList = new ArrayList<ChangeOver>();
		private String _descriptions = "Some Matrix";

		/**
		 * Neither matrixId nor _descriptions is saved, so both keep their initial values after
		 * reading.
		 */
		public Long matrixId = new Long(-1); 

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			// The count is the size of the change-over list, but the keys come from _orderList.
			// The reader reads that count of keys, then that count of objects, so both lists must
			// be the same length.
			out.writeInt(ChangeOvers().size());
			for (Integer orderKey : _orderList) {
				out.writeInt(orderKey);
			}

			// Change-overs come after all order keys, as objects, so shared instances keep their
			// identity within one stream.
			for (ChangeOver co : ChangeOvers()) {
				out.writeObject(co);
			}
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
			int numChangeOvers = in.readInt();
			for (int i = 0; i < numChangeOvers; i++) {
				// Each key is appended, so repeated keys are kept.
				addOrderLabel(in.readInt());
			}
			for (int i = 0; i < numChangeOvers; i++) {
				ChangeOver over = (ChangeOver) in.readObject();
				// addChangeOver skips an object already in the list. A repeated instance is read
				// but not stored twice.
				addChangeOver(over);
			}
			addConvertible(this);
		}


		/**
		 * Returns the live list, not a copy. Adding to it changes the matrix.
		 */
		public Collection<ChangeOver> ChangeOvers() {
			return _changeOverList;
		}

		public void addChangeOver(ChangeOver over) {
			// contains uses equals. ChangeOver does not override it here, so only the same
			// instance counts as a duplicate.
			if (!_changeOverList.contains(over)) {
				_changeOverList.add(over);
			}
		}

		public void addOrderLabel(Integer idKey) {
			_orderList.add(idKey);
		}
		@Override
		public void manipulateSavedInfo() {
		}
	}
}
