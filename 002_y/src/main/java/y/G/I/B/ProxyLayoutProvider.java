/*
 * Splits the layout graph into clusters through `NodeAdapter`, which forwards its hooks to this
 * provider. It then wraps each cluster in a proxy layouter chosen by star style. The minimum star
 * size read from the config sets the preferred cluster size. Style 4 also passes domain data to
 * the clustering.
 */
package y.G.I.B;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.G.mA;

class ProxyLayoutProvider extends m
{
  ProxyLayoutProvider(y.G.I.E config, y.A.K dataMap) {
    super(config, dataMap);

    Ď = config.getStarMinimumSize();
  }


  List Ă(mA layoutDP) {
    List clusterList;
    // For example, a star minimum size of 5 asks for clusters of 4.
    int preferredClusterSize = Ď - 1;
    byte stageFlag = ċ.getStarStyle();
    boolean domainEdges = (stageFlag == 4);
    // Domain data under `व` is read only for style 4; otherwise null is passed.
    y.A.L domainData = domainEdges ? layoutDP.Ă(y.G.I.E.व) : null;

    NodeAdapter adapter = new NodeAdapter(this);

    clusterList = adapter.ā(layoutDP, preferredClusterSize, domainData, domainEdges);

    List result = new ArrayList(clusterList.size());

    Iterator cit = clusterList.iterator();
    while (cit.hasNext()) {
      ProxyNodeLayout layouter;
      y.A.W cluster = (y.A.W)cit.next();

      // Style 4 uses `R`, styles 3 and 8 use `g`, and every other style uses `T`.
      if (domainEdges) {
        layouter = new R(cluster, layoutDP, ċ);
      }
      else if (stageFlag == 3 || stageFlag == 8) {
        layouter = new g(cluster, layoutDP, ċ);
      } else {

        layouter = new T(cluster, layoutDP, ċ);
      }
      result.add(layouter);
    }

    return result;
  }


  /**
   * When types are not kept separate, every node maps to the same value `Ą`.
   */
  protected Object ą(y.A.V node) {
    if (!ċ.isStarSeparateTypes()) {
      return Ą;
    }
    return super.ą(node);
  }


  /**
   * Exposes the provider's node tests and key lookup to the clustering base class `q`.
   */
  private static final class NodeAdapter extends q {
    private final m owner;

    NodeAdapter(m owner) {
      this.owner = owner;
    }


    protected boolean Ă(y.A.V node) {
      return this.owner.Ă(node);
    }


    protected boolean ā(y.A.V n1, y.A.V n2) {
      return this.owner.ā(n1, n2);
    }


    protected Object ā(y.A.V node) {
      return this.owner.ą(node);
    }
  }
}
