/*
 * Holds a call's HTTP status and business result code. HttpResultProvider fills it, and
 * TraceRecorder.applyResult copies both onto the thread's span.
 */
package jallalor.trace.model;

public class TraceResult {
    private int resultCode;
    private int httpStatus;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }
}
