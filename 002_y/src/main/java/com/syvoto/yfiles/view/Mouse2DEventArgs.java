package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.IEventArgs;

import java.awt.event.MouseEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A mouse event of a {@link CanvasComponent}, with the location in world coordinates.
 */
public class Mouse2DEventArgs implements IEventArgs, A_2 {
  private final Mouse2DEventTypes eventType;
  private final PointD location;
  private final MouseButtons changedButtons;
  private final ModifierKeys changedModifiers;
  private final MouseButtons buttons;
  private final ModifierKeys modifiers;
  private final boolean popupTrigger;
  private final int clickCount;
  /**
   * A double, so fractional turns such as half a notch are kept. It is 0 for events built with the
   * short constructor.
   */
  private final double wheelDelta;
  /**
   * Null for events built with the short constructor, so callers must check before using it.
   */
  private final MouseEvent originalEvent;

  /**
   * Creates an event that was not caused by an AWT event.
   * @param eventType The kind of event.
   * @param location The location in world coordinates.
   * @param changedButtons The buttons whose state changed.
   * @param changedModifiers The modifiers whose state changed.
   * @param buttons The buttons held down.
   * @param modifiers The modifiers held down.
   * @param popupTrigger Whether the event is the platform's popup menu trigger.
   */
  public Mouse2DEventArgs(@Nonnull Mouse2DEventTypes eventType, @Nonnull PointD location, @Nonnull MouseButtons changedButtons,
      @Nonnull ModifierKeys changedModifiers, @Nonnull MouseButtons buttons, @Nonnull ModifierKeys modifiers, boolean popupTrigger) {
    // Events not caused by AWT get click count 0, wheel delta 0 and no original event.
    this(eventType, location, changedButtons, changedModifiers, buttons, modifiers, popupTrigger, 0, 0, null);
  }

  /**
   * Creates an event.
   * @param clickCount The number of consecutive clicks.
   * @param wheelDelta The number of wheel notches turned; negative values mean away from the user.
   * @param originalEvent The AWT event that caused this one, or null.
   */
  public Mouse2DEventArgs(@Nonnull Mouse2DEventTypes eventType, @Nonnull PointD location, @Nonnull MouseButtons changedButtons,
      @Nonnull ModifierKeys changedModifiers, @Nonnull MouseButtons buttons, @Nonnull ModifierKeys modifiers, boolean popupTrigger,
      int clickCount, double wheelDelta, @Nullable MouseEvent originalEvent) {
    // Arguments are stored as given. The annotations are not checked at run time, so callers must
    // keep the non-null ones non-null.
    this.eventType = eventType;
    this.location = location;
    this.changedButtons = changedButtons;
    this.changedModifiers = changedModifiers;
    this.buttons = buttons;
    this.modifiers = modifiers;
    this.popupTrigger = popupTrigger;
    this.clickCount = clickCount;
    this.wheelDelta = wheelDelta;
    this.originalEvent = originalEvent;
  }

  /**
   * Gets the kind of event.
   */
  @Nonnull
  public Mouse2DEventTypes getEventType() {
    return eventType;
  }

  /**
   * Gets the location of the mouse in world coordinates.
   */
  @Nonnull
  public PointD getLocation() {
    return location;
  }

  /**
   * Gets the buttons whose state changed.
   */
  @Nonnull
  public MouseButtons getChangedButtons() {
    return changedButtons;
  }

  /**
   * Gets the modifiers whose state changed.
   */
  @Nonnull
  public ModifierKeys getChangedModifiers() {
    return changedModifiers;
  }

  /**
   * Gets the buttons held down.
   */
  @Nonnull
  public MouseButtons getButtons() {
    return buttons;
  }

  /**
   * Gets the modifiers held down.
   */
  @Nonnull
  public ModifierKeys getModifiers() {
    return modifiers;
  }

  /**
   * Whether the event is the platform's popup menu trigger.
   */
  public boolean isPopupTrigger() {
    return popupTrigger;
  }

  /**
   * Gets the number of consecutive clicks.
   */
  public int getClickCount() {
    return clickCount;
  }

  /**
   * Gets the number of wheel notches turned.
   */
  public double getWheelDelta() {
    return wheelDelta;
  }

  /**
   * Returns the same value as getWheelDelta.
   */
  @Override
  public double ũ() {
    return wheelDelta;
  }

  /**
   * Gets the AWT event that caused this one, or null.
   */
  @Nullable
  public MouseEvent getOriginalEvent() {
    return originalEvent;
  }

  /**
   * {@link #getEventType()}.
   */
  @Override
  public AA Ũ() {
    // The enum constant is returned as AA, which Mouse2DEventTypes implements.
    return getEventType();
  }

  /**
   * {@link #getChangedButtons()}.
   */
  @Override
  public WB ş() {
    return getChangedButtons();
  }

  /**
   * {@link #getButtons()}.
   */
  @Override
  public WB ť() {
    return getButtons();
  }

  /**
   * {@link #getModifiers()}.
   */
  @Override
  public Y Š() {
    return getModifiers();
  }

  /**
   * {@link #getLocation()}.
   */
  @Override
  public PointD Ť() {
    return getLocation();
  }
}
