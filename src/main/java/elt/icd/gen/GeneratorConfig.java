/*
 * Holds the include directories in the order they were given, as a list made by List.of, which is
 * unmodifiable and rejects a null entry.
 */
package elt.icd.gen;

import java.util.List;

/**
 * Generator settings that the type-definition parser reads: the extra directories in which
 * included files are looked for, after the including file's own directory.
 */
public class GeneratorConfig {

    private final List<String> includeDirectories;

    public GeneratorConfig(String... includeDirectories) {
        this.includeDirectories = List.of(includeDirectories);
    }

    public List<String> getIncludeDirectories() {
        return includeDirectories;
    }
}
