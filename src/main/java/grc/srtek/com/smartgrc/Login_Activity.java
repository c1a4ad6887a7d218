/*
 * Registers the device with a key and logs the user in, then chains three background requests
 * before opening HomeActivity. In registration mode the button decrypts the entered key, and
 * setValuesRegistration stores its domain, PER flag and server URL in the application object,
 * Constant and the database before starting login; in login mode the button only validates the
 * fields and starts login. AsyncForLogin calls the login endpoint, and parseLoginData keeps the
 * returned Message as the token and starts AsyncForProfile. The profile response goes to
 * parseData, which reads the user id and then posts device info through
 * AsyncForUdateUserDeviceInfo. The credential fields and mUserId are filled along this chain and
 * read by the last task, which saves them encrypted and leaves the screen. All three request URLs
 * begin with Constant.sURL, so it must hold the server address before login runs.
 */
package grc.srtek.com.smartgrc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login_Activity extends Activity {

    EditText mEmailET, mPasswordET, mRegistrationET;
    Button mLoginBT;
    /**
     * Request code sent with the batched permission request in checkAppPermissions.
     */
    final int REQUEST_PERMISSIONS = 1503;
    Context mContext;
    RelativeLayout mLoadingLayout;
    ProgressBar mLoader;
    /**
     * Defaults to true, so when the Registration extra is missing or empty the button takes the
     * registration path, while the key field keeps whatever visibility the layout gives it.
     */
    Boolean mIsRegistration = true;
    DBHelper_SmartGRC mDBHelper;
    View mRegView;
    /**
     * First child of the activity's content view, passed as the parent for the no-connection
     * snackbar.
     */
    ViewGroup viewgroup;
    /**
     * Assigned in parseLoginData and, if still null, in parseData; setValuesRegistration and
     * createLoginObject use their own local variable of the same name instead.
     */
    SmartGRCApplication lApp;
    Typeface mTypeface;
    /**
     * Filled from the input fields and the login response on success, with mUserId coming from the
     * profile response; the device-info task writes them all to the database.
     */
    String mEmail, mPassword, mToken, mDomain, mUserId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        mContext = this;
        instantiateViews();
        String lIsReg = getIntent().getStringExtra("Registration");
        // Only the value "true", in any letter case, selects registration; any other non-empty
        // value selects login and hides the key field and its view.
        if(!TextUtils.isEmpty(lIsReg)){
            if(lIsReg.equalsIgnoreCase("True")){
                mIsRegistration = true;
                mRegistrationET.setVisibility(View.VISIBLE);
                mRegView.setVisibility(View.VISIBLE);
            }else{
                mIsRegistration = false;
                mRegistrationET.setVisibility(View.GONE);
                mRegView.setVisibility(View.GONE);
            }
        }

        Utility.encryptString("domain01-PER-http://203.0.113.10:8022");
        mLoginBT.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // In registration mode a decrypted key sets up the server, and login then follows
                // from inside setValuesRegistration rather than here.
                if(mIsRegistration){//Registration
                    try {
                        if(mRegistrationET.getText().toString().length()>0 && !mRegistrationET.getText().toString().equals("")){
                            // decryptString signals a bad key either by returning "Error" or by
                            // throwing, and both cases end in the same alert.
                            String output = Utility.decryptString(mRegistrationET.getText().toString());
                            if(output.equalsIgnoreCase("Error")){
                                Utility.showAlert("Please Enter Correct Registration Key",Login_Activity.this);
                            }else {
                                final String lRes = new String(output);
                                setValuesRegistration(lRes);

                            }

                        }else{
                            Utility.showAlert("Please Enter Registration Key",Login_Activity.this);
                        }
                    } catch (IllegalArgumentException e) {
                        try {
                            Utility.showAlert("Please Enter Correct Registration Key", Login_Activity.this);
                        }catch (Exception ex){

                        }
                    }catch (Exception ex) {
                       try {
                           ex.printStackTrace();
                           Utility.showAlert("Please Enter Correct Registration Key", Login_Activity.this);
                       }catch (Exception e){

                       }
                    }
                }else{//Login
                    if(isLoginValidate()){
                        // createLoginObject returns null when a field is empty, which
                        // isLoginValidate has just checked.
                        new AsyncForLogin().execute(createLoginObject());
                    }
                }
            }
        });
        // checkSelfPermission and requestPermissions exist from API 23; earlier versions grant
        // permissions at install time, so the check is skipped there.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            checkAppPermissions();
        }
    }
    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so back leaves the app instead of returning to an earlier screen.
        finishAffinity();
    }
    // The decrypted key has the form domain-PER-url
    private void setValuesRegistration(final String lKey){
        SmartGRCApplication lApp = (SmartGRCApplication)getApplication();
        if(lKey!=null && lKey.length()>0 && lKey.contains("-")){
            String[] lArr = lKey.split("-");
            if(lArr!=null && lArr.length >0){
                for(int i=0;i<lArr.length;i++){
                    if(i==0){
                        lApp.setRegDomain(lArr[i]);
                    }
                    if(i==1){
                        String lIsPER = lArr[i];

                        if(!TextUtils.isEmpty(lIsPER) && lIsPER.equalsIgnoreCase("PER")){
                            lApp.setIsPER("true");
                            // Constant.sIsPer mirrors the application's string flag so that the
                            // device-info task can store it later.
                            Constant.sIsPer = true;

                        }else{
                            lApp.setIsPER("false");
                            Constant.sIsPer = false;
                        }
                    }
                    if(i==2){
                        lApp.setURL(lArr[i]);
                        // Read back from the application object so that Constant.sURL, which all
                        // requests here use, matches the stored value.
                        Constant.sURL = lApp.getURL();

                    }
                }
                if(mDBHelper==null)
                    mDBHelper = new DBHelper_SmartGRC(mContext);
                // The old registration row is deleted before the new one is inserted. URL, version
                // and domain are stored encrypted, and the PER flag is stored as plain "true" or
                // "false".
                mDBHelper.deleteRegKey();
                mDBHelper.insertRegKey(Utility.encryptString(lApp.getURL()), Utility.encryptString(lApp.getVersion()), Utility.encryptString(lApp.getRegDomain()), lApp.getIsPER());
                mDBHelper.close();
            }
        }
        // Login runs even when the key had no '-' and nothing was stored, using whatever
        // Constant.sURL already holds.
        if(isLoginValidate()){
            new AsyncForLogin().execute(createLoginObject());
        }
    }
    private String[] createLoginObject() {
        // Stays null when email or password is empty or an exception occurs; otherwise it holds
        // email, password and domain in that order, which AsyncForLogin reads by index.
        String[] response = null;
        try {
            SmartGRCApplication lApp = (SmartGRCApplication)getApplication();
            String lEmail = mEmailET.getText().toString();
            String lPassWord = mPasswordET.getText().toString();
            String lDomain = "";
            if(lApp!=null){
                lDomain = lApp.getRegDomain();
            }
            if(!TextUtils.isEmpty(lEmail) && !TextUtils.isEmpty(lPassWord)){
                response= new String[3];
                response[0] = lEmail;
                response[1] = lPassWord;
                response[2] = lDomain;
            }
        }catch(Exception ex){

        }
        return response;
    }
    private void parseLoginData(String lJSONResponse){
        try {
            if(!TextUtils.isEmpty(lJSONResponse)){
                JSONObject lJSonObj = new JSONObject(lJSONResponse);
                if(lJSonObj!=null){
                    String lSuccess = lJSonObj.optString("Success");
                    // On success, the Message field carries the token used by the later requests.
                    String lToken = lJSonObj.optString("Message");
                    // Success is read as a string. Any non-empty value other than "true" is a
                    // failure whose Message is shown, and an empty or missing Success does nothing
                    // at all.
                    if(!TextUtils.isEmpty(lSuccess) && !lSuccess.equalsIgnoreCase("true")){
                        if(!TextUtils.isEmpty(lToken)){
                            if(lToken.toLowerCase().contains("token creation failed")){
                                Utility.showAlert("Invalid Credentials",mContext);
                            }else {
                                Utility.showAlert(lToken, mContext);
                            }
                        }
                    }else if(!TextUtils.isEmpty(lSuccess) && lSuccess.equalsIgnoreCase("true")){
                        lApp = (SmartGRCApplication)getApplication();
                        if(lApp!=null){
                            String lEmail = mEmailET.getText().toString();
                            String lPassWord = mPasswordET.getText().toString();
                            String lDomain = "";
                            if(lApp!=null){
                                lDomain = lApp.getRegDomain();
                            }
                            // The user id starts as a single space and is replaced when parseData
                            // finds an ID term.
                            String lUserID = " ";
                            mEmail = lEmail;
                            mPassword = lPassWord;
                            mToken = lToken;
                            mDomain = lDomain;
                            lApp.setDomain(lDomain);
                            lApp.setUserID(lUserID);
                            lApp.setUserName(lEmail);
                            lApp.setPassword(lPassWord);
                            lApp.setToken(lToken);
                            String[] param = {lToken};
                            // The token becomes the last path segment of the profile request.
                            new AsyncForProfile().execute(param);
                        }
                    }
                }
            }
        }catch(Exception ex){
            // Malformed JSON lands here and shows a generic alert, and the profile request is not
            // started.
            Utility.showAlert("Unable to process login response", mContext);
        }
    }
    private String createDeviceInfoJSON(){
        String lJSon = "";
        try {
            // FirebaseApp is initialised before asking for the instance token. getToken can return
            // null if no token exists yet, and org.json's put drops a key whose value is null.
            FirebaseApp.initializeApp(this);
            String lToken = FirebaseInstanceId.getInstance().getToken();
            // Produces
            // {"id":mUserId,"term":[{"title":"Device_ID","value":token},{"title":"Devices_OS","value":"Android"}]}.
            // A null mUserId or token leaves that key out, and any exception returns "".
            JSONObject lMainObj = new JSONObject();
            lMainObj.put("id", mUserId);
            JSONArray lTermsArr = new JSONArray();
            JSONObject lDevideIDObj = new JSONObject();
            lDevideIDObj.put("title","Device_ID");
            lDevideIDObj.put("value", lToken);
            lTermsArr.put(lDevideIDObj);
            JSONObject lDevideOSObj = new JSONObject();
            lDevideOSObj.put("title","Devices_OS");
            lDevideOSObj.put("value", "Android");
            lTermsArr.put(lDevideOSObj);
            lMainObj.put("term",lTermsArr);
            lJSon = lMainObj.toString();
        }catch(Exception ex){

        }
        return lJSon;
    }
    private void instantiateViews(){
        mLoginBT = (Button)findViewById(R.id.LoginBT);
        mRegistrationET = (EditText)findViewById(R.id.RegistrationET);
        mRegView = findViewById(R.id.RegView);
        mEmailET = (EditText)findViewById(R.id.EmailET);
        mPasswordET = (EditText)findViewById(R.id.PasswordET);
        mLoader = (ProgressBar) findViewById(R.id.loading);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        viewgroup = (ViewGroup) ((ViewGroup) this
                .findViewById(android.R.id.content)).getChildAt(0);
        // mContext is set in onCreate before this method runs, so the font lookup gets the
        // activity.
        mTypeface = Utility.getRegularFont(mContext);
        mLoginBT.setTypeface(mTypeface);
        mRegistrationET.setTypeface(mTypeface);
        mEmailET.setTypeface(mTypeface);
        mPasswordET.setTypeface(mTypeface);
    }
    /**
     * Runs the login request off the main thread, with the loading overlay shown from onPreExecute
     * until onPostExecute; both of those run on the main thread.
     */
    private class AsyncForLogin extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            mLoader.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String[] params) {
            String lResponse = null;
            try{
                String[] lCredentials = params;
                lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/"+Constant.mLoginMethodName+"/"+Uri.encode(lCredentials[0])+"/"+Uri.encode(lCredentials[1])+"/"+Uri.encode(lCredentials[2]));
            }catch(Exception ex){

            }
            return lResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            mLoader.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            // The literal "Unable to connect" gets the no-connection snackbar, and any other
            // non-empty text is parsed as the login reply. A null or empty result only hides the
            // overlay.
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")){
                Utility.showSnackBarWithoutRetry(viewgroup, mContext);

            }
            if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                parseLoginData(result);
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAppPermissions() {
        try{
            String lInternet = android.Manifest.permission.INTERNET;
            String lNetwork = android.Manifest.permission.ACCESS_NETWORK_STATE;
            String lCall = android.Manifest.permission.CALL_PHONE;
            String lSMS = android.Manifest.permission.SEND_SMS;
            String lReceiveSMS = android.Manifest.permission.RECEIVE_SMS;
            String lReadSMS = android.Manifest.permission.READ_SMS;
            String lExternal = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String lReadExternal = android.Manifest.permission.READ_EXTERNAL_STORAGE;
            String lFineLocation = android.Manifest.permission.ACCESS_FINE_LOCATION;
            String lCoarseLocation = android.Manifest.permission.ACCESS_COARSE_LOCATION;
            String lPhoneState = android.Manifest.permission.READ_PHONE_STATE;
            String lCamera = android.Manifest.permission.CAMERA;
            int hasCameraPermission = checkSelfPermission(lCamera);
            int hasIntPermission = checkSelfPermission(lInternet);
            int hasNetPermission = checkSelfPermission(lNetwork);
            int hasCallPermission = checkSelfPermission(lCall);
            int hasReadSMSPermission = checkSelfPermission(lReadSMS);
            int hasReciveSMSPermission = checkSelfPermission(lReceiveSMS);
            int hasSMSPermission = checkSelfPermission(lSMS);
            int hasExternalPermission = checkSelfPermission(lExternal);
            int hasReadExternalPermission = checkSelfPermission(lReadExternal);
            int hasFineLocationPermission = checkSelfPermission(lFineLocation);
            int hasCoarseLocationPermission = checkSelfPermission(lCoarseLocation);
            int hasPhoneStatePermission = checkSelfPermission(lPhoneState);
            // Each of the twelve permissions not yet granted goes into one list, so they are asked
            // for in a single request; nothing is asked when all are granted.
            List<String> permissions = new ArrayList<String>();

            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lCamera);
            }

            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lFineLocation);
            }
            if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lCoarseLocation);
            }

            if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lPhoneState);
            }

            if (hasIntPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lInternet);
            }
            if (hasReadSMSPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lReadSMS);
            }
            if (hasReciveSMSPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lReceiveSMS);
            }
            if (hasNetPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lNetwork);
            }
            if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lCall);
            }
            if (hasSMSPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lSMS);
            }
            if (hasExternalPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lExternal);
            }
            if (hasReadExternalPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lReadExternal);
            }

            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                // requestPermissions returns at once, and the user's answer arrives later in the
                // activity's permission-result callback under REQUEST_PERMISSIONS.
                requestPermissions(params, REQUEST_PERMISSIONS);
            }
        }catch(Exception ex){

        }
    }
    private boolean isLoginValidate(){
        // flag never changes, so the method returns true when both fields have text and also when
        // an exception is thrown. The first empty field, email before password, returns false with
        // a toast.
        boolean flag = true;
        try{
            if(mEmailET.getText()==null){
                Utility.showToast("Please enter UserId", mContext);
                return false;
            }else{
                String lemail = mEmailET.getText().toString();
                if(TextUtils.isEmpty(lemail)){
                    Utility.showToast("Please enter UserId", mContext);
                    return false;
                }
            }
            if(mPasswordET.getText()==null){
                Utility.showToast("Please enter password", mContext);
                return false;
            }else{
                String lPass = mPasswordET.getText().toString();
                if(TextUtils.isEmpty(lPass)){
                    Utility.showToast("Please enter password", mContext);
                    return false;
                }
            }

        }catch(Exception ex){
        }
        return flag;
    }
    /**
     * Fetches the user's details, with the login token as the last path segment.
     */
    private class AsyncForProfile extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            mLoader.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String[] params) {
            String lResponse = null;
            try{
                lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/"+Constant.mUserDetails+"/"+params[0]);
            }catch(Exception ex){
            }
            return lResponse;
        }
        @Override
        protected void onPostExecute(String result) {
            mLoader.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            // A connection failure or an empty result ends the chain here without any message.
            if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);
            }
        }
    }
    private void parseData(JSONArray lData){
        try {
            // Each array element carries a Terms array of Name/Value pairs, and the capitalised
            // keys are tried before the lowercase ones. A term lacking both spellings, or a null
            // lData, throws into the outer catch, which also skips the device-info request.
            for(int i=0;i<lData.length();i++){
                JSONObject lJSONObj = lData.getJSONObject(i);
                JSONArray lArrTerms = lJSONObj.getJSONArray("Terms");
                for(int j=0;j<lArrTerms.length();j++){
                    JSONObject lJSONObjTerms = lArrTerms.getJSONObject(j);
                    String lName = "";
                    String lValue = "";
                    try{
                        lName = lJSONObjTerms.getString("Name");
                    }catch(Exception ex){
                        lName = lJSONObjTerms.getString("name");
                    }
                    try{
                        lValue = lJSONObjTerms.getString("Value");
                    }catch(Exception ex){
                        lValue = lJSONObjTerms.getString("value");
                    }
                    if(lApp==null)
                        lApp = (SmartGRCApplication)getApplication();
                    // Only ID, Reporting Manager and User Type are kept, compared without regard
                    // to case; if ID appears twice, the later value wins.
                    if(!TextUtils.isEmpty(lName) && !TextUtils.isEmpty(lValue)){
                        if(lName.equalsIgnoreCase("ID")){
                            mUserId = lValue;
                            lApp.setUserID(lValue);
                        }
                        if(lName.equalsIgnoreCase("Reporting Manager")){
                            lApp.setReportingManager(lValue);
                        }
                        if(lName.equalsIgnoreCase("User Type")){
                            lApp.setUserType(lValue);
                        }
                    }
                }
            }
            // Device info is posted only after all terms are read, so mUserId is set by then if an
            // ID term was present.
            String lCreateJSONForDeviceInfo = createDeviceInfoJSON();
            new AsyncForUdateUserDeviceInfo().execute(lCreateJSONForDeviceInfo);
        }catch(Exception ex){
            System.out.print(ex);
        }
    }
    private class AsyncForUdateUserDeviceInfo extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            mLoader.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String[] params) {
            String lResponse = null;
            try{
                // mToken comes from parseLoginData, and the body comes from createDeviceInfoJSON,
                // which may be "" if building it failed.
                lResponse = Utility.postDataWithoutToken(Constant.sURL + "/api/GRCAudit/"+Constant.mUpdateUserDeviceInfo+"/"+mToken,params[0]);
            }catch(Exception ex){
            }
            return lResponse;
        }
        @Override
        protected void onPostExecute(String result) {
            mLoader.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")){
                Utility.showSnackBarWithoutRetry(viewgroup, mContext);

            }
            // Any non-empty reply other than "Unable to connect" counts as success; its content is
            // not inspected.
            if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                String lIsPer = "false";
                // Constant.sIsPer holds whatever it was last set to, and in this file only
                // setValuesRegistration sets it.
                if(Constant.sIsPer){
                    lIsPer = "true";
                }
                if(mDBHelper==null)
                    mDBHelper = new DBHelper_SmartGRC(mContext);
                // The previous user row is removed before the new one is inserted, with every
                // field except the PER flag encrypted.
                mDBHelper.deleteUser();
                mDBHelper.insertUser(Utility.encryptString(mEmail), Utility.encryptString(mPassword), Utility.encryptString(mDomain),Utility.encryptString(mToken),Utility.encryptString(mUserId), lIsPer);
                mDBHelper.close();
                Intent j = new Intent(Login_Activity.this, HomeActivity.class);
                startActivity(j);
                // finish removes the login screen, so pressing back from HomeActivity does not
                // return to it.
                finish();
            }
        }
    }
}
