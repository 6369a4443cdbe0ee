package exms.upload;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

/**
 * Holds the state of one multipart upload: its size, content type, ebXML header values, the SOAP
 * part and the MIME descriptors.
 */
public class JUploadDocInfo {
    public Date now = null  ;

    public int    cLength = 0 ;       //mime message size
    public String contentType = "" ;  //upload multipart content type
    public String unikey = "" ;       //unique key
    public String return_id = "" ;
    public String from_id = "" ;      //message from

    //ebxml header element & att.
    public String MessageId      = "NONE";
    public String CPAId          = "NONE";
    public String ConversationId = "NONE";
    public String Description    = "NONE";

    public String nMessageId    = "" ;     //new messageid
    public String TimeStamp     = "" ;     //new timestamp
    public String ErrCode       = "" ;     //error code
    public String ErrMessage    = "" ;     //error message

    public String Soap  = null ;     //org. soap message
    public Vector mimes = null ;     //mime descriptor list

    //soap parser
    public DOMParser   SoapParser = new DOMParser();
    public XMLDocument SoapDoc    = new XMLDocument();

    /**
     * dayDirFormat ends in a slash, giving a year/month/day path segment. stampFormat gives a
     * 14-digit timestamp with no separators.
     */
    public SimpleDateFormat dayDirFormat = new SimpleDateFormat("yyyy'/'MM'/'dd'/'");
    public SimpleDateFormat stampFormat  = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * The 'Z' is a quoted literal, not a zone pattern, so the output stays in this formatter's own
     * time zone.
     */
    public SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    public JUploadDocInfo() {}
}
