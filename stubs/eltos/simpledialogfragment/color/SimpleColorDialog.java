/*
 * Stand-in for the simple-dialog library's colour picker dialog (not served to this build).
 * Small working replacement: a DialogFragment listing a handful of colours (built in code, no
 * resources of its own). When one is picked it calls the host activity's
 * SimpleDialog.OnDialogResultListener with
 * DialogInterface.BUTTON_POSITIVE and the caller's extras plus the colour under
 * "SimpleColorDialogcolor". Only the members FileListAdapter.showColorPicker calls.
 */
package eltos.simpledialogfragment.color;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eltos.simpledialogfragment.SimpleDialog;

public class SimpleColorDialog extends DialogFragment {

    /** Result key of the picked colour (an int), read by MainActivity. */
    private static final String COLOR = "SimpleColorDialogcolor";

    private static final String ARG_TITLE = "SimpleColorDialog.title";
    private static final String ARG_EXTRAS = "SimpleColorDialog.extras";
    private static final String ARG_PRESET = "SimpleColorDialog.preset";
    private static final String ARG_ALLOW_CUSTOM = "SimpleColorDialog.allowCustom";

    /** The colours offered (opaque ARGB). */
    private static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFFCDDC39, 0xFFFFC107, 0xFFFF9800, 0xFF795548,
            0xFF9E9E9E, 0xFF607D8B, 0xFF000000
    };

    /** Needed by the fragment manager to recreate the dialog; use build() instead. */
    public SimpleColorDialog() {
    }

    /** Creates a new colour dialog. */
    public static SimpleColorDialog build() {
        SimpleColorDialog dialog = new SimpleColorDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    /** Sets the title (a string resource). */
    public SimpleColorDialog title(int titleRes) {
        args().putInt(ARG_TITLE, titleRes);
        return this;
    }

    /** Sets the extras handed back with the result. */
    public SimpleColorDialog extra(Bundle extras) {
        args().putBundle(ARG_EXTRAS, extras);
        return this;
    }

    /** Sets the colour shown as the current one. */
    public SimpleColorDialog colorPreset(int presetColor) {
        args().putInt(ARG_PRESET, presetColor);
        return this;
    }

    /** Whether a custom colour may be picked; this stand-in only stores it. */
    public SimpleColorDialog allowCustom(boolean allow) {
        args().putBoolean(ARG_ALLOW_CUSTOM, allow);
        return this;
    }

    /** Shows the dialog in the activity under the tag that comes back with the result. */
    public void show(FragmentActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    private Bundle args() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = args();
        final int preset = args.getInt(ARG_PRESET, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int title = args.getInt(ARG_TITLE, 0);
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setAdapter(new ColorAdapter(getActivity(), preset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                deliver(COLORS[position]);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    /** Hands the picked colour to the host activity's result listener. */
    private void deliver(int color) {
        Bundle result = new Bundle();
        Bundle extras = args().getBundle(ARG_EXTRAS);
        if (extras != null) {
            result.putAll(extras);
        }
        result.putInt(COLOR, color);
        if (getActivity() instanceof SimpleDialog.OnDialogResultListener) {
            ((SimpleDialog.OnDialogResultListener) getActivity()).onResult(getTag(), DialogInterface.BUTTON_POSITIVE, result);
        }
    }

    /** One row per colour: a swatch and its hex value, the current colour marked. */
    private static class ColorAdapter extends BaseAdapter {
        private final Context context;
        private final int preset;

        ColorAdapter(Context context, int preset) {
            this.context = context;
            this.preset = preset;
        }

        @Override
        public int getCount() {
            return COLORS.length;
        }

        @Override
        public Object getItem(int position) {
            return COLORS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);
            int swatchSize = (int) (32 * density);
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setCompoundDrawablePadding(pad);
            int color = COLORS[position];
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            swatch.setBounds(0, 0, swatchSize, swatchSize);
            row.setCompoundDrawables(swatch, null, null, null);
            String label = String.format("#%06X", 0xFFFFFF & color);
            row.setText(color == preset ? label + "  \u2713" : label);
            return row;
        }
    }
}
