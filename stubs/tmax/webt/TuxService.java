/*
 * STAND-IN for the WebT client's Tuxedo service handle. No Tuxedo domain can be reached here:
 * tpcall prints the service name and every field it received, and replies with an empty buffer
 * of the same field table, that is, with no E_ERRMSG.
 */
package tmax.webt;

import fml32.fmlcyber;
import tmax.webt.io.TuxBufferImpl;

public class TuxService {
    private String serviceName;

    public TuxService(String serviceName) {
        this.serviceName = serviceName;
    }

    public TuxBufferImpl createFieldBuffer(fmlcyber fieldTable) {
        return new TuxBufferImpl(fieldTable);
    }

    public TuxBufferImpl tpcall(TuxBufferImpl request) throws WebtServiceException {
        System.out.println("[TuxService stand-in] " + serviceName + " " + request);
        return new TuxBufferImpl(request.getFieldTable());
    }
}
