/*
 * Drives a sign-up screen. It checks the form fields, registers the account through the store
 * client on a background sync, and stores the returned account and token. It then logs the user in
 * to Applozic chat and moves to the main screen. An optional profile picture goes through a
 * permission check, a camera-or-gallery chooser, a rewrite on a worker thread, and an upload whose
 * returned URL is kept in preferences. Registration reads that URL back, so the upload must finish
 * before submit for the avatar to be sent. An optional agent chosen in a dialog is held in
 * agentInfo, and its id is sent with the registration.
 */
package com.synevia.medicare.scott.mmq.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alex.model.AgentInfo;
import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.ApplozicClient;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.PushNotificationTask;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.applozic.mobicomkit.uiwidgets.ApplozicSetting;
import com.google.gson.Gson;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.activity.LoginActivity;
import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.activity.SplashActivity;
import com.synevia.medicare.scott.mmq.api.StoreClient;
import com.synevia.medicare.scott.mmq.dialog.ConnectAgentDialog;
import com.synevia.medicare.scott.mmq.item.Account;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.ImageUtils;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.PrefersHelper;
import com.synevia.medicare.scott.mmq.utils.Utils;
import com.synevia.medicare.scott.mmq.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeFragment extends BaseFragment {

    protected static final String TAG = "WelcomeFragment";

    /**
     * validateData copies the text of these inputs into the String fields below. executeProgress
     * later reads those fields on the sync task, so the copy must happen before the sync starts.
     */
    EditText first_name_edit,
            last_name_edit,
            email_address_edit,
            zip_code_edit,
            password_edit,
            re_enter_password_edit;
    Button submitButton, notReferedButton, loginButton;
    private CircleImageView ivProfile;
    private CircleImageView ivAgent;
    TextView agentNameLabel, agentMarkLabel;
    String first_name, last_name, email, zipCode, password, confirmPassword;
    /**
     * Agent picked in the connect dialog, or null when none is linked. Its id goes to register as
     * it is, and null is sent when there is no agent.
     */
    AgentInfo agentInfo;
    private Switch switchPushNotification;
    private int SELECT_PROFILE_IMAGE_REQUEST = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        first_name_edit = (EditText) view.findViewById(R.id.first_name_edit);
        last_name_edit = (EditText) view.findViewById(R.id.last_name_edit);
        email_address_edit = (EditText) view.findViewById(R.id.email_edit);
        zip_code_edit = (EditText) view.findViewById(R.id.zip_edit);
        password_edit = (EditText) view.findViewById(R.id.password_edit);
        re_enter_password_edit = (EditText) view.findViewById(R.id.confirm_password_edit);
        submitButton = (Button) view.findViewById(R.id.submit_button);
        notReferedButton = (Button) view.findViewById(R.id.not_refered_button);
        loginButton = (Button) view.findViewById(R.id.login_button);
        ivProfile = (CircleImageView) view.findViewById(R.id.iv_profile);
        switchPushNotification = (Switch) view.findViewById(R.id.switch_push_notification);

        // The submit and not-referred buttons run the same check and registration. Whether an
        // agent id is sent depends only on agentInfo.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateData();
            }
        });
        notReferedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateData();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host decides what login means. SplashActivity opens its login activity; any
                // other host is cast to LoginActivity and swaps in a LogInFragment, so hosting
                // this fragment elsewhere would throw ClassCastException.
                if (getActivity() instanceof SplashActivity) {
                    ((SplashActivity) getActivity()).startLoginActivity();
                }else{
                    ((LoginActivity)getActivity()).changeToProfileOrSignUp(new LogInFragment());
                }
            }
        });

        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProfileImage();
            }
        });
        ivAgent = (CircleImageView) view.findViewById(R.id.iv_agent);
        agentNameLabel = (TextView) view.findViewById(R.id.agent_name_label);
        agentMarkLabel = (TextView) view.findViewById(R.id.agent_mark_label);

        // The agent labels start hidden and only appear once an agent is set.
        agentNameLabel.setVisibility(View.GONE);
        agentMarkLabel.setVisibility(View.GONE);

        ivAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agentLookupImageSelected();
            }
        });

        return view;
    }

    //--------------------------------------------------------------------------------------------
    //  Agent
    //--------------------------------------------------------------------------------------------

    private void agentLookupImageSelected() {
        // The dialog receives the current agent and reports back through the delegate, either
        // adding a new agent or removing the present one.
        ConnectAgentDialog.show(getActivity(), agentInfo, new ConnectAgentDialog.ConnectAgentDialogDelegate() {
            @Override
            public void onAddAgent(AgentInfo agentInfo) {
                setAgentFromPinCode(agentInfo);
            }

            @Override
            public void onRemoveAgent() {
                removeAgentFromPinCode();
            }
        });
    }

    /**
     * Stores the agent and shows its labels. The avatar is loaded with Picasso only when one is
     * given, so an agent without an avatar leaves ivAgent with whatever image it had. The mipmap
     * avatar is used if loading fails.
     */
    private void setAgentFromPinCode(AgentInfo agentInfo) {
        this.agentInfo = agentInfo;
        agentNameLabel.setText(agentInfo.name);
        agentNameLabel.setVisibility(View.VISIBLE);
        agentMarkLabel.setVisibility(View.VISIBLE);
        if (this.agentInfo.avatar != null) {
            Picasso.with(getActivity()).load(this.agentInfo.avatar).resizeDimen(R.dimen.store_item_thumbnail_width, R.dimen.store_item_thumbnail_height).centerInside().error(R.mipmap.ic_avatar).placeholder(R.mipmap.img_avatar_default).into(ivAgent);
        }
    }

    /**
     * Clears the agent so registration sends a null agent id, and restores the lookup image and
     * the hidden labels.
     */
    private void removeAgentFromPinCode() {
        agentInfo = null;
        agentNameLabel.setVisibility(View.GONE);
        agentMarkLabel.setVisibility(View.GONE);
        ivAgent.setImageResource(R.drawable.img_agent_lookup);
    }

    private void selectProfileImage() {
        // On Android 6.0 and above, both storage-write and camera permissions must be held before
        // the chooser opens. Below that they are granted at install, and the chooser opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            // Requested through the fragment, so the result reaches the override below.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    REQUEST_MULTIPLE_PERMISSION);
        } else showSelectImageDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The chooser opens when grantResults[0], the storage-write result, is granted. An empty
        // array, as from a cancelled request, counts as denied.
        if (requestCode == REQUEST_MULTIPLE_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_SHORT).show();
                showSelectImageDialog();
            } else {
                Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the keyboard first. SplashActivity then switches screens itself, while any other host
     * starts MainActivity.
     */
    private void moveToMainScreen() {
        Utils.hideKeyboard(getActivity());
        if (getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).moveToMain();
        } else {
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which alone gets an inline error.
     * With the first name empty and the email invalid, only the first-name field is marked. Email
     * and ZIP formats come from Utils, and the two passwords must both be non-empty and exactly
     * equal.
     */
    private void validateData() {
        first_name = first_name_edit.getText().toString();
        last_name = last_name_edit.getText().toString();
        email = email_address_edit.getText().toString();
        zipCode = zip_code_edit.getText().toString();
        password = password_edit.getText().toString();
        confirmPassword = re_enter_password_edit.getText().toString();
        if (TextUtils.isEmpty(first_name)) {
            first_name_edit.setError(getString(R.string.welcome_error_first_name));
            return;
        } else if (TextUtils.isEmpty(last_name)) {
            last_name_edit.setError(getString(R.string.welcome_error_last_name));
            return;
        } else if (!Utils.isEmailValid(email)) {
            email_address_edit.setError(getString(R.string.welcome_error_validate_email));
            return;
        } else if (!Utils.isZipCodeValid(zipCode)) {
            zip_code_edit.setError(getString(R.string.welcome_error_zip));
            return;
        } else if (TextUtils.isEmpty(password)) {
            password_edit.setError(getString(R.string.welcome_error_password));
            return;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            re_enter_password_edit.setError(getString(R.string.welcome_error_re_enter_password));
            return;
        } else if (!password.equals(confirmPassword)) {
            re_enter_password_edit.setError(getString(R.string.welcome_error_passowrd_not_match));
            return;
        } else {
            Utils.hideKeyboard(getActivity());
            // Starts the base-class sync task, which leads to executeProgress here and then to
            // onResultDialog with its result.
            new BaseFragment.Sync(getActivity()).execute();
        }
    }

    /**
     * Turns the register response into the string onResultDialog decides on: either an error
     * message, also stored in msgError, or the Account serialized as JSON.
     */
    private String result(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");

            // When data has no type key, the method falls through and returns an empty string.
            if (data.has("type")) {
                String type = data.getString("type");
                // Example: {"data":{"type":"Unsuccessful","message":"Email taken"}} sets msgError
                // to Email taken and returns the same text. onResultDialog then sees result equal
                // to msgError and shows it.
                if (!TextUtils.isEmpty(type) && type.equals("Unsuccessful")) {
                    String msg = data.getString("message");
                    if (msg != null)
                        msgError = msg;
                    else
                        msgError = type;
                    return msgError;

                } else if (type.equals("Success")) {
                    // On success the login object is parsed into an Account. Its JSON and API
                    // token are saved through LogInFragment's preference helpers, and the JSON is
                    // returned for onResultDialog to parse back.
                    JSONObject login = data.getJSONObject("login");
                    Account account = new Account();
                    account.parseFromJson(login);
                    String dataAcc = new Gson().toJson(account);
                    LogInFragment.saveAccToPref(getActivity(), dataAcc);
                    LogInFragment.saveTokenPref(getActivity(), account.getApiToken());
                    return dataAcc;
                } else {
                    // Any other type still stores the returned apiToken, but reports the message
                    // as an error.
                    LogInFragment.saveTokenPref(getActivity(), data.getString("apiToken"));
                    msgError = data.getString("message");
                    return msgError;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception:" + e);
            // A missing data, login, message or apiToken key, or malformed JSON, lands here.
            // EXCEPTION is returned without setting msgError.
            return "EXCEPTION";
        }
        return "";
    }

    @Override
    protected String executeProgress(StoreClient client) {
        // Registration goes through the mClient field. When mClient is null the empty string is
        // returned, which onResultDialog reports as an error if msgError is empty.
        String pushNotification = "";

        if (mClient != null) {
            if (!switchPushNotification.isChecked()) {
                // The switch state is sent as the literal yes or no.
                pushNotification = "no";
            } else {
                pushNotification = "yes";
            }

            // The avatar URL saved by an earlier upload, if any, is attached. Submitting before
            // the upload finishes sends whatever the preference held at that moment.
            String preAvatarImage = PrefersHelper.getPreAvatarImage(getActivity());

            return result(mClient.register(first_name, last_name, email, password, zipCode, preAvatarImage, pushNotification, agentInfo == null ? null : agentInfo.id));
        }


        return "";
    }

    @Override
    protected void onResultDialog(String result, String msgError) {
        // An error from result is recognized by result equalling msgError. It is shown, and
        // msgError is cleared for the next attempt.
        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(msgError) && result.equals(msgError)) {
            DialogUtils.createDialogError(getActivity(), result);
            this.msgError = "";
            super.onResultDialog(result, msgError);
        } else if (TextUtils.isEmpty(msgError)) {
            Gson gson = new Gson();
            Account account = gson.fromJson(result, Account.class);

            if (account != null) {
                // The screen change is requested before the chat login starts, so the login runs
                // alongside it and reports through listener.
                moveToMainScreen();
                // Log the user in to Applozic
                User user = new User();
                // The chat user is built from the account: its Applozic id and email, plus name
                // and phone only when they are non-empty.
                user.setUserId(account.getApplozicId());
                user.setEmail(account.getEmail());
                user.setPassword("YOUR_APPLOZIC_PASSWORD");
                if (!TextUtils.isEmpty(account.getName())) {
                    user.setDisplayName(account.getName());
                }
                if (!TextUtils.isEmpty(account.getPhone())) {
                    user.setContactNumber(account.getPhone());
                }
                user.setAuthenticationTypeId(User.AuthenticationType.APPLOZIC.getValue());
                user.setImageLink(account.getAvatar());
                mAuthTask = new UserLoginTask(user, this.listener, getActivity());
                mAuthTask.execute((Void) null);
            } else
                DialogUtils.createDialogError(getActivity(), "Have an error");
        }
        super.onResultDialog(result, msgError);
    }

    protected UserLoginTask mAuthTask = null;
    /**
     * Callbacks from the chat login. Both clear mAuthTask and hide the progress dialog.
     */
    UserLoginTask.TaskListener listener = new UserLoginTask.TaskListener() {
        @Override
        public void onSuccess(final RegistrationResponse registrationResponse, final Context context) {
            mAuthTask = null;
           showDialogProgress(false);
            Log.d(TAG, "UserLoginTask " + context);

            // On success, chat is set so that tapping a message opens MainActivity. The device
            // push id is sent to the store when non-empty, and it is also registered with Applozic
            // through PushNotificationTask, whose callbacks do nothing.
            ApplozicClient.getInstance(context).setContextBasedChat(true).setHandleDial(true);
            final Map<ApplozicSetting.RequestCode, String> activityCallbacks = new HashMap<ApplozicSetting.RequestCode, String>();
            activityCallbacks.put(ApplozicSetting.RequestCode.MESSAGE_TAP, MainActivity.class.getName());
            ApplozicSetting.getInstance(context).setActivityCallbacks(activityCallbacks);
            if (mClient != null) {
                String idToken = Applozic.getInstance(context).getDeviceRegistrationId();
                Log.d(TAG, "idToken " + idToken);
                if (!TextUtils.isEmpty(idToken)) mClient.addPushNotificationId(idToken);
            }

            PushNotificationTask.TaskListener listener = new PushNotificationTask.TaskListener() {
                @Override
                public void onSuccess(RegistrationResponse registrationResponse) {


                }

                @Override
                public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                }
            };
            new PushNotificationTask(Applozic.getInstance(context).getDeviceRegistrationId(), listener, context).execute((Void) null);

        }


        @Override
        public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
            mAuthTask = null;
            showDialogProgress(false);

            // The fragment may be detached by the time login fails, since the main screen was
            // already opened. In that case nothing is shown.
            if (getActivity() == null) {
                return;
            }
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setMessage(exception.toString());
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dialog is skipped while the activity is finishing, so it is not shown over a
            // closing window.
            if (!getActivity().isFinishing()) {
                alertDialog.show();
            }

        }
    };


    /**
     * File URI where the camera writes its photo. cameraClicked sets it and onActivityResult reads
     * it back, because the capture result carries no data when EXTRA_OUTPUT is given.
     */
    private Uri outputFileUri;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int GALLERY_REQUEST_CODE = 2;
    private final int REQUEST_MULTIPLE_PERMISSION = 20;

    /**
     * Entry point of the upload. It must run on the main thread because AsyncTask.execute requires
     * that, which is why saveImageInSDCard posts it with runOnUiThread.
     */
    public void uploadPreAvatarImage(final Uri selectedImage) {
        new UploadPreAvatarImagetask(getActivity()).execute(selectedImage);
    }

    /**
     * Returns the DATA column of the first row for a media URI. A null URI gives null, and an
     * empty string is returned when the resolver gives no cursor.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(projection[0]));
            cursor.close();
            return path;
        }
        return "";
    }

    private void showSelectImageDialog() {
        final CharSequence[] options = {"Camera", "Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Avatar Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their label text, so the labels and these checks must
                // change together.
                if (options[item].equals("Camera")) {
                    cameraClicked();
                } else if (options[item].equals("Gallery")) {
                    galleryClick();
                } else if (options[item].equals(WelcomeFragment.this.getResources().getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void cameraClicked() {
        // Photos go into a folder named after the package under external storage, created if
        // missing. The time stamp in the name keeps each capture in its own file.
        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory() + File.separator
                        + getActivity().getPackageName() + File.separator);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String photoName = "mmqconsumerAndroid" + System.currentTimeMillis() + ".png";
        outputFileUri = Uri.fromFile(new File(mediaStorageDir, photoName));
        try {
            // Relaxed VM policy so the file:// URI can be handed to the camera app
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void galleryClick() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, GALLERY_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Cancelled picks are ignored. Camera results use the stored outputFileUri, and gallery
        // results use the URI in the returned intent.
        if (resultCode == activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                try {
                    saveImageInSDCard(outputFileUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == GALLERY_REQUEST_CODE) {
                saveImageInSDCard(data.getData());
            }
        }
    }

    /**
     * Uploads the chosen image off the main thread and keeps the returned URL in preferences for
     * registration. Progress is shown for the whole upload.
     */
    private class UploadPreAvatarImagetask extends AsyncTask<Uri, String, Boolean> {
        private Uri selectedImage;
        private Activity activity;

        public UploadPreAvatarImagetask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialogProgress(true);
        }

        @Override
        protected void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            if (isSucess) {
                // The preview is loaded from the local URI, and only after the upload succeeded.
                if (selectedImage != null) {
                    Picasso.with(activity).load(selectedImage).placeholder(R.drawable.upload_photo).into(ivProfile);
                }
            }
            showDialogProgress(false);
        }

        @Override
        protected Boolean doInBackground(Uri... params) {
            boolean isSucess = false;
            selectedImage = params[0];

            File file;
            String filePath;

            String fileUpload = Utils.getRealPathFromURI(getActivity(), selectedImage);
            // The extension is what follows the last dot, so /x/a.jpeg gives jpeg. A path ending
            // in a dot gives an empty extension and returns false. With no dot at all, lastIndexOf
            // gives -1, so the whole path is used and fails the type check below.
            String fileExtend = fileUpload.substring((fileUpload.lastIndexOf(".") + 1));
            if (TextUtils.isEmpty(fileExtend))
                return isSucess;
            else
                Log.d(TAG, "fileExtend = " + fileExtend);

            // Matching is case-sensitive, so JPG is rejected. Camera photos are named .png and
            // pass, even though they were rewritten as JPEG.
            if (fileExtend.equals("img") || fileExtend.equals("jpg") || fileExtend.equals("jpeg") || fileExtend.equals("gif") || fileExtend.equals("png")) {
                if (mClient != null) {
                    file = new File(fileUpload);
                    try {
                        String response = mClient.uploadPreAvatarImage(file, fileUpload, fileExtend);
                        Log.d(TAG, "response: " + response);
                        // The URL is read from data.ObjectURL. Any exception from the upload or
                        // the parsing leaves isSucess false.
                        JSONObject responseData = new JSONObject(response);
                        JSONObject data = responseData.getJSONObject("data");
                        filePath = data.getString("ObjectURL");
                        Log.d(TAG, "filePath: " + filePath);
                        PrefersHelper.savePreAvatarImage(getActivity(), filePath);
                        isSucess = true;
                    } catch (Exception e) {
                        Log.d(TAG, "IOException: " + e);
                    }
                }
            }
            return isSucess;
        }
    }


    /**
     * Rewrites the picked image in place on a worker thread, then starts the upload on the main
     * thread.
     */
    private void saveImageInSDCard(final Uri selectedImage) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String imagePath = Utils.getRealPathFromURI(getActivity(), selectedImage);
                    if (!TextUtils.isEmpty(imagePath)) {
                        File file = new File(imagePath);
                        if (file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                            // When the file cannot be decoded directly, the bitmap is loaded
                            // through the content resolver from the original URI.
                            if (bitmap == null) {
                                try {
                                    bitmap = MediaStore.Images.Media
                                            .getBitmap(getActivity()
                                                    .getContentResolver(), selectedImage);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (bitmap != null) {
                                // The bitmap passes through ImageUtils.checkExif with the file
                                // path, then overwrites the original file as JPEG at quality 100.
                                bitmap = ImageUtils.checkExif(bitmap, imagePath);
                                FileOutputStream fOut = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                fOut.flush();
                                fOut.close();
                            }
                        }
                        // The upload starts whenever a path was resolved, even if the file was
                        // missing or no bitmap could be decoded.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                uploadPreAvatarImage(selectedImage);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

}
