/*
 * Hosts the sign-in, welcome and profile screens in one activity, picking the first fragment from
 * the int extra under LOGIN_PARAM and switching fragments through handleChangeFragment, which
 * clears the back stack each time so the container holds one fragment. Logout clears the stored
 * account and shows a fresh LogInFragment. When the network is up, it also runs a UserLogoutTask,
 * whose listener either repeats that reset or shows the error. The activity also launches the
 * camera or gallery for the profile picture. cameraIntent records the target file in
 * cameraImageUri, which survives recreation, and onActivityResult passes the resulting URI to the
 * ProfileFragment in the container.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.applozic.mobicomkit.api.account.user.UserLogoutTask;
import com.applozic.mobicommons.commons.core.utils.PermissionsUtils;
import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.BaseFragment;
import com.synevia.medicare.scott.mmq.fragment.LogInFragment;
import com.synevia.medicare.scott.mmq.fragment.ProfileFragment;
import com.synevia.medicare.scott.mmq.fragment.WelcomeFragment;
import com.synevia.medicare.scott.mmq.utils.DialogUtils;
import com.synevia.medicare.scott.mmq.utils.FontUtils;
import com.synevia.medicare.scott.mmq.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoginActivity extends BaseActivity {
    public static final String LOGIN_PARAM = "LOGIN_PARAM";
    public static final String OPENED_FROM_SPLASH_ACTIVITY = "OPENED_FROM_SPLASH_ACTIVITY";

    /**
     * Values carried in LOGIN_PARAM and read back by getParam. Any other value matches no case, so
     * onCreate hands null to handleChangeFragment, which then only clears the back stack and shows
     * the toolbar with the "SIGN IN" title.
     */
    public static final int LOGIN = 0;
    public static final int CREATE = 1;
    public static final int PROFILE = 2;
    private final String TAG = "LoginActivity";

    Toolbar toolbar;
    TextView title_label;
    protected View mLeftActionBarIcon;
    protected TextView mLogout;

    /**
     * Passed to saveAccToPref on logout. An empty account preference is what onClick here and
     * MainActivity.initLayout treat as signed out.
     */
    private String EMPTY = "";

    /**
     * Set by getParam from the OPENED_FROM_SPLASH_ACTIVITY extra. It decides whether the left
     * toolbar icon moves forward or simply finishes this activity.
     */
    private boolean isOpenedFromSplashActivity;

    /**
     * REQUEST_CAMERA and SELECT_FILE are matched in onActivityResult, and
     * REQUEST_PERMISSIONS_STORAGE in onRequestPermissionsResult.
     */
    public static final int REQUEST_CAMERA = 111;
    public static final int SELECT_FILE = 112;
    public static final int REQUEST_PERMISSIONS_STORAGE = 114;
    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * File URI that the camera app writes to. cameraIntent sets it before the camera starts, and
     * onActivityResult reads the camera photo from this field, not from the returned Intent.
     */
    private Uri cameraImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onActivityResult runs after onCreate, so a recreated activity already has the pending
        // camera URI back when the camera result arrives.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        moveScreenAnimation(DIRECTION_RIGHT_TO_LEFT);
        setContentView(R.layout.activity_login);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mLeftActionBarIcon = toolbar.findViewById(R.id.img_action_bar_profile);
        mLeftActionBarIcon.setOnClickListener(this);
        mLogout = (TextView) toolbar.findViewById(R.id.action_bar_logout);
        mLogout.setOnClickListener(this);
        title_label = (TextView) toolbar.findViewById(R.id.action_bar_title);
        FontUtils.OpenSans_Regular.apply(this, title_label);

        // Example: startLogin(context, PROFILE) stores 2 in the extra, so this switch opens
        // ProfileFragment with the stored account.
        int param = getParam();
        BaseFragment fragment = null;
        switch (param) {
            case LOGIN:
                title_label.setText("SIGN IN");
                fragment = LogInFragment.newInstance(EMPTY);
                break;
            case CREATE:
                title_label.setText("SIGN IN");
                fragment = new WelcomeFragment();
                break;
            case PROFILE:
                title_label.setText("Profile");
                fragment = ProfileFragment.newInstance(LogInFragment.getAccountPref(this));
                break;
        }
        handleChangeFragment(fragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this activity, so the photo's URI must survive recreation.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    /**
     * Must run before any click, because it also sets isOpenedFromSplashActivity. A missing
     * LOGIN_PARAM extra defaults to 0, which is LOGIN.
     */
    private int getParam() {
        if (getIntent() != null) {
            isOpenedFromSplashActivity = getIntent().getBooleanExtra(OPENED_FROM_SPLASH_ACTIVITY, false);
            return getIntent().getIntExtra(LOGIN_PARAM, 0);
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_action_bar_profile:
                Utils.hideKeyboard(this);
                // From the splash flow the icon moves forward: a stored account goes to
                // MainActivity, and an empty one shows WelcomeFragment. Otherwise the activity
                // just closes back to its caller.
                if (isOpenedFromSplashActivity) {
                    if (!TextUtils.isEmpty(LogInFragment.getAccountPref(this))) {
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        moveScreenAnimation(DIRECTION_RIGHT_TO_LEFT);
                    } else {
                        handleChangeFragment(new WelcomeFragment());
                    }
                } else {
                    finishAnimate();
                }
                break;
            case R.id.action_bar_logout:
                handleLogout();
                break;
        }
    }

    private UserLogoutTask userLogoutTask;

    /**
     * Both branches clear the account and show LogInFragment first, so the device is signed out at
     * once even when offline. Without a network the server logout task is never started.
     */
    public void handleLogout() {
        if (!isNetworkConnected()) {
            changeToProfileOrSignUp(LogInFragment.newInstance(EMPTY));
            LogInFragment.saveAccToPref(this, EMPTY);
            return;
        }

        changeToProfileOrSignUp(LogInFragment.newInstance(EMPTY));
        LogInFragment.saveAccToPref(this, EMPTY);

        // The reference is held while the task runs, and both listener callbacks set it back to
        // null.
        userLogoutTask = new UserLogoutTask(userLogoutTaskListener, this);
        userLogoutTask.execute((Void) null);
    }

    /**
     * A null context does nothing. param should be LOGIN, CREATE or PROFILE, since getParam feeds
     * it to the switch in onCreate.
     */
    public static void startLogin(Context context, int param) {
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(LOGIN_PARAM, param);
            context.startActivity(intent);
        }
    }

    public static void startLoginFromSplashActivity(Context context, int param) {
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(LOGIN_PARAM, param);
            intent.putExtra(OPENED_FROM_SPLASH_ACTIVITY, true);
            context.startActivity(intent);
        }
    }

    /**
     * @param fragment fragment to show next
     */
    public void changeToProfileOrSignUp(Fragment fragment) {
        // Only a LogInFragment gets logoutCallback(true), and it gets it before the fragment is
        // committed.
        if (LogInFragment.class.isInstance(fragment)) {
            ((LogInFragment) fragment).logoutCallback(true);
        }
        setTitle(getString(R.string.profile));
        isOnBack();
        handleChangeFragment(fragment);
    }

    public void showLogoutTitle(boolean isShow) {
        if (mLogout != null) {
            mLogout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The toolbar is hidden only for WelcomeFragment. The left icon and the "Profile" title appear
     * only for ProfileFragment; every other fragment, null included, gets "SIGN IN" with the icon
     * invisible.
     */
    public void handleChangeFragment(Fragment fragmentInstance) {
        if (fragmentInstance instanceof WelcomeFragment) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        mLeftActionBarIcon.setVisibility(View.VISIBLE);
        if (fragmentInstance instanceof ProfileFragment) {
            title_label.setText("Profile");
        } else {
            title_label.setText("SIGN IN");
            mLeftActionBarIcon.setVisibility(View.INVISIBLE);
        }
        FragmentManager fm = getSupportFragmentManager();
        // Popping the whole stack before adding one new entry keeps at most one transaction on the
        // back stack, so repeated switches do not pile up.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (fragmentInstance != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.other_fragment, fragmentInstance);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * onSuccess repeats the local reset already done in handleLogout. onFailure only reports the
     * exception, because the account preference was cleared before the task started.
     */
    UserLogoutTask.TaskListener userLogoutTaskListener = new UserLogoutTask.TaskListener() {

        @Override
        public void onSuccess(Context context) {
            showDialogProgress(false);
            userLogoutTask = null;
            changeToProfileOrSignUp(LogInFragment.newInstance(EMPTY));
            LogInFragment.saveAccToPref(LoginActivity.this, EMPTY);
        }

        @Override
        public void onFailure(Exception exception) {
            userLogoutTask = null;
            AlertDialog alert = new AlertDialog.Builder(LoginActivity.this).create();

            showDialogProgress(false);
            alert.setMessage(exception.toString());

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            alert.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok), listener);
            // The task can finish after the user has left, so the dialog is shown only while the
            // activity is not finishing.
            if (!isFinishing()) {
                alert.show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataImage) {
        super.onActivityResult(requestCode, resultCode, dataImage);
        // Cancelled picks are ignored, and a result is used only while the container still holds a
        // ProfileFragment.
        if (resultCode == Activity.RESULT_OK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.other_fragment);
            if (fragment instanceof ProfileFragment) {
                ProfileFragment profileFragment = (ProfileFragment) fragment;
                switch (requestCode) {
                    case REQUEST_CAMERA:
                        if (profileFragment != null) {
                            // The camera result brings no image URI of its own, so the file chosen
                            // in cameraIntent is uploaded.
                            profileFragment.uploadFile(cameraImageUri, null);
                        }
                        break;
                    case SELECT_FILE:
                        // A gallery pick returns the chosen content URI as the data of the result
                        // Intent.
                        Uri selectedImageUri = dataImage.getData();
                        if (profileFragment != null) {
                            profileFragment.uploadFile(selectedImageUri, null);
                        }
                        break;
                    default:
                        break;

                }
            }
        }
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 7 is handled as the camera request and REQUEST_PERMISSIONS_STORAGE as the gallery
        // request. Any other code goes to the base class.
        if (requestCode == REQUEST_PERMISSIONS_STORAGE) {
            showDialogResult(grantResults, false);
        } else if (requestCode == 7) {
            showDialogResult(grantResults, true);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * When all permissions are granted, the dialog's button goes on to open the camera or the
     * gallery. When they are denied, the button only closes the dialog.
     */
    private void showDialogResult(int[] grantResults, final boolean isCamera) {
        if (PermissionsUtils.verifyPermissions(grantResults)) {
            DialogUtils.createDialogError(this, "", getString(isCamera ? R.string.phone_camera_permission_granted : R.string.storage_permission_granted), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (isCamera) {
                        cameraIntent();
                    } else {
                        galleryIntent();
                    }
                    dialogInterface.dismiss();
                }
            });
        } else {
            DialogUtils.createDialogError(this, "", getString(isCamera ? R.string.phone_camera_permission_not_granted : R.string.storage_permission_not_granted), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
    }

    public void cameraIntent() {
        // Photos go into a folder named after the package at the root of external storage, created
        // on first use.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + getPackageName() + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The millisecond clock gives each capture a new file name, unless two captures fall in
        // the same millisecond.
        String fileName = "mmqconsumerAndroid" + System.currentTimeMillis() + ".png";
        File outputFile = new File(file, fileName);
        cameraImageUri = Uri.fromFile(outputFile);
        // Reset the VM policy so a file:// URI can be handed to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.resolveActivity(getPackageManager());
        // The output URI tells the camera app where to write the full image.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    }

    public void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Formats the current time of day as hours_minutes_seconds_millis; for example, 14:05:09.007
     * becomes 14_05_09_007.
     */
    private String getTimeStamp() {
        Calendar now = Calendar.getInstance();
        long time = now.getTimeInMillis();
        Calendar pastTime = Calendar.getInstance();
        pastTime.setTimeInMillis(time);
        SimpleDateFormat format = new SimpleDateFormat("HH_mm_ss_SSS");
        return format.format(pastTime.getTime());
    }

    /**
     * Returns the absolute path of DCIM/Camera when that folder reports it is writable, creating
     * it if needed. Otherwise it returns an empty string.
     */
    private String createCameraFileName() {
        String fileName = "";
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (f.canWrite()) {
            fileName = f.getAbsolutePath();
            f = new File(fileName);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return fileName;
    }
}
