package com.syvoto.A.X;

import com.syvoto.A.t;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.J.LA;
import y.J.gA;

/**
 * Factory for creating nodes that contain nodes of a loaded graph.
 * The following parameters are supported:
 * <ul>
 * <li>namePrefix:<br/>This string, followed by a dot, is used to prefix each node's name which was specified in the graph to be loaded.</li>
 * <li>path:<br/>The path of the graph to be loaded.</li>
 * </ul>
 */
public class GraphNodeFactory implements com.syvoto.A.G.G.A_2
{
  @Override
  @NotNull
  public X ā(@NonNls @NotNull final String nodeName, @NotNull final Map<String, Object> params) {
    final String namePrefix0 = (String) params.get("namePrefix");
    // An absent or empty prefix adds nothing; "net" becomes "net." so a graph node named "a" is
    // added as "net.a".
    final String namePrefix = namePrefix0 == null || namePrefix0.length() <= 0 ? "" : namePrefix0 + ".";

    final U node=new U(nodeName);

    final String path = (String) params.get("path");

    // Loading and populating always run on the event dispatch thread; when already on it they run
    // directly, since invokeAndWait may not be called from that thread.
    if(SwingUtilities.isEventDispatchThread()) {
      final gA g = loadGraph(path);
      populate(node, namePrefix, g);
    }else {
      try {
        // Blocks until the runnable has finished, so the node is only returned once populated,
        // unless the wait is interrupted or the runnable throws.
        SwingUtilities.invokeAndWait(new Runnable() {
          @Override
          public void run() {
            final gA g = loadGraph(path);
            populate(node, namePrefix, g);
          }
        });
      } catch (InterruptedException | InvocationTargetException e) {
        // the node is returned even if it could not be populated
      }
    }

    return node;
  }

  /**
   * Loads the graph specified by <code>path</code>or <code>null</code> if the
   * graph could not be loaded.
   * @return The graph specified by <code>path</code> or <code>null</code> if
   * the graph could not be loaded.
   */
  protected gA loadGraph(final String path) {
    gA g = null;
    try {
      // On MissingResourceException the exception is handed on and g stays null.
      g = com.syvoto.A.W.A_2.ā().ā(gA.class, path);
    } catch(MissingResourceException mre) {
      com.syvoto.A.a.M.ĩ().ā(t.class).ā(mre);
    }
    return g;
  }

  /**
   * Populates the given node <code>sn</code> with nodes that represent the
   * contents of the graph <code>g</code>.
   * @param sn The node to populate
   * @param namePrefix The name prefix for the node names
   * @param g The graph to get the contents from
   */
  protected void populate(X sn, final String namePrefix, final gA g) {
    if(g == null) {
      return;
    }
    final y.J.A.A_2 selectionModel = y.J.A.A_2.Ą(g);
    selectionModel.setNodeFactory(new y.J.A.S());

    int num=1;
    final y.A.O vgdp =
        com.syvoto.A.j.Ă().Ą(com.syvoto.A.j.Ă);
    for( y.A.F nc=g.Ď(); nc.ă(); nc.Ă() )
    {
      final y.A.V n = nc.ĉ();
      // Only nodes for which either selection model check holds become children of sn.
      if(selectionModel.Ę(n)||selectionModel.Ă(n))
      {
        final LA realizer = g.Ģ(n);
        String name = (String)vgdp.Ą(n);
        if(name == null) {
          // Nodes without a stored name are numbered in iteration order: "group1", "group2", ...;
          // named nodes do not advance the counter.
          name = "group"+(num++);
        } else {
          // Once read, the stored name is reset to null for this node.
          vgdp.ā(n, null);
        }
        final String gName = namePrefix + name;
        // y.J.R realizers contribute their delegate rather than themselves.
        if(realizer instanceof y.J.R) {
          sn.Ă(new U(gName, new com.syvoto.A.B.M.I(((y.J.R)realizer).getRealizerDelegate())));
        } else {
          sn.Ă(new U(gName, new com.syvoto.A.B.M.I(realizer)));
        }
      }
    }
  }

}
