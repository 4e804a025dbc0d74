/*
 * Array type whose name is built from the element type's name and the dimension list, using square
 * brackets for fixed size and round brackets for bounded size.
 */
package elt.icd.gen.model;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * An array of an element type: fixed size, written "[3,4]", or bounded variable size, "(10)".
 */
public class Array implements Type {

    private final Type elementType;
    private final int[] dimensions;
    private final boolean fixedSize;

    public Array(Type elementType, int[] dimensions, boolean fixedSize) {
        this.elementType = elementType;
        this.dimensions = dimensions;
        this.fixedSize = fixedSize;
    }

    @Override
    public String getName() {
        // Dimensions are joined with commas and no spaces, so a fixed {3,4} float gives float[3,4]
        // and a bounded {10} int32_t gives int32_t(10).
        String dims = Arrays.stream(dimensions).mapToObj(String::valueOf).collect(Collectors.joining(","));
        return fixedSize ? elementType.getName() + "[" + dims + "]" : elementType.getName() + "(" + dims + ")";
    }
}
