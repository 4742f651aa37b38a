/*
 * Wraps a JSpinner so callers can reach its formatted text field directly, format the current
 * value, parse typed text without committing it, and move focus to the editor. A look-and-feel
 * flag, read once at class load, decides whether a disabled editor field becomes transparent with
 * black text. setEnabled applies that flag on every change, and construction runs it once as
 * enabled. BeepField is a formatted field built from another field's settings that gives error
 * feedback when a commit fails.
 */
package priritec.gui.component.spinner;

import java.awt.Color;
import java.awt.Font;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.UIManager;

public class ValueSpinner extends JSpinner
{

   /**
    * True only when the UIManager entry is Boolean.TRUE; a missing entry or any other value leaves
    * it false.
    */
   protected static final boolean TRANSAPARENT_DISABLED_FIELD = Boolean.TRUE.equals(UIManager.get("ValueSpinner.disabledTransparent"));
   
   public static class BeepField extends  JFormattedTextField
   {
      public BeepField(JFormattedTextField theOriginalField)
      {
         setValue(theOriginalField.getValue());
         setEditable(theOriginalField.isEditable());
         setFormatterFactory(theOriginalField.getFormatterFactory());
         setHorizontalAlignment(RIGHT);
         setColumns(theOriginalField.getColumns());
         Font theFont = theOriginalField.getFont();
         setFont(theFont.deriveFont(theFont.getStyle()));
      }
   
      
      public void commitEdit() throws ParseException
      {
         try { super.commitEdit(); }
         catch (ParseException theEx)
         {
            UIManager.getLookAndFeel().provideErrorFeedback(this);
            throw theEx;
         }
      }
   
      
   }
   
   
  public ValueSpinner(SpinnerModel theModel)
  {
     super(theModel);
     initializeContents();
  }
  
  
  public JFormattedTextField getEditorField()
  {
     // Requires the editor to be a DefaultEditor; any other editor makes this cast throw
     // ClassCastException.
     return(((DefaultEditor) getEditor()).getTextField());
  }
  

  public String getFormattedValueString()
  {
     JFormattedTextField.AbstractFormatter theFormatter = 
        getEditorField().getFormatter();
     String theValueString = null;
     
     try
     {
        theValueString = theFormatter.valueToString(getValue());
     }
     catch (Exception theEx)
     {
        // Any formatter failure, including a missing formatter, yields an empty string rather than
        // an exception.
        theValueString = "";
     }
     
     return(theValueString);
  }
  
  
  public Object getInputValueObject()
  {
     JFormattedTextField theEditorField = getEditorField();
     JFormattedTextField.AbstractFormatter theFormatter = 
        theEditorField.getFormatter();
     Object theValueObject = null;
     
     try
     {  
        // Parses the raw text without committing it, so the spinner value stays unchanged; null is
        // returned if parsing fails.
        theValueObject = theFormatter.stringToValue(theEditorField.getText());
     }
     catch (Exception theEx)
     { /* ignore */}
     
     return(theValueObject);
  }
  

  public void requestFocus()
  {
     getEditorField().requestFocus();
  }
  

  public void setEnabled(boolean isEnabled)
  {
     JFormattedTextField theEditorField = getEditorField();
 
     // Black is set before disabling so the text stays readable once the field stops painting its
     // background.
     if (TRANSAPARENT_DISABLED_FIELD && !isEnabled)
     { theEditorField.setDisabledTextColor(Color.BLACK); }
     super.setEnabled(isEnabled);
     if (TRANSAPARENT_DISABLED_FIELD)
     { theEditorField.setOpaque(isEnabled); }
  }
  
  
  private void initializeContents()
  {
     JFormattedTextField theEditorField = getEditorField();
     
     setEnabled(true);
     if (TRANSAPARENT_DISABLED_FIELD)
     { theEditorField.setDisabledTextColor(Color.BLACK); }
  }

}
