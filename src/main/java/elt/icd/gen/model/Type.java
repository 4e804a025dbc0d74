/*
 * Common interface of all model types; only the plain name is shared, and standalone types add a
 * qualified name.
 */
package elt.icd.gen.model;

/**
 * Any type that a member, parameter, constant or return value can have.
 */
public interface Type {

    String getName();
}
