/*
 * Command-line tool that parses one type-definition file and prints the resulting model as
 * indented text on standard output. The include directories come from the arguments after the file
 * name. main passes the file to IcdTypeContentHandler.parse and reports a failure together with
 * its whole cause chain. It then prints the module's includes in written order and walks the
 * packages depth-first through print. Each package prints its constants, then each type with a
 * header line and its members, and only then its nested packages, so the output follows the
 * model's list order.
 */
import elt.icd.gen.GeneratorConfig;
import elt.icd.gen.contenthandlers.IcdTypeContentHandler;
import elt.icd.gen.model.Constant;
import elt.icd.gen.model.EnumType;
import elt.icd.gen.model.Include;
import elt.icd.gen.model.Interface;
import elt.icd.gen.model.Member;
import elt.icd.gen.model.Method;
import elt.icd.gen.model.Module;
import elt.icd.gen.model.Package;
import elt.icd.gen.model.StandaloneType;
import elt.icd.gen.model.Structure;
import elt.icd.gen.model.Type;
import elt.icd.gen.model.Union;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Parses a type-definition file and prints its model, a line each:
 * java -cp CLASSPATH example/PrintModule.java FILE [INCLUDE_DIR...]
 */
public class PrintModule {

    public static void main(String[] args) {
        // Without a file argument the tool exits with status 2, which keeps it apart from the
        // status 1 used for a parse failure.
        if (args.length == 0) {
            System.err.println("usage: PrintModule FILE [INCLUDE_DIR...]");
            System.exit(2);
        }
        Module module;
        try {
            // Every argument after the first becomes an include directory; with a single argument
            // copyOfRange yields an empty array, so the config holds no extra directories.
            module = IcdTypeContentHandler.parse(args[0], new GeneratorConfig(Arrays.copyOfRange(args, 1, args.length)));
        }
        catch (java.lang.Exception e) {
            System.err.println("error: " + e.getMessage());
            // Each nested cause gets its own line, so the underlying message of a wrapping
            // exception is still shown.
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                System.err.println("  caused by: " + cause.getMessage());
            }
            System.exit(1);
            // This return is never reached at run time, but without it the compiler would not
            // treat module as definitely assigned after the try block.
            return;
        }
        for (Include include : module.getIncludes()) {
            System.out.println("include " + include.getHref());
        }
        for (Package p : module.getPackages()) {
            print(p);
        }
    }

    /**
     * Standalone types print their qualified name, such as elt::demo::Sample; primitives, arrays
     * and Void only have a plain name, such as float[3,4] or void.
     */
    private static String name(Type type) {
        return (type instanceof StandaloneType) ? ((StandaloneType) type).getCppFullName() : type.getName();
    }

    private static void print(Package p) {
        System.out.println("package " + p.getCppFullName());
        for (Constant c : p.getConstants()) {
            System.out.println("  const " + c.getName() + ": " + name(c.getType()) + " = " + c.getValue());
        }
        for (StandaloneType t : p.getTypes()) {
            // The header starts with the runtime class name, so a structure prints as Structure
            // elt::demo::Sample and an enum as EnumType elt::demo::Mode.
            String line = "  " + t.getClass().getSimpleName() + " " + t.getCppFullName();
            // Types without members, such as enums, interfaces, Blob and Timestamp, keep this
            // empty list, so the member loop below prints nothing for them.
            List<Member> members = List.of();
            if (t instanceof Structure) {
                Structure s = (Structure) t;
                line += (s.getBaseType() != null) ? " : " + s.getBaseType().getCppFullName() : "";
                members = s.getMembers();
            }
            else if (t instanceof Union) {
                line += " switch " + name(((Union) t).getDiscriminator());
                members = ((Union) t).getMembers();
            }
            else if (t instanceof elt.icd.gen.model.Exception) {
                members = ((elt.icd.gen.model.Exception) t).getMembers();
            }
            System.out.println(line);
            for (Member m : members) {
                // Only union members carry a case discriminator, so the case prefix appears only
                // for them; structure key members get the (key) suffix instead.
                String c = (m.getCaseDiscriminator() != null) ? "case " + m.getCaseDiscriminator() + ": " : "";
                System.out.println("    " + c + m.getName() + ": " + name(m.getType()) + (m.isKey() ? " (key)" : ""));
            }
            if (t instanceof EnumType) {
                for (String e : ((EnumType) t).getEnumerators()) {
                    System.out.println("    " + e);
                }
            }
            if (t instanceof Interface) {
                for (Interface base : ((Interface) t).getExtends()) {
                    System.out.println("    extends " + base.getCppFullName());
                }
                for (Method m : ((Interface) t).getMethods()) {
                    // Parameters are joined as name: type pairs, for example index: uint8_t; a
                    // method with no parameters prints empty parentheses.
                    String args = m.getParameters().stream().map(a -> a.getName() + ": " + name(a.getType())).collect(Collectors.joining(", "));
                    String throwsPart = (m.getThrows() != null) ? " throws " + m.getThrows().getCppFullName() : "";
                    System.out.println("    " + m.getMethodType() + " " + m.getName() + "(" + args + "): " + name(m.getReturnType()) + throwsPart);
                }
            }
        }
        // Nested packages print after all of the enclosing package's own constants and types, and
        // the recursion goes to any depth.
        for (Package sub : p.getPackages()) {
            print(sub);
        }
    }
}
