/*
 * Adapts the framework's user-plugin interface to the TSSDK singleton. Building the plugin
 * initializes TSSDK. Login, logout, account binding, SKU lookup, activity results, key events and
 * most lifecycle calls are each forwarded to the matching TSSDK method. The role, logging,
 * onCreate, onSaveInstanceState and googlePay hooks have empty bodies, so those calls reach no SDK
 * code. This class holds no state of its own; all of it lives in the TSSDK instance.
 */
package com.ts.game.ts.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ts.game.ts.TSSDK;
import com.ts.proxy.framework.plugin.IUserPlugin;

public class TsUser implements IUserPlugin {

	/**
	 * TSSDK is initialized in the constructor, so it is already initialized before any of this
	 * plugin's methods, including attachBaseContext and applicationOnCreate, can be called.
	 */
	public TsUser(Context activity) {
		super();
		TSSDK.getInstance().init();
	}

	@Override
	public void attachBaseContext(Context paramContext) {
		TSSDK.getInstance().attachBaseContext(paramContext);
	}

	@Override
	public void applicationOnCreate(Context paramContext) {
		TSSDK.getInstance().applicationOnCreate(paramContext);
	}

	@Override
	public void initChannelSDK(){
		TSSDK.getInstance().initChannelSDK();
	}

	@Override
	public void login() {
		TSSDK.getInstance().login();
	};

	@Override
	public void logout() {
		TSSDK.getInstance().logout();
	};

	@Override
	public void createRole() {
	}

	@Override
	public void enterGame() {
	}

	@Override
	public void roleUpLevel() {
	}

	@Override
	public void splashLog() {

	}

	@Override
	public void getPermissonLog() {

	}

	@Override
	public void checkGameUpdateLog() {

	}

	@Override
	public void loadGameResLog() {

	}

	@Override
	public void gameServicesLog() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		TSSDK.getInstance().onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
	}

	@Override
	public void onStart(){
  		TSSDK.getInstance().onStart();
	}

	@Override
	public void onPause(){
  		TSSDK.getInstance().onPause();
	}

	@Override
	public void onResume(){
  		TSSDK.getInstance().onResume();
	}

	@Override
	public void onNewIntent(Intent newIntent){
  		TSSDK.getInstance().onNewIntent(newIntent);
	}

	@Override
	public void onStop(){
  		TSSDK.getInstance().onStop();
	}

	@Override
	public void onDestroy(){
  		TSSDK.getInstance().onDestroy();
	}

	@Override
	public void onRestart(){
  		TSSDK.getInstance().onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
  		// The TSSDK result is returned unchanged, so the SDK alone decides whether the key event
  		// counts as handled.
  		return TSSDK.getInstance().onKeyDown(keyCode,event);

	}

	@Override
	public void onSaveInstanceState(Bundle outState){

	}

	@Override
	public void googlePay(Activity act, String strInfo){

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
  		TSSDK.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void goodsIdGetSkuDetail(String goodsId){
  		TSSDK.getInstance().goodsIdGetSkuDetail(goodsId);
	}

	@Override
	public void goBingPhone(){
  		// The interface names goBingPhone and goBingEmail map onto TSSDK's bindPhone and
  		// bindEmail.
  		TSSDK.getInstance().bindPhone();
	}

	@Override
	public void goBingEmail(){
  		TSSDK.getInstance().bindEmail();
	}
}
