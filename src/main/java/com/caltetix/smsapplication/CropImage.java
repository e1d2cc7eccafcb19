/*
 * Lets the user crop a picture from a file path to a square and, when a thread id is supplied,
 * saves the crop as that thread's contact photo. The creating intent supplies the path and thread
 * id. On Android 6 and later, storage reading must be granted before Init builds the screen, so
 * Init runs either straight from onCreate or from the permission result. Init loads the picture
 * upright using its EXIF orientation, and OK hands the crop to a background task that writes a
 * 200x200 PNG and records its path in shared preferences. The okPressed flag decides whether back
 * finishes at once or first asks for confirmation through the exit dialog.
 */
package com.caltetix.smsapplication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetix.smsapplication.dialogs.ProgressDialog;
import com.caltetix.smsapplication.dialogs.UniversalDialog;
import com.caltetix.smsapplication.helper.AppState;
import com.caltetix.smsapplication.helper.ImageHelper;
import com.caltetix.smsapplication.interfaces.OnDialogClickInterface;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity implements OnDialogClickInterface {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored there.
     */
    private final int PERMISSION_REQUEST = 5555;
    ImageView imgCancel, imgOk;
    CropImageView mCropImageView;
    /**
     * When true, onBackPressed finishes at once; when false it shows the exit confirmation. It is
     * set by OK, by the dialog's yes button and after saving.
     */
    boolean okPressed = false;
    /**
     * Filled in Init before the picture is decoded, and used by checkRotation as the bounds for
     * the sampled decode.
     */
    private int SCREEN_WIDTH, SCREEN_HEIGHT;
    /**
     * Thread whose contact photo is edited; -1, the default when the extra is absent, makes OK
     * close without saving anything.
     */
    int threadID = -1;
    private String myPath;
    UniversalDialog mDialogExit;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }
        threadID = getIntent().getIntExtra("threadID", -1);
        myPath = getIntent().getStringExtra("PATH");
        // Below Android 6 storage permission is granted at install time, so Init runs straight
        // away; otherwise Init runs now or only after the user grants the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            } else {
                Init();
            }
        } else {
            Init();
        }

    }

    private void Init() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        SCREEN_HEIGHT = displayMetrics.heightPixels;
        SCREEN_WIDTH = displayMetrics.widthPixels;
        Typeface mTypeface = null;
        // A per-thread font index under "FONT"+threadID wins; when it is absent (-1) the app-wide
        // "FONT" index is used, defaulting to 1. Index n selects string resource "font"+n, whose
        // value is the asset path handed to createFromAsset, e.g. index 3 loads the asset named by
        // string font3.
        if (getSharedPreferences("FONT_APP", MODE_PRIVATE).getInt("FONT" + threadID, -1) == -1) {
            mTypeface = Typeface.createFromAsset(getAssets(), getString(getResources().getIdentifier("font" + getSharedPreferences("FONT_APP", MODE_PRIVATE).getInt("FONT", 1), "string", getPackageName())));
        } else {
            mTypeface = Typeface.createFromAsset(getAssets(), getString(getResources().getIdentifier("font" + getSharedPreferences("FONT_APP", MODE_PRIVATE).getInt("FONT" + threadID, 1), "string", getPackageName())));
        }
        ((TextView) findViewById(R.id.txtTittle)).setTypeface(mTypeface);
        // Same per-thread-then-global lookup for the background: "POSITION"+threadID, else
        // "POSITION" defaulting to 0, which selects drawable "bg_"+n.
        int bgPosition = getSharedPreferences("BG_POSITION", MODE_PRIVATE).getInt("POSITION" + threadID, -1);
        if (bgPosition == -1) {
            bgPosition = getSharedPreferences("BG_POSITION", MODE_PRIVATE).getInt("POSITION", 0);
        }
        ((RelativeLayout) findViewById(R.id.relativeBG)).setBackgroundResource(getResources().getIdentifier("bg_" + bgPosition, "drawable", getPackageName()));
        mDialogExit = new UniversalDialog(this, this, getString(R.string.exit_without_saving), threadID);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        // Square crop area
        mCropImageView = findViewById(R.id.cropImageView);
        mCropImageView.setAspectRatio(1, 1);
        // If decoding or rotating throws, the activity shows an error and finishes instead of
        // showing an empty cropper.
        try {
            mCropImageView.setImageBitmap(checkRotation(myPath));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_while_loading_image), Toast.LENGTH_SHORT).show();
            finish();
        }
        imgOk = findViewById(R.id.imgCropOK);
        imgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a thread, the crop is saved in the background and the activity closes when
                // the task ends; without one, OK just closes, because okPressed skips the
                // confirmation.
                if (threadID != -1) {
                    // doInBackground reads only the first bitmap argument; the two nulls are not
                    // used.
                    new CropImage.AsyncHelper().execute(mCropImageView.getCroppedImage(), null, null);
                } else {
                    okPressed = true;
                    onBackPressed();
                }

            }
        });
        imgCancel = findViewById(R.id.imgCropCancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves okPressed false, so back shows the exit confirmation instead of
                // closing.
                okPressed = false;
                onBackPressed();
            }
        });
    }

    private void requestPermission() {
        // If the user declined before, a non-cancelable dialog explains the need: OK asks again
        // and Cancel closes the activity. Otherwise the system request is shown directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CropImage.this);
            builder.setTitle(getString(R.string.need_to_enable_permission));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(CropImage.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // An empty grantResults array, as from an interrupted request, counts as a denial and
            // closes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Init();
            } else {
                finish();
            }
        }
    }

    /**
     * Decodes the file scaled down toward the screen size, then rotates it by its EXIF orientation
     * so the cropper shows it upright; a W×H picture tagged ROTATE_90 comes back H×W. EXIF that
     * cannot be read counts as normal orientation, meaning no rotation.
     */
    private Bitmap checkRotation(String source) {
        Bitmap photo = ImageHelper.decodeSampledBitmapFromFile(source, SCREEN_WIDTH, SCREEN_HEIGHT);
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(source);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            orientation = ExifInterface.ORIENTATION_NORMAL;
            e.printStackTrace();
        }
        int degree = exifToDegrees(orientation);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the rotated pixels; at 0 degrees the matrix is the identity and
        // only a copy is made.
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
    }

    /**
     * Saves the crop off the UI thread. The progress dialog is shown before the save, and the
     * preference writes, the toast and closing run on the UI thread after it.
     */
    private class AsyncHelper extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... mBitmaps) {
            return SaveBitmap(mBitmaps[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            // An empty string is SaveBitmap's failure result; on success the path is stored under
            // "CONTACT"+threadID in CONTACT_PHOTO.
            if (imagePath.length() != 0) {
                getSharedPreferences("CONTACT_PHOTO", MODE_PRIVATE).edit().putString("CONTACT" + threadID, imagePath).apply();
                getSharedPreferences("AVATAR_IMAGE", MODE_PRIVATE).edit().putBoolean("CHANGED", true).apply();
            } else {
                Toast.makeText(CropImage.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
            mProgressDialog.dismiss();
            // Closing happens whether or not saving worked; okPressed makes onBackPressed finish
            // without asking.
            okPressed = true;
            onBackPressed();
        }
    }

    /**
     * Scales the square crop to 200x200 and writes it as a PNG named by thread id, replacing any
     * earlier file for that thread. Returns "" when scaling, building the path or writing throws.
     */
    private String SaveBitmap(Bitmap mBitmap) {
        try {
            Bitmap mScaledBitmap = Bitmap.createScaledBitmap(mBitmap, 200, 200, true);
            // The file sits in the app's external files directory, with the data directory path
            // passed as the type argument, and is named by thread: threadID 42 gives
            // customContactPhoto42.png.
            File imageFile = new File(getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() + File.separator + "customContactPhoto"+threadID+".png");
            try {
                FileOutputStream out = new FileOutputStream(imageFile);
                // PNG is lossless, so the quality argument 100 does not change the output.
                mScaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                mCropImageView.getCroppedImage().recycle();
                Log.e("SAVE_IMAGE", e.getMessage(), e);
                return "";
            }
            return imageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps only the three pure rotation orientations to degrees; normal, undefined and every
     * mirrored orientation give 0, so mirrored pictures are neither flipped nor rotated.
     */
    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Back, Cancel and the dialog all route through here; with okPressed false the exit dialog
     * asks first, and its yes button comes back here with okPressed true.
     */
    @Override
    public void onBackPressed() {
        if (okPressed) {
            finish();
        } else {
            mDialogExit.show();
        }
    }

    @Override
    public void onDialogItemClick(int buttonId) {
        // Yes sets okPressed and re-enters onBackPressed, which now finishes; any other button
        // only closes the dialog and keeps the cropper open.
        if (buttonId == R.id.btnDialogUniversalYes) {
            okPressed = true;
            onBackPressed();
        } else {
            mDialogExit.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an activity closed before Init ran, such as after a permission
        // denial; otherwise a dialog left showing by a running save is dismissed.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks the shared app state not visible when the user leaves, for example via Home;
        // onResume sets it visible again.
        AppState.getInstance().SetVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.getInstance().SetVisible(true);
    }
}
