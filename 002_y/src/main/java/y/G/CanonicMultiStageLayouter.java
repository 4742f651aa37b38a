package y.G;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.A.E;
import y.A.L;
import y.E.I;

/**
 * This class runs a core layout, implemented by subclasses, inside a chain of
 * optional stages that can be configured, enabled and disabled individually.
 */
public abstract class CanonicMultiStageLayouter implements y_2 {
  /**
   * boolean data provider key for node sizes being checked flags
   */
  private static final String NODE_SIZE_CHECKED_KEY = "y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY";
  private W firstStage;
  private W secondStage;
  private W thirdStage;
  private W fourthStage;
  private W orientationStage;
  private W fifthStage;
  private W sixthStage;
  boolean secondStageEnabled = true;
  boolean firstStageEnabled = true;
  boolean thirdStageEnabled = true;
  boolean fourthStageEnabled = false;
  boolean orientationStageEnabled = true;
  boolean fifthStageEnabled = false;
  boolean sixthStageEnabled = true;
  List leadingStages = new ArrayList(5);
  List trailingStages = new ArrayList(5);
  
  /**
   * Implements this template method to perform the actual core layout calculations.
   */
  protected abstract void layoutCore(mA graph);
  /**
   * Implements this template method to check the core algorithm is able to handle the given graph.
   */
  protected abstract boolean canLayoutCore(mA graph);

  /**
   * Creates a new instance of CanonicMultiStageLayouter with default stage implementations.
   */
  public CanonicMultiStageLayouter() {
    this.firstStage = new FA();
    this.secondStage = new bA();
    this.thirdStage = new M_2();
    this.fourthStage = new i();
    this.orientationStage = new CA();
    this.fifthStage = new y.G.J.D_2();
    ((y.G.J.D_2) fifthStage).Ģ(0L);
    this.sixthStage = new y.G.S.F();
  }
  
  /**
   * Applies pre conditions to the given graph. Default implementation checks that no nodes of the graph
   * <code>graph</code> have a width or height that is smaller or equal 0.
   * @param graph the graph to process
   * @throws IllegalArgumentException when graph does not meet all requirements for this algorithm.
   */
  private void checkNodeSizes(mA graph) {
    checkNodeSizes(graph,graph);
  }
  
  private void checkNodeSizes(y.A.B_2 helper,X graph) {
    // Nodes flagged by this data provider are treated as group nodes and get a different error
    // message; without the provider every node is checked as a normal node.
    L contractedFlags = helper.Ă(y.G.S.D_2.ā);
    if (contractedFlags == null) {
      contractedFlags = I.ā(Boolean.FALSE);
    }
    for (Iterator nit = helper.Ă(); nit.hasNext();) {
      Object node = nit.next();
      if(!contractedFlags.Ă(node)) {
        checkNode(graph, node);
      } else {
        checkGroupNode(graph, node);
      }
    }
  }
  
  /**
   * Checks if the given node width and height is greater than zero.
   * @param node the node.
   */
  protected void checkNode(X graph,Object node) throws IllegalArgumentException {
    checkSize(graph,node,"Graph contains nodes with zero or negative width/height: Please enlarge those nodes manually or by using MinNodeSizeStage.");
  }

  protected void checkGroupNode(X graph,Object node) throws IllegalArgumentException {
    checkSize(graph,node,"Graph contains group nodes with zero or negative width/height: Please enlarge those nodes manually or by using MinNodeSizeStage.");
  }

  private static void checkSize(X graph,Object node,String message) {
    GA nl = graph.ć(node);
    // Zero counts as invalid, so a 0 x 10 node is rejected just like a negative one.
    if(nl.getWidth() <= 0.0 || nl.getHeight() <= 0.0) {
      throw new IllegalArgumentException (message);
    }
  }

    /**
   * Adds the Stage for leading position, that is, the stage will be placed
   * in front of the built-in stages.
   * Note: The order of calls to this method determines their order when processed.
   * 
   * @see   W
   *
   * @param stage            Fully configured instance of Stage.
   */
  public void addLeadingStage(W stage) {
    leadingStages.add(stage);
  }

  /**
   * Adds the Stage for trailing position, that is, the stage will be placed
   * behind the built-in stages and directly in front of the core layout.
   * Note: The order of calls to this method determines their order when processed.
   *
   * @see   W
   *
   * @param stage            Fully configured instance of Stage.
   */
  public void addTrailingStage(W stage) {
    trailingStages.add(stage);
  }

  /**
   * This method will remove stage object if it was entered in addLeadingStage or addTrailingStage.
   * @param stage - Stage object which was used in addLeadingStage or addTrailingStage.
   */
  public void removeStage(W stage) {
      // Removes only the first occurrence from each list; a stage added twice to the same list
      // stays once.
      int index = leadingStages.indexOf(stage);
      if (index >= 0) {
          leadingStages.remove(index);
      }
      index = trailingStages.indexOf(stage);
      if (index >= 0) {
          trailingStages.remove(index);
      }
  }

  /**
   * Returns the fifth Stage that will be applied.
   *
   * @return the layouter of the fifth Stage
   */
  public W getFifthStage() {
    return fifthStage;
  }

  /**
   * Sets the given Stage as the fifth Stage that will be applied.
   *
   * @param stage the layouter of the fifth Stage to be used
   */
  public void setFifthStage(W stage) {
    this.fifthStage = stage;
  }
  
  /**
   * Returns the first Stage that will be applied.
   *
   * @return the layouter of the first Stage
   */
  public W getFirstStage() {
    return firstStage;
  }

  /**
   * Sets the given Stage as first Stage that will be applied.
   *
   * @param stage the layouter of the first Stage to be used
   */
  public void setFirstStage(W stage) {
    this.firstStage = stage;
  }

  /**
   * Returns the second Stage that will be applied.
   *
   * @return the layouter of the second Stage
   */
  public W getSecondStage() {
    return secondStage;
  }
  

  /**
   * Sets the given Stage as second Stage that will be applied.
   *
   * @param stage the layouter of the second Stage to be used
   */
  public void setSecondStage(W stage) {
    this.secondStage = stage;
  }

  /**
   * Returns the third Stage that will be applied.
   *
   * @return the layouter of the third Stage
   */
  public W getThirdStage() {
    return thirdStage;
  }

  /**
   * Sets the given Stage as third Stage that will be applied.
   *
   * @param stage the layouter of the third Stage to be used
   */
  public void setThirdStage(W stage) {
    this.thirdStage = stage;
  }

  /**
   * Returns the fourth Stage that will be applied.
   *
   * @return the layouter of the fourth Stage
   */
  public W getFourthStage() {
    return fourthStage;
  }

  /**
   * Sets the given Stage as fourth Stage that will be applied.
   *
   * @param stage the layouter of the fourth Stage to be used
   */
  public void setFourthStage(W stage) {
    this.fourthStage = stage;
  }

  /**
   * Returns the sixth Stage that will be applied.
   *
   * @return the layouter of the sixth Stage
   */
  public W getSixthStage() {
    return sixthStage;
  }

  /**
   * Sets the given Stage as sixth Stage that will be applied.
   *
   * @param stage the layouter of the sixth Stage to be used
   */
  public void setSixthStage(W stage) {
    this.sixthStage = stage;
  }

  /**
   * Returns the orientation Stage that will be applied.
   *
   * @return the layouter of the orientation Stage
   */
  public W getOrientationStage() {
    return orientationStage;
  }

  /**
   * Sets the given Stage as orientation Stage to be applied.
   *
   * @param stage the layouter of the orientation Stage to be used
   */
  public void setOrientationStage(W stage) {
    this.orientationStage = stage;
  }

  
  /**
   * Sets whether or not the orientation Stage should be used.
   * The orientation is defined by {@link #setOrientation(byte)}.
   *
   * @param enabled if true use the orientation Stage
   */
  public void setOrientationStageEnabled(boolean enabled) {
    this.orientationStageEnabled = enabled;
  }

  
  /**
   * Sets the layout orientation. Valid values are 0, 1, 2 and 3.
   * Has no effect if the orientation Stage is not the default orientation Stage type.
   * 
   * @param value new orientation mode
   * @throws IllegalArgumentException if the value is invalid
   */
  public void setOrientation(byte value) {
	  
	  
    // A custom orientation stage ignores the value silently, without validation.
    if (orientationStage instanceof CA) {
      switch (value) {
        case 0:
        case 1:
        case 2:
        case 3:
          ((CA)orientationStage).Ō(value);
          break;

        default:
          throw new IllegalArgumentException("Invalid layout orientation value: " + value);
      }
    }
  }

  /**
   * Returns the current orientation of the layout setting.
   * @return A byte flag denoting the orientation used by this layouter instance.
   */
  public byte getOrientation() {
    if (orientationStage instanceof CA) {
      return ((CA) orientationStage).getOrientation();
    }
    // Any orientation stage that is not a CA reports orientation 0.
    return 0;
  }

  /**
   * Returns whether or not the orientation Stage will be used.
   *
   * @return true if the orientation Stage is used
   */
  public boolean isOrientationStageEnabled() {
    return orientationStageEnabled;
  }

  /**
   * Sets whether or not the first Stage should be used.
   *
   * @param enabled if true the first stage is used
   */
  public void setFirstStageEnabled(boolean enabled) {
    this.firstStageEnabled = enabled;
  }

  /**
   * Returns whether or not the first Stage will be used.
   *
   * @return true if the first Stage is used
   */
  public boolean isFirstStageEnabled() {
    return firstStageEnabled;
  }

  
  /**
   * Sets whether or not the fifth Stage should be used.
   *
   * @param enabled if true use the fifth Stage
   */
  public void setFifthStageEnabled(boolean enabled) {
    this.fifthStageEnabled = enabled;
  }

  /**
   * Returns whether or not the fifth Stage will be used.
   *
   * @return true if the fifth Stage is used
   */
  public boolean isFifthStageEnabled() {
    return fifthStageEnabled;
  }

  /**
   * Returns whether or not the sixth Stage will be used.
   *
   * @return true if the sixth Stage is used
   */
  public boolean isSixthStageEnabled() {
    return sixthStageEnabled;
  }

  /**
   * Sets whether or not the sixth Stage should be used.
   *
   * @param enabled if true the sixth Stage is used
   */
  public void setSixthStageEnabled(boolean enabled) {
    this.sixthStageEnabled = enabled;
  }

  /**
   * Sets whether or not the third Stage should be used.
   *
   * @param enabled if true the third Stage is used
   */
  public void setThirdStageEnabled(boolean enabled) {
    this.thirdStageEnabled = enabled;
  }

  /**
   * Returns whether or not the third Stage will be used.
   *
   * @return true if the third Stage is used
   */
  public boolean isThirdStageEnabled() {
    return thirdStageEnabled;
  }

  /**
   * Sets whether or not the second Stage should be used.
   *
   * @param enabled if true the second Stage is used
   */
  public void setSecondStageEnabled(boolean enabled) {
    this.secondStageEnabled = enabled;
  }

  /**
   * Returns whether or not the second Stage will be used.
   *
   * @return true if the second Stage is used
   */
  public boolean isSecondStageEnabled() {
    return secondStageEnabled;
  }

  /**
   * Sets whether or not the fourth Stage should be used.
   *
   * @param enabled if true the fourth Stage is used
   */
  public void setFourthStageEnabled(boolean enabled) {
    this.fourthStageEnabled = enabled;
  }

  /**
   * Returns whether or not the fourth Stage will be used.
   *
   * @return true if the fourth Stage is used
   */
  public boolean isFourthStageEnabled() {
    return fourthStageEnabled;
  }

  /**
   * Disables all stage layouters.
   */
  public void disableAllStages() {
    // Only the enabled flags change; leading and trailing stages added by the caller still run.
    this.fourthStageEnabled =
        this.secondStageEnabled =
        this.fifthStageEnabled =
        this.firstStageEnabled =
        this.thirdStageEnabled =
        this.orientationStageEnabled =
        this.sixthStageEnabled =
        false;
  }

  /**
   * The chain is built from the inside out: each stage wraps the layouter built so far, so the
   * last stage wrapped here runs first. Resulting call order is leading stages (in add order),
   * sixth, fourth, third, fifth, orientation, first, second, trailing stages (in add order), then
   * the core layout.
   */
  private y_2 buildChain() {
    // Created anew on every build, so each layout call rewires every enabled stage's inner
    // layouter.
    y_2 lastLayouter = new StageAdapter();
    
    // Trailing stages are wrapped in reverse so that the first one added ends up outermost among
    // them and therefore runs first, matching the add order.
    for (java.util.ListIterator it = trailingStages.listIterator(trailingStages.size()); it.hasPrevious();) {
	  W t = (W)it.previous();
	  t.ć(lastLayouter);
	  lastLayouter = t;
    }

    if (secondStageEnabled) {
      secondStage.ć(lastLayouter);
      lastLayouter = secondStage;
    }

    if (firstStageEnabled) {
      firstStage.ć(lastLayouter);
      lastLayouter = firstStage;
    }

    if (orientationStageEnabled) {
      orientationStage.ć(lastLayouter);
      lastLayouter = orientationStage;
    }

    if (fifthStageEnabled) {
      fifthStage.ć(lastLayouter);
      lastLayouter = fifthStage;
    }

    if (thirdStageEnabled) {
      thirdStage.ć(lastLayouter);
      lastLayouter = thirdStage;
    }

    if (fourthStageEnabled) {
      fourthStage.ć(lastLayouter);
      lastLayouter = fourthStage;
    }

    if (sixthStageEnabled) {
      sixthStage.ć(lastLayouter);
      lastLayouter = sixthStage;
    }
    
    // Leading stages are wrapped in reverse so that the first one added ends up outermost and
    // therefore runs first, matching the add order.
    for (java.util.ListIterator t = leadingStages.listIterator(leadingStages.size()); t.hasPrevious();) {
      W s = (W)t.previous();
      s.ć(lastLayouter);
      lastLayouter = s;
    }
    
    return lastLayouter;
  }

  public void Ă(mA graph) {
    boolean checkedNodeSizes = false;
    // The flag marks that node sizes were already validated for this graph, so nested layouters
    // (including the StageAdapter below) skip the repeated check. Only the call that set the flag
    // removes it again.
    if (graph.Ă(NODE_SIZE_CHECKED_KEY) == null) {
      checkNodeSizes(graph);
      graph.ā(NODE_SIZE_CHECKED_KEY, I.ā(Boolean.TRUE));
      checkedNodeSizes = true;
    }
    // If the chain throws, the flag is not removed and stays on the graph, suppressing the size
    // check in later runs.
    buildChain().Ă(graph);
    if(checkedNodeSizes) {
      graph.ą(NODE_SIZE_CHECKED_KEY);
    }
  }
  
  public void doLayout(y.A.B_2 helper, X graph) {
    boolean checkedNodeSizes = false;
    if (helper.Ă(NODE_SIZE_CHECKED_KEY) == null) {
      checkNodeSizes(helper,graph);
      // The flag can only be stored when the helper is an E; otherwise the check still runs here
      // but inner layouters will repeat it.
      if(helper instanceof E) {
        ((E)helper).ā (NODE_SIZE_CHECKED_KEY,
                                   I.ā(Boolean.TRUE));
        checkedNodeSizes = true;
      }
    }
    (new gA(buildChain())).ċ(helper,graph);
    // Only removed when this call added it, so an outer caller's flag is left in place.
    if (checkedNodeSizes) {
      ((E)helper).ą (NODE_SIZE_CHECKED_KEY);
    }
  }
  
  public X layout(mA graph) {
    return layout ((y.A.B_2)graph,(X)graph);
  }

  public X layout(y.A.B_2 helper, X graph) {
    boolean checkedNodeSizes = false;
    if (helper.Ă(NODE_SIZE_CHECKED_KEY) == null) {
      checkNodeSizes(helper,graph);
      if(helper instanceof E) {
        ((E)helper).ā (NODE_SIZE_CHECKED_KEY,
                                   I.ā(Boolean.TRUE));
        checkedNodeSizes = true;
      }
    }
    X result = (new gA(buildChain())).Ċ(helper,graph);

    if (checkedNodeSizes) {
      ((E)helper).ą (NODE_SIZE_CHECKED_KEY);
    }
    return result;
  }

  /**
   * A failed size check is reported as false instead of an exception; when the flag is already
   * present the check is skipped entirely.
   */
  public boolean ā(mA graph) {
    if (graph.Ă(NODE_SIZE_CHECKED_KEY) == null) {
      try {
        checkNodeSizes(graph);
      } catch (IllegalArgumentException e) {
        return false;
      }
    }
    return buildChain().ā(graph);
  }
  
  /**
   * Innermost element of the stage chain that delegates to the core layout.
   */
  class StageAdapter implements y_2 {
    /**
     * Repeats the size check for graphs reaching the core without the flag, for example when an
     * earlier stage replaced or copied the graph.
     */
    public void Ă(mA graph) {
      boolean checkedNodeSizes = false;
      if (graph.Ă(NODE_SIZE_CHECKED_KEY) == null) {
        checkNodeSizes(graph);
        graph.ā(NODE_SIZE_CHECKED_KEY, I.ā(Boolean.TRUE));
        checkedNodeSizes = true;
      }
      layoutCore(graph);
      if (checkedNodeSizes) {
        graph.ą(NODE_SIZE_CHECKED_KEY);
      }
    }
    
    public boolean ā(mA graph) {
      if (graph.Ă(NODE_SIZE_CHECKED_KEY) == null) {
        try {
          checkNodeSizes(graph);
        } catch (IllegalArgumentException e) {
          return false;
        }
      }
      return canLayoutCore(graph);
    }
  }
}
