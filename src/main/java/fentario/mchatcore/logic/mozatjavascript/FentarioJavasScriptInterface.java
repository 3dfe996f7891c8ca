package fentario.mchatcore.logic.mozatjavascript;

public interface FentarioJavasScriptInterface {
	
	/**
	 * communicate with H5 (type "pinchanged")
	 * @param initString
	 */
	public String pinchanged(String initString);

	/**
	 * communicate with H5 (type "ontokenexpired")
	 * @param initString
	 */
	public String ontokenexpired(String initString);

	/**
	 * communicate with H5 (type "openwhatsapp")
	 * @param initString
	 */
	public String openwhatsapp(String initString);

	/**
	 * communicate with H5 (type "mozatinvite")
	 * @param initString
	 */
	public String mozatinvite(String initString);

	/**
	 * communicate with H5 (type "mozatalert")
	 * @param initString
	 */
	public String mozatalert(String initString);
	
	/**
	 * jsInvoker tokenExpired();
	 */
	public void tokenExpired();
	
	/**
	 * jsInvoker alert(message);
	 * @param message
	 */
	public void alert(String message);
	

	/**
	 * jsInvoker checkInstall(packageInfo);
	 * @param packageInfo
	 */
	public boolean checkInstall(String packageInfo);
	
	/**
	 * jsInvoker invoke store
	 * @param packageName
	 * @param referrer
	 */
	public void invokeStore(String packageName, String referrer);

	/**
	 * jsInvoker invoke app
	 * @param packageName
	 * @param className
	 * @param action
	 * @param takedata
	 */
	public void invokeApp(String packageName, String className, String action, String takedata, String data);

	/**
	 * jsInvoker invoke broswer
	 * @param url
	 */
	public void invokeBrowser(String url);

	/**
	 * jsInvoker invoke broswer
	 * @param url
	 */
	public void invokeBrowser(String url, String data);
	
	/**
	 * jsInvoker open page
	 * @param openPageInfo
	 */
	public void openPage(String openPageInfo, String appId, String pageId);
	
	/**
	 * jsInvoker open page
	 * @param openPageInfo
	 */
	public void openPage(String openPageInfo, String appId);

	/**
	 * jsInvoker send msg
	 * @param message
	 */
	public void sendTextMsg(String message, String userId, String roomId);
	
	/**
	 * jsInvoker get cloud token
	 */
	public void getToken(boolean focusRefresh, String callbackName);

	/**
	 * jsInvoker get simcard info
	 * 
	 */
	public void getSimCardInfo(String callbackName);
	
	
	/**
	 * jsInvoker isNetworkConnected
	 *
	 */
	public boolean isNetworkConnected();

	/**
	 * jsInvoker onPageReady
	 *
	 */
	public void onPageReady();

	/**
	 * jsInvoker setShareContent
	 */
	public void setShareContent(String title, String desc, String link);

	/**
	 * jsInvoker setShareContent
	 */
	public void setShareContent(String title, String desc, String link, String diaplayPhoto, String shareType);
	
	/**
	 * jsInvoker shareToSNS
	 * @param sns
	 */
	public void shareToSNS(String sns, String title, String desc, String link);

	/**
	 * jsInvoker shareToSNS
	 * @param sns
	 */
	public void shareToSNS(String sns, String title, String desc, String link, String diaplayPhoto, String shareType);

	/**
	 * jsInvoker showShareMenuFromWeb
	 */
	public void showShareMenuFromWeb();	

	/**
	 * jsInvoker setScreenOrientaionLandscape
	 */
	public void setScreenOrientaionLandscape(boolean isSetLandscape);
}
