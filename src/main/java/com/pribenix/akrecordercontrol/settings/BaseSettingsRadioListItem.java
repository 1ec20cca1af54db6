package com.pribenix.akrecordercontrol.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.R;

/**
 * Row of a settings radio list: a title and a radio icon. The row's views take its enabled and
 * activated state.
 */
public class BaseSettingsRadioListItem extends FrameLayout {

	private TextView mTitleView = null;

	public BaseSettingsRadioListItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.base_settings_radio_item, this, true);
		mTitleView = (TextView) findViewById(R.id.title_view);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}
}
