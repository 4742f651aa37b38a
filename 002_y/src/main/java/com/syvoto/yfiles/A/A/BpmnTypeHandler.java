package com.syvoto.yfiles.A.A;

import y.J.gA;
import y.J.rB;

/**
 * Simple bridge type which prepares the graph to be processed by the BPMN layouter. All necessary type information is
 * written as data into the graph.
 */
public class BpmnTypeHandler {
  y.A.K nodeTypes;
  y.A.M edgeTypes;

  /**
   * Registers one node map and one edge map under the layouter's keys and fills them; uninstall
   * must follow on the same layout.
   */
  public void install(gA layout) {
    nodeTypes = layout.ē();
    layout.ā("com.syvoto.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY", nodeTypes);
    for (y.A.F i = layout.Ď(); i.ă(); i.Ă()) {
      final y.A.V node = i.ĉ();
      nodeTypes.ā(node, typeOf(layout.Ģ(node)));
    }
    edgeTypes = layout.ġ();
    layout.ā("com.syvoto.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY", edgeTypes);
    for (y.A.X i = layout.ą(); i.ă(); i.Ă()) {
      final y.A.J edge = i.ċ();
      edgeTypes.ā(edge, typeOf(layout.ę(edge)));
    }
  }

  // type codes as stored for the layouter; 0 if the type is unknown
  private static byte typeOf(y.J.y_2 realizer) {
    // Only types passing the first check get an edge code, always 4, 5 or 6.
    final D_2 type = x.Ă(realizer);
    if (type != null&&D_2.ă(type)) {
      if (D_2.Ĉ(type)) {
        return 5;
      }
      if (D_2.Ď(type)) {
        return 6;
      }
      return 4;
    }
    return 0;
  }

  // type codes as stored for the layouter; 0 if the type is unknown
  private static byte typeOf(y.J.LA realizer) {
    // Node codes are 1 to 3 and 7 to 12, never the edge codes; types accepted by the edge check
    // yield 0.
    final D_2 type = x.ċ(realizer);
    if (type != null && !D_2.ă(type)) {
      // Checks run in order, so a type matching several branches gets the first code.
      if (D_2.đ(type)) {
        final Y morphingType = x.ď(realizer);
        if (Y.ā(morphingType)) {
          return 7;
        }
        if (Y.ć.equals(morphingType)) {
          return 9;
        }
        return 1;
      } else if (D_2.Ą(type)) {
        return 2;
      } else if (D_2.ă(type,x.č(realizer))) {
        return 8;
      } else if (D_2.ď(type)) {
        if(D_2.ļ.equals(type)) {
          return 10;
        }
        return 11;
      } else if (D_2.Ċ(type)) {
        return 12;
      } else {
        return 3;
      }
    }
    return 0;
  }

  public void uninstall(gA layout) {
    // Each key is removed before its map is disposed; both fields are set only by install, so call
    // it first.
    layout.ą("com.syvoto.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
    layout.ā(nodeTypes);
    layout.ą("com.syvoto.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");
    layout.ā(edgeTypes);
  }

  public rB createDataProvider() {
    return new EA();
  }

}
