/*
 * Handles one edge object in a chain of R handlers. If the map taken from the edge's graph exists
 * and accepts the edge, it writes the edge index as "id" and adds a C_2 record to the context's
 * edges. It then forwards the object to the next handler.
 */
package y.H.A;

import java.io.IOException;

import y.J.gA;

public class J implements R
{
  private R next;
  private Z context;
  
  public J(final R next, final Z context)
  {
    this.next = next;
    this.context = context;
  }
  
  public void ā(final Object object, final I writer) throws IOException
  {
    final y.A.J edge = (y.A.J)object;
    final gA graph = (gA)edge.getGraph();
    final y.J.A.A_2 edgeMap = y.J.A.A_2.Ą(graph);
    if (edgeMap != null && edgeMap.Ć(edge))
    {
      final String sourceId = context.ā(graph, edgeMap.Ă(edge), edgeMap);
      final String targetId = context.ā(graph, edgeMap.ā(edge), edgeMap);
      
      //create edge record and register it
      final int id = edge.index();
      final C_2 edgeRecord = new C_2(sourceId, targetId, id);
      writer.writeInt("id", id);
      context.getEdges().add(edgeRecord);
    }
    
    // The null check lets this handler be the last one in the chain.
    if (next != null)
    {
      next.ā(object, writer);
    }
  }
}
