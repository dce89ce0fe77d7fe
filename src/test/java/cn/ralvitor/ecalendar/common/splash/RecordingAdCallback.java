package cn.ralvitor.ecalendar.common.splash;

import java.util.ArrayList;
import java.util.List;

/** The splash tests' AdCallback: it notes each call, in order, as "ready", "jump" or "no ad". */
class RecordingAdCallback implements AdCallback {
    final List<String> calls = new ArrayList<String>();

    @Override
    public void onAdReady() {
        calls.add("ready");
    }

    @Override
    public void onReadyToJump() {
        calls.add("jump");
    }

    @Override
    public void onAdFinished(String id) {
        calls.add("no ad");
    }
}
