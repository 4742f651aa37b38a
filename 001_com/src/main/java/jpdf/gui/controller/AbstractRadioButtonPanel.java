/*
 * Builds Swing panels that lay out a given array of radio buttons as a grid, a single row or a
 * single column, and keeps that array so subclasses can turn buttons into positions. Each layout
 * method adds the buttons in array order and then stores the array, so index lookups follow that
 * order and the most recently built panel's array wins. A ButtonGroup is created lazily on first
 * request. The index lookups need a panel built, or setButtonList called, first.
 */
package jpdf.gui.controller;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The parent class for all <code>PrintOptionsControllerPanel</code>s whose
 * options are mutually exclusive radio button lists.
 */
public abstract class AbstractRadioButtonPanel
    extends AbstractPrintOptionsControllerPanel {

    /**
     * Null until the first call to getButtonGroup creates it.
     */
    private ButtonGroup buttonGroup = null;
    /**
     * The array passed to the last layout method or to setButtonList; positions in it are the
     * indices the lookup methods return.
     */
    private JRadioButton[] buttonList = null;
    
    public AbstractRadioButtonPanel(String theName) {
        super(theName);
    } /* Constructor AbstractRadioButtonPanel(String) */
    
    protected JPanel createGridRadioButtonsPanel(JRadioButton[] theRadioButtonList,
                                                 int theColCount) {
        // Zero rows lets GridLayout derive the row count from the button count and column count,
        // so 5 buttons in 2 columns give 3 rows; 7 is the horizontal gap in pixels between
        // columns.
        JPanel thePanel = new JPanel(new GridLayout(0, theColCount,
                                                    7, 0));
        for (int ii = 0; ii < theRadioButtonList.length; ii++) {
            thePanel.add(theRadioButtonList[ii]);
        }
        
        setButtonList(theRadioButtonList);
        return thePanel;
    } /* Method createGridRadioButtonsPanel(JRadioButton[], int) */
    
    protected JPanel createRowRadioButtonsPanel(JRadioButton[] theRadioButtonList) {
        // A left-aligned flow with no gaps packs the buttons in one line from the left edge,
        // wrapping only when the panel is too narrow.
        JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        
        for (int ii = 0; ii < theRadioButtonList.length; ii++) {
            thePanel.add(theRadioButtonList[ii]);
        }
        
        setButtonList(theRadioButtonList);
        return thePanel;
    } /* Method createRowRadioButtonsPanel(JRadioButton[]) */
    
    protected JPanel createVerticalRadioButtonsPanel(JRadioButton[] theRadioButtonList) {
        // One row per button in a single column, with no gaps.
        JPanel thePanel = new JPanel(new GridLayout(theRadioButtonList.length, 1, 0, 0));
        
        for (int ii = 0; ii < theRadioButtonList.length; ii++) {
            thePanel.add(theRadioButtonList[ii]);
        }
        
        setButtonList(theRadioButtonList);
        return thePanel;
    } /* Method createVerticalRadioButtonsPanel(JRadioButton[]) */
    
    protected JPanel createVerticalRadioButtonsPanel(JRadioButton[] theRadioButtonList,
                                                     int theLeftMarginOffset) {
        // The outer left-aligned flow shifts the inner column right by theLeftMarginOffset pixels,
        // because FlowLayout also applies its horizontal gap before the first component.
        JPanel theOuterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, theLeftMarginOffset, 0));
        JPanel theInnerPanel = new JPanel(new GridLayout(theRadioButtonList.length, 1, 0, 0));

        for (int ii = 0; ii < theRadioButtonList.length; ii++) {
            theInnerPanel.add(theRadioButtonList[ii]);
        }
        theOuterPanel.add(theInnerPanel);
        
        setButtonList(theRadioButtonList);
        return theOuterPanel;
    } /* Method createVerticalRadioButtonsPanel(JRadioButton[], int) */
    
    protected ButtonGroup getButtonGroup() {
        if (buttonGroup == null) {
            buttonGroup = new ButtonGroup();
        }
        
        return buttonGroup;
    } /* Method getButtonGroup() */
    
    /**
     * Matches by identity, not equals, and returns the button's position in the stored array, or
     * -1 if it is absent; it throws NullPointerException if no array has been stored yet.
     */
    protected int getButtonIndex(JRadioButton theRadioButton) {
        JRadioButton [] theButtonList = getButtonList();
        int theIndex = -1;
        
        for (int ii = 0; ii < theButtonList.length; ii++) {
            if (theButtonList[ii] == theRadioButton) {
                theIndex = ii;
                break;
            }
        }
        
        return theIndex;
    } /* Method getButtonIndex(JRadioButton) */

    protected JRadioButton[] getButtonList() {
        return buttonList;
    } /* Method getButtonList() */
    
    /**
     * Returns the lowest index whose button is selected, or -1 when none is; with the third of
     * four buttons selected it returns 2.
     */
    protected int getSelectedButtonIndex() {
        JRadioButton[] theButtonList = getButtonList();
        int theIndex = -1;
        
        for (int ii = 0; ii < theButtonList.length; ii++) {
            if (theButtonList[ii].isSelected()) {
                theIndex = ii;
                break;
            }
        }
        
        return theIndex;
    } /* Method getSelectedButtonIndex() */

    /**
     * Stores the reference without copying, so later changes to the caller's array show through.
     */
    protected void setButtonList(JRadioButton[] theList) {
        buttonList = theList;
    } /* Method setButtonList(JRadioButton[]) */

} /* Class AbstractRadioButtonPanel */
