package cn.ralvitor.ecalendar.tools.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jallalor.trace.context.recorder.SamplingPolicy;
import jallalor.trace.context.recorder.SpanSubmitter;
import jallalor.trace.context.recorder.TraceFinisher;
import jallalor.trace.context.recorder.TraceInjector;
import jallalor.trace.context.recorder.TraceRecorder;
import jallalor.trace.model.TraceSpan;
import jallalor.trace.request.DefaultSpanNameResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The OkHttp client the way the app's RequestManager builds it: the request interceptor puts the
 * span's headers on the request, the response interceptor closes the span with the reply's status
 * and result code. The last interceptor stands in for the server and answers from memory.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceInterceptorTest {
    private final List<TraceSpan> submitted = new ArrayList<>();
    private Request seen;

    private OkHttpClient client(final boolean sample) {
        TraceRecorder recorder = new TraceRecorder(" user1 ", "dev1", new SamplingPolicy() {
            @Override
            public boolean shouldSample(String url) {
                return sample;
            }
        }, new SpanSubmitter() {
            @Override
            public boolean submit(TraceSpan span) {
                submitted.add(span);
                return true;
            }
        });
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new OkHttpRequestInterceptor(new TraceInjector(recorder), new DefaultSpanNameResolver()));
        client.interceptors().add(new OkHttpResponseInterceptor(new TraceFinisher(recorder)));
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                seen = chain.request();
                return new Response.Builder().request(seen).protocol(Protocol.HTTP_1_1).code(200)
                        .header("T-result-code", "1000")
                        .body(ResponseBody.create(MediaType.parse("text/plain"), "ok")).build();
            }
        });
        return client;
    }

    @Test
    public void sampledRequestCarriesSpanAndReportsIt() throws IOException {
        client(true).newCall(new Request.Builder().url("http://api.example/notice/list?page=1").build()).execute();

        String traceId = seen.header("T-trace-id");
        assertTrue(traceId != null && traceId.length() > 0);
        assertEquals("user1", seen.header("T-uid"));
        assertEquals("dev1", seen.header("T-device-id"));
        assertEquals(1, submitted.size());
        TraceSpan span = submitted.get(0);
        assertEquals(traceId, span.getTraceId());
        assertEquals(200, span.getHttpStatus());
        assertEquals(1000, span.getResultCode());
        assertTrue(span.getUrl().startsWith("http://api.example/notice/list"));
    }

    @Test
    public void requestNotSampledGoesOutPlain() throws IOException {
        client(false).newCall(new Request.Builder().url("http://api.example/notice/list").build()).execute();

        assertNull(seen.header("T-trace-id"));
        assertFalse(submitted.size() > 0);
    }
}
