/*
 * Lets a user attach photos of up to eight identity, address-proof, card and company-registration
 * documents to one order, upload them, and see the ones the server already holds. Every choice
 * lives in the static documentsUri map, keyed by the entries of fields. Local URIs are stored
 * through addFile, and http links come from the upload-lots reply. init reads the fragment
 * arguments, requests the lots and finds the required documents, then updateFields draws a preview
 * for each slot or hides it. Validation decodes and posts every local picture, counts the replies
 * in nbOfRequests, and requests the lots again once all have answered.
 */
package com.fenvotix.fragment;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.account.Document;
import com.fenvotix.model.account.DocumentRequest;
import com.fenvotix.model.account.DocumentRequests;
import com.fenvotix.model.account.Order;
import com.fenvotix.model.account.UploadLot;
import com.fenvotix.model.account.UploadLots;
import com.fenvotix.util.ALog;
import com.fenvotix.util.ExifUtil;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(value = R.layout.screen_upload_documents)
public class DocumentsUploadFragment extends Fragment{

	/**
	 * Order read from the "order" argument; its id goes into every network call and its date into
	 * the title.
	 */
	private Order currentOrder;
	/**
	 * True for a read-only recap: empty slots are hidden, clear icons stay gone, and validate
	 * returns to the order screen instead of uploading.
	 */
	private boolean recap;

    /**
     * Read from the arguments; only together with recap does it make setTitle print the upload
     * date and time.
     */
    private boolean isValidating;
    /**
     * Message typed by the user or returned by the server; updateFields copies it into the edit
     * text only when it is not null or empty.
     */
    private String explanationText = "";

    /**
     * Read from the arguments; listDocumentsRequests picks this order's entry from it.
     */
    private DocumentRequests documentRequests;
    /**
     * Document types required for this order; while null, idIsInListDocumentsRequests answers
     * false, so hideUnusedFields hides all four groups.
     */
    private List<String> listIdDocRequired;

	/**
	 * Keys follow TYPE_SLOT: the part before the underscore is the document type, which is matched
	 * against the required list and sent on upload, and the number selects the first or second
	 * picture of that type.
	 */
	private static final String IDENTITY_PIECE_RECTO = "ID_1";
	private static final String IDENTITY_PIECE_VERSO = "ID_2";

	private static final String HOME_JUSTIFICATION_1 = "DOM_1";
	private static final String HOME_JUSTIFICATION_2 = "DOM_2";

	private static final String CREDIT_CARD_RECTO = "CB_1";
	private static final String CREDIT_CARD_VERSO = "CB_2";
	
	private static final String KBIS_1 = "KBIS_1";
	private static final String KBIS_2 = "KBIS_2";

	/**
	 * Lots from the last upload-lots reply, stored as received.
	 */
	private List<UploadLot> listUploadLot;


	/**
	 *
	 * Map that contains couples &lt;field identifier / URI of the document&gt;
	 */
	public static HashMap<String, Uri> documentsUri;
	/**
	 * Fixed order in which updateFields, checkStatusValidateButton and the upload loop visit the
	 * slots.
	 */
	public static final String[] fields = {
        IDENTITY_PIECE_RECTO, IDENTITY_PIECE_VERSO,
        HOME_JUSTIFICATION_1, HOME_JUSTIFICATION_2,
        CREDIT_CARD_RECTO, CREDIT_CARD_VERSO,
        KBIS_1, KBIS_2
    };

    /**
     * Public request codes for picking a picture from the gallery or the camera.
     */
    public static final int RESULT_CODE_PICTURES_GALLERY = 33333;
    public static final int RESULT_CODE_CAMERA = 33334;
	
	/**
	 * Its text is sent with every upload; it is locked once the server returns a non-empty
	 * message.
	 */
	@ViewById
	EditText edit_text_explanation;

	/**
	 * Longest side, in pixels, that getThumbnail aims for when it picks a sample size.
	 */
	private static int THUMBNAIL_SIZE = 300;
	
	/**
	 * Number of replies still expected for the current validation; requestExecuted requests the
	 * lots again when it reaches zero.
	 */
	private int nbOfRequests;

	/**
	 * Flag that indicates which item is called to have a picture
	 */
	public static String currentField = "";
	
	/**
	 * Kept in a field so the dialog's own buttons can dismiss it.
	 */
	private AlertDialog dialogConfirmPicturesAccess;
	
	// ****************************
	// ****** SCREEN ELEMENTS *****
	// ****************************

	@ViewById
	Button btn_take_a_picture_identity_piece_recto;
	@ViewById
	Button btn_take_a_picture_identity_piece_verso;
	
	@ViewById
	Button btn_take_a_picture_justification_1;
	@ViewById
	Button btn_take_a_picture_justification_2;
	
	@ViewById
	Button btn_take_a_picture_credit_card_recto;
	
	@ViewById
	Button btn_take_a_picture_kbis_1;
	@ViewById
	Button btn_take_a_picture_kbis_2;
	
	@ViewById
	Button btn_take_a_picture_credit_card_verso;
	
	@ViewById
	Button btn_add_from_library_identity_piece_recto;
	@ViewById
	Button btn_add_from_library_identity_piece_verso;

	@ViewById
	Button btn_add_from_library_justification_1;
	@ViewById
	Button btn_add_from_library_justification_2;

	@ViewById
	Button btn_add_from_library_credit_card_recto;
	@ViewById
	Button btn_add_from_library_credit_card_verso;

	@ViewById
	Button btn_add_from_library_kbis_1;
	@ViewById
	Button btn_add_from_library_kbis_2;
	
	@ViewById
    Button btn_validate_upload;
	
	
	@ViewById
    TextView label_thanks;
	@ViewById
    TextView label_title;
	

	@ViewById
	LinearLayout bar_identity_piece_recto;
	@ViewById
	LinearLayout bar_identity_piece_verso;
	@ViewById
	LinearLayout bar_justification_1;
	@ViewById
	LinearLayout bar_justification_2;
	@ViewById
	LinearLayout bar_credit_card_recto;
	@ViewById
	LinearLayout bar_credit_card_verso;
	@ViewById
	LinearLayout bar_kbis_1;
	@ViewById
	LinearLayout bar_kbis_2;
	
	
	@ViewById
    TextView label_identity_pieces;
	@ViewById
    TextView label_identity_pieces_recto;
	@ViewById
    TextView label_identity_pieces_verso;
	
	@ViewById
    ImageView separator_identity_pieces;
	
	
	@ViewById
    TextView label_home_justification;
	@ViewById
    TextView label_home_justification_1;
	@ViewById
    TextView label_home_justification_2;

	@ViewById
	ImageView separator_home_justification;
	
	@ViewById
    TextView label_credit_card;
	@ViewById
    TextView label_credit_card_recto;
	@ViewById
    TextView label_credit_card_verso;
	
	@ViewById
	ImageView separator_credit_card;
	
	@ViewById
    TextView label_kbis;
	@ViewById
    TextView label_kbis_1;
	@ViewById
    TextView label_kbis_2;
	

	@ViewById
	LinearLayout layout_explanation;

	@ViewById
	ImageView separator_kbis;
	
	@ViewById
    TextView label_explanation_text;





    /**
     * getThumbnail calls ExifUtil.rotateBitmap statically, not through this injected instance.
     */
    @Bean
    protected ExifUtil exifUtil;


	/**
	 * Fill in the fields
	 */
	@AfterViews
	void init(){
		// A retained fragment survives configuration changes, so its fields and pending callbacks
		// outlive a rotation.
		setRetainInstance(true);
		// get all bundles
		currentOrder = (Order) getArguments().getSerializable("order");
		recap = getArguments().getBoolean("recap");
		isValidating = getArguments().getBoolean("isValidating");
		explanationText = getArguments().getString("explanationText");
		documentRequests = (DocumentRequests) getArguments().getSerializable("documentRequests");
		setTitle(currentOrder.getOrder_id(), formatDate(currentOrder.getOrder_date()));
		// The map is static and may still hold choices from an earlier instance; a new one is
		// created only on first use or after resetDocuments.
		if(documentsUri == null){
			documentsUri = new HashMap<String, Uri>();
		}
		// process operations
        setValidateEnable(false);
        // Asynchronous; its callback replaces documentsUri with the server's documents and runs
        // updateFields again.
        getUploadLots();
        // Must run before updateFields, because hideUnusedFields reads the listIdDocRequired it
        // sets.
        listDocumentsRequests();
        updateFields();
	}
	
	private void setTitle(String orderId, String orderDate){
		// The order date goes through formatDate, so it must start with a dash-separated
		// year-month-day part.
		label_title.setText("Commande N°"+orderId+ " "+orderDate);
		if(recap && isValidating){
			// The time part also uses dashes so that formatTime can split it on "-" just like the
			// date.
			String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());
			label_thanks.setText(String.format(getString(R.string.label_recap_upload_date_time), formatDate(timeStamp), formatTime(timeStamp)));
		}
	}
	
	/**
	 * Takes the text before the first space and splits it on dashes, turning "yyyy-MM-dd ..." into
	 * "dd/MM/yyyy"; a date with fewer than three dash-separated parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String formatDate(String orderDate){
		String[] dateUsSplit = orderDate.split(" ")[0].split("-");
		String year = dateUsSplit[0];
		String month = dateUsSplit[1];
		String day = dateUsSplit[2];
		return day+"/"+month+"/"+year;
	}
	
	/**
	 * Needs a second space-separated token in HH-mm-ss form, as setTitle builds it: "14-05-09"
	 * becomes "14:05", and the seconds are dropped.
	 */
	private String formatTime(String orderDate){
		String[] timeUsSplit = orderDate.split(" ")[1].split("-");
		String hours = timeUsSplit[0];
		String minutes = timeUsSplit[1];
		return hours+":"+minutes;
	}

	/**
	 * Load the camera and set the current field if we need to have access to the image
	 */
	@Click
	void btn_take_a_picture_identity_piece_recto(){
		// Each camera button only records its slot key and starts the activity's camera flow;
		// addFile later stores the picture under that key.
		loadCamera(IDENTITY_PIECE_RECTO);
	}
	
	@Click
	void btn_take_a_picture_identity_piece_verso(){
		loadCamera(IDENTITY_PIECE_VERSO);
	}

	@Click
	void btn_take_a_picture_justification_1(){
		loadCamera(HOME_JUSTIFICATION_1);
	}
	
	@Click
	void btn_take_a_picture_justification_2(){
		loadCamera(HOME_JUSTIFICATION_2);
	}

	@Click
	void btn_take_a_picture_credit_card_recto(){
		loadCamera(CREDIT_CARD_RECTO);
	}

	@Click
	void btn_take_a_picture_kbis_1(){
		loadCamera(KBIS_1);
	}
	
	@Click
	void btn_take_a_picture_kbis_2(){
		loadCamera(KBIS_2);
	}
	
	@Click
	void btn_take_a_picture_credit_card_verso(){
		loadCamera(CREDIT_CARD_VERSO);
	}

	
	/**
	 * Add a picture from the Phone picture library and set the current field if we need to have access to the image
	 */
	@Click
	void btn_add_from_library_identity_piece_recto(){
		// Gallery buttons record the slot and show a confirmation dialog before the library opens.
		loadPicturesLibrary(IDENTITY_PIECE_RECTO);
	}
	
	@Click
	void btn_add_from_library_identity_piece_verso(){
		loadPicturesLibrary(IDENTITY_PIECE_VERSO);
	}

	@Click
	void btn_add_from_library_justification_1(){
		loadPicturesLibrary(HOME_JUSTIFICATION_1);
	}
	
	@Click
	void btn_add_from_library_justification_2(){
		loadPicturesLibrary(HOME_JUSTIFICATION_2);
	}

	@Click
	void btn_add_from_library_credit_card_recto(){
		loadPicturesLibrary(CREDIT_CARD_RECTO);
	}
	
	@Click
	void btn_add_from_library_credit_card_verso(){
		loadPicturesLibrary(CREDIT_CARD_VERSO);
	}


	@Click
	void btn_add_from_library_kbis_1(){
		loadPicturesLibrary(KBIS_1);
	}
	
	@Click
	void btn_add_from_library_kbis_2(){
		loadPicturesLibrary(KBIS_2);
	}
	
	
	/**
	 * Prepare to load the Picture library and set the current field 
	 * @param callingField
	 */
	private void loadPicturesLibrary(String callingField){
		// currentField is static, so it keeps the slot across the trip to the gallery and back,
		// until addFile uses it.
		currentField = callingField;
		showPicturesAccessConfirmDialog();
	}

	/**
	 * Prepare to load the camera and set the current field
	 * @param callingField
	 */
	private void loadCamera(String callingField){
		// The activity is cast to BaseFragmentActivity, so this fragment works only when hosted by
		// that type.
		currentField = callingField;
		((BaseFragmentActivity)getActivity()).startIntentCamera();
	}


    /**
     * Redraws every slot from documentsUri. Remote entries are loaded by ImageLoader and drawn
     * when its listener fires, so they appear after this method returns.
     */
    public void updateFields(){

        for (String s : DocumentsUploadFragment.fields) {
            // update fields only if an image was selected
            if(documentsUri.get(s) != null) {
                // remote documents are downloaded first, local ones are displayed directly
                if(documentsUri.get(s).toString().startsWith("http")){
                    ImageLoader.getInstance().loadImage(documentsUri.get(s).toString(), new
                    RDCSimpleImageLoadingListener(s){});
                }else{
                    updateField(documentsUri.get(s), s);
                }
            }else{
                // In a recap an empty slot has nothing to show, so its label and buttons are
                // hidden as well.
                if (recap) {
                    hideField(s);
                }
            }
        }
        // Runs after the per-slot pass, so whole groups that are not required are hidden whatever
        // their slots hold.
        hideUnusedFields();
        checkStatusValidateButton();

        // Keeps any text already in the edit text when the message is null or empty.
        if(explanationText != null && !explanationText.equals("")) {
            edit_text_explanation.setText(explanationText);
        }
    }

    /**
     * Tests only the first key of each group. The test compares type prefixes (ID_1 gives ID), so
     * the second slot would get the same answer, and both slots, the group label and the separator
     * are hidden together.
     */
    private void hideUnusedFields(){
        if(!idIsInListDocumentsRequests(IDENTITY_PIECE_RECTO)){
            hideField(IDENTITY_PIECE_RECTO);
            hideField(IDENTITY_PIECE_VERSO);
            label_identity_pieces.setVisibility(View.GONE);
            separator_identity_pieces.setVisibility(View.GONE);
        }
        if(!idIsInListDocumentsRequests(HOME_JUSTIFICATION_1)) {
            hideField(HOME_JUSTIFICATION_1);
            hideField(HOME_JUSTIFICATION_2);
            label_home_justification.setVisibility(View.GONE);
            separator_home_justification.setVisibility(View.GONE);
        }
        if(!idIsInListDocumentsRequests(CREDIT_CARD_RECTO)) {
            hideField(CREDIT_CARD_RECTO);
            hideField(CREDIT_CARD_VERSO);
            label_credit_card.setVisibility(View.GONE);
            separator_credit_card.setVisibility(View.GONE);
        }
        if(!idIsInListDocumentsRequests(KBIS_1)) {
            hideField(KBIS_1);
            hideField(KBIS_2);
            label_kbis.setVisibility(View.GONE);
            separator_kbis.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the label and both buttons of one slot and leaves its bar and any preview in place; an
     * unknown key changes nothing.
     */
    private void hideField(String field){
        if(field.equals(IDENTITY_PIECE_RECTO)) {
            label_identity_pieces_recto.setVisibility(View.GONE);
            btn_add_from_library_identity_piece_recto.setVisibility(View.GONE);
            btn_take_a_picture_identity_piece_recto.setVisibility(View.GONE);
        }else if (field.equals(IDENTITY_PIECE_VERSO)) {
            label_identity_pieces_verso.setVisibility(View.GONE);
            btn_add_from_library_identity_piece_verso.setVisibility(View.GONE);
            btn_take_a_picture_identity_piece_verso.setVisibility(View.GONE);
        }else if (field.equals(HOME_JUSTIFICATION_1)) {
            label_home_justification_1.setVisibility(View.GONE);
            btn_add_from_library_justification_1.setVisibility(View.GONE);
            btn_take_a_picture_justification_1.setVisibility(View.GONE);
        }else if (field.equals(HOME_JUSTIFICATION_2)) {
            label_home_justification_2.setVisibility(View.GONE);
            btn_add_from_library_justification_2.setVisibility(View.GONE);
            btn_take_a_picture_justification_2.setVisibility(View.GONE);
        }else if (field.equals(CREDIT_CARD_RECTO)) {
            label_credit_card_recto.setVisibility(View.GONE);
            btn_add_from_library_credit_card_recto.setVisibility(View.GONE);
            btn_take_a_picture_credit_card_recto.setVisibility(View.GONE);
        }else if (field.equals(CREDIT_CARD_VERSO)) {
            label_credit_card_verso.setVisibility(View.GONE);
            btn_add_from_library_credit_card_verso.setVisibility(View.GONE);
            btn_take_a_picture_credit_card_verso.setVisibility(View.GONE);
        }else if (field.equals(KBIS_1)) {
            label_kbis_1.setVisibility(View.GONE);
            btn_add_from_library_kbis_1.setVisibility(View.GONE);
            btn_take_a_picture_kbis_1.setVisibility(View.GONE);
        }else if (field.equals(KBIS_2)) {
            label_kbis_2.setVisibility(View.GONE);
            btn_add_from_library_kbis_2.setVisibility(View.GONE);
            btn_take_a_picture_kbis_2.setVisibility(View.GONE);
        }
    }

	/**
	 * Draws a preview for a remote document. The clear icon is always hidden, so server documents
	 * cannot be removed from this screen. removeAllViews runs first, so loading the same slot
	 * again leaves one preview.
	 */
	private void updateField(Bitmap picture, String field){
		
		// Inflate view to display the preview picture
		LinearLayout layoutPreview = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.view_added_picture, null);
		layoutPreview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutPreview.setTag(field); // set the tag to remember on which field the picture was added on

		
		Bitmap toDisplay = picture;

		
		ImageView clearPicture = (ImageView) layoutPreview.findViewById(R.id.img_clear_document);
		clearPicture.setTag(field);
		clearPicture.setOnClickListener(listener);
		clearPicture.setVisibility(View.GONE);

		
		ImageView imgPreview = (ImageView) layoutPreview.findViewById(R.id.img_preview);
		imgPreview.setVisibility(View.VISIBLE);
		try{
		// Portrait pictures get a fixed box 70 dp wide by 120 dp high, scaled by screen density
		// (density 2 gives 140 by 240 px); landscape pictures keep the layout's size. A null
		// bitmap throws here, and the catch leaves the preview empty.
		if(toDisplay.getWidth() < toDisplay.getHeight()){
			imgPreview.getLayoutParams().height = (int) (120 * Constants.SCREEN_DENSITY);
			imgPreview.getLayoutParams().width = (int) (70 * Constants.SCREEN_DENSITY);
		}
		imgPreview.setImageBitmap(toDisplay);
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		
		TextView textTitle = (TextView) layoutPreview.findViewById(R.id.label_title_picture);
		textTitle.setVisibility(View.GONE);

		// Add the picture
		if(field.equals(IDENTITY_PIECE_RECTO)){
			label_identity_pieces_recto.setVisibility(View.GONE);
			btn_add_from_library_identity_piece_recto.setVisibility(View.GONE);
			btn_take_a_picture_identity_piece_recto.setVisibility(View.GONE);
			bar_identity_piece_recto.removeAllViews();
			bar_identity_piece_recto.addView(layoutPreview);
		}else if(field.equals(IDENTITY_PIECE_VERSO)){
			label_identity_pieces_verso.setVisibility(View.GONE);
			btn_add_from_library_identity_piece_verso.setVisibility(View.GONE);
			btn_take_a_picture_identity_piece_verso.setVisibility(View.GONE);
			bar_identity_piece_verso.removeAllViews();
			bar_identity_piece_verso.addView(layoutPreview);
		}else if(field.equals(HOME_JUSTIFICATION_1)){
			label_home_justification_1.setVisibility(View.GONE);
			btn_add_from_library_justification_1.setVisibility(View.GONE);
			btn_take_a_picture_justification_1.setVisibility(View.GONE);
			bar_justification_1.removeAllViews();
			bar_justification_1.addView(layoutPreview);
		}else if(field.equals(HOME_JUSTIFICATION_2)){
			label_home_justification_2.setVisibility(View.GONE);
			btn_add_from_library_justification_2.setVisibility(View.GONE);
			btn_take_a_picture_justification_2.setVisibility(View.GONE);
			bar_justification_2.removeAllViews();
			bar_justification_2.addView(layoutPreview);
		}else if(field.equals(CREDIT_CARD_RECTO)){
			label_credit_card_recto.setVisibility(View.GONE);
			btn_add_from_library_credit_card_recto.setVisibility(View.GONE);
			btn_take_a_picture_credit_card_recto.setVisibility(View.GONE);
			bar_credit_card_recto.removeAllViews();
			bar_credit_card_recto.addView(layoutPreview);
		}else if(field.equals(CREDIT_CARD_VERSO)){
			label_credit_card_verso.setVisibility(View.GONE);
			btn_add_from_library_credit_card_verso.setVisibility(View.GONE);
			btn_take_a_picture_credit_card_verso.setVisibility(View.GONE);
			bar_credit_card_verso.removeAllViews();
			bar_credit_card_verso.addView(layoutPreview);
		}else if(field.equals(KBIS_1)){
			label_kbis_1.setVisibility(View.GONE);
			btn_add_from_library_kbis_1.setVisibility(View.GONE);
			btn_take_a_picture_kbis_1.setVisibility(View.GONE);
			bar_kbis_1.removeAllViews();
			bar_kbis_1.addView(layoutPreview);
		}else if(field.equals(KBIS_2)){
			label_kbis_2.setVisibility(View.GONE);
			btn_add_from_library_kbis_2.setVisibility(View.GONE);
			btn_take_a_picture_kbis_2.setVisibility(View.GONE);
			bar_kbis_2.removeAllViews();
			bar_kbis_2.addView(layoutPreview);
		}
	}
	
	
	/**
	 * Draws a preview for a local picture. It is thumbnailed from the URI, and its clear icon
	 * shows unless in recap. The preview is appended to the bar without clearing it first.
	 */
	private void updateField(Uri pictureUri, String field){
		
		// Inflate view to display the preview picture
		LinearLayout layoutPreview = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.view_added_picture, null);
		layoutPreview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutPreview.setTag(field); // set the tag to remember on which field the picture was added on

		
		Bitmap toDisplay = null;
		
		try {
			// A failed read leaves toDisplay null, and the null-pointer catch below then leaves
			// the image empty.
			toDisplay = getThumbnail(pictureUri);
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		ImageView clearPicture = (ImageView) layoutPreview.findViewById(R.id.img_clear_document);
		clearPicture.setTag(field);
		clearPicture.setOnClickListener(listener);
		// A recap is read-only, so no picture can be cleared from it.
		if(!recap){
			clearPicture.setVisibility(View.VISIBLE);
		}else{
			clearPicture.setVisibility(View.GONE);
		}
		
		ImageView imgPreview = (ImageView) layoutPreview.findViewById(R.id.img_preview);
		imgPreview.setVisibility(View.VISIBLE);
		try{
		if(toDisplay.getWidth() < toDisplay.getHeight()){
			imgPreview.getLayoutParams().height = (int) (120 * Constants.SCREEN_DENSITY);
			imgPreview.getLayoutParams().width = (int) (70 * Constants.SCREEN_DENSITY);
		}
		imgPreview.setImageBitmap(toDisplay);
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		
		TextView textTitle = (TextView) layoutPreview.findViewById(R.id.label_title_picture);
		textTitle.setVisibility(View.GONE);

		// Add the picture
		if(field.equals(IDENTITY_PIECE_RECTO)){
			label_identity_pieces_recto.setVisibility(View.GONE);
			btn_add_from_library_identity_piece_recto.setVisibility(View.GONE);
			btn_take_a_picture_identity_piece_recto.setVisibility(View.GONE);
			bar_identity_piece_recto.addView(layoutPreview);
		}else if(field.equals(IDENTITY_PIECE_VERSO)){
			label_identity_pieces_verso.setVisibility(View.GONE);
			btn_add_from_library_identity_piece_verso.setVisibility(View.GONE);
			btn_take_a_picture_identity_piece_verso.setVisibility(View.GONE);
			bar_identity_piece_verso.addView(layoutPreview);
		}else if(field.equals(HOME_JUSTIFICATION_1)){
			label_home_justification_1.setVisibility(View.GONE);
			btn_add_from_library_justification_1.setVisibility(View.GONE);
			btn_take_a_picture_justification_1.setVisibility(View.GONE);
			bar_justification_1.addView(layoutPreview);
		}else if(field.equals(HOME_JUSTIFICATION_2)){
			label_home_justification_2.setVisibility(View.GONE);
			btn_add_from_library_justification_2.setVisibility(View.GONE);
			btn_take_a_picture_justification_2.setVisibility(View.GONE);
			bar_justification_2.addView(layoutPreview);
		}else if(field.equals(CREDIT_CARD_RECTO)){
			label_credit_card_recto.setVisibility(View.GONE);
			btn_add_from_library_credit_card_recto.setVisibility(View.GONE);
			btn_take_a_picture_credit_card_recto.setVisibility(View.GONE);
			bar_credit_card_recto.addView(layoutPreview);
		}else if(field.equals(CREDIT_CARD_VERSO)){
			label_credit_card_verso.setVisibility(View.GONE);
			btn_add_from_library_credit_card_verso.setVisibility(View.GONE);
			btn_take_a_picture_credit_card_verso.setVisibility(View.GONE);
			bar_credit_card_verso.addView(layoutPreview);
		}else if(field.equals(KBIS_1)){
			label_kbis_1.setVisibility(View.GONE);
			btn_add_from_library_kbis_1.setVisibility(View.GONE);
			btn_take_a_picture_kbis_1.setVisibility(View.GONE);
			bar_kbis_1.addView(layoutPreview);
		}else if(field.equals(KBIS_2)){
			label_kbis_2.setVisibility(View.GONE);
			btn_add_from_library_kbis_2.setVisibility(View.GONE);
			btn_take_a_picture_kbis_2.setVisibility(View.GONE);
			bar_kbis_2.addView(layoutPreview);
		}
	}
	
	
	/**
	 * Listen if we must delete a row
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		// Shared by every clear icon; the icon's tag is the slot key set in updateField.
		@Override
		public void onClick(View v) {

			// Removes the slot from the static map, then asks the activity to load a new upload
			// fragment with recap false and the current explanation, so the screen is rebuilt from
			// the updated map.
			documentsUri.remove(v.getTag().toString());
			
			((BaseFragmentActivity) getActivity()).loadDocumentsUploadFragment(currentOrder, false, false, edit_text_explanation.getText().toString(), documentRequests);
			// Runs on this instance after the replacement has been requested; with no local
			// picture left, the button keeps its previous state.
			checkStatusValidateButton();
		}
	};


	/**
	 * Adds a file to the map
	 */
	public void addFile(Uri uri){
		// Files the URI under the slot chosen by the last camera or gallery click; a second
		// picture for the same slot replaces the first.
		documentsUri.put(currentField, uri);
	}

	/**
	 * Enable/disable the button validate
	 * @param enable
	 */
	public void setValidateEnable(boolean enable){
		btn_validate_upload.setEnabled(enable);
	}
	
	/**
	 * Enables validate at the first local picture and stops; each remote entry met before that
	 * disables it. With an empty map the state is left as it was, which init sets to disabled.
	 * Example: a remote ID_1 and a local DOM_1 give disabled, then enabled.
	 */
	public void checkStatusValidateButton(){
		for(String s : DocumentsUploadFragment.fields){
			// update fields only if an image was selected
			if(documentsUri.get(s) != null){
				if(!documentsUri.get(s).toString().startsWith("http")){
					setValidateEnable(true);
					return;
				}else{
					setValidateEnable(false);
				}
			}
		}
	}
	
	/**
	 * Ask the user to confirm the access to the pictures library
	 */
	private void showPicturesAccessConfirmDialog(){
		// Builds the dialog from a custom layout whose two buttons do the work, so the dialog has
		// no built-in buttons.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.view_confirm_acces_pictures, null);

		// define the button leading to the pictures library
		Button btnConfirmAccess = (Button) v.findViewById(R.id.btn_confirm_access);
		// define the button cancelling the access
		Button btnCancelAccess = (Button) v.findViewById(R.id.btn_cancel_access);
		// allow the confirmation button to close the dialog and to open the pictures library
		btnConfirmAccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the library opens, so the dialog does not stay behind the
				// picker.
				dialogConfirmPicturesAccess.dismiss();
				((BaseFragmentActivity)getActivity()).startIntentPicturesLibrary();
			}
		});
		// allow the cancelling button to only close the dialog
		btnCancelAccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogConfirmPicturesAccess.dismiss();
			}
		});
		// The listeners read dialogConfirmPicturesAccess only when clicked, by which time create
		// has assigned it.
		alert.setView(v);

		// create the dialog
		dialogConfirmPicturesAccess = alert.create();

		dialogConfirmPicturesAccess.show();
	}



	/**
	 * Optimise the picture size and fix the rotation
	 * @param uri
	 * @return
	 * @throws IOException
	 */
	private Bitmap getThumbnail(Uri uri) throws IOException {
        Bitmap bitmap = null;
        // The first pass reads only the dimensions and consumes the stream, so a second stream is
        // opened for the real decode.
        InputStream input = getActivity().getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true; // optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; //
        // optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // -1 means the bounds could not be read, for example when the data is not an image; the
        // caller then shows no bitmap.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;
        // Longest side of the original picture.
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;
        
        double ratio = 1.0;
        if(originalSize > THUMBNAIL_SIZE){
        	// Both operands are int, so the quotient is truncated before it becomes a double. A
        	// 1000 px side gives 1000 / 300 = 3, which becomes a sample size of 2 and decodes at
        	// 500 px. A 599 px side gives 1, so no downsampling.
        	ratio = (originalSize / THUMBNAIL_SIZE);
        }

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = false;
        // The sample size is a power of two no larger than the ratio, so the result can stay above
        // THUMBNAIL_SIZE: 1000 px decodes at 500.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true; // optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        input = getActivity().getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        // Rotation is applied to the already sampled bitmap, using orientation data read from the
        // URI.
        return ExifUtil.rotateBitmap(uri, bitmap);
    }
	
	/**
	 * Floors the ratio and keeps its highest set bit: 3.0 gives 2 and 5.0 gives 4. Ratios below 1
	 * floor to 0, which maps to 1, meaning full size.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio){
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if(k==0) return 1;
        else return k;
    }
	
	/**
	 * Reads the file path from the DATA column of the first row the content resolver returns for
	 * the URI; if there is no cursor, it falls back to the URI's own path.
	 */
	private String getRealPathFromURI(Uri contentURI) {
	    Cursor cursor = getActivity().getContentResolver().query(contentURI, null, null, null, null);
	    if (cursor == null) {
	    	return contentURI.getPath();
	    } else { 
	        cursor.moveToFirst(); 
	        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	        String path = cursor.getString(idx);
	        cursor.close();
	        return path; 
	    }
	}

	
	
	/**
	 * When the user clicks on validate, it uploads the local pictures,
	 *  or goes back to the order screen when displaying the recap
	 */
	@Click
	void btn_validate_upload(){

		// validateForm never rejects, so the alert branch is not reached.
		if(!validateForm()){
			Crouton.show(getActivity(), getString(R.string.invalid_upload), Style.ALERT);
		}else if(!recap){
			// The counter starts at the number of map entries; each entry met in the loop below
			// takes one decrement, either at once or when its upload reply arrives.
			nbOfRequests = documentsUri.size();
			for (String s : DocumentsUploadFragment.fields) {
                // update fields only if an image was selected
                if(documentsUri.get(s) != null){
                    // Entries already on the server are not sent again; they only count down.
                    if(!documentsUri.get(s).toString().startsWith("http")){
                        Bitmap toUpload = null;
                        try {
                            // Decodes the full-size picture, not the thumbnail, for the upload;
                            // any read error leaves toUpload null.
                            toUpload = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), documentsUri.get(s));
                        } catch (Exception e) {
                            // the picture could not be read, it is not uploaded
                        }
                        if(toUpload != null){
                            // Only the type prefix is sent (CB_2 becomes CB), so the slot number
                            // does not go to the server.
                            postUploadLot(toUpload, s.split("_")[0]);
                        }else{
                            // An unreadable picture counts as done, so the final refresh can still
                            // happen.
                            requestExecuted();
                        }
                    }else{
                        requestExecuted();
                    }
                }
            }
		}else{
			// Clears the static map so the next upload screen starts from the server's data, then
			// returns to the order screen.
			resetDocuments();
			((BaseFragmentActivity)getActivity()).loadOrderFragment(IdentificationFragment.sub_mode);
		}
	}
	
	/**
	 * Hands the order, the current explanation and the document requests to the activity's preview
	 * screen.
	 */
	public void startPreview(){
		((BaseFragmentActivity)getActivity()).loadDocumentPreviewFragment(currentOrder, edit_text_explanation.getText().toString(), documentRequests);
	}
	
	public void resetDocuments(){
		// init creates a new map the next time it runs; until then the shared field is null.
		documentsUri = null;
	}
	
	/**
	 * Check if everything went fine
	 * @return always true
	 */
	private boolean validateForm(){
		return true;
	}

	
	
	/**
	 * Handles the upload-lots reply by rebuilding documentsUri from the server's links and
	 * redrawing the form; onError does nothing, so the current map and screen stay as they are.
	 */
	private CheckFragmentACLCallback<ACLApiResult<UploadLots>> callbackUploadLotsRequests = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<UploadLots>>() {
		@Override
		public void onResult(ACLApiResult<UploadLots> result) {
			if(result.getResult() != null){
                // A new map, so local pictures not yet uploaded are dropped when this reply
                // arrives.
                documentsUri = new HashMap<String, Uri>();

                // counters placing the documents of each type in the slots 1 and 2
                int id = 1;
                int cb = 1;
                int dom = 1;
                int kbis = 1;

                UploadLots uls = result.getResult();

                listUploadLot = uls.getListUploadLot();
                if(uls.getListUploadLot() != null){
                for(UploadLot ul : uls.getListUploadLot()){
                    if(ul.getDocuments() != null){
                        // Each lot with documents overwrites explanationText, so the last such lot
                        // wins; a non-empty message locks the edit text against changes.
                        explanationText = ul.getUser_message();
                        if(explanationText != null && !explanationText.equals("")){
                            edit_text_explanation.setText(explanationText);
                            edit_text_explanation.setFocusable(false);
                            edit_text_explanation.setEnabled(false);
                        }
                        for(Document doc : ul.getDocuments()){
                            // Types other than ID, CB, DOM and KBIS are ignored. Each private link
                            // becomes a URI whose http prefix marks it as remote in updateFields.
                            if(doc.getDocument_type().equals("ID")){
                                if(id == 1){
                                    documentsUri.put(IDENTITY_PIECE_RECTO, Uri.parse(doc.getPrivate_link()));
                                }else if(id == 2){
                                    documentsUri.put(IDENTITY_PIECE_VERSO, Uri.parse(doc.getPrivate_link()));
                                }
                                id++;
                            }else if(doc.getDocument_type().equals("CB")){
                                if(cb == 1){
                                    documentsUri.put(CREDIT_CARD_RECTO, Uri.parse(doc.getPrivate_link()));
                                }else if(cb == 2){
                                    documentsUri.put(CREDIT_CARD_VERSO, Uri.parse(doc.getPrivate_link()));
                                }
                                cb++;
                            }else if(doc.getDocument_type().equals("DOM")){
                                if(dom == 1){
                                    documentsUri.put(HOME_JUSTIFICATION_1, Uri.parse(doc.getPrivate_link()));
                                }else if(dom == 2){
                                    documentsUri.put(HOME_JUSTIFICATION_2, Uri.parse(doc.getPrivate_link()));
                                }
                                dom++;
                            }else if(doc.getDocument_type().equals("KBIS")){
                                if(kbis == 1){
                                    documentsUri.put(KBIS_1, Uri.parse(doc.getPrivate_link()));
                                }else if(kbis == 2){
                                    documentsUri.put(KBIS_2, Uri.parse(doc.getPrivate_link()));
                                }
                                kbis++;
                            }
                        }
                    }
                }
                }
                // fill in the form
                updateFields();
            }
		}

		@Override
		public void onError() {
		}
	});
	

	/**
	 * Requests the lots of the current order with the account token and user id, using an empty
	 * user id when there are no authentication details; the reply goes to
	 * callbackUploadLotsRequests.
	 */
	private void getUploadLots(){
		String token = Constants.getAccountInstance().getAuthentification().getToken_id();
        Constants.getAccountInstance().network_helper.getUploadLots(getActivity(), callbackUploadLotsRequests, token, Constants.getAccountInstance().getAuthentification() != null ? Constants.getAccountInstance().getAuthentification().getUser_id() : "", currentOrder.getOrder_id(), true, getString(R.string.load_command_detail));
	}

	/**
	 * Each upload reply counts as one finished request; a status other than 200 is only logged, so
	 * the count still reaches zero.
	 */
	private CheckFragmentACLCallback<ACLApiResult<Integer>> callbackUploadPostLots = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {
		@Override
		public void onResult(ACLApiResult<Integer> result) {
			if(result.getResult() != null){
				Integer res = result.getResult();
				if(res != 200){
					ALog.d("upload failed");
				}
				requestExecuted();
			}
		}
		
		@Override
		public void onError() {
			// Failed uploads count as well, so one failure does not block the final refresh.
			requestExecuted();
		}
	});

	/**
	 * Runs once per map entry during validation. At zero the lots are requested again, and
	 * uploaded pictures come back as http links, which disable validate.
	 */
	private void requestExecuted() {
		nbOfRequests--;
		if(nbOfRequests == 0){
			getUploadLots();
		}
	}
	
	/**
	 * Sends one decoded bitmap with its type prefix and the current explanation text for the
	 * current order; the reply goes to callbackUploadPostLots.
	 */
	private void postUploadLot(Bitmap bmp, String identifier){
		String token = Constants.getAccountInstance().getAuthentification().getToken_id();
        Constants.getAccountInstance().network_helper.postUploadLots(getActivity(), callbackUploadPostLots, token, Constants.getAccountInstance().getAuthentification() != null ? Constants.getAccountInstance().getAuthentification().getUser_id() : "", currentOrder.getOrder_id(), bmp, identifier, edit_text_explanation.getText().toString(), true, getString(R.string.load_command_detail));
	}

    /**
     * Picks the first request whose command number matches the order id, ignoring case, and has a
     * non-null list. With no match or no requests, listIdDocRequired keeps its previous value.
     */
    private void listDocumentsRequests(){
        if(documentRequests != null){
            for(DocumentRequest doc : documentRequests.getListDocumentRequest()){
                if (currentOrder.getOrder_id().equalsIgnoreCase
                        (doc.getCmd_num())) {
                    if (doc.getRequired_documents() != null) {
                        listIdDocRequired = doc.getRequired_documents();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Compares the key's type prefix with each required entry, ignoring case, so KBIS_2 matches
     * "kbis". A null list means nothing is required.
     */
    private boolean idIsInListDocumentsRequests(String id){
        boolean res = false;
        if(listIdDocRequired != null){
            for(String s : listIdDocRequired){
                if(s.equalsIgnoreCase(id.split("_")[0])){
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Carries the slot key into ImageLoader's completion callback, which draws the remote bitmap
     * through the Bitmap overload of updateField.
     */
    private class RDCSimpleImageLoadingListener extends SimpleImageLoadingListener{

        private String id;

        public RDCSimpleImageLoadingListener(String identifier){
            id = identifier;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The loaded bitmap is passed on as given; a null bitmap leaves the preview empty
            // through the catch in updateField.
            super.onLoadingComplete(imageUri, view, loadedImage);
            updateField(loadedImage, id);
        }
    }
}
