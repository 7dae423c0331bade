// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: hands the share to Android's own share intent.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fennonor.app.wcf.listener.BtnOnClickListener;

/**
 * Title and text go into an ACTION_SEND chooser. The other fields are for the share service's own
 * platforms and pages, which Android's share intent has no place for.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private BtnOnClickListener<Boolean> shareListener;

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	/** Told true when the share leaves the app for another one. */
	public void setShareListener(BtnOnClickListener<Boolean> listener) {
		this.shareListener = listener;
	}

	/**
	 * This opens Android's chooser instead of OnekeyShare's own platform list. The listener hears
	 * true as soon as the chooser opens, not when a share completes.
	 */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
		if (shareListener != null) {
			shareListener.onClick(true);
		}
	}
}
