/*
 * Builds a hidden panel of emoji buttons laid out as pages in a horizontal pager, with a dot
 * indicator that follows the current page. Each page is a grid of 4 rows by 8 columns, and its
 * last cell is a backspace key. setEditTextHandle must be given the target EditText before any
 * button is tapped. A tap on an emoji inserts its string at the cursor. A tap on backspace sends a
 * simulated delete key press.
 */
package fentario.mchatcore.ui.view.story;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.widget.HorizontalPageIndicator;
import fentario.mchatcore.ui.widget.HorizontalPager;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.Util;

public class EmojiInputPanelWidget extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Cells per row. It also sets the cell width as screen width / 8.
	 */
	private static final int MAX_SMILEY_COLUMNS = 8;

	@SuppressWarnings("unused")
	private static final String TAG = "EmojiInputPanelWidget";
	/**
	 * Tag type codes stored in SmileyWrapper and checked in onClick. The pages built here use only
	 * TYPE_EMOJI and TYPE_BACKSPACE.
	 */
	private static final byte TYPE_SMILEY = 1;
	private HorizontalPager fPager;
	private HorizontalPageIndicator fPageIndicator;
	private static final byte TYPE_EMOJI = 8;
	private static final byte TYPE_BACKSPACE = 9;

	private static final int SMILIES_ROWS = 4;

	/**
	 * Pages are built once, in initUI, and then handed to the pager.
	 */
	private ArrayList<TableLayout> mEmojiTabs = null;

	public EmojiInputPanelWidget(Context context) {
		super(context);
		initUI(context);
	}

	public EmojiInputPanelWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	private void initUI(Context ctx) {
		
		LinearLayout layout_main = new LinearLayout(ctx);
		layout_main.setBackgroundColor(ctx.getResources().getColor(R.color.dj_input_panel_bg_color));
		layout_main.setOrientation(VERTICAL);
		layout_main.setGravity(Gravity.CENTER);
		
		View tempView = new View(ctx);
		tempView.setBackgroundColor(ctx.getResources().getColor(R.color.dj_input_panel_top_line_color));
		// The divider is one screen-density unit of pixels tall, which is about one
		// density-independent pixel.
		tempView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)Configs.GetScreenDensity()));
		layout_main.addView(tempView);


		if (mEmojiTabs == null) {
			mEmojiTabs = buildTableLayouts(EmotionUtil.GetEmojiStrs(), EmotionUtil.GetEmojis(), TYPE_EMOJI, SMILIES_ROWS);
		}

		fPager = new HorizontalPager(ctx);
		fPager.SetWrapHeight(true);
		// When a scroll finishes, the indicator dot moves to the page the pager came to rest on.
		fPager.addOnScrollListener(new HorizontalPager.OnScrollListener() {
			@Override
			public void onViewScrollFinished(int currentPage) {
				fPageIndicator.setCurrentPage(currentPage);
			}

			@Override
			public void onScrollToBoundaries() {
			}

			@Override
			public void onScroll(int scrollX) {	
			}});
		
		LinearLayout.LayoutParams pagerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		fPageIndicator = new HorizontalPageIndicator(ctx);
		fPageIndicator.setFadeOut(false);
		fPageIndicator.setShowSpace(true);
		fPageIndicator.SetOvalRadius(2);
		LinearLayout.LayoutParams lpTipsTip = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 4);
		lpTipsTip.setMargins(8, 10, 8, 4);
		lpTipsTip.gravity = Gravity.CENTER;
		// Starts at one page. showEmoticonTabs later sets the real page count.
		fPageIndicator.setNumPages(1);
		fPageIndicator.setCurrentPage(0);
		fPageIndicator.setDrawable(getResources().getDrawable(
				R.drawable.ic_chat_panel_point_selected), 
				getResources().getDrawable(R.drawable.ic_chat_panel_point_normal));
		
		layout_main.addView(fPager, pagerParams);
		layout_main.addView(fPageIndicator, lpTipsTip);
		addView(layout_main);
		
		// Fills the pager with the emoji pages. Then the panel starts hidden until show() is
		// called.
		showEmoticonTabs(mEmojiTabs, false);
		hide();
	}

	public void show(){
		setVisibility(VISIBLE);
	}
	
	public void hide(){
		setVisibility(GONE);
	}
	
	public boolean isShowing(){
		return getVisibility() == VISIBLE;
	}
	
	EditText mInputBox=null;
	/**
	 * Stores the EditText that inputSmiley writes to. A button tap before this call has no box to
	 * write into. The watcher's three hooks are left empty.
	 */
	public void setEditTextHandle(EditText editText){
		mInputBox=editText;
		mInputBox.addTextChangedListener(new EmotionTextWatcher(mInputBox) {
			
			@Override
			public void onTextChanged1(CharSequence text, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged1(CharSequence text, int start, int count,
					int after) {

				
			}

			@Override
			public void afterTextChanged1(Editable editable) {

				
			}
		});
	}
	
	private ArrayList<TableLayout> buildTableLayouts(String[] smileyStrs, Bitmap[] smileyBitmaps, byte type, int smiliesRows) {
		Context m_ctx = getContext();
		ArrayList<TableLayout> result = new ArrayList<TableLayout>();
        // One cell per page is held back for backspace, so 4 × 8 − 1 = 31 emojis fit on a page.
        int smiliesPerPage = smiliesRows * fentario.mchatcore.ui.view.story.EmojiInputPanelWidget.MAX_SMILEY_COLUMNS - 1;
		int totalSmilies = smileyBitmaps.length;
		// Rounds up so leftover emojis get a page of their own. For 70 emojis, ceil(70 / 31) = 3
		// pages, and the third holds 8 emojis plus 22 blank cells. The count comes from the bitmap
		// array, so smileyStrs needs at least as many entries.
		int paneNum = (int) Math.ceil((float) totalSmilies / smiliesPerPage);
		int smileyIndex = 0;
		// Cells are square, cellWidth by cellWidth.
		int cellWidth = Configs.GetScreenWidth()/MAX_SMILEY_COLUMNS;
		for (int pane = 0; pane < paneNum; pane++) {
			TableLayout panel = new TableLayout(m_ctx);
			panel.setGravity(Gravity.CENTER_VERTICAL);
			for (int rows = 0; rows < smiliesRows; rows++) {
				TableRow tableRow = new TableRow(m_ctx);
				for (int smileysIndexInRow = 0; smileysIndexInRow < MAX_SMILEY_COLUMNS; smileysIndexInRow++) {
					ImageView iconImageView = new ImageView(m_ctx);
					TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(cellWidth,cellWidth);					   					
					// The last cell of each page is the backspace key
					if (rows + 1 == smiliesRows && smileysIndexInRow + 1 == MAX_SMILEY_COLUMNS) {
						iconImageView.setImageResource(R.drawable.dj_ic_smiley_delete);
						iconImageView.setBackgroundResource(R.drawable.drawable_action_bg);
						iconImageView.setTag(new SmileyWrapper(TYPE_BACKSPACE, ""));
						iconImageView.setOnClickListener(this);
						iconImageView.setScaleType(ImageView.ScaleType.CENTER);
						tableRow.addView(iconImageView, layoutParams);
					} else {
						// Once the emojis run out, an empty ImageView keeps the grid shape. It has
						// no tag and no click listener.
						if (smileyIndex >= smileyBitmaps.length)
							tableRow.addView(iconImageView, layoutParams);
						else {
							iconImageView.setImageBitmap(smileyBitmaps[smileyIndex]);
							iconImageView.setBackgroundResource(R.drawable.drawable_action_bg);
							iconImageView.setTag(new SmileyWrapper(type, smileyStrs[smileyIndex]));
							iconImageView.setOnClickListener(this);
							iconImageView.setScaleType(ImageView.ScaleType.CENTER);
							tableRow.addView(iconImageView, layoutParams);
							// The index moves forward only when a cell is filled, so no emoji is
							// skipped across pages.
							smileyIndex++;
						}
					}

				}
				panel.addView(tableRow);
			}

			result.add(panel);
		}

		return result;
	}


	private void showEmoticonTabs(ArrayList<TableLayout> emoticonTabs, boolean smileys) {

		fPager.removeAllViews();
		fPager.SetLayoutChildrenWidthSameHeight(smileys);
		int descrCount = emoticonTabs.size();
		fPager.Reset();
		for (TableLayout panel : emoticonTabs) {
			fPager.addView(panel);
		}
		fPageIndicator.setNumPages(descrCount);
		fPageIndicator.setCurrentPage(0);
	}

	/**
	 * Tag attached to each clickable cell. It holds the type code and, for emojis, the string to
	 * insert.
	 */
	private class SmileyWrapper {
		byte fType = TYPE_SMILEY;
		Object fObj = null;

		public SmileyWrapper(byte type, Object obj) {
			fType = type;
			fObj = obj;
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof ImageView) {
			// Only cells with a listener reach this method, and each of them has a SmileyWrapper
			// tag.
			SmileyWrapper smi = (SmileyWrapper) v.getTag();

			if (smi.fType == TYPE_SMILEY) {
				inputSmiley((String) smi.fObj);
			} 
			else if (smi.fType == TYPE_EMOJI) {
				inputSmiley((String) smi.fObj);
			}
			else if (smi.fType == TYPE_BACKSPACE) {
				// Backspace is sent as a delete key event, not by editing the text directly.
				Util.simulateKeyPress(KeyEvent.KEYCODE_DEL);
			}

		}	
	}
	
	/**
	 * Inserts at the cursor and puts the cursor right after the inserted text. With no selection,
	 * or the cursor at the end, the smiley is appended. For "abc" with the cursor at 1 and ":)",
	 * the text becomes "a:)bc" and the cursor moves to 3.
	 */
	private void inputSmiley(String smiley) {
		int undeleteCursor = mInputBox.getSelectionStart();
		int lengthBeforeEdit = mInputBox.getText().length();
		if (undeleteCursor < 0 || undeleteCursor == lengthBeforeEdit) {
			mInputBox.setText(mInputBox.getText().toString() + smiley);
	        int newCursor = lengthBeforeEdit + smiley.length();
	        // Clamps the cursor to the text length in case setText left the text shorter than
	        // expected.
	        if (newCursor < 0 || newCursor > mInputBox.getText().length()) {
	            newCursor = mInputBox.getText().length();
	        }
	        mInputBox.setSelection(newCursor);
		} else {
			// insert() changes the current Editable in place. Its string is then set back as the
			// new text.
			mInputBox.setText(mInputBox.getText().insert(undeleteCursor, smiley).toString());
	        int newCursor = undeleteCursor + smiley.length();
	        if (newCursor < 0 || newCursor > mInputBox.getText().length()) {
	            newCursor = mInputBox.getText().length();
	        }
	        mInputBox.setSelection(newCursor);
		}
	}
}
