/*
 * Builds a validating SAX parser for type-definition files. Schema violations become exceptions,
 * while warnings are only logged through the given logger.
 */
package elt.icd.gen.contenthandlers;

import elt.icd.gen.GeneratorConfig;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.logging.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SaxParserHelper {

    /**
     * Creates a namespace-aware parser that validates against an XML Schema. The schema itself is
     * set afterwards through the schemaSource property. Warnings are logged, errors end the parse.
     */
    public static SAXParser createSAXParser(GeneratorConfig config, Logger logger) throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // With namespace awareness and validation both on, the schemaLanguage property set below
        // makes the parser validate against W3C XML Schema instead of a DTD.
        factory.setValidating(true);
        SAXParser saxParser = factory.newSAXParser();
        // The schema language must be set before the schemaSource property is.
        saxParser.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", XMLConstants.W3C_XML_SCHEMA_NS_URI);
        saxParser.getXMLReader().setErrorHandler(new ErrorHandler() {
            @Override
            public void warning(SAXParseException e) {
                // A warning does not stop parsing; it is logged together with its line number.
                logger.warn("Line " + e.getLineNumber() + ": " + e.getMessage());
            }

            @Override
            public void error(SAXParseException e) throws SAXException {
                // Rethrowing turns a recoverable validation error, such as a struct without its
                // required name, into the end of the parse, and the SAXParseException keeps its
                // line number.
                throw e;
            }

            @Override
            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        return saxParser;
    }
}
