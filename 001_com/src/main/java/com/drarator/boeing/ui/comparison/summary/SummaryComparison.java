/*
 * Shows the file information of the current model beside that of a comparison model, loaded from a
 * file or from the database depending on the I/O strategy. Buttons close the dialog and pass the
 * comparison name and strategy to the detailed or the snapshot comparison listener. The
 * constructor stores its inputs, loads the comparison info, and only then builds the panels, since
 * the right-hand panel displays that info. showDialog places the component in a dialog; until it
 * runs, the buttons have no dialog to close.
 */
package com.drarator.boeing.ui.comparison.summary;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.domain.temporal.gui.IdDomainMenuBar.ComparisonListener;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.filedialog.FileInfoLoader;
import com.drarator.aurora.ui.view.filedialog.FileInfoPanel;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SummaryComparison extends JComponent {
   private static final Logger LOGGER = LoggerFactory.getLogger(SummaryComparison.class);

   private String comparisonName;
   private FileInfo comparisonInfo;
   private final FileInfo currentInfo;
   private final IoStrategy comparisonStrategy;
   private final ComparisonListener snapshotComparisonListener;
   private final ComparisonListener detailedComparisonListener;
   /**
    * Null until showDialog runs; each button checks it before disposing.
    */
   private JDialog dialog;
   /** Stores bounds of last displayed dialog between dialog invocations */
   private static final Rectangle savedDialogBounds = new Rectangle();

   public SummaryComparison(SchedulingGuiDataModel dataModel, DatabaseInterfaceDelegator dbInterface,
         String fileName, IoStrategy strategy,
         ComparisonListener detailedComparisonListener, ComparisonListener snapshotComparisonListener) {
      this.currentInfo = dataModel.getFileInfo();
      this.comparisonName = fileName;
      this.comparisonStrategy = strategy;
      this.detailedComparisonListener = detailedComparisonListener;
      this.snapshotComparisonListener = snapshotComparisonListener;
      // Runs after the name and strategy are stored, because it reads both, and before init, which
      // displays the loaded info.
      loadComparisonFileInfo(dbInterface);
      init();
   }

   public void showDialog() {
      dialog = new PositionMemoryDialog(GuiFacade.getGui(), "File Summary Comparison", false, 400, 300,
            savedDialogBounds);
      dialog.setContentPane(this);
      dialog.pack();
      dialog.setVisible(true);
   }

   private void loadComparisonFileInfo(DatabaseInterfaceDelegator databaseInterface) {
      if (comparisonStrategy.equals(IoStrategy.FILE)) {

         // The extension is applied to comparisonName itself, so the title label and both
         // listeners later receive the extended name.
         comparisonName = FileManager.setExtension(comparisonName, FileManager.EXT);

         comparisonInfo = FileInfoLoader.loadFileInfo(comparisonName);

      } else {
         try {
            comparisonInfo = databaseInterface.getModelInfoForName(comparisonName);
         } catch (Exception e) {
            // On a database failure comparisonInfo stays unset; the error is reported to the user
            // and logged, and the panel is still built.
            databaseInterface.recordAndDisplayDatabaseError(e);
            LOGGER.error("Unexpected exception", e);
         }
      }
   }

   private void init() {
      setLayout(new BorderLayout());
      add(getComparisonPanel(), BorderLayout.CENTER);
      add(getButtonPanel(), BorderLayout.SOUTH);
   }

   private JComponent getComparisonPanel() {
      final FileInfoPanel leftInfo = new FileInfoPanel(false);
      FileInfoPanel rightInfo = new FileInfoPanel(false);
      leftInfo.setInfo(currentInfo);
      rightInfo.setInfo(comparisonInfo);
      // Takes the text after the last separator of either kind, so a name like dir\sub/plan
      // becomes plan; a name with no separator is shown whole.
      int lastIndex = Math.max(comparisonName.lastIndexOf('\\'), comparisonName.lastIndexOf('/'));
      String shortComparisonName = comparisonName;
      if (lastIndex != -1) {
         shortComparisonName = comparisonName.substring(lastIndex + 1);
      }
      // The left title comes from the scheduling file manager's current filename, not from
      // currentInfo.
      JLabel leftLabel = createTitleLabel(("Current: ") + SchedulingFileManager.getCurrentFilename());
      JLabel rightLabel = createTitleLabel(("Comparison: ") + shortComparisonName);
      JPanel leftPanel = new JPanel(new BorderLayout());
      JPanel rightPanel = new JPanel(new BorderLayout());
      leftPanel.add(leftLabel, BorderLayout.NORTH);
      leftPanel.add(leftInfo, BorderLayout.CENTER);
      rightPanel.add(rightLabel, BorderLayout.NORTH);
      rightPanel.add(rightInfo, BorderLayout.CENTER);
      Box centerBox = Box.createHorizontalBox();
      centerBox.add(leftPanel);
      centerBox.add(rightPanel);
      return centerBox;
   }

   private JComponent getButtonPanel() {
      JPanel buttonPanel = new JPanel();
      JButton detailButton = new JButton("Run Detail");
      detailButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent ev) {
            // Closes the dialog before handing off, so the detailed comparison starts without this
            // summary still open.
            if (dialog != null) {
               dialog.dispose();
            }
            detailedComparisonListener.compare(comparisonName, comparisonStrategy);
         }
      });
      JButton snapshotButton = new JButton("Run Snapshot");
      snapshotButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent ev) {
            if (dialog != null) {
               dialog.dispose();
            }
            snapshotComparisonListener.compare(comparisonName, comparisonStrategy);
         }
      });
      JButton closeButton = new JButton("Close");
      closeButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent ev) {
            if (dialog != null) {
               dialog.dispose();
            }
         }
      });
      buttonPanel.add(detailButton);
      buttonPanel.add(snapshotButton);
      buttonPanel.add(closeButton);
      return buttonPanel;
   }

   private JLabel createTitleLabel(String text) {
      JLabel label = new JLabel();
      // Uses the look-and-feel's titled-border title color when one is defined and otherwise keeps
      // the label's default color; the bold font is derived from the label's own default font.
      Color color = UIManager.getColor("TitledBorder.titleColor");
      if (color != null) {
         label.setForeground(color);
      }
      Font boldFont = label.getFont().deriveFont(Font.BOLD);
      label.setFont(boldFont);
      label.setText(text);
      return label;
   }
}
