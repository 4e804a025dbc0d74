/*
 * Model exception type with members in insertion order. It is unrelated to java.lang.Exception, so
 * code that uses both must write one of them in full.
 */
package elt.icd.gen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An exception that interface methods can throw.
 */
public class Exception extends StandaloneType {

    private final List<Member> members = new ArrayList<>();

    public Exception(Package pkg, String name) {
        super(pkg, name);
    }

    public List<Member> getMembers() {
        return members;
    }

    public void addMember(Member member) {
        members.add(member);
    }
}
