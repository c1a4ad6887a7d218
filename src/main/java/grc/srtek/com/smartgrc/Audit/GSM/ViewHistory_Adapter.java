/*
 * Adapts the outlet list built by ViewHistory to an ExpandableListView, with each outlet as a
 * group and its question-and-answer entries as children. getGroupView shows the trimmed outlet
 * name. getChildView fills the question, answer, comments and additional comments, then adds one
 * underlined link per attachment. Tapping a link opens Attachment_ViewHistory_Fragment in
 * HomeActivity's container. Both view methods reuse recycled rows when the list supplies one, so
 * each child field is set or hidden on every bind to clear values left from an earlier entry.
 */
package grc.srtek.com.smartgrc.Audit.GSM;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.AttachmentModel;
import grc.srtek.com.smartgrc.Audit.Model.GSM_OutletModel;
import grc.srtek.com.smartgrc.Audit.Model.GSM_QusAnsModel;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

import java.util.ArrayList;

public class ViewHistory_Adapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Holds the caller's list reference; each outlet's question list must be non-null, because
     * getChild and getChildrenCount call methods on it directly.
     */
    private ArrayList<GSM_OutletModel> deptList;
    /**
     * Refreshed from the application object on every getChildView call.
     */
    String mToken, mUserID;

    public ViewHistory_Adapter(Context context, ArrayList<GSM_OutletModel> deptList) {
        this.context = context;
        this.deptList = deptList;
    }

    /**
     * Looks up the child through the outlet's question list; a position out of range throws
     * IndexOutOfBoundsException.
     */
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<GSM_QusAnsModel> qusList = deptList.get(groupPosition).getQusAnsModelList();
        return qusList.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within the group, so children in different groups share ids.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final GSM_QusAnsModel detailInfo = (GSM_QusAnsModel) getChild(groupPosition, childPosition);
        // Reuses the recycled row when one is supplied; otherwise a new row is inflated from
        // history_child.
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.history_child, null);
        }

        TextView lQusTV = (TextView) view.findViewById(R.id.question);

        TextView lAnswerTV = (TextView) view.findViewById(R.id.answerTV);

        TextView lCommentsTV = (TextView) view.findViewById(R.id.commentsTV);

        TextView lAttachmentTV = (TextView) view.findViewById(R.id.AttachmentTV);

        LinearLayout lAttachmentLayout = (LinearLayout) view.findViewById(R.id.Attachment_Layout);

        TextView lOtherCommentsTV = (TextView) view.findViewById(R.id.otherCommentsTV);


        // Read again on each child bind.
        SmartGRCApplication lApp = (SmartGRCApplication) context.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserID = lApp.getUserID();
        }

        /** set attachment data **/
        if (detailInfo != null) {
            ArrayList<AttachmentModel> lAttachmentModelList = detailInfo.getAttachmentModelList();
            if (lAttachmentModelList != null && lAttachmentModelList.size() > 0) {
                // Clears links added for whatever entry this recycled row showed before; without
                // this, links from earlier entries would pile up.
                lAttachmentLayout.removeAllViews();
                for (int m = 0; m < lAttachmentModelList.size(); m++) {
                    AttachmentModel lModel = lAttachmentModelList.get(m);
                    if (lModel != null) {
                        String lFilename = lModel.getName();
                        String lId = lModel.getId();
                        // One TextView per attachment, single-line and ellipsized at the end, with
                        // the file name underlined through HTML.
                        TextView attachmentNameTv = new TextView(context);
                        LinearLayout.LayoutParams lParamBtn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        attachmentNameTv.setLayoutParams(lParamBtn);
                        attachmentNameTv.setSingleLine(true);
                        attachmentNameTv.setEllipsize(TextUtils.TruncateAt.END);
                        attachmentNameTv.setText(Html.fromHtml("<u>" + lFilename + "</u>"));
                        // The click handler below reads this tag back and passes it as the
                        // "AttachmentParts" argument.
                        attachmentNameTv.setTag(lId);
                        attachmentNameTv.setTextSize(11);
                        attachmentNameTv.setTextColor(context.getResources().getColor(R.color.dark_TextColor));
                        attachmentNameTv.setPadding(0, 10, 0, 10);
                        attachmentNameTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    TextView lV = (TextView) view;
                                    if (lV != null) {
                                        if (lV.getTag() != null) {
                                            String attachmentToRemove = lV.getTag().toString();
                                            // A missing or empty tag makes the click do nothing.
                                            if (!TextUtils.isEmpty(attachmentToRemove)) {
                                                // The context must be a HomeActivity; otherwise the
                                                // cast throws, the empty catch swallows it, and
                                                // nothing opens.
                                                HomeActivity lAct = (HomeActivity) context;
                                                FragmentTransaction fragmentTransaction = lAct.getSupportFragmentManager().beginTransaction();
                                                Attachment_ViewHistory_Fragment frag = new Attachment_ViewHistory_Fragment();
                                                Bundle args = new Bundle();
                                                args.putString("AttachmentParts", attachmentToRemove);
                                                frag.setArguments(args);
                                                // Putting the transaction on the back stack lets
                                                // Back return to the history list after the
                                                // attachment fragment replaces the container's
                                                // contents.
                                                fragmentTransaction.addToBackStack(null);
                                                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                                fragmentTransaction.replace(R.id.containerView, frag, "Attachment_ViewHistory_Fragment").commit();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        lAttachmentLayout.addView(attachmentNameTv);
                        lAttachmentLayout.setVisibility(View.VISIBLE);
                        lAttachmentTV.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // Entries with no attachments hide both the heading and the link area, which may
                // have been made visible for an earlier entry.
                lAttachmentLayout.setVisibility(View.GONE);
                lAttachmentTV.setVisibility(View.GONE);
            }
        }

        /** display question, comments and ans text **/
        final String lQusText = detailInfo.getQuestionText();
        final String lAnsText = detailInfo.getAnswerText();
        final String lCommentsText = detailInfo.getComments();
        String lOtherCooments = detailInfo.getOtherComments();
        /** display other comments **/
        if (!TextUtils.isEmpty(lOtherCooments)) {
            // The label text is resolved through Utility.getLabelNames and shown in bold before
            // the comment text.
            lOtherCommentsTV.setText(Html.fromHtml("<b>" + Utility.getLabelNames("Additional Comments") + ": </b>" + lOtherCooments));
            lOtherCommentsTV.setVisibility(View.VISIBLE);
        } else {
            lOtherCommentsTV.setVisibility(View.GONE);
        }
        // The special cases below apply only when the answer is non-empty. The phone question,
        // matched as the whole text in any case, shows the comments in place of the answer. The
        // cooler question, a case-sensitive substring match, appends the comments; for example,
        // answer "3" with comments "2 working" gives "Ans: 3 (2 working)".
        if (!TextUtils.isEmpty(lAnsText)) {
            lAnswerTV.setText(Html.fromHtml("<b>Ans: </b>" + lAnsText));
            /** phone number question shows the comments as answer **/
            if (!TextUtils.isEmpty(lQusText)) {
                if (lQusText.equalsIgnoreCase("What is the telephone number of the Customer at outlet?")) {
                    lAnswerTV.setText(Html.fromHtml("<b>Ans: </b>" + lCommentsText));

                }
            }
            /** coolers question shows the answer with the comments **/
            if (!TextUtils.isEmpty(lQusText)) {
                if (lQusText.contains("How many coolers are available at outlet?")) {
                    lAnswerTV.setText(Html.fromHtml("<b>Ans: </b>" + lAnsText + " ("+lCommentsText+")"));
                }
            }
        } else {
            // An empty answer clears the text but keeps the view visible, unlike the comments row,
            // which is hidden.
            lAnswerTV.setText("");
        }
        if (!TextUtils.isEmpty(lQusText)) {
            lQusTV.setText(lQusText);
        } else {
            // Cleared explicitly so a recycled row does not keep the previous question.
            lQusTV.setText("");
        }
        if (!TextUtils.isEmpty(lCommentsText)) {
            lCommentsTV.setText(Html.fromHtml("<b>Comments: </b>" + lCommentsText));
            lCommentsTV.setVisibility(View.VISIBLE);
        } else {
            // Hidden when empty, so a recycled row does not show old comments.
            lCommentsTV.setVisibility(View.GONE);
        }
        return view;
    }

    public int getChildrenCount(int groupPosition) {
        ArrayList<GSM_QusAnsModel> productList = deptList.get(groupPosition).getQusAnsModelList();
        // An outlet parsed without a "History" array has an empty list, so it has zero children.
        return productList.size();
    }

    public Object getGroup(int groupPosition) {
        return deptList.get(groupPosition);
    }

    public int getGroupCount() {
        // expandAll and collapseAll in ViewHistory loop over this count.
        return deptList.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isLastChild, View view, ViewGroup parent) {
        GSM_OutletModel headerInfo = (GSM_OutletModel) getGroup(groupPosition);
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.history_group, null);
        }

        TextView heading = (TextView) view.findViewById(R.id.groupTV);
        // The parser sets names with optString, which returns "" rather than null, so trim does
        // not fail on parsed data.
        heading.setText(headerInfo.getOutletName().trim());
        return view;
    }

    public boolean hasStableIds() {
        // Reports ids as stable even though they are the positions within the list.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts selection; taps on attachment links are handled by each link's
        // own listener.
        return true;
    }


}
