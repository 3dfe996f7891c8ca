/*
 * Launches other apps through intents to send SMS or email, or to share text and images; most
 * methods return whether an activity was started. The SMS overloads funnel down: a single number
 * becomes a one-element list, the list is joined into an smsto: URI, and the URI overload builds
 * and starts the compose intent. The per-app senders first call checkApkExist on a fixed package
 * and start an intent only when that package is installed. shareImage instead asks the package
 * manager for every image/jpeg ACTION_SEND handler and picks the first one whose package or
 * activity name contains the given service name.
 */
package fentario.mchatcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class SendUtil {

    /**
     * Wraps the number in a list so that the list overload handles the separator choice and the
     * URI building.
     */
    public static boolean SendSms(Activity act, String number, String content, int requestCode)
    {
        List<String> listNumber = new ArrayList<String>();
        listNumber.add(number);
        return SendSms(act, listNumber, content, requestCode);
    }

    public static boolean SendSms(Activity act, List<String> lstNumber, String content, int requestCode)
    {
        StringBuilder strTel = new StringBuilder("smsto:");
        String MiDevice = Build.MANUFACTURER;
        for (String number : lstNumber) {
            // The separator depends only on the manufacturer: HTC, Xiaomi and Coolpad builds get
            // semicolons, and every other device gets commas.
            if(MiDevice.toLowerCase().contains("htc")||
                    MiDevice.toLowerCase().contains("xiaomi")||
                    MiDevice.toLowerCase().contains("coolpad")){
                strTel.append(number).append(";");
            }else{
                strTel.append(number).append(",");
            }
        }
        // Each number is followed by a separator, so the last character is cut. For example, 123
        // and 456 on a comma device build smsto:123,456, and the trailing comma is dropped to give
        // smsto:123,456.
        Uri uri = Uri.parse(strTel.toString().substring(0, strTel.length() -1));
        return SendSms(act, uri, content, requestCode);
    }

    /**
     * Any exception from starting the activity, such as ActivityNotFoundException when no app
     * handles the intent, is printed and reported as false. True only means the activity was
     * started, not that a message was sent.
     */
    public static boolean SendSms(Activity act, Uri uri, String content, int requestCode)
    {
        try{
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
            intent.setData(uri);
            // sms_body and compose_mode are plain string keys that messaging apps read to prefill
            // the text; they are not Intent constants.
            intent.putExtra("sms_body", content);
            intent.putExtra("compose_mode", true);
            // The result comes back to the activity's onActivityResult tagged with requestCode.
            act.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private static void shareImageUri(Activity act, Uri uri, String subject, String content){

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser lets the user pick the target app and is titled with the calling activity's
        // title.
        act.startActivity(Intent.createChooser(shareIntent, act.getTitle()));
    }

    private static void SendEmail(Activity act, String[] tos, String ccs, String subject, String text)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");
        // Each field is attached only when present, so a null or empty recipient list, cc, subject
        // or body adds no extra.
        if (tos != null && tos.length > 0)
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);

        // The single cc string is wrapped in a one-element array because EXTRA_CC is read as a
        // string array.
        if (!Util.isNullOrEmpty(ccs))
            intent.putExtra(android.content.Intent.EXTRA_CC, new String[] { ccs });

        if (!Util.isNullOrEmpty(subject))
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        if (!Util.isNullOrEmpty(text))
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        // The chooser title goes through TSLProxy.trans, so it follows the currently loaded
        // translation.
        act.startActivity(Intent.createChooser(intent, TSLProxy.trans("Choose")));
    }

	public static boolean sendWhatsApp(Context ctx,String message)
	{
		final String WHATSAPP_ORIGINAL_PAKAGEANDROID = "com.whatsapp";
		// The intent is aimed straight at the WhatsApp package; when that package is missing,
		// nothing is started and false is returned.
		boolean exist = checkApkExist(ctx,WHATSAPP_ORIGINAL_PAKAGEANDROID);
		if(exist){
			Intent m = new Intent(Intent.ACTION_SEND);
			m.setPackage(WHATSAPP_ORIGINAL_PAKAGEANDROID);
			m.setType("text/plain");
			if (!Util.isNullOrEmpty(message))
				m.putExtra(android.content.Intent.EXTRA_TEXT, message);
			ctx.startActivity(m);
		}
		return exist;
	}

	private static boolean sendFaceBookImage(Context context,Uri dataUri,String message)
	{
		final String FACEBOOK_ORIGINAL_PAKAGEANDROID = "com.facebook.katana"; //原版
		boolean exist = checkApkExist(context,FACEBOOK_ORIGINAL_PAKAGEANDROID);
		if(exist){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setDataAndType(dataUri, "image/*");
			context.startActivity(intent);
		}
		return exist;
	}

	/**
	 * serviceName is compared with lower-cased package and activity names, so it must itself be
	 * lower case to match. For example, "twitter" matches an activity in com.twitter.android.
	 */
	public static boolean shareImage(Context context,String serviceName, Uri imageUri, String message) {
		boolean isAvailable = false;
		try {
			List<Intent> targetShareIntents = new ArrayList<Intent>();
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			// This intent serves only the query; a fresh intent is built for each candidate below.
			List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
			if (!resInfos.isEmpty()) {
				for (ResolveInfo info : resInfos) {
					shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					if (info.activityInfo.packageName.toLowerCase().contains(serviceName) || info.activityInfo.name.toLowerCase().contains(serviceName)) {
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, message);
						shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
						shareIntent.setPackage(info.activityInfo.packageName);
						targetShareIntents.add(shareIntent);
						isAvailable = true;
						// The loop stops at the first match, so the list holds at most one intent.
						break;
					}
				}
				// The matched intent becomes the chooser's main target, and whatever remains in
				// the list is passed as initial intents.
				Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Select app to share");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] { }));
				context.startActivity(chooserIntent);
				return isAvailable;
			}
		} catch(Exception e) {
			// Any failure during the query or the launch is logged and reported as false.
			MoLog.v("VM", "Exception while sending image on"+serviceName+" "+ e.getMessage());
			isAvailable = false;
		}
		// Also reached when no activity handles image/jpeg, in which case false is returned and
		// nothing is started.
		return isAvailable;
	}

	private static boolean sendTwitterImage(final Context ctx,Uri dataUri,String message)
	{
		final String TWITTER_ORIGINAL_PAKAGEANDROID = "com.twitter.android"; //原版
		boolean exist = checkApkExist(ctx,TWITTER_ORIGINAL_PAKAGEANDROID);
		if(exist){
			Intent m = new Intent(Intent.ACTION_SEND);
			m.setPackage(TWITTER_ORIGINAL_PAKAGEANDROID);
			m.setType("image/*");
			m.putExtra(android.content.Intent.EXTRA_SUBJECT, message);
			m.putExtra(android.content.Intent.EXTRA_TEXT, message);
			m.putExtra(Intent.EXTRA_STREAM, dataUri);
			ctx.startActivity(m);
		}
		return exist;
	}

	private static boolean sendInstagramImage(Context ctx,Uri dataUri,String message)
	{
		final String INSTAGRAM_ORIGINAL_PAKAGEANDROID = "com.instagram.android"; //ins 版本 原生的
		boolean exist = checkApkExist(ctx,INSTAGRAM_ORIGINAL_PAKAGEANDROID);
		if(exist){
			Intent m = new Intent(android.content.Intent.ACTION_SEND);
			m.setPackage(INSTAGRAM_ORIGINAL_PAKAGEANDROID);
			m.setType("image/*");
			m.putExtra(Intent.EXTRA_SUBJECT,message);
			m.putExtra(Intent.EXTRA_TEXT, message);
			m.putExtra(Intent.EXTRA_STREAM, dataUri);
			ctx.startActivity(m);
		}
		return exist;
	}

	/**
	 * Null or empty names return false without a lookup; otherwise NameNotFoundException means the
	 * package is absent. GET_UNINSTALLED_PACKAGES also finds apps that were removed but kept their
	 * data.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return info != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
