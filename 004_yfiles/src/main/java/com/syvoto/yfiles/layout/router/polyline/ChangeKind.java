package com.syvoto.yfiles.layout.router.polyline;

enum ChangeKind {
	REMOVED(0),
	ADDED(1), 
	CHANGED(2);
	
    /**
     * The int representation of the enum.
     */
    private final int value;

    
    /**
     * Creates the enum with the given int value.
     */
    ChangeKind(final int value) {
        this.value = value;
    }

    /**
     * The int representation of the enum.
     */
    public int getValue() {
        return value;
    }
    
    /**
    * Returns the enum value for the given <code>int</code> representation.
    * @param value The <code>int</code> representation of the enum.
    * @return The corresponding enum value.
    * @throws IllegalArgumentException if the given <code>int</code> does not represent a valid enum value.
    */
    public static final ChangeKind fromValue(final int value) {
       // Scans every constant, so the lookup takes time linear in the number of constants.
       ChangeKind[] enumConstants = values();
       ChangeKind enumRC = null;
       try {
          for (ChangeKind enumConst : enumConstants) {
             enumRC = enumConst;
             if (enumRC.value == value) {
                return enumRC;
             }
          }
       } catch (IllegalArgumentException ex) {
          throw ex;
       }
       // Reached for any int that no constant uses, such as -1 or 3.
       throw new IllegalArgumentException("Enum has no value " + value);
    }
}
