package jpdf.printer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Stack;

import javax.print.attribute.AttributeSet;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jpdf.ability.CloneableViewTree;
import jpdf.ability.PageBreakAdjusterTree;
import jpdf.ability.Unscalable;
import jpdf.attribute.HighlightSelections;
import jpdf.attribute.SizeToFitPageWidth;
import jpdf.attribute.TreeExpansion;
import jpdf.printer.swing.PrintSwingUtility;
import jpdf.printer.swing.TreeCellPrintRenderer;
import jpdf.utility.PageDecorationUtility;

import priritec.gui.plaf.PlafPainter;

/**
 * The <code>TreeComponentPrinter</code> class supports the printing of <code>JTree</code>
 * components.
 */
public class TreeComponentPrinter extends AbstractComponentPrinter
{
	/** Client property used to determine whether JTree cell renderer should be replaced with a
	 *  print renderer */
	public static final String REPLACE_TREE_RENDERER_PROPERTY_KEY = "JpdfReplaceTreeRenderer";

	/** Selected <code>TreePath</code>s of the tree component */
	private final TreePath[] SELECTION_PATHS;

	/** Last used <code>TreeExpansion</code> attribute */
	private TreeExpansion lastUsedTreeExpansionAttribute = null;

	/** End Y-offset for page slices */
	private int[] componentEndYOffset = new int[10];

	/** Empty space located at bottom of last page */
	private int emptySpaceAtLastPageBottom = 0;


	/** Original <code>JTree</code> */
	private final JTree ORIGINAL_TARGET_TREE;

	/********************************************************************************
	 * @param theTreeComponent Tree component to be printed.
	********************************************************************************/
	public TreeComponentPrinter(JTree theTreeComponent, String theTitle)
	{
		this(theTreeComponent, theTitle, true);
		
		return;
	}

	/********************************************************************************
	 * @param theTreeComponent Tree component to be printed.
	 * @param isToCloneView True if a clone view of the tree is to be printed.
	********************************************************************************/
	public TreeComponentPrinter(JTree theTreeComponent, String theTitle, boolean isToCloneView)
	{
		super((isToCloneView ? cloneTreeView(theTreeComponent) : theTreeComponent), theTitle, isToCloneView);

		// TreePaths are kept rather than row indexes, because rows shift when print expansion
		// changes the tree. An empty selection becomes a zero-length array, so later loops never
		// see null.
		if (theTreeComponent.isSelectionEmpty())
			SELECTION_PATHS = new TreePath[] {};
		else  // keep TreePaths instead of selection rows which may change during printing
			SELECTION_PATHS = theTreeComponent.getSelectionPaths();

		// ORIGINAL_TARGET_TREE is always the tree that is not printed. When printing in place, a
		// clone is made here so the on-screen expansion state can be restored from it later.
		if (isToCloneView)  // TARGET_COMPONENT is cloned tree component
			ORIGINAL_TARGET_TREE = theTreeComponent;
		else  // TARGET_COMPONENT is original tree component
			ORIGINAL_TARGET_TREE = cloneTreeView(theTreeComponent);

		// replace cell renderer with print renderer
		if (isToReplaceRenderer((JTree)TARGET_COMPONENT))
			replaceCloneRenderer((JTree)TARGET_COMPONENT);
		
		return;
	}

	/********************************************************************************
	 * Create clone view of <i>theOriginalTree</i>.  Implementation first checks whether
	 * <i>theOriginalTree</i> is instance of <code>CloneableViewTree</code> and if so invokes
	 * the <code>cloneView()</code> method on it to get the clone view.<br>
	 * If <i>theOriginalTree</i> is not instance of <code>CloneableViewTree</code> then
	 * implementation attempts to make clone view via reflection.  It attempts to use the
	 * copy constructor <code>theOriginalTree.getClass().newInstance(
	 * new Object[] { TreeModel });</code>, and then attempts to use the default constructor 
	 * <code>theOriginalTree.getClass().newInstance();</code>.<br>
	 * If all else fails, new clone component will be created using <code>JTree</code> component.
	********************************************************************************/
	public static JTree cloneTreeView(JTree theOriginalTree)
	{
		Constructor theConstructor = null;
		JTree theCloneTree = null;
		Object[] theArgList = null;
		Class[] theArgClassList = null;

		// A CloneableViewTree builds its own clone, and none of the reflection property copying
		// below is applied to it.
		if (theOriginalTree instanceof CloneableViewTree)
		{
			theCloneTree = ((CloneableViewTree)theOriginalTree).cloneView();
		}
		else  // attempt reflection-based clone
		{
			// try (TreeModel) copy constructor
			try
			{
				// The first attempt needs a public constructor taking a TreeModel, which receives
				// the original model directly.
				theArgClassList = new Class[] { TreeModel.class };
				theArgList = new Object[] { theOriginalTree.getModel() };
				theConstructor = theOriginalTree.getClass().getConstructor(theArgClassList);
				if (theConstructor != null)
					theCloneTree = (JTree)theConstructor.newInstance(theArgList);
			}
			catch (java.lang.NoSuchMethodException theException)
			{
				// ignore
			}
			catch (java.lang.IllegalAccessException theException)
			{
				// ignore
			}
			catch (Exception theException)  // java.lang.reflect.*
			{
				// ignore
			}

			// try default constructor
			try
			{
				// This attempt runs even when the TreeModel constructor succeeded. If a public
				// no-argument constructor exists, its tree replaces the one made above.
				theArgClassList = new Class[] { };
				theArgList = new Object[] { };
				theConstructor = theOriginalTree.getClass().getConstructor(theArgClassList);
				if (theConstructor != null)
				{
					theCloneTree = (JTree)theConstructor.newInstance(theArgList);
					// A tree from the default constructor has its own model, so the original model
					// is set explicitly.
					theCloneTree.setModel(theOriginalTree.getModel());
				}
			}
			catch (java.lang.NoSuchMethodException theException)
			{
				// ignore
			}
			catch (java.lang.IllegalAccessException theException)
			{
				// ignore
			}
			catch (Exception theException)  // java.lang.reflect.*
			{
				// ignore
			}

			// copy constructor, and default constructor both failed
			// use generic constructor, set properties known to affect preferred size (best guess)
			if (theCloneTree == null)
			{
				// Plain JTree fallback sharing the original model. Subclass rendering depends on
				// the properties copied next.
				theCloneTree = new JTree(theOriginalTree.getModel());
			}

			// Property copying applies to every reflection or fallback clone.
			setTreeComponentCloneProperties(theOriginalTree, theCloneTree);
		}

		// genericize clone component look and feel based on printer requirements
		theCloneTree.setSize(theOriginalTree.getSize());
		// Double buffering is turned off on the clone before printing.
		theCloneTree.setDoubleBuffered(false);
		PlafPainter.getPlafPainter().prepareToPrint(theCloneTree);

		// Expansion must be copied before selection rows are applied. Row indexes only mean the
		// same nodes once both trees show the same rows.
		expandCloneNodes(theOriginalTree, theCloneTree);
		theCloneTree.setSelectionRows(theOriginalTree.getSelectionRows());

		return theCloneTree;
	}

	/********************************************************************************
	 * Return amount of empty space at bottom of last page.  Returns amount of space which is
	 * available to contain content, but calculated to not contain any content.
	********************************************************************************/
	@Override
	public int getEmptySpaceAtLastPageBottom()
	{
		return emptySpaceAtLastPageBottom;
	}

	/********************************************************************************
	 * Perform required and desired field copies to clone a tree component.<br>
 	 * Currently copies:<br>
	 * <ul>
	 * <li>setCellRenderer()</li>
	 * <li>setRowHeight()</li>
	 * <li>setRootVisible()</li>
	 * <li>setShowsRootHandles()</li>
	 * <li>further properties in <code>setComponentCloneProperties()</code></li>
	 * <li>size is copied by caller</li>
	 * <li>setDoubleBuffered() is done by caller</li>
	 * </ul>
	********************************************************************************/
	public static void setTreeComponentCloneProperties(JTree theOriginalTree, JTree theClone)
	{
		// The renderer instance itself is shared with the original, not duplicated.
		theClone.setCellRenderer(theOriginalTree.getCellRenderer());
		theClone.setRowHeight(theOriginalTree.getRowHeight());
		theClone.setRootVisible(theOriginalTree.isRootVisible());
		theClone.setShowsRootHandles(theOriginalTree.getShowsRootHandles());

		setComponentCloneProperties(theOriginalTree, theClone, false);

		return;
	}

	/********************************************************************************
	 * Adjust end position for currently selected page.<br>
	 * Implementation calls <code>PageBreakAdjusterTree.adjustCandidatePageBreakNode()</code>
	 * method if <i>theTree</i> is instance of <code>PageBreakAdjusterTree</code>, and returns
	 * result of that call.<br>
	 * If <i>theTree</i> is not instance of <code>PageBreakAdjusterTree</code>, zero (0) is
	 * returned.
	 * @param theTree Target tree component.
	 * @param thePageRowIndex Zero-based index of current page being fitted.
	 * @param theLastPageNodeIndex Zero-based index of tree node positioned last on current page.
	 * @param thePageNodeCount Number of nodes on current page.
	 * @param theScaleFactor Scale factor applied to <i>theTree</i>.
	 * @param theEmptySpaceAtBottom Amount of empty space at bottom of current page, scaled using
	 *     <i>theScaleFactor</i>.
	 * @return Return number of tree nodes to be moved to subsequent page.
	********************************************************************************/
	protected int adjustCandidatePageBreakNode(JTree theTree, int thePageRowIndex,
	 int theLastPageNodeIndex, int thePageNodeCount, float theScaleFactor, int theEmptySpaceAtBottom)
	{
		int theMoveNodeCount = 0;

		if (theTree instanceof PageBreakAdjusterTree)
		{
			// The tree's answer is the number of rows to push from the end of this page onto the
			// next. The caller clamps it so at least one row stays.
			theMoveNodeCount = ((PageBreakAdjusterTree)theTree).adjustCandidatePageBreakNode(thePageRowIndex,
			 theLastPageNodeIndex, thePageNodeCount, theScaleFactor, theEmptySpaceAtBottom);
		}

		return theMoveNodeCount;
	}

	/********************************************************************************
	 * Set <code>PAGE_GRID_SIZE</code> to the preferred grid size required to print the tree.
	 * @param thePageFormat Format (paper size, orientation, printable area) of printer page.
	 * @param theAttributeSet Print attributes to be used while printing component.
	 * @param PAGE_GRID_SIZE <code>Dimension</code> into which to set computed page grid size.
	********************************************************************************/
	@Override
	protected void computePageGridSize(PageFormat thePageFormat, AttributeSet theAttributeSet, Dimension PAGE_GRID_SIZE)
	{
		// Extra width is added to the preferred width before scaling, so the rightmost pixels of
		// cells are not clipped.
		final int EXTRA_WIDTH_PIXELS = 9;
		TreeCellRenderer theCellRenderer = null;
		Dimension theScaledComponentSize = null;
		JTree theTargetTree = (JTree)TARGET_COMPONENT;
		float theScaleFactor = 0f;
		int theTreeRowHeight = theTargetTree.getRowHeight();
		int theTreeRowCount = 0;
		int thePageGridWidth = 1;  // must have at least one horizontal page slice
		int thePageGridHeight = 0;  // number of vertical page slices yet unknown
		int theAvailableWidthOnPage = 0;
		int theRequiredHeight = 0;

		theScaleFactor = computeScaleFactor(thePageFormat, theAttributeSet, SCALE_FACTOR_INFO_HOLDER);
		theAvailableWidthOnPage = PageDecorationUtility.computeAvailablePageWidth(thePageFormat,
		 theAttributeSet, DECORATION_OPTIONS, 0);

		// set cell renderer print parameters (for width and scale factor)
		theCellRenderer = theTargetTree.getCellRenderer();
		// The print renderer needs the page width and scale before any size is computed, because
		// it may wrap text.
		if (theCellRenderer instanceof TreeCellPrintRenderer)
			((TreeCellPrintRenderer)theCellRenderer).setPrintParameters(theAvailableWidthOnPage, theScaleFactor);

		// check whether "size to fit page width" is indicated
		if (SizeToFitPageWidth.isToSizeToFitWidth(theAttributeSet))
		{
			// set component size to that which fits in available page width
			theScaledComponentSize = new Dimension((theAvailableWidthOnPage - 10),
			 9999);  // use large height
			theTargetTree.setPreferredSize(theScaledComponentSize);
			theTargetTree.setSize(theScaledComponentSize);

			// update as required (due to line wrapping)
			theRequiredHeight = updateCachedPreferredSize(theTargetTree);

			// set "requested" page height
			theScaledComponentSize.height = theRequiredHeight;
			theTargetTree.setPreferredSize(theScaledComponentSize);
		}  // end can use size-to-fit sizing

		// Row count is read after any resizing and expansion, so it matches what will be painted.
		theTreeRowCount = theTargetTree.getRowCount();
		// update size based on current state, in case different since construction
		theScaledComponentSize = theTargetTree.getPreferredSize();
		// allow for extra width beyond preferred size
		theScaledComponentSize.width += EXTRA_WIDTH_PIXELS;
		// The unscaled size is set on the component. The scaled copy below is used only to slice
		// pages.
		theTargetTree.setSize(theScaledComponentSize);

		//scale the component size, for purpose of slicing into page grid
		theScaledComponentSize.width = (int)(theScaledComponentSize.width * theScaleFactor);
		theScaledComponentSize.height = (int)(theScaledComponentSize.height * theScaleFactor);

		if ((theScaledComponentSize.width > theAvailableWidthOnPage)
		 && (getForcePagesWide() != 1))
		{  // component is horizontally too large to print on single-page
			// Adding 0.999 rounds up the page count. For example, 1500 / 600 = 2.5 gives 3 pages.
			// Forcing one page wide skips the split.
			thePageGridWidth = (int)((float)theScaledComponentSize.width/theAvailableWidthOnPage + 0.999f);
		}  // end need multiple-page horizontal breakup

		// compute page grid height, and create and update yOffset array by which
		// vertical "page-slices" are delineated
		if (theTreeRowHeight > 0)
		{  // tree nodes have fixed uniform height
			thePageGridHeight = updateOffsetsArray_FixedRowHeight(theTargetTree, thePageFormat,
			 theAttributeSet, theTreeRowCount, theTreeRowHeight, theAvailableWidthOnPage, theScaleFactor);
		}  // end uniform row height
		else  // need to get height for each node
		{
			thePageGridHeight = updateOffsetsArray_VariableRowHeight(theTargetTree, thePageFormat,
			 theAttributeSet, theTreeRowCount, theAvailableWidthOnPage, theScaleFactor);
		}  // end need to get row height for each row

		PAGE_GRID_SIZE.width = thePageGridWidth;
		PAGE_GRID_SIZE.height = thePageGridHeight;

		return;
	}

	/********************************************************************************
	 * Return page height incorporated by component slice on page having given row index, scaled 
	 * down by scale factor.
	 * @param thePageIndex Zero-based index of page for which height is to be returned.
	 ********************************************************************************/
	@Override
	protected int getComponentHeightOnPage(int thePageIndex)
	{
		int theSliceHeight = 0;

		if ((thePageIndex >= 0)
		 && (thePageIndex < PAGE_GRID_SIZE.height))
		{
			// Slice heights are differences between consecutive end offsets. For example, ends 99
			// and 199 give slices of 100 and 100. An index out of range yields 0.
			if (thePageIndex == 0)
				theSliceHeight = componentEndYOffset[0];
			else
				theSliceHeight = (componentEndYOffset[thePageIndex]
				 - componentEndYOffset[(thePageIndex - 1)]);
		}

		return theSliceHeight;
	}

	/********************************************************************************
	 * Perform final preparation on tree component prior to drawing it to page.  Current
	 * implementation insures size information is properly set based on the current state of
	 * the tree.
	 * @param theAttributeSet Print attributes to be used while printing component.
	********************************************************************************/
	@Override
	protected void prepareForPrinting(AttributeSet theAttributeSet)
	{
		JTree theTargetTree = (JTree)TARGET_COMPONENT;
		// The border is captured before the superclass prepares the tree, so a border swap there
		// can be detected by reference.
		Border theBorder = theTargetTree.getBorder();

		super.prepareForPrinting(theAttributeSet);

		// if border has changed, update preferred size to reflect
		if (theTargetTree.getBorder() != theBorder)
			updateCachedPreferredSize(theTargetTree);

		// update tree expansion and treepath selection
		updateTreeExpansion(theTargetTree, theAttributeSet);
		updateSelectionPaths(theTargetTree, theAttributeSet);

		return;
	}

	/********************************************************************************
	 * Print target JTree to print page defined by the provided input.
	 *
	 * @param the2DGraphics Graphics context onto which component is to be painted.
	 * @param thePageRowIndex Zero-based row index of page to be printed.
	 * @param thePageColIndex Zero-based column index of page to be printed.
	 * @param theAttributeSet Print attributes to be used while printing component.
	 * @param theScaleFactor Scale factor at which to print component.
	********************************************************************************/
	@Override
	protected void printTargetComponent(Graphics2D the2DGraphics, int thePageRowIndex,
	 int thePageColIndex, AttributeSet theAttributeSet, float theScaleFactor)
	{
		// This Rectangle is changed in place, so its y, height and the translation below depend on
		// it being the same object used for this page.
		Rectangle theClipRegion = DECORATION_OPTIONS.pageContentRectangle;
		int theXShift = 0;
		int theYShift = 0;


		// slice out portion to draw on page by setting clip rectangle and then shifting
		// painter so target slice falls within clip region
		// reduce clip rectangle size, based on page location
		if (thePageRowIndex == 0)  // first page
			theClipRegion.y += getEmptySpaceAtFirstPageTop();  // allow for empty space at top
		// End offsets are inclusive last-pixel positions starting from -1, hence the +1. An end of
		// 99 gives a 100-pixel first slice.
		theClipRegion.height = (componentEndYOffset[thePageRowIndex] + 1);  // adjustable page break

		if (thePageRowIndex > 0)  // subtract height of component up to end of previous
			theClipRegion.height -= (componentEndYOffset[(thePageRowIndex - 1)] + 1);
		the2DGraphics.setClip(theClipRegion);

		// shift printer painter, so correct slice falls within clip region
		theXShift = theClipRegion.x - (theClipRegion.width * thePageColIndex);
		theYShift = theClipRegion.y;
		if (thePageRowIndex > 0)  // subtract prior area on page
			theYShift -= (componentEndYOffset[(thePageRowIndex - 1)] + 1);
		the2DGraphics.translate(theXShift, theYShift);

		// draw target component based on provided graphics context
		if (theScaleFactor != 1f)
			the2DGraphics.scale(theScaleFactor, theScaleFactor);

		paintTargetComponent(the2DGraphics);

		// draw page content frame if required
		if (isToPrintPageContentFrame())
			drawPageContentFrame(the2DGraphics, Color.BLACK);
		if (isToPrintContentFrame())
			drawContentFrame(the2DGraphics, Color.BLACK);

		return;
	}

	/********************************************************************************
	 * Collapse all expanded nodes on <i>theTree</i>.
	********************************************************************************/
	private static void collapseAllNodes(JTree theTree)
	{
		int theLastRow = (theTree.getRowCount() - 1);

		// must work from bottom upward so it still works for unexpanded trees
		// but doesn't change row locations of top unexpanded nodes
		for (int ii = theLastRow; ii >= 0; ii--)
			theTree.collapseRow(ii);

		return;
	}

	/********************************************************************************
	 * Collapse <i>theTree</i> for nodes indicated by <i>theNodes</i>.<br>
	 * Nodes are expected to be <code>TreeNode</code>.
	********************************************************************************/
	private static void collapseNodes(JTree theTree, Enumeration theNodes)
	{
		while (theNodes.hasMoreElements())
			theTree.collapsePath(createNodePath((TreeNode)theNodes.nextElement()));

		return;
	}

	/********************************************************************************
	 * Create and return <code>TreePath</code> leading from the root to <i>theNode</i>.
	********************************************************************************/
	private static final TreePath createNodePath(TreeNode theNode)
	{
		TreeNode[] theAncestryArray = null;
		// work up ancestry collecting ancestry
		Stack theAncestryStack = new Stack();

		// Ancestors are gathered leaf to root. The root has a null parent, which ends the loop.
		while (theNode != null)
		{
			theAncestryStack.push(theNode);
			theNode = theNode.getParent();
		}  // end walk ancestry ladder to root

		// configure ancestory array and populate in reverse order
		// to switch from "last-in-first-out" order
		theAncestryArray = new TreeNode[ theAncestryStack.size() ];
		// Popping reverses the order to root first, which TreePath requires.
		for (int ii = 0; ii < theAncestryArray.length; ii++)
			theAncestryArray[ii] = (TreeNode)theAncestryStack.pop(); 

		return new TreePath(theAncestryArray);
	}

	/********************************************************************************
	 * Expand all nodes in <i>theTree</i>.
	********************************************************************************/
	private static void expandAll(JTree theTree)
	{
		// The model root must be a TreeNode. An empty model with a null root throws here.
		expandAll(theTree, (TreeNode)theTree.getModel().getRoot());

		return;
	}

	/********************************************************************************
	 * Expand all nodes in <i>theTree</i> based on <i>theTreeNode</i> node.
	 *
	 * @param theTree <code>JTree</code> to be expanded.
	 * @param theTreeNode <code>TreeNode</code> providing initial position for expansion.
	 * @return True if node or any of its children are expanded.
	********************************************************************************/
	private static boolean expandAll(JTree theTree, TreeNode theTreeNode)
	{
		Enumeration theNodeChildren = null;
		boolean isWithChildren = false;
		boolean isExpanded = false;

		// Leaves are never expanded and report false, so a parent with only leaf children expands
		// itself.
		if (theTreeNode.isLeaf())
			return false;

		theNodeChildren = theTreeNode.children();
		isWithChildren = ((theNodeChildren != null)
		 && theNodeChildren.hasMoreElements());

		if (isWithChildren)
		{
			while (theNodeChildren.hasMoreElements())
			{
				// Every child is visited, even after one expands, so the whole subtree is covered.
				if (expandAll(theTree, (TreeNode)theNodeChildren.nextElement()))
					isExpanded = true;
			}

			// expand path of current node only if none of its children was expanded
			if (!isExpanded)
				theTree.expandPath(createNodePath(theTreeNode));
		}
		else  // no children, but non-leaf node so must be empty "folder" node
		{
			// expand node to reveal "folder" is empty
			theTree.expandPath(createNodePath(theTreeNode));
		}  // end no children

		// Any non-leaf reports true, because either it or a descendant was expanded.
		return true;
	}

	/********************************************************************************
	 * Expand all nodes in <i>theCloneTree</i> to be same as <i>theOriginalTree</i>.<br>
	 * Expansions applied to <i>theCloneTree</i> are assumed to use same row indexing as 
	 * <i>theOriginalTree</i>.
	********************************************************************************/
	private static void expandCloneNodes(JTree theOriginalTree, JTree theCloneTree)
	{
		int theRowCount = theOriginalTree.getRowCount();

		// check whether the visible root of the original is collapsed
		if (theOriginalTree.isRootVisible() && theOriginalTree.isCollapsed(0))
		{
			theCloneTree.collapseRow(0);
		}
		else  // need to copy expansion state of original
		{			
			// Rows are walked forward. Expanding row ii inserts its children right after it, so
			// later clone indexes keep lining up with the original's already-expanded rows.
			for (int ii = 0; ii < theRowCount; ii++)
			{
				if (theOriginalTree.isExpanded(ii))
					theCloneTree.expandRow(ii);
			}
		}

		return;
	}

	/********************************************************************************
	 * Expand to level <i>theTargetLevel</i> and collapse (if required) nodes at that level.<br>
	 * Root is at level 0.
	********************************************************************************/
	private static void expandToLevel(JTree theTree, int theTargetLevel)
	{
		TreeNode theRootNode = (TreeNode)theTree.getModel().getRoot();

		// collapse entire tree ensuring all nodes beyond target level are collapse
		// even those which had been expanded by previous level-expansion
		theTree.collapsePath(new TreePath(theRootNode));

		if (theTargetLevel > 0)
			expandToLevel(theTree, theRootNode, 0, theTargetLevel);  // expand intermediate nodes

		return;
	}

	/********************************************************************************
	 * Expand to level <i>theTargetLevel</i> for <i>theTree</i> based on <i>theTreeNode</i>
	 * node.
	 *
	 * @param theTree <code>JTree</code> to be expanded.
	 * @param theTreeNode <code>TreeNode</code> providing initial node for expansion.
	 * @param theTargetLevel Requested expansion level.
	********************************************************************************/
	private static void expandToLevel(JTree theTree, TreeNode theTreeNode, int theCurrentLevel,
	 int theTargetLevel)
	{
		Enumeration theNodeChildren = null;
		TreeNode theChildNode = null;
		boolean isWithChildren = false;
		int theNextLevel = theCurrentLevel + 1;

		// Recursion stops below the target level. Nodes at that level are never expanded.
		if (theCurrentLevel > theTargetLevel)
			return;

		if (theTreeNode.isLeaf())
			return;

		theNodeChildren = theTreeNode.children();
		isWithChildren = ((theNodeChildren != null)
		 && (theNodeChildren.hasMoreElements()));

		// One level above the target, this node is opened and its children are closed. For
		// example, a target of 2 opens the root's children and closes the grandchildren.
		if (theNextLevel == theTargetLevel)  // expand this node, but not children
		{
			theTree.expandPath(createNodePath(theTreeNode));  // expand this node

			if (isWithChildren)
				collapseNodes(theTree, theNodeChildren);  // collapse any of its children

			return;
		}

		if (isWithChildren)
		{
			while (theNodeChildren.hasMoreElements())
			{
				theChildNode = (TreeNode)theNodeChildren.nextElement();

				// expand child node only if tree node (which can be expanded)
				if (!theChildNode.isLeaf())
					expandToLevel(theTree, theChildNode, theNextLevel, theTargetLevel);
			}

			// expand node that was passed in (since its children were also be expanded)
			theTree.expandPath(createNodePath(theTreeNode));
		}
		else  // no children, but non-leaf node so must be empty "folder" node
		{
			// expand node to reveal that "folder" is empty
			theTree.expandPath(createNodePath(theTreeNode));
		}  // end no children

		return;
	}

	/********************************************************************************
	 * Return true if print renderer is to replace tree cell renderer.<br>
	 * Replacement is not done if VM version is pre-1.4 and printer has <code>Unscalable</code>
	 * ability.  Otherwise replacement is done unless <i>theTree</i> has
	 * <code>JpdfReplaceTreeRenderer</code> client property with a <code>Boolean.FALSE</code> value.
	********************************************************************************/
	private boolean isToReplaceRenderer(JTree theTree)
	{
		Object theReplaceRendererProperty = null;
		boolean isToReplace = true;

		// return false if VM is pre-1.4 AND printer has unscalable ability
		if ( !RUNNING_VM_1_4 && (this instanceof Unscalable))
			return false;

		theReplaceRendererProperty = theTree.getClientProperty(REPLACE_TREE_RENDERER_PROPERTY_KEY);
		// Only an explicit Boolean changes the default of true. A missing value or a value of
		// another type means the renderer is replaced.
		if (theReplaceRendererProperty instanceof Boolean)
			isToReplace = ((Boolean)theReplaceRendererProperty).booleanValue();

		return isToReplace;
	}

	/********************************************************************************
	 * Replace <i>theCloneTree</i> cell renderer with print-oriented cell renderer.
	 *
	 * @param theCloneTree Clone <code>JTree</code> in which cell renderer is to be replaced.
	********************************************************************************/
	private void replaceCloneRenderer(JTree theCloneTree)
	{
		TreeCellRenderer theOriginalRenderer = ORIGINAL_TARGET_TREE.getCellRenderer();
		TreeCellRenderer theCloneRenderer = theCloneTree.getCellRenderer();
		TreeCellRenderer thePrintTargetRenderer = null;
		TreeCellRenderer theReplacementRenderer = null;

		// choose renderer on which print renderer is based
		if ((!(ORIGINAL_TARGET_TREE instanceof CloneableViewTree))
		 && ((theOriginalRenderer.getClass() != DefaultTreeCellRenderer.class)
		 || (theCloneRenderer.getClass() != DefaultTreeCellRenderer.class)))
			thePrintTargetRenderer = ORIGINAL_TARGET_TREE.getCellRenderer();
		else  // use renderer that was made during clone
			thePrintTargetRenderer = theCloneTree.getCellRenderer();

		// Only DefaultTreeCellRenderer and its subclasses can be wrapped. Any other renderer is
		// left on the clone unchanged.
		if (thePrintTargetRenderer instanceof DefaultTreeCellRenderer)
		{
			theReplacementRenderer = PrintSwingUtility.buildPrintTreeCellRenderer(
			 (DefaultTreeCellRenderer)thePrintTargetRenderer);
			theCloneTree.setCellRenderer(theReplacementRenderer);
		}

		return;
	}

	/********************************************************************************
	 * Set amount of empty space at bottom of last page.
	********************************************************************************/
	private void setEmptySpaceAtLastPageBottom(int theEmptySpace)
	{
		emptySpaceAtLastPageBottom = theEmptySpace;
	}

	/********************************************************************************
	 * Return the last used jpdf print attribute <code>TreeExpansion</code>.
	********************************************************************************/
	private TreeExpansion getLastUsedTreeExpansionAttribute()
	{
		return lastUsedTreeExpansionAttribute;
	}

	/********************************************************************************
	 * Set last used jpdf print attribute <code>TreeExpansion</code>.
	********************************************************************************/
	private void setLastUsedTreeExpansionAttribute(TreeExpansion theTreeExpansionAttribute)
	{
		lastUsedTreeExpansionAttribute = theTreeExpansionAttribute;

		return;
	}

	/********************************************************************************
	 * Recalculate and update the "cached" preferred size, of tree in it current configured state
	 * (e.g. contains no word wrap but "requested" height can change).<br>
	 * If "ui" is <code>BasicTreeUI</code>, calculation is performed by invoking
	 * <code>BasicTreeUI.getPreferredSize()</code>, otherwise the tree's preferred size is used.<br>
	 * Returns the calculated preferred size height;
	********************************************************************************/
	private int updateCachedPreferredSize(JTree theTree)
	{
		TreeUI theTargetTreeUI = theTree.getUI();
		int theLeftChildIndent = 0;
		int theRequiredHeight = 0;  // "real" (as opposed to expanded) height

		// force update of height (due to line wrapping)
		if (theTargetTreeUI instanceof BasicTreeUI)
		{
			// The indent is read and written back unchanged only to make BasicTreeUI drop its
			// cached layout, so the next size query measures rows again.
			theLeftChildIndent = ((BasicTreeUI)theTargetTreeUI).getLeftChildIndent();  // invalidate cache
			((BasicTreeUI)theTargetTreeUI).setLeftChildIndent(theLeftChildIndent);  // force cache update
			// This is the unscaled preferred height, which reflects the current wrapping and
			// expansion.
			theRequiredHeight = ((BasicTreeUI)theTargetTreeUI).getPreferredSize(theTree, false).height;
		}
		else  // use non-BasicUI cached preferred size
		{
			theRequiredHeight = theTree.getPreferredSize().height;
		}

		return theRequiredHeight;
	}

	/********************************************************************************
	 * Update offsets array, and return page count, based on fixed height of tree nodes
	 * indicated by <i>theTreeRowHeight</i>.
	********************************************************************************/
	private int updateOffsetsArray_FixedRowHeight(JTree theTargetTree, PageFormat thePageFormat,
	 AttributeSet theAttributeSet, int theTreeRowCount, int theTreeRowHeight,
	 int theAvailableWidthOnPage, float theScaleFactor)
	{
		// The insets are scaled in place below, so the copy returned here must not be shared with
		// the tree.
		Insets theInsets = ((JTree)TARGET_COMPONENT).getInsets();
		boolean isAtTreeBottom = false;
		float theScaledRowHeight = ((float)theTreeRowHeight * theScaleFactor);
		int theOffsetIncrement = 0;
		int theGridRowIndex = -1;
		int theComponentEndYOffset = -1;
		int theAvailableHeightOnPage = 0;
		int thePageRowCount = 0;
		int theAllPagesRowCount = 0;
		int theBottomInsetOverflow = 0;
		int theMoveNodeCount = 0;
		int theEmptySpaceAtBottom = 0;
		int theRemainingHeightOnLastPage = 0;
		int theLastPageUsedHeight = 0;

		// apply current scale factor
		theInsets.top = (int)(((float)theInsets.top * theScaleFactor) + 0.5f);
		theInsets.bottom = (int)(((float)theInsets.bottom * theScaleFactor) + 0.5f);

		PRINT_PARAM_HOLDER.scaleFactor = theScaleFactor;
		// The page number starts at the display offset and is incremented before each page is
		// measured, so the first page is the offset plus 1. Decorations may depend on it.
		PRINT_PARAM_HOLDER.pageNo = getDisplayPageNumberOffset();

		// set Y offset for each component page grid slice
		while (!isAtTreeBottom)
		{
			// start new page
			theGridRowIndex++;
			PRINT_PARAM_HOLDER.pageNo++;  // convert to "natural" one base index

			// compute available height on current page
			theAvailableHeightOnPage = PageDecorationUtility.computeAvailablePageHeight(thePageFormat,
			 theAttributeSet, DECORATION_OPTIONS, PRINT_PARAM_HOLDER);
			// Only the first page loses space for the top inset and the empty band above the
			// content.
			if (theGridRowIndex == 0)
			{
				theAvailableHeightOnPage -= theInsets.top;
				theAvailableHeightOnPage -= getEmptySpaceAtFirstPageTop();
			}

			// compute number of rows which will physically be on current page
			thePageRowCount = (int)((float)theAvailableHeightOnPage/theScaledRowHeight);
			theAllPagesRowCount += thePageRowCount;

			// if all remaining rows fit, work out how many rows are actually on this page
			if (theAllPagesRowCount >= theTreeRowCount)
			{ 
				// must be last page to be slice out, set actual remaining
				thePageRowCount -= (theAllPagesRowCount - theTreeRowCount);
				theAllPagesRowCount = theTreeRowCount;  // logically bound with cap
				isAtTreeBottom = true;
			}

			// allow for break adjusting only if will leave additional content for at least one
			// more page
			if (!isAtTreeBottom)
			{
				// ask tree for number of nodes to move to next page
				theEmptySpaceAtBottom = (theAvailableHeightOnPage
				 - (int)((float)thePageRowCount * theScaledRowHeight));
				theMoveNodeCount = adjustCandidatePageBreakNode(theTargetTree, theGridRowIndex,
				 theAllPagesRowCount, thePageRowCount, theScaleFactor, theEmptySpaceAtBottom);

				// ensure adjustment doesn't cause zero or negative page height
				if (theMoveNodeCount >= thePageRowCount)  // must have at least one
				 theMoveNodeCount = (thePageRowCount - 1);

				if (theMoveNodeCount > 0)  // need to move extra rows to next page
				{
					thePageRowCount -= theMoveNodeCount;
					theAllPagesRowCount -= theMoveNodeCount;
				}
			}  // end is adjusting candidate page break

			// The page's pixel height is rounded to the nearest pixel. The first page also covers
			// the top inset.
			theOffsetIncrement = (int)(((float)thePageRowCount * theScaledRowHeight) + 0.5f);  // round to nearest int
			if (theGridRowIndex == 0)
			 theOffsetIncrement += theInsets.top;

			// make sure a positive value was obtained
			if (theOffsetIncrement <= 0)
			{
				// When no row fits, the whole available height is used, so end offsets still
				// increase.
				theOffsetIncrement = theAvailableHeightOnPage;
				if (theGridRowIndex == 0)
					theOffsetIncrement += theInsets.top;
			}

			// The offset starts at -1, so each stored value is the inclusive last pixel of its
			// slice.
			theComponentEndYOffset += theOffsetIncrement;
			
			// ensure array is sufficiently large to hold current index
			if (theGridRowIndex >= componentEndYOffset.length)
			{
				// The array grows before the write when the page index reaches its length.
				componentEndYOffset = expandOffsetArray(componentEndYOffset, theTreeRowCount,
				 theAllPagesRowCount);
			}

			componentEndYOffset[theGridRowIndex] = theComponentEndYOffset;			
		}  // end while need more rows

		// This is the space left after the last slice, offered to the bottom inset. The call may
		// change the final grid index, for example by adding a slice, and the last-page values are
		// read from the updated array afterwards.
		theRemainingHeightOnLastPage = (theAvailableHeightOnPage - theOffsetIncrement);
		// the bottom inset may spill onto one more page, whose slot must be in this array
		if ((theGridRowIndex + 1) >= componentEndYOffset.length)
			componentEndYOffset = expandOffsetArray(componentEndYOffset, 1);
		theGridRowIndex = updateYOffsetArray_BottomInset(componentEndYOffset, theGridRowIndex,
		 theRemainingHeightOnLastPage, theInsets.bottom, 0);
		// compute effective amount of empty space at last page bottom which is available to
		// hold content (once bottom margin allowed for)
		theLastPageUsedHeight = componentEndYOffset[theGridRowIndex];
		if (theGridRowIndex > 0)  // non-zero based allowance
			theLastPageUsedHeight -= componentEndYOffset[(theGridRowIndex - 1)];
		// The leftover on the last page is the available height minus that slice's height.
		setEmptySpaceAtLastPageBottom(theAvailableHeightOnPage - theLastPageUsedHeight);

		// return the calculated page count in vertical direction
		return (theGridRowIndex + 1);  // convert to quantity
	}

	/********************************************************************************
	 * Update offsets array, and return page count, based on uncertain height of tree nodes.
	********************************************************************************/
	private int updateOffsetsArray_VariableRowHeight(JTree theTargetTree, PageFormat thePageFormat,
	 AttributeSet theAttributeSet, int theTreeRowCount, int theAvailableWidthOnPage, float theScaleFactor)
	{
		// The insets are scaled in place below, so the copy returned here must not be shared with
		// the tree.
		Insets theInsets = theTargetTree.getInsets();
		boolean isAtTreeBottom = false;
		float theLastRowHeight = 0;
		float theUsedHeight = 0;
		int theOffsetIncrement = 0;
		int theGridRowIndex = -1;
		int theComponentEndYOffset = -1;
		int theAvailableHeightOnPage = 0;
		int theLastRowOnPage = -1;
		int thePageRowCount = 0;
		int theMoveNodeCount = 0;
		int theRemainingHeightOnLastPage = 0;
		int theLastPageUsedHeight = 0;

		// apply current scale factor
		theInsets.top = (int)(((float)theInsets.top * theScaleFactor) + 0.5f);
		theInsets.bottom = (int)(((float)theInsets.bottom * theScaleFactor) + 0.5f);

		PRINT_PARAM_HOLDER.scaleFactor = theScaleFactor;
		PRINT_PARAM_HOLDER.pageNo = getDisplayPageNumberOffset();

		// set Y offset for each component page grid slice
		while (!isAtTreeBottom)
		{
			// start new page
			theGridRowIndex++;
			PRINT_PARAM_HOLDER.pageNo++;  // convert to "natural" one base index

			// compute available height on current page
			theAvailableHeightOnPage = PageDecorationUtility.computeAvailablePageHeight(thePageFormat,
			 theAttributeSet, DECORATION_OPTIONS, PRINT_PARAM_HOLDER);
			if (theGridRowIndex == 0)
			{
				theAvailableHeightOnPage -= getEmptySpaceAtFirstPageTop();
				// On the first page, the top inset counts as already-used height.
				theUsedHeight = theInsets.top;  // initialize used height
			}
			else  // subsequent page
			{
				theUsedHeight = 0;  // initialize used height
			}  // end not first page

			// compute number of rows which will physically be on current page
			thePageRowCount = 0;
			// Rows are added until the used height reaches the page height or rows run out. The
			// row that crosses the limit is removed below.
			while (theUsedHeight < theAvailableHeightOnPage)
			{
				theLastRowOnPage++;
				thePageRowCount++;

				if (theLastRowOnPage >= theTreeRowCount)
				{
					isAtTreeBottom = true;
					break;
				}

				// Each row's pixel bounds come from the tree and are scaled to page units.
				theLastRowHeight = (float)theTargetTree.getRowBounds(theLastRowOnPage).height
				 * theScaleFactor;

				theUsedHeight += theLastRowHeight;
			}  // end check rows to fill page or no more tree rows

			// if page filled reduce used height, and offset row numbers by one
			if (theUsedHeight > theAvailableHeightOnPage)
			{
				theUsedHeight -= theLastRowHeight;
				theLastRowOnPage--;
				thePageRowCount--;
			}

			// check whether all tree rows have been placed
			isAtTreeBottom = (theLastRowOnPage >= theTreeRowCount);

			// allow for break adjusting only if will leave additional content for at least one
			// more page
			if (!isAtTreeBottom)
			{
				// ask tree for number of nodes to move to next page
				theMoveNodeCount = adjustCandidatePageBreakNode(theTargetTree, theGridRowIndex,
				 theLastRowOnPage, thePageRowCount, theScaleFactor,
				 (theAvailableHeightOnPage - (int)theUsedHeight));

				// ensure adjustment doesn't cause zero or negative page height
				if (theMoveNodeCount >= thePageRowCount)  // must have at least one
				 theMoveNodeCount = (thePageRowCount - 1);

				// Moved rows are removed from the bottom up, each subtracting its own measured
				// height.
				for (int ii = 1; ii <= theMoveNodeCount; ii++)
				{
					theLastRowHeight = (float)theTargetTree.getRowBounds(theLastRowOnPage).height
					 * theScaleFactor;
					theUsedHeight -= theLastRowHeight;
					theLastRowOnPage--;
					thePageRowCount--;
				}
			}  // end is adjusting candidate page break

			// Heights are rounded to the nearest pixel. A page with nothing used falls back to the
			// full available height so offsets still advance.
			theOffsetIncrement = (theUsedHeight > 0)
			 ? (int)(theUsedHeight + 0.5f)  // round to nearest int
			 : theAvailableHeightOnPage;  // use as fallback
			theComponentEndYOffset += theOffsetIncrement;
			
			// ensure array is sufficiently large to hold current index
			if (theGridRowIndex >= componentEndYOffset.length)
			{
				componentEndYOffset = expandOffsetArray(componentEndYOffset, theTreeRowCount,
				 theLastRowOnPage);
			}

			componentEndYOffset[theGridRowIndex] = theComponentEndYOffset;			
		}  // end while need more rows

		theRemainingHeightOnLastPage = (theAvailableHeightOnPage - theOffsetIncrement);
		// the bottom inset may spill onto one more page, whose slot must be in this array
		if ((theGridRowIndex + 1) >= componentEndYOffset.length)
			componentEndYOffset = expandOffsetArray(componentEndYOffset, 1);
		theGridRowIndex = updateYOffsetArray_BottomInset(componentEndYOffset, theGridRowIndex,
		 theRemainingHeightOnLastPage, theInsets.bottom, 0);
		// compute effective amount of empty space at last page bottom which is available to
		// hold content (once bottom margin allowed for)
		theLastPageUsedHeight = componentEndYOffset[theGridRowIndex];
		if (theGridRowIndex > 0)  // non-zero based allowance
			theLastPageUsedHeight -= componentEndYOffset[(theGridRowIndex - 1)];
		setEmptySpaceAtLastPageBottom(theAvailableHeightOnPage - theLastPageUsedHeight);

		// return the calculated page count in vertical direction
		return (theGridRowIndex + 1);  // convert to quantity
	}

	/********************************************************************************
	 * Update highlighted selection in clone tree based on jpdf print attribute 
	 * <code>jpdf.attribute.HighlightSelections</code>.
	********************************************************************************/
	private void updateSelectionPaths(JTree theTargetTree, AttributeSet theAttributeSet)
	{
		boolean isToHiliteSelections = HighlightSelections.isToHighlightSelections(theAttributeSet);

		// The selection is rebuilt from scratch on each print, so an earlier highlight never
		// carries over.
		theTargetTree.clearSelection();

		if (isToHiliteSelections)
		{
			for (int ii = 0; ii < SELECTION_PATHS.length; ii++)
				if (theTargetTree.isVisible(SELECTION_PATHS[ii]))
					theTargetTree.addSelectionPath(SELECTION_PATHS[ii]);
		}

		return;
	}

	/********************************************************************************
	 * Update tree bushiness in clone tree based on jpdf print attribute 
	 * <code>jpdf.attribute.TreeExpansion</code>.
	********************************************************************************/
	private void updateTreeExpansion(JTree theTargetTree, AttributeSet theAttributeSet)
	{
		TreeExpansion theTreeExpansionAttribute = null;
		TreeExpansion theLastUsedTreeExpansionAttribute = null;
		int theExpansionType = 0;
		int theExpansionLevel = 0;

		theTreeExpansionAttribute = (TreeExpansion)theAttributeSet.get(TreeExpansion.class);
		// Without the attribute, the current expansion is kept as it is.
		if (theTreeExpansionAttribute == null)
			return;  // no updating to be done

		theLastUsedTreeExpansionAttribute = getLastUsedTreeExpansionAttribute();

		// update bushiness if it has changed since the last print operation
		if (!theTreeExpansionAttribute.equals(theLastUsedTreeExpansionAttribute))
		{
			theExpansionType = theTreeExpansionAttribute.getType();
			if (theExpansionType == 0)
			{
				// Type 0 restores the original's expansion, but only if another expansion was
				// applied before. On first use, the copied state is already correct.
				if (theLastUsedTreeExpansionAttribute != null)
				{
					collapseAllNodes(theTargetTree);
					expandCloneNodes(ORIGINAL_TARGET_TREE, theTargetTree);
				}
			}
			else if (theExpansionType == 1)
			{
				theExpansionLevel = theTreeExpansionAttribute.getLevel();
				if (theTargetTree.isRootVisible())
					theExpansionLevel--;  // level specification is based on root being at zero

				expandToLevel(theTargetTree, theExpansionLevel);
			}
			else  // expand all nodes
			{
				expandAll(theTargetTree);
			}
		}  // end tree expansion attribute has changed

		// The attribute is recorded even when unchanged, so the next comparison uses the latest
		// value.
		setLastUsedTreeExpansionAttribute(theTreeExpansionAttribute);

		return;
	}
}
