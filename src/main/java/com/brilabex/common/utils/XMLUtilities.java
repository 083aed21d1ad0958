package com.brilabex.common.utils;

import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.security.io.SafeFile;
import com.brilabex.security.io.ValidationOption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom2.input.DOMBuilder;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.DOMOutputter;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.transform.JDOMResult;
import org.jdom2.transform.JDOMSource;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

@BrilabexExtensionApiClass(
        since = {6, 6}
        ,
        canInstantiate = true)
public final class XMLUtilities {
    private static final Logger logger = LoggerFactory.getLogger(XMLUtilities.class);

    private static final String BACKSLASH_R_EQUIVALENT = "(\\r\\n|[\\n\\u000B\\f\\r\\u0085\\u2028\\u2029])";

    private static final String PRE_CDATA_FORMATTED = ">" + BACKSLASH_R_EQUIVALENT + " *<!\\[CDATA\\[" + BACKSLASH_R_EQUIVALENT;

    private static final String DEFAULT_INDENT = "    ";
    private static final String LINE_FEED = "\n";

    private static final String XML_DECLARATION_START = "<?";
    private static final String XML_DECLARATION_END = "?>";

    public static boolean ENABLE_XXE = true;

    private XMLUtilities() {
        // Private constructor to avoid default constructor.
    }

    private static final AtomicReference<DocumentBuilderFactory> XXE_DOC_BUILDER_FACTORY_REF = new AtomicReference<DocumentBuilderFactory>(null);
    private static final AtomicReference<DocumentBuilderFactory> SIMPLE_DOC_BUILDER_FACTORY_REF = new AtomicReference<DocumentBuilderFactory>(null);
    private static final TransformerFactory _internalTransformerFactory = createTransformerFactory();

    public static TransformerFactory createTransformerFactory() {
        TransformerFactory transformerFactoryInstance = TransformerFactory.newInstance();
        try {
            transformerFactoryInstance.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactoryInstance.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        } catch (final IllegalArgumentException e) {
            // It is okay to do nothing in this case as we merely set properties to provide additional security,
            // but none can be available.
        }
        return transformerFactoryInstance;
    }


    @BrilabexExtensionApiMethod(since = {6, 6})
    public static DocumentBuilderFactory createDocumentBuilderFactory() throws ParserConfigurationException {
        return createDocumentBuilderFactory(ENABLE_XXE);
    }

    /**
     * Creates DocumentBuilderFactory with specified security settings.
     * When security is disabled this is the default factory of W3C implementation.
     * When it is enabled it gets secured against XXE Attacks.
     *
     * @param enableXXE boolean switch if XXE protection settings should be set
     * @return namespace aware DocumentBuilderFactory, secured against XXE attacks if {@code enableXXE} is {@code true}
     * @throws ParserConfigurationException if {@code enableXXE} is {@code true} and the specific implementation of
     *                                      DocumentBuilderFactory does not support one of the features
     */
    private static DocumentBuilderFactory createDocumentBuilderFactory(boolean enableXXE) throws ParserConfigurationException {
        DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();

        dFactory.setNamespaceAware(true);

        if (enableXXE) {
            dFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            dFactory.setXIncludeAware(false);
            dFactory.setExpandEntityReferences(false);
        }

        return dFactory;
    }

    private static SAXBuilder createSAXBuilder() {
        SAXBuilder saxBuilder = new SAXBuilder();

        if (ENABLE_XXE) {
            saxBuilder.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            saxBuilder.setExpandEntities(false);
        }

        return saxBuilder;
    }


    @BrilabexExtensionApiMethod(since = {6, 6})
    public static Document createDocumentFromStream(InputStream is) throws Exception {
        return getDocument(is);
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static Document createDocument() {
        Document doc = null;
        try {
            DocumentBuilder dBuilder = createDocumentBuilder();
            doc = dBuilder.newDocument();
        } catch (Exception eEdx) {
        }

        return doc;
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static Document createDocument(String contentStr) throws Exception {
        Document doc = null;

        if ((StringUtilities.isNotBlank(contentStr)) && (!contentStr.startsWith(XML_DECLARATION_START) || !contentStr.endsWith(XML_DECLARATION_END))) {
            DocumentBuilder dBuilder = createDocumentBuilder();
            dBuilder.setEntityResolver(new GenericEntityResolver());

            try (StringReader sReader = new StringReader(contentStr)) {
                doc = dBuilder.parse(new InputSource(sReader));
            }
        }

        return doc;
    }

    public static Document getDocument(File file) throws Exception {
        try (FileInputStream fs = new FileInputStream(file)) {
            return getDocument(fs);
        }
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static Document getDocument(InputStream in) throws Exception {
        Document doc = null;

        if (in != null) {
            byte[] docInBytes = StreamUtilities.readStreamToByteArray(in);
            InputStream inCopy = StreamUtilities.byteArrayToStream(docInBytes);
            String docAsString = new String(docInBytes, 0, docInBytes.length);

            if (logger.isDebugEnabled()) {
                logger.debug("input document: \n" + docAsString);
            }

            Pattern pattern = Pattern.compile(PRE_CDATA_FORMATTED);
            boolean hasFormattedCDATA = pattern.matcher(docAsString).find();

            /*
             * use SAXBuilder if CDATA sections are surrounded by line ends and whitespaces
             */
            if (hasFormattedCDATA) {
                logger.debug("formatted CDATA found");
                SAXBuilder saxBuilder = createSAXBuilder();
                DOMOutputter domOutputter = new DOMOutputter(null, getXMLFormat(), new EntityDOMOutputProcessor());
                doc = domOutputter.output(saxBuilder.build(inCopy));
            } else {
                logger.debug("no formatted CDATA found");
                DocumentBuilder dBuilder = createDocumentBuilder();
                doc = dBuilder.parse(inCopy);
            }
        }

        return doc;
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static Document getDocument(Reader in) throws Exception {
        Document doc = null;

        if (in != null) {
            DocumentBuilder dBuilder = createDocumentBuilder();
            dBuilder.setEntityResolver(new GenericEntityResolver());
            doc = dBuilder.parse(new InputSource(in));
        }

        return doc;
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static void outputXMLDoc(Document doc, OutputStream output) throws Exception {
        Transformer outerXmlTransformer = _internalTransformerFactory.newTransformer();
        DOMSource nodeSource = new DOMSource(doc);
        StreamResult streamResult = new StreamResult(output);
        outerXmlTransformer.transform(nodeSource, streamResult);
        output.flush();
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static void outputXMLDoc(Document doc, Writer output) throws Exception {
        Transformer outerXmlTransformer = _internalTransformerFactory.newTransformer();
        DOMSource nodeSource = new DOMSource(doc);
        StreamResult streamResult = new StreamResult(output);
        outerXmlTransformer.transform(nodeSource, streamResult);
        output.flush();
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static String outputXMLDoc(Document doc) {
        String sResult;

        try (StringWriter stringWriter = new StringWriter()) {
            Transformer outerXmlTransformer = _internalTransformerFactory.newTransformer();
            DOMSource nodeSource = new DOMSource(doc);
            StreamResult streamResult = new StreamResult(stringWriter);

            outerXmlTransformer.transform(nodeSource, streamResult);
            stringWriter.flush();
            sResult = stringWriter.toString();
        } catch (Exception ex) {
            sResult = "";
        }
        return sResult;
    }

    private static Format getXMLFormat() {
        Format format;

        format = Format.getRawFormat();
        format.setIndent(DEFAULT_INDENT);
        format.setExpandEmptyElements(true);
        format.setLineSeparator(LINE_FEED);
        format.setTextMode(Format.TextMode.TRIM);

        return format;
    }

    @BrilabexExtensionApiMethod(since = {8, 1})
    public static void outputXMLDocFormatted(Document doc, Writer output) throws Exception {
        Transformer outerXmlTransformer = _internalTransformerFactory.newTransformer();

        if (doc != null) {
            removeElementsByTagName(doc, RelationshipTypes.BrilabexRelationshipTypes.ConfigurationChanges.name());
            removeElementsByTagName(doc, RelationshipTypes.BrilabexRelationshipTypes.Owner.name());

            DOMBuilder jdomBuilder = new DOMBuilder();
            JDOMSource nodeSource = new JDOMSource(jdomBuilder.build(doc));
            JDOMResult jdomResult = new JDOMResult();

            outerXmlTransformer.transform(nodeSource, jdomResult);

            Format format = getXMLFormat();

            XMLOutputter xmlOutputter = new XMLOutputter(format);
            EntityXMLOutputterProcessor entityXMLOutputterProcessor = new EntityXMLOutputterProcessor();
            xmlOutputter.setXMLOutputProcessor(entityXMLOutputterProcessor);

            output.append(xmlOutputter.outputString(jdomResult.getDocument()));
            output.flush();
        }
    }

    @BrilabexExtensionApiMethod(since = {6, 6}, deprecatedSince = {8, 1})
    @Deprecated
    public static void outputXMLDocFormatted(Document doc, OutputStream output, Integer indent) throws Exception {
        outputXMLDocFormatted(doc, new OutputStreamWriter(output));
    }

    @BrilabexExtensionApiMethod(since = {8, 1})
    public static void outputXMLDocFormatted(Document doc, OutputStream output) throws Exception {
        outputXMLDocFormatted(doc, new OutputStreamWriter(output));
    }

    @BrilabexExtensionApiMethod(since = {6, 6}, deprecatedSince = {8, 1})
    public static String outputXMLDocFormatted(Document doc, Integer indent) {
        return outputXMLDocFormatted(doc);
    }

    @BrilabexExtensionApiMethod(since = {8, 1})
    public static String outputXMLDocFormatted(Document doc) {
        String sResult;

        try (StringWriter stringWriter = new StringWriter()) {
            outputXMLDocFormatted(doc, stringWriter);
            stringWriter.flush();
            sResult = stringWriter.toString();
        } catch (Exception ex) {
            sResult = "";
        }

        return sResult;
    }

    /**
     * @deprecated use {@link #outputXMLDocFormatted(Document, String)} method instead as the indent parameter is ignored
     */
    @Deprecated
    public static void outputXMLDocFormatted(Document outdoc, String filepath, Integer indent) throws Exception {
        outputXMLDocFormatted(outdoc, filepath);
    }

    @BrilabexExtensionApiMethod(since = {8, 1})
    public static void outputXMLDocFormatted(Document outdoc, String filepath) throws Exception {
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new SafeFile(filepath,
                new ValidationOption[0])), "UTF-8"))) {
            outputXMLDocFormatted(outdoc, writer);
            writer.flush();
        }
    }

    public static String outerXML(Node sourceNode) {
        try {
            Transformer outerXmlTransformer = _internalTransformerFactory.newTransformer();
            outerXmlTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            DOMSource nodeSource = new DOMSource(sourceNode);
            StringWriter resultStringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(resultStringWriter);
            outerXmlTransformer.transform(nodeSource, streamResult);
            return resultStringWriter.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static String getTextContent(Node node) {
        StringBuilder sMessage = new StringBuilder();

        for (Node childnode = node.getFirstChild(); childnode != null; childnode = childnode.getNextSibling()) {
            if (childnode.getNodeType() == Node.TEXT_NODE) {
                sMessage.append(childnode.getNodeValue());
            }
        }
        return sMessage.toString();
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static String getElementValueByTagName(Element node, String element) {
        Element eValue = getElementByTagName(node, element);
        if (eValue != null) {
            return getNodeValue(eValue);
        }
        return "";
    }
    
    public static Double getDoubleElementValueByTagName(Element node, String element) {
        Element eValue = getElementByTagName(node, element);
        if (eValue != null) {
            return Double.parseDouble(getNodeValue(eValue));
        }
        return new Double(0.0);
    }

    public static Long getLongElementValueByTagName(Element node, String element) {
        Element eValue = getElementByTagName(node, element);
        if (eValue != null) {
            return Long.parseLong(getNodeValue(eValue));
        }
        return new Long(0);
    }

    public static Boolean getBooleanElementValueByTagName(Element node, String element) {
        Element eValue = getElementByTagName(node, element);
        if (eValue != null) {
            return StringUtilities.parseBoolean(getNodeValue(eValue));
        }
        return Boolean.FALSE;
    }

    public static DateTime getDateTimeElementValueByTagName(Element node, String element) {
        Element eValue = getElementByTagName(node, element);
        if (eValue != null) {
            try {
                return DateUtilities.parseDateTime(getNodeValue(eValue));
            } catch (Exception eParse) {
                return new DateTime(0L);
            }
        }
        return new DateTime(0L);
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static Element getChildElementByTagName(Element node, String element) {
        try {
            for (Node childnode = node.getFirstChild(); childnode != null; childnode = childnode.getNextSibling()) {
                if (childnode.getNodeType() == Node.ELEMENT_NODE && childnode.getLocalName().equals(element)) {
                    return (Element) (childnode);
                }
            }
            return null;
        } catch (Exception eEdx) {
            return null;
        }
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static ArrayList<Element> getChildElements(Element node) {
        ArrayList<Element> alElements = new ArrayList<Element>();

        if (node != null) {
            for (Node childnode = node.getFirstChild(); childnode != null; childnode = childnode.getNextSibling()) {
                if (childnode.getNodeType() == Node.ELEMENT_NODE) {
                    alElements.add((Element) childnode);
                }
            }
        }
        return alElements;
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static ArrayList<Element> getChildElementsByTagName(Element node, String element) {
        ArrayList<Element> alElements = new ArrayList<Element>();

        for (Node childnode = node.getFirstChild(); childnode != null; childnode = childnode.getNextSibling()) {
            if (childnode.getNodeType() == Node.ELEMENT_NODE && childnode.getLocalName().equals(element)) {
                alElements.add((Element) childnode);
            }
        }

        return alElements;
    }

    /**
     * As the method name suggests returns the value by given name. If value does not exist it returns null.
     *
     * @param node    DOM node to search for child
     * @param element name of an searched child
     * @return value of element node with specified name, null if nonexistant
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public static String getChildElementValueByTagNameWithNull(Element node, String element) {
        Element eValue = getChildElementByTagName(node, element);
        if (eValue != null) {
            return getNodeValue(eValue);
        }
        return null;
    }

    /**
     * As the method name suggests returns the value by given name. If value does not exist it returns empty string.
     *
     * @param node    DOM node to search for child
     * @param element name of an searched child
     * @return String with value of the element
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public static String getChildElementValueByTagName(Element node, String element) {
        Element eValue = getChildElementByTagName(node, element);
        if (eValue != null) {
            return getNodeValue(eValue);
        }
        return "";
    }

    public static Double getChildDoubleElementValueByTagName(Element node, String element) {
        Element eValue = getChildElementByTagName(node, element);
        if (eValue != null) {
            return Double.parseDouble(getNodeValue(eValue));
        }
        return new Double(0.0);
    }

    public static Long getChildIntegerElementValueByTagName(Element node, String element) {
        Element eValue = getChildElementByTagName(node, element);
        if (eValue != null) {
            return Long.parseLong(getNodeValue(eValue));
        }
        return new Long(0L);
    }

    public static Boolean getChildBooleanElementValueByTagName(Element node, String element) {
        Element eValue = getChildElementByTagName(node, element);
        if (eValue != null) {
            return StringUtilities.parseBoolean(getNodeValue(eValue));
        }
        return Boolean.FALSE;
    }

    public static DateTime getChildDateTimeElementValueByTagName(Element node, String element) {
        Element eValue = getChildElementByTagName(node, element);
        if (eValue != null) {
            try {
                return DateUtilities.parseDateTime(getNodeValue(eValue));
            } catch (Exception eParse) {
                return new DateTime(0L);
            }
        }

        return new DateTime(0L);
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static Element getElementByTagName(Element node, String element) {
        NodeList nlNodes = node.getElementsByTagName(element);
        if (nlNodes.getLength() > 0) {
            return (Element) (nlNodes.item(0));
        }
        return null;
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static String getNodeValue(Node node) {
        return getNodeValue(node, false);
    }

    public static String getNodeValue(Node node, boolean childElementNodeAsValue) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            boolean processElementNode = false;
            if (childElementNodeAsValue) {
                processElementNode = "value".equalsIgnoreCase(node.getNodeName());
            }
            StringBuilder sResult = new StringBuilder();
            for (Node childnode = node.getFirstChild(); childnode != null; childnode = childnode.getNextSibling()) {
                if (childnode.getNodeType() == Node.TEXT_NODE) {
                    if (!childnode.getNodeValue().trim().isEmpty())
                        sResult.append(childnode.getNodeValue());
                } else if (childnode.getNodeType() == Node.CDATA_SECTION_NODE) {
                    sResult.append(childnode.getNodeValue());
                } else if (processElementNode) {
                    if (childnode.getNodeType() == Node.ELEMENT_NODE) {
                        sResult.append(xmlToString(childnode));
                    }
                }
            }

            return sResult.toString();
        } else if (node.getNodeType() == Node.TEXT_NODE) {
            return node.getNodeValue();
        } else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            return node.getNodeValue();
        } else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
            return node.getNodeValue();
        } else {
            return "";
        }
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public static void setNodeValue(Node nodeTarget, String value) {
        if (nodeTarget.getNodeType() == Node.ELEMENT_NODE) {
            ArrayList<Node> alTextNodes = new ArrayList<Node>();
            int nTextNodes;
            Text nodeText;

            for (Node childnode = nodeTarget.getFirstChild(); childnode != null; childnode = childnode.getNextSibling()) {
                if (childnode.getNodeType() == Node.TEXT_NODE || childnode.getNodeType() == Node.CDATA_SECTION_NODE) {
                    alTextNodes.add(childnode);
                }
            }

            nTextNodes = alTextNodes.size();
            for (int i = 0; i < nTextNodes; i++) {
                nodeTarget.removeChild(alTextNodes.get(i));
            }

            nodeText = nodeTarget.getOwnerDocument().createTextNode(value);
            nodeTarget.appendChild(nodeText);
        }

        if (nodeTarget.getNodeType() == Node.TEXT_NODE) {
            nodeTarget.setNodeValue(value);
        }

        if (nodeTarget.getNodeType() == Node.ATTRIBUTE_NODE) {
            nodeTarget.setNodeValue(value);
        }

        if (nodeTarget.getNodeType() == Node.CDATA_SECTION_NODE) {
            nodeTarget.setNodeValue(value);
        }
    }

    public static Element createAndAppendElementWithTextNode(Document doc, Element parentElement,
                                                            String elementName, String text) {
        Element childElement = doc.createElement(elementName);
        childElement.insertBefore(doc.createTextNode(text), childElement.getLastChild());
        parentElement.appendChild(childElement);
        return childElement;
    }

    public static Element createAndAppendElement(Document doc, Node parentElement,
                                                 String elementName, String attributeName, String attributeValue) {
        Element childElement = doc.createElement(elementName);
        if (StringUtilities.isNonEmpty(attributeName) && StringUtilities.isNonEmpty(attributeValue))
            childElement.setAttribute(attributeName, attributeValue);
        parentElement.appendChild(childElement);
        return childElement;
    }

    public static String docToString(Document doc) throws IOException, TransformerException, FactoryConfigurationError {
        return xmlToStringNoErrorHandling(doc);
    }

    public static String xmlToString(Node node) {
        try {
            return xmlToStringNoErrorHandling(node);
        } catch (Throwable throwable) {
            return "";
        }
    }

    private static String xmlToStringNoErrorHandling(Node node) throws IOException, TransformerException,
            FactoryConfigurationError {
        if (node == null) {
            return "";
        }
        Transformer transformer = _internalTransformerFactory.newTransformer();
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "no");
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(node), new StreamResult(stream));
        return new String(stream.toByteArray(), "UTF-8");
    }

    public static String prettyPrintDocument(Document doc) throws IOException, TransformerException {
        Transformer transformer = _internalTransformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        StringWriter sw = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(sw));

        return sw.toString();
    }

    public static Iterator<String> getSortedKeysIterator(Set<String> keySet) {
        TreeSet<String> sortedKeys = new TreeSet<String>(keySet);
        return (sortedKeys.iterator());
    }

    public static String getCdataFromElement(Element element) {
        NodeList list = element.getChildNodes();
        for (int index = 0; index < list.getLength(); ++index) {
            if (list.item(index) instanceof CharacterData) {
                CharacterData child = (CharacterData) list.item(index);
                String data = child.getData();
                if (data != null && data.trim().length() > 0) {
                    return child.getData();
                }
            }
        }

        return "";
    }

    public static String removeAllLineSeparators(String text) {
        return text.replaceAll("[\\r\\n]+", "");
    }

    public static void removeElementsByTagName(Document doc, String tagName) {
        NodeList elements = doc.getElementsByTagName(tagName);
        // the node list is live, so the index stays on the first remaining element
        for (int i = 0; i < elements.getLength(); i--, i++) {
            Node node = elements.item(i);
            node.getParentNode().removeChild(node);
        }
    }

    public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
        return getDocumentBuilderFactory().newDocumentBuilder();
    }

    private static DocumentBuilderFactory getDocumentBuilderFactory() {
        DocumentBuilderFactory theFactory;
        if (ENABLE_XXE) {
            theFactory = XXE_DOC_BUILDER_FACTORY_REF.get();
            if (theFactory == null) {
                synchronized (XXE_DOC_BUILDER_FACTORY_REF) {
                    theFactory = XXE_DOC_BUILDER_FACTORY_REF.get();
                    if (theFactory == null) {
                        try {
                            XXE_DOC_BUILDER_FACTORY_REF.compareAndSet(null, XMLUtilities.createDocumentBuilderFactory(true));
                            theFactory = XXE_DOC_BUILDER_FACTORY_REF.get();
                        } catch (ParserConfigurationException ex) {
                            throw new RuntimeException(String.format("Failed to create DocumentBuilderFactory (enableXXE: %b)", true), ex);
                        }
                    }
                }
            }
        } else {
            theFactory = SIMPLE_DOC_BUILDER_FACTORY_REF.get();
            if (theFactory == null) {
                synchronized (SIMPLE_DOC_BUILDER_FACTORY_REF) {
                    theFactory = SIMPLE_DOC_BUILDER_FACTORY_REF.get();
                    if (theFactory == null) {
                        try {
                            SIMPLE_DOC_BUILDER_FACTORY_REF.compareAndSet(null, XMLUtilities.createDocumentBuilderFactory(false));
                            theFactory = SIMPLE_DOC_BUILDER_FACTORY_REF.get();
                        } catch (ParserConfigurationException ex) {
                            throw new RuntimeException(String.format("Failed to create DocumentBuilderFactory (enableXXE: %b)", false), ex);
                        }
                    }
                }
            }
        }
        return theFactory;
    }
}
