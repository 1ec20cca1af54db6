/*
 * Base class for single-choice settings lists. It keeps the selected row index and an enabled
 * flag. Each row is built as a BaseSettingsRadioListItem showing the subclass's title, and is
 * marked activated when it is the selected row. Subclasses supply getCount, getItem and getTitle
 * and map their own values to mSelectedPosition.
 */
package com.pribenix.akrecordercontrol.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 設定選択リストのベースAdapter
 *
 */
abstract public class BaseSettingsRadioListAdapter extends BaseAdapter {

	// Context
	protected Context mContext = null;
	
	// 選択position
	protected int mSelectedPosition = 0;
	
	// 有効・無効
	protected boolean mEnabled = true;
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public BaseSettingsRadioListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 項目の選択状態を設定
	 * @param position
	 */
	public void setSelectedPosition(int position) {
		// The position is clamped to the range 0 to getCount(). For example, with 2 rows, 5
		// becomes 2 and -1 becomes 0.
		mSelectedPosition = Math.max(0, Math.min(getCount(), position));
	}
	
	/**
	 * 有効・無効を設定する
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseSettingsRadioListItem itemView = null;
		
		// Recycled views are reused only when they are already radio rows; otherwise a new row is
		// created.
		if (convertView == null || !(convertView instanceof BaseSettingsRadioListItem)) {
			itemView = new BaseSettingsRadioListItem(mContext);
		}
		else {
			itemView = (BaseSettingsRadioListItem) convertView;
		}
		
		// Exactly one row is activated, so the list behaves like a radio group.
		boolean activated = position == mSelectedPosition;
		
		itemView.setTitle(getTitle(position));
		itemView.setActivated(activated);
		itemView.setEnabled(mEnabled);
		
		return itemView;
	}

	/**
	 * タイトルの取得
	 * @return
	 */
	public abstract String getTitle(int position);
}
