/*
 * Builds a Swing panel where the user chooses how model names are mapped to data files: either one
 * file per model name, edited in a table panel, or one folder in which a file named after each
 * model is looked up. Two radio buttons write the chosen mode into a shared
 * DefineModelMappingsState. The panel listens to that state's definition-mode property, so the
 * radio selection and the visible card stay in step even when the mode is changed elsewhere. The
 * inner folder card listens to every property of the same state. Folder changes refresh its path
 * and status labels, while mapping and selected-step changes rebuild an HTML list showing which
 * models have a matching file.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.text.TextUtils;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.Provider;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.model.elements.properties.FiringOrderDefinition;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings({"unchecked", "ParameterCanBeLocal"})
public class DefineModelMappingsPanel extends JPanel implements PropertyChangeListener
{
    private static final String SHORT_HINT = "Define what file to use as a data source for each model name";

    // Contains <br> breaks, so it is HTML text; the constructor first passes it through
    // DialogUtils.enforceMaxWidthOnWrappableText with a width of 500 before handing it to the hint
    // panel.
    private static final String LONG_HINT = "This section allows you to define what file (cmp or database file) to use as the data source for a model of a given name." +
            "<br>Note that if you want to use different files for the same model (e.g. based on line number), you will need to request different model names" +
            " (e.g. Model 1A vs. Model 1B), and then map them to different files.";

    // Names under which each child of the CardLayout panel is registered; updateCardPanel picks
    // one of them from the state's definition mode.
    private static final String DEFINE_FILES_CARD = "DEFINE_FILES_CARD";
    private static final String DEFINE_FOLDER_CARD = "DEFINE_FOLDER_CARD";

    private static final long serialVersionUID = 1L;

    private JRadioButton _defineFilesRadio;
    private JRadioButton _defineFolderRadio;
    private JPanel _cardPanel;
    protected DefineModelMappingsTablePanel _tablePanel;

    // Shared with the table card and the folder card, so all three read and write one set of mode,
    // folder and mappings.
    private DefineModelMappingsState _defineModelMappingsState;

    public DefineModelMappingsPanel(DefineModelMappingsState defineModelMappingsState, FileActionHelper fileActionHelper, Provider<FiringOrderDefinition> firingOrderDefinitionProvider)
    {
        // The 5 pixel vertical gap separates the title, hint and radio block in NORTH from the
        // card panel in CENTER.
        super(new BorderLayout(0, 5));

        _defineModelMappingsState = defineModelMappingsState;

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JLabel titleLabel = new JLabel("Define Model Mappings");
        TextUtils.adjustFont(titleLabel, true, true);

        JPanel northPanel = new JPanel(new MigLayout("nogrid, insets 0"));
        northPanel.add(titleLabel, "wrap");

        String longHint = DialogUtils.enforceMaxWidthOnWrappableText(LONG_HINT, 500);
        JPanel hintPanel = DialogUtils.initHintPanel(SHORT_HINT, longHint, "Define Model Mappings");
        northPanel.add(hintPanel, "wrap");

        _defineFilesRadio = new JRadioButton("Define a file for each model name");
        _defineFolderRadio = new JRadioButton("Define a folder from which to load the models");

        // Selects the radio that matches the current mode before the item listeners are attached,
        // so this initial selection is not written back into the state.
        updateRadioButtons();

        // Grouping makes the radios mutually exclusive, so choosing one also fires a DESELECTED
        // event on the other; the listener ignores those.
        GuiUtil.createButtonGroup(_defineFilesRadio, _defineFolderRadio);

        // One listener serves both buttons and tells them apart by event source.
        DefinitionModeUpdater definitionModeUpdater = new DefinitionModeUpdater();
        for (JRadioButton radioButton : new JRadioButton[]{_defineFilesRadio, _defineFolderRadio})
        {
            radioButton.addItemListener(definitionModeUpdater);
            TextUtils.adjustFont(radioButton, true, false);
        }

        northPanel.add(_defineFilesRadio);
        northPanel.add(_defineFolderRadio);
        
        add(northPanel, BorderLayout.NORTH);

        _tablePanel = new DefineModelMappingsTablePanel(_defineModelMappingsState, firingOrderDefinitionProvider, fileActionHelper);

        // The folder card registers itself as a listener on the state inside its own constructor.
        DefineFolderPanel defineFolderPanel = new DefineFolderPanel(firingOrderDefinitionProvider);

        _cardPanel = new JPanel(new CardLayout());
        _cardPanel.add(_tablePanel, DEFINE_FILES_CARD);
        _cardPanel.add(defineFolderPanel, DEFINE_FOLDER_CARD);

        // Shows the card for the current mode before the panel is added, so the first display
        // already matches the state.
        updateCardPanel();

        add(_cardPanel);

        // Subscribes to mode changes only; folder, mapping and selected-step events are handled by
        // the folder card.
        _defineModelMappingsState.addPropertyChangeListener(DefineModelMappingsState.DEFINITION_MODE_PROPERTY, this);
    }

    // Runs after every mode change, including ones started by these radios. Selecting a radio that
    // is already selected fires no new selection event, so the round trip from radio to state and
    // back stops here.
    public void propertyChange(PropertyChangeEvent evt)
    {
        updateRadioButtons();
        updateCardPanel();
    }

    DefineModelMappingsTablePanel getTablePanel()
    {
        return _tablePanel;
    }

    // Any mode other than SPECIFY_MODEL_FILE_PAIRS selects the folder radio.
    private void updateRadioButtons()
    {
        boolean defineFiles = _defineModelMappingsState.getDefinitionMode() == DefineModelMappingsState.DefinitionMode.SPECIFY_MODEL_FILE_PAIRS;
        (defineFiles ? _defineFilesRadio : _defineFolderRadio).setSelected(true);
    }

    private void updateCardPanel()
    {
        boolean defineFiles = _defineModelMappingsState.getDefinitionMode() == DefineModelMappingsState.DefinitionMode.SPECIFY_MODEL_FILE_PAIRS;
        String card = defineFiles ? DEFINE_FILES_CARD : DEFINE_FOLDER_CARD;
        ((CardLayout)_cardPanel.getLayout()).show(_cardPanel, card);
    }

    // Wraps the message in a red span. Pass true when the result is a label's whole text, so Swing
    // treats it as HTML. Pass false when it becomes one line of a larger <html> block, as in
    // searchForFiles. Example: "X" with true gives <html><span color="#ee0000">X</span></html>.
    private static String addStyleToErrorMessage(String message, boolean addHtmlTags)
    {
        String html = String.format("<span color=\"#ee0000\">%s</span>", message);
        if (addHtmlTags)
            html = String.format("<html>%s</html>", html);
        return html;
    }

    // Ignores DESELECTED events. Any source other than the files radio maps to SPECIFY_FOLDER.
    private class DefinitionModeUpdater implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                DefineModelMappingsState.DefinitionMode definitionMode =
                        e.getSource() == _defineFilesRadio ?
                        DefineModelMappingsState.DefinitionMode.SPECIFY_MODEL_FILE_PAIRS :
                                DefineModelMappingsState.DefinitionMode.SPECIFY_FOLDER;

                _defineModelMappingsState.setDefinitionMode(definitionMode);
            }
        }
    }

    // The folder card shows the chosen folder, a status line, a chooser button, a refresh button
    // and a scrollable HTML list of match results, all stacked in one column. It reads and writes
    // the outer panel's state directly.
    private class DefineFolderPanel extends JPanel implements PropertyChangeListener
    {
        private static final long serialVersionUID = 1L;

        private Provider<FiringOrderDefinition> _firingOrderDefinitionProvider;
        private JLabel _folderDisplay;
        private JFileChooser _fileChooser;
        private JLabel _folderStatusDisplay;
        private JLabel _matchingFilesDisplay;

        /**
         * Four rows: folder label plus chooser button, status, refresh button, and a last row that
         * grows to hold the scrollable match list.
         */
        private DefineFolderPanel(Provider<FiringOrderDefinition> firingOrderDefinitionProvider)
        {
            // set up layout

            super(new MigLayout("fill, nogrid", "", "[][][][grow]"));

            _firingOrderDefinitionProvider = firingOrderDefinitionProvider;

            // create controls

            _folderDisplay = new JLabel();
            _folderDisplay.setBorder(BorderFactory.createLineBorder(Color.gray));
            // Each display is filled from the current state before the listener is registered, so
            // a state restored beforehand shows up immediately.
            updateFolderDisplay();

            _fileChooser = new JFileChooser();
            // Restricts selection to directories, because updateModelMappings resolves model names
            // as entries inside the chosen folder.
            _fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            _folderStatusDisplay = new JLabel();
            updateFolderStatusDisplay();

            _matchingFilesDisplay = new JLabel();
            // Top alignment keeps a short result list at the top of the scroll pane instead of
            // centred.
            _matchingFilesDisplay.setVerticalAlignment(JLabel.TOP);
            _matchingFilesDisplay.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            updateMatchingFilesDisplay();

            // build panel

            add(_folderDisplay, "grow");
            add(new JButton(new ShowFileChooserAction()), "wrap");
            add(_folderStatusDisplay, "wrap");
            add(new JButton(new RefreshAction()), "wrap");
            add(new JScrollPane(_matchingFilesDisplay), "grow");

            // Runs after the controls are added, so that they are among the children whose fonts
            // are adjusted.
            TextUtils.adjustFontOfPanelChildren(this, true, false);

            // listen for changes

            _defineModelMappingsState.addPropertyChangeListener(this);
        }

        /**
         * Registered for every property of the state, so the switch filters; definition-mode
         * events fall through to the default case.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            String propertyName = evt.getPropertyName();
            switch (propertyName)
            {
                case DefineModelMappingsState.FOLDER_PROPERTY:
                    updateFolderDisplay();
                    updateFolderStatusDisplay();
                    break;

                // Both properties rebuild the list, because each line depends on the mapping's
                // file and on whether its model is used by a selected step.
                case DefineModelMappingsState.MODELS_FOR_SELECTED_STEPS_PROPERTY:
                case DefineModelMappingsState.MODEL_MAPPINGS_PROPERTY:
                    updateMatchingFilesDisplay();
                    break;

                default:
                    // do nothing
            }
        }

        private void updateFolderDisplay()
        {
            File folder = _defineModelMappingsState.getFolder();
            // A null folder clears the label instead of showing text.
            _folderDisplay.setText(folder != null ? folder.getAbsolutePath() : null);
        }

        /**
         * A null folder and a missing path each get a red HTML message. An existing path gets
         * null, which clears any earlier message.
         */
        private void updateFolderStatusDisplay()
        {
            String text;
            File folder = _defineModelMappingsState.getFolder();
            if (folder == null)
                text = addStyleToErrorMessage("Please select a folder", true);
            else if (!folder.exists())
                text = addStyleToErrorMessage("The folder does not exist", true);
            else
                text = null;
            _folderStatusDisplay.setText(text);
        }

        /**
         * Never returns null: a missing firing order definition, or a null result from
         * DialogUtils.getModels, yields an empty mutable set. Callers can therefore call isEmpty
         * and iterate without checks.
         */
        private Set<String> getModels()
        {
            Set<String> modelSet = null;
            FiringOrderDefinition firingOrderDefinition = _firingOrderDefinitionProvider.get();
            if (firingOrderDefinition != null)
                modelSet = DialogUtils.getModels(firingOrderDefinition);
            if (modelSet == null)
                modelSet = Sets.newHashSet();
            return modelSet;
        }

        private class ShowFileChooserAction extends AbstractAction
        {
            private static final long serialVersionUID = 1L;

            private ShowFileChooserAction()
            {
                super("Choose folder...");
            }

            /**
             * With at least one model, the chooser opens over the clicked button; cancelling
             * leaves the state untouched.
             */
            public void actionPerformed(ActionEvent e)
            {
                // if there are no models, display warning

                Set<String> modelSet = getModels();
                if (!modelSet.isEmpty())
                {
                    // show the file chooser

                    int result = _fileChooser.showOpenDialog((Component)e.getSource());
                    if (result == JFileChooser.APPROVE_OPTION)
                    {
                        File folder = _fileChooser.getSelectedFile();
                        // The folder is stored before the rebuild because updateModelMappings
                        // reads the folder back from the state.
                        _defineModelMappingsState.setFolder(folder);
                        updateModelMappings();
                    }
                }
                else
                {
                    Window window = SwingUtilities.getWindowAncestor((Component)e.getSource());
                    String message = "There are no models to map.";
                    String title = null;
                    JOptionPane.showMessageDialog(window, message, title, JOptionPane.WARNING_MESSAGE);
                    // The model set is empty here, so the rebuild only clears the mappings. If any
                    // existed, that fires a mapping event and the list then shows "There are no
                    // models to map."
                    updateModelMappings();
                }
            }
        }

        private class RefreshAction extends AbstractAction
        {
            private static final long serialVersionUID = 1L;

            private RefreshAction()
            {
                super("Refresh");
            }

            /**
             * Rescans the current folder for the current model names, picking up files added or
             * removed on disk since the last scan without changing the folder.
             */
            public void actionPerformed(ActionEvent e)
            {
                updateModelMappings();
            }
        }

        /**
         * Replaces all mappings with one per model name. Each clear or add fires its own
         * MODEL_MAPPINGS_PROPERTY event, so the match list is redrawn once for the clear and once
         * per added model.
         */
        private void updateModelMappings()
        {
            _defineModelMappingsState.clearModelMappings();

            Set<String> modelSet = getModels();

            // if the folder is not set, create model mappings with null files, and return

            File folder = _defineModelMappingsState.getFolder();
            if (folder == null)
            {
                for (String model : modelSet)
                {
                    _defineModelMappingsState.addModelMapping(new DefineModelMappingsState.ModelMapping(model, null));
                }
                return;
            }

            // create model mappings

            for (String model : modelSet)
            {
                // The model name is used unchanged as a relative file name in the folder, with no
                // extension added: folder /data and model "Model 1A" give /data/Model 1A.
                Path filePath = Paths.get(folder.toURI()).resolve(model);
                // Only an existing entry that is not a directory counts as found; it is recorded
                // as a FILE strategy with its absolute path.
                if (Files.exists(filePath) && !Files.isDirectory(filePath))
                {
                    DefineModelMappingsState.ModelMapping modelMapping = new DefineModelMappingsState.ModelMapping(model, new Pair<>(SelectedPreferences.IoStrategy.FILE, filePath.toFile().getAbsolutePath()));
                    _defineModelMappingsState.addModelMapping(modelMapping);
                }
                else
                {
                    // A null file info is reported by searchForFiles as "File not found" and
                    // counted as unmapped by getModelsWithNoMapping.
                    _defineModelMappingsState.addModelMapping(new DefineModelMappingsState.ModelMapping(model, null));
                }
            }
        }

        /**
         * An empty mapping list shows the plain no-models text. Otherwise the lines are split by
         * whether each model is used by a selected step.
         */
        private void updateMatchingFilesDisplay()
        {
            if (_defineModelMappingsState.getModelMappings().isEmpty())
            {
                _matchingFilesDisplay.setText("There are no models to map.");
            }
            else
            {
                List<String> matchResultsSelected = Lists.newArrayList();
                List<String> matchResultsUnselected = Lists.newArrayList();
                searchForFiles(matchResultsSelected, matchResultsUnselected);
                _matchingFilesDisplay.setText(getFileSearchResultsText(matchResultsSelected, matchResultsUnselected));
            }
        }

        /**
         * Fills the two out-lists in mapping order. A model counts as selected when the state's
         * set of models for selected steps contains it. Not-found lines get red styling without
         * <html> tags, because getFileSearchResultsText wraps the whole list in one.
         */
        private void searchForFiles(List<String> matchResultsSelected, List<String> matchResultsUnselected)
        {
            for (DefineModelMappingsState.ModelMapping modelMapping : _defineModelMappingsState.getModelMappings())
            {
                String model = modelMapping.getModel();
                boolean modelIsSelected = _defineModelMappingsState.getModelsForSelectedSteps().contains(model);
                List<String> matchResults = modelIsSelected ? matchResultsSelected : matchResultsUnselected;
                if (modelMapping.getFileInfo() != null)
                {
                    matchResults.add(String.format("%s: File found", model));
                }
                else
                {
                    matchResults.add(addStyleToErrorMessage(String.format("%s: File not found", model), false));
                }
            }
        }

        /**
         * Selected lines come first, each prefixed "- " and joined by <br>. Unselected lines
         * follow under a heading, but only if there are any, and preceded by a blank line only
         * when selected lines exist. Example: selected ["A: File found"] and an unselected B whose
         * file was not found give <html>- A: File found<br><br>The following models...:<br>- <span
         * ...>B: File not found</span></html>.
         */
        private String getFileSearchResultsText(List<String> matchResultsSelected, List<String> matchResultsUnselected)
        {
            StringBuilder sb = new StringBuilder();

            sb.append("<html>");

            Function<String, String> fn =  new Function<String, String>()
            {
                public String apply(String model)
                {
                    return String.format("- %s", model);
                }
            };

            sb.append(Joiner.on("<br>").join(Lists.transform(matchResultsSelected, fn)));
            if (!matchResultsUnselected.isEmpty())
            {
                if (!matchResultsSelected.isEmpty())
                    sb.append("<br><br>");
                sb.append("The following models are not defined, but they are not used by any selected steps:<br>");
                sb.append(Joiner.on("<br>").join(Lists.transform(matchResultsUnselected, fn)));
            }

            sb.append("</html>");

            return sb.toString();
        }
    }
}
