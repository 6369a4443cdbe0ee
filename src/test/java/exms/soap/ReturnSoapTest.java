/*
 * Checks the ebXML envelopes built by ReturnSoap by parsing each generated string and reading
 * values back through XmlUtil paths. The constructor's two arguments become the envelope's own
 * MessageId and timestamp, while the ackSoap and errorSoap arguments fill the header fields of the
 * answered message. Both the field-by-field forms and the Vector forms are checked, as is entity
 * escaping in element text and in attribute values.
 */
package exms.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Vector;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.Test;

import exms.xml.XmlUtil;

public class ReturnSoapTest {
    /**
     * Prefix for the MessageHeader children; each path is built by appending the child's name.
     */
    private static final String HEADER = "/SOAP:Envelope/SOAP:Header/eb:MessageHeader/";

    private static XMLDocument parse(String xml) throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new StringReader(xml));
        return parser.getDocument();
    }

    @Test
    public void acknowledgmentCarriesTheReceivedHeader() throws Exception {
        // The arguments land in To/PartyId, CPAId, ConversationId, Acknowledgment/RefToMessageId
        // and Description, as the assertions below read them.
        String ack = new ReturnSoap("MID", "2026-12-17T10:00:00Z").ackSoap("u1234", "CPA1", "CONV1", "REF1", "설명");
        XMLDocument doc = parse(ack);
        assertEquals("Acknowledgment", XmlUtil.getValue(doc, HEADER + "eb:Action"));
        assertEquals("u1234", XmlUtil.getValue(doc, HEADER + "eb:To/eb:PartyId"));
        assertEquals("CPA1", XmlUtil.getValue(doc, HEADER + "eb:CPAId"));
        assertEquals("CONV1", XmlUtil.getValue(doc, HEADER + "eb:ConversationId"));
        assertEquals("MID", XmlUtil.getValue(doc, HEADER + "eb:MessageData/eb:MessageId"));
        assertEquals("설명", XmlUtil.getValue(doc, HEADER + "eb:Description"));
        assertEquals("REF1", XmlUtil.getValue(doc, "/SOAP:Envelope/SOAP:Header/eb:Acknowledgment/eb:RefToMessageId"));
        assertEquals("2026-12-17T10:00:00Z",
                XmlUtil.getValue(doc, "/SOAP:Envelope/SOAP:Header/eb:Acknowledgment/eb:Timestamp"));
        // The ebXML 2.0 schema orders MessageData as MessageId, Timestamp, RefToMessageId.
        String data = ack.substring(ack.indexOf("<eb:MessageData>"), ack.indexOf("</eb:MessageData>"));
        assertTrue(data.indexOf("<eb:Timestamp>") < data.indexOf("<eb:RefToMessageId>"));
    }

    @Test
    public void errorsAreListedOnePerCode() throws Exception {
        ReturnSoap soap = new ReturnSoap("MID", "T");
        // The sixth argument is not checked here; the last two become the errorCode attribute and
        // the Description of the only eb:Error.
        XMLDocument one = parse(soap.errorSoap("u1234", "CPA1", "CONV1", "REF1", "D", "MimeProblem", "오류"));
        assertEquals("MessageError", XmlUtil.getValue(one, HEADER + "eb:Action"));
        assertEquals("REF1", XmlUtil.getValue(one, HEADER + "eb:MessageData/eb:RefToMessageId"));
        assertEquals("MimeProblem", XmlUtil.getValue(one, "/SOAP:Envelope/SOAP:Header/eb:ErrorList/eb:Error@eb:errorCode"));
        assertEquals("오류", XmlUtil.getValue(one, "/SOAP:Envelope/SOAP:Header/eb:ErrorList/eb:Error/eb:Description"));

        // With arrays, each code gets its own eb:Error, paired with the description at the same
        // position.
        XMLDocument many = parse(soap.errorSoap("u1234", "CPA1", "CONV1", "REF1", "D",
                new String[] {"E1", "E2"}, new String[] {"first", "second"}));
        String error = "/SOAP:Envelope/SOAP:Header/eb:ErrorList/eb:Error";
        // Index 1 selects the second matching element, and index 2 returns "", which shows that
        // exactly two errors were written.
        assertEquals("E2", XmlUtil.getValue(many, error + "@eb:errorCode", 1));
        assertEquals("second", XmlUtil.getValue(many, error + "/eb:Description", 1));
        assertEquals("", XmlUtil.getValue(many, error + "@eb:errorCode", 2));
    }

    @Test
    public void vectorFormsReadTheirIndices() throws Exception {
        // Eighteen entries v0 to v17, so each value read back names the index it came from.
        Vector v = new Vector();
        for (int i = 0; i < 18; i++) {
            v.add("v" + i);
        }
        // The no-argument constructor is used because, in the Vector forms, MessageId and
        // Timestamp come from indices 10 and 13.
        ReturnSoap soap = new ReturnSoap();
        XMLDocument ack = parse(soap.ackSoap(v));
        assertEquals("v5", XmlUtil.getValue(ack, HEADER + "eb:To/eb:PartyId"));
        assertEquals("v6", XmlUtil.getValue(ack, HEADER + "eb:CPAId"));
        assertEquals("v7", XmlUtil.getValue(ack, HEADER + "eb:ConversationId"));
        assertEquals("v10", XmlUtil.getValue(ack, HEADER + "eb:MessageData/eb:MessageId"));
        assertEquals("v11", XmlUtil.getValue(ack, HEADER + "eb:MessageData/eb:RefToMessageId"));
        assertEquals("v12", XmlUtil.getValue(ack, HEADER + "eb:Description"));
        assertEquals("v13", XmlUtil.getValue(ack, HEADER + "eb:MessageData/eb:Timestamp"));

        // The error form reads index 15 for the code and 17 for the description, and shares index
        // 10 with the acknowledgment for MessageId.
        XMLDocument err = parse(soap.errorSoap(v));
        assertEquals("v15", XmlUtil.getValue(err, "/SOAP:Envelope/SOAP:Header/eb:ErrorList/eb:Error@eb:errorCode"));
        assertEquals("v17", XmlUtil.getValue(err, "/SOAP:Envelope/SOAP:Header/eb:ErrorList/eb:Error/eb:Description"));
        assertEquals("v10", XmlUtil.getValue(err, HEADER + "eb:MessageData/eb:MessageId"));
    }

    @Test
    public void theFiveSpecialCharactersAreEscaped() throws Exception {
        // All five of &, <, >, double quote and apostrophe become entity references in element
        // text.
        String ack = new ReturnSoap("M", "T").ackSoap("u", "c", "x", "r", "a<b&\"c\">'d'");
        assertTrue(ack.contains(">a&lt;b&amp;&quot;c&quot;&gt;&apos;d&apos;</eb:Description>"));
        // In an attribute value an unescaped double quote would end the attribute, so it must come
        // out as &quot;.
        String err = new ReturnSoap("M", "T").errorSoap("u", "c", "x", "r", "d", "\"><x", "e");
        assertTrue(err.contains("eb:errorCode=\"&quot;&gt;&lt;x\""));
    }
}
