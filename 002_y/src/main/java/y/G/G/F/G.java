/*
 * Keeps four node maps in step when one node is replaced by several or several by one, using
 * pNodeMap.Ċ to find each node's partner. The one-to-many callback copies the old node's lower and
 * upper flags and distance to each new node, copies its partner's flags to each new partner, and
 * sets singleton marks on newNodes[0] and the last new partner only. The many-to-one callback ORs
 * the singleton marks and copies flags and distance from oldNodes[0]. Edge callbacks are empty.
 */
package y.G.G.F;

import y.A.J;
import y.A.M;
import y.G.H.P;
import y.G.H.c;

public class G implements c
{
  private M lowerHair;
  private M upperHair;
  private M singletonHair;
  private M distances;
  private y.G.H.F pNodeMap;
  
  public G(y.G.H.F pNodeMap, M lowerHair, M upperHair, M singletonHair, M distances)
  {
    this.lowerHair = lowerHair;
    this.upperHair = upperHair;
    this.singletonHair = singletonHair;
    this.distances = distances;
    this.pNodeMap = pNodeMap;
  }

  





  /**
   * A null partner of node counts as false for all three flags. Both each new node and its partner
   * get node's distance, e.g. 3 from node gives 3 to both.
   */
  public void ā(J node, J[] newNodes)
  {
    boolean guard = A_2.Ą;
    boolean lowerJ = this.lowerHair.Ă(node);
    boolean upperJ = this.upperHair.Ă(node);
    boolean alphatJ = this.singletonHair.Ă(node);
    int distJ = this.distances.ā(node);
    J sNode = this.pNodeMap.Ċ(node);
    boolean lowerSNode = (sNode != null) && this.lowerHair.Ă(sNode);
    boolean upperSNode = (sNode != null) && this.upperHair.Ă(sNode);
    boolean alphatSNode = (sNode != null) && this.singletonHair.Ă(this.pNodeMap.Ċ(node));

    J nsNode = null;
    copy: {
      for (int i = 0; i < newNodes.length; i++) {
        J nNode = newNodes[i];
        nsNode = this.pNodeMap.Ċ(nNode);
        this.lowerHair.ā(nNode, lowerJ);
        this.lowerHair.ā(nsNode, lowerSNode);

        this.upperHair.ā(nNode, upperJ);
        this.upperHair.ā(nsNode, upperSNode);

        this.distances.ā(nNode, distJ);
        this.distances.ā(nsNode, distJ);

        if (guard)
          break copy;
      }
      // only the mirror of the last new node inherits the singleton mark
      if (alphatSNode) {
        this.singletonHair.ā(nsNode, true);
      }
    }

    if (alphatJ) {
      this.singletonHair.ā(newNodes[0], true);
    }
  }

  /**
   * Singleton marks combine by OR: if any of old nodes {a, b} is marked, newNode is, and likewise
   * for their partners. Lower, upper and distance come from oldNodes[0] alone, so a lower a and an
   * unmarked b give a lower newNode.
   */
  public void ā(J[] oldNodes, J newNode)
  {
    boolean guard = A_2.Ą;
    boolean oneOldNodeIsSingleton = false;
    boolean oneMirrorIsSingleton = false;

    for (int i = 0; i < oldNodes.length; i++) {
      J oldNode = oldNodes[i];
      J mirror = this.pNodeMap.Ċ(oldNode);
      boolean oldNodeIsSingleton = this.singletonHair.Ă(oldNode);
      if (guard) {
        oneOldNodeIsSingleton = oldNodeIsSingleton;
        break;
      }
      if (oldNodeIsSingleton) {
        oneOldNodeIsSingleton = true;
      }
      if (this.singletonHair.Ă(mirror)) {
        oneMirrorIsSingleton = true;
      }
    }
    if (oneOldNodeIsSingleton) {
      this.singletonHair.ā(newNode, true);
    }
    if (oneMirrorIsSingleton) {
      this.singletonHair.ā(this.pNodeMap.Ċ(newNode), true);
    }


    boolean lowerJ = this.lowerHair.Ă(oldNodes[0]);
    boolean upperJ = this.upperHair.Ă(oldNodes[0]);
    int distJ = this.distances.ā(oldNodes[0]);
    J sNode = this.pNodeMap.Ċ(oldNodes[0]);
    boolean lowerSNode = this.lowerHair.Ă(sNode);
    boolean upperSNode = this.upperHair.Ă(sNode);

    this.lowerHair.ā(newNode, lowerJ);
    this.lowerHair.ā(this.pNodeMap.Ċ(newNode), lowerSNode);

    this.upperHair.ā(newNode, upperJ);
    this.upperHair.ā(this.pNodeMap.Ċ(newNode), upperSNode);

    this.distances.ā(newNode, distJ);
    this.distances.ā(this.pNodeMap.Ċ(newNode), distJ);
  }
  public void ā(J node, P[] edges, P[] opposites) {}
  public void Ă(J node, P[] edges, P[] opposites) {}
}
