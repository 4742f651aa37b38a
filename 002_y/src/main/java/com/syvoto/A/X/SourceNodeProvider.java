/*
 * Builds a node with the given id and gives it one B_2-wrapped child for every child of the node
 * found under the "sourceNode" parameter; an S thrown during lookup or iteration is swallowed and
 * whatever was built is returned.
 */
package com.syvoto.A.X;

import com.syvoto.A.X.A.B_2;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SourceNodeProvider implements com.syvoto.A.G.G.A_2 {
  public
  @NotNull
  X ā(@NonNls @NotNull String id, @NotNull Map<String, Object> parameters) {
    int flag = X.ĕ;
    U result = new U(id);
    String sourceId = (String) parameters.get("sourceNode");
    try {
      X sourceRoot = s.Ă().Ą(sourceId);
      for (X node : sourceRoot.Ē()) {
        result.Ă(new B_2(node));
        if (flag != 0 && flag != 0) break;
      }
    } catch (S exc) {
      // a failed lookup keeps the nodes collected so far
    }
    return result;
  }
}
