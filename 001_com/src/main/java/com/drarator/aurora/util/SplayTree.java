package com.drarator.aurora.util;

import java.util.Comparator;

/**
 * Implementation of splay trees.
 * Note that all "matching" is based on the compare method, so methods like remove(T x)
 * will perform a match based on Comparator rather than an equality comparison. Therefore,
 * when providing a remove method with the value be very careful that it will match the
 * correct element (i.e. if you are searching only on some subset of the values).
 */
public class SplayTree<T>
{
    /**
     * Construct the tree.
     */
    public SplayTree( )
      { comparator = null; root = null;  }
    
    public SplayTree( Comparator<T> c )
      { comparator = c; root = null;  }
    
    /**
     * Insert into the tree. Does nothing if x is already present.
     * @param x the item to insert.
     */
    public void insert( T x )
    {
        // An empty tree cannot be splayed, because splay dereferences root.
        if( root == null )
        {
            root = new BinaryNode<T>( x );
            return;
        }

        // After the splay, the root is the match or the nearest neighbour of x, so x splits the
        // tree into root's side and the rest.
        splay( x );
        int compareResult;
        if( ( compareResult = compare( x, root.key ) ) == 0 )
            return;

        BinaryNode<T> n = new BinaryNode<T>( x );

        // x sorts below root, so root and its right subtree go right of n, and root's left
        // subtree, all below x, moves under n.
        if( compareResult < 0 )
        {
            n.left = root.left;
            n.right = root;
            root.left = null;
        }
        else
        {
            n.right = root.right;
            n.left = root;
            root.right = null;
        }
        root = n;
    }

    /**
     * Remove from the tree. Does nothing if x is not found.
     * @param x the item to remove.
     */
    public void remove( T x )
    {
        if( root == null )
            return;

        splay( x );
        if( compare( x, root.key ) != 0 )
            return;

        // Without a left subtree the right subtree becomes the whole tree.
        if( root.left == null )
            root =  root.right;
        else
        {
            BinaryNode<T> x1 = root.right;
            root = root.left;
            // Splaying x in the left subtree, where everything is smaller, brings its maximum to
            // the root with an empty right child, ready for the old right subtree.
            splay( x );
            root.right = x1;
        }
    }

    /**
     * Find the smallest item in the tree.
     * @return smallest item or null if empty.
     */
    public T findMin( )
    {
        BinaryNode<T> x = root;

        if( root == null )
            return null;

        while( x.left != null )
            x = x.left;

        // The splay moves the found node to root, so repeated access is cheap; it changes the
        // shape of the tree but not its contents.
        splay( x.key );
        return x.key;
    }

    /**
     * Find the largest item in the tree.
     * @return the largest item or null if empty.
     */
    public T findMax( )
    {
        BinaryNode<T> x = root;

        if( root == null )
            return null;

        while( x.right != null )
            x = x.right;

        splay( x.key );
        return x.key;
    }

    /**
     * Find an item in the tree.
     * @param x the item to search for.
     * @return the matching item or null if not found.
     */
    public T find( T x )
    {
        if( root == null )
            return null;

        splay( x );
        // Returns the stored element, not x, so a comparator matching on a subset of fields hands
        // back the existing object.
        if( compare( root.key, x ) != 0 )
            return null;
        return root.key;
    }

    /**
     * Test if the tree is logically empty.
     * @return true if empty.
     */
    public boolean isEmpty( )
    {
    	if( root == null )
    		return true;
    	return false;
    }
 
    /**
     * Restructure the tree so that the node "targetKey" is the root, without the
     * rotations of a splay.  If it does not exist in the tree then the last node
     * on the search path becomes the root.
     * @param targetKey
     */
    private void moveToRoot( T targetKey ) {
    	// Not referenced in the code shown here.
    	BinaryNode<T> leftTreeMax, rightTreeMin;
        leftTreeMax = rightTreeMin = header;
        BinaryNode<T> t = root;
        header.right = header.left = null;
        for( ;; ) {
        	if( compare( targetKey, t.key ) < 0 ) {
				if( t.left == null )
                    break;
                // Link Right
				rightTreeMin.left = t;
				rightTreeMin = t;
                t = t.left;
            } else if ( compare( targetKey,  t.key ) > 0 ) {
                if( t.right == null )
                    break;

                // Link Left
                leftTreeMax.right = t;
                leftTreeMax = t;
                t = t.right;
            } else
                break;
        }
        leftTreeMax.right = t.left;
        rightTreeMin.left = t.right;
        t.left = header.right;
        t.right = header.left;
        root = t;    	
    	
    	
    }
    /**
     * Shared scratch node reused by every splay, so concurrent use on one tree corrupts it.
     */
    private final BinaryNode<T> header = new BinaryNode<T>( null ); // For splay
    /**
     * Internal method to perform a top-down splay.
     *   splay(key) does the splay operation on the given key.
     *   If key is not in the tree, then the last node on
     *   the search path is splayed.
     * @param key the key to splay around.
     */
    private void splay( T key )
    {
        BinaryNode<T> l, r, t;
        BinaryNode<T> y;
        l = r = header;
        t = root;
        // header.right collects the left tree and header.left the right tree as they are built, so
        // both have to start empty each time.
        header.right = header.left = null;
        for( ;; ) {
            if( compare( key, t.key ) < 0 ) {
				if( t.left == null )
                    break;
				// Zig-zig: two steps left, so rotate first, to keep the tree depth amortised at
				// log n.
				if( compare( key, t.left.key ) < 0 ) {
                    y = t.left;
					/* rotate with left child */
					t.left = y.right;
					y.right = t;
					t = y;
					if( t.left == null )
						break;
				}
                // Link Right
				r.left = t;
				r = t;
                t = t.left;
            } else if ( compare( key,  t.key ) > 0 ) {
                if( t.right == null )
                    break;
                if( compare( key, t.right.key ) > 0 ) {
					y = t.right;
					/* rotate with right child */
					t.right = y.left;
					y.left = t;
					t = y;
					if( t.right == null )
						break;
				}
                // Link Left
                l.right = t;
                l = t;
                t = t.right;
            } else
                break;
        }
        // Reassemble: middle's children hang off the max of the left tree and the min of the right
        // tree, and then those trees become the middle node's children.
        l.right = t.left;
        r.left = t.right;
        t.left = header.right;
        t.right = header.left;
        root = t;
    }

    /**
     * Internal method to compare two items using either natural
     * ordering or a comparator, depending on which was provided
     * at construction time.
     * @param lhs the first object.
     * @param rhs the second object.
     * @return a negative number if lhs is less than rhs; 0 if
     *  they are equal, and a positive number if lhs is greater
     *  than rhs.
     */
    @SuppressWarnings("unchecked")
    private int compare( T lhs, T rhs )
      { return comparator != null ?
                   comparator.compare( lhs, rhs ) :
                   ((Comparable) lhs).compareTo( rhs ); }

    /** The tree root. */
    private BinaryNode<T> root;

    /** Used to compare items. */
    private final Comparator<T> comparator;

    // Test program; fishy results cause an error message
    // to be printed.
    public static void main( String [] args )
    {
        SplayTree<Integer> t = new SplayTree<Integer>( );
        final int NUMS = 40000;
        final int GAP  =   307;

        System.out.println( "Checking... (no bad output means success)" );

        // 307 and 40000 share no factor, so stepping by GAP modulo NUMS visits every value from 1
        // to 39999 once before coming back to 0.
        for( int i = GAP; i != 0; i = ( i + GAP ) % NUMS )
            t.insert( new Integer( i ) );
        System.out.println( "Inserts complete" );

        for( int i = 1; i < NUMS; i+= 2 )
            t.remove( new Integer( i ) );
        System.out.println( "Removes complete" );

        // Only even values remain after removing the odd ones, so the minimum is 2 and the maximum
        // is 39998.
        if( t.findMin( ).intValue( ) != 2 ||
            t.findMax( ).intValue( ) != NUMS - 2 )
            System.out.println( "FindMin or FindMax error!" );

        for( int i = 2; i < NUMS; i+=2 )
            if( t.find( new Integer( i ) ).intValue( ) != i )
                System.out.println( "Error: find fails for " + i );

        for( int i = 1; i < NUMS; i+=2 )
            if( t.find( new Integer( i ) ) != null )
                System.out.println( "Error: Found deleted item " + i );
        
    }
}
