/*
 * Builds one list row per history entry by inflating a new row layout on every call and filling
 * the date, progress, comment, status, creator and attachment views from the model at that
 * position. Labels are bolded through small HTML fragments. Empty progress and creator values hide
 * their views, while an empty comment or status shows fallback text instead. When an entry has
 * attachments, tapping the row's link replaces the hosting HomeActivity's container with an
 * attachment fragment that receives the split file entries.
 */
package grc.srtek.com.smartgrc;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import grc.srtek.com.smartgrc.model.History_Model;

import java.util.ArrayList;

/**
 * This is the adapter for displaying History data.
 */


public class History_Adapter extends ArrayAdapter<History_Model> {

    /**
     * This is the same list handed to the base adapter, so the positions the list view passes to
     * getView index straight into it.
     */
    private ArrayList<History_Model> mSectorModelList;
    private Context mContext;

    public History_Adapter(Context c, ArrayList<History_Model> lModelList) {
        // The resource id is -1 because getView inflates its own row layout and never uses the
        // base adapter's default view creation.
        super(c, -1, lModelList);
        this.mContext = c;
        this.mSectorModelList = lModelList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater;
        TextView lDateTime_TV,lProgress_TV, lComment_TV, lStatus_TV,lPerson_TV,lDocument_TV;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is ignored, so each call builds and returns a fresh row.
        View v = inflater.inflate(R.layout.history_row, null);

        lDateTime_TV = (TextView) v.findViewById(R.id.DateTime_TV);
        lProgress_TV = (TextView) v.findViewById(R.id.Progress_TV);
        lComment_TV = (TextView) v.findViewById(R.id.Comment_TV);
        lStatus_TV = (TextView) v.findViewById(R.id.Status_TV);
        lPerson_TV = (TextView) v.findViewById(R.id.Person_TV);
        lDocument_TV = (TextView) v.findViewById(R.id.Document_TV);

        Typeface mMediumTF = Utility.getMediumFont(mContext);
        Typeface mBoldTF = Utility.getBoldFont(mContext);
        Typeface mRegularTF = Utility.getRegularFont(mContext);


        // Only the medium typeface is applied, and the document view keeps the typeface from its
        // layout.
        lDateTime_TV.setTypeface(mMediumTF);
        lProgress_TV.setTypeface(mMediumTF);
        lComment_TV.setTypeface(mMediumTF);
        lStatus_TV.setTypeface(mMediumTF);
        lPerson_TV.setTypeface(mMediumTF);

        String lDateTime = mSectorModelList.get(position).getDateTime();
        String lProgress = mSectorModelList.get(position).getProgress();
        String lComment = mSectorModelList.get(position).getComment();
        String lStatus = mSectorModelList.get(position).getStatus();
        String lPerson = mSectorModelList.get(position).getPerson();
        String lDocument = mSectorModelList.get(position).getDocument();


        // When the date is empty, the view keeps whatever text the row layout gives it.
        if(!TextUtils.isEmpty(lDateTime)){
            lDateTime_TV.setText(Html.fromHtml("<b>Date: </b>" + lDateTime));
        }

        if(!TextUtils.isEmpty(lProgress)){
            lProgress_TV.setText(lProgress);
        } else{
            lProgress_TV.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(lComment)){
            lComment_TV.setText(Html.fromHtml("<b>Comments: </b>" + lComment));
        } else{
            // A missing comment still shows a line of text, unlike progress, which is hidden.
            lComment_TV.setText("No comments!");
        }

        if(!TextUtils.isEmpty(lStatus)){
            lStatus_TV.setText(Html.fromHtml("<b>Status: </b>" + lStatus));
        } else{
            // An empty status renders as "Status: -" so the row always shows a status line.
            lStatus_TV.setText(Html.fromHtml("<b>Status: </b>"+"-"));
        }

        if(!TextUtils.isEmpty(lPerson)){
            lPerson_TV.setText(Html.fromHtml("<b>Created By: </b>" + lPerson));
            // Visibility is set in both branches, so the creator line shows or hides strictly by
            // this entry's value.
            lPerson_TV.setVisibility(View.VISIBLE);
        } else{
            lPerson_TV.setVisibility(View.GONE);
        }

        // The attachment field holds file entries separated by "&nbsp;", and the link shows how
        // many there are. For example, "a.pdf&nbsp;b.doc" gives "Open Attachment (2)".
        // String.split drops trailing empty pieces.
        if(!TextUtils.isEmpty(lDocument)){
            final String[] AttachmentPart = lDocument.split("&nbsp;");

            lDocument_TV.setText(Html.fromHtml("<u>Open Attachment (" + AttachmentPart.length+")</u>"));
            // The click listener is attached only when a document value exists; otherwise the view
            // keeps its layout text and does nothing on tap.
            lDocument_TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast requires the adapter's context to be a HomeActivity; any other
                    // context throws ClassCastException on tap.
                    HomeActivity lAct = (HomeActivity) mContext;
                    FragmentTransaction fragmentTransaction = lAct.getSupportFragmentManager().beginTransaction();
                    Attachment_Fragment frag = new Attachment_Fragment();
                    Bundle args = new Bundle();
                    // The String array is Serializable, so the attachment fragment can read it
                    // back from its arguments under this key.
                    args.putSerializable("AttachmentParts",AttachmentPart);
                    frag.setArguments(args);
                    // The back stack entry lets Back return to this history list after the
                    // attachment screen replaces it.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                    fragmentTransaction.replace(R.id.containerView, frag, "Attachment_Fragment").commit();
                }
            });
        }


        return v;
    }
}
