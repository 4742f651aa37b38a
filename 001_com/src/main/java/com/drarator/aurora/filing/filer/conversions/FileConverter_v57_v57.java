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

public class FileConverter_v57_v57 extends FileConverter {

    protected static final Logger LOGGER = LoggerFactory.getLogger(FileConverter_v57_v57.class);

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
    	long oldBooleans = booleans;
    	long newBooleans = 0;
   		Set<String> knownProps = prevBooleanState.getKnownProperties(clazz);
   		for (String prop : knownProps) {
   			boolean oldVal = prevBooleanState.getProperty(clazz, oldBooleans, prop);
   			newBooleans = newBooleanState.setProperty(clazz, newBooleans, prop, oldVal);
   		}
    	return newBooleans;
    }
    
    @ConvertedClass("com.drarator.aurora.model.DomainModel")
	public static class DomainModel implements Convertible, Externalizable {
		public final void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
		{
			if( DEBUG_CONVERSION )
				System.out.println( "Processing " + this.getClass().getName() );
			// The dispenser is read before the object model, matching the order writeExternal
			// uses.
			try {
				_idDispenser = (IdDispenser) stream.readObject();
				_domainModel = (ObjectModel) stream.readObject();
			} catch (ClassNotFoundException cnfe) {
				LOGGER.error( "Could not find class", cnfe );
			}
			
			FileConverter.addConvertible( this );
		}

		public final void writeExternal(ObjectOutput stream) throws IOException
		{
			stream.writeObject(_idDispenser);
			stream.writeObject(_domainModel);
		}

		public void manipulateSavedInfo() {
		}

		protected ObjectModel _domainModel;

		/**
		 * Static, so every DomainModel shares one dispenser, and the last one read replaces it for
		 * all instances.
		 */
		private static IdDispenser _idDispenser = null;

		public static final long serialVersionUID = -8201870041890986598L;
	}
    
    @ConvertedClass("com.drarator.aurora.model.SchedulingDomainModel")
	public static class SchedulingDomainModel extends DomainModel {
						    	
		public void manipulateSavedInfo() {
		}
    	
		static final long serialVersionUID = 8429320947620106259L;
	}

    @ConvertedClass("com.drarator.aurora.model.SchedulingObjectModel")
    public static class SchedulingObjectModel extends ObjectModel {

		public SchedulingObjectModel() {
			super();
		}

		/**
		 * Builds a new map but puts the same ModelElement instances into it, so changes to an
		 * element show through both maps.
		 */
		public SchedulingObjectModel( ElementMap em ) {
			_elements = new ElementMap();
			for( Object obj : em._elements.entrySet() ) {
				Map.Entry entry = (Map.Entry) obj;
				_elements._elements.put( (Identifier) entry.getKey(), (ModelElement) entry.getValue() );
			}
		}

		public static final long serialVersionUID = -8215121180399707916L;
    }
    
    @ConvertedClass("com.drarator.aurora.model.ObjectModel")
    public static class ObjectModel implements Convertible, Externalizable {
        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
        	// Any failure here, not only a missing class, goes to the central handler, and
        	// _elements is then left null.
        	try {
				_elements = (ElementMap) stream.readObject();
			} catch (Exception e) {
				CentralExceptionHandler.forServer().handleException( e );
			}
	    	
        	FileConverter.addConvertible( this );
        }

	    public void writeExternal( ObjectOutput stream ) throws IOException
        {
        	stream.writeObject( _elements );
        }
        
		public void manipulateSavedInfo(){
		}


		public static final long serialVersionUID = -1801205629L;
        protected ElementMap _elements;
    }
    
    @ConvertedClass("com.drarator.aurora.model.ElementMap")
    public static class ElementMap implements Convertible, Externalizable {
        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
        	// On a missing class _elements stays null, and putElement would then throw a
        	// NullPointerException.
        	try {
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

		public void putElement( Identifier id, ModelElement el ) {
			_elements.put( id, el );
		}

		public HashMap<Identifier, ModelElement> getElements() { return _elements; } 

		public static final long serialVersionUID = -1955921335L;
        protected HashMap<Identifier, ModelElement> _elements;
    }

    /**
     * Static lookup from id to element, filled as elements are read. cleanup() swaps in a new
     * empty map so one file's elements do not carry over into the next conversion.
     */
    static Map<Identifier, ModelElement> _elementMap = new HashMap<Identifier, ModelElement>();
    @ConvertedClass("com.drarator.aurora.model.ModelElement")
    public static class ModelElement implements Convertible, Externalizable {
        public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
        {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
        	try {
				_properties = (PropertyMap) stream.readObject();
				_id = (Identifier) stream.readObject();
			} catch (Exception cnfe) {
				LOGGER.error( "Could not find class", cnfe );				
			}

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
	    	
	    	if( targetTypeInternal.startsWith( "SHAICalendar" ) ) return ( prop._value instanceof ShaiCalendar );
	    	if( targetTypeInternal.equals( "Double" ) || targetTypeInternal.equals( "Duration" ) || targetTypeInternal.equals( "FlowTime" ) ) return ( prop._value instanceof Double );
	    	if( targetTypeInternal.equals( "String" ) || targetTypeInternal.startsWith( "Enumeration" ) ) return ( prop._value instanceof String );
	    	if( targetTypeInternal.equals( "Boolean" ) ) return ( prop._value instanceof Boolean );
	    	if( targetTypeInternal.equals( "Activity" ) || targetTypeInternal.equals( "Flow" ) || targetTypeInternal.equals( "Resource" ) ) return ( prop._value instanceof Identifier );
	    	return true;
	    }
	    
	    /**
	     * The default property always replaces the stored entry of the same name. The stored value
	     * is carried over only when checkValType accepts it for the default's type; otherwise the
	     * default's value is kept.
	     */
	    protected void tryAddProperty( ElementProperty defaultProp ) {
	    	if( _properties._properties.get( defaultProp._name ) != null ) {
	    		ElementProperty currProp = _properties._properties.get( defaultProp._name );
	    		if( checkValType( currProp, defaultProp._type ) ) {
			    	defaultProp._value = currProp._value;
	    		}
	    	}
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
			PropertyMap newMap = createSpecificPropertyMap();
			transferProperties( newMap );
			// add any remaining properties
			for( String key : _properties._properties.keySet() ) {
				newMap._properties.put( key, _properties._properties.get( key ) );
			}
			_properties = newMap;
		}

		protected PropertyMap createSpecificPropertyMap() {
			return new ModelElementPropertyMap();
		}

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
	    
	    protected Object getPropValue( ElementProperty prop ) {
	    	return (prop != null ? prop._value : null);
	    }
		
		/**
		 * A missing property or null value reads as false; a value of another type throws
		 * ClassCastException.
		 */
		protected boolean getBoolValue( ElementProperty prop ) {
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
        public ElementProperty getProperty(String name) { return _properties._properties.get( name ); }
		/**
		 * Throws NullPointerException if no property of that name exists; it never creates one.
		 */
		public void setProperty( String name, Object val ) { getProperty( name )._value = val; }
	}

    
    @ConvertedClass("com.drarator.aurora.model.ElementProperty")
    public static class ElementProperty implements Convertible, Externalizable {

    	public ElementProperty() {
    	}
    	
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
		
		protected int _flags;
	    protected String _name;
	    protected String _type;
	    protected Object _value;
	    protected boolean _isAggregate;
	    static final int NUM_FLAGS = 8;
		public static final long serialVersionUID = 440734921L;
    }

    @ConvertedClass("com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty")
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

    @ConvertedClass("com.drarator.aurora.model.GlobalInfoElement")
    public static class GlobalInfoElement extends ModelElement {

    	public void manipulateSavedInfo() {
    		super.manipulateSavedInfo();
    	}
    	
		protected PropertyMap createSpecificPropertyMap() {
			return new GlobalInfoElementPropertyMap();
		}

		protected void transferProperties( PropertyMap newMap ) {
			super.transferProperties( newMap );
		}

		static final long serialVersionUID = -8169080811095538115L;
    }

    @ConvertedClass("com.drarator.aurora.model.elements.SchedulingGlobalInfoElement")
    public static class SchedulingGlobalInfoElement extends GlobalInfoElement {

    	public void manipulateSavedInfo() {
    		super.manipulateSavedInfo();
    	}
    	
    	static final long serialVersionUID = -3549265087690694170L;
	}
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
        	stream.writeObject( _name );
        }
        
		public void manipulateSavedInfo(){
		}


		public static final long serialVersionUID = 1196764105L;
        private String _name;
    }
    
    @ConvertedClass("com.drarator.boeing.model.exclusivity.ExclusivityRelationType")
    enum ExclusivityRelationType {
    	UNIVERSAL,
    	USER_ATTRIBUTES,
    	RESOURCE_TYPE,
    	RESOURCE_NAME,
    	JOB_TYPE,
    	ACTIVITY
    }
    
    @ConvertedClass("com.drarator.aurora_medres.model.elements.properties.MedResGlobalInfoProperties$SchedulingMode")
    public enum SchedulingMode {
    	/**
    	 * Each mode carries its display string, stored in _string.
    	 */
    	BLOCK( "Block" ),
    	CLINIC( "Clinic" ),
    	CALL( "Call" );
    	
    	private final String _string;
    	
    	private SchedulingMode( String string ) {
    		_string = string;
    	}
    }
    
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

		private int _idCounter = 0;
		public static final long serialVersionUID = -416987559L;

    }

    @ConvertedClass("com.drarator.aurora.util.function.FunctionReference")
    public static class FunctionReference implements Convertible, Externalizable {
        public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
        {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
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
    
    @ConvertedClass("com.drarator.aurora.model.GenericPropertyMap")
    public static class GenericPropertyMap implements Externalizable {
    	public GenericPropertyMap() { }

    	/**
    	 * Unlike most classes here, this one is not passed to addConvertible, so it gets no
    	 * manipulateSavedInfo pass.
    	 */
    	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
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
    
    @ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
    public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable {
        public void writeExternal( ObjectOutput out ) throws IOException {
        	out.writeLong( _time );
        }
        
        /**
         * Only the raw time value is stored; no other GregorianCalendar state is written or
         * restored by these methods.
         */
        public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
    		if( DEBUG_CONVERSION )
    			System.out.println( "Processing " + this.getClass().getName() );
        	_time = in.readLong();
        	FileConverter.addConvertible( this );
        }
        
        public void manipulateSavedInfo() {
        }

        public static final long serialVersionUID = 1898868295422674008L;
		private long _time;
    }

    @ConvertedClass("com.drarator.boeing.model.elements.ExtendedActivityHistoryData")
    public static class ExtendedActivityHistoryData extends ActivityHistoryData {
    	
        /**
         * The superclass fields come first in the stream, then the current and potential maps, in
         * the same order writeExternal uses.
         */
        public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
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
    
    @ConvertedClass("com.drarator.tenaco.model.elements.TenacoUpdate")
    public static class TenacoUpdate {}
    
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
        	out.writeObject( new ArrayList<TenacoUpdate>( 0 ) );
        }

		public void manipulateSavedInfo() { }
		
		private static final long serialVersionUID = -6509149548371998018L;
    }
}
