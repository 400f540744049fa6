/*
 * Checked exception with no state of its own; only its type tells the caller what failed.
 */
package com.ni.eseries.aa.restapi.servantsgen;

/**
 * Declared by the generated API services for a target that is not found.
 */
public class NotFoundException extends Exception {
    private static final long serialVersionUID = 1L;
}
