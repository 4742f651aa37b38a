/*
 * Keeps a list of pending entries next to the node's items and resolves them lazily. Adding an
 * item or a new pending entry sets a dirty flag, and reading the items through Ą or through the
 * view from Ĉ runs resolve first. Resolution matches strings against item names and runs only
 * while the flag is set, then clears it.
 */
package com.syvoto.A.X;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeferredNodeList extends k implements T {
  private List<W> pending = new ArrayList<W>();
  private boolean dirty;

  public DeferredNodeList(@NotNull X owner) {
    super(owner);
  }

  @NotNull
  public List<X> Ą() {
    resolve();
    return super.Ą();
  }

  // Resolves pending references against the current items once something changed.
  protected void resolve() {
    int flag = X.ĕ;
    if (dirty) {
      if (!pending.isEmpty()) {
        R resolver = new R<X>(ć) {
          @Nullable
          protected X ā(@NotNull String data) {
            int flag = X.ĕ;
            for (X item : ą) {
              // Matching is exact and case-sensitive: the first item with that name wins, and no
              // match gives null.
              if(data.equals(item.getName())) return item;
              if (flag != 0) break;
            }
            return null;
          }
        };
        for(W referent: pending){
          resolver.ā(referent.Ă(), referent.ă());
          if(flag != 0) return;
          if (flag != 0) break;
        }
        resolver.Ă();
      }
      dirty = false;
    }
  }

  protected List<X> Ĉ() {
    return new ResolvedView();
  }

  public boolean Ă(@NotNull X node) {
    dirty = true;
    return super.Ă(node);
  }

  public void ā(W referent) {
    // An entry already present by equals is skipped and does not set the flag.
    if(!pending.contains(referent)){
      pending.add(referent);
      dirty = true;
    }
  }

  private class ResolvedView extends AbstractList<X> implements RandomAccess {
    public X get(int index) {
      resolve();
      return ć.get(index);
    }

    public int size() {
      return ć.size();
    }
  }
}
