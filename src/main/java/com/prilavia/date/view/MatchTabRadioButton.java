/*
 * A radio button that draws its own label character by character. As a transition value goes from
 * 0 to 1, it animates from a large white look to a smaller tinted one. The constructor measures
 * the label at both sizes, records each character's x offset and baseline at the large size, and
 * derives a per-character slide step and a vertical shift. `setTransitionProgress` changes the
 * paint's size and colour, and `onDraw` slides the characters toward the centre and upward in
 * proportion to the transition. The parent group sizes the button with its width and height
 * getters and drives the transition.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MatchTabRadioButton extends AppCompatRadioButton {

    //Button中的大号文字
    private float largeTextSize;
    //Button中的小号文字
    private float smallTextSize;
    //文字滑动的间距
    private float charStep;
    //上下滚动的间距
    private float verticalOffset;
    //过渡度
    private float transition;
    //文字
    private String text;
    //画笔
    private Paint paint;

    /**
     * Characters before this index slide right and those after it slide left as the transition
     * rises.
     */
    private int centerIndex;
    private int charCount;
    //小号文字宽度
    private float smallTextWidth;
    //大号文字宽度
    private float largeTextWidth;
    //大号文字高度
    private float largeTextHeight;
    //小号文字高度
    private float smallTextHeight;
    /**
     * Positions are measured at the large size and used at every size, with the transition offsets
     * closing the gaps.
     */
    private List<CharGlyph> glyphs = new ArrayList<CharGlyph>();

    public class CharGlyph {
        public String character;
        public float baselineY;
        public float offsetX;
    }

    //构造器
    public MatchTabRadioButton(Context context) {
        this(context, null);
    }

    public MatchTabRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchTabRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MatchTab, defStyleAttr, 0);
        // Defaults are 19sp for the large size and 17sp for the small size when the attributes are
        // absent.
        largeTextSize = ta.getDimension(R.styleable.MatchTab_mt0_largeTextSize, Utils.sp2px(context, 19));
        smallTextSize = ta.getDimension(R.styleable.MatchTab_mt1_smallTextSize, Utils.sp2px(context, 17));
        text = ta.getString(R.styleable.MatchTab_mt2_text);
        if (text == null) {
            text = "";
        }
        ta.recycle();
        paint = new Paint();
        paint.setTextSize(largeTextSize);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setAntiAlias(true);
        paint.setTextSize(smallTextSize);
        //获得FontMetrics对象
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        //计算文字高度
        smallTextHeight = fontMetrics.bottom - fontMetrics.top;
        // The small width is the sum of the per-character widths at the small size.
        for (int i = 0; i < text.length(); i++) {
            char letter = text.charAt(i);
            float widthLetter[] = new float[1];
            paint.getTextWidths(String.valueOf(letter), widthLetter);
            //累加宽度
            smallTextWidth += widthLetter[0];
        }
        paint.setTextSize(largeTextSize);
        fontMetrics = paint.getFontMetrics();
        largeTextHeight = fontMetrics.bottom - fontMetrics.top;
        for (int i = 0; i < text.length(); i++) {
            char letter = text.charAt(i);
            float widthLetter[] = new float[1];
            String characterStr = String.valueOf(letter);
            paint.getTextWidths(characterStr, widthLetter);
            CharGlyph glyphPair = new CharGlyph();
            // FontMetrics.top is negative, so this baseline puts the top of the tallest glyph at y
            // = 0.
            glyphPair.baselineY = -fontMetrics.top;

            // Each character starts where the previous characters' combined large width ends.
            glyphPair.offsetX = largeTextWidth;
            glyphPair.character = characterStr;
            glyphs.add(glyphPair);
            largeTextWidth += widthLetter[0];
        }
        // A checked button starts large and white at 0. An unchecked one goes through
        // setTransitionProgress(1) so the small size and tint are applied.
        if (isChecked()) {
            transition = 0.0f;
        } else {
            setTransitionProgress(1.0f);
        }
        charCount = glyphs.size();
        centerIndex = charCount / 2;
        // Example: a 100px large width and an 88px small width over 4 characters give a 3px step.
        // Empty text divides 0 by 0, but onDraw skips empty text.
        charStep = (largeTextWidth - smallTextWidth) / (float) charCount;
        /**
         * 设置上下方向的间距
         */
        verticalOffset = (largeTextHeight - smallTextHeight) / 4;
    }

    public int getRadioButtonHeight() {
        // Adds half a pixel before rounding, so 40.2 becomes 41.
        return Math.round(largeTextHeight + 0.5f);
    }

    public int getRadioButtonWidth() {
        return Math.round(largeTextWidth + 0.5f);
    }

    /**
     * 设置过渡值
     *
     * @param t
     */
    public void setTransitionProgress(float t) {
        // For example, t = 0.5 with the default sizes gives 18sp and the colour (255, 214, 217); t
        // = 1 gives 17sp and (255, 174, 179).
        transition = t;
        /**
         * 设置文字大小
         */
        float progressTextSize = largeTextSize - (largeTextSize - smallTextSize) * t;
        /**
         * 文字颜色
         */
        paint.setColor(Color.rgb((int) (255 + 0 * t), (int) (255 - 81 * t), (int) (255 - 76 * t)));
        paint.setTextSize(progressTextSize);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text.length() > 0) {
            // At t = 1, the text rises by a quarter of the height difference between the two
            // sizes.
            float cuttentVertical = verticalOffset * transition;
            float cuttentOffset = charStep * transition;
            for (int i = 0; i < charCount; i++) {
                // Example with 4 characters: centerIndex is 2, so character 0 moves right by 2 ×
                // step × t and character 3 moves left by step × t.
                int displacement = centerIndex - i;
                float horizontalOffset = displacement * cuttentOffset;
                CharGlyph charGlyph = glyphs.get(i);
                canvas.drawText(charGlyph.character, horizontalOffset + charGlyph.offsetX, charGlyph.baselineY - cuttentVertical, paint);
            }
        }
    }
}
