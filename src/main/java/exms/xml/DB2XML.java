/*
 * Looks up one bid record by document number through JDBC and turns it into an XML string by
 * filling a template file. main_process opens the connection and calls selectMaster, which copies
 * the columns of the first matching row into the string fields. Only when a row was found does it
 * call createGeneral, which parses the template, writes each field into its element and prints the
 * document. The connection, statement and result set live in fields so that main_process's finally
 * block can close what selectMaster opened. Every failure path ends in the literal string "false"
 * instead of an exception.
 */
package exms.xml;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DB2XML {
    /**
     * Shared JDBC state: pconn is set by main_process, pstmt and rs by selectMaster, and
     * main_process closes all three.
     */
    Connection pconn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    /**
     * One parser is kept for the object, so each createGeneral call reparses the template into it.
     */
    DOMParser parser = new DOMParser();

    /**
     * Connection settings are read from system properties once, when the object is created, with
     * these defaults used when a property is unset.
     */
    String DB_DRIVER  = System.getProperty("exms.db.driver", "oracle.jdbc.driver.OracleDriver");
    String DB_URL     = System.getProperty("exms.db.url", "jdbc:oracle:thin:@203.0.113.10:1521:PPS");
    String DB_USER    = System.getProperty("exms.db.user", "exms");
    String DB_PASSWORD= System.getProperty("exms.db.password", "<DB_PASSWORD>");

    String sql = "";
    /**
     * The table name is joined into the SQL text, while the document number is bound as a
     * parameter.
     */
    String tbl_name  = "T_EXMS_BID";
    
    /**
     * One field per selected column; selectMaster stores every value through isNullStr, so none is
     * null after a row is read.
     */
    String Doc_no = "";
    String Doc_write_date = "";
    String Doc_function = "";
    String Send_id = "";
    String Rec_id = "";
    String G2B_code = "";
    String Org_name = "";
    String Fax = "";
    String Bid_no = "";
    String Bid_chasu = "";
    String Bid_name = "";
    String Bid_start_date = "";
    String Bid_start_time = "";
    String Bid_end_date = "";
    String Bid_end_time = "";
    String Balju_org_code = "";
    String Balju_org_name = "";
    String Real_org_name = "";
    String Bid_info = "";
    String Contact_method = "";
    String Contact_kind = "";
    String Bid_kind = "";
    String Bid_method = "";
    String SBid_method ="";
    String Notice_date = "";
    String Notice_time  ="";
    String Open_date = "";
    String Open_time  ="";
    String ReBid_yn = "";
    String Open_place = "";
    String Link_url = "";

    /**
     * Maps a SQL NULL column to "", so PutValues always gets a non-null text value.
     */
    public String isNullStr(String s){
      if ( s == null )
        return "";
      else
        return s;
    }
  
    /**
     * The Doc_no parameter hides the field of the same name; selectMaster later overwrites the
     * field with the value read from the row.
     */
    public String main_process(String Doc_no){
        String resultXml = "";   
      try {
    
        //오라클 DB 드라이버 로딩
        Class.forName(DB_DRIVER);

        //데이터베이스 연결
        pconn = DriverManager.getConnection(DB_URL,DB_USER,DB_PASSWORD);
        // selectMaster must run before createGeneral because it fills the fields the XML is built
        // from.
        int found = this.selectMaster(pconn, Doc_no);
      
        // Only 1 builds XML: 0 (no matching row) and -1 (query error) both give "false".
        if(1 == found){
          resultXml = this.createGeneral();
        } else {
          resultXml = "false";
        }

      } catch (Exception e) {
          // Reached when the driver class cannot be loaded or the connection fails.
          resultXml = "false";
      } finally {
        // rs is the ResultSet that selectMaster left open. A failure while closing replaces even a
        // built XML with "false".
        try {
          // Closes in the reverse order of opening; each is null if its step was never reached.
          if (rs != null) rs.close();
          if (pstmt != null) pstmt.close();
          if (pconn != null) pconn.close();
        } catch (SQLException sqle) {
          resultXml = "false";
        }
      }
      
      return resultXml;
    } 

  /**
   * 입찰정보 xml 생성
   *
   * @return 생성된 xml 문자열, 실패 시 "false"
   */
  public String createGeneral()
  {
      // The template path is read on every call, so it can be changed between calls.
      String aXmlFile = System.getProperty("exms.template", "/devl/exms/tmp/unbidp.xml");
      String xmlStr = "";
  
      try {
   
        FileInputStream xmlBuffer = new FileInputStream(aXmlFile);
        parser.parse(xmlBuffer);
        xmlBuffer.close();
  
        //value 설정
        XMLDocument doc = parser.getDocument();

        // Each call appends the value as text to the first node its path selects; if the template
        // lacks a path, item(0) is null, the append throws, and the whole result becomes "false".
        PutValues(doc, "/gb:Unbidp/Header.Details/cc:Document.Number.Text/Text.Content",Doc_no);
        PutValues(doc, "/gb:Unbidp/cc:Document.Issue.Date/DateTime.Content",Doc_write_date);
        PutValues(doc, "/gb:Unbidp/Header.Details/cc:Message.Function.Code/Code.Content",Doc_function);
        PutValues(doc, "/gb:Unbidp/Header.Details/cc:Message.Sender.Identifier/Identifier.Content",Send_id);
        PutValues(doc, "/gb:Unbidp/Header.Details/cc:Message.Receiver.Identifier/Identifier.Content",Rec_id);
        PutValues(doc, "/gb:Unbidp/Publicorganization.Details/Organization.Details/cc:Organization.Identifier/Identifier.Content",G2B_code);
        PutValues(doc, "/gb:Unbidp/Publicorganization.Details/Organization.Details/cc:Organization.Name/Text.Content",Org_name);
        PutValues(doc, "/gb:Unbidp/Publicorganization.Details/Employee.Details/cc:Fax.Number.Text/Text.Content",Fax);
        PutValues(doc, "/gb:Unbidp/Bidding.Details/Bidding.NotifyNumber.Text/Text.Content",Bid_no);
        PutValues(doc, "/gb:Unbidp/Bidding.Details/cc:Bidding.NotifySequenceNumber.Value/Numeric.Content",Bid_chasu);
        PutValues(doc, "/gb:Unbidp/Bidding.Details/cc:Bidding.Name/Text.Content",Bid_name);
        PutValues(doc, "/gb:Unbidp/Bidding.Details/cc:Bidding.Start.Date/DateTime.Content",Bid_start_date);
        PutValues(doc, "/gb:Unbidp/Bidding.Details/cc:Bidding.Start.DateTime/DateTime.Content",Bid_start_time);
        PutValues(doc, "/gb:Unbidp/Bidding.Details/cc:Bidding.End.Date/DateTime.Content",Bid_end_date);
        PutValues(doc, "/gb:Unbidp/Bidding.Details/cc:Bidding.End.DateTime/DateTime.Content",Bid_end_time);
        PutValues(doc, "/gb:Unbidp/RelationOrganization.Details/Demand.Organization.Code/Identifier.Content",Balju_org_code);
        PutValues(doc, "/gb:Unbidp/RelationOrganization.Details/Demand.Organization.Name/Text.Content",Balju_org_name);
        PutValues(doc, "/gb:Unbidp/RelationOrganization.Details/RealOrganization.Name/Text.Content",Real_org_name);
        PutValues(doc, "/gb:Unbidp/Notify.Information.Code/Code.Content",Bid_info);
        PutValues(doc, "/gb:Unbidp/Contract.Method.Code/Code.Content",Contact_method);
        PutValues(doc, "/gb:Unbidp/Contract.Classification.Code/Code.Content",Contact_kind);
        PutValues(doc, "/gb:Unbidp/Bidding.Type.Code/Code.Content",Bid_kind);
        PutValues(doc, "/gb:Unbidp/Bidding.Means.Code/Code.Content",Bid_method);
        PutValues(doc, "/gb:Unbidp/cc:SuccessfulBidding.Means.Code/Code.Content",SBid_method);
        PutValues(doc, "/gb:Unbidp/cc:Notify.Date/DateTime.Content",Notice_date);
        PutValues(doc, "/gb:Unbidp/cc:Notify.DateTime/DateTime.Content",Notice_time);
        PutValues(doc, "/gb:Unbidp/BiddingTicket.Inspection.Date/DateTime.Content",Open_date);
        PutValues(doc, "/gb:Unbidp/BiddingTicket.Inspection.DateTime/DateTime.Content",Open_time);
        PutValues(doc, "/gb:Unbidp/Rebidding.Permission.Indicator/Code.Content",ReBid_yn);
        PutValues(doc, "/gb:Unbidp/BiddingTicket.InspectionPlace.Text/Text.Content",Open_place);
        PutValues(doc, "/gb:Unbidp/LinkedURL.Text/Text.Content",Link_url);
      
        //xml 문자열 출력
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // The XML is printed into memory and decoded by toString with the platform default
        // charset.
        PrintWriter out = new PrintWriter(byteStream);
        doc.print(out);
        xmlStr = byteStream.toString();
        out.close(); 
        byteStream.close();
        
      } catch (Exception e) {
          // Parse, I/O and XPath failures all end here, so callers see only "false".
          e.printStackTrace();
          xmlStr = "false";
      }
  
      return xmlStr;
  }

  /**
   * 입찰정보 조회
   *
   * @return 성공 시 1, 해당 행이 없으면 0, 실패 시 -1
   */
  public int selectMaster(Connection pconn, String Doc_no)
  {
      // Stays 0 when the query runs but returns no row.
      int rVal = 0;
  
      sql = "SELECT Doc_no, Doc_write_date, Doc_function, Send_id, Rec_id,";
      sql += " G2B_code, Org_name, Fax, Bid_no, Bid_chasu,";
      sql += " Bid_name, Bid_start_date, Bid_start_time, Bid_end_date, Bid_end_time,";
      sql += " Balju_org_code, Balju_org_name, Real_org_name, Bid_info, Contact_method,";
      sql += " Contact_kind, Bid_kind, Bid_method, SBid_method, Notice_date, ";
      sql += " Notice_time, Open_date, Open_time, ReBid_yn, Open_place, Link_url";
      sql += " FROM " + tbl_name +" WHERE Doc_no = ?";
      
      try{
          // The statement and result set are kept in fields and left open; main_process's finally
          // closes them.
          pstmt = pconn.prepareStatement(sql);
          pstmt.setString(1, Doc_no);
          rs = pstmt.executeQuery();
      
          // Only the first row is read, so further rows with the same document number are ignored.
          if(rs.next()){
              // Needs this. because the Doc_no parameter hides the field.
              this.Doc_no = isNullStr(rs.getString("Doc_no"));
              Doc_write_date = isNullStr(rs.getString("Doc_write_date"));
              Doc_function = isNullStr(rs.getString("Doc_function"));
              Send_id = isNullStr(rs.getString("Send_id"));
              Rec_id = isNullStr(rs.getString("Rec_id"));
              G2B_code = isNullStr(rs.getString("G2B_code"));
              Org_name = isNullStr(rs.getString("Org_name"));
              Fax = isNullStr(rs.getString("Fax"));
              Bid_no = isNullStr(rs.getString("Bid_no"));
              Bid_chasu = isNullStr(rs.getString("Bid_chasu"));
              Bid_name = isNullStr(rs.getString("Bid_name"));
              Bid_start_date = isNullStr(rs.getString("Bid_start_date"));
              Bid_start_time = isNullStr(rs.getString("Bid_start_time"));
              Bid_end_date = isNullStr(rs.getString("Bid_end_date"));
              Bid_end_time = isNullStr(rs.getString("Bid_end_time"));
              Balju_org_code = isNullStr(rs.getString("Balju_org_code"));
              Balju_org_name = isNullStr(rs.getString("Balju_org_name"));
              Real_org_name = isNullStr(rs.getString("Real_org_name"));
              Bid_info = isNullStr(rs.getString("Bid_info"));
              Contact_method = isNullStr(rs.getString("Contact_method"));
              Contact_kind = isNullStr(rs.getString("Contact_kind"));
              Bid_kind = isNullStr(rs.getString("Bid_kind"));
              Bid_method = isNullStr(rs.getString("Bid_method"));
              SBid_method = isNullStr(rs.getString("SBid_method"));
              Notice_date = isNullStr(rs.getString("Notice_date"));
              Notice_time = isNullStr(rs.getString("Notice_time"));
              Open_date = isNullStr(rs.getString("Open_date"));
              Open_time = isNullStr(rs.getString("Open_time"));
              ReBid_yn = isNullStr(rs.getString("ReBid_yn"));
              Open_place = isNullStr(rs.getString("Open_place"));
              Link_url = isNullStr(rs.getString("Link_url"));
              rVal = 1;
          }
  
      } catch(Exception e){
          // Any error while preparing, executing or reading gives -1, and fields already copied
          // keep their new values.
          rVal = -1;
          e.printStackTrace();
      }
  
      return rVal;
  }

  /**
   * Value 설정 (경로에 해당하는 첫 노드에 텍스트 추가)
   */
  public static void PutValues(XMLDocument doc, String xpath, String value)
      throws Exception
  {
      // The document element is passed as the namespace resolver, so prefixes such as gb: and cc:
      // must be declared on the template's root element. A matching node that already has text
      // gets the value added after it, not in its place.
      doc.selectNodes(xpath, (XMLElement) doc.getDocumentElement()).item(0)
          .appendChild(doc.createTextNode(value));
  }//putValues
}
