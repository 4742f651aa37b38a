/*
 * Shows the interfaces known to the meta server as a sorted list and lets an operator kill the
 * selected one. Add and remove messages from the dispatcher update a list model keyed by CsLnName.
 * The model keeps a map from key to id plus the keys in sorted order, and renders each row as
 * text. Selecting a row enables the Kill button, which sends a "killVaiMsg" carrying the selected
 * key's control station and line fields.
 */
package com.drarator.boeing.networking.metaserver;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.metaserver.gui.MetaServerGuiTab;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.boeing.interfaces.velocity.CsLnName;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tab to show VAI's in a MetaServer.
 */
public class MetaServerVelocityAccessorTab extends MetaServerGuiTab {
	
	/**
	 * Message containing message fields needed to identify a VelocityAuroraInterface
	 * and its unique metaserver-assigned id.
	 */
	public final static String ADD_VAI = "vaaGuiAddInterfaceMsg";
	
	/**
	 * Message containing message fields needed to identify a VelocityAuroraInterface
	 * that should be removed.
	 */
	public final static String REMOVE_VAI = "vaaGuiRemoveInterfaceMsg";
	
	private static final long serialVersionUID = -465817922768637469L;

	private JList _list;
	
	private VAAListModel _listModel;
	
	private JButton _killButton;
	
	public MetaServerVelocityAccessorTab(GuiMessageHandler dispatcher) {
		super(dispatcher, true, true);
	}
	
	@Override
        protected void subscribe() {
		// The subscribers call _listModel, which is only created in initGui, so they rely on
		// initGui having run before an add or remove message is delivered.
		_dispatcher.subscribeToMessage(ADD_VAI, new Subscriber() {
			@Override
                        public boolean receiveMsg(AuroraMessage msg) {
				// The key is rebuilt from the message's standard control-station and line fields,
				// and the metaserver-assigned id comes from the "id" field.
				_listModel.addInterface(VelocityGarroVik.getStandardCsLnMessageFields(msg),
				    (Integer) msg.getField("id"));
		                return true;
	                }
		});
		
		_dispatcher.subscribeToMessage(REMOVE_VAI, new Subscriber() {
			@Override
                        public boolean receiveMsg(AuroraMessage msg) {
				_listModel.removeInterface(VelocityGarroVik.getStandardCsLnMessageFields(msg));
		                return true;
	                }
		});
	}
	
	@Override
        protected void initGui() {
		_listModel = new VAAListModel();
		_list = new JList(_listModel);
		JScrollPane scroll = new JScrollPane(_list);
		scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10), scroll
		        .getBorder()));
		add(scroll, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		_killButton = new JButton("Kill");
		_killButton.setToolTipText("Manually kill an unresponsive VAI");
		_killButton.setEnabled(false);
		buttonPanel.add(_killButton);
		add(buttonPanel, BorderLayout.SOUTH);
		
		_killButton.addActionListener(new KillListener());
		
		_list.addListSelectionListener(new VAAListSelectionListener());
	}

	private class VAAListModel extends AbstractListModel {

		private static final long serialVersionUID = -3318421488575042965L;
		/**
		 * interfaces maps each key to its id, orderedKeys holds the same keys sorted for display,
		 * and queuedKeys marks rows shown with a "[Queued]" suffix.
		 */
		private final Map<CsLnName, Integer> interfaces = new HashMap<CsLnName, Integer>();
		private final List<CsLnName> orderedKeys = new ArrayList<CsLnName>();
		private final Set<CsLnName> queuedKeys = new HashSet<CsLnName>();
		
		public void addInterface(CsLnName key, Integer id) {
			interfaces.put(key, id);
			// binarySearch needs orderedKeys sorted by CsLnName's natural order; a negative result
			// i means the key is absent and belongs at -i - 1, e.g. with A < B < C, keys [A, C]
			// and new key B give -2, so B goes in at index 1.
			int i = Collections.binarySearch(orderedKeys, key);
			if (i < 0) {
				orderedKeys.add(-i - 1, key);
				fireIntervalAdded(this, -i - 1, -i - 1);
			} else {
				// A key that is already listed keeps its position; only its id is replaced and the
				// row redrawn.
				fireContentsChanged(this, i, i);
			}
		}

		public void removeInterface(CsLnName key) {
			interfaces.remove(key);
			int i = Collections.binarySearch(orderedKeys, key);
			// Removing a key that is not listed leaves the list alone, so no event fires.
			if (i >= 0) {
				orderedKeys.remove(i);
				fireIntervalRemoved(this, i, i);
			}

		}

		@Override
                public Object getElementAt(int index) {
			CsLnName key = orderedKeys.get(index);
			Integer id = interfaces.get(key);
			boolean queued = queuedKeys.contains(key);
			
			StringBuilder sb = new StringBuilder();
			sb.append("VAI: ");
			sb.append(id);
			sb.append(", Line Number: ");
			sb.append(key.getLn());
			sb.append(", Control Station: ");
			sb.append(key.getCs());
			sb.append(" (");
			sb.append(key.getName());
			sb.append(")");
			if (queued) {
				sb.append(" [Queued]");
			}
			
			return sb.toString();
		}

		@Override
                public int getSize() {
			return orderedKeys.size();
		}
		
	}
	
	private class KillListener implements ActionListener {
		@Override
                public void actionPerformed(ActionEvent e) {
			int index = _list.getSelectedIndex();
			// With nothing selected the click does nothing; the key is read straight from the
			// model's sorted list, so the selected row index and orderedKeys must stay aligned.
			if (index != -1) {
				CsLnName csln = _listModel.orderedKeys.get(index);
				AuroraMessage message = new AuroraMessage("killVaiMsg");
				VelocityGarroVik.setStandardCsLnMessageFields(message, csln);
				_dispatcher.sendMessage(message);
			}
		}
	}
	
	private class VAAListSelectionListener implements ListSelectionListener {
		@Override
                public void valueChanged(ListSelectionEvent e) {
			int index = _list.getSelectedIndex();
			// The size check keeps the button disabled when the reported selection index lies
			// beyond the rows the model now holds.
			if (index != -1 && index < _listModel.getSize()) {
				_killButton.setEnabled(true);
			} else {
				_killButton.setEnabled(false);
			}
		}
	}
}
