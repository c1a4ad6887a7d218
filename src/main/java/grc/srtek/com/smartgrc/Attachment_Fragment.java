/*
 * Lists the attachment parts handed in through the arguments and opens one when it is tapped.
 * onCreateView reads the parts and sets HomeActivity's shared header views for this screen. It
 * then calls setData, which drops blank parts, builds display names with getFileName and wires the
 * tap to a fragment replace. lParts and lNames are filled together, so a row position indexes
 * both.
 */
package grc.srtek.com.smartgrc;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import grc.srtek.com.smartgrc.Audit.GSM.Attachment_ViewHistory_Fragment;

import java.util.ArrayList;

/**
 * Lists a history entry's attachments. History_Adapter passes the entry's "attachment" field split
 * on "&nbsp;" as the String[] "AttachmentParts". Each part is "id~status~fileName" (status and name
 * may be missing); the list shows the file name, and a tap opens that part in
 * Attachment_ViewHistory_Fragment, which reads "id" or "id~status" and ignores the rest.
 */
public class Attachment_Fragment extends Fragment {

    View mRootView;
    Context mContext;
    ListView mAttachmentLV;
    String[] mAttachmentParts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.attachment_fragment, container, false);
        mContext = getActivity();
        mAttachmentLV = (ListView) mRootView.findViewById(R.id.AttachmentLV);

        if (getArguments() != null) {
            // If the arguments lack the key, mAttachmentParts stays null and setData shows the
            // no-record layout.
            mAttachmentParts = (String[]) getArguments().getSerializable("AttachmentParts");
        }

        // The cast expects a HomeActivity host; the header widgets are static fields of
        // HomeActivity, and each is null-checked before use.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            if (HomeActivity.mBackIcon != null) {
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if (HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }
            if (HomeActivity.mNoRecordLayout != null) {
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            if (HomeActivity.mLocationIcon != null) {
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if (HomeActivity.mFilterICON != null) {
                HomeActivity.mFilterICON.setVisibility(View.GONE);
            }
        }

        setData();
        return mRootView;
    }

    private void setData() {
        // Blank parts (as "a&nbsp;&nbsp;b" gives) are left out.
        final ArrayList<String> lParts = new ArrayList<>();
        ArrayList<String> lNames = new ArrayList<>();
        if (mAttachmentParts != null) {
            for (String lPart : mAttachmentParts) {
                if (lPart != null && !TextUtils.isEmpty(lPart.trim())) {
                    lParts.add(lPart.trim());
                    // The size is read after the add, so numbering starts at 1 and counts only
                    // non-blank parts: for the parts "" and "7~1", the single row is named
                    // "Attachment 1".
                    lNames.add(getFileName(lPart.trim(), lParts.size()));
                }
            }
        }
        // With nothing to show, the list is hidden and the shared no-record layout, hidden above,
        // is shown again.
        if (lParts.isEmpty()) {
            mAttachmentLV.setVisibility(View.GONE);
            if (HomeActivity.mNoRecordLayout != null) {
                HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        mAttachmentLV.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, lNames));
        mAttachmentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Attachment_ViewHistory_Fragment frag = new Attachment_ViewHistory_Fragment();
                Bundle args = new Bundle();
                // The tapped position indexes lParts, which matches lNames and hence the adapter
                // rows. The trimmed part goes on as a single String under the same key.
                args.putString("AttachmentParts", lParts.get(position));
                frag.setArguments(args);
                // The back stack entry makes Back return to this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "Attachment_ViewHistory_Fragment").commit();
            }
        });
    }

    /** The text after the second "~", or "Attachment n" when the part names no file. */
    private String getFileName(String pPart, int pNumber) {
        // The limit of 3 keeps a "~" inside the file name: "5~Open~a~b.pdf" gives "a~b.pdf", while
        // "5~Open~" gives an empty third element and falls back to the numbered name.
        String[] lArr = pPart.split("~", 3);
        if (lArr.length == 3 && !TextUtils.isEmpty(lArr[2])) {
            return lArr[2];
        }
        return "Attachment " + pNumber;
    }
}
