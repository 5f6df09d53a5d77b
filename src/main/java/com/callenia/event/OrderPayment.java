/*
 * Base for payment channels: init parses a product code, publishes its flags to JniUtil, obtains
 * an order id and passes it to the subclass's doPay. The id is taken from the parsed command when
 * one is preset, otherwise it is built from the channel, service and pay codes. Each instance
 * registers itself with JniUtil as a lifecycle listener when constructed.
 */
package com.callenia.event;

import android.app.Activity;

import com.callenia.callback.GameLifecycle;
import com.callenia.jni.JniUtil;
import com.callenia.main.BaseGameActivity;
import com.callenia.util.StringUtil;

public abstract class OrderPayment implements GameLifecycle {

    public Activity activity;

    protected String orderId; //订单号

    protected String productCode;

    protected CmdParser request;

    protected OrderPayment() {
        JniUtil.addListener(this);
        this.activity = JniUtil.getActivity();
    }

    public int getPayType() {
        return 0;
    }

    /**
     * Must run before requestOrder, which reads both request and this.productCode as set here.
     */
    public void init(String productCode) {
        this.productCode = productCode;
        request = new CmdParser(productCode);
        JniUtil.flag = request.getFlag();
        JniUtil.defaultStatus = request.getDefaultStatus();
        JniUtil.statusCode = request.getServiceCode();
        this.requestOrder(productCode);
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * 游戏下单
     */
    public void requestOrder(String productCode) {
        JniUtil.getActivity().showDialog(BaseGameActivity.DIALOG_LOADING_ID);
        String presetOrderId = request.getPresetOrderId();
        // A non-empty preset id is used as is; either way the id must pass PayUtil.isValidOrderId
        // before doPay runs.
        if (presetOrderId == null || presetOrderId.length() == 0) {
            orderId = buildOrderId(this.productCode);
        } else {
            orderId = request.getPresetOrderId();
        }
        JniUtil.getActivity().removeDialog(BaseGameActivity.DIALOG_LOADING_ID);
        if (!PayUtil.isValidOrderId(orderId)) {
            JniUtil.postPrimaryMessage("下单失败，请重试");
        } else {
            /*获得下单正确结果，进入渠道支付*/
            doPay(orderId);
        }
    }

    /**
     * 获得订单流水号
     */
    public String buildOrderId(String productCode) {
        CmdParser request = new CmdParser(productCode);
        // Example: channel 1234, service code "7", segment "AB" and pay code 5 give 00001234 + 007
        // + AB + 05 = 15 characters, so StringUtil.fill adds one more to reach 16 before
        // upper-casing. Codes longer than their widths are appended unpadded and uncut.
        StringBuffer orderIdStr = new StringBuffer();
        /* 8位渠道号 + 3位业务码 + 订单段 + 2位支付码，不足16位时补足 */
        String channelid = String.valueOf(request.getChannelId());
        if (channelid.length() < 8) {
            for (int i = 0; i < (8 - channelid.length()); i++) {
                orderIdStr.append("0");
            }
        }
        orderIdStr.append(channelid);
        String serviceCode = request.getServiceCode();
        if (serviceCode.length() < 3) {
            for (int i = 0; i < (3 - serviceCode.length()); i++) {
                orderIdStr.append("0");
            }
        }
        orderIdStr.append(serviceCode);
        orderIdStr.append(request.getOrderSegment());
        String payCode = String.valueOf(request.getPayCode());
        // One zero is enough because the pay code is padded to two digits.
        if (payCode.length() < 2) {
            orderIdStr.append("0");
        }
        orderIdStr.append(payCode);
        if ((16 - orderIdStr.length()) > 0) {
            orderIdStr.append(StringUtil.fill(16 - orderIdStr.length(), true, true));
        }
        return orderIdStr.toString().toUpperCase();
    }

    /**
     * 根据code码执行操作
     */
    public abstract boolean handleCode(int code);

    /**
     * 渠道支付
     */
    public abstract void doPay(String orderId);

    @Override
    public void onPrepare() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onRelease() {

    }

    /**
     * The log line is the content, then 1 or 0 for success, then the pay type, separated by
     * commas.
     */
    public void writeLog(String content, boolean isSuccess) {
        PayUtil.writeLog(content + "," + (isSuccess ? 1 : 0) + "," + getPayType());
    }

    public void writeLogWithChannel(String content) {
        PayUtil.writeChannelLog(content + "," + getPayType());
    }
}
