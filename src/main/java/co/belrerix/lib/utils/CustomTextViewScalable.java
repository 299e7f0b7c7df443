/*
 * TextView that loads one of three DIN font files from assets according to a typeface attribute,
 * and shrinks its text while the second line is ellipsized. Only the constructors that take an
 * AttributeSet apply a font; the context-only constructor keeps the default typeface.
 */
package co.belrerix.lib.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import co.belrerix.lib.R;

public class CustomTextViewScalable extends TextView{

    private static final int DinLight = 1;
    private static final int DinBold = 0;
    private static final int DinRegular = 2;

    public CustomTextViewScalable(Context context) {
        super(context);
    }


    public CustomTextViewScalable(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }


    public CustomTextViewScalable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values =
                context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // 0 or any unknown value selects bold, 1 selects light and 2 selects regular. The
        // attribute defaults to bold.
        int typeface = values.getInt(R.styleable.CustomTextView_typeface, DinBold);
        switch (typeface) {
            case DinBold:
            default:
                getTypeface();
                setTypeface(Typeface.createFromAsset(getResources().getAssets(), "DINBd___.ttf"));
                break;
            case DinLight:
                getTypeface();
                setTypeface(Typeface.createFromAsset(getResources().getAssets(), "DINLi___.ttf"));
                break;
            case DinRegular:
                getTypeface();
                setTypeface(Typeface.createFromAsset(getResources().getAssets(), "DINRg___.ttf"));
                break;
        }
        // The TypedArray is recycled only after the typeface value has been read.
        values.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // normal behaviour
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // adjust text size if needed
        if (getLayout().getEllipsisCount(1) > 0) {
            // Steps down by one_sp on each pass, never below font_size_16: a 20 px size with
            // one_sp at 2 px and a 16 px floor becomes 18, then 16. A changed size makes
            // setTextSize request a new layout, so measuring repeats until the second line fits or
            // the floor is reached. At the floor the size no longer changes, which ends the loop.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getTextSize() - getResources().getDimensionPixelSize(R.dimen.one_sp)) > getResources().getDimensionPixelSize(R.dimen.font_size_16) ? (float)(int)(getTextSize() - getResources().getDimensionPixelSize(R.dimen.one_sp)) : getResources().getDimensionPixelSize(R.dimen.font_size_16));
        }
    }
}
