/*
 * Colours hyperlinks in an HTML text pane as the pointer enters or leaves them, and hands clicked
 * link targets to a subclass. hyperlinkUpdate gets each event from the pane: an activation goes to
 * processClickedLinkUrl, while any other event recolours the link's source element red or blue by
 * setting character attributes on its document. The two attribute sets are static, built once in
 * the static block and shared by every instance.
 */
package priritec.gui.component.html;

import java.awt.Color;
import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public abstract class AbstractHtmlLinkListener implements HyperlinkListener {

   private static final SimpleAttributeSet RED_ATTRIBUTE_SET = new SimpleAttributeSet();
   private static final SimpleAttributeSet BLUE_ATTRIBUTE_SET = new SimpleAttributeSet();
   
   static {
      StyleConstants.setForeground(RED_ATTRIBUTE_SET, Color.RED);
      StyleConstants.setForeground(BLUE_ATTRIBUTE_SET, Color.BLUE);
   }
   

   /**
    * Process link URL when clicked by the user. 
    * Subclasses must implement this behaviour.
    */
   protected abstract void processClickedLinkUrl(URL theClickedLinkUrl);
   


   @Override
   public void hyperlinkUpdate(HyperlinkEvent theEvent) {
      
      AbstractDocument.AbstractElement theElement = null;
      HyperlinkEvent.EventType         theEventType = theEvent.getEventType();
      DefaultStyledDocument            theDocument = null;
      SimpleAttributeSet               theLinkAttributeSet = null;
      URL                              theLinkUrl = null;
      int                              theStartOffset = 0;
      int                              theLength = 0;

      
      // The source element is cast before the event type is checked, so every event, clicks
      // included, needs an AbstractElement as its source.
      theElement = (AbstractDocument.AbstractElement)theEvent.getSourceElement(); 
      
      if (theEventType == HyperlinkEvent.EventType.ACTIVATED) {
         // Link clicked event: hand the link target URL to the subclass...
         
         processClickedLinkUrl(theEvent.getURL());
         
      } else {
         // Not a link click:
         // ENTERED: change character attributes to red;
         // EXITED: change character attributes to blue.

         theDocument = (DefaultStyledDocument)theElement.getDocument();
         // HTMLDocument extends DefaultStyledDocument, so the cast on the line above holds for
         // documents of an HTML pane.
         theStartOffset = theElement.getStartOffset();
         // Example: an element with start offset 10 and end offset 15 gives 15 - 10 + 1 = 6
         // characters.
         theLength = theElement.getEndOffset()-theStartOffset+1;
         // Any event other than ENTERED, not only EXITED, picks blue.
         theLinkAttributeSet = (theEventType == HyperlinkEvent.EventType.ENTERED? RED_ATTRIBUTE_SET : BLUE_ATTRIBUTE_SET);

         // The false argument merges the colour into the existing character attributes instead of
         // replacing them, so other link styling is kept.
         theDocument.setCharacterAttributes(theStartOffset, theLength, theLinkAttributeSet, false);
      }
   }
}
