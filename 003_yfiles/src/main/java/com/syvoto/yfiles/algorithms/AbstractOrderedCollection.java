package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

/**
 * Elements are ordered and compared for equality only by the comparator, not by equals.
 */
abstract class AbstractOrderedCollection {

	protected TreeLayoutCore root;
  protected int size;
	private Comparator<Object> comparator;
	
	public AbstractOrderedCollection(Comparator<Object> comparator) {        
		this.comparator = comparator;
	}

	public TreeLayoutCore getRoot() {
	return root;
	}

	public void clear() {
	root = null;
	size = 0;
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
	 * Descends to the left while obj sorts before the stored value and to the right while it sorts after; returns
	 * null if no value compares equal.
	 */
	protected TreeLayoutCore findNode(Object obj) {
	  TreeLayoutCore current = root;

		while( current != null) {

			if(  compare(obj, current.value) < 0)
				current = current.left;
			else 
				if(  compare(obj, current.value ) > 0) 
				current = current.right;
		else
			
				break;
		}

		return current;
	}
	/**
	 * Exchanges only the stored values; the links stay as they are.
	 */
	protected static final void swapValues(TreeLayoutCore a, TreeLayoutCore b) { 
	Object o=a.value;
	a.value=b.value;
	b.value=o;
	}
	protected TreeLayoutCore minimumNode(TreeLayoutCore t) {
	while(t.left!=null)
		t=t.left;
	return t;
	}
	
	 /**
	  * Returns the minimum of the right subtree, otherwise climbs to the parent while coming from the right side; null
	  * for the last node.
	  */
	 protected TreeLayoutCore successorNode( TreeLayoutCore t )
	  {
	    if( t.right != null )
	      return minimumNode( t.right );

	    TreeLayoutCore parent = t.parent;
	    while( parent != null && t == parent.right )
	    {
	      t      = parent;
	      parent = parent.parent;
	    }
	    return parent;
	  }

  public Object poll() 
{
    // Null on an empty collection, so a stored null cannot be told apart from empty.
    if (isEmpty())
      return null;
 
    Object obj = minimumNode(root).value;
    remove(obj);
    return obj;
}
  
  public Object peek() 
{
    if (isEmpty())
      return null;
    
    return minimumNode(root).value;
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
	
	  private void addInOrder(TreeLayoutCore t, YList rv) { 
		  if(t.left!=null)
			  addInOrder(t.left, rv);
		  rv.add(t.value);
		  if(t.right!=null)
			  addInOrder(t.right, rv);
	}
	
  

	
	/**
	 * A node of the tree: holds a value, the links to its parent and children, and the height
	 * difference of its right and left subtrees.
	 */
	static class TreeLayoutCore {
		Object value;
		TreeLayoutCore parent;
		TreeLayoutCore left;
		TreeLayoutCore right;
		byte balance;

		TreeLayoutCore(Object value) {
			this.value = value;
		}

		/**
		 * Makes the given node (may be null) the left child of this node.
		 */
		void setLeft(TreeLayoutCore child) {
			left = child;
			if (child != null) {
				child.parent = this;
			}
		}

		/**
		 * Makes the given node (may be null) the right child of this node.
		 */
		void setRight(TreeLayoutCore child) {
			right = child;
			if (child != null) {
				child.parent = this;
			}
		}

		@Override
		public String toString() {
			return String.valueOf(value) + " (" + balance + ")";
		}
	}
}
