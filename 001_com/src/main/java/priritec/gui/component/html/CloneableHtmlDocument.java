/*
 * Extends HTMLDocument so that another HTML document's content can be copied into this one, and
 * the body's background colour can be read and changed. Copying inserts the original's full text,
 * then recursively rebuilds each branch and leaf with the original's attributes and offsets, and
 * swaps that tree in under the root. The colour methods take the body as the root's second child
 * and work on its BGCOLOR attribute. Setting a colour also fires change and undoable-edit events.
 * Both the copy and the colour change hold the write lock while they alter the document.
 */
package priritec.gui.component.html;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import priritec.system.manage.BasicApplicationManager;
import priritec.system.utility.ColorUtility;

public class CloneableHtmlDocument extends HTMLDocument {

   public CloneableHtmlDocument(StyleSheet theStyleSheet) {
      super(theStyleSheet);
   }

   /**
    * Same result as constructing with the sheet alone and then calling loadDocumentContentsClone.
    */
   public CloneableHtmlDocument(StyleSheet theStyleSheet, HTMLDocument theOriginalDocument) {
      super(theStyleSheet);
      
      loadDocumentContentsClone(theOriginalDocument);
   }
   
   
   public void loadDocumentContentsClone(HTMLDocument theOriginalDocument) {
      AbstractDocument.BranchElement theRoot = null;
      Element                 theOriginalRoot = theOriginalDocument.getDefaultRootElement();
      Element[]               theClonedChildList = null;
      String                  theText = null;
      
      theRoot = (AbstractDocument.BranchElement)getDefaultRootElement();
      // Sized from the original root's child count; the cast needs that root to be an HTMLDocument
      // block element.
      theClonedChildList = new Element[((HTMLDocument.BlockElement)theOriginalRoot).getChildCount()];
      
      try {
         writeLock();
         setBase(theOriginalDocument.getBase());

         theText = theOriginalDocument.getText(0, theOriginalDocument.getLength());
         // The text goes in at offset 0 so each offset here matches the original's, which the
         // cloned leaves need because they reuse the original start and end offsets.
         insertString(0, theText, null);

         for (int ii=0; ii<theClonedChildList.length; ii++) {
            theClonedChildList[ii] = cloneElement(theRoot, theOriginalRoot.getElement(ii));
         }
         
         // Replacing every current child of the root drops the elements that insertString built,
         // leaving only the cloned tree.
         theRoot.replace(0, theRoot.getElementCount(), theClonedChildList);
         
      } catch (Throwable theEx) {
         // Any failure, such as a BadLocationException from getText, goes to
         // BasicApplicationManager.handleError instead of being thrown to the caller.
         BasicApplicationManager.handleError(theEx, false);
         
      } finally {
         // Unlocking in finally releases the write lock even after a failure.
         writeUnlock();
      }
   }
   
   protected Color getBodyBackground() {
      MutableAttributeSet     theAttributeSet = null;
      Element                 theBodyElement = null;
      Color                   theBodyColor = null;
      String                  theBodyColorString = null;
      
      theBodyElement = getBodyElement();
      // getElement(1) is null when the root has fewer than two children, and the name check skips
      // a second child that is not BODY; either way the result is null.
      if ((theBodyElement != null) && (theBodyElement.getName().equalsIgnoreCase(HTML.Tag.BODY.toString()))) {
         theAttributeSet = (MutableAttributeSet)theBodyElement.getAttributes();
         theBodyColorString = (String)theAttributeSet.getAttribute(HTML.Attribute.BGCOLOR);
         if (theBodyColorString != null) {
            // Only "#RRGGBB" values are parsed; any other form yields null...
            if ((theBodyColorString.length() == 7) && (theBodyColorString.charAt(0) == '#')) {
               // Example: "#1A2B3C" passes both checks and "1A2B3C" is parsed; "red" or "#ABC"
               // fails and the method returns null.
               theBodyColor = ColorUtility.fromHexString(theBodyColorString.substring(1));
            }
         }
      }
      
      return theBodyColor;
   }

   protected void setBodyBackground(Color theColor) {
      MutableAttributeSet     theAttributeSet = null;
      Element                 theBodyElement = null;
      boolean                 isLocked = false;
      
      try {
         theBodyElement = getBodyElement();
         if ((theBodyElement != null) && (theBodyElement.getName().equalsIgnoreCase(HTML.Tag.BODY.toString()))) {
            
            theAttributeSet = (MutableAttributeSet)theBodyElement.getAttributes();
            
            // The lock is taken only after the body is found, and isLocked makes the finally block
            // unlock only in that case.
            writeLock();
            isLocked = true;
   
            if (theColor != null) {
               // Example: if toHexString returns "1A2B3C", the stored value is "#1A2B3C", the form
               // getBodyBackground parses back.
               theAttributeSet.addAttribute(HTML.Attribute.BGCOLOR, '#'+ColorUtility.toHexString(theColor));
               
            } else {
               theAttributeSet.removeAttribute(HTML.Attribute.BGCOLOR);
            }
            
            // Changing the attribute set in place sends no notice, so listeners and views are told
            // here.
            fireEventsForElementChange(theBodyElement);
         }
         
      } finally {
         if (isLocked) {
            writeUnlock();
         }
      }
   }
   
   

   /**
    * Rebuilds one element of the original in this document under the given parent. A branch takes
    * the original's attributes, its children are cloned with the new branch as their parent, and
    * then all are added in one replace call. A leaf is created over the same offset range as the
    * original.
    */
   private Element cloneElement(Element theClonedParent, Element theElementToBeCloned) {
      Element           theElementClone = null;
      Element[]         theChildren = null;
      
      if (!theElementToBeCloned.isLeaf()) {
         theElementClone = createBranchElement(theClonedParent, theElementToBeCloned.getAttributes());
         theChildren = new Element[theElementToBeCloned.getElementCount()];
         
         for (int ii=0; ii<theChildren.length; ii++) {
            theChildren[ii] = cloneElement(theElementClone, theElementToBeCloned.getElement(ii));
         }
         
         ((AbstractDocument.BranchElement)theElementClone).replace(0, 0, theChildren);
         
         return theElementClone;
         
      } else {
       
         // These offsets point into this document's own text, which is why the original's text
         // must already be inserted.
         theElementClone = createLeafElement(theClonedParent, theElementToBeCloned.getAttributes(),
                                             theElementToBeCloned.getStartOffset(), theElementToBeCloned.getEndOffset());
         
         return theElementClone;
      }
   }

   private void fireEventsForElementChange(Element theChangedElement) {
      int                     theStartOffset = theChangedElement.getStartOffset();
      // Example: a body from offset 5 to offset 120 gives a CHANGE event of length 115.
      int                     theLength  = theChangedElement.getEndOffset()-theStartOffset;
      AbstractDocument.DefaultDocumentEvent theDocEvent = null;
      
      
      theDocEvent = new AbstractDocument.DefaultDocumentEvent(theStartOffset, theLength, DocumentEvent.EventType.CHANGE);
      fireChangedUpdate(theDocEvent);
      // The same event also goes to undoable-edit listeners as an edit of this document.
      fireUndoableEditUpdate(new UndoableEditEvent(this, theDocEvent));
   }
   
   private Element getBodyElement() {
      // Index 1 is where the body sits when the root's first child is the head.
      return getDefaultRootElement().getElement(1);
   }
}
