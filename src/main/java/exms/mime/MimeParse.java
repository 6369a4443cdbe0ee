/*
 * Splits a stored multipart message into its parts and writes each part body to saveDir as key.1,
 * key.2 and so on, returning the parts as DAttachInfo in message order. The file is read as
 * ISO-8859-1, so one char is one byte, every index is a byte offset, and the saved bytes equal the
 * input. The boundary comes from the header block before the first blank line. parseFile and save
 * both add lines to one log buffer, which getLog returns; the buffer is never cleared, so repeated
 * calls on one instance keep adding to it.
 */
package exms.mime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 수신 메시지 파일("Content-Type:" 헤더, 빈 줄, 본문)을 MIME 파트로 분리하여 각 파트 본문을 저장한다.
 */
public class MimeParse {
    private static final String CRLF = "\r\n";
    /**
     * Quotes are optional and the value stops at a quote, semicolon or line break, so
     * boundary="MIME_BoundarY"; type="text/xml" yields MIME_BoundarY; case-insensitive, so
     * Boundary= also matches.
     */
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";\r\n]+)\"?",
                Pattern.CASE_INSENSITIVE);

    private String messageFile;
    private String key;
    private String saveDir;
    private StringBuffer log = new StringBuffer();

    public MimeParse(String messageFile, String key, String saveDir) {
        this.messageFile = messageFile;
        this.key = key;
        this.saveDir = saveDir;
    }

    /**
     * 파트들을 메시지 순서대로 분리한다.
     * @return DAttachInfo의 Vector
     * @exception Exception multipart 메시지가 아닌 경우
     */
    public Vector parseFile() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(messageFile)), "8859_1");
        int headEnd = text.indexOf(CRLF + CRLF);
        String head = (headEnd == -1) ? text : text.substring(0, headEnd);
        Matcher m = BOUNDARY.matcher(head);
        if (head.toLowerCase().indexOf("multipart/") == -1 || !m.find()) {
            throw new Exception("multipart 메시지가 아닙니다: " + head);
        }
        String delim = "--" + m.group(1);
        log.append("boundary=").append(m.group(1)).append(CRLF);

        Vector parts = new Vector();
        // When no blank line exists headEnd is -1, which indexOf treats as 0, so the search then
        // starts at the beginning.
        int pos = text.indexOf(delim, headEnd);
        if (pos == -1) {
            throw new Exception("MIME 경계가 없습니다");
        }
        // The loop stops at the delimiter followed by "--", the close delimiter.
        while (!text.startsWith("--", pos + delim.length())) {
            // Skips to the end of the delimiter line; when no CRLF follows, indexOf gives -1 and
            // start becomes 1, which the next check catches.
            int start = text.indexOf(CRLF, pos) + 2;
            // The CRLF before the next delimiter belongs to that delimiter, so it is not part of
            // the body.
            int end = text.indexOf(CRLF + delim, start);
            if (start == 1 || end == -1) {
                throw new Exception("MIME 파트가 끝나지 않았습니다");
            }
            String part = text.substring(start, end);
            // 헤더 끝의 빈 줄 (헤더가 없는 파트는 빈 줄로 시작한다)
            int headerEnd = (CRLF + part).indexOf(CRLF + CRLF);
            if (headerEnd == -1) {
                throw new Exception("MIME 파트 헤더가 끝나지 않았습니다");
            }
            // seq starts at 1, so the second part is saved as key.2.
            parts.add(save(parts.size() + 1, part.substring(headerEnd + 2)));
            // Points pos at the next delimiter so the loop test sees what follows it.
            pos = end + 2;
        }
        return parts;
    }

    /**
     * 분리 과정의 로그.
     */
    public String getLog() {
        return log.toString();
    }

    private DAttachInfo save(int seq, String body) throws IOException {
        new File(saveDir).mkdirs();
        DAttachInfo info = new DAttachInfo();
        info.Contents = body;
        info.SavedPath = new File(saveDir, key + "." + seq).getPath();
        FileOutputStream fos = new FileOutputStream(info.SavedPath);
        fos.write(body.getBytes("8859_1"));
        fos.close();
        log.append("part ").append(seq).append(": ").append(body.length()).append(" bytes -> ")
                .append(info.SavedPath).append(CRLF);
        return info;
    }
}
