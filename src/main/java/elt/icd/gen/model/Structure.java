/*
 * Structure type with an optional base structure, members in written order, and a trace flag that
 * starts false and can only be switched on.
 */
package elt.icd.gen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A structure, optionally derived from a base structure.
 */
public class Structure extends StandaloneType {

    private final Structure baseType;
    private final List<Member> members = new ArrayList<>();
    private boolean trace;

    public Structure(Package pkg, String name) {
        // A null base type means the structure derives from nothing, and PrintModule then prints
        // no base.
        this(pkg, name, null);
    }

    public Structure(Package pkg, String name, Structure baseType) {
        super(pkg, name);
        this.baseType = baseType;
    }

    public Structure getBaseType() {
        return baseType;
    }

    public boolean isTrace() {
        return trace;
    }

    public void enableTrace() {
        trace = true;
    }

    public List<Member> getMembers() {
        return members;
    }

    public void addMember(Member member) {
        members.add(member);
    }
}
