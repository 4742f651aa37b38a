package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILabel;

import javax.annotation.Nonnull;

/**
 * A finder that asks the model's {@link ILabelModelParameterProvider} for its candidates and picks
 * the one whose geometry is nearest to the wanted layout: by distance of the centers, then by the
 * difference of the up vectors. Without a provider the model's default parameter is returned.
 */
public class DefaultLabelModelParameterFinder implements ILabelModelParameterFinder {
  /**
   * The shared instance.
   */
  public static final DefaultLabelModelParameterFinder INSTANCE = new DefaultLabelModelParameterFinder();

  protected DefaultLabelModelParameterFinder() {
  }

  @Override
  @Nonnull
  public ILabelModelParameter findBestParameter(@Nonnull ILabel label, @Nonnull ILabelModel model, @Nonnull IOrientedRectangle layout) {
    ILabelModelParameterProvider provider = model.lookup(ILabelModelParameterProvider.class);
    ILabelModelParameter best = null;
    if (provider != null) {
      PointD center = layout.getCenter();
      // Starts at infinity so the first candidate with a finite score is taken.
      double bestDistance = Double.POSITIVE_INFINITY;
      for (ILabelModelParameter candidate : provider.getParameters(label, model)) {
        IOrientedRectangle geometry = model.getGeometry(label, candidate);
        // One score sums the center distance and the per-axis up-vector difference: centers 3
        // apart with up (0,-1) against (1,0) score 3 + 1 + 1 = 5.
        double distance = geometry.getCenter().distanceTo(center)
            + Math.abs(geometry.getUpX() - layout.getUpX()) + Math.abs(geometry.getUpY() - layout.getUpY());
        // Strict comparison: on equal scores the earlier candidate stays.
        if (distance < bestDistance) {
          bestDistance = distance;
          best = candidate;
        }
      }
    }
    // No provider, or a provider with no candidates, yields the model's default parameter.
    return best != null ? best : model.createDefaultParameter();
  }
}
