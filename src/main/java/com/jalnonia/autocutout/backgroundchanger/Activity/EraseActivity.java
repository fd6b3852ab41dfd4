/*
 * Lets the user cut a picture out of its background with erase, restore, lasso and tolerance-based
 * fill tools, then passes the result to the editor screen. The decoded picture is fitted to the
 * screen as originalBitmap. Edits appear on currentBitmap through the shared canvas, and
 * workingBitmap is the base that the history replays onto. Each finished edit appends one entry to
 * four parallel lists, and redrawCanvas rebuilds the display from the base plus those entries;
 * undo, redo and leaving restore view all rely on this. DrawTouchListener sends one-finger touches
 * to the tools and other gestures to the zoomable view.
 */
package com.jalnonia.autocutout.backgroundchanger.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnonia.autocutout.backgroundchanger.R;
import com.jalnonia.autocutout.backgroundchanger.view.BrushView;
import com.jalnonia.autocutout.backgroundchanger.view.TouchImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import config.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

public class EraseActivity extends AppCompatActivity
{
    /**
     * sourceBitmap is the decoded picture. originalBitmap is its screen-fitted copy, or the same
     * object when no downscale happens, and it supplies restore and revert pixels. workingBitmap
     * is the base that history replays onto. currentBitmap is what the view shows and what canvas
     * draws into.
     */
    Bitmap sourceBitmap , currentBitmap , workingBitmap , originalBitmap;
    /**
     * Held at class level rather than per instance; buildResultBitmap replaces it and the export
     * step hands it on through AppConfig.editBitmap.
     */
    public static Bitmap resultBitmap;
    TouchImageView drawingView;
    Point screenSize;
    /**
     * Vertical screen distance in pixels that is removed from fill taps before they are mapped to
     * bitmap coordinates; measureScreen sets it.
     */
    public float topMargin;
    /**
     * Counts move events of the current touch, capped at moveThreshold. A count of zero at release
     * means the finger never moved, so no brush stroke is committed.
     */
    int pointerCount;
    /**
     * The stroke being drawn, in bitmap coordinates. commitStroke stores this very object in paths
     * and then starts a fresh one.
     */
    public Path currentPath;
    /**
     * Cursor diameter in screen pixels, kept in 20..170 by the width slider (progress + 20).
     * startPath divides it by the zoom to get the stroke width in bitmap pixels.
     */
    float brushSize = 70;
    BrushView brushView;
    LinearLayout widthContainer , thresholdContainer , bgButtons;
    int screenWidth , screenHeight;
    RelativeLayout imageContainer;
    Canvas canvas;
    /**
     * Active tool: 1 erase, 2 restore, 3 color replace, 4 auto fill, 7 lasso. The values 5 and 8
     * are only passed to setToolMode, for the zoom and background buttons, and are never stored
     * here.
     */
    int mode = 1;
    /**
     * Once pointerCount reaches moveThreshold (20 moves), the touch listener keeps drawing even if
     * more fingers join. Below that count, a second finger turns the gesture into zoom or pan.
     */
    boolean moveThresholdReached;
    int moveThreshold = 20;
    /**
     * hasStroke means the current path has reached a point strictly inside the bitmap, so it is
     * worth committing. touchHit means the last fill tap landed on a fillable pixel, which lets a
     * threshold change redo that fill.
     */
    boolean hasStroke ,  touchHit ; ;
    /**
     * 0 when no touch is in progress, 1 while a one-finger edit runs, 5 while the view handles
     * zoom or pan. Undo, redo, fit and export act only at 0.
     */
    int touchMode = 0;
    /**
     * Vertical gap in screen pixels between the finger and the brush point, 0..350 from the offset
     * slider. Brush strokes are drawn this far above the touch.
     */
    int offset = 250;
    /**
     * fillX/fillY is the bitmap pixel of the last fill tap, reused when the threshold changes.
     * colorThreshold is the largest per-channel difference that colorsMatch accepts.
     */
    int fillX , fillY , colorThreshold = 50;
    /**
     * Width in bitmap pixels of the stroke being drawn, fixed at touch-down from the brush size
     * and the zoom.
     */
    int strokeWidth;
    /**
     * strokeWidths, modes, paths and pointHistory are parallel lists: index i of each describes
     * the same history entry, so every add or remove touches all four at the same index.
     */
    Vector<Integer> strokeWidths = new Vector<>();
    /**
     * Bitmap pixels changed by the fill in progress. commitStroke stores this vector in
     * pointHistory and starts a new one.
     */
    Vector<Point> currentPoints;
    float lastX = 0 , lastY = 0;
    /**
     * Stored kind of each entry: 1 erase, 2 restore, 6 pixel-list fill, 7 lasso.
     */
    Vector<Integer> modes = new Vector<>();
    public boolean panning = false;
    SeekBar offsetSeekBar = null;
    /**
     * Most entries kept in the undo history. Older ones are painted into workingBitmap and can no
     * longer be undone.
     */
    int maxHistory = 10;
    private ArrayList<Path> paths = new ArrayList<Path>();
    /**
     * The redo lists mirror the four history lists. Undo moves an entry here and redo moves it
     * back, each time from the end of the list.
     */
    Vector<Integer> redoStrokeWidths = new Vector<>();
    Vector<Integer> redoModes = new Vector<>();
    private ArrayList<Path> redoPaths = new ArrayList<Path>();
    private ArrayList<Vector<Point>> redoPoints = new ArrayList<Vector<Point>>();
    /**
     * One pixel list per entry. It stays empty for brush and lasso strokes, because only floodFill
     * and replaceColor add to currentPoints.
     */
    private ArrayList<Vector<Point>> pointHistory = new ArrayList<Vector<Point>>();
    SeekBar thresholdSeekBar = null;
    SeekBar widthSeekBar = null;
    private InterstitialAd interstitialAd;
    /**
     * Toggle flags for the tool buttons. True means the next tap on that tool shows its
     * highlighted icon and its panel. setToolMode flips the tapped tool's flag and sets the others
     * back to true.
     */
    boolean eraseSelected = true;
    boolean autoSelected = true;
    boolean restoreSelected = true;
    boolean zoomSelected = true;
    boolean lassoSelected = true;
    boolean bgSelected = true;
    /**
     * When set, strokes, lasso clips and the full-size mask use a blur radius of 10 instead of 1,
     * which softens the cut edges. Replays read the flag at redraw time, so toggling it changes
     * every stored entry on the next redraw.
     */
    public boolean softEdgeEnabled = false;

    /**
     * True when originalBitmap is a smaller copy of sourceBitmap. In that case buildResultBitmap
     * carries the edits back to full size.
     */
    boolean scaled;
    ImageView fitButton , backButton , resetButton, undoButton , redoButton , doneButton ,
            lassoButton , eraseButton , restoreButton , targetAreaButton , zoomButton , softEdgeButton;
    TextView titleText;
    public ProgressBar progressBar;
    ImageButton transButton , transGrayButton , whiteButton , grayButton ,blackButton;

    /**
     * Set when a threshold change repeats the last auto fill. scheduleFill then first reverts that
     * fill's pixels and its history entry.
     */
    boolean fillPending;
    ImageView bgButton;
    /**
     * Starts an empty path and pixel list; onCreate calls it before any touch can arrive.
     */
    private void resetCurrentStroke()
    {
        currentPath = new Path();
        currentPoints = new Vector<>();
    }

    /**
     * Requests a new interstitial. It runs at startup and again from onAdClosed, so another ad can
     * be ready for the next export.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * When the picture was downscaled, the edits on currentBitmap are carried to the full-size
     * source through a mask. A white full-size rectangle is punched with DST_OUT by currentBitmap
     * stretched to that size, so the mask stays opaque where the edit is transparent. Drawing that
     * mask with DST_OUT over a copy of sourceBitmap then clears the same areas. Example: an erased
     * pixel (alpha 0) gives mask alpha 255 and result alpha 0, while an untouched pixel (alpha
     * 255) gives mask alpha 0 and keeps the source pixel.
     */
    private void buildResultBitmap()
    {
        if(scaled) {
            // The mask has the size and config of sourceBitmap, so it lines up pixel for pixel
            // with the copy drawn below.
            Bitmap maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas maskCanvas = new Canvas(maskBitmap);
            Paint maskPaint = new Paint();
            if(softEdgeEnabled)
                maskPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
            else
                maskPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
            maskPaint.setColor(Color.argb(255, 255, 255, 255));
            Rect bitmapRect = new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
            Rect fullRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            maskCanvas.drawRect(fullRect, maskPaint);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // currentBitmap is stretched from its own size to the source size here. One edited
            // pixel therefore covers several mask pixels, about 3.7 per side when a 1080-wide edit
            // is applied to a 4000-wide source.
            maskCanvas.drawBitmap(currentBitmap, bitmapRect, fullRect, maskPaint);

            if (resultBitmap != null)
                resultBitmap = null;


            resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas resultCanvas = new Canvas(resultBitmap);
            resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);

            Paint cutPaint = new Paint();
            cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            resultCanvas.drawBitmap(maskBitmap, 0, 0, cutPaint);

            if (!maskBitmap.isRecycled())
                maskBitmap.recycle();
        }
        else
        {
            // Without downscaling, the edited bitmap already has the source size, so a mutable
            // copy is the result. In restore view this copy would include the green overlay, which
            // is why the export redraws first.
            if(resultBitmap != null)
                resultBitmap = null;
            resultBitmap = currentBitmap.copy(currentBitmap.getConfig(), true);
        }

    }

    /**
     * Builds the interstitial with the unit id from AppConfig. Only two callbacks do anything: a
     * load failure is logged with its code, and closing the ad starts loading the next one.
     */
    private InterstitialAd createAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConfig.adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
        return interstitialAd;
    }

    /**
     * Shows the ad only once it has finished loading; otherwise the export goes on without one.
     */
    private void showAdIfLoaded() {
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * Switches to auto fill. touchHit is cleared when coming from another tool, so a threshold
     * change cannot refill an earlier tap. When leaving restore view, mode is changed before
     * redrawCanvas so the green overlay is dropped. Pan is turned off, and setToolMode decides
     * whether the threshold panel ends up visible.
     */
    public void setAutoMode()
    {
        if(mode!=4)
            touchHit=false;
        widthContainer.setVisibility(View.INVISIBLE);
        thresholdContainer.setVisibility(View.VISIBLE);
        bgButtons.setVisibility(View.INVISIBLE);
        if (mode==2){
            mode=4;
            redrawCanvas(false);
        }
        brushView.setMode(2);
        mode = 4;
        setToolMode(mode);
        drawingView.setPan(false);
        panning = false;
        brushView.invalidate();
    }
    /**
     * Moves the newest history entry to the redo lists and rebuilds the display from
     * workingBitmap, so entries already painted into the base cannot be undone. It runs only when
     * no touch is in progress. The undo button is disabled when the last entry leaves: with one
     * entry stored, size 1 moves and the button greys out.
     */
    public void undo()
    {
        if(touchMode == 0)
        {
            touchHit = false;
            int numPaths = paths.size();
            if(numPaths != 0)
            {
                if(numPaths == 1) undoButton.setEnabled(false);
                redoPoints.add(pointHistory.remove(numPaths-1));
                redoPaths.add(paths.remove(numPaths-1));
                redoModes.add(modes.remove(numPaths-1));
                redoStrokeWidths.add(strokeWidths.remove(numPaths-1));
                if (!redoButton.isEnabled())
                    redoButton.setEnabled(true);
                redrawCanvas(false);
            }
        }
    }
    /**
     * Undoes the newest entry only if it is a fill (mode 6). Each recorded pixel gets its value
     * back from originalBitmap, and the entry leaves all four lists without going to redo. It
     * expects at least one entry. scheduleFill calls it before repeating a fill with a new
     * threshold.
     */
    public void revertLastFill()
    {
        int lastIndex = paths.size()-1;
        if(modes.get(lastIndex)==6)
        {
            Vector<Point> lastPoints = pointHistory.get(lastIndex);

            for(int index=0;index<lastPoints.size();index++) {
                Point currentPoint = lastPoints.get(index);
                currentBitmap.setPixel(currentPoint.x, currentPoint.y, originalBitmap.getPixel(currentPoint.x, currentPoint.y));
            }
            pointHistory.remove(lastIndex);
            paths.remove(lastIndex);
            modes.remove(lastIndex);
            strokeWidths.remove(lastIndex);
        }
    }
    /**
     * Places the cursor at the touch point in screen coordinates. BrushView receives the current
     * offset and a radius of half the brush size, for example 35 for the default 70.
     */
    public void updateBrushCursor(float xPos , float yPos)
    {
        brushView.offset = offset;
        brushView.centerX = xPos;
        brushView.centerY = yPos;
        brushView.radius = brushSize/2;
        brushView.invalidate();

    }
    /**
     * Moves the cursor by the change in offset rather than by the whole value, so a slider move
     * from 250 to 300 shifts centerY by 50.
     */
    public void applyOffset()
    {
        float offsetDiff = offset-brushView.offset;
        brushView.centerY += offsetDiff;
        brushView.offset = offset;
        brushView.invalidate();
    }
    public void updateBrushSize()
    {
        brushView.radius = brushSize/2;
        brushView.invalidate();
    }
    /**
     * Hands touches to the zoomable view: with panning true, the touch listener forwards every
     * event to drawingView. The mode field keeps its value, and the next tool button sets panning
     * back to false.
     */
    public void setPanMode()
    {
        drawingView.setPan(true);
        panning = true;
        setToolMode(5);
        brushView.setMode(0);
        brushView.invalidate();
    }
    /**
     * Erases the connected region around node whose pixels lie within colorThreshold of oldColor.
     * oldColor is the seed color and stays fixed, so tolerance is measured from the seed, not from
     * neighbors. Each dequeued point fills its row westward from x and eastward from x+1, queueing
     * matching pixels directly above and below, and each changed pixel is added to currentPoints.
     * A transparent seed clears touchHit and returns, so that tap commits nothing.
     */
    public void floodFill(Bitmap image, Point node, int oldColor, int newColor)
    {
        if (oldColor == 0) {
            touchHit = false;
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        LinkedList<Point> queue = new LinkedList<Point>();
        queue.add(node);
        Point eastPoint;
        int currentPixel;
        while (queue.size() > 0) {

            node = queue.poll();

            // A point can be queued more than once. Once filled, a pixel no longer matches because
            // colorsMatch rejects transparent, and the loop's termination relies on this: newColor
            // must never match oldColor.
            currentPixel = image.getPixel(node.x, node.y);
            if (colorsMatch(currentPixel, oldColor)) {
                eastPoint = new Point(node.x + 1, node.y);
                while (node.x >= 0) {
                    currentPixel = image.getPixel(node.x, node.y);
                    if (colorsMatch(currentPixel, oldColor)) {
                        image.setPixel(node.x, node.y, newColor);
                        currentPoints.add(new Point(node.x, node.y));
                        if (node.y > 0 && colorsMatch(image.getPixel(node.x, node.y - 1), oldColor))
                        {
                            queue.add(new Point(node.x, node.y - 1));
                        }
                        if (node.y < h-1 && colorsMatch(image.getPixel(node.x, node.y + 1), oldColor))
                        {
                            queue.add(new Point(node.x, node.y+1));
                        }
                        // node is the dequeued object itself, so decrementing its x walks the row
                        // in place. The east walk uses its own point starting one column to the
                        // right, so the seed column is not visited twice.
                        node.x--;
                    }
                    else
                        break;
                }
                while (eastPoint.x < w) {
                    currentPixel = image.getPixel(eastPoint.x, eastPoint.y);
                    if (colorsMatch(currentPixel, oldColor)) {
                        image.setPixel(eastPoint.x, eastPoint.y, newColor);
                        currentPoints.add(new Point(eastPoint.x, eastPoint.y));
                        if (eastPoint.y > 0 && colorsMatch(image.getPixel(eastPoint.x, eastPoint.y - 1), oldColor))
                        {
                            queue.add(new Point(eastPoint.x, eastPoint.y - 1));
                        }
                        if (eastPoint.y < h-1 && colorsMatch(image.getPixel(eastPoint.x, eastPoint.y + 1), oldColor))
                        {
                            queue.add(new Point(eastPoint.x, eastPoint.y+1));
                        }
                        eastPoint.x++;
                    }
                    else
                        break;

                }
            }
        }
    }
    /**
     * Rebuilds currentBitmap from workingBitmap and replays every history entry in order, using
     * the current soft-edge setting. Erase strokes write transparent pixels. Restore strokes paint
     * originalBitmap through a shader, so the original pixels under the path come back. Fill
     * entries clear their recorded pixels. With fullRedraw false, restore view adds its overlay
     * and the view is invalidated; true leaves the clean edit for export.
     */
    public void redrawCanvas(boolean fullRedraw)
    {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(workingBitmap, 0, 0, null);
        int numStrokes = paths.size();
        for(int z=0; z<numStrokes; z++)
        {
            int strokeWidth = strokeWidths.get(z);
            Paint currentPaint;
            int currentMode = modes.get(z);
            currentPaint = new Paint();
            if(softEdgeEnabled)
                currentPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
            else
                currentPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
            if(currentMode == 1)
            {
                currentPaint.setColor(Color.TRANSPARENT);
                currentPaint.setStyle(Paint.Style.STROKE);
                currentPaint.setAntiAlias(true);
                currentPaint.setStrokeJoin(Paint.Join.ROUND);
                currentPaint.setStrokeCap(Paint.Cap.ROUND);
                // SRC replaces rather than blends, so the transparent color clears the pixels
                // under the stroke instead of drawing nothing.
                currentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                currentPaint.setStrokeWidth(strokeWidth);
            }
            else if (currentMode ==2)
            {
                currentPaint.setStrokeWidth(strokeWidth);
                currentPaint.setStyle(Paint.Style.STROKE);
                currentPaint.setAntiAlias(true);
                currentPaint.setStrokeJoin(Paint.Join.ROUND);
                currentPaint.setStrokeCap(Paint.Cap.ROUND);
                // Both bitmaps share one size, so within bounds the shader samples the original
                // pixel at the same coordinate; the REPEAT tiling only matters outside them.
                Shader shader = new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                currentPaint.setColor(Color.WHITE);
                currentPaint.setShader(shader);
            }
            else if (currentMode==7)
            {
                // Lasso replay: a copy of the current state is taken, the bitmap is cleared, the
                // path is filled with the brush paint's edge blur, as applySoftEdge does, and
                // SRC_IN keeps only the copied pixels inside the path. Everything outside the
                // lasso is dropped.
                Bitmap restoreBitmap = currentBitmap.copy(currentBitmap.getConfig(), true);
                Canvas restoreCanvas = new Canvas(restoreBitmap);
                restoreCanvas.drawBitmap(currentBitmap, 0, 0, null);
                Canvas currentCanvas = new Canvas(currentBitmap);
                currentCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // The brush paint is reused with its defaults, opaque black in FILL style, so the
                // blurred alpha of the filled path decides how much of the copy SRC_IN keeps.
                Paint clearPaint = currentPaint;
                clearPaint.setAntiAlias(true);
                currentCanvas.drawPath(paths.get(z), clearPaint);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                currentCanvas.drawBitmap(restoreBitmap, 0, 0, clearPaint);
                continue;
            }
            else if (currentMode==6)
            {
                // Fill entries replay as exact pixel writes, so they do not depend on
                // colorThreshold at replay time.
                Vector<Point> erasePoints = pointHistory.get(z);
                int numPoints = erasePoints.size();
                for (int k=0;k<numPoints;k++)
                {
                    Point currentPoint = erasePoints.get(k);
                    currentBitmap.setPixel(currentPoint.x, currentPoint.y, Color.TRANSPARENT);
                }
                continue;
            }
            // Lasso and fill entries have already continued above, so this draws only erase and
            // restore strokes.
            canvas.drawPath(paths.get(z), currentPaint);
        }
        if(!fullRedraw)
        {
            // Restore view: the clean edit is copied, then originalBitmap is drawn under a green
            // wash at alpha 150 of 255, with the copy on top. Cut areas show the tinted original,
            // and areas still present look normal.
            if(mode == 2)
            {
                Bitmap maskBitmap = currentBitmap.copy(currentBitmap.getConfig(), false);
                canvas.drawBitmap(originalBitmap, 0, 0, null);
                canvas.drawColor(Color.argb(150, 0, 255, 20));
                canvas.drawBitmap(maskBitmap, 0, 0, null);
            }
            drawingView.invalidate();
        }
    }
    /**
     * Paints history entry 0 into workingBitmap for good, using the same rules as redrawCanvas.
     * commitStroke can then drop it from the lists and later replays still start from the right
     * base.
     */
    public void commitFirstPath()
    {
        Canvas historyCanvas = new Canvas(workingBitmap);
            // The loop covers index 0 only.
            for(int z=0; z<1; z++)
            {
                int strokeWidth = strokeWidths.get(z);
                Paint currentPaint;
                int currentMode = modes.get(z);
                currentPaint = new Paint();
                if(softEdgeEnabled)
                    currentPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
                else
                    currentPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
                if(currentMode == 1)
                {
                    currentPaint.setColor(Color.TRANSPARENT);
                    currentPaint.setStyle(Paint.Style.STROKE);
                    currentPaint.setAntiAlias(true);
                    currentPaint.setStrokeJoin(Paint.Join.ROUND);
                    currentPaint.setStrokeCap(Paint.Cap.ROUND);
                    currentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    currentPaint.setStrokeWidth(strokeWidth);

                }
                else if (currentMode ==2)
                {
                    currentPaint.setStrokeWidth(strokeWidth);
                    currentPaint.setStyle(Paint.Style.STROKE);
                    currentPaint.setAntiAlias(true);
                    currentPaint.setStrokeJoin(Paint.Join.ROUND);
                    currentPaint.setStrokeCap(Paint.Cap.ROUND);
                    Shader shader = new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    currentPaint.setColor(Color.WHITE);
                    currentPaint.setShader(shader);
                }
                else if (currentMode==7)
                {
                    // Here the lasso clips workingBitmap itself, so everything outside the oldest
                    // lasso is gone from the base for every later replay.
                    Bitmap restoreBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
                    Canvas restoreCanvas = new Canvas(restoreBitmap);
                    restoreCanvas.drawBitmap(workingBitmap, 0, 0, null);
                    Canvas currentCanvas = new Canvas(workingBitmap);
                    currentCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    Paint clearPaint = currentPaint;
                    clearPaint.setAntiAlias(true);
                    currentCanvas.drawPath(paths.get(z), clearPaint);
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    currentCanvas.drawBitmap(restoreBitmap, 0, 0, clearPaint);
                    continue;
                }
                else if (currentMode==6)
                {
                    Vector<Point> erasePoints = pointHistory.get(z);
                    int numPoints = erasePoints.size();
                    for (int k=0;k<numPoints;k++)
                    {
                        Point currentPoint = erasePoints.get(k);
                        workingBitmap.setPixel(currentPoint.x, currentPoint.y, Color.TRANSPARENT);
                    }
                    continue;
                }
                historyCanvas.drawPath(paths.get(z), currentPaint);
            }
    }
    /**
     * Appends the finished edit as one history entry and starts a fresh path and pixel list. At
     * ten entries the oldest is first painted into workingBitmap and removed, so the lists never
     * grow past maxHistory. For example, with ten stored, entry 0 is baked and the new edit
     * becomes index 9.
     */
    public void commitStroke()
    {
        if(paths.size()>=maxHistory)
        {
            commitFirstPath();
            pointHistory.remove(0);
            paths.remove(0);
            modes.remove(0);
            strokeWidths.remove(0);
        }
        // When the first entry arrives, undo becomes available and redo is switched off.
        if (paths.size()==0)
        {
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }
        // auto (4) and color (3) fills are stored as mode 6 with their pixel list
        int currentMode = mode;
        if(currentMode ==  1)
            modes.add(1);
        else if (currentMode == 2)
            modes.add(2);
        else if (currentMode==4 || mode==3) {
            modes.add(6);
        }
        else if (currentMode == 7)
            modes.add(7);
        strokeWidths.add(strokeWidth);
        // The path and pixel-list objects are stored themselves, not copied, which is why new ones
        // are created right after.
        paths.add(currentPath);
        currentPath = new Path();
        pointHistory.add(currentPoints);
        currentPoints = new Vector<>();

    }
    /**
     * Maps a tap to a bitmap pixel: topMargin is removed from y, then the view's translation and
     * zoom are undone. For example, x 540 with translation 40 and zoom 2 gives pixel 250. A tap
     * outside the bitmap leaves touchHit false and does nothing. A tap inside becomes the new
     * seed, fillPending is cleared so nothing is reverted, and the fill is scheduled.
     */
    public void startFillAt(float xPos , float yPos)
    {
        touchHit = false;
        float currentZoom = getCurrentZoom();
        yPos -= topMargin;
        PointF transOffset = getTransformOffset();
        // The int cast truncates toward zero, so a point just left of or above the bitmap, such as
        // -0.5, maps to 0 and counts as inside.
        int canvasFillX = (int) (float) ((xPos - (double) transOffset.x) / currentZoom);
        int canvasFillY = (int) (float) ((yPos - (double) transOffset.y) / currentZoom);
        if (canvasFillX >= 0 && canvasFillX < currentBitmap.getWidth() && canvasFillY >= 0 && canvasFillY < currentBitmap.getHeight()) {
            touchHit = true;
            fillX = canvasFillX;
            fillY = canvasFillY;
            fillPending = false;
            scheduleFill();
        }
    }
    /**
     * Runs the auto fill 100 ms later on the main thread. Meanwhile the window is made untouchable
     * and the threshold panel is replaced by the progress bar, since the fill then blocks that
     * thread. If fillPending is set, the previous fill is reverted first, so the new threshold
     * starts from the same pixels. A committed fill clears redo and enables undo. Another 100 ms
     * later the UI is released, and the threshold panel reappears only if the tool is still auto
     * fill.
     */
    public void scheduleFill()
    {
        thresholdContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        thresholdSeekBar.setEnabled(false);
        final Handler h = new Handler();
        final int delay = 100;
        h.postDelayed(new Runnable(){
            public void run(){
                if(fillPending)
                    revertLastFill();
                // Only the row is checked here; startFillAt has already bounded both coordinates.
                if(fillY<currentBitmap.getHeight())
                    floodFill(currentBitmap, new Point(fillX, fillY), currentBitmap.getPixel(fillX, fillY), Color.TRANSPARENT);
                // touchHit is false when floodFill met a transparent seed, so nothing is committed
                // for that tap.
                if (touchHit) {
                    commitStroke();
                    clearRedoHistory();
                    undoButton.setEnabled(true);
                    redoButton.setEnabled(false);
                }
                final Handler fillHandler = new Handler();
                final int finishDelay = 100;
                fillHandler.postDelayed(new Runnable(){
                    public void run(){
                        progressBar.setVisibility(View.INVISIBLE);
                        if(mode==4)
                            thresholdContainer.setVisibility(View.VISIBLE);
                        thresholdSeekBar.setEnabled(true);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }, finishDelay);
            }
        }, delay);
    }
    /**
     * Applies the lasso on screen at release, before commitStroke records it, so the display and
     * later replays of the entry agree. The path is never closed explicitly, but a filled Path
     * treats open contours as closed.
     */
    public  void applySoftEdge()
    {
        Bitmap maskBitmap = currentBitmap.copy(currentBitmap.getConfig(), true);
        Canvas maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawBitmap(currentBitmap, 0, 0, null);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint softPaint = new Paint();
        if(softEdgeEnabled)
            softPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        else
            softPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
        softPaint.setAntiAlias(true);
        canvas.drawPath(currentPath, softPaint);
        softPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, softPaint);
        drawingView.invalidate();
    }
    /**
     * Color-replace tap. Unlike the auto fill, it clears every pixel in the bitmap within
     * colorThreshold of the tapped color, whether connected or not. A tap outside the bitmap or on
     * a pixel that is already transparent does nothing. An entry is committed only when at least
     * one pixel changed, and redo is cleared first.
     */
    public void fillColorAt(float xPos , float yPos)
    {
        touchHit = false;
        float currentZoom = getCurrentZoom();
        yPos -= topMargin;
        PointF transOffset = getTransformOffset();
        int canvasFillX = (int) (float) ((xPos - (double) transOffset.x) / currentZoom);
        int canvasFillY = (int) (float) ((yPos - (double) transOffset.y) / currentZoom);
        if (canvasFillX >= 0 && canvasFillX < currentBitmap.getWidth() && canvasFillY >= 0 && canvasFillY < currentBitmap.getHeight())
        {
            if(currentBitmap.getPixel(canvasFillX, canvasFillY)==Color.TRANSPARENT)
                return;
            fillX = canvasFillX;
            fillY = canvasFillY;
            replaceColor(currentBitmap, currentBitmap.getPixel(canvasFillX, canvasFillY), Color.TRANSPARENT);
            if(currentPoints.size()!=0) {
                touchHit = true;
                if (redoPaths.size() > 0)
                    clearRedoHistory();
                commitStroke();
            }
        }

    }
    /**
     * Refreshes the toolbar for a tool. All panels are hidden and all icons reset; then the chosen
     * tool's toggle flag picks either the highlighted icon with its panel or the plain icon, and
     * the flag is flipped while the others go back to true. Tapping erase twice in a row therefore
     * shows and then hides the width panel. Panel visibility set by callers before this call is
     * overridden. Modes without a branch return with everything hidden, and 8 returns before
     * bgSelected is reset.
     */
    @SuppressLint("NewApi")
    public void setToolMode(final int newMode) {

        widthContainer.setVisibility(View.INVISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bgButtons.setVisibility(View.INVISIBLE);
        lassoButton.setImageResource(R.drawable.e_lasso);
        eraseButton.setImageResource(R.drawable.e_erase);
        targetAreaButton.setImageResource(R.drawable.e_auto);
        restoreButton.setImageResource(R.drawable.e_restore);
        zoomButton.setImageResource(R.drawable.e_zoom);
        bgButton.setImageResource(R.drawable.e_bg);
        softEdgeButton.setImageResource(R.drawable.e_softedge);

        if (newMode == 7) {
            titleText.setText("Lasso");
            if (lassoSelected) {
                lassoButton.setImageResource(R.drawable.e_lasso_select);
                widthContainer.setVisibility(View.VISIBLE);
            } else {
                lassoButton.setImageResource(R.drawable.e_lasso);
                widthContainer.setVisibility(View.INVISIBLE);
            }
            lassoSelected = !lassoSelected;
            eraseSelected=true;
            autoSelected=true;
            restoreSelected=true;
            zoomSelected=true;
        }
        else if (newMode == 1) {
            titleText.setText("Erase");
            if (eraseSelected) {
                eraseButton.setImageResource(R.drawable.e_erase_select);
                widthContainer.setVisibility(View.VISIBLE);
            } else {
                eraseButton.setImageResource(R.drawable.e_erase);
                widthContainer.setVisibility(View.INVISIBLE);
            }
            eraseSelected = !eraseSelected;
            autoSelected=true;
            lassoSelected=true;
            restoreSelected=true;
            zoomSelected = true;
        }
        else if (newMode == 4) {
            titleText.setText("Auto");
            if (autoSelected) {
                targetAreaButton.setImageResource(R.drawable.e_auto_select);
                thresholdContainer.setVisibility(View.VISIBLE);
            } else {
                targetAreaButton.setImageResource(R.drawable.e_auto);
                thresholdContainer.setVisibility(View.INVISIBLE);
            }
            autoSelected = !autoSelected;
            eraseSelected=true;
            lassoSelected=true;
            restoreSelected=true;
            zoomSelected = true;
        }
        else if (newMode == 2) {
            titleText.setText("Restore");
            if (restoreSelected) {
                restoreButton.setImageResource(R.drawable.e_restore_select);
                widthContainer.setVisibility(View.VISIBLE);
            } else {
                restoreButton.setImageResource(R.drawable.e_restore);
                widthContainer.setVisibility(View.INVISIBLE);
            }
            restoreSelected = !restoreSelected;
            eraseSelected=true;
            autoSelected=true;
            lassoSelected=true;
            zoomSelected = true;
        }
        else if (newMode==5)
        {
            // Zoom has no panel; only its icon toggles.
            titleText.setText("Zoom");
            if(zoomSelected)
                zoomButton.setImageResource(R.drawable.e_zoom_select);
            else
                zoomButton.setImageResource(R.drawable.e_zoom);
            zoomSelected = !zoomSelected;
            eraseSelected=true;
            autoSelected=true;
            lassoSelected=true;
            restoreSelected=true;
        }
        else if (newMode==8)
        {
            titleText.setText("BG");
            if(bgSelected) {
                bgButton.setImageResource(R.drawable.e_bg_select);
                bgButtons.setVisibility(View.VISIBLE);
            }
            else {
                bgButton.setImageResource(R.drawable.e_bg);
                bgButtons.setVisibility(View.INVISIBLE);
            }
            bgSelected = !bgSelected;
            eraseSelected=true;
            autoSelected=true;
            lassoSelected=true;
            restoreSelected=true;
            zoomSelected = true;
            return;
        }
        else
            return;
        bgSelected = true;
    }
    /**
     * Transparent never matches, which stops fills at pixels already cleared. Otherwise red, green
     * and blue must each differ by at most colorThreshold, and alpha is ignored. With a threshold
     * of 25, (200,100,50) against (220,90,60) differs by 20, 10 and 10 and matches, while
     * (230,100,50) differs by 30 in red and does not.
     */
    public boolean colorsMatch(int colorA, int colorB)
    {
        if(colorA==Color.TRANSPARENT)
            return false;
        if(colorB==Color.TRANSPARENT)
            return false;
        if(colorA==colorB)
            return true;
        int red = Math.abs(Color.red(colorA)-Color.red(colorB));
        int green = Math.abs(Color.green(colorA)-Color.green(colorB));
        int blue = Math.abs(Color.blue(colorA)-Color.blue(colorB));
        return red<=colorThreshold && green<=colorThreshold && blue<=colorThreshold;
    }
    /**
     * Draws the entire current path onto currentBitmap after each move, on top of what earlier
     * moves drew. The paint settings copy redrawCanvas's erase and restore branches, so the
     * preview matches what the committed entry will replay. The touch listener sends only erase
     * and restore here.
     */
    public void drawStrokePreview()
    {
        Paint currentPaint;
        currentPaint = new Paint();

        if(softEdgeEnabled)
            currentPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        else
            currentPaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
        if(mode == 1)
        {
            currentPaint.setStrokeWidth(strokeWidth);
            currentPaint.setColor(Color.TRANSPARENT);
            currentPaint.setStyle(Paint.Style.STROKE);
            currentPaint.setAntiAlias(true);
            currentPaint.setStrokeJoin(Paint.Join.ROUND);
            currentPaint.setStrokeCap(Paint.Cap.ROUND);
            currentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        else if (mode ==2)
        {
            currentPaint.setStrokeWidth(strokeWidth);
            currentPaint.setStyle(Paint.Style.STROKE);
            currentPaint.setAntiAlias(true);
            currentPaint.setStrokeJoin(Paint.Join.ROUND);
            currentPaint.setStrokeCap(Paint.Cap.ROUND);
            Shader shader = new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            currentPaint.setColor(Color.WHITE);
            currentPaint.setShader(shader);

        }
        canvas.drawPath(currentPath, currentPaint);
        drawingView.invalidate();
    }
    /**
     * Switches to the eraser. When leaving restore view, mode is changed before redrawCanvas so
     * the overlay branch is skipped and the clean image comes back; with mode still 2 the redraw
     * would paint the green wash again.
     */
    public void setEraseMode()
    {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bgButtons.setVisibility(View.INVISIBLE);
        if (mode==2){
            mode=1;
            redrawCanvas(false);
        }
        drawingView.setPan(false);
        panning = false;
        mode = 1;
        setToolMode(mode);
        brushView.setMode(1);
        brushView.invalidate();
    }

    /**
     * Resets the view only while no touch is in progress.
     */
    public void fitToScreen()
    {
        if(touchMode == 0)
        {
            drawingView.fitToScreen();
            return;
        }

    }
    /**
     * Scans every pixel column by column, clearing each one within colorThreshold of oldColor and
     * recording it in currentPoints for the history entry. It costs width × height getPixel calls,
     * about 875,000 for a 1080×810 picture.
     */
    public void replaceColor(Bitmap image , int oldColor, int newColor)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        int currentPixel;
        for (int i = 0; i < w; i++)
        {
            for (int j = 0; j < h; j++) {
                currentPixel = image.getPixel(i, j);
                if(colorsMatch(currentPixel, oldColor))
                {
                    image.setPixel(i, j, newColor);
                    currentPoints.add(new Point(i, j));
                }
            }
        }
        drawingView.invalidate();
    }
    /**
     * The view's current translation in screen pixels; together with getCurrentZoom it undoes the
     * view transform when touches are mapped to bitmap pixels.
     */
    public PointF getTransformOffset()
    {
        return   (drawingView.getTransForm());
    }
    public float getCurrentZoom()
    {
        return drawingView.getCurrentZoom();
    }
    /**
     * Same steps as setEraseMode, but for the lasso, with brushView set to mode 3.
     */
    public void setLassoMode()
    {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bgButtons.setVisibility(View.INVISIBLE);
        if(mode==2) {
            mode=7;
            redrawCanvas(false);
        }
        drawingView.setPan(false);
        panning = false;
        mode = 7;
        setToolMode(mode);
        brushView.setMode(3);
        brushView.invalidate();
    }
    /**
     * Adds a move point to currentPath. The point is shifted up by offset before mapping, so the
     * stroke follows the cursor drawn above the finger: at zoom 1 with no translation, a touch at
     * y 900 with offset 250 lands on row 650. The workingBitmap parameter shadows the field.
     * Callers pass currentBitmap, and hasStroke turns true once a point lies strictly inside it.
     */
    public void extendPath(TouchImageView touchImageView, Bitmap workingBitmap , float xPos , float yPos)
    {
        if(pointerCount<moveThreshold)
        {
            pointerCount++;
            if (pointerCount==moveThreshold)
                moveThresholdReached=true;
        }
        float currentZoom = getCurrentZoom();
        yPos -= offset;
        PointF transOffset = getTransformOffset();
        int canvasX = (int) (float) ((xPos - (double) transOffset.x) / currentZoom);
        int canvasY = (int) (float) ((yPos - (double) transOffset.y) / currentZoom);
        if(!hasStroke) {
            if (canvasX > 0  && canvasX < workingBitmap.getWidth() && canvasY > 0 && canvasY < workingBitmap.getHeight()) {
                hasStroke = true;
            }
        }
        currentPath.lineTo(canvasX, canvasY);
    }

    /**
     * Begins a stroke at the offset-adjusted touch point, and a new stroke clears any redo
     * entries. The width is the brush size divided by the zoom, so the stroke covers the on-screen
     * cursor: 70 at zoom 2 gives 35 bitmap pixels, truncated by the int cast.
     */
    public void startPath(TouchImageView touchImageView, Bitmap workingBitmap , float xPos , float yPos)
    {
        float currentZoom = getCurrentZoom();
        yPos -= offset;
        if (redoPaths.size()>0)
            clearRedoHistory();

        PointF transOffset = getTransformOffset();
        int canvasX = (int) (float) ((xPos - (double) transOffset.x) / currentZoom);
        int canvasY = (int) (float) ((yPos - (double) transOffset.y) / currentZoom);
        currentPath.moveTo(canvasX, canvasY);
        strokeWidth = (int)(brushSize/currentZoom);

    }
    /**
     * Enters restore view. Coming from another tool, the current edit is copied and shown over
     * originalBitmap with a translucent green wash, so cut areas look tinted and restore strokes
     * paint the untinted original back in. If the tool is already restore, the overlay is left as
     * it is.
     */
    public void setRestoreMode()
    {
        if(mode!=2)
            if (originalBitmap!=null) {
                Bitmap maskBitmap = currentBitmap.copy(currentBitmap.getConfig(), false);
                try {
                    canvas.drawBitmap(originalBitmap, 0, 0, null);
                    canvas.drawColor(Color.argb(150, 0, 255, 20));
                    canvas.drawBitmap(maskBitmap, 0, 0, null);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bgButtons.setVisibility(View.INVISIBLE);
        drawingView.setPan(false);
        panning = false;
        mode = 2;
        setToolMode(mode);
        brushView.setMode(1);
        brushView.invalidate();

    }
    /**
     * Replaces the default back action with a confirmation that cannot be dismissed by tapping
     * outside; only Yes finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage ("Are you sure you want to exit?");
        alertbox.setCancelable (false);
        alertbox.setPositiveButton ( "Yes", new DialogInterface.OnClickListener ()
        {
            public void onClick (DialogInterface dialog, int which)
            {
                dialog.dismiss ( );
                EraseActivity.this.finish ( );//Stop the activity
            }
        });
        alertbox.setNegativeButton ( "No", new DialogInterface.OnClickListener ( )
        {
            public void onClick (DialogInterface dialog, int which )
            {
                dialog.cancel ( );
            }
        });
        alertbox.show ( );
    }
    /**
     * Finds the views and wires the listeners, then loads the image from the intent's data URI. If
     * nothing decodes, it shows a toast and finishes before any bitmap code runs. measureScreen
     * must come before loadImage, because createScaledBitmap reads screenWidth and screenHeight.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        interstitialAd = createAd();
        loadAd();
        brushView = (BrushView) findViewById(R.id.brushContainingView);
        widthContainer = (LinearLayout)findViewById(R.id.widthcontainer);
        thresholdContainer = (LinearLayout)findViewById(R.id.thresholdcontainer);
        thresholdContainer.setVisibility(View.INVISIBLE);
        bgButtons = (LinearLayout)findViewById(R.id.bg_buttons);
        drawingView = (TouchImageView)findViewById(R.id.drawingImageView);
        undoButton = (ImageView) findViewById(R.id.undoBtn);
        redoButton = (ImageView) findViewById(R.id.redoBtn);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        resetCurrentStroke();
        imageContainer = (RelativeLayout)findViewById(R.id.imageViewContainer);
        fitButton = (ImageView) findViewById(R.id.fitBtn);
        backButton = (ImageView)findViewById(R.id.backBtn);
        resetButton = (ImageView)findViewById(R.id.resetBtn);
        doneButton = (ImageView)findViewById(R.id.ivEraseDone);
        lassoButton = (ImageView)findViewById(R.id.lassoBtn);
        eraseButton = (ImageView)findViewById(R.id.eraseBtn);
        restoreButton = (ImageView)findViewById(R.id.restoreBtn);
        targetAreaButton = (ImageView)findViewById(R.id.targetAreaBtn);
        softEdgeButton = (ImageView)findViewById(R.id.softEdge);
        zoomButton = (ImageView)findViewById(R.id.zoomBtn);

        transButton = (ImageButton)findViewById(R.id.trans_button);
        transGrayButton = (ImageButton)findViewById(R.id.tans_gray_button);
        whiteButton = (ImageButton)findViewById(R.id.white_button);
        grayButton = (ImageButton)findViewById(R.id.gray_button);
        blackButton = (ImageButton)findViewById(R.id.black_button);

        offsetSeekBar = (SeekBar)findViewById(R.id.offsetSeekBar);
        widthSeekBar = (SeekBar)findViewById(R.id.widthSeekBar);
        thresholdSeekBar = (SeekBar)findViewById(R.id.thresholdSeekBar);
        bgButton = (ImageView) findViewById(R.id.bg_button);

        titleText = (TextView) findViewById(R.id.tvEraseTitle);

        bgButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bgButtons.setVisibility(View.VISIBLE);
                thresholdContainer.setVisibility(View.INVISIBLE);
                widthContainer.setVisibility(View.INVISIBLE);

                setToolMode(8);
            }
        });
        transButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageContainer.setBackgroundResource(R.drawable.pattern);
            }
        });

        transGrayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageContainer.setBackgroundResource(R.drawable.pattern1);
            }
        });

        grayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageContainer.setBackgroundResource(R.drawable.gray_pattern);
            }
        });

        blackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageContainer.setBackgroundResource(R.drawable.black_pattern);
            }
        });

        whiteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageContainer.setBackgroundResource(R.drawable.white_pattern);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        measureScreen();
        bindListeners();
        Intent i = getIntent();
        if(i!=null)
        {
            Uri uri = i.getData();
            if(uri != null)
            {
                InputStream imageStream;
                try {
                    imageStream = getContentResolver().openInputStream(uri);
                    sourceBitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (sourceBitmap == null) {
            Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        loadImage();
        // Centers the cursor on screen until the first touch.
        updateBrushCursor(screenSize.x/2 , screenSize.y/2);
        drawingView.setOnTouchListener(new DrawTouchListener());
        // Slider values are set before their listeners are attached, so these calls fire no
        // callbacks. Width progress 50 means a brushSize of 70. Offset runs 0..350 starting at
        // 250, and the threshold runs 0..50 starting at 25.
        widthSeekBar.setMax(150);
        widthSeekBar.setProgress((int)(brushSize - 20));
        widthSeekBar.setOnSeekBarChangeListener(new WidthSeekListener());
        offsetSeekBar.setMax(350);
        offsetSeekBar.setProgress(offset);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener());
        thresholdSeekBar.setMax(50);
        thresholdSeekBar.setProgress(25);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
    }
    /**
     * Resizes the cursor on each change. The new size reaches strokeWidth only at the next
     * touch-down.
     */
    class WidthSeekListener implements SeekBar.OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brushSize = progress+20;
            updateBrushSize();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
    /**
     * The new offset moves the cursor at once and applies to stroke points from the next touch
     * event on.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            offset = progress;
            applyOffset();

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
    /**
     * Acts only when the slider is released, and only in color-replace or auto mode. In auto fill
     * with a landed tap, fillPending makes scheduleFill revert the last fill and refill from the
     * same seed with the new threshold. In color replace, the replace runs again at the stored
     * point without committing a new history entry.
     */
    class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mode==3 || mode==4) {
                colorThreshold = seekBar.getProgress();
                if(touchHit) {
                    if(mode==4) {
                        fillPending = true;
                        scheduleFill();
                    }
                    else if (mode ==3)
                    {
                        replaceColor(currentBitmap, currentBitmap.getPixel(fillX, fillY), Color.TRANSPARENT);
                    }
                }
            }

        }
    }
    /**
     * Mirrors undo: the newest redo entry goes back to the end of the history, the redo button is
     * disabled when it was the last one, and the display is rebuilt.
     */
    public void redo()
    {
        if(touchMode == 0)
        {
            touchHit = false;
            int numPaths = redoPaths.size();
            if(numPaths != 0)
            {
                if(numPaths==1) redoButton.setEnabled(false);
                pointHistory.add(redoPoints.remove(numPaths-1));
                paths.add(redoPaths.remove(numPaths-1));
                modes.add(redoModes.remove(numPaths-1));
                strokeWidths.add(redoStrokeWidths.remove(numPaths-1));
                if (!undoButton.isEnabled())
                    undoButton.setEnabled(true);
                redrawCanvas(false);
            }
        }
    }
    /**
     * Asks before discarding all edits. No sits in the positive slot and Yes in the negative one.
     * Yes clears both histories, draws originalBitmap onto the display and replaces workingBitmap
     * with a fresh copy, which also discards entries already painted into it.
     */
    public void confirmReset()
    {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle ("Warning!");
        alertbox.setMessage("Progress will be lost. Are you sure?");
        alertbox.setPositiveButton ( "No", new DialogInterface.OnClickListener ( )
        {
            public void onClick (DialogInterface dialog, int which )
            {
                dialog.cancel ( );
            }
        });
        alertbox.setNegativeButton ("Yes", new DialogInterface.OnClickListener ()
        {
            public void onClick (DialogInterface dialog, int which)
            {
                clearHistory();
                canvas.drawBitmap(originalBitmap, 0, 0, null);
                if(workingBitmap != null)
                {
                    workingBitmap.recycle();
                    workingBitmap = null;
                }
                workingBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                drawingView.invalidate();
                undoButton.setEnabled(false);
                redoButton.setEnabled(false);
                touchHit = false;
                return;
            }
        });
        alertbox.show ( );
    }
    /**
     * Empties the four history lists and the four redo lists together, so their indices stay
     * aligned, and disables both buttons.
     */
    public void clearHistory()
    {
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        pointHistory.clear();
        redoPoints.clear();
        paths.clear();
        strokeWidths.clear();
        modes.clear();
        redoPaths.clear();
        redoStrokeWidths.clear();
        redoModes.clear();
    }
    /**
     * Called when a new edit starts, because the redo entries no longer follow on from the current
     * history.
     */
    public void clearRedoHistory()
    {
        redoButton.setEnabled(false);
        redoPoints.clear();
        redoPaths.clear();
        redoStrokeWidths.clear();
        redoModes.clear();
    }
    /**
     * Fits the picture to the screen: a landscape picture takes the screen width, and any other
     * takes the screen height. If either target side is larger than the source, the source is
     * returned as it is and scaled stays false, so pictures are only ever shrunk. For example,
     * 4000×3000 on a 1080×2200 screen gives 1080×810 at scale 0.27, while 1000×2000 gives a target
     * height of 2200 and is used unchanged.
     */
    public Bitmap createScaledBitmap()
    {
        final float oWidth = sourceBitmap.getWidth() , oHeight = sourceBitmap.getHeight();
        float nWidth , nHeight;
        if(oWidth > oHeight)
        {
            nWidth = screenWidth;
            nHeight = nWidth*oHeight/oWidth;
        }
        else
        {
            nHeight = screenHeight;
            nWidth = nHeight*oWidth/oHeight;
        }
        if(nWidth > oWidth || nHeight > oHeight)
        {
            return sourceBitmap;
        }
        else
        {
            Bitmap scaledBitmap = Bitmap.createBitmap((int) nWidth,(int) nHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(scaledBitmap);
            float scale =  nWidth/oWidth;
            final Matrix mat = new Matrix();
            // nHeight comes from the same ratio as the scale, so dy is zero apart from float
            // rounding.
            float dy = (nHeight-(oHeight*scale))/2.0f;
            mat.postTranslate(0, dy);
            // preScale after postTranslate applies the scale first and the dy shift second.
            mat.preScale(scale, scale);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            c.drawBitmap(sourceBitmap, mat, paint);
            scaled=true;
            return scaledBitmap;
        }
    }
    /**
     * Sets up the bitmaps. originalBitmap is the fitted picture and workingBitmap a mutable
     * ARGB_8888 copy that serves as the history base. currentBitmap is a fresh bitmap of that
     * size, shared by the canvas and the view, and it starts as a copy of the base. Then the
     * history is cleared and the eraser selected.
     */
    public void loadImage()
    {
        scaled = false;
        if(originalBitmap != null)
        {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if(currentBitmap != null)
        {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        canvas = null;
        originalBitmap = createScaledBitmap();
        // setPixel and Canvas need mutable bitmaps, and decoded bitmaps are immutable by default,
        // so the base is always a mutable copy.
        workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        currentBitmap = Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(currentBitmap);
        canvas.drawBitmap(workingBitmap, 0, 0, null);
        drawingView.setImageBitmap(currentBitmap);
        clearHistory();
        setEraseMode();
    }
    /**
     * Connects the toolbar buttons to their actions. The soft-edge button selects no tool: it
     * resets every tool icon and toggle flag, flips softEdgeEnabled, and shows the width panel
     * only when turning the blur on.
     */
    public void bindListeners()
    {
        fitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fitToScreen();

                    }
                });
        resetButton.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick (View v)
                    {confirmReset();    }
                });
        undoButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        undo();
                    }
                });
        redoButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redo();
                    }
                });
        doneButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exportAndOpenEditor();
                    }
                });
        lassoButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {setLassoMode();}});
        eraseButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {setEraseMode();}});
        restoreButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {setRestoreMode();}});
        targetAreaButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {setAutoMode();}});
        softEdgeButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        titleText.setText("SoftEdge");
                        thresholdContainer.setVisibility(View.INVISIBLE);
                        bgButtons.setVisibility(View.INVISIBLE);
                        brushView.setMode(1);
                        brushView.invalidate();
                        lassoButton.setImageResource(R.drawable.e_lasso);
                        eraseButton.setImageResource(R.drawable.e_erase);
                        targetAreaButton.setImageResource(R.drawable.e_auto);
                        restoreButton.setImageResource(R.drawable.e_restore);
                        zoomButton.setImageResource(R.drawable.e_zoom);
                        bgButton.setImageResource(R.drawable.e_bg);
                        eraseSelected = true;
                        autoSelected = true;
                        lassoSelected = true;
                        restoreSelected = true;
                        zoomSelected = true;
                        bgSelected = true;
                        if(softEdgeEnabled) {
                            softEdgeEnabled = false;
                            widthContainer.setVisibility(View.INVISIBLE);
                            softEdgeButton.setImageResource(R.drawable.e_softedge);
                        }
                        else
                        {
                            softEdgeButton.setImageResource(R.drawable.e_softedge_select);
                            widthContainer.setVisibility(View.VISIBLE);
                            softEdgeEnabled = true;
                        }

                    }});
        zoomButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {setPanMode();}});
    }
    public void measureScreen()
    {
        // Reads the display size in pixels, which sizes the fitted picture. topMargin uses the
        // truncated density: a density of 2.75 yields 2 × 66 = 132 instead of 181.
        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        // density is truncated before scaling
        topMargin = (int) getResources().getDisplayMetrics().density * 66;
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }
    /**
     * Builds the result under a wait dialog, hands it to ImageEditActivity through
     * AppConfig.editBitmap, then shows the ad if one is ready. The build is skipped while a touch
     * is in progress, and resultBitmap keeps its earlier value.
     */
    public void exportAndOpenEditor() {

        new AsyncTask<Void, Void, Void>() {
            AlertDialog dialog;
            @Override
            protected Void doInBackground(Void... params) {

                if(touchMode == 0) {

                    // In restore view, currentBitmap holds the green overlay. So the display is
                    // rebuilt clean without invalidating, the result is taken, and the overlay is
                    // drawn back so the screen stays in restore view.
                    if (mode == 2) {
                        redrawCanvas(true);
                        buildResultBitmap();
                        Bitmap maskBitmap = currentBitmap.copy(currentBitmap.getConfig(), false);
                        canvas.drawBitmap(originalBitmap, 0, 0, null);
                        canvas.drawColor(Color.argb(150, 0, 255, 20));
                        canvas.drawBitmap(maskBitmap, 0, 0, null);
                    }
                    else {
                        buildResultBitmap();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dialog.dismiss();
                AppConfig.editBitmap=resultBitmap;
                    Intent i = new Intent(EraseActivity.this, ImageEditActivity.class);
                    startActivity(i);
                    showAdIfLoaded();
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EraseActivity.this);
                alertDialogBuilder.setMessage("Please Wait..");
                dialog = alertDialogBuilder.create();
                dialog.show();

            }
        }.execute();
    }

    /**
     * Routes touches. One finger, or several once 20 moves have passed, edits with the current
     * tool unless panning is on; anything else goes to drawingView for zoom and pan. Down starts a
     * path for erase, restore or lasso, moves extend it and update the cursor, and release either
     * commits the path or, for the fill tools, fills at the tap.
     */
    class DrawTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            if(!panning && (motionEvent.getPointerCount()==1 || moveThresholdReached))
            {
                if(action == MotionEvent.ACTION_DOWN)
                {
                    hasStroke = false;
                    drawingView.onTouchEvent(motionEvent);
                    touchMode = 1;
                    // Reset for each touch, so the 20-move allowance for extra fingers starts
                    // over.
                    pointerCount = 0;
                    moveThresholdReached = false;
                    if (mode==1 || mode==2)
                        startPath((TouchImageView) v, currentBitmap, motionEvent.getX(), motionEvent.getY());
                    else if(mode==7)
                        startPath((TouchImageView) v, currentBitmap, motionEvent.getX(), motionEvent.getY());
                    if (mode==7)
                        brushView.startLasso(motionEvent.getX() , motionEvent.getY());
                    updateBrushCursor(motionEvent.getX(), motionEvent.getY());
                }
                else if(action == MotionEvent.ACTION_MOVE)
                {
                    if(touchMode == 1)
                    {
                        lastX = motionEvent.getX();
                        lastY = motionEvent.getY();
                        if(mode == 7)
                            brushView.moveLasso(motionEvent.getX(), motionEvent.getY());
                        updateBrushCursor(lastX , lastY);
                        if(mode==1 || mode==2)
                        {
                            extendPath((TouchImageView)v, currentBitmap, lastX , lastY);
                            if(mode!=7)
                                drawStrokePreview();
                        }
                        else if (mode==7)
                        {
                            extendPath((TouchImageView)v, currentBitmap, lastX , lastY);
                        }
                    }
                }
                else if(action == MotionEvent.ACTION_UP || action==MotionEvent.ACTION_POINTER_UP)
                {
                    if(touchMode == 1)
                    {
                        // A fill tap resets the threshold to 25. The slider's change callback does
                        // nothing, so this setProgress call does not trigger a second fill.
                        if(mode==4)
                        {
                            colorThreshold=25;
                            thresholdSeekBar.setProgress(25);
                            startFillAt(motionEvent.getX() , motionEvent.getY());
                        }
                        else if (mode==3)
                            fillColorAt(motionEvent.getX() , motionEvent.getY());
                        else if ( ((mode==1 || mode==2 || mode==7) && pointerCount>0))
                        {
                            // Reached only when the finger moved at least once. A lasso clears its
                            // outline and is applied on screen; then erase, restore and lasso are
                            // committed only if the path entered the bitmap.
                            if(mode==7) {
                                brushView.lassoPath.reset();
                                brushView.invalidate();
                                if(hasStroke)
                                    applySoftEdge();
                            }
                            if(hasStroke)
                                commitStroke();

                        }
                    }
                    moveThresholdReached = false;
                    pointerCount = 0;
                    touchMode = 0;
                }
            }
            else
            {
                // A second finger before the move threshold, or pan mode, abandons a started
                // stroke. Erase and restore redraw from history to wipe the preview, a lasso
                // clears its outline, and the path is reset. The event then goes to drawingView,
                // and touchMode 5 blocks undo, redo and export until release.
                if(pointerCount>0){
                    if(mode==1 || mode==2){
                        redrawCanvas(false);
                        currentPath.reset();
                    }
                    else if (mode==7)
                    {
                        brushView.lassoPath.reset();
                        brushView.invalidate();
                        currentPath.reset();
                    }
                    pointerCount = 0;
                }
                drawingView.onTouchEvent(motionEvent);
                touchMode = 5;
            }
            // Any release ends the gesture, including one handled by the zoom branch.
            if(action == MotionEvent.ACTION_UP || action==MotionEvent.ACTION_POINTER_UP)
                touchMode = 0;
            return true;
        }
    }

}
