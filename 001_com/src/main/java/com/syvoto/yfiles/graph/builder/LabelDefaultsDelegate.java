package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.ILabelDefaults;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A default implementation that delegates to other label defaults.
 */
class LabelDefaultsDelegate implements ILabelDefaults {
    /**
     * Each null field means "not set here" and falls through to the supplied defaults at read
     * time.
     */
    @Nullable
    private ILabelStyle style;
    @Nullable
    private ILabelModelParameter layoutParameter;
    @Nullable
    private Boolean styleInstanceSharingEnabled;
    @Nullable
    private Boolean layoutParameterInstanceSharingEnabled;
    @Nullable
    private Boolean autoAdjustingPreferredSizeEnabled;
    /**
     * Read on every fallback, so the delegated defaults may change after this instance is created.
     */
    @Nonnull
    private final Supplier<ILabelDefaults> defaultsSupplier;

    /**
     * Create a new instance of the delegate.
     * 
     * @param defaultsSupplier a supplier of another set of defaults
     */
    public LabelDefaultsDelegate(@Nonnull Supplier<ILabelDefaults> defaultsSupplier) {
        this.defaultsSupplier = defaultsSupplier;
    }

    @Override
    public final ILabelStyle getStyle() {
        return style != null ? style : getDefaults().getStyle();
    }

    @Override
    public final void setStyle(ILabelStyle value) {
        style = value;
    }

    @Override
    public final ILabelStyle getStyleInstance(ILabelOwner owner) {
        ILabelDefaults defaults = getDefaults();
        // Only needed when this instance sets no style but sets its own sharing flag that differs
        // from the delegated one; the delegate's answer would then follow the wrong sharing rule.
        if (style == null && styleInstanceSharingEnabled != null && styleInstanceSharingEnabled.booleanValue() != defaults.isStyleInstanceSharingEnabled()) {
            //only wrap the instance if style == null and the instance sharing flag differs from the one of the delegated defaults
            return isStyleInstanceSharingEnabled() ? defaults.getStyle() : (ILabelStyle)defaults.getStyleInstance(owner).clone();
        } else {
            //if style instance sharing is disabled then clone current style
            return isStyleInstanceSharingEnabled() ? getStyle() : style != null ? (ILabelStyle)style.clone() : defaults.getStyleInstance(owner);
        }
    }

    @Override
    public final ILabelModelParameter getLayoutParameterInstance(ILabelOwner owner) {
        ILabelDefaults defaults = getDefaults();
        // Same rule as getStyleInstance, applied to the layout parameter.
        if (layoutParameter == null && layoutParameterInstanceSharingEnabled != null && layoutParameterInstanceSharingEnabled.booleanValue() != defaults.isLayoutParameterInstanceSharingEnabled()) {
            //only wrap the instance if layoutParameter == null and the instance sharing flag differs from the one of the delegated defaults
            return isLayoutParameterInstanceSharingEnabled() ? defaults.getLayoutParameter() : (ILabelModelParameter)defaults.getLayoutParameterInstance(owner).clone();
        } else {
            //if layout parameter instance sharing is disabled then clone current layout parameter
            return isLayoutParameterInstanceSharingEnabled() ? getLayoutParameter() : layoutParameter != null ? (ILabelModelParameter)layoutParameter.clone() : defaults.getLayoutParameterInstance(owner);
        }
    }

    @Override
    public final boolean isStyleInstanceSharingEnabled() {
        return styleInstanceSharingEnabled != null ? styleInstanceSharingEnabled.booleanValue() : getDefaults().isStyleInstanceSharingEnabled();
    }

    @Override
    public final void setStyleInstanceSharingEnabled(boolean value) {
        // Boxed to Boolean so that a value set here, even false, differs from "unset" and stops
        // the fallback.
        styleInstanceSharingEnabled = value;
    }

    @Override
    public final boolean isLayoutParameterInstanceSharingEnabled() {
        return layoutParameterInstanceSharingEnabled != null ? layoutParameterInstanceSharingEnabled.booleanValue() : getDefaults().isLayoutParameterInstanceSharingEnabled();
    }

    @Override
    public final void setLayoutParameterInstanceSharingEnabled(boolean value) {
        layoutParameterInstanceSharingEnabled = value;
    }

    @Override
    public final boolean isAutoAdjustingPreferredSizeEnabled() {
        return autoAdjustingPreferredSizeEnabled != null ? autoAdjustingPreferredSizeEnabled.booleanValue() : getDefaults().isAutoAdjustingPreferredSizeEnabled();
    }

    @Override
    public final void setAutoAdjustingPreferredSizeEnabled(boolean value) {
        autoAdjustingPreferredSizeEnabled = value;
    }

    @Override
    public final ILabelModelParameter getLayoutParameter() {
        return layoutParameter != null ? layoutParameter : getDefaults().getLayoutParameter();
    }

    @Override
    public final void setLayoutParameter(ILabelModelParameter value) {
        layoutParameter = value;
    }

    @Nonnull
    protected ILabelDefaults getDefaults() {
        return defaultsSupplier.get();
    }
}
