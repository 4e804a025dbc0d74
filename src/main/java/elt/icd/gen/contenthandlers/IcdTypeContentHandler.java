/*
 * Builds a Module model from an ICD type-definition XML file by reacting to SAX callbacks. The
 * static parse method creates the parser, attaches the bundled schema when the classpath has it,
 * and registers one handler instance as both content handler and lexical handler. Each
 * startElement echoes the tag into the module's content description, then dispatches on
 * ParsingState to a per-state method that creates packages, types, members and methods; endElement
 * echoes the closing tag and moves the state back out. The fields packageStack, activeElement,
 * activeMethod and caseDiscriminator carry context from a start callback to the nested elements
 * and matching end callbacks. Include elements are parsed recursively through parse, sharing one
 * map keyed by absolute path.
 */
package elt.icd.gen.contenthandlers;

import elt.icd.gen.GeneratorConfig;
import elt.icd.gen.ModelException;
import elt.icd.gen.model.Array;
import elt.icd.gen.model.Blob;
import elt.icd.gen.model.Constant;
import elt.icd.gen.model.EnumType;
import elt.icd.gen.model.Exception;
import elt.icd.gen.model.Include;
import elt.icd.gen.model.Interface;
import elt.icd.gen.model.Member;
import elt.icd.gen.model.Method;
import elt.icd.gen.model.Module;
import elt.icd.gen.model.Package;
import elt.icd.gen.model.Parameter;
import elt.icd.gen.model.PrimitiveType;
import elt.icd.gen.model.StandaloneType;
import elt.icd.gen.model.Structure;
import elt.icd.gen.model.Timestamp;
import elt.icd.gen.model.Type;
import elt.icd.gen.model.Union;
import elt.icd.gen.model.Void;
import elt.icd.gen.util.FileUtils;
import elt.icd.gen.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements LexicalHandler as well as extending DefaultHandler so that XML comments reach
 * comment() and are copied into the content description alongside the elements.
 */
public class IcdTypeContentHandler extends DefaultHandler implements LexicalHandler {

    private final static Logger logger = LogManager.getLogger(IcdTypeContentHandler.class.getName());

    private final String moduleName;
    /**
     * The file of the module being parsed, handed to FileUtils.findXmlFile so include hrefs can be
     * resolved relative to it.
     */
    private final File moduleFile;
    private final GeneratorConfig config;
    /**
     * Shared with every nested parse and with each Module created here, so a file included twice
     * across the tree is parsed only once per map.
     */
    private final Map<String, Module> includedModuleMap;
    /**
     * Built once per handler in the constructor, and returned by resolveType for every "blob"
     * typed attribute instead of creating a new Blob each time.
     */
    private final Blob blob;
    private final Timestamp timestamp;

    public IcdTypeContentHandler(String name, GeneratorConfig config, Map<String, Module> includedModules) {
        this.moduleName = name;
        // Built from the same path string that parse receives, so a relative path stays relative
        // to the working directory.
        this.moduleFile = new File(name);
        this.config = config;
        this.includedModuleMap = includedModules;

        // built-in types
        Module builtInModule = new Module("malTypes", new HashMap<>());
        // Builds the package chain elt, mal, types under a separate "malTypes" module so Blob and
        // Timestamp have a fully qualified home that is independent of the file being parsed.
        Package eltPackage = new Package(builtInModule, "elt");
        Package malPackage = new Package(eltPackage, "mal");
        Package typesPackage = new Package(malPackage, "types");
        blob = new Blob(typesPackage, "Blob");
        timestamp = new Timestamp(typesPackage, "Timestamp");
    }

    /**
     * The DTD, entity and CDATA callbacks do nothing; the handler needs the lexical interface only
     * for comment().
     */
    @Override
    public void startDTD(String name, String publicId, String systemId) throws SAXException {

    }

    @Override
    public void endDTD() throws SAXException {

    }

    @Override
    public void startEntity(String name) throws SAXException {

    }

    @Override
    public void endEntity(String name) throws SAXException {

    }

    @Override
    public void startCDATA() throws SAXException {

    }

    @Override
    public void endCDATA() throws SAXException {

    }

    /**
     * Needs module, which startDocument creates; SAX reports startDocument before any comment,
     * even one in the prolog.
     */
    @Override
    public void comment(char[] ch, int start, int length) throws SAXException {
        // Comments are kept verbatim in the content description.
        module.appendToContentDescription("<!--" + String.valueOf(ch, start, length) + "-->\n");
    }

    @Override
    public void startDocument() {
        if (logger.isTraceEnabled()) {
            logger.trace("Starting parsing a document.");
        }
        // A new Module for each document, named after the parsed path and given the shared include
        // map.
        module = new Module(moduleName, includedModuleMap);
    }

    @Override
    public void endDocument() {
        if (logger.isTraceEnabled()) {
            logger.trace("Ended parsing the document.");
        }
    }

    /**
     * The last pushed package is the innermost open one, so lookups resolve names from the package
     * currently being parsed; null only outside every package.
     */
    public Package getCurrentPackage() {
        return packageStack.isEmpty() ? null : packageStack.getLast();
    }

    /**
     * Pushed on each package start and popped on each package end, so its depth equals the current
     * package nesting.
     */
    private final Deque<Package> packageStack = new ArrayDeque<>();
    /**
     * The structure, union, enum, interface or exception whose child elements are being read; cast
     * in the matching start method and cleared when that element ends.
     */
    private StandaloneType activeElement;
    private Module module;

    public Module getModule() {
        return module;
    }

    private Type resolveType(Attributes attributes) {
        return resolveType(attributes, "type", "nonBasicTypeName");
    }

    /**
     * The attribute names are parameters so method elements can reuse this logic with "returnType"
     * and "nonBasicReturnTypeName", while members, arguments, discriminators and constants use
     * "type" and "nonBasicTypeName".
     */
    private Type resolveType(Attributes attributes, String typeAttribute, String nonBasicTypeAttribute) {
        Type t;
        String type = attributes.getValue(typeAttribute);
        // void, timestamp and blob map to fixed instances, nonBasic to a named lookup, string to a
        // possibly bounded primitive, and any other value is passed to
        // PrimitiveType.getPrimitiveType.
        switch (type) {
            case "void": {
                t = Void.INSTANCE;
                break;
            }
            case "timestamp": {
                t = timestamp;
                break;
            }
            case "blob": {
                t = blob;
                break;
            }
            case "nonBasic": {
                String name = attributes.getValue(nonBasicTypeAttribute);
                // Looked up from the innermost open package, so the referenced type must already
                // be defined by the time this element is read.
                t = getCurrentPackage().lookup(name);
                if (t == null) {
                    throw new RuntimeException("unknown type: " + name);
                }
                break;
            }
            case "string": {
                try {
                    // Integer.parseInt throws NumberFormatException on a null or non-numeric
                    // value, so a missing stringMaxLength, or one like "abc", falls into the catch
                    // and produces the plain string primitive; "64" gives a string bounded to 64.
                    int length = Integer.parseInt(attributes.getValue("stringMaxLength"));
                    t = PrimitiveType.getPrimitiveType(type, length);
                }
                catch (NumberFormatException e) {
                    // length not specified
                    t = PrimitiveType.getPrimitiveType(type);
                }
                break;
            }
            default: {
                // Names such as long or double go straight to PrimitiveType.getPrimitiveType
                // without a length.
                t = PrimitiveType.getPrimitiveType(type);
                break;
            }
        }
        // An array wraps whatever element type was resolved above, so arrays of strings, named
        // types, blobs or timestamps are all built the same way.
        String arrayDimensions = attributes.getValue("arrayDimensions");
        if (arrayDimensions != null) {
            arrayDimensions = arrayDimensions.trim();
            if (!arrayDimensions.isEmpty()) {
                boolean fixedSize;
                // The outer brackets choose the array kind: "[3,4]" is fixed-size, "(10)" is
                // bounded variable-size; anything else, including a single character, is rejected.
                if ((arrayDimensions.charAt(0) == '[') && (arrayDimensions.charAt(arrayDimensions.length() - 1) == ']')) {
                    fixedSize = true;
                }
                else if ((arrayDimensions.charAt(0) == '(') && (arrayDimensions.charAt(arrayDimensions.length() - 1) == ')')) {
                    fixedSize = false;
                }
                else {
                    throw new RuntimeException("arrayDimensions must start/end with the'[]' (fixed-size array) or '()' (bounded variable-size array) brackets");
                }
                // Strips the brackets and parses each comma-separated number, so "[3,4]" yields
                // {3, 4}; a space after a comma, or empty brackets, makes Integer.parseInt throw
                // NumberFormatException.
                int[] dims = Arrays.stream(arrayDimensions.substring(1, arrayDimensions.length() - 1).split(",")).mapToInt(Integer::parseInt).toArray();
                // The fixedSize flag carries the bracket kind into the Array, together with the
                // element type and dimensions.
                t = new Array(t, dims, fixedSize);
            }
        }
        return t;
    }

    /**
     * Each value names the kind of element whose children are expected next; startElement uses it
     * to choose which elements are legal.
     */
    enum ParsingState {
        ROOT,
        MODULE,
        PACKAGE,
        STRUCTURE,
        UNION,
        ENUM,
        EXCEPTION,
        INTERFACE
    }

    /**
     * parse makes a new handler for every file, so each document begins in ROOT.
     */
    private ParsingState state = ParsingState.ROOT;
    /**
     * Set by a caseDiscriminator element and used by every following union member until the
     * enclosing case ends.
     */
    private String caseDiscriminator;
    /**
     * Set when a method starts and cleared when it ends, so argument elements are accepted only
     * inside a method.
     */
    private Method activeMethod;


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // keep original description
        module.appendToContentDescription("<" + qName);
        // Rebuilds the start tag text before dispatching, so for an include the included module's
        // description lands after the include tag itself.
        int n = attributes.getLength();
        for (int i=0; i<n; i++) {
            String attrName = attributes.getQName(i);
            // Any attribute whose qualified name contains "xsi:", such as a schema location, is
            // left out of the copy; other values are written as read, with no re-escaping.
            if (!attrName.contains("xsi:")) {
                module.appendToContentDescription(" " + attrName + "=\"" + attributes.getValue(i) + "\"");
            }
        }
        module.appendToContentDescription(">\n");

        // Each state method accepts only the children legal at that level and throws on anything
        // else, with startPackage the one that lets other elements pass without effect.
        switch (state) {
            case ROOT:
                startRoot(uri, localName, qName, attributes);
                break;

            case MODULE:
                startModule(uri, localName, qName, attributes);
                break;

            case PACKAGE:
                startPackage(uri, localName, qName, attributes);
                break;

            case STRUCTURE:
                startStructure(uri, localName, qName, attributes);
                break;

            case UNION:
                startUnion(uri, localName, qName, attributes);
                break;

            case ENUM:
                startEnum(uri, localName, qName, attributes);
                break;

            case EXCEPTION:
                startException(uri, localName, qName, attributes);
                break;

            case INTERFACE:
                startInterface(uri, localName, qName, attributes);
                break;

            default: throw new RuntimeException("unexpected state: " + state);
        }
    }

    private void startRoot(String uri, String localName, String qName, Attributes attributes) {
        // The document root must be a types element; it moves the state to MODULE without creating
        // anything.
        if ("types".equals(localName)) {
            state = ParsingState.MODULE;
        }
        else {
            throw new RuntimeException("unexpected element: " + localName);
        }
    }

    private void startModule(String uri, String localName, String qName, Attributes attributes) {
        switch (localName) {
            case "include": {
                // The href is resolved to a file first; a null result means the include could not
                // be found and parsing stops with an error.
                String href = attributes.getValue("href");
                File file = findXmlFile(href);
                if (file != null) {
                    String fullPath = file.getAbsolutePath();
                    // The absolute path is the map key, so the same file reached through different
                    // relative hrefs is still parsed only once; a repeat only logs at trace level.
                    if (!includedModuleMap.containsKey(fullPath)) {
                        try {
                            // The nested parse uses a new handler but the same config and map; its
                            // entry is added after it returns, and its content description is
                            // spliced into this module's only on that first parse.
                            Module m = parse(fullPath, config, includedModuleMap);
                            includedModuleMap.put(fullPath, m);
                            module.appendToContentDescription(m.getContentDescription());
                        }
                        catch (Throwable e) {
                            throw new RuntimeException("Failed to parse include file '" + href + "'!", e);
                        }
                    }
                    else {
                        if (logger.isTraceEnabled()) {
                            logger.trace("File '" + fullPath + "' already parsed.");
                        }
                    }
                    // The Include record is added whether the file was parsed now or earlier, so
                    // each module lists every include it names.
                    Include i = new Include(href);
                    module.addInclude(i);
                }
                else {
                    throw new RuntimeException("Missing include '" + href + "'!");
                }
                break;
            }

            case "package": {
                // A top-level package takes the module as its parent and switches to PACKAGE,
                // which endElement later reverses once the stack empties.
                String name = attributes.getValue("name");
                Package p = new Package(module, name);
                packageStack.addLast(p);
                state = ParsingState.PACKAGE;
                break;
            }

            default: throw new RuntimeException("unexpected element: " + localName);
        }
    }

    protected File findXmlFile(String name) {
        return FileUtils.findXmlFile(logger, name, moduleFile, config);
    }

    private void startPackage(String uri, String localName, String qName, Attributes attributes) {
        switch (localName) {
            case "package": {
                String name = attributes.getValue("name");
                // A nested package takes the innermost open package as parent; the state is
                // already PACKAGE and stays so.
                Package p = new Package(getCurrentPackage(), name);
                packageStack.addLast(p);
                break;
            }

            case "struct": {
                Structure s;
                String name = attributes.getValue("name");
                String baseTypeName = attributes.getValue("baseType");
                // A base type must already be defined and must be a Structure; otherwise the
                // element is rejected before the new structure is built.
                if (baseTypeName != null) {
                    StandaloneType t = getCurrentPackage().lookup(baseTypeName);
                    if (t == null) {
                        throw new RuntimeException("unknown type: " + baseTypeName);
                    }
                    if (!(t instanceof Structure)) {
                        throw new RuntimeException("Structure '" + name + "' base type is not a structure.");
                    }
                    s = new Structure(getCurrentPackage(), name, (Structure) t);
                }
                else {
                    s = new Structure(getCurrentPackage(), name);
                }
                // trace is parsed with StringUtils.parseBoolean, which is also handed a null when
                // the attribute is absent.
                if (StringUtils.parseBoolean(attributes.getValue("trace"))) {
                    s.enableTrace();
                }
                s.setDescription(attributes.getValue("description"));
                // The STRUCTURE state lets only member children through until the struct element
                // ends.
                state = ParsingState.STRUCTURE;
                activeElement = s;
                break;
            }

            case "union": {
                String name = attributes.getValue("name");
                Union u = new Union(getCurrentPackage(), name);
                state = ParsingState.UNION;
                activeElement = u;
                break;
            }

            case "enum": {
                String name = attributes.getValue("name");
                EnumType t = new EnumType(getCurrentPackage(), name);
                t.setDescription(attributes.getValue("description"));
                state = ParsingState.ENUM;
                activeElement = t;
                break;
            }

            case "interface": {
                String name = attributes.getValue("name");
                Interface i = new Interface(getCurrentPackage(), name);
                i.setDescription(attributes.getValue("description"));
                state = ParsingState.INTERFACE;
                activeElement = i;
                break;
            }

            case "exception": {
                String name = attributes.getValue("name");
                Exception e = new Exception(getCurrentPackage(), name);
                state = ParsingState.EXCEPTION;
                activeElement = e;
                break;
            }

            // A constant has no children, so the state stays PACKAGE; the value attribute is
            // stored as its raw string alongside the resolved type.
            case "const": {
                String name = attributes.getValue("name");
                Type t = resolveType(attributes);
                String value = attributes.getValue("value");
                new Constant(getCurrentPackage(), name, t, value);
                break;
            }
        }
    }

    private void startStructure(String uri, String localName, String qName, Attributes attributes) {
        // Structure members alone carry a key flag; union and exception members use other Member
        // constructors.
        if ("member".equals(localName)) {
            String name = attributes.getValue("name");
            Type t = resolveType(attributes);
            boolean key = StringUtils.parseBoolean(attributes.getValue("key"));
            Member m = new Member(name, t, key);
            m.setUnit(attributes.getValue("unit"));
            m.setDescription(attributes.getValue("description"));
            ((Structure) activeElement).addMember(m);
        }
        else {
            throw new RuntimeException("unexpected element: " + localName);
        }
    }

    private void startUnion(String uri, String localName, String qName, Attributes attributes) {
        switch (localName) {
            case "discriminator": {
                Type t = resolveType(attributes);
                ((Union) activeElement).setDiscriminator(t);
                break;
            }

            // A later caseDiscriminator overwrites an earlier one, so the last value seen applies
            // to the members that follow.
            case "caseDiscriminator": {
                caseDiscriminator = attributes.getValue("value");
                break;
            }

            // The case start carries nothing; its end in endElement clears caseDiscriminator so
            // members cannot leak into the next case.
            case "case": {
                break;
            }

            case "member": {
                String name = attributes.getValue("name");
                Type t = resolveType(attributes);
                // The type is resolved before this check, so a bad type is reported ahead of a
                // missing discriminator.
                if (caseDiscriminator == null) {
                    throw new RuntimeException("undefined case discriminator");
                }
                Member m = new Member(name, t, caseDiscriminator);
                m.setUnit(attributes.getValue("unit"));
                m.setDescription(attributes.getValue("description"));
                ((Union) activeElement).addMember(m);
                break;
            }

            default: {
                throw new RuntimeException("unexpected element: " + localName);
            }
        }
    }

    private void startException(String uri, String localName, String qName, Attributes attributes) {
        if ("member".equals(localName)) {
            String name = attributes.getValue("name");
            Type t = resolveType(attributes);
            Member m = new Member(name, t);
            m.setUnit(attributes.getValue("unit"));
            m.setDescription(attributes.getValue("description"));
            ((Exception) activeElement).addMember(m);
        }
        else {
            throw new RuntimeException("unexpected element: " + localName);
        }
    }

    private void startEnum(String uri, String localName, String qName, Attributes attributes) {
        if ("enumerator".equals(localName)) {
            // Enumerators are added in document order, only by name.
            String name = attributes.getValue("name");
            ((EnumType) activeElement).addEnumerator(name);
        }
        else {
            throw new RuntimeException("unexpected element: " + localName);
        }
    }

    private void startInterface(String uri, String localName, String qName, Attributes attributes) {
        switch (localName) {
            // The parent interface must already be defined and must be an Interface, found through
            // the innermost open package.
            case "extends": {
                String name = attributes.getValue("interfaceName");
                StandaloneType t = getCurrentPackage().lookup(name);
                if (t == null) {
                    throw new RuntimeException("undefined Interface type: " + name);
                }
                if (!(t instanceof Interface)) {
                    throw new RuntimeException("'" + name + "' is not Interface type");
                }
                ((Interface) activeElement).addExtends((Interface) t);
                break;
            }

            case "method": {
                String name = attributes.getValue("name");
                String exceptionName = attributes.getValue("throws");
                StandaloneType throwsException = null;
                // throws is optional; when present it must name an already defined Exception,
                // otherwise the method is rejected.
                if (exceptionName != null) {
                    throwsException = getCurrentPackage().lookup(exceptionName);
                    if (throwsException == null) {
                        throw new RuntimeException("undefined Exception type: " + exceptionName);
                    }
                    if (!(throwsException instanceof Exception)) {
                        throw new RuntimeException("'" + exceptionName + "' is not Exception type");
                    }
                }
                String methodTypeStr = attributes.getValue("methodType");
                Method.MethodType methodType;
                // A missing methodType counts as "two-way"; only "two-way" and "ami" are accepted.
                if ((methodTypeStr == null) || methodTypeStr.equals("two-way")) {
                    methodType = Method.MethodType.TWOWAY;
                }
                else if (methodTypeStr.equals("ami")) {
                    methodType = Method.MethodType.AMI;
                }
                else {
                    throw new RuntimeException("unknown method type; " + methodTypeStr);
                }
                // The return type uses its own attribute pair, so a method element can hold both a
                // returnType and, through its arguments, separate type attributes.
                Type returnType = resolveType(attributes, "returnType", "nonBasicReturnTypeName");
                try {
                    Method m = new Method(name, returnType, (Exception) throwsException, methodType);
                    m.setDescription(attributes.getValue("description"));
                    ((Interface) activeElement).addMethod(m);
                    activeMethod = m;
                }
                catch (ModelException ex) {
                    // Rethrows with the method name and the interface's C++ full name, keeping the
                    // original ModelException as the cause.
                    throw new ModelException("Failed to add method " + name + " to interface " + activeElement.getCppFullName(), ex);
                }
                break;
            }

            case "argument": {
                String name = attributes.getValue("name");
                Type type = resolveType(attributes);
                // Checked after resolveType, so an argument's type is resolved even when it sits
                // outside any method.
                if (activeMethod == null) {
                    throw new RuntimeException("method element expected");
                }
                try {
                    Parameter parameter = new Parameter(name, type);
                    parameter.setUnit(attributes.getValue("unit"));
                    parameter.setDescription(attributes.getValue("description"));
                    activeMethod.addParameter(parameter);
                }
                catch (ModelException ex) {
                    // Adds the parameter, method and interface names to the message.
                    throw new ModelException("Failed to add parameter " + name + " to method " + activeMethod.getName() + "of " + activeElement.getCppFullName());
                }
                break;
            }

            default: {
                throw new RuntimeException("unexpected element: " + localName);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        module.appendToContentDescription("</" + qName + ">\n");
        // Dispatches on the element name alone, not the state; names not listed, such as member or
        // types, change nothing beyond the echoed closing tag.
        switch (localName) {
            case "module":
                state = ParsingState.ROOT;
                break;

            case "package":
                // Matches the push in startModule or startPackage and keeps getCurrentPackage()
                // pointing at the enclosing package, which stays open while the stack isn't empty.
                packageStack.removeLast();
                state = packageStack.isEmpty() ? ParsingState.MODULE : ParsingState.PACKAGE;
                break;

            // Closing any top-level type returns to PACKAGE and drops activeElement, so stray
            // children after it are checked against package rules.
            case "struct":
            case "union":
            case "enum":
            case "interface":
            case "exception":
                state = ParsingState.PACKAGE;
                activeElement = null;
                break;

            // Clearing activeMethod makes a later argument outside a method fail in
            // startInterface.
            case "method":
                activeMethod = null;
                break;

            // Ends the scope of the current case value.
            case "case":
                caseDiscriminator = null;
                break;
        }
    }

    public static Module parse(String path, GeneratorConfig config) throws IOException, ParserConfigurationException, SAXException {
        // Entry point for a top-level file: starts an empty include map that every nested include
        // then shares.
        return parse(path, config, new HashMap<>());
    }

    public static Module parse(String path, GeneratorConfig config, Map<String, Module> includedModules) throws IOException, ParserConfigurationException, SAXException {
        if (logger.isInfoEnabled()) {
            logger.info("Parsing '" + path + "'...");
        }
        // try-with-resources closes the document stream on every path, including parse errors.
        try (FileInputStream fis = new FileInputStream(path)) {
            SAXParser saxParser = SaxParserHelper.createSAXParser(config, logger);
            String schemaPath = "schemas/icd_type_definition.xsd";

            // The schema is looked up as a classpath resource, first under its plain path, then
            // with a "resources/" prefix.
            InputStream is = IcdTypeContentHandler.class.getClassLoader().getResourceAsStream(schemaPath);
            if (is == null) {
                // Falls back to a "resources/" prefix on the classpath. schemaPath follows the
                // stream that was found, so the logged URL names the actual resource.
                String prefixed = "resources/" + schemaPath;
                is = IcdTypeContentHandler.class.getClassLoader().getResourceAsStream(prefixed);
                if (is != null) {
                    schemaPath = prefixed;
                }
            }

            if (is != null) {
                try {
                    // The JAXP schemaSource property accepts an InputStream, so the stream itself
                    // is passed and must stay open until the parse ends.
                    saxParser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaSource", is);
                    if (logger.isInfoEnabled()) {
                        logger.info("Using schema URL: " + IcdTypeContentHandler.class.getClassLoader().getResource(schemaPath));
                    }
                }
                catch (Throwable ex) {
                    // Any failure while setting the schema is only traced; parsing continues
                    // without the schema property set.
                    if (logger.isTraceEnabled()) {
                        logger.trace("Failed to locate schema!", ex);
                    }
                }
            }
            XMLReader xmlReader = saxParser.getXMLReader();
            IcdTypeContentHandler contentHandler = new IcdTypeContentHandler(path, config, includedModules);
            // Registering the same instance as lexical handler is what routes XML comments to
            // comment().
            xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", contentHandler);
            xmlReader.setContentHandler(contentHandler);
            InputSource inputSource = new InputSource(fis);
            try {
                // Every callback above runs inside this call, so the module is complete once it
                // returns.
                xmlReader.parse(inputSource);
            }
            finally {
                // The schema is read during the parse, so its stream is closed only afterwards.
                if (is != null) {
                    is.close();
                }
            }
            if (logger.isInfoEnabled()) {
                logger.info("File '" + path + "' successfully parsed.");
            }
            // The module created in startDocument, now holding all packages, types and includes
            // read from the file.
            return contentHandler.getModule();
        }
    }

}
