package com.drarator.aurora.filing.fileimport;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.SchedulingDomainModel;

/**
 * This is a file importer that doesn't listen for messages, at least not
 * a priori. This is for any tools that are meant to work directly
 */
public abstract class DirectInvocationAbstractFileImporter extends AbstractFileImporter {
    /**
     * Always uses a tab delimiter.
     */
    public DirectInvocationAbstractFileImporter(Dispatcher dispatcher, SchedulingDomainModel domainModel) {
        super(dispatcher, domainModel);
    }
    
    /**
     * subclass wants to provide a public interface to the file import since
     * invocation will be direct and not tunneled via messages
     */
    @Override
    public void importFileInfo(String filename) {
        // Widens access to public so tools can call the import directly.
        super.importFileInfo(filename);
    }
    
    @Override
    protected void createMessenger(Dispatcher dispatcher) {
        _messenger = new NullMessenger(dispatcher);
    }
    
    public class NullMessenger extends FileImporterMessenger {
        public NullMessenger(Dispatcher dispatcher) {
            // The message name is never subscribed, so it is only a placeholder.
            super(dispatcher, "none");
        }
        
        @Override
        protected void subscribe() {
            /* intentionally null; we don't listen for automated import requests */
        }
    }
}
