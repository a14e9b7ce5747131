/*
 * A preference row that greys its title and swaps its image when disabled, and forwards clicks and
 * checked-state changes to the preference's own listeners.
 */
package com.solvelin.rainpass.setting;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelin.rainpass.lib.R;

/**
 * Acts as click and checked-change listener for views that other code attaches it to. Both
 * callbacks do nothing when the matching listener is unset.
 */
public class CommonPreference extends Preference implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	TextView tv;
	ImageView img;

	public CommonPreference(Context context) {
		super(context);
	}

	public CommonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// tv and img refer to the views that this preference was bound to most recently.
		tv = view.findViewById(android.R.id.title);
		tv.setText(getTitle());
		img = view.findViewById(R.id.image);

		// Enabled rows keep the colours and image from their layout; only the disabled case is
		// restyled.
		if (!isEnabled()) {
			if (tv != null) {
				tv.setTextColor(getContext().getResources().getColor(R.color.settingitem_text_disable));
			}

			if (img != null) {
				// Context.getDrawable exists from API 21, so older versions use
				// Resources.getDrawable.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					img.setImageDrawable(getContext().getDrawable(R.drawable.icon_next1));
				else
					img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_next1));
			}
		}
	}

	@Override
	public void onClick(final View v) {
		if (getOnPreferenceClickListener() == null)
			return ;

		getOnPreferenceClickListener().onPreferenceClick(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (getOnPreferenceChangeListener() == null)
			return ;

		// The boolean returned by the change listener is ignored, so nothing is reverted here.
		getOnPreferenceChangeListener().onPreferenceChange(this, isChecked);
	}

}
