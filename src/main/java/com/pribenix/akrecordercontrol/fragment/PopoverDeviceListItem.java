/*
 * Draws one row of the device popup: the device's display name and, for a selected device, a badge
 * showing its pick order. setDevice sets both and redraws the row. setSelectionNumber changes only
 * the badge, as the fragment needs right after a tap. The row's activated state follows whether a
 * badge is shown.
 */
package com.pribenix.akrecordercontrol.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.utils.Utils;
import com.pribenix.upnp.model.device.UpnpDevice;

public class PopoverDeviceListItem extends FrameLayout {
	
	/**
	 * Any number without a badge image, including this one, hides the badge.
	 */
	public static final int DESELECTED = -1;

	/**
	 * Show item device
	 */
	private UpnpDevice	mDevice = null;

	/**
	 * Device is selection order
	 */
	private int	mSelectionNumber = DESELECTED;

	/**
	 * TextView for device name
	 */
	private TextView	mDeviceNameView = null;

	/**
	 * VIew for device selected by order
	 */
	private ImageView	mSelectionNumberView = null;

	/**
	 * Constructor
	 * @param context	Context
	 */
	public PopoverDeviceListItem(Context context) {
		super(context);
		initView();
	}
	
	
	private void initView() {
		Context context = getContext();
		if (context != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with attachToRoot true, so the layout's views become children of this
			// FrameLayout and the lookups below find them.
			View view = inflater.inflate(R.layout.popover_device_list_item, this, true);

			mDeviceNameView = (TextView)view.findViewById(R.id.device_name_view);
			mSelectionNumberView = (ImageView)view.findViewById(R.id.selection_number_view);
		}
	}

	/**
	 * Set device to item view
	 * @param device			set item device
	 * @param selectionNumber	set order
	 */
	public void setDevice(UpnpDevice device, int selectionNumber) {
		mDevice = device;
		mSelectionNumber = selectionNumber;
		updateView();
	}
	
	public void setSelectionNumber(int selectionNumber) {
		mSelectionNumber = selectionNumber;
		updateSelectionNumber();
	}

	/**
	 * Update view
	 */
	private void updateView() {
		if (mDeviceNameView != null) {
			String name = Utils.getDeviceName(getContext(), mDevice);
			mDeviceNameView.setText(name);
		}
		updateSelectionNumber();
	}
	
	/**
	 * Example: number 2 maps to popup_list_number_check_03, which is shown and activates the row;
	 * DESELECTED maps to -1, which hides the badge and deactivates the row.
	 */
	private void updateSelectionNumber() {
		boolean activated = false;

		if (mSelectionNumberView != null) {
			int imageId = getNumberImageId(mSelectionNumber);

			if (imageId != -1) {
				mSelectionNumberView.setImageResource(imageId);
				mSelectionNumberView.setVisibility(View.VISIBLE);

				activated = true;
			} else {
				mSelectionNumberView.setVisibility(View.GONE);
			}
		}

		setActivated(activated);
	}
	
	/**
	 * Only 0 to 3 have images, so at most four pick orders can be shown; any other value returns
	 * -1.
	 */
	private int getNumberImageId(int number) {
		int imageId = -1;

		switch (number) {
		case 0:

			imageId = R.drawable.popup_list_number_check_01;
			break;
		case 1:

			imageId = R.drawable.popup_list_number_check_02;
			break;
		case 2:
			
			imageId = R.drawable.popup_list_number_check_03;
			break;
		case 3:
			
			imageId = R.drawable.popup_list_number_check_04;
			break;
		default:

			break;
		}

		return imageId;
	}
}
