package com.drarator.aurora.networking.metaserver.gui;

import com.drarator.aurora.ui.logic.GuiMessageHandler;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Base class for a {@link JPanel} tab of the {@link MetaServerGui}.
 */
public abstract class MetaServerGuiTab extends JPanel
{
  //************
  // Fields
  //************

  /** Our message handler */
  protected final GuiMessageHandler _dispatcher;

  //************
  // Constructor
  //************

  /**
   * Creates a MetaServerGuiTab.
   * @param dispatcher provides access to the message handler that handles the aurora
   * messaging communications
   * @param subscribe indicates whether we should subscribe to messages
   * @param initGui indicates whether we should initialize the GUI
   */
  public MetaServerGuiTab(GuiMessageHandler dispatcher, boolean subscribe, boolean initGui)
  {
    // A BorderLayout is set here so subclasses can add their content by region.
    super(new BorderLayout());

    _dispatcher = dispatcher;
    // These hooks run inside the superclass constructor, before subclass fields are assigned; a
    // subclass that needs its own fields must pass false and call them itself.
    if (subscribe)
      subscribe();

    if (initGui)
      initGui();
  }

  //************
  // Interface
  //************

  /** Sets up subscriptions */
  protected abstract void subscribe();

  /** Initializes our GUI */
  protected abstract void initGui();
}
