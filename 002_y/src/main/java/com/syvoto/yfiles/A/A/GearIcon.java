package com.syvoto.yfiles.A.A;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import y.J.LA;

class GearIcon extends ShapeIcon {

  private static final double SCALE = .7816;
  /**
   * Half the space freed by scaling: (1 - 0.7816) / 2 = 0.1092.
   */
  private static final double OFFSET = (1.0 - SCALE) / 2.0;
  private static final float INNER_RADIUS = .169f;

  // paint two gears at once
  void paintIcon(LA node, Graphics2D gfx, Rectangle2D bounds) {
    final double width = bounds.getWidth();
    final double height = bounds.getHeight();
    // For 100x100 bounds each gear is 78.16 wide, its center shifted 10.92 up-left or down-right
    // of the middle.
    final double offsetX = width * OFFSET;
    final double offsetY = height * OFFSET;
    final double scaledWidth = width * SCALE;
    final double scaledHeight = height * SCALE;
    final AffineTransform transformA = new AffineTransform();
    // The offsets are applied before scaling, so they stay in pixel units.
    transformA.translate(bounds.getCenterX(), bounds.getCenterY());
    transformA.translate(-offsetX, -offsetY);
    transformA.scale(scaledWidth, scaledHeight);

    final AffineTransform transformB = new AffineTransform();
    transformB.translate(bounds.getCenterX(), bounds.getCenterY());
    transformB.translate(offsetX, offsetY);
    transformB.scale(scaledWidth, scaledHeight);

    //prepare the first gear using its area
    final Area gear = createGearArea();
    gear.transform(transformA);


    //prepare the second gear using its shape
    final Shape wheel = createSpikes();
    // The solid star without a hole is subtracted, so nothing of the first gear shows inside the
    // second, hole included.
    final Area wheelArea = new Area(wheel);
    wheelArea.transform(transformB);

    //cut the spikes of the wheel from the gear to separate them
    gear.subtract(wheelArea);

    //paint the first gear
    if (applyFillStyle(node, gfx)) gfx.fill(gear);
    // The second gear is painted afterwards and overlaps the first.
    if (applyLineStyle(node, gfx)) gfx.draw(gear);

    //paint the second gear
    //cut the 'hole' in the middle of the wheel
    final Area secondGear = createGearArea();
    secondGear.transform(transformB);
    if (applyFillStyle(node, gfx)) gfx.fill(secondGear);
    if (applyLineStyle(node, gfx)) gfx.draw(secondGear);
  }


  // create a star with 8-spikes
  private Shape createSpikes() {
    final int spikes = 8;
    final int vertices = spikes / 2;
    final int coordinates = 2 * vertices;
    // Each spike takes 8 floats, all of them set, so the outline runs from spike to spike.
    float[] spike = new float[coordinates * spikes];
    spike[0] = .081f;
    spike[1] = .338f;
    spike[2] = spike[0];
    spike[3] = .5f;
    spike[4] = -spike[2];
    spike[5] = spike[3];
    spike[6] = -spike[0];
    spike[7] = spike[1];
    for (int i = 1; i < spikes; ++i) {
      final double theta = 2 * Math.PI * i / spikes;
      // Rotates the first spike's four points by i * 45 degrees into slot i * 8.
      AffineTransform.getRotateInstance((float) theta).transform(spike, 0, spike, i * coordinates, vertices);
    }
    final GeneralPath path = new GeneralPath();
    path.moveTo(spike[0], spike[1]);
    for (int i = 2; i < spike.length; i += 2) {
      path.lineTo(spike[i], spike[i+1]);
    }
    path.closePath();
    return path;
  }


  private Area createGearArea() {
    // the spikes with a hole cut out by an inner ellipse:
    final Area gear = new Area(createSpikes());
    // The hole has radius 0.169, about a third of the unit gear's width.
    gear.subtract(new Area(new Ellipse2D.Float(-INNER_RADIUS, -INNER_RADIUS, 2f*INNER_RADIUS, 2f*INNER_RADIUS)));
    return gear;
  }

}
