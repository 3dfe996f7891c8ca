/*
 * Exposes app methods to script in an Android WebView and forwards each call to the
 * FentarioJavasScriptInterface delegate passed to the constructor. Every method checks the
 * delegate for null first. With no delegate, void calls do nothing, the two boolean queries return
 * false and the five string methods return "". The string methods discard the delegate's result,
 * so the page always receives "". Both setShareContent overloads route through the matching
 * setShowContent, so script can use either name and the call still reaches the delegate's
 * setShareContent.
 */
package fentario.mchatcore.logic.mozatjavascript;

import android.webkit.JavascriptInterface;

import fentario.mchatcore.INeedMyConstructors;

/**
 * javascript 所调用的app的对象
 */
public class FentarioJavasScriptObject implements INeedMyConstructors{
	
	/**
	 * Set once by the constructor and never reassigned; it may be null, in which case every bridge
	 * method below does nothing.
	 */
	private FentarioJavasScriptInterface mWebViewJavasScriptInterface = null;
	
	public FentarioJavasScriptObject(FentarioJavasScriptInterface iFentarioJavasScriptInterface) {
		mWebViewJavasScriptInterface = iFentarioJavasScriptInterface;
	}

	@JavascriptInterface
	public String pinchanged(String initString) {	
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.pinchanged(initString);
		}
		// The delegate's returned string is ignored, so the page gets "" whatever the delegate
		// produced.
		return "";
	}
	
	@JavascriptInterface
	public String ontokenexpired(String initString) {	
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.ontokenexpired(initString);
		}
		return "";
	}
	
	@JavascriptInterface
	public String openwhatsapp(String initString) {	
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.openwhatsapp(initString);
		}
		return "";
	}
	
	@JavascriptInterface
	public String mozatinvite(String initString) {	
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.mozatinvite(initString);
		}
		return "";
	}		
	
	@JavascriptInterface
	public String mozatalert(String initString) {	
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.mozatalert(initString);
		}
		return "";
	}	
	
	@JavascriptInterface
	public void tokenExpired() {	
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.tokenExpired();
		}
	}

	@JavascriptInterface
	public void alert(String initString) {	
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.alert(initString);
		}
	}
	
	/**
	 * With no delegate this returns false, so the page cannot tell "not installed" from "no
	 * delegate".
	 */
	@JavascriptInterface
	public boolean checkInstall(String packageName) {
		if (mWebViewJavasScriptInterface != null) {
			return mWebViewJavasScriptInterface.checkInstall(packageName);
		}
		return false;
	}
	
	@JavascriptInterface
	public void invokeStore(String packageName, String referrer) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.invokeStore(packageName, referrer);
		}		
	}

	@JavascriptInterface
	public void invokeApp(String packageName, String className, String action, String takedata, String data) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.invokeApp(packageName, className, action, takedata, data);
		}		
	}

	@JavascriptInterface
	public void invokeBrowser(String url) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.invokeBrowser(url);
		}
	}


	@JavascriptInterface
	public void invokeBrowser(String url, String data) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.invokeBrowser(url, data);
		}
	}


	@JavascriptInterface
	public void openPage(String openPageInfo, String appId, String pageId) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.openPage(openPageInfo, appId, pageId);
		}
	}
	
	@JavascriptInterface
	public void openPage(String openPageInfo, String appId) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.openPage(openPageInfo, appId);
		}
	}

	@JavascriptInterface
	public void sendTextMsg(String message, String userId, String roomId) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.sendTextMsg(message, userId, roomId);
		}
	}
	
	/**
	 * The parameter named forceRefresh here arrives as the interface's focusRefresh. This method
	 * returns nothing to the page and only forwards callbackName, so any result has to come back
	 * through the delegate.
	 */
	@JavascriptInterface
	public void getToken(boolean forceRefresh, String callbackName) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.getToken(forceRefresh, callbackName);
		}		
	}

	/**
	 * Like getToken, this returns nothing to the page and only hands callbackName to the delegate.
	 */
	@JavascriptInterface
	public void getSimCardInfo(String callbackName) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.getSimCardInfo(callbackName);
		}		
	}
	
	/**
	 * With no delegate this returns false, the same value the page would see for a disconnected
	 * network.
	 */
	@JavascriptInterface
	public boolean isNetworkConnected() {
		if (mWebViewJavasScriptInterface != null) {
			return mWebViewJavasScriptInterface.isNetworkConnected();
		}	
		return false;
	}

	@JavascriptInterface
	public void onPageReady() {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.onPageReady();
		}	
	}

	/**
	 * This is the only path by which three-argument share content reaches the delegate;
	 * setShareContent below calls it.
	 */
	@JavascriptInterface
	public void setShowContent(String title, String desc, String link) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.setShareContent(title, desc, link);
		}					
	}

	@JavascriptInterface
	public void setShowContent(String title, String desc, String link, String diaplayPhoto, String shareType) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.setShareContent(title, desc, link, diaplayPhoto, shareType);
		}					
	}

	/**
	 * Alias that lets script use setShareContent; it shares the null check and the forwarding of
	 * setShowContent.
	 */
	@JavascriptInterface
	public void setShareContent(String title, String desc, String link) {
		setShowContent(title, desc, link);
	}

	@JavascriptInterface
	public void setShareContent(String title, String desc, String link, String diaplayPhoto, String shareType) {
		setShowContent(title, desc, link, diaplayPhoto, shareType);
	}

	@JavascriptInterface
	public void shareToSNS(String sns, String title, String desc, String link) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.shareToSNS(sns, title, desc, link);
		}				
	}
	
	@JavascriptInterface
	public void shareToSNS(String sns, String title, String desc, String link, String diaplayPhoto, String shareType) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.shareToSNS(sns, title, desc, link, diaplayPhoto, shareType);
		}				
	}

	@JavascriptInterface
	public void showShareMenuFromWeb() {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.showShareMenuFromWeb();
		}			
	}	

	/**
	 * The parameter named isHorizontal here arrives as the interface's isSetLandscape.
	 */
	@JavascriptInterface
	public void setScreenOrientaionLandscape(boolean isHorizontal) {
		if (mWebViewJavasScriptInterface != null) {
			mWebViewJavasScriptInterface.setScreenOrientaionLandscape(isHorizontal);
		}			
	}	
}
