/*
 * Aligns each node after the first in a node cursor to that first node along one axis, using an
 * ALIGNMENT option. createSpecification registers the option with six string choices; doLayout
 * reads it, keeps the first node as the fixed reference and moves every later node.
 */
package A.A.A.A;

import y.B.j;
import y.D.sA;
import y.J.LA;

public class AlignSelection extends j {

  // node alignment actions
  private static final String HORIZONTALLY_CENTERED = "HORIZONTALLY_CENTERED";
  private static final String VERTICALLY_LEFT_BORDER = "VERTICALLY_LEFT_BORDER";
  private static final String VERTICALLY_RIGHT_BORDER = "VERTICALLY_RIGHT_BORDER";
  private static final String ALIGNMENT = "ALIGNMENT";
  private static final String VERTICALLY_CENTERED = "VERTICALLY_CENTERED";
  private static final String HORIZONTALLY_LOWER_BORDER = "HORIZONTALLY_LOWER_BORDER";
  private static final String ALIGN_SELECTION = "ALIGN_SELECTION";
  private static final String HORIZONTALLY_UPPER_BORDER = "HORIZONTALLY_UPPER_BORDER";

  /**
   * Provided node alignment actions.
   */
  final String[] ALIGNMENT_VALUES = new String[]{
      HORIZONTALLY_CENTERED,
      HORIZONTALLY_UPPER_BORDER,
      HORIZONTALLY_LOWER_BORDER,
      VERTICALLY_CENTERED,
      VERTICALLY_LEFT_BORDER,
      VERTICALLY_RIGHT_BORDER
  };

  public AlignSelection() {
    this(ALIGN_SELECTION);
  }

  public AlignSelection(String label) {
    super(label);
  }

  public sA createSpecification() {
    final sA parameters = new sA(this.ċ());
    // Default index 0 selects HORIZONTALLY_CENTERED, the first entry of ALIGNMENT_VALUES.
    parameters.ā(ALIGNMENT, ALIGNMENT_VALUES, 0);
    return parameters;
  }

  public void ĉ() {
  }

  public void ć() {
    this.Č().Ř();
  }

  /**
   * Aligns all further selected nodes to the first selected node.
   */
  public void doLayout() {
    String align = this.ă().ē(ALIGNMENT);
    y.A.F nC = this.Č().ř();
    LA mainCN = null;
    // An empty cursor changes nothing, and a single node only becomes the reference, so no node
    // moves.
    if (nC.ă()) {
      mainCN = this.Č().Ģ(nC.ĉ());
      // Advancing past the reference before the loop keeps it from being moved.
      nC.Ă();
      while (nC.ă()) {
        LA cN = this.Č().Ģ(nC.ĉ());
        // The constants are distinct, so at most one branch matches per node, and an unlisted
        // value moves nothing.
        if (HORIZONTALLY_CENTERED.equals(align)) {
          cN.setCenter(cN.getCenterX(), mainCN.getCenterY());
        }
        if (HORIZONTALLY_UPPER_BORDER.equals(align)) {
          cN.setLocation(cN.getX(), mainCN.getY());
        }
        if (HORIZONTALLY_LOWER_BORDER.equals(align)) {
          // Bottom edges meet: reference y=10 with height 40 and a node of height 20 give
          // y=10+40-20=30.
          cN.setLocation(cN.getX(), mainCN.getY() + mainCN.getHeight() - cN.getHeight());
        }
        if (VERTICALLY_CENTERED.equals(align)) {
          cN.setCenter(mainCN.getCenterX(), cN.getCenterY());
        }
        if (VERTICALLY_LEFT_BORDER.equals(align)) {
          cN.setLocation(mainCN.getX(), cN.getY());
        }
        if (VERTICALLY_RIGHT_BORDER.equals(align)) {
          // Right edges meet: reference x=0 with width 100 and a node of width 30 give x=70.
          cN.setLocation(mainCN.getX() + mainCN.getWidth() - cN.getWidth(), cN.getY());
        }
        nC.Ă();
      }
    }
  }
}
