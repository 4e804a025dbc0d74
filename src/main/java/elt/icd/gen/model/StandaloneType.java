/*
 * Base for named types defined in a package, whose full name is the package's full name plus the
 * type's own name.
 */
package elt.icd.gen.model;

/**
 * A named type defined in a package. Creating one registers it with its package, so that lookups
 * find it from then on.
 */
public abstract class StandaloneType implements Type {

    private final Package pkg;
    private final String name;
    private String description;

    protected StandaloneType(Package pkg, String name) {
        this.pkg = pkg;
        this.name = name;
        // Registration runs before any subclass constructor body, but addType only needs pkg and
        // name, which are already assigned above.
        pkg.addType(this);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getCppFullName() {
        // For example, Sample in package elt::demo gives elt::demo::Sample.
        return pkg.getCppFullName() + "::" + name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
