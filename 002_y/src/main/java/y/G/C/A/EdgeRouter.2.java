package y.G.C.A;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import y.G.J_2;
import y.G.O_2;

/**
 * Routing settings come per edge from edgeStates, falling back to the context's default state.
 * routeSelected temporarily widens padding and spacing, Ҷ narrows them again and restoreLayout
 * puts the original descriptor map back.
 */
class EdgeRouter extends y.G.PA {
  private final _A context;
  private y.A.M edgeStates;
  private y.A.L savedLayout;
  private y.A.M selectedEdges;
  private boolean edgesChanged;
  /**
   * Spacing is raised by 3.0 in routeSelected and lowered by 3.0 in Ҷ, both as literals, so the
   * three values must stay equal.
   */
  private static final double EXTRA_SPACING = 3.0D;
  private HashSet routedEdges;
  
  EdgeRouter(y.G.mA graph, _A ctx) {
    super(graph);
    this.context = ctx;
  }

  protected double ē(y.A.J e) {
    return stateOf(e, this.edgeStates).Ă();
  }

  protected double ġ(y.A.J e) {
    return this.context.Ֆ();
  }

  protected double ũ(y.A.V v) {
    return this.context.Ֆ();
  }

  protected double Ĕ(y.A.J e) {
    return stateOf(e, this.edgeStates).Ċ();
  }

  protected double ĝ(y.A.J e) {
    return stateOf(e, this.edgeStates).ă();
  }

  /**
   * Edges already routed in a bundle or port group are skipped here. routedEdges exists only once
   * Ҷ has run.
   */
  protected boolean ğ(y.A.J e) {
    return !this.routedEdges.contains(e);
  }

  protected boolean ҿ() {
    return true;
  }

  /**
   * A null map or an edge without an entry both yield the context's default state, so this never
   * returns null unless Յ() does.
   */
  private BA stateOf(y.A.J e, y.A.L states) {
    BA state = null;
    if (states != null) {
      state = (BA)states.Ą(e);
    }

    if (state == null) {
      state = this.context.Յ();
    }

    return state;
  }

  void routeSelected(y.A.M selectedEdges) {
    boolean bug = r.ă;
    this.selectedEdges = selectedEdges;
    y.G.mA g = this.ໄ;
    y.A.L orig = g.Ă("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    // Nothing is prepared unless a descriptor map is registered or the default state has Ď() == 2.
    if (orig != null || this.context.Յ().Ď() == 2) {
      this.edgesChanged = false;
      this.edgeStates = y.E.g.Ă();

      for(y.A.X eIt = g.ą(); eIt.ă(); eIt.Ă()) {
        y.A.J e = eIt.ċ();
        BA state = stateOf(e, orig);
        if (bug) {
          break;
        }

        this.edgesChanged |= state.ą().Ą() > 0.0D;
        // selected edges get their own descriptor copy with widened padding
        if (selectedEdges.Ă(e) && state.Ď() == 2) {
          this.đ(e);
          // The registered map is swapped for edgeStates only once, at the first matching edge, so
          // savedLayout always holds the caller's map.
          if (this.savedLayout == null) {
            this.savedLayout = orig;
            g.ā("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", this.edgeStates);
          }

          BA copy = state.Đ();
          this.edgeStates.ā(e, copy);
          copyPadding(state, copy);
          if (bug) {
            this.edgeStates.ā(e, state);
          }
        } else {
          this.edgeStates.ā(e, state);
        }
      }

      // Example: spacing 10 becomes 13 here and goes back to 10 in Ҷ, under the same edgesChanged
      // condition.
      if (this.Ҿ() && this.edgesChanged && this.context.Ֆ() > 0.0D) {
        this.context.Ū(this.context.Ֆ() + 3.0D);
      }

      if (!this.Ҿ()) {
        this.edgeStates = null;
      }
    }

  }

  /**
   * Each positive padding gets 15 more, e.g. 5 becomes 20, which Ҷ turns back into 5. Side value 1
   * forces that end's padding to 0 instead.
   */
  private void copyPadding(BA state, BA copy) {
    boolean bug = r.ă;
    sourceSide: {
      if (state.ċ() == 1) {
        copy.ā(0.0D);
        if (!bug) {
          break sourceSide;
        }
      }

      if (state.Ċ() > 0.0D) {
        copy.ā(state.Ċ() + 15.0D);
      }
    }

    if (state.Ą() == 1) {
      copy.ć(0.0D);
      if (!bug) {
        return;
      }
    }

    if (state.ă() > 0.0D) {
      copy.ć(state.ă() + 15.0D);
    }

  }

  void routeIfNeeded() {
    // The layouter runs only while one of the two providers is missing. Its listener then calls Ҷ,
    // otherwise Ҷ is called directly.
    if (this.Ҿ() && (this.ໄ.Ă(y.G.h.Ŕ) == null || this.ໄ.Ă(y.G.h.ŕ) == null)) {
      y.G.r l = new y.G.r();
      boolean incremental = this.context.Ր() || this.context.Ղ();
      l.ƨ(incremental);
      l.ƫ(incremental);
      l.Ʃ(this.context.Մ());
      l.ƪ(false);
      l.Ƨ(false);
      l.ć(new EdgeRouter.RefreshListener(this));
      // The focus provider is added only when none is registered, so removing it after layout
      // never drops a caller's provider.
      boolean setFocus = incremental && !this.context.Ղ() && this.ໄ.Ă(y.G.h.œ) == null;
      if (setFocus) {
        final y.A.M selectedEdgesDP = this.selectedEdges;
        this.ໄ.ā(y.G.h.œ, new y.E.D_2() {
          public boolean Ă(Object item) {
            if (!(item instanceof J_2)) {
              return false;
            } else {
              // Items that are not J_2, or that map to no edge, are never in focus.
              y.A.J e = EdgeRouter.this.ໄ.ā((J_2)item);
              return e != null && ((y.A.L)selectedEdgesDP).Ă(e);
            }
          }
        });
      }

      l.Ă(this.ໄ);
      if (setFocus) {
        this.ໄ.ą(y.G.h.œ);
      }

      if (!r.ă) {
        return;
      }
    }

    this.Ҷ();
  }

  /**
   * Order matters: padding and spacing are narrowed before super.Ҷ routes, and restoreLayout must
   * follow it because routing still reads the swapped map.
   */
  protected void Ҷ() {
    boolean bugc = r.ă;
    if (this.Ҿ()) {
      this.ҽ();
      // A fresh set per run, so edges routed in a previous run are not skipped.
      this.routedEdges = new HashSet();
      y.A.X eIt = this.ໄ.ą();
      boolean shrink;

      // narrow the padding again for the edges that ě accepts
      while(true) {
        if (eIt.ă()) {
          y.A.J e = eIt.ċ();
          shrink = this.ě(e);
          if (bugc) {
            break;
          }

          if (shrink) {
            BA state = stateOf(e, this.edgeStates);
            if (state.Ċ() > 0.0D) {
              // Subtracting 15 undoes copyPadding. Paddings of 0 were never widened and stay 0.
              state.ā(state.Ċ() - 15.0D);
            }

            if (state.ă() > 0.0D) {
              state.ć(state.ă() - 15.0D);
            }
          }

          eIt.Ă();
          if (!bugc) {
            continue;
          }
        }

        // After the loop, shrink is reused to mean that routeSelected widened the spacing.
        shrink = this.edgesChanged;
        break;
      }

      if (shrink && this.context.Ֆ() > 0.0D) {
        this.context.Ū(this.context.Ֆ() - 3.0D);
      }

      if (this.context.Ղ() || this.context.Ր()) {
        this.ҹ();
        this.ă(this.ໄ.Ĩ());
      }

      y.A.L bundleDP = this.ໄ.Ă(O_2.ㄐ);
      y.A.L scbDP = this.ໄ.Ă(O_2.ㄓ);
      if (bundleDP != null || scbDP != null) {
        this.ā(this.ໄ.Ĩ(), bundleDP, scbDP);
      }

      y.A.L inputGroupDP = this.ໄ.Ă(_A.ᅮ);
      if (inputGroupDP != null) {
        this.groupPorts(inputGroupDP);
      }
    }

    super.Ҷ();
    if (this.Ҿ()) {
      this.restoreLayout();
    }

  }

  private void restoreLayout() {
    if (this.savedLayout != null) {
      this.ໄ.ā("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", this.savedLayout);
      if (r.ă) {
        this.ໄ.ą("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
      }
    } else {
      this.ໄ.ą("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    }

    this.edgeStates = null;
    this.savedLayout = null;
    this.selectedEdges = null;
  }

  /**
   * Bundle edges are recorded first so ğ excludes them from the later routing.
   */
  protected void ā(y.G.mA subgraph, y.A.b bundle, HashSet allEdges) {
    this.routedEdges.addAll(bundle);
    super.ā(subgraph, bundle, allEdges);
  }

  protected boolean Ğ(y.A.J e) {
    return stateOf(e, this.edgeStates).đ();
  }

  /**
   * Valid only between routeSelected and restoreLayout, which clears selectedEdges.
   */
  protected boolean Ġ(y.A.J e) {
    return this.selectedEdges.Ă(e);
  }

  protected byte ā(y.A.J e, boolean source) {
    BA state = stateOf(e, this.edgeStates);
    return source ? state.ċ() : state.Ą();
  }

  protected boolean ă(y.A.J e, boolean source) {
    return stateOf(e, this.edgeStates).Ć();
  }

  protected double Ē(y.A.J e) {
    return stateOf(e, this.edgeStates).ď();
  }

  /**
   * Edges sharing one MA key form a group that is routed together through the collected bend
   * points. Groups whose area is null are left out.
   */
  private void groupPorts(y.A.L portGroups) {
    boolean bug = r.ă;
    HashMap groups = new HashMap();

    for(y.A.X eIt = this.ໄ.ą(); eIt.ă(); eIt.Ă()) {
      y.A.J e = eIt.ċ();
      MA ng = (MA)portGroups.Ą(e);
      grouping: {
        if (ng != null) {
          // The first edge of a key creates its list, so MA needs consistent equals and hashCode.
          if (groups.containsKey(ng)) {
            ((y.A.A_2)groups.get(ng)).add(e);
            if (!bug) {
              break grouping;
            }
          }

          groups.put(ng, new y.A.A_2(e));
        }
      }

      if (bug) {
        break;
      }
    }

    for (MA ng : (Set<MA>)groups.keySet()) {
      y.A.A_2 group = (y.A.A_2)groups.get(ng);
      y.I.R area = ng.Ą();
      if (area == null) {
        continue;
      }

      // points where the outline segments of the area cross each other
      Set crossings = new HashSet();
      for (y.I.G fit = area.Ą(); fit.ă(); fit.Ă()) {
        y.I.I fs = fit.Ę();
        for (y.I.G oit = area.Ą(); oit.ă(); oit.Ă()) {
          y.I.O bend = y.I.I.Ă(fs, oit.Ę());
          if (bug) {
            break;
          }

          if (bend != null) {
            crossings.add(bend);
          }
        }

        if (bug) {
          break;
        }
      }

      // add the points where the paths of the group's edges meet the outline
      HashSet bendPoints = new HashSet(crossings);
      for (y.A.X git = group.ƕ(); git.ă(); git.Ă()) {
        y.A.J e = git.ċ();
        for (y.I.G fit = area.Ą(); fit.ă(); fit.Ă()) {
          y.I.I fs = fit.Ę();
          y.A.b path = this.ໄ.č(e);
          y.I.O b = null;

          for (y.A.P cell = path.Ɛ(); cell != null; cell = cell.ă()) {
            y.I.O b2 = (y.I.O)cell.ā();
            boolean atStart = b2.equals(fs.ƴ());
            if (!atStart && !b2.equals(fs.Ʒ()) && fs.Ą(b2)) {
              bendPoints.add(b2);
            }

            if (b != null) {
              y.I.I towards = new y.I.I(b, b2);
              if (!b.equals(fs.Ʒ()) && !b2.equals(fs.Ʒ()) && towards.Ą(fs.Ʒ())) {
                bendPoints.add(fs.Ʒ());
              }

              if (!b.equals(fs.ƴ()) && !b2.equals(fs.ƴ()) && towards.Ą(fs.ƴ())) {
                bendPoints.add(fs.ƴ());
              }
            }

            b = b2;
            if (bug) {
              break;
            }
          }

          if (bug) {
            break;
          }
        }

        // Marked routed so ğ keeps later routing off this edge.
        this.routedEdges.add(e);
        if (bug) {
          break;
        }
      }

      this.ā(this.ໄ, group, bendPoints);
      if (bug) {
        return;
      }
    }
  }

  private static class RefreshListener extends y.G.XA {
    private final EdgeRouter router;

    RefreshListener(EdgeRouter router) {
      this.router = router;
    }

    public boolean ā(y.G.mA graph) {
      return true;
    }

    public void Ă(y.G.mA graph) {
      this.router.Ҷ();
    }
  }
}
