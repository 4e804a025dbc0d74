/*
 * Built-in primitive types. They are created only through getPrimitiveType, which rejects any name
 * outside a fixed set.
 */
package elt.icd.gen.model;

import elt.icd.gen.ModelException;

import java.util.Set;

/**
 * A built-in scalar type or a string. A string may have a maximum length; 0 means unbounded.
 */
public class PrimitiveType implements Type {

    /**
     * Names are matched exactly and case-sensitively, so long or Int32_t throws unknown type.
     */
    private static final Set<String> NAMES = Set.of("boolean", "int8_t", "uint8_t", "int16_t", "uint16_t",
            "int32_t", "uint32_t", "int64_t", "uint64_t", "float", "double", "string");

    private final String name;
    private final int maxLength;

    private PrimitiveType(String name, int maxLength) {
        this.name = name;
        this.maxLength = maxLength;
    }

    public static PrimitiveType getPrimitiveType(String name) {
        return getPrimitiveType(name, 0);
    }

    /**
     * Each call returns a new instance, so two uint8_t types are never the same object; maxLength
     * is stored for any name, not only string.
     */
    public static PrimitiveType getPrimitiveType(String name, int maxLength) {
        if (!NAMES.contains(name)) {
            throw new ModelException("unknown type: " + name);
        }
        return new PrimitiveType(name, maxLength);
    }

    @Override
    public String getName() {
        return name;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
