/*
 * Modal dialog in which the user assembles the layered-graph arrange pipeline; on OK the pipeline
 * is installed in the given NewArranger. The constructor builds one OptionCluster for each
 * exchangeable stage (layering, properizer, crossing heuristic, sizing), each a radio group with a
 * preselected default, plus check boxes for the alignment directions and for legacy mode.
 * showDialog blocks until OK or Cancel disposes the window. It then reads the selections, combines
 * them with the fixed parts of the pipeline and calls configure once. Only showDialog applies the
 * choices; showing the dialog with setVisible alone configures nothing.
 */
package com.drarator.aurora.ui.plugins.pert.control;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.graph.newlayout.BarycenterHeuristic;
import com.drarator.aurora.ui.logic.graph.newlayout.CrossingMinimizer;
import com.drarator.aurora.ui.logic.graph.newlayout.CrossingReductionHeuristic;
import com.drarator.aurora.ui.logic.graph.newlayout.HorizontalCoordinateAssigner;
import com.drarator.aurora.ui.logic.graph.newlayout.LayerCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.LayeringManipulator;
import com.drarator.aurora.ui.logic.graph.newlayout.MedianHeuristic;
import com.drarator.aurora.ui.logic.graph.newlayout.NewArranger;
import com.drarator.aurora.ui.logic.graph.newlayout.OrphanReorganizerWithSections;
import com.drarator.aurora.ui.logic.graph.newlayout.PromotionLayerCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.Properizer;
import com.drarator.aurora.ui.logic.graph.newlayout.SimpleLayerCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.SimpleProperizer;
import com.drarator.aurora.ui.logic.graph.newlayout.VerticalCoordinateAssigner;
import com.drarator.aurora.ui.logic.graph.newlayout.datebased.DateBasedLayerCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.datebased.DateBucketLogic;
import com.drarator.aurora.ui.logic.graph.newlayout.sizing.ArrangeableSizeCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.sizing.ConstantSizeCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.sizing.DefaultSizeCalculator;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.SparseCrossingMinimizer;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.SparseProperizerWithSections;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.SparseVerticalCoordinateAssigner;
import com.drarator.aurora.ui.plugins.plot.logic.CalendarProvider;
import com.drarator.aurora.ui.view.helpers.NumberField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class NewArrangeConfigurationDialog extends JDialog {

	private static final long serialVersionUID = 158877506127836225L;

	/**
	 * Set only by the OK button; closing the window any other way leaves it false.
	 */
	private boolean _accepted = false;

	private final NumberField _iterationField;

	private final NewArranger _arranger;

	private final JCheckBox _legacyArrange;
	private final JCheckBox _upPlacement, _downPlacement, _leftPlacement,
			_rightPlacement;
	/**
	 * Each strategy instance is created once in the constructor, and the selected instance itself
	 * is handed to the arranger, so every accepted showDialog on the same dialog passes the same
	 * objects.
	 */
	private final OptionCluster<LayerCalculator> _layeringOption;
	private final OptionCluster<Properizer> _properizerOption;
	private final OptionCluster<CrossingReductionHeuristic> _crossingHeurOption;
	private final OptionCluster<ArrangeableSizeCalculator> _sizingOption;

	public NewArrangeConfigurationDialog(JFrame parent, NewArranger arranger,
			CalendarProvider displayCalendarProvider, boolean legacyArrange) {
		// The true flag makes the dialog modal, which lets showDialog read the selections right
		// after setVisible returns.
		super(parent, "Configure Arrange", true);

		_arranger = arranger;

		// Layering: 	
			
		// add layering options:
		_layeringOption = new OptionCluster<LayerCalculator>();
		Box layeringBox = Box.createVerticalBox();
		layeringBox.add(_layeringOption.addOption("Simple Layering",
				new SimpleLayerCalculator()));
		// Passing true preselects this entry, so the cluster has a selection before the user
		// touches it.
		layeringBox.add(_layeringOption.addOption("Promotion Layering",
				new PromotionLayerCalculator(), true)); // Default = Promotion
														// Layering
		layeringBox.add(_layeringOption.addOption("Date Layering",
				new DateBasedLayerCalculator(
						new DateBucketLogic(GuiFacade.getGuiDataModel(), displayCalendarProvider, null))));
		
		Box outerLayeringBox = Box.createHorizontalBox();
		outerLayeringBox.add(layeringBox);
		outerLayeringBox.setBorder(BorderFactory.createTitledBorder("Layering"));

		// 
		// Properizer:
		//

		_properizerOption = new OptionCluster<Properizer>();
		Box properizerBox = Box.createVerticalBox();
		properizerBox.add(_properizerOption.addOption("Simple Properizer",
				new SimpleProperizer()));
		properizerBox.add(_properizerOption.addOption("Sparse Properizer",
				new SparseProperizerWithSections(), true));	
		properizerBox.setBorder(BorderFactory.createTitledBorder("Properizer"));

		//
		// Crossing Reduction:
		//

		// add crossing reduction heuristics:
		_crossingHeurOption = new OptionCluster<CrossingReductionHeuristic>();
		Box heuristicBox = Box.createVerticalBox();
		heuristicBox.add(_crossingHeurOption.addOption("Barycenter Heuristic",
				new BarycenterHeuristic()));
		heuristicBox.add(_crossingHeurOption.addOption("Median Heuristic",
				new MedianHeuristic(), true));
		// Starts at 10; the value becomes the crossing minimizer's iteration count when OK is
		// pressed.
		_iterationField = new NumberField(10, false, true);
		_iterationField.setNumber(10);
		Box iterationBox = Box.createHorizontalBox();
		iterationBox.add(new JLabel("Iterations: "));
		iterationBox.add(_iterationField);
		heuristicBox.add(iterationBox);

		heuristicBox.setBorder(BorderFactory
				.createTitledBorder("Crossing Minimization"));

		//
		// Coordinate Assignment
		//

		_legacyArrange = new JCheckBox("Legacy Arrange");
		_upPlacement = new JCheckBox("Up");
		_downPlacement = new JCheckBox("Down");
		_leftPlacement = new JCheckBox("Left");
		_rightPlacement = new JCheckBox("Right");
		// All four directions start checked, while legacy mode starts as the caller's flag.
		_upPlacement.setSelected(true);
		_downPlacement.setSelected(true);
		_leftPlacement.setSelected(true);
		_rightPlacement.setSelected(true);
		_legacyArrange.setSelected(legacyArrange);

		// GridLayout fills row by row, so Up and Left share the top row and Down and Right the
		// bottom row.
		JPanel placementBox = new JPanel(new GridLayout(2, 2));
		placementBox.add(_upPlacement);
		placementBox.add(_leftPlacement);
		placementBox.add(_downPlacement);
		placementBox.add(_rightPlacement);
		placementBox.setBorder(BorderFactory
				.createTitledBorder("Coordinate Assignment"));

		//
		// Sizing
		//

		_sizingOption = new OptionCluster<ArrangeableSizeCalculator>();
		Box sizingBox = Box.createVerticalBox();
		sizingBox.add(_sizingOption.addOption("Constant Sizing",
				new ConstantSizeCalculator()));
		sizingBox.add(_sizingOption.addOption("Default Sizing",
				new DefaultSizeCalculator(), true));
		sizingBox.setBorder(BorderFactory.createTitledBorder("Sizing"));

		//
		// Compose main panel:
		//

		JPanel mainPanel = new JPanel(new GridLayout(4, 2));
		mainPanel.add(_legacyArrange);
		// The empty filler keeps the legacy check box alone on the first row so the stage panels
		// start on row two; with seven components, the last cell of the 4x2 grid stays empty.
		mainPanel.add(new JPanel());
		mainPanel.add(outerLayeringBox);
		mainPanel.add(properizerBox);				
		mainPanel.add(heuristicBox);
		mainPanel.add(placementBox);
		mainPanel.add(sizingBox);

		//
		// Compose button panel:
		//
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");

		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Set before dispose so the flag is already true when the modal setVisible call in
				// showDialog returns.
				_accepted = true;
				dispose();

			}
		});

		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();

			}
		});

		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);

		//
		// Add the main and button panels to the dialog:
		//
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		this.add(buttons, BorderLayout.SOUTH);

	}

	public boolean showDialog() {
		// pack sizes the dialog to its components before it is centred on the parent; setVisible
		// then blocks until the dialog is disposed or hidden.
		pack();
		setLocationRelativeTo(getParent());
		setVisible(true);

		// The layering manipulator list and the sparse crossing minimizer are fixed; only the
		// heuristic inside the minimizer, its iteration count and the other stages come from the
		// dialog.
		if (_accepted) {
			// choose layer calculator:

			LayerCalculator layerCalc = _layeringOption.getSelectedOption();

			// choose layering manipulators:
			List<LayeringManipulator> layeringManipulators = Arrays
					.asList(new LayeringManipulator[] { new OrphanReorganizerWithSections() });
			// choose properizer:
			Properizer properizer = _properizerOption.getSelectedOption();

			// choose crossing minimizer:
			CrossingMinimizer crossingMin = new SparseCrossingMinimizer(_crossingHeurOption.getSelectedOption(),
					_iterationField.getNumber().intValue());

			// choose coordinate assigner:
			List<SparseVerticalCoordinateAssigner.HAlignment> halignments = Lists.newArrayList();
			// With all four boxes checked the arrays become [UP, DOWN] and [LEFT, RIGHT]; the
			// order follows the if blocks below, not the grid, and unchecked directions are left
			// out.
			List<SparseVerticalCoordinateAssigner.VAlignment> valignments = Lists.newArrayList();

			if (_leftPlacement.isSelected()) {
				halignments.add(SparseVerticalCoordinateAssigner.HAlignment.LEFT);
			}

			if (_rightPlacement.isSelected()) {
				halignments.add(SparseVerticalCoordinateAssigner.HAlignment.RIGHT);
			}

			if (_upPlacement.isSelected()) {
				valignments.add(SparseVerticalCoordinateAssigner.VAlignment.UP);
			}

			if (_downPlacement.isSelected()) {
				valignments.add(SparseVerticalCoordinateAssigner.VAlignment.DOWN);
			}			

			// Both alignment lists go to the vertical assigner; the horizontal assigner takes no
			// settings from the dialog.
			VerticalCoordinateAssigner vCoordAssigner = new SparseVerticalCoordinateAssigner(
					valignments.toArray(new SparseVerticalCoordinateAssigner.VAlignment[valignments.size()]), 
					halignments.toArray(new SparseVerticalCoordinateAssigner.HAlignment[halignments.size()]));
			HorizontalCoordinateAssigner hCoordAssigner = new HorizontalCoordinateAssigner();						

			// set the selected components into the NewArranger:
			_arranger.configure(layerCalc, layeringManipulators, properizer,
					crossingMin, hCoordAssigner, vCoordAssigner,
					_sizingOption.getSelectedOption(),
					_legacyArrange.isSelected());
		}

		// False after Cancel or closing the window, in which case the arranger is not configured.
		return _accepted;
	}

	/**
	 * Links a ButtonGroup to the values its radio buttons stand for; as an inner class, each
	 * instance belongs to one dialog.
	 */
	protected class OptionCluster<T> {

		ButtonGroup _group;
		List<SelectionOption<T>> _options;

		{
			// Instance initializer; it runs for each new cluster before any option can be added.
			_group = new ButtonGroup();
			_options = new ArrayList<SelectionOption<T>>();
		}

		public JRadioButton addOption(String name, T selectionResult) {
			return addOption(name, selectionResult, false);
		}

		/**
		 * Returns the button so the caller can lay it out, while the cluster keeps the button
		 * paired with its value for getSelectedOption.
		 */
		public JRadioButton addOption(String name, T selectionResult,
				boolean isSelected) {
			JRadioButton radioButton = new JRadioButton(name, isSelected);
			_group.add(radioButton);
			radioButton.setSelected(isSelected);
			SelectionOption<T> option = new SelectionOption<T>(radioButton,
					selectionResult);
			_options.add(option);
			return radioButton;
		}

		/**
		 * The ButtonGroup keeps at most one button selected, so the first match is the only one;
		 * null is returned only when no button in the cluster is selected.
		 */
		public T getSelectedOption() {
			for (SelectionOption<T> option : _options) {
				if (option._radioButton.isSelected()) {
					return option._option;
				}
			}
			return null;
		}

	}

	/**
	 * Pairs one radio button with the value that choosing it selects.
	 */
	protected class SelectionOption<T> {
		JRadioButton _radioButton;
		T _option;

		public SelectionOption(JRadioButton radioButton, T option) {
			_radioButton = radioButton;
			_option = option;
		}
	}

}
