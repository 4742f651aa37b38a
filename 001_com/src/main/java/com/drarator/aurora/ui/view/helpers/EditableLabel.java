/*
 * A text field that looks like a label until it gains focus, when it gets back its original border
 * and background. Enter or Escape sets _accepted and moves focus away. Losing focus restores the
 * label look and calls editAccepted or editCanceled, with the current text, on each registered
 * EditableLabelListener.
 */
package com.drarator.aurora.ui.view.helpers;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public class EditableLabel 
   extends JTextField
{
   private static final long serialVersionUID = 922430559088599155L;
   
   /**
    * Decides whether the next focus loss reports acceptance. Gaining focus sets it true, so
    * leaving by mouse or Tab counts as accepting, and only Escape cancels.
    */
   private boolean _accepted = false;
   
   public EditableLabel()
   {
      final Border originalBorder = this.getBorder();
      final Color originalBackground = this.getBackground();
      final Insets insets = originalBorder.getBorderInsets(this);
      // The empty border keeps the original insets, so the text does not shift when the real
      // border is swapped in on focus.
      this.setBorder(
         BorderFactory.createEmptyBorder(
            insets.top,
            insets.left,
            insets.bottom,
            insets.right));
      // A null background makes the field show its parent's background.
      this.setBackground(null);
      
      addFocusListener(new FocusListener()
      {
         
         public void focusLost(FocusEvent e)
         {
            Insets insets = originalBorder.getBorderInsets(EditableLabel.this);
            EditableLabel.this.setBorder(
               BorderFactory.createEmptyBorder(
                  insets.top,
                  insets.left,
                  insets.bottom,
                  insets.right));
            EditableLabel.this.setBackground(null);
            
            // The listeners come from JComponent's listenerList, where addEditableLabelListener
            // registers them. The current text is sent even on cancel, and it is not reverted.
            for (EditableLabelListener l : listenerList.getListeners(EditableLabelListener.class))
            {
               if (_accepted)
               {
                  l.editAccepted(
                     new EditableLabelEvent(
                        EditableLabel.this, 
                        9998, 
                        EditableLabel.this.getText()));
               }
               else
               {
                  l.editCanceled(
                     new EditableLabelEvent(
                        EditableLabel.this,
                        9998,
                        EditableLabel.this.getText()));
               }
            }
         }
         
         public void focusGained(FocusEvent e)
         {
            EditableLabel.this.setBorder(originalBorder);
            EditableLabel.this.setBackground(originalBackground);
            _accepted = true;
         }
      });
      
      this.addActionListener(new ActionListener()  // Action is only triggered when <return> is pressed
      {
         
         public void actionPerformed(ActionEvent e)
         {
            _accepted = true;
            // transferFocus ends the edit through focusLost, which notifies the listeners.
            transferFocus();
         }
      });
      
      // Escape cancels the edit.
      this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel-edit");
      this.getActionMap().put("cancel-edit", new AbstractAction("cancel-edit")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            // Set to false before focus moves, so that focusLost reports editCanceled.
            _accepted = false;
            transferFocus();
         }
      });
   }
   
   public void addEditableLabelListener(EditableLabelListener l)
   {
      listenerList.add(EditableLabelListener.class, l);
   }
   
   public void removeEditableLabelListener(EditableLabelListener l)
   {
      listenerList.remove(EditableLabelListener.class, l);
   }
}
