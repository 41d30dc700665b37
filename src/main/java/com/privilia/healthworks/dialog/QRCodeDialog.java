/*
 * Shows a dialog with the stored QR code bitmap and, when the loaded user has a positive expiry
 * value, a label derived from that value; the close icon dismisses it. onCreate sets the layout
 * before initLayout runs, so the views exist when they are looked up.
 */
package com.privilia.healthworks.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privilia.healthworks.R;
import com.privilia.healthworks.model.User;
import com.privilia.healthworks.utils.Global;

public class QRCodeDialog extends Dialog implements View.OnClickListener {

    private Context mContext;


    public QRCodeDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qr_code);

        initLayout();
    }

    private void initLayout() {
        findViewById(R.id.iv_close).setOnClickListener(this);

        ImageView ivQRCode = findViewById(R.id.iv_qr_code);
        ivQRCode.setOnClickListener(this);
        TextView tvExpiresIn = findViewById(R.id.tv_expires_in);
        // The label is cleared first so it stays empty when no user is stored or the expiry value
        // is zero or negative.
        tvExpiresIn.setText("");

        User user = User.load();
        // With no stored user the dialog still opens, but it shows neither the image nor the
        // expiry text.
        if (user == null) {
            return;
        }

        ivQRCode.setImageBitmap(Global.getQRCode());
        if (user.getExpireAt() > 0) {
            String expiresIn = Global.getExpiredLabel(user.getExpireAt());
            tvExpiresIn.setText(expiresIn);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
