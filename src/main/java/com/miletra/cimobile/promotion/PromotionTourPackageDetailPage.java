/*
 * Shows one tour package's details, all read from the fragment's argument Bundle. onCreateView
 * inflates the layout and binds the child views through findviewbyid. It then loads the package
 * photo from app storage and fills the introduction, effective-date and fee texts. getBitmap
 * builds the photo path from the package id and the photo's last path segment, decodes the file
 * and passes it to upscaleBitmap, which stretches it to the screen width. onStart sets the title
 * from the package name, and the link button opens the package URL with an ACTION_VIEW intent.
 */
package com.miletra.cimobile.promotion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.app.AppStorage;
import com.zalteno.miletra.apps.R;
import com.zalteno.util.DebugLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PromotionTourPackageDetailPage extends AppNavigationPage {
    private static final String TAG = PromotionTourPackageDetailPage.class
            .getSimpleName();
    /**
     * Root of the inflated layout, kept so findviewbyid can look up children; it is assigned in
     * onCreateView before any lookup.
     */
    private View v;
    private ImageView app_promotions_programme_details_img;
    private Button app_promotions_programme_details_link;
    private TextView app_promotions_programme_details_text, app_promotions_programme_details_date,
            app_promotions_programme_details_price;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.promotion_tour_package_detail, null);

        // Must run after the inflate above, because every lookup reads from v.
        findviewbyid();

        Bitmap bitmap = getBitmap(getArguments().getString("package_id"),
                getArguments().getString("package_photo"));

        // getBitmap returns null when the file is missing or cannot be decoded, and the image view
        // is then left as the layout defines it.
        if (bitmap != null) {
            app_promotions_programme_details_img.setImageBitmap(bitmap);
        }
        app_promotions_programme_details_text
                .setText(getArguments().getString("package_introduction"));

        app_promotions_programme_details_date.setText(getArguments()
                .getString("package_effective"));

        // The fee must be present in the arguments, since new StringBuffer(null) throws
        // NullPointerException.
        StringBuffer tempPrice = new StringBuffer(getArguments()
                .getString("package_fee"));
        app_promotions_programme_details_price.setText(tempPrice);
        app_promotions_programme_details_link
                .setOnClickListener(clickListener_link);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so the title is set again when this
        // page comes back into view.
        setTitle(getArguments().getString("package_name"));
    }

    /**
     * The URL is read from the arguments at click time, and Callback.onClick_ENTER and
     * onClick_EXIT bracket the whole handler body.
     */
    private View.OnClickListener clickListener_link = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString("package_link_url")));
            startActivity(intent);
            Callback.onClick_EXIT(v);
        }
    };

    private void findviewbyid() {
        app_promotions_programme_details_img = (ImageView) v
                .findViewById(R.id.app_promotions_programme_details_img);
        app_promotions_programme_details_link = (Button) v
                .findViewById(R.id.app_promotions_programme_details_link);

        app_promotions_programme_details_text = (TextView) v
                .findViewById(R.id.app_promotions_programme_details_text);
        app_promotions_programme_details_date = (TextView) v
                .findViewById(R.id.app_promotions_programme_details_date);
        app_promotions_programme_details_price = (TextView) v
                .findViewById(R.id.app_promotions_programme_details_price);
    }

    /**
     * Builds the path <app data root>/cimobile_tour_package/<id>/<last segment of photo>; for
     * example, id "12" with photo "img/pkg/a.jpg" gives .../cimobile_tour_package/12/a.jpg.
     * Returns null if reading or decoding fails, and logs any IOException.
     */
    private Bitmap getBitmap(String id, String photo) {
        Bitmap result = null;
        String[] filename = photo.split("/");
        String path = AppStorage.getAppDataRootPath(getActivity())
                + File.separator + "cimobile_tour_package" + File.separator
                + id + File.separator + filename[filename.length - 1];
        File file = new File(path);
        // A missing file has length 0, so the array is empty and the FileInputStream constructor
        // then throws FileNotFoundException, which is logged below.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(
                    new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();

            // read only the image bounds, then scale the bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decoding only fills outWidth and outHeight and
            // allocates no pixels. These are the sizes passed to upscaleBitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

            // The full decode reads the file again from its path. If it returns null for
            // undecodable data, result stays null.
            Bitmap decoded = BitmapFactory.decodeFile(path);
            if (decoded != null) {
                result = upscaleBitmap(decoded,
                        options.outWidth, options.outHeight);
            }
        } catch (FileNotFoundException e) {
            DebugLogger.println(TAG, e);
        } catch (IOException e) {
            DebugLogger.println(TAG, e);
        }

        return result;
    }

    /**
     * Upscale bitmap to fit width of screen with retained aspect ratio.
     *
     * @param src Original bitmap source.
     * @param orginalWidth The original width of the image.
     * @param originalHeight The original height of the image.
     * @return {@link android.graphics.Bitmap}
     */
    private Bitmap upscaleBitmap(Bitmap src, int orginalWidth, int originalHeight) {
        // The height keeps the aspect ratio, computed in float before truncating to int. For
        // example, a 1080 px wide screen and a 540x300 image give 1080/540*300 = 600, so the
        // output is 1080x600, scaled without filtering.
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        return Bitmap.createScaledBitmap(src, displayMetrics.widthPixels, (int) ((float) displayMetrics.widthPixels / orginalWidth * originalHeight), false);
    }
}
