/*
 * Reports one analytics event by id through TCAgent, using the application as its context.
 */
package com.lanbelio.client.util;

import com.lanbelio.client.MainApplication;
import com.tendcloud.tenddata.TCAgent;

public class TCAgentPointCountUtil {

    public static void count(String eventId) {
        TCAgent.onEvent(MainApplication.getInstance(), eventId);
    }
}
