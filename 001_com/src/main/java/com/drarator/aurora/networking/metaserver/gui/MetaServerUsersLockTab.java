package com.drarator.aurora.networking.metaserver.gui;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * A tab that shows the user who, if any, has the current server lock.
 */
public class MetaServerUsersLockTab extends MetaServerGuiTab
{

  private static final long serialVersionUID = -6175100238803517717L;

  /** Fires when the lock changes; param userName->name of the user with the lock, or <code>null</code> if none */
  public static final String LOCK_CHANGED_MSG = "userLockGuiLockChangedMsg";

  /** The label for the user who currently has a lock on the server */
  protected JLabel _userLabel;

  /** The button used to release a lock */
  protected JButton _releaseBtn;

  /**
   * Creates a MetaServerUsersLockTab.
   * @param dispatcher provides access to the message handler that handles the aurora
   * messaging communications
   */
  public MetaServerUsersLockTab(GuiMessageHandler dispatcher)
  { super(dispatcher, true, true); }

  //*************************
  // MetaServerGuiTab: SubClass Override
  //*************************

  @Override
  protected void subscribe()
  {
    //listen for lock changes
    _dispatcher.subscribeToMessage(LOCK_CHANGED_MSG, new Subscriber() {
      @Override
      public boolean receiveMsg(AuroraMessage msg)
      {
        lockChanged((String) msg.getField("userName"));
        return true;
      }
    });
  }

  @Override
  protected void initGui()
  {
    JPanel p = new JPanel(new BorderLayout());

    //some labels
    _userLabel = new JLabel("Not Locked");
    // JLabel is not opaque by default, so this background does not show; the panel's white fills
    // behind it.
    _userLabel.setBackground(Color.WHITE);
    _releaseBtn = new JButton("Release");
    _releaseBtn.setBackground(Color.WHITE);
    _releaseBtn.setEnabled(false);
    _releaseBtn.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        AuroraMessage releaseMessage = new AuroraMessage("releaseLock");
        releaseMessage.setField("forced", Boolean.TRUE);
        // The release is sent with forced set, so it applies no matter who holds the lock.
        _dispatcher.sendMessage(releaseMessage);
      }
    });

    p.add(_userLabel, BorderLayout.WEST);
    p.add(_releaseBtn, BorderLayout.EAST);
    p.setBackground(Color.WHITE);
    // The etched border frames the white panel; the outer empty border keeps it off the tab edges.
    p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                                                   BorderFactory.createEmptyBorder(5,5,5,5)));

    setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    add(p, BorderLayout.NORTH);
  }

  //************
  // Interface
  //************

  /**
   * Sets the lock to the given user name.  If the <code>name</code> parameter is
   * <code>null</code>, we indicate that no one has the server.
   * @param name is the name of the user to lock, or <code>null</code> to release a lock
   */
  public void lockChanged(String name)
  {
    // A null name means no lock, so there is nothing to release and the button is disabled.
    if (name==null)
    {
      _userLabel.setText("Not Locked");
      _releaseBtn.setEnabled(false);
    }
    else
    {
      _userLabel.setText(name);
      _releaseBtn.setEnabled(true);
    }
  }
}
