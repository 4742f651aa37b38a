/*
 * Base for message-driven exporters: the constructor keeps the domain model and the sending
 * dispatcher, then has the subclass subscribe on the other dispatcher.
 */
package com.drarator.aurora.filing.fileexport;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileExporter implements Subscriber {
	private static final Logger LOGGER = LoggerFactory.getLogger(FileExporter.class);
	
	protected Dispatcher _dispatcher;
	protected DomainModel _domainModel;
	
	public FileExporter(Dispatcher subscribeDispatcher, Dispatcher sendDispatcher, DomainModel facade) {
		LOGGER.info("initializing exporter");

		_domainModel = facade;
		_dispatcher = sendDispatcher;
		
		// Runs inside this constructor, before subclass constructors assign their own fields.
		subscribe(subscribeDispatcher); 
	}
	
	
	protected abstract void subscribe(Dispatcher dispatcher);
	
	
	@Override
	public abstract boolean receiveMsg(AuroraMessage msg);
}
