/*
 * Shows the picture held in BaseFragmentActivity.picture so it can be approved or taken again.
 * Landscape pictures are displayed rotated by 90 degrees. Approving writes the unrotated picture
 * as a JPEG to a cache file named after DocumentsUploadFragment.currentField and records its Uri
 * in DocumentsUploadFragment.documentsUri under that field. It then returns to the upload screen
 * with the order, explanation text and document requests taken from the arguments. Retaking
 * restarts the camera intent.
 */
package com.fenvotix.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.account.DocumentRequests;
import com.fenvotix.model.account.Order;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_picture_preview)
public class DocumentPreviewFragment extends Fragment {

    @ViewById
    ImageView img_preview;

    private DocumentRequests documentRequests;
    private Order currentOrder;
    private String explanationText;

    @AfterViews
    void init() {
        // Reads the arguments "order", "explanationText" and "documentRequests"; all three are set
        // here before any button can be clicked.
        currentOrder = (Order) getArguments().getSerializable("order");
        explanationText = getArguments().getString("explanationText");
        img_preview.setImageBitmap(getFullScreenBitmap());
        documentRequests = (DocumentRequests) getArguments().getSerializable("documentRequests");
    }

    private Bitmap getFullScreenBitmap() {
        Bitmap toDisplay;

        // Landscape means height is less than width; square and portrait pictures are shown as-is.
        // For example, a 4000x3000 picture becomes a new 3000x4000 bitmap.
        if (BaseFragmentActivity.picture.getHeight() < BaseFragmentActivity.picture.getWidth()) {
            Matrix mat = new Matrix();
            mat.postRotate(90);

            toDisplay = Bitmap.createBitmap(BaseFragmentActivity.picture, 0, 0, BaseFragmentActivity.picture.getWidth(),
                    BaseFragmentActivity.picture.getHeight(), mat, true);

        } else {
            // The shared bitmap object itself is displayed, not a copy.
            toDisplay = BaseFragmentActivity.picture;
        }
        return toDisplay;
    }

    @Click
    void btn_valid_preview() {
        File file = createFileFromBitmap();
        // If writing fails, nothing is recorded and the fragment stays on screen.
        if (file == null) {
            return;
        }
        DocumentsUploadFragment.documentsUri.put(DocumentsUploadFragment.currentField, Uri.fromFile(file) );
        ((BaseFragmentActivity) getActivity()).loadDocumentsUploadFragment(currentOrder, false, false ,explanationText, documentRequests);
    }

    @Click
    void btn_do_it_again() {
        ((BaseFragmentActivity) getActivity()).startIntentCamera();
    }

    private File createFileFromBitmap() {
        // One file per field, so taking another picture for the same field overwrites that field's
        // earlier file.
        File f = new File(getActivity().getCacheDir(), DocumentsUploadFragment.currentField+".jpg");
        try {
            f.createNewFile();

            //Convert bitmap to byte array
            Bitmap bitmap = BaseFragmentActivity.picture;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Encodes at quality 100, holding the whole JPEG in memory before writing it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);

            //flush and close
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // null tells btn_valid_preview that no file is available.
            return null;
        }

        return f;
    }

}
