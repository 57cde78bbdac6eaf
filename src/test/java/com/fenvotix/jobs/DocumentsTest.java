/*
 * Robolectric tests that follow a logged-in customer from the order list to an order's detail and
 * on to its document upload screen. The tests rely on helpers imported from OrdersTest to start
 * the app, open the orders and wait for screens. Camera and gallery results are not produced by
 * real apps: `answer` takes the activity the app started for a result and returns a result to it,
 * and `picture` writes the image file a gallery would hand over. One test adds two documents and
 * sends them; the other checks that a delivered order offers no upload and that a cancelled photo
 * adds nothing.
 */
package com.fenvotix.jobs;

import static com.fenvotix.jobs.OrdersTest.MENU_COMMANDS_COMMAND_ID;
import static com.fenvotix.jobs.OrdersTest.openOrders;
import static com.fenvotix.jobs.OrdersTest.settle;
import static com.fenvotix.jobs.OrdersTest.startLoggedIn;
import static com.fenvotix.jobs.OrdersTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.ContentOrderFragment;
import com.fenvotix.fragment.DocumentsUploadFragment;
import com.fenvotix.fragment.OrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(AppTestRunner.class)
public class DocumentsTest {

    @Test
    public void requestedDocumentsAreAddedFromCameraAndLibraryAndUploaded() throws Exception {
        BaseFragmentActivity a = startLoggedIn();
        // The order list is opened through the drawer command whose id OrdersTest exposes.
        ListView rows = (ListView) openOrders(a, MENU_COMMANDS_COMMAND_ID).getView().findViewById(R.id.listview_order);
        // The newest order waits for documents: the requests loaded with the list say so.
        String waiting = a.getString(R.string.content_order_waiting_documents);
        // Asserting on `waitUntil` makes a timeout fail the test; the newest order is row 0 of the
        // list.
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(rows.getChildAt(0)).toString().contains(waiting)));
        // A null view is enough here: position 0 and id 0 select the first row.
        rows.performItemClick(null, 0, 0);
        // The detail screen is recognised by the seller label it shows.
        ContentOrderFragment detail = waitShown(a, ContentOrderFragment.class, "Vendu et expédié par");
        View toUpload = detail.getView().findViewById(R.id.btn_go_to_upload);
        // The upload button shows only for an order that waits for documents; the second test
        // checks that a delivered order hides it.
        assertEquals(View.VISIBLE, toUpload.getVisibility());
        toUpload.performClick();
        DocumentsUploadFragment upload = waitShown(a, DocumentsUploadFragment.class, "Commande N°");
        settle(); // the documents already sent, if any, are loaded
        View screen = upload.getView();
        // Only the requested kinds (identity, address) are offered.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_take_a_picture_identity_piece_recto).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_add_from_library_justification_1).getVisibility());
        // Kinds the order did not request have their buttons hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_take_a_picture_credit_card_recto).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_take_a_picture_kbis_1).getVisibility());
        View validate = screen.findViewById(R.id.btn_validate_upload);
        // Nothing has been added yet, so sending stays disabled.
        assertFalse(validate.isEnabled());

        // A photo of the identity card, taken with the camera.
        screen.findViewById(R.id.btn_take_a_picture_identity_piece_recto).performClick();
        // The camera hands back a small 60×40 bitmap in the "data" extra; `answer` also checks
        // that a capture intent was the one started.
        answer(a, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
        // The photo becomes the single child of the identity bar, and its camera button hides so
        // the slot cannot be filled twice.
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.bar_identity_piece_recto)).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_take_a_picture_identity_piece_recto).getVisibility());

        // A proof of address, picked in the library once the access is confirmed.
        screen.findViewById(R.id.btn_add_from_library_justification_1).performClick();
        // The library is reached only after the access dialog is confirmed; the latest alert
        // dialog is the one this tap opened.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm_access).performClick();
        answer(a, Intent.ACTION_PICK, new Intent().setData(picture(a, "bill.png")));
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.bar_justification_1)).getChildCount());

        ((EditText) screen.findViewById(R.id.edit_text_explanation)).setText("Carte et facture");
        // Sending becomes possible only once both documents and the message are given.
        assertTrue(validate.isEnabled());
        validate.performClick();

        // Once both are sent, the screen shows what the server holds: two documents, kept, with the message.
        EditText message = (EditText) screen.findViewById(R.id.edit_text_explanation);
        // The message field locks when the server's copy is shown, which marks the end of the
        // upload.
        assertTrue(AppRunner.waitUntil(() -> !message.isEnabled()));
        assertEquals("Carte et facture", message.getText().toString());
        // `documentsUri` is a static map keyed by document kind (here "ID_1" and "DOM_1");
        // printing the whole map as the message shows every key on failure.
        assertTrue(DocumentsUploadFragment.documentsUri.toString(),
                DocumentsUploadFragment.documentsUri.get("ID_1").toString().startsWith("http://api.shop.example/doc/upload-"));
        assertTrue(DocumentsUploadFragment.documentsUri.get("DOM_1").toString().startsWith("http://api.shop.example/doc/upload-"));
        assertFalse(validate.isEnabled());
    }

    @Test
    public void uploadIsOfferedOnlyForARequestedOrderAndACancelledPhotoAddsNothing() {
        BaseFragmentActivity a = startLoggedIn();
        ListView rows = (ListView) openOrders(a, MENU_COMMANDS_COMMAND_ID).getView().findViewById(R.id.listview_order);
        String waiting = a.getString(R.string.content_order_waiting_documents);
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(rows.getChildAt(0)).toString().contains(waiting)));
        // Row 1 is the delivered order, which was asked for no documents.
        rows.performItemClick(null, 1, 1); // the delivered order: no documents asked
        ContentOrderFragment delivered = waitShown(a, ContentOrderFragment.class, "Vendu et expédié par");
        assertEquals(View.GONE, delivered.getView().findViewById(R.id.btn_go_to_upload).getVisibility());

        a.onBackPressed();
        // Back leads to the order list, which is recognised by the waiting label of its newest
        // row.
        ListView back = (ListView) waitShown(a, OrderFragment.class, waiting).getView().findViewById(R.id.listview_order);
        back.performItemClick(null, 0, 0);
        waitShown(a, ContentOrderFragment.class, "Vendu et expédié par").getView().findViewById(R.id.btn_go_to_upload).performClick();
        View screen = waitShown(a, DocumentsUploadFragment.class, "Commande N°").getView();
        settle();
        screen.findViewById(R.id.btn_take_a_picture_identity_piece_recto).performClick();
        // The camera intent is taken as it is; a cancelled result carries no data.
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // The condition is always true and the result is ignored, so the call is made only for the
        // waiting it does.
        AppRunner.waitUntil(() -> true);
        // After a cancel, the bar stays empty, the camera button stays visible and sending stays
        // disabled.
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.bar_identity_piece_recto)).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_take_a_picture_identity_piece_recto).getVisibility());
        assertFalse(screen.findViewById(R.id.btn_validate_upload).isEnabled());
    }

    /** Answers the activity the app started for a result, as Android would. */
    static void answer(BaseFragmentActivity a, String action, Intent data) {
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Fails if the app started a different action than the one the caller expects to answer.
        assertEquals(action, started.intent.getAction());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
        AppRunner.waitUntil(() -> true);
    }

    /** A picture file in the app's cache, as a gallery would hand it. */
    static Uri picture(BaseFragmentActivity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        // try-with-resources closes the stream, so the PNG is complete on disk before its Uri is
        // returned; for PNG the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }
}
