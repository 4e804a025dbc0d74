/*
 * Method argument with a name and a type. Unit and description are optional and stay null until
 * their setters are called.
 */
package elt.icd.gen.model;

/**
 * An argument of an interface method.
 */
public class Parameter {

    private final String name;
    private final Type type;
    private String unit;
    private String description;

    public Parameter(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
