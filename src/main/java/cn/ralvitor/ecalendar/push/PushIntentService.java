package cn.ralvitor.ecalendar.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Receives the messages the push SDK delivers (registered with registerPushIntentService): the
 * payload text with its message and task ids, handed on to PushHelper.
 */
public class PushIntentService extends IntentService {
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TASK_ID = "taskId";

    public PushIntentService() {
        super("PushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String payload = intent.getStringExtra(EXTRA_PAYLOAD);
        if (!TextUtils.isEmpty(payload)) {
            PushHelper.handlePushPayload(this, payload, intent.getStringExtra(EXTRA_MESSAGE_ID),
                    intent.getStringExtra(EXTRA_TASK_ID), false);
        }
    }
}
