package exms.upload;

/**
 * 문서 수신 처리 단계별 오류. seq는 JUpload의 오류 구분 상수이다.
 */
public class JUploadException extends Exception {
	private int seq;

	public JUploadException(String message, int seq) {
		super(message);
		this.seq = seq;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
