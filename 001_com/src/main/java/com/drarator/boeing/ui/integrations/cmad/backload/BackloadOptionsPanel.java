/*
 * Builds the dialog content where the user picks a program, a model, optional line numbers and
 * which job properties go to CMAD for SOI and IP backload. Construction creates a summary label,
 * the selectors and a check box grid generated from a static row table, then lays them out. Each
 * program change asks a shared ModelQuerier, over the GUI message dispatcher, for that program's
 * models and rebuilds the layout. The querier's reply fills the model combo box and preselects the
 * model most activities originated from. Choices are read back through the BackloadOptions
 * getters, which also save them to the BackloadStatePacket singleton, and every rebuild of the
 * grid restores checks from that packet.
 */
package com.drarator.boeing.ui.integrations.cmad.backload;

import com.google.common.base.Joiner;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.model.ModelInfo;
import com.drarator.boeing.ui.integrations.cmad.CmadUiUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A panel through which the user specifies the set of properties which will be backloaded to CMAD.
 */
public class BackloadOptionsPanel extends JPanel implements BackloadOptions {

	private static final long serialVersionUID = 5062514402626065184L;
	private final SchedulingGuiDataModel _dataModel;
	private JLabel _summaryInfo;
	private JLabel _lineNumbersHint;
	private JTextField _lineNumbersInput;
	private JComboBox _programSelector;
	private JComboBox _modelSelector;
	private JPanel _mainInputPanel;
	private List<JLabel> _headerLabels;
	/**
	 * Index i of _propertyLabels, _soiCheckBoxPanels and _ipCheckBoxPanels describes the same row,
	 * and buildMainInputPanel relies on this alignment; the SOI list stays empty while the SOI
	 * column is hidden.
	 */
	private List<PropertyLabel> _propertyLabels;
	private CheckBoxPanel _allSoiCheckBoxPanel;
	private CheckBoxPanel _allIpCheckBoxPanel;
	private List<PropertyCheckBoxPanel> _soiCheckBoxPanels;
	private List<PropertyCheckBoxPanel> _ipCheckBoxPanels;
	/**
	 * Static, so one querier and its message subscription are shared by every panel; each new
	 * panel points it at itself, so model replies reach the most recently constructed panel.
	 */
	private static ModelQuerier _modelQuerier;
	/**
	 * Starts true, so the first initMainInputPanel builds the SOI column; rebuild flips it and
	 * regenerates the grid when the layout needs the other form.
	 */
	private boolean _showSoiComponents = true;

	private static final String[] BACKLOAD_OPTIONS_HEADERS = {" Attribute", "SOI", "IP"};
	/**
	 * Each row is {property name, SOI box enabled, IP box enabled}; list order is on-screen order,
	 * and a false flag gives that column a disabled, hidden box.
	 */
	private static final List<Object[]> BACKLOAD_OPTIONS_ROW_DATA = new ArrayList<Object[]>();
	static {
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "User Attributes",    false, true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Notes on IP",        false, true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Notes on SOI",       true , false });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "IE Work Type",       false, true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Critical Milestone", false, true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Manufacturing Work Zone", false, true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Repeatable Job Flag", false, true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Geometry",           false, true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Duration",           true,  true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Notes on Duration",  false, true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Scheduling Attributes", false, true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Predecessors",       true,  true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Successors",         true,  true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Labor Required",     true,  true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Equipment Required", true,  true });
		BACKLOAD_OPTIONS_ROW_DATA.add(new Object[] { "Zones Required",     true,  true });
	}

	public BackloadOptionsPanel(SchedulingGuiDataModel dataModel) {
		_dataModel = dataModel;
		// Only the first panel creates the querier, so the subscription to model replies is made
		// once.
		if (_modelQuerier == null) {
			_modelQuerier = new ModelQuerier(GuiFacade.getDispatcher());
		}
		_modelQuerier._backloadPanel = this;
		initGraphics();
	}


	/**
	 * rebuild must run after initMainInputPanel because it adds _mainInputPanel, which would
	 * otherwise still be null.
	 */
	private void initGraphics() {
		setLayout(new MigLayout("fillx, insets 3"));
		_summaryInfo = initTotalSummary();

		_lineNumbersHint = new JLabel("Line numbers:");
		_lineNumbersInput = new JTextField(getInitialLineNumbersInput());
		_lineNumbersInput.setToolTipText("Set of line numbers to backload, e.g. 1, 3-5, 7");
		_lineNumbersInput.addFocusListener(new LineNumbersInputValidator());

		_programSelector = CmadUiUtilities.createProgramSelectionComboBox();
		// A combo box switch fires a deselection and a selection event, so one change can call
		// programChanged twice, each time sending a model request and rebuilding.
		_programSelector.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				programChanged((String)_programSelector.getSelectedItem());
			}
		});
		_modelSelector = new JComboBox();
		initMainInputPanel();

		rebuild();
		programChanged((String)_programSelector.getSelectedItem());
	}

	private String getInitialLineNumbersInput() {
		String prevLineNumbers = BackloadStatePacket.getBackloadStatePacket().getLineNumbers();
		if (prevLineNumbers != null && !"".equals(prevLineNumbers)) {
			return prevLineNumbers;
		}
		else {
			Set<Integer> currentLineNumbers = new LinkedHashSet<Integer>();
			for (Identifier flowId : _dataModel.getFlowInstanceList()) {
				FlowWrapper flow = _dataModel.getFlow(flowId);
				Integer lineNumber = (Integer) flow.getPropertyValue("line number");
				if (lineNumber != null) {
					currentLineNumbers.add(lineNumber);
				}
			}
			List<Integer> numbersList = new ArrayList<Integer>(currentLineNumbers);
			Collections.sort(numbersList);
			return Joiner.on(", ").join(numbersList);
		}
	}

	/**
	 * Clears and re-adds every child in order, so it can run on any program change; the parent
	 * window is packed afterwards because rows and columns may have changed size.
	 */
	private void rebuild() {
		this.removeAll();
		add(_summaryInfo, "wrap, span, align center");
		String program = (String)_programSelector.getSelectedItem();
		boolean treatAsLegacy = true;
		if (program != null && !program.startsWith("787")) {
			treatAsLegacy = true;
		}

		// The program and model selectors share one centred row only when a non-blank program is
		// selected; otherwise the program selector stands alone.
		if (treatAsLegacy && program != null && !"".equals(program.trim())) {
			JPanel programPanel = new JPanel(new MigLayout("insets 0"));
			programPanel.add(_programSelector);
			programPanel.add(_modelSelector);
			add(programPanel, "wrap, span, align center"); // show the model selector only for traditional program (i.e. non 787)
		}
		else {
			add(_programSelector, "wrap, span, align center");
		}

		// The line-number field is added only in the non-legacy layout, the same case that shows
		// the SOI column.
		if (!treatAsLegacy) {
			add(_lineNumbersHint);
			add(_lineNumbersInput, "wrap, growx");
		}
		boolean showSoiComponents = !treatAsLegacy;
		// Regenerating the grid replaces every check box and re-wires the select-all listeners, so
		// it happens only when the SOI column's visibility changes; the new boxes get their checks
		// back from the state packet.
		if (_showSoiComponents != showSoiComponents) {
			_showSoiComponents = showSoiComponents;
			initMainInputPanel();
		}
		add(_mainInputPanel, "span, growx");
		validate();
		repaint();

		// Packing is skipped when no parent window is found, so the panel can be rebuilt before it
		// is placed in one.
		Window parentWindow = GuiUtil.getParentWindow(_mainInputPanel);
		if (parentWindow != null) {
			parentWindow.pack();
		}
	}

	/**
	 * Order matters: headers and select-all panels must exist before buildMainInputPanel reads
	 * them, and BackloadOptionsPanelControl attaches listeners to the select-all boxes just
	 * created.
	 */
	private void initMainInputPanel() {
		initHeaderLabels();
		initSelectAllCheckBoxPanels();
		initPropertyLabelsAndCheckBoxPanels();
		_mainInputPanel = buildMainInputPanel();
		new BackloadOptionsPanelControl();
	}

	/**
	 * The request is answered asynchronously; the reply arrives through ModelQuerier.receiveMsg,
	 * which calls setModelOptions.
	 */
	protected void programChanged(String program) {
		boolean treatAsLegacy = true;
		if (program != null && !program.startsWith("787")) {
			treatAsLegacy = true;
		}
		if (treatAsLegacy && program != null && !"".equals(program.trim())) {
			_modelQuerier.requestModels(program);
		}
		rebuild();
	}

	/**
	 * A null list is ignored and the previous items stay. Otherwise all items are replaced and the
	 * model most activities came from is selected, falling back to the first item when no activity
	 * names an originating model; an empty list leaves the selector empty.
	 */
	protected void setModelOptions(List<ModelInfo> modelOptions) {
		if (modelOptions == null) { return; }
		_modelSelector.removeAllItems();
		for (int ii = 0; ii < modelOptions.size(); ii++) {
			_modelSelector.addItem(modelOptions.get(ii).getModelName());
		}
		String targetModel = getTargetModel();
		if (targetModel != null) {
			_modelSelector.setSelectedItem(targetModel);
		}
		else {
			if (modelOptions.size() > 0) {
				_modelSelector.setSelectedIndex(0);
			}
		}
		this.invalidate();
		this.validate();
		this.repaint();
	}

	/**
	 * Counts "originating model" over all activities and returns the most frequent name, or null
	 * if none has one; e.g. A on 3 activities and B on 5 returns B. Only a strictly higher count
	 * replaces the leader, so ties go to whichever model HashMap iteration yields first.
	 */
	protected String getTargetModel() {
        Map<String, Integer> modelCounts = new HashMap<String, Integer>();
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        List<Identifier> acts = dataModel.getAllActivityIds(true);
        for (Identifier actId : acts) {
            ActivityWrapper activity = dataModel.getActivity(actId);
            if (activity == null) { continue; }
            String model = (String)activity.getPropertyValue("originating model");
            if (model != null) {
                Integer currCount = modelCounts.get(model);
                if (currCount == null) { modelCounts.put(model, 1); }
                else { modelCounts.put(model, currCount + 1); }
            }
        }
        Integer highest = 0;
        String highestModel = null;
        for (String model : modelCounts.keySet()) {
            Integer modelCount = modelCounts.get(model);
            if (highest == null      ||
                (modelCount != null && modelCount > highest)) {
                highest = modelCount;
                highestModel = model;
            }
        }
        return highestModel;
    }

	/**
	 * The SOI header is skipped when its column is hidden, so the list holds three labels or two;
	 * buildMainInputPanel therefore takes the IP header from the last index.
	 */
	private void initHeaderLabels() {
		_headerLabels = new ArrayList<JLabel>();
		for (int i = 0; i < BACKLOAD_OPTIONS_HEADERS.length; i++) {
			String header = BACKLOAD_OPTIONS_HEADERS[i];
            if ("SOI".equals(header) && !_showSoiComponents) {
                continue;
            }
			int align = (i == 0) ? SwingConstants.CENTER : SwingConstants.CENTER;
			JLabel headerLabel = new JLabel(header, align);

			Font font = headerLabel.getFont();
			float size = font.getSize2D() + 3;
			headerLabel.setFont(font.deriveFont(Font.BOLD, size));

			headerLabel.setOpaque(true);
			headerLabel.setBackground(Color.lightGray);

			// i counts the static header array, so index 2 is the IP header whether or not the SOI
			// header was skipped.
			if (i == 2) { // beauty: enlarge the gap between the two check box columns
				headerLabel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
			}

			_headerLabels.add(headerLabel);

            if ("SOI".equals(header)) {
			    headerLabel.setToolTipText(getSoiTooltip());
            }

			if ("IP".equals(header)) {
				headerLabel.setToolTipText(getIpTooltip());
			}
		}
	}

    /**
     * The Pair holds (total, selected), so the arguments are swapped to print the selected count
     * first: 40 activities with 12 flagged reads "12 out of 40 jobs selected for backload". The
     * label is built once and rebuild does not refresh it.
     */
    private JLabel initTotalSummary() {
        String format = "%s out of %s jobs selected for backload";
        Pair<Integer, Integer> totalSummary = getBackloadTotalSummary();
        return new JLabel(String.format(format, totalSummary.getSecond(), totalSummary.getFirst()));
    }

    /**
     * Activities the data model cannot resolve are not counted, and a missing "selected for
     * backload" flag counts as not selected.
     */
    private Pair<Integer, Integer> getBackloadTotalSummary() {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        int totalJobs = 0;
        int totalToBackload = 0;
        List<Identifier> activityIds = dataModel.getAllActivityIds(true);
        for (Identifier actId : activityIds) {
            ActivityWrapper act = dataModel.getActivity(actId);
            if (act == null) {
                continue;
            }
            totalJobs++;
            Boolean selectedToBackload = (Boolean) act.getPropertyValue("selected for backload");
            if (selectedToBackload != null && selectedToBackload.booleanValue()) {
                totalToBackload++;
            }
        }
        return new Pair<Integer, Integer>(totalJobs, totalToBackload);
    }

	private void initSelectAllCheckBoxPanels() {
		if (_showSoiComponents) {
			_allSoiCheckBoxPanel = new CheckBoxPanel(Color.lightGray);
			_allSoiCheckBoxPanel.setToolTipText(getSoiTooltip());
		}
		_allIpCheckBoxPanel = new CheckBoxPanel(Color.lightGray);
		_allIpCheckBoxPanel.setToolTipText(getIpTooltip());
	}

	private String getSoiTooltip() {
		return "Backloads properties to the line number that you are currently working with in Aurora";
	}

	private String getIpTooltip() {
		return "Backloads properties to line 0, which will impact all line numbers for which a job is effective";
	}

	/**
	 * Recreates every row component from BACKLOAD_OPTIONS_ROW_DATA with the three lists kept
	 * index-aligned, then re-checks boxes from saved state because new boxes start unchecked.
	 */
	private void initPropertyLabelsAndCheckBoxPanels() {
		_propertyLabels = new ArrayList<PropertyLabel>();
		_soiCheckBoxPanels = new ArrayList<PropertyCheckBoxPanel>();
		_ipCheckBoxPanels  = new ArrayList<PropertyCheckBoxPanel>();

		int count = 0;
		for (int i = 0; i < BACKLOAD_OPTIONS_ROW_DATA.size(); i++) {
			Object[] dataArray = BACKLOAD_OPTIONS_ROW_DATA.get(i);
			String propertyName = (String) dataArray[0];
			if (filterRow(propertyName)) {
				continue;
			}

			boolean enableSoi = (Boolean) dataArray[1];
			boolean enableIp = (Boolean) dataArray[2];
			// count advances only for rows that pass filterRow, so stripes keep alternating white
			// and grey even when a row is dropped.
			Color bgColor = (count++ % 2 == 0) ? Color.white : new Color(220, 220, 220);

			_propertyLabels.add(new PropertyLabel(propertyName, bgColor));
			if (_showSoiComponents) {
				_soiCheckBoxPanels.add(new PropertyCheckBoxPanel(bgColor, propertyName, enableSoi));
			}
			_ipCheckBoxPanels.add(new PropertyCheckBoxPanel(bgColor, propertyName, enableIp));
		}

		initCheckedSoiProperties(); // restore prev check box user selections (only for SOI tab)
		initCheckedIpProperties();  //                         (only for IP tab)
	}

	/**
	 * When the SOI column is hidden, the "Notes on SOI" row is dropped, since its only enabled box
	 * is in that column.
	 */
	private boolean filterRow(String propertyName) {
		if (!_showSoiComponents) {
			return propertyName.equals("Notes on SOI");
		}
		return false;
	}

	public void initCheckedSoiProperties() {
		initCheckedProperties(_soiCheckBoxPanels,
                BackloadStatePacket.getBackloadStatePacket().getSelectedSoiOptions());
	}

	public void initCheckedIpProperties() {
		initCheckedProperties(_ipCheckBoxPanels,
                BackloadStatePacket.getBackloadStatePacket().getSelectedIpOptions());
	}

	// Restores previous SOI and IP check box selections. This code preserves user selections during the lifetime of this application.
	public void initCheckedProperties(List<PropertyCheckBoxPanel> checkBoxPanels, List<String> selectedProps) {
		// Only sets boxes and never clears them, and skips disabled ones; selectedProps is
		// dereferenced, so a null list would throw NullPointerException.
		for (PropertyCheckBoxPanel checkBoxPanel : checkBoxPanels) {
			if (checkBoxPanel._checkBox.isEnabled()) {
				if (selectedProps.contains(checkBoxPanel._propName)) {
					checkBoxPanel._checkBox.setSelected(true);
				}
			}
		}
	}

	/**
	 * The raw text is saved before parsing, so even invalid input is shown again next time; the
	 * result is null when the text fails validation.
	 */
	public List<Integer> getLineNumbers() {
		BackloadStatePacket.getBackloadStatePacket().setLineNumbers(_lineNumbersInput.getText());
		return parseLineNumbersInput();
	}

	/**
	 * The attribute header spans two rows beside the column headers and the select-all boxes
	 * beneath them; each later row pairs a label with its SOI box (when shown) and IP box, with
	 * cells growing so the backgrounds form solid stripes.
	 */
	private JPanel buildMainInputPanel() {
		JPanel panel = new JPanel(new MigLayout("insets 0, fill, gap 0 0"));
		panel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));

		panel.add(_headerLabels.get(0), "span 1 2, grow");
		if (_showSoiComponents) {
			panel.add(_headerLabels.get(1), "grow");
		}
		int lastIndex = _headerLabels.size()-1;
		panel.add(_headerLabels.get(lastIndex), "grow, wrap");

		if (_showSoiComponents) {
			panel.add(_allSoiCheckBoxPanel, "grow");
		}
		panel.add(_allIpCheckBoxPanel, "grow, wrap");

		for (int i = 0; i < _propertyLabels.size(); i++) {
			PropertyLabel propLabel = _propertyLabels.get(i);
			panel.add(propLabel, "grow");
			if (_showSoiComponents) {
				panel.add(_soiCheckBoxPanels.get(i), "grow");
			}
			panel.add(_ipCheckBoxPanels.get(i), "grow, wrap");
		}

		return panel;
	}

	/**
	 * Returns null on a parse error.
	 */
	private List<Integer> parseLineNumbersInput() {
		// The whole trimmed text must be comma-separated numbers or a-b ranges with optional
		// spaces; empty text, letters or a trailing comma fail matches() and yield null.
		Pattern pattern = Pattern.compile("(\\d+|(\\d+\\s*-\\s*\\d+))(\\s*,\\s*(\\d+|(\\d+\\s*-\\s*\\d+)))*");
		String strInput = _lineNumbersInput.getText().trim();
		Matcher matcher = pattern.matcher(strInput);
		if (!matcher.matches()) {
			return null;
		}

		List<Integer> lineNumbers = new ArrayList<Integer>();
		// Delimiters come back as tokens so the loop can tell list commas from range dashes.
		StringTokenizer st = new StringTokenizer(strInput, ",-", true);

		// Holds a number that has been read but not yet added, until a comma, a dash or the end of
		// input decides whether it is a single value or a range start.
		Integer startNum = null;
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
            if (token.equals(",")) {
				if (startNum != null) {
					lineNumbers.add(startNum);
					startNum = null;
				}
			}
			else if (token.equals("-")) {
				// The regex guarantees a number on both sides of each dash, so startNum is set
				// here; ranges are inclusive, and a reversed range such as 5-3 adds nothing.
				Integer endNum = Integer.parseInt(st.nextToken().trim());
				for (int i = startNum; i <= endNum; i++) {
					lineNumbers.add(i);
				}
				startNum = null;
			}
			else {
				// Trace for "1, 3-5, 7": 1 is held and added at the comma, 3-5 adds 3, 4 and 5,
				// and 7 is added because no token follows, giving [1, 3, 4, 5, 7]. Duplicates and
				// typed order are kept, and a digit run beyond int range makes parseInt throw
				// NumberFormatException.
				startNum = Integer.parseInt(token);
				if (!st.hasMoreTokens()) {
					lineNumbers.add(startNum);
				}
			}
		}

		return lineNumbers;
	}

	public String getSelectedProgram() {
		return (String)_programSelector.getSelectedItem();
	}
	
	public String getSelectedModel() {
		return (String)_modelSelector.getSelectedItem();
	}

	/**
	 * Only enabled, selected boxes count; the list is also saved to the state packet, so calling
	 * this while SOI is hidden stores an empty SOI selection.
	 */
	public List<String> getCheckedSoiProperties() {
		List<String> props = new ArrayList<String>();
		for (PropertyCheckBoxPanel checkBoxPanel : _soiCheckBoxPanels) {
			if (checkBoxPanel._checkBox.isEnabled() && checkBoxPanel._checkBox.isSelected()) {
				props.add(checkBoxPanel._propName);
			}
		}

        BackloadStatePacket.getBackloadStatePacket().setSelectedSoiOptions(props);
		return props;
	}

	/**
	 * The saved IP list restores checks on the next grid rebuild or the next panel.
	 */
	public List<String> getCheckedIpProperties() {
		List<String> props = new ArrayList<String>();
		for (PropertyCheckBoxPanel checkBoxPanel : _ipCheckBoxPanels) {
			if (checkBoxPanel._checkBox.isEnabled() && checkBoxPanel._checkBox.isSelected()) {
				props.add(checkBoxPanel._propName);
			}
		}

        BackloadStatePacket.getBackloadStatePacket().setSelectedIpOptions(props);
		return props;
	}

	/**
	 * Row label painted in its stripe color; the wide right inset keeps names clear of the check
	 * box columns.
	 */
	private class PropertyLabel extends JLabel {
		public PropertyLabel(String propName, Color bgColor) {
			super(propName, SwingConstants.LEFT);

			setFont(getFont().deriveFont(Font.BOLD));

			setOpaque(true);
			setBackground(bgColor);

			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 35));
		}
	}

	/**
	 * GridBagLayout centres the single box in a colored cell, and the transparent box lets the
	 * cell color show through.
	 */
	private class CheckBoxPanel extends JPanel {
		protected final JCheckBox _checkBox;

		private CheckBoxPanel(Color bgColor) {
			super(new GridBagLayout());
			setBackground(bgColor);

			_checkBox = new JCheckBox();
            _checkBox.setOpaque(false);
			add(_checkBox);
		}
	}

	private class PropertyCheckBoxPanel extends CheckBoxPanel {
		private final String _propName;

		/**
		 * A row whose flag is false keeps a disabled box that is removed from view; it stays in
		 * the list, so the getters and select-all filter on isEnabled.
		 */
		private PropertyCheckBoxPanel(Color bgColor, String propName, boolean enableBox) {
			super(bgColor);
			_propName = propName;
			_checkBox.setEnabled(enableBox);
			if (!enableBox) {
				remove(_checkBox);
			}
		}
	}

	/**
	 * Created only for its constructor, which registers the select-all listeners; the handlers
	 * read the current row lists at click time.
	 */
	private class BackloadOptionsPanelControl {
		private BackloadOptionsPanelControl() {
			if (_showSoiComponents) {
				final JCheckBox selectAllSoiBox = _allSoiCheckBoxPanel._checkBox;
				selectAllSoiBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						selectAllSoi();
					}
				});
			}

			final JCheckBox selectAllIpBox = _allIpCheckBoxPanel._checkBox;
			selectAllIpBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectAllIp();
				}
			});
		}

		/**
		 * Action events fire on user clicks, not on setSelected, so restoring saved checks does
		 * not trigger this; disabled boxes are left unchanged.
		 */
		private void selectAllSoi() {
			boolean check = _allSoiCheckBoxPanel._checkBox.isSelected();
			for (PropertyCheckBoxPanel propCheckBoxPanel : _soiCheckBoxPanels) {
				JCheckBox checkBox = propCheckBoxPanel._checkBox;
				if (checkBox.isEnabled()) {
					checkBox.setSelected(check);
				}
			}
		}

		private void selectAllIp() {
			boolean check = _allIpCheckBoxPanel._checkBox.isSelected();
			for (PropertyCheckBoxPanel propCheckBoxPanel : _ipCheckBoxPanels) {
				JCheckBox checkBox = propCheckBoxPanel._checkBox;
				if (checkBox.isEnabled()) {
					checkBox.setSelected(check);
				}
			}
		}
	}
	
	
	/**
	 * Bridges the message dispatcher and the panel: requestModels publishes a query carrying the
	 * program, and the reply message is delivered to receiveMsg.
	 */
	protected class ModelQuerier implements Subscriber {
		GuiMessageHandler _messenger;
		BackloadOptionsPanel _backloadPanel;
		public ModelQuerier(GuiMessageHandler messenger) {
			_messenger = messenger;
			_messenger.subscribeToMessage("CmadResultsReceived_ModelOptions", this);
		}
		
		public void requestModels(String program) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("program", program);
			_messenger.sendMessage(new AuroraMessage("QueryCmad_ModelOptions", params));
		}

		@Override
		@SuppressWarnings("unchecked")
		public boolean receiveMsg(AuroraMessage msg) {
			// The unchecked cast expects the reply's "model options" field to hold a List of
			// ModelInfo; a missing field gives null, which setModelOptions ignores.
			List<ModelInfo> options = (List<ModelInfo>)msg.getField("model options");
			if (_backloadPanel != null) {
				_backloadPanel.setModelOptions(options);
			}
			return true;
		}
	}

	/**
	 * Checks only on focus loss and reports bad input in a dialog without changing the text, so
	 * the invalid value remains and getLineNumbers would return null for it.
	 */
	private class LineNumbersInputValidator extends FocusAdapter {
		public void focusLost(FocusEvent e) {
			List<Integer> lineNumbers = parseLineNumbersInput();
			if (lineNumbers == null) {
				// The dialog's parent is the window holding the IP select-all box, which exists in
				// every layout.
				Window window = SwingUtilities.getWindowAncestor(_allIpCheckBoxPanel);
				String message = "Line numbers must look like 1, 3-5, 7";
				String title = "Input Error";
				JOptionPane.showMessageDialog(window, message, title, JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
