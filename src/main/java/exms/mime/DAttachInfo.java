package exms.mime;

/**
 * MIME 파트 하나의 정보.
 */
public class DAttachInfo {
    /** 파트 본문 (바이트를 8859_1 문자로 옮긴 문자열) */
    public String Contents = "";
    /** 본문이 저장된 파일 경로 */
    public String SavedPath = "";
}
