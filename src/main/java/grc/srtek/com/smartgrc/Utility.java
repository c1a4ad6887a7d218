/*
 * Static helpers for an Android client, grouped around three jobs: blocking HTTP GET/POST and SOAP
 * calls, JSON reply parsing, and UI and storage chores. Every network helper returns the reply
 * body as text, or the literal "Unable to connect" when any exception occurs. The two
 * parseWebResponse methods take that text, check the "Success" field, and hand back the "Data"
 * part; the array variant can also log the user out. The UI helpers work on static views held by
 * HomeActivity and cast the given Context to HomeActivity, and a setLoader call needs a matching
 * dismissLoader to make the window touchable again. The storage helpers pick external or internal
 * memory and store the chosen folder in the shared static sPath, which later calls overwrite.
 */
package grc.srtek.com.smartgrc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.StatFs;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import srtekbox.cryptlib.CryptLib;

public class Utility {

    /**
     * The length check runs first, so only a string of exactly ten characters reaches
     * Patterns.PHONE; "9876543210" is tested by the pattern, while an eleven-character
     * "+9876543210" returns false at once.
     */
    public static boolean isValidMobile(String phone) {
        if (phone == null || !(phone.length() == 10))
            return false;
        else
            return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Performs a GET with no Token header and returns the whole body with "&amp;" turned back into
     * "&". It returns null when the body is empty and "Unable to connect" on any exception,
     * including HTTP error statuses.
     */
    public static String getDataWithoutToken(String lUrl) {
        String lResponse = null;
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            // Only spaces are percent-encoded, so "a b" becomes "a%20b". Any other character the
            // URL constructor rejects ends in the "Unable to connect" result.
            if (lUrl.contains(" ")) {
                lUrl = lUrl.replaceAll(" ", "%20");
            }
            URL url = new URL(lUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Accept",
                    "application/json");
            // 5 * 60000 ms is 300000 ms, so both the connect and read waits are five minutes,
            // against thirty seconds in getData.
            urlConnection.setConnectTimeout(5 * 60000);
            urlConnection.setReadTimeout(5 * 60000);
            urlConnection.addRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // HttpURLConnection throws IOException from getInputStream for error statuses, so a
            // 4xx or 5xx reply never has its body read and falls through to "Unable to connect".
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return lResponse;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            // readLine drops each line terminator and the loop appends "\n" instead, so a body
            // "a\r\nb" comes back as "a\nb\n", always ending in a newline.
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                return lResponse;
            }
            lResponse = buffer.toString();

            if (lResponse != null && lResponse.length() > 0) {
                // replaceAll takes a regex, but "&amp;" holds no metacharacters, so it matches
                // literally: "A &amp; B" becomes "A & B".
                if (lResponse.contains("&amp;")) {
                    lResponse = lResponse.replaceAll("&amp;", "&");
                }
            }

        }
        catch (SocketTimeoutException t){
            // Timeouts, I/O errors and anything else all map to the same string, so a caller can
            // only detect failure by comparing the result with "Unable to connect".
            lResponse = "Unable to connect";
        }
        catch (IOException e) {
            lResponse = "Unable to connect";
        }
        catch (Exception e) {
            lResponse = "Unable to connect";
        } finally {
            // Runs on every path, including the early returns, so the connection is released and
            // the reader closed. A failure while closing is ignored.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }
        return lResponse;
    }

    /**
     * Value returned by the external-memory size methods when storage is not mounted. getPath,
     * copyImageToPath and writeLogFileOnInternalStorage test for this empty result to fall back to
     * internal memory.
     */
    static String ERROR = "";
    /**
     * Folder most recently chosen by getPath, copyImageToPath or writeLogFileOnInternalStorage.
     * Each call overwrites it, and it keeps its old value when neither folder could be chosen.
     */
    public static  String sPath="";


    /**
     * Shows the back icon, the header text and the profile icon, and hides the no-record layout.
     * Each static view is skipped while null, and the header always receives the fixed title
     * below.
     */
    public static void setHeader(HomeActivity lActivity, String lHeaderTxt) {
        try {
            String title = "smartGRC";

            if (null != lActivity) {
                if (null != HomeActivity.mBackIcon) {
                    HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
                }
                if (null != HomeActivity.mHeaderTV) {
                    HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                    HomeActivity.mHeaderTV.setText(title);
                }
                if (null != HomeActivity.mProfileIcon) {
                    HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
                }
                if(HomeActivity.mNoRecordLayout!=null)
                {
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used on screens that need a back icon instead of the profile icon. The static views are
     * changed only when lActivity is non-null and each view exists.
     */
    public static void showBackButton(HomeActivity lActivity) {
        if (null != lActivity) {
            try {
                if (null != HomeActivity.mBackIcon) {
                    HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
                }
                if (null != HomeActivity.mProfileIcon) {
                    HomeActivity.mProfileIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wraps the token in a one-element array. The try block cannot be reached by a failure here,
     * so the result is never null.
     */
    private String[] createTokenObject(String lToken) {
        String[] _tokens = null;
        try {
            _tokens = new String[]{lToken};

        } catch (Exception e) {

        }
        return _tokens;
    }


    /**
     * Casts the context to HomeActivity, so a context of another type raises ClassCastException,
     * which is swallowed, and false is returned.
     */
    public static boolean setLoader(Context lContext,String lMsg) {
        boolean _result = false;
        try {
            HomeActivity lActivity = (HomeActivity) lContext;
            if (null != lActivity) {
                HomeActivity.mLoader.setVisibility(View.VISIBLE);
                // FLAG_NOT_TOUCHABLE makes the window ignore touches while loading. Only
                // dismissLoader clears it, so every call here needs a matching dismissLoader.
                lActivity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                HomeActivity.mLoadingLayout.setVisibility(View.VISIBLE);
            }
            // Also reached with a null context, where nothing is shown, so true only means no
            // exception was thrown.
            _result = true;
        } catch (Exception e) {
        }
        return _result;
    }

    /**
     * Reverses setLoader by hiding both loader views and clearing FLAG_NOT_TOUCHABLE. There is no
     * try block, so a context that is not a HomeActivity, or a null mLoader, throws to the caller.
     * The method always returns true when it returns at all.
     */
    public static boolean dismissLoader(Context lContext) {
        boolean _result = false;

        HomeActivity lActivity = (HomeActivity) lContext;
        if (null != lActivity) {
            HomeActivity.mLoader.setVisibility(View.GONE);
            HomeActivity.mLoadingLayout.setVisibility(View.GONE);
            lActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        _result = true;
        return _result;
    }


    /**
     * Loads "font/hvd_light.otf" from the app assets on each call, creating a new Typeface every
     * time. It returns null when the asset cannot be loaded.
     */
    public static Typeface getLightFont(Context lContext) {
        Typeface mTypeface = null;
        try {
            AssetManager am = lContext.getApplicationContext().getAssets();
            mTypeface = Typeface.createFromAsset(am,
                    String.format(Locale.US, "font/%s", "hvd_light.otf"));
        } catch (Exception e) {
        }
        return mTypeface;
    }

    /**
     * Same as getLightFont, but loads "font/hvd_medium.otf"; null on failure.
     */
    public static Typeface getMediumFont(Context lContext) {
        Typeface mTypeface = null;
        try {
            AssetManager am = lContext.getApplicationContext().getAssets();
            mTypeface = Typeface.createFromAsset(am,
                    String.format(Locale.US, "font/%s", "hvd_medium.otf"));
        } catch (Exception e) {
        }
        return mTypeface;
    }

    /**
     * Same as getLightFont, but loads "font/hvd_regular.otf"; null on failure.
     */
    public static Typeface getRegularFont(Context lContext) {
        Typeface mTypeface = null;
        try {
            AssetManager am = lContext.getApplicationContext().getAssets();
            mTypeface = Typeface.createFromAsset(am,
                    String.format(Locale.US, "font/%s", "hvd_regular.otf"));
        } catch (Exception e) {
        }
        return mTypeface;
    }

    /**
     * Same as getLightFont, but loads "font/hvd_bold.otf"; null on failure.
     */
    public static Typeface getBoldFont(Context lContext) {
        Typeface mTypeface = null;
        try {
            AssetManager am = lContext.getApplicationContext().getAssets();
            mTypeface = Typeface.createFromAsset(am,
                    String.format(Locale.US, "font/%s", "hvd_bold.otf"));
        } catch (Exception e) {
        }
        return mTypeface;
    }


    /**
     * With entries on the back stack, the top one is popped synchronously. Otherwise it asks to
     * pop everything, which has nothing to remove. Exceptions, such as popping after state is
     * saved, are ignored.
     */
    public static void popFragment(HomeActivity lContext) {
        try {
            if (lContext.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                lContext.getSupportFragmentManager().popBackStackImmediate();
            } else {
                lContext.getSupportFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Authenticated GET: the same read and "&amp;" handling as getDataWithoutToken, plus a Token
     * header. Spaces in lUrl are not encoded here, so the caller must pass an encoded URL.
     */
    public static String getData(String lUrl, String lToken) {
        String lResponse = null;
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(lUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Accept",
                    "application/json");
            // Thirty-second connect and read timeouts. A timeout is caught as
            // SocketTimeoutException and returns "Unable to connect".
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            // The token is sent in a header named "Token", not in an Authorization header.
            urlConnection.addRequestProperty("Token",lToken);

            urlConnection.addRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                return null;
            }
            lResponse = buffer.toString();

            if (lResponse != null && lResponse.length() > 0) {
                if (lResponse.contains("&amp;")) {
                    lResponse = lResponse.replaceAll("&amp;", "&");
                }
            }

        }
        catch (SocketTimeoutException t){
            lResponse = "Unable to connect";
        }
        catch (IOException e) {
            lResponse = "Unable to connect";
        }
        catch (Exception e) {
            lResponse = "Unable to connect";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }
        return lResponse;
    }

    /**
     * POSTs data as a JSON body with no token and returns the raw reply text. Spaces in the URL
     * are encoded as in getDataWithoutToken, and failures and error statuses give "Unable to
     * connect".
     */
    public static String postDataWithoutToken(String lUrl,String data) {
        String lResponse = null;
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {


            if (lUrl.contains(" ")) {
                lUrl = lUrl.replaceAll(" ", "%20");
            }

            URL url = new URL(lUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // setDoOutput must be true before getOutputStream is called, or that call throws.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");

            // The body is encoded as UTF-8. Closing the writer flushes the buffered body into the
            // connection before getResponseCode waits for the reply.
            Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            writer.write(data);
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            String s = urlConnection.getResponseMessage();
            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                return null;
            }
            // Unlike the GET helpers, "&amp;" is not unescaped in POST responses.
            lResponse = buffer.toString();

        }
        catch (SocketTimeoutException t){
            lResponse = "Unable to connect";
        }
        catch (IOException e) {
            lResponse = "Unable to connect";
        }
        catch (Exception e) {
            lResponse = "Unable to connect";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }
        return lResponse;
    }


    /**
     * Always uses LENGTH_LONG. It has to run on the UI thread, like any Toast.
     */
    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Parses the reply envelope and returns its "Data" object only when "Success" reads "true" in
     * any case; optString also turns a JSON boolean true into "true". Malformed JSON, an empty
     * string, a missing "Data" or any other status all give null.
     */
    public static JSONObject parseWebResponseAndGetDataObj(String lResponse, Context context) {
        JSONObject lData = null;
        try {
            if (!TextUtils.isEmpty(lResponse)) {
                JSONObject lJSonObj = new JSONObject(lResponse);

                if (null != lJSonObj) {
                    String lStatus = lJSonObj.optString("Success");
                    String lMsg = lJSonObj.optString("ErrorMessage");

                    // With status "failed", the user sees a toast only when "ErrorMessage"
                    // mentions "expired". Other failure messages are dropped silently.
                    if (!TextUtils.isEmpty(lStatus)
                            && lStatus.equalsIgnoreCase("failed")) {

                        if (!TextUtils.isEmpty(lMsg)
                                && lMsg.toLowerCase().contains("expired")) {
                            showToast(lMsg,context);
                        }
                    } else if (!TextUtils.isEmpty(lStatus)
                            && lStatus.equalsIgnoreCase("true")) {
                        lData = lJSonObj.optJSONObject("Data");
                    }
                }
            }
        } catch (Exception e) {

        }
        return lData;
    }

    /**
     * Array version of the envelope parser. It reads the text from "Message" instead of
     * "ErrorMessage" and can end the session. It returns the "Data" array only for status "true",
     * and null otherwise.
     */
    public static JSONArray parseWebResponseAndGetDataArr(String lResponse, Context context) {
        JSONArray lData =null;
        try {
            if (!TextUtils.isEmpty(lResponse)) {
                JSONObject lJSonObj = new JSONObject(lResponse);

                if (null != lJSonObj) {
                    String lStatus = lJSonObj.optString("Success");
                    String lMsg = lJSonObj.optString("Message");


                    // Any non-empty status other than "true" shows the server message, so
                    // {"Success":"failed","Message":"x"} toasts "x" but takes no further step.
                    if (!TextUtils.isEmpty(lStatus)
                            && !lStatus.equalsIgnoreCase("true")) {

                        showToast(lMsg,context);
                    }

                    if (!TextUtils.isEmpty(lStatus)
                            && lStatus.equalsIgnoreCase("true")) {
                        lData = lJSonObj.optJSONArray("Data");
                    }


                    // Only status "false" with the message "User not validate", or one containing
                    // "expired", logs the user out. For {"Success":"false","Message":"Token
                    // expired"} the user sees "Token expired" and then "Logged out successfully",
                    // the stored user is deleted, Login_Activity starts, and null is returned.
                    if (!TextUtils.isEmpty(lStatus)
                            && lStatus.equalsIgnoreCase("false")) {

                        if(!TextUtils.isEmpty(lMsg) && (
                                (lMsg.equalsIgnoreCase("User not validate")))


                                ||
                                (lMsg.toLowerCase().contains("expired"))
                                )


                        {

                            // The stored user is deleted before the login screen opens, so the new
                            // screen finds no session. Any failure in this block is swallowed and
                            // only skips the logout.
                            try {DBHelper_SmartGRC lDBHelper = new DBHelper_SmartGRC(context);
                                if (null != lDBHelper) {
                                    lDBHelper.deleteUser();
                                    lDBHelper.close();
                                }
                                showToast("Logged out successfully",context);
                                // to start activity name Login_Activity
                                Intent myIntent = new Intent(context, Login_Activity.class);
                                // Login_Activity receives "Registration" as the string "False",
                                // the same value logOutExpired sends.
                                myIntent.putExtra("Registration", "False");
                                context.startActivity(myIntent);
                            } catch (Exception e) {

                            }
                        }

                    }
                }
            }
        } catch (Exception e) {

        }
        return lData;
    }

    /**
     * Reparses a date string from one pattern into another with the device's default locale, for
     * example "2024-03-05" with "yyyy-MM-dd" to "dd MMM" gives "05 Mar" in English. It returns
     * null when the text does not match the input pattern.
     */
    public static String parseScheduleDate(String Date, String input, String output) {
        SimpleDateFormat inputFormatDate = new SimpleDateFormat(input);
        SimpleDateFormat outputFormatDate = new SimpleDateFormat(output);
        String result = null;
        Date date = null;
        try {
            // Only ParseException is caught here, so a null date string or an invalid pattern
            // throws to the caller, unlike parseScheduleTime.
            date = inputFormatDate.parse(Date);
            result = outputFormatDate.format(date);

        } catch (ParseException e) {

        }
        return result;
    }

    /**
     * Converts the time format, for example "14:30" with "HH:mm" to "hh:mm a" gives "02:30 PM" in
     * English. Every exception, including a null input or a bad pattern, is caught and printed,
     * and the result is null.
     */
    public static String parseScheduleTime(String Date, String input, String output) {
        SimpleDateFormat _24HourSDF = new SimpleDateFormat(input);
        SimpleDateFormat _12HourSDF = new SimpleDateFormat(output);
        Date _24HourDt = null;
        String result = null;
        try {
            _24HourDt = _24HourSDF.parse(Date);
            result = _12HourSDF.format(_24HourDt);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Modal dialog styled with AlertDialogTheme. It cannot be cancelled by back or by an outside
     * tap, so only its OK button closes it.
     */
    public static void showAlert(String msg, Context context) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder1.setMessage(msg);
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    /**
     * CryptLib encryption. A null or empty input returns "", and any exception from CryptLib also
     * returns "", so callers cannot tell a failure from empty input.
     */
    public static String encryptString(String lStr) {
        String _result = "";
        try {
            if (TextUtils.isEmpty(lStr)) {
                _result = "";
            } else {
                CryptLib lCryptLib = new CryptLib();
                _result = lCryptLib.encryptString(lStr);
            }

        } catch (Exception e) {

        }
        return _result;
    }

    /**
     * Mirror of encryptString: "" for null or empty input and also for any failure, such as text
     * that CryptLib cannot decrypt.
     */
    public static String decryptString(String lStr) {
        String _result = "";
        try {
            if (TextUtils.isEmpty(lStr)) {
                _result = "";
            } else {
                CryptLib lCryptLib = new CryptLib();
                _result = lCryptLib.decryptString(lStr);
            }

        } catch (Exception e) {

        }
        return _result;
    }

    /**
     * Shows Constant.sNetworkMessage as a long snackbar with no action. It does nothing when the
     * view or the context is null.
     */
    public static void showSnackBarWithoutRetry(View lView, final Context mContext) {
        if (null != lView && null != mContext) {
            try {
                final Snackbar sb = Snackbar
                        .make(lView, Constant.sNetworkMessage,
                                Snackbar.LENGTH_LONG);
                sb.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forwards to showSnackBarWithoutRetry, so it also shows the network message with no action.
     */
    public static void showSnackBar(View lView, final Context mContext, final Fragment lFragName) {
        try {
            showSnackBarWithoutRetry(lView,mContext);
        } catch (Exception e) {
        }
    }

    /**
     * Shows Constant.sErrorSave with a white RETRY action. All three arguments must be non-null,
     * and the bar stays for LENGTH_LONG.
     */
    public static void showSnackBarShort(View lView, final Context mContext, final Fragment lFragName) {
        if (null != lView && null != mContext && null != lFragName) {
            try {
                final Snackbar sb = Snackbar
                        .make(lView, Constant.sErrorSave,
                                Snackbar.LENGTH_LONG);
                sb.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs when RETRY is tapped, so mContext must still be a HomeActivity at
                        // that time.
                        HomeActivity lAct = (HomeActivity) (mContext);
                        FragmentTransaction ft = lAct.getSupportFragmentManager().beginTransaction();
                        // Detaching and then attaching the same fragment in one transaction
                        // destroys and rebuilds its view, which reruns its view setup and any
                        // loading done there.
                        ft.detach(lFragName).attach(lFragName).commit();
                    }
                });
                sb.setActionTextColor(Color.WHITE);
                sb.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the first fragment, in the manager's list order, that is currently visible, or null
     * if none is. The context must be a HomeActivity or the cast throws.
     */
    public static Fragment getVisibleFragment(final Context lContext) {
        HomeActivity lAct = ((HomeActivity) lContext);
        FragmentManager fragmentManager = lAct.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    public static String getBytesFromFile(String path) {
        File file = new File(path);
        // File.length() is 0 for a missing file, so a missing path gives an empty array and an
        // empty string. The cast to int limits the file size to what an int holds.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(
                    new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bytes are decoded with the platform default charset, not converted to any other
        // form.
        return new String(bytes);
    }


    /**
     * Makes a SOAP 1.1 call to Constant.sURL. It passes the first ParamCount title and value pairs
     * as properties and returns the primitive reply as text. An empty method name returns "" and
     * makes no call.
     */
    public static String XMLPostMethod(String[] ParamValue, String[] ParamTitle,
                                        String ParamCount, String MethodName) {
        String NAMESPACE = "";
        String METHOD_NAME = "";


        NAMESPACE = "http://tempuri.org/";


        METHOD_NAME = MethodName;
        String SOAP_ACTION = "";
        String webResponse = "";
        try {
            if (METHOD_NAME != "" && METHOD_NAME.length() > 0) {
                SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
            }
            if (SOAP_ACTION != "" && SOAP_ACTION.length() > 0) {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                // ParamCount is parsed as a decimal number. A non-numeric count, or a count larger
                // than either array, throws and becomes "Unable to connect".
                for (int i = 0; i < Integer.parseInt(ParamCount); i++)
                    request.addProperty(ParamTitle[i], ParamValue[i]);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.bodyOut = request;
                // dotNet = true makes ksoap2 write the parameters in the namespace-qualified form
                // that .NET services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(Constant.sURL);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The reply must be a SoapPrimitive. A complex SoapObject reply fails the cast and
                // is reported as "Unable to connect".
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                webResponse = response.toString();
            }
        }
        catch (SocketTimeoutException t){
            webResponse = "Unable to connect";

        }
        catch (IOException t){
            webResponse = "Unable to connect";

        }
        catch (Exception e) {
            webResponse = "Unable to connect";
        }
        return webResponse;
    }


    /**
     * Returns the free external space as text from formatSize, or ERROR ("") when external storage
     * is not mounted.
     */
    public static String getAvailableExternalMemorySize() {
        String lResult;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Both StatFs values are widened to long before multiplying, so large volumes do not
            // overflow int, for example 4096-byte blocks times 2,000,000 blocks is 8,192,000,000
            // bytes.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            lResult = formatSize(availableBlocks * blockSize);
        } else {
            lResult = ERROR;
        }
        return lResult;
    }


    /**
     * True only for MEDIA_MOUNTED. A volume mounted read-only reports a different state and counts
     * as unavailable.
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Same as getAvailableExternalMemorySize but counts every block, giving capacity instead of
     * free space.
     */
    public static String getTotalExternalMemorySize() {
        String lResult;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            lResult = formatSize(totalBlocks * blockSize);
        } else {
            lResult = ERROR;
        }
        return lResult;
    }

    /**
     * Divides by 1024 at most twice, so the largest unit is MB, and the integer division drops
     * remainders. For example 1,500,000 bytes becomes 1464 KB and then "1MB", while 500 stays
     * "500" with no suffix.
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts a comma before each group of three digits, working from the right. For
        // 5,368,709,120 bytes the value is 5120 MB, so the offset starts at 1 and gives "5,120MB".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }



    /**
     * Creates the GRC folder at the external storage root if needed and returns its path with a
     * trailing slash. It returns "" when the folder still does not exist afterwards.
     */
    public static String createFolderinExternalMemory() {
        String lPath="";
        try {


            File root = Environment.getExternalStorageDirectory();
            File sub=new File(root.getAbsolutePath()+"/GRC/");
            if (!sub.exists()) {
                sub.mkdirs();
            }
            // Checked again after mkdirs, so the path is returned only if the folder really
            // exists, whether it was made now or before.
            if (sub.exists()) {
                lPath=root.getAbsolutePath()+"/GRC/";
            }
        } catch (Exception e) {

        }
        return lPath;
    }

    /**
     * Creates GRC inside the app's private files directory and returns that path, or "" if the
     * folder cannot be made.
     */
    public static String createFolderinInternalMemory(Context c) {
        String lPath="";
        try {

            File sub=new File(c.getFilesDir(),"GRC");
            if (!sub.exists()) {
                sub.mkdirs();
            }
            if (sub.exists()) {
                // Unlike the external variant, this path has no trailing slash.
                lPath=c.getFilesDir()+"/GRC";
            }
        } catch (Exception e) {

        }
        return lPath;
    }

    /**
     * Chooses the storage folder and stores it in sPath. External storage is tried first; internal
     * storage is used only when it is not mounted.
     */
    public static String getPath(Context c) {

        try {

        String lExternalMemorySize = Utility.getAvailableExternalMemorySize();
        // A non-empty size means external storage is mounted, because formatSize always returns at
        // least one digit.
        if (!lExternalMemorySize.equalsIgnoreCase("")) {
            System.out.println("lExternalMemorySize" + lExternalMemorySize);
            sPath = Utility.createFolderinExternalMemory();
        } else {
            // getTotalInternalMemorySize also goes through formatSize and is never empty, so this
            // branch always creates the internal folder unless StatFs throws.
            String lInternalMemorySize = Utility.getTotalInternalMemorySize();
            if (!lInternalMemorySize.equalsIgnoreCase("")) {
                System.out.println("lInternalMemorySize" + lInternalMemorySize);
                sPath = Utility.createFolderinInternalMemory(c);

            }
        }

        }catch(Exception e){

        }
        return sPath;
    }

    /**
     * Saves the bitmap as a PNG in the folder chosen the same way as getPath, and returns the file
     * name without the ".png" extension. It returns "" if anything fails before the name is built.
     */
    public static String copyImageToPath(Context c, Bitmap bmp) {
        String lFileName="";
        try{

            String lExternalMemorySize = Utility.getAvailableExternalMemorySize();
            if (!lExternalMemorySize.equalsIgnoreCase("")) {
                System.out.println("lExternalMemorySize" + lExternalMemorySize);
                sPath = Utility.createFolderinExternalMemory();
            } else {
                String lInternalMemorySize = Utility.getTotalInternalMemorySize();
                if (!lInternalMemorySize.equalsIgnoreCase("")) {
                    System.out.println("lInternalMemorySize" + lInternalMemorySize);
                    sPath = Utility.createFolderinInternalMemory(c);

                }
            }
            System.out.println("sPath = "+sPath);


            // The name is sPath plus "GRC" plus the last six characters of the bitmap's toString
            // text. The same Bitmap object therefore maps to the same file again.
            lFileName=sPath+"GRC"+(bmp.toString().substring(bmp.toString().length()-6,bmp.toString().length()));
            File file = new File(lFileName+".png");
            // The old file is deleted first because the stream below opens in append mode. Without
            // the delete, a second PNG would be appended to the old file.
            if (file.exists()){
                file.delete();
                file = new File(lFileName + ".png");
                Log.e("file exist", "" + file + ",Bitmap= " + bmp);
            }

            try {
                FileOutputStream outStream = new FileOutputStream(file,true);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("file",""+file);
        }
        catch(Exception e){

        }
        return lFileName;
    }

    /**
     * Total size of the device data partition, formatted by formatSize. It does not check any
     * mount state.
     */
    public static String getTotalInternalMemorySize() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return formatSize(totalBlocks * blockSize);
    }

    /**
     * Appends sBody to Camera_GRC_Log.txt in the folder chosen like getPath, creating the folder
     * and the file when missing. No newline is added between entries.
     */
    public static void writeLogFileOnInternalStorage(Context mcoContext, String sBody) {
        String sFileName = "Camera_GRC_Log.txt";


        String lExternalMemorySize = Utility.getAvailableExternalMemorySize();
        if (!lExternalMemorySize.equalsIgnoreCase("")) {
            System.out.println("lExternalMemorySize" + lExternalMemorySize);
            sPath = Utility.createFolderinExternalMemory();
        } else {
            String lInternalMemorySize = Utility.getTotalInternalMemorySize();
            if (!lInternalMemorySize.equalsIgnoreCase("")) {
                System.out.println("lInternalMemorySize" + lInternalMemorySize);
                sPath = Utility.createFolderinInternalMemory(mcoContext);

            }
        }

        System.out.println("sPath = "+sPath);
        File file = new File(sPath);
        if (!file.exists()) {
            file.mkdir();
        }

        File gpxfile;
        try {

            gpxfile = new File(file, sFileName);
            // Both branches append: FileWriter creates the file on the first write, and later
            // writes reopen it in append mode.
            if (!gpxfile.exists()) {
                FileWriter writer = new FileWriter(gpxfile, true);
                writer.append(sBody);
                writer.flush();
                writer.close();
            } else {
                try {

                    FileOutputStream fOut = new FileOutputStream(gpxfile, true);
                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                    myOutWriter.append(sBody);
                    myOutWriter.close();
                    fOut.close();

                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard through the focused view's window token. It does nothing when no
     * view has focus.
     */
    public static void hideKeyboard(HomeActivity act) {

        InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = act.getCurrentFocus();

        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Looks up a display label in Constant.sLabelHashMap. The key itself is returned only when the
     * map is null or empty, or the lookup throws.
     */
    public static String getLabelNames(String lKey) {

        try {
            if (null != Constant.sLabelHashMap && Constant.sLabelHashMap.size() > 0) {
                // A key missing from a non-empty map returns null, not lKey.
                return Constant.sLabelHashMap.get(lKey);
            }
        } catch (Exception e) {

        }
        return lKey;
    }

    public static void logOut(final Context lContext, final String lToken) {
    }

    /**
     * Ends the session after an expired token as parseWebResponseAndGetDataArr does: deletes the
     * stored user and opens Login_Activity without the registration field.
     */
    public static void logOutExpired(Context lContext) {
        // Nothing here is caught, so a database or startActivity failure reaches the caller. No
        // toast is shown, unlike the logout in parseWebResponseAndGetDataArr.
        DBHelper_SmartGRC lDBHelper = new DBHelper_SmartGRC(lContext);
        lDBHelper.deleteUser();
        lDBHelper.close();
        Intent myIntent = new Intent(lContext, Login_Activity.class);
        myIntent.putExtra("Registration", "False");
        lContext.startActivity(myIntent);
    }

    /**
     * Returns today's date in the default time zone as day, month and four-digit year separated by
     * dashes, for example the fifth of March becomes "05-03-" followed by the year.
     */
    public static String getCurrentDate()
    {
        String formattedDate = "";
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            formattedDate = dateFormat.format(calendar.getTime());

            return formattedDate;
        } catch (Exception e) {

        }
        return formattedDate;
    }

}
