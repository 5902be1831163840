package garnovio.android.fce.memorapp.appviews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.MemoCheckActivity;
import garnovio.android.fce.memorapp.MemoDrawable;
import garnovio.android.fce.memorapp.MemorappGameActivity;
import garnovio.android.fce.memorapp.MyApplication;
import garnovio.android.fce.memorapp.StatoBoard;
import garnovio.android.fce.memorapp.pojo.Card;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Custom view that draws the memory board as a grid of tiles, TILESH columns by TILESV rows, and
 * drives the two-tile check through a repeating handler tick.
 */
public class BoardView extends View
{

    public static final String PREF_FILE_NAME = "garnovio.android.fce_preferences";

    StatoBoard statoBoard;
    SharedPreferences prefs;

    //Contesto dell'applicazione
    private MemorappGameActivity activity;

    int numtiles;
    private int wTILE = 0;
    private int hTILE = 0;

    private int w = 0;
    private int h = 0;

    private long checkTime = 600;

    /** Parameter for timing */
    private long delayMillis;

    boolean initialized;

    public RefreshHandler mRedrawHandler;

    private final String TAG = "BoardView";

    // Parametri di gestione del disegno delle tiles
    Bitmap emptyTile;
    Bitmap guessedTile;
    Bitmap completedTile;

    int posxDrawable;
    int posyDrawable;

    public String viewmsg;

    public BoardView(Context context) {
        super(context);
        activity= (MemorappGameActivity) context;
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity= (MemorappGameActivity) context;
    }

    public void setStatoBoard(StatoBoard statoBoard){
        this.statoBoard=statoBoard;
    }

    public StatoBoard getStatoBoard(){
        return statoBoard;
    }


    public class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // delayMillis grows by mMoveDelay on every tick and is reset to 0 in showTile, so it
            // measures the time since the last tile was revealed.
            delayMillis += mMoveDelay;
            //Se la state della board è 2 tiles pescate, effettuo il controllo per verificare se
            //sono uguali
            if(statoBoard.getState()==StatoBoard.State.DRAWTILE2){
                // The pair stays visible until checkTime (600 ms) has passed, i.e. about six ticks
                // of 100 ms after the second reveal.
                if(delayMillis<checkTime) {
                    //segnalo il periodo nel quale è necessario rimanere
                }else{
                    //Carico l'arrayList dei drawables
                    ArrayList<MemoDrawable> alDrawables = statoBoard.getAldrawables();

                    //Estraggo gli item dai drawables e lo tengo memorizzato
                    String[] images = new String[2];
                    // Only VISIBLE tiles are recorded here; in DRAWTILE2 there are exactly two, so
                    // images has room for two. A third VISIBLE tile would overflow the array.
                    int contItem = 0;
                    //Imposto a HIDDEN tutte le tile
                    for (int i = 0; i < alDrawables.size(); i++) {
                        MemoDrawable md = alDrawables.get(i);
                        if (md.getStateTile() != MemoDrawable.StateTile.GUESSED) {
                            if (md.getStateTile() == MemoDrawable.StateTile.VISIBLE) {
                                images[contItem] = md.getImage();
                                contItem++;
                            }
                            // Every non-GUESSED tile goes back to HIDDEN, whether or not the two
                            // images match; a match is shown as GUESSED only after hideTile is
                            // called.
                            md.setStateTile(MemoDrawable.StateTile.HIDDEN);
                            alDrawables.set(i, md);
                        }
                    }
                    statoBoard.setAlDrawables(alDrawables);
                    invalidate();
                    //Confronto i due valori
                    if (images[0].equals(images[1])) {
                        // CHECKING keeps this tick from repeating the comparison and keeps
                        // showTile open, since only DRAWTILE2 blocks new reveals.
                        statoBoard.setState(StatoBoard.State.CHECKING);
                        Intent i = new Intent(activity, MemoCheckActivity.class);
                        //Passaggio di dati e di coppie chiave, valore a MemoCheckActivity
                        MyApplication myapp = (MyApplication) activity.getApplicationContext();
                        // The board state reaches MemoCheckActivity through the application
                        // object, not through the Intent extras.
                        myapp.setStatoBoard(statoBoard);
                        i.putExtra("item", images[0]);
                        i.putExtra("baseChron", activity.getChronometer1().getBase());
                        activity.startActivityForResult(i, 1);
                    } else {
                        statoBoard.setState(StatoBoard.State.RUNNING);
                    }
                }
            }
            // The handler reschedules itself on every message, so the loop runs as long as the
            // handler lives.
            sleep();
        }

        /**
         * Invoca il metodo update dopo ogni refresh della grafica
         */
        public void sleep() {
            sendMessageDelayed(obtainMessage(0), mMoveDelay);
        }
    };

    // Aggiorna lo stato di attesa delle view
    private long mMoveDelay = 100;



    /**
     * Recomputes the tile size from the current view size and the stored grid, then rebuilds the
     * tile bitmaps. Example: a 1080 px wide view with 4 columns gives wTILE = 270.
     */
    public void reloaded(){
        wTILE = w / statoBoard.getTILESH();
        hTILE = h / statoBoard.getTILESV();
        // When moderesize is on, the fixed sizes from preferences replace the computed ones; a
        // non-numeric value makes parseInt throw.
        if(prefs.getBoolean("moderesize", false)){
            wTILE=Integer.parseInt(prefs.getString("tilewidth", activity.getResources().getString(R.string.tilewidthdefault)));
            hTILE=Integer.parseInt(prefs.getString("tileheight", activity.getResources().getString(R.string.tileheightdefault)));
        }
        initTiles();
    }

    /**
     * Must run before startGame or reloaded, because it is where prefs is assigned.
     */
    public void init(){
        if (statoBoard.getState()== StatoBoard.State.PAUSE) {
            statoBoard.setState(StatoBoard.State.RUNNING);
        }else {
            try {
                viewmsg="ok";

            } catch (IllegalStateException ise) {
                viewmsg="error:"+ise.getMessage();
            }
        }
        // The handler is created only once, so calling init again does not start a second tick
        // loop.
        if (mRedrawHandler == null) {
            mRedrawHandler = new RefreshHandler();
            mRedrawHandler.sleep();
        }

        initialized = true;
        prefs = activity.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void startGame(int TILESH, int TILESV) {

        // Imposta la board
        if ((TILESH * TILESV) > statoBoard.getAlCards().size()) {
            //Errore: non ci sono abbastanza tiles per cominciare il gioco
            throw new IllegalStateException(
                    "Insufficient number of tiles for this game!");
        } else {
            statoBoard.setTILESH(TILESH);
            statoBoard.setTILESV(TILESV);

            // w is 0 until onSizeChanged has run, which gives a tile width of 0.
            wTILE = w / TILESH;
            hTILE = h / TILESV;
            if(prefs.getBoolean("moderesize", false)){
                wTILE=Integer.parseInt(prefs.getString("tilewidth", activity.getResources().getString(R.string.tilewidthdefault)));
                hTILE=Integer.parseInt(prefs.getString("tileheight", activity.getResources().getString(R.string.tileheightdefault)));
            }

            initTiles();
            //Mescolare le tiles
            statoBoard.shuffleAlCards();
            //Mappare le tiles in coppie in Drawable
            ArrayList<MemoDrawable> aldrawables = new ArrayList<>(TILESH * TILESV);
            //Creo le prime coppie
            for (int i = 0,j=0; i < TILESH * TILESV; i++) {
                // Halfway through, j restarts at 0, so the first N/2 shuffled cards each appear
                // twice. Example: a 4x3 grid uses cards 0..5 twice each.
                if (i==TILESH * TILESV / 2) j=0;
                Card card=statoBoard.getAlCards().get(j);

                MemoDrawable md = new MemoDrawable(card.getImage());

                aldrawables.add(md);
                j++;
            }
            statoBoard.setAlDrawables(aldrawables);
            //Mescolo la seconda volta per creare le coppie
            statoBoard.shuffleAlDrawables();
            // The pairs are shuffled into grid positions before the game is set to RUNNING.
            statoBoard.setState(StatoBoard.State.RUNNING);
        }
    }

    /**
     * Costruisce le bitmap per il canvas da usare nel metodo onDraw: la tile vuota, la tile indovinata
     * e la tile di completamento.
     */

    private void initTiles() {


        //--------DISEGNO UNA TILE VUOTA
        // Disegno lo sfondo
        Drawable emptyDrawable = activity.getResources().getDrawable(R.drawable.tile);
        // createBitmap throws if wTILE or hTILE is 0, so the size must be known before this runs.
        emptyTile=Bitmap.createBitmap(wTILE, hTILE, Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(emptyTile);
        emptyDrawable.setBounds(0, 0, wTILE, hTILE);
        emptyDrawable.draw(canvas);

        //--------DISEGNO UNA TILE DI AVVENUTO INDOVINELLO
        // Disegno lo sfondo
        Drawable guessedDrawable = activity.getResources().getDrawable(R.drawable.tilep);
        guessedTile=Bitmap.createBitmap(wTILE, hTILE, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(guessedTile);
        guessedDrawable.setBounds(0, 0, wTILE, hTILE);
        guessedDrawable.draw(canvas2);


        //--------DISEGNO UNA TILE DI COMPLETAMENTO DEL MEMORAPP
        // Disegno lo sfondo
        Drawable completedDrawable = activity.getResources().getDrawable(R.drawable.tilesmile);
        completedTile=Bitmap.createBitmap(wTILE, hTILE, Bitmap.Config.ARGB_8888);
        Canvas canvas3 = new Canvas(completedTile);
        completedDrawable.setBounds(0, 0, wTILE, hTILE);
        completedDrawable.draw(canvas3);

    }

    /**
     * Resolves a tile image from the provider package according to the folder type: drawable,
     * assets or raw resources; png, jpg or gif files under external storage; or text rendered onto
     * a blank bitmap. Returns null for any other folder.
     */
    public Drawable getDrawable(String image) {
        PackageManager pm = activity.getPackageManager();

        try {

            Resources resources = pm.getResourcesForApplication(statoBoard.getProviderPackage());
            Drawable tileDrawable;


            if (statoBoard.getFolder().equals("drawable")) {

            int id = resources.getIdentifier(image, statoBoard.getFolder() , statoBoard.getProviderPackage());
            tileDrawable = resources.getDrawable(id);
            return tileDrawable;   }

            if (statoBoard.getFolder().equals("assets")) {

                try {
                    InputStream ims = resources.getAssets().open(image);
                    // Creo il drawable per lo sfondo

                    tileDrawable = Drawable.createFromStream(ims, null);
                    ims.close();
                    return tileDrawable;
                } catch(IOException ex) {
                    System.out.println("--->IOException"+ex);

                }
            }

            if (statoBoard.getFolder().equals("raw")) {

                int id = resources.getIdentifier(image, statoBoard.getFolder() , statoBoard.getProviderPackage());
                InputStream ims = resources.openRawResource(id);
                tileDrawable = Drawable.createFromStream(ims, null);
                try { ims.close(); } catch(IOException ex) { }
                return tileDrawable;
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // This branch is also reached after a failed assets load or an unknown provider package.
        if (statoBoard.getFolder().equals("png")||statoBoard.getFolder().equals("jpg")||statoBoard.getFolder().equals("gif")) {

            // The extension is added only when the name does not already end with it. Example:
            // "cat" becomes "cat.png".
            if(!image.endsWith("."+statoBoard.getFolder())) image=image+"."+statoBoard.getFolder();
            Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/memorapp/"+image);
            Drawable d = new BitmapDrawable(getResources(), bitmap);
            return d;

            } else {

            if (statoBoard.getFolder().equals("txt")) {



                    Bitmap txtTile=Bitmap.createBitmap(wTILE, hTILE, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(txtTile);

                Paint textPaint = new Paint();

                textPaint.setColor(prefs.getInt("colorpick", 0xFF010101));
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setAntiAlias(true);
                int textsize=Integer.parseInt(prefs.getString("textsize", "18"));
                textPaint.setTextSize(textsize);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setStrokeWidth(1);

                int spacer=0;

                // Riduce la dimensione del testo finché ogni parola entra nella larghezza della tile
                String[] words = image.toUpperCase().split(" ");

                Rect bounds = new Rect();


                // words[0] always exists, because split returns at least one element.
                String testString=words[0];
                textPaint.getTextBounds(testString, 0, testString.length(), bounds);
                int width = bounds.width() - 1;
                for (int l=0;l<words.length;l++){
                    testString=words[l];
                    textPaint.setTextSize(textsize);
                    textPaint.getTextBounds(testString, 0, testString.length(), bounds);
                    if (bounds.width()>width)  width = bounds.width();
                    // Shrinks the text size one step at a time until the widest word fits the tile
                    // width. The size carries over to the next word, so the final size suits the
                    // longest word.
                    while (width + 1 > wTILE) {
                        textsize--;
                        textPaint.setTextSize(textsize);
                        textPaint.getTextBounds(testString, 0, testString.length(), bounds);
                        width = bounds.width() - 1;//substract 1 just to be sure
                    }
                }
                textPaint.setTextSize(textsize);

                for (int l=0;l<words.length;l++){

                    if (words.length>1){
                        // With several words, the lines are placed at fixed 30 px steps starting
                        // from y = 30; a single word is centred vertically.
                        spacer=spacer+30;} else{
                        spacer=hTILE/2;}
                    canvas.drawText(words[l], wTILE / 2, spacer, textPaint);


                }

               return new BitmapDrawable(getResources(), txtTile);
            }
        }
        return null;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        this.w = w;
        this.h = h;
        // Once init has run, the tiles are rebuilt for the new size, as after a rotation.
        if (initialized && statoBoard.getAldrawables() != null) reloaded();
    }

    /**
     * In pausa o a fine partita stampa una voce di testo centrata sullo schermo,
     * altrimenti disegna la board
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The state checks are guarded against null because the view can draw before setStatoBoard
        // is called.
        if (statoBoard!=null&&statoBoard.getState()==StatoBoard.State.PAUSE) {

            // Draw the pause
            Paint numberPaint = new Paint();

            numberPaint.setARGB(255,255,0,0);
            numberPaint.setTextAlign(Paint.Align.CENTER);
            numberPaint.setTypeface(Typeface.DEFAULT_BOLD);

            numberPaint.setTextSize(40);
            canvas.drawText("PAUSE", w / 2 , h / 2,numberPaint);

        } else if (statoBoard!=null&&statoBoard.getState()==StatoBoard.State.END){
            Paint numberPaint = new Paint();

            numberPaint.setARGB(255,255,0,0);
            numberPaint.setTextAlign(Paint.Align.CENTER);
            numberPaint.setTypeface(Typeface.DEFAULT_BOLD);

            numberPaint.setTextSize(40);

            canvas.drawText("GAME OVER", w / 2 , h / 2,numberPaint);

        }else{
            if (statoBoard!=null&&statoBoard.getAldrawables()!=null) {
                drawBoard(canvas);
            }
        }
    }

    /**
     * Disegna ogni tile della board secondo il suo stato
     *
     * @param canvas il canvas su cui disegnare la board
     */
    private void drawBoard(Canvas canvas) {

        Paint numberPaint = new Paint();

        numberPaint.setARGB(255,255,0,0);

        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Drawables are read in column-major order: m runs down each column (j) before moving to
        // the next column (i). showTile uses the same order.
        for (int i=0,m=0; i < statoBoard.getTILESH(); i++) {

            for (int j = 0; j < statoBoard.getTILESV(); j++,m++) {
                // A new bitmap is allocated for every tile on every draw, even when only VISIBLE
                // tiles use it.
                Bitmap bitmapTile=Bitmap.createBitmap(wTILE, hTILE, Bitmap.Config.ARGB_8888);
                Canvas canvasTile = new Canvas(bitmapTile);
                Drawable drawableTile;
                MemoDrawable md=statoBoard.getAldrawables().get(m);

                //Disegno di default varierà a seconda degli stati della board
                if(statoBoard.getState()== StatoBoard.State.COMPLETED){
                    canvas.drawBitmap(completedTile, wTILE * i, hTILE * j, numberPaint);
                }
                else if(md.getStateTile()== MemoDrawable.StateTile.VISIBLE){
                    //Disegno l'immagine della tile
                    drawableTile = getDrawable(md.getImage());
                    // getDrawable returns null for an unknown folder or an image that cannot be
                    // opened; the tile is then drawn blank.
                    if (drawableTile != null) {
                        drawableTile.setBounds(0, 0, wTILE, hTILE);
                        drawableTile.draw(canvasTile);
                    }
                    canvas.drawBitmap(bitmapTile, wTILE * i, hTILE * j, numberPaint);
                }else if(md.getStateTile()== MemoDrawable.StateTile.GUESSED) {
                    canvas.drawBitmap(guessedTile, wTILE * i, hTILE * j, numberPaint);

                }else{

                    canvas.drawBitmap(emptyTile, wTILE * i, hTILE * j, numberPaint);

                }
            }
        }

    }

    /**
     * Metodo di gestione: imposta la visibilità della tile sulla base dei valori di posizione x,y
     * @param posx la posizione x sullo schermo
     * @param posy la posizione y sullo schermo
     */
    public void showTile(float posx, float posy) {
        //Controllo non far disegnare mai 3
        if(statoBoard.getState() != StatoBoard.State.DRAWTILE2) {

            for (int i = 0, m = 0; i < statoBoard.getTILESH(); i++) {

                for (int j = 0; j < statoBoard.getTILESV(); j++, m++) {
                    // The bounds are inclusive on both sides, so a touch exactly on a shared edge
                    // matches the first tile found.
                    if (posx >= (wTILE * i) && posx <= ((wTILE * i) + wTILE)
                            && posy >= (hTILE * j) && posy <= ((hTILE * j) + hTILE)) {

                        MemoDrawable md = statoBoard.getAldrawables().get(m);
                        //Verifico che la tile non era già stata scoperta
                        if(md.getStateTile() == MemoDrawable.StateTile.HIDDEN) {
                            md.setPosxDrawable(posx);
                            md.setPosyDrawable(posy);
                            md.setStateTile(MemoDrawable.StateTile.VISIBLE);
                            ArrayList<MemoDrawable> almd = statoBoard.getAldrawables();
                            almd.set(m, md);
                            statoBoard.setAlDrawables(almd);
                            posxDrawable = wTILE * i;
                            posyDrawable = hTILE * j;
                            // Alternates between DRAWTILE1 and DRAWTILE2: the first reveal of a
                            // pair moves the game to DRAWTILE1, the second to DRAWTILE2.
                            if(statoBoard.getState()== StatoBoard.State.DRAWTILE1){
                                statoBoard.setState(StatoBoard.State.DRAWTILE2);
                            }else{
                                statoBoard.setState(StatoBoard.State.DRAWTILE1);
                            }

                            // Restarts the delay count so that the comparison waits a full
                            // checkTime after this reveal.
                            delayMillis=0;
                            return;

                        }

                    }
                }
            }
        }

    }

    /**
     * Segna come indovinate le tile con l'immagine indicata e verifica la fine della partita
     * @param item l'immagine delle tile indovinate
     */
    public void hideTile(String item){
        ArrayList<MemoDrawable> alDrawables = statoBoard.getAldrawables();
            boolean terminated = true;
            // Marks every tile with this image as GUESSED and, in the same pass, checks whether
            // any tile is still unguessed.
            for (int i = 0; i < alDrawables.size(); i++) {
                MemoDrawable md = alDrawables.get(i);
                //Verifico che sia l'oggetto interessato
                if (md.getImage().equals(item)) {
                    md.setStateTile(MemoDrawable.StateTile.GUESSED);
                }

                if (md.getStateTile() != MemoDrawable.StateTile.GUESSED)
                    terminated = false;
                //Aggiorno la board nella posizione della tile scoperta
                alDrawables.set(i, md);

            }
        //Fine della partita
        if(terminated) statoBoard.setState(StatoBoard.State.COMPLETED);
        statoBoard.setAlDrawables(alDrawables);


    }


}
