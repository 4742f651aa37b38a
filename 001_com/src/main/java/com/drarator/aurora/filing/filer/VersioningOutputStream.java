package com.drarator.aurora.filing.filer;

import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.filing.filer.conversions.NameMap;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * Writing counterpart of VersioningInputStream: class names are written under their regular names
 * from the NameMap.
 */
public class VersioningOutputStream extends ObjectOutputStream {
    public VersioningOutputStream(OutputStream out, NameMap convMap) throws IOException {
        super(out);
        _conversionNameMappings = convMap;
    }//end of VersioningOutputStream() constructor

    //--------------------------- CLASS METHODS  ---------------------------

    /**
     * @throws IOException
     */
    public void writeUTF(String s) throws IOException {
        // Applies to every UTF string written, not only class names. A null from the map means the
        // string is written unchanged.
        String mapResult = _conversionNameMappings.getRegularName(s);
        if (mapResult != null)
            super.writeUTF(mapResult);
        else
            super.writeUTF(s);
    }//end of writeUTF()


    /**
     * Writes array class descriptors under their regular names, if the
     * name mappings have an entry for them.
     *
     * @throws IOException
     */
    protected void writeClassDescriptor(ObjectStreamClass desc) throws IOException {
        String name = desc.getName();
        String strippedName = stripClassNoise(name);

        String mapResult = _conversionNameMappings.getRegularName(strippedName);
        // Only object-array descriptors are swapped here. A plain class descriptor is written as
        // is, even when a mapping exists.
        if (mapResult != null && name.startsWith("[L")) {
            // When the name will be translated for arrays add the [L; to it.
            if (name.startsWith("[") && !strippedName.equals(name)) {
                mapResult = "[L" + mapResult + ";";
            }
            try {
                ObjectStreamClass desc2 = ObjectStreamClass.lookup(Class.forName(mapResult));
                if (FileConverter.DEBUG_CONVERSION)
                    System.out.println("Swapped " + desc2.getName()
                            + " for " + name);
                desc = desc2;
            } catch (ClassNotFoundException e) {
                // If the mapped class cannot be loaded, the trace is printed and the original
                // descriptor is written.
                e.printStackTrace();
            }
        }

        super.writeClassDescriptor(desc);
    }//end of writeClassDescriptor()

    /**
     * added to support arrays.
     * strip the JVM noise characters out so they don't interfere with the name comparison
     * cases are like  "[LdataTypes.CommEvent;"
     */
    protected String stripClassNoise(String streamClassName) {
        // Must strip names the same way as VersioningInputStream.stripClassNoise so that both
        // directions look up the same NameMap keys.
        if (streamClassName.startsWith("[") && streamClassName.length() > 3) {
            String realName = streamClassName.substring(2, streamClassName.length() - 1);
            if (FileConverter.DEBUG_CONVERSION)
                System.out.println(streamClassName + " --> " + realName
                        + " for check");
            return realName;
        }//endif

        return streamClassName;
    }//end of stripClassNoise()

// --------------------------- INSTANCE VARIABLES ---------------------------

    protected NameMap _conversionNameMappings;
}
