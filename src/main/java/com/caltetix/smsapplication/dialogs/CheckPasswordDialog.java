/*
 * Shows a non-cancelable PIN prompt and reports the outcome through the static OK_CLICKED flag
 * instead of a callback. OK accepts only a four-character entry that equals the "PIN" string
 * stored in the "PIN_KEY" preferences; it then sets the flag true and dismisses. A wrong length or
 * a mismatch shows a toast and leaves the dialog open. Cancel sets the flag false and dismisses.
 * An eye button flips passwordVisible and calls setInputType, which switches the masking and the
 * icon together.
 */
package com.caltetix.smsapplication.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetix.smsapplication.R;

public class CheckPasswordDialog extends Dialog {

    /**
     * Static, so every instance shares it and whoever handles the dismissal can read it. The
     * dialog cannot be cancelled, so both of its own exits set this flag.
     */
    public static boolean OK_CLICKED = false;
    RelativeLayout okBtn;
    TextView okBtnText;
    RelativeLayout cancelBtn;
    TextView cancelBtnText;
    Context context;
    ImageView passwordVisibilityBtn;
    boolean passwordVisible;
    Typeface typeface;
    TextView enterPassText;
    /**
     * Kept so that each new toast can cancel the one before it instead of queueing behind it.
     */
    Toast mToast;
    EditText passwordEdit;

    public CheckPasswordDialog(Context context, Typeface typeface) {
        super(context, R.style.CustomDialogTheme);
        this.context = context;
        this.typeface = typeface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //this is how we remove the title bar from the dialog, supportRequestWindowFeature
        //belongs to AppCompatActivity
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dialog_check_password);

        //getWindow() belongs to Dialog, we get the window from the Dialog
        //we set background of this Dialog, to transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //resize the window when the soft keyboard is shown
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //We do not want this dialog to be cancelable
        this.setCancelable(false);

        passwordVisible = false;

        passwordEdit = findViewById(R.id.password_edit_1);
        passwordEdit.setTypeface(typeface);
        // Cleared on creation so an earlier entry is not carried over.
        passwordEdit.setText("");

        enterPassText = findViewById(R.id.txtDialogEnterPasswordTittle);
        enterPassText.setTypeface(typeface);

        okBtnText = findViewById(R.id.txtDialogPasswordOk);
        okBtnText.setTypeface(typeface);
        okBtn = findViewById(R.id.dialog_password_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //click on positive button
                if(passwordEdit.getText().toString().length()==4) {
                    // The length test runs first. For example, "123" gets the four-digit toast,
                    // while "1234" is compared with the PIN, which is read from preferences again
                    // on each tap.
                    if (passwordEdit.getText().toString().equals(context.getSharedPreferences("PIN_KEY", Activity.MODE_PRIVATE).getString("PIN", ""))) {
                        OK_CLICKED = true;
                        //do something on Dialog Activity in onDismiss method
                        dismiss();
                    } else {
                        // Cancelling the toast that is showing makes repeated wrong taps replace
                        // the message rather than stack up.
                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast.makeText(context, R.string.pass_no_match, Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                }
                else{
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(context, R.string.enter_4_digit_pass, Toast.LENGTH_SHORT);
                    mToast.show();

                }

            }
        });

        cancelBtnText = findViewById(R.id.txtDialogPasswordCancel);
        cancelBtnText.setTypeface(typeface);

        cancelBtn = findViewById(R.id.dialog_password_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set explicitly so that a true left by an earlier instance does not survive a
                // cancelled prompt.
                OK_CLICKED = false;
                dismiss();
            }
        });

        passwordVisibilityBtn = findViewById(R.id.password_visibility_btn);
        passwordVisibilityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first and then applied, so the first tap after creation
                // reveals the text.
                if(passwordVisible){
                    passwordVisible = false;
                }
                else{
                    passwordVisible = true;
                }
                setInputType(passwordVisible);
            }
        });
    }

    /**
     * A null transformation shows the raw text and sets the btn_no_see icon; a
     * PasswordTransformationMethod masks the text and sets btn_see. When the field has focus, the
     * whole text is selected again after the transformation changes. invalidate forces a redraw.
     */
    void setInputType(boolean visible){
        if(visible) {
            passwordEdit.setTransformationMethod(null);
            passwordVisibilityBtn.setImageResource(R.drawable.btn_no_see);
            passwordEdit.invalidate();
            if(passwordEdit.hasFocus()){
                passwordEdit.setSelection(0,passwordEdit.getText().length());
            }
        }
        else{
            passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
            passwordVisibilityBtn.setImageResource(R.drawable.btn_see);
            passwordEdit.invalidate();
            if(passwordEdit.hasFocus()){
                passwordEdit.setSelection(0,passwordEdit.getText().length());
            }
        }
    }
}
