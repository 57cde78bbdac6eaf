/*
 * Wires the document-upload screen of DocumentsUploadFragment to its layout: it supplies the view,
 * copies the layout's widgets into the superclass fields and routes each button's clicks to the
 * superclass method of the same name. During onCreate the instance registers itself on its own
 * OnViewChangedNotifier and sets exifUtil. Once onViewCreated has run, that notifier calls
 * onViewChanged, which binds widgets and listeners and then calls init(). findViewById answers
 * only from contentView_, which exists only between onCreateView and onDestroyView, so binding can
 * succeed only after the view is created. builder() creates this subclass rather than the base
 * class, so a fragment built there gets all of this wiring.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.util.ExifUtil_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final subclass that adds view supply, widget binding and click routing on top of
 * DocumentsUploadFragment, acting as its own view source (HasViews) and as the listener that
 * performs the binding (OnViewChangedListener).
 */
public final class DocumentsUploadFragment_
    extends DocumentsUploadFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. onCreate makes it the static current notifier so that the
     * registration in init_ lands here, and onViewCreated fires it so that onViewChanged runs for
     * this fragment only.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the fragment, held from onCreateView until onDestroyView; it is null outside
     * that window, which is what makes findViewById return null then.
     */
    private View contentView_;

    /**
     * Swaps in this fragment's notifier before init_ so that registerOnViewChangedListener
     * attaches this instance to it, runs super.onCreate while the swap is still in place, then
     * restores the previous notifier so the static current notifier is left as it was for whatever
     * is created next. Without the swap the listener would register on whichever notifier happened
     * to be current, and onViewChanged might never be called for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Searches only this fragment's own content view, not the activity's. It returns null before
     * onCreateView and after onDestroyView, so the bindings in onViewChanged only work while the
     * view exists.
     */
    @Override
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    /**
     * Lets the superclass supply a view first and inflates screen_upload_documents only when that
     * returns null. The result is kept in contentView_ so that findViewById can see it by the time
     * onViewCreated fires.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; container is passed only so the layout root receives its layout
            // parameters.
            contentView_ = inflater.inflate(R.layout.screen_upload_documents, container, false);
        }
        return contentView_;
    }

    /**
     * Drops the view reference so that any lookup after the view is torn down returns null rather
     * than reaching widgets of a discarded hierarchy.
     */
    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Runs inside onCreate while onViewChangedNotifier_ is current, so the registration goes to
     * this fragment's notifier. exifUtil is obtained from the activity, which is attached by the
     * time onCreate runs, so it is set before any view exists or any click can reach the
     * superclass.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        exifUtil = ExifUtil_.getInstance_(getActivity());
    }

    /**
     * Calls super first and then notifies, so onViewChanged runs with contentView_ already set and
     * findViewById resolving against it. This happens on every view creation, so the fields and
     * listeners are rebound, and init() runs again, each time the view is recreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder whose build() creates this subclass, so a fragment obtained that way gets
     * its view bound and its click handlers attached; an instance of the plain superclass would
     * get neither.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Copies each widget of the layout into the superclass field of the same name and then
     * attaches the click listeners. A field ends up null when the layout has no view with that id,
     * and the null checks below then skip that listener instead of throwing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        label_kbis_2 = ((TextView) hasViews.findViewById(R.id.label_kbis_2));
        btn_add_from_library_kbis_1 = ((Button) hasViews.findViewById(R.id.btn_add_from_library_kbis_1));
        label_home_justification = ((TextView) hasViews.findViewById(R.id.label_home_justification));
        label_kbis_1 = ((TextView) hasViews.findViewById(R.id.label_kbis_1));
        btn_take_a_picture_credit_card_recto = ((Button) hasViews.findViewById(R.id.btn_take_a_picture_credit_card_recto));
        label_identity_pieces = ((TextView) hasViews.findViewById(R.id.label_identity_pieces));
        layout_explanation = ((LinearLayout) hasViews.findViewById(R.id.layout_explanation));
        label_home_justification_2 = ((TextView) hasViews.findViewById(R.id.label_home_justification_2));
        edit_text_explanation = ((EditText) hasViews.findViewById(R.id.edit_text_explanation));
        btn_take_a_picture_justification_1 = ((Button) hasViews.findViewById(R.id.btn_take_a_picture_justification_1));
        btn_take_a_picture_kbis_1 = ((Button) hasViews.findViewById(R.id.btn_take_a_picture_kbis_1));
        bar_identity_piece_recto = ((LinearLayout) hasViews.findViewById(R.id.bar_identity_piece_recto));
        label_credit_card_recto = ((TextView) hasViews.findViewById(R.id.label_credit_card_recto));
        label_identity_pieces_verso = ((TextView) hasViews.findViewById(R.id.label_identity_pieces_verso));
        btn_add_from_library_credit_card_verso = ((Button) hasViews.findViewById(R.id.btn_add_from_library_credit_card_verso));
        btn_add_from_library_identity_piece_verso = ((Button) hasViews.findViewById(R.id.btn_add_from_library_identity_piece_verso));
        bar_justification_2 = ((LinearLayout) hasViews.findViewById(R.id.bar_justification_2));
        bar_identity_piece_verso = ((LinearLayout) hasViews.findViewById(R.id.bar_identity_piece_verso));
        btn_add_from_library_identity_piece_recto = ((Button) hasViews.findViewById(R.id.btn_add_from_library_identity_piece_recto));
        btn_add_from_library_justification_1 = ((Button) hasViews.findViewById(R.id.btn_add_from_library_justification_1));
        btn_take_a_picture_credit_card_verso = ((Button) hasViews.findViewById(R.id.btn_take_a_picture_credit_card_verso));
        label_title = ((TextView) hasViews.findViewById(R.id.label_title));
        btn_take_a_picture_kbis_2 = ((Button) hasViews.findViewById(R.id.btn_take_a_picture_kbis_2));
        separator_identity_pieces = ((ImageView) hasViews.findViewById(R.id.separator_identity_pieces));
        btn_add_from_library_kbis_2 = ((Button) hasViews.findViewById(R.id.btn_add_from_library_kbis_2));
        separator_credit_card = ((ImageView) hasViews.findViewById(R.id.separator_credit_card));
        bar_kbis_2 = ((LinearLayout) hasViews.findViewById(R.id.bar_kbis_2));
        separator_kbis = ((ImageView) hasViews.findViewById(R.id.separator_kbis));
        bar_credit_card_verso = ((LinearLayout) hasViews.findViewById(R.id.bar_credit_card_verso));
        btn_validate_upload = ((Button) hasViews.findViewById(R.id.btn_validate_upload));
        btn_take_a_picture_justification_2 = ((Button) hasViews.findViewById(R.id.btn_take_a_picture_justification_2));
        label_thanks = ((TextView) hasViews.findViewById(R.id.label_thanks));
        bar_justification_1 = ((LinearLayout) hasViews.findViewById(R.id.bar_justification_1));
        label_credit_card = ((TextView) hasViews.findViewById(R.id.label_credit_card));
        label_credit_card_verso = ((TextView) hasViews.findViewById(R.id.label_credit_card_verso));
        btn_add_from_library_credit_card_recto = ((Button) hasViews.findViewById(R.id.btn_add_from_library_credit_card_recto));
        label_identity_pieces_recto = ((TextView) hasViews.findViewById(R.id.label_identity_pieces_recto));
        label_kbis = ((TextView) hasViews.findViewById(R.id.label_kbis));
        bar_credit_card_recto = ((LinearLayout) hasViews.findViewById(R.id.bar_credit_card_recto));
        label_home_justification_1 = ((TextView) hasViews.findViewById(R.id.label_home_justification_1));
        label_explanation_text = ((TextView) hasViews.findViewById(R.id.label_explanation_text));
        btn_take_a_picture_identity_piece_verso = ((Button) hasViews.findViewById(R.id.btn_take_a_picture_identity_piece_verso));
        btn_take_a_picture_identity_piece_recto = ((Button) hasViews.findViewById(R.id.btn_take_a_picture_identity_piece_recto));
        separator_home_justification = ((ImageView) hasViews.findViewById(R.id.separator_home_justification));
        bar_kbis_1 = ((LinearLayout) hasViews.findViewById(R.id.bar_kbis_1));
        btn_add_from_library_justification_2 = ((Button) hasViews.findViewById(R.id.btn_add_from_library_justification_2));
        // Each listener below only forwards the click to the superclass method carrying the
        // button's own name, without passing the clicked view; because each goes to a different
        // view, the order in which they are attached does not change behaviour.
        if (btn_take_a_picture_kbis_1 != null) {
            btn_take_a_picture_kbis_1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_take_a_picture_kbis_1();
                }

            }
            );
        }
        if (btn_add_from_library_credit_card_verso!= null) {
            btn_add_from_library_credit_card_verso.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_add_from_library_credit_card_verso();
                }

            }
            );
        }
        if (btn_take_a_picture_kbis_2!= null) {
            btn_take_a_picture_kbis_2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_take_a_picture_kbis_2();
                }

            }
            );
        }
        if (btn_add_from_library_justification_2 != null) {
            btn_add_from_library_justification_2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_add_from_library_justification_2();
                }

            }
            );
        }
        // The validate button is wired exactly like the picture and library buttons: the click
        // goes straight to btn_validate_upload(), and nothing here inspects the other fields
        // before calling it.
        if (btn_validate_upload != null) {
            btn_validate_upload.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_validate_upload();
                }

            }
            );
        }
        if (btn_add_from_library_identity_piece_recto != null) {
            btn_add_from_library_identity_piece_recto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_add_from_library_identity_piece_recto();
                }

            }
            );
        }
        if (btn_take_a_picture_justification_2 != null) {
            btn_take_a_picture_justification_2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_take_a_picture_justification_2();
                }

            }
            );
        }
        if (btn_add_from_library_kbis_1 != null) {
            btn_add_from_library_kbis_1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_add_from_library_kbis_1();
                }

            }
            );
        }
        if (btn_take_a_picture_identity_piece_verso != null) {
            btn_take_a_picture_identity_piece_verso.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_take_a_picture_identity_piece_verso();
                }

            }
            );
        }
        if (btn_add_from_library_kbis_2 != null) {
            btn_add_from_library_kbis_2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_add_from_library_kbis_2();
                }

            }
            );
        }
        if (btn_add_from_library_credit_card_recto != null) {
            btn_add_from_library_credit_card_recto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_add_from_library_credit_card_recto();
                }

            }
            );
        }
        if (btn_take_a_picture_identity_piece_recto != null) {
            btn_take_a_picture_identity_piece_recto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_take_a_picture_identity_piece_recto();
                }

            }
            );
        }
        if (btn_add_from_library_justification_1 != null) {
            btn_add_from_library_justification_1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_add_from_library_justification_1();
                }

            }
            );
        }
        if (btn_take_a_picture_credit_card_verso != null) {
            btn_take_a_picture_credit_card_verso.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_take_a_picture_credit_card_verso();
                }

            }
            );
        }
        if (btn_add_from_library_identity_piece_verso != null) {
            btn_add_from_library_identity_piece_verso.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_add_from_library_identity_piece_verso();
                }

            }
            );
        }
        if (btn_take_a_picture_justification_1!= null) {
            btn_take_a_picture_justification_1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_take_a_picture_justification_1();
                }

            }
            );
        }
        if (btn_take_a_picture_credit_card_recto != null) {
            btn_take_a_picture_credit_card_recto .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DocumentsUploadFragment_.this.btn_take_a_picture_credit_card_recto();
                }

            }
            );
        }
        // init() is called last so that every field above is already bound and every listener
        // attached when the superclass code starts using them; calling it earlier on a first view
        // creation would leave it seeing null widget fields.
        init();
    }

    /**
     * Extends the library FragmentBuilder, whose args bundle collects the arguments set on the
     * builder. build() creates the subclass and hands it that bundle through setArguments, which
     * is done before the fragment is returned and therefore before it can be attached.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DocumentsUploadFragment>
    {


        @Override
        public DocumentsUploadFragment build() {
            DocumentsUploadFragment_ fragment_ = new DocumentsUploadFragment_();
            // Arguments must be set on a fresh instance like this one; calling setArguments after
            // the fragment has been added and its state saved is refused by the platform.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
