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

public class FileConverter_v57_v58 extends FileConverter
{
   protected static final Logger LOGGER = LoggerFactory.getLogger(FileConverter_v57_v58.class);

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
         return MoreObjects.toStringHelper(getClass()).add("id",
               _id).toString();
      }
   }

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
   }

   @ConvertedClass("com.drarator.aurora.util.Pair")
   public static class Pair<T, R> implements Convertible, Externalizable
   {
      private static final long serialVersionUID = -8077011947916753062L;

      public Pair(T first, R second)
      {
         this.first = first;
         this.second = second;
      }

      /**
       * Externalizable needs a public no-argument constructor to create the instance before
       * readExternal runs. Removing this constructor makes saved pairs unreadable.
       */
      public Pair()
      {
      }

      @SuppressWarnings("unchecked")
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         // first is read before second, matching the order in writeExternal. Swapping either side
         // silently exchanges the two values.
         first = (T) in.readObject();
         second = (R) in.readObject();

         addConvertible(this);
      }

      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         out.writeObject(first);
         out.writeObject(second);
      }

      @Override
      public void manipulateSavedInfo()
      {
      }

      T first;
      R second;
   }

   /**
    * This class is Externalizable, so none of GregorianCalendar's own serialized state is read or
    * written. The stream holds only the single long _time.
    */
   @ConvertedClass("com.drarator.aurora.util.ShaiCalendar")
   public static class ShaiCalendar extends GregorianCalendar implements Convertible, Externalizable
   {
      @SuppressWarnings("unused")
      public static final long serialVersionUID = 1898868295422674008L;
      @SuppressWarnings("unused")
      private long             _time;

      @SuppressWarnings("unused")
      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         // The stream layout is exactly one 8-byte long. readExternal must read exactly one long
         // and nothing else.
         out.writeLong(_time);
      }

      @SuppressWarnings("unused")
      @Override
      public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
      {
         // This is only diagnostic output when DEBUG_CONVERSION is set. It does not change what is
         // read.
         if(DEBUG_CONVERSION)
         {
            System.out.println("Processing " + getClass().getName());
         }
         _time = in.readLong();
         addConvertible(this);
      }

      @Override
      public void manipulateSavedInfo()
      {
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

      protected String         _routineName;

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
}
