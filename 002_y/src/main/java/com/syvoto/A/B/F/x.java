/*
 * Maps label models to placement bytes and back, flips a model between its unturned and turning
 * variant, and finds the parameter of a model nearest a box. ā(model) and ā(byte) match for the
 * listed bytes, but ā(byte) only builds unturned models, so a caller restores turning by checking
 * Ą on the old model and applying Ă to the new one. Bytes outside the listed set come back as a GB
 * model.
 */
package com.syvoto.A.B.F;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.G._A;
import y.G.eA;
import y.G.m;
import y.G.rA;
import y.I.N;
import y.J.GB;
import y.J.JA;
import y.J.SA;
import y.J.y_2;

/**
 * Translates between the edge label models and the model bytes of the placement property (see
 * {@link EdgeLabelModelChooser}): 0 two positions, 1 centered, 2 six positions, 3 three centers,
 * 4 free, 5 center slider, 6 side slider, 126 smart free and 127 custom. Each byte stands for an
 * unturned model and a turning one, and the label's auto rotation switches between the two.
 */
final class x {
  private x() {
  }

  /**
   * Returns the model byte of the given label model; models of fixed places with a mask of their
   * own, and models of no known kind, are custom (127).
   */
  static byte ā(@Nullable final y.G.d model) {
    // m and rA use the same mask constants of m, so one chain classifies both; mask TWO_POS gives
    // 0 whether the model turns or not.
    if (model instanceof m || model instanceof rA) {
      final int mask = model instanceof m ? ((m) model).getMask() : ((rA) model).getMask();
      if (mask == m.TWO_POS) {
        return 0;
      } else if (mask == m.CENTERED) {
        return 1;
      } else if (mask == m.SIX_POS) {
        return 2;
      } else if (mask == m.THREE_CENTER) {
        return 3;
      }
      return 127;
    } else if (model instanceof _A) {
      return 4;
    } else if (model instanceof y.G.SA || model instanceof eA) {
      final byte mode = model instanceof y.G.SA ? ((y.G.SA) model).getMode() : ((eA) model).getMode();
      // Only SIDE_SLIDER gives 6; every other mode, not just CENTER_SLIDER, gives 5.
      return mode == y.G.SA.SIDE_SLIDER ? (byte) 6 : (byte) 5;
    } else if (model instanceof JA) {
      // JA gives 126 whatever its auto rotation, so both of its variants share one byte.
      return 126;
    }
    return 127;
  }

  /**
   * Returns a new unturned label model for the given model byte; the custom byte and unknown
   * bytes give a {@link GB}.
   */
  @NotNull
  static y.G.d ā(final byte model) {
    switch (model) {
      case 0:
        return new m(m.TWO_POS);
      case 1:
        return new m(m.CENTERED);
      case 2:
        return new m(m.SIX_POS);
      case 3:
        return new m(m.THREE_CENTER);
      case 4:
        return new _A();
      case 5:
        return new y.G.SA(y.G.SA.CENTER_SLIDER);
      case 6:
        return new y.G.SA(y.G.SA.SIDE_SLIDER);
      case 126:
        return new JA();
      // Covers 127 and every byte without a case, so reading an unknown byte never fails.
      default:
        return new GB();
    }
  }

  /** Returns whether labels of the given model turn with the edge segment they are placed at. */
  static boolean Ą(@Nullable final y.G.d model) {
    // rA and eA always turn, JA and GB only when their auto rotation flag is set, and every other
    // model never does.
    if (model instanceof rA || model instanceof eA) {
      return true;
    } else if (model instanceof JA) {
      return ((JA) model).isAutoRotation();
    } else if (model instanceof GB) {
      return ((GB) model).isAutoRotation();
    }
    return false;
  }

  /**
   * Returns the other variant of the given model: the turning one of an unturned model and the
   * unturned one of a turning model, with the same places and settings. A model without variants
   * (the free model) is returned as it is.
   */
  static y.G.d Ă(@Nullable final y.G.d model) {
    if (model instanceof m) {
      final m source = (m) model;
      // Only mask, distance and relative flag carry over; any other setting of the source is left
      // at the new model's default.
      final rA result = new rA(source.getMask());
      result.setDistance(source.getDistance());
      result.setRelative(source.isRelative());
      return result;
    } else if (model instanceof rA) {
      final rA source = (rA) model;
      final m result = new m(source.getMask());
      result.setDistance(source.getDistance());
      result.setRelative(source.isRelative());
      return result;
    } else if (model instanceof y.G.SA) {
      final y.G.SA source = (y.G.SA) model;
      final eA result = new eA(source.getMode());
      result.setDistance(source.getDistance());
      return result;
    } else if (model instanceof eA) {
      final eA source = (eA) model;
      final y.G.SA result = new y.G.SA(source.getMode());
      result.setDistance(source.getDistance());
      return result;
    } else if (model instanceof JA) {
      final JA source = (JA) model;
      final JA result = new JA();
      // JA and GB keep their class and only invert the auto rotation flag, so applying Ă twice
      // gives the original flag back.
      result.setAutoRotation(!source.isAutoRotation());
      result.setDistance(source.getDistance());
      result.setRatio(source.getRatio());
      return result;
    } else if (model instanceof GB) {
      final GB source = (GB) model;
      final GB result = new GB();
      result.setRatio(source.getRatio());
      result.setDistance(source.getDistance());
      result.setSide(source.getSide());
      result.setAngle(source.getAngle());
      result.setAutoRotation(!source.isAutoRotation());
      return result;
    }
    // _A, null and unknown models fall through here, and null stays null.
    return model;
  }

  /**
   * Returns whether the places of the given model are named by positions alone, so that a label
   * takes its place through its position.
   */
  static boolean ă(@Nullable final y.G.d model) {
    return model instanceof m || model instanceof rA;
  }

  /**
   * Returns the parameter of the given model whose place comes closest to the given box at the
   * edge of the label; the model's default parameter when the label belongs to no edge.
   */
  @Nullable
  static Object ā(@NotNull final SA label, @NotNull final y.G.d model, @NotNull final N box) {
    final y_2 realizer = label.getRealizer();
    // Without a realizer or a source realizer there is no edge geometry to measure the box
    // against, so the default parameter is used.
    if (realizer == null || realizer.getSourceRealizer() == null) {
      return model.ā();
    }
    return model.ā(box, realizer, realizer.getSourceRealizer(), realizer.getTargetRealizer());
  }
}
