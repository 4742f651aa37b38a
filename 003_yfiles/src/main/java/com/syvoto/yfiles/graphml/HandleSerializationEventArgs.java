package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventArgs;

import java.lang.reflect.Type;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * EventArgs that represent the request to serialize a particular object
 * </p>
 * <p>
 * Listeners added to the <code>HandleSerialization</code> event of the
 * <code>GraphMLWriter</code> receive these arguments and set
 * {@link #setHandled(boolean)} once they have serialized the item.
 * </p>
 */
public final class HandleSerializationEventArgs implements IEventArgs {
    public HandleSerializationEventArgs(@Nonnull IWriteContext context,
                                        @Nullable Object item) {
        // The cast picks the three-argument constructor, so the source type is null.
        this(context, item, (Class)null);
    }

    public HandleSerializationEventArgs(@Nonnull IWriteContext context,
                                        @Nullable Object item,
                                        @Nullable Type sourceType) {
        setContext(context);
        setItem(item);
        setSourceType(sourceType);
    }

    /**
     *
     * The object that should be serialized.
     */
    private Object item;

    /**
     *
     * Gets the object that should be serialized.
     */
    @Nullable
    public final Object getItem() {
        return item;
    }

    private final void setItem(@Nullable Object value) {
        item = value;
    }

    /**
     * Type of the item.
     */
    private Type sourceType;

    /**
     *
     * Type of the item.
     */
    @Nullable
    public final Type getSourceType() {
        return sourceType;
    }

    private final void setSourceType(@Nullable Type value) {
        sourceType = value;
    }

    private boolean handled;

    /**
     * Gets whether this event was handled by another listener.
     */
    public final boolean isHandled() {
        return handled;
    }

    public final void setHandled(boolean value) {
        handled = value;
    }

    /**
     * The {@link IWriteContext} in which the current object has to be
     * serialized.
     */
    private IWriteContext context;

    /**
     * Gets a the {@link IWriteContext} in which the current object has to be
     * serialized.
     */
    @Nonnull
    public final IWriteContext getContext() {
        return context;
    }

    private final void setContext(@Nonnull IWriteContext value) {
        context = value;
    }

    /**
     * Sets the given new item as item that must be serialized and the source type.
     */
    public final void replaceItem(@Nullable Object newItem, @Nullable Class newSourceType) {
        // The item and its type are replaced together so they stay consistent. A null type clears
        // the old one.
        setItem(newItem);
        setSourceType(newSourceType);
    }

    /**
     * Gets the xml writer of the context, to which the object can optionally
     * directly be serialized.
     */
    @Nonnull
    public final IXmlWriter getWriter() {
        return getContext().getWriter();
    }
}
