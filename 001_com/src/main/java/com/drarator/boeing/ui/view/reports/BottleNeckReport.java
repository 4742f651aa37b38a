/*
 * Offers a bottleneck report that first asks the user, in a modal dialog, for a bottleneck basis
 * and one of two resource usage sub-reports. Both sub-reports share the
 * BottleNeckPageBuilderHelper installed at construction, so their pages list only resources
 * recorded as restricting an included activity. Pressing OK copies the basis choice into that
 * shared builder's critical-chain flag, hides the dialog and runs the chosen sub-report.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class BottleNeckReport
	extends ResourceUsageReport
{
	public BottleNeckReport(SchedulingGuiDataModel dataModel)
	{
		super(dataModel);
		// Must come before initReportOptions, because addReport hands each sub-report whatever
		// page builder is set here.
		_helper.setPageBuilder(new BottleNeckPageBuilderHelper(_dataModel));
		
		// Fills _repMap before the dialog is built, since the dialog's report combo box is
		// populated from the map's keys.
		initReportOptions();
		_optionDialog = new ReportOptionDialog(GuiFacade.getMainWindow(), true);
	}
	
	
	protected void initReportOptions()
	{
		_repMap = new HashMap<String,ResourceUsageReport>();
		addReport(new DetailedUsageReport(_dataModel, false));
		addReport(new UtilizationPercentageReport(_dataModel, false));
	}


	/**
	 * Keys the map by the sub-report's own name, which is also what the combo box shows and what
	 * OK looks up; a second report with the same name would replace the first.
	 */
	protected void addReport(ResourceUsageReport rep)
	{
		_repMap.put(rep.getReportName(), rep);
		rep.setPageBuilder(_helper.getPageBuilder());
	}
	

	public String getReportName()
	{
		return RSRC_USAGE_REPORT_NAME;
	}
	
	/**
	 * Only opens the options dialog; the message is ignored and the real report runs later from
	 * the OK action.
	 */
	public void generateReport(AuroraMessage message)
	{
		_optionDialog.setVisible(true);
	}
	
	
	protected JDialog _optionDialog;

	protected class ReportOptionDialog
		extends HighlightedDialog
	{
		protected ReportOptionDialog(JFrame owner, boolean modal)
		{
			super(owner, modal);
			initOptionDialog();
		}

		protected void initOptionDialog()
		{
			JPanel contents = new JPanel();
			contents.setLayout(new BoxLayout(contents, BoxLayout.Y_AXIS));

			_elOption = new ButtonGroup();
			JPanel elOptionPanel = new JPanel(new BorderLayout());
			elOptionPanel.add(new JLabel("Bottleneck Basis:"), BorderLayout.NORTH);
			
			JPanel buttonPanel = new JPanel(new FlowLayout());
			addElOption(EL_SEL_ALL, buttonPanel);
			addElOption(EL_SEL_CC, buttonPanel);
			elOptionPanel.add(buttonPanel, BorderLayout.CENTER);

			contents.add(elOptionPanel);
			
			JPanel reportPanel = new JPanel(new BorderLayout());
			reportPanel.add(new JLabel("Report:"), BorderLayout.NORTH);
			JPanel repHusk = new JPanel(new FlowLayout());
			repHusk.add(constructReportOptions());
			reportPanel.add(repHusk);
			contents.add(reportPanel);
			
			JPanel husk = new JPanel(new BorderLayout());
			husk.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
			husk.add(contents, BorderLayout.CENTER);
			
			buttonPanel = new JPanel(new FlowLayout());
			buttonPanel.add(new JButton(new OkReportSelAction(this)));
			husk.add(buttonPanel, BorderLayout.SOUTH);
			
			getContentPane().add(husk);
			highlightContents();
			
			pack();
			setLocation(10, 38);
			GuiUtil.limitWindowSize(this);
			setTitle("Bottleneck Info Options");
			setResizable(false);
		}


		/**
		 * Every option is created selected, but a ButtonGroup keeps one selection, so the last one
		 * added (critical chain only) is the default.
		 */
		protected void addElOption(String actionString, JPanel buttonPanel)
		{
			JRadioButton allEls = new JRadioButton(actionString);
			allEls.setSelected(true);
			allEls.setActionCommand(actionString);
			_elOption.add(allEls);
			buttonPanel.add(allEls);
		}
		
		protected JComboBox constructReportOptions()
		{
			// Items appear in the HashMap's iteration order, not in the order the reports were
			// added.
			_repSel = new JComboBox(_repMap.keySet().toArray());
			return _repSel;
		}
		
		
		ButtonGroup _elOption;
		JComboBox _repSel;
	}
	
	
	protected class OkReportSelAction
		extends AbstractAction
	{
		protected OkReportSelAction(ReportOptionDialog client)
		{
			super("OK");
			_client = client;
		}
		

		public void actionPerformed(ActionEvent e)
		{
			// Compares the selected button's action command, which addElOption set to the option
			// label.
			boolean ccOnly = _client._elOption.getSelection().getActionCommand().equals(EL_SEL_CC);
			ResourceUsageReport rep = _repMap.get(_client._repSel.getSelectedItem());
			
			((BottleNeckPageBuilderHelper) _helper.getPageBuilder())._critChainOnly = ccOnly;
			_optionDialog.setVisible(false);
			// The sub-report builds its pages with the shared bottleneck builder, so the flag set
			// above decides whether only critical-chain activities contribute resources.
			rep.generateReport(null);
		}
		
		ReportOptionDialog _client;
	}
	
	HashMap<String,ResourceUsageReport> _repMap;
	protected static String 
		RSRC_USAGE_REPORT_NAME = "Bottleneck Info",
		EL_SEL_CC = "critical chain only",
		EL_SEL_ALL = "all elements"
		;
}
