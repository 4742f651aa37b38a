/*
 * Shows a second canvas as a miniature of a client CanvasComponent and lets the user steer the
 * client from it. setClientCanvas subscribes to the client's content, viewport, update and
 * projection events. Content and projection changes refit the whole client content into the
 * overview through refitContent. Viewport changes pass the client viewport to overviewBounds, and
 * update events go through invalidationTimer before Ž() runs. Installing via ā(l, SB) registers
 * overviewBounds with a ViewportHandle visual and saves canvas settings that ā(l) restores, while
 * four lazily built child modes turn drags, clicks, the wheel and keyboard commands into changes
 * on the client canvas.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.J;
import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.geometry.X;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.D_2;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.SA;
import com.syvoto.yfiles.utils.T;
import com.syvoto.yfiles.utils.UA;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.utils.m;
import com.syvoto.yfiles.view.BA;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.EB;
import com.syvoto.yfiles.view.GB;
import com.syvoto.yfiles.view.K;
import com.syvoto.yfiles.view.RA;
import com.syvoto.yfiles.view.TB;
import com.syvoto.yfiles.view.Y;
import com.syvoto.yfiles.view.YA;
import com.syvoto.yfiles.view.Z;
import com.syvoto.yfiles.view.__;
import com.syvoto.yfiles.view.a;
import com.syvoto.yfiles.view.s;
import com.syvoto.yfiles.view.wA;

import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An input mode that provides an overview window.
 * {@link CanvasComponent} provides a specific scalable part of a larger area.
 * <p>
 * This input mode visualizes the location of this part within the whole area.
 * </p>
 * @see #setClientCanvas(CanvasComponent)
 */
@T(ā=false, Ă=true, ă=false)
public class OverviewInputMode extends HB {
  private static final int ONE = 1;
  /**
   * Lower clamp (1e-7) for the zoom chosen by refitContent. It is what the fit yields when the
   * space left after the insets is zero or negative, so the overview zoom never reaches zero or
   * below.
   */
  private static final double MIN_ZOOM = 10e-8;
  @Nullable
  private CanvasComponent clientCanvas;
  /**
   * Set by ā(l, SB) from the input mode group and cleared to null by ā(l). ā(l) uses it without a
   * null check, so it must only run after an install.
   */
  private GB overviewItem;
  /**
   * The field is final, so onViewportChanged passes it to b.ā together with the client viewport
   * instead of replacing it. The same instance is the one handed to overviewItem in ā(l, SB), and
   * the handle provider and hit tester read it too.
   */
  private final com.syvoto.yfiles.geometry.D_2 overviewBounds = new com.syvoto.yfiles.geometry.D_2(0, 0, 100, 100);
  /**
   * Kept in a field so setClientCanvas can remove the very instance it added; the other client
   * listeners are built anew for each add and each remove.
   */
  private W<m> viewportListener;
  /**
   * Values captured from the overview canvas in ā(l, SB) and written back in ā(l). Their initial
   * values equal what install sets (BA.Œ, 31, 21), so they only matter once an install has stored
   * real values.
   */
  private BA previousBehavior = BA.Œ;
  private int previousPadLeft = 31;
  private int previousPadTop = 21;
  private boolean previousAutoDrag;
  /**
   * Set up in the constructor with a 300 ms Duration and the tick listener. onClientInvalidated
   * calls Ă() only when ā() is false, while onInvalidationTick and onContentRectChanged call Ą().
   */
  private a invalidationTimer;
  /**
   * When false, onClientInvalidated ignores client update events; viewport, content and projection
   * changes are still handled.
   */
  private boolean updatesEnabled = true;

  @Nonnull
  @T(ā=false, Ă=true)
  public static final Z VIEWPORT_TEMPLATE_KEY = new Z(OverviewInputMode.class, "ViewportTemplateKey");

  /**
   * These keys are compared with == inside the static listener factories to pick a handler, so the
   * exact static instance must be passed.
   */
  static final MethodId CLIENT_VIEWPORT_CHANGED = MethodId.create("com.syvoto.yfiles.view.input.OverviewInputMode#clientCanvas_ViewPortChanged(java.lang.Object,com.syvoto.yfiles.utils.PropertyChangedEventArgs)System.ComponentModel.PropertyChangedEventArgs");
  static final MethodId INVALIDATION_TICK = MethodId.create("com.syvoto.yfiles.view.input.OverviewInputMode#invalidationTimer_Tick(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");
  static final MethodId COMMAND_ADDED = MethodId.create("com.syvoto.yfiles.view.input.OverviewInputMode#AvailableCommandsOnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Controls.Input.ICommand>");
  static final MethodId COMMAND_REMOVED = MethodId.create("com.syvoto.yfiles.view.input.OverviewInputMode#AvailableCommandsOnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Controls.Input.ICommand>");

  private HandleInputMode handleInputMode;
  private $C moveInputMode;
  private n clickInputMode;
  static final MethodId CANVAS_MOUSE2D_CLICKED = MethodId.create("com.syvoto.yfiles.view.input.OverviewInputMode#canvas_Mouse2DClicked(java.lang.Object,com.syvoto.yfiles.view.input.ClickEventArgs)yWorks.Controls.Input.ClickEventArgs");

  private static final int ZERO = 0;
  private KC keyboardInputMode;
  static final MethodId EXECUTED_MOVE = MethodId.create("com.syvoto.yfiles.view.input.OverviewInputMode#ExecutedMoveCommand(java.lang.Object,com.syvoto.yfiles.view.input.ExecutedRoutedEventArgs)yWorks.Controls.Input.ExecutedRoutedEventArgs");
  static final MethodId CAN_EXECUTE_MOVE = MethodId.create("com.syvoto.yfiles.view.input.OverviewInputMode#CanExecuteMoveCommand(java.lang.Object,com.syvoto.yfiles.view.input.CanExecuteRoutedEventArgs)yWorks.Controls.Input.CanExecuteRoutedEventArgs");

  /**
   * The thirteen commands added at class load. getCommands() starts as a copy of them, and
   * onCommandAdded and onCommandRemoved only rewire commands found here, so adding any other
   * command to getCommands() leaves the keyboard mode unchanged.
   */
  private static final ArrayList<gC> SUPPORTED_COMMANDS;
  static {
    SUPPORTED_COMMANDS = new ArrayList<gC>(20);
    SUPPORTED_COMMANDS.add(gC.ė);
    SUPPORTED_COMMANDS.add(gC.ġ);
    SUPPORTED_COMMANDS.add(gC.Ċ);
    SUPPORTED_COMMANDS.add(gC.ě);
    SUPPORTED_COMMANDS.add(gC.ď);
    SUPPORTED_COMMANDS.add(gC.Ń);
    SUPPORTED_COMMANDS.add(gC.ħ);
    SUPPORTED_COMMANDS.add(gC.ę);
    SUPPORTED_COMMANDS.add(gC.Ķ);
    SUPPORTED_COMMANDS.add(gC.Ē);
    SUPPORTED_COMMANDS.add(gC.Ę);
    SUPPORTED_COMMANDS.add(gC.Ī);
    SUPPORTED_COMMANDS.add(gC.Ľ);
  }
  private SA<gC> supportedCommands;

  static final MethodId CONTENT_RECT_CHANGED = MethodId.create("com.syvoto.yfiles.view.input.OverviewInputMode#clientCanvas_ContentRectChanged(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId CLIENT_INVALIDATED = MethodId.create("com.syvoto.yfiles.view.input.OverviewInputMode#clientCanvas_Invalidated(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId PROJECTION_CHANGED = MethodId.create("com.syvoto.yfiles.view.input.OverviewInputMode#ClientCanvasProjectionChanged(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.ComponentModel.PropertyChangedEventArgs");
  /**
   * Added to the overview canvas in ā(l, SB) and removed in ā(l). Each resize of that canvas
   * reruns onContentRectChanged with the client canvas as sender, which refits the content to the
   * new size.
   */
  private final ComponentAdapter componentListener = new ComponentAdapter() {
    public void componentResized(ComponentEvent e) {
      onContentRectChanged(clientCanvas, null);
    }
  };

  private com.syvoto.yfiles.view.HB viewportTemplate;
  private BA zoomMode = BA.Œ;
  static final MethodId MOUSE_WHEEL = MethodId.create("com.syvoto.yfiles.view.input.OverviewInputMode#CanvasMouseWheel(java.lang.Object,com.syvoto.yfiles.view.Mouse2DEventArgs)yWorks.Controls.Mouse2DEventArgs");
  /**
   * Replaced in the constructor by new InsetsD(5); refitContent subtracts these from the
   * overview's inner size before fitting.
   */
  private InsetsD insets = new InsetsD();

  private static final int DEFAULT_PAD_TOP = 21;
  private static final int DEFAULT_PAD_LEFT = 31;

  public final boolean isUpdatesEnabled() {
    return updatesEnabled;
  }

  public final void setUpdatesEnabled(boolean updatesEnabled) {
    this.updatesEnabled = updatesEnabled;
  }

  /**
   * Builds one wrapper that dispatches on key: PROJECTION_CHANGED goes to onProjectionChanged and
   * CLIENT_VIEWPORT_CHANGED to onViewportChanged. Any other key is accepted here and only fails
   * with IllegalArgumentException when an event arrives; the factories below follow the same
   * pattern.
   */
  static W.A_2<m> viewportChangedListener(final OverviewInputMode owner, final MethodId key) {
    return new W.A_2<m>(owner, key, new W<m>(){
      public void ā(Object sender, m args1) {
        if (key == PROJECTION_CHANGED) {
          owner.onProjectionChanged(sender, args1);
        } else if (key == CLIENT_VIEWPORT_CHANGED) {
          owner.onViewportChanged(sender, args1);
        }
        else {throw new IllegalArgumentException();
        }
      }
    });
  }

  static W.A_2<D_2> invalidationListener(final OverviewInputMode owner, final MethodId key) {
    return new W.A_2<D_2>(owner, key, new W<D_2>(){
      public void ā(Object sender, D_2 args1) {
        if (key == INVALIDATION_TICK) {
          owner.onInvalidationTick(sender, args1);
        }
        else {throw new IllegalArgumentException();
        }
      }
    });
  }

  static W.A_2<UA<gC>> commandListener(final OverviewInputMode owner, final MethodId key) {
    return new W.A_2<UA<gC>>(owner, key, new W<UA<gC>>(){
      public void ā(Object sender, UA<gC> args1) {
        if (key == COMMAND_REMOVED) {
          owner.onCommandRemoved(sender, args1);
        }
        else if (key == COMMAND_ADDED) {
          owner.onCommandAdded(sender, args1);
        }
        else {throw new IllegalArgumentException();
        }
      }
    });
  }

  public OverviewInputMode() {
    super();
    // Replaces the BA.Œ field initializer, so a new instance starts in BA.ŏ mode.
    setZoomMode(BA.ŏ);
    setInsets(new InsetsD(5));
    viewportListener = viewportChangedListener(this, CLIENT_VIEWPORT_CHANGED);
    // Ą() is called before the 300 ms Duration and the INVALIDATION_TICK listener are attached.
    invalidationTimer = new a();
    invalidationTimer.Ą();
    invalidationTimer.ā(Duration.ofMillis(300));
    invalidationTimer.Ă(invalidationListener(this, INVALIDATION_TICK));
    supportedCommands = new SA<gC>();
    // Filled before any listener is registered, so these initial adds never reach onCommandAdded;
    // only later changes to the collection do.
    for (gC c : SUPPORTED_COMMANDS) {
      supportedCommands.add(c);
    }
    // listen for changes in the available commands
    supportedCommands.ĉ(commandListener(this, COMMAND_ADDED));
    supportedCommands.ć(commandListener(this, COMMAND_REMOVED));
  }

  @Override
  protected void Ź() {
    // After super.Ź(), the four child modes are registered with ą in the order handle, move,
    // click, keyboard. Each getter creates its mode on first use, so an overridden create method
    // decides what is registered here.
    super.Ź();
    ą(getHandleInputMode());
    ą(getMoveInputMode());
    ą(getClickInputMode());
    ą(getKeyboardInputMode());
  }

  /**
   * Returns the {@link HandleInputMode} that will be used to interact with the
   * viewport rectangle.
   * <p>
   * By default, the following features are enabled:
   * </p>
   * <ul>
   * <li>a resize handle</li>
   * </ul>
   * @see OverviewHandleProvider
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final HandleInputMode getHandleInputMode() {
    // Created on first call and cached. A subclass changes the mode by overriding
    // createHandleInputMode, which then runs at most once as long as it returns non-null; the
    // other three getters work the same way.
    if ((handleInputMode) != null) {
      return handleInputMode;
    }
    else {
      return handleInputMode = createHandleInputMode();
    }
  }

  /**
   * A factory method for creating the {@link HandleInputMode}.
   */
  @Nonnull
  protected HandleInputMode createHandleInputMode() {
    HandleInputMode mode = new HandleInputMode();
    mode.ē(10);
    mode.ı(true);
    // OverviewHandleProvider supplies the single corner handle whose drag recomputes the client
    // zoom.
    mode.Х().add(new OverviewHandleProvider(this));
    return mode;
  }

  /**
   * Returns the {@link $C} that will be used to move the viewport.
   * <p>
   * By default, the viewport rectangle can be moved by dragging it.
   * </p>
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final $C getMoveInputMode() {
    if ((moveInputMode) != null) {
      return moveInputMode;
    }
    else {
      return moveInputMode = createMoveInputMode();
    }
  }

  /**
   * A factory method for creating the {@link $C}.
   */
  @Nonnull
    protected $C createMoveInputMode() {
      $C c = new $C();
      // OverviewHitTester restricts drags to the viewport rectangle, and ViewportDragger applies
      // each drag step to the client canvas.
      c.Ą(new OverviewHitTester(this));
      c.ā(new ViewportDragger(this));
      c.Č(20);
      return c;
    }

  @Nonnull
  @T(ā=false, Ă=true)
  public final n getClickInputMode() {
    if ((clickInputMode) != null) {
      return clickInputMode;
    }
    else {
      return clickInputMode = createClickInputMode();
    }
  }

  /**
   * A factory method for creating the {@link n}.
   * @return An instance of the {@link n}
   */
  @Nonnull
  protected n createClickInputMode() {
    n n = new n();
    // Each click on the overview is routed to onClick, which needs a client canvas to do anything.
    n.ć(clickListener(this, CANVAS_MOUSE2D_CLICKED));
    return n;
  }

  static W.A_2<DA> clickListener(final OverviewInputMode owner, final MethodId key) {
    return new W.A_2<DA>(owner, key, new W<DA>(){
      public void ā(Object sender, DA args1) {
        if (key == CANVAS_MOUSE2D_CLICKED) {
          owner.onClick(sender, args1);
        }
        else {throw new IllegalArgumentException();
        }
      }
    });
  }

  @Nonnull
  @T(ā=false, Ă=true)
  public final KC getKeyboardInputMode() {
    if ((keyboardInputMode) != null) {
      return keyboardInputMode;
    }
    else {
      return keyboardInputMode = createKeyboardInputMode();
    }
  }

  /**
   * A factory method for creating the {@link KC}.
   */
  @Nonnull
  protected KC createKeyboardInputMode() {
    KC kc = new KC();
    // Iterates the current contents of getCommands(), so commands added or removed before the
    // first call are already reflected; isSupported can veto single commands.
    for (gC c : supportedCommands) {
      if (isSupported(c)) {
        kc.ă(c, executedMoveListener(this, EXECUTED_MOVE), canExecuteMoveListener(this, CAN_EXECUTE_MOVE));
      }
    }
    return kc;
  }

  static W.A_2<g> executedMoveListener(final OverviewInputMode owner, final MethodId key) {
    return new W.A_2<g>(owner, key, new W<g>(){
      public void ā(Object sender, g args1) {
        if (key == EXECUTED_MOVE) {
          owner.onExecuteMove(sender, args1);
        }
        else {throw new IllegalArgumentException();
        }
      }
    });
  }

  static W.A_2<SD> canExecuteMoveListener(final OverviewInputMode owner, final MethodId key) {
    return new W.A_2<SD>(owner, key, new W<SD>(){
      public void ā(Object sender, SD args1) {
        if (key == CAN_EXECUTE_MOVE) {
          owner.onCanExecuteMove(sender, args1);
        }
        else {throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Gets the commands that are available through the input mode's keyboard interface.
   */
  @Nonnull
  public final Collection<gC> getCommands() {
    // Returns the same instance the constructor attached its add and remove listeners to.
    return supportedCommands;
  }

  /**
   * Checks whether the given command is supported.
   * By default this method returns true.
   * @param command the command to check for
   */
  protected boolean isSupported(@Nonnull gC command) {
    return true;
  }

  private void onCommandAdded(Object sender, UA<gC> args) {
    // Wires the added command with the same execute and can-execute handlers as
    // createKeyboardInputMode, but only if it is one of SUPPORTED_COMMANDS; isSupported is not
    // consulted on this path.
    gC command = args.ć();
    if (SUPPORTED_COMMANDS.contains(command)) {
      getKeyboardInputMode().ă(command, executedMoveListener(this, EXECUTED_MOVE), canExecuteMoveListener(this, CAN_EXECUTE_MOVE));
    }
  }

  private void onCommandRemoved(Object sender, UA<gC> args) {
    // Unwires a removed command through ā on the keyboard mode, again only for members of
    // SUPPORTED_COMMANDS.
    gC command = args.ć();
    if (SUPPORTED_COMMANDS.contains(command)) {
      getKeyboardInputMode().ā(command, executedMoveListener(this, EXECUTED_MOVE), canExecuteMoveListener(this, CAN_EXECUTE_MOVE));
    }
  }

  /**
   * Determines whether a move command can be executed on the client canvas, redirecting some
   * commands to their counterparts first.
   */
  private void onCanExecuteMove(Object sender, SD args) {
    // Without a client canvas, args is left untouched: neither Đ nor ď is called.
    if (getClientCanvas() != null) {
      gC cmd = args.Ś();
      // Four commands are exchanged before the client is asked: ė becomes Ē, ě becomes ę, ġ
      // becomes Ę and Ċ becomes Ķ. onExecuteMove uses the same mapping, and the two must stay in
      // step so that what is reported as executable is what actually runs.
      if (cmd == gC.ė) {
        cmd = gC.Ē;
      } else if (cmd == gC.ě) {
        cmd = gC.ę;
      } else if (cmd == gC.ġ) {
        cmd = gC.Ę;
      } else if (cmd == gC.Ċ) {
        cmd = gC.Ķ;
      }
      // The mapped command's ā result for the parameter and the client canvas is reported via Đ,
      // and ď(true) is set whether or not that result is true.
      args.Đ(cmd.ā(args.Ř(), getClientCanvas()));
      args.ď(true);
    }
  }

  /**
   * Executes a move command on the client canvas, redirecting some commands to their
   * counterparts first.
   */
  private void onExecuteMove(Object sender, g args) {
    if (getClientCanvas() != null) {
      gC cmd = args.Ğ();
      if (cmd == gC.ė) {
        cmd = gC.Ē;
      } else if (cmd == gC.ě) {
        cmd = gC.ę;
      } else if (cmd == gC.ġ) {
        cmd = gC.Ę;
      } else if (cmd == gC.Ċ) {
        cmd = gC.Ķ;
      }
      // The mapped command runs only when its ā check passes for the same parameter and canvas,
      // and only then is Ă(true) set on args.
      if (cmd.ā(args.Ĝ(), getClientCanvas())) {
        cmd.Ă(args.Ĝ(), getClientCanvas());
        args.Ă(true);
      }
    }
  }

  private void onClientInvalidated(Object sender, D_2 args) {
    // Ă() is called only when updates are enabled and ā() returns false; the Ž() call itself
    // happens later in onInvalidationTick.
    if (updatesEnabled && !invalidationTimer.ā()) {
      invalidationTimer.Ă();
    }
  }

  /**
   * Runs Ž() only while installed (ā() non-null) and with a client set, calling Ą() both before
   * and after.
   */
  private void onInvalidationTick(Object sender, D_2 args) {
    invalidationTimer.Ą();
    if ((ā() != null) && (clientCanvas != null)) {
      Ž();
    }
    invalidationTimer.Ą();
  }

  /**
   * One factory serves two keys: CLIENT_INVALIDATED for the client's updated event and
   * CONTENT_RECT_CHANGED for its content-rect event.
   */
  static W.A_2 contentRectListener(final OverviewInputMode owner, final MethodId key) {
    return new W.A_2<D_2>(owner, key, new W<D_2>(){
      public void ā(Object sender, D_2 args1) {
        if (key == CLIENT_INVALIDATED) {
          owner.onClientInvalidated(sender, args1);
        }
        else if (key == CONTENT_RECT_CHANGED) {
          owner.onContentRectChanged(sender, args1);
        }
        else {throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Gets the {@link CanvasComponent} which client is shown in a preview image.
   */
  @Nullable
  public final CanvasComponent getClientCanvas() {
    return clientCanvas;
  }

  /**
   * Sets the {@link CanvasComponent} to observe and preview.
   */
  public final void setClientCanvas(@Nullable CanvasComponent value) {
    // Setting the same instance again does nothing; passing null only detaches the previous
    // client.
    if (clientCanvas != value) {
      if (clientCanvas != null) {
        clientCanvas.removeContentRectChangedListener(contentRectListener(this, CONTENT_RECT_CHANGED));
        clientCanvas.removeViewportChangedListener(viewportListener);
        clientCanvas.removeUpdatedListener(contentRectListener(this, CLIENT_INVALIDATED));
        clientCanvas.removeProjectionChangedListener(viewportChangedListener(this, PROJECTION_CHANGED));
      }

      clientCanvas = value;

      if (clientCanvas != null) {
        if (Ů() != null) {
          // Copies the client's ב() transform to the overview canvas Ů() first, so the refit that
          // follows is computed under the client's transform.
          Ů().Ć(clientCanvas.ב());
        }

        clientCanvas.addContentRectChangedListener(contentRectListener(this, CONTENT_RECT_CHANGED));
        clientCanvas.addViewportChangedListener(viewportListener);
        clientCanvas.addUpdatedListener(contentRectListener(this, CLIENT_INVALIDATED));

        // Both handlers run at once instead of waiting for the client's next event, so the
        // overview fits the new content and picks up the new viewport immediately. The projection
        // listener is added only after this.
        onContentRectChanged(clientCanvas, null);
        onViewportChanged(clientCanvas, null);

        clientCanvas.addProjectionChangedListener(viewportChangedListener(this, PROJECTION_CHANGED));
      }
    }
  }

  private void onViewportChanged(Object sender, m args) {
    // Does nothing until the mode is installed and a client is set. A viewport change reaches
    // overviewBounds and triggers Ž() even while updates are disabled.
    if ((ā() != null) && (clientCanvas != null)) {
      com.syvoto.yfiles.geometry.b.ā(overviewBounds, clientCanvas.getViewport());
      Ž();
    }
  }

  private void onProjectionChanged(Object sender, D_2 args) {
    // Reapplies the client's ב() transform to the overview and refits, because the fit in
    // refitContent depends on that transform.
    if (Ů() != null) {
      Ů().Ć(clientCanvas.ב());
      refitContent();
    }
  }

  @Override
  public void ā(l context, SB bounds) {
    super.ā(context, bounds);
    CanvasComponent canvas = context.ط();
    overviewItem = canvas.getInputModeGroup().К();
    overviewItem.Е();
    overviewItem.ā(overviewBounds, new ViewportHandle(this));
    if (getClientCanvas() != null) {
      canvas.Ć(getClientCanvas().ב());
    }
    canvas.addMouse2DWheelTurnedListener(mouseWheelListener(this, MOUSE_WHEEL));
    // Saved before being overridden below; ā(l) writes these back.
    previousBehavior = canvas.օ();
    previousPadLeft = canvas.כ();
    previousPadTop = canvas.և();
    canvas.ğ(DEFAULT_PAD_LEFT);
    canvas.Ğ(DEFAULT_PAD_TOP);
    canvas.addComponentListener(componentListener);
    canvas.ā(com.syvoto.yfiles.view.BA.Œ);
    previousAutoDrag = canvas.isAutoDragEnabled();
    canvas.setAutoDragEnabled(false);
  }

  static W.A_2<com.syvoto.yfiles.view.A_2> mouseWheelListener(final OverviewInputMode owner, final MethodId key) {
    return new W.A_2<com.syvoto.yfiles.view.A_2>(owner, key, new W<com.syvoto.yfiles.view.A_2>(){
      public void ā(Object sender, com.syvoto.yfiles.view.A_2 args1) {
        if (key == MOUSE_WHEEL) {
          owner.onMouseWheel(sender, args1);
        } else {throw new IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Does nothing without a client canvas.
   */
  private void onMouseWheel(Object sender, com.syvoto.yfiles.view.A_2 args) {
    if (getClientCanvas() == null) {
      return;
    }
    // Each flag is tested the same way: the mode passed through Ą with the flag must equal the
    // flag itself.
    boolean zoom = BA.ŏ.equals(getZoomMode().Ą(BA.ŏ));
    boolean scroll = BA.œ.equals(getZoomMode().Ą(BA.œ));
    if (scroll || zoom) {
      boolean focusedOnly = BA.ő.equals(getZoomMode().Ą(BA.ő));
      // With the BA.ő flag set, wheel events are ignored unless the overview canvas Ů() has focus.
      if (focusedOnly && !Ů().hasFocus())
      {
        return;
      }
      // When both zoom and scroll flags are set, the Y.Ŋ test on args.Š() chooses zooming;
      // otherwise the wheel scrolls through Č.
      if (zoom && (!scroll || Y.Ŋ.equals(args.Š().Ą(Y.Ŋ))))
      {
        // The exponent is the magnitude of the wheel units. With a factor of 1.2 and units 2, gC.Ń
        // gets 1.2² = 1.44, units -2 send the same 1.44 to gC.ħ, and units 0 do nothing.
        double units = args.ũ();
        if (units > 0) {
          double factor = Math.pow(getClientCanvas().getMouseWheelZoomFactor(), units);
          gC.Ń.Ă(factor, getClientCanvas());
        } else if (units < 0) {
          double factor = Math.pow(getClientCanvas().getMouseWheelZoomFactor(), -units);
          gC.ħ.Ă(factor, getClientCanvas());
        }
      } else if (scroll)
      {
        getClientCanvas().Č(args);
      }
    }
  }

  private void onClick(Object sender, DA args) {
    // Runs gC.ď on the client canvas with args.İ() as the parameter.
    if (clientCanvas != null) {
      gC.ď.Ă(args.İ(), getClientCanvas());
    }
  }

  @Nullable
  public final com.syvoto.yfiles.view.HB getViewportTemplate() {
    // Takes precedence over VIEWPORT_TEMPLATE_KEY, but a ViewportHandle reads it only once. A
    // change after the first render therefore shows only with the handle made at the next install.
    return viewportTemplate;
  }

  public final void setViewportTemplate(@Nullable com.syvoto.yfiles.view.HB value) {
    viewportTemplate = value;
  }

  /**
   * Gets the zoom mode. Whether to pan and/or zoom.
   */
  @DefaultValue(valueType=DefaultValue.ValueType.ENUM_TYPE, classValue=BA.class, stringValue="ZOOM")
  @Nonnull
  public final BA getZoomMode() {
    // Read on every wheel event by onMouseWheel, so a change applies immediately.
    return zoomMode;
  }

  /**
   * Sets the zoom mode. Whether to pan and/or zoom.
   */
  @DefaultValue(valueType=DefaultValue.ValueType.ENUM_TYPE, classValue=BA.class, stringValue="ZOOM")
  public final void setZoomMode(@Nonnull BA value) {
    zoomMode = value;
  }

  @Override
  public void ā(l context) {
    super.ā(context);
    overviewItem.И();
    overviewItem = null;
    CanvasComponent canvas = context.ط();
    canvas.ā(previousBehavior);
    canvas.removeMouse2DWheelTurnedListener(mouseWheelListener(this, MOUSE_WHEEL));
    canvas.Ğ(previousPadTop);
    canvas.ğ(previousPadLeft);
    canvas.removeComponentListener(componentListener);
    canvas.setAutoDragEnabled(previousAutoDrag);
  }

  private void onContentRectChanged(Object sender, D_2 args) {
    // Refits only when the overview canvas Ů() exists and a client is set; Ą() runs in either
    // case. Also reached from componentListener on each resize of the overview canvas.
    if ((Ů() != null) && (clientCanvas != null)) {
      refitContent();
    }
    invalidationTimer.Ą();
  }

  /**
   * Gets the distance between the inner border of the {@link CanvasComponent representing the viewport}, and the
   * whole overview content at the current zoom.
   */
  @Nonnull
  public final InsetsD getInsets() {
    // Returned as stored; a new value takes effect at the next refitContent, which runs on
    // content, projection or size changes and when a client is set.
    return insets;
  }

  /**
   * Sets the distance between the inner border of the {@link CanvasComponent representing the viewport}, and the
   * whole overview content at the current zoom.
   */
  public final void setInsets(@Nonnull InsetsD value) {
    insets = value;
  }

  /**
   * Gets the insets of the content; the same as {@link #getInsets()}.
   */
  @Nonnull
  public final InsetsD ſ() {
    // Same value as getInsets().
    return getInsets();
  }

  /**
   * Enforces a re-fit of the content to the viewports area.
   */
  protected void refitContent() {
    // Fits the whole client content into the overview's inner size minus the insets. It takes the
    // smaller of the two axis ratios and clamps it to the range from MIN_ZOOM to 1, so the
    // overview zoom never exceeds 1.
    SizeD viewportSize = Ů().getInnerSize();

    if ((clientCanvas != null) && (Ů() != null)) {
      double left = getInsets().left;
      double right = getInsets().right;
      double top = getInsets().top;
      double bottom = getInsets().bottom;
      if (!clientCanvas.տ()) {
        RectD contentRect = clientCanvas.getContentRect();
        double contentWidth = contentRect.width;
        double contentHeight = contentRect.height;
        double delta_x = viewportSize.ڛ() - left - right;
        double delta_y = viewportSize.ڜ() - top - bottom;
        // Example: inner size 200×150 with insets 5 on every side and content 1000×500 gives
        // 190/1000 = 0.19 and 140/500 = 0.28, so the zoom is 0.19. A viewport smaller than the
        // insets makes a ratio negative, and the clamp then yields MIN_ZOOM.
        double zoom = Math.min(1, Math.max(MIN_ZOOM, Math.min(delta_x / contentWidth, delta_y / contentHeight)));
        Ů().setZoom(zoom);
        // The center is the content midpoint shifted by half the inset difference divided by the
        // zoom. With left 10, right 0 and zoom 0.19 it moves by -10/0.19·0.5 ≈ -26.3, which is 5
        // units at that zoom: the middle of the space between the insets.
        Ů().setCenter(new PointD(contentRect.x + (contentRect.width + (right - left)/zoom) * 0.5,
                             contentRect.y + (contentRect.height + (bottom - top)/zoom) * 0.5));
      } else {
        // Under տ() the bounds come from clientCanvas.ā(null, false), and the center is built in
        // the coordinates returned by Ů().Ğ.
        RectD contentBounds = clientCanvas.ā((InsetsD) null, false);
        double contentWidth = contentBounds.width;
        double contentHeight = contentBounds.height;

        double delta_x = viewportSize.ڛ() - left - right;
        double delta_y = viewportSize.ڜ() - top - bottom;
        double zoom = Math.min(1, Math.max(MIN_ZOOM, Math.min(delta_x / contentWidth, delta_y / contentHeight)));

        // Mapping (1,0), (0,1) and the origin through Ğ yields the two axis vectors. Combined with
        // the zoom via Đ, they carry the same half-inset-difference shift as the other branch,
        // along whatever transform Ğ applies.
        PointD worldX = Ů().Ğ(new PointD(1, 0));
        PointD worldO = Ů().Ğ(new PointD(0, 0));

        PointD deltaX = PointD.Đ(PointD.Ċ(worldX, worldO), zoom);

        PointD worldY = Ů().Ğ(new PointD(0, 1));
        PointD deltaY = PointD.Đ(PointD.Ċ(worldY, worldO), zoom);

        PointD center = PointD.Ċ(Ů().Ğ(contentBounds.getCenter()), PointD.đ(PointD.ē(PointD.ē(deltaX, left - right), 0.5), PointD.ē(PointD.ē(deltaY, top - bottom), 0.5)));

        Ů().setZoom(zoom);
        Ů().setCenter(center);
      }
    }
  }

  /**
   * Copies ڛ() and ڜ() into x and y, so an inner size can be used as its bottom-right corner
   * point.
   */
  static PointD toPointD(SizeD size) {
    return new PointD(size.ڛ(), size.ڜ());
  }

  /**
   * Visual for overviewBounds. Ă, Ą and ă each cast the location to N, take a rectangle from it
   * through b.Ć and return this same object, so all three roles share one bounds field; a location
   * that is not an N throws ClassCastException.
   */
  private static final class ViewportHandle implements s, TB, com.syvoto.yfiles.view.T, RA {
    private static final int HANDLE_SIZE = 10;
    private final OverviewInputMode owner;
    private com.syvoto.yfiles.view.HB resolvedTemplate = null;
    private RectD bounds = new RectD();
    private boolean templateResolved = false;

    public ViewportHandle(OverviewInputMode owner) {
      this.owner = owner;
    }

    public final TB Ă(Object location) {
      bounds = com.syvoto.yfiles.geometry.b.Ć((N)location);
      return this;
    }

    public final com.syvoto.yfiles.view.T Ą(Object location) {
      bounds = com.syvoto.yfiles.geometry.b.Ć((N)location);
      return this;
    }

    public final RA ă(Object location) {
      bounds = com.syvoto.yfiles.geometry.b.Ć((N)location);
      return this;
    }

    public final VC ą(Object context) {
      // Always returns VC.Ő, and the next method always returns true, whatever the bounds are.
      return VC.Ő;
    }

    public final boolean ā(com.syvoto.yfiles.view.DA eventArgs, __ hitTestable) {
      return true;
    }

    public final K ā(EB context) {
      // Returns null while no template can be found, in which case the rectangle is not drawn.
      com.syvoto.yfiles.view.HB template = resolveTemplate(context);
      wA group = new wA();
      if (template == null) {
        return null;
      }
      K element = template.ā(context, bounds, bounds);
      group.Ƃ().add(element);
      // The new group goes straight through the update overload, so the first frame gets the same
      // Ă(context.ड़()) call and computeBounds result as later frames.
      return ā(context, group);
    }

    private com.syvoto.yfiles.view.HB resolveTemplate(EB context) {
      // Resolved once per handle, including a null result. The owner's template wins, and the
      // canvas client property under VIEWPORT_TEMPLATE_KEY is only the fallback.
      if (!templateResolved) {
        templateResolved = true;
        resolvedTemplate = owner.getViewportTemplate();
        if (resolvedTemplate == null) {
          Object obj = context.ط().getClientProperty(VIEWPORT_TEMPLATE_KEY);
          resolvedTemplate = (obj instanceof com.syvoto.yfiles.view.HB) ? ((com.syvoto.yfiles.view.HB)obj) : null;
        }
      }
      return resolvedTemplate;
    }

    public final K ā(EB context, K oldVisual) {
      // An old visual is reused only if it is a wA with exactly one child; anything else is
      // rebuilt by the creating overload.
      final wA group = oldVisual instanceof wA ? ((wA)oldVisual) : null;
      if (group != null && group.Ƃ().size() == 1) {
        group.Ă(context.ड़());
        final K element = group.Ƃ().get(0) instanceof K ? group.Ƃ().get(0) : null;
        if (element != null) {
          // Relies on resolvedTemplate having been set by the first ā(EB). The child is replaced
          // only when the template returns a different object than the existing one.
          K newElement = resolvedTemplate.ā(context, element, computeBounds(context), bounds);
          if (element != newElement) {
            group.Ƃ().set(0, newElement);
          }
        }
        return group;
      } else {
        // fall back to recreation
        return ā(context);
      }
    }

    @Nonnull
    public final RectD getBounds(com.syvoto.yfiles.view.DA canvasContext) {
      // Passes HANDLE_SIZE divided by the context's ص() to į, so the margin keeps a constant size
      // relative to ص(): it is 5 when ص() is 2. isVisible tests the same rectangle with Ď.
      return bounds.į(HANDLE_SIZE/canvasContext.ص());
    }

    public final boolean isVisible(com.syvoto.yfiles.view.DA canvasContext, @Nonnull RectD rectangle) {
      return bounds.į(HANDLE_SIZE/canvasContext.ص()).Ď(rectangle);
    }

    private RectD computeBounds(EB context) {
      // When ज़() is the identity, the stored bounds corners are used. Otherwise the rectangle
      // spans the client's inner area from its origin to its inner size, mapped through ġ, or a
      // 0..100 square without a client.
      if (context.ज़().isIdentity()) {
        return toViewRect(context, bounds.getTopLeft(), bounds.getBottomRight());
      }

      CanvasComponent canvas = owner.getClientCanvas();
      if (canvas == null) {
        return toViewRect(context, PointD.ORIGIN, new PointD(100, 100));
      }

      SizeD viewportSize = canvas.getInnerSize();
      return toViewRect(context, canvas.ġ(PointD.ORIGIN), canvas.ġ(toPointD(viewportSize)));
    }

    /**
     * Both corners go through context.Ł and form a new RectD.
     */
    private static RectD toViewRect(EB context, PointD p1, PointD p2) {
      PointD p1World = context.Ł(p1);
      PointD p2World = context.Ł(p2);
      return new RectD(p1World, p2World);
    }
  }

  /**
   * Moves the client canvas while the viewport rectangle is dragged. ā(l) must run first, because
   * it captures the zoom, the view point and the point ġ gives for the client's pixel midpoint,
   * and Ă measures every move from these start values.
   */
  private static class ViewportDragger implements NB {
    private final OverviewInputMode owner;
    private double previousZoom;
    private PointD previousViewPoint = new PointD();
    private PointD startCenter = new PointD();

    public ViewportDragger(OverviewInputMode owner) {
      this.owner = owner;
    }

    public final V م() {
      // Returns the point ġ gives for the client's pixel midpoint, or the origin when no client is
      // set.
      if (owner.clientCanvas != null) {
        return owner.clientCanvas.ġ(new PointD(1 * owner.clientCanvas.getWidth() / 2, 1 * owner.clientCanvas.getHeight() / 2));
      }
      return PointD.ORIGIN;
    }

    public final void ā(l context) {
      if (owner.clientCanvas == null) {
        return;
      }
      previousZoom = owner.clientCanvas.getZoom();
      previousViewPoint = owner.clientCanvas.getViewPoint();
      startCenter = owner.clientCanvas.ġ(new PointD(1 * owner.clientCanvas.getWidth() / 2, 1 * owner.clientCanvas.getHeight() / 2));
    }

    public final void Ă(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
      if (owner.clientCanvas == null) {
        return;
      }
      // The offset is measured from the press point, not from the previous move, so repeated calls
      // don't accumulate. For example, start center (100,50) dragged from (10,10) to (40,30) gives
      // (130,70).
      PointD newCenter = PointD.đ(startCenter, PointD.Ċ(newLocation, originalLocation));
      // Under տ() the view point is shifted by the same offset. Otherwise the moved rectangle is
      // passed to ջ().ā, and RectD.ă on the constrained and moved rectangles decides between
      // applying the constrained one via Ć and setting only the center.
      if (owner.clientCanvas.տ()) {
        owner.clientCanvas.setViewPoint(PointD.đ(previousViewPoint, PointD.Ċ(newLocation, originalLocation)));
      } else {
        RectD potentialViewport = RectD.ā(newCenter, owner.clientCanvas.getViewport().getSize());
        RectD constrainedViewport = owner.clientCanvas.ջ().ā(owner.clientCanvas, potentialViewport, false);
        if (RectD.ă(constrainedViewport, potentialViewport)) {
          owner.clientCanvas.Ć(constrainedViewport);
        } else {
          owner.clientCanvas.setCenter(newCenter);
        }
      }
    }

    /**
     * Empty because Ă has already applied each position.
     */
    public final void ā(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    }

    public final void Ć(l context, @Nonnull PointD originalLocation) {
      if (owner.clientCanvas == null) {
        return;
      }
      // Puts back the zoom and view point captured in ā(l), reversing every step of this drag.
      owner.clientCanvas.setZoom(previousZoom);
      owner.clientCanvas.setViewPoint(previousViewPoint);
    }
  }

  /**
   * Implementation of a {@link eB} used to implement the resizing of the
   * client canvas viewport rectangle by zooming the client canvas.
   */
  private static class OverviewHandleProvider implements eB, V {
    /**
     * Resizing the handle changes the client's zoom, not its size; the handle position comes from
     * ڊ() and ڈ() because م() returns this object.
     */
    private final OverviewInputMode owner;

    public OverviewHandleProvider(OverviewInputMode owner) {
      this.owner = owner;
    }

    public final V م() {
      return this;
    }

    @Nonnull
    public final P ڇ() {
      return P.Ď;
    }

    public final Cursor چ() {
      return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
    }

    public final void ā(DA eventSource) {
    }

    public final void ā(l context) {
    }

    public final void Ă(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
      // Does nothing without a client.
      if (owner.clientCanvas != null) {
        if (!owner.clientCanvas.տ()) {
          // current center of viewport
          PointD currentCenter =
              owner.clientCanvas.ġ(new PointD(owner.clientCanvas.getWidth() / 2.0, owner.clientCanvas.getHeight() / 2.0));
          // Twice the distance from the center on each axis is the extent that puts the dragged
          // point on the viewport's edge. Example: client 800×600, center (0,0), handle at
          // (200,100) gives 400×200, zoomX 2 and zoomY 3, so 2 is applied and the more stretched
          // axis decides.
          final double requiredWidth = Math.abs(newLocation.x - currentCenter.x) * 2.0;
          final double requiredHeight = Math.abs(newLocation.y - currentCenter.y) * 2.0;
            final double zoomX = owner.clientCanvas.getWidth() / requiredWidth;
            final double zoomY = owner.clientCanvas.getHeight() / requiredHeight;
            double newZoom = Math.min(zoomX, zoomY);
            owner.clientCanvas.ā(newZoom, YA.Ŝ, false);
        } else {
          // Under տ() the center and the dragged point are both mapped through X.ā with the
          // client's ב() transform first, so the distances are measured in one space.
          AffineTransform oldT = owner.clientCanvas.ב();
          PointD currentCenter =
              X.ā(oldT, owner.clientCanvas.ġ(new PointD(owner.clientCanvas.getWidth() / 2.0, owner.clientCanvas.getHeight() / 2.0)));
          PointD newCenter = X.ā(oldT, newLocation);
          double requiredWidth = Math.abs((currentCenter.x - newCenter.x) * 2.0);
          final double requiredHeight = Math.abs((currentCenter.y - newCenter.y) * 2.0);
          final double zoomX = owner.clientCanvas.getWidth() / requiredWidth;
          final double zoomY = owner.clientCanvas.getHeight() / requiredHeight;
          double newZoom = Math.min(zoomX, zoomY);
          owner.clientCanvas.ā(newZoom, YA.Ŝ, false);
        }
      }
    }

    /**
     * Release and cancel need no work, because each drag step has already applied its zoom.
     */
    public final void ā(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    }

    public final void Ć(l context, @Nonnull PointD originalLocation) {
    }

    /**
     * Under տ() the handle x is the client's inner bottom-right mapped through ġ; otherwise it is
     * overviewBounds' ڊ() plus ڛ(). ڈ() does the same for y.
     */
    public final double ڊ() {
      // place the handle at the lower right corner of the viewport
      if ((owner.clientCanvas != null) && owner.clientCanvas.տ()) {
        PointD pd = innerBottomRight(owner.clientCanvas);
        return owner.clientCanvas.ġ(pd).x;
      }
      return owner.overviewBounds.ڊ() + owner.overviewBounds.ڛ();
    }

    public final double ڈ() {
      // place the handle at the lower right corner of the viewport
      if ((owner.clientCanvas != null) && owner.clientCanvas.տ()) {
        PointD pd = innerBottomRight(owner.clientCanvas);
        return owner.clientCanvas.ġ(pd).y;
      }
      return owner.overviewBounds.ڈ() + owner.overviewBounds.ڜ();
    }

    /**
     * Uses the client's inner size as its bottom-right corner before ġ maps it.
     */
    private static PointD innerBottomRight(CanvasComponent canvas) {
      SizeD viewportSize = canvas.getInnerSize();
      return toPointD(viewportSize);
    }
  }

  /**
   * Decides whether a press on the overview starts a viewport drag.
   */
  private static final class OverviewHitTester implements VC {
    private final OverviewInputMode owner;

    public OverviewHitTester(OverviewInputMode owner) {
      this.owner = owner;
    }

    public final boolean isHit(l context, @Nonnull PointD location) {
      // Without տ() on the overview canvas, the test is J.ā on overviewBounds with context.ض().
      // With it, the location is mapped by the client's ğ and must lie in the client's inner area,
      // checked with ď and 0. No client in that branch means no hit.
      if (!owner.Ů().տ()) {
        return J.ā(owner.overviewBounds, location, context.ض());
      }
      CanvasComponent clientCanvas = owner.clientCanvas;
      if (clientCanvas != null) {
        PointD viewPoint = clientCanvas.ğ(location);
        return new RectD(PointD.ORIGIN, clientCanvas.getInnerSize()).ď(viewPoint, 0);
      }
      return false;
    }
  }
}
