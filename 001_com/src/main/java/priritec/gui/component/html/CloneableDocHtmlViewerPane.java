/*
 * Provides an HTML viewer pane whose current document can be copied into a new document with the
 * same text, element tree and base URL. The nested editor kit makes each new document a
 * CloneableHtmlDocument. The pane's clone methods read the current document, build an empty one
 * through that kit and fill it with loadDocumentContentsClone. Body background access is passed on
 * to the current document. The methods cast getDocument() and getEditorKit() to these types, so
 * they need a CloneableHtmlDocument set and the kit returned by createEditorKit.
 */
package priritec.gui.component.html;

import java.awt.Color;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class CloneableDocHtmlViewerPane extends HtmlViewerPane {

   public static class ViewerEditorKit extends HTMLEditorKit {
      
      public ViewerEditorKit() {
         super();
      }

      @Override
      public Document createDefaultDocument() {
         StyleSheet theDocStyleSheet = null;
         
         theDocStyleSheet = new StyleSheet();
         // The kit's sheet is linked into a new sheet for each document, so its rules apply, but
         // rules later added to one document's sheet do not reach the kit or other documents.
         theDocStyleSheet.addStyleSheet(getStyleSheet());
         
         return createDefaultDocument(theDocStyleSheet);
      }

      public Document createDefaultDocument(StyleSheet theDocStyleSheet) {
         CloneableHtmlDocument theDocument = null;
         
         theDocument = new CloneableHtmlDocument(theDocStyleSheet);
         theDocument.setParser(getParser());
         // Load priority 4 and a threshold of 100 tokens are the same settings HTMLEditorKit gives
         // its own default documents.
         theDocument.setAsynchronousLoadPriority(4);
         theDocument.setTokenThreshold(100);
         
         return theDocument;
      }
   }
   
   

   public CloneableDocHtmlViewerPane() {
      super(false, null);
   }

   public CloneableDocHtmlViewerPane(boolean isEnabled) {
      super(isEnabled, null);
   }

   public CloneableDocHtmlViewerPane(boolean isEnabled, PageLoadObserver theLoadObserver) {
      super(isEnabled, theLoadObserver);
   }

   

   public CloneableHtmlDocument cloneDocument() {
      CloneableHtmlDocument    theOriginalDoc = (CloneableHtmlDocument)getDocument();
      StyleSheet               theCloneStyleSheet = theOriginalDoc.getStyleSheet();
      
      // The clone gets the original's StyleSheet object itself, not a new one, so style rules
      // added through either document show in both.
      return cloneDocument(theCloneStyleSheet, false);
   }
   
   public CloneableHtmlDocument cloneDocument(StyleSheet theCloneStyleSheet, boolean isToAddStyleSheetRules) {
      CloneableHtmlDocument   theOriginalDoc = (CloneableHtmlDocument)getDocument();
      CloneableHtmlDocument   theCloneDoc = null;      
      
      // When true, the original's rules are linked into the caller's sheet, which is changed in
      // place. With false, the caller's sheet is used as given.
      if (isToAddStyleSheetRules) {
         theCloneStyleSheet.addStyleSheet(theOriginalDoc.getStyleSheet());
      }
      
      theCloneDoc = (CloneableHtmlDocument)getViewerEditorKit().createDefaultDocument(theCloneStyleSheet);
      theCloneDoc.loadDocumentContentsClone(theOriginalDoc);
      
      return theCloneDoc;
   }
   
   
   public Color getBodyBackground() {
      return getBodyBackground((CloneableHtmlDocument)getDocument());
   }
   
   public void setDocumentToClone(HTMLDocument theOriginalDocument) {
      CloneableHtmlDocument theCloneDoc = null;
      
      // Unlike cloneDocument, the copy gets a fresh sheet holding the kit's rules from
      // createDefaultDocument(), not the original document's sheet.
      theCloneDoc = (CloneableHtmlDocument)getViewerEditorKit().createDefaultDocument();
      theCloneDoc.loadDocumentContentsClone(theOriginalDocument);
      
      // The pane shows the copy, not theOriginalDocument, so later edits to the original do not
      // reach the pane.
      setDocument(theCloneDoc);
   }
   
   
   @Override
   protected HTMLEditorKit createEditorKit() { 
      return new ViewerEditorKit();
   }
   
   /**
    * Passing null makes the document remove the body's BGCOLOR attribute rather than set a colour.
    */
   protected void removeBodyBackground() {
      ((CloneableHtmlDocument)getDocument()).setBodyBackground(null);
   }
   
   protected void setBodyBackground(Color theColor) {
      CloneableHtmlDocument theDocument = (CloneableHtmlDocument)getDocument();
      
      theDocument.setBodyBackground(theColor);
   }
      
   /**
    * The cast depends on createEditorKit returning a ViewerEditorKit.
    */
   private ViewerEditorKit getViewerEditorKit() {
      return (ViewerEditorKit)getEditorKit();
   }
   
   /**
    * Static form so a document that is not shown in this pane can be queried too.
    */
   public static Color getBodyBackground(CloneableHtmlDocument theDocument) {
      return theDocument.getBodyBackground();
   }
}
