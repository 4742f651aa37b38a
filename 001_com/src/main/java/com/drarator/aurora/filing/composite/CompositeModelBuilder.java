package com.drarator.aurora.filing.composite;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.DomainModelReconstitutionHelper;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.parallel.SecondaryDomainModelManager;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.aurora.util.progress.ProgressEater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeModelBuilder
{
    public static final String TRIGGER_MSG = "TriggerCompositeBuildMsg";
    public static final String COMPLETION_MSG = "CompleteCompositeBuildMsg";
    public static final String FILE_LISTING_PARAM = "files";
    public static final String POST_GEN_ACTN_PARAM = "post gen action";
    public static final String COMPLETION_ACTION_PARAM = "completion action";
    public static final String COMPLETION_FILENAME = "end filename";
    public static final String SCHEDULE_BASED_ON_SINGLE_SHIP = "schedule based on single-ship models";

    protected CompositeModelAdditionHelper _helper;
	protected DomainModel _dataModel;
    protected ProgressEater _progressEater;
    protected boolean _schedBasedOnSingleShip = false;

    public static final String COMPOSITE_MODEL_PRE_SEND = "ModelPreSendMsg";

    public CompositeModelBuilder(DomainModel primaryModel, Dispatcher dispatcher)
    {
        _dataModel = primaryModel;
        _helper = new CompositeModelAdditionHelper(primaryModel, dispatcher);
        _progressEater = new ProgressEater(dispatcher);
        _progressEater.setActive(false);
        dispatcher.subscribe(new Messenger(), TRIGGER_MSG);

        // DEBUG!!
        dispatcher.subscribe(new Subscriber()
        {
            @Override
            public boolean receiveMsg(AuroraMessage msg)
            {
                System.out.println("Received model " + msg.getField(FileManager.FILENAME_PARAM) + " in preparation for composite model merge");
                return true;
            }
        }, COMPOSITE_MODEL_PRE_SEND);
    }

    /**
     * Method that "glues" multiple schedules together by importing each
     * of the models described in {@code files}.
     *
     * @param files load methods describing the files to be merged.  Must be in
     * the same order as {@code postGenerationActions}
     * if any elements are defined there.  Elements don't need to be defined for all
     * files listed; if an element is not defined for a given index, {@code null} should be passed
     * in the list at the equivalent location.
     * @param postGenerationActions Optional list of callback classes that will
     * be called after a file is merged.  {@code null} indicates that there are
     * no actions, although individual elements can be {@code null}
     * @param compositeAction Optional end-of-load action.  If non-{@code null},
     * it is performed once the composite has been finalized, unless an import
     * error was reported
     * @param endFileName Optional filename to assign to the resulting composite
     */
    protected void generateCompositeModel(List<SecondaryDomainModelManager.DomainLoadMethod> files, List<PostGenerationAction> postGenerationActions,
                                         CompleteCompositeAction compositeAction, String endFileName)
    {
        Map<Integer, Integer> progressBarConfig = new HashMap<Integer, Integer>();
        // Progress weights: the import phase takes 90 and finalizing takes 10.
        progressBarConfig.put(0, 90);
        progressBarConfig.put(1, 10);
        ProgressBarKeeper.barKeeper().createProgressBar("Generating Composite Model", progressBarConfig);

        // Import all of the files into the current schedule.  Note that we are building
        // from a CLEAN new schedule, so we do not need to worry about collision detection
        // (and not generating collisions when we wouldn't want them) as we would have to
        // if adding to an existing schedule
        importModels(files, postGenerationActions);

        // Tell the creation coordinator to sendAll to GUI
        ProgressBarKeeper.barKeeper().updateProgressBar(1, 5, true);
        // Must follow all imports: it restores layers, updates requiredBy, then flushes the
        // batched elements to the GUI.
        finalizeModel();

        // Finally, set the file name of the merged model to the filename if a non-null
        // filename was specified
        if (endFileName != null)
            setFilename(endFileName);

        // Fire any listeners that might be interested, unless there was an error reading
        // a model
        if (compositeAction != null &&  _helper.getImportErrorReport().length() == 0)
            compositeAction.performCompleteCompositeAction(MessagingFacade.coreDispatcher());

        _progressEater.setActive(false);
        ProgressBarKeeper.barKeeper().destroyProgressBar();
        MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage(COMPLETION_MSG));
        // Clears the accumulated elements so the next build does not resend them.
        _helper.reset();
    }

    protected void setFilename(String filename)
    {
        // We need to set the filename of the resultant composite to that of the end file
        // name if it was specified
        AuroraMessage setFilenameRequest = new AuroraMessage("set curr filename");
        setFilenameRequest.setField("filename", filename);
        setFilenameRequest.setField("io strategy", SelectedPreferences.IoStrategy.FILE);
        // The composite is marked read-only under the end filename.
        setFilenameRequest.setField("read_only", Boolean.TRUE);
        MessagingFacade.coreDispatcher().acceptMsg(setFilenameRequest);
    }

    protected void importModels(List<SecondaryDomainModelManager.DomainLoadMethod> files, List<PostGenerationAction> postGenerationActions)
    {
        // Errors are cleared once per build so the report covers every file in this build.
        _helper.resetErrorTracking();
        PostSingleImportAction postImportAction = getPostImportAction();
        // postGenerationActions, when non-null, is indexed in step with files, so it must be at
        // least as long as files.
        for (int ii=0; ii<files.size(); ii++)
        {
            System.out.println("Adding file " + (ii+1));

            // Generate the load method
            SecondaryDomainModelManager.DomainLoadMethod load = files.get(ii);

            // Use the helper to actually import all of the data
            _helper.importModelContent(load, postImportAction,
                    (postGenerationActions == null) ?  null : postGenerationActions.get(ii));
            // Progress is the fraction of files done, e.g. file 2 of 4 gives 50 on the first bar.
            double percentComplete = 1.0 *(ii+1) / files.size();
            percentComplete *= 100;

            ProgressBarKeeper.barKeeper().activate();
            ProgressBarKeeper.barKeeper().updateProgressBar(0, (int) Math.floor(percentComplete), true);
        }
        System.out.println("Completed composite load");
        ProgressBarKeeper.barKeeper().createProgressBar("Finalizing Composite", new HashMap<Integer, Integer>());

        // If there was an error with merging a model, notify
        // user of merge failure
        if (_helper.getImportErrorReport().length() > 0)
        {
            Map<String,Object> warningParams = new HashMap<String, Object>();
            warningParams.put("title", "Composite Build Failure");

            String warning = _helper.getImportErrorReport();
            // When the report mentions day baseline, advice on aligning day baselines is appended
            // to the message.
            if (warning.contains("day baseline")) {
                //Append helpful message for user
                warning += "\n" + "Please set the day baseline of the starting model and/or selected sub-models to be consistent in the Calendars tab, and try again.";
            }
            warningParams.put("message", warning);
            MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("ShowMessage", warningParams));
        }
    }

    protected void finalizeModel()
    {
        // Before we send our stuff on up the chain, restore the intermediate activity layers
        // stored in the model globals
        @SuppressWarnings("unchecked")
        List<IntermediateActivityLayerManager.LayerDefinition> layers = (List<IntermediateActivityLayerManager.LayerDefinition>) _dataModel.getGlobal("cluster layers");
        if (layers != null)
        {
            IntermediateActivityLayerManager layerMgr = IntermediateActivityLayerManager.getIntermediateActivityLayerManager();
            layerMgr.reset();

            // The layer manager is a singleton; it is reset before restoring so layers from an
            // earlier model do not linger.
            layerMgr.restoreState(layers, (SchedulingRuleActionHandler) _dataModel.getCurator().getActionHandler());
        }


        // set requiredBy
        DomainModel dom = _dataModel;
        // The cast assumes the primary model is a SchedulingDomainModel.
        DomainModelReconstitutionHelper reconHelper = ((SchedulingDomainModel) dom).getReconstitutionHelper();
        reconHelper.updateRequiredBy();

        // Send the data over
        _helper.getCreationCoordinator().sendAllElementsToGui();
	}

    protected PostSingleImportAction getPostImportAction()
    {
        // Default has no post-import action; subclasses may override to supply one.
        return null;
    }

    protected class Messenger implements Subscriber
    {
        // tell the helper to do the mergin'
        public boolean receiveMsg(AuroraMessage msg)
        {
            @SuppressWarnings("unchecked")
            List<Pair<SelectedPreferences.IoStrategy, String>> fileList = (List<Pair<SelectedPreferences.IoStrategy, String>> ) msg.getField(FILE_LISTING_PARAM);
            @SuppressWarnings("unchecked")
            List<PostGenerationAction> postGenerationActions =
                    (List<PostGenerationAction>) msg.getField(POST_GEN_ACTN_PARAM);

            List<SecondaryDomainModelManager.DomainLoadMethod> loadList = new ArrayList<SecondaryDomainModelManager.DomainLoadMethod>(fileList.size());
            CompleteCompositeAction completionAction = (CompleteCompositeAction) msg.getField(COMPLETION_ACTION_PARAM);
            List<PostGenerationAction> alignedActions = (postGenerationActions == null) ? null
                    : new ArrayList<PostGenerationAction>(fileList.size());
            for (int ii = 0; ii < fileList.size(); ii++)
            {
                Pair<SelectedPreferences.IoStrategy, String> file = fileList.get(ii);
                // a file entry can be null; such entries are skipped along with their action
                if (file != null)
                {
                    loadList.add(_helper.deriveLoadMethod(file.first, file.second));
                    if (alignedActions != null)
                        alignedActions.add(postGenerationActions.get(ii));
                }
            }

            String endFilename = (String) msg.getField(COMPLETION_FILENAME);
            // Defaults to false when the message omits the field.
            _schedBasedOnSingleShip = msg.getBooleanField(SCHEDULE_BASED_ON_SINGLE_SHIP, false);

            generateCompositeModel(loadList, alignedActions, completionAction, endFilename);

            return true;
        }
    }

    /**
     * Class designed to be used in the composite model generation
     * process as a callback to be fired after the elements of a single
     * imported model have been created in the composite model.  There should be
     * no need to do any actual updating -- reset is handled by the base
     * {@link CompositeModelBuilder}.
     */
    public static class PostGenerationAction
    {
        public void performPostGenerationAction
                (SchedulingDomainModel dataModel, DomainModel importSource,
                 Map<String, List<ModelElement>> newElements)
        {
        }
    }

    /**
     * Class designed to be used in the composite model generation
     * process as a callback to be fired after all schedules have been
     * merged in to the base schedule and the model has been finalized.
     * There should be
     * no need to do any actual updating -- reset is handled by the base
     * {@link CompositeModelBuilder}.
     */
    public static class CompleteCompositeAction
    {
        /**
         * Performs the required updates with the provided {@code Dispatcher}.
         * The {@link CompositeModelBuilder} sends its own completion
         * message after this action; other trigger messages may
         * be safely sent using this method.
         * @param dispatcher {@code Dispatcher} to which to send messages
         */
        public void performCompleteCompositeAction(Dispatcher dispatcher)
        {

        }
    }

    public static class PostSingleImportAction
    {
        public void performPostImportAction(DomainModel importedModel, DomainModel realModel)
        {

        }
    }

    public static class CompositePostSingleImportAction extends PostSingleImportAction
    {
        List<PostSingleImportAction> _actions = new ArrayList<PostSingleImportAction>();

        public void addAction(PostSingleImportAction action)
        {
            _actions.add(action);
        }

        public void performPostImportAction(DomainModel importedModel, DomainModel realModel)
        {
            // Actions run in the order they were added.
            for (PostSingleImportAction action : _actions)
                action.performPostImportAction(importedModel, realModel);
        }
    }

    /**
     * Standard action to send out a message upon completion of
     * composite importing.
     */
    public static class SendMessageCompleteCompositeAction extends CompleteCompositeAction
    {
        protected String _message;

        public SendMessageCompleteCompositeAction(String message)
        {
            _message = message;
        }

        @Override
        public void performCompleteCompositeAction(Dispatcher dispatcher)
        {
            dispatcher.acceptMsg(new AuroraMessage(_message));
        }
    }
}
