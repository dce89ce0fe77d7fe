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
}
