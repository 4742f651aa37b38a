/*
 * Shows the session's current clients in a modeless dialog and lets the user act on one of them
 * from a right-click menu. The list model reads the messenger's client list live, and the renderer
 * marks the prime user in bold and the topic's client in gray. A popup trigger on another user's
 * row stores that row in _actionIndex, which the four menu actions read when chosen to send a
 * message about that client. updateModel must be called for the list to show changes, because the
 * model fires no change events.
 */
package com.drarator.aurora.networking.client;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.metaserver.clientmanagement.ClientData;
import com.drarator.aurora.networking.userprofile.UserListRecord;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class SharedSessionActionDialog extends JDialog
{
	private final String _topic;
	protected final JList _jlist;
	
	private final SharedSessionMessagingHelper _messenger;
	
	/**
	 * Row that the last popup was opened on; it is written by handlePopupTrigger and read by every
	 * menu action, and -1 means the click was not on a row.
	 */
	private int _actionIndex;

	public SharedSessionActionDialog(Window window, SharedSessionMessagingHelper messenger, String topic)
	{
		super(window, "Current Clients", Dialog.ModalityType.MODELESS);
		_topic = topic;
		// One column fixed at 300 pixels with content centered; each "wrap" starts a new row.
		JPanel panel = new JPanel(new MigLayout("", "[300!, center]"));
		panel.add(new JLabel("Right-click on other users to perform inter-user actions."), "wrap");
		_messenger = messenger;
		_jlist = new JList(new MyListModel());
		_jlist.setCellRenderer(new MyListCellRenderer());
		_jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_jlist.addMouseListener(new PopupMenuManager());
		panel.add(new JScrollPane(_jlist), "wrap, growx");
		
		JButton closeBtn = new JButton("Close");
		closeBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		panel.add(closeBtn);
		
		getContentPane().add(panel);
	}

	/**
	 * Swapping in a fresh model makes the JList re-read size and rows, which is how changes in the
	 * client list reach the screen.
	 */
	protected void updateModel()
	{
		_jlist.setModel(new MyListModel());
	}
	
	private class MyListModel extends AbstractListModel
	{
		/**
		 * Indexes outside the current list size give null instead of an exception, since the list
		 * can change between calls.
		 */
		public Object getElementAt(int index)
		{
			if(index >= 0 && index < getSize())
				return _messenger.getClientList().get(index);
			else
				return null;
		}

		public int getSize()
		{
			return _messenger.getClientList().size();
		}
	}
	
	private class MyListCellRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// The base call sets the selection background and focus border; text, color and font
			// are then replaced.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			ClientData clientData = (ClientData)value;
			setText(getClientDisplayString(clientData));
			setForeground(getTextColor(clientData, list, isSelected));
			// Bold marks the client whose name matches the prime user.
			if(clientData.getClientName().equals(_messenger.getPrimeUser()))
			{
				Font normalFont = getFont();
				Font boldFont = normalFont.deriveFont(Font.BOLD);
				setFont(boldFont);
			}
			return this;
		}
		
		private String getClientDisplayString(ClientData clientData)
		{
			String displayStr;
			UserListRecord userInfo = clientData.getRole();
			if (userInfo != null)
			{
				// Gives first name, last name and ID, for example "Jo Bauer (7)".
				String format = "%s %s (%s)";
				displayStr = String.format(format, userInfo.getFirstName(), userInfo.getLastName(), userInfo.getID());
			}
			else
				displayStr = "unknown user";
			
			return displayStr;
		}
		
		private Color getTextColor(ClientData clientData, JList list, boolean isSelected)
		{
			// A selected row uses the selection color even when it is the topic's client, so it
			// stays readable against the highlight.
			if (isSelected)
				return list.getSelectionForeground();
			else
			{
				if(_topic.equals(clientData.getClientName()))
					return Color.gray;
				else
					return list.getForeground();
			}
		}
	}
	
	private class PopupMenuManager extends MouseAdapter
	{
		/**
		 * The menu items are built once per listener and reused; only their enabled state is reset
		 * on each popup.
		 */
		private final JMenuItem _makePrimeUserItem = new JMenuItem(new SetPrimeAction());
		private final JMenuItem _sendDisplaysToItem = new JMenuItem(new SendDisplaysAction());
		private final JMenuItem _requestDisplaysFromItem = new JMenuItem(new RequestDisplaysAction());
		private final JMenuItem _requestPrimeUserItem = new JMenuItem(new RequestPrimeUserAction());

		
		/**
		 * Both press and release are checked because isPopupTrigger is true on only one of them,
		 * depending on the platform.
		 */
		public void mousePressed(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				// The trigger for a popup menu is platform dependent
				// (for instance, MouseDown on Linux, MouseUp on Windows)
				handlePopupTrigger(e);
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				// The trigger for a popup menu is platform dependent
				// (for instance, MouseDown on Linux, MouseUp on Windows)
				handlePopupTrigger(e);
			}
		}
		
		private void handlePopupTrigger(MouseEvent e)
		{
			// locationToIndex returns the nearest row even for a click below the last row, so the
			// cell bounds are checked next.
			_actionIndex = _jlist.locationToIndex(e.getPoint());
			if (_actionIndex != -1)
			{
				if(!_jlist.getCellBounds(_actionIndex, _actionIndex).contains(e.getPoint()))
					return;
				
				// The clicked row is selected so the highlight shows which client the menu acts
				// on.
				if(_jlist.getSelectedIndex() != _actionIndex)
					_jlist.setSelectedIndex(_actionIndex);
				
				ClientData targetClient = (ClientData) _jlist.getModel().getElementAt(_actionIndex);
				// if it's this user then ignore popup trigger
				if(_messenger.getThisUser().getClientName().equals(targetClient.getClientName()))
					return;

				JPopupMenu popupMenu = new JPopupMenu();
				// Only the current prime user can hand the role to someone else.
				_makePrimeUserItem.setEnabled(_messenger.thisIsPrimeUser());
				popupMenu.add(_makePrimeUserItem);
				popupMenu.add(_sendDisplaysToItem);
				popupMenu.add(_requestDisplaysFromItem);
				// The role can only be requested from the client that holds it, so the item is
				// disabled for anyone else.
				_requestPrimeUserItem.setEnabled(targetClient.getClientName().equals(_messenger.getPrimeUser()));
				popupMenu.add(_requestPrimeUserItem);
				popupMenu.show(_jlist, e.getX(), e.getY());
			}
	    }
	}

	private class SetPrimeAction extends AbstractAction
	{
		private SetPrimeAction()
		{
			super("Transfer prime user role");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The client is looked up again when the item is chosen, so it is whatever the live
			// list holds at _actionIndex at that moment.
			if(_actionIndex == -1)
				return;
			
			ClientData targetClient = (ClientData) _jlist.getModel().getElementAt(_actionIndex);
			_messenger.sendPrimeTransferMsg(targetClient);
		}
	}
	
	private class SendDisplaysAction extends AbstractAction
	{
		private SendDisplaysAction()
		{
			super("Send displays to");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if(_actionIndex == -1)
				return;

			ClientData targetClient = (ClientData) _jlist.getModel().getElementAt(_actionIndex);
			_messenger.sendUiSessionStateToRequestor(targetClient.getClientName(), false);
		}
	}
	
	private class RequestDisplaysAction extends AbstractAction
	{
		private RequestDisplaysAction()
		{
			super("Request displays from");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if(_actionIndex == -1)
				return;

			ClientData targetClient = (ClientData) _jlist.getModel().getElementAt(_actionIndex);
			// The message is named RequestDisplaysMsg, addressed to the target's client name
			// through the helper, and then sent through the GUI dispatcher.
			AuroraMessage msg = new AuroraMessage("RequestDisplaysMsg");
			_messenger.initSpecificClientMsgParams(msg, targetClient.getClientName());
			GuiFacade.getDispatcher().sendMessage(msg);
		}
	}
	
	private class RequestPrimeUserAction extends AbstractAction
	{
		private RequestPrimeUserAction()
		{
			super("Request prime user role");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if(_actionIndex == -1)
				return;

			ClientData targetClient = (ClientData) _jlist.getModel().getElementAt(_actionIndex);
			// The request goes through the messenger's prime requestor object rather than a
			// messenger method.
			_messenger._primeRequestor.requestPrimeUserRole(targetClient);
		}
	}
}
