package com.drarator.aurora.networking.metaserver.autorun;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.gui.MetaServerGui;

/**
 * Meta-server that, when the auto_update parameter is true, creates an ExecutionController to
 * start and schedule auto-run sessions.
 */
public class SchedControllerMetaServer extends MetaServer {
    
    /** 
     * Boolean parameter on whether to "do" auto updating. When this parameter is 
     * true, this metaserver is a potential candidate for auto updates and
     * an execution controller is created.
     * 
     * By default, this param is not set.
     */
    public static final String PERFORM_AUTO_UPDATE_LOOP = 
        "auto_update";
    
    /**
     * Stays null when auto-updating is off; every use checks for null first.
     */
    protected ExecutionController _executionController = null;

    
    public ExecutionController getExecutionController() {
        return _executionController;
    }
    
    @Override
    protected MetaServerGui createMetaServerGui() {
        return new SchedControllerMetaServerGui(false);
    }

    @Override
    protected void initAdditionalComponents() {
        initExecutionController();    
    }
    
    @Override
    protected void shutdownAdditionalComponents() {
        if (_executionController != null) {
            _executionController.terminate();
        }
    }

    protected void initExecutionController() {
        Boolean autoUpdate = _config.getBooleanParam(
                PERFORM_AUTO_UPDATE_LOOP);
        // A parameter that is not set counts as false, so no controller is created.
        if (autoUpdate == null) {
            autoUpdate = false;
        }
        
        // the meta-server is set to remotely initiate updates
        if (autoUpdate) {
            // by default, use same max as this meta-server
            String jvmMax = getJvmMax();
            // if explicitly specified by user -- override
            if (_config.hasParam("auto_ex_JVM_Max")) {
                // An explicit auto_ex_JVM_Max replaces the value; without it a fixed "1150m" is
                // used, so the value from getJvmMax is always overwritten.
                jvmMax = (String) _config.getParam("auto_ex_JVM_Max");
            } else {
                // warn user
                System.out.println("WARNING: auto-setting auto-ex JVM Max to higher default");
                jvmMax = "1150m";
            }
            _executionController =
                createExecutionController(jvmMax, _dispatcher, this);
        }        
    }

    protected ExecutionController createExecutionController(
        String maxVmSize, 
        Dispatcher guiDispatcher,
        MetaServer metaserver) 
    {
        return new ExecutionController(
                _config, 
                maxVmSize,
                guiDispatcher,
                metaserver);
    }
    
    @Override
    /**
     * Tell controller that it can now send start up requests.
     */
    protected void notifyFirstLlhConnected() {
        // The controller is told it may send start-up requests only after the first client has
        // connected.
        super.notifyFirstLlhConnected();
        
        if (_executionController != null) {
            _executionController.setReadyForRequests(true);
        }
    }

    public static void main (String[] args) {
        SchedControllerMetaServer metaServer = new SchedControllerMetaServer();
        startMetaServer(metaServer, args);
    }

}
