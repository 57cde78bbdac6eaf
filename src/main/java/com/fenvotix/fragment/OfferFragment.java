/*
 * Displays one offer and lets the user buy it, save it to a wishlist or share it. After the views
 * are injected, init reads the arguments and calls loadOfferAtCreateView, which takes the offer
 * from the local ActiveAndroid table or requests it, and the reply reaches populateView through
 * onResultCallApiOffer and manageOfferResponse. Shipments and accessories are requested while the
 * page is filled, and reviews, services, characteristics and merchant CGV are requested only when
 * their entry is tapped. Each reply is cached on offerProduct. Adding to the cart chains
 * callbacks: cart creation, then the offer line, then any services picked in ServiceFragment.
 * Static fields such as previousOffer, currentOfferReference, cgvAlreadyLoaded and
 * Constants.optionsSelected carry state between fragment instances.
 */
package com.fenvotix.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.CustomViewSpinnerAdapterOfferCharacteristics;
import com.fenvotix.adapters.GalleryAccessoryOfferAdapter;
import com.fenvotix.adapters.ImagePagerAdapter;
import com.fenvotix.adapters.MerchantOfferComparableAdapter;
import com.fenvotix.adapters.OfferCrossSellServiceAdapter;
import com.fenvotix.adapters.ReviewsOfferAdapter;
import com.fenvotix.adapters.WishlistNameAdapter;
import com.fenvotix.model.MerchantCGV;
import com.fenvotix.model.account.AccountWishlist;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.cart.CartDetails;
import com.fenvotix.model.offer.Accessories;
import com.fenvotix.model.offer.Accessory;
import com.fenvotix.model.offer.Attribute;
import com.fenvotix.model.offer.Offer;
import com.fenvotix.model.offer.OtherOffers;
import com.fenvotix.model.offer.Product;
import com.fenvotix.model.offer.Review;
import com.fenvotix.model.offer.Reviews;
import com.fenvotix.model.offer.Service;
import com.fenvotix.model.offer.ServiceItem;
import com.fenvotix.model.offer.Shipment;
import com.fenvotix.model.offer.Shipments;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.CroutonHelper;
import com.fenvotix.util.FormValidator;
import com.fenvotix.util.OfferHistoryUtils;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.UrlShortener;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.viewpagerindicator.CirclePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.screen_offer_fragment)
public class OfferFragment extends Fragment {

    /**
     * Argument key for the reference of the offer to show. init reads it back from getArguments().
     */
    private static final String OFFER_REFERENCE                         = "offer_reference";
    /**
     * Argument key for the flag that decides whether the accessories gallery is filled. When the
     * key is missing, init reads true, so the one-argument newInstance shows accessories.
     */
    private static final String SHOW_ACCESSORIES                        = "show_accessories";
    /**
     * Format of one characteristic line, with the name in bold HTML and then the value. For
     * example, name "Color" and value "Red" give "- <b>Color</b> : Red". The adapter's getItem
     * passes the line through Html.fromHtml before it is displayed.
     */
    private static final String TEXT_CHARACTERISTICS                    = "- <b>%s</b> : %s";
    /**
     * Static, so it holds the reference of the offer that the most recent init call loaded,
     * whichever instance made that call. updateOffer declares a local variable with the same name,
     * which hides this field inside that method.
     */
    public static String        currentOfferReference                   = "";
    /**
     * Static offer that btn_add_offer_to_cart treats as a parent to add first. init clears it
     * unless the activity's fragment tag is OFFER_FRAGMENT_FROM_OFFER_FRAGMENT or the accessory
     * pager flag is set. It is set back to null once the user declines it or once the chained add
     * has put it in the cart.
     */
    public static Offer         previousOffer                           = null;
    /**
     * Static guard that lets at most one merchant CGV request run at a time. populateMerchantCGV
     * sets it before requesting. onResultMerchantCGV, the CGV onError handler and init clear it.
     */
    public static boolean       cgvAlreadyLoaded                        = false;
    /**
     * Shared handler used to delay wishlist creation by 700 ms after the name dialog is dismissed.
     */
    private static Handler      handler                                 = new Handler();
    /**
     * Maximum lines for the description text in its expanded and collapsed states.
     * changeMaxLineDescriptionOffer switches between the two.
     */
    private static int          MAX_LINE_DESCRIPTION_NOT_COLLAPSED      = Integer.MAX_VALUE;
    private static int          MAX_LINE_DESCRIPTION_COLLAPSED          = 4;
    @ViewById(R.id.text_title_offer_product)
    TextView                    titleProduct;
    @ViewById(R.id.text_brand_offer_product)
    TextView                    brandProduct;
    @ViewById(R.id.text_ref_offer_product)
    TextView                    refProduct;
    /* LAYOUT IMAGE COUNT TIME TO BUY PRODUCT */
    @ViewById(R.id.text_counter_time_offer)
    TextView                    countTimeTypeOffer;
    /**
     * Container of the "number of merchants" row. populateMerchantChoiceView shows it only when
     * comparable offers exist.
     */
    @ViewById(R.id.layout_nb_merchant)
    LinearLayout                layout_nb_merchant;
    /* LAYOUT SALES */
    @ViewById(R.id.image_ribbon_offer_type)
    ImageView                   ribbonTypeOffer;
    /**
     * Stock icon. populateStatusStockOffer makes it visible when the stock label is filled.
     */
    @ViewById(R.id.img_stock)
    ImageView                   img_stock;
    @ViewById(R.id.image_offer_type)
    ImageView                   imageOfferType;
    @ViewById(R.id.text_new_price_offer)
    TextView                    newPrice;
    @ViewById(R.id.text_old_price_offer)
    TextView                    oldPrice;
    @ViewById(R.id.text_new_price_offer_cents)
    TextView                    newPriceCents;
    @ViewById(R.id.text_old_price_offer_cents)
    TextView                    oldPriceCents;
    @ViewById(R.id.text_price3x_offer)
    TextView                    price3x;
    @ViewById(R.id.text_price3x_offer_price)
    TextView                    price3xPrice;
    @ViewById(R.id.text_eco_tax_offer)
    TextView                    ecoTax;
    @ViewById(R.id.text_copy_tax_offer)
    TextView                    copyTax;
    @ViewById(R.id.img_merchant)
    ImageView                   img_merchant;
    @ViewById(R.id.text_offer_by_merchant)
    TextView                    offerByMerchant;
    @ViewById(R.id.text_nb_merchant_offer)
    TextView                    nbMerchant;
    @ViewById(R.id.text_in_stock)
    TextView                    inStock;
    @ViewById(R.id.btn_collapse_desc_offer)
    TextView                    collapseDescription;
    @ViewById(R.id.text_desc_label_offer)
    TextView                    titleDescription;
    @ViewById(R.id.btn_add_offer_to_cart)
    Button                      addToCart;
    @ViewById(R.id.btn_add_offer_to_wishlist)
    Button                      addToWishlist;
    @ViewById(R.id.btn_express_purchase_offer)
    Button                      expressPurshase;
    @ViewById(R.id.btn_create_and_add_wishlist)
    Button                      btnCreateWishlistAndAddOffer;
    /**
     * Injected from the fragment layout, but showDialogAddToWishlist replaces it with the button
     * of the dialog it inflates.
     */
    @ViewById(R.id.btn_create_wishlist)
    Button                      btnNewWishlist;
    /**
     * showDialogNewWishlist replaces this with the EditText of the dialog it inflates. Both create
     * handlers read the new wishlist name from it.
     */
    @ViewById(R.id.edt_new_wishlist)
    EditText                    editNameNewWishlist;
    /**
     * showDialogAddToWishlist replaces this with the list in its dialog layout, and that list
     * shows adapterWishlistName.
     */
    @ViewById(R.id.listview_wishlist_names)
    ListView                    listWishlistName;
    /* LAYOUT IMAGE */
    @ViewById(R.id.circle_pager_indicator_image_offer_product)
    CirclePageIndicator         circlePageIndicator;
    @ViewById(R.id.pager_image_offer_product)
    ViewPager                   viewPagerImageProduct;
    @ViewById(R.id.gallery_accessories_offer)
    ViewPager                   galleryAccessories;
    @ViewById(R.id.image_add_to_wishlist)
    ImageView                   image_add_to_wishlist;
    @ViewById(R.id.divider_title_product)
    View                        divider_title_product;
    /**
     * Tapping the energy class image opens the constructor sheet URL stored by
     * makeConstructorUrlToLaunch.
     */
    @ViewById(R.id.energetic_class)
    protected ImageView         energeticClass;
    /* DETAILS OF THE OFFER */
    /* LAYOUT RIGHT OF THE OFFER */
    @ViewById(R.id.offer_details_layout)
    RelativeLayout              offer_details_layout;
    @ViewById(R.id.main_layout)
    RelativeLayout              main_layout;
    @ViewById(R.id.offer_details_left_column)
    LinearLayout                offer_details_left_column;
    @ViewById(R.id.offer_details_right_column)
    LinearLayout                offer_details_right_column;
    @ViewById(R.id.layout_details_columns)
    LinearLayout                layout_details_columns;
    @ViewById(R.id.image_layout)
    RelativeLayout              image_layout;
    @ViewById(R.id.layout_image_details)
    RelativeLayout              layout_image_details;
    @ViewById(R.id.layout_offer_difference)
    LinearLayout                layout_offer_difference;
    @ViewById(R.id.text_offer_difference_selected)
    TextView                    offerDifferenceSelected;
    @ViewById(R.id.text_offer_difference)
    TextView                    offerDifference;
    @ViewById(R.id.text_offer_cross_sell_service_offer)
    TextView                    servicesOffer;
    @ViewById(R.id.layout_note_details)
    LinearLayout                layout_note_details;
    @ViewById(R.id.txt_note_details)
    TextView                    txt_note_details;
    @ViewById(R.id.rb_note_details)
    RatingBar                   rb_note_details;
    @ViewById(R.id.text_characteristics_offer)
    TextView                    characteristics;
    @ViewById(R.id.label_reviews)
    TextView                    labelReview;
    @ViewById(R.id.rb_note)
    RatingBar                   noteReviews;
    @ViewById(R.id.layout_review)
    LinearLayout                layoutReviews;
    /* DELIVERIES INFOS CART MERCHANT */
    @ViewById(R.id.layout_shipment_offer)
    LinearLayout                layoutShipment;
    /**
     * Bound to the same view id as layoutShipment, so both fields refer to one shipment layout.
     */
    @ViewById(R.id.layout_shipment_offer)
    LinearLayout                layout_shipment_offer;
    @ViewById(R.id.text_title_shipment_offer)
    TextView                    titleShipment;
    @ViewById(R.id.text_info_shipment_offer)
    TextView                    infosShipment;
    @ViewById(R.id.layout_description_offer)
    LinearLayout                layoutDescription;
    @ViewById(R.id.text_desc_offer)
    TextView                    contentDescription;
    @ViewById(R.id.text_cgv_merchant_offer)
    TextView                    cgvMerchant;
    @ViewById(R.id.layout_label_accessories_offer)
    LinearLayout                layoutAccessories;
    @ViewById(R.id.text_label_accessories)
    TextView                    titleAccessories;
    @ViewById(R.id.text_share)
    TextView                    share;
    @ViewById(R.id.brand_offer_part)
    protected LinearLayout      brandPart;
    @ViewById(R.id.divider_merchants)
    View                        divider_merchants;
    @ViewById(R.id.divider_viewpager)
    View                        divider_viewpager;
    @ViewById(R.id.divider_nb_merchant)
    View                        divider_nb_merchant;
    @ViewById(R.id.text_warning_destock)
    TextView                    text_warning_destock;
    /**
     * Text badge that shows "+1" or "+2" while the add-to-cart animation plays. It is hidden again
     * when the animation ends.
     */
    @ViewById(R.id.img_anim_cart)
    TextView                    img_anim_cart;

    /**
     * Rebuilt each time showDialogAddToWishlist runs. onItemClickListenerAddToWishlist reads the
     * clicked Wishlist from it by position.
     */
    WishlistNameAdapter adapterWishlistName;

    /**
     * Root view returned by onCreateView. Populate methods look up dividers through it, and
     * loadOfferAtCreateView posts the first fill on it.
     */
    private View                layout;
    /**
     * Offer currently displayed. It is null between init and the end of loading. Later replies
     * store reviews, services, characteristics, CGV, shipments and accessories on it, so each of
     * those is requested once per offer object.
     */
    private Offer               offerProduct;
    /**
     * Constructor sheet URL taken from the product complement. It stays null when the offer has no
     * complement, and then the energy class click does nothing.
     */
    private String              urlToConstructorSheet;
    /**
     * Spinners created by populateSpinners, one for each attribute label that has at least two
     * distinct values. Each spinner is tagged with its label. updateOffer reads their selections
     * to find the matching sibling offer.
     */
    private ArrayList<Spinner>  spinnersOfferDifference;

    /**
     * Services the user checked in ServiceFragment. After the offer line is added to the cart they
     * are added one at a time, and each is removed from this list once the cart accepts it.
     */
    private List<ServiceItem>   crossServices;

    /**
     * Dialog references are kept so that button handlers can check isShowing and dismiss the
     * dialog that is actually open.
     */
    private AlertDialog         dialogAddToWishlist                     = null;
    private AlertDialog         dialogNewWishlist                       = null;
    private AlertDialog         dialogConfirmOfferCharacteristics       = null;
    // AlertDialog asking to add the parent offer to the cart
    private AlertDialog         dialogAddParent                         = null;

    /**
     * Reference read from the arguments in init. loadOfferAtCreateView's database lookup and
     * populateService use it.
     */
    private String              offerReference;
    // show accessory part in the offer fragment
    private boolean             showAccessories                         = true;
    /**
     * Makes the body of populateView run at most once per instance. init does not reset it, so on
     * a second init of the same instance (updateFragment) populateView returns without refilling
     * the views.
     */
    private boolean             alreadyLoaded                           = false;
    // Check of the counter time of offer
    private boolean             attachCountDownTimer;

    /**
     * Limits the add-to-cart retry in onResultAddOfferToCart to one. Success and final failure
     * both reset it, and init resets it.
     */
    private boolean             addToCartAlreadyFailedOnce;

    private HashMap<String, Offer>              mapOffers               = null;
    /**
     * Created on the first fill, then given new data with setData, so the merchants dialog reuses
     * one adapter.
     */
    private MerchantOfferComparableAdapter      merchantsOfferAdapter;

    /*
     * Call Offer shipment
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Shipments>>       callbackOfferShipment = CheckFragmentACLCallback
                                                                              .protectCallback(this,
                                                                                      new ACLAsyncTaskCompleteCallback<ACLApiResult<Shipments>>() {
                                                                                          @Override
                                                                                          public void onResult(
                                                                                                  ACLApiResult<Shipments> result) {
                                                                                              // Shipment reply for the current offer.
                                                                                              // onResultCallApiOfferShipment draws the rows and
                                                                                              // caches them on offerProduct. onError does nothing
                                                                                              // here.
                                                                                              onResultCallApiOfferShipment(result);
                                                                                          }

                                                                                          @Override
                                                                                          public void onError()  {}
                                                                                      });

    /*
     * Call Offer accessory
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Accessories>>     callbackOfferAccessory = CheckFragmentACLCallback
                                                                             .protectCallback(this,
                                                                                     new ACLAsyncTaskCompleteCallback<ACLApiResult<Accessories>>() {
                                                                                         @Override
                                                                                         public void onResult(
                                                                                                 ACLApiResult<Accessories> result) {
                                                                                             // Accessory reply. onResultCallApiOfferAccessory
                                                                                             // stores the accessories on offerProduct and fills
                                                                                             // the gallery, or hides the section.
                                                                                             onResultCallApiOfferAccessory(result);
                                                                                         }

                                                                                         @Override
                                                                                         public void onError() {}
                                                                                     });

    /*
     * Call for getting the offer details
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Offer>>           callbackOffer = CheckFragmentACLCallback
                                                                              .protectCallback(this,
                                                                                      new ACLAsyncTaskCompleteCallback<ACLApiResult<Offer>>() {
                                                                                          @Override
                                                                                          public void onResult(
                                                                                                  ACLApiResult<Offer> result) {
                                                                                              // Reply to the offer request made by
                                                                                              // loadOfferAtCreateView when the offer is not in the
                                                                                              // local table.
                                                                                              onResultCallApiOffer(result);
                                                                                          }

                                                                                          @Override
                                                                                          public void onError() {}
                                                                                      });
    /*
     * Add parent to cart
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>            callbackCartParent = new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {

                                                                                               @Override
                                                                                               public void onResult(
                                                                                                       ACLApiResult<Cart> result) {

                                                                                                   // First step of adding the parent offer. On a Cart
                                                                                                   // reply with status 1, it records the cart header,
                                                                                                   // then stores the cart id in the shared preferences,
                                                                                                   // then calls addToCart again for the parent's cart
                                                                                                   // id so that the line is added to that cart. Unlike
                                                                                                   // most callbacks here, this one is not wrapped with
                                                                                                   // protectCallback.
                                                                                                   if (result
                                                                                                           .getResult() != null
                                                                                                           && result
                                                                                                                   .getResult()
                                                                                                                   .getStatusCode() == 1) {
                                                                                                       CartUtility
                                                                                                               .setCartHeader(result
                                                                                                                       .getResult()
                                                                                                                       .getHeader());
                                                                                                       // The cart id is stored as the decimal text of the
                                                                                                       // header id, for example 4512 becomes "4512".
                                                                                                       final String cart_id = Integer
                                                                                                               .toString(result
                                                                                                                       .getResult()
                                                                                                                       .getHeader()
                                                                                                                       .getId());
                                                                                                       /*
                                                                                                        * Add the cart_id
                                                                                                        * to the
                                                                                                        * SharedPreferences
                                                                                                        */
                                                                                                       SharedPreferencesUtility
                                                                                                               .setCartId(getActivity(),
                                                                                                                       cart_id);

                                                                                                       // Repeats addToCart for the parent.
                                                                                                       // callbackCartDetailParent receives the line result,
                                                                                                       // and it goes on to add the current offer.
                                                                                                       CartUtility
                                                                                                               .addToCart(getActivity(),
                                                                                                                       callbackCartParent,
                                                                                                                       callbackCartDetailParent,
                                                                                                                       previousOffer.getCart_id());

                                                                                                       // Reports to Capptain that the cart is no longer
                                                                                                       // empty by setting the Panier_vide flag to false.
                                                                                                       Bundle appInfo = new Bundle(
                                                                                                               1);
                                                                                                       appInfo.putBoolean("Panier_vide",
                                                                                                               false);
                                                                                                       CapptainAgent
                                                                                                               .getInstance(getActivity())
                                                                                                               .sendAppInfo(appInfo);

                                                                                                   } else {
                                                                                                       // Cart creation failed or returned a status other
                                                                                                       // than 1. The alert is shown inside the fragment's
                                                                                                       // own crouton container.
                                                                                                       Crouton.show(
                                                                                                               getActivity(),
                                                                                                               getResources()
                                                                                                                       .getString(R.string.load_add_to_cart_ko),
                                                                                                               Style.ALERT,
                                                                                                               R.id.layout_crouton_offer_fragment);
                                                                                                   }
                                                                                               }

                                                                                               @Override
                                                                                               public void onError() {}
                                                                                           };

    private ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>>      callbackCartDetailParent = new ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>>() {

                                                                                                      @Override
                                                                                                      public void onResult(
                                                                                                              ACLApiResult<CartDetail> result) {
                                                                                                          // The parent line was added, so the current offer is
                                                                                                          // now added with the standard callbacks. Its result
                                                                                                          // goes to onResultAddOfferToCart, which handles the
                                                                                                          // confirmation, the services and the retry rules.
                                                                                                          if (result.getResult() != null
                                                                                                                  && result
                                                                                                                          .getResult()
                                                                                                                          .getStatusCode() == 1) {
                                                                                                              CartUtility
                                                                                                                      .addToCart(
                                                                                                                              getActivity(),
                                                                                                                              callbackCartParent,
                                                                                                                              callbackCartDetail,
                                                                                                                              offerProduct
                                                                                                                                      .getCart_id());
                                                                                                          } else {
                                                                                                              // The parent line was refused. This alert has no
                                                                                                              // container id, unlike the one in
                                                                                                              // callbackCartParent.
                                                                                                              Crouton.show(
                                                                                                                      getActivity(),
                                                                                                                      getResources()
                                                                                                                              .getString(R.string.load_add_to_cart_ko),
                                                                                                                      Style.ALERT);
                                                                                                          }
                                                                                                      }

                                                                                                      @Override
                                                                                                      public void onError() {}
                                                                                                  };
    /*
     * Create a new wishlist
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Wishlist>>        callbackPostWishlist = CheckFragmentACLCallback
                                                                              .protectCallback(this,
                                                                                      new ACLAsyncTaskCompleteCallback<ACLApiResult<Wishlist>>() {
                                                                                          @Override
                                                                                          public void onResult(
                                                                                                  ACLApiResult<Wishlist> result) {
                                                                                              // Reply to creating a wishlist. onResultPostWishlist
                                                                                              // stores the list and then adds the current offer to
                                                                                              // it.
                                                                                              onResultPostWishlist(result);
                                                                                          }

                                                                                          @Override
                                                                                          public void onError() {}
                                                                                      });

    /**
     * Reply to adding the offer to a wishlist. The result carries a status code, and
     * onResultPostWishlistItem treats 200 as success.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>         callbackPostWishlistItem = CheckFragmentACLCallback
                                                                                 .protectCallback(this,
                                                                                         new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {
                                                                                             @Override
                                                                                             public void onResult(
                                                                                                     ACLApiResult<Integer> result) {
                                                                                                 onResultPostWishlistItem(result);
                                                                                             }

                                                                                             @Override
                                                                                             public void onError() {}
                                                                                         });
    /*
     * CART OPERATIONS
     */

    private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>            callbackCart = CheckFragmentACLCallback
                                                                             .protectCallback(this,
                                                                                     new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {
                                                                                         @Override
                                                                                         public void onResult(
                                                                                                 ACLApiResult<Cart> result) {
                                                                                             // Reply to cart creation for the current offer.
                                                                                             // onResultCreateCart records the cart and repeats
                                                                                             // the add.
                                                                                             onResultCreateCart(result);
                                                                                         }

                                                                                         @Override
                                                                                         public void onError() {}
                                                                                     });

    /**
     * Reply to adding the current offer's line. onResultAddOfferToCart decides between confirming,
     * adding services, retrying or failing.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>>      callbackCartDetail = CheckFragmentACLCallback
                                                                                 .protectCallback(this,
                                                                                         new ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>>() {
                                                                                             @Override
                                                                                             public void onResult(
                                                                                                     ACLApiResult<CartDetail> result) {
                                                                                                 onResultAddOfferToCart(result);
                                                                                             }

                                                                                             @Override
                                                                                             public void onError() {}
                                                                                         });

    /**
     * Reply to fetching the user's wishlists. Unlike most callbacks here, it is not wrapped with
     * protectCallback.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>> callbackWishlistGetList = new ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>>() {
                                                                                                     @Override
                                                                                                     public void onResult(
                                                                                                             ACLApiResult<AccountWishlist> result) {
                                                                                                         onResultApiGetWishlists(result);
                                                                                                     }

                                                                                                     @Override
                                                                                                     public void onError() {}
                                                                                                 };

    /**
     * Handles a tap on a wishlist name in the add-to-wishlist dialog.
     */
    private AdapterView.OnItemClickListener                             onItemClickListenerAddToWishlist = new AdapterView.OnItemClickListener() {
                                                                                                             @Override
                                                                                                             public void onItemClick(
                                                                                                                     AdapterView<?> parent,
                                                                                                                     View v,
                                                                                                                     final int position,
                                                                                                                     long id) {
                                                                                                                 // Acts only while the dialog is open, so a late tap
                                                                                                                 // after dismissal does nothing. It dismisses the
                                                                                                                 // dialog, then posts the request. The request uses
                                                                                                                 // the account token, the id of the wishlist at the
                                                                                                                 // tapped position and the current offer's reference.
                                                                                                                 if (dialogAddToWishlist != null
                                                                                                                         && dialogAddToWishlist
                                                                                                                                 .isShowing()) {
                                                                                                                     dialogAddToWishlist
                                                                                                                             .dismiss();

                                                                                                                     getActivity()
                                                                                                                             .runOnUiThread(new Runnable() {

                                                                                                                                 @Override
                                                                                                                                 public void run() {
                                                                                                                                     callWishlistItemPost(
                                                                                                                                             Constants
                                                                                                                                                     .getAccountInstance()
                                                                                                                                                     .getAuthentification()
                                                                                                                                                     .getToken_id(),
                                                                                                                                             ((Wishlist) adapterWishlistName
                                                                                                                                                     .getItem(position))
                                                                                                                                                     .getWishlist_id(),
                                                                                                                                             offerProduct
                                                                                                                                                     .getOffer_reference());
                                                                                                                                 }
                                                                                                                             });
                                                                                                                 }
                                                                                                             }
                                                                                                         };

    /**
     * Review reply. onResultOfferReviews caches the reviews and opens the reviews dialog.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Reviews>>          callbackOfferReviewApi = CheckFragmentACLCallback
                                                                                .protectCallback(
                                                                                        this,
                                                                                        new ACLAsyncTaskCompleteCallback<ACLApiResult<Reviews>>() {
                                                                                            @Override
                                                                                            public void onResult(
                                                                                                    ACLApiResult<Reviews> result) {
                                                                                                onResultOfferReviews(result);
                                                                                            }

                                                                                            @Override
                                                                                            public void onError() {}
                                                                                        });

    /**
     * Service reply. onResultOfferService caches the services and opens ServiceFragment.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Service>>          callbackOfferServiceApi = CheckFragmentACLCallback
                                                                                 .protectCallback(
                                                                                         this,
                                                                                         new ACLAsyncTaskCompleteCallback<ACLApiResult<Service>>() {
                                                                                             @Override
                                                                                             public void onResult(
                                                                                                     ACLApiResult<Service> result) {
                                                                                                 onResultOfferService(result);
                                                                                             }

                                                                                             @Override
                                                                                             public void onError() {}
                                                                                         });

    /**
     * Base characteristics reply. onResultOfferCharacteristics may chain the extended request
     * before showing the dialog.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<HashMap<String, String>>>			 callbackOfferCharacteristicsApi = CheckFragmentACLCallback
                                                                                 .protectCallback(
                                                                                         this,
                                                                                         new ACLAsyncTaskCompleteCallback<ACLApiResult<HashMap<String, String>>>() {
                                                                                             @Override
                                                                                             public void onResult(
                                                                                                     ACLApiResult<HashMap<String, String>> result) {
                                                                                                 onResultOfferCharacteristics(result);
                                                                                             }

                                                                                             @Override
                                                                                             public void onError() {}
                                                                                         });

    /**
     * Extended characteristics reply, requested only after the base characteristics succeed.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<HashMap<String, String>>>			 callbackOfferCharacteristicsExtendedApi = CheckFragmentACLCallback
                                                                                 .protectCallback(
                                                                                         this,
                                                                                         new ACLAsyncTaskCompleteCallback<ACLApiResult<HashMap<String, String>>>() {
                                                                                             @Override
                                                                                             public void onResult(
                                                                                                     ACLApiResult<HashMap<String, String>> result) {
                                                                                                 onResultOfferCharacteristicsExtended(result);
                                                                                             }

                                                                                             @Override
                                                                                             public void onError() {}
                                                                                         });

    /**
     * Merchant CGV reply. onResultMerchantCGV caches the CGV and shows it.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<MerchantCGV>> 	 callbackMerchantCGVApi = CheckFragmentACLCallback
            																	.protectCallback(
                                                                                         this,
                                                                                         new ACLAsyncTaskCompleteCallback<ACLApiResult<MerchantCGV>>() {
                                                                                             @Override
                                                                                             public void onResult(
                                                                                                     ACLApiResult<MerchantCGV> result) {
                                                                                                 onResultMerchantCGV(result);
                                                                                             }

                                                                                             @Override
                                                                                             public void onError() {
                                                                                                 // Clears the guard so that another tap can request
                                                                                                 // the CGV again after an error.
                                                                                                 cgvAlreadyLoaded = false;
                                                                                             }
                                                                                         });

    /**
     * Stays null in this class. It is passed as the item listener of the characteristics and
     * reviews list dialogs.
     */
    private AdapterView.OnItemClickListener														onItemClickListener = null;

    /**
     * Created once, then given new data on later calls by getCrossSellServiceAdapter.
     */
    private OfferCrossSellServiceAdapter														crossSellServicesAdapter = null;
    private ReviewsOfferAdapter																	reviewsAdatper = null;
    /**
     * Built on first use from characteriscticsList and then returned unchanged on every later
     * call, so the lines reflect the characteristics present the first time the dialog opened.
     */
    private ArrayAdapter<CharSequence>															characteristicsAdapter = null;
    private List<CharSequence>																	characteriscticsList = null;
    /**
     * Starts at 0, which matches neither limit, so the first call of changeMaxLineDescriptionOffer
     * picks the collapsed value of 4 lines.
     */
    private int																					currentMaxLineDescriptionOffer = 0;

    /**
     * Creates the generated OfferFragment_ subclass with only the offer reference in its
     * arguments. Accessories are then shown, because init defaults the missing flag to true.
     */
    public static final OfferFragment newInstance(String offerReference) {
        OfferFragment f = new OfferFragment_();
        Bundle bundle = new Bundle(1);
        bundle.putString(OFFER_REFERENCE, offerReference);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Same as the one-argument factory, and also stores whether the accessories gallery should be
     * filled or hidden.
     */
    public static final OfferFragment newInstance(String offerReference, boolean showAccessories) {
        OfferFragment f = new OfferFragment_();
        Bundle bundle = new Bundle(2);
        bundle.putString(OFFER_REFERENCE, offerReference);
        bundle.putBoolean(SHOW_ACCESSORIES, showAccessories);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Runs once the annotated views are injected, and again on each updateFragment call. It resets
     * the per-offer state and the static guards, and publishes the reference in
     * currentOfferReference. It calls initView before loadOfferAtCreateView so that the pager
     * colors, the strike-through flags and the gallery margin are set before any populate step
     * runs. previousOffer survives only navigation from another offer fragment or from the
     * accessory pager.
     */
    @AfterViews
    protected void init() {
        if (!((BaseFragmentActivity) getActivity()).getFragmentTag().equals("OFFER_FRAGMENT_FROM_OFFER_FRAGMENT")
                && !GalleryAccessoryOfferAdapter.fromAccessoryViewPager) {
            previousOffer = null;
        }
        this.addToCartAlreadyFailedOnce = false;
        // Cleared here because the field is static and a CGV request of another instance could
        // have left it set.
        cgvAlreadyLoaded = false;
        this.offerReference = getArguments().getString(OFFER_REFERENCE);
        currentOfferReference = this.offerReference;
        // Cleared so that loadOfferAtCreateView sets it again from the local table or from the
        // network reply.
        this.offerProduct = null;
        this.showAccessories = getArguments().getBoolean(SHOW_ACCESSORIES, true);
        this.spinnersOfferDifference = new ArrayList<Spinner>();
        initView();
        loadOfferAtCreateView(this.offerReference);

    }

    /* UTILITY METHODS */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is kept in layout, which is later used for post and for finding dividers that
        // have no injected field.
        layout = inflater.inflate(R.layout.screen_offer_fragment, container, false);

        return layout;
    }

    /**
     * Loads the offer from the local ActiveAndroid table first and falls back to the network. The
     * table lookup uses the field offerReference, while the request uses the parameter. init
     * passes the same value for both.
     */
    private void loadOfferAtCreateView(String offer_reference) {

        offerProduct = new Select().from(Offer.class).where("offer_reference=?", offerReference)
                .executeSingle();

        if (offerProduct == null) {
            // A new empty Offer is created only to reach its network_helper. The request shows the
            // given progress text, and its reply reaches onResultCallApiOffer through
            // callbackOffer.
            new Offer().network_helper.getOffer(getActivity(), callbackOffer, offer_reference, true, "Chargement de l'offre...");
        } else {
            // The view is not attached to the window yet here, so the views are filled once it is.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after the layout has been attached, so that isVisible can be true
                    // inside populateView and updateOfferDetails reads real measured sizes.
                    populateView(offerProduct);
                }
            });
        }
    }

    /**
     * Sets up the views that do not depend on the offer: the pager indicator colors, the
     * strike-through on the old price and the accessory gallery margin.
     */
    private void initView() {
        initImageOfferViewPager();
        initSalesLayoutOffer();
        initAccessoriesView();
    }

    /**
     * Fills every section from the offer and sends the page-view analytics. The addToCart button
     * is enabled on each call, but the body runs only while the fragment is visible and only the
     * first time. If the fragment is not yet visible, alreadyLoaded stays false and a later call
     * can still fill the page. updateLayout comes first because it moves columns using measured
     * sizes and, for the Mode universe, builds the attribute spinners.
     */
    private void populateView(Offer offer) {
        addToCart.setEnabled(true);
        if (isVisible() && !alreadyLoaded) {
            alreadyLoaded = true;
            updateLayout();
            populateImageOfferViewPager(offer);
            populateTitleOfferLayout(offer);
            populateEnergeticClass(offer);
            makeConstructorUrlToLaunch(offer);
            populateSalesLayoutOffer(offer);
            populateMerchantChoiceView(offer);
            populateAttributeChoiceView(offer);
            populateServiceChoiceView(offer);
            populateReviewsView(offer);
            populateDescriptionView(offer);
            populateCGVMerchantView(offer);
            populateShipment(offer);
            populateCharacteristics(offer);
            // When the accessories flag is false the section is hidden outright and no accessory
            // request is made.
            if (showAccessories) {
                populateAccessoriesView(offer);
            } else {
                layoutAccessories.setVisibility(View.GONE);
            }

            // Tags the product home page in XitiHelper for this offer.
            XitiHelper.setPage("PRODUCT-PAGE::PP-HOMEPRODUCTPAGE", offer);

            // Builds the seven Capptain extras. The universe, area and category labels come from
            // the product. price_ht is sent as the literal text "null", and price_ttc carries the
            // offer price.
            Product p = offerProduct.getProduct();
            Bundle extras = new Bundle(7);
            extras.putString("univers", p.getUniverse().getLabel());
            extras.putString("area", p.getArea().getLabel());
            extras.putString("category", p.getCategory().getLabel());
            extras.putString("product", offerProduct.getTitle());
            extras.putString("brand", p.getBrand());
            extras.putString("merchant", offerProduct.getMerchant().getLabel());
            extras.putString("price_ht", "null");
            extras.putDouble("price_ttc", offerProduct.getPrice());

            CapptainAgent.getInstance(getActivity()).startActivity(getActivity(), "Fiche_Produit", extras);
        }
    }

    /**
     * Returns true, meaning the small layout, unless the universe equals one entry of
     * Constants.BIG_LAYOUTS ignoring case. The loop stops at the first match. An empty BIG_LAYOUTS
     * makes every universe small.
     */
    private boolean testLayoutSize(String universe) {
        boolean smallLayout = true;

        for (int i = 0; i < Constants.BIG_LAYOUTS.length; i++) {
            if (universe.equalsIgnoreCase(Constants.BIG_LAYOUTS[i])) {
                smallLayout = false;
                break;
            }
        }

        return smallLayout;
    }

    /**
     * For universes in the small layout, rearranges the page so that the image sits on the left
     * with both detail columns to its right. Other universes keep the layout from XML.
     */
    private void updateOfferDetails(String universe) {
        if (testLayoutSize(universe)) {

            // Halves the current measured width of the image block. For example, 800 px becomes
            // 400 px. It uses getWidth, so the view must already be laid out.
            image_layout.setLayoutParams(new RelativeLayout.LayoutParams(image_layout.getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Shrinks the pager height to two thirds. For example, 600 px becomes 400 px.
            viewPagerImageProduct.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (viewPagerImageProduct
                    .getHeight() / 1.5)));
            ((RelativeLayout.LayoutParams) image_layout.getLayoutParams()).addRule(RelativeLayout.BELOW,
                    R.id.divider_title_product);
            viewPagerImageProduct.setPadding(0, 40, 0, 0);

            // The left column is moved out of the two-column row into the image block's container
            // and placed to the right of the image.
            layout_details_columns.removeView(offer_details_left_column);
            layout_image_details.addView(offer_details_left_column);
            offer_details_left_column.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) offer_details_left_column.getLayoutParams()).addRule(
                    RelativeLayout.RIGHT_OF, R.id.image_layout);
            ((RelativeLayout.LayoutParams) offer_details_left_column.getLayoutParams()).setMargins(0, 20, 0, 0);
            offer_details_left_column.setPadding(0, 20, 0, 0);

            // The right column is moved the same way and stacked below the left column, still to
            // the right of the image.
            layout_details_columns.removeView(offer_details_right_column);
            layout_image_details.addView(offer_details_right_column);
            offer_details_right_column.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) offer_details_right_column.getLayoutParams()).addRule(
                    RelativeLayout.RIGHT_OF, R.id.image_layout);
            ((RelativeLayout.LayoutParams) offer_details_right_column.getLayoutParams()).addRule(
                    RelativeLayout.BELOW, R.id.offer_details_left_column);
            offer_details_right_column.setPadding(0, 0, 0, 0);

            // The rating summary moves under the image and is placed below the pager indicator.
            main_layout.removeView(layout_note_details);
            image_layout.addView(layout_note_details);

            // SETTING THE MARGIN BETWEEN THE IMAGE AND THE RIGHT TEXTS
            ((RelativeLayout.LayoutParams) brandPart.getLayoutParams()).addRule(RelativeLayout.BELOW,
                    R.id.layout_image_details);
            ((RelativeLayout.LayoutParams) layout_note_details.getLayoutParams()).addRule(RelativeLayout.BELOW,
                    R.id.circle_pager_indicator_image_offer_product);
            ((RelativeLayout.LayoutParams) viewPagerImageProduct.getLayoutParams()).setMargins(10, 0, 0, 0);

            // The divider below the merchants stays visible only for destock offers, which also
            // show the destock warning.
            divider_viewpager.setVisibility(View.VISIBLE);
            if (offerProduct.is_destock() == false) {
                divider_merchants.setVisibility(View.GONE);
            }
            divider_title_product.setVisibility(View.GONE);
        }
    }

    /**
     * For the Mode universe, the text entry for attribute choice is replaced by inline spinners.
     * Only the first word of the universe label is compared, and the case is ignored.
     */
    private void updateOfferFilters(String universe) {
        if (universe.equalsIgnoreCase("Mode")) {
            offerDifference.setVisibility(View.GONE);
            offerDifferenceSelected.setVisibility(View.GONE);
            populateSpinners();
        }
    }

    /**
     * Builds one row for each attribute label of the first sibling offer. Across all siblings it
     * collects the distinct values for that label, placing the current offer's value at index 0. A
     * label with two or more values becomes a spinner, and a label with one value becomes a text
     * line. For example, if the siblings have Size S, M and L and the current offer is M, the
     * spinner lists M, S, L with M selected.
     */
    private void populateSpinners() {
        if (offerProduct != null) {
            if (offerProduct.getOffers_different() != null && offerProduct.getOffers_different().size() > 0) {
                OtherOffers of = offerProduct.getOffers_different().get(0);
                for (int i = 0; i < of.getAttrs().size(); i++) {
                    Attribute at = of.getAttrs().get(i);
                    Spinner sp = new Spinner(getActivity());
                    TextView txtModels = new TextView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Only the last row gets a bottom margin, which closes the block of rows.
                    if (i == of.getAttrs().size() - 1)
                        params.setMargins(
                                (int) getResources().getDimension(R.dimen.layout_margin_left_text_choice_offer),
                                (int) getResources().getDimension(R.dimen.layout_margin_top_text_choice_offer),
                                (int) getResources().getDimension(R.dimen.layout_margin_right_text_choice_offer),
                                (int) getResources().getDimension(R.dimen.layout_margin_bottom_text_choice_offer));
                    else
                        params.setMargins(
                                (int) getResources().getDimension(R.dimen.layout_margin_left_text_choice_offer),
                                (int) getResources().getDimension(R.dimen.layout_margin_top_text_choice_offer),
                                (int) getResources().getDimension(R.dimen.layout_margin_right_text_choice_offer), 0);

                    sp.setLayoutParams(params);
                    txtModels.setLayoutParams(params);
                    // The label is stored as the tag. onItemSelected and updateOffer read it back
                    // to build the label-to-value map.
                    sp.setTag(at.getLabel());
                    ArrayList<String> objs = new ArrayList<String>();
                    int cptDifferentModels = 0;
                    for (int j = 0; j < offerProduct.getOffers_different().size(); j++) {
                        List<Attribute> attrs = offerProduct.getOffers_different().get(j).getAttrs();
                        for (int k = 0; k < attrs.size(); k++) {
                            // Labels match ignoring case, while values are deduplicated by exact
                            // equality.
                            if (at.getLabel().equalsIgnoreCase(attrs.get(k).getLabel())
                                    && !objs.contains(attrs.get(k).getValue())) {
                                // the value of the current offer is listed first
                                if (offerProduct.getOffer_reference().equals(
                                        offerProduct.getOffers_different().get(j).getOffer_reference()))
                                    objs.add(0, attrs.get(k).getValue());
                                else
                                    objs.add(attrs.get(k).getValue());
                                // Counts only the values that are new, so duplicates across
                                // siblings count once.
                                cptDifferentModels++;
                            }
                        }
                    }

                    CustomViewSpinnerAdapterOfferCharacteristics<String> ad = new CustomViewSpinnerAdapterOfferCharacteristics<String>(
                            getActivity(), objs);
                    sp.setAdapter(ad);
                    sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 holds the current offer's value, so reselecting it does
                            // not navigate. Spinners also report their initial selection at
                            // position 0, and that report is ignored here.
                            if (position != 0) {
                                Constants.optionsSelected = true;
                                updateOffer(parent.getTag().toString(), parent.getSelectedItem().toString());
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {}
                    });
                    layout_offer_difference.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Both this threshold and isSeveralModels use two distinct values to tell the
                    // user has a real choice.
                    if (cptDifferentModels >= 2) {
                        layout_offer_difference.addView(sp);
                        spinnersOfferDifference.add(sp);
                    } else {
                        // objs is not empty here, because the label itself comes from the first
                        // sibling, whose own value is collected.
                        txtModels.setText("- " + at.getLabel() + " : " + objs.get(0));
                        txtModels.setTextColor(getResources().getColor(R.color.dark_gray));
                        layout_offer_difference.addView(txtModels);
                    }
                }

            }
        }
    }

    /**
     * Finds the sibling offer that matches every spinner selection and opens it. Each sibling
     * attribute passes if no spinner has its label or if its value equals the selected one. When
     * several siblings pass, the last one found wins. If none passes, an info message is shown and
     * the first sibling that has the changed attribute set to the chosen value is opened. For
     * example, choosing Color=Red with Size=L selected and no red L available opens the first red
     * sibling.
     */
    private void updateOffer(String attr, String value) {
        String currentOfferReference = "";
        List<OtherOffers> otherOffers = offerProduct.getOffers_different();
        HashMap<String, String> attributes = new HashMap<String, String>();

        // Reads the selection of each spinner keyed by its label tag. Labels shown as plain text
        // have no entry.
        for (int i = 0; i < spinnersOfferDifference.size(); i++)
            attributes.put(spinnersOfferDifference.get(i).getTag().toString(), spinnersOfferDifference.get(i)
                    .getSelectedItem().toString());

        for (int i = 0; i < otherOffers.size(); i++) {
            OtherOffers currentOffer = otherOffers.get(i);
            boolean[] res = new boolean[currentOffer.getAttrs().size()];
            for (int j = 0; j < currentOffer.getAttrs().size(); j++) {

                // Labels are compared exactly here, while populateSpinners compared them ignoring
                // case.
                if (attributes.get(currentOffer.getAttrs().get(j).getLabel()) != null) {
                    if (attributes.get(currentOffer.getAttrs().get(j).getLabel()).equals(
                            currentOffer.getAttrs().get(j).getValue()))
                        res[j] = true;
                    else
                        res[j] = false;
                } else
                    res[j] = true;
            }
            // No break, so a later matching sibling replaces an earlier one.
            if (spinnersMatchWithOffer(res))
                currentOfferReference = currentOffer.getOffer_reference();
        }
        // An empty string means that no sibling matched all selections.
        if (!currentOfferReference.equals("")) {
            ((BaseFragmentActivity) getActivity()).loadOfferFragmentFromOfferFragment(currentOfferReference);
        } else {
            CroutonHelper.makeInfo(getActivity(), R.string.changed_options);

            for (int i = 0; i < offerProduct.getOffers_different().size(); i++) {
                for (int j = 0; j < offerProduct.getOffers_different().get(i).getAttrs().size(); j++) {

                    if (offerProduct.getOffers_different().get(i).getAttrs().get(j).getLabel().equals(attr)
                            && offerProduct.getOffers_different().get(i).getAttrs().get(j).getValue()
                            .equals(value)) {
                        currentOfferReference = offerProduct.getOffers_different().get(i).getOffer_reference();
                        ((BaseFragmentActivity) getActivity())
                                .loadOfferFragmentFromOfferFragment(currentOfferReference);
                        // Stops at the first sibling that has the changed attribute value.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns true only if every entry is true. An empty array, from a sibling with no attributes,
     * also counts as a match.
     */
    private boolean spinnersMatchWithOffer(boolean[] tab) {
        boolean res = true;

        for (int i = 0; i < tab.length; i++) {
            if (tab[i] == false) {
                res = false;
                break;
            }
        }
        return res;
    }

    /**
     * Uses the first word of the universe label. For example, a label "Mode Femme" gives "Mode".
     * Both the layout-size check and the filter choice use that word.
     */
    private void updateLayout() {
        String universe = offerProduct.getProduct().getUniverse().getLabel().split(" ")[0];
        updateOfferDetails(universe);
        updateOfferFilters(universe);
    }

    /**
     * Fill color marks the current image, page color marks the others, and the stroke is made
     * transparent.
     */
    private void initImageOfferViewPager() {
        circlePageIndicator.setFillColor(getActivity().getResources().getColor(R.color.main_blue_rdc));
        circlePageIndicator.setPageColor(getActivity().getResources().getColor(R.color.texte_principal));
        circlePageIndicator.setStrokeColor(Color.TRANSPARENT);
    }

    /**
     * Picks the ribbon with the priority destock, then private, then flash, then sales, and hides
     * it otherwise. A destock offer also shows the destock warning. populateTypeOfferInLayoutSales
     * runs later in populateView with a different priority and resets the ribbon, so its choice is
     * the one left on screen.
     */
    private void setTypeOffer(Offer offer) {
        if (offer != null) {
            if (ribbonTypeOffer != null) {
                if (offer.is_destock()) {
                    text_warning_destock.setVisibility(View.VISIBLE);
                    ribbonTypeOffer.setImageResource(R.drawable.blt_destockage);
                } else {
                    if (offer.is_private())
                        ribbonTypeOffer.setImageResource(R.drawable.blt_ventes_privees);
                    else {
                        if (offer.is_flash())
                            ribbonTypeOffer.setImageResource(R.drawable.blt_ventes_flash_big);
                        else {
                            if (offer.is_sales())
                                ribbonTypeOffer.setImageResource(R.drawable.blt_soldes);
                            else {
                                ribbonTypeOffer.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Attaches the image adapter and the indicator only when the fragment is visible and the
     * product has at least one image. Otherwise the pager keeps whatever adapter it had.
     */
    private void setViewPager(Offer offer) {
        if (isVisible()) {
            if (offer != null) {
                if (viewPagerImageProduct != null && circlePageIndicator != null) {
                    if (offer.getProduct() != null && offer.getProduct().getImages() != null) {
                        if (offer.getProduct().getImages().size() > 0) {
                            ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), offer.getProduct()
                                    .getImg_url(), offer.getProduct().getImages());
                            viewPagerImageProduct.setAdapter(adapter);
                            circlePageIndicator.setViewPager(viewPagerImageProduct);
                        }
                    }
                }
            }
        }
    }

    private void populateImageOfferViewPager(Offer offer) {
        setTypeOffer(offer);
        setViewPager(offer);
    }

    /**
     * Sets the title, the brand in upper case and the product reference in italics.
     */
    private void populateTitleOfferLayout(Offer offer) {

        if (offer != null) {
            titleProduct.setText(ViewUtils.toHtml(offer.getTitle()));
            brandProduct.setText(ViewUtils.toHtml(offer.getProduct().getBrand().toUpperCase()));

            try {
                // The reference text is URL-decoded after formatting, so any "+" becomes a space
                // and each %xx sequence becomes its character.
                SpannableString text = new SpannableString(URLDecoder.decode(String.format(
                        getString(R.string.offer_ref_text), offer.getProduct().getProduct_reference()), "UTF-8"));
                text.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                refProduct.setText(text);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps seven energy labels, from A+++ to D, to their drawables. A null label, or missing
     * attributes, hides the image. Any other non-null label leaves the image set in the layout.
     */
    private void populateEnergeticClass(Offer offer) {
        if (offer != null && offer.getProduct() != null && offer.getProduct().getAttributes() != null) {
            String energyLabel = offer.getProduct().getAttributes().getEnergyLabel();
            if (energyLabel != null)
                if (energyLabel.equals("A"))
                    energeticClass.setImageResource(R.drawable.blt_ener_a);
                else if (energyLabel.equals("A+"))
                    energeticClass.setImageResource(R.drawable.blt_ener_a1);
                else if (energyLabel.equals("A++"))
                    energeticClass.setImageResource(R.drawable.blt_ener_a2);
                else if (energyLabel.equals("A+++"))
                    energeticClass.setImageResource(R.drawable.blt_ener_a3);
                else if (energyLabel.equals("B"))
                    energeticClass.setImageResource(R.drawable.blt_ener_b);
                else if (energyLabel.equals("C"))
                    energeticClass.setImageResource(R.drawable.blt_ener_c);
                else if (energyLabel.equals("D"))
                    energeticClass.setImageResource(R.drawable.blt_ener_d);
                else
                    ;
            else
                energeticClass.setVisibility(View.GONE);
        } else {
            energeticClass.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the constructor sheet URL only when the product has a complement. Otherwise the
     * previous value is kept.
     */
    private void makeConstructorUrlToLaunch(Offer offer) {
        if (offer != null && offer.getProduct() != null && offer.getProduct().getComplement() != null) {
            urlToConstructorSheet = offer.getProduct().getComplement().getConstructorSheet();
        }
    }

    /**
     * Opens the constructor sheet in a browser through an ACTION_VIEW intent. A null or empty URL
     * makes the tap do nothing.
     */
    @Click(R.id.energetic_class)
    protected void goConstructorSheet() {
        if (urlToConstructorSheet != null && !urlToConstructorSheet.isEmpty()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToConstructorSheet));
            startActivity(browserIntent);
        }
    }

    private void initSalesLayoutOffer() {

        imageOfferType.setVisibility(View.GONE);
        // ORing the flag adds the strike-through and keeps the other paint flags of the old price.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        oldPriceCents.setPaintFlags(oldPriceCents.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Fills the type images, the countdown, the stock and the prices. The type step must run first
     * because it decides whether a countdown is attached.
     */
    private void populateSalesLayoutOffer(Offer offer) {

        if (offer != null) {
            populateTypeOfferInLayoutSales(offer);
            populateCountDownTimer(offer);
            populateStatusStockOffer(offer);
            populatePriceOffer(offer);
        }
    }

    /**
     * Priority here is destock, then flash, then private, then sales. Only flash offers set
     * attachCountDownTimer, which populateCountDownTimer reads next.
     */
    private void populateTypeOfferInLayoutSales(Offer offer) {

        ribbonTypeOffer.setVisibility(View.VISIBLE);
        imageOfferType.setVisibility(View.VISIBLE);
        attachCountDownTimer = false;
        if (offer.is_destock()) {
            ribbonTypeOffer.setImageResource(R.drawable.blt_destockage);
            imageOfferType.setImageResource(R.drawable.blt_destockage_liste);
        } else if (offer.is_flash()) {
            ribbonTypeOffer.setImageResource(R.drawable.blt_ventes_flash_big);
            imageOfferType.setImageResource(R.drawable.blt_ventes_flash_liste);
            attachCountDownTimer = true;
        } else if (offer.is_private()) {
            ribbonTypeOffer.setImageResource(R.drawable.blt_ventes_privees);
            imageOfferType.setImageResource(R.drawable.blt_ventes_privees_liste);
        } else if (offer.is_sales()) {
            ribbonTypeOffer.setImageResource(R.drawable.blt_soldes);
            imageOfferType.setImageResource(R.drawable.blt_soldes_liste);
        } else {
            ribbonTypeOffer.setVisibility(View.INVISIBLE);
            imageOfferType.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the remaining flash-sale time up to the end date of the offer, and hides the counter
     * for every other type.
     */
    private void populateCountDownTimer(Offer offer) {

        if (offer != null && attachCountDownTimer) {
            ViewUtils.setCountDownTime(countTimeTypeOffer, offer.getFlash_sale_date_end());
            countTimeTypeOffer.setVisibility(View.VISIBLE);
        } else {
            countTimeTypeOffer.setVisibility(View.GONE);
        }
    }

    private void populateStatusStockOffer(Offer offer) {

        if (offer != null && isVisible()) {
            img_stock.setVisibility(View.VISIBLE);
            inStock.setText(offer.getStock_label());
        }
    }

    /**
     * Splits each formatted price at the euro sign into a large part and a small part. For
     * example, a formatted "12€99" gives "12" and "€99". When the base price is positive and
     * differs from the price, the price is red and the base price is shown struck through. The tax
     * and instalment lines are filled even when the fragment is not visible.
     */
    private void populatePriceOffer(Offer offer) {
        String priceEuros = "";
        String priceCents = "";
        String price_base_euros = "";
        String price_base_cents = "";
        String price = "";
        String price_base = "";
        String d3e;
        String priv;
        String price3x;

        if (offer != null && isVisible()) {
            // For example, a base of 20.0 and a price of 15.0 show 15 in red with 20 struck
            // through. A base of 0 shows the price alone in black.
            if (offer.getPrice_base() > 0 && offer.getPrice_base() != offer.getPrice()) {
                price = Constants.getPriceFormatted(offer.getPrice());
                ALog.d("" + price);
                price_base = Constants.getPriceFormatted(offer.getPrice_base());
                ALog.d(price_base);

                // split the formatted prices into the euros part and the cents part
                price_base_euros = price_base.split("€")[0];
                price_base_cents = "€" + price_base.split("€")[1];
                priceEuros = price.split("€")[0];
                priceCents = "€" + price.split("€")[1];

                newPrice.setText(priceEuros);
                newPrice.setTextColor(getActivity().getResources().getColor(R.color.red));
                newPriceCents.setText(priceCents);
                newPriceCents.setTextColor(getActivity().getResources().getColor(R.color.red));
                oldPrice.setVisibility(View.VISIBLE);
                oldPriceCents.setVisibility(View.VISIBLE);
                oldPrice.setText(price_base_euros);
                oldPriceCents.setText(price_base_cents);
            } else {
                price = Constants.getPriceFormatted(offer.getPrice());
                priceEuros = price.split("€")[0];
                priceCents = "€" + price.split("€")[1];
                newPrice.setText(priceEuros);
                newPrice.setTextColor(getActivity().getResources().getColor(R.color.black));
                newPriceCents.setText(priceCents);
                newPriceCents.setTextColor(getActivity().getResources().getColor(R.color.black));
                oldPrice.setVisibility(View.GONE);
                oldPriceCents.setVisibility(View.GONE);
            }
        }

        // The eco-tax line appears only for a positive d3e amount, formatted in bold inside the
        // localized label.
        if (offer.getD3e() > 0) {
            d3e = Constants.getPriceFormatted(offer.getD3e());
            ecoTax.setText(Html.fromHtml(getActivity().getString(R.string.eco_tax_text) + "&nbsp;<b>" + d3e + "</b>&nbsp;"));
            ecoTax.setVisibility(View.VISIBLE);
        } else {
            ecoTax.setVisibility(View.GONE);
        }

        // The private copy levy line follows the same rule as the d3e line: shown only when
        // positive.
        if (offer.getPrivate_copying_levy() > 0) {
            priv = Constants.getPriceFormatted(offer.getPrivate_copying_levy());
            copyTax.setText(Html.fromHtml(getActivity().getString(R.string.copy_tax_text) + "&nbsp;<b>" + priv + "</b>&nbsp;"));
            copyTax.setVisibility(View.VISIBLE);
        } else {
            copyTax.setVisibility(View.GONE);
        }

        // The instalment line needs both the 3x flag and a positive instalment amount. The amount
        // is shown in bold followed by "/ MOIS".
        if (offer.isIs_3x() && offer.getPrice_3installments() > 0) {
            price3x = Constants.getPriceFormatted(offer.getPrice_3installments());
            this.price3x.setText(getActivity().getString(R.string.price_3x_text));
            price3xPrice.setText(Html.fromHtml("<b>" + price3x + "</b> / MOIS"));
            this.price3x.setVisibility(View.VISIBLE);
            price3xPrice.setVisibility(View.VISIBLE);
        } else {
            this.price3x.setVisibility(View.GONE);
            price3xPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Names the selling merchant. When comparable offers exist, it shows their count and prepares
     * the adapter that both merchant click handlers display. Otherwise the count row is hidden and
     * the compound drawables of the merchant label are removed.
     */
    private void populateMerchantChoiceView(Offer offer) {

        if (isVisible()) {
            if (offer != null) {
                offerByMerchant.setText(getString(R.string.label_sales_by_merchant, offer.getMerchant().getLabel()));
                img_merchant.setVisibility(View.VISIBLE);
                if (offer.getOffers_comparable() != null && offer.getOffers_comparable().size() > 0) {
                    nbMerchant.setText(getString(R.string.label_nb_merchants, offer.getOffers_comparable().size()));
                    nbMerchant.setVisibility(View.VISIBLE);
                    divider_nb_merchant.setVisibility(View.VISIBLE);
                    layout_nb_merchant.setVisibility(View.VISIBLE);
                    if (merchantsOfferAdapter == null) {
                        merchantsOfferAdapter = new MerchantOfferComparableAdapter(getActivity(), offer.getOffers_comparable());
                    } else
                        merchantsOfferAdapter.setData(getActivity(), offer.getOffers_comparable());
                } else {
                    nbMerchant.setVisibility(View.GONE);
                    divider_nb_merchant.setVisibility(View.GONE);
                    layout_nb_merchant.setVisibility(View.GONE);
                    offerByMerchant.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Outside the Mode universe, lists at most the first three attribute labels of the first
     * sibling, separated by commas. Inside Mode, the spinners replace this entry. Without
     * siblings, the entry, its click listener and its divider are removed.
     */
    private void populateAttributeChoiceView(Offer offer) {

        if (offer != null) {
            if (offer.getOffers_different() != null && offer.getOffers_different().size() > 0) {
                String universe = offer.getProduct().getUniverse().getLabel().split(" ")[0];
                if (!universe.equalsIgnoreCase("Mode")) {
                    offerDifference.setVisibility(View.VISIBLE);
                    offerDifferenceSelected.setVisibility(View.VISIBLE);
                    String text = "";
                    OtherOffers of = offer.getOffers_different().get(0);
                    // list the labels of at most the first three attributes
                    for (int i = 0; i < 3 && i < of.getAttrs().size(); i++) {
                        Attribute at = of.getAttrs().get(i);
                        text += at.getLabel();

                        // Adds a comma only between labels. For example, labels A, B, C and D give
                        // "A, B, C", and a single label gives "A".
                        if (i < 2 && i < of.getAttrs().size() - 1)
                            text += ", ";
                    }
                    offerDifferenceSelected.setText(text);
                } else {
                    offerDifference.setVisibility(View.GONE);
                    offerDifferenceSelected.setVisibility(View.GONE);
                }
            } else {
                offerDifference.setOnClickListener(null);
                offerDifference.setVisibility(View.GONE);
                offerDifferenceSelected.setOnClickListener(null);
                offerDifferenceSelected.setVisibility(View.GONE);
                layout.findViewById(R.id.divider_offer_difference).setVisibility(View.GONE);
            }
        }
    }

    private void populateServiceChoiceView(Offer offer) {
        if (offer != null) {

            // The services entry and its divider show only for an offer with services.
            if (offer.has_services()) {
                servicesOffer.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.divider_cross_sell_service_offer).setVisibility(View.VISIBLE);
            } else {
                // Clearing the click listener as well as hiding the entry means that a hidden
                // entry cannot open the services dialog.
                servicesOffer.setOnClickListener(null);
                servicesOffer.setVisibility(View.GONE);
                layout.findViewById(R.id.divider_cross_sell_service_offer).setVisibility(View.GONE);
            }
        }
    }

    /**
     * With at least one review, it fills both the count with stars in the reviews block and the
     * copy under the image. Otherwise it hides both and removes their click listeners.
     */
    private void populateReviewsView(Offer offer) {

        if (offer != null) {
            if (offer.getReview_count() > 0) {
                labelReview.setText(getString(R.string.label_review_count, offer.getReview_count()));
                noteReviews.setRating(offer.getRating());
                layoutReviews.setVisibility(View.VISIBLE);
                layout_note_details.setVisibility(View.VISIBLE);
                txt_note_details.setText(getString(R.string.label_review_count, offer.getReview_count()));
                rb_note_details.setRating(offer.getRating());
            } else {
                layoutReviews.setOnClickListener(null);
                layoutReviews.setVisibility(View.GONE);
                layout.findViewById(R.id.divider_review).setVisibility(View.GONE);
                layout_note_details.setOnClickListener(null);
                layout_note_details.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws cached shipments right away. Otherwise it shows a loading text and requests them. The
     * reply caches them on offerProduct, so a second fill does not request again.
     */
    private void populateShipment(Offer offer) {
        if (offer != null) {
            if (offer.getShipments() != null) {
                populateInfoShipment(offer.getShipments());
            } else {
                infosShipment.setText(getActivity().getString(R.string.load_shipments_offer));
                callApiOfferShippment(offer);
            }
        }
    }

    private void callApiOfferShippment(Offer offer) {
        // No progress dialog is requested for this background load.
        offer.network_helper.getShipments(getActivity(), callbackOfferShipment, offer.getOffer_reference(), false, "");
    }

    /**
     * Adds one row for each of the first three shipments, each with an icon, the title in bold and
     * a detail line. The price reads "Gratuit" when it is exactly 0. The delay is converted from
     * seconds to whole days. For example, 172800 gives "2 jours" and 90000 gives "1 jour".
     */
    private void populateInfoShipment(List<Shipment> shipments) {
        // The reply can arrive after the fragment has left, and then no rows are built.
        if (isDetached() || isRemoving()) {
            return;
        }
        for (int i = 0; i < 3 && i < shipments.size(); i++) {
            Shipment shipement = shipments.get(i);
            String title = shipement.getTitle();
            double price = shipement.getPrice();
            // delay is given in seconds, shown in days
            long delay = shipement.getDelay() / 86400;
            LinearLayout layoutShipmentWithPicture = new LinearLayout(getActivity());
            layoutShipmentWithPicture.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout layoutShipmentDetails = new LinearLayout(getActivity());
            layoutShipmentDetails.setOrientation(LinearLayout.VERTICAL);
            ImageView shipmentPicto = new ImageView(getActivity());
            layoutShipmentWithPicture.addView(shipmentPicto);
            layoutShipmentWithPicture.addView(layoutShipmentDetails);
            layoutShipmentWithPicture.setGravity(Gravity.CENTER_VERTICAL);

            TextView txtShipment = new TextView(getActivity());
            TextView txtShipmentDetails = new TextView(getActivity());
            txtShipment.setText(title);
            txtShipment.setTextColor(getResources().getColor(R.color.texte_principal));
            txtShipment.setTypeface(null, Typeface.BOLD);
            layoutShipmentDetails.addView(txtShipment);
            String shipmentDetails = "";
            if (price == 0)
                shipmentDetails += "Gratuit";
            else
                shipmentDetails += Constants.getPriceFormatted(price);

            if (delay == 1)
                shipmentDetails += " - " + delay + " jour";
            else
                shipmentDetails += " - " + delay + " jours";
            txtShipmentDetails.setText(shipmentDetails);
            txtShipmentDetails.setTextColor(getResources().getColor(R.color.texte_principal));

            layoutShipmentDetails.addView(txtShipmentDetails);

			/* SETTING THE IMAGE OF THE CARRIER */
            if (title.contains("Relais Colis")) {
                shipmentPicto.setImageDrawable(getResources().getDrawable(R.drawable.blt_relais_colis));
                ((LinearLayout.LayoutParams) layoutShipmentDetails.getLayoutParams()).setMargins(35, 0, 0, 0);
            } else if (title.contains("Colissimo")) {
                shipmentPicto.setImageDrawable(getResources().getDrawable(R.drawable.blt_colissimo));
                ((LinearLayout.LayoutParams) layoutShipmentDetails.getLayoutParams()).setMargins(16, 0, 0, 0);
            } else if (title.contains("Chronopost")) {
                shipmentPicto.setImageDrawable(getResources().getDrawable(R.drawable.blt_chronopost));
                ((LinearLayout.LayoutParams) layoutShipmentDetails.getLayoutParams()).setMargins(16, 0, 0, 0);
            } else {
                shipmentPicto.setImageDrawable(getResources().getDrawable(R.drawable.blt_colissimo));
                ((LinearLayout.LayoutParams) layoutShipmentDetails.getLayoutParams()).setMargins(16, 0, 0, 0);
            }
            layoutShipment.addView(layoutShipmentWithPicture);

        }

    }

    /**
     * Draws and caches the shipments on status 1. A missing result, another status or a null list
     * hides the whole shipment block.
     */
    private void onResultCallApiOfferShipment(ACLApiResult<Shipments> result) {

        if (result.getResult() != null) {
            Shipments shipments = result.getResult();

            if (shipments.getStatusCode() == 1) {
                if (shipments.getShipments() != null) {
                    populateInfoShipment(shipments.getShipments());
                    if (offerProduct != null)
                        offerProduct.setShipments(shipments.getShipments());
                } else {
                    layoutShipment.setVisibility(View.GONE);
                }
            } else {
                layoutShipment.setVisibility(View.GONE);
            }
        } else {
            layoutShipment.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the long description, or the short one when the long one is null or empty, rendered
     * from HTML. With neither, the section and its divider are hidden. The call to
     * changeMaxLineDescriptionOffer starts the text collapsed to 4 lines.
     */
    private void populateDescriptionView(Offer offer) {

        if (offer != null && offer.getProduct() != null) {
            Product product = offer.getProduct();
            boolean initDescription = false;
            String descriptionOffer = "";
            if (product.getLong_description() != null && !product.getLong_description().equals("")) {
                initDescription = true;
                descriptionOffer = product.getLong_description();
            } else if (product.getDescription() != null && !product.getDescription().equals("")) {
                initDescription = true;
                descriptionOffer = product.getDescription();
            } else {
                layoutDescription.setVisibility(View.GONE);
                collapseDescription.setOnClickListener(null);
                layout.findViewById(R.id.divider_description).setVisibility(View.GONE);
            }

            if (initDescription) {
                contentDescription.setText(Html.fromHtml(descriptionOffer));
                changeMaxLineDescriptionOffer();
            }
        } else {
            layoutDescription.setVisibility(View.GONE);
            collapseDescription.setOnClickListener(null);
            layout.findViewById(R.id.divider_description).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the characteristics entry only when the offer has neither base nor extended
     * characteristics. Those are fetched later, when the entry is tapped.
     */
    private void populateCharacteristics(Offer offer) {
        if (offer != null && !offer.has_characteristics() && !offer.has_characteristics_extended()) {
            characteristics.setOnClickListener(null);
            characteristics.setVisibility(View.GONE);
            layout.findViewById(R.id.divider_charact).setVisibility(View.GONE);
        }
    }

    private void initAccessoriesView() {
        galleryAccessories.setSelected(true);
        // The page margin is 10 dp converted to pixels. For example, a density of 2.0 gives 20 px.
        galleryAccessories.setPageMargin((int) (10 * Constants.SCREEN_DENSITY));
    }

    /**
     * Fills the gallery from cached accessories or requests them. An offer without accessories
     * hides the section.
     */
    private void populateAccessoriesView(Offer offer) {

        if (offer != null) {
            if (offer.isHas_accessories()) {
                if (offer.getAccessories() != null)
                    populateGalleryAccessories(offer.getAccessories());
                else {
                    callApiOfferAccessory(offer);
                }
            } else {
                layoutAccessories.setVisibility(View.GONE);
            }
        }
    }

    private void populateGalleryAccessories(List<Accessory> accessories) {
        // Skips the adapter when the fragment has no activity or the activity is finishing, which
        // can happen when the accessory reply arrives late.
        if (!(getActivity() == null || (getActivity() != null && getActivity().isFinishing()))) {
            GalleryAccessoryOfferAdapter adapter = new GalleryAccessoryOfferAdapter(getActivity(), accessories,
                    offerProduct);
            galleryAccessories.setAdapter(adapter);
        }

    }

    private void callApiOfferAccessory(Offer offer) {
        offer.network_helper.getAccessories(getActivity(), callbackOfferAccessory, offer.getOffer_reference(), false, "");
    }

    /**
     * Stores the accessories and fills the gallery on status 1. Another status or a null result
     * hides the section. If offerProduct is null, the reply is dropped and nothing changes.
     */
    private void onResultCallApiOfferAccessory(ACLApiResult<Accessories> result) {

        if (result.getResult() != null) {
            if (offerProduct != null) {

                if (result.getResult().getStatusCode() == 1) {
                    offerProduct.setAccessories(result.getResult().getAccessories());
                    populateGalleryAccessories(offerProduct.getAccessories());
                } else {
                    layoutAccessories.setVisibility(View.GONE);
                }
            }
        } else {
            layoutAccessories.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the merchant label in upper case in the CGV entry. Without a merchant, the entry and
     * its divider are removed.
     */
    private void populateCGVMerchantView(Offer offer) {

        if (offer != null && offer.getMerchant() != null) {
            cgvMerchant.setText(getString(R.string.label_cgv_merchant, offer.getMerchant().getLabel().toUpperCase()));
        } else {
            cgvMerchant.setOnClickListener(null);
            cgvMerchant.setVisibility(View.GONE);
            layout.findViewById(R.id.divider_cgv).setVisibility(View.GONE);
        }
    }

    /* CALL API METHODS */

    private void onResultCallApiOffer(ACLApiResult<Offer> result) {
        // A null result shows an alert and navigates back, leaving this page.
        if (result.getResult() != null) {
            Offer tmpOffer = result.getResult();
            manageOfferResponse(tmpOffer);
        } else {
            Crouton.show(getActivity(), getResources().getString(R.string.load_offer_ko), Style.ALERT);
            ((BaseFragmentActivity) getActivity()).onBackPressed();
        }
    }

    /**
     * On status 1, the reply is copied into the current object if it has the same reference, so
     * cached parts stay attached. Otherwise the reply becomes the current offer. Status 304 reuses
     * the offer already held, and does nothing if there is none. Each shown offer is added to the
     * offer history.
     */
    private void manageOfferResponse(Offer offer) {
        if (offer.getStatusCode() == 1) {
            if (offerProduct != null && offerProduct.getOffer_reference().equals(offer.getOffer_reference()))
                offerProduct.copy(offer);
            else
                offerProduct = offer;
            populateView(offerProduct);
            OfferHistoryUtils.add(offerProduct);
        } else if (offer.getStatusCode() == 304) {
            if (offerProduct != null) {
                populateView(offerProduct);
                OfferHistoryUtils.add(offerProduct);
            }
        } else {
            Crouton.show(getActivity(), getResources().getString(R.string.load_offer_ko), Style.ALERT,
                    R.id.layout_crouton_offer_fragment);
        }
    }

    /* UI LISTENERS */

    @Click(R.id.text_share)
    void text_share() {
        // Shortening runs off the UI thread, and URLShort shares the offer when the reply arrives.
        new URLShort().execute();
    }

    /**
     * Opens the full description in a dialog, choosing between the long and short descriptions
     * with the same priority as populateDescriptionView.
     */
    @Click(R.id.btn_collapse_desc_offer)
    void btn_collapse_desc_offer() {
        if (offerProduct.getProduct().getLong_description() != null
                && !offerProduct.getProduct().getLong_description().equals("")) {
            ViewUtils.showDescriptionDialog(getActivity(), offerProduct.getProduct().getLong_description());
        } else if (offerProduct.getProduct().getDescription() != null
                && !offerProduct.getProduct().getDescription().equals("")) {
            ViewUtils.showDescriptionDialog(getActivity(), offerProduct.getProduct().getDescription());
        }
    }

    /**
     * If a parent offer is pending and not yet in the cart, the user is first asked to add it.
     * Otherwise, for an offer with several models whose options were not confirmed, the user is
     * asked to confirm. In the other cases the offer is added with the "+1" animation and the
     * options flag is reset for the next add.
     */
    @Click
    protected void btn_add_offer_to_cart() {
        if (previousOffer != null && !checkOfferAlreadyInCart(previousOffer.getOffer_reference())) {
            showDialogAddParent();
        } else {
            if (offerProduct != null && offerProduct.getOffers_different() != null
                    && offerProduct.getOffers_different().size() > 0 && isSeveralModels()) {
                if (!Constants.optionsSelected) {
                    showDialogConfirmOfferCharacteristics(true);
                } else {
                    launchAddOfferToCartAnimation(false);
                    CartUtility.addToCart(getActivity(), callbackCart, callbackCartDetail, offerProduct.getCart_id());
                    XitiHelper.setClick("PRODUCTPAGE::CLICKTO-ADDCART-" + offerProduct.getProduct().getProduct_reference());
                    Constants.optionsSelected = false;
                }
            } else {
                launchAddOfferToCartAnimation(false);
                CartUtility.addToCart(getActivity(), callbackCart, callbackCartDetail, offerProduct.getCart_id());
                XitiHelper.setClick("PRODUCTPAGE::CLICKTO-ADDCART-" + offerProduct.getProduct().getProduct_reference());
                Constants.optionsSelected = false;
            }
        }
    }

    /**
     * Returns true when a cart line's merchant offer id equals the given reference. A missing
     * cart, missing details or missing items count as not in the cart.
     */
    private boolean checkOfferAlreadyInCart(String reference) {
        if (CartUtility.CART == null || CartUtility.CART.getDetails() == null || CartUtility.CART.getDetails().getItems() == null) {
            return false;
        }
        for (CartDetail detail : CartUtility.CART.getDetails().getItems()) {
            if (detail.getMerchant_offer_id().equals(reference))
                return true;
        }
        return false;
    }

    /**
     * Asks whether to add the parent offer too. Yes starts the parent chain with the "+2"
     * animation. No navigates back to the parent offer and forgets it.
     */
    private void showDialogAddParent() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_add_parent_to_cart, null);
        Button btnYes = (Button) v.findViewById(R.id.btn_confirm_add_parent);
        TextView textAddParent = (TextView) v.findViewById(R.id.text_add_parent);

        // The parent title is converted with ViewUtils.toHtml and inserted into the localized
        // question.
        textAddParent.setText(String.format(getString(R.string.text_add_parent), ViewUtils.toHtml(previousOffer.getTitle())));

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows "+2" because the chain adds the parent line and then the current offer's
                // line.
                launchAddOfferToCartAnimation(true);
                CartUtility.addToCart(getActivity(), callbackCartParent, callbackCartDetailParent,
                        previousOffer.getCart_id());
                dialogAddParent.dismiss();

            }
        });

        alert.setView(v);
        dialogAddParent = alert.create();

        Button cancel = (Button) v.findViewById(R.id.btn_cancel_add_parent);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogAddParent.dismiss();
                ((BaseFragmentActivity) getActivity())
                        .loadOfferFragmentFromOfferFragment(previousOffer.getOffer_reference());
                // Clearing it stops later adds from asking about this parent again.
                previousOffer = null;
            }
        });

        dialogAddParent.show();
    }

    /**
     * Only asks the activity to refresh its basket count.
     */
    @Click
    void btn_express_purchase_offer() {
        ((BaseFragmentActivity) getActivity()).updateBasketCountValue();
    }

    /**
     * Opens the comparable merchants list when populateMerchantChoiceView has built the adapter,
     * and tags the page in XitiHelper.
     */
    @Click
    void text_offer_by_merchant() {
        if (merchantsOfferAdapter != null) {
            XitiHelper.setPage("PRODUCT-PAGE::PP-MOREINFO::PP-MI-MERCHANT", offerProduct);
            ViewUtils.showListDialog(getActivity(), R.string.merchant_gallery, merchantsOfferAdapter,
                    merchantsOfferAdapter.getOnItemClickListener(), true);
        }
    }

    /**
     * Same action as a tap on the merchant label, bound to the merchant count text.
     */
    @Click
    void text_nb_merchant_offer() {
        if (merchantsOfferAdapter != null) {
            XitiHelper.setPage("PRODUCT-PAGE::PP-MOREINFO::PP-MI-MERCHANT", offerProduct);
            ViewUtils.showListDialog(getActivity(), R.string.merchant_gallery, merchantsOfferAdapter,
                    merchantsOfferAdapter.getOnItemClickListener(), true);
        }
    }

    /**
     * Opens the reviews, loading them first when they are not cached.
     */
    @Click
    void layout_review() {
        populateReviewsOfferDialog();
    }

    @Click
    void layout_note_details() {
        populateReviewsOfferDialog();
    }

    /**
     * Tags the services page, then opens the services dialog, loading the services first when
     * needed.
     */
    @Click
    void text_offer_cross_sell_service_offer() {
        XitiHelper.setPage("PRODUCT-PAGE::PP-MOREINFO::PP-MI-SERVICES", offerProduct);
        populateService();
    }

    @Click
    void text_characteristics_offer() {
        populateCharacteristicsOffer();
    }

    /**
     * Opens the activity's attribute picker for this offer and marks the options as chosen, so
     * that the next add does not ask for confirmation.
     */
    @Click
    void text_offer_difference_selected() {
        loadAttrsOfferFragment();
        Constants.optionsSelected = true;
    }

    @Click
    void text_cgv_merchant_offer() {
        populateMerchantCGV();
    }

    @Click
    void btn_add_offer_to_wishlist() {
        addOfferToWishlist();
    }

    /**
     * Asks the user to confirm the default options first when there are several models and none
     * were chosen. Otherwise it goes straight to the wishlist flow.
     */
    @Click
    void image_add_to_wishlist() {
        if (offerProduct.getOffers_different() != null && offerProduct.getOffers_different().size() > 0
                && isSeveralModels()) {
            if (!Constants.optionsSelected) {
                showDialogConfirmOfferCharacteristics(false);
            } else {
                addOfferToWishlist();
            }
        } else
            addOfferToWishlist();
    }

    /**
     * Bound through the fragment layout id. It repeats the dialog button's own listener: if the
     * name is not empty, it hides the keyboard, closes the dialog and creates the list 700 ms
     * later.
     */
    @Click
    void btn_create_and_add_wishlist() {

        if (dialogNewWishlist != null && dialogNewWishlist.isShowing()) {
            if (editNameNewWishlist != null && editNameNewWishlist.getText() != null
                    && !editNameNewWishlist.getText().toString().equals("")) {
                final String nameNewWishlist = editNameNewWishlist.getText().toString();

                try {
                    ((BaseFragmentActivity) getActivity()).hideKeyboard();
                } catch (Exception e) {
                    ALog.e(e);
                }

                dialogNewWishlist.dismiss();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createNewWishlist(nameNewWishlist);
                    }
                }, 700);
            }
        }
    }

    /**
     * Closes the list chooser and opens the new-list dialog, but only while the chooser is open.
     */
    @Click
    void btn_create_wishlist() {
        if (dialogAddToWishlist != null && dialogAddToWishlist.isShowing()) {
            dialogAddToWishlist.dismiss();
            showDialogNewWishlist();
        }
    }

    /**
     * Plays the add-to-cart animation on the badge above the other views, and hides the badge when
     * the animation ends. Any exception while starting it is printed and ignored.
     */
    private void launchAddOfferToCartAnimation(boolean withParent) {

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.add_to_cart);
        animation.setZAdjustment(Animation.ZORDER_TOP);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img_anim_cart.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        try {
            if (withParent) {
                img_anim_cart.setText("+2");
            } else
                img_anim_cart.setText("+1");
            img_anim_cart.setVisibility(View.VISIBLE);
            img_anim_cart.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortens the offer's web URL and shares it. The web URL is read and a loading message shown
     * on the UI thread first. The shortening service is called in the background. The reply is
     * handled back on the UI thread.
     */
    private class URLShort extends AsyncTask<String, String, JSONObject> {

        /**
         * Endpoint of the URL-shortening service, passed to UrlShortener with the long URL.
         */
        String address = "https://www.googleapis.com/urlshortener/v1/url";
        String longUrl;

        /**
         * Shows a loading message before shortening the offer URL
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            longUrl = offerProduct.getWeb_url();
            Crouton.show(getActivity(), getString(R.string.url_shorten_loading), Style.INFO);
        }

        /**
         * Requests the short URL of the offer
         * */
        protected JSONObject doInBackground(String... args) {
            UrlShortener jParser = new UrlShortener();

            // Returns the parsed reply, or null, which onPostExecute reports as a failure.
            JSONObject json = jParser.getJSONFromUrl(address, longUrl);

            return json;
        }

        /**
         * Shares the offer with the short URL, or shows an error
         * **/
        protected void onPostExecute(JSONObject json) {

            try {

                if (json != null) {
                    // The short URL is read from the "id" field. A reply without it raises
                    // JSONException, which is logged and reported as a failure, and nothing is shared.
                    String shortUrl = json.getString("id");
                    shareOffer(shortUrl);
                } else
                    Crouton.show(getActivity(), getString(R.string.url_shorten_fail), Style.ALERT);

            } catch (JSONException e) {
                e.printStackTrace();
                Crouton.show(getActivity(), getString(R.string.url_shorten_fail), Style.ALERT);
            }

        }
    }

    /* SHARE */

    private void shareOffer(String url) {
        // Opens the share chooser with plain text made of a shortened title and the URL, then
        // sends a Capptain share event. A title longer than 30 characters is cut to 26 characters
        // plus "...". For example, a 40-character title becomes 29 characters.
        if (offerProduct != null) {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());

            String title = offerProduct.getTitle();
            if (title.length() > 30) {
                title = title.substring(0, 26) + "...";
            }

            String text = getString(R.string.share_offer_body, title, url);

            builder.setType("text/plain").setSubject(getString(R.string.share_subject)).setText(text);

            builder.startChooser();

            Product p = offerProduct.getProduct();
            Bundle extras = new Bundle(7);
            extras.putString("univers", p.getUniverse().getLabel());
            extras.putString("area", p.getArea().getLabel());
            extras.putString("category", p.getCategory().getLabel());
            extras.putString("product", offerProduct.getTitle());
            extras.putString("brand", p.getBrand());
            extras.putString("merchant", offerProduct.getMerchant().getLabel());
            extras.putDouble("price_ttc", offerProduct.getPrice());

            // Sends the same product details as the page-view extras, without price_ht.
            CapptainAgent.getInstance(getActivity()).sendEvent("Partage", extras);
        }
    }

    /* CART AND WISHLIST OPERATION */

    private boolean isSeveralModels() {
        // Only distinct values of each label are counted, as in populateSpinners.
        boolean res = false;
        // Returns true as soon as any attribute label of the first sibling has two or more
        // distinct values across all siblings. This is the same count populateSpinners uses to
        // decide whether to create a spinner.
        if (offerProduct != null && offerProduct.getOffers_different() != null
                && offerProduct.getOffers_different().size() > 0) {
            OtherOffers of = offerProduct.getOffers_different().get(0);
            for (int i = 0; i < of.getAttrs().size(); i++) {
                Attribute at = of.getAttrs().get(i);
                ArrayList<String> objs = new ArrayList<String>();
                int cptDifferentModels = 0;
                for (int j = 0; j < offerProduct.getOffers_different().size(); j++) {
                    List<Attribute> attrs = offerProduct.getOffers_different().get(j).getAttrs();
                    for (int k = 0; k < attrs.size(); k++) {
                        if (at.getLabel().equalsIgnoreCase(attrs.get(k).getLabel())
                                && !objs.contains(attrs.get(k).getValue())) {
                            objs.add(attrs.get(k).getValue());
                            cptDifferentModels++;
                        }
                    }
                }
                if (cptDifferentModels >= 2) {
                    res = true;
                    break;
                }
            }
        }

        return res;
    }

    /**
     * Returns false for an empty name or a name equal to an existing list name, and otherwise the
     * negation of the punctuation check. The comparison is case-sensitive, so a name that differs
     * from an existing one only in case passes.
     */
    private boolean newNameIsValid(String newNameWishlist, Map<String, Wishlist> list) {
        boolean res = false;

        // An empty name is rejected. A name equal to the name of any wishlist of the map is
        // rejected. Otherwise the name is rejected when containsPonctuationCharacherElseMinus
        // returns true.
        if (!newNameWishlist.equals("")) {
            for (Map.Entry<String, Wishlist> entry : list.entrySet()) {
                String current = entry.getValue().getName();
                if (newNameWishlist.equals(current))
                    return false;
            }

            res = !FormValidator.containsPonctuationCharacherElseMinus(newNameWishlist);
        }

        return res;
    }

    /**
     * Sends the validated name with privacy and default both set to "0", using the account token.
     * The reply goes to onResultPostWishlist, which adds the offer to the new list. An invalid
     * name shows an alert and nothing is sent.
     */
    private void createNewWishlist(String nameWishlist) {
        if (newNameIsValid(nameWishlist, Constants.getAccountInstance().getWishlists())) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("name", nameWishlist));
            params.add(new BasicNameValuePair("privacy", "0"));
            params.add(new BasicNameValuePair("default", "0"));

            final String token = Constants.getAccountInstance().getAuthentification().getToken_id();

            Constants.getAccountInstance().network_helper
                    .addWishlist(getActivity(), callbackPostWishlist, token, params, true,
                            getString(R.string.load_create_wishlist));
        } else {
            Crouton.show(getActivity(), getString(R.string.change_wishlist_name_ko), Style.ALERT);
        }
    }

    /* CALLBACK METHODS */

    private void onResultCreateCart(ACLApiResult<Cart> result) {

        // On a successful cart creation, it records the header and the cart id, then repeats
        // addToCart so that the offer line is added to the new cart.
        if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
            CartUtility.setCartHeader(result.getResult().getHeader());
            final String cart_id = Integer.toString(result.getResult().getHeader().getId());
            /*
             * Add the cart_id to the SharedPreferences
             */
            SharedPreferencesUtility.setCartId(getActivity(), cart_id);

            CartUtility.addToCart(getActivity(), callbackCart, callbackCartDetail, offerProduct.getCart_id());

            Bundle appInfo = new Bundle(1);
            appInfo.putBoolean("Panier_vide", false);
            CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfo);

        } else {
            Crouton.show(getActivity(), getResources().getString(R.string.load_add_to_cart_ko), Style.ALERT,
                    R.id.layout_crouton_offer_fragment);
        }
    }

    /**
     * On status 1 with selected services, it reloads the cart, and callbackCartGet then adds the
     * services. Without services, it confirms, refreshes the basket count and opens a pending
     * parent that is still not in the cart. A 403, or any failure other than 500, resets the local
     * cart and retries once. A second failure, or a 500, shows an alert. For example: a 403, then
     * a retry that fails with 403 again, ends with the alert.
     */
    private void onResultAddOfferToCart(ACLApiResult<CartDetail> result) {
        if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
            if (crossServices != null && crossServices.size() > 0) {

                ServiceItem item = crossServices.get(0);
                loadCart();

            } else {
                addToCartAlreadyFailedOnce = false;
                Crouton.show(getActivity(), getResources().getString(R.string.load_add_to_cart_ok), Style.CONFIRM);
                ((BaseFragmentActivity) getActivity()).updateBasketCountValue();
                // The parent is opened only if the chain did not already put it in the cart.
                if (previousOffer != null) {
                    if (!checkOfferAlreadyInCart(previousOffer.getOffer_reference())) {
                        ((BaseFragmentActivity) getActivity()).loadOfferFragmentFromOfferFragment(previousOffer
                                .getOffer_reference());
                        previousOffer = null;
                    }
                }
            }
        } else if (addToCartAlreadyFailedOnce == false && result.getResult() != null
                && result.getResult().getStatusCode() == 403) {

            // A 403 resets the local cart and sends the add again, once, like the retry below.
            addToCartAlreadyFailedOnce = true;
            // The reset lets the retried add start from a new cart.
            CartUtility.reset(getActivity());
            CartUtility.addToCart(getActivity(), callbackCart, callbackCartDetail, offerProduct.getCart_id());

        } else if (addToCartAlreadyFailedOnce == false
                && (result.getResult() == null || result.getResult().getStatusCode() != 500)) {
            // retry once with a fresh cart
            addToCartAlreadyFailedOnce = true;
            CartUtility.reset(getActivity());
            CartUtility.addToCart(getActivity(), callbackCart, callbackCartDetail, offerProduct.getCart_id());

        } else {
            // Resetting the flag allows the next user action one retry again.
            addToCartAlreadyFailedOnce = false;
            Crouton.show(getActivity(), getResources().getString(R.string.load_add_to_cart_ko), Style.ALERT);
        }
    }

    /**
     * On success, removes the service that was added and adds the next one. When none remain, it
     * opens the cart screen and refreshes the count. A failure shows an alert and stops the chain,
     * leaving the remaining services in crossServices.
     */
    private void onResultAddServicesToCart(AddServiceCallback callback, ACLApiResult<CartDetail> result) {
        ServiceItem service = callback.service;
        if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
            if (crossServices != null && crossServices.size() > 0) {
                CartDetails cd = CartUtility.CART.getDetails();
                List<CartDetail> items = cd.getItems();
                crossServices.remove(service);
                if (crossServices.size() > 0) {
                    addNextServiceInCart();
                } else {
                    ((BaseFragmentActivity) getActivity()).loadCartFragment();
                    ((BaseFragmentActivity) getActivity()).updateBasketCountValue();
                }
            } else {
                ((BaseFragmentActivity) getActivity()).loadCartFragment();
                ((BaseFragmentActivity) getActivity()).updateBasketCountValue();
            }
        } else {
            Crouton.show(getActivity(), getResources().getString(R.string.load_add_to_cart_ko), Style.ALERT,
                    R.id.layout_crouton_offer_fragment);
        }
    }

    /**
     * On status 1, it stores the new list in the account's map, creating the map if needed, and
     * refreshes the drawer. It then posts the request that adds the current offer to the new list.
     */
    private void onResultPostWishlist(ACLApiResult<Wishlist> result) {

        if (result.getResult() != null) {
            final Wishlist w = result.getResult();

            if (w.getStatusCode() == 1) {
                if (Constants.getAccountInstance().getWishlists() == null)
                    Constants.getAccountInstance().setWishlists(new HashMap<String, Wishlist>());
                Constants.getAccountInstance().getWishlists().put(w.getWishlist_id(), w);

                final String token = Constants.getAccountInstance().getAuthentification().getToken_id();
                ((BaseFragmentActivity) getActivity()).setAccountDrawerItems();

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        callWishlistItemPost(token, w.getWishlist_id(), offerProduct.getOffer_reference());
                    }
                });
            } else {
                Crouton.show(getActivity(), getResources().getString(R.string.new_wish_on_offer_ko), Style.ALERT);
            }
        } else {
            Crouton.show(getActivity(), getResources().getString(R.string.new_wish_on_offer_ko), Style.ALERT);
        }
    }

    /**
     * Success is status 200 here, while most other replies in this class use 1. On success, it
     * sends a wishlist event and sets the Produit_envie app info flag.
     */
    private void onResultPostWishlistItem(ACLApiResult<Integer> result) {
        if (result.getResult() != null) {
            Integer statusCode = result.getResult();

            if (statusCode == 200) {
                Crouton.show(getActivity(), getResources().getString(R.string.add_wish_on_offer_ok), Style.CONFIRM);

                Product p = offerProduct.getProduct();
                Bundle extras = new Bundle(5);
                extras.putString("product", offerProduct.getTitle());
                extras.putString("area", p.getArea().getLabel());
                extras.putString("category", p.getCategory().getLabel());
                extras.putString("univers", p.getUniverse().getLabel());
                extras.putDouble("price_list", offerProduct.getPrice());
                CapptainAgent.getInstance(getActivity()).sendEvent("Liste_envie", extras);

                Bundle appInfoIsWishList = new Bundle(1);
                appInfoIsWishList.putBoolean("Produit_envie", true);
                CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfoIsWishList);

            } else {
                Crouton.show(getActivity(), getResources().getString(R.string.add_wish_on_offer_ko), Style.ALERT);
            }
        } else {
            Crouton.show(getActivity(), getResources().getString(R.string.add_wish_on_offer_ko), Style.ALERT);
        }
    }

    /**
     * Sends the list id and the item reference, with a progress message.
     */
    private void callWishlistItemPost(String token, String wishlist_id, String offer_reference) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("list_id", wishlist_id));
        params.add(new BasicNameValuePair("item_ref", offer_reference));

        Constants.getAccountInstance().network_helper
                .addWishlistItem(getActivity(), callbackPostWishlistItem, token, offer_reference, params, true,
                        getString(R.string.load_add_to_wishlist));
    }

    /**
     * Stores the fetched lists on the account. It then opens the chooser if there is at least one
     * list, or the new-list dialog if there is none.
     */
    private void onResultApiGetWishlists(ACLApiResult<AccountWishlist> result) {
        if (result.getResult() != null) {
            AccountWishlist accWishlist = result.getResult();

            if (accWishlist.getStatusCode() == 1) {
                Constants.getAccountInstance().setWishlists(result.getResult().getLists());
                if (Constants.getAccountInstance().getWishlists().size() > 0) {
                    showDialogAddToWishlist();
                } else {
                    showDialogNewWishlist();
                }
            } else {
                Crouton.show(getActivity(), getResources().getString(R.string.load_wish_on_offer_ko), Style.ALERT,
                        R.id.layout_crouton_offer_fragment);
            }
        } else {
            Crouton.show(getActivity(), getResources().getString(R.string.load_wish_on_offer_ko), Style.ALERT,
                    R.id.layout_crouton_offer_fragment);
        }
    }

    /**
     * A user who is not signed in is sent to identification instead, and the offer is not added.
     */
    private void addOfferToWishlist() {
        BaseFragmentActivity bfa = (BaseFragmentActivity) getActivity();
        if (bfa.isUserConnected()) {
            addOfferToWishlistAux();
        } else {
            bfa.openIdentification(0, false);
        }
    }

    /**
     * Fetches the lists once. After that the account's cached map is used, and an empty map goes
     * straight to creating a list.
     */
    private void addOfferToWishlistAux() {
        if (Constants.getAccountInstance().getWishlists() != null) {
            if (Constants.getAccountInstance().getWishlists().size() > 0) {
                showDialogAddToWishlist();
            } else {
                showDialogNewWishlist();
            }
        } else {
            callWishlistGetApi();
        }
    }

    private void callWishlistGetApi() {

        String token = Constants.getAccountInstance().getAuthentification().getToken_id();
        Constants.getAccountInstance().network_helper
                .getWishlists(getActivity(), callbackWishlistGetList, token, true, "Chargement des listes d'envies...");
    }

    /* NEW WISHLIST */

    private void showDialogAddToWishlist() {
        // Builds the chooser from a sorted copy of the account's lists, using Wishlist's natural
        // order. A tapped row is handled by onItemClickListenerAddToWishlist. The create button
        // closes the chooser and opens the new-list dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_add_to_wishlist, null);
        listWishlistName = (ListView) v.findViewById(R.id.listview_wishlist_names);
        btnNewWishlist = (Button) v.findViewById(R.id.btn_create_wishlist);

        btnNewWishlist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogAddToWishlist.dismiss();
                showDialogNewWishlist();

            }
        });

        ArrayList<Wishlist> wishlists = new ArrayList<Wishlist>();

        for (Map.Entry<String, Wishlist> entry : Constants.getAccountInstance().getWishlists().entrySet()) {
            wishlists.add(entry.getValue());
        }

        Collections.sort(wishlists);
        adapterWishlistName = new WishlistNameAdapter(getActivity(), wishlists, 1);
        listWishlistName.setAdapter(adapterWishlistName);

        listWishlistName.setOnItemClickListener(onItemClickListenerAddToWishlist);

        alert.setView(v);
        dialogAddToWishlist = alert.create();

        Button cancel = (Button) v.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogAddToWishlist.dismiss();
            }
        });

        dialogAddToWishlist.show();
    }

    private void showDialogNewWishlist() {
        // Builds the new-list dialog. Its create button ignores an empty name. Otherwise it hides
        // the keyboard, closes the dialog and calls createNewWishlist 700 ms later.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_new_wishlist, null);
        editNameNewWishlist = (EditText) v.findViewById(R.id.edt_new_wishlist);
        btnCreateWishlistAndAddOffer = (Button) v.findViewById(R.id.btn_create_and_add_wishlist);

        btnCreateWishlistAndAddOffer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogNewWishlist != null && dialogNewWishlist.isShowing()) {
                    if (editNameNewWishlist != null && editNameNewWishlist.getText() != null
                            && !editNameNewWishlist.getText().toString().equals("")) {
                        final String nameNewWishlist = editNameNewWishlist.getText().toString();
                        try {
                            ((BaseFragmentActivity) getActivity()).hideKeyboard();
                        } catch (Exception e) {
                            ALog.e(e);
                        }
                        dialogNewWishlist.dismiss();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                createNewWishlist(nameNewWishlist);
                            }
                        }, 700);
                    }
                }
            }
        });

        alert.setView(v);
        dialogNewWishlist = alert.create();

        Button cancel = (Button) v.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogNewWishlist.dismiss();

            }
        });

        dialogNewWishlist.show();
    }

    /* CONFIRM OFFER OPTIONS */

    private void showDialogConfirmOfferCharacteristics(boolean toCart) {

        // Lists the attribute labels and values of the first entry of the sibling list as the
        // default options, one line each. Confirming adds to the cart or to the wishlist,
        // depending on toCart.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_confirm_offer_characteristics, null);
        Button btnConfirmCharacteristics = (Button) v.findViewById(R.id.btn_confirm_characteristics);
        TextView txtOptionsList = (TextView) v.findViewById(R.id.txt_options_list);
        String defaultOptions = "";
        for (int i = 0; i < offerProduct.getOffers_different().get(0).getAttrs().size(); i++) {
            defaultOptions += offerProduct.getOffers_different().get(0).getAttrs().get(i).getLabel() + " : "
                    + offerProduct.getOffers_different().get(0).getAttrs().get(i).getValue();
            // A newline is added between lines but not after the last one.
            if (i != offerProduct.getOffers_different().get(0).getAttrs().size() - 1)
                defaultOptions += "\n";
        }
        txtOptionsList.setText(defaultOptions);

        btnConfirmCharacteristics.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogConfirmOfferCharacteristics != null && dialogConfirmOfferCharacteristics.isShowing()) {
                    try {
                        ((BaseFragmentActivity) getActivity()).hideKeyboard();
                    } catch (Exception e) {
                        ALog.e(e);
                    }
                    dialogConfirmOfferCharacteristics.dismiss();
                    if (toCart) {
                        launchAddOfferToCartAnimation(false);
                        CartUtility.addToCart(getActivity(), callbackCart, callbackCartDetail,
                                offerProduct.getCart_id());
                        XitiHelper.setClick("PRODUCTPAGE::CLICKTO-ADDCART-" + offerProduct.getProduct().getProduct_reference());
                    } else {
                        addOfferToWishlist();
                    }
                    // Reset so that the next add asks again unless options are chosen in between.
                    Constants.optionsSelected = false;

                }

            }
        });

        alert.setView(v);
        dialogConfirmOfferCharacteristics = alert.create();

        Button cancel = (Button) v.findViewById(R.id.btn_cancel_characteristics);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogConfirmOfferCharacteristics.dismiss();
            }
        });

        dialogConfirmOfferCharacteristics.show();
    }

    /* OFFER CROSS SELLS */

    private void populateMerchantCGV() {
        // Shows cached CGV at once. Otherwise it requests them for the merchant id. While a
        // request is running, further taps do nothing.
        if (offerProduct != null && !cgvAlreadyLoaded) {
            if (offerProduct.getCgv() == null) {
                // cgvAlreadyLoaded blocks further requests until this one has answered.
                cgvAlreadyLoaded = true;
                callMerchantCGVApi(offerProduct.getMerchant().getMerchant_id(), true, "Chargement des CGV marchand en cours...");
            }
            else {
                ViewUtils.showMerchantCGVDialog(getActivity(), offerProduct.getCgv());
            }
        }
    }

    /**
     * Shows the characteristics dialog when they are cached and not empty. Otherwise it requests
     * them, and the reply opens the dialog.
     */
    private void populateCharacteristicsOffer() {
        if (offerProduct != null) {
            if (offerProduct.getCharacteristics() != null && offerProduct.getCharacteristics().size() > 0) {
                showCharacteriscticsOfferDialog();
            } else {
                callOfferCharacteristicApi(offerProduct.getOffer_reference(), true, getString(R.string.loading));
            }
        }
    }

    /**
     * Shows the cached reviews. An empty or null list triggers a request, and its reply opens the
     * dialog.
     */
    private void populateReviewsOfferDialog() {
        if (offerProduct != null) {
            if (offerProduct.getReviews() != null && offerProduct.getReviews().size() > 0) {
                showOfferReviewsDialog();
            } else {
                callOfferReviewApi(offerProduct.getOffer_reference(), true, "Chargement des avis en cours...");
            }
        }
    }

    /**
     * Opens the services dialog when services are cached. Otherwise it requests them with the
     * reference read in init.
     */
    private void populateService() {
        if (offerProduct != null) {
            if (offerProduct.getServices() != null && offerProduct.getServices().getServices() != null
                    && offerProduct.getServices().getServices().size() > 0) {

                showOfferCrossServiceDialog();

            } else {
                callOfferServiceApi(offerReference, true, "Chargement en cours...");
            }
        }
    }

    private void callOfferReviewApi(String offer_reference, boolean progressEnabled, String loadingText) {
        if (offerProduct != null)
            offerProduct.network_helper.getReviews(getActivity(), callbackOfferReviewApi, offer_reference,
                    progressEnabled, loadingText);
    }

    /**
     * The offer_reference parameter is not sent; the request uses the offer's cart id instead.
     */
    private void callOfferServiceApi(String offer_reference, boolean progressEnabled, String loadingText) {
        if (offerProduct != null)
            offerProduct.network_helper.getServices(getActivity(), callbackOfferServiceApi,
                    offerProduct.getCart_id(), progressEnabled, loadingText);
    }

    private void callOfferCharacteristicApi(String offer_reference, boolean progressEnabled, String loadingText) {
        if (offerProduct != null)
            offerProduct.network_helper.getCharacteristic(getActivity(), callbackOfferCharacteristicsApi,
                    offer_reference, progressEnabled, loadingText);
    }

    private void callOfferCharacteristicExtendedApi(String offer_reference, boolean progressEnabled, String loadingText) {
        if (offerProduct != null)
            offerProduct.network_helper.getCharacteristicExtended(getActivity(),
                    callbackOfferCharacteristicsExtendedApi, offer_reference, progressEnabled, loadingText);
    }

    private void callMerchantCGVApi(String idMerchant, boolean progressEnabled, String loadingText) {
        offerProduct.network_helper.getMerchantCGV(getActivity(), callbackMerchantCGVApi, idMerchant, progressEnabled, loadingText);
    }

    /**
     * Always clears the guard first, so that a failed reply allows another tap. Only status 1
     * caches and shows the CGV.
     */
    private void onResultMerchantCGV(ACLApiResult<MerchantCGV> result) {
        cgvAlreadyLoaded = false;
        if (result.getResult() != null) {
            MerchantCGV cgv = result.getResult();
            if (cgv.getStatusCode() == 1) {
                offerProduct.setCgv(cgv);
                ViewUtils.showMerchantCGVDialog(getActivity(), offerProduct.getCgv());
            }
            else Crouton.show(getActivity(), getString(R.string.load_cgv_merchant_ko), Style.ALERT);
        }
        else Crouton.show(getActivity(), getString(R.string.load_cgv_merchant_ko), Style.ALERT);
    }

    /**
     * On status 1, it removes the status entry so that it does not appear as a characteristic,
     * then stores the map. If the offer also has extended characteristics, they are requested
     * before the dialog opens. Otherwise the dialog opens at once.
     */
    private void onResultOfferCharacteristics(ACLApiResult<HashMap<String, String>> result) {
        if (result.getResult() != null) {
            HashMap<String, String> map = result.getResult();
            if (map.containsKey("status_code") && map.get("status_code").equals("1")) {

                map.remove("status_code");
                offerProduct.setCharacteristics(map);

                if (offerProduct.has_characteristics_extended()) {
                    callOfferCharacteristicExtendedApi(offerProduct.getOffer_reference(), true,
                            getString(R.string.loading));

                } else {
                    showCharacteriscticsOfferDialog();
                }

            } else {
                Crouton.show(getActivity(), getString(R.string.offer_characteristics_load_ko), Style.ALERT);
            }
        } else
            Crouton.show(getActivity(), getString(R.string.offer_characteristics_load_ko), Style.ALERT);
    }

    /**
     * Same handling as the base reply. The extended map is stored and then the dialog opens with
     * both maps.
     */
    private void onResultOfferCharacteristicsExtended(ACLApiResult<HashMap<String, String>> result) {
        if (result.getResult() != null) {
            HashMap<String, String> map = result.getResult();
            if (map.containsKey("status_code") && map.get("status_code").equals("1")) {

                map.remove("status_code");

                offerProduct.setCharacteristics_extended(map);
                showCharacteriscticsOfferDialog();

            } else {
                Crouton.show(getActivity(), getString(R.string.offer_characteristics_load_ko), Style.ALERT);
            }
        } else
            Crouton.show(getActivity(), getString(R.string.offer_characteristics_load_ko), Style.ALERT);
    }

    /**
     * Caches the reviews and opens the dialog on status 1. Other statuses and null results show an
     * alert.
     */
    private void onResultOfferReviews(ACLApiResult<Reviews> result) {
        if (result.getResult() != null) {
            Reviews r = result.getResult();

            if (r.getStatusCode() == 1) {
                offerProduct.setReviews(r.getReviews());
                showOfferReviewsDialog();
            } else {
                Crouton.show(getActivity(), getString(R.string.offer_avis_load_ko), Style.ALERT);
            }
        } else
            Crouton.show(getActivity(), getString(R.string.offer_avis_load_ko), Style.ALERT);
    }

    /**
     * Caches the services and opens ServiceFragment on status 1. Other statuses and null results
     * show an alert.
     */
    private void onResultOfferService(ACLApiResult<Service> result) {
        if (result.getResult() != null) {
            Service service = result.getResult();
            if (service.getStatusCode() == 1) {
                offerProduct.setServices(service);
                showOfferCrossServiceDialog();
            } else {
                Crouton.show(getActivity(), getString(R.string.offer_services_load_ko), Style.ALERT);
            }
        } else
            Crouton.show(getActivity(), getString(R.string.offer_services_load_ko), Style.ALERT);
    }

    /* SHOW DIALOGS */

    private void showCharacteriscticsOfferDialog() {
        // Shows the formatted characteristics in a list dialog using the cached adapter.
        ViewUtils.showListDialog(getActivity(), R.string.characteristics_offer, getCharacteristicsAdapter(),
                onItemClickListener);
    }

    private void showOfferReviewsDialog() {
        // The title is the localized review count followed by the overall rating out of 5 on a new
        // line.
        String title = getResources().getString(R.string.label_review_count, offerProduct.getReview_count());
        title += "\n Note globale: " + offerProduct.getRating() + "/5";
        ViewUtils.showListDialog(getActivity(), title, getReviewsAdapter(offerProduct.getReviews()),
                onItemClickListener);
    }

    /**
     * Inner dialog that lists the offer's services with multiple choice. Closing it stores the
     * checked services in crossServices, which the next successful add to the cart uses. A touch
     * outside does not cancel it.
     */
    @SuppressLint("ValidFragment")
    class ServiceFragment extends DialogFragment {

        private ListView	listView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_text_list, null);
            TextView titleView = (TextView) layout.findViewById(R.id.title);
            titleView.setText(R.string.services_offer);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            this.listView = (ListView) layout.findViewById(android.R.id.list);
            // Reads the services from offerProduct, so it needs them to be cached first.
            // populateService and onResultOfferService open it only after that.
            this.listView.setAdapter(getCrossSellServiceAdapter(offerProduct.getServices().getServices()));
            this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button bt = (Button) layout.findViewById(R.id.btn_close);
            bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Goes through every row and keeps those whose checked flag is true. The
                    // capacity hint is the count of checked rows.
                    final SparseBooleanArray checked = listView.getCheckedItemPositions();
                    final List<ServiceItem> services = new ArrayList<ServiceItem>(listView.getCheckedItemCount());
                    for (int i = 0; i < listView.getCount(); i++) {
                        if (checked.get(i)) {
                            services.add((ServiceItem) listView.getAdapter().getItem(i));
                        }
                    }
                    // The previous selection is replaced, not merged.
                    crossServices = services;
                    dismiss();
                }
            });
            return layout;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The style is set before super.onCreateDialog so that the dialog is built without a
            // title.
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            Dialog d = super.onCreateDialog(savedInstanceState);
            d.setCanceledOnTouchOutside(false);
            return d;
        }
    }

    private void showOfferCrossServiceDialog() {
        ServiceFragment sf = new ServiceFragment();
        sf.show(getFragmentManager(), "SERVICE_DIALOG");
    }

    /* ADAPTERS */

    private BaseAdapter getCrossSellServiceAdapter(List<ServiceItem> services) {
        // Reuses one adapter, giving it new data on later calls.
        if (crossSellServicesAdapter == null) {
            crossSellServicesAdapter = new OfferCrossSellServiceAdapter(getActivity(), services);
        } else crossSellServicesAdapter.setData(getActivity(), services);
        return crossSellServicesAdapter;
    }

    private BaseAdapter getReviewsAdapter(List<Review> reviews) {
        if (reviewsAdatper == null) {
            reviewsAdatper = new ReviewsOfferAdapter(getActivity(), reviews);
        } else
            reviewsAdatper.setData(getActivity(), reviews);
        return reviewsAdatper;
    }

    /**
     * Built only once. The list is formatted from offerProduct on the first call, and an empty
     * list is used when there is nothing to format.
     */
    private ArrayAdapter<CharSequence> getCharacteristicsAdapter() {
        if (characteristicsAdapter == null) {
            characteriscticsList = getCharacteristicsOfferFormated(offerProduct);
            if (characteriscticsList == null)
                characteriscticsList = new ArrayList<CharSequence>();

            characteristicsAdapter = new ArrayAdapter<CharSequence>(getActivity(),
                    R.layout.item_view_text_characteristic_offer, characteriscticsList) {
                @Override
                public CharSequence getItem(int position) {
                    // Each stored line is HTML, so the bold name is rendered when the row is
                    // displayed.
                    return Html.fromHtml((String) characteriscticsList.get(position));
                }
            };
        }
        return characteristicsAdapter;
    }

    /* MANAGE DATA */

    public void updateFragment() {
        // Reruns the full setup with the same arguments.
        init();
    }

    /**
     * Turns the base characteristics, then the extended ones, into display lines. Names and values
     * that hold "_;_" are split into several parts before pairing. Returns null when the base map
     * is missing or empty, even if extended data exists. The order follows HashMap iteration, so
     * it is not fixed.
     */
    private List<CharSequence> getCharacteristicsOfferFormated(Offer offer) {
        List<CharSequence> list;
        if (offer != null && offer.getCharacteristics() != null && offer.getCharacteristics().size() > 0) {
            HashMap<String, String> map = offer.getCharacteristics();
            HashMap<String, String> extended_map = null;

            if (offer.has_characteristics_extended()) {
                extended_map = offer.getCharacteristics_extended();
            }

            list = new ArrayList<CharSequence>();

            // names and values may hold several entries separated by "_;_"
            for (String nameCharact : map.keySet()) {

                String[] nameCharactSplitted;
                String[] valueCharactSplitted;

                if (nameCharact.contains("_;_")) {
                    nameCharactSplitted = nameCharact.split("_;_");
                } else {
                    nameCharactSplitted = new String[] {nameCharact};
                }
                if (map.get(nameCharact).contains("_;_")) {
                    valueCharactSplitted = map.get(nameCharact).split("_;_");
                } else {
                    valueCharactSplitted = new String[] {map.get(nameCharact)};
                }

                concatNameValuePairCharacteristicOffer(list, nameCharactSplitted, valueCharactSplitted);
            }

            if (extended_map != null && !extended_map.isEmpty()) {
                for (String nameCharact : extended_map.keySet()) {

                    String[] nameCharactSplitted;
                    String[] valueCharactSplitted;

                    if (nameCharact.contains("_;_")) {
                        nameCharactSplitted = nameCharact.split("_;_");
                    } else {
                        nameCharactSplitted = new String[] {nameCharact};
                    }

                    if (extended_map.get(nameCharact).contains("_;_")) {
                        valueCharactSplitted = extended_map.get(nameCharact).split("_;_");
                    } else {
                        valueCharactSplitted = new String[] {extended_map.get(nameCharact)};
                    }

                    concatNameValuePairCharacteristicOffer(list, nameCharactSplitted, valueCharactSplitted);
                }
            }

        } else
            list = null;

        return list;
    }

    /**
     * Pairs names with values. With equal counts, each pair gives one line. With one name and
     * several values, the values are joined with newlines under that name. With several names and
     * more values, the values left over become "- value" lines. With more names than values, only
     * as many pairs as there are values are written. For example, names [Size] and values [S, M]
     * give "- <b>Size</b> : S\nM\n".
     */
    private void concatNameValuePairCharacteristicOffer(List<CharSequence> list, String[] nameCharactSplitted,
            String[] valueCharactSplitted) {
        if (nameCharactSplitted != null && valueCharactSplitted != null) {
            if (nameCharactSplitted.length == valueCharactSplitted.length) {

                for (int i = 0; i < nameCharactSplitted.length; i++) {

                    list.add(String.format(TEXT_CHARACTERISTICS, nameCharactSplitted[i], valueCharactSplitted[i]));
                }
            } else if (nameCharactSplitted.length < valueCharactSplitted.length) {

                if (nameCharactSplitted.length == 1) {
                    String concatValueCharactSplitted = "";

                    for (String valueCharact : valueCharactSplitted)
                        concatValueCharactSplitted += valueCharact + "\n";

                    list.add(String.format(TEXT_CHARACTERISTICS, nameCharactSplitted[0], concatValueCharactSplitted));
                } else {
                    for (int i = 0; i < nameCharactSplitted.length; i++) {
                        list.add(String.format(TEXT_CHARACTERISTICS, nameCharactSplitted[i], valueCharactSplitted[i]));
                    }

                    for (int j = nameCharactSplitted.length; j < valueCharactSplitted.length; j++) {
                        list.add("- " + valueCharactSplitted[j]);
                    }
                }
            } else {
                for (int i = 0; i < valueCharactSplitted.length; i++)
                    list.add(String.format(TEXT_CHARACTERISTICS, nameCharactSplitted[i], valueCharactSplitted[i]));
            }
        } else if (nameCharactSplitted == null && valueCharactSplitted != null) {
            for (String str : valueCharactSplitted)
                list.add("- " + str);
        }
    }

    /**
     * Switches from collapsed (4 lines) to expanded and back. The initial value 0 is treated as
     * expanded, so the first call collapses.
     */
    private void changeMaxLineDescriptionOffer() {
        if (currentMaxLineDescriptionOffer == MAX_LINE_DESCRIPTION_COLLAPSED)
            currentMaxLineDescriptionOffer = MAX_LINE_DESCRIPTION_NOT_COLLAPSED;
        else if (currentMaxLineDescriptionOffer == MAX_LINE_DESCRIPTION_NOT_COLLAPSED)
            currentMaxLineDescriptionOffer = MAX_LINE_DESCRIPTION_COLLAPSED;
        else
            currentMaxLineDescriptionOffer = MAX_LINE_DESCRIPTION_COLLAPSED;
        contentDescription.setMaxLines(currentMaxLineDescriptionOffer);
    }

    /**
     * Opens the activity's attribute picker only when the host is a BaseFragmentActivity.
     */
    private void loadAttrsOfferFragment() {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).loadAttrsOfferFragment(offerProduct);
        }
    }

    /* Services for cart */

    private void loadCart() {
        // Fetches the cart so that the new offer line can be found before attaching services. The
        // reply goes to callbackCartGet.
        CartUtility.loadCart(getActivity(), callbackCartGet, false, true);
    }

    /**
     * On status 1, it replaces the local cart and stores its id, but only when the cart header is
     * not locked. It then starts adding the pending services. A failed load shows an alert.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>	callbackCartGet = CheckFragmentACLCallback.protectCallback(this,
            new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {

                @Override
                public void onResult(ACLApiResult<Cart> result) {
                    if (result.getResult() != null && result.getResult().getStatusCode() == 1) {

                        if (!result.getResult().getHeader().isLocked()) {
                            CartUtility.setCart(result.getResult());
                            SharedPreferencesUtility.setCartId(getActivity(),
                                    Integer.toString(CartUtility.CART.getHeader().getId()));
                        }

                        if (crossServices != null && crossServices.size() > 0) {
                            addNextServiceInCart();
                        }

                    } else {
                        Crouton.show(getActivity(), getString(R.string.load_cart_ko), Style.ALERT,
                                R.id.layout_crouton_offer_fragment);
                    }
                }

                @Override
                public void onError() {}
            });

    /**
     * Finds the cart line whose offer id matches the current offer's cart id. For example, cart id
     * "987" matches a line with offer id 987, and that line's own id becomes offerId. If no line
     * matches, offerId stays null. It then adds the first pending service to that line, and
     * AddServiceCallback carries the service so the reply can remove it.
     */
    private void addNextServiceInCart() {
        CartDetails cd = CartUtility.CART.getDetails();
        List<CartDetail> items = cd.getItems();
        String offerId = null;
        // find the cart line of the current offer to attach the service to it
        for (CartDetail item : items) {
            if (this.offerProduct.getCart_id().equals(Integer.toString(item.getOffer_id()))) {
                offerId = Integer.toString(item.getId());
                break;
            }
        }

        if (crossServices.size() > 0) {
            ServiceItem otherService = crossServices.get(0);
            CartUtility.addServiceToCart(getActivity(), callbackCart, CheckFragmentACLCallback.protectCallback(this,
                    new AddServiceCallback(otherService, offerId)), Long.toString(otherService.getService_id()),
                    offerId);
        }

    }

    /**
     * Carries the service being added and its cart line id. onResultAddServicesToCart then removes
     * that exact service from crossServices before adding the next.
     */
    class AddServiceCallback implements ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>> {

        ServiceItem	service;
        String		offerId;

        public AddServiceCallback(ServiceItem service, String offerId) {
            this.service = service;
            this.offerId = offerId;
        }

        @Override
        public void onResult(ACLApiResult<CartDetail> result) {
            onResultAddServicesToCart(this, result);
        }

        @Override
        public void onError() {}

    }

    /**
     * Clears the static accessory-pager flag, so that the next init keeps previousOffer only when
     * coming from another offer fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        GalleryAccessoryOfferAdapter.fromAccessoryViewPager = false;
    }
}
