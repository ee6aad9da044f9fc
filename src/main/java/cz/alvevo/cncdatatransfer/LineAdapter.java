/*
 * Supplies the lines of a text to a RecyclerView. Incoming text pieces are joined onto the last
 * line and split into rows at newlines or every 500 characters. Non-ASCII characters are replaced
 * with '?'. Rows past the end of the buffer are bound as empty text.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class LineAdapter extends RecyclerView.Adapter<LineAdapter.LineHolder> {

    private LineBuffer<String> lines = new LineBuffer<>();

    private LayoutInflater inflater;

    public LineAdapter(Context context) {

        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        lines.clear();
    }

    /**
     * Appends a piece of text that may end mid-line, continuing the last row. An empty piece is
     * ignored.
     */
    public void appendText(String text) {

        if (text.isEmpty()) {
            return;
        }

        text = text.replaceAll("[^\\x00-\\x7F]", "?");

        // The last row may be an unfinished line, so the new text is joined to it rather than
        // added as a new row.
        if (lines.size() == 0) {
            lines.add(text);
        } else {
            String lastLine = lines.getLast();
            lines.removeLast();
            lines.add(lastLine + text);
        }

        // Splits off pieces of at most 500 characters, each ending at a newline that comes within
        // them, until the last line fits, so text longer than 1000 characters is handled too.
        while (lines.getLast().length() > 500) {

            String lastLine = lines.getLast();
            lines.removeLast();

            int newLine = lastLine.indexOf("\n");
            if (newLine >= 0 && newLine <= 500) {
                lines.add(lastLine.substring(0, newLine));
                lines.add(lastLine.substring(newLine + 1));
            } else {
                lines.add(lastLine.substring(0, 500));
                lines.add(lastLine.substring(500));
            }
        }

        if (lines.getLast() == null) {
            return;
        }

        // String.split drops trailing empty pieces, so a row that ended in a newline gets "\n"
        // added back on its last piece. That marks the line as complete. For example, "ab\ncd\n"
        // becomes "ab" and "cd\n". Appending "ef" later joins to "cd\nef", which then splits into
        // "cd" and "ef".
        if (lines.getLast().contains("\n")) {

            boolean endsWithNewLine = lines.getLast().endsWith("\n");
            String[] splitLine = lines.getLast().split("\n");

            if (splitLine.length > 1) {

                lines.removeLast();

                for (int i = 0; i < splitLine.length; i++) {

                    if (i == (splitLine.length - 1)) {

                        if (endsWithNewLine) {
                            lines.add(splitLine[i].concat("\n"));
                        } else {
                            lines.add(splitLine[i]);
                        }

                    } else {
                        lines.add(splitLine[i]);
                    }
                }
            }
        }
    }

    @Override
    public LineAdapter.LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = inflater.inflate(R.layout.file_line, parent, false);

        LineAdapter.LineHolder holder = new LineAdapter.LineHolder(rowView);
        return holder;
    }

    /**
     * Runs while holding the lines list's monitor. A position at or past the end of the buffer
     * gets an empty row.
     */
    @Override
    public void onBindViewHolder(LineAdapter.LineHolder holder, int position) {

        synchronized (lines) {

            if (position < lines.size()) {
                holder.textView.setText(lines.get(position));
            } else {
                holder.textView.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {

        synchronized (lines) {
            return lines.size();
        }
    }

    public class LineHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public LineHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView2);
        }
    }

    /**
     * An ArrayList with helpers for the last element. removeLast removes the last element from the
     * adapter's lines list.
     */
    private class LineBuffer<E> extends ArrayList<E> {

        public E getLast() {
            return get(size() - 1);
        }

        public int getLastIndex() {
            return (size() - 1);
        }

        public void removeLast() {
            lines.remove(getLastIndex());
        }
    }
}
