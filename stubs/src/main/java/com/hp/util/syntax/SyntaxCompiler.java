package com.hp.util.syntax;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the syntax library's SyntaxCompiler, which no registry serves: reads a syntax
 * package in the plain XML format that README.md describes.
 */
public class SyntaxCompiler {

    /**
     * Malformed XML throws a SAXParseException; well-formed XML that breaks the format throws a
     * BadSyntaxException.
     */
    public SyntaxPackage compile(InputStream in, Locale locale)
    throws IOException, SAXException, BadSyntaxException {
        Element root;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Throws on fatal errors instead of printing them.
            builder.setErrorHandler(new DefaultHandler());
            root = builder.parse(in).getDocumentElement();
        } catch (ParserConfigurationException exception) {
            throw new IllegalStateException(exception);
        }
        if (!root.getTagName().equals("package")) {
            throw new BadSyntaxException("Root element must be 'package', not '" + root.getTagName() + "'");
        }
        SyntaxPackage syntaxPackage = new SyntaxPackage(root.getAttribute("name"));
        String resource = root.hasAttribute("resource") ? root.getAttribute("resource") : null;
        for (Element element : children(root, "package")) {
            String command = required(element, "syntax", "command");
            String action = required(element, "syntax", "action");
            List<Element> items = children(element, "syntax");
            String description = null;
            for (Element item : items) {
                if (item.getTagName().equals("description")) {
                    description = item.getTextContent().trim();
                }
            }
            Syntax syntax = new Syntax(command, action, description, resource, locale);
            for (Element item : items) {
                String tag = item.getTagName();
                if (tag.equals("option") || tag.equals("param")) {
                    syntax.items.add(new Syntax.Item(
                        required(item, tag, "name"),
                        tag.equals("option"),
                        "true".equals(item.getAttribute("optional")),
                        tag.equals("param") && "true".equals(item.getAttribute("repeat"))
                    ));
                } else if (!tag.equals("description")) {
                    throw new BadSyntaxException("Unknown element '" + tag + "' in syntax " + command);
                }
            }
            syntaxPackage.getSyntaxes().add(syntax);
        }
        return syntaxPackage;
    }

    /**
     * The child elements of a package or a syntax; a package may hold syntax elements only.
     */
    private static List<Element> children(Element parent, String parentTag)
    throws BadSyntaxException {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;
                if (parentTag.equals("package") && !element.getTagName().equals("syntax")) {
                    throw new BadSyntaxException("Unknown element '" + element.getTagName() + "' in package");
                }
                elements.add(element);
            }
        }
        return elements;
    }

    private static String required(Element element, String tag, String attribute)
    throws BadSyntaxException {
        String value = element.getAttribute(attribute);
        if (value.isEmpty()) {
            throw new BadSyntaxException("A " + tag + " needs a '" + attribute + "' attribute");
        }
        return value;
    }
}
