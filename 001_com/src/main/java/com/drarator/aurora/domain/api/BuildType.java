/*
 * Build modes passed to the three-argument AuroraInterfaceImpl.getInstance overloads.
 */
package com.drarator.aurora.domain.api;

public enum BuildType {
    DEBUG,
    RELEASE
}
