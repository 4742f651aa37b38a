/*
 * Drives a graph transformation from options: one operation is chosen from `OPERATIONS`, and the
 * rotate, scale and translate values sit in groups tied to the matching operation.
 * `createSpecification` takes its defaults from the long-lived `transformer` and from
 * `bestFitRotation`, so the options reopen with the values last applied. `doLayout` copies every
 * value into `transformer`, may replace the rotation angle with a computed best fit, and then
 * passes `transformer` on.
 */
package y.B;

import java.awt.Dimension;

import y.D.LA;
import y.D.NA;
import y.D.sA;

/**
 * Mirrors, rotates, scales or translates the graph.
 */
public class y_2 extends g {
  /**
   * Kept across runs as the default for `APPLY_BEST_FIT_ROTATION`; it ends a run as true only
   * after a best-fit angle was applied and `j.Ĉ` was false.
   */
  private boolean bestFitRotation = false;
  private static final String TRANSLATE_X = "TRANSLATE_X";
  private static final String TRANSLATE_Y = "TRANSLATE_Y";
  private static final String SCALE_FACTOR = "SCALE_FACTOR";
  private static final String ACT_ON_SELECTION_ONLY =
      "ACT_ON_SELECTION_ONLY";
  private static final String SCALE_NODE_SIZE = "SCALE_NODE_SIZE";
  private static final String APPLY_BEST_FIT_ROTATION =
      "APPLY_BEST_FIT_ROTATION";
  private static final String ROTATION_ANGLE = "ROTATION_ANGLE";
  private static final String OPERATION = "OPERATION";
  private static final String GRAPH_TRANSFORMER = "GRAPH_TRANSFORMER";
  private static final String TRANSLATE = "TRANSLATE";
  private static final String SCALE = "SCALE";
  private static final String ROTATE = "ROTATE";
  private static final String MIRROR_ON_Y_AXIS = "MIRROR_ON_Y-AXIS";
  private static final String MIRROR_ON_X_AXIS = "MIRROR_ON_X-AXIS";
  /**
   * A single instance lives as long as this object; its current values seed the defaults in
   * `createSpecification`.
   */
  private y.G.P.B_2 transformer = new y.G.P.B_2();
  private static String[] OPERATIONS = {
    MIRROR_ON_X_AXIS,
    MIRROR_ON_Y_AXIS,
    ROTATE,
    SCALE,
    TRANSLATE
  };

  public y_2() {
    super(GRAPH_TRANSFORMER);

  }

  public sA createSpecification() {
    sA emptySettings = new sA(ċ());
    emptySettings.ā(OPERATION, OPERATIONS,
                                     transformer.getOperation());

    LA logic = new LA(emptySettings);

    emptySettings.ă(ACT_ON_SELECTION_ONLY ,false);

    NA r = new NA();
    logic.ā(OPERATION, ROTATE, r);
    r.ā("OptionGroup.title", ROTATE);
    // The cast truncates toward zero, so a current angle of 45.7 shows as 45.
    r.č(emptySettings.ā(ROTATION_ANGLE,
                                         (int) transformer.getRotationAngle(), -360,
                                          360));
    r.č(emptySettings.ă(APPLY_BEST_FIT_ROTATION, bestFitRotation));

    NA s = new NA();
    logic.ā(OPERATION, SCALE, s);
    s.ā("OptionGroup.title", SCALE);
    s.č(emptySettings.ā(SCALE_FACTOR,
                                         transformer.getScaleFactor(), .1,
                                          10.));
    s.č(emptySettings.ă(SCALE_NODE_SIZE, transformer.isNodeSizeScaling()));

    NA t = new NA();
    logic.ā(OPERATION, TRANSLATE, t);
    t.ā("OptionGroup.title", TRANSLATE);
    t.č(emptySettings.ā(TRANSLATE_X, transformer.getTranslateX()));
    t.č(emptySettings.ā(TRANSLATE_Y, transformer.getTranslateY()));

    return __.ā(emptySettings);
  }

  public void doLayout() {
    // All values are copied whatever operation is chosen; the operation itself is set first.
    sA emptySettings = ă();
    transformer.Ŕ(emptySettings.Ē(OPERATION));

    transformer.setRotationAngle(emptySettings.Ĕ(ROTATION_ANGLE));
    transformer.ơ(emptySettings.ě(SCALE_FACTOR));
    transformer.setNodeSizeScaling(emptySettings.Ę(SCALE_NODE_SIZE));

    transformer.setTranslateX(emptySettings.ě(TRANSLATE_X));
    transformer.setTranslateY(emptySettings.ě(TRANSLATE_Y));

    transformer.setSelectionOnly(emptySettings.
                                           Ę(ACT_ON_SELECTION_ONLY));

    // This runs after the angle from `ROTATION_ANGLE` is set, so a best fit overwrites it. That
    // happens only when the option is on, the operation is `ROTATE` and `ą()` is non-null; the
    // result comes from `Č()` and the width and height of `ą()`.
    if (emptySettings.Ę(APPLY_BEST_FIT_ROTATION)) {
      if (emptySettings.đ(OPERATION).equals(ROTATE) &&
          ą() != null) {

        bestFitRotation = true;
        Dimension size = ą().getSize();

        transformer.setRotationAngle(y.G.P.B_2.Ą(Č(),
            size.width, size.height));
        // The flag is cleared here even though the computed angle has already replaced the typed
        // one.
        if (j.Ĉ) {
          bestFitRotation = false;
        }
      } else {
        // Clearing the flag makes the best-fit option default to off the next time the options are
        // built.
        bestFitRotation = false;
      }
    } else {
      bestFitRotation = false;
    }



    // The transformer is handed on only after all of its fields have been set above.
    ā(transformer);
  }

}
