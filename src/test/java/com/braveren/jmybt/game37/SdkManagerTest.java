/*
 * Drives SdkManager through the JSON calls the script side makes and checks both sides of each
 * exchange through Robolectric's ShadowLog. Items logged under JSB start with the
 * SdkBridge.cocosCall( script call, and answers() unwraps them back into JSON. Items under
 * SQwanCore record what reached the SDK, one entry per call. setUp clears the SdkManager singleton
 * and builds a fresh AppActivity, whose onCreate initialises SdkManager again. Listener tests
 * register a listener with a command and then fire it directly through the field that SQwanCore
 * holds.
 */
package com.braveren.jmybt.game37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braveren.jmybt.game37.bugly.BuglyAgent;
import com.braveren.jmybt.game37.sdk.SdkManager;
import com.sqwan.msdk.SQwanCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Each SDK command as the script side sends it, through AppActivity and SdkManager.OnCall. */
@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    /**
     * This is the prefix every bridge message starts with. answers() cuts it off, together with
     * the closing parenthesis, to reach the string literal.
     */
    private static final String BRIDGE_CALL = "SdkBridge.cocosCall(";
    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() {
        // Clearing the static instance makes the onCreate in the next line give a new SdkManager,
        // so flags set in one test do not carry into another.
        SdkManager.mInstance = null;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * cxt is put in as a string of JSON text, not as a nested object. A null cxt is left out of
     * the output, because fastjson skips null values by default.
     */
    private static void onCall(String cmd, String cxt) {
        JSONObject obj = new JSONObject();
        obj.put("cmd", cmd);
        obj.put("cxt", cxt);
        SdkManager.getInstance().OnCall(obj.toJSONString());
    }

    /** The cxt of each answer for cmd that reached the script side, oldest first. */
    private static List<JSONObject> answers(String cmd) {
        List<JSONObject> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSB")) {
            // This leaves only the quoted literal. JSON.parse decodes it back to the original JSON
            // text, and parseObject then reads cmd and cxt from that text.
            String literal = item.msg.substring(BRIDGE_CALL.length(), item.msg.length() - 1);
            JSONObject answer = JSON.parseObject((String) JSON.parse(literal));
            if (cmd.equals(answer.getString("cmd"))) {
                list.add(answer.getJSONObject("cxt"));
            }
        }
        return list;
    }

    private static JSONObject answer(String cmd) {
        List<JSONObject> list = answers(cmd);
        // Returns the newest answer for cmd, or null when none has arrived. Tests that repeat a
        // command therefore see the latest state.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** What reached the SDK stand-in, one line a call. */
    private static String sdk() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SQwanCore")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void sdkInitIsStoredUntilAskedWithAnArgumentAndResentWithFlags() throws Exception {
        // The Bugly started flag is static and survives between tests, so it is reset by
        // reflection to let initBugly start reporting inside this test.
        Field started = BuglyAgent.class.getDeclaredField("mIsStarted");
        started.setAccessible(true);
        started.set(null, false);

        // With no cxt, no SdkInit answer is sent, but crash reporting still starts, which the
        // single CrashReport entry shows.
        onCall("SdkInit", null);
        assertNull(answer("SdkInit"));
        assertEquals(1, ShadowLog.getLogsForTag("CrashReport").size());

        // The same command with a cxt gets the init result, and both flags are still false at this
        // point.
        onCall("SdkInit", "{}");
        JSONObject first = answer("SdkInit");
        assertTrue(first.getBooleanValue("result"));
        assertEquals("1000", first.getString("gid"));
        assertEquals("1", first.getString("pid"));
        assertFalse(first.getBooleanValue("isKickOut"));
        assertFalse(first.getBooleanValue("isChangeAccount"));

        // Firing the auth listener's failure callback sets the kick-out flag, and
        // SetChangeAccountState sets the change-account flag. The next SdkInit answer must carry
        // both.
        onCall("SdkSetAuthResultListener", "{}");
        SQwanCore.getInstance().authResultListener.onFailture(1, "kicked");
        onCall("SetChangeAccountState", "{}");
        onCall("SdkInit", "{}");
        JSONObject again = answer("SdkInit");
        assertTrue(again.getBooleanValue("isKickOut"));
        assertTrue(again.getBooleanValue("isChangeAccount"));
        // The SDK init line appears once and CrashReport still has one entry, so repeated SdkInit
        // calls initialise neither again. split yields one more piece than there are matches,
        // because the newline that sdk() appends keeps the last piece non-empty.
        assertEquals(1, sdk().split("init YOUR_APP_KEY").length - 1);
        assertEquals(1, ShadowLog.getLogsForTag("CrashReport").size());
    }

    @Test
    public void sdkLoginAnswersTheAccount() {
        onCall("SdkLogin", "{}");
        JSONObject login = answer("SdkLogin");
        assertTrue(login.getBooleanValue("result"));
        assertFalse(login.getString("token").isEmpty());
        assertEquals("1000", login.getString("gid"));
        assertEquals("stand-in", login.getString("refer"));
    }

    @Test
    public void changeAccountFlagIsSetByStateAndBackToLoginAndClearedByLoginOrChange() {
        onCall("SdkInit", "{}");
        onCall("SetChangeAccountState", "{}");
        // SdkChangeAccount answers with a new token and clears the flag that SetChangeAccountState
        // set, as the following SdkInit shows.
        onCall("SdkChangeAccount", "{}");
        assertTrue(answer("SdkChangeAccount").getBooleanValue("result"));
        assertFalse(answer("SdkChangeAccount").getString("token").isEmpty());
        onCall("SdkInit", "{}");
        assertFalse(answer("SdkInit").getBooleanValue("isChangeAccount"));

        onCall("SdkSetBackToGameLoginListener", "{}");
        // An empty Bundle is enough for the back-to-login success to set the flag again. After
        // that, SdkLogin clears it.
        SQwanCore.getInstance().backToGameLoginListener.onSuccess(new Bundle());
        assertTrue(answer("SdkSetBackToGameLoginListener").getBooleanValue("result"));
        onCall("SdkInit", "{}");
        assertTrue(answer("SdkInit").getBooleanValue("isChangeAccount"));

        onCall("SdkLogin", "{}");
        onCall("SdkInit", "{}");
        assertFalse(answer("SdkInit").getBooleanValue("isChangeAccount"));
    }

    @Test
    public void sdkPayAnswersUnpaidAndANonNumberPriceSendsNothing() {
        String order = "{\"orderId\":\"o1\",\"productName\":\"gems\",\"moneyName\":\"60 gems\",\"serverId\":\"1\","
                + "\"serverName\":\"s1\",\"param\":\"x\",\"roleId\":\"r1\",\"roleName\":\"hero\","
                + "\"roleLevel\":\"3\",\"price\":\"6\",\"radio\":\"10\"}";
        // The order reaches the SDK as id, product name and price. The answer reports failure with
        // an unpaid message.
        onCall("SdkPay", order);
        JSONObject pay = answer("SdkPay");
        assertFalse(pay.getBooleanValue("result"));
        assertTrue(pay.getString("errMsg").contains("unpaid"));
        assertTrue(sdk().contains("pay o1 gems 6"));

        // With a non-numeric price, nothing reaches the script side, so the count of SdkPay
        // answers stays at one.
        onCall("SdkPay", order.replace("\"6\"", "\"six\""));
        assertEquals(1, answers("SdkPay").size());
    }

    @Test
    public void sdkPerformFeatureIconAnswersTheIconUrl() {
        onCall("SdkPerformFeatureIcon", "{}");
        JSONObject icon = answer("SdkPerformFeatureIcon");
        assertTrue(icon.getBooleanValue("result"));
        assertTrue(icon.getString("iconUrl").endsWith(".png"));
    }

    @Test
    public void sdkPerformFeatureShowWebDialogHandsTheEscapedUrlToTheSdk() {
        onCall("SdkPerformFeatureShowWebDialog", "{\"url\":\"http://localhost/a?q=\\\"b\\\"\"}");
        assertTrue(answer("SdkPerformFeatureShowWebDialog").getBooleanValue("result"));
        String line = sdk().split("performFeature showWebDialog ")[1].split("\n")[0];
        assertEquals("http://localhost/a?q=\"b\"", JSON.parseObject(line).getString("url"));
    }

    @Test
    public void sdkPerformFeatureTipsReachesTheSdkAndSendsNothing() {
        onCall("SdkPerformFeatureTips", "{}");
        assertTrue(sdk().contains("performFeature showAgeAppropriate null"));
        // The tips feature reaches the SDK with a null argument, and no bridge message of any kind
        // is sent.
        assertTrue(ShadowLog.getLogsForTag("JSB").isEmpty());
    }

    @Test
    public void switchAccountListenerAnswersEachSwitch() {
        onCall("SdkSetSwitchAccountListener", "{}");
        Bundle account = new Bundle();
        account.putString("token", "t2");
        account.putString("gid", "1000");
        SQwanCore.getInstance().switchAccountListener.onSuccess(account);
        JSONObject answer = answer("SdkSetSwitchAccountListener");
        assertTrue(answer.getBooleanValue("result"));
        assertEquals("t2", answer.getString("token"));
    }

    @Test
    public void kickOutMessageWithQuoteAndChineseArrivesWhole() {
        onCall("SdkSetAuthResultListener", "{}");
        String message = "账号已在别处登录 \"设备2\"";
        SQwanCore.getInstance().authResultListener.onFailture(1, message);
        JSONObject answer = answer("SdkSetAuthResultListener");
        assertTrue(answer.getBooleanValue("result"));
        assertEquals(message, answer.getString("errMsg"));
        assertTrue(ShadowLog.getLogsForTag("JSB").get(0).msg.startsWith(BRIDGE_CALL));
    }

    @Test
    public void sdkShowUAgreementAndShowWebDialogReachTheSdk() {
        onCall("SdkShowUAgreement", "{}");
        onCall("SdkShowWebDialog", "{\"url\":\"http://localhost/notice\"}");
        assertTrue(sdk().contains("showUAgreement\n"));
        assertTrue(sdk().contains("showSQWebDialog http://localhost/notice"));
    }

    @Test
    public void roleReportsReachTheSdk() {
        String role = "{\"serverId\":\"7\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"12\"}";
        onCall("SdkCreateRoleInfo", role);
        onCall("SdkSubmitRoleInfo", role);
        onCall("SdkUpgradeRoleInfo", role);
        String sdk = sdk();
        for (String call : new String[] {"creatRoleInfo", "submitRoleInfo", "upgradeRoleInfo"}) {
            // Each role call's SDK line is cut out by its name. Its fields show that the role
            // fields arrived, with balance null.
            String line = sdk.split(call + " ")[1].split("\n")[0];
            assertTrue(line, line.contains("roleName=hero") && line.contains("roleLevel=12") && line.contains("balance=null"));
        }
    }

    @Test
    public void sdkLogoutAnswersTheExitDialog() {
        onCall("SdkLogout", "{}");
        assertTrue(answer("SdkLogout").getBooleanValue("result"));
    }

    @Test
    public void sdkShowAdRewardAnswersStateOne() {
        onCall("SdkShowAdReward", "{\"content\":\"reward1\"}");
        JSONObject ad = answer("SdkShowAdReward");
        assertTrue(ad.getBooleanValue("result"));
        assertEquals(1, ad.getIntValue("state"));
        assertTrue(sdk().contains("showAdReward reward1"));
    }

    @Test
    public void sdkReportPurchaseDataHandsTheStringOnUnparsed() {
        // The space after the colon survives into the SDK line, so the cxt string is passed on as
        // given and not re-serialised.
        onCall("SdkReportPurchaseData", "{\"money\": 6}");
        assertTrue(answer("SdkReportPurchaseData").getBooleanValue("result"));
        assertTrue(sdk().contains("performFeature reportPurchaseData {\"money\": 6}"));
    }

    @Test
    public void badCallsAreLoggedAndSendNothing() {
        // A null call, an empty cmd and an unknown cmd each log one error under SDK, which is
        // three in all, and none answers the script side.
        SdkManager.getInstance().OnCall(null);
        SdkManager.getInstance().OnCall("{\"cmd\":\"\"}");
        SdkManager.getInstance().OnCall("{\"cmd\":\"NoSuchCmd\"}");
        assertTrue(ShadowLog.getLogsForTag("JSB").isEmpty());
        int errors = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDK")) {
            errors += item.type == android.util.Log.ERROR ? 1 : 0;
        }
        assertEquals(3, errors);
    }

    @Test
    public void lifecycleAndOverridesReachTheSdk() {
        AppActivity activity = controller.get();
        // The controller walks the Activity back through pause, stop, restart and resume. The
        // direct calls that follow cover the remaining overrides.
        controller.pause().stop().restart().start().resume().newIntent(new Intent("again"))
                .windowFocusChanged(true);
        activity.onConfigurationChanged(new Configuration());
        activity.onActivityResult(5, 0, null);
        activity.onRequestPermissionsResult(6, new String[0], new int[0]);
        activity.startActivityForResult(new Intent("pick"), 7);
        activity.startActivity(new Intent("show"));
        controller.pause().stop().destroy();
        String sdk = sdk();
        for (String call : new String[] {"onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy",
                "onNewIntent Intent { act=again }", "onWindowFocusChanged true", "onConfigurationChanged",
                "onActivityResult 5 0", "onRequestPermissionsResult 6", "startActivityForResult Intent { act=pick } 7",
                "startActivity Intent { act=show }"}) {
            // Each call must be followed by a newline or a space, because entries that carry
            // arguments continue after the call name.
            assertTrue(call, sdk.contains(call + "\n") || sdk.contains(call + " "));
        }
    }
}
