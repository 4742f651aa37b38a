package com.drarator.aurora.filing.filer;

import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.filing.filer.conversions.NameMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

/**
 * ObjectInputStream that replaces stored class names with their conversion names from the NameMap
 * while reading.
 */
public class VersioningInputStream extends ObjectInputStream {
    public VersioningInputStream(InputStream in, NameMap convMap) throws IOException, StreamCorruptedException {
        super(in);
        _conversionNameMappings = convMap;
    }//end of VersioningInputStream() constructor


    /**
     * @throws IOException
     */
    public String readUTF() throws IOException {
        String readResult = super.readUTF();

        // A null from the map means the name is kept as read.
        String mapResult = _conversionNameMappings.getConversionName(readResult);
        if (mapResult == null)
            mapResult = readResult;

        if (FileConverter.DEBUG_CONVERSION)
            System.out.println("Reading " + mapResult);

        // if it is readUTF() read the class name, then try this
        try {
            // Any UTF string that names a loadable class sets the flag, not only class names. The
            // next readLong then returns the local class's serialVersionUID instead of the stored
            // value.
            _currClass = Class.forName(mapResult);
            _readingClassInfo = true;
        } catch (ClassNotFoundException e) {
        }
        // Do not worry, we will catch this in next readLong() if
        // we were reading a class name. Just to note that we
        // are only interested in the serialVersionUID but it is
        // so non-trivial to find the class that you need.
        return mapResult;
    }//end of readUTF()


    /**
     * Swaps the read class descriptor for the one of the mapped class, if
     * the name mappings have an entry for it.
     *
     * @throws IOException
     */
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        // Array descriptors are matched by element name. "[LdataTypes.CommEvent;" is looked up as
        // "dataTypes.CommEvent", and a mapped result is wrapped back into "[L...;".
        ObjectStreamClass desc = super.readClassDescriptor();
        String name = desc.getName();

        if (FileConverter.DEBUG_CONVERSION)
            System.out.println("Reading " + name
                    + " - " + desc.getSerialVersionUID());

        String strippedName = stripClassNoise(name);
        boolean stripped = !strippedName.equals(name);

        String mapResult = _conversionNameMappings.getConversionName(strippedName);
        if (mapResult != null) {
            if (stripped)
                mapResult = "[L" + mapResult + ";";
            // The swapped descriptor comes from the local class, so its serialVersionUID replaces
            // the stored one. A mapped name that cannot be loaded throws ClassNotFoundException
            // out of this method.
            ObjectStreamClass desc2 = ObjectStreamClass.lookup(Class.forName(mapResult));
            if (FileConverter.DEBUG_CONVERSION)
                System.out.println("Swapped " + desc2.getName()
                        + " for " + name);
            desc = desc2;
        } else {
            if (FileConverter.DEBUG_CONVERSION)
                System.out.println("No substitute found for " + strippedName);
        }

        return desc;
    }//end of readClassDescriptor()

    /**
     * added to support arrays.
     * strip the JVM noise characters out so they don't interfere with the name comparison
     * cases are like  "[LdataTypes.CommEvent;"
     */
    protected String stripClassNoise(String streamClassName) {
        // Primitive arrays such as "[I" are too short and pass through unchanged.
        // "[LdataTypes.CommEvent;" loses two leading characters and one trailing character.
        if (streamClassName.startsWith("[") && streamClassName.length() > 3) {
            String realName = streamClassName.substring(2, streamClassName.length() - 1);
            if (FileConverter.DEBUG_CONVERSION)
                System.out.println(streamClassName + " --> " + realName
                        + " for check");
            return realName;
        }//endif

        return streamClassName;
    }//end of stripClassNoise()


    /**
     * Readback the serialVersionUID value for the class
     *
     * @throws IOException
     */
    public long readLong() throws IOException {
        long value = super.readLong();
        // The flag is one-shot: only the first readLong after a matching string is replaced.
        if (_readingClassInfo) {
            _readingClassInfo = false;
            // then you want this value to agree with
            // the serialVersionUID of the class in use....
            return ObjectStreamClass.lookup(_currClass).getSerialVersionUID();
        }

        return value;
    }

// --------------------------- INSTANCE VARIABLES ---------------------------

    protected NameMap _conversionNameMappings;

    /*
     See comments in readLong()
    */
    protected boolean _readingClassInfo = false;
    /**
     * Set only when Class.forName succeeded. It keeps the last such class until the next match.
     */
    protected Class<?> _currClass = null;
}
