/*
 * Union type whose discriminator is set after construction and is null until then. Members are
 * kept in order, each carrying its own case discriminator value.
 */
package elt.icd.gen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A discriminated union. Each member carries the case discriminator value that selects it.
 */
public class Union extends StandaloneType {

    private Type discriminator;
    private final List<Member> members = new ArrayList<>();

    public Union(Package pkg, String name) {
        super(pkg, name);
    }

    public Type getDiscriminator() {
        return discriminator;
    }

    public void setDiscriminator(Type discriminator) {
        this.discriminator = discriminator;
    }

    public List<Member> getMembers() {
        return members;
    }

    public void addMember(Member member) {
        members.add(member);
    }
}
