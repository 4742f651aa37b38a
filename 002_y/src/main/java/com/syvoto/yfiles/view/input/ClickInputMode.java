package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.C_2;
import com.syvoto.yfiles.geometry.L;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.graph.LA;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.D_2;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.T;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.utils.XA;
import com.syvoto.yfiles.utils.w;
import com.syvoto.yfiles.view.A_2;
import com.syvoto.yfiles.view.AA;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.WB;
import com.syvoto.yfiles.view.Y;

import java.awt.Cursor;
import java.time.Duration;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Input mode that recognizes click and double-click gestures.
 * 
 * 
 * Subclasses can override the {@link ClickInputMode#isValidClick(Object,D_2) isValidClick},
 * {@link ClickInputMode#isValidPress(Object,D_2) isValidPress},
 * and {@link ClickInputMode#isValidRelease(Object,D_2) isValidRelease} methods in order to define their
 * own kind of state machine gesture detection.
 * 
 * 
 * @see ClickInputMode#addPressedListener(W) PRESSED event.
 * @see ClickInputMode#addReleasedListener(W) RELEASED event.
 */
public class ClickInputMode implements qB {

  private final M mode;
  final M getMode(){return this.mode;}
  @Override
  public final int Ă() {
      return clickCount;
    }

  public final void setClickCount(int value) {
      if (clickCount != value) {
          clickCount = value;
          if (getCursorController() != null) {
              getCursorController().ā();
          }
      }
    }
  private int clickCount;
  private boolean clickEnabled = true;
  
  public final boolean isClickEnabled() {
      return clickEnabled;
    }
  public final void setClickEnabled(boolean value){
    if (clickEnabled != value) {
      clickEnabled = value;
      mode.Ă(clickEnabled);
    }
  }

  @Override
  public boolean Ą() {
    final boolean handled = mode.ą();
    if (handled) {
      onClickHandled();
    }
    return handled;
  }

  @Override
  public void ă() {
    mode.Ě();
  }

  
  @T(ā = false, Ă = true)
  public boolean isEnabled() {
    return mode.Ď();
  }

  @T(ā = false, Ă = true)
  public void setEnabled(boolean value) {
    mode.ā(value);
  }

  private l context;

  @Override
  public final l ā() {
    return this.context;
  }

  @Nullable
  final CanvasComponent getCanvas() {
    return context.ط();
  }

  /**
   * Returns the <see cref="SB"/> of the current <see cref="l"/> of
   * this input mode.
   */
  @Nullable
  protected final SB getCursorController() {
    return mode.Ĝ();
  }

  /**
   * Creates the context for the hit tester.
   *
   * @return The context for the hit tester.
   */
  @Nonnull
  private com.syvoto.yfiles.view.input.l createContext() {
    final w<com.syvoto.yfiles.view.input.l> holder = new w<>((l)null);
    holder.ą = l.ā(this, new LA() {
      @Override
      public Object Ă(Object target, Class type) {
        if (type == qB.class) {
          return ClickInputMode.this;
        } else if (type == l.class) {
          return holder.ą;
        }
        return null;
      }
    });
    return holder.ą;
  }

  /**
   * Called when the click gesture has been handled.
   */
  protected void onClickHandled() {
  }

  /**
   * Called when the click gesture has been cancelled.
   */
  protected void onCancel() {
  }

  /**
   * Initializes a new instance of the ClickInputMode class.
   * 
   */
  public ClickInputMode() {
    startLocation = new C_2(0, 0);

    mode = new M();
    mode.Ă(isClickEnabled());
  }

  // Represents the PRESSED event.
  private com.syvoto.yfiles.utils.W.A_2<DA> pressedListeners;
  // Represents the LEFT_PRESSED event.
  private com.syvoto.yfiles.utils.W.A_2<DA> leftPressedListeners;
  // Represents the RIGHT_PRESSED event.
  private com.syvoto.yfiles.utils.W.A_2<DA> rightPressedListeners;
  // Represents the RELEASED event.
  private com.syvoto.yfiles.utils.W.A_2<DA> releasedListeners;
  // Represents the LEFT_RELEASED event.
  private com.syvoto.yfiles.utils.W.A_2<DA> leftReleasedListeners;
  // Represents the RIGHT_RELEASED event.
  private com.syvoto.yfiles.utils.W.A_2<DA> rightReleasedListeners;

  /**
   * Adds an event handler to the PRESSED event.
   * This event is fired when a single click has been detected.
   * It is fired AFTER the LEFT_PRESSED and RIGHT_PRESSED events are fired.
   * @param value The EventHandler to add.
   */
  public final void addPressedListener(@Nonnull W<DA> value) {
    pressedListeners = XA.ā(pressedListeners, W.A_2.ā(value));
  }

  /**
   * Removes an event handler from the PRESSED event.
   * This event is fired when a single click has been detected.
   * It is fired AFTER the LEFT_PRESSED and RIGHT_PRESSED events are fired.
   * @param value The EventHandler to remove.
   */
  public final void removePressedListener(@Nonnull W<DA> value) {
    pressedListeners = XA.ą(pressedListeners, W.A_2.ā(value));
  }

  /**
   * Adds an event handler to the LEFT_PRESSED event.
   * This event is fired when a single click with the left mouse button has been detected.
   * It is fired BEFORE the PRESSED event is fired.
   * @param value The EventHandler to add.
   */
  public final void addLeftPressedListener(@Nonnull W<DA> value) {
    leftPressedListeners = XA.ā(leftPressedListeners, W.A_2.ā(value));
  }

  /**
   * Removes an event handler from the LEFT_PRESSED event.
   * This event is fired when a single click with the left mouse button has been detected.
   * It is fired BEFORE the PRESSED event is fired.
   * @param value The EventHandler to remove.
   */
  public final void removeLeftPressedListener(@Nonnull W<DA> value) {
    leftPressedListeners = XA.ą(leftPressedListeners, W.A_2.ā(value));
  }

  /**
   * Adds an event handler to the RIGHT_PRESSED event.
   * This event is fired when a single click with the right mouse button has been detected.
   * It is fired BEFORE the PRESSED event is fired.
   * @param value The EventHandler to add.
   */
  public final void addRightPressedListener(@Nonnull W<DA> value) {
    rightPressedListeners = XA.ā(rightPressedListeners, W.A_2.ā(value));
  }

  /**
   * Removes an event handler from the RIGHT_PRESSED event.
   * This event is fired when a single click with the right mouse button has been detected.
   * It is fired BEFORE the PRESSED event is fired.
   * @param value The EventHandler to remove.
   */
  public final void removeRightPressedListener(@Nonnull W<DA> value) {
    rightPressedListeners = XA.ą(rightPressedListeners, W.A_2.ā(value));
  }

  /**
   * Adds an event handler to the RELEASED event.
   * This event is fired when a double click has been detected.
   * It is fired AFTER the LEFT_RELEASED and RIGHT_RELEASED events are fired.
   * @param value The EventHandler to add.
   */
  public final void addReleasedListener(@Nonnull W<DA> value) {
    releasedListeners = XA.ā(releasedListeners, W.A_2.ā(value));
  }

  /**
   * Removes an event handler from the RELEASED event.
   * This event is fired when a double click has been detected.
   * It is fired AFTER the LEFT_RELEASED and RIGHT_RELEASED events are fired.
   * @param value The EventHandler to remove.
   */
  public final void removeReleasedListener(@Nonnull W<DA> value) {
    releasedListeners = XA.ą(releasedListeners, W.A_2.ā(value));
  }

  /**
   * Adds an event handler to the LEFT_RELEASED event.
   * This event is fired when a double click with the left mouse button has been detected.
   * It is fired BEFORE the RELEASED event is fired.
   * @param value The EventHandler to add.
   */
  public final void addLeftReleasedListener(@Nonnull W<DA> value) {
    leftReleasedListeners = XA.ā(leftReleasedListeners, W.A_2.ā(value));
  }

  /**
   * Removes an event handler from the LEFT_RELEASED event.
   * This event is fired when a double click with the left mouse button has been detected.
   * It is fired BEFORE the RELEASED event is fired.
   * @param value The EventHandler to remove.
   */
  public final void removeLeftReleasedListener(@Nonnull W<DA> value) {
    leftReleasedListeners = XA.ą(leftReleasedListeners, W.A_2.ā(value));
  }

  /**
   * Adds an event handler to the RIGHT_RELEASED event.
   * This event is fired when a double click with the right mouse button has been detected.
   * It is fired BEFORE the RELEASED event is fired.
   * @param value The EventHandler to add.
   */
  public final void addRightReleasedListener(@Nonnull W<DA> value) {
    rightReleasedListeners = XA.ā(rightReleasedListeners, W.A_2.ā(value));
  }

  /**
   * Removes an event handler from the RIGHT_RELEASED event.
   * This event is fired when a double click with the right mouse button has been detected.
   * It is fired BEFORE the RELEASED event is fired.
   * @param value The EventHandler to remove.
   */
  public final void removeRightReleasedListener(@Nonnull W<DA> value) {
    rightReleasedListeners = XA.ą(rightReleasedListeners, W.A_2.ā(value));
  }

  private j clickType = j.BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK;

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = j.class, stringValue = "BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK")
  @Nonnull
  public final j getClickType() {
    return clickType;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = j.class, stringValue = "BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK")
  public final void setClickType(@Nonnull j value) {
    if (clickType != value) {
      clickType = value;
      if (mode.Ė()) {
        mode.Ĕ();
      }
    }
  }

  private VC hitTester = VC.ő;

  @Nonnull
  public final VC getHitTester() {
    return hitTester;
  }

  public final void setHitTester(@Nonnull VC value) {
    hitTester = value;
  }

  private boolean resetOnPress = true;

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isResetOnPress() {
    return resetOnPress;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setResetOnPress(boolean value) {
    resetOnPress = value;
  }

  private boolean clickSuppressed = false;
  private Cursor savedCursor;
  private Cursor cursor;
  private boolean cursorSet = false;

  /**
   * Gets the cursor to show while the mouse is over a location that the hit tester accepts.
   */
  @Nullable
  public final Cursor getCursor() {
    return cursor;
  }

  /**
   * Sets the cursor to show while the mouse is over a location that the hit tester accepts.
   */
  public final void setCursor(@Nullable Cursor value) {
    final SB cursorController = getCursorController();
    if (cursorController != null && cursorSet) {
      cursorController.ā(value);
    }

    cursor = value;
  }

  private WB clickButton = WB.š;

  /**
   * Activates the input mode for this mouse button.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = WB.class, stringValue = "LEFT")
  @Nonnull
  public final WB getClickButton() {
    return clickButton;
  }

  /**
   * Activates the input mode for this mouse button.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = WB.class, stringValue = "LEFT")
  public final void setClickButton(@Nonnull WB value) {
    clickButton = value;
  }

  /**
   * Initialize the state machine graph that implements this ClickInputMode.
   */
  private void initializeStateMachine() {
    // The transitions registered below form the gesture graph; each state's outgoing transitions
    // are tried against every event, so the order of registration matters wherever two conditions
    // can match the same event.
    final YA machine = mode.ă();

    final pA cancelled = mode.đ();
    final pA idle = mode.ċ();
    final pA pressed = machine.ą();
    final pA released = machine.ą();
    final pA doubleClickWait = machine.ą();

    final int doubleClickCount = 2;

    final mC pressCondition = pressCondition();
    final mC releaseCondition = releaseCondition();
    final mC clickCondition = validClickCondition();
    final mC doubleClickedCondition = doubleClickedCondition();
    final mC focusCondition = focusCondition();

    // The focus wait state absorbs the first click after the canvas gains focus when
    // restrictToFocus is on; it returns to idle after a 100 ms timer fires or on the condition
    // registered for it below.
    final pA focusWait = machine.ą();
    machine.ā(idle, idle, mode.Ċ(), actionFor(this, DEACTIVATE));
    machine.ā(idle, idle, mode.ď(), actionFor(this, ACTIVATE));
    // Entering focusWait starts a 100 ms timer with id 1; the transition out of focusWait that
    // waits for id 1 ends the wait.
    machine.ā(idle, focusWait, conditionFor(this, FOCUS_GAINED), mode.ā(Duration.ofMillis(100), 1));
    machine.ā(focusWait, idle, mode.Ă(1), null);
    machine.ā(focusWait, idle, mC.Ĥ);

    machine.ā(focusWait, cancelled, mode.Č(), actionFor(this, CANCEL));

    // Begin a mouse gesture of clicking the selected button.
    machine.ā(idle, pressed, pressCondition, actionFor(this, BEGIN));
    // If the mouse was released afterwards, wait for the click
    machine.ā(pressed, released, releaseCondition);
    // If we have two pressed events, start interaction for the second one
    machine.ā(pressed, pressed, pressCondition, actionFor(this, BEGIN));
    // A press followed by anything that is neither a release nor another press returns to idle
    // without firing any event.
    machine.ā(pressed, idle, mC.ĩ);

    machine.ā(pressed, idle, mC.Ĥ);
    // In DOUBLE_CLICK_ONLY mode a click is not reported at once; it is parked in pendingClicks and
    // the double click timer decides later whether it becomes a single press or part of a double
    // click.
    machine.ā(released, doubleClickWait, new mC() {
      @Override
      public boolean ā(Object context, D_2 args) {
        return clickCondition.ā(context, args) && getClickType() == j.DOUBLE_CLICK_ONLY;
      }
    }, actionFor(ClickInputMode.this, START_DOUBLE_CLICK_TIMER));

    // Timer id 2 expiring means no second click arrived in time, so endDoubleClick replays the
    // parked click as a single press.
    machine.ā(doubleClickWait, idle, mode.Ă(doubleClickCount), actionFor(this, END_DOUBLE_CLICK));
    //Complete a received double click gesture
    machine.ā(doubleClickWait, idle, mC.ą, actionFor(this, END_DOUBLE_CLICK));
    //Complete a received double click gesture if the mouse was moved
    //too far away during the wait period.
    machine.ā(doubleClickWait, idle, conditionFor(this, MOUSE_MOVED_FAR_AWAY), actionFor(this, END_DOUBLE_CLICK));
    // Stop waiting for a double click if the gesture was broken at an early stage.
    machine.ā(doubleClickWait, idle, mode.č(), actionFor(this, END_DOUBLE_CLICK));
    // Restart the double click timer if a click with a different button arrives
    machine.ā(doubleClickWait, doubleClickWait, focusCondition, actionFor(this, END_INVALID_DOUBLE_CLICK));

    machine.ā(doubleClickWait, cancelled, mode.Č(), actionFor(this, CANCEL_DOUBLE_CLICK));

    // A second click with the same button as the parked one completes the double click; the parked
    // click is dropped so it is not also reported as a single press.
    machine.ā(doubleClickWait, idle, doubleClickedCondition, actionFor(this, FIRE_DOUBLE_CLICK_ONLY));

    //only fire a clicked event
    final pA bothClicks = machine.ą();
    // In BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK mode the first click fires PRESSED immediately, and a
    // second click may then add RELEASED as well.
    machine.ā(released, bothClicks, new mC() {
      @Override
      public boolean ā(Object context, D_2 args) {
        return clickCondition.ā(context, args) && getClickType() == j.BOTH_SINGLE_CLICKS_AND_DOUBLE_CLICK;
      }
    }, actionFor(this, FIRE_SINGLE_CLICK));

    //only fire a clicked event
    final pA initialDouble = machine.ą();
    // In INITIAL_SINGLE_AND_DOUBLE_CLICK mode the first click fires PRESSED immediately, and a
    // second click fires only RELEASED, with no second PRESSED.
    machine.ā(released, initialDouble, new mC() {
      @Override
      public boolean ā(Object context, D_2 args) {
        return clickCondition.ā(context, args) && getClickType() == j.INITIAL_SINGLE_AND_DOUBLE_CLICK;
      }
    }, actionFor(this, FIRE_SINGLE_CLICK));

    machine.ā(released, pressed, pressCondition, actionFor(this, BEGIN));
    machine.ā(released, idle, mC.Ĥ);

    // Fire single and double click events after the mouse was released
    machine.ā(bothClicks, idle, new mC() {
      @Override
      public boolean ā(Object context, D_2 args) {
        return lD.ā(clickCondition, mC.č).ā(context, args) && !consumeSuppressedClick();
      }
    }, actionFor(this, FIRE_SINGLE_AND_DOUBLE_CLICK));
    machine.ā(bothClicks, focusWait, conditionFor(this, FOCUS_GAINED), mode.ā(Duration.ofMillis(100), 1));

    final pA bothPressed = machine.ą();
    // If we have two pressed events, start interaction for the second one
    machine.ā(bothClicks, bothPressed, pressCondition, actionFor(this, BEGIN));
    // Cancel the interaction on a release without a preceding press
    machine.ā(bothClicks, idle, releaseCondition, actionFor(this, CANCEL));
    // Fire another single click
    machine.ā(bothClicks, bothClicks, lD.ā(clickCondition, mC.Ħ), actionFor(this, FIRE_SINGLE_CLICK));
    machine.ā(bothClicks, idle, mC.ą, null);
    machine.ā(bothClicks, idle, conditionFor(this, IS_INVALID_PRESS), null);
    machine.ā(bothClicks, idle, mode.Č(), actionFor(this, CANCEL));
    machine.ā(bothClicks, idle, mode.č(), null);

    // Go back to waiting for the click after the second press was released
    machine.ā(bothPressed, bothClicks, releaseCondition);
    // If we have two pressed events, start interaction for the second one
    machine.ā(bothPressed, bothPressed, pressCondition, actionFor(this, BEGIN));
    machine.ā(bothPressed, idle, mC.ĩ);
    machine.ā(bothPressed, idle, mC.Ĥ);

    machine.ā(bothPressed, idle, mode.Č(), actionFor(this, CANCEL));

    // Fire the double click event after the mouse was released
    machine.ā(initialDouble, idle, new mC() {
      @Override
      public boolean ā(Object context, D_2 args) {
        return lD.ā(clickCondition, mC.č).ā(context, args) && !consumeSuppressedClick();
      }
    }, actionFor(this, FIRE_DOUBLE_CLICK));

    machine.ā(initialDouble, focusWait, conditionFor(this, FOCUS_GAINED), mode.ā(Duration.ofMillis(100), 1));

    // Fire another single click
    machine.ā(initialDouble, initialDouble, lD.ā(clickCondition, mC.Ħ), actionFor(this, FIRE_SINGLE_CLICK));

    final pA initialPressed = machine.ą();

    // If we have two pressed events, start interaction for the second one
    machine.ā(initialDouble, initialPressed, pressCondition, actionFor(this, BEGIN));
    // Cancel the interaction on a release without a preceding press
    machine.ā(initialDouble, idle, releaseCondition, actionFor(this, CANCEL));
    machine.ā(initialDouble, idle, mC.ą, null);
    machine.ā(initialDouble, initialDouble, pressCondition, actionFor(this, BEGIN));
    machine.ā(initialDouble, idle, conditionFor(this, IS_INVALID_PRESS), null);
    machine.ā(initialDouble, idle, mode.Č(), actionFor(this, CANCEL));
    machine.ā(initialDouble, idle, mode.č(), null);

    // Go back to waiting for the click after the second press was released
    machine.ā(initialPressed, initialDouble, releaseCondition);
    // If we have two pressed events, start interaction for the second one
    machine.ā(initialPressed, initialPressed, pressCondition, actionFor(this, BEGIN));
    machine.ā(initialPressed, idle, mC.ĩ);
    machine.ā(initialPressed, idle, mC.Ĥ);

    machine.ā(initialPressed, idle, mode.Č(), actionFor(this, CANCEL));
  }

  static final MethodId FIRE_DOUBLE_CLICK = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#FireDoubleClick(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId IS_INVALID_PRESS = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#IsInvalidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId FIRE_SINGLE_AND_DOUBLE_CLICK = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#FireSingleAndDoubleClick(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId FIRE_SINGLE_CLICK = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#FireSingleClick(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId FIRE_DOUBLE_CLICK_ONLY = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#FireDoubleClickOnly(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId CANCEL_DOUBLE_CLICK = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#CancelDoubleClick(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId END_INVALID_DOUBLE_CLICK = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#EndInvalidDoubleClick(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId MOUSE_MOVED_FAR_AWAY = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#MouseMovedFarAway(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId END_DOUBLE_CLICK = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#EndDoubleClick(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId START_DOUBLE_CLICK_TIMER = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#StartDoubleClickTimer(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId BEGIN = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#Begin(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId CANCEL = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#Cancel(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId ACTIVATE = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId DEACTIVATE = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId FOCUS_GAINED = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#FocusGained(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  /**
   * Maps each action key to the matching private method. Transitions hold these keys instead of
   * method references; a key not listed here throws IllegalArgumentException when the transition
   * runs.
   */
  static oA.A_2 actionFor(final ClickInputMode owner, final MethodId method) {
    return new oA.A_2(owner, method, new oA() {
      @Override
      public void ā(EC context) {
        if (method == FIRE_DOUBLE_CLICK) {
          owner.fireDoubleClick(context);
        } else if (method == FIRE_SINGLE_AND_DOUBLE_CLICK) {
          owner.fireSingleAndDoubleClick(context);
        } else if (method == FIRE_SINGLE_CLICK) {
          owner.fireSingleClick(context);
        } else if (method == FIRE_DOUBLE_CLICK_ONLY) {
          owner.fireDoubleClickOnly(context);
        } else if (method == CANCEL_DOUBLE_CLICK) {
          owner.cancelDoubleClick(context);
        } else if (method == END_INVALID_DOUBLE_CLICK) {
          owner.endInvalidDoubleClick(context);
        } else if (method == END_DOUBLE_CLICK) {
          owner.endDoubleClick(context);
        } else if (method == START_DOUBLE_CLICK_TIMER) {
          owner.startDoubleClickTimer(context);
        } else if (method == BEGIN) {
          owner.begin(context);
        } else if (method == CANCEL) {
          owner.cancel(context);
        } else if (method == ACTIVATE) {
          owner.activate(context);
        } else if (method == DEACTIVATE) {
          owner.deactivate(context);
        } else {
          throw new java.lang.IllegalArgumentException();
        }
      }
    });
  }

  /**
   * Same mapping as actionFor, but for boolean conditions. An unknown key throws only when the
   * condition is evaluated, not when the machine is built.
   */
  static mC conditionFor(final ClickInputMode owner, final MethodId method) {
    return new mC() {
      @Override
      public boolean ā(Object context, D_2 args) {
        if (method == IS_VALID_PRESS) {
          return owner.isValidPress(context, args);
        } else if (method == IS_VALID_RELEASE) {
          return owner.isValidRelease(context, args);
        } else if (method == IS_VALID_CLICK) {
          return owner.isValidClick(context, args);
        } else if (method == IS_INVALID_PRESS) {
          return owner.isInvalidPress(context, args);
        } else if (method == MOUSE_MOVED_FAR_AWAY) {
          return owner.isMovedFarAway(context, args);
        } else if (method == FOCUS_GAINED) {
          return owner.isFocusGained(context, args);
        } else {
          throw new java.lang.IllegalArgumentException();
        }
      }
    };
  }

  private void activate(EC context) {
    onActivated();
  }

  private void deactivate(EC context) {
    onDeactivated();
  }

  /**
   * Called when this mode is activated.
   * 
   * 
   * Sets the cursor of this mode to the {@link CanvasComponent#ח() cursor} of the canvas.
   * 
   */
  protected void onActivated() {
    if (getCanvas() != null) {
      setCursor(getCanvas().ח());
    }
  }

  /**
   * Called when this mode is deactivated.
   * 
   * 
   * Clears the cursor of the cursor controller.
   * 
   */
  protected void onDeactivated() {
    getCursorController().ā((Cursor) null);
    cursorSet = false;
  }

  private void cancel(EC context) {
    onCancel();
  }

  /**
   * Measures how far the pointer has moved from the press location. The distance is in view
   * coordinates, so a zoom of 2 turns a 6 unit world move into 12 view units. The tolerance comes
   * from the canvas, or 10 by 10 when there is no canvas.
   */
  private boolean isMovedFarAway(Object mode, D_2 args) {
    if (!(args instanceof com.syvoto.yfiles.view.A_2)) {
      return false;
    }
    final PointD location = ((com.syvoto.yfiles.view.A_2) args).Ť();

    PointD delta;
    if (getCanvas() == null || !getCanvas().տ()) {
      delta = PointD.ē(PointD.Ċ(location, L.ā(startLocation)), getCanvas() != null ? getCanvas().getZoom() : 1);
      if (HB.ƻ) {
        delta = PointD.Ċ(getCanvas().ğ(location), getCanvas().ğ(L.ā(startLocation)));
      }
    } else {
      delta = PointD.Ċ(getCanvas().ğ(location), getCanvas().ğ(L.ā(startLocation)));
    }
    final SizeD tolerance = getCanvas() != null ? getCanvas().ש() : new SizeD(10.0, 10.0);
    // Each axis is compared on its own: a move of (11, 0) against a 10 by 10 tolerance counts as
    // far away, but (7, 7) does not.
    return Math.abs(delta.x) > tolerance.width || Math.abs(delta.y) > tolerance.height;
  }

  /**
   * Holds clicks that are waiting for the double click timer. New entries are added at index 0,
   * and only index 0 is ever read or removed.
   */
  private final java.util.ArrayList<PendingClick> pendingClicks = new java.util.ArrayList<>();

  private void startDoubleClickTimer(EC context) {
    pendingClicks.clear();
    startClickTimer(context);
  }
  
  /**
   * The press location is captured before the click is parked, so a replayed single press is
   * reported where the gesture began, not where the timer expired.
   */
  private void startClickTimer(EC context) {
    final int doubleClickCount = 2;
    pressLocation = startLocation;
    pendingClicks.add(0, new PendingClick(mode.Ą(), getPressLocation()));
    // Falls back to 500 ms when there is no canvas to supply the platform's double click time.
    mode.ā(getCanvas() != null ? getCanvas().getDoubleClickTime() : Duration.ofMillis(500), doubleClickCount).ā(context);
  }

  private void endDoubleClick(EC context) {
    // Stops timer 2 before replaying the press, so a late tick cannot fire for a click that has
    // already been resolved.
    mode.ā(2).ā(context);
    if (pendingClicks.size() > 0) {
      PendingClick pendingPress = pendingClicks.get(0);
      press(pendingPress.location, pendingPress.args);
      pendingClicks.remove(0);
    }
  }

  private void endInvalidDoubleClick(EC context) {
    mode.ā(2).ā(context);
    if (pendingClicks.size() > 0) {
      PendingClick pendingPress = pendingClicks.get(0);
      press(pendingPress.location, pendingPress.args);
      pendingClicks.remove(0);
    }
    startClickTimer(context);
  }

  /**
   * The parked click is discarded without being replayed, so a cancelled wait reports no event at
   * all.
   */
  private void cancelDoubleClick(EC context) {
    if (pendingClicks.size() > 0) {
      pendingClicks.remove(0);
    }
    cancel(context);
  }

  private boolean initialized;

  /**
   * The state machine is built only on the first install. Reinstalling reuses the same graph and
   * only rebinds the context and cursor controller.
   */
  @Override
  public void ā(l context, SB cursorController) {
    this.context = context;

    if (!initialized) {
      initialized = true;
      initializeStateMachine();
    }
    mode.ā(context, cursorController);

    if (getCanvas() != null) {
      // The listeners are created fresh each time; removal in uninstall depends on the wrapper
      // W.A_2 treating an owner and method key pair as equal to an earlier wrapper with the same
      // pair.
      getCanvas().Ŏ(canvasEnterListener(this, CANVAS_ON_ENTER));
      getCanvas().addMouse2DMovedListener(mouseMovedListener(this, ON_MOUSE_MOVED));
    }
  }

  static final MethodId CANVAS_ON_ENTER = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#Canvas_OnEnter(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

  static W.A_2<D_2> canvasEnterListener(final ClickInputMode owner, final MethodId method) {
    return new W.A_2<D_2>(owner, method, new W<D_2>() {
      @Override
      public void ā(Object sender, D_2 e) {
        if (method == CANVAS_ON_ENTER) {
          owner.onCanvasEnter(sender, e);
        } else {
          throw new java.lang.IllegalArgumentException();
        }
      }
    });
  }

  static final MethodId ON_MOUSE_MOVED = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#OnMouseMoved(java.lang.Object,com.syvoto.yfiles.view.Mouse2DEventArgs)yWorks.Controls.Mouse2DEventArgs");

  static W.A_2<A_2> mouseMovedListener(final ClickInputMode owner, final MethodId method) {
    return new W.A_2<A_2>(owner, method, new W<A_2>() {
      @Override
      public void ā(Object sender, com.syvoto.yfiles.view.A_2 e) {
        if (method == ON_MOUSE_MOVED) {
          owner.onMouseMoved(sender, e);
        } else {
          throw new java.lang.IllegalArgumentException();
        }
      }
    });
  }

  final private static D_2 focusEventArgs = D_2.ā;

  private void onCanvasEnter(Object sender, D_2 e) {
    if (getCanvas() != null && getCanvas().hasFocus()) {
      // Entering the canvas while it already has focus is fed to the machine with the shared
      // focusEventArgs instance; isFocusGained matches that exact object by identity.
      mode.ă(sender, focusEventArgs);
    }
  }

  @Override
  public void ā(l context) {
    if (getCanvas() != null) {
      getCanvas().ō(canvasEnterListener(this, CANVAS_ON_ENTER));
      getCanvas().removeMouse2DMovedListener(mouseMovedListener(this, ON_MOUSE_MOVED));
    }
    mode.ā(context);
    // The context is cleared last because the listener removal above still needs getCanvas().
    this.context = null;
  }

  private void onMouseMoved(Object sender, A_2 e) {
    updateCursor(e.Ť());
  }

  /**
   * The canvas cursor is saved only on the transition into a hit and restored on the transition
   * out, so repeated moves over a hit do not overwrite the saved cursor.
   */
  private void updateCursor(@Nonnull PointD location) {
    if (getCursor() != null && getHitTester() != null) {
      if (getHitTester().isHit(createContext(), location)) {
        if (cursorSet) {
          return;
        }
        savedCursor = getCursorController().ą();
        getCursorController().ā(getCursor());
        cursorSet = true;
        if (!HB.ƻ) {
          return;
        }
      }
      if (cursorSet) {
        getCursorController().ā(savedCursor);
        cursorSet = false;
      }
    }
  }

  /**
   * Check the condition that the source event was the focus gained event and the target was the
   * canvasControl. This only applies in case our restrictToFocus field is set to true.
   *
   * @param context The context of the transition (ignored)
   * @param args The arguments of the event that this manager received
   */
  private boolean isFocusGained(Object context, com.syvoto.yfiles.utils.D_2 args) {
    return isRestrictToFocus()
            && context == getCanvas()
            && args == focusEventArgs;
  }

  private boolean restrictToFocus;

  /**
   * Indicates whether or not a click that arrives shortly after the canvas has gained the
   * input focus is ignored.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isRestrictToFocus() {
    return restrictToFocus;
  }

  /**
   * Indicates whether or not a click that arrives shortly after the canvas has gained the
   * input focus is ignored.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setRestrictToFocus(boolean value) {
    // Turning restriction off while a gesture is running resets the machine, so a pending focus
    // wait cannot outlive the setting.
    restrictToFocus = value;
    if (!restrictToFocus) {
      if (mode.Ė()) {
        mode.Ĕ();
      }
    }
  }

  /**
   * Creates a condition that specifies if a valid click occurs.
   * 
   * @return The condition.
   */
  @Nonnull
  protected mC validClickCondition() {
    return conditionFor(this, IS_VALID_CLICK);
  }

  /**
   * Gets whether the source event and target are valid states for the "click" events.
   *
   * @param context The context of the transition (ignored)
   * @param args The arguments of the event that this manager received
   */
  protected boolean isValidClick(@Nonnull Object context, @Nonnull D_2 args) {
    return matchesClick(args, AA.CLICKED, getClickButton());
  }

  /**
   * Once a click is parked, the second click must use the same button as the parked one rather
   * than the current clickButton setting.
   */
  private mC doubleClickedCondition() {
    return new mC() {
      @Override
      public boolean ā(Object context, D_2 args) {
        if (pendingClicks.size() > 0) {
          return matchesClick(args, AA.CLICKED, pendingClicks.get(0).args.ş());
        }
        return matchesClick(args, AA.CLICKED, getClickButton());
      }
    };
  }

  /**
   * Matches a click with a button other than the parked click's button; it never matches when
   * nothing is parked.
   */
  private mC focusCondition() {
    return new mC() {
      @Override
      public boolean ā(Object context, D_2 args) {
        if (pendingClicks.size() > 0) {
          return matchesClick(args, AA.CLICKED, pendingClicks.get(0).args.ş().ă());
        }
        return false;
      }
    };
  }

  /**
   * Creates a condition that specifies if a valid mouse button release event occurs.
   * 
   * @return The condition.
   */
  @Nonnull
  protected mC releaseCondition() {
    return conditionFor(this, IS_VALID_RELEASE);
  }

  /**
   * Gets whether the source event is a given mouse button {@link WB} released event.
   *
   * @param context The context of the transition (ignored)
   * @param args The arguments of the event that this manager received
   */
  protected boolean isValidRelease(@Nonnull Object context, @Nonnull D_2 args) {
    return matchesClick(args, AA.RELEASED, getClickButton());
  }

  /**
   * Creates a condition that specifies if a valid mouse button press event occurs.
   * 
   * @return The condition.
   */
  @Nonnull
  protected mC pressCondition(){
    return conditionFor(this, IS_VALID_PRESS);
  }

  static final MethodId IS_VALID_CLICK = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#IsValidClick(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId IS_VALID_RELEASE = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId IS_VALID_PRESS = MethodId.create("com.syvoto.yfiles.view.input.ClickInputMode#IsValidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  /**
   * Checks for a valid mouse button press, that is, if the event was a pressed event
   * for the selected mouse button at a location that the hit tester accepts.
   *
   * @param context The context of the transition (ignored)
   * @param args The arguments of the event that this manager received
   */
  protected boolean isValidPress(@Nonnull Object context, @Nonnull D_2 args) {
    // The hit test uses the machine's last event location, so a press outside the hit tester's
    // area never starts a gesture.
    return matchesClick(args, AA.PRESSED, getClickButton()) &&
           hitTester.isHit(createContext(), mode.Ę());
  }

  /**
   * A press with the click button outside the hit area ends the waiting states without firing any
   * event.
   */
  protected boolean isInvalidPress(@Nonnull Object context, @Nonnull D_2 args) {
    return matchesClick(args, AA.PRESSED, getClickButton()) &&
           !hitTester.isHit(createContext(), mode.Ą().Ť());
  }

  /**
   * Every new press clears parked clicks and resets the buttons, then copies the event location
   * into startLocation in place, so later calls read the new location.
   */
  private void begin(EC context) {
    pressLocation = null;
    pendingClicks.clear();
    buttons = Y.ŉ;
    L.ā(startLocation, mode.Ę());
  }

  private final C_2 startLocation;

  @Nullable
  private  V pressLocation;

  @Nonnull
  public final PointD getPressLocation() {
    return pressLocation != null ? L.ā(pressLocation) : PointD.ORIGIN;
  }

  private void endTimerAndFireSingleClick(EC context) {
    mode.ā(2).ā(context);
    fireSingleClick(context);
  }

  private void fireSingleClick(EC context) {
    pressLocation = startLocation;
    press(getPressLocation(), mode.Ą());
  }

  /**
   * Listeners that should run after a reset see an idle machine: when resetOnPress is set and the
   * machine allows it, the machine is reset before handlers run.
   */
  private void press(@Nonnull PointD pressLocation, A_2 args) {
    buttons = args.Š();

    if (resetOnPress) {
      if (mode.Ĉ()) {
        mode.Ă();
        mode.Ē();
      }
    }

    final DA inputEvent = new DA(l.ā(this, (wA) null), pressLocation, buttons, args.ş(), 1);
    // The suppression flag is cleared before handlers run, so only a suppressNextClick call made
    // during this press affects the next click.
    clickSuppressed = false;
    if (WB.š.equals(inputEvent.Ĳ().Ą(WB.š))) {
      onLeftPressed(inputEvent);
      if (!HB.ƻ) {
        onPressed(inputEvent);
        return;
      }
    }
    if (WB.ţ.equals(inputEvent.Ĳ().Ą(WB.ţ))) {
      onRightPressed(inputEvent);
    }

    onPressed(inputEvent);
  }

  private void fireSingleAndDoubleClick(EC context) {
    pressLocation = startLocation;
    buttons = mode.Ą().Š();
    endTimerAndFireSingleClick(context);
    if (!consumeSuppressedClick()) {
      fireDoubleClick(context);
    }
  }

  private void fireDoubleClickOnly(EC context) {
    mode.ā(2).ā(context);
    if (pendingClicks.size() > 0) {
      pendingClicks.remove(0);
    }
    fireDoubleClick(context);
  }
  
  private void fireDoubleClick(EC context) {
    pressLocation = startLocation;
    buttons = mode.Ą().Š();

    if (resetOnPress) {
      if (mode.Ĉ()) {
        mode.Ă();
        mode.Ē();
      }
    }

    final DA inputEvent = new DA(l.ā(this, (wA) null), getPressLocation(), buttons,
                                                   mode.Ą().ş(), 2);

    if (WB.š.equals(inputEvent.Ĳ().Ą(WB.š))) {
      onLeftReleased(inputEvent);
      if (!HB.ƻ) {
        onReleased(inputEvent);
        return;
      }
    }
    if (WB.ţ.equals(inputEvent.Ĳ().Ą(WB.ţ))) {
      onRightReleased(inputEvent);
    }

    onReleased(inputEvent);
  }

  private Y buttons = Y.ŉ;

  /**
   * Gets the pressed mouse buttons.
   */
  @Nonnull
  public final Y getButtons() {
    return buttons;
  }

  /**
   * Raises the {@link #addPressedListener(W) PRESSED} event.
   *
   * @param evt The EventArgs object that provides information about the event.
   */
  protected void onPressed(@Nonnull DA evt) {
    // Handlers run from the last added to the first, and iteration stops as soon as one marks the
    // event handled.
    if (pressedListeners != null) {
      W<DA>[] handlers = pressedListeners.ă();
      for (int i = handlers.length - 1; i >= 0; i--) {
        if (evt.į()) {
          break;
        }
        ((W) handlers[i]).ā(this, evt);
        if (HB.ƻ) {
          break;
        }
      }
    }
  }

  /**
   * Raises the {@link #addLeftPressedListener(W) LEFT_PRESSED} event.
   *
   * @param evt The EventArgs object that provides information about the event.
   */
  protected void onLeftPressed(@Nonnull DA evt) {
    if (leftPressedListeners != null) {
      W<DA>[] handlers = leftPressedListeners.ă();
      for (int i = handlers.length - 1; i >= 0; i--) {
        if (evt.į()) {
          break;
        }
        ((W) handlers[i]).ā(this, evt);
        if (HB.ƻ) {
          break;
        }
      }
    }
  }

  /**
   * Raises the {@link #addRightPressedListener(W) Right_PRESSED} event.
   *
   * @param evt The EventArgs object that provides information about the event.
   */
  protected void onRightPressed(@Nonnull DA evt) {
    if (rightPressedListeners != null) {
      W<DA>[] handlers = rightPressedListeners.ă();
      for (int i = handlers.length - 1; i >= 0; i--) {
        if (evt.į()) {
          break;
        }
        ((W) handlers[i]).ā(this, evt);
        if (HB.ƻ) {
          break;
        }
      }
    }
  }

  /**
   * Raises the {@link #addReleasedListener(W) RELEASED} event.
   *
   * @param evt The EventArgs object that provides information about the event.
   */
  protected void onReleased(@Nonnull DA evt) {
    if (releasedListeners != null) {
      W<DA>[] handlers = releasedListeners.ă();
      for (int i = handlers.length - 1; i >= 0; i--) {
        if (evt.į()) {
          break;
        }
        ((W) handlers[i]).ā(this, evt);
        if (HB.ƻ) {
          break;
        }
      }
    }
  }

  /**
   * Raises the {@link #addLeftReleasedListener(W) LEFT_RELEASED} event.
   *
   * @param evt The EventArgs object that provides information about the event.
   */
  protected void onLeftReleased(@Nonnull DA evt) {
    if (leftReleasedListeners != null) {
      W<DA>[] handlers = leftReleasedListeners.ă();
      for (int i = handlers.length - 1; i >= 0; i--) {
        if (evt.į()) {
          break;
        }
        ((W) handlers[i]).ā(this, evt);
        if (HB.ƻ) {
          break;
        }
      }
    }
  }

  /**
   * Raises the {@link #addRightReleasedListener(W) RIGHT_RELEASED} event.
   *
   * @param evt The EventArgs object that provides information about the event.
   */
  protected void onRightReleased(@Nonnull DA evt) {
    if (rightReleasedListeners != null) {
      W<DA>[] handlers = rightReleasedListeners.ă();
      for (int i = handlers.length - 1; i >= 0; i--) {
        if (evt.į()) {
          break;
        }
        ((W) handlers[i]).ā(this, evt);
        if (HB.ƻ) {
          break;
        }
      }
    }
  }

  /**
   * Checks if the specified event is a mouse event that matches the given {@link AA} as well as
   * the specified {@link WB}.
   * 
   * @param args The event data to check.
   * @param buttonState The required state of the button.
   * @param button The button to check.
   * @return <code>true</code> if the event matches, otherwise <code>false</code>.
   */
  private static boolean matchesClick(D_2 args, @Nonnull AA buttonState, @Nonnull WB button) {
    // Only mouse events qualify. The button test passes whenever the event's buttons intersected
    // with the requested button are not the empty set.
    A_2 a_2 = args instanceof A_2 ? (A_2) args : null;
    return a_2 != null && a_2.Ũ() == buttonState && !WB.ť.equals(a_2.ş().Ą(button));
  }

  /**
   * Suppresses the next click event.
   * 
   * Event handlers can call this to keep a click that follows the current one from being reported.
   * 
   */
  public final void suppressNextClick() {
    clickSuppressed = true;
  }

  /**
   * Checks whether the click event is suppressed and resets the suppression flag.
   * 
   * @return <code>true</code> when the event is suppressed, otherwise <code>false</code>.
   */
  protected boolean consumeSuppressedClick() {
    // Reading the flag clears it, so one suppressNextClick call blocks at most one following
    // click.
    if(!clickSuppressed) {
      return false;
    }
    clickSuppressed = false;
    return true;
  }

  /**
   * A press waiting for the double click timer, together with the location captured when it was
   * parked.
   */
  private static final class PendingClick implements com.syvoto.yfiles.utils.DA {
    public final A_2 args;
    public final PointD location;

    public PendingClick() {
      this.args = null;
      this.location = new PointD();
    }

    public PendingClick(A_2 args, @Nonnull PointD loc) {
      this.args = args;
      this.location = loc;
    }

    private PendingClick(PendingClick pendingClick) {
      this.args = pendingClick.args;
      this.location = pendingClick.location;
    }

    @Override
    public PendingClick clone() {
      return new PendingClick(this);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if (obj == null) {
        return false;
      } else if (!(obj instanceof PendingClick)) {
        return false;
      } else {
        PendingClick other = (PendingClick) obj;
        return (args == other.args || (args != null && args.equals(other.args)))
            && (location == other.location || (location.equals(other.location)));
      }
    }

    @Override
    public int hashCode() {
      return (args != null ? args.hashCode() : 0) * 31 + location.hashCode();
    }
  }
}
