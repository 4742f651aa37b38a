package com.drarator.aurora.ui.plugins.gantt.action;

import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotDisplay;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLayer;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupLine;
import com.drarator.aurora.ui.plugins.plot.markup.MarkupRectangle;
import com.drarator.aurora.ui.printing.AuroraPrintManager;
import com.drarator.aurora.ui.util.Buttons;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * A utility for creating an animation between two snapshots
 */
public class CreateAnimationAction implements ActionListener {

	private final GanttPlotPlugin _plugin;
	private final GanttPlotDisplay _display;

	/**
	 * Creates a new CreateAnimationAction
	 * 
	 * @param plugin The plugin used for exporting images
	 * @param display The display we are animating on
	 */
	public CreateAnimationAction(GanttPlotPlugin plugin, GanttPlotDisplay display) {
		_plugin = plugin;
		_display = display;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Let the user select from options for this animation.
		// Then create a new dialog with an animator in it...

		Window parent = DialogManager.getInstance().requestDialogParent();
		GanttPlotLogic logic = _display.getPlotPanel().getLogic();
		final SchedulingGuiDataModel datamdl = logic.getGuiDataModel();

		final JDialog dlg = new JDialog(parent);
		final JPanel pnl = new JPanel(new MigLayout("nogrid, fill")); 

		final List<SnapshotName> snapshots = datamdl.getSnapshotNames();
		final JList lst1 = new JList(snapshots.toArray());
		final JList lst2 = new JList(snapshots.toArray());

		pnl.add(new JScrollPane(lst1), "grow");
		pnl.add(new JScrollPane(lst2), "grow, wrap");

		pnl.add(new JLabel("Frames: "));
		final JTextField framesfld = new JTextField("60");
		pnl.add(framesfld, "grow, wrap");

		pnl.add(Buttons.builder()
				.setText("Run Animation")
				.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if(lst1.getSelectedValue() == null || lst2.getSelectedValue() == null) {
							JOptionPane.showMessageDialog(dlg, "Please select both a start and end snapshot", "Select Snapshot", 
									JOptionPane.WARNING_MESSAGE);
						} else {
							dlg.setVisible(false);
							// The frame count is parsed without checking, so non-numeric text
							// throws NumberFormatException after the dialog is already hidden.
							animate((SnapshotName) lst1.getSelectedValue(), (SnapshotName) lst2.getSelectedValue(), 
									Integer.parseInt(framesfld.getText()));
						}
					}
				})
				.build());

		pnl.add(Buttons.builder()
				.setText("Export Animation")
				.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if(lst1.getSelectedValue() == null || lst2.getSelectedValue() == null) {
							JOptionPane.showMessageDialog(dlg, "Please select both a start and end snapshot", "Select Snapshot", 
									JOptionPane.WARNING_MESSAGE);
						} else {
							dlg.setVisible(false);
							animateAndExport((SnapshotName) lst1.getSelectedValue(), 
									(SnapshotName) lst2.getSelectedValue(), 
									Integer.parseInt(framesfld.getText()));
						}
					}
				})
				.build());

		dlg.add(pnl); 
		dlg.pack();

		dlg.setLocationRelativeTo(parent);
		dlg.setVisible(true);
	}

	/**
	 * Sets the indicated line to span the height of the plot At the indicated date
	 * 
	 * @param line The line
	 * @param date The date
	 */
	private void setLineAtDate(MarkupLine line, ShaiCalendar date) {
		MarkupLayer markupLayer = _display.getPlotPanel().getMarkupLayer();
		AxisLogic<Object> yLogic = markupLayer.getLogic().getYLogic();

		Object axisY1 = yLogic.getAxisLocation(0);
		Object axisY2 = yLogic.getAxisLocation(_display.getPlotPanel().getHeight());

		line.setLogicalBounds(date.getTime(), axisY1, date.getTime(), axisY2);
	}

	/**
	 * Sets the indicated rectangle to span the height of the plot from startDate to 
	 * endDate
	 * 
	 * @param rect The rectangle
	 * @param startDate The start date
	 * @param endDate The end date
	 */
	private void setRectAtStartEnd(MarkupRectangle rect, ShaiCalendar startDate, ShaiCalendar endDate) {
		MarkupLayer markupLayer = _display.getPlotPanel().getMarkupLayer();
		AxisLogic<Object> yLogic = markupLayer.getLogic().getYLogic();

		Object axisY1 = yLogic.getAxisLocation(0);
		Object axisY2 = yLogic.getAxisLocation(_display.getPlotPanel().getHeight());

		rect.setLogicalBounds(startDate.getTime(), axisY1, endDate.getTime(), axisY2);
	}

	/**
	 * Begins the animation
	 * 
	 * @param startSnapshot The starting snapshot
	 * @param endSnapshot The ending snapshot
	 * @param frames The number of frames in the animation
	 */
	private void animate(final SnapshotName startSnapshot, final SnapshotName endSnapshot, final int frames) {
		Animator animator = new Animator(); 

		prepareAnimation(animator, startSnapshot, endSnapshot, frames);

		final AnimationController controller = new AnimationController(animator, frames);
		// The whole animation is spread over about 5000 ms. For example, 60 frames gives an 83 ms
		// delay. Zero frames throws ArithmeticException here, and more than 5000 frames gives a
		// zero delay.
		Timer timer = new Timer(5000 / frames, controller);
		controller._timer = timer; 

		timer.start(); 

		Window parent = DialogManager.getInstance().requestDialogParent();

	}

	/**
	 * Prepares for the animation
	 * 
	 * @param animator The animator
	 * @param startSnapshot The start snapshot
	 * @param endSnapshot The ending snapshot
	 * @param frames The number of frames
	 */
	private void prepareAnimation(Animator animator, SnapshotName startSnapshot, SnapshotName endSnapshot, int frames) {
		// Pending batched events are stopped first so they do not interleave with the forced
		// rebuilds below.
		_display.getEventHandler().forceStopBatching();
		ScheduleRestorer restorer = new ScheduleRestorer(); 
		animator._restorer = restorer; 

		animator._frames = frames; 

		GanttPlotLogic logic = _display.getPlotPanel().getLogic();
		SchedulingGuiDataModel dataModel = logic.getGuiDataModel();

		// Both dates of every activity are saved before any snapshot is applied, so
		// restoreSchedule can put them back whether the animation finishes, is closed early, or
		// the export completes.
		for(Identifier activityId : dataModel.getAllActivityIds(true)) {
			ActivityWrapper activity = dataModel.getActivity(activityId);

      restorer._startDates.put(activity, 
          (ShaiCalendar) activity.getPropertyValue("start date"));
      restorer._endDates.put(activity, 
          (ShaiCalendar) activity.getPropertyValue("end date"));
		}

		// The rebuild below has to finish on this thread before the bounds are read, so the
		// separate-thread recreate and batch-add are switched off around each rebuild and switched
		// back on afterwards.
		PlotPanel.RUN_RECREATE_IN_SEP_THREAD = false; 
		PlotPanel.BATCH_RUN_ADD_IN_SEP_THREAD = false; 

		// Start out by finding every bounds at the end
		Pair<ShaiCalendar, ShaiCalendar> endProjectBounds = setDatesBasedOnSnapshot(endSnapshot, dataModel); 
		_display.postEvent(new PlotNeedsRebuildEvent(true));

		PlotPanel.RUN_RECREATE_IN_SEP_THREAD = true; 
		PlotPanel.BATCH_RUN_ADD_IN_SEP_THREAD = true; 

		// These are the pixel bounds laid out for the end snapshot. Entities with no plot element
		// are skipped, so they never take part in the animation.
		for(PlotEntity entity : logic.getEntities()) {
			if(entity.getAnyPlotElement() != null) {
				Rectangle bounds = entity.getAnyPlotElement().getBounds(); 
				animator._endBoundsMap.put(entity, bounds); 
			}
		}

		PlotPanel.RUN_RECREATE_IN_SEP_THREAD = false; 
		PlotPanel.BATCH_RUN_ADD_IN_SEP_THREAD = false; 

		// Then find every bounds at the start
		animator._startProjectBounds = setDatesBasedOnSnapshot(startSnapshot, dataModel); 
		_display.postEvent(new PlotNeedsRebuildEvent(true));

		PlotPanel.RUN_RECREATE_IN_SEP_THREAD = true; 
		PlotPanel.BATCH_RUN_ADD_IN_SEP_THREAD = true; 

		for(PlotEntity entity : logic.getEntities()) {
			if(entity.getAnyPlotElement() != null) {
				Rectangle bounds = entity.getAnyPlotElement().getBounds(); 
				animator._startBoundsMap.put(entity, bounds); 
			}
		}

		// Make a list of all entities by unioning the start/end...
		animator._allBounds.addAll(animator._endBoundsMap.keySet()); 
		animator._allBounds.addAll(animator._startBoundsMap.keySet()); 

		// Now build up our markup elements
		MarkupLayer markupLayer = _display.getPlotPanel().getMarkupLayer();

		// Build the rectangle for the background
		MarkupRectangle rect = new MarkupRectangle(); 
		rect.setBackgroundColor(new Color(191, 191, 191, 80));
		rect.setForegroundColor(Color.black);
		// The rectangle starts with zero width at the start project end. Each frame stretches it
		// out to the interpolated end date.
		setRectAtStartEnd(rect, animator._startProjectBounds.second, animator._startProjectBounds.second); 
		markupLayer.getLogic().addMarkupShape(rect);

		animator._dynamicRect = rect; 

		// Build a line to point at the start
		MarkupLine line = new MarkupLine(); 
		line.setForegroundColor(Color.red);
		setLineAtDate(line, animator._startProjectBounds.second); 
		markupLayer.getLogic().addMarkupShape(line);

		animator._startLine = line; 

		// Build the line for showing the proportional markup...
		line = new MarkupLine(); 
		line.setForegroundColor(Color.gray);
		setLineAtDate(line, animator._startProjectBounds.second); 
		markupLayer.getLogic().addMarkupShape(line); 

		animator._dynamicLine = line;

		// getDayDifference is treated as a magnitude, and the sign is restored here so that an end
		// snapshot finishing earlier moves the line backward. For example, ends 10 days apart with
		// the end snapshot earlier give -10, and over 20 frames that is -0.5 days per frame.
		double projectEndDelta = endProjectBounds.second.getDayDifference(animator._startProjectBounds.second); 
		if(endProjectBounds.second.before(animator._startProjectBounds.second)) {
			projectEndDelta = -projectEndDelta;
		}
		// This is the per-frame step. runAnimationStep multiplies it back by _frames, so changing
		// this division means changing that use too.
		animator._projectEndDeltaIncrement = (projectEndDelta / (double) frames); 

		animator.prepareForAnimation(); 
	}

	/**
	 * Returns the scaled value such that if proportion is 0.0 
	 * then origin is returned and if proportion is 1.0 the 
	 * destination is returned (and anything in between is 
	 * linearly interpolated)
	 * 
	 * @param origin The value at zero
	 * @param destination The value at one
	 * @param proportion the proportion
	 * @return the value
	 */
	private int getScaledValue(double origin, double destination, double proportion) {
		// This is a linear blend rounded to the nearest pixel. For example, origin 10, destination
		// 30 and proportion 0.25 gives 15.
		double scaledValue = origin * (1.0 - proportion) + (destination * proportion); 
		int roundedScaledValue = (int) Math.round(scaledValue);

		return roundedScaledValue; 
	}

	/**
	 * Runs every frame of the animation and exports each one
	 * 
	 * @param startSnapshot The starting snapshot
	 * @param endSnapshot The ending snapshot
	 * @param frames The number of frames in the animation
	 */
	private void animateAndExport(SnapshotName startSnapshot, SnapshotName endSnapshot, int frames) {
		Animator animator = new AnimateAndExporter();

		prepareAnimation(animator, startSnapshot, endSnapshot, frames);
		// Frames are rendered synchronously on the calling thread with no timer. Each step exports
		// an image, and _frameCount must be set before the step because the file name uses it.
		for(int ii=0;ii<frames;ii++) {
			animator._frameCount = ii; 
			animator.runAnimationStep();
		}

		animator.animationComplete(); 
	}


	/**
	 * Sets the dates of every activity based on the 
	 * given snapshot. 
	 * 
	 * @param snapshotName The new snapshot to set the dates from. 
	 * @param datamdl The data model
	 * @return the first and last date
	 */
	private Pair<ShaiCalendar, ShaiCalendar> setDatesBasedOnSnapshot(SnapshotName snapshotName, SchedulingGuiDataModel datamdl) {
		ShaiCalendar minStart = null; 
		ShaiCalendar maxEnd = null; 

		for(Identifier activityId : datamdl.getAllActivityIds(true)) {
			ActivityWrapper activity = datamdl.getActivity(activityId);

			Snapshot snapshot = activity.getSnapshot(snapshotName.getUniqueId());
			if(snapshot != null) {
        // A null start or end date is still written to the activity, but it is ignored when
        // finding the project bounds. If no snapshot dates exist, the pair holds nulls, and later
        // use of .second would fail.
        ShaiCalendar startDate = snapshot.getStartDate();
				activity.setPropertyValue("start date", startDate);

				if(startDate != null && (minStart == null || startDate.before(minStart))) {
					minStart = startDate; 
				}

        ShaiCalendar endDate = snapshot.getEndDate();
				activity.setPropertyValue("end date", endDate);
				if(endDate != null && (maxEnd == null || endDate.after(maxEnd))) {
					maxEnd = endDate; 
				}
			}
		}

		return new Pair<ShaiCalendar, ShaiCalendar>(minStart, maxEnd); 
	}

	/**
	 * Controls the animator
	 */
	protected class AnimationController implements ActionListener {
		Animator _animator; 
		Timer _timer; 
		JSlider _slider; 
		JButton _pausePlayButton; 
		int _numFrames; 
		boolean _isPaused = false;
		boolean _isTerminated = false;

		public AnimationController(Animator animator, int numFrames) {
			_animator = animator; 
			_numFrames = numFrames; 

			initControlGui(); 
		}

		protected void initControlGui() {
			// The slider's maximum is _numFrames, one more than the last frame index that
			// runAnimationStep is called with.
			_slider = new JSlider(0, 0, _numFrames, 0); 
			_pausePlayButton = new JButton(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if(_isPaused) {
						_isPaused = false; 
						_pausePlayButton.setText("Pause");
					} else {
						_isPaused = true; 
						_pausePlayButton.setText("Play");
					}
				}
			});
			_pausePlayButton.setText("Pause");

			JPanel controlPanel = new JPanel(new BorderLayout()); 
			controlPanel.add(_slider, BorderLayout.NORTH); 
			controlPanel.add(_pausePlayButton, BorderLayout.CENTER); 

			final JDialog dialog = new JDialog(GuiFacade.getMainWindow(), true);
			double width = Toolkit.getDefaultToolkit().getScreenSize().getWidth();

			dialog.setBounds((int) (width / 2.0) , 0, 100, 100); 
			dialog.setContentPane(controlPanel); 
			dialog.pack();
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					AnimationController.this.terminateAnimation(); 
				}
				@Override
				public void windowClosing(WindowEvent e) {
					AnimationController.this.terminateAnimation(); 
				}
			});
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					dialog.setVisible(true); 
				}
			});
		}


		/**
		 * Terminates the animation
		 */
		public void terminateAnimation() {
			// Closing the dialog can fire both windowClosing and windowClosed, so this guard keeps
			// the schedule from being restored and the prompt from showing twice.
			if(_isTerminated) {
				return; 
			}
			_isTerminated = true; 

			// The schedule is restored before the timer stops, and a tick that is already queued
			// can still call runAnimationStep afterwards.
			_animator.animationComplete(); 
			_timer.stop(); 

			int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), "Would you like to keep the markup showing the end time differences?", "Keep Markup?", JOptionPane.YES_NO_OPTION);
			if(JOptionPane.NO_OPTION == result) {
				_animator.removeMarkup(); 
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			boolean update = !_isPaused; 
			int expectedValue = _animator._frameCount;
			int sliderValue = _slider.getValue();
			// A gap of more than 2 frames between the slider and the animator counts as the user
			// dragging the slider. Smaller gaps are taken as the animation's own updates. Dragging
			// jumps to that frame and pauses playback.
			if(Math.abs(expectedValue - sliderValue) > 2) {
				// If the user moves the slider, we update
				_animator._frameCount = sliderValue; 
				update = true; 
				_isPaused = true; 
				_pausePlayButton.setText("Play");
			}

			if(update) {
				// Once past the last frame, the timer keeps firing but draws nothing. The
				// animation only ends when the control dialog is closed.
				if(_animator._frameCount < _animator._frames) {
					_animator.runAnimationStep();
					// While paused, the current frame is redrawn but does not advance, so a slider
					// jump is shown without moving on.
					if(!_isPaused) {
						_animator._frameCount++; 
					}
				}
				_slider.setValue(_animator._frameCount); 
			}
		}

	}


	/**
	 * Abstracts the actual animation details
	 */
	protected class Animator {
		int _frameCount = 0;
		int _frames;

		Pair<ShaiCalendar, ShaiCalendar> _startProjectBounds; 
		Pair<ShaiCalendar, ShaiCalendar> _endProjectBounds; 
		Set<PlotEntity> _allBounds = new HashSet<PlotEntity>(); 
		Map<PlotEntity, Rectangle> _startBoundsMap = new HashMap<PlotEntity, Rectangle>(); 
		Map<PlotEntity, Rectangle> _endBoundsMap = new HashMap<PlotEntity, Rectangle>(); 
		double _projectEndDeltaIncrement; 

		MarkupLine _startLine; 
		MarkupLine _dynamicLine; 
		MarkupRectangle _dynamicRect; 

		ScheduleRestorer _restorer; 

		/**
		 * Called so that subclasses can add additional
		 * information about how to prepare. 
		 */
		public void prepareForAnimation() {
		}

		/**
		 * Runs the animation step
		 */
		public void runAnimationStep() {
			// p runs from 0 at the first frame to 1 at the last (frame _frames - 1), so the last
			// frame lands exactly on the end bounds. With 60 frames, frame 30 gives p = 30/59,
			// about 0.508. With a single frame the divisor is zero, so p is NaN or infinite rather
			// than a proportion.
			double p = (double) _frameCount / (double) (_frames - 1); 

			for(PlotEntity entity : _allBounds) {
				Rectangle startBounds = _startBoundsMap.get(entity); 
				Rectangle endBounds = _endBoundsMap.get(entity); 

				boolean setInvis = false;
				if(startBounds == null) {
					// A missing side is replaced by an empty rectangle at (-10, -10), so the
					// element grows out of, or shrinks into, a point just outside the plot.
					startBounds = new Rectangle(-10, -10, 0, 0); 
					setInvis = true; 
				}
				if(endBounds == null) {
					endBounds = new Rectangle(-10, -10, 0, 0); 
					setInvis = true; 
				}
				int x = getScaledValue(startBounds.x, endBounds.x, p);
				int y = getScaledValue(startBounds.y, endBounds.y, p);
				int w = getScaledValue(startBounds.width, endBounds.width, p);
				int h = getScaledValue(startBounds.height, endBounds.height, p);

				PlotElement element = entity.getAnyPlotElement(); 
				if(element != null) {
					// Hiding happens only on the final frame, so an entity missing from the end
					// snapshot stays visible while it shrinks away.
					if(setInvis && _frameCount == _frames - 1) {
						element.setVisible(false); 
					}

					element.clearRectangles();
					element.setBounds(x, y, w, h);
				}
			}

			// Set the indicator line and the background rectangle

			ShaiCalendar proportionalDate = _startProjectBounds.second.getRelativeDay(
					_projectEndDeltaIncrement * p * _frames, true);

			setLineAtDate(_dynamicLine, proportionalDate); 
			setRectAtStartEnd(_dynamicRect, 
					_startProjectBounds.second, 
					proportionalDate); 

			_display.revalidate(); 
		}

		/**
		 * Animation has completed, the schedule should return
		 * to the normal state
		 */
		public void animationComplete() {
			_restorer.restoreSchedule();
		}


		/**
		 * Removes the markup associated with the animation
		 */
		public void removeMarkup() {
			MarkupLayer markupLayer = _display.getPlotPanel().getMarkupLayer();

			markupLayer.getLogic().removeMarkupShape(_startLine); 
			markupLayer.getLogic().removeMarkupShape(_dynamicLine); 
			markupLayer.getLogic().removeMarkupShape(_dynamicRect); 
		}

	}

	/**
	 * Restores the schedule to the original state
	 */
	protected class ScheduleRestorer {
		Map<ActivityWrapper, ShaiCalendar> _startDates = new HashMap<ActivityWrapper, ShaiCalendar>(); 
		Map<ActivityWrapper, ShaiCalendar> _endDates = new HashMap<ActivityWrapper, ShaiCalendar>(); 

		/**
		 * Restores the schedule
		 */
		public void restoreSchedule() {
			PlotPanel.RUN_RECREATE_IN_SEP_THREAD = false; 
			PlotPanel.BATCH_RUN_ADD_IN_SEP_THREAD = false; 

			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

			for(Identifier activityId : dataModel.getAllActivityIds(true)) {
				ActivityWrapper activity = dataModel.getActivity(activityId);

        // Activities added after the dates were saved have no entry, so they get null dates back.
        activity.setPropertyValue("start date", 
            _startDates.get(activity));
        activity.setPropertyValue("end date", 
            _endDates.get(activity));
			}

			_display.postEvent(new PlotNeedsRebuildEvent(true));

			PlotPanel.RUN_RECREATE_IN_SEP_THREAD = true; 
			PlotPanel.BATCH_RUN_ADD_IN_SEP_THREAD = true; 

		}

	}


	/**
	 * A subclass of the animator which animates and exports each
	 * image. 
	 */
	protected class AnimateAndExporter extends Animator {
		File _outdir; 
		int _prevImageType;

		protected AnimateAndExporter() {
		}

		@Override
		public void prepareForAnimation() {
			super.prepareForAnimation();

			_outdir = new File("tmp/ani"); 
			_outdir.mkdirs(); 


			// The display's export image type is saved so animationComplete can put it back after
			// exporting in RGB.
			_prevImageType = _display.getExportImageType();
			_display.setExportImageType(BufferedImage.TYPE_INT_RGB);
		}

		@Override
		public void runAnimationStep() {
			super.runAnimationStep(); 

      // The three-digit padded index keeps files sorted in frame order up to 1000 frames, for
      // example img_007.png.
      File outfile = new File(_outdir, String.format("img_%03d.png", _frameCount));
      AuroraPrintManager.createImage(_plugin, outfile.getPath(), false);
		}

		@Override
		public void animationComplete() {
			// The image type is reset before the schedule is restored. Export always removes its
			// markup, unlike the interactive animation, which asks first.
			_display.setExportImageType(_prevImageType);

			super.animationComplete(); 

			removeMarkup(); 
			try {
				Desktop.getDesktop().open(_outdir);
			} catch (IOException e) {
				e.printStackTrace();
			}
			JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), "Exported animation to: " + _outdir.getPath(), "Exported", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
		}

	}
}
