package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.CanvasComponent;

import javax.annotation.Nullable;

/**
 * The obfuscated form of a {@link ICommand}: a command executed on a target, usually a
 * {@link CanvasComponent}. It asks the handlers bound to the target (see {@link KC}); the canvas
 * commands that nobody handles act on the canvas directly.
 */
public class gC extends ResourceCommand {
  /** A move command; the overview turns it into {@link #Ē}. */
  public static final gC ė = new gC("Move1", null);
  /** A move command; the overview turns it into {@link #Ę}. */
  public static final gC ġ = new gC("Move2", null);
  /** A move command; the overview turns it into {@link #Ķ}. */
  public static final gC Ċ = new gC("Move3", null);
  /** A move command; the overview turns it into {@link #ę}. */
  public static final gC ě = new gC("Move4", null);
  /** Centers the canvas at the point given as parameter. */
  public static final gC ď = new gC("SetViewCenter", Action.CENTER);
  /** Zooms the canvas in by the factor given as parameter (the wheel zoom factor without one). */
  public static final gC Ń = new gC("IncreaseZoom", Action.ZOOM_IN);
  /** Zooms the canvas out by the factor given as parameter (the wheel zoom factor without one). */
  public static final gC ħ = new gC("DecreaseZoom", Action.ZOOM_OUT);
  /** A scroll command, the counterpart of {@link #ě}. */
  public static final gC ę = new gC("Scroll4", null);
  /** A scroll command, the counterpart of {@link #Ċ}. */
  public static final gC Ķ = new gC("Scroll3", null);
  /** A scroll command, the counterpart of {@link #ė}. */
  public static final gC Ē = new gC("Scroll1", null);
  /** A scroll command, the counterpart of {@link #ġ}. */
  public static final gC Ę = new gC("Scroll2", null);
  /** A further command the overview offers. */
  public static final gC Ī = new gC("Command12", null);
  /** A further command the overview offers. */
  public static final gC Ľ = new gC("Command13", null);
  /** Toggles the expansion state of the group node given as parameter. */
  public static final gC ĝ = new gC("ToggleExpansionState", null);

  /**
   * What a command does on a canvas when no bound handler takes it.
   */
  private enum Action {
    CENTER, ZOOM_IN, ZOOM_OUT
  }

  @Nullable
  private final Action canvasAction;

  private gC(String name, @Nullable Action canvasAction) {
    super(name);
    // This is null for commands that only work through bound handlers.
    this.canvasAction = canvasAction;
  }

  /**
   * Whether the command can be executed with <code>parameter</code> on <code>target</code>.
   */
  public final boolean ā(@Nullable Object parameter, @Nullable Object target) {
    // The result is true if a bound handler can take the command, or else if its canvas action
    // applies to the target.
    return canExecute(parameter, target) || canActOnCanvas(parameter, target);
  }

  /**
   * Executes the command with <code>parameter</code> on <code>target</code>.
   */
  public final void Ă(@Nullable Object parameter, @Nullable Object target) {
    // A bound handler takes precedence; the canvas action runs only when none can execute, and
    // nothing happens if neither applies.
    if (canExecute(parameter, target)) {
      execute(parameter, target);
    } else if (canActOnCanvas(parameter, target)) {
      // The cast holds because canActOnCanvas returns true only for a CanvasComponent target.
      actOnCanvas(parameter, (CanvasComponent) target);
    }
  }

  private boolean canActOnCanvas(Object parameter, Object target) {
    if (canvasAction == null || !(target instanceof CanvasComponent)) {
      return false;
    }
    if (canvasAction == Action.CENTER) {
      // Centering needs a point; null is refused, since there is no default center.
      return parameter instanceof PointD;
    }
    // Zooming also accepts null and then falls back to the wheel zoom factor.
    return parameter == null || parameter instanceof Number;
  }

  private void actOnCanvas(Object parameter, CanvasComponent canvas) {
    switch (canvasAction) {
      case CENTER:
        canvas.setCenter((PointD) parameter);
        break;
      case ZOOM_IN:
      case ZOOM_OUT:
        // E.g. zoom 2 with factor 1.25 gives 2.5 when zooming in and 1.6 when zooming out.
        double factor = parameter instanceof Number ? ((Number) parameter).doubleValue() : canvas.getMouseWheelZoomFactor();
        canvas.setZoom(canvasAction == Action.ZOOM_IN ? canvas.getZoom() * factor : canvas.getZoom() / factor);
        break;
      // This is not reached for a null action, since canActOnCanvas refuses it first.
      default:
        break;
    }
  }
}
