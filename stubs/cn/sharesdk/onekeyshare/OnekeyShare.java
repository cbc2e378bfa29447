// Stand-in for ShareSDK's OnekeyShare: hands the title, text and image on to Android's ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileUriExposedException;

import java.io.File;

public class OnekeyShare {
    private String title;
    private String text;
    private String imagePath;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void show(Context context) {
        boolean withImage = imagePath != null && new File(imagePath).isFile();
        try {
            context.startActivity(chooser(context, withImage));
        } catch (FileUriExposedException e) {
            // the platform refuses file:// links here: share the text alone
            context.startActivity(chooser(context, false));
        }
    }

    private Intent chooser(Context context, boolean withImage) {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (withImage) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            send.setType("text/plain");
        }
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return chooser;
    }
}
