/*
 * Receives a multipart SOAP message over HTTP, checks it, passes its business fields to a Tuxedo
 * service inside a container transaction, and answers with a multipart SOAP acknowledgement or
 * error reply. init loads paths and a log spooler from a configuration file into static fields and
 * looks up the UserTransaction. service then runs each request through getDocumentContent,
 * checkMime, checkAuth, writeDetour and tuxedoCall in that order, and each step fills fields of
 * one JUploadDocInfo that later steps read. A failure in any step becomes an error code and
 * message, which go into the reply written in the finally block. service and the helpers that
 * share instance state are synchronized on the servlet, so requests run one at a time and the
 * transaction and buffer fields are never used by two requests at once.
 */
package exms.upload;

import comm.sgic.jeus.WebtUtil;

import exms.mime.DAttachInfo;
import exms.mime.MimeParse;
import exms.soap.ReturnSoap;
import exms.util.Base64;
import exms.util.InitConfig;
import exms.util.JUploadAppLog;
import exms.xml.XmlUtil;

import fml32.fmlcyber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.UserTransaction;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import tmax.webt.TuxService;
import tmax.webt.WebtServiceException;
import tmax.webt.io.TuxBufferImpl;

/**
 * 전자입찰 문서 수신 시 수신하는 Servlet Class
 */
public class JUpload extends HttpServlet {
	/** Mime 구문 분석 실패 */
	public static final int MIMECHK = 10001;
	/** Soap 문서 Parsing 실패 */
	public static final int SOAPPARSE = 10002;
	/** Authorization 정보 확인 실패 */
	public static final int AUTHCHK = 10003;
	/** 전자서명 검증 실패 */
	public static final int SIGNCHK = 10004;
	/** XML 문서 Parsing 실패 */
	public static final int XMLPARSE = 10005;
	/** Tuxedo Service 호출 실패 */
	public static final int TUXEDOERR = 10006;

	/** 수신 문서 임시 저장 경로 */
	public static String inBox = "idocu/";
	/** 수신 문서 중 첨부문서 분리 시 첨부문서 저장 경로 */
	public static String atBox = "detac/";
	/** 첨부 문서 분리시 첨부문서 임시 저장 경로 * */
	public static String tmpBox = "temp/";
	/** 수신문서가 위치하는 부모 Directory * */
	public static String rootBox = "/data/home2/servlets/cyber/exms/EDOC/";
	/** 이벤트 Daemon Spool 경로 * */
	public static String spool = "/data/home2/servlets/cyber/exms/product/spool/";
	/** 로깅을 위한 Spooler. */
	public static JUploadAppLog LOG = null;
	/**
	 * Configuration read in init. The path fields above are replaced from its keys DOC_ROOT, IN,
	 * ATTACH, TEMPORARY and SPOOL, so their defaults hold only until init runs.
	 */
	public static InitConfig CONFIG = null;
	/** 수신문서번호 일련번호 생성을 위한 변수 */
	public static int UniSequence = 0;

	/** Configuration 정보파일 위치 */
	private static final String configDir = System.getProperty("exms.conf",
	            "/data/home2/servlets/cyber/exms/product/env/JUpload.conf");

	/**
	 * MIME headers and boundaries in the reply are separated by CR LF pairs.
	 */
	public static final String CRLF = "\r\n";
	/**
	 * Opening part header of each reply. Its boundary and Content-Id must match the boundary and
	 * start parameters of the Content-Type set in service, or a client cannot locate the SOAP
	 * part.
	 */
	public static final String SoapMimeHeader = "--MIME_BoundarY" + CRLF + "Content-Type: text/xml" + CRLF
	            + "Content-Transfer-Encoding: 8bit" + CRLF + "Content-Disposition: SOAP Document" + CRLF
	            + "Content-Id: ebxmlheader@g2b.go.kr" + CRLF + CRLF;
	/**
	 * The boundary name followed by two dashes closes the multipart body.
	 */
	public static final String MimeTrailer = "--MIME_BoundarY--" + CRLF + CRLF;

	// /////////////tuxedo call 할때 필요한 것들
	UserTransaction trx = null;
	/**
	 * Send and receive FML buffers of the latest Tuxedo call. They are instance fields and are
	 * only touched inside the synchronized tuxedoCall.
	 */
	TuxBufferImpl sndbuf = null;
	TuxBufferImpl rcvbuf = null;

	/**
	 * Servlet 실행시 이벤트.
	 */
	public void init(ServletConfig config) throws ServletException {
		// Keeps the ServletConfig so the inherited servlet methods can use it.
		super.init(config);

		// Order matters here. CONFIG must be loaded before the spooler and path fields read their
		// keys. LOG must exist before any request, because log and the finally block of service
		// call it directly.
		try {
			/** * Configuration 정보 취득 ** */
			CONFIG = new InitConfig(configDir);

			/** * 시스템 로깅을 위한 SPOOLER(JUploadAppLog) 객체 설정 ** */
			LOG = new JUploadAppLog(CONFIG.getValue("DOC_ROOT"), "spool", CONFIG.getValue("LOG_FILE_NAME").trim());

			/** * 루트 디렉토리 설정 ** */
			rootBox = CONFIG.getValue("DOC_ROOT");

			/** * 문서 주고받기 자동처리 문서형식별 설정 ** */
			inBox = CONFIG.getValue("IN");
			atBox = CONFIG.getValue("ATTACH");
			tmpBox = CONFIG.getValue("TEMPORARY");
			spool = CONFIG.getValue("SPOOL");

			/** * 서버가 제공하는 UserTransaction 취득 ** */
			trx = (UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");

		} catch (Exception e) {

			e.printStackTrace(System.err);
			// Wrapping the failure makes init fail, so the container does not put the servlet into
			// service with half-set static paths.
			throw new ServletException(e);
		}
	}

	/**
	 * Servlet 종료시 이벤트.
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * 호출자 Method.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST share one handler, and both read the request body as the document.
		service(request, response);
	}

	/**
	 * 호출자 Method.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		service(request, response);
	}

	/**
	 * 실제 업무 수행 Method.
	 */
	public synchronized void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
				IOException {

		// Both streams are obtained before the try, so the finally block can write the reply to
		// sout whichever step fails.
		ServletInputStream sin = request.getInputStream();
		ServletOutputStream sout = response.getOutputStream();
		// Prefixing five zeros and later keeping the last five characters pads the sequence. For
		// example, 42 gives 0000042 and then 00042, and 99999 gives 0000099999 and then 99999.
		String serialFormat = "00000" + getUniSequence();
		String Suid = "";
		String soapReturn = "";

		// 논리적 문서 정보 클래스
		JUploadDocInfo docInfo = new JUploadDocInfo();

		// Set before any body byte is written. The boundary and start values match SoapMimeHeader.
		response.setContentType("multipart/related; boundary=\"MIME_BoundarY\"; "
		            + "type=\"text/xml\"; start=\"ebxmlheader@g2b.go.kr\"");

		try {
			System.out.println("JUpload service pass 1=========");
			// 시스템 현재 시각을 구함
			docInfo.now = new Date();

			// Authorization 헤더 내용을 담기
			String Auth = request.getHeader("Authorization");

			// Splits the header at its first space into a scheme and a credential token, for
			// example a scheme of Basic followed by a Base64 token.
			String _AuthType = Auth.substring(0, Auth.indexOf(" "));
			String _AuthInfo = Auth.substring(Auth.indexOf(" ") + 1, Auth.length());

			String _AuthInfoD = "";
			// Only the Basic scheme is decoded. For any other scheme, _AuthInfoD stays empty, no
			// colon is found, and from_id keeps whatever JUploadDocInfo gave it; checkAuth then
			// compares that value with the sender PartyId.
			if ("basic".equals(_AuthType.toLowerCase())) {
				char[] authChars = _AuthInfo.toCharArray();
				byte[] authBytes = Base64.decode(authChars);
				_AuthInfoD = (new String(authBytes));
			}
			// 인증 정보(비밀번호)는 출력하지 않는다
			System.out.println("_Auth=========>" + _AuthType);

			System.out.println("JUpload service pass 2=========");
			// Authorization 정보로 부터 전달자명 담기
			if (_AuthInfoD.indexOf(":") != -1) {
				// Decoded Basic credentials have the form id:password, so the text before the
				// first colon is the sender id. For example, a decoded value of abc01:pw gives
				// abc01.
				docInfo.from_id = _AuthInfoD.substring(0, _AuthInfoD.indexOf(":"));
			}

			System.out.println("JUpload service pass 3=========");
			// 시스템 현재 시각을 구함
			docInfo.now = new Date();
			// now is reset just before the key is built. This one instant names the day directory,
			// the unique key, the detour record and the reply timestamp.
			Suid = serialFormat.substring(serialFormat.length() - 5, serialFormat.length());
			// 유일KEY 생성
			docInfo.unikey = "G" + docInfo.stampFormat.format(docInfo.now) + Suid;

			System.out.println("JUpload service pass 4=========");
			// 문서 일련번호 로깅
			log(docInfo.unikey, "=====================>> Unikey 생성 ==> Sequence: [" + Suid + "]");

			// 전송되어온 문서의 크기 ( 용량 ) 정보를 구함 VO에 저장
			docInfo.cLength = request.getIntHeader("Content-Length");

			// 전송되어온 문서의 Content Type정보를 구함 VO에 저장
			docInfo.contentType = (request.getHeader("Content-Type") == null) ? ""
			            : request.getHeader("Content-Type");
			// The body is copied to disk before any parsing, so checkMime works from the saved
			// file, not from the stream. getIntHeader above yields -1 when Content-Length is
			// absent.
			System.out.println("JUpload service pass 5=========");
			// 전송되어온 문서를 읽어 수신 문서 저장공간(inBox)으로 저장
			this.getDocumentContent(sin, docInfo);
			// From here on, later steps read only the saved copy.
			if (sin != null)
				sin.close();

			// 전송문서를 분석하여 상세정보를 구함
			// 문서의 구문분석 1번 MIME 구문 분석
			System.out.println("JUpload service pass 6=========");
			// Fills docInfo.mimes. checkAuth and tuxedoCall treat part 0 as the SOAP envelope, and
			// tuxedoCall treats part 1 as the business XML.
			this.checkMime(docInfo);

			// 3번 SOAP 문서분석 및 authorization 인증 절차 수행
			System.out.println("JUpload service pass 7=========");
			// Fills CPAId, ConversationId, MessageId, Description, return_id and SoapDoc.
			// writeDetour and the reply builders read these fields.
			this.checkAuth(docInfo);

			System.out.println("JUpload service pass 8=========");
			// The spool event is written before the Tuxedo call, so it exists even when that call
			// later fails.
			System.out.println("JUpload service pass 8-1=========");
			// 이벤트 Daemon 에 우회(detour) 이벤트 파일 생성
			this.writeDetour(docInfo);
			// The reply id joins return_id, the receive stamp, the five-digit sequence and the
			// part of the incoming MessageId after index 35. A MessageId of 35 characters or fewer
			// contributes an empty tail.
			System.out.println("JUpload service pass 8-2=========");

			// 회신문서 신규 처리를 위함
			docInfo.nMessageId = docInfo.return_id + "." + docInfo.stampFormat.format(docInfo.now) + "." + Suid + "."
			            + ((docInfo.MessageId.length() > 35) ? docInfo.MessageId.substring(35) : "");

			// 회신 문서 작성을 위한 시각 재생성
			docInfo.TimeStamp = docInfo.timestampFormat.format(docInfo.now);
			System.out.println("JUpload service pass 9=========");
			// Tuxedo 서비스 처리 결과에 따라 Return Soap Document 생성

			int tuxedoResult = tuxedoCall(docInfo);
			System.out.println("tuxedoResult=========>" + tuxedoResult);

			System.out.println("JUpload service pass 10=========");
			// tuxedoCall returns 0 on success and -1 on any failure, so only 0 yields an
			// acknowledgement.
			ReturnSoap retSoap = new ReturnSoap(docInfo.nMessageId, docInfo.TimeStamp);
			System.out.println("JUpload service pass 11=========");
			if (tuxedoResult == 0) // 정상
				soapReturn = retSoap.ackSoap(docInfo.from_id, docInfo.CPAId, docInfo.ConversationId,
				            docInfo.MessageId, docInfo.Description);
			else { // 비정상
				// A failed Tuxedo call does not throw here. It becomes a TuxedoErr error reply
				// instead.
				docInfo.ErrCode = "TuxedoErr";
				docInfo.ErrMessage = "수신문서 처리시 오류가 발생하였습니다.";
				soapReturn = retSoap.errorSoap(docInfo.from_id, docInfo.CPAId, docInfo.ConversationId,
				            docInfo.MessageId, docInfo.Description, docInfo.ErrCode, docInfo.ErrMessage);
			}
			System.out.println("JUpload service pass 12=========");
		} catch (JUploadException e) {
			System.out.println("JJUpload service pass exception 1=========");
			e.printStackTrace();
			System.out.println(e.getSeq() + ": " + e.toString());
			// getSeq holds the step code set when the exception was built. The switch below turns
			// it into a reply error code and message.
			log(docInfo.unikey, "[ErrCode:" + e.getSeq() + "]" + e.toString());
			// Several codes share one ErrCode and differ only in message; for example, MIMECHK and
			// SOAPPARSE both report MimeProblem. Any code not listed falls through to Unknown.
			switch (e.getSeq()) {
			case MIMECHK:
				docInfo.ErrCode = "MimeProblem";
				docInfo.ErrMessage = "Mime Parse 오류입니다.";
				break;
			case SOAPPARSE:
				docInfo.ErrCode = "MimeProblem";
				docInfo.ErrMessage = "Soap 문서 Parse 오류입니다.";
				break;
			case AUTHCHK:
				docInfo.ErrCode = "SecurityFailure";
				docInfo.ErrMessage = "Authorization의 사용자와, Sender ID가 일치하지 않습니다.";
				break;
			case SIGNCHK:
				docInfo.ErrCode = "SecurityFailure";
				docInfo.ErrMessage = "전자서명 오류입니다.";
				break;
			case XMLPARSE:
				docInfo.ErrCode = "XmlProblem";
				docInfo.ErrMessage = "XML 문서 Parse 오류입니다.";
				break;
			case TUXEDOERR:
				docInfo.ErrCode = "TuexdoProblem";
				docInfo.ErrMessage = "수신문서 처리시 오류가 발생하였습니다.";
				break;
			default:
				docInfo.ErrCode = "Unknown";
				docInfo.ErrMessage = "알수 없는 오류입니다.";
			}

			// Reply문서 작성하여 응답 설정
			// 회신 문서 신규 처리를 위함
			docInfo.nMessageId = docInfo.return_id + "." + docInfo.stampFormat.format(docInfo.now) + "."
			            + ((docInfo.MessageId.length() > 35) ? docInfo.MessageId.substring(35) : "");

			// 회신 문서 작성을 위한 시각 재생성
			docInfo.TimeStamp = docInfo.timestampFormat.format(docInfo.now);

			// Unlike the success path, the error reply id leaves out the five-digit sequence.
			ReturnSoap errSoap = new ReturnSoap(docInfo.nMessageId, docInfo.TimeStamp);
			soapReturn = errSoap.errorSoap(docInfo.from_id, docInfo.CPAId, docInfo.ConversationId, docInfo.MessageId,
			            docInfo.Description, docInfo.ErrCode, docInfo.ErrMessage);
		} catch (Exception e) {
			System.out.println("JUpload service pass exception 2========");
			e.printStackTrace();
			// Any other exception, such as a missing Authorization header or a runtime failure
			// while handling the body, is reported as Unknown with the exception message appended.
			docInfo.ErrCode = "Unknown";
			docInfo.ErrMessage = "알수 없는 오류입니다." + e.getMessage();

			// Reply문서 작성하여 응답 설정
			// 회신 문서 신규 처리를 위함
			docInfo.nMessageId = docInfo.return_id + "." + docInfo.stampFormat.format(docInfo.now) + "."
			            + ((docInfo.MessageId.length() > 35) ? docInfo.MessageId.substring(35) : "");

			// 회신 문서 작성을 위한 시각 재생성
			docInfo.TimeStamp = docInfo.timestampFormat.format(docInfo.now);

			ReturnSoap errSoap = new ReturnSoap(docInfo.nMessageId, docInfo.TimeStamp);
			soapReturn = errSoap.errorSoap(docInfo.from_id, docInfo.CPAId, docInfo.ConversationId, docInfo.MessageId,
			            docInfo.Description, docInfo.ErrCode, docInfo.ErrMessage);
		} finally {
			System.out.println("finally result====>" + soapReturn);
			// The reply is encoded as EUC-KR and framed by the opening part header and the closing
			// boundary. Because it is written in finally, a reply is attempted after success and
			// after handled failures alike.
			sout.write((SoapMimeHeader + soapReturn + CRLF + MimeTrailer).getBytes("EUC-KR"));
			sout.flush();
			// After sending, the full reply is logged, and then LOG.save writes this request's
			// buffered messages, keyed by unikey, to the log file.
			if (sout != null)
				sout.close();
			// 최종 값 로그파일에 기록
			log(docInfo.unikey, "[Return Message]" + (SoapMimeHeader + soapReturn + CRLF + MimeTrailer));

			// 버퍼에 잠시 보관된 상태의 로그메시지를 파일로 출력한다
			LOG.save(docInfo.unikey);
		}
	}

	/**
	 * 본문데이타 읽기 Method.
	 */
	private synchronized void getDocumentContent(InputStream in, JUploadDocInfo docInfo) throws IOException {

		// 로그 파일에 정보 메시지 생성
		log(docInfo.unikey, "수신 DATA 읽기 시작");

		// Stores the request body as one file named by unikey under the day directory. A
		// Content-Type line and a blank line are written first, so the saved file carries the
		// boundary-bearing header ahead of the raw body that checkMime hands to MimeParse.
		FileOutputStream fos = null;
		String headMessage = "";

		System.out.println("getDocumentContent pass 1============");
		// 수신된 문서를 수신된 일자에 위치한 디렉토리에 저장한다.
		// 디렉토리 없을 경우 생성한다.
		File inDir = new File(rootBox + docInfo.dayDirFormat.format(docInfo.now) + inBox);
		System.out.println("getDocumentContent pass 2============");
		// mkdirs creates the whole day path the first time a document arrives that day. If the
		// directory still cannot be made, the FileOutputStream below throws.
		if (inDir.exists() == false) {
			inDir.mkdirs();
		}

		System.out.println("getDocumentContent pass 3============");
		System.out.println("수신내용저장 위치==>" + rootBox + docInfo.dayDirFormat.format(docInfo.now) + inBox + docInfo.unikey);
		// The stream is opened outside the try, so a failure to open leaves nothing to close. Once
		// it is open, the finally block closes it even if copying fails.
		fos = new FileOutputStream(rootBox + docInfo.dayDirFormat.format(docInfo.now) + inBox + docInfo.unikey);
		try {
			// getBytes here uses the platform default charset.
			headMessage = "Content-Type: " + docInfo.contentType + CRLF + CRLF;
			fos.write(headMessage.getBytes());

			System.out.println("getDocumentContent pass 4============");
			// Copies in 1024-byte chunks until read returns -1. Only the bRead bytes of each read
			// are written, so a short last read adds no stale buffer bytes.
			byte buffer[] = new byte[1024];

			int bRead = 0;
			while ((bRead = in.read(buffer, 0, 1024)) != -1) {
				System.out.println("getDocumentContent pass 4-1============");
				fos.write(buffer, 0, bRead);
			}
			fos.flush();
		} finally {
			if (fos != null)
				fos.close();
		}

		System.out.println("getDocumentContent pass 5============");
	}

	/**
	 * Mime 정보 파싱 Method.
	 */
	private void checkMime(JUploadDocInfo docInfo) throws JUploadException {

		System.out.println("checkMime pass ====1");
		// 로그 파일에 정보 메시지 생성
		log(docInfo.unikey, "Mime 체크 시작");

		// Declared outside the try so the finally block can log the parser's own log even when
		// parsing fails. If the constructor itself throws, an empty string is logged.
		MimeParse mp = null;
		try {
			System.out.println("내용읽어오는위치==>" + rootBox + docInfo.dayDirFormat.format(docInfo.now) + inBox + docInfo.unikey);

			// 메시지를 MIME 파싱하여 Mime Type과 Contents를 파악하여 저장
			mp = new MimeParse(rootBox + docInfo.dayDirFormat.format(docInfo.now) + inBox + docInfo.unikey, docInfo.unikey,
			            rootBox + docInfo.dayDirFormat.format(docInfo.now) + tmpBox);
			System.out.println("checkMime pass ====2");
			// Splits the saved file into parts, using the day's temporary directory for the split
			// contents.
			docInfo.mimes = mp.parseFile();
			System.out.println("checkMime pass ====3");
		} catch (Exception e) {
			JUploadException dex = new JUploadException(e.toString(), MIMECHK);
			// This is an exact-class test. A JUploadException thrown inside keeps its own code,
			// while any other exception, including a subclass of JUploadException, is reported as
			// MIMECHK.
			if (e.getClass() != dex.getClass()) {
				throw dex;
			} else {
				dex.setSeq(((JUploadException) e).getSeq());
				throw dex;
			}
		} finally {
			System.out.println("checkMime pass ====4");
			// Mime 분리 로그 기록
			log(docInfo.unikey, "[Mime분리로그]" + (mp != null ? mp.getLog() : ""));
		}
	}

	/**
	 * Authorization 과 Sender Id 확인
	 */
	private void checkAuth(JUploadDocInfo docInfo) throws JUploadException {

		// The two try blocks give two codes. Any failure while reading or parsing the SOAP part
		// becomes SOAPPARSE, and any failure in the sender comparison becomes AUTHCHK.
		log(docInfo.unikey, "Authorization과 송신자 아이디 체크 시작");

		/** * SOAP문서 파싱 *** */
		try {
			System.out.println("checkAuth pass ====1");
			// Contents hold one byte per char. Taking the 8859_1 bytes back and decoding them as
			// KSC5601 restores the Korean text of the envelope.
			docInfo.Soap = (new String(((DAttachInfo) (docInfo.mimes.get(0))).Contents.getBytes("8859_1"), "KSC5601"));

			// The DOM is built from the saved part file, not from the decoded string.
			InputStream xin = new FileInputStream(((DAttachInfo) (docInfo.mimes.get(0))).SavedPath);
			try {
				System.out.println("checkAuth pass ====2");

				// Default entity resolution is switched off on this parser before it reads the
				// envelope. tuxedoCall later reuses the same parser with this setting.
				docInfo.SoapParser.setAttribute(DOMParser.RESOLVE_ENTITY_DEFAULT, Boolean.FALSE);
				docInfo.SoapParser.parse(xin);
				docInfo.SoapDoc = docInfo.SoapParser.getDocument();
			} finally {
				xin.close();
			}
			System.out.println("checkAuth pass ====3");
			// 메시지 헤더에 전달된 문서의 설명을 읽어, 문서정보 인스턴스에 설정한다.
			docInfo.CPAId = XmlUtil.getValue(docInfo.SoapDoc,
			            "/SOAP:Envelope/SOAP:Header/eb:MessageHeader/eb:CPAId");
			docInfo.ConversationId = XmlUtil.getValue(docInfo.SoapDoc,
			            "/SOAP:Envelope/SOAP:Header/eb:MessageHeader/eb:ConversationId");
			docInfo.MessageId = XmlUtil.getValue(docInfo.SoapDoc,
			            "/SOAP:Envelope/SOAP:Header/eb:MessageHeader/eb:MessageData/eb:MessageId");

			docInfo.Description = XmlUtil.getValue(docInfo.SoapDoc,
			            "/SOAP:Envelope/SOAP:Header/eb:MessageHeader/eb:Description");
			// The sender PartyId becomes return_id, the first element of the reply message id.
			docInfo.return_id = XmlUtil.getValue(docInfo.SoapDoc,
			            "/SOAP:Envelope/SOAP:Header/eb:MessageHeader/eb:From/eb:PartyId");
			System.out.println("checkAuth pass ====4");
		} catch (Exception e) {

			throw new JUploadException("Soap Parse Error", SOAPPARSE);
		}

		/** * Sender Id 와 Authorization의 사용자 id 값 비교하여 확인 *** */
		try {
			System.out.println("checkAuth pass ====5");
			System.out.println("docInfo.from_id===>" + docInfo.from_id);
			String From_Id = XmlUtil.getValue(docInfo.SoapDoc,
			            "/SOAP:Envelope/SOAP:Header/eb:MessageHeader/eb:From/eb:PartyId");
			System.out.println("From_Id====>" + From_Id);

			// The id from the Basic credentials must equal the PartyId in the envelope. The
			// message thrown here is replaced by the AUTHCHK exception below.
			if (!docInfo.from_id.equals(From_Id)) {
				throw new Exception("Authorization과 송신자 아이디가 다릅니다");
			}
		} catch (Exception e) {
			throw new JUploadException("Authorization과 송신자 아이디가 다릅니다", AUTHCHK);
		}
	}

	/**
	 * Writes a one-line event file for the event daemon into spool/dtr/before, named by unikey,
	 * with fields separated by ^ and ending in a newline.
	 */
	private synchronized void writeDetour(JUploadDocInfo docInfo) throws Exception {

		System.out.println("writeDetour pass ====1");
		FileOutputStream fos = null;
		String fileName = "NONE";

		try {
			// The file name is the last path element of the manifest reference Description. If the
			// lookup yields null, new File throws NullPointerException and the name stays NONE;
			// other exceptions propagate to service.
			System.out.println("writeDetour pass ====2");
			// 파일 이름 구하기
			File file = new File(XmlUtil.getValue(docInfo.SoapDoc,
			            "/SOAP:Envelope/SOAP:Body/eb:Manifest/eb:Reference/eb:Description"));
			fileName = file.getName();
		} catch (NullPointerException e) {
			fileName = "NONE";
		}

		System.out.println("writeDetour pass ====3");
		// 이벤트 파일을 저장할 디렉토리 확인 및 생성
		File spl = new File(spool + "dtr/before/");
		System.out.println("writeDetour pass ====4");
		if (spl.exists() == false) {
			spl.mkdirs();
		}

		System.out.println("writeDetour pass ====5");
		// spool 에 이벤트 파일 생성 : 정보 담기
		fos = new FileOutputStream(spool + "dtr/before/" + docInfo.unikey);

		System.out.println("writeDetour pass ====6");
		// Record layout is unikey, sender id, two fixed fields, receive stamp and file name, for
		// example unikey^abc01^z00000^HH^stamp^name.xml.
		fos.write((docInfo.unikey + "^" + docInfo.from_id + "^" + "z00000" + "^" + "HH" + "^"
		            + docInfo.stampFormat.format(docInfo.now) + "^" + fileName + "\n").getBytes());
		System.out.println("writeDetour pass ====7");

		fos.flush();

		// 사용된 I/O 스트림들을 닫음
		if (fos != null)
			fos.close();

		System.out.println("writeDetour pass ====8");
	}

	/**
	 * 서블릿 호출 시마다 구분이 되도록 로그에 대해 시간별,종류별 로그를 생성하기 위함
	 */
	private void log(String unikey, String message) {

		// 시간일자 구하기
		String dateTime = getDateString("yyyy-MM-dd HH:mm:ss");
		// Each line is prefixed with the current clock time, not docInfo.now. It is buffered in
		// LOG under unikey until LOG.save runs at the end of service.
		LOG.log(unikey, "[" + dateTime + "] " + message);
	}

	/**
	 * 문서 번호 일련번호 생성.
	 */
	public static synchronized int getUniSequence() {

		// Pre-increments, so values run from 1 to 99999. The call after 99999 resets the counter
		// to 0 and returns 0, and counting then restarts at 1. The counter is static and
		// synchronized, so all instances share it.
		if (++UniSequence > 99999) {
			UniSequence = 0;
		}

		return UniSequence;
	}

	/**
	 * 협력사 온라인전자입찰에필요한 Tuxedo Call 호출.
	 */
	private synchronized int tuxedoCall(JUploadDocInfo docInfo) throws JUploadException, Exception {

		log(docInfo.unikey, "SOB3013U 처리 시작 ");
		String xmlDoc = "";
		InputStream xin = null;
		String actionCode = "";
		int retValue = 0;
		try {
			System.out.println("tuxedoCall pass ====1");
			// The transaction begins before any parsing. Each later failure is caught below and
			// rolled back.
			trx.begin();
			// The SOAP part is parsed again to read the Action header, which checkAuth did not
			// extract.
			docInfo.Soap = (new String(((DAttachInfo) (docInfo.mimes.get(0))).Contents.getBytes("8859_1"), "KSC5601"));

			xin = new FileInputStream(((DAttachInfo) (docInfo.mimes.get(0))).SavedPath);

			System.out.println("tuxedoCall pass ====2");

			docInfo.SoapParser.parse(xin);
			docInfo.SoapDoc = docInfo.SoapParser.getDocument();
			xin.close();

			// Action 값의 두번째 토큰으로 응답서류 종류를 구한다
			String action = XmlUtil.getValue(docInfo.SoapDoc,
			            "/SOAP:Envelope/SOAP:Header/eb:MessageHeader/eb:Action");
			System.out.println("tuxedoCall pass ====3");
			// Action is split on colons and the second token is kept; for example, an Action of
			// a:RBIDGU:b gives RBIDGU. With fewer than two tokens, nextToken throws, and the
			// generic catch turns that into a rollback and -1.
			StringTokenizer st = new StringTokenizer(action, ":");
			System.out.println("tuxedoCall pass ====4");
			st.nextToken();
			actionCode = st.nextToken();
			System.out.println("tuxedoCall pass ====5");
			/**
			 * 응답서류 종류에 따라 XML 문서의 Root Node 명이 다르다.
			 */
			if ((actionCode.equals("RBIDGU") == true)||(actionCode.equals("Rbidgu")==true)) { // 낙찰통지서
				actionCode = "Rbidgu"; // XML 문서의 Root Node 명
			} else if ((actionCode.equals("RCONGU")==true)||(actionCode.equals("Rcongu")==true)) { // 계약통지서
				actionCode = "Rcongu";
			} else if((actionCode.equals("RFLRGU")==true)||(actionCode.equals("Rflrgu")==true)) { // 유찰통지서
				actionCode = "Rflrgu";
			} else if((actionCode.equals("RPREGU")==true)||(actionCode.equals("Rpregu")==true) ) { // 우선협상대상자 선정통지서
				actionCode = "Rpregu";
			} else {
				actionCode = "Unbidp";
			}
			System.out.println("tuxedoCall pass ====6");
			// 2번째 Mime 파트의 XML문서 변환 및 상세정보 수집
			xmlDoc = new String(((DAttachInfo) (docInfo.mimes.get(1))).Contents.getBytes("8859_1"), "KSC5601");
			System.out.println("_XML====>" + xmlDoc);
			StringReader strReader = new StringReader(xmlDoc);
			System.out.println("XmlMessage====>" + strReader);
			System.out.println("tuxedoCall pass ====7");
			DOMParser parser = new DOMParser(); // parser for DOM
			parser.setAttribute(DOMParser.RESOLVE_ENTITY_DEFAULT, Boolean.FALSE);

			System.out.println("tuxedoCall pass ====7-1");
			parser.parse(strReader); // parse document
			System.out.println("tuxedoCall pass ====7-2");
			// 여기서 Document 가 생성되는 것이다.
			XMLDocument doc = parser.getDocument();

			System.out.println("tuxedoCall pass ====8");
			// Paths are built from actionCode; for example, the bond number is read from
			// /gb:Rbidgu/Header.Details/cc:Document.Number.Text/Text.Content. The first four
			// values are trimmed, while CheckMark is kept as is and converted by ksc2Uni before
			// sending.
			String BondNumb = XmlUtil.getValue(doc,
			            "/gb:" + actionCode + "/Header.Details/cc:Document.Number.Text" + "/Text.Content").trim();
			String CustId = XmlUtil.getValue(doc,
			            "/gb:" + actionCode + "/Header.Details/cc:Message.Sender.Identifier"
			                        + "/Identifier.Content").trim();
			String CheckCode = XmlUtil.getValue(doc,
			            "/gb:" + actionCode + "/Message.Response.Details/cc:Response.Type.Code" + "/Code.Content")
			            .trim();
			String CheckName = XmlUtil.getValue(doc,
			            "/gb:" + actionCode + "/Message.Response.Details/cc:Response.Type.Code" + "/Code.Name")
			            .trim();
			String CheckMark = XmlUtil.getValue(doc,
			            "/gb:" + actionCode + "/Message.Response.Details/cc:Reject.Reason.Text" + "/Text.Content");
			System.out.println("BondNumb ====>" + BondNumb);
			System.out.println("CustId ====>" + CustId);
			System.out.println("CheckCode ====>" + CheckCode);
			System.out.println("CheckMark ====>" + CheckMark);

			log(docInfo.unikey, CheckCode + " / " + CheckName);

			// Calls service SOB3013U with four fields from the fmlcyber field table. tpcall
			// returns the service's reply buffer.
			TuxService service = new TuxService("SOB3013U");
			sndbuf = service.createFieldBuffer(new fmlcyber());
			sndbuf.createField("BOND_NUMB").add(BondNumb);
			sndbuf.createField("CUST_ID").add(CustId);
			sndbuf.createField("CHAC_CODE").add(CheckCode);
			sndbuf.createField("CHAC_MARK").add(ksc2Uni(CheckMark));
			rcvbuf = service.tpcall(sndbuf);

			// An empty E_ERRMSG in the reply means success and commits the transaction. Any text
			// rolls it back and returns -1.
			String errMsg = (String) WebtUtil.getValue(rcvbuf, "E_ERRMSG", "");
			System.out.println("E_STATUS ====>" + errMsg);
			if (errMsg.equals("") == true) { // 정상처리
				trx.commit();
				retValue = 0;
			} else {
				if (trx != null) {
					trx.rollback();
				}
				retValue = -1;
			}
			log(docInfo.unikey, "SOB3013U 처리 끝 ");
		} catch (WebtServiceException wse) {
			// A service failure carries a receive buffer. Its E_ERRMSG and E_STATUS are read and
			// printed, the transaction is rolled back, and -1 is returned.
			wse.printStackTrace();
			System.out.println("Tuxedo Service 오류입니다.");
			trx.rollback();
			TuxBufferImpl errBuf = (TuxBufferImpl) wse.getReceiveBuffer();
			String errMsg = (String) WebtUtil.getValue(errBuf, "E_ERRMSG", "");
			Byte errCode = (Byte) WebtUtil.getValue(errBuf, "E_STATUS", null);
			errMsg += "[" + errCode + "]";
			System.out.println("오류 메시지 : " + errMsg);
			retValue = -1;
		} catch (Exception e) {
			// Any other failure, such as a parse error or a missing part, is logged under unikey,
			// rolled back and returned as -1. service then reports it as TuxedoErr instead of
			// catching an exception.
			e.printStackTrace();
			log(docInfo.unikey, "[ERR 내용]" + e.toString());
			System.out.println("기타 오류입니다.");
			trx.rollback();
			retValue = -1;
		}
		return retValue;
	}

	/**
	 * KSC5601 -> UNICODE:8859_1
	 */
	private String ksc2Uni(String msg) {
		// Encodes the text as KSC5601 bytes and rewraps each byte as one 8859_1 char, so the byte
		// sequence passes through a char-based field unchanged. Null input gives an empty string,
		// and an encoding failure returns null.
		String uni = null;

		if (msg != null) {
			try {
				uni = new String(msg.getBytes("KSC5601"), "8859_1");
			} catch (Exception e) {
			}
			return uni;
		} else {
			return "";
		}
	}

	/**
	 * UNICODE:8859_1 -> KSC5601
	 */
	private String uni2Ksc(String msg) {
		// Reverse of ksc2Uni: byte-per-char text is turned back into Korean text, with the same
		// null and failure handling.
		String ksc5601 = null;

		if (msg != null) {
			try {
				ksc5601 = new String(msg.getBytes("8859_1"), "KSC5601");
			} catch (Exception e) {
			}
			return ksc5601;
		} else {
			return "";
		}
	}

	/**
	 * Date Formatter Method.
	 */
	private String getDateString(String option) {
		// A fresh SimpleDateFormat is built on each call, so no formatter instance is shared
		// between threads. It formats the current time with the given pattern.
		SimpleDateFormat sf = new SimpleDateFormat(option);
		return sf.format(new Date());
	}
}
