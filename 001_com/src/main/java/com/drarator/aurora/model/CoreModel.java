/*
 * Declares how a model of T elements is queried: by identifier, by element type, or for a named
 * global value.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public abstract class CoreModel<T extends CoreElement> {
    public abstract Identifier[] getIdentifiers();

    public abstract T getElement(Identifier id);
    
    /**
     * @return The element if it is found and is a ModelElement, null otherwise
     */
    public abstract ModelElement getCoreElement(Identifier id);

    public abstract <S extends T> List<S> getElementsOfType(String elementType);
    
    public abstract List<ModelElement> getModelElementsOfType(String elementType);

    public abstract <S> S getGlobal(String globalName);

    /**
     * Built only on getElement, so any ID for which a subclass's getElement returns null counts as
     * absent, and no other lookup is consulted.
     */
    public boolean hasElement(Identifier id) {
        if (getElement(id) != null) {
            return true;
        } else {
            return false;
        }
    }
}
