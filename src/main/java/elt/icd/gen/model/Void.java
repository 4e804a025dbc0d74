/*
 * Single shared void return type; the private constructor makes INSTANCE the only object, so
 * callers can compare it with ==.
 */
package elt.icd.gen.model;

/**
 * The return type of a method that returns nothing.
 */
public final class Void implements Type {

    public static final Void INSTANCE = new Void();

    private Void() {
    }

    @Override
    public String getName() {
        return "void";
    }
}
