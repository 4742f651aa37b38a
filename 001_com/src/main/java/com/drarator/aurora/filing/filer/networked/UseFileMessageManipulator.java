/*
 * Creates a file message manipulator with "use" as its third argument, passing the two message
 * names and both flags through unchanged.
 */
package com.drarator.aurora.filing.filer.networked;

/**
 *
 * assembles file message manipulators for "use" files.
 *
 */
public class UseFileMessageManipulator extends FileMessageManipulator {

    public UseFileMessageManipulator(String inTransferMessage, String inClientMessage, boolean inbound, boolean fromDatabase) {
        super(inTransferMessage, inClientMessage,"use", inbound, fromDatabase);
    }

}
