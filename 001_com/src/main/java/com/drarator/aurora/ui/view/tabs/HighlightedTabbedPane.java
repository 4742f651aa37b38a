package com.drarator.aurora.ui.view.tabs;

import java.awt.Color;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class represents a modified JTabbedPane. In this version, the tab title colors change
 * dynamically based upon selection/deselection.
 */
public class HighlightedTabbedPane extends JTabbedPane
{
   public HighlightedTabbedPane()
   {
      super();
      // Both constructors call init, so every instance listens for selection changes.
      init();
   }
   
   public HighlightedTabbedPane(int tabPlacement)
   {
      super(tabPlacement);
      init();
   }
   
   // Initialize this tabbed pane.
   protected void init()
   {
      // Add the change listener.
      addChangeListener(new TabChangeListener());
   }
   
   // Updates the graphical appearance for the tabs. This
   // will set the appropriate title colors for the tabs
   // based on whether or not they are selected.
   protected void updateAppearance()
   {
      // Get the tab count...
      int numTabs = getTabCount();
      
      // Get the currently selected tab index...
      int selIndex = getSelectedIndex();
      
      // <P>Loop through the tabs and set their appropriate
      // colors...</P>
      // <P>Note that you CAN pass in '-1' for the index of the
      // selected tab without any worry of causing an exception.
      // The user could just click on a blank spot in the tab
      // area...</P>
      for (int ii = 0; ii < numTabs; ii++)
      {
         // Unselected tab(s)...
         if (ii != selIndex)
         {
            // Set title color...
            setAppearanceUnselected(ii);
         }
         // Selected tab...
         else
         {
            // Set title color...
            setAppearanceSelected(ii);
         }
      }
   }
   
   // Sets the appearance for an unselected tab.
   protected void setAppearanceUnselected(int tab)
   {
      // Only the title text colour changes. The tab background is left untouched.
      setForegroundAt(tab, UNSELECTED_COLOR);
   }
   
   // Sets the appearance for a selected tab.
   protected void setAppearanceSelected(int tab)
   {
      setForegroundAt(tab, SELECTED_COLOR);
   }
   
   // -----------------------------------------------------
   // <P>Change listener class for this tab.</P>
   // -----------------------------------------------------
   protected class TabChangeListener implements ChangeListener
   {
      // Called when the tabs change in any way.
      public void stateChanged(ChangeEvent ce)
      {
         // Update the graphical appearance of the tabs...
         updateAppearance();
      }
   }
   
   // Attributes...
   protected static final Color SELECTED_COLOR = Color.blue.darker();
   protected static final Color UNSELECTED_COLOR = Color.black;
}
