/*
 * Registers node layout configurations with a TA factory. applyCustomConfiguration builds one map
 * of shared bounds and port helpers and registers it under the configuration string for each state
 * of the x.Ă flag. applyDefaultConfiguration extends the y.J.B.I default map, keeping any TA.L
 * entry that is already registered.
 */
package com.syvoto.A.X;

import com.syvoto.yfiles.A.A.HA;
import com.syvoto.yfiles.A.A.IA;
import com.syvoto.yfiles.A.A.OA;
import com.syvoto.yfiles.A.A.x;

import java.awt.geom.Rectangle2D;
import java.util.Map;

import y.J.LA;
import y.J.LC;
import y.J.TA;
import y.J.fB;

class LayoutConfigurator
{
  private LayoutConfigurator( ) {
  }

  @SuppressWarnings("unchecked")
  static boolean applyCustomConfiguration() {
    // Only a TA result is configured; any other LA, including null, makes the method return false.
    final LA l = x.ā(
        com.syvoto.yfiles.A.A.ActivityType.ą, com.syvoto.yfiles.A.A.TaskType.Ă );

    if(l instanceof TA) {
      // setup configuration used for producing appropriate node layouts
      final TA hl = ((TA) l);

      final Map map = y.J.A.T.createDefaultConfigurationMap();
      final NodeBounds nb = new NodeBounds(new OA());
      final PortLayouter pl = new PortLayouter(nb);
      // Only the horizontal offset is doubled. Example: a node at (0,0) with height 30, bounds at
      // (-4,-5) and a label box whose maxY is 40 gives outerOffsetX -4 and labelOffsetY 0+30-40-5
      // = -15, so the result is K(-8, -15).
      final HA rl = new HA(true) {
        @Override
        protected y.I.K ĥ(final LA node) {
          final Rectangle2D nbr = nb.Ė(node);

          final double outerOffsetX = nbr.getX()-node.getX();
          final double outerOffsetY = nbr.getY()-node.getY();

          final Rectangle2D nlr = pl.Ė(node);

          final double labelOffsetX = outerOffsetX;
          final double labelOffsetY = node.getY() + node.getHeight() - nlr.getMaxY() + outerOffsetY;

          return new y.I.K(labelOffsetX * 2.0, labelOffsetY);
        }
      };
      // nb and pl are the same instances that ĥ reads, so the layout and ĥ work from the same
      // helpers.
      rl.Ă(2.0);
      rl.Ă(nb);
      rl.Ă(pl);
      map.put(TA.L.class, pl);
      map.put(TA.K.class, pl);
      map.put(TA.M.class, pl);
      map.put(TA.F.class, rl);
      // TA.N is put in the map with a null value instead of being left out.
      map.put(TA.N.class, null);

      final TA.P factory = TA.getFactory();
      // The flag is set before getConfiguration is read, so each state gives its own configuration
      // string. The TA.L entry is changed to fB(pl) only after the first registration call.
      x.Ă(l, false);
      final String conf = hl.getConfiguration();
      factory.Ă(conf);
      factory.Ă(conf, map);

      map.put(TA.L.class, new fB(pl));
      x.Ă(l, true);
      final String conf2 = hl.getConfiguration();
      factory.Ă(conf2);
      factory.Ă(conf2, map);

      return true;

    } else {
      // only TA layouts can be configured here
      return false;
    }
  }

  static boolean applyDefaultConfiguration() {
    final String conf = x.Ą(com.syvoto.yfiles.A.A.D_2.ı).getConfiguration();
    final TA.P factory = y.J.B.I.getFactory();
    final Map map = y.J.B.I.createDefaultConfigurationMap();
    map.put(TA.M.class, com.syvoto.A.B.b.Ă());
    // An existing value for TA.L under conf is kept only if it really is a TA.L; otherwise the
    // default map's entry stays.
    Class key = TA.L.class;
    Object value = factory.ā(conf,key);
    if(key.isInstance(value)) {
      map.put(key,value);
    }
    factory.Ă(conf, map);
    return true;
  }

  private static final class NodeBounds extends com.syvoto.yfiles.A.A.p
  {
    NodeBounds(final IA boundsProvider) {
      super(boundsProvider);
    }

    /**
     * This method only calls super. Redeclaring it makes Ė callable from the anonymous HA inside
     * this class.
     */
    protected Rectangle2D Ė(final LA node) {
      return super.Ė(node);
    }
  }

  private static class PortLayouter extends com.syvoto.yfiles.A.A.Z
  {
    PortLayouter(final com.syvoto.yfiles.A.A.p boundingsProvider) {
      super(boundingsProvider);
    }

    public y.J.x ā(final LA node,
                                    final y.J.U layoutContext,
                                    final double signedDistance,
                                    final double angle,
                                    final LC side)
    {
      // A port layouter is returned only for y.J.A.T nodes that pass Ą; every other node gets
      // null.
      if(node instanceof y.J.A.T) {
        final y.J.A.T sn = (y.J.A.T) node;
        if(Ą(sn, signedDistance, angle)) {
          return new y.J.A.C_2.A_2(node, layoutContext) {
            // Each returned layouter has its own P, which receives the e values passed to ā and Ă.
            final P ports = new P();

            protected boolean ą(final LA node,
                                              final double d,
                                              final double angle) {
              return PortLayouter.this.Ą(node, d, angle);
            }

            protected void ā(final y.A.V e, final y.J.A.A_2 alg) {
              ports.ā(e);
            }

            protected void Ă(final y.A.V e, final y.J.A.A_2 alg) {
              ports.Ă(e);
            }
          };
        } else {
          return null;
        }
      } else {
        return null;
      }
    }

    protected Rectangle2D Ė(final LA node) {
      return super.Ė(node);
    }
  }

}
