package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.BlockGetBlockListRequest;
import fentario.mchatcore.net.http.fun.BlockUnblockUsersRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * The users the current user has blocked, fetched with their profiles from the server. Each row
 * can be unblocked; BlockManager keeps the local copy in step.
 */
public class BlockListActivity extends BaseActivity implements ITaskHandler {
	private static final int MSG_ON_LOAD_RESULT = 0x2000;
	private static final int MSG_ON_UNBLOCK_RESULT = 0x2001;

	private ArrayList<MonetPeer2> mBlockedPeers = new ArrayList<MonetPeer2>();
	private BlockListAdapter mAdapter;
	private View mEmptyView;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		setContentView(R.layout.pg_block_list);

		mEmptyView = Util.generateEmptyView(this, 0, TSLProxy.trans("No blocked users"));
		addContentView(mEmptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mEmptyView.setVisibility(View.GONE);

		ListView listView = (ListView) findViewById(R.id.block_list_view);
		mAdapter = new BlockListAdapter();
		listView.setAdapter(mAdapter);

		loadBlockList();
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Block List");
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

	/**
	 * Asks for the whole list with profiles. Both outcomes post MSG_ON_LOAD_RESULT, null meaning
	 * failure, and that handler dismisses the loading bar.
	 */
	private void loadBlockList() {
		if (!NetworkStateManager.isConnected()) {
			new NetWorkErrorDialog(this, false).show();
			mEmptyView.setVisibility(View.VISIBLE);
			return;
		}
		showLoadingBar(null, ProgressDialog.STYLE_SPINNER, false, true);
		new BlockGetBlockListRequest(new IRequestHandler() {
			@Override
			public void onSucceeded(int type, int key, Object data, AARequestWrapper req) {
				new KTask(BlockListActivity.this, MSG_ON_LOAD_RESULT).PostToUI(data);
			}

			@Override
			public void onFailed(int type, int key, int resultCode, AARequestWrapper req) {
				new KTask(BlockListActivity.this, MSG_ON_LOAD_RESULT).PostToUI(null);
			}
		}, Integer.MAX_VALUE, null, true).send();
	}

	private void unblock(final MonetPeer2 peer) {
		if (!NetworkStateManager.isConnected()) {
			new NetWorkErrorDialog(this, false).show();
			return;
		}
		showLoadingBar(null);
		new BlockUnblockUsersRequest(new IRequestHandler() {
			@Override
			public void onSucceeded(int type, int key, Object data, AARequestWrapper req) {
				new KTask(BlockListActivity.this, MSG_ON_UNBLOCK_RESULT).PostToUI(peer, 1, 0);
			}

			@Override
			public void onFailed(int type, int key, int resultCode, AARequestWrapper req) {
				new KTask(BlockListActivity.this, MSG_ON_UNBLOCK_RESULT).PostToUI(peer, 0, 0);
			}
		}, peer.getMonetId()).send();
	}

	@Override
	public void handlerTask(int msg, int arg1, int arg2, Object obj) {
		switch (msg) {
		case MSG_ON_LOAD_RESULT:
			dismissLoadingBar();
			if (obj != null) {
				ArrayList<MonetPeerBuild> builds = ((BlockGetBlockListRequest.ResultData) obj).mMonetPeerBuildArray;
				BlockManager.getIns().updateLocalData(builds);
				mBlockedPeers.clear();
				for (MonetPeerBuild build : builds) {
					mBlockedPeers.add(build.getMonetPeer2());
				}
				mAdapter.notifyDataSetChanged();
			} else {
				CoreApp.ShowShortNote(TSLProxy.trans("Failed to load. Please try again."));
			}
			mEmptyView.setVisibility(mBlockedPeers.isEmpty() ? View.VISIBLE : View.GONE);
			break;
		case MSG_ON_UNBLOCK_RESULT: {
			dismissLoadingBar();
			MonetPeer2 peer = (MonetPeer2) obj;
			String name = ContactsManager.getIns().getDisplayName(peer.getMonetId(), peer.getName());
			if (arg1 == 1) {
				BlockManager.getIns().unblock(peer.getMonetId());
				mBlockedPeers.remove(peer);
				mAdapter.notifyDataSetChanged();
				mEmptyView.setVisibility(mBlockedPeers.isEmpty() ? View.VISIBLE : View.GONE);
				CoreApp.ShowShortNote(String.format(TSLProxy.trans("%s is unblocked"), name));
			} else {
				CoreApp.ShowShortNote(String.format(TSLProxy.trans("Failed to unblock %s"), name));
			}
			break;
		}
		default:
			break;
		}
	}

	private static class RowHolder {
		ImageView mAvatar;
		TextView mName;
		TextView mUnblock;
	}

	private class BlockListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBlockedPeers.size();
		}

		@Override
		public Object getItem(int position) {
			return mBlockedPeers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder holder = (convertView != null && convertView.getTag() instanceof RowHolder)
					? (RowHolder) convertView.getTag() : null;
			if (holder == null) {
				convertView = CoreApp.Inflate(BlockListActivity.this, R.layout.item_block_list);
				holder = new RowHolder();
				holder.mAvatar = (ImageView) convertView.findViewById(R.id.block_list_avatar);
				holder.mName = (TextView) convertView.findViewById(R.id.block_list_name);
				holder.mUnblock = (TextView) convertView.findViewById(R.id.block_list_unblock);
				holder.mUnblock.setText(TSLProxy.trans("Unblock"));
				convertView.setTag(holder);
			}
			final MonetPeer2 peer = mBlockedPeers.get(position);
			holder.mName.setText(ContactsManager.getIns().getDisplayName(peer.getMonetId(), peer.getName()));
			String avatarUrl = peer.getAvatarUrl();
			if (Util.isNullOrEmpty(avatarUrl) || avatarUrl.endsWith("unknown.png")) {
				ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, holder.mAvatar);
			} else {
				ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, avatarUrl, holder.mAvatar, R.drawable.dj_default_profile_picture);
			}
			holder.mUnblock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unblock(peer);
				}
			});
			return convertView;
		}
	}
}
