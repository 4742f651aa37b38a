package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLSharingPolicy;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlAttributeWritePolicy;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.graphml.IParseContext;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A handy way to assign text, layout parameter, style, tag and preferred size to label instances.
 */
@Deprecated
@GraphML(name="Label")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public final class LabelExtension extends MarkupExtension {

    /**
     * This value only counts once hasPreferredSize is set; until then provideValue uses
     * SizeD.EMPTY whatever this holds.
     */
    private SizeD preferredSize = new SizeD();
    /**
     * Set only by setPreferredSize, so an explicit size, even one equal to the default, can be
     * told apart from an unset one.
     */
    private boolean hasPreferredSize;
    private String text;
    private com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter layoutParameter;
    private ILabelStyle style;
    private Object tag;


    @XamlHelper
    public LabelExtension() {
    }

    @XamlHelper
    public LabelExtension(final String text) {
        setText(text);
    }

    /**
     * Gets the label text.
     * The text defaults to the empty string.
     */
    @DefaultValue(stringValue = "", valueType = DefaultValue.ValueType.STRING_TYPE)
    @GraphML(writeAsAttribute = XamlAttributeWritePolicy.NEVER, shareable = GraphMLSharingPolicy.NEVER, name="Text")
    @T(ā = false, Ă = true)
    @XamlHelper
    @Nullable
    public final String getText() {
        return text;
    }

    /**
     * Sets the label text.
     * The text defaults to the empty string.
     */
    @DefaultValue(stringValue = "", valueType = DefaultValue.ValueType.STRING_TYPE)
    @GraphML(writeAsAttribute = XamlAttributeWritePolicy.NEVER, shareable = GraphMLSharingPolicy.NEVER, name="Text")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setText(@Nullable String text) {
        this.text = text;
    }

    /**
     * Gets the actual parameter of the label, if set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name="LayoutParameter")
    @T(ā = false, Ă = true)
    @XamlHelper
    @Nullable
    public final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter getLayoutParameter() {
        return layoutParameter;
    }

    /**
     * sets the actual parameter of the label, if set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name="LayoutParameter")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setLayoutParameter(@Nullable com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
        this.layoutParameter = parameter;
    }

    /**
     * Gets the actual style of the label, if set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name="Style")
    @T(ā = false, Ă = true)
    @XamlHelper
    @Nullable
    public final ILabelStyle getStyle() {
        return style;
    }

    /**
     * Sets the actual style of the label, if set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name="Style")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setStyle(@Nullable ILabelStyle style) {
        this.style = style;
    }

    /**
     * Gets the preferred size of the label. Defaults to {@link SizeD#EMPTY} if not set.
     */
    @DefaultValue(stringValue = "Empty", classValue = SizeD.class)
    @GraphML(name="PreferredSize")
    @T(ā = false, Ă = true)
    @Nonnull
    @XamlHelper
    public final SizeD getPreferredSize() {
        return preferredSize;
    }

    /**
     * Sets the preferred size of the label. Defaults to {@link SizeD#EMPTY} if not set.
     */
    @DefaultValue(stringValue = "Empty", classValue = SizeD.class)
    @GraphML(name="PreferredSize")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setPreferredSize(@Nonnull SizeD preferredSize) {
        this.preferredSize = preferredSize;
        this.hasPreferredSize = true;
    }

    /**
     * Gets the application-specific tag object for this label.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name="Tag")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final Object getTag() {
        return tag;
    }

    /**
     * Sets the application-specific tag object for this label. Defaults to null if not set.
     */
    @DefaultValue(valueType = DefaultValue.ValueType.NULL)
    @GraphML(name="Tag")
    @T(ā = false, Ă = true)
    @XamlHelper
    public final void setTag(final Object tag) {
        this.tag = tag;
    }


    @XamlHelper
    @Override
    public Object provideValue(final ILookup serviceProvider) {
        boolean styleIgnored = false;
        boolean tagIgnored = false;
        boolean layoutParamIgnored = false;
        // Without a lookup result every ignore flag stays false and all configured values are
        // applied.
        final Object value = serviceProvider.lookup(IParseContext.class);
        final IParseContext ictx = (value instanceof IParseContext) ? (IParseContext) value : null;
        if (ictx != null)
        {
            // Each flag is true when the context's setting for that property resolves to LABEL for
            // label items; the matching value from markup is then dropped.
            styleIgnored = GraphItemTypes.LABEL.equals(ictx.getDeserializationProperty(SerializationProperties.DISABLE_STYLES).and(GraphItemTypes.LABEL));
            tagIgnored = GraphItemTypes.LABEL.equals(ictx.getDeserializationProperty(SerializationProperties.DISABLE_USER_TAGS).and(GraphItemTypes.LABEL));
            layoutParamIgnored = GraphItemTypes.LABEL.equals(ictx.getDeserializationProperty(SerializationProperties.DISABLE_GEOMETRY).and(GraphItemTypes.LABEL));
        }

        // A null text becomes "", and a missing or ignored layout parameter becomes the
        // unspecified placeholder, so the label never gets null for either.
        final SimpleLabel label = new SimpleLabel(null, getText() != null ? getText() : "",
                                                         layoutParamIgnored || getLayoutParameter() == null ? UnspecifiedLabelStyle.UNSPECIFIED_PARAMETER : getLayoutParameter());
        // An explicit size is used only if one was set and the context, when present, allows it;
        // otherwise EMPTY is used.
        if (!hasPreferredSize || (ictx != null && !ictx.getDeserializationProperty(SerializationProperties.PARSE_LABEL_SIZE))) {
            label.setPreferredSize(SizeD.EMPTY);
        }
        else {
            // A new SizeD is built from the width and height instead of passing the stored
            // instance on.
            label.setPreferredSize(new SizeD(preferredSize.width, preferredSize.height));
        }

        // When the tag is ignored, setTag is never called, so the label keeps the tag its
        // constructor gave it.
        if (!tagIgnored) {
            label.setTag(getTag());
        }

        // As with the layout parameter, a missing or ignored style becomes the unspecified
        // placeholder, not null.
        label.setStyle(styleIgnored || getStyle() == null ? UnspecifiedLabelStyle.INSTANCE : getStyle());

        return label;
    }
}
