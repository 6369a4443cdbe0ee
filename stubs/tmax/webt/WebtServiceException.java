/*
 * STAND-IN for the WebT client's service exception, which cannot be had here: a failed service
 * call, carrying the reply buffer the service sent back.
 */
package tmax.webt;

import tmax.webt.io.TuxBufferImpl;

public class WebtServiceException extends Exception {
    private TuxBufferImpl receiveBuffer;

    public WebtServiceException(String message, TuxBufferImpl receiveBuffer) {
        super(message);
        this.receiveBuffer = receiveBuffer;
    }

    public TuxBufferImpl getReceiveBuffer() {
        return receiveBuffer;
    }
}
