package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.LB;
import com.syvoto.yfiles.graphml.RB;
import com.syvoto.yfiles.graphml.XamlAttributeWritePolicy;
import com.syvoto.yfiles.graphml.YA;
import com.syvoto.yfiles.graphml.ZA;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.graphml.v;
import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.T;

import java.net.URL;

/**
 * Serializes a <code>URL</code> instance as a string and restores the instance at parse time.
 */
@Deprecated
@gA
@HA
@T(ā = false, Ă = true, ă = true)
public class URLExtension extends L {
    /**
     * Holds the URL in the form produced by the URL serializer; it is null until create or setSpec
     * assigns it.
     */
    private String spec;

    /**
     * Creates a new {@link URLExtension} instance that serializes the given {@link URL} to a string representation.
     *
     * @param url the URL instance
     */
    public static URLExtension create( URL url, RB writerContext ) {
        URLExtension urlExtension = new URLExtension();

        // The serializer is looked up with a wrapper around the writer context, so the string
        // depends on the writing setup.
        LB context = new LB(writerContext);
        urlExtension.spec = YA.getSerializerFor(URL.class, context).convertToString(url, context);

        return urlExtension;
    }

    /**
     * Gets the serialized <seealso cref="URL"/> as a string property.
     */
    @GraphML(writeAsAttribute = XamlAttributeWritePolicy.ALWAYS)
    public String getSpec() {
        return spec;
    }

    /**
     * Sets the serialized <seealso cref="URL"/> as a string property.
     */
    @GraphML(writeAsAttribute = XamlAttributeWritePolicy.ALWAYS)
    public void setSpec(String spec) {
        this.spec = spec;
    }

    /**
     * The inverse of {@link #create(URL, RB)}: retrieves the {@link URL} instance again from the serialized string.
     */
    @Override
    public Object provideValue( wA context ) {
        // The parse-time counterpart of create: the context must supply a v, which is wrapped for
        // the URL serializer's lookup.
        v xmlContext = context.lookup(v.class);
        ZA pc = new ZA(xmlContext);
        // The stored spec is passed unchanged to the serializer, even when it is null.
        return YA.getSerializerFor(URL.class, pc).convertFromString(spec, pc);
    }
}
