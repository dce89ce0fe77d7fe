/*
 * Abstract base whose constructor takes a Context and keeps no state.
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;

public abstract class BaseApi {


public BaseApi(Context context) {
}

}
