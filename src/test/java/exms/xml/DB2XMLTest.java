/*
 * Creates an in-memory H2 database from the shipped T_EXMS_BID schema and inserts one row in which
 * every column holds its own single character. It then runs DB2XML.main_process with the driver,
 * URL, password and template passed through system properties. The tests check that template paths
 * receive the values of their columns, and that an unreachable database, a missing template or an
 * unknown document number each yield the string "false".
 */
package exms.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DB2XMLTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database after the setup connection closes, so later
     * connections still see the row.
     */
    private static final String URL = "jdbc:h2:mem:exms;DB_CLOSE_DELAY=-1";
    private static final String[] COLUMNS = {"Doc_no", "Doc_write_date", "Doc_function", "Send_id", "Rec_id",
        "G2B_code", "Org_name", "Fax", "Bid_no", "Bid_chasu", "Bid_name", "Bid_start_date", "Bid_start_time",
        "Bid_end_date", "Bid_end_time", "Balju_org_code", "Balju_org_name", "Real_org_name", "Bid_info",
        "Contact_method", "Contact_kind", "Bid_kind", "Bid_method", "SBid_method", "Notice_date", "Notice_time",
        "Open_date", "Open_time", "ReBid_yn", "Open_place", "Link_url"};

    /** One letter a column, in column order, short enough for every column. */
    private static String value(String column) {
        // The character is 'A' plus the column's position: Doc_no at 0 gives "A", Fax at 7 gives
        // "H". One character fits any column width.
        return String.valueOf((char) ('A' + Arrays.asList(COLUMNS).indexOf(column)));
    }

    /** The shipped schema, and one row. */
    @BeforeClass
    public static void createTable() throws Exception {
        Connection conn = DriverManager.getConnection(URL, "exms", "exms");
        conn.createStatement().execute(new String(Files.readAllBytes(Paths.get("src/main/sql/T_EXMS_BID.sql")), "UTF-8"));
        // new String(new char[n - 1]) is n - 1 NUL chars, each replaced by ", ?"; with 31 columns
        // that is the first ? plus 30 more, one per column.
        String sql = "INSERT INTO T_EXMS_BID (" + String.join(", ", COLUMNS) + ") VALUES (?"
                + new String(new char[COLUMNS.length - 1]).replace("\0", ", ?") + ")";
        PreparedStatement pstmt = conn.prepareStatement(sql);
        for (int i = 0; i < COLUMNS.length; i++) {
            pstmt.setString(i + 1, value(COLUMNS[i]));
        }
        pstmt.executeUpdate();
        conn.close();
    }

    /**
     * Each call sets the four properties and runs a new DB2XML, so each case can change only the
     * URL, the template or the document number.
     */
    private static String fill(String url, String template, String docNo) {
        System.setProperty("exms.db.driver", "org.h2.Driver");
        System.setProperty("exms.db.url", url);
        System.setProperty("exms.db.password", "exms");
        System.setProperty("exms.template", template);
        return new DB2XML().main_process(docNo);
    }

    /**
     * Cleared after each test so the settings do not leak into other tests run in the same JVM.
     */
    @After
    public void clearSettings() {
        System.clearProperty("exms.db.driver");
        System.clearProperty("exms.db.url");
        System.clearProperty("exms.db.password");
        System.clearProperty("exms.template");
    }

    @Test
    public void fillsTheNoticeFromTheRow() throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new StringReader(fill(URL, "src/main/conf/unbidp.xml", value("Doc_no"))));
        XMLDocument doc = parser.getDocument();
        assertEquals(value("Doc_no"), XmlUtil.getValue(doc, "/gb:Unbidp/Header.Details/cc:Document.Number.Text/Text.Content"));
        assertEquals(value("Doc_write_date"), XmlUtil.getValue(doc, "/gb:Unbidp/cc:Document.Issue.Date/DateTime.Content"));
        assertEquals(value("Fax"), XmlUtil.getValue(doc,
                "/gb:Unbidp/Publicorganization.Details/Employee.Details/cc:Fax.Number.Text/Text.Content"));
        assertEquals(value("Bid_name"), XmlUtil.getValue(doc, "/gb:Unbidp/Bidding.Details/cc:Bidding.Name/Text.Content"));
        assertEquals(value("Real_org_name"), XmlUtil.getValue(doc,
                "/gb:Unbidp/RelationOrganization.Details/RealOrganization.Name/Text.Content"));
        assertEquals(value("Link_url"), XmlUtil.getValue(doc, "/gb:Unbidp/LinkedURL.Text/Text.Content"));
    }

    @Test
    public void failuresAnswerFalse() {
        // Port 1 is expected to refuse the connection; the second case names a template that does
        // not exist; the third asks for a document number with no row.
        assertEquals("false", fill("jdbc:h2:tcp://127.0.0.1:1/none", "src/main/conf/unbidp.xml", value("Doc_no")));
        assertEquals("false", fill(URL, "src/main/conf/missing.xml", value("Doc_no")));
        assertEquals("false", fill(URL, "src/main/conf/unbidp.xml", "no such document"));
    }
}
