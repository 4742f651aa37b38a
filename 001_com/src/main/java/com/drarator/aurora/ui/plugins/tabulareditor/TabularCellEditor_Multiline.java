/*
 * A multi-line text cell editor: a word-wrapping JTextArea in a borderless scroll pane becomes the
 * editor component of a DefaultCellEditor. Enter commits by firing the text area's action
 * listeners, among them the editor delegate, whose Swing action handler stops editing; Alt+Enter
 * inserts a newline, and Tab is left for the table to handle. The scroll pane starts an edit when
 * a plain typed letter or digit reaches it from elsewhere, by clearing the text area and passing
 * the key to it.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

public class TabularCellEditor_Multiline extends DefaultCellEditor
{

   private static final long serialVersionUID = 4735387816861080857L;

   public TabularCellEditor_Multiline()
   {
      // The JTextField given to super is replaced below by the scroll pane; its font is reused for
      // the text area.
      super(new JTextField());

      final MyTextArea textArea = new MyTextArea();
      textArea.setWrapStyleWord(true);
      textArea.setLineWrap(true);
      textArea.setFont(editorComponent.getFont());

      NotifyAction notifyAction = new NotifyAction();
      textArea.getActionMap().put("notify-field-accept", notifyAction);
      KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      // Enter is bound to the notify action, so it commits rather than inserting a newline.
      textArea.getInputMap().put(enter, "notify-field-accept");

      InsertLineBreakAction insertBreakAction = new InsertLineBreakAction();
      textArea.getActionMap().put(InsertLineBreakAction.insertLineBreak, insertBreakAction);
      KeyStroke altEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_MASK);
      // Alt+Enter takes over the newline insertion that Enter no longer does.
      textArea.getInputMap().put(altEnter, InsertLineBreakAction.insertLineBreak);

      JScrollPane scrollPane = new MyScrollPane(textArea);
      scrollPane.setBorder(null);
      // Replacing the protected editorComponent is what makes the table show the scroll pane.
      editorComponent = scrollPane;

      // This delegate replaces the one built for the JTextField, so values move to and from the
      // text area; a null value shows as empty text.
      delegate = new EditorDelegate()
      {
         private static final long serialVersionUID = 1601281308014594349L;

         public void setValue(Object value)
         {
            textArea.setText((value != null) ? value.toString() : "");
         }

         public Object getCellEditorValue()
         {
            return textArea.getText();
         }
      };
      // The delegate becomes an action listener of the text area, so Enter, through NotifyAction,
      // calls its actionPerformed and stops editing.
      textArea.addActionListener(delegate);
   }

   private static class NotifyAction extends AbstractAction
   {

      private static final long serialVersionUID = 8609460084080398818L;

      NotifyAction()
      {
         super("notify-field-accept");
      }

      public void actionPerformed(ActionEvent e)
      {
         // The event source must be a JTextArea; every ActionListener it holds receives the Enter
         // event.
         ActionListener[] actionListeners = ((JTextArea) e.getSource()).getListeners(ActionListener.class);
         for (ActionListener listener : actionListeners)
         {
            listener.actionPerformed(e);
         }
      }

   }

   /**
    * To insert a line break when alt+enter is pressed.
    * 
    */
   private static class InsertLineBreakAction extends DefaultEditorKit.InsertContentAction
   {
      private static final long serialVersionUID = -7252794934110506811L;
      public static final String insertLineBreak = "insert-line-break";

      public InsertLineBreakAction()
      {
         putValue(Action.NAME, insertLineBreak);
      }

      public void actionPerformed(ActionEvent e)
      {
         // InsertContentAction inserts the event's action command, so passing "\n" as the command
         // inserts a line break.
         super.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "\n")/* newline-string */);
      }
   };

   private static class MyTextArea extends JTextArea
   {

      private static final long serialVersionUID = -2171663302693591082L;

      public void addActionListener(ActionListener l)
      {
         // JTextArea has no action listener support of its own, so listeners are stored in
         // listenerList, where NotifyAction finds them.
         listenerList.add(ActionListener.class, l);
      }

      protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
      {
         if (ks.getKeyCode() == KeyEvent.VK_TAB)
         {
            // Returning false leaves Tab unconsumed here, so the table's own binding can act on
            // it.
            return false;
         }
         return super.processKeyBinding(ks, e, condition, pressed);
      }
   }

   private static class MyScrollPane extends JScrollPane
   {
      private static final long serialVersionUID = 1L;
      private MyTextArea _textArea;

      private MyScrollPane(MyTextArea textArea)
      {
         super(textArea);
         this._textArea = textArea;
      }

      protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
      {
         // Keys whose source is not the text area are the ones forwarded from the table to start
         // an edit.
         if (!(e.getSource() instanceof MyTextArea))
         {

            if (e.getID() != KeyEvent.KEY_TYPED)
            {
               return false;
            }

            char character = e.getKeyChar();
            if (!Character.isLetterOrDigit(character))
            {
               return false;
            }

            /*
             * Don't treat control- and alt- modified keys as aliases for starting editing. Otherwise, for example,
             * ctrl-c (copy) causes an editor to appear. Unfortunately, shift-modifed keys are treated the same as
             * unmodified keys.
             */
            if (e.isControlDown())
            {
               return false;
            }

            if (e.isAltDown())
            {
               return false;
            }

            // The area is cleared so the forwarded key starts fresh text instead of adding to the
            // cell's old value.
            this._textArea.setText("");
            this._textArea.setCaretPosition(0);
            this._textArea.requestFocusInWindow();
            // The text area's protected processKeyBinding is reachable because both classes are
            // nested in the same outer class.
            return this._textArea.processKeyBinding(ks, e, condition, pressed);
         }
         // Keys from the text area itself are left to the text area.
         return false;
      }
   }
}
