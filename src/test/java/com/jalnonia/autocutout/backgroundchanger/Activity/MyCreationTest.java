/*
 * Covers the My Creation flow: a grid of the PNGs saved in the app's Pictures folder, and the
 * full-photo screen it opens, with its delete, share, set-as-wallpaper and back actions. Before
 * each test, two 8×8 PNGs and one text file are written to that folder. The grid is reached
 * through StartActivity's button, and the full screen is built from the intent the grid starts for
 * a result. ActMyCreation's static imagePaths and selectedIndex link the two screens and are read
 * directly.
 */
package com.jalnonia.autocutout.backgroundchanger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.jalnonia.autocutout.backgroundchanger.R;
import com.jalnonia.autocutout.backgroundchanger.SplashExit.Activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    /**
     * The app's folder under public Pictures. It is refilled before each test, and
     * emptyGridWithoutTheFolder deletes it.
     */
    File dir;
    ActMyCreation grid;
    /**
     * The intent the grid started for the second cell. It is kept so the delete result can be
     * delivered back against the same request.
     */
    Intent opened;

    /** Lays out storage as on a device, for the FileProvider shares of this and other tests. */
    static void useDevicePictures() throws Exception {
        // On a device the public Pictures folder lies inside external storage, as FileProvider's external-path assumes.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider caches its roots in a static map, which outlives an earlier test's storage dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and read by reflection. If FileProvider stops declaring it,
        // getDeclaredField throws and every caller of this helper fails.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void savePictures() throws Exception {
        useDevicePictures();
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConfig.folderName);
        dir.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // The non-PNG file lets the count of 2 show that only PNGs are listed.
        new File(dir, "notes.txt").createNewFile();
    }

    /** Opens My Creation the way the home screen does. */
    GridView openGrid() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnMyCreation).performClick();
        // The grid is built from the exact intent StartActivity started, so any extras that button
        // sets are present.
        grid = Robolectric.buildActivity(ActMyCreation.class, shadowOf(start).getNextStartedActivity()).setup().get();
        return (GridView) grid.findViewById(R.id.gvCreation);
    }

    /** Taps the second cell and builds the full-photo screen it starts. */
    MyCreationFullPhotoActivity openSecond() {
        // Position and id 1 select the second cell; performItemClick accepts a null view.
        openGrid().performItemClick(null, 1, 1);
        opened = shadowOf(grid).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MyCreationFullPhotoActivity.class, opened).setup().get();
    }

    /**
     * Clicks delete, then the given button in the newest dialog. It idles 500 ms of looper time so
     * delayed dismiss or finish work runs, then returns the dialog for visibility checks.
     */
    Dialog clickDelete(Activity full, int button) {
        full.findViewById(R.id.ivDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return dialog;
    }

    @Test
    public void gridShowsEachSavedPngAndTapOpensItFullSize() {
        GridView gv = openGrid();
        assertEquals(2, gv.getCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) gv.getAdapter().getView(i, null, gv)).getDrawable());
        }
        MyCreationFullPhotoActivity full = openSecond();
        // The tapped index is recorded, and the path in the intent's "uri" extra is the second
        // stored path.
        assertEquals(1, ActMyCreation.selectedIndex);
        assertEquals(ActMyCreation.imagePaths.get(1), opened.getStringExtra("uri"));
        assertNotNull(((ImageView) full.findViewById(R.id.ivCreation)).getDrawable());
    }

    @Test
    public void emptyGridWithoutTheFolder() {
        // The folder is emptied and removed before the grid opens, so a missing folder must yield
        // zero cells rather than an error.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
        assertEquals(0, openGrid().getCount());
    }

    @Test
    public void deleteYesRemovesTheFileAndTheCell() {
        MyCreationFullPhotoActivity full = openSecond();
        String path = ActMyCreation.imagePaths.get(1);
        clickDelete(full, R.id.delete_yes);
        assertFalse(new File(path).exists());
        assertFalse(ActMyCreation.imagePaths.contains(path));
        assertTrue(full.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        // Feeding the full screen's result back to the grid must shrink it from two cells to one.
        shadowOf(grid).receiveResult(opened, Activity.RESULT_OK, shadowOf(full).getResultIntent());
        assertEquals(1, ((GridView) grid.findViewById(R.id.gvCreation)).getCount());
    }

    @Test
    public void deleteNoKeepsThePicture() {
        MyCreationFullPhotoActivity full = openSecond();
        Dialog dialog = clickDelete(full, R.id.delete_no);
        assertFalse(dialog.isShowing());
        // After No, the file at the full screen's imagePath must still exist and both paths must
        // stay listed.
        assertTrue(new File(full.imagePath).exists());
        assertEquals(2, ActMyCreation.imagePaths.size());
        assertFalse(full.isFinishing());
    }

    @Test
    public void shareStreamsTheFileProviderUri() {
        MyCreationFullPhotoActivity full = openSecond();
        full.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected Uri is the authority, a fixed "pictures" segment, the encoded folder name
        // and the file's name, so changing any of them in the provider setup shows up here.
        assertEquals(Uri.parse("content://" + AppConfig.fileProviderAuthority + "/pictures/"
                + Uri.encode(AppConfig.folderName) + "/" + new File(full.imagePath).getName()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsSetsTheWallpaper() {
        MyCreationFullPhotoActivity full = openSecond();
        full.findViewById(R.id.ivSetAs).performClick();
        WallpaperManager wm = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        // Robolectric's WallpaperManager records the bitmap set for the system flag; a non-null
        // value means set-as succeeded.
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsToTheGrid() {
        MyCreationFullPhotoActivity full = openSecond();
        full.findViewById(R.id.ivBack).performClick();
        assertTrue(full.isFinishing());
    }
}
