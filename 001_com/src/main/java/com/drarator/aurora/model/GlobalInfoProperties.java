package com.drarator.aurora.model;

/**
 * Properties for global info - those properties which are not
 * specific to other element types.
 */
public interface GlobalInfoProperties extends ElementProperties
{
}
