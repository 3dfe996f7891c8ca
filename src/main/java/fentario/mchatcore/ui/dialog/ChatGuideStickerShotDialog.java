/*
 * Runs a step-by-step overlay tutorial on top of a chat screen. Through the listener it types a
 * greeting into the input box, points a hand at the smiley button, then points at a sticker face,
 * and ends by asking the host to send the sticker shout. Progress is held in mCurrentStep, and
 * nextStep dispatches on it. The step is advanced by delayed KTask messages routed through
 * handlerTask, by animation-end callbacks and by taps on the overlays. The host sets the sticker,
 * the rects and the listener before the first nextStep, and can bracket interruptions with pause
 * and resume.
 */
package fentario.mchatcore.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.StickerObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.TSLProxy;

public class ChatGuideStickerShotDialog extends Dialog implements OnClickListener, AnimationListener, ITaskHandler {

    /**
     * Replaced by the translated greeting in the constructor; typing stops once mInputLength
     * reaches its length.
     */
    private String HELLO_DEJA = "Hello, Deja!";

    /**
     * Message ids posted with KTask and routed back through handlerTask.
     */
    private static final int MSG_WHAT_GUIDE_START = 2000;
    private static final int MSG_WHAT_INPUT_TEXT = 2001;
    private static final int MSG_WHAT_SHOW_DEJA_FACE = 2002;
    private static final int MSG_WHAT_DO_RESUME = 2003;
    /**
     * Steps run in this numeric order, and each caller increments mCurrentStep before calling
     * nextStep.
     */
    private static final int STEP_START = 1;
    private static final int STEP_PREPARE_CLICK_EMOJI = 2;
    private static final int STEP_WAIT_CLICK_EMOJI = 3;
    private static final int STEP_PREPARE_DEJA_FACE = 4;
    private static final int STEP_CLICK_DEJA_FACE = 5;
    private static final int STEP_WAIT_CLICK_DEJA_FACE = 6;
    private static final int STEP_END = 7;
    
    /**
     * Milliseconds between typed characters, so an N-character greeting takes N×100 ms after the
     * first one-second delay.
     */
    private static final long INPUT_TEXT_INTERVAL = 100;
    
    /**
     * Outset in pixels around the smiley overlay: 7dp, so 14px at density 2.
     */
    private int mSmileyButtonOffSize = (int) (7 * Configs.GetScreenDensity());
    
    private GuideEventListener mGuideEventListener;
    
    private Animation mAniSmileyButtonHandIn;
    private Animation mAniSmileyButtonHandOut;
    private Animation mAniTopHintIn;
    private Animation mAniTopHintOut;
    private Animation mAniTopHintIn2;
    private Animation mAniTopHintOut2;
    private Animation mAniDejaFaceHandIn;
    private Animation mAniDejaFaceHandOut;
    private View mRootView;
    private TextView mTopHint;
    private TextView mEditTextOverlay;
    private ImageView mSmileyButtonOverlay;
    private ImageView mSmileyButtonHand;
    private ImageView mDejaFaceOverlay;
    private ImageView mDejaFaceHand;
    
    private int mCurrentStep = STEP_START;
    /**
     * Number of greeting characters already sent to the listener; it is kept across pause and
     * resume, so typing continues where it stopped.
     */
    private int mInputLength;
    
    private StickerObject mSticker;
    
    KTask mInputTextTask = null;
    
    /**
     * Set only by pause, and only when an input task was pending; resume does nothing unless it is
     * set.
     */
    private boolean mIsNeedResume = false;
    
    /**
     * Full-screen, non-cancelable dialog whose root view stays hidden until a step shows it.
     */
    @SuppressLint("InflateParams")
	public ChatGuideStickerShotDialog(Context context) {
        super(context, R.style.full_transparent_dialog);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRootView = getLayoutInflater().inflate(R.layout.pg_chat_guide_sticker_shot_dialog, null);
        addContentView(mRootView, layoutParams);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        // Must come before initUI, which copies this text into the edit-text overlay.
        HELLO_DEJA = TSLProxy.trans("Hello, Shabik team!");
        initUI();
    }
    
    private void initUI() {
        TextView skip = (TextView)findViewById(R.id.skip);
        skip.setOnClickListener(this);
        skip.setText(TSLProxy.trans("Skip"));
        skip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        mTopHint = (TextView)findViewById(R.id.top_hint_text);
        mTopHint.setText(TSLProxy.trans("Choose a sticker to send with your message"));
        
        mEditTextOverlay = (TextView)findViewById(R.id.edit_text_overlay);
        mEditTextOverlay.setText(HELLO_DEJA);
        
        mSmileyButtonOverlay = (ImageView)findViewById(R.id.smiley_button_overlay);
        mSmileyButtonHand = (ImageView)findViewById(R.id.smiley_button_hand);
        
        mDejaFaceOverlay = (ImageView) findViewById(R.id.deja_face_overlay);
        mDejaFaceHand = (ImageView) findViewById(R.id.deja_face_hand);
        // During the typing phase only the empty window is up; startClickEmojiStep or showDejaFace
        // make the root visible.
        mRootView.setVisibility(View.GONE);
    }
    
    public void setSticker(StickerObject sticker) {
		this.mSticker = sticker;
	}

    /**
     * Places the overlays over the given rects; statusBarHeight is subtracted from their top.
     */
    public void setRect(Rect editTextRect, Rect smilyButtonRect, Rect dejaFaceRect, int statusBarHeight) {
        // Example at density 2 with status bar 50: an edit rect with top 300 puts the overlay's
        // top margin at 300−50−8 = 242, and its minimum width equals the rect width.
        if (editTextRect != null) {
            mEditTextOverlay.setMinimumWidth(editTextRect.right - editTextRect.left);
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mEditTextOverlay.getLayoutParams();
            layoutParams.leftMargin = editTextRect.left;
            layoutParams.topMargin = (int) (editTextRect.top - statusBarHeight - 4* Configs.GetScreenDensity());
            mEditTextOverlay.setLayoutParams(layoutParams);
        }
        if (smilyButtonRect != null) {
            // Example at density 2 with rect left 600 and top 1700: the overlay sits at (586,
            // 1636) and the hand at (570, 1556), i.e. 15dp left of and 47dp above the button.
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mSmileyButtonOverlay.getLayoutParams();
            layoutParams.leftMargin = smilyButtonRect.left - mSmileyButtonOffSize;
            layoutParams.topMargin = smilyButtonRect.top - statusBarHeight - mSmileyButtonOffSize;
            mSmileyButtonOverlay.setLayoutParams(layoutParams);
            
            layoutParams = (android.widget.RelativeLayout.LayoutParams) mSmileyButtonHand.getLayoutParams();
            layoutParams.leftMargin = (int) (smilyButtonRect.left - 15*Configs.GetScreenDensity());
            layoutParams.topMargin = (int) (smilyButtonRect.top - statusBarHeight - 47*Configs.GetScreenDensity());
            mSmileyButtonHand.setLayoutParams(layoutParams);
        }
        if (dejaFaceRect != null) {
            // The face overlay is a square of the rect's height, centred on wide rects. For
            // example, width 200 and height 160 give a 40px excess, so at density 2 with left 100
            // the left margin is 100+20−12 = 108.
            int height = dejaFaceRect.bottom - dejaFaceRect.top;
            int width = dejaFaceRect.right - dejaFaceRect.left;
            int widthOffside = (width > height) ? (width - height) : 0;
            
            mDejaFaceOverlay.setMinimumWidth(height);
            mDejaFaceOverlay.setMaxWidth(height);
            mDejaFaceOverlay.setMinimumHeight(height);
            mDejaFaceOverlay.setMaxHeight(height);

            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mDejaFaceOverlay.getLayoutParams();
            layoutParams.leftMargin = (int) (dejaFaceRect.left + (widthOffside >> 1) - 6*Configs.GetScreenDensity());
            layoutParams.topMargin = dejaFaceRect.top - statusBarHeight;
            layoutParams.width = height;
            layoutParams.height = height;
            mDejaFaceOverlay.setLayoutParams(layoutParams);
            
            layoutParams = (android.widget.RelativeLayout.LayoutParams) mDejaFaceHand.getLayoutParams();
            layoutParams.leftMargin = dejaFaceRect.left;
            // Raises the hand by its measured height so its bottom overlaps the face by 15dp.
            layoutParams.topMargin = (int) (dejaFaceRect.top - statusBarHeight - mDejaFaceHand.getMeasuredHeight() + 15*Configs.GetScreenDensity());
            mDejaFaceHand.setLayoutParams(layoutParams);
        }

        mRootView.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Skip is reported only when a listener is set. Each overlay tap moves the step up by one:
        // the smiley tap goes from 3 to 4 and the face tap from 6 to 7.
        int id = v.getId();
        if (id == R.id.skip) {
            if (mGuideEventListener != null) {
                mGuideEventListener.onSkip();
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_STICKER_SHOUT_GUIDE_SKIP).putParam("p", 1));
            }
        } else if (id == R.id.smiley_button_overlay) {
            mCurrentStep++;
            nextStep();
        } else if (id == R.id.deja_face_overlay) {
            mCurrentStep++;
            nextStep();
        }
    }
    
    public void setGuideEventListener(GuideEventListener guideEventListener) {
        this.mGuideEventListener = guideEventListener;
    }
    
    /**
     * Step 6 does nothing here, because the face hand's animation end has already moved to it and
     * the guide now waits for a tap.
     */
    public void nextStep() {
        switch (mCurrentStep) {
        case STEP_START:
            // Drops any earlier input task before posting a new one, so two typing chains don't
            // run together.
            if ((mInputTextTask != null)) {
                mInputTextTask.RemoveFromUI();
                mInputTextTask = null;
            }
            
            mInputTextTask = new KTask(this, MSG_WHAT_GUIDE_START);
            mInputTextTask.PostToUI(null, 1000);
            break;
        case STEP_PREPARE_CLICK_EMOJI:
            startClickEmojiStep();
            break;
        case STEP_WAIT_CLICK_EMOJI:
            // The listener is attached only after the hand animation, so taps on the overlay
            // before that do nothing.
            mSmileyButtonOverlay.setOnClickListener(this);
            break;
        case STEP_PREPARE_DEJA_FACE:
            prepareDejaFace();
            break;
        case STEP_CLICK_DEJA_FACE:
            // Shows the face one second after callShowDejaFace asked for the smiley panel.
            new KTask(this, MSG_WHAT_SHOW_DEJA_FACE).PostToUI(null, 1000);
            break;
        case STEP_WAIT_CLICK_DEJA_FACE:
        	
            break;
        case STEP_END:
            mTopHint.startAnimation(mAniTopHintOut2);
            mDejaFaceHand.startAnimation(mAniDejaFaceHandOut);
            
            // The end of this animation hides the overlay and calls sendDejaShoutAndEnd.
            mAniTopHintOut2.setAnimationListener(this);
            break;
        default:
            break;
        }
    }
    
    /**
     * Needs setSticker to have been called, since mSticker is used without a null check.
     */
    private void showDejaFace() {
        mRootView.setVisibility(View.VISIBLE);
        getWindow().setBackgroundDrawableResource(R.drawable.drawable_chat_guide_bg_drawable);
        
        ImageLoaderProxy.TUrlType utt;
        // Stickers from a default set load from assets; all others load from their network URL.
        if (StickerDefaultManager.getIns().isDefault(mSticker.getSetId())) {
        	utt = ImageLoaderProxy.TUrlType.EAssets;
        } else {
        	utt = ImageLoaderProxy.TUrlType.ENetUrl;
        }
        ImageLoaderProxy.getInstance().displayImage(utt, mSticker.getThumbDisplayURL(), mDejaFaceOverlay);
        mDejaFaceOverlay.setVisibility(View.VISIBLE);
        mTopHint.setText(TSLProxy.trans("Tap to send a Shabik Shout"));
        
        // The face hand reuses the smiley hand's in and out animations.
        mAniDejaFaceHandIn = AnimationUtils.loadAnimation(getContext(), R.anim.guide_smiley_button_hand_in);
        mAniDejaFaceHandOut = AnimationUtils.loadAnimation(getContext(), R.anim.guide_smiley_button_hand_out);
        
        mAniTopHintIn2 = AnimationUtils.loadAnimation(getContext(), R.anim.guide_top_hint_in);
        mAniTopHintOut2 = AnimationUtils.loadAnimation(getContext(), R.anim.guide_top_hint_out);
        
        mAniDejaFaceHandIn.setAnimationListener(this);
        mAniTopHintIn2.setAnimationListener(this);
        
        mTopHint.startAnimation(mAniTopHintIn2);
        mDejaFaceHand.startAnimation(mAniDejaFaceHandIn);
        
        StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_STICKER_SHOUT_GUIDE).putParam("p", 1).putParam("w", 1));
    }
    
    /**
     * Fades out the hint and the hand; the end of mAniTopHintOut leads to callShowDejaFace.
     */
    private void prepareDejaFace() {
        mEditTextOverlay.setVisibility(View.INVISIBLE);
        mSmileyButtonOverlay.setVisibility(View.INVISIBLE);
        getWindow().setBackgroundDrawableResource(R.drawable.drawable_transparent_drawable);

        // Clears the shake animation left on the hand before starting its out animation.
        mSmileyButtonHand.setAnimation(null);
        
        mAniTopHintOut.setAnimationListener(this);

        mTopHint.startAnimation(mAniTopHintOut);
        mSmileyButtonHand.startAnimation(mAniSmileyButtonHandOut);
    }
    
    /**
     * Also reached again from doResume, so in-animations from an earlier run are cancelled before
     * new ones are loaded.
     */
    private void startClickEmojiStep() {
        getWindow().setBackgroundDrawableResource(R.drawable.drawable_chat_guide_bg_drawable);
        
        mRootView.setVisibility(View.VISIBLE);

        if (mAniSmileyButtonHandIn != null) {
            mAniSmileyButtonHandIn.cancel();
            mSmileyButtonHand.clearAnimation();
        }
        if (mAniTopHintIn != null) {
            mAniTopHintIn.cancel();
            mTopHint.clearAnimation();
        }
        mAniSmileyButtonHandIn = AnimationUtils.loadAnimation(getContext(), R.anim.guide_smiley_button_hand_in);
        mAniSmileyButtonHandOut = AnimationUtils.loadAnimation(getContext(), R.anim.guide_smiley_button_hand_out);
        
        mAniTopHintIn = AnimationUtils.loadAnimation(getContext(), R.anim.guide_top_hint_in);
        mAniTopHintOut = AnimationUtils.loadAnimation(getContext(), R.anim.guide_top_hint_out);

        mAniSmileyButtonHandIn.setAnimationListener(this);
        mSmileyButtonHand.startAnimation(mAniSmileyButtonHandIn);

        mAniTopHintIn.setAnimationListener(this);
        mTopHint.startAnimation(mAniTopHintIn);
    }
    
    private void showKeyboardAndStartInputText() {
        // The listener must be set, since it is called without a null check.
        mGuideEventListener.showKeyboard();
        
        if (mInputTextTask != null) {
            mInputTextTask.RemoveFromUI();
            mInputTextTask = null;
        }
        mInputTextTask = new KTask(this, MSG_WHAT_INPUT_TEXT);
        mInputTextTask.PostToUI(null, 1000);
    }
    
    /**
     * Sends one more prefix per tick. For example, with "Hi!" it sends "H", "Hi" and "Hi!"; on the
     * fourth tick the length matches, so the step goes from 1 to 2 and the emoji step starts.
     */
    private void inputText() {
        if (mInputLength == HELLO_DEJA.length()) {
            mCurrentStep++;
            if ((mInputTextTask != null)) {
                mInputTextTask.RemoveFromUI();
                mInputTextTask = null;
            }
            nextStep();
        } else {
            mGuideEventListener.inputText(HELLO_DEJA.substring(0, ++mInputLength));
            
            if (mInputTextTask != null) {
                mInputTextTask.RemoveFromUI();
                mInputTextTask = null;
            }
            mInputTextTask = new KTask(this, MSG_WHAT_INPUT_TEXT);
            mInputTextTask.PostToUI(null, INPUT_TEXT_INTERVAL);
        }
    }
    
    /**
     * Each view is made visible only as its in-animation starts, so it does not flash at its final
     * place first.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == mAniSmileyButtonHandIn) {
            mSmileyButtonHand.setVisibility(View.VISIBLE);
        } else if (animation == mAniTopHintIn) {
            mTopHint.setVisibility(View.VISIBLE);
        } else if (animation == mAniTopHintIn2) {
            mTopHint.setVisibility(View.VISIBLE);
        } else if (animation == mAniDejaFaceHandIn) {
            mDejaFaceHand.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // The smiley hand entering moves from step 2 to 3, while the hand keeps shaking.
        if (animation == mAniSmileyButtonHandIn) {
            mSmileyButtonHand.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.guide_hand_shake));
            mCurrentStep++;
            nextStep();
        } else if (mAniTopHintOut == animation) {
            callShowDejaFace();
        } else if (animation == mAniDejaFaceHandIn) {
            mDejaFaceHand.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.guide_hand_shake));
            mDejaFaceOverlay.setOnClickListener(this);
            // Moves to step 6 without calling nextStep; the face tap is what advances the guide
            // from here.
            mCurrentStep++;
        } else if (mAniTopHintOut2 == animation) {
            mRootView.setVisibility(View.INVISIBLE);
            getWindow().setBackgroundDrawableResource(R.drawable.drawable_transparent_drawable);
            mGuideEventListener.sendDejaShoutAndEnd();
        }
    }
    
    /**
     * Hides the whole overlay so the smiley panel can be seen, then moves from step 4 to 5, which
     * schedules showDejaFace.
     */
    private void callShowDejaFace() {
        mTopHint.setVisibility(View.INVISIBLE);
        mSmileyButtonHand.setVisibility(View.INVISIBLE);
        mRootView.setVisibility(View.INVISIBLE);
        
        mGuideEventListener.showSmilyPanel();
        
        mCurrentStep++;
        nextStep();
    }

    /**
     * Host callbacks. Only onSkip is null-checked, so a listener must be set before the guide
     * runs.
     */
    public interface GuideEventListener {
        void inputText(String text);

        void sendDejaShoutAndEnd();

        void showKeyboard();
        
        void showSmilyPanel();
        
        void onSkip();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }
    
    /**
     * Removes the pending input task and marks the guide to be resumed later.
     */
    public void pause() {
        // An input task is pending only during the start delay or the typing phase, so a pause at
        // any other step is not recorded.
        if (mInputTextTask != null) {
            mIsNeedResume = true;
            mInputTextTask.RemoveFromUI();
            mInputTextTask = null;
        }
    }
    
    /**
     * Continues the current step if the guide was paused with a pending task.
     */
    public void resume() {
        if (mIsNeedResume) {
            // The step is picked up again 300 ms later through handlerTask and doResume.
            new KTask(this, MSG_WHAT_DO_RESUME).PostToUI(null, 300);
        }
    }
    
    /**
     * At step 1 the start message is posted with no delay, reopening the keyboard; typing then
     * continues from mInputLength, so after five typed characters it resumes at the sixth. Steps 4
     * and 7 do nothing here.
     */
    private void doResume() {
        switch (mCurrentStep) {
        case STEP_START:
            if ((mInputTextTask != null)) {
                mInputTextTask.RemoveFromUI();
                mInputTextTask = null;
            }
            
            mInputTextTask = new KTask(this, MSG_WHAT_GUIDE_START);
            mInputTextTask.PostToUI(null);
            break;
        case STEP_PREPARE_CLICK_EMOJI:
            mGuideEventListener.showKeyboard();
            startClickEmojiStep();
            break;
        case STEP_WAIT_CLICK_EMOJI:
            mGuideEventListener.showKeyboard();
            break;
        case STEP_CLICK_DEJA_FACE:
        case STEP_WAIT_CLICK_DEJA_FACE :
            mGuideEventListener.showSmilyPanel();
            break;
        default:
            break;
        }
    }

    /**
     * Runs the posted KTask messages and routes each id to its step method.
     */
    @Override
    public void handlerTask(int what, int param1, int param2, Object obj) {
        switch (what) {
        case MSG_WHAT_GUIDE_START:
        	showKeyboardAndStartInputText();
            break;
        case MSG_WHAT_INPUT_TEXT:
            inputText();
            break;
        case MSG_WHAT_SHOW_DEJA_FACE:
            showDejaFace();
            break;
        case MSG_WHAT_DO_RESUME:
            doResume();
            break;
        default:
            break;
        }
    }

}
