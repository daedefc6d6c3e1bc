/*
 * Shows and edits the user's profile: the Account arrives as JSON in the fragment arguments, fills
 * the form in onCreateView, and is validated by saveInfo before a Sync task starts.
 * executeProgress, overridden from LogInFragment, sends the form through mClient and, on a "201"
 * code, copies the form into mAccount and saves it to preferences. Tapping the avatar opens a
 * chooser that may first request runtime permissions, then asks the host LoginActivity to open the
 * camera or gallery; uploadFile uploads the picked image and stores its URL in the same mAccount.
 * Several methods cast getActivity() to LoginActivity, so the fragment must be hosted by one.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.applozic.mobicommons.commons.core.utils.PermissionsUtils;
import com.google.gson.Gson;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.LoginActivity;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.item.Account;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.synevia.medicare.scott.mmq.utils.ImageUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This fragment controls how to display user information.
 *
 */
public class ProfileFragment extends LogInFragment implements View.OnClickListener {

    /**
     * Bundle key that newInstance writes the account JSON under and getAccount reads back.
     */
    private static final String USER_INFO = "USER_INFO";
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mZipCode;
    private EditText mPhone;
    private EditText mEmail;
    private EditText mPass;
    private EditText mConfirmPass;
    private Switch aSwitch;
    private View mAvatar;
    /**
     * Tracks the push switch, so executeProgress can send and store the choice without reading the
     * view.
     */
    private boolean mIsPush;
    /**
     * Parsed once in onCreateView, then changed in place after a successful save or avatar upload
     * and written to preferences each time.
     */
    private Account mAccount;

    /**
     * The account JSON is kept in the fragment arguments rather than a field, because arguments
     * are restored when Android recreates the fragment.
     */
    public static ProfileFragment newInstance(String userInfo) {
        Bundle args = new Bundle();
        args.putString(USER_INFO, userInfo);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        mAvatar = view.findViewById(R.id.img_profile_avatar);
        mAvatar.setOnClickListener(this);
        mFirstName = (EditText) view.findViewById(R.id.profile_first_name);
        mLastName = (EditText) view.findViewById(R.id.profile_last_name);
        mZipCode = (EditText) view.findViewById(R.id.profile_zip_code);
        mPhone = (EditText) view.findViewById(R.id.profile_phone);
        mPhone.addTextChangedListener(new MyPhoneTextWatcher());
        mEmail = (EditText) view.findViewById(R.id.profile_mail);
        mPass = (EditText) view.findViewById(R.id.profile_password);
        mConfirmPass = (EditText) view.findViewById(R.id.profile_confirm_pass);
        aSwitch = (Switch) view.findViewById(R.id.switch_btn);
        // Reading the switch first and then listening keeps mIsPush equal to the switch; the later
        // setChecked in setAccountInfo updates it to the account's push value through this
        // listener.
        mIsPush = aSwitch.isChecked();
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mIsPush = isChecked;
            }
        });
        View saveProfile = view.findViewById(R.id.save_profile);

        saveProfile.setOnClickListener(this);
        // getAccount gives null when no arguments were set, and setAccountInfo then leaves the
        // form empty.
        mAccount = getAccount();
        setAccountInfo(mAccount);
        // Only direct children of the root layout get the font; views nested in inner layouts keep
        // their own typeface. The cast assumes the root of fragment_profile is a ViewGroup.
        ViewGroup vgRoot = ((ViewGroup)(view));
        for(int i = 0, j = vgRoot.getChildCount(); i < j; ++i) {
            View nextChild = vgRoot.getChildAt(i);
            if (TextView.class.isInstance(nextChild) || EditText.class.isInstance(nextChild))
                FontUtils.OpenSans_Regular.apply(getActivity(), nextChild);
        }
        return view;
    }

    @Override
    public void onResume() {
        // The logout title is turned on at every resume and only turned off when the fragment is
        // destroyed.
        super.onResume();
        ((LoginActivity)getActivity()).showLogoutTitle(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LoginActivity)getActivity()).showLogoutTitle(false);
    }

    private void setAccountInfo(Account account){
        if(account == null) return;

        // The default avatar icon shows while the image loads and replaces it if the load fails,
        // for example when getAvatar() is null or unreachable.
        Picasso.with(getActivity())
                .load(account.getAvatar() + "?sr.dw=350")
                .resizeDimen(R.dimen.store_item_thumbnail_width, R.dimen.store_item_thumbnail_height)
                .centerInside()
                .error(R.mipmap.ic_avatar)
                .placeholder(R.mipmap.ic_avatar)
                .into((ImageView) mAvatar);
        mFirstName.setText(account.getFirstName());
        mLastName.setText(account.getLastName());
        mZipCode.setText(account.getZip());
        String pNum = "";
        if (!TextUtils.isEmpty(account.getPhone())) {
            PhoneNumberUtils.formatNumber(account.getPhone());
            // The first run of ten digits becomes the display format, e.g. "1234567890" turns into
            // "(123) 456-7890"; a number without such a run is shown unchanged.
            pNum = String.valueOf(account.getPhone()).replaceFirst("(\\d{3})(\\d{3})(\\d{4})", "($1) $2-$3");
        }
        mPhone.setText(pNum);
        mEmail.setText(account.getEmail());
        // A masked value stands in for the password; executeProgress treats text starting with
        // "**" as "keep the current password" and sends an empty one.
        mPass.setText("***********");
        mConfirmPass.setText("***********");
        aSwitch.setChecked(account.isPush());
    }

    /**
     * click profile's functions
     * @param v View
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the save button and the avatar image use this fragment as their listener, so the
        // view id selects the action.
        if (id == R.id.save_profile) {
            saveInfo();
        } else if (id == R.id.img_profile_avatar) {
            selectImage();
        }
    }

    @Override
    protected String executeProgress(StoreClient client) {
        // Without a client nothing is sent, and "SUCCESS" is returned.
        if(mClient != null) {
            String password = mPass.getText().toString();
            // Any typed password that starts with "**" is also treated as unchanged, not only the
            // mask.
            if(password.startsWith("**")) password = "";
            String responseJson = mClient.updateUserInfo(mFirstName.getText().toString(), mLastName.getText().toString(),
                    mEmail.getText().toString(), password, mPhone.getText().toString(), mZipCode.getText().toString()
                    , mIsPush);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseJson);
                // The response must hold a "data" object with "code" and "message"; the message is
                // returned whether or not the code is "201". A missing key or bad JSON is logged,
                // and "EXCEPTION" is returned.
                JSONObject meta = jsonObject.getJSONObject("data");
                String code = meta.getString("code");
                if (code.equals("201")) {
                    mAccount.setFirstName(mFirstName.getText().toString());
                    mAccount.setLastName(mLastName.getText().toString());
                    mAccount.setEmail(mEmail.getText().toString());
                    // The phone is sent and stored as it appears in the field, with the formatting
                    // added by MyPhoneTextWatcher, e.g. "(123) 456-7890".
                    mAccount.setPhone(mPhone.getText().toString());
                    mAccount.setZip(mZipCode.getText().toString());
                    // Push is stored on the account as the string "yes" or "no", not as a boolean.
                    String isPush = mIsPush ? "yes" : "no";
                    mAccount.setPushEnabled(isPush);
                    String accContent = new Gson().toJson(mAccount);
                    // Only a "201" code reaches this, so a failed update leaves both mAccount and
                    // the saved preferences unchanged.
                    saveAccToPref(getActivity(), accContent);
                    Log.d("ProfileFragment", "save info successful");
                }
                return meta.getString("message");
            } catch (JSONException e) {
                Log.e("ProfileFragment", "Exception:" + e);
            }
            return "EXCEPTION";
        }
        return "SUCCESS";
    }

    @Override
    protected void onResultDialog(String result, String msgError) {
        // Every result, success or failure, is shown in the same untitled dialog, and the progress
        // dialog is then closed.
        DialogUtils.createDialogErrorNoTitle(getActivity(), result);
        showDialogProgress(false);
    }

    /**
     *  save information of user
     */
    private void saveInfo() {
        // check info before save information
        if(TextUtils.isEmpty(mFirstName.getText().toString())){
            mFirstName.setError("First Name is empty");
            return;
        }
        if(TextUtils.isEmpty(mLastName.getText().toString())){
            mLastName.setError("Last Name is empty");
            return;
        }
        // For an empty zip, isZipCodeValid sets a "required" error, but the next line replaces it
        // with error_zip_code.
        if (!isZipCodeValid(mZipCode.getText().toString())) {
            mZipCode.setError(getString(R.string.error_zip_code));
            return;
        }
        if(TextUtils.isEmpty(mPhone.getText().toString())){
            mPhone.setError("Phone is empty");
            return;
        }
        // Formatting is stripped before the check, e.g. "(123) 456-7890" becomes "1234567890", ten
        // digits, which passes; a number with eleven digits fails.
        String phoneNumbers = mPhone.getText().toString().replaceAll("[^\\d]", "");
        Log.d(TAG, "mPhone.getText().toString() " + mPhone.getText().toString());
        Log.d(TAG,  "phoneNumbers " + phoneNumbers);
        if (!Patterns.PHONE.matcher(phoneNumbers).matches() || phoneNumbers.length() != 10){
            mPhone.setError("Phone is not correct");
            return;
        }
        if (!isPasswordValid(mPass.getText().toString())) {
            mPass.setError(getString(R.string.error_invalid_password));
            return;
        }

        // isConfirmPass sets its own error on the confirm field, so nothing more is needed here.
        if (!isConfirmPass(mConfirmPass.getText().toString())) return;
        Utils.hideKeyboard(getActivity());
        // The progress dialog is closed later by onResultDialog.
        new Sync(getActivity()).execute();
        showDialogProgress(true);
    }

    /**
     * Compares with the password field exactly, so the two untouched masks match and an unchanged
     * password passes.
     */
    protected boolean isConfirmPass(String password) {
        if (TextUtils.isEmpty(password)) {
            mConfirmPass.setError(getString(R.string.error_field_required));
            return false;
        } else if (!mPass.getText().toString().equals(password)) {
            mConfirmPass.setError(getString(R.string.error_invalid_confirm_password));
            return false;
        }
        return true;
    }

    protected boolean isZipCodeValid(String zipCode) {
        if (TextUtils.isEmpty(zipCode)) {
            mZipCode.setError(getString(R.string.error_field_required));
            return false;
        } else return zipCode.length() > 4;
    }

    /**
     * get Account from the fragment arguments
     * @return Account
     */
    public Account getAccount(){
        // Stays null when the fragment has no arguments.
        Account account = null;
        if(getArguments() != null){
            String jsonField = getArguments().getString(USER_INFO);
            account = new Gson().fromJson(jsonField, Account.class);
        }
        return account;
    }

    /**
     * select image
     */
    private void selectImage() {
        // The click handler below finds the chosen entry by comparing its label text, so the three
        // labels must differ.
        final CharSequence[] items = { getString(R.string.profile_take_photo),
                getString(R.string.profile_choose_library), getString(android.R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.profile_photo_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.profile_take_photo))) {
                    // On Marshmallow and later, a tap that triggers a permission request returns
                    // early, so the camera is not opened on that tap.
                    if (com.applozic.mobicommons.commons.core.utils.Utils.hasMarshmallow()
                            && showRunTimeCameraPermission()) {
                        return;
                    }
                    ((LoginActivity)getActivity()).cameraIntent();
                } else if (items[item].equals(getString(R.string.profile_choose_library))) {
                    // Same rule for the gallery: showRunTimeStoragePermission returns true when it
                    // sent a request.
                    if (com.applozic.mobicommons.commons.core.utils.Utils.hasMarshmallow()
                            && showRunTimeStoragePermission()) {
                        return;
                    }
                    ((LoginActivity)getActivity()).galleryIntent();
                } else if (items[item].equals(getString(android.R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * The string returned by doInBackground drives onPostExecute: an uploaded URL updates the
     * avatar, while "", "EXCEPTION" or a local path only closes the progress dialog. The path is
     * taken from the picked URI first and from cameraFile when the URI resolves to nothing.
     */
    public void uploadFile(final Uri selectedImage, final File cameraFile) {
        new Sync(getActivity()){
            @Override
            protected String doInBackground(Void... voids) {
                String filePath = Utils.getRealPathFromURI(getActivity(), selectedImage);
                if(TextUtils.isEmpty(filePath)) {
                    if (cameraFile != null && cameraFile.exists()) {
                        filePath = cameraFile.getAbsolutePath();
                        Log.d(TAG, "filePath = " + filePath);
                    } else
                        return "";
                }
                // The extension is the text after the last dot, e.g. "/sdcard/a.jpg" gives "jpg".
                // A path with no dot yields the whole path, and the case-sensitive list below
                // rejects "JPG"; in both cases the file is not uploaded and filePath is returned.
                String fileExtend = filePath.substring(filePath.lastIndexOf(".") + 1);
                if(TextUtils.isEmpty(fileExtend)) return "";
                Log.d(TAG,  "fileExtend = " + fileExtend);
                if (fileExtend.equals("img") || fileExtend.equals("jpg")
                        || fileExtend.equals("jpeg") || fileExtend.equals("gif")
                        || fileExtend.equals("png")) {
                    if (mClient != null) {
                        // A camera capture uploads cameraFile directly; a gallery pick uploads the
                        // file at the resolved path.
                        File file = cameraFile;
                        if(file == null){
                            file = new File(filePath);
                        }
                        try {
                            ImageUtils.checkExif(filePath);

                            String responseJson = mClient.uploadImage(file, filePath, fileExtend);

                            Log.d(TAG, "response: " + responseJson);
                            JSONObject jsonObject = new JSONObject(responseJson);
                            JSONObject meta = jsonObject.getJSONObject("data");
                            // "ObjectURL" in the response's "data" object becomes the new avatar
                            // and is saved to preferences at once, separate from the profile save.
                            String fileName = meta.getString("ObjectURL");
                            Log.d(TAG, "filePath: " + fileName);
                            mAccount.setAvatar(fileName);
                            String accContent = new Gson().toJson(mAccount);
                            saveAccToPref(getActivity(), accContent);
                            return fileName;
                        } catch (Exception e) {
                            Log.d(TAG, "IOException: " + e);
                            cancel(true);
                            return "EXCEPTION";
                        }
                    }
                }
                return filePath;
            }

            @Override
            protected void onPostExecute(String fileName) {
                // Only a result containing "http" counts as an uploaded URL; anything else just
                // closes the progress dialog.
                if (mAvatar == null || !fileName.contains("http")) {
                    showDialogProgress(false);
                    return;
                }
                Picasso.with(getActivity())
                        .load(fileName + "?sr.dw=350")
                        .resizeDimen(R.dimen.store_item_thumbnail_width, R.dimen.store_item_thumbnail_height)
                        .centerInside()
                        .into((ImageView) mAvatar);
                // The captured photo is deleted only after a successful upload, so a failed upload
                // leaves the file in place.
                if(cameraFile != null && cameraFile.exists()) {
                    cameraFile.delete();
                }
                showDialogProgress(false);

            }
        }.execute();

    }

    /**
     * Returns null for a null URI, "" when the query gives no cursor, and otherwise the media DATA
     * column of the first row.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return "";
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(projection[0]));
        cursor.close();
        return path;
    }

    /**
     * Returns true when a storage request was sent, false when the caller may open the gallery.
     */
    public boolean showRunTimeStoragePermission() {
        if (PermissionsUtils.checkSelfForStoragePermission(getActivity())) {
            requestExternalStoragePermissions();
            return true;
        }

        return false;
    }

    /**
     * Storage write and camera are requested together when either is missing, under request code
     * 7. It returns true only when a request was sent, and on older systems it always returns
     * false.
     */
    public boolean showRunTimeCameraPermission() {
        boolean needToRequestPermissions = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)) {
            needToRequestPermissions = true;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA}, 7);
        }

        return needToRequestPermissions;
    }

    private void requestExternalStoragePermissions() {
        if (PermissionsUtils.checkSelfForStoragePermission(getActivity())) {
            // Both branches send the same request, LoginActivity.PERMISSIONS_STORAGE with
            // LoginActivity.REQUEST_PERMISSIONS_STORAGE.
            String[] PERMISSIONS_STORAGE = LoginActivity.PERMISSIONS_STORAGE;
            int REQUEST_EXTERNAL_STORAGE = LoginActivity.REQUEST_PERMISSIONS_STORAGE;

            ActivityCompat.requestPermissions(
                    getActivity(),
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );

        } else {
            ActivityCompat.requestPermissions(getActivity(), LoginActivity.PERMISSIONS_STORAGE, LoginActivity.REQUEST_PERMISSIONS_STORAGE);
        }
    }

    /**
     * Adds phone punctuation as the user types. Typing "1" gives "(1". At "(1234" (length 5), ") "
     * goes before the last digit, giving "(123) 4". At "(123) 4567" (length 10), "-" gives "(123)
     * 456-7", so ten digits end as "(123) 456-7890".
     */
    public class MyPhoneTextWatcher implements TextWatcher {
        /**
         * Holds only the length seen by the latest onTextChanged call.
         */
        private int textLength = 0;
        public MyPhoneTextWatcher() {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            Log.d(TAG,  "charSequence " + charSequence);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Guards against changes arriving before onCreateView assigns mPhone.
            if (null == mPhone) {
                return;
            }

            String curText = mPhone.getText().toString();
            textLength = mPhone.getText().length();
            // Stops right after ") " is inserted, because the text then ends with a space.
            if (curText.endsWith(" ")) {
                return;
            }

            // Each setText below calls this method again, and the contains checks stop a second
            // insertion of the same symbol. Deleting back to length 1, 5 or 10 adds nothing while
            // the symbol is still present.
            if(textLength == 1) {
                if (!curText.contains("(")) {
                    StringBuilder sb = (new StringBuilder(curText)).insert(
                            curText.length() - 1, "(");
                    mPhone.setText(sb.toString());
                    // Moves the cursor to the end after the insertion, so typing continues after
                    // the new character.
                    mPhone.setSelection(mPhone.getText().length());
                }
            } else if(textLength == 5) {
                if (!curText.contains(")")) {
                    StringBuilder sb = (new StringBuilder(curText)).insert(
                            curText.length() - 1, ") ");
                    mPhone.setText(sb.toString());
                    mPhone.setSelection(mPhone.getText().length());
                }
            } else if(textLength == 10) {
                if (!curText.contains("-")) {
                    StringBuilder sb = (new StringBuilder(curText)).insert(
                            curText.length() - 1, "-");
                    mPhone.setText(sb.toString());
                    mPhone.setSelection(mPhone.getText().length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private void selectProfileImage() {
    }

}
