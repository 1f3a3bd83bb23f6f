/*
 * Adapts a DOM document to the XPath NamespaceContext interface, so that prefixes in an XPath
 * expression resolve to the namespaces the document declares, and a namespace maps back to its
 * prefix.
 */
package url.salle.arc;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Document;

/**
 * Resolves the prefixes of an XPath against the namespaces declared in a DOM document.
 */
public class NamespaceResolver implements NamespaceContext {

    private Document moDocument;

    public NamespaceResolver(Document aoDocument) {
        moDocument = aoDocument;
    }

    public String getNamespaceURI(String asPrefix) {
        // The empty default prefix is passed to the DOM as null, which asks for the default
        // namespace; an unknown prefix yields the empty no-namespace URI rather than null.
        String lsUri = moDocument.lookupNamespaceURI(asPrefix.equals(XMLConstants.DEFAULT_NS_PREFIX) ? null : asPrefix);
        return lsUri == null ? XMLConstants.NULL_NS_URI : lsUri;
    }

    public String getPrefix(String asNamespaceURI) {
        return moDocument.lookupPrefix(asNamespaceURI);
    }

    public Iterator<String> getPrefixes(String asNamespaceURI) {
        String lsPrefix = getPrefix(asNamespaceURI);
        return lsPrefix == null ? Collections.emptyIterator() : Collections.singletonList(lsPrefix).iterator();
    }
}
