/*
 * Attaches choreography labels to node realizers, edits them, and registers the label
 * configuration they use. A static block stores a configuration map, extended with an l instance
 * for y.J.Y.E, under CONFIGURATION when the class loads. Every public mutator first maps the given
 * realizer to its owner with resolveOwner, then applies the change recursively: a y.J.R is walked
 * through each of its realizerCount() sub-realizers, and any other realizer is changed directly.
 * Label-based methods find the label's index by identity and reuse that index on every
 * sub-realizer, so all of them must hold their labels in the same order.
 */
package com.syvoto.yfiles.A.A;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import y.J.aB;
import y.J.gA;

/**
 * Helper class for the labels of choreographies.
 */
public class ChoreographyLabels
{
  /**
   * Key under which the static block registers its map; every label added here receives it through
   * setConfiguration.
   */
  private static final String CONFIGURATION = "CHOREOGRAPHY_LABEL_CONFIGURATION";

  static { // create and register model and factory
    // Runs once at class load: the map returned by factory.Ă() gets an entry for y.J.Y.E and is
    // stored back under CONFIGURATION with factory.ā.
    y.J.Y.A_2 factory = aB.getFactory();
    Map configMap = factory.Ă();
    configMap.put(y.J.Y.E.class, new l());
    factory.ā(CONFIGURATION, configMap);
  }


  /* statics only */
  private ChoreographyLabels(){
    super();
  }
  
  /**
   * For a realizer attached to a node, returns the realizer that the node's graph yields through
   * Ģ, so changes reach that one instead of the passed instance; a realizer without a node is
   * returned unchanged. The cast assumes the node's graph is a gA and throws ClassCastException
   * otherwise.
   */
  private static y.J.LA resolveOwner(final y.J.LA realizer){
    y.A.V owner = realizer.getNode();
    return owner != null ?
            ((gA)owner.getGraph()).Ģ(owner) : realizer;
  }

  /**
   * Adds a label with the given text.
   */
  public static void setText(final y.J.LA realizer, final String txt) {
    applyText(resolveOwner(realizer), txt);
  }

  private static void applyText(final y.J.LA realizer, final String txt){
    if (!(realizer instanceof y.J.R)) {
      
      // Auto-bounds are switched off while the label is inserted and the size adjusted, and the
      // finally block turns them back on even when an exception escapes; they are only re-enabled
      // if they were enabled on entry, so a disabled feature stays disabled.
      final y.J.A.B_2 autoBounds = realizer.getAutoBoundsFeature();
      final boolean autoBoundsEnabled = autoBounds != null && autoBounds.isAutoBoundsEnabled();
      if (autoBoundsEnabled) {
        autoBounds.setAutoBoundsEnabled(false);
      }
      try{
        // The position passed to $A.Ă comes from choosePosition (3 or 2); updateMinimumSize runs
        // only after the label's text and configuration are set.
        aB label = $A.Ă(realizer, choosePosition(realizer));
        label.setText(txt);
        label.setConfiguration(CONFIGURATION);        
        updateMinimumSize(realizer);
      } finally {
        if (autoBoundsEnabled) {
          autoBounds.setAutoBoundsEnabled(true);
        }
      }
      
    } else {
      
      y.J.R multi = (y.J.R)realizer;
      for (int i = 0; i < multi.realizerCount(); i++) {
        applyText(multi.getRealizer(i), txt);
      }
      
    }
  }

  /**
   * Adds a new label at the given location to the given realizer.
   */
  public static void ā(final y.J.LA realizer,
                              final byte location, final String txt, final Color backColor){
    applyLabel(resolveOwner(realizer), location, txt, backColor);
  }
  
  /**
   * Same flow as applyText, but the caller picks the location byte, and the label also gets
   * vertical text position 1 and the given background color.
   */
  private static void applyLabel(final y.J.LA realizer, final byte location, final String txt, final Color backColor){
    if (!(realizer instanceof y.J.R)) {
      
      final y.J.A.B_2 autoBounds = realizer.getAutoBoundsFeature();
      final boolean autoBoundsEnabled = autoBounds != null && autoBounds.isAutoBoundsEnabled();
      if (autoBoundsEnabled) {
        autoBounds.setAutoBoundsEnabled(false);
      }
      try{
        aB lg = $A.ă(realizer, location);
        lg.setText(txt);
        lg.setVerticalTextPosition((byte) 1);
        lg.setBackgroundColor(backColor);
        lg.setConfiguration(CONFIGURATION);
        updateMinimumSize(realizer);
      } finally {
        if (autoBoundsEnabled) {
          autoBounds.setAutoBoundsEnabled(true);
        }
      }
      
    } else {
      
      y.J.R multi = (y.J.R)realizer;
      for (int i = 0; i < multi.realizerCount(); i++) {
        applyLabel(multi.getRealizer(i), location, txt, backColor);
      }
      
    }
  }

  

  /**
   * Only grows the realizer: each dimension becomes the larger of its current value and the
   * minimum, so a size of 50x60 with a minimum of 80x40 becomes 80x60. Nothing happens when there
   * is no size-constraint provider or it reports no minimum.
   */
  private static void updateMinimumSize(final y.J.LA realizer)
  {
    y.J.F scp = realizer.getSizeConstraintProvider();
    if (scp != null){
      y.I.K minSize = scp.getMinimumSize();
      if (minSize != null){
        realizer.setSize(
          Math.max(realizer.getWidth(), minSize.ʴ),
          Math.max(realizer.getHeight(), minSize.ʳ));
      }
    }
  }

  private static byte choosePosition(final y.J.LA realizer)
  {    
    byte position;
    // Position 3 when AA.ă holds for the value x.č derives from the realizer, otherwise 2.
    if (AA.ă(x.č(realizer))){
      position = 3;
    } else {
      position = 2;
    }
    return position;
  }


  /**
   * Sets the text for the given (floating) label.
   */
  public static void ā(final aB label, final String txt){
    // The label's index is found by reference comparison; if the label is not among its realizer's
    // labels, the loop ends without any change. The found index is then applied on the owner
    // realizer, which may differ from the label's own realizer.
    y.J.LA realizer = label.getRealizer();
    for (int i = 0; i < realizer.labelCount(); i++) {
      if (realizer.getLabel(i) == label){
        setLabelTextAt(resolveOwner(realizer), i, txt);
        break;
      }
    }
  }

  /**
   * sets the text for the i-th label.
   */
  private static void setLabelTextAt(final y.J.LA realizer, final int i, final String txt){
    // Text edits neither touch auto-bounds nor enforce the minimum size; they only mark
    // model-placed offsets dirty after the change.
    if (!(realizer instanceof y.J.R)) {
      
      aB lg = realizer.getLabel(i);
      lg.setText(txt);
      lg.setVerticalTextPosition((byte) 1);
      updateOffsets(realizer);
      
    } else {
      
      y.J.R multi = (y.J.R)realizer;
      for (int r = 0; r < multi.realizerCount(); r++) {
        setLabelTextAt(multi.getRealizer(r), i, txt);
      }
      
    }
  }

  /**
   * Sets the background color for the given (floating) label.
   */
  public static void setLabelBackground(final aB label, final Color backColor){
    y.J.LA realizer = label.getRealizer();
    for (int i = 0; i < realizer.labelCount(); i++) {
      if (realizer.getLabel(i) == label){
        setLabelBackgroundAt(resolveOwner(realizer), i, backColor);
        break;
      }
    }
  }

  /**
   * sets the backgorund color for the i-th label.
   */
  private static void setLabelBackgroundAt(final y.J.LA realizer, final int i, final Color backColor){
    if (!(realizer instanceof y.J.R)) {
      
      realizer.getLabel(i).setBackgroundColor(backColor);
      updateOffsets(realizer);
      
    } else {
    
      y.J.R multi = (y.J.R)realizer;
      for (int r = 0; r < multi.realizerCount(); r++) {
        setLabelBackgroundAt(multi.getRealizer(r), i, backColor);
      }
      
    }
  }

  /**
   * Removes a (floating) label.
   */
  public static void Ă(final aB label){
    y.J.LA realizer = label.getRealizer();
    for (int i = 0; i < realizer.labelCount(); i++) {
      if (realizer.getLabel(i) == label){
        removeLabelAt(resolveOwner(realizer), i);
        break;
      }
    }
  }

  /**
   * Removes the i-th label.
   */
  private static void removeLabelAt(final y.J.LA realizer, final int i){
    // Removal uses the same disable-and-restore guard on auto-bounds as adding a label, with the
    // restore in finally.
    if (!(realizer instanceof y.J.R)) {
      
        final y.J.A.B_2 autoBounds = realizer.getAutoBoundsFeature();
        final boolean autoBoundsEnanled = autoBounds != null && autoBounds.isAutoBoundsEnabled();
        if (autoBoundsEnanled) {
          autoBounds.setAutoBoundsEnabled(false);
        }
        try{
          realizer.removeLabel(i);
          updateOffsets(realizer);
        } finally {
          if (autoBoundsEnanled) {
            autoBounds.setAutoBoundsEnabled(true);
          }
        }
        
    } else {
      
        y.J.R multi = (y.J.R)realizer;
        for (int r = 0; r < multi.realizerCount(); r++) {
          removeLabelAt(multi.getRealizer(r), i);
        }
        
    }
  }

  /**
   * Sets the icon for the given (floating) label.
   */
  public static void ā(final aB label, final Icon icon){
    y.J.LA realizer = label.getRealizer();
    for (int i = 0; i < realizer.labelCount(); i++) {
      if (realizer.getLabel(i) == label){
        setLabelIconAt(resolveOwner(realizer), i, icon);
        break;
      }
    }
  }

  /**
   * sets the icon of the i-th label.
   */
  private static void setLabelIconAt(final y.J.LA realizer, final int i, final Icon icon){
    if (!(realizer instanceof y.J.R)) {
      
      realizer.getLabel(i).setIcon(icon);
      updateOffsets(realizer);
    } else {
      
      y.J.R mulit = (y.J.R)realizer;
      for (int r = 0; r < mulit.realizerCount(); r++) {
        setLabelIconAt(mulit.getRealizer(r), i, icon);
      }
      
    }
  }

  /**
   * True when the label is in the list $A.ā returns for byte 0 on its realizer or in the list for
   * byte 1; the second list is appended to the first before the membership test.
   */
  public static boolean ā(final aB label){
    y.J.LA realizer = label.getRealizer();
    List sideLabels = $A.ā(realizer, (byte) 0);
    sideLabels.addAll($A.ā(realizer, (byte) 1));

    return sideLabels.contains(label);
  }

  /**
   * Adds up getHeight of every label $A.ā returns for the direction; yields 0.0 when there are
   * none, and heights of 12 and 18 give 30.
   */
  public static double totalLabelHeight(final y.J.LA realizer, final byte direction){
    double result = 0.0d;
    List labels = $A.ā(realizer, direction);
    for (Iterator it = labels.iterator(); it.hasNext();) {
      aB l = (aB) it.next();
      result += l.getHeight();
    }
    return result;
  }


  /**
   * Only labels whose model is a $A are flagged; labels using any other model keep their offsets.
   */
  private static void updateOffsets(final y.J.LA realizer){
    // mark the offsets of labels placed by the choreography label model as dirty
    for (int i = 0; i < realizer.labelCount(); i++) {
        aB label = realizer.getLabel(i);
        if (label.getLabelModel() instanceof $A){
          label.setOffsetDirty();
        }
    }
  }
}
