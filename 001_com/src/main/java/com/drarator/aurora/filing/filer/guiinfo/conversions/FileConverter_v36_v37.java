/*
 * Declares, inside FileConverter_v36_v37, one nested type per @ConvertedClass annotation. Each
 * type reads and writes a saved object's fields through Java's Externalizable or Serializable
 * hooks. Each readExternal consumes exactly what its writeExternal produces, in the same order and
 * with the same primitive or object calls, because the stream holds no field names. Most
 * subclasses handle their parent's block first through super, so base data such as HibernateRoot's
 * Long id or UIPluginState's two strings leads their record. Nested objects go through
 * writeObject, so one readObject call pulls in a whole subtree, including back-references between
 * related objects. Several types pass themselves to the inherited addConvertible and expose a
 * manipulateSavedInfo hook, and PrinterSettings and UISessionState route data through AuroraUtil's
 * exception-safe partition helpers with the inherited _currentNameMap.
 */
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
 * Holds only nested types. Each nested Externalizable class needs a public no-argument constructor
 * because the stream creates the object through it before calling readExternal. Field initializers
 * and instance blocks therefore run first, and the stream data then overwrites whatever they set.
 */
public class FileConverter_v36_v37 extends FileConverter{
	
	/**
	 * The stream layout is a raw int, then the positions list, then the PosOption constant.
	 * Externalizable records carry no field names, so readExternal must keep exactly the sequence
	 * writeExternal uses.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.prgOthr.ControlCodeRequest")
	static class ControlCodeRequest implements Externalizable
	{
		/**
		 * Enum constants travel by name in Java serialization. Reordering these constants leaves
		 * stored records readable, but renaming one makes any record holding the old name fail to
		 * read.
		 */
		public enum PosOption
		{
			NONE,
			ALL,
			SELECT
		}
		
		private int _controlCodeName;
		private List<PersistentPosition> _selPositions;
		private PosOption _selectedOption;
		
		private static final long serialVersionUID = -792862783022647397L;

		public ControlCodeRequest()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_controlCodeName = in.readInt();
			// The list cast is unchecked for its element type. A list holding other objects still
			// reads here and only fails later, when an element is used as a PersistentPosition.
			_selPositions = (List<PersistentPosition>) in.readObject();
			_selectedOption = (PosOption) in.readObject();
		}
	
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeInt(_controlCodeName);
			out.writeObject(_selPositions);
			out.writeObject(_selectedOption);
		}
	}

	/**
	 * Adds no stored fields of its own, so its record is just the PropertyMap written by
	 * DefaultScheduleDefinition. The methods below operate on that inherited map.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultPlotDefinition")
	static class DefaultPlotDefinition extends BroadcastingScheduleDefinition implements PlotDefinitionProperties, Cloneable
	{
		static final long serialVersionUID = -6615425892661366244L;
		
		public DefaultPlotDefinition()
		{
			
		}
		
		/**
		 * Converts the caller's model ElementProperty into this file's nested ElementProperty by
		 * copying name, type, aggregate switch, value and flags. It stores the copy under the
		 * property's name, replacing any entry with that name, and returns the argument rather
		 * than the copy. _propertyMap and its inner _properties map must both be non-null, or the
		 * put throws NullPointerException.
		 */
		public com.drarator.aurora.model.ElementProperty setProperty( com.drarator.aurora.model.ElementProperty prop )
		{
			ElementProperty propCopy = new ElementProperty( prop.getName(), prop.getType(), prop.isAggregate(),
					prop.getValue(), prop.getFlags() );
			_propertyMap._properties.put( prop.getName(), propCopy );
			return prop;
		}
		
		/**
		 * Builds a fresh definition instead of using Object.clone, and carries over only the
		 * property map through PropertyMap.clone. A null map stays null in the copy. The override
		 * declares no CloneNotSupportedException, so callers need no try block.
		 */
		public DefaultPlotDefinition clone()
		{
			DefaultPlotDefinition def = new DefaultPlotDefinition();
			
			if( _propertyMap != null )
			{
				def._propertyMap = _propertyMap.clone();
			}
			
			return def;
		}
		
		/**
		 * Delegates to DefaultScheduleDefinition, whose override is empty, so the hook changes
		 * nothing for this type.
		 */
		public void manipulateSavedInfo()
		{
			super.manipulateSavedInfo();
		}
	}

	/**
	 * The record is first, then second, each written as a full object, so either may be null. Pair
	 * does not override equals or hashCode, so when pairs serve as map keys in FileInfo, lookups
	 * match by object identity only.
	 */
	@ConvertedClass("com.drarator.aurora.util.Pair")
	static class Pair<T,R> implements Externalizable
	{
		private T first;
		private R second;
		
		private static final long serialVersionUID = -8077011947916753062L;
	
		public Pair()
		{
	        super();  
	    }
	    
	    public void writeExternal(ObjectOutput out) 
	            throws IOException {
	        out.writeObject(first);
	        out.writeObject(second);
	    }
	        
	    public void readExternal(ObjectInput in) 
	            throws IOException, ClassNotFoundException {
	        first = (T) in.readObject();
	        second = (R) in.readObject();
	    }
	}

	/**
	 * The record is a single Map object from property name to ElementProperty. LinkedPropertyMap
	 * reuses this layout unchanged, and DefaultScheduleDefinition stores one of these as its whole
	 * record.
	 */
	@ConvertedClass("com.drarator.aurora.model.PropertyMap")
	static class PropertyMap implements Externalizable, Cloneable
	{
		/**
		 * Hash Map of named properties (name -> prop)
		 */
		Map<String, ElementProperty> _properties;

		public static final long serialVersionUID = 1972854960L;
		
		/**
		 * Blank constructor needed by java.io.Externalizable
		 */
		public PropertyMap()
		{
			
		}
		
		/**
		 * Part of the java.io.Externalizable interface.  Used to serialize the object
		 * to an persistant store.
		 *			
		 * @param	stream The ObjectOutput stream used to serialize the class
		 *
		 */
		public void writeExternal( ObjectOutput stream ) throws IOException 
		{
			stream.writeObject(_properties);
		}
		
		/**
		 * Part of the java.io.Externalizable interface.  Used to reconstruct
		 * a PropertyMap object from an persistant store.
		 *
		 * @param	stream The ObjectInput stream used to reconstruct the class
		 *
		 */
		public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException 
		{
			_properties = (Map<String,ElementProperty>)stream.readObject();
		}
		
		/**
		 * Clones the PropertyMap
		 *
		 * @return	A copy of the object
		 *
		 */
		public PropertyMap clone()
		{
			PropertyMap propMap = new PropertyMap();

			// The copy gets its own map only when this one has a map, built through
			// MasterCloner.clone. A map that is null here leaves the copy's map null too.
			if( this._properties != null )
			{
				propMap._properties = MasterCloner.clone(_properties);
			}

			return propMap;
		}
	}
	
	/**
	 * Like the other enums in this file, the constants are matched by name when streamed, so their
	 * order does not affect stored data. QueryFilter keeps its relation as a plain String, not as
	 * a constant of this type.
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
	 * The stream order differs from the field declaration order. Description, status, type and
	 * model attributes come first, then the save stamp and its user fields, the time zone, the
	 * scheduled switch, the three counts, the line-number map, the program and the two pair-keyed
	 * calendar maps. ModelInfo appends its own fields after this whole block.
	 */
	@ConvertedClass("com.drarator.aurora.filing.filer.FileInfo")
	static class FileInfo implements Externalizable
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
		private Map<Pair<Integer, Integer>, Set<String>> _controlStationLineNumbers;
		private String _program;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchCreateModTimes;
		private Map<Pair<Integer, Integer>, ShaiCalendar> _batchUpdateModTimes;
		private String _timeZone;
		// List<Pair<AttributeName, AttributeValue>>
		private List<Pair<String, String>> _modelAttributes;
	
		public FileInfo()
		{
			
		}
		
		/**
		 * Part of the java.io.Externalizable interface.  Used to reconstruct
		 * a File Info object from an persistant store.
		 *
		 * @param in The ObjectInput stream used to reconstruct the class
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			// Every field here is read as a full object, so a null written for any of them comes
			// back as null. The Boolean and Integer wrapper types allow that where a primitive
			// field would fail on unboxing.
			_description = (String) in.readObject();
			_fileStatus = (String) in.readObject();
			_fileType = (String) in.readObject();
			// The model attributes are read fourth, right after the file type, to match
			// writeExternal. Moving this line would shift every later field and break the casts
			// that follow.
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
		
		/**
		 * Part of the java.io.Externalizable interface.  Used to serialize the object
		 * to a persistant store.
		 *
		 * @param stream The ObjectOutput stream used to serialize the class
		 */
		public void writeExternal(ObjectOutput stream) throws IOException 
		{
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
	 * Extends FileInfo's record: the FileInfo block comes first through super, then the name, the
	 * model id, the id counter and the current users list, all as objects.
	 */
	@ConvertedClass("com.drarator.aurora.database.ModelInfo")
	static class ModelInfo extends FileInfo
	{
		private static final long serialVersionUID = -5513771332751214725L;
		
	    private Long modelId;
	    
	    private String name;
	    
	    // counter that tracks current number of issued ids
	    private Integer idDispenserCounter;
	    
	    private List<String> currentUsers;

		public ModelInfo()
		{
			
		}
	
	    /**
		 * Part of the java.io.Externalizable interface.  Used to serialize the object
		 * to an persistant store.
		 *
		 * @param out The ObjectOutput stream used to serialize the class
		 */
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			// The name is written before modelId even though modelId is declared first.
			// readExternal reads them in this same order.
			out.writeObject(name);
			out.writeObject(modelId);
			out.writeObject(idDispenserCounter);
			out.writeObject(currentUsers);
		}
		
		/**
		 * Part of the java.io.Externalizable interface.  Used to reconstruct
		 * a ModelInfo object from an persistant store.
		 *
		 * @param in The ObjectInput stream used to reconstruct the class
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			name = (String) in.readObject();
			modelId = (Long) in.readObject();
			idDispenserCounter = (Integer) in.readObject();
			currentUsers = (List <String>) in.readObject();
		}	
	}

	/**
	 * The record is three nested preference objects in a fixed order. Each is itself
	 * Externalizable, so its own layout appears inline inside this one.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.UserPreferences")
	static class UserPreferences implements Externalizable
	{
		private static final long serialVersionUID = -1589661450186064948L;
		
		private SelectedPreferences selectedPrefs;
		private PassivePreferences passivePrefs;
		private AnalysisPreferences analysisPrefs;
		
		public UserPreferences()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( selectedPrefs );
			out.writeObject( passivePrefs );
			out.writeObject( analysisPrefs );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			selectedPrefs = (SelectedPreferences) in.readObject();
			passivePrefs = (PassivePreferences) in.readObject();
			analysisPrefs = (AnalysisPreferences) in.readObject();
		}
	}

	/**
	 * The two strategy values go as objects, the two frequencies as raw ints and the calendric
	 * switch as a raw boolean. Raw primitives have fixed width and cannot be null, so these calls
	 * must stay in exactly this order on both sides.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.SelectedPreferences")
	static class SelectedPreferences implements Externalizable
	{
		private static final long serialVersionUID = 299345328643993672L;
		
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy saveDestination;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy loadSource;
		private int schedulingProgressFrequency;
		private int schedulingUpdateFrequency;
		private boolean capacityEditorCalendric;
		
		public SelectedPreferences()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( saveDestination );
			out.writeObject( loadSource );
			out.writeInt( schedulingProgressFrequency );
			out.writeInt( schedulingUpdateFrequency );
			out.writeBoolean( capacityEditorCalendric );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			saveDestination = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			loadSource = (com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy) in.readObject();
			schedulingProgressFrequency = in.readInt();
			schedulingUpdateFrequency = in.readInt();
			capacityEditorCalendric = in.readBoolean();
		}
	}

	@ConvertedClass("com.drarator.aurora.util.preferences.PassivePreferences")
	static class PassivePreferences implements Externalizable
	{
		private static final long serialVersionUID = -8006836360296418516L;
		
		private List<RecentFile> _recentFiles;
		private Rectangle _windowBounds;
		private boolean _maximized;
		private Map<String,String> _defaultDirectories = Maps.newHashMap();
	
		public PassivePreferences()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _recentFiles );
			out.writeObject( _defaultDirectories );
			out.writeObject( _windowBounds );
			out.writeBoolean( _maximized );
		}
		
		/**
		 * _defaultDirectories is not read here, so after readExternal it holds the empty map
		 * created by its field initializer. The recent files, the window bounds and the maximized
		 * flag are taken in that order.
		 */
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_recentFiles = (List<RecentFile>) in.readObject();
			_windowBounds = (Rectangle) in.readObject();
			_maximized = in.readBoolean();
		}
	}

	/**
	 * Carries no data because both methods are empty. An instance that was written therefore reads
	 * back as an empty instance, and its record consists only of the class information.
	 */
	@ConvertedClass("com.drarator.aurora.util.preferences.AnalysisPreferences")
	static class AnalysisPreferences implements Externalizable
	{
		private static final long serialVersionUID = 1;
		
		public AnalysisPreferences()
		{
		
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			
		}
	}

	/**
	 * Uses default Serializable field handling rather than Externalizable, so values are matched
	 * by field name and type. Renaming _fileName or _strategy, or changing their types, changes
	 * what a stored record yields.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.RecentFile")
	static class RecentFile implements Serializable
	{
		private static final long serialVersionUID = 5117906655823120L;
		
		private String _fileName;
		private com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy _strategy;
		
		public RecentFile()
		{
			// default constructor needed for freezing.
		}
	}

	/**
	 * The print attribute set goes through AuroraUtil's exception-safe partition helpers together
	 * with _currentNameMap, and the service name follows as a plain object. The read side must use
	 * the matching helper so that the later readObject starts at the right place.
	 */
	@ConvertedClass("com.drarator.aurora.ui.printing.PrinterSettings")
	static class PrinterSettings implements Externalizable
	{
		private static final long serialVersionUID = 1;
		
		PrintRequestAttributeSet _printAttributes = null;
		String _printServiceName = null;
		
		public PrinterSettings()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			AuroraUtil.writeToExceptionSafePartition( out, _printAttributes, _currentNameMap );
			out.writeObject( _printServiceName );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
		    // Throwables handed to caughtExceptions by the helper are only printed, not rethrown.
		    // Whatever the helper returned is kept in _printAttributes, and the service name is
		    // still read afterwards.
		    List<Throwable> caughtExceptions = new ArrayList<>();
			_printAttributes = (PrintRequestAttributeSet) AuroraUtil.readFromExceptionSafePartition( in, _currentNameMap, caughtExceptions );
		    for( Throwable exc : caughtExceptions )
		    {
		        exc.printStackTrace();
		    }
			_printServiceName = (String) in.readObject();
		}
	}

	/**
	 * The record holds only the nested PrinterSettings. super is not called, so no HibernateRoot
	 * id from UIStatePacket is written or read for this packet.
	 */
	@ConvertedClass("com.drarator.aurora.ui.printing.PrinterSettingsStatePacket")
	static class PrinterSettingsStatePacket extends UIStatePacket
	{
		private static final long serialVersionUID = 3584330431765400510L;
	
		private PrinterSettings _defaultPrinterSettings;
	
		public PrinterSettingsStatePacket()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_defaultPrinterSettings = (PrinterSettings) in.readObject();
		}
	
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _defaultPrinterSettings );
		}
	}

	/**
	 * The record is the HibernateRoot id, the name, the user name, an int count and then that many
	 * packets. Each packet is written and read through AuroraUtil's exception-safe partition
	 * helpers, which share one list for caught throwables.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.UISessionState")
	static class UISessionState extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -7310059376976808227L;
		
		/**
		 * The list is final and created empty, so readExternal appends to it. A fresh instance
		 * from the stream therefore ends up holding exactly the packets read.
		 */
		private final List<UIStatePacket> _sessionPackets = new ArrayList<>();
		private String _name;
		private String _userName;
	
		public UISessionState()
		{
			
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_name = (String) in.readObject();
			_userName = (String) in.readObject();
			// The count comes first so the reader knows how many partitions to consume, and
			// writeExternal writes size() before its loop to match. For example, two packets give
			// the int 2 followed by two partitions.
			int sessionPacketsSize = in.readInt();
			List<Throwable> caughtExceptions = Lists.newArrayList();
			for( int i=0; i<sessionPacketsSize; i++ )
			{
				UIStatePacket packet = (UIStatePacket) AuroraUtil.readFromExceptionSafePartition( in, _currentNameMap, caughtExceptions );
				_sessionPackets.add( packet );
			}
			
			// Collected throwables are printed after the loop rather than thrown. The method
			// therefore returns normally with every value the helper produced already in the list.
			for( Throwable caught : caughtExceptions )
			{
			    caught.printStackTrace();
			}
		}
	
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _name );
			out.writeObject( _userName );
			out.writeInt( _sessionPackets.size() );
			for( UIStatePacket packet : _sessionPackets )
			{
				AuroraUtil.writeToExceptionSafePartition( out, packet, _currentNameMap );
			}
		}
	}

    /**
     * The record is the element representative, then the list of point entries, then the list of
     * polyline entries, each as one object.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData")
	static class PersistentGuiActivityData implements Externalizable
    {
		private static final long serialVersionUID = -5150861440018658538L;
		
		ElementRepresentative id;
        List<PointEntry> points;
        List<PolylineEntry> polylines;
        
        public PersistentGuiActivityData()
        {
        	
        }
        
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(id);
			out.writeObject(points);
			out.writeObject(polylines);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			id = (ElementRepresentative) in.readObject();
			points = (List<PointEntry>) in.readObject();
			polylines = (List<PolylineEntry>) in.readObject();
		}
    }

    /**
     * _qualifier may be any object and _point is a double array. Both travel as objects, so either
     * may be null.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PointEntry")
	static class PointEntry implements Externalizable
	{
		private static final long serialVersionUID = 8398902820982L;
		
		public Object _qualifier;
		public double[] _point;
	
		public PointEntry()
		{
			
		}

		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_qualifier);
			out.writeObject(_point);
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_qualifier = in.readObject();
			_point = (double[]) in.readObject();
		}
	}
	
    /**
     * The stream order is source qualifier, target representative, target qualifier and polyline,
     * which is not the declaration order. Both methods must keep the same sequence.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.persistence.PersistentGuiActivityData$PolylineEntry")
	static class PolylineEntry implements Externalizable
	{
		private static final long serialVersionUID = -32837370398379L;
		
		private ElementRepresentative _targetRep;
		private Object _sourceQualifier;
		private Polyline _polyline;
		private Object _targetQualifier;

		public PolylineEntry()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException 
		{
			_sourceQualifier = in.readObject();
			_targetRep = (ElementRepresentative) in.readObject();
			_targetQualifier = in.readObject();
			_polyline = (Polyline) in.readObject();
		}
	
		public void writeExternal( ObjectOutput out ) throws IOException 
		{
			out.writeObject( _sourceQualifier );
			out.writeObject( _targetRep );
			out.writeObject( _targetQualifier );
			out.writeObject( _polyline );
		}
	}

    /**
     * Points are never written as Point2D objects. writeExternal splits them into two parallel
     * double arrays of x and y values, and readExternal rebuilds Point2D.Double objects from them.
     */
    @ConvertedClass("com.drarator.aurora.ui.logic.element.Polyline")
	static class Polyline implements Externalizable
	{
		private static final long serialVersionUID = 1;
	
		public List<Point2D> _points = new ArrayList<>();
		
		public Polyline()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			// Both arrays are sized to the point count and filled index by index. For example,
			// points (1,2) and (3,4) become xs = {1,3} and ys = {2,4}.
			double[] xs = new double[_points.size()];
			double[] ys = new double[_points.size()];
			for( int i=0; i<_points.size(); i++ )
			{
				xs[i] = _points.get(i).getX();
				ys[i] = _points.get(i).getY();
			}
			out.writeObject( xs );
			out.writeObject( ys );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			double[] xs = (double[]) in.readObject();
			double[] ys = (double[]) in.readObject();
	
			// Pairs values only up to the shorter array, so extra values in the longer one are
			// dropped. For example, xs of length 3 with ys of length 2 yields two points. Points
			// are appended to _points, which starts empty in a new instance.
			for (int i = 0; i < xs.length && i < ys.length; i++)
			{
				_points.add( new Point2D.Double( xs[i], ys[i] ));
			}
		}
	}

    /**
     * This is the base record for the plugin and tab states here: the class name, then the tab
     * title. Every subclass calls super first, so these two strings open each of their records.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState")
	static class UIPluginState implements Externalizable
	{
		private static final long serialVersionUID = 3382707703367559707L;
		
		public String _className;
		public String _tabTitle;
	
		public UIPluginState()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_className);
			out.writeObject(_tabTitle);
		}
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{	
			_className = (String) in.readObject(); 
			_tabTitle = (String) in.readObject();
		}
	}

    /**
     * After the UIPluginState strings come criteria, the label manager, the definition, markup,
     * printer settings, the legend state and the domain-specific list. Printer settings are
     * written before the legend state even though they are declared after it.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState")
	static class SchedulingPlotState extends UIPluginState {
		private static final long serialVersionUID = -4793816713699165983L;
		
		public CriteriaModel _criteria;
		public LabelManager _manager = null;
		public DefaultPlotDefinition _definition = null;
		
		protected MarkupState _markupState;
		protected PlotLegendState _plotLegendState;
		protected List<Externalizable> _domainSpecificStates;
		protected PrinterSettings _printerSettings = null;
	
		public SchedulingPlotState()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_criteria = (CriteriaModel) in.readObject();
			_manager = (LabelManager) in.readObject();	
			_definition = (DefaultPlotDefinition) in.readObject();
			_markupState = (MarkupState) in.readObject();
			_printerSettings = (PrinterSettings) in.readObject();
			_plotLegendState = (PlotLegendState) in.readObject();
			_domainSpecificStates = (List<Externalizable>) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_criteria);
			out.writeObject(_manager);
			out.writeObject(_definition);
			out.writeObject(_markupState);
			out.writeObject(_printerSettings);
			out.writeObject(_plotLegendState);
			out.writeObject(_domainSpecificStates);
		}
	}

	/**
	 * The record is the HibernateRoot id followed by the markup state.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.plot.decorators.MarkupFooterPlotState")
	static class MarkupFooterPlotState extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		public MarkupState _markupState;
	
		public MarkupFooterPlotState()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_markupState = (MarkupState) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _markupState );
		}
	
		
	}

	/**
	 * Declares no constructor, so Java supplies the public no-argument one that Externalizable
	 * needs. Its record is the base strings followed by a list of nested states, and each nested
	 * state carries its own complete layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.CompositeTabState")
	public static class CompositeTabState extends UIPluginState
	{
		private static final long serialVersionUID = 1;
		
		public List<UIPluginState> _states;
		
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal( out );
			out.writeObject( _states );
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_states = (List<UIPluginState>) in.readObject();
		}
	}

    /**
     * Appends to SchedulingPlotState's record: activity data, the x and y scales, the all-flows
     * switch, a halo criteria model and its sync switch, the minimum context depth, the current
     * flows, and then the constraint and section configurations.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.PertPlotState")
	static class PertPlotState extends SchedulingPlotState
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
        
        public PertPlotState()
        {
        	
        }
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_activityData = (List<PersistentGuiActivityData>) AuroraUtil.cast(in.readObject());
			// Raw doubles, booleans and an int are interleaved with objects here. The exact
			// sequence of readDouble, readBoolean and readInt calls must mirror writeExternal, or
			// every later value is misread.
			_xScale = in.readDouble();
			_yScale = in.readDouble();
			_allFlows = in.readBoolean();
			_haloCriteriaModel = (CriteriaModel) in.readObject();
			_haloCmIsSynched = in.readBoolean();
			_minContextDepth = in.readInt();
			// The current flows come before the constraint configuration in the stream even though
			// they are declared last. Both are passed through AuroraUtil.cast like the activity
			// data above.
			_currentFlows = (List<ElementRepresentative>) AuroraUtil.cast( in.readObject() );
			_constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
	        _sectionConfiguration = (PlotSectionConfiguration) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _activityData );
			out.writeDouble( _xScale );
			out.writeDouble( _yScale );
			out.writeBoolean( _allFlows );
			out.writeObject( _haloCriteriaModel );
			out.writeBoolean( _haloCmIsSynched );
			out.writeInt( _minContextDepth );
			out.writeObject( _currentFlows );
			out.writeObject( _constraintConfiguration );
	        out.writeObject( _sectionConfiguration );
		}
    }
    
	/**
	 * Appends only the groupings list, after the complete PertPlotState record.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.BoeingPertPlotState")
    static class BoeingPertPlotState extends PertPlotState {
		private static final long serialVersionUID = -1655232784990119937L;

		public List<PersistentEntityGrouping> _groupings;
    	
    	public BoeingPertPlotState()
    	{
    		
    	}

    	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			
			_groupings = (List<PersistentEntityGrouping>) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			
			out.writeObject( _groupings );
		}
	}
    
    /**
     * The record is one map from Identifier to Integer. Identifier overrides neither equals nor
     * hashCode here, so keys in the read map match by object identity.
     */
    @ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData")
    static class EntityGroupingData implements Externalizable
    {
		private static final long serialVersionUID = -990429233880543233L;
		
		private Map<Identifier, Integer> _groupMap;
    	
    	public EntityGroupingData()
    	{
    		
    	}
    	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_groupMap = (Map<Identifier, Integer>) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject( _groupMap );
		}
	}

	/**
	 * The representative goes as an object and the group id as a raw int.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.pert.logic.PersistentEntityGrouping")
	static class PersistentEntityGrouping implements Externalizable
    {
		private static final long serialVersionUID = 1;
		
		public ElementRepresentative _elementRep;
		public int _groupId;
	
		public PersistentEntityGrouping()
		{
		
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject( _elementRep );
			out.writeInt( _groupId );
		}
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_elementRep = (ElementRepresentative) in.readObject();
			_groupId = in.readInt();
		}
	}

    /**
     * The record is the HibernateRoot id, the name, the user name, the linked list of label
     * configurations and a tip object. Each LabelConfiguration writes this manager back, and Java
     * serialization turns that into a back-reference rather than a second copy.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelManager")
	static class LabelManager extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 4962534722087445657L;
		
		private LinkedList<LabelConfiguration> labels;
		private Object tipObject;
		private String name;
		private String userName;
	
		public LabelManager()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( name );
			out.writeObject( userName );
			out.writeObject( labels );
			out.writeObject( tipObject );
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			name = (String) in.readObject();
			userName = (String) in.readObject();
			labels = (LinkedList<LabelConfiguration>) in.readObject();
			tipObject = in.readObject();
		}
	}
	
	/**
	 * After the id, the owning manager comes first. Then follow four raw doubles for position and
	 * size, the function objects, the two alignments, the font items, the wrap mode and its
	 * parameter.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration")
	static class LabelConfiguration extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -9136545327678213592L;
		
		private double x;
		private double y;
		private double width;
		private double height;
		private List<Object> fnObjects;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment align;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment valign;
		
		private LabelManager manager;
		
		private List<FontItem> _fontItems;
		private com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap _lineWrap;
		private Object _lineWrapParameter;
	
		public LabelConfiguration()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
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
			out.writeObject( _fontItems );
			out.writeObject( _lineWrap );
			out.writeObject( _lineWrapParameter );
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			// When this configuration sits in its manager's list, this read returns the manager
			// instance that is already being read. The stream records that object's handle before
			// its readExternal runs.
			manager = (LabelManager) in.readObject();
			x = in.readDouble();
			y = in.readDouble();
			width  = in.readDouble();
			height = in.readDouble();
			fnObjects = (List<Object>) in.readObject();
			align     = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment) in.readObject();
			valign    = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment) in.readObject();
			_fontItems = (List<FontItem>) in.readObject();
			_lineWrap = (com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap) in.readObject(); 
			_lineWrapParameter = in.readObject(); 
		}
	}

    /**
     * The record is one map from string keys to Boolean values, so an individual value may be
     * null.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.PlotLegendState")
	static class PlotLegendState implements Externalizable
	{
		private static final long serialVersionUID = 1;
		
		public Map<String, Boolean> _inclusionData;
	
		public PlotLegendState()
		{
			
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
     * The record is six raw booleans, the map of single configurations, then two more booleans.
     * Subclasses append their own booleans after all nine items.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration")
	static class ConstraintDisplayConfiguration implements Externalizable
    {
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
		
		public ConstraintDisplayConfiguration()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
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

		public void writeExternal( ObjectOutput out ) throws IOException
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

    @ConvertedClass("com.drarator.aurora.ui.plugins.pert.constraints.PertConstraintDisplayConfiguration")
    static class PertConstraintDisplayConfiguration extends ConstraintDisplayConfiguration
	{
		private static final long serialVersionUID = 1;
		
		private boolean _intergroupLinksVisible;
		
		{
			// The instance block sets the default to true before readExternal runs. A freshly
			// built instance therefore starts at true, and the stream value then replaces it.
			_intergroupLinksVisible = true;
		}
		
		public PertConstraintDisplayConfiguration()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			_intergroupLinksVisible = in.readBoolean();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			super.writeExternal( out );
			out.writeBoolean( _intergroupLinksVisible );
		}
	}

    /**
     * The colour and display string go as objects, then the enabled switch. This order differs
     * from the declaration, where the switch sits between them.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.constraints.ConstraintDisplayConfiguration$SingleConstraintDisplayConfiguration")
	static class SingleConstraintDisplayConfiguration implements Externalizable
    {
		private static final long serialVersionUID = -21898958590L;
	
		private Color _color;

		private boolean _enabled;
		private String _displayString;
		
		public SingleConstraintDisplayConfiguration()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_color = (Color)  in.readObject();
			_displayString = (String) in.readObject();
			_enabled = in.readBoolean();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _color );
			out.writeObject( _displayString );
			out.writeBoolean( _enabled );
		}
    }

    @ConvertedClass("com.drarator.boeing.ui.plugins.gantt.constraints.BoeingGanttConstraintLayer$GanttConstraintDisplayConfiguration")
	static class GanttConstraintDisplayConfiguration extends ConstraintDisplayConfiguration
	{
		private static final long serialVersionUID = -1289028392083L;
		
		private boolean _rightAngleLinks;
        private boolean _intergroupLinksVisible;

		{
			// Both switches default to true here. readExternal then overwrites them with the two
			// booleans that follow the base ConstraintDisplayConfiguration record.
			_rightAngleLinks = true;
            _intergroupLinksVisible = true;
		}
		
		public GanttConstraintDisplayConfiguration()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			_rightAngleLinks = in.readBoolean();
            _intergroupLinksVisible = in.readBoolean();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			super.writeExternal( out );
			out.writeBoolean( _rightAngleLinks );
            out.writeBoolean( _intergroupLinksVisible );
		}
	}

    /**
     * The record is a raw double followed by an enum constant carried as an object.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TemporalScale")
	static class TemporalScale implements Externalizable
    {
		private static final long serialVersionUID = 1;
		
		private double _pixels;
		private com.drarator.aurora.ui.plugins.plot.logic.TemporalScale.Unit _per;
		
		public TemporalScale()
		{
			
		}
		
        /**
       	 * Write the TemporalScale object to the given stream.
       	 * @param out	Stream to write the object to.
       	 * @exception	java.io.IOException Thrown if the stream can't
       	 *		be written to.
       	 * @see		java.io.Externalizable
       	 */
       	public void writeExternal(ObjectOutput out) throws IOException 
       	{
       		out.writeDouble(_pixels);
       		out.writeObject(_per);
       	}
       		
       	/**
       	 * Read the TemporalScale object from the given stream.
       	 * @param in Stream containing the persistant representation of the 
       	 * 		TemporalScale object.
       	 * @exception java.io.IOException Thrown if the stream can't
       	 * 		be read.
       	 * @see java.io.Externalizable
       	 */
       	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
       	{
        	_pixels = in.readDouble();
        	_per = (com.drarator.aurora.ui.plugins.plot.logic.TemporalScale.Unit) in.readObject();
        }
    }

	/**
	 * The record is the SchedulingPlotState record followed by one TemporalScale object.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState")
	static class TemporalPlotState extends SchedulingPlotState
	{
		private static final long serialVersionUID = 5410140249579880258L;
		
		public TemporalScale _scale;
		
		public TemporalPlotState()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
	        _scale = (TemporalScale) in.readObject();
	    }
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _scale );
		}
	}

	/**
	 * Extends SpatialPlotState, so its record is the whole SchedulingPlotState, TemporalPlotState
	 * and SpatialPlotState chain, followed by the header markup state.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.barchart.logic.BarchartPlotState")
	static class BarchartPlotState extends SpatialPlotState
	{
		private static final long serialVersionUID = -278297297292702827L;
		
		public MarkupState _headerMarkupState;
		
		public BarchartPlotState()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal(in);
			_headerMarkupState = (MarkupState) in.readObject();
			// _definition is declared as DefaultPlotDefinition, so this test only rules out null.
			// The read definition is replaced by its clone, which gives this state its own
			// definition and PropertyMap objects instead of an instance that other objects in the
			// stream may also reference.
			if (_definition instanceof DefaultPlotDefinition) {
				_definition =  _definition.clone();
			}
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			out.writeObject(_headerMarkupState);
		}
	}

	/**
	 * After the temporal chain it stores its configuration, three raw doubles, the display mode,
	 * the activity data and the constraint configuration. The constraint configuration is read
	 * last even though it is declared before the activity data.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotState")
	static class GanttPlotState extends TemporalPlotState implements Convertible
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
			// The constructor runs before readExternal, so every instance is passed to
			// addConvertible even if reading its fields later throws.
			addConvertible(this);
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_config = (GanttConfiguration) in.readObject();
			_yScale = in.readDouble();
			_ySpacing = in.readDouble();
			_yHeight = in.readDouble();
			_displayMode = (GanttPlotLogic.DisplayMode) in.readObject();
			_activityData = (List<PersistentGuiActivityData>) AuroraUtil.cast( in.readObject() );
			_constraintConfiguration = (ConstraintDisplayConfiguration) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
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
		
		/**
		 * The hook is empty, so nothing is changed for this type.
		 */
		public void manipulateSavedInfo()
		{
			
		}
	}

	/**
	 * The record is the HibernateRoot id followed by the header list. The combined and Gantt
	 * subclasses below reuse this layout unchanged, while CriteriaSectionDescriptor appends a
	 * CriteriaCoordinator.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor")
	static class PlotSectionDescriptor extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 7104556626730231369L;
		
		private List<String> _headers;
		
		public PlotSectionDescriptor()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_headers = (List<String>) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _headers );
		}
	}

	/**
	 * Adds no data, so its record matches PlotSectionDescriptor and only the class in the stream
	 * tells them apart.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CombinedSectionDescriptor")
	static class CombinedSectionDescriptor extends PlotSectionDescriptor implements Externalizable
	{
		private static final long serialVersionUID = 7762000859656129666L;
		
		public CombinedSectionDescriptor()
		{
			
		}
	}

	/**
	 * Appends one CriteriaCoordinator after the id and the headers.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.CriteriaSectionDescriptor")
	static class CriteriaSectionDescriptor extends PlotSectionDescriptor implements Externalizable
	{
		private static final long serialVersionUID = 5720800093765070227L;
		
		private CriteriaCoordinator _criteria;
		
		public CriteriaSectionDescriptor()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_criteria = (CriteriaCoordinator) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _criteria );
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCombinedSectionDescriptor")
	static class GanttCombinedSectionDescriptor extends CombinedSectionDescriptor implements Externalizable
	{
		private static final long serialVersionUID = 38903803L;
		
		public GanttCombinedSectionDescriptor()
		{
			
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.config.GanttCriteriaSectionDescriptor")
	static class GanttCriteriaSectionDescriptor extends CriteriaSectionDescriptor implements Externalizable
	{
		private static final long serialVersionUID = 890389308390L;
		
		public GanttCriteriaSectionDescriptor()
		{
			
		}
	}

	/**
	 * After the id come the name, the sections list, the raw combined switch and a map from
	 * section descriptor to criteria model. Map keys that were the same objects as list entries
	 * when written come back as the same instances.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration")
	static class PlotSectionConfiguration extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -982687978904L;
		
		public List<PlotSectionDescriptor> _sections;
		private String _name;
		private boolean _combined;
		private HashMap<PlotSectionDescriptor, CriteriaModel> _customCriteriaModels;
		
		public PlotSectionConfiguration()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_name = (String) in.readObject();
			_sections = (List<PlotSectionDescriptor>) in.readObject();
			_combined = in.readBoolean();
			_customCriteriaModels = (HashMap<PlotSectionDescriptor, CriteriaModel>) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _name );
			out.writeObject( _sections );
			out.writeBoolean( _combined );
			out.writeObject( _customCriteriaModels );
		}
	}

	/**
	 * The record is the criteria coordinator followed by the colour.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttConditionalSummaryConfig")
	static class GanttConditionalSummaryConfig implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		private CriteriaCoordinator _criteria;
		private Color _color;
		
		public GanttConditionalSummaryConfig()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject( _criteria );
			out.writeObject( _color );
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_criteria = (CriteriaCoordinator) in.readObject();
			_color = (Color) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttConfiguration")
	static class GanttConfiguration extends PlotSectionConfiguration
	{
		private static final long serialVersionUID = -8934890340893453783L;
		
		/**
		 * _combined, _name and _userName here hide the same-named private fields of
		 * PlotSectionConfiguration. super.readExternal fills only the superclass copies, and
		 * nothing in this record sets these three, so after a read they hold false and null.
		 */
		public boolean _combined = false;
		public boolean _showFullSummary;
		public boolean _showConditionalSummaries;
		public List<GanttConditionalSummaryConfig> _conditionalSummaries;
		public boolean _cascadeSummaries;
		public SummarizedJobDisplayMode _summarizedDisplayMode;
		public String _name;
		public String _userName;
		
		public GanttConfiguration()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			// Appended after the full PlotSectionConfiguration record: two raw booleans, the
			// conditional summary list, one raw boolean and the display mode.
			_showFullSummary = in.readBoolean();
			_showConditionalSummaries = in.readBoolean();
			_conditionalSummaries = (List<GanttConditionalSummaryConfig>) in.readObject();
			_cascadeSummaries = in.readBoolean();
			_summarizedDisplayMode = (SummarizedJobDisplayMode) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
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
	 * The record is the stripe position followed by a Double offset, which may be null because it
	 * travels as an object.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.GanttAxisLocation")
	static class GanttAxisLocation implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		StripePosition _position;
		Double _offset;
		
		public GanttAxisLocation()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_position = (StripePosition) in.readObject();
			_offset = (Double) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject( _position );
			out.writeObject( _offset );
		}
	}

	/**
	 * The record is the section descriptor followed by an int array of positions inside that
	 * section.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.gantt.logic.StripePosition")
	static class StripePosition implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		private PlotSectionDescriptor _sectionDesc;
		private int[] _positionInSection;
		
		public StripePosition()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_sectionDesc = (PlotSectionDescriptor) in.readObject();
			_positionInSection = (int[]) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject( _sectionDesc );
			out.writeObject( _positionInSection );
		}
	}

	/**
	 * Appends three raw link switches after the SplitAuroraTabState record. The false initializers
	 * only matter until readExternal overwrites them.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.SplitPlotState")
	static class SplitPlotState extends SplitAuroraTabState
	{
		private static final long serialVersionUID = 32475984L;
		
		public boolean _linkAxes = false;
		public boolean _linkCriteria = false;
		public boolean _linkSelection = false;
		
		public SplitPlotState()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException 
		{
			super.readExternal( in );
			_linkAxes = in.readBoolean();
			_linkCriteria = in.readBoolean();
			_linkSelection = in.readBoolean();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeBoolean( _linkAxes );
			out.writeBoolean( _linkCriteria );
			out.writeBoolean( _linkSelection );
		}
	}

	/**
	 * The record is the base strings, a raw orientation int, the printer settings, and then the
	 * top and bottom nested states, each carrying its own complete layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.SplitAuroraTabState")
	static class SplitAuroraTabState extends UIPluginState
	{
		private static final long serialVersionUID = -798237598L;
		
		protected PrinterSettings _printerSettings = null;
		public int _orientation = 0;
		public UIPluginState _topState = null;
		public UIPluginState _bottomState = null;
		
		public SplitAuroraTabState()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException 
		{
			super.readExternal( in );
			_orientation = in.readInt();
			_printerSettings = (PrinterSettings) in.readObject();
			_topState = (UIPluginState) in.readObject();
			_bottomState = (UIPluginState) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeInt( _orientation );
			out.writeObject( _printerSettings );
			out.writeObject( _topState );
			out.writeObject( _bottomState );
		}
	}

	/**
	 * The record is the temporal chain followed by an AssignmentPage and a raw y-scale double. The
	 * constructor passes the instance to addConvertible, and subclasses such as HistogramPlotState
	 * run this constructor too.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState")
	static class SpatialPlotState extends TemporalPlotState implements Convertible
	{
		private static final long serialVersionUID = -2695808200712374158L;
		
		public AssignmentPage page;
		private double yScale;
		
		public SpatialPlotState()
		{
			addConvertible(this);
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			page = (AssignmentPage) in.readObject();
			yScale = in.readDouble();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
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
	 * Declares no serialVersionUID, so Java serialization computes one from the class shape.
	 * Changing this class's members can change that value and stop stored records from matching.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUsePlotState")
	static class CumulativeUsePlotState extends SpatialPlotState
	{
		public CumulativeUsePlotState()
		{
			
		}
	}

	/**
	 * The record is the id, one DateFormat object, a string-to-string map and four raw booleans.
	 * GlobalDateFormat, SafeSimpleDateFormat and AlternativeParserDateFormat below are DateFormat
	 * subclasses that can occupy that slot.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.StringParserPreferences")
	static class StringParserPreferences extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 5706993385187607710L;
		private DateFormat df;
		private Map<String, String> typeFieldMap;
		private boolean detailedNeighbors;
		private boolean detailedRequirements;
		private boolean explodeResourceSets;
		private boolean makeMoreReadable;
		
		public StringParserPreferences()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			
			out.writeObject(df);
			out.writeObject(typeFieldMap);
			out.writeBoolean(detailedNeighbors);
			out.writeBoolean(detailedRequirements);
			out.writeBoolean(explodeResourceSets);
			out.writeBoolean(makeMoreReadable);
		}
		
		@SuppressWarnings( "unchecked" )
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			
			df = (DateFormat) in.readObject();
			typeFieldMap = (Map<String, String>) in.readObject();
			detailedNeighbors = in.readBoolean();
			detailedRequirements = in.readBoolean();
			explodeResourceSets = in.readBoolean();
			makeMoreReadable = in.readBoolean();
		}
	}

	/**
	 * Appends the column map and the name after the parent record. Registration through
	 * addConvertible happens at the end of readExternal, so only instances that were actually read
	 * are passed on, not ones that were merely constructed.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences")
	static class TabularEditorPreferences extends StringParserPreferences implements Externalizable, Convertible
    {
		private static final long serialVersionUID = 546542L;
		
		private Map<String, HibernateListWrapper<ColumnDefinition>> columnMap;
		private String name;
		
		public TabularEditorPreferences()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal(out);
			
			out.writeObject(columnMap);
			out.writeObject(name);
		}
		
		@SuppressWarnings( "unchecked" )
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			
			columnMap = (Map<String, HibernateListWrapper<ColumnDefinition>>) in.readObject();
			name = (String) in.readObject();
			
			addConvertible( this );
		}
		
		/**
		 * Does the necessary changes to persistently saved info in pre-version files
		 *
		 */
		public void manipulateSavedInfo()
		{
			
		}
    }
    
	/**
	 * The record is the id, the name and the rules list. Each CriteriaRule writes this model back,
	 * and that reads as a back-reference to the instance already being read.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel")
	static class CriteriaModel extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 8397288478776667957L;
		
		private String _name;
		private List<CriteriaRule> _rules;
	
		public CriteriaModel()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _name );
			out.writeObject( _rules );
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_name = (String) in.readObject();
			_rules = (List<CriteriaRule>) in.readObject();
		}
	}

	/**
	 * After the id come the group, the creator, the creation time as a raw long, the enabled
	 * switch as a raw boolean, then transforms, criteria, the owning model and the name. The name
	 * is last in the stream even though it is declared earlier.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule")
	static class CriteriaRule extends HibernateRoot implements Externalizable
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
	
		public CriteriaRule()
		{
			
		}
		
		@SuppressWarnings("unchecked")
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			super.readExternal(in);
			_group = (String) in.readObject();
			_creator = (String) in.readObject();
			_creationDate = in.readLong();
			_enabled = in.readBoolean();
			_transforms = (List<CriteriaTransform>) in.readObject();
			_criteria = (CriteriaCoordinator) in.readObject();
			_model = (CriteriaModel) in.readObject();
			_name = (String) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException
		{
			super.writeExternal(out);
			out.writeObject(_group);
			out.writeObject(_creator);
			out.writeLong(_creationDate);
			out.writeBoolean(_enabled);
			out.writeObject(_transforms);
			out.writeObject(_criteria);
			out.writeObject(_model);
			out.writeObject(_name);
		}
	}

	/**
	 * Extends ArrayList but overrides both Externalizable methods, so only _regularList and
	 * _ruleOne are stored. Elements held by the ArrayList itself are not part of this record, and
	 * a read instance starts with none.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.SynchedCriteriaRuleList")
	static class SynchedCriteriaRuleList extends ArrayList<CriteriaRule> implements Externalizable
	{
		private static final long serialVersionUID = -4307573178973888693L;
		
		private List<CriteriaRule> _regularList;
		private CriteriaRule _ruleOne;
		
		public SynchedCriteriaRuleList()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_regularList = (List<CriteriaRule>) in.readObject();
			_ruleOne = (CriteriaRule) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_regularList);
			out.writeObject(_ruleOne);
		}
	}
	
	/**
	 * The record is the transform string, an arbitrary value object and the owning rule. The rule
	 * reads as a back-reference when it is the rule currently being read.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform")
	static class CriteriaTransform implements Externalizable
	{
		private static final long serialVersionUID = -4533145966455197576L;
		
		private String _transform;
		private Object _value;
		private CriteriaRule _rule;
	
		public CriteriaTransform()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_transform = (String) in.readObject();
			_value = (Object) in.readObject();
			_rule = (CriteriaRule) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject(_transform);
			out.writeObject(_value);
			out.writeObject(_rule);
		}
	}

	/**
	 * The record is the id, the name and a single BasicFilter. That filter may be a
	 * CompoundFilter, a QueryFilter or a TabularColumnFilter, each with its own layout.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator")
	static class CriteriaCoordinator extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 8112949260501182106L;
		
		private String _name;
		private BasicFilter _filter;
	
		public CriteriaCoordinator()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _name );
			out.writeObject( _filter );
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			
			_name = (String) in.readObject();
			_filter = (BasicFilter) in.readObject();
		}
	}

	/**
	 * The record is the id followed by a list of BasicFilter objects.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CriteriaCoordinator$FilterList")
	static class FilterList extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 1987896590778879449L;
	
		private List<BasicFilter> _filters;
		
		public FilterList()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _filters );
		}

		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_filters = (List<BasicFilter>) in.readObject();
		}
	}

	/**
	 * A marker interface with no methods. It only types the filter fields and lists, so that any
	 * of the three filter classes can be stored in them.
	 */
	static interface BasicFilter
	{
		
	}
	
	/**
	 * The record is the id, the conjunction constant, the nested filter list and a raw active
	 * switch. The nested list can hold further CompoundFilters, so filter trees of any depth are
	 * read recursively through readObject.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.CompoundFilter")
	static class CompoundFilter extends HibernateRoot implements BasicFilter, Externalizable
	{
		private static final long serialVersionUID = -1871044771313660076L;
		
		com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction _conjunction;
		List<BasicFilter> _filters;
		boolean _active;
	
		public CompoundFilter()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _conjunction );
			out.writeObject( _filters );
			out.writeBoolean( _active );
		}
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_conjunction = (com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction) in.readObject();
			_filters = (List<BasicFilter>) in.readObject();
			_active = in.readBoolean();
		}
	}
	
	/**
	 * The record is the id, the property name, the property, the relation string and a raw active
	 * switch. The relation stays plain text rather than a QueryRelationType constant.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.query.QueryFilter")
	static class QueryFilter extends HibernateRoot implements Externalizable, BasicFilter
	{
		private static final long serialVersionUID = 3575893259242154089L;
		
		private String _propName; 
		private ElementProperty _prop;
		private String _relationType; // QueryRelationType
		private boolean _active;
	
		public QueryFilter()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _propName );
			out.writeObject( _prop );
			out.writeObject( _relationType );
			out.writeBoolean( _active );
		}	
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_propName = (String) in.readObject();
			_prop = (ElementProperty) in.readObject();
			_relationType = (String) in.readObject();
			_active = in.readBoolean();
		}
	}

	/**
	 * The record is the type string followed by the name string.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.element.GuiModelElementWrapper$AuxDescriptor")
	static class AuxDescriptor implements Externalizable
	{
		private static final long serialVersionUID = -7041563929850474694L;
	
		protected String type;
		protected String name;
		
		public AuxDescriptor()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject( type );
			out.writeObject( name );
	
		}
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			type = (String) in.readObject();
			name = (String) in.readObject();
		}
	}

	/**
	 * Serializable with private writeObject and readObject methods, which Java serialization calls
	 * in place of default field handling. The int is boxed to an Integer object on write and
	 * unboxed on read.
	 */
	@ConvertedClass("com.drarator.aurora.util.identifiers.Identifier")
	static class Identifier implements Serializable
	{
		//A unique int by which different users of the Identifier can access it.
		protected int _id;
	
		public final static long serialVersionUID = 509729589;
	
		public Identifier()
		{
			
		}
		
		private void writeObject(ObjectOutputStream stream) throws IOException
		{
			stream.writeObject(_id);
		}
	
		private void readObject(ObjectInputStream stream) throws IOException
		{
			try
			{
				// A ClassNotFoundException is printed and swallowed, leaving _id at 0. A null in
				// the stream would fail the unboxing with a NullPointerException, which this catch
				// does not cover.
				_id = (Integer) stream.readObject();
			}
			catch( ClassNotFoundException cnfe )
			{
				cnfe.printStackTrace();
			}
		}
	}

	/**
	 * Tagged with ConvertedPreviousVersion, which lists two class names, and
	 * ConvertedCurrentVersion, which names one, in place of the single ConvertedClass the other
	 * types use. Every read also registers the instance through addConvertible.
	 */
	@ConvertedPreviousVersion( {"com.drarator.aurora.model.ElementProperty", 
	"com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty"} )
	@ConvertedCurrentVersion("com.drarator.aurora.model.ElementProperty")
	public static class ElementProperty implements Externalizable, Cloneable, Convertible
	{
		
		protected int _flags;
		protected boolean _isAggregate;
		protected String _name;
		protected String _type;
		protected Object _value;
		
		public static final long serialVersionUID = 440734921;

		// Only flag bits 0 through 7 are stored. writeExternal packs the bits below NUM_FLAGS into
		// a BitSet and readExternal restores the same range, so any higher bit in _flags is lost
		// in a round trip.
		static final int NUM_FLAGS = 8;
	
		/**
		 * Blank constructor needed by java.io.Externalizable
		 */
		public ElementProperty()
		{
			
		}
		
		/**
		 * Copy constructor
		 *
		 * @param	source	The ElementProperty to copy.
		 *
		 */
		public ElementProperty( ElementProperty source )
		{
			// Copies references, so the copy shares the same _value object with the source. clone
			// relies on this constructor.
			_name        = source._name;
			_type        = source._type;
			_isAggregate = source._isAggregate;
			_flags       = source._flags;
			_value       = source._value;
		}
	
		/**
		 * Constructs a new ElementProperty from supplied name, type, and aggregate state.  This
		 * constructor is used internally to create a property without specifying it's value.
		 *	
		 * @param	name	The name of the property to be created
		 * @param	type	The type (e.g. String, Float, Boolean) of the property to be created
		 * @param	isAggregate indicates if the property is aggregate or not
		 *
		 */
		public ElementProperty( String name, String type, boolean isAggregate )
		{
			// Leaves _value null and clears all flags.
			_name = name;
			_type = type;
			_isAggregate = isAggregate;
			_flags = 0;
		}
		
		/**
		 * Constructs a new ElementProperty from supplied name, type, aggregate state, and value.  This
		 * constructor is used internally to create a property and specify it's value.
		 *	
		 * @param	name	The name of the property to be created
		 * @param	type	The type (e.g. String, Float, Boolean) of the property to be created
		 * @param	isAggregate indicates if the property is aggregate or not
		 * @param	propValue	The value of the ElementProperty. May be any type of object.
		 *
		 */		
		public ElementProperty( String name, String type, boolean isAggregate, Object propValue )
		{
			_name = name;
			_type = type;
			_isAggregate = isAggregate;
			_value = propValue;
			_flags = 0;
		}
	
		// Chains to the four-argument constructor, which sets _flags to 0, and then replaces that
		// with the given flags.
		public ElementProperty( String name, String type, boolean isAggregate, Object propValue, int flags )
		{
			this( name, type, isAggregate, propValue );
			_flags = flags;
		}
		
		/**
		 * Clones the ElementProperty
		 *
		 * @return	A copy of the object
		 *
		 */
		public Object clone() throws CloneNotSupportedException
		{
			// Returns a new instance built by the copy constructor, so the value object is shared
			// rather than duplicated. This method never actually throws the declared exception.
			return new ElementProperty( this );
		}
	
		/**
		 * Part of the java.io.Externalizable interface.  Used to reconstruct
		 * a ElementProperty object from an persistant store.
		 *
		 */
		public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException 
		{
			if (DEBUG_CONVERSION) {
				System.out.println("Processing " + getClass().getName());
			}
				
			// A single catch of Exception guards the whole read. A bad value or a missing class is
			// printed, and the object keeps whatever fields were set before the failure. _flags
			// stays 0 unless the flag loop was reached.
			try {
				
				_name = (String)stream.readObject();
				
				// Name and type are interned, so the many properties that share a name or type
				// string point to one String instance.
				if (_name != null)
					_name = _name.intern();
				
				_type = (String)stream.readObject();
				
				if (_type != null)
					_type = _type.intern();
				
				_isAggregate = stream.readBoolean();
				
				_value = stream.readObject();
				
				if (_value instanceof CriteriaCoordinator)
					System.out.println("Check");
				
				// Only a non-null, non-aggregate value of type String is interned, and the
				// CriteriaCoordinator test keeps that kind of value away from the cast. A value of
				// any other class would throw ClassCastException here, which the catch absorbs
				// after name, type, aggregate switch and value are already set.
				if (_type != null && _type.equals("String") && _value != null 
						&& !(_value instanceof CriteriaCoordinator) && !_isAggregate)
					_value = ((String)_value).intern();
				
				_flags = 0;
				
				// Flags are rebuilt bit by bit from the stored BitSet, starting from zero. For
				// example, a BitSet with bits 1 and 3 set leads to setFlag(1, true) and setFlag(3,
				// true). A null BitSet throws NullPointerException, which is caught below, and
				// leaves _flags at 0.
				BitSet bitSet = (BitSet)stream.readObject();
				
				for( int i = 0; i < NUM_FLAGS; ++i )
				{
					if (bitSet.get(i)) 
						setFlag( i, true );
				}
				
				
			} catch (Exception cnfe) {
				cnfe.printStackTrace();
			}
			
			// This call sits outside the try block, so even a property whose read failed is
			// registered.
			addConvertible(this);
		}
	
		/**
		 * Part of the java.io.Externalizable interface.  Used to serialize the object
		 * to an persistant store.
		 *			
		 */
		public void writeExternal( ObjectOutput stream ) throws IOException 
		{
			stream.writeObject(_name);
			stream.writeObject(_type);
			stream.writeBoolean(_isAggregate);
			stream.writeObject( _value );
			// For example, if getFlag reports only bits 0 and 2, the BitSet written has exactly
			// those bits set. Bits 8 and above are never examined.
			BitSet bitSet = new BitSet( NUM_FLAGS );
			for( int i = 0; i < NUM_FLAGS; ++i )
				if( this.getFlag( i ) )
					bitSet.set( i );
			stream.writeObject( bitSet );
		}
		
		/**
		 * Returns a flag value.
		 *
		 * @param	whichBit The index of the flag bit to return
		 *
		 * @return	TRUE if the bit is on, false if it is off.
		 *
		 */
		public boolean getFlag( int whichBit )
		{
			return FlagHelpers.getFlag( _flags, whichBit );
		}
	
		/**
		 * Does the necessary changes to persistently saved info in pre-version files
		 *
		 */
		public void manipulateSavedInfo()
		{
			
		}
		
		public void setFlag( int whichBit, boolean newValue )
		{
			_flags = FlagHelpers.setFlag( _flags, whichBit, newValue );
		}

	}

	/**
	 * The record starts with the two identifiers, then start and end as untyped objects, then
	 * quantity, offset, the spatial switch and the schedule identifier. The numeric and switch
	 * values are wrappers written as objects, so each may be null.
	 */
	@ConvertedClass("com.drarator.aurora.model.elements.ResourceAssignment")
	static class ResourceAssignment implements Externalizable
	{
		Object _startDate;
		Object _endDate;
		
		Boolean _isSpatial;
		Double _quantity;
		Double _offset;	
		
	    Identifier _resourceId;
	    Identifier _resourceOptionElementId;
	    Identifier _schedId;
		
		public static final long serialVersionUID = 1138648221;
		
		public ResourceAssignment()
		{
			// needed for serialization
		}
		
	    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
	    {
	    	_resourceId = (Identifier) in.readObject();
	    	_resourceOptionElementId = (Identifier) in.readObject();
	    	_startDate = (Object) in.readObject();
	    	_endDate = (Object) in.readObject();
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
	 * An abstract base for the packets that UISessionState holds. It adds nothing to
	 * HibernateRoot, and the id is part of a subclass record only when that subclass calls super.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.persistence.UIStatePacket")
	abstract static class UIStatePacket extends HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = 323025410617794104L;
	
		public UIStatePacket()
		{
			
		}
	}

	/**
	 * Passes itself to addConvertible in the constructor and stores only the list of plugin
	 * states. super is not called, so the HibernateRoot id is outside this record.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket")
	static class UIPluginStatePacket extends UIStatePacket implements Convertible
	{
		public final static long serialVersionUID = -3846199006249814299L;
	
		private List<UIPluginState> _stateList;
	
		public UIPluginStatePacket()
		{
			// Necessary for Externalizable
			addConvertible(this);
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_stateList = (List<UIPluginState>) in.readObject();
		}
	
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _stateList );
		}
		
		public void manipulateSavedInfo()
		{
		
		}
	}
	
	/**
	 * The record is the base strings followed by one nested plugin state.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.MainSchedulingTabState")
	static class MainSchedulingTabState extends UIPluginState
	{
		private static final long serialVersionUID = 3798023L;
		
		public UIPluginState _pluginState;
	
		public MainSchedulingTabState()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			super.writeExternal( out );
			out.writeObject( _pluginState );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			_pluginState = (UIPluginState) in.readObject();
		}
	}
	
	/**
	 * The record holds only the list of criteria coordinators, without the inherited id.
	 */
	@ConvertedClass("com.drarator.aurora.ui.view.persistence.EditTabStatePacket")
	static class EditTabStatePacket extends UIStatePacket
	{
		public final static long serialVersionUID = 2509748528488958036L;
	
		private List<CriteriaCoordinator> _coords;
	
		public EditTabStatePacket()
		{
	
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
	 * The record is the import definition, then the user name, then the name.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.persistence.PersistentTaskImportRequest")
	static class PersistentTaskImportRequest implements Externalizable
	{
		public static final long serialVersionUID = 7202740563906735357L;
		
		private CmadTaskImportRequest _importDefinition;
		private String _userName;
		private String _name;
		
		public PersistentTaskImportRequest()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_importDefinition = (CmadTaskImportRequest) in.readObject();
			_userName         = (String) in.readObject();
			_name             = (String) in.readObject();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _importDefinition );
			out.writeObject( _userName );
			out.writeObject( _name );
		}
	}
	
	/**
	 * The record is the import request followed by the backload state, without the inherited id.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket")
	static class CmadImportStatePacket extends UIStatePacket
	{
		public static final long serialVersionUID = 9194457745430403395L;
		
		private CmadTaskImportRequest _importRequest;
		private BackloadStatePacket _backloadState;
	
		public CmadImportStatePacket()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_importRequest = (CmadTaskImportRequest) in.readObject();
			_backloadState = (BackloadStatePacket) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject( _importRequest );
			out.writeObject( _backloadState );
		}
	}

	/**
	 * The record is the line numbers string and two option lists. The empty lists created by the
	 * initializers are replaced by whatever the stream holds, including null.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.backload.BackloadStatePacket")
	public static class BackloadStatePacket implements Externalizable
	{
		private static final long serialVersionUID = -3821977895315893304L;

		protected String _lineNumbers = null;
		protected List<String> _selectedIpOptions = new ArrayList<String>();
		protected List<String> _selectedSoiOptions= new ArrayList<String>();
		
		public BackloadStatePacket()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_lineNumbers        = (String) in.readObject();
			_selectedIpOptions  = (List<String>) in.readObject();
			_selectedSoiOptions = (List<String>) in.readObject();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _lineNumbers );
			out.writeObject( _selectedIpOptions );
			out.writeObject( _selectedSoiOptions );
		}
	}
	
	/**
	 * A long flat record that mixes objects with raw ints and booleans. The stream order, not the
	 * declaration order, is what counts: _jobCategory is last and _halo sits just before it.
	 */
	@ConvertedClass("com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest")
	static class CmadTaskImportRequest implements Externalizable
	{
		private static final long serialVersionUID = 3322967811076033524L;
		
		private String _program;
		private Integer _lineNumber;
		private Integer _durCalcLineNumber;
		private String _model;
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
	    private Integer _halo = 0;
	    private ShaiCalendar _completedSince;
	    private boolean _includeCompletedSince = false;
	
		public CmadTaskImportRequest()
		{
	
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_program                     = (String) in.readObject(); 
			_lineNumber                  = (Integer) in.readObject(); 
			_durCalcLineNumber           = (Integer) in.readObject(); 
			_model                       = (String) in.readObject();
			// The gap bridge mode and the auto-create switch are raw primitives between objects.
			// The same readInt and readBoolean positions must appear in writeExternal, or every
			// later object cast fails.
			_gapBridgeMode               = in.readInt(); 
			_autoCreateJobs              = in.readBoolean(); 
			_selectedStations            = (List<Integer>) in.readObject(); 
			_targetStations              = (List<Integer>) in.readObject(); 
			_durCalMethods               = (List<Integer>) in.readObject(); 
			_selectedPositions           = (List<String>) in.readObject(); 
			_selectedPersistentPositions = (List<ControlCodeRequest>) in.readObject(); 
			_selectedAttributes          = (List<CmadJobAttribute>) in.readObject();
			_singleIpImport              = in.readBoolean(); 
			_specificJobNumber           = (List<String>) in.readObject();
			_specificDurCalcPlan         = (Integer) in.readObject(); 
			_jobStatusFilter             = (List<String>) in.readObject(); 
			_skillCodeImport             = in.readBoolean(); 
			_performJobsCheck            = in.readBoolean(); 
			_completedSince              = (ShaiCalendar) in.readObject(); 
			_includeCompletedSince       = in.readBoolean(); 
			// _halo is an Integer object despite its 0 default, so a null written for it reads
			// back as null.
			_halo                        = (Integer) in.readObject(); 
			_jobCategory                 = (String) in.readObject();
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
	 * The record is one map from configuration keys to arbitrary objects.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions")
	static class DefaultDefinitions implements Externalizable
	{
		static final long serialVersionUID = -4080804465491699148L;
		
		private Map<String,Object> _configurationData;

		public DefaultDefinitions() {}
		
		@SuppressWarnings( "unchecked" )
		public void writeExternal( ObjectOutput stream ) throws IOException 
		{
			stream.writeObject( _configurationData );
		}
		
		@SuppressWarnings( "unchecked" )
		public void readExternal( ObjectInput stream ) throws IOException, ClassNotFoundException 
		{
			_configurationData = (Map<String,Object>)stream.readObject();
		}
		
		/**
		 * Builds a property, turns on flag bits 1 and 3, and stores it in the definition's
		 * property map under its name, replacing any property already there. The definition's
		 * _propertyMap and its inner map must exist. The stored object itself is returned, so
		 * later changes made through it show in the map.
		 */
		public static ElementProperty createProperty( DefaultScheduleDefinition def, String propName, String propType, boolean isAggregate, Object value )
		{
			ElementProperty prop = new ElementProperty( propName, propType, isAggregate, value );
			prop.setFlag( 1, true );
			prop.setFlag( 3, true );
			def._propertyMap._properties.put( prop._name, prop );
			return prop;
		}
	}
	
	/**
	 * The record holds three collections in this order. _loaded is not stored; readExternal sets
	 * it to true once it completes, so it marks an instance filled from a stream rather than one
	 * built fresh.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.TimelineConfiguration") 
	static class TimelineConfiguration implements Externalizable
	{
		private static final long serialVersionUID = 7625778661181561881L;
		
		List<String> _orderedOptions;
		Set<String> _selectedOptions;
		List<String> _orderedSelections;	
		boolean _loaded = false;
		
		public TimelineConfiguration()
		{
			
		}
		
		@SuppressWarnings("unchecked")
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_orderedOptions = (List<String>) in.readObject();
			_selectedOptions = (Set<String>) in.readObject();
			_orderedSelections = (List<String>) in.readObject();
			_loaded = true;
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _orderedOptions );
			out.writeObject( _selectedOptions );
			out.writeObject( _orderedSelections );
		}
		
		
	}

	/**
	 * The record is only the PropertyMap. The instance registers through addConvertible after that
	 * map is read, and the manipulateSavedInfo hook is empty here.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.DefaultScheduleDefinition")
	static class DefaultScheduleDefinition implements Externalizable, Convertible
	{
		static final long serialVersionUID = -4289520412110294516L;
		protected PropertyMap _propertyMap;
		
		/**
	     * Creates a blank default definition
	     *
	     */
		public DefaultScheduleDefinition()
		{
	        super();
		}

		/**
	     * Read the plot definition from the given stream.
	     * @param in Stream from which to read the persistent representation of the PlotDefinition object
	     */
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException 
		{
			_propertyMap = (PropertyMap) in.readObject();
			addConvertible(this);
		}
		
		/**
		 * Write the PlotDefinition object to the given stream.
		 * @param out Stream to write the object to.
		 */
		public void writeExternal( ObjectOutput out ) throws IOException 
		{
			out.writeObject( _propertyMap );
		}


		@Override
		public void manipulateSavedInfo() {
			
		}	
	}

    /**
     * Adds no data and keeps the parent's read, write and registration behaviour.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.plot.config.BroadcastingScheduleDefinition")
	static class BroadcastingScheduleDefinition extends DefaultScheduleDefinition
	{
		static final long serialVersionUID = 2238345477298932217L;
		
		public BroadcastingScheduleDefinition()
		{
			
		}
	}

    /**
     * Uses the same single-map record as PropertyMap; only the class and its serialVersionUID
     * differ.
     */
    @ConvertedClass("com.drarator.aurora.model.LinkedPropertyMap")
	static class LinkedPropertyMap extends PropertyMap
	{
		private static final long serialVersionUID = 1L;
		
		public LinkedPropertyMap()
		{
			
		}
	}

	/**
	 * The two doubles go through writeObject, so they are boxed to Double, and are read back by
	 * unboxing. A null Double in the stream would throw NullPointerException. The assignment group
	 * is written first.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic$SpatialAxisLocation")
	static class SpatialAxisLocation implements Externalizable 
	{
			private static final long serialVersionUID = 1;
			
			public AssignmentGroup _group;
			public double _offset;
			public double _quantity;
			
			public SpatialAxisLocation()
			{
				
			}
			
			public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException 
			{
				_group = (AssignmentGroup) in.readObject();
				_offset = (Double) in.readObject();
				_quantity = (Double) in.readObject();
			}
		
			public void writeExternal( ObjectOutput out ) throws IOException 
			{
				out.writeObject( _group );
				out.writeObject( _offset );
				out.writeObject( _quantity );
			}
		}

    /**
     * A plain Serializable with default field handling, so the section and the offset are stored
     * by field name.
     */
    @ConvertedClass("com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLocation")
	static class PertYAxisLocation implements Serializable 
	{
		private static final long serialVersionUID = 8436417741246799500L;
		
		private PlotSectionDescriptor _section;
		private double _offset;
		
		public PertYAxisLocation()
		{
			
		}
	}

	/**
	 * The coordinates are untyped objects written in the order x1, y1, x2, y2. The raw z int, the
	 * anchor key and the visible switch follow. The text box, line and rectangle subclasses append
	 * their data after this.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupShape")
	static class MarkupShape implements Externalizable
	{
		private static final long serialVersionUID = -5511880225433516880L;
		
		private Object _anchorKey;
		private Object _x1, _x2, _y1, _y2;
		private int _z;
		
		private boolean _visible;
	
		public MarkupShape()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_x1 = in.readObject();
			_y1 = in.readObject();
			_x2 = in.readObject();
			_y2 = in.readObject();
			_z  = in.readInt();
			_anchorKey = in.readObject();
			_visible = in.readBoolean();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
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

	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupTextBox")
	static class MarkupTextBox extends MarkupShape
	{
		private static final long serialVersionUID = 1;
		
		private String _text;
		private Font _font;
		private Color _foreground;
		private Color _background;
	
		public MarkupTextBox()
		{
			
		}
		
		/**
		 * Appends the text, the font and two colours after the shape record.
		 */
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			super.writeExternal( out );
			out.writeObject( _text );
			out.writeObject( _font );
			out.writeObject( _foreground );
			out.writeObject( _background );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			_text = (String) in.readObject();
			_font = (Font) in.readObject();
			_foreground = (Color) in.readObject();
			_background = (Color) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupLine")
	static class MarkupLine extends MarkupShape
	{
		private static final long serialVersionUID = 1;
		
		private float _lineWeight;
		private Color _foregroundColor;
		
		public MarkupLine()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			super.writeExternal( out );
			// The float weight is boxed to Float by writeObject and read back as a Float. Both
			// sides must keep this object form rather than writeFloat, and the rectangle's width
			// below follows the same rule.
			out.writeObject( _lineWeight );
			out.writeObject( _foregroundColor );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			_lineWeight = (Float) in.readObject();
			_foregroundColor = (Color) in.readObject();
		}
	}

	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle")
	static class MarkupRectangle extends MarkupShape
	{
		private static final long serialVersionUID = 1;
		
		private float _lineWidth;
		private Color _foregroundColor;
		private Color _backgroundColor;
	
		public MarkupRectangle()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			super.writeExternal( out );
			out.writeObject( _lineWidth );
			out.writeObject( _foregroundColor );
			out.writeObject( _backgroundColor );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			_lineWidth = (Float) in.readObject();
			_foregroundColor = (Color) in.readObject();
			_backgroundColor = (Color) in.readObject();
		}
	}

	/**
	 * The record is the shapes list and the anchor map. A shape present in both is written once
	 * and becomes a back-reference afterwards, so the read map points at the same shape objects as
	 * the list.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.MarkupState")
	static class MarkupState implements Externalizable
	{
		private static final long serialVersionUID = 1;
		
		public List<MarkupShape> _markupShapes;
		public Map<Object, List<MarkupShape> > _anchors;
		
		public MarkupState()
		{
			
		}
	
		@SuppressWarnings( "unchecked" )
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_markupShapes = (List<MarkupShape>) in.readObject();
			_anchors = (Map<Object, List<MarkupShape>>) in.readObject();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _markupShapes );
			out.writeObject( _anchors );
		}
	}

	/**
	 * The stream puts the abbreviated name right after the colour criteria model, before the hide,
	 * use-abbreviation and frozen switches. _desiredIndex starts at -1, but the read value
	 * replaces it.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition")
    static class ColumnDefinition implements Externalizable, Cloneable
	{
		private static final long serialVersionUID = 8974562L;
		
		private String _columnName;
	    private String _propertyName;
	    private int _desiredIndex = -1;
	    private String _propertyCategory;
	    private boolean _enabled;
	    private CriteriaModel _colorCriteriaModel;
	    private boolean _hideContent;
	    
	    private boolean _useAbbreviatedColumnName;
	    private String _abbreviatedColumnName;
	    
	    private boolean _frozen;
		
		public ColumnDefinition()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_columnName           = (String) in.readObject();
			_propertyName         = (String) in.readObject();
			_desiredIndex         = in.readInt();
			_propertyCategory     = (String) in.readObject();
			_enabled              = in.readBoolean();
			_colorCriteriaModel   = (CriteriaModel) in.readObject();
			_abbreviatedColumnName= (String) in.readObject();
			_hideContent          = in.readBoolean();
			_useAbbreviatedColumnName = in.readBoolean();
			_frozen = in.readBoolean();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject( _columnName );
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
	 * Appends one custom field string after the column record.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.CustomColumnDefinition")
	static class CustomColumnDefinition extends ColumnDefinition
	{
		private static final long serialVersionUID = 73232683428092395L;
		
		private String _customField;
	
		public CustomColumnDefinition()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_customField = (String) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _customField );
		}
	}

	/**
	 * The record is one map of schedule order managers. The read object goes through
	 * AuroraUtil.cast before the generic cast.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderCoordinator")
	static class SchedOrderCoordinator implements Externalizable
	{
		private static final long serialVersionUID = 1L;
		
		private Map<Object, SchedOrderManager> _schedOrderMgrs;
		
		public SchedOrderCoordinator()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _schedOrderMgrs );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_schedOrderMgrs = (Map<Object, SchedOrderManager>) AuroraUtil.cast( in.readObject() );
		}
	}

	/**
	 * The record is the step list followed by the current step as a raw int. The initial empty
	 * list and 0 are replaced by the stream values.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager")
	static class SchedOrderManager implements Externalizable
	{
		private static final long serialVersionUID = 2102294363331634022L;
		
		protected List<FilteredSchedStep> _schedSteps = new ArrayList<FilteredSchedStep>();
		protected int _currentStep = 0;
		
		public SchedOrderManager()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_schedSteps = (List<FilteredSchedStep>) in.readObject();
			_currentStep = in.readInt();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _schedSteps );
			out.writeInt( _currentStep );
		}
	}

	/**
	 * The record is the descriptor, the classification and the criteria. The classification is
	 * written before the criteria even though it is declared after them.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.scheduling.SchedOrderManager$FilteredSchedStep")
	static class FilteredSchedStep implements Externalizable
	{
		private static final long serialVersionUID = 3027875799694792065L;
		
		String _descriptor;
		CriteriaCoordinator _criteria;
		Classification _classification;
		
		public FilteredSchedStep()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_descriptor = (String) in.readObject();
			_classification = (Classification) in.readObject();
			_criteria = (CriteriaCoordinator) in.readObject();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _descriptor );
			out.writeObject( _classification );
			out.writeObject( _criteria );
		}
	}

	/**
	 * The record is the name followed by a raw match-all switch.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.classification.Classification")
	static class Classification implements Externalizable
	{
		private static final long serialVersionUID = 8140156363929656936L;
		
		private String _name;
		private boolean _matchAll;
		
		public Classification()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _name );
			out.writeBoolean( _matchAll );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_name = (String) in.readObject();
			_matchAll = in.readBoolean();
		}
	}

	/**
	 * Unlike most packets here it calls super, so its record begins with the HibernateRoot id
	 * before the coordinator.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.persistence.MedResEditTabStatePacket")
	static class MedResEditTabStatePacket extends UIStatePacket implements Externalizable
	{
		private static final long serialVersionUID = -9207843327973236998L;
		
		private SchedOrderCoordinator _schedOrderCoord;
		
		public MedResEditTabStatePacket()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			super.writeExternal( out );
			out.writeObject( _schedOrderCoord );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			_schedOrderCoord = (SchedOrderCoordinator) in.readObject();
		}
	}

	/**
	 * Adds nothing to the AssignmentGroup record.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.plugins.call.component.rotation_call.CallSchedAssignmentGroup")
	static class CallSchedAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = -2341030237687666533L;
		
		public CallSchedAssignmentGroup()
		{
			
		}
	}

	/**
	 * The raw id int comes first, then the type name, the scheduling mode, the parameter map, the
	 * classification, the strength and the exception. Initial values such as -1 and null are
	 * overwritten by the read.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.logic.guidelines.Guideline")
	static class Guideline implements Externalizable
	{
		public static final long serialVersionUID = 7606288347195057122L;
		
		private String _savedTypeName;
		private Object _strength;
		private Object _exception = null;
		private int _id = -1;
		private Object _schedulingMode;
		private Classification _classification = null;
		Map<String, Object> _savedParameters;
		
		public Guideline()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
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
	 * The record is the name followed by the list of groups. ErgonomicAssignmentPage appends a
	 * cross-reference group after this.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage")
	static class AssignmentPage implements Externalizable
	{
		private static final long serialVersionUID = 6097399630935103105L;
		
		private String _name;
		private List<AssignmentGroup> _groups;
	
		public AssignmentPage()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException 
		{
			out.writeObject( _name );
			out.writeObject( _groups );
		}
		
		@SuppressWarnings( "unchecked" )
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_name = (String) in.readObject();
			_groups = (List<AssignmentGroup>) in.readObject();
		}
	}

	/**
	 * The record is the element group object, two raw ints and a raw double.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup")
	static class AssignmentGroup implements Externalizable
	{
		private static final long serialVersionUID = 8431265359200160227L;
		
		private NamedElementGroup _elementGroup;
		private int _start;
		private int _pixelSize;
		private double _specifiedSize;
		
		public AssignmentGroup()
		{
			
		}

		/**
		 * Copies all four fields by reference, so the copy and the model share one
		 * NamedElementGroup. HistogramAssignmentGroup uses this constructor to build from any
		 * group.
		 */
		public AssignmentGroup(AssignmentGroup model)
		{
			_elementGroup = model._elementGroup;
			_start = model._start;
			_pixelSize = model._pixelSize;
			_specifiedSize = model._specifiedSize;
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException 
		{
			out.writeObject( _elementGroup );
			out.writeInt( _start );
			out.writeInt( _pixelSize );
			out.writeDouble( _specifiedSize );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_elementGroup = (NamedElementGroup) in.readObject();
			_start = in.readInt();
			_pixelSize = in.readInt();
			_specifiedSize = in.readDouble();
		}
	}

	@ConvertedClass("com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUseAssignmentGroup")
	static class CumulativeUseAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = -6025871468747270158L;
		
		public CumulativeUseAssignmentGroup()
		{
			
		}
	}

	/**
	 * Declares no serialVersionUID, so one is computed from the class shape. Its record is the
	 * AssignmentGroup data plus a page object, which may refer back to the page that holds this
	 * group.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.cumergo.logic.CumErgoAssignmentGroup")
	static class CumErgoAssignmentGroup extends CumulativeUseAssignmentGroup
	{
		private ErgonomicAssignmentPage _page;
		
		public CumErgoAssignmentGroup()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_page = (ErgonomicAssignmentPage) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _page );
		}
	}

	/**
	 * Both overrides only call super, so the record equals the base AssignmentGroup record.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup")
	static class HistogramAssignmentGroup extends AssignmentGroup
	{
		private static final long serialVersionUID = 7833968571813575114L;
		
		public HistogramAssignmentGroup()
		{
			
		}
		
		public HistogramAssignmentGroup(AssignmentGroup model)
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
	 * The record is the page record plus one cross-reference group.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage")
    static class ErgonomicAssignmentPage extends AssignmentPage
	{
		private static final long serialVersionUID = -2082453060317546804L;
	
		private AssignmentGroup crossReferenceGroup;
		
		public ErgonomicAssignmentPage()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			super.writeExternal( out );
			out.writeObject( crossReferenceGroup );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			crossReferenceGroup = (AssignmentGroup) in.readObject();
		}
	}

	/**
	 * The record is the AssignmentGroup data followed by the page object.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentGroup")
	static class ErgonomicAssignmentGroup extends AssignmentGroup
    {
		private static final long serialVersionUID = -5945975910200877387L;

		private ErgonomicAssignmentPage page;
		
		public ErgonomicAssignmentGroup()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			page = (ErgonomicAssignmentPage) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( page );
		}
	}

	/**
	 * The record is the name followed by the list of element representatives.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup")
    static class NamedElementGroup implements Externalizable
	{
		private static final long serialVersionUID = -5766594176675720538L;
		
		private String _name;
	    private List<ElementRepresentative> _representatives;
	
		public NamedElementGroup()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_name = (String) in.readObject();
			_representatives = (List<ElementRepresentative>) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeObject( _name );
			out.writeObject( _representatives );
		}
	}

	/**
	 * The record is the identifier, the name and the type, in that order.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.logic.persistence.ElementRepresentative")
	static class ElementRepresentative implements Externalizable
	{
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
		
		/**
		 * Builds a new Identifier from the wrapper's unique name value instead of sharing an
		 * existing one. It also copies the descriptive name and the element type.
		 */
		public ElementRepresentative( GuiModelElementWrapper element )
		{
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
	 * Appends two untyped function objects after the spatial chain.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.histogram.logic.HistogramPlotState")
	static class HistogramPlotState extends SpatialPlotState implements Convertible
	{
		private static final long serialVersionUID = 4231752076149233400L;
		
	    public Object granularityFunction;
	    public Object binningFunction;
	    
	    public HistogramPlotState()
	    {
	    	// SpatialPlotState's constructor has already passed this same object to
	    	// addConvertible, so a histogram state is handed over twice.
	    	addConvertible(this);
	    }
	    
	    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			
			granularityFunction = in.readObject();
	        binningFunction = in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( granularityFunction );
			out.writeObject( binningFunction );
		}

		/**
		 * Does the necessary changes to persistently saved info in pre-version files
		 *
		 */
		public void manipulateSavedInfo()
		{
			// Calls SpatialPlotState's hook, which is empty.
			super.manipulateSavedInfo();
		}
	}

	/**
	 * Adds one translation function object after the histogram record.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicPlotState")
	static class ErgonomicPlotState extends HistogramPlotState
	{
		private static final long serialVersionUID = 7623394643040032518L;
		
	    // DailyTranslationFunction
	    // WeeklyTranslationFunction
	    // MonthlyTranslationFunction
	    // YearlyTranslationFunction
	    public Object translationFunction;
		
		public ErgonomicPlotState()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			translationFunction = in.readObject();
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( translationFunction );
		}
	}

	/**
	 * These function types add no fields, so each record is only the HibernateRoot id. The class
	 * recorded in the stream is what distinguishes them.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$DailyTranslationFunction")
	static class DailyTranslationFunction extends HibernateRoot
	{
	
		private static final long serialVersionUID = -7913119734003589855L;
		
		public DailyTranslationFunction()
		{
			
		}
	}

	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$WeeklyTranslationFunction")
	static class WeeklyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = -3530905242899917127L;
		
		public WeeklyTranslationFunction()
		{
			
		}
	}

	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$MonthlyTranslationFunction")
	static class MonthlyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = 814144445366242129L;
		
		public MonthlyTranslationFunction()
		{
			
		}
	}

	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicTranslationFunction$YearlyTranslationFunction")
	static class YearlyTranslationFunction extends HibernateRoot
	{
		private static final long serialVersionUID = -7347517161834962810L;
		
		public YearlyTranslationFunction()
		{
			
		}
	}

	/**
	 * Like the translation functions above, its record is only the HibernateRoot id.
	 */
	@ConvertedClass("com.drarator.boeing.ui.plugins.ergonomic.logic.SumFunction")
	static class SumFunction extends HibernateRoot
	{
		private static final long serialVersionUID = 6825472524763858964L;
		
		public SumFunction()
		{
			
		}
	}

	/**
	 * The record is the base strings, the preferences, the printer settings, the element type, two
	 * raw switches, a raw split position int and the coordinator map.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorState")
    static class TabularEditorState extends UIPluginState
	{
		private static final long serialVersionUID = -2541343454144247072L;
		
		TabularEditorPreferences _preferences;
		PrinterSettings _printerSettings;
		String _elType;
		
		boolean _instance;
		boolean _split;
		int _splitLocation;
	
		Map<String, CriteriaCoordinator> _coordinatorMap;
	
		public TabularEditorState()
		{
			
		}
		
		@SuppressWarnings( "unchecked" )
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_preferences = (TabularEditorPreferences) in.readObject();
			_printerSettings = (PrinterSettings) in.readObject();
			_elType = (String) in.readObject();
			_instance = in.readBoolean();
			_split = in.readBoolean();
			_splitLocation = in.readInt();
			_coordinatorMap = (Map<String, CriteriaCoordinator>) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _preferences );
			out.writeObject( _printerSettings );
			out.writeObject( _elType );
			out.writeBoolean( _instance );
			out.writeBoolean( _split );
			out.writeInt( _splitLocation );
			out.writeObject( _coordinatorMap );
		}
	}

	/**
	 * The record is the column record followed by one criteria coordinator.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.ExpressionColumnDefinition")
	static class ExpressionColumnDefinition extends ColumnDefinition
	{
		private static final long serialVersionUID = 85969067785365592L;
		
		CriteriaCoordinator _tempCritCoord;
	
		public ExpressionColumnDefinition()
		{
			
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			super.readExternal( in );
			_tempCritCoord = (CriteriaCoordinator) in.readObject();
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			super.writeExternal( out );
			out.writeObject( _tempCritCoord );
		}
	}

	/**
	 * Does not call super, so unlike CompoundFilter and QueryFilter its record has no leading
	 * HibernateRoot id. It holds the relation identifier, the target property and the active
	 * switch.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.tabulareditor.criteria.TabularColumnFilter")
	static class TabularColumnFilter extends HibernateRoot implements Externalizable, BasicFilter
	{
		private static final long serialVersionUID = 1;
		
		private boolean _active;
		private String _tempRelationIdentifier;
		private ElementProperty _tempTargetProp;
	
		public TabularColumnFilter()
		{
			
		}
		
		public void writeExternal(ObjectOutput out) throws IOException 
		{
			out.writeObject( _tempRelationIdentifier );
			out.writeObject( _tempTargetProp );
			out.writeBoolean( _active );
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_tempRelationIdentifier = (String) in.readObject();
			_tempTargetProp = (ElementProperty) in.readObject();
			_active = in.readBoolean();
		}
	}
	
	/**
	 * The base for many types here. Its record is one Long id, which may be null, and subclasses
	 * that call super first place it at the front of their own records.
	 */
	@ConvertedClass("com.drarator.aurora.database.HibernateRoot")
	static class HibernateRoot implements Externalizable
	{
		private static final long serialVersionUID = -7323849622419895932L;
		
		private Long _id;

		public HibernateRoot()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _id );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_id = (Long) in.readObject();
		}
	}

	/**
	 * Only wraps another DateFormat for storage: format and parse throw
	 * UnsupportedOperationException. The record is the backing format object.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat")
	static class GlobalDateFormat extends DateFormat implements Externalizable
	{
	    private static final long serialVersionUID = 7006303101497212338L;

	    private DateFormat _backingFormat;
		
		public GlobalDateFormat()
		{
		
		}
	
		public GlobalDateFormat( DateFormat backingFormat )
		{
			_backingFormat = backingFormat;
		}
		
		
		
		@Override
		public StringBuffer format( Date date,
									StringBuffer toAppendTo,
									FieldPosition fieldPosition )
		{
			throw new UnsupportedOperationException();
		}
	
		@Override
		public Date parse( String source,
						   ParsePosition pos )
		{
			throw new UnsupportedOperationException();
		}
	
		@Override
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _backingFormat );
		}
		
		@Override
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_backingFormat = (DateFormat) in.readObject();
		}
	}

	/**
	 * Keeps just the pattern text, which the SimpleDateFormat constructor extracts with toPattern.
	 * The record is that one string, and format and parse throw UnsupportedOperationException.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.SafeSimpleDateFormat")
	static class SafeSimpleDateFormat extends DateFormat implements Externalizable 
	{
	
		private static final long serialVersionUID = -1580201362383176810L;
		
		private String _pattern;
		
		public SafeSimpleDateFormat()
		{
		// required by Externalizable interface
		}
	
		public SafeSimpleDateFormat( SimpleDateFormat sdf ) 
		{
			_pattern = sdf.toPattern();
		}
		
		public StringBuffer format( Date date,
									StringBuffer toAppendTo,
									FieldPosition fieldPosition) 
		{
			throw new UnsupportedOperationException();
		}
		
		public Date parse( String source,
						   ParsePosition pos ) 
		{
			throw new UnsupportedOperationException();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException 
		{
			out.writeObject( _pattern );
		}
	
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
		{
			_pattern = (String) in.readObject();
		}
	}

	/**
	 * The record is the pattern from the parent followed by the parser list. Because _parsers is
	 * final, readExternal appends the read entries to it instead of assigning a new list.
	 */
	@ConvertedClass("com.drarator.aurora.ui.logic.stringparser.AlternativeParserDateFormat")
	static class AlternativeParserDateFormat extends SafeSimpleDateFormat implements Externalizable
	{
		private static final long serialVersionUID = 3387608207637278081L;
	
		private final List<SafeSimpleDateFormat> _parsers = new ArrayList<SafeSimpleDateFormat>();
		
		public AlternativeParserDateFormat()
		{
		
		}
	
		@SuppressWarnings( "unchecked" )
		public void readExternal( ObjectInput ins ) throws ClassNotFoundException, IOException
		{
			super.readExternal( ins );
			List<SafeSimpleDateFormat> inParsers = (List<SafeSimpleDateFormat>) ins.readObject();
			// A null list from the stream would make addAll throw NullPointerException.
			_parsers.addAll( inParsers );
		}
	
		public void writeExternal( ObjectOutput outs ) throws IOException
		{
			super.writeExternal( outs );
			outs.writeObject( _parsers );
		}
	}

	/**
	 * The record is the map of node states, the list of expanded int paths and the selected node
	 * name. The read merges into the pre-built collections through raw casts, so element types are
	 * not checked at read time.
	 */
	@ConvertedClass("com.drarator.aurora_medres.ui.view.MainMedResTabState")
	static class MainMedResTabState extends UIPluginState
	{
		private static final long serialVersionUID = 454336135617602196L;
		
		public Map<String,  UIPluginState> _nodeStates = new HashMap<String,  UIPluginState>();
		public List<int[]> _expandedPaths = new ArrayList<int[]>();
		public String _selectedNode = null;
	
		public MainMedResTabState()
		{
			// default ctor
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			super.writeExternal( out );
			out.writeObject( _nodeStates );
			out.writeObject( _expandedPaths );
			out.writeObject( _selectedNode );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			_nodeStates.putAll( (Map) in.readObject() );
			_expandedPaths.addAll( (Collection) in.readObject() );
			_selectedNode = (String) in.readObject();
		}
	}
	
	@ConvertedClass("com.drarator.aurora_medres.ui.view.SchedulingResultsState")
	static class SchedulingResultsState extends UIPluginState
	{
		private static final long serialVersionUID = 1;
	
		public List<UIPluginState> _states = new ArrayList<UIPluginState>();
		public List<Classification> _classifications = new ArrayList<Classification>();
	
		public SchedulingResultsState()
		{
			// default ctor
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			super.writeExternal( out );
			out.writeObject( "1" ); // distinguishes from older ones
			out.writeObject( _states );
			out.writeObject( _classifications );
		}
	
		@SuppressWarnings( { "unchecked", "unused" } )
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			super.readExternal( in );
			// The first object after the base strings decides the layout. writeExternal puts the
			// marker string "1" there, while a record without it has the states collection in that
			// slot and no classifications.
			Object discriminant = in.readObject();
			if (!(discriminant instanceof String))
			{
				_states.addAll( (Collection<UIPluginState>) discriminant );
				// Pads the classifications with one null per state so both lists keep the same
				// length. For example, three states read this way give three null classifications.
				for (int i = 0; i < _states.size(); ++i)
				{
					_classifications.add( null );
				}
				return;
			}
			_states.addAll( (Collection<UIPluginState>) in.readObject() );
			_classifications.addAll( (Collection<Classification>) in.readObject() );
		}
	}

	/**
	 * The tile edge length is boxed to Integer by writeObject and unboxed on read, and the pattern
	 * constant follows it.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.FillPattern")
	static class FillPattern implements Externalizable
	{
		private static final long serialVersionUID = 4276821909674264281L;
		
		private int _tileEdgeLength;
		private com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern _pattern;
	
		public FillPattern()
		{
			
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _tileEdgeLength );
			out.writeObject( _pattern );
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_tileEdgeLength = (Integer) in.readObject();
			_pattern = (com.drarator.aurora.ui.plugins.plot.component.FillPattern.Pattern) in.readObject();
		}
	}

	/**
	 * The record is one string.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.CustomLabelFunction")
	static class CustomLabelFunction implements Externalizable
	{
		private static final long serialVersionUID = 123878920730298732L;
		
		private String _propertyChainPassthrough;
	
		public CustomLabelFunction()
		{
			
		}
		
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException 
		{
			_propertyChainPassthrough = (String) in.readObject();
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException 
		{
			out.writeObject( _propertyChainPassthrough );
		}
	}

	/**
	 * The record is the font object followed by the shrink size as a raw int.
	 */
	@ConvertedClass("com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration$FontItem")
	static class FontItem implements Externalizable
	{
		private static final long serialVersionUID = 1;
		
		private Font _font;
		private int _shrinkFontSize;
	
		public FontItem()
		{
			
		}
		
		public FontItem( Font font, 
						 int shrinkFontSize )
		{
			_font = font;
			_shrinkFontSize = shrinkFontSize;
		}
		
		public void writeExternal( ObjectOutput out ) throws IOException
		{
			out.writeObject( _font );
			out.writeInt( _shrinkFontSize );
		}
	
		public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
		{
			_font = (Font) in.readObject();
			_shrinkFontSize = in.readInt();
		}
	}
}
