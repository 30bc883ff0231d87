/*
 * Shows a full-screen star-rating dialog with a transparent window background. A rating of 5 or
 * more passes a fixed package name to PlayFlags.openMarket, and anything lower shows the thank-you
 * toast. Either button closes the dialog.
 */
package com.ralvirix.music.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.audio.player.util.PlayFlags;
import com.android.audio.player.util.ScreenUtils;
import com.ralvirix.music.player.R;

public class ParseDialog extends Dialog {

    public ParseDialog(Context context){
        super(context);
        setContentView(R.layout.layout_parse);
    }

    /**
     * Overridden so that window sizing and button wiring run right after the layout is inflated,
     * inside the constructor's call. The views looked up below exist only after the super call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        WindowManager.LayoutParams param = getWindow().getAttributes();
        // The window takes the full screen size.
        param.width = ScreenUtils.getScreenWidth(getContext());
        param.height = ScreenUtils.getScreenHeight(getContext());
        getWindow().setAttributes(param);
        // A transparent background leaves only what the layout itself draws, without the default
        // dialog frame colour.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingBar ratingBar = findViewById(R.id.ratebar);
                float rating = ratingBar.getRating();
                // getRating returns a float, so half stars matter: 4.5 falls to the toast branch,
                // and only 5.0 or above reaches openMarket.
                if(rating >= 5){
                    PlayFlags.openMarket(getContext(), "com.example.music.player.offline");
                } else {
                    Toast.makeText(getContext(), R.string.thankyou, Toast.LENGTH_LONG).show();
                }
                dismiss();
            }
        });
    }


}
