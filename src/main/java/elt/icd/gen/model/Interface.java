/*
 * Interface type that keeps its base interfaces and its methods in insertion order.
 */
package elt.icd.gen.model;

import elt.icd.gen.ModelException;

import java.util.ArrayList;
import java.util.List;

/**
 * An interface: the interfaces it extends and its methods, whose names are unique in it.
 */
public class Interface extends StandaloneType {

    private final List<Interface> extendsList = new ArrayList<>();
    private final List<Method> methods = new ArrayList<>();

    public Interface(Package pkg, String name) {
        super(pkg, name);
    }

    public List<Interface> getExtends() {
        return extendsList;
    }

    /**
     * Bases are not checked here, so the same base can be added more than once.
     */
    public void addExtends(Interface base) {
        extendsList.add(base);
    }

    public List<Method> getMethods() {
        return methods;
    }

    public void addMethod(Method method) {
        // A linear scan rejects a second method with an existing name, even when its return type
        // differs, and leaves the list unchanged.
        for (Method m : methods) {
            if (m.getName().equals(method.getName())) {
                throw new ModelException("method '" + method.getName() + "' already defined");
            }
        }
        methods.add(method);
    }
}
