package y.F;

/**
 * Partitions the nodes of a graph into independent sets by repeatedly
 * extracting a greedy maximal independent set.
 */
public class Partitioner
{
  private
  Partitioner()
  {
  }
  
  /**
   * Partitions the specified graph into independent node sets.
   * 
   * @param g the graph to partition
   * @return an array of node lists, one per set.
   */
  public static y.A.W[] partition(y.A.E g)
  {
    boolean c = Q.ć;
    
    y.A.b components = new y.A.b();
    
    y.E.a work = new y.E.a(g);
    
    // Each round builds one set from what remains and passes its edges and nodes to work. The loop
    // ends when g.Ę() returns true.
    for(; g.Ę() == false && c == false;)
    {
      y.A.W component = buildComponent(g);
      components.add(component);
      
      y.A.F it = component.Ƙ();
      while(it.ă() && c == false)
      {
        work.ā(it.ĉ().edges());
        it.Ă();
      }
      work.ā(component);
    }
    
    work.Ċ();
    
    return (y.A.W[]) components.toArray(new y.A.W[components.size()]);
  }
  
  public static y.A.W buildComponent(y.A.E g)
  {
    boolean c = Q.ć;
    
    y.A.W component = new y.A.W();
    
    // order vertices by increasing degree
    y.E.A.D_2 queue = new y.E.A.D_2(g);
    for(y.A.F it = g.Ď(); it.ă() && c == false; it.Ă())
    {
      y.A.V v = it.ĉ();
      queue.ā(v, v.degree());
    }
    
    // marks nodes in the set and nodes adjacent to it
    y.A.K marks = y.E.g.Ă(
        new boolean[g.Ć()]);
    
    // Greedy minimum degree: the next node taken has the fewest remaining neighbors among those
    // still queued.
    for(; queue.Ą() == false && c == false;)
    {
      y.A.V v = queue.ă();
      component.add(v);
      marks.ā(v, true);
      
      // the neighbors of v drop out, so their unmarked neighbors
      // lose one degree each
      for(y.A.F it = v.neighbors(); it.ă() && c == false; it.Ă())
      {
        y.A.V nb = it.ĉ();
        if(marks.Ă(nb) == false)
        {
          for(y.A.F nbit = nb.neighbors(); nbit.ă() && c == false; nbit.Ă())
          {
            y.A.V nbb = nbit.ĉ();
            // Marked nodes are skipped, so only nodes that can still join the set get a new
            // degree.
            if(marks.Ă(nbb) == false)
            {
              queue.Ă(nbb,
                  queue.Ă(nbb) - 1);
            }
          }
        }
      }
      
      // the neighbors of v can no longer join the set
      for(y.A.F it = v.neighbors(); it.ă() && c == false; it.Ă())
      {
        y.A.V nb = it.ĉ();
        if(marks.Ă(nb) == false)
        {
          queue.ă(nb);
          marks.ā(nb, true);
        }
      }
    }
    
    return component;
  }
}
