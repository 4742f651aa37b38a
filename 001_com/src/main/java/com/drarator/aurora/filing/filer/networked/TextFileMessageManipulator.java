/*
 * Creates a file message manipulator with "txt" as its third argument, passing the two message
 * names and both flags through unchanged.
 */
package com.drarator.aurora.filing.filer.networked;

/**
 *
 * assembles file message manipulators for text files.
 *
 */
public class TextFileMessageManipulator extends FileMessageManipulator {

    public TextFileMessageManipulator(String inTransferMessage, String inClientMessage, boolean inbound, boolean fromDatabase) {
        super(inTransferMessage, inClientMessage,"txt", inbound, fromDatabase);
    }

}
