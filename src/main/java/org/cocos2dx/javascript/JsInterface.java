/*
 * Bridges the Android side of the game and its Cocos JavaScript layer in both directions.
 * Outbound, each wt* method hands a string to a same-named global window function through callJs,
 * which escapes it, builds a JS call and queues it on the GL thread, but only after JavaScript has
 * called jsLoadFinish. Inbound, the public static methods serve JS with screen, version and server
 * values, pass file-version checks and downloads to RealTimeVer, post account and payment actions
 * to the UI thread through SdkInterface, and append to or delete a log file. mActivity must be set
 * before any of this; the inbound actions dereference it directly.
 */
package org.cocos2dx.javascript;

import android.graphics.Point;

import com.ixlalia.base.WtFile;
import com.ixlalia.base.WtLog;
import com.ixlalia.base.WtScreen;
import com.ixlalia.base.WtUtil;

import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class JsInterface {
	static String TAG = "JsInterface";
	/**
	 * Stays false until JavaScript calls jsLoadFinish, and nothing shown resets it; while false,
	 * callJs drops every call that does not pass ignoreFinish.
	 */
	static boolean JS_LOAD_FINISH = false;
	/**
	 * Assigned outside this class; used as the Android context and to post work to the GL and UI
	 * threads.
	 */
	static AppActivity mActivity;

	static void loge(String info){
		loge(info, null);
	}

	/**
	 * Every trace in this class, including routine ones, is logged at error level under the fixed
	 * tag "IxlaLia".
	 */
	static void loge(String info, Exception error){
		WtLog.e("IxlaLia", TAG + ": " + info, error);
	}

	static void callJs(String js){
		callJs(js, false);
	}

	static void callJs(String function, String param){
		callJs(function, param, false);
	}

	/**
	 * The argument is placed inside single quotes in JS source, so it must be escaped to stay one
	 * string literal. For example, param it's and function f gives window.f('it\'s'), and a null
	 * param becomes the text null through String.valueOf.
	 */
	static void callJs(String function, String param, boolean ignoreFinish){
		loge("callJs: func = " + function + " info = " + param);
		if(mActivity != null) {
			// Backslashes are escaped first, otherwise the backslashes added for quotes and
			// newlines would be doubled again. U+2028 and U+2029 are escaped because they end a
			// line inside a JS string literal.
			String arg = String.valueOf(param).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
					.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
			callJs(String.format("window." + function + "('%s')", arg), ignoreFinish);
		} else {
			loge("callJs error: mActivity is not set.");
		}
	}

	static void callJs(String call, boolean ignoreFinish){
		loge("callJs: call = " + call);
		if(mActivity == null){
			loge("callJs error: mActivity is not set.");
		} else {
			// Evaluation is queued on the GL thread, where the Cocos JS engine runs, rather than
			// run on the caller's thread.
			if(ignoreFinish ||JS_LOAD_FINISH){
				mActivity.runOnGLThread(() -> {
					Cocos2dxJavascriptJavaBridge.evalString(call);
				});
			} else {
				loge("callJs error: js is not load finish.");
			}
		}
	}

	static void wtShareFinish(String info) {
		callJs("wtShareFinish", info);
	}

	static void wtPaySuccess(String info) {
		callJs("wtPaySuccess", info);
	}

	static void wtPayFailed(String info) {
		callJs("wtPayFailed",info);
	}

	static void wtReportInfoFinish(String info) {
		callJs("wtReportInfoFinish", info);
	}

	static void wtLoginFailed(String info) {
		callJs("wtLoginFailed",info);
	}

	static void wtLoginSuccess(String info) {
		callJs("wtLoginSuccess",info);
	}

	static void wtLogout(String info) {
		callJs("wtLogout",info);
	}

	static void wtSwitchAccountFailed(String info) {
		callJs("wtSwitchAccountFailed",info);
	}

	static void wtSwitchAccountSuccess(String info) {
		callJs("wtSwitchAccountSuccess",info);
	}

	static void wtStart(String info) {
		callJs("wtStart",info);
	}

	static void wtRestart(String info) {
		callJs("wtRestart",info);
	}

	static void wtPause(String info) {
		callJs("wtPause",info);
	}

	static void wtResume(String info) {
		callJs("wtResume",info);
	}

	static void wtStop(String info) {
		callJs("wtStop",info);
	}

	static void wtShowAlert(String info) {
		callJs("wtShowAlert", info);
	}

	static String CONFIG_VER = "";
	static String REMOTE_VER = "";
	static String CONFIG_SERVER = "";
	static String REMOTE_SERVER = "";
	/**
	 * Only these four keys are recognised and any other key returns "". The values stay "" until
	 * setRemoteServer stores them.
	 */
	public static String getRemoteServer(String key){
		switch(key){
			case "REMOTE_SERVER":
				return REMOTE_SERVER;
			case "REMOTE_VER":
				return REMOTE_VER;
			case "CONFIG_SERVER":
				return CONFIG_SERVER;
			case "CONFIG_VER":
				return CONFIG_VER;
		}
		return "";
	}
	/**
	 * Unknown keys are ignored without a log. A null key throws NullPointerException from the
	 * string switch.
	 */
	public static void setRemoteServer(String key, String val){
		switch(key){
			case "REMOTE_SERVER":
				REMOTE_SERVER = val;
				break;
			case "REMOTE_VER":
				REMOTE_VER = val;
				break;
			case "CONFIG_SERVER":
				CONFIG_SERVER = val;
				break;
			case "CONFIG_VER":
				CONFIG_VER = val;
				break;
		}
	}

	/**
	 * Returns the path unchanged.
	 */
	public static String getFilePath(String gameFilePath) {
		return gameFilePath;
	}

	public static boolean isNewFile(String localUrl){
		loge("isNewFile localUrl = " + localUrl);
		return RealTimeVer.isNewFile(localUrl);
	}

	public static void downloadFile(String loadParam){
		loge("downloadFile loadParam = " + loadParam);
		RealTimeVer.downloadFile(loadParam);
	}

	public static String getGameVersion() {
		return WtUtil.getVersionName(mActivity);
	}

	/**
	 * Returns JSON such as {"screenWidth":1080,"screenHeight":1920}, or "" if building the object
	 * throws.
	 */
	public static String getScreenInfo(){
		loge("JS CALL JAVA: getScreenInfo");
		Point size = WtScreen.getWindowSize(mActivity);

		String str = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("screenWidth", size.x);
			jsonObject.put("screenHeight", size.y);
			str = jsonObject.toString();
		}catch (Exception e){
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Always answers "0" whatever the device, while isNotchScreen does query the screen.
	 */
	public static String getNotchHeight() {
		loge("JS CALL JAVA: getNotchHeight");
		return "0";
	}

	public static String getNotchBottom() {
		loge("JS CALL JAVA: getNotchBottom");
		return "0";
	}

	public static boolean isNotchScreen() {
		loge("JS CALL JAVA: isNotchScreen");
		return WtScreen.hasNotchScreen(mActivity);
	}

	/**
	 * Opens the gate checked by callJs for every later outbound call.
	 */
	public static void jsLoadFinish(){
		JS_LOAD_FINISH = true;
	}

	/**
	 * Each SDK action below is posted to the UI thread, so it runs after this method returns.
	 */
	public static void asynConfig(String gameConfig){
		loge("JS CALL JAVA: asynConfig call = " + gameConfig);
		mActivity.runOnUiThread(() -> {
			SdkInterface.asynConfig(gameConfig);
		});
	}

	public static void login(){
		loge("JS CALL JAVA: login");
		mActivity.runOnUiThread(SdkInterface::login);
	}

	public static void switchAccount(){
		loge("JS CALL JAVA: switchAccount");
		mActivity.runOnUiThread(SdkInterface::switchAccount);
	}
	public static void report(String info){
		loge("JS CALL JAVA: report info = " + info);
		mActivity.runOnUiThread(()-> {
			SdkInterface.report(info);
		});
	}

	public static void pay(String payInfo) {
		loge("JS CALL JAVA: pay info = " + payInfo);
		mActivity.runOnUiThread(()-> {
			SdkInterface.pay(payInfo);
		});
	}

	public static void logout() {
		loge("JS CALL JAVA: logout");
		mActivity.runOnUiThread(SdkInterface::logout);
	}

	public static void end() {
		loge("JS CALL JAVA: end");
		mActivity.runOnUiThread(SdkInterface::end);
	}

	public static void exit() {
		loge("JS CALL JAVA: exit");
		mActivity.runOnUiThread(SdkInterface::exit);
	}

	/**
	 * Appends to log.txt in the external directory returned by WtFile, encoding with the platform
	 * default charset. When that path is null it only logs the failure.
	 */
	public static void saveLog(String logInfo) {
		loge("saveLog: log = " + logInfo);
		String path = WtFile.getExternalPath(mActivity, "");
		if(path != null) {
			String logPath = path + "/log.txt";
			FileOutputStream fos;
			try {
				// append each entry on a new line
				fos = new FileOutputStream(logPath, true);
				logInfo = "\n" + logInfo;
				byte[] buffer = logInfo.getBytes();
				fos.write(buffer, 0, buffer.length);
				fos.close();
			} catch (Exception e) {
				loge("saveLog: error ", e);
			}
		} else {
			loge("saveLog: error path is null");
		}
	}

	/**
	 * Removes the same log.txt that saveLog writes; does nothing when the external path is null.
	 */
	public static void deleteLog(){
		String path = WtFile.getExternalPath(mActivity, "");
		if(path != null) {
			WtFile.delete(path + "/log.txt");
		}
	}
}
