/*
 * Keeps the ordered channel list for a channel switcher: two built-in channels come first, then
 * the channels read from a ChannelDbHelper, together with a current selection held as both an
 * index and an item. Every public read or change first compares a cached version number with the
 * store's and rebuilds the list when they differ, so changes written to the store by other means
 * are picked up lazily. Adds, renames and removals write to the store and then rebuild at once.
 * Each rebuild tries to keep the same channel selected, matching it by id.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager {

	private static final long TRAFFIC_CHANNEL_ID = 1;
	private static final long SHARE_CHANNEL_ID = 4;
	/**
	 * Store version seen at the last reload; any mismatch with store.getVersion() triggers a
	 * rebuild before the list is used.
	 */
	private int cachedVersion;
	private ChannelDbHelper store;

	/**
	 * Rebuilt in place by reload, so a list handed out by getChannels is the live list and changes
	 * under the caller after any rebuild.
	 */
	private List<ChannelItem> channels = null;
	private int channelIndex = 0;
	private ChannelItem currentChannel = null;

	private int builtinCount = 0;

	public ChannelManager(Context context) {
		store = new ChannelDbHelper(context);
		channels = new ArrayList<ChannelItem>();
		reload();
	}

	/**
	 * Number of leading entries that are built-in rather than stored; reload always sets it to 2.
	 */
	public int getBuiltinCount() {
		return builtinCount;
	}

	public List<ChannelItem> getChannels() {
		if (cachedVersion != store.getVersion()) {
			reload();
		}
		return channels;
	}

	public boolean addChannel(ChannelItem channel) {
		if (channel == null) {
			return false;
		}

		if (cachedVersion != store.getVersion()) {
			reload();
		}

		// Names are compared exactly and case-sensitively against built-in and stored channels
		// alike; a match rejects the add without touching the store.
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).getName().equals(channel.getName())) {
				// 重复
				return false;
			}
		}

		boolean r = store.saveChannel(channel);
		if (r) {
			reload();
		}

		return r;
	}

	/**
	 * mask is matched against channel ids, not positions.
	 */
	public boolean renameChannel(long mask, String name) {
		if (name == null || name.trim().equals("")) {
			return false;
		}

		if (cachedVersion != store.getVersion()) {
			reload();
		}
		if (channels == null) {
			return false;
		}

		// A name already used by a different id is rejected; giving a channel the name it already
		// has passes this check.
		for (int i = 0; i < channels.size(); i++) {
			ChannelItem channel = channels.get(i);
			if (channel.getName().equals(name) && channel.getId() != mask) {
				// 重复
				return false;
			}
		}

		for (int i = 0; i < channels.size(); i++) {
			ChannelItem channel = channels.get(i);
			if (channel.getId() == mask) {
				channel.setName(name);

				store.saveChannel(channel);
				reload();
				return true;
			}
		}
		// No channel has the given id.
		return false;
	}

	public ChannelItem getChannel(long mask) {
		if (cachedVersion != store.getVersion()) {
			reload();
		}
		for (ChannelItem channel : channels) {
			if (channel.getId() == mask) {
				return channel;
			}
		}
		return null;
	}

	public void removeChannel(long mask) {
		store.deleteChannel(mask);
		reload();
	}

	private void reload() {
		cachedVersion = store.getVersion();
		channels.clear();

		// The built-ins always take indexes 0 and 1, so the list is never empty and the get calls
		// below and in the navigation methods always have an element to return.
		channels.add(new ChannelItem(TRAFFIC_CHANNEL_ID, "周边路况"));
		channels.add(new ChannelItem(SHARE_CHANNEL_ID, "分享播报"));
		builtinCount = 2;

		List<ChannelItem> list = store.getChannels();
		if (list != null) {
			channels.addAll(list);
		}

		if (currentChannel != null) {
			// 查找当前是否存在
			for (int i = 0; i < channels.size(); i++) {
				// Matching by id picks up the fresh object from the rebuilt list and its possibly
				// new position.
				if (channels.get(i).getId() == currentChannel.getId()) {
					currentChannel = channels.get(i);
					channelIndex = i;
					return;
				}
			}
			// 保持旧位置不动
			if (channelIndex < 0 || channelIndex >= channels.size()) {
				channelIndex = 0;
			}
			currentChannel = channels.get(channelIndex);
		} else {
			currentChannel = channels.get(channelIndex);
		}
	}

	public long getCurrentId() {
		if (cachedVersion != store.getVersion()) {
			reload();
		}
		return currentChannel == null ? 0 : currentChannel.getId();
	}

	public String getCurrentLabel() {
		if (cachedVersion != store.getVersion()) {
			reload();
		}
		// Positions are shown 1-based: index 0 with name N gives "频道1-N".
		return currentChannel == null ? "" : "频道" + (channelIndex + 1) + "-"
				+ currentChannel.getName();
	}

	public String getCurrentName() {
		if (cachedVersion != store.getVersion()) {
			reload();
		}
		return currentChannel == null ? "" : currentChannel.getName();

	}

	public boolean previousChannel() {
		if (cachedVersion != store.getVersion()) {
			reload();
		}
		// Wraps around: with 4 channels, stepping back from index 0 lands on 3. Always returns
		// true.
		channelIndex--;
		if (channelIndex < 0) {
			channelIndex = channels.size() - 1;
		}

		currentChannel = channels.get(channelIndex);
		return true;
	}

	public boolean nextChannel() {
		if (cachedVersion != store.getVersion()) {
			reload();
		}
		// Wraps forward: from the last index it returns to 0. Always returns true.
		channelIndex++;
		if (channelIndex >= channels.size()) {
			channelIndex = 0;
		}

		currentChannel = channels.get(channelIndex);
		return true;
	}

	public ChannelItem getCurrentChannel() {
		if (cachedVersion != store.getVersion()) {
			reload();
		}
		return currentChannel;
	}

	/**
	 * Returns false and leaves the selection unchanged when no channel has that id.
	 */
	public boolean selectChannel(long channel) {
		if (cachedVersion != store.getVersion()) {
			reload();
		}
		for (int i = 0; i < channels.size(); i++) {
			ChannelItem c = channels.get(i);
			if (c.getId() == channel) {
				channelIndex = i;
				currentChannel = c;
				return true;
			}
		}

		return false;
	}
}
