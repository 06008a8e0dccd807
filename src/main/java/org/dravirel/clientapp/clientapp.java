/*
 * Main game activity. The static block loads the native libraries when the class loads. onCreate
 * then sets up video playback, starts the notification service, registers WeChat and a default
 * share thumbnail, creates SDKDelegate and hands it to Cocos2dxSDKHelper, and starts push and
 * stores its client id. Lifecycle methods forward to the delegate and to the FMOD audio device.
 */
package org.dravirel.clientapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxPlayVideo;
import org.cocos2dx.lib.Cocos2dxSDKHelper;
import org.cocos2dx.lib.Cocos2dxWechat;
import org.cocos2dx.lib.Util;
import org.fmod.FMODAudioDevice;
import org.ralsaro.sjecl.anfeng.R;

public class clientapp extends Cocos2dxActivity
{
	/**
	 * Action of the service started in onCreate.
	 */
	public static String mServicesAction = "org.jieyou.clientapp.NotifitionService";
	static {
        // Load library
		System.loadLibrary("BDVoiceRecognitionClient_V1");
		System.loadLibrary("fmodex");
        System.loadLibrary("game");
    }
 	
	/**
	 * Set in onCreate to this activity instance.
	 */
	public static clientapp clientappObj;
	/**
	 * Read by SDKDelegate for "GeTuiCID"; it stays empty until onCreate stores the push client id.
	 */
	public static String getuiCID = "";
	private SDKDelegate   mSdkDelegate;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		clientappObj = this;
		
		Cocos2dxPlayVideo.shareInstance();
        Cocos2dxPlayVideo.SetActivity(this);
		Intent intent = new Intent(mServicesAction);
		clientappObj.startService(intent);
		
		 // 微信API注册
		mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);// 初始化微信api
		mWxApi.registerApp(WX_APP_ID); // 将应用的appId注册到微信
		Cocos2dxWechat.setWechatApi(mWxApi);
		
		// 设置分享时默认的缩略图
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.icon); //得到bitmap对象
        // The icon is scaled to an 80 by 80 square. The original bitmap is recycled because only
        // the scaled copy is used after this.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        thumb.recycle();
        
        // The PNG bytes become the default thumbnail for WeChat shares.
        byte[] thumb_data = Util.bmpToByteArray(thumbBmp, true, Bitmap.CompressFormat.PNG);
        Cocos2dxWechat.setDefaultThumbData(thumb_data);
        
        mSdkDelegate = new SDKDelegate();   
        
        // Init has already dispatched SDKInit before the delegate reaches Cocos2dxSDKHelper, so
        // calls coming through the helper find the pay SDK created.
        mSdkDelegate.Init(this);
        
        Cocos2dxSDKHelper.Init(mSdkDelegate);
        
        // 注册个推
    	PushManager.getInstance().initialize(this.getApplicationContext());
    	// The client id is read right after initialize and kept in the static field.
    	getuiCID = PushManager.getInstance().getClientid(this.getApplicationContext());
        
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		mSdkDelegate.onPause();
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		mSdkDelegate.onResume();
		
	}
    
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}

	/********************************************专门调用声音的******************************************/
	
    private FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();

	@Override
	public void onStart() {
		super.onStart();
		// The FMOD device starts after super.onStart and stops before super.onStop.
		mFMODAudioDevice.start();
	}

	@Override
	public void onStop() {
		mFMODAudioDevice.stop();
		super.onStop();
	}
	
	 
	/********************************************微信****************************************************/
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI mWxApi;

    // 微信AppId
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final int THUMB_SIZE = 80;

}
