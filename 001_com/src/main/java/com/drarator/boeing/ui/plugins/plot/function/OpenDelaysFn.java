/*
 * Keeps only delays whose status is "open", ignoring case.
 */
package com.drarator.boeing.ui.plugins.plot.function;

public class OpenDelaysFn extends DelaysFn
{
   public OpenDelaysFn()
   {
      super();
      _checkStatus = true;
      _targetStatus = "open";
   }
}
