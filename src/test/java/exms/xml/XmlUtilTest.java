/*
 * Parses a small namespaced document before each test and checks XmlUtil's path form: element
 * names separated by slashes, an optional @attribute suffix and an optional zero-based index among
 * matching elements, with "" for anything missing. It also checks that putValue inserts or
 * replaces text and sets attributes, and that doCopy adds a second row that can then be filled.
 */
package exms.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.Before;
import org.junit.Test;

public class XmlUtilTest {
    private XMLDocument doc;

    @Before
    public void parse() throws Exception {
        DOMParser parser = new DOMParser();
        // The newline and indent around Row give List text children besides its one element.
        parser.parse(new StringReader("<gb:Root xmlns:gb=\"urn:gb\"><Item md=\"a\">one</Item>"
                + "<Item md=\"b\">two</Item><Empty/><List>\n  <Row><Cell>x</Cell></Row>\n</List></gb:Root>"));
        doc = parser.getDocument();
    }

    @Test
    public void readsTextAndAttributesAtAnIndex() throws Exception {
        assertEquals("one", XmlUtil.getValue(doc, "/gb:Root/Item"));
        assertEquals("two", XmlUtil.getValue(doc, "/gb:Root/Item", 1));
        assertEquals("b", XmlUtil.getValue(doc, "/gb:Root/Item@md", 1));
        assertEquals("", XmlUtil.getValue(doc, "/gb:Root/Missing"));
        // Index 2 is past the two Items, so "" comes back rather than an error.
        assertEquals("", XmlUtil.getValue(doc, "/gb:Root/Item", 2));
        assertEquals("", XmlUtil.getValue(doc, "/gb:Root/Missing@md"));
    }

    @Test
    public void insertsOrReplacesTextAndSetsAttributes() throws Exception {
        XmlUtil.putValue(doc, "/gb:Root/Empty", "new");
        // Only the Item at index 1 changes; the first keeps "one", as checked below.
        XmlUtil.putValue(doc, "/gb:Root/Item", "changed", 1);
        XmlUtil.putValue(doc, "/gb:Root/Empty@md", "c");
        assertEquals("new", XmlUtil.getValue(doc, "/gb:Root/Empty"));
        assertEquals("changed", XmlUtil.getValue(doc, "/gb:Root/Item", 1));
        assertEquals("one", XmlUtil.getValue(doc, "/gb:Root/Item"));
        assertEquals("c", XmlUtil.getValue(doc, "/gb:Root/Empty@md"));
    }

    @Test
    public void doCopyRepeatsTheLastChild() throws Exception {
        XmlUtil.doCopy(doc, "/gb:Root/List");
        // After doCopy a second Cell exists at index 1, and filling it leaves the original "x" in
        // place.
        XmlUtil.putValue(doc, "/gb:Root/List/Row/Cell", "y", 1);
        assertEquals("x", XmlUtil.getValue(doc, "/gb:Root/List/Row/Cell"));
        assertEquals("y", XmlUtil.getValue(doc, "/gb:Root/List/Row/Cell", 1));
    }
}
