/*
 * Builds a TraceResult from a response: the HTTP status code, and the result code parsed from the
 * result-code trace header.
 */
package jallalor.trace.request.carrier;

import jallalor.trace.context.recorder.ResultProvider;
import jallalor.trace.model.TraceResult;
import jallalor.trace.request.ResponseInfo;
import jallalor.trace.request.TraceHeader;

public class HttpResultProvider implements ResultProvider {
    private final ResponseInfo responseInfo;

    public HttpResultProvider(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    @Override
    public TraceResult getResult() {
        TraceResult traceResult = new TraceResult();
        traceResult.setHttpStatus(responseInfo.getStatusCode());
        // The header is looked up by the name from TraceHeader.ResultCode.
        String resultCodeStr = responseInfo.getHeader(TraceHeader.ResultCode.getHeaderName());

        //这里统一将resultCode默认设置为-1
        if (resultCodeStr.equals("")) {
            traceResult.setResultCode(-1);
        } else {
            // Any non-empty header must be a decimal integer, e.g. "0" gives 0. Non-numeric text
            // makes parseInt throw NumberFormatException out of getResult.
            traceResult.setResultCode(Integer.parseInt(resultCodeStr));
        }
        return traceResult;
    }
}
