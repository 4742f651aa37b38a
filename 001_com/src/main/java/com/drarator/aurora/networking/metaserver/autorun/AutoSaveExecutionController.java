/*
 * Starts one auto-save client per category and drives it from the controller side.
 * startAutoExecClient resolves a model file from metaServer.ini and records it per category in
 * _catToFilenameMappings. That mapping is passed to the client as "-filename" when its command
 * line is built, and the first start of a category schedules a SaveBackupsTask that sends
 * "controllerSaveFile" over the client link. The client is then told to load the same file.
 */
package com.drarator.aurora.networking.metaserver.autorun;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Duration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoSaveExecutionController extends ExecutionController
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AutoSaveExecutionController.class);
    public static final String SAVE_FILE_MSG="controllerSaveFile";
    public static final String DONE_SAVING_FILE_MSG="clientDoneSavingFile";

	/**
	 * Keyed by category; a null category is a valid HashMap key and holds the auto_load_file case.
	 */
	protected Map<Object, String> _catToFilenameMappings = new HashMap<>();

    public AutoSaveExecutionController(ConfigObject config, String maxVmSize, Dispatcher guiDispatcher, MetaServer metaserver)
    {
    	super(config, maxVmSize,guiDispatcher,metaserver);
    }

    @Override
    protected Class<?> getAutomatedClientClass()
    {
    	return AutomatedClient.class;
    }

    @Override
    protected void schedulePeriodicTasks(JmsLink clientLink, Timer timer)
    {
    	super.schedulePeriodicTasks(clientLink, timer);
    }

	@Override
	protected void configureTimersForNewCategory(Object category, String modelName)
	{
		super.configureTimersForNewCategory(category, modelName);

		// modelName is the resolved load path from startAutoExecClient, so the periodic saves
		// overwrite the file the client loaded.
		SaveBackupsTask saveTask = createAutoSaveTask(_autoExecComm._vaiLink, category, modelName);

		//first save after ten minutes, then hourly
		_autoRunTimer.scheduleAtFixedRate(saveTask,
				Duration.minutes(10.0).toMillis(),
				Duration.hours(1.0).toMillis());
	}

	@Override
	protected void populateAutoExCommandList(List<String> commandList, String pathToConfigDir, Object category, int id)
	{
		super.populateAutoExCommandList(commandList, pathToConfigDir, category, id);

		// startAutoExecClient stores the mapping before calling startAutoClient, so a command list
		// built during that call finds the file; for an unmapped category a null value follows
		// "-filename".
		String filename = _catToFilenameMappings.get(category);
		commandList.add("-filename"); commandList.add(filename);
	}

	protected SaveBackupsTask createAutoSaveTask(JmsLink clientLink, Object category, String filename) {
		return new SaveBackupsTask(clientLink, category, filename); }
	
    /**
     * Sends a message named _msg carrying only a "category" field each time the timer fires.
     */
    protected class SendMessageToClient extends TimerTask
    {
        private JmsLink _clientLink;
        private String _msg;
        private Object _category;

        public SendMessageToClient(JmsLink clientLink, Object category, String msg)
        {
            _clientLink =clientLink;
            _msg=msg;
            _category =category;
        }

        @Override
        public void run() {
            _clientLink.sendOutgoingMessage(new AuroraMessage(_msg).setFields("category", _category)); }
    }

	/**
	 * Sends "controllerSaveFile" with "file" and "category" fields, which SaveSubscriber in
	 * AutoSaveAutomatedClient reads; sendMessage can be overridden to redirect it.
	 */
	public static class SaveBackupsTask extends TimerTask
	{
		private Object _category;
		private String _filename;
		protected JmsLink clientLink;

		public SaveBackupsTask(JmsLink clientLink, Object category, String filename)
		{
			this.clientLink = clientLink;
			this._category=category;
			this._filename=filename;
		}

		@Override
		public void run()
		{
			// With no filename the tick sends nothing.
			if (_filename != null) {
				sendMessage(
						new AuroraMessage(SAVE_FILE_MSG).setFields(
								"file", _filename).setFields(
								"category", _category));
			}
		}

		protected void sendMessage(AuroraMessage msg) { clientLink.sendOutgoingMessage(msg); }
	}

    @Override
    protected void startAutoExecClient(Object category, int id, boolean isFirstTime)
    {
	    String loadFile=null;
	    // Only the category-less client may use auto_load_file directly; categorised clients
	    // always build a path from the folder settings.
	    if (category==null) loadFile=_config.getFullPath("auto_load_file");

	    String categoryFileNameParam=category==null ? null : category+"_model";
	    // Example: category "East", "East_model" blank, trunk "model" gives filename
	    // "model_East.cmp", joined to auto_load_folder with a backslash; a non-blank "East_model"
	    // value is used as the filename instead.
	    if (category!=null || loadFile==null)
	    {
		    String path=_config.getFullPath("auto_load_folder");
		    String categoryFileName=categoryFileNameParam==null ? null : _config.getStringParam(categoryFileNameParam);
		    String basisName=_config.getStringParam("auto_load_file_trunk");
		    String filename=null;
		    if (categoryFileName!=null && !"".equals(categoryFileName.trim()))
			    filename=categoryFileName;
		    else
			if (basisName!=null)
			    filename=basisName +
					    (category==null ? "" :
					            ("_"+category.toString())) + ".cmp";

		    if (path!=null && filename!=null)
			    loadFile=path + "\\" + filename;
	    }

	    // No file means no client is started and no timers are set for this category.
	    if (loadFile==null) {
		    LOGGER.error("No `auto_load_file` or 'auto_load_folder' + 'auto_load_file_trunk' " +
				    (categoryFileNameParam!=null ? ("or '" + categoryFileNameParam + "'")
				    : "")
				    + " in metaServer.ini; cannot run auto updater.");
		    return;
	    }

	    LOGGER.info("Running auto updater with file {}", loadFile);
	    _catToFilenameMappings.put(category, loadFile);

	    startAutoClient(category,id);

	    // Timers are added only on the first start, so restarting a category does not stack up
	    // save tasks.
	    if (isFirstTime) configureTimersForNewCategory(category, loadFile);

	    // The load request goes to the connection registered for the category, after the client
	    // has been started.
	    _clientConnection.get(category).sendMessage(new AuroraMessage("loadFileMsg").setFields("file",
			    loadFile));
    }

}
