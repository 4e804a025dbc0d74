/*
 * Unchecked exception for model rule violations, such as an unknown primitive name or a repeated
 * method or parameter name.
 */
package elt.icd.gen;

/**
 * Thrown when a definition doesn't fit the model, e.g. an unknown type or a name that is already
 * taken.
 */
public class ModelException extends RuntimeException {

    public ModelException(String message) {
        super(message);
    }

    public ModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
