/*
 * Holds an optional top and bottom toolbar for the web view screen. It is assembled through
 * Builder and sent in an intent as a Serializable, so every field type here must itself be
 * serializable.
 */
package jp.co.gallarix.hybridapp.appbase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * {@link WebViewActivity}の表示設定です。上下のツールバーを持ち、インテントで渡されます。
 */
public final class ContentsWebViewOption implements Serializable {

    /** ツールバー: タイトル、ピクセル単位の高さ、ボタンの動作 ("back", "forward", "reload", "close") と表示する文字。 */
    public static final class ToolBar implements Serializable {
        public String title;
        public int height;
        public final ArrayList<String> actions = new ArrayList<>();
        public final ArrayList<String> labels = new ArrayList<>();
    }

    /** 上のツールバー。ない場合は{@code null} */
    public final ToolBar topToolBar;
    /** 下のツールバー。ない場合は{@code null} */
    public final ToolBar bottomToolBar;

    /**
     * Private, so instances come only from Builder.build.
     */
    private ContentsWebViewOption(ToolBar topToolBar, ToolBar bottomToolBar) {
        this.topToolBar = topToolBar;
        this.bottomToolBar = bottomToolBar;
    }

    public static final class Builder {
        private ToolBar topToolBar;
        private ToolBar bottomToolBar;

        /** @param top 上のツールバーの場合は{@code true} */
        public Builder setToolBar(boolean top, ToolBar toolBar) {
            // Calling again for the same side replaces the earlier toolbar, and passing null
            // clears it.
            if (top) {
                topToolBar = toolBar;
            } else {
                bottomToolBar = toolBar;
            }
            return this;
        }

        public ContentsWebViewOption build() {
            // The built option holds the same ToolBar objects that were given to the builder.
            return new ContentsWebViewOption(topToolBar, bottomToolBar);
        }
    }
}
