/*
 * Stores nodes in size + 1 priority buckets and hands them out from the highest nonempty bucket.
 * Insertions and removals share the cached top index, so poll and isEmpty scan down only past
 * buckets that were emptied since the last scan.
 */
package y.F;

class BucketQueue implements NA
{
  private y.A.W[] buckets;
  /**
   * Upper bound on the highest nonempty bucket, which poll and isEmpty lower lazily. addFirst and
   * add raise it.
   */
  private int currentIndex;
  private int maxIndex;
  
  public BucketQueue(int size)
  {
    boolean c = Q.ć;
    
    maxIndex = size;
    currentIndex = -1;
    // There are size + 1 slots so that bucket indices 0 through size inclusive are all valid; a
    // larger index passed to add or addFirst throws ArrayIndexOutOfBoundsException.
    buckets = new y.A.W[size + 1];
    for(int i=0; i < size + 1 && c == false; i++)
    {
      buckets[i] = new y.A.W();
    }
  }
  
  public y.A.V poll()
  {
    boolean c = Q.ć;
    while(currentIndex >= 0 && buckets[currentIndex].isEmpty() && c == false)
    {
      currentIndex--;
    }
    
    // Returns null once the downward scan leaves currentIndex at -1, which happens when every
    // bucket is empty.
    return currentIndex >= 0 ? buckets[currentIndex].ƙ() : null;
  }
  
  public void addFirst(y.A.V v, int bucket)
  {
    buckets[bucket].đ(v);
    
    if(bucket > currentIndex)
    {
      currentIndex = bucket;
    }
  }
  
  public void add(y.A.V v, int bucket)
  {
    buckets[bucket].add(v);
    
    if(bucket > currentIndex)
    {
      currentIndex = bucket;
    }
  }
  
  public boolean isEmpty()
  {
    boolean c = Q.ć;
    while(currentIndex >= 0 && buckets[currentIndex].isEmpty() && c == false)
    {
      currentIndex--;
    }
        
    return currentIndex < 0;
  }
  
  public void clear()
  {
    boolean c = Q.ć;
    for(int i=0; i <= maxIndex && c == false; i++)
    {
      buckets[i].clear();
    }
    // Resetting to -1 lets the next poll or isEmpty report empty without scanning any bucket.
    currentIndex = -1;
  }
}

/* end of file */
