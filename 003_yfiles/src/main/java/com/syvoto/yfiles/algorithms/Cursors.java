/*
 * Adapts between the ICursor protocol and Java collections and iterators. Collections are wrapped
 * as cursors that pull elements lazily from an Iterator, cursors are exposed as forward or
 * backward Iterators, and two cursors can be chained into one. Collection-backed cursors read
 * ahead by at most one element and keep it cached until next() passes it, so they can only move
 * forward. The iterator adapters drive the wrapped cursor itself, so they share its position with
 * anyone else holding that cursor.
 */
package com.syvoto.yfiles.algorithms;

import java.util.Collection;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper methods for <code>ICursor</code> .
 * 
 */
final public class Cursors
{
  private Cursors() 
  {
  }

  @Nonnull
  public static final Object[] toArray(@Nonnull ICursor cursor, @Nullable Object[] dest) 
  {
    // Copies from the cursor's current position onward into dest, starting at index 0, without
    // rewinding first. A null dest is sized by size(), which counts all elements. A five-element
    // cursor already advanced twice therefore yields five slots, and the last two stay null.
    int i = 0;
    if(dest == null) 
    {
      dest = new Object[cursor.size()];
    }
    
    while(cursor.ok())
    {
      dest[i++] = cursor.current();
      cursor.next();
    }
    
    return dest;
  }
  
  @Nonnull
  public static final <T> ICursor createCursor(@Nonnull Collection<T> coll) 
  {
    return new CollectionCursor<>(coll);
  }
  
  @Nonnull
  public static final <T> IEdgeCursor createEdgeCursor(@Nonnull Collection<T> coll) 
  {
    return new EdgeCollectionCursor<>(coll);
  }
  
  @Nonnull
  public static final <T> INodeCursor createNodeCursor(@Nonnull Collection<T> coll) 
  {
    return new NodeCollectionCursor<>(coll);
  }
  
  final static Iterator forwardIterator(ICursor cursor) 
  {
    return new ForwardIterator(cursor);
  }
  
  final static Iterator backwardIterator(ICursor cursor) 
  {
    return new BackwardIterator(cursor);
  }
  
  private static class CollectionCursor<T> implements ICursor 
  {
    private Collection<T> collection;
    private Iterator iterator;
    /**
     * True while currentValue holds an element taken from the iterator that next() has not yet
     * passed. This look-ahead lets ok() stay true for that element after hasNext() has turned
     * false.
     */
    private boolean fetched;
    private Object currentValue;
     
    public CollectionCursor(final Collection<T> clctn) 
    {
      this.collection = clctn;
      this.toFirst();
    }
    
    final private Object fetchCurrent() 
    {
      if(fetched) 
      {
        return currentValue;
      }

      fetched = true;
      return currentValue = iterator.next(); // take it or leave it... (iterator hasn't an 'ok')
    }
    public Object current() {
      return fetchCurrent();
    }
    
    public void next() 
    {
      // Forces a fetch before clearing the flag. Without it, calling next() without a prior
      // current() would skip nothing.
      fetchCurrent();
      fetched = false;
    }
    
    public boolean ok() 
    {
      return fetched || iterator.hasNext();
    }
    
    public void prev() 
    {
      throw new UnsupportedOperationException("Not supported (Iterator-backed!)");
    }
    
    public int size() 
    {
      return collection.size();
    }
    
    public void toFirst() 
    {
      iterator = collection.iterator();
      // A fresh iterator restarts traversal. The stale currentValue is ignored because fetched is
      // false.
      fetched  = false;
    }
    
    public void toLast() 
    {
      throw new UnsupportedOperationException("Not supported (Iterator-backed)!");
    }

    /**
     * Wraps back to the start after the last element. On an empty collection ok() stays false even
     * after toFirst().
     */
    public void cyclicNext() 
    {
      next();
      if(!ok()) 
      {
        toFirst();
      }
    }
    
    public void cyclicPrev() 
    {
      throw new UnsupportedOperationException("Not supported (Iterator-backed!)");
    }
  }
  
  final private static class EdgeCollectionCursor<T> extends CollectionCursor<T> implements IEdgeCursor
  {
    public EdgeCollectionCursor(final Collection<T> clctn) 
    {
      super(clctn);
    }
    
    /**
     * Casts the current element, so the collection must hold Edge instances or a
     * ClassCastException follows.
     */
    final public Edge edge() 
    {
      return (Edge) current();
    }
  }
  
  final private static class NodeCollectionCursor<T> extends CollectionCursor<T> implements INodeCursor {
    public NodeCollectionCursor(final Collection<T> clctn) {
      super(clctn);
    }
    final public Node node() {
      return (Node) current();
    }
  }
  
  final private static class ForwardIterator implements Iterator 
  {
    private final ICursor cursor;
  
    public ForwardIterator(ICursor cursor) 
    {
      this.cursor = cursor;
    }
  
    public final boolean hasNext() 
    {
      return cursor.ok();
    }
  
    public final Object next() 
    {
      // Returns the element under the cursor and then advances, so the first call yields the
      // cursor's current element rather than skipping it.
      if(cursor.ok()) 
      {
        final Object r = cursor.current();
        cursor.next();
        return r;
      }
    
      throw new IllegalStateException();
    }
  
    public final void remove() 
    {
      throw new UnsupportedOperationException("Removal not supported in Cursors!");
    }
  } 
  
  final private static class BackwardIterator implements Iterator 
  {
    private final ICursor cursor;
  
    public BackwardIterator(ICursor cursor) 
    {
      this.cursor = cursor;
      // Starts at the end, so the cursor must support toLast() and prev(). Collection-backed
      // cursors throw UnsupportedOperationException here.
      this.cursor.toLast();
    }
  
    public final boolean hasNext() {
      return cursor.ok();
    }
  
    public final Object next() 
    {
      if(cursor.ok()) 
      {
        final Object r = cursor.current();
        cursor.prev();
        return r;
      }
    
      throw new IllegalStateException();
    }
  
    public final void remove() 
    {
      throw new UnsupportedOperationException("Removal not supported in Cursors!");
    }
  }
  
  
  @Nonnull
  public static final ICursor concatenate(@Nonnull ICursor left, @Nonnull ICursor right) 
  {
    return new ConcatenatedCursor(left, right);
  }
  
  private static class ConcatenatedCursor implements ICursor 
  {
    private final ICursor firstCursor;
    private final ICursor secondCursor;
    /**
     * Always refers to one of the two cursors. Forward motion moves it from first to second only,
     * and backward motion moves it from second to first only.
     */
    private ICursor activeCursor;
    
    public ConcatenatedCursor(ICursor firstCursor, ICursor secondCursor) 
    {
      this.firstCursor = firstCursor;
      this.secondCursor = secondCursor;
      toFirst();
    }

    public void toFirst() 
    {
      firstCursor.toFirst();
      secondCursor.toFirst();
      // An empty first cursor starts traversal on the second. With first empty and second holding
      // a and b, current() gives a.
      if(firstCursor.ok()) 
      {
        activeCursor = firstCursor;
      } else 
      {
        activeCursor = secondCursor;
      }
    }
    
    public void toLast() 
    {
      firstCursor.toLast();
      secondCursor.toLast();
      if(secondCursor.ok()) 
      {
        activeCursor = secondCursor;
      } else 
      {
        activeCursor = firstCursor;
      }
    }
    
    public void next() 
    {
      activeCursor.next();
      // Once the second cursor runs out there is no further switch, so ok() becomes false.
      if(!activeCursor.ok()) 
      {
        if(activeCursor == firstCursor) 
        {
          activeCursor = secondCursor;
        }
      }
    }
    
    /**
     * Moves forward and wraps to the beginning of the first cursor after the last element of the
     * second.
     */
    public void cyclicNext2() 
    {
      next();
      if(!ok()) 
      {
        toFirst();
      }
    }
    
    public void cyclicPrev2() 
    {
      prev();
      if(!ok()) 
      {
        toLast();
      }
    }
    
    public void prev() 
    {
      activeCursor.prev();
      // Mirrors next(): leaving the start of the second cursor continues at the last element of
      // the first, because toFirst() and toLast() position both cursors.
      if(!activeCursor.ok()) 
      {
        if(activeCursor == secondCursor) 
        {
          activeCursor = firstCursor;
        }
      }
    }
    
    public boolean ok() 
    {
      return activeCursor.ok();
    }
    
    public Object current() 
    {
      return activeCursor.current();
    }
    
    public int size() 
    {
      // Counts all elements of both cursors, whatever the current position.
      return firstCursor.size()+secondCursor.size();
    }
  
  }
}
