/*
 * Tracks items that each cover a date interval, using a TreeSet of markers ordered by date, where
 * each marker lists the items starting and the items ending on its date. add and remove change the
 * markers and two multimaps from item to marker. A movable date pointer with an active set answers
 * which items are live at a date: setDate walks only the markers between the old and new pointer
 * and applies their start and end lists. An item counts as live at d only when its start is
 * strictly before d and its end strictly after it. getConcurrencyBlocks replays markers over a
 * range to cut it into spans with a fixed live set, and the inactive-block methods filter those
 * spans. Serialization writes only the marker set, and the lookups are rebuilt from it on read.
 */
package com.drarator.aurora.util;

import com.google.common.base.Objects;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Tracks items over date intervals using a sorted set of markers, each of
 * which records the items starting and ending on its date.
 */
public class ConcurrencyLogic<T> implements Iterable<ConcurrencyLogic.ConcurrencyMarker<T>>,
   Externalizable
{
   /**
    * One date on the timeline with the items starting and ending there. Both lists stay null until
    * their first item arrives, so readers test for null. The getters hand out the live lists,
    * which remove and clean edit in place.
    */
   public static class ConcurrencyMarker<T> implements
      Comparable<ConcurrencyMarker<T>>,
      Externalizable
   {
      private static final long serialVersionUID = -5413179527173561221L;
      Date date;
      List<T> startData;
      List<T> endData;

      public Date getDate()
      {
         return date;
      }

      public List<T> getStartData()
      {
         return startData;
      }

      public List<T> getEndData()
      {
         return endData;
      }

      /**
       * Externalizable needs this public no-argument constructor to build the instance before
       * readExternal fills it; until then date is null.
       */
      public ConcurrencyMarker()
      {
      }

      /**
       * Besides the markers that add stores, the other methods build throwaway ones here only as
       * date keys for tailSet and subSet bounds.
       */
      protected ConcurrencyMarker(Date date)
      {
         this.date = date;
         startData = null;
         endData = null;
      }

      public void addStartData(T data)
      {
         if (startData == null)
         {
            startData = new ArrayList<T>();
         }
         startData.add(data);
      }

      public void addEndData(T data)
      {
         if (endData == null)
         {
            endData = new ArrayList<T>();
         }
         endData.add(data);
      }

      /**
       * True when both lists are null or empty. remove and clean drop such markers, and
       * getConcurrencyBlocks does not split a block at them.
       */
      public boolean isEmpty()
      {
         if ((startData != null && !startData.isEmpty())
            || (endData != null && !endData.isEmpty()))
         {
            return false;
         }
         return true;
      }

      /**
       * Orders by date alone, so the TreeSet treats two markers on the same date as one entry
       * whatever their lists hold. This is why add looks up an existing marker before creating
       * one. A null date sorts first, even against another null.
       */
      @Override
      public int compareTo(ConcurrencyMarker<T> o)
      {
         if (date == null)
         {
            return -1;
         }
         if (o.date == null)
         {
            return 1;
         }
         return date.compareTo(o.date);
      }

      /**
       * Unlike compareTo, equality also compares both lists, so two markers on one date with
       * different items compare as 0 yet are not equal.
       */
      @Override
      public boolean equals(Object o)
      {
         if (!(o instanceof ConcurrencyMarker))
         {
            return false;
         }
         ConcurrencyMarker<T> m = (ConcurrencyMarker<T>) o;
         if (date.equals(m.date)
            && Objects.equal(startData, m.startData)
            && Objects.equal(endData, m.endData))
         {
            return true;
         }
         return false;
      }

      /**
       * The lists feed the hash, so a marker's hash changes whenever items are added to it or
       * removed from it.
       */
      @Override
      public int hashCode()
      {
         return Objects.hashCode(date, startData, endData);
      }

      @Override
      public String toString()
      {
         return new StringBuilder("Concurrency Marker: ").append(
            date.toString()).toString();
      }

      /**
       * Writes the date, then the start list, then the end list; readExternal reads them back in
       * the same order.
       */
      @Override
      public void writeExternal(ObjectOutput out) throws IOException
      {
         out.writeObject(date);
         out.writeObject(startData);
         out.writeObject(endData);
      }

      @SuppressWarnings("unchecked")
      @Override
      public void readExternal(ObjectInput in) throws IOException,
         ClassNotFoundException
      {
         date = (Date) in.readObject();
         startData = (List<T>) in.readObject();
         endData = (List<T>) in.readObject();
      }
   }

   private static final long serialVersionUID = 4399651539980334697L;

   /**
    * Walks marker dates in the live set rather than a copy. Each next looks up the marker at the
    * current date, then jumps to the first marker date after it, so changes made between calls are
    * seen. It starts from getFirstDate, so markers dated before MIN_DATE are not visited.
    */
   class ConcurrencyIterator implements Iterator<ConcurrencyMarker<T>>
   {
      Date curDate;

      public ConcurrencyIterator()
      {
         curDate = getFirstDate();
      }

      @Override
      public boolean hasNext()
      {
         if (curDate != null)
         {
            return true;
         }
         return false;
      }

      @Override
      public ConcurrencyMarker<T> next()
      {
         ConcurrencyMarker<T> markerForDate = getMarkerForDate(curDate);
         curDate = getNextDateEx(curDate);
         return markerForDate;
      }

      @Override
      public void remove()
      {
         // removal is not supported; does nothing.
      }
   }

   /**
    * MIN_DATE is epoch zero: the pointer's start and where getFirstDate begins searching. MAX_DATE
    * holds Long.MAX_VALUE milliseconds, the value several methods test for because successor would
    * overflow on it.
    */
   public static Date MIN_DATE = new Date(0);
   public static Date MAX_DATE = new Date(Long.MAX_VALUE);

   /**
    * Not final because readExternal replaces it with the deserialized set.
    */
   private SortedSet<ConcurrencyMarker<T>> _markers;
   /**
    * Maps each item to every marker it was placed on. LinkedListMultimap keeps duplicate entries,
    * so adding an item twice gives two entries. getData reads the start lookup's keys, and remove
    * drops all entries for an item at once.
    */
   private final Multimap<T, ConcurrencyMarker<T>> _dataToStartMarkerLookup = LinkedListMultimap.create();
   private final Multimap<T, ConcurrencyMarker<T>> _dataToEndMarkerLookup = LinkedListMultimap.create();

   /**
    * Items whose open interval contains _curDate. It is transient and writeExternal does not store
    * it, so after readExternal it is the empty set the constructor made, with the pointer at
    * MIN_DATE.
    */
   private final transient Set<T> _active;
   // starts at MIN_DATE
   private final Date _curDate;

   public static <T> ConcurrencyLogic<T> create()
   {
      return new ConcurrencyLogic<T>();
   }

   public ConcurrencyLogic()
   {
      _markers = new TreeSet<ConcurrencyMarker<T>>();
      _curDate = new Date(MIN_DATE.getTime());
      _active = new HashSet<T>();
   }

   public synchronized ConcurrencyMarker<T> getMarkerForDate(Date d)
   {
      // The first marker on or after d is the marker for d only when its date equals d, because
      // markers are ordered by date alone.
      SortedSet<ConcurrencyMarker<T>> subset = _markers.tailSet(
         new ConcurrencyMarker<T>(d));
      // Returns null when no marker lies exactly on d.
      return (subset.isEmpty() || !d.equals(subset.first().date)) ? null : subset.first();
   }

   /**
    * Reuses any marker already on start or end and inserts a new one otherwise, so all items
    * sharing a date share one marker. When start equals end, the same marker gets the item in both
    * lists. The order of start and end is not checked.
    */
   public synchronized void add(T data, Date start, Date end)
   {
      ConcurrencyMarker<T> startMarker = getMarkerForDate(start);
      if (startMarker == null)
      {
         startMarker = new ConcurrencyMarker<T>(start);
         _markers.add(startMarker);
      }
      ConcurrencyMarker<T> endMarker = getMarkerForDate(end);
      if (endMarker == null)
      {
         endMarker = new ConcurrencyMarker<T>(end);
         _markers.add(endMarker);
      }
      startMarker.addStartData(data);
      endMarker.addEndData(data);
      _dataToStartMarkerLookup.put(data, startMarker);
      _dataToEndMarkerLookup.put(data, endMarker);

      // Patches the active set without walking: the item is live now only if its open interval
      // spans _curDate. With the pointer at 15, an item on 10..20 joins at once, while one on
      // 15..20 does not join until the pointer moves past 15.
      if (start.before(_curDate) && end.after(_curDate))
      {
         _active.add(data);
      }
   }

   // Gets the data that has been added.
   public synchronized List<T> getData()
   {
      // Distinct items from the start lookup's keys, in the order each was first added.
      return new ArrayList<T>(_dataToStartMarkerLookup.keySet());
   }

   /**
    * Removes the item from the marker lists at the given dates. If either side found nothing
    * there, it scans every marker. It returns true only when at least one start was removed, the
    * starts and ends removed balance, and each marker left empty leaves the set. When both exact
    * dates hit, the item's entries under other intervals stay in their markers, but the lookups
    * and the active set lose the item entirely.
    */
   public synchronized boolean remove(T data, Date start, Date end)
   {
      int totalStartsRemoved = 0, totalEndsRemoved = 0;
      Set<ConcurrencyMarker<T>> changedMarkers = new HashSet<ConcurrencyMarker<T>>();

      // try looking exactly.
      ConcurrencyMarker<T> startMarker = getMarkerForDate(start);
      if (startMarker != null)
      {
         int startsRemoved = removeAllFromList(startMarker.getStartData(), data);
         if (startsRemoved > 0)
         {
            changedMarkers.add(startMarker);
         }
         totalStartsRemoved += startsRemoved;
      }
      ConcurrencyMarker<T> endMarker = getMarkerForDate(end);
      if (endMarker != null)
      {
         int endsRemoved = removeAllFromList(endMarker.getEndData(), data);
         if (endsRemoved > 0)
         {
            changedMarkers.add(endMarker);
         }
         totalEndsRemoved += endsRemoved;
      }

      // Fall back to scanning all markers for the data.
      if (totalStartsRemoved == 0 || totalEndsRemoved == 0)
      {
         if (_markers.isEmpty())
         {
            System.out.println("Markers is empty");
         }
         // The scan also revisits the markers handled above; their lists no longer hold the item,
         // so nothing is counted twice.
         for (ConcurrencyMarker<T> m : _markers)
         {
            int startsRemoved = removeAllFromList(m.getStartData(), data);
            int endsRemoved = removeAllFromList(m.getEndData(), data);
            if (startsRemoved > 0 || endsRemoved > 0)
            {
               changedMarkers.add(m);
            }
            totalStartsRemoved += startsRemoved;
            totalEndsRemoved += endsRemoved;
         }
      }
      // The item leaves the active set and the lookups even if nothing was found for it.
      _active.remove(data);
      _dataToStartMarkerLookup.removeAll(data);
      _dataToEndMarkerLookup.removeAll(data);

      // drop markers that were left empty
      boolean success = (totalStartsRemoved > 0 && totalStartsRemoved == totalEndsRemoved);
      for (ConcurrencyMarker<T> changed : changedMarkers)
      {
         if (changed.isEmpty())
         {
            success &= _markers.remove(changed);
         }
      }

      return success;
   }

   /**
    * Removes every element equal to data from the list in place and returns how many. A null list,
    * as in a marker whose list was never created, gives 0.
    */
   private int removeAllFromList(List<T> list, T data)
   {
      int count = 0;
      if (list != null)
      {
         for (int ii = 0; ii < list.size(); ii++)
         {
            if (list.get(ii).equals(data))
            {
               list.remove(ii);
               // Step back so the element that shifted into this slot is tested too; with [A, A,
               // B] both A entries go and the count is 2.
               ii--;
               count++;
            }
         }
         return count;
      }
      return count;
   }

   /**
    * Returns the date one millisecond after the given date.
    */
   static Date successor(Date date)
   {
      // Adding one overflows at Long.MAX_VALUE, so callers check for that value first.
      return new Date(date.getTime() + 1);
   }

   /**
    * Applies a marker's list to the active set. A null list means the marker never had items of
    * that kind.
    */
   protected void addToActive(List<T> list)
   {
      if (list != null)
      {
         for (T data : list)
         {
            _active.add(data);
         }
      }
   }

   protected void removeFromActive(List<T> list)
   {
      if (list != null)
      {
         for (T data : list)
         {
            _active.remove(data);
         }
      }
   }

   /**
    * Moves the pointer back by undoing, latest first, each marker dated after date up to _curDate:
    * its enders become live again and its starters drop out. Then the marker exactly on date loses
    * its starters, since an item starting at date is not live there. With an item on 10..20 and
    * the pointer at 20, rewinding to 15 restores it, while rewinding to 10 restores it and then
    * strips it again.
    */
   protected void rewindTo(Date date)
   {
      // The range (date, _curDate] is written as [successor(date), successor(_curDate)). When
      // _curDate is Long.MAX_VALUE that upper bound would overflow to a negative time, so a tail
      // set is used instead.
      SortedSet<ConcurrencyMarker<T>> range = _curDate.getTime() == Long.MAX_VALUE
         ? _markers.tailSet(new ConcurrencyMarker<T>(successor(date)))
         : _markers.subSet(new ConcurrencyMarker<T>(successor(date)),
            new ConcurrencyMarker<T>(successor(_curDate)));
      // Copying into a new TreeSet and taking its descending view replays the markers from latest
      // to earliest.
      SortedSet<ConcurrencyMarker<T>> subMarkers = new TreeSet<ConcurrencyMarker<T>>(range)
         .descendingSet();
      for (ConcurrencyMarker<T> m : subMarkers)
      {
         // when rewinding, we activate all those that currently end on this
         // marker's date and suspend all those that begin on this date.
         addToActive(m.getEndData());
         removeFromActive(m.getStartData());
      }

      ConcurrencyMarker<T> startMarker = getMarkerForDate(date);
      if (startMarker != null)
      {
         removeFromActive(startMarker.getStartData());
      }
      _curDate.setTime(date.getTime());
   }

   /**
    * Applies the markers from _curDate inclusive up to date exclusive, in ascending order:
    * starters become live and enders do not. It then drops the enders of the marker exactly on
    * date. The marker at _curDate is included because its starters were not live at _curDate
    * itself. With an item on 10..20, moving from 0 to 15 activates it at marker 10, and moving on
    * to 20 removes it through marker 20.
    */
   protected void forwardTo(Date date)
   {
      SortedSet<ConcurrencyMarker<T>> subMarkers = _markers.subSet(new ConcurrencyMarker<T>(
         _curDate), new ConcurrencyMarker<T>(date));
      for (ConcurrencyMarker<T> m : subMarkers)
      {
         // when forwarding, we activate all those that currently start on this
         // marker's date and suspend all those that end on this date.
         addToActive(m.getStartData());
         removeFromActive(m.getEndData());
      }

      ConcurrencyMarker<T> endMarker = getMarkerForDate(date);
      if (endMarker != null)
      {
         removeFromActive(endMarker.getEndData());
      }
      _curDate.setTime(date.getTime());
   }

   /**
    * Moves the internal date pointer to the given date
    */
   protected void setDate(Date date)
   {
      // A null date is ignored and an equal date changes nothing. This method, rewindTo and
      // forwardTo take no lock of their own; here they are reached only through synchronized
      // getActive.
      if (date == null)
      {
         return;
      }
      if (date.compareTo(_curDate) < 0)
      {
         rewindTo(date);
      }
      else if (date.compareTo(_curDate) > 0)
      {
         forwardTo(date);
      }
   }

   /**
    * Returns the items active at <code>startDate</code> plus those starting
    * before <code>endDate</code>.
    */
   public synchronized List<T> getActive(Date startDate, Date endDate)
   {

      // A null bound returns an empty list without moving the pointer.
      if (startDate == null || endDate == null)
      {
         return new ArrayList<T>();
      }
      // Moves the shared pointer to startDate as a side effect.
      List<T> active = new ArrayList<T>(getActive(startDate));

      if (endDate.after(startDate))
      {
         // Markers in [startDate, endDate) add their starters, including those starting exactly at
         // startDate, which getActive(startDate) left out. An item added more than once can appear
         // more than once.
         SortedSet<ConcurrencyMarker<T>> subMarkers = _markers.subSet(
            new ConcurrencyMarker<T>(startDate),
            new ConcurrencyMarker<T>(endDate));

         for (ConcurrencyMarker<T> m : subMarkers)
         {
            if (m.getStartData() != null)
            {
               active.addAll(m.getStartData());
            }
         }
      }
      return active;
   }

   /**
    * Moves to the given date and returns a copy of the set of active items.
    */
   public synchronized Set<T> getActive(Date date)
   {
      // Returns a new set, so later pointer moves do not change what the caller holds.
      setDate(date);
      return new HashSet<T>(_active);
   }

   // Returns the list of all items that have been added, active or otherwise.
   public synchronized List<T> getAll()
   {
      // Collects every marker's start list in date order; an item appears once for each time it
      // was added.
      List<T> all = new ArrayList<T>();
      for (ConcurrencyMarker<T> m : _markers)
      {
         if (m.getStartData() != null)
         {
            all.addAll(m.getStartData());
         }
      }
      return all;
   }

   /**
    * The earliest marker date on or after MIN_DATE, or null when there is none.
    */
   public Date getFirstDate()
   {
      return getNextDate(MIN_DATE);
   }

   /**
    * Gets the first marker date on or after <code>startDate</code>.
    */
   public synchronized Date getNextDate(Date startDate)
   {
      SortedSet<ConcurrencyMarker<T>> subMarkers = _markers.tailSet(new ConcurrencyMarker<T>(
         startDate));
      return (subMarkers.isEmpty()) ? null : subMarkers.first().date;
   }

   /**
    * Gets the first marker date strictly after <code>startDate</code>.
    */
   public synchronized Date getNextDateEx(Date startDate)
   {
      // No marker can lie after this date, and successor would overflow on it.
      if (startDate.getTime() == Long.MAX_VALUE)
      {
         return null;
      }
      return getNextDate(successor(startDate));
   }

   /**
    * Leaves the pointer where it is.
    */
   public synchronized void clear()
   {
      _markers.clear();
      _active.clear();
      _dataToStartMarkerLookup.clear();
      _dataToEndMarkerLookup.clear();
   }

   public synchronized List<ConcurrencyBlock<T>> getConcurrencyBlocks()
   {
      // With no markers there is no span, so the result is an empty list. Otherwise it covers the
      // first to the last marker date.
      if (_markers.isEmpty())
      {
         return new ArrayList<ConcurrencyBlock<T>>();
      }
      return getConcurrencyBlocks(_markers.first().getDate(), _markers.last()
         .getDate());
   }

   /**
    * Returns the concurrency blocks (i.e. the overlapping blocks of time spent
    * with various sets of things active) for a given scope of time.
    */
   public synchronized List<ConcurrencyBlock<T>> getConcurrencyBlocks(
      Date startDate,
      Date endDate)
   {
      Date blockStart = null;
      // Example: items A on 10..20 and B on 15..30, over 10..30, give [10,15] {A}, [15,20] {A,B}
      // and [20,30] {B}. Nothing is live at 10, so marker 10 opens the first block, and each later
      // marker closes one.
      List<ConcurrencyBlock<T>> blocks = new ArrayList<ConcurrencyBlock<T>>();
      // Moves the pointer to startDate. A block opens at startDate only when something is already
      // live there; otherwise the first marker opens one.
      Set<T> active = Sets.newHashSet(getActive(startDate));
      if (!active.isEmpty())
      {
         blockStart = startDate;
      }
      // When endDate is Long.MAX_VALUE, a tail set is used instead of a subSet up to the
      // Dates.next(endDate) bound.
      SortedSet<ConcurrencyMarker<T>> subMarkers = endDate.getTime() == Long.MAX_VALUE
         ? _markers.tailSet(new ConcurrencyMarker<T>(startDate))
         : _markers.subSet(new ConcurrencyMarker<T>(startDate),
            new ConcurrencyMarker<T>(Dates.next(endDate)));

      // for each marker: close the current block, then apply the marker's
      // end data and start data to the active set.
      for (ConcurrencyMarker<T> marker : subMarkers)
      {
         // While no block is open nothing is live, so any gap from startDate to this marker is
         // stored as a block with an empty set.
         if (blockStart == null)
         {
            if (startDate.before(marker.getDate()))
            {
               blocks.add(new ConcurrencyBlock<T>(
                  startDate,
                  marker.getDate(),
                  active));
            }
            blockStart = marker.getDate();
         }
         else if (!marker.isEmpty())
         {
            // Each marker holding items closes the current block at its date and opens the next.
            blocks.add(new ConcurrencyBlock<T>(
               blockStart,
               marker.getDate(),
               active));
            blockStart = marker.getDate();
         }

         // Enders are removed before starters are added, so an item that ends and starts again on
         // this date stays live in the next block.
         if (marker.getEndData() != null)
         {
            active.removeAll(marker.getEndData());
         }
         if (marker.getStartData() != null)
         {
            active.addAll(marker.getStartData());
         }
      }
      // Closes the last block at endDate unless a marker on endDate already closed it.
      if (blockStart != null && blockStart.before(endDate))
      {
         blocks.add(new ConcurrencyBlock<T>(blockStart, endDate, active));
      }
      return blocks;
   }

   /**
    * Returns the concurrency blocks with nothing active for a given scope of
    * time.
    */
   public List<ConcurrencyBlock<T>> getInactiveBlocks(
      Date startDate,
      Date endDate)
   {
      List<ConcurrencyBlock<T>> ret = new ArrayList<ConcurrencyBlock<T>>();
      List<ConcurrencyBlock<T>> blocks = getConcurrencyBlocks(startDate, endDate);
      // If the range produced no blocks, the whole range comes back as one empty block. If every
      // block had something live, the result is empty.
      if (!blocks.isEmpty())
      {
         for (ConcurrencyBlock<T> block : blocks)
         {
            if (block.getActive().isEmpty())
            {
               ret.add(block);
            }
         }
         return ret;
      }
      ret.add(new ConcurrencyBlock<T>(startDate, endDate));
      return ret;
   }

   /**
    * Picks the inactive block with the largest duration and keeps the earliest one on ties.
    * Returns null when getInactiveBlocks returned nothing.
    */
   public ConcurrencyBlock<T> getLongestInactiveBlock(
      Date startDate,
      Date endDate)
   {
      ConcurrencyBlock<T> ret = null;
      long longest = Long.MIN_VALUE;
      for (ConcurrencyBlock<T> block : getInactiveBlocks(startDate, endDate))
      {
         long length = block.getDuration();
         if (length > longest)
         {
            longest = length;
            ret = block;
         }
      }
      return ret;
   }

   /**
    * For each marker, removes duplicate entries from both lists and strips from the start list any
    * item that also ends on that date, then drops the markers left empty. The end list is filtered
    * against the already stripped start list, so starts [A, B] and ends [A] become starts [B] and
    * ends [A]. The lookups and the active set are not touched.
    */
   public synchronized void clean()
   {
      List<ConcurrencyMarker<T>> emptyMarkers = new ArrayList<ConcurrencyMarker<T>>();
      for (ConcurrencyMarker<T> marker : _markers)
      {
         List<T> starts = marker.getStartData();
         List<T> ends = marker.getEndData();
         if (starts != null && !starts.isEmpty())
         {
            Set<T> startSet = new LinkedHashSet<T>(starts);
            if (ends != null)
            {
               startSet.removeAll(ends);
            }
            starts.clear();
            // addAll keeps the same list instance while dropping duplicates.
            starts.addAll(startSet);
         }
         if (ends != null && !ends.isEmpty())
         {
            Set<T> endSet = new LinkedHashSet<T>(ends);
            if (starts != null)
            {
               endSet.removeAll(starts);
            }
            ends.clear();
            ends.addAll(endSet);
         }
         if (marker.isEmpty())
         {
            emptyMarkers.add(marker);
         }
      }
      _markers.removeAll(emptyMarkers);
   }

   // Iterates by markers
   @Override
   public synchronized Iterator<ConcurrencyLogic.ConcurrencyMarker<T>> iterator()
   {
      // Only creating the iterator takes the lock; each next takes it again through
      // getMarkerForDate and getNextDateEx, so the walk as a whole is not atomic.
      return new ConcurrencyIterator();
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException
   {
      // Only the marker set is written; the pointer and active set are not stored.
      out.writeObject(_markers);
   }

   @SuppressWarnings("unchecked")
   @Override
   public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException
   {
      // Replaces the set made by the constructor, then refills both lookups from each marker's
      // lists.
      _markers = (SortedSet<ConcurrencyMarker<T>>) in.readObject();
      for (ConcurrencyMarker<T> m : _markers)
      {
         if (m.getStartData() != null)
         {
            for (T d : m.getStartData())
            {
               _dataToStartMarkerLookup.put(d, m);
            }
         }
         if (m.getEndData() != null)
         {
            for (T d : m.getEndData())
            {
               _dataToEndMarkerLookup.put(d, m);
            }
         }
      }
   }

   /**
    * A time span with the set of items live throughout it.
    */
   public static class ConcurrencyBlock<T>
   {
      private final Date _start;
      private final Date _end;
      private final Set<T> _active = new HashSet<T>();

      public ConcurrencyBlock(Date start, Date end)
      {
         _start = start;
         _end = end;
      }

      public ConcurrencyBlock(Date start, Date end, Collection<T> active)
      {
         this(start, end);
         // Copies into the block's own set, so getConcurrencyBlocks can keep changing its active
         // set after building the block.
         _active.addAll(active);
      }

      public Date getStart()
      {
         return _start;
      }

      public Date getEnd()
      {
         return _end;
      }

      /**
       * End minus start in milliseconds; negative if end precedes start.
       */
      public long getDuration()
      {
         return _end.getTime() - _start.getTime();
      }

      /**
       * A new list on each call, in the set's iteration order.
       */
      public List<T> getActive()
      {
         return Lists.newArrayList(_active);
      }

      @Override
      public String toString()
      {
         return String.format(
            "ConBlock[%s\t%s\t%s]",
            _start,
            _end,
            _active);
      }

      @SuppressWarnings("unchecked")
      @Override
      public boolean equals(Object obj)
      {
         if (obj == null)
         {
            return false;
         }
         ConcurrencyBlock<T> o = (ConcurrencyBlock<T>) obj;
         if (_start.equals(o._start) && _end.equals(o._end)
            && _active.equals(o._active))
         {
            return true;
         }
         return false;
      }

      @Override
      public int hashCode()
      {
         // Summing the item hashes makes the result independent of set order. Start and end are
         // then folded in with factor 11.
         int hashCode = 0;
         for (T active : _active)
         {
            hashCode += active.hashCode();
         }
         hashCode = hashCode * 11 + _start.hashCode();
         hashCode = hashCode * 11 + _end.hashCode();
         return hashCode;
      }
   }
}
