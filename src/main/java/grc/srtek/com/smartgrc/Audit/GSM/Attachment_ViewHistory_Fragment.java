/*
 * Shows one audit attachment as a zoomable image. onCreateView reads the session token from the
 * application object and the "AttachmentParts" argument, sets the shared HomeActivity header
 * widgets, and starts AsyncForAttachment, which fetches the attachment from the GRC web API in the
 * background. A usable response goes to AsyncForBitmap, which decodes it from Base64 into a Bitmap
 * and displays it, or a built-in drawable if decoding fails. It then wraps the image view in a
 * PhotoViewAttacher. Pinch gestures on the image also scale the view itself through ScaleListener.
 */
package grc.srtek.com.smartgrc.Audit.GSM;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Attachment_ViewHistory_Fragment extends Fragment {

    Context mContext;
    View mRootView;
    String mToken, mAttachmentParts;
    ImageView mAttachmentIV;
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    //for zoom and pinch
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Running product of every pinch step since the view was created; it is never reset or
     * clamped, so gestures scaling by 1.5 and then 2 leave the view at 3.0 times its size.
     */
    private float mScaleFactor = 1.f;
    String savedItemClicked;
    PhotoViewAttacher photoViewAttacher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.attachment_view_history_fragment, container, false);
        // The host activity serves both as the Context and, below, as a HomeActivity, so this
        // fragment must be attached to a HomeActivity or that cast throws ClassCastException.
        mContext = getActivity();
        // Must run after the inflate above, because instantiateViews looks the image view up
        // inside mRootView.
        instantiateViews();

        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            // Read before the task starts because AsyncForAttachment puts the token into the
            // request URL.
            mToken = lApp.getToken();
        }


        // The header widgets are static fields of HomeActivity shared by every fragment, so each
        // screen sets the ones it uses; here back, title and profile are shown and the no-record,
        // final-assessment, location and filter widgets are hidden.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            if (HomeActivity.mBackIcon != null) {
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if (HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }
            if (HomeActivity.mProfileIcon != null) {
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }

            if (HomeActivity.mNoRecordLayout != null) {
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }

            if (HomeActivity.mFinalAssesmentICON != null) {
                HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);
            }

            if (HomeActivity.mLocationIcon != null) {
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if (HomeActivity.mFilterICON != null) {
                HomeActivity.mFilterICON.setVisibility(View.GONE);
            }
        }


        if (getArguments() != null) {
            // Stays null without arguments; the raw string goes to the background task unparsed.
            mAttachmentParts = getArguments().getString("AttachmentParts");
        }


        mScaleGestureDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());

        // Only the scale detector sees these touches; its return value tells the view whether the
        // event was consumed.
        mAttachmentIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return mScaleGestureDetector.onTouchEvent(motionEvent);
            }
        });

        // Started last so the image view, token and argument are all set before the task's
        // callbacks run.
        new AsyncForAttachment().execute(mAttachmentParts);


        return mRootView;
    }

    /**
     * Multiplies the detector's per-event ratio into mScaleFactor and applies it as the view's X
     * and Y scale, which resizes the whole view around its pivot rather than the image inside it.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            mScaleFactor *= scaleGestureDetector.getScaleFactor();

            mAttachmentIV.setScaleX(mScaleFactor);
            mAttachmentIV.setScaleY(mScaleFactor);

            return true;
        }
    }

    public interface OnScaleGestureListener {

        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    public static class SimpleOnScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        public SimpleOnScaleGestureListener() {
            throw new RuntimeException("Stub!");
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            throw new RuntimeException("Stub!");
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            throw new RuntimeException("Stub!");
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            throw new RuntimeException("Stub!");
        }
    }

    /**
     * Findviews by id
     */
    private void instantiateViews() {
        try {
            mAttachmentIV = (ImageView) mRootView.findViewById(R.id.AttachmentIV);
        } catch (Exception e) {

        }
    }

    /**
     * Second stage of the load: turns the response text into a Bitmap off the UI thread and shows
     * it in onPostExecute.
     */
    private class AsyncForBitmap extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            byte[] bytesImage = null;
            Bitmap bitmap = null;

            try {
                // Malformed Base64 throws inside this try, and decodeByteArray returns null for
                // bytes that are not an image; either way the task returns null.
                bytesImage = Base64.decode(params[0], Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytesImage, 0, bytesImage.length);
            } catch (Exception e) {

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A null result falls back to R.drawable.test_profile, so the view always gets some
            // image once a response is decoded.
            if (result != null) {
                BitmapDrawable background = new BitmapDrawable(result);
                mAttachmentIV.setImageDrawable(background);
            } else {
                mAttachmentIV.setImageResource(R.drawable.test_profile);
            }

            // Created after the drawable is set, and update() called, so the attacher works on the
            // final image.
            photoViewAttacher = new PhotoViewAttacher(mAttachmentIV);
            photoViewAttacher.update();


        }

    }

    /**
     * First stage: splits the parts string into an id and a status and fetches the attachment
     * text.
     */
    private class AsyncForAttachment extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {

            String lResponse = null;

            try {

                String lAttachmentId = params[0];
                // Kept when the parts string has no "~".
                String lStatus = "final";

                // Parts are given as "<attachmentId>~<status>"
                if (!TextUtils.isEmpty(params[0]) && params[0].contains("~")) {

                    // Example: "42~draft" gives id "42" and status "draft", so the request ends in
                    // "/<token>/42/draft"; a bare "42" keeps status "final".
                    String lparam[] = params[0].split("~");
                    if (lparam != null) {
                        lAttachmentId = lparam[0];
                        lStatus = lparam[1];
                    }

                }


                // Any exception here is swallowed and the task returns null, which onPostExecute
                // ignores.
                lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetAttachemntById + "/" + mToken + "/" + lAttachmentId + "/" + lStatus);


            } catch (Exception e) {
            }
            return lResponse;
        }

        @Override
        protected void onPostExecute(String strResponse) {
            // Dismissed before any branch so the loader closes on success, failure and empty
            // responses alike.
            Utility.dismissLoader(mContext);

            // "Unable to connect" arrives as the response text itself rather than an exception; it
            // only triggers a short snackbar.
            if (!TextUtils.isEmpty(strResponse) && strResponse.equalsIgnoreCase("Unable to connect")) {

                Utility.showSnackBarShort(mRootView, mContext, Utility.getVisibleFragment(mContext));

            }

            if ((!TextUtils.isEmpty(strResponse)) && !strResponse.equalsIgnoreCase("Unable to connect")) {

                // The literal text "null" counts as no attachment; then, as with an empty
                // response, nothing is decoded and the view keeps its layout image.
                if (!TextUtils.isEmpty(strResponse) && !strResponse.equalsIgnoreCase("null")) {

                    new AsyncForBitmap().execute(strResponse);

                }


            }


        }

    }


}
