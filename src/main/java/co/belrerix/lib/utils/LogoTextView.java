package co.belrerix.lib.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows one icon glyph from the icon_* strings. The glyph is its text, which callers
 * read back to tell states apart, so the text is kept exactly as set.
 */
public class LogoTextView extends TextView {

	public LogoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
