/*
 * Supplies node defaults that fall back, per property, to another set of node defaults fetched
 * from a supplier on every read. A null field means the value is not set here; a setter stores a
 * local override that then wins over the delegated value. getStyleInstance combines the local
 * style and sharing flag with the delegated ones to choose between a shared and a cloned style.
 */
package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.SizeExtensions;
import com.syvoto.yfiles.graph.ILabelDefaults;
import com.syvoto.yfiles.graph.INodeDefaults;
import com.syvoto.yfiles.graph.IPortDefaults;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.utils.ExceptionHelper;

import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A default implementation that delegates to other node defaults.
 */
class NodeDefaultsDelegate implements INodeDefaults {
    @Nullable
    private INodeStyle style;
    @Nullable
    private Boolean styleInstanceSharingEnabled;
    @Nullable
    private IPortDefaults portDefaults;
    @Nullable
    private ILabelDefaults labelDefaults;
    @Nullable
    private SizeD size;
    /**
     * Queried on each access instead of being cached, so changes to the delegated defaults show
     * through at once.
     */
    @Nonnull
    private final Supplier<INodeDefaults> defaultsSupplier;

    /**
     * Create a new instance of the delegate.
     * 
     * @param defaultSupplier a supplier of another set of defaults
     */
    public NodeDefaultsDelegate(@Nonnull Supplier<INodeDefaults> defaultSupplier) {
        this.defaultsSupplier = defaultSupplier;
    }

    @Override
    public final INodeStyle getStyle() {
        return style != null ? style : getDefaults().getStyle();
    }

    @Override
    public final void setStyle(INodeStyle value) {
        style = value;
    }

    @Override
    public final INodeStyle getStyleInstance() {
        INodeDefaults defaults = getDefaults();
        // Example: no local style, local sharing false, delegated sharing true; the delegate would
        // hand out its shared style, so a clone of it is returned. With local true and delegated
        // false, the delegate's style itself is returned unshared.
        if (style == null && styleInstanceSharingEnabled != null && styleInstanceSharingEnabled.booleanValue() != defaults.isStyleInstanceSharingEnabled()) {
            //only wrap the instance if style == null and the instance sharing flag differs from the one of the delegated defaults
            return isStyleInstanceSharingEnabled() ? defaults.getStyle() : (INodeStyle)defaults.getStyleInstance().clone();
        } else {
            // Reached when a local style exists, or the local flag is unset or equals the
            // delegated one, so the delegate's own instance logic already fits.
            if (isStyleInstanceSharingEnabled()) {
                return getStyle();
            }
            return style != null ? (INodeStyle)style.clone() : defaults.getStyleInstance();
        }
    }

    @Override
    public final boolean isStyleInstanceSharingEnabled() {
        return styleInstanceSharingEnabled != null ? styleInstanceSharingEnabled.booleanValue() : getDefaults().isStyleInstanceSharingEnabled();
    }

    @Override
    public final void setStyleInstanceSharingEnabled(boolean value) {
        styleInstanceSharingEnabled = value;
    }

    @Override
    public final IPortDefaults getPortDefaults() {
        return portDefaults != null ? portDefaults : getDefaults().getPortDefaults();
    }

    @Override
    public final void setPortDefaults(IPortDefaults value) {
        portDefaults = value;
    }

    @Override
    public final ILabelDefaults getLabelDefaults() {
        return labelDefaults != null ? labelDefaults : getDefaults().getLabelDefaults();
    }

    @Override
    public final void setLabelDefaults(ILabelDefaults value) {
        labelDefaults = value;
    }

    @Override
    @Nonnull
    public final SizeD getSize() {
        return size != null ? size : getDefaults().getSize();
    }

    @Override
    public final void setSize(@Nonnull SizeD value) {
        // A NaN size is rejected before it can replace the stored value.
        if (SizeExtensions.isAnyNaN(value)) {
            throw ExceptionHelper.createIllegalArgumentException("The size must not contain a NaN value.", "value");
        } else {
            size = value;
        }
    }

    @Nonnull
    protected INodeDefaults getDefaults() {
        return defaultsSupplier.get();
    }
}
