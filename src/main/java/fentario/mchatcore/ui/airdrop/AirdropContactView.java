/*
 * Shows one airdrop contact as a small card. The three-argument constructor inflates the item
 * layout, fills in the name, avatar and badge from the peer, and sends clicks on the card
 * background to an OnContactClick callback. doShow only plays the enter animation, so it must be
 * called on a view built with that constructor.
 */
package fentario.mchatcore.ui.airdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.TMonetMemberShip;
import fentario.mchatcore.ui.widget.RoundedImageView.RoundedImageView;
import fentario.mchatcore.util.Util;

public class AirdropContactView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Receives the same peer object the card was built from.
	 */
	public static interface OnContactClick
	{
		public void onContactClick(MonetPeer2 monetPeer2);
	}

	Context mContext = null;

	View mRootView = null;

	RelativeLayout mBGRelativeLayout = null;

	TextView mNameTextView = null;

	MonetPeer2 nMonetPeer2 = null;

	OnContactClick mOnContactClick = null;

	/**
	 * Leaves the view empty: initUI is not run and all fields stay null.
	 */
	public AirdropContactView(Context context)
	{
		super(context);
	}

	public AirdropContactView(Context context, MonetPeer2 monetPeer2, OnContactClick onContactClick)
	{
		super(context);
		initUI(context, monetPeer2, onContactClick);
	}





	/**
	 * 初始化界面
	 *
	 * @param context
	 * @param monetPeer2
	 */
	private void initUI(Context context, MonetPeer2 monetPeer2, OnContactClick onContactClick)
	{
		mContext = context;
		nMonetPeer2 = monetPeer2;
		mOnContactClick = onContactClick;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		mRootView = CoreApp.Inflate(mContext, R.layout.item_airdrop_contact_view);

		addView(mRootView, layoutParams);

		mBGRelativeLayout = (RelativeLayout) findViewById(R.id.bg_relativelayout);
		mNameTextView = (TextView) findViewById(R.id.contact_name_textview);

		// Only the background layout gets this listener, so onClick ignores any other view it is
		// passed.
		mBGRelativeLayout.setOnClickListener(this);

		mNameTextView.setText(monetPeer2.getName());

		RoundedImageView avatarImageView = (RoundedImageView) findViewById(R.id.contact_avatar_imageview);
		RoundedImageView vipImageView = (RoundedImageView) findViewById(R.id.contact_vip_imageview);

		String url = monetPeer2.getAvatarUrl();
		// Without a URL, any load pending on the image view is cancelled before the default
		// picture is set, so that load cannot overwrite it later.
		if (!Util.isNullOrEmpty(url))
		{
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, url, avatarImageView, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
		}
		else
		{
			ImageLoaderProxy.getInstance().cancelImageLoad(avatarImageView);
			avatarImageView.setImageResource(R.drawable.dj_default_profile_picture);
		}

		// The badge is shown only when the membership mark equals E_DEFAULT_MEMBERSHIP; otherwise
		// it is removed from layout.
		vipImageView.setVisibility((monetPeer2.getMemberShipMark() == TMonetMemberShip.E_DEFAULT_MEMBERSHIP) ? View.VISIBLE : View.GONE);
	}

	public void doShow()
	{
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.airdrop_contact_enter);
		mRootView.startAnimation(animation);
	}

	@Override
	public void onClick(View v)
	{
		if (v == mBGRelativeLayout)
		{
			if (mOnContactClick != null)
			{
				mOnContactClick.onContactClick(nMonetPeer2);
			}
		}
	}
}
