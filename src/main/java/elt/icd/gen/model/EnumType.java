/*
 * Enumeration type holding its enumerator names in insertion order. addEnumerator does not check
 * for duplicates, and getEnumerators returns the list itself rather than a copy.
 */
package elt.icd.gen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An enumeration; its enumerators keep the order in which they are written.
 */
public class EnumType extends StandaloneType {

    private final List<String> enumerators = new ArrayList<>();

    public EnumType(Package pkg, String name) {
        super(pkg, name);
    }

    public List<String> getEnumerators() {
        return enumerators;
    }

    public void addEnumerator(String name) {
        enumerators.add(name);
    }
}
