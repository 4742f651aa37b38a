package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interface for {@link IInputHandler} factories.
 */
public interface IGenericInputHandlerFactory {
    /**
     * Create an {@link IInputHandler} instance that handles the specified parameters.
     *
     * @param context the query arguments that specify the parameters for this handler
     * @return an {@link IInputHandler} instance or null
     */
    @Nullable
    <TKey, TValue> IInputHandler createInputHandler(@Nonnull final QueryInputHandlersEventArgs context);
}
