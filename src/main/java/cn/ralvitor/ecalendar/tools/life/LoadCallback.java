/*
 * Callback that receives a load outcome as an integer state and a message.
 */
package cn.ralvitor.ecalendar.tools.life;

public interface LoadCallback {
    void onResult(int state, String tips);
}
