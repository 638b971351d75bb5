/*
 * Lays an opaque view over the game's render surface from launch until the game asks for its
 * removal or a 20 s timer fires, whichever comes first. show() and hide() each move onto the UI
 * thread, so the cover field is read and written there, and remove() is the single path that
 * detaches a view and clears it. The inner Cover view decodes the splash artwork on its first
 * sized layout, scales it to fill the view, and frees its bitmaps when it leaves the window.
 */
package dev.garlaza.topshelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A full-screen view laid over the Unity surface during launch, showing the splash artwork until
 * the game calls hide(). A safety timeout removes it if hide() never comes.
 *
 * Everything is guarded so a failure leaves the launch as it was, never a crash. All view work
 * runs on the UI thread.
 */
public final class TsLaunchCover {

    /**
     * The view currently attached, or null; it is set only after a successful addView, so a
     * non-null value means the cover is on screen.
     */
    static View cover;

    /** Add the cover over the UnityPlayer surface, once. */
    public static void show(final Activity a) {
        if (a == null) return;
        a.runOnUiThread(() -> {
            try {
                // A second show() while the cover is up adds nothing and starts no second timer.
                if (cover != null) return;
                // Parent on the UnityPlayer surface's own container so the cover is a sibling of
                // the GLES view in Z; fall back to the content root.
                android.content.res.Resources res = a.getResources();
                // getIdentifier returns 0 when the app has no such id, which skips the surface
                // lookup and falls back to the content root.
                int surfaceId = res.getIdentifier("unitySurfaceView", "id", a.getPackageName());
                View surface = surfaceId != 0 ? a.findViewById(surfaceId) : null;
                android.view.ViewGroup parent = null;
                if (surface != null && surface.getParent() instanceof android.view.ViewGroup)
                    parent = (android.view.ViewGroup) surface.getParent();
                if (parent == null)
                    parent = a.findViewById(android.R.id.content);
                // With neither parent found the cover is simply not shown and cover stays null.
                if (parent == null) return;
                View c = new Cover(a);
                parent.addView(c,
                        new FrameLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                c.bringToFront();   // topmost among parent's children at add time
                // The timer below removes this particular view c rather than whatever cover holds
                // when it fires, so after a hide() and a new show() an old timer cannot take down
                // the newer cover.
                cover = c;
                shownAt = SystemClock.uptimeMillis();
                // Safety net: the cover goes after SAFETY_MS even if hide() is never called.
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> remove(c), SAFETY_MS);
            } catch (Throwable t) { /* cover is best-effort */ }
        });
    }

    /** Remove the cover. */
    public static void hide(final Activity a) {
        if (a == null) return;
        // cover is read when the runnable runs on the UI thread, not when hide() is called; with
        // no cover up, remove(null) returns at once.
        a.runOnUiThread(() -> remove(cover));
    }

    /** True while the cover is up. */
    public static boolean isUp() { return cover != null; }

    static long shownAt = -1;

    static final long SAFETY_MS = 20000;

    /**
     * Reached from both the safety timer and hide(), so it must tolerate a null argument and a
     * view already detached, whose getParent() is null; cover is cleared only if it still points
     * at c.
     */
    static void remove(View c) {
        try {
            if (c == null) return;
            android.view.ViewGroup p = (android.view.ViewGroup) c.getParent();
            if (p != null) p.removeView(c);
            if (cover == c) cover = null;
        } catch (Throwable t) { /* best-effort */ }
    }

    /** The cover: black, carrying the game's own splash artwork, scaled to fill like the splash. */
    static final class Cover extends View {
        Bitmap bmp;     // the artwork scaled to the view
        Bitmap source;  // the raw decode
        /**
         * Resource id of the splash drawable, 0 when the app has none, in which case onLayout
         * leaves just the background colour.
         */
        final int imageId;
        int colour = Color.BLACK;

        Cover(Context c) {
            super(c);
            imageId = getResources().getIdentifier("unity_static_splash", "drawable", c.getPackageName());
            // Use the splash screen's background colour when the app defines one, black otherwise.
            int bg = getResources().getIdentifier("staticSplashScreenBackgroundColor", "color", c.getPackageName());
            if (bg != 0) colour = getResources().getColor(bg, c.getTheme());
            setBackgroundColor(colour);
        }

        // Scale the artwork to fill the whole view while keeping its aspect; the axis that
        // overflows is cropped equally on each side.
        @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (imageId == 0) return;
            int vw = getWidth(), vh = getHeight();
            // Before the first measured layout the size is 0, so decoding waits for a real size.
            if (vw == 0 || vh == 0) return;
            if (source == null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // inScaled false decodes at the image's own pixel size with no density scaling, so
                // the crop math below works in true pixels.
                opt.inScaled = false;
                source = BitmapFactory.decodeResource(getResources(), imageId, opt);
                if (source == null) return;
            }
            // Example: 1080x1920 artwork (aspect 0.5625) in a 1080x2400 view gives 0.45 <= 0.5625,
            // so w = (int)(2400 * 0.5625) = 1350 and h = 2400, and CENTER gravity clips 135 px
            // from each side.
            float aspect = (float) source.getWidth() / source.getHeight();
            int w = vw, h = vh;
            if ((float) vw / vh <= aspect) w = (int) (vh * aspect);   // artwork wider: crop the sides
            else h = (int) (vw / aspect);                              // artwork taller: crop top and bottom
            // Rescale only when the target size changes, so repeated layouts at one size reuse the
            // existing bitmap and background.
            if (bmp == null || bmp.getWidth() != w || bmp.getHeight() != h) {
                // createScaledBitmap can return the source itself when the sizes match, so bmp is
                // recycled only when it is a separate bitmap.
                if (bmp != null && bmp != source) bmp.recycle();
                bmp = Bitmap.createScaledBitmap(source, w, h, true);
                // Without this the scaled bitmap's density tags it as the source's density and
                // BitmapDrawable auto-rescales by the density ratio, undoing the crop on high-dpi
                // screens. Pin it to the device density so it draws at its own pixel size, centered
                // via CENTER (overflow past the bounds is clipped equally on each side).
                bmp.setDensity(getResources().getDisplayMetrics().densityDpi);
                BitmapDrawable asset = new BitmapDrawable(getResources(), bmp);
                asset.setGravity(Gravity.CENTER);
                // The colour layer sits under the artwork and shows through any transparent
                // pixels.
                setBackground(new android.graphics.drawable.LayerDrawable(
                        new Drawable[] { new ColorDrawable(colour), asset }));
            }
        }

        @Override protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // The same identity check keeps one bitmap from being recycled twice when bmp is
            // source; nulling both makes a re-attached view decode afresh on its next layout.
            if (bmp != null && bmp != source) bmp.recycle();
            if (source != null) source.recycle();
            source = null; bmp = null;
        }
    }
}
