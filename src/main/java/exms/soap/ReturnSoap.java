/*
 * Builds ebXML message-header SOAP envelopes as strings: an Acknowledgment reply, and a
 * MessageError reply carrying one or many errors. The message ID and timestamp in MessageData come
 * from the two instance fields, while every other header value arrives as an argument. The Vector
 * overloads first copy the ID and timestamp out of the vector into those fields, then delegate to
 * the matching String overload. Because the fields persist between calls, a String overload called
 * directly reuses whatever the constructor, a setter or the last Vector call left there. Every
 * variable value passes through escapeXml before it is appended.
 */
package exms.soap;

public class ReturnSoap

{
	/**
	 * Both fields start empty. If neither the two-argument constructor, the setters nor a Vector
	 * overload has run, the envelope carries empty MessageId and Timestamp elements rather than
	 * failing.
	 */
	private String MessageId = "";
	private String TimeStamp = "";

	/**
	 * Leaves both fields empty. Set them with the setters before calling a String overload if the
	 * envelope needs a message ID and timestamp.
	 */
	public ReturnSoap()
	{
	}
	
	
	public ReturnSoap(String messageId,String timeStamp)
	{
		MessageId = messageId;
		TimeStamp = timeStamp;
	}	

	public void setMessageId(String messageId)
	{
		MessageId = messageId;
	}
	
	public void setTimestamp(String timeStamp)
	{
		TimeStamp = timeStamp;
	}
	
	
	// 벡터에서 메시지 아이디와 시각을 세팅한 후 나머지 값으로 acknowledgement를 구성한다
	public String ackSoap(java.util.Vector ack)
	{
		// The vector is read by fixed position: index 10 is this reply's message ID and 13 its
		// timestamp, stored into the fields so the delegated call picks them up. The vector needs
		// at least 14 elements or elementAt throws ArrayIndexOutOfBoundsException, and a
		// non-String element at any read index throws ClassCastException.
		MessageId = (String)ack.elementAt(10);
		TimeStamp = (String)ack.elementAt(13);
		// Positions 5, 6 and 7 become the recipient PartyId, CPAId and ConversationId, 11 the
		// RefToMessageId and 12 the description; no other positions are read here.
		return ackSoap((String)ack.elementAt(5),(String)ack.elementAt(6),(String)ack.elementAt(7),
			(String)ack.elementAt(11),(String)ack.elementAt(12));
	}
	
	
	// acknowledgement에서 필요한 정보로 구성
	public String ackSoap(String PartyId, String CPAId, String ConversationId,
		                 String RefToMessageId, String Discription)
	{
		// TimeStamp and RefToMessageId each appear twice, once in MessageData and once in the
		// Acknowledgment element, so both copies always match. The sender PartyId is fixed and not
		// taken from the arguments. JUpload encodes the returned string as EUC-KR, as declared.
		return new StringBuffer()
		.append("<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\r\n")	
		.append("<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
		.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
		.append("xmlns:xlink=\"http://www.w3.org/1999/xlink\" ")
		.append("xsi:schemaLocation=\"http://schemas.xmlsoap.org/soap/envelope http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd\" ")
		.append("xmlns:eb=\"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd\">\r\n")
		.append("<SOAP:Header>\r\n")
		.append("   <eb:MessageHeader SOAP:mustUnderstand=\"1\" eb:version=\"2.0\">\r\n")
		.append("      <eb:From>\r\n")
		.append("         <eb:PartyId eb:type=\"g2b\">z120811300200</eb:PartyId>\r\n")
		.append("      </eb:From>\r\n")
		.append("      <eb:To>\r\n")
		.append("         <eb:PartyId eb:type=\"g2b\">").append(escapeXml(PartyId)).append("</eb:PartyId>\r\n")
		.append("      </eb:To>\r\n")
		.append("      <eb:CPAId>").append(escapeXml(CPAId)).append("</eb:CPAId>\r\n")
		.append("      <eb:ConversationId>").append(escapeXml(ConversationId)).append("</eb:ConversationId>\r\n")
		.append("      <eb:Service>urn:oasis:names:tc:ebxml-msg:service</eb:Service>\r\n")
		.append("      <eb:Action>Acknowledgment</eb:Action>\r\n")
		.append("      <eb:MessageData>\r\n")
		.append("         <eb:MessageId>").append(escapeXml(MessageId)).append("</eb:MessageId>\r\n")
		.append("         <eb:Timestamp>").append(escapeXml(TimeStamp)).append("</eb:Timestamp>\r\n")
		.append("\t\t\t<eb:RefToMessageId>").append(escapeXml(RefToMessageId)).append("</eb:RefToMessageId>\r\n")
		.append("      </eb:MessageData>\r\n")
		.append("      <eb:Description xml:lang=\"ko-kr\">").append(escapeXml(Discription)).append("</eb:Description>\r\n")
		.append("   </eb:MessageHeader>\r\n")
		.append("\t<eb:Acknowledgment SOAP:mustUnderstand=\"1\" eb:version=\"2.0\">\r\n")
		.append("\t\t<eb:Timestamp>").append(escapeXml(TimeStamp)).append("</eb:Timestamp>\r\n")
		.append("\t\t<eb:RefToMessageId>").append(escapeXml(RefToMessageId)).append("</eb:RefToMessageId>\r\n")
		.append("\t\t<eb:From>\r\n")
		.append("\t\t\t<eb:PartyId eb:type=\"g2b\">z120811300200</eb:PartyId>\r\n")
		.append("\t\t</eb:From>\r\n")
		.append("\t</eb:Acknowledgment>\r\n")
		.append("  </SOAP:Header>\r\n")
		.append("  <SOAP:Body>\r\n")
		.append("  </SOAP:Body>\r\n")
		.append("</SOAP:Envelope>").toString();		
	}	
	
	
	// 결과값 오류 구성
	public String errorSoap(java.util.Vector ack)
	{
		// Same layout as the acknowledgment vector, plus index 15 for the error code and 17 for
		// the error description, so this vector needs at least 18 elements. The fields are
		// overwritten before delegating, so a later direct String call reuses these values.
		MessageId = (String)ack.elementAt(10);
		TimeStamp = (String)ack.elementAt(13);
		return errorSoap((String)ack.elementAt(5),(String)ack.elementAt(6),(String)ack.elementAt(7),
			(String)ack.elementAt(11),(String)ack.elementAt(12),(String)ack.elementAt(15),
			(String)ack.elementAt(17));
	}
	
	
	// 단일 오류 처리
	public String errorSoap(String PartyId, String CPAId, String ConversationId,
		                 String RefToMessageId, String Discription, String ErrorCode,
		                 String ErrorDiscription)
	{
		// Emits a single Error inside ErrorList, with highestSeverity and severity both fixed to
		// Error; unlike the acknowledgment, no SOAP:Body element is written. A null argument makes
		// escapeXml return null, which StringBuffer.append writes as the text null.
		return new StringBuffer()
		.append("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\r\n")	
		.append("<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
		.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
		.append("xmlns:xlink=\"http://www.w3.org/1999/xlink\" ")
		.append("xsi:schemaLocation=\"http://schemas.xmlsoap.org/soap/envelope http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd\" ")
		.append("xmlns:eb=\"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd\">\r\n")
		.append("   <SOAP:Header>\r\n")
		.append("      <eb:MessageHeader SOAP:mustUnderstand=\"1\" eb:version=\"2.0\">\r\n")
		.append("         <eb:From>\r\n")
		.append("            <eb:PartyId eb:type=\"g2b\">z120811300200</eb:PartyId>\r\n")
		.append("         </eb:From>\r\n")
		.append("         <eb:To>\r\n")
		.append("            <eb:PartyId eb:type=\"g2b\">").append(escapeXml(PartyId)).append("</eb:PartyId>\r\n")
		.append("         </eb:To>\r\n")
		.append("         <eb:CPAId>").append(escapeXml(CPAId)).append("</eb:CPAId>\r\n")
		.append("         <eb:ConversationId>").append(escapeXml(ConversationId)).append("</eb:ConversationId>\r\n")
		.append("         <eb:Service>urn:oasis:names:tc:ebxml-msg:service</eb:Service>\r\n")
		.append("         <eb:Action>MessageError</eb:Action>\r\n")
		.append("         <eb:MessageData>\r\n")
		.append("            <eb:MessageId>").append(escapeXml(MessageId)).append("</eb:MessageId>\r\n")
		.append("            <eb:Timestamp>").append(escapeXml(TimeStamp)).append("</eb:Timestamp>\r\n")
		.append("            <eb:RefToMessageId>").append(escapeXml(RefToMessageId)).append("</eb:RefToMessageId>\r\n")
		.append("         </eb:MessageData>\r\n")
		.append("         <eb:Description xml:lang=\"ko-kr\">").append(escapeXml(Discription)).append("</eb:Description>\r\n")
		.append("      </eb:MessageHeader>\r\n")
		.append("      <eb:ErrorList eb:highestSeverity=\"Error\" SOAP:mustUnderstand=\"1\" eb:version=\"2.0\">\r\n")
		.append("         <eb:Error eb:codeContext=\"urn:oasis:names:tc:ebxml-msg:service:errors\" eb:errorCode=\"").append(escapeXml(ErrorCode)).append("\" eb:severity=\"Error\" > \r\n")
		.append("            <eb:Description xml:lang=\"ko-kr\">").append(escapeXml(ErrorDiscription)).append("</eb:Description>\r\n")
		.append("         </eb:Error>\r\n")
		.append("      </eb:ErrorList>\r\n")
		.append("   </SOAP:Header>\r\n")
		.append("</SOAP:Envelope>").toString();	
	}
	
	
	// 다중 오류 처리
	public String errorSoap(String PartyId, String CPAId, String ConversationId,
		                 String RefToMessageId, String Discription, String[] ErrorCode,
		                 String[] ErrorDiscription)
	{
		// The header and the opening ErrorList tag are built first, the errors are appended in the
		// loop, and the closing tags come last. With one entry in each array, the result matches
		// the single-error form apart from nothing.
		String sendmessage = new StringBuffer()
		.append("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\r\n")	
		.append("<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
		.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
		.append("xmlns:xlink=\"http://www.w3.org/1999/xlink\" ")
		.append("xsi:schemaLocation=\"http://schemas.xmlsoap.org/soap/envelope http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd\" ")
		.append("xmlns:eb=\"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd\">\r\n")
		.append("   <SOAP:Header>\r\n")
		.append("      <eb:MessageHeader SOAP:mustUnderstand=\"1\" eb:version=\"2.0\">\r\n")
		.append("         <eb:From>\r\n")
		.append("            <eb:PartyId eb:type=\"g2b\">z120811300200</eb:PartyId>\r\n")
		.append("         </eb:From>\r\n")
		.append("         <eb:To>\r\n")
		.append("            <eb:PartyId eb:type=\"g2b\">").append(escapeXml(PartyId)).append("</eb:PartyId>\r\n")
		.append("         </eb:To>\r\n")
		.append("         <eb:CPAId>").append(escapeXml(CPAId)).append("</eb:CPAId>\r\n")
		.append("         <eb:ConversationId>").append(escapeXml(ConversationId)).append("</eb:ConversationId>\r\n")
		.append("         <eb:Service>urn:oasis:names:tc:ebxml-msg:service</eb:Service>\r\n")
		.append("         <eb:Action>MessageError</eb:Action>\r\n")
		.append("         <eb:MessageData>\r\n")
		.append("            <eb:MessageId>").append(escapeXml(MessageId)).append("</eb:MessageId>\r\n")
		.append("            <eb:Timestamp>").append(escapeXml(TimeStamp)).append("</eb:Timestamp>\r\n")
		.append("            <eb:RefToMessageId>").append(escapeXml(RefToMessageId)).append("</eb:RefToMessageId>\r\n")
		.append("         </eb:MessageData>\r\n")
		.append("         <eb:Description xml:lang=\"ko-kr\">").append(escapeXml(Discription)).append("</eb:Description>\r\n")
		.append("      </eb:MessageHeader>\r\n")
		.append("      <eb:ErrorList eb:highestSeverity=\"Error\" SOAP:mustUnderstand=\"1\" eb:version=\"2.0\">\r\n").toString();
		// The loop length comes from ErrorCode only, so ErrorDiscription must be at least as long
		// or an ArrayIndexOutOfBoundsException is thrown, and extra descriptions are ignored. An
		// empty ErrorCode array yields an empty ErrorList, and a null array throws
		// NullPointerException. For codes {A, B}, two Error elements appear in that order.
		for(int i = 0 ; i < ErrorCode.length ; i++)
			sendmessage = new StringBuffer().append(sendmessage)
			.append("         <eb:Error eb:codeContext=\"urn:oasis:names:tc:ebxml-msg:service:errors\" eb:errorCode=\"").append(escapeXml(ErrorCode[i])).append("\" eb:severity=\"Error\" > \r\n")
			.append("            <eb:Description xml:lang=\"ko-kr\">").append(escapeXml(ErrorDiscription[i])).append("</eb:Description>\r\n")
			.append("         </eb:Error>\r\n").toString();
		// Closes ErrorList, the header and the envelope; as in the single-error form, no SOAP:Body
		// is written.
		return new StringBuffer().append(sendmessage)
		.append("      </eb:ErrorList>\r\n")
		.append("   </SOAP:Header>\r\n")
		.append("</SOAP:Envelope>").toString();
	}		
	
	
	/**
	 * Replaces the five XML special characters with entities. For example, a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;. Each character is handled once, so an existing &amp; becomes
	 * &amp;amp;.
	 */
	private static String escapeXml(String s)
	{
		// Null passes through unchanged instead of throwing here, so the caller's append writes
		// the text null.
		if (s == null)
			return null;
		// Capacity starts at the input length; each entity adds 3 to 5 characters, and the buffer
		// grows as needed.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				// The ampersand is replaced in the same single pass as the other characters, so
				// entities produced for later characters are never escaped again: a<b gives
				// a&lt;b, not a&amp;lt;b.
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// Apostrophes become entities too, so it's is written as it&apos;s.
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		// Input without any of the five characters comes back with the same content, for example
		// 20240101 stays 20240101.
		return sb.toString();
	}
}
