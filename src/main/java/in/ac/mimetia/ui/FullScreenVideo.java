/*
 * Plays the video URL from the "url" extra in a WebView by embedding it in an iframe whose height
 * is derived from the screen height.
 */
package in.ac.mimetia.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import in.ac.mimetia.R;

public class FullScreenVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);
        WebView webView = findViewById(R.id.layout_video);
        webView.setPadding(0,0,0,0);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int height = size.y;

        // The height is the display height in pixels divided by 4; e.g. 1920 gives 480.0. The URL
        // is HTML-escaped so it stays inside the src attribute.
        String video = "<html><body><br> <iframe width=\"100%\" height=\""+ (height / 400.0 * 100) +"\" src=\""+ TextUtils.htmlEncode(getIntent().getStringExtra("url")) +"\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
        // The embedded player needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        Log.e("test", getIntent().getStringExtra("url"));
        webView.loadData(video, "text/html", "utf-8");

    }
}
