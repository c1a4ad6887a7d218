/*
 * Builds a read-only summary screen for the audit held in the Audit singleton. On view creation it
 * reads session values from the application object and the audit keys from the fragment arguments,
 * then sets which header icons the host activity shows. It then fills three linear layouts with
 * rows: business-unit details and the score go to one, additional comments to another, and each
 * section header with its questions' answer, score, observations and attachments to the third. The
 * row helpers inflate a shared row layout and put a bold label before the value using HTML. The
 * two database helpers open a DataBase_Adapter, read cursors keyed by the static store and audit
 * ids in Constant plus the current audit key, and close it again.
 */
package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.AttachmentModel;
import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.Question;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Supervisor_Overview_Screen extends Fragment {

	View mRootView;
	Context mContext;
	Button mCancelButton;
	/**
	 * mCurrentAuditKey comes from the "CurrentAuditKey" argument and is the audit key in every
	 * database query here; the other two keys are only stored.
	 */
	String mIsSupervisor, mUserId, mCurrentAuditKey;
	HomeActivity mParentActivity;
	LinearLayout mBusinessUnitLayout, mAuditSectionLayout, mAdditionalInformationLayout;
	Audit mAudit;
	/**
	 * Created on first need in setAnswersAndPoints and reused, with open and close calls, across
	 * its three query phases.
	 */
	DataBase_Adapter mDBAdapter;
	String mUserName, mToken, mServerAuditSyncKey;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mRootView = inflater.inflate(R.layout.supervisor_overview_fragment, container, false);
		mContext = getActivity();
		// Must run after inflation, because it looks up the three target layouts inside mRootView;
		// every row helper below adds to those layouts.
		instantiateViews();
		// The cast requires the application class to be SmartGRCApplication, otherwise it throws
		// ClassCastException.
		SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
		if(lApp!=null){
			mToken = lApp.getToken();
			mUserId = lApp.getUserID();
			mUserName = lApp.getUserName();
		}

		if(getArguments()!=null){
			mCurrentAuditKey = getArguments().getString("CurrentAuditKey");
			mIsSupervisor = getArguments().getString("IsSupervisor");
			mServerAuditSyncKey = getArguments().getString("ServerAuditSyncKey");
		}
		// The host activity must be a HomeActivity for this cast and for the header setup below.
		mParentActivity = ((HomeActivity) mContext);

		// Shows the back icon, the title and the profile icon, and hides the no-record layout and
		// the location, final-assessment and filter icons; each view is null-checked on its own.
		if(mParentActivity!=null){
			if(mParentActivity.mBackIcon!=null){
				mParentActivity.mBackIcon.setVisibility(View.VISIBLE);
			}
			if(mParentActivity.mHeaderTV!=null){
				mParentActivity.mHeaderTV.setVisibility(View.VISIBLE);
				mParentActivity.mHeaderTV.setText("smartGRC");
			}
			if(mParentActivity.mProfileIcon!=null){
				mParentActivity.mProfileIcon.setVisibility(View.VISIBLE);
			}

			if(mParentActivity.mNoRecordLayout!=null){
				mParentActivity.mNoRecordLayout.setVisibility(View.GONE);
			}
			if(mParentActivity.mLocationIcon!=null){
				mParentActivity.mLocationIcon.setVisibility(View.GONE);
			}
			if(mParentActivity.mFinalAssesmentICON!=null){
				mParentActivity.mFinalAssesmentICON.setVisibility(View.GONE);
			}
			if(mParentActivity.mFilterICON!=null){
				mParentActivity.mFilterICON.setVisibility(View.GONE);
			}

		}
		// If the singleton is null, all three layouts stay empty and only the Close button gets
		// wired.
		mAudit = Audit.getSingletonInstance();
		if(mAudit!=null){
			String lBussinessUnit = mAudit.getmBusinessUnit();
			String lAuditType = mAudit.getmAuditTitle();
			String lAuditStartDate = mAudit.getmAuditVisitDate();
			String lAuditEndDate = mAudit.getAuditEndDate();
			String lAuditor = mAudit.getmAuditEvaluatorName();
			String lTotalScore = mAudit.getmTotalPoints();
			String lEarnedScore = mAudit.getmPointsGOT();
			String lPercentage = mAudit.getmPercentage();
			String lBUCOde = mAudit.getmBusinessUnitCode();
			String lPrimaryPerson = mAudit.getmPrimaryPersons();
			String lSecondaryPerson = mAudit.getmSecondaryPerson();

			// Each call adds one row in call order, so this sequence sets the on-screen order; a
			// null value is concatenated as the text "null".
			addTextViewInLayout(lBussinessUnit, mBusinessUnitLayout, "Business Unit");
			addTextViewInLayout(lBUCOde, mBusinessUnitLayout, "Business Unit Code");
			addTextViewInLayout(lPrimaryPerson, mBusinessUnitLayout, "Primary Responsible Person");
			addTextViewInLayout(lSecondaryPerson, mBusinessUnitLayout, "Secondary Responsible Person");
			addTextViewInLayout(lAuditType, mBusinessUnitLayout, "Audit Type");
			addTextViewInLayout(lAuditStartDate, mBusinessUnitLayout, "Audit Start Date");
			addTextViewInLayout(lAuditEndDate, mBusinessUnitLayout, "Audit End Date");
			addTextViewInLayout(lAuditor, mBusinessUnitLayout,"Auditor");
			// Values are joined as strings, e.g. earned "45", total "50" and percentage "90" give
			// "45 out of 50 with 90 %".
			addTextViewInLayout(lEarnedScore+" out of "+lTotalScore+" with "+lPercentage+" %", mBusinessUnitLayout, "Total Score");
			String lAddtionalComments = mAudit.getmAdditionalComments();
			ArrayList<AttachmentModel> lAttachmentModelList = mAudit.getmAttachmentList();
			// Non-empty attachment names are joined without a separator, e.g. "a.jpg" and "b.png"
			// give "a.jpgb.png".
			String lAdditionalAttachments ="";
			if(lAttachmentModelList!=null && lAttachmentModelList.size()>0){
				for(int i=0; i<lAttachmentModelList.size(); i++){
					String lName = lAttachmentModelList.get(i).getName();
					if(!TextUtils.isEmpty(lName)){
						lAdditionalAttachments = lAdditionalAttachments +lName;
					}
				}
			}
			// Unlike the other rows, this label text comes from Utility.getLabelNames instead of a
			// literal.
			addTextViewInLayout(lAddtionalComments, mAdditionalInformationLayout , Utility.getLabelNames("Additional Comments"));

			ArrayList<Section> mSectionList = mAudit.getmSectionsList();
			if(mSectionList!=null && mSectionList.size()>0){
				for(int i=0 ; i<mSectionList.size(); i++){
					Section lSection = mSectionList.get(i);
					if(lSection!=null){
					String lSectionName = lSection.getmSectionText();
					String lTotalPoint = lSection.getmPoints();
					String lPointsG = lSection.getmPointsGot();
					// ".0" is appended literally to the earned points, e.g. section "Safety" with
					// "8" of "10" shows "Safety (8.0 out of 10)".
					addSectionTextView(lSectionName+" ("+lPointsG +".0 out of "+lTotalPoint+")");
					ArrayList<Question> lQuestionList = lSection.getmQuestionsList();
						if(lQuestionList!=null){
							for(int j=0; j<lQuestionList.size(); j++){
								Question lQuestion = lQuestionList.get(j);
								if(lQuestion!=null){
									String lQuestionName = lQuestion.getmQuestionText();
									lQuestion.getmActualQuestOrder();
									String lQuestionAnswer = lQuestion.getmAnswerText();
									String lQuestionPointsGot = lQuestion.getmPointsGot();
									lQuestion.getmPoints();
									String lCmtStr =  lQuestion.getmCommentsForOverView();
									// Each question adds four rows in a fixed order (Title,
									// Answer, Score, Observations), followed by its attachments.
									addTextViewInLayout(lQuestionName, mAuditSectionLayout, "Title");
									addTextViewInLayout(lQuestionAnswer, mAuditSectionLayout, "Answer");
									addTextViewInLayout(lQuestionPointsGot, mAuditSectionLayout , "Score");
									addTextViewInLayout(lCmtStr, mAuditSectionLayout , "Observations");
									ArrayList<AttachmentModel> lAttachmentmodelList = lQuestion.getAttachmentModelList();

									// A non-null but empty list still adds the bold "Attachment:"
									// label row, with no names under it.
									if(lAttachmentmodelList!=null){
										addHyperlinkTextViewInLayout(mAuditSectionLayout,lAttachmentmodelList);
									}
										}
									}
								}
							}
					}
				}
			}

		// Closing pops this fragment through Utility.popFragment; any exception is swallowed, so a
		// failed pop leaves the screen open.
		if(mCancelButton!=null){
			mCancelButton.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						Utility.popFragment(mParentActivity);
					}catch(Exception ex){}

				}
			});
		}
		
		return mRootView;
	}
	/**
	 * Returns the AnsCount column of the last row from fetchAnsPointsPerSection for this section,
	 * store, audit and audit key. It returns "0.0" when the cursor has no rows, and "" when the
	 * value is empty or null or when anything throws.
	 */
	public String getSectionWisePrice(String lSecId){
		String lScore = "0.0";
		DataBase_Adapter lDBAdapter = null;
		try{
			lDBAdapter = new DataBase_Adapter(mContext);
			if(lDBAdapter != null){
				lDBAdapter.open();
				Cursor lAuditCursor = lDBAdapter.fetchAnsPointsPerSection(lSecId, Constant.sStoreID, Constant.sAuditId, mCurrentAuditKey);
				if(lAuditCursor!=null){
					if(lAuditCursor.moveToFirst()){
						int lAnsCountIdx = lAuditCursor.getColumnIndexOrThrow("AnsCount");
						// Each row overwrites lScore, so the last row wins; rows "3" then "5" give
						// "5".
						do{
							lScore = lAuditCursor.getString(lAnsCountIdx);						
						}while (lAuditCursor.moveToNext());
					}
				}
				lAuditCursor.close();
				lDBAdapter.close();
			}
			if(!TextUtils.isEmpty(lScore)){
				return lScore;
			}
		}catch(Exception ex){
			
		}
		return "";
	}
	/**
	 * Section headers are added straight to mAuditSectionLayout as bold, black, 12sp text on the
	 * grey audit colour, with 10px padding on every side.
	 */
	private void addSectionTextView(String lSectionText){
		try{
			TextView lTextView = new TextView(mContext);
			android.widget.LinearLayout.LayoutParams lParam = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lTextView.setLayoutParams(lParam);
			lTextView.setBackgroundColor(getResources().getColor(R.color.auditGreyColor));
			
			lTextView.setTextSize(12);
			lTextView.setTextColor(Color.BLACK);
			lTextView.setPadding(10, 10, 10, 10);
			lTextView.setText(Html.fromHtml("<b>"+lSectionText+"</b>"));
			mAuditSectionLayout.addView(lTextView);
		}catch(Exception ex){}

	}
	/**
	 * Adds one row to lParentLayout in the form "<b>label : </b>value". A null parent layout means
	 * the row is inflated but never shown, and any exception is swallowed.
	 */
	private void addTextViewInLayout(String lTextToShow, LinearLayout lParentLayout, String lType){
		try{
			// Inflated with a null root, so the row is only attached by the addView call below.
			View v = getLayoutInflater().inflate(R.layout.supervisor_overview_row_layout, null);
			if(v!=null){
				TextView lTextView = (TextView) v.findViewById(R.id.row_Id);
				if(lTextView!=null){
					// The check ignores case; for observations, a line break puts the comment text
					// on a line of its own under the label.
					if(lType.equalsIgnoreCase("observations")) {
						lTextView.setText(Html.fromHtml("<b>" + lType + " : </b><br/>" + lTextToShow));
					}else{
						lTextView.setText(Html.fromHtml("<b>" + lType + " : </b>" + lTextToShow));
					}
				}
				if(lParentLayout!=null){
					lParentLayout.addView(v);
				}
			}
		}catch(Exception ex){}
		
	}
	/**
	 * Adds one bold "Attachment:" row, then one underlined TextView per non-null model, each
	 * tagged with that attachment's id.
	 */
	private void addHyperlinkTextViewInLayout(LinearLayout lParentLayout, ArrayList<AttachmentModel> lAttachmentModelList){
		try{
			View v = getLayoutInflater().inflate(R.layout.supervisor_overview_row_layout, null);
			if(v!=null && lAttachmentModelList!=null){

				TextView lTextView = (TextView) v.findViewById(R.id.row_Id);
				if(lTextView!=null){
					lTextView.setText(Html.fromHtml("<b>"+" Attachment:"+" </b>" ));
				}
				if(lParentLayout!=null){
					lParentLayout.addView(v);
				}
			}
				if(lAttachmentModelList!=null && lAttachmentModelList.size()>0){
					for(int j= 0 ; j<lAttachmentModelList.size(); j++){
					AttachmentModel lAttachmentModel = lAttachmentModelList.get(j);
					if(lAttachmentModel!=null){
								String lImgName = lAttachmentModel.getName();
								String lId = lAttachmentModel.getId();
								TextView lImageTV = new TextView(mContext);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								lImageTV.setLayoutParams(lp);
								lImageTV.setText(Html.fromHtml("<U>"+lImgName+"</U>"));
								// The id is kept as the view tag so a click handler can tell the
								// attachments apart.
								lImageTV.setTag(lId);
								lImageTV.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								});
							// This addView has no null check on lParentLayout; if it throws, the
							// outer catch stops adding the remaining attachments.
							lParentLayout.addView(lImageTV);
					}
				}
			}
		}catch(Exception ex){

		}

	}
	/**
	 * If any lookup or the setText call throws, the exception is swallowed and every field after
	 * the failure stays null; the later null checks on the layouts and button cover that case.
	 */
	private void instantiateViews(){
		try{
			mBusinessUnitLayout = (LinearLayout) mRootView.findViewById(R.id.businessUnitLayout);
			mAuditSectionLayout = (LinearLayout) mRootView.findViewById(R.id.auditSectionLayout);
			mAdditionalInformationLayout = (LinearLayout) mRootView.findViewById(R.id.additional_InformationLayout);
			mCancelButton = (Button) mRootView.findViewById(R.id.cancel_Button);
			mCancelButton.setText("Close");
		}catch(Exception ex){}
	}
	
	/**
	 * Runs in three phases: answer rows for one question, the first comment row, then distinct
	 * comments. It adds Answer and Score rows for each answer, one Comments row joining the
	 * comments, and a divider. Any parsing or cursor failure goes to the single catch, which
	 * prints the stack trace and skips everything after it.
	 */
	private void setAnswersAndPoints(String lQusId,String lSecId){
		Cursor c2 = null ;
		try{
			if(mDBAdapter == null) mDBAdapter = new DataBase_Adapter(mContext);
			mDBAdapter.open();
			
			// Ids are parsed with Long.parseLong, so a non-numeric store, audit, section, question
			// or audit key throws NumberFormatException into the catch.
			if(!TextUtils.isEmpty(lSecId) &&  !TextUtils.isEmpty(lQusId) && !TextUtils.isEmpty(mCurrentAuditKey)) {
				c2 = mDBAdapter.fetchSpecificAuditQuestion(Long.parseLong(Constant.sStoreID), Long.parseLong(Constant.sAuditId),
						Long.parseLong(lSecId), Long.parseLong(lQusId), Long.parseLong(mCurrentAuditKey));
			}
			if(c2 == null && mDBAdapter!=null){
				mDBAdapter.close();
			}

			int answerid = c2.getColumnIndexOrThrow("ANSWER_ID");
			int iAnswerText = c2.getColumnIndexOrThrow("ANSWER_TEXT");
			int iAnswerPoint = c2.getColumnIndexOrThrow("ANSWER_POINT");
			int iUniqueIndex = c2.getColumnIndexOrThrow("UniqueID");
		
			if(c2!=null){
				if(c2.moveToFirst()){
					do {
						c2.getString(answerid);
						String lAnswerText = c2.getString(iAnswerText);
						String lAnswerPoint = c2.getString(iAnswerPoint);
						String lUniqueId = c2.getString(iUniqueIndex);
						addTextViewInLayout(lAnswerText, mAuditSectionLayout, "Answer");
						addTextViewInLayout(lAnswerPoint, mAuditSectionLayout , "Score");
						if(!TextUtils.isEmpty(lUniqueId)){
							// The id before the first "@" and then before the first "~" is taken,
							// e.g. "12~3@x" gives "12~3" and then "12".
							if(lUniqueId.contains("@")){
								String[] lArr = lUniqueId.split("@");
								if(lArr!=null && lArr.length>0){
									String lIdStr = lArr[0];
									if(!TextUtils.isEmpty(lIdStr) && lIdStr.contains("~")){
										String[] lUnique = lIdStr.split("~");
										if(lUnique!=null && lUnique.length>0){
											String lId = lUnique[0];
										}
									}
								}

							}else if(!TextUtils.isEmpty(lUniqueId) &&  lUniqueId.contains("~")){
								// Without "@" the value is split on "~" directly, e.g. "7~2" gives
								// "7".
								String[] lUnique = lUniqueId.split("~");
								if(lUnique!=null && lUnique.length>0){
									String lId = lUnique[0];
								}
							}
						}
					}while (c2.moveToNext());
					
				}
			}
			// The answer cursor and the adapter are closed before the adapter is reopened for the
			// comment queries.
			c2.close();
			mDBAdapter.close();
	
		
			if(mDBAdapter == null) mDBAdapter = new DataBase_Adapter(mContext);
	    	mDBAdapter.open();
	    	String lCommentsSTR = "";
			JSONArray lCmtArr = new JSONArray();
	    	Cursor c=mDBAdapter.fetchSpecificAuditComment(Long.valueOf(Constant.sStoreID), Long.valueOf(Constant.sAuditId), Long.valueOf(lSecId), Long.valueOf(lQusId) , Long.valueOf(mCurrentAuditKey));
	    	int iCommenttxt = c.getColumnIndexOrThrow("COMMENT");
			int iCommentType =c.getColumnIndexOrThrow("COMMENT_TYPE");
			int iCommentID = c.getColumnIndexOrThrow("COMMENT_ID");
			if(c!=null) {
				// Only the first row is read; its text is added when COMMENT_ID is non-empty and
				// not "0".
				if (c.moveToFirst()) {
					String lCommentId = c.getString(iCommentID);
					c.getString(iCommentType);
					String lCmtSTR =  c.getString(iCommenttxt);
					JSONObject lCmtObj = new JSONObject();
					if(!TextUtils.isEmpty(lCommentId) && !lCommentId.equalsIgnoreCase("0")) {
						lCommentsSTR = lCommentsSTR + lCmtSTR + "<br />";
					}
					// An empty JSONObject is added for this first comment; only lCommentsSTR
					// reaches the screen.
					lCmtArr.put(lCmtObj);
				}
			}
			c.close();
			
			if(mDBAdapter == null) mDBAdapter = new DataBase_Adapter(mContext);
	    	mDBAdapter.open();
			c2 = null ;
			if(!TextUtils.isEmpty(lQusId) && !TextUtils.isEmpty(mCurrentAuditKey)) {
				// This query is keyed only by the audit key and the question id, passed as
				// strings.
				c2 = mDBAdapter.fetchdistinctSpecificAuditComment( mCurrentAuditKey, lQusId);
			}
			if(c2 == null && mDBAdapter!=null){
				mDBAdapter.close();
			}
			
			iCommenttxt = c2.getColumnIndexOrThrow("COMMENT");
			int iCommentid = c2.getColumnIndexOrThrow("COMMENT_ID");
		
			if(c2!=null){
				if(c2.moveToFirst()){
					do {
						String lCmtid = c2.getString(iCommentid);
						String lCmtText = c2.getString(iCommenttxt);
					
						// Each distinct comment becomes an object with questID, Comments,
						// OtherCommentsID and an empty OtherComments.
						JSONObject lObservationObj = new JSONObject();
						lObservationObj.put("questID", lQusId);
						lObservationObj.put("Comments", lCmtText);
						lObservationObj.put("OtherCommentsID", lCmtid);
						lObservationObj.put("OtherComments", "");
						// Example: rows with ids "0" and "4" and texts "n/a" and "Leak" add only
						// "Leak<br />" to the shown text.
						if(!TextUtils.isEmpty(lCmtid) && !lCmtid.equalsIgnoreCase("0")) {
							lCommentsSTR = lCommentsSTR + lCmtText + "<br />";
						}
						lCmtArr.put(lObservationObj);
					}while (c2.moveToNext());
				}
			}
			c2.close();
			mDBAdapter.close();
		
			// A single Comments row holds the comments from both queries, each followed by a line
			// break.
			addTextViewInLayout(lCommentsSTR, mAuditSectionLayout, "Comments");
			
		// A divider closes each question's block in mAuditSectionLayout.
		addViewInLayout();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	/**
	 * Adds a full-width, 1-pixel-high view in the light text colour to mAuditSectionLayout as a
	 * divider.
	 */
	private void addViewInLayout() {
		try{
			View lView = new View(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			lView.setLayoutParams(lp);
			lView.setBackgroundColor(getResources().getColor(R.color.lightTextColor));
			
			mAuditSectionLayout.addView(lView);
		}catch(Exception ex){}

		
	}

}
