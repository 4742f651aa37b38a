/*
 * Combines and trims accumulators by their cumulative series. average pairs entries of two
 * cumulative series by count level and places each merged point at the midpoint of the two dates,
 * with AverageInstance walking both count-sorted lists as queues. mergeDate supplies that
 * midpoint. filterAfter keeps the entries dated on or after a given time.
 */
package com.drarator.aurora.ui.plugins.charts;

import com.drarator.aurora.util.ShaiCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitiesAccumulatorUtils {
	private static Logger LOGGER = LoggerFactory.getLogger(ActivitiesAccumulatorUtils.class);
	
	static class AverageInstance {
		/**
		 * Both queues hold entries sorted by count, then date, as produced by
		 * sortedCumulativeCount.
		 */
		LinkedList<ActivityCountEntry>  queue1, queue2;
		private ActivitiesAccumulator accAve;
		
		AverageInstance(List<ActivityCountEntry> sorted1, List<ActivityCountEntry> sorted2, ActivitiesAccumulator accAve){
			queue1 = new LinkedList<ActivityCountEntry>(sorted1);
			queue2 =new LinkedList<ActivityCountEntry>(sorted2);
			this.accAve = accAve;
		}
		
		
		ActivitiesAccumulator process(){
			// Stops as soon as either queue runs out; what is left in the other is not used.
			while (true) {
				if(queue1.isEmpty())
					break;
				if(queue2.isEmpty())
					break;
				averageAccumulator();
		 }
			return accAve;
		}
		
		
		private void findAverageEntry(LinkedList<ActivityCountEntry> min, LinkedList<ActivityCountEntry> max,
       ActivitiesAccumulator accAve) {
                
                ActivityCountEntry minEntry = min.peek();
                ActivityCountEntry maxEntry = max.peek();
                
                // Each min-queue entry whose count is still below the max head is paired with that
                // same max head: min (1, Jan 1) with max (2, Jan 5) gives a point at Jan 3 with
                // count 1.
                while(!min.isEmpty() && max.peek().getCount() > min.peek().getCount()){
                        Date updatedDate = mergeDate(minEntry.getDate(), maxEntry.getDate());
                        accAve.forceCumulativeTable(new ShaiCalendar(updatedDate), minEntry.getCount()) ;
                        
                        min.pop();
                        minEntry = min.peek();
                }
                
                if(!min.isEmpty()){
                        minEntry = min.peek();
                        maxEntry = max.peek();
                        
                    // check if min and max equal
                    if(minEntry.getCount()==maxEntry.getCount()){
                        Date updatedDate = mergeDate(minEntry.getDate(), maxEntry.getDate());
                        accAve.forceCumulativeTable(new ShaiCalendar(updatedDate), minEntry.getCount()) ;
                        min.pop();
                        max.pop();
                    }
                    
                }
        
}

		private void averageAccumulator() {

				if(queue1.isEmpty()) return;
				if(queue2.isEmpty()) return;
				// The queue with the lower head count is the min side; on equal heads queue2 is
				// passed as min, which goes straight to the equal-count pairing.
				if(queue1.peek().getCount() < queue2.peek().getCount()){
						findAverageEntry(queue1, queue2,accAve);
				}else {
						findAverageEntry(queue2, queue1,accAve);
				}
		}}
	
	public static ActivitiesAccumulator average(ActivitiesAccumulator acc1, ActivitiesAccumulator acc2){
		
		// Only the result's cumulative map gets filled; its bucketed count map stays empty and it
		// has no bucketer.
		ActivitiesAccumulator accAve = new ActivitiesAccumulator();
				
		// get both cumulative sorted
		List<ActivityCountEntry> sorted1 = acc1.sortedCumulativeCount(); 
		List<ActivityCountEntry> sorted2 =  acc2.sortedCumulativeCount(); 
		
		
		AverageInstance instance =	new AverageInstance(sorted1, sorted2, accAve);
		 accAve = instance.process();
		
		return accAve;
		
	}
	
	

	

	
	public static Date mergeDate(Calendar cal1, Calendar cal2) {

        // Half the difference is added to the earlier date in either branch, so the result is the
        // same whichever order the calendars come in; integer halving drops an odd millisecond.
        // Equal dates fall to the second block with a zero delta.
        Date date = cal1.getTime();
        Date date2 = cal2.getTime();

        if (date.before(date2)) {

            long delta = date2.getTime() - date.getTime();
            delta /= 2;

            Calendar newDate = Calendar.getInstance();
            Date newMillisecondDate = new Date(date.getTime() + delta);
            newDate.setTime(newMillisecondDate);
             return newDate.getTime();
        }
        {
            long delta = date.getTime() - date2.getTime();
            delta /= 2;

           Calendar newDate = Calendar.getInstance();
            Date newMillisecondDate = new Date(date2.getTime() + delta);
            newDate.setTime(newMillisecondDate);
            return newDate.getTime();
        }

    }
	
	public static ActivitiesAccumulator filterAfter(ActivitiesAccumulator original, ShaiCalendar afterTime){
     // Keeps keys not before afterTime, so an entry exactly at afterTime stays. Cumulative values
     // are kept as they were, not restarted from zero.
     Stream<Map.Entry<ShaiCalendar, Double>> entryStream = original.getCumulativeJobCountMap().entrySet().stream()
    .filter(p-> !p.getKey().before(afterTime));
     
     Map<ShaiCalendar, Double> cumulativeTable =  entryStream.collect(Collectors.toMap(p->p.getKey(), p->p.getValue()));
     
     
     Stream<Map.Entry<ShaiCalendar, Double>> bucketedEntryStream = original.getBucketedJobCountsMap().entrySet().stream()
             .filter(p-> !p.getKey().before(afterTime));
     Map<ShaiCalendar, Double> bucketedTable = bucketedEntryStream.collect(Collectors.toMap(p->p.getKey(), p->p.getValue()));
     
     
     // The bucketer and key event map are shared with the original.
     return new ActivitiesAccumulator(original.getBucketer(), bucketedTable, cumulativeTable, original.getKeyEventTextMap());
         
	}
	
}
