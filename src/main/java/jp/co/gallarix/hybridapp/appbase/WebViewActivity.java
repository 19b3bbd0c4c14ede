/*
 * Shows the page at the intent's data URL in launcher mode, optionally framed by toolbars read
 * from the serialized "webview_options" extra. onCreate lets BaseActivity build its screen first,
 * then moves rootLayout into a vertical column of top bar, content and bottom bar. Toolbar buttons
 * either steer fragment.webView or close the screen with RESULT_OK so the opener gets a result.
 */
package jp.co.gallarix.hybridapp.appbase;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Launcher APIから開かれ、インテントのURLを表示する画面です。{@link ContentsWebViewOption}の
 * 上下のツールバーを表示し、閉じられると開いたページに伝わります。
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the value is already in place while the base
        // class creates the screen.
        launchMode = LaunchMode.LAUNCHER_API;
        super.onCreate(savedInstanceState);
        ContentsWebViewOption option = (ContentsWebViewOption) getIntent().getSerializableExtra("webview_options");
        // Without options the screen built by super.onCreate stays as it is, with no toolbars.
        if (option == null) return;
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        if (option.topToolBar != null) {
            // The height is used as pixels; Launcher.applyToolBarOption has already scaled it.
            column.addView(createToolBar(option.topToolBar), ViewGroup.LayoutParams.MATCH_PARENT, option.topToolBar.height);
        }
        // Height 0 with weight 1 gives the content all the space left after the fixed-height bars.
        column.addView(rootLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (option.bottomToolBar != null) {
            column.addView(createToolBar(option.bottomToolBar), ViewGroup.LayoutParams.MATCH_PARENT, option.bottomToolBar.height);
        }
        setContentView(column);
    }

    /** インテントのURLを表示します。 */
    @Override
    protected String getStartUrl() {
        return getIntent().getDataString();
    }

    /**
     * The title takes weight 1 and so pushes the buttons to the end, in list order; labels is read
     * by the same index as actions and must be at least as long.
     */
    private LinearLayout createToolBar(ContentsWebViewOption.ToolBar toolBar) {
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.LTGRAY);
        TextView title = new TextView(this);
        title.setText(toolBar.title);
        title.setTextColor(Color.BLACK);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        for (int i = 0; i < toolBar.actions.size(); i++) {
            String action = toolBar.actions.get(i);
            Button button = new Button(this);
            button.setText(toolBar.labels.get(i));
            // Each listener captures its own action string from this iteration.
            button.setOnClickListener(v -> onToolBarButton(action));
            bar.addView(button);
        }
        return bar;
    }

    private void onToolBarButton(String action) {
        WebView webView = fragment.webView;
        switch (action) {
            case "back":
                webView.goBack();
                break;
            case "forward":
                webView.goForward();
                break;
            case "reload":
                webView.reload();
                break;
            // Any other action, such as "close", ends the screen with RESULT_OK.
            default:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
