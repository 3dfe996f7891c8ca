/*
 * A TextView that makes links in its text open through app-specific handling and makes each
 * occurrence of the configured hot-events title clickable. resetSpanText rebuilds the text: it
 * removes every span, puts a JayceSpan where each URLSpan was, and adds a ShabikSpan over each
 * match of the title. Taps reach these spans through the shared MoLinkMovementMethod. Any span
 * click is ignored while mIsPerfectLongClickStatus is set, and onTouchEvent clears that flag at
 * the start of each gesture. getTextThumbnailUrl reads only JayceSpans, so it gives a result only
 * after resetSpanText has run.
 */
package fentario.mchatcore.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.activity.HotEventsActivity;
import fentario.mchatcore.ui.activity.MyMemberShipActivity;
import fentario.mchatcore.util.URLCombineUtil;
import fentario.mchatcore.util.Util;

public class MoLinkTextView extends TextView {
	/**
	 * While true, both span click handlers return without doing anything. onTouchEvent clears it
	 * on each ACTION_DOWN, so something else must set it during a long-press for it to block the
	 * click that ends that gesture.
	 */
	public boolean mIsPerfectLongClickStatus = false;
	
	public MoLinkTextView(Context context) {
		this(context, null);
		this.initUI();
	}
	
	public MoLinkTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.initUI();
	}
	
	public MoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    this.initUI();
    }
	
	private void initUI()
	{
		// The LinkMovementMethod passes taps on ClickableSpans to their onClick, which is how
		// JayceSpan and ShabikSpan receive clicks.
		setMovementMethod(MoLinkMovementMethod.getInstance());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// If layout throws ArrayIndexOutOfBoundsException, the text is replaced by its plain
		// String form, which drops every span and so turns off all link handling, and then
		// measurement runs once more. A second failure is not caught.
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch(ArrayIndexOutOfBoundsException e) {
			this.setText(this.getText().toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

    @Override
    public void setGravity(int gravity) {
        // Uses the same fallback as onMeasure: the spans are dropped and the gravity change is
        // retried once.
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.setText(this.getText().toString());
            super.setGravity(gravity);
        }
    }
    
    @Override
    public void setText(CharSequence text, BufferType type) {
    	// On failure the text is set again as a plain String, so the retry carries no spans.
    	try {
    		super.setText(text, type);
		} catch (ArrayIndexOutOfBoundsException e) {
			this.setText(text.toString());
		}
    }

	private static class MoLinkMovementMethod extends LinkMovementMethod
	{
		/**
		 * A single instance is created on first use and shared by every MoLinkTextView.
		 */
		static MoLinkMovementMethod gInstance;

		public static MoLinkMovementMethod getInstance() {
			if(gInstance == null){
				gInstance = new MoLinkMovementMethod();
			}
			return gInstance;
		}
	}

	/**
	 * Stands in for a URLSpan and holds its URL string. getTextThumbnailUrl also reads this
	 * string.
	 */
	private class JayceSpan extends ClickableSpan
	{
		private String mSpan;

		JayceSpan(String url) {
			mSpan = url;
		}

		@Override
		public void onClick(View widget) {
			// The cast relies on these spans being attached only to a MoLinkTextView's text, which
			// resetSpanText ensures.
			if (((MoLinkTextView)widget).mIsPerfectLongClickStatus)
				return;

			final Uri uri = Uri.parse(mSpan);
			final Context context = widget.getContext();

			// When the rings page is enabled and the URL equals the configured redirect URL,
			// ignoring case, the click is logged and the in-app rings view opens instead of an
			// external viewer.
			if (SystemConfigManager.getIns().getConfigPublicGroupObject().isShowRingsPage()) {
				if (!Util.isNullOrEmpty(SystemConfigManager.getIns().getConfigPublicGroupObject().getChatRingsRedirectUrl()) && uri.toString().equalsIgnoreCase(SystemConfigManager.getIns().getConfigPublicGroupObject().getChatRingsRedirectUrl())) {
					StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_JUMP_RINGS_GO));
					MyMemberShipActivity.startRingsWebView(context);
					return;
				}
			}

			// Only http and https links can be held back by the data reminder. Other schemes, such
			// as mailto or tel, go straight to ACTION_VIEW.
			if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
				// With data-free mode on and the reminder not dismissed, the browser opens only
				// after the reminder handler reports MSG_ON_DATA_USER_IGNORE_OK.
				if (Configs.isMyDataFree() && !SharedPreferencesFactory.getDataUsageReminderIgnore(context, false)) {
					URLCombineUtil.dataUserageReminder(context, new ITaskHandler(){
						@Override
						public void handlerTask(int taskId, int arg1, int arg2, Object obj) {
							// If the reminder handler reports any other task id, no page is
							// opened.
							if(taskId == URLCombineUtil.MSG_ON_DATA_USER_IGNORE_OK) {
								final Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(uri);
								context.startActivity(intent);
							}
						}});
				} else {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					context.startActivity(intent);
				}
			} else {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				context.startActivity(intent);
			}

		}
	}

	/**
	 * Marks an occurrence of the hot-events title. The click only acts if the configured title
	 * still equals the stored text when the click happens, so a title that has since changed does
	 * nothing.
	 */
	private class ShabikSpan extends ClickableSpan
	{
		private String mSpan;

		ShabikSpan(String url) {
			mSpan = url;
		}

		@Override
		public void onClick(View widget) {
			if (((MoLinkTextView)widget).mIsPerfectLongClickStatus)
				return;

			final Context context = widget.getContext();

			String hotEventsTitle = SystemConfigManager.getIns().getConfigHotEventsObject().getTitle();

			if (!Util.isNullOrEmpty(hotEventsTitle) && hotEventsTitle.equals(mSpan)) {
				context.startActivity(new Intent(CoreApp.getInst(), HotEventsActivity.class));

				// Logs 1 if the "new" flag was set and 0 if not, then clears the flag, so later
				// clicks log 0.
				int isNew = (SystemConfigManager.getIns().getConfigHotEventsObjectIsShowNew() ? 1 : 0);
				StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_HOT_EVENT).putParam("isnew", isNew));
				SystemConfigManager.getIns().setConfigHotEventsObjectNoNew();
			}
		}
	}

	public CharSequence resetSpanText() {
		CharSequence text = this.getText();
		if(text instanceof Spannable){
		    int end = text.length();
		    Spannable sp = (Spannable) this.getText();
		    URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
		    SpannableStringBuilder spNew = new SpannableStringBuilder(text);
		    spNew.clearSpans();
		    for(URLSpan e : spans) {
		        // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right at a span's end become part
		        // of that span.
		        spNew.setSpan(new JayceSpan(e.getURL()), sp.getSpanStart(e), sp.getSpanEnd(e), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		    }

		    String hotEventsTitle = SystemConfigManager.getIns().getConfigHotEventsObject().getTitle();
		    if (!Util.isNullOrEmpty(hotEventsTitle)) {
		    	int position = text.toString().indexOf(hotEventsTitle, 0);
			    while(position >= 0) {
			    	spNew.setSpan(new ShabikSpan(hotEventsTitle), position, position + hotEventsTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			    	// The search resumes after the end of the previous match, so overlapping
			    	// matches are skipped. With the title "aa", the text "aaa" gets only 0 to 2.
			    	position = text.toString().indexOf(hotEventsTitle, position + hotEventsTitle.length());
			    }
		    }

		    // This goes through the overridden setText, so a layout failure here still falls back
		    // to plain text.
		    this.setText(spNew);
		    return spNew;
		}
		return text;
	}

	/**
	 * Returns the first non-empty thumbnail in getSpans order, or "" when no span gives one or the
	 * text has no spans.
	 */
	public String getTextThumbnailUrl() {
		CharSequence text = this.getText();
		if(text instanceof Spannable){
		    int end = text.length();
		    JayceSpan[] spans = ((Spannable) this.getText()).getSpans(0, end, JayceSpan.class);

		    for(JayceSpan e : spans) {
		    	String thumb = URLCombineUtil.getYoutubeThumbnail(e.mSpan);
		    	if(!Util.isNullOrEmpty(thumb))
		    		return thumb;
		    }
		}
		return "";
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN)
			mIsPerfectLongClickStatus = false;

		return super.onTouchEvent(event);
	}

	/**
	 * Always returns false, so parents that check hasFocusable, such as list rows deciding whether
	 * to handle their own clicks, treat this view as having no focusable content.
	 */
	@Override
	public boolean hasFocusable() {
		return false;
	}

}
