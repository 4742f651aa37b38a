/*
 * Supplies an IValueSerializerContext to code that needs one for conversions.
 */
package com.syvoto.yfiles.graphml;

interface ValueSerializerContextProvider {
  IValueSerializerContext getSerializerContext();
}
