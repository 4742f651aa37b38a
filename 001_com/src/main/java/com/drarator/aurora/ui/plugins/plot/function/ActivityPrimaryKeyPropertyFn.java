/*
 * Primary-key property function preset to the type string "activity".
 */
package com.drarator.aurora.ui.plugins.plot.function;

public class ActivityPrimaryKeyPropertyFn
    extends PrimaryKeyPropertyFn
{
  public ActivityPrimaryKeyPropertyFn()
  {
    _type = "activity";
  }
}
