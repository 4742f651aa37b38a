/*
 * Maps a node to the index of the date bucket its date falls in, using the injected date getter
 * and the bucket logic.
 */
package com.drarator.aurora.ui.logic.graph.newlayout.datebased;

import com.google.common.base.Function;
import com.drarator.aurora.ui.logic.graph.newlayout.ArrangeableNode;

import java.util.Calendar;

class CalcBucket implements Function<ArrangeableNode, Integer>
{
   private final Function<ArrangeableNode, Calendar> _getDateFn;
   private final DateBucketLogic _bucketLogic;

   public CalcBucket(Function<ArrangeableNode, Calendar> getDateFn, DateBucketLogic bucketLogic)
   {
      _getDateFn= getDateFn;
      _bucketLogic= bucketLogic;
   }

   @Override
   public Integer apply(ArrangeableNode node) {

      Calendar date= _getDateFn.apply(node);
      // An undated node gets -1, an index no dated node produces, so callers can tell undated
      // nodes apart and skip them.
      if(date == null)
         return -1;

      int bucketIndex= _bucketLogic.getBucketIndex(date);
      return bucketIndex;
   }
}
