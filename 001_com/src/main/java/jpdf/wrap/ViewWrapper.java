/*
 * ViewWrapper stands in the view tree for a target View of the same element and forwards every
 * overridden call to it: layout spans, breaking, painting, model and view mapping, document
 * updates and the child list. Its parent and container are set on the wrapper by the view tree and
 * are not passed to the target. A subclass changes one aspect by overriding the matching method
 * and calling the target itself.
 */
package jpdf.wrap;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
* A <code>View</code> which is wrapped around a target <code>View</code> of
* the same element and delegates the layout, painting and model/view
* mapping to it.  The place of the wrapper in the view hierarchy (its
* parent and container) is its own.  Subclasses change single aspects of
* the target view.
*/
public class ViewWrapper extends View {

  /**
  * The wrapped view.
  */
  protected final View TARGET_VIEW;

  /**
  * Creates a wrapper around a <code>View</code>.
  *
  * @param theTargetView The view to wrap.
  */
  public ViewWrapper(View theTargetView) {
    // The wrapper takes the target's element, so getElement and getDocument answer as for the
    // target; a null target fails here with a NullPointerException.
    super(theTargetView.getElement());
    TARGET_VIEW = theTargetView;
  }//constructor

  /**
   * The fragment comes straight from the target and is not wrapped, so a subclass's changes do not
   * apply to it.
   */
  @Override
  public View breakView(int theAxis, int theOffset, float thePos, float theLength) {
    return TARGET_VIEW.breakView(theAxis, theOffset, thePos, theLength);
  }//breakView

  /**
   * Document updates are passed with the wrapper's allocation, so the target lays itself out in
   * the space given to the wrapper.
   */
  @Override
  public void changedUpdate(DocumentEvent theEvent, Shape theAllocation, ViewFactory theFactory) {
    TARGET_VIEW.changedUpdate(theEvent, theAllocation, theFactory);
  }//changedUpdate

  @Override
  public View createFragment(int theStartOffset, int theEndOffset) {
    // Like breakView, this returns the target's own fragment without a wrapper around it.
    return TARGET_VIEW.createFragment(theStartOffset, theEndOffset);
  }//createFragment

  @Override
  public float getAlignment(int theAxis) {
    return TARGET_VIEW.getAlignment(theAxis);
  }//getAlignment

  /**
   * Attributes come from the target, so a target that resolves styles itself reports those rather
   * than the bare element attributes.
   */
  @Override
  public AttributeSet getAttributes() {
    return TARGET_VIEW.getAttributes();
  }//getAttributes

  @Override
  public int getBreakWeight(int theAxis, float thePos, float theLength) {
    return TARGET_VIEW.getBreakWeight(theAxis, thePos, theLength);
  }//getBreakWeight

  @Override
  public Shape getChildAllocation(int theIndex, Shape theAllocation) {
    return TARGET_VIEW.getChildAllocation(theIndex, theAllocation);
  }//getChildAllocation

  /**
   * When the target is a fragment, its offsets cover only that fragment and not the whole element.
   */
  @Override
  public int getEndOffset() {
    return TARGET_VIEW.getEndOffset();
  }//getEndOffset

  @Override
  public float getMaximumSpan(int theAxis) {
    return TARGET_VIEW.getMaximumSpan(theAxis);
  }//getMaximumSpan

  @Override
  public float getMinimumSpan(int theAxis) {
    return TARGET_VIEW.getMinimumSpan(theAxis);
  }//getMinimumSpan

  @Override
  public int getNextVisualPositionFrom(int thePos, Position.Bias theBias, Shape theAllocation,
                                       int theDirection, Position.Bias[] theBiasReturn)
                                       throws BadLocationException {
    return TARGET_VIEW.getNextVisualPositionFrom(thePos, theBias, theAllocation, theDirection, theBiasReturn);
  }//getNextVisualPositionFrom

  @Override
  public float getPreferredSpan(int theAxis) {
    // The spans that the parent lays out by are the target's, so the wrapper takes up exactly the
    // space the target would.
    return TARGET_VIEW.getPreferredSpan(theAxis);
  }//getPreferredSpan

  @Override
  public int getResizeWeight(int theAxis) {
    return TARGET_VIEW.getResizeWeight(theAxis);
  }//getResizeWeight

  @Override
  public int getStartOffset() {
    return TARGET_VIEW.getStartOffset();
  }//getStartOffset

  @Override
  public String getToolTipText(float theX, float theY, Shape theAllocation) {
    return TARGET_VIEW.getToolTipText(theX, theY, theAllocation);
  }//getToolTipText

  /**
   * The children are the target's own, and this wrapper does not change their parent.
   */
  @Override
  public View getView(int theIndex) {
    return TARGET_VIEW.getView(theIndex);
  }//getView

  @Override
  public int getViewCount() {
    return TARGET_VIEW.getViewCount();
  }//getViewCount

  @Override
  public int getViewIndex(int thePos, Position.Bias theBias) {
    // The index refers to the target's child list, matching getView and getViewCount.
    return TARGET_VIEW.getViewIndex(thePos, theBias);
  }//getViewIndex

  @Override
  public void insertUpdate(DocumentEvent theEvent, Shape theAllocation, ViewFactory theFactory) {
    TARGET_VIEW.insertUpdate(theEvent, theAllocation, theFactory);
  }//insertUpdate

  @Override
  public boolean isVisible() {
    return TARGET_VIEW.isVisible();
  }//isVisible

  @Override
  public Shape modelToView(int thePos, Shape theAllocation, Position.Bias theBias)
                           throws BadLocationException {
    // A BadLocationException thrown by the target is passed to the caller unchanged.
    return TARGET_VIEW.modelToView(thePos, theAllocation, theBias);
  }//modelToView

  @Override
  public Shape modelToView(int theStartPos, Position.Bias theStartBias, int theEndPos,
                           Position.Bias theEndBias, Shape theAllocation) throws BadLocationException {
    return TARGET_VIEW.modelToView(theStartPos, theStartBias, theEndPos, theEndBias, theAllocation);
  }//modelToView

  @Override
  public void paint(Graphics theGraphics, Shape theAllocation) {
    // The graphics and allocation are passed as given, so a subclass that paints differently
    // overrides this method.
    TARGET_VIEW.paint(theGraphics, theAllocation);
  }//paint

  @Override
  public void removeUpdate(DocumentEvent theEvent, Shape theAllocation, ViewFactory theFactory) {
    TARGET_VIEW.removeUpdate(theEvent, theAllocation, theFactory);
  }//removeUpdate

  @Override
  public void setSize(float theWidth, float theHeight) {
    // Only the target is sized, so its layout follows each size the parent gives the wrapper.
    TARGET_VIEW.setSize(theWidth, theHeight);
  }//setSize

  @Override
  public int viewToModel(float theX, float theY, Shape theAllocation, Position.Bias[] theBiasReturn) {
    // The target fills theBiasReturn, so the caller sees the target's bias for the returned
    // offset.
    return TARGET_VIEW.viewToModel(theX, theY, theAllocation, theBiasReturn);
  }//viewToModel

}//class ViewWrapper
