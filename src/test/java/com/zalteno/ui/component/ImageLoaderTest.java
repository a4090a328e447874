/*
 * Shows a remote picture through one ImageLoader shared by three ImageViews under Robolectric. The
 * first view must get the placeholder, then a bitmap 96 pixels wide, the size given to the
 * constructor, plus a copy on disk. A second view with the same URL must hold the bitmap as soon
 * as DisplayImage returns, and an unreachable URL must leave its view on the placeholder.
 */
package com.zalteno.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.miletra.cimobile.service.EShopCalls;
import com.zalteno.app.AppStorage;
import com.zalteno.miletra.apps.AppFixture;
import com.zalteno.miletra.apps.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A part's picture shown in an ImageView: the placeholder at once, the picture once downloaded, cached on disk and in memory. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Test
	public void pictureReplacesThePlaceholderAndIsCached() throws Exception {
		Activity caller = EShopCalls.caller();
		String url = "https://calec.carrier.example/wsShopping/images/watch_b.png";
		ImageLoader loader = new ImageLoader(caller, "eshopping/temp", 96, 96, true);
		ImageView view = new ImageView(caller);
		view.setTag(url);
		loader.DisplayImage(url, caller, view, R.drawable.white);
		// Checked before any waiting, so the placeholder has to be set inside the DisplayImage
		// call itself.
		assertEquals(R.drawable.white, shadowOf(view.getDrawable()).getCreatedFromResId());
		AppFixture.waitFor("the picture", () -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 96);
		// The disk copy sits under the same folder name passed to the constructor and is named by
		// the decimal text of url.hashCode().
		assertTrue(new File(AppStorage.getDataPath(caller, "eshopping/temp"), String.valueOf(url.hashCode())).isFile());

		// shown again from memory, without the placeholder
		ImageView again = new ImageView(caller);
		loader.DisplayImage(url, caller, again, R.drawable.white);
		assertEquals(96, ((BitmapDrawable) again.getDrawable()).getBitmap().getHeight());

		// a picture that cannot be had leaves the placeholder
		ImageView missing = new ImageView(caller);
		loader.DisplayImage("https://calec.carrier.example/wsShopping/images/none_s.png", caller, missing, R.drawable.white);
		// The half-second sleep gives the failing load time to end before the placeholder is
		// checked, so a late replacement would still be caught.
		Thread.sleep(500);
		AppFixture.waitFor("the main looper", () -> true);
		assertEquals(R.drawable.white, shadowOf(missing.getDrawable()).getCreatedFromResId());
	}
}
