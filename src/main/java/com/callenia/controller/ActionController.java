package com.callenia.controller;

import com.callenia.callback.PayCodes;
import com.callenia.jni.JniUtil;
import com.channel.sdk.ChannelSdk;

/**
 * Order actions from the game: the flag names the action, done by the channel's service for the
 * order. The answer, "flag,orderId,1" when the order is paid and "flag,orderId,0" when not, goes
 * back to the game under code 111129.
 */
public class ActionController {
    private static final ActionController INSTANCE = new ActionController();

    public static ActionController getInstance() {
        return INSTANCE;
    }

    public void handleAction(String flag, String orderId) {
        boolean paid = ChannelSdk.orderAction(flag, orderId);
        JniUtil.postMessageWithParams(PayCodes.ORDER_ACTION_RESULT, flag + "," + orderId + "," + (paid ? 1 : 0));
    }
}
