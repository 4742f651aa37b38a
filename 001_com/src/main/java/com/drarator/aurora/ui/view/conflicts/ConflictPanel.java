/*
 * Builds the Swing card for one conflict: a titled border with the conflict's date range, a title
 * row with an optional hint icon, and one indented, linked row per participant. The constructor
 * does all the work, in order: border, then title and hint, then participants. MigLayout in
 * "nogrid" mode lets components flow along a row until a "wrap" ends it. Each hint is passed
 * through ExplanationFormatter and wrapped before it becomes tooltip HTML. The mouse listener on
 * the hint icon changes the shared ToolTipManager delays while the pointer is over the icon.
 */
package com.drarator.aurora.ui.view.conflicts;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.ui.logic.ExplanationFormatter;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.ElementHyperlinkLabel;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

import net.miginfocom.swing.MigLayout;

public class ConflictPanel extends JComponent {

  private static final long serialVersionUID = 5006675519754888011L;

  /**
   * Used to format hint text and to look up each participant's GUI element.
   */
  protected SchedulingGuiDataModel _dataModel;

  /**
   * The parent argument is accepted but not stored or used here.
   */
  public ConflictPanel(Conflict conflict, SchedulingGuiDataModel dataModel,
      Component parent) {
    _dataModel = dataModel;
    setLayout(new MigLayout("nogrid"));
    setOpaque(false);

    String dateString = buildDateString(conflict.getStartDate(),
        conflict.getEndDate(), true);
    // The date range becomes the border title rather than a label, so it frames the whole card.
    setBorder(BorderFactory.createTitledBorder(dateString));

    // this is the title, so that should come first
    addTitle(conflict);

    addParticipantsPanel(conflict);

  }

  /**
   * Joins start and end with " - ". A null start drops both the start and the separator, and a
   * null end leaves a trailing " - " after the start. With both null the result is an empty title.
   * With inclYear the pattern is full month name, day, four-digit year, then 24-hour time.
   */
  protected String buildDateString(ShaiCalendar startDate, ShaiCalendar endDate,
      boolean inclYear) {
    // A new SimpleDateFormat is built on each call rather than shared.
    DateFormat formatter;
    if (inclYear) {
      formatter = new SimpleDateFormat("MMMM d, yyyy H:mm");
    } else {
      formatter = new SimpleDateFormat("MMMM d, H:mm");
    }
    StringBuilder sb = new StringBuilder();

    if (startDate != null) {
      sb.append(formatter.format(startDate.getTime()));
      sb.append(" - ");
    }
    if (endDate != null) {
      sb.append(formatter.format(endDate.getTime()));
    }
    return sb.toString();
  }

  protected void addTitle(Conflict conflict) {
    boolean hasHints = !(conflict.getHints().isEmpty());

    // The label is "ordinal. description". It ends the row only when there are no hints, so that
    // the hint icon can sit beside it.
    add(new JLabel(conflict.getOrdinal() + ". "
        + conflict.getHighLevelDescription()), hasHints ? "" : "wrap");

    addHintLabel(conflict);
  }

  /**
   * Returns without adding anything when there are no hints, which matches addTitle having already
   * wrapped the row.
   */
  protected void addHintLabel(Conflict conflict) {
    if (conflict.getHints().isEmpty()) {
      return;
    }

    List<String> wrappedHints = Lists.newArrayList();
    for (String hint : conflict.getHints()) {
      hint = ExplanationFormatter.format(_dataModel, hint, false);
      // Each hint is wrapped at 50 characters with <br>, so the tooltip stays narrow.
      String wrappedHint = GuiUtil.wrap(hint, 50, "<br>", false);
      wrappedHints.add(wrappedHint);
    }
    // Hints are separated by <p> inside one <html> block, so Swing renders them as paragraphs.
    String hints = "<html>" + Joiner.on("<p>").join(wrappedHints) + "</html>";
    JLabel hintLabel = new JLabel(GuiUtil.HELP_ICON);
    hintLabel.setToolTipText(hints);

    // while hovering the hint icon, show its tool tip quickly and keep it
    // up for a long time; restore the shared defaults on exit
    hintLabel.addMouseListener(new MouseAdapter() {
      // The default delays are read once, when this listener is created, and those values are what
      // mouseExited restores.
      final int defaultDismissDelay = ToolTipManager.sharedInstance()
          .getDismissDelay();
      // Ten minutes is 600,000 ms, which fits an int.
      final int longDismissDelay = (int) TimeUnit.MINUTES.toMillis(10L);

      final int defaultInitialDelay = ToolTipManager.sharedInstance()
          .getInitialDelay();
      final int shortInitialDelay = (int) TimeUnit.MILLISECONDS.toMillis(50L);

      @Override
      public void mouseEntered(MouseEvent me) {
        ToolTipManager.sharedInstance().setDismissDelay(longDismissDelay);
        ToolTipManager.sharedInstance().setInitialDelay(shortInitialDelay);
      }

      @Override
      public void mouseExited(MouseEvent me) {
        ToolTipManager.sharedInstance().setDismissDelay(defaultDismissDelay);
        ToolTipManager.sharedInstance().setInitialDelay(defaultInitialDelay);
      }
    });

    // Ends the title row after the icon.
    add(hintLabel, "wrap");
  }

  protected void addParticipantsPanel(Conflict conflict) {
    List<Identifier> participants = conflict.getConflictParticipants();
    for (Identifier participantId : participants) {
      GuiModelElementWrapper participant = _dataModel.getElement(participantId);

      // The participant's toString is shown in bold. The element returned by getElement is used
      // without a null check.
      String partString = "<html><b>" + participant.toString() + "</b></html>";
      JLabel pLabel = new ElementHyperlinkLabel(partString, participant);
      // "gapx 10 0" indents each participant by 10 pixels, and "wrap" puts each one on its own
      // row.
      add(pLabel, "gapx 10 0, wrap");
    }

  }

}
