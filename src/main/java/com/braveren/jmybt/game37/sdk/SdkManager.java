/*
 * Bridges a Cocos script layer and a native game SDK. The script side sends JSON strings shaped
 * like {"cmd":...,"cxt":...} to OnCall, which moves to the UI thread, parses them and uses
 * reflection to run the public method whose name equals cmd, passing it the cxt string. Each Sdk*
 * method calls into SQwanCore, and its listener builds a result JSONObject and sends it back
 * through call. call moves to the GL thread and hands the same {"cmd","cxt"} shape to
 * SdkBridge.cocosCall. Shared state is a lazily created singleton holding the Context set by init,
 * plus flags for kick-out, account change and init progress that the SdkInit payload reports. The
 * methods near the end pass Activity lifecycle and resource calls straight to the SDK.
 */
package com.braveren.jmybt.game37.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.braveren.jmybt.game37.bugly.BuglyAgent;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQAppConfig;
import com.sqwan.msdk.api.SQResultListener;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * SdkManager
 */
public class SdkManager {
    /**
     * Created lazily by getInstance; the instance that init gives a Context to must be the same
     * one OnCall and the SDK callbacks use.
     */
    public static SdkManager mInstance = null; // SdkManager实例
    private static final String Tag = "SDK"; // LogCat TAG
    private Context mContext = null; // 上下文
    /**
     * Set true when SDK init starts and cleared only by the failure callback, so after a success
     * every later SdkInit call replays the stored result instead of initializing again.
     */
    private boolean mIsSdkInitializing = false; // 是否正在初始化
    /**
     * Stays null until SDK init succeeds; the failure path never fills it, so after a failure
     * there is nothing to replay.
     */
    private JSONObject mSdkInitCxtObj = null; // 保存SdkInit的ccontext对象, 调用init时先存一份, Cocos接口准备好后主动call一次onSdkInit
    /**
     * Set only by the authResultCheck failure callback and never cleared in this class; it reaches
     * the script side inside the SdkInit payload.
     */
    private boolean mIsKickOut = false; // 是否踢下线
    /**
     * Set true by SetChangeAccountState and by the back-to-login listener, cleared by a successful
     * login or account change, and reported in the SdkInit payload.
     */
    private boolean mIsChangeAccount = false; // 是否点切换账号(区分切换账号回调和切换游戏账号按钮)

    /**
     * Becomes true the first time SdkInit gets a non-null argument and is never reset. Until then
     * a successful init result is only stored in mSdkInitCxtObj, not sent to the script side.
     */
    private boolean mCanSdkInitCall = false;

    /**
     * 获取SdkManager实例
     */
    public static SdkManager getInstance() {
        // Not synchronized; the first caller on any thread creates the instance, and the static
        // log helpers also call this.
        if (mInstance == null) {
            mInstance = new SdkManager();
        }
        return mInstance;
    }
    
    /**
     * SdkManager初始化
     * @param context 上下文
     */
    public void init(Context context) {
        // Must run before any script command, because onCallInternal drops requests while mContext
        // is null and every SDK call below passes it.
        mContext = context;
        BuglyAgent.init();
    }

    /**
     * js调用安卓原生层接口回调
     * @param json 调用参数(json串)
     */
    public void OnCall(final String json)
    {
        // The command runs later on the UI thread, so OnCall returns before the command has run
        // and reports nothing about the outcome.
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallInternal(json);
            }
        });
    }

    private void onCallInternal(final String json) {
        if (json == null) {
            loge("[SdkManager](onCallInternal)json参数为空");
            return;
        }

        if (mContext == null) {
            loge("[SdkManager](onCallInternal)mContext为空...");
            return;
        }

        logi("[SdkManager](onCallInternal)ts调用安卓原生层onCall:" + json);


        // getString returns null for a missing key: a missing "cmd" makes callMethod return false,
        // and a missing "cxt" is passed to the target method as a null argument.
        JSONObject parseObject = JSONObject.parseObject(json);
        String cmdString = parseObject.getString("cmd");
        String cxtString = parseObject.getString("cxt");

        if (!callMethod(cmdString, cxtString)) {
            loge("[SdkManager](onCallInternal)onCall调用失败: " + json);
        }
    }

    /**
     * 利用java反射机制调用对应函数
     * @param cmdString 函数名
     * @param cxtString 参数
     * @return true代表调用成功, false代表调用失败
     */
    private boolean callMethod(String cmdString, String cxtString) {
        // A null or empty command name is rejected before any reflection work.
        if (TextUtils.isEmpty(cmdString)) {
            return false;
        }

        try {
            // getMethods lists public methods, including inherited ones. Matching is by name only,
            // so the first entry in the returned array with that name is the one invoked.
            Method[] methods = this.getClass().getMethods();

            for (Method m : methods) {
                String name = m.getName();
                if (name.equals(cmdString)) {
                    Class<?>[] pTypes = m.getParameterTypes();
                    for (Class<?> pType : pTypes) {
                        logi("TEST-method: " + pType.getName());
                    }
                    // For {"cmd":"SdkLogin","cxt":"{}"}, SdkLogin(String) has one parameter and
                    // gets "{}". A zero-argument match such as onStart is invoked with nothing,
                    // and the cxt string is ignored.
                    if (pTypes.length > 0) {
                        m.invoke(this, cxtString);
                    }
                    else {
                        m.invoke(this);
                    }

                    // True only means the method returned without throwing; SDK results arrive
                    // later and separately through call.
                    return true;
                }
            }
        } catch (Exception e) {
            // Reflection errors and any exception thrown inside the target method, wrapped by
            // invoke, both end here, so the caller logs the whole request as failed.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 安卓原生层call js
     * @param cmd 指令
     * @param cxt 参数(可为null)
     */
    public void call(final String cmd, final JSONObject cxt)
    {
        // SDK listeners may fire on any thread; runOnGLThread queues the message on the Cocos GL
        // thread before it reaches the script bridge.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                callInternal(cmd, cxt);
            }
        });
    }

    private void callInternal(final String cmd, final JSONObject cxt) {
        JSONObject obj = new JSONObject();
        obj.put("cmd", cmd);
        obj.put("cxt", cxt);
        String cntString = JSONObject.toJSONString(obj);
        logi("[SdkManager](callInternal)安卓调用cocos: " + cntString);
        // The string has the same {"cmd","cxt"} shape that OnCall receives, with cmd naming the
        // Sdk* method that produced the result.
        SdkBridge.cocosCall(cntString);
    }



    /**
     * SDK初始化
     * @param jsoncnt
     */
    public void SdkInit(String jsoncnt) {
        logi("[SdkManager](SdkInit)调用SdkInit");
        // A non-null argument means the script side is ready to receive SdkInit results; a null
        // one, as in an early native-side call, starts init without opening that gate.
        if (jsoncnt != null) {
            mCanSdkInitCall = true;
        }
        // Startup example: SdkInit(null) starts init, onSuccess stores obj but sends nothing. A
        // later SdkInit("{}") sets the gate, finds init already done and resends the stored object
        // here. If init is still pending, this returns, and onSuccess sends the result because the
        // gate is now open.
        if (mIsSdkInitializing) {
            if (mSdkInitCxtObj != null && mCanSdkInitCall) {
                // Refreshed before each replay so a kick-out or account change since init shows in
                // the resent payload.
                mSdkInitCxtObj.put("isKickOut", mIsKickOut);
                mSdkInitCxtObj.put("isChangeAccount", mIsChangeAccount);
                getInstance().call("SdkInit", mSdkInitCxtObj);
            }
            return;
        }

        // Set before the asynchronous init so any SdkInit call made while it is pending takes the
        // early-return branch above.
        mIsSdkInitializing = true;
        SQwanCore.getInstance().init(mContext, "YOUR_APP_KEY", new SQResultListener() {
            @Override
            public void onSuccess(Bundle bd) {
                logi("[SdkManager](SdkInit)调用SdkInit成功 ");

                JSONObject obj = new JSONObject();
                obj.put("result", true);

                // With a null bundle the device, update and flag fields are left out of the first
                // payload, but a replay at the top of SdkInit still adds both flags.
                if (bd != null) {
                    String imei = bd.getString("imei");
                    boolean isUpdate = bd.getBoolean("isUpdate");
                    String updateType = bd.getString("updateType");
                    logd("imei --> " + imei + ", isUpdate " + isUpdate + ", updateType " + updateType);

                    obj.put("imei", imei); // 设备id
                    obj.put("isUpdate", isUpdate); // 升级标记
                    obj.put("updateType", updateType); // 升级类型
                    obj.put("isKickOut", mIsKickOut);
                    obj.put("isChangeAccount", mIsChangeAccount);
                }

                // refer, gid and pid come from the SDK's app config, not the init bundle, so they
                // are added whether or not a bundle arrived.
                SQAppConfig appConfig = SQwanCore.getInstance().getAppConfig();

                obj.put("refer", appConfig.getRefer());
                obj.put("gid", appConfig.getGameid()); // 游戏ID
                obj.put("pid", appConfig.getPartner()); // 渠道PID

                // 先存起来, 外部主动调用SdkInit 时再call
                mSdkInitCxtObj = obj;

                // Cocos接口准备好后call
                if (mCanSdkInitCall) {
                    // When the gate is still closed, delivery waits for the next SdkInit call with
                    // a non-null argument.
                    getInstance().call("SdkInit", obj);
                }

                // Bugly is initialized after SDK init on both the success and failure paths.
                BuglyAgent.initBugly(getInstance().mContext);
            }

            @Override
            public void onFailture(int code, String message) {
                logi("[SdkManager](SdkInit)调用SdkInit失败");
                // Clearing the flag lets the next SdkInit call retry init instead of returning
                // early.
                mIsSdkInitializing = false;

                JSONObject obj = new JSONObject();
                obj.put("result", false);
                obj.put("errMsg", message);
                // Failures are sent at once, whether or not the mCanSdkInitCall gate is open.
                getInstance().call("SdkInit", obj);

                BuglyAgent.initBugly(getInstance().mContext);
            }
        });
    }


    /**
     * SDK登录
     * @param jsoncnt
     */
    public void SdkLogin(String jsoncnt) {
        logi("[SdkManager](SdkInit)调用SdkLogin");
        SQwanCore.getInstance().login(mContext, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bd) {
                logi("[SdkManager](SdkInit)调用SdkLogin成功");
                // Cleared so a later SdkInit replay reports isChangeAccount false once a login has
                // completed.
                mIsChangeAccount = false;

                JSONObject obj = new JSONObject();
                obj.put("result", true);
                obj.put("refer", SQwanCore.getInstance().getAppConfig().getRefer());
                // Unlike the init callback, the bundle is read without a null check; token, gid
                // and pid come from it, and refer comes from the app config.
                obj.put("token", bd.getString("token"));
                obj.put("gid", bd.getString("gid"));
                obj.put("pid", bd.getString("pid"));
                getInstance().call("SdkLogin", obj);
            }

            @Override
            public void onFailture(int code, String message) {
                logi("[SdkManager](SdkInit)调用SdkLogin失败");

                JSONObject obj = new JSONObject();
                obj.put("result", false);
                obj.put("errMsg", message);
                getInstance().call("SdkLogin", obj);
            }
        });
    }

    /**
     * 主动切换账号标记
     * @param jsoncnt
     */
    public void SetChangeAccountState(String jsoncnt)
    {
        logi("[SdkManager](SetChangeAccount)主动切换账号标记");
        // Only sets the flag; nothing is sent back. The flag appears in the next SdkInit payload
        // and is cleared by a successful login or account change.
        mIsChangeAccount = true;
    }

    /**
     * 切换账号
     * @param jsoncnt
     */
    public void SdkChangeAccount(String jsoncnt) {
        logi("[SdkManager](SdkChangeAccount)调用切换账号");

        SQwanCore.getInstance().changeAccount(mContext, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bd) {
                logi("[SdkManager](SdkChangeAccount)调用切换账号成功");
                // Cleared on success just as in SdkLogin, so a later SdkInit replay reports false.
                mIsChangeAccount = false;

                JSONObject obj = new JSONObject();
                obj.put("result", true);
                obj.put("refer", SQwanCore.getInstance().getAppConfig().getRefer());
                obj.put("token", bd.getString("token"));
                obj.put("gid", bd.getString("gid"));
                obj.put("pid", bd.getString("pid"));
                getInstance().call("SdkChangeAccount", obj);
            }

            @Override
            public void onFailture(int code, String message) {
                logi("[SdkManager](SdkChangeAccount)调用切换账号失败");

                JSONObject obj = new JSONObject();
                obj.put("result", false);
                obj.put("errMsg", message);
                getInstance().call("SdkChangeAccount", obj);
            }
        });
    }

    /**
     * 支付
     * @param jsoncnt
     */
    public void SdkPay(String jsoncnt) {

        logi("[SdkManager](SdkPay)调用SdkPay");

        try {
            // Every read sits in the try. If roleLevel, price or radio is missing or not an
            // integer string, parseInt throws, the error is only logged, and no SdkPay result
            // reaches the script side. For example "price":"6" gives 6, while "6.0" throws.
            JSONObject jsonObject = JSONObject.parseObject(jsoncnt);
            String cpOrderId = jsonObject.getString("orderId"); //支付订单号
            String productName = jsonObject.getString("productName"); // 商品名称
            String productDesc = jsonObject.getString("moneyName"); // 商品描述
            String zoneId = jsonObject.getString("serverId"); // 服务器id
            String zoneName = jsonObject.getString("serverName"); // 服务器名称
            String exInfo = jsonObject.getString("param"); // 支付游戏透传参数
            String roleId = jsonObject.getString("roleId"); // 角色id
            String roleName = jsonObject.getString("roleName"); // 角色名称
            int roleLevel = Integer.parseInt(jsonObject.getString("roleLevel")); // 角色等级
            int totalFee = Integer.parseInt(jsonObject.getString("price")); // 支付金额
            int rate = Integer.parseInt(jsonObject.getString("radio")); // 充值比例

            // The SDK takes these positionally, so order matters. The JSON keys map as moneyName
            // to productDesc, serverId to zoneId, param to exInfo and radio to rate.
            SQwanCore.getInstance().pay(mContext, cpOrderId, productName, productDesc, zoneId, zoneName, exInfo, roleId, roleName, roleLevel, totalFee, rate, new SQResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    // 调用支付成功
                    logi("[SdkManager](SdkPay)调用SDK支付成功");

                    JSONObject obj = new JSONObject();
                    obj.put("result", true);
                    // A success payload carries only the result flag; no order data from the
                    // bundle is sent back.
                    getInstance().call("SdkPay", obj);
                }

                @Override
                public void onFailture(int i, String s) {
                    // 调用支付失败
                    // error code: i ; error message: s
                    logi("[SdkManager](SdkPay)调用SDK支付失败");

                    JSONObject obj = new JSONObject();
                    obj.put("result", false);
                    obj.put("errMsg", s);
                    getInstance().call("SdkPay", obj);
                }
            });
        }
        catch (Exception e) {
            logi("[SdkManager](SdkPay)调用支付失败");
        }
    }

    /**
     * 适龄提示
     * @param jsoncnt
     */
    public void SdkPerformFeatureIcon(String jsoncnt)
    {
        logi("[SdkManager](SdkPerformFeature)调用适龄提示");

        // The icon feature takes no input data, so null is passed as its argument.
        SQwanCore.getInstance().performFeature(mContext, "age_appropriate_icon", null, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                logi("[SdkManager](SdkPerformFeature)调用适龄提示成功");
                // 提示信息，显示在游戏角落的一个icon
                String gameInfoStr = bundle.getString("age_appropriate_icon");
                logi("[SdkManager](SdkPerformFeature)适龄提醒url:" + gameInfoStr);

                JSONObject obj = new JSONObject();
                // An SDK success that carries no icon URL, missing or empty, is still reported as
                // result false, with no errMsg.
                if (!TextUtils.isEmpty(gameInfoStr))
                {
                    obj.put("result", true);
                    obj.put("iconUrl", gameInfoStr);
                    getInstance().call("SdkPerformFeatureIcon", obj);
                }
                else
                {
                    obj.put("result", false);
                    getInstance().call("SdkPerformFeatureIcon", obj);
                }
            }

            @Override
            public void onFailture(int i, String s) {
                logi("[SdkManager](SdkPerformFeature)调用适龄提示失败");
                // error code : i; error message : s
                JSONObject obj = new JSONObject();
                obj.put("result", false);
                obj.put("errMsg", s);
                getInstance().call("SdkPerformFeatureIcon", obj);
            }
        });
    }

    /**
     * 使用 showWebDialog 配合 performFeature 来显示游戏的网页弹窗
     * @param jsoncnt
     */
    public void SdkPerformFeatureShowWebDialog(String jsoncnt)
    {
        logi("[SdkManager](SdkPerformFeatureShowWebDialog)调用打开网页");
        try {
            JSONObject jsonObject = JSONObject.parseObject(jsoncnt);
            String url = jsonObject.getString("url");

            // url 需经过 JSON 转义后再拼入参数
            SQwanCore.getInstance().performFeature(mContext, "showWebDialog", "{\"url\":" + JSONObject.toJSONString(url) + ",\"showToolBar\":\"true\"}",
                    new SQResultListener() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            logi("[SdkManager](SdkPerformFeatureShowWebDialog)调用适龄提示成功");
                            JSONObject obj = new JSONObject();
                            obj.put("result", true);
                            getInstance().call("SdkPerformFeatureShowWebDialog", obj);
                        }

                        @Override
                        public void onFailture(int i, String s) {
                            logi("[SdkManager](SdkPerformFeatureShowWebDialog)调用适龄提示失败");
                            // error code : i; error message : s

                            JSONObject obj = new JSONObject();
                            obj.put("result", false);
                            obj.put("errMsg", s);
                            getInstance().call("SdkPerformFeatureShowWebDialog", obj);
                        }
                    });
        }
        catch (Exception e) {
            logd("[SdkManager](SdkPerformFeatureShowWebDialog)打开网页失败: " + e.getMessage());
        }
    }

    /**
     * 显示适齡提示彈窗
     */
    public void SdkPerformFeatureTips(String jsoncnt)
    {
        logi("[SdkManager](SdkPerformFeatureTips)调用适龄提示");
        // No listener is passed, so nothing is ever sent back to the script side for this command.
        SQwanCore.getInstance().performFeature(mContext, "showAgeAppropriate", null,
            null);
    }

    /**
     * 设置切换账号动作监听
     * @param jsoncnt
     */
    public void SdkSetSwitchAccountListener(String jsoncnt)
    {
        logi("[SdkManager](SdkSetSwitchAccountListener)调用切换账号监听");
        // The listener stays registered with the SDK, and each time the SDK calls it a
        // SdkSetSwitchAccountListener message carrying the new token, gid and pid is sent.
        SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener() {
            @Override
            public void onSuccess(Bundle bd) {
                logi("[SdkManager](SdkSetSwitchAccountListener)调用切换账号监听成功");
                JSONObject obj = new JSONObject();
                obj.put("result", true);
                obj.put("refer", SQwanCore.getInstance().getAppConfig().getRefer());
                obj.put("token", bd.getString("token"));
                obj.put("gid", bd.getString("gid"));
                obj.put("pid", bd.getString("pid"));
                getInstance().call("SdkSetSwitchAccountListener", obj);
            }

            @Override
            public void onFailture(int i, String s) {
                logi("[SdkManager](SdkSetSwitchAccountListener)调用切换账号监听失败");
                JSONObject obj = new JSONObject();
                obj.put("result", false);
                obj.put("errMsg", s);
                getInstance().call("SdkSetSwitchAccountListener", obj);
            }
        });
    }

    /**
     * 设置踢下线检查接口
     * @param jsoncnt
     */
    public void SdkSetAuthResultListener(String jsoncnt)
    {
        logi("[SdkManager](SdkSetAuthResultListener)调用踢下线监听");
        // Only the failure callback acts: it marks the kick-out and reports result true with the
        // SDK message. The success callback does nothing, so no message is sent for it.
        SQwanCore.getInstance().performFeature(mContext, "authResultCheck", null, new SQResultListener() {
            @Override
            public void onFailture(int i, String s) {
                logi("[SdkManager](SdkSetAuthResultListener)触发踢下线回调");

                mIsKickOut = true;

                JSONObject obj = new JSONObject();
                obj.put("result", true);
                obj.put("errMsg", s);
                getInstance().call("SdkSetAuthResultListener", obj);
            }
            @Override
            public void onSuccess(Bundle bundle) {

            }
        });
    }

    /**
     * 显示用户协议
     * @param jsoncnt
     */
    public void SdkShowUAgreement(String jsoncnt) {
        logi("[SdkManager](SdkSetAuthResultListener)调用踢下线监听");
        // No listener is passed, so the script side gets no result for this command.
        SQwanCore.getInstance().showUAgreement(mContext);
    }


    /**
     * 上报玩家数据：角色升级
     * @param jsoncnt
     */
    public void SdkUpgradeRoleInfo(String jsoncnt) {
        logi("[SdkManager](SdkUpgradeRoleInfo)调用角色升级上报");

        try {
            // This method and the submit and create reports below read the same eleven keys; a
            // missing key becomes a null value in the map rather than an error.
            JSONObject jsonObject = JSONObject.parseObject(jsoncnt);
            String paramServerId = jsonObject.getString("serverId"); // 服务器id
            String paramServerName = jsonObject.getString("serverName"); // 服务器名字
            String paramServerTime = jsonObject.getString("serverTime"); // 服务器开服时间
            String paramRoleId = jsonObject.getString("roleId"); // 游戏内的角色id
            String paramRoleName = jsonObject.getString("roleName"); // 角色名字
            String paramRoleLevel = jsonObject.getString("roleLevel"); // 角色等级(字符串)
            String paramBalance = jsonObject.getString("balance"); // 角色的金钱
            String paramPartyName = jsonObject.getString("partyName"); // 公会名字
            String paramVipLevel = jsonObject.getString("vipLevel"); // vip等级
            String paramRoleCTime = jsonObject.getString("roleCTime"); // 角色的创建时间
            String paramRoleLevelMTime = jsonObject.getString("roleLevelMTime"); // 角色上次变更等级的时间

            // Map keys match the JSON keys one for one. All values stay strings, roleLevel
            // included, unlike SdkPay which parses it to int.
            HashMap<String,String> params=new HashMap<>();
            params.put("serverId", paramServerId);
            params.put("serverName", paramServerName);
            params.put("serverTime", paramServerTime);
            params.put("roleId", paramRoleId);
            params.put("roleName", paramRoleName);
            params.put("roleLevel", paramRoleLevel);
            params.put("balance", paramBalance);
            params.put("partyName", paramPartyName);
            params.put("vipLevel", paramVipLevel);
            params.put("roleCTime", paramRoleCTime);
            params.put("roleLevelMTime", paramRoleLevelMTime);

            // No listener is given, so the report's outcome is not sent to the script side; only
            // parse errors are logged.
            SQwanCore.getInstance().upgradeRoleInfo(params);
        }
        catch (Exception e) {
            logd("[SdkManager](SdkUpgradeRoleInfo)调用onUpgradeRoleInfo失败: " + e.getMessage());
        }
    }

    /**
     * 上报玩家数据：进服
     * @param jsoncnt
     */
    public void SdkSubmitRoleInfo(String jsoncnt) {
        logi("[SdkManager](SdkUpgradeRoleInfo)调用进服上报");

        try {
            JSONObject jsonObject = JSONObject.parseObject(jsoncnt);
            String paramServerId = jsonObject.getString("serverId"); // 服务器id
            String paramServerName = jsonObject.getString("serverName"); // 服务器名字
            String paramServerTime = jsonObject.getString("serverTime"); // 服务器开服时间
            String paramRoleId = jsonObject.getString("roleId"); // 游戏内的角色id
            String paramRoleName = jsonObject.getString("roleName"); // 角色名字
            String paramRoleLevel = jsonObject.getString("roleLevel"); // 角色等级(字符串)
            String paramBalance = jsonObject.getString("balance"); // 角色的金钱
            String paramPartyName = jsonObject.getString("partyName"); // 公会名字
            String paramVipLevel = jsonObject.getString("vipLevel"); // vip等级
            String paramRoleCTime = jsonObject.getString("roleCTime"); // 角色的创建时间
            String paramRoleLevelMTime = jsonObject.getString("roleLevelMTime"); // 角色上次变更等级的时间

            HashMap<String,String> params=new HashMap<>();
            params.put("serverId", paramServerId);
            params.put("serverName", paramServerName);
            params.put("serverTime", paramServerTime);
            params.put("roleId", paramRoleId);
            params.put("roleName", paramRoleName);
            params.put("roleLevel", paramRoleLevel);
            params.put("balance", paramBalance);
            params.put("partyName", paramPartyName);
            params.put("vipLevel", paramVipLevel);
            params.put("roleCTime", paramRoleCTime);
            params.put("roleLevelMTime", paramRoleLevelMTime);

            // Same map as the upgrade report, sent through the SDK's enter-server report.
            SQwanCore.getInstance().submitRoleInfo(params);
        }
        catch (Exception e) {
            logd("[SdkManager](SdkSubmitRoleInfo)调用SdkSubmitRoleInfo失败: " + e.getMessage());
        }
    }


    /**
     * 上报玩家数据：创角
     * @param jsoncnt
     */
    public void SdkCreateRoleInfo(String jsoncnt) {
        logi("[SdkManager](SdkCreateRoleInfo)调用创角上报");

        try {
            JSONObject jsonObject = JSONObject.parseObject(jsoncnt);
            String paramServerId = jsonObject.getString("serverId"); // 服务器id
            String paramServerName = jsonObject.getString("serverName"); // 服务器名字
            String paramServerTime = jsonObject.getString("serverTime"); // 服务器开服时间
            String paramRoleId = jsonObject.getString("roleId"); // 游戏内的角色id
            String paramRoleName = jsonObject.getString("roleName"); // 角色名字
            String paramRoleLevel = jsonObject.getString("roleLevel"); // 角色等级(字符串)
            String paramBalance = jsonObject.getString("balance"); // 角色的金钱
            String paramPartyName = jsonObject.getString("partyName"); // 公会名字
            String paramVipLevel = jsonObject.getString("vipLevel"); // vip等级
            String paramRoleCTime = jsonObject.getString("roleCTime"); // 角色的创建时间
            String paramRoleLevelMTime = jsonObject.getString("roleLevelMTime"); // 角色上次变更等级的时间

            HashMap<String,String> params=new HashMap<>();
            params.put("serverId", paramServerId);
            params.put("serverName", paramServerName);
            params.put("serverTime", paramServerTime);
            params.put("roleId", paramRoleId);
            params.put("roleName", paramRoleName);
            params.put("roleLevel", paramRoleLevel);
            params.put("balance", paramBalance);
            params.put("partyName", paramPartyName);
            params.put("vipLevel", paramVipLevel);
            params.put("roleCTime", paramRoleCTime);
            params.put("roleLevelMTime", paramRoleLevelMTime);

            // Same map again, sent through the SDK's role-creation report.
            SQwanCore.getInstance().creatRoleInfo(params);
        }
        catch (Exception e) {
            logd("[SdkManager](SdkCreateRoleInfo)调用SdkCreateRoleInfo失败: " + e.getMessage());
        }
    }


    /**
     * 游戏请求调用退出游戏弹窗
     * @param jsoncnt
     */
    public void SdkLogout(String jsoncnt) {
        logi("[SdkManager](SdkLogout)调用退出游戏弹窗");

        // The script side gets result true or false; the failure message is not passed along.
        SQwanCore.getInstance().showExitDailog(mContext, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                JSONObject obj = new JSONObject();
                obj.put("result", true);
                getInstance().call("SdkLogout", obj);
            }

            @Override
            public void onFailture(int i, String s) {
                JSONObject obj = new JSONObject();
                obj.put("result", false);
                getInstance().call("SdkLogout", obj);
            }
        });
    }

    /**
     * 打开WebDialog
     * @param jsoncnt
     */
    public void SdkShowWebDialog(String jsoncnt) {
        logi("[SdkManager](SdkShowWebDialog)调用打开WebDialog");
        try {
            JSONObject jsonObject = JSONObject.parseObject(jsoncnt);
            String contentUrl = jsonObject.getString("url");
            // The URL goes straight to the SDK dialog; there is no listener, so only parse errors
            // are logged and nothing is sent back.
            SQwanCore.getInstance().showSQWebDialog(contentUrl);
        }
        catch (Exception e) {
            logd("[SdkManager](SdkShowWebDialog)调用SdkShowWebDialog失败: " + e.getMessage());
        }
    }

    /**
     * 登出回调，返回登录界面
     * @param jsoncnt
     */
    public void SdkSetBackToGameLoginListener(String jsoncnt) {
        logi("[SdkManager](SdkSetBackToGameLoginListener)调用返回登录界面监听接口");
        SQwanCore.getInstance().setBackToGameLoginListener(new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                logi("[SdkManager](SdkSetBackToGameLoginListener)调用返回登录界面监听接口成功");
                // Sets the account-change flag so the next SdkInit replay tells the script side
                // this return to login came from the SDK rather than a fresh start.
                mIsChangeAccount = true;
                JSONObject obj = new JSONObject();
                obj.put("result", true);
                getInstance().call("SdkSetBackToGameLoginListener", obj);
            }

            @Override
            public void onFailture(int i, String s) {
                logi("[SdkManager](SdkSetSwitchAccountListener)调用返回登录界面监听接口失败");
                JSONObject obj = new JSONObject();
                obj.put("result", false);
                obj.put("errMsg", s);
                getInstance().call("SdkSetBackToGameLoginListener", obj);
            }
        });
    }


    /**
     * 展示激励广告
     * @param jsoncnt
     */
    public void SdkShowAdReward(String jsoncnt) {
        logi("[SdkManager](SdkShowAdReward)调用展示激励广告");

        // There is no try here, so a parse error or missing input makes this method throw.
        // callMethod catches that, and onCallInternal logs the call as failed, with no
        // SdkShowAdReward message sent.
        JSONObject jsonObject = JSONObject.parseObject(jsoncnt);
        String param = jsonObject.getString("content");
        SQwanCore.getInstance().showAdReward(mContext, param, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                JSONObject obj = new JSONObject();
                obj.put("result", true);

                // 根据 audioEvent 区分回传给游戏的状态
                if (bundle != null && bundle.getInt("audioEvent") == 1)
                {
                    obj.put("state", 2);
                }
                else if (bundle != null && bundle.getInt("audioEvent") == 2)
                {
                    obj.put("state", 3);
                }
                else
                {
                    obj.put("state", 1);
                }

                getInstance().call("SdkShowAdReward", obj);
            }

            @Override
            public void onFailture(int i, String s) {
                // error code : i ； error message : s
                JSONObject obj = new JSONObject();
                obj.put("result", false);
                obj.put("errMsg", s);
                getInstance().call("SdkShowAdReward", obj);
            }
        });
    }

    /**
     * 上报付费接口
     * @param jsoncnt
     */
    public void SdkReportPurchaseData(String jsoncnt) {
        logi("[SdkManager](SdkShowAdReward)调用付费上报：" + jsoncnt);

        // The raw jsoncnt string is passed through as the feature data without parsing; failures
        // report result false without the SDK message.
        SQwanCore.getInstance().performFeature(mContext, "reportPurchaseData", jsoncnt, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                JSONObject obj = new JSONObject();
                obj.put("result", true);
                getInstance().call("SdkReportPurchaseData", obj);
            }

            @Override
            public void onFailture(int i, String s) {
                JSONObject obj = new JSONObject();
                obj.put("result", false);
                getInstance().call("SdkReportPurchaseData", obj);
            }
        });
    }

    /****** 以下接口转发Activity生命周期及相关回调给SDK ******/

    public void onStart() {
        // Lifecycle forwarding: the host Activity has to call each of these from its matching
        // callback for the SDK to see the event.
        SQwanCore.getInstance().onStart();
    }

    public void onResume() {
        SQwanCore.getInstance().onResume();
    }

    public void onPause() {
        SQwanCore.getInstance().onPause();
    }

    public void onStop() {
        SQwanCore.getInstance().onStop();
    }

    public void onDestroy() {
        SQwanCore.getInstance().onDestroy();
    }

    public void onRestart() {
        SQwanCore.getInstance().onRestart();
    }

    public void onNewIntent(Intent intent) {
        SQwanCore.getInstance().onNewIntent(intent);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        SQwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SQwanCore.getInstance().onConfigurationChanged(newConfig);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SQwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public Resources getResources(Resources resources) {
        // Returns whatever the SDK gives for the given Resources; this class adds nothing of its
        // own.
        return SQwanCore.getInstance().getResources(resources);
    }

    public AssetManager getAssets(AssetManager assets) {
        try {
            // If the SDK class has no getAssets at run time, the NoSuchMethodError is caught and
            // the AssetManager passed in is returned unchanged.
            return SQwanCore.getInstance().getAssets(assets);
        }
        catch (NoSuchMethodError e) {
            return assets;
        }
    }

    public ClassLoader getClassLoader(ClassLoader classLoader) {
        // Returns whatever the SDK gives for the given ClassLoader, with no fallback like the one
        // getAssets has.
        return SQwanCore.getInstance().getClassLoader(classLoader);
    }

    public void startActivity(Intent intent) {
        // Activity starts are routed through the SDK rather than started here directly.
        SQwanCore.getInstance().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        SQwanCore.getInstance().startActivityForResult(intent, requestCode);
    }
    

    
    /**
     * logd
     * @param string
     */
    public static void logd(String string) {
        // getInstance is called so the singleton exists even when logging happens before any other
        // use; all three helpers share the "SDK" tag.
        getInstance();
        Log.d(Tag, string);
    }

    /**
     * logi
     * @param string
     */
    public static void logi(String string) {
        getInstance();
        Log.i(Tag, string);
    }

    /**
     * loge
     * @param string
     */
    public static void loge(String string) {
        getInstance();
        Log.e(Tag, string);
    }
}
