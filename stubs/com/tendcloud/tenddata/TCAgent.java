/*
 * Stand-in for TalkingData's analytics agent, which no registry serves: it only logs each event.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    public static void onEvent(Context context, String eventId) {
        Log.i("TCAgent", eventId);
    }
}
