/*
 * Declares an empty marker interface that adds no methods.
 */
package priritec.gui.ability;

public interface InputFocusable { }
