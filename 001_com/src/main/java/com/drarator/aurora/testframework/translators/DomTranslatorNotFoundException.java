package com.drarator.aurora.testframework.translators;

/**
 * Thrown when it isn't possible to convert a type into a DomElement
 */
public class DomTranslatorNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 6048235723478671201L;

    public DomTranslatorNotFoundException(String type) {
        super(String.format("Could not find %s for type %s", DomTypeTranslator.class.getSimpleName(), type));
    }

    /**
     * Mirrors the one in DomTranslator, where a class lookup that fails throws
     * TestFrameworkException before this could be reached.
     */
    public DomTranslatorNotFoundException(Class<Object> clazz) {
        super(String.format("Could not find %s for class %s", DomTypeTranslator.class.getSimpleName(), clazz.getName()));
    }

}
