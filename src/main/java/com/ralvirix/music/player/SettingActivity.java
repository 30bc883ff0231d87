/*
 * Settings screen that inflates its layout into a container and forwards taps to other screens.
 * The rescan, fade and about handlers all open SettingDetailActivity, differing only in the
 * "_page_type_" extra. Share sends a plain-text store link built from the package name. On every
 * start, the fade time is read from the config content provider, seeded with 2000 ms when missing,
 * and shown in seconds.
 */
package com.ralvirix.music.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.data.provider.ProviderHelper;
import com.ralvirix.music.player.application.App;
import com.ralvirix.music.player.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {
	private ProviderHelper configHelper = null;
	private TextView fadeStatusView ;
	
	public void onSettingRescan(View v) {
		// The extra value picks which detail page is shown.
		Intent intent = new Intent(SettingActivity.this, SettingDetailActivity.class).putExtra("_page_type_", "_page_type_rescan_");
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
	}

	public void onShare(View v) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The link ends with this app's own package name.
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Download This Free Online Music App:https://play.google.com/store/apps/details?id="+getPackageName());
		startActivity(sendIntent);
	}

	public void onPrivate(View v) {
		startActivity(new Intent(getBaseContext(), PrivacyActivity.class));
	}

	public void onSettingFade(View v) {
		Intent intent = new Intent(SettingActivity.this, SettingDetailActivity.class).putExtra("_page_type_", "_page_type_fade_");
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
	}
	
	public void onSettingAbout(View v) {
		Intent intent = new Intent(SettingActivity.this, SettingDetailActivity.class).putExtra("_page_type_", "_page_type_about_");
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
	}

	@Override
	protected void initViews() {
		// init header
		TextView title = findViewById(R.id.headerTitle);
		title.setText(R.string.setting);

		fadeStatusView = findViewById(R.id.fade_status);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The container is looked up before this activity sets any layout of its own.
		FrameLayout group = findViewById(R.id.container_empty);
		// Inflated with the activity itself, so android:onClick finds the methods above.
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with a null parent, so the layout's root params are not applied until it is
		// added below.
		View contentView = inflater.inflate(R.layout.activity_setting, null);
		// Replaces whatever the container held with the settings layout.
		group.removeAllViews();
		group.addView(contentView);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Null only if the layout lacks fade_status.
		if(fadeStatusView != null){
			// The stored value is in milliseconds, so "2000" shows as 2.0. A value that is not a
			// whole number makes Long.parseLong throw. It is re-read on every start, so a change
			// made on the detail page shows after returning.
			float fade = Long.parseLong(getFadeTime()) / 1000f;
			fadeStatusView.setText(String.format(getString(R.string.setting_sound_fade_time),fade));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// Reads the stored fade time in ms; stores and returns "2000" when none is set
	private String getFadeTime(){
		ProviderHelper contentProvider = new ProviderHelper(App.getContext());
		// Reads keyStatus from the ConfigSwitch row whose keyTitle is the fade-time key.
		String status = contentProvider
		.query(
				Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"),
				new String[] { "keyStatus" },
				"keyTitle=?",
				new String[] { "_setting_fade_current_time_" }, null);
		// With no stored value, a "2000" row is inserted, and this first read returns the same
		// default, which shows as 2.0.
		if (StringUtil.isEmpty(status)) {
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("_setting_fade_current_time_", "2000");
			contentProvider
					.insert(Uri
							.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"),
							valueMap);
			return "2000";
		}else{
			return status;
		}
	}
}
