/*
 * Declares an empty public class with no fields or methods.
 */
package com.drarator.aurora.model.rules.imprt;

public class ImportStats {
}
