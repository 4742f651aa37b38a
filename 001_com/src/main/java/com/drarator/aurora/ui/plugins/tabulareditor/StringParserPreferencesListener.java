/*
 * Callback receiving the full new list of attribute values when string-parser preferences change.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.util.AttributeValue;

import java.util.List;

public interface StringParserPreferencesListener
{
   public void preferenceChanged(List<AttributeValue> newPrefs);
}
