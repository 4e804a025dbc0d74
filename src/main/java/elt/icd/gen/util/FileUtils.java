/*
 * Finds an included file by building an ordered list of candidate paths and returning the first
 * one that exists. The search is logged at trace level.
 */
package elt.icd.gen.util;

import elt.icd.gen.GeneratorConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class FileUtils {

    /**
     * Finds an included file: an absolute name as it is, else relative to the including file's
     * directory, else relative to each of the config's include directories in turn. Returns the
     * first that exists, or null.
     */
    public static File findXmlFile(Logger logger, String name, File moduleFile, GeneratorConfig config) {
        List<File> candidates = new ArrayList<>();
        File file = new File(name);
        // An absolute name is the only candidate, so the include directories are never tried for
        // it.
        if (file.isAbsolute()) {
            candidates.add(file);
        }
        else {
            // The parent is null for a bare file name, and File(null, name) is then name itself.
            candidates.add(new File(moduleFile.getParentFile(), name));
            // Configured directories come after the including file's directory, in the order
            // given, so a file present in both places is taken from next to the including file.
            for (String directory : config.getIncludeDirectories()) {
                candidates.add(new File(directory, name));
            }
        }
        for (File candidate : candidates) {
            // Checking the level first skips building the message when trace logging is off.
            if (logger.isTraceEnabled()) {
                logger.trace("Looking for '" + candidate + "'.");
            }
            // exists() is also true for a directory with that name.
            if (candidate.exists()) {
                return candidate;
            }
        }
        return null;
    }
}
