/*
 * Draws a single sample tile that fills the whole view. onSizeChanged copies the view size into
 * the tile size, and each onDraw goes through drawBoard to getDrawable, which either loads an
 * image file from external storage or paints the current text onto the tile background. The folder
 * of the board kept in MyApplication picks the branch and the mode picks the text size, so setText
 * and setMode take effect at the next draw.
 */
package garnovio.android.fce.memorapp.appviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.MyApplication;

public class ExampleTileView extends View {

    /**
     * In CHECK and FLASH the text size comes from a string resource; MEMO, like a mode never set,
     * keeps the stored preference.
     */
    public enum Mode {
        MEMO,
        CHECK,
        FLASH
    }

    private final String TAG = "ExampleTileView";

    SharedPreferences prefs;

    private int wTILE = 0;
    private int hTILE = 0;

    /**
     * Word shown on the tile, or the file name in the image branch, where getDrawable may append
     * the extension to it in place.
     */
    private String text= "Memorapp";

    private int w = 0;
    private int h = 0;

    public Mode mode;

    // Parametri di gestione del disegno delle tiles
    Bitmap emptyTile;

    int numtiles;

    int posxDrawable;
    int posyDrawable;

    Context mContext;

    public ExampleTileView(Context context)
    {
        super(context);
        mContext = context;
    }

    public ExampleTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Preferences read by getDrawable when text is painted.
        prefs = context.getSharedPreferences("garnovio.android.fce_preferences", Context.MODE_PRIVATE);

    }

    public void setMode(Mode mode){this.mode=mode;}
    public void setText(String text){
        this.text=text;
    }

   /**
    * Builds a new drawable on every call, so each redraw decodes the file or repaints the text
    * again.
    */
   public Drawable getDrawable(){

                MyApplication myapp = (MyApplication) mContext.getApplicationContext();

       if (myapp.getStatoBoard().getFolder().equals("png")||myapp.getStatoBoard().getFolder().equals("jpg")||myapp.getStatoBoard().getFolder().equals("gif")) {

           // The suffix is stored back into the field, so it is added once: "cat" becomes
           // "cat.png" and later calls leave it unchanged.
           if(!text.endsWith("."+myapp.getStatoBoard().getFolder())) text=text+"."+myapp.getStatoBoard().getFolder();
           Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/memorapp/" + text);
           Drawable d = new BitmapDrawable(getResources(), bitmap);
           return d;

       }else {

           Drawable emptyDrawable = mContext.getResources().getDrawable(R.drawable.tile);
           // The background is drawn at the full tile size, and the text is painted on top of the
           // same bitmap.
           emptyTile=Bitmap.createBitmap(wTILE, hTILE, Bitmap.Config.ARGB_8888);
           Canvas canvas = new Canvas(emptyTile);
           emptyDrawable.setBounds(0, 0, wTILE, hTILE);
           emptyDrawable.draw(canvas);

           Paint textPaint = new Paint();


           textPaint.setColor(prefs.getInt("colorpick", 0xFF010101));
           textPaint.setTextAlign(Paint.Align.CENTER);
           textPaint.setAntiAlias(true);
           int textsize=Integer.parseInt(prefs.getString("textsize", "18"));
           // This is only the starting size; the loop below can shrink it but never grows it.
           if(mode==Mode.CHECK||mode==Mode.FLASH){
               textsize=Integer.parseInt(mContext.getString(R.string.textsizeflaschards));
           }

           textPaint.setTextSize(textsize);
           textPaint.setTypeface(Typeface.DEFAULT_BOLD);
           textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
           textPaint.setStrokeWidth(1);

           int spacer=0;

           // Riduce la dimensione del testo finché ogni parola entra nella larghezza della tile
           String[] words = text.toUpperCase().split(" ");

           Rect bounds = new Rect();


           // width tracks the widest word seen, and the size carried from word to word only goes
           // down, so after the loop each word fits: a word 110 wide at size 18 on a 100-wide tile
           // drops one step at a time until it is no wider than the tile.
           String testString=words[0];
           textPaint.getTextBounds(testString, 0, testString.length(), bounds);
           int width = bounds.width() - 1;
           for (int l=0;l<words.length;l++){
               testString=words[l];
               textPaint.setTextSize(textsize);
               textPaint.getTextBounds(testString, 0, testString.length(), bounds);
               if (bounds.width()>width)  width = bounds.width();
               while (width + 1 > wTILE) {
                   textsize--;
                   textPaint.setTextSize(textsize);
                   textPaint.getTextBounds(testString, 0, testString.length(), bounds);
                   width = bounds.width() - 1;//substract 1 just to be sure
               }
           }
           textPaint.setTextSize(textsize);

           // Several words get evenly spaced baselines, e.g. three words on a 120-pixel tile sit
           // at 30, 60 and 90; a single word sits at half height.
           for (int l=0;l<words.length;l++){

               if (words.length>1){
                   spacer=spacer+ hTILE / (words.length + 1);} else{
                   spacer=hTILE/2;}
               canvas.drawText(words[l], wTILE / 2, spacer, textPaint);

           }

           return new BitmapDrawable(getResources(), emptyTile);

       }
    }

    /**
     * The tile takes the whole view, so its size follows every resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {



        this.w = w;
        this.h = h;

        wTILE = w;
        hTILE = h;

        Log.i(TAG, "onSizeChanged"+w+"-"+h);

    }

    /**
     * Disegna la tile di esempio
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBoard(canvas);
    }

    /**
     * Disegna la tile occupando tutta la view
     *
     * @param canvas il canvas su cui disegnare la tile
     */
    private void drawBoard(Canvas canvas) {
        Paint numberPaint = new Paint();
        numberPaint.setARGB(255,255,0,0);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // The drawable is painted into its own bitmap, which is then copied onto the view at the
        // top-left corner.
        Bitmap bitmapTile=Bitmap.createBitmap(wTILE, hTILE, Bitmap.Config.ARGB_8888);
        Canvas canvasTile = new Canvas(bitmapTile);
        Drawable drawableTile;
        drawableTile = getDrawable();
        drawableTile.setBounds(0, 0, wTILE, hTILE);
        drawableTile.draw(canvasTile);
        canvas.drawBitmap(bitmapTile, 0, 0, numberPaint);

        Log.i(TAG,"drawBoard"+wTILE+" "+hTILE);

    }


}
