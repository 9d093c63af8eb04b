// Stand-in for material-dialogs' MaterialDialog (shrunk name c.b.a.f_2) with its Builder (d_2) and
// ButtonCallback (e_2). Only the members the app calls. The dialog is a framework Dialog whose view
// is built here: title (android.R.id.title), content (android.R.id.message), the optional custom
// view, and a row with the negative (android.R.id.button2) and positive (android.R.id.button1)
// buttons. A button calls the callback and then dismisses the dialog.
package c.b.a;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class f_2 extends Dialog {

    private final d_2 builder;
    private View customView;

    private f_2(d_2 builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        setContentView(buildView());
    }

    // The custom view given to the builder, or null.
    public View d() {
        return customView;
    }

    private View buildView() {
        Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding((int) (24 * dp), (int) (24 * dp), (int) (24 * dp), (int) (8 * dp));

        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setId(android.R.id.title);
            title.setText(builder.title);
            title.setTextColor(builder.titleColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            if (builder.titleGravity != null) {
                title.setGravity(builder.titleGravity.gravity);
            }
            title.setPadding(0, 0, 0, (int) (16 * dp));
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setId(android.R.id.message);
            content.setText(builder.content);
            content.setTextColor(builder.contentColor);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.customLayout != 0) {
            ViewGroup holder = builder.wrapInScroll ? new ScrollView(context) : new FrameLayout(context);
            customView = LayoutInflater.from(context).inflate(builder.customLayout, holder, false);
            holder.addView(customView);
            root.addView(holder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.negativeText != null || builder.positiveText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);
            buttons.setPadding(0, (int) (16 * dp), 0, 0);
            if (builder.negativeText != null) {
                buttons.addView(button(android.R.id.button2, builder.negativeText, builder.negativeColor, false, dp));
            }
            if (builder.positiveText != null) {
                buttons.addView(button(android.R.id.button1, builder.positiveText, builder.positiveColor, true, dp));
            }
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    private TextView button(int id, CharSequence text, int color, final boolean positive, float dp) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth((int) (64 * dp));
        button.setPadding((int) (8 * dp), (int) (10 * dp), (int) (8 * dp), (int) (10 * dp));
        if (builder.btnSelector != 0) {
            button.setBackgroundResource(builder.btnSelector);
        }
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.callback != null) {
                    if (positive) {
                        builder.callback.d(f_2.this);
                    } else {
                        builder.callback.b(f_2.this);
                    }
                }
                dismiss();
            }
        });
        return button;
    }

    /**
     * Builder. Every setter returns the builder; a() builds the dialog and c() builds and shows it.
     */
    public static class d_2 {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private int customLayout;
        private boolean wrapInScroll;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private int titleColor = 0xDE000000;
        private int contentColor = 0x8A000000;
        private int positiveColor;
        private int negativeColor;
        private int btnSelector;
        private c.b.a.e_2 titleGravity;
        private e_2 callback;
        private boolean cancelable = true;

        public d_2(Context context) {
            this.context = context;
            TypedValue accent = new TypedValue();
            int buttonColor = 0xFF000000;
            if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                    && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                buttonColor = accent.data;
            }
            positiveColor = buttonColor;
            negativeColor = buttonColor;
        }

        // Title from a string resource.
        public d_2 k(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        // Title text.
        public d_2 d(CharSequence title) {
            this.title = title;
            return this;
        }

        // Content text.
        public d_2 a(CharSequence content) {
            this.content = content;
            return this;
        }

        // Content from a string resource.
        public d_2 b(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        // Custom view from a layout resource, optionally inside a ScrollView.
        public d_2 b(int layoutRes, boolean wrapInScrollView) {
            customLayout = layoutRes;
            wrapInScroll = wrapInScrollView;
            return this;
        }

        // Positive button text from a string resource.
        public d_2 j(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        // Negative button text from a string resource.
        public d_2 g(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        // Content colour.
        public d_2 c(int color) {
            contentColor = color;
            return this;
        }

        // Title colour.
        public d_2 l(int color) {
            titleColor = color;
            return this;
        }

        // Positive button colour.
        public d_2 h(int color) {
            positiveColor = color;
            return this;
        }

        // Negative button colour.
        public d_2 e(int color) {
            negativeColor = color;
            return this;
        }

        // Content colour from a colour resource.
        public d_2 d(int colorRes) {
            return c(ContextCompat.getColor(context, colorRes));
        }

        // Title colour from a colour resource.
        public d_2 m(int colorRes) {
            return l(ContextCompat.getColor(context, colorRes));
        }

        // Positive button colour from a colour resource.
        public d_2 i(int colorRes) {
            return h(ContextCompat.getColor(context, colorRes));
        }

        // Negative button colour from a colour resource.
        public d_2 f(int colorRes) {
            return e(ContextCompat.getColor(context, colorRes));
        }

        // Background drawable resource of the buttons.
        public d_2 a(int selectorRes) {
            btnSelector = selectorRes;
            return this;
        }

        // Title gravity.
        public d_2 a(c.b.a.e_2 gravity) {
            titleGravity = gravity;
            return this;
        }

        // Button callback.
        public d_2 a(e_2 callback) {
            this.callback = callback;
            return this;
        }

        public d_2 a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        // Builds the dialog without showing it.
        public f_2 a() {
            return new f_2(this);
        }

        // Builds and shows the dialog.
        public f_2 c() {
            f_2 dialog = a();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Button callback: b is the negative button, d the positive one. Both do nothing unless
     * overridden.
     */
    public static abstract class e_2 {
        public e_2() {
        }

        public void b(f_2 dialog) {
        }

        public void d(f_2 dialog) {
        }
    }
}
