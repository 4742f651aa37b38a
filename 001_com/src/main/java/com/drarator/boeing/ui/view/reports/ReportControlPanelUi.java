/*
 * Builds and shows a modeless dialog listing every report held in a shared, lazily created
 * registry, one grid row per report: name, short explanation, a long-explanation help button and a
 * run button. showReportControlPanel first groups ReportRowUi wrappers by category. Then, for each
 * category in _categories that has reports, it adds a header row and the report rows sorted by
 * name to a four-column MigLayout panel. Each cell is wrapped in a bordered subpanel so the cells
 * form a grid. Reports must be registered through getReportRegistry before the panel opens, since
 * rows are built from the registry's contents at that moment.
 */
package com.drarator.boeing.ui.view.reports;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.drarator.aurora.ui.view.DialogBuilder;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.reports.SelfDescribedReport;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.ui.view.actions.ReportMessageDispatchAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ReportControlPanelUi
    {
    /**
     * addColumnHeaders wraps each header in <html>, so <br> splits it over two lines; the four
     * entries must match the four components of every report row, because the layout wraps after
     * COLUMN_HEADERS.length cells.
     */
    private static final String[] COLUMN_HEADERS = new String[] { "Name", "Short Explanation", "Long<br>Explanation", "Run<br>Report" };


    /**
     * Creates the shared registry on first call; synchronized so two threads calling first cannot
     * each create one.
     */
    public static synchronized ReportRegistry getReportRegistry()
        {
        if (_reportRegistry == null)
            _reportRegistry = new ReportRegistry();

        return _reportRegistry;
        }


    /**
     * Sets which categories are shown and in what order; rows filed under a key missing from this
     * array are never displayed. buildReportRowUiMap files every report under "Uncategorized", the
     * only entry here.
     */
    private String[] _categories = new String[] { "Uncategorized" };


    public ReportControlPanelUi()
        {
        }


    public void showReportControlPanel()
        {
        Multimap<String,ReportRowUi> reportRowUiMap = buildReportRowUiMap();

        // With wrap 4, MigLayout starts a new row after every fourth cell, so each header and
        // report row fills one grid row; the column spec fixes the second column, the short
        // explanation, at 540 pixels.
        String layoutConstraints = String.format( "wrap %s, gap 0", COLUMN_HEADERS.length );
        JPanel panel = new JPanel( new MigLayout( layoutConstraints, "[][540][][]" ) );

        for (int i = 0; i < _categories.length; i++)
            {
            String category = _categories[i];
            Collection<ReportRowUi> reports = reportRowUiMap.get( category );

            // Empty categories are skipped so no header appears without rows; the header is
            // repeated before each shown category.
            if ((reports != null) && !reports.isEmpty())
                {
                addColumnHeaders( panel );
                addReportRows( reportRowUiMap, panel, category );
                }
            }

        createAndShowDialog( panel );
        }


    /**
     * Each registered report becomes one ReportRowUi, so a report registered twice yields two
     * rows; the registration order kept here is later replaced by a sort on name.
     */
    private Multimap<String,ReportRowUi> buildReportRowUiMap()
        {
        Multimap<String,ReportRowUi> reportRowUiMap = ArrayListMultimap.create();
        for (SelfDescribedReport<?,?> report : getReportRegistry()._reports)
            {
            String category = null;
            category = "Uncategorized";

            reportRowUiMap.put( category, new ReportRowUi( report ) );
            }

        return reportRowUiMap;
        }


    /**
     * Adds a bold, capitalized label spanning the whole row; the first category (i == 0) gets no
     * top gap and later ones get 10, so i = 2 gives the constraint "span, gap 0 0 10 5".
     */
    private void addCategoryLabel(JPanel panel, int i, String category)
        {
        category = GuiUtil.capitalizeFirstOfEachWord( category );
        JLabel categoryLabel = new JLabel( category );
        categoryLabel.setFont( categoryLabel.getFont().deriveFont( Font.BOLD ).deriveFont( 12f ) );

        int gaptop = (i > 0) ? 10 : 0;
        String gap = String.format( "gap 0 0 %s 5", gaptop );
        panel.add( categoryLabel, "span, " + gap );
        }


    private void addColumnHeaders(JPanel panel)
        {
        for (int j = 0; j < COLUMN_HEADERS.length; j++)
            {
            String labelHtml = String.format( "<html>%s</html>", COLUMN_HEADERS[j] );
            boolean isFirstColumn = (j == 0);

            panel.add( createSubpanel( new JLabel( labelHtml ), true, isFirstColumn ), "grow" );
            }
        }


    private void addReportRows(Multimap<String,ReportRowUi> reportRowUiMap, JPanel panel, String category)
        {
        // Copies the multimap view into a list so it can be sorted; rows then appear
        // alphabetically by report name.
        List<ReportRowUi> reportRowUiList = new ArrayList<>( reportRowUiMap.get( category ) );
        Function<ReportRowUi,String> reportNameFn = (rrUI -> rrUI._report.getReportName());
        reportRowUiList.sort( Comparator.comparing( reportNameFn ));

        for (ReportRowUi reportRowUi : reportRowUiList)
            {
            List<JComponent> rowComponents = reportRowUi.getReportRowComponents();
            for (int j = 0; j < rowComponents.size(); j++)
                {
                boolean isFirstColumn = (j == 0);
                panel.add( createSubpanel( rowComponents.get( j ), false, isFirstColumn), "grow" );
                }
            }
        }


    /**
     * Modeless, so the main window stays usable while the panel is open; disposed on close, so
     * each showReportControlPanel call builds a fresh dialog.
     */
    private void createAndShowDialog(JPanel panel)
        {
        String title = "Report Control Panel";
        JDialog dialog =
            new DialogBuilder( new JScrollPane( panel ) ).setTitle( title ).
                setModalityType( Dialog.ModalityType.MODELESS ).setOkButtonText( "Close" ).setContentBorder( null ).build();
        dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
        dialog.setSize( dialog.getWidth(), dialog.getHeight() + 12 );
        dialog.setLocationRelativeTo( dialog.getOwner() );
        dialog.setVisible( true );
        }


    private JPanel createSubpanel(JComponent component, boolean isHeader, boolean isFirstColumn)
        {
        JPanel subpanel = new JPanel( new MigLayout("insets 5, aligny center" ) );

        if (isHeader)
            subpanel.setBackground( Color.lightGray );

        // Each cell draws only its bottom and right edges, plus a left edge in the first column
        // and a top edge in the header row, so neighbouring cells never double a line: a header's
        // first cell gets top 1, left 1, bottom 1, right 1, while a body cell in column three gets
        // 0, 0, 1, 1.
        int borderLeft = (isFirstColumn != false) ? 1 : 0;
        int borderRight = 1;
        int borderTop = (isHeader != false) ? 1 : 0;
        int borderBottom = 1;
        subpanel.setBorder( BorderFactory.createMatteBorder( borderTop, borderLeft, borderBottom, borderRight, Color.gray ) );
        subpanel.add( component );
        return subpanel;
        }


    public static class ReportRegistry
        {
        /**
         * Reports in registration order; the panel reads this list directly and sorts a copy by
         * name for display.
         */
        private List<SelfDescribedReport<?,?>> _reports = Lists.newArrayList();


        public void registerReport(SelfDescribedReport<?,?> report)
            {
            _reports.add( report );
            }


        public void clear()
            {
            _reports.clear();
            }
        }


    /**
     * Adapts one report to the four cells of a grid row; new components are created on each
     * getReportRowComponents call, in the same order as COLUMN_HEADERS.
     */
    private class ReportRowUi
        {
        private SelfDescribedReport<?,?> _report;


        private ReportRowUi(SelfDescribedReport<?, ?> report)
            {
            _report = report;
            }


        private List<JComponent> getReportRowComponents()
            {
            return Arrays.asList( getNameLabel(), getShortExplanationLabel(), getLongExplanationComponent(), getRunReportButton() );
            }


        private JLabel getNameLabel()
            {
            JLabel label = new JLabel( _report.getReportName() );
            label.setFont( label.getFont().deriveFont( Font.BOLD ) );
            return label;
            }


        private JLabel getShortExplanationLabel()
            {
            // Left empty when there is no commentary or no short text, so the row still has four
            // cells; the <html> wrapper renders markup such as <br> and lets the label wrap.
            JLabel label = new JLabel();

            Pair<String,String> commentary = _report.getCommentary();
            String shortExplanation = (commentary != null) ? commentary.first : null;
            if (shortExplanation != null)
                label.setText( String.format( "<html>%s</html>", shortExplanation ) );

            return label;
            }


        private JComponent getLongExplanationComponent()
            {
            Pair<String,String> commentary = _report.getCommentary();
            String longExplanation = (commentary != null) ? commentary.second : null;
            // Without long text an empty label fills the cell, keeping every row at four cells so
            // the wrap stays aligned with the headers.
            if (longExplanation != null)
                {
                JButton button = new JButton( new ShowLongExplanationAction( longExplanation ) );
                button.setToolTipText( longExplanation );

                return button;
                }
            else
                return new JLabel();
            }


        private JButton getRunReportButton()
            {
            // The action receives only the report name, not the report object.
            ReportMessageDispatchAction dispatchAction = new ReportMessageDispatchAction( _report.getReportName() );

            Icon icon = new ImageIcon( ReportControlPanelUi.class.getResource( "media_play.png" ) );
            dispatchAction.putValue( Action.SMALL_ICON, icon );

            return new JButton( dispatchAction );
            }
        }


    private class ShowLongExplanationAction extends AbstractAction
        {
        private static final long serialVersionUID = 1L;

        private String _longExplanation;


        /**
         * No name, only the help icon, so the button shows just the icon; the full text also
         * appears as its tooltip.
         */
        private ShowLongExplanationAction(String longExplanation)
            {
            super( null, GuiUtil.HELP_ICON );
            _longExplanation = longExplanation;
            }


        @Override public void actionPerformed(ActionEvent e)
            {
            // Parents the message to the window holding the clicked button, so it is placed over
            // the control panel.
            Window parent = SwingUtilities.getWindowAncestor( (Component)e.getSource() );
            JOptionPane.showMessageDialog( parent, _longExplanation, null, JOptionPane.INFORMATION_MESSAGE );
            }
        }


    private static ReportRegistry _reportRegistry;
    }
