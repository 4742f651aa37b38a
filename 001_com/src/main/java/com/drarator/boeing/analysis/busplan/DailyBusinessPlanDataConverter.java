/*
 * Flattens a partitioned business plan into a flat list of per-shift records and merges two such
 * lists. getConvertedBusinessPlan visits each String partition key, then each nested day slice
 * inside it, and makes one record per simple shift sub-slice through getDataForWPI, getDataForDay
 * and getDataForShift. getCompositeBusinessPlan pairs records using dataCompatible and joins each
 * pair with constructComposite. Every record is built through the protected
 * makeDefaultBusinessPlanData, which a subclass can override.
 */
package com.drarator.boeing.analysis.busplan;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DailyBusinessPlanDataConverter
{
   public DailyBusinessPlanDataConverter()
   {

   }
   
   public List<DailyBusinessPlanData> getConvertedBusinessPlan(BusinessPlanData businessPlan)
   {
      List<DailyBusinessPlanData> convertedData = 
         new ArrayList<DailyBusinessPlanData>();
      for(Object key : businessPlan._partitionedBPD.keySet())
      {
         // Partitions stored under keys that are not Strings add nothing to the result.
         if (key instanceof String)
         {
            getDataForWPI(businessPlan, (String) key, convertedData);
         }
      }
      return convertedData;
   }

   public List<DailyBusinessPlanData> getCompositeBusinessPlan(
      List<DailyBusinessPlanData> existingPlan, List<DailyBusinessPlanData> additionalPlan)
   {
      // Matched entries are removed from this copy and not from the caller's list, so each
      // additional record is consumed at most once. For example, existing [A, B] and additional
      // [A2, C], where A2 matches A, give [A+A2, B, C]: existing order first, then the unmatched
      // leftovers.
      List<DailyBusinessPlanData> additionalPlanCopy = new LinkedList<DailyBusinessPlanData>();
      additionalPlanCopy.addAll(additionalPlan);
      List<DailyBusinessPlanData> composite = new ArrayList<DailyBusinessPlanData>(existingPlan.size());
      for(DailyBusinessPlanData existingData : existingPlan)
      {
         DailyBusinessPlanData match = findMatch(existingData, additionalPlanCopy);
         if (match == null)
         {
            composite.add(existingData);
         }
         else
         {
            // The class does not override equals, so this removes the exact object that findMatch
            // returned.
            additionalPlanCopy.remove(match);
            DailyBusinessPlanData compositeData = existingData.constructComposite(match);
            composite.add(compositeData);
         }
      }
      for(DailyBusinessPlanData additionalData : additionalPlanCopy)
      {
         composite.add(additionalData);
      }
      return composite;
   }

   /**
    * Returns the first compatible record in list order, or null if none matches.
    */
   public DailyBusinessPlanData findMatch(
      DailyBusinessPlanData existingData, List<DailyBusinessPlanData> additionalPlan)
   {
      for(DailyBusinessPlanData possMatch : additionalPlan)
      {
         if (existingData.dataCompatible(possMatch))
         {
            return possMatch;
         }
      }
      return null;
   }

   protected void getDataForWPI(
      BusinessPlanData businessPlan,
      String wpi, 
      List<DailyBusinessPlanData> dataList)
   {
      BusinessPlanDataPartition partition = 
         businessPlan._partitionedBPD.get(wpi);
      List<BPTemporalSliceData> daySlices = partition._dailyData._orderedSlices;
      for(int ii = 0; ii < daySlices.size(); ii++)
      {
         BPTemporalSliceData sliceData = daySlices.get(ii);
         // Day slices that are not nested slices are skipped.
         if (sliceData instanceof BPNestedSliceData)
         {
            getDataForDay(
               (BPNestedSliceData) sliceData, 
               businessPlan._clientResource,
               wpi,
               dataList);
         }
      }
   }

   protected void getDataForDay(
      BPNestedSliceData dailyData,
      Identifier rsrcId, 
      String wpi, 
      List<DailyBusinessPlanData> dataList)
   {
      // Every shift record built for this day carries the day slice's start as its day.
      ShaiCalendar day = dailyData._sliceStart;
      List<BPTemporalSliceData> shiftSlices = dailyData._subSliceCoordinator._orderedSlices;
      for(int ii = 0; ii < shiftSlices.size(); ii++)
      {
         BPTemporalSliceData sliceData = shiftSlices.get(ii);
         if (sliceData instanceof BPSimpleSliceData)
         {
            dataList.add(getDataForShift(
               (BPSimpleSliceData) sliceData, 
               ii + 1,
               rsrcId, 
               wpi, 
               day));
         }
      }
   }

   protected DailyBusinessPlanData getDataForShift(
      BPSimpleSliceData sliceData, 
      int shiftCount,
      Identifier rsrcId, 
      String wpi, 
      ShaiCalendar day)
   {
      return makeDefaultBusinessPlanData(
         rsrcId,
         wpi,
         day, 
         shiftCount, 
         sliceData._sumOfHours,
         sliceData._sliceStart, 
         sliceData._sliceEnd);
   }

   /**
    * This is the single construction point for converted records, so a subclass can change their
    * type or defaults here.
    */
   protected DailyBusinessPlanData makeDefaultBusinessPlanData(
      Identifier rsrcId, 
      String wpi, 
      ShaiCalendar day,
      Integer shiftNum, 
      Double shiftQuant,
      ShaiCalendar shiftStart,
      ShaiCalendar shiftEnd)
   {
      return new DailyBusinessPlanData(
         rsrcId,
         wpi,
         day,
         shiftNum,
         shiftQuant,
         shiftStart,
         shiftEnd);
   }
}
