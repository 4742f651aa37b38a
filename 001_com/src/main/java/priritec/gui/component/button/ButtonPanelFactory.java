package priritec.gui.component.button;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import priritec.gui.constant.ButtonConstant;

/** Fabriquant de panneaux de boutons pour dialogues.
  */

final public class ButtonPanelFactory {

// Class variable
public final static Dimension DEFAULT_DIALOG_BUTTON_SIZE = ButtonConstant.MEDIUM_BUTTON_SIZE;

//=============================================================================

/** Méthode ayant pour effet de créer un panneau de boutons pour dialogue non
  * resizable.
  * Les dimensions par défault sont respectées. Une ligne de deux boutons 
  * &laquo;Ok&raquo; et &laquo;Cancel&raquo; est créée.
  * @param theActionListener action associée au bouton
  */
public static AbstractButtonPanel buildDialogButtonPanel (ActionListener theActionListener) {
  // Gives the default "Ok" and "Cancel" labels at medium size in a fixed-width flow panel.
  return buildDialogButtonPanel (theActionListener, DEFAULT_DIALOG_BUTTON_SIZE,
                                 getDefaultDialogButtonLabels(), false);  
}
//.............................................................................
/** Méthode ayant pour effet de créer un panneau de boutons pour dialogue 
  * pouvant être resizable.
  * Les dimensions par défault sont respectées. Une ligne de deux boutons 
  * &laquo;Ok&raquo; et &laquo;Cancel&raquo; est créée.
  * @param theActionListener action associée au bouton
  * @param theResizableDialogFlag le dialogue est ajustable si cette valeur est 
  * <b>true</b>. Le panneau est rectangulaire.
  */
public static AbstractButtonPanel buildDialogButtonPanel (ActionListener theActionListener,
                                                          boolean theResizableDialogFlag) {
  return buildDialogButtonPanel (theActionListener, DEFAULT_DIALOG_BUTTON_SIZE,
                                 getDefaultDialogButtonLabels(), 
                                 theResizableDialogFlag);  
}
//.............................................................................
/** Méthode ayant pour effet de créer un panneau de boutons pour dialogue 
  * pouvant être resizable.
  * Les dimensions par défault sont respectées. Une ligne de deux boutons 
  * &laquo;Ok&raquo; et &laquo;Cancel&raquo; est créée.
  * @param theActionListener action associée au bouton
  * @param theOkButtonLabel décorum du bouton Ok.
  * @param theResizableDialogFlag le dialogue est ajustable si cette valeur est 
  * <b>true</b>. Le panneau est rectangulaire.
  */
public static AbstractButtonPanel buildDialogButtonPanel (ActionListener theActionListener,
                                                          String theOkButtonLabel,
                                                          boolean theResizableDialogFlag) {
  return buildDialogButtonPanel (theActionListener, DEFAULT_DIALOG_BUTTON_SIZE,
                                 getDefaultDialogButtonLabels(theOkButtonLabel), 
                                 theResizableDialogFlag);  
}
//.............................................................................
/** Méthode ayant pour effet de créer un panneau de boutons pour dialogue.
  * @param theActionListener action associée au bouton
  * @param theButtonSize dimensions des boutons
  * @param theResizableDialogFlag le dialogue est ajustable si cette valeur est 
  * <b>true</b>. Le panneau est rectangulaire.
  */
public static AbstractButtonPanel buildDialogButtonPanel (ActionListener theActionListener,
                                                          Dimension theButtonSize,
                                                          boolean theResizableDialogFlag) {
  return buildDialogButtonPanel (theActionListener, theButtonSize,
                                 getDefaultDialogButtonLabels(), 
                                 theResizableDialogFlag);  
}
//.............................................................................
/** Méthode ayant pour effet de créer un panneau de boutons pour dialogue.
  * @param theActionListener action associée au bouton
  * @param theButtonSize dimensions des boutons
  * @param theOkButtonLabel décorum du bouton Ok
  * @param theResizableDialogFlag le dialogue est ajustable si cette valeur est 
  * <b>true</b>. Le panneau est rectangulaire.
  */
public static AbstractButtonPanel buildDialogButtonPanel (ActionListener theActionListener,
                                                          Dimension theButtonSize,
                                                          String theOkButtonLabel,
                                                          boolean theResizableDialogFlag) {
  return buildDialogButtonPanel (theActionListener, theButtonSize,
                                 getDefaultDialogButtonLabels(theOkButtonLabel), 
                                 theResizableDialogFlag);  
}
//.............................................................................
/** Méthode ayant pour effet de créer un panneau de boutons pour dialogue non
  * resizable.
  * Les dimensions par défault sont respectées.
  * @param theActionListener action associée au bouton
  * @param theOkFlag inclusion du bouton &laquo;Ok&raquo;.
  * @param theCancelFlag inclusion du bouton &laquo;Cancel&raquo;.
  * @param theApplyFlag inclusion du bouton &laquo;Apply&raquo;.
  */
public static AbstractButtonPanel buildDialogButtonPanel (ActionListener theActionListener,
                                                          boolean theOkFlag,
                                                          boolean theCancelFlag,
                                                          boolean theApplyFlag) {
  // The labels always come in the order Ok, Cancel, Apply, whatever flags are set.
  String[] theLabelList = null;
  theLabelList = getStandardDialogButtonLabels (theOkFlag, theCancelFlag, 
                                                theApplyFlag);
  return buildDialogButtonPanel (theActionListener, DEFAULT_DIALOG_BUTTON_SIZE,
                                 theLabelList, false);   
} 
//.............................................................................
/** Méthode ayant pour effet de créer un panneau de boutons pour dialogue pouvant
  * être resizable.
  * Les dimensions par défault sont respectées.
  * @param theActionListener action associée au bouton
  * @param theOkFlag inclusion du bouton &laquo;Ok&raquo;.
  * @param theCancelFlag inclusion du bouton &laquo;Cancel&raquo;.
  * @param theApplyFlag inclusion du bouton &laquo;Apply&raquo;.
  * @param theResizableDialogFlag le dialogue est ajustable si cette valeur est 
  * <b>true</b>. Le panneau est rectangulaire.
  */
public static AbstractButtonPanel buildDialogButtonPanel (ActionListener theActionListener,
                                                          boolean theOkFlag,
                                                          boolean theCancelFlag,
                                                          boolean theApplyFlag,
                                                          boolean theResizableDialogFlag) {
  String[] theLabelList = null;
  theLabelList = getStandardDialogButtonLabels (theOkFlag, theCancelFlag, 
                                                theApplyFlag);
  return buildDialogButtonPanel (theActionListener, DEFAULT_DIALOG_BUTTON_SIZE,
                                 theLabelList, theResizableDialogFlag);   
} 
//.............................................................................
/** Méthode ayant pour effet de créer un panneau de boutons pour dialogue pouvant
  * être resizable.
  * @param theActionListener action associée au bouton
  * @param theButtonSize dimensions des boutons
  * @param theOkFlag inclusion du bouton &laquo;Ok&raquo;.
  * @param theCancelFlag inclusion du bouton &laquo;Cancel&raquo;.
  * @param theApplyFlag inclusion du bouton &laquo;Apply&raquo;.
  * @param theResizableDialogFlag le dialogue est ajustable si cette valeur est 
  * <b>true</b>. Le panneau est rectangulaire.
  */
public static AbstractButtonPanel buildDialogButtonPanel (ActionListener theActionListener,
                                                          Dimension theButtonSize,
                                                          boolean theOkFlag,
                                                          boolean theCancelFlag,
                                                          boolean theApplyFlag,
                                                          boolean theResizableDialogFlag) {
  String[] theLabelList = null;
  theLabelList = getStandardDialogButtonLabels (theOkFlag, theCancelFlag, 
                                                theApplyFlag);
  return buildDialogButtonPanel (theActionListener, theButtonSize,
                                 theLabelList, theResizableDialogFlag);   
} 
//.............................................................................
/** Méthode ayant pour effet de créer un panneau de boutons pour dialogue.
  * @param theActionListener action associée au bouton
  * @param theButtonSize dimension commune aux boutons
  * @param theButtonDecorumList décorum des boutons par ligne
  * @param theResizableDialogFlag le dialogue est ajustable si cette valeur est 
  * <b>true</b>. Le panneau est rectangulaire.
  */
public static AbstractButtonPanel buildDialogButtonPanel (ActionListener theActionListener,
                                                          Dimension theButtonSize,
                                                          String[] theButtonDecorumList,
                                                          boolean theResizableDialogFlag) {
  // The resizable case uses a box with glue so the buttons stay centred as the width changes;
  // otherwise a centred FlowLayout is used.
  if (theResizableDialogFlag)
      return  new HorizontalBoxButtonPanel (theActionListener, theButtonDecorumList,
                                            theButtonSize);
  return new HorizontalButtonPanel (theActionListener, theButtonDecorumList,
                                    theButtonSize);
}
//.............................................................................
// Label list for standard dialog buttons.
private static String[] getDefaultDialogButtonLabels () {
  return new String[] {"Ok", "Cancel"};  
}
//.............................................................................
// Label list for standard dialog buttons.
private static String[] getDefaultDialogButtonLabels (String theOkButtonLabel) {
  return new String[] {theOkButtonLabel, "Cancel"};  
}
//.............................................................................
// Label list for standard dialog buttons.
private static String[] getStandardDialogButtonLabels (boolean theOkFlag,
                                                       boolean theCancelFlag,
                                                       boolean theApplyFlag) {
  // First pass counts the selected buttons to size the array; second pass fills it in order. With
  // all flags false the result is an empty array and the panel has no buttons.
  int theButtonCount = 0;
  String[] theLabelList = null;
  if (theOkFlag) theButtonCount++;
  if (theCancelFlag) theButtonCount++;
  if (theApplyFlag) theButtonCount++;
  theLabelList = new String[theButtonCount];
  // The counter is reset here so it can serve as the write index.
  theButtonCount = 0;
  if (theOkFlag) theLabelList[theButtonCount++] = "Ok";
  if (theCancelFlag) theLabelList[theButtonCount++] = "Cancel";
  if (theApplyFlag) theLabelList[theButtonCount++] = "Apply";
  return theLabelList;
}
}
