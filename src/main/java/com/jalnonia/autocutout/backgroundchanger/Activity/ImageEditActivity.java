/*
 * Edits a cut-out bitmap taken from AppConfig.editBitmap and saves the finished composition as a
 * PNG. The bitmap is shown in photoView inside mainFrame, and several layers are added on top of
 * it: a background image, one ColorFilter for brightness, hue, contrast or saturation, a photo
 * filter, text stickers and image stickers. Nearly every toolbar and panel view sends its clicks
 * to the single onClick switch, which swaps bottom panels with switchPanels. Text tools act on
 * whatever textStickerView reports as its current sticker. Saving deselects all stickers, draws
 * mainFrame into a bitmap and trims its transparent border. It then writes the file, publishes it
 * through AppConfig.resultBitmap and AppConfig.filePath, and opens ActShareImage.
 */
package com.jalnonia.autocutout.backgroundchanger.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnonia.autocutout.backgroundchanger.R;
import com.jalnonia.autocutout.backgroundchanger.Effectdemo.BackgroundItemTouchListener;
import com.jalnonia.autocutout.backgroundchanger.sticker.EditableSticker;
import com.jalnonia.autocutout.backgroundchanger.sticker.Sticker;
import com.jalnonia.autocutout.backgroundchanger.sticker.StickerItem;
import com.jalnonia.autocutout.backgroundchanger.sticker.StickerViewTextnew;
import com.jalnonia.autocutout.backgroundchanger.textdemonew.stickerview.StickerBase;
import com.jalnonia.autocutout.backgroundchanger.textdemonew.stickerview.StickerViewText;
import com.jalnonia.autocutout.backgroundchanger.textdemonew.stickerview.TextSticker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zomato.photofilters.imageprocessors.Filter;

import app.editor.picker.ColorAdapter;
import app.editor.picker.ColorShadowAdapter;
import app.editor.picker.EditorFontListener;
import app.editor.picker.FontAdapter;
import app.editor.picker.PickerData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import touch.ImageTouchListener;
import adjust.ColorAdjuster;
import config.AppConfig;
import ui.adapters.BackgroundAdapter;
import ui.adapters.StickerAdapter;
import filters.FilterAdapter;
import filters.FilterItem;
import filters.FilterListener;
import filters.FilterManager;
import presets.FilterPresets;

/**
 * One activity handles every editing tool. Any view registered with setOnClickListener(this)
 * arrives in onClick and is told apart by its id. The FilterAdapter receives this activity as its
 * FilterListener, so a tapped filter thumbnail comes back through onFilterSelected. View
 * references are filled in by onCreate and initViews, and those must run before any listener that
 * reads them can fire.
 */
public class ImageEditActivity extends AppCompatActivity implements View.OnClickListener,
        FilterListener {

    static {
        // Loads the native image-processing library once, when the class is initialised. This
        // happens before any Filter from the photofilters library runs, because that library does
        // its pixel work in native code.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Returns the smallest sub-bitmap that holds every pixel whose ARGB value is not 0 (fully
     * transparent black). It scans from four sides in turn. Each later scan starts inside the
     * bounds found by the earlier ones, so it skips rows and columns already known to be empty.
     * Example: a 4x3 bitmap with one opaque pixel at x=2, y=1 gives smallX=2, smallY=1, largeX=3,
     * largeY=2, so a 1x1 bitmap taken at (2,1) is returned. If every pixel is 0, no scan matches
     * and the full-size area is returned.
     */
    static Bitmap cropToContent(Bitmap srcBmp) {

        int smallX = 0;
        int largeX = srcBmp.getWidth();
        int smallY = 0;
        int largeY = srcBmp.getHeight();
        int threshold = 0;

        // Copies the whole bitmap into one row-major int array, so pixel (x, y) is at index x +
        // width*y. A 1000x800 bitmap needs an array of 800000 ints here.
        int[] pix = new int[srcBmp.getWidth() * srcBmp.getHeight()];
        srcBmp.getPixels(pix, 0, srcBmp.getWidth(), 0, 0, srcBmp.getWidth(), srcBmp.getHeight());

        // Walks columns from the left. In each column it checks every row, and the first column
        // holding any non-zero pixel becomes smallX. The labeled break leaves both loops at once.
        leftScan:
        for (int p = 0; p < srcBmp.getWidth(); ++p) {
            for (int q = 0; q < srcBmp.getHeight(); ++q) {
                if (pix[p + (srcBmp.getWidth() * q)] != threshold) {
                    smallX = p;
                    break leftScan;
                }
            }
        }

        // Walks rows from the top. It only looks from smallX rightwards, because every column left
        // of smallX was already found to be all zero.
        topScan:
        for (int p = 0; p < srcBmp.getHeight(); ++p) {
            for (int q = smallX; q < srcBmp.getWidth(); ++q) {
                if (pix[q + (srcBmp.getWidth() * p)] != threshold) {
                    smallY = p;
                    break topScan;
                }
            }
        }

        // Walks columns from the right, stopping at smallX. largeX is an exclusive bound, so a hit
        // in column p stores p + 1. For the 4x3 example, the hit in column 2 makes largeX 3.
        rightScan:
        for (int p = largeX - 1; p >= smallX; --p) {
            for (int q = srcBmp.getHeight() - 1; q >= smallY; --q) {
                if (pix[p + (srcBmp.getWidth() * q)] != threshold) {
                    largeX = p + 1;
                    break rightScan;
                }
            }
        }

        // Walks rows from the bottom in the same way. It limits itself to columns at or right of
        // smallX and stores the exclusive bound p + 1 as largeY.
        bottomScan:
        for (int p = largeY - 1; p >= smallY; --p) {
            for (int q = srcBmp.getWidth() - 1; q >= smallX; --q) {
                if (pix[q + (srcBmp.getWidth() * p)] != threshold) {
                    largeY = p + 1;
                    break bottomScan;
                }
            }
        }

        // Width and height are exclusive bound minus start. Both are at least 1 whenever the
        // bitmap itself is non-empty, because an all-zero bitmap keeps the starting values 0 and
        // its full width and height.
        return Bitmap.createBitmap(srcBmp, smallX, smallY, largeX - smallX,
                largeY - smallY);
    }

    /**
     * One list reused by every sticker category. loadStickerSet clears and refills it, and the
     * sticker grid's click handler reads from it by position. The grid and this list therefore
     * only line up for the category loaded most recently.
     */
    ArrayList<Drawable> stickerDrawables = new ArrayList<Drawable>();
    /**
     * The background picker shows these 17 entries in this order. Index 0 opens the system image
     * chooser and index 1 clears the background; both are handled by position in onCreate rather
     * than used as images. Indexes 2 to 16 are set directly as the background drawable. Index 16
     * is also the target of the scroll-to-end button.
     */
    private final Integer[] backgroundResIds = {
            R.drawable.ic_pick,
            R.drawable.bg_none,

            R.drawable.background1,
            R.drawable.background2,
            R.drawable.background3,
            R.drawable.background4,
            R.drawable.background5,
            R.drawable.background6,
            R.drawable.background7,
            R.drawable.background8,
            R.drawable.background9,
            R.drawable.background10,
            R.drawable.background11,
            R.drawable.background12,
            R.drawable.background13,
            R.drawable.background14,
            R.drawable.background15
    };
    ImageView backgroundButton;
    RecyclerView backgroundRecycler;
    ImageView backgroundPreview;
    ImageView backgroundNextButton;
    LinearLayout backgroundOptionsPanel;
    ImageView backgroundCloseButton;
    private LinearLayout backgroundPanel;
    LinearLayout mainPanel;
    ImageView adjustButton;
    ImageView textButton;
    ImageView stickerButton;
    LinearLayout textStylePanel;
    LinearLayout textColorPanel;
    RecyclerView textColorRecycler;
    RecyclerView textStyleRecycler;
    RecyclerView shadowRecycler;
    RecyclerView neonRecycler;
    LinearLayout shadowPanel;
    LinearLayout neonPanel;
    ImageView textCloseButton;
    LinearLayout textOptionsPanel;
    LinearLayout alignPanel;
    LinearLayout alignLeftButton;
    LinearLayout alignCenterButton;
    LinearLayout alignRightButton;
    FontAdapter styleAdapter;
    ImageView effectButton;
    TextSticker activeTextSticker;
    PointF touchPoint;
    ImageView adjustCloseButton;
    LinearLayout brightnessAdjustButton;
    LinearLayout hueAdjustButton;
    LinearLayout contrastAdjustButton;
    LinearLayout saturationAdjustButton;
    LinearLayout adjustPanel;
    LinearLayout brightnessPanel;
    LinearLayout huePanel;
    LinearLayout contrastPanel;
    LinearLayout saturationPanel;
    ImageView brightnessCloseButton;
    ImageView hueCloseButton;
    ImageView contrastCloseButton;
    ImageView saturationCloseButton;
    /**
     * Each field holds the ColorFilter photoView had when that adjustment panel was opened. The
     * panel's close button puts this filter back; the done button leaves the current filter in
     * place.
     */
    ColorFilter brightnessFilter = null;
    ColorFilter hueFilter = null;
    ColorFilter contrastFilter = null;
    ColorFilter saturationFilter = null;
    ImageView brightnessDoneButton;
    ImageView hueDoneButton;
    ImageView contrastDoneButton;
    ImageView saturationDoneButton;
    SeekBar brightnessSeekBar;
    SeekBar contrastSeekBar;
    SeekBar hueSeekBar;
    SeekBar saturationSeekBar;
    Bitmap sourceBitmap;
    FrameLayout mainFrame;
    ImageView photoView;
    /**
     * Each starting slider position is 50, which every seek-bar listener treats as the neutral
     * point. onStopTrackingTouch writes these fields back, but the code here only reads them once,
     * in initViews.
     */
    int brightnessProgress = 50;
    int hueProgress = 50;
    int contrastProgress = 50;
    int saturationProgress = 50;

    /**
     * A three-slot array. onCreate fills slot 0 with a new bitmap the size of sourceBitmap.
     * updateBackgroundPreview stores the current background picture in slot 1. Slot 2 is never
     * assigned in this class.
     */
    private Bitmap[] backgroundBitmaps;
    private RecyclerView filterRecycler;
    private DisplayMetrics displayMetrics;
    private ColorAdapter colorAdapter;
    private ColorShadowAdapter neonAdapter;
    private ColorShadowAdapter shadowAdapter;
    /**
     * The last text applied through the dialog or the intent, or the default placeholder. It is
     * shared by all text stickers, so the edit dialog opens with this value, not necessarily the
     * selected sticker's own text.
     */
    private String overlayText;
    private float lastAngle;
    /**
     * Set when an adjustment panel opens while photoView has no color filter. The next progress
     * change on any seek bar stores its freshly applied filter into that seek bar's saved field
     * and clears this flag.
     */
    private boolean filterPending = false;
    private InterstitialAd interstitialAd;
    private ImageView saveButton;

    BackgroundAdapter backgroundAdapter;
    CheckBox backgroundCheckBox;
    private StickerViewTextnew stickerView;
    private EditableSticker activeSticker;
    StickerViewText textStickerView;
    /**
     * A static field, so it is shared by all instances of the activity. It is only read here:
     * before capture and on frame touches, it is taken out of edit mode when non-null.
     */
    static EditableSticker editingSticker;

    /**
     * The setup order matters. sourceBitmap must be read from AppConfig before initViews, which
     * shows it and schedules the filter thumbnails. It must also be read before the last
     * statement, which copies its size and config. stickerView must be found before initViews
     * attaches its listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        // Sets FLAG_FULLSCREEN in both the flags and the mask, so the status bar is hidden while
        // editing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Creates the interstitial once and starts loading it straight away, so an ad may already
        // be loaded when the user first saves.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
        this.stickerView = (StickerViewTextnew) findViewById(R.id.mStickerview);
        this.saveButton = (ImageView) findViewById(R.id.save);
        try {
            // AppConfig.editBitmap has to be set by the screen that launches this one. A null
            // value would make the sourceBitmap reads later in onCreate throw.
            this.sourceBitmap = AppConfig.editBitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.backgroundOptionsPanel = (LinearLayout) findViewById(R.id.bg_background);
        this.backgroundCloseButton = (ImageView) findViewById(R.id.bg_gone_background);
        this.backgroundButton = (ImageView) findViewById(R.id.background);
        this.backgroundPreview = (ImageView) findViewById(R.id.bg_backImage);
        this.backgroundRecycler = (RecyclerView) findViewById(R.id.bg_recycler);
        this.backgroundAdapter = new BackgroundAdapter(this, this.backgroundResIds);
        this.backgroundButton.setOnClickListener(this);
        this.backgroundCloseButton.setOnClickListener(this);
        this.backgroundRecycler.setAdapter(this.backgroundAdapter);
        // false keeps the normal item order.
        this.backgroundRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.backgroundRecycler.setHasFixedSize(true);
        // Handles background-picker taps by adapter position. The three cases depend on the layout
        // of backgroundResIds: 0 starts a picker, 1 clears the background, and anything else is a
        // built-in image.
        this.backgroundRecycler.addOnItemTouchListener(
                new BackgroundItemTouchListener(this, new BackgroundItemTouchListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        if (position == 0) {
                            Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                            pickPhoto.setType("image/*");
                            ImageEditActivity.this.startActivityForResult(
                                    Intent.createChooser(pickPhoto, "Select Picture"), 201);
                        } else if (position == 1) {
                            // Removing the drawable leaves backgroundPreview empty. The checkbox
                            // is disabled because there is no background left for it to act on.
                            ImageEditActivity.this.backgroundPreview.setImageDrawable(null);
                            ImageEditActivity.this.backgroundCheckBox.setEnabled(false);
                        } else {
                            // Uses the tapped position directly as an index into backgroundResIds,
                            // so the adapter must list the same array in the same order.
                            // updateBackgroundPreview then copies the new drawable's bitmap into
                            // backgroundBitmaps[1].
                            ImageEditActivity.this.backgroundPreview.setImageResource(ImageEditActivity.this.backgroundResIds[position]);
                            ImageEditActivity.this.backgroundCheckBox.setEnabled(true);
                            ImageEditActivity.this.updateBackgroundPreview();
                        }
                    }
                })
        );
        // Binds the shared toolbar, adjustment and filter views. This must come before the save
        // listener below can be clicked, because saving reads mainFrame, which initViews assigns.
        initViews();
        FrameLayout photoFrame = (FrameLayout) findViewById(R.id.ffll);
        // The outer frame gets its own touch handler from ImageTouchListener. mainFrame, inside
        // it, gets a separate touch handler in initViews.
        photoFrame.setOnTouchListener(new ImageTouchListener());

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselects everything before capturing, on both sticker views and on both
                // editable-sticker fields. The frame is therefore drawn in its deselected state,
                // so selection and edit state do not end up in the saved image.
                ImageEditActivity.this.textStickerView.clearSelection();
                ImageEditActivity.this.stickerView.clearSelection();
                if (ImageEditActivity.this.activeSticker != null) {
                    ImageEditActivity.this.activeSticker.setInEdit(false);
                }
                if (ImageEditActivity.editingSticker != null) {
                    ImageEditActivity.editingSticker.setInEdit(false);
                }
                // Captures mainFrame at its on-screen size, then trims transparent edges with
                // cropToContent. AppConfig.resultBitmap gets the trimmed bitmap before the file
                // write, so it is set even if saving fails.
                Bitmap bmOverlay = ImageEditActivity.cropToContent(ImageEditActivity.this.captureEditedBitmap());
                AppConfig.resultBitmap = bmOverlay;
                // The share screen opens only when the PNG was written. The interstitial is
                // offered either way, and it is shown only if an ad has finished loading.
                if (ImageEditActivity.this.saveBitmapToGallery(bmOverlay)) {
                    ImageEditActivity.this.startActivity(new Intent(ImageEditActivity.this, ActShareImage.class));
                }
                ImageEditActivity.this.showInterstitialAd();
                ImageEditActivity.this.textStickerView.hideControls();

            }
        });


// Text Options
        this.textOptionsPanel = (LinearLayout) findViewById(R.id.layout_option_text);
        // The text option views are found here, after initViews. Their listeners are therefore
        // attached only once the shared toolbar already exists.
        this.textColorRecycler = (RecyclerView) findViewById(R.id.rcv_text_color);
        this.neonRecycler = (RecyclerView) findViewById(R.id.rcv_text_neon);
        this.shadowRecycler = (RecyclerView) findViewById(R.id.rcv_text_shadow);
        this.textStyleRecycler = (RecyclerView) findViewById(R.id.rcv_text_style);
        this.textStickerView = (StickerViewText) findViewById(R.id.sticker_view);
        this.textCloseButton = (ImageView) findViewById(R.id.img_gone_text);
        this.textCloseButton.setOnClickListener(this);
        LinearLayout alignLayout = (LinearLayout) findViewById(R.id.layout_align);
        this.alignCenterButton = (LinearLayout) findViewById(R.id.layout_align_center);
        this.alignLeftButton = (LinearLayout) findViewById(R.id.layout_align_left);
        this.alignLeftButton.setOnClickListener(this);
        this.alignRightButton = (LinearLayout) findViewById(R.id.layout_align_right);
        this.alignRightButton.setOnClickListener(this);
        this.alignCenterButton.setOnClickListener(this);
        LinearLayout shadowLayout = (LinearLayout) findViewById(R.id.layout_shadow);
        LinearLayout textColorLayout = (LinearLayout) findViewById(R.id.layout_text_color);
        LinearLayout textStyleLayout = (LinearLayout) findViewById(R.id.layout_text_style);
        // The five tab views of the text options panel all go to onClick. There, each id opens its
        // matching sub-panel: style, color, shadow, neon or alignment.
        for (View tab : new View[]{textStyleLayout, textColorLayout, shadowLayout, findViewById(R.id.layout_neon), alignLayout}) {
            tab.setOnClickListener(this);
        }
        this.textStylePanel = (LinearLayout) findViewById(R.id.panel_text_style);
        this.textColorPanel = (LinearLayout) findViewById(R.id.panel_text_color);
        this.shadowPanel = (LinearLayout) findViewById(R.id.panel_shadow);
        this.neonPanel = (LinearLayout) findViewById(R.id.panel_neon);
        this.alignPanel = (LinearLayout) findViewById(R.id.panel_align);
        // The first child of each of these panels is its back button to the text options.
        for (final LinearLayout panel : new LinearLayout[]{textStylePanel, textColorPanel, shadowPanel, neonPanel, alignPanel}) {
            // Each sub-panel's first child returns to the text options panel. The panel variable
            // is final so the anonymous listener can capture it, and each loop pass captures a
            // different panel.
            panel.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchPanels(panel, textOptionsPanel);
                }
            });
        }
        this.displayMetrics = new DisplayMetrics();
        // Fills displayMetrics with the default display's size and density. Nothing else in this
        // class reads it.
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        this.touchPoint = new PointF();
        // The font list sends its choices through an EditorFontListener built with this activity.
        // Its selectedPosition is later updated from the touched sticker in StickerTextListener.
        this.styleAdapter = new FontAdapter(PickerData.getFonts(getApplicationContext()), this, new EditorFontListener(this));
        this.textStyleRecycler.setAdapter(this.styleAdapter);
        this.textStyleRecycler.setHasFixedSize(true);
        this.textStyleRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The color adapter and TextColorListener both use PickerData.getBackgroundColors(). A
        // tapped position can therefore be looked up again in the listener and point to the same
        // color the user saw.
        this.colorAdapter = new ColorAdapter(PickerData.getBackgroundColors(), this, new TextColorListener());
        this.textColorRecycler.setAdapter(this.colorAdapter);
        this.textColorRecycler.setHasFixedSize(true);
        this.textColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The shadow and neon pickers share the alternate color list, and their listeners look
        // colors up in that same list. Each gets its own adapter so that each keeps its own
        // selected position.
        this.shadowAdapter = new ColorShadowAdapter(PickerData.getAltBackgroundColors(), this, new ShadowColorListener());
        this.shadowRecycler.setAdapter(this.shadowAdapter);
        this.shadowRecycler.setHasFixedSize(true);
        this.shadowRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.neonAdapter = new ColorShadowAdapter(PickerData.getAltBackgroundColors(), this, new NeonColorListener());
        this.neonRecycler.setAdapter(this.neonAdapter);
        this.neonRecycler.setHasFixedSize(true);
        this.neonRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Double taps, touches and clicks on text stickers go to StickerTextListener. That is how
        // the edit dialog opens and how the pickers show the touched sticker's style.
        this.textStickerView.setOnStickerListener(new StickerTextListener());
        this.backgroundPanel = (LinearLayout) findViewById(R.id.layout_option_background);
        findViewById(R.id.img_gone_background).setOnClickListener(this);
        this.backgroundBitmaps = new Bitmap[3];
        // Makes a new bitmap with the same width, height and config as the source. Like the
        // earlier reads of sourceBitmap, this requires it to be non-null.
        this.backgroundBitmaps[0] = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.sourceBitmap.getConfig());

    }

    /**
     * Handles two results. Request 2000 with result 1002 carries new sticker text in the extra
     * "edittext". Request 201 carries a picked background image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2000 && resultCode == 1002) {
            applyTextFromIntent(intent);
        }

        // Only a non-null intent is acted on, which excludes the case where the chooser returns
        // without data. resultCode is not examined for this request.
        if (requestCode == 201 && intent != null) {
            this.backgroundCheckBox.setEnabled(true);
            try {
                // updateBackgroundPreview runs straight away when called on the UI thread. So if
                // its cast fails, the exception is caught here and its message shown as a toast.
                this.backgroundPreview.setImageURI(intent.getData());
                updateBackgroundPreview();
            } catch (Exception e) {
                Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the thumbnail build to a Handler made on the current thread, the main thread during
     * onCreate. The work therefore runs after onCreate returns instead of inside it. The
     * application context is captured for FilterManager.processItems.
     */
    private void scheduleFilterLoad() {
        final Context appContext = getApplication();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ImageEditActivity.this.loadFilterThumbnails(appContext);
            }
        });
    }

    /**
     * Replaces the current text sticker's text with the "edittext" extra and redraws. If no text
     * sticker is current, nothing changes, overlayText included.
     */
    private void applyTextFromIntent(Intent intent) {
        if (this.textStickerView.getCurrentSticker() instanceof TextSticker) {
            this.activeTextSticker = (TextSticker) this.textStickerView.getCurrentSticker();
            this.overlayText = intent.getStringExtra("edittext");
            this.activeTextSticker.setText(this.overlayText);
            this.activeTextSticker.refresh();
            this.textStickerView.invalidate();
        }
    }

    /**
     * Draws mainFrame and all of its children into a new ARGB_8888 bitmap the size of the frame.
     * Pixels nothing covers stay transparent, which cropToContent relies on when trimming. The
     * frame must already be laid out: a width or height of 0 makes Bitmap.createBitmap throw.
     */
    private Bitmap captureEditedBitmap() {
        this.mainFrame.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(this.mainFrame.getWidth(), this.mainFrame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.setBitmap(bitmap);
        c.drawColor(Color.TRANSPARENT);
        this.mainFrame.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A horizontal list that starts at position 0. The adapter is not set here; it is attached
     * later by loadFilterThumbnails once the filter previews exist.
     */
    private void setupFilterRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        llm.scrollToPosition(0);
        this.filterRecycler.setLayoutManager(llm);
        this.filterRecycler.setHasFixedSize(true);
        scheduleFilterLoad();
    }

    /**
     * Builds one preview bitmap at 80% of the source size; a 1000x800 source gives 800x640. Every
     * filter item shares that same bitmap. FilterManager is cleared first, so earlier items do not
     * pile up. It then gets every preset except indexes 2, 4, 5 and 10. With 12 presets, items
     * come from indexes 0, 1, 3, 6, 7, 8, 9 and 11, so 8 items.
     */
    private void loadFilterThumbnails(Context context) {
        Bitmap thumb = Bitmap.createScaledBitmap(this.sourceBitmap,
                (int) (this.sourceBitmap.getWidth() * 0.8d),
                (int) (this.sourceBitmap.getHeight() * 0.8d), true);
        FilterManager.clear();
        int i = 0;
        List<Filter> filterList = FilterPresets.getFilters(getApplicationContext());
        while (i < filterList.size()) {
            // a few filters of the pack are left out
            if (!(i == 2 || i == 4 || i == 5 || i == 10)) {
                FilterItem item = new FilterItem();
                item.image = thumb;
                item.filter = filterList.get(i);
                FilterManager.addItem(item);
            }
            i++;
        }
        // FilterManager.processItems produces the list the adapter shows. The adapter gets this
        // activity as its FilterListener, so taps reach onFilterSelected.
        List<FilterItem> items = FilterManager.processItems(context);
        FilterAdapter filterAdapter = new FilterAdapter(items, this);
        this.filterRecycler.setAdapter(filterAdapter);
        filterAdapter.notifyDataSetChanged();
    }

    private void loadInterstitialAd() {
        // Each call starts a new load with a default request. It runs on creation and again after
        // every closed ad.
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private InterstitialAd createInterstitialAd() {
        // The ad unit id comes from AppConfig. The listener is attached before the first loadAd
        // call, so no callback is missed.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConfig.adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

                // An interstitial is shown only once, so a new ad is requested when one closes.
                // That keeps one ready for the next save.
                ImageEditActivity.this.loadInterstitialAd();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only logs the error code. Because nothing retries here, after a failed load no
                // ad is shown until another load is started.
                Log.e("", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    private void showInterstitialAd() {
        // The null check plus isLoaded means a save with no ready ad just goes on without one.
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    @Override
    public void onFilterSelected(final Filter filter) {
        // Applies the chosen filter to a bitmap scaled to the source's own width and height. The
        // result is full-size, unlike the 80% thumbnails, and replaces photoView's bitmap. Any
        // color filter on photoView still applies on top.
        this.photoView.setImageBitmap(filter.processFilter(Bitmap.createScaledBitmap(this.sourceBitmap, this.sourceBitmap.getWidth(),
                this.sourceBitmap.getHeight(), true)));
    }

    /**
     * Opens a text dialog prefilled with overlayText. OK applies the text to the current text
     * sticker, if there is one; cancel discards it. Either way the dialog closes, and tapping
     * outside cancels as well.
     */
    public void showTextEditDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.textdialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Seeds the placeholder if no text has been set yet, so the field is never null.
        if (this.overlayText == null) {
            this.overlayText = "Double taps to edit !";
        }
        final EditText editText = (EditText) dialog.findViewById(R.id.edtQuote);
        ImageView btnOkay = (ImageView) dialog.findViewById(R.id.btn_yes);
        ImageView btnCancel = (ImageView) dialog.findViewById(R.id.btn_no);
        editText.setText(this.overlayText);
        // Puts the cursor after the last character, so typing appends to the existing text.
        editText.setSelection(editText.getText().length());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text is applied only when the current sticker is a TextSticker.
                // Otherwise overlayText stays unchanged and the dialog just closes.
                if (ImageEditActivity.this.textStickerView.getCurrentSticker() instanceof TextSticker) {
                    ImageEditActivity.this.activeTextSticker = (TextSticker) ImageEditActivity.this.textStickerView.getCurrentSticker();
                    ImageEditActivity.this.overlayText = editText.getText().toString();
                    ImageEditActivity.this.activeTextSticker.setText(ImageEditActivity.this.overlayText);
                    ImageEditActivity.this.activeTextSticker.refresh();
                    ImageEditActivity.this.textStickerView.invalidate();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void back(View view) {
        // A public method taking a View. It sends that tap through onBackPressed, so it shows the
        // same exit confirmation.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.background) {
            this.adjustButton.setImageResource(R.drawable.edit_adjust);
            this.textButton.setImageResource(R.drawable.edit_text);
            this.stickerButton.setImageResource(R.drawable.edit_sticker);
            this.effectButton.setImageResource(R.drawable.edit_effect);
            // The background options panel is toggled: a first tap shows it and marks the icon
            // selected, and a second tap hides it again with the plain icon.
            if (this.backgroundOptionsPanel.getVisibility() == View.GONE) {
                this.backgroundButton.setImageResource(R.drawable.edit_bg_select);
                this.backgroundOptionsPanel.setVisibility(View.VISIBLE);
                return;
            }
            this.backgroundButton.setImageResource(R.drawable.edit_bg);
            this.backgroundOptionsPanel.setVisibility(View.GONE);
        } else if (id == R.id.bg_gone_background) {
            // Closes the background options with the slide animation and shows the main toolbar.
            switchPanels(backgroundOptionsPanel, mainPanel);
        } else if (id == R.id.text) {
            // Hides the background options first so they don't stay over the text panel. Then the
            // main toolbar is swapped for the text options.
            backgroundOptionsPanel.setVisibility(View.GONE);
            switchPanels(mainPanel, textOptionsPanel);
            // Passing true adds a new placeholder sticker on every tap of the text tool, even when
            // stickers already exist.
            addDefaultText(true);
            backgroundButton.setImageResource(R.drawable.edit_bg);
            adjustButton.setImageResource(R.drawable.edit_adjust);
            textButton.setImageResource(R.drawable.edit_text_select);
            stickerButton.setImageResource(R.drawable.edit_sticker);
            effectButton.setImageResource(R.drawable.edit_effect);
        } else if (id == R.id.img_gone_background) {
            // The close button of backgroundPanel, which the effect tool opens, goes back to the
            // main toolbar.
            switchPanels(backgroundPanel, mainPanel);
        } else if (id == R.id.img_gone_text) {
            switchPanels(textOptionsPanel, mainPanel);
        } else if (id == R.id.layout_align) {
            switchPanels(textOptionsPanel, alignPanel);
        } else if (id == R.id.layout_align_center) {
            // The three alignment buttons share one pattern: set a Layout.Alignment on the current
            // text sticker, then refresh it and redraw the view. ALIGN_NORMAL and ALIGN_OPPOSITE
            // are the start and end edges, which are left and right for left-to-right text.
            if (this.textStickerView.getCurrentSticker() instanceof TextSticker) {
                this.activeTextSticker = (TextSticker) this.textStickerView.getCurrentSticker();
                this.activeTextSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
                this.activeTextSticker.refresh();
                this.textStickerView.invalidate();
            } else {
                // With no text sticker selected, the centre button does nothing.
                return;
            }
        } else if (id == R.id.layout_align_right) {
            if (this.textStickerView.getCurrentSticker() instanceof TextSticker) {
                this.activeTextSticker = (TextSticker) this.textStickerView.getCurrentSticker();
                this.activeTextSticker.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                this.activeTextSticker.refresh();
                this.textStickerView.invalidate();
            } else {
                // no text sticker selected: the text color options are shown
                switchPanels(alignPanel, textColorPanel);
            }
        } else if (id == R.id.layout_align_left) {
            if (this.textStickerView.getCurrentSticker() instanceof TextSticker) {
                this.activeTextSticker = (TextSticker) this.textStickerView.getCurrentSticker();
                this.activeTextSticker.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                this.activeTextSticker.refresh();
                this.textStickerView.invalidate();
            } else {
                return;
            }
        } else if (id == R.id.layout_text_style) {
            switchPanels(textOptionsPanel, textStylePanel);
        } else if (id == R.id.layout_text_color) {
            switchPanels(textOptionsPanel, textColorPanel);
        } else if (id == R.id.layout_shadow) {
            switchPanels(textOptionsPanel, shadowPanel);
        } else if (id == R.id.layout_neon) {
            switchPanels(textOptionsPanel, neonPanel);
        } else if (id == R.id.ivBgScrollNext) {
            // Scrolls the picker to the last entry, index 16 of the 17 backgrounds.
            this.backgroundRecycler.smoothScrollToPosition(this.backgroundResIds.length - 1);
        } else if (id == R.id.sticker) {
            // Opens a sticker dialog with six category tabs. Category 1 is preloaded and its tab
            // highlighted. Each tab swaps the highlight and rebuilds the grid from one category
            // number. Choosing a grid cell adds that drawable to stickerView as a new StickerItem
            // and closes the dialog.
            backgroundOptionsPanel.setVisibility(View.GONE);
            backgroundButton.setImageResource(R.drawable.edit_bg);
            adjustButton.setImageResource(R.drawable.edit_adjust);
            textButton.setImageResource(R.drawable.edit_text);
            stickerButton.setImageResource(R.drawable.edit_sticker_select);
            effectButton.setImageResource(R.drawable.edit_effect);
            final Dialog stickerDialog = new Dialog(this, R.style.MyDialog);
            stickerDialog.setContentView(R.layout.frames);
            stickerDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            final GridView stickerGrid = (GridView) stickerDialog.findViewById(R.id.gridview);
            final LinearLayout peopleCat = (LinearLayout) stickerDialog.findViewById(R.id.llPeople);
            final LinearLayout loveCat = (LinearLayout) stickerDialog.findViewById(R.id.llLove);
            final LinearLayout lightCat = (LinearLayout) stickerDialog.findViewById(R.id.llLight);
            final LinearLayout foodCat = (LinearLayout) stickerDialog.findViewById(R.id.llFood);
            final LinearLayout natureCat = (LinearLayout) stickerDialog.findViewById(R.id.llNature);
            final LinearLayout circleCat = (LinearLayout) stickerDialog.findViewById(R.id.llActivity);
            // Category numbers 1 to 6 match, in order, the people, love, light, food, nature and
            // activity tabs.
            stickerGrid.setAdapter(new StickerAdapter(this, loadStickerSet(1)));
            peopleCat.setBackgroundColor(getResources().getColor(R.color.stickerDialogSelectColor));
            peopleCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tab resets the other five backgrounds to fully transparent, then
                    // highlights itself and rebuilds the grid from its category number.
                    loveCat.setBackgroundColor(Color.TRANSPARENT);
                    lightCat.setBackgroundColor(Color.TRANSPARENT);
                    foodCat.setBackgroundColor(Color.TRANSPARENT);
                    natureCat.setBackgroundColor(Color.TRANSPARENT);
                    circleCat.setBackgroundColor(Color.TRANSPARENT);
                    peopleCat.setBackgroundColor(ImageEditActivity.this.getResources().getColor(R.color.stickerDialogSelectColor));
                    stickerGrid.setAdapter(new StickerAdapter(ImageEditActivity.this, ImageEditActivity.this.loadStickerSet(1)));
                }
            });
            loveCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    peopleCat.setBackgroundColor(Color.TRANSPARENT);
                    lightCat.setBackgroundColor(Color.TRANSPARENT);
                    foodCat.setBackgroundColor(Color.TRANSPARENT);
                    natureCat.setBackgroundColor(Color.TRANSPARENT);
                    circleCat.setBackgroundColor(Color.TRANSPARENT);
                    loveCat.setBackgroundColor(ImageEditActivity.this.getResources().getColor(R.color.stickerDialogSelectColor));
                    // Each tab builds a new StickerAdapter. loadStickerSet refills the same shared
                    // list, so older adapters also see the new contents.
                    stickerGrid.setAdapter(new StickerAdapter(ImageEditActivity.this, ImageEditActivity.this.loadStickerSet(2)));
                }
            });
            lightCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    peopleCat.setBackgroundColor(Color.TRANSPARENT);
                    loveCat.setBackgroundColor(Color.TRANSPARENT);
                    foodCat.setBackgroundColor(Color.TRANSPARENT);
                    natureCat.setBackgroundColor(Color.TRANSPARENT);
                    circleCat.setBackgroundColor(Color.TRANSPARENT);
                    lightCat.setBackgroundColor(ImageEditActivity.this.getResources().getColor(R.color.stickerDialogSelectColor));
                    stickerGrid.setAdapter(new StickerAdapter(ImageEditActivity.this, ImageEditActivity.this.loadStickerSet(3)));
                }
            });
            foodCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    peopleCat.setBackgroundColor(Color.TRANSPARENT);
                    loveCat.setBackgroundColor(Color.TRANSPARENT);
                    lightCat.setBackgroundColor(Color.TRANSPARENT);
                    natureCat.setBackgroundColor(Color.TRANSPARENT);
                    circleCat.setBackgroundColor(Color.TRANSPARENT);
                    foodCat.setBackgroundColor(ImageEditActivity.this.getResources().getColor(R.color.stickerDialogSelectColor));
                    stickerGrid.setAdapter(new StickerAdapter(ImageEditActivity.this, ImageEditActivity.this.loadStickerSet(4)));
                }
            });
            natureCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    peopleCat.setBackgroundColor(Color.TRANSPARENT);
                    loveCat.setBackgroundColor(Color.TRANSPARENT);
                    lightCat.setBackgroundColor(Color.TRANSPARENT);
                    foodCat.setBackgroundColor(Color.TRANSPARENT);
                    circleCat.setBackgroundColor(Color.TRANSPARENT);
                    natureCat.setBackgroundColor(ImageEditActivity.this.getResources().getColor(R.color.stickerDialogSelectColor));
                    stickerGrid.setAdapter(new StickerAdapter(ImageEditActivity.this, ImageEditActivity.this.loadStickerSet(5)));
                }
            });
            circleCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    peopleCat.setBackgroundColor(Color.TRANSPARENT);
                    loveCat.setBackgroundColor(Color.TRANSPARENT);
                    lightCat.setBackgroundColor(Color.TRANSPARENT);
                    foodCat.setBackgroundColor(Color.TRANSPARENT);
                    natureCat.setBackgroundColor(Color.TRANSPARENT);
                    circleCat.setBackgroundColor(ImageEditActivity.this.getResources().getColor(R.color.stickerDialogSelectColor));
                    stickerGrid.setAdapter(new StickerAdapter(ImageEditActivity.this, ImageEditActivity.this.loadStickerSet(6)));
                }
            });
            stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                    // position indexes stickerDrawables. That matches the grid only because the
                    // adapter was built from this same list for the category chosen last.
                    ImageEditActivity.this.stickerView.addSticker(new StickerItem(ImageEditActivity.this.stickerDrawables.get(position)));
                    // The new sticker is drawn once, editing is turned on, and then the selection
                    // is cleared. The added sticker is therefore not left selected when the dialog
                    // closes.
                    ImageEditActivity.this.stickerView.refresh();
                    ImageEditActivity.this.stickerView.setEditing(true);
                    ImageEditActivity.this.stickerView.clearSelection();
                    stickerDialog.dismiss();
                }
            });
            stickerDialog.show();
        } else if (id == R.id.effect) {
            // The effect tool hides the background options and slides the main toolbar out for
            // backgroundPanel.
            backgroundButton.setImageResource(R.drawable.edit_bg);
            adjustButton.setImageResource(R.drawable.edit_adjust);
            textButton.setImageResource(R.drawable.edit_text);
            stickerButton.setImageResource(R.drawable.edit_sticker);
            effectButton.setImageResource(R.drawable.edit_effect_select);
            backgroundOptionsPanel.setVisibility(View.GONE);
            switchPanels(mainPanel, backgroundPanel);
        } else if (id == R.id.adjust) {
            // The adjust tool opens the panel listing the four color adjustments, after hiding the
            // background options.
            backgroundButton.setImageResource(R.drawable.edit_bg);
            adjustButton.setImageResource(R.drawable.edit_adjust_select);
            textButton.setImageResource(R.drawable.edit_text);
            stickerButton.setImageResource(R.drawable.edit_sticker);
            effectButton.setImageResource(R.drawable.edit_effect);
            backgroundOptionsPanel.setVisibility(View.GONE);
            switchPanels(mainPanel, adjustPanel);
        } else if (id == R.id.adjust_gone_background) {
            switchPanels(this.adjustPanel, this.mainPanel);
        } else if (id == R.id.llAdjust_Brightness) {
            // Opening an adjustment saves photoView's current filter so that close can restore it.
            // If there is no filter yet, filterPending is set instead; the first slider move then
            // records the filter it applies, and a later close restores that filter.
            this.brightnessFilter = photoView.getColorFilter();
            if (brightnessFilter == null) {
                filterPending = true;
            }
            switchPanels(adjustPanel, brightnessPanel);
        } else if (id == R.id.llAdjust_Hue) {
            this.hueFilter = photoView.getColorFilter();
            if (hueFilter == null) {
                filterPending = true;
            }
            switchPanels(adjustPanel, huePanel);
        } else if (id == R.id.llAdjust_Contrant) {
            this.contrastFilter = photoView.getColorFilter();
            if (contrastFilter == null) {
                filterPending = true;
            }
            switchPanels(adjustPanel, contrastPanel);
        } else if (id == R.id.llAdjust_Situration) {
            this.saturationFilter = photoView.getColorFilter();
            if (saturationFilter == null) {
                filterPending = true;
            }
            switchPanels(adjustPanel, saturationPanel);
        } else if (id == R.id.ivSingle_Gone_Brightness) {
            // Close puts back the saved filter, but only when one was saved. A null saved value
            // leaves the current filter in place.
            if (this.brightnessFilter != null) {
                photoView.setColorFilter(brightnessFilter);
            }
            switchPanels(this.brightnessPanel, this.adjustPanel);
        } else if (id == R.id.ivSingle_Gone_Hue) {
            if (this.hueFilter != null) {
                photoView.setColorFilter(hueFilter);
            }
            switchPanels(this.huePanel, this.adjustPanel);
        } else if (id == R.id.ivSingle_Gone_Contrant) {
            if (this.contrastFilter != null) {
                photoView.setColorFilter(contrastFilter);
            }
            switchPanels(this.contrastPanel, this.adjustPanel);
        } else if (id == R.id.ivSingle_Gone_Situration) {
            if (this.saturationFilter != null) {
                photoView.setColorFilter(saturationFilter);
            }
            switchPanels(this.saturationPanel, this.adjustPanel);
        } else if (id == R.id.ivSingle_Done_Brightness) {
            // Done keeps whatever filter the slider left on photoView and returns to the
            // adjustment list.
            switchPanels(this.brightnessPanel, this.adjustPanel);
        } else if (id == R.id.ivSingle_Done_Hue) {
            switchPanels(this.huePanel, this.adjustPanel);
        } else if (id == R.id.ivSingle_Done_Contrant) {
            switchPanels(this.contrastPanel, this.adjustPanel);
        } else if (id == R.id.ivSingle_Done_Situration) {
            switchPanels(this.saturationPanel, this.adjustPanel);
        }
    }

    /**
     * Copies the bitmap behind backgroundPreview's drawable into backgroundBitmaps[1]. The cast
     * requires a BitmapDrawable; any other drawable type throws ClassCastException. Called from
     * the UI thread, runOnUiThread runs the copy immediately, so the exception reaches the caller.
     */
    public void updateBackgroundPreview() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageEditActivity.this.backgroundBitmaps[1] = ((BitmapDrawable) ImageEditActivity.this.backgroundPreview.getDrawable()).getBitmap();
            }
        });
    }

    /**
     * Loads the font at fontFiles[position] from assets and gives it to the current text sticker
     * together with the position. The sticker keeps that position, and StickerTextListener later
     * reads it back to highlight the font. position must be a valid index into
     * PickerData.fontFiles.
     */
    public final void applyTextStyle(View view, int position) {
        if (this.textStickerView.getCurrentSticker() instanceof TextSticker) {
            this.activeTextSticker = (TextSticker) this.textStickerView.getCurrentSticker();
            this.activeTextSticker.setTypeface(Typeface.createFromAsset(getAssets(), PickerData.fontFiles[position]), position);
            this.activeTextSticker.refresh();
            this.textStickerView.invalidate();
        }
    }

    /**
     * Refills the shared stickerDrawables list with one category's drawables and returns that same
     * list. Category sizes are 55, 20, 25, 25, 15 and 20 for 1 to 6. Any other number leaves the
     * list as it was. Some drawables appear more than once, so two cells can add the same image.
     */
    private ArrayList<Drawable> loadStickerSet(int category) {
        if (category == 1) {
            this.stickerDrawables.clear();
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker1));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker2));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker3));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker4));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker5));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker1));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker2));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker3));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker4));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker5));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker6));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker7));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker8));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker9));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker10));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker11));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker12));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker13));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker14));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker15));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker16));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker17));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker18));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker19));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker20));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker21));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker22));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker23));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker24));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker25));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker26));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker27));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker28));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker29));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker30));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker31));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker32));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker33));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker34));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker35));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker36));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker37));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker38));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker39));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker40));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker42));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker43));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker44));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker45));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker46));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker48));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker49));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker50));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker51));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker52));
        }
        // Category 2 (love tab): clears the list, then adds 20 drawables.
        if (category == 2) {
            this.stickerDrawables.clear();
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker58));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker59));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker60));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker61));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker62));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker58));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker59));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker60));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker61));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker62));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker63));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker64));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker65));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker66));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker67));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker68));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker69));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker70));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker71));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker72));
        }
        // Category 3 (light tab): clears the list, then adds 25 drawables.
        if (category == 3) {
            this.stickerDrawables.clear();
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker75));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker76));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker77));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker73));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker74));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker75));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker76));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker77));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker78));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker79));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker80));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker81));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker82));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker83));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker84));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker85));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker86));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker87));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker88));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker89));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker90));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker91));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker92));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker94));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker95));

        }

        // Category 4 (food tab): clears the list, then adds 25 drawables.
        if (category == 4) {
            this.stickerDrawables.clear();
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker96));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker97));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker98));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker99));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker100));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker96));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker97));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker98));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker99));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker100));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker101));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker102));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker103));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker104));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker105));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker106));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker107));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker108));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker109));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker110));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker111));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker112));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker113));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker114));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker189));
        }

        // Category 5 (nature tab): clears the list, then adds 15 drawables.
        if (category == 5) {
            this.stickerDrawables.clear();
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker115));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker116));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker117));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker118));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker119));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker145));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker120));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker121));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker122));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker123));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker124));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker143));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker142));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker125));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker126));
        }
        // Category 6 (activity tab): clears the list, then adds 20 drawables.
        if (category == 6) {
            this.stickerDrawables.clear();
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker128));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker129));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker130));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker131));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker132));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker128));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker129));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker130));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker131));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker132));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker133));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker134));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker135));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker136));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker137));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker138));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker139));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker140));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker141));
            this.stickerDrawables.add(getResources().getDrawable(R.drawable.sticker148));
        }


        // Every caller gets the same list instance, so a later call changes what an earlier caller
        // holds.
        return this.stickerDrawables;
    }

    /**
     * Plays the move-down animation on the outgoing view and the move-up animation on the incoming
     * one. The outgoing view is set INVISIBLE rather than GONE, so it keeps its space in the
     * layout. The incoming view is made VISIBLE after its animation starts.
     */
    public void switchPanels(View from, View to) {
        from.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_movedown));
        Animation moveUpAnim = AnimationUtils.loadAnimation(this, R.anim.anim_moveup);
        moveUpAnim.setStartOffset(0);
        to.startAnimation(moveUpAnim);
        to.setVisibility(View.VISIBLE);
        from.setVisibility(View.INVISIBLE);
    }

    /**
     * Finds and wires the toolbar, adjustment panels, seek bars, photoView and filter list. Most
     * views here get this activity as their click listener. Each seek bar gets its own change
     * listener. Seek-bar positions are restored before those listeners are attached, so the
     * restore applies no filter and does not vibrate.
     */
    public void initViews() {
        this.backgroundCheckBox = (CheckBox) findViewById(R.id.cbBG);
        this.backgroundNextButton = (ImageView) findViewById(R.id.ivBgScrollNext);
        this.backgroundNextButton.setOnClickListener(this);
        this.mainFrame = (FrameLayout) findViewById(R.id.main_fram);
        this.adjustCloseButton = (ImageView) findViewById(R.id.adjust_gone_background);
        this.adjustPanel = (LinearLayout) findViewById(R.id.layout_adjust);
        this.mainPanel = (LinearLayout) findViewById(R.id.linear);
        this.adjustButton = (ImageView) findViewById(R.id.adjust);
        this.textButton = (ImageView) findViewById(R.id.text);
        this.stickerButton = (ImageView) findViewById(R.id.sticker);
        this.effectButton = (ImageView) findViewById(R.id.effect);
        this.brightnessSeekBar = (SeekBar) findViewById(R.id.seekbar_brightness);
        this.contrastSeekBar = (SeekBar) findViewById(R.id.seekbar_constrnt);
        this.hueSeekBar = (SeekBar) findViewById(R.id.seekbar_hue);
        this.saturationSeekBar = (SeekBar) findViewById(R.id.seekbar_saturation);
        this.photoView = (ImageView) findViewById(R.id.image1);
        this.mainFrame.setOnClickListener(this);
        this.adjustPanel.setOnClickListener(this);
        this.adjustCloseButton.setOnClickListener(this);
        this.mainPanel.setOnClickListener(this);
        this.adjustButton.setOnClickListener(this);
        this.textButton.setOnClickListener(this);
        this.stickerButton.setOnClickListener(this);
        this.effectButton.setOnClickListener(this);
        this.brightnessSeekBar.setOnClickListener(this);
        this.contrastSeekBar.setOnClickListener(this);
        this.hueSeekBar.setOnClickListener(this);
        this.saturationSeekBar.setOnClickListener(this);
        // photoView starts with the unfiltered source bitmap. Filters and color adjustments later
        // replace or modify what it shows.
        this.photoView.setImageBitmap(this.sourceBitmap);
        this.stickerView.setOnStickerListener(new StickerTextnewListener());
        // Any touch on mainFrame locks the text sticker view and takes both editable-sticker
        // fields out of edit mode. It also clears stickerView's selection.
        this.mainFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageEditActivity.this.textStickerView.setLocked(true);
                if (ImageEditActivity.this.activeSticker != null) {
                    ImageEditActivity.this.activeSticker.setInEdit(false);
                }
                if (ImageEditActivity.editingSticker != null) {
                    ImageEditActivity.editingSticker.setInEdit(false);
                }
                ImageEditActivity.this.stickerView.clearSelection();
                // Returning false leaves the event unconsumed, so later touch handling and the
                // frame's click listener still get it.
                return false;
            }
        });

        this.brightnessAdjustButton = (LinearLayout) findViewById(R.id.llAdjust_Brightness);
        this.brightnessAdjustButton.setOnClickListener(this);
        this.hueAdjustButton = (LinearLayout) findViewById(R.id.llAdjust_Hue);
        this.hueAdjustButton.setOnClickListener(this);
        this.contrastAdjustButton = (LinearLayout) findViewById(R.id.llAdjust_Contrant);
        this.contrastAdjustButton.setOnClickListener(this);
        this.saturationAdjustButton = (LinearLayout) findViewById(R.id.llAdjust_Situration);
        this.saturationAdjustButton.setOnClickListener(this);
        this.brightnessPanel = (LinearLayout) findViewById(R.id.llSingle_Brightness);
        this.brightnessPanel.setOnClickListener(this);
        this.huePanel = (LinearLayout) findViewById(R.id.llSingle_Hue);
        this.huePanel.setOnClickListener(this);
        this.contrastPanel = (LinearLayout) findViewById(R.id.llSingle_Contrant);
        this.contrastPanel.setOnClickListener(this);
        this.saturationPanel = (LinearLayout) findViewById(R.id.llSingle_Saturation);
        this.saturationPanel.setOnClickListener(this);
        this.brightnessCloseButton = (ImageView) findViewById(R.id.ivSingle_Gone_Brightness);
        this.brightnessCloseButton.setOnClickListener(this);
        this.hueCloseButton = (ImageView) findViewById(R.id.ivSingle_Gone_Hue);
        this.hueCloseButton.setOnClickListener(this);
        this.contrastCloseButton = (ImageView) findViewById(R.id.ivSingle_Gone_Contrant);
        this.contrastCloseButton.setOnClickListener(this);
        this.saturationCloseButton = (ImageView) findViewById(R.id.ivSingle_Gone_Situration);
        this.saturationCloseButton.setOnClickListener(this);
        this.brightnessDoneButton = (ImageView) findViewById(R.id.ivSingle_Done_Brightness);
        this.brightnessDoneButton.setOnClickListener(this);
        this.hueDoneButton = (ImageView) findViewById(R.id.ivSingle_Done_Hue);
        this.hueDoneButton.setOnClickListener(this);
        this.contrastDoneButton = (ImageView) findViewById(R.id.ivSingle_Done_Contrant);
        this.contrastDoneButton.setOnClickListener(this);
        this.saturationDoneButton = (ImageView) findViewById(R.id.ivSingle_Done_Situration);
        this.saturationDoneButton.setOnClickListener(this);
        // Setting the restored progress before the listener exists keeps it from firing at
        // startup.
        this.brightnessSeekBar.setProgress(this.brightnessProgress);
        this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change replaces photoView's whole color filter with one built only from
                // this slider. Brightness goes in the first argument of
                // ColorAdjuster.createColorFilter. For progress 70 it is 60, for 30 it is -30, and
                // at 50 it is 0. The two sides are offset differently, so 51 gives 41 and 49 gives
                // -11.
                if (progress > 50) {
                    ImageEditActivity.this.photoView.setColorFilter(ColorAdjuster.createColorFilter(progress - 10, 0, 1, 1));
                } else if (progress < 50) {
                    ImageEditActivity.this.photoView.setColorFilter(ColorAdjuster.createColorFilter(progress - 60, 0, 1, 1));
                } else if (progress == 50) {
                    ((Vibrator) ImageEditActivity.this.getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                    // At the neutral point the device vibrates for 100 milliseconds and the filter
                    // is built with a zero brightness argument.
                    ImageEditActivity.this.photoView.setColorFilter(ColorAdjuster.createColorFilter(progress - 50, 0, 1, 1));

                }
                // Completes the filterPending handshake begun when the panel opened. The filter
                // just applied becomes the saved brightness filter, and the flag clears so later
                // moves don't overwrite it.
                if (ImageEditActivity.this.filterPending) {
                    ImageEditActivity.this.brightnessFilter = ImageEditActivity.this.photoView.getColorFilter();
                    ImageEditActivity.this.filterPending = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Remembers the slider position when the finger lifts, for the restore in
                // initViews.
                ImageEditActivity.this.brightnessProgress = ImageEditActivity.this.brightnessSeekBar.getProgress();
            }
        });

        // Hue goes in the fourth argument as progress - 50, so 80 gives 30 and 20 gives -30. The
        // first branch covers every value except 50; the second gives the same filter at 50 and
        // adds the vibration.
        this.hueSeekBar.setProgress(this.hueProgress);
        this.hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 50 || progress < 50) {
                    ImageEditActivity.this.photoView.setColorFilter(ColorAdjuster.createColorFilter(0, 0, 1, progress - 50));
                } else if (progress == 50) {
                    ((Vibrator) ImageEditActivity.this.getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                    ImageEditActivity.this.photoView.setColorFilter(ColorAdjuster.createColorFilter(0, 0, 1, progress - 50));
                }
                // The same capture rule as brightness, but the applied filter is stored as
                // hueFilter.
                if (ImageEditActivity.this.filterPending) {
                    ImageEditActivity.this.hueFilter = ImageEditActivity.this.photoView.getColorFilter();
                    ImageEditActivity.this.filterPending = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ImageEditActivity.this.hueProgress = ImageEditActivity.this.hueSeekBar.getProgress();
            }
        });

        // Contrast goes in the second argument as progress - 50, with the same neutral-point
        // vibration at 50. The result replaces any other adjustment's filter on photoView.
        this.contrastSeekBar.setProgress(this.contrastProgress);
        this.contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 50 || progress < 50) {
                    ImageEditActivity.this.photoView.setColorFilter(ColorAdjuster.createColorFilter(0, progress - 50, 1, 1));
                } else if (progress == 50) {
                    ((Vibrator) ImageEditActivity.this.getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                    ImageEditActivity.this.photoView.setColorFilter(ColorAdjuster.createColorFilter(0, progress - 50, 1, 1));
                }
                if (ImageEditActivity.this.filterPending) {
                    ImageEditActivity.this.contrastFilter = ImageEditActivity.this.photoView.getColorFilter();
                    ImageEditActivity.this.filterPending = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ImageEditActivity.this.contrastProgress = ImageEditActivity.this.contrastSeekBar.getProgress();
            }
        });

        // Saturation goes in the third argument as progress - 50, so the neutral point sends 0
        // there. Like the others, it replaces photoView's whole filter.
        this.saturationSeekBar.setProgress(this.saturationProgress);
        this.saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 50 || progress < 50) {
                    ImageEditActivity.this.photoView.setColorFilter(ColorAdjuster.createColorFilter(0, 0, progress - 50, 1));
                } else if (progress == 50) {
                    ((Vibrator) ImageEditActivity.this.getSystemService(VIBRATOR_SERVICE)).vibrate(100);
                    ImageEditActivity.this.photoView.setColorFilter(ColorAdjuster.createColorFilter(0, 0, progress - 50, 1));
                }

                // Saves the first filter applied after an empty-filter open as the saturation
                // panel's restore point.
                if (ImageEditActivity.this.filterPending) {
                    ImageEditActivity.this.saturationFilter = ImageEditActivity.this.photoView.getColorFilter();
                    ImageEditActivity.this.filterPending = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ImageEditActivity.this.saturationProgress = ImageEditActivity.this.saturationSeekBar.getProgress();
            }
        });

        this.filterRecycler = (RecyclerView) findViewById(R.id.recyclerfilter);
        // Sets up the list and posts the thumbnail build. sourceBitmap must already be set,
        // because the posted task scales it.
        setupFilterRecycler();
    }

    /**
     * Resets overlayText to the placeholder and, if asked or if the view has no stickers, adds a
     * new placeholder sticker. The new sticker is drawn and then given the font at fontFiles index
     * 10, recorded as position 10 so the font list can highlight it.
     */
    private void addDefaultText(boolean shouldAdd) {
        this.overlayText = "Double taps to edit !";
        if (shouldAdd || this.textStickerView.getStickerCount() == 0) {
            TextSticker ts = new TextSticker(this);
            ts.setText(this.overlayText);
            ts.refresh();
            ts.setTypeface(Typeface.createFromAsset(getAssets(), PickerData.fontFiles[10]), 10);
            this.textStickerView.addSticker(ts);
            this.textStickerView.refresh();
        }
    }

    /**
     * Writes the bitmap as a PNG into the AppConfig.folderName subfolder of the public Pictures
     * directory and records the full path in AppConfig.filePath. A write error shows a toast and
     * returns false.
     */
    private boolean saveBitmapToGallery(Bitmap bitmap) {
        // Builds the target folder inside the shared public Pictures directory, named by
        // AppConfig.folderName.
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File saveDirectory = new File(picturesDir.getAbsolutePath() + "/" + AppConfig.folderName);
        // The result of mkdirs is not checked. If the folder still doesn't exist, opening the
        // stream fails and the method returns false.
        saveDirectory.mkdirs();

        // The file name is the local time in the pattern yyyyMMdd_HHmmss plus .png: 8 digits, an
        // underscore and 6 digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String currentDateAndTime = sdf.format(date);

        File file = new File(saveDirectory, currentDateAndTime + ".png");

        file.renameTo(file);

        final String cachefile = "file://" + picturesDir.getAbsolutePath() + "/" + AppConfig.folderName + "/" + currentDateAndTime + ".png";
        // AppConfig.filePath is assigned before the write, so it holds this path even when the
        // method then returns false.
        AppConfig.filePath = picturesDir.getAbsolutePath() + "/" + AppConfig.folderName + "/" + currentDateAndTime + ".png";
        Log.d("cache uri=", cachefile);

        try {
            // PNG is lossless, so the quality value 100 has no effect on the output; transparency
            // is kept. Any exception while opening, writing or closing shows the toast and returns
            // false.
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Image could not be saved", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Asks the media scanner to index the new file so gallery apps list it. The completion
        // callback does nothing, and the method returns true without waiting for the scan.
        MediaScannerConnection.scanFile(this,
                new String[]{AppConfig.filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
        return true;
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Exit");
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setMessage("Do you really want to exit?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ImageEditActivity.this.finish();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Handles text-sticker events from textStickerView. A double tap opens the edit dialog. A
     * touch syncs the pickers and records the sticker's angle and centre. A click opens the text
     * options when the main toolbar is showing.
     */
    class StickerTextListener implements StickerViewText.StickerListener {
        @Override
        public void onStickerDoubleTapped(StickerBase sticker) {
            ImageEditActivity.this.showTextEditDialog();
        }

        @Override
        public void onStickerTouchedDown(StickerBase sticker) {
            Log.d(" ", "onStickerTouchedDown");
            // Copies the touched sticker's stored color, font, shadow and neon positions into the
            // four adapters and refreshes them. The pickers then highlight that sticker's current
            // style.
            if (sticker instanceof TextSticker) {
                TextSticker activeTextSticker = (TextSticker) sticker;
                ImageEditActivity.this.colorAdapter.selectedPosition = activeTextSticker.getColorPosition();
                ImageEditActivity.this.colorAdapter.notifyDataSetChanged();
                ImageEditActivity.this.styleAdapter.selectedPosition = activeTextSticker.getFontPosition();
                ImageEditActivity.this.styleAdapter.notifyDataSetChanged();
                ImageEditActivity.this.shadowAdapter.selectedPosition = activeTextSticker.getShadowPosition();
                ImageEditActivity.this.shadowAdapter.notifyDataSetChanged();
                ImageEditActivity.this.neonAdapter.selectedPosition = activeTextSticker.getNeonPosition();
                ImageEditActivity.this.neonAdapter.notifyDataSetChanged();
            }

            // Records the angle and marks the sticker selected. touchPoint gets the centre of its
            // bounds; for bounds from (100,50) to (300,150) that is (200,100).
            ImageEditActivity.this.lastAngle = sticker.getAngle();
            sticker.selected = true;
            RectF r = sticker.getBounds();
            ImageEditActivity.this.touchPoint.x = r.centerX();
            ImageEditActivity.this.touchPoint.y = r.centerY();
        }

        @Override
        public void onStickerDragFinished(StickerBase sticker) {
            Log.d("", "onStickerDragFinished");
            // After a drag, touchPoint moves to the centre of the sticker's new bounds.
            RectF r = sticker.getBounds();
            ImageEditActivity.this.touchPoint.x = r.centerX();
            ImageEditActivity.this.touchPoint.y = r.centerY();
        }

        @Override
        public void onStickerZoomFinished(StickerBase sticker) {
            Log.d(" ", "onStickerZoomFinished");
            // After a zoom, the angle and centre are recorded again and the sticker is marked
            // selected.
            ImageEditActivity.this.lastAngle = sticker.getAngle();
            sticker.selected = true;
            RectF r = sticker.getBounds();
            ImageEditActivity.this.touchPoint.x = r.centerX();
            ImageEditActivity.this.touchPoint.y = r.centerY();
        }

        @Override
        public void onStickerDeleted(StickerBase sticker) {
            Log.d("", "onStickerDeleted");
        }

        @Override
        public void onStickerClicked(StickerBase sticker) {
            Log.d("", "onStickerClicked");
            // Opens the text options only from the main toolbar. If another panel is showing, a
            // click on a sticker leaves it in place.
            if (ImageEditActivity.this.mainPanel.getVisibility() == View.VISIBLE) {
                ImageEditActivity.this.switchPanels(ImageEditActivity.this.mainPanel, ImageEditActivity.this.textOptionsPanel);
            }
        }

        @Override
        public void onStickerAdded(StickerBase sticker) {
            Log.d("", "onStickerAdded");
        }
    }

    /**
     * Colors the current text sticker using the color at the tapped position in
     * PickerData.getBackgroundColors(). The position is stored with it so a later touch can
     * highlight the same entry.
     */
    class TextColorListener implements ColorAdapter.ColorClickListener {
        @Override
        public void onColorClick(View v, int position) {
            if (ImageEditActivity.this.textStickerView.getCurrentSticker() instanceof TextSticker) {
                ImageEditActivity.this.activeTextSticker = (TextSticker) ImageEditActivity.this.textStickerView.getCurrentSticker();
                ImageEditActivity.this.activeTextSticker.setTextColor(ImageEditActivity.this.getResources().getColor(PickerData.getBackgroundColors().get(position).getColorRes()), position);
                ImageEditActivity.this.activeTextSticker.refresh();
                ImageEditActivity.this.textStickerView.invalidate();
            }
        }
    }

    /**
     * Gives the current text sticker a shadow with the fixed values 1.0f, 1.0f, 1.0f and the color
     * at the tapped position in the alternate color list. That position is stored for
     * highlighting.
     */
    class ShadowColorListener implements ColorShadowAdapter.EffectClickListener {
        @Override
        public void onEffectClick(View v, int position) {
            if (ImageEditActivity.this.textStickerView.getCurrentSticker() instanceof TextSticker) {
                ImageEditActivity.this.activeTextSticker = (TextSticker) ImageEditActivity.this.textStickerView.getCurrentSticker();
                ImageEditActivity.this.activeTextSticker.setShadow(1.0f, 1.0f, 1.0f, ImageEditActivity.this.getResources().getColor(PickerData.getAltBackgroundColors().get(position).getColorRes()), position);
                ImageEditActivity.this.activeTextSticker.refresh();
                ImageEditActivity.this.textStickerView.invalidate();
            }
        }
    }

    /**
     * Gives the current text sticker a neon effect with the fixed values 8.0f, 0.0f, 0.0f and the
     * tapped alternate color, storing the position like the shadow picker.
     */
    class NeonColorListener implements ColorShadowAdapter.EffectClickListener {
        @Override
        public void onEffectClick(View v, int position) {
            if (ImageEditActivity.this.textStickerView.getCurrentSticker() instanceof TextSticker) {
                ImageEditActivity.this.activeTextSticker = (TextSticker) ImageEditActivity.this.textStickerView.getCurrentSticker();
                ImageEditActivity.this.activeTextSticker.setNeon(8.0f, 0.0f, 0.0f, ImageEditActivity.this.getResources().getColor(PickerData.getAltBackgroundColors().get(position).getColorRes()), position);
                ImageEditActivity.this.activeTextSticker.refresh();
                ImageEditActivity.this.textStickerView.invalidate();
            }
        }
    }

    /**
     * Listener for the image-sticker view. Only the end of a drag is handled; every other event is
     * ignored.
     */
    private class StickerTextnewListener implements StickerViewTextnew.StickerListener {
        @Override
        public void onStickerAdded(Sticker sticker) {
        }

        @Override
        public void onStickerClicked(Sticker sticker) {
        }

        @Override
        public void onStickerDeleted(Sticker sticker) {
        }

        @Override
        public void onStickerDragFinished(Sticker sticker) {

            // Hides the sticker handles once a drag ends, so the moved sticker is shown without
            // its controls.
            ImageEditActivity.this.stickerView.hideControls();
        }

        @Override
        public void onStickerTouchedDown(Sticker sticker) {
        }

        @Override
        public void onStickerZoomFinished(Sticker sticker) {
        }

        @Override
        public void onStickerFlipped(Sticker sticker) {
        }

        @Override
        public void onStickerEdit(Sticker sticker) {
        }
    }
}
