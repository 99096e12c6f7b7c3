/*
 * Inspects a JSON response's returnCode and reacts to session failures. Code 401 opens
 * gesture-password verification, while 421 and 422 wipe the stored user and ask whether to log in
 * again. checkReturnCode stores the caller's context in the static field that transferLogin and
 * its dialog listeners read, so transferLogin relies on checkReturnCode having run first.
 */
package com.cy.hd_card.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cy.hd_card.activity.MainActivity;
import com.cy.hd_card.activity.gesture.GesturePasswordActivity;
import com.cy.hd_card.base.ActivityManager;
import com.cy.hd_card.entity.UserEntity;
import com.cy.okhttputils.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回码验证工具类
 */
public class CheckUtils {
	/**
	 * Overwritten on every checkReturnCode call; transferLogin and both dialog buttons use
	 * whichever context was stored last.
	 */
	public static Context context;
	
	/**
	 * retCode 验证或者接口返回码验证
	 * @param resultBody 接口返回数据
	 */
	public static boolean checkReturnCode(String resultBody, Context context) {
		try {
			CheckUtils.context = context;
			JSONObject jsonobject = new JSONObject(resultBody);
			// A body with no returnCode, or with any other code, counts as valid and returns true;
			// unparsable JSON returns false.
			if(jsonobject.has("returnCode")){
				String returnCode = jsonobject.getString("returnCode");
				switch (returnCode) {
					case "401":
						Tool.doToast(context, "缓存令牌超时，请进行手势解锁验证");
						Intent intent = new Intent(CheckUtils.context, GesturePasswordActivity.class);
						// Requests tagged with this context are cancelled before the verification
						// screen opens; the two extras tell that screen it was reached by token
						// expiry.
						OkHttpUtils.getInstance().cancelTag(context);
						intent.putExtra("is_settings_verify", 1);
						intent.putExtra("istokenVerify",3);
						CheckUtils.context.startActivity(intent);
						return false;
					case "421":
						transferLogin("缓存令牌认证失败，是否重新登录?");
						return false;
					case "422":
						transferLogin("设备认证失败，是否重新登录?");
						return false;
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 提示用户是否需要重新登录
	 * @param tips 提示内容
     */
	private static void transferLogin(String tips){
		// An empty UserEntity is saved before the dialog, so local user info is cleared whichever
		// button is chosen.
		PreferencesToolkits.updateLocalUserInfo(context, new UserEntity());
		new AlertDialog.Builder(context).setTitle("提示").setMessage(tips)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// "Yes" starts MainActivity and then calls ActivityManager.exit; "No" only
						// calls exit.
						context.startActivity(new Intent(context, MainActivity.class));
						ActivityManager.exit();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityManager.exit();
					}
				}).show();
	}
}
