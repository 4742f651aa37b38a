/*
 * Specializes the text input panel for the standard JobName print attribute. It passes the
 * superclass the attribute class, a label width and a column count, which is 20 unless given.
 * createAttribute wraps the entered text in a JobName.
 */
package jpdf.gui.controller;

import java.util.Locale;

import javax.print.attribute.TextSyntax;
import javax.print.attribute.standard.JobName;

import jpdf.manage.ResourceAdministrator;

public class JobNameInputPanel extends AbstractTextInputPanel{

   // Constructor-------------------------------------------------
   public JobNameInputPanel(int theLabelWidth){
      this("Job Name", theLabelWidth, 20);
   }
   public JobNameInputPanel(Locale theLocale, int theLabelWidth){
      this(ResourceAdministrator.getLocalizedString("label.jobname"), theLabelWidth, 20);
   }
   public JobNameInputPanel(int theLabelWidth, int theTextFieldColumns){
      this("Job Name", theLabelWidth, theTextFieldColumns);
   }
   public JobNameInputPanel(String theTitle, int theLabelWidth){
      this(theTitle, theLabelWidth, 20);
   }
   public JobNameInputPanel(Locale theLocale, int theLabelWidth, int theTextFieldColumns){
      this(ResourceAdministrator.getLocalizedString("label.jobname"), theLabelWidth, theTextFieldColumns);
   }
   public JobNameInputPanel(String theTitle, int theLabelWidth, int theTextFieldColumns){
      super(theTitle, theLabelWidth, JobName.class, theTextFieldColumns);
   }

   // initializing------------------------------------------------
   protected TextSyntax createAttribute(String theJobName){
      // A null locale makes JobName use the default locale.
      return (new JobName(theJobName, null));
   }
}
