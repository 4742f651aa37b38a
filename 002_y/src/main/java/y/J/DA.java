package y.J;

import java.awt.Cursor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A mode that passes events to its registered handlers and activates the
 * handler that accepts an event.
 */
public class DA extends tA implements TA.M {
  /**
   * A handler that can be registered at a {@link DA}.
   */
  public static interface C_2 extends x {
    /**
     * Attaches this handler to a canvas, the parent mode and a view, or
     * detaches it if <code>null</code> is passed.
     */
    public void ā(U parent, DA mode, LA view);
    
    /**
     * Checks whether the given location is hit by this handler.
     */
    public boolean Ą(double x, double y);
    
    /**
     * Returns the cursor for the given event, or <code>null</code>.
     */
    public Cursor ă(bA event);
  }
  
  /**
   * Forgets the active handler once it becomes inactive.
   */
  private final class ActiveHandlerListener implements ChangeListener{
    public void stateChanged(final ChangeEvent event) {
      final x evh = (x)event.getSource();
      if(!evh.ē()){
        evh.Ă(this);
        DA.this.activeHandler = null;
      }
    }
  }

  /**
   * Base class for {@link C_2} implementations that forward accepted events
   * to a component of the canvas.
   */
  public static class A_2 extends tA 
    implements C_2{
    /**
     * The canvas this handler is attached to.
     */
    WeakReference canvasRef = new WeakReference(null);
    /**
     * The mode this handler is attached to.
     */
    WeakReference modeRef = new WeakReference(null);

    /**
     * Returns whether this handler takes this mouse event.
     */
    protected boolean ď(bA event) {
      // Event 500 is accepted unless its count equals 1, and event 506 is always accepted.
      return (event.ć() == 500 &&
          event.getButton() != 1) ||
          event.ć() == 506;
    }

    public boolean ā(final bA event) {
      return ď(event);
    }

    public void Ă(final bA event) {
      đ();

      if(ď(event)){
        Đ(event);
      }
    }

    public void ā(U parent, DA mode, LA view) {
      canvasRef = new WeakReference(parent);
      modeRef = new WeakReference(mode);
    }

    public boolean Ą(double x, double y) {
      return false;
    }

    public Cursor ă(bA event) {
      return null;
    }

    /**
     * Replays the recorded mouse events of the given event on a component of
     * the canvas. The mode is disabled meanwhile so that it does not receive
     * the replayed events.
     */
    protected void Đ(final bA event) {
      final boolean ĵ = LA.ĵ;

      final U parent = (U)canvasRef.get();
      final DA mode = (DA)modeRef.get();
      
      if(parent == null || mode == null){
        return;
      }
      
      final Object src = event.getSource();
      if(src instanceof xB){
        final xB ev = (xB)src;
        
        // find the component that receives the events
        JB target = null;
        // The nearest enclosing component that passes the check receives the replay. Only if none
        // does are the canvas components searched in order.
        for(hB ec = ev.getMode(); ec != null; 
            ec = ec.getParent()){
          if(ec.isActive() &&
              ec instanceof JB){
            target = (JB)ec;
            break;
          }
        }
        if(target == null){
          // fall back to the components of the canvas
          final Iterator i = parent.š();
          while(i.hasNext()){
            final hB c = (hB)i.next();
            if(ĵ) return;
            if(c.isActive() &&
                c instanceof JB){
              target = (JB)c;
              break;
            }
            if(ĵ) break;
          }
        }
        if(target != null){
          // deactivate this mode so that it won't receive the forwarded events
          mode.setEnabled(false);
          mode.đ();
          try {
            // replay the press-drag-release-click sequence
            if(target.isActive() && ev.getPress() != null
                && ev.getPress().getWhen() > 0){
              long mousePos = ev.getPress().getWhen();
              target.mousePressed(ev.getPress());
              if(target.isActive() && ev.getDrag() != null
                  && ev.getDrag().getWhen() > mousePos){
                mousePos = ev.getDrag().getWhen();
                target.mouseDragged(ev.getDrag());
              }
              if(target.isActive() && ev.getRelease() != null
                  && ev.getRelease().getWhen() > mousePos){
                final long mousePos2 = ev.getRelease().getWhen();
                target.mouseReleased(ev.getRelease());
                if(target.isActive() && ev.getClick() != null
                    && ev.getClick().getWhen() >= mousePos2){
                  target.mouseClicked(ev.getClick());
                }
              }
            }
          } finally {
            // reactivate this mode
            mode.setEnabled(true);
          }
        }
      }
    }
  }
  
  private C_2 activeHandler;
  private final Collection handlers;
  private final Collection readOnlyHandlers;
  private final ChangeListener listener = new ActiveHandlerListener();
  private U canvas;
  private LA view;
  
  /**
   * Creates a new instance of DA
   */
  public DA() {
    handlers = new ArrayList();
    // This view reflects later additions and removals but rejects changes made through it.
    readOnlyHandlers = Collections.unmodifiableCollection(handlers);
  }
  
  /**
   * Adds the specified handler to this dispatcher.
   */
  public void ā(final C_2 handler) {
    if(handler != null){
      handlers.add(handler);
    }
  }
  
  /**
   * Removes the specified handler from this dispatcher.
   */
  public void Ă(final C_2 handler) {
    if(handler != null){
      handlers.remove(handler);
    }
  }
  
  /**
   * Returns an unmodifiable view on the handlers that are currently
   * registered at this dispatcher.
   */
  public Collection getReadOnlyHandlers(){
    return readOnlyHandlers;
  }
  
  public x ā(final LA leafCanvas, final U localCanvas, 
      final double worldX, final double worldY, final LC phase) {
    if(isEnabled()){
      this.canvas = localCanvas;
      this.view = leafCanvas;
      // The mode claims the location only when some handler is hit there. Otherwise the canvas and
      // view are cleared so no stale references remain.
      if(findHandler(worldX,worldY) == null){
        this.canvas = null;
        this.view = null;
        return null;
      }
      return this;
    } else {
      this.canvas = null;
      this.view = null;
      return null;
    }
  }
  
  public boolean ā(final bA event) {
    final boolean ĵ = LA.ĵ;

    final double x = event.ă();
    final double y = event.ĉ();

    for(final Iterator i = handlers.iterator(); 
    i.hasNext();){
      final C_2 t = (C_2)i.next();
      // Handlers are attached right before each query, because each stores only weak references
      // and may have been detached.
      t.ā(canvas,this,view);
      final boolean hit = t.Ą(x,y);
      if(ĵ) return hit;
      if(hit && t.ā(event)){
        return true;
      }
      if(ĵ) break;
    }
    return false;
  }

  public void đ() {
    final boolean ĵ = LA.ĵ;

    if(activeHandler != null){
      if(activeHandler.ē()){
        activeHandler.đ();
      }
      activeHandler = null;
    }
    if(canvas != null){
      canvas.ā(Cursor.getDefaultCursor());
      canvas = null;
    }
    view = null;
    C_2 t;
    // Every handler is detached, so none keeps referring to the canvas, mode or view after a
    // reset.
    for(final Iterator i = handlers.iterator(); i.hasNext(); ){
      t = (C_2)i.next();
      t.ā(null,null,null);
      if(ĵ) return;
      if(ĵ) break;
    }
    super.đ();
  }

  public void Ă(final bA event) {
    final boolean ĵ = LA.ĵ;

    // While a handler is active it gets every event exclusively, until its listener sees it become
    // inactive and clears it.
    if(activeHandler != null){
      activeHandler.Ă(event);
    } else {
      boolean hit = false;
      Cursor cursor = null;
      
      final double x = event.ă();
      final double y = event.ĉ();
      
      for(final Iterator i = handlers.iterator(); i.hasNext(); ){
        final C_2 t = (C_2)i.next();
        t.ā(canvas,this,view);
        if(t.ā(event)){
          // remember active handler
          activeHandler = t;
          // The listener clears this reference when the handler reports itself inactive.
          activeHandler.ā(listener);
          activeHandler.Ē();
          activeHandler.Ă(event);
          if(!ĵ) break;
        }
        if(t.Ą(x,y)){
          hit = true;
          // The cursor comes from the first hit handler that returns one. Later handlers cannot
          // override it.
          if(cursor == null){
            // get cursor from first handler that is hit
            cursor = t.ă(event);
          }
        }
        if(ĵ) break;
      }
      
      if(activeHandler != null){
        return;
      }
      
      // Event 505, or no hit, or no canvas resets the mode and restores the default cursor.
      if(event.ć() != 505 && hit && canvas != null){
        if(cursor != null){
          canvas.ā(cursor);
        } else {
          canvas.ā(Cursor.getDefaultCursor());
        }
      } else {
        đ();
      }
    }
  }
  
  private C_2 findHandler(final double x, final double y){
    final boolean ĵ = LA.ĵ;

    if(!handlers.isEmpty()){
      for(final Iterator i = handlers.iterator(); i.hasNext(); ){
        C_2 handler = (C_2)i.next();
        handler.ā(canvas,this,view);
        if(handler.Ą(x,y)){
          return handler;
        }
        if(ĵ) break;
      }
    }
    return null;
  }
}
