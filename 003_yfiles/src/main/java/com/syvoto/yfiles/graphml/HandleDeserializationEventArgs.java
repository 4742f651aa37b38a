package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEventArgs;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.w3c.dom.Node;

/**
 * {@link IEventArgs} that represent a request by the parser to parse a specific xml element.
 * <p>
 * Parsed instances are
 * written into the {@link HandleDeserializationEventArgs#getResult()} property.
 * Setting a result via {@link HandleDeserializationEventArgs#setResult(Object)}
 * marks the event as handled.
 * </p>
 */
public final class HandleDeserializationEventArgs implements IEventArgs {
    public HandleDeserializationEventArgs(
            @Nonnull IParseContext context,
            @Nonnull Node xmlNode,
            @Nullable Class targetType) {
        setContext(context);
        setXmlNode(xmlNode);
        setTargetType(targetType);
    }

    private Class targetType;

    /**
     * Gets the target type.
     */
    @Nullable
    public final Class getTargetType() {
        return targetType;
    }

    private final void setTargetType(@Nullable Class value) {
        targetType = value;
    }

    private Object result;

    /**
     * Gets the resulting object which was parsed.
     */
    @Nullable
    public final Object getResult() {
        return result;
    }

    /**
     * Set the resulting object which was parsed and indicate that this object
     * was handled by this handler.
     */
    public final void setResult(@Nullable Object value) {
        // A null value is always accepted. A non-null value must be an instance of the target type
        // when one is given, otherwise IllegalArgumentException is thrown and the event stays
        // unhandled.
        if (getTargetType() != null &&
                (value != null && !getTargetType().isInstance(value))) {
            throw ExceptionHelper.createIllegalArgumentException("Value needs to be of type " + getTargetType(), "value");
        }
        result = value;
        // Any accepted result, null included, marks the event handled.
        setHandled(true);
    }

    private boolean handled;

    /**
     * Gets whether this event was already handled by another listener.
     */
    public final boolean isHandled() {
        return handled;
    }

    /**
     * This can also clear the flag, letting a listener pass handling on after setting a result.
     */
    public final void setHandled(boolean value) {
        handled = value;
    }

    private IParseContext context;

    /**
     * Gets a the {@link IParseContext} in which the current parse
     * operation is being executed.
     */
    @Nonnull
    public final IParseContext getContext() {
        return context;
    }

    private final void setContext(@Nonnull IParseContext value) {
        context = value;
    }

    private Node xmlNode;

    /**
     * Gets the xml node that should be parsed
     */
    @Nonnull
    public final Node getXmlNode() {
        return xmlNode;
    }

    private final void setXmlNode(@Nonnull Node value) {
        xmlNode = value;
    }
}
