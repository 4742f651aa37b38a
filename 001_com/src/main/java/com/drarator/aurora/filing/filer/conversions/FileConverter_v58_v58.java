/*
 * Holds one class per stored class of a saved model, each reading and writing exactly the field
 * sequence of that record, so a stream can be read into these objects and written back unchanged.
 * Reads nest: a DomainModel reads its dispenser and ObjectModel, which reads an ElementMap of
 * ModelElements, each with a PropertyMap. The PropertyMap subclasses call super.readExternal first
 * and then append their own fields. Most readers pass the finished object to addConvertible, and
 * ModelElement also indexes itself in the static _elementMap, which cleanup replaces between
 * files. convertBooleans and the two PersistentBooleanPropConverter tables move packed boolean
 * values between layouts.
 */
package com.drarator.aurora.filing.filer.conversions;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.GenericProperty;
import com.drarator.aurora.util.TypedValue;
import com.drarator.aurora.util.machine.State;
import com.drarator.boeing.model.elements.ActivityCSHistory.ORIGIN;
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

/**
 * Same-version converter for the v58 layout: every class reads and writes v58 exactly, so a step in
 * which only another domain changes version passes the core data through unchanged. v58 differs
 * from v57 in the ingrained property's class name, the user attributes at the end of the
 * schedulable map, and the five activity fields at the end of the activity map.
 */
public class FileConverter_v58_v58 extends FileConverter {

    /**
     * One logger shared by every nested class here. Read failures that are caught and logged go
     * through it, while debug traces go to standard output only when DEBUG_CONVERSION is set.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(FileConverter_v58_v58.class);

    @Override
    protected void cleanup() {
    	super.cleanup();
    	// Reset after super.cleanup() so the element index starts empty for the next file.
    	_elementMap = new HashMap<Identifier, ModelElement>();
    }

    /**
     * Moves each boolean the previous layout knows about into the new layout's bit positions.
     * Properties unknown to prevBooleanState are dropped, and every new bit not set here stays 0,
     * because the result starts from 0.
     */
    public static long convertBooleans( Class clazz, long booleans, PersistentBooleanPropConverter prevBooleanState, PersistentBooleanPropConverter newBooleanState) {
    	// Each name known to the old table is read at its old position and written at its new one.
    	// For example, if prevBooleanState puts a name at 4 and newBooleanState puts it at 6, a
    	// set bit 4 in booleans comes out as a set bit 6, and bit 4 stays clear.
    	long oldBooleans = booleans;
    	long newBooleans = 0;
   		// Only names the old table lists for clazz are visited. Any stored bit the old table does
   		// not name has no way into the result.
   		Set<String> knownProps = prevBooleanState.getKnownProperties(clazz);
   		for (String prop : knownProps) {
   			boolean oldVal = prevBooleanState.getProperty(clazz, oldBooleans, prop);
   			// setProperty returns the updated long rather than changing it in place, so the result
   			// must be assigned back on every pass.
   			newBooleans = newBooleanState.setProperty(clazz, newBooleans, prop, oldVal);
   		}
    	return newBooleans;
    }
    
    /**
     * The top of the saved model. It holds the id dispenser, which is static and so shared by
     * every instance, and this instance's object model. The two are read and written as a pair in
     * a fixed order.
     */
    @ConvertedClass("com.drarator.aurora.model.DomainModel")
	public static class DomainModel implements Convertible, Externalizable {
		public final void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			// The trace goes to standard output, not LOGGER, and is printed only when
			// DEBUG_CONVERSION is set. The same pattern appears at the top of most readers in this
			// file.
			if( DEBUG_CONVERSION )
				System.out.println( "Processing " + this.getClass().getName() );
			// The dispenser is read before the object model, matching the order writeExternal
			// uses.
			try {
				_idDispenser = (IdDispenser) stream.readObject();
				_domainModel = (ObjectModel) stream.readObject();
			} catch (ClassNotFoundException cnfe) {
				// Only a missing class is caught. The field not yet read stays null, and the
				// object is still passed to addConvertible below. Any IOException propagates to
				// the caller.
				LOGGER.error( "Could not find class", cnfe );
			}
			
			FileConverter.addConvertible( this );
		}

		/**
		 * Writes the static dispenser, so every DomainModel written in one run writes the
		 * dispenser that was read last.
		 */
		public final void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_idDispenser);
			stream.writeObject(_domainModel);
		}

		public void manipulateSavedInfo() {
		}

		/**
		 * The model content. It is per instance, unlike _idDispenser.
		 */
		protected ObjectModel _domainModel;

		/**
		 * Static, so every DomainModel shares one dispenser, and the last one read replaces it for
		 * all instances.
		 */
		private static IdDispenser _idDispenser = null;

		public static final long serialVersionUID = -8201870041890986598L;
	}
    
    /**
     * Adds no stored fields, so its record is exactly DomainModel's two objects. Only its version
     * id differs.
     */
    @ConvertedClass("com.drarator.aurora.model.SchedulingDomainModel")
	public static class SchedulingDomainModel extends DomainModel {
						    	
		public void manipulateSavedInfo() {
		}
    	
		static final long serialVersionUID = 8429320947620106259L;
	}
	/**
	 * Stand-in for the saved ObjectModel version, read from the stored externalizable data.
	 * Should have fields that match exactly the externalized fields - including field names and types
	 */
	@ConvertedClass("com.drarator.aurora.model.SchedulingObjectModel")
	public static class SchedulingObjectModel extends ObjectModel
	{
		public static final long serialVersionUID = -8215121180399707916L;

		/**
		 * Public no-argument constructor. Externalizable reading creates the object with it before
		 * readExternal runs.
		 */
		public SchedulingObjectModel(){}
		/**
		 * Builds a model from an existing ElementMap by copying each Identifier to ModelElement
		 * entry into a new map. The new map is therefore separate from em's map, although the
		 * ModelElement objects themselves are shared. An empty em yields an empty model.
		 */
		public SchedulingObjectModel(ElementMap em)
		{
			// Both the wrapper and its inner HashMap are built here, since a new ElementMap has no
			// map of its own until one is assigned.
			_elements = new ElementMap();
			_elements._elements = new HashMap<Identifier, ModelElement>();
			// The raw entry set is iterated as Object, so nothing is checked until the cast on the
			// next line.
			for(Object o : em._elements.entrySet()){
				// The cast is unchecked, so em._elements is expected to hold only Identifier keys
				// and ModelElement values.
				Map.Entry<Identifier, ModelElement> entry = (Map.Entry<Identifier, ModelElement>)o;
				// Keys and elements are shared with em, so a change to an element through either
				// model shows in both. Only the map structure is separate.
				_elements._elements.put(entry.getKey(), entry.getValue());
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.ObjectModel")
	public static class ObjectModel implements Convertible, Externalizable {

		/**
		 * Reads the single ElementMap that holds every element of the model. Subclasses such as
		 * SchedulingObjectModel add no fields, so they all share this one-object record.
		 */
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());

			// If reading the element map fails, the exception goes to the central handler and
			// _elements stays null. The object is still registered below.
			try {
				_elements = (ElementMap) stream.readObject();
			} catch (Exception e) {
				CentralExceptionHandler.forServer().handleException(e);
			}

			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			// Writes _elements as it is, so a model whose read failed writes null in this slot.
			stream.writeObject(_elements);
		}

		@Override
		public void manipulateSavedInfo() {
		}

		/**
		 * The element map. It is null until it is read or built by the SchedulingObjectModel
		 * constructor.
		 */
		protected ElementMap _elements;

		public static final long serialVersionUID = -1801205629L;

	}
    
    /**
     * Wraps the id-to-element HashMap of a model. It is one object in the stream, so all elements
     * are read as part of it, each through ModelElement.readExternal.
     */
    @ConvertedClass("com.drarator.aurora.model.ElementMap")
    public static class ElementMap implements Convertible, Externalizable {
        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
        	// On a missing class _elements stays null, and putElement would then throw a
        	// NullPointerException.
        	try {
				// The unchecked cast only checks that the object is a HashMap. Wrong key or value
				// types show up only when entries are used.
				_elements = (HashMap<Identifier, ModelElement>) stream.readObject();
			} catch (ClassNotFoundException cnfe) {
				LOGGER.error( "Could not find class", cnfe );
			}
	    	
        	FileConverter.addConvertible( this );
        }

	    public void writeExternal( ObjectOutput stream ) throws IOException
        {
        	stream.writeObject( _elements );
        }
        
		public void manipulateSavedInfo(){
    	}

		/**
		 * An element stored under an equal id is replaced. Identifier equality depends only on
		 * _id, so two different Identifier objects with the same number count as the same key.
		 */
		public void putElement( Identifier id, ModelElement el ) {
			_elements.put( id, el );
		}

		/**
		 * Returns the live map, not a copy, so changes made through it go straight into this
		 * ElementMap.
		 */
		public HashMap<Identifier, ModelElement> getElements() { return _elements; } 

		public static final long serialVersionUID = -1955921335L;
        /**
         * Has no initializer, so it is null until readExternal, or the SchedulingObjectModel
         * constructor, assigns it.
         */
        protected HashMap<Identifier, ModelElement> _elements;
    }

    /**
     * Static lookup from id to element, filled as elements are read. cleanup() swaps in a new
     * empty map so one file's elements do not carry over into the next conversion.
     */
    static Map<Identifier, ModelElement> _elementMap = new HashMap<Identifier, ModelElement>();
    /**
     * Base of every stored model element. It reads a PropertyMap and an id, and its subclasses
     * differ only in which PropertyMap type createSpecificPropertyMap returns and what
     * transferProperties moves into it.
     */
    @ConvertedClass("com.drarator.aurora.model.ModelElement")
    public static class ModelElement implements Convertible, Externalizable {
        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
        	try {
				// If this read throws, _id is never read and stays null. _properties keeps the
				// empty PropertyMap from its initializer, because the assignment never happened.
				_properties = (PropertyMap) stream.readObject();
				_id = (Identifier) stream.readObject();
			} catch (Exception cnfe) {
				LOGGER.error( "Could not find class", cnfe );				
			}

        	// Registration comes before the index put below, and both happen even when the read
        	// above failed.
        	FileConverter.addConvertible( this );
	    	// The element is indexed by id in the shared static map even if the read failed; in
	    	// that case _id can be null, and HashMap accepts it as a key. A later element with the
	    	// same id replaces the earlier entry.
	    	_elementMap.put( _id, this );
        }

	    public void writeExternal( ObjectOutput stream ) throws IOException
        {
	    	stream.writeObject( _properties );
	    	stream.writeObject( _id );
        }

	    /**
	     * A null value matches any type, and an aggregate must hold a List whatever its element
	     * type. Type names not listed here are accepted without a check.
	     */
	    protected boolean checkValType( ElementProperty prop, String targetTypeInternal ) {
	    	if( prop._value == null ) return true;
	    	if( prop._isAggregate ) return ( prop._value instanceof List );
	    	
	    	// Only this type is matched by prefix, so any type name starting with "SHAICalendar"
	    	// needs a ShaiCalendar value. The checks below use equals, so a name such as "Double2"
	    	// matches none of them and falls through to true.
	    	if( targetTypeInternal.startsWith( "SHAICalendar" ) ) return ( prop._value instanceof ShaiCalendar );
	    	if( targetTypeInternal.equals( "Double" ) || targetTypeInternal.equals( "Duration" ) || targetTypeInternal.equals( "FlowTime" ) ) return ( prop._value instanceof Double );
	    	// "String" must match exactly, but any name starting with "Enumeration" also needs a
	    	// String value.
	    	if( targetTypeInternal.equals( "String" ) || targetTypeInternal.startsWith( "Enumeration" ) ) return ( prop._value instanceof String );
	    	if( targetTypeInternal.equals( "Boolean" ) ) return ( prop._value instanceof Boolean );
	    	// References to other elements are stored as Identifier values, so these three type
	    	// names need an Identifier rather than the element itself.
	    	if( targetTypeInternal.equals( "Activity" ) || targetTypeInternal.equals( "Flow" ) || targetTypeInternal.equals( "Resource" ) ) return ( prop._value instanceof Identifier );
	    	return true;
	    }
	    
	    /**
	     * The default property always replaces the stored entry of the same name. The stored value
	     * is carried over only when checkValType accepts it for the default's type; otherwise the
	     * default's value is kept.
	     */
	    protected void tryAddProperty( ElementProperty defaultProp ) {
	    	// Example: a stored "duration" holding 2.5 and a default of type "Duration". The
	    	// Double passes checkValType, so the default takes 2.5. If the stored value were a
	    	// String, the default would keep its own value.
	    	if( _properties._properties.get( defaultProp._name ) != null ) {
	    		ElementProperty currProp = _properties._properties.get( defaultProp._name );
	    		if( checkValType( currProp, defaultProp._type ) ) {
			    	defaultProp._value = currProp._value;
	    		}
	    	}
	    	// The default property object goes into the map, not the stored one, so the stored
	    	// entry's flags, aggregate marker and type are dropped. At most its value survives.
	    	_properties._properties.put( defaultProp._name, defaultProp );
	    }
	    
		public Identifier getId() {
			return _id;
		}

		public void manipulateSavedInfo() {
		}

		/**
		 * transferProperties runs first so subclasses can move, or remove with getAndRemoveProp,
		 * the entries they handle. Every entry still left is then copied across and overwrites any
		 * newMap entry with the same key.
		 */
		protected void replacePropertyMapWithSpecificType() {
			// The new map comes from the subclass, so its concrete type follows the element's
			// class. For example, a TemporalConstraint gets a TemporalConstraintPropertyMap.
			PropertyMap newMap = createSpecificPropertyMap();
			transferProperties( newMap );
			// add any remaining properties
			for( String key : _properties._properties.keySet() ) {
				newMap._properties.put( key, _properties._properties.get( key ) );
			}
			// From here on, _properties is the subclass map type, and the old PropertyMap object
			// is no longer referenced by this element.
			_properties = newMap;
		}

		/**
		 * Subclasses override this to pick their own map type. ModelElement and any subclass that
		 * does not override it get a plain ModelElementPropertyMap.
		 */
		protected PropertyMap createSpecificPropertyMap() {
			return new ModelElementPropertyMap();
		}

		/**
		 * The base moves nothing, so without an override every entry reaches the new map only
		 * through the copy loop in replacePropertyMapWithSpecificType.
		 */
		protected void transferProperties( PropertyMap newMap ) {
		}
	    
	    /**
	     * Removing the entry keeps it from being copied a second time by
	     * replacePropertyMapWithSpecificType. A missing name returns null.
	     */
	    protected ElementProperty getAndRemoveProp( String propName ) {
	    	ElementProperty prop = _properties._properties.get( propName );
	    	_properties._properties.remove( propName );
	    	return prop;
	    }
	    
	    /**
	     * A property missing from the map gives null here instead of throwing, which lets the
	     * typed getters below fall back to their defaults.
	     */
	    protected Object getPropValue( ElementProperty prop ) {
	    	return (prop != null ? prop._value : null);
	    }
		
		/**
		 * A missing property or null value reads as false; a value of another type throws
		 * ClassCastException.
		 */
		protected boolean getBoolValue( ElementProperty prop ) {
			// The cast happens before the null check, so a Boolean, or null, is required. A stored
			// String "true", for example, throws ClassCastException.
			Boolean val = (Boolean) getPropValue( prop );
			return ( val == null ? false : val.booleanValue() );
		}
		
		/**
		 * A missing property or null value reads as 0; the value must be an Integer.
		 */
		protected int getIntValue( ElementProperty prop ) {
			Integer val = (Integer) getPropValue( prop );
			return ( val == null ? 0 : val.intValue() );
		}
		
		/**
		 * A missing property or null value reads as 0.0.
		 */
		protected double getDoubleValue( ElementProperty prop ) {
			Double val = (Double) getPropValue( prop );
			return ( val == null ? Double.valueOf( 0 ).doubleValue() : val.doubleValue() );
		}

		/**
		 * A missing property reads as no flags set.
		 */
		protected int getFlagValue( ElementProperty prop ) {
			return ( prop != null ? prop._flags : 0 );
		}
		
		public static final long serialVersionUID = 1138648219L;
        protected PropertyMap _properties = new PropertyMap();
        protected Identifier _id;
        /**
         * Returns the live entry, so changing its value or flags changes this element. A missing
         * name returns null.
         */
        public ElementProperty getProperty(String name) { return _properties._properties.get( name ); }
		/**
		 * Throws NullPointerException if no property of that name exists; it never creates one.
		 */
		public void setProperty( String name, Object val ) { getProperty( name )._value = val; }
	}

    
    /**
     * One named, typed value in a property map, with an aggregate marker and an int of flags. Only
     * the low NUM_FLAGS bits of the flags travel in the stream.
     */
    @ConvertedClass("com.drarator.aurora.model.ElementProperty")
    public static class ElementProperty implements Convertible, Externalizable {

    	public ElementProperty() {
    	}
    	
    	/**
    	 * The other constructors chain to this one, so every property built in code starts with
    	 * all flags clear until the five-argument form sets them.
    	 */
    	public ElementProperty( String name, String type, boolean isAggregate ) {
    		_name = name;
    	    _type = type;
    	    _isAggregate = isAggregate;
    	    _flags = 0;
    	}

    	public ElementProperty( String name, String type, boolean isAggregate, Object propValue ) {
    		this( name, type, isAggregate );
    	    _value = propValue;
    	}

    	/**
    	 * Sets the whole flag word at once. Bits above NUM_FLAGS - 1 are kept in memory but are
    	 * not written.
    	 */
    	public ElementProperty( String name, String type, boolean isAggregate, Object propValue, int flags ) {
    		this( name, type, isAggregate, propValue );
    		_flags = flags;
    	}
    	
        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
        	// The read order of name, type, aggregate flag, value and flag BitSet must match
        	// writeExternal exactly. If any step throws, the error is only logged and the fields
        	// not yet read keep their defaults.
        	try {
				_name = (String) stream.readObject();
				// Names and types are interned so the many repeated property names and type
				// strings share one instance; null is allowed and left as is.
				if( _name != null ) {
					_name = _name.intern();
				}
				_type = (String) stream.readObject();
				if( _type != null ) { 
					_type = _type.intern();
				}
				_isAggregate = stream.readBoolean();
				// The value may be any serializable object. For an aggregate it is a List, which
				// is why the interning below skips aggregates.
				_value = stream.readObject();
				// Only a non-aggregate property typed exactly "String" gets its value interned; an
				// aggregate value is a List and would fail the String cast.
				if( _type != null && _type.equals( "String" ) && _value != null && !_isAggregate ) {
			    	_value = ((String) _value).intern();					
				}
				// Flags are cleared before the saved bits are applied, so a bit missing from the
				// BitSet reads as false rather than keeping an earlier value.
				_flags = 0;
				BitSet bitSet = (BitSet) stream.readObject();
				// Only bits 0 to NUM_FLAGS-1 (0 to 7) are restored from the BitSet, and
				// writeExternal saves the same range, so any higher flag bits are lost on a round
				// trip.
				for( short i = 0; i < NUM_FLAGS; i++ ) if( bitSet.get( i ) ) setFlag( i, true );
			} catch (Exception cnfe) {
				LOGGER.error( "Could not find class", cnfe );
			}
        	// The object is registered even if the read above failed, so manipulateSavedInfo still
        	// runs on a partly filled property.
        	FileConverter.addConvertible( this );
        }
        
	    public void writeExternal( ObjectOutput stream ) throws IOException
        {
	    	stream.writeObject( _name );
	    	stream.writeObject( _type );
	    	stream.writeBoolean( _isAggregate );
	    	// The value is written as it is, so interned Strings and other objects go out through
	    	// writeObject alike.
	    	stream.writeObject( _value );
	    	// The BitSet is sized to NUM_FLAGS so only the persisted range is written.
	    	BitSet bitSet = new BitSet( NUM_FLAGS );
	    	for( short i = 0; i < NUM_FLAGS; i++ ) if( getFlag( i ) ) bitSet.set( i );
	    	stream.writeObject( bitSet );
        }

	    public boolean getFlag( int whichBit ) { return FlagHelpers.getFlag( _flags, whichBit ); }

	    public void manipulateSavedInfo() {
	    }

		public String getType() { return _type; }
		public void setType( String type ) { _type = type; }
		public void setFlag( int whichBit, boolean newValue ) { _flags = FlagHelpers.setFlag( _flags, whichBit, newValue ); }
		public Object getValue() { return _value; }
		public void setValue( Object value ) { _value = value; }
		
		/**
		 * Only bits 0 to NUM_FLAGS - 1 survive a write and read. For example, a value of 0x1FF
		 * comes back as 0xFF.
		 */
		protected int _flags;
	    protected String _name;
	    protected String _type;
	    protected Object _value;
	    protected boolean _isAggregate;
	    /**
	     * Number of flag bits kept in the stream. Changing it changes the BitSet range on both
	     * sides, so older streams would then be read over a different range.
	     */
	    static final int NUM_FLAGS = 8;
		public static final long serialVersionUID = 440734921L;
    }

    /**
     * Same record as ElementProperty. The overrides only delegate, and the super call already
     * passes this object to addConvertible.
     */
    @ConvertedClass("com.drarator.aurora.model.propmg.IngrainedElementProperty")
    public static class IngrainedElementProperty extends ElementProperty {
        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
    		super.readExternal( stream );
        }
	    
	    public void writeExternal( ObjectOutput stream ) throws IOException
        {
	    	super.writeExternal( stream );
        }
	    
		private static final long serialVersionUID = -6049150881572790340L;
    }

    /**
     * Adds no fields, so its record is ModelElementPropertyMap's. Its readExternal passes the
     * object to addConvertible once more after the superclass chain has already done so.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.GlobalInfoElementPropertyMap")
    public static class GlobalInfoElementPropertyMap extends ModelElementPropertyMap {
        public void writeExternal( ObjectOutput stream ) throws IOException
        {
        	super.writeExternal( stream );
        }

        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
    		super.readExternal( stream );
        	FileConverter.addConvertible( this );
        }

    	public void manipulateSavedInfo() {
    		super.manipulateSavedInfo();
    	}

		private static final long serialVersionUID = -7621315096771244680L;
    }

    /**
     * Differs from ModelElement only in the map type it creates:
     * replacePropertyMapWithSpecificType builds a GlobalInfoElementPropertyMap for it.
     */
    @ConvertedClass("com.drarator.aurora.model.GlobalInfoElement")
    public static class GlobalInfoElement extends ModelElement {

    	public void manipulateSavedInfo() {
    		super.manipulateSavedInfo();
    	}
    	
		/**
		 * SchedulingGlobalInfoElement and its subclasses inherit this choice, since none of them
		 * overrides createSpecificPropertyMap.
		 */
		protected PropertyMap createSpecificPropertyMap() {
			return new GlobalInfoElementPropertyMap();
		}

		protected void transferProperties( PropertyMap newMap ) {
			super.transferProperties( newMap );
		}

		static final long serialVersionUID = -8169080811095538115L;
    }

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.SchedulingGlobalInfoElement")
	public static class SchedulingGlobalInfoElement extends GlobalInfoElement {
		static final long serialVersionUID = -3549265087690694170L;

		/**
		 * Delegates to the superclass and adds nothing for this version.
		 */
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
	}
    /**
     * Stores only a name. On a missing class the name stays null, and the object is still passed
     * to addConvertible.
     */
    @ConvertedClass("com.drarator.aurora.model.ElementType")
    public static class ElementType implements Convertible, Externalizable {
        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
        	try {
				_name = (String) stream.readObject();
			} catch (ClassNotFoundException cnfe) {
				LOGGER.error( "Could not find class", cnfe );
			}
	    	
        	FileConverter.addConvertible( this );
        }

	    public void writeExternal( ObjectOutput stream ) throws IOException
        {
        	// A null name is written as a null object, and readExternal accepts it back.
        	stream.writeObject( _name );
        }
        
		public void manipulateSavedInfo(){
		}


		public static final long serialVersionUID = 1196764105L;
        private String _name;
    }

	//////////////////////////////////////////////////////////////
	//
	// split these when they get too big to one per sub-package
	//
	//////////////////////////////////////////////////////////////
	
	@ConvertedClass("com.drarator.boeing.model.exclusivity.ExclusivityRelationType")
	enum ExclusivityRelationType {
		
		/**
		 * Enum constants travel by name, so these names must match the stored ones exactly. Their
		 * order does not affect the stream.
		 */
		UNIVERSAL,
		USER_ATTRIBUTES,
		RESOURCE_TYPE,
		RESOURCE_NAME,
		JOB_TYPE,
		ACTIVITY	
	}
   /**
    * Scheduling mode: block, clinic or call.
    */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResGlobalInfoProperties$SchedulingMode")
   public enum SchedulingMode
   {
      /**
       * Constants are serialized by name, so renaming or removing one stops saved values from
       * resolving. The display strings are not part of the stream.
       */
      BLOCK("Block"), CLINIC("Clinic"), CALL("Call");

      private final String _string;

      /**
       * The display string lives only in memory. A stored constant gets it from this constructor
       * when the enum class loads.
       */
      SchedulingMode(String string)
      {
         _string = string;
      }
   }
    
    /**
     * Stores the counter as one raw int, so this record is four bytes inside the surrounding
     * object frame.
     */
    @ConvertedClass("com.drarator.aurora.util.identifiers.IdDispenser")
    public static class IdDispenser implements Convertible, Externalizable {
        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
        	// The counter is a raw int in the stream; keeping this layout unchanged keeps ids
        	// issued after conversion from clashing with existing ones.
        	_idCounter = stream.readInt();
        	FileConverter.addConvertible( this );
        }

	    public void writeExternal( ObjectOutput stream ) throws IOException
        {
        	stream.writeInt( _idCounter );
        }

		public void manipulateSavedInfo() {
		}

		/**
		 * A new dispenser starts at 0, and readExternal replaces that with the stored counter.
		 */
		private int _idCounter = 0;
		public static final long serialVersionUID = -416987559L;

    }

    /**
     * Holds a name and a context object. The read has no try/catch, so a missing class or bad cast
     * propagates to the caller instead of being logged.
     */
    @ConvertedClass("com.drarator.aurora.util.function.FunctionReference")
    public static class FunctionReference implements Convertible, Externalizable {
        public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
        {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
        	// No cast is applied to the context, so any stored object is accepted as it is.
        	_name = (String) in.readObject();
        	_context = in.readObject();
        	FileConverter.addConvertible( this );
        }

	    public void writeExternal( ObjectOutput out ) throws IOException
        {
	    	out.writeObject( _name );
	    	out.writeObject( _context );
        }

		public void manipulateSavedInfo() {
		}

		public static final long serialVersionUID = 7738888236326503659L;
        protected String _name;
        protected Object _context;
    }
    
    /**
     * Holds a String-keyed property map and an origin whose type comes from the application's own
     * GenericPropertyMap class, so that class must be present to read this record.
     */
    @ConvertedClass("com.drarator.aurora.model.GenericPropertyMap")
    public static class GenericPropertyMap implements Externalizable {
    	public GenericPropertyMap() { }

    	/**
    	 * Unlike most classes here, this one is not passed to addConvertible, so it gets no
    	 * manipulateSavedInfo pass.
    	 */
    	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
    		// Only the outer type is checked by the cast. The GenericProperty values are not
    		// checked here.
    		_propertyMap = (HashMap<String, GenericProperty>) in.readObject();
    		_origin = (com.drarator.aurora.model.GenericPropertyMap.DATA_ORIGIN) in.readObject();
    	}

    	public void writeExternal( ObjectOutput out ) throws IOException {
    		out.writeObject( _propertyMap );
    		out.writeObject( _origin );
    	}
    	
    	static final long serialVersionUID = 3119748718876238848L;
    	private HashMap<String, GenericProperty> _propertyMap;
    	private com.drarator.aurora.model.GenericPropertyMap.DATA_ORIGIN _origin;
    }
    
    @ConvertedClass("com.drarator.aurora.util.AttributeValue")
    public static class AttributeValue implements Externalizable {
    	public AttributeValue() { }

    	/**
    	 * The flags are a primitive int that sits between the two objects, and the write order
    	 * must match this read order.
    	 */
    	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
    		_attribute = (String) in.readObject();
    		_flags = in.readInt();
    		_value = in.readObject();
    	}

    	public void writeExternal( ObjectOutput out ) throws IOException {
    		out.writeObject( _attribute );
    		out.writeInt( _flags );
    		out.writeObject( _value );
    	}
    	
    	public static final long serialVersionUID = 6692784165880437985L;
    	private String _attribute;
    	private Object _value;
    	private int _flags;
    }

	/**
	 * Only the time in milliseconds goes into the stream. Time zone and other calendar state are
	 * neither written nor restored, and the superclass fields are left as its constructor set
	 * them.
	 */
	@ConvertedClass ( "com.drarator.aurora.util.ShaiCalendar" )
	public static class ShaiCalendar extends GregorianCalendar
			implements Convertible, Externalizable
	{
		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// Writes only _time, so the calendar's zone and fields are not written. A calendar
			// read here and written again keeps exactly the stored milliseconds.
			out.writeLong( _time );
		}

		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			if( DEBUG_CONVERSION )
			{
				System.out.println(
						"Processing " + getClass().getName() );
			}

			// The time is read into _time only and never passed to setTimeInMillis. Calendar
			// getters on this object therefore do not show the saved time.
			_time = in.readLong();

			// Every readExternal and readObject in this file registers the object only after all
			// its fields are read. That way manipulateSavedInfo never sees a half-read object.
			addConvertible( this );
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		// The saved milliseconds, kept apart from the Calendar's own time.
		private long _time;

		public static final long serialVersionUID = 1898868295422674008L;

        

        // Public no-argument constructor so Externalizable reading can create the object.
        // GregorianCalendar's no-argument constructor sets the current time in the default zone,
        // and that is what the inherited getters show.
        public ShaiCalendar(
        ) {

        }
}

    /**
     * Appends two GenericPropertyMaps to the ActivityHistoryData record. super.readExternal passes
     * the object to addConvertible before these two maps are read.
     */
    @ConvertedClass("com.drarator.boeing.model.elements.ExtendedActivityHistoryData")
    public static class ExtendedActivityHistoryData extends ActivityHistoryData {
    	
        /**
         * The superclass fields come first in the stream, then the current and potential maps, in
         * the same order writeExternal uses.
         */
        public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
        	// Reads the whole ActivityHistoryData record, including its layout check, before this
        	// class's two maps.
        	super.readExternal( in );
        	_currentData = (GenericPropertyMap) in.readObject();
        	_potentialData = (GenericPropertyMap) in.readObject();
        }

        public void writeExternal( ObjectOutput out ) throws IOException {
    		super.writeExternal( out );
    		out.writeObject( _currentData );
    		out.writeObject( _potentialData );
        }
                
		static final long serialVersionUID = -3878860551354006646L;
        private GenericPropertyMap _currentData;
    	private GenericPropertyMap _potentialData;

    }

    /**
     * One record per resource, work package, day and shift. It is read as six objects, so every
     * field, including the numbers, may be null.
     */
    @ConvertedClass("com.drarator.boeing.analysis.busplan.DailyBusinessPlanData")
    public static class DailyBusinessPlanData implements Convertible, Externalizable {   	
        /**
         * Fields are read in the exact order writeExternal writes them. A missing class is logged
         * and the fields not yet read stay null.
         */
        public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
    		
        	try {
        		_resource = (Identifier) in.readObject();
        		_workPackageId = (String) in.readObject();
        		_day = (ShaiCalendar) in.readObject();
        		// Integer and Double are read as boxed objects, so a null shift number or quantity
        		// keeps null and is not turned into 0.
        		_shiftNumber = (Integer) in.readObject();
        		_shiftQuant = (Double) in.readObject();
        		_shiftMaxQuant = (Double) in.readObject();
        	} catch (ClassNotFoundException cnfe) {
        		LOGGER.error( "Could not find class", cnfe );
        	}
           	FileConverter.addConvertible( this );
        }
        
        public void writeExternal( ObjectOutput out ) throws IOException {
        	out.writeObject( _resource );
        	out.writeObject( _workPackageId );
        	out.writeObject( _day );
        	out.writeObject( _shiftNumber );
        	out.writeObject( _shiftQuant );
        	out.writeObject( _shiftMaxQuant );
        }
        
		public void manipulateSavedInfo() {
		}


    	private static final long serialVersionUID = -5098109362722937458L;
    	protected Identifier _resource;
        protected String _workPackageId;
    	protected ShaiCalendar _day;
    	protected Integer _shiftNumber;
    	protected Double _shiftQuant;
    	protected Double _shiftMaxQuant;
   }
	/**
	 * An empty placeholder with no fields, so it is not Externalizable and carries no stored data.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoUpdate")
	public static class TenacoUpdate {}
    
    /**
     * Keeps no saved updates. One object is consumed on read, and an empty list is written in its
     * place.
     */
    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoUpdateTracker")
    public static class TenacoUpdateTracker implements Externalizable, Convertible {
    	
    	// these will always be empty
    	List<TenacoUpdate> _updates = new LinkedList<TenacoUpdate>();
    	
    	public enum UpdateType {
    		CREATION,
    		EDIT
    	}
    	
        /**
         * The saved update list is read and discarded to keep the stream position right;
         * writeExternal always writes an empty list in its place.
         */
        public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
        	in.readObject();
        }

        public void writeExternal( ObjectOutput out ) throws IOException {
        	// A new empty ArrayList with capacity 0 fills the slot, so any update list that was
        	// read is not written back.
        	out.writeObject( new ArrayList<TenacoUpdate>( 0 ) );
        }

		public void manipulateSavedInfo() { }
		
		private static final long serialVersionUID = -6509149548371998018L;
    }
   
   /**
    * A generic pair written as two objects. ConfigurationPair and the user-attribute lists
    * elsewhere in this file use this record.
    */
   @ConvertedClass("com.drarator.aurora.util.Pair")
	public static class Pair<T, R> implements Convertible, Externalizable
	{
		private static final long serialVersionUID = -8077011947916753062L;
		T first;
		R second;
		
		/**
		 * For code building pairs directly. Externalizable reading does not use this constructor.
		 */
		public Pair(T first, R second)
		{
			this.first = first;
			this.second = second;
		}
		/**
		 * ObjectInput needs a public no-argument constructor to create the instance before
		 * readExternal runs.
		 */
		public Pair()
		{
			//Empty constructor so that this can be Externalizable
		}
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			// first and second are written as objects in a fixed order, and readExternal reads
			// them back in that same order.
			out.writeObject(first);
			out.writeObject(second);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			first = (T)in.readObject();
			second = (R)in.readObject();
			// The pair is registered after both halves are read. The unchecked casts above do not
			// check T and R, so a wrong element type shows up only when a caller uses the value.
			addConvertible(this);
		}
		
		@Override
		public void manipulateSavedInfo() {
			
		}
	}
 // Pair
	
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingGlobalInfoElement")
	public static class BoeingGlobalInfoElement extends SchedulingGlobalInfoElement {

		static final long serialVersionUID = -3779296101238703985L;

		@Override
		public void manipulateSavedInfo() {			
			super.manipulateSavedInfo();
		}
	}
 
	
	/**
	 * A global-basis flag, written as a primitive boolean, followed by a map from id to calendar.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.properties.FlowDateBasis")
	public static class FlowDateBasis implements Convertible,Externalizable {
		
		private static final long serialVersionUID = 8327638999114362087L;
		/**
		 * True only for a new object. The stream value replaces it.
		 */
		protected boolean _useGlobalBasis =true;
		protected Map<Identifier,ShaiCalendar> _flowBasisMap = new HashMap<Identifier, ShaiCalendar>();
		
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeBoolean(_useGlobalBasis);
			out.writeObject(_flowBasisMap);
		}
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			// The boolean must be read first with readBoolean, since it was written as a raw value
			// before the map object.
			_useGlobalBasis = in.readBoolean();
			// Unlike most types here, FlowDateBasis is not passed to addConvertible, so
			// manipulateSavedInfo is not reached through that list for it.
			_flowBasisMap = (Map<Identifier,ShaiCalendar>) in.readObject();
		}
		public void manipulateSavedInfo() {
		}
		
	}
 // FlowDateBasis
	
	/**
	 * Inherits Pair's stream layout of two objects, here both Strings.
	 */
	@ConvertedClass("com.drarator.aurora.util.terminology.ConfigurationPair")
	public static class ConfigurationPair extends Pair<String,String>{
		private static final long serialVersionUID = 6205489660016580235L;
	}
 // ConfigurationPair
	
	@ConvertedClass("com.drarator.boeing.model.elements.CmadDeletionInfo")
	public static class CmadDeletionInfo implements Convertible,Externalizable{
		
		private static final long serialVersionUID = 8699217082133447513L;
		/**
		 * Neither list has an initializer, so both stay null until they are read or set.
		 */
		List<CmadConstraintDeletionInfo> _constraintDeletionInfo;
		List<CmadRsrcReqDeletionInfo> _rsrcReqDeletionInfo;
		
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			_constraintDeletionInfo = (List<CmadConstraintDeletionInfo>) in.readObject(); // READ BLOCK
			// Each slot written as null in writeExternal must still be consumed here, or every
			// later read shifts by one object. Read order must match write order exactly.
			in.readObject(); // reserved for compatibility - READ BLOCK
			_rsrcReqDeletionInfo  =(List<CmadRsrcReqDeletionInfo>) in.readObject(); // READ BLOCK
			in.readObject(); // reserved for compatibility - READ BLOCK

		}	
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_constraintDeletionInfo);
			// Placeholder slots keep the stream layout fixed; removing them would break reading of
			// files that contain them.
			out.writeObject(null); // reserved for compatibility
			out.writeObject(_rsrcReqDeletionInfo);
			out.writeObject(null); // reserved for compatibility
		}
		public void manipulateSavedInfo() {
		}
	
	}
 //CmadDeletionInfo
	
	@ConvertedClass("com.drarator.boeing.model.elements.CmadConstraintDeletionInfo")
	public static class CmadConstraintDeletionInfo implements Convertible,Externalizable{
		
		private static final long serialVersionUID = -2597638886700809007L;
		/**
		 * Two id and address pairs, boxed or String, so each part may be null.
		 */
		protected Integer _cmadIdFirst;
		protected String _cmadIpFirst;
		protected Integer _cmadIdSecond;
		protected String _cmadIpSecond;
		
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			// The four fields are read in the fixed order id, ip, id, ip, matching writeExternal.
			_cmadIdFirst =  (Integer) in.readObject(); // READ BLOCK
			_cmadIpFirst = (String) in.readObject(); // READ BLOCK
			_cmadIdSecond  = (Integer) in.readObject(); // READ BLOCK
			_cmadIpSecond = (String) in.readObject(); // READ BLOCK
		}	
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_cmadIdFirst);
			out.writeObject(_cmadIpFirst);
			out.writeObject(_cmadIdSecond);
			out.writeObject(_cmadIpSecond);
		}
		public void manipulateSavedInfo() {
		}
	
	}
 //CmadConstraintDeletionInfo
	
	@ConvertedClass("com.drarator.boeing.model.elements.CmadRsrcReqDeletionInfo")
	public static class CmadRsrcReqDeletionInfo implements Convertible,Externalizable{
		
		private static final long serialVersionUID = 5651474252245853462L;
		/**
		 * Three strings and a boxed Integer, each of which may be null.
		 */
		protected String _jobNumber;
		protected String _requiredRsrcName;
		protected String _rsrcType;
		protected Integer _jobId;
		
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			// Read order must match writeExternal: job number, required resource name, resource
			// type, job id.
			_jobNumber = (String) in.readObject(); // READ BLOCK
			_requiredRsrcName= (String) in.readObject(); // READ BLOCK
			_rsrcType= (String) in.readObject(); // READ BLOCK
			_jobId =(Integer) in.readObject(); // READ BLOCK
		}	
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_jobNumber);
			out.writeObject(_requiredRsrcName);
			out.writeObject(_rsrcType);
			out.writeObject(_jobId);
		}
		public void manipulateSavedInfo() {
		}
	
	}
 //CmadRsrcReqDeletionInfo
	
	@ConvertedClass("com.drarator.boeing.model.elements.DelayInformation")
    public static class DelayInformation implements Convertible, Externalizable {


        /**
         * Every field is written with writeObject, including the boolean, which is autoboxed on
         * write.
         */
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


        public void manipulateSavedInfo() {
            
        }

        /**
         * Fields are read in the same order writeExternal writes them; any change to one side must
         * be mirrored in the other.
         */
        public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
            _delayNumber = (String) objectInput.readObject();
            _description = (String) objectInput.readObject();
            _startDate = (ShaiCalendar) objectInput.readObject();
            _endDate = (ShaiCalendar) objectInput.readObject();
            // Read as a boxed Boolean because writeExternal writes it with writeObject, not
            // writeBoolean; a null in the stream would throw on unboxing.
            _endIsEstimate = (Boolean) objectInput.readObject();
            _status = (String) objectInput.readObject();
            _statusDescription = (String) objectInput.readObject();
            _responsible = (String) objectInput.readObject();
            _delayType = (String) objectInput.readObject();

        }

        public void writeExternal(ObjectOutput objectOutput) throws IOException {
            objectOutput.writeObject(_delayNumber);
            objectOutput.writeObject(_description);
            objectOutput.writeObject(_startDate);
            objectOutput.writeObject(_endDate);
            objectOutput.writeObject(_endIsEstimate);
            objectOutput.writeObject(_status);
            objectOutput.writeObject(_statusDescription);
            objectOutput.writeObject(_responsible);
            objectOutput.writeObject(_delayType);
        }

    }

	
	@ConvertedClass("com.drarator.boeing.model.elements.ActivityCSHistory")
	public static class ActivityCSHistory implements Convertible,Externalizable {

		/**
		 * The outer key is the origin constant and the inner key a String. The whole nest is one
		 * object in the stream, so all histories are read in one call.
		 */
		private Map<ORIGIN,Map<String,ActivityHistoryData>> _activityDataMaps;
		
		/**
		 * Starts with one empty map per ORIGIN (VELOCITY, CMAD, MERGE); readExternal replaces the
		 * whole map with the one read from the stream.
		 */
		public ActivityCSHistory() {
			_activityDataMaps = new HashMap<ORIGIN, Map<String,ActivityHistoryData>>();
			_activityDataMaps.put(ORIGIN.VELOCITY, new HashMap<String, ActivityHistoryData>());
			_activityDataMaps.put(ORIGIN.CMAD, new HashMap<String, ActivityHistoryData>());
			_activityDataMaps.put(ORIGIN.MERGE, new HashMap<String, ActivityHistoryData>());
		}

		static final long serialVersionUID = 8730393008723958832L;

		public void manipulateSavedInfo() {
			
		}

		/**
		 * Writes the nested map as one object. readExternal reads it back with a single
		 * readObject.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_activityDataMaps);		
		}
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			if(DEBUG_CONVERSION)
				System.out.println("Processing "+getClass().getName());
			// A failed read of the map is only printed and swallowed, leaving _activityDataMaps as
			// the map built by the constructor with its three empty ORIGIN entries, and the object
			// is still registered for conversion. Later reads in the same stream may then be out
			// of step.
			try{
				_activityDataMaps = (Map<ORIGIN,Map<String,ActivityHistoryData>>)in.readObject();
			}catch (Exception e) {
				e.printStackTrace();
			}
			addConvertible(this);		
		}
	
	}
 // ActivityCSHistory

	@ConvertedClass("com.drarator.boeing.model.elements.ActivityHistoryData")
	public static class ActivityHistoryData implements Convertible,Externalizable {

		/**
		 * Eight fields written in a fixed order. The layout check that follows ip is what lets
		 * older records still be read.
		 */
		private String ip;
		private String initialCS;
		private String potentialCS;
		private boolean userVerified;
		private ORIGIN conflictOrigin;
		private String description;
		private boolean toDelete;
		private boolean revertable;
		
		static final long serialVersionUID = 1230858309404009391L;

		public void manipulateSavedInfo() {
			
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			// ip comes first, ahead of the layout marker, in both layouts.
			out.writeObject(ip);
			// The sentinel is always written here, so every record saved by this class uses the
			// new layout with initialCS and potentialCS as Strings; readExternal depends on this
			// int being in second place.
			out.writeInt(ControlCodeRequest.NEW_FILE_VS_SENTINEL);
			out.writeObject(initialCS);
			out.writeObject(potentialCS);
			out.writeBoolean(userVerified);
			out.writeObject(conflictOrigin);
			out.writeObject(description);
			out.writeBoolean(toDelete);
			out.writeBoolean(revertable);
		}
		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			if(DEBUG_CONVERSION)
				System.out.println("Processing "+getClass().getName());
			ip = (String)in.readObject();
			// The int is boxed into an Object so that it can be compared with the marker and, in
			// the old layout, turned into text with String.valueOf. For example, an old record
			// holding 7 gives initialCS "7".
			Object shaiVersion = in.readInt();
			// The int right after ip tells the two layouts apart: equal to NEW_FILE_VS_SENTINEL
			// means two String fields follow; any other value is itself the old initial value,
			// followed by one more int. An old record whose initial value happened to equal the
			// sentinel would be misread as the new layout.
			if((Integer)shaiVersion == ControlCodeRequest.NEW_FILE_VS_SENTINEL){
				// sentinel found - read new format
				initialCS = (String)in.readObject();
				potentialCS = (String)in.readObject();
			}else{
				// old format: the int just read is the initial value, stored here as a String
				initialCS = String.valueOf(shaiVersion);
				// In the old layout potentialCS was a raw int, so it is read with readInt and
				// turned into a String, e.g. a stored 42 becomes "42".
				potentialCS = String.valueOf(in.readInt());
		
			}
			userVerified = in.readBoolean();
			// The origin is an enum written by name, so the ORIGIN constants named in stored files
			// must still exist.
			conflictOrigin = (ORIGIN) in.readObject(); 
			description = (String)in.readObject();
			toDelete = in.readBoolean();
			revertable = in.readBoolean();
			addConvertible(this);		
		}
	
	}
	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.Activity")
	public static class Activity extends Task {
		/**
		 * Activity stores nothing beyond ModelElement's record. Its map choice,
		 * ActivityPropertyMap, is what sets it apart.
		 */
		public static final long serialVersionUID = 9210375702589917472L;

		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		/**
		 * Creates the specific map type as an ActivityPropertyMap; what the superclass does with
		 * it is not shown here.
		 */
		protected PropertyMap createSpecificPropertyMap() {
			return new ActivityPropertyMap();
		};

		/**
		 * Moves nothing itself, and neither do its parents down to ModelElement, so every entry
		 * reaches the ActivityPropertyMap through the copy loop.
		 */
		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}

	};
	
	/**
	 * Constraint elements get a ConstraintPropertyMap. TemporalConstraint below is the only
	 * subclass here that moves entries into typed fields.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.Constraint")
	public static class Constraint extends Inheritable {

		public static final long serialVersionUID = 226827287527830223L;

		protected PropertyMap createSpecificPropertyMap() {
			return new ConstraintPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}
	
	/**
	 * Adds nothing, so it inherits Constraint's ConstraintPropertyMap and its empty transfer.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.CapacityChangeConstraint")
	public static class CapacityChangeConstraint extends Constraint {

		private static final long serialVersionUID = 5292086779425604877L;
		
	}

	
	/**
	 * A Flow subclass with no changes: same FlowPropertyMap and same record.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingFlow")
	public static class BoeingFlow extends Flow {

		private static final long serialVersionUID = -6355019464957282116L;
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
	}
	
	
	/**
	 * relation is an enum written by name, and target is any object. id is not part of the record.
	 */
	@ConvertedClass("com.drarator.boeing.model.exclusivity.Exclusivity")
	public static class Exclusivity implements Convertible,Externalizable {

		private static final long serialVersionUID = -1422539379284983366L;
		private Identifier id;
		private ExclusivityRelationType relation;
		private Object target;
		
		public Exclusivity(){}
		/**
		 * The two-argument constructor also leaves id null.
		 */
		public Exclusivity(ExclusivityRelationType relation,Object target){
			this.relation = relation;
			this.target = target;
		}

		public void manipulateSavedInfo() {
		}

		public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
			if(DEBUG_CONVERSION)
				System.out.println("Processing "+getClass().getName());
			// The id field is neither written nor read, so it stays null after reading.
			relation = (ExclusivityRelationType)in.readObject(); 
			target = in.readObject();
			addConvertible(this);		
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(relation);
			out.writeObject(target);
		}		
		
	}
	/**
	 * Flow's only difference from Task is its FlowPropertyMap. Task, Schedulable and Inheritable
	 * only delegate to their parents.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.Flow")
	public static class Flow extends Task
	{
		public static final long serialVersionUID = 7568139877681504458L;
		@Override
		protected PropertyMap createSpecificPropertyMap()
		{
			return new FlowPropertyMap();
		}
		@Override
		protected void transferProperties(PropertyMap newMap)
		{
			super.transferProperties(newMap);
		}
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	}
	
	/**
	 * Stores only ModelElement's record. Its map becomes a HolidaySetPropertyMap, which adds no
	 * fields.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.HolidaySet")
	public static class HolidaySet extends ModelElement {

		static final long serialVersionUID = 5864536818776280599L;

		protected PropertyMap createSpecificPropertyMap() {
			return new HolidaySetPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}

	/**
	 * Base for elements with a parent and children. Its map type, InheritablePropertyMap, carries
	 * the parent id, the child ids and the child counter.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.Inheritable")
	public static class Inheritable extends
			ModelElement
	{
		static final long serialVersionUID = 9186944949915306497L;

		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}

		protected PropertyMap createSpecificPropertyMap()
		{
			// Elements of this type get an InheritablePropertyMap, not the base map.
			return new InheritablePropertyMap();
		}

		protected void transferProperties(PropertyMap newmap)
		{
			super.transferProperties(newmap);
		}
	}
	
	/**
	 * Manifest and Milestone differ from Schedulable only in their map types, both of which add no
	 * fields to SchedulablePropertyMap.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.Manifest")
	public static class Manifest extends Schedulable {

		static final long serialVersionUID = 1028306624777810977L;

		protected PropertyMap createSpecificPropertyMap() {
			return new ManifestPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}

	}
	
	
	/**
	 * Like Manifest, only the map type changes, and MilestonePropertyMap adds no fields.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.Milestone")
	public static class Milestone extends Schedulable{

		static final long serialVersionUID = 2958219020973498075L;

		protected PropertyMap createSpecificPropertyMap() {
			return new MilestonePropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
			
	}

	/**
	 * A ModelElement whose map is a CapacityRoutinePropertyMap, whose record is the plain
	 * ModelElementPropertyMap one.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.CapacityRoutine")
	public static class CapacityRoutine extends ModelElement {
		
		static final long serialVersionUID = 3078468729745923290L;

		protected PropertyMap createSpecificPropertyMap() {
			return new CapacityRoutinePropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}
	
	/**
	 * Adds nothing, so its map is still a CapacityRoutinePropertyMap.
	 */
	@ConvertedClass("com.drarator.boeing.model.elements.BoeingCapacityRoutine")
	public static class BoeingCapacityRoutine extends CapacityRoutine {
		private static final long serialVersionUID = 2815000316324075602L;
	}
	/**
	 * Resource elements get a ResourcePropertyMap, the widest map here, with fourteen flags and
	 * eight values after the schedulable block.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.Resource")
	public static class Resource extends Schedulable
	{
		static final long serialVersionUID = 5421312960298033018L;
		
		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}

		@Override
		protected PropertyMap createSpecificPropertyMap()
		{
			return new ResourcePropertyMap();
		}

		@Override
		protected void transferProperties(PropertyMap newMap)
		{
			super.transferProperties(newMap);
		}
	}
	/**
	 * Implements only Externalizable, not Convertible, and is never registered with
	 * addConvertible.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.ResourceSnapshot")
	public static class ResourceSnapshot implements Externalizable{

		/**
		 * Not passed to addConvertible, and its routines are read into the existing final list.
		 */
		private static final long serialVersionUID = -8858048831487293102L;
		private final List<CapacityRoutine> routines = new ArrayList<CapacityRoutine>();
		/**
		 * The calendar element is written in full, not by id, so it is read with its own property
		 * map as part of this snapshot.
		 */
		private SchedulingCalendar calendar = null;
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException,	ClassNotFoundException {
			// routines is final and starts empty, so the list read from the stream is appended
			// rather than assigned; a null list in the stream would throw here.
			routines.addAll((List<CapacityRoutine>)in.readObject());
			calendar = (SchedulingCalendar)in.readObject();
		}
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(routines);
			out.writeObject(calendar);
		}
	}
	
	/**
	 * Requirement elements get a ResourceRequirementPropertyMap, which adds two flags and six
	 * values after the inheritable block.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.ResourceRequirement")
	public static class ResourceRequirement extends Inheritable {
		
		public static final long serialVersionUID = 8453855556248601054L;
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}		

		protected PropertyMap createSpecificPropertyMap() {
			return new ResourceRequirementPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}
  

	/**
	 * Resource sets use ResourceSetPropertyMap, which adds no fields to InheritablePropertyMap.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.ResourceSet")
	public static class ResourceSet extends Inheritable {
		
		public static final long serialVersionUID = 867979412257035427L;
		
		protected PropertyMap createSpecificPropertyMap() {
			return new ResourceSetPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
	}
	
	/**
	 * Adds nothing, so it inherits Constraint's map and its empty transfer.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.SameResourceConstraint")
	public static class SameResourceConstraint extends Constraint {
		
		static final long serialVersionUID = 1951276846896262314L;		
			
	}
	
	/**
	 * Schedulable elements get a SchedulablePropertyMap, and Task, Manifest, Milestone and
	 * Resource all build on that layout.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.Schedulable")
	public static class Schedulable extends Inheritable {

		public static final long serialVersionUID = 6328469545695648542L;
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}		

		protected PropertyMap createSpecificPropertyMap() {
			return new SchedulablePropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
	}
   

	/**
	 * Calendars use SchedulingCalendarPropertyMap, which adds no fields to
	 * ModelElementPropertyMap.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.SchedulingCalendar")
	public static class SchedulingCalendar extends ModelElement {
	
		public static final long serialVersionUID = -7913386278350944240L;
		
		protected PropertyMap createSpecificPropertyMap() {
			return new SchedulingCalendarPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}		

	}
	
	/**
	 * Adds nothing, so it inherits Constraint's map and its empty transfer.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.SpatialConstraint")
	public static class SpatialConstraint extends Constraint {
		
		static final long serialVersionUID = 763976030010158553L;
	}

	/**
	 * Tasks use TaskPropertyMap, which adds a plot name with its flag and the manual scheduling
	 * basis.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.Task")
	public static class Task extends Schedulable {
		
		public static final long serialVersionUID = -7253955928106055521L;
		
		protected PropertyMap createSpecificPropertyMap() {
			return new TaskPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap) {
			super.transferProperties(newMap);
		}
		
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
	}
  
	
	/**
	 * The only element here whose transfer moves entries into typed map fields instead of leaving
	 * them as loose properties.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.TemporalConstraint")
	public static class TemporalConstraint extends Constraint {

		public static final long serialVersionUID = 3275352704600036062L;
		
		protected PropertyMap createSpecificPropertyMap() {
			return new TemporalConstraintPropertyMap();
		}

		protected void transferProperties(PropertyMap newMap){
			super.transferProperties(newMap);
			// The cast requires createSpecificPropertyMap to supply the map, which here returns a
			// TemporalConstraintPropertyMap.
			TemporalConstraintPropertyMap thisPM = (TemporalConstraintPropertyMap)newMap;
			// transfer flagged values
			ElementProperty relationProp = getAndRemoveProp("relation");
			ElementProperty qualifierProp = getAndRemoveProp("qualifier");
			ElementProperty offsetProp = getAndRemoveProp("offset");
			// Example: with no stored "relation" entry, _relation becomes null and its flag 0. A
			// missing "offset" gives 0.0 through getDoubleValue.
			thisPM._relation = (String) getPropValue(relationProp);
			thisPM._relationFlag = getFlagValue(relationProp);
			thisPM._qualifier = (String) getPropValue(qualifierProp);
			thisPM._qualifierFlag = getFlagValue(qualifierProp);
			// Offset is taken as a double, while relation and qualifier are cast to String; each
			// keeps its own flag alongside the value.
			thisPM._offset = getDoubleValue(offsetProp);		
			// The flag comes from the removed ElementProperty itself, so each typed field keeps
			// the flags its loose entry had.
			thisPM._offsetFlag = getFlagValue(offsetProp);			
		}
		
	}
	
	/**
	 * Adds nothing, so it uses TemporalConstraint's map and transfer unchanged.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.ResourceMaintenanceConstraint")
	public static class ResourceMaintenanceConstraint extends TemporalConstraint {
		
		public static final long serialVersionUID = 8598656245991010003L;
		
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.ResourceCombination")
	public static class ResourceCombination implements Convertible, Externalizable {

		public ResourceCombination() {
		}

		/**
		 * Keeps the caller's list object itself, so later changes to that list show here.
		 */
		public ResourceCombination(List<Identifier> requirements) {
			_requirements = requirements;
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The casts trust the stream, so a differently typed object here fails with
			// ClassCastException.
			_requirements = (List<Identifier>) in.readObject();
			// _isActive sits between two objects as a raw boolean, so it must be read with
			// readBoolean at exactly this point.
			_isActive = in.readBoolean();
			_duration = (Double) in.readObject();

			// The object is registered only after all of its fields are read, so anything that
			// walks the registered objects sees them fully filled.
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_requirements);
			out.writeBoolean(_isActive);
			out.writeObject(_duration);
		}

		@Override
		public void manipulateSavedInfo() {
		}

		protected List<Identifier> _requirements;
		/**
		 * True only for combinations built in code. Reading sets it from the stream.
		 */
		protected boolean _isActive = true;

		/**
		 * Boxed, so a duration that was never set is written and read back as null.
		 */
		protected Double _duration;

		/**
		 * This value must stay equal to the one in the saved streams, or reading fails with
		 * InvalidClassException.
		 */
		private static final long serialVersionUID = 6768416083374485827L;

	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.PropertyMap")
	public static class PropertyMap implements Convertible, Externalizable {

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			// Only ClassNotFoundException is caught here. In that case _properties keeps the empty
			// map from its field initializer, because Externalizable reading first runs the no-arg
			// constructor. Other read failures still propagate.
			try {
				_properties = (HashMap<String, ElementProperty>) stream.readObject();
			} catch (ClassNotFoundException cnfe) {
				LOGGER.error("Could not find class", cnfe);
			}
			addConvertible(this);
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			stream.writeObject(_properties);
		}

		@Override
		public void manipulateSavedInfo() {
		}

		/**
		 * Returns null for a key that is not present.
		 */
		public ElementProperty getProperty(String str) {
			// Returns the live entry, so changes to it show in this map.
			return _properties.get(str);
		}

		public void removeProperty(String str) {
			// Removing an absent key does nothing.
			_properties.remove(str);
		}

		/**
		 * The declared type is Map, but readExternal casts to HashMap, so the stored map must be a
		 * HashMap. A later put under the same name replaces the earlier entry.
		 */
		protected Map<String, ElementProperty> _properties = new HashMap<>();

		public static final long serialVersionUID = 1972854960L;

	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.ModelElementPropertyMap")
	public static class ModelElementPropertyMap extends PropertyMap {
		/**
		 * Returns null for null input. Otherwise equal strings give back the same interned
		 * instance.
		 */
		static String getInternalString(String str) {
			if (str == null)
				return str;
			else
				return str.intern();
		}

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			// The superclass fields are written first, so the subclass fields come after the
			// property map in the stream. readExternal depends on this order.
			super.writeExternal(stream);
			stream.writeInt(_descriptiveNameFlags);
			stream.writeObject(_descriptiveName);
			stream.writeLong(_booleans);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			// This must come before the subclass reads so that the stream position matches
			// writeExternal.
			super.readExternal(stream);
			// The flag int comes before the name object, and the long comes after it. All three
			// follow the property map written by PropertyMap.
			_descriptiveNameFlags = stream.readInt();
			_descriptiveName = (String) stream.readObject();
			// One long holds every packed boolean of this map chain, so positions run from 0 to
			// 63.
			_booleans = stream.readLong();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		/**
		 * This field is never written or read, so after reading it always holds its initial false.
		 */
		protected boolean _booleansHaveBeenConverted = false;
		/**
		 * The initial values below hold only for newly built objects. readExternal overwrites
		 * every written field from the stream.
		 */
		protected int _descriptiveNameFlags = 10;
		protected String _descriptiveName;
		/**
		 * The packed booleans. The tables in PersistentBooleanPropConverter give the position of
		 * each name per map class.
		 */
		protected long _booleans;

		private static final long serialVersionUID = -4025706831639272538L;

	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.InheritablePropertyMap")
	public static class InheritablePropertyMap extends ModelElementPropertyMap {

		/**
		 * Appends the parent id, the child id list and the child counter after the
		 * ModelElementPropertyMap record.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			// The parent is written as an Identifier, not as the element, so reading it does not
			// pull in the parent element.
			stream.writeObject(_parent);
			stream.writeObject(_children);
			stream.writeInt(_childCounter);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			// Inherited fields come first: the properties map, then the name flag, the name and
			// the booleans. Only after these come the parent, the children and the counter.
			super.readExternal(stream);
			// The parent id may be null.
			_parent = (Identifier) stream.readObject();
			// The children come from the stream and replace the initialized empty list.
			_children = AuroraUtil.cast(stream.readObject());
			// The counter comes last as a raw int. A new map starts it at 1.
			_childCounter = stream.readInt();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		protected Identifier _parent;
		protected List<Identifier> _children = new ArrayList<>();
		/**
		 * 1 only for maps built in code. The stream value replaces it.
		 */
		protected int _childCounter = 1;

		private static final long serialVersionUID = -4215911787201638762L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ConstraintPropertyMap")
	public static class ConstraintPropertyMap extends InheritablePropertyMap {

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			// The importance flag comes first as a raw int, before the two element ids.
			stream.writeInt(_importanceFlag);
			stream.writeObject(_firstElement);
			stream.writeObject(_secondElement);
			stream.writeObject(_constraintType);
			stream.writeDouble(_importance);
			stream.writeObject(_constraintHistory);
			// A trailing null object is written after the history, so the stream keeps the slot
			// that readExternal consumes.
			stream.writeObject(null);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			_importanceFlag = stream.readInt();
			_firstElement = (Identifier) stream.readObject();
			_secondElement = (Identifier) stream.readObject();
			_constraintType = (String) stream.readObject();
			// Importance is a raw double, read with readDouble between the type string and the
			// history object.
			_importance = stream.readDouble();
			// The history and the trailing slot are read together. If either read throws, the
			// exception is dropped, _constraintHistory may stay null and the object is still
			// registered.
			try {
				_constraintHistory = (ConstraintHistory) stream.readObject();
				// This consumes the null slot written after the history, so the stream position
				// stays aligned for TemporalConstraintPropertyMap, which reads its own fields
				// right after.
				stream.readObject();
			} catch (Exception e) {

			}

			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		protected int _importanceFlag = 10;
		protected Identifier _firstElement;
		protected Identifier _secondElement;
		protected String _constraintType;
		/**
		 * A primitive, so it cannot be null. It is 1 only for maps built in code.
		 */
		protected double _importance = 1;

		/**
		 * Null when no history was stored or when its read failed in the try block of
		 * readExternal.
		 */
		protected ConstraintHistory _constraintHistory;

		private static final long serialVersionUID = -497383836415491271L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ConstraintHistory")
	public static class ConstraintHistory implements Externalizable {

		/**
		 * Not passed to addConvertible by its reader. Four values are followed by three reserved
		 * null slots.
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_lastUpdatedBy);
			out.writeObject(_lastUpdatedOn);
			out.writeObject(_lastReviewedBy);
			out.writeObject(_lastReviewedOn);
			// Three null objects fill out the fixed layout. readExternal reads and discards
			// exactly three objects to match.
			out.writeObject(null);
			out.writeObject(null);
			out.writeObject(null);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The names are Strings and the dates are calendars, alternating in the order
			// updated-by, updated-on, reviewed-by, reviewed-on.
			_lastUpdatedBy = (String) in.readObject();
			_lastUpdatedOn = (ShaiCalendar) in.readObject();
			_lastReviewedBy = (String) in.readObject();
			_lastReviewedOn = (ShaiCalendar) in.readObject();
			// These three objects are discarded. The count must stay equal to the nulls written in
			// writeExternal.
			in.readObject();
			in.readObject();
			in.readObject();
		}

		protected String _lastUpdatedBy;
		protected String _lastReviewedBy;

		protected ShaiCalendar _lastUpdatedOn;
		protected ShaiCalendar _lastReviewedOn;

		private static final long serialVersionUID = -1604337995244758882L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ResourceRequirementPropertyMap")
	public static class ResourceRequirementPropertyMap extends InheritablePropertyMap {

		/**
		 * Appends two flags, the resource set id, the quantity, the element id, the constraining
		 * ids, an option number and the origin id after the inheritable block.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			// The two flags are written ahead of their values, and readExternal must use the same
			// flag-then-value order.
			stream.writeInt(_resourceSetFlag);
			stream.writeInt(_quantityFlag);
			stream.writeObject(_resourceSet);
			stream.writeDouble(_quantity);
			stream.writeObject(_element);
			stream.writeObject(_constrainedBy);
			// A raw int between two objects, so it must be read with readInt at this point.
			stream.writeInt(_whichOption);
			stream.writeObject(_origin);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			_resourceSetFlag = stream.readInt();
			_quantityFlag = stream.readInt();
			// The resource set is stored as an id, not as the set element.
			_resourceSet = (Identifier) stream.readObject();
			_quantity = stream.readDouble();
			_element = (Identifier) stream.readObject();
			// The list is read as written. The initialized empty list is replaced, and it becomes
			// null if the stream holds null.
			_constrainedBy = (List<Identifier>) stream.readObject();
			// A raw int, read with readInt.
			_whichOption = stream.readInt();
			// The origin id may be null.
			_origin = (Identifier) stream.readObject();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		protected int _resourceSetFlag = 10;
		protected int _quantityFlag = 10;

		protected Identifier _resourceSet;
		protected double _quantity;
		protected Identifier _element;
		/**
		 * Empty only for maps built in code. The stream may replace it with null.
		 */
		protected List<Identifier> _constrainedBy = new ArrayList<>();
		protected int _whichOption;
		protected Identifier _origin;

		private static final long serialVersionUID = -987824442937088233L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.SchedulablePropertyMap")
	public static class SchedulablePropertyMap extends InheritablePropertyMap {

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			// All thirteen flags are written as ints before any value. The values then follow in
			// the same order as their flags. _isFrozenFlag has no matching value object.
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

			// This flag comes last among the ints. Reading it any earlier would shift every later
			// int.
			stream.writeInt(_isFrozenFlag);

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
			// _inactiveDates has no initializer, so a null list is written as null and read back
			// as null.
			stream.writeObject(_inactiveDates);
			// The user attributes close the v58 layout of this map.
			stream.writeObject(_userAttributes);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			// Each of the thirteen flags is read with readInt, in the exact order written, before
			// any of the values.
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

			// This read ends the int block. From here on the reads are objects, each cast to the
			// type written at the same position.
			_isFrozenFlag = stream.readInt();
			_description = (String) stream.readObject();
			_earlyStartDate = (ShaiCalendar) stream.readObject();
			_startDate = (ShaiCalendar) stream.readObject();
			_endDate = (ShaiCalendar) stream.readObject();
			_lateEndDate = (ShaiCalendar) stream.readObject();
			_duration = (Double) stream.readObject();
			_calendar = (Identifier) stream.readObject();
			// Constraints are held as ids, not as the constraint elements.
			_constraints = (List<Identifier>) stream.readObject();
			// The elements are ResourceCombination objects. Each one registers itself as it is
			// read in the nested call.
			_resourceRequirements = (List<ResourceCombination>) stream.readObject();
			_explanation = (List<String>) stream.readObject();
			// Each assignment is read through ResourceAssignment.readExternal, which passes it to
			// addConvertible.
			_resourceAssignments = (List<ResourceAssignment>) stream.readObject();
			_inactiveDates = (List<ShaiCalendar>) stream.readObject();
			// The user attributes are a list of String pairs, each read through Pair.readExternal.
			_userAttributes = (List<Pair<String, String>>) stream.readObject();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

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
		 * The explanation flag starts at 8 and the last three flags at 0, while the others start
		 * at 10. These starting values apply only to maps built in code, since the stream replaces
		 * every flag.
		 */
		protected int _explanationFlag = 8;
		protected int _resourceAssignmentsFlag = 0;
		protected int _inactiveDatesFlag = 0;

		/**
		 * The frozen flag starts at 0. It is the last of the ints written.
		 */
		protected int _isFrozenFlag = 0;

		protected String _description;
		protected ShaiCalendar _earlyStartDate;
		protected ShaiCalendar _startDate;
		protected ShaiCalendar _endDate;
		protected ShaiCalendar _lateEndDate;
		protected Double _duration;
		protected Identifier _calendar;
		protected List<Identifier> _constraints = new ArrayList<>();
		/**
		 * This list starts with capacity 1. It holds no elements until something is added or the
		 * list is replaced on read.
		 */
		protected List<ResourceCombination> _resourceRequirements = new ArrayList<>(1);

		protected List<String> _explanation = new ArrayList<>();

		protected List<ResourceAssignment> _resourceAssignments = new ArrayList<>();
		/**
		 * No initializer, so a map built in code writes null here.
		 */
		protected List<ShaiCalendar> _inactiveDates;
		/**
		 * No initializer, so a map built in code writes null here.
		 */
		protected List<Pair<String, String>> _userAttributes;

		private static final long serialVersionUID = 8710856966713759362L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.CapacityRoutinePropertyMap")
	public static class CapacityRoutinePropertyMap extends ModelElementPropertyMap {

		/**
		 * This adds no fields. The stream layout is the same as ModelElementPropertyMap, with this
		 * class name.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			// This passes the object to addConvertible again, after PropertyMap and
			// ModelElementPropertyMap have already done so in the super call.
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		private static final long serialVersionUID = -2975901708162440631L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ManifestPropertyMap")
	public static class ManifestPropertyMap extends SchedulablePropertyMap {

		/**
		 * This adds no fields. The layout is exactly that of SchedulablePropertyMap.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			// The object is passed to addConvertible once more, after every level of the
			// schedulable chain has done so.
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		private static final long serialVersionUID = -1385169198852264423L;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.TemporalConstraintPropertyMap")
	public static class TemporalConstraintPropertyMap extends ConstraintPropertyMap {

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			// The constraint layout, including its trailing null slot, is written before these
			// fields. The three flags then come before their three values.
			super.writeExternal(stream);
			stream.writeInt(_relationFlag);
			stream.writeInt(_qualifierFlag);
			stream.writeInt(_offsetFlag);

			stream.writeObject(_relation);
			stream.writeObject(_qualifier);
			// The offset is a raw double, so it cannot be null and is 0 for new maps.
			stream.writeDouble(_offset);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			_relationFlag = stream.readInt();
			_qualifierFlag = stream.readInt();
			_offsetFlag = stream.readInt();

			_relation = (String) stream.readObject();
			_qualifier = (String) stream.readObject();
			// The offset is read with readDouble to match writeDouble, after the two String
			// values.
			_offset = stream.readDouble();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		protected int _relationFlag = 10;
		protected int _qualifierFlag = 10;
		protected int _offsetFlag = 10;

		protected String _relation;
		protected String _qualifier;
		/**
		 * 0 only for maps built in code. The stream replaces it.
		 */
		protected double _offset = 0;

		private static final long serialVersionUID = 7309653046220060526L;

	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.MilestonePropertyMap")
	public static class MilestonePropertyMap extends SchedulablePropertyMap {

		/**
		 * This adds no fields. The layout is exactly that of SchedulablePropertyMap.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		private static final long serialVersionUID = -2286463540612408682L;

	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	@ConvertedClass(value = "com.drarator.aurora.model.elements.properties.ResourcePropertyMap")
	public static class ResourcePropertyMap extends SchedulablePropertyMap {

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			// The fourteen flags are written before the values. The value block does not pair
			// one-to-one with the flags: _requiredBy and _memberOf have no flag, and several flags
			// have no value here.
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

			// _quantity is written as a primitive double and must be read with readDouble.
			// _preferredLocation and _size are written as boxed objects and may be null.
			stream.writeDouble(_quantity);
			stream.writeObject(_requiredBy);
			stream.writeObject(_memberOf);
			stream.writeObject(_capacityPlan);
			stream.writeObject(_possibleLocations);
			stream.writeObject(_preferredLocation);
			stream.writeObject(_size);
			stream.writeObject(_building);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			// The whole SchedulablePropertyMap layout, including the inherited maps, is read
			// before the resource fields.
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

			// The quantity is the first value after the fourteen flag ints.
			_quantity = stream.readDouble();
			// These casts name ArrayList, so a stream that holds some other List implementation
			// here fails with ClassCastException.
			_requiredBy = (ArrayList<Identifier>) stream.readObject();
			_memberOf = (ArrayList<Identifier>) stream.readObject();
			_capacityPlan = (ArrayList<Identifier>) stream.readObject();
			_possibleLocations = (ArrayList<Identifier>) stream.readObject();
			// Boxed Double values, so a null written here comes back null.
			_preferredLocation = (Double) stream.readObject();
			_size = (Double) stream.readObject();
			_building = (String) stream.readObject();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

		/**
		 * The flag initializers are overwritten on every read. They matter only for objects built
		 * without reading.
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
		 * A primitive, so an unset quantity is 0.0 rather than null.
		 */
		protected double _quantity;
		protected List<Identifier> _requiredBy = new ArrayList<>();
		protected List<Identifier> _memberOf = new ArrayList<>();
		protected List<Identifier> _capacityPlan = new ArrayList<>();
		protected List<Identifier> _possibleLocations = new ArrayList<>();
		protected Double _preferredLocation;
		protected Double _size;
		protected String _building;

		private static final long serialVersionUID = 1049520875498843557L;
	}

	/**
	 * Wraps one map of named values. Its reader passes it to addConvertible.
	 */
	@ConvertedClass ( "com.drarator.aurora.model.elements.Snapshot" )
	public static class Snapshot implements Convertible, Externalizable
	{
		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// The map is written whole, so every value in it must be serializable.
			out.writeObject( params );
		}

		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			// Unchecked cast: the map's key and value types are not checked here. A wrongly typed
			// entry fails only later, where it is used.
			params = ( Map< String, Object > )in.readObject();

			addConvertible( this );
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		// Values may be of any type. Nothing here checks them.
		protected Map< String, Object > params;

		public static final long serialVersionUID = 671675738912232585L;
	}

    /**
     * Neither passed to addConvertible nor given a manipulation hook. It holds a resource id and a
     * name, read in that order.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.JobSchedBasis$ResourceSelectionInfo")
    public static class ResourceSelectionInfo
    implements Externalizable {
		private static final long serialVersionUID = -2132745909427850897L;
		/**
		 * Package-private fields. The owning JobSchedBasis reaches them through its list.
		 */
		Identifier _rsrcId;
    	String _rsrcName;
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_rsrcId);
			out.writeObject(_rsrcName);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_rsrcId = (Identifier) in.readObject();
			_rsrcName = (String) in.readObject();
		}
    	
    }

    /**
     * The type parameter is erased at run time, so the fences are read back as whatever objects
     * were stored.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.JobSchedBasis$TimingSelectionInfo")
    public static class TimingSelectionInfo<T> 
    implements Externalizable{
		private static final long serialVersionUID = -5493737856334793068L;
		/**
		 * Both fences are cast to T only at compile time, so no check happens while reading.
		 */
		protected T _startFence;
		protected T _endFence;
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_startFence);
			out.writeObject(_endFence);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_startFence = (T) in.readObject();
			_endFence = (T) in.readObject();
		}

    }
    
    /**
     * The manual-scheduling record of a task: a note, selected resources, timing and manual edits,
     * in that stream order.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.JobSchedBasis")
    public static class JobSchedBasis implements Externalizable{
		private static final long serialVersionUID = -5438102224870154871L;
		protected String _basisNote;
		/**
		 * Empty only for objects built in code. The stream replaces it, possibly with null.
		 */
		protected List<ResourceSelectionInfo> _selectedResources = new ArrayList<ResourceSelectionInfo>();
		/**
		 * A wildcard type, so any TimingSelectionInfo instance fits.
		 */
		protected TimingSelectionInfo<?> _timingInfo;
		protected ManualSchedEdits _manualEdits;
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_basisNote);
			out.writeObject(_selectedResources);
			out.writeObject(_timingInfo);
			out.writeObject(_manualEdits);
		}
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_basisNote = (String) in.readObject();
			_selectedResources = (List<ResourceSelectionInfo>) in.readObject();
			_timingInfo = (TimingSelectionInfo<?>) in.readObject();
			try{
				// Any exception here, including a bad cast or a missing class, leaves _manualEdits
				// null instead of failing the whole record.
				_manualEdits = (ManualSchedEdits) in.readObject();
			}
			catch(Exception e){
				_manualEdits = null;
			}
		}
		
    }
    
	/**
	 * Manual dates, assignment edits and a direct-edit flag. The flag may be missing from older
	 * records.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.ManualSchedEdits")
	public static class ManualSchedEdits 
	implements Externalizable{
		private static final long serialVersionUID = -6252609979512826816L;
		protected ShaiCalendar _manualStartDate;
		protected ShaiCalendar _manualEndDate;
		protected List<ResourceAssignmentEdit> _assignmentEdits;
		/**
		 * True for new objects, and still true after reading when the stream has no flag.
		 */
		protected boolean _directEdit = true;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_manualStartDate);
			out.writeObject(_manualEndDate);
			out.writeObject(_assignmentEdits);
			out.writeBoolean(_directEdit);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_manualStartDate = (ShaiCalendar) in.readObject();
			_manualEndDate = (ShaiCalendar) in.readObject();
			// The assignment edits are a list of ResourceAssignmentEdit records, each with three
			// ids and a quantity.
			_assignmentEdits = (List<ResourceAssignmentEdit>) in.readObject();
			// older files may not contain the direct edit flag
			try{
				_directEdit = in.readBoolean();
			}
			catch(Exception e){
			}
			
		}
	
	}
    
    /**
     * Three ids and a boxed quantity, each of which may be null.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit")
    public static class ResourceAssignmentEdit 
    implements Externalizable {
		private static final long serialVersionUID = 6282518878362722448L;
		protected Identifier _roeId;
		protected Identifier _origAssignment;
		protected Identifier _targetAssignment;
		/**
		 * Boxed, so a missing quantity is stored and read back as null.
		 */
		protected Double _quantity;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_roeId);
			out.writeObject(_origAssignment);
			out.writeObject(_targetAssignment);
			out.writeObject(_quantity);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			_roeId = (Identifier) in.readObject();
			_origAssignment = (Identifier) in.readObject();
			_targetAssignment = (Identifier) in.readObject();
			_quantity = (Double) in.readObject();
		}
    }
    
	/**
	 * Appends a plot name with its flag and the manual scheduling basis after the full
	 * SchedulablePropertyMap record.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.TaskPropertyMap")
	public static class TaskPropertyMap 
	extends SchedulablePropertyMap
	implements FileConverter.Convertible, Externalizable {
		private static final long serialVersionUID = 2576677797136319029L;
		protected int _plotNameFlag = 10;
		protected String _plotName;
		/**
		 * Public, so code outside this class can set the basis directly.
		 */
		public JobSchedBasis _manualSchedEdits;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			stream.writeInt(_plotNameFlag);
			stream.writeObject(_plotName);
			// Always writes the JobSchedBasis form, so a record converted once is read back
			// through the first branch in readExternal.
			stream.writeObject(_manualSchedEdits);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			
			// A raw int, read before the plot name object.
			_plotNameFlag = stream.readInt();
			_plotName = (String) stream.readObject();
			// older files store the manual edits directly instead of a JobSchedBasis
			Object manualEdits = stream.readObject();
			// Example: an older record holding a bare ManualSchedEdits gets a new JobSchedBasis
			// with only _manualEdits set. A null or any other object leaves _manualSchedEdits
			// null.
			if(manualEdits instanceof JobSchedBasis){
				_manualSchedEdits = (JobSchedBasis) manualEdits;
			}
			else if(manualEdits instanceof ManualSchedEdits){
				// The new basis keeps its empty resource list and null note and timing, since only
				// the edits were stored.
				_manualSchedEdits = new JobSchedBasis();
				_manualSchedEdits._manualEdits = (ManualSchedEdits) manualEdits;
			}
			
			addConvertible(this);
		}
	
		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}

	}
    
	/**
	 * Appends two flags, the snapshots by name, the flow id, an id number, risk, method, order and
	 * a restricting resource after TaskPropertyMap's record.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.ActivityPropertyMap")
    public static class ActivityPropertyMap 
    extends TaskPropertyMap
    implements FileConverter.Convertible, Externalizable {

		private static final long serialVersionUID = 1397329913982999657L;
		protected int _criticalPathElementFlag = 10;
		protected int _criticalChainElementFlag = 10;
		protected Map<String,Snapshot> _snapshots;
		protected Identifier _flow;
		/**
		 * Public. A subclass that declares a field of the same name hides this one, so each keeps
		 * its own value and its own stream slot.
		 */
		public String _ipNumber;
		protected Double _risk;
		protected String _scheduleMethod;
		/**
		 * Public and primitive, so it reads 0 when unset rather than null.
		 */
		public int _schedOrder;
		protected Identifier _restrictingResource;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			stream.writeInt(_criticalPathElementFlag);
			stream.writeInt(_criticalChainElementFlag);
			stream.writeObject(_snapshots);
			stream.writeObject(_flow);
			stream.writeObject(_ipNumber);
			stream.writeObject(_risk);
			stream.writeObject(_scheduleMethod);
			// A primitive int, so it pairs with readInt; subclass maps append after it.
			stream.writeInt(_schedOrder);
			stream.writeObject(_restrictingResource);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			_criticalPathElementFlag = stream.readInt();
			_criticalChainElementFlag = stream.readInt();
			// The snapshots are keyed by String, and each value is read through
			// Snapshot.readExternal.
			_snapshots = (Map<String, Snapshot>) stream.readObject();
			_flow = (Identifier) stream.readObject();
			_ipNumber = (String) stream.readObject();
			_risk = (Double) stream.readObject();
			_scheduleMethod = (String) stream.readObject();
			// A raw int, read with readInt between two objects.
			_schedOrder = stream.readInt();
			_restrictingResource = (Identifier) stream.readObject();
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
    }

	@ConvertedClass("com.drarator.aurora.model.elements.properties.FlowPropertyMap")
   public static class FlowPropertyMap extends TaskPropertyMap
   {
      /**
       * This UID must stay unchanged for saved data to read back. The same applies to every
       * serialVersionUID in this file.
       */
      private static final long serialVersionUID = -801870974131812409L;

      /**
       * Public no-argument constructor, needed for Externalizable reading and for the subclasses
       * that call super().
       */
      public FlowPropertyMap()
      {

      }

      @Override
      public void writeExternal(ObjectOutput stream) throws IOException
      {
         // This adds no fields of its own; the whole stream layout comes from TaskPropertyMap.
         super.writeExternal(stream);

      }

      @Override
      public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
      {
         if(DEBUG_CONVERSION) System.out.println("Processing " + this.getClass().getName());
         // Superclass data comes first on the stream, so it must be read before anything else.
         super.readExternal(stream);
         
         // Registration comes after super.readExternal, so the map's inherited state is complete
         // before it is queued for conversion.
         addConvertible(this);
      }
      
      @Override
      public void manipulateSavedInfo()
      {
    	  // This only delegates; the map adds no conversion step of its own.
    	  super.manipulateSavedInfo();
      }
   }
    
	/**
	 * Adds no fields. Its record is exactly ModelElementPropertyMap's, and its reader passes the
	 * object to addConvertible once more.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.HolidaySetPropertyMap")
	public static class HolidaySetPropertyMap 
	extends ModelElementPropertyMap
	implements FileConverter.Convertible, Externalizable {
		private static final long serialVersionUID = 4500866833909835465L;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
    }
    
	/**
	 * Adds no fields. Its record is InheritablePropertyMap's.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.ResourceSetPropertyMap")
	public static class ResourceSetPropertyMap 
	extends InheritablePropertyMap
	implements FileConverter.Convertible, Externalizable {
		private static final long serialVersionUID = -6346491561074555240L;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
    }
    
	/**
	 * Adds no fields. Its record is ModelElementPropertyMap's.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.SchedulingCalendarPropertyMap")
	public static class SchedulingCalendarPropertyMap 
	extends ModelElementPropertyMap
	implements FileConverter.Convertible, Externalizable {

		private static final long serialVersionUID = 1671611395440006590L;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
		}

		@Override
		public void readExternal(ObjectInput stream) throws IOException,
				ClassNotFoundException {
			if (DEBUG_CONVERSION)
				System.out.println("Processing " + getClass().getName());
			super.readExternal(stream);
			addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo() {
			super.manipulateSavedInfo();
		}
		
    }

    /**
     * Ten fields, all written with writeObject, so every one may be null. The dates are kept as
     * plain Objects, so any stored date type is accepted.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.ResourceAssignment")
    public static class ResourceAssignment 
    implements FileConverter.Convertible,Externalizable {

        /**
         * Untyped, so the stored date object is accepted whatever its class.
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
        /**
         * Boxed, so a missing comparison id is stored as null.
         */
        Integer _comparisonId;
        
        public static final long serialVersionUID = 1138648221L;


    @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
                if (DEBUG_CONVERSION)
    			System.out.println("Processing " + getClass().getName());
            // The resource and option ids come first, ahead of the dates, which is not the order
            // the fields are declared in.
            _resourceId = (Identifier) in.readObject();
            _resourceOptionElementId = (Identifier) in.readObject();
            // The dates are not cast, so any stored type is accepted.
            _startDate = in.readObject();
            _endDate = in.readObject();
             _quantity = (Double) in.readObject();
     _offset = (Double) in.readObject();
    _isSpatial = (Boolean) in.readObject();
    _schedId = (Identifier) in.readObject();
    _consumer = (Boolean) in.readObject();
    _comparisonId = (Integer) in.readObject();
    // Passed to addConvertible only after all ten fields are read.
    addConvertible(this);
        }


    @Override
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

    @Override
        public void manipulateSavedInfo() {
        }
    }

    /**
     * A routine with start and end, a period, per-day routines and the set of available routines.
     * The arrays and sets are read as whole objects.
     */
    @ConvertedClass("com.drarator.aurora.model.elements.calendar.Routine")
    public static class Routine 
    implements FileConverter.Convertible, Externalizable {
        
        protected Object _end;
        protected Object _start;
        protected int _routinePeriod;
        /**
         * A DailyRoutine referenced both here and in _availableRoutines is written once and read
         * back as the same instance, since the object stream keeps back-references.
         */
        protected DailyRoutine[] _days;
        /**
         * Empty only for new routines. The stored set replaces it.
         */
        protected Set<DailyRoutine> _availableRoutines = new HashSet<DailyRoutine>();
        
        public static final long serialVersionUID = -8094059114082103452L;

        public Routine(){

        }

    @Override
        public void readExternal(ObjectInput stream) throws IOException,
        ClassCastException, ClassNotFoundException {
            if (DEBUG_CONVERSION)
    			System.out.println("Processing " + getClass().getName());
            _start = stream.readObject();
            _end = stream.readObject();
            // The period is the only primitive, between the two dates and the array.
            _routinePeriod = stream.readInt();
            // The array is cast to DailyRoutine[], so the stored array must have that component
            // type or a subclass of it, such as WorkException.
            _days = (DailyRoutine[]) stream.readObject();
            _availableRoutines = (Set<DailyRoutine>) stream.readObject();
            addConvertible(this);
        }

    @Override
        public void writeExternal(ObjectOutput stream) throws IOException {
            stream.writeObject(_start);
            stream.writeObject(_end);
            stream.writeInt(_routinePeriod);
            stream.writeObject(_days);
            stream.writeObject(_availableRoutines);
        }

    public void manipulateSavedInfo() {
        }
        
    }
    
    /**
     * Stores screen positions of activities by id. It is not passed to addConvertible by its
     * reader.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.SchedulingGuiDataModel")
    public static class SchedulingGuiDataModel 
    implements FileConverter.Convertible,Externalizable {
        
	/**
	 * Null for a new object until a read or an add creates it.
	 */
	protected Map<Identifier,Point> _activityReadMap;
	static final long serialVersionUID = -9076155564832284274L;

	public SchedulingGuiDataModel(){
	}

    public void readExternal(ObjectInput in)
                        throws IOException, ClassNotFoundException {
            if (DEBUG_CONVERSION)
    			System.out.println("Processing " + getClass().getName());
        // The count is a boxed Integer read with readObject, matching writeObject(size()). For
        // example, 2 means two id and point pairs follow.
        int size = (Integer) in.readObject();
        _activityReadMap = new HashMap<Identifier, Point>();
        for (int i = 0; i < size; i++) {
            Identifier id = (Identifier) in.readObject();
            Point obj = (Point) in.readObject();
            // A later pair with an equal id overwrites an earlier one, so the map can end up
            // smaller than the stored count.
            addPositionToActivityReadMap(id, obj);
        }
    }

    public void addPositionToActivityReadMap(Identifier id, Point pos) {
        // Creates the map on first use, for callers that add positions before any read.
        if (_activityReadMap == null)
            _activityReadMap = new HashMap<Identifier, Point>();
        _activityReadMap.put(id, pos);
    }
	
	public void writeExternal(ObjectOutput out) throws IOException {
        // Needs _activityReadMap to be set. A new object gets one only from readExternal or
        // addPositionToActivityReadMap.
        out.writeObject(_activityReadMap.size());
            Iterator keys = _activityReadMap.keySet().iterator();
            while (keys.hasNext()) {
                Identifier id = (Identifier) keys.next();
                Point pos = _activityReadMap.get(id);
                out.writeObject(id);
                out.writeObject(pos);
            }
	}

        public void manipulateSavedInfo() {
        }
}
    

    /**
     * The record starts with its own class name as a String, then the states, the current and
     * start states, and a started flag.
     */
    @ConvertedClass("com.drarator.aurora.util.machine.StateMachine")
    public static class StateMachine
    implements FileConverter.Convertible, Externalizable {
        
        private State _currentState = null;
        private State _startState = null;
        private boolean _started = false;
        public static final long serialVersionUID = -416858599L;
        /**
         * A raw HashMap. Its contents are whatever was stored, with no type check.
         */
        private HashMap _states = new HashMap();

        public void readExternal(ObjectInput stream)
        throws IOException, ClassNotFoundException {
            if (DEBUG_CONVERSION)
                System.out.println("Processing " + getClass().getName());
            // The leading name guards the record: a different string throws IOException before any
            // field is read. A null string would throw NullPointerException on equals.
            String className = (String)stream.readObject();
            if (!className.equals(
                    "com.drarator.aurora.util.machine.StateMachine"))
                throw new IOException(
                        "Stream object does not match required type");
            // The states map replaces the empty initializer.
            _states = (HashMap)stream.readObject();
            _currentState = (State)stream.readObject();
            _startState = (State)stream.readObject();
            _started = stream.readBoolean();
            addConvertible(this);
        }

        public void writeExternal(ObjectOutput stream)
        throws IOException {
            // The same literal name that readExternal checks, so a record written here always
            // passes the check.
            stream.writeObject("com.drarator.aurora.util.machine.StateMachine");
            stream.writeObject(_states);
            stream.writeObject(_currentState);
            stream.writeObject(_startState);
            stream.writeBoolean(_started);
        }

        @Override
        public void manipulateSavedInfo() {
        }
        
        
    }

    /**
     * A value name and the enumeration it belongs to, stored as two Strings.
     */
    @ConvertedClass("com.drarator.aurora.util.enumeration.StringEnumerationValue")
    public static class StringEnumerationValue
    implements FileConverter.Convertible, Externalizable {
        public static final long serialVersionUID = -9122438178189959255L;
        protected String _enumerationName;
        protected String _valueName;
        
	/**
	 * Constructor for read/writeExternal
	 */
	public StringEnumerationValue(){
	}
	
    @Override
	public void readExternal(ObjectInput stream)
	throws IOException, ClassNotFoundException {
            if (DEBUG_CONVERSION)
    			System.out.println("Processing " + getClass().getName());
		// The value name is read before the enumeration name, the reverse of the field
		// declarations, and writeExternal keeps the same order.
		_valueName = (String)stream.readObject();
		_enumerationName = (String)stream.readObject();
                addConvertible(this);
	}

    @Override
	public void writeExternal(ObjectOutput stream)
	throws IOException {
		stream.writeObject(_valueName);
		stream.writeObject(_enumerationName);
	}

        public void manipulateSavedInfo() {
        }
    }
    
    @ConvertedClass("com.drarator.aurora.model.elements.SnapshotName")
    public static class SnapshotName 
    implements FileConverter.Convertible, Externalizable {

        private String _uniqueId;
        private String _name;
        private ShaiCalendar _date;
        /**
         * The version id must equal the stored one for reading to succeed.
         */
        private static final long serialVersionUID = 6325470987435L;

        public void writeExternal(ObjectOutput out)
        throws IOException {
            out.writeObject(_name);
            out.writeObject(_uniqueId);
            out.writeObject(_date);
        }


    @Override
        public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException {
            if (DEBUG_CONVERSION)
                System.out.println("Processing " + getClass().getName());
            // The name is read before the unique id, the reverse of declaration. Unlike most
            // readers here, this one does not call addConvertible.
            _name = (String) in.readObject();
            _uniqueId = (String) in.readObject();
            _date = (ShaiCalendar) in.readObject();
        }

        public void manipulateSavedInfo() {}
    }
    
    /**
     * A fixed block of sixteen objects kept in an array. Nothing is typed, so each slot is read
     * and written as stored.
     */
    @ConvertedClass("com.drarator.aurora.filing.filer.FileInfo")
	public static class FileInfo 
	implements Convertible,Externalizable {
		
		static final long serialVersionUID = 7430841734726745969L;

		@Override
		public void manipulateSavedInfo() {			
		}
		
		/** The sixteen objects of the v58 layout, from the description to the batch update times. */
		private Object[] _fields = new Object[16];

			@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {			
			// Exactly sixteen objects are read, whatever they are, so the array size fixes the
			// record length. Changing it would shift every later read, including ModelInfo's
			// fields.
			for (int i = 0; i < _fields.length; i++) {
				_fields[i] = in.readObject();
			}
			// Passed to addConvertible after the sixteen slots. ModelInfo's reader passes it again
			// after its own fields.
			addConvertible(this);
		}
			
			@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			for (Object field : _fields) {
				out.writeObject(field);
			}
		}
		
	}
	
    /**
     * Appends six fields after FileInfo's sixteen objects. The last field may be missing on read.
     */
    @ConvertedClass("com.drarator.aurora.database.ModelInfo")
	public static class ModelInfo 
	extends FileInfo { 

		private static final long serialVersionUID = -5513771332751214725L;
		private Long modelId; 
		private String name; 
		/**
		 * Boxed, so a counter that was never set is stored as null.
		 */
		private Integer idDispenserCounter; 
		private List<String> currentUsers; 
		private ShaiCalendar expirationDate;
		private String programCategory;
		public ModelInfo () { } 
		
		@Override
		public void writeExternal(ObjectOutput out) throws IOException { 
			super.writeExternal(out);
			out.writeObject(name);
			out.writeObject(modelId); 
			out.writeObject(idDispenserCounter); 
			out.writeObject(currentUsers);
			out.writeObject(expirationDate);
			out.writeObject(programCategory);
		} 
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException { 
			super.readExternal(in);
			// The name is read before modelId, which is not the declaration order. writeExternal
			// keeps the same sequence.
			name = (String) in.readObject();
			modelId = (Long) in.readObject(); 
			idDispenserCounter = (Integer) in.readObject();
			currentUsers = (List<String>) in.readObject();
			expirationDate = (ShaiCalendar) in.readObject();
			// As in the model class, a stream without a program category is still read.
			try {
				programCategory = (String) in.readObject();
			} catch (Exception e) {
			}
			addConvertible(this); 
		} 
	}

	/**
	 * Fills the table of bit positions, by map class and property name, that convertBooleans looks
	 * up through getProperty and setProperty.
	 */
	public static class PersistentBooleanPropConverter
			extends AbstractPersistentBooleanPropConverter
	{
		/**
		 * Maps each property-map class name to the bit position that every named boolean held in
		 * the saved file. Positions are per map, so the same name may carry different positions in
		 * different maps, as "is primary" does with 13 and 8. Changing a number reads a different
		 * stored flag under that name.
		 */
		@Override
		protected void initPersistentIndices(
				final Map< String, Map< String, Integer > > allIndices )
		{
			Map< String, Integer > indices;

			// Each map class gets a new HashMap, so the tables stay separate even though one
			// variable is reused for all of them.
			indices = new HashMap<>();
			indices.put( "ResourcePropertyMap internal 4", 23 );
			indices.put( "ResourcePropertyMap internal 5", 24 );
			indices.put( "spatial", 8 );
			indices.put( "shareable", 11 );
			indices.put( "moveable", 7 );
			indices.put( "ResourcePropertyMap user 3", 17 );
			indices.put( "ResourcePropertyMap user 2", 16 );
			indices.put( "ResourcePropertyMap user 5", 19 );
			indices.put( "ResourcePropertyMap user 4", 18 );
			indices.put( "ResourcePropertyMap internal 1", 20 );
			indices.put( "ResourcePropertyMap internal 2", 21 );
			indices.put( "ResourcePropertyMap user 1", 15 );
			indices.put( "ResourcePropertyMap internal 3", 22 );
			indices.put( "can hand off", 13 );
			indices.put( "consumable", 9 );
			indices.put( "tracking resource", 14 );
			indices.put( "shares space", 12 );
			indices.put( "compatible target", 10 );
			allIndices.put( "ResourcePropertyMap", indices );

			indices = new HashMap<>();
			indices.put( "ConstraintPropertyMap user 4", 9 );
			indices.put( "ConstraintPropertyMap internal 5", 15 );
			indices.put( "ConstraintPropertyMap user 3", 8 );
			indices.put( "bridging constraint", 4 );
			indices.put( "ConstraintPropertyMap user 5", 10 );
			indices.put( "ConstraintPropertyMap user 2", 7 );
			indices.put( "ConstraintPropertyMap user 1", 6 );
			indices.put( "active", 5 );
			indices.put( "ConstraintPropertyMap internal 2", 12 );
			indices.put( "ConstraintPropertyMap internal 1", 11 );
			indices.put( "ConstraintPropertyMap internal 4", 14 );
			indices.put( "ConstraintPropertyMap internal 3", 13 );
			allIndices.put( "ConstraintPropertyMap", indices );

			indices = new HashMap<>();
			indices.put( "requires coordination", 62 );
			allIndices.put( "BombardierActivityPropertyMap", indices );

			indices = new HashMap<>();
			indices.put( "FlowPropertyMap internal 3", 16 );
			indices.put( "FlowPropertyMap internal 2", 15 );
			indices.put( "FlowPropertyMap internal 1", 14 );
			indices.put( "FlowPropertyMap user 3", 11 );
			indices.put( "FlowPropertyMap user 2", 10 );
			indices.put( "FlowPropertyMap user 5", 13 );
			indices.put( "FlowPropertyMap user 4", 12 );
			indices.put( "FlowPropertyMap user 1", 9 );
			allIndices.put( "FlowPropertyMap", indices );

			indices = new HashMap<>();
			indices.put( "is pinned", 4 );
			allIndices.put( "ResourceRequirementPropertyMap", indices );

			indices = new HashMap<>();
			indices.put( "send labor to Velocity", 59 );
			indices.put( "not effective", 54 );
			indices.put( "send constraints to Velocity", 60 );
			indices.put( "new add", 52 );
			indices.put( "lock labor assignments", 56 );
			indices.put( "unreleased", 55 );
			indices.put( "repeatable job", 48 );
			indices.put( "active critical chain", 44 );
			indices.put( "selected for backload", 49 );
			indices.put( "actual end set", 46 );
			indices.put( "send requirements to Velocity", 58 );
			indices.put( "send details to Velocity", 61 );
			indices.put( "actual start set", 45 );
			indices.put( "not authority unreleased", 53 );
			indices.put( "execution status finalized", 47 );
			indices.put( "work assignment", 50 );
			indices.put( "require consistent shift", 51 );
			indices.put( "job is behind", 57 );
			allIndices.put( "BoeingJobPropertyMap", indices );

			indices = new HashMap<>();
			indices.put( "active loop el", 12 );
			indices.put( "critical chain element", 10 );
			indices.put( "loop el", 11 );
			indices.put( "critical path element", 9 );
			allIndices.put( "ActivityPropertyMap", indices );

			indices = new HashMap<>();
			indices.put( "is frozen", 4 );
			allIndices.put( "SchedulablePropertyMap", indices );

			indices = new HashMap<>();
			indices.put( "is primary", 13 );
			indices.put( "BombardierResourceRequirementPropertyMap internal 1",
					14 );
			indices.put( "BombardierResourceRequirementPropertyMap internal 2",
					15 );
			allIndices.put( "BombardierResourceRequirementPropertyMap",
					indices );

			indices = new HashMap<>();
			// Positions here are small numbers such as 0 and 2, while subclass maps like
			// BoeingActivityPropertyMap start at 15. That fits a layout where a subclass's bits
			// follow its parents' bits, so a parent map gaining a position would move every
			// subclass number.
			indices.put( "isInstance", 2 );
			allIndices.put( "InheritablePropertyMap", indices );

			indices = new HashMap<>();
			indices.put( "isVisible", 0 );
			allIndices.put( "ModelElementPropertyMap", indices );

			indices = new HashMap<>();
			indices.put( "can break across shifts", 16 );
			indices.put( "CMAD context job", 22 );
			indices.put( "is buffer element", 15 );
			indices.put( "requires consistent labor", 23 );
			indices.put( "downstream job", 21 );
			indices.put( "is velocity authority", 18 );
			indices.put( "BoeingActivityPropertyMap internal 3", 41 );
			indices.put( "BoeingActivityPropertyMap user 15", 38 );
			indices.put( "BoeingActivityPropertyMap user 9", 32 );
			indices.put( "BoeingActivityPropertyMap user 14", 37 );
			indices.put( "BoeingActivityPropertyMap internal 1", 39 );
			indices.put( "BoeingActivityPropertyMap user 8", 31 );
			indices.put( "BoeingActivityPropertyMap user 13", 36 );
			indices.put( "BoeingActivityPropertyMap internal 2", 40 );
			indices.put( "BoeingActivityPropertyMap user 7", 30 );
			indices.put( "BoeingActivityPropertyMap user 12", 35 );
			indices.put( "BoeingActivityPropertyMap user 6", 29 );
			indices.put( "BoeingActivityPropertyMap user 11", 34 );
			indices.put( "complex properties changed", 19 );
			indices.put( "BoeingActivityPropertyMap user 5", 28 );
			indices.put( "BoeingActivityPropertyMap user 10", 33 );
			indices.put( "BoeingActivityPropertyMap user 4", 27 );
			indices.put( "BoeingActivityPropertyMap user 3", 26 );
			indices.put( "upstream job", 20 );
			indices.put( "BoeingActivityPropertyMap user 1", 24 );
			indices.put( "BoeingActivityPropertyMap user 2", 25 );
			indices.put( "can break across days", 17 );
			allIndices.put( "BoeingActivityPropertyMap", indices );

			indices = new HashMap<>();
			indices.put( "is primary", 8 );
			indices.put( "BoeingResourceRequirementPropertyMap internal 1", 9 );
			indices.put( "BoeingResourceRequirementPropertyMap internal 2", 10 );
			allIndices.put( "BoeingResourceRequirementPropertyMap", indices );
		}
	}

	/**
	 * Serializable with custom hooks, not Externalizable, so the stream keeps the standard
	 * object-stream layout. The id is written as a boxed Integer object, not as a primitive int.
	 */
	@ConvertedClass ( "com.drarator.aurora.util.identifiers.Identifier" )
	public static class Identifier implements Convertible, Serializable
	{
		// Writes the int id as a boxed Integer object, inside the standard serialization frame for
		// this class.
		private void writeObject( final ObjectOutputStream stream )
				throws IOException
		{
			// The boxed form means the stream holds an Integer object here rather than four raw
			// bytes.
			stream.writeObject( _id );
		}

		private void readObject( final ObjectInputStream stream )
				throws IOException
		{
			try
			{
				// If the stored object is not an Integer, this cast throws ClassCastException,
				// which is not caught here. A stored null would throw NullPointerException on
				// unboxing.
				_id = ( Integer )stream.readObject();

				addConvertible( this );
			}
			catch( final ClassNotFoundException cnfe )
			{
				// On a missing class the error is only logged: the object stays unregistered and
				// keeps _id 0, and reading goes on.
				LOGGER.error( "Could not find class", cnfe );
			}
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		// Equality and hashing both use only _id, so two identifiers read from separate places are
		// equal whenever their ids match. This lets them act as keys.
		public int hashCode()
		{
			// The hash is the id itself. For example, _id 42 hashes to 42, and equal ids always
			// give equal hashes, as HashMap keys need.
			return _id;
		}

		public boolean equals( final Object o )
		{
			if( o instanceof Identifier )
			{
				final Identifier id = ( Identifier )o;
				// A primitive int comparison, so equality does not depend on boxing.
				if( _id == id._id )
				{
					return true;
				}

				return false;
			}

			return false;
		}

		public String toString()
		{
			// Prints the class name and id through Guava's ToStringHelper.
			final MoreObjects.ToStringHelper helper = MoreObjects
					.toStringHelper( getClass() );
			helper.add( "id", _id );
			return helper.toString();
		}

		protected int _id;

		public static final long serialVersionUID = 509729589L;
	}

	/**
	 * A named date range with recurrence flags. The name is stored with writeUTF, so it is never
	 * null after reading.
	 */
	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.RecurringDate" )
	public static class RecurringDate implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			// readUTF cannot return null. writeExternal would fail on a null _name, since writeUTF
			// does not accept null.
			_name = in.readUTF();

			// The two calendars are objects and may be null, unlike the name.
			_startDate = ( ShaiCalendar )in.readObject();
			_endDate = ( ShaiCalendar )in.readObject();

			// Two raw booleans in a fixed order: year recurrence, then month recurrence.
			_recurYear = in.readBoolean();
			_recurMonth = in.readBoolean();

			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// Requires a non-null name, since writeUTF does not accept null.
			out.writeUTF( _name );

			out.writeObject( _startDate );
			out.writeObject( _endDate );

			out.writeBoolean( _recurYear );
			out.writeBoolean( _recurMonth );
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		// Null for a new object, so a RecurringDate built in code needs a name before it is
		// written.
		private String _name;
		private ShaiCalendar _startDate;
		private ShaiCalendar _endDate;
		private boolean _recurYear = false;
		private boolean _recurMonth = false;

		public static final long serialVersionUID = 4708418141284455267L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.MemorialDay" )
	public static class MemorialDay implements Convertible, Externalizable
	{
		// This holiday stored no fields, so there is nothing to read. It only needs to be
		// registered.
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// do nothing
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		public static final long serialVersionUID = 8809676047360040884L;
	}

	/**
	 * Like MemorialDay, this holiday stores no fields and is only passed to addConvertible.
	 */
	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.ChristmasDay" )
	public static class ChristmasDay implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			// Nothing is read, so the record is empty apart from the stream's own class header.
			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// do nothing
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		public static final long serialVersionUID = 5375149870620813546L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.ChristmasEve" )
	public static class ChristmasEve implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// do nothing
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		public static final long serialVersionUID = 7509909992940047710L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.ColumbusDay" )
	public static class ColumbusDay implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// do nothing
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		public static final long serialVersionUID = 1651508598424203792L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.EasterSunday" )
	public static class EasterSunday implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// do nothing
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		public static final long serialVersionUID = 9059158937033091114L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.IndependenceDay" )
	public static class IndependenceDay implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// do nothing
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		public static final long serialVersionUID = 7167741411256176741L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.LaborDay" )
	public static class LaborDay implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// do nothing
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		public static final long serialVersionUID = 8862550606059420465L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.MLKDay" )
	public static class MLKDay implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// do nothing
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		public static final long serialVersionUID = 1651500599425203792L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.NewYearsDay" )
	public static class NewYearsDay implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// do nothing
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		public static final long serialVersionUID = 1651560598424203792L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.PresidentsDay" )
	public static class PresidentsDay implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// do nothing
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		public static final long serialVersionUID = 1651504598424203792L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.ThanksgivingDay" )
	public static class ThanksgivingDay implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			// This is the only holiday in the file that has saved state: one boolean.
			_dayAfter = in.readBoolean();

			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			out.writeBoolean( _dayAfter );
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		// False for new objects. The stream value replaces it.
		private boolean _dayAfter = false;

		public static final long serialVersionUID = 6218484301908427129L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.VeteransDay" )
	public static class VeteransDay implements Convertible, Externalizable
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// do nothing
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		public static final long serialVersionUID = 1651502598424203792L;
	}

	/**
	 * An activity id and a raw long value.
	 */
	@ConvertedClass ( "com.drarator.boeing.model.elements.BufferIncursionInfo" )
	public static class BufferIncursionInfo implements Convertible, Externalizable
	{
		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			out.writeObject( _activityId );
			// The params field above is never written or read, so it stays null after reading.
			out.writeLong( _bufferIncursion );
		}

		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			_activityId = ( Identifier )in.readObject();
			// The long follows the id object and is read with readLong.
			_bufferIncursion = in.readLong();

			addConvertible( this );
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		// Not part of the record, so it is null after reading.
		protected Map< String, Object > params;
		protected Identifier _activityId;
		protected long _bufferIncursion;

		private static final long serialVersionUID = -3575958472394729446L;
	}

	/**
	 * Two raw doubles and a calendar object.
	 */
	@ConvertedClass ( "com.drarator.boeing.model.elements.BufferIncursionDataPoint" )
	public static class BufferIncursionDataPoint implements
			Convertible, Externalizable
	{
		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// The Double fields are auto-unboxed here, so writing throws NullPointerException if
			// either one is null. writeObject on _timestamp accepts null.
			out.writeDouble( _percentCriticalChainComplete );
			out.writeDouble( _percentProjectBufferIncursion );
			out.writeObject( _timestamp );
		}

		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			// The doubles are read raw and autoboxed into the Double fields, so after reading they
			// are never null.
			_percentCriticalChainComplete = in.readDouble();
			_percentProjectBufferIncursion = in.readDouble();
			// The stored timestamp is cast to GregorianCalendar. That matches only if the stream
			// holds a GregorianCalendar or a subclass, such as ShaiCalendar above.
			_timestamp = ( GregorianCalendar )in.readObject();

			addConvertible( this );
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		// Boxed, but written with writeDouble, so they must be non-null before writing.
		protected Double _percentCriticalChainComplete;
		protected Double _percentProjectBufferIncursion;
		protected Calendar _timestamp;

		private static final long serialVersionUID = -6432724469583727534L;
	}

	/**
	 * A named routine with parallel lists for shift start, hours, names and breaks. WorkException
	 * and CustomException append to this record.
	 */
	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.DailyRoutine" )
	public static class DailyRoutine implements Convertible, Externalizable
	{
		@Override
		public void writeExternal( final ObjectOutput stream )
				throws IOException
		{
			// Each field is written as a whole object, so null lists get through. readExternal
			// then replaces the initialized empty lists with whatever was stored, null included.
			stream.writeObject( _routineName );
			stream.writeObject( _shiftStart );
			stream.writeObject( _shiftHours );
			stream.writeObject( _shiftNames );
			stream.writeObject( _isInterShiftBreak );
		}

		@Override
		public void readExternal( final ObjectInput stream )
				throws IOException, ClassNotFoundException
		{
			// The routine name may be null, since it is written as an object.
			_routineName = ( String )stream.readObject();
			_shiftStart = ( List< Double > )stream.readObject();
			_shiftHours = ( List< Double > )stream.readObject();
			_shiftNames = ( List< String > )stream.readObject();
			_isInterShiftBreak = ( List< Boolean > )stream.readObject();

			addConvertible( this );
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		protected String _routineName;
		protected List< Double > _shiftStart = new ArrayList<>();
		protected List< Double > _shiftHours = new ArrayList<>();
		protected List< String > _shiftNames = new ArrayList<>();
		// No initializer, so a new routine holds null here until it is read or set.
		private List< Boolean > _isInterShiftBreak;

		// _start and _end are not written by this class. Only the WorkException subclass reads and
		// writes them.
		protected ShaiCalendar _start;
		protected ShaiCalendar _end;

		private static final long serialVersionUID = -4272555688022746289L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.exceptions.WorkException" )
	public static class WorkException extends DailyRoutine
	{
		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// The parent's fields come first in the stream, and the subclass fields follow. The
			// read order in readExternal must match this.
			super.writeExternal( out );

			out.writeObject( _name );
			out.writeObject( _start );
			out.writeObject( _end );
		}

		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			super.readExternal( in );

			// The name is written as an object, so null is allowed.
			_name = ( String )in.readObject();
			_start = ( ShaiCalendar )in.readObject();
			_end = ( ShaiCalendar )in.readObject();

			// super.readExternal has already registered this object, so it is registered twice.
			// With a list-backed registry, manipulateSavedInfo would run on it twice.
			addConvertible( this );
		}

		@Override
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}

		protected String _name;

		private static final long serialVersionUID = -8056998345138754266L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.exceptions.CustomException" )
	public static class CustomException extends WorkException
	{
		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			// The dates are read after the parent finishes, and this happens after the parent has
			// already called addConvertible. So the object is registered before _dates is set. No
			// further addConvertible call is made here.
			_dates = ( TreeSet< ShaiCalendar > )in.readObject();
		}

		@Override
		public void writeExternal( final ObjectOutput out )
				throws IOException
		{
			super.writeExternal( out );
			// The date set comes after the whole WorkException record, which already includes the
			// name and the two dates.
			out.writeObject( _dates );
		}

		// A TreeSet of ShaiCalendar, so its order comes from Calendar comparison when elements are
		// added in code.
		private TreeSet< ShaiCalendar > _dates = new TreeSet<>();

		private static final long serialVersionUID = -9091348270748330712L;
	}
	
	/**
	 * Not passed to addConvertible. Four values, all read as objects.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.VacationRequest")
	public static class VacationRequest implements Externalizable {

		public static final long serialVersionUID = 6205036985698515531L;
		protected Object _priority;
		protected ShaiCalendar _vacationStart;
		protected ShaiCalendar _vacationEnd;
		protected String _comments;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The priority is untyped, so any stored object is accepted, while the two dates are
			// cast.
			_priority = in.readObject();
			_vacationStart = (ShaiCalendar)in.readObject();
			_vacationEnd = (ShaiCalendar)in.readObject();
			_comments = (String)in.readObject();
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
    * Represents a global health request, with its priority and block
    * specification.
    */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest")
   public static class GlobalHealthRequest implements Externalizable
   {
      /**
       * The version id must equal the stored one.
       */
      private static final long serialVersionUID = -2547516457123413306L;
      
      /**
       * The priority of this request.
       */
      protected Object _priority;
      
      /**
       * The block specification relating to this GlobalHealthRequest.
       */
      protected BlockSpecification _blockSpecification;
      
      
      public GlobalHealthRequest()
      {
         //empty constructor for Externalizable
      }

		/**
		 * Reads the object contents in from an external source.  Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			
			// _priority is read as a plain Object with no cast, so any stored type is accepted.
			// _blockSpecification is cast and fails on a mismatched type.
			_priority=in.readObject();
			_blockSpecification=(BlockSpecification)in.readObject();
			
		}

		/**
		 * Writes the objects contents in to an external source.  Should be paired
		 * with the implemented {@link Externalizable#readExternal(ObjectInput)}.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_priority);
			out.writeObject(_blockSpecification);
		}
   }
	/**
	 * Its table holds the same entries as PersistentBooleanPropConverter's. So convertBooleans
	 * between the two keeps each known bit at its position and clears every bit that neither table
	 * names.
	 */
	public static class PrevPersistentBooleanPropConverter extends PersistentBooleanPropConverter{
		/**
		 * Calls initPersistentIndices itself in the constructor, so the tables exist as soon as
		 * the object does.
		 */
		public PrevPersistentBooleanPropConverter() {
			// Populates the inherited _propertyMap at construction, so the index tables are ready
			// before any conversion uses this converter.
			initPersistentIndices(_propertyMap);
		}
		@Override
		protected void initPersistentIndices(
				Map<String, Map<String, Integer>> allIndices) {
			// The first table is built in the variable, then stored under its map class name. The
			// same steps repeat for every map class below.
			Map<String, Integer> indices = new HashMap<String, Integer>();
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
			// Each map class gets a fresh HashMap. Reusing the previous instance would make every
			// class share one table.
			indices = new HashMap<String, Integer>();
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
			indices = new HashMap<String, Integer>();
			indices.put("requires coordination", 62);
			allIndices.put("BombardierActivityPropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("FlowPropertyMap internal 3", 16);
			indices.put("FlowPropertyMap internal 2", 15);
			indices.put("FlowPropertyMap internal 1", 14);
			indices.put("FlowPropertyMap user 3", 11);
			indices.put("FlowPropertyMap user 2", 10);
			indices.put("FlowPropertyMap user 5", 13);
			indices.put("FlowPropertyMap user 4", 12);
			indices.put("FlowPropertyMap user 1", 9);
			allIndices.put("FlowPropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("is pinned", 4);
			allIndices.put("ResourceRequirementPropertyMap", indices);
			indices = new HashMap<String, Integer>();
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
			indices = new HashMap<String, Integer>();
			indices.put("active loop el", 12);
			indices.put("critical chain element", 10);
			indices.put("loop el", 11);
			indices.put("critical path element", 9);
			allIndices.put("ActivityPropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("is frozen", 4);
			allIndices.put("SchedulablePropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("is primary", 13);
			indices.put("BombardierResourceRequirementPropertyMap internal 1", 14);
			indices.put("BombardierResourceRequirementPropertyMap internal 2", 15);
			allIndices.put("BombardierResourceRequirementPropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("isInstance", 2);
			allIndices.put("InheritablePropertyMap", indices);
			indices = new HashMap<String, Integer>();
			indices.put("isVisible", 0);
			allIndices.put("ModelElementPropertyMap", indices);
			indices = new HashMap<String, Integer>();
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
			indices = new HashMap<String, Integer>();
			indices.put("is primary", 8);
			indices.put("BoeingResourceRequirementPropertyMap internal 1", 9);
			indices.put("BoeingResourceRequirementPropertyMap internal 2", 10);
			allIndices.put("BoeingResourceRequirementPropertyMap", indices);
		}
	}
	@ConvertedClass("com.drarator.aurora.ui.view.preferences.PrioritizerControlScheduleSettings")  
	public static class PrioritizerControlScheduleSettings implements Externalizable, Convertible
	{
		static final long serialVersionUID = -8099732630036555607L;
		
        protected List<String> _fixedOrderPriorityMethods;
        protected List<String> _flexOrderPriorityMethods;
		/**
		 * Package-private. The stored map replaces this one on read.
		 */
		Map<String, TypedValue.TypedMapEntry> _supplementalParameters = new HashMap<String, TypedValue.TypedMapEntry>();
		
		@Override
		public void writeExternal(ObjectOutput output) throws IOException
		{
			output.writeObject(_fixedOrderPriorityMethods);
			output.writeObject(_flexOrderPriorityMethods);
			// The map goes out last, after the two lists.
			output.writeObject(_supplementalParameters);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
		{
			// Read order is fixed: the fixed order list, then the flex order list, then the
			// supplemental parameter map, matching writeExternal. The map's field initializer is
			// replaced by whatever was stored, which may be null.
			_fixedOrderPriorityMethods = (List<String>)input.readObject();
			_flexOrderPriorityMethods = (List<String>)input.readObject();
			_supplementalParameters = (Map<String, TypedValue.TypedMapEntry>)input.readObject();
            // Registers the instance so that manipulateSavedInfo can be called on it later, during
            // conversion.
            addConvertible(this);
		}

		@Override
		public void manipulateSavedInfo()
		{
			
		}
	}

	@ConvertedClass("com.drarator.boeing.ui.view.preferences.BoeingScheduleSettings")
	static public class BoeingScheduleSettings extends
			PrioritizerControlScheduleSettings
	{
		static final long serialVersionUID = -8295859137287091945L;

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			// This only delegates. Its stream layout is exactly that of
			// PrioritizerControlScheduleSettings.
			super.writeExternal(out);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			super.readExternal(in);
		}

		@Override
		public void manipulateSavedInfo()
		{
		}

	}
	/**
	 * Adds no fields to SchedulingObjectModel, so it reads a single ElementMap.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.MedResObjectModel")
	public static class MedResObjectModel extends SchedulingObjectModel {
		private static final long serialVersionUID = -5695250618309814529L;
	}
	/**
	 * Adds nothing to Resource, so it uses ResourcePropertyMap.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.MedResResource")
	public static class MedResResource extends FileConverter_v58_v58.Resource {
		private static final long serialVersionUID = -2361243655877617613L;
	}
	@ConvertedClass("com.drarator.aurora_medres.model.elements.MedResActivity")
	public static class MedResActivity extends FileConverter_v58_v58.Activity {
		private static final long serialVersionUID = 6380232723473498362L;
	}
	@ConvertedClass("com.drarator.aurora_medres.model.elements.MedResFlow")
	public static class MedResFlow extends FileConverter_v58_v58.Flow {
		private static final long serialVersionUID = 2184937841829045106L;
	}
	/**
	 * Appends seven values after ActivityPropertyMap's record. Two of them hide same-named parent
	 * fields.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResActivityPropertyMap")
	public static class MedResActivityPropertyMap extends ActivityPropertyMap {
		private static final long serialVersionUID = 4715006304262150788L;
		
		/**
		 * These two hide ActivityPropertyMap's _ipNumber and _risk. The parent values are read
		 * into the parent's fields, and these are read later from their own slots.
		 */
		public String _ipNumber;
		public Double _risk;
		/**
		 * A list of ValidBlockInfo records. Each is read through its own readExternal.
		 */
		public List<ValidBlockInfo> _validBlocks;
		public List<Integer> _activeValidBlocks;
		public String _comments;
		public String _rotationType;
		public Integer _scheduledBlock;

		@Override
		public void writeExternal(ObjectOutput stream) throws IOException {
			super.writeExternal(stream);
			stream.writeObject(_ipNumber);
			stream.writeObject(_risk);
			stream.writeObject(_validBlocks);
			stream.writeObject(_activeValidBlocks);
			stream.writeObject(_comments);
			stream.writeObject(_rotationType);
			stream.writeObject(_scheduledBlock);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			// This level does not call addConvertible, since the superclass chain has already
			// passed the object.
			super.readExternal(stream);
			_ipNumber = (String)AuroraUtil.cast(stream.readObject());
			_risk = (Double)AuroraUtil.cast(stream.readObject());
			_validBlocks = (List<ValidBlockInfo>)AuroraUtil.cast(stream.readObject());
			_activeValidBlocks = (List<Integer>)AuroraUtil.cast(stream.readObject());
			_comments = (String)AuroraUtil.cast(stream.readObject());
			_rotationType = (String)AuroraUtil.cast(stream.readObject());
			// The scheduled block is boxed, so null is kept.
			_scheduledBlock = (Integer)AuroraUtil.cast(stream.readObject());
		}
}
	
	/**
	 * A list of blocks, a data source, a comment and an active flag. This record is not passed to
	 * addConvertible.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ValidBlockInfo")
	public static class ValidBlockInfo implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * The block numbers are boxed Integers in a List.
		 */
		protected List<Integer> _validBlocks;
		/**
		 * The default data source applies only until readExternal overwrites it with the stored
		 * value, which may be null.
		 */
		protected ValidBlockDataSource _dataSource = new ValidBlockDataSource("default");
		protected String _comment;
		protected boolean _isActive;
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
		{
			_validBlocks = (List<Integer>) AuroraUtil.cast(oi.readObject());
			// The cast allows any ValidBlockDataSource subclass, so GlobalHealthDataSource and
			// VacationDataSource records both fit here.
			_dataSource = (ValidBlockDataSource) oi.readObject();
			_comment = (String) AuroraUtil.cast(oi.readObject());
			// The active flag is the only primitive and comes last.
			_isActive = oi.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput oo) throws IOException
		{
			oo.writeObject(_validBlocks);
			oo.writeObject(_dataSource);
			oo.writeObject(_comment);
			oo.writeBoolean(_isActive);
		}
	}
	/**
	 * Base of the data-source records: a source string, to which the subclasses append one request
	 * object.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ValidBlockInfo$ValidBlockDataSource")
	public static class ValidBlockDataSource implements Externalizable, Cloneable
	{
		
		private static final long serialVersionUID = 1L;
		/**
		 * Null for objects built with the no-argument constructor. The stream value replaces it.
		 */
		protected String _source;

		public ValidBlockDataSource()
		{
			
		}
		/**
		 * The one-argument constructor is used for the default source in ValidBlockInfo.
		 */
		public ValidBlockDataSource(String source)
		{
			_source = source;
		}
		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
		{
			_source = (String) oi.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput oo) throws IOException
		{
			oo.writeObject(_source);
		}
	}
	/**
	 * Appends one GlobalHealthRequest after the source string.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.view.actions.GlobalHealthOptionSetter$GlobalHealthDataSource")
	public static class GlobalHealthDataSource extends ValidBlockDataSource
	{
		/**
		 * This class declares no serialVersionUID, so the JVM computes a default one from the
		 * class shape. Changes to its members can alter that value.
		 */
		protected GlobalHealthRequest _originatingRequest;

		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
		{
			super.readExternal(oi);
			// Unlike VacationDataSource, this casts directly, so a stored object that is not a
			// GlobalHealthRequest throws ClassCastException, while null passes.
			_originatingRequest = (GlobalHealthRequest) oi.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput oo) throws IOException
		{
			super.writeExternal(oo);
			oo.writeObject(_originatingRequest);
		}
		
	}
	/**
	 * Appends one request after the source string, keeping it only when it has the right type.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.view.actions.VacationOptionSetter$VacationDataSource")
	public static class VacationDataSource extends ValidBlockDataSource
	{
		public static final long serialVersionUID = 965131754791284515L;
		/**
		 * Null unless the stored object is a VacationRequest.
		 */
		protected VacationRequest _originatingRequest;
		@Override
		public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException
		{
			super.readExternal(oi);
			// The stored request is read as a plain Object and kept only if it is a
			// VacationRequest. Any other type, including null, leaves _originatingRequest null
			// instead of failing with a ClassCastException. The object is still consumed, so the
			// stream position stays correct either way.
			Object originatingRequest = oi.readObject();
			if(originatingRequest instanceof VacationRequest)
				_originatingRequest = (VacationRequest) originatingRequest;
		}

		@Override
		public void writeExternal(ObjectOutput oo) throws IOException
		{
			super.writeExternal(oo);
			oo.writeObject(_originatingRequest);
		}
		
	}

	@ConvertedClass("com.drarator.tenaco.model.TenacoObjectModel")
	public static class TenacoObjectModel extends SchedulingObjectModel {
		/**
		 * Shares its serialVersionUID value with MedResObjectModel. Each mirrored class is matched
		 * by its own stored name, so the shared number is not a conflict.
		 */
		public static final long serialVersionUID = -5695250618309814529L;
	}
	/**
	 * Adds nothing to Activity, so it uses ActivityPropertyMap.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoActivity")
	public static class TenacoActivity extends FileConverter_v58_v58.Activity {
		static final long serialVersionUID = 6380232723473498362L;
	}
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoCase")
	public static class TenacoCase extends FileConverter_v58_v58.Flow {
		/**
		 * The stored class uses -1L as its serialVersionUID, and it must match to read the data.
		 */
		private static final long serialVersionUID = -1L;
	}
	/**
	 * Does not override createSpecificPropertyMap, so its map becomes a plain
	 * ModelElementPropertyMap.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoClient")
	public static class TenacoClient extends FileConverter_v58_v58.ModelElement {
		private static final long serialVersionUID = 1711884754853438222L;
	}
	/**
	 * Adds no fields, so its record is ModelElementPropertyMap's.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoClient$TenacoClientPropertyMap")
	public static class TenacoClientPropertyMap extends FileConverter_v58_v58.ModelElementPropertyMap {
		private static final long serialVersionUID = 7785280325822690453L;
	}
	/**
	 * Adds nothing to Flow, so it uses FlowPropertyMap.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoFlow")
	public static class TenacoFlow extends FileConverter_v58_v58.Flow {
		private static final long serialVersionUID = -1L;
	}
	/**
	 * Adds nothing to SchedulingGlobalInfoElement.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoGlobalInfoElement")
	public static class TenacoGlobalInfoElement extends FileConverter_v58_v58.SchedulingGlobalInfoElement {
		public static final long serialVersionUID = 5186473681209857046L;
	}
	/**
	 * Adds nothing to Resource.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.TenacoResource")
	public static class TenacoResource extends FileConverter_v58_v58.Resource {
		private static final long serialVersionUID = -1L;
	}
	/**
	 * Appends fifteen objects after ActivityPropertyMap's record. Several of them hide same-named
	 * fields in parent maps.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoActivityPropertyMap")
	public static class TenacoActivityPropertyMap extends ActivityPropertyMap {
		private static final long serialVersionUID = 4715006304262150788L;
		
		/**
		 * Hides ActivityPropertyMap's _ipNumber, so the record holds two id-number slots, one per
		 * class level.
		 */
		public String _ipNumber;
		public Identifier _case;
		public Identifier _workgroup;
		public String _taskType;
		public Integer _age;
		public List<String> _requiredSkills;
		/**
		 * Hides SchedulablePropertyMap's _userAttributes, so an attribute list appears twice in
		 * the stream: once in the schedulable block and once here.
		 */
		public List<Pair<String, String>> _userAttributes;
		public List<Identifier> _startDrivers;
		public Identifier _restrictingResource;
		/**
		 * An Integer here, while ActivityPropertyMap's hidden _schedOrder is a raw int. Each level
		 * keeps its own slot and type.
		 */
		public Integer _schedOrder;
		public Double _scheduledDuration;
		public String _jobStatus;
		public ShaiCalendar _actualStart;
		public ShaiCalendar _actualEnd;
		public ShaiCalendar _lockedStart;
		public ShaiCalendar _lockedEnd;
		/**
		 * A list of ResourceAssignment records. Each is read through its own readExternal.
		 */
		public List<ResourceAssignment> _lockedResourceAssignments;

		{
			// An instance initializer runs for every constructor, so a freshly built map starts
			// with _startDrivers null until readExternal replaces it with the stored list, which
			// may itself be null.
			_startDrivers = null;
		}

		// _case and _workgroup are not part of the serialized form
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
		@SuppressWarnings("unchecked")
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
			// This level does not call addConvertible. The superclass chain has already passed the
			// object.
			super.readExternal(stream);
			_ipNumber = (String)stream.readObject();
			_taskType = (String)stream.readObject();
			_age = (Integer)stream.readObject();
			_requiredSkills = (List<String>)stream.readObject();
			_userAttributes = (List<Pair<String, String>>)stream.readObject();
			_startDrivers = (List<Identifier>)stream.readObject();
			_restrictingResource = (Identifier)stream.readObject();
			_schedOrder = (Integer)stream.readObject();
			_scheduledDuration = (Double)stream.readObject();
			_jobStatus = (String)stream.readObject();
			_actualStart = (ShaiCalendar)stream.readObject();
			_actualEnd = (ShaiCalendar)stream.readObject();
			_lockedStart = (ShaiCalendar)stream.readObject();
			_lockedEnd = (ShaiCalendar)stream.readObject();
			_lockedResourceAssignments = (List<ResourceAssignment>)stream.readObject();
		}
}

	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoCasePropertyMap")
   public static class TenacoCasePropertyMap extends FlowPropertyMap
	{
		/**
		 * The version id must equal the stored one for reading to succeed.
		 */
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
		/**
		 * Separate from the inherited SchedulablePropertyMap list, each with its own stream slot.
		 */
		public List<Pair<String, String>> _userAttributes;
		public Identifier _client;
		
		
		public TenacoCasePropertyMap()
		{
			super();
		}
		
		@Override
	   public void writeExternal(ObjectOutput stream) throws IOException
	   {
	      // Superclass fields, including the registration done in FlowPropertyMap.readExternal,
	      // are handled before this class's own fields.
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

	   @Override
	   public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	   {
		   // The read order mirrors writeExternal exactly: the work group first, then the string
		   // fields, the sequence number, the date and the two lists.
		   super.readExternal(stream);
		   // The work group is read as an Identifier, while the flow map below stores its work
		   // group id as a String.
		   _workGroup = (Identifier)stream.readObject();
		   _caseId = (String)stream.readObject();
		   _fileId = (String)stream.readObject();
		   _caseSequenceNumber = (Integer)stream.readObject();
		   _majorLoanType =(String)stream.readObject();
		   _auditType =(String)stream.readObject();
		   _processCode =(String)stream.readObject();
		   _status =(String)stream.readObject();
		   // A java.util.Date, not a ShaiCalendar, so its time is stored and restored in full by
		   // the standard Date serialization.
		   _dateReceived = (Date)stream.readObject();
			// Both lists are unchecked casts, so their element types are not verified while
			// reading.
			_requiredTraining = (List<String>)stream.readObject();
			_userAttributes = (List<Pair<String, String>>)stream.readObject();
	   }
	}

	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoFlowPropertyMap")
	public static class TenacoFlowPropertyMap extends FlowPropertyMap
	{
		/**
		 * The version id must equal the stored one.
		 */
		private static final long serialVersionUID = 3125149828388737719L;

		/**
		 * The ID of the work group of the cases.
		 */
		public String _workgroupId;
		
		/**
		 * The client, if any
		 */
		public Identifier _client;
		
		/**
		 * The priority date of the flow.
		 */
		public Date _priorityDate;
		
		/**
		 * The age of the flow
		 */
		public int _age;
		
		/**
		 * The due date of the flow.
		 */
		public Date _dueDate;
		
		/**
		 * Date the file was scheduled for
		 */
		public Date _dateScheduled;
		
		/**
		 * The date the cases were received.
		 */
		public Date _dateReceived;
		
		/**
		 * The print date of the cases.
		 */
		public Date _printDate;
		
		/**
		 * The date preaudit was completed 
		 */
		public Date _preauditCompleteDate;
		
		/**
		 * The number of cases preaudited
		 */
		public int _numCasesPreaudited;
		
		/**
		 * The date audit was completed 
		 */
		public Date _auditCompleteDate;
		
		/**
		 * The number of audited cases
		 */
		public int _numCasesAudited;
		
		/**
		 * The number of cases ready for edit.
		 */
		public int _numCasesEditReady;
		
		/**
		 * The date edit was completed 
		 */
		public Date _editCompleteDate;
		
		/**
		 * The number of cases ready for review
		 */
		public int _numCasesReadyForReview;
		
		/**
		 * The date review was completed 
		 */
		public Date _reviewCompleteDate;
		
		/**
		 * The number of cases ready for reporting
		 */
		public int _numCasesReadyForReporting;
		
		/**
		 * The number of cases ready for return
		 */
		public int _numCasesReadyForReturn;
		
		/**
		 * The date return was completed 
		 */
		public Date _returnCompleteDate;
		
		/**
		 * The STAT group assigned to this flow
		 */
		public String _statGroup;

		/**
		 * The number of cases still pending for this flow.
		 */
		public int _pendingCases;
		
		/**
		 * A list of special review considerations.
		 */
		public List<String> _specialReviewConsiderations;
		
		/** 
		 * The user attributes of the flow, as name/value pairs
		 */
		public List<Pair<String, String>> _userAttributes;
		
		public TenacoFlowPropertyMap()
		{
			//Empty constructor for model element construction. Must be public
		}
		
		/**
		 * Writes the flow's properties on the output stream.
		 * This should correspond with the {@link #readExternal(ObjectInput)}
		 * method.
		 * @param stream The stream the object will be written to.
		 * @throws IOException If there is writing error along the stream.
		 */
		@Override
		public void writeExternal(ObjectOutput stream) throws IOException
		{
			super.writeExternal(stream);
			// The work group id is a String here, unlike the case map's Identifier.
			stream.writeObject(_workgroupId);
			stream.writeObject(_client);
			stream.writeObject(_priorityDate);
			// _age and the case counts are written as primitive ints, so they must be read with
			// readInt and not readObject.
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
		 * Reads the flow's properties from the input stream.
		 * This corresponds with the
		 * {@link #writeExternal(ObjectOutput)} method.
		 * @param stream The stream the object will be read in from.
		 * @throws IOException If there is reading error along the stream.
		 */
		@Override
		public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			// This reads in the exact sequence of writeExternal, interleaving object and int
			// reads.
			super.readExternal(stream);
			// Each object read is cast to the type written at this position. The ints in between
			// need readInt.
			_workgroupId = (String)stream.readObject();
			_client = (Identifier)stream.readObject();
			_priorityDate = (Date)stream.readObject();
			// These ints are read with readInt to match writeInt. Their values are taken as
			// stored, with no range checks.
			_age = stream.readInt();
			_dueDate = (Date)stream.readObject();
			_dateScheduled = (Date)stream.readObject();
			_dateReceived = (Date)stream.readObject();
			_printDate = (Date)stream.readObject();
			_preauditCompleteDate = (Date)stream.readObject();
			_numCasesPreaudited = stream.readInt();
			_auditCompleteDate = (Date)stream.readObject();
			_numCasesAudited = stream.readInt();
			_numCasesEditReady = stream.readInt();
			_editCompleteDate = (Date)stream.readObject();
			_numCasesReadyForReview = stream.readInt();
			_reviewCompleteDate = (Date)stream.readObject();
			_numCasesReadyForReporting = stream.readInt();
			_numCasesReadyForReturn = stream.readInt();
			_returnCompleteDate = (Date)stream.readObject();
			_statGroup = (String)stream.readObject();
			_pendingCases = stream.readInt();
			 _specialReviewConsiderations = (List<String>)stream.readObject();
			 // This list hides the SchedulablePropertyMap list of the same name, so both appear in
			 // the stream.
			 _userAttributes = (List<Pair<String, String>>)stream.readObject();

		}	
   }

	/**
	 * Adds no fields, so its record is ManualSchedEdits', including the trailing flag that may be
	 * absent.
	 */
	@ConvertedClass("com.drarator.tenaco.model.elements.properties.TenacoManualSchedEdits")
	public static class TenacoManualSchedEdits extends ManualSchedEdits
	{
		/**
		 * Version ID for determining version compatibility
		 */
		private static final long serialVersionUID = -3663987666079107672L;
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.Conflict")
	public static class Conflict implements Externalizable
	{
		/**
		 * The version id must equal the stored one. Each subclass below declares its own.
		 */
		private static final long serialVersionUID = -33946292565250242L;
		
		/**
		 * The ordinal given to the Conflict object.
		 */
		private Integer _ordinal;

		/**
		 * A list of hints pertaining to solutions that may be
		 * formed in order to solve this conflict.
		 */
		public List<String> _hints = Lists.newArrayList();

		/**
		 * Default public constructor;
		 */
		public Conflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// _ordinal is a boxed Integer written as an object, so a null ordinal round-trips.
			out.writeObject(_ordinal);
			// The hints list is written whole, so a null list round-trips as null.
			out.writeObject(_hints);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			// The stored _hints list replaces the one created by the field initializer and may be
			// null.
			_ordinal = (Integer)in.readObject();
			_hints = (List<String>)in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.ConstraintConflict")
	public static class ConstraintConflict extends Conflict
	{
		/**
		 * Appends three ids and four calendars after Conflict's two fields.
		 */
		private static final long serialVersionUID = -3153312671698414250L;
		
		/**
		 * Unique identifier for the constraint that this conflict was broken by
		 */
		private Identifier _constraintId;
		
		/**
		 * The first element of the ordered pair of elements.
		 */
		private Identifier _firstId;

		/**
		 * The second element of the ordered pair of elements.
		 */
		private Identifier _secondId;

		/**
		 * The start time for the element of the first ID.
		 */
		private ShaiCalendar _firstStart;

		/**
		 * The end time for the element of the first ID.
		 */
		private ShaiCalendar _firstEnd;

		/**
		 * The start time for the element of the second ID.
		 */
		private ShaiCalendar _secondStart;

		/**
		 * The end time for the element of the second ID.
		 */
		private ShaiCalendar _secondEnd;

		/**
		 * Default public constructor;
		 */
		public ConstraintConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// Conflict's ordinal and hints come first, and every subclass relies on that prefix.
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
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			// The Conflict prefix is read before the identifiers and the four calendar bounds,
			// matching the write order.
			super.readExternal(in);
			_constraintId = (Identifier)in.readObject();
			_firstId = (Identifier)in.readObject();
			_secondId = (Identifier)in.readObject();
			_firstStart = (ShaiCalendar)in.readObject();
			_firstEnd = (ShaiCalendar)in.readObject();
			_secondStart = (ShaiCalendar)in.readObject();
			_secondEnd = (ShaiCalendar)in.readObject();
		}
	}

	/**
	 * Adds no fields, so its record is exactly ConstraintConflict's.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.CapacityChangeConflict")
	public static class CapacityChangeConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = 6081025174011033409L;

		/**
		 * Default public constructor;
		 */
		public CapacityChangeConflict()
		{}
	}

	/**
	 * Adds no fields, so its record is exactly ConstraintConflict's.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.SameResourceConflict")
	public static class SameResourceConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = 8272721258394535501L;

		/**
		 * Default public constructor;
		 */
		public SameResourceConflict()
		{}
	}

	@ConvertedClass("com.drarator.aurora.model.conflicts.TemporalConflict")
	public static class TemporalConflict extends ConstraintConflict
	{
		private static final long serialVersionUID = -6930061249266102251L;
		/**
		 * Static, so it is not part of the stream.
		 */
		public static final String CONFLICT_TYPE = "Temporal Conflict";

		/**
		 * The relation that was not met for the timings between the two elements.
		 */
		private String _relationString;

		/**
		 * Default public constructor;
		 */
		public TemporalConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// ConstraintConflict's fields come before _relationString, the only field this class
			// adds.
			super.writeExternal(out);
			// The relation string may be null.
			out.writeObject(_relationString);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_relationString = (String)in.readObject();
		}
	}

	/**
	 * Appends one schedulable id after Conflict's prefix. DateViolationConflict and
	 * InvalidShiftConflict build on this.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.ElementStateConflict")
	public static class ElementStateConflict extends Conflict
	{
		private static final long serialVersionUID = -7202347413031973091L;
		
		/**
		 * Unique identifier for the schedulable element causing the conflict
		 */
		private Identifier _schedulableId;

		/**
		 * Default public constructor;
		 */
		public ElementStateConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// This writes Conflict's prefix, then the schedulable id.
			super.writeExternal(out);
			out.writeObject(_schedulableId);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_schedulableId = (Identifier)in.readObject();
		}
	}

	/**
	 * Appends two calendars and a raw boolean after ElementStateConflict's record.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.DateViolationConflict")
	public static class DateViolationConflict extends ElementStateConflict
	{
		private static final long serialVersionUID = 8637589350204483721L;
		
		/**
		 * The start date of the violation.
		 */
		private ShaiCalendar _startDate;

		/**
		 * The end date of the violation.
		 */
		private ShaiCalendar _endDate;

		/**
		 * Whether the date violation is an early one.
		 */
		private boolean _early;

		/**
		 * Default public constructor;
		 */
		public DateViolationConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// _early is written as a primitive boolean after the two calendars and must be read
			// with readBoolean.
			super.writeExternal(out);
			out.writeObject(_startDate);
			out.writeObject(_endDate);
			out.writeBoolean(_early);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_startDate = (ShaiCalendar)in.readObject();
			_endDate = (ShaiCalendar)in.readObject();
			// The boolean is read last, matching its position in writeExternal.
			_early = in.readBoolean();
		}
	}

	/**
	 * Adds no fields, so its record is ElementStateConflict's.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.InvalidShiftConflict")
	public static class InvalidShiftConflict extends ElementStateConflict
	{
		private static final long serialVersionUID = 8645385357015503233L;

		/**
		 * Default public constructor;
		 */
		public InvalidShiftConflict()
		{}
	}

	/**
	 * Appends a participant list and an interval after Conflict's prefix.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.OverlapConflict")
	public static class OverlapConflict extends Conflict
	{
		private static final long serialVersionUID = -8391251100195503564L;
		/**
		 * The participants that are in the invalid overlap
		 */
		private List<Identifier> _participants;

		/**
		 * The beginning of the interval where the participants overlap incorrectly
		 */
		private ShaiCalendar _startTime;

		/**
		 * The end of the interval where the participants overlap incorrectly
		 */
		private ShaiCalendar _endTime;

		/**
		 * Default public constructor;
		 */
		public OverlapConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// The participants list comes before the two interval bounds.
			super.writeExternal(out);
			out.writeObject(_participants);
			out.writeObject(_startTime);
			out.writeObject(_endTime);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			// Subclasses such as ResourceRequirementConflict append their fields after this
			// layout.
			super.readExternal(in);
			_participants = (List<Identifier>)in.readObject();
			_startTime = (ShaiCalendar)in.readObject();
			_endTime = (ShaiCalendar)in.readObject();
		}
	}

	/**
	 * Adds no fields, so its record is OverlapConflict's.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.ExclusivityConflict")
	public static class ExclusivityConflict extends OverlapConflict
	{
		private static final long serialVersionUID = -7866401560768153682L;

		/**
		 * Default public constructor;
		 */
		public ExclusivityConflict()
		{}
	}

	/**
	 * Appends id, name, threshold and two quantity lists after OverlapConflict's record.
	 */
	@ConvertedClass("com.drarator.aurora.model.conflicts.ResourceRequirementConflict")
	public static class ResourceRequirementConflict extends OverlapConflict
	{
		private static final long serialVersionUID = -9080030580508915028L;
		
		/**
		 * Name of the resource that is causing the conflict
		 */
		protected String _resourceName;

		/**
		 * {@link Identifier} of the resource that is causing the conflict
		 */
		protected Identifier _resourceId;

		/**
		 * The threshold quantity for this requirement.
		 */
		private Double _resourceQuantity;

		/**
		 * The required quantities.
		 */
		private List<Double> _requiredQuants;

		/**
		 * The shift quantities.
		 */
		private List<Double> _shiftQuantities;

		/**
		 * Default public constructor;
		 */
		public ResourceRequirementConflict()
		{}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			super.writeExternal(out);
			// The resource id is written before the name, which is not the order the fields are
			// declared in. readExternal must keep this exact order.
			out.writeObject(_resourceId);
			// The name follows the id, as readExternal expects.
			out.writeObject(_resourceName);
			out.writeObject(_resourceQuantity);
			out.writeObject(_requiredQuants);
			out.writeObject(_shiftQuantities);
		}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			// This order mirrors writeExternal: id, name, threshold, required quantities, then
			// shift quantities.
			_resourceId = (Identifier)in.readObject();
			_resourceName = (String)in.readObject();
			_resourceQuantity = (Double)in.readObject();
			_requiredQuants = (List<Double>)in.readObject();
			_shiftQuantities = (List<Double>)in.readObject();
		}
	}

	/**
	 * Version information, kept as a map of status values.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.VersionInfo")
	public static class VersionInfo implements Externalizable, Cloneable
	{
	   /**
	    * The version id must equal the stored one.
	    */
	   private static final long serialVersionUID = -7395594185135246807L;

		/**
		 * The status values, by key.
		 */
		Map<String, Object> _status = new HashMap<>();

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			// The whole status map is written as one object, and the read replaces the initialized
			// empty map with it, possibly with null.
			out.writeObject(_status);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The cast is unchecked, so the stored map's key and value types are not checked.
			_status = (Map<String, Object>)in.readObject();
		}
	}

	/**
	 * Container for user attribute directories, by type.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType")
	public static class UserAttributesByType implements Externalizable
	{
	   /**
	    * Differs from the directory's id only in its last digit. Each class must keep its own
	    * value.
	    */
	   private static final long serialVersionUID = -7584800900531332983L;
	   
		/**
		 * The user attribute directories in this container, by type.
		 */
		Map<String, UserAttributeDirectory> _attributeInfoByType;

		/**
		 * Default constructor
		 */
		public UserAttributesByType()
		{
			// The initial capacity is only a sizing hint. readExternal replaces this map with the
			// stored one.
			_attributeInfoByType = new HashMap<>(5);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{

			// The map of directories is one object, so each directory is read through its own
			// readExternal inside this call.
			out.writeObject(_attributeInfoByType);

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{

			// The stored map replaces the constructor's map entirely and can be null if null was
			// written.
			_attributeInfoByType = (Map<String, UserAttributeDirectory>)in.readObject();

		}

	}


	/**
	 * Directory of user attribute information, by attribute name.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType$UserAttributeDirectory")
	public static class UserAttributeDirectory implements Externalizable
	{
	   /**
	    * Must stay equal to the stored value.
	    */
	   private static final long serialVersionUID = -7584800900531332984L;
	   
		/**
		 * The user attributes in this container, by name for lookup.
		 */
		Map<String, UserAttributeInfo> _userAttributes;

		/**
		 * Default constructor
		 */
		public UserAttributeDirectory()
		{
			// This empty map is discarded whenever readExternal runs.
			_userAttributes = new HashMap<>();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{

			// The attribute map is one object. Each info record inside is read through
			// UserAttributeInfo.readExternal.
			out.writeObject(_userAttributes);

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{

			// This is an unchecked cast: neither keys nor values are checked against
			// UserAttributeInfo here.
			_userAttributes = (Map<String, UserAttributeInfo>)in.readObject();

		}

	}

	/**
	 * Information about a single user attribute.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.properties.UserAttributesByType$UserAttributeInfo")
	public static class UserAttributeInfo implements Externalizable
	{
	   /**
	    * Must stay equal to the stored value.
	    */
	   private static final long serialVersionUID = -7584800900531332985L;

		/**
		 * The name of the user attribute.
		 */
		protected String _attributeName;

		/**
		 * Whether the user attribute is persistent.
		 */
		protected boolean _persistent;

		/**
		 * The values supported by this user attribute.
		 */
		protected List<String> _supportedValues = new ArrayList<>();

		/**
		 * Default constructor
		 */
		public UserAttributeInfo()
		{
			// Empty default constructor
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{

			out.writeObject(_attributeName);
			// _persistent is a primitive boolean between two object writes. Changing its position
			// or type breaks older streams.
			out.writeBoolean(_persistent);
			// The values list is written whole. A null list round-trips as null on the write side,
			// while the reader appends.
			out.writeObject(_supportedValues);
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{

			// The name is read outside the try, so a failure here still propagates.
			_attributeName = (String)in.readObject();
			_persistent = in.readBoolean();
			// Only the supported values are read inside the try; the name and persistent flag are
			// already set, so a bad value list never loses them.
			try
			{
				// The cast to List is unchecked, so a stored object that is not a List fails here
				// and is handled by the catch below. Any other read failure is handled the same
				// way.
				List<String> supportedValues = (List<String>)in.readObject();
				// A null list is allowed and leaves _supportedValues as it was. For a freshly
				// constructed instance that is the empty ArrayList from the field initializer.
				if(supportedValues != null)
				{
					// Values are appended to the existing list rather than replacing it, so
					// _supportedValues keeps the type it was created with and is never null after
					// reading.
					supportedValues.forEach(sv -> {_supportedValues.add(sv);});
				}
			}
			catch(Exception e)
			{
				//Invalid supported value format; ignored
			}
		}

	}

	/**
	 * Appends seven fields after Conflict's prefix: task, description, block, mode, guideline and
	 * two calendars.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.GuidelineConflict")
	public static class GuidelineConflict extends Conflict
	{
		private static final long serialVersionUID = 5159662941282823882L;

		/**
		 * Unique identifier of the participant that is causing the
		 * guideline conflict.
		 */
		private Identifier _taskId;

		/**
		 * The default description string of the task
		 */
		private String _defaultDescription;

		/**
		 * Boxed, so no selected block is stored as null.
		 */
		private Integer _selectedBlock;

		/**
		 * Typed as the enum declared in this file, so the stored constant name must be one of
		 * BLOCK, CLINIC or CALL.
		 */
		private SchedulingMode _schedulingMode;

		/**
		 * A full Guideline record is written here, not an id.
		 */
		private Guideline _guideline;

		private ShaiCalendar _startDate;

		private ShaiCalendar _endDate;

		/**
		 * Default public constructor;
		 */
		public GuidelineConflict()
		{}

		/**
		 * Reads the object contents in from an input source. Should be paired
		 * with the implemented {@link Externalizable#writeExternal(ObjectOutput)}.
		 * @param in The ObjectInput to read the object from.
		 * @throws IOException If there is a reading error
		 * @throws ClassNotFoundException If a class cannot be decoded by the reader
		 */
		@Override
		public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException
		{
			// This reads the Conflict prefix, then seven fields in the same order writeExternal
			// produces them.
			super.readExternal(in);
			_taskId = (Identifier)in.readObject();
			_defaultDescription = (String)in.readObject();
			_selectedBlock = (Integer)in.readObject();
			// The scheduling mode comes back as the enum constant stored by name.
			_schedulingMode = (SchedulingMode)in.readObject();
			// The guideline is read through Guideline.readExternal, which starts with a raw int
			// id.
			_guideline = (Guideline)in.readObject();
			_startDate = (ShaiCalendar)in.readObject();
			_endDate = (ShaiCalendar)in.readObject();
		}

		/**
		 * Writes out an object's information in a serializable form.
		 * @param out The ObjectOutput to write the object to.
		 * @throws IOException If there is a writing error
		 */
		@Override
		public void writeExternal(ObjectOutput out)
			throws IOException
		{
			// The write order here must match readExternal above: task, description, block, mode,
			// guideline, then the start and end calendars.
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

	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResFlowPropertyMap")
   public static class MedResFlowPropertyMap extends FlowPropertyMap
   {
		/**
		 * This UID must stay as it is for existing saved data to read back.
		 */
		private static final long serialVersionUID = 465456798L;
		/**
		 * Appends nineteen values after FlowPropertyMap's record. Only _gradYear is a primitive.
		 */
		public String _firstName;
		public String _middleName;
		public String _lastName;
		public ShaiCalendar _birthDate;
		public String _providerNumber;
		public String _track;
		/**
		 * A primitive, so an unset year is 0.
		 */
		public int _gradYear;
		public String _pgy;
		public String _yearDescriptor;
		public Identifier _clinic;
		public String _clinicDay;
		public Identifier _preceptor;
		/**
		 * Empty only for new maps. The stream may replace these lists with null.
		 */
		public List<VacationRequest> _vacationRequests = new ArrayList<>();
		public List<GlobalHealthRequest> _globalHealthRequests = new ArrayList<>();
		public String _globalHealthLocation;
		/**
		 * The rotation specifications
		 */
		public List<RotationSpecification> _rotationSpecification = new ArrayList<>();
		/**
		 * The inactive blocks; null until set.
		 */
		public List<Integer> _inactiveBlocks;
		
		/**
		 * Resource that represents this resident
		 */
		public Identifier _residentResource;
		
		public MedResFlowPropertyMap()
		{
			super();
		}
		
		@Override
	   public void writeExternal(ObjectOutput stream) throws IOException
	   {
	      // FlowPropertyMap data comes first, then this class's fields in a fixed order.
	      super.writeExternal(stream);
	      stream.writeObject(_firstName);
	      stream.writeObject(_middleName);
	      stream.writeObject(_lastName);
	      // _track is written before _birthDate, which differs from the declaration order. The
	      // read side depends on this exact sequence.
	      stream.writeObject(_track);
	      stream.writeObject(_birthDate);
	      stream.writeObject(_providerNumber);
	      // _gradYear is the only primitive in this layout, so it is written with writeInt and
	      // read with readInt.
	      stream.writeInt(_gradYear);
	      stream.writeObject(_pgy);
	      stream.writeObject(_yearDescriptor);
	      stream.writeObject(_clinic);
	      stream.writeObject(_clinicDay);
	      stream.writeObject(_preceptor);
	      // _residentResource goes out right after _preceptor, ahead of the request lists, and
	      // must be read back at the same point.
	      stream.writeObject(_residentResource);
	      // The request lists are written whole, each record through its own writeExternal.
	      stream.writeObject(_vacationRequests);
	      stream.writeObject(_globalHealthRequests);
	      stream.writeObject(_globalHealthLocation);
	      stream.writeObject(_inactiveBlocks);
	      stream.writeObject(_rotationSpecification);
	      
	   }

	   @Override
	   public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	   {
		   super.readExternal(stream);
		   _firstName = (String)stream.readObject();
		   _middleName = (String)stream.readObject();
		   _lastName = (String)stream.readObject();
		   // This follows the write order exactly, with _track before _birthDate and
		   // _residentResource before the request lists. Any reordering misaligns every later
		   // read.
		   _track =(String)stream.readObject();
		   _birthDate = (ShaiCalendar) stream.readObject();
		   _providerNumber = (String)stream.readObject();
		   _gradYear = stream.readInt();
		   _pgy = (String)stream.readObject();
		   _yearDescriptor = (String) stream.readObject();
		   _clinic = (Identifier)stream.readObject();
		   _clinicDay = (String)stream.readObject();
		   _preceptor = (Identifier)stream.readObject();
		   _residentResource = (Identifier)stream.readObject();
		   _vacationRequests = (List<VacationRequest>)stream.readObject();
		   _globalHealthRequests = (List<GlobalHealthRequest>)stream.readObject();
		   _globalHealthLocation = (String)stream.readObject();
		   // _inactiveBlocks may be null on the stream. It is assigned as read, so a null written
		   // value stays null here.
		   _inactiveBlocks = (List<Integer>)stream.readObject();
		   // The list initializers above are replaced by whatever was stored, including null.
		   _rotationSpecification = (List<RotationSpecification>)stream.readObject();
	   }
   }

	/**
	 * A clinic model element.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.Clinic")
	public static class Clinic extends ModelElement
	{
		/**
		 * Does not override createSpecificPropertyMap, so its map becomes a plain
		 * ModelElementPropertyMap.
		 */
		private static final long serialVersionUID = 9023702482079520546L;
				
	}

	/**
	 * Adds no fields to ModelElementPropertyMap.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.ClinicPropertyMap")
	public static class ClinicPropertyMap extends ModelElementPropertyMap
	{
		public static final long serialVersionUID = 5249009836801603970L;
	}
	
	/**
	 * Does not override createSpecificPropertyMap, so it gets a plain ModelElementPropertyMap.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.Preceptor")
	public static class Preceptor extends ModelElement {
		private static final long serialVersionUID = 1711884754853438222L;
	}

	/**
	 * Adds no fields to ModelElementPropertyMap.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.PreceptorPropertyMap")
	public static class PreceptorPropertyMap extends ModelElementPropertyMap {
		private static final long serialVersionUID = 7785280325822690452L;
	}
	
	
	/**
	 * One Pair per day. The Pair's own reader passes it to addConvertible, even though this holder
	 * is not passed.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicDayRestrictionInfo")
	public static class ClinicDayRestrictionInfo<T> implements Externalizable {

		private static final long serialVersionUID = -5188045238711078362L;
		/**
		 * Package-private. Read as a whole Pair record.
		 */
		Pair<T, T> _restrictionsForDay;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The cast is unchecked, so T is not checked while reading.
			_restrictionsForDay = (Pair<T,T>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
		   out.writeObject(_restrictionsForDay);
		}
	}
	
	/**
	 * Abstract, so the stream always holds one of its concrete subclasses.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.AbstractClinicRestrictions")
	static abstract class AbstractClinicRestrictions<T> implements Externalizable {

		public static final long serialVersionUID = 6217203232223474809L;
		
		/**
		 * One entry per day. The stored array must have ClinicDayRestrictionInfo as its component
		 * type.
		 */
		protected ClinicDayRestrictionInfo<T>[] _restrictionsByDay;
		
		public AbstractClinicRestrictions(){
			
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The array is read as a single object, so a null or any length written to the stream
			// is accepted as is.
			_restrictionsByDay = (ClinicDayRestrictionInfo<T>[])in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_restrictionsByDay);
		}
	}
	
	/**
	 * Adds no fields. It only fixes T to PreferenceRating.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicDayOptions")
	public static class ClinicDayOptions extends AbstractClinicRestrictions<PreferenceRating> {

		private static final long serialVersionUID = 2826132272212409057L;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The whole record is the inherited day array.
			super.readExternal(in);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
		}
	}

	/**
	 * A single untyped preference level.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicDayOptions$PreferenceRating")
	public static class PreferenceRating implements Externalizable {

		private static final long serialVersionUID = 8723743270785393796L;
		
		/**
		 * Untyped, so any stored value is accepted.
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
	
	/**
	 * Appends a raw boolean after the inherited day array.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicRestrictions")
	public static class ClinicRestrictions extends AbstractClinicRestrictions<DetailedRestrictionInfo> {

		private static final long serialVersionUID = 8742645891088878101L;
		
		/**
		 * False for new objects. The stream value replaces it.
		 */
		protected boolean _ownPreceptorRequired = false;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			// The required-own-preceptor flag follows the inherited day array and is a primitive
			// boolean.
			_ownPreceptorRequired = in.readBoolean();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeBoolean(_ownPreceptorRequired);
		}
	}
	
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicRestrictions$DetailedRestrictionInfo")
	public static class DetailedRestrictionInfo implements Externalizable, Cloneable {

		private static final long serialVersionUID = 689902456449353879L;
		
		protected int _maxResidents = 0;
		/**
		 * Empty only for new objects. The stream may replace it with null.
		 */
		protected List<PreceptorPreferenceInfo> _preceptorPreferences = new ArrayList<PreceptorPreferenceInfo>();

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The resident limit is a primitive int written before the preference list.
			_maxResidents = in.readInt();
			_preceptorPreferences = (List<PreceptorPreferenceInfo>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeInt(_maxResidents);
			out.writeObject(_preceptorPreferences);
		}
	}
	
	@ConvertedClass("com.drarator.aurora_medres.model.elements.ClinicRestrictions$PreceptorPreferenceInfo")
	public static class PreceptorPreferenceInfo implements Externalizable, Cloneable {

		private static final long serialVersionUID = 3775913969057294166L;
		
		protected Identifier _preceptor;
		protected Object _preferenceLevel;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The preceptor identifier precedes the preference level; both are objects and may be
			// null.
			_preceptor = (Identifier)in.readObject();
			_preferenceLevel = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_preceptor);
			out.writeObject(_preferenceLevel);
		}
	}
	

	/**
	 * Common base so either block specification kind can be stored in a GlobalHealthRequest field;
	 * it declares no fields of its own.
	 */
	public static abstract class BlockSpecification implements Externalizable {}
	
	/**
	 * Start then end calendar, either of which may be null.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.GlobalHealthRequest$DateBasedBlockSpecification")
	public static class DateBasedBlockSpecification extends BlockSpecification {

		public static final long serialVersionUID = -66994515482642063L;
		
		/**
		 * Both calendars are read through ShaiCalendar.readExternal, which restores only their
		 * saved milliseconds.
		 */
		protected ShaiCalendar _startDate;
		protected ShaiCalendar _endDate;
	
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_startDate = (ShaiCalendar)in.readObject();
			_endDate = (ShaiCalendar)in.readObject();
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
		
		protected Object _vacationRelation;
		protected Object _targetVacation;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Relation first, then the target vacation; both are kept as plain objects with no
			// cast.
			_vacationRelation = in.readObject();
			_targetVacation = in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_vacationRelation);
			out.writeObject(_targetVacation);
		}
	}

	/**
	 * The created flag, three strings, a block list and a raw int count, in that stream order.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationSpecification")
	public static class RotationSpecification implements Externalizable {

		public static final long serialVersionUID = -4148077620091638026L;
		
		protected String _rotation;
		protected String _displayName;
		protected String _rotationComment;
		protected List<Integer> _acceptableBlocks;
		/**
		 * 1 only for objects built in code. The stream value replaces it.
		 */
		protected int _totalRequired = 1;
		protected boolean _created = false;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The created flag comes first and as a boxed Boolean object, not a primitive, so it
			// must be read with readObject and unboxed; a null here would throw on unboxing.
			Object prop = in.readObject();
			_created = (Boolean)prop;
			// The strings follow the boxed flag. Each may be null.
			_rotation = (String)in.readObject();
			_displayName = (String)in.readObject();
			_rotationComment = (String)in.readObject();
			_acceptableBlocks = (List<Integer>)in.readObject();
			// The block count is the only primitive in this record and comes last; moving it
			// shifts every later read in the stream.
			_totalRequired = in.readInt();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_created);
			out.writeObject(_rotation);
			out.writeObject(_displayName);
			out.writeObject(_rotationComment);
			out.writeObject(_acceptableBlocks);
			out.writeInt(_totalRequired);
		}
	}


    /**
     * A sub-specialty name and its per-day options.
     */
    @ConvertedClass("com.drarator.aurora_medres.model.elements.AsrClinicRequirements")
	public static class AsrClinicRequirements implements Externalizable {

		private static final long serialVersionUID = 8188509725065874705L;
		
		protected String _subSpecialty;
		protected ClinicDayOptions _preferencesByDay;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_subSpecialty = (String)in.readObject();
			// The sub-specialty string comes before the per-day options object.
			_preferencesByDay = (ClinicDayOptions)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_subSpecialty);
			out.writeObject(_preferencesByDay);
		}
	}

	/**
	 * A rotation name and its teams. Each team refers back to this rotation through its own
	 * record.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.Rotation")
	public static class Rotation implements Externalizable {

		private static final long serialVersionUID = -7638847981083649634L;
		
		protected String _rotationName;
		protected List<RotationTeam> _teams;
		/**
		 * Not part of the record, so it is 0 after reading.
		 */
		protected int _continuityClinicsPerWeek;
		protected int _ambulatoryClinicsPerWeek;
		

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Only the rotation name and the team list are in this record's stream; the per-week
			// clinic counts are not read or written here and keep their default of zero.
			_rotationName = (String)in.readObject();
			_teams = (List<RotationTeam>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_rotationName);
			out.writeObject(_teams);
		}
	}

	/**
	 * A team, two raw int totals and a list of per-year requirements.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.StaffingRequirement")
	public static class StaffingRequirement implements Externalizable {

		static final long serialVersionUID = -8145966247177512319L;
		
		/**
		 * Also set by RotationTeam.readExternal to the team that owns this requirement, after both
		 * have been read.
		 */
		protected RotationTeam _rotation;
		protected int _minTotal;
		protected int _maxTotal;
		/**
		 * Empty only for new objects. The stream may replace it.
		 */
		protected List<YearlyStaffingRequirement> _levelsByYearDesc = new ArrayList<YearlyStaffingRequirement>();

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Team first, then min and max totals as primitive ints, then the per-year list.
			_rotation = (RotationTeam)in.readObject();
			_minTotal = in.readInt();
			_maxTotal = in.readInt();
			_levelsByYearDesc = (List<YearlyStaffingRequirement>)in.readObject();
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
	 * One StaffingForBlock record per block, kept in an array.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.PerBlockStaffingRequirements")
	public static class PerBlockStaffingRequirements implements Externalizable {

		private static final long serialVersionUID = 4283955128510243172L;
		
		/**
		 * Stored as one array object, so its length comes from the stream.
		 */
		protected StaffingForBlock _minMaxPerBlock[];

		
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The per-block array is read as one object; each element restores its own min, max
			// and allocation.
			_minMaxPerBlock = (StaffingForBlock[])in.readObject();
			
			
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_minMaxPerBlock);
			
		}
	}
	
	/**
	 * Three boxed values: min, max and allocation.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.PerBlockStaffingRequirements$StaffingForBlock")
	public static class StaffingForBlock implements Externalizable {

		private static final long serialVersionUID = -3104907757649311834L;
		
		/**
		 * 0 only for objects built in code.
		 */
		Integer _min = 0;
		Integer _max = 0;
		Integer _alloc = 0;
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// All three values are boxed Integer objects and may come back null, replacing the
			// zero defaults.
			_min = (Integer)in.readObject();
			_max = (Integer)in.readObject();
			_alloc = (Integer)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_min);
			out.writeObject(_max);
			out.writeObject(_alloc);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.StaffingRequirement$YearlyStaffingRequirement")
	public static class YearlyStaffingRequirement implements Externalizable {

		private static final long serialVersionUID = -5820812897279336800L;
		
		/**
		 * Read first, as a String object.
		 */
		protected String _yearDesc;
		protected int _minStaff;
		protected int _maxStaff;
		protected StaffingRequirement _totalReq;
		protected PerBlockStaffingRequirements _perBlockReqs;
		protected String _workCategory;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Stream order is year description, min and max as ints, per-block requirements, then
			// work category; the total requirement field is not part of this record.
			_yearDesc = (String)in.readObject();
			_minStaff = in.readInt();
			_maxStaff = in.readInt();
			_perBlockReqs = (PerBlockStaffingRequirements)in.readObject();
			_workCategory = (String)in.readObject();
			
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

	/**
	 * A call pattern and a boxed start index.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.properties.StableCallInfo")
	public static class StableCallInfo implements Externalizable {

		private static final long serialVersionUID = -4331375130324211388L;
		
		protected CallPattern _pattern;
		protected Integer _patternStartIndex = null;
		

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The start index is a boxed Integer, so null is kept as null rather than zero.
			_pattern = (CallPattern)in.readObject();
			_patternStartIndex = (Integer)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_pattern);
			out.writeObject(_patternStartIndex);
		}
	}
	
	/**
	 * A name, a summary, a list of days and a boxed shift pattern.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.CallPattern")
	public static class CallPattern implements Externalizable {

		private static final long serialVersionUID = 8741233993353227836L;
		protected String _patternName;
		protected String _callSummary;
		protected List<CallDayInfo> _pattern = new ArrayList<CallDayInfo>();
        protected boolean _pairedBlockPattern;
        protected int _shiftPattern;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The pattern name, summary and day list precede the shift pattern; the paired-block
			// flag is not in the stream.
			_patternName = (String)in.readObject();
			_callSummary = (String)in.readObject();
			_pattern = (List<CallDayInfo>)in.readObject();
			// The shift pattern is written as a boxed Integer object, so it is read back with
			// readObject and unboxed rather than with readInt.
			_shiftPattern = (Integer)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(_patternName);
			out.writeObject(_callSummary);
			out.writeObject(_pattern);
			out.writeObject(_shiftPattern);
		}


	}

	/**
	 * Two untyped values, a boxed day of week, a boxed flag and a description.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.CallPattern$CallDayInfo")
	public static class CallDayInfo implements Externalizable {

		private static final long serialVersionUID = -1299767140706980897L;
		
		/**
		 * Untyped, so any stored value is accepted.
		 */
		Object _callType;
        Object _acceptability;
        Integer _dayOfTheWeek = null;
        String _description;
        boolean _isOvernight = false;
        boolean _isOnFloor  = false;

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			_callType = in.readObject();
			_acceptability = in.readObject();
			_dayOfTheWeek = (Integer)in.readObject();
			// The overnight flag sits between the day of week and the description in the stream
			// and is a boxed Boolean; the on-floor flag is not part of the stream and stays false.
			_isOvernight = (Boolean)in.readObject();
			_description = (String)in.readObject();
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





	/**
	 * A team record: name, call patterns, description translations, rotation and staffing
	 * requirement.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationTeam")
	public static class RotationTeam implements Externalizable {

		private static final long serialVersionUID = -1833988714555353643L;
		
		protected String _teamName;
		protected Rotation _rotation;
		protected StaffingRequirement _staffingReq;
		/**
		 * Call patterns by name. The stored map replaces this default, possibly with null.
		 */
		protected Map<String, CallPattern> _callPattern = new HashMap<String, CallPattern>();
        /**
         * Nested String maps. The whole nest is one object in the stream.
         */
        protected Map<String, Map<String,String>> _descriptionTranslation = new HashMap<String, Map<String,String>>();



		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The team name is read first, as a String.
			_teamName = (String)in.readObject();
			_callPattern = (Map<String, CallPattern>)in.readObject();
			_descriptionTranslation = (Map<String, Map<String,String>>)in.readObject();
			// Reading order must match writeExternal exactly: name, call patterns, description
			// translations, rotation, then staffing requirement.
			_rotation = (Rotation)in.readObject();
			_staffingReq = (StaffingRequirement)in.readObject();
			// The stream holds no back-reference from the staffing requirement to its team, so the
			// link is restored here after both are read; a null requirement is left unlinked.
			if(_staffingReq != null)
				_staffingReq._rotation = this;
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

	/**
	 * A set of teams, a year string, a track string and two raw int bounds.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationRequirement")
	public static class RotationRequirement implements Externalizable, Convertible {

		public static final long serialVersionUID = 1681522347327223725L;
		
		/**
		 * A Set of RotationTeam, which is read as one object.
		 */
		protected Set<RotationTeam> _reqSet;
		protected String _pgy;
		protected String _track;
		/**
		 * Both bounds are primitives, read with readInt.
		 */
		protected int _minBlocks;
		protected int _maxBlocks;


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The team set is read before the year, track and the two int block bounds.
			_reqSet = (Set<RotationTeam>)in.readObject();
			_pgy = (String)in.readObject();
			_track = (String)in.readObject();
			_minBlocks = in.readInt();
			_maxBlocks = in.readInt();
			// Registers this object so its manipulateSavedInfo hook runs after reading; the hook
			// currently changes nothing.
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
			//do nothing
		}
	}

	/**
	 * A track record: resident map, year, track, count and requirement set. TrackType,
	 * TrackInstantiation and IndividualResidentTrackSpecification append to it.
	 */
	@ConvertedClass("com.drarator.aurora_medres.model.elements.TrackSpecification")
	public static class TrackSpecification implements Externalizable {

		public static final long serialVersionUID = -7045241630205373439L;
		
		
		protected String _pgy;
		protected String _track;
		/**
		 * A raw int written after the two strings.
		 */
		protected int _numResidents;
		/**
		 * Empty only for new objects. The stream replaces it.
		 */
		protected Set<RotationRequirement> _requirements = new HashSet<RotationRequirement>();
		/**
		 * Not in the stream. It is filled only through assignResident and addAssignedResident,
		 * which IndividualResidentTrackSpecification.readExternal triggers.
		 */
		protected Set<Identifier> _assignedResidents = new HashSet<Identifier>();
		/**
		 * Resident track records by resident id. Reading this map reads each resident record in
		 * full.
		 */
		protected Map<Identifier,
		IndividualResidentTrackSpecification> _residentTrackInfo =
			new HashMap<Identifier, IndividualResidentTrackSpecification>();

		/**
		 * A Set, so adding the same id twice keeps one entry. Identifier equality depends only on
		 * _id.
		 */
		public void addAssignedResident(Identifier resident){
			_assignedResidents.add(resident);
		}

		/**
		 * Keeps three views of the assignment in step: the info map keyed by resident id, the
		 * resident's own track link, and the assigned-resident set.
		 */
		public void assignResident(IndividualResidentTrackSpecification resident){
			// A resident with an id equal to an existing key replaces that entry.
			_residentTrackInfo.put(resident._residentId, resident);
			resident.assignToTrack(this);
			addAssignedResident(resident._residentId);

		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The resident map comes before the year and track strings in the stream; subclasses
			// append their own fields after all of these, so super.readExternal must run first.
			_residentTrackInfo = (Map<Identifier,IndividualResidentTrackSpecification>)in.readObject();
			_pgy = (String)in.readObject();
			_track = (String)in.readObject();
			// The resident count is the only primitive in this record.
			_numResidents = in.readInt();
			_requirements = (Set<RotationRequirement>)in.readObject();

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

	@ConvertedClass("com.drarator.aurora_medres.model.elements.TrackType")
	public static class TrackType extends TrackSpecification {

		public static final long serialVersionUID = -5498511979465593684L;
		
		
		/**
		 * Empty only for new objects. The stored list replaces it.
		 */
		protected List<TrackInstantiation> _instantiations = new ArrayList<TrackInstantiation>();

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Parent fields are read before the instantiation list, matching the order
			// writeExternal uses.
			super.readExternal(in);
			_instantiations = (List<TrackInstantiation>)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_instantiations);
		}

	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.TrackInstantiation")
	public static class TrackInstantiation extends TrackSpecification {

		public static final long serialVersionUID = -1245834409924512722L;
		
		/**
		 * The parent is a full TrackType record, shared by back-reference if it was written
		 * earlier in the stream.
		 */
		protected TrackType _parentTrack;
		protected String _name;


		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// Parent fields come first, then the parent track and the name; the parent track may
			// already be in the stream, in which case Java serialization returns the shared
			// instance.
			super.readExternal(in);
			_parentTrack = (TrackType)in.readObject();
			_name = (String)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_parentTrack);
			out.writeObject(_name);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.IndividualResidentTrackSpecification")
	public static class IndividualResidentTrackSpecification extends
			TrackInstantiation
	{
		private static final long serialVersionUID = 5409448775232130687L;
		/**
		 * The resident id may be null, in which case assignResident stores it under a null key.
		 */
		protected Identifier _residentId;
		/**
		 * The track this resident is assigned to. Reading it may read that track's record in full.
		 */
		protected TrackSpecification _currAssignment;

		/**
		 * Sets only the forward link. assignResident on the track also fills the map entry and the
		 * id set.
		 */
		public void assignToTrack(TrackSpecification trackSpec)
		{
			_currAssignment = trackSpec;
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The superclass fields come first in the stream, so super.readExternal must run
			// before these reads. The same holds in writeExternal.
			super.readExternal(in);
			// The resident id is read before the assignment, matching writeExternal.
			_residentId = (Identifier) in.readObject();
			_currAssignment = (TrackSpecification) in.readObject();
			// This sets the back-link from the assigned track to this resident, so both sides
			// agree after loading. A null assignment leaves no link to set.
			if (_currAssignment != null)
			{
				_currAssignment.assignResident(this);
			}
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			// The id is written before the assignment, matching readExternal.
			out.writeObject(_residentId);
			out.writeObject(_currAssignment);
		}

	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationRequirementInstantiation")
	public static class RotationRequirementInstantiation extends
			RotationRequirement
	{
		private static final long serialVersionUID = -2026677156915512390L;
		/**
		 * The parent requirement type, read as a full record.
		 */
		protected RotationRequirementType _parentReq;
		protected TrackInstantiation _track;
		protected int _allocBlocks;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// Field order is parent requirement, track, then block count. This must match
			// writeExternal exactly.
			super.readExternal(in);
			// RotationRequirement.readExternal has already passed this object to addConvertible
			// before these three fields are read.
			_parentReq = (RotationRequirementType) in.readObject();
			_track = (TrackInstantiation) in.readObject();
			// The allocated block count comes last, as a primitive int.
			_allocBlocks = in.readInt();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_parentReq);
			out.writeObject(_track);
			out.writeInt(_allocBlocks);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.RotationRequirementType")
	static class RotationRequirementType extends
			RotationRequirement
	{
		private static final long serialVersionUID = 1127965782761499556L;
		/**
		 * Created in the constructor and replaced by the stored list on read.
		 */
		protected List<RotationRequirementInstantiation> _instantiations;
		protected int _curriculumMinBlocks;
		protected int _curriculumMaxBlocks;

		public RotationRequirementType()
		{
			super();
			// Built after super() so that every new object starts with an empty list.
			_instantiations = new ArrayList<RotationRequirementInstantiation>();
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			super.readExternal(in);
			// This replaces the list made in the constructor. If the stream stored null, the field
			// is null afterwards.
			_instantiations = (List<RotationRequirementInstantiation>) in.readObject();
			// The minimum and maximum are two ints stored in that order. Swapping them on either
			// side silently exchanges the values.
			_curriculumMinBlocks = in.readInt();
			_curriculumMaxBlocks = in.readInt();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_instantiations);
			out.writeInt(_curriculumMinBlocks);
			out.writeInt(_curriculumMaxBlocks);
		}

		@Override
		public void manipulateSavedInfo()
		{
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.SwitchDates")
	public static class SwitchDates implements Externalizable
	{
		public static final long serialVersionUID = -8369324886550283691L;

		/**
		 * The year descriptor may be null.
		 */
		protected String _yearDescriptor;
		protected SwitchDatesBlock[] _blocks;

		public SwitchDates()
		{
			super();
			// A new object starts with an empty array rather than null. readExternal may still set
			// null if the stream holds it.
			_blocks = new SwitchDatesBlock[0];
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The descriptor is read before the block array, matching writeExternal.
			_yearDescriptor = (String) in.readObject();
			_blocks = (SwitchDatesBlock[]) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_yearDescriptor);
			out.writeObject(_blocks);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.SwitchDates$Block")
	public static class SwitchDatesBlock implements Externalizable
	{
		private static final long serialVersionUID = -2907868374683963568L;

		/**
		 * A raw int written before the calendars.
		 */
		protected int _blockNum;
		protected ShaiCalendar _startDate;
		protected ShaiCalendar _endDate;
		protected String _notes;

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The block number is a primitive int at the front, followed by the two calendars and
			// the notes.
			_blockNum = in.readInt();
			_startDate = (ShaiCalendar) in.readObject();
			_endDate = (ShaiCalendar) in.readObject();
			_notes = (String) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeInt(_blockNum);
			out.writeObject(_startDate);
			out.writeObject(_endDate);
			out.writeObject(_notes);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.BlockInfo")
	public static class BlockInfo implements Externalizable
	{
		public static final long serialVersionUID = -5309129706858710950L;

		/**
		 * Replaced on read by the stored map, whatever its concrete type.
		 */
		protected Map<String, SwitchDates> _switchDatesByYear;
		protected ShaiCalendar _yearStart;
		protected ShaiCalendar _yearEnd;

		public BlockInfo()
		{
			super();
			_switchDatesByYear = new HashMap<String, SwitchDates>();
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// This replaces the HashMap made in the constructor with the map stored in the stream,
			// whatever its concrete type.
			_switchDatesByYear = (Map<String, SwitchDates>) in.readObject();
			_yearStart = (ShaiCalendar) in.readObject();
			_yearEnd = (ShaiCalendar) in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject(_switchDatesByYear);
			out.writeObject(_yearStart);
			out.writeObject(_yearEnd);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.model.elements.MedResGlobalInfoElement")
	public static class MedResGlobalInfoElement extends
			SchedulingGlobalInfoElement
	{
		static final long serialVersionUID = 7410101722922643152L;

		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// This adds no fields of its own. The layout is the inherited one.
			super.readExternal(in);
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.ui.logic.classification.Classification")
	public static class Classification implements Externalizable
	{
		private static final long serialVersionUID = 8140156363929656936L;
		private String _name;
		private boolean _matchAll;

		public void writeExternal(ObjectOutput o) throws IOException
		{
			o.writeObject(_name);
			// The flag is written as a raw boolean after the name object.
			o.writeBoolean(_matchAll);
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The name is written through writeObject, so null is allowed. The flag follows as one
			// boolean.
			_name = (String) in.readObject();
			_matchAll = in.readBoolean();
		}
	}

	@ConvertedClass("com.drarator.aurora_medres.ui.logic.guidelines.Guideline")
	public static class Guideline implements Externalizable
	{
		public static final long serialVersionUID = 7606288347195057122L;

		private String _savedTypeName;
		private Object _strength;
		private Object _exception;
		private int _id;
		/**
		 * Untyped here, unlike GuidelineConflict's enum-typed field.
		 */
		private Object _schedulingMode;
		private Classification _classification;

		/**
		 * Package-private, and read as a whole map.
		 */
		Map<String, Object> _savedParameters;

		/**
		 * An _id of -1 marks a Guideline that was not loaded from a stream. readExternal always
		 * overwrites it.
		 */
		public Guideline()
		{
			super();
			_exception = null;
			_id = -1;
			_classification = null;
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException
		{
			// The id comes first as a primitive int. The remaining values are objects in the order
			// used by writeExternal.
			_id = in.readInt();
			// The type name follows the raw id and is a String object.
			_savedTypeName = (String) in.readObject();
			_schedulingMode = in.readObject();
			_savedParameters = (Map<String, Object>) in.readObject();
			_classification = (Classification) in.readObject();
			_strength = in.readObject();
			_exception = in.readObject();
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			// The id goes first as a raw int, before any object.
			out.writeInt(_id);
			out.writeObject(_savedTypeName);
			out.writeObject(_schedulingMode);
			out.writeObject(_savedParameters);
			out.writeObject(_classification);
			out.writeObject(_strength);
			out.writeObject(_exception);
		}
	}

	/**
	 * Adds no fields to SchedulingObjectModel, so it reads a single ElementMap.
	 */
	@ConvertedClass("com.drarator.pfizer.model.PfizerObjectModel")
	public static class PfizerObjectModel extends
			SchedulingObjectModel
	{

		public static final long serialVersionUID = -5695250618309814529L;
	}

	@ConvertedClass("com.drarator.pfizer.model.PfizerScheduleSettings")
	public static class PfizerScheduleSettings extends
			BoeingScheduleSettings
	{

		/**
		 * The version id is declared here in addition to the one inherited, so this class is
		 * checked against its own stored value.
		 */
		static final long serialVersionUID = -8295859137287091945L;
	}

	/**
	 * Does not override createSpecificPropertyMap, so its map is built as an
	 * InheritablePropertyMap, not as a SkuPropertyMap.
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.Sku")
	public static class Sku extends Inheritable
	{
		private static final long serialVersionUID = 1940803248563335334L;
	}

	/**
	 * Adds nothing to Sku, so its map choice is Inheritable's as well.
	 */
	@ConvertedClass("com.drarator.pfizer.model.rules.imprt.ImportSku")
	public static class ImportSku extends Sku
	{
		private static final long serialVersionUID = 6032100689902059936L;
	}

	@ConvertedClass("com.drarator.pfizer.model.elements.properties.SkuPropertyMap")
	public static class SkuPropertyMap extends
			InheritablePropertyMap
	{
		public final static long serialVersionUID = 4105044689124752565L;

		/**
		 * A TreeMap, sorted by key, for new maps. The stream may hold any Map.
		 */
		protected Map<String, String> _dimensionData = new TreeMap<String, String>();

		private String _plantCode;
		private String _productCode;
		private String _description;
		private String _materialType;
		private String _brand;
		private String _subBrand;
		private String _productVersion;
		private String _recipeNumber;
		private String _primaryResource;

		private Double _qualityTime;
		private Double _dos;
		private Double _nmqOffset;

		private double _carryingCost;
		private String _epexAllowed;
		/**
		 * Set to immutable empty lists in the constructor and replaced by the stored lists on
		 * read.
		 */
		private List<Integer> _productionInPacks;
		private List<Integer> _forecastInPacks;
		private int _demandForecastMix;
		private double _value;
		private int _minBatchSize;
		private int _maxBatchSize;
		private int _orderIncrement;

		private int _capsulesTabletsPerPack;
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

		/**
		 * TreeMaps for new maps. Keys of _throughputResources are Identifiers, which a TreeMap can
		 * hold only if they are comparable.
		 */
		private Map<String, Double> _throughput;
		private Map<Identifier, Double> _throughputResources;

		private boolean _epex;
		private double _epexMonthlyAverage;
		private double _epexDeviationPercent;
		private boolean _previouslyEpec;
		private boolean _calculatedEpec;

		private int _eof;
		private double _doubleEof;

		private int _volumeThreshold;
		private double _volatilityThreshold;
		private boolean _useEisSafetyStock;
		private int _eisSafetyStockValue;

		private int _wilsonEof;
		private long _wilsonEoq;

		private int _batchEof;
		private long _batchEoq;

		private int _epecEof;
		private long _epecEoq;

		private int _numBatches;
		private int _fixedEoq;

		private String _setupGroup;
		private String _setupKey;

		private ShaiCalendar _packageUntil;
		private ShaiCalendar _packageAfter;

		private String _mergeWith;
		private String _resourceAssignment;
		private String _precedes;

		public SkuPropertyMap()
		{
			super();
			// These defaults hold only for objects built directly. readExternal overwrites every
			// field listed here.
			_productCode = new String("");
			_description = new String("");
			// These are immutable empty lists. Adding to them throws UnsupportedOperationException
			// until readExternal replaces them.
			_productionInPacks = Collections.emptyList();
			_forecastInPacks = Collections.emptyList();
			_throughput = new TreeMap<String, Double>();
			_throughputResources = new TreeMap<Identifier, Double>();
			_qualityTime = 1.0;
			_materialType = new String("");
			_productVersion = new String("0.0.0");
			_recipeNumber = new String("");
			_primaryResource = new String("");
			_plantCode = new String("");
			_mergeWith = new String("");
			_resourceAssignment = new String("");
			_precedes = new String("");
			_eof = 0;
			_doubleEof = 0;
			_wilsonEof = 0;
			_batchEof = 0;
			_wilsonEoq = 0;
			_batchEoq = 0;
			_fixedEoq = 0;
			_numBatches = 1;
			_capsulesTabletsPerPack = 0;
			_setupGroup = "";
			_setupKey = "";
			_packageUntil = null;
			_packageAfter = null;
			// A negative _dos of -1 is the value a new map starts with. The stream always replaces
			// it.
			_dos = new Double(-1);
			_nmqOffset = new Double(7);
			_epexAllowed = "yes";
		}

		/**
		 * Every read here must mirror writeExternal in type and position, since the stream carries
		 * no field names. Moving, adding or retyping one field misaligns all later fields, and the
		 * error often shows only as a wrong cast or an EOFException further on.
		 */
		public void readExternal(ObjectInput input)
				throws IOException,
				ClassNotFoundException
		{
			super.readExternal(input);
			_dimensionData = (Map<String, String>) input.readObject();
			_productCode = (String) input.readObject();
			_description = (String) input.readObject();
			// These fields are read with readUTF, not readObject, to match writeUTF in
			// writeExternal. A String stored with writeObject cannot be read back this way.
			_brand = input.readUTF();
			_subBrand = input.readUTF();
			// The carrying cost is a raw double between two UTF strings and an object, so the mix
			// of types must match writeExternal exactly.
			_carryingCost = input.readDouble();
			_epexAllowed = (String) input.readObject();
			_productionInPacks = (List<Integer>) input.readObject();
			_forecastInPacks = (List<Integer>) input.readObject();
			// From here the record switches to a run of raw ints that ends at _maxOptOrderFreq.
			_demandForecastMix = input.readInt();
			_value = input.readDouble();
			_minBatchSize = input.readInt();
			_maxBatchSize = input.readInt();
			_orderIncrement = input.readInt();
			_capsulesTabletsPerPack = input.readInt();
			_minOptOrderFreq = input.readInt();
			_maxOptOrderFreq = input.readInt();
			_throughput = (Map<String, Double>) input.readObject();
			_throughputResources = (Map<Identifier, Double>) input.readObject();
			// Booleans and doubles alternate here. Each must be read with the matching primitive
			// method.
			_epex = input.readBoolean();
			_epexMonthlyAverage = input.readDouble();
			_epexDeviationPercent = input.readDouble();
			_previouslyEpec = input.readBoolean();
			_calculatedEpec = input.readBoolean();
			_eof = input.readInt();
			_doubleEof = input.readDouble();
			_transitTimeDays = input.readInt();
			_shipmentPrepDays = input.readInt();
			_cycleTimeBuffer = input.readInt();
			// _eoq is a raw long between the int block and the doubles. Reading it as an int would
			// shift every later field.
			_eoq = input.readLong();
			_rythmTimeDemand = input.readDouble();
			_safetyStockDemand = input.readDouble();
			_safetyStockSupply = input.readDouble();
			_otherCycleTimeDemand = input.readDouble();
			_meanDailyDemand = input.readDouble();
			_replinishmentTime = input.readDouble();
			_sqrtReplinishmentTime = input.readDouble();
			_varSupply = input.readDouble();
			_stndDevDemand = input.readDouble();
			_stndDevSales = input.readDouble();
			_zValue = input.readDouble();
			_serviceLevel = input.readDouble();
			_irl = input.readDouble();
			_volumeThreshold = input.readInt();
			_volatilityThreshold = input.readDouble();
			_useEisSafetyStock = input.readBoolean();
			_eisSafetyStockValue = input.readInt();
			_wilsonEof = input.readInt();
			_epecEof = input.readInt();
			_batchEof = input.readInt();
			// The longs come in the order wilson, epec, batch, matching the three ints just before
			// them.
			_wilsonEoq = input.readLong();
			_epecEoq = input.readLong();
			_batchEoq = input.readLong();
			_materialType = input.readUTF();
			_productVersion = input.readUTF();
			_recipeNumber = input.readUTF();
			// The three Double fields are written as primitive doubles and come back autoboxed
			// here, so they are never null after a read.
			_qualityTime = input.readDouble();
			_dos = input.readDouble();
			_nmqOffset = input.readDouble();
			// Four UTF strings in a row. Each was written as "" if it was null.
			_primaryResource = input.readUTF();
			_plantCode = input.readUTF();
			_setupGroup = input.readUTF();
			_setupKey = input.readUTF();
			// The stream holds _packageAfter before _packageUntil, which is the reverse of their
			// declaration order. Keep this order on both sides.
			_packageAfter = (ShaiCalendar) input.readObject();
			_packageUntil = (ShaiCalendar) input.readObject();
			// Read with readUTF, so it is never null after reading.
			_mergeWith = input.readUTF();
			_fixedEoq = input.readInt();
			_numBatches = input.readInt();
			_resourceAssignment = input.readUTF();
			_precedes = input.readUTF();

			// This is called only after the last field is read. If any earlier read throws, the
			// instance is never registered.
			FileConverter.addConvertible(this);
		}

		public void writeExternal(ObjectOutput output) throws IOException
		{
			super.writeExternal(output);
			output.writeObject(_dimensionData);
			output.writeObject(_productCode);
			output.writeObject(_description);
			// These two have no null check, so they must hold a value before writing.
			output.writeUTF(_brand);
			output.writeUTF(_subBrand);
			output.writeDouble(_carryingCost);
			output.writeObject(_epexAllowed);
			output.writeObject(_productionInPacks);
			output.writeObject(_forecastInPacks);
			output.writeInt(_demandForecastMix);
			output.writeDouble(_value);
			output.writeInt(_minBatchSize);
			output.writeInt(_maxBatchSize);
			output.writeInt(_orderIncrement);
			output.writeInt(_capsulesTabletsPerPack);
			output.writeInt(_minOptOrderFreq);
			output.writeInt(_maxOptOrderFreq);
			output.writeObject(_throughput);
			output.writeObject(_throughputResources);
			output.writeBoolean(_epex);
			output.writeDouble(_epexMonthlyAverage);
			output.writeDouble(_epexDeviationPercent);
			output.writeBoolean(_previouslyEpec);
			output.writeBoolean(_calculatedEpec);
			output.writeInt(_eof);
			output.writeDouble(_doubleEof);
			output.writeInt(_transitTimeDays);
			output.writeInt(_shipmentPrepDays);
			output.writeInt(_cycleTimeBuffer);
			output.writeLong(_eoq);
			output.writeDouble(_rythmTimeDemand);
			output.writeDouble(_safetyStockDemand);
			output.writeDouble(_safetyStockSupply);
			output.writeDouble(_otherCycleTimeDemand);
			output.writeDouble(_meanDailyDemand);
			output.writeDouble(_replinishmentTime);
			output.writeDouble(_sqrtReplinishmentTime);
			output.writeDouble(_varSupply);
			output.writeDouble(_stndDevDemand);
			output.writeDouble(_stndDevSales);
			output.writeDouble(_zValue);
			output.writeDouble(_serviceLevel);
			output.writeDouble(_irl);
			output.writeInt(_volumeThreshold);
			output.writeDouble(_volatilityThreshold);
			output.writeBoolean(_useEisSafetyStock);
			output.writeInt(_eisSafetyStockValue);
			output.writeInt(_wilsonEof);
			output.writeInt(_epecEof);
			output.writeInt(_batchEof);
			output.writeLong(_wilsonEoq);
			output.writeLong(_epecEoq);
			output.writeLong(_batchEoq);
			// writeUTF cannot take null, so null strings are stored as "". After a round trip,
			// such a field reads back as "" and not null.
			if (_materialType != null)
			{
				output.writeUTF(_materialType);
			} else
			{
				output.writeUTF("");
			}
			if (_productVersion != null)
			{
				output.writeUTF(_productVersion);
			} else
			{
				output.writeUTF("");
			}
			if (_recipeNumber != null)
			{
				output.writeUTF(_recipeNumber);
			} else
			{
				output.writeUTF("");
			}
			// These unbox the Double fields. A null here throws NullPointerException, and the
			// constructor sets all three to non-null values.
			output.writeDouble(_qualityTime);
			output.writeDouble(_dos);
			output.writeDouble(_nmqOffset);
			if (_primaryResource != null)
			{
				output.writeUTF(_primaryResource);
			} else
			{
				output.writeUTF("");
			}
			if (_plantCode != null)
			{
				output.writeUTF(_plantCode);
			} else
			{
				output.writeUTF("");
			}
			if (_setupGroup != null)
			{
				output.writeUTF(_setupGroup);
			} else
			{
				output.writeUTF("");
			}
			if (_setupKey != null)
			{
				output.writeUTF(_setupKey);
			} else
			{
				output.writeUTF("");
			}
			// Calendars go through writeObject so that null is kept. Each non-null value is
			// written by ShaiCalendar.writeExternal as its _time only.
			output.writeObject(_packageAfter);
			output.writeObject(_packageUntil);
			if (_mergeWith != null)
			{
				output.writeUTF(_mergeWith);
			} else
			{
				output.writeUTF("");
			}
			output.writeInt(_fixedEoq);
			output.writeInt(_numBatches);
			// Written without the null checks used above, so these two must be non-null. The
			// constructor sets both to "".
			output.writeUTF(_resourceAssignment);
			output.writeUTF(_precedes);
		}
	}

	@ConvertedClass("com.drarator.pfizer.data.SkuTask")
	public static class SkuTask implements Externalizable, Convertible
	{
		private final static long serialVersionUID = -4539675476103097432L;

		/**
		 * Public fields, read as objects, so each may be null.
		 */
		public Date _earlyStart;
		public Date _lateEnd;
		public Long _orderSizePacks;

		public SkuTask()
		{
			super();
		}

		public void readExternal(ObjectInput input) throws IOException,
				ClassNotFoundException
		{
			// The fields are read as objects, so nulls survive the round trip. The instance is
			// registered only once all three are set.
			_earlyStart = (Date) input.readObject();
			_lateEnd = (Date) input.readObject();
			_orderSizePacks = (Long) input.readObject();

			FileConverter.addConvertible(this);
		}

		public void writeExternal(ObjectOutput output) throws IOException
		{
			output.writeObject(_earlyStart);
			output.writeObject(_lateEnd);
			output.writeObject(_orderSizePacks);
		}

		@Override
		public void manipulateSavedInfo()
		{
		}

	}

	/**
	 * 
	 * No Manipulation for this class
	 */
	@ConvertedClass("com.drarator.pfizer.data.ZTableModel")
	public static class ZTableModel implements Externalizable, Convertible {
		/**
		 * The version id must equal the stored one.
		 */
		private static final long serialVersionUID = -3734296764162203287L;

		/**
		 * _rows is never written or read. After readExternal it is still the empty list from this
		 * initialiser, so rows do not survive a round trip.
		 */
		List<ZTableRow> _rows = new LinkedList<ZTableRow>();
		/**
		 * An ArrayList for new objects. The stored list replaces it.
		 */
		List<Double> _stepSizes = new ArrayList<Double>();
		/**
		 * A LinkedList for new objects. The stored list may be of any List type.
		 */
		List<ZTableEntry> _entries = new LinkedList<ZTableEntry>();

		/**
		 * A full ZTableModelConfig record is written here, not a reference id.
		 */
		private ZTableModelConfig config;

		/**
		 * Stream order is step sizes, entries, then config. readExternal must keep the same order.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(this._stepSizes);
			out.writeObject(this._entries);
			out.writeObject(this.config);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			this._stepSizes = (List<Double>) in.readObject();
			this._entries = (List<ZTableEntry>) in.readObject();
			// config may come back null if null was written; nothing here checks it.
			this.config = (ZTableModelConfig) in.readObject();
			FileConverter.addConvertible(this);
		}

		public void manipulateSavedInfo() {
		}
	}

	/**
	 * No manipulation
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.data.ZTableModelConfig")
	public static class ZTableModelConfig implements Externalizable, Convertible {
		/**
		 * The version id must equal the stored one.
		 */
		private static final long serialVersionUID = 1743968873136985339L;

		/**
		 * Four doubles are written in declaration order: min, max, largePrecision, lowPrecision.
		 */
		double min;
		double max;

		double largePrecision;
		double lowPrecision;

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(this.min);
			out.writeDouble(this.max);
			out.writeDouble(this.largePrecision);
			out.writeDouble(this.lowPrecision);
		}

		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			this.min = in.readDouble();
			this.max = in.readDouble();
			this.largePrecision = in.readDouble();
			this.lowPrecision = in.readDouble();
			FileConverter.addConvertible(this);
		}

		public void manipulateSavedInfo() {
		}
	}
	/**
	 * No manipulation
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.data.ZTableEntry")
	static class ZTableEntry implements Externalizable, Convertible {
		/**
		 * Package-private class. Its record is two doubles then two ints.
		 */
		static final long serialVersionUID = 1169154391190661229L;
		double precisionVal;
		double value;
		/**
		 * column is declared before row, but the stream holds row first. readExternal and
		 * writeExternal must both keep row before column.
		 */
		int column;
		int row;

		public ZTableEntry() {
		}

		/**
		 * The two doubles come first, in declaration order.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(this.precisionVal);
			out.writeDouble(this.value);
			// Row goes before column; see the matching reads in readExternal.
			out.writeInt(this.row);
			out.writeInt(this.column);
		}

		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			this.precisionVal = in.readDouble();
			this.value = in.readDouble();
			this.row = in.readInt();
			this.column = in.readInt();
			FileConverter.addConvertible(this);
		}

		public void manipulateSavedInfo() {
		}
	};
	/**
	 * No manipulation
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.data.ZTableRow")
	public static class ZTableRow implements Externalizable, Convertible {
		/**
		 * Declares no serialVersionUID, so the default id computed from the class shape must match
		 * the stored one.
		 */
		double precisionVal;
		List<ZTableEntry> _entries;
		/**
		 * _id is never written or read, so it stays at -1 after deserialisation.
		 */
		long _id = -1;

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeDouble(this.precisionVal);
			// The entry list is written as one object, so entries already written through
			// ZTableModel are shared by back-reference within the same stream, not duplicated.
			out.writeObject(this._entries);
		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			this.precisionVal = in.readDouble();
			// The entry list is cast without checking its element type.
			this._entries = (List<ZTableEntry>) in.readObject();
			FileConverter.addConvertible(this);
		}

		public void manipulateSavedInfo() {
		}
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerGlobalInfoElement")
	public static class PfizerGlobalInfoElement extends SchedulingGlobalInfoElement {
		/**
		 * Adds nothing to SchedulingGlobalInfoElement.
		 */
		public static final long serialVersionUID = 5186473681209857046L;
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerResource")
	public static class PfizerResource extends Resource {
		/**
		 * Adds nothing to Resource, so it uses ResourcePropertyMap.
		 */
		private static final long serialVersionUID = 516285624759068067L;
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerFlow")
	public static class PfizerFlow extends Flow {
		/**
		 * Adds nothing to Flow, so it uses FlowPropertyMap.
		 */
		private static final long serialVersionUID = 8382329704614372799L;
	}
	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerActivity")
	public static class PfizerActivity extends Activity {
		/**
		 * Adds nothing to Activity, so it uses ActivityPropertyMap.
		 */
		private static final long serialVersionUID = 6380232723473498362L;
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.Machine")
	public static class Machine extends PfizerElement {
		/**
		 * Inherits Inheritable's map choice through PfizerElement.
		 */
		private static final long serialVersionUID = 5363397089396344477L;
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.PfizerElement")
	public static class PfizerElement extends Inheritable {
		/**
		 * Adds nothing to Inheritable, so its map is an InheritablePropertyMap.
		 */
		private static final long serialVersionUID = -3405113733516870986L;
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.CockpitData")
	public static class CockpitData extends Inheritable {
		/**
		 * Adds nothing to Inheritable.
		 */
		private static final long serialVersionUID = -6293657203326129562L;

	};

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.properties.PfizerActivityPropertyMap")
	public static class PfizerActivityPropertyMap extends ActivityPropertyMap {
		/**
		 * These public fields hide same-named ones in parent maps, such as _ipNumber,
		 * _userAttributes, _restrictingResource and _schedOrder. Each hidden value keeps its own
		 * slot in the stream.
		 */
		public String _ipNumber;
		public List<Pair<String, String>> _userAttributes;
		/**
		 * Null for new maps. The stored list replaces it.
		 */
		public List<Identifier> _startDrivers = null;
		public Identifier _restrictingResource;
		public Integer _schedOrder;
		public Double _scheduledDuration;
		/**
		 * A String here, read as an object like every field of this level.
		 */
		public String _jobStatus;

		public ShaiCalendar _actualStart;
		public ShaiCalendar _actualEnd;

		public ShaiCalendar _stableStartDate;
		public ShaiCalendar _stableEndDate;

		public ShaiCalendar _lockedStart;
		public ShaiCalendar _lockedEnd;
		/**
		 * A list of ResourceAssignment records. Each is read through its own readExternal.
		 */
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
		/**
		 * Boxed, so an unset value is null.
		 */
		public Integer _eof;

		public Integer _orderQuantity;
		public Integer _cycleNumber;

		public String _setupType;
		public Double _dos;
		public String _setupGroup;
		public String _setupKey;

		/**
		 * Defaults of 1 and 0 apply only to newly built objects. readExternal overwrites both from
		 * the stream, even with null.
		 */
		private Integer _numBatches = 1;
		private Integer _fixedEoq = 0;

		private static final long serialVersionUID = 4715006304262150788L;

		/**
		 * The superclass data comes first, then thirty-two objects in a fixed order. Adding a
		 * field means appending it in the same place in both methods.
		 */
		public void writeExternal(ObjectOutput stream) throws IOException {
			// The superclass record goes out first, ending with ActivityPropertyMap's restricting
			// resource.
			super.writeExternal(stream);
			stream.writeObject(this._ipNumber);
			stream.writeObject(this._userAttributes);
			stream.writeObject(this._startDrivers);
			stream.writeObject(this._restrictingResource);
			stream.writeObject(this._schedOrder);
			stream.writeObject(this._scheduledDuration);
			stream.writeObject(this._jobStatus);
			stream.writeObject(this._actualStart);
			stream.writeObject(this._actualEnd);
			stream.writeObject(this._stableStartDate);
			stream.writeObject(this._stableEndDate);
			stream.writeObject(this._lockedStart);
			stream.writeObject(this._lockedEnd);
			stream.writeObject(this._lockedResourceAssignments);
			stream.writeObject(this._associatedAct);
			stream.writeObject(this._taskType);
			stream.writeObject(this._productCode);
			stream.writeObject(this._value);
			stream.writeObject(this._minBatchSize);
			stream.writeObject(this._maxBatchSize);
			stream.writeObject(this._orderIncrement);
			stream.writeObject(this._capTabPerPack);
			stream.writeObject(this._epec);
			stream.writeObject(this._eof);
			stream.writeObject(this._orderQuantity);
			stream.writeObject(this._cycleNumber);
			stream.writeObject(this._setupType);
			stream.writeObject(this._dos);
			stream.writeObject(this._setupGroup);
			stream.writeObject(this._setupKey);

			// _fixedEoq is written before _numBatches, the reverse of declaration order.
			// readExternal reads them in this same order.
			stream.writeObject(this._fixedEoq);
			stream.writeObject(this._numBatches);

		}

		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput stream)
				throws IOException, ClassNotFoundException {
			// The superclass part must be consumed first because it sits first in the stream.
			super.readExternal(stream);
			// Every field of this level is an object. None needs readInt or readDouble.
			this._ipNumber = (String) stream.readObject();
			this._userAttributes = (List<Pair<String, String>>) stream
					.readObject();
			this._startDrivers = (List<Identifier>) stream.readObject();
			this._restrictingResource = (Identifier) stream.readObject();
			this._schedOrder = (Integer) stream.readObject();
			this._scheduledDuration = (Double) stream.readObject();
			this._jobStatus = (String) stream.readObject();
			this._actualStart = (ShaiCalendar) stream.readObject();
			this._actualEnd = (ShaiCalendar) stream.readObject();
			this._stableStartDate = (ShaiCalendar) stream.readObject();
			this._stableEndDate = (ShaiCalendar) stream.readObject();

			this._lockedStart = (ShaiCalendar) stream.readObject();
			this._lockedEnd = (ShaiCalendar) stream.readObject();
			this._lockedResourceAssignments = (List<ResourceAssignment>) stream
					.readObject();
			this._associatedAct = (Identifier) stream.readObject();
			this._taskType = (String) stream.readObject();
			this._productCode = (String) stream.readObject();
			this._value = (Double) stream.readObject();
			this._minBatchSize = (Integer) stream.readObject();
			this._maxBatchSize = (Integer) stream.readObject();
			this._orderIncrement = (Integer) stream.readObject();
			this._capTabPerPack = (Integer) stream.readObject();

			this._epec = (Boolean) stream.readObject();
			this._eof = (Integer) stream.readObject();

			this._orderQuantity = (Integer) stream.readObject();
			this._cycleNumber = (Integer) stream.readObject();

			this._setupType = (String) stream.readObject();
			this._dos = (Double) stream.readObject();
			this._setupGroup = (String) stream.readObject();
			this._setupKey = (String) stream.readObject();

			// Order matters: the first of the pair is _fixedEoq, the second _numBatches.
			this._fixedEoq = (Integer) stream.readObject();
			this._numBatches = (Integer) stream.readObject();
			FileConverter.addConvertible(this);
		}

	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.properties.MachinePropertyMap")
	public static class MachinePropertyMap extends ModelElementPropertyMap {
		/**
		 * The version id must equal the stored one.
		 */
		private static final long serialVersionUID = -364310058534795645L;
		/**
		 * Field initialisers only matter for objects built in code. Every field below is replaced
		 * during readExternal.
		 */
		protected String name = "Unitiliazed";
		/**
		 * No initializer, so it is null for new maps.
		 */
		protected Identifier resourceId;

		protected String epex = "NO";
		protected String setupType = "";
		protected Double meanManHoursDownTime = Double.valueOf(-1.0D);

		/**
		 * Boxed, but written with writeInt, so it must be non-null before writing.
		 */
		protected Integer capacity = new Integer(0);
		protected Double maxOpCapacity = Double.valueOf(0.0D);
		protected Double capacityLimit = Double.valueOf(0.0D);

		protected Map<String, Double> changeoverManhours = new HashMap<String, Double>();
		protected Map<String, Double> changeoverDowntime = new HashMap<String, Double>();

		protected Double rampUpTime = Double.valueOf(0.0D);
		protected Double maintCapacity = Double.valueOf(0.0D);
		protected Integer prodTimeBetweenMaint = new Integer(0);

		protected Double forcedCleaningTime = Double.valueOf(0.05D);
		/**
		 * Written as a raw int just before the final double.
		 */
		private Integer _machineId = new Integer(0);

		public void readExternal(ObjectInput input)
				throws IOException, ClassNotFoundException {
			super.readExternal(input);
			// The name is read as an object and may be null, unlike the UTF fields in
			// SkuPropertyMap.
			this.name = ((String) input.readObject());
			this.resourceId = ((Identifier) input.readObject());
			this.epex = ((String) input.readObject());
			this.setupType = ((String) input.readObject());
			// capacity is stored as a raw int, not an object. Writing a null Integer fails with
			// NullPointerException on unboxing, so capacity and the other boxed numbers written as
			// primitives must be non-null.
			this.capacity = Integer.valueOf(input.readInt());
			this.maxOpCapacity = Double.valueOf(input.readDouble());
			this.capacityLimit = Double.valueOf(input.readDouble());
			this.changeoverManhours = ((Map<String, Double>) input.readObject());
			this.changeoverDowntime = ((Map<String, Double>) input.readObject());

			this.rampUpTime = Double.valueOf(input.readDouble());
			this.maintCapacity = Double.valueOf(input.readDouble());
			this.prodTimeBetweenMaint = Integer.valueOf(input.readInt());
			this.forcedCleaningTime = Double.valueOf(input.readDouble());
			// The machine id is read raw and boxed, so it is never null after reading.
			this._machineId = Integer.valueOf(input.readInt());
			// meanManHoursDownTime is read last even though it is declared earlier; the stream
			// order is fixed by writeExternal.
			this.meanManHoursDownTime = Double.valueOf(input.readDouble());
			FileConverter.addConvertible(this);
		}

		/**
		 * Mixes object writes (name, resourceId, epex, setupType, the two maps) with primitive
		 * writes for the numbers. The same mix and order must be kept in readExternal.
		 */
		public void writeExternal(ObjectOutput output) throws IOException {
			super.writeExternal(output);

			output.writeObject(this.name);
			output.writeObject(this.resourceId);

			output.writeObject(this.epex);
			output.writeObject(this.setupType);
			// Unboxes each boxed number. Every one of them must be non-null here.
			output.writeInt(this.capacity.intValue());
			output.writeDouble(this.maxOpCapacity.doubleValue());
			output.writeDouble(this.capacityLimit.doubleValue());

			output.writeObject(this.changeoverManhours);
			output.writeObject(this.changeoverDowntime);

			output.writeDouble(this.rampUpTime.doubleValue());
			output.writeDouble(this.maintCapacity.doubleValue());
			output.writeInt(this.prodTimeBetweenMaint.intValue());
			output.writeDouble(this.forcedCleaningTime.doubleValue());
			output.writeInt(this._machineId.intValue());
			output.writeDouble(this.meanManHoursDownTime.doubleValue());
		}
	}

	/**
	 * No Manipulation for this version
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.properties.CockpitDataPropertyMap")
	public static class CockpitDataPropertyMap extends InheritablePropertyMap {
		/**
		 * The version id must equal the stored one.
		 */
		private static final long serialVersionUID = -7516921483356033947L;
		protected String descriptiveLabel = "";
		protected Integer monthlyAmountThreshold = new Integer(75000);
		protected Double monthlyStdThreshold = Double.valueOf(0.35D);

		protected Double costPerHour = Double.valueOf(29.13D);
		protected Double defaultChangeoverValue = Double.valueOf(0.0);
		protected Double defaultDowntimeValue = Double.valueOf(0.0);
		/**
		 * A raw boolean, false for new maps.
		 */
		protected boolean forceMonthlyEOF;
		protected Double changeOverReservePct = Double.valueOf(0.0D);

		protected Double nonEpecCapacityLimitPct = Double.valueOf(0.0D);

		protected String startingChangeoverTypeLabel = "";

		/**
		 * These defaults are replaced on read. rhythmWheelDate has no default and stays null
		 * unless the stream holds a value.
		 */
		protected ShaiCalendar salesStartDate = new ShaiCalendar();
		protected ShaiCalendar forecastStartDate = new ShaiCalendar();
		protected String location = "";
		protected String subSite = "";
		protected String currency = "";
		protected List<String> brands = new ArrayList<String>();
		protected List<String> filters = new ArrayList<String>();
		protected Double defaultTargetUtilization = 0.0D;
		protected Double defaultMeanManHoursForChangeOver = Double
				.valueOf(32.0D);
		protected Integer defaultShipmentPrepTime = new Integer(1);
		protected Double defaultServiceLevel = Double.valueOf(0.99D);
		protected Integer defaultCycleTime = new Integer(1);
		protected Integer defaultMinimumOrderFrequency = new Integer(1);
		protected Integer defaultMaximumOrderFrequency = new Integer(12);

		protected ZTableModel _ztable = null;
		/**
		 * Written as an object, so null is allowed, unlike the raw doubles further down.
		 */
		protected Double _carryingCost = new Double(0.05);
		/**
		 * A raw int, read with readInt between the carrying cost and the lists.
		 */
		private int _forcedMonthlyValue;
		private Double defaultCleaningAllowance = 0.0D;
		private Double defaultNMQTime = 7.0D;
		private Double defaultQualityTime = 1.0D;
		private String _scheduleSettings = "default";
		/**
		 * Null for new maps, and written as an object.
		 */
		private ShaiCalendar rhythmWheelDate;

		public void readExternal(ObjectInput input)
				throws IOException, ClassNotFoundException {
			super.readExternal(input);
			// The label is the first value after the inheritable block.
			this.descriptiveLabel = ((String) input.readObject());
			this.monthlyAmountThreshold = ((Integer) input.readObject());
			this.monthlyStdThreshold = ((Double) input.readObject());
			this.costPerHour = ((Double) input.readObject());
			this.defaultChangeoverValue = ((Double) input.readObject());
			this.defaultDowntimeValue = ((Double) input.readObject());
			// forceMonthlyEOF is a raw boolean, not a Boolean object, so it must be read with
			// readBoolean here.
			this.forceMonthlyEOF = input.readBoolean();
			this.changeOverReservePct = ((Double) input.readObject());

			this.nonEpecCapacityLimitPct = ((Double) input.readObject());

			this.startingChangeoverTypeLabel = ((String) input.readObject());
			this.salesStartDate = ((ShaiCalendar) input.readObject());
			this.forecastStartDate = ((ShaiCalendar) input.readObject());
			// rhythmWheelDate sits between forecastStartDate and location in the stream, unlike
			// its declaration position.
			this.rhythmWheelDate = ((ShaiCalendar) input.readObject());
			this.location = ((String) input.readObject());
			this.subSite = ((String) input.readObject());
			this.currency = ((String) input.readObject());
			this._carryingCost = ((Double) input.readObject());
			// The forced monthly value is a raw int between two objects.
			this._forcedMonthlyValue = input.readInt();
			this.brands = ((List<String>) input.readObject());
			this.filters = ((List<String>) input.readObject());
			// The following values are raw primitives auto-boxed into Double and Integer fields.
			// On write they are unboxed, so a null field throws NullPointerException.
			this.defaultTargetUtilization = input.readDouble();
			this.defaultMeanManHoursForChangeOver = input.readDouble();
			this.defaultShipmentPrepTime = input.readInt();
			this.defaultServiceLevel = input.readDouble();
			this.defaultCycleTime = input.readInt();
			this.defaultMinimumOrderFrequency = input.readInt();
			this.defaultMaximumOrderFrequency = input.readInt();

			this.defaultCleaningAllowance = input.readDouble();
			// Quality time is read before NMQ time, the reverse of declaration; writeExternal
			// keeps the same order.
			this.defaultQualityTime = input.readDouble();
			this.defaultNMQTime = input.readDouble();
			this._scheduleSettings = ((String) input.readObject());
			// _ztable is last in the stream and may be null.
			this._ztable = ((ZTableModel) input.readObject());
			// Passed to addConvertible after the last field, here the z-table, which its own
			// reader has already passed.
			FileConverter.addConvertible(this);
		}

		public void writeExternal(ObjectOutput output) throws IOException {
			super.writeExternal(output);
			// The values follow the inheritable block in the same order readExternal uses.
			output.writeObject(this.descriptiveLabel);
			output.writeObject(this.monthlyAmountThreshold);
			output.writeObject(this.monthlyStdThreshold);
			output.writeObject(this.costPerHour);
			output.writeObject(this.defaultChangeoverValue);
			output.writeObject(this.defaultDowntimeValue);
			output.writeBoolean(this.forceMonthlyEOF);
			output.writeObject(this.changeOverReservePct);

			output.writeObject(this.nonEpecCapacityLimitPct);

			output.writeObject(this.startingChangeoverTypeLabel);
			output.writeObject(this.salesStartDate);
			output.writeObject(this.forecastStartDate);
			output.writeObject(this.rhythmWheelDate);
			output.writeObject(this.location);
			output.writeObject(this.subSite);
			output.writeObject(this.currency);
			output.writeObject(this._carryingCost);
			output.writeInt(this._forcedMonthlyValue);
			output.writeObject(this.brands);
			output.writeObject(this.filters);
			output.writeDouble(this.defaultTargetUtilization);
			output.writeDouble(this.defaultMeanManHoursForChangeOver);
			output.writeInt(this.defaultShipmentPrepTime);
			output.writeDouble(this.defaultServiceLevel);
			output.writeInt(this.defaultCycleTime);
			output.writeInt(this.defaultMinimumOrderFrequency);
			output.writeInt(this.defaultMaximumOrderFrequency);
			output.writeDouble(this.defaultCleaningAllowance);
			output.writeDouble(this.defaultQualityTime);
			output.writeDouble(this.defaultNMQTime);
			output.writeObject(this._scheduleSettings);
			output.writeObject(this._ztable);
		}
	}
	/**
	 * No manipulation
	 * 
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.ChangeOver")
	public static class ChangeOver implements Externalizable, Convertible {
		/**
		 * The version id must equal the stored one.
		 */
		private static final long serialVersionUID = 6410593003060724641L;
		protected String name = new String();
		protected Integer ssNum = new Integer(-1);
		protected String label = new String();
		protected Double estPctUsed = new Double(0.0D);
		protected List<String> dimensionsRequired = new ArrayList<String>();
		/**
		 * COMBO_ID is static and not serialised; _id is neither written nor read, so it stays null
		 * after reading.
		 */
		protected static long COMBO_ID = 1L;
		private Long _id = null;

		public void manipulateSavedInfo() {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			// writeUTF limits each string to 65535 encoded bytes and cannot write null. The name,
			// label and each dimension must be non-null and within that size.
			out.writeUTF(this.name);
			// ssNum is written as an object between the two UTF strings.
			out.writeObject(this.ssNum);
			out.writeUTF(this.label);
			out.writeObject(this.estPctUsed);
			// The count comes before the dimension strings so readExternal knows how many to read.
			// For example, a count of 3 is followed by three UTF strings.
			out.writeInt(this.dimensionsRequired.size());
			for (String dim : this.dimensionsRequired)
				out.writeUTF(dim);
		}

		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			this.name = in.readUTF();
			// ssNum and estPctUsed are boxed objects between the UTF strings.
			this.ssNum = (Integer) in.readObject();
			this.label = in.readUTF();
			this.estPctUsed = (Double) in.readObject();
			int numDimensions = in.readInt();
			// Dimensions are added to the existing list. For a new object, a count of 2 followed
			// by "A" and "B" gives the list [A, B].
			for (int i = 0; i < numDimensions; i++)
				addRequiredDimensionElement(in.readUTF());
			FileConverter.addConvertible(this);
		}

		public void addRequiredDimensionElement(String el) {
			this.dimensionsRequired.add(el);
		}
	};
	/**
	 * No manipulation 
	 *
	 */
	@ConvertedClass("com.drarator.pfizer.model.elements.ChangeOverMatrix")
	public static class ChangeOverMatrix
			implements Externalizable, Convertible {
		/**
		 * The version id must equal the stored one.
		 */
		private static final long serialVersionUID = 2862779685122536556L;
		/**
		 * The lookup maps, _descriptions and matrixId are not part of the stream. After reading,
		 * the maps are still null and the other two keep their initial values.
		 */
		private Map<String, ChangeOver> _labelTable;
		private Map<String, ChangeOver> _nameTable;
		private Map<Integer, ChangeOver> _integerTable;
		/**
		 * Every key read is added, so duplicate keys are kept.
		 */
		private List<Integer> _orderList = new ArrayList<Integer>();
		private List<ChangeOver> _changeOverList = new ArrayList<ChangeOver>();
		private String _descriptions = "Some Matrix";
		/**
		 * A boxed -1 for new matrices. It is not part of the stream.
		 */
		public Long matrixId = new Long(-1L);

		/**
		 * The layout is a count, then that many order ints, then that many ChangeOver objects. The
		 * count comes from the change-over list, but the order ints come from _orderList, so both
		 * lists must have the same size or the reader will lose alignment.
		 */
		public void writeExternal(ObjectOutput out) throws IOException {
			// The count comes from the change-over list, and ChangeOvers() returns that same list
			// object.
			out.writeInt(ChangeOvers().size());
			for (Integer orderKey : this._orderList)
				out.writeInt(orderKey.intValue());
			for (ChangeOver co : ChangeOvers())
				out.writeObject(co);
		}

		public void readExternal(ObjectInput in)
				throws IOException, ClassNotFoundException {
			int numChangeOvers = in.readInt();
			int i;
			for (i = 0; i < numChangeOvers; i++) {
				// Each key is read as a raw int and boxed before it is added.
				int orderKey = in.readInt();
				addOrderLabel(Integer.valueOf(orderKey));
			}
			// Both loops use the same count. For example, a count of 2 reads two ints and then two
			// ChangeOver objects.
			for (i = 0; i < numChangeOvers; i++) {
				ChangeOver over = (ChangeOver) in.readObject();
				// An instance equal to one already in the list is skipped, so the list can end up
				// shorter than numChangeOvers while _orderList keeps every key.
				addChangeOver(over);
			}
			FileConverter.addConvertible(this);
		}

		public Collection<ChangeOver> ChangeOvers() {
			// Returns the live list, not a copy, so callers can change it.
			return this._changeOverList;
		}

		public void addChangeOver(ChangeOver over) {
			// contains uses equals. ChangeOver does not override it here, so only the identical
			// instance counts as a duplicate.
			if (!this._changeOverList.contains(over))
				this._changeOverList.add(over);
		}

		public void addOrderLabel(Integer idKey) {
			// Appends without any duplicate check.
			this._orderList.add(idKey);
		}

		public void manipulateSavedInfo() {
		}
	}
}
