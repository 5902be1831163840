/*
 * An ImageView that, after its normal image drawing, writes one line of text over the image, using
 * the color and size stored in the "colorpick" and "textsize" preferences.
 */
package garnovio.android.fce.memorapp.appviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TextImageView extends ImageView {

    private String text;
    private int wTILE = 0;
    private int hTILE = 0;

    SharedPreferences prefs;

    public TextImageView(Context context) {
        super(context);

    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = context.getSharedPreferences("garnovio.android.fce_preferences", Context.MODE_PRIVATE);
    }



    public TextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prefs = context.getSharedPreferences("garnovio.android.fce_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Color and size are read again on each draw, so a changed preference shows at the next
     * redraw; "textsize" must hold an integer string or parseInt throws.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint textPaint = new Paint();

        textPaint.setColor(prefs.getInt("colorpick", 0xFF010101));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        int textsize=Integer.parseInt(prefs.getString("textsize", "18"));
        textPaint.setTextSize(textsize);

        // The text starts at x = 10 with its baseline at half the view height; nothing is drawn
        // while text is null.
        if (text != null) canvas.drawText(text, 10, hTILE/2, textPaint);
    }

    /**
     * Only the height is used, to put the text baseline at mid-height: an 80-pixel view places it
     * at y = 40.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        wTILE = w;
        hTILE = h;
    }
}
