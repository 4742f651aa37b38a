package jpdf.attribute;

import java.io.Serializable;

import javax.print.attribute.PrintRequestAttribute;

/**********************************************************************************

 * [Tree Expansion indicates the level which nodes are to be expanded when 
 * printing JPDFTrees.  Different types of expansions can be performed:
 * <P>
 *		<UL>
 *			<LI><CODE>CURRENT</CODE> expands the tree based on the current state
 *				of the tree.
 *			<LI><CODE>LEVEL</CODE> expands the tree to a given level.
 *			<LI><CODE>TOTAL</CODE> expands the entire tree.
 *		</UL>
 *
 * [This class is a printable attribute class that selects the method of tree 
 * expansion for printing.  This enumerates the following values for the tree 
 * expansion: <CODE>CURRENT</CODE>, <CODE>LEVEL</CODE> and <CODE>TOTAL</CODE>]
 *
 * Example:
 *			<PRE>
 *			<CODE>
 *				//<I>Request expansion to level 2</I>
 *				TreeExpansion printAttrib = new TreeExpansion(TreeExpansion.LEVEL_EXPANSION_TYPE, 2);  
 *				printAttributeSet.add(printAttrib);
 *				...
 *				//<I>Request total expansion</I>
 *				printAttributeSet.add(new TreeExpansion(TreeExpansion.TOTAL_EXPANSION_TYPE));
 *			</CODE>
 *			</PRE>				
 * <P>
 * This class is immutable and thread-safe.
 *							
 ***********************************************************************************/

public class TreeExpansion implements Serializable, Cloneable, PrintRequestAttribute {
	
	// TreeExpansionTypes
	/**
	 * CURRENT type of tree expansion.
	 */
	public static final int CURRENT_EXPANSION_TYPE = 0;
	
	/**
	 * TO LEVEL type of tree expansion.
	 */
	public static final int LEVEL_EXPANSION_TYPE = 1;

	/**
	 * TOTAL type of tree expansion.
	 */	
	public static final int TOTAL_EXPANSION_TYPE = 2;

	private static final long serialVersionUID = 120;
	
	/**
	 * Type of tree expansion
	 */
	protected final int TYPE;
	
	/**
	 * Expansion Level
	 */
	protected final int LEVEL;

	/**
	 * Constructs a tree expadable attribute of the specified type.  This
	 * consturctor cannot be used for To Level tree expansion.
	 *
	 * @param theType 		The tree expansion type (e.g. Current, Total).
	 *						
	 * @exception	IllegalArgumentException Exception is thrown if TO LEVEL
	 *				tree type used.
	 */
	public TreeExpansion(int theType) {
		// A level-type expansion needs a level, so this constructor rejects it and points callers
		// to the two-argument form.
		if (theType == LEVEL_EXPANSION_TYPE) {
			String theMsg = "This consturctor cannot be used for To Level tree expansion.";
			throw new IllegalArgumentException(theMsg);
		}
		if (theType != CURRENT_EXPANSION_TYPE && theType != TOTAL_EXPANSION_TYPE)
			throw new IllegalArgumentException(new StringBuilder("Invalid Tree Expansion Type: ").append(theType).toString());	
		
		TYPE = theType;
		// Current and total types keep LEVEL at 0, which equals and toString rely on.
		LEVEL = 0;
	}

	/**
	 * Constructs a tree expadable attribute of the specified type.
	 *
	 * @param theType 		The tree expansion type (e.g. Current, Total, Level).
	 * @param theLevel 		The tree expansion level.
	 *						
	 * @exception	IllegalArgumentException Exception is thrown invalid
	 *				type used.
	 */	
	public TreeExpansion(int theType, int theLevel) {
		// Any value other than the three type constants is rejected; the level itself is not
		// checked, so negative levels are accepted.
		if (theType != CURRENT_EXPANSION_TYPE && theType != LEVEL_EXPANSION_TYPE
																&& theType != TOTAL_EXPANSION_TYPE)
			throw new IllegalArgumentException(new StringBuilder("Invalid Tree Expansion Type: ").append(theType).toString());	
	
		TYPE = theType;
		// Current and total types may carry a nonzero level here, and such an instance is then
		// unequal to one made by the one-argument constructor.
		LEVEL = theLevel;
	}

	/**
	 * Tests this object for equality with the given object.
	 *
	 * @param   theObject  Object to compare.
	 *
	 * @return	<tt>true</tt> Returns if object is equal to this attribute 
	 *			object; Otherwise, returns <tt>false</tt> is returned.
	 **/
	public boolean equals(Object theObject) {
		if (!(theObject instanceof TreeExpansion)) 
			return false;
		// Type and level must both match, so new TreeExpansion(0) differs from new
		// TreeExpansion(0, 3).
		if (this.TYPE == ((TreeExpansion) theObject).TYPE && this.LEVEL == ((TreeExpansion) theObject).LEVEL) 
			return true;
		return false;
	}
	
	/**
	 * Returns category of this class.
	 */
	public final Class getCategory() {
		// The category is the class, so an attribute set holds at most one TreeExpansion.
		return TreeExpansion.class;
	}
	
	/**
	 * Returns the level of this tree expansion
	 */
	public int getLevel() {
		return LEVEL;
	}
	
	/**
	 * Returns name of this class.
	 */
	public final String getName() {
		return "@tree-expansion";
	}

	/**
	 * Returns the type of this tree expansion
	 */
	public int getType() {
		return TYPE;
	}

	/**
	 * Is the expansion this "current" node expansion type
	 */
	public boolean isCurrentExpansion() {
		if (TYPE == CURRENT_EXPANSION_TYPE) 
			return true;
		return false;
	}

	/**
	 * Is the expansion this "to level" node expansion type
	 */
	public boolean isToLevelExpansion() {
		if (TYPE == LEVEL_EXPANSION_TYPE)
			return true;
		return false;		
	}
	
	/**
	 * Is the expansion this "total" node expansion type
	 */
	public boolean isTotalExpansion() {
		if (TYPE == TOTAL_EXPANSION_TYPE)
			return true;
		return false;
	}		

	/**
	 * Returns the current expansion type as a string.
	 */
	public String toString() {
		if (TYPE == CURRENT_EXPANSION_TYPE)
			return "Current";  		
		if (TYPE == TOTAL_EXPANSION_TYPE)
			return "Total";  		
		// Reached only for the level type, for example "To Level 2"; the level is not shown for
		// the other types.
		return new StringBuilder("To Level ").append(LEVEL).toString();
	}
}
