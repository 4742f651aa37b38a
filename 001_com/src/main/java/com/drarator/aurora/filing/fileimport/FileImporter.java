package com.drarator.aurora.filing.fileimport;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * parent to any tool that wants to hook into our messaging framework, procure
 * import information from a file, and produce the relevant domain objects
 */
public abstract class FileImporter implements Subscriber {
    /**
     * Subclasses choose their subscription in subscribe; it runs from this constructor, before
     * subclass fields are initialised.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(FileImporter.class);
    
	protected Dispatcher _dispatcher;
	protected DomainModel _domainModel;

    public FileImporter(Dispatcher subscribeDispatcher, Dispatcher sendDispatcher, DomainModel facade) {
        LOGGER.info("initializing importer");
        
        _domainModel = facade;
        _dispatcher = sendDispatcher;
        // Listening and sending can go through separate dispatchers.
        subscribe(subscribeDispatcher);
    }
    
    /**
     * handles messages requesting an import
     */
    @Override
    public abstract boolean receiveMsg(AuroraMessage msg);

	protected abstract void subscribe(Dispatcher dispatcher);
}
