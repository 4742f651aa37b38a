/*
 * Formats the list of delay records returned by the parent property function as comma-separated
 * delay numbers, for both core elements and plot elements. The "target_type" parameter limits
 * output to one type (any case). When _checkStatus is set, as subclasses do, only delays with
 * _targetStatus are kept. Otherwise each number is followed by its status, as in "D1 (open), D2
 * (closed)". A result that is not a list passes through unchanged.
 */
package com.drarator.boeing.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.function.ElementPropertyFn;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.boeing.model.elements.DelayInformation;

import java.util.Iterator;
import java.util.List;

public class DelaysFn extends ElementPropertyFn
{
   protected String _targetType;
   protected String _targetStatus;
   protected boolean _checkStatus = false;

   @SuppressWarnings("unchecked")
   protected void initParam(AttributeValue param)
   {
      // Any other parameter is handled by the parent.
      if (param.getAttribute().equals("target_type"))
      {
         _targetType = (String) param.getValue();
      }
      else
      {
         super.initParam(param);
      }
   }

   public Object applyFunction(CoreElement coreElement) throws FunctionException
   {
      return formatResult(super.applyFunction(coreElement));
   }

   public Object applyFunction(PlotElement plotElement) throws FunctionException
   {
      return formatResult(super.applyFunction(plotElement));
   }

   private Object formatResult(Object result)
   {
      if (result instanceof List)
      {
         List<?> delayInfoList = (List<?>) result;
         boolean isFirst = true;
         StringBuilder sb = new StringBuilder();

         // An empty list gives an empty string.
         if (delayInfoList.size() > 0)
         {
            for (Iterator<?> it = delayInfoList.iterator(); it.hasNext();)
            {
               DelayInformation delayInfo = (DelayInformation) it.next();
               String delayNumber = delayInfo.getDelayNumber();

               if (delayNumber == null || "".equals(delayNumber))
               {
                  continue;
               }

               String type = delayInfo.getDelayType();
               if ((_targetType != null) && !_targetType.equalsIgnoreCase(type))
               {
                  continue;
               }

               String status = delayInfo.getStatus();
               // _targetStatus must be set whenever _checkStatus is true, because it is
               // dereferenced here.
               if (_checkStatus && !_targetStatus.equalsIgnoreCase(status))
               {
                  continue;
               }

               if (isFirst)
               {
                  isFirst = false;
               }
               else
               {
                  sb.append(", ");
               }

               sb.append(delayNumber);

               // With the status filter on, every kept delay has the same status, so the suffix is
               // added only when the filter is off and the status is not null.
               if (!_checkStatus && status != null)
               {
                  sb.append(" (");
                  sb.append(status);
                  sb.append(")");
               }
            }
         }

         return sb.toString();
      }
      else
      {
         return result;
      }
   }
}
