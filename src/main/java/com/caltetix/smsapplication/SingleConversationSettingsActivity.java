/*
 * Per-conversation settings screen for the thread whose id arrives in the "threadID" extra.
 * Background and font are looked up first under keys suffixed with that id, falling back to the
 * global keys, and onResume re-reads the background so changes made elsewhere show on return. Taps
 * open BBSetActivity, a font dialog, an image picker or a block confirmation. The picker and the
 * confirmation report back through onDialogItemClick, and camera and gallery results arrive in
 * onActivityResult, which passes the image path to CropImage. Leaving goes through the Back
 * interstitial before finish.
 */
package com.caltetix.smsapplication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caltetix.smsapplication.dialogs.PickImageDialog;
import com.caltetix.smsapplication.dialogs.SetFontDialog;
import com.caltetix.smsapplication.dialogs.UniversalDialog;
import com.caltetix.smsapplication.helper.AppState;
import com.caltetix.smsapplication.helper.ThaliaAdManager;
import com.caltetix.smsapplication.interfaces.OnDialogClickInterface;

import java.io.File;

public class SingleConversationSettingsActivity extends Activity implements View.OnClickListener,
        OnDialogClickInterface,ThaliaAdManager.OnInterstitialClosed {

    /**
     * Result code handed to the calling activity when the user confirms blocking, set just before
     * leaving.
     */
    private static final int BLOCK_LIST_RESULT_CODE = 777777;

    TextView txtTittle;
    Typeface typeface;
    TextView txtSetBackground;
    TextView txtSetBubbles;
    TextView txtSetFont;
    TextView txtSetAvatarImage;
    TextView txtBlockConversation;
    RelativeLayout btnSetBackground;
    RelativeLayout btnSetBubbles;
    RelativeLayout btnSetFont;
    RelativeLayout btnSetAvatarImage;
    RelativeLayout btnBlockConversation;
    RelativeLayout relativeBG;
    /**
     * Thread whose settings are edited; every per-thread preference key is built from it.
     */
    private int threadID;
    RelativeLayout NativeHolder;
    ImageLoader imageLoader;
    /**
     * Request codes that tell camera and gallery results apart in onActivityResult, and the
     * permission result in onRequestPermissionsResult.
     */
    private final int CAMERA = 1234;
    private final int GALLERY = 4321;
    private final int REQUEST_PERMISSION = 5555;
    /**
     * Index of the background drawable now shown, kept so onResume reloads it only when the stored
     * value differs.
     */
    private int position = 0;
    /**
     * True once reading external storage is allowed; gates the image picker.
     */
    private boolean havePermission = false;
    /**
     * Absolute path of the camera output file, set before the camera starts and read back when its
     * result arrives.
     */
    private String path;
    /**
     * Created each time the picker is shown; OpenCamera and OpenGallery dismiss it, so they expect
     * it to have been shown first.
     */
    PickImageDialog mPickImageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_conversation_settings);
        // The camera's file path survives the process being killed while the camera is in front.
        if (savedInstanceState != null) path = savedInstanceState.getString("PATH");
        initImageLoader();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }

        NativeHolder = findViewById(R.id.main_native_ad_holder);

        txtTittle = findViewById(R.id.txtTittle);

        // A missing extra gives -1, so lookups then use keys such as "POSITION-1".
        threadID = getIntent().getIntExtra("threadID", -1);
        //init the position for the background
        position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION" + threadID, -1);

        // No per-thread choice: e.g. threadID 42 with no "POSITION42" falls back to the global
        // "POSITION", default 0, giving drawable bg_0.
        if (position == -1) {
            //set default background
            position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0);
        }
        //set the bg to the layout
        relativeBG = findViewById(R.id.relativeBG);
        relativeBG.setBackgroundResource(getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));

        // Before Android 6 storage permission is granted at install, so no runtime request is
        // needed.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            havePermission = true;
        } else  if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            havePermission = true;
        }

        findViewById(R.id.imgBack).setOnClickListener(this);
        btnSetBackground = findViewById(R.id.btnSetBackground);
        btnSetBackground.setOnClickListener(this);
        txtSetBackground = findViewById(R.id.txtSetBackground);
        btnSetBubbles = findViewById(R.id.btnSetBubbles);
        btnSetBubbles.setOnClickListener(this);
        txtSetBubbles = findViewById(R.id.txtSetBubbles);
        btnSetFont = findViewById(R.id.btnSetFont);
        btnSetFont.setOnClickListener(this);
        txtSetFont = findViewById(R.id.txtSetFont);
        btnSetAvatarImage = findViewById(R.id.btnSetAvatarImage);
        btnSetAvatarImage.setOnClickListener(this);
        txtSetAvatarImage = findViewById(R.id.txtSetAvatarImage);
        btnBlockConversation = findViewById(R.id.btnBlockConversation);
        btnBlockConversation.setOnClickListener(this);
        txtBlockConversation = findViewById(R.id.txtBlockConversation);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must run after all the text views above are looked up, since it sets the typeface on
        // each of them.
        SetTypeface();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Paired with onResume: leaving by the home key marks the app as not visible in the shared
        // AppState.
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //means that the app is visible
        AppState.getInstance().SetVisible(true);
        //reload the background in case it was changed while this screen was hidden
        int pos = getSharedPreferences("BG_POSITION", 0).getInt("POSITION" + threadID, -1);
        // A stored per-thread value wins; otherwise compare with the global one. Example: shown
        // position 2, stored "POSITION42" now 5, so bg_5 is loaded; an equal value skips the
        // reload.
        if (pos != -1) {
            if (position != getSharedPreferences("BG_POSITION", 0).getInt("POSITION" + threadID, -1)) {
                position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION" + threadID, 0);
                relativeBG.setBackgroundResource(getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));
            }
        } else {
            if (position != getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0)) {
                position = getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0);
                relativeBG.setBackgroundResource(getResources().getIdentifier("bg_" + position, "drawable", getPackageName()));
            }
        }
    }

    /**
     * Request permission for android 6+ phones
     */
    private void requestPermission() {
        // True after an earlier denial without "don't ask again": the dialog explains first, and
        // only its OK button makes the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.you_need_to_enable_permission));

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(SingleConversationSettingsActivity.this,
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    /**
     * If the permission is denied and no rationale should be shown, the user has to grant it
     * from the settings of the application.
     * If the user clicks on Settings button the details screen of this application opens
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {

            // On grant the picker opens right away, so the user need not tap the button again. An
            // empty grantResults array throws here and is caught below.
            if (requestCode == REQUEST_PERMISSION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                havePermission = true;
                mPickImageDialog = new PickImageDialog(this, this, threadID);
                mPickImageDialog.show();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.you_need_to_enable_permission));
                builder.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // These flags start the settings screen in its own task and keep it out of
                        // history and recents.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);

                    }
                });
                builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens Camera to take a photo as avatar or contact picture
     */
    private void OpenCamera() {
        try {
            // Without any camera the method does nothing and the picker stays open.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // One fixed file name in app-specific external storage, so each capture overwrites
                // the previous one.
                File file = new File(getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath()
                        + File.separator + "images.jpeg");
                // Stored before launch because onActivityResult passes this path, not anything in
                // the result intent, to CropImage.
                path = file.getAbsolutePath();
                Uri fileUri;
                // From Android 7 a file URI in an intent throws FileUriExposedException, so a
                // FileProvider content URI is used, its authority read from app_id_string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(this, getString(R.string.app_id_string), file);
                } else {
                    fileUri = Uri.fromFile(file);
                }

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(cameraIntent, CAMERA);
                mPickImageDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error while opening camera!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens Gallery to pick photo as avatar or contact picture
     */
    private void OpenGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Replaces the intent above: picks from the external image store, whose content URI
            // comes back in the result data.
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY);
            mPickImageDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error while opening gallery!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *
     * @param contentUri Uri
     * @return Returns the String version of the REAL PATH of the given Uri
     */
    private String getRealPathFromURI(Uri contentUri) {
        // Local variable, separate from the path field that holds the camera file.
        String path = null;
        Cursor cursor = null;
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Reads the file path column. No row gives null; a failed query, including a null
            // cursor, lands in the catch and falls back to the URI's own path part.
            cursor = getContentResolver().query(contentUri, filePathColumn, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
            cursor.close();
        } catch (Exception e) {
            path = contentUri.getPath();
            if (cursor != null) cursor.close();
        }

        return path;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PATH", path);
    }

    /**
     * This method gets called after taking a photo using Camera or picking a photo from Gallery
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gallery results need the returned URI; a cancelled pick or any other request code does
        // nothing here.
        if (requestCode == GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri selectedImage = data.getData();

                Intent intent = new Intent(this, CropImage.class);
                intent.putExtra("PATH", getRealPathFromURI(selectedImage));
                intent.putExtra("threadID", threadID);
                startActivity(intent);
            }
        } else if (requestCode == CAMERA && resultCode == RESULT_OK) {
            // The camera wrote to the file chosen in OpenCamera, so the saved path is used rather
            // than the result intent.
            Intent intent = new Intent(this, CropImage.class);
            intent.putExtra("PATH", path);
            intent.putExtra("threadID", threadID);
            startActivity(intent);
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnSetBackground:
                // The background button passes type 1 and the bubbles button type 2, both with
                // threadID, for BBSetActivity to tell apart.
                Intent intent = new Intent(this, BBSetActivity.class);
                intent.putExtra("threadID", threadID);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.btnSetBubbles:
                Intent intent2 = new Intent(this, BBSetActivity.class);
                intent2.putExtra("threadID", threadID);
                intent2.putExtra("type", 2);
                startActivity(intent2);
                break;
            case R.id.btnSetFont:

                SetFontDialog dialog = new SetFontDialog(this, threadID);
                dialog.show();
                // Dismissal fires whether or not a font was chosen, so the labels are restyled and
                // the CHANGED flag in TYPEFACE is set every time the dialog closes.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SetTypeface();
                        getSharedPreferences("TYPEFACE", 0).edit().putBoolean("CHANGED", true).apply();
                    }
                });
                break;
            case R.id.btnSetAvatarImage:
                // Without storage permission the request flow runs instead; a grant then opens the
                // picker from onRequestPermissionsResult.
                if (havePermission) {
                    mPickImageDialog = new PickImageDialog(this, this, threadID);
                    mPickImageDialog.show();
                } else {
                    requestPermission();
                }
                break;
            case R.id.btnBlockConversation:
                // Confirmation dialog; its Yes button reaches onDialogItemClick with this activity
                // as listener.
                UniversalDialog dialogBlock = new UniversalDialog(this,this, getString(R.string.do_you_really_want_to_block_this_contact), threadID);
                dialogBlock.show();
                break;
        }
    }

    /**
     * Set the selected typeface from the list as the typeface for every view in the activity
     */
    private void SetTypeface() {
        SharedPreferences sharedPreferencesFont = getSharedPreferences("FONT_APP", 0);
        int selectedFont;
        // A per-thread font stored under "FONT" plus threadID wins; otherwise the global "FONT",
        // default 1. Either index n names string resource font<n>, whose text is the asset path of
        // the font file.
        if (sharedPreferencesFont.getInt("FONT" + threadID, -1) == -1) {
            selectedFont = sharedPreferencesFont.getInt("FONT", 1);
            typeface = Typeface.createFromAsset(getAssets(), getString(getResources().getIdentifier("font" + selectedFont, "string", getPackageName())));
        } else {
            selectedFont = sharedPreferencesFont.getInt("FONT" + threadID, 1);
            typeface = Typeface.createFromAsset(getAssets(), getString(getResources().getIdentifier("font" + selectedFont, "string", getPackageName())));
        }

        txtTittle.setTypeface(typeface);
        txtSetBackground.setTypeface(typeface);
        txtSetBubbles.setTypeface(typeface);
        txtSetFont.setTypeface(typeface);
        txtSetAvatarImage.setTypeface(typeface);
        txtBlockConversation.setTypeface(typeface);
    }

    @Override
    public void onDialogItemClick(int id) {
        if(id == R.id.btnDialogUniversalYes){
            // The result code is set before leaving, so it reaches the caller whether finish
            // happens now or after the interstitial closes.
            setResult(BLOCK_LIST_RESULT_CODE);
            this.onBackPressed();
        }else if (id == R.id.imgCamera){
            OpenCamera();
        }else if (id == R.id.imgGallery){
            OpenGallery();
        }
    }

    private void initImageLoader() {
        // Configures the shared Universal Image Loader instance: disk caching, images stretched to
        // the exact target size, full 32-bit colour and a weakly held memory cache.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    @Override
    public void onBackPressed() {
        // If no interstitial is shown, finish now; otherwise interstitialClosed finishes once the
        // Back ad closes.
        if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
            finish();
        }
    }

    @Override
    public void interstitialClosed(int id) {
        // Only the Back interstitial ends the screen; other ids are ignored.
        if (id == getResources().getInteger(R.integer.Back)) {
            finish();
        }
    }
}
