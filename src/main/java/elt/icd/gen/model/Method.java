/*
 * Interface method with a return type, an optional thrown exception, a call kind and parameters.
 * Parameters keep their written order, and their names must be unique within the method.
 */
package elt.icd.gen.model;

import elt.icd.gen.ModelException;

import java.util.ArrayList;
import java.util.List;

/**
 * An interface method. The thrown exception is null when the method throws none.
 */
public class Method {

    /**
     * In the parser tests, a method without a methodType attribute gets TWOWAY and
     * methodType="ami" gives AMI.
     */
    public enum MethodType {
        TWOWAY,
        AMI
    }

    private final String name;
    private final Type returnType;
    /**
     * Null when the method throws nothing, as for reset in the parser tests.
     */
    private final Exception throwsException;
    private final MethodType methodType;
    private final List<Parameter> parameters = new ArrayList<>();
    private String description;

    /**
     * The tests expect the shared Void.INSTANCE, not null, as the return type of a method that
     * returns nothing.
     */
    public Method(String name, Type returnType, Exception throwsException, MethodType methodType) {
        this.name = name;
        this.returnType = returnType;
        this.throwsException = throwsException;
        this.methodType = methodType;
    }

    public String getName() {
        return name;
    }

    public Type getReturnType() {
        return returnType;
    }

    public Exception getThrows() {
        return throwsException;
    }

    public MethodType getMethodType() {
        return methodType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public void addParameter(Parameter parameter) {
        // A repeated parameter name, for example two arguments both named index, throws a
        // ModelException and the parameter is not added.
        for (Parameter p : parameters) {
            if (p.getName().equals(parameter.getName())) {
                throw new ModelException("parameter '" + parameter.getName() + "' already defined");
            }
        }
        parameters.add(parameter);
    }
}
