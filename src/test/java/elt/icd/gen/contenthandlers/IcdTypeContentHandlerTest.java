/*
 * JUnit tests that write small type-definition files into a temporary directory and check the
 * model that IcdTypeContentHandler.parse builds from them. write places each file under the
 * per-test directory. parse reads it back with a config that has no include directories, so
 * includes are found only next to the including file. The tests cover every element kind, repeated
 * includes and the shared include map, the content description text, schema validation and model
 * error messages. Lookups are checked with assertSame, because references must resolve to the very
 * objects created while parsing.
 */
package elt.icd.gen.contenthandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elt.icd.gen.GeneratorConfig;
import elt.icd.gen.ModelException;
import elt.icd.gen.model.EnumType;
import elt.icd.gen.model.Exception;
import elt.icd.gen.model.Interface;
import elt.icd.gen.model.Member;
import elt.icd.gen.model.Method;
import elt.icd.gen.model.Module;
import elt.icd.gen.model.Package;
import elt.icd.gen.model.Parameter;
import elt.icd.gen.model.PrimitiveType;
import elt.icd.gen.model.Structure;
import elt.icd.gen.model.Union;
import elt.icd.gen.model.Void;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;

class IcdTypeContentHandlerTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so tests can reuse
     * file names without colliding.
     */
    @TempDir
    Path dir;

    private String write(String name, String xml) throws IOException {
        Path file = dir.resolve(name);
        // This creates parent directories for names like lib/ext.xml; for a plain name the parent
        // is dir itself, which already exists.
        Files.createDirectories(file.getParent());
        Files.writeString(file, xml);
        return file.toString();
    }

    private Module parse(String name, String xml) throws java.lang.Exception {
        // The empty config means includes are looked for only in the including file's own
        // directory.
        return IcdTypeContentHandler.parse(write(name, xml), new GeneratorConfig());
    }

    /**
     * Renders each member as name:type, for example matrix:float[3,4], so a whole member list can
     * be compared with one list literal.
     */
    private static List<String> names(List<Member> members) {
        return members.stream().map(m -> m.getName() + ":" + m.getType().getName()).collect(Collectors.toList());
    }

    @Test
    void parsesEveryElementIntoTheModel() throws java.lang.Exception {
        // The nested packages elt and demo make full names two levels deep, and references use
        // plain, partly qualified and fully qualified names to reach the same types.
        Module module = parse("all.xml", """
                <types>
                  <package name="elt">
                    <package name="demo">
                      <const name="MAX" type="uint32_t" value="10"/>
                      <enum name="Mode" description="modes"><enumerator name="ON"/><enumerator name="OFF"/></enum>
                      <struct name="Base"><member name="id" type="int32_t" key="1"/></struct>
                      <struct name="Sample" baseType="Base" trace="true" description="a sample">
                        <member name="mode" type="nonBasic" nonBasicTypeName="Mode"/>
                        <member name="label" type="string" stringMaxLength="32" unit="chars" description="shown"/>
                        <member name="matrix" type="float" arrayDimensions="[3,4]"/>
                        <member name="values" type="int32_t" arrayDimensions="(10)"/>
                        <member name="data" type="blob"/>
                        <member name="at" type="timestamp"/>
                      </struct>
                      <union name="Choice">
                        <discriminator type="nonBasic" nonBasicTypeName="demo::Mode"/>
                        <case><caseDiscriminator value="ON"/><member name="sample" type="nonBasic" nonBasicTypeName="elt::demo::Sample"/></case>
                        <case><caseDiscriminator value="OFF"/><member name="code" type="int16_t"/></case>
                      </union>
                      <exception name="Failure"><member name="reason" type="string"/></exception>
                      <interface name="Device"><method name="reset" returnType="void"/></interface>
                      <interface name="Controller" description="controls">
                        <extends interfaceName="Device"/>
                        <method name="read" returnType="nonBasic" nonBasicReturnTypeName="Sample" throws="Failure" methodType="ami" description="reads">
                          <argument name="index" type="uint8_t" unit="m" description="which"/>
                        </method>
                      </interface>
                    </package>
                  </package>
                </types>
                """);
        // Only elt is top-level; demo sits under it and not in the module's own package list.
        assertEquals(1, module.getPackages().size());
        Package demo = module.getPackages().get(0).getPackages().get(0);
        assertEquals("elt::demo", demo.getCppFullName());
        // Types keep the order they are written in, with enums and interfaces in the same list.
        assertEquals(List.of("Mode", "Base", "Sample", "Choice", "Failure", "Device", "Controller"),
                demo.getTypes().stream().map(t -> t.getName()).collect(Collectors.toList()));
        assertEquals("MAX", demo.getConstants().get(0).getName());
        assertEquals("uint32_t", demo.getConstants().get(0).getType().getName());
        // The value stays text even though the constant's type is numeric.
        assertEquals("10", demo.getConstants().get(0).getValue());

        // A plain name from inside demo is found on the first try, as elt::demo::Mode.
        EnumType mode = (EnumType) demo.lookup("Mode");
        assertEquals(List.of("ON", "OFF"), mode.getEnumerators());
        assertEquals("modes", mode.getDescription());

        Structure base = (Structure) demo.lookup("Base");
        // key="1" reads as true, the XML Schema spelling of a boolean.
        assertTrue(base.getMembers().get(0).isKey());
        Structure sample = (Structure) demo.lookup("Sample");
        assertEquals("elt::demo::Sample", sample.getCppFullName());
        // baseType="Base" must resolve to the very Base object created earlier.
        assertSame(base, sample.getBaseType());
        assertTrue(sample.isTrace());
        // Fixed dimensions keep square brackets and bounded ones round brackets; blob and
        // timestamp members get the Blob and Timestamp types.
        assertEquals(List.of("mode:Mode", "label:string", "matrix:float[3,4]", "values:int32_t(10)", "data:Blob", "at:Timestamp"),
                names(sample.getMembers()));
        // A nonBasic member type resolves to the enum object itself.
        assertSame(mode, sample.getMembers().get(0).getType());
        Member label = sample.getMembers().get(1);
        // stringMaxLength ends up on the member's PrimitiveType, while unit and description stay
        // on the member.
        assertEquals(32, ((PrimitiveType) label.getType()).getMaxLength());
        assertEquals("chars", label.getUnit());
        assertEquals("shown", label.getDescription());

        Union choice = (Union) demo.lookup("Choice");
        // The discriminator written as demo::Mode misses in demo's scope and resolves from elt to
        // the same enum.
        assertSame(mode, choice.getDiscriminator());
        assertEquals(List.of("sample:Sample", "code:int16_t"), names(choice.getMembers()));
        // elt::demo::Sample resolves as a full name once every package-relative try has failed.
        assertSame(sample, choice.getMembers().get(0).getType());
        // Each case's discriminator value is copied onto the member inside that case.
        assertEquals("OFF", choice.getMembers().get(1).getCaseDiscriminator());

        Exception failure = (Exception) demo.lookup("Failure");
        assertEquals(List.of("reason:string"), names(failure.getMembers()));

        Interface device = (Interface) demo.lookup("Device");
        Method reset = device.getMethods().get(0);
        // A method without throws or methodType gets no exception and the TWOWAY kind, and its
        // void return is the shared Void.INSTANCE.
        assertSame(Void.INSTANCE, reset.getReturnType());
        assertNull(reset.getThrows());
        assertEquals(Method.MethodType.TWOWAY, reset.getMethodType());
        Interface controller = (Interface) demo.lookup("Controller");
        // extends by plain name resolves to Device, defined earlier in the same package.
        assertEquals(List.of(device), controller.getExtends());
        Method read = controller.getMethods().get(0);
        assertEquals("read", read.getName());
        assertSame(sample, read.getReturnType());
        // throws="Failure" resolves to the model Exception, and methodType="ami" maps to AMI.
        assertSame(failure, read.getThrows());
        assertEquals(Method.MethodType.AMI, read.getMethodType());
        Parameter index = read.getParameters().get(0);
        assertEquals("index:uint8_t", index.getName() + ":" + index.getType().getName());
    }

    @Test
    void parsesEachIncludeOnceAndResolvesItsTypes() throws java.lang.Exception {
        // common.xml is reached twice: through a.xml and directly from main.xml.
        write("common.xml", """
                <types><package name="common"><struct name="Header"/></package></types>
                """);
        write("a.xml", """
                <types><include href="common.xml"/></types>
                """);
        String main = write("main.xml", """
                <types>
                  <include href="a.xml"/>
                  <include href="common.xml"/>
                  <package name="app"><struct name="Message"><member name="header" type="nonBasic" nonBasicTypeName="common::Header"/></struct></package>
                </types>
                """);
        Map<String, Module> included = new HashMap<>();
        // Passing the map in lets the test see every module parsed for an include, keyed by
        // absolute path.
        Module module = IcdTypeContentHandler.parse(main, new GeneratorConfig(), included);

        String a = dir.resolve("a.xml").toString();
        String common = dir.resolve("common.xml").toString();
        // Each file appears once although common.xml is included twice, and the main file itself
        // is not in the map.
        assertEquals(Set.of(a, common), included.keySet());
        // The main module still records both of its include elements as written.
        assertEquals(List.of("a.xml", "common.xml"), module.getIncludes().stream().map(i -> i.getHref()).collect(Collectors.toList()));
        // a.xml's module records its own include of common.xml even though main.xml includes that
        // file too.
        assertEquals("common.xml", included.get(a).getIncludes().get(0).getHref());
        Structure message = (Structure) module.getPackages().get(0).lookup("Message");
        // common::Header, used from the top-level app package, resolves as a full name into the
        // included module's types.
        assertSame(included.get(common).lookup("common::Header"), message.getMembers().get(0).getType());
        // common.xml's text comes once, where it was first parsed: inside a.xml's.
        String description = module.getContentDescription();
        // Equal first and last positions mean the struct tag appears exactly once in the combined
        // text.
        assertEquals(description.indexOf("<struct name=\"Header\">"), description.lastIndexOf("<struct name=\"Header\">"));
    }

    @Test
    void findsAnIncludeInTheConfiguredDirectoriesOrRejectsIt() throws java.lang.Exception {
        // ext.xml lives only in lib, not next to main.xml.
        write("lib/ext.xml", """
                <types><package name="ext"><enum name="Color"/></package></types>
                """);
        String main = write("main.xml", """
                <types><include href="ext.xml"/><package name="app"><const name="C" type="nonBasic" nonBasicTypeName="ext::Color" value="RED"/></package></types>
                """);
        // Without include directories the file is not found and the parse fails with this message.
        RuntimeException e = assertThrows(RuntimeException.class, () -> IcdTypeContentHandler.parse(main, new GeneratorConfig()));
        assertEquals("Missing include 'ext.xml'!", e.getMessage());

        // With lib as an include directory the same file parses, and ext::Color resolves to the
        // included enum.
        Module module = IcdTypeContentHandler.parse(main, new GeneratorConfig(dir.resolve("lib").toString()));
        assertEquals("ext::Color", ((EnumType) module.getPackages().get(0).getConstants().get(0).getType()).getCppFullName());
    }

    @Test
    void keepsTheTagsCommentsAndIncludedTextAsDescription() throws java.lang.Exception {
        // The comment in the included file must also appear, nested inside that include's tags.
        write("inc.xml", """
                <!-- included -->
                <types><package name="q"/></types>
                """);
        Module module = parse("main.xml", """
                <?xml version="1.0"?>
                <!-- header -->
                <types xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:noNamespaceSchemaLocation="icd_type_definition.xsd">
                  <include href="inc.xml"/>
                  <package name="p"><!-- note --><enum name="E" description="an enum"><enumerator name="A"/></enum></package>
                </types>
                """);
        // The expected text shows that the XML declaration and the namespace attributes are
        // dropped, other attributes keep their written order, each tag and comment gets its own
        // line, and empty elements get explicit end tags.
        assertEquals("<!-- header -->\n<types>\n<include href=\"inc.xml\">\n<!-- included -->\n<types>\n<package name=\"q\">\n</package>\n</types>\n"
                + "</include>\n<package name=\"p\">\n<!-- note -->\n<enum name=\"E\" description=\"an enum\">\n<enumerator name=\"A\">\n</enumerator>\n"
                + "</enum>\n</package>\n</types>\n", module.getContentDescription());
    }

    @Test
    void rejectsAFileThatDoesNotMatchTheSchema() {
        // The struct lacks its required name attribute, so schema validation throws at the
        // struct's line.
        SAXParseException e = assertThrows(SAXParseException.class, () -> parse("bad.xml", """
                <types>
                  <package name="p">
                    <struct description="no name"/>
                  </package>
                </types>
                """));
        assertEquals(3, e.getLineNumber());
        assertTrue(e.getMessage().contains("'name'"), e.getMessage());
    }

    /**
     * Each body follows a predefined enum E, so a case can use E where a type of another kind is
     * required.
     */
    private void assertRejected(String packageBody, String message) {
        RuntimeException e = assertThrows(RuntimeException.class, () -> parse("bad.xml",
                "<types><package name=\"p\"><enum name=\"E\"/>" + packageBody + "</package></types>"));
        assertEquals(message, e.getMessage());
    }

    @Test
    void rejectsTypesThatAreUnknownOrOfTheWrongKind() {
        // long is not a primitive name and Missing is not defined, so both give unknown type; E
        // used as a base structure, base interface or thrown exception names the wrong kind.
        assertRejected("<const name=\"C\" type=\"long\" value=\"1\"/>", "unknown type: long");
        assertRejected("<struct name=\"S\"><member name=\"m\" type=\"nonBasic\" nonBasicTypeName=\"Missing\"/></struct>", "unknown type: Missing");
        assertRejected("<struct name=\"S\" baseType=\"E\"/>", "Structure 'S' base type is not a structure.");
        assertRejected("<interface name=\"I\"><extends interfaceName=\"E\"/></interface>", "'E' is not Interface type");
        assertRejected("<interface name=\"I\"><method name=\"m\" returnType=\"void\" throws=\"E\"/></interface>", "'E' is not Exception type");
    }

    @Test
    void rejectsADuplicateMethodAndArrayDimensionsWithoutBrackets() {
        ModelException e = assertThrows(ModelException.class, () -> parse("bad.xml",
                "<types><package name=\"p\"><interface name=\"I\"><method name=\"m\" returnType=\"void\"/>"
                + "<method name=\"m\" returnType=\"int8_t\"/></interface></package></types>"));
        // The error names the interface by its full name, p::I, even though the second method
        // differs only in its return type.
        assertEquals("Failed to add method m to interface p::I", e.getMessage());
        // A dimension list without brackets is rejected, even for a single size.
        assertRejected("<struct name=\"S\"><member name=\"m\" type=\"float\" arrayDimensions=\"3\"/></struct>",
                "arrayDimensions must start/end with the'[]' (fixed-size array) or '()' (bounded variable-size array) brackets");
    }

    @Test
    void keepsTheEnclosingPackageOpenAfterANestedOne() throws java.lang.Exception {
        // Package c follows the closed nested package b, so S and c must belong to a and not to b.
        Module module = parse("nested.xml", """
                <types><package name="a"><package name="b"/><struct name="S"/><package name="c"/></package></types>
                """);
        assertEquals(1, module.getPackages().size());
        Package a = module.getPackages().get(0);
        // b and c are both direct children of a.
        assertEquals(List.of("b", "c"), a.getPackages().stream().map(p -> p.getName()).collect(Collectors.toList()));
        // S gets a's full name, which shows that the scope returned to a after b ended.
        assertEquals("a::S", ((Structure) a.getTypes().get(0)).getCppFullName());
    }
}
