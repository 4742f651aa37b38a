package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.IEdgeDefaults;
import com.syvoto.yfiles.graph.ILabelDefaults;
import com.syvoto.yfiles.graph.IPortDefaults;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;

import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * Edge defaults that are read from other defaults each time they are used, so that later changes of those
 * defaults still apply.
 */
class EdgeDefaultsDelegate implements IEdgeDefaults {
    @Nonnull
    private final Supplier<IEdgeDefaults> defaultsSupplier;

    /**
     * The supplier is asked on every access, so its answer may change over time. It must not yield
     * null.
     */
    public EdgeDefaultsDelegate(@Nonnull Supplier<IEdgeDefaults> defaultsSupplier) {
        this.defaultsSupplier = defaultsSupplier;
    }

    @Override
    @Nonnull
    public final IEdgeStyle getStyleInstance() {
        return getDefaults().getStyleInstance();
    }

    @Override
    @Nonnull
    public final IPortDefaults getPortDefaults() {
        return getDefaults().getPortDefaults();
    }

    @Override
    @Nonnull
    public final ILabelDefaults getLabelDefaults() {
        return getDefaults().getLabelDefaults();
    }

    /**
     * All three getters go through this method, so overriding it redirects them all at once.
     */
    @Nonnull
    protected IEdgeDefaults getDefaults() {
        return defaultsSupplier.get();
    }
}
