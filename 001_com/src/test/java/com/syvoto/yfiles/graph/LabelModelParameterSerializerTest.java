/*
 * Serializes the SOUTH interior parameter to a map and wraps it under "Parameter" with model name
 * "DescriptorWrapperLabelModel". The wrapper is deserialized, and serializing the result must give
 * the inner map back.
 */
package com.syvoto.yfiles.graph;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;

import java.util.HashMap;

import org.junit.Test;

public class LabelModelParameterSerializerTest {
  /** A descriptor wrapper map reads back with the placement of its saved inner parameter. */
  @Test
  public void descriptorWrapperKeepsItsInnerParameter() throws Exception {
    HashMap<String, Object> inner = LabelModelParameterSerializer.serializeParameter(
        InteriorLabelModel.SOUTH);
    HashMap<String, Object> wrapper = new HashMap<>();
    // ModelName and Parameter are the two keys given to the deserializer.
    wrapper.put("ModelName", "DescriptorWrapperLabelModel");
    wrapper.put("Parameter", inner);

    ILabelModelParameter parameter = LabelModelParameterSerializer.deserializeParameter(wrapper);

    assertEquals(inner, LabelModelParameterSerializer.serializeParameter(parameter));
  }
}
