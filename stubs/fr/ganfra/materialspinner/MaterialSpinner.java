// Stand-in for MaterialSpinner (fr.ganfra.materialspinner): a Spinner that shows a hint row before
// the adapter's items. The hint is the android:hint attribute of the XML element. Positions given to
// the item-selected listener leave the hint out (-1 is the hint, 0 the first item), while
// getSelectedItemPosition() and setSelection() count it (0 is the hint, 1 the first item).
// setError draws the error text under the spinner. Only the members the app calls.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class MaterialSpinner extends Spinner {

    private CharSequence hint;
    private CharSequence error;
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // The hint comes from android:hint here, while the real MaterialSpinner reads its own
        // ms_hint attribute.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        hint = array.getText(0);
        array.recycle();
        // The error colour is fixed here, where the library takes it from its ms_errorColor
        // attribute.
        errorPaint.setColor(0xFFE53935);
        errorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HintAdapter(adapter));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, position - 1, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    public void setError(CharSequence error) {
        this.error = error;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Apart from the plain Spinner drawing, only the error text is painted; the library's
        // underline and floating label are not drawn in this stub.
        super.onDraw(canvas);
        if (error != null) {
            canvas.drawText(error.toString(), getPaddingLeft(), getHeight() - errorPaint.descent(), errorPaint);
        }
    }

    /** The adapter with the hint row at position 0. */
    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter items;

        HintAdapter(SpinnerAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return items.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? hint : items.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : items.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(parent);
            }
            return items.getView(position - 1, convertView instanceof HintView ? null : convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return hintView(parent);
            }
            return items.getDropDownView(position - 1, convertView instanceof HintView ? null : convertView, parent);
        }

        private View hintView(ViewGroup parent) {
            TextView view = new HintView(parent.getContext());
            view.setText(hint);
            view.setTextColor(0x61000000);
            view.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            return view;
        }
    }

    private static class HintView extends TextView {
        HintView(Context context) {
            super(context);
        }
    }
}
