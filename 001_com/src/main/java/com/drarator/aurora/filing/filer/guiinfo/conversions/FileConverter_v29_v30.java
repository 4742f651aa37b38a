/*
 * Holds a set of static nested classes that read and write the Java object-stream layout of saved
 * classes. Each one carries a @ConvertedClass annotation naming a fully qualified class, or, for
 * ElementProperty, the version annotations. A subclass calls its parent's readExternal or
 * writeExternal first, so parent fields come first in the stream. Each method then handles its own
 * fields in a fixed order that must match the saved data field for field. Read and write orders
 * agree in every class except QueryFilter, which reads a QueryRelationType and writes its name as
 * a String, and ConstraintDisplayConfiguration, which may add a map entry after reading. Classes
 * implementing FileConverter.Convertible pass themselves to the inherited addConvertible, either
 * in their constructor or at the end of readExternal, and their manipulateSavedInfo methods do no
 * work.
 */
package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.filing.filer.conversions.ConvertedClass;
import com.drarator.aurora.filing.filer.conversions.ConvertedCurrentVersion;
import com.drarator.aurora.filing.filer.conversions.ConvertedPreviousVersion;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.SummarizedJobDisplayMode;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinitionProperties;
import com.drarator.aurora.util.AuroraUtil;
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
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JSplitPane;

/**
 * Declares no members of its own besides the nested types. Because every nested class is static,
 * the addConvertible calls inside them cannot reach a converter instance, so they resolve to a
 * static method inherited from FileConverter.
 */
public class FileConverter_v29_v30 extends FileConverter
{
	/**
	 * Saves one map from Identifier to Integer as a single object. The read cast checks only that
	 * the object is a Map. The generic key and value types are erased, so a stream holding other
	 * types fails only later, when a caller uses a key or value as Identifier or Integer.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData")
	static
	class EntityGroupingData implements Externalizable
	{
		/**
		 * Must stay equal to the value in the saved streams. Java serialization compares the
		 * serialVersionUID in a class descriptor with the resolved local class, for Externalizable
		 * classes as well, and rejects a mismatch with InvalidClassException. The same holds for
		 * every serialVersionUID in the nested classes.
		 */
		private static final long serialVersionUID = -990429233880543233L;
		private Map<Identifier, Integer> _groupMap;
		
		/**
		 * Externalizable reading creates the object through this public no-argument constructor
		 * and only then calls readExternal. Every nested class keeps such a constructor, and
		 * removing it or making it non-public makes reading of that class fail.
		 */
		public EntityGroupingData()
		{
		}
		
		@Override
		public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_groupMap = (Map<Identifier, Integer>)in.readObject();
		}
		
		@Override
		public void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject(_groupMap);
		}
	}
	
	/**
	 * Stream layout is a raw int, then the position list, then the PosOption value. The
	 * PersistentPosition elements come from the live areas package and are read as whatever
	 * objects the stream holds.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest")
	static 
	class ControlCodeRequest implements Externalizable
	{
		private static final long serialVersionUID = -792862783022647397L;
	
		/**
		 * Enum constants are serialized by name, so the declared order of NONE, ALL and SELECT can
		 * change without affecting saved data. A name that appears in a stream but is missing here
		 * makes reading that stream fail.
		 */
		public static enum PosOption
		{
			NONE, ALL, SELECT
		}
		
 		private int _controlCodeName;
		private List<PersistentPosition> _selPositions;
		private ControlCodeRequest.PosOption _selectedOption; 
	
		public
		ControlCodeRequest()
		{
			
		}
	
		@SuppressWarnings({ "unchecked", "unused" })
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException 
		{
			// Read with readInt because it was written with writeInt, so it occupies four raw
			// bytes of block data rather than an Integer object. Switching either side to
			// readObject or writeObject would misalign every later value.
			_controlCodeName = in.readInt();
			_selPositions = (List<PersistentPosition>)in.readObject();
			_selectedOption = (PosOption)in.readObject();
		}
	
		public
		void writeExternal( ObjectOutput out ) 
		throws IOException 
		{
			out.writeInt( _controlCodeName );
			out.writeObject( _selPositions );
			out.writeObject( _selectedOption );
		}
	}

	/**
	 * Field declaration order differs from stream order. The stream starts with the two
	 * identifiers, then the start and end values, quantity, offset, the spatial flag and the
	 * schedule identifier. Quantity, offset and the flag are boxed types written as objects, so a
	 * saved null stays null.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.ResourceAssignment")
	static 
	class ResourceAssignment implements Externalizable 
	{
		/**
		 * Kept as Object so that whatever date type the saved stream holds is carried through
		 * unchanged, with no cast on read.
		 */
		Object _startDate;
		Object _endDate;
		Boolean _isSpatial;
		Double _quantity;
		Double _offset;
		Identifier _resourceId;
		Identifier _resourceOptionElementId;
		Identifier _schedId;
	
		public static final long serialVersionUID = 1138648221L;
	
		public ResourceAssignment() 
		{
		
		}
	
		public void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException 
		{
			_resourceId = (Identifier)in.readObject();
			_resourceOptionElementId = (Identifier)in.readObject();
			_startDate = ( in.readObject() );
			_endDate = ( in.readObject() );
			_quantity = (Double)in.readObject();
			_offset = (Double)in.readObject();
			_isSpatial = (Boolean)in.readObject();
			_schedId = (Identifier)in.readObject();
		}
	
		public void writeExternal( ObjectOutput out )
		throws IOException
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
	 * Writes first, then second, as objects, and reads them back in the same order. The casts to T
	 * and R are unchecked, so a wrong element type shows up only when a caller uses the value.
	 * FileInfo uses this class as the key of several saved maps.
	 */
	@ConvertedClass( "com.drarator.aurora.util.Pair" )
	static
	class Pair<T, R> implements Externalizable 
	{

		private static final long serialVersionUID = -8077011947916753062L;
		private T first;
	    private R second;
	 
	    public
	    Pair() 
	    {
	    	
	    }
	 
	    @Override
	    public
	    void writeExternal(ObjectOutput out) throws IOException 
	    {
	    	out.writeObject( first );
	    	out.writeObject( second );
	    }
	 
	    @Override
	    public
	    void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
	    {
			first = (T)in.readObject();
		    second = (R)in.readObject();
	    }
	}

	/**
	 * Tagged with two earlier class names and one current name. The single layout of name, type,
	 * aggregate flag, value and bit set is therefore declared for both earlier names.
	 */
	@ConvertedPreviousVersion({
		"com.drarator.aurora.model.ElementProperty", 
		"com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty"})
	@ConvertedCurrentVersion( "com.drarator.aurora.model.ElementProperty" )
	static
	class ElementProperty implements Externalizable 
	{
		private static final long serialVersionUID = 440734921L;
	
		private String _name;
		private String _type;
		private boolean _isAggregate;
		private Object _value;
		private BitSet _bitSet;
		
		public
		ElementProperty()
		{
			
		}
		
		// Copies the five values from a live model property through its getters. The value and the
		// bit set are stored exactly as the getters return them, and no copy is made here.
		public
		ElementProperty( com.drarator.aurora.model.ElementProperty prop )
		{
			_name = prop.getName();
			_type = prop.getType();
			_isAggregate = prop.isAggregate();
			_value = prop.getValue();
			_bitSet = prop.getBitSet();	
		}
	
		public
		void writeExternal( ObjectOutput stream ) 
		throws IOException 
		{
			stream.writeObject( _name );
			stream.writeObject( _type );
			stream.writeBoolean( _isAggregate );
			stream.writeObject( _value );
			stream.writeObject( _bitSet );
		}
	
		@SuppressWarnings({ "unchecked", "unused" })
		public
		void readExternal( ObjectInput stream )
		throws IOException, ClassNotFoundException 
		{
			_name = (String)stream.readObject();
			_type = (String)stream.readObject();
			_isAggregate = stream.readBoolean();
			_value = stream.readObject();
			_bitSet = (BitSet)stream.readObject();
		}
	}

	/**
	 * Uses Serializable with private writeObject and readObject hooks instead of Externalizable.
	 * The stream therefore holds only the boxed Integer these hooks write and none of the default
	 * field data. ElementRepresentative sets _id directly because it is nested in the same
	 * top-level class.
	 */
	@ConvertedClass( "com.drarator.aurora.util.identifiers.Identifier" )
	static
	class Identifier implements Serializable 
	{
		protected int _id;
	
		public static final long serialVersionUID = 509729589L;

		public Identifier() 
		{
		}
	
		private void writeObject(ObjectOutputStream stream) 
		throws IOException 
		{
			// Autoboxes _id, so the stream holds an Integer object that readObject casts back.
			// Writing it with writeInt instead would change the saved layout and break reading of
			// existing data.
			stream.writeObject( _id );
		}

		private void readObject(ObjectInputStream stream) 
		throws IOException
		{
			try
			{
				// A saved null would fail here with a NullPointerException on unboxing. A
				// ClassNotFoundException is printed and swallowed, which leaves _id at its default
				// of 0 and lets the enclosing stream continue.
				_id = (Integer)stream.readObject();
			}
			catch( ClassNotFoundException e )
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saved as the type string followed by the name string, in that order on both sides.
	 */
	@ConvertedClass( "com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor" )
	static
	class AuxDescriptor implements Externalizable 
	{
		private static final long serialVersionUID = -7041563929850474694L;
	
		protected String type;
		protected String name;
	
		public
		AuxDescriptor()
		{
		
		}
	
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( type );
			out.writeObject( name );
		}
	
		@SuppressWarnings("unused")
		public 
		void readExternal(ObjectInput in) 
		throws IOException, ClassNotFoundException
		{
			type = (String)in.readObject();
			name = (String)in.readObject();
		}
	}

	/**
	 * Marker interface with no methods. It gives QueryFilter and CompoundFilter a common type, so
	 * a CriteriaCoordinator field or a filter list can hold either one.
	 */
	interface BasicFilter
	{}

	/**
	 * Reads one layout and writes another. After the HibernateRoot id, the property name and the
	 * property, the relation type comes in as a QueryRelationType and goes out as a String,
	 * followed by the active flag as a raw boolean. A stream written by writeExternal therefore
	 * does not match what readExternal expects.
	 */
	@ConvertedClass( "com.drarator.aurora.ui.view.query.QueryFilter" )
	static
	class QueryFilter extends HibernateRoot implements Externalizable, BasicFilter
	{
		private static final long serialVersionUID = 3575893259242154089L;
	
		private String _propName;
		private ElementProperty _prop;
		
		private String _relationType;
		
		private boolean _active;
		
		public
		QueryFilter()
		{
			
		}

		public
		void writeExternal(ObjectOutput out) 
		throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _propName );
			out.writeObject( _prop );
			out.writeObject( _relationType );
			out.writeBoolean( _active );
		}

		@SuppressWarnings("unused")
		public 
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_propName = (String)in.readObject();
			_prop = (ElementProperty)in.readObject();
			
			// the relation type was saved as an enum and is kept by its name
			QueryRelationType rType = (QueryRelationType)in.readObject();
			// Example: a saved LESS_THAN is written back as the string "LESS_THAN", because the
			// enum here does not override toString. A null relation stays null instead of
			// throwing.
			_relationType = ( rType == null ? null : rType.toString() );
			_active = in.readBoolean();
		}
	}
	
	/**
	 * Base layout for many classes here: a single boxed Long id written as an object, so a null id
	 * survives. Every subclass calls super first in both methods, so its stream starts with this
	 * id. Example: CriteriaRule stores the id, then its eight own values.
	 */
	@ConvertedClass( "com.drarator.aurora.database.HibernateRoot" )
	static
	class HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -7323849622419895932L;
		
		private Long _id;
		
		public HibernateRoot()
		{
		
		}
		
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _id );
		}
	
		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput in) 
		throws IOException,ClassNotFoundException
		{
			_id = (Long)in.readObject();
		}
	}

	/**
	 * The stream holds the element group as an object, then start and pixel size as raw ints, and
	 * the specified size as a raw double, in that order.
	 */
	@ConvertedClass( "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup" ) 
	static
	class AssignmentGroup implements Externalizable
	{
		private static final long serialVersionUID = 8431265359200160227L;
		
		private NamedElementGroup _elementGroup;
		private int _start;
		private int _pixelSize;
		private double _specifiedSize;
		
		public
		AssignmentGroup()
		{
			
		}
		
		
		/**
		 * Copies the fields one by one. The NamedElementGroup is shared by reference with the
		 * model, not duplicated, so later changes to the group's contents are seen through both
		 * instances.
		 */
		public AssignmentGroup( AssignmentGroup model )
		{
			_elementGroup = model._elementGroup;
			_start = model._start;
			_pixelSize = model._pixelSize;
			_specifiedSize = model._specifiedSize;
		}

		
		@Override
		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _elementGroup );
			out.writeInt( _start );
			out.writeInt( _pixelSize );
			out.writeDouble( _specifiedSize );
		}
		
		@SuppressWarnings("unused")
		@Override
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			_elementGroup = (NamedElementGroup)in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
		}
	}

	/**
	 * Saved as a name and a list of groups. The list may hold AssignmentGroup subclasses declared
	 * further down, each appending its own fields after the parent layout.
	 */
	@ConvertedClass( "com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage" ) 
	static
	class AssignmentPage implements Externalizable
	{
		private static final long serialVersionUID = 6097399630935103105L;
		
		private String _name;
		private List< AssignmentGroup > _groups;
		
		public
		AssignmentPage()
		{
			
		}
		
		@Override
		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _name );
			out.writeObject( _groups );
		}
		
		@SuppressWarnings({ "unchecked", "unused" })
		@Override
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			_name = (String)in.readObject();
			_groups = (List< AssignmentGroup >)in.readObject();
		}
	}

	/**
	 * Mixes library types with converted ones. The print attribute set and the window Rectangle
	 * are read as whatever the stream holds and then cast. The maximized flag is a raw boolean
	 * read last.
	 */
	@ConvertedClass( "com.drarator.aurora.util.preferences.PassivePreferences" )
	static
	class PassivePreferences implements Externalizable
	{
		private static final long serialVersionUID = -8006836360296418516L;
		
		private List< RecentFile > _recentFiles;
		private PrintRequestAttributeSet _printAttributes;
		private String _psName;
		private Rectangle _windowBounds;
		private boolean _maximized;
		
		public
		PassivePreferences()
		{
			
		}
		
		@Override
		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _recentFiles );
			out.writeObject( _printAttributes );
			out.writeObject( _psName );
			out.writeObject( _windowBounds );
			out.writeBoolean( _maximized );
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			_recentFiles = (List< RecentFile >)in.readObject();
			_printAttributes = (PrintRequestAttributeSet)in.readObject();
			_psName = (String)in.readObject();
			_windowBounds = (Rectangle)in.readObject();
			_maximized = in.readBoolean();
		}
	}

	/**
	 * Both methods are empty, so an instance contributes no field data to the stream. Any field
	 * added here must also be present in the saved data, or reading fails.
	 */
	@ConvertedClass( "com.drarator.aurora.util.preferences.AnalysisPreferences" ) 
	static
	class AnalysisPreferences implements Externalizable 
	{
		private static final long serialVersionUID = 1L;

		public AnalysisPreferences()
		{

		}

		@Override
		public
		void writeExternal(ObjectOutput out) 
		throws IOException
		{
			
		}

		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException 
		{
			
		}
	}

	/**
	 * Uses default Serializable handling, so its two fields are matched to the stream by name and
	 * type rather than by order. A field absent from the stream keeps its default value. The
	 * constructor below is not run during that reading, because default deserialization runs only
	 * the constructor of the first non-serializable superclass.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.RecentFile")
	static
	class RecentFile implements Serializable
	{
		private static final long serialVersionUID = 5117906655823120L;
		
		private String _fileName;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;
		
		public
		RecentFile()
		{
			
		}
	}
	
	/**
	 * Two IoStrategy values from the live preferences class are read as objects. They are followed
	 * by the two frequencies as raw ints and the calendric flag as a raw boolean.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.SelectedPreferences")
	static
	class SelectedPreferences implements Externalizable
	{
		private static final long serialVersionUID = 299345328643993672L;
		
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
		private int schedulingProgressFrequency;
		private int schedulingUpdateFrequency;
		private boolean capacityEditorCalendric;
		
		public
		SelectedPreferences()
		{
			
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out) 
		throws IOException
		{
			out.writeObject( saveDestination );
			out.writeObject( loadSource );
			out.writeInt( schedulingProgressFrequency );
			out.writeInt( schedulingUpdateFrequency );
			out.writeBoolean( capacityEditorCalendric );
			
		}

		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy)in.readObject();
			loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy)in.readObject();
			schedulingProgressFrequency = in.readInt();
			schedulingUpdateFrequency = in.readInt();
			capacityEditorCalendric = in.readBoolean();
		}
	}
	
	/**
	 * Composes the three preference objects in a fixed order. Each nested object writes its own
	 * layout in turn, and AnalysisPreferences adds no field data.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.UserPreferences")
	static
	class UserPreferences implements Externalizable
	{
		private static final long serialVersionUID = -1589661450186064948L;
		
		private SelectedPreferences selectedPrefs;
		private PassivePreferences passivePrefs;
		private AnalysisPreferences analysisPrefs;

		public UserPreferences()
		{

		}

		@Override
		public
		void writeExternal(ObjectOutput out) 
		throws IOException 
		{
			out.writeObject( selectedPrefs );
			out.writeObject( passivePrefs );
			out.writeObject( analysisPrefs );
		}

		@Override
		public
		void readExternal(ObjectInput in) 
		throws IOException, ClassNotFoundException
		{
			selectedPrefs = (SelectedPreferences)in.readObject();
			passivePrefs = (PassivePreferences)in.readObject();
			analysisPrefs = (AnalysisPreferences)in.readObject();
		}
	}
	
	/**
	 * Extends FileInfo, so the stream holds every FileInfo field first. Its own part starts with
	 * name before modelId, although modelId is declared first. readExternal must keep that stream
	 * order.
	 */
	@ConvertedClass("com.drarator.aurora.database.ModelInfo")
	static
	class ModelInfo extends FileInfo
	{
		private static final long serialVersionUID = -5513771332751214725L;
		
		private Long modelId;
		private String name;
		private Integer idDispenserCounter;
		private List<String> currentUsers;
		
		public ModelInfo()
		{
			
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			
			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
		}

		@Override
		@SuppressWarnings("unchecked")
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			
			super.readExternal(in);
			
			name = (String)in.readObject();
			modelId = (Long)in.readObject();
			idDispenserCounter = (Integer)in.readObject();
			currentUsers = (List<String>)in.readObject();
		}
		
	}
	
	/**
	 * Stream order does not follow declaration order. It is: description, status, type, model
	 * attributes, save time, saving user, user id, time zone, scheduled flag, the three counts,
	 * then the control-station map, program and the two batch time maps. Every value is an object,
	 * so null counts and flags are kept as null.
	 */
	@ConvertedClass("com.drarator.aurora.filing.filer.FileInfo")
	static
	class FileInfo implements Externalizable
	{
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
		
		@SuppressWarnings("unused")
		private Map< Pair<Integer, Integer>, Set< String > > _controlStationLineNumbers;

		@SuppressWarnings("unused")
		private String _program;
		@SuppressWarnings("unused")
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchCreateModTimes;
		@SuppressWarnings("unused")
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchUpdateModTimes;
		
		
		private String _timeZone;

		private List<Pair<String, String>> _modelAttributes;
		

		public
		FileInfo()
		{

		}

		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput in)
		throws IOException, 
		ClassNotFoundException
		{
			_description = (String)in.readObject();

			_fileStatus = (String)in.readObject();
			_fileType = (String)in.readObject();

			// Read fourth, straight after the file type, even though the field is declared last.
			// This position must match writeExternal.
			_modelAttributes = ( List< Pair< String, String > > )in.readObject();
			_lastSavedTime = (Date)in.readObject();
			_lastSavedBy = (String)in.readObject();
			_lastSavedById = (String)in.readObject();
			_timeZone = (String)in.readObject();
			_scheduled = (Boolean)in.readObject();

			_flowTime = (Integer)in.readObject();
			_jobCount = (Integer)in.readObject();
			_resourceCount = (Integer)in.readObject();

			_controlStationLineNumbers = (Map<Pair<Integer, Integer>, Set<String>>)in.readObject();
			_program = (String)in.readObject();
			_batchCreateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>)in.readObject();
			_batchUpdateModTimes = (Map<Pair<Integer, Integer>, ShaiCalendar>)in.readObject();
		}

		public
		void writeExternal( ObjectOutput stream )
		throws IOException
		{
			stream.writeObject( _description );

			stream.writeObject( _fileStatus );
			stream.writeObject( _fileType );

			stream.writeObject( _modelAttributes );

			stream.writeObject( _lastSavedTime );
			stream.writeObject( _lastSavedBy );
			stream.writeObject(_lastSavedById);
			stream.writeObject( _timeZone );
			stream.writeObject( _scheduled );

			stream.writeObject( _flowTime );
			stream.writeObject( _jobCount );
			stream.writeObject( _resourceCount );

			stream.writeObject( _controlStationLineNumbers );
			stream.writeObject( _program );
			stream.writeObject( _batchCreateModTimes );
			stream.writeObject( _batchUpdateModTimes );
		}
	}

	/**
	 * After the HibernateRoot id, the stream holds the name, the user name and then the packet
	 * list. The list elements are UIStatePacket subclasses, each writing its own payload.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.UISessionState")
	static
	class UISessionState extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -7310059376976808227L;
		
		private List<UIStatePacket> _sessionPackets;
		private String _name;
		private String _userName;
		
		public
		UISessionState()
		{
			
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			_name = (String)in.readObject();
			_userName = (String)in.readObject();
			_sessionPackets = (List<UIStatePacket>)in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal( out );
			out.writeObject( _name );
			out.writeObject( _userName );
			out.writeObject( _sessionPackets );
		}
	}


	/**
	 * Ties one element, named by an ElementRepresentative, to its saved point and polyline
	 * entries. The two lists follow the id in that order.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData")
	static
	class PersistentGuiActivityData implements Externalizable
	{
		private static final long serialVersionUID = -5150861440018658538L;

		ElementRepresentative id;
		List<PointEntry> points;
		List<PolylineEntry> polylines;

		public
		PersistentGuiActivityData()
		{

		}
		@SuppressWarnings({ "unused", "unchecked" })
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			id = (ElementRepresentative)in.readObject();
			points = (List<PointEntry>)in.readObject();
			polylines = (List<PolylineEntry>)in.readObject();
		}

		public
		void writeExternal( ObjectOutput out ) 
		throws IOException 
		{
			out.writeObject( id );
			out.writeObject( points );
			out.writeObject( polylines );
		}
	
	}

	/**
	 * Holds an untyped qualifier and a raw double array. The array is written as a single object,
	 * so its length travels with it.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PointEntry")
	static
	class PointEntry implements Externalizable
	{
		private static final long serialVersionUID = 8398902820982L;

		public Object _qualifier;
		public double[] _point;

		public
		PointEntry()
		{

		}

		@Override
		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _qualifier );
			out.writeObject( _point );
		}

		@SuppressWarnings("unused")
		@Override
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			_qualifier = in.readObject();
			_point = (double[])in.readObject();
		}
	}

	/**
	 * Stream order is source qualifier, target representative, target qualifier, then polyline,
	 * which differs from the field declaration order.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry")
	static
	class PolylineEntry implements Externalizable
	{
		private static final long serialVersionUID = -32837370398379L;

		private ElementRepresentative _targetRep;
		private Object _sourceQualifier;
		private Polyline _polyline;
		private Object _targetQualifier;

		public
		PolylineEntry()
		{

		}

		@Override
		@SuppressWarnings("unused")
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException 
		{
			_sourceQualifier = in.readObject();
			_targetRep = (ElementRepresentative)in.readObject();
			_targetQualifier = in.readObject();
			_polyline = (Polyline)in.readObject();
		}

		@Override
		public
		void writeExternal( ObjectOutput out ) throws IOException 
		{
			out.writeObject( _sourceQualifier );
			out.writeObject( _targetRep );
			out.writeObject( _targetQualifier );
			out.writeObject( _polyline );
		}
	}

	
	/**
	 * Root of the plot and tab state hierarchy here. Every subclass stream begins with the class
	 * name string and the tab title written by these two methods.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState")
	static
	class UIPluginState implements Externalizable
	{
		private static final long serialVersionUID = 3382707703367559707L;
	
		public String _className;
		public String _tabTitle;
		
		public
		UIPluginState()
		{
			
		}
	
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _className );
			out.writeObject( _tabTitle );
		}
	
		@SuppressWarnings("unused")
		public 
		void readExternal(ObjectInput in) 
		throws IOException, ClassNotFoundException
		{
			_className = (String)in.readObject();
			_tabTitle = (String)in.readObject();
		}
	}
	
	/**
	 * Adds the criteria model, label manager, plot definition, markup state and legend state after
	 * the UIPluginState strings. TemporalPlotState and PertPlotState build on this order, so
	 * inserting a field here shifts the layout of every subclass.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState")
	static
	class SchedulingPlotState extends UIPluginState
	{
		private static final long serialVersionUID = -4793816713699165983L;
		
		public CriteriaModel criteria;
		
		public LabelManager manager = null;
		public DefaultPlotDefinition definition = null;
		
		protected MarkupState markupState;
		
		protected PlotLegendState plotLegendState;
		
		
		public
		SchedulingPlotState()
		{
			
		}
		
		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput in) 
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			criteria = (CriteriaModel)in.readObject();
			manager = (LabelManager)in.readObject();
			definition = ( DefaultPlotDefinition )in.readObject();
			markupState = (MarkupState)in.readObject();
			plotLegendState = (PlotLegendState)in.readObject();
		}
	
		public void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(criteria);
			out.writeObject( manager );
			out.writeObject( definition );
			out.writeObject( markupState );
			out.writeObject( plotLegendState );
		}
	}
	
	/**
	 * Mixes objects and raw primitives. The order is: activity list, two raw doubles for the
	 * scales, a raw boolean, the halo criteria model, another raw boolean, a raw int depth, the
	 * current flows list, then the constraint and section configurations. The current flows are
	 * read before the constraint configuration even though they are declared after it.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState")
	static
	class PertPlotState extends SchedulingPlotState
	{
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

		
		public
		PertPlotState()
		{
			
		}
		
		@SuppressWarnings({ "unused", "unchecked" })
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			
			// The read object passes through AuroraUtil.cast before the list cast. The generic
			// element type is not checked by that cast.
			_activityData = (List<PersistentGuiActivityData>)AuroraUtil.cast(in.readObject());
			_xScale = in.readDouble();
			_yScale = in.readDouble();
			_allFlows = in.readBoolean();
			_haloCriteriaModel = (CriteriaModel)in.readObject();
			_haloCmIsSynched = in.readBoolean();
			_minContextDepth = in.readInt();
			_currentFlows = (List<ElementRepresentative>)AuroraUtil.cast(in.readObject());
			_constraintConfiguration = (ConstraintDisplayConfiguration)in.readObject();
			_sectionConfiguration = (PlotSectionConfiguration)in.readObject();
		}
		
		public void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal( out );
			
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
	 * Adds only the groupings list after the full PertPlotState layout.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState")
	static
	class BoeingPertPlotState extends PertPlotState
	{
		private static final long serialVersionUID = -1655232784990119937L;
		
		public List<PersistentEntityGrouping> _groupings;
		
		public
		BoeingPertPlotState()
		{
			
		}
		
		@SuppressWarnings({ "unused", "unchecked" })
		public 
		void readExternal(ObjectInput in) 
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			
			_groupings = (List<PersistentEntityGrouping>)in.readObject();
			
			
		}
	
		public 
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			
			out.writeObject(_groupings);
		}
	}
	
	/**
	 * Pairs one element with a group number. The number is a raw int, so it cannot be null, and an
	 * unset group is written as 0.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.PersistentEntityGrouping")
	static
	class PersistentEntityGrouping implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		public ElementRepresentative _elementRep;
		public int _groupId;
	
		public
		PersistentEntityGrouping()
		{
			
		}
	
		@Override
		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _elementRep );
			out.writeInt( _groupId );
		}
	
		@SuppressWarnings("unused")
		@Override
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			_elementRep = (ElementRepresentative)in.readObject();
			_groupId = in.readInt();
		}
	}
	
	/**
	 * After the id, the stream holds a reference to its LabelManager, then the box as four raw
	 * doubles (x, y, width, height), the function objects, the two alignment enums from the live
	 * label class, the fonts, and the line wrap mode with its untyped parameter. The manager also
	 * lists its labels, and the stream's back-reference handles keep that cycle finite.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration")
	static
	class LabelConfiguration extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -9136545327678213592L;

		private LabelManager manager;
		
		
		private double x;
		private double y;
		private double width;
		private double height;
		private List< Object > fnObjects;
		
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;
		private List<Font> _fonts;
		
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap _lineWrap;
		private Object _lineWrapParameter;

		public
		LabelConfiguration()
		{
			
		}

		@SuppressWarnings("unused")
		@Override public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			manager = (LabelManager)in.readObject();
			x = in.readDouble();
			y = in.readDouble();
			width = in.readDouble();
			height = in.readDouble();
			
			fnObjects = (List<Object>)in.readObject();
			align = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment)in.readObject();
			valign = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment)in.readObject();
			_fonts = (List<Font>)in.readObject();
			_lineWrap = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap)in.readObject();
			_lineWrapParameter = in.readObject();
		}
		
		@SuppressWarnings("unused")
		@Override public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal( out );

			out.writeObject( manager );
			out.writeDouble( x );
			out.writeDouble( y );
			out.writeDouble( width );
			out.writeDouble( height );
			out.writeObject( fnObjects );
			out.writeObject( align );
			out.writeObject( valign );
			out.writeObject( _fonts );
			out.writeObject( _lineWrap );
			out.writeObject( _lineWrapParameter );
		}
	}

	/**
	 * Stream order is: column name, property name, raw int index, category, raw boolean enabled,
	 * colour criteria model, abbreviated name, then two raw booleans for hiding content and for
	 * using the abbreviated name.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition")
	static
	class ColumnDefinition implements Externalizable,Cloneable
	{

		private static final long serialVersionUID = 8974562L;
		
		private String _columnName;
		private String _propertyName;
		/**
		 * The -1 initializer lasts only until readExternal, which runs after the constructor and
		 * replaces it with the saved index.
		 */
		private int _desiredIndex = -1;
		private String _propertyCategory;
		private boolean _enabled;
		
		private CriteriaModel _colorCriteriaModel;
		
		private String _abbreviatedColumnName;
		private boolean _hideContent;
		private boolean _useAbbreviatedColumnName;
		
		public
		ColumnDefinition()
		{
			
		}
		
		@SuppressWarnings("unused")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_columnName=(String)in.readObject();
			_propertyName=(String)in.readObject();
			_desiredIndex=in.readInt();
			_propertyCategory=(String)in.readObject();
			_enabled=in.readBoolean();
			_colorCriteriaModel=(CriteriaModel)in.readObject();
			_abbreviatedColumnName=(String)in.readObject();
			_hideContent=in.readBoolean();
			_useAbbreviatedColumnName=in.readBoolean();
		}
		
		@SuppressWarnings("unused")
		@Override public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _columnName );
			out.writeObject( _propertyName );
			out.writeInt(_desiredIndex);
			out.writeObject( _propertyCategory );
			out.writeBoolean(_enabled);
			out.writeObject( _colorCriteriaModel );
			out.writeObject( _abbreviatedColumnName);
			out.writeBoolean( _hideContent );
			out.writeBoolean(_useAbbreviatedColumnName);
		}
	}

	/**
	 * Appends one string after the full ColumnDefinition layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.CustomColumnDefinition")
	static
	class CustomColumnDefinition extends ColumnDefinition
	{
		private static final long serialVersionUID = 73232683428092395L;

		private String _customField;

		public
		CustomColumnDefinition()
		{
			
		}

		@SuppressWarnings("unused")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_customField=(String)in.readObject();
		}
		@SuppressWarnings("unused")
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_customField);
		}
	}

	/**
	 * After the UIPluginState strings, the stream holds the editor preferences, the element type
	 * string, the instance flag as a raw boolean, and a map from string to CriteriaCoordinator.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState")
	static
	class TabularEditorState extends UIPluginState
	{
		private static final long serialVersionUID = -2541343454144247072L;
		
		TabularEditorPreferences preferences;
		String elType;
		boolean instance;
		Map<String, CriteriaCoordinator> coordinatorMap;
		
		public
		TabularEditorState()
		{
			
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			preferences = (TabularEditorPreferences)in.readObject();
			elType = (String)in.readObject();
			instance = in.readBoolean();
			coordinatorMap = (Map<String, CriteriaCoordinator>)in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(preferences);
			out.writeObject(elType);
			out.writeBoolean(instance);
			out.writeObject(coordinatorMap);
		}
	}

	/**
	 * Layered twice: first the HibernateRoot id, then the StringParserPreferences fields, then the
	 * column map and the name. Map values are HibernateListWrapper objects from the live database
	 * package holding ColumnDefinition entries.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences")
	static
	class TabularEditorPreferences extends StringParserPreferences implements Externalizable
	{
		private static final long serialVersionUID = 546542L;
		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;
		public
		TabularEditorPreferences()
		{
			
		}
		@SuppressWarnings("unused")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			columnMap=(Map<String, HibernateListWrapper<ColumnDefinition>>)in.readObject();
			name=(String)in.readObject();
		}

		@SuppressWarnings("unused")
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(columnMap);
			out.writeObject(name);
		}
		
	}
		
	/**
	 * The date format field is typed as DateFormat, so either DateFormat subclass at the end of
	 * this converter can be read into it. Four raw booleans follow the type field map.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.StringParserPreferences")
	static
	class StringParserPreferences extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 5706993385187607710L;
		
		private DateFormat df;
		private Map<String, String> typeFieldMap;
		private boolean detailedNeighbors;
		private boolean detailedRequirements;
		private boolean explodeResourceSets;
		private boolean makeMoreReadable;
		
		public
		StringParserPreferences()
		{
			
		}
		
		
		
		@SuppressWarnings("unused")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			df = ( DateFormat )in.readObject();
			typeFieldMap = (Map<String, String>)in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
			explodeResourceSets = in.readBoolean();
			makeMoreReadable = in.readBoolean();
			
		}
		
		@SuppressWarnings("unused")
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
			out.writeBoolean(explodeResourceSets);
			out.writeBoolean(makeMoreReadable);
		}
	}

	/**
	 * After the id, the stream holds the name and the list of rules. Each CriteriaRule holds a
	 * reference back to its model, and the object stream resolves that cycle with back-reference
	 * handles instead of writing the model again.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel")
	static
	class CriteriaModel extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 8397288478776667957L;
		private String _name;
		private List<CriteriaRule> _rules;
		
		public
		CriteriaModel()
		{
			
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out) 
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject( _name );
			out.writeObject( _rules );
		}

		@SuppressWarnings({ "unused", "unchecked" })
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_name = (String)in.readObject();
			_rules = (List<CriteriaRule>)in.readObject();
		}
	}

	/**
	 * Stream order is group, creator, creation date as a raw long, enabled flag, transforms,
	 * coordinator, model, then name. The name comes last even though it is declared fourth.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule")
	static
	class CriteriaRule extends HibernateRoot implements Externalizable 
	{
		private static final long serialVersionUID = 9153332787857825987L;
		
		private List<CriteriaTransform> _transforms;
		private CriteriaCoordinator _criteria;
		private CriteriaModel _model;
		private String _name;
		private String _group;
		private String _creator;
		private long _creationDate;
		private boolean _enabled;
		
		public
		CriteriaRule()
		{
			
		}

		@Override
		public
		void writeExternal(ObjectOutput out) 
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject( _group );
			out.writeObject( _creator );
			out.writeLong( _creationDate );
			out.writeBoolean( _enabled );
			out.writeObject( _transforms );
			out.writeObject( _criteria );
			out.writeObject( _model );
			out.writeObject( _name );
		}

		@SuppressWarnings("unused")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_group = (String)in.readObject();
			_creator = (String)in.readObject();
			_creationDate = in.readLong();
			_enabled = in.readBoolean();
			_transforms = (List<CriteriaTransform>)in.readObject();
			_criteria = (CriteriaCoordinator)in.readObject();
			_model = (CriteriaModel)in.readObject();
			_name = (String)in.readObject();
		}
	}
	
	/**
	 * Extends ArrayList but, being Externalizable, saves only what writeExternal writes: the
	 * separate regular list and the single rule. The ArrayList contents themselves are neither
	 * written nor read, so a read instance holds no elements of its own.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList")
	static
	class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable
	{
		private static final long serialVersionUID = -4307573178973888693L;
		
		private List<CriteriaRule> _regularList;
		private CriteriaRule _ruleOne;
		
		public
		SynchedCriteriaRuleList()
		{
			
		}
		
		@SuppressWarnings({ "unused", "unchecked" })
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_regularList = (List<CriteriaRule>)in.readObject();
			_ruleOne = (CriteriaRule)in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out)
		throws IOException
		{
			
			out.writeObject(_regularList);
			out.writeObject(_ruleOne);
		}
	}

	/**
	 * A transform name, an untyped value and a reference to the owning rule, in that stream order.
	 * The rule is usually already in the stream, so the reference resolves to the same instance.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform")
	static
	class CriteriaTransform implements Externalizable 
	{
		private static final long serialVersionUID = -4533145966455197576L;
		
		private String _transform;
		private Object _value;
		private CriteriaRule _rule;
		
		public
		CriteriaTransform()
		{
			
		}

		@SuppressWarnings("unused")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_transform = (String)in.readObject();
			_value = in.readObject();
			_rule = (CriteriaRule)in.readObject();
		}

		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _transform );
			out.writeObject( _value );
			out.writeObject( _rule );
		}
	}
	
	/**
	 * After the id, the stream holds a name and one BasicFilter. The field type is the marker
	 * interface, so the read cast accepts either QueryFilter or CompoundFilter.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator")
	static
	class CriteriaCoordinator extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 8112949260501182106L;
		
		private String _name;
		private BasicFilter _filter;
		
		public
		CriteriaCoordinator()
		{
			
		}
		
		@Override
		public 
		void writeExternal(ObjectOutput out) 
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_filter);
		}

		@SuppressWarnings("unused")
		@Override
		public 
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_name = (String)in.readObject();
			_filter = (BasicFilter)in.readObject();
		}
	}
	
	/**
	 * After the id, the stream holds a list of filters. This class does not implement BasicFilter,
	 * so the cast in CriteriaCoordinator would reject it as a filter value.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList")
	static
	class FilterList extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 1987896590778879449L;
		
		private List<BasicFilter> _filters;
		
		public
		FilterList()
		{
			
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_filters);
		}
	
		@SuppressWarnings("unchecked")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException,ClassNotFoundException
		{
			super.readExternal(in);
			_filters = (List<BasicFilter>)in.readObject();
		}
		
	}
	
	/**
	 * Combines nested filters with a Conjunction from the live CompoundFilter class. Nesting can
	 * repeat, because each list element is again a BasicFilter. The active flag is a raw boolean
	 * written last.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CompoundFilter")
	static
	class CompoundFilter extends HibernateRoot implements BasicFilter, Externalizable
	{
		private static final long serialVersionUID = -1871044771313660076L;
		
		com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction _conjunction;
		List<BasicFilter> _filters;
		boolean _active;
		
		public
		CompoundFilter()
		{
			
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out) 
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_conjunction);
			out.writeObject(_filters);
			out.writeBoolean(_active);
		}

		@SuppressWarnings("unused")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_conjunction = (com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction)in.readObject();
			_filters = (List<BasicFilter>)in.readObject();
			_active = in.readBoolean();
		}
	}
	
	/**
	 * Used here only by QueryFilter, to obtain each constant's name. Enums are serialized by name,
	 * so the constant order can change freely, but every name that occurs in a saved filter must
	 * be present here or reading that filter fails.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.QueryRelationType")
	enum QueryRelationType
	{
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

		IS_IN_TOP_PERCENT,
	}
	
	
	/**
	 * Stream order puts the classification before the coordinator, the reverse of the field
	 * declaration order.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep")
	static
	class FilteredSchedStep implements Externalizable
	{
		private static final long serialVersionUID = 3027875799694792065L;
	
		String _descriptor;
		CriteriaCoordinator _criteria;
	
		Classification _classification;
	
		public
		FilteredSchedStep()
		{
	
		}
	
		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput in)
		throws IOException,ClassNotFoundException
		{
			_descriptor = (String)in.readObject();
			_classification = (Classification)in.readObject();
			_criteria = (CriteriaCoordinator)in.readObject();

		}
	
		public
		void writeExternal(ObjectOutput out) 
		throws IOException 
		{
			out.writeObject( _descriptor );
			out.writeObject( _classification );
			out.writeObject( _criteria );
		}
	}

	/**
	 * A name and a raw boolean match-all flag. FilteredSchedStep and Guideline both hold one of
	 * these.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.classification.Classification")
	static
	class Classification implements Externalizable
	{
		private static final long serialVersionUID = 8140156363929656936L;
		
		private String _name;
		private boolean _matchAll;
		
		public
		Classification()
		{
			
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _name );
			out.writeBoolean( _matchAll );
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_name = (String)in.readObject();
			_matchAll = in.readBoolean();
		}
	}
	
	/**
	 * Saves the step list, then the current step index as a raw int. The field initializers run in
	 * the public constructor before readExternal and are then replaced by the saved values, so a
	 * saved null list replaces the empty one.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager")
	static
	class SchedOrderManager implements Externalizable
	{
		private static final long serialVersionUID = 2102294363331634022L;
		
		protected List< FilteredSchedStep > _schedSteps = new ArrayList<FilteredSchedStep>();

		protected int _currentStep = 0;
	
		public
		SchedOrderManager()
		{
		}
	
		@SuppressWarnings({ "unused", "unchecked" })
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_schedSteps = (List<FilteredSchedStep>)in.readObject();
		    _currentStep = in.readInt();
		}
	
		public
		void writeExternal(ObjectOutput out) 
		throws IOException
		{
			out.writeObject( _schedSteps );
		    out.writeInt( _currentStep );
		}
	}
	
	/**
	 * A map from untyped keys to managers. The read value passes through AuroraUtil.cast before
	 * the generic cast.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator")
	static
	class SchedOrderCoordinator implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		private Map< Object, SchedOrderManager > _schedOrderMgrs;
	
		public
		SchedOrderCoordinator()
		{
		
		}
	
		public void writeExternal(ObjectOutput out)
	    throws IOException 
		{
			out.writeObject( _schedOrderMgrs );
		}
	
		@SuppressWarnings("unchecked")
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_schedOrderMgrs = ( Map< Object, SchedOrderManager > )AuroraUtil.cast( in.readObject() );
		}
	}

	/**
	 * Extends HibernateRoot rather than UIStatePacket. The stream holds the id, then the
	 * coordinator.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket")
	static
	class MedResEditTabStatePacket extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -9207843327973236998L;
		
		private SchedOrderCoordinator _schedOrderCoord;
		
		public MedResEditTabStatePacket()
		{
			
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal( out );
			out.writeObject( _schedOrderCoord );
		}
	
		@SuppressWarnings("unused")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			_schedOrderCoord = (SchedOrderCoordinator)in.readObject();
		}
	}

	/**
	 * Adds no fields and no read or write methods, so its saved layout is exactly the
	 * AssignmentGroup one. Only the class name and serialVersionUID differ.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup")
	static
	class CallSchedAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = -2341030237687666533L;

		public
		CallSchedAssignmentGroup()
		{
			
		}
	}

	/**
	 * Registers itself through addConvertible in its constructor. Externalizable reading calls
	 * that constructor before readExternal, so the object is passed on before its state list is
	 * filled. UIStatePacket contributes no data, so the list is the whole payload.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket")
	static
	class UIPluginStatePacket extends UIStatePacket implements FileConverter.Convertible
	{
		public static final long serialVersionUID = -3846199006249814299L;

		private List< UIPluginState > _stateList;

		public UIPluginStatePacket()
		{
			addConvertible( this );
		}

		@SuppressWarnings("unchecked")
		public
		void readExternal( ObjectInput in ) 
		throws IOException, ClassNotFoundException
		{
			_stateList = (List<UIPluginState>)in.readObject();
		}

		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject(_stateList);
		}

		/**
		 * Empty, so calling it through the Convertible interface leaves the read state list
		 * unchanged.
		 */
		public void manipulateSavedInfo()
		{
			
		}
	}

	/**
	 * Its payload is only the coordinator list. Unlike UIPluginStatePacket, it does not call
	 * addConvertible.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.persistence.EditTabStatePacket")
	static
	class EditTabStatePacket extends UIStatePacket
	{
		public static final long serialVersionUID = 2509748528488958036L;

		private List<CriteriaCoordinator> _coords;

		public EditTabStatePacket()
		{

		}

		@SuppressWarnings("unchecked")
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			_coords = (List<CriteriaCoordinator>)in.readObject();
		}

		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _coords );
		}
	}

	/**
	 * Saves the import definition, then the user name and the name.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest")
	static
	class PersistentTaskImportRequest implements Externalizable
	{
		public static final long serialVersionUID = 7202740563906735357L;

		private CmadTaskImportRequest _importDefinition;
		private String _userName;
		private String _name;

		public PersistentTaskImportRequest()
		{

		}

		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			_importDefinition = (CmadTaskImportRequest)in.readObject();
			_userName = (String)in.readObject();
			_name = (String)in.readObject();
		}

		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _importDefinition );
			out.writeObject( _userName );
			out.writeObject( _name );
		}
	}

	/**
	 * Saves the import request, followed by a BackloadStatePacket. Both are written as objects, so
	 * either may be null in the stream.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket")
	static
	class CmadImportStatePacket extends UIStatePacket
	{
		public static final long serialVersionUID = 9194457745430403395L;

		private CmadTaskImportRequest _importRequest;
		private BackloadStatePacket _backloadState;

		public CmadImportStatePacket()
		{

		}

		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			_importRequest = (CmadTaskImportRequest)in.readObject();
			_backloadState = (BackloadStatePacket)in.readObject();
		}

		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _importRequest );
			out.writeObject( _backloadState );
		}
	}

	/**
	 * Abstract and Externalizable, but it implements neither readExternal nor writeExternal. Every
	 * concrete subclass here therefore provides both, and this class contributes no bytes of its
	 * own.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.UIStatePacket")
	static abstract
	class UIStatePacket implements Externalizable
	{
		private static final long serialVersionUID = 323025410617794104L;

		public UIStatePacket()
		{

		}
	}

	/**
	 * Wraps one nested UIPluginState after its own class name and title. Plugin states can
	 * therefore nest to any depth, each writing its full layout in place.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.MainSchedulingTabState")
	static
	class MainSchedulingTabState extends UIPluginState
	{
		private static final long serialVersionUID = 3798023L;

		public UIPluginState _pluginState;

		public MainSchedulingTabState()
		{

		}

		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			super.writeExternal( out );
			out.writeObject( _pluginState );
		}

		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			_pluginState = (UIPluginState)in.readObject();
		}
	}

	/**
	 * The list initializers give a fresh instance empty lists. readExternal then replaces them
	 * with whatever the stream holds, which may be null.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket")
	public static
	class BackloadStatePacket implements Externalizable
	{
		private static final long serialVersionUID = -3821977895315893304L;

		protected String _lineNumbers = null;
		protected List< String > _selectedIpOptions = new ArrayList< String >();
		protected List< String > _selectedSoiOptions = new ArrayList< String >();

		public BackloadStatePacket()
		{

		}

		@SuppressWarnings("unused")
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			_lineNumbers = (String)in.readObject();
			_selectedIpOptions = (List< String >)in.readObject();
			_selectedSoiOptions = (List< String >)in.readObject();
		}

		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _lineNumbers );
			out.writeObject( _selectedIpOptions );
			out.writeObject( _selectedSoiOptions );
		}
	}

	/**
	 * A fixed layout of twenty values: objects for the nullable fields, raw ints and booleans for
	 * the primitive ones. The job category is read last even though it is declared in the middle,
	 * and halo comes just before it. Any change must keep both methods in step.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest")
	static 
	class CmadTaskImportRequest implements Externalizable
	{
		private static final long serialVersionUID = 3322967811076033524L;

		private String _program;
		private Integer _lineNumber;
		private Integer _durCalcLineNumber;
		private String _model;
		private int _gapBridgeMode;
		private boolean _autoCreateJobs;
		private List<Integer> _selectedStations;
		private List<Integer> _targetStations;
		private List<Integer> _durCalMethods;
		private List<String> _selectedPositions;
		private List<ControlCodeRequest> _selectedPersistentPositions;
		private List<CmadJobAttribute> _selectedAttributes;
		private boolean _singleIpImport;
		protected List< String > _specificJobNumber;
		private Integer _specificDurCalcPlan;
		protected String _jobCategory;

		protected List< String > _jobStatusFilter = new ArrayList< String >();
		protected boolean _skillCodeImport = false;
		protected boolean _performJobsCheck = false;
		
		private Integer _halo;


		public CmadTaskImportRequest()
		{

		}

		@SuppressWarnings("unchecked")
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			_program = (String)in.readObject();
			_lineNumber = (Integer)in.readObject();
			_durCalcLineNumber = (Integer)in.readObject();
			_model = (String)in.readObject();
			_gapBridgeMode = in.readInt();
			_autoCreateJobs = in.readBoolean();
			_selectedStations = (List<Integer>)in.readObject();
			_targetStations = (List<Integer>)in.readObject();
			_durCalMethods = (List<Integer>)in.readObject();
			_selectedPositions = (List<String>)in.readObject();
			_selectedPersistentPositions = (List<ControlCodeRequest>)in.readObject();
			_selectedAttributes = (List<CmadJobAttribute>)in.readObject();
			_singleIpImport = in.readBoolean();
			_specificJobNumber = (List< String >)in.readObject();
			_specificDurCalcPlan = (Integer)in.readObject();
			_jobStatusFilter = (List< String >) in.readObject();
			_skillCodeImport = in.readBoolean();
			_performJobsCheck = in.readBoolean();
			_halo = (Integer)in.readObject();
			_jobCategory = (String) in.readObject();
		}

		@SuppressWarnings("unused")
		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _program );
			out.writeObject( _lineNumber );
			out.writeObject( _durCalcLineNumber );
			out.writeObject( _model );
			out.writeInt(_gapBridgeMode);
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
			out.writeObject(_halo);
			out.writeObject(_jobCategory);
		}
	}


	/**
	 * Saves one map from string to untyped value as a single object.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions")
	static
	class DefaultDefinitions implements Externalizable
	{
		static final long serialVersionUID = -4080804465491699148L;

		private Map< String, Object > _configurationData;

		public
		DefaultDefinitions()
		{
			
		}

		public
		void writeExternal( ObjectOutput stream )
		throws IOException
		{
			stream.writeObject( _configurationData );
		}

		@SuppressWarnings("unused")
		public
		void readExternal( ObjectInput stream )
		throws IOException, ClassNotFoundException
		{
			_configurationData = (Map< String, Object >)stream.readObject();
		}
	}
	
	/**
	 * Registers itself with addConvertible at the end of readExternal rather than in the
	 * constructor. Only instances that were actually read are passed on, and only after the
	 * property map is set. BroadcastingScheduleDefinition and DefaultPlotDefinition inherit this
	 * method, so they register the same way.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition")
	static 
	class DefaultScheduleDefinition implements Externalizable, FileConverter.Convertible
	{
		static final long serialVersionUID = -4289520412110294516L;
		
		protected PropertyMap _propertyMap;
		
		public
		DefaultScheduleDefinition()
		{
			
		}
		
		@Override
		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_propertyMap = (PropertyMap)in.readObject();
			
			addConvertible( this );
		}
	
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _propertyMap );
		}

		@Override
		public
		void manipulateSavedInfo() 
		{
			
		}
	}
	
	/**
	 * Adds no fields. It inherits both the layout and the registration done in readExternal.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition")
	static
	class BroadcastingScheduleDefinition extends DefaultScheduleDefinition
	{
		static final long serialVersionUID = 2238345477298932217L;
		
		public
		BroadcastingScheduleDefinition()
		{
			
		}
	}
	
	/**
	 * Adds no fields, so it is read through the inherited readExternal. Its manipulateSavedInfo
	 * only calls the parent version, which is empty.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition")
	static
	class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinitionProperties
	{
		static final long serialVersionUID = -6615425892661366244L;
		
		public
		DefaultPlotDefinition()
		{
		}
		
		@Override
		public
		void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	}

	/**
	 * Saves a map from property name to ElementProperty as one object. Each property writes its
	 * own five values.
	 */
	@ConvertedClass("com.drarator.aurora.model.PropertyMap")
	static
	class PropertyMap implements Externalizable
	{
		public static final long serialVersionUID = 1972854960L;
		
		Map< String, ElementProperty> _properties;
		
		public
		PropertyMap()
		{
		
		}
		
		public
		void writeExternal(ObjectOutput stream) 
		throws IOException
		{
			stream.writeObject( _properties );
		}
		
		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput stream)
		throws IOException, ClassNotFoundException
		{
			_properties = (Map<String, ElementProperty>)stream.readObject();
		}
	}

	/**
	 * Same layout as PropertyMap, under another class name.
	 */
	@ConvertedClass("com.drarator.aurora.model.LinkedPropertyMap")
	static
	class LinkedPropertyMap extends PropertyMap
	{
		private static final long serialVersionUID = 1L;

		public
		LinkedPropertyMap()
		{
			
		}
	}
	
	/**
	 * Built on TemporalPlotState, so its stream holds the UIPluginState strings, the
	 * SchedulingPlotState objects, msPerPixel, then the assignment page and a raw double y scale.
	 * It registers through addConvertible in its constructor. BarchartPlotState and
	 * HistogramPlotState run this constructor first.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState")
	static
	class SpatialPlotState extends TemporalPlotState implements FileConverter.Convertible
	{
		private static final long serialVersionUID = -2695808200712374158L;
		
		public AssignmentPage page;
		private double yScale;
		
		public SpatialPlotState()
		{
			
			addConvertible(this);
		}
		
		@SuppressWarnings("unused")
		public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			
			page = (AssignmentPage)in.readObject();
			yScale = in.readDouble();
		}

		public void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			
			out.writeObject(page);
			
			out.writeDouble(yScale);
		}

		public void manipulateSavedInfo()
		{
			
		}

	}

	/**
	 * Appends three raw booleans after the SplitAuroraTabState layout. The false initializers
	 * apply only until readExternal runs.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState")
	static 
	class SplitPlotState extends SplitAuroraTabState
	{
		private static final long serialVersionUID = 32475984L;
		public boolean _linkAxes = false;
		public boolean _linkCriteria = false;
		public	boolean _linkSelection = false;
		
		public
		SplitPlotState()
		{
			
		}

		@Override
		public
		void readExternal(ObjectInput in)
		throws ClassNotFoundException, IOException 
		{
			super.readExternal( in );
			_linkAxes = in.readBoolean();
			_linkCriteria = in.readBoolean();
			_linkSelection = in.readBoolean();
			
		}
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal( out );
			out.writeBoolean( _linkAxes );
			out.writeBoolean( _linkCriteria );
			out.writeBoolean( _linkSelection );
			
		}

	}
	

	

	/**
	 * Holds two child plugin states after a raw int orientation, each child writing its full
	 * layout. The orientation starts as JSplitPane.VERTICAL_SPLIT, but readExternal replaces it
	 * with the saved int.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.SplitAuroraTabState")
	static
	class SplitAuroraTabState extends UIPluginState
	{
		private static final long serialVersionUID = -798237598L;
		public int _orientation = JSplitPane.VERTICAL_SPLIT;
		public	UIPluginState _topState = null;
		public	UIPluginState _bottomState = null;
		
		public
		SplitAuroraTabState()
		{
			
		}

		@Override
		public
		void readExternal(ObjectInput in)
		throws ClassNotFoundException, IOException 
		{
			super.readExternal( in );
			_orientation = in.readInt();
			_topState = (UIPluginState)in.readObject();
			_bottomState = (UIPluginState)in.readObject();
		}
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal( out );
			out.writeInt( _orientation );
			out.writeObject( _topState );
			out.writeObject( _bottomState );
		}
	}
	
	/**
	 * Offset and quantity are primitive doubles written with writeObject, so they are autoboxed
	 * into Double objects. readExternal casts back to Double and unboxes, and a null at either
	 * place throws a NullPointerException.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic$SpatialAxisLocation")
	static
	class SpatialAxisLocation implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		public AssignmentGroup _group;
		public double _offset;
		public double _quantity;
		
		public
		SpatialAxisLocation()
		{
			
		}
		
		@SuppressWarnings("unused")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException 
		{
			_group = (AssignmentGroup)in.readObject();
			_offset = (Double)in.readObject();
			_quantity = (Double)in.readObject();
		}
	
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _group );
			out.writeObject( _offset );
			out.writeObject( _quantity );
		}
	}
	
	/**
	 * Adds one raw double, msPerPixel, after the SchedulingPlotState layout. SpatialPlotState and
	 * GanttPlotState extend from here, so their own fields come after this value.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState")
	static
	class TemporalPlotState extends SchedulingPlotState
	{
		private static final long serialVersionUID = 5410140249579880258L;
		
		public double msPerPixel;
		
		public
		TemporalPlotState()
		{

		}
		
		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			msPerPixel = in.readDouble();
		}
		
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeDouble(msPerPixel);
		}
	}

	/**
	 * Appends a second MarkupState, for the header, after the full SpatialPlotState layout.
	 * Registration is inherited from SpatialPlotState's constructor.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState")
	static
	class BarchartPlotState extends SpatialPlotState
	{
		private static final long serialVersionUID = -278297297292702827L;
		
		public MarkupState _headerMarkupState;
		
		public
		BarchartPlotState()
		{
			
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_headerMarkupState = (MarkupState)in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_headerMarkupState);
		}
	}

	/**
	 * After the TemporalPlotState part, the stream holds the Gantt configuration, three raw
	 * doubles for y scale, spacing and height, the display mode enum from the live GanttPlotLogic,
	 * the activity list, and the constraint configuration. The constraint configuration is read
	 * last even though it is declared before the list.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState")
	static
	class GanttPlotState extends TemporalPlotState implements FileConverter.Convertible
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
			// Runs when the object is created for reading, so it is registered before readExternal
			// fills any field.
			addConvertible(this);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_config = (GanttConfiguration)in.readObject();
			_yScale = in.readDouble();
			_ySpacing = in.readDouble();
			_yHeight = in.readDouble();
			_displayMode = (GanttPlotLogic.DisplayMode)in.readObject();
			_activityData = (List<PersistentGuiActivityData>)AuroraUtil.cast(in.readObject());
			_constraintConfiguration = (ConstraintDisplayConfiguration)in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_config);
			out.writeDouble(_yScale);
			out.writeDouble(_ySpacing);
			out.writeDouble(_yHeight);
			out.writeObject(_displayMode);
			out.writeObject(_activityData);
			out.writeObject(_constraintConfiguration);
		}
		
		@Override
		public
		void manipulateSavedInfo()
		{
			
		}
	}

	/**
	 * Saves a list of header strings after the id. The combined and Gantt descriptor subclasses
	 * below add nothing, and CriteriaSectionDescriptor adds one coordinator.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor")
	static
	class PlotSectionDescriptor extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 7104556626730231369L;
		
		private List<String> _headers;
		
		public
		PlotSectionDescriptor()
		{
			
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_headers = (List<String>)in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_headers);
		}
	}

	/**
	 * Same layout as PlotSectionDescriptor, under another class name.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor")
	static
	class CombinedSectionDescriptor extends PlotSectionDescriptor implements Externalizable
	{
		private static final long serialVersionUID = 7762000859656129666L;
		
		public
		CombinedSectionDescriptor()
		{
			
		}
	}

	/**
	 * Appends one CriteriaCoordinator after the header list.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor")
	static
	class CriteriaSectionDescriptor extends PlotSectionDescriptor implements Externalizable
	{
		private static final long serialVersionUID = 5720800093765070227L;
		
		private CriteriaCoordinator _criteria;
		
		public
		CriteriaSectionDescriptor()
		{
			
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_criteria = (CriteriaCoordinator)in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_criteria);
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCombinedSectionDescriptor")
	static
	class GanttCombinedSectionDescriptor extends CombinedSectionDescriptor implements Externalizable
	{
		private static final long serialVersionUID = 38903803L;
		
		public
		GanttCombinedSectionDescriptor()
		{
			
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCriteriaSectionDescriptor")
	static
	class GanttCriteriaSectionDescriptor extends CriteriaSectionDescriptor implements Externalizable
	{
		private static final long serialVersionUID = 890389308390L;
		
		public
		GanttCriteriaSectionDescriptor()
		{
			
		}
	}

	/**
	 * The stream holds the name before the section list, even though the list is declared first. A
	 * raw boolean and a HashMap from section descriptor to criteria model follow.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration")
	static
	class PlotSectionConfiguration extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -982687978904L;
		
		public List<PlotSectionDescriptor> _sections;
		private String _name;
		private boolean _combined;
		private HashMap<PlotSectionDescriptor, CriteriaModel> _customCriteriaModels;
		
		public
		PlotSectionConfiguration()
		{
			
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_name = (String)in.readObject();
			_sections = (List<PlotSectionDescriptor>)in.readObject();
			_combined = in.readBoolean();
			_customCriteriaModels = (HashMap<PlotSectionDescriptor, CriteriaModel>)in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_name);
			out.writeObject(_sections);
			out.writeBoolean(_combined);
			out.writeObject(_customCriteriaModels);
		}
	}

	/**
	 * Appends two raw booleans, the conditional summary coordinators, a third raw boolean and the
	 * display mode after the full PlotSectionConfiguration layout. The _combined, _name and
	 * _userName fields declared here are not read or written by either method.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration")
	static
	class GanttConfiguration extends PlotSectionConfiguration
	{
		private static final long serialVersionUID = -8934890340893453783L;
		
		public boolean _combined = false;
		public boolean _showFullSummary;
		public boolean _showConditionalSummaries;
		public List<CriteriaCoordinator> _conditionalSummaries;
		public boolean _cascadeSummaries;
		public SummarizedJobDisplayMode _summarizedDisplayMode;
		public String _name;
		public String _userName;
		
		public
		GanttConfiguration()
		{
			
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean();
			_conditionalSummaries = (List<CriteriaCoordinator>)in.readObject();
			_cascadeSummaries = in.readBoolean();
			_summarizedDisplayMode = (SummarizedJobDisplayMode)in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeBoolean(_showFullSummary);
			out.writeBoolean(_showConditionalSummaries);
			out.writeObject(_conditionalSummaries);
			out.writeBoolean(_cascadeSummaries);
			out.writeObject(_summarizedDisplayMode);
		}
	}

	/**
	 * A stripe position and a boxed Double offset, so a null offset is kept.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation")
	static
	class GanttAxisLocation implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		StripePosition _position;
		Double _offset;
		
		public
		GanttAxisLocation()
		{
			
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_position = (StripePosition)in.readObject();
			_offset = (Double)in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _position );
			out.writeObject( _offset );
		}
	}

	/**
	 * A section descriptor and an int array. The array travels as one object, together with its
	 * length.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition")
	static
	class StripePosition implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		private PlotSectionDescriptor _sectionDesc;
		private int[] _positionInSection;
		
		public
		StripePosition()
		{
			
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_sectionDesc = (PlotSectionDescriptor)in.readObject();
			_positionInSection = (int[])in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _sectionDesc );
			out.writeObject( _positionInSection );
		}
	}
	
	/**
	 * The tile edge length is an int written with writeObject, so the stream holds an Integer
	 * object. readExternal must cast to Integer and unbox rather than call readInt, and a null
	 * there would throw a NullPointerException.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.FillPattern")
	static
	class FillPattern implements Externalizable
	{
		private static final long serialVersionUID = 4276821909674264281L;
		
		private int _tileEdgeLength;
		private com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern _pattern;

		public
		FillPattern()
		{
			
		}
		
		@Override
		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _tileEdgeLength );
			out.writeObject( _pattern );
		}
		@SuppressWarnings("unused")
		@Override
		public
		void readExternal( ObjectInput in )
		throws IOException,ClassNotFoundException
		{
			_tileEdgeLength = (Integer)in.readObject();
			_pattern = (com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern)in.readObject();
		}
	}

	/**
	 * Saves a Font followed by a raw int shrink size.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$FontItem")
	static
	class FontItem implements Externalizable
	{
        private static final long serialVersionUID = 1L;

        private Font _font;
        private int _shrinkFontSize;
		
        public
        FontItem()
        {
        	
        }
        
		/**
		 * Sets both fields directly and reads nothing. Instances read from a stream use the
		 * no-argument constructor instead.
		 */
		public
		FontItem( Font font, int shrinkFontSize )
		{
			_font = font;
			_shrinkFontSize = shrinkFontSize;
		}

		@Override
		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			out.writeObject( _font );
			out.writeInt( _shrinkFontSize );
		}

		@Override
		public
		void readExternal( ObjectInput in )
		throws IOException,ClassNotFoundException
		{
			_font = (Font)in.readObject();
			_shrinkFontSize = in.readInt();
		}
	}

	/**
	 * Saves one string, written and read as an object.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction")
	static
	class CustomLabelFunction implements Externalizable
	{
		private static final long serialVersionUID = 123878920730298732L;

		@SuppressWarnings("unused")
		private String _propertyChainPassthrough;

		public
		CustomLabelFunction()
		{
			
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_propertyChainPassthrough = (String)in.readObject();
		}

		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{	
			out.writeObject( _propertyChainPassthrough );
		}
	}

	/**
	 * After the id, the stream holds the name, the user name, the label list and an untyped tip
	 * object. The labels point back to this manager. The cast requires the saved list to be a
	 * LinkedList, so any other list type in the stream fails here.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager")
	static
	class LabelManager extends HibernateRoot implements Externalizable 
	{
		private static final long serialVersionUID = 4962534722087445657L;
		
		private LinkedList<LabelConfiguration> labels;
		private Object tipObject;
		private String name;
		private String userName;
		
		public
		LabelManager()
		{
			
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out) 
		throws IOException 
		{
			super.writeExternal( out );
			
			out.writeObject( name );
			out.writeObject( userName );
			out.writeObject( labels );
			
			out.writeObject( tipObject );
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public
		void readExternal(ObjectInput in) 
		throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			
			name = (String)in.readObject();
			userName = (String)in.readObject();
			labels = (LinkedList<LabelConfiguration>)in.readObject();
			
			tipObject = in.readObject();
		}
	}

	/**
	 * Appends the granularity and binning functions as untyped objects after the SpatialPlotState
	 * layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState")
	static
	class HistogramPlotState extends SpatialPlotState implements FileConverter.Convertible
	{
		private static final long serialVersionUID = 4231752076149233400L;

		public Object granularityFunction;
		
		public Object binningFunction;
		
		public HistogramPlotState()
		{
			// SpatialPlotState's constructor has already run at this point and passed this same
			// instance to addConvertible before this call.
			addConvertible( this );
		}

		@Override
		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);

			granularityFunction = in.readObject();
			binningFunction = in.readObject();
		}

		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject(granularityFunction);
			out.writeObject(binningFunction);
		}


		@Override
		public
		void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	}


	/**
	 * Adds no fields and inherits HibernateRoot's methods, so its saved layout is only the Long
	 * id.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction")
	static
	class SumFunction extends HibernateRoot
	{
		private static final long serialVersionUID = 6825472524763858964L;

		public
		SumFunction()
		{
			
		}
	}
	
	/**
	 * Like SumFunction and the weekly, monthly and yearly classes below, it saves only the
	 * inherited id under its own class name.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction")
	static
	class DailyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = -7913119734003589855L;

		public
		DailyTranslationFunction()
		{
			
		}
	}
	
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction")
	static
	class WeeklyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = -3530905242899917127L;
		
		public
		WeeklyTranslationFunction()
		{
			
		}

	}
	
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction")
	static
	class MonthlyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = 814144445366242129L;	

		public
		MonthlyTranslationFunction()
		{
			
		}
	}
	
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction")
	static
	class YearlyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = -7347517161834962810L;

		public
		YearlyTranslationFunction()
		{
			
		}
	}


	/**
	 * Appends one untyped translation function after the HistogramPlotState layout. Its
	 * constructor only runs the inherited registration.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState")
	static
	class ErgonomicPlotState extends HistogramPlotState
	{
		private static final long serialVersionUID = 7623394643040032518L;
		
		public Object translationFunction;
		
		public
		ErgonomicPlotState()
		{
			
		}
		
		@SuppressWarnings("unused")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			
			translationFunction = (Object)in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			
			out.writeObject(translationFunction);
		}

	}

	/**
	 * Stream order is x1, y1, x2, y2, a raw int z, the anchor key, then a raw boolean visible,
	 * which differs from declaration order. The coordinates are untyped, so any saved coordinate
	 * type passes through.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupShape")
	static 
	class MarkupShape implements Externalizable
	{
		private static final long serialVersionUID = -5511880225433516880L;
		
		private Object _anchorKey;
		private Object _x1;
		private Object _x2;
		private Object _y1;
		private Object _y2;
		private int _z;
		private boolean _visible;
		
		public
		MarkupShape()
		{
			
		}
		
		@Override
		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_x1 = in.readObject();
			_y1 = in.readObject();
			_x2 = in.readObject();
			_y2 = in.readObject();
			_z = in.readInt();
			_anchorKey = in.readObject();
			_visible = in.readBoolean();
		}
	
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _x1 );
			out.writeObject( _y1 );
			out.writeObject( _x2 );
			out.writeObject( _y2 );
			out.writeInt( _z );
			out.writeObject( _anchorKey );
			out.writeBoolean( _visible );
		}
	}

	/**
	 * Appends the text, the font and two colours after the MarkupShape layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox")
	static 
	class MarkupTextBox extends MarkupShape
	{
		private static final long serialVersionUID = 1L;
		private String _text;
		private Font _font;
		private Color _foreground;
		private Color _background;
		
		public
		MarkupTextBox()
		{
			
		}
		
		@Override
		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			
			_text = (String)in.readObject();
			_font = (Font)in.readObject();
			_foreground = (Color)in.readObject();
			_background = (Color)in.readObject();
		}

		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject( _text );
			out.writeObject( _font );
			out.writeObject( _foreground );
			out.writeObject( _background );	
		}
	}

	/**
	 * The float line weight is written with writeObject, so it is boxed as Float. readExternal
	 * casts to Float and unboxes, which throws a NullPointerException on a null.
	 */
	@SuppressWarnings("unused")
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupLine")
	static 
	class MarkupLine extends MarkupShape
	{
		private static final long serialVersionUID = 1L;
		
		private float _lineWeight;
		private Color _foregroundColor;
		
		public
		MarkupLine()
		{
			
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_lineWeight = (Float)in.readObject();
			_foregroundColor = (Color)in.readObject();
		}

		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject( _lineWeight );
			out.writeObject( _foregroundColor );
		}
	}

	/**
	 * Boxes the line width in the same way as MarkupLine, then appends the foreground and
	 * background colours.
	 */
	@SuppressWarnings("unused")
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle")
	static 
	class MarkupRectangle extends MarkupShape
	{
		private static final long serialVersionUID = 1L;
		
		private float _lineWidth;
		private Color _foregroundColor;
		private Color _backgroundColor;
		
		public
		MarkupRectangle()
		{
			
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_lineWidth = (Float)in.readObject();
			_foregroundColor = (Color)in.readObject();
			_backgroundColor = (Color)in.readObject();
		}

		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeObject( _lineWidth );
			out.writeObject( _foregroundColor );
			out.writeObject( _backgroundColor );
		}
	}

	/**
	 * Saves a list of shapes and a map from anchor key to shape lists. A shape present in both is
	 * written once and then referred to, so reading restores the same instance in both places.
	 */
	@SuppressWarnings("unused")
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.MarkupState")
	static 
	class MarkupState implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		public List<MarkupShape> _markupShapes;
		public Map<Object, List<MarkupShape>> _anchors;
		
		public
		MarkupState()
		{
			
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_markupShapes = (List<MarkupShape>)in.readObject();
			_anchors = (Map<Object, List<MarkupShape>>)in.readObject();
		}

		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _markupShapes );
			out.writeObject( _anchors );
		}
	}

	/**
	 * Saves one map from legend entry string to Boolean.
	 */
	@SuppressWarnings("unused")
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState")
	static 
	class PlotLegendState implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		public Map<String, Boolean> _inclusionData;
		
		public
		PlotLegendState()
		{
			
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_inclusionData = (Map<String, Boolean>)in.readObject();
		}

		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _inclusionData );
		}
	}

	/**
	 * Saves six raw booleans, the per-type map, then two more raw booleans. readExternal may add
	 * an entry after reading, so the map written back can hold one more key than the one read.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration")
	static
	class ConstraintDisplayConfiguration implements Externalizable
	{
		private static final long serialVersionUID = 8938930839L;
		protected boolean _spatialTypeEnabled;
		protected boolean _temporalTypeEnabled;
		protected boolean _sameResourceTypeEnabled;
		protected boolean _dummyTypeEnabled;
		protected boolean _onlyShowSelectedConstraints;
		protected boolean _highlightSelectedConstraints;
		protected Map< String, SingleConstraintDisplayConfiguration > _configurations;
		protected boolean _showConstraintNotes;
		protected boolean _onlyShowNotesForSelectedConstraints;
		
		public
		ConstraintDisplayConfiguration()
		{
			
		}
		
		@Override
		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_spatialTypeEnabled = in.readBoolean();
			_temporalTypeEnabled = in.readBoolean();
			_sameResourceTypeEnabled = in.readBoolean();
			_dummyTypeEnabled = in.readBoolean();
			_onlyShowSelectedConstraints = in.readBoolean();
			_highlightSelectedConstraints = in.readBoolean();
			_configurations = (Map<String, SingleConstraintDisplayConfiguration>)in.readObject();
			_showConstraintNotes = in.readBoolean();
			_onlyShowNotesForSelectedConstraints = in.readBoolean();
			
			
			// These keys must match the keys in saved maps exactly. The FS entry supplies the
			// colour for the derived entry.
			String FILTER_BRIDGE_CONSTRAINT_TYPE = "filter bridge";
			String FS_RELATION = "FS";
			
			// older saves have no bridge configuration; derive one from the FS configuration
			if( !_configurations.containsKey( FILTER_BRIDGE_CONSTRAINT_TYPE ) )
			{
				// Example: a saved map whose FS entry is red gets a new enabled bridge entry in
				// red, and a map without FS gets blue. The map read above must be non-null and
				// must accept put.
				SingleConstraintDisplayConfiguration fs = _configurations.get( FS_RELATION );
				SingleConstraintDisplayConfiguration bridge = new SingleConstraintDisplayConfiguration();
				bridge._color = ( fs == null ? Color.blue : fs._color );
				bridge._displayString = "Bridge Excluded Tasks";
				bridge._enabled = true;
				
				// Goes into the read map itself, so writeExternal later writes it with the others.
				// A map that already has the key is left exactly as read.
				_configurations.put( FILTER_BRIDGE_CONSTRAINT_TYPE, bridge );
			}

		}
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeBoolean( _spatialTypeEnabled );
			out.writeBoolean( _temporalTypeEnabled );
			out.writeBoolean( _sameResourceTypeEnabled );
			out.writeBoolean( _dummyTypeEnabled );
			out.writeBoolean( _onlyShowSelectedConstraints );
			out.writeBoolean( _highlightSelectedConstraints );
			out.writeObject( _configurations );
			out.writeBoolean( _showConstraintNotes );
			out.writeBoolean( _onlyShowNotesForSelectedConstraints );
		}
	}

	/**
	 * Appends one raw boolean after the ConstraintDisplayConfiguration layout. Its true
	 * initializer is replaced by the saved value.
	 */
	@SuppressWarnings("unused")
	@ConvertedClass("com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration")
	static
	class PertConstraintDisplayConfiguration extends ConstraintDisplayConfiguration
	{
		private static final long serialVersionUID = 1L;
		
		private boolean _intergroupLinksVisible = true;
		
		public
		PertConstraintDisplayConfiguration()
		{
			
		}

		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_intergroupLinksVisible = in.readBoolean();
		}
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
		    super.writeExternal(out);
			out.writeBoolean( _intergroupLinksVisible );
		}
	}

	/**
	 * Appends two raw booleans, right-angle links first and then intergroup visibility. The true
	 * initializers are replaced by the saved values.
	 */
	@SuppressWarnings("unused")
	@ConvertedClass("com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration")
	static
	class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration
	{
		private static final long serialVersionUID = -1289028392083L;
		
		private boolean _rightAngleLinks = true;
		private boolean _intergroupLinksVisible = true;
		
		public
		GanttConstraintDisplayConfiguration()
		{
			
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_rightAngleLinks = in.readBoolean();
			_intergroupLinksVisible = in.readBoolean();
		}
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			out.writeBoolean( _rightAngleLinks );
			out.writeBoolean( _intergroupLinksVisible );
		}
	}

	/**
	 * Stream order is colour, display string, then enabled. ConstraintDisplayConfiguration sets
	 * these private fields directly when it builds the bridge entry, which is allowed because both
	 * classes are nested in the same top-level class.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration")
	static
	class SingleConstraintDisplayConfiguration implements Externalizable
	{
		private static final long serialVersionUID = -21898958590L;
		
		private Color _color;
		private boolean _enabled;
		private String _displayString;
		
		public
		SingleConstraintDisplayConfiguration()
		{
			
		}
		
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_color = (Color)in.readObject();
			_displayString = (String)in.readObject();
			_enabled = in.readBoolean();
		}

		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _color );
			out.writeObject( _displayString );
			out.writeBoolean( _enabled );
		}
	}
	
	/**
	 * Delegates both methods and the copy constructor to AssignmentGroup, so its layout is exactly
	 * the parent's.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup")
	static
	class HistogramAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = 7833968571813575114L;

		public
		HistogramAssignmentGroup()
		{
			
		}
	
		public
		HistogramAssignmentGroup( AssignmentGroup model )
		{
			super( model );
		}
		
		@Override
		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			super.writeExternal( out );
		}
		
		@SuppressWarnings("unused")
		@Override
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
		}
	}
	
	/**
	 * Appends a cross-reference group after the AssignmentPage layout. That group holds a page
	 * reference in turn, and the object stream keeps such cycles finite through back-reference
	 * handles.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage")
	static
	class ErgonomicAssignmentPage extends AssignmentPage
	{
		private static final long serialVersionUID = -2082453060317546804L;

		private ErgonomicAssignmentGroup crossReferenceGroup;
		
		public
		ErgonomicAssignmentPage()
		{
			
		}
	
		public
		void writeExternal( ObjectOutput out )
		throws IOException
		{
			super.writeExternal( out );
			out.writeObject( crossReferenceGroup );
		}
		
		@SuppressWarnings("unused")
		public
		void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			crossReferenceGroup = (ErgonomicAssignmentGroup)in.readObject();
		}
	}
	
	/**
	 * Appends one page reference after the AssignmentGroup layout. It is the other half of the
	 * cycle with ErgonomicAssignmentPage.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup")
	static
	class ErgonomicAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = -5945975910200877387L;

		private ErgonomicAssignmentPage page;
		
		public
		ErgonomicAssignmentGroup()
		{
			
		}
		
		@Override
		@SuppressWarnings("unused")
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			
			page = (ErgonomicAssignmentPage)in.readObject();
		}
		
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			super.writeExternal(out);
			
			out.writeObject(page);
		}
	}

	/**
	 * Saves a name and a list of element representatives.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup")
	static
	class NamedElementGroup implements Externalizable
	{
		private static final long serialVersionUID = -5766594176675720538L;

		private String _name;
		private List< ElementRepresentative > _representatives;

		public
		NamedElementGroup()
		{

		}

		@SuppressWarnings({ "unchecked", "unused" })
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_name = (String)in.readObject();
			_representatives = (List<ElementRepresentative>)in.readObject();
		}

		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _name );
			out.writeObject( _representatives );
		}
	}
	
	/**
	 * Identifies one model element by Identifier, descriptive name and type string, in that stream
	 * order.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative")
	static
	class ElementRepresentative implements Externalizable
	{
		private static final long serialVersionUID = -23890839083903L;
		
		private Identifier _id;
		private String _name;
		private String _type;
		
		public
		ElementRepresentative()
		{
			
		}
		
		public
		ElementRepresentative( Identifier id, String name, String type )
		{
			_id = id;
			_name = name;
			_type = type;
		}
		
		/**
		 * Builds a fresh Identifier and sets its int directly from the wrapper's unique name
		 * value, then takes the name and type from the wrapper. Nothing is read from a stream
		 * here.
		 */
		public 
		ElementRepresentative( GuiModelElementWrapper element )
		{
			_id = new Identifier();
			_id._id = element.getUniqueName().getValue();
			_name = element.getDescriptiveName();
			_type = element.getElementType();
		}
		
		@SuppressWarnings("unused")
		@Override
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_id = (Identifier)in.readObject();
			_name = (String)in.readObject();
			_type = (String)in.readObject();
		}
	
		@Override
		public
		void writeExternal(ObjectOutput out)
		throws IOException
		{
			out.writeObject( _id );
			out.writeObject( _name );
			out.writeObject( _type );
		}
	}
	
	/**
	 * Keeps its points as Point2D objects but saves them as two parallel double arrays, x values
	 * first, then y values.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.element.Polyline")
	static
	class Polyline implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		public List< Point2D > _points = new ArrayList<Point2D>();
		
		public
		Polyline()
		{
		
		}
	
		@Override
		public void writeExternal( ObjectOutput out )
		throws IOException
		{
			// Example: points (1, 2) and (3, 4) become xs = {1, 3} and ys = {2, 4}, each array
			// written as one object. An empty list writes two empty arrays.
			double []xs = new double[ _points.size() ];
			double []ys = new double[ _points.size() ];
			for( int i = 0 ; i < _points.size() ; i++ )
			{
				xs[i] = _points.get(i).getX();
				ys[i] = _points.get(i).getY();
			}
			out.writeObject( xs );
			out.writeObject( ys );
		}

		@SuppressWarnings("unused")
		@Override public 
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException 
		{
			double []xs = (double[])in.readObject();
			double []ys = (double[])in.readObject();
			
			// Stops at the shorter array, so xs of length 3 with ys of length 2 gives two points.
			// Points are appended to the list created by the field initializer, which has already
			// run in the constructor.
			for( int i = 0 ; i < xs.length && i < ys.length ; i++ )
			{
				_points.add( new Point2D.Double( xs[i], ys[i] ) );
			}
		}
	}

	/**
	 * Stream order starts with the raw int id, then the type name, scheduling mode, parameter map,
	 * classification, strength and exception. The -1 and null initializers are replaced by the
	 * saved values.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.guidelines.Guideline")
	static
	class Guideline implements Externalizable
	{
		public static final long serialVersionUID = 7606288347195057122L;

		private String _savedTypeName;
		private Object _strength;
		private Object _exception = null;
		private int _id = -1;
		private Object _schedulingMode;
		private Classification _classification = null;

		Map< String, Object > _savedParameters;
	
		public
		Guideline()
		{

		}
		
		@Override
		@SuppressWarnings({ "unused", "unchecked" })
		public
		void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
		{
			_id = in.readInt();
			_savedTypeName = (String)in.readObject();
			_schedulingMode = in.readObject();
			_savedParameters = (Map<String, Object>)in.readObject();
			_classification = (Classification)in.readObject();
			_strength = in.readObject();
			_exception = in.readObject();
		}

		@Override
		public
		void writeExternal( ObjectOutput out )
		throws IOException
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

	// only used to read saved state; formatting and parsing are not supported
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat")
	static
	class GlobalDateFormat_Serializable extends DateFormat
	{
		private static final long serialVersionUID = 7006303101497212338L;
		
		/**
		 * Read through default serialization, which fills this field and the DateFormat fields by
		 * name from the stream. The public constructor is not run during that reading.
		 */
		private DateFormat _backingFormat;
		
		public
		GlobalDateFormat_Serializable()
		{
			
		}
		
		@Override
		public
		StringBuffer format( Date date, StringBuffer toAppendTo, FieldPosition fieldPosition )
		{
			// DateFormat.format(Date) delegates to this method, so every formatting call on an
			// instance fails. The object can still be held and written back.
			throw new UnsupportedOperationException();
		}
		
		@Override
		public
		Date parse( String source, ParsePosition pos )
		{
			throw new UnsupportedOperationException();
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat")
	static
	class AlternativeParserDateFormat_Serializable extends SimpleDateFormat
	{
		private static final long serialVersionUID = 3387608207637278081L;
		
		/**
		 * Filled by SimpleDateFormat's default serialization from the saved field of the same
		 * name, not by this initializer, because reading does not run this class's constructor.
		 */
		private final List< SimpleDateFormat > _parsers = new ArrayList< SimpleDateFormat >();
		
		public
		AlternativeParserDateFormat_Serializable()
		{
			
		}
	}
}
