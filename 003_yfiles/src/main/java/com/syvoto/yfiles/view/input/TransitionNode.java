package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;

/**
 * Stores transition information.
 * <p>A <code>TransitionNode</code> connects a start and an end {@link State} and is linked into the
 * lists of transitions of both states.</p>
 */
final class TransitionNode
{
  // the owning state machine
  StateMachine owner;
  // the next transition in the list of all transitions that end in the end state
  TransitionNode nextInEnd;
  // the next transition in the list of all transitions that start in the start state
  TransitionNode nextInStart;
  // the previous transition in the list of all transitions that end in the end state
  TransitionNode previousInEnd;
  // the previous transition in the list of all transitions that start in the start state
  TransitionNode previousInStart;
  /**
   * No code here ever sets or reads this field.
   */
  TransitionNode lastInStart;
  // The start state
  State startBucket;
  // The end state
  State endBucket;
  // A value indicating whether this transition is enabled.
  private boolean enabled = true;
  // The listeners that are called after the transition has occurred.
  private ITransitionDoneHandler.Delegate transitionDoneHandler;
  // The event recognizer used to check incoming input events.
  IEventRecognizer recognizer;

  /**
   * Adds a listener that is called after the transition has occurred.
   */
  public final void addTransitionDoneHandler(@Nonnull ITransitionDoneHandler value) {
    transitionDoneHandler = AbstractDelegate.combine(transitionDoneHandler, ITransitionDoneHandler.Delegate.create(value));
  }

  /**
   * Removes a listener that is called after the transition has occurred.
   */
  public final void removeTransitionDoneHandler(@Nonnull ITransitionDoneHandler value) {
    transitionDoneHandler = AbstractDelegate.remove(transitionDoneHandler, ITransitionDoneHandler.Delegate.create(value));
  }

  // a value associated with this instance
  private Object tag;

  /**
   * Gets a value associated with this instance.
   */
  public final Object getTag() {
    return tag;
  }

  /**
   * Sets a value associated with this instance.
   */
  public final void setTag(Object value) {
    tag = value;
  }

  /**
   * Creates a new transition node.
   */
  TransitionNode(StateMachine owner, State a, State b, IEventRecognizer recognizer, ITransitionDoneHandler handler) {
    // Construction links this node into both states' lists, so creating a TransitionNode has side
    // effects on the start and end states.
    this.owner = owner;
    
    this.recognizer = recognizer;
    
    if (handler != null) {
      addTransitionDoneHandler(handler);
    }

    startBucket = a;

    // if there were no transition starting in Start before, this is the first and last one
    if (startBucket.firstOutgoing == null) {
      startBucket.lastOutgoing = this;
      startBucket.firstOutgoing = this;
    } else {
      // there is at least one transition starting in Start
      // add to list (end+1) and reassign Last pointer
      startBucket.lastOutgoing.nextInStart = this;
      // The back link is set only for non-first nodes. For the head it stays null, which marks the
      // start of the list.
      previousInStart = startBucket.lastOutgoing;
      startBucket.lastOutgoing = this;
    }
    
    endBucket = b;
    // if there were no transition ending in End before, this is the first and last one
    if (endBucket.firstIncoming == null) {
      endBucket.lastIncoming = this;
      endBucket.firstIncoming = this;
    } else {
      // there is at least one transition ending in End
      // add as last
      endBucket.lastIncoming.nextInEnd = this;
      previousInEnd = endBucket.lastIncoming;
      endBucket.lastIncoming = this;
    }
  }

  /**
   * Determines whether the transition's event recognizer recognizes the given event.
   * Without a recognizer every event is recognized.
   */
  public final boolean isRecognized(Object sender, IEventArgs args) {
    // A null recognizer accepts every event, so the transition fires unconditionally whenever its
    // start state is current.
    if (recognizer != null) {
      return recognizer.isRecognized(sender, args);
    }
    return true;
  }

  /**
   * Notifies the transition done listeners.
   */
  final void raiseTransitionDone() {
    // Handlers run in the order they were added. With none registered, nothing is called.
    if (transitionDoneHandler != null) {
      transitionDoneHandler.onTransitionDone(this);
    }
  }

  /**
   * The recognizer used as condition for this transition.
   */
  public final IEventRecognizer getRecognizer() {
    return recognizer;
  }

  /**
   * The recognizer used as condition for this transition.
   */
  public final void setRecognizer(IEventRecognizer value) {
    recognizer = value;
  }

  /**
   * Gets a value indicating whether this transition is enabled.
   */
  public final boolean isEnabled() {
    return enabled;
  }

  /**
   * Sets a value indicating whether this transition is enabled.
   */
  public final void setEnabled(boolean value) {
    enabled = value;
  }

  /**
   * Gets the State bucket connected to this transition node as the starting point of the transition.
   */
  public final State getStartBucket() {
    return startBucket;
  }

  /**
   * Gets the State bucket connected to this transition node as the end point of the transition.
   */
  public final State getEndBucket() {
    return endBucket;
  }
}
