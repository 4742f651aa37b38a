/*
 * Converts multi-stop gradient paints into SVG linearGradient and radialGradient definitions for
 * Batik's SVG generator. handlePaint takes Batik's own gradient paints directly. Gradient paints
 * of the java.awt classes are first read through reflection and rebuilt as the matching Batik
 * paint. Both builders then emit a gradient element with a generated id, user-space coordinates, a
 * spread method and one stop per color, and return a descriptor that points to it by url. The
 * reflective accessors are looked up once per handler instance, and when the java.awt class or one
 * of its getters is missing, that accessor matches no paint at all.
 */
package B.A.D;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.apache.batik.svggen.DefaultExtensionHandler;
import org.apache.batik.svggen.SVGColor;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGPaintDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class GradientExtensionHandler extends DefaultExtensionHandler {
    /**
     * Both accessors are built when the handler is constructed, so the reflective class and method
     * lookups happen once rather than for every paint.
     */
    private final LinearGradientAccessor linearAccessor = LinearGradientAccessor.create();
    private final RadialGradientAccessor radialAccessor = RadialGradientAccessor.create();

    /**
     * The Batik class is tested before the java.awt class of the same kind. A java.awt paint whose
     * getters fail to invoke yields null, the same result as an unsupported paint type, so this
     * handler supplies no gradient definition for it.
     */
    public SVGPaintDescriptor handlePaint(Paint paint, SVGGeneratorContext context) {
        if (paint instanceof LinearGradientPaint) {
            return this.createLinearGradient((LinearGradientPaint)paint, context);
        } else if (this.linearAccessor.isInstance(paint)) {
            LinearGradientPaint linear;
            return (linear = this.linearAccessor.toLinearGradientPaint(paint)) == null ? null : this.createLinearGradient(linear, context);
        } else if (paint instanceof RadialGradientPaint) {
            return this.createRadialGradient((RadialGradientPaint)paint, context);
        } else if (this.radialAccessor.isInstance(paint)) {
            RadialGradientPaint radial;
            return (radial = this.radialAccessor.toRadialGradientPaint(paint)) == null ? null : this.createRadialGradient(radial, context);
        } else {
            return null;
        }
    }

    /**
     * Coordinates are written as absolute user-space values (gradientUnits userSpaceOnUse),
     * exactly as the paint holds them, so no bounding-box scaling is applied. The id comes from
     * the context's ID generator with the prefix lgp-gradient, which keeps each definition
     * distinct within the generated document.
     */
    private SVGPaintDescriptor createLinearGradient(LinearGradientPaint paint, SVGGeneratorContext context) {
        String id = context.getIDGenerator().generateID("lgp-gradient");
        Document document = context.getDOMFactory();
        Element gradient = document.createElementNS("http://www.w3.org/2000/svg", "linearGradient");
        gradient.setAttributeNS((String)null, "id", id);
        gradient.setAttributeNS((String)null, "gradientUnits", "userSpaceOnUse");
        Point2D startPoint = paint.getStartPoint();
        gradient.setAttributeNS((String)null, "x1", context.doubleString(startPoint.getX()));
        gradient.setAttributeNS((String)null, "y1", context.doubleString(startPoint.getY()));
        Point2D endPoint = paint.getEndPoint();
        gradient.setAttributeNS((String)null, "x2", context.doubleString(endPoint.getX()));
        gradient.setAttributeNS((String)null, "y2", context.doubleString(endPoint.getY()));
        // REFLECT and REPEAT map to the SVG spread methods of the same name, and every other cycle
        // method, including no cycling, becomes pad.
        if (paint.getCycleMethod() == MultipleGradientPaint.REFLECT) {
            gradient.setAttributeNS((String)null, "spreadMethod", "reflect");
        } else if (paint.getCycleMethod() == MultipleGradientPaint.REPEAT) {
            gradient.setAttributeNS((String)null, "spreadMethod", "repeat");
        } else {
            gradient.setAttributeNS((String)null, "spreadMethod", "pad");
        }

        Color color = null;
        Color[] colors = paint.getColors();
        float[] fractions = paint.getFractions();
        int i = 0;

        // The loop runs over fractions and indexes colors with the same i, so the paint's colors
        // array must be at least as long as its fractions array.
        for(int count = fractions.length; i < count; ++i) {
            color = colors[i];
            Element stop = document.createElementNS("http://www.w3.org/2000/svg", "stop");
            // The offset is truncated to a whole percent, not rounded. Fraction 0.5 gives 50%,
            // 0.255 gives 25%, and 0.999 gives 99%, so stops that lie very close together can end
            // up on the same offset.
            int percent = (int)(fractions[i] * 100.0F);
            StringBuffer offset = new StringBuffer("");
            offset.append(percent);
            offset.append("%");
            stop.setAttributeNS((String)null, "offset", offset.toString());
            // SVGColor splits the color into an SVG color value and a separate opacity, which go
            // to stop-color and stop-opacity, so each stop keeps its own alpha.
            SVGPaintDescriptor descriptor = SVGColor.toSVG(color, context);
            stop.setAttributeNS((String)null, "stop-color", descriptor.getPaintValue());
            stop.setAttributeNS((String)null, "stop-opacity", descriptor.getOpacityValue());
            gradient.appendChild(stop);
            if (D_2.ĉ) {
                break;
            }
        }

        // The descriptor's paint value is url(#id) with opacity 1, because transparency is already
        // carried by each stop. The gradient element is handed over as the definition that the
        // reference points to.
        StringBuffer reference = new StringBuffer("url(");
        reference.append("#");
        reference.append(gradient.getAttributeNS((String)null, "id"));
        reference.append(")");
        return new SVGPaintDescriptor(reference.toString(), "1", gradient);
    }

    /**
     * Mirrors createLinearGradient. The only differences are the id prefix rgp-gradient and the
     * focus, center and radius attributes, which take the place of the two end points.
     */
    private SVGPaintDescriptor createRadialGradient(RadialGradientPaint paint, SVGGeneratorContext context) {
        String id = context.getIDGenerator().generateID("rgp-gradient");
        Document document = context.getDOMFactory();
        Element gradient = document.createElementNS("http://www.w3.org/2000/svg", "radialGradient");
        gradient.setAttributeNS((String)null, "id", id);
        gradient.setAttributeNS((String)null, "gradientUnits", "userSpaceOnUse");
        Point2D focusPoint = paint.getFocusPoint();
        gradient.setAttributeNS((String)null, "fx", context.doubleString(focusPoint.getX()));
        gradient.setAttributeNS((String)null, "fy", context.doubleString(focusPoint.getY()));
        Point2D centerPoint = paint.getCenterPoint();
        gradient.setAttributeNS((String)null, "cx", context.doubleString(centerPoint.getX()));
        gradient.setAttributeNS((String)null, "cy", context.doubleString(centerPoint.getY()));
        gradient.setAttributeNS((String)null, "r", context.doubleString((double)paint.getRadius()));
        if (paint.getCycleMethod() == MultipleGradientPaint.REFLECT) {
            gradient.setAttributeNS((String)null, "spreadMethod", "reflect");
        } else if (paint.getCycleMethod() == MultipleGradientPaint.REPEAT) {
            gradient.setAttributeNS((String)null, "spreadMethod", "repeat");
        } else {
            gradient.setAttributeNS((String)null, "spreadMethod", "pad");
        }

        Color color = null;
        Color[] colors = paint.getColors();
        float[] fractions = paint.getFractions();
        int i = 0;

        for(int count = fractions.length; i < count; ++i) {
            color = colors[i];
            Element stop = document.createElementNS("http://www.w3.org/2000/svg", "stop");
            // Uses the same truncation as the linear case, so fraction 0.75 gives offset 75% and
            // 0.333 gives 33%.
            int percent = (int)(fractions[i] * 100.0F);
            StringBuffer offset = new StringBuffer("");
            offset.append(percent);
            offset.append("%");
            stop.setAttributeNS((String)null, "offset", offset.toString());
            SVGPaintDescriptor descriptor = SVGColor.toSVG(color, context);
            stop.setAttributeNS((String)null, "stop-color", descriptor.getPaintValue());
            stop.setAttributeNS((String)null, "stop-opacity", descriptor.getOpacityValue());
            gradient.appendChild(stop);
            if (D_2.ĉ) {
                break;
            }
        }

        StringBuffer reference = new StringBuffer("url(");
        reference.append("#");
        reference.append(gradient.getAttributeNS((String)null, "id"));
        reference.append(")");
        return new SVGPaintDescriptor(reference.toString(), "1", gradient);
    }

    /**
     * Rebuilds a java.awt.RadialGradientPaint as Batik's RadialGradientPaint from five
     * reflectively read values.
     */
    private static final class RadialGradientAccessor extends GradientAccessor {
        private RadialGradientAccessor(Class paintClass, Method[] getters) {
            super(paintClass, getters);
        }

        RadialGradientPaint toRadialGradientPaint(Paint paint) {
            Object[] values;
            // Array positions follow getterNames in create: center, radius (boxed as a Float by
            // reflection), focus, fractions and colors. This is also the order the Batik
            // constructor takes them in. A null from getValues passes straight through as null.
            return (values = this.getValues(paint)) == null ? null : new RadialGradientPaint((Point2D)values[0], ((Float)values[1]).floatValue(), (Point2D)values[2], (float[])values[3], (Color[])values[4]);
        }

        /**
         * A missing class or getter produces an accessor with a null class. Its isInstance is then
         * always false, so toRadialGradientPaint is never reached for it.
         */
        static RadialGradientAccessor create() {
            String[] getterNames = new String[]{"getCenterPoint", "getRadius", "getFocusPoint", "getFractions", "getColors"};

            try {
                Class paintClass = Class.forName("java.awt.RadialGradientPaint");
                Method[] getters = new Method[getterNames.length];
                int i = 0;

                while(true) {
                    if (i < getterNames.length) {
                        getters[i] = paintClass.getMethod(getterNames[i], GradientAccessor.NO_PARAM_TYPES);
                        ++i;
                        if (!D_2.ĉ) {
                            continue;
                        }
                    }

                    return new RadialGradientAccessor(paintClass, getters);
                }
            } catch (ClassNotFoundException e) {
                return new RadialGradientAccessor((Class)null, (Method[])null);
            } catch (NoSuchMethodException e) {
                return new RadialGradientAccessor((Class)null, (Method[])null);
            }
        }
    }

    private static final class LinearGradientAccessor extends GradientAccessor {
        private LinearGradientAccessor(Class paintClass, Method[] getters) {
            super(paintClass, getters);
        }

        LinearGradientPaint toLinearGradientPaint(Paint paint) {
            Object[] values;
            // Positions 0 to 3 follow getterNames: start point, end point, fractions and colors,
            // matching the argument order of the Batik constructor.
            return (values = this.getValues(paint)) == null ? null : new LinearGradientPaint((Point2D)values[0], (Point2D)values[1], (float[])values[2], (Color[])values[3]);
        }

        /**
         * java.awt.LinearGradientPaint is loaded by name, so this class still links on runtimes
         * that lack it. On such a runtime the null-class accessor simply never matches a paint.
         */
        static LinearGradientAccessor create() {
            String[] getterNames = new String[]{"getStartPoint", "getEndPoint", "getFractions", "getColors"};

            try {
                Class paintClass = Class.forName("java.awt.LinearGradientPaint");
                Method[] getters = new Method[getterNames.length];
                int i = 0;

                while(true) {
                    if (i < getterNames.length) {
                        getters[i] = paintClass.getMethod(getterNames[i], GradientAccessor.NO_PARAM_TYPES);
                        ++i;
                        if (!D_2.ĉ) {
                            continue;
                        }
                    }

                    return new LinearGradientAccessor(paintClass, getters);
                }
            } catch (ClassNotFoundException e) {
                return new LinearGradientAccessor((Class)null, (Method[])null);
            } catch (NoSuchMethodException e) {
                return new LinearGradientAccessor((Class)null, (Method[])null);
            }
        }
    }

    // Reads the properties of a java.awt gradient paint through reflection, so that it can be
    // converted to the corresponding Batik paint when that class is available at runtime.
    private abstract static class GradientAccessor {
        /**
         * These are shared empty arrays for getMethod and invoke, since every getter used here
         * takes no parameters.
         */
        static final Class[] NO_PARAM_TYPES = new Class[0];
        static final Object[] NO_ARGS = new Object[0];
        final Class paintClass;
        /**
         * Holds one Method per name chosen by the subclass, in the same order. This field and
         * paintClass are null together when the lookup failed.
         */
        final Method[] getters;

        GradientAccessor(Class paintClass, Method[] getters) {
            this.paintClass = paintClass;
            this.getters = getters;
        }

        /**
         * The null check stops a failed lookup from ever matching. It also guards getValues, which
         * assumes getters is non-null and is only called after this returns true.
         */
        boolean isInstance(Paint paint) {
            return this.paintClass != null && this.paintClass.isInstance(paint);
        }

        /**
         * Invokes each getter in order on the paint and returns the results by position. An access
         * failure, or an exception thrown inside a getter, makes the whole result null rather than
         * a partial array.
         */
        Object[] getValues(Paint paint) {
            try {
                Object[] values = new Object[this.getters.length];
                int i = 0;

                while(true) {
                    if (i < this.getters.length) {
                        values[i] = this.getters[i].invoke(paint, NO_ARGS);
                        ++i;
                        if (!D_2.ĉ) {
                            continue;
                        }
                    }

                    return values;
                }
            } catch (IllegalAccessException e) {
                return null;
            } catch (InvocationTargetException e) {
                return null;
            }
        }
    }
}
