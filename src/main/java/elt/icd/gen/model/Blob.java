/*
 * Built-in Blob type. It registers in its package like any standalone type and adds nothing to
 * StandaloneType.
 */
package elt.icd.gen.model;

/**
 * The built-in Blob type.
 */
public class Blob extends StandaloneType {

    public Blob(Package pkg, String name) {
        super(pkg, name);
    }
}
