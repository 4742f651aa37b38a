package y.J.B;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.A.V;
import y.H.B.A.T;
import y.H.B.A.U;
import y.H.B.B.P;
import y.H.B.D.x;
import y.J.LA;
import y.J.gA;
import y.J.vA;

/**
 * Simple style wrapper that also includes information for the line (stoke or line)
 * of the nodes border.
 */
public interface SimpleStyleInfo {

  /**
   * Gets the stroke of the border line of the given node.
   * @param node the node the stroke information should be obtained for.
   * @return the stroke of the border line of the given node.
   */
  Stroke getBorderLine(LA node);

  /**
   * Gets the color of the border line of the given node.
   * @param node the node the line color information should be obtained for.
   * @return the color of the border line of the given node.
   */
  Color getBorderLineColor(LA node);

  /**
   * Gets the color of the fill of the border of the given node.
   * @param node the node this information should be obtained for
   * @return the color of the border fill
   */
  Color getBorderFillColor(LA node);

  /**
   * Gets the stroke of the line of the given node.
   * @param node the node the stroke information should be obtained for.
   * @return the stroke of the line of the given node.
   */
  Stroke getLine(LA node);

  /**
   * Gets the color of the line of the given node.
   * @param node the node the line color information should be obtained for.
   * @return the color of the line of the given node.
   */
  Color getLineColor(LA node);

  /**
   * Gets the fill color of the given node.
   * @param node the node the fill color information should be obtained for.
   * @return the fill color of the given node.
   */
  Color getFillColor(LA node);

  /**
   * Reads a <code>{@link SimpleStyle}</code> instance from a
   * <code>SimpleStyle</code> element.
   */
  static class SimpleStyleReader implements P{
    /**
     * Reads a <code>SimpleStyle</code> element from the given parse context
     * and hands the resulting <code>{@link SimpleStyle}</code> back to it.
     * @param ctx the parser context
     */
    public void ā(y.H.B.B.H ctx)
    {
      // Only a SimpleStyle element in the GraphML namespace is handled; any other node is left
      // alone and nothing is handed back to the context.
      Node node = ctx.ā();
      if (SimpleStyleWriter.ELEMENT_NAME.equals(node.getLocalName()) && "http://www.syvoto.com/xml/graphml".equals(node.getNamespaceURI())) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          final Element elm = (Element)node;
          // Border attributes are read before the inner line attributes, matching the order the
          // writer emits them; each style part is optional and stays null when its attributes are
          // absent.
          final vA borderLine = readLine(elm, "borderLine");

          String tmp = elm.getAttribute("borderLineColor");
          Color borderLineColor = null;
          // An absent attribute comes back as an empty string from getAttribute, so the empty
          // check is what keeps a missing color null instead of passing it on to be parsed.
          if(!"".equals(tmp))
          {
            borderLineColor = x.ă(tmp);
          }

          tmp = elm.getAttribute("borderFillColor");
          Color borderFillColor = null;
          if(!"".equals(tmp))
          {
            borderFillColor = x.ă(tmp);
          }

          final vA line = readLine(elm,"line");

          tmp = elm.getAttribute("lineColor");
          Color lineColor = null;
          if(!"".equals(tmp))
          {
            lineColor = x.ă(tmp);
          }

          tmp = elm.getAttribute("fillColor");
          Color fillColor = null;
          if(!"".equals(tmp))
          {
            fillColor = x.ă(tmp);
          }

          // Any combination of null parts is allowed; the resulting style simply reports null for
          // each missing piece.
          final SimpleStyle simple = new SimpleStyle(borderLine, borderLineColor, borderFillColor, line, lineColor, fillColor);

          ctx.ā(simple);
        }
      }
    }

    private static vA readLine(Element elm, String type) {
      final String lineType = elm.getAttribute(type+"Type");
      final String widthStr = elm.getAttribute(type+"Width");

      // A line is only built when both its type and its width are present; if either is missing
      // the whole line is null, even if cap, join or dash attributes exist.
      if(!"".equals(lineType) && !"".equals(widthStr))
      {
        // A width that is not a valid number throws NumberFormatException here and aborts reading
        // the element.
        final float width = Float.parseFloat(widthStr);

        final byte ltype = parseLineType(lineType);

        // 127 marks a custom line type
        if(127 == ltype){
          String tmp;

          // Defaults apply when a custom line omits an attribute: square cap, round join, miter
          // limit 1 and dash phase 0.
          int capType = BasicStroke.CAP_SQUARE;
          tmp = elm.getAttribute(type+"Cap");
          if(!"".equals(tmp))
          {
            capType = Integer.parseInt(tmp);
          }

          int joinType = BasicStroke.JOIN_ROUND;
          tmp = elm.getAttribute(type+"Join");
          if(!"".equals(tmp))
          {
            joinType = Integer.parseInt(tmp);
          }

          float miterLimit = 1.0f;
          tmp = elm.getAttribute(type+ "MiterLimit");
          if(!"".equals(tmp))
          {
            miterLimit = Float.parseFloat(tmp);
          }

          float dashPhase = 0.0f;
          tmp = elm.getAttribute(type+ "DashPhase");
          if(!"".equals(tmp))
          {
            dashPhase = Float.parseFloat(tmp);
          }

          float[] dash = null;
          tmp = elm.getAttribute(type+"Dash");
          if(!"".equals(tmp))
          {
            // Dash values are split on commas only; the writer joins with ", ", so each piece may
            // keep a leading space, which Float.parseFloat accepts. For example "4.0, 2.0" gives
            // {4.0, 2.0}.
            final String[] dashStr = tmp.split(",");
            dash = new float[dashStr.length];
            for(int i = 0; i < dashStr.length; i++)
            {
              dash[i] = Float.parseFloat(dashStr[i]);
            }
          }

          return vA.ā(width,capType,joinType,miterLimit,dash,dashPhase);
        }else{
          // Predefined line types take an integer width, so a width of 2.6 is rounded to 3.
          return vA.Ă(Math.round(width),ltype);
        }
      }
      return null;
    }

    /**
     * Parses the string value for the line type out of its string in the file.
     */
    private static byte parseLineType(String value)
    {
      // Unknown type names fall back to the plain line type 0, so a misspelled type reads as a
      // solid line and not as an error.
      if("line".equals(value))
        return 0;
      else if("dashed".equals(value))
        return 1;
      else if("dotted".equals(value))
        return 2;
      else if("dashed_dotted".equals(value))
        return 3;
      else if("custom".equals(value))
        return 127;
      else
        return 0;
    }

  }

  /**
   * Writes a <code>{@link SimpleStyle}</code> instance as a
   * <code>SimpleStyle</code> element.
   */
  static class SimpleStyleWriter implements T{
    private static final String ELEMENT_NAME = "SimpleStyle";

    public void ā(y.H.B.A.A_2 ctx) throws U
    {
      final Object src = ctx.getValue();
      if (src instanceof SimpleStyle) {
        final SimpleStyle data = (SimpleStyle) src;
        final y.H.B.A.K writer = ctx.Ă();
        // The node and graph come from the write context, and the owner looked up here is what
        // gets passed to every style getter.
        final V node = (V) ctx.getContext().Ĉ();
        final gA graph = (gA) ctx.getContext().ĉ();
        final LA owner = graph.Ģ(node);

        writer.ă(ELEMENT_NAME, "http://www.syvoto.com/xml/graphml");

        // The cast assumes every stored stroke is a vA; SimpleStyle only holds vA fields, but
        // another F returning a different Stroke would fail here.
        final vA borderLine = (vA) data.getBorderLine(owner);
        if (borderLine != null) {
          writeLine(writer,borderLine,"borderLine");
        }

        final String borderLineColor = x.ā(data.getBorderLineColor(owner));
        if (borderLineColor != null) {
          writer.Ă("borderLineColor", borderLineColor);
        }

        final String borderFillColor = x.ā(data.getBorderFillColor(owner));
        if (borderFillColor != null) {
          writer.Ă("borderFillColor", borderFillColor);
        }

        final vA line = (vA) data.getLine(owner);
        if (line != null) {
          writeLine(writer,line,"line");
        }

        final String lineColor = x.ā(data.getLineColor(owner));
        if (lineColor != null) {
          writer.Ă("lineColor", lineColor);
        }

        final String fillColor = x.ā(data.getFillColor(owner));
        if (fillColor != null) {
          writer.Ă("fillColor", fillColor);
        }

        // Closes the element opened above; every attribute has to be written between these two
        // calls.
        writer.ă();
        // Reports the object as written so no other writer handles it.
        ctx.setHandled(true);
      }
    }

    private static void writeLine(y.H.B.A.K writer, vA line,String type) {
      final byte lineType = line.getStyle();
      writer.Ă(type+"Type", typeName(lineType));
      // The width is always written as a float string, and the reader rounds it again for
      // non-custom types.
      writer.Ă(type+"Width", Float.toString(line.getLineWidth()));
      // 127 marks a custom line type
      if(lineType == 127){
        writer.ā(type+"Cap",line.getEndCap());
        writer.ā(type+"Join",line.getLineJoin());
        writer.ā(type+"MiterLimit",line.getMiterLimit());
        writer.ā(type+"DashPhase",line.getDashPhase());
        final float[] dash = line.getDashArray();
        // An empty or missing dash array writes no Dash attribute, and the reader then passes a
        // null dash.
        if(dash != null && dash.length > 0){
          final StringBuffer buf = new StringBuffer();
          String delim = "";
          for(int i = 0; i < dash.length; i++)
          {
            buf.append(delim).append(dash[i]);
            delim = ", ";
          }
          writer.Ă(type+"Dash",buf.toString());
        }
      }
    }

    private static String typeName(byte value)
    {
      switch(value)
      {
        case 1:
          return "dashed";
        case 3:
          return "dashed_dotted";
        case 2:
          return "dotted";
        case 0:
          return "line";
        case 127:
          return "custom";
      }

      // Unknown type bytes are written as "line", which matches the reader's fallback for unknown
      // names.
      return "line"; // default;
    }
  }

  /**
   * Simple helper instance that implements the interface
   * <code>{@link SimpleStyleInfo}</code>.
   */
  public static class SimpleStyle
      implements Externalizable, SimpleStyleInfo
  {

    private vA borderLine;
    private Color borderLineColor;
    private Color borderFillColor;

    private vA line;
    private Color lineColor;
    private Color fillColor;

    public SimpleStyle() {
      // The no-argument constructor exists for Externalizable, which needs a public no-argument
      // constructor before readExternal fills the fields.
      this(null,null,null);
    }

    public SimpleStyle(vA borderLine, Color borderLineColor, Color borderFillColor, vA line, Color lineColor, Color fillColor){
      this.borderLine = borderLine;
      this.borderLineColor = borderLineColor;
      this.borderFillColor = borderFillColor;
      this.line = line;
      this.lineColor = lineColor;
      this.fillColor = fillColor;
    }

    /**
     * Creates a style without border information.
     */
    public SimpleStyle(vA line, Color lineColor, Color fillColor) {
      this(null,null,null,line,lineColor,fillColor);
    }

    /**
     * The node argument is ignored; a SimpleStyle gives the same values for every node.
     */
    public Stroke getBorderLine(LA node)
    {
      return borderLine;
    }

    public Color getBorderLineColor(LA node) {
      return borderLineColor;
    }

    public Color getBorderFillColor(LA node){
      return borderFillColor;
    }

    public Stroke getLine(final LA node)
    {
      return line;
    }

    public Color getLineColor(final LA node)
    {
      return lineColor;
    }

    public Color getFillColor(final LA node)
    {
      return fillColor;
    }

    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException
    {
      // The leading version byte must match writeExternal; any version other than 0 is rejected by
      // throwing.
      final byte version = in.readByte();
      switch (version) {
        case 0:
          // Fields must be read in exactly the order writeExternal writes them: border line, its
          // two colors, line, then its two colors.
          this.borderLine = vA.ā(in);
          this.borderLineColor = (Color) in.readObject();
          this.borderFillColor = (Color) in.readObject();
          this.line = vA.ā(in);
          this.lineColor = (Color) in.readObject();
          this.fillColor = (Color) in.readObject();
          break;
        default:
          throw new y.H.K();
      }
    }

    public void writeExternal(final ObjectOutput out) throws IOException
    {
      out.writeByte(0);// version
      vA.ā(out,this.borderLine);
      out.writeObject(this.borderLineColor);
      out.writeObject(this.borderFillColor);
      vA.ā(out,this.line);
      out.writeObject(this.lineColor);
      out.writeObject(this.fillColor);
    }
  }
}
