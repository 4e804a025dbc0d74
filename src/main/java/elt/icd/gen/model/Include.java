/*
 * Records one include element's href exactly as written, such as common.xml, without resolving it
 * to a file.
 */
package elt.icd.gen.model;

/**
 * An included file, as its href is written.
 */
public class Include {

    private final String href;

    public Include(String href) {
        this.href = href;
    }

    public String getHref() {
        return href;
    }
}
