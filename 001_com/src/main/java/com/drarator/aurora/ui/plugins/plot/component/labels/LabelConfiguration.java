/*
 * Holds one plot label's layout and content: a rectangle relative to its parent, parallel lists of
 * label functions and font items, vertical and horizontal alignment, a line-wrap mode with its
 * parameter, and an optional border. Setters for the rectangle, alignment, line wrap and entries
 * call sendLabelChanged on the owning LabelManager when one is set. Functions are written to the
 * stream as representatives (the object itself for CustomLabelFunction and
 * UserAttributeLabelFunction, otherwise its function name), and names are resolved back through
 * PlotLabelFunctionModel on reading. Every change to the rectangle recomputes a cached outside
 * flag.
 */
package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunctionModel;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class LabelConfiguration extends HibernateRoot implements Externalizable {
    private static final long serialVersionUID = -9136545327678213592L;
    
	// The manager this configuration belongs to
    LabelManager _manager;
    
    /**
     * toString returns the display text rather than the constant name, so CENTER prints as
     * "Center".
     */
    public static enum Alignment {
    	LEFT("Left"), CENTER("Center"), RIGHT("Right");
    	
    	private String _pretty;
    	
    	Alignment(String pretty) {
    		_pretty = pretty;
    	}
    	
    	public String toString() {
    		return _pretty;
    	}
    }
    
   /**
    * The wrap amount is not part of the constant; it is kept separately in _lineWrapParameter as
    * an untyped Object.
    */
   public static enum LineWrap {
       PERCENTAGE("Percentage (%)"), FIXED("Fixed (px)"), NONE("None");
      private String _pretty;

      LineWrap(String pretty) {
         _pretty = pretty;
      }

      public String toString() {
         return _pretty;
      }
   }

    public static enum VAlignment {
    	TOP("Top"), MIDDLE("Middle"), BOTTOM("Bottom");
    	
    	private String _pretty;
    	
    	VAlignment(String pretty) {
    		_pretty = pretty;
    	}
    	
    	public String toString() {
    		return _pretty;
    	}
    }
    
    
    // In relation to parent.
    private final Rectangle2D.Double _rect = new Rectangle2D.Double();
    
    /**
     * Parallel to _fontItems: index i of each list describes the same label entry, and either list
     * may hold null padding added by checkEntries.
     */
    private final List<PlotLabelFunction> _functions = new ArrayList<>();
    
    // These are function names, or object representatives of a function, such as
    // CustomLabelFunction and UserAttributeLabelFunction.
    private final List<Object> _representatives = new ArrayList<>();
    private final List<FontItem> _fontItems = new ArrayList<>();
    private Alignment _align;
    /**
     * Cached result of setOutsideStatus; only valid because every rectangle setter recomputes it.
     */
    private boolean _isOutside;
    private VAlignment _vAlign;
   private LineWrap _lineWrap;
   private Object _lineWrapParameter;
    private LabelBorder _border;

    /**
     * Public no-argument constructor required by Externalizable; alignment, line wrap and manager
     * stay null until readExternal fills them.
     */
    public LabelConfiguration() {
        super();
    }
    
    /**
     * The rectangle's values are copied into the label's own _rect, so later changes to the
     * caller's rectangle do not move the label; the manager is not notified here.
     */
    public LabelConfiguration(LabelManager manager, Rectangle2D.Double rect, PlotLabelFunction fn, FontItem fontItem) {
    	_manager = manager;
        _rect.setRect(rect);
        setOutsideStatus();
        _functions.add(fn);
        _fontItems.add(fontItem);
        _align = Alignment.CENTER;
        _vAlign = VAlignment.MIDDLE;
      _lineWrap = LineWrap.NONE;
      _lineWrapParameter = null;
        _border = null;
    }

    /**
     * Lists are copied shallowly, so function and font item objects are shared with the source,
     * while the border is copied edge by edge; the outside flag is recomputed from the copied
     * rectangle.
     */
    public LabelConfiguration(LabelConfiguration lc) {
        _manager = lc._manager;
        _rect.setRect(lc._rect);
        setOutsideStatus();
        _align = lc._align;
        _vAlign = lc._vAlign;
        _functions.addAll(lc._functions);
        _representatives.addAll(lc._representatives);
        _fontItems.addAll(lc._fontItems);
      _lineWrap = lc._lineWrap;
      _lineWrapParameter = lc._lineWrapParameter;
        _border = lc._border != null ? new LabelBorder(lc._border) : null;
    }
    
    /**
     * Builds the list written to the stream. Null functions are skipped, so null padding never
     * reaches the stream; e.g. [CustomLabelFunction c, null, f] with f named "X" becomes [c, "X"].
     */
    private List<?> getFunctionRepresentatives() {
        // If no functions were configured then return what we were constructed
        // with
        if (_functions.isEmpty()) {
            return new ArrayList<Object>(_representatives);
        }
        
        List<Object> representatives = new ArrayList<Object>();
        for (PlotLabelFunction fn : _functions) {
            if (fn == null) continue;
            if (fn instanceof CustomLabelFunction || fn instanceof UserAttributeLabelFunction) {
                representatives.add(fn);
            } else {
                representatives.add(fn.getFunctionName());
            }
        }
        return representatives;
    }
    
    /**
     * Keeps the raw representatives so they can be written back unchanged even if none resolve.
     * With no PlotLabelFunctionModel, _functions stays empty and getFunctionRepresentatives falls
     * back to the stored list.
     */
    @SuppressWarnings("unchecked")
    private void setFunctionRepresentatives(List<?> representatives) {
        _functions.clear();
        _representatives.clear();
        _representatives.addAll(representatives);
        
        PlotLabelFunctionModel model = PlotLabelFunctionModel.getModel();
        if (model == null) return;
                
        for ( Object fnObject : representatives ) {
            if (fnObject instanceof PlotLabelFunction ) {
                
                _functions.add((PlotLabelFunction) fnObject);
            } else {
                try {
                    PlotLabelFunction function = model.lookupFunction((String) fnObject);
                    if (function != null) {
                        _functions.add(function);
                    }
                } catch (FunctionException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Returns a copy; edits to it do not change the label, so use addEntry or updateEntries.
     */
    public List<PlotLabelFunction> getFunctions() {
        return new ArrayList<PlotLabelFunction>(_functions);
    }
    
    /**
     * Appends to both lists at the same index, keeping them parallel.
     */
    public void addEntry(PlotLabelFunction function, FontItem fontItem) {
        _functions.add(function);
        _fontItems.add(fontItem);
        
        if (_manager != null ) {
            _manager.sendLabelChanged(this);
        }
    }
    
    /**
     * Each list is replaced only if it differs, but checkEntries and the notification always run.
     * E.g. 3 functions with 2 font items ends with one null font item appended.
     */
    public void updateEntries(List<PlotLabelFunction> functions, List<FontItem> fontItems) {
        if (!_functions.equals(functions)) {
            this._functions.clear();
            this._functions.addAll(functions);
        }
        if (!_fontItems.equals(fontItems)) {
            this._fontItems.clear();
            this._fontItems.addAll(fontItems);
        }
        checkEntries();
        if (_manager != null ) {
            _manager.sendLabelChanged(this);
        }
    }
    
    /**
     * Pads the shorter list with nulls until the sizes match; e.g. 2 functions and 4 font items
     * gives countDiff -2, so two null functions are appended.
     */
    private void checkEntries() {
        int functionCount = _functions.size();
        int fontItemCount = _fontItems.size();
        
        int countDiff = functionCount - fontItemCount;
        if ( countDiff > 0 ) {
            for (int i = 0; i < countDiff; i++) {
                _fontItems.add(null);
            }
        } else if ( countDiff < 0 ) {
            for (int i = 0; i < -countDiff; i++) {
                _functions.add(null);
            }
        }
    }
    
    /**
     * Fonts are accessed through getFontItems; this accessor and setFonts throw
     * UnsupportedOperationException on any call.
     */
    private List<Font> getFonts() {
       // TODO: Temporary stop gap until DB is updated
        throw new UnsupportedOperationException("Temporary stop gap until DB is updated");
    }
    
    private void setFonts(List<Font> fonts) {
        // TODO: Temporary stop gap until DB is updated
        throw new UnsupportedOperationException("Temporary stop gap until DB is updated");
    }

    public List<FontItem> getFontItems() {
        return new ArrayList<FontItem>(_fontItems);
    }

    /**
     * Replaces the contents without padding or notifying the manager.
     */
    private void setFontItems(List<FontItem> fontItems) {
        _fontItems.clear();
        for (FontItem fontItem : fontItems) {
            _fontItems.add(fontItem);
        }
    }
    
    /**
     * Returns the internal rectangle itself; change it through setRectangle so the outside flag
     * and the manager stay current.
     */
    public Rectangle2D.Double getRectangle() {
        return _rect;
    }
    
    public void setRectangle(Rectangle2D.Double rect) {
        setRectangle(rect.x, rect.y, rect.width, rect.height);
    }
    
    public void setRectangle(double x, double y, double width, double height) {
        _rect.setRect(x, y, width, height);
        setOutsideStatus();
        if (_manager != null ) {
            _manager.sendLabelChanged(this);
        }
    }
    
    public Alignment getAlign() {
        return _align;
    }
    
    public void setAlign(Alignment align) {
        _align = align;
        if (_manager != null ) {
            _manager.sendLabelChanged(this);
        }
    }
    
    public VAlignment getVAlign() {
        return _vAlign;
    }
    
    public void setVAlign(VAlignment valign) {
        _vAlign = valign;
        if (_manager != null ) {
            _manager.sendLabelChanged(this);
        }
    }

    public LineWrap getLineWrap() {
      return _lineWrap;
   }

   public Object getLineWrapParameter() {
      return _lineWrapParameter;
   }
   
   /**
    * Private half of the public two-argument setter, which notifies the manager once after both
    * values are set.
    */
   private void setLineWrap(LineWrap wrap) {
      _lineWrap = wrap;
   }

   private void setLineWrapParameter(Object parameter) {
      _lineWrapParameter = parameter;
   }
   
   public void setLineWrap(LineWrap wrap, Object parameter) {
      setLineWrap(wrap);
      setLineWrapParameter(parameter);

      if (_manager != null) {
         _manager.sendLabelChanged(this);
      }
   }

    public boolean isOutsideElement() {
        return _isOutside;
    }

    /**
     * Normalizes negative width or height, then marks the label outside when it lies wholly beyond
     * 0..1 on either axis, with 0.001 tolerance. E.g. x=-0.3, width=0.2 gives x2=-0.1, which is
     * outside; x=0.5, width=-0.6 gives x1=-0.1 and x2=0.5, which is not.
     */
    protected void setOutsideStatus() {
        double x1 = Math.min(_rect.getX(), _rect.getX() + _rect.getWidth());
        double x2 = Math.max(_rect.getX(), _rect.getX() + _rect.getWidth());
        double y1 = Math.min(_rect.getY(), _rect.getY() + _rect.getHeight());
        double y2 = Math.max(_rect.getY(), _rect.getY() + _rect.getHeight());
        
        _isOutside = x2 <= 0.001 || y2 <= 0.001 || x1 >= 0.999 || y1 >= 0.999;
    }

    public LabelBorder getBorder() {
        return _border;
    }

    /**
     * Stores the given border as is, without copying it or notifying the manager.
     */
    public void setBorder(LabelBorder border) {
        _border = border;
    }

    private double getX() {
        return _rect.x;
    }
    
    private double getY() {
        return _rect.y;
    }
    
    private double getWidth() {
        return _rect.width;
    }
    
    private double getHeight() {
        return _rect.height;
    }
    
    /**
     * These setters recompute the outside flag but do not notify the manager.
     */
    private void setX(double x) {
        _rect.x = x;
        setOutsideStatus();
    }
    
    private void setY(double y) {
        _rect.y = y;
        setOutsideStatus();
    }
    
    private void setWidth(double w) {
        _rect.width = w;
        setOutsideStatus();
    }

    private void setHeight(double h) {
        _rect.height = h;
        setOutsideStatus();
    }
    
	/**
	 * The write order must match readExternal exactly: superclass state, manager, x, y, width,
	 * height, function representatives, alignments, font items, line wrap, its parameter, border.
	 */
	@SuppressWarnings("unchecked")
    @Override
	public void writeExternal(ObjectOutput out) throws IOException {
         super.writeExternal(out);
	    out.writeObject(_manager);
	    
	    out.writeDouble(_rect.getX());
	    out.writeDouble(_rect.getY());
	    out.writeDouble(_rect.getWidth());
	    out.writeDouble(_rect.getHeight());
	    
	    // Functions are written as representatives rather than as PlotLabelFunction objects, so
	    // named functions are looked up again on reading.
	    List<?> fnObjects = getFunctionRepresentatives();
	    out.writeObject(fnObjects);
	    out.writeObject(_align);
	    out.writeObject(_vAlign);
	    out.writeObject(_fontItems);
      out.writeObject(_lineWrap);
      out.writeObject(_lineWrapParameter);

	    out.writeObject(_border);
	}

	/**
	 * Reads fields in the order writeExternal wrote them.
	 */
	@SuppressWarnings("unchecked")
    @Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
         super.readExternal(in);
	    _manager = (LabelManager) in.readObject();
	    
	    double x, y, width, height;
	    x = in.readDouble();
	    y = in.readDouble();
	    width = in.readDouble();
	    height = in.readDouble();
	    // Going through setRectangle recomputes the outside flag, and notifies the manager just
	    // read if it is not null.
	    setRectangle(x, y, width, height);
	    
	    List<?> fnObjects = (List<?>) in.readObject();
	    setFunctionRepresentatives(fnObjects);
	    _align = (Alignment) in.readObject();
	    _vAlign = (VAlignment) in.readObject();
	    List<?> fontItems = (List<?>) in.readObject();

        // Font items are appended to whatever _fontItems already holds.
        for (Object fontItem : fontItems) {
            _fontItems.add((FontItem) fontItem);
        }
      _lineWrap = (LineWrap) in.readObject();
      _lineWrapParameter = in.readObject();
	    // Any exception while reading the border leaves the label without a border instead of
	    // failing the read.
	    try {
	        _border = (LabelBorder) in.readObject();
	    } catch (Exception exc) {
	        _border = null;
	    }
	}

    // Font and shrink font size of one label entry, externalized together
    // with the label configuration.
    public static class FontItem implements Externalizable {
        private static final long serialVersionUID = 1L;
        
        /**
         * The font may be null when built directly, but readExternal replaces a null font with the
         * default.
         */
        private Font _font;
        private int _shrinkFontSize;
        
        public FontItem() {
        }
        
        public FontItem(Font font, int shrinkFontSize) {
            _font = font;
            _shrinkFontSize = shrinkFontSize;
        }
        
        public Font getFont() {
            return _font;
        }
        
        public int getShrinkFontSize() {
            return _shrinkFontSize;
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_font);
            out.writeInt(_shrinkFontSize);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException,
                ClassNotFoundException {
            _font = (Font) in.readObject();
            // Guarantees getFont returns a non-null font after reading.
            if (_font == null) {
               System.out.println("Replaced null font with default");
               _font = GuiUtil.DEFAULT_FONT;
            }
            _shrinkFontSize = in.readInt();
        }
    }

    // Used in serialization of borders for labels. 
    public static class LabelBorder implements Externalizable {

        private static final long serialVersionUID = 1L;

        // The default constructor is mandatory for an Externalizable class
        public LabelBorder() {
        }

        /**
         * Each edge may be null; the copy constructor and the stream both keep a null edge as
         * null.
         */
        public LabelEdge _topEdge;
        public LabelEdge _leftEdge;
        public LabelEdge _bottomEdge;
        public LabelEdge _rightEdge;

        /**
         * Copies each non-null edge into a new LabelEdge, so edits to the copy's edges do not
         * affect the source.
         */
        public LabelBorder(LabelBorder toCopy) {
            super();
            this._topEdge = toCopy._topEdge != null ? new LabelEdge(toCopy._topEdge) : null;
            this._leftEdge = toCopy._leftEdge != null ? new LabelEdge(toCopy._leftEdge) : null;
            this._bottomEdge = toCopy._bottomEdge != null ? new LabelEdge(toCopy._bottomEdge) : null;
            this._rightEdge = toCopy._rightEdge != null ? new LabelEdge(toCopy._rightEdge) : null;
        }

        /**
         * The supplier creates a separate LabelEdge per side, so later changing one side does not
         * change the others.
         */
        public void setAllEdges(Color color, int thickness) {
            Supplier<LabelEdge> edgeSupplier = () -> new LabelEdge(color, thickness);
            _topEdge = edgeSupplier.get();
            _leftEdge = edgeSupplier.get();
            _bottomEdge = edgeSupplier.get();
            _rightEdge = edgeSupplier.get();
        }

        /**
         * Edges are written top, left, bottom, right, the same order readExternal reads them.
         */
        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_topEdge);
            out.writeObject(_leftEdge);
            out.writeObject(_bottomEdge);
            out.writeObject(_rightEdge);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this._topEdge = (LabelEdge) in.readObject();
            this._leftEdge = (LabelEdge) in.readObject();
            this._bottomEdge = (LabelEdge) in.readObject();
            this._rightEdge = (LabelEdge) in.readObject();
        }
    }

    /**
     * One border side: its color, written as an object, and its thickness as an int.
     */
    public static class LabelEdge implements Externalizable {

        private static final long serialVersionUID = 1L;

        // The default constructor is mandatory for an Externalizable class
        public LabelEdge() {
        }

        public Color _color;
        public int _thickness;

        /**
         * Shares the source's Color instance, which is immutable, and copies the thickness.
         */
        public LabelEdge(LabelEdge toCopy) {
            this(toCopy._color, toCopy._thickness);
        }

        public LabelEdge(Color color, int thickness) {
            this._color = color;
            this._thickness = thickness;
        }

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_color);
            out.writeInt(_thickness);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            this._color = (Color) in.readObject();
            this._thickness = in.readInt();
        }
    }

}
