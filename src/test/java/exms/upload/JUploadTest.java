/*
 * Deploys src/main/webapp in an embedded Jetty on a free port, with a configuration file in a
 * temporary directory whose path is passed through the exms.conf system property. The tests then
 * post multipart ebXML messages over HTTP with Basic authorization. For an accepted message they
 * check the acknowledgment envelope, the request printed to standard output, the files written
 * under the doc and spool folders, and the log. For faulty messages they check the error code
 * returned. The server and the root directory are static, so every test shares one deployment.
 */
package exms.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import exms.xml.XmlUtil;

/**
 * Posts real messages to src/main/webapp deployed in an embedded Jetty, with its folders in a
 * temporary directory.
 */
public class JUploadTest {
	private static final String HEADER = "/SOAP:Envelope/SOAP:Header/eb:MessageHeader/";
	/**
	 * The received MessageId, which the acknowledgment must return as RefToMessageId.
	 */
	private static final String MESSAGE_ID = "20261217000000.u1234.0000000000000001.MSG0001";
	/**
	 * The sender u1234 matches both the From PartyId and the Basic user of the accepted case. The
	 * document number reappears as BOND_NUMB in the printed request, and the response code and its
	 * name reappear in the log as "AP / 수락".
	 */
	private static final String RBIDGU = "<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\r\n"
	            + "<gb:Rbidgu xmlns:gb=\"urn:g2b:gb\" xmlns:cc=\"urn:g2b:cc\"><Header.Details>"
	            + "<cc:Document.Number.Text><Text.Content>B2026-001</Text.Content></cc:Document.Number.Text>"
	            + "<cc:Message.Sender.Identifier><Identifier.Content>u1234</Identifier.Content>"
	            + "</cc:Message.Sender.Identifier></Header.Details><Message.Response.Details>"
	            + "<cc:Response.Type.Code><Code.Content>AP</Code.Content><Code.Name>수락</Code.Name></cc:Response.Type.Code>"
	            + "<cc:Reject.Reason.Text><Text.Content>없음</Text.Content></cc:Reject.Reason.Text>"
	            + "</Message.Response.Details></gb:Rbidgu>";

	private static File root;
	private static Server server;

	@BeforeClass
	public static void deploy() throws Exception {
		root = Files.createTempDirectory("exms").toFile();
		File conf = new File(root, "JUpload.conf");
		// DOC_ROOT and SPOOL are absolute paths under root, while IN, ATTACH and TEMPORARY are
		// folder names. The paths checked later, such as doc/…/in/ and tmp/ and spool/dtr/before/,
		// are built from these values.
		Files.write(conf.toPath(), ("DOC_ROOT=" + root + "/doc/\nLOG_FILE_NAME=JUpload.log\nIN=in/\nATTACH=attach/\n"
		            + "TEMPORARY=tmp/\nSPOOL=" + root + "/spool/\n").getBytes("8859_1"));
		System.setProperty("exms.conf", conf.getPath());

		// Port 0 lets the operating system choose a free port; post reads it back from the first
		// connector.
		server = new Server(0);
		// Adds Jetty's env and plus configurations after the fragment configuration, so the
		// webapp's environment entries and resource declarations are processed at deployment.
		Configuration.ClassList.setServerDefault(server).addAfter(FragmentConfiguration.class.getName(),
		            EnvConfiguration.class.getName(), PlusConfiguration.class.getName());
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		// A failed webapp start then makes deploy throw, instead of letting the tests run against
		// an unavailable application.
		app.setThrowUnavailableOnStartupException(true);
		server.setHandler(app);
		server.start();
	}

	@AfterClass
	public static void undeploy() throws Exception {
		server.stop();
	}

	/**
	 * Builds a two-part body, the SOAP envelope first and the business document second, each part
	 * with its own Content-Type, ending with the close delimiter. The body is encoded as EUC-KR to
	 * match both XML declarations. The Manifest's Description carries a path whose file name,
	 * rbidgu.xml, reappears in the spool line.
	 */
	private static byte[] message(String business) throws Exception {
		String soap = "<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\r\n"
		            + "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\" "
		            + "xmlns:eb=\"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd\">"
		            + "<SOAP:Header><eb:MessageHeader><eb:From><eb:PartyId>u1234</eb:PartyId></eb:From>"
		            + "<eb:CPAId>CPA1</eb:CPAId><eb:ConversationId>CONV1</eb:ConversationId>"
		            + "<eb:Action>G2B:RBIDGU</eb:Action><eb:MessageData><eb:MessageId>" + MESSAGE_ID
		            + "</eb:MessageId></eb:MessageData><eb:Description>낙찰통지서 응답</eb:Description>"
		            + "</eb:MessageHeader></SOAP:Header><SOAP:Body><eb:Manifest><eb:Reference>"
		            + "<eb:Description>C:/docs/rbidgu.xml</eb:Description></eb:Reference></eb:Manifest>"
		            + "</SOAP:Body></SOAP:Envelope>";
		return ("--MIME_BoundarY\r\nContent-Type: text/xml\r\n\r\n" + soap + "\r\n--MIME_BoundarY\r\n"
		            + "Content-Type: text/xml\r\n\r\n" + business + "\r\n--MIME_BoundarY--\r\n").getBytes("EUC-KR");
	}

	/** Posts the body and returns the answer's MIME part decoded as EUC-KR, checked to parse. */
	private static String post(byte[] body, String contentType, String user) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/JUpload").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		if (user != null) {
			conn.setRequestProperty("Authorization",
			            "Basic " + Base64.getEncoder().encodeToString((user + ":secret").getBytes("8859_1")));
		}
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		// Every answer is expected to be multipart/related, including error answers.
		assertTrue(conn.getContentType().startsWith("multipart/related"));
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;) {
			answer.write(buffer, 0, n);
		}
		in.close();
		String part = answer.toString("EUC-KR");
		// Keeps the text from the XML declaration up to the last close delimiter, which is the
		// envelope of the answer.
		return part.substring(part.indexOf("<?xml"), part.lastIndexOf("--MIME_BoundarY--"));
	}

	private static XMLDocument parse(String xml) throws Exception {
		DOMParser parser = new DOMParser();
		parser.parse(new StringReader(xml));
		return parser.getDocument();
	}

	/**
	 * Reads the errorCode attribute of the first eb:Error.
	 */
	private static String errorCode(String answer) throws Exception {
		return XmlUtil.getValue(parse(answer), "/SOAP:Envelope/SOAP:Header/eb:ErrorList/eb:Error@eb:errorCode");
	}

	@Test
	public void acknowledgesAGoodMessageAndHandsItOn() throws Exception {
		// The service call prints the request buffer to standard output, so output is captured
		// during the post and restored in finally even if the post fails.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		String answer;
		try {
			answer = post(message(RBIDGU), "multipart/related; boundary=\"MIME_BoundarY\"; type=\"text/xml\"", "u1234");
		} finally {
			System.setOut(stdout);
		}
		XMLDocument ack = parse(answer);
		assertEquals("Acknowledgment", XmlUtil.getValue(ack, HEADER + "eb:Action"));
		assertEquals(MESSAGE_ID, XmlUtil.getValue(ack, HEADER + "eb:MessageData/eb:RefToMessageId"));
		assertEquals("u1234", XmlUtil.getValue(ack, HEADER + "eb:To/eb:PartyId"));
		assertEquals("낙찰통지서 응답", XmlUtil.getValue(ack, HEADER + "eb:Description"));
		assertTrue(printed.toString("UTF-8").contains("SOB3013U {BOND_NUMB=[B2026-001], CUST_ID=[u1234], CHAC_CODE=[AP]"));

		// The new MessageId is sender.yyyyMMddHHmmss.sequence.…, and the document key G + time + sequence.
		String[] id = XmlUtil.getValue(ack, HEADER + "eb:MessageData/eb:MessageId").split("\\.");
		// For example, id[1] is the 14-digit timestamp and id[2] the sequence, so the key is G
		// followed by both.
		String key = "G" + id[1] + id[2];
		// The day folder is doc/yyyy/MM/dd, cut from the first four, next two and next two digits
		// of the timestamp.
		String day = root + "/doc/" + id[1].substring(0, 4) + "/" + id[1].substring(4, 6) + "/" + id[1].substring(6, 8);
		// in/ holds the whole received message, while tmp/key.2 holds exactly the second MIME
		// part, the business document.
		assertTrue(new String(Files.readAllBytes(new File(day + "/in/" + key).toPath()), "EUC-KR").contains(RBIDGU));
		assertEquals(RBIDGU, new String(Files.readAllBytes(new File(day + "/tmp/" + key + ".2").toPath()), "EUC-KR"));
		// One caret-separated line ending in a newline: key, sender, two fixed fields, timestamp,
		// and the file name taken from the Manifest path.
		assertEquals(key + "^u1234^z00000^HH^" + id[1] + "^rbidgu.xml\n",
		            new String(Files.readAllBytes(new File(root + "/spool/dtr/before/" + key).toPath()), "8859_1"));
		// The log is saved after the answer is sent, so wait for it.
		File logFile = new File(root + "/doc/spool/JUpload.log");
		String log = "";
		// Polls up to 50 times at 100 ms, about five seconds in all.
		for (int i = 0; i < 50 && !log.contains("AP / 수락"); i++) {
			Thread.sleep(100);
			log = logFile.exists() ? new String(Files.readAllBytes(logFile.toPath())) : "";
		}
		assertTrue(log.contains("AP / 수락"));
	}

	@Test
	public void errorsAnswerMessageErrors() throws Exception {
		String multipart = "multipart/related; boundary=\"MIME_BoundarY\"";
		// The Basic user "other" differs from the sender u1234.
		String answer = post(message(RBIDGU), multipart, "other");
		assertEquals("SecurityFailure", errorCode(answer));
		assertTrue(answer.contains("Authorization의 사용자와, Sender ID가 일치하지 않습니다."));
		// A text/plain body is not multipart.
		assertEquals("MimeProblem", errorCode(post("plain text".getBytes(), "text/plain", "u1234")));
		// The second part is not XML.
		assertEquals("TuxedoErr", errorCode(post(message("not xml"), multipart, "u1234")));
		// No Authorization header is sent at all.
		assertEquals("Unknown", errorCode(post(message(RBIDGU), multipart, null)));
	}
}
