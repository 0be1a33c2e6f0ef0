/*
 * Builds AlertDialogs with a custom title layout and message layout. The constructor inflates
 * both, attaches them through setCustomTitle and setView, and keeps references to their TextViews
 * and ImageView. The title, message and icon setters are overridden to write into those views
 * instead of the stock dialog fields. Each returns this typed as the subclass, so chained calls
 * stay on it.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomAlertDialogBuilder extends AlertDialog.Builder {
    private TextView mTitle;
    private ImageView mIcon;
    private TextView mMessage;

    private final Context mContext;

    public CustomAlertDialogBuilder(Context context) {
        super(context);

        mContext = context;

        // Inflated with a null parent because the builder attaches it later as the custom title.
        final View titleView = View.inflate(mContext, R.layout.alert_dialog_title, null);
        mTitle = (TextView) titleView.findViewById(R.id.alertTitle);
        mIcon = (ImageView) titleView.findViewById(R.id.icon);
        setCustomTitle(titleView);

        final View messageView = View.inflate(mContext, R.layout.alert_dialog_message, null);
        mMessage = (TextView) messageView.findViewById(R.id.message);
        setView(messageView);
    }

    @Override
    public CustomAlertDialogBuilder setTitle(int titleId) {
        mTitle.setText(titleId);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setMessage(int messageId) {
        mMessage.setText(messageId);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setIcon(int iconId) {
        mIcon.setImageResource(iconId);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }
}
