package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointDValueSerializer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.Point2D;

/**
 * Serializes and deserializes a <code>GradientPaint</code>. The serialization format has the form:<br/>
 * "point1;color1;point2;color2;isCyclic"<br/>
 *
 */
final class GradientPaintValueSerializer extends ValueSerializer {
    /**
     * Both helpers are reused for every value, so the per-part format matches the standalone color
     * and point serializers.
     */
    private final ColorValueSerializer colorSerializer;
    private final PointDValueSerializer pointSerializer;

    /**
     * Creates a new serializer instance.
     */
    public GradientPaintValueSerializer() {
        colorSerializer = new ColorValueSerializer();
        pointSerializer = new PointDValueSerializer();
    }

    /**
     * Checks whether the given value can be serialized to a string.
     * @param value the value to convert
     * @param context the context to use for the conversion
     * @return true iff {@link #convertToString(Object, IValueSerializerContext)} can convert the value
     */
    @Override
    public boolean canConvertToString(Object value, IValueSerializerContext context) {
        if (value instanceof GradientPaint) {
            GradientPaint paint = (GradientPaint) value;
            // Points are converted to PointD so the point serializer can check them; the original
            // Point2D type is not kept.
            PointD p1 = new PointD(paint.getPoint1().getX(), paint.getPoint1().getY());
            PointD p2 = new PointD(paint.getPoint2().getX(), paint.getPoint2().getY());

            // Each color and point has to be convertible, otherwise the whole paint is rejected.
            return colorSerializer.canConvertToString(paint.getColor1(), context)
                   && colorSerializer.canConvertToString(paint.getColor2(), context)
                   && pointSerializer.canConvertToString(p1, context)
                   && pointSerializer.canConvertToString(p2, context);
        }
        return false;
    }

    /**
     * Checks whether the given string representation of a GradientPaint instance can be converted back. Since the
     * other values in the string representation might need to be resolved in the XML, the only check is for the number
     * of elements providing the GradientPaint.
     * @param value the string representation
     * @param context the context to use for the conversion.
     * @return true iff <code>value</code> consists of five parts separated by semicolons
     */
    @Override
    public boolean canConvertFromString(String value, IValueSerializerContext context) {
        // Only the part count is checked; the parts may need resolving later, so they are not
        // parsed here.
        String[] parameters = value.split(";");
        return parameters.length == 5;
    }

    /**
     * Creates a string representation of the given <code>value</code>.
     * @param value the value to convert
     * @param context the context to use for the conversion
     * @return a string representation of <code>value</code>
     */
    @Override
    public String convertToString(Object value, IValueSerializerContext context) {
        if (value instanceof GradientPaint) {
            GradientPaint p = (GradientPaint) value;
            Color color1 = p.getColor1();
            Color color2 = p.getColor2();

            PointD point1 = new PointD(p.getPoint1().getX(), p.getPoint1().getY());
            PointD point2 = new PointD(p.getPoint2().getX(), p.getPoint2().getY());

            String colorTranslated1 = colorSerializer.convertToString(color1, context);
            String colorTranslated2 = colorSerializer.convertToString(color2, context);
            String point1Translated = pointSerializer.convertToString(point1, context);
            String point2Translated = pointSerializer.convertToString(point2, context);

          // The order point1;color1;point2;color2;cyclic must match the part indexes in
          // convertFromString.
          return point1Translated + ";" + colorTranslated1 + ";" + point2Translated + ";" + colorTranslated2 + ";" + p.isCyclic();
        }
        else {
            return super.convertToString(value, context);
        }
    }

    /**
     * Resolves a <code>GradientPaint</code> from given string representation.
     * @param value the string representation
     * @param context the context to use for the conversion
     * @return the <code>GradientPaint</code> that was created from <code>value</code>
     */
    @Override
    public Object convertFromString(String value, IValueSerializerContext context) {
        String[] parts = value.split(";");
        // Any other part count falls back to the base deserialization instead of failing here.
        if (parts.length == 5) {
            String point1Translated = parts[0];
            String colorTranslated1 = parts[1];
            String point2Translated = parts[2];
            String colorTranslated2 = parts[3];
            String isCyclic = parts[4];

            PointD point1 = (PointD) pointSerializer.convertFromString(point1Translated, context);
            Color color1 = (Color) colorSerializer.convertFromString(colorTranslated1, context);
            PointD point2 = (PointD) pointSerializer.convertFromString(point2Translated, context);
            Color color2 = (Color) colorSerializer.convertFromString(colorTranslated2, context);

            // Anything other than "true", ignoring case, gives a non-cyclic paint.
            boolean cyclic = Boolean.parseBoolean(isCyclic);

            return new GradientPaint(new Point2D.Double(point1.getX(), point1.getY()), color1, new Point2D.Double(point2.getX(), point2.getY()), color2, cyclic);
        }
        // fall back to regular deserialization
        return super.convertFromString(value, context);
    }
}
