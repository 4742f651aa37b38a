package jpdf.printer.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.SpringLayout;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import jpdf.printer.AbstractPrinter;
import jpdf.printer.EditorPanePrinter;
import jpdf.printer.TableComponentPrinter;
import jpdf.printer.TextAreaPrinter;

import priritec.gui.layout.ConstraintLayoutManager;
import priritec.gui.layout.ConstraintLayoutManager2;
import priritec.gui.plaf.PlafPainter;

/** This class contains static utility methods dealing with
    Swing Components. This class is not meant to be instantiated.<br>
    <br>Security consideration: Under certain "more secure" circumstances
    reflection cannot be used.  With respect to the methods of this class,
    reflection may be used by
    <code>#configureForPrinting(Container,Graphics2D)</code> when
    determining layout constraints of replaced components.
*/
public final class PrintSwingUtility{
    /** Client property key under which a component may carry its layout
	constraint. A constraint found under this key takes precedence over
	all other ways of determining the constraint. */
    public static final String CONSTRAINT_PROPERTY_KEY = "LayoutConstraint";

    /**
     * Specifies a member function that can get the layout constraints.
     */
    public interface LayoutConstraintGetter{
	Object getConstraints(LayoutManager theLayoutManager,Component theComponent);
    }

    /*===============================*
     * Class WinXpRoundedBorder      *
     *===============================*/
    private static class WinXpRoundedBorder
	extends AbstractBorder
    {
	private final Color BORDER_COLOR = new Color(206,207,189);
	/** Overrides <code>AbstractBorder#getBorderInsets(Component)</code>. */
	public Insets getBorderInsets(final Component theComponent){
	    // Each call fills a new Insets object; the two-argument form changes and returns the
	    // object it is given.
	    return (getBorderInsets(theComponent,new Insets(0,0,0,0)));
	}
	/** Overrides <code>AbstractBorder#getBorderInsets(Component,Insets)</code>. */
	public Insets getBorderInsets(final Component theComponent,final Insets theInsets){
	    Insets theMargin = null;
	    // The base inset is 4 on every side, plus the component's margin when it has one. For
	    // example, a margin of 2 on each side gives 6 on each side.
	    theInsets.top = 4;
	    theInsets.left = 4;
	    theInsets.bottom = 4;
	    theInsets.right = 4;
	    if (theComponent instanceof AbstractButton){
		theMargin = ((AbstractButton) theComponent).getMargin();
	    }else if (theComponent instanceof JToolBar){
		theMargin = ((JToolBar) theComponent).getMargin();
	    }else if (theComponent instanceof JTextComponent){
		theMargin = ((JTextComponent) theComponent).getMargin();
	    }
	    if (theMargin != null){
		theInsets.top += theMargin.top;
		theInsets.left += theMargin.left;
		theInsets.bottom += theMargin.bottom;
		theInsets.right += theMargin.right;
	    }
	    return (theInsets);
	}
	/** Overrides <code>AbstractBorder#paintBorder</code>. */
	public void paintBorder(final Component theComponent,final Graphics theGraphics,
				final int theX,final int theY,final int theWidth,final int theHeight){
	    int ARC = 6;
	    theGraphics.setColor(BORDER_COLOR);
	    // The width and height are reduced by 1 so the right and bottom strokes fall inside the
	    // component bounds.
	    theGraphics.drawRoundRect(theX,theY,theWidth - 1,theHeight - 1,ARC,ARC);
	}
    }  // end of nested class WinXpRoundedBorder

    /**
     * Maps a layout manager Class to its LayoutConstraintGetter.
     */
    private final static HashMap CONSTRAINT_GETTER_REGISTRY = new HashMap(5);
    private final static WinXpRoundedBorder WIN_XP_REPLACEMENT_BORDER = null;

    /**
     * A null configurator means every child gets the built-in configuration.
     */
    private static SwingComponentConfigurator configurator = null;
    private static int listWidthIncrement = 0;

    private PrintSwingUtility(){ //make uninstantiated
    }    


    /** Return a suitable TableCellRenderer. If
	running in Java version 1.5+, the TableCellRenderer passed
	is wrapped in a class that provides for printing background
	color; otherwise it is returned unchanged.
	@param theOriginalRenderer the TableCellRenderer to be checked.
	@return a TableCellRenderer that provides the proper behavior for printing.
    */
    public static TableCellRenderer buildPrintTableCellRenderer(TableCellRenderer theOriginalRenderer){
	// Only non-1.4 VMs wrap the renderer; on 1.4 the original renderer object is returned as it
	// is.
	if (!AbstractPrinter.RUNNING_VM_1_4){
	    theOriginalRenderer = new Rep5.PrintTableCellRenderer5(theOriginalRenderer);
	}
	return (theOriginalRenderer);
    }
    /** Return a suitable TreeCellRenderer. The DefaultTreeCellRenderer
	passed is wrapped in a print renderer matching the running Java version.
	@param theOriginalRenderer the DefaultTreeCellRenderer to be checked.
	@return a TreeCellRenderer that provides the proper behavior for printing. */
    public static TreeCellRenderer buildPrintTreeCellRenderer(final DefaultTreeCellRenderer theOriginalRenderer){
	TreeCellRenderer thePrintRenderer = null;
	if (AbstractPrinter.RUNNING_VM_1_4){
	    thePrintRenderer = new Rep4.PrintTreeCellRenderer4(theOriginalRenderer);
	}else{
	    thePrintRenderer = new Rep5.PrintTreeCellRenderer5(theOriginalRenderer);
	}
	return (thePrintRenderer);
    }
    /** Configures a user-interface container and its components for printing.
	@param theContainer the user-interface container to be configured and printed.
	@param the2DGraphics the Graphics2D to be used for printing.
    */
    public static Container configureForPrinting(final Container theContainer,final Graphics2D the2DGraphics){
	// The graphics hints are set before the tree is configured, because replacement components
	// receive the2DGraphics when they are constructed.
	configureGraphicsForPreview(the2DGraphics);
	if (AbstractPrinter.RUNNING_VM_1_4){
	    configureForPrintingRecursive4(theContainer,the2DGraphics,getConfigurator());
	}else{
	    if (WIN_XP_REPLACEMENT_BORDER != null){
		if (theContainer instanceof JComponent){
		    replaceWinXpBorder((JComponent) theContainer);
		}
	    }
	    configureForPrintingRecursive5(theContainer,the2DGraphics,getConfigurator());
	}
	// The container is validated once, after all replacements, so the layout reflects the new
	// components and preferred sizes.
	theContainer.validate();
	return (theContainer);
    }
    /** Configure the Graphics passed for preview - this setting is not desired
	if the end result is a printed page.
	@param the2DGraphics the Graphics2D to be configured.
    */
    public static void configureGraphicsForPreview(Graphics2D the2DGraphics){
	// Fractional metrics on and antialiasing off; the javadoc states this suits preview rather
	// than final printed output.
	the2DGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				       RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	the2DGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				       RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    /** The <code>SwingComponentConfigurator</code> currently registered with this
	utility.
	@return the SwingComponentConfigurator currently registered with this
	utility.
	@see #setConfigurator(SwingComponentConfigurator)
    */
    public static SwingComponentConfigurator getConfigurator(){
	return (configurator);
    }
    /** The number of pixels that will be added to the width
	of JList and JComboBox components to make room for extra space
	required when printing.
	@return the number of pixels that will be added.
	@see #setListWidthIncrement(int)
    */
    public static int getListWidthIncrement(){
	return (listWidthIncrement);
    }
    /** Makes the background color applied to the components of theContainer
	explicitly settable.  JPanel, Box, 
	JCheckBox, JRadioButton, JSpinner, JTextField,
	and JComboBox are considered.
	@param theContainer a container whose child components will
	be set to be non-opaque where their background is a UI default;
	JPanel and Box children are processed recursively.
    */
    public static void makeBackgroundColorSettable(final JComponent theContainer){
	// Only the direct children are scanned. JPanel and Box children recurse, and only when their
	// own background is a UIResource; an explicitly set background stops the descent.
	final Component[] theComponentList = theContainer.getComponents();
	JComponent theEditor = null;
	JComponent theRenderer = null;
	Color theBackgroundColor = null;
	Object theSubcomponent = null;
	for (int ii = 0;ii < theComponentList.length;ii++){
	    theBackgroundColor = theComponentList[ii].getBackground();
	    if ((!(theComponentList[ii] instanceof JPanel))&&
		(!(theComponentList[ii] instanceof Box))){
		if (theComponentList[ii] instanceof JTextField){
		    // Text fields and combo boxes stay opaque when their UI default background is white,
		    // so a white input area is kept.
		    if (theBackgroundColor instanceof UIResource &&
			!theBackgroundColor.equals(Color.WHITE)){
			   ((JComponent) theComponentList[ii]).setOpaque(false);
		    }
		}else{
		    // JTextField can never reach this point because it is handled by the branch above, so
		    // the third test here is always true.
		    if ((!(theComponentList[ii] instanceof JCheckBox))&&
			(!(theComponentList[ii] instanceof JRadioButton))&&
			!(theComponentList[ii] instanceof JTextField)){
			if (theComponentList[ii] instanceof JComboBox){
			    if (theBackgroundColor instanceof UIResource &&
				!theBackgroundColor.equals(Color.WHITE)){
			   ((JComponent) theComponentList[ii]).setOpaque(false);
			    }
			    //For combo box, make the renderer non-opaque
			    theSubcomponent = ((JComboBox) theComponentList[ii]).getRenderer();
			    if (theSubcomponent instanceof JComponent){
				theRenderer = (JComponent) theSubcomponent;
				if (theRenderer.getBackground() instanceof UIResource){
				    theRenderer.setOpaque(false);
				}
			    }
			    //Also make the combo box editor non-opaque, if any.
			    theSubcomponent = ((JComboBox) theComponentList[ii]).getEditor();
			    // The editor is checked against null through instanceof, since a combo box may
			    // have no editor.
			    if (theSubcomponent instanceof ComboBoxEditor){
				theSubcomponent = ((ComboBoxEditor) theSubcomponent).getEditorComponent();
				if (theSubcomponent instanceof JComponent){
				    theEditor = (JComponent) theSubcomponent;
				    if (theEditor.getBackground() instanceof UIResource){
					theEditor.setOpaque(false);
				    }
				}
			    }
			}else{
			    if (theComponentList[ii] instanceof JSpinner){
				// A spinner is only changed when its own background is a UI default. Its editor
				// and the editor's text field are then made non-opaque one at a time, each only if
				// its own background is a UI default.
				if (theBackgroundColor instanceof UIResource){
				    ((JSpinner) theComponentList[ii]).setOpaque(false);
				    //Make the editor and its text field
				    //non-opaque, too.
				    theEditor = ((JSpinner) theComponentList[ii]).getEditor();
				    if (theEditor.getBackground() instanceof UIResource){
					theEditor.setOpaque(false);
				    }
				    if (theEditor instanceof JSpinner.DefaultEditor){
					theEditor = ((JSpinner.DefaultEditor) theEditor).getTextField();
					if (theEditor.getBackground() instanceof UIResource){
					    theEditor.setOpaque(false);
					}
				    }
				}
			    }
			}
		    }else{  // must be a check box or radio button
			if (theBackgroundColor instanceof UIResource){
			    ((JComponent) theComponentList[ii]).setOpaque(false);
			}
		    }
		}
	    }else{
		if (theBackgroundColor instanceof UIResource){
		    ((JComponent) theComponentList[ii]).setOpaque(false);
		    // Recursion happens only after the panel itself is made non-opaque, so a parent chain
		    // of UI-default backgrounds is handled top-down.
		    makeBackgroundColorSettable((JComponent) theComponentList[ii]);
			//Recursive to pick up all subcomponents.
		}
	    }
	} //end of for
    } //end of method
    /**
     * Register an object whose getConstraints() method will be used to get the
     * layout constraint for components with the given layout manager class.
     * This can be used to override the behavior of this API for finding layout
     * constraint objects for components.
     * @param theLayoutManagerClass the class of the layout manager for which the constraint
     * getter will be registered.
     * @param theConstraintGetter the object whose getConstraints() method will be called
     * to acquire layout constraint information.
     */
    public static void registerLayoutConstraintGetter(final Class theLayoutManagerClass,
						      final LayoutConstraintGetter theConstraintGetter){
	// Registering a second getter for the same class replaces the first. The registry is a plain
	// HashMap with no synchronization.
	CONSTRAINT_GETTER_REGISTRY.put(theLayoutManagerClass,theConstraintGetter);
    }
    /** Specify a <code>SwingComponentConfigurator</code> that will be used to
	configure the print clone components in the <code>
	configureForPrinting(Container,Graphics2D)</code> method.
	@param theConfigurator the SwingComponentConfigurator to be used
	to configure print clone components.
	@see #getConfigurator()
    */
    public static void setConfigurator(final SwingComponentConfigurator theConfigurator){
	configurator = theConfigurator;
    }
    /** Sets the number of pixels that will be added to the width
	of JList and JComboBox components to make room for extra space
	required when printing.
	@param theIncrement the number of pixels to be added in display
	across to make space for printing.
	@see #getListWidthIncrement()
    */
    public static void setListWidthIncrement(final int theIncrement){
	listWidthIncrement = theIncrement;
    }
    /** Builds a compound border whose titled or compound parts have been
	replaced; returns theCompoundBorder itself if no part needed replacing.
    */
    private static CompoundBorder buildReplacementCompoundBorder(final CompoundBorder theCompoundBorder){
	// Both inner borders are checked; a nested CompoundBorder is rebuilt recursively. Titled or
	// compound parts always mark the border as replaced, even when their content is unchanged, so
	// a new CompoundBorder is built.
	final Border[] theBorderList = new Border[2];
	boolean isToReplace = false;
	theBorderList[0] = theCompoundBorder.getOutsideBorder();
	theBorderList[1] = theCompoundBorder.getInsideBorder();
	//Check each internal border
	for (int ii = 0;ii <= 1;ii++){
	    if (theBorderList[ii] instanceof TitledBorder){
		theBorderList[ii] = buildReplacementTitledBorder((TitledBorder) theBorderList[ii]);
		isToReplace = true;
	    }else if (theBorderList[ii] instanceof CompoundBorder){
		theBorderList[ii] = buildReplacementCompoundBorder((CompoundBorder) theBorderList[ii]);
		isToReplace = true;
	    }
	}
	if (isToReplace){
	    final CompoundBorder theReplacementCompoundBorder = new CompoundBorder(theBorderList[0],theBorderList[1]);
	    return (theReplacementCompoundBorder);
	}else{
	    return (theCompoundBorder);
	}
    }
    private static TitledBorder buildReplacementTitledBorder(TitledBorder theTitledBorder){
	Border theRefBorder = null;
	theRefBorder = theTitledBorder.getBorder();
	// The name test needs indexOf to be greater than 0, so a class name that begins with the text
	// is not matched; package-qualified names are the ones that match.
	if (theRefBorder.getClass().getName().indexOf("XPImageBorder") > 0){
	    theTitledBorder = new TitledBorder(WIN_XP_REPLACEMENT_BORDER,theTitledBorder.getTitle(),
					       theTitledBorder.getTitleJustification(),
					       theTitledBorder.getTitlePosition(),
					       theTitledBorder.getTitleFont());
	}
	return (theTitledBorder);
    }
    /** Base code for Java 1.4. */
    private static void configureForPrintingRecursive4(final Container theContainer,
						 final Graphics2D the2DGraphics,
						 final SwingComponentConfigurator theConfigurator){
	// A snapshot of the children is taken, so replacements made during the loop do not disturb
	// iteration; ii still matches the live child index.
	final Component[] theComponents = theContainer.getComponents();
	JComponent theReplacementComponent = null;
	Container theParent = null;
	String theText = null;
	final int theListWidthIncrement = getListWidthIncrement();
	for (int ii = 0;ii < theComponents.length;ii++){
	    //Stop this comonent's configuration if so requested.
	    if (theComponents[ii] instanceof DoNotPrintConfigure){
		continue;
	    }
	    //No more configuration if user's configurator says "no".
	    if (theConfigurator != null && theConfigurator.configureForPrinting(theContainer,theComponents[ii],ii)){
		continue;
	    }
	    if (theComponents[ii] instanceof JEditorPane){
		((JComponent) theComponents[ii]).putClientProperty("JpdfPrintClone",Boolean.TRUE);
		EditorPanePrinter.configureForPrinting((JEditorPane) theComponents[ii],false);
	    }else if (theComponents[ii] instanceof JTextArea){
		((JComponent) theComponents[ii]).putClientProperty("JpdfPrintClone",Boolean.TRUE);
		TextAreaPrinter.configureForPrinting((JTextArea) theComponents[ii]);
	    }else if ((theComponents[ii] instanceof JSpinner)||
		      (theComponents[ii] instanceof JTextComponent)||
		      (theComponents[ii] instanceof JScrollBar)||
		      (theComponents[ii] instanceof JProgressBar)||
		      (theComponents[ii] instanceof JSlider)||
		      (theComponents[ii] instanceof JSeparator)){
		//JTextComponents other than JTextArea need no change.
	    }else if (theComponents[ii] instanceof JLabel){
		theText = ((JLabel) theComponents[ii]).getText();
		// Labels with null or empty text are left in place, and no replacement is built for them.
		if (theText != null && theText.length() > 0){
		    replaceComponent(theContainer,ii,theComponents[ii],
				     new Rep4.PrintLabel4((JLabel) theComponents[ii],the2DGraphics));
		}
	    }else if (theComponents[ii] instanceof JCheckBox){
		theReplacementComponent = new Rep4.PrintCheckBox4((JCheckBox) theComponents[ii],the2DGraphics);
		replaceComponent(theContainer,ii,theComponents[ii],theReplacementComponent);
	    }else if (theComponents[ii] instanceof JRadioButton){
		theReplacementComponent = new Rep4.PrintRadioButton4((JRadioButton) theComponents[ii],the2DGraphics);
		replaceComponent(theContainer,ii,theComponents[ii],theReplacementComponent);
	    }else if (theComponents[ii] instanceof JComboBox){
		ListCellRenderer theRenderer = ((JComboBox) theComponents[ii]).getRenderer();
		if (theRenderer instanceof JLabel){
		    theRenderer = new Rep4.PrintListCellRenderer4((JLabel) theRenderer,the2DGraphics);
		    ((JComboBox) theComponents[ii]).setRenderer(theRenderer);
		}
		if (theListWidthIncrement > 0){
		    //Assume that the preferred size reported by the
		    //component will be that needed to accommodate the
		    //user's longest entry.  Allow an extra listWidthIncrement
		    //pixels for the longest entry.
		    Dimension theSize = theComponents[ii].getPreferredSize();
		    // Adds the field listWidthIncrement rather than the local snapshot; both hold the same
		    // value unless the increment is changed during the traversal.
		    theSize.width+=listWidthIncrement;
		    ((JComponent) theComponents[ii]).setPreferredSize(theSize);
		}
	    }else if (theComponents[ii] instanceof JList){
		Dimension theSize_1,theSize_2 = null,theSize_3 = null;
		ListCellRenderer theRenderer = ((JList) theComponents[ii]).getCellRenderer();
		if (theRenderer instanceof JLabel){
		    // The size is measured before and after the renderer swap, so the enclosing scroll
		    // pane grows by the same width the list gained. For example, a list that goes from 120
		    // to 130 wide with an increment of 8 becomes 138, and its scroll pane grows by 18.
		    theSize_1 = theComponents[ii].getPreferredSize();
		    theRenderer = new Rep4.PrintListCellRenderer4((JLabel) theRenderer,the2DGraphics);
		    ((JList) theComponents[ii]).setCellRenderer(theRenderer);
		    theSize_2 = theComponents[ii].getPreferredSize();
		    if (theListWidthIncrement > 0){
			//Assume that the preferred size reported by the
			//component will be that needed to accommodate the
			//user's longest entry.  Allow an extra listWidthIncrement
			//pixels for the longest entry.
			theSize_2.width+=listWidthIncrement;
			((JComponent) theComponents[ii]).setPreferredSize(theSize_2);
		    }
		    // The grandparent is checked because a JList inside a JScrollPane sits in a JViewport,
		    // not directly in the pane.
		    theParent = theComponents[ii].getParent();
		    //The immediate parent is normally a viewport.
		    if (theParent != null){
			theParent = theParent.getParent();
		    }
		    if (theParent instanceof JScrollPane){
			theSize_3 = theParent.getPreferredSize();
			theSize_3.width+=(theSize_2.width - theSize_1.width);
			((JScrollPane) theParent).setPreferredSize(theSize_3);
		    }
		}
	    }else if (theComponents[ii] instanceof JButton){
		theText = ((JButton) theComponents[ii]).getText();
		if (theText != null && theText.length() > 0){
		    theReplacementComponent = new Rep4.PrintButton4((JButton) theComponents[ii],
								    the2DGraphics);
		    replaceComponent(theContainer,ii,theComponents[ii],theReplacementComponent);
		}
	    }else if (theComponents[ii] instanceof JToggleButton){
		theText = ((JToggleButton) theComponents[ii]).getText();
		if (theText != null && theText.length() > 0){
		    theReplacementComponent = new Rep4.PrintToggleButton4((JToggleButton) theComponents[ii],
									  the2DGraphics);
		    replaceComponent(theContainer,ii,theComponents[ii],theReplacementComponent);
		}
	    }else if (theComponents[ii] instanceof JScrollPane){
		final JScrollPane theScrollPane = (JScrollPane) theComponents[ii];
		final JViewport theViewport = theScrollPane.getViewport();
		final Component theView = theViewport.getView();
		// The viewport is sized to the whole view so content hidden by scrolling is laid out and
		// printed. This assumes the viewport has a view; with no view this line fails.
		theViewport.setPreferredSize(theView.getPreferredSize());
		configureForPrintingRecursive4((Container) theComponents[ii],the2DGraphics,
					       theConfigurator);
	    }else if (theComponents[ii] instanceof JTable){
		((JTable) theComponents[ii]).putClientProperty("JpdfPrintClone",Boolean.TRUE);
		TableComponentPrinter.configureForPrinting((JTable) theComponents[ii]);
	    }else if (theComponents[ii] instanceof JTree){
		((JTree) theComponents[ii]).putClientProperty("JpdfPrintClone",Boolean.TRUE);
		PlafPainter.getPlafPainter().prepareToPrint((JTree) theComponents[ii]);
	    }else if (theComponents[ii] instanceof JTabbedPane){
		configureForPrintingRecursive4((Container) theComponents[ii],the2DGraphics,theConfigurator);
	    }else if (theComponents[ii] instanceof Container){
		configureForPrintingRecursive4((Container) theComponents[ii],the2DGraphics,theConfigurator);
	    }
	}
    }
    /** Java 1.5+ code. */
    private static void configureForPrintingRecursive5(final Container theContainer,
						 final Graphics2D the2DGraphics,
						 final SwingComponentConfigurator theConfigurator){
	final Component[] theComponents = theContainer.getComponents();
	JComponent theReplacementComponent = null;
	Container theParent = null;
	String theText = null;
	final int theListWidthIncrement = getListWidthIncrement();
	for (int ii = 0;ii < theComponents.length;ii++){
	    // The border is replaced before the DoNotPrintConfigure and configurator checks, so it
	    // applies even to children that opt out of other configuration. WIN_XP_REPLACEMENT_BORDER
	    // is a constant null, so this branch does not run as the code stands.
	    if (WIN_XP_REPLACEMENT_BORDER != null && theComponents[ii] instanceof JComponent){
		replaceWinXpBorder((JComponent) theComponents[ii]);
	    }
	    //Stop this component's configuration if so requested.
	    if (theComponents[ii] instanceof DoNotPrintConfigure){
		continue;
	    }
	    //No more configuration if user's configurator says "no".
	    if (theConfigurator != null && theConfigurator.configureForPrinting(theContainer,theComponents[ii],ii)){
		continue;
	    }
	    if (theComponents[ii] instanceof JEditorPane){
		((JComponent) theComponents[ii]).putClientProperty("JpdfPrintClone",Boolean.TRUE);
		EditorPanePrinter.configureForPrinting((JEditorPane) theComponents[ii],false);
	    }else if (theComponents[ii] instanceof JTextArea){
		((JComponent) theComponents[ii]).putClientProperty("JpdfPrintClone",Boolean.TRUE);
		TextAreaPrinter.configureForPrinting((JTextArea) theComponents[ii]);
	    }else if ((theComponents[ii] instanceof JCheckBox)||
		      (theComponents[ii] instanceof JRadioButton)||
		      (theComponents[ii] instanceof JSpinner)||
		      (theComponents[ii] instanceof JTextComponent)||
		      (theComponents[ii] instanceof JScrollBar)||
		      (theComponents[ii] instanceof JProgressBar)||
		      (theComponents[ii] instanceof JSlider)||
		      (theComponents[ii] instanceof JSeparator)){
		//JTextComponents other than JTextArea need no change.
	    }else if (theComponents[ii] instanceof JLabel){
		theText = ((JLabel) theComponents[ii]).getText();
		if (theText != null && theText.length() > 0){
		    theReplacementComponent = new Rep5.PrintLabel5((JLabel) theComponents[ii],the2DGraphics);
		    replaceComponent(theContainer,ii,theComponents[ii],theReplacementComponent);
		}
	    }else if (theComponents[ii] instanceof JComboBox){
		ListCellRenderer theRenderer = ((JComboBox) theComponents[ii]).getRenderer();
		if (theRenderer instanceof JLabel){
		    theRenderer = new Rep5.PrintListCellRenderer5((JLabel) theRenderer,the2DGraphics);
		    ((JComboBox) theComponents[ii]).setRenderer(theRenderer);
		}
		if (theListWidthIncrement > 0){
		    //Assume that the preferred size reported by the
		    //component will be that needed to accommodate the
		    //user's longest entry.  Allow an extra listWidthIncrement
		    //pixels for the longest entry.
		    Dimension theSize = theComponents[ii].getPreferredSize();
		    theSize.width+=listWidthIncrement;
		    theComponents[ii].setPreferredSize(theSize);
		}
	    }else if (theComponents[ii] instanceof JList){
		Dimension theSize_1,theSize_2 = null,theSize_3 = null;
		ListCellRenderer theRenderer = ((JList) theComponents[ii]).getCellRenderer();
		if (theRenderer instanceof JLabel){
		    theSize_1 = theComponents[ii].getPreferredSize();
		    theRenderer = new Rep5.PrintListCellRenderer5((JLabel) theRenderer,the2DGraphics);
		    ((JList) theComponents[ii]).setCellRenderer(theRenderer);
		    theSize_2 = theComponents[ii].getPreferredSize();
		    if (theListWidthIncrement > 0){
			//Assume that the preferred size reported by the
			//component will be that needed to accommodate the
			//user's longest entry.  Allow an extra listWidthIncrement
			//pixels for the longest entry.
			theSize_2.width+=listWidthIncrement;
			theComponents[ii].setPreferredSize(theSize_2);
		    }
		    theParent = theComponents[ii].getParent();
		    //The immediate parent is normally a viewport.
		    if (theParent != null){
			theParent = theParent.getParent();
		    }
		    if (theParent instanceof JScrollPane){
			theSize_3 = theParent.getPreferredSize();
			theSize_3.width+=(theSize_2.width - theSize_1.width);
			theParent.setPreferredSize(theSize_3);
		    }
		}
	    }else if (theComponents[ii] instanceof JButton){
		theText = ((JButton) theComponents[ii]).getText();
		if (theText != null && theText.length() > 0){
		    theReplacementComponent = new Rep5.PrintButton5((JButton) theComponents[ii],
								    the2DGraphics);
		    replaceComponent(theContainer,ii,theComponents[ii],theReplacementComponent);
		}
	    }else if (theComponents[ii] instanceof JToggleButton){
		theText = ((JToggleButton) theComponents[ii]).getText();
		if (theText != null && theText.length() > 0){
		    theReplacementComponent = new Rep5.PrintToggleButton5((JToggleButton) theComponents[ii],
									  the2DGraphics);
		    replaceComponent(theContainer,ii,theComponents[ii],theReplacementComponent);
		}
	    }else if (theComponents[ii] instanceof JScrollPane){
		final JScrollPane theScrollPane = (JScrollPane) theComponents[ii];
		final JViewport theViewport = theScrollPane.getViewport();
		final Component theView = theViewport.getView();
		theViewport.setPreferredSize(theView.getPreferredSize());
		configureForPrintingRecursive5((Container) theComponents[ii],the2DGraphics,
					       theConfigurator);
	    }else if (theComponents[ii] instanceof JTable){
		((JTable) theComponents[ii]).putClientProperty("JpdfPrintClone",Boolean.TRUE);
		TableComponentPrinter.configureForPrinting((JTable) theComponents[ii]);
	    }else if (theComponents[ii] instanceof JTree){
		((JTree) theComponents[ii]).putClientProperty("JpdfPrintClone",Boolean.TRUE);
		PlafPainter.getPlafPainter().prepareToPrint((JTree) theComponents[ii]);
	    }else if (theComponents[ii] instanceof JTabbedPane){
		configureForPrintingRecursive5((Container) theComponents[ii],the2DGraphics,theConfigurator);
	    }else if (theComponents[ii] instanceof Container){
		configureForPrintingRecursive5((Container) theComponents[ii],the2DGraphics,theConfigurator);
	    }
	}
    }
    /** Determines the layout constraint of theComponent in theContainer.
     *@param theContainer the container whose layout constraint manager is to be
     * checked for an entry corresponding theComponent.
     * @param theComponent the component whose layout constraint is sought.
     * @return the layout contraint object for theComponent
    */
    private static Object getLayoutConstraint(final Container theContainer,final Component theComponent){
	// Constraint lookup order: client property under CONSTRAINT_PROPERTY_KEY, then a registered
	// getter, then the priritec constraint layout managers, then known AWT and Swing layouts,
	// then reflection. An earlier source that yields a value always wins over later ones.
	LayoutConstraintGetter theConstraintGetter = null;
	final LayoutManager theLayoutManager = theContainer.getLayout();
	Object theConstraint = null;
	//First, see if special processing has been requested.
	if (theComponent instanceof JComponent){
	    theConstraint = ((JComponent) theComponent).getClientProperty(CONSTRAINT_PROPERTY_KEY);
	    if (theConstraint != null){
		return (theConstraint);
	    }
	}
	//Next, determine constraint object via user registration
	theConstraintGetter = lookupConstraintGetter(theLayoutManager);
	if (theConstraintGetter != null){
	    return (theConstraintGetter.getConstraints(theLayoutManager,theComponent));
	}
	if (theLayoutManager instanceof ConstraintLayoutManager){
	    return (((ConstraintLayoutManager) theLayoutManager).getConstraints(theComponent));
	}else if (theLayoutManager instanceof ConstraintLayoutManager2){
	    return (((ConstraintLayoutManager2) theLayoutManager).getConstraints(theComponent));
	}
	if (theLayoutManager instanceof BorderLayout){
	    if (AbstractPrinter.RUNNING_VM_1_4){
		theConstraint = inferBorderLayoutConstraint(theContainer,theComponent);
	    }else{
		theConstraint = ((BorderLayout) theLayoutManager).getConstraints(theComponent);
	    }
	}else if (theLayoutManager instanceof GridBagLayout){
	    theConstraint = ((GridBagLayout) theLayoutManager).getConstraints(theComponent);
	}else if (theLayoutManager instanceof SpringLayout){
	    theConstraint = ((SpringLayout) theLayoutManager).getConstraints(theComponent);
	}else if (theLayoutManager != null){
	    //Fall back to a reflective getConstraints(Component) call on the
	    //layout manager; the constraint stays null if there is none.
	    theConstraint = introspectLayoutConstraint(theLayoutManager,theComponent);
	}
	return (theConstraint);
    }
    /**
     * Guesses the BorderLayout region of theComponent from its current bounds; this runs only when
     * RUNNING_VM_1_4 is set, where the BorderLayout getConstraints call is not used. The result is
     * correct only if the container has already been laid out. For example, a 400x300 container
     * with 5-pixel insets gives an available width of 390, and a 390x40 child at y 5 is NORTH.
     */
    private static Object inferBorderLayoutConstraint(final Container theContainer,final Component theComponent){
	final Dimension theContainerSize = theContainer.getSize();
	final Dimension theComponentSize = theComponent.getSize();
	final Dimension thePreferredSize = theComponent.getPreferredSize();
	final Insets theInsets = theContainer.getInsets();
	final Point theLocation = theComponent.getLocation();
	Object theConstraint = null;
	// Available size excludes the insets on both sides; a child spanning the width must equal this
	// value exactly, with no tolerance.
	final int theAvailableWidth = theContainerSize.width - (theInsets.left + theInsets.right);
	final int theAvailableHeight = theContainerSize.height - (theInsets.top + theInsets.bottom);
	boolean isSpanningWidth = theComponentSize.width == theAvailableWidth;
	boolean isSpanningHeight = theComponentSize.height == theAvailableHeight;
	// BorderLayout places NORTH and SOUTH children at full available width, so a full-width child
	// is classed by whether it touches the top or bottom inset edge.
	boolean isAtTop = theLocation.y == theInsets.top;
	boolean isAtBottom = false;
	boolean isAtLeft = theLocation.x == theInsets.left;
	boolean isAtRight = false;
	isAtBottom = theLocation.y + theComponentSize.height == theContainerSize.height-theInsets.bottom;
	isAtRight = theLocation.x + theComponentSize.width == theContainerSize.width-theInsets.right;
	//Try to set the constraint
	if ((isSpanningWidth && isSpanningHeight)||
	    (isSpanningWidth && !isAtTop && !isAtBottom)){
	    theConstraint = BorderLayout.CENTER;
	}else if (isSpanningWidth && isAtTop){
	    theConstraint = BorderLayout.NORTH;
	}else if (isSpanningWidth && isAtBottom){
	    theConstraint = BorderLayout.SOUTH;
	}else if (isAtLeft){
	    if (theComponentSize.width == thePreferredSize.width){
		theConstraint = BorderLayout.WEST;
	    }else{
		theConstraint = BorderLayout.CENTER;
	    }
	}else if (isAtRight){
	    if (theComponentSize.width == thePreferredSize.width){
		theConstraint = BorderLayout.EAST;
	    }else{
		theConstraint = BorderLayout.CENTER;
	    }
	}else{  //Arbitrarily set to centered.
	    theConstraint = BorderLayout.CENTER;
	}
	return (theConstraint);
    }
    /** Attempts to introspect the layout constraint object assocated with
	theLayoutManager for theComponent through a public
	<code>getConstraints(Component)</code> method. <b>If nothing is found
	for theComponent, null is returned.</b>
	@param theLayoutManager the LayoutManager from which a constraint for
	theComponent is sought.
	@param theComponent a component managed by theLayoutManager.
	@return Object constraint for theComponent managed by theLayoutManager,
	or null if nothing can be found.
    */
    private static Object introspectLayoutConstraint(final LayoutManager theLayoutManager,
						     final Component theComponent){
	Object[] theArgList = null;
	Class[] theArgClassList = null;
	Method theGetConstraintsMethod = null;
	final Class theLayoutManagerClass = theLayoutManager.getClass();
	Object theConstraint = null;

	// Any failure, such as no public getConstraints(Component) method, access denial under a
	// security manager, or an exception thrown by the method itself, is swallowed and leaves the
	// constraint null.
	try{
	    theArgClassList = new Class[]{Component.class};
	    theGetConstraintsMethod = theLayoutManagerClass.getMethod("getConstraints",theArgClassList);
	    theArgList = new Object[]{theComponent};
	    theConstraint = theGetConstraintsMethod.invoke(theLayoutManager,theArgList);
	}catch(Exception theException){
	    //not found - do nothing
	}
	return (theConstraint);
    }
    /** Finds the constraint Getter assocated with theLayoutManager. This is done to
	allow the application to override the defaults of this API
	for finding the layout constraint objects for components.
	@param theLayoutManager the LayoutManager for which to look for a registered constraint
	getter object.
	@return LayoutConstraintGetter for theLayoutManager if one was found, or
	null if nothing was found.
    */
    private static LayoutConstraintGetter lookupConstraintGetter(final LayoutManager theLayoutManager){
	// Lookup uses the exact runtime class of the layout manager; a getter registered for a
	// superclass is not found for a subclass.
	if (theLayoutManager == null){
	    return (null);
	}
	return ((LayoutConstraintGetter) CONSTRAINT_GETTER_REGISTRY.get(theLayoutManager.getClass()));
    }
    /**
     * Replaces the specified component in the given container with the given replacement
     * component, preserving the original layout constraint or tab title and icon.
     */
    private static void replaceComponent(final Container theContainer,final int theIndex,final Component theComponent,
				 final JComponent theReplacement){
	// Swaps the component at theIndex for theReplacement. The callers pass the index from a
	// snapshot of getComponents(); this stays valid because each replacement keeps the child count
	// and the order unchanged.
	JTabbedPane theTabbedPane = null;
	Object theConstraint = null;
	String theTabTitle = null;
	Icon theTabIcon = null;
	int theSelectedTabIndex = 0;
	if (theContainer instanceof JTabbedPane){
	    //Handled differently because the tab's title and icon must be kept.
	    theTabbedPane = (JTabbedPane) theContainer;
	    theTabTitle = theTabbedPane.getTitleAt(theIndex);
	    theTabIcon = theTabbedPane.getIconAt(theIndex);
	    theSelectedTabIndex = theTabbedPane.getSelectedIndex();
	    // Remove and insert change the selected tab, so the previous selection is saved first and
	    // restored afterwards.
	    theTabbedPane.remove(theIndex);
	    theTabbedPane.insertTab(theTabTitle,theTabIcon,theReplacement,null,theIndex);
	    theTabbedPane.setSelectedIndex(theSelectedTabIndex);
	}else{
	    theConstraint = getLayoutConstraint(theContainer,theComponent);
	    //Without a layout manager nothing places the replacement, so it takes the original's place.
	    theReplacement.setLocation(theComponent.getLocation());
	    theContainer.remove(theIndex);
	    // The replacement goes back at the same index, so z-order and FlowLayout-style ordering
	    // are kept. The constraint is read before removal because the layout manager forgets it
	    // once the component is removed.
	    theContainer.add(theReplacement,theConstraint,theIndex);
	}
    }
    private static void replaceWinXpBorder(final JComponent theComponent){
	final Border theComponentBorder = theComponent.getBorder();
	if (theComponentBorder instanceof TitledBorder){
	    theComponent.setBorder(buildReplacementTitledBorder((TitledBorder) theComponentBorder));
	}else if (theComponentBorder instanceof CompoundBorder){
	    theComponent.setBorder(buildReplacementCompoundBorder((CompoundBorder) theComponentBorder));
	}
    }
    /**
     * Widens the preferred size only when none was set explicitly, so values chosen by the caller
     * are never overridden. A second call on the same component has no effect.
     */
    static void setPreferredSizeIfNotSet(final JComponent theComponent,final int theWidthIncrement){
	Dimension thePreferredSize = null;
	if (!theComponent.isPreferredSizeSet()){
	    thePreferredSize = theComponent.getPreferredSize();
	    thePreferredSize.width+=theWidthIncrement;
	    theComponent.setPreferredSize(thePreferredSize);
	}
    }
    /**
     * The size is measured on theSizedComponent but stored on theSetComponent, and only when
     * theSetComponent has no explicit preferred size.
     */
    static void setPreferredSizeIfNotSet(final JComponent theSizedComponent,
					 final JComponent theSetComponent,
					 final int theWidthIncrement){
	Dimension thePreferredSize = null;
	if (!theSetComponent.isPreferredSizeSet()){
	    thePreferredSize = theSizedComponent.getPreferredSize();
	    thePreferredSize.width+=theWidthIncrement;
	    theSetComponent.setPreferredSize(thePreferredSize);
	}
    }
} //end of class
