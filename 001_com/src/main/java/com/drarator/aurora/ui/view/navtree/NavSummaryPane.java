/*
 * Header strip for a NavTree that shows the breadcrumb path and title of the current node. It has
 * previous and next arrow buttons that step between leaves through NavTreeNode.next and previous.
 * It shows a classification selector when the current node or an ancestor supplies both a registry
 * and a filter. The pane registers as a location listener in its constructor, so every change,
 * including those made by its own arrows, comes back through locationChanged, which rebuilds the
 * labels, selector and arrow states.
 */
package com.drarator.aurora.ui.view.navtree;

import com.drarator.aurora.ui.logic.classification.ClassificationFilter;
import com.drarator.aurora.ui.logic.classification.ClassificationRegistry;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.classification.ClassificationSelector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

public class NavSummaryPane extends JComponent implements NavTreeLocationListener
{
   private static final long serialVersionUID = -2757223348459918970L;
   private final NavTree _tree;
   private final JLabel _pathLabel;
   private final JLabel _titleLabel;
   private final JButton _leftArrow;
   private final JButton _rightArrow;
   private final JButton _showHideButton;
   private final ClassificationSelector _classSelector;
   
   
   /**
    * Moves to the following leaf; with no current location it starts from the root, whose next()
    * descends to the first leaf.
    */
   private class NextListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         NavTreeNode currentLocation = _tree.getCurrentLocation();
         
         NavTreeNode nextLocation;
         if(currentLocation == null)
            nextLocation = _tree.getRoot().next();
         else
            nextLocation = currentLocation.next();
         
         _tree.setCurrentLocation(nextLocation);
      }
   }
   
   /**
    * Moves to the preceding leaf; with no current location it passes null, so the tree stays
    * without a location instead of jumping to the last leaf.
    */
   private class PreviousListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         NavTreeNode currentLocation = _tree.getCurrentLocation();
         
         NavTreeNode prevLocation;
         if(currentLocation == null)
            prevLocation = null;
         else
            prevLocation = currentLocation.previous();
         
         _tree.setCurrentLocation(prevLocation);
      }
   }
   
   public NavSummaryPane(NavTree tree)
   {
      _tree = tree;
      _tree.addLocationListener(this);
      this._pathLabel = new JLabel();
      this._titleLabel = new JLabel();
      
      this._classSelector = new ClassificationSelector();
      // Hidden until a location supplies both a registry and a filter.
      this._classSelector.setVisible(false);
      
      _leftArrow = new JButton(GuiUtil.LEFT_ICON_BW);
      _leftArrow.addActionListener(new PreviousListener());
      _rightArrow = new JButton(GuiUtil.RIGHT_ICON_BW);
      _rightArrow.addActionListener(new NextListener());
      
      _showHideButton = new JButton("Hide");
      _showHideButton.addActionListener(new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
            // The button's own text is the toggle state: "Hide" means the tree is currently shown.
            if("Hide".equals(_showHideButton.getText()))
            {
               _tree.setVisible(false);
               _showHideButton.setText("Show");
            }
            else
            {
               _tree.setVisible(true);
               _showHideButton.setText("Hide");
            }
         }
         
      });
      
      //Stop the button from changing size
      _showHideButton.setText("Show");
      // Fixes the preferred size measured with the "Show" label, so switching to "Hide" and back
      // keeps one size; the arrows reuse its height.
      Dimension buttonSize = _showHideButton.getPreferredSize();
      _showHideButton.setText("Hide");
      _showHideButton.setPreferredSize(buttonSize);
      
      this._leftArrow.setPreferredSize(new Dimension(32,buttonSize.height));
      this._rightArrow.setPreferredSize(new Dimension(32,buttonSize.height));
      
      JPanel buttons = new JPanel(new GridLayout(1,2));
      buttons.add(this._leftArrow);
      buttons.add(this._rightArrow);
      
      this.setLayout(new BorderLayout());
      
      JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
      left.add(buttons);
      left.add(this._pathLabel);
      left.add(this._titleLabel);
      
      JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      right.add(this._classSelector);
      
      this.add(left, BorderLayout.WEST);
      this.add(right, BorderLayout.EAST);
      
      // Initializes labels and arrows for whatever location the tree already holds, since the
      // listener only hears later changes.
      locationChanged(tree.getCurrentLocation());
   }
   
   public void locationChanged(NavTreeNode location)
   {
      Font font = GuiUtil.DEFAULT_FONT;
      _pathLabel.setFont(font.deriveFont(14.0f).deriveFont(Font.ITALIC));
      _titleLabel.setFont(font.deriveFont(14.0f).deriveFont(Font.BOLD));
      
      StringBuilder pathText = new StringBuilder();
      StringBuilder locationText = new StringBuilder();
      
      if(location != null)
      {
         TreeNode[] path = location.getPath();
         
         /*Start from 1 and stop before the end to skip root node and current 
          * node.
          */
         for(int i = 1; i < path.length - 1; i++)
         {
            // For a path root > Group > Sub > Leaf this yields "Group > Sub >", with a space only
            // between entries, while the title label holds "Leaf".
            pathText.append(path[i].toString());
            pathText.append(" >");
            
            if(i < path.length - 2)
               pathText.append(" ");
         }
         
         locationText.append(location.toString());
      }
      
      // Both lookups fall back through NavTreeNode to the nearest ancestor that has a value.
      ClassificationRegistry registry = 
         location == null ? null : location.getClassificationRegistry();
      ClassificationFilter filter = 
         location == null ? null : location.getClassificationFilter();
         
      _classSelector.setClassificationFilter(registry, filter);
      _classSelector.setVisible(registry != null && filter != null);
      
      _pathLabel.setText(pathText.toString());
      _titleLabel.setText(locationText.toString());
      
      // First and last leaves of the whole tree; next() and previous() wrap around, so these stop
      // the arrows at the ends.
      TreeNode first = _tree.getRoot().descend(NavTreeNode.Direction.FORE);
      TreeNode last = _tree.getRoot().descend(NavTreeNode.Direction.BACK);
      
      TreeNode next = (location == null ? first : location.next());
      TreeNode previous = (location == null ? null : location.previous());
      
      // Example with leaves A, B, C: at A previous() wraps to C, but A is first, so the left arrow
      // is disabled; at C the right arrow is disabled the same way. With no location, left is off
      // and right leads to A.
      _leftArrow.setEnabled(previous != null && location != first);
      _rightArrow.setEnabled(next != null && location != last);
      
      _leftArrow.setToolTipText(_leftArrow.isEnabled() && previous != null ? "Previous: " + previous.toString() : null);
      _rightArrow.setToolTipText(_rightArrow.isEnabled() && next != null ? "Next: " + next.toString() : null);
      
      // Revalidate because label text length and selector visibility change the layout.
      this.revalidate();
      this.repaint();
   }
}
