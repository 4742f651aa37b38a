/*
 * Shows a dialog each time a "NotifyCapacityRoutinesUpdated" message arrives. The dialog lists one
 * row per resource proposal, with old and new shift durations and old and new quantities, and lets
 * the user edit only the new quantities. The constructor subscribes the instance to the
 * dispatcher, and receiveMsg builds a Dialog from the message's "proposals" list. The table is
 * bound to the result of MasterCloner.clone rather than to the received list. When OK is pressed,
 * that result is compared with the original and sent back as "ReplyCapacityRoutinesUpdated" only
 * if they differ.
 */
package com.drarator.aurora.ui.view.calendar;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import net.miginfocom.swing.MigLayout;

/**
 * Receives a proposal for updated shift capacities due to an updated calendar.
 * 
 * Sends a reply message if the user changed the proposal.
 */
public class UpdateCapacityRoutineNotification implements Subscriber {
	/**
	 * Holds the most recently opened dialog, which each message replaces; TableModel uses it as
	 * the parent of its parse-error dialog.
	 */
	private Dialog _dlg;

	public UpdateCapacityRoutineNotification() {
		GuiFacade.getDispatcher().subscribeToMessage("NotifyCapacityRoutinesUpdated", this);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {

		// get the current proposal
		List<Map<String, Object>> origProposals = (List<Map<String, Object>>) msg.getField("proposals");

		Window parent = DialogManager.getInstance().requestDialogParent();
		_dlg = new Dialog(parent, origProposals);
		_dlg.pack();
		_dlg.setLocationRelativeTo(parent);
		_dlg.setVisible(true);

		return false;
	}

	/**
	 * Send reply message with the given proposals.
	 */
	public void sendReply(List<Map<String, Object>> proposals) {
		// The reply carries the whole proposal list, unchanged rows included, under the same
		// "proposals" key it arrived with.
		AuroraMessage msg = new AuroraMessage("ReplyCapacityRoutinesUpdated");
		msg.setField("proposals", proposals);
		GuiFacade.getDispatcher().sendMessage(msg);
	}

	/**
	 * Dialog created on receipt of message.
	 * 
	 */
	private class Dialog extends HighlightedDialog {
		private static final long serialVersionUID = 1L;
		private final JTable _table;

		public Dialog(Window parent, final List<Map<String, Object>> origProposals) {
			super(parent);
			setTitle("Reconciling Capacity Routines");
			// The table edits this list, not origProposals, so the OK handler has an unedited list
			// to compare against; if both referred to one list, the comparison would always be
			// equal and no reply would be sent.
			final List<Map<String, Object>> newProposals = MasterCloner.clone(origProposals);
			_table = new JTable(new TableModel(newProposals));
			_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			GuiUtil.setPreferredColumnWidths(_table);

			JLabel expl = new JLabel(
					"<html>Resource capacity routines were automatically reconciled with"
							+ " a change to an associated calendar's shifts. The folllowing table lists the original"
							+ " shift quantities and the new quantities."
							+ "<p>You may edit the quantites in the \"New Quantities\" column if they need further refinement. Changes"
							+ " will be applied when you press OK.</html>");

			JButton ok = new JButton("OK");
			ok.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					// user may have been editing the newQuantites. stop the
					// edit session
					TableCellEditor cellEditor = _table.getCellEditor();
					// Stopping the editor pushes any text still being typed through
					// TableModel.setValueAt; without it, an unconfirmed cell edit would be missing
					// from newProposals at the comparison below.
					if (cellEditor != null)
						cellEditor.stopCellEditing();

					// Equality is element by element through List and Map equals; if the original
					// held Integer values, retyping the same number stores Double values that
					// compare unequal, so a reply is still sent.
					if (!Objects.equal(origProposals, newProposals))
						sendReply(newProposals);

					// dispose() will close the window
					dispose();
				}
			});

			JPanel content = new JPanel(new MigLayout(""));
			// The tiny minimum and preferred width with growx lets the HTML label take the width
			// set by the table below instead of widening the dialog to one long line.
			content.add(expl, "cell 0 0, width 10:10, growx");
			content.add(new JScrollPane(_table), "cell 0 1, growx, growy");
			content.add(ok, "cell 0 2, center");
			add(content);
		}

	}

	/**
	 * Exposes one row per proposal map, reading the keys "resource", "old durations", "new
	 * durations", "old quantities" and "new quantities"; only the last key is ever written.
	 */
	private class TableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] COLUMNS = { "Resource", "Current Shifts",
				"Updated Shifts", "Current Quantities", "Updated Quantities" };
		private final List<Map<String, Object>> _proposals;

		public TableModel(List<Map<String, Object>> proposals) {
			_proposals = proposals;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Column 4 is "Updated Quantities".
			if (col == 4) {
				// entering in new quantities
				return true;
			}
			return false;
		}

		@Override
		public int getRowCount() {
			return _proposals.size();
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Edits to any other column are ignored.
			if (columnIndex == 4) {
				try {
					// change of new quantities
					Map<String, Object> proposal = _proposals.get(rowIndex);
					// The previous list's size fixes how many values must be typed; e.g. with two
					// previous quantities, entering "6, 2, 1" throws "Expected 2 quantities ...
					// Received 3".
					List<Number> prevQuantities = AuroraUtil
							.cast(proposal.get("new quantities"));
					List<Number> newQuantities = parseQuantites((String) aValue,
							prevQuantities.size());
					// Replaces the list in the shared map, so getValueAt and the OK comparison
					// both see the parsed Double values.
					proposal.put("new quantities", newQuantities);
					fireTableCellUpdated(rowIndex, columnIndex);
				} catch (ParseException e) {
					// On a parse error, the map keeps its previous quantities, and the chosen OK
					// or Cancel option is not used.
					JOptionPane.showConfirmDialog(_dlg, e.getMessage(),
							"Parse Error", JOptionPane.OK_CANCEL_OPTION);
				}
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Every call fetches all four lists and resolves the resource, whichever column is
			// asked for.
			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
			Map<String, ?> proposal = _proposals.get(rowIndex);
			Identifier resourceId = (Identifier) proposal.get("resource");
			List<Number> oldDurations = AuroraUtil.cast(proposal
					.get("old durations"));
			List<Number> newDurations = AuroraUtil.cast(proposal
					.get("new durations"));
			List<Number> oldQuantites = AuroraUtil.cast(proposal
					.get("old quantities"));
			List<Number> newQuantities = AuroraUtil.cast(proposal
					.get("new quantities"));

			ResourceWrapper resource = dataModel.getResource(resourceId);

			switch (columnIndex) {
			case 0:
				return GuiFacade.getTerminologyManager().getDisplayName(
						resource);
			case 1:
				return formatShifts(oldDurations);
			case 2:
				return formatShifts(newDurations);
			case 3:
				return formatDurations(oldQuantites);
			// The default branch serves column 4, the editable quantities.
			default:
				return formatDurations(newQuantities);
			}
		}

		/**
		 * Values are taken as whole seconds; intValue truncates, e.g. 28800.7 becomes 28800
		 * seconds before Duration formats it.
		 */
		private String formatShifts(List<Number> shiftSecs) {
			return Joiner.on(", ").join(
					Iterables.transform(shiftSecs, new Function<Number, String>() {
						@Override
						public String apply(Number input) {
							return Duration.seconds(input.intValue()).toString();
						}

					}));
		}

		/**
		 * Formats quantities, not durations, as plain numbers in the default locale, with at most
		 * two decimals and no grouping, e.g. 1234.5678 becomes "1234.57" and 8.0 becomes "8".
		 */
		private String formatDurations(List<Number> quants) {
			return Joiner.on(", ").join(
					Iterables.transform(quants, new Function<Number, String>() {

						@Override
						public String apply(Number input) {

							NumberFormat nf = NumberFormat.getInstance();
							nf.setMaximumFractionDigits(2);
							nf.setMinimumFractionDigits(0);
							nf.setGroupingUsed(false);

							return nf.format(input.doubleValue());
						}
					}));
		}

		/**
		 * @param aValue
		 *            comma separated list of numbers
		 * @return list of the parsed quantities
		 * @throws ParseException
		 *             if the count is wrong or a number cannot be parsed
		 */
		private List<Number> parseQuantites(String aValue, int expectedCount)
				throws ParseException {
			List<Number> result = Lists.newArrayList();
			// Whitespace around each comma is removed, and trailing empty pieces are dropped by
			// split, so "6, 2," yields two pieces, while an empty string yields one empty piece
			// that then fails to parse.
			String[] qstrs = aValue.split("\\s*,\\s*");
			if (qstrs.length != expectedCount)
				throw new ParseException(String.format(
						"Expected %d quantities, separated by commas. Received %d. (\"%s\")", expectedCount,
						qstrs.length, aValue), 0);

			for (String qstr : qstrs) {
				try {
					// Double.parseDouble also ignores leading and trailing whitespace, so " 6"
					// parses; every value is stored as a Double.
					double quantity = Double.parseDouble(qstr);
					result.add(quantity);
				} catch (NumberFormatException nfe) {
					throw new ParseException(String.format(
							"Could not parse number: %s", qstr), 0);
				}
			}
			return result;
		}
	}
}
