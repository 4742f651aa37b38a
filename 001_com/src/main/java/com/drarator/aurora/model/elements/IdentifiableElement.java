/*
 * Contract for anything that exposes its Identifier through getId.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.util.identifiers.Identifier;

public interface IdentifiableElement {

  Identifier getId();

}
