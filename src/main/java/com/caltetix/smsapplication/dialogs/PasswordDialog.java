/*
 * Shows a two-field dialog for choosing a four-character PIN. onCreate fills both fields with
 * GeneralActivity.CURRENT_PASSWORD, or with "0000" when that is empty, and wires two buttons. The
 * OK button accepts the PIN only when both fields hold exactly four characters and match. It then
 * writes the PIN to GeneralActivity.CURRENT_PASSWORD and to the "PIN_KEY" preferences, raises the
 * static OK_CLICKED flag and dismisses. The eye button flips passwordVisible and calls
 * setInputType, which masks or unmasks both fields together.
 */
package com.caltetix.smsapplication.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

import com.caltetix.smsapplication.GeneralActivity;
import com.caltetix.smsapplication.R;

public class PasswordDialog extends Dialog {

    /**
     * Whether the fields currently show plain text; it is reset to false in onCreate and flipped
     * only by the eye button.
     */
    boolean passwordVisible;
    RelativeLayout okBtn;

    EditText passwordEdit1;
    EditText passwordEdit2;

    ImageView passwordVisibilityBtn;

    TextView enterPassText;
    TextView reenterPassText;
    TextView okBtnText;

    Typeface typeface;

    /**
     * Static, so it outlives the dialog and can be read after dismissal; it is true only when the
     * last showing ended with a saved PIN.
     */
    public static boolean OK_CLICKED = false;

    Context context;

    public PasswordDialog(Context context, Typeface typeface) {
        super(context);
        this.context = context;
        this.typeface = typeface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password);
        // A transparent window background leaves only the layout's own drawing visible, with no
        // default dialog frame behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        passwordVisible = false;
        // Cleared on every onCreate, so each new showing starts as not confirmed until OK
        // succeeds.
        OK_CLICKED = false;

        passwordEdit1 = findViewById(R.id.password_edit_1);
        passwordEdit1.setTypeface(typeface);
        // Asks for the soft keyboard to be shown when the dialog window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // With an empty stored PIN both fields start as "0000"; otherwise both start with the
        // stored PIN, so OK on untouched fields saves the same value again when it is four
        // characters long.
        if (GeneralActivity.CURRENT_PASSWORD.equals("")) {
            passwordEdit1.setText("0000");
        } else {
            passwordEdit1.setText(GeneralActivity.CURRENT_PASSWORD);
        }

        passwordEdit2 = findViewById(R.id.password_edit_2);
        passwordEdit2.setTypeface(typeface);
        if (GeneralActivity.CURRENT_PASSWORD.equals("")) {
            passwordEdit2.setText("0000");
        } else {
            passwordEdit2.setText(GeneralActivity.CURRENT_PASSWORD);
        }

        enterPassText = findViewById(R.id.txtDialogEnterPasswordTittle);
        enterPassText.setTypeface(typeface);

        reenterPassText = findViewById(R.id.dialog_reenter_password_text);
        reenterPassText.setTypeface(typeface);

        okBtnText = findViewById(R.id.txtDialogPasswordOk);
        okBtnText.setTypeface(typeface);

        okBtn = findViewById(R.id.dialog_password_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is checked before equality. "123" and "1234" gives the four-digit toast,
                // while "1234" and "1243" passes here, fails the match below and gives the
                // mismatch toast.
                if (passwordEdit1.getText().toString().length() == 4 && passwordEdit2.getText().toString().length() == 4) {
                    if (passwordEdit1.getText().toString().equals(passwordEdit2.getText().toString())) {
                        GeneralActivity.CURRENT_PASSWORD = passwordEdit1.getText().toString();
                        // The in-memory PIN and the stored "PIN" entry are updated together;
                        // apply() writes to disk in the background, but later reads of these
                        // preferences see the new value at once.
                        context.getSharedPreferences("PIN_KEY", Context.MODE_PRIVATE).edit().putString("PIN", passwordEdit1.getText().toString()).apply();
                        // Set before dismiss(), so anything reacting to the dismissal already sees
                        // the success flag.
                        OK_CLICKED = true;
                        dismiss();
                    }
                    else{
                        Toast.makeText(context, R.string.pass_no_match, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(context, R.string.enter_4_digit_pass, Toast.LENGTH_SHORT).show();
                }
            }
        });

        passwordVisibilityBtn = findViewById(R.id.password_visibility_btn);
        passwordVisibilityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag starts false, so the first tap after onCreate unmasks both fields and
                // the next tap masks them again.
                if (passwordVisible) {
                    passwordVisible = false;
                } else {
                    passwordVisible = true;
                }
                setInputType(passwordVisible);
            }
        });
    }

    /**
     * Applies one visibility state to both fields and swaps the eye icon to match: btn_no_see
     * while text is shown, btn_see while masked.
     */
    void setInputType(boolean visible){
        if (visible){
            // A null transformation method shows the raw characters; invalidate forces both fields
            // to redraw with it.
            passwordEdit1.setTransformationMethod(null);
            passwordEdit2.setTransformationMethod(null);
            passwordVisibilityBtn.setImageResource(R.drawable.btn_no_see);
            passwordEdit1.invalidate();
            passwordEdit2.invalidate();
            // After the swap, the focused field has all its text selected; if neither field has
            // focus, the first takes focus and is selected.
            if (passwordEdit1.hasFocus()){
                passwordEdit1.setSelection(0, passwordEdit1.getText().length());
            }
            else if (passwordEdit2.hasFocus()){
                passwordEdit2.setSelection(0, passwordEdit2.getText().length());
            }
            else {
                passwordEdit1.requestFocus();
                passwordEdit1.setSelection(0, passwordEdit1.getText().length());
            }
        }
        else {
            // A fresh PasswordTransformationMethod on each field draws every character as a mask
            // dot.
            passwordEdit1.setTransformationMethod(new PasswordTransformationMethod());
            passwordEdit2.setTransformationMethod(new PasswordTransformationMethod());
            passwordVisibilityBtn.setImageResource(R.drawable.btn_see);
            passwordEdit1.invalidate();
            passwordEdit2.invalidate();
            if (passwordEdit1.hasFocus()){
                passwordEdit1.setSelection(0, passwordEdit1.getText().length());
            }
            else if (passwordEdit2.hasFocus()){
                passwordEdit2.setSelection(0, passwordEdit2.getText().length());
            }
            else {
                passwordEdit1.requestFocus();
                passwordEdit1.setSelection(0, passwordEdit1.getText().length());
            }
        }
    }
}
