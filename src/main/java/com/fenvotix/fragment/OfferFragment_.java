/*
 * Adds view binding and click wiring to OfferFragment: it inflates the offer screen, looks up its
 * widgets into the superclass's fields, and forwards their clicks to superclass handler methods.
 * The order matters. onCreate swaps this instance's notifier in as the current one, so init_ can
 * register the fragment as a view-changed listener, and then puts the previous notifier back.
 * onCreateView keeps the root view in contentView_, which findViewById searches. onViewCreated
 * fires the notifier, which runs onViewChanged to bind fields, attach listeners and finally call
 * init(). The nested builder creates instances that carry an argument bundle.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotix.R;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfferFragment_
    extends OfferFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view of the fragment, set in onCreateView and cleared in onDestroyView; findViewById
     * searches only this view, so lookups work only between those two calls.
     */
    private View contentView_;
    /**
     * Per-instance notifier that collects the listeners registered while onCreate has it
     * installed, and notifies them once onViewCreated runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier the current one and returns whichever was current
        // before, so the registration done in init_ attaches to this fragment's notifier and not
        // to another component's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs while the swap is still in place, so any listener the superclass
        // registers during onCreate also lands on this fragment's notifier.
        super.onCreate(savedInstanceState);
        // Putting the earlier notifier back ends the swap, so later registrations by other
        // components do not reach this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup returns
        // null; the null checks in onViewChanged then skip listener setup.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass takes precedence. Only when it returns null is
        // screen_offer_fragment inflated, with attachToRoot false so the container is used for
        // layout parameters only.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_offer_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView so that findViewById returns null from here on,
        // instead of searching a view that is being torn down.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this fragment with whatever notifier is current; called only from onCreate,
        // where that is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the superclass's own view setup is finished before
        // notifyViewChanged calls onViewChanged on the registered listener (this fragment).
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments; each call returns a new builder with
     * its own argument bundle.
     */
    public static OfferFragment_.FragmentBuilder_ builder() {
        return new OfferFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is bound by casting the result of findViewById. An id missing from the layout
        // leaves the field null, while a widget whose type differs from the cast throws
        // ClassCastException while the view is being set up.
        brandProduct = ((TextView) hasViews.findViewById(R.id.text_brand_offer_product));
        newPrice = ((TextView) hasViews.findViewById(R.id.text_new_price_offer));
        addToWishlist = ((Button) hasViews.findViewById(R.id.btn_add_offer_to_wishlist));
        layout_image_details = ((RelativeLayout) hasViews.findViewById(R.id.layout_image_details));
        ribbonTypeOffer = ((ImageView) hasViews.findViewById(R.id.image_ribbon_offer_type));
        servicesOffer = ((TextView) hasViews.findViewById(R.id.text_offer_cross_sell_service_offer));
        imageOfferType = ((ImageView) hasViews.findViewById(R.id.image_offer_type));
        oldPriceCents = ((TextView) hasViews.findViewById(R.id.text_old_price_offer_cents));
        layoutDescription = ((LinearLayout) hasViews.findViewById(R.id.layout_description_offer));
        offerDifferenceSelected = ((TextView) hasViews.findViewById(R.id.text_offer_difference_selected));
        layoutShipment = ((LinearLayout) hasViews.findViewById(R.id.layout_shipment_offer));
        share = ((TextView) hasViews.findViewById(R.id.text_share));
        inStock = ((TextView) hasViews.findViewById(R.id.text_in_stock));
        offer_details_right_column = ((LinearLayout) hasViews.findViewById(R.id.offer_details_right_column));
        offerDifference = ((TextView) hasViews.findViewById(R.id.text_offer_difference));
        cgvMerchant = ((TextView) hasViews.findViewById(R.id.text_cgv_merchant_offer));
        listWishlistName = ((ListView) hasViews.findViewById(R.id.listview_wishlist_names));
        collapseDescription = ((TextView) hasViews.findViewById(R.id.btn_collapse_desc_offer));
        layout_offer_difference = ((LinearLayout) hasViews.findViewById(R.id.layout_offer_difference));
        circlePageIndicator = ((CirclePageIndicator) hasViews.findViewById(R.id.circle_pager_indicator_image_offer_product));
        // Divider views are stored as plain View with no cast, so any widget type under these ids
        // is accepted.
        divider_title_product = hasViews.findViewById(R.id.divider_title_product);
        characteristics = ((TextView) hasViews.findViewById(R.id.text_characteristics_offer));
        titleAccessories = ((TextView) hasViews.findViewById(R.id.text_label_accessories));
        ecoTax = ((TextView) hasViews.findViewById(R.id.text_eco_tax_offer));
        layout_note_details = ((LinearLayout) hasViews.findViewById(R.id.layout_note_details));
        btnNewWishlist = ((Button) hasViews.findViewById(R.id.btn_create_wishlist));
        img_merchant = ((ImageView) hasViews.findViewById(R.id.img_merchant));
        main_layout = ((RelativeLayout) hasViews.findViewById(R.id.main_layout));
        divider_viewpager = hasViews.findViewById(R.id.divider_viewpager);
        brandPart = ((LinearLayout) hasViews.findViewById(R.id.brand_offer_part));
        galleryAccessories = ((ViewPager) hasViews.findViewById(R.id.gallery_accessories_offer));
        viewPagerImageProduct = ((ViewPager) hasViews.findViewById(R.id.pager_image_offer_product));
        expressPurshase = ((Button) hasViews.findViewById(R.id.btn_express_purchase_offer));
        titleShipment = ((TextView) hasViews.findViewById(R.id.text_title_shipment_offer));
        titleProduct = ((TextView) hasViews.findViewById(R.id.text_title_offer_product));
        image_layout = ((RelativeLayout) hasViews.findViewById(R.id.image_layout));
        nbMerchant = ((TextView) hasViews.findViewById(R.id.text_nb_merchant_offer));
        noteReviews = ((RatingBar) hasViews.findViewById(R.id.rb_note));
        labelReview = ((TextView) hasViews.findViewById(R.id.label_reviews));
        energeticClass = ((ImageView) hasViews.findViewById(R.id.energetic_class));
        contentDescription = ((TextView) hasViews.findViewById(R.id.text_desc_offer));
        infosShipment = ((TextView) hasViews.findViewById(R.id.text_info_shipment_offer));
        txt_note_details = ((TextView) hasViews.findViewById(R.id.txt_note_details));
        copyTax = ((TextView) hasViews.findViewById(R.id.text_copy_tax_offer));
        image_add_to_wishlist = ((ImageView) hasViews.findViewById(R.id.image_add_to_wishlist));
        offer_details_left_column = ((LinearLayout) hasViews.findViewById(R.id.offer_details_left_column));
        editNameNewWishlist = ((EditText) hasViews.findViewById(R.id.edt_new_wishlist));
        layout_nb_merchant = ((LinearLayout) hasViews.findViewById(R.id.layout_nb_merchant));
        countTimeTypeOffer = ((TextView) hasViews.findViewById(R.id.text_counter_time_offer));
        img_anim_cart = ((TextView) hasViews.findViewById(R.id.img_anim_cart));
        layoutAccessories = ((LinearLayout) hasViews.findViewById(R.id.layout_label_accessories_offer));
        layoutReviews = ((LinearLayout) hasViews.findViewById(R.id.layout_review));
        divider_merchants = hasViews.findViewById(R.id.divider_merchants);
        titleDescription = ((TextView) hasViews.findViewById(R.id.text_desc_label_offer));
        rb_note_details = ((RatingBar) hasViews.findViewById(R.id.rb_note_details));
        oldPrice = ((TextView) hasViews.findViewById(R.id.text_old_price_offer));
        price3xPrice = ((TextView) hasViews.findViewById(R.id.text_price3x_offer_price));
        btnCreateWishlistAndAddOffer = ((Button) hasViews.findViewById(R.id.btn_create_and_add_wishlist));
        offerByMerchant = ((TextView) hasViews.findViewById(R.id.text_offer_by_merchant));
        refProduct = ((TextView) hasViews.findViewById(R.id.text_ref_offer_product));
        newPriceCents = ((TextView) hasViews.findViewById(R.id.text_new_price_offer_cents));
        price3x = ((TextView) hasViews.findViewById(R.id.text_price3x_offer));
        img_stock = ((ImageView) hasViews.findViewById(R.id.img_stock));
        text_warning_destock = ((TextView) hasViews.findViewById(R.id.text_warning_destock));
        offer_details_layout = ((RelativeLayout) hasViews.findViewById(R.id.offer_details_layout));
        addToCart = ((Button) hasViews.findViewById(R.id.btn_add_offer_to_cart));
        divider_nb_merchant = hasViews.findViewById(R.id.divider_nb_merchant);
        layout_details_columns = ((LinearLayout) hasViews.findViewById(R.id.layout_details_columns));
        // Not a second lookup: layout_shipment_offer is pointed at the same LinearLayout object
        // already bound to layoutShipment, so the two fields always refer to the same view (or are
        // both null).
        layout_shipment_offer = layoutShipment;
        // Every listener below follows one pattern: it is attached only if the view was found, and
        // on click it calls the superclass handler named after the view's id, ignoring the clicked
        // View argument.
        if (servicesOffer!= null) {
            servicesOffer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // OfferFragment_.this is needed because plain this would refer to the
                    // anonymous listener, not the fragment.
                    OfferFragment_.this.text_offer_cross_sell_service_offer();
                }

            }
            );
        }
        if (collapseDescription!= null) {
            collapseDescription.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.btn_collapse_desc_offer();
                }

            }
            );
        }
        if (btnNewWishlist!= null) {
            btnNewWishlist.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.btn_create_wishlist();
                }

            }
            );
        }
        if (image_add_to_wishlist!= null) {
            image_add_to_wishlist.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.image_add_to_wishlist();
                }

            }
            );
        }
        // The expressPurshase field maps to the btn_express_purchase_offer id and handler; the
        // field name is used as it stands.
        if (expressPurshase!= null) {
            expressPurshase.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.btn_express_purchase_offer();
                }

            }
            );
        }
        if (addToWishlist!= null) {
            addToWishlist.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.btn_add_offer_to_wishlist();
                }

            }
            );
        }
        if (cgvMerchant!= null) {
            cgvMerchant.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.text_cgv_merchant_offer();
                }

            }
            );
        }
        // Clicks on the whole reviews container are handled, not only on a child widget inside it.
        if (layoutReviews!= null) {
            layoutReviews.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.layout_review();
                }

            }
            );
        }
        if (btnCreateWishlistAndAddOffer!= null) {
            btnCreateWishlistAndAddOffer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.btn_create_and_add_wishlist();
                }

            }
            );
        }
        if (share!= null) {
            share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.text_share();
                }

            }
            );
        }
        if (characteristics!= null) {
            characteristics.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.text_characteristics_offer();
                }

            }
            );
        }
        if (offerByMerchant!= null) {
            offerByMerchant.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.text_offer_by_merchant();
                }

            }
            );
        }
        if (offerDifferenceSelected!= null) {
            offerDifferenceSelected.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.text_offer_difference_selected();
                }

            }
            );
        }
        // Unlike the other listeners, the energy class image forwards to goConstructorSheet rather
        // than to a method named after its id.
        if (energeticClass!= null) {
            energeticClass.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.goConstructorSheet();
                }

            }
            );
        }
        if (layout_note_details!= null) {
            layout_note_details.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.layout_note_details();
                }

            }
            );
        }
        if (nbMerchant!= null) {
            nbMerchant.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.text_nb_merchant_offer();
                }

            }
            );
        }
        // Add-to-cart is wired last; the order in which listeners are attached has no effect,
        // since each is bound to a different view.
        if (addToCart!= null) {
            addToCart.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OfferFragment_.this.btn_add_offer_to_cart();
                }

            }
            );
        }
        // init() runs only after all fields are bound and all listeners attached, so it can rely
        // on every widget that exists in the layout being available.
        init();
    }

    /**
     * The builder is typed to return OfferFragment, but build always creates OfferFragment_, so
     * callers get the binding behaviour without naming the subclass.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<OfferFragment_.FragmentBuilder_, OfferFragment>
    {


        @Override
        public OfferFragment build() {
            // A new instance is created on each call; setArguments hands over the args bundle
            // gathered by the inherited builder methods, which the fragment can then read through
            // getArguments.
            OfferFragment_ fragment_ = new OfferFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
