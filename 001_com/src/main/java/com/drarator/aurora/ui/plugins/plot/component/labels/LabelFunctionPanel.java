/*
 * Edits the label configuration that a LabelManager currently has selected: the per-line label
 * functions and fonts, alignment, line wrapping, border, and the tooltip function. The panel
 * registers itself as the manager's LabelChangeListener. labelSelected copies the selected
 * configuration into the widgets, and the widget listeners write each edit back to
 * _manager.getSelected(). Every function combo box resolves its entries through the shared
 * _fnNameToFn map, which goes from display name to function. Picking one of the blank custom or
 * user-attribute entries opens a dialog, and the function it returns is added as a new entry.
 * closing() undoes the registration made in the constructor.
 */
package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.Alignment;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.FontItem;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LabelBorder;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.LineWrap;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration.VAlignment;
import com.drarator.aurora.ui.plugins.plot.function.LoadingFunctionModel;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.plugins.plot.markup.FontButton;
import com.drarator.aurora.ui.plugins.plot.markup.FontButtonListener;
import com.drarator.aurora.ui.view.dynamicslots.ColorChooserWidget;
import com.drarator.aurora.ui.view.dynamicslots.FontChooserDialog;
import com.drarator.aurora.ui.view.helpers.DocumentAdapter;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class LabelFunctionPanel extends JPanel implements LabelChangeListener
{
	private static final long serialVersionUID = -8636277595669677691L;
	/**
	 * Blank placeholder entries, compared by identity in handleSelection to decide when a dialog
	 * should open. Being static, they are shared by every panel instance.
	 */
	private static final PlotLabelFunction BLANK_CUSTOM_FUNCTION=new CustomLabelFunction();
	private static final PlotLabelFunction BLANK_USER_ATTRIBUTE_FUNCTION=new UserAttributeLabelFunction();
	private final LabelManager _manager;
	private JComboBox<Alignment> _alignBox;
	private JComboBox<VAlignment> _valignBox;
	private JComboBox<LineWrap> _lineWrapBox;
	private NumberField _lineWrapParam;
	private JCheckBox _drawBorderCheckBox;
	private ColorChooserWidget _borderColorChooser;
	private NumberField _borderThicknessField;
	private JComboBox<String> _ttFunctionBox;
	private JPanel _settingsPanel;
	private FunctionListPanel _functionPanel;
	private final SchedulingGuiDataModel _dataModel;
	/**
	 * Maps display names to functions for every combo box in the panel. Keys are names, so a later
	 * function with the same name replaces the earlier entry.
	 */
	protected Map<String,PlotLabelFunction> _fnNameToFn=new HashMap<String,PlotLabelFunction>();
	/**
	 * Set by labelSelected while it loads a border's color and thickness into the inputs, so the
	 * input listeners do not write half-loaded values back into the border.
	 */
	private boolean _ignoreBorderInputChanges=false;

	/**
	 * init() runs before the panel registers with the manager, so every widget exists before any
	 * label callback can reach it.
	 */
	public LabelFunctionPanel(LabelManager manager,
		SchedulingGuiDataModel dataModel)
	{
		_manager=manager;
		_dataModel=dataModel;
		init();
		manager.addLabelChangeListener(this);
	}
	
	/**
	 * Drops the registration made in the constructor; without this call the manager keeps a
	 * reference to this panel and keeps notifying it.
	 */
	public void closing()
	{
		_manager.removeLabelChangeListener(this);
	}
	
	/**
	 * The manager's function model must be a LoadingFunctionModel, or the cast throws. The
	 * enumeration it returns is appended to in place, so it must be a modifiable list. The custom
	 * blank entry is always added; the user-attribute entry is added only when the data model
	 * supports it.
	 */
	private PlotLabelFunction[] getPossibleFunctions()
	{
		LoadingFunctionModel lfm=(LoadingFunctionModel)_manager.getFunctionModel();
		List<PlotLabelFunction> functions=lfm.createFunctionEnumeration();
		functions.add(BLANK_CUSTOM_FUNCTION);
		
		if (shouldIncludeUserAttributeFunction())
			functions.add(BLANK_USER_ATTRIBUTE_FUNCTION);
		
		return functions.toArray(new PlotLabelFunction[0]);
	}
	
	/**
	 * Records every function in _fnNameToFn as a side effect, then sorts the names and pushes the
	 * two blank entries to the end. Example: names a, b, m and d, with m the custom name and d the
	 * user-attribute name, sort to a, b, d, m. Moving m to the end leaves a, b, d, m; moving d
	 * then gives a, b, m, d.
	 */
	protected String[] processFunctionsForComboBox(PlotLabelFunction[] functions)
	{
		List<String> fnNames=new ArrayList<String>(functions.length);
		
		for (PlotLabelFunction fn : functions)
		{
			String fnName=fn.getFunctionName();
			fnNames.add(fnName);
			_fnNameToFn.put(fnName, fn);
		}
		
		Collections.sort(fnNames);
		moveToEndIfExists(fnNames, BLANK_CUSTOM_FUNCTION.getFunctionName());
		moveToEndIfExists(fnNames, BLANK_USER_ATTRIBUTE_FUNCTION.getFunctionName());
		return fnNames.toArray(new String[fnNames.size()]);
	}
	
	/**
	 * Only the first occurrence is moved, so if a name appears twice, one copy stays where sorting
	 * put it.
	 */
	private void moveToEndIfExists(List<String> vals, String valToCheck)
	{
		if (vals.contains(valToCheck))
		{
			vals.remove(valToCheck);
			vals.add(valToCheck);
		}
	}
	
	/**
	 * Assumes the data model has an "activity" root element; the user-attribute entry is offered
	 * only when that element has a "user attributes" property.
	 */
	private boolean shouldIncludeUserAttributeFunction()
	{
		GuiModelElementWrapper element=_dataModel.getRootElement("activity");
		return element.hasProperty("user attributes");
	}

	/**
	 * Builds the widgets, attaches their listeners, then lays them out. The settings section
	 * starts disabled until labelSelected receives a configuration.
	 */
	protected void init()
	{
		_functionPanel=new FunctionListPanel();
		// Fixes the function list to a height of 70 pixels so extra lines scroll inside it rather
		// than growing the panel.
		_functionPanel.setPreferredSize(new Dimension(
			_functionPanel.getPreferredSize().width+40, 70));
		
		_alignBox=new JComboBox<Alignment>(Alignment.values());
		_alignBox.setSelectedItem(Alignment.CENTER);
		_alignBox.addItemListener(new AlignBoxListener());
		
		_valignBox=new JComboBox<VAlignment>(VAlignment.values());
		_valignBox.setSelectedItem(VAlignment.MIDDLE);
		_valignBox.addItemListener(new VAlignBoxListener());
		
		_lineWrapBox=new JComboBox<LineWrap>(LineWrap.values());
		_lineWrapBox.setSelectedItem(LineWrap.NONE);
		_lineWrapBox.addItemListener(new LineWrapListener());
		
		// Stays disabled until the wrap type is PERCENTAGE or FIXED, which LineWrapListener
		// checks.
		_lineWrapParam=new NumberField(5,false,true);
		// A second LineWrapListener instance; this one only reacts to text edits in the parameter
		// field.
		_lineWrapParam.getDocument().addDocumentListener(new LineWrapListener());
		_lineWrapParam.setEnabled(false);
		
		// The tooltip box gets its own copy of the name list; the call refreshes the shared name
		// map as well.
		String[] fnNames=processFunctionsForComboBox(getPossibleFunctions());
		_ttFunctionBox=new JComboBox<String>(fnNames);
		_ttFunctionBox.addItemListener(new TTFunctionBoxListener(_ttFunctionBox));
		_ttFunctionBox.setPreferredSize(new Dimension(
			_ttFunctionBox.getPreferredSize().width+20,
			_ttFunctionBox.getPreferredSize().height));
		
		_drawBorderCheckBox=new JCheckBox("Draw");
		_drawBorderCheckBox.addActionListener(evt->drawBorderChecked());
		
		_borderColorChooser=new ColorChooserWidget();
		// Color and thickness edits go through updateLabelBorder(), which honours
		// _ignoreBorderInputChanges.
		_borderColorChooser.setValueChangeListener(newVal->updateLabelBorder());
		
		_borderThicknessField=new NumberField(5,false,true);
		// This thickness is what a newly created border receives when Draw is first ticked.
		_borderThicknessField.setNumber(1);
		_borderThicknessField.getDocument().addDocumentListener(new DocumentAdapter()
		{
			@Override
			protected void documentChanged()
			{
				updateLabelBorder();
			}
		});
		
		// In the GridBag rows below, REMAINDER ends a row and RELATIVE marks the next-to-last
		// cell. The rows are functions, alignment (horizontal then vertical), wrapping (type then
		// parameter), and border.
		_settingsPanel=new JPanel(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.weightx=1;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.anchor=GridBagConstraints.NORTH;
		gbc.insets=new Insets(3,3,3,3);
		_settingsPanel.add(new JLabel("Functions:",SwingConstants.RIGHT),gbc);
		gbc.fill=GridBagConstraints.BOTH;
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		_settingsPanel.add(_functionPanel,gbc);
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.anchor=GridBagConstraints.CENTER;
		gbc.gridwidth=1;
		_settingsPanel.add(new JLabel("Alignment:",SwingConstants.RIGHT),gbc);
		gbc.gridwidth=GridBagConstraints.RELATIVE;
		_settingsPanel.add(_alignBox,gbc);
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		_settingsPanel.add(_valignBox,gbc);
		
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.anchor=GridBagConstraints.CENTER;
		gbc.gridwidth=1;
		_settingsPanel.add(new JLabel("Wrapping:",SwingConstants.RIGHT),gbc);
		gbc.gridwidth=GridBagConstraints.RELATIVE;
		_settingsPanel.add(_lineWrapBox,gbc);
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		_settingsPanel.add(_lineWrapParam,gbc);
		
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbc.anchor=GridBagConstraints.CENTER;
		gbc.gridwidth=1;
		_settingsPanel.add(new JLabel("Border:",SwingConstants.RIGHT),gbc);
		JPanel borderSettingsPanel=new JPanel(new MigLayout("insets 0"));
		borderSettingsPanel.add(_drawBorderCheckBox);
		borderSettingsPanel.add(new JLabel("Color:"));
		borderSettingsPanel.add(_borderColorChooser);
		borderSettingsPanel.add(new JLabel("Thickness:"));
		borderSettingsPanel.add(_borderThicknessField);
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		_settingsPanel.add(borderSettingsPanel,gbc);
		
		_settingsPanel.setBorder(BorderFactory.createTitledBorder("Settings"));
		
		JPanel ttPanel=new JPanel(new GridBagLayout());
		gbc=new GridBagConstraints();
		gbc.insets=new Insets(3,3,3,3);
		gbc.weightx=1;
		gbc.gridwidth=1;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		ttPanel.add(new JLabel("Tooltip Function:"),gbc);
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		ttPanel.add(_ttFunctionBox,gbc);
		
		Box verticalBox=Box.createVerticalBox();
		verticalBox.add(_settingsPanel);
		verticalBox.add(Box.createVerticalStrut(5));
		verticalBox.add(ttPanel);
		
		add(verticalBox);
		
		// Everything in the settings section is disabled here; labelSelected enables it again once
		// a configuration is selected.
		setAllEnabled(_settingsPanel,false);
			
		// Runs after the tooltip box listener is attached, so selecting an entry here passes
		// through TTFunctionBoxListener and sets the manager's tooltip function.
		setInitialValuesForTooltipComboBoxes();
	}

	/**
	 * Ticking Draw builds a new border from the current color and thickness inputs before
	 * attaching it, so the configuration never holds an unfilled border. Unticking removes the
	 * border by setting null. The checkbox is disabled while no label is selected, so
	 * getSelected() is non-null here.
	 */
	private void drawBorderChecked()
	{
		setEnabledForBorderInputFields();
		if (_drawBorderCheckBox.isSelected())
		{
			LabelBorder border=new LabelBorder();
			updateLabelBorder(border);
			_manager.getSelected().setBorder(border);
		}
		else
			_manager.getSelected().setBorder(null);
	}

	/**
	 * The color and thickness inputs are editable only while Draw is ticked.
	 */
	private void setEnabledForBorderInputFields()
	{
		boolean drawBorder=_drawBorderCheckBox.isSelected();
		_borderColorChooser.setEditable(drawBorder);
		_borderThicknessField.setEnabled(drawBorder);
	}
	
	/**
	 * Writes the inputs into the selected label's existing border unless labelSelected is loading
	 * values.
	 */
	private void updateLabelBorder()
	{
		if (_ignoreBorderInputChanges)
			return;
		
		updateLabelBorder(_manager.getSelected().getBorder());
	}
	
	/**
	 * A missing color or an empty thickness field leaves the border unchanged. Otherwise all edges
	 * get the same values, and intValue drops any fraction from the thickness.
	 */
	private void updateLabelBorder(LabelBorder border)
	{
		Color color=(Color)_borderColorChooser.getValue();
		Number thickness=_borderThicknessField.getNumber();
		
		if (color==null || thickness==null)
			return;
		
		border.setAllEdges(color, thickness.intValue());
	}

	/**
	 * Recurses into plain containers, but not into combo boxes or color choosers, whose inner
	 * parts are left alone. A color chooser is toggled through setEditable instead of setEnabled.
	 * Containers are enabled or disabled themselves as well as their children.
	 */
	private void setAllEnabled(Component c, boolean enabled)
	{
		if (c instanceof Container && !(c instanceof JComboBox<?>) &&
			!(c instanceof ColorChooserWidget))
		{
			for (Component subC : ((Container)c).getComponents())
				setAllEnabled(subC, enabled);
		}
		
		if (c instanceof ColorChooserWidget)
			((ColorChooserWidget)c).setEditable(enabled);
		else
			c.setEnabled(enabled);
	}

	/**
	 * Shows the manager's current tooltip function in the tooltip box. When the condition below
	 * holds, its name is appended and registered in the map so the function can be shown and
	 * picked again. A null function clears the selection; that fires only a deselect event, which
	 * the listener ignores.
	 */
	private void setInitialValuesForTooltipComboBoxes()
	{
		PlotLabelFunction tooltipFn=_manager.getTooltipFn();
		
		// tooltip function
		if (tooltipFn!=null)
		{
			String fnName=tooltipFn.getFunctionName();
			_ttFunctionBox.setSelectedItem(fnName);

			if (_ttFunctionBox.getSelectedItem()==null ||
			    !_ttFunctionBox.getSelectedItem().equals(tooltipFn))
			{
				_ttFunctionBox.addItem(fnName);
				_ttFunctionBox.setSelectedItem(fnName);
				_fnNameToFn.put(fnName, tooltipFn);
			}
		}
		else
			_ttFunctionBox.setSelectedItem(null);
	}

	@Override
	public void labelAdded(LabelConfiguration label)
	{
		// no-op
	}

	@Override
	public void labelRemoved(LabelConfiguration label)
	{
		// no-op
	}

	/**
	 * Only the wrap controls react to a label change. For a label outside its element, the wrap
	 * box shows the label's wrap type; because the type does not change, LineWrapListener keeps
	 * the parameter. For any other label the controls are cleared and disabled. Clearing the
	 * parameter fires updateParameter, but it finds no wrap type selected and writes nothing.
	 */
	@Override
	public void labelsChanged(List<LabelConfiguration> labels)
	{
		if (_manager.getSelected()!=null)
		{
			if (_manager.getSelected().isOutsideElement())	
			{
				_lineWrapBox.setSelectedItem(_manager.getSelected().getLineWrap());
				_lineWrapBox.setEnabled(true);
			}
			else
			{	
				_lineWrapBox.setSelectedItem(null);
				_lineWrapParam.setNumber(((Number)null));
				_lineWrapBox.setEnabled(false);
				_lineWrapParam.setEnabled(false);
			}
		}
	}

	@Override
	public void completeLabelChanges()
	{
		// no-op
	}

	/**
	 * The order matters: the whole section is enabled or disabled first, and the specific
	 * disabling of the wrap and border inputs afterwards overrides it. A null configuration clears
	 * every widget. Setting the combo boxes fires their listeners, which write the loaded values
	 * to _manager.getSelected().
	 */
	@Override
	public void labelSelected(LabelConfiguration labelConfig)
	{
		boolean configIsNull = labelConfig==null;

		setAllEnabled(_settingsPanel, !configIsNull);
		
		// functions
		List<PlotLabelFunction> functions=(configIsNull ? null :
		                                  labelConfig.getFunctions());
		List<FontItem> fontItems=
			(configIsNull ? null : labelConfig.getFontItems());
		_functionPanel.init(functions,fontItems);
		
		// alignment
		Alignment align=(configIsNull ? null : labelConfig.getAlign());
		_alignBox.setSelectedItem(align);

		VAlignment valign=(configIsNull ? null : labelConfig.getVAlign());
		_valignBox.setSelectedItem(valign);

		LineWrap wrap=(configIsNull ? null : labelConfig.getLineWrap());
		_lineWrapBox.setSelectedItem(wrap);

		Number wrapParameter=
			(Number)(configIsNull ? null : labelConfig.getLineWrapParameter());
		_lineWrapParam.setNumber(wrapParameter);

		// Wrapping applies only to labels outside their element, so for other labels both wrap
		// inputs are switched off after the blanket enable.
		if (labelConfig!=null && !labelConfig.isOutsideElement())
		{
			_lineWrapBox.setEnabled(false);
			_lineWrapParam.setEnabled(false);
		}

		// border
		LabelBorder border=(configIsNull ? null : labelConfig.getBorder());
		boolean drawBorder=(border!=null);

		_drawBorderCheckBox.setSelected(drawBorder);
		if (!configIsNull)
			setEnabledForBorderInputFields();
		if (drawBorder)
		{
			// Without this flag, setting the color would write the new color together with the old
			// thickness into the border before the thickness is loaded.
			_ignoreBorderInputChanges=true;
			_borderColorChooser.setValue(border._topEdge._color);
			_borderThicknessField.setNumber(border._topEdge._thickness);
			_ignoreBorderInputChanges=false;
		}
	}
	
	/**
	 * Base listener for function combo boxes; it reacts only to SELECTED events, so the deselect
	 * of the old entry does nothing. If the chosen name maps to a blank entry, a dialog's result
	 * is added as a new entry and selected. That nested selection fires this listener again, this
	 * time with a real function, so no second dialog opens and subclasses apply the result twice.
	 * A null result clears the box and returns null. If the name has no map entry, the result is
	 * null.
	 */
	private class FunctionBoxListener implements ItemListener
	{
		JComboBox<String> _fnBox;
		
		protected FunctionBoxListener(JComboBox<String> fnBox)
		{
			_fnBox=fnBox;
		}
		
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange()==ItemEvent.SELECTED)
				handleSelection();
		}
		
		protected PlotLabelFunction handleSelection()
		{
			String selFnName=(String)_fnBox.getSelectedItem();
			PlotLabelFunction function=_fnNameToFn.get(selFnName);
			boolean addSpecial=false;
			PlotLabelFunction specialFunction=null;
			
			if (function==BLANK_CUSTOM_FUNCTION)
			{
				Window window=SwingUtilities.getWindowAncestor(
					LabelFunctionPanel.this);
				specialFunction=CustomLabelFunctionPane.showCustomLabelDialog(
					window, _dataModel);
				addSpecial=true;
			}
			else if (function==BLANK_USER_ATTRIBUTE_FUNCTION)
			{
				Window window=SwingUtilities.getWindowAncestor(
					LabelFunctionPanel.this);
				specialFunction=UserAttributeLabelFunctionPane.showUserAttributeLabelDialog(
					window, _dataModel);
				addSpecial=true;
			}
			
			if (addSpecial)
			{
				if (specialFunction!=null)
				{
					String fnName=specialFunction.getFunctionName();
					_fnNameToFn.put(fnName, specialFunction);
					_fnBox.addItem(fnName);
					_fnBox.setSelectedItem(fnName);

					function=specialFunction;
				}
				else
				{
					_fnBox.setSelectedItem(null);
					function=null;
				}
			}
			
			return function;
		}
	}

	/**
	 * Passes whatever the base handling resolves to the manager as the tooltip function, including
	 * null when a dialog returns nothing.
	 */
	private class TTFunctionBoxListener extends FunctionBoxListener
	{
		protected TTFunctionBoxListener(JComboBox<String> fnBox)
		{
			super(fnBox);
		}
		
		@Override
		protected PlotLabelFunction handleSelection()
		{
			PlotLabelFunction function=super.handleSelection();
			_manager.setTooltipFn(function);
			
			return function;
		}
	}

	/**
	 * Clearing the box to null fires no SELECTED event, so clearing the display never writes a
	 * null alignment into the label.
	 */
	private class AlignBoxListener implements ItemListener
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange()==ItemEvent.SELECTED &&
			    _manager.getSelected()!=null)
			{
				_manager.getSelected().setAlign((Alignment)e.getItem());
			}
		}
	}
	
	/**
	 * Same rule as the horizontal alignment listener: only a real selection, made while a label is
	 * selected, updates the label.
	 */
	private class VAlignBoxListener implements ItemListener
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange()==ItemEvent.SELECTED &&
			    _manager.getSelected()!=null)
			{
				_manager.getSelected().setVAlign((VAlignment)e.getItem());
			}
		}
	}

	/**
	 * One class serves both inputs. Instances on the wrap box handle type changes, and the
	 * instance on the parameter field handles text edits.
	 */
	private class LineWrapListener implements ItemListener,DocumentListener
	{
		@Override
		public void changedUpdate(DocumentEvent e)
		{
			updateParameter();
		}

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			updateParameter();
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			updateParameter();
		}

		/**
		 * A change of wrap type discards the old parameter. For example, moving from FIXED with 40
		 * to PERCENTAGE stores PERCENTAGE with null, while picking the same type again keeps 40.
		 * Showing the parameter fires the field's document listener, which writes the same pair
		 * again. The field is enabled only for PERCENTAGE or FIXED.
		 */
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange()==ItemEvent.SELECTED &&
			    _manager.getSelected()!=null)
			{
				LineWrap wrap=(LineWrap)e.getItem();
				Number parameter=(Number)_manager.getSelected().getLineWrapParameter();
				LineWrap oldWrap=
					_manager.getSelected().getLineWrap();
				if (oldWrap!=wrap)
					parameter=null;
				if (wrap!=null)
					_manager.getSelected().setLineWrap(wrap, parameter);
				_lineWrapParam.setNumber(parameter);
				_lineWrapParam.setEnabled(wrap==LineWrap.PERCENTAGE ||
				                         wrap==LineWrap.FIXED);
			}
		}

		/**
		 * Writes the current type and field value together; nothing is written while no label or
		 * no wrap type is selected. An empty field writes a null parameter.
		 */
		private void updateParameter()
		{
			if (_manager.getSelected()!=null)
			{
				LineWrap wrap=(LineWrap)_lineWrapBox.getSelectedItem();
				Number number=_lineWrapParam.getNumber();
				if (wrap!=null)
					_manager.getSelected().setLineWrap(wrap, number);
			}
		}
	}
	
	/**
	 * One row per label line, each made of a function combo box and a font button. _comboBoxes and
	 * _fontButtons are parallel lists of the same length, and _listPanel holds two components per
	 * row: the row panel and a spacer. The spinner sets the row count, and _ignoreEvents silences
	 * the spinner and combo listeners while init rebuilds the rows.
	 */
	private class FunctionListPanel extends JPanel
	{
	    private static final long serialVersionUID = 8936947393272367704L;
	    private final List<JComboBox<String>> _comboBoxes;
		private final List<MyFontButton> _fontButtons;
		private final JPanel _listPanel;
		private final JSpinner _spinner;
		private boolean _ignoreEvents;
		
		private FunctionListPanel()
		{
			_comboBoxes=new ArrayList<JComboBox<String>>();
			_fontButtons=new ArrayList<MyFontButton>();
			_ignoreEvents=false;
			
			// The minimum of 1 guarantees at least one row, which updateListPanel relies on when
			// it copies the last row's font.
			_spinner=new JSpinner(new SpinnerNumberModel(1,1,Integer.MAX_VALUE,1));
			_spinner.setPreferredSize(new Dimension(36,_spinner.getPreferredSize().height));
			_listPanel=new ListPanel();
			_listPanel.setLayout(new BoxLayout(_listPanel,BoxLayout.Y_AXIS));
			_listPanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
			
			JPanel spinnerHusk=new JPanel(new VerticalFlowLayout(VerticalFlowLayout.VAlignment.NORTH));
			spinnerHusk.add(_spinner);
			spinnerHusk.add(new JLabel("lines"));
			
			setLayout(new BorderLayout());
			add(spinnerHusk,BorderLayout.EAST);
			add(new JScrollPane(_listPanel),BorderLayout.CENTER);
			
			// This row is built before the spinner listener is attached. It calls
			// getPossibleFunctions, which needs _manager and _dataModel, both assigned by the
			// outer constructor before init().
			addLabelConfigPanel();
			
			_spinner.addChangeListener(new SpinnerListener());
		}
		
		/**
		 * Each row gets a freshly built and sorted name list, which also refreshes the shared map.
		 * Its font button starts with no font and a shrink size of -1, meaning shrinking is off.
		 */
		public void addLabelConfigPanel()
		{
			String[] fnNames=processFunctionsForComboBox(getPossibleFunctions());
			final JComboBox<String> functionBox=new JComboBox<String>(fnNames);
			final MyFontButton fontBtn=new MyFontButton(null, -1);
			// Cleared before the listener is attached, so a new row starts blank without firing a
			// selection.
			functionBox.setSelectedItem(null);
			fontBtn.setPreferredSize(new Dimension(20,20));
			fontBtn.updateIcon();
			fontBtn.setToolTipText("Set label font");
			functionBox.addItemListener(new LabelFunctionBoxListener(functionBox));
			fontBtn.addFontListener(new MyFontButtonListener());
			
			JPanel labelConfigPanel=new JPanel(new BorderLayout());
			labelConfigPanel.add(functionBox);
			labelConfigPanel.add(fontBtn,BorderLayout.EAST);
			
			_listPanel.add(labelConfigPanel);
			_listPanel.add(Box.createVerticalStrut(3));
			_comboBoxes.add(functionBox);
			_fontButtons.add(fontBtn);
		}
		
		/**
		 * The last two children of the list are the spacer and then the row panel of the final
		 * row, so both are removed. With no rows, nothing happens.
		 */
		public void removeLabelConfigPanel()
		{
			if (_comboBoxes.size()>0)
			{
				_comboBoxes.remove(_comboBoxes.size()-1);
				_fontButtons.remove(_fontButtons.size()-1);
				_listPanel.remove(_listPanel.getComponentCount()-1);
				_listPanel.remove(_listPanel.getComponentCount()-1);
			}
		}
		
		/**
		 * Rebuilds all rows from a configuration while events are suppressed, so setting the
		 * spinner neither adds nor removes rows. A null or empty function list yields one blank
		 * row. fontItems is read by the same index as functions, so it must be non-null and at
		 * least as long whenever functions is non-empty.
		 */
		private void init(List<PlotLabelFunction> functions, List<FontItem> fontItems)
		{
			_ignoreEvents=true;
			
			_listPanel.removeAll();
			_comboBoxes.clear();
			_fontButtons.clear();
			
			int functionCount=(functions!=null ? functions.size() : 0);
			_spinner.setValue(functionCount>0 ? functionCount : 1);
			
			if (functionCount>0)
			{
				for (int i=0;i<functionCount;i++)
				{
					addLabelConfigPanel();
					JComboBox<String> comboBox=_comboBoxes.get(i);
					
					PlotLabelFunction function=functions.get(i);
					comboBox.setSelectedItem(function ==null ? null : function.getFunctionName());
					
					// A function whose name is not yet in the box gets its name appended and
					// registered in the map, so it can be shown and picked again.
					if (comboBox.getSelectedItem()==null ||
					    !comboBox.getSelectedItem().equals(function))
					{
						if (function!=null)
						{
							String fnName=function.getFunctionName();
							_fnNameToFn.put(fnName, function);
							comboBox.addItem(fnName);
							comboBox.setSelectedItem(fnName);
						}
						else
							comboBox.setSelectedItem(null);
					}
	                FontItem fontItem=fontItems.get(i);
	                _fontButtons.get(i).setSelectedFont(fontItem.getFont());
	                _fontButtons.get(i).setShrinkFontSize(fontItem.getShrinkFontSize());
				}
			}
			else
				addLabelConfigPanel();
			
			// Lays the scroll viewport out again so rows added or removed are shown.
			_listPanel.getParent().invalidate();
			_listPanel.getParent().validate();
			
			_ignoreEvents=false;
		}
		
		/**
		 * Rows whose selected name has no map entry, including empty rows, are skipped with a
		 * console warning, so the result can be shorter than the number of rows.
		 */
		public List<PlotLabelFunction> getSelectedFunctions()
		{
			List<PlotLabelFunction> functions=new ArrayList<PlotLabelFunction>();
			for (JComboBox<String> combo : _comboBoxes)
			{
				String fnName=(String)combo.getSelectedItem();
				PlotLabelFunction fn=_fnNameToFn.get(fnName);
				
				if (fn==null)
				{
					System.out.println("WARNING: could not find function "+
						fn);
					continue;
				}
				
				functions.add(fn);
			}
			return functions;
		}
		
		/**
		 * One entry per row in row order; an unset row gives a null font and shrink size -1.
		 */
		public List<FontItem> getSelectedFontItems()
		{
			List<FontItem> fontItems = new ArrayList<FontItem>();
			for (MyFontButton fontBtn : _fontButtons)
				fontItems.add(new FontItem(fontBtn.getSelectedFont(), fontBtn.getShrinkFontSize()));
			return fontItems;
		}
		
		/**
		 * Adds or removes rows to match the spinner value, then pushes the rows to the selected
		 * label. It does nothing while init is rebuilding, or when the row count already matches,
		 * as it does after init sets the spinner.
		 */
		private class SpinnerListener implements ChangeListener
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				if (shouldContinue())
				{
					updateListPanel();
					maybeUpdateSelectedLabelConfig();
				}
			}
			
			private boolean shouldContinue()
			{
				if (_ignoreEvents)
					return false;
				
				int lines=(Integer)_spinner.getValue();
				int comboBoxCount=_comboBoxes.size();
				if (lines!=comboBoxCount)
					return true;
				else
					return false;
			}
			
			private void updateListPanel()
			{
				// Example: with 2 rows and the spinner at 5, the difference is 3, and three rows
				// are added using row 2's font but not its shrink size. Going from 5 to 2 gives
				// -3, so three rows are removed from the end.
				int diff=(Integer)_spinner.getValue()-_comboBoxes.size();
				
				if (diff>0)
				{
					FontButton lastFontBtn = _fontButtons.get(_fontButtons.size()-1);
					Font font = lastFontBtn.getSelectedFont();
					
					for (int i=0;i<diff;i++)
					{
						addLabelConfigPanel();
						_fontButtons.get(_fontButtons.size()-1).setSelectedFont(font);
					}
				}
				else
				{
					for (int i=0;i<-diff;i++)
						removeLabelConfigPanel();
				}
				
				_listPanel.getParent().invalidate();
				_listPanel.getParent().validate();
			}
			
			private void maybeUpdateSelectedLabelConfig()
			{
				LabelConfiguration selLabelConfig=_manager.getSelected();
				if (selLabelConfig!=null)
				{
					List<PlotLabelFunction> functions=getSelectedFunctions();
					List<FontItem> fontItems = getSelectedFontItems();
					selLabelConfig.updateEntries(functions, fontItems);
				}
			}
		}
		
		/**
		 * Ignores selections made while init is rebuilding rows. Otherwise, after the base
		 * handling, it writes every row's functions and fonts to the selected label, not just this
		 * row's.
		 */
		private class LabelFunctionBoxListener extends FunctionBoxListener
		{
			protected LabelFunctionBoxListener(JComboBox<String> fnBox)
			{
				super(fnBox);
			}

			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (_ignoreEvents)
					return;
				
				super.itemStateChanged(e);
			}
			
			@Override
			protected PlotLabelFunction handleSelection()
			{
				PlotLabelFunction function=super.handleSelection();
				
				if (_manager.getSelected()!=null)
				{
					List<PlotLabelFunction> functions=getSelectedFunctions();
					List<FontItem> fontItems = getSelectedFontItems();
					_manager.getSelected().updateEntries(functions, fontItems);
				}
				
				return function;
			}
		}
		
		/**
		 * A font change on any row rewrites the selected label's full function and font lists.
		 */
		private class MyFontButtonListener implements FontButtonListener
		{
		    public MyFontButtonListener()
		    {
		    }
		    
            @Override
            public void fontChanged(Font newFont)
            {
                if (_manager.getSelected()!=null)
                {
                    List<PlotLabelFunction> functions=getSelectedFunctions();
                    List<FontItem> fontItems = getSelectedFontItems();
                    _manager.getSelected().updateEntries(functions, fontItems);
                }
            }
		}
		
		/**
		 * Tracks the viewport width so rows stretch across without a horizontal scrollbar, but not
		 * its height, so extra rows scroll vertically. Scrolling moves one first-row height per
		 * unit and twice that per block; for example, a 24-pixel row scrolls 24 and 48. An empty
		 * list scrolls by 1.
		 */
		private class ListPanel extends JPanel implements Scrollable
		{
			private static final long serialVersionUID = 6076666929880021789L;

			@Override
			public Dimension getPreferredScrollableViewportSize()
			{
				return getPreferredSize();
			}

			@Override
			public int getScrollableUnitIncrement(Rectangle visibleRect,
			                                      int orientation,
			                                      int direction)
			{
				if (getComponentCount()>0)
					return getComponent(0).getHeight();
				else
					return 1;
			}

			@Override
			public int getScrollableBlockIncrement(Rectangle visibleRect,
			                                       int orientation,
			                                       int direction)
			{
				return getScrollableUnitIncrement(visibleRect,orientation,direction)*2;
			}

			@Override
			public boolean getScrollableTracksViewportWidth()
			{
				return true;
			}

			@Override
			public boolean getScrollableTracksViewportHeight()
			{
				return false;
			}
		}
	}
	
	/**
	 * Font button that also carries a shrink size, where -1 means shrinking is off. The value goes
	 * into the chooser dialog when it is built and is read back after the base class applies the
	 * dialog's edits. applyEdits casts _dialog, so it relies on the dialog having come from
	 * initFontChooserDialog here.
	 */
	private class MyFontButton extends FontButton
    {
        private static final long serialVersionUID = 1L;
        private int _shrinkFontSize;    // -1 if shrink disabled
        
        public MyFontButton(Font font, int shrinkFontSize)
        {
            super(font);
            _shrinkFontSize=shrinkFontSize;
        }
        
        @Override
        protected FontChooserDialog initFontChooserDialog(Window owner, String title, boolean modal, Font font)
        {
            return new MyFontChooserDialog(owner,title,modal,font, _shrinkFontSize);
        }
        
        @Override
        protected void applyEdits()
        {
            super.applyEdits();
            _shrinkFontSize=((MyFontChooserDialog)_dialog).getShrinkFontSize();
        }
        
        public int getShrinkFontSize()
        {
            return _shrinkFontSize;
        }
        
        public void setShrinkFontSize(int size)
        {
            _shrinkFontSize=size;
        }
    }
	
	/**
	 * Font chooser with an extra section below the base content: a checkbox, a shrink-size field
	 * and a second sample showing the text at the shrunken size. init2 uses the widgets built in
	 * buildShrinkSettingsPanel, so init(font) must already have run when the constructor reaches
	 * init2.
	 */
	private class MyFontChooserDialog extends FontChooserDialog
	{
        private static final long serialVersionUID = 1L;
        /**
         * These fields have no initializers. In Java, field initializers run after the superclass
         * constructor, so an initializer here would overwrite widgets assigned by init if that is
         * called during the superclass constructor.
         */
        private JCheckBox _shrinkSizeCB;
        private JLabel _shrinkSizeLabel;
        private JTextField _shrinkSizeField;
        private JTextArea _shrinkSampleArea;

        public MyFontChooserDialog(Window owner, String title, boolean modal, Font font, int shrinkFontSize)
        {
            super(owner,title,modal,font);
            init2(shrinkFontSize);
        }
        
        @Override
        public void init(Font font)
        {
            super.init(font);

            // Takes the base dialog's centre component out of the layout and stacks it above the
            // shrink section. box.add moves the component to its new parent, and the box then
            // takes the centre slot.
            BorderLayout borderLayout=(BorderLayout)getContentPane().getLayout();
            Component c=borderLayout.getLayoutComponent(BorderLayout.CENTER);
            borderLayout.removeLayoutComponent(c);
            Box box=Box.createVerticalBox();
            box.add(c);
            box.add(Box.createVerticalStrut(5));
            JPanel shrinkSettingsPanel=buildShrinkSettingsPanel();
            box.add(shrinkSettingsPanel);
            getContentPane().add(box,BorderLayout.CENTER);
            highlightContents();
        }

        /**
         * Every base font change also refreshes the shrink sample, so it follows family, style and
         * size.
         */
        @Override
        protected void updateFont()
        {
            super.updateFont();
            updateShrinkFont();
        }
        
        /**
         * -1 leaves shrinking unticked with its controls disabled. Any other value ticks the box
         * and puts the number in the field; setText fires the document listener, which updates the
         * sample font.
         */
        private void init2(int shrinkFontSize)
        {
            if (shrinkFontSize==-1)
            {
                _shrinkSizeCB.setSelected(false);
                _shrinkSizeLabel.setEnabled(false);
                _shrinkSizeField.setEnabled(false);
                _shrinkSampleArea.setEnabled(false);
            }
            else
            {
                _shrinkSizeCB.setSelected(true);
                _shrinkSizeField.setText(""+shrinkFontSize);
            }
        }
        
        /**
         * The size field answers both Enter and live edits through one listener. The shrink sample
         * starts with the base sample's text and font, and wraps lines.
         */
        private JPanel buildShrinkSettingsPanel()
        {
            _shrinkSizeField=new JTextField(2);
            _shrinkSizeField.setHorizontalAlignment(_sizeField.getHorizontalAlignment());
            UpdateFontListener listener=new UpdateFontListener();
            _shrinkSizeField.addActionListener(listener);
            _shrinkSizeField.getDocument().addDocumentListener(listener);
            _shrinkSampleArea=new JTextArea(_sampleArea.getText());
            _shrinkSampleArea.setRows(4);
            _shrinkSampleArea.setFont(_sampleArea.getFont());
            _shrinkSampleArea.setLineWrap(true);
            
            JPanel panel=new JPanel(new BorderLayout(0,5));
            JPanel sizeInputPanel=new JPanel(new GridBagLayout());
            GridBagConstraints gbc=new GridBagConstraints();
            gbc.gridy=0;
            gbc.gridx=0;
            _shrinkSizeCB=new JCheckBox();
            _shrinkSizeCB.addActionListener(new ShrinkFontCheckBoxClickListener());
            sizeInputPanel.add(_shrinkSizeCB,gbc);
            gbc.gridx++;
            _shrinkSizeLabel=new JLabel("Shrink to size: ");
            sizeInputPanel.add(_shrinkSizeLabel,gbc);
            gbc.gridx++;
            gbc.weightx=1;
            gbc.anchor=GridBagConstraints.WEST;
            sizeInputPanel.add(_shrinkSizeField,gbc);
            
            panel.add(sizeInputPanel,BorderLayout.NORTH);
            panel.add(new JScrollPane(_shrinkSampleArea));
            return panel;
        }
        
        /**
         * The shrink size is capped at the main font size. With a main size of 12, "9" gives 9 and
         * "20" gives 12. Empty or non-numeric text is ignored and the main size is kept. Family
         * and style always come from the main font.
         */
        private void updateShrinkFont()
        {
            Font mainFont=_sampleArea.getFont();
            int size=mainFont.getSize();

            try
            {
                size=Math.min(size, Integer.parseInt(_shrinkSizeField.getText()));
            }
            catch (NumberFormatException e)
            {
            }

            Font font=new Font(mainFont.getFamily(), mainFont.getStyle(), size);
            _shrinkSampleArea.setFont(font);
        }
        
        /**
         * Returns the sample's effective size, not the raw field text, so "20" with a 12-point
         * main font yields 12. Returns -1 while the checkbox is unticked.
         */
        private int getShrinkFontSize()
        {
            return (_shrinkSizeCB.isSelected() ? _shrinkSampleArea.getFont().getSize() : -1);
        }
        
        private class UpdateFontListener implements ActionListener,DocumentListener
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                updateShrinkFont();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                updateShrinkFont();
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                updateShrinkFont();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                updateShrinkFont();
            }
        }
        
        /**
         * Ticking the checkbox fills an empty size field with the main size and an empty sample
         * with the main sample text before refreshing, so the preview is never blank. Both ticking
         * and unticking then set the controls' enabled state to match.
         */
        private class ShrinkFontCheckBoxClickListener implements ActionListener
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                boolean enable=_shrinkSizeCB.isSelected();
                if (enable)
                {
                    Font mainFont=_sampleArea.getFont();
                    int size=mainFont.getSize();
                    if (_shrinkSizeField.getText().trim().length()==0)
                        _shrinkSizeField.setText(""+size);
                    if (_shrinkSampleArea.getText().trim().length()==0)
                        _shrinkSampleArea.setText(_sampleArea.getText());
                    updateShrinkFont();
                }
                
                _shrinkSizeLabel.setEnabled(enable);
                _shrinkSizeField.setEnabled(enable);
                _shrinkSampleArea.setEnabled(enable);
            }
        }
	}
}
