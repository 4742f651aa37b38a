/*
 * Sends one message to the dispatcher and, when a reply type is known, waits for that reply and
 * returns it. Before sending, pending messages may be flushed, and every AbstractIdentifier in the
 * message is swapped for the concrete identifier held as a global value in the GUI data model. The
 * reply type comes from the constructor if one was given, otherwise from MessagingKnowledge by
 * message name. toString builds a short log line whose content depends on the message name prefix.
 */
package com.drarator.aurora.testframework.commands;

import com.google.common.base.Function;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.testframework.MessagingKnowledge;
import com.drarator.aurora.testframework.TestDefinition;
import com.drarator.aurora.testframework.TestExecutor;
import com.drarator.aurora.testframework.TestFrameworkCore;
import com.drarator.aurora.testframework.util.AbstractIdentifier;
import com.drarator.aurora.testframework.util.MessageConverter;
import com.drarator.aurora.testframework.util.MessageSearcher;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageCommand implements TestFrameworkCommand<AuroraMessage> {
	private static final Logger LOGGER = LoggerFactory.getLogger(MessageCommand.class);

	private final AuroraMessage _message;
	/**
	 * When null, the reply types are looked up from MessagingKnowledge at execute time.
	 */
	private String _replyMsgType;

	/**
	 * The bookend is looked-up automatically from {@link MessagingKnowledge}
	 */
	public MessageCommand(AuroraMessage message) {
		this(message, null);
	}

	/**
	 * The reply is defined here, regardless of {@link MessagingKnowledge}
	 */
	public MessageCommand(AuroraMessage message, String replyMsgType) {
		_message = message;
		_replyMsgType = replyMsgType;
	}

	public AuroraMessage getMessage() {
		return _message;
	}

	@Override
	public AuroraMessage execute(final TestFrameworkCore tester, final TestDefinition test, final TestExecutor executor) {
		// The flush comes before manipulateMessage, so abstract identifiers are resolved against
		// the data model only after the pending messages have been handled.
		if(MessagingKnowledge.needsFlush(_message.getMsgName()) || containsAbstractIdentifier(_message)) {
			tester.flushMessages();
		}

		//do any conversions here to the message
		final AuroraMessage msgCopy = manipulateMessage(_message);

		Collection<String> bookendMsgs;
		if (_replyMsgType != null) {
			bookendMsgs = Collections.singleton(_replyMsgType);
		}
		else {
			bookendMsgs = MessagingKnowledge.getBookend(msgCopy.getMsgName());
		}
		AuroraMessage reply = null;
		// With no bookend the message is just handed to the dispatcher and execute returns null,
		// so callers must not expect a reply here.
		if (bookendMsgs.isEmpty()) {
			tester.getDispatcher().acceptMsg(msgCopy);
		}
		else {
			MessageQueryHelper helper = new MessageQueryHelper(tester.getDispatcher(), bookendMsgs);
			helper.setTimeout(0L);
			reply = helper.sendMessage(msgCopy);
		}
		return reply;
	}

	/**
	 * Reports whether any value inside the message is an AbstractIdentifier, which is what forces
	 * the flush in execute.
	 */
	private boolean containsAbstractIdentifier(AuroraMessage message) {
		return new MessageSearcher(AbstractIdentifier.class).search(message);
	}

	/** will look over the message and convert abstract identifiers to concrete ones */
	protected AuroraMessage manipulateMessage(AuroraMessage original) {
		// Values that are AbstractIdentifiers are replaced by their concrete identifier, and every
		// other value passes through unchanged.
		MessageConverter converter = new MessageConverter(new Function<Object, Object>() {
			@Override
			public Object apply(Object input) {
				if (input instanceof AbstractIdentifier) {
					return getConcreteIdentifier((AbstractIdentifier) input);
				}
				return input;
			}
		});
		AuroraMessage msgCopy = (AuroraMessage) converter.convert(original);
		return msgCopy;
	}

	private Identifier getConcreteIdentifier(AbstractIdentifier input) {
		// The textual descriptor is the key for a global value in the GUI data model, and that
		// value is cast to Identifier.
		return (Identifier) GuiFacade.getGuiDataModel().getGlobalValue(input.getTextualDescriptor());
	}

	@Override
	public String toString() {
		String messageName = _message.getMsgName();
		StringBuilder builder = new StringBuilder();
		builder.append(messageName);

		// For example, a GuiCreate message whose slots hold name=Line1 prints as its message name
		// followed by " name=Line1".
		if (messageName.startsWith("GuiCreate")) {
			List<AttributeValue> slotsChanged = (List<AttributeValue>) _message.getField(EditRule.SLOTS_CHANGED_PROP);
			if (slotsChanged != null) {
				String name = getPropertyValue(slotsChanged, "name");
				if (name != null) {
					builder.append(" name=");
					builder.append(name);
				}
			}
		}
		else if (messageName.startsWith("GuiEdit")) {
			builder.append(" id=");
			Object id = _message.getField(EditRule.ID_PROP);
			builder.append(id);
			List<AttributeValue> slotsChanged = (List<AttributeValue>) _message.getField(EditRule.SLOTS_CHANGED_PROP);
			if (slotsChanged != null) {
				for (AttributeValue property : slotsChanged) {
					builder.append("\n");
					builder.append(property.getAttribute());
					builder.append("=");
					builder.append(String.valueOf((Object) property.getValue()));
				}
			}
		}
		else if (messageName.startsWith("GuiDestroy")) {
			Identifier id = (Identifier) _message.getField(EditRule.ID_PROP);
			builder.append(" id=");
			builder.append(id);
		}
		return builder.toString();
	}

	/**
	 * Returns the value of the first attribute whose name matches, or null when none does. The
	 * cast to T is unchecked, so a wrong type fails at the caller.
	 */
	private <T> T getPropertyValue(List<AttributeValue> properties, String name) {
		for (AttributeValue property : properties) {
			if (property.getAttribute().equals(name)) {
				return (T) property.getValue();
			}
		}
		return null;
	}
}
