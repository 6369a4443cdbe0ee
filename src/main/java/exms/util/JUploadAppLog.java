package exms.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 문서 KEY별로 로그 메시지를 모아 두었다가 save 시 로그 파일(root + dir / fileName)에 추가한다.
 */
public class JUploadAppLog {
    private File logFile;
    private Hashtable buffers = new Hashtable();

    public JUploadAppLog(String root, String dir, String fileName) {
        logFile = new File(root + dir, fileName);
    }

    /**
     * 문서 KEY의 버퍼에 메시지를 한 줄 추가한다.
     */
    public synchronized void log(String key, String message) {
        StringBuffer sb = (StringBuffer) buffers.get(key);
        if (sb == null) {
            sb = new StringBuffer();
            buffers.put(key, sb);
        }
        sb.append(message).append("\n");
    }

    /**
     * 문서 KEY의 메시지를 로그 파일에 쓰고 버퍼를 비운다.
     */
    public synchronized void save(String key) {
        StringBuffer sb = (StringBuffer) buffers.remove(key);
        if (sb == null) {
            return;
        }
        try {
            logFile.getParentFile().mkdirs();
            FileWriter out = new FileWriter(logFile, true);
            out.write(sb.toString());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
