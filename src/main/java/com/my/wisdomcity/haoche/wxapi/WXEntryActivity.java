/*
 * Extends the Umeng WeChat callback activity, adding or overriding nothing.
 */
package com.my.wisdomcity.haoche.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
