/*
 * Report base with an optional hint panel: getCommentary supplies a short and a long text, and
 * getCommentaryPane turns them into a padded panel.
 */
package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.ui.view.multirun.DialogUtils;

import javax.swing.JPanel;

public abstract class SelfDescribedReport<T, V> extends Report<T, V> {
  public SelfDescribedReport(boolean subscribe) {
    super(subscribe);
  }

  /**
   * Returns null when there is no commentary. The default getCommentary always returns null, so
   * only overriding subclasses get a pane.
   */
  protected JPanel getCommentaryPane() {
    Pair<String, String> commentary = getCommentary();
    if (commentary != null) {
      // The first text is the short hint and the second the long one, which may be null.
      JPanel hintPanel = DialogUtils.initHintPanel(commentary.first, commentary.second, null);
      hintPanel.setBorder(GuiUtil.createEmptyBorder(5));
      return hintPanel;
    }
    return null;
  }

  public Pair<String, String> getCommentary() {
    return null;
  }
}
