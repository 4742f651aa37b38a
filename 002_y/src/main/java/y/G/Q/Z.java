package y.G.Q;

import java.util.Comparator;

import y.G.Q.A.BA;
import y.G.Q.A.t;
import y.G.Q.A.wA;
import y.G.mA;

public class Z implements I, wA
{
  private double scalingFactor = 1;
  private double minNodeSize = 0;
  private double maxNodeSize = Double.MAX_VALUE;
  
  private double margin = 0d;

  // scaling factor
  public double getScalingFactor()
  {
    return this.scalingFactor;
  }

  // sets the scaling factor
  public void ĝ(double d)
  {
    if (d < 0) {
      throw new IllegalArgumentException("Scaling factor should be non-negative: " + d);
    }
    
    this.scalingFactor = d;
  }

  // maximum node size
  public double getMaxNodeSize() {
    return this.maxNodeSize;
  }

  // sets the maximum node size
  public void Ğ(double d) {
    if (d < 0) {
      throw new IllegalArgumentException("Maximum node size must be non-negative: " + d);
    }
    
    this.maxNodeSize = d;
  }

  // minimum node size
  public double getMinNodeSize() {
    return this.minNodeSize;
  }

  // sets the minimum node size
  public void Ĝ(double d) {
    if (d < 0) {
      throw new IllegalArgumentException("Minimum node size must be non-negative: " + d);
    }
    
    this.minNodeSize = d;
  }

  // sets the margin
  public void setMargin(double margin)
  {
    this.margin = margin;
  }

  // margin
  public double getMargin()
  {
    return this.margin;
  }

  // Sorts the nodes by their left bound and opens a new layer whenever a node
  // starts strictly right of the rightmost bound of the current layer.
  public int ā(final mA compGraph, y.A.K assignment, y.A.A_2 intraLayerCrossings)
  {
    // Returning early on an empty graph keeps nodes[0] from being read.
    if (compGraph.Ę()) {
      return 0;
    }

    y.A.V[] nodes = compGraph.ğ();
    
    y.E.Z.ā(nodes, new Comparator() {
      public int compare(Object p1, Object p2) {
        return y.E.Z.ā(Z.this.Ą(compGraph, (y.A.V)p1), 
          Z.this.Ą(compGraph, (y.A.V)p2));
      }
    });
    int layer = 0;
    double prevR = ą(compGraph, nodes[0]);
    assignment.ā(nodes[0], layer);

    for (int i = 1; i < nodes.length; i++) {
      y.A.V n = nodes[i];

      double nextL = Ą(compGraph, n);
      double nextR = ą(compGraph, n);

      // Only a strict gap opens a layer, so nodes whose bounds just touch share one.
      if (nextL > prevR)
      {
        layer++;
        prevR = nextR; }
      else if (nextR > prevR) {
        prevR = nextR;
      }
      assignment.ā(n, layer);
    }

    intraLayerCrossings.ā(
      U.ā(
      compGraph, assignment));

    // Layers are numbered from zero, so the count is one more than the last index.
    return layer + 1;
  }

  // left bound of the node's scaled extent
  protected double Ą(mA compGraph, y.A.V n)
  {
    y.I.M info = compGraph.Ď(n);

    // Max is applied before min, so if the minimum exceeds the maximum, the minimum wins.
    double nodeSize = 
      Math.max(this.minNodeSize, 
      Math.min(this.maxNodeSize, 
      info.ǀ() * this.scalingFactor + 
      2 * this.margin));

    // The scaled extent stays centred on ǂ() + ǀ()/2. With ǂ() = 10, ǀ() = 20, scaling 1 and
    // margin 2, the size is 24, so the left bound is 8 and the right bound is 32.
    return info.ǂ() + 0.5 * (info.ǀ() - 
      nodeSize);
  }

  // right bound of the node's scaled extent
  protected double ą(mA compGraph, y.A.V n)
  {
    y.I.M info = compGraph.Ď(n);

    double nodeSize = 
      Math.max(this.minNodeSize, 
      Math.min(this.maxNodeSize, 
      info.ǀ() * this.scalingFactor + 
      2 * this.margin));

    return info.ǂ() + 0.5 * (info.ǀ() + 
      nodeSize);
  }

  public void ā(mA compGraph, t h, y.G.Q.A.l ordering)
  {
    new BA(this).ā(compGraph, h, ordering);
  }
}
