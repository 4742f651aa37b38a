package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * Represents an xml attribute in GraphML
 */
public class GraphMLXmlAttribute {
    /**
     * Both parts are set once here and cannot be changed later.
     */
    public GraphMLXmlAttribute(@Nonnull XmlName name, @Nonnull String value) {
        setName(name);
        setValue(value);
    }

    private XmlName name;

    /**
     * returns the fully qualified name
     */
    @Nonnull
    public final XmlName getName() {
        return name;
    }

    private final void setName(@Nonnull XmlName value) {
        name = value;
    }

    private String value;

    /**
     * Returns the value
     */
    @Nonnull
    public final String getValue() {
        return value;
    }

    private final void setValue(@Nonnull String value) {
        this.value = value;
    }
}
