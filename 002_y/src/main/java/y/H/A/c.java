/*
 * Serializes one edge object through the attribute handler passed as I. The main method casts the
 * object to y_2, writes a type tag chosen from its concrete subclass, then writes line width,
 * style, colour, arrows and, when bends exist, a point list. The static helpers ă, ā and Ă turn
 * arc types, arrow constants and line style bytes into the strings written. Arrow names come from
 * the shared static arrowNames table, which is filled once at class load. Class names pass through
 * the overridable Ă(String) before they are written.
 */
package y.H.A;

import java.io.Externalizable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import y.E.l;
import y.E.n;
import y.J.$A;
import y.J.AA;
import y.J.CB;
import y.J.FA;
import y.J.IC;
import y.J.KA;
import y.J.LA;
import y.J.gA;
import y.J.vA;
import y.J.w;
import y.J.y_2;

/**
 * Writes a graph edge to a tag-based file format.
 */
public class c implements R{

    /**
     * Keyed by the y.J.E constants; ā(y.J.E) consults this table first, so an arrow listed here is
     * always written under this name rather than its own getName().
     */
    static Map arrowNames = new HashMap();
    static{
		arrowNames.put(y.J.E.Į, "delta");
		arrowNames.put(y.J.E.ĭ, "standard");
		arrowNames.put(y.J.E.ď, "diamond");
		arrowNames.put(y.J.E.Ă, "short");
		arrowNames.put(y.J.E.ġ, "white_delta");
		arrowNames.put(y.J.E.ĕ, "white_delta_bar");
		arrowNames.put(y.J.E.ċ, "white_diamond");
		arrowNames.put(y.J.E.ģ, "none");
		arrowNames.put(y.J.E.Ć, "plain");
		arrowNames.put(y.J.E.Ĭ, "concave");
		arrowNames.put(y.J.E.ě, "convex");
		arrowNames.put(y.J.E.Ĺ, "circle");
		arrowNames.put(y.J.E.Ē, "transparent_circle");
		arrowNames.put(y.J.E.ı, "white_circle");
		arrowNames.put(y.J.E.Ę, "dash");
		arrowNames.put(y.J.E.į, "skewed_dash");
		arrowNames.put(y.J.E.Ċ, "cross");
		arrowNames.put(y.J.E.ĩ, "t_shape");
		arrowNames.put(y.J.E.Ŀ, "crows_foot_one_optional");
		arrowNames.put(y.J.E.Ą, "crows_foot_many_optional");
		arrowNames.put(y.J.E.ĉ, "crows_foot_one_mandatory");
		arrowNames.put(y.J.E.ē, "crows_foot_many_mandatory");
		arrowNames.put(y.J.E.Ĩ, "crows_foot_one");
		arrowNames.put(y.J.E.Č, "crows_foot_many");
		arrowNames.put(y.J.E.ĥ, "crows_foot_optional");
    }

    /**
     * Writes the attributes of an edge.
     * @param o the object that should be printed
     * @param writer the handler that can print attributes
     * @throws IOException thrown if an error occurs
     */
    public void ā(Object o, I writer) throws IOException {
        // The object must be a y_2 whose edge belongs to a gA graph, or the casts here and below
        // throw ClassCastException; the source and target LA objects are only used for the first
        // and last entries of the point list.
        y_2 edge = (y_2)o;

        y.A.J graphEdge = edge.getEdge();

        gA graph = (gA)graphEdge.getGraph();
        LA sourceNode = graph.Ģ(graphEdge.source());
        LA targetNode = graph.Ģ(graphEdge.target());

        // The checks form an else-if chain, so an edge matching several of these types only gets
        // the attributes of the first match; FA is checked again further down for its arc values.
        if (edge instanceof FA){
            writer.Ă("type", "arc");
        } else if (edge instanceof w){
            writer.Ă("type", "spline");
        } else if (edge instanceof CB){
            writer.Ă("type", "bezier");
        } else if (edge instanceof IC){
            writer.Ă("type", "quadCurve");
            IC quadLine = (IC)edge;
            writer.ā("quadCurveStraightness", quadLine.getStraightness());
        } else if (edge instanceof $A){
            $A line = ($A)edge;
            writer.Ă("customconfiguration", line.getConfiguration());
            Object userData = line.getUserData();
            if (userData != null){
                // The value is serialized before either attribute is written, so if serialization
                // throws, neither userdataclass nor userdata is written and the failure is only
                // logged.
                try {
                    String value = l.Ă().ā(userData, userData.getClass());
                    writer.Ă("userdataclass", Ă(userData.getClass().getName()));
                    writer.Ă("userdata", value);
                } catch(Exception e){
                    y.E.R.ā((Object)("Could not write userdata " + userData + " " + e));
                }
            }
            Set styleProperties = line.getStyleProperties();
            if (styleProperties.size() > 0){
                writer.ā("styleproperties");
                // Each element is cast to Map.Entry with a String key; any other element type
                // throws ClassCastException out of this method.
                for (Iterator it = styleProperties.iterator(); it.hasNext();){
                    writer.ā("property");
                    Map.Entry entry = (Map.Entry)it.next();
                    writer.Ă("name", (String)entry.getKey());
                    Object value = entry.getValue();
                    // A null value writes only the name. Otherwise a serializer from l.Ă() takes
                    // precedence, with the value class written beside it; an Externalizable value
                    // without a serializer falls back to B_2.Ą(); any other value is logged and
                    // only its name is written.
                    if (value != null){
                        n serializer = l.Ă().ā(value.getClass());
                        if (serializer != null){
                            writer.Ă("valueClass", Ă(value.getClass().getName()));
                            writer.Ă("value", serializer.ā(value, value.getClass()));
                        } else if (value instanceof Externalizable){
                            writer.Ă("binaryValue", B_2.Ą().ā(value, value.getClass()));
                        } else {
                            y.E.R.ā((Object)("Could not write style properties " + value));
                        }
                    }
                    writer.Ă();
                }
                writer.Ă();
            }
        } else if (edge instanceof AA){
            AA aaline = (AA)edge;
            if (aaline.getSmoothedBends()){
                writer.ā("smoothBends", true);
            }
        }

        vA lineType = edge.getLineType();

        // Defaults are omitted: width 1, style 0, a null colour and arrows equal to y.J.E.ģ write
        // nothing. The width is truncated to int, so 2.7 is written as 2.
        if (lineType.getLineWidth() != 1){
            writer.ā("width", (int)lineType.getLineWidth());
        }
        if (lineType.getStyle() != 0){
            writer.Ă("style", Ă(lineType.getStyle()));
        }
        if (edge.getLineColor() != null){
            writer.Ă("fill", y.H.H.ā(edge.getLineColor()));
        }
        y.J.E sourceArrow = edge.getSourceArrow();
        if (sourceArrow != y.J.E.ģ){
            writer.Ă("sourceArrow", ā(sourceArrow));
        }
        y.J.E targetArrow = edge.getTargetArrow();
        if (targetArrow != y.J.E.ģ){
            writer.Ă("targetArrow", ā(targetArrow));
        }
        if (edge.isReversedPathRenderingEnabled()){
            writer.ā("reversedPathRendering", true);
        }
        // Arc edges also write their type, height and ratio; ă maps arc type 0 to fixedHeight and
        // every other value to fixedRatio.
        if (edge instanceof FA){
            FA arc = (FA)edge;
            writer.Ă("arcType", ă(arc.getArcType()));
            writer.ā("arcHeight", arc.getHeight());
            writer.ā("arcRatio", arc.getRatio());
        }
        // The list is bracketed by the source and target node centres, so an edge with two bends
        // writes four points, and an edge with no bends writes no list at all.
        if (edge.bendCount() > 0){
            writer.ā("Line");
            writer.ā("point");
            writer.ā("x", sourceNode.getCenterX());
            writer.ā("y", sourceNode.getCenterY());
            writer.Ă();
            // Iteration continues while kb.ă() holds, and kb.Ă() advances it; each bend's
            // coordinates come from kb.Č().
            for (KA kb = edge.bends(); kb.ă(); kb.Ă()){
                writer.ā("point");
                writer.ā("x", kb.Č().getX());
                writer.ā("y", kb.Č().getY());
                writer.Ă();
            }
            writer.ā("point");
            writer.ā("x", targetNode.getCenterX());
            writer.ā("y", targetNode.getCenterY());
            writer.Ă();
            writer.Ă();
        }
    }

    /**
     * Every class name written by this class goes through here, so a subclass can override this
     * one method to change how all class names are written.
     */
    protected String Ă(String className){
        return B_2.ć(className);
    }

    public static String ă(byte arcType){
		String result =
            (arcType == 0 ?
             "fixedHeight" : "fixedRatio");
		return result;
    }

    /**
     * Lookup order: a name from arrowNames; otherwise the type's own getName() when getType() is
     * 0; otherwise "standard", which is also the result for any other type value.
     */
    public static String ā(y.J.E type){
		Object name = arrowNames.get(type);
		String result = "standard";
		if (name != null) {
		    result = name.toString();
		} else if (type.getType() == 0){
            result = type.getName();
		}
		return result;
    }

    /**
     * Line style bytes: 1 gives dashed, 2 dotted, 3 dashed_dotted, and 0 or any unknown value
     * gives line.
     */
    public static String Ă(byte lineStyle){
		String tmpName = null;
		switch (lineStyle) {
			case 1:
			    tmpName = "dashed";
			    break;
			case 2:
			    tmpName = "dotted";
			    break;
			case 3:
	   			tmpName = "dashed_dotted";
    			break;
			default:
			    tmpName = "line";
		}
		return tmpName;
    }

}
