/*
 * Named constant whose value is kept as the written text, without conversion. The constructor adds
 * it to its package's ordered list, so creating a constant is enough to put it in the model.
 */
package elt.icd.gen.model;

/**
 * A named constant. Creating one adds it to its package's constants.
 */
public class Constant {

    private final String name;
    private final Type type;
    private final String value;

    public Constant(Package pkg, String name, Type type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
        pkg.addConstant(this);
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
