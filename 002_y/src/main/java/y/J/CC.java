package y.J;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drag handler for edge labels. While a label is dragged, its model parameter
 * follows the mouse and can snap to nearby candidate positions of the label
 * model.
 */
class CC implements ZB.D_2{
  /**
   * Describes a snap result: a label model parameter and its location.
   */
  private static class EdgeCandidate extends UB{
    
    /**
     * The model parameter that is assigned when this candidate is used.
     */
    private final JA.A_2 path;
    /**
     * The location of the label for this candidate.
     */
    private final y.I.O bend;

    EdgeCandidate(final JA.A_2 path, final y.I.O bend, final BendPreview preview){
      super(1.0d, preview);
      this.path = path;
      this.bend = bend;
    }

    public byte ā(final y.I.O point, final Point2D.Double transformed, final byte modifier) {
      transformed.x = bend.ā();
      transformed.y = bend.Ă();
      return 3;
    }    

    public boolean ā(final y.I.O p1, final y.I.O p2, final byte modifier) {
      return p2.ā == bend.ā() && p2.Ą == bend.Ă();
    }
    
    /**
     * Returns the model parameter of this candidate.
     */
    JA.A_2 getPath(){
      return path;
    }
    
  }
  
  /**
   * Paints the snapping feedback: the extended segment of the label and a
   * cross marker at each candidate location.
   */
  private static class BendPreview implements PA{
    
    /**
     * The length by which the segment line is extended at both ends.
     */
    private static final double ARROW_LENGTH = 10d;
    
    /**
     * The size of a candidate marker.
     */
    private static final double ARROW_WIDTH = 6d;
    
    /**
     * The start of the segment.
     */
    private final double startX,startY;
    
    /**
     * The end of the segment.
     */
    private final double endX,endY;
    
    /**
     * The style that provides the paint color. 
     */
    private o style;
    
    /**
     * Indicates whether the segment line is painted.
     */
    private boolean straight;

    /**
     * The candidate locations that get a marker.
     */
    private final List bends;
    
    /**
     * Creates a new instance of <code>BendPreview</code> for a segment.
     */
    BendPreview(double startX, double startY, double endX, double endY){
      this.startX = startX;
      this.startY = startY;
      this.endX = endX;
      this.endY = endY;
      this.bends = new ArrayList(3);
      this.straight = true;
    }
    
    /**
     * Creates a new instance of <code>BendPreview</code> without a segment.
     */
    BendPreview(){
      this.startX = 0;
      this.startY = 0;
      this.endX = 0;
      this.endY = 0;
      this.bends = new ArrayList(1);
      this.straight = false;
    }

    /**
     * Paints the preview.
     */
    public void paint(final Graphics2D g) {
      // Color and stroke are restored after painting so later painting on this context is
      // unaffected.
      final Color color = g.getColor();
      final Stroke stroke = g.getStroke();
      
      g.setColor(currentColor());
      g.setStroke(new BasicStroke());
      forEachLine(new LineSink() {
        public void accept(Line2D line) {
          g.draw(line);
        }});

      g.setColor(color);
      g.setStroke(stroke);
    }
    
    /**
     * Calculates the bounding box of this preview.
     */
    public Rectangle getBounds(){
      // A negative size marks an empty box. The first line then sets the frame instead of being
      // added to a box around the origin.
      final Rectangle2D r = new Rectangle2D.Double(0, 0,-1, -1);
      forEachLine(new LineSink() {
        public void accept(Line2D line) {
          if(r.getWidth() < 0 || r.getHeight() < 0){
            r.setFrameFromDiagonal(line.getX1(), line.getY1(), line.getX2(), line.getY2());
          } else {
            r.add(line.getX1(), line.getY1());
            r.add(line.getX2(), line.getY2());
          }
        }});
      // With no lines the empty rectangle is returned unpadded. Otherwise 2 units of padding on
      // each side cover the stroke.
      if(r.getWidth() < 0 || r.getHeight() < 0){
        return r.getBounds();
      } else {
        return new Rectangle2D.Double(
            r.getX() - 2d,r.getY() - 2d,r.getWidth() + 4d,r.getHeight() + 4d).getBounds();
      }
    }
    
    /**
     * Adds a candidate location that gets a marker.
     */
    void addBend(y.I.O bend){
      bends.add(bend);
    }

    /**
     * Sets the style that provides the paint color.
     */
    void setStyle(o style){
      this.style = style;
    }
    
    /**
     * Returns the color that should be used for painting.
     */
    Color currentColor(){
      return style == null ? Color.LIGHT_GRAY : style.getColor();
    }
    
    /**
     * Passes each line of the preview to the given sink.
     */
    void forEachLine(LineSink sink){
      // the direction of the segment, used to orient the markers
      y.I.H dir;
      
      final Line2D.Double line = new Line2D.Double();
      final double ux,uy;
      
      if(straight){
        dir = new y.I.H(endX - startX,endY - startY);
        dir.ă();
    
        // extend the segment at both ends
        final double ax = ARROW_LENGTH * dir.ā();
        final double ay = ARROW_LENGTH * dir.Ă();
        line.setLine(startX - ax, startY - ay, endX + ax, endY + ay);
        sink.accept(line);
        
        ux = dir.ā();
        uy = dir.Ă();
      } else {
        // no segment - the markers use an upward direction
        ux = 0d;
        uy = -1d;
      }

      if(!bends.isEmpty()){
        Iterator i = bends.iterator();
        while(i.hasNext()){
          final y.I.O bend = (y.I.O)i.next();
          // corner of the cross marker centered at the candidate
          final double px = bend.ā() - 3d*(ux - uy);
          final double py = bend.Ă() - 3d*(ux + uy);
          // end points of the two diagonals
          final double ax = px + ux* ARROW_WIDTH;
          final double ay = py + uy* ARROW_WIDTH;
          final double bx = px + ux* ARROW_WIDTH - uy*ARROW_WIDTH;
          final double by = py + uy* ARROW_WIDTH + ux*ARROW_WIDTH;
          final double cx = px - uy*ARROW_WIDTH;
          final double cy = py + ux*ARROW_WIDTH;
          
          line.setLine(px,py,bx,by);
          sink.accept(line);
          line.setLine(ax,ay,cx,cy);
          sink.accept(line);
        }
      }
    }
    
    /**
     * Receives the lines of the preview.
     */
    interface LineSink{
      void accept(final Line2D line);
    }
  }
  
  /**
   * Groups the members that are needed during one drag step.
   */
  private static final class EditContext {

    /**
     * The dragged label.
     */
    final SA label;
    /**
     * The label model.
     */
    final JA model;
    /**
     * The model parameter of the label when the drag started.
     */
    final JA.A_2 initialPath;
    /**
     * The style that provides snapping and feedback.
     */
    final o style;
    /**
     * The oriented box of the label, moved along with the mouse.
     */
    y.I.N box;
    /**
     * The current model parameter.
     */
    JA.A_2 path;
    
    /**
     * Creates a new instance of EditContext.
     */
    EditContext(CC editor, ZB.A_2 state){
      final double rx = state.ă() - editor.startX;
      final double ry = state.ā() - editor.startY;
      final y.I.O center = editor.anchor;
      this.label = (SA)state.getLabel();
      this.model = editor.model;
      this.path = editor.currentPath;
      this.initialPath = editor.initialPath;
      this.style = editor.style;
      this.box = new y.I.N(editor.box);
      
      // The box is rotated only for models whose parameter carries an angle. The box gets the
      // inverse of the initial angle, 2π minus the stored value.
      if(model.isAutoRotation()){
        // rotate the box according to the initial parameter
        box.Đ(2d*Math.PI - initialPath.getAngle());
      } 
      
      // move the box by the mouse offset since the drag started
      box.Ą(center.ā()+rx, center.Ă()+ry);
    }
    
    /**
     * Returns the snapping tolerance divided by the zoom factor.
     */
    double snapDistance(){
      // Dividing by the zoom keeps the tolerance constant on screen. At zoom 2 a tolerance of 10
      // becomes 5 world units.
      return style.getThreshold()/zoom();
    }
    
    /**
     * Returns the zoom factor of the view of the style.
     */
    double zoom(){
      return style.getView().getZoom();
    }

    /**
     * Returns the location the box center snaps to, given the candidates.
     */
    y.I.O snap(y.A.b candidates) {
      return style.Ă(candidates,box.ǒ());
    }

    /**
     * Returns the oriented box of the label for the current model parameter.
     */
    y.I.N currentBox() {
      y_2 realizer = label.getRealizer();
      
      return model.ā(box.ǎ(),realizer,realizer.getSourceRealizer(),realizer.getTargetRealizer(),path);
    }

    /**
     * Derives the current model parameter from the moved box.
     */
    void updatePath() {
      path = model.ā(box,label.getRealizer(),path,(byte) 2);
    }
  }
  
  /**
   * The label model.
   */
  private JA model;
  /**
   * Style that provides snapping and feedback, or <code>null</code>.
   */
  private o style;
  /**
   * The oriented box of the label when the drag started.
   */
  private y.I.N box;
  /**
   * The center of that box.
   */
  private y.I.O anchor;
  /**
   * The model parameter when the drag started.
   */
  private JA.A_2 initialPath;
  /**
   * The current model parameter.
   */
  private JA.A_2 currentPath;
  /**
   * The x-coordinate at which the drag started.
   */
  private double startX;
  /**
   * The y-coordinate at which the drag started.
   */
  private double startY;
  
  /**
   * Creates a new instance of <code>CC</code>
   */
  CC(JA model){
    this.model = model;
  }
  
  public void ă(ZB.A_2 state){
    startX = state.ă();
    startY = state.ā();

    SA edge = (SA)state.getLabel();
    box = edge.getOrientedBox();
    anchor = box.ǒ();

    Object edgeParameter = edge.getModelParameter();
    // A label whose parameter is not of this model's type starts from the model's default
    // parameter. Both the initial and the current parameter share that starting value.
    currentPath = initialPath = (JA.A_2)(edgeParameter instanceof JA.A_2
        ? edgeParameter : model.ā());
    final ZB base = state.getMode();
    // Snapping feedback is set up only when the canvas provides a style. It is seeded with the
    // drag start point and the label.
    if(base.isSnapping()){
      style = base.Ƙ();
      style.setView(base.Ď);
      style.ā(new y.I.O(startX,startY),(SA)state.getLabel());
    } else {
      style = null;
    }
  }

  public void ā(final ZB.A_2 state) {
    boolean ĵ = LA.ĵ;

    final EditContext ec = new EditContext(this,state);

    // Snapping runs only when the state asks for it. Otherwise the parameter is derived from the
    // moved box alone.
    if(state.isSnapping()){
      // A self loop with exactly one bend snaps to that bend. Every other edge snaps to the
      // model's candidate positions.
      final EdgeCandidate ec2 = isSingleBendSelfLoop(((SA)state.getLabel()).getEdge()) 
          ? straightBendCandidate(ec) 
          : routedCandidate(ec);
      final y.A.b bends = new y.A.b();
      // Without a candidate, the parameter follows the box freely. The snapper then sees an empty
      // candidate list.
      if(ec2 == null){
        ec.updatePath();
      } else {
        bends.add(ec2);
        ec.path = ec2.getPath();
      }
      
      final y.I.O currentPoint = ec.snap(bends);
      final y.I.N ebox = ec.currentBox();
      
      final double a = ec.zoom();
      // The comparison tolerance is 0.1 world units at zoom below 1, and shrinks with higher zoom.
      // At zoom 4 it is 0.025.
      final double tolerance = ((a<1d)? 0.1d : 0.1d/a);
      // The parameter is rebuilt from the snapped center only when that center differs from the
      // one the current parameter yields. Otherwise the parameter already matches.
      if(y.I.O.Ą(ebox.ǒ(),currentPoint) > tolerance){
        // the snapped location differs from the current one - derive the parameter from it
        y_2 realizer = ec.label.getRealizer();
        ec.box.Ĉ(currentPoint);
        ec.path = (JA.A_2)ec.model.Ă(ec.box,
            realizer
            ,realizer.getSourceRealizer()
            ,realizer.getTargetRealizer()
            );
      }
      
      if(!ĵ){
        currentPath = ec.path;
        ec.label.setModelParameter(ec.path);
        return;
      }
    }
    
    // The style only exists when the canvas enabled snapping at drag start, so a null check is
    // required here.
    if(style != null) style.ĉ();
    ec.updatePath();
    
    currentPath = ec.path;
    ec.label.setModelParameter(ec.path);
  }
  
  private boolean isSingleBendSelfLoop(y.A.J edge){
    y_2 realizer = ((gA)edge.getGraph()).ę(edge);
    return edge.isSelfLoop() && realizer.bendCount() == 1;
  }

  public void Ă(ZB.A_2 e) {
    clear();
  }

  public void ā() {
    clear();
  }
  
  /**
   * Releasing all references ends the drag. The model is cleared too, so this handler cannot serve
   * another drag after a finish or cancel.
   */
  private void clear(){
    model = null;
    style = null;
    box = null;
    initialPath = null;
    currentPath = null;
  }
  
  /**
   * Creates a candidate at the sole bend of a self loop, if the label is
   * close enough to it.
   */
  private EdgeCandidate straightBendCandidate(EditContext ec){
    final double tolerance = ec.snapDistance();

    final JA ja = ec.model;
    final y.I.N ebox = ec.box;
    final y_2 realizer = ec.label.getRealizer();
    
    // Mode 0 derives a parameter relative to the parameter from the drag start, not the one from
    // the previous step.
    final JA.A_2 path = ja.ā(ebox,realizer,initialPath,(byte) 0);
    // the location of the sole bend
    final y.I.O oldBend = realizer.firstBend().ā();
    // The label snaps to the bend only while its box center is within the zoom-adjusted tolerance
    // of it.
    if(y.I.O.Ą(
        ebox.ǒ(),oldBend)<tolerance){
      BendPreview preview = new BendPreview();
      preview.addBend(oldBend);
      preview.setStyle(ec.style);
      return new EdgeCandidate(path,oldBend,preview);
    } else {
      return null;
    }
  }
  
  /**
   * Creates a candidate from the label model positions near the label, or
   * returns <code>null</code> if the label is not close enough.
   */
  private EdgeCandidate routedCandidate(EditContext ec){
    final boolean ĵ = LA.ĵ;

    final double tolerance = ec.snapDistance();

    final JA ja = ec.model;
    final JA.A_2 predecessor = ec.initialPath;

    final y.I.N ebox = ec.box;
    final SA edge = ec.label;
    final y_2 realizer = edge.getRealizer();
    
    final LA source = realizer.getSourceRealizer();
    final LA target = realizer.getTargetRealizer();
    
    final JA.A_2 path = ja.ā(ebox,realizer,predecessor,(byte) 0);
    // the label location for that parameter
    final y.I.O oldBend = ja.ā(ebox.ǎ(),realizer,source,target,path).ǒ();
    
    // the segment the parameter refers to
    final y.I.I line = path.getLine();
    final BendPreview preview;
    if(line == null){
      preview = null;
    } else {
      final y.I.O start = line.getSource();
      final y.I.O end = line.getTarget();
      preview = new BendPreview(start.ā(),start.Ă(),end.ā(),end.Ă());
      preview.setStyle(ec.style);
    }
    
    if(y.I.O.Ą(
            ebox.ǒ(),oldBend)<tolerance){
      y.G.HA bestManifestation = null;
      final y.G.tA generator = new y.G.tA();
      generator.setModelParameter(path);
      generator.setModel(ja);
      generator.ă(ebox);
      generator.setDescriptor(edge.getPreferredPlacementDescriptor());

      // the candidate positions of the label model
      final y.A.b instances = ja.ā(generator,realizer,source,target);
      
      // With no model positions, the label keeps the parameter derived from its box, with the
      // segment preview.
      if(instances == null || instances.isEmpty()){
        return new EdgeCandidate(path,oldBend,preview);
      }

      // Only positions within half the snap tolerance of the derived location can replace it. The
      // closest such position wins.
      double minDistance = tolerance*0.5d;
      
      // There is one slot per segment, which is the point count plus one. It is used to normalize
      // negative segment indices.
      final int ls = ( realizer.pointCount()) + 1;
            
      final y.A.I e = instances.Ɔ();
      while(e.ă()){
        final y.G.HA box = 
            (y.G.HA)e.Ą();
        final y.I.O position = box.getBox().ǒ();
        if(ĵ) break;
        // only candidates in the same slot are marked and may be chosen
        if(preview != null 
            && sameSlot(path,box.getParameter(),ls)){
          preview.addBend(position);
          
          final double distance = y.I.O.Ą(position,oldBend);
          if(distance < minDistance){
            minDistance = distance;
            bestManifestation = box;
          }
        }
        e.Ă();
        if(ĵ) break;
      }
      
      if(bestManifestation != null){
        return new EdgeCandidate(
            (JA.A_2)bestManifestation.getParameter(), 
            (bestManifestation.getBox().ǒ()), 
            preview
            );
      }
      return new EdgeCandidate(path,oldBend,preview);
    }
    return null;
  }

  /**
   * Returns whether both model parameters refer to the same slot.
   */
  private static boolean sameSlot(Object o1, Object o2, final int ls){
    // negative indices count from the end
    final int i1 = ((JA.A_2)o1).getSegment();
    // With 3 slots, index -1 maps to 2, so counting from either end compares equal.
    final int i1m = (i1 < 0) ? i1 + ls : i1; 
    
    final int i2 = ((JA.A_2)o2).getSegment();
    final int i2m = (i2 < 0) ? i2 + ls : i2;

    // Slots must match by normalized index and by the second attribute of the parameter.
    return i1m == i2m && ((JA.A_2)o1).ă() == ((JA.A_2)o2).ă();
  }

}
