/*
 * Stand-in for Oracle RIDC's TransferFile: a file sent with a request.
 */
package oracle.stellent.ridc.model;

import java.io.InputStream;

public class TransferFile {

    private final InputStream inputStream;
    private final String fileName;

    /**
     * contentLength is dropped here, unlike RIDC, which keeps it.
     */
    public TransferFile(InputStream inputStream, String fileName, long contentLength) {
        this.inputStream = inputStream;
        this.fileName = fileName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getFileName() {
        return fileName;
    }
}
