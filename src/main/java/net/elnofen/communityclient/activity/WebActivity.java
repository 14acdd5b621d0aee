/*
 * Shows a web page passed in the intent. init sets the title from the "title" extra and loads the
 * "url" extra into a WebView, and a tap on the back area closes the screen.
 */
package net.elnofen.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.elnofen.communityclient.R;

/**
 * Shows the page at the "url" extra, under the "title" extra or, without one, the page's own title.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private TextView tv_title;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        init();
    }

    public void init() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        web_view = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web_view.setWebViewClient(new WebViewClient());
        // The chrome client is installed only when no title extra came, so a supplied title is
        // never replaced; otherwise each page title that arrives overwrites the text.
        if (title == null) {
            web_view.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String pageTitle) {
                    tv_title.setText(pageTitle);
                }
            });
        }
        String url = getIntent().getStringExtra("url");
        // Without a url extra nothing is loaded and the view stays blank.
        if (url != null) {
            web_view.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
