/*
 * Declares listener contracts whose callbacks all take an untyped Object payload, plus a public,
 * mutable tag string that starts empty. The shown code only declares these types and never calls
 * or implements them.
 */
package cn.ralvitor.ecalendar.common.net;

/**
 * 回调接口
 */
public abstract class ApiCallbacks {
    /**
     * Each instance has its own tag, and nothing here reads it.
     */
    public String tag = "";

    public interface BaseListener {
        void onSuccess(Object data);

        void onFailure(Object data);
    }

    public interface LoadListener {
        void onStart(Object data);

        void onSuccess(Object data);

        void onError(Object data);

        void onCancel(Object data);

        void onFinish(Object data);
    }

    public interface RequestListener {
        void onBegin();

        void onSuccess(Object data);

        void onError(Object data);

        void onCancel(Object data);

        void onRetry(Object data);

        void onTimeout(Object data);

        void onProgress(Object data);

        void onComplete(Object data);

        void onFinish(Object data);
    }
}
