/*
 * Stand-in for Oracle RIDC's ServiceResponse: the content server stand-in's answer, a binder or a file.
 */
package oracle.stellent.ridc.protocol;

import java.io.InputStream;

import oracle.stellent.ridc.model.DataBinder;

public class ServiceResponse {

    private final DataBinder binder;
    private final InputStream stream;

    public ServiceResponse(DataBinder binder, InputStream stream) {
        this.binder = binder;
        this.stream = stream;
    }

    public DataBinder getResponseAsBinder() {
        return binder;
    }

    public InputStream getResponseStream() {
        return stream;
    }

    /**
     * Closes nothing, unlike RIDC, which closes the response stream.
     */
    public void close() {
    }
}
