package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.ConvertedClass;
import com.drarator.aurora.filing.filer.conversions.ConvertedCurrentVersion;
import com.drarator.aurora.filing.filer.conversions.ConvertedPreviousVersion;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinitionProperties;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.cmad.areas.PersistentPosition;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Needed because almost every readExternal casts a readObject result to a generic List or Map.
 * Such casts are unchecked at run time, so a stream whose collections hold unexpected element
 * types loads without error. It only fails later, where an element is used as its declared type.
 */
@SuppressWarnings("unchecked")
public class FileConverter_v38_v39 extends FileConverter
{
   /**
    * Base of the id-carrying types. The boxed Long _id goes through writeObject, so a null id
    * round-trips as null. Subclasses that call super.writeExternal before their own fields get the
    * id at the front of their layout, and must call super.readExternal first for the reads to line
    * up.
    */
   static @ConvertedClass("com.drarator.aurora.database.HibernateRoot") class HibernateRoot implements Externalizable
   {
      private static final long serialVersionUID = -7323849622419895932L;
      
      /** The persisted identifier. */
      private Long _id;
      
      /**
       * Java creates an Externalizable object through its public no-arg constructor and only then
       * calls readExternal. This constructor, like those of the other Externalizable types here,
       * therefore has to stay public and take no arguments.
       */
      public HibernateRoot()
      {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException
      {
         out.writeObject(_id);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         _id = (Long)in.readObject();
      }
   }

   /**
    * Holds an ordered list of section descriptors plus a criteria model per section. After the id
    * its stream holds name, sections, the combined flag and the criteria map, and
    * GanttConfiguration extends this layout with its own fields.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration") class PlotSectionConfiguration extends
         HibernateRoot implements Externalizable {
      private static final long serialVersionUID = -982687978904L;
      public List<PlotSectionDescriptor> _sections;
      private String _name;
      private boolean _combined;
      /**
       * Keys are PlotSectionDescriptor objects, which keep Object's equals and hashCode, so a
       * lookup succeeds only with the very descriptor instance used as the key. Java serialization
       * writes a repeated object once and refers back to it, so a descriptor present in both
       * _sections and this map stays one instance after reading.
       */
      private HashMap<PlotSectionDescriptor, CriteriaModel> _customCriteriaModels;
      
      public PlotSectionConfiguration() {
         /* default constructor */
      }
      
      /**
       * Reads in the order writeExternal writes: id, name, section list, combined flag, criteria
       * map. The name comes before _sections even though the fields are declared the other way
       * round.
       */
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _name = (String) in.readObject();
         _sections = (List<PlotSectionDescriptor>) in.readObject();
         _combined = in.readBoolean();
         _customCriteriaModels = (HashMap<PlotSectionDescriptor, CriteriaModel>) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(_name);
         out.writeObject(_sections);
         out.writeBoolean(_combined);
         out.writeObject(_customCriteriaModels);
      }
   }

   /**
    * Names one BasicFilter, which can be a QueryFilter, a CompoundFilter holding further filters,
    * or a TabularColumnFilter.
    */
   static @ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator") class CriteriaCoordinator extends
         HibernateRoot implements Externalizable {
      private static final long serialVersionUID = 8112949260501182106L;
      
      /** The name of the coordinator. */
      private String _name;
      
      /** The filter. */
      private BasicFilter _filter;
      
      public CriteriaCoordinator() {
      }
      
      /* (non-Javadoc)
       * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
       */
      @Override
      public void writeExternal(ObjectOutput out) throws IOException {
         // Layout is id, name, filter, and readExternal takes them back in that order. The
         // filter's own layout is written inline as part of the filter object.
         super.writeExternal(out);
         out.writeObject(_name);
         out.writeObject(_filter);
      }
      
      /* (non-Javadoc)
       * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
       */
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _name = (String) in.readObject();
         _filter = (BasicFilter) in.readObject();
      }
   }

   /**
    * A named list of CriteriaRule objects. Each rule also writes a reference back to its model, so
    * model and rules form a cycle. Java serialization handles it by writing the model once and
    * referring back to it.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel") 
   class CriteriaModel extends HibernateRoot implements Externalizable {
      private static final long serialVersionUID = 8397288478776667957L;
      
      /** The user assigned name. */
      private String _name;
      
      /** The list of criteria rules. */
      private List<CriteriaRule> _rules;

      public CriteriaModel() {
         /* default constructor */
      }
      
      /**
       * {@inheritDoc}
       */
      public void writeExternal(ObjectOutput out) throws IOException {
         // Id first, then name and rules; a null rule list is written as null and read back as
         // null.
         super.writeExternal(out);
         
         out.writeObject(_name);
         out.writeObject(_rules);
      }
      
      /**
       * {@inheritDoc}
       */
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);

         _name = (String) in.readObject();
         _rules = (List<CriteriaRule>) in.readObject();
      }
   }

   /**
    * Keeps two maps keyed by a Pair of a String and a Boolean: auto-filter selections and sort
    * directives for each key. Pair keeps Object's equals and hashCode, so after reading, entries
    * can be found only through the Pair instances that came out of the stream.
    */
   public static @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor$PersistentFilterSortState")
   class PersistentFilterSortState implements Externalizable
   {
      private static final long serialVersionUID = 4127373378368570975L;
      /**
       * Both maps start empty, so an instance built in code and written without ever being read
       * writes two empty maps rather than nulls.
       */
      private Map<Pair<String, Boolean>, List<TableSorter.Directive>> _sortMap = Maps.newHashMap();
      private Map<Pair<String, Boolean>, Map<String, List<Object>>> _autoFilterMap = Maps.newHashMap();
      
      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         // The auto-filter map goes first and the sort map second, the reverse of the declaration
         // order; readExternal follows this order.
         out.writeObject(_autoFilterMap);
         out.writeObject(_sortMap);
      }
      
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         _autoFilterMap = (Map<Pair<String, Boolean>, Map<String, List<Object>>>) in.readObject();
         _sortMap = (Map<Pair<String, Boolean>, List<TableSorter.Directive>>) in.readObject();
      }
   }

   /**
    * A BasicFilter that stores a relation identifier, a target property and an active flag. Its
    * methods neither write nor read HibernateRoot's id, so its stream starts directly with
    * _tempRelationIdentifier.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter") class TabularColumnFilter extends HibernateRoot implements Externalizable, BasicFilter
   {
      private static final long serialVersionUID = 1L;
      private boolean _active;
      
      private String _tempRelationIdentifier; 
      private ElementProperty _tempTargetProp;
      
      public TabularColumnFilter() {
         /* default constructor */
      }
      
      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         out.writeObject(_tempRelationIdentifier);
         out.writeObject(_tempTargetProp);
         out.writeBoolean(_active);
      }
      
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         _tempRelationIdentifier = (String) in.readObject();
         _tempTargetProp = (ElementProperty) in.readObject();
         _active = in.readBoolean();
      }
   }

   /**
    * A BasicFilter that combines a list of other filters under one conjunction. The list may
    * itself contain CompoundFilters, so filters form a tree, written depth-first as each nested
    * filter's writeExternal runs inside this one's.
    */
   static @ConvertedClass("com.drarator.aurora.ui.view.query.CompoundFilter") class CompoundFilter extends HibernateRoot implements BasicFilter, Externalizable {
      private static final long serialVersionUID = -1871044771313660076L;
      
      /** The conjunction between the filters. */
      com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction _conjunction;
      
      /** The filters. */
      List<BasicFilter> _filters;
      
      /** Whether this filter is active. */
      boolean _active;
      
      public CompoundFilter() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);

         // The conjunction is an enum of the live filter class. Java serializes enum constants by
         // name, so renaming a stored constant breaks loading while reordering constants does not.
         out.writeObject(_conjunction);
         out.writeObject(_filters);
         out.writeBoolean(_active);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         
         _conjunction = (com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction) in.readObject();
         _filters = (List<BasicFilter>) in.readObject();
         _active = in.readBoolean();
      }
   }

   /**
    * A BasicFilter over one property. _propName serves when _prop is null, and _relationType is
    * stored as a String rather than an enum.
    */
   static @ConvertedClass("com.drarator.aurora.ui.view.query.QueryFilter") 
   class QueryFilter extends HibernateRoot implements Externalizable, BasicFilter {
      private static final long serialVersionUID = 3575893259242154089L;
      
      /**
       * The name of the property to filter by.  Only necessary if _prop is null, else use
       * the name of _prop.
       */
      private String _propName;
      
      /**
       * The property to compare against.  May be null, in which case use _propName for 
       * comparison.
       */
      private ElementProperty _prop;
      
      /** The type of relation filter applied to the property. */
      private String _relationType;
      
      /** Whether this filter is active. */
      private boolean _active;
      
      public QueryFilter() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         
         // Layout after the id: property name, property object, relation type, active flag. The
         // property object carries its full ElementProperty layout inline.
         out.writeObject(_propName);
         out.writeObject(_prop);
         out.writeObject(_relationType);
         out.writeBoolean(_active);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         
         _propName = (String) in.readObject();
         _prop = (ElementProperty) in.readObject();
         _relationType = (String) in.readObject();
         _active = in.readBoolean();
      }
   }

   public static @ConvertedCurrentVersion("com.drarator.aurora.model.ElementProperty") @ConvertedPreviousVersion( { "com.drarator.aurora.model.ElementProperty",
         "com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty" }) class ElementProperty
         implements Externalizable, Cloneable, Convertible
   {
      /** Flags for this property, efficiently stored in an int. */
      protected int _flags;
      
      // True when the property is an aggregate type; aggregate properties keep their value
      // uninterned on read even when the type is String.
      protected boolean _isAggregate;
      
      /** The name of the property. */
      protected String _name;
      
      /** The object type of the property. */
      protected String _type;
      
      /** The value of the property. */
      protected Object _value;
      
      public static final long serialVersionUID = 440734921L;
      
      /** The number of flags stored. Keep updated! */
      static final int NUM_FLAGS = 8;
      
      /**
       * Default constructor.
       */
      public ElementProperty()
      {
      }
      
      /**
       * Copy constructor
       * @param source The source to copy from.
       */
      public ElementProperty( ElementProperty source )
      {
         // The copy is shallow: _value is shared between source and copy, so changing a mutable
         // value through one is seen through the other.
         _name = source._name;
         _type = source._type;
         _isAggregate = source._isAggregate;
         _flags = source._flags;
         _value = source._value;
      }
      
      /**
       * Constructor to create a ElementProperty.
       * @param name Name of the property.
       * @param type Object type of the property.
       * @param isAggregate When true, the property is an aggregate type.
       */
      public ElementProperty( String name, String type, boolean isAggregate )
      {
         _name = name;
         _type = type;
         _isAggregate = isAggregate;
         // Each constructor that takes no flags starts with none set; this one leaves _value null.
         _flags = 0;
      }
      
      /**
       * Constructor that allows specification of the value of the property.
       * @param name Name of the property.
       * @param type Object type of the property.
       * @param isAggregate When true, the property is an aggregate type.
       * @param propValue Value of the property.
       */
      public ElementProperty( String name, String type, boolean isAggregate, Object propValue )
      {
         _name = name;
         _type = type;
         _isAggregate = isAggregate;
         _value = propValue;
         _flags = 0;
      }
      
      /**
       * Constructor that allows specification of all parameters.
       * @param name Name of the property.
       * @param type Object type of the property.
       * @param isAggregate When true, the property is an aggregate type.
       * @param propValue Value of the property.
       * @param flags A primitive set of flags to store with the property.
       */
      public ElementProperty( String name, String type, boolean isAggregate, Object propValue,
            int flags )
      {
         // Delegates to the four-argument constructor, then replaces its zero flags with the given
         // int unchanged; how bits map to flag indexes is up to FlagHelpers.
         this( name, type, isAggregate, propValue );
         _flags = flags;
      }
      
      /**
       * Copies this property.
       * @return a new ElementProperty with the same member values.
       * @throws CloneNotSupportedException declared by the overridden method.
       */
      public Object clone() throws CloneNotSupportedException
      {
         // Returns a copy made by the copy constructor, so the value object is shared with this
         // property; it never throws CloneNotSupportedException despite declaring it.
         return new ElementProperty( this );
      }

      /**
       * Revive from byte stream, normal Java serialization.
       * @param stream The byte stream from which to read the serialized ElementProperty.
       * @throws IOException
       * @throws ClassNotFoundException
       */
      public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
      {
         // DEBUG_CONVERSION comes from FileConverter and only switches this trace line.
         if (DEBUG_CONVERSION) System.out.println("Processing " + getClass().getName());
         
         try
         {
            // Names and types are interned, so equal strings read across many properties share one
            // String instance; null stays null.
            _name = (String) stream.readObject();
            if (_name != null)
               _name = _name.intern();
            
            _type = (String) stream.readObject();
            if (_type != null)
               _type = _type.intern();
            
            _isAggregate = stream.readBoolean();
            
            _value = stream.readObject();
            
            if ( _value instanceof CriteriaCoordinator ) System.out.println( "Check");
            
            // Only a non-aggregate property whose type is exactly "String" has its value interned,
            // and a CriteriaCoordinator value is excluded. For example, type "String" with value
            // "abc" is interned, while the same value on an aggregate property is kept as read. A
            // non-String value under type "String" makes the cast throw ClassCastException, which
            // the catch below absorbs.
            if ( _type != null && _type.equals( "String" ) && _value != null && !(_value instanceof CriteriaCoordinator) && !_isAggregate )
            {                        
               _value = ((String) _value).intern();
            }
            
            // Flags are cleared, then rebuilt from the stored BitSet, so only stored bits end up
            // set. With NUM_FLAGS at 8, a BitSet holding bits 1, 3 and 9 sets flags 1 and 3 and
            // drops bit 9. A null BitSet throws NullPointerException, which the catch absorbs.
            _flags = 0;
            BitSet bitSet = (BitSet)stream.readObject();
            for ( int i = 0; i < NUM_FLAGS; i++ )
            {
               if ( bitSet.get( i ) )
               {
                  setFlag( i, true );
               }
            }
            
         }
         catch( Exception cnfe )
         {
            // Any Exception thrown above is printed and swallowed. Fields read before it keep
            // their values, later steps are skipped, and the method returns normally.
            cnfe.printStackTrace();
         }
         
         // Runs after the try block, so the property reaches FileConverter.addConvertible even
         // when reading failed part-way.
         FileConverter.addConvertible( this );
      }

      /**
       * Writes this object to the output stream specified.
       * @param stream Output stream to which to write the object.
       * @throws IOException
       */
      public void writeExternal( ObjectOutput stream ) throws IOException
      {
         // Layout: name, type, aggregate flag, value, then a BitSet of the flags; readExternal
         // reads the same sequence.
         stream.writeObject( _name );
         stream.writeObject( _type );
         stream.writeBoolean( _isAggregate );
         stream.writeObject( _value );
         // Only flag indexes 0 to NUM_FLAGS-1 go into the BitSet, so any other bits held in _flags
         // are not saved.
         BitSet bitSet = new BitSet( NUM_FLAGS );
         for ( int i = 0; i < NUM_FLAGS; i++ )
         {
            if ( getFlag( i ) )
            {
               bitSet.set( i );
            }
         }
         stream.writeObject( bitSet );
      }

      /**
       * Return whether or not the specified flag is set.
       * @param whichBit Specifies which flag should be retrieved.
       * @return true if the specified flag is set.
       */
      public boolean getFlag( int whichBit )
      {
         // Bit numbering and masking belong to FlagHelpers; this class only passes _flags through.
         return FlagHelpers.getFlag( _flags, whichBit );
      }
      
      /* (non-Javadoc)
       * @see com.drarator.aurora.filing.filer.conversions.FileConverter.Convertible#manipulateSavedInfo()
       */
      public void manipulateSavedInfo()
      {
      }
      
      /**
       * Set the specified flag.
       * @param whichBit Specifies which flag should be set.
       * @param newValue Value to use in setting flag.
       */
      public void setFlag( int whichBit, boolean newValue )
      {
         // The updated int returned by FlagHelpers replaces _flags; nothing else changes.
         _flags = FlagHelpers.setFlag( _flags, whichBit, newValue );
      }
   }

   /**
    * A generic two-value holder that writes first, then second. It keeps Object's equals and
    * hashCode, so Pairs used as map keys, as in FileInfo and PersistentFilterSortState, match only
    * by identity.
    */
   static @ConvertedClass("com.drarator.aurora.util.Pair") class Pair<T, R> implements Externalizable
   {
      private static final long serialVersionUID = -8077011947916753062L;
      private T first;
      private R second;
      
      public Pair()
      {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException
      {
         out.writeObject(first);
         out.writeObject(second);
      }

      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         // Both casts are unchecked, so the element types come entirely from what was written.
         first = (T) in.readObject();
         second = (R) in.readObject();
      }
   }

   /**
    * A resource assignment with no HibernateRoot id. It holds three Identifiers, start and end
    * values of any serializable type, and boxed quantity, offset and spatial flag. Every value is
    * written as an object, so each may be null.
    */
   static @ConvertedClass("com.drarator.aurora.model.elements.ResourceAssignment") class ResourceAssignment implements Externalizable {
      /** Serial version associated with this class. */
      public static final long serialVersionUID = 1138648221L;
      
      Object _startDate;
      Object _endDate;
      Boolean _isSpatial;
      Double _quantity, _offset;
      Identifier _resourceId, _resourceOptionElementId, _schedId;
      
      public ResourceAssignment() {
         /* default constructor */
      }

      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         // Read order: resource id, resource option id, start, end, quantity, offset, spatial
         // flag, schedule id. This differs from the declaration order and must match
         // writeExternal.
         _resourceId = (Identifier) in.readObject();
         _resourceOptionElementId = (Identifier) in.readObject();
         _startDate = in.readObject();
         _endDate = in.readObject();
         _quantity = (Double) in.readObject();
         _offset = (Double) in.readObject();
         _isSpatial = (Boolean) in.readObject();
         _schedId = (Identifier) in.readObject();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _resourceId );
         out.writeObject( _resourceOptionElementId );
         out.writeObject( _startDate );
         out.writeObject( _endDate );
         out.writeObject( _quantity );
         out.writeObject( _offset );
         out.writeObject( _isSpatial );
         out.writeObject( _schedId );
      }
   }

   /**
    * Plain Serializable with private writeObject and readObject hooks, which Java serialization
    * calls instead of writing the fields itself, so the stream holds one boxed Integer. Identifier
    * keeps Object's equals and hashCode, so Identifier keys in a map, as in EntityGroupingData,
    * match only by identity.
    */
   static @ConvertedClass("com.drarator.aurora.util.identifiers.Identifier") class Identifier implements Serializable {
      /** The identifier for this element. */
      protected int _id;
      
      /** Default serial version ID */
      public static final long serialVersionUID = 509729589L;
      
      public Identifier() {
      }
   
      /** 
       * Specific write method to disassemble data.
       */
      private void writeObject( ObjectOutputStream stream ) throws IOException
      {
         // The int is boxed into an Integer so it goes through writeObject rather than writeInt;
         // the read hook unboxes it the same way.
         stream.writeObject( new Integer( _id ) );
      }
      
      /** 
       * Specific read method to revive data.
       */
      private void readObject( ObjectInputStream stream ) throws IOException
      {
         try
         {
            // A ClassNotFoundException is printed and leaves _id at 0. A null in the stream
            // instead throws NullPointerException on unboxing, which is not caught here.
            _id = ((Integer)stream.readObject()).intValue();
         }
         catch( ClassNotFoundException cnfe )
         {
            cnfe.printStackTrace();
         }
      }
   }

   /**
    * Abstract base for the state packets; it adds no fields. A subclass that keeps HibernateRoot's
    * methods writes only the id, while subclasses that override both methods without calling super
    * leave the id out of their layout.
    */
   @ConvertedClass("com.drarator.aurora.ui.logic.persistence.UIStatePacket")
   abstract static class UIStatePacket extends HibernateRoot implements Externalizable
   {
      private static final long serialVersionUID = 323025410617794104L;
      
      public UIStatePacket()
      {
         /* default constructor */
      }
   }

   /**
    * A schedule definition whose only persisted data is the inherited PropertyMap, written by
    * DefaultScheduleDefinition; setProperty and clone both work on that map.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition")
   class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinitionProperties, Cloneable
   {
      static final long serialVersionUID = -6615425892661366244L;
      
      public DefaultPlotDefinition() {
         /* default constructor */
      }
      
      /* 
       * Guaranteed not to mutate prop
       */
      public com.drarator.aurora.model.ElementProperty setProperty( com.drarator.aurora.model.ElementProperty prop )
      {
         // Copies the incoming model property's name, type, aggregate flag, value and flags into a
         // local ElementProperty and stores it under the property's name, replacing any earlier
         // entry with that name. The argument is not changed, and the value object is shared
         // rather than copied. _propertyMap and its _properties must already exist, or this throws
         // NullPointerException.
         ElementProperty propCopy = new ElementProperty( prop.getName(), prop.getType(), prop.isAggregate(), prop.getValue(), prop.getFlags() );
         
         _propertyMap._properties.put( prop.getName(), propCopy );
         
         // Returns the caller's property, not the stored copy, so later changes to the returned
         // object do not reach the map.
         return prop;
      }
      
      @Override
      public DefaultPlotDefinition clone() {
         // The clone holds only a cloned property map; when this definition's map is null, the
         // clone's map stays null too.
         DefaultPlotDefinition def = new DefaultPlotDefinition();
         
         if ( _propertyMap != null )
         {
            def._propertyMap = _propertyMap.clone();
         }
         
         return def;
      }

      @Override
      public void manipulateSavedInfo()
      {
         super.manipulateSavedInfo();
      }
   }

   /**
    * A String-keyed map of ElementProperty objects written as one object; LinkedPropertyMap reuses
    * this layout unchanged.
    */
   static @ConvertedClass("com.drarator.aurora.model.PropertyMap") class PropertyMap  implements Externalizable, Cloneable
   {
      /** Collection of ElementProperties. */
      Map<String, ElementProperty> _properties;

      /** Default serial version ID */
      public static final long serialVersionUID = 1972854960L;

      public PropertyMap()
      {
      }

      public void writeExternal( ObjectOutput stream ) throws IOException
      {
         stream.writeObject( _properties );
      }

      public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException
      {
         _properties = (Map<String, ElementProperty>) stream.readObject();
      }
      
      /**
       * Copies the map through MasterCloner.clone, so how deep the copy goes is decided by that
       * helper; a null map stays null in the copy.
       */
      public PropertyMap clone() {
         PropertyMap propMap = new PropertyMap();
         
         if ( _properties != null )
         {
            propMap._properties = MasterCloner.clone( _properties );
         }

         return propMap;
      }
   }

   /**
    * Stores a name and a match-all flag. It implements Convertible with an empty
    * manipulateSavedInfo, but never calls FileConverter.addConvertible itself.
    */
   static @ConvertedClass("com.drarator.aurora.ui.logic.classification.Classification") class Classification implements Convertible, Externalizable
   {
      private static final long serialVersionUID = 8140156363929656936L;
      
      /** The name of this classification. */
      private String _name;
      
      /** Whether all statements must be true. */
      private boolean _matchAll;
      
      public Classification() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_name);
         out.writeBoolean(_matchAll);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _name = (String) in.readObject();
         _matchAll = in.readBoolean();
      }

      @Override
      public void manipulateSavedInfo()
      {
      }
   }

   /**
    * Holds a String-keyed map of configuration values of any type, plus a static helper that adds
    * default properties to a schedule definition.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions") class DefaultDefinitions implements Externalizable
   {
      static final long serialVersionUID = -4080804465491699148L;
       
      private Map<String, Object> _configurationData;

      public DefaultDefinitions() {}
      
      public void writeExternal( ObjectOutput stream ) throws IOException
      {
         stream.writeObject( _configurationData );
      }
      
      public void readExternal( ObjectInput stream ) throws java.io.IOException, java.lang.ClassNotFoundException
      {
         _configurationData = (Map<String, Object>) stream.readObject();
      }
      
      /**
       * Builds a property with flags 1 and 3 set and stores it in the definition's map under its
       * name, replacing any earlier property of that name. Unlike
       * DefaultPlotDefinition.setProperty, it returns the very instance stored in the map.
       * def._propertyMap and its _properties must be non-null.
       */
      public static ElementProperty createProperty( DefaultScheduleDefinition def,
                                                          String propName,
                                                          String propType,
                                                          boolean isAggregate,
                                                          Object value )
      {
         ElementProperty prop = new ElementProperty( propName, propType, isAggregate, value );
         
         prop.setFlag( 1, true );
         prop.setFlag( 3, true );
         
         def._propertyMap._properties.put( prop._name, prop );
         
         return prop;
      }
   }

   
   /**
    * A named set of label configurations plus a tip object of any serializable type. Each
    * LabelConfiguration writes its manager, so manager and labels refer to each other. Java
    * serialization writes the manager once and refers back to it, so the graph reads back without
    * looping.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager")
   class LabelManager extends HibernateRoot implements Externalizable
   {
      private static final long serialVersionUID = 4962534722087445657L;

      private LinkedList<LabelConfiguration> labels; 
      private Object tipObject;
      
      private String name;
      private String userName;
      
      public LabelManager() {
         /* default constructor */
      }
      
      /**
       * Layout: id, name, user name, label list, tip object, which is not the declaration order.
       */
      public void writeExternal( ObjectOutput out ) throws IOException {
         super.writeExternal( out );
         out.writeObject( name );
         out.writeObject( userName );
         out.writeObject( labels );
         out.writeObject( tipObject );
      }
      
      @SuppressWarnings("unchecked")
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
         super.readExternal( in );
         name = (String) in.readObject();
         userName = (String) in.readObject();
         labels = (LinkedList<LabelConfiguration>) in.readObject();
         tipObject = in.readObject();
      }
   }

   /**
    * Position, size, alignment, fonts and line wrapping for one label, together with its manager
    * and a list of function objects of any type.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration") 
   class LabelConfiguration extends HibernateRoot implements Externalizable {
      private static final long serialVersionUID = -9136545327678213592L;
      
      private LabelManager manager;
      private double x,y,width,height;
      private List<Object> fnObjects;
      private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;
      private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;
      
      private List<FontItem> _fontItems;
      
      private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap _lineWrap;
      private Object _lineWrapParameter;
      
      public LabelConfiguration() {
         /* default constructor */
      }

      public void writeExternal( java.io.ObjectOutput out ) throws java.io.IOException {
         super.writeExternal( out );
         // Writing the manager here, while the manager may still be writing its label list, yields
         // a back-reference. On read, the label receives the same manager instance that is still
         // being filled in.
         out.writeObject( manager );
         out.writeDouble( x );
         out.writeDouble( y );
         out.writeDouble( width );
         out.writeDouble( height );
         out.writeObject( fnObjects );
         out.writeObject( align );
         out.writeObject( valign );
         out.writeObject( _fontItems );
         out.writeObject( _lineWrap );
         out.writeObject( _lineWrapParameter );
      }

      @SuppressWarnings("unchecked")
      public void readExternal( java.io.ObjectInput in ) throws java.io.IOException, java.lang.ClassNotFoundException {
         super.readExternal( in );
         manager = (LabelManager)in.readObject();
         
         // Four raw doubles, x, y, width and height, sit between two object reads and must be read
         // with readDouble in this order.
         x = in.readDouble();
         y = in.readDouble();
         width = in.readDouble();
         height = in.readDouble();
         
         fnObjects = (List<Object>) in.readObject();
         align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment) in.readObject();
         valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment) in.readObject();
         
         _fontItems = (List<FontItem>)in.readObject();
         _lineWrap = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap)in.readObject();
         _lineWrapParameter = in.readObject();
      }
   }

   /**
    * Three option collections. _loaded is not written; it only tells whether readExternal has run.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TimelineConfiguration") class TimelineConfiguration implements Externalizable
   {
      List<String> _orderedOptions;
      Set<String> _selectedOptions;
      List<String> _orderedSelections;
      
      boolean _loaded = false;
      
      private static final long serialVersionUID = 7625778661181561881L;
      
      public TimelineConfiguration()
      {
         /* default constructor */
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _orderedOptions );
         out.writeObject( _selectedOptions );
         out.writeObject( _orderedSelections );
      }
      
      @SuppressWarnings("unchecked")
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _orderedOptions = (List<String>) in.readObject();
         _selectedOptions = (Set<String>) in.readObject();
         _orderedSelections = (List<String>) in.readObject();
         // Set only after all three reads succeed, so a read that throws part-way leaves it false.
         _loaded = true;
      }
   }

   /**
    * Base schedule definition whose whole layout is one PropertyMap. After reading it passes
    * itself to FileConverter.addConvertible, and manipulateSavedInfo does nothing.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition")
   class DefaultScheduleDefinition implements Externalizable, Convertible
   {
      static final long serialVersionUID = -4289520412110294516L;
      
      protected PropertyMap _propertyMap;
      
      public DefaultScheduleDefinition() {
         /* default constructor */
      }
      
      /**
       * Reads an object of this class from the source stream.
       * @param in The stream from which to read the object.
       */
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _propertyMap = (PropertyMap) in.readObject();
         
         // deal with some conversion issues

         FileConverter.addConvertible( this );
      }
      
      /**
       * Writes an object of this class to the source stream.
       * @param out The stream to which the object should be written.
       */
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         // The map and its ElementProperty entries are written inline;
         // BroadcastingScheduleDefinition and DefaultPlotDefinition add nothing after it.
         out.writeObject( _propertyMap );
      }
      
      public void manipulateSavedInfo()
      {
      }
   }

   /**
    * Adds no fields or methods, so its stream is exactly DefaultScheduleDefinition's.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition")
   class BroadcastingScheduleDefinition extends DefaultScheduleDefinition {
      static final long serialVersionUID = 2238345477298932217L;
      
      public BroadcastingScheduleDefinition() {
         /* default constructor */
      }
   }

   /**
    * Adds no fields and keeps PropertyMap's methods, so its stream is the same single map.
    */
   static @ConvertedClass("com.drarator.aurora.model.LinkedPropertyMap")
   class LinkedPropertyMap extends PropertyMap
   {
      private static final long serialVersionUID = 1;
      
      public LinkedPropertyMap() {
         /* default constructor */
      }
   }

   /**
    * Appends one String to the ColumnDefinition layout; super must run first on both sides.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.CustomColumnDefinition")
   class CustomColumnDefinition extends ColumnDefinition {
      /**
       * Default serial version ID.
       */
      private static final long serialVersionUID = 73232683428092395L;

      private String _customField;
      
      public CustomColumnDefinition() {
         /*
          * default constructor
          */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _customField = (String) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(_customField);
      }
   }

   static @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.ExpressionColumnDefinition") class ExpressionColumnDefinition extends ColumnDefinition {
      /**
       * Default serial version ID
       */
      private static final long serialVersionUID = 85969067785365592L;
      
      /**
       * Criteria coordinator read after all ColumnDefinition values; it carries its own id, name
       * and filter inline.
       */
      CriteriaCoordinator _tempCritCoord;
      
      public ExpressionColumnDefinition() {
         /*
          * Default constructor
          */
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         super.readExternal( in );
         
         _tempCritCoord = (CriteriaCoordinator)in.readObject();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );
         
         out.writeObject( _tempCritCoord );
      }
   }

   /**
    * Describes one column: names, property, desired index, category, flags and a colour criteria
    * model. Primitive values go through readInt and readBoolean and objects through readObject, so
    * each position must be read with the same kind of call that wrote it.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition") class ColumnDefinition implements Externalizable, Cloneable
   {
      
      private static final long serialVersionUID = 8974562L;
      
      private String _customColumnName;
      private String _visiblePropertyName;

      private String _propertyName;
      /**
       * Starts at -1 for a definition built in code; readExternal overwrites it with the stored
       * int.
       */
      private int _desiredIndex = -1;
      private String _propertyCategory;
      private boolean _enabled;
      
      private CriteriaModel _colorCriteriaModel;
      private boolean _hideContent;

      private boolean _useAbbreviatedColumnName;
      private String _abbreviatedColumnName;

      private boolean _frozen;

      public ColumnDefinition() {
         /*
          * default constructor
          */
      }

      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _visiblePropertyName = (String) in.readObject();
         _propertyName = (String) in.readObject();
         _desiredIndex = in.readInt();
         _propertyCategory = (String) in.readObject();
         _enabled = in.readBoolean();
         _colorCriteriaModel = (CriteriaModel) in.readObject();
         _abbreviatedColumnName = (String) in.readObject();
         _hideContent = in.readBoolean();
         _useAbbreviatedColumnName = in.readBoolean();
         _frozen = in.readBoolean();
      }

      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _visiblePropertyName );
         out.writeObject( _customColumnName );
         out.writeObject( _propertyName );
         out.writeInt( _desiredIndex );
         out.writeObject( _propertyCategory );
         out.writeBoolean( _enabled );
         out.writeObject( _colorCriteriaModel );
         out.writeObject( _abbreviatedColumnName );
         out.writeBoolean( _hideContent );
         out.writeBoolean( _useAbbreviatedColumnName );
         out.writeBoolean( _frozen );
      }
   }

   /**
    * A tabular editor tab: the UIPluginState header, then preferences, printer settings, element
    * type, two flags, split location and a coordinator map.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState")
   class TabularEditorState extends UIPluginState
   {
      private static final long serialVersionUID = -2541343454144247072L;
      TabularEditorPreferences _preferences;

      PrinterSettings _printerSettings;
      
      String _elType;
      boolean _instance;
      
      boolean _split;
      int _splitLocation;
      
      Map<String, CriteriaCoordinator> _coordinatorMap;
      
      /**
       * Initialized so that a state built in code writes an empty filter and sort state rather
       * than null.
       */
      public PersistentFilterSortState _filterSortState = new PersistentFilterSortState();

      public TabularEditorState()
      {
      }

      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         // UIPluginState writes class name and tab title first, so they must be read before the
         // editor fields.
         super.readExternal( in );

         _preferences = (TabularEditorPreferences) in.readObject();
         _printerSettings = (PrinterSettings) in.readObject();
         _elType = (String) in.readObject();
         _instance = in.readBoolean();
         _split = in.readBoolean();
         _splitLocation = in.readInt();
         // Keys are strings; each coordinator value writes its id, name and filter inline.
         _coordinatorMap = (Map<String, CriteriaCoordinator>) in.readObject();
         // the stored sort state is consumed from the stream but replaced by an empty one
         _filterSortState = (PersistentFilterSortState) in.readObject();
         _filterSortState = new PersistentFilterSortState();
      }

      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );

         out.writeObject( _preferences );
         out.writeObject( _printerSettings );
         out.writeObject( _elType );
         out.writeBoolean( _instance );
         out.writeBoolean( _split );
         out.writeInt( _splitLocation );
         out.writeObject( _coordinatorMap );
         out.writeObject( _filterSortState );
      }
   }

   /**
    * Column preferences layered on the string parser preferences. readExternal passes the object
    * to FileConverter.addConvertible once all its fields are read, and manipulateSavedInfo does
    * nothing.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences") class TabularEditorPreferences extends StringParserPreferences implements Externalizable, Convertible
   {
      private static final long serialVersionUID = 546542L;

      /**
       * Each value is a HibernateListWrapper of column definitions, read as one object together
       * with every definition inside it.
       */
      private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
      private String name;

      public TabularEditorPreferences()
      {
         /* default */
      }

      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         // The parent chain puts the HibernateRoot id and the StringParserPreferences fields
         // before columnMap and name.
         super.readExternal( in );

         columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>) in.readObject();
         name = (String) in.readObject();

         FileConverter.addConvertible( this );
      }

      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );

         out.writeObject( columnMap );
         out.writeObject( name );
      }

      public void manipulateSavedInfo()
      {
         // nothing necessary just yet
      }
   }

   /**
    * Parser options after the HibernateRoot id: a DateFormat, a String-to-String field map and
    * four boolean switches.
    */
   static @ConvertedClass("com.drarator.aurora.ui.logic.stringparser.StringParserPreferences") class StringParserPreferences extends HibernateRoot implements Externalizable
   {
      private static final long serialVersionUID = 5706993385187607710L;

      /**
       * Can hold any DateFormat subclass, including GlobalDateFormat, SafeSimpleDateFormat and
       * AlternativeParserDateFormat below. Their format and parse methods throw, so a loaded
       * instance of those types only carries data.
       */
      private DateFormat df;
      private Map<String, String> typeFieldMap;
      private boolean detailedNeighbors;
      private boolean detailedRequirements;
      private boolean explodeResourceSets;
      private boolean makeMoreReadable;

      public StringParserPreferences()
      {
         /* default */
      }

      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );

         // Order: date format, field map, then the four booleans written raw.
         out.writeObject( df );
         out.writeObject( typeFieldMap );
         out.writeBoolean( detailedNeighbors );
         out.writeBoolean( detailedRequirements );
         out.writeBoolean( explodeResourceSets );
         out.writeBoolean( makeMoreReadable );
      }

      @SuppressWarnings("deprecation")
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         super.readExternal( in );

         df = (DateFormat) in.readObject();
         typeFieldMap = (Map<String, String>) in.readObject();
         detailedNeighbors = in.readBoolean();
         detailedRequirements = in.readBoolean();
         explodeResourceSets = in.readBoolean();
         makeMoreReadable = in.readBoolean();
      }
   }

   /**
    * One rule inside a CriteriaModel: creator data, an enabled flag, a transform list, a
    * coordinator, a back-reference to its model and a name.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule") 
   class CriteriaRule extends HibernateRoot implements Externalizable
   {
      private static final long serialVersionUID = 9153332787857825987L;

      /** The list of transforms. */
      private List<CriteriaTransform> _transforms;

      /** The coordinator. */
      private CriteriaCoordinator _criteria;

      /** The model enclosing this criteria rule. */
      private CriteriaModel _model;

      /** The name of the criteria rule. */
      private String _name;

      /** The group name of the criteria rule. */
      private String _group;

      /** The user who created the criteria rule. */
      private String _creator;

      /** The time that the criteria rule was created. */
      private long _creationDate;

      /** Whether the criteria rule is enabled. */
      private boolean _enabled;

      public CriteriaRule()
      {
         /* default */
      }

      /**
       * {@inheritDoc}
       */
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         // Scalar metadata comes first and _name last, not in declaration order; _creationDate
         // travels as a raw long.
         super.writeExternal( out );

         out.writeObject( _group );
         out.writeObject( _creator );
         out.writeLong( _creationDate );
         out.writeBoolean( _enabled );

         out.writeObject( _transforms );
         out.writeObject( _criteria );
         out.writeObject( _model );
         out.writeObject( _name );
      }

      /**
       * {@inheritDoc}
       */
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         super.readExternal( in );
         
         _group = (String) in.readObject();
         _creator = (String) in.readObject();
         _creationDate = in.readLong();
         _enabled = in.readBoolean();
         
         _transforms = (List<CriteriaTransform>) in.readObject();
         _criteria = (CriteriaCoordinator) in.readObject();
         _model = (CriteriaModel) in.readObject();
         _name = (String) in.readObject();
      }
   }

   /**
    * Although it extends ArrayList, it implements Externalizable, and Java serialization then uses
    * these two methods instead of ArrayList's own. Only _regularList and _ruleOne reach the
    * stream; elements held by the list itself are not written.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList")
   class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable
   {
      private static final long serialVersionUID = -4307573178973888693L;
      
      private List<CriteriaRule> _regularList;
      private CriteriaRule _ruleOne;
      
      public SynchedCriteriaRuleList()
      {
         /* nothing necessary */
      }

      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _regularList = (List<CriteriaRule>) in.readObject();
         _ruleOne = (CriteriaRule) in.readObject();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _regularList );
         out.writeObject( _ruleOne );
      }
   }

   /**
    * A named transform with a value of any serializable type and a reference back to its rule.
    * When the rule is already in the stream, that reference is written as a back-reference.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform")
   class CriteriaTransform implements Externalizable
   {
      private static final long serialVersionUID = -4533145966455197576L;

      private String _transform;
      private Object _value;
      private CriteriaRule _rule;

      public CriteriaTransform()
      {
         /* default */
      }

      /**
       * {@inheritDoc}
       */
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _transform = (String) in.readObject();
         _value = in.readObject();
         _rule = (CriteriaRule) in.readObject();
      }

      /**
       * {@inheritDoc}
       */
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _transform );
         out.writeObject( _value );
         out.writeObject( _rule );
      }
   }

   /**
    * An id plus a list of BasicFilters; the filters are written inline in list order.
    */
   static @ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList") class FilterList extends HibernateRoot implements Externalizable {
      /**
       * Default serial version id.
       */
      private static final long serialVersionUID = 1987896590778879449L;
      
      /** List of filters. */
      private List<BasicFilter> _filters;
      
      public FilterList() {
      }
      
      /**
       * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
       */
      @Override
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(_filters);
      }
      
      /**
       * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
       */
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _filters = (List<BasicFilter>) in.readObject();
      }
   }

   /**
    * A type and name pair for an auxiliary element, written type first.
    */
   static @ConvertedClass("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor") 
   class AuxDescriptor implements Externalizable {
      /** The default serial version ID. */
      private static final long serialVersionUID = -7041563929850474694L;
      
     /** The element type. */
      protected String type;

      /** The element name. */
      protected String name;

      /**
       * Construct a new (empty) descriptor.
       */
      public AuxDescriptor() {
         /* default constructor */
      }

      /* (non-Javadoc)
       * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
       */
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(type);
         out.writeObject(name);
      }

      /* (non-Javadoc)
       * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
       */
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         type = (String) in.readObject();
         name = (String) in.readObject();
      }
   }

   /**
    * Saved layout for one GUI activity: its element representative, a list of point entries and a
    * list of polyline entries.
    */
   @ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData")
   static class PersistentGuiActivityData implements Externalizable {
      /** Default serial version ID. */
      private static final long serialVersionUID = -5150861440018658538L;
      
      ElementRepresentative id;
      List<PointEntry> points;
      List<PolylineEntry> polylines;
      
      public PersistentGuiActivityData() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(id);
         out.writeObject(points);
         out.writeObject(polylines);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         id = (ElementRepresentative) in.readObject();
         points = (List<PointEntry>) in.readObject();
         polylines = (List<PolylineEntry>) in.readObject();
      }
   }

   /**
    * One point as a qualifier of any type plus a double array written as one object; a null array
    * round-trips as null.
    */
   @ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PointEntry")
   static class PointEntry implements Externalizable {
      /** Default serial version ID. */
      private static final long serialVersionUID = 8398902820982L;
      
      public Object _qualifier;
      public double[] _point;
      
      public PointEntry() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_qualifier);
         out.writeObject(_point);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _qualifier = in.readObject();
         _point = (double[]) in.readObject();
      }
   }

   /**
    * A polyline from this activity to a target element, with qualifiers at both ends.
    */
   @ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry")
   static class PolylineEntry implements Externalizable {
      /** Default serial version ID. */
      private static final long serialVersionUID = -32837370398379L;
      
      private ElementRepresentative _targetRep;
      private Object _sourceQualifier;
      private Polyline _polyline;
      private Object _targetQualifier;
      
      public PolylineEntry() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         // Read order is source qualifier, target representative, target qualifier, polyline,
         // which differs from the declaration order.
         _sourceQualifier = in.readObject();
         _targetRep = (ElementRepresentative) in.readObject();
         _targetQualifier = in.readObject();
         _polyline = (Polyline) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_sourceQualifier);
         out.writeObject(_targetRep);
         out.writeObject(_targetQualifier);
         out.writeObject(_polyline);
      }
   }

   /**
    * Stores its points as two parallel double arrays rather than as Point2D objects.
    */
   @ConvertedClass("com.drarator.aurora.ui.logic.element.Polyline")
   static class Polyline implements Externalizable {
      /** Default Serial version ID. */
      private static final long serialVersionUID = 1;
      
      public List<Point2D> _points = new ArrayList<Point2D>();
      
      public Polyline() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         // Both arrays are sized from the list, so the x and y of point i share index i. For
         // points (1,2) and (3,4), the stream holds xs {1,3} and ys {2,4}.
         double[] xs = new double[_points.size()];
         double[] ys = new double[_points.size()];
         
         for (int i = 0; i < _points.size(); i++) {
            xs[i] = _points.get(i).getX();
            ys[i] = _points.get(i).getY();
         }
         
         out.writeObject(xs);
         out.writeObject(ys);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         // A null array would throw NullPointerException at .length in the loop below.
         double[] xs = (double[]) in.readObject();
         double[] ys = (double[]) in.readObject();
         
         // Points are rebuilt only up to the shorter array, so xs of length 3 and ys of length 2
         // yield two points. New points are appended, so any points already in the list stay ahead
         // of them.
         for (int i = 0; i < xs.length && i < ys.length; i++) {
            _points.add(new Point2D.Double(xs[i], ys[i]));
         }
      }
   }
   
   /**
    * General state for a standard plotter tab.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState")
   static class UIPluginState implements Externalizable {
       /**
        * Default serial version ID
        */
      private static final long serialVersionUID = 3382707703367559707L;
      
      /**
       * Class name and tab title form the header of every tab state. Each subclass here calls
       * super first, so these two strings lead its layout.
       */
      public String _className;
      public String _tabTitle;
      
      public UIPluginState() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_className);
         out.writeObject(_tabTitle);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _className = (String) in.readObject();
         _tabTitle = (String) in.readObject();
      }
   }

   /**
    * Navigation tree tab: child states keyed by node, expanded tree paths as int arrays, and the
    * selected node name.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.navtreetab.NavTreeTabState")
   static class NavTreeTabState extends UIPluginState {
    /**
      * Default serial version ID
      */
      private static final long serialVersionUID = 454336135617602196L;
      
      /**
       * These collections are created here and filled on read rather than replaced.
       */
      public Map<String, UIPluginState> _nodeStates = new HashMap<String, UIPluginState>();
      public List<int[]> _expandedPaths = new ArrayList<int[]>();   
      public String _selectedNode = null;
      
      public NavTreeTabState() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(_nodeStates);
         out.writeObject(_expandedPaths);
         out.writeObject(_selectedNode);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         // putAll and addAll add to the existing collections; a null in the stream makes them
         // throw NullPointerException.
         _nodeStates.putAll((Map<String, UIPluginState>)in.readObject());
         _expandedPaths.addAll((Collection<int[]>)in.readObject());
         _selectedNode = (String) in.readObject();
      }
   }

   /**
    * General state for a standard scheduling plot.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState")
   static class SchedulingPlotState extends UIPluginState {
      private static final long serialVersionUID = -4793816713699165983L;

      public CriteriaModel _criteria;
      public LabelManager _manager = null;
      public DefaultPlotDefinition _definition = null;
      
      protected MarkupState _markupState;
      protected PlotLegendState _plotLegendState;
      /**
       * A list of any Externalizable states, each written inline with its own layout.
       */
      protected List<Externalizable> _domainSpecificStates;
      
      protected PrinterSettings _printerSettings = null;
      
      public SchedulingPlotState()
      {
         /*
          * default constructor
          */
      }

      /**
       * After the UIPluginState header this reads criteria model, label manager, plot definition,
       * markup state, printer settings, legend state and domain-specific states. Printer settings
       * come before the legend state, unlike the field declarations. TemporalPlotState and its
       * subclasses append to this layout.
       */
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         super.readExternal( in );

         _criteria = (CriteriaModel) in.readObject();
         _manager = (LabelManager) in.readObject();
         _definition = (DefaultPlotDefinition) in.readObject();
         _markupState = (MarkupState) in.readObject();
         _printerSettings = (PrinterSettings) in.readObject();
         _plotLegendState = (PlotLegendState) in.readObject();
         _domainSpecificStates = (List<Externalizable>) in.readObject();
      }

      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );

         out.writeObject( _criteria );
         out.writeObject( _manager );
         out.writeObject( _definition );
         out.writeObject( _markupState );
         out.writeObject( _printerSettings );
         out.writeObject( _plotLegendState );
         out.writeObject( _domainSpecificStates );
      }
   }

   /**
    * General state for a plotter tab with a footer containing markup objects.
    */
   @ConvertedClass("com.drarator.boeing.ui.plugins.plot.decorators.MarkupFooterPlotState")
   static class MarkupFooterPlotState extends HibernateRoot implements Externalizable {
      /**
       * Default serial version ID
       */
      private static final long serialVersionUID = 1L;
      
      /**
       * Footer markup shapes after the HibernateRoot id. This state extends HibernateRoot, not
       * UIPluginState, so it carries no class name or tab title.
       */
      public MarkupState _markupState;
      
      public MarkupFooterPlotState() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _markupState = (MarkupState) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         
         out.writeObject(_markupState);
      }
   }

   /**
    * Holds a list of child tab states. Each child writes its full layout, header included, so
    * composites can nest.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.CompositeTabState")
   public static class CompositeTabState extends UIPluginState {
      /** Default serial version id. */
      private static final long serialVersionUID = 1L;
      
      public List<UIPluginState> _states;
      
      public CompositeTabState() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         
         out.writeObject(_states);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         
         _states = (List<UIPluginState>) in.readObject();
      }
   }

   /**
    * Maps legend entry names to inclusion flags, written as one object.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState") 
   class PlotLegendState implements Externalizable
   {
      /**
       * Serial version ID.
       */
      private static final long serialVersionUID = 1L;
      
      public Map<String, Boolean> _inclusionData;
      
      public PlotLegendState()
      {
         /* empty constructor */
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _inclusionData = (Map<String, Boolean>) in.readObject();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _inclusionData );
      }
   }

   /**
    * The packet of tab states. Its methods replace UIStatePacket's inherited ones without calling
    * super, so the stream holds only the state list and no id.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket")
   static class UIPluginStatePacket extends UIStatePacket implements Convertible {
      public static final long serialVersionUID = -3846199006249814299L;
      
      private List<UIPluginState> _stateList;
      
      public UIPluginStatePacket() {
         // Reading an Externalizable starts with this constructor. Every instance, whether built
         // in code or read from a stream, therefore reaches FileConverter.addConvertible before
         // readExternal fills it.
         FileConverter.addConvertible(this);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _stateList = (List<UIPluginState>) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_stateList);
      }
   
      public void manipulateSavedInfo() {
         //  nothing yet
      }
   }

   /**
    * Wraps a single plugin state after the header; the wrapped state may be any UIPluginState
    * subclass.
    */
   @ConvertedClass("com.drarator.aurora.ui.view.MainSchedulingTabState")
   static class MainSchedulingTabState extends UIPluginState {
      private static final long serialVersionUID = 3798023L;
      
      public UIPluginState _pluginState;
      
      public MainSchedulingTabState() {
         /* default constructor */
      }

      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(_pluginState);
      }

      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _pluginState = (UIPluginState) in.readObject();
      }
   }

   /**
    * Refers to a model element by Identifier, name and type, written in that order.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative")
   class ElementRepresentative implements Externalizable
   {
      /**
       * Serial version ID.
       */
      private static final long serialVersionUID = -23890839083903L;

      private Identifier _id;
      private String _name;
      private String _type;

      public ElementRepresentative()
      {
      }

      public ElementRepresentative( Identifier id, String name, String type )
      {
         _id = id;
         _name = name;
         _type = type;
      }

      public ElementRepresentative( GuiModelElementWrapper element )
      {
         // Creates a new Identifier and copies the value of the element's unique name into its int
         // id.
         _id = new Identifier();
         _id._id = element.getUniqueName().getValue();
         _name = element.getDescriptiveName();
         _type = element.getElementType();
      }

      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _id = (Identifier) in.readObject();
         _name = (String) in.readObject();
         _type = (String) in.readObject();
      }

      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _id );
         out.writeObject( _name );
         out.writeObject( _type );
      }
   }

   /**
    * Adds three link flags after the full parent split-tab layout.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState") 
   class SplitPlotState extends SplitAuroraTabState
   {
      private static final long serialVersionUID = 32475984L;
      
      public boolean _linkAxes = false;
      public boolean _linkCriteria = false;
      public boolean _linkSelection = false;
   
      public SplitPlotState()
      {
         /*
          * Default constructor
          */
      }
      
      public void readExternal( ObjectInput in ) throws ClassNotFoundException, IOException
      {
         // The parent reads header, orientation, printer settings and both child states. The three
         // raw booleans follow in the order axes, criteria, selection.
         super.readExternal( in );
         
         _linkAxes = in.readBoolean();
         _linkCriteria = in.readBoolean();
         _linkSelection = in.readBoolean();
      }
   
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );
         
         out.writeBoolean( _linkAxes );
         out.writeBoolean( _linkCriteria );
         out.writeBoolean( _linkSelection );
      }
   }

   /**
    * A tab split into top and bottom child states, with an orientation and printer settings.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.split.SplitAuroraTabState") 
   class SplitAuroraTabState extends UIPluginState
   {
      private static final long serialVersionUID = -798237598L;
      
      /** Printer settings chosen for this tab. */
      protected PrinterSettings _printerSettings = null;
      
      /** The split orientation. */
      public int _orientation = 0;
      
      /** The top tab state. */
      public UIPluginState _topState = null;
      
      /** The bottom tab state. */
      public UIPluginState _bottomState = null;
      
      public SplitAuroraTabState()
      {
         /*
          * default constructor
          */
      }
      
      public void readExternal( ObjectInput in ) throws ClassNotFoundException, IOException
      {
         // The orientation is a raw int and comes before the printer settings and the two child
         // states.
         super.readExternal( in );
         _orientation = in.readInt();
         _printerSettings = (PrinterSettings) in.readObject();
         _topState = (UIPluginState) in.readObject();
         _bottomState = (UIPluginState) in.readObject();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );

         out.writeInt( _orientation );
         out.writeObject( _printerSettings );
         out.writeObject( _topState );
         out.writeObject( _bottomState );
      }
   }

   /**
    * A temporal plot state with an assignment page and a raw double y scale after the
    * TemporalPlotState layout. The constructor hands each instance to
    * FileConverter.addConvertible.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState")
   static class SpatialPlotState extends TemporalPlotState implements Convertible
   {
      /**
       * Serial version ID
       */
      private static final long serialVersionUID = -2695808200712374158L;
      
      public AssignmentPage page;
      private double yScale;
      
      public SpatialPlotState()
      {
         // Subclasses run this constructor too. HistogramPlotState calls addConvertible again in
         // its own constructor, so its instances, and ErgonomicPlotState's, are passed twice.
         FileConverter.addConvertible( this );
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         super.readExternal( in );
         page = (AssignmentPage) in.readObject();
         yScale = in.readDouble();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );
         out.writeObject( page );
         out.writeDouble( yScale );
      }

      public void manipulateSavedInfo()
      {
      }
   }

   /**
    * Adds a header markup state after the SpatialPlotState layout and replaces a loaded
    * DefaultPlotDefinition with its clone.
    */
   static @ConvertedClass("com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState") 
   class BarchartPlotState extends SpatialPlotState {
      private static final long serialVersionUID = -278297297292702827L;

      public MarkupState _headerMarkupState;
      
      public BarchartPlotState()
      {
         /*
          * default constructor
          */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         
         _headerMarkupState = (MarkupState) in.readObject();
         
         // instanceof is false for null, so a missing definition stays null. Otherwise _definition
         // becomes a new object holding a copy of the property map that nothing else refers to
         // yet.
         if ( _definition instanceof DefaultPlotDefinition )
         {
            _definition = _definition.clone();  
         }
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         
         out.writeObject(_headerMarkupState);
      }

   }
    
   /**
    * Represents a spatial entity.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup") class AssignmentGroup implements Externalizable
   {
      /** Default serial version ID. */
      private static final long serialVersionUID = 8431265359200160227L;
      
      /** The element group. */
      private NamedElementGroup _elementGroup;
      
      /** Starting position for the group. */
      private int _start;
      
      /** The size of the group in pixels. */
      private int _pixelSize;
      
      /** The size of the group in userUnits, spatialUnits. */
      private double _specifiedSize;
      
      public AssignmentGroup() {
         /* default constructor */
      }
      
      /**
       * Creates a copy of the provided model.
       * @param model The model to copy.
       */
      public AssignmentGroup(AssignmentGroup model) {
         // No deep copy; neither the group nor the elements should be duplicated
         _elementGroup = model._elementGroup; 
         _start = model._start;
         _pixelSize = model._pixelSize;
         _specifiedSize = model._specifiedSize;
      }
      
      /*
       * (non-Javadoc)
       * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
       */
      public void writeExternal(ObjectOutput out) throws IOException {
         // This group and its subclasses write element group, start, pixel size and specified
         // size, the last three as raw int, int and double.
         out.writeObject(_elementGroup);
         out.writeInt(_start);
         out.writeInt(_pixelSize);
         out.writeDouble(_specifiedSize);
      }
      
      /*
       * (non-Javadoc)
       * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
       */
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _elementGroup = (NamedElementGroup) in.readObject();
         _start = in.readInt();
         _pixelSize = in.readInt();
         _specifiedSize = in.readDouble();
      }
   }

   /**
    * The data representation for the custom grouping utility.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup") class NamedElementGroup implements Externalizable
   {
      private static final long serialVersionUID = -5766594176675720538L;
      
      /** The name of this group. */
      private String _name;

      /** The elements in the group. */
      private List<ElementRepresentative> _representatives;
      
      public NamedElementGroup() {
         /* default constructor */
      }

      /**
       * {@inheritDoc}
       */
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         // Name first, then the representatives; each representative writes its Identifier, name
         // and type inline.
         _name = (String) in.readObject();
         _representatives = (List<ElementRepresentative>) in.readObject();
      }

      /**
       * {@inheritDoc}
       */
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _name );
         out.writeObject( _representatives );
      }
   }

   /**
    * Adds nothing to AssignmentGroup; its overrides only delegate, so its stream layout is the
    * parent's.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup") 
   class HistogramAssignmentGroup extends AssignmentGroup {
      /**
       * Default serial version ID
       */
      private static final long serialVersionUID = 7833968571813575114L;

      public HistogramAssignmentGroup() {
         /* default constructor */
      }

      /**
       * Creates a copy of the template group.
       * @param model An model for the new group.
       */
      public HistogramAssignmentGroup( AssignmentGroup model )
      {
         super( model );
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );
      }

      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         super.readExternal( in );
      }
   }

   /**
    * An element representative followed by a raw int group id.
    */
   @ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.PersistentEntityGrouping")
   static class PersistentEntityGrouping implements Externalizable
   {
      private static final long serialVersionUID = 1L;

      public ElementRepresentative _elementRep;
      public int _groupId;
      
      public PersistentEntityGrouping()
      {
      }

      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _elementRep );
         out.writeInt( _groupId );
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _elementRep = (ElementRepresentative) in.readObject();
         _groupId = in.readInt();
      }
   }

   @ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData")
   static class EntityGroupingData implements Externalizable
   {
      private static final long serialVersionUID = -990429233880543233L;
      
      /**
       * Keyed by Identifier, which keeps Object's equals and hashCode, so lookups need the
       * Identifier instances read from the same stream.
       */
      private Map<Identifier, Integer> _groupMap;
      
      public EntityGroupingData()
      {
         // Nothing necessary
      }

      /**
       * {@inheritDoc}
       */
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _groupMap = (Map<Identifier, Integer>) in.readObject();
      }

      /**
       * {@inheritDoc}
       */
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _groupMap );
      }
   }

   /**
    * Appends a list of entity groupings after the whole PertPlotState layout.
    */
   @ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState") 
   static class BoeingPertPlotState  extends PertPlotState
   {
      private static final long serialVersionUID = -1655232784990119937L;
      
      public List<PersistentEntityGrouping> _groupings;
      
      public BoeingPertPlotState()
      {
         /* default constructor */
      }
      
      @SuppressWarnings("unchecked")
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         super.readExternal( in );
         
         _groupings = (List<PersistentEntityGrouping>) in.readObject();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );
         
         out.writeObject( _groupings );
      }
   }

   /**
    * A packet of criteria coordinators. Its methods do not call super, so it writes no id.
    */
   static @ConvertedClass("com.drarator.aurora.ui.view.persistence.EditTabStatePacket") 
   class EditTabStatePacket extends UIStatePacket
   {
      /**
       * Default serial version UID
       */
      public static final long serialVersionUID = 2509748528488958036L;
      
      /** The criteria coordinators associated with this tab. */
      private List<CriteriaCoordinator> _coords;
      
      public EditTabStatePacket() {
         /* empty constructor */
      }
   
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _coords = (List<CriteriaCoordinator>) in.readObject();
      }
   
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _coords );
      }
   }

   /**
    * Pairs an import request with a backload state. Neither method calls super, so no id is
    * written.
    */
   @ConvertedClass("com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket") 
   static class CmadImportStatePacket extends UIStatePacket
   {
      /**
       * Serial version UID
       */
      public static final long serialVersionUID = 9194457745430403395L;
      
      private CmadTaskImportRequest _importRequest;
      private BackloadStatePacket _backloadState;
      
      public CmadImportStatePacket()
      {
         /* default constructor */
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _importRequest = (CmadTaskImportRequest) in.readObject();
         _backloadState = (BackloadStatePacket) in.readObject();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _importRequest );
         out.writeObject( _backloadState );
      }
   }

   /**
    * This is the cmad task import definition.
    */
   @ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest")
   static class CmadTaskImportRequest implements Externalizable
   {
      /** Default serial version ID. */
      private static final long serialVersionUID = 3322967811076033524L;
      
      private String _program;
      private Integer _lineNumber;
      private Integer _durCalcLineNumber;

      private String _model;

      /**
       * Field initializers give defaults for a request built in code; readExternal overwrites
       * every field of this class.
       */
      private int _gapBridgeMode = 0;
      private boolean _autoCreateJobs = true;

      private List<Integer> _selectedStations;
      private List<Integer> _targetStations;
      private List<Integer> _durCalMethods;

      private List<String> _selectedPositions;
      private List<ControlCodeRequest> _selectedPersistentPositions;
      private List<CmadJobAttribute> _selectedAttributes;
      private String _jobCategory;
      private List<String> _jobStatusFilter;
      private boolean _singleIpImport = false;
      private List<String> _specificJobNumber;
      private Integer _specificDurCalcPlan;
      private boolean _skillCodeImport = false;
      private boolean _performJobsCheck = false;
      /**
       * A boxed Integer written as an object, so unlike the int and boolean fields it can be null
       * in the stream.
       */
      private Integer _halo = 0;
      private ShaiCalendar _completedSince;
      private boolean _includeCompletedSince = false;
      
      public CmadTaskImportRequest()
      {
      }

      /**
       * Read order: program, line number, duration line number, model, gap bridge mode as raw int,
       * auto-create flag, three integer lists, positions, persistent positions, attributes,
       * single-import flag, job numbers, duration plan, status filter, two flags, completed-since
       * value and its flag, halo, job category. This departs from the declaration order in several
       * places, so a new field has to go at the same position in both methods.
       */
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _program = (String) in.readObject();
         _lineNumber = (Integer) in.readObject();
         _durCalcLineNumber = (Integer) in.readObject();
         _model = (String) in.readObject();
         _gapBridgeMode = in.readInt();
         _autoCreateJobs = in.readBoolean();
         _selectedStations = (List<Integer>) in.readObject();
         _targetStations = (List<Integer>) in.readObject();
         _durCalMethods = (List<Integer>) in.readObject();
         _selectedPositions = (List<String>) in.readObject();
         _selectedPersistentPositions = (List<ControlCodeRequest>) in.readObject();
         _selectedAttributes = (List<CmadJobAttribute>) in.readObject();
         _singleIpImport = in.readBoolean();
         _specificJobNumber = (List<String>) in.readObject();
         _specificDurCalcPlan = (Integer) in.readObject();
         _jobStatusFilter = (List<String>) in.readObject();
         _skillCodeImport = in.readBoolean();
         _performJobsCheck = in.readBoolean();
         _completedSince = (ShaiCalendar) in.readObject();
         _includeCompletedSince = in.readBoolean();
         _halo = (Integer) in.readObject();
         _jobCategory = (String) in.readObject();
      }

      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _program );
         out.writeObject( _lineNumber );
         out.writeObject( _durCalcLineNumber );
         out.writeObject( _model );
         out.writeInt( _gapBridgeMode );
         out.writeBoolean( _autoCreateJobs );
         out.writeObject( _selectedStations );
         out.writeObject( _targetStations );
         out.writeObject( _durCalMethods );
         out.writeObject( _selectedPositions );
         out.writeObject( _selectedPersistentPositions );
         out.writeObject( _selectedAttributes );
         out.writeBoolean( _singleIpImport );
         out.writeObject( _specificJobNumber );
         out.writeObject( _specificDurCalcPlan );
         out.writeObject( _jobStatusFilter );
         out.writeBoolean( _skillCodeImport );
         out.writeBoolean( _performJobsCheck );
         out.writeObject( _completedSince );
         out.writeBoolean( _includeCompletedSince );
         out.writeObject( _halo );
         out.writeObject( _jobCategory );
      }
   }

   /**
    * A named import request owned by a user; the request's full layout is written inline before
    * the two strings.
    */
   static @ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest") 
   class PersistentTaskImportRequest implements Externalizable {
      public static final long serialVersionUID = 7202740563906735357L;
      
      private CmadTaskImportRequest _importDefinition;
      private String _userName;
      private String _name;
      
      public PersistentTaskImportRequest() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _importDefinition = (CmadTaskImportRequest) in.readObject();
         _userName = (String) in.readObject();
         _name = (String) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_importDefinition);
         out.writeObject(_userName);
         out.writeObject(_name);
      }
   }

   /**
    * A raw int code, a list of positions and a PosOption choice, written in that order.
    */
   @ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest")
   @SuppressWarnings("unused")
   static class ControlCodeRequest implements Externalizable
   {
      /** Default serial version ID. */
      private static final long serialVersionUID = -792862783022647397L;
      
      /**
       * Serialized by constant name, so renaming NONE, ALL or SELECT breaks loading of saved
       * requests, while adding constants does not.
       */
      public enum PosOption
      {
         NONE, ALL, SELECT
      }
      
      private int _controlCodeName;
      private List<PersistentPosition> _selPositions;
      private PosOption _selectedOption;
      
      public ControlCodeRequest() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _controlCodeName = in.readInt();
         _selPositions = (List<PersistentPosition>) in.readObject();
         _selectedOption = (PosOption) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeInt( _controlCodeName );
         out.writeObject( _selPositions );
         out.writeObject( _selectedOption );
      }
   }

   @ConvertedClass("com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket")
   public static class BackloadStatePacket implements Externalizable
   {
      private static final long serialVersionUID = -3821977895315893304L;
      
      /**
       * Line numbers kept as a single String.
       */
      protected String _lineNumbers = null;
      
      /**
       * These non-null defaults apply only to instances built in code; readExternal replaces both
       * lists with whatever was stored, null included.
       */
      protected List<String> _selectedIpOptions = new ArrayList<String>();
      protected List<String> _selectedSoiOptions = new ArrayList<String>();
      
      @SuppressWarnings("unchecked")
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException {
         _lineNumbers = (String) in.readObject();
         _selectedIpOptions = (List<String>) in.readObject();
         _selectedSoiOptions = (List<String>) in.readObject();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException {
         out.writeObject( _lineNumbers );
         out.writeObject( _selectedIpOptions );
         out.writeObject( _selectedSoiOptions );
      }
   }

   /**
    * Appends a TemporalScale after the SchedulingPlotState layout; SpatialPlotState and
    * GanttPlotState build on it.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState")
   class TemporalPlotState extends SchedulingPlotState
   {
      /**
       * Serial version ID.
       */
      private static final long serialVersionUID = 5410140249579880258L;
      
      public TemporalScale _scale;
      
      public TemporalPlotState()
      {
         /* nothing necessary */
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         super.readExternal( in );
         _scale = (TemporalScale) in.readObject();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );
         out.writeObject( _scale );
      }
   }

   /**
    * A raw double pixel count paired with a time unit enum of the live class.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TemporalScale")
   class TemporalScale implements Externalizable
   {
      private static final long serialVersionUID = 1L;
      
      private double _pixels;
      private com.drarator.aurora.ui.plugins.plot.logic.TemporalScale.Unit _per;
      
      public TemporalScale()
      {
         /*
          * default constructor
          */
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeDouble( _pixels );
         out.writeObject( _per );
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _pixels = in.readDouble();
         _per = (com.drarator.aurora.ui.plugins.plot.logic.TemporalScale.Unit) in.readObject();
      }
   }

   /**
    * Gantt plot state: after the temporal layout come configuration, three raw doubles, display
    * mode, activity data and constraint configuration. The constructor hands each instance to
    * FileConverter.addConvertible.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState") 
   class GanttPlotState extends TemporalPlotState implements Convertible
   {
      private static final long serialVersionUID = 8897829471700607294L;
      
      private GanttConfiguration _config;
      private double _yScale;
      private double _ySpacing;
      private double _yHeight;
      
      private GanttPlotLogic.DisplayMode _displayMode;
      
      public ConstraintDisplayConfiguration _constraintConfiguration;
      
      private List<PersistentGuiActivityData> _activityData;
      
      public GanttPlotState()
      {
         FileConverter.addConvertible( this );
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         // Full order: class name, tab title, criteria, label manager, definition, markup, printer
         // settings, legend, domain states and scale, then the Gantt fields below.
         super.readExternal( in );
         
         _config = (GanttConfiguration) in.readObject();
         _yScale = in.readDouble();
         _ySpacing = in.readDouble();
         _yHeight = in.readDouble();
         _displayMode = (GanttPlotLogic.DisplayMode) in.readObject();
         _activityData = (List<PersistentGuiActivityData>) AuroraUtil.cast( in.readObject() );
         _constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );
         
         out.writeObject( _config );
         out.writeDouble( _yScale );
         out.writeDouble( _ySpacing );
         out.writeDouble( _yHeight );
         out.writeObject( _displayMode );
         out.writeObject( _activityData );
         out.writeObject( _constraintConfiguration );
      }
      
      @Override
      public void manipulateSavedInfo()
      {
         // nothing yet
      }
   }

   /**
    * Adds summary options after the full PlotSectionConfiguration layout.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration") 
   static class GanttConfiguration extends PlotSectionConfiguration
   {
      /** Default serial version uid. */
      private static final long serialVersionUID = -8934890340893453783L;
      
      public boolean _combined = false;
      
      /**
       *  whether to show a row that summarizes all activities
       */
      public boolean _showFullSummary;
      
      /**
       *  whether to show a row that summarizes all activities
       *  that match a certain criteria model
       */
      public boolean _showConditionalSummaries;
      
      /**
       * the criteria models used in assembling summaries that
       * report only on activities that match criteria
       */
      public List<GanttConditionalSummaryConfig> _conditionalSummaries;
      
      /**
       * should summaries be visible when their row is not expanded?
       */
      public boolean _cascadeSummaries;
      
      /** How to display a job when a summarized job is selected. */
      public SummarizedJobDisplayMode _summarizedDisplayMode;
      
      public String _name;
      public String _userName;
      
      public GanttConfiguration()
      {
         /*
          * default constructor
          */
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         // Parent fields come first: id, name, sections, combined flag and criteria map. Then come
         // two raw booleans, the summary list, one raw boolean and the display mode.
         super.readExternal( in );
         
         _showFullSummary = in.readBoolean();
         _showConditionalSummaries = in.readBoolean();
         _conditionalSummaries = (List<GanttConditionalSummaryConfig>) in.readObject();
         _cascadeSummaries = in.readBoolean();
         _summarizedDisplayMode = (SummarizedJobDisplayMode) in.readObject();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );
         
         out.writeBoolean( _showFullSummary );
         out.writeBoolean( _showConditionalSummaries );
         out.writeObject( _conditionalSummaries );
         out.writeBoolean( _cascadeSummaries );
         out.writeObject( _summarizedDisplayMode );
      }
   }

   /**
    * A coordinator and a java.awt.Color; Color is itself Serializable and is written inline.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttConditionalSummaryConfig") 
   class GanttConditionalSummaryConfig implements Externalizable
   {
      private static final long serialVersionUID = 1L;
      
      private CriteriaCoordinator _criteria;
      private Color _color;
      
      public GanttConditionalSummaryConfig()
      {
         /*
          * default
          */
      }

      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _criteria );
         out.writeObject( _color );
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _criteria = (CriteriaCoordinator) in.readObject();
         _color = (Color) in.readObject();
      }
   }

   /**
    * Adds nothing, so its stream is CombinedSectionDescriptor's, which is PlotSectionDescriptor's.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCombinedSectionDescriptor") 
   class GanttCombinedSectionDescriptor extends CombinedSectionDescriptor implements Externalizable
   {
      private static final long serialVersionUID = 38903803L;

      public GanttCombinedSectionDescriptor()
      {
         /* Leave empty */
      }

   }

   /**
    * Adds nothing, so its stream is CriteriaSectionDescriptor's.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCriteriaSectionDescriptor") 
   class GanttCriteriaSectionDescriptor extends CriteriaSectionDescriptor implements Externalizable
   {
      private static final long serialVersionUID = 890389308390L;

      public GanttCriteriaSectionDescriptor()
      {
         /* Leave empty */
      }

   }

   /**
    * A section descriptor with a criteria coordinator appended after the id and headers.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor") 
   class CriteriaSectionDescriptor extends PlotSectionDescriptor implements Externalizable
   {
      private static final long serialVersionUID = 5720800093765070227L;

      private CriteriaCoordinator _criteria;

      public CriteriaSectionDescriptor()
      {
         /* Leave empty */
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         super.readExternal( in );
         
         _criteria = (CriteriaCoordinator) in.readObject();
      }

      public void writeExternal( ObjectOutput out ) throws IOException
      {
         super.writeExternal( out );
         
         out.writeObject( _criteria );
      }

   }

   /**
    * Adds nothing to PlotSectionDescriptor, so only the id and headers are written.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor") 
   class CombinedSectionDescriptor extends PlotSectionDescriptor implements Externalizable
   {
      private static final long serialVersionUID = 7762000859656129666L;

      public CombinedSectionDescriptor()
      {
         /* Leave empty */
      }

   }

   /**
    * A list of header strings after the HibernateRoot id; the criteria and combined descriptors
    * extend this layout.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor")
   static class PlotSectionDescriptor extends HibernateRoot implements Externalizable
   {
      private static final long serialVersionUID = 7104556626730231369L;
      
      private List<String> _headers;

      public PlotSectionDescriptor()
      {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         
         _headers = (List<String>) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         
         out.writeObject(_headers);
      }
   }

   /**
    * A named list of assignment groups; ErgonomicAssignmentPage appends a cross-reference group.
    */
   static @ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage") 
   class AssignmentPage implements Externalizable
   {
      /** Default serial version ID. */
      private static final long serialVersionUID = 6097399630935103105L;
      
      /** The name of this page. */
      private String _name;
      
      /** The list of assignment groups. */
      private List<AssignmentGroup> _groups;
      
      public AssignmentPage()
      {
         /* default constructor */
      }
      
      /*
       * (non-Javadoc)
       * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
       */
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _name );
         out.writeObject( _groups );
      }

      /*
       * (non-Javadoc)
       * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
       */
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _name = (String) in.readObject();
         _groups = (List<AssignmentGroup>) in.readObject();
      }
   }

   /**
    * Declares no serialVersionUID, so Java computes one from the class's structure; changing its
    * members or signatures changes that value.
    */
   @ConvertedClass("com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUsePlotState") 
   static class CumulativeUsePlotState extends SpatialPlotState
   {
      public CumulativeUsePlotState()
      {
         /*
          * default constructor
          */
      }
   }

   /**
    * Adds nothing to AssignmentGroup's layout.
    */
   @ConvertedClass("com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup") 
   static class CallSchedAssignmentGroup extends AssignmentGroup {
      /**
       * Default serial version ID
       */
      private static final long serialVersionUID = -2341030237687666533L;

      public CallSchedAssignmentGroup() {
         /* default constructor */
      }
   }

   /**
    * A guideline with a raw int id, type name, scheduling mode, parameter map, classification, and
    * strength and exception objects.
    */
   static @ConvertedClass("com.drarator.aurora_medres.ui.logic.guidelines.Guideline")
   class Guideline implements Externalizable
   {
      public static final long serialVersionUID = 7606288347195057122L;

      private String _savedTypeName;
      private Object _strength;
      private Object _exception = null;
      /**
       * -1 only for guidelines built in code; reading replaces it with the stored int.
       */
      private int _id = -1;
      private Object _schedulingMode;
      private Classification _classification = null;
      Map<String, Object> _savedParameters;

      public Guideline()
      {
         /*
          * Default constructor
          */
      }

      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         // The int id comes first, while strength and exception, declared near the top, come last;
         // writeExternal uses the same order.
         _id = in.readInt();
         _savedTypeName = (String) in.readObject();
         _schedulingMode = in.readObject();
         _savedParameters = (Map<String, Object>) in.readObject();
         _classification = (Classification) in.readObject();

         _strength = in.readObject();
         _exception = in.readObject();
      }

      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeInt( _id );
         out.writeObject( _savedTypeName );
         out.writeObject( _schedulingMode );
         out.writeObject( _savedParameters );
         out.writeObject( _classification );

         out.writeObject( _strength );
         out.writeObject( _exception );
      }
   }

   /**
    * A DateFormat that only carries another DateFormat through the stream. Being Externalizable,
    * it writes just _backingFormat and none of DateFormat's own calendar or number format.
    */
   static @ConvertedClass("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat") 
   class GlobalDateFormat extends DateFormat implements Externalizable
   {
      private static final long serialVersionUID = 7006303101497212338L;

      private DateFormat _backingFormat;

      public GlobalDateFormat()
      {
         // Nothing necessary
      }

      public GlobalDateFormat( DateFormat backingFormat )
      {
         _backingFormat = backingFormat;
      }

      /* 
       * Unsupported
       */
      public StringBuffer format( Date date, StringBuffer toAppendTo, FieldPosition fieldPosition )
      {
         // Formatting and parsing are not supported here, so calling format or parse on an
         // instance throws UnsupportedOperationException.
         throw new UnsupportedOperationException();
      }

      /* 
       * Unsupported
       */
      public Date parse( String source, ParsePosition pos )
      {
         throw new UnsupportedOperationException();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _backingFormat );
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _backingFormat = (DateFormat) in.readObject();
      }
   }

   /**
    * A DateFormat that stores only its pattern string; format and parse throw
    * UnsupportedOperationException.
    */
   static @ConvertedClass("com.drarator.aurora.ui.logic.stringparser.SafeSimpleDateFormat") 
   class SafeSimpleDateFormat extends DateFormat implements Externalizable
   {
      private static final long serialVersionUID = -1580201362383176810L;
   
      private String _pattern;
      
      public SafeSimpleDateFormat()
      {
         // Nothing necessary
      }
   
      public SafeSimpleDateFormat( SimpleDateFormat sdf )
      {
         // Keeps only the pattern: a SimpleDateFormat built from "yyyy-MM-dd" stores that string,
         // while its locale, time zone and symbols are not kept.
         _pattern = sdf.toPattern();
      }
   
      /* 
       * Unsupported
       */
      public StringBuffer format( Date date, StringBuffer toAppendTo, FieldPosition fieldPosition )
      {
         throw new UnsupportedOperationException();
      }
   
      /* 
       * Unsupported
       */
      public Date parse( String source, ParsePosition pos )
      {
         throw new UnsupportedOperationException();
      }
      
      public void writeExternal( ObjectOutput out ) throws IOException
      {
         out.writeObject( _pattern );
      }
      
      public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
      {
         _pattern = (String) in.readObject();
      }
   }

   /**
    * A SafeSimpleDateFormat with extra parser formats; its stream is the pattern followed by the
    * parser list.
    */
   static @ConvertedClass("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat")
   class AlternativeParserDateFormat extends SafeSimpleDateFormat implements Externalizable
   {
      private static final long serialVersionUID = 3387608207637278081L;
   
      private final List<SafeSimpleDateFormat> _parsers = new ArrayList<SafeSimpleDateFormat>();
      
      public AlternativeParserDateFormat()
      {
         // Nothing necessary
      }
      
      @SuppressWarnings("unchecked")
      public void readExternal( ObjectInput ins ) throws ClassNotFoundException, IOException
      {
         super.readExternal( ins );
         
         List<SafeSimpleDateFormat> inParsers = (List<SafeSimpleDateFormat>) ins.readObject();
         
         // _parsers is final, so stored parsers are added to the empty list; a null list in the
         // stream makes addAll throw NullPointerException.
         _parsers.addAll( inParsers );
      }
      
      public void writeExternal( ObjectOutput outs ) throws IOException
      {
         super.writeExternal( outs );
         
         outs.writeObject( _parsers );
      }
   }

   /**
    * Adds no fields and inherits HibernateRoot's methods through UIStatePacket, so its stream
    * holds just the id.
    */
   static @ConvertedClass("com.drarator.alaska.ui.logic.persistence.AlaskaEditTabStatePacket") 
   class AlaskaEditTabStatePacket extends UIStatePacket
   {
      private static final long serialVersionUID = -9207843327973236998L;
      
      public AlaskaEditTabStatePacket()
      {
         /*
          * default constructor
          */
      }
   }

   /**
    * Like the packet above, it has no fields of its own, so only the inherited id is written.
    */
   static @ConvertedClass("com.drarator.nyu.ui.logic.persistence.NyuEditTabStatePacket") 
   class NyuEditTabStatePacket extends UIStatePacket
   {
      private static final long serialVersionUID = -9207843327973236998L;
      public NyuEditTabStatePacket()
      {
         /*
          * default constructor
          */
      }
   }

   /**
    * Enum constants are serialized by name, so the stream stores names such as EQUALS. The order
    * of constants can change freely, but renaming or removing a stored name breaks loading.
    */
   @ConvertedClass("com.drarator.aurora.ui.view.query.QueryRelationType")
   enum QueryRelationType {
      EQUALS,
      LESS_THAN,
      LESS_THAN_OR_EQUAL_TO,
      GREATER_THAN,
      GREATER_THAN_OR_EQUAL_TO,
      NOT_EQUAL,
      CONTAINS,
      DOES_NOT_CONTAIN,
      MATCHES,
      IDS_CONTAIN,
      STARTS_WITH,
      ENDS_WITH,
      ASSIGNMENTS_CONTAIN,
      ASSIGNMENTS_MATCH_CRITERIA,
      REQUIREMENTS_CONTAIN,
      REQUIREMENTS_MATCH_CRITERIA,
      LIST_LENGTH_EQUAL,
      TIME_BEFORE,
      TIME_AFTER,
      CONSTRAINTS_INCLUDE,
      CONSTRAINT_PRED_INCLUDE,
      CONSTRAINT_SUCC_INCLUDE,
      CONSTRAINTS_MATCH_CRITERIA,
      CONSTRAINT_PRED_MATCH_CRITERIA,
      CONSTRAINT_SUCC_MATCH_CRITERIA,
      CONSTRAINT_OF_TYPE,
      CONSTRAINT_ANY,
      CONSTRAINT_PRED_ANY,
      CONSTRAINT_SUCC_ANY,
      CONSTRAINT_PROPERTIES_MATCH_CRITERIA,
      ANY_CONFLICT,
      RESOURCE_CONFLICT,
      CONSTRAINT_CONFLICT,
      ANY_CONFLICT_WITH,
      RESOURCE_CONFLICT_WITH,
      CONSTRAINT_CONFLICT_WITH,
      USER_ATTRIBUTES_EQUALS,
      USER_ATTRIBUTES_LESS_THAN,
      USER_ATTRIBUTES_GREATER_THAN,
      USER_ATTRIBUTES_NOT_EQUAL,
      USER_ATTRIBUTES_CONTAINS,
      USER_ATTRIBUTES_STARTS_WITH,
      USER_ATTRIBUTES_MATCHES,
      USER_ATTRIBUTES_ENDS_WITH,
      FLOW_PROPERTY_EQUALS,
      FLOW_PROPERTY_LESS_THAN,
      FLOW_PROPERTY_GREATER_THAN,
      FLOW_PROPERTY_NOT_EQUAL,
      MATCHES_CRITERIA,
      HAS_STATUS,
      DOES_NOT_HAVE_STATUS,
      IS_IN_TOP_PERCENT
   }

   /**
    * File metadata: description, save details, counts, status, program, time zone, per-pair maps
    * of line numbers and modification times, and model attributes.
    */
   @ConvertedClass("com.drarator.aurora.filing.filer.FileInfo")
   static class FileInfo implements Externalizable {
      private static final long serialVersionUID = 7430841734726745969L;
      
      private String _description;
      private Date _lastSavedTime;
      private String _lastSavedBy;
      private String _lastSavedById;
      private Boolean _scheduled;
      private Integer _flowTime;
      private Integer _jobCount;
      private Integer _resourceCount;
      private String _fileStatus;
      private String _fileType;
      private Map<Pair<Integer, Integer>, Set<String>> _controlStationLineNumbers;
      private String _program;
      private Map<Pair<Integer, Integer>, ShaiCalendar> _batchCreateModTimes;
      private Map<Pair<Integer, Integer>, ShaiCalendar> _batchUpdateModTimes;
      private String _timeZone;
      private List<Pair<String, String>> _modelAttributes;
      
      public FileInfo() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         // Order: description, status, type, model attributes, save time, saver name and id, time
         // zone, scheduled flag, flow time, job and resource counts, line-number map, program,
         // then create and update time maps. Every value is an object, so nulls round-trip.
         _description = (String) in.readObject();
         _fileStatus = (String) in.readObject();
         _fileType = (String) in.readObject();
         _modelAttributes = (List<Pair<String, String>>) in.readObject();
         _lastSavedTime = (Date) in.readObject();
         _lastSavedBy = (String) in.readObject();
         _lastSavedById = (String) in.readObject();
         _timeZone = (String) in.readObject();
         _scheduled = (Boolean) in.readObject();
         _flowTime = (Integer) in.readObject();
         _jobCount = (Integer) in.readObject();
         _resourceCount = (Integer) in.readObject();
         _controlStationLineNumbers = (Map<Pair<Integer, Integer>, Set<String>>) in.readObject();
         _program = (String) in.readObject();
         _batchCreateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) in.readObject();
         _batchUpdateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>) in.readObject();
      }
      
      public void writeExternal(ObjectOutput stream) throws IOException {
         stream.writeObject(_description);
         stream.writeObject(_fileStatus);
         stream.writeObject(_fileType);
         stream.writeObject(_modelAttributes);
         stream.writeObject(_lastSavedTime);
         stream.writeObject(_lastSavedBy);
         stream.writeObject(_lastSavedById);
         stream.writeObject(_timeZone);
         stream.writeObject(_scheduled);
         stream.writeObject(_flowTime);
         stream.writeObject(_jobCount);
         stream.writeObject(_resourceCount);
         stream.writeObject(_controlStationLineNumbers);
         stream.writeObject(_program);
         stream.writeObject(_batchCreateModTimes);
         stream.writeObject(_batchUpdateModTimes);
      }
   }

   /**
    * Extends the file metadata with model name, model id, id dispenser counter and current users,
    * appended after every FileInfo field.
    */
   @ConvertedClass("com.drarator.aurora.database.ModelInfo")
   static class ModelInfo extends FileInfo {
      private static final long serialVersionUID = -5513771332751214725L;
      
      private Long modelId;
      private String name;
      private Integer idDispenserCounter;
      private List<String> currentUsers;
      
      public ModelInfo() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         // The name is written before modelId, opposite to the declaration order.
         super.writeExternal(out);
         out.writeObject(name);
         out.writeObject(modelId);
         out.writeObject(idDispenserCounter);
         out.writeObject(currentUsers);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         name = (String) in.readObject();
         modelId = (Long) in.readObject();
         idDispenserCounter = (Integer) in.readObject();
         currentUsers = (List<String>) in.readObject();
      }
   }

   /**
    * Three preference sections, written in the order selected, passive, analysis, each with its
    * own layout inline.
    */
   @ConvertedClass("com.drarator.aurora.util.preferences.UserPreferences")
   static class UserPreferences implements Externalizable {
      private static final long serialVersionUID = -1589661450186064948L;
      
      private SelectedPreferences selectedPrefs;
      private PassivePreferences passivePrefs;
      private AnalysisPreferences analysisPrefs;
      
      public UserPreferences() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(selectedPrefs);
         out.writeObject(passivePrefs);
         out.writeObject(analysisPrefs);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         selectedPrefs = (SelectedPreferences) in.readObject();
         passivePrefs = (PassivePreferences) in.readObject();
         analysisPrefs = (AnalysisPreferences) in.readObject();
      }
   }

   /**
    * Load and save IoStrategy enums of the live class, two raw int frequencies and a raw boolean.
    */
   @ConvertedClass("com.drarator.aurora.util.preferences.SelectedPreferences")
   static class SelectedPreferences implements Externalizable {
      private static final long serialVersionUID = 299345328643993672L;
      
      private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
      private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
      private int schedulingProgressFrequency;
      private int schedulingUpdateFrequency;
      private boolean capacityEditorCalendric;
      
      public SelectedPreferences() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(saveDestination);
         out.writeObject(loadSource);
         out.writeInt(schedulingProgressFrequency);
         out.writeInt(schedulingUpdateFrequency);
         out.writeBoolean(capacityEditorCalendric);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
         loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
         schedulingProgressFrequency = in.readInt();
         schedulingUpdateFrequency = in.readInt();
         capacityEditorCalendric = in.readBoolean();
      }
   }

   /**
    * Recent files, default directories, window bounds and a maximized flag.
    */
   @ConvertedClass("com.drarator.aurora.util.preferences.PassivePreferences")
   static class PassivePreferences implements Externalizable {
      private static final long serialVersionUID = -8006836360296418516L;
      
      private List<RecentFile> _recentFiles;
      private Rectangle _windowBounds;
      private boolean _maximized;
      /**
       * Starts empty for instances built in code; readExternal replaces it with the stored map,
       * which may be null.
       */
      private Map<String, String> _defaultDirectories = Maps.newHashMap();
      
      public PassivePreferences() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         // Directories are written before window bounds, unlike the declaration order;
         // java.awt.Rectangle is Serializable and goes inline.
         out.writeObject(_recentFiles);
         out.writeObject(_defaultDirectories);
         out.writeObject(_windowBounds);
         out.writeBoolean(_maximized);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _recentFiles = (List<RecentFile>) in.readObject();
         _defaultDirectories = (Map<String, String>) in.readObject();
         _windowBounds = (Rectangle) in.readObject();
         _maximized = in.readBoolean();
      }
   }

   /**
    * Writes and reads nothing of its own, so it contributes only its class entry to the stream.
    */
   @ConvertedClass("com.drarator.aurora.util.preferences.AnalysisPreferences")
   static class AnalysisPreferences implements Externalizable {
      private static final long serialVersionUID = 1L;
      
      public AnalysisPreferences() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      }
   }

   /**
    * Plain Serializable with no hooks, so Java's default serialization writes its non-static,
    * non-transient fields _fileName and _strategy.
    */
   @ConvertedClass("com.drarator.aurora.ui.logic.RecentFile")
   static class RecentFile implements Serializable {
      private static final long serialVersionUID = 5117906655823120L;
      
      private String _fileName;
      private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;
      
      public RecentFile() {
         /* default constructor */
      }
   }

   /**
    * A print attribute set and a service name. The attribute set goes through the exception-safe
    * partition helpers together with FileConverter's _currentNameMap.
    */
   @ConvertedClass("com.drarator.aurora.ui.printing.PrinterSettings")
   static class PrinterSettings implements Externalizable {
      private static final long serialVersionUID = 1L;
      
      PrintRequestAttributeSet _printAttributes = null;
      String _printServiceName = null;
      
      public PrinterSettings() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         AuroraUtil.writeToExceptionSafePartition(out, _printAttributes, FileConverter_v38_v39._currentNameMap);
         out.writeObject(_printServiceName);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         List<Throwable> caughtExceptions = new ArrayList<Throwable>();
         // The helper gathers throwables into caughtExceptions. These are printed before the
         // service name is read, and the returned value is cast and kept as is.
         _printAttributes = (PrintRequestAttributeSet) AuroraUtil.readFromExceptionSafePartition(in,
               FileConverter_v38_v39._currentNameMap, caughtExceptions);
         for (Throwable exc : caughtExceptions) {
            exc.printStackTrace();
         }
         _printServiceName = (String) in.readObject();
      }
   }

   /**
    * Default printer settings. Its methods skip super, so no id is written.
    */
   @ConvertedClass("com.drarator.aurora.ui.printing.PrinterSettingsStatePacket")
   static class PrinterSettingsStatePacket extends UIStatePacket {
      private static final long serialVersionUID = 3584330431765400510L;
      
      private PrinterSettings _defaultPrinterSettings;
      
      public PrinterSettingsStatePacket() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _defaultPrinterSettings = (PrinterSettings) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_defaultPrinterSettings);
      }
   }

   /**
    * A named session of UI state packets owned by a user. Each packet goes through the
    * exception-safe partition helper rather than a plain writeObject.
    */
   @ConvertedClass("com.drarator.aurora.ui.logic.persistence.UISessionState")
   static class UISessionState extends HibernateRoot implements Externalizable {
      private static final long serialVersionUID = -7310059376976808227L;
      
      /**
       * Final and initially empty; reading appends packets rather than replacing the list.
       */
      private final List<UIStatePacket> _sessionPackets = new ArrayList<UIStatePacket>();
      private String _name;
      private String _userName;
      
      public UISessionState() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _name = (String) in.readObject();
         _userName = (String) in.readObject();
         // The count written by writeExternal decides how many packets are read; a count of zero
         // reads none.
         int sessionPacketsSize = in.readInt();
         List<Throwable> caughtExceptions = Lists.newArrayList();
         for (int i = 0; i < sessionPacketsSize; i++) {
            // Each packet is read through the partition helper, which gathers throwables into
            // caughtExceptions; the returned value is cast and appended as is.
            UIStatePacket packet = (UIStatePacket) AuroraUtil.readFromExceptionSafePartition(in,
                  FileConverter_v38_v39._currentNameMap, caughtExceptions);
            _sessionPackets.add(packet);
         }
         // Collected throwables are printed only after the loop has read all sessionPacketsSize
         // packets.
         for (Throwable caught : caughtExceptions) {
            caught.printStackTrace();
         }
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(_name);
         out.writeObject(_userName);
         // The size goes first so the reader knows how many partitions follow.
         out.writeInt(_sessionPackets.size());
         for (UIStatePacket packet : _sessionPackets) {
            AuroraUtil.writeToExceptionSafePartition(out, packet, FileConverter_v38_v39._currentNameMap);
         }
      }
   }

   /**
    * A scheduling plot state extended with activity data, scales, flow and halo settings,
    * constraint and section configuration, and current flows.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState")
   static class PertPlotState extends SchedulingPlotState {
      private static final long serialVersionUID = 7671755558449026126L;
      
      public List<PersistentGuiActivityData> _activityData;
      public double _xScale;
      public double _yScale;
      public boolean _allFlows;
      public CriteriaModel _haloCriteriaModel;
      public boolean _haloCmIsSynched;
      public int _minContextDepth;
      public ConstraintDisplayConfiguration _constraintConfiguration;
      public PlotSectionConfiguration _sectionConfiguration;
      public List<ElementRepresentative> _currentFlows;
      
      public PertPlotState() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         // After the scheduling layout: activity data, two raw doubles, a raw boolean, the halo
         // model, a raw boolean, a raw int, current flows, then constraint and section
         // configurations. _currentFlows is read before the constraint configuration, unlike the
         // declaration order.
         super.readExternal(in);
         _activityData = (List<PersistentGuiActivityData>) AuroraUtil.cast(in.readObject());
         _xScale = in.readDouble();
         _yScale = in.readDouble();
         _allFlows = in.readBoolean();
         _haloCriteriaModel = (CriteriaModel) in.readObject();
         _haloCmIsSynched = in.readBoolean();
         _minContextDepth = in.readInt();
         _currentFlows = (List<ElementRepresentative>) AuroraUtil.cast(in.readObject());
         _constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
         _sectionConfiguration = (PlotSectionConfiguration) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(_activityData);
         out.writeDouble(_xScale);
         out.writeDouble(_yScale);
         out.writeBoolean(_allFlows);
         out.writeObject(_haloCriteriaModel);
         out.writeBoolean(_haloCmIsSynched);
         out.writeInt(_minContextDepth);
         out.writeObject(_currentFlows);
         out.writeObject(_constraintConfiguration);
         out.writeObject(_sectionConfiguration);
      }
   }

   /**
    * Constraint display switches plus single configurations keyed by name; subclasses append their
    * own booleans after this layout.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration")
   static class ConstraintDisplayConfiguration implements Externalizable {
      private static final long serialVersionUID = 8938930839L;
      
      protected boolean _spatialTypeEnabled;
      protected boolean _temporalTypeEnabled;
      protected boolean _sameResourceTypeEnabled;
      protected boolean _dummyTypeEnabled;
      protected boolean _onlyShowSelectedConstraints;
      protected boolean _highlightSelectedConstraints;
      protected Map<String, SingleConstraintDisplayConfiguration> _configurations;
      protected boolean _showConstraintNotes;
      protected boolean _onlyShowNotesForSelectedConstraints;
      
      public ConstraintDisplayConfiguration() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         // Six raw booleans, then the map, then two more raw booleans. Because the map sits
         // between them, reordering any field here shifts every later read.
         _spatialTypeEnabled = in.readBoolean();
         _temporalTypeEnabled = in.readBoolean();
         _sameResourceTypeEnabled = in.readBoolean();
         _dummyTypeEnabled = in.readBoolean();
         _onlyShowSelectedConstraints = in.readBoolean();
         _highlightSelectedConstraints = in.readBoolean();
         _configurations = (Map<String, SingleConstraintDisplayConfiguration>) in.readObject();
         _showConstraintNotes = in.readBoolean();
         _onlyShowNotesForSelectedConstraints = in.readBoolean();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeBoolean(_spatialTypeEnabled);
         out.writeBoolean(_temporalTypeEnabled);
         out.writeBoolean(_sameResourceTypeEnabled);
         out.writeBoolean(_dummyTypeEnabled);
         out.writeBoolean(_onlyShowSelectedConstraints);
         out.writeBoolean(_highlightSelectedConstraints);
         out.writeObject(_configurations);
         out.writeBoolean(_showConstraintNotes);
         out.writeBoolean(_onlyShowNotesForSelectedConstraints);
      }
   }

   @ConvertedClass("com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration")
   static class PertConstraintDisplayConfiguration extends ConstraintDisplayConfiguration {
      private static final long serialVersionUID = 1L;
      
      /**
       * Defaults to true for configurations built in code; reading overwrites it.
       */
      private boolean _intergroupLinksVisible = true;
      
      public PertConstraintDisplayConfiguration() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _intergroupLinksVisible = in.readBoolean();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeBoolean(_intergroupLinksVisible);
      }
   }

   /**
    * A colour, a display string and an enabled flag. Colour and string are read before the flag,
    * which is declared between them.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration")
   static class SingleConstraintDisplayConfiguration implements Externalizable {
      private static final long serialVersionUID = -21898958590L;
      
      private Color _color;
      private boolean _enabled;
      private String _displayString;
      
      public SingleConstraintDisplayConfiguration() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _color = (Color) in.readObject();
         _displayString = (String) in.readObject();
         _enabled = in.readBoolean();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_color);
         out.writeObject(_displayString);
         out.writeBoolean(_enabled);
      }
   }

   /**
    * Adds right-angle and intergroup link flags after the base constraint layout, both read as raw
    * booleans in that order.
    */
   @ConvertedClass("com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration")
   static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration {
      private static final long serialVersionUID = -1289028392083L;
      
      private boolean _rightAngleLinks = true;
      private boolean _intergroupLinksVisible = true;
      
      public GanttConstraintDisplayConfiguration() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _rightAngleLinks = in.readBoolean();
         _intergroupLinksVisible = in.readBoolean();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeBoolean(_rightAngleLinks);
         out.writeBoolean(_intergroupLinksVisible);
      }
   }

   /**
    * A stripe position and a boxed Double offset that may be null.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation")
   static class GanttAxisLocation implements Externalizable {
      private static final long serialVersionUID = 1L;
      
      StripePosition _position;
      Double _offset;
      
      public GanttAxisLocation() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _position = (StripePosition) in.readObject();
         _offset = (Double) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_position);
         out.writeObject(_offset);
      }
   }

   /**
    * A section descriptor and an int array position within it; the array is written as one object.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition")
   static class StripePosition implements Externalizable {
      private static final long serialVersionUID = 1L;
      
      private PlotSectionDescriptor _sectionDesc;
      private int[] _positionInSection;
      
      public StripePosition() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _sectionDesc = (PlotSectionDescriptor) in.readObject();
         _positionInSection = (int[]) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_sectionDesc);
         out.writeObject(_positionInSection);
      }
   }

   /**
    * Adds nothing to AssignmentGroup; CumErgoAssignmentGroup builds on it.
    */
   @ConvertedClass("com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUseAssignmentGroup")
   static class CumulativeUseAssignmentGroup extends AssignmentGroup {
      private static final long serialVersionUID = -6025871468747270158L;
      
      public CumulativeUseAssignmentGroup() {
         /* default constructor */
      }
   }

   /**
    * Declares no serialVersionUID, so Java computes one from its structure. Appends an ergonomic
    * page after the AssignmentGroup layout.
    */
   @ConvertedClass("com.drarator.boeing.ui.plugins.cumergo.logic.CumErgoAssignmentGroup")
   static class CumErgoAssignmentGroup extends CumulativeUseAssignmentGroup {
      private ErgonomicAssignmentPage _page;
      
      public CumErgoAssignmentGroup() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _page = (ErgonomicAssignmentPage) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(_page);
      }
   }

   /**
    * Adds a cross-reference group after the name and group list. That group may refer back to this
    * page, which serialization then writes as a back-reference.
    */
   @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage")
   static class ErgonomicAssignmentPage extends AssignmentPage {
      private static final long serialVersionUID = -2082453060317546804L;
      
      private AssignmentGroup crossReferenceGroup;
      
      public ErgonomicAssignmentPage() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(crossReferenceGroup);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         crossReferenceGroup = (AssignmentGroup) in.readObject();
      }
   }

   /**
    * Appends an ergonomic page after the AssignmentGroup layout.
    */
   @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup")
   static class ErgonomicAssignmentGroup extends AssignmentGroup {
      private static final long serialVersionUID = -5945975910200877387L;
      
      private ErgonomicAssignmentPage page;
      
      public ErgonomicAssignmentGroup() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         page = (ErgonomicAssignmentPage) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(page);
      }
   }

   /**
    * Adds granularity and binning objects after the SpatialPlotState layout. manipulateSavedInfo
    * only delegates to the parent's empty one.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState")
   static class HistogramPlotState extends SpatialPlotState implements Convertible {
      private static final long serialVersionUID = 4231752076149233400L;
      
      public Object granularityFunction;
      public Object binningFunction;
      
      public HistogramPlotState() {
         // Runs after the SpatialPlotState constructor has already called addConvertible, so each
         // instance is passed a second time here.
         FileConverter.addConvertible(this);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         granularityFunction = in.readObject();
         binningFunction = in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(granularityFunction);
         out.writeObject(binningFunction);
      }
      
      @Override
      public void manipulateSavedInfo() {
         super.manipulateSavedInfo();
      }
   }

   /**
    * Appends a translation function object after the HistogramPlotState layout.
    */
   @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState")
   static class ErgonomicPlotState extends HistogramPlotState {
      private static final long serialVersionUID = 7623394643040032518L;
      
      public Object translationFunction;
      
      public ErgonomicPlotState() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         translationFunction = in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(translationFunction);
      }
   }

   /**
    * This class, the other translation function classes and SumFunction add no fields and inherit
    * HibernateRoot's methods, so each stream holds only the id.
    */
   @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction")
   static class DailyTranslationFunction extends HibernateRoot {
      private static final long serialVersionUID = -7913119734003589855L;
      
      public DailyTranslationFunction() {
         /* default constructor */
      }
   }

   @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction")
   static class WeeklyTranslationFunction extends HibernateRoot {
      private static final long serialVersionUID = -3530905242899917127L;
      
      public WeeklyTranslationFunction() {
         /* default constructor */
      }
   }

   @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction")
   static class MonthlyTranslationFunction extends HibernateRoot {
      private static final long serialVersionUID = 814144445366242129L;
      
      public MonthlyTranslationFunction() {
         /* default constructor */
      }
   }

   @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction")
   static class YearlyTranslationFunction extends HibernateRoot {
      private static final long serialVersionUID = -7347517161834962810L;
      
      public YearlyTranslationFunction() {
         /* default constructor */
      }
   }

   @ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction")
   static class SumFunction extends HibernateRoot {
      private static final long serialVersionUID = 6825472524763858964L;
      
      public SumFunction() {
         /* default constructor */
      }
   }

   /**
    * Group, offset and quantity. The doubles are autoboxed to Double for writeObject and unboxed
    * on read, so a null in the stream throws NullPointerException.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic$SpatialAxisLocation")
   static class SpatialAxisLocation implements Externalizable {
      private static final long serialVersionUID = 1L;
      
      public AssignmentGroup _group;
      public double _offset;
      public double _quantity;
      
      public SpatialAxisLocation() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _group = (AssignmentGroup) in.readObject();
         _offset = (Double) in.readObject();
         _quantity = (Double) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_group);
         out.writeObject(_offset);
         out.writeObject(_quantity);
      }
   }

   /**
    * Plain Serializable, so default serialization writes _section and _offset.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLocation")
   static class PertYAxisLocation implements Serializable {
      private static final long serialVersionUID = 8436417741246799500L;
      
      private PlotSectionDescriptor _section;
      private double _offset;
      
      public PertYAxisLocation() {
         /* default constructor */
      }
   }

   /**
    * Base markup shape: four coordinate objects of any type, a raw int z order, an anchor key and
    * a visibility flag.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupShape")
   static class MarkupShape implements Externalizable {
      private static final long serialVersionUID = -5511880225433516880L;
      
      private Object _anchorKey;
      private Object _x1;
      private Object _x2;
      private Object _y1;
      private Object _y2;
      private int _z;
      private boolean _visible;
      
      public MarkupShape() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         // Order: x1, y1, x2, y2, z, anchor, visible, which interleaves x and y unlike the
         // declarations.
         _x1 = in.readObject();
         _y1 = in.readObject();
         _x2 = in.readObject();
         _y2 = in.readObject();
         _z = in.readInt();
         _anchorKey = in.readObject();
         _visible = in.readBoolean();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_x1);
         out.writeObject(_y1);
         out.writeObject(_x2);
         out.writeObject(_y2);
         out.writeInt(_z);
         out.writeObject(_anchorKey);
         out.writeBoolean(_visible);
      }
   }

   /**
    * Text, font and two colours after the MarkupShape layout; Font and Color are written inline.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox")
   static class MarkupTextBox extends MarkupShape {
      private static final long serialVersionUID = 1L;
      
      private String _text;
      private Font _font;
      private Color _foreground;
      private Color _background;
      
      public MarkupTextBox() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(_text);
         out.writeObject(_font);
         out.writeObject(_foreground);
         out.writeObject(_background);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _text = (String) in.readObject();
         _font = (Font) in.readObject();
         _foreground = (Color) in.readObject();
         _background = (Color) in.readObject();
      }
   }

   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupLine")
   static class MarkupLine extends MarkupShape {
      private static final long serialVersionUID = 1L;
      
      private float _lineWeight;
      private Color _foregroundColor;
      
      public MarkupLine() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         // The float is autoboxed to Float and written as an object, so reading must use
         // readObject and unbox rather than readFloat.
         out.writeObject(_lineWeight);
         out.writeObject(_foregroundColor);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _lineWeight = (Float) in.readObject();
         _foregroundColor = (Color) in.readObject();
      }
   }

   /**
    * Line width and two colours after the MarkupShape layout, the width boxed as a Float like
    * MarkupLine's weight.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle")
   static class MarkupRectangle extends MarkupShape {
      private static final long serialVersionUID = 1L;
      
      private float _lineWidth;
      private Color _foregroundColor;
      private Color _backgroundColor;
      
      public MarkupRectangle() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(_lineWidth);
         out.writeObject(_foregroundColor);
         out.writeObject(_backgroundColor);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _lineWidth = (Float) in.readObject();
         _foregroundColor = (Color) in.readObject();
         _backgroundColor = (Color) in.readObject();
      }
   }

   /**
    * All shapes, plus a map from anchor keys to shape lists. A shape present in both is written
    * once and read back as the same instance in both places.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.MarkupState")
   static class MarkupState implements Externalizable {
      private static final long serialVersionUID = 1L;
      
      public List<MarkupShape> _markupShapes;
      public Map<Object, List<MarkupShape>> _anchors;
      
      public MarkupState() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _markupShapes = (List<MarkupShape>) in.readObject();
         _anchors = (Map<Object, List<MarkupShape>>) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_markupShapes);
         out.writeObject(_anchors);
      }
   }

   /**
    * Maps keys of any type to SchedOrderManager objects, written as one object.
    */
   @ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator")
   static class SchedOrderCoordinator implements Externalizable {
      private static final long serialVersionUID = 1L;
      
      private Map<Object, SchedOrderManager> _schedOrderMgrs;
      
      public SchedOrderCoordinator() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_schedOrderMgrs);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _schedOrderMgrs = (Map<Object, SchedOrderManager>) AuroraUtil.cast(in.readObject());
      }
   }

   /**
    * An ordered list of filtered steps and a raw int index of the current step.
    */
   @ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager")
   static class SchedOrderManager implements Externalizable {
      private static final long serialVersionUID = 2102294363331634022L;
      
      protected List<FilteredSchedStep> _schedSteps = new ArrayList<FilteredSchedStep>();
      protected int _currentStep = 0;
      
      public SchedOrderManager() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _schedSteps = (List<FilteredSchedStep>) in.readObject();
         _currentStep = in.readInt();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_schedSteps);
         out.writeInt(_currentStep);
      }
   }

   /**
    * A descriptor, a classification and a coordinator. The classification is read before the
    * coordinator, opposite to the declaration order.
    */
   @ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep")
   static class FilteredSchedStep implements Externalizable {
      private static final long serialVersionUID = 3027875799694792065L;
      
      String _descriptor;
      CriteriaCoordinator _criteria;
      Classification _classification;
      
      public FilteredSchedStep() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _descriptor = (String) in.readObject();
         _classification = (Classification) in.readObject();
         _criteria = (CriteriaCoordinator) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_descriptor);
         out.writeObject(_classification);
         out.writeObject(_criteria);
      }
   }

   /**
    * Calls super first, so unlike the other packets that override both methods, it writes the
    * HibernateRoot id before its coordinator.
    */
   @ConvertedClass("com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket")
   static class MedResEditTabStatePacket extends UIStatePacket implements Externalizable {
      private static final long serialVersionUID = -9207843327973236998L;
      
      private SchedOrderCoordinator _schedOrderCoord;
      
      public MedResEditTabStatePacket() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
         out.writeObject(_schedOrderCoord);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
         _schedOrderCoord = (SchedOrderCoordinator) in.readObject();
      }
   }

   /**
    * An int tile edge length autoboxed to Integer and a pattern enum, both written as objects.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.FillPattern")
   static class FillPattern implements Externalizable {
      private static final long serialVersionUID = 4276821909674264281L;
      
      private int _tileEdgeLength;
      private com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern _pattern;
      
      public FillPattern() {
         /* default constructor */
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_tileEdgeLength);
         out.writeObject(_pattern);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _tileEdgeLength = (Integer) in.readObject();
         _pattern = (com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern) in.readObject();
      }
   }

   /**
    * Holds a single property-chain string, written as an object.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction")
   static class CustomLabelFunction implements Externalizable {
      private static final long serialVersionUID = 123878920730298732L;
      
      private String _propertyChainPassthrough;
      
      public CustomLabelFunction() {
         /* default constructor */
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _propertyChainPassthrough = (String) in.readObject();
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_propertyChainPassthrough);
      }
   }

   /**
    * A font and a raw int shrink size, written font first.
    */
   @ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$FontItem")
   static class FontItem implements Externalizable {
      private static final long serialVersionUID = 1L;
      
      private Font _font;
      private int _shrinkFontSize;
      
      public FontItem() {
         /* default constructor */
      }
      
      public FontItem(Font font, int shrinkFontSize) {
         _font = font;
         _shrinkFontSize = shrinkFontSize;
      }
      
      public void writeExternal(ObjectOutput out) throws IOException {
         out.writeObject(_font);
         out.writeInt(_shrinkFontSize);
      }
      
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         _font = (Font) in.readObject();
         _shrinkFontSize = in.readInt();
      }
   }

   /**
    * Marker interface with no methods. It lets coordinator fields and filter lists hold
    * QueryFilter, CompoundFilter or TabularColumnFilter alike.
    */
   interface BasicFilter {}

}
