package cn.ralvitor.ecalendar.common.splash;

/**
 * 开屏页上正在显示的广告
 */
public abstract class AdDisplay {

    /** 开屏页正在退出，广告不再回调 */
    public boolean stopped = false;

    /**
     * 开屏页暂停（切到后台）时暂停倒计时
     */
    public abstract void pause();
}
