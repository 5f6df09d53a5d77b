package com.callenia.event;

import com.callenia.callback.PayCodes;
import com.callenia.jni.JniUtil;
import com.callenia.util.DeviceUtil;
import com.channel.sdk.ChannelSdk;

/**
 * The channel's payment: it takes the orders whose cmd is the configured pay type and hands them
 * to the channel's billing service. The outcome, "orderId,1" when paid and "orderId,0" when not,
 * goes to the pay log and back to the game under code 76788.
 */
public class ChannelPayment extends OrderPayment {

    @Override
    public int getPayType() {
        return DeviceUtil.getPayType(JniUtil.getActivity());
    }

    @Override
    public boolean handleCode(int code) {
        return code == getPayType();
    }

    @Override
    public void doPay(String orderId) {
        boolean paid = ChannelSdk.pay(JniUtil.getActivity(), orderId, productCode);
        writeLog(orderId, paid);
        JniUtil.postMessageWithParams(PayCodes.PAY_RESULT, orderId + "," + (paid ? 1 : 0));
    }
}
