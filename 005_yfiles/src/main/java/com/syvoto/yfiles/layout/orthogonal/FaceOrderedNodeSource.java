/*
 * Orders nodes so that those acting as an edge source in the largest faces come first, using a
 * bucket sort over face sizes. The constructor taking planar information scores each node with the
 * largest edge count of any face in which it is the source of a face edge. It buckets the nodes by
 * that score and writes them into nodeOrder from the back while walking the buckets upward. The
 * overridden iterator method walks nodeOrder when it was built and otherwise defers to the
 * superclass.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.Iterator;

/**
 *  Orders the nodes by the size of the largest face in which they are
 *  the source of an edge, nodes of larger faces first.
 */
class FaceOrderedNodeSource extends td {
  PlanarInformation planarInformation;
  /**
   * Stays null for the other constructors and for graphs without edges, so the superclass order is
   * used.
   */
  Node[] nodeOrder = (Node[]) null;

  public FaceOrderedNodeSource() {
  }

  public FaceOrderedNodeSource(PlanarInformation information) {
    super(information.getGraph());
    String i = PlanarInformation.b();
    if (b.edgeCount() > 0) {
      int[] bucket = new int[b.nodeCount()];
      for (IFaceCursor fc = information.faces(); fc.ok(); fc.next()) {
        int mf = fc.getFace().edges().size();
        for (IEdgeCursor fec = fc.getFace().edges(); fec.ok(); fec.next()) {
          Edge e = fec.edge();
          // A node that is the source of edges in faces with 3 and 6 edges scores 6; nodes never
          // seen as a source keep 0 and end up last.
          bucket[e.source().index()] = Math.max(bucket[e.source().index()], mf);
          if (i == null) {
            break;
          }
        }
        if (i == null) {
          break;
        }
      }

      nodeOrder = b.getNodeArray();
      YList bucketList[] = new YList[b.edgeCount() * 2];
      for (int j = 0; j < bucket.length; j++) {
        if (bucketList[bucket[j]] == null) {
          bucketList[bucket[j]] = new YList();
        }
        bucketList[bucket[j]].add(nodeOrder[j]);
        if (i == null) {
          break;
        }
      }
      // Walking the buckets from small to large while writing from the back puts the highest score
      // first and reverses the order within a bucket: scores a=3, b=6, c=6 give c, b, a.
      int index = nodeOrder.length-1;
      for (int j = 0; j < bucketList.length; j++) {
        if (bucketList[j] != null) {
          YList l = bucketList[j];
          Iterator e = l.iterator();
          while (e.hasNext()) {
            nodeOrder[index--] = (Node)e.next();
            if (i == null) {
              break;
            }
          }
        }
        if (i == null) {
          break;
        }
      }
    }
  }
  
  
  public FaceOrderedNodeSource(Graph g) {
    super(g);
  }

  @Override
  protected void c() {
  }

  @Override
  Iterator b() {
    if (nodeOrder == null) {
      return super.b();
    }
    else {
      return new NodeArrayIterator(this);
    }
  }

  private static final class NodeArrayIterator implements Iterator {
    int position;
    private final FaceOrderedNodeSource owner;

    public NodeArrayIterator(FaceOrderedNodeSource owner) {
      this.owner = owner;
      position = 0;
    }

    @Override
    public final boolean hasNext() {
      return position < owner.nodeOrder.length;
    }

    @Override
    public final Object next() {
      position++;
      return owner.nodeOrder[position - 1];
    }

    @Override
    public final void remove() {
    }
  }
}
