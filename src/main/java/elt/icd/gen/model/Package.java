/*
 * Package node in a module's tree, which builds its C++ full name from its parents and resolves
 * type names from its own scope outward. The top-level constructor registers the package with its
 * module and the nested constructor registers it with its parent, so creating a package is enough
 * to place it in the tree. Types added here go into both this package's ordered list and the
 * module's name index that lookup uses.
 */
package elt.icd.gen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A package of a module, top-level or nested. Its sub-packages, types and constants keep the order
 * in which they are written.
 */
public class Package {

    private final Module module;
    private final Package parent;
    private final String name;
    private final List<Package> packages = new ArrayList<>();
    private final List<StandaloneType> types = new ArrayList<>();
    private final List<Constant> constants = new ArrayList<>();

    public Package(Module module, String name) {
        this.module = module;
        this.parent = null;
        this.name = name;
        module.addPackage(this);
    }

    public Package(Package parent, String name) {
        this.module = parent.module;
        this.parent = parent;
        this.name = name;
        // A nested package is not added to the module's top-level list, which is why a module
        // holding a::b has one top-level package.
        parent.packages.add(this);
    }

    public String getName() {
        return name;
    }

    public String getCppFullName() {
        // Recursion through the parents joins names with ::, so package demo inside elt gives
        // elt::demo.
        return (parent == null) ? name : parent.getCppFullName() + "::" + name;
    }

    public List<Package> getPackages() {
        return packages;
    }

    public List<StandaloneType> getTypes() {
        return types;
    }

    void addType(StandaloneType t) {
        types.add(t);
        module.addType(t);
    }

    public List<Constant> getConstants() {
        return constants;
    }

    void addConstant(Constant c) {
        constants.add(c);
    }

    /**
     * Resolves a type name as C++ scopes do: relative to this package, then to each enclosing
     * package, and at the top as a full name. Returns null when nothing matches.
     */
    public StandaloneType lookup(String name) {
        // From elt::demo, Mode is first tried as elt::demo::Mode; demo::Mode misses as
        // elt::demo::demo::Mode and is retried from elt, where it gives elt::demo::Mode; at the
        // top level the last try is the name as written.
        StandaloneType t = module.lookup(getCppFullName() + "::" + name);
        if (t == null) {
            t = (parent == null) ? module.lookup(name) : parent.lookup(name);
        }
        return t;
    }
}
