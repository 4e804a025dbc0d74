/*
 * Member of a structure, union or exception: a name and a type, plus an optional key flag, case
 * discriminator, unit and description.
 */
package elt.icd.gen.model;

/**
 * A member of a structure, union or exception. Only structure members can be keys, and only
 * union members have a case discriminator.
 */
public class Member {

    private final String name;
    private final Type type;
    /**
     * Each constructor sets at most one of key and caseDiscriminator; the other keeps its default
     * of false or null.
     */
    private boolean key;
    /**
     * Null marks a member outside a union; PrintModule checks for null to decide whether to print
     * a case prefix.
     */
    private String caseDiscriminator;
    /**
     * Unit and description are optional and stay null until their setters are called after
     * construction.
     */
    private String unit;
    private String description;

    public Member(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public Member(String name, Type type, boolean key) {
        this(name, type);
        this.key = key;
    }

    public Member(String name, Type type, String caseDiscriminator) {
        this(name, type);
        this.caseDiscriminator = caseDiscriminator;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public boolean isKey() {
        return key;
    }

    public String getCaseDiscriminator() {
        return caseDiscriminator;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
