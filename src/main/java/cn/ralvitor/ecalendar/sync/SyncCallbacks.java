/*
 * Groups the sync module's callback types as nested interfaces: Callback declares no methods, and
 * SyncCallback reports each stage of a sync run.
 */
package cn.ralvitor.ecalendar.sync;

/**
 * 同步模块的回调接口
 */
public class SyncCallbacks {

    /**
     * 通用回调接口
     */
    public interface Callback<T> {

    }

    /**
     * 同步进度回调: 开始、成功(上传数, 下载数, 失败数)、本地失败、服务端错误码、进度
     */
    public interface SyncCallback {
        void onPreStart();

        void onSuccess(String[] resultInfo);

        void onLocalFail(int failType);

        void onError(String remoteError);

        void onProgress(int count);
    }
}
