/*
 * Reads and writes an XML configuration as a DOM document. Reading uses either a file or an input
 * stream, whichever constructor set; writing always targets the file, so it needs the File
 * constructor. read validates against the document's DTD and turns any parser warning or error
 * into an IOException. write emits the XML declaration and a DOCTYPE line by hand, followed by the
 * indented document body.
 */
package com.ni.eseries.aa.devicemgt.asup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ASUPXMLManager {

    private File configurationFile;
    /**
     * Set only by the stream constructor; read falls back to it when no file was given.
     */
    private InputStream configFileInputStream;
    private Logger LOG = LoggerFactory.getLogger(ASUPXMLManager.class);

    /**
     * Construct a new ASUPXMLManager.
     *
     * @param configfile
     */
    public ASUPXMLManager(final File configfile) {
        configurationFile = configfile;
    }

    /**
     * Construct a new ASUPXMLManager.
     *
     * @param configFileStream
     */
    public ASUPXMLManager(final InputStream configFileStream) {
        configFileInputStream = configFileStream;
    }

    /**
     * Read and load the stored XML configuration to a DOM object.
     *
     * @return A DOM object of the configuration
     * @throws IOException
     */
    public Document read() throws IOException {

        DocumentBuilder builder = null;
        Document document = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Drops whitespace-only text between elements, which the parser can do only when
        // validation tells it the element content model.
        factory.setIgnoringElementContentWhitespace(true);
        factory.setValidating(true);

        try {
            // the DTD is still loaded for validation, but external entities are not resolved
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder = factory.newDocumentBuilder();

            // Warnings are rethrown too, so even a non-fatal validation issue aborts parsing; the
            // SAXException is then wrapped as an IOException below.
            builder.setErrorHandler(new ErrorHandler() {

                @Override
                public void warning(final SAXParseException e) throws SAXException {
                    LOG.error("Warning reported after while reading from the file at line {}.", e.getLineNumber(), e);
                    throw e;
                }

                @Override
                public void error(final SAXParseException e) throws SAXException {
                    LOG.error("Error reported after while reading from the file at line {}.", e.getLineNumber(), e);
                    throw e;
                }

                @Override
                public void fatalError(final SAXParseException e) throws SAXException {
                    LOG.error("Fatal error reported after while reading from the file at line {}.", e.getLineNumber(), e);
                    throw e;
                }
            });

        } catch (final ParserConfigurationException e) {
            LOG.error("Exception reported after while reading from the file.", e);
            throw new IOException(e);
        }

        try {
            // A file takes precedence over the stream.
            if(configurationFile == null){
                document = builder.parse(configFileInputStream);
            }else{
                document = builder.parse(configurationFile);
            }
        } catch (final SAXException e) {
            LOG.error("Exception occurred while reading from the file.", e);
            throw new IOException(e);
        }

        return document;
    }

    /**
     * Save the provided stored XML configuration.
     *
     * @param doc Document to be saved
     * @throws IOException
     */
    public void write(final Document doc, String docType, String dtd, String xmlDeclaration)
            throws IOException {

        TransformerFactory transFactory = null;
        StreamResult streamResult = null;
        OutputStreamWriter outputStreamWriter = null;

        try {
            transFactory = TransformerFactory.newInstance();
            final Transformer transformer = transFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The transformer's own declaration is suppressed because xmlDeclaration is written by
            // hand, followed by docType with {0} replaced by dtd through MessageFormat. For
            // example, "<!DOCTYPE asup SYSTEM \"{0}\">" with dtd "asup.dtd" yields a DOCTYPE
            // naming asup.dtd; single quotes in docType are consumed by MessageFormat quoting.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            // Opens the file with UTF-8 encoding; if opening fails, its IOException propagates
            // directly, not through the TransformerException handler.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(configurationFile), "UTF-8");
            outputStreamWriter.append(xmlDeclaration + System.getProperty("line.separator"));
            outputStreamWriter.append(MessageFormat.format(docType, dtd) + System.getProperty("line.separator"));
            streamResult = new StreamResult(outputStreamWriter);

            transformer.transform(new DOMSource(doc), streamResult);

        } catch (final TransformerException e) {
            LOG.error("An exception has occurred.", e);
            throw new IOException(e);
        } finally {
            // Flush and close run even after a transform failure; an IOException here replaces any
            // exception already propagating from the try.
            try {
                if (null != outputStreamWriter) {
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                }
            } catch (IOException e) {
                LOG.error("IOException from the file {}", configurationFile != null ? configurationFile.getName() : "null", e);
                throw e;
            }
        }

    }

    /**
     * Returns the file manager is managing.
     *
     * @return configurationFile
     */
    public File getConfigFile() {
        return configurationFile;
    }
}
