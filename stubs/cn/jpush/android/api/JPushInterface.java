/*
 * A stand-in for the JPush push service's client (cn.jpush.android.api, not served here), with only
 * the members the app calls. It keeps the alias and tags the app sets and answers setAliasAndTags
 * later on the main thread, as the push service would: code 0 when accepted, else an error code.
 * getAlias()/getTags() let a test see what was set.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
	public static final int ALIAS_INVALID = 6003;
	public static final int TAG_INVALID = 6005;
	// an alias or tag: up to 40 of Chinese characters, letters, digits, _ and @!#$&*+=.|
	private static final Pattern GESHI = Pattern.compile("[\u4E00-\u9FA5A-Za-z0-9_@!#$&*+=.|]{1,40}");

	private static String alias;
	private static Set<String> tags = new HashSet<String>();

	// no push connection is kept here, so starting, resuming and pausing have nothing to do
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** alias null or tags null: left as they are; "" or an empty set: cleared. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		int code = 0;
		if (alias != null && alias.length() > 0 && !GESHI.matcher(alias).matches()) {
			code = ALIAS_INVALID;
		} else if (tags != null) {
			for (String tag : tags) {
				if (tag == null || !GESHI.matcher(tag).matches()) {
					code = TAG_INVALID;
				}
			}
		}
		if (code == 0) {
			if (alias != null) {
				JPushInterface.alias = alias.length() == 0 ? null : alias;
			}
			if (tags != null) {
				JPushInterface.tags = new HashSet<String>(tags);
			}
		}
		final int result = code;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.gotResult(result, alias, tags);
				}
			}
		});
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return new HashSet<String>(tags);
	}
}
