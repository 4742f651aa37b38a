package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

/**
 * An implementation of {@link IGeneralPathBuilderSupport} that closes the current figure of the path.
 */
@Deprecated
@GraphML(name="Close")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public final class Close implements IGeneralPathBuilderSupport {

    @XamlHelper
    public Close() {
    }

    /**
     * This element has no properties, so every instance has the same effect on the path.
     */
    @Override
    public final void applyTo(final GeneralPath builder) {
        builder.close();
    }
}
