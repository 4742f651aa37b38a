/*
 * Parser context that also supplies a current element identifier.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.util.identifiers.Identifier;

public interface ElementStringParserContext extends StringParserContext {

	Identifier getCurrentId();
}
