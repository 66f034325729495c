/*
 * Hosts a WebView that shows either a login page or a pay page, chosen by static fields set
 * through SDKMain before launch. Settings stay in static fields across launches and are read in
 * onCreate. Every exit uses setResult with code 0 and myFinish, with the extra "session",
 * "pay_result" or "back". Login can finish without the page: a session saved within `expires`
 * seconds is returned after two seconds, or an installed companion app is opened with request code
 * 1. The page reports back through JsObject.
 */
package com.q1.q1sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SDKMainActivity extends ActionBarActivity{
	private static int appId = 0;
	private static int serverId = 0;
	private static int userId = 0;
	private static String uuId = "";
	private static String phoneNum = "";
	private static int cpsUserId = 0;
	private static String radId = "";
	private static String rsId = "";
	private static String actorName = "";
	private static int money = 1;
	/**
	 * onCreate compares this by reference with the literal "login", which matches only because
	 * every assignment uses a string literal, and literals are interned, so keep assigning
	 * literals.
	 */
	private static String rootPage = "login";
	/**
	 * Lifetime in seconds of a saved session; the default 86400 is one day.
	 */
	private static int expires = 86400;
	private static String appURLSchemes ="";
	private static int puid = 0;
	/**
	 * -1 leaves the orientation alone; onResume applies only values of 0 or more.
	 */
	private static int SCREEN_ORIENTATION = -1;
	private WebView webView;
	ProgressDialog dialog=null;
	/**
	 * Keeps the auto-login dialog after `dialog` is replaced by the page-loading dialog, so the
	 * delayed auto-login task can still dismiss it.
	 */
	AlertDialog alertDialog=null;
	private static boolean remberLogin = true;
	/**
	 * Loaded from preferences in onCreate; the cancel button empties it so the pending auto-login
	 * task returns nothing.
	 */
	private String lastLoginSession ="";
	
	public static void setScreenOrientation(int _value) {
		SCREEN_ORIENTATION = _value;
	}
	
	public static void setAppId(int _value) {
    	appId = _value;
    }
    
    public static void setCpsUserId(int _value) {
    	cpsUserId =_value;
    }

    public static void setPuId(int _value) {

    	puid = _value;
    }
    
    public static void setRadId(String _value) {
    	radId = _value;
    }
    
    public static void setRsId(String _value) {
    	rsId = _value;
    }
    
    public static void setExpires(int _value) {
    	expires = _value;
    }
    
    public static void setAppURLSchemes(String _value) {
    	appURLSchemes = _value;
    }
    
    /**
     * Both calls reset the page to login; passing false also empties the stored session, which is
     * how LogOut stops automatic login.
     */
    public static void showLogin(boolean _remberLogin) {  
    	remberLogin = _remberLogin;
		if(!remberLogin) RemberLogin("");
		rootPage = "login";
	} 
	
	/**
	 * These values become the query string of the pay URL built in onCreate.
	 */
	public static void showPay(int ServerID,int UserID,int Money,String ActorName){  
		rootPage = "pay";
		serverId = ServerID;
		userId = UserID;
		money = Money;
		actorName = ActorName;
	}
	
	private static SharedPreferences sp;
	// 尚无界面打开 sp 时要保存的会话(如先登出),在 onCreate 中写入
	private static String unsavedSession = null;
	/**
	 * Saves the session with the current time in seconds; that time starts the expiry window
	 * checked in onCreate. commit writes synchronously.
	 */
	private static void RemberLogin(String session){
		if (sp == null) { unsavedSession = session; return; }
		long lastLogintime= System.currentTimeMillis()/1000;
		SharedPreferences.Editor e  = sp.edit(); 
		e.putLong("lastLoginTime", lastLogintime);
		e.putString("lastLoginSession", session);
		e.commit();
	}
	
	public void start(Intent intent, int i) {  
	    startActivityForResult(intent, i);  
	}  
    
	@Override
	protected void onResume(){
		// Done before super.onResume so the orientation is requested as the activity comes to the
		// front.
		if(SCREEN_ORIENTATION >=0 && getRequestedOrientation() != SCREEN_ORIENTATION) setRequestedOrientation(SCREEN_ORIENTATION);
		super.onResume();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(MResource.getIdByName(getApplication(), "layout", "activity_sdkmain"));
		String LoginUrl = "https://res.example/mlogin/index.html";
		String PayUrl = "https://pay.example/index_client.html";
		final List<String> pageHosts = Arrays.asList(Uri.parse(LoginUrl).getHost(), Uri.parse(PayUrl).getHost());

		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Writing the stashed session before reading lets a LogOut called before any launch empty
		// the stored session first.
		if (unsavedSession != null) { RemberLogin(unsavedSession); unsavedSession = null; }
		long lastLoginTime = sp.getLong("lastLoginTime", 0);
		lastLoginSession = sp.getString("lastLoginSession", "");
		final Handler handler = new Handler();
		
		// 有效期内保存有上次登录的会话时自动登录
		if (rootPage == "login" && !lastLoginSession.equals("") && System.currentTimeMillis()/1000 - lastLoginTime < expires){
			// Example: expires 86400, session saved at 1000 s, now 50000 s, so 49000 < 86400 and
			// the saved session is returned without showing the page.
			Runnable logined = new Runnable() {

				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) dialog.hide();
					if (alertDialog != null) alertDialog.dismiss();
					// A reference comparison: cancel assigns the literal "", which makes this
					// false, while a session read from preferences is a different object.
					if (lastLoginSession != ""){
						Intent intent = new Intent();
						intent.putExtra("session", lastLoginSession);
				    	setResult(0,intent);
				    	myFinish();
					}
					
				}
			};
	        // Both fields point at this dialog until `dialog` is reassigned further down in
	        // onCreate.
	        alertDialog=dialog=new ProgressDialog(this);
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        dialog.setTitle("欢迎您回来...");
	        dialog.setMessage("正在自动登录中,请稍等...");
	        dialog.setIndeterminate(false);
	        dialog.setCancelable(false);
	        dialog.setButton("取消", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	lastLoginSession = "";
	            	RemberLogin(lastLoginSession);
	            }
	        });
	        dialog.show();
			// Saving again refreshes lastLoginTime, so each automatic login extends the window by
			// another `expires` seconds.
			RemberLogin(lastLoginSession);
			// The two-second delay leaves the user time to press cancel before the session is
			// returned.
			handler.postDelayed(logined, 2000);
		}
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) dialog.hide();
			}
		};
		
		// After six seconds this hides whatever `dialog` then holds, which is the page-loading
		// dialog, in case the page never reports that it finished.
		handler.postDelayed(runnable, 6000);	
		deviceInit();
		
		webView = (WebView)findViewById(MResource.getIdByName(getApplication(), "id", "webView1"));
		dialog=new ProgressDialog(this);
		dialog.setTitle("请稍候...");
		dialog.setMessage("给力加载中...");
		dialog.setCancelable(true);
		webView.setWebChromeClient(new MyWebChromeClient(){ 
		    @Override
		    public void onCloseWindow(WebView window){
		        super.onCloseWindow(window);
		        myFinish();
		    }
		    
		    @Override
		    public void onProgressChanged(WebView view, int progress) { 
				if (progress == 100){
					 if (dialog.isShowing()) dialog.hide();
					 // Defines the device and campaign values as page JavaScript variables once
					 // loading completes; onReceivedTitle repeats it so pages reached later in the
					 // WebView get them too.
					 webView.loadUrl("javascript:var uuid=('"+uuId+"');var appid=('"+appId+"');var cpsuserid=('"+cpsUserId+"');var puid=('"+puid+"');var radid=('"+radId+"');var rsid=('"+rsId+"');var phonenum='"+phoneNum+"'");
				}
			}
		   	    
			@Override
			public void onReceivedTitle(WebView view,String title){
		    	 webView.loadUrl("javascript:var uuid=('"+uuId+"');var appid=('"+appId+"');var cpsuserid=('"+cpsUserId+"');var puid=('"+puid+"');var radid=('"+radId+"');var rsid=('"+rsId+"');var phonenum='"+phoneNum+"'");
			}
        });
		
		webView.setWebViewClient(new myWebViewClient(){
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view,String url) {
		        // Only https links on the login or pay host stay in the WebView; any other scheme
		        // or host is handed to an external app, and is dropped if no app can open it.
		        // Returning true means the WebView never follows a link by itself.
		        if(url.indexOf("https://") == 0 && pageHosts.contains(Uri.parse(url).getHost())) view.loadUrl(url);
		        else { 
		            Uri uri = Uri.parse(url);   
		            Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
		            try { startActivity(intent); } catch (ActivityNotFoundException e) {}
		        } 
		    	return true;
				 
		    }
		    
		 @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 // Shown for each page load and hidden when loading finishes or progress reaches 100.
			 dialog.show();
	        }
	        
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	if (dialog.isShowing()) dialog.hide();
	        }
		});
		
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        
      //增加Js接口方法
    	webView.addJavascriptInterface(new JsObject(),"android"); 
        dialog.show();
        //加载需要显示的网页
        if (rootPage == "login"){
        	setTitle("星辰账号登录");
        	// If the companion package is installed, its login is opened through a custom scheme
        	// with request code 1, with appURLSchemes inside the encoded qr parameter; the session
        	// comes back in onActivityResult.
        	if (canOpenUrl("com.q1.gf")){
        		String url = "bctxzLogin://m.example?qr=http%3A%2F%2Fm.example%2Flogin.m.aspx%3FappScheme%3D"+appURLSchemes+"%26sid%3Dg";
            	Uri uri = Uri.parse(url);   
  	          	Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
  	          	start(intent, 1);
        	}
        	else{
                loadUrl(LoginUrl);
        	}
        }
        else{
	        setTitle("星辰游戏 充值中心");
	        String alipay = "";
	        // Asks the pay page for the Alipay option only when that app is installed.
	        if(canOpenUrl("com.eg.android.AlipayGphone")){
	            alipay="&alipay=1";
	            setTitle("星辰游戏充值中心");
	        }
	    	// Example: appId 5, serverId 3, userId 42, money 10, actor "A B", Alipay installed
	    	// gives "?gameid=5&serverid=3&userid=42&money=10&actorname=A%20B&alipay=1#page2".
	    	PayUrl += String.format("?gameid=%d&serverid=%d&userid=%d&money=%d&actorname=%s%s#page2",appId,serverId,userId,money,Uri.encode(actorName),alipay);
	        loadUrl(PayUrl);
        }
        
    }

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// With no data intent nothing happens and the activity stays open.
		if(data!=null ){
			// 外部返回sessionID
	        String session = data.getStringExtra("session");
	        // Only the companion login, request code 1, may finish with a session, and an empty
	        // session is ignored.
	        if (requestCode == 1 && session != null && !session.equals("")){
	        	Intent intent = new Intent();
				intent.putExtra("session", session);
		    	setResult(0,intent);
		    	myFinish();
	        }

	        // The pay result is checked whatever the request code; "success", "fail" or "cancel",
	        // in any case, finishes with the raw string, and any other value leaves the activity
	        // open.
	        String str = data.getStringExtra("pay_result");
	        String msg = "";
	        if (str == null) str = "";
	        if(str.equalsIgnoreCase("success")){
	        	msg="支付成功";
	        } else if(str.equalsIgnoreCase("fail")){
	        	msg="支付失败";
	        }else if(str.equalsIgnoreCase("cancel")){
	        	msg="取消"; 
	        } 
	        // msg still holds the literal "" when nothing matched, so this reference comparison
	        // works.
	        if (msg != ""){
	        	Intent intent = new Intent();
				intent.putExtra("pay_result", str);
		    	setResult(0,intent);
		    	myFinish();
	        }
		}
	}
	
	public void loadUrl(String url){
		if(webView != null)  webView.loadUrl(url);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuid = MResource.getIdByName(getApplication(), "menu", "sdkmain");
		// An id of 0 or less skips inflating, so the activity works without a menu resource.
		if (menuid>0) getMenuInflater().inflate(menuid, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == MResource.getIdByName(getApplication(), "id", "action_retry")) {
			webView.reload();
			return true;	
		
		} else if( id == MResource.getIdByName(getApplication(), "id", "action_return")){
		    Intent intent = new Intent();
		    // The caller learns which page, login or pay, the user left.
		    intent.putExtra("back", rootPage);
	    	setResult(0,intent);
		    myFinish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Fills phoneNum and uuId, which are later defined as page variables. A null telephony value
	 * becomes "null" through the string concatenation, so hashCode is never called on null. On a
	 * caught exception uuId keeps its last value.
	 */
	private void deviceInit(){
		try{
	        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	        phoneNum = tm.getLine1Number();
	        String imsi = tm.getSubscriberId();
	        
	        //由设备号、SIM卡序列号和ANDROID_ID组合出设备标识
	        final String tmDevice, tmSerial, androidId;
	        tmDevice = "" + tm.getDeviceId();
	        tmSerial = "" + tm.getSimSerialNumber();
	        androidId = "" + Settings.Secure.getString(getContentResolver(), 
	                              Settings.Secure.ANDROID_ID);
	        // The high 64 bits come from the ANDROID_ID hash and the low 64 bits from the device
	        // id hash shifted up 32 bits, ORed with the SIM serial hash.
	        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	        uuId = deviceUuid.toString(); //数字、字母、-等组成的字符串
	        Log.d("debug", "androidId="+androidId+" uuid="+uuId+" phonenum="+phoneNum+" imsi="+imsi);
		}
		catch(NullPointerException | SecurityException e){
			Log.d("deviceInit", e.getMessage());
		}
	}
	
	public String getIMEI()  
	{  
	    TelephonyManager telephonyManager=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
	    return telephonyManager.getDeviceId();  
	}
	
	private boolean canOpenUrl(String packageName){
		if (isInstalled(SDKMainActivity.this, packageName)){
			Log.v("canOpenUrl", packageName);
			return true;
		}else{
			Log.v("!canOpenUrl", packageName);
			return false;
		}
	}
	
	
	/**
	 * Scans every installed package and compares names ignoring case; false when none matches.
	 */
	private boolean isInstalled(Context context, String packageName){
		PackageManager packageManager = context.getPackageManager();//获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
		for ( int i = 0; i < pinfo.size(); i++ ){
		    if(pinfo.get(i).packageName.equalsIgnoreCase(packageName)){
		    	Log.v("packageFinded", pinfo.get(i).packageName);
		    	return true;
		    }
		}  
		return false;
	}
	
	private void myFinish(){
		// The activity finishes first; the blank page then unloads the web page so it stops
		// running.
		finish();
		// 网页的 JS 接口在后台线程调用,WebView 只能在界面线程使用
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("about:blank");
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes with the "back" extra, as the return menu item does.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent intent = new Intent();
		    intent.putExtra("back", rootPage);
	    	setResult(0,intent);
			myFinish();
        }
		return false;
	}
	
	@SuppressLint("JavascriptInterface")
	final class JsObject{
		@JavascriptInterface 
		@SuppressLint("JavascriptInterface")
	    public int  loginCallback(String session) {
			RemberLogin(session);
			Intent intent = new Intent();
			intent.putExtra("session", session);
			intent.putExtra("code", 1 );
	    	setResult(0,intent);
	    	myFinish();
	    	return 1;
	    }
		@JavascriptInterface
		public int remberUserName(String username){
			return 1;
		}
		@JavascriptInterface 
		public int  uppay(String tn){
	    	UnionpayUtils.pay(SDKMainActivity.this, tn,"00");
	    	return 1;
	    }
		@JavascriptInterface 
		public void  close(){
	    	myFinish();
	    }
	}
}
