/*
 * Shows reviews, one row each, with title, text, rating and a "posted by" line built from the date
 * and author. setData swaps the activity and the list and then refreshes. count is a snapshot of
 * the list size taken at init, so growing the list in place is not seen until setData runs again.
 * Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.model.offer.Review;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReviewsOfferAdapter extends BaseAdapter {

    private Activity activity;
    private List<Review> reviews;
    private LayoutInflater inflater;
    private int count;
    /**
     * Shared by all instances. It prints day/month/year in the device's default time zone.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

    public ReviewsOfferAdapter(Activity activity, List<Review> reviews) {
        initData(activity, reviews);
    }

    private void initData(Activity activity, List<Review> reviews) {
        this.activity = activity;
        this.reviews = reviews;
        // Cached size. getCount keeps returning it even if the list changes afterwards.
        count = reviews.size();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(final FragmentActivity activity, final List<Review> reviews) {
        this.initData(activity, reviews);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty adapter hands the list a null view instead of a row.
        if (count == 0) {
            return null;
        }
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the row's root layout parameters are not applied.
            convertView = inflater.inflate(R.layout.item_view_reviews_offer, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.text_title_review_offer);
            viewHolder.content = (TextView) convertView.findViewById(R.id.text_content_review_offer);
            viewHolder.origin = (TextView) convertView.findViewById(R.id.text_date_and_writer_review_offer);
            viewHolder.rating = (RatingBar) convertView.findViewById(R.id.rb_review_offer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Review review = (Review) reviews.get(position);
        // A null entry skips binding, so a recycled row keeps the values it held before.
        if (review != null) {
            setTitleView(viewHolder, review);
            viewHolder.content.setText(review.getText());
            viewHolder.rating.setRating(review.getRating());
            setOriginview(viewHolder, review);
        }
        return convertView;
    }

    private void setOriginview(ViewHolder viewHolder, Review review) {
        // review date is in seconds
        String dateStrReview = format.format(new Date(review.getDate() * 1000L));
        String author = review.getAuthor();
        viewHolder.origin.setText(
                activity.getString(R.string.label_review_posted_by, dateStrReview, author != null ? author : "???"));
    }

    private void setTitleView(ViewHolder viewHolder, Review review) {
        int visibilityTitleView;
        // The title shows only when both author and title are present and the title is not empty.
        // Otherwise it is GONE so the row collapses. Visibility is set on every bind, which resets
        // recycled rows.
        if (review.getAuthor() != null && review.getTitle() != null && !review.getTitle().equals("")) {
            visibilityTitleView = View.VISIBLE;
            viewHolder.title.setText(review.getTitle());
        } else {
            visibilityTitleView = View.GONE;
        }
        viewHolder.title.setVisibility(visibilityTitleView);
    }

    private class ViewHolder { 
        private TextView title;
        private TextView content;
        private TextView origin;
        private RatingBar rating;
    }
}
