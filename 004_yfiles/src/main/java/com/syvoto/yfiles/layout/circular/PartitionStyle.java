package com.syvoto.yfiles.layout.circular;

/**
 * Specifies the style of partitioning the nodes into several circles.
 */
public enum PartitionStyle {
    /**
     * Cycle-based partitioning.
     */
    CYCLE(0),
    /**
     * Disk-based partitioning.
     */
    DISK(1),
    /**
     * Organic partitioning.
     */
    ORGANIC(2);

    /**
     * This integer code is separate from ordinal() and is what fromOrdinal matches against.
     */
    private final int value;

    private PartitionStyle(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Despite the name, this matches value() rather than ordinal(); any unmatched code throws
     * IllegalArgumentException.
     */
    public static final PartitionStyle fromOrdinal(int value) {
        for (PartitionStyle e : PartitionStyle.values()) {
            if (value == e.value) {
                return e;
            }
        }
        throw new IllegalArgumentException("Enum has no value " + value);
    }
}
