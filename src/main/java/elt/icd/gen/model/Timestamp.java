/*
 * Built-in Timestamp type. It registers in its package like any standalone type and adds nothing
 * to StandaloneType.
 */
package elt.icd.gen.model;

/**
 * The built-in Timestamp type.
 */
public class Timestamp extends StandaloneType {

    public Timestamp(Package pkg, String name) {
        super(pkg, name);
    }
}
