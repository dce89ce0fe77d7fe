package cn.ralvitor.ecalendar.tools.share.channel;

/**
 * 处理分享回调接口
 */
public abstract class ShareListener {

    /**
     * 渠道分享开始
     */
    public abstract void onStart();

    /**
     * 渠道分享结果
     *
     * @param result 分享结果
     * @param parm   分享额外数据
     */
    public abstract void onResult(int result, String parm);

    /**
     * 渠道分享成功
     */
    public abstract void onSuccess();
}
