/*
 * Creates a port candidate at the centre of a 100 by 100 node and asks a default descriptor for
 * its bounds and visibility test. Both are checked against points just below and right of the
 * candidate's location.
 */
package com.syvoto.yfiles.view;

import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.view.input.DefaultPortCandidate;

import org.junit.Test;

public class DefaultPortCandidateDescriptorTest {
  /**
   * The bounds and the visibility test of a candidate cover its marker on all sides of its
   * location, not only above and left of it.
   */
  @Test
  public void boundsAndVisibilityCoverTheMarkerBelowAndRightOfTheLocation() {
    DefaultGraph graph = new DefaultGraph();
    INode node = graph.createNode(new RectD(0, 0, 100, 100));
    DefaultPortCandidate candidate = new DefaultPortCandidate(node, FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
    ICanvasContext context = new CanvasComponent().getCanvasContext();
    DefaultPortCandidateDescriptor descriptor = new DefaultPortCandidateDescriptor();

    // the marker is drawn centred on (50, 50), so it reaches a few units below and right of it
    RectD bounds = descriptor.getBoundsProvider(candidate).getBounds(context);
    // (53, 53) lies three units right of and below the location, so bounds that end at the
    // location would fail here.
    assertTrue(bounds.contains(new PointD(53, 53)));
    // The test rectangle starts at (52, 52) and so leaves out the location itself; it passes only
    // if the marker reaches past that point.
    assertTrue(descriptor.getVisibilityTestable(candidate).isVisible(context, new RectD(52, 52, 200, 200)));
  }
}
