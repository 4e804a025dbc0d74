/*
 * Model of one parsed file: its includes, its top-level packages, the text kept as its content
 * description, and an index of its own types by full name. Packages and types register themselves
 * through the package-private addPackage and addType, so the index fills as the model is built.
 * The includedModules map is stored as passed in and not copied, so modules put into it later are
 * still searched by lookup.
 */
package elt.icd.gen.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The content of one type-definition file. The map of included modules is shared by all files of
 * one parse, keyed by absolute path, so the types of every included file can be looked up.
 */
public class Module {

    private final String name;
    private final Map<String, Module> includedModules;
    /**
     * Appends are kept in call order and returned as one string; the tests show it collects the
     * file's tags and comments, with an included file's text nested inside its include tag.
     */
    private final StringBuilder contentDescription = new StringBuilder();
    private final List<Include> includes = new ArrayList<>();
    private final List<Package> packages = new ArrayList<>();
    // this module's own types by their C++ full name
    private final Map<String, StandaloneType> types = new HashMap<>();

    public Module(String name, Map<String, Module> includedModules) {
        this.name = name;
        this.includedModules = includedModules;
    }

    public String getContentDescription() {
        return contentDescription.toString();
    }

    public void appendToContentDescription(String text) {
        contentDescription.append(text);
    }

    public List<Include> getIncludes() {
        return includes;
    }

    public void addInclude(Include include) {
        includes.add(include);
    }

    public List<Package> getPackages() {
        return packages;
    }

    void addPackage(Package p) {
        packages.add(p);
    }

    void addType(StandaloneType t) {
        // The key is getCppFullName, which needs the type's package and name already set; for
        // example, Sample in elt::demo is stored under elt::demo::Sample.
        types.put(t.getCppFullName(), t);
    }

    /**
     * Finds a type by its C++ full name, first among this module's own types, then among the own
     * types of the included modules. Returns null when none has that name.
     */
    public StandaloneType lookup(String fullName) {
        StandaloneType t = types.get(fullName);
        if (t != null) {
            return t;
        }
        // Only each included module's own index is searched, one level deep; because the map is
        // shared across the whole parse, a type from an include of an include is still in it.
        for (Module m : includedModules.values()) {
            // This reads the other module's private index directly instead of calling its lookup,
            // which keeps the search from recursing.
            t = m.types.get(fullName);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
