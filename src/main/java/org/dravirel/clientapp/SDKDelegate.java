/*
 * Implements SDKProtocal by routing named calls from the game to the AnFeng pay SDK. Init stores
 * the activity and at once dispatches "SDKInit", which creates mAnfengPaySDK. "LoginRequest",
 * "SDKExit", "RoleEnterGame" and "PayRequest" all need that instance, so SDKInit must come first.
 * Dialogs, login and payment run through runOnUiThread. Login data and payment parameter errors go
 * back to native code through Cocos2dxSDKHelper.nativeSDKCallMethodResp. callMethodString returns
 * the push client id that clientapp stores.
 */
package org.dravirel.clientapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anfeng.pay.AnFengPaySDK;
import com.anfeng.pay.entity.CPInfo;
import com.anfeng.pay.entity.OrderInfo;
import com.anfeng.pay.inter.LoginCallback;
import com.anfeng.pay.inter.LogoutCallback;
import com.anfeng.pay.inter.PayCallback;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxSDKHelper;
import org.cocos2dx.lib.SDKProtocal;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKDelegate implements SDKProtocal{
	private static final String TAG = "SDKDelegate";
    /**
     * Passed to CPInfo when SDKInit runs.
     */
    public static String PRIVATEKEY = "YOUR_PRIVATE_KEY";
    public static String APPID = "YOUR_APP_ID";

	private Cocos2dxActivity mActivity;
 	AnFengPaySDK mAnfengPaySDK;
	LinearLayout mLLEntry;
 
	/**
	 * Must be called before any other call, because every branch uses mActivity.
	 */
	public void Init(Cocos2dxActivity  activity)
	{
		mActivity = activity;
		
		callMethodCallback("SDKInit",""); 
	}

	@Override
	public void callMethodCallback(String method_name, String methon_param) {
		Log.i(TAG, "callMethodCallback:"+method_name);
		if(method_name.equals("LoginRequest")) //登陆
		{    
			Log.i(TAG,"LoginRequest Start!");
			mActivity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		           
		            // A thrown exception is only logged, so native code gets no reply for this
		            // login attempt.
		            try {  
		            	login();
		            } catch (Exception e) {
		                e.printStackTrace();
		                Log.i(TAG,"LoginRequest checkLogin:error");
		            }
		        }
		    });
			
		}
		else if(method_name.equals("SDKInit")) //SDK初始化
		{    
			Log.i(TAG,"SDKInit Start!");
			// The instance is fetched, then the update check runs, then the SDK is initialised
			// with the private key.
			mAnfengPaySDK = AnFengPaySDK.getInstance();
			// 判断游戏是否更新
			mAnfengPaySDK.checkGameUpdate(mActivity);

			// 初始化SDK
			CPInfo mCPInfo = new CPInfo(PRIVATEKEY);
			mAnfengPaySDK.init(mActivity, mCPInfo);
			
		}
		else if(method_name.equals("SDKExit")) //退出游戏
		{    
			Log.i(TAG,"SDKExit Start!");
			mActivity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		            try {
		            	// The button created with setNegativeButton runs logout. The one created
		            	// with setPositiveButton has a null listener, so it only closes the
		            	// dialog.
		            	new AlertDialog.Builder(mActivity)
		        		.setMessage("确定要离开游戏?")
		        		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
		        			@Override
		        			public void onClick(DialogInterface dialog, int which) {
		        				mAnfengPaySDK.gameLogout(mActivity,
		        						new LogoutCallback() {
		        		
		        							@Override
		        							public void onLogout() {
		        								// After logout the float ball is removed, the
		        								// activity is finished and the process is killed, in
		        								// that order.
		        								mAnfengPaySDK.removeFloatball(mActivity);
		        								mActivity.finish(); // 退出游戏
		        								android.os.Process
		        										.killProcess(android.os.Process.myPid());
		        							}
		        						});
		        			}
		        		}).setPositiveButton("取消", null).show();
		            } catch (Exception e) {
		                e.printStackTrace();
		                Log.i(TAG,"LoginRequest checkLogin:error");
		            }
		        }
		    });
		}
		else if(method_name.equals("RoleEnterGame")) //角色进入游戏传入角色信息
		{    
			Log.i(TAG,"RoleEnterGame Start!");
			try {
				// A missing key throws JSONException, which is printed, and setRoleData is then
				// skipped. The SDK receives role_id before role_name, and server before
				// serverNanme.
				JSONObject jsonObj = new JSONObject(methon_param);
				String role_name = jsonObj.getString("role_name");     
				String role_id = jsonObj.getString("role_id");     
				String role_level = jsonObj.getString("role_level");     
				String serverNanme = jsonObj.getString("serverNanme");     
				String server = jsonObj.getString("server");   
				mAnfengPaySDK.setRoleData(mActivity, role_id, role_name,
						role_level, server, serverNanme);
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			
			 
		}
		else if(method_name.equals("PayRequest")) //支付
		{
			Log.i(TAG,"PayRequest Start!");
			// Copied to a final local so the Runnable can read it.
			final String param_data = methon_param;
			mActivity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		            
		            try { 
		            	JSONObject jsonObj = new JSONObject(param_data);
						long money = jsonObj.getLong("money");  
						// A negative amount is rejected with "param error" before any other field
						// is read.
						if(money<0)
						{     
							Cocos2dxSDKHelper.nativeSDKCallMethodResp("PayRequest","param error");
							return;
						}
						String product_name = jsonObj.getString("product_name");
						String order_num = jsonObj.getString("order_num");
						Log.i(TAG,"order_num Start!"+order_num);
						String notify_url = jsonObj.getString("notify_url");  
						// Integer division drops the last digit: money 1234 gives "123.00", and
						// money 5 gives "0.00".
						String money_str = money/10 +".00";
						OrderInfo mOrderInfo = new OrderInfo(order_num,
								money_str, product_name, product_name); 
						// All three callbacks are empty, so payment results are not reported to
						// native code from here.
						mAnfengPaySDK.anFanPay(mActivity, mOrderInfo,
								notify_url, new PayCallback() {
							
									@Override
									public void onPayFailure(String message) {
							
									}
							
									@Override
									public void onPaySuccess(String message) {
							
									}
							
									@Override
									public void onPayCancel() {
							
									}
								});
						
		            } catch (Exception e) {
		                e.printStackTrace();
		                Cocos2dxSDKHelper.nativeSDKCallMethodResp("PayRequest","param error");
		            }
		        }
		    });
			
		}
		
	}
	
	// 登录
	public void login() {
		// On success, uid, uuid and ucid are packed into JSON, the float ball is added, and the
		// JSON is sent as the "LoginRequest" reply. Failure and cancel only show a toast, with no
		// reply to native code.
		mAnfengPaySDK.anfanLogin(mActivity, new LoginCallback() {
			@Override
			public void onLoginSuccess(String uid, String uuid, String ucid) {
				JSONObject jsonObj = new JSONObject();
	       	    try {
				    jsonObj.put("uid", uid);
				    jsonObj.put("uuid", uuid);  
				    jsonObj.put("ucid", ucid);
				} catch (JSONException e) { 
					e.printStackTrace();
				}
	        	
				mAnfengPaySDK.addFloatBall(mActivity);
				Cocos2dxSDKHelper.nativeSDKCallMethodResp("LoginRequest",jsonObj.toString());
				
			}

			@Override
			public void onLoginFailure() {
				Toast.makeText(mActivity, "登录失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onLoginCancel() {
				Toast.makeText(mActivity, "登录取消", Toast.LENGTH_LONG).show();
			}
		});
	
	}
	
	/**
	 * Forwarded from the activity's onPause and onResume; both are empty.
	 */
	public void onPause()
	{
		
	}
	
	public void onResume()
	{
		 
		
	}
	
	@Override
	public boolean callMethodBool(String method_name, String methon_param) {
		// The bool, float and int calls ignore their arguments and return false or 0.
		return false;
	}

	@Override
	public float callMethodFloat(String method_name, String methon_param) {
		return 0;
	}

	@Override
	public int callMethodInt(String method_name, String methon_param) {
		return 0;
	}

	@Override
	public String callMethodString(String method_name, String methon_param) {
		if(method_name.equals("GeTuiCID")) //个推CID
		{    
			// The push client id that clientapp stores once push is initialised; empty before that.
			return clientapp.getuiCID;
		}
		// Any name other than "GeTuiCID" returns an empty string.
		return "";
	}

}
