package com.drarator.aurora.filing.filer.conversions;

import com.google.common.base.MoreObjects;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileConverter_v57_v57 extends FileConverter
{
	protected static final Logger LOGGER = LoggerFactory
			.getLogger( FileConverter_v57_v57.class );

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

		private long _time;

		public static final long serialVersionUID = 1898868295422674008L;
	}

	/**
	 * Serializable with custom hooks, not Externalizable, so the stream keeps the standard
	 * object-stream layout. The id is written as a boxed Integer object, not as a primitive int.
	 */
	@ConvertedClass ( "com.drarator.aurora.util.identifiers.Identifier" )
	public static class Identifier implements Convertible, Serializable
	{
		private void writeObject( final ObjectOutputStream stream )
				throws IOException
		{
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
			return _id;
		}

		public boolean equals( final Object o )
		{
			if( o instanceof Identifier )
			{
				final Identifier id = ( Identifier )o;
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
			final MoreObjects.ToStringHelper helper = MoreObjects
					.toStringHelper( getClass() );
			helper.add( "id", _id );
			return helper.toString();
		}

		protected int _id;

		public static final long serialVersionUID = 509729589L;
	}

	@ConvertedClass ( "com.drarator.aurora.model.elements.Snapshot" )
	public static class Snapshot implements Convertible, Externalizable
	{
		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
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

		protected Map< String, Object > params;

		public static final long serialVersionUID = 671675738912232585L;
	}

	@ConvertedClass ( "com.drarator.aurora.util.Pair" )
	public static class Pair< T, R > implements Convertible, Externalizable
	{
		public Pair( final T first, final R second )
		{
			this.first = first;
			this.second = second;
		}

		// Externalizable needs a public no-argument constructor. Deserialization creates the
		// object with it before readExternal fills the fields.
		public Pair()
		{
			// nothing to do
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
			// First is written before second, and readExternal must read them back in the same
			// order.
			out.writeObject( first );
			out.writeObject( second );
		}

		@Override
		public void readExternal( final ObjectInput in )
				throws IOException, ClassNotFoundException
		{
			this.first = ( T )in.readObject();
			this.second = ( R )in.readObject();

			addConvertible( this );
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		T first;
		R second;

		private static final long serialVersionUID = -8077011947916753062L;
	}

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

			_startDate = ( ShaiCalendar )in.readObject();
			_endDate = ( ShaiCalendar )in.readObject();

			_recurYear = in.readBoolean();
			_recurMonth = in.readBoolean();

			addConvertible( this );
		}

		@Override
		public void writeExternal( final ObjectOutput out ) throws IOException
		{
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

	@ConvertedClass ( "com.drarator.aurora.model.elements.calendar.holidays.ChristmasDay" )
	public static class ChristmasDay implements Convertible, Externalizable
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
			_bufferIncursion = in.readLong();

			addConvertible( this );
		}

		@Override
		public void manipulateSavedInfo()
		{
			// nothing to do
		}

		protected Map< String, Object > params;
		protected Identifier _activityId;
		protected long _bufferIncursion;

		private static final long serialVersionUID = -3575958472394729446L;
	}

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

		protected Double _percentCriticalChainComplete;
		protected Double _percentProjectBufferIncursion;
		protected Calendar _timestamp;

		private static final long serialVersionUID = -6432724469583727534L;
	}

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
			out.writeObject( _dates );
		}

		private TreeSet< ShaiCalendar > _dates = new TreeSet<>();

		private static final long serialVersionUID = -9091348270748330712L;
	}
}
