package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

/**
 * Elements are ordered and compared for equality only by the comparator, not by equals.
 */
abstract class AbstractOrderedCollection {

	protected q root;
  protected int size;
	private Comparator<Object> comparator;
	
	public AbstractOrderedCollection(Comparator<Object> comparator) {        
		this.comparator = comparator;
	}

	public q getRoot() {
	return root;
	}

	public void clear() {
	root = null;
	}

	
	public boolean isEmpty() {
		return root == null;
	}

	public abstract void remove(Object obj);

	public abstract void add(Object obj);

	
	protected int compare(Object o1, Object o2) {
	return comparator.compare(o1, o2);
	
	}

	/**
	 * Descends to f while obj sorts before the stored value and to b while it sorts after; returns
	 * null if no value compares equal.
	 */
	protected q findNode(Object obj) {
	  q current = root;

		while( current != null) {

			if(  compare(obj, current.e) < 0)
				current = current.f;
			else 
				if(  compare(obj, current.e ) > 0) 
				current = current.b;
		else
			
				break;
		}

		return current;
	}
	/**
	 * Exchanges only the stored values; the links stay as they are.
	 */
	protected static final void swapValues(q a, q b) { 
	Object o=a.e;
	a.e=b.e;
	b.e=o;
	}
	protected q minimumNode(q t) {
	while(t.f!=null)
		t=t.f;
	return t;
	}
	
	 /**
	  * Returns the minimum of the b subtree, otherwise climbs c while coming from the b side; null
	  * for the last node.
	  */
	 protected q successorNode( q t )
	  {
	    if( t.b != null )
	      return minimumNode( t.b );

	    q parent = t.c;
	    while( parent != null && t == parent.b )
	    {
	      t      = parent;
	      parent = parent.c;
	    }
	    return parent;
	  }

  public Object poll() 
{
    // Null on an empty collection, so a stored null cannot be told apart from empty.
    if (isEmpty())
      return null;
 
    Object obj = minimumNode(root).e;
    remove(obj);
    return obj;
}
  
  public Object peek() 
{
    if (isEmpty())
      return null;
    
    return minimumNode(root).e;
}
  

	public boolean contains(Object obj) { 
		return findNode(obj)!=null;
	}

	

	
	public int size() {
		return size;
	}
	


	
	
	


	public ICursor cursor2(  ) { 
		  return toList().cursor();		  
	}
	
	public YList toList(  ) { 
		YList rv=new YList();
		if(getRoot()!=null) {
			addInOrder(getRoot(), rv);
		}
		return rv;
	}
	
	  private void addInOrder(q t, YList rv) { 
		  if(t.c()!=null)
			  addInOrder(t.c(), rv);
		  rv.add(t.e);
		  if(t.b()!=null)
			  addInOrder(t.b(), rv);
	}
	
  

	
}
