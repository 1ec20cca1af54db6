/*
 * A dialog fragment with a title, a message and up to three buttons. The static factories put the
 * texts into the arguments bundle, onCreate copies them into fields, and onViewCreated binds them
 * to the inflated layout, hiding the negative and neutral buttons when their text is null. Click
 * listeners are plain fields that onViewCreated reads, so they must be set before the view is
 * created. A button without its own listener dismisses the dialog. Listeners are not stored in the
 * bundle, so a fragment recreated by the system loses them and falls back to dismissing.
 */
package com.pribenix.akrecordercontrol.dialog;

import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.widget.TypefaceHelper;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Bundle keys shared by newInstance and onCreate; renaming one side only would leave the
	 * matching field null after onCreate.
	 */
	protected final static String ARG_TITLE			= "title";
	protected final static String ARG_MESSAGE		= "message";
	protected final static String ARG_POSITIVE_BUTTON	= "positive_button";
	protected final static String ARG_NEGATIVE_BUTTON	= "negative_button";
	protected final static String ARG_NEUTRAL_BUTTON	= "neutral_button";
	
	protected String mTitle					= null;
	protected String mMessage				= null;
	protected String mPositiveButtonText	= null;
	protected String mNegativeButtonText	= null;
	protected String mNeutralButtonText		= null;
	
	protected View.OnClickListener mPositiveButtonClickListener	= null;
	protected View.OnClickListener mNegativeButtonClickListener	= null;
	protected View.OnClickListener mNeutralButtonClickListener	= null;
	
	/**
	 * Single-button form: the negative and neutral texts are stored as null, so both buttons end
	 * up hidden.
	 */
	public static AlertDialogFragment newInstance(String title, String message, String positiveButtonText) {
		return newInstance(title, message, positiveButtonText, null);
	}
	
	public static AlertDialogFragment newInstance(String title, String message,
			String positiveButtonText, String negativieButtonText) {
		return newInstance(title, message, positiveButtonText, negativieButtonText, null);
	}
	
	public static AlertDialogFragment newInstance(String title, String message,
			String positiveButtonText, String negativieButtonText, String neutralButtonText) {
		// Only title, message and positive text are required; a null negative or neutral text is
		// allowed and means that button is hidden.
		if (title == null || message == null || positiveButtonText == null) {
			throw new IllegalArgumentException("title, message or positiveButtonText may be null!!");
		}
		
		AlertDialogFragment fragment = new AlertDialogFragment();
		
		// Supply parameters
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_POSITIVE_BUTTON, positiveButtonText);
		args.putString(ARG_NEGATIVE_BUTTON, negativieButtonText);
		args.putString(ARG_NEUTRAL_BUTTON, neutralButtonText);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public void setPositiveButtonClickListener(View.OnClickListener listener) {
		mPositiveButtonClickListener = listener;
	}
	
	public void setNegativeButtonClickListener(View.OnClickListener listener) {
		mNegativeButtonClickListener = listener;
	}
	
	public void setNeutralButtonClickListener(View.OnClickListener listener) {
		mNeutralButtonClickListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retrieve parameters
		Bundle args = getArguments();
		if (args != null) {
			mTitle					= args.getString(ARG_TITLE);
			mMessage				= args.getString(ARG_MESSAGE);
			mPositiveButtonText		= args.getString(ARG_POSITIVE_BUTTON);
			mNegativeButtonText		= args.getString(ARG_NEGATIVE_BUTTON);
			mNeutralButtonText		= args.getString(ARG_NEUTRAL_BUTTON);
		}
		
		// In order to show a dialog fragment without title,
		// set the dialog fragment like the following codes.
		setCancelable(false);
		// STYLE_NO_FRAME drops the platform frame and title bar, leaving the layout's own
		// title_view to show the title.
		setStyle(STYLE_NO_FRAME, R.style.DialogNoFrameStyle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.alert_dialog_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView titleView = (TextView) view.findViewById(R.id.title_view);
		if (titleView != null) {
			titleView.setText(mTitle);
		}
		TextView messageView = (TextView) view.findViewById(R.id.message_view);
		if (messageView != null) {
			messageView.setText(mMessage);
		}
		
		Typeface mediumFont = TypefaceHelper.getInstance(getActivity()).getRobotoMTypeface();
		Button positiveButton = (Button) view.findViewById(R.id.positive_button);
		if (positiveButton != null) {
			positiveButton.setTypeface(mediumFont);
			// A null positive text keeps the label defined in the layout; unlike the other two,
			// the positive button is never hidden.
			if (mPositiveButtonText != null) {
				positiveButton.setText(mPositiveButtonText);
			}
			// A custom listener replaces the default dismiss entirely, so it must call dismiss
			// itself if the dialog should close.
			if (mPositiveButtonClickListener != null) {
				positiveButton.setOnClickListener(mPositiveButtonClickListener);
			} else {
				positiveButton.setOnClickListener(this);
			}
		}
		Button negativeButton = (Button) view.findViewById(R.id.negative_button);
		if (negativeButton != null) {
			negativeButton.setTypeface(mediumFont);
			if (mNegativeButtonText != null) {
				negativeButton.setText(mNegativeButtonText);
				negativeButton.setVisibility(View.VISIBLE);
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			if (mNegativeButtonClickListener != null) {
				negativeButton.setOnClickListener(mNegativeButtonClickListener);
			} else {
				negativeButton.setOnClickListener(this);
			}
		}
		Button neutralButton = (Button) view.findViewById(R.id.neutral_button);
		if (neutralButton != null) {
			neutralButton.setTypeface(mediumFont);
			if (mNeutralButtonText != null) {
				neutralButton.setText(mNeutralButtonText);
				neutralButton.setVisibility(View.VISIBLE);
			} else {
				neutralButton.setVisibility(View.GONE);
			}
			if (mNeutralButtonClickListener != null) {
				neutralButton.setOnClickListener(mNeutralButtonClickListener);
			} else {
				neutralButton.setOnClickListener(this);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Window window = getDialog().getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			// Width comes from the dialog_width dimension resource, while height wraps the content
			// and the window is centred.
			params.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
	}

	@Override
	public void onClick(View v) {
		// Default handler shared by every button that has no custom listener.
		dismiss();
	}
}
