package co.belrerix.lib.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.belrerix.lib.R;

/**
 * TextView drawn in one of three bundled DIN fonts, chosen by the typeface attribute: 0 or any
 * unknown value selects bold, 1 light and 2 regular.
 */
public class CustomTextView extends TextView {

	private static final int DinBold = 0;
	private static final int DinLight = 1;
	private static final int DinRegular = 2;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context, attrs);
	}

	private void parseAttributes(Context context, AttributeSet attrs) {
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		String font;
		switch (values.getInt(R.styleable.CustomTextView_typeface, DinBold)) {
			case DinLight:
				font = "DINLi___.ttf";
				break;
			case DinRegular:
				font = "DINRg___.ttf";
				break;
			case DinBold:
			default:
				font = "DINBd___.ttf";
				break;
		}
		values.recycle();
		setTypeface(Typeface.createFromAsset(getResources().getAssets(), font));
	}
}
