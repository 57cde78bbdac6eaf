/*
 * A row view for a cross-sell service offer that implements Checkable and shows its state by
 * swapping the image in an ImageSwitcher. Its child views are looked up in onFinishInflate, so it
 * must be inflated from XML containing those ids. The setters and setChecked can run only after
 * inflation has finished.
 */
package com.fenvotix.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.RDCApplication;

public class CheckableOfferCrossServiceView extends LinearLayout implements Checkable {

    private ImageSwitcher cartCheckbox;
    private TextView title;
    private TextView price;
    private ImageView imageService;
    /**
     * This flag is what isChecked reports; the switcher only displays it.
     */
    private boolean checked;

    public CheckableOfferCrossServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // The flag and the icon are both set on every call, even when the value is unchanged, so a
        // call also refreshes the icon.
        this.checked = checked;
        if (this.checked) {
            cartCheckbox.setImageResource(R.drawable.blt_check_vert);
        } else {
            cartCheckbox.setImageResource(R.drawable.layer_service_cart);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the icon always follows the new flag.
        setChecked(!checked);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A layout missing one of these ids leaves that field null, and the matching setter then
        // throws NullPointerException.
        title = (TextView) findViewById(R.id.text_title_cross_sell_service_offer);
        price = (TextView) findViewById(R.id.text_price_cross_sell_service_offer);
        imageService = (ImageView) findViewById(R.id.img_cross_sell_service_offer);
        cartCheckbox = (ImageSwitcher) findViewById(R.id.selected_cart);
    }

    public void setTitleLabel(String label) {
        title.setText(label);
    }

    public void setPriceLabel(String label) {
        price.setText(label);
    }

    public void setImageServiceUrl(String url) {
        // A non-empty url makes the image visible. A null or empty one leaves visibility as it
        // was, but the url is still passed to the shared loader.
        if (!TextUtils.isEmpty(url)) {
            imageService.setVisibility(View.VISIBLE);
        }
        RDCApplication.IMAGE_LOADER.displayImage(url, imageService, RDCApplication.OPTIONS_IMAGE_LOADER);
    }
}
