/*
 * Builds the settings screen: two checkboxes stored in AppPreferences and rows that open the
 * store, a share sheet, web pages or another app. The gacha notification box shows the stored flag
 * only when notifications are enabled and alarms can be scheduled. Its listener forces any change
 * back to unchecked while either permission is missing, and it asks for the missing permission.
 * Otherwise it stores the choice and schedules or cancels the gacha alarm through
 * StampShareHelper. All wiring happens in setupViews, which onCreate calls before the base
 * onCreate.
 */
package org.garvivo.android.doglinestamp.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.PermissionHelper;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.StampShareHelper;
import org.garvivo.android.doglinestamp.util.AdUtils;
import org.garvivo.android.doglinestamp.util.Analytics;

public class SettingActivity extends Activity {

	private void setupViews() {
		setContentView(R.layout.activity_setting);

		final CheckBox checkGachaNotification = findViewById(R.id.CheckGachaNotification);
		// Without both permissions the box starts unchecked, whatever the stored flag says.
		if(PermissionHelper.canScheduleAlarms(this) && PermissionHelper.isNotificationEnabled(getApplicationContext())) {
			checkGachaNotification.setChecked(AppPreferences.getInstance().isGachaNotificationEnabled());
		}
		else {
			checkGachaNotification.setChecked(false);
		}

		// The listener is attached after the initial setChecked, so setting the starting state
		// neither shows permission dialogs nor touches the alarm.
		checkGachaNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without permission the box is forced back to unchecked; CompoundButton does not
				// call this listener again from inside it, so one dialog shows.
				if(!PermissionHelper.isNotificationEnabled(getApplicationContext())) {
					// Notifications are checked first, so when both permissions are missing only
					// the dialog with code 1 appears; the stored flag stays as it was.
					PermissionHelper.showPermissionDialog(SettingActivity.this, 1);
					checkGachaNotification.setChecked(false);
					return;
				}
				if(!PermissionHelper.canScheduleAlarms(SettingActivity.this)) {
					PermissionHelper.showPermissionDialog(SettingActivity.this, 2);
					checkGachaNotification.setChecked(false);
					return;
				}

				// The flag is written only after both permission checks pass.
				AppPreferences.getInstance().setGachaNotificationEnabled(isChecked);

				if(isChecked) {
					// Turning on schedules the delayed alarm; turning off cancels it.
					StampShareHelper.scheduleGachaAlarmDelayed(getApplicationContext());
					Analytics.getInstance().logClickEvent("button", "gacha_notification_on");
				}
				else {
					StampShareHelper.cancelGachaAlarm(getApplicationContext());
					Analytics.getInstance().logClickEvent("button", "gacha_notification_off");
				}
			}
		});

		findViewById(R.id.LayoutQuickLaunch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the named package is installed, its quick launch settings open through a
				// custom-scheme URI; otherwise a dialog suggests installing it.
				if(AdUtils.isAppInstalled(getApplicationContext(), "org.garvivo.android.linestampcreators")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("garvivo://quick_launch_setting"));
					startActivity(intent);
				}
				else {
					StampShareHelper.showSuggestCreatorsDialog(SettingActivity.this);
				}
			}
		});

		CheckBox checkSound = findViewById(R.id.CheckSe);
		// The sound box has no permission gate; each change is stored at once.
		checkSound.setChecked(AppPreferences.getInstance().isSoundEnabled());
		checkSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.getInstance().setSoundEnabled(isChecked);
			}
		});

		// The attention badge stays visible until the review row has been tapped once, and the
		// preference keeps that tap across launches.
		if(!AppPreferences.getInstance().isTappedReviewInSetting()) {
			findViewById(R.id.ImageReviewAttention).setVisibility(View.VISIBLE);
		}

		// review
		findViewById(R.id.LayoutReview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdUtils.openGooglePlay(SettingActivity.this, getApplicationContext().getPackageName());

				ImageView attention = findViewById(R.id.ImageReviewAttention);
				// Checking the badge's visibility means the preference is written only on the
				// first tap while the badge shows.
				if(attention.getVisibility() == View.VISIBLE) {
					attention.setVisibility(View.GONE);
					AppPreferences.getInstance().setTappedReviewInSetting(true);
				}

				Analytics.getInstance().logClickEvent("button", "info_review");
			}
		});
		// share app
		findViewById(R.id.LayoutShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				// The store link puts the package name and a share referrer between the two share
				// strings.
				String message = getString(R.string.app_share) + " https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=share " + getString(R.string.app_share_tag);
				intent.putExtra(Intent.EXTRA_TEXT, message);
				// If no app handles a plain-text send, the exception is printed and the click is
				// still logged.
				try {
					startActivity(intent);
				} catch(ActivityNotFoundException ex) {
					ex.printStackTrace();
				}

				Analytics.getInstance().logClickEvent("button", "info_share");
			}
		});
		// information
		findViewById(R.id.LayoutInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdUtils.openUrl(SettingActivity.this, "https://profile.example/");
			}
		});

		findViewById(R.id.LayoutPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing browser is handled the same way as in the share row: the exception is
				// printed and nothing else happens.
				try {
					Uri uri = Uri.parse("https://maker.example/privacy/policy.html");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setupViews();

		super.onCreate(savedInstanceState);

		// The status bar colour is set after the base onCreate has run.
		AdUtils.setStatusBarColor(SettingActivity.this, R.color.stamp_statusbar_color);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
