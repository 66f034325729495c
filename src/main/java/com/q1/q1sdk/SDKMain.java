/*
 * Static entry points that copy the caller's settings into SDKMainActivity's static fields and
 * start that activity, so every setter must run before Login or Pay, whose onCreate reads the
 * fields. Login and Pay choose the page to show and then launch the activity for a result with
 * request code 1 or 2. The caller's onActivityResult then receives the session, the pay result or
 * the page that was left.
 */
package com.q1.q1sdk;

import android.app.Activity;
import android.content.Intent;

public class SDKMain {
    public static void setScreenOrientation(int _value) {
    	
    	SDKMainActivity.setScreenOrientation(_value);
    }
    
	public static void setAppId(int _value) {
    	SDKMainActivity.setAppId(_value);
    }
    
    public static void setCpsUserId(int _value) {
    	SDKMainActivity.setCpsUserId(_value);
    }
    
    public static void setPuId(int _value) {
    	SDKMainActivity.setPuId(_value);
    }

    public static void setRadId(String _value) {
    	SDKMainActivity.setRadId(_value);
    }
    
    public static void setRsId(String _value) {
    	SDKMainActivity.setRsId(_value);
    }
    
    public static void setExpires(int _value) {
    	SDKMainActivity.setExpires(_value);
    }
    
    public static void setAppURLSchemes(String _value) {
    	SDKMainActivity.setAppURLSchemes(_value);
    }
    
	public static void Login(Activity paramActivity) {  
    	SDKMainActivity.showLogin(true);
		Intent intent = new Intent();  
		intent.setClass(paramActivity, SDKMainActivity.class);
		paramActivity.startActivityForResult(intent,1);  
	} 
    
    /**
     * Starts nothing; it deletes the stored login session so the next Login shows the login page
     * instead of logging in automatically.
     */
    public static void LogOut() {  
		SDKMainActivity.showLogin(false);
	} 
	
	public static void Pay(Activity paramActivity,int ServerID,int UserID,int Money,String ActorName){  
    	SDKMainActivity.showPay(ServerID, UserID, Money, ActorName);
		Intent intent = new Intent();  
		intent.setClass(paramActivity, SDKMainActivity.class);
		paramActivity.startActivityForResult(intent,2);  
	}
	
}
